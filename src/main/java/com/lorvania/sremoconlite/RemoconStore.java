/*
 * Keeps an in-memory list of RemoconData records, a separate hot record and a selected record, and
 * converts them to and from one byte format. Every blob starts with a 10-byte magic header, a
 * 4-byte total size and a 4-byte checksum at offset 14. The checksum is the sum of unsigned bytes
 * from offset 18 up to 1024 or the end of the data, and writers reserve its slot with a zero and
 * patch it last. reset must run before any list method, since items stays null until then.
 */
package com.lorvania.sremoconlite;

import java.util.ArrayList;
import java.util.Arrays;

public class RemoconStore {
	static public byte[] magicHeader = { 0x6d, 0x79, 0x6d, 0x65, 0x64, 0x69, 0x61, 0x76, 0x30, 0x31 };
	/**
	 * The checksum covers at most the 1006 bytes after the framing fields; 18 is just past the
	 * checksum slot, so the sum never includes its own value.
	 */
	static public int checksumEnd = 1024;
	static public int checksumStart = 18;
	/**
	 * Limit checked by appendRecord, insertAt, append and replaceOrAdd; loadHotList limits by
	 * MyRemocon.maxCount instead.
	 */
	static public int maxItems = 5000;
	
	/**
	 * Holds RemoconData only, and is created only by reset.
	 */
	private ArrayList items = null;
	private RemoconData hotRemocon = null;
	private RemoconData selectedRemocon = null;
	
	/**
	 * Checks the magic, then the total size, then the checksum, returning null at the first
	 * mismatch. The record size field is read only to move past it; the record itself is read by
	 * RemoconData.readFrom.
	 */
	public static RemoconData parseFile(byte[] data) {
		ArrayByte readBuffer = new ArrayByte(data);

		byte[] header = new byte[10];
		readBuffer.read(header, 0, 10);

		if (Arrays.equals(header, magicHeader) == false) return null;

		int totalSize = readBuffer.readInt();
		if (totalSize != readBuffer.length()) return null;

		long checksum = readBuffer.readInt();
		byte[] tempBytes = readBuffer.getData();
		long sum = 0;
		// At most 1006 bytes of up to 255 each are summed, 256530 at the largest.
		for (int i = checksumStart; i < checksumEnd && i < tempBytes.length; i++) {
			sum += tempBytes[i] & 0xFF;
		}
		if (sum != checksum) return null;

		int remoconSize = readBuffer.readInt();
		RemoconData remocon = new RemoconData(0);
		remocon.readFrom(readBuffer);
		
		return remocon;
	}
	
	private int recordSizeAt(int idx) {
		RemoconData rd;
		if (idx == RemoconPanel2.REMOCON_HOT) rd = hotRemocon;
		else rd = (RemoconData)items.get(idx);
		// 22 bytes of framing: 10 magic, 4 total size, 4 checksum and 4 record size.
		return (rd.byteSize() + 22);
	}
	
	private int recordSize(RemoconData rd) {
		return (rd.byteSize() + 22);
	}
	
	/**
	 * Applies the same checks as parseFile, but the record is parsed before the capacity test, so
	 * a full store still reads it and then returns false. On success it sends message 5 to
	 * MainScreenView.instance.handler.
	 */
	public boolean appendRecord(byte[] data) {
		ArrayByte readBuffer = new ArrayByte(data);

		byte[] header = new byte[10];
		readBuffer.read(header, 0, 10);

		if (Arrays.equals(header, magicHeader) == false) return false;

		int totalSize = readBuffer.readInt();
		if (totalSize != readBuffer.length()) return false;

		long checksum = readBuffer.readInt();
		byte[] tempBytes = readBuffer.getData();
		long sum = 0;
		for (int i = checksumStart; i < checksumEnd && i < tempBytes.length; i++) {
			sum += tempBytes[i] & 0xFF;
		}
		if (sum != checksum) return false;

		int remoconSize = readBuffer.readInt();
		RemoconData remocon = new RemoconData(0);
		remocon.readFrom(readBuffer);
		
		if (items.size() >= maxItems) return false;
		items.add(remocon);
		MainScreenView.instance.handler.sendEmptyMessage(5);
		
		return true;
	}

