/*
 * Turns a 16-bit code and two data bytes into infrared transmit timings, either as alternating
 * mark/space tick counts (toPulseArray) or as one level byte per carrier tick (toLevelBytes).
 * Durations are kept in microseconds and converted to ticks by dividing by tickUnit, the length of
 * one carrier cycle; both output methods first call computeTimings to refresh the count fields.
 * toBits expands the code and data bytes into 32 bit entries, lowest bit first. A frame is a
 * leader, those bits and a trailer mark, padded to frameTicks. Except for code 1799 a repeat burst
 * follows, and codes 1799, 21315 and 32640 get one more data frame.
 */
package com.lorvania.sremoconlite;

import java.util.Arrays;

public class IrFrameA {
    static final double[] leaderPulse;
    static final byte[] markPattern;
    static final double[] leaderGap2;
    static final double[] repeatPulse;
    static final byte[] markPattern2;
    static final double[] zeroMark;
    static final byte[] markPattern3;
    static final double[] oneMark;
    /**
     * Microseconds per carrier cycle, set once when the class loads; for example, a 38000 Hz
     * carrier gives about 26.32 us.
     */
    static double tickUnit;
    int bitCount;
    /**
     * Leader mark and space in microseconds, read by computeTimings; zeroSeconds and oneSeconds
     * hold each bit value's mark/space pair in the same way.
     */
    double[] leaderSeconds;
    double trailerSeconds;
    double[] zeroSeconds;
    double[] oneSeconds;
    /**
     * Sent as the first 16 bits, low bit first; the values 1799, 21315 and 32640 also add frames
     * in both output methods.
     */
    short code;
    byte dataByte1;
    byte dataByte2;
    byte[] leaderLevels;
    byte markLevel;
    byte[] zeroLevels;
    byte[] oneLevels;
    /**
     * The constructor fills these by truncating the static durations, and computeTimings replaces
     * them with rounded, offset-adjusted values.
     */
    int[] leaderCounts;
    int[] repeatCounts;
    int trailerCount;
    int[] zeroCounts;
    int[] oneCounts;
    /**
     * One frame slot of 108000 us in ticks, 4104 at 38000 Hz; each frame is padded with space up
     * to this length.
     */
    int frameTicks;
    /**
     * A frame slot plus one repeat burst; toLevelBytes sizes its buffer from this for codes that
     * have no extra frame.
     */
    int totalTicks;

    static {
        double[] leaderPulseSeconds = new double[2];  // leader mark/space: 9000/4500 us
        leaderPulseSeconds[0] = 9000.0;
        leaderPulseSeconds[1] = 4500.0;
        leaderPulse = leaderPulseSeconds;

        byte[] markData = new byte[2];  // leader levels: mark, space
        markData[0] = -1;
        markData[1] = 0;
        markPattern = markData;

        double[] leaderGap2Seconds = new double[2];  // 4500/4500 us
        leaderGap2Seconds[0] = 4500.0;
        leaderGap2Seconds[1] = 4500.0;
        leaderGap2 = leaderGap2Seconds;

        double[] repeatSeconds = new double[2];  // repeat code pulse: 9000/2250 us
        repeatSeconds[0] = 9000.0;
        repeatSeconds[1] = 2250.0;
        repeatPulse = repeatSeconds;

        byte[] markData2 = new byte[2];  // zero bit levels: mark, space
        markData2[0] = -1;
        markData2[1] = 0;
        markPattern2 = markData2;

        double[] zeroMarkSeconds = new double[2];  // zero bit pulse: 600/520 us
        zeroMarkSeconds[0] = 600.0;
        zeroMarkSeconds[1] = 520.0;
        zeroMark = zeroMarkSeconds;

        byte[] markData3 = new byte[2];  // one bit levels: mark, space
        markData3[0] = -1;
        markData3[1] = 0;
        markPattern3 = markData3;

        double[] oneMarkSeconds = new double[2];  // one bit pulse: 600/1640 us
        oneMarkSeconds[0] = 600.0;
        oneMarkSeconds[1] = 1640.0;
        oneMark = oneMarkSeconds;

        IrFrameA.tickUnit = 1000000.0 / AppUtil.getCarrierFrequency();
    }

    public short getCode() {
        return code;
    }

