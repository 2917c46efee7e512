/*
 * Writes and reads a single-list remocon file. It uses the same magic, size and checksum header
 * layout as ChannelInfo but a different magic, then a 2-byte flags field at offset 19, five
 * setting bytes and one counted list of RemoconButton records. toBytes writes everything and then
 * stores the byte sum from offset 19 onward at offset 15. parse checks that sum, the magic and the
 * size field before reading the fields and items.
 */
package com.lorvania.sremoconlite;

import java.util.ArrayList;
import java.util.Arrays;

public class RemoconFileV1 {
	public static final byte[] magic = { 'R','E','S','E','R','V','0','0','0','1' };
	public short flags = 0;
	public byte mode = 0;
	public byte type = 0;
	public byte option = 0;
	public byte delay = 0;
	public byte repeat = 0;
	
	public ArrayList items = new ArrayList();
	
	public boolean verifyChecksum(ArrayByte ab) {
		
		// 27 is the length of a file with no items: 19 header bytes, 2 flag bytes, five setting
		// bytes and the count byte.
		if (ab.length() <  27 ) return false;
		ab.setPosition(15); 
		
		int checksum = ab.readInt();
		ab.setPosition(15);
		ab.writeInt(0);
		
		int digest = 0;
        byte[] buf = ab.getData();
        for(int i = 19; i < (RemoconFileV1.MAX_FILE_SIZE) && i < buf.length; i++) {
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
		ab.writeShort(flags);								// flags				19
		ab.writeByte(mode);									// mode 				21
		ab.writeByte(type);									// type 				22
		ab.writeByte(option);								// option 				23
		ab.writeByte(delay);								// repeat delay 		24
		ab.writeByte(repeat);								// repeat count 		25
		ab.writeByte(items.size());
		
		for(int i = 0; i < items.size(); i++) {
			ab.write(((RemoconButton)items.get(i)).toBytes());
		}
		
		int digest = 0;
        byte[] buf = ab.getData();
        for(int i = 19; i < (RemoconFileV1.MAX_FILE_SIZE) && i < buf.length; i++) {
            digest += buf[i] & 0xff;
        } 
        ab.setPosition(15);
        ab.writeInt(digest);
		return ab.getData();
	}

	public int byteLength() {
		
		// Each item adds its getSize, which must match the length of its toBytes output, or
		// parse's size check rejects the file.
		int size = 27;
		for(int i = 0; i < items.size(); i++) {
			size += ((RemoconButton)items.get(i)).getSize();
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
		// A buffer whose length differs from the stored size is rejected, including one with
		// trailing bytes.
		if ( datasize != ab.length() ) return false;
		ab.setPosition(19);

		RemoconButton item;
		
		flags = ab.readShort();
		mode = ab.readByte();
		type = ab.readByte();
		option = ab.readByte();
		delay = ab.readByte();
		repeat = ab.readByte();
		// Masking reads the count as 0 to 255 instead of a negative byte.
		int cnt = ab.readByte() & 0xff;
		
		items.clear();
		for(int i = 0; i < cnt; i++) {
			item = new RemoconButton();
			if (item.readFrom(ab) == false) return false;
			items.add( item );
		}
		
		return true;
	}
}
