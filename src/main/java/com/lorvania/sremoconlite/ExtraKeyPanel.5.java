package com.lorvania.sremoconlite;

import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.Arrays;

class ExtraKeyPanel extends LinearLayout implements HotkeyDialog.Listener {

	ImageView topImage = null;
	ImageView bottomImage = null;
	
	public String[] labels = null;
	RemoconButtonAdapter adapter = null;
	
	WindowManager.LayoutParams layoutParams;
	WindowManager windowManager;
	WindowManager.LayoutParams overlayParams;
	
	int screenWidth;
	int screenHeight;
	int startX;
	int startY;
	int pageIndex;
	
	IrRecorder	settings = new IrRecorder();
	
	ButtonPanel buttonPanel = null;
	InfoPanel fanPanel = null;
	PageButtonPanel bottomPanel = null;
	
	public static SignalData[] buildCommandFrames(RemoconData data, RemoconButton button) {
		SignalData[] packet = null;
		byte[] FAN_SPEED = {0x08, 0x04, 0x0c, 0x02};
		byte[] FAN_ANGLE = {0x00, 0x08, 0x04, 0x0c, 0x02};
		byte[] FAN_OSCIL = {0x0e, 0x06, 0x0a, 0x02, 0x0c, 0x04, 0x08};
		if( button == null ) return null;
		RemoteCommand extra = button.getExtra();
		CommandHeader sendCode = extra.sendCode;
		short flagButton = sendCode.flags;
		int hotkey = button.flags & 0xff;
		int v;
		int lookupKey;
		int ft;
		if( sendCode.buttons == null ) {
			ft = sendCode.extraFirst & 0xff;
			v = sendCode.extraSecond;
			flagButton = data.findConfig(ft).sendCode.flags;
			lookupKey = ft;
		}
		else {
			lookupKey = hotkey;
			v = -1;
			ft = -1;
		}
		if( !extra.hasData() ) return null;
		int category = sendCode.remoteId;
		int type = sendCode.type;
		if( extra.type != 13 ) return null;
		
		int plasma = 0;
		// The values fall back in a chain: mode defaults to plasma and signal to mode when their
		// keys are absent, so a missing entry takes the previous value rather than 0.
		if( data.valueMap.containsKey(22) ) plasma = (Integer) data.valueMap.get(22);
		int mode = plasma;
		if( data.valueMap.containsKey(29) ) mode = (Integer) data.valueMap.get(29);
		int signal = mode;
		if( data.valueMap.containsKey(26) ) signal = (Integer) data.valueMap.get(26);
		
		Integer stateKey;
		if( ft == -1 ) {
			// toggle through the states; keys with more than two states keep their value
			if( data.valueMap.containsKey(hotkey) ) {
				v = (Integer) data.valueMap.get(hotkey);
				int imageCount = ((StateOption[]) data.imageMap.get(hotkey)).length;
				// With more than two states the stored value is resent unchanged, so only keys
				// with at most two images toggle. For example, a count of 2 turns 1 into 0.
				if( imageCount <= 2 ) { 
					v++;
					v %= imageCount;
				}
			}
			else v = 0;
			stateKey = hotkey;
		}
		else {
			switch (hotkey) {
			case 0x14:
				v = --plasma;
				if( v < 0 ) {
					v = 0;
					plasma = v;
				} else {
					plasma = v;
					// Lowering the value clamps at 0, so a press at 0 resends state 0 rather than
					// wrapping to the top.
					v = plasma;
				}
				break;
			case 0x15: 
				v = ++plasma;
				// Raising the value clamps at 4, the last index FAN_ANGLE can take for plasma, so
				// a press at 4 stays at 4.
				if( v >= 5 ) {
					v = 4;
					plasma = v;
				} else {
					plasma = v;
					v = plasma;
				}
				break;
			case 0x18:
				v = --signal;
				if( v < 0 ) {
					v = 0;
					signal = v;
				} else {
					signal = v;
					v = signal;
				}
				break;
			case 0x19:
				v = ++signal;
				// Raising the value clamps at 6, the last index FAN_OSCIL can take for signal.
				if( v >= 7 ) {
					v = 6;
					signal = v;
				} else {
					signal = v;
					v = signal;
				}
				break;
			case 0x1b:
				v = --mode;
				if( v < 0 ) {
					v = 0;
					mode = v;
				} else {
					mode = v;
					v = mode;
				}
				// This write is overwritten below by the signal value, so after this case flagC
				// holds signal, not mode.
				data.flagC = (byte) v;
				break;
			case 0x1c:
				v = ++mode;
				// Raising the value clamps at 3, the last index FAN_SPEED can take for mode.
				if( v >= 4 ) {
					v = 3;
					mode = v;
				} else {
					mode = v;
					v = mode;
				}
				break;
			default:
				break;
			}
			// The three flags are written after every adjustment, even by keys that change none of
			// them, so they always mirror the values read from keys 29, 22 and 26 after this
			// press.
			data.flagA = (byte) mode;
			data.flagB = (byte) plasma;
			data.flagC = (byte) signal;
			stateKey = ft;
		}
		data.valueMap.put(stateKey, v);
		data.valueMap.keySet().iterator();
		
		// If no value is stored under lookupKey, no frames are built and packet stays null.
		if( data.valueMap.containsKey(lookupKey) ) {
			int temp = (Integer) data.valueMap.get(lookupKey);
			IrFrame[] frames = ((StateOption[]) data.imageMap.get(lookupKey))[temp].frames;
			
			int len = frames.length;
			byte count = 0;
			SignalData[] results = new SignalData[len];
			byte[] bData;
			// The outer loop repeats the same copy frames.length times, and each pass rebuilds
			// results from the raw frames, so the result matches a single pass.
			for( int i = 0; i < frames.length; i++) {
				for( int j = 0; j < frames.length; j++) {
					count = frames[j].bitLength;
					bData = Arrays.copyOf(frames[j].data, frames[j].data.length);
					results[j] = new SignalData();
					results[j].set(count, bData);
				}
			}
			// copy each frame's bits into its target signal, starting at the frame's bit offset
			for( int i = 0; i < frames.length; i++) {
				// Frames whose type is not below the result count are skipped instead of indexing
				// past the array.
				if (frames[i].type < len) {
					// The bit at position j of the frame goes to bit repeat+j of the target, and
					// it stops before reaching the target's code length. For example, with repeat
					// 12 and j 5 it lands in byte 2, bit 1, counting from the most significant
					// bit.
					for( int j = 0; j < frames[i].bitLength && (j + frames[i].repeat) < results[frames[i].type].code; j++) {
						int byteIndex = j / 8; 
						int bitIndex = j % 8; 
						int bitValue = (frames[i].data[byteIndex] & (1 << (7 - bitIndex))) > 0 ? 1 : 0;
						int newByteIndex = (frames[i].repeat + j) / 8;
						int newBitIndex = (frames[i].repeat + j) % 8;
						results[frames[i].type].data[newByteIndex] &= ~(1 << (7 - newBitIndex));
						if( bitValue == 1 ) results[frames[i].type].data[newByteIndex] |= (1 << (7 - newBitIndex));
					}
				}
			}
			
			byte bValue = 0;
			switch( hotkey ) {
			case 7:
				bValue = (byte) 3;
				// Each byte is rebuilt as a high nibble and a low nibble. Speed goes in the high
				// nibble of byte 4 and angle in its low nibble. Oscillation fills the high nibble
				// of byte 5 and clears the low nibble, because of the & 0x00.
				results[0].data[4] = (byte) ((results[0].data[4] & 0x0f) | (FAN_SPEED[bValue]<<4));
				results[0].data[4] = (byte) ((results[0].data[4] & 0xf0) | (FAN_ANGLE[plasma]));
				results[0].data[5] = (byte) ((results[0].data[5] & 0x00) | (FAN_OSCIL[signal]<<4));
				break;
			case 9:
				results[0].data[4] = (byte) ((results[0].data[4] & 0x0f) | (FAN_SPEED[mode]<<4));
				results[0].data[4] = (byte) ((results[0].data[4] & 0xf0 ) | (FAN_ANGLE[plasma]));
				results[0].data[5] = (byte) ((results[0].data[5] & 0x00) | (FAN_OSCIL[signal]<<4));
				break;
			case 10:
				bValue = (byte) 0;
				results[0].data[4] = (byte) ((results[0].data[4] & 0x0f) | (FAN_SPEED[bValue] << 4));
				bValue = 6;
				results[0].data[4] = (byte) ((results[0].data[4] & 0xf0) | (FAN_ANGLE[plasma]));
				results[0].data[5] = (byte) ((results[0].data[5] & 0x00) | (FAN_OSCIL[bValue] << 4));
				break;
			case 11:
				bValue = (byte) 4;
				results[0].data[4] = (byte) ((results[0].data[4] & 0x0f) | (FAN_SPEED[mode] << 4));
				results[0].data[4] = (byte) ((results[0].data[4] & 0xf0 ) | (FAN_ANGLE[plasma]));
				results[0].data[5] = (byte) ((results[0].data[5] & 0x00) | (FAN_OSCIL[bValue] << 4));
				break;
			case 29:
				results[0].data[4] = (byte) ((results[0].data[4] & 0xf0) | (FAN_ANGLE[plasma]));
				break;
			default:
				break;
			};
			
			// append the 4-bit checksum after the last data bits
			packet = new SignalData[results.length];
			for( int i = 0; i < results.length; i++) {
				count = results[i].code;
				bData = Arrays.copyOf(results[i].data, results[i].data.length);
				byte lastByteIndex = (byte) (count/8);
				// The checksum covers all bits but the last four, and those four hold the
				// checksum. When code is a multiple of 8, it fills the low nibble of the last full
				// byte. Otherwise it replaces the whole byte after the last full one with the
				// checksum in the high nibble. For example, a code of 44 writes byte 5 as
				// checksum<<4.
				byte checksum = checksum(bData, count-4);
				if( (count%8)==0 )  {
					// If data is shorter than the bit count implies, the checksum is not written.
					if( bData.length >= lastByteIndex ) {
						bData[lastByteIndex-1] = (byte) (( bData[lastByteIndex-1] & 0xf0 ) | (checksum & 0x0f));
					}
				}
				else {
					if( bData.length >= lastByteIndex+1 ) {
						bData[lastByteIndex] = (byte) ( (checksum & 0x0f) << 4 );
					}
				}
				packet[i] = new SignalData();
				packet[i].set(count, bData);
			}
		}
		
		// A button with zero flags does not keep its state, so its entry is removed once its
		// packet is built.
		if( flagButton == 0 ) {
			Integer key;
			if( extra.sendCode.buttons != null ) {
				key = (int) hotkey;
			}
			else { 
				key = (int) ft;
			}
			data.valueMap.remove(key);
		}
		
		return packet;
	}
	
