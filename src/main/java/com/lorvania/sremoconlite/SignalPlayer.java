/*
 * Turns a RemoteCommand into 16-bit stereo PCM samples and plays them on a background thread.
 * enqueue picks one of three synthesizers by mode and platform level, adds the result to
 * sampleQueue and interrupts the playback thread. start3 starts that thread and stop3 ends it.
 * Between those calls the thread sleeps until interrupted, then drains the queue: on Lollipop and
 * later it plays each buffer through MediaPlayer from a temporary WAV file, otherwise through a
 * streaming AudioTrack, and it waits an estimated send time after each one. configureAudio runs
 * first inside start3 and sets the sample rate to the carrier frequency.
 */
package com.lorvania.sremoconlite;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Build;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.LinkedList;

/**
 * All members are static, so the class acts as one shared player for the process and is never
 * instantiated here.
 */
public abstract class SignalPlayer {

	/**
	 * configureAudio overwrites this with AppUtil.getCarrierFrequency(), so the initializer only
	 * holds until then.
	 */
	public static int carrierFrequency = 38000;	//38Khz, 반송파 주파수

	/**
	 * configureAudio resets any value outside 0 to 127 to 1.
	 */
	public static int deviceId;
	public static int repeat = 1;
	public static int effectiveRepeat = 1;

	/**
	 * Equal to the carrier frequency once configured, and used as the rate of both the AudioTrack
	 * and the WAV data.
	 */
	private static int sampleRate;
	private static Thread playbackThread;
	/**
	 * The buffer being played; it stays at the queue head until its estimated send time has
	 * passed.
	 */
	private static short[] currentSamples;

	private static AudioTrack audioTrack;

	// min buffer size in bytes
	static int minBufferSize;
	// sample count of the current buffer
	static int sampleCount;
	/**
	 * Raw list of short[] buffers. Every access goes through the synchronized helpers below, and
	 * only the playback thread removes entries.
	 */
	public static LinkedList sampleQueue = new LinkedList<>();

	/**
	 * playbackLoop sets this on entry, which ends start3's wait; stop3 clears it so the loop exits
	 * after its current drain.
	 */
	public static boolean running = false;
	/**
	 * Session of the AudioTrack once effects are attached; -1 means none, and release tests it
	 * before freeing the effects.
	 */
	public static int audioSessionId = -1;

	static Equalizer equalizer = null;
	static Virtualizer virtualizer = null;

	/**
	 * Created by start3 and reused for every buffer on the Lollipop-and-later path.
	 */
	public static MediaPlayer mediaPlayer = null;

