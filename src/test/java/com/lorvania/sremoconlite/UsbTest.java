package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import devices.PeerPhone;
import devices.UsbDongleShadow;
import devices.UsbPermissionShadow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The USB dongle (connect, temperature, password, key upload) and phone-to-phone transfer. */
@RunWith(RobolectricTestRunner.class)
public class UsbTest {

    @Before
    public void freshInstall() {
        AppHarness.clearData();
    }

    @After
    public void closeApp() {
        // Extra screens are torn down before the app stops. isDestroyed skips any a test already
        // closed, and bindAddress is cleared because one test sets this static field.
        for (ActivityController<?> screen : opened) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        opened.clear();
        AppHarness.idle();
        AppHarness.stop();
        NetworkHub.bindAddress = null;
    }

    @Test
    public void dongleAsksPermissionThenConnectsAndShowsItsTemperature() throws Exception {
        // Attached with false, the dongle has no permission yet, so the app must ask exactly once
        // and write nothing until the request is answered.
        UsbDevice dongle = UsbDongleShadow.attach(RuntimeEnvironment.getApplication(), false);
        MyRemoconActivity app = AppHarness.start(6);
        AppHarness.waitUntil(() -> UsbPermissionShadow.asked() == 1);
        assertTrue(UsbDongleShadow.packets.isEmpty());
        // Granting lets the app open the port, and its first packet is the info request.
        UsbPermissionShadow.answer(app, true);
        // the port is opened and the dongle answers the info request
        AppHarness.waitUntil(() -> ConnectionManager.isConnected);
        assertEquals(0xF1, UsbDongleShadow.packets.get(0)[4] & 0xff);

        // the temperature dialog's reading goes to the dongle (0xF2); its answer shows in the top bar
        UsbDongleShadow.temperature = 21.75;
        CommandDialog dialog = CommandDialog.getInstance(app);
        dialog.show();
        dialog.buttons[0].performClick();
        // The top bar's third button shows the dongle's answer; polling continues until it
        // contains 21.75.
        AppHarness.waitUntil(() -> MainScreenView.instance.buttons[2].getText().toString().contains("21.75"));
        assertEquals(0xF2, last()[4] & 0xff);

        // unplugged and plugged in again: both are reported, and the app connects anew
        UsbDongleShadow.detach(app, dongle);
        // The detach is reported as a usb_detatch toast, and the connection flag drops.
        AppHarness.waitUntil(() -> str(R.string.usb_detatch).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ConnectionManager.isConnected);
        // a key pressed with no dongle is sent neither now nor to the dongle plugged in next
        AppHarness.key("POWER").performClick();
        // Half a second gives a queued send a chance to show up, so the later check can prove none
        // was kept.
        AppHarness.idle(500);
        UsbDongleShadow.attach(app);
        AppHarness.waitUntil(() -> str(R.string.usb_atatch).equals(ShadowToast.getTextOfLatestToast()));
        AppHarness.waitUntil(() -> ConnectionManager.isConnected);
        AppHarness.idle(500);
        // After the new attach the packet list begins again with the info request, and no packet
        // carries a send (0xF3) for the POWER pressed while unplugged.
        assertEquals(0xF1, UsbDongleShadow.packets.get(0)[4] & 0xff);
        for (byte[] packet : SendTest.awaitUsb(1)) {
            assertNotEquals(0xF3, packet[4] & 0xff);
        }
    }

