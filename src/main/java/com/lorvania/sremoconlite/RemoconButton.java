/*
 * Holds one remote-control button: bounds, type, colour, optional raw data, name, text and a
 * RemoteCommand. name and text each take textLength characters in the stream, but textLength
 * itself is never written, so reader and writer must agree on it. copy round-trips through that
 * format to produce an independent instance.
 */
package com.lorvania.sremoconlite;

/**
 * Button model with pixel bounds, a text colour, optional raw data, two fixed-width text fields
 * and a RemoteCommand, serialized in one field order shared by copy, toBytes, writeTo and
 * readFrom.
 */
public class RemoconButton {
    public static int typeMax;
    public static int typeTwo;
    public static int defaultHeight;
    public static int defaultMode;
    public static int defaultWidth;
    public static int fallbackWidth;
    public static int percentMax;
    int textColor;
    String name;
    byte[] data;
    int dataLength;
    public int index;
    String label;
    short height;
    short width;
    short x;
    short y;
    byte type;
    public int reserved;
    public boolean selected;

    /**
     * Integer division: x 10 with width 78 gives 49, and an odd width rounds the half down.
     */
    public int centerX() {
        return this.x + (this.width / 2);
    }

    public int centerY() {
        return this.y + (this.height / 2);
    }

    /**
     * Serialises into a buffer of getSize bytes, rewinds it and reads it back, so the copy gets
     * its own data array and RemoteCommand. As a side effect, dataLength on this button is
     * refreshed.
     */
    public RemoconButton copy() {
        RemoconButton newBtn = new RemoconButton();
        ArrayByte arrayByte = new ArrayByte(getSize());
        arrayByte.writeShort(this.x);
        arrayByte.writeShort(this.y);
        arrayByte.writeShort(this.width);
        arrayByte.writeShort(this.height);
        arrayByte.writeByte(this.type);
        arrayByte.writeInt(this.textColor);
        if (this.data != null) {
            this.dataLength = this.data.length;
            arrayByte.writeInt(this.dataLength);
            arrayByte.write(this.data, 0, this.data.length);
        } else {
            this.dataLength = 0;
            arrayByte.writeInt(0);
        }
        arrayByte.writeByte(this.flags);
        // name is trimmed here and in toBytes but not in writeTo; readFrom trims both strings on
        // the way back.
        arrayByte.write(this.name.trim().toCharArray(), 0, (int) this.textLength);
        arrayByte.write(this.text.toCharArray(), 0, (int) this.textLength);
        this.extra.write(arrayByte);
        arrayByte.setPosition(0);
        newBtn.readFrom(arrayByte);
        return newBtn;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * The default height of 50 gives 26.
     */
    public int getInnerHeight() {
        return this.height - 24;
    }

    public String getName() {
        return this.name;
    }

    public RemoteCommand getExtra() {
        return this.extra;
    }

    public String getText() {
        return this.text;
    }

    /**
     * Same layout as copy, returned as the buffer's bytes.
     */
    public byte[] toBytes() {
        ArrayByte arrayByte = new ArrayByte(getSize());
        arrayByte.writeShort(this.x);
        arrayByte.writeShort(this.y);
        arrayByte.writeShort(this.width);
        arrayByte.writeShort(this.height);
        arrayByte.writeByte(this.type);
        arrayByte.writeInt(this.textColor);
        if (this.data != null) {
            this.dataLength = this.data.length;
            arrayByte.writeInt(this.dataLength);
            arrayByte.write(this.data, 0, this.data.length);
        } else {
            this.dataLength = 0;
            arrayByte.writeInt(0);
        }
        arrayByte.writeByte(this.flags);
        arrayByte.write(this.name.trim().toCharArray(), 0, (int) this.textLength);
        arrayByte.write(this.text.toCharArray(), 0, (int) this.textLength);
        this.extra.write(arrayByte);
        return arrayByte.getData();
    }

    public int getSize() {
        // 17 counts four shorts (8), the type byte (1), the text colour int (4) and the data length int
        // (4); the extra 1 is the flags byte. With no data, textLength 20 and an empty extra this
        // gives 17 + 0 + 1 + 20 + 20 = 58.
        int size = 17 + (this.data != null ? this.data.length : 0) + 1 + ((int) this.textLength) + ((int) this.textLength);
        return size + this.extra.getSize();
    }

    public int getWidth() {
        return this.width;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    /**
     * Only name and data are stored here; dataLength is narrowed to a byte and passed with command
     * to the RemoteCommand, and a null command leaves the extra unchanged.
     */
    public void setNameAndData(String name, byte[] data, int dataLength, byte[] command) {
        this.name = name;
        this.data = data;
        if (command != null) {
            this.extra.loadData((byte) dataLength, command);
        }
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * A null argument resets the current RemoteCommand in place, so every holder of that object
     * sees the reset; a new one is created only when none exists.
     */
    public void setExtra(RemoteCommand command) {
        if (command == null) {
            if (this.extra != null) {
                this.extra.reset();
                return;
            }
            command = new RemoteCommand();
        }
        this.extra = command;
    }

    public void setName(String s) {
        this.name = s;
    }

    /**
     * Casting to short keeps the low 16 bits, so values outside -32768 to 32767 wrap.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = (short) x;
        this.y = (short) y;
        this.width = (short) width;
        this.height = (short) height;
    }

    /**
     * Reads fields in write order, using the current textLength for both strings. A zero or
     * negative data size leaves data as it was, and the method always returns true.
     */
    public boolean readFrom(ArrayByte arrayByte) {
        this.x = arrayByte.readShort();
        this.y = arrayByte.readShort();
        this.width = arrayByte.readShort();
        this.height = arrayByte.readShort();
        this.type = arrayByte.readByte();
        this.textColor = arrayByte.readInt();
        int size = arrayByte.readInt();
        if (size > 0) {
            this.data = new byte[size];
            arrayByte.read(this.data);
        }
        this.flags = arrayByte.readByte();
        this.name = arrayByte.readString((int) this.textLength).trim();
        this.text = arrayByte.readString((int) this.textLength).trim();
        this.extra = new RemoteCommand();
        this.extra.read(arrayByte);
        return true;
    }

    public void setText(String s) {
        this.text = s;
    }

    /**
     * Same field order as toBytes, written into the caller's buffer; write(data) takes the whole
     * array.
     */
    public void writeTo(ArrayByte arrayByte) {
        arrayByte.writeShort(this.x);
        arrayByte.writeShort(this.y);
        arrayByte.writeShort(this.width);
        arrayByte.writeShort(this.height);
        arrayByte.writeByte(this.type);
        arrayByte.writeInt(this.textColor);
        if (this.data != null) {
            this.dataLength = this.data.length;
            arrayByte.writeInt(this.dataLength);
            arrayByte.write(this.data);
        } else {
            this.dataLength = 0;
            arrayByte.writeInt(0);
        }
        arrayByte.writeByte(this.flags);
        arrayByte.write(this.name.toCharArray(), 0, (int) this.textLength);
        arrayByte.write(this.text.toCharArray(), 0, (int) this.textLength);
        this.extra.write(arrayByte);
    }

    static {
        // Defaults used by the constructor: 78 by 50 bounds and mode 1.
        RemoconButton.defaultWidth = 78;
        RemoconButton.defaultHeight = 50;
        RemoconButton.defaultMode = 1;
        RemoconButton.typeMax = 3;
        RemoconButton.typeTwo = 2;
        RemoconButton.fallbackWidth = 78;
        RemoconButton.percentMax = 100;
    }

    RemoconButton() {
        this.reserved = 0;
        this.selected = false;
        this.name = "";
        this.label = "";
        this.count = 0;
        this.width = (short) RemoconButton.defaultWidth;
        this.height = (short) RemoconButton.defaultHeight;
        this.textColor = -1;
        this.data = null;
        // Fixed character count for name and text in every serialized form; with this default each
        // string occupies 20.
        this.textLength = 20;
        this.text = "";
        this.extra = new RemoteCommand();
        this.visible = false;
        this.mode = RemoconButton.defaultMode;
    }


    byte textLength;
    String text;
    RemoteCommand extra;
    byte flags;
    int count;
    public int mode;
    public boolean visible;
}
