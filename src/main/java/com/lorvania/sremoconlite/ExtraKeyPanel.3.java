package com.lorvania.sremoconlite;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.Arrays;
import java.util.Set;

class ExtraKeyPanel extends LinearLayout implements HotkeyDialog.Listener{
	/**
	 * Builds the signals for one extra-key press. It updates the selections in data.valueMap, then
	 * overlays the selected frames on copies of the base signals. Returns null for a null button,
	 * a command without data, or a command type other than 13.
	 */
	public static SignalData [] buildKeyPackets(RemoconData data, RemoconButton button) {
		if(button == null) return null;
		RemoteCommand command = button.getExtra();
		
		int	typeSpec, linkedSpec, linkedValue, targetSpec;
		CommandHeader cmd = command.sendCode;
		short	configFlags = cmd.flags;
		
		typeSpec = button.flags & 0x0FF;
		// A command without buttons sets another spec (extraFirst) to a fixed value (extraSecond).
		// That spec's config supplies the flags, and it becomes the target.
		if(command.sendCode.buttons == null) {
			linkedSpec = command.sendCode.extraFirst & 0x0FF;
			linkedValue = command.sendCode.extraSecond;
			
			RemoteCommand config = data.findConfig(linkedSpec);
			configFlags = config.sendCode.flags;
			targetSpec = linkedSpec;
		} else {
			targetSpec = typeSpec;
			linkedValue = -1;
			linkedSpec = -1;
		}
		if(command.hasData() == false) return null;
		CommandHeader extra = command.sendCode;
		
		int		remoconId = extra.remoconId;
		short	packetType = extra.type;
		if(command.type != 13) return null;
		SignalData indexData[];
		int mode = 0;
		// Type 1 resets every selection except 9, 12 and 20. Mode 1 or 2 falls back to 0.
		if(typeSpec == 1) {
			indexData = data.signalsA;
			if(data.valueMap.containsKey(9)) {
				mode = (Integer)data.valueMap.get(9);
				if(mode == 2 || mode == 1) mode = 0;
			}
			int pos = -1, long_goby = -1;
			if(data.valueMap.containsKey(12)) pos = (Integer)data.valueMap.get(12);
			if(data.valueMap.containsKey(20)) long_goby = (Integer)data.valueMap.get(20);
			data.valueMap.clear();
			data.valueMap.put(9, mode);
			if(pos >= 0) data.valueMap.put(12, pos);
			if(long_goby >= 0) data.valueMap.put(20, long_goby);
			data.clearSelections();
		} else if(typeSpec == 2) {
			indexData = data.signalsB;
		} else { 
			indexData = data.signalsA;
		}
		
		// Work on deep copies so the overlays below never change the base signals stored in data.
		SignalData [] newData = new SignalData[indexData.length];
		for(int i = 0; i < indexData.length; i++) {
			SignalData	src = indexData[i];
			byte		code = src.code;
			byte [] byteArray = src.data;
			
			byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
			
			newData[i] = new SignalData();
			newData[i].set(code, copy);
		}
		// Type 2 returns the plain copy of signalsB, with no selection bits applied.
		if(typeSpec == 2) return newData;
		if(typeSpec == 1) {
			// selection state was already reset above
		} 
		else if(typeSpec == 13){
			// Types 13 and 46 start at index 1 the first time. With one or two options each press
			// advances with wraparound, for example 1 -> 0 when there are 2; with more than two
			// the stored index is kept.
			int nth = 0;
			if(data.valueMap.containsKey(typeSpec)) {
				nth = (Integer)data.valueMap.get(typeSpec);
				if(((IrPacket[])data.imageMap.get(typeSpec)).length > 2) {
				} else {
					nth = (nth + 1) % ((IrPacket[])data.imageMap.get(typeSpec)).length; 
				}
			} else {
				nth = 1;
			}
			data.valueMap.put(typeSpec, nth);
			data.clearSelections();
		} else if(typeSpec == 46){
			int nth = 0;
			if(data.valueMap.containsKey(typeSpec)) {
				nth = (Integer)data.valueMap.get(typeSpec);
				if(((IrPacket[])data.imageMap.get(typeSpec)).length > 2) {
				} else {
					nth = (nth + 1) % ((IrPacket[])data.imageMap.get(typeSpec)).length; 
				}
			} else {
				nth = 1;
			}
			data.valueMap.put(typeSpec, nth);
			data.clearSelections();
		} else if(typeSpec == 10){
			// Type 10 steps key 12 up and stops at the last option. With 4 options, index 3 stays
			// at 3.
			int v = 0;
			if(data.valueMap.containsKey(12)) {
				v = (Integer)data.valueMap.get(12) + 1;
				if(v >= ((IrPacket[])data.imageMap.get(12)).length) {
					v = ((IrPacket[])data.imageMap.get(12)).length-1;
				}
			}
			data.valueMap.put(12, v);
			
			data.clearSelections();
		} else if(typeSpec == 11){
			// Type 11 steps key 12 down and stops at 0.
			int v = 0;
			if(data.valueMap.containsKey(12)) {
				v = (Integer)data.valueMap.get(12) - 1;
				if(v <= 0) {
					v = 0;
				}
			}
			data.valueMap.put(12, v);
			
			data.clearSelections();
		} else {
			if(linkedSpec != -1) { 
				data.valueMap.put(linkedSpec, linkedValue);
			} else {
				// Any other type starts at 0, and after that follows the same one-or-two-option
				// advance rule.
				int nth = 0;
				if(data.valueMap.containsKey(typeSpec)) {
					nth = (Integer)data.valueMap.get(typeSpec);
					if(((IrPacket[])data.imageMap.get(typeSpec)).length > 2) {
					} else {
						nth = (nth + 1) % ((IrPacket[])data.imageMap.get(typeSpec)).length; 
					}
				} else {
					nth = 0;
				}
				data.valueMap.put(typeSpec, nth);
			}
			
			switch(typeSpec) {
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				data.clearSelections();
				break;
			}
		}
		
		// Read mode again, since the branches above may have changed key 9.
		if(data.valueMap.containsKey(9)) mode = (Integer)data.valueMap.get(9);
		
		// Each stored selection picks one IrPacket from imageMap, whose frames are written into
		// the copied signals. Key 3 and keys with no image are skipped; mode 1 skips key 12 and
		// mode 2 skips key 20.
		for(int key: (Set<Integer>)data.valueMap.keySet()) {
			Integer value;
			
			if(key == 3) continue;
			value = (Integer)data.valueMap.get(key);
			if(!data.imageMap.containsKey(key)) continue;
			if(mode == 1 && key == 12) continue;
			if(key == 9 || key == 12 || key == 20 ) {
				if(mode == 2 && key == 20) continue;
			
				IrPacket	pk = ((IrPacket[])data.imageMap.get(key))[value];
				
				IrFrame frs[] = pk.frames;
				if(frs != null) for(int fi = 0; fi < frs.length; fi++) {
					Log.v("bit cal", String.format("Index[%d] pos[%d] len[%d] data[%X]", frs[fi].type, frs[fi].repeat, frs[fi].bitLength, frs[fi].data[0]));
					
					// A frame's type is the index of the signal it writes into, and repeat is its
					// starting bit offset there.
					if(frs[fi].type >= indexData.length) continue;
					// overwrite the frame's bits at its position in the target signal
					for(int ii = 0; ii < frs[fi].bitLength; ii++) {
						// Stop at the target signal's bit count (its code), so a frame never
						// writes past the end of the signal.
						if(frs[fi].repeat + ii >= newData[frs[fi].type].code)
							break;
						int 	di, ui, uj;
						Boolean	setting;
						
						// Bits are read and written MSB first. For example, repeat 10 and ii 0
						// give di 1 and bit 7-2=5, so the mask is 0x20 in byte 1.
						ui = ii / 8; uj = ii % 8;
						setting = (frs[fi].data[ui] & (1 << (7 - uj))) > 0 ? true : false;
						
						di = (frs[fi].repeat + ii) / 8; uj = (frs[fi].repeat + ii) % 8;
						newData[frs[fi].type].data[di] &= ~(1 << (7 - uj));
						
						if(setting) {
							newData[frs[fi].type].data[di] |= (1 << (7 - uj));
						}
					}
				}
			}
		}
		
		// The selection for the pressed or linked spec is applied last, so it overwrites any bits
		// set by keys 9, 12 or 20.
		if(targetSpec != 3 && data.valueMap.containsKey(targetSpec)) {
			Integer value = (Integer)data.valueMap.get(targetSpec);
			
			IrPacket	pk = ((IrPacket[])data.imageMap.get(targetSpec))[value];
			IrFrame frs[] = pk.frames;
			if(frs != null) for(int fi = 0; fi < frs.length; fi++) {
				if(frs[fi].type >= indexData.length) continue;
				for(int ii = 0; ii < frs[fi].bitLength; ii++) {
					if(frs[fi].repeat + ii >= newData[frs[fi].type].code)
						break;
					int 	di, ui, uj;
					Boolean	setting;
					
					ui = ii / 8; uj = ii % 8;
					setting = (frs[fi].data[ui] & (1 << (7 - uj))) > 0 ? true : false;
					
					di = (frs[fi].repeat + ii) / 8; uj = (frs[fi].repeat + ii) % 8;
					newData[frs[fi].type].data[di] &= ~(1 << (7 - uj));
					
					if(setting) {
						newData[frs[fi].type].data[di] |= (1 << (7 - uj));
					}
				}
			}
			
		}
		
		// A second copy is returned, so a caller can change it without touching newData.
		SignalData nd[] = new SignalData[indexData.length];
		for(int i = 0; i < indexData.length; i++) {
			SignalData	src = newData[i];
			byte		code = src.code;
			byte [] byteArray = src.data;
			
			byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
			
			nd[i] = new SignalData();
			nd[i].set(code, copy);
		}
		
		if(data.extraInt == 103) {
			for(int i = 0; i < nd.length; i++) {
				// every second byte carries the complement of the byte before it
				for(int k = 0; k < nd[i].data.length; k += 2) {
					nd[i].data[k + 1] = (byte)(~nd[i].data[k] & 0xFF);
				}
				// When key 25 is above zero, the last byte is replaced with -1 (0xFF) in mode 1 or
				// 127 (0x7F) otherwise. This overwrites that byte's complement.
				if(data.valueMap.containsKey(25)) {
					if((Integer)data.valueMap.get(25) > 0) {
						if(mode == 1) {
							nd[i].data[nd[i].data.length - 1] = -1;
						} else {
							nd[i].data[nd[i].data.length - 1] = 127;
						}
					}
				}
			}
		}
		
		// With zero config flags the selection lasts for this one press only and is not kept in
		// valueMap.
		if(configFlags == 0) data.valueMap.remove(command.sendCode.buttons == null ? linkedSpec : typeSpec);
		return nd;
	}
	
