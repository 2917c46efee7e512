/*
 * Converts a remocon command to and from bytes. The layout is int id, short type, byte mode and
 * byte flags, followed by a count byte. A nonzero count is followed by that many IrPackets; a zero
 * count is followed by the two extra bytes instead.
 */
package com.lorvania.sremoconlite;

public class RemoconPacket {
	public int remoconId;
	public short type = 0;
	public IrPacket buttons[] = null;
	public byte mode = 0;
	public short flags = 0;
	public byte extraFirst = -1;
	public byte extraSecond = -1;
	public byte[] toBytes() {
		ArrayByte bb = new ArrayByte(getSize());
		bb.setPosition(0);
		bb.writeInt(remoconId);
		bb.writeShort(type);
		bb.writeByte(mode);
		bb.writeByte(flags);
		// A null buttons array and an empty one both take the extra-bytes branch.
		if(buttons != null && buttons.length > 0) {
			bb.writeByte(buttons.length);
			for(int i=0;i<buttons.length;i++) {
				buttons[i].write(bb);
			}
		}else {
			bb.writeByte(0);
			bb.writeByte(extraFirst);
			bb.writeByte(extraSecond);
		}
		return bb.getData();
	}
	public int getSize() {
		if(buttons != null && buttons.length > 0) {
			// Fixed header of 9 bytes; for example, two packets of 10 bytes each give 29.
			int size = 4+2+1+1+1;
			for(int i=0;i<buttons.length;i++) {
				size += buttons[i].size();
			}
			return size;
		}else {
			// Header plus the two extra bytes, 11 in all.
			return 4+2+1+1+1+1+1;
		}
	}
	public void fromBytes(final byte[] data, int len) {
		ArrayByte buf = new ArrayByte(data);
		buf.setPosition(0);
		remoconId = buf.readInt();
		type = buf.readShort();
		mode = buf.readByte();
		flags = buf.readByte();
		// The count is masked to read 0 to 255.
		int count = buf.readByte() & 0xff;
		if(count > 0) {
			buttons = new IrPacket[count];
			for(int i=0;i<buttons.length;i++) {
				buttons[i] = new IrPacket();
				buttons[i].read(buf);
			}
		}else {
			extraFirst = buf.readByte();
			extraSecond = buf.readByte();
		}
	}
}
