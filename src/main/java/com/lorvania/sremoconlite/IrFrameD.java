/*
 * Turns a two-byte value into a timed on/off pulse pattern that repeats as four identical frames.
 * setBits stores the bytes, and toBitArray expands them into one byte per bit, where -1 means 1
 * and 0 means 0. buildTimings or encodeWave then take that bit array and call updateCounts to
 * convert the microsecond pulse widths into whole ticks of the carrier period. buildTimings emits
 * alternating on/off durations, and encodeWave emits one sample per tick into a buffer. frameGap
 * is static, so each updateCounts call changes the frame period seen by every instance.
 */
package com.lorvania.sremoconlite;

import java.util.Arrays;

public class IrFrameD {
    /**
     * (byte) 255 is -1, so every "on" interval is written as -1 and every "off" interval as 0.
     * markBits and spaceBits hold the same pair, so encodeWave's choice between them gives
     * identical samples.
     */
    static final byte[] leaderBits = {(byte) 255, (byte) 0};
    static final double[] leaderTimings = {8000.0d, 4000.0d};
    static final double[] repeatTimings = {8537.0d, 4142.0d};
    static final byte[] spaceBits = {(byte) 255, (byte) 0};
    static final double[] zeroTimings = {560.0d, 442.0d};
    static final byte[] markBits = {(byte) 255, (byte) 0};
    static final double[] oneTimings = {560.0d, 1436.0d};
    static final double[] shortTimings = {526.0d, 474.0d};
    static final double[] longTimings = {526.0d, 1474.0d};
    /**
     * Microseconds per carrier cycle, computed once at class initialisation. Later changes to the
     * carrier frequency are not seen here. For example, a 38000 Hz carrier gives about 26.3 µs per
     * tick.
     */
    static final double tickUnit = (1000000.0d / ((double) AppUtil.getCarrierFrequency()));
    /**
     * Static and rewritten by updateCounts: 63600 µs when the leader on-time is in [8200, 8600),
     * otherwise 60000 µs.
     */
    static double frameGap = 60000.0d;
    /**
     * Each pair is {on ticks, off ticks}. The constructor sets them by truncation, and
     * updateCounts overwrites them by rounding.
     */
    int[] headerCounts;
    int[] zeroCounts;
    int[] oneCounts;
    /**
     * Ticks allotted to one frame. buildTimings pads each frame to this length, and encodeWave
     * starts frame k at k * framePeriod + 300.
     */
    int framePeriod;
    int frameLength;
    /**
     * Bits 0–7 of the value come from lowBits and bits 8–15 from highBits, each least significant
     * bit first.
     */
    byte lowBits;
    byte highBits;
    int pad;
    byte[] leaderLevels;
    /**
     * Instance pulse widths in microseconds that updateCounts reads. They are set only in the
     * constructor, and the zero and one values differ from the static zeroTimings and oneTimings.
     */
    double[] leaderPulse;
    byte[] zeroLevels;
    double[] zeroPulse;
    byte[] oneLevels;
    double[] onePulse;
    /**
     * Number of entries toBitArray produces. Entries past 16 are left as 0, because only 16 source
     * bits exist.
     */
    int bitCount;

    /**
     * Recomputes every tick count from the instance pulse widths, so callers must run it before
     * reading the counts. buildTimings and encodeWave always do this first.
     */
    public void updateCounts(boolean withOffset) {
        double time;
        // The offset is in microseconds. It is added to each on-time and subtracted from the
        // following off-time, so each pair keeps its total length apart from rounding.
        int offset = withOffset ? AppUtil.getSendingOffset((byte) 6) : 0;
        double leaderMark = leaderPulse[0];
        // With the default leader of 8000 µs this window is not met, so frameGap becomes 60000.
        if (!(leaderMark >= 8200.0d && leaderMark < 8600.0d)) {
            if (leaderMark >= 7900.0d) {
                // result is not used
                Double.compare(leaderMark, 8100.0d);
            }
            frameGap = 60000.0d;
        } else {
            frameGap = 63600.0d;
        }
        int[] iArr = this.headerCounts;
        double d = (double) offset;
        // Example: a 38000 Hz carrier with offset 0 gives 8000 / 26.316 = 304.0, so 304 on-ticks,
        // and the 4000 µs off-time gives 152. Zero gives {20, 18} and one gives {20, 56}.
        time = (double) ((int) Math.round((leaderMark + d) / tickUnit));
        iArr[0] = (int) Math.round(time);
        iArr = this.headerCounts;
        time = (double) ((int) Math.round((leaderPulse[1] - d) / tickUnit));
        iArr[1] = (int) Math.round(time);
        iArr = this.zeroCounts;
        time = (double) ((int) Math.round((zeroPulse[0] + d) / tickUnit));
        iArr[0] = (int) Math.round(time);
        iArr = this.zeroCounts;
        time = (double) ((int) Math.round((zeroPulse[1] - d) / tickUnit));
        iArr[1] = (int) Math.round(time);
        iArr = this.oneCounts;
        time = (double) ((int) Math.round((onePulse[0] + d) / tickUnit));
        iArr[0] = (int) Math.round(time);
        iArr = this.oneCounts;
        time = (double) ((int) Math.round((onePulse[1] - d) / tickUnit));
        iArr[1] = (int) Math.round(time);
        // Truncated, not rounded. At 38000 Hz, 60000 µs becomes 2280 ticks, and frameLength
        // becomes 9120.
        this.framePeriod = (int) (frameGap / tickUnit);
        this.frameLength = this.framePeriod * 4;
    }