	/**
	 * Builds signals only from the frames of the selected option. Each frame's bitLength becomes
	 * the signal's bit count, and its data is the start bits. Frames are then overlaid by type and
	 * offset as in buildKeyPackets.
	 */
	public static SignalData [] buildIndexPackets(RemoconData data, RemoconButton button) {
		if(button == null) return null;
		RemoteCommand command = button.getExtra();
		
		int	typeSpec, linkedSpec, linkedValue, targetSpec;
		CommandHeader cmd = command.sendCode;
		short	configFlags = cmd.flags;
		
		typeSpec = button.flags & 0x0FF;
		if(command.sendCode.buttons == null) {
			linkedSpec = command.sendCode.extraFirst & 0x0FF;
			linkedValue = command.sendCode.extraSecond;
			
			RemoteCommand config = data.findConfig(linkedSpec);
			configFlags = config.sendCode.flags;
			targetSpec = linkedSpec;
		} else {
			targetSpec = typeSpec;
			linkedValue = -1;
			linkedSpec = -1;
		}
		if(command.hasData() == false) return null;
		CommandHeader extra = command.sendCode;
		
		int		remoconId = extra.remoconId;
		short	packetType = extra.type;
		if(command.type != 13) return null;
		
		if(linkedSpec != -1) {
			data.valueMap.put(linkedSpec, linkedValue);
		} else {
			if(data.valueMap.containsKey(typeSpec)) {
				int nth = (Integer)data.valueMap.get(typeSpec);
				// As in buildKeyPackets, the index only advances with wraparound when there are
				// one or two options.
				if(((IrPacket[])data.imageMap.get(typeSpec)).length > 2) {
				} else {
					nth = (nth + 1) % ((IrPacket[])data.imageMap.get(typeSpec)).length; 
				}
				data.valueMap.put(typeSpec, nth);
			} else {
				data.valueMap.put(typeSpec, 0);
			}	
		}
		SignalData nd[] = null;
		data.valueMap.keySet().iterator();
		
		if(data.valueMap.containsKey(targetSpec)) {
			int nth = (Integer)data.valueMap.get(targetSpec);
		
			IrFrame frs[] = ((IrPacket[])data.imageMap.get(targetSpec))[nth].frames;
			SignalData indexData[] = new SignalData[frs.length];
			
			for(int i = 0; i < frs.length; i++) {
				for(int k = 0; k < frs.length; k++) {
					byte	code = frs[k].bitLength;
					byte [] byteArray = frs[k].data;
					
					byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
					
					indexData[k] = new SignalData();
					indexData[k].set(code, copy);
				}
			}
			
			
			SignalData newData[] = indexData;
			for(int fi = 0; fi < frs.length; fi++) {
				if(frs[fi].type >= indexData.length) continue;
				for(int ii = 0; ii < frs[fi].bitLength; ii++) {
					if(frs[fi].repeat + ii >= newData[frs[fi].type].code)
						break;
					int 	di, ui, uj;
					Boolean	setting;
					
					ui = ii / 8; uj = ii % 8;
					setting = (frs[fi].data[ui] & (1 << (7 - uj))) > 0 ? true : false;
					
					di = (frs[fi].repeat + ii) / 8; uj = (frs[fi].repeat + ii) % 8;
					newData[frs[fi].type].data[di] &= ~(1 << (7 - uj));
					
					if(setting) {
						newData[frs[fi].type].data[di] |= (1 << (7 - uj));
					}
				}
			}
			
			SignalData nd2[] = new SignalData[indexData.length];
			for(int i = 0; i < indexData.length; i++) {
				SignalData	src = newData[i];
				byte		code = src.code;
				byte [] byteArray = src.data;
				
				byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
				
				nd2[i] = new SignalData();
				nd2[i].set(code, copy);
			}
			
			nd =  nd2;
		}
		if(configFlags == 0) data.valueMap.remove(command.sendCode.buttons == null ? linkedSpec : typeSpec);
		return nd;
	}
	
