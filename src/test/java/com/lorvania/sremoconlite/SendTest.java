package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devices.IrEmitterShadow;
import devices.UsbDongleShadow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A key of the default remocon pressed on the main screen goes out through each output (issue 5). */
@RunWith(RobolectricTestRunner.class)
public class SendTest {

    /** POWER of the default remocon: NEC pre_data 0x20DF, code 0x10EF (tools/default-remocon.lircd.conf). */
    static final long POWER = 0x20DF10EFL, MUTE = 0x20DF906FL;
    /** One carrier cycle at 38 kHz in microseconds. */
    static final double CYCLE = 1e6 / 38000;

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
        MyRemoconActivity app = AppHarness.start(4);
        RemoconButton2 power = key(app, "POWER");
        power.performClick();
        IrEmitterShadow.Transmission sent = awaitIr(1);
        assertEquals(38000, sent.carrierFrequency);
        // µs rounded to whole carrier cycles and back: 9000/4500 header, 560 -> 552, 1690 -> 1684
        assertArrayEquals(new int[] {9000, 4500, 552, 552, 552, 552, 552, 1684}, Arrays.copyOf(sent.pattern, 8));
        assertEquals(POWER, nec(sent.pattern));

        // a key whose command holds no code sends nothing; the next key goes out as usual
        RemoteCommand noCode = new RemoteCommand();
        noCode.type = RemoteCommand.TYPE_KEY_MAP;
        power.remoconButton.setExtra(noCode);
        power.performClick();
        key(app, "MUTE").performClick();
        assertEquals(MUTE, nec(awaitIr(2).pattern));
        assertEquals(2, IrEmitterShadow.transmitted.size());