    /**
     * Code bits 0 to 15 fill entries 0 to 15, then dataByte1 and dataByte2 fill entries 16 to 31.
     * A set bit becomes -1 and a clear bit 0, which are the values the output methods test; for
     * example, code 5 starts with -1, 0, -1.
     */
    byte[] toBits() {
        byte[] bits = new byte[32];
        int index = 0;

        for(int i = 0; i < 16; i++) {
            if((code & (1 << i)) != 0) {
                bits[index++] = (byte)(-1);  // 1
            } else {
                bits[index++] = 0;  // 0
            }
        }

        for(int j = 0; j < 8; j++) {
            if((dataByte1 & (1 << j)) != 0) {
                bits[index++] = (byte)(-1);  // 1
            } else {
                bits[index++] = 0;  // 0
            }
        }

        for(int k = 0; k < 8; k++) {
            if((dataByte2 & (1 << k)) != 0) {
                bits[index++] = (byte)(-1);  // 1
            } else {
                bits[index++] = 0;  // 0
            }
        }

        return bits;
    }

    /**
     * Uses the same layout as toBits for the given values; the output methods use it for the code
     * 32640 frame with data bytes -1 and 0.
     */
    byte[] bitsOf(short value, byte low, byte high) {
        byte[] bits = new byte[32];
        int index = 0;

        for(int i = 0; i < 16; i++) {
            if((value & (1 << i)) != 0) {
                bits[index++] = (byte)(-1);  // 1
            } else {
                bits[index++] = 0;  // 0
            }
        }

        for(int j = 0; j < 8; j++) {
            if((low & (1 << j)) != 0) {
                bits[index++] = (byte)(-1);  // 1
            } else {
                bits[index++] = 0;  // 0
            }
        }

        for(int k = 0; k < 8; k++) {
            if((high & (1 << k)) != 0) {
                bits[index++] = (byte)(-1);  // 1
            } else {
                bits[index++] = 0;  // 0
            }
        }

        return bits;
    }

    public byte getDataByte1() {
        return dataByte1;
    }

    public byte getDataByte2() {
        return dataByte2;
    }

    /**
     * Writes the code low byte first, then the two data bytes, for example code 258 gives 2, 1;
     * loadFrom reads the same order back.
     */
    public byte[] toHeaderBytes() {
        byte[] header = new byte[4];
        header[0] = (byte)(code & 255);
        header[1] = (byte)((code >> 8) & 255);
        header[2] = dataByte1;
        header[3] = dataByte2;
        return header;
    }