    @Test
    public void passwordDialogStoresNumberAndPinInTheDongle() throws Exception {
        UploadRemoconKeysActivity upload = openUpload();
        // The set button on the page grid opens PasswordDialog, reached through its static current
        // field.
        button(upload.titleBar.pageGrid, R.string.btn_set).performClick();
        Dialog dialog = PasswordDialog.current;
        assertTrue(dialog.isShowing());
        List<EditText> fields = AppHarness.findViews(dialog.getWindow().getDecorView(), EditText.class);
        Button save = AppHarness.findViews(dialog.getWindow().getDecorView(), Button.class).get(0);
        // The packet count before saving, so only packets this dialog causes are checked.
        int sent = UsbDongleShadow.packets.size();

        // a 10-digit number is refused and nothing goes to the dongle
        fields.get(0).setText("0101234567");
        fields.get(1).setText("1234");
        save.performClick();
        assertEquals(str(R.string.password_dialog_06), ShadowToast.getTextOfLatestToast());
        AppHarness.idle(500);
        assertEquals(sent, UsbDongleShadow.packets.size());

        fields.get(0).setText("01012345678");
        save.performClick();
        AppHarness.waitUntil(() -> !dialog.isShowing());
        assertEquals(str(R.string.password_dialog_12), ShadowToast.getTextOfLatestToast());
        byte[] write = UsbDongleShadow.packets.get(sent);
        assertEquals(0xFA, write[4] & 0xff);
        // The 0xFA payload after the 16-byte header is ASCII: the 11-digit number, the 4-digit
        // PIN, then 777.
        assertEquals("010123456781234777", new String(write, 16, write.length - 16, "US-ASCII"));
        // the app reads the stored config back: the PIN now guards the send mode
        AppHarness.waitUntil(() -> "1234".equals(ConnectionManager.lastStatusText));
        CheckBox sendMode = AppHarness.findViews(upload.titleBar.sourceList, CheckBox.class).get(1);
        // Checkbox 1, the send mode, asks for the PIN each time. 9999 leaves it unchecked and 1234
        // checks it, after which the upload button is visible.
        for (String pin : new String[] {"9999", "1234"}) {
            sendMode.performClick();
            AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            AppHarness.findViews(ask.getWindow().getDecorView(), EditText.class).get(0).setText(pin);
            ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            AppHarness.idle();
            assertEquals(pin.equals("1234"), sendMode.isChecked());
        }
        assertEquals(View.VISIBLE, button(upload.titleBar.pageGrid, R.string.upload_remcon).getVisibility());
    }

    @Test
    public void twoKeysDraggedToSlotsOneAndTwoAreUploaded() throws Exception {
        UploadRemoconKeysActivity upload = openUpload();
        UploadLayout screen = upload.titleBar;
        SourceListView source = screen.sourceList;
        // the source list shows the stored remocon chosen in its spinner
        AppHarness.findViews(source, Spinner.class).get(0).setSelection(2);
        AppHarness.idle();
        // a tap on a source key sends it through the dongle
        int tapped = UsbDongleShadow.packets.size();
        int[] power = centre(screen, AppHarness.findText(source.dragLayer, "POWER"));
        // A down and an up at the same point count as a tap, not a drag.
        touch(screen, MotionEvent.ACTION_DOWN, power);
        touch(screen, MotionEvent.ACTION_UP, power);
        AppHarness.waitUntil(() -> SendTest.awaitUsb(tapped).stream().skip(tapped).anyMatch(p -> (p[4] & 0xff) == 0xF3));
        drag(screen, source, "POWER", 1);
        drag(screen, source, "MUTE", 2);
        // the page can be kept as a .R01 file
        button(screen.pageGrid, R.string.btn_save).performClick();
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        AppHarness.findViews(name.getWindow().getDecorView(), EditText.class).get(0).setText("Two.R01");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        File saved = new File(MyRemocon.getSendDir(), "Two.R01");
        // The saved file, read back, must equal the grid's data byte for byte. It is deleted so
        // the send folder holds nothing extra.
        assertArrayEquals(screen.pageGrid.remoteData.toBytes(), MyRemocon.readRemocon(saved.getPath()).toBytes());
        saved.delete();

        // Send mode is turned on, then slots 1 and 2 are tapped before the upload.
        AppHarness.findViews(source, CheckBox.class).get(1).performClick();
        AppHarness.idle();
        slot(screen.pageGrid, 1).performClick();
        slot(screen.pageGrid, 2).performClick();
        int sent = UsbDongleShadow.packets.size();
        Button uploadButton = button(screen.pageGrid, R.string.upload_remcon);
        uploadButton.performClick();
        // The button reads univ_remocon_02 while uploading and returns to upload_remcon when done,
        // which is how the wait finds the end.
        assertEquals(str(R.string.univ_remocon_02), uploadButton.getText().toString());
        AppHarness.waitUntil(() -> uploadButton.getText().toString().equals(str(R.string.upload_remcon)));

        // per slot: erase (0x92), then write (0x97) of both halves, each after the last was acknowledged
        List<byte[]> steps = UsbDongleShadow.packets.subList(sent, UsbDongleShadow.packets.size());
        // Six steps: an erase and two half-writes for each of the two slots.
        assertEquals(6, steps.size());
        int[][] expected = {{0x92, 1, 0}, {0x97, 1, 0}, {0x97, 1, 1}, {0x92, 2, 0}, {0x97, 2, 0}, {0x97, 2, 1}};
        for (int i = 0; i < 6; i++) {
            byte[] p = steps.get(i);
            // The big-endian int at offset 11 holds the slot in bits 12 to 17 and the half in bit
            // 11. For example, slot 2's second half is 2<<12 | 1<<11 = 0x2800, which decodes to
            // {2, 1}.
            int word = ByteBuffer.wrap(p).getInt(11);
            assertEquals(0xF6, p[4] & 0xff);
            assertArrayEquals("step " + i, expected[i], new int[] {p[5] & 0xff, (word >> 12) & 0x3f, (word >> 11) & 1});
        }
        // the dongle's memory holds each key's code
        assertEquals(SendTest.POWER, eepromCode(1 << 12));
        assertEquals(SendTest.MUTE, eepromCode(2 << 12));
    }

