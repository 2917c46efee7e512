package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import devices.IrEmitterShadow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Groups of commands, the timed reservations, the scheduler (DragLayout) and BookingService. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    @Before
    public void clearEmitter() {
        // Spinners tell their listener of a new selection on the next layout, as Android does,
        // not inside setSelection (the dialogs' listeners call setSelection themselves).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        synchronized (IrEmitterShadow.transmitted) {
            IrEmitterShadow.transmitted.clear();
        }
    }

    @After
    public void stopSchedules() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        for (int mode = 2; mode <= 4; mode++) {
            DragLayout.getInstance().stop(RuntimeEnvironment.getApplication(), mode);
        }
    }

    @Test
    public void groupMadeFromTheMenuRunsFromTheGroupButtonInOrderWithItsPause() throws Exception {
        MyRemoconActivity activity = AppHarness.start(4);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        menu(0);
        RemoconGroupDialog groups = RemoconGroupDialog.instance;
        groups.buttons[0].performClick();
        AppHarness.idle();
        ShadowActivity.IntentForResult voice = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());
        ArrayList<String> said = new ArrayList<>(List.of("Mo vie"));
        shadowOf(activity).receiveResult(voice.intent, Activity.RESULT_OK, new Intent().putExtra(RecognizerIntent.EXTRA_RESULTS, said));
        AppHarness.idle();
        assertEquals("the spoken name, without spaces", "Movie", groups.editTexts[0].getText().toString());
        List<RemoteCommand> keys = pick(groups.buttons[2], 3, 2);
        assertEquals(4, groups.selectionViews[0].items.size());
        groups.buttons[3].performClick();
        groups.buttons[8].performClick();
        AppHarness.idle();
        assertFalse(groups.isShowing());
        assertTrue(new File(MyRemocon.getLocalReservedDir(), "groupBtnListSettings.kkv").length() > 0);
        int widgetItem = 0;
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
        long before = System.nanoTime();
        last(find(decor(select), RemoconButton2.class)).performClick();
        AppHarness.idle();
        assertTrue("the UI thread is not held by the sends", System.nanoTime() - before < 1_000_000_000L);
        long[] at = waitSent(3, 10000);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(expected.get(i), IrEmitterShadow.transmitted.get(i).pattern);
        }
        String gaps = (at[1] - at[0]) + " ms, " + (at[2] - at[1]) + " ms";
        assertTrue(gaps, at[1] - at[0] < 1500);
        assertTrue("the 2 s pause: " + gaps, at[2] - at[1] >= 2000);
    }

    @Test
    public void delayedReservationShowsInAlarmInfoSendsOnceAfterItsTimeAndCancels() throws Exception {
        AppHarness.start(4);
        menu(1);
        DelayedReservationDialog delayed = DelayedReservationDialog.instance;
        pick(delayed.buttons[1], 0, 0);
        delayed.buttons[5].performClick();
        AppHarness.idle();
        assertFalse("an empty list is refused", DragLayout.delayedActive);
        assertEquals(AppUtil.getStringRes(R.string.delay_dialog_item03), message(ShadowAlertDialog.getLatestAlertDialog()));

        delayed.spinners[0].setSelection(0);
        delayed.spinners[1].setSelection(1);
        List<int[]> expected = patternsOf(pick(delayed.buttons[1], 2, 0));
        confirm(delayed.buttons[5]);
        assertTrue(DragLayout.delayedActive);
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

        menu(1);
        confirm(delayed.buttons[5]);
        AppHarness.idle(59000);
        Thread.sleep(1200);
        assertEquals(0, IrEmitterShadow.transmitted.size());
        AppHarness.idle(1000);
        waitSent(2, 5000);
        for (int i = 0; i < 2; i++) {
            assertArrayEquals(expected.get(i), IrEmitterShadow.transmitted.get(i).pattern);
        }
        AppHarness.idle(60000);
        Thread.sleep(1200);
        assertEquals("sent once", 2, IrEmitterShadow.transmitted.size());
        assertFalse(DragLayout.delayedActive);
    }

    @Test
    public void periodicReservationSendsAtItsPeriodCountTimesAndTheNotificationNamesIt() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("ProductType", 4).putInt("PrivacyPolicy", 3).commit();
        ActivityController<MyRemoconActivity> app = AppHarness.firstStart();
        menu(2);
        PeriodReservationDialog period = PeriodReservationDialog.instance;
        pick(period.buttons[1], 0, 0);
        pick(period.buttons[4], 0, 0);
        period.buttons[6].performClick();
        AppHarness.idle();
        assertFalse("empty lists are refused", DragLayout.intervalActive);
        int[] periodOffsetCount = {0, 1, 0, 0, 1};
        for (int i = 0; i < 5; i++) {
            period.spinners[i].setSelection(periodOffsetCount[i]);
            AppHarness.idle();
        }
        List<int[]> expected = patternsOf(pick(period.buttons[1], 1, 0));
        confirm(period.buttons[6]);
        waitSent(1, 5000);
        assertArrayEquals(expected.get(0), IrEmitterShadow.transmitted.get(0).pattern);
        assertEquals(60000, DragLayout.getInstance().startDelayMillis);

        app.pause();
        Intent start = startedService("ACTION_START_FOREGROUND_SERVICE");
        ServiceController<BookingService> service = Robolectric.buildService(BookingService.class, start).create().startCommand(0, 1);
        Notification shown = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals(AppUtil.getStringRes(R.string.booling_service_item06), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        AppHarness.idle(59000);
        Thread.sleep(1200);
        assertEquals(1, IrEmitterShadow.transmitted.size());
        AppHarness.idle(1000);
        waitSent(2, 5000);
        AppHarness.idle(60000);
        for (int i = 0; i < 30 && DragLayout.intervalActive; i++) {
            Thread.sleep(100);
        }
        assertFalse("the count is used up", DragLayout.intervalActive);
        assertEquals(2, IrEmitterShadow.transmitted.size());

        app.resume();
        Intent stop = startedService("ACTION_STOP_FOREGROUND_SERVICE");
        service.withIntent(stop).startCommand(0, 2);
        assertFalse(BookingService.foregroundActive);
    }

    @Test
    public void temperatureMenuStartsTheUsbTimerThatSendsTheKeyTheReadingCallsFor() throws Exception {
        AppHarness.start(6);
        menu(3);
        CommandDialog temp = CommandDialog.instance;
        assertTrue(temp.isShowing());
        List<RemoconButton> keys = new ArrayList<>();
        for (int i = 0; keys.size() < 2; i++) {
            RemoconButton key = MyRemocon.getCurrentRemocon().getAt(i);
            if (key != null && key.getExtra() != null && key.getExtra().hasData()) {
                keys.add(key);
            }
        }
        temp.commandHandler.sendMessage(AppUtil.createMessage(2, keys.get(0), 0, 0));
        temp.commandHandler.sendMessage(AppUtil.createMessage(2, keys.get(1), 1, 0));
        int[] tomorrowAt26And23 = {1, 0, 0, 8, 5};
        for (int i = 0; i < 5; i++) {
            temp.spinners[i].setSelection(tomorrowAt26And23[i]);
            AppHarness.idle();
        }
        ConnectionManager2.timeoutFactor = 27.5;
        confirm(temp.buttons[9]);
        assertTrue(DragLayout.timerActive);
        assertEquals(26, DragLayout.getInstance().dialogX);
        assertEquals(23, DragLayout.getInstance().dialogY);
        assertArrayEquals("above the upper limit: the primary key", bytes(keys.get(0).getExtra()), bytes(takeUsbSend(3000)));

        ConnectionManager2.timeoutFactor = 22.0;
        RemoteCommand sent = null;
        for (int i = 0; i < 3 && sent == null; i++) {
            AppHarness.idle(5000);
            sent = takeUsbSend(1500);
        }
        assertArrayEquals("below the lower limit: the secondary key", bytes(keys.get(1).getExtra()), bytes(sent));
        temp.buttons[11].performClick();
        AppHarness.idle();
        assertFalse(DragLayout.timerActive);
    }

    @Test
    public void savedFilesLoadBackIntoTheirDialogs() throws Exception {
        MyRemoconActivity activity = AppHarness.start(4);
        menu(0);
        RemoconGroupDialog groups = RemoconGroupDialog.instance;
        groups.editTexts[0].setText("TV");
        pick(groups.buttons[2], 1, 0);
        groups.buttons[3].performClick();
        String kkv = save(groups.buttons[7], "g.kkv");
        RemoconGroupDialog.groupStore.entries.clear();
        load(activity, groups.buttons[6], kkv);
        RemoconSaveData loaded = (RemoconSaveData) last(RemoconGroupDialog.groupStore.entries);
        assertEquals("TV", loaded.name);
        assertEquals(1, loaded.buttons.size());
        groups.buttons[1].performClick();

        menu(1);
        DelayedReservationDialog delayed = DelayedReservationDialog.instance;
        delayed.spinners[0].setSelection(2);
        pick(delayed.buttons[1], 2, 0);
        String kkd = save(delayed.buttons[4], "d.kkd");
        delayed.spinners[0].setSelection(0);
        delayed.listViews[0].items = new ArrayList();
        load(activity, delayed.buttons[6], kkd);
        assertEquals(2, delayed.spinners[0].getSelectedItemPosition());
        assertEquals(2, delayed.listViews[0].items.size());
        delayed.buttons[0].performClick();

        menu(2);
        PeriodReservationDialog period = PeriodReservationDialog.instance;
        period.spinners[0].setSelection(3);
        period.spinners[4].setSelection(4);
        pick(period.buttons[4], 1, 0);
        String kkp = save(period.buttons[5], "p");
        assertTrue("a period file is saved as .kkp", kkp.endsWith("/p.kkp"));
        period.spinners[0].setSelection(0);
        period.scheduleViews[1].items = new ArrayList();
        load(activity, period.buttons[7], kkp);
        assertEquals(3, period.spinners[0].getSelectedItemPosition());
        assertEquals(4, period.spinners[4].getSelectedItemPosition());
        assertEquals(1, period.scheduleViews[1].items.size());
    }

    // ---- helpers: the user's taps and what the devices saw ----

    /** Opens the main menu and taps the row with the given action. */
    private static void menu(int action) {
        MyRemoconActivity.instance.showMainMenu(true);
        ListView list = find(AdBannerView.instance, ListView.class).get(0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem2) list.getAdapter().getItem(i)).action == action) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        AppHarness.idle();
    }

    /**
     * Opens the command picker (GroupMakeDialog) with the given button, clears it, takes the first
     * count keys of the current remocon, a pause of pauseSeconds before the last one, and saves
     * the list (an empty one empties the caller's list).
     */
    private static List<RemoteCommand> pick(Button picker, int count, int pauseSeconds) {
        picker.performClick();
        AppHarness.idle();
        View root = decor(GroupMakeDialog.instance);
        List<Button> buttons = new ArrayList<>();
        for (Button b : find(root, Button.class)) {
            if (!(b instanceof RemoconButton2)) {
                buttons.add(b);
            }
        }
        buttons.get(0).performClick();
        AppHarness.idle();
        List<RemoteCommand> picked = new ArrayList<>();
        for (RemoconButton2 key : find(root, RemoconButton2.class)) {
            if (picked.size() == count) {
                break;
            }
            if (key.remoconButton == null || !key.remoconButton.getExtra().hasData()) {
                continue;
            }
            if (picked.size() == count - 1 && pauseSeconds > 0) {
                find(root, Spinner.class).get(1).setSelection(pauseSeconds);
                AppHarness.idle();
            }
            key.performClick();
            AppHarness.idle();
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
        String file = name.contains(".") ? name : name + ".kkp";
        File saved = new File(MyRemocon.getReservedDir(), file);
        assertTrue(saved.getPath(), saved.length() > 0);
        return saved.getPath();
    }

    /** Presses a load button and answers the file browser with the path. */
    private static void load(Activity activity, Button loadButton, String path) {
        loadButton.performClick();
        AppHarness.idle();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult browser = shadow.getNextStartedActivityForResult();
        assertEquals(FileBrowserActivity.class.getName(), browser.intent.getComponent().getClassName());
        shadow.receiveResult(browser.intent, Activity.RESULT_OK, new Intent().putExtra("filepath", path));
        AppHarness.idle();
    }

    /** Presses a commit button and answers OK to the confirmation. */
    private static void confirm(Button commit) {
        commit.performClick();
        AppHarness.idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.idle();
    }

    /** The last intent with this action that the app sent to a service (the host delivers it). */
    private static Intent startedService(String action) {
        Intent found = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (action.equals(next.getAction())) {
                found = next;
            }
        }
        assertNotNull(action, found);
        return found;
    }

    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /** The patterns the phone's emitter sends for these commands, sent one by one now. */
    private static List<int[]> patternsOf(List<RemoteCommand> commands) throws InterruptedException {
        List<int[]> patterns = new ArrayList<>();
        for (RemoteCommand command : commands) {
            MyRemoconActivity.outputSwingRemoconData(command);
            waitSent(1, 3000);
            synchronized (IrEmitterShadow.transmitted) {
                patterns.add(IrEmitterShadow.transmitted.remove(0).pattern);
            }
        }
        return patterns;
    }

    /** Waits (bounded) until count codes went out; returns when each went out, in ms. */
    private static long[] waitSent(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (IrEmitterShadow.transmitted) {
            for (long left = timeoutMillis; IrEmitterShadow.transmitted.size() < count && left > 0; left = end - System.currentTimeMillis()) {
                IrEmitterShadow.transmitted.wait(left);
            }
            assertEquals(count, IrEmitterShadow.transmitted.size());
            long[] at = new long[count];
            for (int i = 0; i < count; i++) {
                at[i] = IrEmitterShadow.transmitted.get(i).atMillis;
            }
            return at;
        }
    }

    /** Takes the next IR send queued for the USB dongle, as its pump would (bounded wait). */
    private static RemoteCommand takeUsbSend(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            synchronized (ConnectionManager.packetQueue) {
                for (int i = 0; i < ConnectionManager.packetQueue.size(); i++) {
                    SerialPacket packet = (SerialPacket) ConnectionManager.packetQueue.get(i);
                    if (packet.m_nCmd == SerialPacket.MM_CMD_IR_SEND_DATA) {
                        ConnectionManager.packetQueue.remove(i);
                        return packet.m_Packet;
                    }
                }
            }
            Thread.sleep(20);
        }
        return null;
    }

    private static byte[] bytes(RemoteCommand command) {
        ArrayByte out = new ArrayByte();
        command.write(out);
        return out.getData();
    }

    private static View decor(Dialog dialog) {
        return dialog.getWindow().getDecorView();
    }

    private static <T> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
