/*
 * Robolectric tests of the Wi-Fi IR hub run against HubStandIn, started before each test with id
 * ID and number 1234. They cover registering through NoticeDialog (menu 32), setup through
 * LoadingDialog (menu 31), and connecting from WifiNoticeDialog. They then cover learning, the
 * firmware address, the keep-alive loop and the rejection of bad status replies.
 * ConnectionManager2 keeps its link state in static fields shared by all tests in the process, so
 * @Before resets them and closeHub restores the keep-alive pause. Most waits poll static fields,
 * since the link runs on background threads and UDP sockets.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devices.HubStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Wi-Fi IR hub: setup, registration, the saved hubs, the link, replies; the hub is HubStandIn. */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    /**
     * The hub announces this id; it appears in the hub lists and in every id payload built below.
     */
    static final String ID = "MyIR_0123456789abc";

    HubStandIn hub;
    /**
     * Holds ConnectionManager2.timeoutMillis from before the test, so a test may shorten it and
     * closeHub can put it back.
     */
    long keepAlivePause;

    @Before
    public void homeNetworkWithHub() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Android gives Wi-Fi scan results only with location permission and location enabled, so
        // both are set before the app looks for hubs.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        hub = HubStandIn.start(ID, "1234");
        // This temperature comes back in the hub's status; the link test expects it on the main
        // screen as "26.25 ℃ ".
        hub.temperature = 26.25;
        // the link state is process-wide; tests share the process
        ConnectionManager2.wifiApFlag = false;
        ConnectionManager2.savedId = "";
        ConnectionManager2.connectedFlag = false;
        // Zero send and receive times give the keep-alive loop no history from an earlier test.
        ConnectionManager2.lastSendTime = ConnectionManager2.lastReceiveTime = 0;
        keepAlivePause = ConnectionManager2.timeoutMillis;
    }

    @After
    public void closeApp() {
        AppHarness.stop();
    }

    @After
    public void closeHub() {
        hub.close();
        ConnectionManager2.timeoutMillis = keepAlivePause;
    }

    @Test
    public void noticeDialogFindsTheHubAndRegistersItAndTheHubStaysSavedAfterARestart() throws Exception {
        // Every test here starts with output type 5; menu 32 opens NoticeDialog, whose first
        // spinner fills once the hub is found.
        AppHarness.start(5);
        AppHarness.menu(32);
        NoticeDialog notice = NoticeDialog.instance;
        // Two entries means a first entry plus the found hub at position 1.
        AppHarness.waitUntil(() -> notice.spinnerViews[0].getCount() == 2);
        assertEquals(ID, notice.spinnerViews[0].getItemAtPosition(1));

        // a number that is not the hub's: the hub refuses, nothing is saved
        notice.editViews[0].setText("Living");
        notice.editViews[1].setText("9999");
        notice.buttonViews[6].performClick();
        awaitFailureShown();
        // After a refusal the dialog stays open and no device is saved.
        assertTrue(notice.isShowing() && ConnectionManager2.deviceMap.isEmpty());

        notice.editViews[1].setText("1234");
        notice.buttonViews[6].performClick();
        AppHarness.waitUntil(() -> ConnectionManager2.deviceMap.containsKey(ID));
        assertFalse(notice.isShowing());
        // Registration leaves exactly one phone with the hub: the one stored under the LocalMac
        // preference.
        assertEquals(Arrays.asList(AppUtil.getStringPrefDefault("LocalMac", "")), hub.phones());

        // The restart reloads the saved list, where the hub is shown as its id and name.
        AppHarness.restart(5);
        MainScreenView.instance.findViewWithTag(5).performClick();
        AppHarness.idle();
        WifiNoticeDialog saved = WifiNoticeDialog.instance;
        assertEquals(ID + " - Living", saved.spinners[0].getItemAtPosition(1));
        saved.spinners[0].setSelection(1);
        // buttons[4] deletes the selected hub, leaving only the first entry. Reloading from
        // storage proves the deletion was saved too.
        saved.buttons[4].performClick();
        assertEquals(1, saved.spinners[0].getCount());
        ConnectionManager2.loadDeviceList();
        assertTrue(ConnectionManager2.deviceMap.isEmpty());
    }

    @Test
    public void setupSendsTheHomeNetworkToTheHubOverItsOwnNetworkAndTheHubAnswers() throws Exception {
        // The hub accepts HomeNet only with this password; the app must send exactly this text.
        hub.networks.put("HomeNet", "\uBE44\uBC00123");
        // The scan shows the hub's own network and the home network; the two frequencies give
        // different BSSIDs through scan().
        shadowOf(wifi()).setScanResults(Arrays.asList(scan(ID, 2437), scan("HomeNet", 2412)));
        MyRemoconActivity app = AppHarness.start(5);
        AppHarness.menu(31);
        LoadingDialog setup = LoadingDialog.instance;
        AppHarness.waitUntil(() -> setup.spinners[1].getCount() == 2);
        assertEquals(ID, setup.spinners[0].getSelectedItem());
        AppHarness.idle();
        setup.inputs[0].setText("Living");
        setup.inputs[1].setText("1234");

        // no home network chosen: refused before anything is sent
        setup.buttons[4].performClick();
        assertEquals(AppUtil.getStringRes(R.string.comment_wifiremocon16),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(hub.requests().isEmpty());

        setup.spinners[1].setSelection(1);
        AppHarness.idle();
        // A name of one space is refused with comment_wifiremocon24, again before any request.
        setup.inputs[0].setText(" ");
        setup.buttons[4].performClick();
        assertEquals(AppUtil.getStringRes(R.string.comment_wifiremocon24),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(hub.requests().isEmpty());

        setup.inputs[0].setText("Living");
        // A wrong password passes the dialog's checks and reaches the hub, which refuses it.
        setup.inputs[2].setText("wrong");
        setup.buttons[4].performClick();
        assertTrue(ProgressDialog2.instance.isShowing());
        // the app asks to join the hub's own network, and the phone joins it
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The thread waits up to 500 x 20 ms for the app to register a network callback, its
        // request to join the hub's network. It then makes the phone connected to the hub's SSID.
        Thread android = new Thread(() -> {
            for (int i = 0; i < 500 && shadowOf(cm).getNetworkCallbacks().isEmpty(); i++) {
                nap(20);
            }
            join(ID);
        });
        android.start();
        awaitFailureShown();
        // The thread is joined for up to 10 s so it cannot change the Wi-Fi state during later
        // steps.
        android.join(10000);
        // A refused setup saves nothing, and the hub has no home network yet.
        assertTrue(setup.isShowing() && ConnectionManager2.deviceMap.isEmpty() && hub.homeNetwork == null);

        setup.inputs[2].setText("\uBE44\uBC00123");
        setup.buttons[4].performClick();
        AppHarness.waitUntil(() -> ConnectionManager2.deviceMap.containsKey(ID));
        assertFalse(setup.isShowing());
        assertEquals("HomeNet", hub.homeNetwork);
        DeviceInfo saved = ConnectionManager2.deviceMap.get(ID);
        // The saved DeviceInfo keeps exactly what was typed and chosen: number, home SSID,
        // password and name.
        assertEquals(Arrays.asList("1234", "HomeNet", "\uBE44\uBC00123", "Living"),
                Arrays.asList(saved.getHubNumber(), saved.getHomeSsid(), saved.getPassword(), saved.getHubName()));
        assertEquals(Arrays.asList(AppUtil.getStringPrefDefault("LocalMac", "")), hub.phones());
    }

    @Test
    public void theChosenHubsLinkCarriesKeysLearningAndFirmwareAndGoesDownAfterTwoMissedAnswers() throws Exception {
        // A 20 ms pause lets the keep-alive loop notice the clock changes made by
        // thirtySecondsPass quickly.
        ConnectionManager2.timeoutMillis = 20;  // the keep-alive loop's pause between looks at the clock
        AppHarness.start(5);
        AppHarness.runServices();
        // The hub is saved before the restart, so the next start loads it into WifiNoticeDialog's
        // list.
        registered();
        // closing the app frees its UDP port, the next start opens it again
        MyRemoconActivity app = AppHarness.restart(5);
        AppHarness.runServices();
        // The phone is on the home network the hub was registered with.
        join("HomeNet");
        MainScreenView.instance.findViewWithTag(5).performClick();
        AppHarness.idle();
        WifiNoticeDialog saved = WifiNoticeDialog.instance;
        saved.spinners[0].setSelection(1);
        // buttons[3] connects to the selected hub, and the link counts as up once wifiApFlag is
        // set.
        saved.buttons[3].performClick();
        AppHarness.waitUntil(() -> ConnectionManager2.wifiApFlag);
        assertEquals("26.25 \u2103 ", MainScreenView.instance.buttons[2].getText().toString());

        // learning: the code pointed at the hub reaches the waiting screen's handler
        List<RemoteCommand> learned = new ArrayList<>();
        // The handler keeps each message with what 1 and arg1 0, whose object is the learned
        // RemoteCommand.
        app.setMessageHandler(new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (msg.what == 1 && msg.arg1 == 0) {
                    learned.add((RemoteCommand) msg.obj);
                }
            }
        });
        // A message of type 4 with the hub's id goes to the hub's address and reply port; the code
        // pointed at the hub afterwards is then learned.
        MyRemoconActivity.sendHubMessage((byte) 4, (byte) 0, MyRemoconActivity.idPayload(ID),
                MyRemoconActivity.getHubAddress(), ConnectionManager2.udpReplyPort);
        // Timings are in microseconds and alternate on and off; 38000 is the carrier frequency in
        // hertz.
        int[] code = {9000, 4500, 560, 1690, 560, 40000};
        hub.pointRemote(38000, code);
        AppHarness.waitUntil(() -> learned.size() == 1);
        assertEquals(RemoteCommand.TYPE_IR_TIMING_CODE, learned.get(0).type);
        assertEquals(38000, learned.get(0).getTimingCode().carrierFrequency);
        // copyOf cuts the learned timings to the sent length, or pads them with zeros, and each
        // timing must lie within 14 of the sent one.
        int[] got = Arrays.copyOf(learned.get(0).getTimingCode().timings, code.length);
        for (int i = 0; i < code.length; i++) {
            assertEquals(code[i], got[i], 14);
        }

        // main menu 44: the hub is told where its next firmware is
        AppHarness.menu(44);
        // Confirming the alert makes the app send the firmware address; the hub records it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.waitUntil(() -> hub.firmwareAddresses().size() == 1);
        assertTrue(hub.firmwareAddresses().get(0).endsWith("/WifiRemocon2_7.bin"));

        // keep-alive every 30 s: an answer keeps the link, one missed answer leaves it up, the second takes it down
        thirtySecondsPass();
        // The test waits until the loop clears lastReceiveTime after the answered round. By then
        // the hub has seen two keep-alive requests of type 5/0.
        AppHarness.waitUntil(() -> ConnectionManager2.lastReceiveTime == 0);
        assertEquals(2, hub.requests().stream().filter("5/0"::equals).count());
        // With the hub closed, keep-alives go unanswered: after the first missed round the link
        // stays up, and after the second it is down.
        hub.close();
        thirtySecondsPass();
        assertTrue(ConnectionManager2.wifiApFlag);
        thirtySecondsPass();
        assertFalse(ConnectionManager2.wifiApFlag);
        AppHarness.key("POWER").performClick();
        // A key pressed while the link is down shows comment_wifiremocon19 instead of sending.
        assertEquals(AppUtil.getStringRes(R.string.comment_wifiremocon19),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void publicAddressAsksTheHubThereForItsStatusAndBrokenRepliesAreIgnored() throws Exception {
        MyRemoconActivity app = AppHarness.start(5);
        registered();
        // a status reply with a broken sum, or from another hub, does not bring the link up; the
        // well-formed search answer sent after them is taken
        ConnectionManager2.selectDevice(ID);
        // Three frames are built: a status reply, the same reply from another hub id, and a search
        // answer whose second byte is 1.
        byte[] status = new RemoteMessage((byte) 0x15, (byte) 0, hubStatus(ID)).toBytes();
        byte[] other = new RemoteMessage((byte) 0x15, (byte) 0, hubStatus("MyIR_ffffffffffff0")).toBytes();
        byte[] search = new RemoteMessage((byte) 0x15, (byte) 1, hubStatus(ID)).toBytes();
        // Flipping the lowest bit of the last byte breaks the frame's sum, so the app must drop
        // it.
        status[status.length - 1] ^= 1;
        try (DatagramSocket phone = new DatagramSocket()) {
            for (byte[] frame : Arrays.asList(status, other, search)) {
                // The frames go over loopback to port 23556 in order: broken status, foreign
                // status, search answer.
                phone.send(new DatagramPacket(frame, frame.length, InetAddress.getLoopbackAddress(), 23556));
            }
        }
        AppHarness.waitUntil(() -> ConnectionManager2.discoveredList != null && ConnectionManager2.discoveredList.contains(ID));
        // The search answer put ID in discoveredList. The link stays down, so neither earlier
        // status frame was taken.
        assertFalse(ConnectionManager2.wifiApFlag);

        GroupSelectDialog dialog = GroupSelectDialog.getInstance(app);
        dialog.setMacroGroup(AppUtil.getGroupSettings());
        dialog.show();
        AppHarness.idle();
        dialog.checkBoxes[0].performClick();
        // apAddressAlt is preset to other bytes, so the check below shows the typed fields
        // replaced it.
        ConnectionManager2.apAddressAlt = new byte[] {127, 0, 0, 2};   // the typed address replaces it
        // Four address octets followed by the port.
        String[] typed = {"127", "0", "0", "1", "23555"};
        for (int i = 0; i < typed.length; i++) {
            dialog.ipFields[i].setText(typed[i]);
        }
        // buttons[5] asks that address for status; the alert that answers ends with the hub's id.
        dialog.buttons[5].performClick();
        AppHarness.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().endsWith(ID));
        assertArrayEquals(new byte[] {127, 0, 0, 1}, ConnectionManager2.apAddressAlt);
        // The hub received only a single 5/0 request, and its well-formed status reply brings the
        // link up.
        assertEquals(Arrays.asList("5/0"), hub.requests());
        assertTrue(ConnectionManager2.wifiApFlag);   // the same status, well formed, is taken
    }

    /** A hub registered earlier (as NoticeDialog and LoadingDialog leave it): number 1234, home network HomeNet. */
    static void registered() {
        DeviceInfo info = new DeviceInfo();
        info.setName(ID);
        info.setHubNumber("1234");
        info.setHomeSsid("HomeNet");
        info.setPassword("secret123");
        info.setHubName("Living");
        ConnectionManager2.deviceMap.put(ID, info);
        // saveDeviceList writes the map, so a later restart or loadDeviceList sees this hub.
        ConnectionManager2.saveDeviceList();
    }

    static byte[] hubStatus(String id) {
        ArrayByte out = new ArrayByte();
        // A status body is the id payload followed by a fixed 8-byte tail.
        out.write(MyRemoconActivity.idPayload(id));
        out.write(new byte[] {127, 0, 0, 1, 0x0a, 0x41, 7, 3});
        return out.getData();
    }

    static WifiManager wifi() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    static ScanResult scan(String ssid, int frequency) {
        // The BSSID's last digit is frequency % 10: 2437 gives 7 and 2412 gives 2, so the two scan
        // results differ.
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:0" + (frequency % 10), "[WPA2-PSK-CCMP][ESS]", -50, frequency);
    }

    /** The phone is on this Wi-Fi network. */
    static void join(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // A COMPLETED supplicant state makes the connection info read as a finished join.
        shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        shadowOf(wifi()).setConnectionInfo(info);
    }

    /** 30 s pass for the keep-alive loop, which keeps its time in lastSendTime; returns after its next round. */
    static void thirtySecondsPass() throws InterruptedException {
        // Setting lastSendTime 30 s back makes the loop's next look find the interval over. The
        // wait ends when the loop records a new send time; 200 ms and idle then let the reply and
        // the UI catch up.
        long moved = System.currentTimeMillis() - 30000;
        ConnectionManager2.lastSendTime = moved;
        AppHarness.waitUntil(() -> ConnectionManager2.lastSendTime != moved);
        Thread.sleep(200);
        AppHarness.idle();
    }

    /** The progress dialog shows that the hub refused. */
    static void awaitFailureShown() throws InterruptedException {
        String refused = AppUtil.getStringRes(R.string.comment_wifiremocon25);
        // contentEquals compares the dialog's CharSequence text with the expected string by its
        // characters.
        AppHarness.waitUntil(() -> refused.contentEquals(ProgressDialog2.instance.messageViews[0].getText()));
    }

    static void nap(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // The interrupt status is set again rather than lost, so code above can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
