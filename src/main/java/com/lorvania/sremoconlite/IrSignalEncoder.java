/*
 * Turns a stored code of up to three bytes into a pulse train of five identical frames, each a
 * leader mark and space followed by one mark and space per bit. buildBits spreads the code bytes
 * into one byte per bit, 0xFF for set and 0 for clear. toPulses and toSampleBuffer each take such
 * an array and first call applyTiming, which rebuilds the shared duration arrays from the range
 * tables. toPulses yields alternating mark and space lengths, while toSampleBuffer draws the same
 * frames as runs of bytes at fixed frame offsets.
 */
package com.lorvania.sremoconlite;

import java.util.Arrays;

public class IrSignalEncoder {
	
	/**
	 * Fill bytes for a mark and then a space; all three patterns use 0xFF for the mark and 0 for
	 * the space.
	 */
	final static byte[] headerPattern = {(byte)0xFF, 0};
	/**
	 * These leader, zero and one timings only seed the duration arrays in the constructor;
	 * applyTiming replaces those values from the range tables before either encoder runs.
	 */
	final static double[] leaderTimings = {2430.0, 580.0};
	final static byte[] zeroBitPattern = {(byte)0xFF, 0};
	final static double[] zeroTimings = {613.0, 580.0};
	final static byte[] oneBitPattern = {(byte)0xFF, 0};
	final static double[] oneTimings = {1207.0, 580.0};

	/**
	 * Set once at class load to 1,000,000 divided by the carrier frequency, and every timing is
	 * divided by it to get a duration count. For a frequency of 40000 it is 25, so a 600 timing
	 * becomes 24.
	 */
	final static double timeUnit;
	static {
		double freq = AppUtil.getCarrierFrequency();
		timeUnit = 1000 * 1000 / freq;
	}
	
	/**
	 * Mark and space counts in units of timeUnit, shared by applyTiming and both encoders; index 0
	 * is the mark and index 1 the space.
	 */
	int[] leaderDurations;
	int[] oneDurations;
	int[] zeroDurations;
	/**
	 * Length of one frame in timeUnit counts; toPulses pads each frame up to it, and
	 * toSampleBuffer starts frame k at 300 + k * frameTime.
	 */
	int frameTime;
	
	/**
	 * The code bytes set by setCode; buildBits takes 7, 5 and 8 low bits from them, in that order.
	 */
	byte dataByte0;
	byte dataByte1;
	byte dataByte2;
	int pad;
	
	byte[] aMask;
	/**
	 * Mark and space timings for the leader (aRanges), the zero bit (bRanges) and the one bit
	 * (cRanges), read by applyTiming: 2400/600, 600/600 and 600/1200.
	 */
	double[] aRanges;
	byte[] bMask;
	double[] bRanges;
	byte[] cMask;
	double[] cRanges;
	
	/**
	 * Number of bit entries buildBits produces; the three field widths add up to 20, so with a
	 * larger count the extra entries stay 0.
	 */
	int bitCount;
	
	/**
	 * Durations here are truncated from the timing tables, while applyTiming rounds from the range
	 * tables. For a timeUnit of 25 the leader mark is 97 here (2430 / 25 = 97.2) and 96 after
	 * applyTiming (2400 / 25).
	 */
	public IrSignalEncoder() {
		leaderDurations = new int[2];
		leaderDurations[0] = (int)(leaderTimings[0] / timeUnit);
		leaderDurations[1] = (int)(leaderTimings[1] / timeUnit);
		
		zeroDurations = new int[2];
		zeroDurations[0] = (int)(zeroTimings[0] / timeUnit);
		zeroDurations[1] = (int)(zeroTimings[1] / timeUnit);
		
		oneDurations = new int[2];
		oneDurations[0] = (int)(oneTimings[0] / timeUnit);
		oneDurations[1] = (int)(oneTimings[1] / timeUnit);
		
		frameTime = (int)(44600.0 / timeUnit);
		
		bufferLength = frameTime * 5;
		
		dataByte0 = 0;
		dataByte1 = 0;
		dataByte2 = 0;
		pad = 0;

		aMask = new byte[] {(byte)0xFF, 0};
		aRanges = new double[] {480.0 * 5, 120.0 * 5};
		bMask = new byte[] {(byte)0xFF, 0};
		bRanges = new double[] {120 * 5, 120 * 5};
		cMask = new byte[] {(byte)0xFF, 0};
		cRanges = new double[] {120 * 5, 240 * 5};
		bitCount = 20;
	}
	