	/**
	 * Builds the jittered waveform. Each pulse byte from the command's encoder becomes one
	 * interleaved stereo pair, so the result holds two shorts per byte. Returns null when the
	 * command lacks the code object for its type.
	 */
	public static short[] synthesizeWaveform(RemoteCommand remoteCommand, boolean sampleQuality, boolean channelSep) {
		final int ch = 2;
		byte[] pulseList = null;
		short[] signalBuffer = null;
		AppUtil.getCarrierFrequency();
		switch (remoteCommand.type) {
			case RemoteCommand.TYPE_IR_FRAME_B:
				IrSignalEncoder bLearnedCode = remoteCommand.getLearnedCode();
				if (bLearnedCode == null) {
					return null;
				}
				pulseList = bLearnedCode.toSampleBuffer(bLearnedCode.buildBits());
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_A:
				IrFrameA aLearnedCode = remoteCommand.getInfraredCode();
				if (aLearnedCode == null) {
					return null;
				}
				pulseList = aLearnedCode.toLevelBytes(aLearnedCode.toBits());
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_E:
				CarrierSignal tvCode = remoteCommand.getTvCode();
				if(tvCode == null) {
					return null;
				}
				pulseList = tvCode.buildWaveform(tvCode.bitsToBytes());
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_D:
				IrFrameD protocolCode = remoteCommand.getProtocolCode();
				if (protocolCode == null) {
					return null;
				}
				pulseList = protocolCode.encodeWave(protocolCode.toBitArray());
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_DIRECT:
				DirectSignal rawCode = remoteCommand.getRawData();
				if (rawCode == null) {
					return null;
				}
				pulseList = rawCode.buildFrame();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_F:
				IrSignal2 sequenceCode = remoteCommand.getSequenceCode();
				if (sequenceCode == null) {
					return null;
				}
				pulseList = sequenceCode.buildWaveform();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_TIMING_DATA:
				IrTimingData jLearnedCode = remoteCommand.getTimingData();
				// The static tick length is set before the null check, from the carrier frequency:
				// at 38000 Hz it is 1000000 / 38000, about 26.3 microseconds.
				IrTimingData.tickScale = 1000000 / (double)AppUtil.getCarrierFrequency();
				if(jLearnedCode == null) {
					return null;
				}
				pulseList = jLearnedCode.toPulseBytes();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_TIMING_CODE:
				IrSignal3 sAlternativeCode = remoteCommand.getTimingCode();
				IrSignal3.tickMicros = 1000000 / (double) AppUtil.getCarrierFrequency();
				if (sAlternativeCode == null) {
					return null;
				}
				pulseList = sAlternativeCode.buildPulseTrain();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_MACRO:
				IrPulseData mCode = remoteCommand.getMacroCode();
				double dblTickMklicros = 1000000;
				IrPulseData.tickMicros = dblTickMklicros / AppUtil.getCarrierFrequency();
				if (mCode == null) {
					return null;
				}
				pulseList = mCode.toSignalBytes();
				signalBuffer = new short[pulseList.length * ch];

				// usePrimary flips after the bytes are built, so the change only affects this
				// code's next synthesis; while a key repeats, the setting is kept.
				if(!MyRemocon.keyRepeating) {
					mCode.usePrimary = !mCode.usePrimary;
				}
				break;
			case RemoteCommand.TYPE_VOICE_COMMAND:
				IrPattern nCode = remoteCommand.getVoiceCode();
				double dblTickClocks = 1000000;
				IrPattern.tickPeriod = dblTickClocks / AppUtil.getCarrierFrequency();
				if (nCode == null) {
					return null;
				}
				pulseList = nCode.toPulseBuffer();
				signalBuffer = new short[pulseList.length * ch];

				if(!MyRemocon.keyRepeating) {
					nCode.usePrimary = !nCode.usePrimary;
				}
				break;
		}
		// A type outside these cases leaves both arrays null, so this call throws.
		Arrays.fill(signalBuffer, (short)0);

		int buflen = pulseList.length;
		int i, count = 0, qln;
		int amplitude;
		int mask = 0;
		// Output mode 1 swaps which channel gets the positive half of each pulse pair.
		qln = AppUtil.getAudioOutputMode();
		if(qln == 1) mask = 1;
		for (i = 0; i < buflen; i++) {

			// qln now holds a random value from 0 to 199; odd values give positive jitter, even
			// ones negative. For qln 57 a pulse in mode 0 writes 32057 and -31943, and the
			// extremes stay inside the short range.
			qln = (int)(Math.random() * 200);
			// small random jitter around the full-scale level
			amplitude = (qln % 2 == 0) ? -qln : qln;

			switch (pulseList[i]) {

				// A -1 byte writes two samples near full scale, so the two channels carry opposite
				// signs.
				case -1:
					if (mask == 0) {
						signalBuffer[count++] = (short) (amplitude + 32000);
						signalBuffer[count++] = (short) (amplitude - 32000);
					} else {
						signalBuffer[count++] = (short) (amplitude - 32000);
						signalBuffer[count++] = (short) (amplitude + 32000);
					}
					break;

				// 0, 2 and 3 leave a zeroed pair as silence. Any other value writes nothing and
				// does not advance count, so later pairs move forward and the unused tail of the
				// buffer stays zero.
				case 0:
				case 2:
				case 3:
					count += 2;
					break;

				default:
					break;
			}
		}

		return signalBuffer;
	}

