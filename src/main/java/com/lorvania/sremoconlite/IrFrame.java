/*
 * Serializes one infrared frame as three header bytes (type, repeat, bit count) followed by the
 * bits packed into whole bytes. write, size and read all use the same rounding, so size matches
 * what write emits and read consumes.
 */
package com.lorvania.sremoconlite;

public class IrFrame {
	public byte type, repeat, bitLength;
	public byte[] data = null;

	public void write(ArrayByte writer) {
		writer.writeByte(type);
		writer.writeByte(repeat);
		writer.writeByte(bitLength);
		// Rounds bits up to whole bytes: 12 bits gives 12 / 8 + 1 = 2 bytes, and 16 bits gives
		// exactly 2.
		int n = bitLength % 8 > 0 ? bitLength / 8 + 1 : bitLength / 8;
		writer.write(data, 0, (byte) n);
	}

	public int size() {
		int bytes = 3;
		// With no bits or no data, bitLength is zeroed so that a following write emits only the
		// three header bytes.
		if (bitLength <= 0 || data.length <= 0) {
			bitLength = 0;
		} else {
			int n = bitLength % 8 > 0 ? bitLength / 8 + 1 : bitLength / 8;
			bytes += (byte) n;
		}
		return bytes;
	}

	public void read(ArrayByte reader) {
		type = reader.readByte();
		repeat = reader.readByte();
		bitLength = reader.readByte();
		byte n = (byte) (bitLength % 8 > 0 ? bitLength / 8 + 1 : bitLength / 8);
		if (n > 0) {
			data = new byte[n];
			reader.read(data);
		} else
			bitLength = 0;
	}
}
