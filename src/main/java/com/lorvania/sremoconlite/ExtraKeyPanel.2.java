package com.lorvania.sremoconlite;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.Arrays;
import java.util.Set;

class ExtraKeyPanel extends LinearLayout implements
		HotkeyDialog.Listener {

	public static int cycle;

	WindowManager.LayoutParams layoutParams;

	ImageView bottomImage = null;

	DragLayout buttonPanel = null;

	final String label;

	/**
	 * Builds the signals for one key press on a type-13 extra command and updates
	 * remocon.valueMap. Returns null when button is null, when the command has no data, or when
	 * its type is not 13.
	 */
	public static SignalData[] processKey(RemoconData remocon, RemoconButton button) {
		// high nibble written into the first data byte, rotated on every call
		byte[] d1 = {(byte)0xc0, (byte)0xd0, (byte)0xe0, (byte)0xf0};

		// The shared counter advances before it is read, so it always lies in 0..3 and indexes d1
		// below. The very first call uses d1[1], not d1[0].
		cycle = (cycle + 1) % 4;

		if (button != null) {
			RemoteCommand extra = button.getExtra();
			CommandHeader header = extra.sendCode;
			short extraFlag = header.flags;
			int buttonCode = button.flags & 0xff;
			int pos;
			byte keyValue2;
			int keyValue;

			// Without frame sets in the header, extraFirst names the value-map key and extraSecond
			// the value that the default case writes there. The flag comes from that key's config.
			if (header.buttons == null) {
				pos = header.extraFirst & 0xff;
				keyValue2 = header.extraSecond;
				extraFlag = remocon.findConfig(pos).sendCode.flags;
				keyValue = pos;
			} else {
				keyValue = buttonCode;
				keyValue2 = -1;
				pos = -1;
			}
			if (extra.hasData()) {
				int remoconId = extra.sendCode.remoconId;
				int keyFlag = extra.sendCode.type;

				if (extra.type == 13) {
					int mode;
					SignalData[] list;

					// Button 1 resets the option state to its mode, 0 to 3, plus a few kept
					// values, then builds from signalsA.
					if (buttonCode == 1) {
						list = remocon.signalsA;

						int savedMode;
						if (remocon.valueMap.containsKey(9)) {
							savedMode = (Integer) remocon.valueMap.get(9);
						} else {
							savedMode = 0;
						}
						int saved12;
						if (remocon.valueMap.containsKey(12)) {
							saved12 = (Integer) remocon.valueMap.get(12);
						} else {
							saved12 = -1;
						}
						int saved52;
						if (remocon.valueMap.containsKey(52)) {
							saved52 = (Integer) remocon.valueMap.get(52);
						} else {
							saved52 = -1;
						}
						int saved102;
						if (remocon.valueMap.containsKey(102)) {
							saved102 = (Integer) remocon.valueMap.get(102);
						} else {
							saved102 = -1;
						}
						int saved109;
						if (remocon.valueMap.containsKey(109)) {
							saved109 = (Integer) remocon.valueMap.get(109);
						} else {
							saved109 = -1;
						}

						// Only keys 9, 12, 52, 102 and 109 survive this reset. A saved value of -1
						// means the key was absent, so it stays absent after the clear.
						remocon.valueMap.clear();

						if (savedMode == 1) {
							mode = 1;
						} else if (savedMode == 2) {
							mode = 2;
						} else if (savedMode == 3) {
							mode = 3;
						} else {
							mode = 0;
						}

						remocon.valueMap.put(9, mode);
						if (saved12 >= 0)
							remocon.valueMap.put(12, saved12);
						if (saved52 >= 0)
							remocon.valueMap.put(52, saved52);
						if (saved102 >= 0)
							remocon.valueMap.put(102, saved102);
						if (saved109 >= 0)
							remocon.valueMap.put(109, saved109);

						if (remocon.valueMap.containsKey(26)) {
							remocon.valueMap.remove(Integer.valueOf(26));
						}

						remocon.clearSelections();
					} else {
						if (buttonCode == 2) {
							list = remocon.signalsB;
						} else {
							list = remocon.signalsA;
						}
						mode = 0;
					}

					int length = list.length;
					SignalData[] signals = new SignalData[length];
					for (int i = 0; i < list.length; i++) {
						byte code = list[i].code;
						byte[] data = list[i].data;
						// Each template signal is copied so the bit writes below never change
						// remocon.signalsA or signalsB.
						data = Arrays.copyOf(data, data.length);
						(signals[i] = new SignalData()).set(code, data);
					}

					// Button 2 returns an untouched copy of signalsB before any state changes or
					// option bits are written.
					if (buttonCode == 2)
						return signals;

					// Keys 4 to 7 select modes 0 to 3. Each one resets the 46, 26, 39 and 103
					// entries to 0.
					switch (buttonCode) {
					case 4: {
						remocon.valueMap.put(9, 0);
						if (remocon.valueMap.containsKey(26)) {
							remocon.valueMap.remove(Integer.valueOf(26));
						}
						int mValue52;
						if (remocon.valueMap.containsKey(52)) {
							mValue52 = (Integer) remocon.valueMap.get(52);
							// In modes 0 and 3, a nonzero volume below 10 is lifted to 10,
							// matching the rule in cases 50 and 51.
							if (mValue52 > 0 && mValue52 < 10)
								mValue52 = 10;
						} else {
							mValue52 = 0;
						}
						remocon.valueMap.put(52, mValue52);
						remocon.valueMap.put(46, 0);
						remocon.valueMap.put(26, 0);
						remocon.valueMap.put(39, 0);
						remocon.valueMap.put(103, 0);
						remocon.clearSelections();
						mode = 0;
						break;
					}
					case 5: {
						remocon.valueMap.put(9, 1);
						if (remocon.valueMap.containsKey(26)) {
							remocon.valueMap.remove(Integer.valueOf(26));
						}
						int mValue52;
						if (remocon.valueMap.containsKey(52)) {
							mValue52 = (Integer) remocon.valueMap.get(52);
							// In mode 1, a stored volume of 0 becomes 10 and key 12 is set to 6.
							if (mValue52 == 0)
								mValue52 = 10;
						} else {
							mValue52 = 0;
						}
						remocon.valueMap.put(52, mValue52);
						remocon.valueMap.put(12, 6);
						remocon.valueMap.put(46, 0);
						remocon.valueMap.put(26, 0);
						remocon.valueMap.put(39, 0);
						remocon.valueMap.put(103, 0);
						remocon.clearSelections();
						mode = 1;
						break;
					}
					case 6:
						remocon.valueMap.put(9, 2);
						if (remocon.valueMap.containsKey(26)) {
							remocon.valueMap.remove(Integer.valueOf(26));
						}
						remocon.valueMap.put(52, 0);
						remocon.valueMap.put(46, 0);
						remocon.valueMap.put(26, 0);
						remocon.valueMap.put(39, 0);
						remocon.valueMap.put(103, 0);
						remocon.clearSelections();
						mode = 2;
						break;
					case 7: {
						remocon.valueMap.put(9, 3);
						if (remocon.valueMap.containsKey(26)) {
							remocon.valueMap.remove(Integer.valueOf(26));
						}
						int mValue52;
						if (remocon.valueMap.containsKey(52)) {
							mValue52 = (Integer) remocon.valueMap.get(52);
							if (mValue52 > 0 && mValue52 < 10)
								mValue52 = 10;
						} else {
							mValue52 = 0;
						}
						remocon.valueMap.put(52, mValue52);
						// Mode 3 needs a nonzero value for key 109, so 1 is set when it is missing
						// or 0.
						if (!remocon.valueMap.containsKey(109)
								|| ((Integer) remocon.valueMap.get(Integer.valueOf(109))).intValue() == 0) {
							remocon.valueMap.put(109, 1);
						}
						remocon.valueMap.put(46, 0);
						remocon.valueMap.put(26, 0);
						remocon.valueMap.put(39, 0);
						remocon.valueMap.put(103, 0);
						remocon.clearSelections();
						mode = 3;
						break;
					}
					}

					// The mode is re-read from the map, so cases 4 to 7 and the button 1 reset
					// take effect for the steps below.
					if (remocon.valueMap.containsKey(9))
						mode = (Integer) remocon.valueMap.get(9);

					// cases 52 and default leave without clearing the selections
					stateUpdate:
					if (buttonCode != 1) {
						switch (buttonCode) {
						case 26: {
							int mValue;
							if (remocon.valueMap.containsKey(buttonCode)) {
								mValue = (Integer) remocon.valueMap.get(buttonCode);
								// The value toggles only when the key has two or fewer frame sets.
								// For example, with length 2, value 1 becomes 2 % 2 = 0. Keys with
								// more frame sets keep their current value.
								if (((FrameSet[]) remocon.imageMap.get(buttonCode)).length <= 2) {
									mValue++;
									mValue %= ((FrameSet[]) remocon.imageMap.get(buttonCode)).length;
								}
							} else {
								mValue = 1;
							}
							remocon.valueMap.put(buttonCode, mValue);
							if (remocon.valueMap.containsKey(39)) {
								remocon.valueMap.remove(Integer.valueOf(39));
							}
							if (remocon.valueMap.containsKey(46)) {
								remocon.valueMap.remove(Integer.valueOf(46));
							}
							short variant = remocon.variant;
							if (variant == 1) {
								remocon.valueMap.put(109, 1);
							} else if (variant == 2) {
								remocon.valueMap.put(109, 2);
							}
							// Key 26 sets 109 by variant (1 or 2, other variants left alone) and
							// fixes volume at 18.
							remocon.valueMap.put(52, 18);
							break;
						}
						case 39: {
							int mValue;
							if (remocon.valueMap.containsKey(buttonCode)) {
								mValue = (Integer) remocon.valueMap.get(buttonCode);
								if (((FrameSet[]) remocon.imageMap.get(buttonCode)).length <= 2) {
									mValue++;
									mValue %= ((FrameSet[]) remocon.imageMap.get(buttonCode)).length;
								}
							} else {
								mValue = 1;
							}
							remocon.valueMap.put(buttonCode, mValue);
							if (remocon.valueMap.containsKey(26)) {
								remocon.valueMap.remove(Integer.valueOf(26));
							}
							if (remocon.valueMap.containsKey(46)) {
								remocon.valueMap.remove(Integer.valueOf(46));
							}
							remocon.valueMap.put(52, 0);
							break;
						}
						case 46: {
							int mValue;
							if (remocon.valueMap.containsKey(buttonCode)) {
								mValue = (Integer) remocon.valueMap.get(buttonCode);
								if (((FrameSet[]) remocon.imageMap.get(buttonCode)).length <= 2) {
									mValue++;
									mValue %= ((FrameSet[]) remocon.imageMap.get(buttonCode)).length;
								}
							} else {
								mValue = 1;
							}
							remocon.valueMap.put(buttonCode, mValue);
							if (remocon.valueMap.containsKey(26)) {
								remocon.valueMap.remove(Integer.valueOf(26));
							}
							if (remocon.valueMap.containsKey(39)) {
								remocon.valueMap.remove(Integer.valueOf(39));
							}
							remocon.valueMap.put(52, 0);
							break;
						}
						case 103: {
							int mValue;
							if (remocon.valueMap.containsKey(buttonCode)) {
								mValue = (Integer) remocon.valueMap.get(buttonCode);
								if (((FrameSet[]) remocon.imageMap.get(buttonCode)).length <= 2) {
									mValue++;
									mValue %= ((FrameSet[]) remocon.imageMap.get(buttonCode)).length;
								}
							} else {
								mValue = 1;
							}
							remocon.valueMap.put(buttonCode, mValue);
							remocon.valueMap.put(52, 0);
							break;
						}
						case 10: {
							int mUpKey = 0;
							// Modes 1 and 2 keep their level in key 102, changed only in mode 2.
							// Modes 0 and 3 use key 12. Steps clamp at the last frame set.
							if (mode != 0 && mode != 3) {
								if (mode == 2) {
									if (remocon.valueMap.containsKey(102)) {
										mUpKey = ((Integer) remocon.valueMap.get(102)).intValue() + 1;
										if (mUpKey >= ((FrameSet[]) remocon.imageMap.get(102)).length) {
											mUpKey = ((FrameSet[]) remocon.imageMap.get(102)).length - 1;
										}
									}
									remocon.valueMap.put(102, mUpKey);
								}
							} else {
								if (remocon.valueMap.containsKey(12)) {
									mUpKey = ((Integer) remocon.valueMap.get(12)).intValue() + 1;
									if (mUpKey >= ((FrameSet[]) remocon.imageMap.get(12)).length) {
										mUpKey = ((FrameSet[]) remocon.imageMap.get(12)).length - 1;
									}
								}
								remocon.valueMap.put(12, mUpKey);
							}
							break;
						}
						case 11: {
							if (mode != 0 && mode != 3) {
								if (mode == 2) {
									int mDownKey = 0;
									if (remocon.valueMap.containsKey(102)) {
										mDownKey = ((Integer) remocon.valueMap.get(102)).intValue() - 1;
										// Down steps stop at 0. A missing entry is written as 0 in
										// mode 2 but left absent for key 12.
										if (mDownKey <= 0)
											mDownKey = 0;
									}
									remocon.valueMap.put(102, mDownKey);
								}
							} else if (remocon.valueMap.containsKey(12)) {
								int mDownKey = ((Integer) remocon.valueMap.get(12)).intValue() - 1;
								if (mDownKey <= 0)
									mDownKey = 0;
								remocon.valueMap.put(12, mDownKey);
							}
							if (remocon.valueMap.containsKey(26)) {
								remocon.valueMap.remove(Integer.valueOf(26));
							}
							break;
						}
						case 50: {
							int mVolKey = 0;
							if (remocon.valueMap.containsKey(52)) {
								mVolKey = ((Integer) remocon.valueMap.get(52)).intValue() + 1;
								if (mVolKey >= ((FrameSet[]) remocon.imageMap.get(52)).length) {
									mVolKey = ((FrameSet[]) remocon.imageMap.get(52)).length - 1;
								}
							}
							// In modes 0 and 3, volume has no values 1..9. One step up from 0
							// gives 1, which is raised to 10.
							if ((mode == 0 || mode == 3) && mVolKey > 0 && mVolKey < 10)
								mVolKey = 10;
							remocon.valueMap.put(52, mVolKey);
							break;
						}
						case 51: {
							int mVolKey2 = 0;
							if (remocon.valueMap.containsKey(52)) {
								mVolKey2 = ((Integer) remocon.valueMap.get(52)).intValue() - 1;
								if (mVolKey2 <= 0)
									mVolKey2 = 0;
							}
							if (mode != 0 && mode != 3) {
								if (mode == 1 && mVolKey2 <= 0)
									mVolKey2 = 1;
							} else if (mVolKey2 > 0 && mVolKey2 < 10) {
								mVolKey2 = 0;
							}
							remocon.valueMap.put(52, mVolKey2);
							break;
						}
						case 52:
							if (remocon.valueMap.containsKey(52)) {
								int mVolKey3 = (Integer) remocon.valueMap.get(52);
								if (mode != 0 && mode != 3) {
									if (mode == 1 && mVolKey3 <= 0)
										mVolKey3 = 1;
								} else if (mVolKey3 > 0 && mVolKey3 < 10) {
									mVolKey3 = 10;
								}
								remocon.valueMap.put(52, mVolKey3);
							}
							break stateUpdate;
						default:
							// pos is -1 only when the header has frame sets. In that case the
							// key's own entry starts at 0 or toggles; otherwise the header's fixed
							// value is stored under pos.
							if (pos == -1) {
								int mValueTemp;
								if (remocon.valueMap.containsKey(buttonCode)) {
									mValueTemp = (Integer) remocon.valueMap.get(buttonCode);
									if (((FrameSet[]) remocon.imageMap.get(buttonCode)).length <= 2) {
										mValueTemp++;
										mValueTemp %= ((FrameSet[]) remocon.imageMap.get(buttonCode)).length;
									}
								} else {
									mValueTemp = 0;
								}
								remocon.valueMap.put(buttonCode, mValueTemp);
							} else {
								remocon.valueMap.put(pos, (int) keyValue2);
							}
							break stateUpdate;
						}
						remocon.clearSelections();
					}

					// While key 39 is active, key 12 is held at 7 or above in mode 0 and at 5 or
					// below in mode 3.
					if (remocon.valueMap.containsKey(39) && ((Integer) remocon.valueMap.get(39)).intValue() > 0) {
						if (remocon.valueMap.containsKey(9))
							mode = (Integer) remocon.valueMap.get(9);
						if (mode == 0) {
							if (((Integer) remocon.valueMap.get(12)).intValue() < 7)
								remocon.valueMap.put(12, 7);
						} else if (mode == 3 && ((Integer) remocon.valueMap.get(12)).intValue() > 5) {
							remocon.valueMap.put(12, 5);
						}
					}

					// write the bits of every selected option into the signals
					for (Integer key : (Set<Integer>) remocon.valueMap.keySet()) {
						int mKey = key;
						if (mKey == 3)
							continue;

						Integer mValue = (Integer) remocon.valueMap.get(mKey);
						if (!remocon.imageMap.containsKey(mKey))
							continue;
						if (mKey != 9 && mKey != 12 && mKey != 52 && mKey != 102
								&& mKey != 109 && mKey != 110 && mKey != 111)
							continue;

						if ((mKey != 110 && mKey != 111) || mValue.intValue() != 0) {
							IrFrame[] subframe = ((FrameSet[]) remocon.imageMap.get(mKey))[mValue.intValue()].frames;
							if (subframe != null) {
								for (int j = 0; j < subframe.length; j++) {
									Log.v("bit cal", String.format(
											"Index[%d] pos[%d] len[%d] data[%X]",
											subframe[j].type,
											subframe[j].repeat,
											subframe[j].bitLength,
											subframe[j].data[0]));
									// type selects which signal to patch, and indexes outside the
									// signal list are skipped. repeat is the first bit position
									// written and bitLength the number of bits. Writing stops at
									// the signal's bit count, held in code.
									if (subframe[j].type < length) {
										for (int k = 0; k < subframe[j].bitLength; k++) {
											SignalData target = signals[subframe[j].type];
											if (subframe[j].repeat + k >= target.code)
												break;
											// Bits are taken MSB first. For example, repeat 10 and
											// k 3 give bit 13, which is byte 1, s = 5, mask 0x04.
											// Source bit k = 3 is read with mask 0x10 from
											// data[0].
											int p = k / 8;
											int q = k % 8;

											boolean replace = (subframe[j].data[p] & 1 << 7 - q) > 0;

											int r = (subframe[j].repeat + k) / 8;
											int s = (subframe[j].repeat + k) % 8;
											int mask = 1 << 7 - s;

											// The target bit is cleared first and set only when
											// the source bit is 1, so a 0 in the frame overwrites
											// an earlier 1.
											target.data[r] = (byte) (target.data[r] & ~mask);
											if (replace) {
												signals[subframe[j].type].data[r] |= mask;
											}
										}
									}
								}
							}
						}
					}

					SignalData[] newSignal = new SignalData[length];

					if (buttonCode != 21 && buttonCode != 22 && buttonCode != 23) {
						for (int i = 0; i < length; i++) {
							byte code = signals[i].code;
							byte[] data = signals[i].data;
							data = Arrays.copyOf(data, data.length);
							(newSignal[i] = new SignalData()).set(code, data);
						}
					} else {
						// these keys send 40 extra bits
						for (int i = 0; i < length; i++) {
							// Keys 21, 22 and 23 lengthen each signal by 40 bits. The byte count
							// is the rounded-up bits / 8; for example, code 48 becomes 88 bits, or
							// 11 bytes. The old bytes are copied to the front and the added bytes
							// start as zero.
							byte code = (byte) (signals[i].code + 40);
							byte[] data = new byte[code % 8 > 0 ? code / 8 + 1 : code / 8];
							System.arraycopy(signals[i].data, 0, data, 0,
									signals[i].data.length);
							(newSignal[i] = new SignalData()).set(code, data);
						}
					}

					// The pressed key's own frame is applied last, after any lengthening, so its
					// bits take precedence over the option bits written above. Key 3 is never
					// written, both here and in the loop above.
					if (keyValue != 3 && remocon.valueMap.containsKey(keyValue)) {
						Integer mValue = (Integer) remocon.valueMap.get(keyValue);
						IrFrame[] subframe = ((FrameSet[]) remocon.imageMap.get(keyValue))[mValue.intValue()].frames;
						if (subframe != null) {
							for (int j = 0; j < subframe.length; j++) {
								if (subframe[j].type < length) {
									for (int k = 0; k < subframe[j].bitLength; k++) {
										SignalData target = newSignal[subframe[j].type];
										if (subframe[j].repeat + k >= target.code)
											break;
										int p = k / 8;
										int q = k % 8;

										boolean replace = (subframe[j].data[p] & 1 << 7 - q) > 0;

										int r = (subframe[j].repeat + k) / 8;
										int s = (subframe[j].repeat + k) % 8;
										int mask = 1 << 7 - s;

										target.data[r] = (byte) (target.data[r] & ~mask);
										if (replace) {
											byte[] data = newSignal[subframe[j].type].data;
											data[r] = (byte) (mask | data[r]);
										}
									}
								}
							}
						}
					}

					if (remocon.modelCode == 103) {
						// rotating high nibble plus trailing byte checksum
						for (int i = 0; i < length; i++) {
							byte[] first = newSignal[i].data;
							// Keeps the low nibble of the first byte and replaces the high nibble
							// with the rotating d1 value. This must happen before the checksum,
							// which covers that byte.
							first[0] = (byte) (first[0] & 0x0f | d1[cycle]);

							// The checksum is the byte-wrapped sum of every byte except the last,
							// stored in the last byte. For example, 0x10, 0x20, 0x30 give 0x60,
							// and 0x80 + 0x90 gives 0x10.
							byte sum = 0;
							byte[] data = newSignal[i].data;
							for (int j = 0; j < data.length - 1; j++) {
								sum += data[j];
							}

							data[data.length - 1] = sum;
						}
					}

					// These cases set the dirty flags on related configs from the new value of the
					// pressed key. Config 107 may be absent, so it alone is null-checked.
					switch (buttonCode) {
					case 103: {
						int mValue = remocon.valueMap.containsKey(Integer.valueOf(103))
								? ((Integer) remocon.valueMap.get(Integer.valueOf(103))).intValue() : 0;
						remocon.findConfig(105).dirty = false;
						remocon.findConfig(106).dirty = false;
						RemoteCommand config107 = remocon.findConfig(107);
						if (config107 != null) {
							config107.dirty = false;
						}
						boolean dirty = mValue > 0;
						remocon.findConfig(10).dirty = dirty;
						remocon.findConfig(11).dirty = dirty;
						remocon.findConfig(12).dirty = dirty;
						remocon.findConfig(42).dirty = dirty;
						remocon.findConfig(43).dirty = dirty;
						remocon.findConfig(44).dirty = dirty;
						remocon.findConfig(52).dirty = dirty;
						remocon.findConfig(51).dirty = dirty;
						remocon.findConfig(50).dirty = dirty;
						remocon.findConfig(26).dirty = dirty;
						remocon.findConfig(39).dirty = dirty;
						remocon.findConfig(46).dirty = dirty;
						button.selected = true;
						break;
					}
					case 46: {
						int mValue = remocon.valueMap.containsKey(Integer.valueOf(46))
								? ((Integer) remocon.valueMap.get(Integer.valueOf(46))).intValue() : 0;
						remocon.findConfig(10).dirty = false;
						remocon.findConfig(11).dirty = false;
						remocon.findConfig(12).dirty = false;
						remocon.findConfig(42).dirty = false;
						remocon.findConfig(43).dirty = false;
						remocon.findConfig(44).dirty = false;
						remocon.findConfig(105).dirty = false;
						remocon.findConfig(106).dirty = false;
						RemoteCommand config107 = remocon.findConfig(107);
						if (config107 != null) {
							config107.dirty = false;
						}
						if (mValue > 0) {
							remocon.findConfig(52).dirty = true;
							remocon.findConfig(51).dirty = true;
							remocon.findConfig(50).dirty = true;
							remocon.findConfig(103).dirty = true;
						} else {
							remocon.findConfig(103).dirty = false;
							remocon.findConfig(52).dirty = false;
							remocon.findConfig(51).dirty = false;
							remocon.findConfig(50).dirty = false;
						}
						button.selected = true;
						break;
					}
					case 39: {
						int mValue = remocon.valueMap.containsKey(Integer.valueOf(39))
								? ((Integer) remocon.valueMap.get(Integer.valueOf(39))).intValue() : 0;
						remocon.findConfig(10).dirty = false;
						remocon.findConfig(11).dirty = false;
						remocon.findConfig(12).dirty = false;
						remocon.findConfig(42).dirty = false;
						remocon.findConfig(43).dirty = false;
						remocon.findConfig(44).dirty = false;
						remocon.findConfig(105).dirty = false;
						remocon.findConfig(106).dirty = false;
						RemoteCommand config107 = remocon.findConfig(107);
						if (config107 != null) {
							config107.dirty = false;
						}
						if (mValue > 0) {
							remocon.findConfig(52).dirty = true;
							remocon.findConfig(51).dirty = true;
							remocon.findConfig(50).dirty = true;
							remocon.findConfig(103).dirty = true;
						} else {
							remocon.findConfig(103).dirty = false;
							remocon.findConfig(52).dirty = false;
							remocon.findConfig(51).dirty = false;
							remocon.findConfig(50).dirty = false;
						}
						button.selected = true;
						break;
					}
					case 26: {
						int mValue = remocon.valueMap.containsKey(Integer.valueOf(26))
								? ((Integer) remocon.valueMap.get(Integer.valueOf(26))).intValue() : 0;
						if (mValue > 0) {
							remocon.findConfig(10).dirty = true;
							remocon.findConfig(11).dirty = true;
							remocon.findConfig(12).dirty = true;
							remocon.findConfig(42).dirty = true;
							remocon.findConfig(43).dirty = true;
							remocon.findConfig(44).dirty = true;
							remocon.findConfig(105).dirty = true;
							remocon.findConfig(106).dirty = true;
							RemoteCommand config107 = remocon.findConfig(107);
							if (config107 != null) {
								config107.dirty = true;
							}
							remocon.findConfig(52).dirty = true;
							remocon.findConfig(51).dirty = true;
							remocon.findConfig(50).dirty = true;
							remocon.findConfig(103).dirty = true;
						} else {
							remocon.findConfig(10).dirty = false;
							remocon.findConfig(11).dirty = false;
							remocon.findConfig(12).dirty = false;
							remocon.findConfig(42).dirty = false;
							remocon.findConfig(43).dirty = false;
							remocon.findConfig(44).dirty = false;
							remocon.findConfig(105).dirty = false;
							remocon.findConfig(106).dirty = false;
							RemoteCommand config107 = remocon.findConfig(107);
							if (config107 != null) {
								config107.dirty = false;
							}
							remocon.findConfig(103).dirty = false;
							remocon.findConfig(52).dirty = false;
							remocon.findConfig(51).dirty = false;
							remocon.findConfig(50).dirty = false;
						}
						button.selected = true;
						break;
					}
					}

					// When the flag is 0, the key's entry is removed after the signal is built, so
					// its value is sent once and not kept. The header-less path removes pos, not
					// buttonCode.
					if (extraFlag == 0) {
						FrameSet[] buttons = extra.sendCode.buttons;
						remocon.valueMap.remove(buttons == null ? Integer.valueOf(pos) : Integer.valueOf(buttonCode));
					}

					return newSignal;
				}
			}
		}

		return null;
	}
}