	/**
	 * Reads the full-store layout written by toBytesAll: current id, scroll position, hot record,
	 * item count, one offset and length pair per item, then the items back to back. Neither the
	 * store nor MyRemocon changes until count passes its check, and after that the old items are
	 * cleared.
	 */
	public boolean loadHotList(byte[] data) {
		ArrayByte readBuffer = new ArrayByte(data);

		byte[] header = new byte[10];
		readBuffer.read(header, 0, 10);

		if (Arrays.equals(header, magicHeader) == false) return false;

		int totalSize = readBuffer.readInt();
		if (totalSize != readBuffer.length()) return false;

		int checksum = readBuffer.readInt();
		
		byte[] tempBytes = readBuffer.getData();
		int sum = 0;
		for (int i = checksumStart; i < checksumEnd && i < tempBytes.length; i++) {
			sum += tempBytes[i] & 0xFF;
		}
		if (sum != checksum) return false;

		int currentRemoconId = readBuffer.readInt();
		int savedScrollY = readBuffer.readInt();

		int remoconSize = readBuffer.readInt();
		RemoconData newHot = new RemoconData(0);
		newHot.readFrom(readBuffer);
		
		int count = readBuffer.readInt();
		// Every item needs an 8-byte pair, so count is bounded by length / 8; a 400-byte blob
		// allows at most 50. This also keeps the arrays below from being negative or oversized.
		if (count < 0 || count > readBuffer.length() / 8) return false;
		MyRemocon.loadedChecksum = checksum;
		MyRemocon.currentRemoconId = currentRemoconId;
		MyRemocon.savedScrollY = savedScrollY;
		hotRemocon = newHot;
		items.clear();
		int[] start = new int[count];
		int[] len = new int[count];		
		// The offset and length pairs are read only to advance past them; items are then taken in
		// stored order.
		for (int i = 0; i < count; i++) {
			start[i] = readBuffer.readInt();
			len[i] = readBuffer.readInt();
		}
		
		for (int i = 0; i < count; i++) {
			RemoconData newRemocon = new RemoconData(0);
			newRemocon.readFrom(readBuffer);
			// Records beyond MyRemocon.maxCount are still read, which keeps the buffer in step,
			// but they are dropped.
			if (i < MyRemocon.maxCount) items.add(i, newRemocon);
		}
		
		// On every load the stored hot name is replaced with the resource string.
		hotRemocon.setName(MyRemoconActivity.instance.getResources().getString(R.string.menu_hotremocon));
		
		return true;

	}
	
	/**
	 * Applies the same checks as parseFile but fills the caller's rd, and only once every check
	 * has passed.
	 */
	public boolean readRecord(RemoconData rd, ArrayByte readBuffer) {
		byte[] header = new byte[10];
		readBuffer.read(header, 0, 10);

		if (Arrays.equals(header, magicHeader) == false) return false;

		int totalSize = readBuffer.readInt();
		if (totalSize != readBuffer.length()) return false;

		long checksum = readBuffer.readInt();
		byte[] tempBytes = readBuffer.getData();
		long sum = 0;
		for (int i = checksumStart; i < checksumEnd && i < tempBytes.length; i++) {
			sum += tempBytes[i] & 0xFF;
		}
		if (sum != checksum) return false;

		int remoconSize = readBuffer.readInt();
		rd.readFrom(readBuffer);
		
		return true;		
	}

	/**
	 * REMOCON_HOT is tested first. Any other negative index reaches items.get, which throws
	 * IndexOutOfBoundsException, while an index at or past the end gives null.
	 */
	public RemoconData getRemocon(int idx) {
		if (idx == RemoconPanel2.REMOCON_HOT) return hotRemocon;
		
		if (idx < getCount()) return (RemoconData)items.get(idx);
		return null;
	}
	
	public int getCount() {
		return items.size();
	}
	
	public RemoconData getSelected() {
		return selectedRemocon;
	}
	
	public RemoconData getHotRemocon() {
		return hotRemocon;
	}
	
