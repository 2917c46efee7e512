package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import devices.IrEmitterShadow;
import devices.IrRemoteAudio;
import devices.UsbDongleShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Making remocons by hand and from a real remote, and learning keys. */
@RunWith(RobolectricTestRunner.class)
public class LearnTest {

    private MyRemoconActivity main;
    private IntentForResult started;

    @Before
    public void setUp() {
        // frames only at vsync times: the kind test's spinning progress view never stops animating
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
        ShadowChoreographer.setPaused(false);
        AppHarness.stop();
        ConnectionManager2.connectedFlag = false;
        ConnectionManager2.wifiApFlag = false;
        ConnectionManager2.connectRequested = false;
    }

    @Test
    public void makeRemoconByHandWithKeysFromAPictureAndALearnedCode() throws Exception {
        main = AppHarness.start(4);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        plugIrReceiver();
        int before = MyRemocon.getRemoconCount();
        AppHarness.menu(21);
        View making = ShadowDialog.getLatestDialog().getWindow().getDecorView();

        // add keys: pick a photo in the gallery, cut two keys out of it
        find(making, R.string.add_buttons).performClick();
        AppHarness.idle();
        IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        File photo = new File(main.getCacheDir(), "remote.png");
        Bitmap picture = Bitmap.createBitmap(600, 1000, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppHarness.idle();
        Activity cutter = run(BitmapCutAndDisplayActivity.class);
        find(cutter.getWindow().getDecorView(), R.string.add_button).performClick();
        find(cutter.getWindow().getDecorView(), R.string.add_button).performClick();
        AppHarness.idle();
        cutter.findViewById(5).performClick();
        finishInto(cutter);

        // recognise keys: the first key learns the code of a real remote
        find(making, R.string.recognize_buttons).performClick();
        AppHarness.idle();
        Activity detect = run(DetectRemoconKeysActivity.class);
        int[] played = nec(0x40bf00ff);
        learn(0, played);
        detect.findViewById(2).performClick();
        finishInto(detect);

        // an empty name is refused
        find(making, R.string.btn_save).performClick();
        AppHarness.idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_input_name),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertEquals(before, MyRemocon.getRemoconCount());

        AppHarness.findViews(making, EditText.class).get(0).setText("Living room TV");
        find(making, R.string.btn_save).performClick();
        AppHarness.idle();
        assertEquals(before + 1, MyRemocon.getRemoconCount());
        RemoconData made = MyRemocon.getStore().getRemocon(before);
        assertEquals("Living room TV", made.name);
        assertEquals(2, made.countItems());
        assertNotNull(made.getAt(0).data);
        assertNotNull(made.getAt(1).data);
        assertEquals(0, AppUtil.compareTwoPackets(signal(played), made.getAt(0).getExtra().getTimingCode()));
    }

    @Test
    public void learnOneKeyInEditModeReplacesItsCode() {
        main = AppHarness.start(4);
        plugIrReceiver();
        RemoconData remocon = MyRemocon.getCurrentRemocon();
        short[] secondKey = pattern(remocon.getAt(1).getExtra());
        Activity detect = openLearnScreen();

        // nothing pressed on the remote: no code, nothing to apply
        RemoconDetectLayout layout = RemoconDetectLayout.current;
        layout.keyPad.getChildAt(0).performClick();
        ShadowAudioRecord.setSource(new IrRemoteAudio(44100, 38000, new int[0], 0));
        find(layout, R.string.detect_start).performClick();
        AppHarness.idle();
        AppHarness.waitUntil(() -> !layout.state.detecting);
        assertNull(layout.state.capturedCommand);
        assertFalse(find(layout, R.string.apply_detection_value).isEnabled());

        // a code the key does not have yet (the list may come from an earlier run's backup)
        int[] played = nec(0x12345678);
        IrSignal3 old = remocon.getAt(0).getExtra().getTimingCode();
        if (old != null && AppUtil.compareTwoPackets(signal(played), old) == 0) {
            played = nec(0x9abcdef0);
        }
        learn(0, played);
        // a key held and dragged down the pad moves to the row it is dropped on
        RemoconButton2 held = (RemoconButton2) layout.keyPad.getChildAt(2);
        int top = held.remoconButton.getY();
        int[] from = UsbTest.centre(layout, held);
        int[] to = {from[0], from[1] + held.getHeight() * 2};
        UsbTest.touch(layout, MotionEvent.ACTION_DOWN, from);
        UsbTest.touch(layout, MotionEvent.ACTION_MOVE, to);
        UsbTest.touch(layout, MotionEvent.ACTION_UP, to);
        AppHarness.idle();
        assertTrue(held.remoconButton.getY() > top);
        detect.findViewById(2).performClick();
        finishInto(detect);

        // back in use, the key sends what the remote played; the other keys are as they were
        RemoconPanel2.instance.editButton.performClick();
        AppHarness.idle();
        assertArrayEquals(secondKey, pattern(MyRemocon.getCurrentRemocon().getAt(1).getExtra()));
        IrEmitterShadow.transmitted.clear();
        RemoconLayout.instance.dragLayout.getChildAt(0).performClick();
        AppHarness.idle(500);
        assertEquals(1, IrEmitterShadow.transmitted.size());
        IrEmitterShadow.Transmission sent = IrEmitterShadow.transmitted.get(0);
        assertEquals(38000, sent.carrierFrequency);
        assertTrue(sent.pattern.length >= played.length);
        assertEquals(0, AppUtil.compareTwoPackets(signal(played), signal(sent.pattern)));
    }

