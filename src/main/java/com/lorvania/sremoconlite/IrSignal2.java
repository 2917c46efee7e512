/*
 * Holds one infrared signal as a 16-bit header and an array of 16-bit duration samples, and
 * converts it between bytes and carrier-cycle counts. load fills header and samples from a byte
 * buffer, and toBytes writes them back in the same order with the size that getByteLength reports.
 * getNormalizedSamples and buildWaveform divide each duration by timeUnit and round it.
 * buildWaveform sizes its buffer with sumDurations, so the two must keep converting the same way.
 */
package com.lorvania.sremoconlite;

import java.util.Arrays;

public class IrSignal2 {
    public int offset = 0;
    public short header = 0;
    public short[] samples = null;
    /**
     * Set once when the class loads, as 1e6 divided by AppUtil's carrier frequency; every sample
     * is divided by it. For example, a frequency of 40000 gives 25, so a 560 sample becomes 22.4,
     * rounded to 22.
     */
    static final double timeUnit;

    static {
        timeUnit = 1e6 / AppUtil.getCarrierFrequency();
    }

    public byte[] toBytes() {
        // Two bytes per sample plus two for the header, the same size getByteLength returns.
        ArrayByte arrayByte = new ArrayByte((this.samples.length * 2) + 2);
        arrayByte.setPosition(0);
        arrayByte.writeShort(this.header);
        int index = 0;
        while (index < this.samples.length) {
            arrayByte.writeShort(this.samples[index]);
            ++index;
        }
        return arrayByte.getData();
    }

    public short getByteLength() {
        // The cast to short wraps once there are more than 16382 samples (16383 * 2 + 2 = 32768).
        return (short)((this.samples.length * 2) + 2);
    }

    public short[] getNormalizedSamples() {
        int count = this.samples.length;
        // One slot is added for an odd count so the result always holds whole pairs.
        if (this.samples.length % 2 == 1) {
            ++count;
        }
        short[] result = new short[count];
        Arrays.fill(result, 0, count, (short)0);
        int outIndex = 0;
        short last = 0;
        for (int k = 0; k < this.samples.length; ++k) {
            // Rounds to the nearest cycle count; with timeUnit 25, a sample of 612 gives 24.48,
            // stored as 24.
            last = (short)(int)Math.round((double)this.samples[k] / timeUnit);
            result[outIndex] = last;
            ++outIndex;
        }
        // an odd sample count is padded by repeating the last value
        if (this.samples.length % 2 == 1) {
            result[outIndex] = last;
        }
        return result;
    }

    // Renders the samples as bytes: marks as -1, spaces as 0, the tail filled with 2.
    public byte[] buildWaveform() {
        // Rounded cycle total plus 750 slots: the first 300 stay zero as a lead-in, and what
        // follows the samples is filled with 2.
        int total = this.sumDurations() + 750;
        byte[] waveform = new byte[total];
        Arrays.fill(waveform, 0, total, (byte)0);
        // Marks are lengthened and spaces shortened by this offset before conversion, so a mark
        // and space pair keeps about the same total.
        int sendingOffset = AppUtil.getSendingOffset((byte)8);
        int position = 300;
        int index = 0;
        int runLength = 0;
        int nextIsMark = 1;
        while (index < this.samples.length) {
            // A duration longer than WaveFileWriter.maxSamples cycles is written as a gap, and the
            // next sample is treated as a mark again.
            if ((int)Math.round((double)this.samples[index] / timeUnit) > WaveFileWriter.maxSamples) {
                runLength = (int)Math.round((double)this.samples[index] / timeUnit);
                Arrays.fill(waveform, position, position + runLength, (byte)0);
                nextIsMark = 1;
            } else if (nextIsMark != 0) {
                runLength = (int)Math.round((double)(this.samples[index] + sendingOffset) / timeUnit);
                Arrays.fill(waveform, position, position + runLength, (byte)-1);
                nextIsMark = 0;
            } else {
                runLength = (int)Math.round((double)(this.samples[index] - sendingOffset) / timeUnit);
                Arrays.fill(waveform, position, position + runLength, (byte)0);
                nextIsMark = 1;
            }
            position += runLength;
            ++index;
        }
        if (this.samples.length % 2 == 1) {
            // For an odd count, the last run length is written once more as zeros, which matches
            // the padding in getNormalizedSamples.
            int end = runLength + position;
            Arrays.fill(waveform, position, end, (byte)0);
            position = end;
        }
        Arrays.fill(waveform, position, total, (byte)2);
        return waveform;
    }

    public int sumDurations() {
        int index = 0;
        int total = 0;
        while (index < this.samples.length) {
            double value = index % 2 == 0 ? this.samples[index] : this.samples[index];
            total += (int)Math.round(value / timeUnit);
            ++index;
        }
        return total;
    }

    /**
     * Takes length / 2 samples from the start of data; an odd trailing byte is ignored, and the
     * header comes from the argument rather than from data.
     */
    public void load(short header, byte[] data, int length) {
        this.header = header;
        this.samples = new short[length / 2];
        ArrayByte arrayByte = new ArrayByte(data);
        arrayByte.setPosition(0);
        int index = 0;
        while (index < this.samples.length) {
            this.samples[index] = arrayByte.readShort();
            ++index;
        }
    }
}
