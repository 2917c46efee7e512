/*
 * Stand-in for a real remote pointed at an IR receiver plugged into the phone's audio input (a
 * device): a Robolectric AudioRecord source that plays, after a short silence, one press of a key
 * as the receiver hands it to the microphone input: the carrier (e.g. 38 kHz) keyed on for each
 * mark and off for each space of the code's timings, sampled at the capture's rate (44.1 kHz),
 * followed by silence. Install it with ShadowAudioRecord.setSource(new IrRemoteAudio(...)).
 */
package devices;

import org.robolectric.shadows.ShadowAudioRecord;

public class IrRemoteAudio implements ShadowAudioRecord.AudioRecordSource {

    private final int sampleRate;
    private final int carrier;
    private final int[] timings;
    private final long leadSamples;
    private final long[] edges;
    private long position = 0;

    /**
     * @param sampleRate the capture's sample rate in Hz
     * @param carrier    the remote's carrier in Hz
     * @param timings    the code in microseconds, mark first
     * @param leadMillis silence before the key is pressed
     */
    public IrRemoteAudio(int sampleRate, int carrier, int[] timings, int leadMillis) {
        this.sampleRate = sampleRate;
        this.carrier = carrier;
        this.timings = timings.clone();
        this.leadSamples = (long) sampleRate * leadMillis / 1000;
        this.edges = new long[timings.length + 1];
        long micros = 0;
        edges[0] = leadSamples;
        for (int i = 0; i < timings.length; i++) {
            micros += timings[i];
            edges[i + 1] = leadSamples + micros * sampleRate / 1000000L;
        }
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        for (int i = 0; i < sizeInShorts; i++, position++) {
            audioData[offsetInShorts + i] = sample(position);
        }
        return sizeInShorts;
    }

    private short sample(long n) {
        if (n < edges[0] || n >= edges[edges.length - 1]) {
            return 0;
        }
        int k = 0;
        while (edges[k + 1] <= n) {
            k++;
        }
        if (k % 2 == 1) {
            return 0;
        }
        double t = (double) n / sampleRate;
        return (short) Math.round(12000 * Math.sin(2 * Math.PI * carrier * t));
    }

}
