package com.lorvania.sremoconlite;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

class RemoconLayout3 extends LinearLayout implements HandlerHost.KeyCallback {
    BodyView bodyView;
    ImageView imageView = null;
    RemoconState state = new RemoconState();

    /**
     * Builds the frames to send for a button press. It copies a template frame set, updates the
     * per-tag state in dataManager.valueMap, and overlays the bit pattern chosen by each tag onto
     * the copies. It returns null when the button is null, the command has no data, or the command
     * type is not 13. dataManager's valueMap, selections and config flags change as a side effect.
     */
    public static SignalData[] buildFrames(RemoconLayout dataManager, RemoconButton button) {
        if (button != null) {
            RemoteCommand command = button.getExtra();
            RemoconPacket packet = command.sendCode;
            short dispatcher = packet.flags;
            int buttonType = button.flags & 0xff;
            int linkedType;
            int linkedValue;
            int selectedType;
            // When the packet has no button list, the press is redirected to the linked type's
            // config: its dispatcher flags are used and its tag is overlaid last. Otherwise
            // linkedType stays -1, which means the press acts on its own tag.
            if (packet.buttons == null) {
                // the button refers to another button's value
                linkedType = packet.extraFirst & 0xff;
                linkedValue = packet.extraSecond;
                dispatcher = dataManager.findConfig(linkedType).sendCode.flags;
                selectedType = linkedType;
            } else {
                selectedType = buttonType;
                linkedValue = -1;
                linkedType = -1;
            }
            if (command.hasData()) {
                RemoconPacket sendPacket = command.sendCode;
                int packetId = sendPacket.remoconId;
                short packetType = sendPacket.type;
                if (command.type == 13) {
                    SignalData[] sourceFrames;
                    // Type 1 resets every tag except 12 and 20, sets 9 back to 0 and keeps the
                    // earlier values of 12 and 20. A stored 0 for tag 20 is kept as 3.
                    if (buttonType == 1) {
                        sourceFrames = dataManager.signalsA;
                        int prevSelectedTab;
                        if (dataManager.valueMap.containsKey(12)) {
                            prevSelectedTab = (Integer) dataManager.valueMap.get(12);
                        } else {
                            prevSelectedTab = -1;
                        }
                        int altSelectedTab;
                        if (dataManager.valueMap.containsKey(20)) {
                            altSelectedTab = (Integer) dataManager.valueMap.get(20);
                            if (altSelectedTab == 0) {
                                altSelectedTab = 3;
                            }
                        } else {
                            altSelectedTab = -1;
                        }
                        // Both values are read before clear() because clear() drops them.
                        dataManager.valueMap.clear();
                        dataManager.valueMap.put(9, 0);
                        if (prevSelectedTab >= 0) {
                            dataManager.valueMap.put(12, prevSelectedTab);
                        }
                        if (altSelectedTab >= 0) {
                            dataManager.valueMap.put(20, altSelectedTab);
                        }
                        dataManager.clearSelections();
                    } else if (buttonType == 2) {
                        sourceFrames = dataManager.signalsB;
                    } else {
                        sourceFrames = dataManager.signalsA;
                    }
                    int frameCount = sourceFrames.length;
                    // Work on copies so the templates in signalsA/signalsB are never changed by
                    // the bit overlays below.
                    SignalData[] destFrames = new SignalData[frameCount];
                    for (int i = 0; i < sourceFrames.length; i++) {
                        SignalData srcFrame = sourceFrames[i];
                        byte dataSize = srcFrame.code;
                        byte[] dataCopy = srcFrame.data;
                        byte[] data = Arrays.copyOf(dataCopy, dataCopy.length);
                        (destFrames[i] = new SignalData()).set(dataSize, data);
                    }
                    // Type 2 returns the unmodified copies of signalsB. No state is updated and no
                    // checksum is written.
                    if (buttonType == 2) {
                        return destFrames;
                    }
                    switch (buttonType) {
                        case 4:
                            {
                                dataManager.valueMap.put(31, 0);
                                dataManager.valueMap.put(26, 0);
                                dataManager.clearSelections();
                                break;
                            }
                        case 5:
                        case 6:
                            {
                                dataManager.valueMap.put(31, 0);
                                dataManager.valueMap.put(26, 0);
                                dataManager.valueMap.put(109, 0);
                                dataManager.valueMap.put(110, 0);
                                dataManager.clearSelections();
                                break;
                            }
                        case 7:
                            {
                                dataManager.valueMap.put(31, 0);
                                dataManager.valueMap.put(109, 0);
                                dataManager.valueMap.put(110, 0);
                                dataManager.valueMap.put(26, 0);
                                dataManager.clearSelections();
                                break;
                            }
                        case 8:
                            {
                                dataManager.valueMap.put(31, 0);
                                dataManager.valueMap.put(40, 0);
                                dataManager.valueMap.put(26, 0);
                                dataManager.valueMap.put(109, 0);
                                dataManager.valueMap.put(110, 0);
                                dataManager.clearSelections();
                                break;
                            }
                        default:
                            break;
                    }
                    valueUpdate: {
                        Integer currentIndex;
                        HashMap map;
                        if (buttonType != 10) {
                            if (buttonType != 11) {
                                HashMap targetMap;
                                Integer targetKey;
                                storeValue: {
                                    storeLinked: {
                                        // Types 27, 28, 100 and 105..107 skip the cycle logic.
                                        // They store linkedValue under linkedType, or reset that
                                        // tag to 0 when the stored value already equals
                                        // linkedValue.
                                        if (buttonType != 27 && buttonType != 28 && buttonType != 100) {
                                            switch (buttonType) {
                                                case 105:
                                                case 106:
                                                case 107:
                                                    break;
                                                default:
                                                    // A button acting on its own tag cycles its value.
                                                    // Tags with one or two images wrap modulo the image
                                                    // count; tags with more images keep their stored
                                                    // value, or start at 0. Example: with 2 images, 0
                                                    // becomes 1 and 1 becomes 0. The imageMap entry for
                                                    // buttonType must exist, or the cast of the missing
                                                    // value fails.
                                                    if (linkedType == -1) {
                                                        if (dataManager.valueMap.containsKey(buttonType)) {
                                                            linkedValue = (Integer) dataManager.valueMap.get(buttonType);
                                                            if (((IrPacket[]) dataManager.imageMap.get(buttonType)).length <= 2) {
                                                                linkedValue++;
                                                                linkedValue %= ((IrPacket[]) dataManager.imageMap.get(buttonType)).length;
                                                            }
                                                        } else if (((IrPacket[]) dataManager.imageMap.get(buttonType)).length <= 2) {
                                                            linkedValue = 1 % ((IrPacket[]) dataManager.imageMap.get(buttonType)).length;
                                                        } else {
                                                            linkedValue = 0;
                                                        }
                                                        // Pressing 35 clears tag 36. Turning 109 or 110 on
                                                        // first resets both, so at most one of them stays
                                                        // nonzero.
                                                        if (buttonType == 35) {
                                                            dataManager.valueMap.remove(Integer.valueOf(36));
                                                        } else if ((buttonType == 109 || buttonType == 110) && linkedValue > 0) {
                                                            dataManager.valueMap.put(109, 0);
                                                            dataManager.valueMap.put(110, 0);
                                                        }
                                                        targetMap = dataManager.valueMap;
                                                        targetKey = buttonType;
                                                        break storeValue;
                                                    }
                                                    break storeLinked;
                                            }
                                        }
                                        // pressing a toggle that is already selected resets it
                                        if (dataManager.valueMap.containsKey(linkedType)
                                                && linkedValue == ((Integer) dataManager.valueMap.get(Integer.valueOf(linkedType))).intValue()) {
                                            dataManager.valueMap.put(linkedType, 0);
                                            break valueUpdate;
                                        }
                                    }
                                    targetMap = dataManager.valueMap;
                                    targetKey = linkedType;
                                }
                                targetMap.put(targetKey, linkedValue);
                            } else {
                                // Type 11 steps tag 12 down by one, stopping at 0. A missing tag
                                // 12 is stored as 0.
                                currentIndex = 0;
                                if (dataManager.valueMap.containsKey(12)) {
                                    currentIndex = ((Integer) dataManager.valueMap.get(12)).intValue() - 1;
                                    if (currentIndex.intValue() <= 0) {
                                        currentIndex = 0;
                                    }
                                }
                                map = dataManager.valueMap;
                                map.put(12, currentIndex);
                            }
                        } else {
                            // Type 10 steps tag 12 up by one, stopping at the last image index of
                            // tag 12. A missing tag 12 is stored as 0.
                            currentIndex = 0;
                            if (dataManager.valueMap.containsKey(12)) {
                                currentIndex = ((Integer) dataManager.valueMap.get(12)).intValue() + 1;
                                if (currentIndex.intValue() >= ((IrPacket[]) dataManager.imageMap.get(12)).length) {
                                    currentIndex = ((IrPacket[]) dataManager.imageMap.get(12)).length - 1;
                                }
                            }
                            map = dataManager.valueMap;
                            map.put(12, currentIndex);
                        }
                    }
                    switch (buttonType) {
                        case 21:
                        case 22:
                        case 23:
                        case 25:
                            {
                                dataManager.valueMap.put(36, 0);
                                break;
                            }
                        default:
                            break;
                    }
                    // Each stored tag with images writes its selected pattern into the frames. Tag
                    // 3 is never overlaid. Tag 40 is skipped for types 1 and 2. The stored value
                    // is used as an index into the image array, so it has to be in range.
                    for (Integer tag : (Set<Integer>) dataManager.valueMap.keySet()) {
                        int tagValue = tag;
                        if (tagValue == 3) {
                            continue;
                        }
                        Integer image = (Integer) dataManager.valueMap.get(tagValue);
                        if (!dataManager.imageMap.containsKey(tagValue) || tagValue == 40 && (buttonType == 1 || buttonType == 2)) {
                            continue;
                        }
                        IrFrame[] pattern = ((IrPacket[]) dataManager.imageMap.get(tagValue))[image.intValue()].frames;
                        if (pattern != null) {
                            for (int i = 0; i < pattern.length; i++) {
                                // A pattern whose frame index is past the template count is
                                // ignored.
                                if (pattern[i].type < frameCount) {
                                    int bit = 0;
                                    while (true) {
                                        IrFrame frame = pattern[i];
                                        // Copies frame.bitLength bits MSB-first from frame.data
                                        // into the target frame, starting at bit offset
                                        // frame.repeat. It stops early at target.code bits, so
                                        // code acts as the frame's bit length. Each target bit is
                                        // cleared and then set from the source bit. Example:
                                        // offset 12 with bit 3 writes bit 15, which is byte 1
                                        // under mask 0x01.
                                        if (bit >= frame.bitLength) {
                                            break;
                                        }
                                        byte offset = frame.repeat;
                                        SignalData target = destFrames[frame.type];
                                        if (offset + bit >= target.code) {
                                            break;
                                        }
                                        int bitNo = bit / 8;
                                        int rem = bit % 8;
                                        Boolean bitSet = (frame.data[bitNo] & 1 << 7 - rem) > 0 ? Boolean.TRUE : Boolean.FALSE;
                                        int bitNo1 = (offset + bit) / 8;
                                        int rem1 = (offset + bit) % 8;
                                        byte[] data2 = target.data;
                                        byte oldByte = data2[bitNo1];
                                        int mask = 1 << 7 - rem1;
                                        data2[bitNo1] = (byte) (oldByte & ~mask);
                                        if (bitSet) {
                                            destFrames[pattern[i].type].data[bitNo1] |= mask;
                                        }
                                        bit++;
                                    }
                                }
                            }
                        }
                    }
                    // The selected tag is overlaid again last, so its pattern wins over any
                    // earlier tag that wrote the same bits. Unlike the loop above, this one checks
                    // the index against the image count. It still assumes a value is stored under
                    // selectedType.
                    if (selectedType != 3) {
                        Integer image = (Integer) dataManager.valueMap.get(selectedType);
                        if (dataManager.imageMap.containsKey(selectedType) && ((IrPacket[]) dataManager.imageMap.get(selectedType)).length > image.intValue()) {
                            IrFrame[] pattern = ((IrPacket[]) dataManager.imageMap.get(selectedType))[image.intValue()].frames;
                            if (pattern != null) {
                                for (int i = 0; i < pattern.length; i++) {
                                    if (pattern[i].type < frameCount) {
                                        int bit = 0;
                                        while (true) {
                                            IrFrame frame = pattern[i];
                                            if (bit >= frame.bitLength) {
                                                break;
                                            }
                                            byte offset = frame.repeat;
                                            SignalData target = destFrames[frame.type];
                                            if (offset + bit >= target.code) {
                                                break;
                                            }
                                            int bitNo = bit / 8;
                                            int rem = bit % 8;
                                            Boolean bitSet = (frame.data[bitNo] & 1 << 7 - rem) > 0 ? Boolean.TRUE : Boolean.FALSE;
                                            int bitNo1 = (offset + bit) / 8;
                                            int rem1 = (offset + bit) % 8;
                                            byte[] data2 = target.data;
                                            byte oldByte = data2[bitNo1];
                                            int mask = 1 << 7 - rem1;
                                            data2[bitNo1] = (byte) (oldByte & ~mask);
                                            if (bitSet) {
                                                byte[] data3 = destFrames[pattern[i].type].data;
                                                data3[bitNo1] = (byte) (mask | data3[bitNo1]);
                                            }
                                            bit++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    SignalData[] outFrames;
                    // Most types send a shorter message, so destFrames needs at least three frames
                    // in that case. The listed types send every frame.
                    if (buttonType != 1 && buttonType != 2 && buttonType != 22 && buttonType != 23 && buttonType != 21
                            && buttonType != 24 && buttonType != 25 && buttonType != 33
                            && buttonType != 34 && buttonType != 32 && buttonType != 36) {
                        // only the first and third frames are sent
                        outFrames = new SignalData[2];
                        SignalData srcFrame = destFrames[0];
                        byte dataSize = srcFrame.code;
                        byte[] dataCopy = srcFrame.data;
                        byte[] data = Arrays.copyOf(dataCopy, dataCopy.length);
                        (outFrames[0] = new SignalData()).set(dataSize, data);
                        SignalData srcFrame1 = destFrames[2];
                        byte dataSize1 = srcFrame1.code;
                        byte[] dataCopy1 = srcFrame1.data;
                        byte[] data1 = Arrays.copyOf(dataCopy1, dataCopy1.length);
                        (outFrames[1] = new SignalData()).set(dataSize1, data1);
                    } else {
                        outFrames = new SignalData[frameCount];
                        for (int i = 0; i < frameCount; i++) {
                            SignalData srcFrame = destFrames[i];
                            byte dataSize = srcFrame.code;
                            byte[] dataCopy = srcFrame.data;
                            byte[] data = Arrays.copyOf(dataCopy, dataCopy.length);
                            (outFrames[i] = new SignalData()).set(dataSize, data);
                        }
                    }
                    // checksum nibble in byte 1 from the bit count of all other bytes
                    for (int i = 0; i < outFrames.length; i++) {
                        // Each output frame gets its own checksum, computed on the copy that is
                        // returned, after all bit patterns have been written.
                        int j = 0;
                        int bitCount = 0;
                        byte[] data;
                        while (true) {
                            data = outFrames[i].data;
                            if (j >= data.length) {
                                break;
                            }
                            if (j != 1) {
                                bitCount += countBits(data[j]);
                            }
                            j++;
                        }
                        // Fold the set-bit count of every byte except byte 1 into 0..14 and invert
                        // it; only the low four bits of the inverted value are used. Example: 20
                        // set bits give 20 % 15 = 5, and ~5 has low nibble 1010.
                        byte checksum = (byte) ~(byte) (bitCount % 15);
                        // The four checksum bits are stored in reverse order in the low nibble of
                        // byte 1, and the high nibble is forced to 1011. Example: nibble 1010
                        // (bits 3..0) becomes 0101, so byte 1 = 0xB5. Byte 1 is skipped in the
                        // count above, so rerunning this gives the same result.
                        data[1] = (byte) ((byte) ((byte) ((byte) ((checksum & 8) >> 3) | (byte) ((byte) ((byte) ((checksum & 1) << 3)
                                | (byte) ((checksum & 2) << 1)) | (byte) ((checksum & 4) >> 1))) & 0xf) | 0xffffffb0);
                    }
                    // Types 4..8 record which mode was chosen in tag 9, as 0..4. Type 26 instead
                    // enables or disables a fixed group of configs depending on whether tag 26 is
                    // nonzero, and marks the button selected.
                    if (buttonType != 26) {
                        HashMap map;
                        Integer key;
                        int value;
                        switch (buttonType) {
                            case 4:
                                {
                                    map = dataManager.valueMap;
                                    key = 9;
                                    value = 0;
                                    map.put(key, value);
                                    break;
                                }
                            case 5:
                                {
                                    map = dataManager.valueMap;
                                    key = 9;
                                    value = 1;
                                    map.put(key, value);
                                    break;
                                }
                            case 6:
                                {
                                    map = dataManager.valueMap;
                                    key = 9;
                                    value = 2;
                                    map.put(key, value);
                                    break;
                                }
                            case 7:
                                {
                                    map = dataManager.valueMap;
                                    key = 9;
                                    value = 3;
                                    map.put(key, value);
                                    break;
                                }
                            case 8:
                                {
                                    map = dataManager.valueMap;
                                    key = 9;
                                    value = 4;
                                    map.put(key, value);
                                    break;
                                }
                            default:
                                break;
                        }
                    } else if (dataManager.valueMap.containsKey(26)) {
                        if (((Integer) dataManager.valueMap.get(26)).intValue() > 0) {
                            dataManager.findConfig(10).enabled = true;
                            dataManager.findConfig(11).enabled = true;
                            dataManager.findConfig(12).enabled = true;
                            dataManager.findConfig(42).enabled = true;
                            dataManager.findConfig(43).enabled = true;
                            dataManager.findConfig(44).enabled = true;
                            dataManager.findConfig(16).enabled = true;
                            dataManager.findConfig(17).enabled = true;
                            dataManager.findConfig(18).enabled = true;
                            dataManager.findConfig(15).enabled = true;
                        } else {
                            dataManager.findConfig(10).enabled = false;
                            dataManager.findConfig(11).enabled = false;
                            dataManager.findConfig(12).enabled = false;
                            dataManager.findConfig(42).enabled = false;
                            dataManager.findConfig(43).enabled = false;
                            dataManager.findConfig(44).enabled = false;
                            dataManager.findConfig(16).enabled = false;
                            dataManager.findConfig(17).enabled = false;
                            dataManager.findConfig(18).enabled = false;
                            dataManager.findConfig(15).enabled = false;
                        }
                        button.selected = true;
                    }
                    // When the dispatcher flags are 0, the value this press just stored is removed
                    // again, so it does not carry over to later presses. The key is the linked tag
                    // when the packet has no buttons, otherwise the button's own tag.
                    if (dispatcher == 0) {
                        IrPacket[] packets = command.sendCode.buttons;
                        dataManager.valueMap.remove(packets == null ? Integer.valueOf(linkedType) : Integer.valueOf(buttonType));
                    }
                    return outFrames;
                }
            }
        }
        return null;
    }
}