	public static SignalData[] executeAndLogBits(RemoconData data, RemoconButton button) 
	{
		SignalData[] packet = null;
		if( button == null ) return null;
		RemoteCommand extra = button.getExtra();
		if( !extra.hasData() ) return null;
		CommandHeader sendCode = extra.sendCode;
		int category = sendCode.remoteId;
		int type = sendCode.type;
		
		if( extra.type == 13 ) {
			if( category == 100 ) {
				if( type == 0 || type == 1 ) {
					packet = buildSignal(data, button);
				}
				else if( type == 2 ) {
					packet = buildFrames(data, button);
				}
				else if( type == 3 || type == 4) {
					packet = computeFrames(data, button);
				}
				else if( type == 5 ) {
					packet = buildFrames2(data, button);
				}
			}
			else if( category == 103 ) {
				if( type == 0 ) {
					packet = buildPacket(data, button);
				}
				else if( type == 1 || type == 2 ) {
					packet = processKey(data, button);
				}
				else if( type == 3 ){
					packet = buildKeyPackets(data, button);
				}
			}
			else if( category == 10100 ) {
				packet = buildCommandFrames(data, button);
			}
			else if( category == 10101 ) {
				packet = buildChannelPackets(data, button);
			}
			else if( category == 104 ) {
				packet = processKeyEvent(data, button);
			}
			else if( category == 101 )
				packet = buildKeyFrames(data, button);
			else
				packet = buildIndexPackets(data, button);
		}
		
		if( packet != null ) {
			for( int i = 0; i < packet.length; i++ ) {
				String log = String.format("%d - ", i);
				for( int j = 0; j < packet[i].data.length; j++ ) {
					log += String.format("%02X", packet[i].data[j]);
				}
				Log.v("bit result", log);
			}
		}
		
		return packet;
	}
	