    /**
     * Entries alternate mark and space, starting with a mark. The 300-entry buffer is trimmed to
     * the used length, at most 140 for 32 bits: 68 per data frame (leader, 64 bit entries, trailer
     * and gap) and 4 for the repeat burst.
     */
    public short[] toPulseArray(byte[] frameBits, boolean withOffset) {
        computeTimings(withOffset);
        short[] pulses = new short[300];

        Arrays.fill(pulses, 0, 300, (short)0);  // initialize to zero

        pulses[0] = (short)leaderCounts[0];
        pulses[1] = (short)leaderCounts[1];

        int pos = 2;
        // This local shadows the field and counts the ticks used in the current frame, so that the
        // gap pads it to frameTicks.
        int totalTicks = leaderCounts[0] + 0 + leaderCounts[1];  // mark + gap

        for(int i = 0; i < frameBits.length; i++) {
            int markLen;
            int spaceLen;

            if(frameBits[i] == (byte)(-1)) {
                markLen = oneCounts[0];
                pulses[pos] = (short)markLen;
                pos++;

                spaceLen = oneCounts[1];
                pulses[pos] = (short)spaceLen;
                pos++;
            } else {
                markLen = zeroCounts[0];
                pulses[pos] = (short)markLen;
                pos++;

                spaceLen = zeroCounts[1];
                pulses[pos] = (short)spaceLen;
                pos++;
            }

            totalTicks += markLen + spaceLen;
        }

        // stop bit (trailer)
        pulses[pos] = (short)trailerCount;
        pos++;
        totalTicks += trailerCount;

        // add gap to frame end
        pulses[pos] = (short)(frameTicks - totalTicks);
        pos++;

        // The repeat burst is a repeat mark, a space of half the leader space, a trailer and a
        // gap; at 38000 Hz with no offset the gap is 4104 − (342 + 86 + 23) = 3653.
        if(code != 1799) {
            pulses[pos] = (short)repeatCounts[0];
            pos++;
            pulses[pos] = (short)repeatCounts[1];
            pos++;
            pulses[pos] = (short)trailerCount;
            pos++;

            totalTicks = repeatCounts[0] + 0 + repeatCounts[1] + trailerCount;
            pulses[pos] = (short)(frameTicks - totalTicks);
            pos++;
        }

        if(code == 32640) {
            // second leader + data
            pulses[pos] = (short)leaderCounts[0];
            pos++;
            pulses[pos] = (short)leaderCounts[1];
            pos++;
            totalTicks = leaderCounts[0] + 0 + leaderCounts[1];

            // This frame carries 32640 with data bytes -1 and 0, not the caller's frameBits.
            byte[] secondFrameBits = bitsOf((short)32640, (byte)-1, (byte)0);

            for(int j = 0; j < secondFrameBits.length; j++) {
                int markLen;
                int spaceLen;

                if(secondFrameBits[j] == (byte)(-1)) {
                    markLen = oneCounts[0];
                    pulses[pos] = (short)markLen;
                    pos++;
                    spaceLen = oneCounts[1];
                    pulses[pos] = (short)spaceLen;
                    pos++;
                } else {
                    markLen = zeroCounts[0];
                    pulses[pos] = (short)markLen;
                    pos++;
                    spaceLen = zeroCounts[1];
                    pulses[pos] = (short)spaceLen;
                    pos++;
                }

                totalTicks += markLen + spaceLen;
            }

            // stop bit + frame gap
            pulses[pos] = (short)trailerCount;
            pos++;
            totalTicks += trailerCount;

            pulses[pos] = (short)(frameTicks - totalTicks);
            pos++;
        } else if(code == 1799 || code == 21315) {
            // second leader + data
            pulses[pos] = (short)leaderCounts[0];
            pos++;
            pulses[pos] = (short)leaderCounts[1];
            pos++;
            totalTicks = leaderCounts[0] + 0 + leaderCounts[1];

            // Both codes resend the caller's frameBits; for 1799 this frame directly follows the
            // first one, for 21315 it follows the repeat burst.
            for(int j = 0; j < frameBits.length; j++) {
                int markLen;
                int spaceLen;

                if(frameBits[j] == (byte)(-1)) {
                    markLen = oneCounts[0];
                    pulses[pos] = (short)markLen;
                    pos++;
                    spaceLen = oneCounts[1];
                    pulses[pos] = (short)spaceLen;
                    pos++;
                } else {
                    markLen = zeroCounts[0];
                    pulses[pos] = (short)markLen;
                    pos++;
                    spaceLen = zeroCounts[1];
                    pulses[pos] = (short)spaceLen;
                    pos++;
                }

                totalTicks += markLen + spaceLen;
            }

            pulses[pos] = (short)trailerCount;
            pos++;
            totalTicks += trailerCount;

            pulses[pos] = (short)(frameTicks - totalTicks);
            pos++;
        }

        // trim array to actual size used
        return Arrays.copyOf(pulses, pos);
    }