        // closing the app ends the send workers; the next start starts them again
        AppHarness.stop();
        assertFalse(IrTransmitter.ready || SignalPlayer.running);
        key(AppHarness.start(4), "MUTE").performClick();
        assertEquals(MUTE, nec(awaitIr(3).pattern));
    }

    @Test
    public void wifiHubGetsTheCodeInAUdpFrame() throws Exception {
        // the Wi-Fi config the broadcast address comes from: this machine, mask 255.255.255.255
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007F;
        dhcp.netmask = -1;
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        try (DatagramSocket hub = new DatagramSocket(ConnectionManager2.udpReplyPort, loopback)) {
            hub.setSoTimeout(5000);
            MyRemoconActivity app = AppHarness.start(5);
            // the chosen hub answers the status request with its address (here), and the link is up
            ConnectionManager2.savedId = "AB";
            byte[] status = new RemoteMessage((byte) 0x15, (byte) 0,
                    new byte[] {2, 'A', 'B', 127, 0, 0, 1, 0x09, (byte) 0xC4, 1, 3}).toBytes();
            hub.send(new DatagramPacket(status, status.length, loopback, 23556));
            for (int i = 0; i < 100 && !ConnectionManager2.wifiApFlag; i++) {
                Thread.sleep(20);
                AppHarness.idle(20);
            }
            assertTrue(ConnectionManager2.wifiApFlag);

            key(app, "POWER").performClick();
            assertEquals(POWER, hubFrameCode(hub));
            // with no hub address the frame goes to the broadcast address, which the DHCP info sets
            ConnectionManager2.defaultApAddress = new byte[4];
            key(app, "POWER").performClick();
            assertEquals(POWER, hubFrameCode(hub));
        }
    }

    @Test
    public void usbDongleGetsTheCodeInASerialPacket() throws Exception {
        UsbDongleShadow.attach(RuntimeEnvironment.getApplication());
        MyRemoconActivity app = AppHarness.start(6);
        // the app finds the dongle, opens it and first asks for its info
        assertEquals(0xF1, awaitUsb(1).get(0)[4] & 0xff);

        key(app, "POWER").performClick();
        byte[] packet = awaitUsb(2).get(1);
        assertArrayEquals(new byte[] {(byte) 0xC0, (byte) 0xDB, 0x53, 0x54, (byte) 0xF3, 0},
                Arrays.copyOf(packet, 6));
        int length = ((packet[6] & 0xff) << 8) | (packet[7] & 0xff);
        assertEquals(16 + length, packet.length);
        assertArrayEquals(new byte[8], Arrays.copyOfRange(packet, 8, 16));
        // little-endian timings: (cycles - 1.5) x 3.29, i.e. in 8 µs units (342 cycles -> 1120)
        int[] us = new int[length / 2];
        for (int i = 0; i < us.length; i++) {
            us[i] = (((packet[17 + 2 * i] & 0xff) << 8) | (packet[16 + 2 * i] & 0xff)) * 8;
        }
        assertEquals(1120 * 8, us[0]);
        assertEquals(POWER, nec(us));
    }

    @Test
    public void audioJackDongleGetsAWavOfTheCode() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        File tmp = new File(System.getProperty("java.io.tmpdir"));
        List<File> before = Arrays.asList(wavs(tmp));
        MyRemoconActivity app = AppHarness.start(3);
        RemoconButton2 power = key(app, "POWER");

        // no dongle in the headset jack: the app asks for it and plays nothing
        power.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask != null && ask.isShowing());
        assertTrue(SignalPlayer.sampleQueue.isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        for (int i = 0; i < 100 && !MyRemoconActivity.hasIrBlaster; i++) {
            Thread.sleep(20);
            AppHarness.idle(20);
        }
        power.performClick();
        List<File> made = new ArrayList<>();
        for (int i = 0; i < 100 && (made.isEmpty() || !SignalPlayer.sampleQueue.isEmpty()); i++) {
            Thread.sleep(20);
            made = new ArrayList<>(Arrays.asList(wavs(tmp)));
            made.removeAll(before);
        }
        assertEquals(1, made.size());
        byte[] wav = Files.readAllBytes(made.get(0).toPath());
        made.get(0).delete();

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
        assertEquals(POWER, nec(us));
    }

    /** The key of the main screen's key panel with this label. */
    static RemoconButton2 key(MyRemoconActivity app, String label) {
        List<View> found = new ArrayList<>();
        app.getWindow().getDecorView().findViewsWithText((ArrayList<View>) found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v instanceof RemoconButton2 && ((RemoconButton2) v).remoconButton != null
                    && label.contentEquals(((RemoconButton2) v).getText())) {
                return (RemoconButton2) v;
            }
        }
        throw new AssertionError("no key " + label);
    }

    /**
     * The 32 bits of an NEC code (MSB first, as LIRC sends pre_data then the code) in durations
     * given in µs: a 9000 + 4500 header, then for each bit a mark and a space that add up to
     * 1120 (0) or 2250 (1), within 10 %.
     */
    static long nec(int[] us) {
        assertTrue(near(us[0] + us[1], 13500));
        long code = 0;
        for (int bit = 0; bit < 32; bit++) {
            int mark = us[2 + 2 * bit], pair = mark + us[3 + 2 * bit];
            assertTrue("mark " + bit + ": " + mark, mark > 300 && mark < 700);
            boolean one = near(pair, 2250);
            assertTrue("bit " + bit + ": " + pair, one || near(pair, 1120));
            code = code << 1 | (one ? 1 : 0);
        }
        return code;
    }

    static boolean near(int value, int nominal) {
        return Math.abs(value - nominal) <= nominal * 0.1;
    }

    static IrEmitterShadow.Transmission awaitIr(int count) throws InterruptedException {
        synchronized (IrEmitterShadow.transmitted) {
            for (int i = 0; i < 50 && IrEmitterShadow.transmitted.size() < count; i++) {
                IrEmitterShadow.transmitted.wait(100);
            }
            assertTrue(IrEmitterShadow.transmitted.size() >= count);
            return IrEmitterShadow.transmitted.get(count - 1);
        }
    }

    static List<byte[]> awaitUsb(int count) throws InterruptedException {
        for (int i = 0; i < 100 && UsbDongleShadow.packets.size() < count; i++) {
            AppHarness.idle(100);
            synchronized (UsbDongleShadow.packets) {
                UsbDongleShadow.packets.wait(50);
            }
        }
        synchronized (UsbDongleShadow.packets) {
            assertTrue(UsbDongleShadow.packets.size() >= count);
            return new ArrayList<>(UsbDongleShadow.packets);
        }
    }

    /**
     * Receives one hub frame and checks it: u16 length, u16 byte sum (taken with the field at 0),
     * command 3/0, u32 time stamp (ms, low 32 bits), then the payload: the hub id (length byte + "AB"), u16 count,
     * u16 carrier in kHz, count - 1 u16 durations in carrier cycles, and 6 + the phone's MAC.
     * Returns the code the durations carry.
     */
    static long hubFrameCode(DatagramSocket hub) throws Exception {
        DatagramPacket datagram = new DatagramPacket(new byte[2048], 2048);
        hub.receive(datagram);
        byte[] f = Arrays.copyOf(datagram.getData(), datagram.getLength());
        assertEquals(f.length, be(f, 0));
        int sum = 0;
        for (int i = 0; i < f.length; i++) {
            sum += (i == 2 || i == 3) ? 0 : f[i] & 0xff;
        }
        assertEquals(sum & 0xffff, be(f, 2));
        assertEquals(3, f[4]);
        assertEquals(0, f[5]);
        assertTrue(Math.abs((be(f, 6) << 16 | be(f, 8)) - (int) System.currentTimeMillis()) < 10000);
        assertArrayEquals(new byte[] {2, 'A', 'B'}, Arrays.copyOfRange(f, 10, 13));
        int count = be(f, 13);
        assertEquals(38, be(f, 15));
        assertEquals(17 + 2 * (count - 1) + 7, f.length);
        assertEquals(6, f[f.length - 7]);
        int[] us = new int[count - 1];
        for (int i = 0; i < us.length; i++) {
            us[i] = (int) Math.round(be(f, 17 + 2 * i) * CYCLE);
        }
        return nec(us);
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
