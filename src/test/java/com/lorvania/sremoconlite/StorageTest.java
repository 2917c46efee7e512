/*
 * Works the app's storage features through its own screens. Each test starts the app with
 * AppHarness and opens features by main-menu entry number: 10 exports all, 11 restores all, 12
 * opens the remocon list and 13 loads one file. A file is chosen in a FileBrowserActivity built
 * from the intent the app started, and its result is handed back with receiveResult, as the system
 * would. Lists are compared through snapshot, one byte record per remocon, so equality checks
 * every byte in order.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Keeping the remocons on storage: backup, one remocon as .myk, the whole list as .rmg, the file browser. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    @After
    public void closeApp() {
        AppHarness.stop();
    }

    /** Two remocons saved from the list dialog as .myk, one removed, its file loaded: it comes back whole and selected. */
    @Test
    public void saveOneRemoconAndLoadItBack() throws Exception {
        // The store is shared with the app, so appending TV here adds a second row to the list
        // dialog.
        MyRemoconActivity a = AppHarness.start(4);
        RemoconStore store = MyRemocon.getStore();
        RemoconData tv = MyRemocon.cloneRemocon(store.getRemocon(0));
        tv.setName("TV");
        store.append(tv);
        // The bytes are taken before saving, so the reloaded copy can be compared with what was
        // saved.
        byte[] tvBytes = store.toBytesOf(tv);

        AppHarness.menu(12);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof RemoconListDialog);
        // In each row, child 1 saves that remocon once the confirm dialog's positive button is
        // pressed.
        row(list, 1).getChildAt(1).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        row(list, 2).getChildAt(1).performClick();
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // The file names are the remocon name plus a six-digit, underscore, six-digit stamp.
        // Sorting puts SETTOP before TV.
        String[] saved = new File(MyRemocon.getRemoconStorageDir()).list();
        Arrays.sort(saved);
        assertEquals(2, saved.length);
        assertTrue(saved[0], saved[0].matches("SETTOP\\d{6}_\\d{6}\\.myk"));
        assertTrue(saved[1], saved[1].matches("TV\\d{6}_\\d{6}\\.myk"));

        // a tap on a name picks that remocon (row 0 is the hot remocon)
        row(list, 0).getChildAt(0).performClick();
        AppHarness.idle();
        // Row 0 selects id 9999, and picking a remocon closes the dialog.
        assertEquals(9999, MyRemocon.currentRemoconId);
        assertFalse(list.isShowing());

        // TV is removed first, so only its .myk can bring it back: at index 1, selected, with 21
        // items and its saved bytes.
        store.removeAt(1);
        AppHarness.menu(13);
        pickFile(a, saved[1]);
        assertEquals(2, store.getCount());
        assertEquals(1, MyRemocon.currentRemoconId);
        assertEquals(21, store.getRemocon(1).countItems());
        assertArrayEquals(tvBytes, store.toBytesOf(store.getRemocon(1)));
    }

    /** Export all to x.rmg, change the list, restore x.rmg: the list is as exported. */
    @Test
    public void exportAllAndRestore() throws Exception {
        MyRemoconActivity a = AppHarness.start(4);
        RemoconStore store = MyRemocon.getStore();
        RemoconData tv = MyRemocon.cloneRemocon(store.getRemocon(0));
        tv.setName("TV");
        store.append(tv);
        List<String> exported = snapshot();

        // The export dialog asks for a name in R.id.dirname, and x is written as x.rmg in the
        // storage folder.
        AppHarness.menu(10);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ask.findViewById(R.id.dirname)).setText("x");
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertTrue(new File(MyRemocon.getRemoconStorageDir(), "x.rmg").isFile());

        // Both a removal and a rename happen before the restore, so the snapshots match only if
        // the restore undoes each one.
        store.removeAt(0);
        store.getRemocon(0).setName("CHANGED");
        AppHarness.menu(11);
        pickFile(a, "x.rmg");
        assertEquals(exported, snapshot());
    }

    /**
     * A change, then Back and Exit: the next start shows it. The second backup is refreshed only
     * when due (3 days), so after a broken first backup the start falls back to that older copy.
     */
    @Test
    public void exitKeepsTheListForTheNextStart() throws Exception {
        // BackupTime 1 makes the second backup due on the first exit, so that copy holds MINE. The
        // later exit, under three days on, leaves it alone.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("ProductType", 4).putInt("PrivacyPolicy", 3).putLong("BackupTime", 1).commit();
        ActivityController<MyRemoconActivity> run = AppHarness.firstStart();
        MyRemocon.getStore().getRemocon(0).setName("MINE");
        exit(run);

        run = AppHarness.firstStart();
        assertEquals("MINE", MyRemocon.getStore().getRemocon(0).cleanName());
        MyRemocon.getStore().getRemocon(0).setName("LATER");
        exit(run);

        File backup = new File(MyRemocon.getRemoconDir(), MyRemocon.backupFileName);
        byte[] bytes = Files.readAllBytes(backup.toPath());
        // XOR with 0x55 corrupts one byte of the main backup, so the start must fall back to the
        // older copy, which reads MINE rather than LATER.
        bytes[100] ^= 0x55;
        Files.write(backup.toPath(), bytes);
        run = AppHarness.firstStart();
        assertEquals("MINE", MyRemocon.getStore().getRemocon(0).cleanName());
    }

    /** A .myk whose checksum does not match is not added. */
    @Test
    public void brokenChecksumIsRefused() throws Exception {
        MyRemoconActivity a = AppHarness.start(4);
        // A single flipped bit at byte 200 of a valid record is enough for the checksum to fail.
        // Nothing is added and the count stays 1.
        byte[] bytes = MyRemocon.getStore().toBytesAt(0);
        bytes[200] ^= 0x01;
        try (FileOutputStream out = new FileOutputStream(MyRemocon.getRemoconStorageDir() + "bad.myk")) {
            out.write(bytes);
        }
        AppHarness.menu(13);
        pickFile(a, "bad.myk");
        assertEquals(1, MyRemocon.getStore().getCount());
    }

    /** The browser lists folders and only the endings the request names, walks folders, and cancels with "". */
    @Test
    public void fileBrowserFiltersByEnding() throws Exception {
        MyRemoconActivity a = AppHarness.start(4);
        File dir = new File(MyRemocon.getRemoconStorageDir());
        // Six files across two folders. The .txt and .png never appear in the browser; .rmg and
        // .rmt are shown for restore-all, and only .myk for the single load.
        for (String name : new String[] {"a.myk", "b.rmg", "c.rmt", "d.txt", "sub/e.rmg", "sub/f.png"}) {
            new File(dir, name).getParentFile().mkdirs();
            new File(dir, name).createNewFile();
        }
        // The current-folder and up-one-level rows are strings from the app's resources, and every
        // listing includes them.
        String here = a.getString(R.string.current_dir), up = a.getString(R.string.up_one_level);

        AppHarness.menu(11);
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        FileBrowserActivity b = Robolectric.buildActivity(FileBrowserActivity.class, started.intent).setup().get();
        // The expected labels are sorted, so the browser must list its rows, these two included,
        // in String order.
        assertEquals(sorted(here, up, "b.rmg", "c.rmt", "sub"), labels(b.listView));
        click(b.listView, "sub");
        assertEquals(sorted(here, up, "e.rmg"), labels(b.listView));
        // Going up returns to the storage folder, where c.rmt is listed again.
        click(b.listView, up);
        click(b.listView, "c.rmt");
        // The negative button cancels: the result is RESULT_CANCELED with an empty filepath extra.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertEquals("", shadowOf(b).getResultIntent().getStringExtra("filepath"));

        AppHarness.menu(13);
        started = shadowOf(a).getNextStartedActivityForResult();
        b = Robolectric.buildActivity(FileBrowserActivity.class, started.intent).setup().get();
        assertEquals(sorted(here, up, "a.myk", "sub"), labels(b.listView));

        // the picture list keeps only jpg/png/bmp and returns the tapped one
        Intent pictures = new Intent(a, ImageList.class).putExtra("path", new File(dir, "sub").getPath());
        ImageList images = Robolectric.buildActivity(ImageList.class, pictures).setup().get();
        GridView grid = images.findViewById(R.id.imgGridView);
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(new File(dir, "sub/f.png").getPath(), shadowOf(images).getResultIntent().getStringExtra("imgpath"));
    }

    /** Without the storage permission (Android 10) the menu entry asks for it and opens nothing. */
    @Test
    public void missingStoragePermissionIsAsked() {
        MyRemoconActivity a = AppHarness.start(4);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 29 only around the menu call, and the finally block restores it so
        // later code sees the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        try {
            AppHarness.menu(12);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertFalse(ShadowDialog.getLatestDialog() instanceof RemoconListDialog);
        // Both read and write external storage must be asked for, in this order.
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
    }

    // ---- helpers: reach the screens as a user would ----

    /** Picks the file in the browser the activity started, confirms it, and hands the result back. */
    private static void pickFile(MyRemoconActivity a, String name) {
        // The browser is built from the exact intent the app started, so it gets the request's
        // extras, including the endings to list.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        FileBrowserActivity b = Robolectric.buildActivity(FileBrowserActivity.class, started.intent).setup().get();
        click(b.listView, name);
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // A positive answer must finish the browser. Its result code and intent are then delivered
        // to the main activity, and idling lets the load complete.
        assertTrue(b.isFinishing());
        shadowOf(a).receiveResult(started.intent, shadowOf(b).getResultCode(), shadowOf(b).getResultIntent());
        AppHarness.idle();
    }

    /** Back, then the exit dialog's Exit button; the app finishes and is closed. */
    private static void exit(ActivityController<MyRemoconActivity> run) {
        // Back opens the ExitDialog, whose Exit button is found by its resource text.
        run.get().onBackPressed();
        AppHarness.idle();
        Dialog exitDialog = ShadowDialog.getLatestDialog();
        assertTrue(exitDialog instanceof ExitDialog);
        AppHarness.findText(exitDialog.getWindow().getDecorView(), run.get().getString(R.string.theother_exit)).performClick();
        AppHarness.idle();
        assertTrue(run.get().isFinishing());
        // Under Robolectric, finishing does not move the activity through its lifecycle, so the
        // controller calls pause, stop and destroy before the next firstStart.
        run.pause().stop().destroy();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        AppHarness.idle();
    }

    private static AbsoluteLayout row(Dialog list, int position) {
        ListView listView = AppHarness.findViews(list.getWindow().getDecorView(), ListView.class).get(0);
        // The row is built by the adapter's getView with no recycled view. Its child 0 selects the
        // remocon and child 1 saves it.
        return (AbsoluteLayout) listView.getAdapter().getView(position, null, listView);
    }

    private static void click(ListView list, String label) {
        // Takes the first row whose LabeledIcon label equals the text. The row index is passed as
        // both position and id.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((LabeledIcon) list.getAdapter().getItem(i)).getLabel().equals(label)) {
                list.performItemClick(null, i, i);
                AppHarness.idle();
                return;
            }
        }
        // A missing label fails the test instead of going on without a click.
        throw new AssertionError("no row " + label);
    }

    private static List<String> labels(ListView list) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((LabeledIcon) list.getAdapter().getItem(i)).getLabel());
        }
        return labels;
    }

    private static List<String> sorted(String... labels) {
        List<String> list = new ArrayList<>(Arrays.asList(labels));
        java.util.Collections.sort(list);
        return list;
    }

    /** Each remocon of the list as its file record. */
    private static List<String> snapshot() {
        // Arrays.toString turns each record into a String, so the lists can be compared with
        // equals and a failure shows the bytes.
        List<String> records = new ArrayList<>();
        for (int i = 0; i < MyRemocon.getStore().getCount(); i++) {
            records.add(Arrays.toString(MyRemocon.getStore().toBytesAt(i)));
        }
        return records;
    }
}
