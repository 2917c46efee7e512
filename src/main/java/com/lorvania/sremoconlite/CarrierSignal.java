/*
 * Builds a timed on/off signal from a 10-bit device bitmask, measured in carrier cycles (ticks).
 * The constructor seeds the tick counts, setState loads the bitmask and repeat count, and
 * computeTicks turns the microsecond duration fields into ticks, optionally shifted by a sending
 * offset. buildPulses emits the ticks as alternating on/off durations. buildWaveform writes one
 * byte per tick: 0xFF for carrier on and 0x00 for off. Both build methods call computeTicks first,
 * so changes to the duration fields take effect on the next build.
 */
package com.lorvania.sremoconlite;

import java.util.Arrays;

public class CarrierSignal
{
    /**
     * Each tick pair holds the on length at index 0 and the off length at index 1, which is how
     * buildPulses and buildWaveform read them.
     */
    int[]			leaderTicks ;   // int[2]
    int[]			trailerTicks ;  // int[2]
    int[]			zeroTicks ;     // int[2]
    int[]			oneTicks ;      // int[2]

    /**
     * prefixTicks is the length the data frame is padded to (100000 µs in ticks). totalTicks is
     * prefixTicks plus the trailer pair and one gap, and computeTicks keeps it in step.
     */
    int				prefixTicks ;
    int				gapTicks ;
    int				repeatTicks ;
    int				totalTicks ;

    int             repeatCount ;

    static final byte[] startMarker = new byte[] { (byte)0xFF, (byte)0x00 };
    static final double leaderTimings[] = new double[] { 5852, 1110 };
    static final double leaderTimingsAlt[] = new double[] { 5882, 1110 };

    static final byte[] zeroMarker = new byte[] { (byte)0xFF, (byte)0x00 };
    static final double zeroTimings[] = new double[] { 340, 240 };

    static final byte[] oneMarker = new byte[] { (byte)0xFF, (byte)0x00 };
    static final double oneTimings[] = new double[] { 630, 240 };

    /**
     * Microseconds per carrier cycle, so dividing a microsecond duration by it gives a tick count.
     * At 38000 Hz it is about 26.3 µs, so 340 µs becomes 12 ticks after truncation.
     */
    static final double timeUnit = 1000000.0 / AppUtil.getCarrierFrequency();

    public CarrierSignal()
    {
        // Seeded from the static tables with truncating casts. Every build calls computeTicks,
        // which overwrites these values from the duration fields below, using rounding.
        leaderTicks = new int[] { (int)( leaderTimings[0] / timeUnit ), (int)( leaderTimings[1] / timeUnit ) };
        trailerTicks = new int[] { (int)( leaderTimingsAlt[0] / timeUnit ), (int)( leaderTimingsAlt[1] / timeUnit ) };

        gapTicks = (int)( zeroTimings[0] / timeUnit );
        repeatTicks = (int)( zeroTimings[0] / timeUnit );
        zeroTicks = new int[] { (int)( zeroTimings[0] / timeUnit ), (int)( zeroTimings[1] / timeUnit ) };
        oneTicks = new int[] { (int)( oneTimings[0] / timeUnit ), (int)( oneTimings[1] / timeUnit ) };

        // At 38000 Hz this 100000 µs span is 3800 ticks.
        prefixTicks = (int)( 100000 / timeUnit );
        totalTicks = prefixTicks + trailerTicks[0] + trailerTicks[1] + gapTicks;

        bitmask = 0x0000 ;  // Device 1~10

        flagsA = new byte[] { (byte)0xFF, (byte)0x00 };
        flagByte = (byte)0xFF;

        leaderDurations = new double[] { 6000, 1200 };
        flagsB = new byte[] { (byte)0xFF, (byte)0x00 };
        zeroDurations = new double[] { 300, 300 };
        flagsC = new byte[] { (byte)0xFF, (byte)0x00 };
        oneDurations = new double[] { 600, 300 };

        repeatCount = 10 ;
        repeatDuration = 300 ;
    }

