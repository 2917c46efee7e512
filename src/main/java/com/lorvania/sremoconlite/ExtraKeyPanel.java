package com.lorvania.sremoconlite;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import java.util.Arrays;
import java.util.Set;

class ExtraKeyPanel extends LinearLayout implements HandlerHost.KeyCallback {

   // Scroll view that leaves touch events to the owner panel while it is dragging.
   public class InterceptScrollView extends ScrollView {
      ExtraKeyPanel owner;

      public InterceptScrollView(Context context) {
         super(context);
      }

      @Override
      public boolean onInterceptTouchEvent(MotionEvent event) {
         // While dragging, interception is refused unless the owner panel also intercepts the
         // event, so a drag in progress is not taken over by scrolling; otherwise the normal
         // scroll interception applies.
         if (ExtraKeyPanel.this.dragging && !owner.onInterceptTouchEvent(event)) {
            return false;
         }
         return super.onInterceptTouchEvent(event);
      }
   }

   public static ExtraKeyPanel instance;
   public static int cycle;
   /**
    * Both offsets are fixed when the class is initialised, so a later change to
    * MyRemocon.contentHeight does not reach them.
    */
   private static final int baseOffset = MyRemocon.contentHeight - 140;
   private static int baseOffsetCopy = MyRemocon.contentHeight - 140;
   RemoconCanvas panel;
   WindowManager windowManager;
   WindowManager.LayoutParams layoutParams;
   WindowManager.LayoutParams overlayParams;
   int touchX;
   int touchY;
   boolean dragging;
   boolean attached;
   int downX;
   int downY;
   int moveCount;
   public Context context = null;
   ImageView touchImage = null;
   ImageView topImage = null;
   public String[] labels = null;
   RemoconButtonAdapter adapter = null;
   IrRecorder settings = new IrRecorder();
   ButtonPanel buttonPanel = null;
   InfoPanel fanPanel = null;
   PageButtonPanel bottomPanel = null;
   MyRemocon remocon = null;
   InterceptScrollView scrollView = null;
   RemoconLayout remoconLayout = null;
   final String label;
   private Integer[] drawableIds;
   int[] colorA;
   int[] colorB;
   int[] airFreshIds;
   int[] colorD;
   int[] heatButtonIds;
   int[] autoButtonIds;
   int[] fanSpeedIds;
   int[] colOffsets;
   int[] cellSizes;
   int[] iconsSwing;
   int[] iconsWind;
   int[] iconsMode;
   int[] iconsTimer;
   View.OnClickListener clickListener;
   Handler handler;
   Handler uiHandler;

   /**
    * Only the first count / 4 nibbles are summed, so count is a bit count. For example, count 16
    * sums four nibbles, which covers the first two bytes. The sum wraps in a byte, and only its
    * low four bits, reversed, come back.
    */
   public static byte checksum(byte[] data, int count) {
      byte[] nibbles = new byte[data.length * 2];

      for(int i = 0; i < data.length; ++i) {
         // The mask with 15 strips the sign bits that >> copies in from a negative byte. For 0xA5
         // this gives high 0xA and low 0x5.
         byte high = (byte)(data[i] >> 4 & 15);
         byte low = (byte)(data[i] & 15);
         // each nibble is stored with its four bits reversed
         nibbles[i * 2] = (byte)(high >> 3 & 1 | ((high & 1) << 3 | (high >> 1 & 1) << 2 | (high >> 2 & 1) << 1));
         nibbles[i * 2 + 1] = (byte)(low >> 3 & 1 | ((low & 1) << 3 | (low >> 1 & 1) << 2 | (low >> 2 & 1) << 1));
      }

      byte sum = 0;

      for(int i = 0; i < nibbles.length && i < count / 4; ++i) {
         sum = (byte)(sum + nibbles[i]);
      }

      // The result is the low nibble of the sum with its bits reversed. The upper four bits of the
      // sum are dropped, so a sum of 0x13 returns 0xC.
      return (byte)(sum >> 3 & 1 | ((sum & 1) << 3 | (sum >> 1 & 1) << 2 | (sum >> 2 & 1) << 1));
   }