    @Test
    public void pageSlotMovesByDragInEditMode() throws Exception {
        UploadRemoconKeysActivity upload = openUpload();
        // In edit mode, a drag moves the slot instead of sending its key.
        AppHarness.editMode();
        RemoconButton2 slot = slot(upload.titleBar.pageGrid, 1);
        int y = slot.remoconButton.getY();
        int[] from = centre(upload.titleBar, slot);
        // Two slot heights straight down, so a moved slot must end with a larger Y.
        int[] to = {from[0], from[1] + slot.getHeight() * 2};
        touch(upload.titleBar, MotionEvent.ACTION_DOWN, from);
        touch(upload.titleBar, MotionEvent.ACTION_MOVE, to);
        touch(upload.titleBar, MotionEvent.ACTION_UP, to);
        AppHarness.idle();
        assertTrue(slot.remoconButton.getY() > y);
    }

    @Test
    public void twoRemoconsGoToAPeerWholeAndItsCopiesAreAdded() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // The network location provider and the coarse-location grant are set up before the app
        // starts, and bindAddress pins the app's socket to 127.0.0.1.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        NetworkHub.bindAddress = InetAddress.getByName("127.0.0.1");
        MyRemoconActivity app = AppHarness.start(4);
        AppHarness.loopbackNetwork(0x000000FF);   // this phone is 127.0.0.1 on a 255.0.0.0 network, the other phone 127.0.0.2
        RemoconStore store = MyRemocon.getStore();
        RemoconData second = MyRemocon.cloneRemocon(store.getRemocon(0));
        second.setName("TV");
        store.append(second);

        try (PeerPhone peer = new PeerPhone("127.0.0.2", "127.255.255.255", "PEER")) {
            AppHarness.menu(14);
            Intent next = shadowOf(app).getNextStartedActivityForResult().intent;
            ActivityController<DataTransferActivity> transfer = Robolectric.buildActivity(DataTransferActivity.class, next).setup();
            // Registered so closeApp destroys the transfer screen even if an assertion below
            // fails.
            opened.add(transfer);
            DataTransferLayout screen = DataTransferLayout.instance;

            // Refresh finds the peer; Connect asks it, and it accepts
            screen.bBtnViews[0].performClick();
            AppHarness.waitUntil(() -> screen.phones.size() == 1);
            assertEquals("PEER", screen.phones.get(0).name);
            // Connect finishes when NetworkHub reports it is done and the peer has a partner.
            screen.bBtnViews[1].performClick();
            AppHarness.waitUntil(() -> NetworkHub.finished && peer.partner != null);

            // rows 1 and 2 are the stored remocons (row 0 the favorites)
            row(screen.dtv1.listViews[0], 1).performClick();
            row(screen.dtv1.listViews[0], 2).performClick();
            screen.dtv1.buttons[2].performClick();
            AppHarness.waitUntil(() -> str(R.string.data_transfer_label08).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(1, peer.received.size());
            ArrayByte body = new ArrayByte(peer.received.get(0));
            // The body is an int count of 2 and an int 0, then for each remocon an int length and
            // its bytes, in store order.
            assertEquals(2, body.readInt());
            assertEquals(0, body.readInt());
            for (int i = 0; i < 2; i++) {
                byte[] item = new byte[body.readInt()];
                body.read(item);
                assertArrayEquals(store.getRemocon(i).toBytes(), item);
            }

            // the peer sends them back: received, chosen and added, and the main list reloads
            assertEquals(0, peer.send(peer.received.get(0)));
            AppHarness.waitUntil(() -> screen.dtv2.selectableItems.size() == 2);
            screen.dtv2.checkBoxes[0].performClick();
            // After checkbox 0 and button 2 the transfer screen finishes. Its RESULT_OK is then
            // handed to the main activity, as the system would.
            screen.dtv2.buttons[2].performClick();
            AppHarness.idle();
            assertTrue(transfer.get().isFinishing());
            shadowOf(app).receiveResult(next, Activity.RESULT_OK, new Intent());
            // Two remocons plus two received copies make four, and the copies at 2 and 3 equal 0
            // and 1 byte for byte.
            assertEquals(4, store.getCount());
            for (int i = 0; i < 2; i++) {
                assertArrayEquals(store.getRemocon(i).toBytes(), store.getRemocon(2 + i).toBytes());
            }
        }
    }

