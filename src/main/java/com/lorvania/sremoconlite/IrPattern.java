/*
 * Holds an infrared pattern as two arrays of alternating mark and space durations, and usePrimary
 * chooses which array the conversions read. parse and toBytes share one layout: a 4-byte
 * frequency, two 2-byte byte counts, then 4-byte durations with the primary array first.
 * getPulseData and toPulseBuffer turn durations into sample counts using the class-wide
 * tickPeriod. toPulseBuffer sizes its output with getTotalDuration, which repeats the same
 * per-duration rounding.
 */
package com.lorvania.sremoconlite;

import java.util.Arrays;

public class IrPattern {
    /**
     * Set once at class load to 1000000 divided by the frequency from AppUtil and shared by every
     * instance; it does not follow the carrierFrequency field. Dividing a duration by it
     * multiplies the duration by that frequency over one million.
     */
    static double tickPeriod;

    public int kind;
    public int carrierFrequency;

    public int[] primaryDurations;
    public int[] secondaryDurations;
    public boolean usePrimary;

    static {
        double freq = AppUtil.getCarrierFrequency();
        tickPeriod = 1000000.0 / freq;
    }

    public IrPattern() {
        kind = 0;
        carrierFrequency = 38000;
        primaryDurations = null;
        secondaryDurations = null;
        usePrimary = true;
    }

    /**
     * Copies only the first primaryLength and secondaryLength entries; a length of zero or less
     * leaves that array null, and toBytes needs the primary array non-null.
     */
    public IrPattern(int[] primaryDurations, int primaryLength, int[] secondaryDurations, int secondaryLength) {
        kind = 0;
        carrierFrequency = 38000;
        this.primaryDurations = null;
        this.secondaryDurations = null;
        usePrimary = true;

        if(primaryLength > 0) {
            this.primaryDurations = Arrays.copyOf(primaryDurations, primaryLength);
        }

        if(secondaryLength > 0) {
            this.secondaryDurations = Arrays.copyOf(secondaryDurations, secondaryLength);
        }
    }

    /**
     * Stores the given arrays themselves, so later changes made by the caller show through in this
     * pattern.
     */
    public void set(int frequency, int[] primaryDurations, int[] secondaryDurations) {
        carrierFrequency = frequency;
        this.primaryDurations = primaryDurations;
        this.secondaryDurations = secondaryDurations;

    }

    public void parse(byte[] data, int length) {
        ArrayByte buffer = new ArrayByte(data);
        buffer.setPosition(0);
        carrierFrequency = buffer.readInt();
        short primaryLength = buffer.readShort();
        short secondaryLength = buffer.readShort();
        // The stored lengths are byte counts, so each is divided by 4 to get the number of int
        // durations; a count of 12 gives three entries.
        primaryDurations = new int[primaryLength / 4];
        secondaryDurations = new int[secondaryLength / 4];
        for(int i = 0; i < primaryDurations.length; i++) {
            primaryDurations[i] = buffer.readInt();
        }
        for(int i = 0; i < secondaryDurations.length; i++) {
            secondaryDurations[i] = buffer.readInt();
        }
    }

    public byte[] toBytes() {
        ArrayByte buffer = new ArrayByte(getByteLength());
        buffer.setPosition(0);
        buffer.writeInt(carrierFrequency);
        buffer.writeShort(primaryDurations.length * 4);
        // A null secondary array is written as a zero count, so parse reads it back as an empty
        // array rather than null.
        int[] secondary = secondaryDurations != null ? secondaryDurations : new int[0];
        buffer.writeShort(secondary.length * 4);
        for(int i = 0; i < primaryDurations.length; i++) {
            buffer.writeInt(primaryDurations[i]);
        }
        for(int i = 0; i < secondary.length; i++) {
            buffer.writeInt(secondary[i]);
        }

        return buffer.getData();
    }

    /**
     * Counts the 4-byte frequency, the two 2-byte length fields and 4 bytes for each duration.
     * The primary array has to be non-null and a null secondary array counts as empty. The result
     * overflows short above 32767 bytes.
     */
    public short getByteLength() {
        return (short)(4 + primaryDurations.length * 4 + 4 + (secondaryDurations == null ? 0 : secondaryDurations.length) * 4);
    }

    /**
     * Converts each duration of the selected array to a rounded tick count stored as a short. For
     * an odd count it repeats the last value once more so that the result has even length.
     */
    public short[] getPulseData() {
        short[] buffer;
        int timeDuration;
        int index;
        short halfOnState;

        if(usePrimary) {
            timeDuration = 0;
            index = 0;
            halfOnState = 0;
            int arrayLength = primaryDurations.length;
            if(primaryDurations.length % 2 == 1) {
                arrayLength++;
            }
            buffer = new short[arrayLength];
            Arrays.fill(buffer, (short)0);
            while(index < primaryDurations.length) {
                // If AppUtil returns 48000, tickPeriod is about 20.833, and 9000, 4500 and 560
                // give 432, 216 and 27; the odd count then adds a fourth 27. The short cast keeps
                // only the low 16 bits of larger counts.
                timeDuration = (int)Math.round(primaryDurations[index] / tickPeriod);
                halfOnState = (short) ( timeDuration );
                buffer[index++] = (short)timeDuration;
            }
            // halfOnState holds the last value written, so the padding entry duplicates it.
            if(primaryDurations.length % 2 == 1) {
                buffer[index] = halfOnState;
            }
        } else {
            index = 0;
            timeDuration = 0;
            halfOnState = 0;
            int arrayLength = secondaryDurations.length;
            if(secondaryDurations.length % 2 == 1) {
                arrayLength++;
            }
            buffer = new short[arrayLength];
            Arrays.fill(buffer, (short)0);
            while(index < secondaryDurations.length) {
                timeDuration = (int)Math.round(secondaryDurations[index] / tickPeriod);
                halfOnState = (short) ( timeDuration );
                buffer[index++] = (short)timeDuration;
            }
            if(secondaryDurations.length % 2 == 1) {
                buffer[index] = halfOnState;
            }
        }

        return buffer;
    }