	public static SignalData[] executeWithValue(RemoconData data, RemoconButton button, int value) 
	{
		SignalData[] packet = null;
		if( button == null ) return null;
		// The given value is stored under the button's flags before dispatch, so the builders read
		// it as that key's current state.
		data.valueMap.put((int) button.flags, value);
		RemoteCommand extra = button.getExtra();
		if( !extra.hasData() ) return null;
		CommandHeader sendCode = extra.sendCode;
		int category = sendCode.remoteId;
		int type = sendCode.type;
		if( extra.type == 13 ) {
			if( category == 100 ) {
				if( type == 0 || type == 1 ) {
					packet = buildSignal(data, button);
				}
				else if( type == 2 ) {
					packet = buildFrames(data, button);
				}
				else if( type == 3 || type == 4) {
					packet = computeFrames(data, button);
				}
				else if( type == 5 ) {
					packet = buildFrames2(data, button);
				}
			}
			else if( category == 103 ) {
				if( type == 0 ) {
					packet = buildPacket(data, button);
				}
				else if( type == 1 || type == 2 ) {
					packet = processKey(data, button);
				}
				else if( type == 3 ){
					packet = buildKeyPackets(data, button);
				}
			}
			else if( category == 10100 ) {
				// The result is discarded. This call only updates valueMap and the three flags
				// before the channel packets are built.
				buildCommandFrames(data, button);
				packet = buildChannelPackets(data, button);
			}
			else if( category == 10101 ) {
				packet = buildChannelPackets(data, button);
			}
			else if( category == 104 ) {
				packet = processKeyEvent(data, button);
			}
			else if( category == 101 )
				packet = buildKeyFrames(data, button);
			else
				packet = buildIndexPackets(data, button);
		}
		
		if( packet != null ) {
			for( int i = 0; i < packet.length; i++ ) {
				String log = String.format("%d - ", i);
				for( int j = 0; j < packet[i].data.length; j++ ) {
					log += String.format("%02X", packet[i].data[j]);
				}
				Log.v("bit result", log);
			}
		}
		
		return packet;
	}
	