	/**
	 * Variant that enqueue uses in mode 1. Only the first channel of each pair carries signal, and
	 * 0 and 2 bytes drive the level opposite to -1 instead of staying silent. Null returns and
	 * type handling match synthesizeWaveform.
	 */
	public static short[] synthesizeWaveformAlt(RemoteCommand remoteCommand, boolean sampleQuality, boolean channelSep) {
		final int ch = 2;
		byte[] pulseList = null;
		short[] signalBuffer = null;
		AppUtil.getCarrierFrequency();
		switch (remoteCommand.type) {
			case RemoteCommand.TYPE_IR_FRAME_B:
				IrSignalEncoder bLearnedCode = remoteCommand.getLearnedCode();
				if (bLearnedCode == null) {
					return null;
				}
				pulseList = bLearnedCode.toSampleBuffer(bLearnedCode.buildBits());
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_A:
				IrFrameA aLearnedCode = remoteCommand.getInfraredCode();
				if (aLearnedCode == null) {
					return null;
				}
				pulseList = aLearnedCode.toLevelBytes(aLearnedCode.toBits());
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_E:
				CarrierSignal tvCode = remoteCommand.getTvCode();
				if(tvCode == null) {
					return null;
				}
				pulseList = tvCode.buildWaveform(tvCode.bitsToBytes());
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_D:
				IrFrameD protocolCode = remoteCommand.getProtocolCode();
				if (protocolCode == null) {
					return null;
				}
				pulseList = protocolCode.encodeWave(protocolCode.toBitArray());
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_DIRECT:
				DirectSignal rawCode = remoteCommand.getRawData();
				if (rawCode == null) {
					return null;
				}
				pulseList = rawCode.buildFrame();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_F:
				IrSignal2 sequenceCode = remoteCommand.getSequenceCode();
				if (sequenceCode == null) {
					return null;
				}
				pulseList = sequenceCode.buildWaveform();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_TIMING_DATA:
				IrTimingData jLearnedCode = remoteCommand.getTimingData();
				IrTimingData.tickScale = 1000000 / (double)AppUtil.getCarrierFrequency();
				if(jLearnedCode == null) {
					return null;
				}
				pulseList = jLearnedCode.toPulseBytes();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_TIMING_CODE:
				IrSignal3 sAlternativeCode = remoteCommand.getTimingCode();
				IrSignal3.tickMicros = 1000000 / (double) AppUtil.getCarrierFrequency();
				if (sAlternativeCode == null) {
					return null;
				}
				pulseList = sAlternativeCode.buildPulseTrain();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_MACRO:
				IrPulseData mCode = remoteCommand.getMacroCode();
				double dblTickMklicros = 1000000;
				IrPulseData.tickMicros = dblTickMklicros / AppUtil.getCarrierFrequency();
				if (mCode == null) {
					return null;
				}
				pulseList = mCode.toSignalBytes();
				signalBuffer = new short[pulseList.length * ch];

				if(!MyRemocon.keyRepeating) {
					mCode.usePrimary = !mCode.usePrimary;
				}
				break;
			case RemoteCommand.TYPE_VOICE_COMMAND:
				IrPattern nCode = remoteCommand.getVoiceCode();
				double dblTickClocks = 1000000;
				IrPattern.tickPeriod = dblTickClocks / AppUtil.getCarrierFrequency();
				if (nCode == null) {
					return null;
				}
				pulseList = nCode.toPulseBuffer();
				signalBuffer = new short[pulseList.length * ch];

				if(!MyRemocon.keyRepeating) {
					nCode.usePrimary = !nCode.usePrimary;
				}
				break;
		}
		Arrays.fill(signalBuffer, (short)0);

		int buflen = pulseList.length;
		int i, count = 0, qln;
		int amplitude;
		int mask = 0;
		qln = AppUtil.getAudioOutputMode();
		if(qln == 1) mask = 1;
		for (i = 0; i < buflen; i++) {

			qln = (int)(Math.random() * 200);
			amplitude = (qln % 2 == 0) ? -qln : qln;
			// only the first sample of each pair is written
			switch (pulseList[i]) {
				// In output mode 0, bytes 0 and 2 write about -32000 and -1 writes about +32000;
				// mode 1 inverts both, so the first channel swings between the two levels.
				case 0:
				case 2:
					if (mask == 0) {
						signalBuffer[count] = (short) (amplitude - 32000);
					} else {
						signalBuffer[count] = (short) (amplitude + 32000);
					}
					count += 2;
					break;

				case -1:
					if (mask == 0) {
						signalBuffer[count] = (short) (amplitude + 32000);
					} else {
						signalBuffer[count] = (short) (amplitude - 32000);
					}
					count += 2;
					break;

				// 3 is the only value left silent here; other values, as in synthesizeWaveform,
				// consume no pair.
				case 3:
					count += 2;
					break;

				default:
					break;
			}
		}

		return signalBuffer;
	}

