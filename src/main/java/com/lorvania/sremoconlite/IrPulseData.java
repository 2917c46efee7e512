/*
 * Holds two alternative lists of pulse durations in microseconds and converts the one chosen by
 * usePrimary into carrier ticks. Entries alternate between mark and space, starting with a mark at
 * index 0. fromBytes, toBytes and getTotalSize form a length-prefixed binary round trip, and they
 * read both arrays, so both must be non-null. toShortArray gives raw tick counts. toSignalBytes
 * calls getTotalDuration to size its buffer, and both apply the same sending offset and rounding
 * per entry. tickMicros is set once when the class loads, so a later change to the carrier
 * frequency does not reach it.
 */
package com.lorvania.sremoconlite;

import java.util.Arrays;

// IR pulse timing data (microseconds) with two alternative timing sequences
public class IrPulseData {

  public int type = 0;
  public int[] primaryTimings = null;
  public int[] secondaryTimings = null;
  /**
   * Chooses which array toShortArray, toSignalBytes and getTotalDuration read; true selects
   * primaryTimings.
   */
  public boolean usePrimary = true;

  // microseconds per carrier tick
  static double tickMicros;
  static {
    // For example, a 40000 Hz carrier gives 25 µs per tick.
    tickMicros = 1000000.0 / AppUtil.getCarrierFrequency();
  }

  /**
   * Both arrays stay null until fromBytes or direct assignment fills them.
   */
  public IrPulseData() {
  }

  // create from the given arrays, copying the given number of entries
  public IrPulseData(int[] primaryTimings, int primaryLength, int[] secondaryTimings, int secondaryLength) {
    // A length of zero or less leaves that array null, not empty; Arrays.copyOf pads with zeros
    // when the length exceeds the source array.
    if (primaryLength > 0) {
      this.primaryTimings = Arrays.copyOf(primaryTimings, primaryLength);
    }
    if (secondaryLength > 0) {
      this.secondaryTimings = Arrays.copyOf(secondaryTimings, secondaryLength);
    }
  }

  // deserialize from byte array
  public void fromBytes(byte[] input, int length) {
    // Reads from offset 0 and ignores length. The header holds byte counts, so dividing by 4
    // gives the int count; an odd count leaves trailing bytes unread.
    ArrayByte barr = new ArrayByte(input);
    barr.setPosition(0);
    short primaryBytes = barr.readShort();
    short secondaryBytes = barr.readShort();
    primaryTimings = new int[primaryBytes / 4];
    secondaryTimings = new int[secondaryBytes / 4];
    for (int idx = 0; idx < primaryTimings.length; idx++) {
      primaryTimings[idx] = barr.readInt();
    }
    for (int idx = 0; idx < secondaryTimings.length; idx++) {
      secondaryTimings[idx] = barr.readInt();
    }
  }

  // serialize into byte array
  public byte[] toBytes() {
    byte[] output = null;
    // Layout: the primary-array byte count (short), the secondary-array byte count (short), then the primary
    // ints, then the secondary ints.
    ArrayByte barr = new ArrayByte(getTotalSize());
    barr.setPosition(0);
    int idx;
    // Byte counts, not entry counts, are stored, which is why fromBytes divides by 4.
    barr.writeShort(primaryTimings.length * 4);
    barr.writeShort(secondaryTimings.length * 4);
    for (idx = 0; idx < primaryTimings.length; idx++) {
      barr.writeInt(primaryTimings[idx]);
    }
    for (idx = 0; idx < secondaryTimings.length; idx++) {
      barr.writeInt(secondaryTimings[idx]);
    }
    output = barr.getData();
    return output;
  }

  // for serialization into byte array
  public short getTotalSize() {
    short result = 0;
    // Example: 3 primary and 5 secondary entries give 12 + 20 + 4 = 36 bytes. The short overflows above
    // 32767 bytes.
    result += primaryTimings.length * 4 + secondaryTimings.length * 4 + 4;
    return result;
  }

  // convert to 16bit tick counts, padded to an even length
  public short[] toShortArray() {
    int idx;
    if (usePrimary) {
      int size = primaryTimings.length;
      // An odd count gets one extra slot so the result ends on a mark/space pair.
      if (primaryTimings.length % 2 == 1)  size += 1;
      short[] result = new short[size];
      Arrays.fill(result, 0, size, (short)0);
      short temp = 0;
      int index = 0;
      for (idx = 0; idx < primaryTimings.length; idx++) {
        double newTemp = primaryTimings[idx];
        // For example, at 25 µs per tick, 560 µs gives round(22.4) = 22 ticks.
        temp = (short)Math.round(newTemp / tickMicros);
        result[index++] = temp;
      }
      // The padding slot repeats the last tick count, not zero.
      if (primaryTimings.length % 2 == 1) {
        result[index++] = temp;
      }
      return result;
    } else {
      // Same conversion as above, applied to secondaryTimings.
      int size = secondaryTimings.length;
      if (secondaryTimings.length % 2 == 1)  size += 1;
      short[] result = new short[size];
      Arrays.fill(result, 0, size, (short)0);
      short temp = 0;
      int index = 0;
      for (idx = 0; idx < secondaryTimings.length; idx++) {
        double newTemp = secondaryTimings[idx];
        temp = (short)Math.round(newTemp / tickMicros);
        result[index++] = temp;
      }
      if (secondaryTimings.length % 2 == 1) {
        result[index++] = temp;
      }
      return result;
    }
  }