	/**
	 * Recomputes every duration from the range tables, so any change to the duration arrays made
	 * elsewhere is lost on the next call. With withOffset the offset lengthens each mark and
	 * shortens its space by the same amount, so each symbol keeps its total length.
	 */
	public void applyTiming(boolean withOffset) {
		int offset = 0;
		if (withOffset) offset = AppUtil.getSendingOffset((byte) 1);
		
		// With a timeUnit of 25 and an offset of 50, the leader mark is (2400 + 50) / 25 = 98 and
		// its space (600 - 50) / 25 = 22, a total of 120 as without the offset.
		leaderDurations[0] = (int)Math.round((aRanges[0] + offset) / timeUnit);
		leaderDurations[1] = (int)Math.round((aRanges[1] - offset) / timeUnit);
		
		zeroDurations[0] = (int)Math.round((bRanges[0] + offset) / timeUnit);
		zeroDurations[1] = (int)Math.round((bRanges[1] - offset) / timeUnit);
		
		oneDurations[0] = (int)Math.round((cRanges[0] + offset) / timeUnit);
		oneDurations[1] = (int)Math.round((cRanges[1] - offset) / timeUnit);
		
		bufferLength = frameTime * 5;	
	}
	
	/**
	 * Writes bits least significant first: bits 0 to 6 of dataByte0, then bits 0 to 4 of
	 * dataByte1, then bits 0 to 7 of dataByte2, each loop stopping once bitCount entries are
	 * filled. With bitCount 15 that is 7, 5 and 3 bits; a negative bitCount makes the allocation
	 * throw.
	 */
	byte[] buildBits() {
		byte[] dataBits = new byte[bitCount];
		int k = 0;
		for (int i = 0; i < 7 && i < bitCount; i++) {
			if ((dataByte0 & (1 << i)) != 0) {
				dataBits[k++] = (byte)0xFF;
			} else {
				dataBits[k++] = 0;
			}
		}
		for (int i = 0; i < 5 && (i + 7) < bitCount; i++) {
			if ((dataByte1 & (1 << i)) != 0) {
				dataBits[k++] = (byte)0xFF;
			} else {
				dataBits[k++] = 0;
			}
		}
		for (int i = 0; i < 8 && (i + 7 + 5) < bitCount; i++) {
			if ((dataByte2 & (1 << i)) != 0) {
				dataBits[k++] = (byte)0xFF;
			} else {
				dataBits[k++] = 0;
			}
		}
		return dataBits;
	}
	
	/**
	 * Returns a new array, so changing it leaves the stored bytes as they are.
	 */
	public byte[] getCode() {
		return new byte[] {dataByte0, dataByte1, dataByte2};
	}
	