    /**
     * Expands the stored bytes into one entry per bit, in the form buildTimings and encodeWave
     * test (-1 = one). Example: lowBits 0x05 with bitCount 16 starts {-1, 0, -1, 0, 0, 0, 0, 0,
     * …}.
     */
    byte[] toBitArray() {
        byte[] result = new byte[this.bitCount];
        int counter = 0;
        int i;
        for (i = 0; i < 8 && i < this.bitCount; i++) {
            int i2;
            if ((this.lowBits & (1 << i)) != 0) {
                i2 = counter + 1;
                result[counter] = (byte) -1;
                counter = i2;
            } else {
                i2 = counter + 1;
                result[counter] = (byte) 0;
                counter = i2;
            }
        }
        // High-byte bits go to positions 8 onward. For bitCount 12, only bits 0–3 of highBits are
        // used.
        for (i = 0; i < 8 && i + 8 < this.bitCount; i++) {
            int i3;
            if ((this.highBits & (1 << i)) != 0) {
                i3 = counter + 1;
                result[counter] = (byte) -1;
            } else {
                i3 = counter + 1;
                result[counter] = (byte) 0;
            }
            counter = i3;
        }
        return result;
    }

    /**
     * Returns the same {high, low} order that setBits reads, so the two round-trip.
     */
    public byte[] getPacked() {
        return new byte[]{this.highBits, this.lowBits};
    }

