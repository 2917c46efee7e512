/*
 * Drives the whole app under Robolectric through AppHarness to check the air-conditioner panel,
 * its hotkey slots, the TV hotkey setup and edit-mode dragging, all by clicks and touches on real
 * views. Each test builds an aircon record with airconRecord and its helpers (signal, option,
 * key), then loads it with openAircon. It acts on the panel's keys through keyView, and decodes
 * each sent infrared pattern back into frame bytes with lastFrame. The recorded transmissions live
 * in the static list of IrEmitterShadow, so clear empties it before each test and restore stops
 * the harness after it. Tests call AppHarness.takeIrSends to use up frames they don't check, so
 * lastFrame always reads the frame the assertion is about.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import devices.IrEmitterShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The air-conditioner panel (ExtraKeyPanel), its hotkeys and the TV hotkeys, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AirconTest {

    /**
     * Empties the emitter shadow's static transmission list. Without this, frames left over from
     * an earlier test would be the first ones takeIrSends returns.
     */
    @Before
    public void clear() {
        synchronized (IrEmitterShadow.transmitted) {
            IrEmitterShadow.transmitted.clear();
        }
    }

    @After
    public void restore() {
        // edit mode outlives the activity in the app's statics: leave it as a user does
        if (!MyRemocon.useMode) {
            RemoconPanel2.instance.editButton.performClick();
        }
        // Stops the harness only after the edit button is clicked, since that click needs the live
        // panel instance.
        AppHarness.stop();
    }

    /**
     * A downloaded air-conditioner remocon (a .myk record as the download dialogs hand to
     * appendRecord): protocol 103 type 0, one 64-bit frame: byte 0 id (high nibble rotated by the
     * app), byte 1 mode<<4 | power-on<<3, byte 2 temperature in degrees, byte 3 fan<<4 | swing<<1,
     * byte 7 the byte sum of bytes 0..6. It starts in cool mode at 24 degrees.
     */
    static byte[] airconRecord() {
        // Every field set here goes into the record, which is serialised with
        // RemoconStore.toBytesOf at the end. Key 10 is TEMP+, 11 TEMP-, 12 the temperature list, 4
        // to 8 the five mode keys, 9 the mode list, 13 swing and 20 fan.
        RemoconData rd = new RemoconData();
        rd.layoutMode = 0x10;
        rd.deviceType = RemoconData.DEVICE_ZIPPER;
        rd.name = "AIRCON";
        rd.category = "AIRCON";
        rd.extraInt = 103;
        // These are the pattern timings the frames are sent with; lastFrame reads spaces of 1690
        // back as ones and spaces of 560 as zeros.
        rd.stat1 = 9000; rd.stat2 = 4500; rd.stat3 = 560; rd.stat4 = 1690;
        rd.stat5 = 560; rd.stat6 = 560; rd.stat7 = 560; rd.extraCount = 20000;
        rd.flagB = 6;
        rd.signalCountA = 1;
        // Set A's one signal is the starting frame, cool mode with the power bit at 24 degrees;
        // set B's is the frame the OFF key sends.
        rd.signalsA = new SignalData[] {signal(0x03, 0x08, 24, 0)};
        rd.signalCountB = 1;
        rd.signalsB = new SignalData[] {signal(0xC3, 0x00, 0, 0)};
        IrPacket[] modes = new IrPacket[10];
        String[] modeNames = {"COOL", "FAN", "DRY", "AUTO", "HEAT"};
        for (int m = 0; m < 10; m++) {
            // The code equals (m % 5) << 4 | (m / 5) << 3, so options 0 to 4 are the five modes
            // without the power-on bit and 5 to 9 are the same modes with it. For example, m = 9
            // (HEAT) gives (4 << 1 | 1) << 3 = 72, the byte the power-on test expects.
            modes[m] = option(modeNames[m % 5], 8, 5, ((m % 5) << 1 | m / 5) << 3);
        }
        IrPacket[] temps = new IrPacket[13];
        for (int t = 0; t < 13; t++) {
            // Thirteen options of 8 bits at bit offset 16, which is byte 2, for 18 to 30 degrees;
            // option t holds 18 + t.
            temps[t] = option(Integer.toString(18 + t), 16, 8, 18 + t);
        }
        rd.addToGroup(0, key(1, "ON", 20, 20, 0, option("ON", 0, 0, 0)));
        rd.addToGroup(0, key(2, "OFF", 200, 20, 0, option("OFF", 0, 0, 0)));
        for (int m = 0; m < 5; m++) {
            // The keys sit four to a row 90 apart, so m = 4 (HEAT) wraps to x 20, y 190 and joins
            // group 2 with the temperature keys.
            RemoconButton b = key(4 + m, modeNames[m], 20 + 90 * (m % 4), 110 + 80 * (m / 4), 0);
            // extraFirst holds 9, the id given to the MODE key below, and extraSecond holds this
            // key's mode index m.
            b.extra.sendCode.extraFirst = 9;
            b.extra.sendCode.extraSecond = (byte) m;
            rd.addToGroup(1 + m / 4, b);
        }
        for (int i = 0; i < 2; i++) {
            // temperature up and down: enabled in every mode but fan (mode mask 0x40 >> mode)
            RemoconButton b = key(10 + i, i == 0 ? "TEMP+" : "TEMP-", 110 + 90 * i, 190, 0, option("STEP", 0, 0, 0));
            // 0x5C is binary 0101 1100. Its bits 0x40 (cool), 0x10 (dry), 0x08 (auto) and 0x04
            // (heat) are set, but 0x20, which is 0x40 >> 1 for fan, is clear.
            b.extra.sendCode.mode = 0x5C;
            rd.addToGroup(2, b);
        }
        rd.addToGroup(2, key(12, "TEMP", 290, 190, 1, temps));
        rd.addToGroup(3, key(20, "FAN", 20, 270, 1, option("AUTO", 24, 4, 0), option("LOW", 24, 4, 1 << 4),
                option("MID", 24, 4, 2 << 4), option("HIGH", 24, 4, 3 << 4)));
        rd.addToGroup(3, key(13, "SWING", 110, 270, 1, option("OFF", 30, 1, 0), option("ON", 30, 1, 0x80)));
        RemoconButton mode = key(9, "MODE", 0, 0, 1, modes);
        mode.extra.sendCode.mode = 0;
        rd.addToGroup(4, mode);
        return new RemoconStore().toBytesOf(rd);
    }

    static SignalData signal(int id, int mode, int temperature, int fan) {
        // Byte 7 is the low byte of the sum of bytes 0 to 6. For signal(0x03, 0x08, 24, 0) that is
        // 3 + 8 + 24 = 35; for the off frame (0xC3, 0, 0, 0) it is 0xC3, the last byte the
        // power-off test expects.
        byte[] b = {(byte) id, (byte) mode, (byte) temperature, (byte) fan, 0, 0, 0, 0};
        for (int i = 0; i < 7; i++) {
            b[7] += b[i];
        }
        SignalData s = new SignalData();
        s.set((byte) 64, b);
        return s;
    }

    /**
     * Builds one selectable option of a key. Its title bytes are copied into the packet's title,
     * and when bits > 0 its single frame carries the bit offset in repeat, the width in bitLength
     * and the value in one data byte. With bits == 0 the option has no frame, as for ON, OFF and
     * STEP.
     */
    static IrPacket option(String title, int offset, int bits, int value) {
        IrPacket p = new IrPacket();
        System.arraycopy(title.getBytes(), 0, p.title, 0, title.length());
        if (bits > 0) {
            IrFrame f = new IrFrame();
            f.repeat = (byte) offset;
            f.bitLength = (byte) bits;
            f.data = new byte[] {(byte) value};
            p.frames = new IrFrame[] {f};
        }
        return p;
    }

    /**
     * The id is stored in flags, where keyView looks for it, and keep goes into the packet's
     * flags. Every key is 80 by 60, and when no options are given the packet's buttons are left
     * null.
     */
    static RemoconButton key(int id, String name, int x, int y, int keep, IrPacket... options) {
        RemoconButton b = new RemoconButton();
        b.flags = (byte) id;
        b.name = name;
        b.setBounds(x, y, 80, 60);
        RemoconPacket p = new RemoconPacket();
        p.remoconId = 103;
        p.mode = 1;
        p.flags = (short) keep;
        p.buttons = options.length > 0 ? options : null;
        b.extra.type = RemoteCommand.TYPE_SEND_COMMAND;
        b.extra.sendCode = p;
        return b;
    }

    /** Starts the app (phone IR), adds the aircon remocon as a download does and selects it in the list. */
    static ExtraKeyPanel openAircon() {
        // The argument 4 starts the app with phone IR, as the javadoc above says.
        AppHarness.start(4);
        assertTrue(RemoconPanel2.instance.adapter.model.appendRecord(airconRecord()));
        RemoconPanel2.instance.handler.sendEmptyMessage(1);
        AppHarness.idle();
        // Once the handler message has run, the appended record is the list layout's last child,
        // at index getRemoconCount() - 1.
        RemoconPanel2.instance.layout.getChildAt(MyRemocon.getRemoconCount() - 1).performClick();
        AppHarness.idle();
        return MainLayout.instance.tertiaryPanel;
    }

    static View keyView(ExtraKeyPanel panel, int id) {
        // Compares flags as an unsigned byte against the id that key() stored. If no child matches
        // it throws, so a test fails instead of acting on the wrong view.
        for (int i = 0; i < panel.panel.getChildCount(); i++) {
            RemoconButton2 b = (RemoconButton2) panel.panel.getChildAt(i);
            if ((b.remoconButton.flags & 0xff) == id) {
                return b;
            }
        }
        throw new AssertionError("no key " + id);
    }

    /** The bytes of the one frame sent, read from its spaces (1690 us a one, 560 us a zero). */
    static byte[] lastFrame() throws InterruptedException {
        // p[0] and p[1] are the header, and bit n's space is at p[3 + 2n]. A 64-bit frame
        // therefore uses a pattern of 132 entries, which gives (132 - 4) / 16 = 8 bytes. Bits fill
        // each byte from its most significant bit (0x80 >> bit % 8).
        int[] p = AppHarness.takeIrSends(1).get(0).pattern;
        byte[] out = new byte[(p.length - 4) / 16];
        for (int bit = 0; bit < out.length * 8; bit++) {
            if (p[3 + 2 * bit] > 1000) {
                out[bit / 8] |= 0x80 >> (bit % 8);
            }
        }
        return out;
    }

    /** The header's status icon i, as the drawable resource it was set from. */
    static int headerIcon(ExtraKeyPanel panel, int i) {
        // Child 0 of the panel is the header. Index 0 is the mode icon and index 3 the temperature
        // icon, as the tests read them.
        return shadowOf(((ViewGroup) panel.getChildAt(0)).getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void airconPanelShowsAndTemperatureUpSendsTheFrame() throws Exception {
        ExtraKeyPanel panel = openAircon();
        assertSame(MainLayout.instance.container, panel.getParent());
        assertEquals(3, panel.getChildCount());
        assertEquals(R.drawable.mode_cool_on, headerIcon(panel, 0));
        assertEquals(R.drawable.t24_on, headerIcon(panel, 3));
        assertEquals(View.VISIBLE, panel.getChildAt(2).getVisibility());
        // TEMP+ takes the starting 24 to 25. Bytes 4 to 6 are zero, so the checksum needs only
        // bytes 0 to 3.
        keyView(panel, 10).performClick();
        AppHarness.idle();
        byte[] f = lastFrame();
        assertEquals(25, f[2]);
        assertEquals((byte) (f[0] + f[1] + f[2] + f[3]), f[7]);
        assertEquals(R.drawable.t25_on, headerIcon(panel, 3));
    }

    @Test
    public void modeKeyChangesHeaderFrameAndEnabledKeys() throws Exception {
        ExtraKeyPanel panel = openAircon();
        assertTrue(keyView(panel, 10).isEnabled());
        // Key 5 is FAN (4 + 1). Its frame's byte 1 is 1 << 4 without the power bit, and fan's
        // clear mask bit disables TEMP+.
        keyView(panel, 5).performClick();
        AppHarness.idle();
        assertEquals(1 << 4, lastFrame()[1]);
        assertEquals(R.drawable.mode_fan_on, headerIcon(panel, 0));
        assertFalse(keyView(panel, 10).isEnabled());
    }

    @Test
    public void optionListPicksTheValueThenSends() throws Exception {
        ExtraKeyPanel panel = openAircon();
        keyView(panel, 12).performClick();
        AppHarness.idle();
        Dialog grid = ShadowDialog.getLatestDialog();
        GridView options = grid.findViewById(R.id.imgGridView);
        // One cell per temperature option, 18 to 30.
        assertEquals(13, options.getAdapter().getCount());
        // a cell scrolled back into use shows its new option
        View reused = options.getAdapter().getView(12, options.getAdapter().getView(0, null, options), options);
        assertEquals("30", ((TextView) reused).getText().toString());
        shadowOf(options).populateItems();
        options.getChildAt(12).performClick();
        AppHarness.idle();
        assertFalse(grid.isShowing());
        assertEquals(30, lastFrame()[2]);
        keyView(panel, 10).performClick();
        AppHarness.idle();
        // The last option is 30, so a further TEMP+ sends 30 again instead of going past the list.
        assertEquals("temperature up stops at the last option", 30, lastFrame()[2]);
    }

    @Test
    public void powerOffSendsTheOffFrameAndPowerOnKeepsModeAndTemperature() throws Exception {
        ExtraKeyPanel panel = openAircon();
        // Keys 8 (HEAT), 11 (TEMP-) and 13 (SWING) each send one frame, which is used up here so
        // that lastFrame later reads only the OFF and ON frames.
        for (int id : new int[] {8, 11, 13}) {
            keyView(panel, id).performClick();
            AppHarness.idle();
            AppHarness.takeIrSends(1);
        }
        keyView(panel, 2).performClick();
        AppHarness.idle();
        assertArrayEquals(new byte[] {(byte) 0xC3, 0, 0, 0, 0, 0, 0, (byte) 0xC3}, lastFrame());
        keyView(panel, 1).performClick();
        AppHarness.idle();
        byte[] f = lastFrame();
        // (4 << 1 | 1) << 3 = 72: heat in the high nibble plus the power-on bit. The temperature
        // is 24 - 1 = 23.
        assertEquals("heat with the power-on bit", (4 << 1 | 1) << 3, f[1]);
        assertEquals(23, f[2]);
        assertEquals("swing is reset", 0, f[3]);
        assertEquals((byte) (f[0] + f[1] + f[2]), f[7]);
        assertEquals(R.drawable.mode_heat_on, headerIcon(panel, 0));
    }

    /** The bottom bar's "+" opens the hotkey dialog. */
    static Dialog openHotkeys(ExtraKeyPanel panel) {
        ((ViewGroup) panel.getChildAt(2)).getChildAt(0).performClick();
        AppHarness.idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void hotkeySlotTakesAKeyFromTheSlotDialogAndSendsIt() throws Exception {
        ExtraKeyPanel panel = openAircon();
        Dialog hotkeys = openHotkeys(panel);
        hotkeys.findViewById(0).performClick();
        AppHarness.idle();
        // the aircon's page: its off key, then one key per temperature in cool mode
        ViewGroup page = RemoconGridView.current.dragLayout;
        // The page holds the off key at 0 and the 13 temperatures 18 to 30 at 1 to 13, so index 9
        // is 26 degrees and index 8 is 25 degrees.
        assertEquals(14, page.getChildCount());
        RemoconButton2 t26 = (RemoconButton2) page.getChildAt(9);
        assertEquals("26\u00b0C", t26.remoconButton.getName());
        page.getChildAt(8).performClick();
        AppHarness.idle();
        t26.performClick();   // the slot holds one key: the second pick replaces the first
        AppHarness.idle();
        // The view tagged 1 in the slot dialog confirms the pick, and the hotkey dialog's view 8
        // then closes it.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        AppHarness.idle();
        hotkeys.findViewById(8).performClick();
        AppHarness.idle();
        assertFalse(hotkeys.isShowing());
        View slot = panel.getChildAt(2).findViewById(0);
        assertTrue(slot.isEnabled());
        slot.performClick();
        AppHarness.idle();
        byte[] f = lastFrame();
        assertEquals(26, f[2]);
        // Byte 1 is 0: cool mode, with no power bit in the hotkey's frame.
        assertEquals(0, f[1]);
    }

    @Test
    public void hotkeyDialogPicturesAndDeletesSlots() throws Exception {
        ExtraKeyPanel panel = openAircon();
        keyView(panel, 10).performClick();
        AppHarness.idle();
        Dialog hotkeys = openHotkeys(panel);
        // "last button" puts the key just sent into slot 2
        hotkeys.findViewById(2).performClick();
        AppHarness.idle();
        // Tag 4 and then tag 1 in the dialog put the last key sent, TEMP+ at 25, into the slot.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(4).performClick();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(1).performClick();
        AppHarness.idle();
        // a tap on the filled slot offers the button pictures
        slotOf(hotkeys, 1).performClick();
        AppHarness.idle();
        GridView pictures = ShadowDialog.getLatestDialog().findViewById(R.id.imgGridView);
        pictures.performItemClick(null, 3, 3);
        AppHarness.idle();
        hotkeys.findViewById(8).performClick();
        AppHarness.idle();
        // The slot is kept on the current remocon as entry (28, 1), which is slot index 1 as
        // slotOf counts it.
        RemoconButton stored = MyRemocon.getCurrentRemocon().getOrCreate(28, 1);
        assertTrue(stored.getExtra().hasData());
        Bitmap picture = AppUtil.decodeBitmap(stored.data);
        assertEquals(78, picture.getWidth());
        assertEquals(72, picture.getHeight());
        assertTrue(panel.getChildAt(2).findViewById(1).isEnabled());

        hotkeys = openHotkeys(panel);
        // View 3 and then close (view 8) empties slot 1 again, so the panel's slot view 1 becomes
        // disabled.
        hotkeys.findViewById(3).performClick();
        hotkeys.findViewById(8).performClick();
        AppHarness.idle();
        assertFalse(MyRemocon.getCurrentRemocon().getOrCreate(28, 1).getExtra().hasData());
        assertFalse(panel.getChildAt(2).findViewById(1).isEnabled());
    }

    @Test
    public void hotkeySlotPageKeyMovesByDragInEditMode() throws Exception {
        ExtraKeyPanel panel = openAircon();
        AppHarness.editMode();
        openHotkeys(panel).findViewById(0).performClick();
        AppHarness.idle();
        View window = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the last row's second key goes to the row's free left end
        ViewGroup page = RemoconGridView.current.dragLayout;
        ((View) page.getParent()).scrollTo(0, page.getHeight());
        RemoconButton2 key = (RemoconButton2) page.getChildAt(13);
        int x = key.remoconButton.getX();
        int[] from = UsbTest.centre(window, key);
        // Moves two key widths left, keeping the same height.
        int[] to = {from[0] - key.getWidth() * 2, from[1]};
        UsbTest.touch(window, MotionEvent.ACTION_DOWN, from);
        UsbTest.touch(window, MotionEvent.ACTION_MOVE, to);
        UsbTest.touch(window, MotionEvent.ACTION_UP, to);
        AppHarness.idle();
        assertTrue(key.remoconButton.getX() < x);
    }

    /** The hotkey dialog's slot n. */
    static View slotOf(Dialog hotkeys, int n) {
        ViewGroup layout = (ViewGroup) hotkeys.findViewById(0).getParent();
        // Counts only the RemoconButton2 siblings of view 0, so other views in the row don't shift
        // the numbering. k++ == n compares before adding, so n = 0 is the first slot.
        for (int i = 0, k = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof RemoconButton2 && k++ == n) {
                return layout.getChildAt(i);
            }
        }
        throw new AssertionError("no slot " + n);
    }

    @Test
    public void tvHotkeysComeFromTheKeyDatabaseAfterASettopIsAdded() throws Exception {
        AppHarness.start(4);
        // A copy of the current remocon with category "SETTOP BOX" is appended and selected before
        // onCode(1) opens the TV hotkey setup.
        RemoconData settop = MyRemocon.cloneRemocon(MyRemocon.getCurrentRemocon());
        settop.category = "SETTOP BOX";
        assertTrue(RemoconPanel2.instance.adapter.model.appendRecord(MyRemocon.getStore().toBytesOf(settop)));
        MyRemocon.selectRemocon(MyRemocon.getRemoconCount() - 1);
        MainLayout.instance.onCode(1);
        AppHarness.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        Dialog tv = ShadowDialog.getLatestDialog();
        // The brand spinner is child 2 of the dialog's layout, and the code grid is child 8 of the
        // same layout (below).
        Spinner brands = (Spinner) ((ViewGroup) tv.findViewById(0).getParent()).getChildAt(2);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < brands.getCount(); i++) {
            names.add(brands.getItemAtPosition(i));
        }
        assertTrue(names.toString(), names.containsAll(Arrays.asList("LG", "SAMSUNG", "TOSHIBA")));
        brands.setSelection(names.indexOf("SAMSUNG"));
        AppHarness.idle();
        GridView codes = (GridView) ((ViewGroup) brands.getParent()).getChildAt(8);
        // one tile per code set of the brand, highest priority first; a tap tests its power code
        assertEquals(2, codes.getAdapter().getCount());
        codes.performItemClick(null, 1, 1);
        // Tile 1 of SAMSUNG's two code sets sends a pattern starting at 9000. The auto test below
        // shows tile 0's pattern starts at 4500.
        assertEquals(9000, AppHarness.takeIrSends(1).get(0).pattern[0]);
        // the auto test sends every code set's power code in turn
        tv.findViewById(2).performClick();
        List<IrEmitterShadow.Transmission> tested = AppHarness.takeIrSends(2);
        assertEquals(4500, tested.get(0).pattern[0]);
        assertEquals(9000, tested.get(1).pattern[0]);
        codes.performItemClick(null, 0, 0);
        AppHarness.takeIrSends(1);
        // View 3 saves tile 0's code set. Slots (28, 0) to (28, 3) then all start at 4500, and
        // slots 0 and 1 hold different patterns.
        tv.findViewById(3).performClick();
        AppHarness.idle();
        assertFalse(tv.isShowing());
        RemoconData current = MyRemocon.getCurrentRemocon();
        for (int i = 0; i < 4; i++) {
            assertEquals(4500, current.getOrCreate(28, i).getExtra().getTimingData().timings[0]);
        }
        assertFalse(Arrays.equals(current.getOrCreate(28, 0).getExtra().getTimingData().timings,
                current.getOrCreate(28, 1).getExtra().getTimingData().timings));
    }

    @Test
    public void temperatureReservationOpensTheCommandDialogInHubMode() throws Exception {
        // The same steps as openAircon, but with start(5) in place of start(4).
        AppHarness.start(5);
        assertTrue(RemoconPanel2.instance.adapter.model.appendRecord(airconRecord()));
        RemoconPanel2.instance.handler.sendEmptyMessage(1);
        AppHarness.idle();
        RemoconPanel2.instance.layout.getChildAt(MyRemocon.getRemoconCount() - 1).performClick();
        AppHarness.idle();
        ViewGroup header = (ViewGroup) MainLayout.instance.tertiaryPanel.getChildAt(0);
        // Child 9 of the header is the reservation key. Its dialog lists the temperatures starting
        // at 18, and its second list's first item has data.
        View reserve = header.getChildAt(9);
        assertEquals(View.VISIBLE, reserve.getVisibility());
        reserve.performClick();
        AppHarness.idle();
        CommandDialog dialog = CommandDialog.instance;
        assertTrue(dialog.isShowing());
        assertEquals("18\u00b0C", ((RemoconButton) dialog.listViews[0].items.get(0)).getName());
        assertTrue(((RemoconButton) dialog.listViews[1].items.get(0)).getExtra().hasData());
    }

    @Test
    public void lastStateIsSavedAsAWidgetButton() throws Exception {
        ExtraKeyPanel panel = openAircon();
        // Child 10 of the header is the save key. The test checks that it is visible after a key
        // has sent a frame.
        View save = ((ViewGroup) panel.getChildAt(0)).getChildAt(10);
        keyView(panel, 10).performClick();
        AppHarness.takeIrSends(1);
        assertEquals(View.VISIBLE, save.getVisibility());
        save.performClick();
        AppHarness.idle();
        Dialog name = ShadowDialog.getLatestDialog();
        ViewGroup form = (ViewGroup) name.getWindow().getDecorView().findViewWithTag(0).getParent();
        // Every EditText in the naming form gets the name. The view tagged 0 in the form then
        // confirms it.
        AppHarness.findViews(form, EditText.class).forEach(field -> field.setText("COOL 25"));
        form.findViewWithTag(0).performClick();
        AppHarness.idle();
        // Widget buttons are stored on the remocon with id 9999. The saved state is appended as
        // its last entry, as timing data, and as the last group-settings entry, and a widget
        // refresh is broadcast.
        RemoconData widget = MyRemocon.getRemoconById(9999);
        RemoconButton saved = widget.getAt(widget.countEntries() - 1);
        assertEquals("COOL 25", saved.getName());
        assertEquals(RemoteCommand.TYPE_IR_TIMING_DATA, saved.getExtra().type);
        GroupData groups = AppUtil.getGroupSettings();
        assertEquals("COOL 25", ((RemoconSaveData) groups.entries.get(groups.entries.size() - 1)).name);
        List<String> broadcasts = new ArrayList<>();
        for (Intent sentIntent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            broadcasts.add(sentIntent.getAction());
        }
        assertTrue(broadcasts.contains("com.lorvania.sremoconlite.REFRESH_WIDGET_ACTION"));
    }

    /** Touches the key on the screen for the given time, moving it by (dx, dy), as a finger would. */
    static void touch(View key, long millis, int dx, int dy) {
        // Touches start at the key's centre in window coordinates and are sent to the activity's
        // decor view, so they go through the same dispatch a finger would.
        int[] at = new int[2];
        key.getLocationInWindow(at);
        float x = at[0] + key.getWidth() / 2f;
        float y = at[1] + key.getHeight() / 2f;
        View screen = MyRemoconActivity.instance.getWindow().getDecorView();
        long down = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding for millis before any move is what separates a tap (50) from a long press (1000)
        // in the tests below.
        AppHarness.idle(millis);
        // The move is sent in ten even steps, 20 ms apart; for dx = 80 the steps are at 8, 16 and
        // so on up to 80. With no offset, no moves are sent at all.
        for (int i = 1; i <= 10 && (dx != 0 || dy != 0); i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + dx * i / 10f, y + dy * i / 10f, 0));
            AppHarness.idle(20);
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
                x + dx, y + dy, 0));
        AppHarness.idle();
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp")                          // taller than 480:800
    public void airconKeysInEditModeOpenTheEditorAndDrag() throws Exception {
        ExtraKeyPanel panel = openAircon();
        AppHarness.editMode();
        // A short tap with no move opens the aircon key's editor, a ConnectDialog.
        touch(keyView(panel, 10), 50, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConnectDialog);
        ShadowDialog.getLatestDialog().dismiss();
        int left = keyView(panel, 10).getLeft();
        int top = keyView(panel, 10).getTop();
        int x = MyRemocon.getCurrentRemocon().findByCode(10).getX();
        // A one-second hold and then a move of (80, 100) drags the key. Its view follows to within
        // 2 pixels, and its stored x grows.
        touch(keyView(panel, 10), 1000, 80, 100);
        assertEquals(left + 80, keyView(panel, 10).getLeft(), 2);
        assertEquals(top + 100, keyView(panel, 10).getTop(), 2);
        assertTrue(MyRemocon.getCurrentRemocon().findByCode(10).getX() > x);
    }

    @Test
    public void ordinaryRemoconKeyLongPressedInEditModeOpensTheEditor() throws Exception {
        AppHarness.start(4);
        AppHarness.editMode();
        // Child 4 of the ordinary remocon layout is held for 1000 ms without moving.
        touch(RemoconLayout.instance.dragLayout.getChildAt(4), 1000, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ButtonEditDialog);
    }
}