   /**
    * The shift sign-extends, but only bits 0 to 7 are tested, so a negative byte still counts
    * correctly. For -1 the result is 8.
    */
   public static int countBits(byte data) {
      int count = 0;

      for(int j = 0; j < 8; ++j) {
         if ((data >> j & 1) == 1) {
            ++count;
         }
      }

      return count;
   }

   /**
    * Returns null when btn is null, when the config has no data, or when the config type is not
    * 13. Otherwise it returns copies of the signal templates with the current valueMap state
    * written into them. It also mutates data.valueMap, the dirty flags and the static cycle.
    */
   public static SignalData[] buildPacket(RemoconLayout data, RemoconButton btn) {
      byte[] msgBits = {-64, -48, -32, -16};
      Boolean reload = Boolean.FALSE;
      // The counter advances on every call, even one that returns null, and stays within 0 to 3 so
      // it can index msgBits.
      cycle = (cycle + 1) % 4;
      if (btn != null) {
         RemoteCommand config = btn.getExtra();
         SendCode sendCode = config.sendCode;
         short state = sendCode.flags;
         int index = btn.flags & 0xff;
         int linkedValue;
         int targetIndex;
         int linkedIndex;
         if (sendCode.buttons == null) {
            // the button sets the value of another key
            linkedIndex = sendCode.extraFirst & 0xff;
            linkedValue = sendCode.extraSecond;
            // The state is taken from the linked key's config rather than the pressed button's own
            // config, so the removal check at the end follows the linked key.
            state = data.findConfig(linkedIndex).sendCode.flags;
            targetIndex = linkedIndex;
         } else {
            targetIndex = index;
            linkedValue = -1;
            linkedIndex = -1;
         }
         if (config.hasData()) {
            SendCode code1 = config.sendCode;
            int remoconId = code1.remoconId;
            short remoconType = code1.type;
            // Index 1 clears the whole valueMap and keeps only a remapped mode and any temperature
            // and wind already set. Any other state held under other keys is lost.
            if (config.type == 13) {
               SignalData[] source;
               if (index == 1) {
                  source = data.signalsA;
                  int mode;
                  // A missing key 9, or mode 1 or 2, falls back to 0. Mode 3 maps to 8, mode 4
                  // maps to 9, and every other mode maps to 5. The block near the end maps these
                  // back to 0 to 4.
                  if (!data.valueMap.containsKey(9)
                        || (mode = ((Integer) data.valueMap.get(Integer.valueOf(9))).intValue()) == 2
                        || mode == 1) {
                     mode = 0;
                  }
                  int temperature;
                  if (data.valueMap.containsKey(12)) {
                     temperature = (Integer) data.valueMap.get(12);
                  } else {
                     temperature = -1;
                  }
                  int wind;
                  if (data.valueMap.containsKey(20)) {
                     wind = (Integer) data.valueMap.get(20);
                  } else {
                     wind = -1;
                  }
                  data.valueMap.clear();
                  int newMode;
                  if (mode != 0) {
                     if (mode == 3) {
                        newMode = 8;
                     } else if (mode == 4) {
                        newMode = 9;
                     } else {
                        newMode = 5;
                     }
                  } else {
                     newMode = 5;
                  }
                  data.valueMap.put(9, newMode);
                  if (temperature >= 0) {
                     data.valueMap.put(12, temperature);
                  }
                  if (wind >= 0) {
                     data.valueMap.put(20, wind);
                  }
                  if (data.valueMap.containsKey(26)) {
                     data.valueMap.remove(Integer.valueOf(26));
                  }
                  data.clearSelections();
               } else if (index == 2) {
                  source = data.signalsB;
               } else {
                  source = data.signalsA;
               }

               // The templates are deep-copied so the bit writes below never change data.signalsA
               // or data.signalsB.
               int length = source.length;
               SignalData[] signals = new SignalData[length];
               for (int i = 0; i < source.length; i++) {
                  SignalData signal = source[i];
                  byte count = signal.code;
                  byte[] array = Arrays.copyOf(signal.data, signal.data.length);
                  (signals[i] = new SignalData()).set(count, array);
               }
               // Index 2 returns the plain template copy before any state changes. It does not
               // touch valueMap, cycle-based bytes or dirty flags.
               if (index == 2) {
                  return signals;
               }

               switch (index) {
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                     if (data.valueMap.containsKey(26)) {
                        data.valueMap.remove(Integer.valueOf(26));
                     }
                     data.clearSelections();
                     break;
                  default:
                     break;
               }

               if (index != 1) {
                  if (index == 26) {
                     data.valueMap.put(9, 0);
                     int value;
                     if (data.valueMap.containsKey(index)) {
                        value = (Integer) data.valueMap.get(index);
                        // A key whose image list has two or fewer entries toggles around its list.
                        // A longer list keeps its value unchanged on each press. A key not yet in
                        // the map starts at 1.
                        if (((IrPacket[]) data.imageMap.get(index)).length <= 2) {
                           value++;
                           value %= ((IrPacket[]) data.imageMap.get(index)).length;
                        }
                     } else {
                        value = 1;
                     }
                     data.valueMap.put(index, value);
                     if (data.valueMap.containsKey(45)) {
                        data.valueMap.remove(Integer.valueOf(45));
                     }
                     if (data.valueMap.containsKey(46)) {
                        data.valueMap.remove(Integer.valueOf(46));
                     }
                     data.valueMap.put(13, 0);
                     data.valueMap.put(14, 0);
                     data.clearSelections();
                  } else if (index == 10) {
                     int value = 0;
                     if (data.valueMap.containsKey(12)) {
                        value = ((Integer) data.valueMap.get(12)).intValue() + 1;
                        // Temperature up stops at the last image index rather than wrapping
                        // around.
                        if (value >= ((IrPacket[]) data.imageMap.get(12)).length) {
                           value = ((IrPacket[]) data.imageMap.get(12)).length - 1;
                        }
                     }
                     data.valueMap.put(12, value);
                     if (data.valueMap.containsKey(26)) {
                        data.valueMap.remove(Integer.valueOf(26));
                     }
                     data.clearSelections();
                  } else if (index == 11) {
                     int value = 0;
                     if (data.valueMap.containsKey(12)) {
                        value = ((Integer) data.valueMap.get(12)).intValue() - 1;
                        // Temperature down stops at 0. A key 12 that was never set becomes 0, both
                        // here and in the up branch.
                        if (value <= 0) {
                           value = 0;
                        }
                     }
                     data.valueMap.put(12, value);
                     if (data.valueMap.containsKey(26)) {
                        data.valueMap.remove(Integer.valueOf(26));
                     }
                     data.clearSelections();
                  } else if (index == 13 || index == 14) {
                     int value;
                     if (data.valueMap.containsKey(index)) {
                        value = (Integer) data.valueMap.get(index);
                        if (((IrPacket[]) data.imageMap.get(index)).length <= 2) {
                           value++;
                           value %= ((IrPacket[]) data.imageMap.get(index)).length;
                        }
                     } else {
                        value = 1;
                     }
                     data.valueMap.put(index, value);
                     data.clearSelections();
                  } else if (index == 45) {
                     int value;
                     if (data.valueMap.containsKey(index)) {
                        value = (Integer) data.valueMap.get(index);
                        if (((IrPacket[]) data.imageMap.get(index)).length <= 2) {
                           value++;
                           value %= ((IrPacket[]) data.imageMap.get(index)).length;
                        }
                     } else {
                        value = 1;
                     }
                     data.valueMap.put(index, value);
                     if (data.valueMap.containsKey(26)) {
                        data.valueMap.remove(Integer.valueOf(26));
                        reload = Boolean.TRUE;
                     }
                     if (data.valueMap.containsKey(46)) {
                        data.valueMap.remove(Integer.valueOf(46));
                     }
                     data.clearSelections();
                  } else if (index == 46) {
                     int value;
                     if (data.valueMap.containsKey(index)) {
                        value = (Integer) data.valueMap.get(index);
                        if (((IrPacket[]) data.imageMap.get(index)).length <= 2) {
                           value++;
                           value %= ((IrPacket[]) data.imageMap.get(index)).length;
                        }
                     } else {
                        value = 1;
                     }
                     data.valueMap.put(index, value);
                     if (data.valueMap.containsKey(26)) {
                        data.valueMap.remove(Integer.valueOf(26));
                        reload = Boolean.TRUE;
                     }
                     if (data.valueMap.containsKey(45)) {
                        data.valueMap.remove(Integer.valueOf(45));
                     }
                     data.clearSelections();
                  } else {
                     // When linkedIndex is -1 the button cycles its own value, starting at 0.
                     // Otherwise it stores the fixed value taken from the other key.
                     if (linkedIndex == -1) {
                        if (data.valueMap.containsKey(index)) {
                           linkedValue = (Integer) data.valueMap.get(index);
                           if (((IrPacket[]) data.imageMap.get(index)).length <= 2) {
                              linkedValue++;
                              linkedValue %= ((IrPacket[]) data.imageMap.get(index)).length;
                           }
                        } else {
                           linkedValue = 0;
                        }
                        data.valueMap.put(index, linkedValue);
                     } else {
                        data.valueMap.put(linkedIndex, linkedValue);
                     }
                     switch (index) {
                        case 101:
                        case 102:
                        case 103:
                           // The mode is set to 0 before falling through, so 101 to 103 also clear
                           // key 26 and the selections.
                           data.valueMap.put(9, 0);
                           // fall through
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                           if (data.valueMap.containsKey(26)) {
                              data.valueMap.remove(Integer.valueOf(26));
                           }
                           data.clearSelections();
                           break;
                        default:
                           break;
                     }
                  }
               }

               // Key 3 is skipped. Temperature (12) is not written while mode 9 equals 1. This
               // lookup unboxes key 9 without a check, so valueMap must hold key 9 whenever any
               // key that appears in imageMap is present.
               for (Integer key : (Set<Integer>) data.valueMap.keySet()) {
                  int keyIndex = key;
                  if (keyIndex != 3) {
                     Integer value = (Integer) data.valueMap.get(keyIndex);
                     if (data.imageMap.containsKey(keyIndex)
                           && (((Integer) data.valueMap.get(Integer.valueOf(9))).intValue() != 1 || keyIndex != 12)) {
                        // only these keys write their bit fields into the frames here
                        if (keyIndex == 9 || keyIndex == 20 || keyIndex == 12 || keyIndex == 13 || keyIndex == 14) {
                           // The stored value selects which image's frames to apply, so it must be
                           // a valid index into that key's IrPacket array.
                           IrFrame[] iframes = ((IrPacket[]) data.imageMap.get(keyIndex))[value.intValue()].frames;
                           if (iframes != null) {
                              for (int ti = 0; ti < iframes.length; ti++) {
                                 Log.v("bit cal",
                                       String.format("Index[%d] pos[%d] len[%d] data[%X]",
                                       Byte.valueOf(iframes[ti].type), Byte.valueOf(iframes[ti].repeat), Byte.valueOf(iframes[ti].bitLength),
                                       Byte.valueOf(iframes[ti].data[0])));
                                 // Frames that name a signal outside the template count are
                                 // skipped. Bits past the target's code length are cut off.
                                 if (iframes[ti].type < length) {
                                    int bit = 0;
                                    while (true) {
                                       IrFrame frame = iframes[ti];
                                       if (bit >= frame.bitLength) {
                                          break;
                                       }
                                       byte offset = frame.repeat;
                                       SignalData target = signals[frame.type];
                                       // The type field picks the target signal and the repeat
                                       // field gives the bit offset within it. Source and target
                                       // bits are both read MSB first.
                                       if (offset + bit >= target.code) {
                                          break;
                                       }
                                       int pos_a = bit / 8;
                                       int ro_a = bit % 8;
                                       Boolean val = (frame.data[pos_a] & 1 << 7 - ro_a) > 0 ? Boolean.TRUE
                                             : Boolean.FALSE;
                                       int pos_b = (offset + bit) / 8;
                                       int ro_b = (offset + bit) % 8;
                                       byte[] targetData = target.data;
                                       byte old = targetData[pos_b];
                                       int mask = 1 << 7 - ro_b;
                                       // The target bit is cleared before it may be set, so a 0 in
                                       // the frame really overwrites a 1 left over from the
                                       // template.
                                       targetData[pos_b] = (byte) (old & ~mask);
                                       if (val) {
                                          signals[iframes[ti].type].data[pos_b] |= mask;
                                       }
                                       bit++;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               // The pressed or linked key is written last, so its bits take precedence over
               // anything the loop above wrote to the same positions.
               if (targetIndex != 3 && data.valueMap.containsKey(targetIndex)) {
                  Integer value = (Integer) data.valueMap.get(targetIndex);
                  IrFrame[] iframes = ((IrPacket[]) data.imageMap.get(targetIndex))[value.intValue()].frames;
                  if (iframes != null) {
                     for (int ti = 0; ti < iframes.length; ti++) {
                        if (iframes[ti].type < length) {
                           int bit = 0;
                           while (true) {
                              IrFrame frame = iframes[ti];
                              if (bit >= frame.bitLength) {
                                 break;
                              }
                              byte offset = frame.repeat;
                              SignalData target = signals[frame.type];
                              if (offset + bit >= target.code) {
                                 break;
                              }
                              int pos_a = bit / 8;
                              int ro_a = bit % 8;
                              Boolean val = (frame.data[pos_a] & 1 << 7 - ro_a) > 0 ? Boolean.TRUE : Boolean.FALSE;
                              int pos_b = (offset + bit) / 8;
                              int ro_b = (offset + bit) % 8;
                              byte[] targetData = target.data;
                              byte old = targetData[pos_b];
                              int mask = 1 << 7 - ro_b;
                              targetData[pos_b] = (byte) (old & ~mask);
                              if (val) {
                                 signals[iframes[ti].type].data[pos_b] |= mask;
                              }
                              bit++;
                           }
                        }
                     }
                  }
               }

               // The result is copied once more, so it does not share arrays with the signals
               // being worked on.
               SignalData[] ss = new SignalData[length];
               for (int i = 0; i < length; i++) {
                  SignalData signal = signals[i];
                  byte count = signal.code;
                  byte[] array = Arrays.copyOf(signal.data, signal.data.length);
                  (ss[i] = new SignalData()).set(count, array);
               }

               if (data.extraInt == 103) {
                  // rotating message bits in the first byte, sum of the other bytes in the last
                  for (int ti = 0; ti < length; ti++) {
                     byte[] first = ss[ti].data;
                     // Only the low nibble of byte 0 is kept, and the high nibble comes from
                     // msgBits[cycle]. The last byte is then set to the byte sum of all the other
                     // bytes, including the new byte 0, so the sum must be computed after this
                     // step. For example, with bytes 0x12 and 0x34 before the last byte, the last
                     // byte becomes 0x46.
                     first[0] = (byte) (first[0] & 0xf | msgBits[cycle]);
                     int a = 0;
                     byte d4 = 0;
                     byte[] frameData;
                     while (true) {
                        frameData = ss[ti].data;
                        if (a >= frameData.length - 1) {
                           break;
                        }
                        d4 += frameData[a];
                        a++;
                     }
                     frameData[frameData.length - 1] = d4;
                  }
               }

               // This undoes the remapping done for index 1: 5 to 9 map back to 0 to 4. The
               // unboxing fails if key 9 is absent.
               if (btn.flags == 1) {
                  switch ((Integer) data.valueMap.get(9)) {
                     case 5:
                        data.valueMap.put(9, 0);
                        break;
                     case 6:
                        data.valueMap.put(9, 1);
                        break;
                     case 7:
                        data.valueMap.put(9, 2);
                        break;
                     case 8:
                        data.valueMap.put(9, 3);
                        break;
                     case 9:
                        data.valueMap.put(9, 4);
                        break;
                     default:
                        break;
                  }
               }

               // When key 26 is present and greater than 0, the dependent keys are marked dirty.
               // If it is 0 or absent, they are cleared. Keys 15 to 19 are changed only when they
               // are present in valueMap.
               if (index == 26 || reload) {
                  if (data.valueMap.containsKey(26)) {
                     if (((Integer) data.valueMap.get(26)).intValue() > 0) {
                        data.findConfig(10).dirty = true;
                        data.findConfig(11).dirty = true;
                        data.findConfig(12).dirty = true;
                        data.findConfig(42).dirty = true;
                        data.findConfig(43).dirty = true;
                        data.findConfig(44).dirty = true;
                        if (data.valueMap.containsKey(16)) {
                           data.findConfig(16).dirty = true;
                        }
                        if (data.valueMap.containsKey(17)) {
                           data.findConfig(17).dirty = true;
                        }
                        if (data.valueMap.containsKey(18)) {
                           data.findConfig(18).dirty = true;
                        }
                        if (data.valueMap.containsKey(19)) {
                           data.findConfig(19).dirty = true;
                        }
                        if (data.valueMap.containsKey(15)) {
                           data.findConfig(15).dirty = true;
                        }
                     } else {
                        data.findConfig(10).dirty = false;
                        data.findConfig(11).dirty = false;
                        data.findConfig(12).dirty = false;
                        data.findConfig(42).dirty = false;
                        data.findConfig(43).dirty = false;
                        data.findConfig(44).dirty = false;
                        if (data.valueMap.containsKey(16)) {
                           data.findConfig(16).dirty = false;
                        }
                        if (data.valueMap.containsKey(17)) {
                           data.findConfig(17).dirty = false;
                        }
                        if (data.valueMap.containsKey(18)) {
                           data.findConfig(18).dirty = false;
                        }
                        if (data.valueMap.containsKey(19)) {
                           data.findConfig(19).dirty = false;
                        }
                        if (data.valueMap.containsKey(15)) {
                           data.findConfig(15).dirty = false;
                        }
                     }
                  } else {
                     data.findConfig(10).dirty = false;
                     data.findConfig(11).dirty = false;
                     data.findConfig(12).dirty = false;
                     data.findConfig(42).dirty = false;
                     data.findConfig(43).dirty = false;
                     data.findConfig(44).dirty = false;
                     if (data.valueMap.containsKey(16)) {
                        data.findConfig(16).dirty = false;
                     }
                     if (data.valueMap.containsKey(17)) {
                        data.findConfig(17).dirty = false;
                     }
                     if (data.valueMap.containsKey(18)) {
                        data.findConfig(18).dirty = false;
                     }
                     if (data.valueMap.containsKey(19)) {
                        data.findConfig(19).dirty = false;
                     }
                     if (data.valueMap.containsKey(15)) {
                        data.findConfig(15).dirty = false;
                     }
                  }
                  btn.selected = true;
               }

               // A state of 0 means the value is not kept after the frame is sent. The linked
               // key's entry is removed when the button sets another key, and the pressed key's
               // entry is removed otherwise.
               if (state == 0) {
                  IrPacket[] buttons = config.sendCode.buttons;
                  data.valueMap.remove(buttons == null ? Integer.valueOf(linkedIndex) : Integer.valueOf(index));
               }
               return ss;
            }
         }
      }
      return null;
   }
}