	/**
	 * Builds a single-record blob for the hot record or for list item idx; recordSizeAt sizes the
	 * buffer to the 22 framing bytes plus the record.
	 */
	public byte[] toBytesAt(int idx) {
		int totalSize;
		ArrayByte writeBuffer;
		int checksum;
		byte[] tempBytes;
		
		if (idx == RemoconPanel2.REMOCON_HOT) { //hot remocon
			// MAGIC_NUMBER 10
			// totalSize 4
			// checksum 4
			//    pos 14
			// remoconSize 4
			// remocon (hotRemocon)
			
			totalSize = recordSizeAt(idx);
			writeBuffer = new ArrayByte(totalSize);
			
			writeBuffer.write(magicHeader, 0, 10);
			writeBuffer.writeInt(totalSize);
			writeBuffer.writeInt(0); //dummy - to be modified below
			writeBuffer.writeInt(totalSize);
			hotRemocon.writeTo(writeBuffer);
			
			// The sum is taken only after the whole record is in the buffer, and it is then
			// written over the zero placeholder.
			checksum = 0;
			tempBytes = writeBuffer.getData();
			for (int i = checksumStart; i < checksumEnd && i < tempBytes.length; i++) {
				checksum += tempBytes[i] & 0xFF;
			}
			writeBuffer.setPosition(14);
			writeBuffer.writeInt(checksum);			
		} else {
			// MAGIC_NUMBER 10
			// totalSize 4
			// checksum 4
			//    pos 14
			// remoconSize 4
			// remocon
			
			totalSize = recordSizeAt(idx);
			writeBuffer = new ArrayByte(totalSize);
			
			writeBuffer.write(magicHeader, 0, 10);
			writeBuffer.writeInt(totalSize);
			writeBuffer.writeInt(0); //dummy - to be modified below
			writeBuffer.writeInt(((RemoconData)items.get(idx)).byteSize());
			((RemoconData)items.get(idx)).writeTo(writeBuffer);
			
			checksum = 0;
			tempBytes = writeBuffer.getData();
			for (int i = checksumStart; i < checksumEnd && i < tempBytes.length; i++) {
				checksum += tempBytes[i] & 0xFF;
			}
			writeBuffer.setPosition(14);
			writeBuffer.writeInt(checksum);			
		}
		
		return writeBuffer.getData();
	}

	/**
	 * Uses the same layout as the list branch of toBytesAt, for a record that need not be in the
	 * store.
	 */
	public byte[] toBytesOf(RemoconData rd) {
		int totalSize;
		ArrayByte writeBuffer;
		int checksum;
		byte[] tempBytes;
		
			// MAGIC_NUMBER 10
			// totalSize 4
			// checksum 4
			//    pos 14
			// remoconSize 4
			// remocon
		totalSize = recordSize(rd);
		writeBuffer = new ArrayByte(totalSize);
		writeBuffer.write(magicHeader, 0, 10);
		writeBuffer.writeInt(totalSize);
		writeBuffer.writeInt(0); //dummy - to be modified below
		writeBuffer.writeInt(rd.byteSize());
		rd.writeTo(writeBuffer);
			
		checksum = 0;
		tempBytes = writeBuffer.getData();
		for (int i = checksumStart; i < checksumEnd && i < tempBytes.length; i++) {
			checksum += tempBytes[i] & 0xFF;
		}
		writeBuffer.setPosition(14);
		writeBuffer.writeInt(checksum);			
	
		return writeBuffer.getData();
	}
	
	/**
	 * Any exception while reaching the scroll container, such as a null link in the chain, gives
	 * 0.
	 */
	public int getScrollPosition() {
		int scrollWhere = 0;
		try {
			scrollWhere = MyRemoconActivity.instance.controller.secondaryPanel.scrollContainer.getScrollY();
		} catch (Exception e) {
		}
		return scrollWhere;
	}