    @Test
    public void twoKeysLearnedThroughTheUsbDongleSendTheirCodesThroughIt() {
        UsbDongleShadow.attach(RuntimeEnvironment.getApplication());
        main = AppHarness.start(6);
        AppHarness.waitUntil(() -> ConnectionManager.isConnected);
        Activity detect = openLearnScreen();
        int[][] played = {nec(0x2468ace0), nec(0x13579bdf)};
        for (int key = 0; key < 2; key++) {
            RemoconDetectLayout layout = RemoconDetectLayout.current;
            // a tap on the key sends its code; Detect comes after the dongle got it
            int count = UsbDongleShadow.packets.size();
            layout.keyPad.getChildAt(key).performClick();
            SendTest.awaitUsb(count + 1);
            find(layout, R.string.detect_start).performClick();
            // the dongle is asked to learn and hears the remote
            int[] code = played[key];
            boolean[] heard = {false};
            AppHarness.waitUntil(() -> heard[0] || (heard[0] = UsbDongleShadow.receive(code)));
            View apply = find(layout, R.string.apply_detection_value);
            AppHarness.waitUntil(apply::isEnabled);
            apply.performClick();
            AppHarness.idle();
        }
        detect.findViewById(2).performClick();
        finishInto(detect);

        RemoconPanel2.instance.editButton.performClick();
        AppHarness.idle();
        for (int key = 0; key < 2; key++) {
            int count = UsbDongleShadow.packets.size();
            RemoconLayout.instance.dragLayout.getChildAt(key).performClick();
            byte[] packet = SendTest.awaitUsb(count + 1).get(count);
            assertEquals(0xF3, packet[4] & 0xff);
            assertEquals(0, AppUtil.compareTwoPackets(signal(played[key]), signal(SendTest.usbMicros(packet, 16))));
        }
    }

    @Test
    public void createLearnedRemocon() {
        main = AppHarness.start(5);
        View form = openCreateDialog();
        fillAndNext(form, "T", "Acme", "X1");
        assertFalse(ShadowDialog.getLatestDialog() instanceof RemoconTestDialog);
        fillAndNext(form, "TV", "Acme", "X1");
        Dialog kindTest = ShadowDialog.getLatestDialog();
        assertTrue(kindTest instanceof RemoconTestDialog);

        // the same key three times: the same code each time
        RemoteCommand code = learned(nec(0x00ff12ed));
        for (int i = 0; i < 3; i++) {
            hubLearned(code);
        }
        View kindView = kindTest.getWindow().getDecorView();
        assertTrue(shows(kindView, R.string.remocn_kind1));
        find(kindView, R.string.next).performClick();
        AppHarness.idle();
        IntentForResult make = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(35, make.requestCode);
        assertEquals(0, make.intent.getIntExtra("remocon_type", -1));

        // learn a key (captured twice for this kind), name it, confirm
        Activity maker = Robolectric.buildActivity(MakeNewRemoconActivity.class, make.intent).setup().get();
        AppHarness.idle();
        find(maker.getWindow().getDecorView(), R.string.detect_start).performClick();
        AppHarness.idle();
        hubLearned(code);
        hubLearned(code);
        AssignButtonDialog naming = (AssignButtonDialog) ShadowDialog.getLatestDialog();
        View assign = naming.getWindow().getDecorView();
        find(assign, R.string.apply).performClick();   // an empty name is refused
        AppHarness.idle();
        assertTrue(naming.isShowing());
        AppHarness.findViews(assign, EditText.class).get(0).setText("Power");
        find(assign, R.string.apply).performClick();
        AppHarness.idle();
        assertFalse(naming.isShowing());
        int before = MyRemocon.getRemoconCount();
        maker.findViewById(2).performClick();
        shadowOf(main).receiveResult(make.intent, shadowOf(maker).getResultCode(), shadowOf(maker).getResultIntent());
        AppHarness.idle();

        assertEquals(before + 1, MyRemocon.getRemoconCount());
        RemoconData made = MyRemocon.getStore().getRemocon(before);
        assertEquals("TV", made.name);
        assertEquals(1, made.countItems());
        assertEquals("Power", made.getAt(0).getName());
        assertArrayEquals(code.getTimingCode().timings, made.getAt(0).getExtra().getTimingCode().timings);
    }

