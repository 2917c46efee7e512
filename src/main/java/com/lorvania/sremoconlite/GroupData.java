/*
 * Serializes a list of RemoconSaveData entries into a checksummed binary block and parses such a
 * block back. toBytes writes a 20-byte header followed by each entry's own bytes. The header holds
 * ten magic bytes, one byte written as 0, an int total size at offset 11, an int checksum at
 * offset 15 and a count byte at offset 19. parseBytes checks the checksum, magic and size before
 * it replaces the entries. The name lookups search the same list and return the matching entry's
 * buttons list.
 */
package com.lorvania.sremoconlite;

import java.util.ArrayList;
import java.util.Arrays;

public class GroupData {
    public static final byte[] headerMagic;
    public ArrayList entries;

    static {
        byte[] bytes = new byte[10];  // "RESERV0001"
        bytes[0] = 82;
        bytes[1] = 69;
        bytes[2] = 83;
        bytes[3] = 69;
        bytes[4] = 82;
        bytes[5] = 86;
        bytes[6] = 48;
        bytes[7] = 48;
        bytes[8] = 48;
        bytes[9] = 49;
        headerMagic = bytes;
    }

    public GroupData() {
        this.entries = null;
        this.entries = new ArrayList();
    }

    /**
     * The 20 covers the ten magic bytes, one spare byte, two 4-byte ints and the count byte, the
     * same header toBytes writes before the entries.
     */
    public int computeSize() {
        int totalSize = 20;  // header size
        for(int i = 0; i < this.entries.size(); i++) {
            totalSize += ((RemoconSaveData)this.entries.get(i)).getByteSize();
        }
        return totalSize;
    }

    public void clearEntries() {
        this.entries.clear();
    }

    /**
     * Makes a deep copy through a serialize and parse round trip, so the copy shares no RemoconSaveData
     * objects.
     */
    public GroupData copy() {
        GroupData copy = new GroupData();
        byte[] bytes = this.toBytes();
        copy.parseBytes(bytes);
        return copy;
    }

    public ArrayList findEntryByKeyword(String keyword) {
        keyword = keyword.trim().replace(" ", "");
        if(this.entries == null) {
            return null;
        }

        for(int i = 0; i < this.entries.size(); i++) {
            // An entry matches when the keyword contains its name (both without spaces), so a
            // longer phrase still finds a shorter name. The first matching entry in list order wins.
            if(keyword.toLowerCase().contains(((RemoconSaveData)this.entries.get(i)).name.replace(" ", "").toLowerCase())) {
                return ((RemoconSaveData)this.entries.get(i)).buttons;
            }
        }

        return null;
    }

    /**
     * Unlike findEntryByKeyword, the whole name must match, ignoring case and spaces: "Living
     * Room" matches "livingroom" but not "living room lamp".
     */
    public ArrayList findEntryByName(String name) {
        name = name.trim().replace(" ", "");
        if(this.entries == null) {
            return null;
        }

        for(int i = 0; i < this.entries.size(); i++) {
            if(((RemoconSaveData)this.entries.get(i)).name.replace(" ", "").compareToIgnoreCase(name) == 0) {
                return ((RemoconSaveData)this.entries.get(i)).buttons;
            }
        }

        return null;
    }

    /**
     * Reads the stored int at offset 15, zeroes that field and sums the bytes from offset 19 as
     * unsigned values, stopping at index 3999 or at the buffer end. Because the sum starts after
     * the field, zeroing it does not change the result. The stored value is written back only on a
     * match; on a mismatch the field is left at 0.
     */
    public boolean verifyChecksum(ArrayByte data) {
        if(data.length() < 31) {
            return false;
        }

        data.setPosition(15);
        int storedChecksum = data.readInt();
        data.setPosition(15);
        data.writeInt(0);

        byte[] buffer = data.getData();
        int calcChecksum = 0;

        for(int i = 19; i < 4000 && i < buffer.length; i++) {
            calcChecksum += (buffer[i] & 255);
        }

        if(storedChecksum != calcChecksum) {
            return false;
        }

        data.setPosition(15);
        data.writeInt(storedChecksum);
        return true;
    }

    public byte[] toBytes() {
        int size = this.computeSize();
        ArrayByte data = new ArrayByte(size);

        data.write(GroupData.headerMagic, 0, 10);  // magic string

        // This byte is always written as 0, and parseBytes skips over it.
        data.writeByte(0);
        data.writeInt(size);
        data.writeInt(0);  // placeholder for checksum

        // The count takes one byte, and parseBytes reads it back in the range 0 to 255.
        data.writeByte(this.entries.size());

        for(int i = 0; i < this.entries.size(); i++) {
            RemoconSaveData item = (RemoconSaveData)this.entries.get(i);
            data.write(item.toBytes());
        }

        // Covers the count byte and the entries, the same range that verifyChecksum sums; for
        // example, a block with no entries sums to 0.
        int checksum = 0;
        byte[] buffer = data.getData();

        for(int j = 19; j < 4000 && j < buffer.length; j++) {
            checksum += (buffer[j] & 255);
        }

        data.setPosition(15);
        data.writeInt(checksum);
        return data.getData();
    }

    public boolean parseBytes(byte[] binaryData) {
        ArrayByte data = new ArrayByte(binaryData);

        // data failing the checksum is skipped and the current entries are kept
        if(!this.verifyChecksum(data)) {
            return false;
        }

        byte[] magic = new byte[10];
        data.setPosition(0);
        data.read(magic);

        if(!Arrays.equals(magic, GroupData.headerMagic)) {
            return false;
        }

        data.readByte();

        int fileSize = data.readInt();
        // The stored size must equal the whole input length, so input with extra or missing bytes
        // is rejected.
        if(fileSize != data.length()) {
            return false;
        }

        data.setPosition(19);
        // The count is read as an unsigned byte. Entries are cleared only after the header checks
        // pass.
        int count = data.readByte() & 255;
        this.entries.clear();

        for(int i = 0; i < count; i++) {
            RemoconSaveData item = new RemoconSaveData();
            // On a failed entry read, the entries read before it stay in the list.
            if(!item.readFrom(data)) {
                return false;
            }
            this.entries.add(item);
        }

        return true;
    }
}