	/**
	 * Writes the whole store in the layout computeSize counts, so the buffer is filled exactly. It
	 * also stores the checksum in MyRemocon.savedChecksum and resets the hot record's name.
	 */
	public byte[] toBytesAll() {
		int totalSize = computeSize();

		ArrayByte writeBuffer = new ArrayByte(totalSize);
		
		int scrollWhere = getScrollPosition();
		
		writeBuffer.write(magicHeader, 0, 10);
		writeBuffer.writeInt(totalSize);
		writeBuffer.writeInt(0);
		writeBuffer.writeInt(MyRemocon.currentRemoconId);
		writeBuffer.writeInt(scrollWhere);

		writeBuffer.writeInt(hotRemocon.byteSize());
		hotRemocon.writeTo(writeBuffer);

		writeBuffer.writeInt(items.size());
		int wr = 0;
		// Offsets are running totals from the first item's data: items of 100 and 50 bytes give
		// the pairs (0, 100) and (100, 50).
		for (int i = 0; i < items.size(); i++) {
			writeBuffer.writeInt(wr);
			writeBuffer.writeInt(((RemoconData)items.get(i)).byteSize());
			wr += ((RemoconData)items.get(i)).byteSize();
		}
		
		for (int i = 0; i < items.size(); i++) {
			((RemoconData)items.get(i)).writeTo(writeBuffer);
		}
		
		long checksum = 0;
		byte[] tempBytes = writeBuffer.getData();
		for (int i = checksumStart; i < checksumEnd && i < tempBytes.length; i++) {
			checksum += tempBytes[i] & 0xFF;
		}
		
		writeBuffer.setPosition(14);
		writeBuffer.writeInt((int)checksum);			
		
		MyRemocon.savedChecksum = (int)checksum;
	
		hotRemocon.setName(MyRemoconActivity.instance.getResources().getString(R.string.menu_hotremocon));
		
		return writeBuffer.getData();
	}

	public int computeSize() {
		// MAGIC_NUMBER 10
		// totalSize 4
		// checksum 4
		//    pos 14
		// remoconId 4
		// scrollPos 4
		// remoconSize 4
		// remocon (hotRemocon)
		//   
		// itemCount 4
		// per item: offset 4, size 4
		// --------------
		// 34 + remoconSize + itemCount * 8 + item sizes
		
		int totalSize = 34;
	
		// For a 60-byte hot record and items of 100 and 50 bytes the total is 34 + 60 + 2 × 8 +
		// 150 = 260.
		totalSize += hotRemocon.byteSize();
		totalSize += items.size() * 8;
		for (int i = 0; i < items.size(); i++) {
			totalSize += ((RemoconData)items.get(i)).byteSize();
		}
		
		return totalSize;
	}

	/**
	 * Creates the list that every list method depends on and a fresh, named hot record; the
	 * selection is left as it was.
	 */
	public void reset() {
		hotRemocon = new RemoconData(0);
		hotRemocon.setName(MyRemoconActivity.instance.getResources().getString(R.string.menu_hotremocon));
		
		items = new ArrayList(0);
	}

	/**
	 * Ignores the insert silently when the store is full or idx ≥ maxItems; an idx past the
	 * current size still makes ArrayList.add throw.
	 */
	public void insertAt(int idx, RemoconData rd) {
		if (items.size() >= maxItems || idx >= maxItems) return;
		items.add(idx, rd);
	}

	public void append(RemoconData rd) {
		if (items.size() >= maxItems) return;
		items.add(items.size(), rd);
	}
	
	/**
	 * Returns null instead of throwing when idx is at or past the end.
	 */
	public RemoconData removeAt(int idx) {
		if (items.size() <= idx) return null;
		return (RemoconData)items.remove(idx);
	}
	
	public void setSelected(RemoconData rd) {
		selectedRemocon = rd;
	}

	public void setHotRemocon(RemoconData rd) {
		hotRemocon = rd;
	}

	/**
	 * Replaces the first item whose non-empty cleanName equals rd's, ignoring case, keeping its
	 * position; otherwise it appends. The capacity check comes first, so a full store refuses even
	 * a replacement, and an item with an empty cleanName is never replaced.
	 */
	public void replaceOrAdd(RemoconData rd) {
		if (items.size() >= maxItems) return;
		int i;
		
		for (i = 0; i < items.size(); i++) {
			if (((RemoconData)items.get(i)).cleanName().length() > 0 && ((RemoconData)items.get(i)).cleanName().equalsIgnoreCase(rd.cleanName())) {
				break;
			}
		}
		
		if (i < items.size()) {
			items.remove(i);
			items.add(i, rd);
		} else {
			items.add(rd);
		}
		
	}
	
	RemoconStore() {
	}
}
