/*
 * Growable byte buffer with one cursor, used to build and parse binary messages. Reads and writes
 * move the position; reads throw IndexOutOfBoundsException when too few bytes remain, and writes
 * past the end reallocate the array to exactly the size needed. Multi-byte numbers follow the byte
 * order field, which the constructors and reset() set to big-endian. Strings are stored either as
 * two bytes per char, high byte first, or in a UTF-8-like form behind an unsigned short length.
 * UpdateCrc writes a four-byte header that checkCrc later verifies.
 */
package com.lorvania.sremoconlite;

import androidx.annotation.Keep;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.util.Arrays;

@Keep
public class ArrayByte {
    public static final int BIG_ENDIAN = 0;
    public static final int LITTLE_ENDIAN = 1;

    /**
     * The array length is the logical length; there is no separate size, so every growth replaces
     * the array.
     */
    private byte[] data;
    /**
     * Next index to read or write; setPosition keeps it within 0..data.length and setLength clamps
     * it when shrinking.
     */
    private int position;
    /**
     * Only LITTLE_ENDIAN switches the numeric methods; any other value behaves as big-endian.
     */
    private int byteOrder = BIG_ENDIAN;

    /**
     * A zero count returns before the bounds check; otherwise all count bytes are copied or an
     * exception is thrown, never a partial read.
     */
    public int read(byte[] buffer, int offset, int count) {
        if (count == 0) {
            return 0;
        }
        checkAvailable(count);
        System.arraycopy(this.data, this.position, buffer, offset, count);
        this.position += count;
        return count;
    }

    public void write(byte[] buffer, int offset, int count) {
        if (count == 0) {
            return;
        }
        ensureCapacity(count);
        System.arraycopy(buffer, offset, this.data, this.position, count);
        this.position += count;
    }

    /**
     * count is a byte count: up to count/2 chars from chars[offset] are written, high byte first,
     * and the rest is zero-filled. For example chars {'A'}, offset 0, count 4 gives 00 41 00 00,
     * and position advances by 4.
     */
    public void write(char[] chars, int offset, int count) {
        if (count == 0) {
            return;
        }
        ensureCapacity(count);
        byte[] bytes = new byte[count];
        Arrays.fill(bytes, (byte) 0);
        int i = 0;
        while (offset + i < chars.length && i < count / 2) {
            int byteIndex = i * 2;
            bytes[byteIndex] = (byte) ((65280 & chars[offset + i]) >> 8);
            bytes[byteIndex + 1] = (byte) (chars[offset + i] & 255);
            i++;
        }
        // offset indexes chars, so encoding starts at chars[offset] and the encoded bytes are
        // copied from their start.
        System.arraycopy(bytes, 0, this.data, this.position, count);
        this.position += count;
    }