    /**
     * Produces alternating on/off durations in ticks, starting with an on-time. Each frame is:
     * header, the first half of bits, a separator of one zero on-time plus a header-length
     * off-time, bits from index 8 onward, then a zero on-time and a padding off-time. The four
     * frames are identical.
     */
    public short[] buildTimings(byte[] bits, boolean withOffset) {
        int totalCounts;
        int pauseGap;
        int i;
        updateCounts(withOffset);
        // Fixed capacity of 300 entries. A 16-bit array uses 38 entries per frame, 152 in total. A
        // longer array that overruns the capacity throws ArrayIndexOutOfBoundsException.
        short[] result = new short[300];
        Arrays.fill(result, 0, 300, (short) 0);
        int counter = 0;

        // frame 1
        result[counter++] = (short) this.headerCounts[0];
        result[counter++] = (short) this.headerCounts[1];
        totalCounts = this.headerCounts[0] + this.headerCounts[1];
        // The first half ends at bits.length / 2, and the second half starts at a fixed index 8.
        // For a 16-entry array these split evenly at 8.
        for (i = 0; i < bits.length / 2; i++) {
            if (bits[i] == (byte) -1) {
                result[counter++] = (short) this.oneCounts[0];
                result[counter++] = (short) this.oneCounts[1];
                totalCounts += this.oneCounts[0] + this.oneCounts[1];
            } else {
                result[counter++] = (short) this.zeroCounts[0];
                result[counter++] = (short) this.zeroCounts[1];
                totalCounts += this.zeroCounts[0] + this.zeroCounts[1];
            }
        }
        // Separator between the halves. Its off-time uses the header's off length, not a bit
        // length.
        result[counter++] = (short) this.zeroCounts[0];
        result[counter++] = (short) this.headerCounts[1];
        totalCounts += this.zeroCounts[0] + this.headerCounts[1];
        // This loop runs from a fixed index 8 to the end of the array, regardless of bits.length /
        // 2.
        for (i = 8; i < bits.length; i++) {
            if (bits[i] == (byte) -1) {
                result[counter++] = (short) this.oneCounts[0];
                result[counter++] = (short) this.oneCounts[1];
                totalCounts += this.oneCounts[0] + this.oneCounts[1];
            } else {
                result[counter++] = (short) this.zeroCounts[0];
                result[counter++] = (short) this.zeroCounts[1];
                totalCounts += this.zeroCounts[0] + this.zeroCounts[1];
            }
        }
        // pad the frame up to the frame period
        pauseGap = this.framePeriod - (totalCounts + this.zeroCounts[0]);
        // Example at 38000 Hz, offset 0, all-zero bits: 456 + 16 × 38 + 172 = 1236, and 2280 −
        // (1236 + 20) = 1024. The frame therefore totals exactly 2280 ticks. If the content
        // exceeds framePeriod, the padding comes out negative.
        result[counter++] = (short) this.zeroCounts[0];
        result[counter++] = (short) pauseGap;

        // frame 2
        result[counter++] = (short) this.headerCounts[0];
        result[counter++] = (short) this.headerCounts[1];
        totalCounts = this.headerCounts[0] + this.headerCounts[1];
        for (i = 0; i < bits.length / 2; i++) {
            if (bits[i] == (byte) -1) {
                result[counter++] = (short) this.oneCounts[0];
                result[counter++] = (short) this.oneCounts[1];
                totalCounts += this.oneCounts[0] + this.oneCounts[1];
            } else {
                result[counter++] = (short) this.zeroCounts[0];
                result[counter++] = (short) this.zeroCounts[1];
                totalCounts += this.zeroCounts[0] + this.zeroCounts[1];
            }
        }
        result[counter++] = (short) this.zeroCounts[0];
        result[counter++] = (short) this.headerCounts[1];
        totalCounts += this.zeroCounts[0] + this.headerCounts[1];
        for (i = 8; i < bits.length; i++) {
            if (bits[i] == (byte) -1) {
                result[counter++] = (short) this.oneCounts[0];
                result[counter++] = (short) this.oneCounts[1];
                totalCounts += this.oneCounts[0] + this.oneCounts[1];
            } else {
                result[counter++] = (short) this.zeroCounts[0];
                result[counter++] = (short) this.zeroCounts[1];
                totalCounts += this.zeroCounts[0] + this.zeroCounts[1];
            }
        }
        pauseGap = this.framePeriod - (totalCounts + this.zeroCounts[0]);
        result[counter++] = (short) this.zeroCounts[0];
        result[counter++] = (short) pauseGap;

        // frame 3
        result[counter++] = (short) this.headerCounts[0];
        result[counter++] = (short) this.headerCounts[1];
        totalCounts = this.headerCounts[0] + this.headerCounts[1];
        for (i = 0; i < bits.length / 2; i++) {
            if (bits[i] == (byte) -1) {
                result[counter++] = (short) this.oneCounts[0];
                result[counter++] = (short) this.oneCounts[1];
                totalCounts += this.oneCounts[0] + this.oneCounts[1];
            } else {
                result[counter++] = (short) this.zeroCounts[0];
                result[counter++] = (short) this.zeroCounts[1];
                totalCounts += this.zeroCounts[0] + this.zeroCounts[1];
            }
        }
        result[counter++] = (short) this.zeroCounts[0];
        result[counter++] = (short) this.headerCounts[1];
        totalCounts += this.zeroCounts[0] + this.headerCounts[1];
        for (i = 8; i < bits.length; i++) {
            if (bits[i] == (byte) -1) {
                result[counter++] = (short) this.oneCounts[0];
                result[counter++] = (short) this.oneCounts[1];
                totalCounts += this.oneCounts[0] + this.oneCounts[1];
            } else {
                result[counter++] = (short) this.zeroCounts[0];
                result[counter++] = (short) this.zeroCounts[1];
                totalCounts += this.zeroCounts[0] + this.zeroCounts[1];
            }
        }
        pauseGap = this.framePeriod - (totalCounts + this.zeroCounts[0]);
        result[counter++] = (short) this.zeroCounts[0];
        result[counter++] = (short) pauseGap;

        // frame 4
        result[counter++] = (short) this.headerCounts[0];
        result[counter++] = (short) this.headerCounts[1];
        totalCounts = this.headerCounts[0] + this.headerCounts[1];
        for (i = 0; i < bits.length / 2; i++) {
            if (bits[i] == (byte) -1) {
                result[counter++] = (short) this.oneCounts[0];
                result[counter++] = (short) this.oneCounts[1];
                totalCounts += this.oneCounts[0] + this.oneCounts[1];
            } else {
                result[counter++] = (short) this.zeroCounts[0];
                result[counter++] = (short) this.zeroCounts[1];
                totalCounts += this.zeroCounts[0] + this.zeroCounts[1];
            }
        }
        result[counter++] = (short) this.zeroCounts[0];
        result[counter++] = (short) this.headerCounts[1];
        totalCounts += this.zeroCounts[0] + this.headerCounts[1];
        for (i = 8; i < bits.length; i++) {
            if (bits[i] == (byte) -1) {
                result[counter++] = (short) this.oneCounts[0];
                result[counter++] = (short) this.oneCounts[1];
                totalCounts += this.oneCounts[0] + this.oneCounts[1];
            } else {
                result[counter++] = (short) this.zeroCounts[0];
                result[counter++] = (short) this.zeroCounts[1];
                totalCounts += this.zeroCounts[0] + this.zeroCounts[1];
            }
        }
        pauseGap = this.framePeriod - (totalCounts + this.zeroCounts[0]);
        result[counter++] = (short) this.zeroCounts[0];
        result[counter++] = (short) pauseGap;
        // Trims the unused tail of the 300-entry buffer.
        return Arrays.copyOf(result, counter);
    }

