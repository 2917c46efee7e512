/*
 * Holds one infrared signal as a carrier frequency plus alternating mark/space durations, and
 * converts it to other forms. toScaledShorts turns each duration into carrier ticks, padded to an
 * even count. buildPulseTrain draws the signal into a byte buffer that totalDuration sizes, so the
 * two must compute tick counts the same way. toBytes and fromBytes store the carrier frequency and
 * then every timing as ints, in that order. tickMicros is a class-wide static, taken once from
 * AppUtil's carrier frequency, not from each instance's carrierFrequency.
 */
package com.lorvania.sremoconlite;

import java.util.Arrays;

public class IrSignal3 {
    public int startOffset;
    public int carrierFrequency;
    public int[] timings;
    /**
     * Microseconds per carrier cycle; if AppUtil reports 38000 Hz this is about 26.3, so a 560 µs
     * timing rounds to 21 ticks.
     */
    static double tickMicros = 1.0E6 / (double) AppUtil.getCarrierFrequency();

    /**
     * Each timing is divided by tickMicros and rounded; the array length is rounded up to even,
     * e.g. 5 timings give 6 shorts.
     */
    public short[] toScaledShorts() {
        int arrLen = this.timings.length;
        if (this.timings.length % 2 == 1) {
            ++arrLen;
        }

        short[] signals = new short[arrLen];
        Arrays.fill(signals, 0, arrLen, (short)0);
        int pos = 0;

        short scaledValue = 0;
        for(int i = 0; i < this.timings.length; ++i) {
            scaledValue = (short)((int)Math.round((double)this.timings[i] / tickMicros));
            signals[pos++] = scaledValue;
        }

        // An odd-length sequence repeats its last value to keep the pairs complete
        if (this.timings.length % 2 == 1) {
            signals[pos] = scaledValue;
        }

        return signals;
    }

    /**
     * Marks are filled with -1 and spaces with 0, starting at 300 and using the same tick math as
     * totalDuration; everything after the last pulse is filled with 2.
     */
    public byte[] buildPulseTrain() {
        // 750 extra bytes: 300 of leading zeros plus room after the drawn pulses.
        int bufferLen = this.totalDuration() + 750;
        byte[] signals = new byte[bufferLen];
        Arrays.fill(signals, 0, bufferLen, (byte)0);
        int tickOffset = AppUtil.getSendingOffset((byte)9);
        int currentPos = 300;
        boolean isMarkPhase = true;
        int ticks = 0;

        for(int i = 0; i < this.timings.length; ++i) {
            if (isMarkPhase) {
                ticks = (int)Math.round((double)(this.timings[i] + tickOffset) / tickMicros);
                // A mark that rounds to zero or below is widened to 5 ticks so it still appears.
                if (ticks <= 0) {
                    ticks = 5;
                }

                Arrays.fill(signals, currentPos, currentPos + ticks, (byte)-1);
                isMarkPhase = false;
            } else {
                ticks = (int)Math.round((double)(this.timings[i] - tickOffset) / tickMicros);
                Arrays.fill(signals, currentPos, currentPos + ticks, (byte)0);
                isMarkPhase = true;
            }

            currentPos += ticks;
        }

        // With an odd count the last mark gets a trailing space of the same tick length.
        if (this.timings.length % 2 == 1) {
            Arrays.fill(signals, currentPos, currentPos + ticks, (byte)0);
            currentPos += ticks;
        }

        Arrays.fill(signals, currentPos, bufferLen, (byte)2);
        return signals;
    }

    /**
     * Sums the tick counts that buildPulseTrain draws, adding the sending offset to even-index
     * marks and subtracting it from odd-index spaces.
     */
    public int totalDuration() {
        int tickOffset = AppUtil.getSendingOffset((byte)9);
        int total = 0;

        for(int i = 0; i < this.timings.length; ++i) {
            int ticks;
            if (i % 2 == 0) {
                ticks = (int)Math.round((double)(this.timings[i] + tickOffset) / tickMicros);
                if (ticks <= 0) {
                    ticks = 5;
                }
            } else {
                ticks = (int)Math.round((double)(this.timings[i] - tickOffset) / tickMicros);
            }

            total += ticks;
        }

        return total;
    }

    /**
     * 4 bytes per timing plus 4 for the carrier frequency, e.g. 10 timings give 44.
     */
    public short payloadLength() {
        return (short)(this.timings.length * 4 + 4);
    }

    /**
     * Copies the first length values of data; with length zero or less, timings stays null.
     */
    public IrSignal3(int[] data, int length) {
        this.startOffset = 0;
        this.carrierFrequency = 38000;
        this.timings = null;
        if (length > 0) {
            this.timings = Arrays.copyOf(data, length);
        }

    }

    public IrSignal3() {
        this.startOffset = 0;
        this.carrierFrequency = 38000;
        this.timings = null;
    }

    /**
     * The timing count is the bytes left after the 4-byte frequency, divided by 4: totalLength 44
     * gives 10 timings.
     */
    public void fromBytes(byte[] data, int totalLength) {
        this.timings = new int[(totalLength - 4) / 4];
        ArrayByte buffer = new ArrayByte(data);
        buffer.setPosition(0);
        this.carrierFrequency = buffer.readInt();

        for(int i = 0; i < this.timings.length; ++i) {
            this.timings[i] = buffer.readInt();
        }

    }

    public byte[] toBytes() {
        ArrayByte buffer = new ArrayByte(this.payloadLength());
        buffer.setPosition(0);
        buffer.writeInt(this.carrierFrequency);

        for(int i = 0; i < this.timings.length; ++i) {
            buffer.writeInt(this.timings[i]);
        }

        return buffer.getData();
    }
}