    short			bitmask ;
    byte			flagByte;
    byte[]			flagsA, flagsB, flagsC;
    double[]		leaderDurations;
    double[]		zeroDurations;
    double[]		oneDurations;
    double			repeatDuration ;

    //----------------------------------------------------------------------------------------------
    //
    public void computeTicks(boolean adjustTiming)
    {
        // The offset in µs is added to each on half and subtracted from each off half, so every
        // pair keeps its total length. With an offset of 20, the zero pair becomes 320/280 µs,
        // still 600 µs in all.
        int adjustment = 0;

        if( adjustTiming )
            adjustment = AppUtil.getSendingOffset((byte)7);

        leaderTicks[0] = (int)Math.round( (leaderDurations[0] + adjustment) / timeUnit );
        leaderTicks[1] = (int)Math.round( (leaderDurations[1] - adjustment) / timeUnit );
        // The gap is 400 µs plus the offset.
        gapTicks = (int)Math.round( (adjustment + 400) / timeUnit );
        repeatTicks = (int)Math.round( (repeatDuration + adjustment) / timeUnit );
        zeroTicks[0] = (int)Math.round( (zeroDurations[0] + adjustment) / timeUnit );
        zeroTicks[1] = (int)Math.round( (zeroDurations[1] - adjustment) / timeUnit );
        oneTicks[0] = (int)Math.round( (oneDurations[0] + adjustment) / timeUnit );
        oneTicks[1] = (int)Math.round( (oneDurations[1] - adjustment) / timeUnit );
        // The trailer reuses the leader's adjusted pair, and totalTicks is recomputed because the
        // trailer and gap may have changed.
        trailerTicks[0] = leaderTicks[0];
        trailerTicks[1] = Math.round( leaderTicks[1] );
        totalTicks = prefixTicks + trailerTicks[0] + trailerTicks[1] + gapTicks;
    }

    //----------------------------------------------------------------------------------------------
    //
    public void setState(byte[] data, int repeat)
    {
        // Input shorter than 2 bytes leaves the bitmask unchanged, but repeatCount is still
        // replaced.
        if( data.length >= 2 )
        {
            int lowByte = 0xFF & data[0];
            int highByte = data[1];

            // data[1] is sign-extended, but the cast to short keeps only 16 bits, so {0x05, 0x02}
            // gives 0x0205.
            bitmask = (short)(lowByte | (highByte << 8));
        }

        repeatCount = repeat;
    }

    //----------------------------------------------------------------------------------------------
    //
    public short getBitmask()
    {
        return bitmask ;
    }

    //----------------------------------------------------------------------------------------------
    //
    byte[] bitsToBytes()
    {
        // Expands bits 0 to 9, least significant first, into one byte each: 0xFF when the bit is
        // set, 0x00 otherwise. Bitmask 0x0005 gives FF 00 FF 00 00 00 00 00 00 00, and bits 10 to
        // 15 are ignored.
        byte[] bytes = new byte[10];
        int in = 0;

        for
        (
            int bit = 0;
            bit < 10;
            bit += 1
        )
        {
            if( (bitmask & (1 << bit)) != 0 )
                bytes[in++] = (byte)0xFF;
            else
                bytes[in++] = 0x00;
        }

        return bytes;
    }

    //----------------------------------------------------------------------------------------------
    //
    public byte[] getBitmaskBytes()
    {
        byte[] bytes = new byte[2];

        bytes[0] = (byte)(bitmask & 0xFF);
        // Only bits 8 and 9 survive in the second byte, matching the 10 device bits, so 0x0FFF
        // yields {0xFF, 0x03}.
        bytes[1] = (byte)((bitmask >> 8) & 0x03);

        return bytes;
    }

