/*
 * Builds and reads a binary remote-control file. The layout is the 10-byte HEADER, one byte, a
 * 4-byte total size, a 4-byte checksum at offset 15, and then, from offset 19, fields and two
 * counted lists of RemoconButton. toBytes sizes the buffer with computeSize, writes everything and
 * then fills in the checksum. parse checks the checksum, header and size before reading the
 * fields.
 */
package com.lorvania.sremoconlite;

import java.util.ArrayList;
import java.util.Arrays;

public class RemoconFile {
	public static final byte[] HEADER = { 'R', 'E', 'S', 'E', 'R', 'V', '0', '0', '0', '1' };
	public short savedYear = 0;
	public byte savedMonth = 0;
	public byte savedHour = 0;
	public byte savedMinute = 0;
	public byte periodHours = 0;
	public byte periodMinutes = 0;
	public byte endAfterHours = 0;
	public byte endAfterMinutes = 0;
	public short extraRuns = 0;
	/**
	 * Untyped lists; every element must be a RemoconButton or the casts in toBytes, computeSize
	 * and parse fail.
	 */
	public ArrayList startButtons = new ArrayList();
	public ArrayList endButtons = new ArrayList();

	// The checksum stored at offset 15 is the sum of the bytes from offset 19 up to (not including) offset 4000.
	public boolean verifyChecksum(ArrayByte data)
	{
		int oldChecksum, newChecksum = 0;

		// 31 is the size of a file with both lists empty: 30 from computeSize plus the endButtons
		// count byte.
		if (data.length() < 31)
			return false;
		data.setPosition(15);
		oldChecksum = data.readInt();
		data.setPosition(15);
		// The slot is zeroed while summing and written back only on a match, so a failed check
		// leaves zero at offset 15.
		data.writeInt(0);
		byte[] buf = data.getData();
		for (int i = 19; i < 4000 && i < buf.length; i++)
		{
			newChecksum += (buf[i] & 0xff);
		}
		if (oldChecksum != newChecksum)
			return false;
		data.setPosition(15);
		data.writeInt(oldChecksum);
		return true;
	}

	public byte[] toBytes()
	{
		int size, checksum;

		size = computeSize();
		ArrayByte data = new ArrayByte(size);
		// HEADER at 0, a zero byte at 10, the size at 11 and a zero checksum placeholder at 15.
		data.write(HEADER, 0, 10);
		data.writeByte((byte) 0);
		data.writeInt(size);
		data.writeInt(0);
		data.writeShort(savedYear);
		data.writeByte(savedMonth);
		data.writeByte(savedHour);
		data.writeByte(savedMinute);
		data.writeByte(periodHours);
		data.writeByte(periodMinutes);
		data.writeByte(endAfterHours);
		data.writeByte(endAfterMinutes);
		// Only the low byte of extraRuns is written, so values outside -128..127 do not survive a round
		// trip.
		data.writeByte((byte) extraRuns);
		byte[] bytes;
		// Each count is one byte, so 256 entries are recorded as 0.
		data.writeByte((byte) startButtons.size());
		for (int i = 0; i < startButtons.size(); i++)
		{
			bytes = ((RemoconButton) startButtons.get(i)).toBytes();
			data.write(bytes);
		}
		data.writeByte((byte) endButtons.size());
		for (int i = 0; i < endButtons.size(); i++)
		{
			bytes = ((RemoconButton) endButtons.get(i)).toBytes();
			data.write(bytes);
		}

		// Summed over the same range verifyChecksum uses, after every field and button is written.
		checksum = 0;
		byte[] buf = data.getData();
		for (int i = 19; i < 4000 && i < buf.length; i++)
		{
			checksum += (buf[i] & 0xff);
		}
		data.setPosition(15);
		data.writeInt(checksum);
		return data.getData();
	}

	public int computeSize()
	{
		// 30 = 19 header bytes + 10 fixed fields + the entry count byte; the extra 1 below is the
		// endButtons count byte.
		int len = 30;
		for (int i = 0; i < startButtons.size(); i++)
		{
			len += ((RemoconButton) startButtons.get(i)).getSize();
		}
		len++;
		for (int i = 0; i < endButtons.size(); i++)
		{
			len += ((RemoconButton) endButtons.get(i)).getSize();
		}
		return len;
	}

	public boolean parse(byte[] mdata)
	{
		ArrayByte data = new ArrayByte(mdata);
		byte[] tmp;
		byte b;

		if (!verifyChecksum(data))
		{
			return false;
		}
		tmp = new byte[10];
		data.setPosition(0);
		data.read(tmp);
		if (!Arrays.equals(tmp, HEADER))
		{
			return false;
		}
		// The byte at offset 10 is read but not checked.
		b = data.readByte();
		int size = data.readInt();
		// The recorded size must equal the whole buffer length, so trailing bytes make the file
		// invalid.
		if (size != data.length())
			return false;
		data.setPosition(19);
		savedYear = data.readShort();
		savedMonth = data.readByte();
		savedHour = data.readByte();
		savedMinute = data.readByte();
		periodHours = data.readByte();
		periodMinutes = data.readByte();
		endAfterHours = data.readByte();
		endAfterMinutes = data.readByte();
		// Read as a signed byte, so a stored 0xFF becomes -1.
		byte m = data.readByte();
		extraRuns = m;
		// Counts are stored as single bytes and read back as unsigned values 0..255.
		b = data.readByte();
		startButtons.clear();
		for (int i = 0; i < (b & 0xff); i++)
		{
			RemoconButton code = new RemoconButton();
			// Stops at the first unreadable button, leaving the list partly filled.
			if (!code.readFrom(data))
				return false;
			startButtons.add(code);
		}
		b = data.readByte();
		endButtons.clear();
		for (int i = 0; i < (b & 0xff); i++)
		{
			RemoconButton code = new RemoconButton();
			if (!code.readFrom(data))
				return false;
			endButtons.add(code);
		}
		return true;
	}
}