    /**
     * Renders the same four-frame pattern as samples, one byte per carrier tick: -1 while on, 0
     * while off. Always applies the sending offset. Frames are placed at fixed multiples of
     * framePeriod instead of being chained through padding, so the gaps are the zeros already in
     * the buffer.
     */
    public byte[] encodeWave(byte[] bits) {
        updateCounts(true);
        // This is 4 × framePeriod plus 750 samples: a 300-sample lead-in before frame 1 and room
        // after frame 4. A frame 4 that runs past the end makes Arrays.fill throw
        // ArrayIndexOutOfBoundsException.
        byte[] wave = new byte[(this.frameLength + 750)];
        Arrays.fill(wave, 0, wave.length, (byte) 0);
        int bit;

        // frame 1
        int mark_start = 300;
        // Frame 1 begins after 300 samples that stay 0.
        int space_start = mark_start + this.headerCounts[0];
        Arrays.fill(wave, mark_start, space_start, leaderBits[0]);
        int next_start = space_start + this.headerCounts[1];
        Arrays.fill(wave, space_start, next_start, leaderBits[1]);
        for (bit = 0; bit < bits.length / 2; bit++) {
            if (bits[bit] == (byte) -1) {
                space_start = next_start + this.oneCounts[0];
                Arrays.fill(wave, next_start, space_start, markBits[0]);
                next_start = space_start + this.oneCounts[1];
                Arrays.fill(wave, space_start, next_start, markBits[1]);
            } else {
                space_start = next_start + this.zeroCounts[0];
                Arrays.fill(wave, next_start, space_start, spaceBits[0]);
                next_start = space_start + this.zeroCounts[1];
                Arrays.fill(wave, space_start, next_start, spaceBits[1]);
            }
        }
        // Separator between the halves, matching buildTimings: a zero-width on-time followed by a
        // header-length off-time.
        space_start = next_start + this.zeroCounts[0];
        Arrays.fill(wave, next_start, space_start, spaceBits[0]);
        next_start = space_start + this.headerCounts[1];
        Arrays.fill(wave, space_start, next_start, leaderBits[1]);
        for (bit = 8; bit < bits.length; bit++) {
            if (bits[bit] == (byte) -1) {
                space_start = next_start + this.oneCounts[0];
                Arrays.fill(wave, next_start, space_start, markBits[0]);
                next_start = space_start + this.oneCounts[1];
                Arrays.fill(wave, space_start, next_start, markBits[1]);
            } else {
                space_start = next_start + this.zeroCounts[0];
                Arrays.fill(wave, next_start, space_start, spaceBits[0]);
                next_start = space_start + this.zeroCounts[1];
                Arrays.fill(wave, space_start, next_start, spaceBits[1]);
            }
        }
        // Frames 1–3 end with a zero on-time and a zero off-time. The off-time writes 0 into
        // samples that are already 0.
        space_start = next_start + this.zeroCounts[0];
        Arrays.fill(wave, next_start, space_start, spaceBits[0]);
        Arrays.fill(wave, space_start, space_start + this.zeroCounts[1], spaceBits[1]);

        // frame 2
        mark_start = this.framePeriod * 1 + 300;
        space_start = mark_start + this.headerCounts[0];
        Arrays.fill(wave, mark_start, space_start, leaderBits[0]);
        next_start = space_start + this.headerCounts[1];
        Arrays.fill(wave, space_start, next_start, leaderBits[1]);
        for (bit = 0; bit < bits.length / 2; bit++) {
            if (bits[bit] == (byte) -1) {
                space_start = next_start + this.oneCounts[0];
                Arrays.fill(wave, next_start, space_start, markBits[0]);
                next_start = space_start + this.oneCounts[1];
                Arrays.fill(wave, space_start, next_start, markBits[1]);
            } else {
                space_start = next_start + this.zeroCounts[0];
                Arrays.fill(wave, next_start, space_start, spaceBits[0]);
                next_start = space_start + this.zeroCounts[1];
                Arrays.fill(wave, space_start, next_start, spaceBits[1]);
            }
        }
        space_start = next_start + this.zeroCounts[0];
        Arrays.fill(wave, next_start, space_start, spaceBits[0]);
        next_start = space_start + this.headerCounts[1];
        Arrays.fill(wave, space_start, next_start, leaderBits[1]);
        for (bit = 8; bit < bits.length; bit++) {
            if (bits[bit] == (byte) -1) {
                space_start = next_start + this.oneCounts[0];
                Arrays.fill(wave, next_start, space_start, markBits[0]);
                next_start = space_start + this.oneCounts[1];
                Arrays.fill(wave, space_start, next_start, markBits[1]);
            } else {
                space_start = next_start + this.zeroCounts[0];
                Arrays.fill(wave, next_start, space_start, spaceBits[0]);
                next_start = space_start + this.zeroCounts[1];
                Arrays.fill(wave, space_start, next_start, spaceBits[1]);
            }
        }
        space_start = next_start + this.zeroCounts[0];
        Arrays.fill(wave, next_start, space_start, spaceBits[0]);
        Arrays.fill(wave, space_start, space_start + this.zeroCounts[1], spaceBits[1]);

        // frame 3
        mark_start = this.framePeriod * 2 + 300;
        space_start = mark_start + this.headerCounts[0];
        Arrays.fill(wave, mark_start, space_start, leaderBits[0]);
        next_start = space_start + this.headerCounts[1];
        Arrays.fill(wave, space_start, next_start, leaderBits[1]);
        for (bit = 0; bit < bits.length / 2; bit++) {
            if (bits[bit] == (byte) -1) {
                space_start = next_start + this.oneCounts[0];
                Arrays.fill(wave, next_start, space_start, markBits[0]);
                next_start = space_start + this.oneCounts[1];
                Arrays.fill(wave, space_start, next_start, markBits[1]);
            } else {
                space_start = next_start + this.zeroCounts[0];
                Arrays.fill(wave, next_start, space_start, spaceBits[0]);
                next_start = space_start + this.zeroCounts[1];
                Arrays.fill(wave, space_start, next_start, spaceBits[1]);
            }
        }
        space_start = next_start + this.zeroCounts[0];
        Arrays.fill(wave, next_start, space_start, spaceBits[0]);
        next_start = space_start + this.headerCounts[1];
        Arrays.fill(wave, space_start, next_start, leaderBits[1]);
        for (bit = 8; bit < bits.length; bit++) {
            if (bits[bit] == (byte) -1) {
                space_start = next_start + this.oneCounts[0];
                Arrays.fill(wave, next_start, space_start, markBits[0]);
                next_start = space_start + this.oneCounts[1];
                Arrays.fill(wave, space_start, next_start, markBits[1]);
            } else {
                space_start = next_start + this.zeroCounts[0];
                Arrays.fill(wave, next_start, space_start, spaceBits[0]);
                next_start = space_start + this.zeroCounts[1];
                Arrays.fill(wave, space_start, next_start, spaceBits[1]);
            }
        }
        space_start = next_start + this.zeroCounts[0];
        Arrays.fill(wave, next_start, space_start, spaceBits[0]);
        Arrays.fill(wave, space_start, space_start + this.zeroCounts[1], spaceBits[1]);

        // frame 4
        mark_start = this.framePeriod * 3 + 300;
        space_start = mark_start + this.headerCounts[0];
        Arrays.fill(wave, mark_start, space_start, leaderBits[0]);
        next_start = space_start + this.headerCounts[1];
        Arrays.fill(wave, space_start, next_start, leaderBits[1]);
        for (bit = 0; bit < bits.length / 2; bit++) {
            if (bits[bit] == (byte) -1) {
                space_start = next_start + this.oneCounts[0];
                Arrays.fill(wave, next_start, space_start, markBits[0]);
                next_start = space_start + this.oneCounts[1];
                Arrays.fill(wave, space_start, next_start, markBits[1]);
            } else {
                space_start = next_start + this.zeroCounts[0];
                Arrays.fill(wave, next_start, space_start, spaceBits[0]);
                next_start = space_start + this.zeroCounts[1];
                Arrays.fill(wave, space_start, next_start, spaceBits[1]);
            }
        }
        space_start = next_start + this.zeroCounts[0];
        Arrays.fill(wave, next_start, space_start, spaceBits[0]);
        next_start = space_start + this.headerCounts[1];
        Arrays.fill(wave, space_start, next_start, leaderBits[1]);
        for (bit = 8; bit < bits.length; bit++) {
            if (bits[bit] == (byte) -1) {
                space_start = next_start + this.oneCounts[0];
                Arrays.fill(wave, next_start, space_start, markBits[0]);
                next_start = space_start + this.oneCounts[1];
                Arrays.fill(wave, space_start, next_start, markBits[1]);
            } else {
                space_start = next_start + this.zeroCounts[0];
                Arrays.fill(wave, next_start, space_start, spaceBits[0]);
                next_start = space_start + this.zeroCounts[1];
                Arrays.fill(wave, space_start, next_start, spaceBits[1]);
            }
        }
        // Unlike frames 1–3, frame 4 closes with a header-length off-time, and the value 3 starts
        // only after it.
        space_start = next_start + this.zeroCounts[0];
        Arrays.fill(wave, next_start, space_start, spaceBits[0]);
        next_start = space_start + this.headerCounts[1];
        Arrays.fill(wave, space_start, next_start, leaderBits[1]);
        // the rest of the buffer is marked with 3
        Arrays.fill(wave, next_start, wave.length, (byte) 3);
        return wave;
    }