    //----------------------------------------------------------------------------------------------
    //
    public short[] buildPulses(byte[] bytes, boolean adjustTiming)
    {
        computeTicks(adjustTiming);
        // Holds 2 leader entries, 2 per input byte and 6 closing entries. Input longer than 146
        // bytes therefore overflows this array.
        short[] pulses = new short[300];
        Arrays.fill(pulses, 0, 300, (short)0);

        int ix = 0;
        int count = 0;

        pulses[ix++] = (short)leaderTicks[0];
        count += leaderTicks[0];
        pulses[ix++] = (short)leaderTicks[1];
        count += leaderTicks[1];

        byte bit;
        int i;

        // Any byte other than 0xFF encodes a zero.
        for( i = 0; i < bytes.length; i += 1 )
        {
            bit = bytes[i];
            if( bit == (byte)0xFF )
            {
                pulses[ix++] = (short)oneTicks[0];
                count += oneTicks[0];
                pulses[ix++] = (short)oneTicks[1];
                count += oneTicks[1];
            }
            else
            {
                pulses[ix++] = (short)zeroTicks[0];
                count += zeroTicks[0];
                pulses[ix++] = (short)zeroTicks[1];
                count += zeroTicks[1];
            }
        }

        pulses[ix++] = (short)repeatTicks;
        count += repeatTicks;
        // Pads the data frame so its entries sum to prefixTicks. A data frame longer than
        // prefixTicks makes this value negative.
        pulses[ix++] = (short)(prefixTicks - count);

        // 두 번째 구간은 새로 계산
        count = 0;
        pulses[ix++] = (short)trailerTicks[0];
        count += trailerTicks[0];
        pulses[ix++] = (short)trailerTicks[1];
        count += trailerTicks[1];
        pulses[ix++] = (short)gapTicks;
        count += gapTicks;
        pulses[ix++] = (short)(prefixTicks - count);

        // Trims the array to the used length; 10 input bytes give 28 entries.
        return Arrays.copyOf(pulses, ix);
    }

    //----------------------------------------------------------------------------------------------
    //
    public byte[] buildWaveform(byte[] bytes)
    {
        // Always applies the sending offset, unlike buildPulses, which takes a flag.
        computeTicks(true);

        // The 750 extra covers the 300-tick lead margin plus the tail after the second frame. That
        // frame writes gapTicks twice, so 450 − gapTicks ticks remain for the 0x03 fill.
        int waveformLength = totalTicks + 750;
        byte[] waveform = new byte[waveformLength];
        Arrays.fill(waveform, 0, waveformLength, (byte)0);

        int ix = 300;								// 앞쪽 여백
        int i;

        // Java evaluates arguments left to right, so each fill runs from the old ix to ix plus the
        // tick count and leaves ix at the end of the span.
        Arrays.fill(waveform, ix, ix += leaderTicks[0], startMarker[0]);
        Arrays.fill(waveform, ix, ix += leaderTicks[1], startMarker[1]);

        for( i = 0; i < bytes.length; i += 1 )
        {
            if( bytes[i] == (byte)0xFF )
            {
                Arrays.fill(waveform, ix, ix += oneTicks[0], oneMarker[0]);
                Arrays.fill(waveform, ix, ix += oneTicks[1], oneMarker[1]);
            }
            else
            {
                Arrays.fill(waveform, ix, ix += zeroTicks[0], zeroMarker[0]);
                Arrays.fill(waveform, ix, ix += zeroTicks[1], zeroMarker[1]);
            }
        }

        Arrays.fill(waveform, ix, ix += repeatTicks, (byte)0xFF);

        // 두 번째 구간은 앞쪽 여백 + prefixTicks 위치에서 시작
        ix = prefixTicks + 300;
        Arrays.fill(waveform, ix, ix += trailerTicks[0], startMarker[0]);
        Arrays.fill(waveform, ix, ix += trailerTicks[1], startMarker[1]);
        Arrays.fill(waveform, ix, ix += gapTicks, (byte)0xFF);
        Arrays.fill(waveform, ix, ix += gapTicks, (byte)0x00);
        // Every remaining byte gets 0x03, a value distinct from both on and off.
        Arrays.fill(waveform, ix, waveform.length, (byte)0x03);

        return waveform;
    }
}
