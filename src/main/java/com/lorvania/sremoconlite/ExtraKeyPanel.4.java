package com.lorvania.sremoconlite;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.Arrays;
import java.util.Set;

class ExtraKeyPanel extends LinearLayout implements HotkeyDialog.Listener {
	ImageView imageView = null;
	final String name;

	/**
	 * Builds the frames to send for an extra button. Returns null when the button is null, the
	 * command has no data, or its type is not 13. It may also change remocon.valueMap and clear
	 * selections as a side effect.
	 */
	static public SignalData[] buildKeyFrames(RemoconData remocon, RemoconButton button)
	{
		if (button == null)
			return null;
		
		RemoteCommand code = button.getExtra();
		int newValue = 0;
	    int keyID;
	    int linkedNum;
	    int buttonNum;
	    
	    short flgs = code.sendCode.flags;
	    int extraID =button.flags&0xFF;
	    // With no buttons of its own, the command borrows flags and a fixed value from the linked
	    // button; otherwise the button's low flag byte picks the state slot.
	    if(code.sendCode.buttons ==null)
	    {
	    	// the command points at another button and one of its values
		    linkedNum = (code.sendCode.extraFirst)&0xFF;
		    keyID = code.sendCode.extraSecond;
		    flgs = remocon.findConfig(linkedNum).sendCode.flags;
		    buttonNum = linkedNum;
	    }
	    else
	    {
	    	buttonNum=extraID;
	    	keyID = -1;
	    	linkedNum = -1;
	    }
	    
	    if (!code.hasData())
	    	return null;
	    
	    CommandHeader ch = code.sendCode;
	    int remoconID = ch.remoconId;
	    short indexS = ch.type;
	    if (code.type != 13)
	    	return null;

	    SignalData[] base;

		if (extraID == 1) {
			base = remocon.signalsA;
			// keep the mode and the channel values across the reset
		    int originalMode;
		    // A stored mode of 1 or 2, or no stored mode, counts as 0 before the remap below.
		    if (!remocon.valueMap.containsKey(9)
		    		|| (originalMode = (Integer) remocon.valueMap.get(9)) == 2
		    		|| originalMode == 1) {
		    	originalMode = 0;
		    }
		    int originalTVMode;
		    if (remocon.valueMap.containsKey(12))
		    	originalTVMode = (Integer) remocon.valueMap.get(12);
		    else
		    	originalTVMode = -1;
		    int originalTVMode2;
		    if (remocon.valueMap.containsKey(20))
		    	originalTVMode2 = (Integer) remocon.valueMap.get(20);
		    else
		    	originalTVMode2 = -1;
		    
		    // Everything else in valueMap is dropped; only keys 9, 12 and 20 come back, and 12 and
		    // 20 only if they were present.
		    remocon.valueMap.clear();
		    // Remap: 3 becomes 8, 4 becomes 9, anything else becomes 5. The block near the end
		    // maps 5 to 9 back to 0 to 4 after the frames are built.
		    if (originalMode == 3) {
		    	originalMode = 8;
		    } else if (originalMode == 4) {
		    	originalMode = 9;
		    } else {
		    	originalMode = 5;
		    } 
		    
		    remocon.valueMap.put(9, originalMode);
		    if (originalTVMode >= 0) {
		    	remocon.valueMap.put(12, originalTVMode);
		    }
		    if (originalTVMode2 >= 0) {
		    	remocon.valueMap.put(20, originalTVMode2);
		    }
		    
		    remocon.valueMap.put(26, 0);
			remocon.clearSelections();
		} else if (extraID == 2) {
			base = remocon.signalsB;
		} else {
			base = remocon.signalsA;
		}
	    
	    // Work on a deep copy so the bit writes below never touch remocon.signalsA or signalsB
	    // themselves.
	    SignalData[] copy = new SignalData[base.length];
	    for (int i=0; i<base.length; i++) {
	    	byte code_ = base[i].code;
	    	byte[] sig = Arrays.copyOf(base[i].data, base[i].data.length);
	    	copy[i] = new SignalData();
	    	copy[i].set(code_, sig);
		}
	    // Key 2 sends the unmodified copy of signalsB and leaves valueMap alone.
	    if (extraID == 2)
	    	return copy;
	    
	    switch(extraID) {
	    case 6:
			remocon.valueMap.put(26, 0);
			remocon.valueMap.put(101, 0);
			remocon.valueMap.put(102, 0);
			remocon.valueMap.put(103, 0);
			remocon.clearSelections();
			break;
	    case 4:
	    case 5:
	    case 7:
	    case 8:
			remocon.valueMap.put(26, 0);
			remocon.clearSelections();
			break;
	    default:
	    	break;
		}	    
	    
	    if (extraID == 10) {
	    	// one step up, held at the last entry
	    	newValue = 0;
	    	if (remocon.valueMap.containsKey(12)) {
	    		// Example: with 4 entries and a value of 3, the new value is 4, which is held at
	    		// 3.
	    		newValue = (Integer) remocon.valueMap.get(12) + 1;
	    		if (newValue >= ((IrPacket[]) remocon.imageMap.get(12)).length)
	    			newValue = ((IrPacket[]) remocon.imageMap.get(12)).length - 1;
	    	}
	    	remocon.valueMap.put(12, newValue);
	    	remocon.valueMap.put(26, 0);
	    	remocon.clearSelections();
	    } else if (extraID == 11) {
	    	// one step down, held at zero
	    	newValue = 0;
	    	if (remocon.valueMap.containsKey(12)) {
	    		newValue = (Integer) remocon.valueMap.get(12) - 1;
	    		if (newValue <= 0)
	    			newValue = 0;
	    	}
	    	remocon.valueMap.put(12, newValue);
	    	remocon.valueMap.put(26, 0);
	    	remocon.clearSelections();
	    } else if (extraID != 1) {
	    	if (linkedNum == -1) {
	    		if (remocon.valueMap.containsKey(extraID)) {
	    			keyID = (Integer) remocon.valueMap.get(extraID);
	    			IrPacket[] states = (IrPacket[]) remocon.imageMap.get(extraID);
	    			// two-state buttons toggle
	    			if (states.length <= 2) {
	    				keyID++;
	    				keyID %= states.length;
	    			}
	    		} else {
	    			keyID = 0;
	    		}
	    		remocon.valueMap.put(extraID, keyID);
	    	} else {
	    		// A linked command writes its fixed value into the linked button's slot.
	    		remocon.valueMap.put(linkedNum, keyID);
	    	}
	    	
	    	if (extraID == 26) {
	    		remocon.valueMap.put(101, 0);
	    		remocon.valueMap.put(102, 0);
	    		remocon.valueMap.put(103, 0);
	    		remocon.valueMap.put(9, 0);
	    		remocon.clearSelections();
	    	} else if (extraID == 49) {
	    		remocon.valueMap.put(25, 0);
	    		remocon.valueMap.put(36, 0);
	    		remocon.valueMap.put(48, 0);
	    	} else {
	    		switch(extraID) {
	    		case 15:
	    		case 16:
	    		case 17:
	    		case 18:
	    		case 19:
	    			remocon.valueMap.put(26, 0);
	    			remocon.valueMap.put(101, 0);
	    			remocon.valueMap.put(102, 0);
	    			remocon.valueMap.put(103, 0);
	    			remocon.clearSelections();
	    			break;
	    		case 101:
	    			remocon.valueMap.put(9, 0);
	    			remocon.valueMap.put(26, 0);
	    			remocon.valueMap.put(102, 0);
	    			remocon.valueMap.put(103, 0);
	    			remocon.clearSelections();
	    			break;
	    		case 102:
	    			remocon.valueMap.put(9, 0);
	    			remocon.valueMap.put(26, 0);
	    			remocon.valueMap.put(101, 0);
	    			remocon.valueMap.put(103, 0);
	    			remocon.clearSelections();
	    			break;
	    		case 103:
	    			remocon.valueMap.put(9, 0);
	    			remocon.valueMap.put(26, 0);
	    			remocon.valueMap.put(101, 0);
	    			remocon.valueMap.put(102, 0);
	    			remocon.clearSelections();
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    }
		
	    // write the bits of the selected states into the copied signals
		for (Integer key : (Set<Integer>) remocon.valueMap.keySet()) {
			int k = key;
			if (k == 3)
				continue;
			Integer v = (Integer) remocon.valueMap.get(k);
			
			// Only keys 9, 12 and 20 with an image entry are applied, and key 12 is skipped while
			// mode 9 equals 1.
			if (!remocon.imageMap.containsKey(k) || (Integer) remocon.valueMap.get(9) == 1 && k == 12 || k != 9 && k != 12 && k != 20)
				continue;
			
			IrFrame[] frames = ((IrPacket[]) remocon.imageMap.get(k))[v].frames;
			if (frames == null)
				continue;
			for (int i=0; i<frames.length; i++) {
				Log.v("bit cal", String.format("Index[%d] pos[%d] len[%d] data[%X]", frames[i].type, 
						frames[i].repeat, frames[i].bitLength, frames[i].data[0]));
				// A frame's type selects the target signal and repeat is its starting bit offset.
				// Frames whose target lies past the copy are skipped.
				if (frames[i].type >= copy.length)
					continue;
				for (int j=0; j<frames[i].bitLength; j++) {
					// Copying stops at the target's code value, which acts as its bit length.
					int pos = frames[i].repeat + j;
					SignalData target = copy[frames[i].type];
					if (pos >= target.code)
						break;
					// Bits are read MSB first. Example: at j = 9 the bit is read from data[1] with
					// mask 0x40.
					Boolean value = ((frames[i].data[j/8]) & (0x1<<(7-(j%8)))) > 0 ? Boolean.TRUE : Boolean.FALSE;

					int index = pos/8;
					int mask = 0x1<<(7-(pos%8));
					// Clear first, then set, so the target bit ends up exactly equal to the source
					// bit.
					target.data[index] = (byte)(target.data[index] & ~mask);
					if (value) {
						copy[frames[i].type].data[index] |= mask;
					}
				}
			}
		}
		// The pressed button's own state is written last, so it overrides what the loop above
		// wrote at the same bits.
		if (buttonNum != 3 && remocon.valueMap.containsKey(buttonNum))
		{
			Integer vt = (Integer) remocon.valueMap.get(buttonNum);
			
			IrFrame[] frames = ((IrPacket[]) remocon.imageMap.get(buttonNum))[vt].frames;
			if (frames != null) {
				for (int i=0; i<frames.length; i++) {
					if (frames[i].type >= copy.length)
						continue;
					for (int j=0; j<frames[i].bitLength; j++) {
						int pos = frames[i].repeat + j;
						SignalData target = copy[frames[i].type];
						if (pos >= target.code)
							break;
						Boolean value = ((frames[i].data[j/8]) & (0x1<<(7-(j%8)))) > 0 ? Boolean.TRUE : Boolean.FALSE;

						int index = pos/8;
						int mask = 0x1<<(7-(pos%8));
						target.data[index] = (byte)(target.data[index] & ~mask);
						if (value) {
							copy[frames[i].type].data[index] |= mask;
						}
					}
				}
			}
		}
		
		// extraC is the array that is returned; the checksum below is written into it, not into
		// copy.
		SignalData[] extraC = new SignalData[base.length];
		for (int i=0; i<copy.length; i++) {
			byte code_ = copy[i].code;
			byte[] sig = Arrays.copyOf(copy[i].data, copy[i].data.length);
			extraC[i] = new SignalData();
			extraC[i].set(code_, sig);
		}
		
		// nibble checksum in the high half of the last byte
		if (remocon.extraInt == 101) {
			for (int i=0; i<copy.length; i++) {
				int sum = 0;
				for (int j=0; j<extraC[i].data.length-1; j++) {
					// Adds both nibbles of every byte except the last. Example: bytes 0x12 and
					// 0x34 give 1+2+3+4 = 10, so the last byte becomes 0xA0.
					sum += (extraC[i].data[j] & 0x0000000F) + ((extraC[i].data[j]>>4) & 0x000000000F);
				}
				byte g = (byte)(sum & 0x0F);
				extraC[i].data[extraC[i].data.length-1] = (byte)(g<<4);
			}
		}
		
		if (button.flags == 1) {
			// This unboxes key 9, which the reset branch always puts, so the value must be present
			// here.
			switch ((Integer) remocon.valueMap.get(9)) {
			case 5:
				remocon.valueMap.put(9, 0);
				break;
			case 6:
				remocon.valueMap.put(9, 1);
				break;
			case 7:
				remocon.valueMap.put(9, 2);
				break;
			case 8:
				remocon.valueMap.put(9, 3);
				break;
			case 9:
				remocon.valueMap.put(9, 4);
				break;
			default:
				break;
			}
		}
		
		if (extraID == 26 && remocon.valueMap.containsKey(26)) {
			// Any nonzero value of key 26 marks the listed configs as dirty; a value of 0 clears
			// their dirty flag.
			boolean emulating = (Integer) remocon.valueMap.get(26) > 0;
			remocon.findConfig(10).dirty = emulating;
			remocon.findConfig(11).dirty = emulating;
			remocon.findConfig(12).dirty = emulating;
			remocon.findConfig(42).dirty = emulating;
			remocon.findConfig(43).dirty = emulating;
			remocon.findConfig(44).dirty = emulating;
			if (remocon.valueMap.containsKey(16))
				remocon.findConfig(16).dirty = emulating;
			if (remocon.valueMap.containsKey(17))
				remocon.findConfig(17).dirty = emulating;
			if (remocon.valueMap.containsKey(18))
				remocon.findConfig(18).dirty = emulating;
			if (remocon.valueMap.containsKey(19))
				remocon.findConfig(19).dirty = emulating;
			if (remocon.valueMap.containsKey(15))
				remocon.findConfig(15).dirty = emulating;
			button.changed = true;
		}
		
		// With zero flags the slot's value is removed after sending, so the next press starts
		// again from 0.
		if (flgs == 0) {
			IrPacket[] b = code.sendCode.buttons;
			int bc;
			if (b == null)
				bc = linkedNum;
			else
				bc = extraID;
			remocon.valueMap.remove(bc);
		}

		return extraC;
	}
}