	/**
	 * Fixed-amplitude variant, with no jitter and no output-mode swap. enqueue uses it before
	 * Lollipop outside mode 1, and the playback loop uses it there for its test waveform. Unlike
	 * the other two, it gives FRAME_B and FRAME_E buffers extra zeroed room.
	 */
	public static short[] synthesizeSquareWave(RemoteCommand remoteCommand, boolean sampleQuality, boolean channelSep) {
		final int ch = 2;
		byte[] pulseList = null;
		short[] signalBuffer = null;
		switch (remoteCommand.type) {
			case RemoteCommand.TYPE_IR_FRAME_B:
				IrSignalEncoder bLearnedCode = remoteCommand.getLearnedCode();
				if (bLearnedCode == null) {
					return null;
				}
				pulseList = bLearnedCode.toSampleBuffer(bLearnedCode.buildBits());
				// Types 1 and 7 reserve extra stereo pairs for their first leader count. Those
				// pairs are never written, so they play as trailing silence.
				signalBuffer = new short[pulseList.length * ch + bLearnedCode.leaderDurations[0] * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_A:
				IrFrameA aLearnedCode = remoteCommand.getInfraredCode();
				if (aLearnedCode == null) {
					return null;
				}
				pulseList = aLearnedCode.toLevelBytes(aLearnedCode.toBits());
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_E:
				CarrierSignal tvCode = remoteCommand.getTvCode();
				if(tvCode == null) {
					return null;
				}
				pulseList = tvCode.buildWaveform(tvCode.bitsToBytes());
				// The same trailing padding as FRAME_B, here sized by leaderTicks[0] pairs.
				signalBuffer = new short[pulseList.length * ch + tvCode.leaderTicks[0] * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_D:
				IrFrameD protocolCode = remoteCommand.getProtocolCode();
				if (protocolCode == null) {
					return null;
				}
				pulseList = protocolCode.encodeWave(protocolCode.toBitArray());
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_DIRECT:
				DirectSignal rawCode = remoteCommand.getRawData();
				if (rawCode == null) {
					return null;
				}
				pulseList = rawCode.buildFrame();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_FRAME_F:
				IrSignal2 sequenceCode = remoteCommand.getSequenceCode();
				if (sequenceCode == null) {
					return null;
				}
				pulseList = sequenceCode.buildWaveform();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_TIMING_DATA:
				IrTimingData jLearnedCode = remoteCommand.getTimingData();
				IrTimingData.tickScale = 1000000 / (double)AppUtil.getCarrierFrequency();
				if(jLearnedCode == null) {
					return null;
				}
				pulseList = jLearnedCode.toPulseBytes();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_TIMING_CODE:
				IrSignal3 sAlternativeCode = remoteCommand.getTimingCode();
				IrSignal3.tickMicros = 1000000 / (double) AppUtil.getCarrierFrequency();
				if (sAlternativeCode == null) {
					return null;
				}
				pulseList = sAlternativeCode.buildPulseTrain();
				signalBuffer = new short[pulseList.length * ch];
				break;
			case RemoteCommand.TYPE_IR_MACRO:
				IrPulseData mCode = remoteCommand.getMacroCode();
				double dblTickMklicros = 1000000;
				IrPulseData.tickMicros = dblTickMklicros / AppUtil.getCarrierFrequency();
				if (mCode == null) {
					return null;
				}
				pulseList = mCode.toSignalBytes();
				signalBuffer = new short[pulseList.length * ch];

				if(!MyRemocon.keyRepeating) {
					mCode.usePrimary = !mCode.usePrimary;
				}
				break;
			case RemoteCommand.TYPE_VOICE_COMMAND:
				IrPattern nCode = remoteCommand.getVoiceCode();
				double dblTickClocks = 1000000;
				IrPattern.tickPeriod = dblTickClocks / AppUtil.getCarrierFrequency();
				if (nCode == null) {
					return null;
				}
				pulseList = nCode.toPulseBuffer();
				signalBuffer = new short[pulseList.length * ch];

				if(!MyRemocon.keyRepeating) {
					nCode.usePrimary = !nCode.usePrimary;
				}
				break;
		}
		Arrays.fill(signalBuffer, (short) 0);

		int buflen = pulseList.length;
		int i, count = 0;

		// Every byte advances count by two, and any byte other than -1 leaves a silent pair, so
		// only the padding stays unwritten past the last byte.
		for (i = 0; i < buflen; i++) {
			if (pulseList[i] == -1) {
				// alternate the polarity of the square wave on each pulse
				if (i % 2 == 0) {
					// At index 4 the pair is 0x7FFD then 0x8003, at index 5 the reverse, so a run
					// of -1 bytes flips sign every pair; both values lie near the positive and
					// negative limits of a short.
					signalBuffer[count++] = 0x7FFD;
					signalBuffer[count++] = (short) 0x8003;
				} else if (i % 2 == 1) {
					signalBuffer[count++] = (short) 0x8003;
					signalBuffer[count++] = 0x7FFD;
				}
			} else {
				count += 2;
			}
		}

		return signalBuffer;
	}

	/**
	 * Fixes the carrier and sample rate from AppUtil, clamps deviceId and repeat, and sizes the
	 * minimum AudioTrack buffer for 16-bit stereo at that rate.
	 */
	public static void configureAudio() {
		if(deviceId < 0 || deviceId > 127) deviceId = 1;
		int rate = AppUtil.getCarrierFrequency();
		carrierFrequency = rate;
		sampleRate = rate;

		if(repeat <= 0) repeat = 1;
		effectiveRepeat = repeat;
		minBufferSize = AudioTrack.getMinBufferSize(rate,
				AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT);

	}

	static void playbackThreadEntry() {
		playbackLoop();
	}

	/**
	 * Blocks the caller, polling every 50 ms, until the new thread enters playbackLoop and sets
	 * running; if the caller is interrupted, the stack trace is printed and the wait goes on. An
	 * enqueue interrupt that arrives while the test waveform is still being built is not lost,
	 * because the pending flag makes the later sleep throw at once.
	 */
	public static void start3() {
		configureAudio();

		mediaPlayer = new MediaPlayer();
		playbackThread = new Thread(new Runnable() {
			@Override
			public void run() {
				playbackThreadEntry();
			}
		});
		playbackThread.start();
		while (!running) {
			try {
				Thread.sleep(50);
				continue;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Ends the playback thread started by start3: with running cleared, the woken thread plays
	 * what is queued, leaves playbackLoop and releases the media player.
	 */
	public static void stop3() {
		running = false;
		if (playbackThread != null) {
			playbackThread.interrupt();
			try {
				playbackThread.join(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			playbackThread = null;
		}
	}

	/**
	 * Stops and frees the AudioTrack and, when a session was recorded, its equalizer and
	 * virtualizer; audioSessionId is reset only if an equalizer was present. The media player is
	 * released last.
	 */
	public static void release() {
		if (audioTrack != null) {
			audioTrack.flush();
			audioTrack.stop();
			audioTrack.release();

			audioTrack = null;

			if(!(audioSessionId == -1)) {
				if (equalizer != null) {
					equalizer.setEnabled(false);
					equalizer.release();
					equalizer = null;
					audioSessionId = -1;
				}
				if (virtualizer != null) {
					virtualizer.setEnabled(false);
					virtualizer.release();
					virtualizer = null;
				}
			}
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
		}

	}

	/**
	 * Empty, so the calls from playbackLoop and from the position listener have no effect.
	 */
	private static void logTrack(AudioTrack audioTrack, String message, String callerName) {
	}

	/**
	 * Acts only when the jack dongle is plugged and the default path is on. A null synthesis
	 * result is queued as is and later dropped by the loop. Any exception, including one from a
	 * playbackThread that start3 never created, is swallowed and skips setting MyRemocon.ready.
	 */
	public static void enqueue(RemoteCommand remoteCommand) {
		if (MyRemoconActivity.jackDonglePlugged && MyRemocon.useDefault) {
			try {
				if (remoteCommand.hasData()) {
					MainScreenView.instance.handler.sendEmptyMessage(3);

					int nDefaultFlag = BaseLinearLayout.DEFAULT_FLAG;

					// Mode 1 always uses the single-channel variant. Other modes use the jittered
					// waveform on Lollipop and later and the square wave before.
					if(MyRemocon.mode == 1) {
						addToQueue(synthesizeWaveformAlt(remoteCommand, true, true));
					} else {
						if( AppUtil.isAndroidLollipopOrLater() ) {
							addToQueue(synthesizeWaveform(remoteCommand, true, true));
						} else {
							addToQueue(synthesizeSquareWave(remoteCommand, true, true));
						}
					}
					// Wakes the playback thread from its indefinite sleep so that it drains the
					// queue.
					playbackThread.interrupt();
				}
				MyRemocon.ready = true;
			} catch (Exception e) {
			}
		}
	}

	static int counter = 0;

	/**
	 * Each helper holds the lock for one call only. A peek followed by a poll still removes the
	 * same entry, because the playback thread is the only remover.
	 */
	private static void addToQueue(short[] samples) {
		synchronized (sampleQueue) {
			sampleQueue.add(samples);
		}
	}

	private static boolean isQueueEmpty() {
		synchronized (sampleQueue) {
			return sampleQueue.isEmpty();
		}
	}

	private static Object peekQueue() {
		synchronized (sampleQueue) {
			return sampleQueue.peekFirst();
		}
	}

	private static Object pollQueue() {
		synchronized (sampleQueue) {
			return sampleQueue.poll();
		}
	}

	/**
	 * Thread body. It builds a fixed test waveform once, then sleeps until interrupted and plays
	 * queued buffers in order. It returns when running is false at the end of a drain.
	 */
	private static void playbackLoop() {
		running = true;
		Long thisPlayTime = Long.valueOf(0l);

		// A fixed timing pattern; its waveform, waveTest, is sent ahead of a buffer whenever
		// bTwiceSend holds.
		IrTimingData ijs = new IrTimingData(new int[] { 600, 600, 600, 600, 600, 600, 600, 600, 600, 1650, 600, 1650, 600,
				1650, 600, 1650, 600, 600, 600, 600, 600, 600, 600, 600, 600, 1650, 600, 1650, 600, 1650, 600, 1650,
				600, 60000 }, 34);

		RemoteCommand rcMin = new RemoteCommand();
		rcMin.setTimingData(ijs);

		short[] waveTest;
		if( AppUtil.isAndroidLollipopOrLater() ) {
			waveTest = synthesizeWaveform(rcMin, true, true);
		} else {
			waveTest = synthesizeSquareWave(rcMin, true, true);
		}

		ijs.toPulseBytes();
		byte[] bufferData = null;
		while (running) {
			try {
				// Wait for it . . .
				Thread.sleep(Long.MAX_VALUE);

			} catch (InterruptedException e) {

				// Interrupts during a drain are not lost: SystemClock.sleep ignores them, and the
				// flag left set makes the next Thread.sleep throw at once.
				while (!isQueueEmpty()) {

					currentSamples = (short[]) peekQueue();
					// Null and empty entries, such as a failed synthesis from enqueue, are dropped
					// without playing.
					if(currentSamples == null || currentSamples.length == 0) {
						pollQueue();
						continue;
					}
					sampleCount = currentSamples.length;

					boolean changeOutputState = AppUtil.isOutputChangeRequired();
					// bTwiceSend needs an output change request and at least 500 ms since the
					// previous play. A play 300 ms after the last gets no prefix. Because
					// thisPlayTime starts at 0, the first buffer qualifies whenever a change is
					// requested.
					Long lInterval = System.currentTimeMillis() - thisPlayTime;
					boolean bTwiceSend = (changeOutputState && lInterval >= 500);
					thisPlayTime = System.currentTimeMillis();

					if( AppUtil.isAndroidLollipopOrLater() ) {
						if( AppUtil.isAndroidLollipopOrLater() ) {
							try {
								// Forces the music stream to its maximum volume before each send.
								if(MyRemoconActivity.audioManager != null) {
									int nMaxLevel = MyRemoconActivity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
									int nCurrLevel = MyRemoconActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
									MyRemoconActivity.instance.setVolumeControlStream(AudioManager.STREAM_MUSIC);
									if (nMaxLevel != nCurrLevel) {
										MyRemoconActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nMaxLevel, 0);
									}
								}

								// MediaPlayer plays the WAV from a temp file through its
								// descriptor. The writer is closed once the data source is set,
								// and the file is deleted when playback is prepared.
								final File tempWaveFile = File.createTempFile("sendwave", ".wav");
								final RandomAccessFile randomAccessWriter =
										new RandomAccessFile(tempWaveFile, "rw");

								// With bTwiceSend, the test waveform and the buffer go into one
								// WAV, test pattern first.
								if(bTwiceSend) {
									bufferData = WaveFileWriter.toWavBytesConcat(sampleRate, waveTest, currentSamples);
								} else {
									bufferData = WaveFileWriter.toWavBytes(sampleRate, currentSamples);
								}
								randomAccessWriter.write(bufferData, 0, bufferData.length);


								// reset returns the shared player to idle so that a new source can
								// be set. The player takes its own reference to the descriptor, so
								// the writer can be closed right after.
								mediaPlayer.reset();
								mediaPlayer.setDataSource(randomAccessWriter.getFD());
								randomAccessWriter.close();
								mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
									@Override
									public void onPrepared(MediaPlayer play) {
										play.start();
										tempWaveFile.delete();
									}
								});
								// Preparation is asynchronous, so the timed sleep below starts
								// before playback does.
								mediaPlayer.prepareAsync();

							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}

						// Two listed device models use a factor of 1000 instead of 300.
						int nWavespeed = 300;
						String strModel = Build.MODEL;
						if(strModel.contains("IM-A850") || strModel.contains("KM-E100")) {
							nWavespeed = 1000;
						}
						// time (ms) to wait until the code has been sent
						int t = (bufferData.length * nWavespeed / AppUtil.getCarrierFrequency());
						// This estimate uses the WAV byte length: a 76000-byte WAV at 38000 Hz
						// gives 76000 * 300 / 38000 = 600 ms. With an output change pending, it is
						// raised to at least 500 ms.
						if( changeOutputState ) {
							if(t < 500) {
								t = 500;
							}
						}
						SystemClock.sleep(t);

						// The played buffer is removed only now, so buffers enqueued during the
						// wait line up behind it and the inner loop plays them next.
						currentSamples = (short[]) pollQueue();

					} else {

						// Pre-Lollipop path: one streaming AudioTrack is reused and is stopped and
						// flushed before each buffer.
						if (audioTrack != null) {
							if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
								logTrack(audioTrack, "before stop", "playSound");
								audioTrack.stop();
							}
							audioTrack.flush();
							audioTrack.stop();
						}

						// minBufferSize only grows, and it only matters when the track is first
						// created, which gives it four times this many bytes.
						if (minBufferSize < sampleCount) {
							minBufferSize = sampleCount;
						}
						if (audioTrack == null) {
							try {
								audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
										AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT,
										minBufferSize * 4, AudioTrack.MODE_STREAM);
								// With 3D effects on, an equalizer and a virtualizer at strength 0
								// are attached to the track's session; release frees them later.
								if (AppUtil.is3DEffectEnabled()) {
									audioSessionId = audioTrack.getAudioSessionId();
									equalizer = new Equalizer(0, audioSessionId);
									AppUtil.getDefaultLevels();
									short nBands = equalizer.getNumberOfBands();
									for (short band = 0; band < nBands; band++) {
										if (band == 5)
											break;
										equalizer.getBandLevelRange();
									}
									equalizer.setEnabled(true);

									virtualizer = new Virtualizer(0, audioSessionId);
									virtualizer.setStrength((short) 0);
									virtualizer.setEnabled(true);
								}


							} catch (Exception e1) {

							}
						}

						audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());


						audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
							@Override
							public void onMarkerReached(AudioTrack track) {
							}

							int notifications = 0;

							@Override
							public void onPeriodicNotification(AudioTrack track) {
								notifications++;
								logTrack(track, "onPeriodicNotification " + notifications, "OnPlaybackPositionUpdateListener");
							}
						});

						// raise the media volume to the maximum before playing
						if(MyRemoconActivity.audioManager != null && (MyRemocon.mode != 4) && (MyRemocon.mode != 5) && (MyRemocon.mode != 5)) {
							int nMaxLevel = MyRemoconActivity.audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
							int nCurrLevel = MyRemoconActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
							MyRemoconActivity.instance.setVolumeControlStream(AudioManager.STREAM_MUSIC);

							if (nMaxLevel != nCurrLevel) {
								MyRemoconActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, nMaxLevel, 0);
								audioTrack.setStereoVolume(AudioTrack.getMaxVolume(), AudioTrack.getMaxVolume());
							}
						}

						audioTrack.setPlaybackHeadPosition(0);

						if (audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
							audioTrack.play();
						}
						// The test waveform goes out first, under the same bTwiceSend rule as the
						// MediaPlayer path.
						if (bTwiceSend)

						{
							audioTrack.write(waveTest, 0, waveTest.length);
							audioTrack.flush();
						}

						// The whole buffer is written; sampleCount counts shorts, so it covers
						// sampleCount / 2 stereo frames.
						audioTrack.write(currentSamples, 0, sampleCount);
						audioTrack.flush();
						audioTrack.stop();

						int nWavespeed = 300;
						String strModel = Build.MODEL;
						if(strModel.contains("IM-A850") || strModel.contains("KM-E100")) {
							nWavespeed = 1000;
						}
						// time (ms) to wait until the code has been sent
						int t = (sampleCount * nWavespeed / AppUtil.getCarrierFrequency());
						// The same estimate from the sample count: 76000 shorts at 38000 Hz give
						// 600 ms with factor 300, or 2000 ms with 1000.
						if( changeOutputState ) {
							if(t < 500) {
								t = 500;
							}
						}
						SystemClock.sleep(t);

						currentSamples = (short[]) pollQueue();
					}

				}

			}
		}

		// Reached only after stop3 clears running; it releases the player created by start3.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
	}
}
