/*
 * Writes and reads a channel file made of a ten-byte magic, a reserved byte, a 4-byte total size,
 * a 4-byte checksum and five setting bytes, followed by two counted lists of RemoconButton
 * records. toBytes sizes its buffer with byteLength, writes the header and items, then sums every
 * byte from offset 19 onward and stores that sum at offset 15. parse runs verifyChecksum first,
 * then checks the magic and the stored size against the buffer length, and only then reads the
 * settings and both lists.
 */
package com.lorvania.sremoconlite;

import java.util.ArrayList;
import java.util.Arrays;

public class ChannelInfo {
	public static final byte[] magic = { 'R','E','S','E','R','V','0','0','0','2' };
	public byte reserved = 0;
	public byte mode = 0;
	public byte type = 0;
	public byte option = 0;
	public byte delay = 8;
	public byte repeat = 5;
	
	public ArrayList primaryItems = new ArrayList();
	public ArrayList secondaryItems = new ArrayList();
	
	/**
	 * The sum is taken with the checksum slot zeroed, as it was when toBytes computed it. On a
	 * match the stored value is written back, so a passing check leaves the buffer as it was.
	 * Example: if bytes 19 onward sum to 1234, offset 15 must hold 1234.
	 */
	public boolean verifyChecksum(ArrayByte ab) {
		
		// 26 is the length of a file whose two lists are empty: 24 header bytes plus the two count
		// bytes.
		if (ab.length() <  26 ) return false;
		ab.setPosition(15); 
		
		int checksum = ab.readInt();
		ab.setPosition(15);
		ab.writeInt(0);
		
		int digest = 0;
        byte[] buf = ab.getData();
        for(int i = 19; i < (ChannelInfo.MAX_FILE_SIZE) && i < buf.length; i++) {
            digest += buf[i] & 0xff;
        }    
        if (checksum != digest) {
        	return false;
        }
        ab.setPosition(15);
        ab.writeInt(checksum);
        return true;
	}
	

	public byte[] toBytes() {
		
		int size =  byteLength();
		ArrayByte ab = new ArrayByte( size );
		ab.write(magic, 0, magic.length);					// fixed				0
		
		ab.writeByte(0);									// reserved				10
		ab.writeInt(size);									// dataSize				11
		ab.writeInt(0);										// checksum				15
		ab.writeByte(mode);									// mode 				19
		ab.writeByte(type);									// type 				20
		ab.writeByte(option);								// option 				21
		ab.writeByte(delay);								// repeatDelay 			22
		ab.writeByte(repeat);								// repeatCount 			23
		
		// Each count is written as a single byte, and parse reads it back unsigned.
		ab.writeByte(primaryItems.size());
		for(int i = 0; i < primaryItems.size(); i++) {
			ab.write(((RemoconButton)primaryItems.get(i)).toBytes());
		}
		
		ab.writeByte(secondaryItems.size());
		for(int i = 0; i < secondaryItems.size(); i++) {
			ab.write(((RemoconButton)secondaryItems.get(i)).toBytes());
		}
	
	    
		int digest = 0;
        byte[] buf = ab.getData();
        for(int i = 19; i < (ChannelInfo.MAX_FILE_SIZE) && i < buf.length; i++) {
            digest += buf[i] & 0xff;
        } 
        ab.setPosition(15);
        ab.writeInt(digest);
		return ab.getData();
	}

	/**
	 * 25 covers the 24-byte header plus the primary count byte, and the increment between the
	 * loops adds the secondary count byte, so two empty lists give 26.
	 */
	public int byteLength() {
		
		int size = 25;
		for(int i = 0; i < primaryItems.size(); i++) {
			size += ((RemoconButton)primaryItems.get(i)).getSize();
		}
		size++;
		for(int i = 0; i < secondaryItems.size(); i++) {
			size += ((RemoconButton)secondaryItems.get(i)).getSize();
		}		
		return size; 
	}
	
	final static int MAX_FILE_SIZE = 4000;

	public boolean parse(byte[] buf) {
		
		ArrayByte ab = new ArrayByte( buf ); 
		
		if( ! verifyChecksum(ab) ) return false;
		
		byte[] utility_magic = new byte[magic.length];
		
		ab.setPosition(0);
		ab.read(utility_magic);
		if( ! Arrays.equals(utility_magic, magic) ) return false;		// version
		
		ab.readByte();
		int datasize = ab.readInt();
		// The size field must equal the whole buffer length, so a buffer with extra or missing
		// bytes is rejected.
		if ( datasize != ab.length() ) return false;
		ab.setPosition(19);

		RemoconButton item;
		
		mode = ab.readByte();
		type = ab.readByte();
		option = ab.readByte();
		delay = ab.readByte();
		repeat = ab.readByte();
			
		// Each count byte is read as unsigned, so counts up to 255 are loaded.
		int cnt = ab.readByte() & 0xff;
		primaryItems.clear();
		for(int i = 0; i < cnt; i++) {
			item = new RemoconButton();
			// A failed item read returns false with the lists already partly refilled.
			if (item.readFrom(ab) == false) return false;
			primaryItems.add( item );
		}
		
		cnt = ab.readByte() & 0xff;
		secondaryItems.clear();
		for(int i = 0; i < cnt; i++) {
			item = new RemoconButton();
			if (item.readFrom(ab) == false) return false;
			secondaryItems.add( item );
		}
		
		return true;
	}
}
