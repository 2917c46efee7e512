/*
 * Serializes a packet as an id byte, a 20-byte title, a frame-count byte and then each IrFrame in
 * order. read rebuilds that same layout and leaves frames null when the stored count is zero or
 * negative.
 */
package com.lorvania.sremoconlite;

public class IrPacket {
	public byte id = 0;
	public byte[] title = new byte[20];
	public IrFrame[] frames = null;

	public void write(ArrayByte writer) {
		writer.writeByte(id);
		writer.write(title);
		if (frames != null) {
			writer.writeByte((byte) frames.length);
			for (int i = 0; i < frames.length; i++)
				frames[i].write(writer);
		} else
			writer.writeByte((byte) 0);
	}

	public int size() {
		// The 22 counts the id byte, the 20 title bytes and the count byte; each frame then adds
		// its own header and data size.
		int bytes = 22;
		if (frames != null) {
			for (int i = 0; i < frames.length; i++)
				bytes += frames[i].size();
		}
		return bytes;
	}

	public void read(ArrayByte reader) {
		id = reader.readByte();
		reader.read(title);
		byte len = reader.readByte();
		if (len > 0) {
			frames = new IrFrame[len];
			for (int i = 0; i < frames.length; i++) {
				frames[i] = new IrFrame();
				frames[i].read(reader);
			}
		} else
			frames = null;
	}
}
