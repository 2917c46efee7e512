package com.lorvania.sremoconlite;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class RemoteConfigParser {
	public static RemoteConfigParser INSTANCE = new RemoteConfigParser();

	public String remoteName;
	public int bitCount;
	public int header[];
	public int oneBit[];
	public int zeroBit[];
	public int trailerPulse;
	public int preDataBits;
	public long preData;
	public int postDataBits;
	public long postData;
	public int gap;
	public int toggleBit;
	public int repeat[];
	public int minRepeat;
	public long toggleBitMask;
	public int frequency;
	public int foot[];
	public int plead;
	public int repeatGap;
	public long rc6Mask;
	
	// lirc config flags...
	int flags;
	int spaceEncFlag;
	int constLengthFlag;
	int rc5Flag;
	int rc6Flag;
	int unusedFlag16;
	int shiftEncFlag;
	int reverseFlag;
	int noHeadRepeatFlag;
	int noFootRepeatFlag;
	int rawCodesFlag;
	int repeatHeaderFlag;
	int specialTransmitterFlag;

	public RemoteConfigParser() {
		flags = 0;
		spaceEncFlag = 0x00000001;
		constLengthFlag = 0x00000002;
		rc5Flag = 0x00000004;
		rc6Flag = 0x00000008;
		unusedFlag16 = 0x00000010;
		shiftEncFlag = 0x00000020;
		reverseFlag = 0x00000040;
		noHeadRepeatFlag = 0x00000080;
		noFootRepeatFlag = 0x00000100;
		rawCodesFlag = 0x00000200;
		repeatHeaderFlag = 0x00000400;
		specialTransmitterFlag = 0x00000800;
		
		remoteName = "";
		bitCount = 0;
		header = new int[2];
		oneBit = new int[2];
		zeroBit = new int[2];
		trailerPulse = 0;
		preDataBits = 0;
		preData = 0;
		postDataBits = 0;
		postData = 0;
		gap = 0;
		toggleBit = 0;
		repeat = new int[2];
		minRepeat = 0;
		toggleBitMask = 0;
		frequency = 38000;
		foot = new int[2];
		plead = 0;
		repeatGap = 0;
		rc6Mask = 0;
		
		reset();
	}
	
	/**
	 * Build IR signal using data for a given button.
	 *
	 */
	public int[] buildSignal (Boolean toggle, long buttonValue) {
		// Returns the mark/space timings for one key press, alternating mark then space from index
		// 0, or null when the computed array size is not positive. Any exception inside the
		// builder also returns whatever was assigned so far, which may be null.
		int[] signalPattern = null;
		
		// Total bit count = preData + buttonData + postData
		int totalBits = preDataBits + bitCount + postDataBits;
		
		// Bit count for pre-data, button data and post-data
		int pulseCount = preDataBits + bitCount + postDataBits;
		// The sizing below is an upper bound that the encoders fill only partly. The PWM branch
		// alone counts one leading pair and one trailer, while RC5/RC6 count start and toggle
		// slots instead.
		if ((flags & rc5Flag) > 0 || (flags & rc6Flag) > 0) {
			// Add two leading pulses (Start and Toggle) for RC5 or RC6 signals 
			pulseCount += 2;
		} else {
			// Add one leading pulse for non-RC5 signals
			pulseCount++;
			// Add trailer pulse
			pulseCount++;
		}
		// For example, 32 bits with no pre or post data gives pulseCount 34 and 68 slots. With
		// min_repeat 1 that becomes 136.
		int totalPulses = 2 * pulseCount; // count each pulse and each pause as one
		if (minRepeat > 0) {
			if ((flags & noHeadRepeatFlag) > 0) {
				// With NO_HEAD_REP, repeats leave out the two header slots, so only the first
				// frame carries the header. This must match the copy offsets used in the PWM
				// repeat loop.
				totalPulses += 2 + (minRepeat * (totalPulses - 2));
			} else {			
				totalPulses += minRepeat * totalPulses;
			}
		} else {
			// These extra slots are reserved only when there are no min_repeat copies, because the
			// PWM branch appends them only in that case.
			if ((flags & repeatHeaderFlag) > 0) {
				totalPulses += 2;
			}
			if (this.repeat[0] > 0 && this.repeat[1] > 0) {
				totalPulses += 3;		
			}
		}
		
		// Zero or negative sizes can come from negative bit counts or min_repeat in the file. The
		// caller treats null as "skip this button" in the PWM path only.
		if (totalPulses <= 0) {
			return null;
		}
		try {
			int data[] = new int[totalPulses];								// list of pulse and pause times		
			int lastPulse[] = new int[2];									// last pulse and pause on & off values
			int thisPulse[] = new int[2];									// this pulse and pause on & off values
			// build signal   pattern
			long sigData = 0;
			int pulseCounter = 0;
			int b = 0;
			// The bits are packed MSB first: pre_data, then the button value, then post_data. The
			// encoders read them back from bit totalBits-1 down to 0.
			if (preDataBits > 0) {
				sigData = preData;
			}
			if (bitCount > 0) {
				sigData = ((sigData << bitCount) | buttonValue);
			}
			if (postDataBits > 0) {
				sigData = (sigData << postDataBits) | postData;
			}
			// If toggle_mask is defined, use it....
			if (toggle == true) {
				// A toggle_bit_mask equal to rc6_mask is not XORed here, so that the same bits are
				// not flipped twice by the rc6Mask branch below.
				if (toggleBitMask > 0 && toggleBitMask != rc6Mask) {
					// Use the value as the target data (data will be all '0' except for bits to be set)
					sigData = sigData ^ toggleBitMask;
				}
				if (toggleBit > 0) {
					// Use toggle bit specified in the remote to alter data
					sigData = sigData ^ (1L << ((totalBits) - toggleBit));
				} else if (rc6Mask > 0) {
					// Use the rc6Mask to toggling a bit....
					sigData = sigData ^ rc6Mask;
				}
			}
			// REVERSE mirrors the totalBits-wide field so that the LSB is sent first. Bits above
			// totalBits are dropped.
			if ((flags & reverseFlag) > 0) {
				long newData = 0;
				for (b = 0; b < totalBits; b++) {
					int nextBit = (int) ((sigData >> ((totalBits - 1) - b)) & 1);
					if (nextBit == 1) newData = newData | (1L << b);
				}
				sigData = newData;
			}
			// In RC5 each bit is two half-periods. When a space is followed by a space, or a mark
			// by a mark, the halves merge into one longer entry, so the output is shorter than
			// totalBits*2.
			if ((flags & rc5Flag) > 0) {
				// Build pulses and pauses for RC5 bit pattern
				boolean bitOn = true;			
				// The first bit sees plead as the preceding space. bitOn starts true so that a
				// leading 1 emits plead and then its mark.
				lastPulse[0] = oneBit[0];
				lastPulse[1] = plead;		
				for (b = 0; b < totalBits; b++) {
					int nextBit = (int) ((sigData >> ((totalBits - 1) - b)) & 1);
					if (nextBit == 1) {
						thisPulse[0] = oneBit[0];		// one bits have only half pulse and pause
						thisPulse[1] = oneBit[1];
						if (bitOn == false) {
							// Already set up for bit on pulse - just add the half pause to the pause value and move on
							data[pulseCounter++] = lastPulse[1] + thisPulse[0];
						} else {
							// Not already on pulse - so add the pause to data followed by the pulse
							data[pulseCounter++] = lastPulse[1];
							data[pulseCounter++] = thisPulse[0];
						}
						// If this is the last bit, add the pause portion and adjust pulse counter
						if (b == totalBits - 1) {
							data[pulseCounter++] = thisPulse[1];				
						}
						// Set bitOn flag to indicate that last bit is ON
						bitOn = true;
					} else {
						// bit is '0' - add pulse / pause to data array
						thisPulse[0] = this.zeroBit[0];		// zero bits have only half pulse and pause
						thisPulse[1] = this.zeroBit[1];
						if (bitOn == false) {
							// bit is '0' and last bit was a '0', so add the pause value followed by the pulse value
							data[pulseCounter++] = lastPulse[1];
							data[pulseCounter++] = thisPulse[0];
						} else {
							// last bit was a '1' - so just add the next bit value to the last pause value
							data[pulseCounter++] = lastPulse[1] + thisPulse[0];
						}
						bitOn = false;
					}
					lastPulse[0] = thisPulse[0];		
					lastPulse[1] = thisPulse[1];
				}
				// adjust pause on the end for desired gap value
				int intermediateGap = 0;
				for (b = 0; b < pulseCounter; b++) {
					intermediateGap += data[b];
				}
				// An even count means the last entry is a space, so the gap is merged into it. An
				// odd count means the frame ends on a mark, so a new space entry is appended to
				// keep mark/space alternation.
				if (pulseCounter % 2 == 0) {
					// Bump last value by adjusted gap (if fixed length will use given gap)
					if ((flags & constLengthFlag) > 0) {
						// CONST_LENGTH pads so that the whole frame lasts exactly gap. For
						// example, if gap is 108000 and the frame sums to 67500, 40500 is added.
						// If the frame is longer than gap, the padding is negative.
						data[pulseCounter - 1] = data[pulseCounter - 1] + (gap - intermediateGap);
					} else {
						data[pulseCounter - 1] = data[pulseCounter - 1] + gap;
					}
				} else {
					// Just add the adjusted gap as the last value or just gap if fixed length
					if ((flags & constLengthFlag) > 0) {
						data[pulseCounter++] = gap - intermediateGap;
					} else {
						data[pulseCounter++] = gap;
					}
				}
				// Now actually add the repeats if any
				signalPattern = new int[ (1 + minRepeat) * pulseCounter ];
				try {
					System.arraycopy(data, 0, signalPattern, 0, pulseCounter);
					for (b = 0; b < minRepeat; b++) {
						System.arraycopy(data, 0, signalPattern, (b + 1) * pulseCounter, pulseCounter);
					}	
				} catch (Exception e) {
					// Error copying values
				}
			} else if ((flags & rc6Flag) > 0) {
				// Build pulses and pauses for RC6 bit pattern
				boolean bitOn = true;		
				// The header mark is written now. The header space stays in lastPulse[1] so the
				// first bit can merge with it or follow it.
				lastPulse[0] = header[0];
				lastPulse[1] = header[1];		
				pulseCounter = 0;
				data[pulseCounter++] = lastPulse[0];
				// Create inverse of sigData
				sigData = 0xffffffffffffffffL ^ sigData;
				boolean toggleBitOn = false;
				for (b = 0; b < totalBits; b++) {				
					// A bit selected by rc6_mask, or by toggle_bit for its 1-based position, is
					// sent at double half-period length. The flag is cleared once it has been
					// applied to that bit.
					if ((rc6Mask >> (totalBits - 1 - b) & 1) == 1) {
						// This is a toggle bit - set toggle_on_next flag
						toggleBitOn = true;
					}
					if (toggleBit > 0 && b == (toggleBit - 1)) {
						// This is the toggle bit value (may be set for some RC6 signals)
						toggleBitOn = true;
					}
					if (((sigData >> (totalBits - 1 - b)) & 1) == 1) {
						// Set the next bit data to double length if toggle is on
						if (toggleBitOn == true) {
							toggleBitOn = false;						
							thisPulse[0] = oneBit[0] * 2;		// one bits have only half pulse and pause
							thisPulse[1] = oneBit[1] * 2;
						} else {						
							thisPulse[0] = oneBit[0];		// one bits have only half pulse and pause
							thisPulse[1] = oneBit[1];
						}
						if (bitOn == false) {
							// Already set up for bit on pulse - just add the half pause to the pause value and move on
							data[pulseCounter++] = lastPulse[1] + thisPulse[0];
						} else {
							// Not already on pulse - so add the pause to data followed by the pulse
							data[pulseCounter++] = lastPulse[1];
							data[pulseCounter++] = thisPulse[0];
						}
						// Set bitOn flag to indicate that last bit is ON
						bitOn = true;
					} else {
						// bit is '0' - add pulse / pause to data array
						if (toggleBitOn == true) {
							toggleBitOn = false;						
							thisPulse[0] = zeroBit[0] * 2;		// zero bits have only half pulse and pause
							thisPulse[1] = zeroBit[1] * 2;
						} else {						
							thisPulse[0] = zeroBit[0];		// zero bits have only half pulse and pause
							thisPulse[1] = zeroBit[1];
						}
						if (bitOn == false) {
							// bit is '0' and last bit was a '0', so add the pause value followed by the pulse value
							data[pulseCounter++] = lastPulse[1];
							data[pulseCounter++] = thisPulse[0];
						} else {
							// last bit was a '1' - so just add the next bit value to the last pause value
							data[pulseCounter++] = lastPulse[1] + thisPulse[0];
						}
						// If this is the last bit, add the pause portion and adjust pulse counter
						if (b == totalBits - 1) {
							data[pulseCounter++] = thisPulse[1];				
						}					
						bitOn = false;
					}
					lastPulse[0] = thisPulse[0];		
					lastPulse[1] = thisPulse[1];
				}
				// adjust pause on the end for desired gap value
				int intermediateGap = 0;
				for (b = 0; b < pulseCounter; b++) {
					intermediateGap += data[b];
				}
				if (pulseCounter % 2 == 0) {
					// Bump last value by adjusted gap (if fixed length will use given gap)
					if ((flags & constLengthFlag) > 0) {
						data[pulseCounter - 1] = data[pulseCounter - 1] + (gap - intermediateGap);
					} else {
						data[pulseCounter - 1] = data[pulseCounter - 1] + gap;
					}
				} else {
					// Just add the adjusted gap as the last value or just gap if fixed length
					if ((flags & constLengthFlag) > 0) {
						data[pulseCounter++] = gap - intermediateGap;
					} else {
						data[pulseCounter++] = gap;
					}
				}
	
				// Now actually add the repeats if any
				signalPattern = new int[ (1 + minRepeat) * pulseCounter ];
				try {
					System.arraycopy(data, 0, signalPattern, 0, pulseCounter);
					for (b = 0; b < minRepeat; b++) {
						System.arraycopy(data, 0, signalPattern, (b + 1) * pulseCounter, pulseCounter);
					}	
				} catch (Exception e) {
					// Error copying values
				}
				
			} else {
				// Build PWM signal
				// Copy the header values first
				int index = 0;
				// The header pair is written only when both its mark and its space are positive.
				// Otherwise the data starts directly at index 0.
				if (header[0] > 0 && header[1] > 0) {
					data[index++] = header[0];
					data[index++] = header[1];			
				}
				for (b = 0; b < totalBits; b++) {
					int nextBit = (int) ((sigData >> ((totalBits) - 1 - b)) & 1);
					if (nextBit == 1) {
						data[index++] = oneBit[0];
						data[index++] = oneBit[1];
					} else {
						data[index++] = zeroBit[0];
						data[index++] = zeroBit[1];
					}
				}
				// Add trail
				data[index++] = trailerPulse;
				// adjust pause on the end for desired gap value
				int intermediateGap = 0;
				for (b = 0; b < index; b++) {
					intermediateGap += data[b];
				}	
				if ((flags & constLengthFlag) > 0) {
					data[index++] = gap - intermediateGap;
				} else {
					data[index++] = gap;
				}
				// Now actually add the repeats if any
				if (minRepeat > 0) {
					if ((flags & noHeadRepeatFlag) > 0) {
						for (b = 0; b < minRepeat; b++) {
							// Each copy skips the header pair. Copy b lands after the first frame
							// plus b header-less frames. This relies on the NO_HEAD_REP sizing in
							// the count above.
							System.arraycopy(data, 2, data, 2 + ( (b + 1) * (index - 2)), index - 2);
						}
					} else {
						for (b = 0; b < minRepeat; b++) {
							System.arraycopy(data, 0, data, (b + 1) * index, index);
						}
					}
					// The returned array keeps its full pre-sized length. Unused tail slots stay
					// 0.
					signalPattern = data;
				} else {
					// Add header if required to match the repeat code
					if ((flags & repeatHeaderFlag) > 0) {
						data[index++] = header[0];
						data[index++] = header[1];
					}
					// Add repeat bits if any
					if (this.repeat[0] > 0 && this.repeat[1] > 0) {
						data[index++] = repeat[0];
						data[index++] = repeat[1];
						// The trailing mark after the repeat pair ends the repeat code.
						data[index++] = trailerPulse;	// Only if repeats are set
					}
					signalPattern = data;		
				}		
			}
			
		} catch (Exception e) {
			return signalPattern;
		}
		return signalPattern;
	}
	
	/*
	 * Parse raw pulse and pause timings
	 */
	public int[] parseRawTimings(ArrayList arrData) {
		// Converts a raw_codes list of decimal or 0x-hex strings into timings, adds a closing gap
		// and then the repeats. Blank entries are skipped. Entries that fail to parse are logged
		// and dropped.
		int[] signalPattern = null;	
		
		// One extra slot is kept for the closing gap entry.
		int totalPulses = arrData.size() + 1;		// Last will be adjusted gap time
		if (minRepeat > 0) {
			totalPulses += minRepeat * totalPulses;
		} else {
			if (this.repeat[0] > 0 && this.repeat[1] > 0) {
				totalPulses += 3;		
			}
		}
		if (totalPulses > 0) {
			signalPattern = new int[totalPulses];
			int counter = 0;
			for (int x = 0; x < arrData.size(); x++) {
				try {
					String parseData = (String) arrData.get(x);
					if (parseData.trim().length() > 0) {
						// Convert hex to int if required
						int parsePulse = 0;
						if (parseData.contains("0x")) {
							parsePulse = Integer.parseInt(parseData.replace("0x", ""), 16);
						} else {
							parsePulse = Integer.parseInt(parseData);
						}
						signalPattern[counter++] = parsePulse;
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			int adjustedGap = 0;
			for (int b = 0; b < counter; b++) {
				adjustedGap += signalPattern[b];
			}
			// Calculate remaining time to gap - add that as last item in list
			if ((flags & (spaceEncFlag | constLengthFlag)) == (spaceEncFlag | constLengthFlag)) {
				if (gap - adjustedGap > 0) {
					signalPattern[counter++] = gap - adjustedGap;
				} else {
					signalPattern[counter++] = trailerPulse;
				}
			} else {
				signalPattern[counter++] = gap;
			}
			// Now actually add the repeats if any
			if (minRepeat > 0) {
				ArrayByte temp = new ArrayByte();
				for (int b = 0; b < minRepeat; b++) {
					// The copies use counter, the number of entries actually parsed. Any blank or
					// bad entries leave unused zeros at the end of the array.
					System.arraycopy(signalPattern, 0, signalPattern, (b + 1) * counter, counter);
				}
			} else {
				// Add repeat bits if any
				if (this.repeat[0] > 0 && this.repeat[1] > 0) {
					signalPattern[counter++] = repeat[0];
					signalPattern[counter++] = repeat[1];
					signalPattern[counter++] = trailerPulse;	// Only if repeats are set
				}
			}
		}				
		return signalPattern;
	}
	
	/*
	 * Reset to default parameter values
	 */
	public void reset() {
		remoteName = "";
		bitCount = 0;
		header[0] = 0;
		header[1] = 0;
		oneBit[0] = 0;
		oneBit[1] = 0;
		zeroBit[0] = 0;
		zeroBit[1] = 0;
		trailerPulse = 0;
		preDataBits = 0;
		preData = 0;
		postDataBits = 0;
		postData = 0;
		gap = 0;
		toggleBit = 0;
		repeat[0] = 0;
		repeat[1] = 0;
		minRepeat = 0;
		toggleBitMask = 0;
		frequency = 38000;
		foot[0] = 0;
		foot[1] = 0;
		plead = 0;
		repeatGap = 0;
		rc6Mask = 0; 
	}

	/*
	 * load remote config file
	 * 	arguments
	 *	pathFilename - full path and filename
	 * returns
	 * 	arraylist of remote controls
	 */
	@SuppressWarnings("unchecked")
	public ArrayList loadRemoteFile(String pathFilename) {
		// Load remote file
		Boolean inApp = true;
		Boolean inRemote = false;
		Boolean inRemoteCommands = false;
		Boolean inRemoteRawCommands = false;
		ArrayList lines = new ArrayList();	
		ArrayList data = new ArrayList();
		int groupCounter = 0;
		int buttonCount = 0;
		RemoconData layout = null;
		
	    InputStream instream = null;
	    try {
	    	instream = new FileInputStream(pathFilename);
	        // prepare the file for reading
	        InputStreamReader inputreader = new InputStreamReader(instream);
	        BufferedReader inputbuffer = new BufferedReader(inputreader);           
	        do {
	        	String line = inputbuffer.readLine();
	        	// The terminating null is stored too, so the parse loop has to tolerate null
	        	// entries.
	        	lines.add(line);
	        	if (line == null) break;	// EOF
	        } while (true);
	    } catch (Exception e) {
	    } finally {
	        try {
	        	if (instream != null) instream.close();
	        } catch (IOException e) {
	        	e.printStackTrace();
	        }
	    }

	    // Everything after '#' on a line is a comment and is removed before the line is split.
	    for (int x = 0; x < lines.size(); x++) {
	    	String nextLine = (String) lines.get(x);
    		if (nextLine != null && nextLine.contains("#")) {
    			int startPos = nextLine.indexOf("#");
    			nextLine = nextLine.substring(0, startPos);
    		}
	    	if (nextLine != null && nextLine.length() > 0 && nextLine.contains("#") == false) {		
	    		// Get parameters, splitting with blank or tab or |
	    		nextLine = nextLine.replaceAll("\r", " ");
	    		nextLine = nextLine.replaceAll("\n", " ");
	    		nextLine = nextLine.replaceAll("\t", " ");
	    		nextLine = nextLine.replaceAll("[|]", " ");
		    	nextLine = nextLine.trim();
	    		String[] parseLine = nextLine.split("[ ]+");
	    		// Lines with fewer than two tokens are ignored everywhere, so a lone key name in
	    		// codes yields no button.
	    		if (parseLine.length >= 2) {
	    			if (parseLine[0].compareToIgnoreCase("begin") == 0 && parseLine[1].compareToIgnoreCase("remote") == 0) {
	    				// starting a new remote - reset all to defaults
	    				layout = new RemoconData();
	    				inRemote = true;
	    				inRemoteCommands = false;
	    				inRemoteRawCommands = false;
	    				// reset() runs before the new remote's parameters are read, so values from
	    				// the previous remote do not carry over.
	    				reset();
	    				flags = 0;
	    				inApp = false;
	    				groupCounter = 0;
	    				buttonCount = 0;
	    			} else if (inApp == false) {
	    				// Test for nested sections
	    				if (parseLine[0].compareToIgnoreCase("begin") == 0 && parseLine[1].compareToIgnoreCase("codes") == 0) {
		    				inRemote = false;
		    				inRemoteCommands = true;
		    				inRemoteRawCommands = false;
	    				} else if (parseLine[0].compareToIgnoreCase("begin") == 0 && parseLine[1].compareToIgnoreCase("raw_codes") == 0) {
		    				inRemote = false;
		    				inRemoteCommands = false;
		    				inRemoteRawCommands = true;
	    				} else if (parseLine[0].compareToIgnoreCase("end") == 0 && parseLine[1].compareToIgnoreCase("remote") == 0) {
	    					// finishing a remote
	    					inRemote = false;
	    					inRemoteCommands = false;
	    					inRemoteRawCommands = false;
	    					if (layout != null) {
	    						data.add(layout);
	    						layout = null;
	    					}
	    				} else if (parseLine[0].compareToIgnoreCase("end") == 0 && parseLine[1].compareToIgnoreCase("codes") == 0) {
		    				inRemote = false;
		    				inRemoteCommands = false;
		    				inRemoteRawCommands = false;	    				
	    				} else if (parseLine[0].compareToIgnoreCase("end") == 0 && parseLine[1].compareToIgnoreCase("raw_codes") == 0) {
		    				inRemote = false;
		    				inRemoteCommands = false;
		    				inRemoteRawCommands = false;
	    				} else {
	    					// Process parameters
	    					if (inRemote == true) {
	    						if (parseLine[0].contentEquals("name")) {
	    							remoteName = parseLine[1];
	    							layout.setName(remoteName);
	    						} else if (parseLine[0].contentEquals("bits")) {
	    							bitCount = Integer.parseInt(parseLine[1]);
	    						} else if (parseLine[0].contentEquals("flags")) {
	    							flags = 0;
	    							// Look for various flags
	    							for (int y = 1; y < parseLine.length; y++) {
	    								if (parseLine[y].compareToIgnoreCase("SPACE_ENC") == 0) flags = flags | spaceEncFlag;
	    								if (parseLine[y].compareToIgnoreCase("RC5") == 0) flags = flags | rc5Flag;
	    								if (parseLine[y].compareToIgnoreCase("RC6") == 0) flags = flags | rc6Flag;
	    								if (parseLine[y].compareToIgnoreCase("SHIFT_ENC") == 0) flags = flags | shiftEncFlag;	
	    								if (parseLine[y].compareToIgnoreCase("REVERSE") == 0) flags = flags | reverseFlag;
	    								if (parseLine[y].compareToIgnoreCase("NO_HEAD_REP") == 0) flags = flags | noHeadRepeatFlag;
	    								if (parseLine[y].compareToIgnoreCase("NO_FOOT_REP") == 0) flags = flags | noFootRepeatFlag;
	    								if (parseLine[y].compareToIgnoreCase("CONST_LENGTH") == 0) flags = flags | constLengthFlag;
	    								if (parseLine[y].compareToIgnoreCase("RAW_CODES") == 0) flags = flags | rawCodesFlag;
	    								if (parseLine[y].compareToIgnoreCase("REPEAT_HEADER") == 0) flags = flags | repeatHeaderFlag;
	    								if (parseLine[y].compareToIgnoreCase("SPECIAL_TRANSMITTER") == 0) flags = flags | specialTransmitterFlag;
	    							}
	    							// Check for flags that cannot be processed currently (only if flags are present) 
	    							if ((flags & (shiftEncFlag | noFootRepeatFlag | specialTransmitterFlag)) > 0) {
	    								// Does not currently process this file (at least yet)
	    								inApp = true;
	    								continue;
	    							}
	    						} else if (parseLine[0].contentEquals("header") && parseLine.length >= 3) {
	    							header[0] = Integer.parseInt(parseLine[1]);
	    							header[1] = Integer.parseInt(parseLine[2]);
	    						} else if (parseLine[0].contentEquals("repeat") && parseLine.length >= 3) {
	    							repeat[0] = Integer.parseInt(parseLine[1]);
	    							repeat[1] = Integer.parseInt(parseLine[2]);
	    						} else if (parseLine[0].contentEquals("one") && parseLine.length >= 3) {
	    							oneBit[0] = Integer.parseInt(parseLine[1]);
	    							oneBit[1] = Integer.parseInt(parseLine[2]);
	    							// A one or zero bit with no positive timing cannot be encoded,
	    							// so the remote is skipped.
	    							if (oneBit[0] <= 0 && oneBit[1] <= 0) {
	    								// Does not currently process this file (at least yet)
	    								inApp = true;
	    								continue;
	    							}
	    						} else if (parseLine[0].contentEquals("zero") && parseLine.length >= 3) {
	    							zeroBit[0] = Integer.parseInt(parseLine[1]);
	    							zeroBit[1] = Integer.parseInt(parseLine[2]);
	    							if (zeroBit[0] <= 0 && zeroBit[1] <= 0) {
	    								// Does not currently process this file (at least yet)
	    								inApp = true;
	    								continue;
	    							}
	    						} else if (parseLine[0].contentEquals("ptrail")) {
	    							trailerPulse = Integer.parseInt(parseLine[1]);
	    						} else if (parseLine[0].contentEquals("pre_data_bits")) {
	    							preDataBits = Integer.parseInt(parseLine[1]);
	    						} else if (parseLine[0].contentEquals("pre_data")) {
	    							String val = parseLine[1].replace("0x", "");
	    							// This value is parsed as a long, like toggle_bit_mask
	    							// and rc6_mask.
	    							preData = Long.parseLong(val, 16);
	    						} else if (parseLine[0].contentEquals("gap")) {
	    							gap = Integer.parseInt(parseLine[1]);
	    						} else if (parseLine[0].contentEquals("post_data_bits")) {
	    							postDataBits = Integer.parseInt(parseLine[1]);
	    						} else if (parseLine[0].contentEquals("post_data")) {
	    							String val = parseLine[1].replace("0x", "");
	    							postData = Long.parseLong(val, 16);
	    						} else if (parseLine[0].contentEquals("toggle_bit")) {
	    							toggleBit = Integer.parseInt(parseLine[1]);
	    						} else if (parseLine[0].contentEquals("min_repeat")) {
	    							minRepeat = Integer.parseInt(parseLine[1]);
	    						} else if (parseLine[0].contentEquals("toggle_bit_mask")) {
	    				 			String val = parseLine[1].replace("0x", "");
	    				 			toggleBitMask = Long.parseLong(val, 16);
	    						} else if (parseLine[0].contentEquals("frequency")) {
	    							frequency = Integer.parseInt(parseLine[1]);
	    						} else if (parseLine[0].contentEquals("foot")) {
	    							foot[0] = Integer.parseInt(parseLine[1]);
	    							foot[1] = Integer.parseInt(parseLine[parseLine.length > 2 ? 2 : 1]);
	    						} else if (parseLine[0].contentEquals("plead")) {
	    							plead = Integer.parseInt(parseLine[1]);
	    						} else if (parseLine[0].contentEquals("repeat_gap")) {
	    							repeatGap = Integer.parseInt(parseLine[1]);
	    						} else if (parseLine[0].contentEquals("rc6_mask")) {
	    							String val = parseLine[1].replace("0x", "");
	    							rc6Mask = Long.parseLong(val, 16); 
	    						}							
	    						// Check for unsupported parameters
	    						if (foot[0] > 0 || foot[1] > 0) {
	    							// Does not currently process this file (at least yet)
	    							inApp = true;
	    							continue;
	    						}
	    					}
	    					if (inRemoteCommands || inRemoteRawCommands) {
	    						// Build button codes for this remote
	    						// Start a new group after every three buttons
	    						if (buttonCount != 0 && buttonCount % 3 == 0) {
	    							groupCounter++;
	    						}
	    						// Get name of key and associated value if part of command
	    						if (inRemoteRawCommands) {
	    							// In raw mode, need to process values after name through bottom of arraylist or until key 'name', 'begin' or 'end' is encountered
	    							nextLine = (String) lines.get(x);
	    							if (nextLine != null && nextLine.contains("#") == false) {
	    								nextLine = nextLine.replaceAll("\r", " ");
	    								nextLine = nextLine.replaceAll("\n", " ");
	    								nextLine = nextLine.replaceAll("\t", " ");
	    								nextLine = nextLine.replaceAll("[|]", " ");
	    								nextLine = nextLine.trim();
	    								String[] parseLine3 = nextLine.split("[ ]+");
	    								if (parseLine3[0].compareToIgnoreCase("name") == 0 && parseLine3.length >= 2) {
	    	    							RemoconButton button = new RemoconButton();
	    	    							button.setName(parseLine3[1]);	    							
	    									ArrayList parseArr = new ArrayList();
		    								// A raw code's timings may span many lines. They are
		    								// collected until the next name, begin or end key.
		    								x++;
		    								IrSignal3 signal = null;
	    									for (; x < lines.size(); x++) {
	    										nextLine = (String) lines.get(x);
	    										if (nextLine != null && nextLine.contains("#") == false) {
	    											nextLine = nextLine.replaceAll("\r", " ");
	    											nextLine = nextLine.replaceAll("\n", " ");
	    											nextLine = nextLine.replaceAll("\t", " ");
	    											nextLine = nextLine.replaceAll("[|]", " ");
	    											nextLine = nextLine.trim();
	    											String[] parseLine2 = nextLine.split("[ ]+");
	    											if (parseLine2.length == 0) {
	    												// Past parameters or end of list
	    			    								break;
	    											} else if (parseLine2[0].compareToIgnoreCase("name") == 0 || parseLine2[0].compareToIgnoreCase("begin") == 0 || parseLine2[0].compareToIgnoreCase("end") == 0) {
	    												// At next key - step back so it is processed by the outer loop
	    												x--;
	    			    								break;
	    											} else {	    												
		    											// Just keep adding the code values
		    											for (int z = 0; z < parseLine2.length; z++) {
		    												parseArr.add(parseLine2[z]);
		    											}
	    											}
		    			    					}
	    									}
											RemoteCommand cmd = new RemoteCommand();
			    							int[] pulses = parseRawTimings(parseArr);
			    							int prevFreq = 38000;
		    								// Timings within 500 Hz of 38 kHz are stored as plain
		    								// timing data. Other frequencies keep their carrier in
		    								// an IrSignal3.
		    								if (Math.abs(this.frequency - prevFreq) < 500) {
		    									IrTimingData timing = new IrTimingData(pulses, pulses.length);    									
		    									cmd.setTimingData(timing);
		    								} else {
		    									// Not the standard frequency
		    									signal = new IrSignal3(pulses, pulses.length);
		    									signal.carrierFrequency = this.frequency;
		    									cmd.setTimingCode(signal);	    									
		    								}
			    							button.setExtra(cmd);
			    							layout.addToGroup(groupCounter, button);
		    								buttonCount++;	    									
	    								}
	    							}
	    						} else if (parseLine.length >= 2) {
	    							// Build button codes....
	    							RemoconButton button = new RemoconButton();
	    							// Get name and hex or decimal value for button
	    		    				String buttonName = parseLine[0];
	    		    				button.setName(buttonName);
	    		    				long longVal = 0;
	    		    				// Look for 0X for base 16 value, otherwise decimal value
	    		    	    		try {
	    		    		    		if (parseLine[1].contains("0x")) {
	    		    		    			String val = parseLine[1].replace("0x", "");
	    		    		    			// A value that fails to parse leaves longVal at 0, so
	    		    		    			// the button is still built with data 0.
	    		    		    			longVal = Long.parseLong(val, 16);
	    		    		    		} else {
	    		    		    			longVal = Long.parseLong(parseLine[1]);
	    		    		    		}
	    		    	    		} catch (NumberFormatException e) {
	    		    	    			// error parsing value
	    		    	    		}
	    		    			    
	    		    	    		// Build signal pattern - if rc5 or rc6, create macrocode (or IR voice pattern at a non-standard frequency), otherwise use normal signal pattern
	    		    	    		// Save pattern according to type
	    		    	    		RemoteCommand cmd = new RemoteCommand();
	    		    	    		// RC5/RC6 buttons store two patterns, without and with the
	    		    	    		// toggle applied, so alternate presses can differ.
	    		    	    		if ((flags & rc5Flag) > 0 || (flags & rc6Flag) > 0) {
	    		    	    			if (Math.abs(this.frequency - 38000) < 500) {
	    		    	    				// Build macrocode for signal (with any repeats)
	    				    	    		int pulses[] = buildSignal (false, longVal);
	    				    	    		int pulses2[] = buildSignal (true, longVal);
	    				    	    		IrPulseData macro = new IrPulseData(pulses, pulses.length, pulses2, pulses2.length);	
	    				    	    		cmd.setMacroCode(macro);
	    		    	    			} else {
	    		    	    				// Build IR voice signal
	    		    	    				int pulses[] = buildSignal (false, longVal);
	    		    	    				int pulses2[] = buildSignal (true, longVal);
	    		    	    				IrPattern signal = new IrPattern(pulses, pulses.length, pulses2, pulses2.length);
	    		    	    				signal.carrierFrequency = this.frequency;
	    		    	    				cmd.setVoiceCode(signal);
	    		    	    			}
	    		    	    		} else if ((flags & rc6Flag) > 0) {
	    		    	    			int pulses[] = buildSignal (false, longVal);
	    		    	    			int pulses2[] = buildSignal (true, longVal);
	    		    	    			IrPulseData macro = new IrPulseData(pulses, pulses.length, pulses2, pulses2.length);
	    		    	    			cmd.setMacroCode(macro);
	    		    	    		} else {
	    		    	    			int pulses[] = buildSignal (false, longVal);
	    		    	    			if (pulses == null) {
	    		    	    				// Error building signal - skip this button
	    		    	    				continue;
	    		    	    			}
	    		    	    			if (Math.abs(this.frequency - 38000) < 500) {
	    					    		// Build IRTiming data if within 500 Hz of 38K
	    								    IrTimingData timing = new IrTimingData(pulses, pulses.length);
	    								    // Set signal pattern into command and command into map for button 
	    								    cmd.setTimingData(timing);
	    		    	    			} else {    		    	    				
	    		    	    				// Build IR voice signal
	    		    	    				IrSignal3 signal = new IrSignal3(pulses, pulses.length);
	    		    	    				signal.carrierFrequency = this.frequency;
	    		    	    				cmd.setTimingCode(signal);
	    		    	    			}
	    		    	    		}
	    		    				button.setExtra(cmd);			    		    			
	    		    				layout.addToGroup(groupCounter, button);
	    		    				buttonCount++;
	    						}
	    					}
	    				}
	    			}
	    		}
	    	}
	    }
	    return data;
	}
}