	/**
	 * Each of the five frames holds 2 leader entries, 2 entries for every bit but the last, 1 for
	 * the last bit's mark and 1 gap, so 2n + 2 entries for n bits; the 320-entry buffer therefore
	 * fits up to 31 bits. Any bit value other than 0xFF is sent as a zero.
	 */
	public short[] toPulses(byte[] bitSamples, boolean withOffset) {
		applyTiming(withOffset);

		short[] samples = new short[320];
		Arrays.fill(samples, 0, samples.length, (short)0);
	
		int idx = 0;
		int j = 0;
		for (int playCount = 0; playCount < 5; playCount++) {
			int totalDuration = 0;
			samples[idx++] = (short)leaderDurations[0];
			samples[idx++] = (short)leaderDurations[1];
			totalDuration += (leaderDurations[0] + leaderDurations[1]);
			
			// The last bit is left out here so that its space can merge into the closing gap
			// below.
			for (j = 0; j < (bitSamples.length - 1); j++) {
				if (bitSamples[j] == (byte)0xFF) {
					samples[idx++] = (short)oneDurations[0];
					totalDuration += oneDurations[0];
					samples[idx++] = (short)oneDurations[1];
					totalDuration += oneDurations[1];
				} else {
					samples[idx++] = (short)zeroDurations[0];
					totalDuration += zeroDurations[0];
					samples[idx++] = (short)zeroDurations[1];
					totalDuration += zeroDurations[1];
				}
			}
			// After the loop j equals length - 1; an empty bitSamples reaches index 0 here and
			// throws.
			if (bitSamples[j] == (byte)0xFF) {
				samples[idx++] = (short)oneDurations[0];
				totalDuration += oneDurations[0];
			} else {
				samples[idx++] = (short)zeroDurations[0];
				totalDuration += zeroDurations[0];
			}
			
			// The space that fills the frame to frameTime, so each frame spans exactly frameTime
			// counts; it is positive only while the frame's other entries sum to less than
			// frameTime.
			samples[idx++] = (short)(frameTime - totalDuration);
		}
		
		return Arrays.copyOf(samples, idx);
	}	
	
