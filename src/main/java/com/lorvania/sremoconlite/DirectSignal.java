/*
 * Holds a signal as alternating high and low durations and converts it to bytes, to per-sample
 * counts and to a frame of on/off bytes. A duration is turned into a count by dividing it by
 * sampleUnit, which is 1000000 divided by the carrier frequency. load fills samples from a buffer,
 * and the other instance methods all read samples, so load must run first. initTemplates fills the
 * shared three-entry SignalTemplate table.
 */
package com.lorvania.sremoconlite;

import java.util.Arrays;

public class DirectSignal{
	
	static final SignalTemplate[] templates = new SignalTemplate[3];
	/**
	 * The same scratch arrays are reused for each template. This is sound because the
	 * SignalTemplate constructor copies the values element by element.
	 */
	public static void initTemplates(){
		int[] codes = {-1,-1,-1,-1,-1};
		double[] code_time = {0,0};
		double[] start_time = {0,0};
		double[] end_time = {0,0};
		
		codes[0] = 0x15B;
		codes[1] = 0xE7;
		code_time[0] = 3000; code_time[1] = 9000;
		start_time[0] = 512; start_time[1] = 546;
		end_time[0] = 512; end_time[1] = 1543;
		templates[0] = new SignalTemplate(codes, code_time, start_time, end_time);
		
		codes[0] = 0x3B;
		codes[1] = -1;
		code_time[0] = 8500; code_time[1] = 3900;
		start_time[0] = 497; start_time[1] = 486;
		end_time[0] = 497; end_time[1] = 1467;
		templates[1] = new SignalTemplate(codes, code_time, start_time, end_time);
		
		codes[0] = 0x127;
		codes[1] = 0xE7;
		codes[2] = 0x73;
		codes[3] = 0x147;
		code_time[0] = 4500; code_time[1] = 4500;
		start_time[0] = 553; start_time[1] = 553;
		end_time[0] = 553; end_time[1] = 1650;
		templates[2] = new SignalTemplate(codes, code_time, start_time, end_time);
	}
	

	/**
	 * Computed once, when the class loads. Example: a frequency of 38000 gives about 26.3.
	 */
	static final double sampleUnit = (1000000.0 / (double)AppUtil.getCarrierFrequency());
		
	short[] samples = null; 
	


	public byte[] toBytes() {
		
		ArrayByte ab = new ArrayByte( samples.length *2 );
		ab.setPosition(0);
		
		for( int i=0 ; i<samples.length ; i++) {
			ab.writeShort(samples[i]);
		}
		return ab.getData();
	}

	public short byteLength() {
		return (short) (samples.length *2);
	}

	/**
	 * Each count is round(sample / sampleUnit): with sampleUnit 26.3, a sample of 560 gives 21.
	 * The array length is rounded up to an even number.
	 */
	public short[] toCounts() {
		
		int cnt = samples.length;
		if( samples.length % 2 == 1 ) cnt++;
		int count = 0;
		short[] counts = new short[cnt];
		Arrays.fill(counts, 0, cnt, (short)0 );
		
		int n = 0;
		for(int i = 0; i < samples.length; i++) {
			
			count = (int) Math.round(samples[i] / sampleUnit);
			counts[n] = (short)count;
			n++;
		}	

		// an odd sample count repeats the last count in the padding slot
		if( samples.length % 2 == 1 ?true:false ) counts[n] = (short) count;
		
		return counts;
	}
	
	public byte[] buildFrame() {
		
		/**
		 * 300 leading bytes, then the sample counts,
		 * then the remainder filled with 3
		 */
		int size = totalCount() + 750;
		byte[] frame_bytes = new byte[ size ];
		Arrays.fill(frame_bytes, 0, size, (byte)0);
		
		// The offset lengthens each even (high) duration and shortens each odd (low) one, so a
		// high/low pair keeps roughly its total length.
		int offset = AppUtil.getSendingOffset((byte)5);
		int pos = 300;
		int count = 0;
		
		for(int i = 0; i < samples.length; i++) {
			
			if ( i % 2 == 0){
				double d = samples[i] + offset;
				count = (int) Math.round(d / sampleUnit);
				Arrays.fill(frame_bytes, pos, pos+count, (byte)0xFF);
			}
			else {
				double d = samples[i] -offset;
				count = (int) Math.round(d / sampleUnit);
				Arrays.fill(frame_bytes, pos, pos+count, (byte)0);
			}
			
			pos = pos + count;
		}	
		
		int start = pos;
		// With an odd sample count, the last count is repeated as a zero-filled stretch, which
		// matches the padding slot in toCounts.
		if( samples.length % 2 == 1 ?true:false ) {
			pos = pos + count;
			Arrays.fill(frame_bytes, start, pos, (byte)0);  
		}
		
		Arrays.fill(frame_bytes, pos, size, (byte)0x03);
		
		return frame_bytes;
	}
	
	public int totalCount() {

		int sum = 0;
		for(int i = 0; i < samples.length; i++) {
			// Both branches take the raw sample, so this total ignores the sending offset that
			// buildFrame applies.
			double d = (i % 2 == 0) ? samples[i] : samples[i];
			int count = (int) Math.round(d / sampleUnit);
			sum = sum + count;
		}	
		return sum; 
	}
	

	/**
	 * byteLen is clamped to the range 0 to buf.length and then halved, so an odd byte length drops
	 * its last byte.
	 */
	public void load(byte[] buf, int byteLen) {
		
		int len = Math.max(0, Math.min(byteLen, buf.length));
		samples = new short[len/2];
		
		int i = 0;
		ArrayByte ab = new ArrayByte( buf );
		ab.setPosition(0);
		
		for( i=0 ; i<samples.length ; i++) {
			samples[i] = ab.readShort();
		}
	}

}
