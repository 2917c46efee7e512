/*
 * Drives the app through Robolectric the way a user would: AppHarness starts it in output mode 4,
 * then the tests tap list entries, keys, popups and dialog buttons, and check both the in-memory
 * store (MyRemocon) and the views on screen. After each tap and idle, the newest dialog is read
 * through ShadowDialog, so the steps must follow the order in which the app opens its dialogs.
 * Gallery and cut screens are answered by hand: the app's pending startActivityForResult gets a
 * one-colour PNG written to disk, or the result of a cut screen built from the same intent. After
 * each test, close stops the app and resets the use-mode flag.
 */
package com.lorvania.sremoconlite;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.EditText;
import android.widget.TextView;

import devices.IrEmitterShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The remocon list and editing remocons and keys, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTest {

    @After
    public void close() {
        AppHarness.stop();
        // the app's statics outlive a test in this runner; a new process starts in normal mode
        MyRemocon.useMode = true;
    }

    /**
     * Adds a copy named TV, trimmed to three keys, as list entry 1. Selecting entries then swaps
     * the key layout: TV shows its three keys, entry 0 shows the 21 default keys, and the hot
     * remocon (id 9999) opens empty with a help dialog.
     */
    @Test
    public void remoconChosenInTheListShowsItsKeys() {
        MyRemoconActivity activity = AppHarness.start(4);
        // A clone leaves the current remocon untouched; the loop below trims the copy to its first
        // three keys, which the later assert expects to be POWER, MUTE and INPUT.
        RemoconData tv = MyRemocon.cloneRemocon(MyRemocon.getCurrentRemocon());
        tv.setName("TV");
        while (tv.countEntries() > 3) tv.removeAt(3);
        RemoconPanel2.instance.addRemocon(tv);   // the app's "append and select" (RemoconMakingDialog)
        AppHarness.idle();

        // List index 1 is the TV remocon just added; index 0 stays the default one, named SETTOP
        // in later tests.
        listItem(1).performClick();
        AppHarness.idle();
        assertEquals(Arrays.asList("POWER", "MUTE", "INPUT"), keyNames());
        assertEquals("TV", MyRemocon.getCurrentRemocon().name);

        listItem(0).performClick();
        AppHarness.idle();
        // 21 is the key count of the default remocon after start(4); other tests count from it, 22
        // after adding a key and 19 after deleting two.
        assertEquals(21, keyNames().size());

        RemoconPanel2.instance.remoconButton.performClick();   // the hot (favourites) remocon
        AppHarness.idle();
        assertEquals(9999, MyRemocon.currentRemoconId);
        assertEquals(0, keyNames().size());
        assertTrue(latest() instanceof AlertDialog);             // "how to fill the hot remocon"
    }

    /**
     * POWER gets a new name, text colour and cropped picture, and INPUT gets the same picture
     * through the recent-image entry. MUTE's edits are cancelled, and all of this must survive
     * leaving and restarting the app.
     */
    @Test
    public void keyEditedInEditModeShowsAfterOkAndAfterARestart() {
        MyRemoconActivity activity = AppHarness.start(4);
        AppHarness.editMode();

        ButtonEditDialog edit = openKeyEditor(0);
        // The editor's buttons array is used by position in this file: 1 text colour, 2 icon, 3
        // picture, 4 LIRC data, 5 test send, 6 OK, 7 Cancel, 8 Delete.
        edit.inputs[0].setText("TV ON");
        pickColour(edit.buttons[1], 48);                          // 0xffff0000
        edit.buttons[3].performClick();                            // picture: gallery
        AppHarness.idle();
        // Item 0 of the picture source list starts a gallery pick, which deliverPicture then
        // answers.
        shadowOf((AlertDialog) latest()).clickOnItem(0);
        AppHarness.idle();
        deliverPicture(activity, 0xff00ff00);                      // -> ImageCropDialog
        clickText(latest(), "Select");
        edit.buttons[6].performClick();                            // OK
        AppHarness.idle();

        RemoconButton key = MyRemocon.getCurrentRemocon().getAt(0);
        assertEquals("TV ON", key.getName());
        assertEquals(0xffff0000, key.textColor);
        // The source picture has a single colour, so any pixel the crop covers carries it; the
        // key's stored image bytes are decoded to read it back.
        assertEquals(0xff00ff00, decode(key.data).getPixel(39, 36));
        TextView view = (TextView) RemoconLayout.instance.dragLayout.getChildAt(0);
        assertEquals("TV ON", view.getText().toString());
        assertEquals(0xffff0000, view.getCurrentTextColor());
        // Kept to compare byte for byte with INPUT's picture and with what the restart loads.
        byte[] picture = key.data;

        edit = openKeyEditor(2);                                   // the recent image, same crop
        edit.buttons[3].performClick();
        AppHarness.idle();
        // Item 2 reuses the recent image, so no gallery request is made and no picture has to be
        // delivered.
        shadowOf((AlertDialog) latest()).clickOnItem(2);
        AppHarness.idle();
        clickText(latest(), "Select");
        edit.buttons[6].performClick();
        AppHarness.idle();
        assertArrayEquals(picture, MyRemocon.getCurrentRemocon().getAt(2).data);

        // Cancel drops the edits
        edit = openKeyEditor(1);
        edit.inputs[0].setText("XX");
        pickColour(edit.buttons[1], 3);
        edit.buttons[7].performClick();
        AppHarness.idle();
        assertEquals("MUTE", MyRemocon.getCurrentRemocon().getAt(1).getName());
        // -1 equals 0xffffffff, the colour MUTE had before; neither the XX name nor swatch 3 was
        // stored.
        assertEquals(-1, MyRemocon.getCurrentRemocon().getAt(1).textColor);

        // the store reaches Remocon/remoconbackup.rmg when the app is left, and comes back
        AppHarness.stop();
        assertTrue(new File(MyRemocon.getRemoconDir(), MyRemocon.backupFileName).exists());
        // start writes ProductType and PrivacyPolicy again and runs the launcher, which reads the
        // store back; getRemoconById(0) is the default remocon.
        AppHarness.start(4);
        key = MyRemocon.getRemoconById(0).getAt(0);
        assertEquals("TV ON", key.getName());
        assertEquals(0xffff0000, key.textColor);
        assertArrayEquals(picture, key.data);
        assertEquals("MUTE", MyRemocon.getRemoconById(0).getAt(1).getName());
        // The first key view of the rebuilt layout shows the stored name, so the layout is built
        // from the loaded store too.
        assertEquals("TV ON", keyNames().get(0));
    }

    /**
     * Two deletions, one from the key's popup (view id 2) and one from the editor's Delete, remove
     * POWER and MUTE. INPUT comes first and 19 of the 21 keys remain, in the store and on screen
     * alike.
     */
    @Test
    public void keyDeletedIsGone() {
        AppHarness.start(4);
        AppHarness.editMode();
        RemoconLayout.instance.dragLayout.getChildAt(0).performClick();   // popup: delete
        AppHarness.idle();
        latest().findViewById(2).performClick();
        AppHarness.idle();
        ButtonEditDialog edit = openKeyEditor(0);                          // editor: delete
        edit.buttons[8].performClick();
        AppHarness.idle();

        assertEquals(19, keyNames().size());
        assertEquals("INPUT", keyNames().get(0));
        assertEquals("INPUT", MyRemocon.getCurrentRemocon().getAt(0).getName());
    }

    /**
     * Popup view id 1 copies POWER onto the hot remocon (id 9999); the codes are compared by their
     * serialised bytes through bytes().
     */
    @Test
    public void addToFavouritesPutsTheKeyOnTheHotRemocon() {
        AppHarness.start(4);
        AppHarness.editMode();
        RemoconButton power = MyRemocon.getCurrentRemocon().getAt(0);
        RemoconLayout.instance.dragLayout.getChildAt(0).performClick();
        AppHarness.idle();
        latest().findViewById(1).performClick();
        AppHarness.idle();

        RemoconData hot = MyRemocon.getRemoconById(9999);
        assertEquals(1, hot.countEntries());
        assertEquals("POWER", hot.getAt(0).getName());
        assertArrayEquals(bytes(power.getExtra()), bytes(hot.getAt(0).getExtra()));
        assertEquals("POWER", keyNames().get(0));                         // a copy, not a move

        // remoconButton switches to the hot remocon, whose only key is the copy.
        RemoconPanel2.instance.remoconButton.performClick();
        AppHarness.idle();
        assertEquals(Arrays.asList("POWER"), keyNames());
    }

    /**
     * The clone added as entry 1 is edited in RemoconEditDialog. Cancel drops a typed name, while
     * OK stores the name, second field, side picture (cut screen), front picture (from storage)
     * and text colour. Delete removes the remocon and falls back to entry 0.
     */
    @Test
    public void propertyEditorOkKeepsCancelDropsDeleteRemoves() {
        MyRemoconActivity activity = AppHarness.start(4);
        RemoconPanel2.instance.addRemocon(MyRemocon.cloneRemocon(MyRemocon.getCurrentRemocon()));
        AppHarness.idle();
        AppHarness.editMode();

        // Entry 1 is the clone; it still carries the default's name SETTOP until OK is pressed.
        RemoconEditDialog editor = openPropertyEditor(1);
        field(editor, 0).setText("LIVING TV");
        clickText(editor, "Cancel");
        assertEquals("SETTOP", MyRemocon.getRemoconById(1).name);

        editor = openPropertyEditor(1);
        field(editor, 0).setText("LIVING TV");
        field(editor, 1).setText("ACME");
        editor.sideImageView.performClick();                       // side picture: gallery
        AppHarness.idle();
        shadowOf((AlertDialog) latest()).clickOnItem(0);
        AppHarness.idle();
        deliverPicture(activity, 0xff0000ff);                      // -> BitmapCutRemoconActivity
        cutPicture(activity);
        View ok = find(editor, "OK");
        // The colour button has no text to find it by, so it is reached by position among OK's
        // siblings, three children after OK.
        ViewGroup form = (ViewGroup) ok.getParent();
        pickColour(form.getChildAt(form.indexOfChild(ok) + 3), 60);   // text colour: after OK, Cancel, Delete
        // Written to the remocon storage folder first, so the picker shown after item 1 (from
        // storage) has a picture at grid position 0.
        writePicture(new File(MyRemocon.getRemoconStorageDir(), "front.png"), 0xffff00ff);
        editor.frontImageView.performClick();                      // front picture: from storage
        AppHarness.idle();
        shadowOf((AlertDialog) latest()).clickOnItem(1);
        AppHarness.idle();
        AppHarness.findViews(latest().getWindow().getDecorView(), GridView.class).get(0).performItemClick(null, 0, 0);   // RemoconPicker
        ok.performClick();
        AppHarness.idle();
        RemoconData tv = MyRemocon.getRemoconById(1);
        assertEquals("LIVING TV", tv.name);
        // toStrings()[1] holds the value typed in the editor's second field.
        assertEquals("ACME", tv.toStrings()[1]);
        assertEquals(0xff0000ff, decode(tv.thumbData).getPixel(10, 10));
        assertEquals(0xffff00ff, decode(tv.imageData).getPixel(10, 10));
        // Swatch 60 is stored as 0xffffff00.
        assertEquals(0xffffff00, tv.getColor());
        assertEquals("LIVING TV", ((TextView) listItem(1)).getText().toString());

        // Deleting the current remocon leaves one remocon and one list row, and the current id
        // returns to 0, whose 21 keys show again.
        editor = openPropertyEditor(1);
        clickText(editor, "Delete");
        assertEquals(1, MyRemocon.getRemoconCount());
        assertEquals(1, RemoconPanel2.instance.layout.getChildCount());
        assertEquals("SETTOP", ((TextView) listItem(0)).getText().toString());
        assertEquals(0, MyRemocon.currentRemoconId);
        assertEquals(21, keyNames().size());
    }

    /**
     * In edit mode the add button adds a blank key with a click; its popup then refuses
     * favourites. A long click cuts a new key from a gallery picture through ImageCropDialog2,
     * which puts one more key on the remocon.
     */
    @Test
    public void editModeAddsABlankKeyAndAKeyCutFromAPicture() {
        MyRemoconActivity activity = AppHarness.start(4);
        AppHarness.editMode();
        // The add button must be visible once editMode has run.
        RemoconButton2 add = RemoconPanel2.instance.menuButtons[1];
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();                                        // a blank key
        AppHarness.idle();
        assertEquals(22, keyNames().size());
        // The blank key is the last view, index 21; its popup's favourites entry (view id 1) is
        // disabled.
        RemoconLayout.instance.dragLayout.getChildAt(21).performClick();
        AppHarness.idle();
        assertFalse(latest().findViewById(1).isEnabled());        // no code: no favourites

        add.performLongClick();                                    // cut from a picture: gallery
        AppHarness.idle();
        // Item 0 is picked in two successive list dialogs before the gallery request exists;
        // deliverPicture fails if no ACTION_PICK was started.
        shadowOf((AlertDialog) latest()).clickOnItem(0);
        AppHarness.idle();
        shadowOf((AlertDialog) latest()).clickOnItem(0);
        AppHarness.idle();
        deliverPicture(activity, 0xffffff00);                      // -> ImageCropDialog2
        clickText(latest(), "Add");
        clickText(latest(), "Close");
        // Add then Close puts exactly one cut key on the remocon, so the count goes from 22 to 23.
        assertEquals(23, keyNames().size());
        RemoconButton cut = MyRemocon.getCurrentRemocon().getAt(3);   // the first row had a free place
        assertEquals(0xffffff00, decode(cut.data).getPixel(39, 36));
    }

    /**
     * Real touch events sent through the decor view drag SETTOP within the list after a long
     * press. A tap then selects C, and the trash with a positive answer deletes it.
     */
    @Test
    public void remoconDraggedInTheListMovesAndTrashDeletes() {
        MyRemoconActivity activity = AppHarness.start(4);
        // B and C become list entries 1 and 2, after SETTOP.
        for (String name : new String[] {"B", "C"}) {
            RemoconData copy = MyRemocon.cloneRemocon(MyRemocon.getRemoconById(0));
            copy.setName(name);
            RemoconPanel2.instance.addRemocon(copy);
        }
        AppHarness.idle();
        AppHarness.editMode();

        View root = activity.getWindow().getDecorView();
        // Centres are taken in window coordinates, so the events dispatched to the decor view hit
        // the list rows as a finger would.
        int[] from = centre(listItem(0));
        int[] to = centre(listItem(2));
        touch(root, MotionEvent.ACTION_DOWN, from);
        AppHarness.idle(ViewConfiguration.getLongPressTimeout() + 100);   // long press: drag
        touch(root, MotionEvent.ACTION_MOVE, to);
        touch(root, MotionEvent.ACTION_UP, to);
        AppHarness.idle();
        // The drag moves SETTOP from first place to the middle; the order is read from the shown
        // TextViews.
        assertEquals(Arrays.asList("B", "SETTOP", "C"), listNames());

        touch(root, MotionEvent.ACTION_DOWN, to);                  // tap C, then the trash
        touch(root, MotionEvent.ACTION_UP, to);
        AppHarness.idle();
        assertEquals(2, MyRemocon.currentRemoconId);
        // menuButtons[0] is the trash; after the positive answer the selected C is gone and the
        // current id falls to 1, B's.
        RemoconPanel2.instance.menuButtons[0].performClick();
        AppHarness.idle();
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        assertEquals(Arrays.asList("B", "SETTOP"), listNames());
        assertEquals(1, MyRemocon.currentRemoconId);
    }

    /**
     * An NEC code is entered through the LIRC dialog. An empty code is refused first. The test
     * send must be a valid NEC frame of the typed values, and after OK the key must send the same
     * pattern in normal use.
     */
    @Test
    public void keyGetsALircCodeThatTestSendsAndStays() {
        AppHarness.start(4);
        AppHarness.editMode();
        ButtonEditDialog edit = openKeyEditor(2);
        assertEquals("INPUT", edit.inputs[0].getText().toString());
        edit.buttons[4].performClick();                            // "Enter LIRC Data"
        AppHarness.idle();
        Dialog lirc = latest();
        // The preset alone leaves the code fields empty, so OK opens a Format Error box while the
        // LIRC dialog stays open.
        clickText(lirc, "NEC preset 1");
        clickText(lirc, "OK");                                     // no code: refused
        assertEquals("Format Error", shadowOf((AlertDialog) latest()).getTitle().toString());
        latest().dismiss();
        assertTrue(lirc.isShowing());
        // The value typed in field 10 becomes the upper 16 bits of the decoded code and field 1's
        // the lower, as the assert on 0x20DF10EF shows.
        field(lirc, 1).setText("10EF");
        field(lirc, 10).setText("20DF");
        clickText(lirc, "OK");
        assertFalse(lirc.isShowing());

        // Cleared so that takeIrSends counts only the test send.
        IrEmitterShadow.transmitted.clear();
        edit.buttons[5].performClick();                            // test send
        int[] sent = AppHarness.takeIrSends(1).get(0).pattern;
        // 9000 and 4500 µs are the leader's mark and space, which nec skips.
        assertEquals(9000, sent[0]);
        assertEquals(4500, sent[1]);
        // The first 68 durations are the leader (2), the 32 bits (64) and two more entries; their
        // sum must be 108000 µs within 200.
        assertEquals(0x20DF10EFL, AppHarness.nec(sent));
        assertEquals(108000, Arrays.stream(sent, 0, 68).sum(), 200); // constant length: the frame lasts the gap

        edit.buttons[2].performClick();                            // an icon (FavoriteDialog)
        AppHarness.idle();
        shadowOf((AlertDialog) latest()).clickOnItem(0);
        AppHarness.idle();
        // Grid item 0 of the icon picker becomes the key image; the stored picture decodes to 72
        // pixels high.
        AppHarness.findViews(latest().getWindow().getDecorView(), GridView.class).get(0).performItemClick(null, 0, 0);
        edit.buttons[6].performClick();                            // OK, the name untouched
        AppHarness.idle();
        assertEquals("INPUT", MyRemocon.getCurrentRemocon().getAt(2).getName());
        assertEquals(72, decode(MyRemocon.getCurrentRemocon().getAt(2).data).getHeight());
        RemoconPanel2.instance.editButton.performClick();           // back to normal use
        AppHarness.idle();
        assertTrue(MyRemocon.useMode);
        // In normal use a tap sends the stored code, and it must equal the test send, so OK kept
        // the LIRC code.
        RemoconLayout.instance.dragLayout.getChildAt(2).performClick();
        assertArrayEquals(sent, AppHarness.takeIrSends(1).get(0).pattern);
    }

    /**
     * A preset (DEVICE_ZIPPER) copy is shown in ExtraKeyPanel. Its Save Button stores the last
     * sent code, POWER's, on the hot remocon under a typed name, and an empty name is refused. In
     * edit mode its panel key opens ConnectDialog, where copy and favourites are off.
     */
    @Test
    public void presetRemoconSavesAKeyToTheHotRemoconAndEditsItsKeys() {
        MyRemoconActivity activity = AppHarness.start(4);
        RemoconData preset = MyRemocon.cloneRemocon(MyRemocon.getCurrentRemocon());
        preset.deviceType = RemoconData.DEVICE_ZIPPER;                // shown by ExtraKeyPanel
        preset.setName("PRESET");
        RemoteCommand hotkey = preset.getAt(0).getExtra();          // a panel key (type 13)
        hotkey.type = RemoteCommand.TYPE_SEND_COMMAND;
        hotkey.sendCode = new RemoconPacket();
        hotkey.sendCode.mode = 1;
        RemoconPanel2.instance.addRemocon(preset);
        AppHarness.idle();
        RemoconLayout.instance.dragLayout.getChildAt(0).performClick();   // POWER is sent
        // The preset is list entry 1; selecting it puts a Save Button in the activity's window.
        listItem(1).performClick();
        AppHarness.idle();

        clickText(activity.getWindow(), "Save Button");            // MakeButtonDialog asks a name
        Dialog name = latest();
        clickText(name, "Add");                                    // empty: refused
        assertTrue(name.isShowing());
        // latest() is the refusal box shown over the name dialog; dismissing it leaves the name
        // dialog open for typing.
        latest().dismiss();
        field(name, 0).setText("TV POWER");
        clickText(name, "Add");
        RemoconData hot = MyRemocon.getRemoconById(9999);
        assertEquals("TV POWER", hot.getAt(0).getName());
        // The favourite carries POWER's code, the key sent last, and not the preset key's own
        // command.
        assertArrayEquals(bytes(MyRemocon.getRemoconById(0).getAt(0).getExtra()), bytes(hot.getAt(0).getExtra()));

        AppHarness.editMode();                                                // ConnectDialog edits the key
        // In edit mode the preset's keys sit in tertiaryPanel; tapping the first one opens
        // ConnectDialog rather than ButtonEditDialog.
        MyRemoconActivity.instance.controller.tertiaryPanel.panel.getChildAt(0).performClick();
        AppHarness.idle();
        ConnectDialog editor = (ConnectDialog) latest();
        assertFalse(find(editor, "Add to Favorites").isEnabled()); // panel keys: no copy, no favourite
        assertFalse(find(editor, "Copy").isEnabled());
        field(editor, 0).setText("COOL");
        pickColour(find(editor, "Text Color"), 12);
        clickText(editor, "OK");
        assertEquals("COOL", MyRemocon.getCurrentRemocon().getAt(0).getName());
        assertEquals(0xff00ff00, MyRemocon.getCurrentRemocon().getAt(0).textColor);
        // Editing the preset key leaves the favourite saved before untouched.
        assertEquals(1, hot.countEntries());
    }

    // ------------------------------------------------------------------------------------

    /** Edit mode: tap the key, then "edit" in the PopupMenuDialog. */
    static ButtonEditDialog openKeyEditor(int index) {
        RemoconLayout.instance.dragLayout.getChildAt(index).performClick();
        AppHarness.idle();
        // Popup view ids as the tests use them: 0 edit, 1 add to favourites, 2 delete.
        latest().findViewById(0).performClick();
        AppHarness.idle();
        return (ButtonEditDialog) latest();
    }

    /** Edit mode: a long press on a list entry, then a tap, opens its property editor. */
    static RemoconEditDialog openPropertyEditor(int index) {
        listItem(index).performLongClick();
        AppHarness.idle();
        listItem(index).performClick();
        AppHarness.idle();
        return (RemoconEditDialog) latest();
    }

    /** Runs the cut screen the app started for the picked picture, confirms it, hands its result back. */
    static void cutPicture(Activity activity) {
        // The cut screen is built from the very intent the app started, so it gets the same
        // extras, and its result goes back through the same request.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<BitmapCutRemoconActivity> cut =
                Robolectric.buildActivity(BitmapCutRemoconActivity.class, request).setup();
        AppHarness.idle();
        // View id 2 confirms the cut; the activity must then be finishing with its result set.
        cut.get().findViewById(2).performClick();
        AppHarness.idle();
        assertTrue(cut.get().isFinishing());
        shadowOf(activity).receiveResult(request, shadowOf(cut.get()).getResultCode(), shadowOf(cut.get()).getResultIntent());
        // Destroyed only after the result code and intent have been read and handed back.
        cut.pause().stop().destroy();
        AppHarness.idle();
    }

    static void pickColour(View colourButton, int swatch) {
        // The swatch is found by its view id in the picker, then Apply closes the picker.
        colourButton.performClick();
        AppHarness.idle();
        Dialog picker = latest();
        picker.findViewById(swatch).performClick();
        clickText(picker, "Apply");
    }

    static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Integer halves of width and height: a row 101 wide at x 10 gives a centre x of 10 + 50 =
        // 60.
        return new int[] {at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    static void touch(View root, int action, int[] at) {
        long now = SystemClock.uptimeMillis();
        // One pointer at the given point with meta state 0; down, move and up are separate calls,
        // each stamped with the current uptime.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        root.dispatchTouchEvent(event);
        // Recycled after dispatch because obtain takes events from a shared pool.
        event.recycle();
    }

    static List<String> listNames() {
        List<String> names = new ArrayList<>();
        // Names are read from the shown list rows in order, so the result follows drag moves as
        // drawn, not the store.
        for (int i = 0; i < RemoconPanel2.instance.layout.getChildCount(); i++) {
            names.add(((TextView) listItem(i)).getText().toString());
        }
        return names;
    }

    static View listItem(int index) {
        return RemoconPanel2.instance.layout.getChildAt(index);
    }

    static List<String> keyNames() {
        List<String> names = new ArrayList<>();
        // Every key view is cast to TextView; the count includes keys added in edit mode.
        for (int i = 0; i < RemoconLayout.instance.dragLayout.getChildCount(); i++) {
            names.add(((TextView) RemoconLayout.instance.dragLayout.getChildAt(i)).getText().toString());
        }
        return names;
    }

    /** The n-th text field of a dialog. */
    static EditText field(Dialog dialog, int n) {
        List<View> fields = new ArrayList<>();
        // Only EditTexts among the window's focusables are counted, so n indexes text fields in
        // that order; an n past the end throws IndexOutOfBoundsException.
        for (View v : dialog.getWindow().getDecorView().getFocusables(View.FOCUS_FORWARD)) {
            if (v instanceof EditText) fields.add(v);
        }
        return (EditText) fields.get(n);
    }

    static Dialog latest() {
        // The dialog Robolectric saw shown last; a nested dialog replaces it, so callers read it
        // right after the tap that opened it.
        return ShadowDialog.getLatestDialog();
    }

    static void clickText(Dialog dialog, String text) {
        clickText(dialog.getWindow(), text);
    }

    static void clickText(Window window, String text) {
        // findText fails the test with an AssertionError when no view shows exactly this text; the
        // idle then runs what the click posted.
        find(window, text).performClick();
        AppHarness.idle();
    }

    static View find(Dialog dialog, String text) {
        return find(dialog.getWindow(), text);
    }

    static View find(Window window, String text) {
        return AppHarness.findText(window.getDecorView(), text);
    }

    /** The gallery the app started for a result answers with a picture of one colour. */
    static void deliverPicture(Activity activity, int colour) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Fails unless the app's pending request is a gallery pick.
        assertEquals(Intent.ACTION_PICK, request.getAction());
        // The colour in the name keeps pictures of different colours apart in the cache folder:
        // 0xff00ff00 gives picked-ff00ff00.png.
        File file = new File(activity.getCacheDir(), "picked-" + Integer.toHexString(colour) + ".png");
        writePicture(file, colour);
        // The file goes back as a file Uri in the result data, with RESULT_OK, as a gallery
        // answers.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AppHarness.idle();
    }

    static void writePicture(File file, int colour) {
        // 400 by 400 pixels of one colour, so any crop of it has that same colour.
        Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the colour reads back exactly; the quality value does not change PNG
        // output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static byte[] bytes(RemoteCommand code) {
        // Sized by getSize before write, so two codes can be compared by their serialised bytes.
        ArrayByte out = new ArrayByte(code.getSize());
        code.write(out);
        return out.getData();
    }

    static Bitmap decode(byte[] png) {
        // decodeByteArray returns null for bytes that are no image, so a getPixel on the result
        // would then throw.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }
}
