/*
 * Holds one remote-control action as a signed type byte plus the payload object that belongs to
 * that type, and converts it to and from a compact record in an ArrayByte: one type byte, a 16-bit
 * length, then the payload bytes. write and read branch on type in mirrored order, so a field
 * added to one side must be added to the other at the same position. getSize predicts the record
 * size as 3 header bytes plus the payload size. The setters pair a type with its payload, hasData
 * and reset inspect or clear every payload field, and getDuration hands the whole command to
 * IrTransmitter to measure it.
 */
package com.lorvania.sremoconlite;

import java.util.ArrayList;
import java.util.Arrays;

public class RemoteCommand {
	/**
	 * Each constant is the first byte of a record and selects the payload field that write and
	 * read use; any other value gets only the 3-byte header in write and getSize.
	 */
	public static final byte TYPE_IR_FRAME_A = 0;
	public static final byte TYPE_IR_FRAME_B = 1;
	public static final byte TYPE_IR_FRAME_D = 6;
	public static final byte TYPE_IR_FRAME_E = 7;
	public static final byte TYPE_IR_FRAME_F = 8;
	public static final byte TYPE_IR_DIRECT = 5;
	public static final byte TYPE_IR_MACRO = 10;
	public static final byte TYPE_IR_TIMING_CODE = 11;
	public static final byte TYPE_VOICE_COMMAND = 12;
	public static final byte TYPE_SEND_COMMAND = 13;
	/**
	 * The two negative codes rely on byte being signed: -2 and -1 are stored as 0xFE and 0xFF.
	 */
	public static final byte TYPE_PAUSE = -2;
	public static final byte TYPE_IR_TIMING_DATA = 9;
	public static final byte TYPE_NO_COMMAND = -1;

	/**
	 * Starts as TYPE_NO_COMMAND, which makes hasData false and makes write emit only the type byte
	 * and a zero length.
	 */
	public byte type = TYPE_NO_COMMAND;
	
	/**
	 * Payload length last written or read; write sets it to the declared length, while after read
	 * of a TYPE_IR_FRAME_F record it holds the declared length minus the 2-byte frame-length
	 * short, e.g. 10 becomes 8.
	 */
	short length = 0;
	/**
	 * Only the field matching type is serialized; the rest are skipped by write and getSize but
	 * still count in hasData.
	 */
	IrFrameA infraredCode = null;
	IrSignalEncoder learnedCode = null;
	IrFrameD protocolCode = null;
	DirectSignal rawData = null;
	CarrierSignal tvCode = null;
	IrSignal2 sequenceCode = null;
	IrTimingData timingData = null;
	IrPulseData macroCode = null;
	IrSignal3 timingCode = null;
	IrPattern voiceCode = null;
	RemoconPacket sendCode = null;
	SerializableLong pause = null;
	
	public boolean dirty = false;
	
	public static byte[] flagBytes = { (byte) 0xFF, 0 };
	
	public static byte flagByte = (byte) 0xFF;
	public static double[] carrierRanges = {2200, 12000};
	public static double[] leaderRanges = {500, 12000};
	public static double[] gapRanges = {240, 12000};
	public static double ratio = 22.675736961451246;
	public static double[] pulseRanges = {4000, 10000};
	public static double[] repeatRanges = {4000, 10000};
	public static double[] highRanges = {2200, 2700};
	public static double[] lowRanges = {500, 700};
	public static double[] trailerRanges = {7500, 8700};
	public static double[] headerRanges = {3700, 4400};
	public static double[] dataRanges = {4800, 7200};
	public static double[] stopRanges = {960, 1440};
	
	/**
	 * Returns a new array with every byte bitwise complemented, e.g. 0xFF becomes 0x00 and 0x0F
	 * becomes 0xF0; an empty input yields an empty array and the argument itself is left
	 * unchanged.
	 */
	public static byte[] invertBits(byte[] flags) {
		byte[] result = new byte[flags.length];
		Arrays.fill(result, (byte) 0);
		for(int i = 0; i < flags.length; i++) {
			result[i] = (byte) ~flags[i];
		}
		return result;
	}
	