    @Test
    public void kindTestTellsToggleCodesFromTheSameCode() {
        main = AppHarness.start(5);
        fillAndNext(openCreateDialog(), "TV", "Acme", "X1");
        Dialog kindTest = ShadowDialog.getLatestDialog();
        // an RC-5 remote flips its toggle bit on each press
        hubLearned(learned(rc5(0, 0, 12)));
        hubLearned(learned(rc5(1, 0, 12)));
        hubLearned(learned(rc5(0, 0, 12)));
        View kindView = kindTest.getWindow().getDecorView();
        assertTrue(shows(kindView, R.string.remocn_kind2));
        assertFalse(shows(kindView, R.string.remocn_kind1));
        find(kindView, R.string.next).performClick();
        AppHarness.idle();
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("remocon_type", -1));
    }

    // ---------------------------------------------------------------------------------------

    /** An IR receiver plugged into the audio jack, and the microphone allowed. */
    private void plugIrReceiver() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppHarness.idle();
    }

    /** On the learn screen: pick the key, press Detect, the remote plays the code into the receiver, Apply. */
    private void learn(int key, int[] timings) {
        RemoconDetectLayout layout = RemoconDetectLayout.current;
        layout.keyPad.getChildAt(key).performClick();
        AppHarness.idle();
        ShadowAudioRecord.setSource(new IrRemoteAudio(44100, 38000, timings, 200));
        find(layout, R.string.detect_start).performClick();
        View apply = find(layout, R.string.apply_detection_value);
        AppHarness.waitUntil(apply::isEnabled);
        apply.performClick();
        AppHarness.idle();
    }

    /** The hub is registered and its link is up (what its registration and status answers set; AppHarness puts it at this machine). */
    private View openCreateDialog() {
        ConnectionManager2.connectedFlag = true;
        ConnectionManager2.wifiApFlag = true;
        AppHarness.menu(22);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void fillAndNext(View form, String name, String brand, String model) {
        List<EditText> fields = AppHarness.findViews(form, EditText.class);
        fields.get(0).setText(name);
        fields.get(1).setText(brand);
        fields.get(2).setText(model);
        find(form, R.string.next).performClick();
        AppHarness.idle();
    }

    /** A code learned by the hub, handed on as its reply is. */
    private void hubLearned(RemoteCommand code) {
        main.deliverLearnedCode(code);
        AppHarness.idle();
    }

    /** Edit mode (menu row 20, confirmed), then its LEARN button: the learn screen. */
    private Activity openLearnScreen() {
        AppHarness.menu(20);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        RemoconPanel2.instance.menuButtons[2].performClick();
        AppHarness.idle();
        return run(DetectRemoconKeysActivity.class);
    }

    /** Runs the screen the app asked for (startActivityForResult), as Android would. */
    private Activity run(Class<? extends Activity> type) {
        started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, started.intent).setup().get();
        AppHarness.idle();
        return activity;
    }

    /** The screen has finished: its result goes back to the app. */
    private void finishInto(Activity activity) {
        AppHarness.idle();
        assertTrue(activity.isFinishing());
        shadowOf(main).receiveResult(started.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        AppHarness.idle();
    }

    /** An NEC frame (leader, 32 bits, stop mark) in microseconds. */
    static int[] nec(int code) {
        int[] t = new int[67];
        t[0] = 9000;
        t[1] = 4500;
        for (int i = 0; i < 32; i++) {
            t[2 + i * 2] = 560;
            t[3 + i * 2] = ((code >>> i) & 1) != 0 ? 1690 : 560;
        }
        t[66] = 560;
        return t;
    }

    /** An RC-5 frame (start bits, toggle, 5 address and 6 command bits; Manchester, 889 µs halves) in microseconds, mark first. */
    static int[] rc5(int toggle, int address, int command) {
        int bits = (3 << 12) | (toggle << 11) | (address << 6) | command;
        List<Integer> runs = new ArrayList<>();
        boolean level = true;
        int run = 0;
        for (int i = 13; i >= 0; i--) {
            boolean one = ((bits >> i) & 1) != 0;
            for (boolean half : new boolean[] {!one, one}) {
                if (i == 13 && !half) {
                    continue;
                }
                if (half == level) {
                    run += 889;
                } else {
                    runs.add(run);
                    level = half;
                    run = 889;
                }
            }
        }
        if (level) {
            runs.add(run);
        }
        int[] t = new int[runs.size()];
        for (int i = 0; i < t.length; i++) {
            t[i] = runs.get(i);
        }
        return t;
    }

    static short[] pattern(RemoteCommand command) {
        return (short[]) IrTransmitter.buildSignalPlain(command, false).get(1);
    }

    static IrSignal3 signal(int[] timings) {
        IrSignal3 signal = new IrSignal3(timings, timings.length);
        signal.carrierFrequency = 38000;
        return signal;
    }

    /** A learned code as the hub and the recorder deliver it: type 11, carrier and microsecond timings. */
    static RemoteCommand learned(int[] timings) {
        RemoteCommand command = new RemoteCommand();
        command.setTimingCode(signal(timings));
        return command;
    }

    static boolean shows(View root, int text) {
        String wanted = RuntimeEnvironment.getApplication().getString(text);
        return AppHarness.findView(root, v -> v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(wanted)) != null;
    }

    /** The first view under root that shows exactly the given text. */
    static View find(View root, int text) {
        return AppHarness.findText(root, RuntimeEnvironment.getApplication().getString(text));
    }
}