	/**
	 * Turns the signals into a timing list. Each signal gives 4 entries (stat1, stat2, stat7,
	 * extraCount) plus 2 per bit. For example, two 32-bit signals need 2*(4+64)=136 entries.
	 */
	public static RemoteCommand buildCommand(RemoconData data, SignalData [] nd) {
		IrTimingData	map = new IrTimingData();
		int [] timings;
		
		if(data.extraInt == 100) {
			int len = 0;
			for(int i = 0; i < nd.length; i++) {
				int encodedLen = (nd[i].code * 2);
				
				len += 4;
				len += encodedLen;
			}
			
			short leader = data.leaderType;
			// Only leader types 1, 2 and 4 add the two leader entries at the front.
			boolean hasLeader = leader == 1 || leader == 2 || leader == 4;
			int tindex = 0;
			timings = new int[hasLeader ? len + 2 : len];
			if(hasLeader) {
				timings[tindex++] = data.leaderMark;
				timings[tindex++] = data.leaderSpace;
			}
			for(int i = 0; i < nd.length; i++) {
				timings[tindex++] = data.stat1;
				timings[tindex++] = data.stat2;
				
				// this format uses the opposite bit timings
				for(int ii = 0; ii < nd[i].code; ii++) {
					int 	wi, wj;
					
					wi = ii / 8;
					wj = ii % 8;
					
					// A set bit emits stat5/stat6 here, and a clear bit emits stat3/stat4; the
					// other format uses the reverse.
					if(((nd[i].data[wi] >> (7 - wj)) & 1) > 0) {
						timings[tindex++] = data.stat5;
						timings[tindex++] = data.stat6;
					} else {
						timings[tindex++] = data.stat3;
						timings[tindex++] = data.stat4;
					}
				}
				
				timings[tindex++] = data.stat7;
				timings[tindex++] = data.extraCount;
			}
		} else {
			int len = 0;
			for(int i = 0; i < nd.length; i++) {
				int encodedLen = (nd[i].code * 2);
				
				len += 4;
				len += encodedLen;
			}
			
			int tindex = 0;
			timings = new int[len];
			for(int i = 0; i < nd.length; i++) {
				timings[tindex++] = data.stat1;
				timings[tindex++] = data.stat2;
				
				for(int ii = 0; ii < nd[i].code; ii++) {
					int 	wi, wj;
					
					wi = ii / 8;
					wj = ii % 8;
					
					if(((nd[i].data[wi] >> (7 - wj)) & 1) > 0) {
						timings[tindex++] = data.stat3;
						timings[tindex++] = data.stat4;
					} else {
						timings[tindex++] = data.stat5;
						timings[tindex++] = data.stat6;
					}
				}
				
				timings[tindex++] = data.stat7;
				timings[tindex++] = data.extraCount;
			}
		}
		map.timings = timings;
		RemoteCommand cmd = new RemoteCommand();
		cmd.setKeyMap(map);
		
		return cmd;
	}
	
