/*
 * Holds one long and converts it to and from an 8-byte array through ArrayByte; getSize is 8
 * because Long.SIZE is 64 bits.
 */
package com.lorvania.sremoconlite;

public class SerializableLong {

	public long value;

	public SerializableLong(long value) {
		this.value = value;
	}

	public SerializableLong() {
		value = 0L;
	}

	public short getSize() {
		return Long.SIZE / 8;
	}

	public byte[] serialize() {
		ArrayByte bits = new ArrayByte(getSize());

		bits.setPosition(0);
		bits.writeLong(value);

		return bits.getData();
	}

	public void deserialize(byte[] buffer, int offset) {
		ArrayByte bits = new ArrayByte(buffer);
		bits.setPosition(0);
		value = bits.readLong();
	}

}