	/**
	 * Emits the type byte, then a short length, then that type's fields in a fixed order, updating
	 * length as it goes; a null payload yields only the length 0. Each branch returns early, so
	 * the fallback at the end runs only for types with no branch.
	 */
	void write(ArrayByte os) {
		os.writeByte(type);
		if (type == TYPE_IR_FRAME_A) {
			if (infraredCode != null) {
				// The fixed 26 counts 21 bytes of levels and timings, 1 header-count byte and the
				// header bytes, so it matches what is written only when toHeaderBytes yields 4
				// bytes.
				length = 26;
				os.writeShort(26);
				os.writeByte(infraredCode.leaderLevels[0]);
				os.writeByte(infraredCode.leaderLevels[1]);
				// Timing values are narrowed to short, so only 16 bits reach the record.
				os.writeShort((short) infraredCode.leaderSeconds[0]);
				os.writeShort((short) infraredCode.leaderSeconds[1]);
				os.writeByte(infraredCode.zeroLevels[0]);
				os.writeByte(infraredCode.zeroLevels[1]);
				os.writeShort((short) infraredCode.zeroSeconds[0]);
				os.writeShort((short) infraredCode.zeroSeconds[1]);
				os.writeByte(infraredCode.oneLevels[0]);
				os.writeByte(infraredCode.oneLevels[1]);
				os.writeShort((short) infraredCode.oneSeconds[0]);
				os.writeShort((short) infraredCode.oneSeconds[1]);
				os.writeByte(infraredCode.markLevel);
				os.writeShort((short) infraredCode.trailerSeconds);
				os.writeByte((byte) infraredCode.toHeaderBytes().length);
				os.write(infraredCode.toHeaderBytes(), 0, infraredCode.toHeaderBytes().length);
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		} else if (type == TYPE_IR_FRAME_E) {
			if (tvCode != null) {
				// 22 fixed bytes: three groups of two flag bytes and two shorts (18), the flag
				// byte, the repeat-duration short and the repeat-count byte; the bitmask follows,
				// so a 2-byte mask gives 24.
				length = (short) (22 + tvCode.getBitmaskBytes().length);
				os.writeShort(length);
				os.writeByte(tvCode.flagsA[0]);
				os.writeByte(tvCode.flagsA[1]);
				os.writeShort((short) tvCode.leaderDurations[0]);
				os.writeShort((short) tvCode.leaderDurations[1]);
				os.writeByte(tvCode.flagsB[0]);
				os.writeByte(tvCode.flagsB[1]);
				os.writeShort((short) tvCode.zeroDurations[0]);
				os.writeShort((short) tvCode.zeroDurations[1]);
				os.writeByte(tvCode.flagsC[0]);
				os.writeByte(tvCode.flagsC[1]);
				os.writeShort((short) tvCode.oneDurations[0]);
				os.writeShort((short) tvCode.oneDurations[1]);
				os.writeByte(tvCode.flagByte);
				os.writeShort((short) tvCode.repeatDuration);
				// read uses this same byte to size the bitmask it takes back, as ceil(repeatCount
				// / 8) bytes.
				os.writeByte((byte) tvCode.repeatCount);
				os.write(tvCode.getBitmaskBytes(), 0, tvCode.getBitmaskBytes().length);
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		} else if (type == TYPE_IR_FRAME_B) {
			if (learnedCode != null) {
				// 1 for the bit-count byte plus 18 for the three mask pairs and range pairs, then
				// the code bytes; e.g. a 3-byte code gives 22.
				length = 1;
				length += 18;
				length += learnedCode.getCode().length;
				os.writeShort(length);
				os.writeByte(learnedCode.aMask[0]);
				os.writeByte(learnedCode.aMask[1]);
				os.writeShort((short) learnedCode.aRanges[0]);
				os.writeShort((short) learnedCode.aRanges[1]);
				os.writeByte(learnedCode.bMask[0]);
				os.writeByte(learnedCode.bMask[1]);
				os.writeShort((short) learnedCode.bRanges[0]);
				os.writeShort((short) learnedCode.bRanges[1]);
				os.writeByte(learnedCode.cMask[0]);
				os.writeByte(learnedCode.cMask[1]);
				os.writeShort((short) learnedCode.cRanges[0]);
				os.writeShort((short) learnedCode.cRanges[1]);
				os.writeByte((byte) learnedCode.bitCount);
				os.write(learnedCode.getCode(), 0, learnedCode.getCode().length);
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		} else if (type == TYPE_IR_FRAME_D) {
			if (protocolCode != null) {
				// Same 1 + 18 + data layout as TYPE_IR_FRAME_B, with the packed bit array as the
				// data.
				length = 1;
				length += 18;
				length += protocolCode.getPacked().length;
				os.writeShort(length);
				os.writeByte(protocolCode.leaderLevels[0]);
				os.writeByte(protocolCode.leaderLevels[1]);
				os.writeShort((short) protocolCode.leaderPulse[0]);
				os.writeShort((short) protocolCode.leaderPulse[1]);
				os.writeByte(protocolCode.zeroLevels[0]);
				os.writeByte(protocolCode.zeroLevels[1]);
				os.writeShort((short) protocolCode.zeroPulse[0]);
				os.writeShort((short) protocolCode.zeroPulse[1]);
				os.writeByte(protocolCode.oneLevels[0]);
				os.writeByte(protocolCode.oneLevels[1]);
				os.writeShort((short) protocolCode.onePulse[0]);
				os.writeShort((short) protocolCode.onePulse[1]);
				os.writeByte((byte) protocolCode.bitCount);
				os.write(protocolCode.getPacked(), 0, protocolCode.getPacked().length);
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		} else if (type == TYPE_IR_DIRECT) {
			if (rawData != null) {
				byte[] data = rawData.toBytes();
				// length is assigned and written in one expression; toBytes is called again for
				// the data, so both calls must return the same bytes for the record to be
				// consistent.
				os.writeShort(length = (short) data.length);
				os.write(rawData.toBytes());
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		} else if (type == TYPE_IR_FRAME_F) {
			if (sequenceCode != null) {
				// For read to parse this back, the length must cover the leading 2-byte
				// frame-length short that read takes off before loading the rest.
				length = sequenceCode.getByteLength();
				os.writeShort(length);
				os.write(sequenceCode.toBytes());
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		} else if (type == TYPE_IR_TIMING_DATA) {
			if (timingData != null) {
				length = timingData.byteSize();
				os.writeShort(length);
				os.write(timingData.toBytes());
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		} else if (type == TYPE_IR_MACRO) {
			if (macroCode != null) {
				length = macroCode.getTotalSize();
				os.writeShort(length);
				os.write(macroCode.toBytes());
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		} else if (type == TYPE_IR_TIMING_CODE) {
			if (timingCode != null) {
				length = timingCode.payloadLength();
				os.writeShort(length);
				os.write(timingCode.toBytes());
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		} else if (type == TYPE_VOICE_COMMAND) {
			if (voiceCode != null) {
				length = voiceCode.getByteLength();
				os.writeShort(length);
				os.write(voiceCode.toBytes());
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		} else if (type == TYPE_SEND_COMMAND) {
			if (sendCode != null) {
				length = (short) sendCode.getSize();
				os.writeShort(length);
				os.write(sendCode.toBytes());
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		} else if (type == TYPE_PAUSE) {
			if (pause != null) {
				length = pause.getSize();
				os.writeShort(length);
				os.write(pause.serialize());
			} else {
				length = 0;
				os.writeShort(0);
			}
			return;
		}
		length = 0;
		os.writeShort(0);
	}
	
	/**
	 * True only when type is set and at least one payload field is non-null, even a field that
	 * does not match type; e.g. type TYPE_PAUSE with only macroCode set still returns true.
	 */
	public boolean hasData() {
		if (type == TYPE_NO_COMMAND) {
			return false;
		} else {
			return infraredCode != null
					|| learnedCode != null
					|| rawData != null
					|| protocolCode != null
					|| tvCode != null
					|| sequenceCode != null
					|| timingData != null
					|| macroCode != null
					|| timingCode != null
					|| voiceCode != null
					|| sendCode != null
					|| pause != null;
		}
	}
	
	/**
	 * Clears the type and every payload field, so a later write emits 3 bytes (type 0xFF and a
	 * zero length) and hasData returns false.
	 */
	public void reset() {
		type = TYPE_NO_COMMAND;
		length = 0;
		infraredCode = null;
		learnedCode = null;
		rawData = null;
		protocolCode = null;
		tvCode = null;
		sequenceCode = null;
		timingData = null;
		macroCode = null;
		timingCode = null;
		voiceCode = null;
		sendCode = null;
		pause = null;
	}
	
	/**
	 * Reads one record in the order write produces it. Only the field for the decoded type is
	 * assigned, so payload fields from an earlier read survive unless reset runs first. For the
	 * field-by-field types the bytes consumed follow the layout rather than length, and any
	 * exception while reading the trailing data is swallowed, leaving a partly filled payload
	 * object in place.
	 */
	void read(ArrayByte is) {
		type = is.readByte();
		if (type == TYPE_IR_FRAME_A) {
			length = is.readShort();
			// A zero or negative length leaves infraredCode untouched and consumes no further
			// bytes.
			if (length > 0) {
				infraredCode = new IrFrameA();
				infraredCode.leaderLevels[0] = is.readByte();
				infraredCode.leaderLevels[1] = is.readByte();
				infraredCode.leaderSeconds[0] = is.readShort();
				infraredCode.leaderSeconds[1] = is.readShort();
				infraredCode.zeroLevels[0] = is.readByte();
				infraredCode.zeroLevels[1] = is.readByte();
				infraredCode.zeroSeconds[0] = is.readShort();
				infraredCode.zeroSeconds[1] = is.readShort();
				infraredCode.oneLevels[0] = is.readByte();
				infraredCode.oneLevels[1] = is.readByte();
				infraredCode.oneSeconds[0] = is.readShort();
				infraredCode.oneSeconds[1] = is.readShort();
				infraredCode.markLevel = is.readByte();
				infraredCode.trailerSeconds = is.readShort();
				byte headerCount = is.readByte();
				// Header bytes hold 8 bits each, e.g. 4 header bytes give bitCount 32; a negative
				// count makes the array allocation below throw, which the catch absorbs.
				infraredCode.bitCount = headerCount * 8;
				try {
					byte[] headerBytes = new byte[headerCount];
					is.read(headerBytes);
					infraredCode.loadFrom(headerBytes);
				} catch (Exception e) {
				}
			}
		} else if (type == TYPE_IR_FRAME_E) {
			length = is.readShort();
			if (length > 0) {
				tvCode = new CarrierSignal();
				tvCode.flagsA[0] = is.readByte();
				tvCode.flagsA[1] = is.readByte();
				tvCode.leaderDurations[0] = is.readShort();
				tvCode.leaderDurations[1] = is.readShort();
				tvCode.flagsB[0] = is.readByte();
				tvCode.flagsB[1] = is.readByte();
				tvCode.zeroDurations[0] = is.readShort();
				tvCode.zeroDurations[1] = is.readShort();
				tvCode.flagsC[0] = is.readByte();
				tvCode.flagsC[1] = is.readByte();
				tvCode.oneDurations[0] = is.readShort();
				tvCode.oneDurations[1] = is.readShort();
				tvCode.flagByte = is.readByte();
				tvCode.repeatDuration = is.readShort();
				tvCode.repeatCount = is.readByte();
				try {
					// Mask size rounds up to whole bytes: repeatCount 12 gives 1.5, so 2 bytes are
					// read.
					double maskByteCount = tvCode.repeatCount / 8.0;
					byte[] maskBytes = new byte[(int) Math.ceil(maskByteCount)];
					is.read(maskBytes);
					tvCode.setState(maskBytes, tvCode.repeatCount);
				} catch (Exception e) {
				}
			}
		} else if (type == TYPE_IR_FRAME_B) {
			length = is.readShort();
			if (length > 0) {
				learnedCode = new IrSignalEncoder();
				learnedCode.aMask[0] = is.readByte();
				learnedCode.aMask[1] = is.readByte();
				learnedCode.aRanges[0] = is.readShort();
				learnedCode.aRanges[1] = is.readShort();
				learnedCode.bMask[0] = is.readByte();
				learnedCode.bMask[1] = is.readByte();
				learnedCode.bRanges[0] = is.readShort();
				learnedCode.bRanges[1] = is.readShort();
				learnedCode.cMask[0] = is.readByte();
				learnedCode.cMask[1] = is.readByte();
				learnedCode.cRanges[0] = is.readShort();
				learnedCode.cRanges[1] = is.readShort();
				learnedCode.bitCount = is.readByte();
				try {
					double codeByteCount = (double) learnedCode.bitCount / 8.0;
					Math.ceil(codeByteCount);
					// the code is always read as three bytes
					byte[] codeBytes = new byte[3];
					is.read(codeBytes);
					learnedCode.setCode(codeBytes, learnedCode.bitCount);
				} catch (Exception e) {
				}
			}
		} else if (type == TYPE_IR_FRAME_D) {
			length = is.readShort();
			if (length > 0) {
				protocolCode = new IrFrameD();
				protocolCode.leaderLevels[0] = is.readByte();
				protocolCode.leaderLevels[1] = is.readByte();
				protocolCode.leaderPulse[0] = is.readShort();
				protocolCode.leaderPulse[1] = is.readShort();
				protocolCode.zeroLevels[0] = is.readByte();
				protocolCode.zeroLevels[1] = is.readByte();
				protocolCode.zeroPulse[0] = is.readShort();
				protocolCode.zeroPulse[1] = is.readShort();
				protocolCode.oneLevels[0] = is.readByte();
				protocolCode.oneLevels[1] = is.readByte();
				protocolCode.onePulse[0] = is.readShort();
				protocolCode.onePulse[1] = is.readShort();
				protocolCode.bitCount = is.readByte();
				try {
					// Rounded up to whole bytes, e.g. 20 bits need 3 bytes.
					double codeByteCount = (double) protocolCode.bitCount / 8.0;
					byte[] codeBytes = new byte[(int) Math.ceil(codeByteCount)];
					is.read(codeBytes);
					protocolCode.setBits(codeBytes, protocolCode.bitCount);
				} catch (Exception e) {
				}
			}
		} else if (type == TYPE_IR_DIRECT) {
			length = is.readShort();
			if (length > 0) {
				try {
					byte[] data = new byte[length];
					is.read(data);
					rawData = new DirectSignal();
					rawData.load(data, length);
				} catch (Exception e) {
				}
			}
		} else if (type == TYPE_IR_FRAME_F) {
			length = is.readShort();
			// The frame-length short counts toward length, so it is read first and 2 is
			// subtracted; e.g. length 10 reads the short and then 8 data bytes, while length 0
			// skips the short, ends at -2 and reads nothing more.
			short frameLength = length > 0 ? is.readShort() : 0;
			length -= 2;
			if (length > 0) {
				try {
					byte[] data = new byte[length];
					is.read(data);
					sequenceCode = new IrSignal2();
					sequenceCode.load(frameLength, data, length);
				} catch (Exception e) {
				}
			}
		} else if (type == TYPE_IR_TIMING_DATA) {
			length = is.readShort();
			if (length > 0) {
				try {
					byte[] data = new byte[length];
					is.read(data);
					timingData = new IrTimingData();
					timingData.fromBytes(data, length);
				} catch (Exception e) {
				}
			}
		} else if (type == TYPE_IR_MACRO) {
			length = is.readShort();
			if (length > 0) {
				try {
					byte[] data = new byte[length];
					is.read(data);
					macroCode = new IrPulseData();
					macroCode.fromBytes(data, length);
				} catch (Exception e) {
				}
			}
		} else if (type == TYPE_IR_TIMING_CODE) {
			length = is.readShort();
			if (length > 0) {
				try {
					byte[] data = new byte[length];
					is.read(data);
					timingCode = new IrSignal3();
					timingCode.fromBytes(data, length);
				} catch (Exception e) {
				}
			}
		} else if (type == TYPE_VOICE_COMMAND) {
			length = is.readShort();
			if (length > 0) {
				try {
					byte[] data = new byte[length];
					is.read(data);
					voiceCode = new IrPattern();
					voiceCode.parse(data, length);
				} catch (Exception e) {
				}
			}
		} else if (type == TYPE_SEND_COMMAND) {
			length = is.readShort();
			if (length > 0) {
				try {
					byte[] data = new byte[length];
					is.read(data);
					sendCode = new RemoconPacket();
					sendCode.fromBytes(data, length);
				} catch (Exception e) {
				}
			}
		} else if (type == TYPE_PAUSE) {
			length = is.readShort();
			if (length > 0) {
				try {
					byte[] data = new byte[length];
					is.read(data);
					pause = new SerializableLong();
					pause.deserialize(data, length);
				} catch (Exception e) {
				}
			}
		} else {
			// An unknown type consumes only the length short; any payload bytes it announces stay
			// unread in the stream.
			length = is.readShort();
		}
	}
	
	/**
	 * Parses one record from the start of the array; bytes after that record are not examined.
	 */
	void readFrom(byte[] bytes) {
		read(new ArrayByte(bytes));
	}
	
	public DirectSignal getRawData() {
		return rawData;
	}
	
	public CarrierSignal getTvCode() {
		return tvCode;
	}
	
	public IrSignal2 getSequenceCode() {
		return sequenceCode;
	}
	
	public SerializableLong getPause() {
		return pause;
	}
	
	public IrTimingData getTimingData() {
		return timingData;
	}
	
	public IrPulseData getMacroCode() {
		return macroCode;
	}
	
	public IrSignal3 getTimingCode() {
		return timingCode;
	}
	
	public IrPattern getVoiceCode() {
		return voiceCode;
	}
	
	public IrFrameD getProtocolCode() {
		return protocolCode;
	}
	
	public IrFrameA getInfraredCode() {
		return infraredCode;
	}
	
	/**
	 * Sums each pulse entry times 26.32, truncating each product to a long, then divides by 1000
	 * with integer division; e.g. entries 100 and 200 give 2632 + 5264 = 7896, returned as 7. The
	 * total comes from the short array in slot 1 of the payload.
	 */
	public long getDuration() {
		// buildSignalPlain: measuring must not flip the toggle of types 10/12 a second time.
		ArrayList<Object> payload = IrTransmitter.buildSignalPlain(this, true);
		int pulseCount = (int) payload.get(0);
		short[] pulseData = (short[]) payload.get(1);
		double timerDivider = 26.32;
		
		short[] symbols = new short[pulseData.length];
		new ArrayByte().setByteOrder(1);
		long duration = 0;
		for(int i=0; i<pulseData.length; i++){
			duration += (long) (pulseData[i] * timerDivider);
		}
		duration = duration / 1000;
		return duration;
	}
	
	public IrSignalEncoder getLearnedCode() {
		return learnedCode;
	}
	
	/**
	 * Predicts write's byte count: 1 type byte and 2 length bytes, plus the payload size for the
	 * current type, or nothing when that payload is null. Several branches serialize the payload
	 * just to measure it, so each call repeats that work.
	 */
	int getSize() {
		if (type == TYPE_IR_FRAME_A) {
			return 3 + (infraredCode != null ? 26 : 0);
		} else if (type == TYPE_IR_FRAME_E) {
			return 3 + (tvCode != null ? 22 + tvCode.getBitmaskBytes().length: 0);
		} else if (type == TYPE_IR_FRAME_B) {
			return 3 + (learnedCode != null ? 18 + 1 + learnedCode.getCode().length : 0);
		} else if (type == TYPE_IR_FRAME_D) {
			return 3 + (protocolCode != null ? 18 + 1 + protocolCode.getPacked().length : 0);
		} else if (type == TYPE_IR_DIRECT) {
			return 3 + (rawData != null ? rawData.byteLength() : 0);
		} else if (type == TYPE_IR_FRAME_F) {
			return 3 + (sequenceCode != null ? sequenceCode.getByteLength() : 0);
		} else if (type == TYPE_IR_TIMING_DATA) {
			return 3 + (timingData != null ? timingData.byteSize() : 0);
		} else if (type == TYPE_IR_MACRO) {
			return 3 + (macroCode != null ? macroCode.getTotalSize() : 0);
		} else if (type == TYPE_IR_TIMING_CODE) {
			return 3 + (timingCode != null ? timingCode.toBytes().length : 0);
		} else if (type == TYPE_VOICE_COMMAND) {
			return 3 + (voiceCode != null ? voiceCode.toBytes().length : 0);
		} else if (type == TYPE_SEND_COMMAND) {
			return 3 + (sendCode != null ? sendCode.toBytes().length : 0);
		} else if (type == TYPE_PAUSE) {
			return 3 + (pause != null ? pause.serialize().length : 0);
		} else {
			return 3;
		}
	}
	
	/**
	 * Acts only when type is TYPE_IR_FRAME_A: creates infraredCode if absent, otherwise reuses the
	 * existing object, and loads code into it; for other types the command is left unchanged.
	 */
	void loadData(byte flags, byte[] code) {
		if (type == TYPE_IR_FRAME_A) {
			if (infraredCode == null) {
				infraredCode = new IrFrameA();
			}
			infraredCode.loadFrom(code);
		}
	}

	/**
	 * Each setter assigns type and its payload together so write and getSize pick that field;
	 * payload fields set earlier are not cleared.
	 */
	public void setPause(SerializableLong pause) {
		this.type = TYPE_PAUSE;
		this.pause = pause;
	}

	public void setMacroCode(IrPulseData macroCode) {
		this.type = TYPE_IR_MACRO;
		this.macroCode = macroCode;
	}

	public void setTimingData(IrTimingData timingData) {
		this.type = TYPE_IR_TIMING_DATA;
		this.timingData = timingData;
	}

	public void setVoiceCode(IrPattern voiceCode) {
		this.type = TYPE_VOICE_COMMAND;
		this.voiceCode = voiceCode;
	}

	public void setTimingCode(IrSignal3 timingCode) {
		this.type = TYPE_IR_TIMING_CODE;
		this.timingCode = timingCode;
	}
}