	/**
	 * Returns the number of options for a spec, or 0 when data has no code for it.
	 */
	public static int countOptions(RemoconData data, int typeSpec) {
		if(data.findByCode(typeSpec) != null) 
			return ((IrPacket[])data.imageMap.get(typeSpec)).length;
		else return 0;
	}
	
	// Same as buildIndexPackets, but the selection wraps around for any number of options.
	public static SignalData [] buildCyclingIndexPackets(RemoconData data, RemoconButton button) {
		// Here the index always wraps, whatever the option count. For example, with 3 options
		// index 2 goes to 0.
		if(button == null) return null;
		RemoteCommand command = button.getExtra();
		
		int	typeSpec, linkedSpec, linkedValue, targetSpec;
		CommandHeader cmd = command.sendCode;
		short	configFlags = cmd.flags;
		
		typeSpec = button.flags & 0x0FF;
		if(command.sendCode.buttons == null) {
			linkedSpec = command.sendCode.extraFirst & 0x0FF;
			linkedValue = command.sendCode.extraSecond;
			
			RemoteCommand config = data.findConfig(linkedSpec);
			configFlags = config.sendCode.flags;
			targetSpec = linkedSpec;
		} else {
			targetSpec = typeSpec;
			linkedValue = -1;
			linkedSpec = -1;
		}
		if(command.hasData() == false) return null;
		CommandHeader extra = command.sendCode;
		
		int		remoconId = extra.remoconId;
		short	packetType = extra.type;
		if(command.type != 13) return null;
		
		if(linkedSpec != -1) {
			data.valueMap.put(linkedSpec, linkedValue);
		} else {
			if(data.valueMap.containsKey(typeSpec)) {
				int nth = (Integer)data.valueMap.get(typeSpec);
				if(((IrPacket[])data.imageMap.get(typeSpec)).length > 0) {
					nth = (nth + 1) % ((IrPacket[])data.imageMap.get(typeSpec)).length; 
				}
				data.valueMap.put(typeSpec, nth);
			} else {
				data.valueMap.put(typeSpec, 0);
			}	
		}
		SignalData nd[] = null;
		data.valueMap.keySet().iterator();
		
		if(data.valueMap.containsKey(targetSpec)) {
			int nth = (Integer)data.valueMap.get(targetSpec);
		
			IrFrame frs[] = ((IrPacket[])data.imageMap.get(targetSpec))[nth].frames;
			SignalData indexData[] = new SignalData[frs.length];
			
			for(int i = 0; i < frs.length; i++) {
				for(int k = 0; k < frs.length; k++) {
					byte	code = frs[k].bitLength;
					byte [] byteArray = frs[k].data;
					
					byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
					
					indexData[k] = new SignalData();
					indexData[k].set(code, copy);
				}
			}
			
			
			SignalData newData[] = indexData;
			for(int fi = 0; fi < frs.length; fi++) {
				if(frs[fi].type >= indexData.length) continue;
				for(int ii = 0; ii < frs[fi].bitLength; ii++) {
					if(frs[fi].repeat + ii >= newData[frs[fi].type].code)
						break;
					int 	di, ui, uj;
					Boolean	setting;
					
					ui = ii / 8; uj = ii % 8;
					setting = (frs[fi].data[ui] & (1 << (7 - uj))) > 0 ? true : false;
					
					di = (frs[fi].repeat + ii) / 8; uj = (frs[fi].repeat + ii) % 8;
					newData[frs[fi].type].data[di] &= ~(1 << (7 - uj));
					
					if(setting) {
						newData[frs[fi].type].data[di] |= (1 << (7 - uj));
					}
				}
			}
			
			SignalData nd2[] = new SignalData[indexData.length];
			for(int i = 0; i < indexData.length; i++) {
				SignalData	src = newData[i];
				byte		code = src.code;
				byte [] byteArray = src.data;
				
				byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
				
				nd2[i] = new SignalData();
				nd2[i].set(code, copy);
			}
			
			nd =  nd2;
		}
		if(configFlags == 0) data.valueMap.remove(command.sendCode.buttons == null ? linkedSpec : typeSpec);
		return nd;
	}
	
	ImageView topImage = null, bottomImage = null;
	boolean dragging;
	int touchX, touchY;
	WindowManager.LayoutParams layoutParams;
	
	DragLayout buttonPanel = null;
}