  // convert to one byte per tick signal array
  public byte[] toSignalBytes() {
    // The 750 extra samples hold 300 leading low samples (index starts at 300) and a tail that the
    // ending value fills.
    byte[] result = new byte[getTotalDuration() + 750];
    // 0xff as a byte is -1; marks use it, spaces use 0.
    byte highData = (byte)0xff;
    byte lowData = 0;
    byte ending = 3;
    Arrays.fill(result, 0, result.length, lowData);
    // The offset is added to each mark and subtracted from each space, so a mark/space pair keeps
    // about the same total. For example, with offset 10 and 25 µs ticks, 560/560 becomes
    // round(570/25)=23 high and round(550/25)=22 low.
    int compensation = AppUtil.getSendingOffset((byte)10);
    int temp = 0;
    int index = 300;
    if (usePrimary) {
      for (int idx = 0; idx < primaryTimings.length; idx++) {
        if (idx % 2 == 0) {
          double dv = tickMicros;
          double newTemp = primaryTimings[idx] + compensation;
          temp = (int)Math.round(newTemp / dv);
          // A mark that rounds to zero or below is forced to 5 ticks so it stays visible; spaces
          // have no such floor.
          if (temp <= 0)  temp = 5;
          Arrays.fill(result, index, index + temp, highData);
        } else {
          double dv = tickMicros;
          double newTemp = primaryTimings[idx] - compensation;
          temp = (int)Math.round(newTemp / dv);
          Arrays.fill(result, index, index + temp, lowData);
        }
        index += temp;
      }
      // An odd count ends with a space as long as the last mark. getTotalDuration does not count
      // this space, so it uses up part of the trailing margin.
      if (primaryTimings.length % 2 == 1) {
        Arrays.fill(result, index, index + temp, lowData);
        index += temp;
      }
    } else {
      for (int idx = 0; idx < secondaryTimings.length; idx++) {
        if (idx % 2 == 0) {
          double dv = tickMicros;
          double newTemp = secondaryTimings[idx] + compensation;
          temp = (int)Math.round(newTemp / dv);
          if (temp <= 0)  temp = 5;
          Arrays.fill(result, index, index + temp, highData);
        } else {
          double dv = tickMicros;
          double newTemp = secondaryTimings[idx] - compensation;
          temp = (int)Math.round(newTemp / dv);
          Arrays.fill(result, index, index + temp, lowData);
        }
        index += temp;
      }
      if (secondaryTimings.length % 2 == 1) {
        Arrays.fill(result, index, index + temp, lowData);
        index += temp;
      }
    }
    // Everything after the last pulse is set to 3, marking the end of the signal.
    Arrays.fill(result, index, result.length, ending);
    return result;
  }

  // total signal length in ticks
  public int getTotalDuration() {
    int length = 0;
    int temp = 0;
    // Must stay in step with toSignalBytes: the offset, the rounding and the 5-tick floor are
    // repeated here so that the buffer size matches what is written.
    int compensation = AppUtil.getSendingOffset((byte)10);
    int idx;
    if (usePrimary) {
      for (idx = 0; idx < primaryTimings.length; idx++) {
        if (idx % 2 == 0) {
          double dv = tickMicros;
          double newTemp = primaryTimings[idx] + compensation;
          temp = (int)Math.round(newTemp / dv);
          if (temp <= 0)  temp = 5;
        } else {
          double dv = tickMicros;
          double newTemp = primaryTimings[idx] - compensation;
          temp = (int)Math.round(newTemp / dv);
        }
        length += temp;
      }
    } else {
      for (idx = 0; idx < secondaryTimings.length; idx++) {
        if (idx % 2 == 0) {
          double dv = tickMicros;
          double newTemp = secondaryTimings[idx] + compensation;
          temp = (int)Math.round(newTemp / dv);
          if (temp <= 0)  temp = 5;
        } else {
          double dv = tickMicros;
          double newTemp = secondaryTimings[idx] - compensation;
          temp = (int)Math.round(newTemp / dv);
        }
        length += temp;
      }
    }
    return length;
  }

}