    // returns one level per tick: 2 before the first frame and between frames, -1 for marks, 0 for spaces, 3 after the end
    public byte[] toLevelBytes(byte[] frameBits) {
        // The sending offset is always applied here, whereas toPulseArray lets the caller choose.
        computeTimings(true);

        // The buffer holds 300 leading idle ticks, 450 trailing ticks, and three frame slots for
        // 32640 and 21315, two for 1799, or one slot plus a repeat burst for other codes. For
        // example, at 38000 Hz with a zero offset a plain code needs 750 + 4555 = 5305 bytes.
        int totalLen;
        if(code == 32640 || code == 21315) {
            totalLen = 300 + 450 + frameTicks * 3;
        } else if(code == 1799 || code == 21315) {
            totalLen = 300 + 450 + frameTicks * 2;
        } else {
            totalLen = 300 + 450 + totalTicks;
        }

        byte[] pulseBytes = new byte[totalLen];

        // Filling with 2 first leaves every tick that no frame writes, including the gaps between
        // frames, at the idle level.
        Arrays.fill(pulseBytes, 0, totalLen, (byte)2);

        int pos = 300;  // first frame starts after 300 idle ticks

        Arrays.fill(pulseBytes, pos, pos + leaderCounts[0], markPattern[0]);  // leader mark
        pos += leaderCounts[0];
        Arrays.fill(pulseBytes, pos, pos + leaderCounts[1], markPattern[1]);  // leader space
        pos += leaderCounts[1];

        for(int i = 0; i < frameBits.length; i++) {
            if(frameBits[i] == (byte)(-1)) {
                // '1' bit: longer space
                Arrays.fill(pulseBytes, pos, pos + oneCounts[0], markPattern3[0]);
                pos += oneCounts[0];
                Arrays.fill(pulseBytes, pos, pos + oneCounts[1], markPattern3[1]);
                pos += oneCounts[1];
            } else {
                // '0' bit: short space
                Arrays.fill(pulseBytes, pos, pos + zeroCounts[0], markPattern2[0]);
                pos += zeroCounts[0];
                Arrays.fill(pulseBytes, pos, pos + zeroCounts[1], markPattern2[1]);
                pos += zeroCounts[1];
            }
        }

        // stop mark
        Arrays.fill(pulseBytes, pos, pos + trailerCount, (byte)(-1));
        pos += trailerCount;

        // repeat code in the next frame slot
        if(code != 1799) {
            // The repeat burst starts exactly one slot after the first frame, so the first frame
            // must fit within frameTicks or its tail would be overwritten.
            pos = 300 + frameTicks;

            Arrays.fill(pulseBytes, pos, pos + this.repeatCounts[0], markPattern[0]);
            pos += repeatCounts[0];
            Arrays.fill(pulseBytes, pos, pos + repeatCounts[1], markPattern[1]);
            pos += repeatCounts[1];

            Arrays.fill(pulseBytes, pos, pos + trailerCount, (byte)(-1));
            pos += trailerCount;
        }

        if(code == 32640) {
            pos = 300 + frameTicks * 2;  // third frame slot

            Arrays.fill(pulseBytes, pos, pos + leaderCounts[0], markPattern[0]);
            pos += leaderCounts[0];
            Arrays.fill(pulseBytes, pos, pos + leaderCounts[1], markPattern[1]);
            pos += leaderCounts[1];

            byte[] secondFrameBits = bitsOf((short)32640, (byte)-1, (byte)0);

            for(int i2 = 0; i2 < secondFrameBits.length; i2++) {
                if(secondFrameBits[i2] == (byte)(-1)) {
                    // '1' bit: longer space
                    Arrays.fill(pulseBytes, pos, pos + oneCounts[0], markPattern3[0]);
                    pos += oneCounts[0];
                    Arrays.fill(pulseBytes, pos, pos + oneCounts[1], markPattern3[1]);
                    pos += oneCounts[1];
                } else {
                    // '0' bit: short space
                    Arrays.fill(pulseBytes, pos, pos + zeroCounts[0], markPattern2[0]);
                    pos += zeroCounts[0];
                    Arrays.fill(pulseBytes, pos, pos + zeroCounts[1], markPattern2[1]);
                    pos += zeroCounts[1];
                }
            }

            // stop mark
            Arrays.fill(pulseBytes, pos, pos + trailerCount, (byte)(-1));
            pos += trailerCount;
        } else if(code == 1799 || code == 21315) {
            // second data frame in the slot after the first frame and any repeat
            pos = 300 + frameTicks * (code == 1799 ? 1 : 2);

            Arrays.fill(pulseBytes, pos, pos + leaderCounts[0], markPattern[0]);
            pos += leaderCounts[0];
            Arrays.fill(pulseBytes, pos, pos + leaderCounts[1], markPattern[1]);
            pos += leaderCounts[1];

            for(int i2 = 0; i2 < frameBits.length; i2++) {
                if(frameBits[i2] == (byte)(-1)) {
                    // '1' bit: longer space
                    Arrays.fill(pulseBytes, pos, pos + oneCounts[0], markPattern3[0]);
                    pos += oneCounts[0];
                    Arrays.fill(pulseBytes, pos, pos + oneCounts[1], markPattern3[1]);
                    pos += oneCounts[1];
                } else {
                    // '0' bit: short space
                    Arrays.fill(pulseBytes, pos, pos + zeroCounts[0], markPattern2[0]);
                    pos += zeroCounts[0];
                    Arrays.fill(pulseBytes, pos, pos + zeroCounts[1], markPattern2[1]);
                    pos += zeroCounts[1];
                }
            }

            Arrays.fill(pulseBytes, pos, pos + trailerCount, (byte)(-1));
            pos += trailerCount;
        }

        // pos is the end of the last trailer written, which is the repeat trailer for codes that
        // have no extra frame.
        Arrays.fill(pulseBytes, pos, pos + trailerCount, (byte)0);  // space after the last mark

        // 3 fills the rest
        Arrays.fill(pulseBytes, pos + trailerCount, totalLen, (byte)3);

        return pulseBytes;
    }