    private void checkAvailable(int count) {
        if (available() < count) {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Grows to exactly position + count, so a run of single-byte writes reallocates on each one.
     */
    private void ensureCapacity(int count) {
        if (this.position + count > this.data.length) {
            setLength(this.position + count);
        }
    }

    /**
     * Pairs bytes high-first into chars; an odd trailing byte is ignored, so {0x00, 0x41, 0x7F}
     * gives "A".
     */
    public static String bytesToStringUTFCustom(byte[] bytes) {
        char[] chars = new char[bytes.length >> 1];
        for (int i = 0; i < chars.length; i++) {
            int byteIndex = i << 1;
            chars[i] = (char) (((bytes[byteIndex] & 255) << 8) + (bytes[byteIndex + 1] & 255));
        }
        return new String(chars);
    }

    /**
     * Same decoding as bytesToStringUTFCustom; readString relies on it.
     */
    public static String charsToStringUTFCustom(byte[] bytes) {
        char[] chars = new char[bytes.length >> 1];
        for (int i = 0; i < chars.length; i++) {
            int byteIndex = i << 1;
            chars[i] = (char) (((bytes[byteIndex] & 255) << 8) + (bytes[byteIndex + 1] & 255));
        }
        return new String(chars);
    }

    public static byte[] stringToBytesASCII(String str) {
        char[] charArray = str.toCharArray();
        byte[] bytes = new byte[charArray.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) charArray[i];
        }
        return bytes;
    }

    /**
     * Inverse of bytesToStringUTFCustom; the output is twice the string length.
     */
    public static byte[] stringToBytesUTFCustom(String str) {
        char[] charArray = str.toCharArray();
        byte[] bytes = new byte[charArray.length << 1];
        for (int i = 0; i < charArray.length; i++) {
            int byteIndex = i << 1;
            bytes[byteIndex] = (byte) ((charArray[i] & 65280) >> 8);
            bytes[byteIndex + 1] = (byte) (charArray[i] & 255);
        }
        return bytes;
    }

    public int available() {
        return length() - position();
    }

    // Header: total length (short) followed by a byte-sum checksum (short) computed with the checksum field zeroed.
    public boolean checkCrc() {
        // Header fields are read with the current byte order. A length above 32767 reads as
        // negative, so no bytes are summed.
        boolean valid = false;
        this.position = 0;
        short length = readShort();
        short storedCrc = readShort();
        // The checksum field is zeroed in place so the sum is taken the same way UpdateCrc
        // computed it.
        this.position = 2;
        writeShort(0);
        this.position = 0;
        short sum = 0;
        // The short sum wraps modulo 65536, and the loop stops at the array end if the header
        // length is too large. For example 00 06 00 00 01 02 sums to 9.
        for (int i = 0; i < length; i++) {
            byte[] bytes = this.data;
            if (i >= bytes.length) {
                break;
            }
            sum = (short) ((bytes[i] & 255) + sum);
        }
        // On a match the stored value is written back and position ends at 4; on a mismatch the
        // field stays zero and position is 0.
        if ((sum ^ storedCrc) == 0) {
            this.position = 2;
            writeShort(sum);
            valid = true;
        }
        return valid;
    }

    public int getByteOrder() {
        return this.byteOrder;
    }

    public byte[] getData() {
        return this.data;
    }

    /**
     * Returns 0 for a null array, whereas most other methods use data directly.
     */
    public int length() {
        byte[] bytes = this.data;
        if (bytes == null) {
            return 0;
        }
        return bytes.length;
    }

    public int position() {
        return this.position;
    }

    /**
     * Any nonzero byte is true; writeBoolean writes 0xFF for true.
     */
    public boolean readBoolean() {
        return readByte() != 0;
    }

    public byte readByte() {
        checkAvailable(1);
        byte[] bytes = this.data;
        int pos = this.position;
        this.position = pos + 1;
        return bytes[pos];
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    /**
     * Bytes 01 02 03 04 give 0x01020304 in big-endian order and 0x04030201 in little-endian order.
     */
    public int readInt() {
        checkAvailable(4);
        if (this.byteOrder == LITTLE_ENDIAN) {
            byte[] bytes = this.data;
            int first = this.position;
            int second = first + 1;
            int lowTwoBytes = (bytes[first] & 255) | ((bytes[second] & 255) << 8);
            int third = second + 1;
            int lowThreeBytes = lowTwoBytes | ((bytes[third] & 255) << 16);
            int fourth = third + 1;
            this.position = fourth + 1;
            return lowThreeBytes | ((bytes[fourth] & 255) << 24);
        }
        byte[] bytes = this.data;
        int first = this.position;
        int second = first + 1;
        int highByte = (bytes[first] & 255) << 24;
        int third = second + 1;
        int highTwoBytes = highByte | ((bytes[second] & 255) << 16);
        int fourth = third + 1;
        int highThreeBytes = highTwoBytes | ((bytes[third] & 255) << 8);
        this.position = fourth + 1;
        return highThreeBytes | (bytes[fourth] & 255);
    }

    public long readLong() {
        checkAvailable(8);
        // Each word is masked to 32 unsigned bits so the low word's sign does not spill into the
        // high word. Java evaluates the left operand first, so in little-endian order the first
        // int read is the low word.
        return this.byteOrder == LITTLE_ENDIAN ? (readInt() & 4294967295L) | ((4294967295L & readInt()) << 32) : ((readInt() & 4294967295L) << 32) | (4294967295L & readInt());
    }

    /**
     * The result is signed, so bytes FF FE (big-endian) give -2, while readUShort gives 65534.
     */
    public short readShort() {
        checkAvailable(2);
        if (this.byteOrder == LITTLE_ENDIAN) {
            byte[] bytes = this.data;
            int first = this.position;
            int second = first + 1;
            int lowByte = bytes[first] & 255;
            this.position = second + 1;
            return (short) (lowByte | ((bytes[second] & 255) << 8));
        }
        byte[] bytes = this.data;
        int first = this.position;
        int second = first + 1;
        int highByte = (bytes[first] & 255) << 8;
        this.position = second + 1;
        return (short) (highByte | (bytes[second] & 255));
    }

    /**
     * length counts bytes, so length/2 chars come back; it throws if fewer bytes remain.
     */
    public String readString(int length) {
        byte[] bytes = new byte[length];
        read(bytes, 0, length);
        return charsToStringUTFCustom(bytes);
    }

    public int readUShort() {
        checkAvailable(2);
        if (this.byteOrder == LITTLE_ENDIAN) {
            byte[] bytes = this.data;
            int first = this.position;
            int second = first + 1;
            int lowByte = bytes[first] & 255;
            this.position = second + 1;
            return (lowByte | ((bytes[second] & 255) << 8)) & 65535;
        }
        byte[] bytes = this.data;
        int first = this.position;
        int second = first + 1;
        int highByte = (bytes[first] & 255) << 8;
        this.position = second + 1;
        return (highByte | (bytes[second] & 255)) & 65535;
    }

    /**
     * Keeps the data and rewinds only the cursor and byte order.
     */
    public void reset() {
        this.position = 0;
        this.byteOrder = BIG_ENDIAN;
    }

    public void setByteOrder(int byteOrder) {
        this.byteOrder = byteOrder;
    }

    /**
     * Copies the shared prefix into a new array of exactly newLength; an equal length changes
     * nothing.
     */
    public void setLength(int newLength) {
        byte[] oldData = this.data;
        if (newLength != oldData.length) {
            byte[] newData = new byte[newLength];
            this.data = newData;
            if (newLength > 0) {
                System.arraycopy(oldData, 0, newData, 0, Math.min(oldData.length, newLength));
            }
            if (this.position > newLength) {
                this.position = newLength;
            }
        }
    }

    /**
     * Position equal to the length is allowed, which marks the end.
     */
    public void setPosition(int newPosition) {
        if (newPosition < 0 || newPosition > this.data.length) {
            throw new IndexOutOfBoundsException();
        }
        this.position = newPosition;
    }

    /**
     * Drops every byte from the cursor onward.
     */
    public void truncate() {
        setLength(this.position);
    }

    public void writeBoolean(boolean value) {
        writeByte(value ? -1 : 0);
    }

    /**
     * Only the low 8 bits of value are stored.
     */
    public void writeByte(int value) {
        ensureCapacity(1);
        byte[] bytes = this.data;
        int pos = this.position;
        this.position = pos + 1;
        bytes[pos] = (byte) value;
    }

    public void writeDouble(double value) {
        writeLong(Double.doubleToLongBits(value));
    }

    public void writeFloat(float value) {
        writeInt(Float.floatToIntBits(value));
    }

    public void writeInt(int value) {
        ensureCapacity(4);
        if (this.byteOrder == LITTLE_ENDIAN) {
            byte[] bytes = this.data;
            int first = this.position;
            int second = first + 1;
            bytes[first] = (byte) (value & 255);
            int third = second + 1;
            bytes[second] = (byte) ((value >> 8) & 255);
            int fourth = third + 1;
            bytes[third] = (byte) ((value >> 16) & 255);
            this.position = fourth + 1;
            bytes[fourth] = (byte) (value >>> 24);
            return;
        }
        byte[] bytes = this.data;
        int first = this.position;
        int second = first + 1;
        bytes[first] = (byte) (value >>> 24);
        int third = second + 1;
        bytes[second] = (byte) ((value >> 16) & 255);
        int fourth = third + 1;
        bytes[third] = (byte) ((value >> 8) & 255);
        this.position = fourth + 1;
        bytes[fourth] = (byte) (value & 255);
    }

    /**
     * Capacity for all 8 bytes is reserved first, then two writeInt calls follow the same word
     * order readLong expects.
     */
    public void writeLong(long value) {
        long secondWord;
        ensureCapacity(8);
        if (this.byteOrder == LITTLE_ENDIAN) {
            writeInt((int) (value & 4294967295L));
            secondWord = value >>> 32;
        } else {
            writeInt((int) (value >>> 32));
            secondWord = value & 4294967295L;
        }
        writeInt((int) secondWord);
    }

    /**
     * Only the low 16 bits are stored, so -2 and 65534 write the same bytes.
     */
    public void writeShort(int value) {
        ensureCapacity(2);
        if (this.byteOrder == LITTLE_ENDIAN) {
            byte[] bytes = this.data;
            int first = this.position;
            int second = first + 1;
            bytes[first] = (byte) (value & 255);
            this.position = second + 1;
            bytes[second] = (byte) ((value >> 8) & 255);
            return;
        }
        byte[] bytes = this.data;
        int first = this.position;
        int second = first + 1;
        bytes[first] = (byte) ((value >> 8) & 255);
        this.position = second + 1;
        bytes[second] = (byte) (value & 255);
    }

    /**
     * A null buffer is ignored rather than throwing.
     */
    public void write(byte[] buffer) {
        if (buffer != null) {
            write(buffer, 0, buffer.length);
        }
    }

    /**
     * No length is written; a reader must know the byte count (2 per char) to call readString.
     */
    public void writeString(String str) {
        write(stringToBytesUTFCustom(str));
    }

    public int read(byte[] buffer) {
        return read(buffer, 0, buffer.length);
    }

    /**
     * Plain sum of every unsigned byte in the whole array, kept to its low 32 bits; the header
     * length is not used.
     */
    public int getCrc32() {
        long sum = 0;
        for (int i = 0; i < this.data.length; i++) {
            sum += (short) (this.data[i] & 255);
        }
        return (int) (sum & 4294967295L);
    }

    public ArrayByte(int size) {
        this(new byte[size]);
    }

    /**
     * The given array is used by reference, so writes show through to it until a resize replaces
     * it.
     */
    public ArrayByte(byte[] data) {
        this.data = data;
        reset();
    }

    public ArrayByte() {
        this(new byte[0]);
    }

    /**
     * Writes every remaining byte to the stream, then moves the cursor to the end.
     */
    public void read(OutputStream outputStream) throws IOException {
        byte[] bytes = this.data;
        int pos = this.position;
        outputStream.write(bytes, pos, bytes.length - pos);
        this.position = this.data.length;
    }

    public void UpdateCrc() {
        this.position = 0;
        // The length is taken before any header is written and cast to short; the checksum field
        // is zeroed first so the sum covers the header with that field as zero, and position ends
        // at 0.
        short length = (short) this.data.length;
        writeShort(length);
        writeShort(0);
        this.position = 0;
        short sum = 0;
        for (int i = 0; i < length; i++) {
            sum = (short) ((this.data[i] & 255) + sum);
        }
        this.position = 2;
        writeShort(sum);
        this.position = 0;
    }

    /**
     * Appends in 8192-byte chunks at the cursor until the stream returns -1; the stream is not
     * closed here.
     */
    public void write(InputStream inputStream) throws IOException {
        byte[] buffer = new byte[8192];
        while (true) {
            int count = inputStream.read(buffer);
            if (count == -1) {
                return;
            } else {
                write(buffer, 0, count);
            }
        }
    }

    /**
     * Decodes 1-, 2- and 3-byte sequences behind an unsigned short length. Every continuation byte
     * must be 10xxxxxx, and a lead byte outside these forms throws. For example C3 A9 gives (0x29)
     * | (3 << 6) = 0xE9.
     */
    public String readUTF() throws UTFDataFormatException {
        checkAvailable(2);
        int utfLength = readUShort();
        checkAvailable(utfLength);
        int endPosition = position() + utfLength;
        StringBuffer stringBuffer = new StringBuffer(utfLength);
        while (position() < endPosition) {
            int unsignedByte = readByte() & 255;
            if ((unsignedByte & 128) != 0) {
                int unsignedByte2 = readByte() & 255;
                if ((unsignedByte2 & 192) != 128) {
                    throw new UTFDataFormatException();
                }
                if ((unsignedByte & 224) == 192) {
                    unsignedByte = (unsignedByte2 & 63) | ((unsignedByte & 31) << 6);
                } else {
                    if ((unsignedByte & 240) != 224) {
                        throw new UTFDataFormatException();
                    }
                    int unsignedByte3 = readByte() & 255;
                    if ((unsignedByte3 & 192) != 128) {
                        throw new UTFDataFormatException();
                    }
                    unsignedByte = ((unsignedByte2 & 63) << 6) | ((unsignedByte & 15) << 12) | (unsignedByte3 & 63);
                }
            }
            stringBuffer.append((char) unsignedByte);
        }
        return stringBuffer.toString();
    }

    public void writeUTF(String str) throws UTFDataFormatException {
        // Counts bytes in a first pass: 1 for chars 1..127, 2 for zero and 128..2047, 3 otherwise.
        // Zero takes two bytes (C0 80), so the output holds no zero byte.
        int utfLength = 0;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (ch <= 0 || ch >= 128) {
                utfLength = (ch == 0 || (ch >= 128 && ch < 2048)) ? utfLength + 2 : utfLength + 3;
            } else {
                utfLength++;
            }
        }
        // An over-long string throws before anything is written.
        if (65535 < utfLength) {
            throw new UTFDataFormatException();
        }
        ensureCapacity(utfLength + 2);
        writeShort(utfLength);
        for (int i = 0; i < str.length(); i++) {
            int ch = str.charAt(i);
            if (ch <= 0 || ch >= 128) {
                if (ch == 0 || (ch >= 128 && ch < 2048)) {
                    writeByte(192 | ((ch >> 6) & 31));
                } else {
                    writeByte((ch >> 12) & 15 | 224);
                    writeByte(128 | ((ch >> 6) & 63));
                }
                // Low six bits as a continuation byte, the last byte of both the 2- and 3-byte
                // forms; 0xE9 becomes C3 then A9.
                ch = 128 | (ch & 63);
            }
            writeByte(ch);
        }
    }
}
