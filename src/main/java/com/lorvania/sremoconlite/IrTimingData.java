/*
 * Holds an infrared burst as alternating pulse and gap durations and converts it between several
 * encodings: packed ints through ArrayByte, rounded tick counts as shorts, and an 8-bit sample
 * buffer where pulses are runs of -1 and gaps are runs of 0. A shared tickScale, fixed once from
 * AppUtil.getCarrierFrequency(), converts between stored durations and ticks or samples.
 * totalDuration and toPulseBytes apply the same per-entry offset and rounding, so the buffer size
 * from one matches what the other writes. timings must be set before any conversion runs, by
 * fromBytes, fromShorts or the two-argument constructor.
 */
package com.lorvania.sremoconlite;

import java.util.Arrays;

public class IrTimingData {
    /**
     * One million divided by the carrier frequency value, set once when the class loads; with a
     * value of 40000 it is 25, so a stored duration of 560 becomes round(560 / 25) = 22 ticks.
     */
    static double tickScale;
    public int count = 0;
    public int[] timings = null;

    static {
        double d = AppUtil.getCarrierFrequency();
        Double.isNaN(d);
        tickScale = 1E06 / d;
    }

    public IrTimingData() {
    }

    /**
     * Copies the first length entries of data; when length is zero or negative, timings stays null
     * and the conversions below cannot run until fromBytes or fromShorts sets it.
     */
    public IrTimingData(int[] data, int length) {
        if (length > 0) {
            this.timings = Arrays.copyOf(data, length);
        }
    }

    /**
     * Writes each entry as one int, in entry order, into a buffer sized by byteSize, and returns
     * that buffer's data.
     */
    public byte[] toBytes() {
        ArrayByte buffer = new ArrayByte(byteSize());
        buffer.setPosition(0);
        int ix = 0;
        while (true) {
            int[] iArr = this.timings;
            if (ix >= iArr.length) {
                return buffer.getData();
            }
            buffer.writeInt(iArr[ix]);
            ix++;
        }
    }

    /**
     * Four bytes per entry, cast to short, so the size is exact only up to 8191 entries (32764
     * bytes).
     */
    public short byteSize() {
        return (short) (this.timings.length * 4);
    }

    /**
     * Divides each entry by tickScale and rounds. An odd count gets one extra slot that repeats
     * the last value, so the output length is always even. With tickScale 25, {560, 1690, 560}
     * becomes {22, 68, 22, 22}.
     */
    public short[] toShorts() {
        int[] iArr = this.timings;
        int outputLength = iArr.length;
        if (iArr.length % 2 == 1) {
            outputLength++;
        }
        short[] output = new short[outputLength];
        Arrays.fill(output, 0, outputLength, (short) 0);
        short lastValue = 0;
        int ix = 0;
        int outIdx = 0;
        while (true) {
            int[] iArr2 = this.timings;
            if (ix < iArr2.length) {
                double d = iArr2[ix];
                double d2 = tickScale;
                Double.isNaN(d);
                lastValue = (short) ((int) Math.round(d / d2));
                output[outIdx] = lastValue;
                ix++;
                outIdx++;
            } else {
                if (iArr2.length % 2 == 1) {
                    output[outIdx] = lastValue;
                }
                return output;
            }
        }
    }