	/**
	 * Five frame lengths, set by the constructor and by applyTiming; it sizes the toSampleBuffer
	 * array.
	 */
	int bufferLength;
	/**
	 * Always applies the sending offset. The buffer carries 300 zero bytes before the first frame
	 * and 750 extra bytes in all, so the frames and the tail fit.
	 */
	public byte[] toSampleBuffer(byte[] bitSamples) {
		applyTiming(true);
		
		byte[] samples = new byte[bufferLength + 750];
		Arrays.fill(samples, 0, samples.length, (byte)0);
		
		int posIdx = 300;
		
		int i = 0;
		Arrays.fill(samples, posIdx, posIdx + (leaderDurations[0]), headerPattern[0]);
		posIdx += (leaderDurations[0]);
		Arrays.fill(samples, posIdx, posIdx + (leaderDurations[1]), headerPattern[1]);
		posIdx += (leaderDurations[1]);		
		
		// Unlike toPulses, every bit here, the last one included, writes both its mark and its
		// space as runs of fill bytes.
		for (i = 0; i < bitSamples.length; i++) {
			if (bitSamples[i] == (byte)0xFF) {
				Arrays.fill(samples, posIdx, posIdx + oneDurations[0], oneBitPattern[0]);
				posIdx += oneDurations[0];
				Arrays.fill(samples, posIdx, posIdx + oneDurations[1], oneBitPattern[1]);
				posIdx += oneDurations[1];
			} else {
				Arrays.fill(samples, posIdx, posIdx + zeroDurations[0], zeroBitPattern[0]);
				posIdx += zeroDurations[0];
				Arrays.fill(samples, posIdx, posIdx + zeroDurations[1], zeroBitPattern[1]);
				posIdx += zeroDurations[1];
			}
		}

		// Each later frame restarts at a fixed offset, not where the previous frame ended. A frame
		// longer than frameTime is partly overwritten by the next one, and a shorter one leaves
		// zero bytes as its gap.
		posIdx = 300 + frameTime;
		Arrays.fill(samples, posIdx, posIdx + (leaderDurations[0]), headerPattern[0]);
		posIdx += (leaderDurations[0]);
		Arrays.fill(samples, posIdx, posIdx + (leaderDurations[1]), headerPattern[1]);
		posIdx += (leaderDurations[1]);		

		for (i = 0; i < bitSamples.length; i++) {
			if (bitSamples[i] == (byte)0xFF) {
				Arrays.fill(samples, posIdx, posIdx + oneDurations[0], oneBitPattern[0]);
				posIdx += oneDurations[0];
				Arrays.fill(samples, posIdx, posIdx + oneDurations[1], oneBitPattern[1]);
				posIdx += oneDurations[1];
			} else {
				Arrays.fill(samples, posIdx, posIdx + zeroDurations[0], zeroBitPattern[0]);
				posIdx += zeroDurations[0];
				Arrays.fill(samples, posIdx, posIdx + zeroDurations[1], zeroBitPattern[1]);
				posIdx += zeroDurations[1];
			}
		}
		posIdx = 300 + (frameTime * 2);
		Arrays.fill(samples, posIdx, posIdx + (leaderDurations[0]), headerPattern[0]);
		posIdx += (leaderDurations[0]);
		Arrays.fill(samples, posIdx, posIdx + (leaderDurations[1]), headerPattern[1]);
		posIdx += (leaderDurations[1]);		

		for (i = 0; i < bitSamples.length; i++) {
			if (bitSamples[i] == (byte)0xFF) {
				Arrays.fill(samples, posIdx, posIdx + oneDurations[0], oneBitPattern[0]);
				posIdx += oneDurations[0];
				Arrays.fill(samples, posIdx, posIdx + oneDurations[1], oneBitPattern[1]);
				posIdx += oneDurations[1];
			} else {
				Arrays.fill(samples, posIdx, posIdx + zeroDurations[0], zeroBitPattern[0]);
				posIdx += zeroDurations[0];
				Arrays.fill(samples, posIdx, posIdx + zeroDurations[1], zeroBitPattern[1]);
				posIdx += zeroDurations[1];
			}
		}

		posIdx = 300 + (frameTime * 3);
		Arrays.fill(samples, posIdx, posIdx + (leaderDurations[0]), headerPattern[0]);
		posIdx += (leaderDurations[0]);
		Arrays.fill(samples, posIdx, posIdx + (leaderDurations[1]), headerPattern[1]);
		posIdx += (leaderDurations[1]);		

		for (i = 0; i < bitSamples.length; i++) {
			if (bitSamples[i] == (byte)0xFF) {
				Arrays.fill(samples, posIdx, posIdx + oneDurations[0], oneBitPattern[0]);
				posIdx += oneDurations[0];
				Arrays.fill(samples, posIdx, posIdx + oneDurations[1], oneBitPattern[1]);
				posIdx += oneDurations[1];
			} else {
				Arrays.fill(samples, posIdx, posIdx + zeroDurations[0], zeroBitPattern[0]);
				posIdx += zeroDurations[0];
				Arrays.fill(samples, posIdx, posIdx + zeroDurations[1], zeroBitPattern[1]);
				posIdx += zeroDurations[1];
			}
		}

		posIdx = 300 + (frameTime * 4);
		Arrays.fill(samples, posIdx, posIdx + (leaderDurations[0]), headerPattern[0]);
		posIdx += (leaderDurations[0]);
		Arrays.fill(samples, posIdx, posIdx + (leaderDurations[1]), headerPattern[1]);
		posIdx += (leaderDurations[1]);		

		for (i = 0; i < bitSamples.length; i++) {
			if (bitSamples[i] == (byte)0xFF) {
				Arrays.fill(samples, posIdx, posIdx + oneDurations[0], oneBitPattern[0]);
				posIdx += oneDurations[0];
				Arrays.fill(samples, posIdx, posIdx + oneDurations[1], oneBitPattern[1]);
				posIdx += oneDurations[1];
			} else {
				Arrays.fill(samples, posIdx, posIdx + zeroDurations[0], zeroBitPattern[0]);
				posIdx += zeroDurations[0];
				Arrays.fill(samples, posIdx, posIdx + zeroDurations[1], zeroBitPattern[1]);
				posIdx += zeroDurations[1];
			}
		}
		// After the fifth frame a further zeroDurations[0] bytes stay 0, and every byte after that
		// is set to 0x03. Arrays.fill throws if a run passes the end, which happens once the last
		// frame plus this run exceeds frameTime + 450 bytes.
		Arrays.fill(samples, posIdx, posIdx + zeroDurations[0], (byte)0);
		posIdx += zeroDurations[0];
		Arrays.fill(samples, posIdx, samples.length, (byte)0x03);

		
		return samples;
	}
	
	/**
	 * A code shorter than three bytes is ignored entirely, bitCount included; only the first three
	 * bytes are kept.
	 */
	public void setCode(byte[] code, int bitCount) {
		if (code.length >= 3) {
			dataByte0 = code[0];
			dataByte1 = code[1];
			dataByte2 = code[2];
			this.bitCount = bitCount;
		}
	}
}