	public static RemoconButton buildStatusFrame(RemoconData data, int category, int value) {
		// Each call starts from an empty state map, so earlier presses do not affect the result.
		data.valueMap.clear();
		if( category == 1 || category == 2 ) {
			RemoconButton d1 = data.findByCode(category);
			SignalData[] packets = executeAndLogBits(data, d1);
			if( packets != null ) {
				d1.setExtra(buildCommand(data, packets));
				d1.setName("");
				return d1;
			}
		}
		else {
			RemoconButton d1 = data.findByCode(category);
			executeAndLogBits(data, d1);
			
			RemoconButton d2 = data.findByCode(12);
			// With extraInt 101 the value comes from code 1, and key 9, which executeAndLogBits
			// may have set, is dropped first.
			if( data.extraInt == 101 ) {
				d2 = data.findByCode(1);
				if( data.valueMap.containsKey(9) )
					data.valueMap.remove(Integer.valueOf(9));
			}
			// The value must index an entry of the key 12 images, and it also becomes the label
			// shown in degrees Celsius.
			if( d2 == null || value >= ((StateOption[]) data.imageMap.get(12)).length ) return null;
			RemoconButton d3 = new RemoconButton();
			data.valueMap.put(12, value);
			SignalData[] packets = executeWithValue(data, d2, value);
			if( packets != null ) { 
				d3.setExtra(buildCommand(data, packets));
				String temp = new String(((StateOption[]) data.imageMap.get(12))[value].title).trim();
				temp += "\u00b0C";
				d3.setName(temp);
				
				return d3;
			}
		}
		return null;
	}
}
