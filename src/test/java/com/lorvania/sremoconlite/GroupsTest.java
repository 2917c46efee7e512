/*
 * Exercises command groups and the delayed, periodic and temperature reservations through the
 * app's menus. AppHarness drives the UI while fake devices record the output: IrEmitterShadow the
 * phone's IR sends, UsbDongleShadow the dongle's packets. Expected IR patterns come from sending
 * each picked command alone through patternsOf, and are compared with what the schedules send
 * later. Timing is checked by moving the main looper ahead with idle and by polling real time with
 * pollUntil, since sends run on the app's own threads. Before each test the shared emitter list is
 * cleared, and after it schedule modes 2 to 4 and the app are stopped.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devices.IrEmitterShadow;
import devices.UsbDongleShadow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Groups of commands, the timed reservations, the scheduler (DragLayout) and BookingService. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void clearEmitter() {
        // The emitter list is static and shared with the app's threads, so it is cleared under its
        // own lock.
        synchronized (IrEmitterShadow.transmitted) {
            IrEmitterShadow.transmitted.clear();
        }
    }

    @After
    public void stopSchedules() {
        // Each schedule mode from 2 to 4 is stopped, whether or not the test started it.
        for (int mode = 2; mode <= 4; mode++) {
            DragLayout.getInstance().stop(RuntimeEnvironment.getApplication(), mode);
        }
        AppHarness.stop();
    }

    /**
     * A group is named by voice and made of three keys, with a 2 s pause before the third, then
     * saved. It is run from the main screen's group button, and the sends are checked for content,
     * order and spacing.
     */
    @Test
    public void groupMadeFromTheMenuRunsFromTheGroupButtonInOrderWithItsPause() throws Exception {
        MyRemoconActivity activity = AppHarness.start(4);
        // RECORD_AUDIO is granted so the voice button starts the speech recognizer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        AppHarness.menu(0);
        RemoconGroupDialog groups = RemoconGroupDialog.instance;
        groups.buttons[0].performClick();
        AppHarness.idle();
        ShadowActivity.IntentForResult voice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        ArrayList<String> said = new ArrayList<>(List.of("Mo vie"));
        shadowOf(activity).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, said));
        AppHarness.idle();
        assertEquals("the spoken name, without spaces", "Movie", groups.editTexts[0].getText().toString());
        // Three keys with a 2 s pause before the third; the list then holds four items, so the
        // pause is an item of its own.
        List<RemoteCommand> keys = pick(groups.buttons[2], 3, 2);
        assertEquals(4, groups.selectionViews[0].items.size());
        // buttons[3] adds the picked group and buttons[8] closes the dialog, after which
        // groupBtnListSettings.kkv must hold data.
        groups.buttons[3].performClick();
        groups.buttons[8].performClick();
        AppHarness.idle();
        assertFalse(groups.isShowing());
        assertTrue(new File(MyRemocon.getLocalReservedDir(), "groupBtnListSettings.kkv").length() > 0);
        int widgetItem = 0;
        // widgetItem is overwritten on each match, so only the last REFRESH_WIDGET_ACTION
        // broadcast counts.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.lorvania.sremoconlite.REFRESH_WIDGET_ACTION".equals(sent.getAction())) {
                widgetItem = sent.getIntExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 0);
            }
        }
        assertEquals("the widget reloads its groups", 2, widgetItem);
        List<int[]> expected = patternsOf(keys);

        MainLayout.instance.buttons[0].performClick();
        AppHarness.idle();
        GroupSelectDialog select = GroupSelectDialog.instance;
        assertTrue(select.isShowing());
        // Timed with nanoTime: a click that waited for the sends, which include a 2 s pause, would
        // take more than 1.5 s.
        long before = System.nanoTime();
        last(AppHarness.findViews(select.getWindow().getDecorView(), RemoconButton2.class)).performClick();
        AppHarness.idle();
        assertTrue("the UI thread is not held by the sends", System.nanoTime() - before < 1_500_000_000L);
        List<IrEmitterShadow.Transmission> sent = AppHarness.takeIrSends(3);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(expected.get(i), sent.get(i).pattern);
        }
        // The first two sends come close together, the third after the pause, with 50 ms of slack
        // under 2000.
        long[] at = {sent.get(0).atMillis, sent.get(1).atMillis, sent.get(2).atMillis};
        String gaps = (at[1] - at[0]) + " ms, " + (at[2] - at[1]) + " ms";
        assertTrue(gaps, at[1] - at[0] < 1500);
        assertTrue("the 2 s pause: " + gaps, at[2] - at[1] >= 1950);
    }

    /**
     * The delayed reservation refuses an empty list, shows in AlarmInfoDialog and is cancelled
     * from there. Committed again, it sends both keys once, about a minute later, and nothing
     * after that.
     */
    @Test
    public void delayedReservationShowsInAlarmInfoSendsOnceAfterItsTimeAndCancels() throws Exception {
        AppHarness.start(4);
        AppHarness.menu(1);
        DelayedReservationDialog delayed = DelayedReservationDialog.instance;
        // An empty pick clears the list, so the commit is refused with the delay_dialog_item03
        // message.
        pick(delayed.buttons[1], 0, 0);
        delayed.buttons[5].performClick();
        AppHarness.idle();
        assertFalse("an empty list is refused", DragLayout.delayedActive);
        assertEquals(AppUtil.getStringRes(R.string.delay_dialog_item03), message(ShadowAlertDialog.getLatestAlertDialog()));

        // Spinner positions 0 and 1; the waits below expect the sends about a minute after the
        // commit.
        delayed.spinners[0].setSelection(0);
        delayed.spinners[1].setSelection(1);
        List<int[]> expected = patternsOf(pick(delayed.buttons[1], 2, 0));
        confirm(delayed.buttons[5]);
        assertTrue(DragLayout.delayedActive);
        // The main screen's reservation button is visible while the reservation runs; it opens
        // AlarmInfoDialog, whose btn[2] cancels.
        Button reservations = MainScreenView.instance.buttons[3];
        assertEquals(View.VISIBLE, reservations.getVisibility());
        reservations.performClick();
        AppHarness.idle();
        AlarmInfoDialog info = AlarmInfoDialog.instance;
        assertTrue(info.isShowing());
        assertTrue(info.cmt[0].getText().toString().startsWith(AppUtil.getStringRes(R.string.booling_service_item03)));
        info.btn[2].performClick();
        AppHarness.idle();
        assertFalse(DragLayout.delayedActive);
        assertFalse(info.isShowing());

        // Menu 1 brings back the same dialog instance, still holding its spinners and picked keys,
        // so the commit reuses them.
        AppHarness.menu(1);
        confirm(delayed.buttons[5]);
        // 58 s of looper time, then 1.1 s of polling in 20 ms looper steps, pass with nothing
        // sent; 2 s more bring both sends.
        AppHarness.idle(58000);
        assertFalse("nothing before its minute", AppHarness.pollUntil(1100, () -> sentCount() > 0));
        AppHarness.idle(2000);
        List<IrEmitterShadow.Transmission> sent = AppHarness.takeIrSends(2);
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(expected.get(i), sent.get(i).pattern);
        }
        AppHarness.waitUntil(() -> !DragLayout.delayedActive);
        // A further minute of looper time with nothing sent shows the delay fires once.
        AppHarness.idle(60000);
        assertFalse("sent once", AppHarness.pollUntil(1100, () -> sentCount() > 0));
    }

    /**
     * The periodic reservation refuses empty lists, sends at the commit and once more a 60 s
     * period later, then ends when its count is used up. When the app is paused, BookingService
     * runs in the foreground with the notification text booling_service_item06, and leaves it on
     * resume.
     */
    @Test
    public void periodicReservationSendsAtItsPeriodCountTimesAndTheNotificationNamesIt() throws Exception {
        AppHarness.start(4);
        ActivityController<MyRemoconActivity> app = AppHarness.last;
        AppHarness.menu(2);
        PeriodReservationDialog period = PeriodReservationDialog.instance;
        pick(period.buttons[1], 0, 0);
        pick(period.buttons[4], 0, 0);
        period.buttons[6].performClick();
        AppHarness.idle();
        assertFalse("empty lists are refused", DragLayout.intervalActive);
        // The five positions are set one at a time with an idle in between, so each selection
        // reaches its listener on the next layout before the next one is made.
        int[] periodOffsetCount = {0, 1, 0, 0, 1};
        for (int i = 0; i < 5; i++) {
            period.spinners[i].setSelection(periodOffsetCount[i]);
            AppHarness.idle();
        }
        List<int[]> expected = patternsOf(pick(period.buttons[1], 1, 0));
        confirm(period.buttons[6]);
        // The first send comes right at the commit, before any period has passed.
        assertArrayEquals(expected.get(0), AppHarness.takeIrSends(1).get(0).pattern);
        assertEquals(60000, DragLayout.getInstance().periodMillis);

        // Pausing the app starts BookingService; runServices delivers that start so its foreground
        // notification can be read.
        app.pause();
        AppHarness.runServices();
        assertTrue(BookingService.foregroundActive);
        Notification shown = shadowOf(AppHarness.service.get()).getLastForegroundNotification();
        assertEquals(AppUtil.getStringRes(R.string.booling_service_item06), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        AppHarness.idle(58000);
        assertFalse("nothing before its period", AppHarness.pollUntil(1100, () -> sentCount() > 0));
        AppHarness.idle(2000);
        assertArrayEquals(expected.get(0), AppHarness.takeIrSends(1).get(0).pattern);
        // After the second send another minute passes, the schedule ends and no third send is
        // made.
        AppHarness.idle(60000);
        AppHarness.waitUntil(() -> !DragLayout.intervalActive);   // the count is used up
        assertEquals(0, sentCount());

        // Resuming makes another service start, which runs the service out of the foreground.
        app.resume();
        AppHarness.runServices();
        assertFalse(BookingService.foregroundActive);
    }

    /**
     * With the USB dongle as output (mode 6), a temperature reservation holds VOL+ for the upper
     * limit 26 and CH- for the lower limit 23. Each slot is sent through the dongle once when a
     * reading crosses its limit, and nothing is sent while the reading stays or lies between the
     * limits.
     */
    @Test
    public void temperatureReservationSendsEachSlotOnceWhenTheDongleReadingCrossesItsLimit() throws Exception {
        // The dongle is attached before start, so output 6 finds it and connects.
        UsbDongleShadow.attach(RuntimeEnvironment.getApplication());
        AppHarness.start(6);
        AppHarness.waitUntil(() -> ConnectionManager.isConnected);
        AppHarness.menu(3);
        CommandDialog temp = CommandDialog.instance;
        assertTrue(temp.isShowing());
        // Message 2 puts VOL+ in slot 0 and CH- in slot 1 of the command dialog.
        temp.commandHandler.sendMessage(AppUtil.createMessage(2, AppHarness.key("VOL+").remoconButton, 0, 0));
        temp.commandHandler.sendMessage(AppUtil.createMessage(2, AppHarness.key("CH-").remoconButton, 1, 0));
        int[] tomorrowAt26And23 = {1, 0, 0, 8, 5};
        for (int i = 0; i < 5; i++) {
            temp.spinners[i].setSelection(tomorrowAt26And23[i]);
            AppHarness.idle();
        }
        // 27.5 lies above the upper limit 26, so the first step sends slot 0.
        UsbDongleShadow.temperature = 27.5;
        // Packets are counted from here, so only traffic after the commit is examined.
        int from = UsbDongleShadow.packets.size();
        confirm(temp.buttons[9]);
        assertTrue(DragLayout.timerActive);
        assertEquals(26, DragLayout.getInstance().dialogX);
        assertEquals(23, DragLayout.getInstance().dialogY);
        // The commit sends no IR code yet; this waits only for the first reading to reach the app.
        assertEquals(0, irSendsAfterReading(from).size());

        assertEquals("above the upper limit: VOL+", List.of("VOL+"), keys(nextTimerStep()));
        assertEquals("still above: nothing again", 0, nextTimerStep().size());
        // Each step acts on the reading taken in the step before, so a new temperature shows one
        // step later: 24 gives nothing, and 21 is read in one step and acted on in the next.
        UsbDongleShadow.temperature = 24.0;
        assertEquals(0, nextTimerStep().size());
        UsbDongleShadow.temperature = 21.0;
        assertEquals("between the limits: nothing", 0, nextTimerStep().size());
        assertEquals("below the lower limit: CH-", List.of("CH-"), keys(nextTimerStep()));
        assertEquals(0, nextTimerStep().size());
        // buttons[11] stops the temperature timer.
        temp.buttons[11].performClick();
        AppHarness.idle();
        assertFalse(DragLayout.timerActive);
    }

    /**
     * Each dialog's save button writes a file, the dialog's state is cleared in memory, and the
     * load button with the file browser's answer must bring the state back: the group store
     * (.kkv), the delayed reservation (.kkd) and the periodic reservation (.kkp).
     */
    @Test
    public void savedFilesLoadBackIntoTheirDialogs() throws Exception {
        MyRemoconActivity activity = AppHarness.start(4);
        AppHarness.menu(0);
        RemoconGroupDialog groups = RemoconGroupDialog.instance;
        groups.editTexts[0].setText("TV");
        pick(groups.buttons[2], 1, 0);
        groups.buttons[3].performClick();
        // Saved as g.kkv, the store is emptied in memory and loaded back, so its last entry is the
        // group read from the file.
        String kkv = save(groups.buttons[7], "g.kkv");
        RemoconGroupDialog.groupStore.entries.clear();
        load(activity, groups.buttons[6], kkv);
        RemoconSaveData loaded = (RemoconSaveData) last(RemoconGroupDialog.groupStore.entries);
        assertEquals("TV", loaded.name);
        assertEquals(1, loaded.buttons.size());
        groups.buttons[1].performClick();

        AppHarness.menu(1);
        DelayedReservationDialog delayed = DelayedReservationDialog.instance;
        delayed.spinners[0].setSelection(2);
        pick(delayed.buttons[1], 2, 0);
        String kkd = save(delayed.buttons[4], "d.kkd");
        delayed.spinners[0].setSelection(0);
        // An empty list replaces the picked one, so the two items counted below can only come from
        // the load.
        delayed.listViews[0].items = new ArrayList();
        load(activity, delayed.buttons[6], kkd);
        assertEquals(2, delayed.spinners[0].getSelectedItemPosition());
        assertEquals(2, delayed.listViews[0].items.size());
        delayed.buttons[0].performClick();

        AppHarness.menu(2);
        PeriodReservationDialog period = PeriodReservationDialog.instance;
        period.spinners[0].setSelection(3);
        AppHarness.idle();
        period.spinners[2].setSelection(3);  // the offset: 3 h 0 min, as long as the period
        AppHarness.idle();
        period.spinners[3].setSelection(0);
        period.spinners[4].setSelection(4);
        pick(period.buttons[4], 1, 0);
        // Saved without an extension; save adds .kkp, as the assert checks.
        String kkp = save(period.buttons[5], "p");
        assertTrue("a period file is saved as .kkp", kkp.endsWith("/p.kkp"));
        period.spinners[0].setSelection(0);
        // The schedule list and the period spinner are reset, so the asserts below see only what
        // the load restored.
        period.scheduleViews[1].items = new ArrayList();
        load(activity, period.buttons[7], kkp);
        assertEquals(3, period.spinners[0].getSelectedItemPosition());
        assertEquals(4, period.spinners[4].getSelectedItemPosition());
        assertEquals(3, period.spinners[2].getSelectedItemPosition());
        assertEquals(0, period.spinners[3].getSelectedItemPosition());
        assertEquals(1, period.scheduleViews[1].items.size());
    }

    // ---- helpers: the user's taps and what the devices saw ----

    /**
     * Opens the command picker (GroupMakeDialog) with the given button, clears it, takes the first
     * count keys of the current remocon, a pause of pauseSeconds before the last one, and saves
     * the list (an empty one empties the caller's list).
     */
    private static List<RemoteCommand> pick(Button picker, int count, int pauseSeconds) {
        picker.performClick();
        AppHarness.idle();
        View root = GroupMakeDialog.instance.getWindow().getDecorView();
        List<Button> buttons = new ArrayList<>();
        for (Button b : AppHarness.findViews(root, Button.class)) {
            // Key views are Buttons too, so they are left out; of the rest, index 0 clears the
            // list and index 1 saves it.
            if (!(b instanceof RemoconButton2)) {
                buttons.add(b);
            }
        }
        buttons.get(0).performClick();
        AppHarness.idle();
        List<RemoteCommand> picked = new ArrayList<>();
        for (RemoconButton2 key : AppHarness.findViews(root, RemoconButton2.class)) {
            if (picked.size() == count) {
                break;
            }
            // Keys without a code are skipped, so count counts only keys that send something.
            if (key.remoconButton == null || !key.remoconButton.getExtra().hasData()) {
                continue;
            }
            // The pause is chosen on the second spinner just before the last key: pick(b, 3, 2)
            // sets position 2 before the third key.
            if (picked.size() == count - 1 && pauseSeconds > 0) {
                AppHarness.findViews(root, Spinner.class).get(1).setSelection(pauseSeconds);
                AppHarness.idle();
            }
            key.performClick();
            AppHarness.idle();
            // The command object itself is kept, so patternsOf later sends the very same codes.
            picked.add(key.remoconButton.getExtra());
        }
        buttons.get(1).performClick();
        AppHarness.idle();
        return picked;
    }

    /** Presses a save button, names the file in the prompt and returns its path. */
    private static String save(Button saveButton, String name) {
        saveButton.performClick();
        AppHarness.idle();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.dirname)).setText(name);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
        // A name without a dot gets .kkp; g.kkv and d.kkd stay as given.
        String file = name.contains(".") ? name : name + ".kkp";
        File saved = new File(MyRemocon.getReservedDir(), file);
        // Fails unless the file exists with content in MyRemocon.getReservedDir.
        assertTrue(saved.getPath(), saved.length() > 0);
        return saved.getPath();
    }

    /** Presses a load button and answers the file browser with the path. */
    private static void load(Activity activity, Button loadButton, String path) {
        loadButton.performClick();
        AppHarness.idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult browser = shadow.getNextStartedActivityForResult();
        // The load must start FileBrowserActivity; the chosen path goes back in the filepath
        // extra.
        assertEquals(FileBrowserActivity.class.getName(), browser.intent.getComponent().getClassName());
        shadow.receiveResult(browser.intent, Activity.RESULT_OK, new Intent().putExtra("filepath", path));
        AppHarness.idle();
    }

    /** Presses a commit button and answers OK to the confirmation. */
    private static void confirm(Button commit) {
        commit.performClick();
        AppHarness.idle();
        // Answers the newest AlertDialog, the confirmation the commit raised.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The patterns the phone's emitter sends for these commands, sent one by one now. */
    private static List<int[]> patternsOf(List<RemoteCommand> commands) {
        List<int[]> patterns = new ArrayList<>();
        for (RemoteCommand command : commands) {
            // Each command is sent and its pattern taken before the next, so the patterns keep the
            // commands' order, and each one waits up to 10 s.
            MyRemoconActivity.outputSwingRemoconData(command);
            patterns.add(AppHarness.takeIrSends(1).get(0).pattern);
        }
        return patterns;
    }

    private static int sentCount() {
        // Read under the list's lock because the app's threads add to it.
        synchronized (IrEmitterShadow.transmitted) {
            return IrEmitterShadow.transmitted.size();
        }
    }

    /**
     * Lets the temperature timer take its next 5 s step (send what the last reading calls for, then
     * ask the dongle for a new one); returns the IR sends the dongle got in it.
     */
    private static List<byte[]> nextTimerStep() {
        // Counted before the step, so only that step's packets are looked at.
        int from = UsbDongleShadow.packets.size();
        AppHarness.idle(5000);
        return irSendsAfterReading(from);
    }

    /** Waits for the dongle's next reading to reach the app; the IR sends (0xF3) it got from packet {@code from} on. */
    private static List<byte[]> irSendsAfterReading(int from) {
        // Waits for a 0xF2 packet after from and for ConnectionManager2.timeoutFactor to equal the
        // dongle's temperature, so the reading has reached the app.
        AppHarness.waitUntil(() -> packetsFrom(from).stream().anyMatch(p -> (p[4] & 0xff) == 0xF2)
                && ConnectionManager2.timeoutFactor == UsbDongleShadow.temperature);
        List<byte[]> sends = new ArrayList<>();
        for (byte[] packet : packetsFrom(from)) {
            // Byte 4 holds the packet's kind; 0xF3 marks an IR send.
            if ((packet[4] & 0xff) == 0xF3) {
                sends.add(packet);
            }
        }
        return sends;
    }

    private static List<byte[]> packetsFrom(int from) {
        // awaitUsb returns every packet so far; the part from index from on is a subList backed by
        // that list.
        List<byte[]> all = SendTest.awaitUsb(from);
        return all.subList(from, all.size());
    }

    /** The labels of the keys, of VOL+ and CH-, whose codes these IR sends carry. */
    private static List<String> keys(List<byte[]> sends) {
        List<String> labels = new ArrayList<>();
        for (byte[] packet : sends) {
            for (String label : new String[] {"VOL+", "CH-"}) {
                // A send matches a label when its bytes equal the packet SerialPacket builds from
                // that key's code; AppHarness.key finds the key on screen.
                if (Arrays.equals(SerialPacket.getPacketData(AppHarness.key(label).remoconButton.getExtra()), packet)) {
                    labels.add(label);
                }
            }
        }
        return labels;
    }}
