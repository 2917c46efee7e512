package com.lorvania.sremoconlite;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.Arrays;

/**
 * Builds the outgoing IR frames for a button press on a type-13 command, updating the selection
 * state kept in rd.valueMap along the way; returns null unless btn is non-null and its command has
 * data.
 */
class ExtraKeyPanel extends LinearLayout implements HotkeyDialog.Listener {
    ContentLayout contentLayout;
    ImageView imageView = null;
    OverlayLayout overlayLayout = null;
    final String label;

    static public SignalData[] buildFrames2(RemoconData rd, RemoconButton btn) {
        SignalData[] result = null;
        if(btn != null) {
            RemoteCommand rc = btn.getExtra();
            int btnIndex = -1;
            int imgIndex = -1;
            int buttonFlags = btn.flags;
            // Only the low byte of the button flags selects the action, so values 0 to 255 reach
            // the branches below.
            buttonFlags &= 0xFF;
            int targetIndex = buttonFlags;

            short sendFlags = rc.sendCode.flags;
            // Without a button list, the extra bytes name a config index and an image index to set
            // directly, and the send flags come from that config rather than this command.
            if(rc.sendCode.buttons == null) {
                btnIndex = (rc.sendCode.extraFirst & 0xFF);
                imgIndex = rc.sendCode.extraSecond;
                sendFlags = rd.findConfig(btnIndex).sendCode.flags;
                targetIndex = btnIndex;
            }

            if(rc.hasData()) {
                int type = rc.sendCode.remoconId;
                type = rc.sendCode.type;
                if (rc.type == 13) {
                    SignalData[] myframes = null;
                    if (buttonFlags == 1) {
                        myframes = rd.signalsA;
                        // reset all values, keeping those of keys 12 and 20 (20 turns 0 into 4)
                        int saved12 = -1;
                        if (rd.valueMap.containsKey(12))
                            saved12 = rd.valueMap.get(12);
                        int saved20 = -1;
                        if (rd.valueMap.containsKey(20)) {
                            saved20 = rd.valueMap.get(20);
                            if (saved20 == 0)
                                saved20 = 4;
                        }
                        rd.valueMap.clear();
                        rd.valueMap.put(9, 0);
                        if (saved12 >= 0)
                            rd.valueMap.put(12, saved12);
                        if (saved20 >= 0)
                            rd.valueMap.put(20, saved20);
                        rd.clearSelections();
                    }
                    else if (buttonFlags == 2)
                        myframes = rd.signalsB;
                    else
                        myframes = rd.signalsA;

                    // Works on copies of the stored frames so the templates in signalsA and
                    // signalsB are never changed by the bit writes below.
                    SignalData[] buttonFrames = new SignalData[myframes.length];
                    for (int i = 0; i < myframes.length; i++) {
                        SignalData abc = myframes[i];
                        byte[] data = Arrays.copyOf(abc.data, abc.data.length);
                        buttonFrames[i] = new SignalData();
                        buttonFrames[i].set(abc.code, data);
                    }
                    // Mode 2 returns the unmodified copy of signalsB, skipping all state updates
                    // and the checksum.
                    if (buttonFlags == 2)
                        return buttonFrames;
                    if (buttonFlags == 4) {
                        rd.valueMap.put(20, 3);
                        rd.valueMap.put(26, 0);
                        rd.clearSelections();
                    } else if (buttonFlags == 5 || buttonFlags == 6) {
                        rd.valueMap.put(26, 0);
                        rd.clearSelections();
                    } else if (buttonFlags == 8) {
                        rd.valueMap.put(26, 0);
                        rd.clearSelections();
                    }
                    if (buttonFlags == 10) {
                        int icon = 0;
                        if (rd.valueMap.containsKey(12)) {
                            icon = rd.valueMap.get(12);
                            icon += 1;
                            // Key 12 steps up and stops at its last image rather than wrapping;
                            // key 11 below steps down and stops at 0.
                            if (icon >= rd.imageMap.get(12).length)
                                icon = rd.imageMap.get(12).length - 1;
                        }
                        rd.valueMap.put(12, icon);
                    } else if (buttonFlags == 11) {
                        int icon = 0;
                        if (rd.valueMap.containsKey(12)) {
                            icon = rd.valueMap.get(12);
                            icon -= 1;
                            if (icon <= 0)
                                icon = 0;
                        }
                        rd.valueMap.put(12, icon);
                    } else if (btnIndex == -1) {
                        int icon = imgIndex;
                        if (rd.valueMap.containsKey(buttonFlags)) {
                            icon = rd.valueMap.get(buttonFlags);
                            // A key with at most two images toggles cyclically, for example 1
                            // becomes 0 with length 2, while keys with more images keep their
                            // current value.
                            if (rd.imageMap.get(buttonFlags).length <= 2) {
                                ++icon;
                                icon %= rd.imageMap.get(buttonFlags).length;
                            }
                        } else {
                            // On the first press a two-image key starts at 1 and a larger one
                            // starts at 0. The modulo keeps a one-image key at 0.
                            if (rd.imageMap.get(buttonFlags).length > 2)
                                icon = 0;
                            else
                                icon = 1;
                            icon = icon % rd.imageMap.get(buttonFlags).length;
                        }
                        rd.valueMap.put(buttonFlags, icon);
                    } else
                        rd.valueMap.put(btnIndex, imgIndex);
                    // Keys 26 and 31, and keys 13 and 14, are paired: turning one on resets its
                    // partner to 0.
                    if (buttonFlags == 26 && rd.valueMap.containsKey(buttonFlags) && rd.valueMap.get(buttonFlags) > 0)
                    {
                        rd.valueMap.put(31, 0);
                        rd.clearSelections();
                    } else if (buttonFlags == 13 && rd.valueMap.containsKey(buttonFlags) && rd.valueMap.get(buttonFlags) > 0)
                    {
                        rd.valueMap.put(14, 0);
                        rd.clearSelections();
                    } else if (buttonFlags == 14 && rd.valueMap.containsKey(buttonFlags) && rd.valueMap.get(buttonFlags) > 0)
                    {
                        rd.valueMap.put(13, 0);
                        rd.clearSelections();
                    } else if (buttonFlags == 31 && rd.valueMap.containsKey(buttonFlags) && rd.valueMap.get(buttonFlags) > 0)
                    {
                        rd.valueMap.put(26, 0);
                        rd.clearSelections();
                    }
                    // copy the bits of each selected image into the frames
                    for (int key : rd.valueMap.keySet()) {
                        // Key 3 never contributes bits to the frames.
                        if (key == 3)
                            continue;
                        Integer value = rd.valueMap.get(key);
                        if (!rd.imageMap.containsKey(key))
                            continue;
                        // The stored value indexes straight into the image array for that key, so
                        // every value kept in valueMap must stay within the bounds of
                        // imageMap.get(key).
                        IrFrame[] btnImg = rd.imageMap.get(key)[value].frames;
                        if (btnImg == null)
                            continue;
                        for (int i = 0; i < btnImg.length; i++) {
                            if (btnImg[i].type >= buttonFrames.length)
                                continue;
                            // repeat acts as the starting bit offset inside the target frame, and
                            // bits past the frame's code bit count are dropped. For example,
                            // repeat 10 with bitLength 4 writes frame bits 10 to 13, which sit in
                            // byte 1 at offsets 2 to 5.
                            for (int bit = 0; bit < btnImg[i].bitLength && (btnImg[i].repeat + bit) < buttonFrames[btnImg[i].type].code; bit++) {
                                Boolean bitValue = (btnImg[i].data[bit / 8] & (0x80 >> (bit % 8))) > 0;
                                int byteno = (bit + (int) btnImg[i].repeat) / 8;
                                byte off = (byte) ((bit + (int) btnImg[i].repeat) % 8);
                                // Clears the target bit before the optional set, so a 0 in the
                                // image overwrites a 1 already in the frame and images applied
                                // later win.
                                buttonFrames[btnImg[i].type].data[byteno] &= (byte) (~(0x80 >> off));
                                if (bitValue)
                                    buttonFrames[btnImg[i].type].data[byteno] |= (0x80 >> off);
                            }
                        }
                    }
                    // Applies the pressed key's image once more after the loop, so it wins over
                    // any other key's image that wrote the same bits, since HashMap order is not
                    // fixed.
                    if (targetIndex != 3 && rd.valueMap.containsKey(targetIndex)) {
                        int value = rd.valueMap.get(targetIndex);
                        IrFrame[] btnImg = rd.imageMap.get(targetIndex)[value].frames;
                        if (btnImg != null)
                            for (int j = 0; j < btnImg.length; j++) {
                                if (btnImg[j].type >= buttonFrames.length)
                                    continue;
                                for (int bit = 0; bit < btnImg[j].bitLength && (btnImg[j].repeat + bit) < buttonFrames[btnImg[j].type].code; bit++) {
                                    Boolean bitValue = (btnImg[j].data[bit / 8] & (0x80 >> (bit % 8))) > 0;
                                    int byteno = (bit + (int) btnImg[j].repeat) / 8;
                                    byte off = (byte) ((bit + (int) btnImg[j].repeat) % 8);
                                    buttonFrames[btnImg[j].type].data[byteno] &= (byte) (~(0x80 >> off));
                                    if (bitValue)
                                        buttonFrames[btnImg[j].type].data[byteno] |= (0x80 >> off);
                                }
                            }
                    }
                    result = new SignalData[myframes.length];
                    for (int i = 0; i < myframes.length; i++) {
                        byte[] data = Arrays.copyOf(buttonFrames[i].data, buttonFrames[i].data.length);
                        result[i] = new SignalData();
                        result[i].set(buttonFrames[i].code, data);
                    }
                    // byte 1 holds a checksum: the inverted bit count mod 15, its low nibble bit-reversed, over 0xB0
                    for (int i = 0; i < myframes.length; i++) {
                        int chk = 0;
                        for (int j = 0; j < result[i].data.length; j++) {
                            if (j == 1)
                                continue;
                            chk += countBits(result[i].data[j]);
                        }
                        chk %= 15;
                        chk = (byte) ~chk;

                        result[i].data[1] = (byte) ((chk & 1) << 3);
                        result[i].data[1] |= ((chk & 2) << 1);
                        result[i].data[1] |= ((chk & 4) >> 1);
                        result[i].data[1] |= ((chk & 8) >> 3);
                        result[i].data[1] &= 0xFF;
                        // Casting to byte keeps only the low eight bits, so this OR sets bits 7, 5
                        // and 4 of byte 1.
                        result[i].data[1] |= 0xFFFFFFB0;
                    }

                    if (buttonFlags == 26)
                    {
                        if (rd.valueMap.containsKey(26)) {
                            int volume = rd.valueMap.get(26);
                            RemoteCommand config = rd.findConfig(10);
                            // When key 26 is above 0, the listed configs are marked dirty;
                            // otherwise they are cleared.
                            config.dirty = (volume > 0);
                            rd.findConfig(11).dirty = (volume > 0);
                            rd.findConfig(12).dirty = (volume > 0);
                            rd.findConfig(42).dirty = (volume > 0);
                            rd.findConfig(43).dirty = (volume > 0);
                            rd.findConfig(44).dirty = (volume > 0);
                            rd.findConfig(16).dirty = (volume > 0);
                            rd.findConfig(17).dirty = (volume > 0);
                            rd.findConfig(18).dirty = (volume > 0);
                            rd.findConfig(19).dirty = (volume > 0);
                            rd.findConfig(15).dirty = (volume > 0);
                            btn.selected = true;
                        }
                    } else if (buttonFlags == 31)
                    {
                        if (rd.valueMap.containsKey(31)) {
                            // This reads key 26, not 31, and unboxing throws if 26 is absent.
                            int mute = rd.valueMap.get(26);
                            RemoteCommand config = rd.findConfig(16);
                            config.dirty = (mute > 0);
                            rd.findConfig(17).dirty = (mute > 0);
                            rd.findConfig(18).dirty = (mute > 0);
                            rd.findConfig(19).dirty = (mute > 0);
                            rd.findConfig(15).dirty = (mute > 0);
                            btn.selected = true;
                        }
                    }
                    // Modes 4 to 8 record their position as 0 to 4 in key 9. This runs after the
                    // frames are built, so it affects only later presses.
                    switch (buttonFlags) {
                        case 4:
                            rd.valueMap.put(9, 0);
                            break;
                        case 5:
                            rd.valueMap.put(9, 1);
                            break;
                        case 6:
                            rd.valueMap.put(9, 2);
                            break;
                        case 7:
                            rd.valueMap.put(9, 3);
                            break;
                        case 8:
                            rd.valueMap.put(9, 4);
                            break;
                    }
                    // With send flags 0 the selection is not kept, so the next press starts again
                    // from the first-press default.
                    if (sendFlags == 0) {
                        if(rc.sendCode.buttons == null)
                            rd.valueMap.remove(btnIndex);
                        else
                            rd.valueMap.remove((int)buttonFlags);
                    }
                    return result;
                }
            }
        }
        return null;
    }

}
