/*
 * Holds the timing for one signal pattern: five codes defaulting to -1, and high/low time pairs
 * with masks for the code, start and end parts. The constructor copies the given values over the
 * defaults element by element, so unsupplied slots keep their defaults. The endTimes argument
 * needs at least two entries.
 */
package com.lorvania.sremoconlite;

public class SignalTemplate {

	public 	int[]	codes 		= new int[]{-1, -1, -1, -1, -1};

	public 	byte[]	codeMask 	= new byte[]{(byte)0xFF, 0};
	public 	double[]	codeTimes 	= new double[]{8000, 4000};  
	
	public 	byte[]  startMask   = new byte[]{(byte)0xFF, 0};
	public 	double[]	startTimes  = new double[]{526, 526};
	
	public 	byte[]	endMask     = new byte[]{(byte)0xFF, 0};
	public 	double[]	endTimes    = new double[]{526, 1474};

	public SignalTemplate(int[] codes, double[] codeTimes, double[] startTimes, double[] endTimes) {
		for(int i=0;i<codes.length;i++) this.codes[i]=codes[i];
		for(int i=0;i<codeTimes.length;i++) this.codeTimes[i]=codeTimes[i];
		for(int i=0;i<startTimes.length;i++) this.startTimes[i]=startTimes[i];
		for(int i=0;i<this.endTimes.length;i++) this.endTimes[i]=endTimes[i];
	}
}