    // ------------------------------------------------------------------------------------

    /** The view of list row {@code index} (its name button, which toggles the row). */
    static View row(ListView list, int index) {
        // The row is built fresh by the adapter with no recycled view, and its child 1 is
        // returned.
        ViewGroup row = (ViewGroup) list.getAdapter().getView(index, null, list);
        return row.getChildAt(1);
    }

    /** The app in mode 6 with the dongle connected, and the upload screen opened from the main menu (24). */
    static UploadRemoconKeysActivity openUpload() throws Exception {
        // Attached with permission, so the connection comes up without a prompt.
        UsbDongleShadow.attach(RuntimeEnvironment.getApplication());
        MyRemoconActivity app = AppHarness.start(6);
        AppHarness.waitUntil(() -> ConnectionManager.isConnected);
        AppHarness.menu(24);
        // Menu entry 24 starts the upload screen with a plain start, not for a result. The screen
        // is built from that intent and registered in opened.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(UploadRemoconKeysActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<UploadRemoconKeysActivity> upload = Robolectric.buildActivity(UploadRemoconKeysActivity.class, next).setup();
        opened.add(upload);
        // on opening it reads the dongle's config (0xF9)
        AppHarness.waitUntil(() -> (last()[4] & 0xff) == 0xF9);
        // The extra second lets the answer to the config read settle before the test goes on.
        AppHarness.idle(1000);
        return upload.get();
    }

    /**
     * Controllers built by the tests, shared statically and emptied by closeApp after each test.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Drags the source list's key with this label onto the page grid's slot {@code index}. */
    static void drag(UploadLayout screen, SourceListView source, String label, int index) {
        View from = AppHarness.findText(source.dragLayer, label);
        View to = slot(screen.pageGrid, index);
        int[] at = centre(screen, from);
        int[] target = centre(screen, to);
        touch(screen, MotionEvent.ACTION_DOWN, at);
        touch(screen, MotionEvent.ACTION_MOVE, target);
        touch(screen, MotionEvent.ACTION_UP, target);
        AppHarness.idle();
    }

    static RemoconButton2 slot(PageGridView grid, int index) {
        // Matches on the button's index, not its place in the container, because dragging in edit
        // mode moves slots.
        for (int i = 0; i < grid.itemContainer.getChildCount(); i++) {
            RemoconButton2 b = (RemoconButton2) grid.itemContainer.getChildAt(i);
            if (b.remoconButton.index == index) {
                return b;
            }
        }
        throw new AssertionError("no slot " + index);
    }

    static int[] centre(View root, View v) {
        int[] r = new int[2], p = new int[2];
        root.getLocationOnScreen(r);
        v.getLocationOnScreen(p);
        // Subtracting root's screen position makes the point root-relative, and half the width and
        // height centre it. For example, root at (0,100) and an 80x60 view at (40,160) give
        // (80,90).
        return new int[] {p[0] - r[0] + v.getWidth() / 2, p[1] - r[1] + v.getHeight() / 2};
    }

    static void touch(View root, int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the coordinates are root-relative, as centre
        // gives them.
        MotionEvent e = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        root.dispatchTouchEvent(e);
        // Recycling returns the event to MotionEvent's pool once root has handled it.
        e.recycle();
    }

    /** The NEC code the dongle's memory holds for a slot: after the 16-byte block, as the dongle's IR sends. */
    static long eepromCode(int word) {
        // A slot never written has no block, which fails here instead of in the decoder.
        byte[] block = UsbDongleShadow.eeprom.get(word);
        assertNotNull(block);
        // The timings after the 16-byte block header are read as usbMicros reads a send packet and
        // decoded as NEC.
        return AppHarness.nec(SendTest.usbMicros(block, 16));
    }

    static Button button(View root, int text) {
        return (Button) AppHarness.findText(root, str(text));
    }

    static byte[] last() {
        // Locks the list as awaitUsb does. An empty list gives 16 zero bytes, so a caller reading
        // byte 4 sees 0 instead of failing.
        synchronized (UsbDongleShadow.packets) {
            return UsbDongleShadow.packets.isEmpty() ? new byte[16] : UsbDongleShadow.packets.get(UsbDongleShadow.packets.size() - 1);
        }
    }

    static String str(int id) {
        // Resolves a string resource through the application, so checks compare against the text
        // the app shows.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