    /**
     * Renders the selected durations as one byte per sample: 300 leading zero samples, then marks
     * as -1 and spaces as 0 in turn, then the rest filled with 3. The buffer is getTotalDuration
     * plus 750 bytes, so the odd-count padding must fit in the 450 spare samples or Arrays.fill
     * throws.
     */
    public byte[] toPulseBuffer() {
        int timeDuration = 0;
        // pulses start after a leading gap of 300 samples
        int bufPtr = 300;

        int totalDuration = getTotalDuration();
        byte[] pulseBuffer = new byte[totalDuration + 750];
        Arrays.fill(pulseBuffer, (byte)0);

        boolean pulseState = true;
        byte pulseValue = -1;
        // The same offset is added to every mark and taken from every space before conversion, so
        // marks lengthen and spaces shorten by equal amounts.
        int transmissionOffset = AppUtil.getSendingOffset((byte) 10);

        if(usePrimary) {
            for(int i = 0; i < primaryDurations.length; ++i) {
                if(pulseState) {
                    pulseValue = -1;
                    timeDuration = (int)Math.round((primaryDurations[i] + transmissionOffset) / tickPeriod);
                    // A mark that rounds to zero or below is forced to 5 samples; getTotalDuration
                    // applies the same floor so the buffer size stays in step with what is
                    // written.
                    if(timeDuration <= 0) {
                        timeDuration = 5;
                    }

                    pulseState = false;
                } else {
                    pulseValue = 0;
                    timeDuration = (int)Math.round((primaryDurations[i] - transmissionOffset) / tickPeriod);
                    pulseState = true;
                }

                Arrays.fill(pulseBuffer, bufPtr, bufPtr + timeDuration, pulseValue);
                bufPtr += timeDuration;
            }
            // An odd count ends on a mark, so a space as long as that last mark is appended.
            if(primaryDurations.length % 2 == 1) {
                Arrays.fill(pulseBuffer, bufPtr, bufPtr + timeDuration, (byte) 0);
                bufPtr += timeDuration;
            }
        } else {
            for(int i = 0; i < secondaryDurations.length; ++i) {
                if(pulseState) {
                    pulseValue = -1;
                    timeDuration = (int)Math.round((secondaryDurations[i] + transmissionOffset) / tickPeriod);
                    if(timeDuration <= 0) {
                        timeDuration = 5;
                    }

                    pulseState = false;
                } else {
                    pulseValue = 0;
                    timeDuration = (int)Math.round((secondaryDurations[i] - transmissionOffset) / tickPeriod);
                    pulseState = true;
                }

                Arrays.fill(pulseBuffer, bufPtr, bufPtr + timeDuration, pulseValue);
                bufPtr += timeDuration;
            }
            if(secondaryDurations.length % 2 == 1) {
                Arrays.fill(pulseBuffer, bufPtr, bufPtr + timeDuration, (byte) 0);
                bufPtr += timeDuration;
            }
        }

        Arrays.fill(pulseBuffer, bufPtr, pulseBuffer.length, (byte) 3);

        return pulseBuffer;
    }

    /**
     * Sums the sample counts that toPulseBuffer's loop writes for the selected array, leaving out
     * its leading gap and odd-count padding. Even indexes are treated as marks and odd ones as
     * spaces, which is what the alternating flag there gives, since it starts on a mark.
     */
    public int getTotalDuration() {
        int total = 0;
        int offset = 0;
        int transmissionOffset = AppUtil.getSendingOffset((byte) 10);

        if (usePrimary) {
            for (int i = 0; i < primaryDurations.length; i++) {
                if (i % 2 == 0) {
                    offset = (int) Math.round((primaryDurations[i] + transmissionOffset) / tickPeriod);
                    if (offset <= 0) {
                        offset = 5;
                    }
                } else {
                    offset = (int) Math.round((primaryDurations[i] - transmissionOffset) / tickPeriod);
                }
                total += offset;
            }
        } else {
            for (int i = 0; i < secondaryDurations.length; i++) {
                if (i % 2 == 0) {
                    offset = (int) Math.round((secondaryDurations[i] + transmissionOffset) / tickPeriod);
                    if (offset <= 0) {
                        offset = 5;
                    }
                } else {
                    offset = (int) Math.round((secondaryDurations[i] - transmissionOffset) / tickPeriod);
                }
                total += offset;
            }
        }
        return total;
    }
}
