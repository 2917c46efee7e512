package com.lorvania.sremoconlite;

import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.Arrays;
import java.util.Set;

class ExtraKeyPanel extends LinearLayout implements HotkeyDialog.Listener {
    final String label;

    PadLayout panel;
    ImageView bottomImage = null;
    RemoconButtonAdapter adapter = null;

    public static SignalData[] buildSignal(RemoconData remoconData, RemoconButton rb) {
        if (rb == null) return null;
        RemoteCommand remoteCmd = rb.getExtra();
        short isReceiver = remoteCmd.sendCode.flags;

        int key = rb.flags & 0x0ff;
        int key2 = -1;
        int value2 = -1;
        int targetKey = key;
        // With no buttons on the send code, the key and value to store come from extraFirst and
        // extraSecond, and the receiver flag is taken from the config for that key.
        if (remoteCmd.sendCode.buttons == null) {
            key2 = remoteCmd.sendCode.extraFirst & 0x0ff;
            value2 = remoteCmd.sendCode.extraSecond;
            isReceiver = remoconData.findConfig(key2).sendCode.flags;
            targetKey = key2;
        }
        if (!remoteCmd.hasData()) return null;

        int remoconId = remoteCmd.sendCode.remoconId;
        int typeId = remoteCmd.sendCode.type;
        if (remoteCmd.type != 13) return null;

        SignalData[] ukey = null;
        // Key 1 resets the state to defaults before building from signalsA.
        if (key == 1) {
            ukey = remoconData.signalsA;
            // reset all values, keeping entries 12 and 20 (20 becomes 4 when it was 0)
            int savedValue12 = -1;
            if (remoconData.valueMap.containsKey(12)) savedValue12 = (Integer) remoconData.valueMap.get(12);
            int savedValue20 = -1;
            if (remoconData.valueMap.containsKey(20)) {
                savedValue20 = (Integer) remoconData.valueMap.get(20);
                // A saved value of 0 for entry 20 is restored as 4, while any other saved value is
                // restored as it was.
                if (savedValue20 == 0) savedValue20 = 4;
            }
            remoconData.valueMap.clear();
            remoconData.valueMap.put(9, 0);
            remoconData.valueMap.put(31, 2);
            if (savedValue12 >= 0) remoconData.valueMap.put(12, savedValue12);
            if (savedValue20 >= 0) remoconData.valueMap.put(20, savedValue20);
            remoconData.clearSelections();
        }
        else if (key == 2) ukey = remoconData.signalsB;
        else ukey = remoconData.signalsA;
        // Signals are built on copies of the data, so bit writes below never alter the stored
        // templates in signalsA or signalsB.
        SignalData[] signals = new SignalData[ukey.length];
        for (int sn = 0; sn < ukey.length; sn++) {
            SignalData sidata = ukey[sn];
            byte[] savedData = sidata.data;
            byte[] tmpData = Arrays.copyOf(savedData, savedData.length);
            signals[sn] = new SignalData();
            signals[sn].set(sidata.code, tmpData);
        }
        // Key 2 returns the untouched copies of signalsB at once; none of the value updates or bit
        // rendering below apply to it.
        if (key == 2) return signals;
        switch (key) {
            case 4:
                remoconData.valueMap.put(20, 3);
                remoconData.valueMap.put(26,0);
                remoconData.valueMap.put(39,0);
                remoconData.clearSelections();
                break;
            case 5:
                // When entry 36 is above 0, keys 5 to 8 are redirected to key 35, which clears
                // entry 36 to 0 and marks the call as a receiver so the change is not removed at
                // the end.
                if (remoconData.valueMap.containsKey(36)) {
                    if (((Integer) remoconData.valueMap.get(36))>0) {
                        value2 = 0;
                        key2 = 36;
                        key = 35;
                        targetKey = 36;
                        isReceiver = 1;
                    }
                    else {
                        remoconData.valueMap.put(20,1);
                    }
                }
                remoconData.valueMap.put(26, 0);
                remoconData.valueMap.put(39, 0);
                remoconData.clearSelections();
                break;
            case 6:
                if (remoconData.valueMap.containsKey(36)) {
                    if (((Integer) remoconData.valueMap.get(36))>0) {
                        value2 = 0;
                        key2 = 36;
                        key = 35;
                        targetKey = 36;
                        isReceiver = 1;
                    }
                    else {
                        remoconData.valueMap.put(31,2);
                        remoconData.valueMap.put(20,0);
                    }
                }
                remoconData.valueMap.put(26, 0);
                remoconData.valueMap.put(39, 0);
                remoconData.clearSelections();
                break;
            case 7:
                if (remoconData.valueMap.containsKey(36)) {
                    if (((Integer) remoconData.valueMap.get(36))>0) {
                        value2 = 0;
                        key2 = 36;
                        key = 35;
                        targetKey = 36;
                        isReceiver = 1;
                    }
                    else {
                        remoconData.valueMap.put(20,3);
                    }
                }
                remoconData.valueMap.put(26, 0);
                remoconData.valueMap.put(39, 0);
                remoconData.clearSelections();
                break;
            case 8:
                if (remoconData.valueMap.containsKey(36)) {
                    if (((Integer) remoconData.valueMap.get(36))>0) {
                        value2 = 0;
                        key2 = 36;
                        key = 35;
                        targetKey = 36;
                        isReceiver = 1;
                    }
                    else {
                        remoconData.valueMap.put(12,3);
                    }
                }
                remoconData.valueMap.put(26, 0);
                remoconData.valueMap.put(39, 0);
                remoconData.clearSelections();
                break;
        }
        switch (key) {
            case 10:
            {
                int selection = 0;
                if (remoconData.valueMap.containsKey(12)) {
                    selection = 1+(Integer)remoconData.valueMap.get(12);
                    // Increments the selection for entry 12, clamped to the last index of its
                    // image entries.
                    if (selection>=((KeyEntry[]) remoconData.imageMap.get(12)).length) selection = ((KeyEntry[]) remoconData.imageMap.get(12)).length-1;
                }
                remoconData.valueMap.put(12,selection);
                break;
            }
            case 11:
            {
                int selection = 0;
                if (remoconData.valueMap.containsKey(12)) selection = -1+(Integer)remoconData.valueMap.get(12);
                // Decrements the selection for entry 12, never going below 0.
                if (selection<=0) selection = 0;
                remoconData.valueMap.put(12,selection);
                break;
            }
            case 27:
            case 28:
            case 29:
            case 30:
                // Pressing the same value again toggles the entry back to 0; otherwise the new
                // value is stored. Nothing is stored when the key is absent from valueMap.
                if (remoconData.valueMap.containsKey(key2)) {
                    if (value2==((Integer) remoconData.valueMap.get(key2)).intValue()) remoconData.valueMap.put(key2,0);
                    else remoconData.valueMap.put(key2,value2);
                }
                break;
            default:
                if (key2 == -1) {
                    int sel = 0;
                    if (remoconData.valueMap.containsKey(key)) {
                        sel = (Integer) remoconData.valueMap.get(key);
                        // Only entries with at most two images cycle through their values on each
                        // press; longer ones keep their current value.
                        if (((KeyEntry[]) remoconData.imageMap.get(key)).length<=2) {
                            sel = (1+sel)%((KeyEntry[]) remoconData.imageMap.get(key)).length;
                        }
                    }
                    else if (((KeyEntry[]) remoconData.imageMap.get(key)).length<=2) {
                        // With no stored value the first press selects 1, or 0 when only one image
                        // exists.
                        sel = 1%((KeyEntry[]) remoconData.imageMap.get(key)).length;
                    }
                    remoconData.valueMap.put(key, sel);
                }
                else remoconData.valueMap.put(key2,value2);
        }
        if (key==26) {
            int value = 0;
            if (remoconData.valueMap.containsKey(key)) {
                value = (Integer) remoconData.valueMap.get(key);
            }
            // Entries 26 and 39 exclude each other: turning one on sets the other to 0.
            if (value>0) remoconData.valueMap.put(39, 0);
        }
        else if (key==39) {
            int value = 0;
            if (remoconData.valueMap.containsKey(key)) {
                value = (Integer) remoconData.valueMap.get(key);
            }
            if (value>0) {
                remoconData.valueMap.put(26,0);
                rb.selected = true;
                remoconData.findConfig(10).dirty = false;
                remoconData.findConfig(11).dirty = false;
                remoconData.findConfig(12).dirty = false;
                remoconData.findConfig(42).dirty = false;
                remoconData.findConfig(43).dirty = false;
                remoconData.findConfig(44).dirty = false;
                remoconData.findConfig(16).dirty = false;
                remoconData.findConfig(17).dirty = false;
                remoconData.findConfig(18).dirty = false;
                remoconData.findConfig(19).dirty = false;
                remoconData.findConfig(15).dirty = false;
            }
        }
        // Every stored value is rendered into the signals, so keys that were cleared or reset
        // above no longer contribute their frames. Key 3 is never rendered.
        for (Integer k: (Set<Integer>) remoconData.valueMap.keySet()) {
            int ki = k.intValue();
            if (ki==3) continue;
            Integer vi = (Integer) remoconData.valueMap.get(ki);
            if (remoconData.imageMap.containsKey(ki)) {
                // Key 40 is not rendered for keys 1 and 2.
                if (ki==40 && (key==1||key==2)) continue;
                // The stored value is used directly as an index into the KeyEntry array, so every
                // value kept in valueMap must lie within that array's bounds.
                IrFrame[] frame = ((KeyEntry[]) remoconData.imageMap.get(ki))[vi.intValue()].frames;
                if (frame==null) continue;
                for (int j=0; j < frame.length;j++) {
                    if (frame[j].type<ukey.length) {
                        for (int l=0; l<frame[j].bitLength;l++) {
                            int repeat = frame[j].repeat;
                            int target = frame[j].type;
                            // Bits past the signal's code length are never written; the loop stops
                            // at the first position at or beyond signals[target].code, so a frame
                            // whose repeat offset starts beyond the code length changes nothing.
                            if (repeat +l >= signals[target].code) break;
                            // Frame bits are read most-significant first: bit l comes from byte
                            // l/8 at position 7-(l%8), so l=10 reads byte 1, bit 5.
                            int bidx1 = l / 8; // byte index
                            int boff1 = 7-(l % 8); // bit index
                            Boolean bdata1 = ((frame[j].data[bidx1] & (1<<boff1))>0);
                            // The destination position is shifted by repeat, so with repeat 12 and
                            // l 10 the bit lands at position 22, byte 2, bit 1.
                            int bidx2 = (repeat +l) / 8; // byte index
                            int boff2 = 7-(repeat +l) % 8; // bit index
                            // The destination bit is cleared first and then set only when the
                            // source bit is 1, so a later frame overwrites an earlier one at the
                            // same position.
                            signals[target].data[bidx2] &= (byte)~(1<<boff2);
                            if (bdata1) signals[target].data[bidx2] |= (byte)(1<<boff2);
                        }
                    }
                }
            }
        }
        // The target key is rendered a second time after all other keys, so its frames win over
        // any overlapping bits written by the loop above.
        if (targetKey != 3 && remoconData.valueMap.containsKey(targetKey)) {
            Integer vi = (Integer) remoconData.valueMap.get(targetKey);
            IrFrame[] frame = ((KeyEntry[]) remoconData.imageMap.get(targetKey))[vi.intValue()].frames;
            if (frame != null) {
                for (int j = 0; j < frame.length; j++) {
                    if (frame[j].type < ukey.length) {
                        for (int l = 0; l < frame[j].bitLength; l++) {
                            int repeat = frame[j].repeat;
                            int target = frame[j].type;
                            if (repeat + l >= signals[target].code) break;
                            int bidx1 = l / 8; // byte index
                            int boff1 = 7 - (l % 8); // bit index
                            Boolean bdata1 = ((frame[j].data[bidx1] & (1 << boff1)) > 0);
                            int bidx2 = (repeat + l) / 8; // byte index
                            int boff2 = 7 - (repeat + l) % 8; // bit index
                            signals[target].data[bidx2] &= (byte) ~(1 << boff2);
                            if (bdata1) signals[target].data[bidx2] |= (byte) (1 << boff2);
                        }
                    }
                }
            }
        }
        SignalData[] outSignals;
        // These keys send every signal of the chosen set; all other keys send only entries 0 and
        // 2, which needs ukey to have at least three entries.
        if (key==1||key==2||key==22||key==23||key==21||key==24||key==25||key==33||key==34||key==32||key==35) {
            outSignals = new SignalData[ukey.length];
            for (int sn = 0; sn < ukey.length; sn++) {
                SignalData sidata = signals[sn];
                byte[] savedData = sidata.data;
                byte[] tmpData = Arrays.copyOf(savedData, savedData.length);
                outSignals[sn] = new SignalData();
                outSignals[sn].set(sidata.code, tmpData);
            }
        }else {
            outSignals = new SignalData[2];
            byte[] savedData = signals[0].data;
            byte[] tmpData = Arrays.copyOf(savedData, savedData.length);
            outSignals[0] = new SignalData();
            outSignals[0].set(signals[0].code, tmpData);
            savedData = signals[2].data;
            tmpData = Arrays.copyOf(savedData, savedData.length);
            outSignals[1] = new SignalData();
            outSignals[1].set(signals[2].code, tmpData);
        }
        // checksum: bit count of all bytes but byte 1, mod 15, inverted, bit-reordered into the low nibble of byte 1
        for (int j = 0; j < outSignals.length; j++) {
            int bsum = 0;
            for (int k = 0; k < outSignals[j].data.length; k++) {
                // Byte 1 holds the checksum itself, so it is left out of the count.
                if (k==1) continue;
                bsum += countBits(outSignals[j].data[k]);
            }
            // bsum % 15 keeps the value in 0..14, and the inversion flips every bit, so only the
            // low nibble after reordering survives into byte 1. Example: bsum 20 gives 5, inverted
            // 0xFA, low nibble 0b1010.
            byte rawAddr = (byte)~(byte)(bsum%15);
            // Reorders the four low bits of rawAddr: bit 3 moves to bit 0, bit 0 to bit 3, bit 1
            // to bit 2 and bit 2 to bit 1. For rawAddr low nibble 0b0110 the result is 0b0110; for
            // 0b0001 it is 0b1000.
            byte yAddr = (byte)((byte)((byte)((rawAddr & 8)>>3)|(byte)((byte)((rawAddr & 1)<<3)|(byte)((rawAddr & 2)<<1))|(byte)((rawAddr & 4)>>1)));
            // The high nibble of byte 1 is always forced to 0xB and only the low nibble carries
            // the checksum; byte 1 is skipped in the bit count above, so writing it here does not
            // change the sum.
            outSignals[j].data[1] = (byte)(0xffffffb0|(yAddr&0xf));
        }
        if (key==26) {
            if (remoconData.valueMap.containsKey(26)) {
                int onOff = (Integer) remoconData.valueMap.get(26);
                RemoteCommand rc = remoconData.findConfig(10);
                boolean bVal = false;
                if (onOff>0) bVal = true;
                // The dirty flags of the listed configs follow entry 26: set when it is on,
                // cleared when it is off.
                rc.dirty = bVal;
                remoconData.findConfig(11).dirty = bVal;
                remoconData.findConfig(12).dirty = bVal;
                remoconData.findConfig(42).dirty = bVal;
                remoconData.findConfig(43).dirty = bVal;
                remoconData.findConfig(44).dirty = bVal;
                remoconData.findConfig(16).dirty = bVal;
                remoconData.findConfig(17).dirty = bVal;
                remoconData.findConfig(18).dirty = bVal;
                remoconData.findConfig(19).dirty = bVal;
                remoconData.findConfig(15).dirty = bVal;
                rb.selected = true;
            }
        }
        else {
            switch (key) {
                case 4: remoconData.valueMap.put(9, 0); break;
                case 5: remoconData.valueMap.put(9, 1); break;
                case 6: remoconData.valueMap.put(9, 2); break;
                case 7: remoconData.valueMap.put(9, 3); break;
                case 8: remoconData.valueMap.put(9, 4);break;
            }
        }
        // For non-receiver sends the value just used is removed again, so it is applied to this
        // signal only and is not kept in the state.
        if (isReceiver==0) {
            KeyEntry[] buttons = remoteCmd.sendCode.buttons;
            if (buttons==null) remoconData.valueMap.remove(key2);
            else remoconData.valueMap.remove(key);
        }
        return outSignals;
    }
}
