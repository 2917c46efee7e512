package com.lorvania.sremoconlite;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * One IR learning session, and the WAV helpers of the audio-jack route.
 *
 * A learned code reaches {@link #messageHandler} as what 1 (arg1 0 = ok, obj = the RemoteCommand):
 * from the main activity (Wi-Fi hub and USB replies, given to it by setMessageHandler) or from the
 * microphone capture started by {@link #startRecording()}. The code is kept in
 * {@link #capturedCommand} and the UI handler set by {@link #setUiHandler} gets what 0 with arg1 0
 * (a code is ready) or arg1 not 0 (the capture failed). What 0 sent to messageHandler stops the
 * session: {@link #detecting} is cleared, a running microphone capture ends and the detect and test
 * buttons given by {@link #setButtons} are set back.
 *
 * The microphone capture reads an IR receiver on the audio input: every burst of the carrier is a
 * mark, the silence between bursts a space. The result is a type-11 command (IrSignal3: carrier
 * frequency plus microsecond timings, mark first).
 */
public class WaveFileWriter {
    /** When true, each microphone capture is also written as a WAV file to the log folder. */
    public static boolean saveEnabled = false;
    /** True while a microphone capture holds the audio input. */
    public static boolean busy = false;
    /**
     * The longest space, in carrier cycles, that still belongs to a frame. A longer space is a
     * gap between frames (IrSignal2 writes it as such). About 13 ms at 38 kHz.
     */
    public static int maxSamples = 500;

    static final int SAMPLE_RATE = 44100;
    /** The first 50 ms of a capture measure the noise level of the input. */
    static final int CALIBRATION_SAMPLES = SAMPLE_RATE / 20;
    /** A sample must reach this level (of 32767) at least to count as carrier. */
    static final int MIN_LEVEL = 1500;
    /** Below-level samples shorter than this (120 µs) are part of the carrier burst. */
    static final int BRIDGE_SAMPLES = SAMPLE_RATE * 120 / 1000000;
    /** A burst shorter than this (70 µs) is noise. */
    static final int MIN_MARK_SAMPLES = SAMPLE_RATE * 70 / 1000000;
    /** A silence of 120 ms after the last burst ends the code. */
    static final int END_GAP_SAMPLES = SAMPLE_RATE * 120 / 1000;
    /** A capture waits 10 s for a code, and a code may last 3 s at most. */
    static final int WAIT_SAMPLES = SAMPLE_RATE * 10;
    static final int MAX_CODE_SAMPLES = SAMPLE_RATE * 3;
    static final int MAX_MARKS = 512;

    public boolean detecting = false;
    public RemoteCommand capturedCommand = null;

    Handler uiHandler = null;
    Button detectButton = null;
    Button testButton = null;
    private Capture capture = null;

    public Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    stop();
                    break;
                case 1:
                    if (msg.arg1 == 0 && msg.obj instanceof RemoteCommand) {
                        capturedCommand = (RemoteCommand) msg.obj;
                        notifyUi(0);
                    } else {
                        notifyUi(msg.arg1 != 0 ? msg.arg1 : 1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public void setUiHandler(Handler handler) {
        this.uiHandler = handler;
    }

    public void setButtons(Button detect, Button test) {
        this.detectButton = detect;
        this.testButton = test;
    }

    /** Starts a microphone capture; the code comes back through messageHandler. */
    public void startRecording() {
        if (capture != null && capture.isAlive()) {
            return;
        }
        detecting = true;
        capturedCommand = null;
        if (testButton != null) {
            testButton.setEnabled(false);
        }
        capture = new Capture();
        capture.start();
    }

    /** Ends any capture and forgets the last code. */
    public void reset() {
        stop();
        capturedCommand = null;
    }

    void stop() {
        detecting = false;
        if (capture != null) {
            capture.stopRequested = true;
            capture = null;
        }
        if (detectButton != null) {
            detectButton.setText(AppUtil.getStringRes(R.string.detect_start));
        }
        if (testButton != null) {
            testButton.setEnabled(true);
        }
    }

    void notifyUi(int status) {
        if (uiHandler != null) {
            uiHandler.sendMessage(uiHandler.obtainMessage(0, status, 0, capturedCommand));
        }
    }

    private class Capture extends Thread {
        volatile boolean stopRequested = false;

        @Override
        public void run() {
            AudioRecord recorder = null;
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            try {
                recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, SAMPLE_RATE / 5 * 2));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (recorder == null || recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                if (recorder != null) {
                    recorder.release();
                }
                deliver(null, 2);
                return;
            }
            busy = true;
            BurstFinder finder = new BurstFinder();
            ByteArrayOutputStream raw = saveEnabled ? new ByteArrayOutputStream() : null;
            short[] chunk = new short[SAMPLE_RATE / 50];
            int[] timings = null;
            try {
                recorder.startRecording();
                while (!stopRequested) {
                    int n = recorder.read(chunk, 0, chunk.length);
                    if (n < 0) {
                        break;
                    }
                    if (raw != null) {
                        for (int i = 0; i < n; i++) {
                            raw.write(chunk[i] & 0xff);
                            raw.write((chunk[i] >> 8) & 0xff);
                        }
                    }
                    timings = finder.feed(chunk, n);
                    if (timings != null || finder.timedOut()) {
                        break;
                    }
                }
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                busy = false;
            }
            if (raw != null && raw.size() > 0) {
                saveWave(raw.toByteArray());
            }
            if (stopRequested) {
                return;
            }
            if (timings == null) {
                deliver(null, 1);
                return;
            }
            IrSignal3 frame = new IrSignal3(timings, timings.length);
            frame.carrierFrequency = AppUtil.getCarrierFrequency();
            RemoteCommand command = new RemoteCommand();
            command.setTimingCode(frame);
            deliver(command, 0);
        }

        void deliver(RemoteCommand command, int status) {
            messageHandler.sendMessage(messageHandler.obtainMessage(1, status, 0, command));
        }
    }

    /**
     * Finds the carrier bursts in a stream of 16-bit samples. A mark runs from the first sample
     * at or over the threshold to the last one, allowing short dips where the sampled carrier
     * crosses zero; the silence after it is the space.
     */
    static class BurstFinder {
        long position = 0;
        long noiseSum = 0;
        int threshold = MIN_LEVEL;
        boolean inMark = false;
        long markStart = -1;
        long lastHigh = -1;
        final ArrayList<long[]> marks = new ArrayList<long[]>();

        /** Returns the code's timings in µs once it is complete, else null. */
        int[] feed(short[] samples, int count) {
            for (int i = 0; i < count; i++, position++) {
                int level = Math.abs((int) samples[i]);
                if (position < CALIBRATION_SAMPLES) {
                    noiseSum += level;
                    if (position == CALIBRATION_SAMPLES - 1) {
                        threshold = (int) Math.max(MIN_LEVEL, noiseSum * 4 / CALIBRATION_SAMPLES);
                    }
                    continue;
                }
                if (level >= threshold) {
                    if (!inMark) {
                        inMark = true;
                        markStart = position;
                    }
                    lastHigh = position;
                } else if (inMark && position - lastHigh > BRIDGE_SAMPLES) {
                    inMark = false;
                    if (lastHigh + 1 - markStart >= MIN_MARK_SAMPLES) {
                        marks.add(new long[]{markStart, lastHigh + 1});
                    }
                }
                if (!marks.isEmpty() && !inMark) {
                    long[] first = marks.get(0);
                    long[] last = marks.get(marks.size() - 1);
                    if (position - last[1] > END_GAP_SAMPLES || position - first[0] > MAX_CODE_SAMPLES || marks.size() >= MAX_MARKS) {
                        if (marks.size() < 2) {
                            // A lone burst is noise: keep listening.
                            marks.clear();
                            continue;
                        }
                        return toTimings();
                    }
                }
            }
            return null;
        }

        boolean timedOut() {
            return marks.isEmpty() && !inMark && position > CALIBRATION_SAMPLES + WAIT_SAMPLES;
        }

        int[] toTimings() {
            int[] timings = new int[marks.size() * 2 - 1];
            for (int k = 0; k < marks.size(); k++) {
                long[] mark = marks.get(k);
                timings[k * 2] = toMicros(mark[1] - mark[0]);
                if (k + 1 < marks.size()) {
                    timings[k * 2 + 1] = toMicros(marks.get(k + 1)[0] - mark[1]);
                }
            }
            return timings;
        }

        static int toMicros(long samples) {
            return (int) (samples * 1000000L / SAMPLE_RATE);
        }
    }

    /** Writes a capture (mono 16-bit) as a WAV file to the log folder. */
    static void saveWave(byte[] pcm) {
        String name = "ircapture_" + new SimpleDateFormat("yyMMdd_HHmmss", Locale.US).format(new Date()) + ".wav";
        try {
            FileOutputStream out = new FileOutputStream(MyRemocon.getLogDir() + name);
            try {
                out.write(header(SAMPLE_RATE, 1, pcm.length));
                out.write(pcm);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /** A WAV file of 16-bit stereo samples (left, right, left, ...) at the given rate. */
    public static byte[] toWavBytes(int sampleRate, short[] samples) {
        return toWavBytesConcat(sampleRate, new short[0], samples);
    }

    /** A WAV file of 16-bit stereo samples: first the samples of one array, then the other's. */
    public static byte[] toWavBytesConcat(int sampleRate, short[] first, short[] second) {
        int dataLength = (first.length + second.length) * 2;
        byte[] wav = new byte[44 + dataLength];
        System.arraycopy(header(sampleRate, 2, dataLength), 0, wav, 0, 44);
        int pos = 44;
        for (short[] part : new short[][]{first, second}) {
            for (short s : part) {
                wav[pos++] = (byte) (s & 0xff);
                wav[pos++] = (byte) ((s >> 8) & 0xff);
            }
        }
        return wav;
    }

    /** The 44-byte RIFF header of a 16-bit PCM file. */
    static byte[] header(int sampleRate, int channels, int dataLength) {
        int byteRate = sampleRate * channels * 2;
        byte[] h = new byte[44];
        putText(h, 0, "RIFF");
        putInt(h, 4, 36 + dataLength);
        putText(h, 8, "WAVE");
        putText(h, 12, "fmt ");
        putInt(h, 16, 16);
        putShort(h, 20, 1);
        putShort(h, 22, channels);
        putInt(h, 24, sampleRate);
        putInt(h, 28, byteRate);
        putShort(h, 32, channels * 2);
        putShort(h, 34, 16);
        putText(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    private static void putText(byte[] b, int at, String text) {
        for (int i = 0; i < text.length(); i++) {
            b[at + i] = (byte) text.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
        b[at + 2] = (byte) (v >> 16);
        b[at + 3] = (byte) (v >> 24);
    }

    private static void putShort(byte[] b, int at, int v) {
        b[at] = (byte) v;
        b[at + 1] = (byte) (v >> 8);
    }
}
