package com.lorvania.sremoconlite;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.Arrays;

class ExtraKeyPanel extends LinearLayout implements HotkeyDialog.Listener
{
    PadLayout          panel;
    ImageView          bottomImage  = null;
    OverlayLayout      overlay      = null;

    /**
     * Builds the frames to send for a button press and updates the remote's key state as a side
     * effect; returns null when the button is null, the command has no data, or its type is not
     * 13.
     */
    static public FrameBuffer[] computeFrames(RemoconData remocon, RemoconButton button)
    {
        if(button != null){
        RemoteCommand cmd  = button.getExtra();
        short flags    = cmd.sendCode.flags;
        int   bid      = button.flags & 0xff;
        int   effectBid= -1, cid = -1, cid2 = -1;
        // A command with no buttons list takes its key id and state from extraFirst and
        // extraSecond, and its flags from the config of that id.
        if (cmd.sendCode.buttons == null){
            // Masking keeps the id in 0..255 even when extraFirst is a signed byte.
            cid   = cmd.sendCode.extraFirst&0xff;
            cid2  = cmd.sendCode.extraSecond;
            flags = remocon.findConfig(cid).sendCode.flags;
            effectBid = cid;
        }else{
            effectBid = bid;
        }
        if (cmd.hasData()){
            @SuppressWarnings("unused")
            int remoconId   = cmd.sendCode.remoconId;
            @SuppressWarnings("unused")
            short type      = cmd.sendCode     .type;
            if (cmd.type == 13)
            {
                FrameBuffer[] fb;
                if(bid == 1)
                    fb= remocon.signalsA;
                else if(bid == 2)
                    fb= remocon.signalsB;
                else
                    fb= remocon.signalsA;

                // The working frames are copies, so the bit merges below never alter the stored
                // templates in signalsA or signalsB.
                int length = fb.length;
                FrameBuffer[] ret = new FrameBuffer[length];
                for(int ii=0; ii<fb.length; ii++){
                    FrameBuffer sb = fb[ii];
                    ret[ii] = new FrameBuffer();
                    ret[ii].set(sb.code, Arrays.copyOf(sb.data, sb.data.length));
                }

                // Button 2 returns the template copy unchanged, with no state updates, no bit
                // merge and no checksum.
                if(bid == 2)
                    return ret;

                // Buttons 5 to 8 are redirected to key 36 with state 0 and flags 1 when key 36 is
                // above zero; otherwise each writes its own value. In both cases keys 26 and 39
                // are reset and selections are cleared.
                if (bid >= 4 && bid <= 8){
                    switch(bid){
                        case 4:
                            remocon.valueMap.put(20, 3);
                            break;
                        case 5:
                            if (remocon.valueMap.containsKey(36)){
                                if ((Integer) remocon.valueMap.get(36) > 0){
                                    bid       = 35;
                                    cid       = 36;
                                    effectBid = 36;
                                    cid2      = 0;
                                    flags     = 1;
                                }else{
                                    remocon.valueMap.put(20, 1);
                                }
                            }
                            break;
                        case 6:
                            if (remocon.valueMap.containsKey(36)){
                                if ((Integer) remocon.valueMap.get(36) > 0){
                                    bid       = 35;
                                    cid       = 36;
                                    effectBid = 36;
                                    cid2      = 0;
                                    flags     = 1;
                                }else{
                                    remocon.valueMap.put(20, 0);
                                }
                            }
                            break;
                        case 7:
                            if (remocon.valueMap.containsKey(36)){
                                if ((Integer) remocon.valueMap.get(36) > 0){
                                    bid       = 35;
                                    cid       = 36;
                                    effectBid = 36;
                                    cid2      = 0;
                                    flags     = 1;
                                }else{
                                    remocon.valueMap.put(20, 3);
                                }
                            }
                            break;
                        case 8:
                            if (remocon.valueMap.containsKey(36)){
                                if ((Integer) remocon.valueMap.get(36) > 0){
                                    bid       = 35;
                                    cid       = 36;
                                    effectBid = 36;
                                    cid2      = 0;
                                    flags     = 1;
                                }else{
                                    remocon.valueMap.put(12, 8);
                                }
                            }
                            break;
                    }
                    remocon.valueMap.put(26, 0);
                    remocon.valueMap.put(39, 0);

                    remocon.clearSelections();
                }

                // Buttons 10 and 11 step the level of key 12 up or down; for example with 5
                // images, level 4 plus one stays at 4, and level 0 minus one stays at 0.
                if (bid == 10){
                    int level = 0;
                    if (remocon.valueMap.containsKey(12)){
                        level = (Integer) remocon.valueMap.get(12) + 1;
                        if (level >= ((KeyState[]) remocon.imageMap.get(12)).length)
                            level = ((KeyState[]) remocon.imageMap.get(12)).length - 1;
                    }
                    remocon.valueMap.put(12, level);
                }else if (bid == 11){
                    int level = 0;
                    if (remocon.valueMap.containsKey(12)){
                        level = (Integer) remocon.valueMap.get(12) - 1;
                        if (level <= 0)
                            level = 0;
                    }
                    remocon.valueMap.put(12, level);
                }else if(cid == -1){
                    if(remocon.valueMap.containsKey(bid)) {
                        cid2 = (Integer) remocon.valueMap.get(bid);
                        if (((KeyState[]) remocon.imageMap.get(bid)).length <= 2) {
                            cid2++;
                            cid2 %= ((KeyState[]) remocon.imageMap.get(bid)).length;
                        }
                    }else if (((KeyState[]) remocon.imageMap.get(bid)).length <= 2) {
                        // For a one-image key, 1 % 1 gives 0, so the state stays in range.
                        cid2 = 1 % ((KeyState[]) remocon.imageMap.get(bid)).length;
                    }else{
                        cid2 = 0;
                    }
                    remocon.valueMap.put(bid, cid2);
                }else
                    remocon.valueMap.put(cid, cid2);

                // Keys 26 and 39 exclude each other: turning either on clears the other.
                if (bid == 25){
                    remocon.valueMap.put(36, 0);
                }else if (bid == 26){
                    int state = remocon.valueMap.containsKey(bid) ? (Integer) remocon.valueMap.get(bid) : 0;
                    if (state > 0)
                        remocon.valueMap.put(39, 0);
                }else if (bid == 39){
                    int state = remocon.valueMap.containsKey(bid) ? (Integer) remocon.valueMap.get(bid) : 0;
                    if (state > 0){
                        remocon.valueMap.put(26, 0);
                        button.changed = true;
                        remocon.findConfig(10).data = false;
                        remocon.findConfig(11).data = false;
                        remocon.findConfig(12).data = false;
                        remocon.findConfig(42).data = false;
                        remocon.findConfig(43).data = false;
                        remocon.findConfig(44).data = false;
                        remocon.findConfig(16).data = false;
                        remocon.findConfig(17).data = false;
                        remocon.findConfig(18).data = false;
                        remocon.findConfig(19).data = false;
                        remocon.findConfig(15).data = false;
                    }
                }else{
                    switch(bid){
                        case 21:
                        case 22:
                        case 23:
                            remocon.valueMap.put(36, 0);
                            break;
                    }
                }

                // overlay the bit fields of every current key state onto the frames
                for(Object key : remocon.valueMap.keySet()){
                    int id = (Integer) key;
                    // Key 3 is never merged here, and the effect pass below skips it too.
                    if(id == 3)
                        continue;
                    int filterFrames = (Integer) remocon.valueMap.get(id);
                    if(!remocon.imageMap.containsKey(id)) continue;
                    // Key 40 is left out of the frames for buttons 1 and 2.
                    if((id == 40 && (bid == 1 || bid == 2) )) continue;
                    BitField[] frames = ((KeyState[]) remocon.imageMap.get(id))[filterFrames].frames;
                    if(frames == null) continue;

                    for(int ii=0; ii<frames.length; ii++){
                        // A field whose target frame index is outside the frame array is skipped.
                        if(frames[ii].type >= length)
                            continue;
                        for(int jj0 = 0; jj0 < frames[ii].bitLength; jj0++){
                            // The field is written starting at bit offset repeat of the target
                            // frame; bits at or past that frame's code length are dropped.
                            int jj = jj0 + frames[ii].repeat;
                            if(jj >= ret[frames[ii].type].code)
                                break;

                            // Bits are counted from the most significant end of each byte, e.g.
                            // bit 10 is byte 1, mask 0x20.
                            int value_position = jj0/8;  int bit_position = jj0%8;
                            int merge_position = jj/8;   int byte_position= jj%8;
                            Boolean set = ((frames[ii].data[value_position] & (1<<(7 - bit_position))) > 0)?true:false;

                            // Clearing first and then setting copies the source bit exactly,
                            // whether it is 0 or 1.
                            ret[frames[ii].type].data[merge_position] &= ~(0x1 << (7 - byte_position));
                            if(set)
                                ret[frames[ii].type].data[merge_position] |= (0x1 << (7 - byte_position));
                        }
                    }
                }
                // The key that caused this press is merged again last, so its bits override any
                // overlapping key merged in the loop above.
                if(effectBid != 3 && remocon.valueMap.containsKey(effectBid)){
                    int filterFrames = (Integer) remocon.valueMap.get(effectBid);
                    BitField[] frames = ((KeyState[]) remocon.imageMap.get(effectBid))[filterFrames].frames;
                    if(frames != null){
                        for(int ii=0; ii<frames.length; ii++){
                            if(frames[ii].type >= length)
                                continue;
                            for(int jj0 = 0; jj0 < frames[ii].bitLength; jj0++){
                                int jj = jj0 + frames[ii].repeat;
                                if(jj >= ret[frames[ii].type].code)
                                    break;

                                int value_position = jj0/8;  int bit_position = jj0%8;
                                int merge_position = jj/8;   int byte_position= jj%8;
                                Boolean set = ((frames[ii].data[value_position] & (1<<(7 - bit_position))) > 0)?true:false;

                                ret[frames[ii].type].data[merge_position] &= ~(0x1 << (7 - byte_position));
                                if(set)
                                    ret[frames[ii].type].data[merge_position] |= (0x1 << (7 - byte_position));
                            }
                        }
                    }
                }

                FrameBuffer[] out;
                // Most buttons send only frames 0 and 2, which assumes at least three frames; the
                // listed buttons send every frame.
                if(bid != 1 && bid != 2 && bid != 22 && bid != 23 && bid != 21 && bid != 24 && bid != 25 && bid != 33 &&
                    bid != 34 && bid != 32 && bid != 35){
                    out = new FrameBuffer[2];
                    FrameBuffer sb0= ret[0];
                    out[0] = new FrameBuffer();
                    out[0].set(sb0.code, Arrays.copyOf(sb0.data, sb0.data.length));
                    FrameBuffer sb1= ret[2];
                    out[1] = new FrameBuffer();
                    out[1].set(sb1.code, Arrays.copyOf(sb1.data, sb1.data.length));
                }else{
                    out = new FrameBuffer[length];
                    for(int ii=0; ii<length; ii++){
                        FrameBuffer sb = ret[ii];
                        out[ii] = new FrameBuffer();
                        out[ii].set(sb.code, Arrays.copyOf(sb.data, sb.data.length));
                    }
                }
                // byte 1 carries a checksum over the set bits of the other bytes
                for(int jj=0; jj<out.length; jj++){
                        int sum = 0;
                        for(int ii=0; ii<out[jj].data.length; ii++)
                        if (ii != 1)
                            sum += countBits(out[jj].data[ii]);
                        // The sum is reduced modulo 0x0f, which is 15, not 16.
                        byte B0 = (byte)~(byte)(sum%0x0f);
                        int  B1 = ((B0 & 0x08) >> 3) | ((B0 & 0x01) << 3) | ((B0 & 0x02) << 1) | ((B0 & 0x04) >> 1);
                        out[jj].data[1] = (byte)((B1 & 0x0f) | 0xb0);
                }

                // Buttons 4 to 8 record their position 0 to 4 in key 9 only after the frames are
                // built, so that value reaches the next press.
                if (bid != 26){
                    switch(bid){
                        case 4:
                            remocon.valueMap.put(9, 0);
                            break;
                        case 5:
                            remocon.valueMap.put(9, 1);
                            break;
                        case 6:
                            remocon.valueMap.put(9, 2);
                            break;
                        case 7:
                            remocon.valueMap.put(9, 3);
                            break;
                        case 8:
                            remocon.valueMap.put(9, 4);
                            break;
                    }
                }else if (remocon.valueMap.containsKey(26)){
                    if ((Integer) remocon.valueMap.get(26) > 0){
                        remocon.findConfig(10).data = true;
                        remocon.findConfig(11).data = true;
                        remocon.findConfig(12).data = true;
                        remocon.findConfig(42).data = true;
                        remocon.findConfig(43).data = true;
                        remocon.findConfig(44).data = true;
                        remocon.findConfig(16).data = true;
                        remocon.findConfig(17).data = true;
                        remocon.findConfig(18).data = true;
                        remocon.findConfig(19).data = true;
                        remocon.findConfig(15).data = true;
                    }else{
                        remocon.findConfig(10).data = false;
                        remocon.findConfig(11).data = false;
                        remocon.findConfig(12).data = false;
                        remocon.findConfig(42).data = false;
                        remocon.findConfig(43).data = false;
                        remocon.findConfig(44).data = false;
                        remocon.findConfig(16).data = false;
                        remocon.findConfig(17).data = false;
                        remocon.findConfig(18).data = false;
                        remocon.findConfig(19).data = false;
                        remocon.findConfig(15).data = false;
                    }
                    button.changed = true;
                }

                // With flags 0 the key's state is removed again after sending, so the press only
                // lasts for this one transmission.
                if (flags == 0){
                    KeyState[] buttons = cmd.sendCode.buttons;
                    remocon.valueMap.remove(buttons == null ? Integer.valueOf(cid) : Integer.valueOf(bid));
                }

                return out;
            }
        }
        }
        return null;
    }

}