    /**
     * Converts the instance durations to rounded tick counts. The offset lengthens every mark and
     * shortens the space after it by the same amount, so each pair keeps its total apart from
     * rounding; the trailer mark only grows. The repeat mark copies the leader mark, and the
     * repeat space is half the leader space, rounded. For example, at 38000 Hz with offset 0:
     * leader 342/171, repeat 342/86, trailer 23, zero 23/20, one 23/62, and totalTicks 4104 + 342
     * + 86 + 23 = 4555.
     */
    public void computeTimings(boolean withOffset) {
        int offset = 0;
        if(withOffset) {
            offset = AppUtil.getSendingOffset((byte)0);  // compensation offset in us
        }

        leaderCounts[0] = (int)Math.round((leaderSeconds[0] + offset) / tickUnit);
        leaderCounts[1] = (int)Math.round((leaderSeconds[1] - offset) / tickUnit);
        trailerCount = (int)Math.round((trailerSeconds + offset) / tickUnit);
        zeroCounts[0] = (int)Math.round((zeroSeconds[0] + offset) / tickUnit);
        zeroCounts[1] = (int)Math.round((zeroSeconds[1] - offset) / tickUnit);
        oneCounts[0] = (int)Math.round((oneSeconds[0] + offset) / tickUnit);
        oneCounts[1] = (int)Math.round((oneSeconds[1] - offset) / tickUnit);
        repeatCounts[0] = leaderCounts[0];
        repeatCounts[1] = (int)Math.round(leaderCounts[1] / 2.0);
        totalTicks = frameTicks + repeatCounts[0] + repeatCounts[1] + trailerCount;
    }

    /**
     * These values use a 600 us zero space and a 1600 us one space, not the 520 and 1640 the
     * constructor sets; they take effect at the next computeTimings call.
     */
    public void resetDefaults() {
        leaderSeconds[0] = 9000.0;
        leaderSeconds[1] = 4500.0;
        trailerSeconds = 600.0;
        zeroSeconds[0] = 600.0;
        zeroSeconds[1] = 600.0;
        oneSeconds[0] = 600.0;
        oneSeconds[1] = 1600.0;
        bitCount = 32;
    }

    /**
     * Input shorter than four bytes leaves the fields unchanged. The cast to short drops the sign
     * extension of the shifted high byte above bit 15.
     */
    public void loadFrom(byte[] data) {
        if(data.length >= 4) {
            code = (short)((data[0] & 255) | (((short)data[1]) << 8));
            dataByte1 = data[2];
            dataByte2 = data[3];
        }
    }

    /**
     * Counts here are truncated rather than rounded, so they can differ by one tick from
     * computeTimings: at 38000 Hz the repeat space is 85 here and 86 afterwards.
     */
    public IrFrameA() {
        this.code = 0;
        this.dataByte1 = 0;
        this.dataByte2 = 0;
        this.leaderLevels = new byte[]{-1, 0};
        this.markLevel = -1;
        this.zeroLevels = new byte[]{-1, 0};
        this.oneLevels = new byte[]{-1, 0};
        this.leaderSeconds = new double[2];  // 9000/4500 us
        this.leaderSeconds[0] = 9000.0;
        this.leaderSeconds[1] = 4500.0;
        this.zeroSeconds = new double[2];  // 600/520 us
        this.zeroSeconds[0] = 600.0;
        this.zeroSeconds[1] = 520.0;
        this.oneSeconds = new double[2];  // 600/1640 us
        this.oneSeconds[0] = 600.0;
        this.oneSeconds[1] = 1640.0;
        this.bitCount = 32;
        this.trailerSeconds = 600.0;

        // convert microseconds to tick counts
        leaderCounts = new int[2];
        leaderCounts[0] = (int)(leaderPulse[0] / tickUnit);  // leader mark ticks
        leaderCounts[1] = (int)(leaderPulse[1] / tickUnit);  // leader gap ticks

        repeatCounts = new int[2];
        repeatCounts[0] = (int)(repeatPulse[0] / tickUnit);  // repeat mark ticks
        repeatCounts[1] = (int)(repeatPulse[1] / tickUnit);  // repeat gap ticks

        trailerCount = (int)(600.0 / tickUnit);
        zeroCounts = new int[2];
        zeroCounts[0] = (int)(zeroMark[0] / tickUnit);  // zero mark ticks
        zeroCounts[1] = (int)(zeroMark[1] / tickUnit);  // zero gap ticks

        oneCounts = new int[2];
        oneCounts[0] = (int)(oneMark[0] / tickUnit);  // one mark ticks
        oneCounts[1] = (int)(oneMark[1] / tickUnit);  // one gap ticks

        frameTicks = (int)(108000.0 / tickUnit);
        totalTicks = frameTicks + repeatCounts[0] + repeatCounts[1] + trailerCount;
    }
}