    /**
     * Stores payload[0] as the high byte and payload[1] as the low byte. Shorter payloads are
     * ignored entirely, leaving the bits and bitCount unchanged. Extra bytes are ignored.
     */
    public void setBits(byte[] payload, int bit_count) {
        if (payload.length >= 2) {
            this.highBits = payload[0];
            this.lowBits = payload[1];
            this.bitCount = bit_count;
        }
    }

    /**
     * Builds the initial counts from the static tables by truncation. These are replaced as soon
     * as updateCounts runs on the instance pulse widths set below.
     */
    public IrFrameD() {
        double leaderMark = leaderTimings[0];
        double space1 = leaderTimings[1];
        // Example at 38000 Hz: 8000 µs gives 304 and 4000 gives 152. zeroTimings {560, 442}
        // truncate to {21, 16}.
        this.headerCounts = new int[]{(int) (leaderMark / tickUnit), (int) (space1 / tickUnit)};
        space1 = zeroTimings[0];
        leaderMark = zeroTimings[1];
        this.zeroCounts = new int[]{(int) (space1 / tickUnit), (int) (leaderMark / tickUnit)};
        leaderMark = oneTimings[0];
        space1 = oneTimings[1];
        this.oneCounts = new int[]{(int) (leaderMark / tickUnit), (int) (space1 / tickUnit)};
        // Uses whatever frameGap the last updateCounts left, from any instance, not necessarily
        // 60000.
        this.framePeriod = (int) (frameGap / tickUnit);
        this.frameLength = this.framePeriod * 4;
        this.lowBits = (byte) 0;
        this.highBits = (byte) 0;
        this.pad = 0;
        this.leaderLevels = new byte[]{(byte) -1, (byte) 0};
        // These are the widths updateCounts actually converts. Changing them changes both the
        // emitted timings and the frameGap choice.
        this.leaderPulse = new double[]{8000.0d, 4000.0d};
        this.zeroLevels = new byte[]{(byte) -1, (byte) 0};
        this.zeroPulse = new double[]{526.0d, 474.0d};
        this.oneLevels = new byte[]{(byte) -1, (byte) 0};
        this.onePulse = new double[]{526.0d, 1474.0d};
        // A default of 16 makes toBitArray read all eight bits of both bytes.
        this.bitCount = 16;
    }
}
