package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devices.HubStandIn;
import devices.IrEmitterShadow;
import devices.UsbDongleShadow;

import static org.junit.Assert.*;

/** A key of the default remocon pressed on the main screen goes out through each output. */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

    /** POWER of the default remocon: NEC pre_data 0x20DF, code 0x10EF (tools/default-remocon.lircd.conf). */
    static final long POWER = 0x20DF10EFL, MUTE = 0x20DF906FL;
    /** One carrier cycle at 38 kHz in microseconds. */
    static final double CYCLE = 1e6 / 38000;
    /** The Wi-Fi hub's id. */
    static final String HUB = "MyIR_0123456789abc";

    @Before
    public void freshInstall() {
        AppHarness.clearData();
    }

    @After
    public void closeApp() {
        AppHarness.stop();
    }

    @Test
    public void phoneIrBlasterGetsTheKeysCarrierAndPattern() throws Exception {
        IrEmitterShadow.transmitted.clear();
        AppHarness.start(4);
        RemoconButton2 power = AppHarness.key("POWER");
        power.performClick();
        IrEmitterShadow.Transmission sent = AppHarness.takeIrSends(1).get(0);
        assertEquals(38000, sent.carrierFrequency);
        // µs rounded to whole carrier cycles and back: 9000/4500 header, 560 -> 552, 1690 -> 1684
        assertArrayEquals(new int[] {9000, 4500, 552, 552, 552, 552, 552, 1684}, Arrays.copyOf(sent.pattern, 8));
        assertEquals(POWER, AppHarness.nec(sent.pattern));

        // a key whose command holds no code sends nothing; the next key goes out as usual
        RemoteCommand noCode = new RemoteCommand();
        noCode.type = RemoteCommand.TYPE_IR_TIMING_DATA;
        power.remoconButton.setExtra(noCode);
        power.performClick();
        AppHarness.key("MUTE").performClick();
        assertEquals(MUTE, AppHarness.nec(AppHarness.takeIrSends(1).get(0).pattern));

        // closing the app ends the send workers; the next start starts them again
        AppHarness.stop();
        assertFalse(IrTransmitter.ready || SignalPlayer.running);
        AppHarness.start(4);
        AppHarness.key("MUTE").performClick();
        assertEquals(MUTE, AppHarness.nec(AppHarness.takeIrSends(1).get(0).pattern));
    }

    @Test
    public void wifiHubGetsTheCodeInAUdpFrame() throws Exception {
        try (HubStandIn hub = HubStandIn.start(HUB, "1234")) {
            AppHarness.start(5);
            // the chosen hub answers the app's status request with its address (here), and the link is up
            ConnectionManager2.savedId = HUB;
            MyRemoconActivity.sendHubMessage((byte) 5, (byte) 0, MyRemoconActivity.idPayload(HUB),
                    MyRemoconActivity.getHubAddress(), ConnectionManager2.udpReplyPort);
            AppHarness.waitUntil(() -> ConnectionManager2.wifiApFlag);

            AppHarness.key("POWER").performClick();
            AppHarness.waitUntil(() -> hub.transmitted().size() == 1);
            assertEquals(POWER, hubFrameCode(hub.transmitted().get(0)));
            // with no hub address the frame goes to the broadcast address, which the DHCP info sets
            ConnectionManager2.defaultApAddress = new byte[4];
            AppHarness.key("POWER").performClick();
            AppHarness.waitUntil(() -> hub.transmitted().size() == 2);
            assertEquals(POWER, hubFrameCode(hub.transmitted().get(1)));
        }
    }

    @Test
    public void usbDongleGetsTheCodeInASerialPacket() throws Exception {
        UsbDongleShadow.attach(RuntimeEnvironment.getApplication());
        AppHarness.start(6);
        // the app finds the dongle, opens it and first asks for its info
        assertEquals(0xF1, awaitUsb(1).get(0)[4] & 0xff);

        AppHarness.key("POWER").performClick();
        byte[] packet = awaitUsb(2).get(1);
        assertArrayEquals(new byte[] {(byte) 0xC0, (byte) 0xDB, 0x53, 0x54, (byte) 0xF3, 0},
                Arrays.copyOf(packet, 6));
        int length = ((packet[6] & 0xff) << 8) | (packet[7] & 0xff);
        assertEquals(16 + length, packet.length);
        assertArrayEquals(new byte[8], Arrays.copyOfRange(packet, 8, 16));
        // the link is up, so little-endian timings in carrier cycles less 1.5 (342 cycles -> 340)
        assertEquals(340, le(packet, 16));
        assertEquals(POWER, AppHarness.nec(usbMicros(packet, 16)));
    }

    @Test
    public void audioJackDongleGetsAWavOfTheCode() throws Exception {
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        List<File> before = Arrays.asList(wavs(tmp));
        List<File> made = new ArrayList<>();
        List<byte[]> played = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {  // the wav as the player is handed it
            made.addAll(Arrays.asList(wavs(tmp)));
            made.removeAll(before);
            try {
                played.add(Files.readAllBytes(made.get(0).toPath()));
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
            return new ShadowMediaPlayer.MediaInfo(200, 0);
        });
        MyRemoconActivity app = AppHarness.start(3);

        // no dongle in the headset jack: the app asks for it and plays nothing (the one wav made
        // below is the next key's)
        AppHarness.key("POWER").performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask != null && ask.isShowing());

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppHarness.waitUntil(() -> MyRemoconActivity.jackDonglePlugged);
        AppHarness.key("MUTE").performClick();
        AppHarness.waitUntil(() -> !played.isEmpty() && SignalPlayer.sampleQueue.isEmpty());
        assertEquals(1, made.size());
        AppHarness.idle();
        assertFalse(made.get(0).exists());  // deleted once playback is prepared
        byte[] wav = played.get(0);

        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertEquals(38000, le(wav, 24) | le(wav, 26) << 16);
        assertEquals(2, le(wav, 22));
        // stereo 16-bit frames: a mark drives left and right apart (about +-32000), a space is silence
        List<Integer> runs = new ArrayList<>();
        boolean loud = false;
        int run = 0;
        for (int at = 44; at + 3 < wav.length; at += 4) {
            boolean frameLoud = (short) le(wav, at) > 16000 && (short) le(wav, at + 2) < -16000;
            if (frameLoud != loud) {
                runs.add(run);
                loud = frameLoud;
                run = 0;
            }
            run++;
        }
        assertEquals(300, (int) runs.get(0)); // the lead-in silence
        // the audio route shortens each mark and lengthens each space by 180 µs (this model)
        assertEquals(Math.round((9000 - 180) / CYCLE), (long) runs.get(1));
        assertEquals(Math.round((4500 + 180) / CYCLE), (long) runs.get(2));
        int[] us = new int[runs.size() - 1];
        for (int i = 1; i < runs.size(); i++) {
            us[i - 1] = (int) Math.round(runs.get(i) * CYCLE);
        }
        assertEquals(MUTE, AppHarness.nec(us));
    }

    static List<byte[]> awaitUsb(int count) {
        AppHarness.waitUntil(() -> {
            synchronized (UsbDongleShadow.packets) {
                return UsbDongleShadow.packets.size() >= count;
            }
        });
        synchronized (UsbDongleShadow.packets) {
            return new ArrayList<>(UsbDongleShadow.packets);
        }
    }

    /**
     * Checks the frame the hub got: u16 length, u16 byte sum (taken with the field at 0), command
     * 3/0, u32 time stamp (ms, low 32 bits), then the payload: the hub id (length byte + id), u16
     * count, u16 carrier in kHz, count - 1 u16 durations in carrier cycles, and 6 + the phone's MAC.
     * Returns the code the durations carry.
     */
    static long hubFrameCode(HubStandIn.Transmission sent) {
        byte[] f = sent.frame;
        assertEquals(f.length, be(f, 0));
        int sum = 0;
        for (int i = 0; i < f.length; i++) {
            sum += (i == 2 || i == 3) ? 0 : f[i] & 0xff;
        }
        assertEquals(sum & 0xffff, be(f, 2));
        assertEquals(3, f[4]);
        assertEquals(0, f[5]);
        assertTrue(Math.abs((be(f, 6) << 16 | be(f, 8)) - (int) System.currentTimeMillis()) < 10000);
        assertEquals(HUB, new String(f, 11, f[10], StandardCharsets.US_ASCII));
        int at = 11 + HUB.length(), count = be(f, at);
        assertEquals(38, be(f, at + 2));
        assertEquals(at + 4 + 2 * (count - 1) + 7, f.length);
        assertEquals(6, f[f.length - 7]);
        assertEquals(38000, sent.carrierFrequency);
        assertEquals(13500, sent.pattern[0] + sent.pattern[1], 300);
        return AppHarness.nec(sent.pattern);
    }

    /** The u16 little-endian timings from {@code at} to the end, in carrier cycles less 1.5, as µs. */
    static int[] usbMicros(byte[] b, int at) {
        int[] us = new int[(b.length - at) / 2];
        for (int i = 0; i < us.length; i++) {
            us[i] = (int) Math.round((le(b, at + 2 * i) + 1.5) * CYCLE);
        }
        return us;
    }

    static int be(byte[] b, int at) {
        return (b[at] & 0xff) << 8 | (b[at + 1] & 0xff);
    }

    static int le(byte[] b, int at) {
        return (b[at + 1] & 0xff) << 8 | (b[at] & 0xff);
    }

    static File[] wavs(File dir) {
        File[] files = dir.listFiles((d, name) -> name.startsWith("sendwave") && name.endsWith(".wav"));
        return files == null ? new File[0] : files;
    }
}