    /**
     * Builds 300 leading zero samples, then one block per entry, then fills the rest of the array
     * with 2. Even-indexed entries become pulses of -1 and odd-indexed entries become gaps of 0.
     * The sending offset lengthens every pulse and shortens every gap by the same amount before
     * the division by tickScale.
     */
    public byte[] toPulseBytes() {
        // The 750 extra samples cover the 300 leading samples and leave 450 at the end, which the
        // odd-count padding and the closing 2s share.
        int totalSamples = totalDuration() + 750;
        byte[] pcm = new byte[totalSamples];
        Arrays.fill(pcm, 0, totalSamples, (byte) 0);
        int adjustment = AppUtil.getSendingOffset((byte) 9);
        int sampleIndex = 300;
        int ix = 0;
        boolean isOn = true;
        int blockSize = 0;
        while (ix < this.timings.length) {
            if (isOn) {
                double durationSamples = this.timings[ix] + adjustment;
                double d = tickScale;
                Double.isNaN(durationSamples);
                blockSize = (int) Math.round(durationSamples / d);
                // A pulse that rounds to zero or below is forced to 5 samples, the same rule
                // totalDuration applies, so the two counts stay equal.
                if (blockSize <= 0) {
                    blockSize = 5;
                }
                Arrays.fill(pcm, sampleIndex, sampleIndex + blockSize, (byte) -1);
                isOn = false;
            } else {
                double durationSamples = this.timings[ix] - adjustment;
                double d = tickScale;
                Double.isNaN(durationSamples);
                blockSize = (int) Math.round(durationSamples / d);
                Arrays.fill(pcm, sampleIndex, sampleIndex + blockSize, (byte) 0);
                isOn = true;
            }
            sampleIndex += blockSize;
            ix++;
        }
        // an odd count ends on a pulse, so pad it with a gap of the same length
        if (this.timings.length % 2 == 1) {
            int finalBlockEnd = blockSize + sampleIndex;
            Arrays.fill(pcm, sampleIndex, finalBlockEnd, (byte) 0);
            sampleIndex = finalBlockEnd;
        }
        Arrays.fill(pcm, sampleIndex, totalSamples, (byte) 2);
        return pcm;
    }

    /**
     * Sums the block lengths toPulseBytes writes, using the same offset, rounding and 5-sample
     * minimum for pulses. The sum excludes the 300 leading samples and any odd-count padding. With
     * tickScale 25, offset 0 and {560, 1690}, it is 22 + 68 = 90.
     */
    public int totalDuration() {
        int adjustment = AppUtil.getSendingOffset((byte) 9);
        int total = 0;
        int sampleIndex = 0;
        while (true) {
            // sampleIndex2 keeps the entry index while sampleIndex is reused to hold the block
            // length; the index is restored as sampleIndex2 plus one at the end of each pass.
            int sampleIndex2 = sampleIndex;
            int[] iArr = this.timings;
            if (sampleIndex2 >= iArr.length) {
                return total;
            }
            if (sampleIndex2 % 2 == 0) {
                double durationSamples = iArr[sampleIndex] + adjustment;
                double d = tickScale;
                Double.isNaN(durationSamples);
                sampleIndex = (int) Math.round(durationSamples / d);
                if (sampleIndex <= 0) {
                    sampleIndex = 5;
                }
            } else {
                double durationSamples2 = iArr[sampleIndex] - adjustment;
                double d2 = tickScale;
                Double.isNaN(durationSamples2);
                sampleIndex = (int) Math.round(durationSamples2 / d2);
            }
            total += sampleIndex;
            sampleIndex = sampleIndex2 + 1;
        }
    }

    /**
     * Reads length / 4 ints from the start of source through ArrayByte; bytes past a multiple of
     * four are ignored, so length 10 gives two entries.
     */
    public void fromBytes(byte[] source, int length) {
        this.timings = new int[length / 4];
        ArrayByte buffer = new ArrayByte(source);
        buffer.setPosition(0);
        int ix = 0;
        while (true) {
            int[] iArr = this.timings;
            if (ix < iArr.length) {
                iArr[ix] = buffer.readInt();
                ix++;
            } else {
                return;
            }
        }
    }

    /**
     * Multiplies each of the first length shorts by tickScale and truncates toward zero, where
     * toShorts rounds, so a round trip can drift: with tickScale 25, 560 becomes 22 and comes back
     * as 550.
     */
    public void fromShorts(short[] source, int length) {
        this.timings = new int[length];
        int ix = 0;
        while (true) {
            int[] iArr = this.timings;
            if (ix < iArr.length) {
                double d = source[ix];
                double d2 = tickScale;
                Double.isNaN(d);
                iArr[ix] = (int) (d * d2);
                ix++;
            } else {
                return;
            }
        }
    }
}
