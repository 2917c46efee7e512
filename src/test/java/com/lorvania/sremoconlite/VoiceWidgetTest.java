package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Predicate;

import devices.IrEmitterShadow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Voice commands, the home-screen widget, the settings dialog, the one-key picker and the system broadcasts (issue 12). */
@RunWith(RobolectricTestRunner.class)
public class VoiceWidgetTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        IrEmitterShadow.transmitted.clear();
        IrEmitterShadow.present = true;
        // RemoconSettingsDialog asks updates.example for the latest version: keep that on this machine
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        // as on a phone, a spinner's setSelection does not call its listener again (SlotDialog's does so)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(t.getStackTrace()).contains("RemoconSettingsDialog")) t.join(2000);
        }
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void aSpokenGroupNameRunsThatGroupUntilVoiceIsStopped() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ProductType", 4).putInt("PrivacyPolicy", 3).commit();
        ActivityController<MyRemoconActivity> controller = AppHarness.firstStart();
        MyRemoconActivity activity = controller.get();
        Button mic = MainScreenView.instance.buttons[4];
        int[] power = codeOf(activity, "POWER");
        saveGroup("tv on", "POWER");

        mic.performClick();   // no microphone permission yet: it is asked for, nothing starts
        AppHarness.idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(MyRemocon.dirty);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mic.performClick();
        AppHarness.idle();
        VoiceMuteDialog.instance.buttonViews[0].performClick();   // OK: only while the app is in front
        AppHarness.idle();
        assertTrue(MyRemocon.dirty);
        assertSame(MainScreenView.instance.stateDrawables[4], mic.getBackground());   // mic icon on
        ShadowSpeechRecognizer recogniser = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        recogniser.triggerOnResults(phrases("hello"));
        recogniser.triggerOnResults(phrases("tv on please"));
        assertArrayEquals(power, waitSent(1).get(0).pattern);
        Thread.sleep(400);
        assertEquals(1, IrEmitterShadow.transmitted.size());

        controller.pause();   // the app leaves the front: it stops listening until it is back
        assertTrue(recogniser.isDestroyed());
        controller.resume();
        recogniser = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertFalse(recogniser.isDestroyed());

        mic.performClick();   // a tap while listening stops it
        AppHarness.idle();
        assertFalse(MyRemocon.dirty);
        assertTrue(recogniser.isDestroyed());
        assertSame(MainScreenView.instance.stateDrawables[6], mic.getBackground());
        assertFalse(AppUtil.getBooleanPref("VoiceContinuosRecording", true));
    }

    @Test
    public void voiceLeftOnListensAgainAtStartAndTheWatchdogRestartsASilentRecogniser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("VoiceContinuosRecording", true).commit();
        MyRemoconActivity activity = AppHarness.start(4);
        assertTrue(MyRemocon.dirty);
        assertSame(MainScreenView.instance.stateDrawables[4], MainScreenView.instance.buttons[4].getBackground());
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        Intent watch = shadowOf(app).getNextStartedService();
        while (!"ACTION_START_VOICE_SERVICE".equals(watch.getAction())) watch = shadowOf(app).getNextStartedService();
        long period = TimerState.timeoutMillis;
        TimerState.timeoutMillis = 20;
        TimerState.lastEventTime = System.currentTimeMillis() - 61000;   // no recogniser event for a minute
        ServiceController<BookingService> service = Robolectric.buildService(BookingService.class, watch).create().startCommand(0, 1);
        try {
            for (int i = 0; i < 50 && ShadowSpeechRecognizer.getLatestSpeechRecognizer() == first; i++) {
                Thread.sleep(20);
                AppHarness.idle();
            }
            assertNotSame(first, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
            assertTrue(((ShadowSpeechRecognizer) Shadow.extract(first)).isDestroyed());
        } finally {
            activity.stopVoiceRecognition();
            service.withIntent(new Intent(app, BookingService.class).setAction("ACTION_STOP_VOICE_SERVICE")).startCommand(0, 2);
            TimerState.timeoutMillis = period;
        }
    }

    @Test
    public void theGroupEditorTakesASpokenName() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MyRemoconActivity activity = AppHarness.start(4);
        AppUtil.ensureGroupSettings();
        AppUtil.saveGroupSettings(new GroupData());
        MainScreenView.instance.buttons[4].performClick();   // no group yet: the group editor opens
        AppHarness.idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor instanceof RemoconGroupDialog && editor.isShowing());

        find(editor.getWindow().getDecorView(), v -> v instanceof Button && Integer.valueOf(0).equals(v.getTag())).performClick();
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("tv on")));
        shadowOf(activity).receiveResult(asked, android.app.Activity.RESULT_OK, answer);
        AppHarness.idle();
        EditText name = (EditText) find(editor.getWindow().getDecorView(), v -> v instanceof EditText);
        assertEquals("tvon", name.getText().toString());
    }

    @Test
    public void theWidgetShowsTheHotKeysAndATapSendsOne() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("ProductType", 4).putInt("PrivacyPolicy", 3).commit();
        ActivityController<MyRemoconActivity> first = AppHarness.firstStart();
        int[] power = codeOf(first.get(), "POWER");
        RemoconData hot = MyRemocon.getRemoconById(9999);
        hot.initGroups();
        hot.addItem(MyRemocon.getCurrentRemocon().getAt(1).copy());   // MUTE and POWER, as the key menu's
        hot.addItem(MyRemocon.getCurrentRemocon().getAt(0).copy());   // "add to favorites" does
        MyRemocon.widgetEnabled = true;
        first.pause().stop().destroy();   // leaving the app writes the widget's copy of the hot remocon
        assertTrue(new java.io.File(MyRemocon.getWidgetDir(), "hotremocon.myk.pdf").length() > 0);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(RemoconAppWidgetProvider.class, R.layout.widget_layout);
        View widget = widgets.getViewFor(widgetId);
        GridView grid = showGrid(widget, widgetId);
        assertEquals(4, grid.getChildCount());   // one row of the 4-column grid: the keys in the middle
        assertEquals(View.INVISIBLE, grid.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).getVisibility());

        tap(grid, 2);   // the app is not running: the tap starts it through the splash screen
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(1, launch.getIntExtra(MyRemoconActivity.EXTRA_ITEM, -1));
        assertTrue(IrEmitterShadow.transmitted.isEmpty());
        ActivityController<MyRemoconActivity> started = Robolectric.buildActivity(MyRemoconActivity.class, launch).setup();
        Robolectric.buildActivity(LoadingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        for (int i = 0; i < 30 && !MyRemocon.pendingChange; i++) {
            Thread.sleep(100);
            AppHarness.idle();
        }
        tap(grid, 2);
        assertArrayEquals(power, waitSent(1).get(0).pattern);

        saveGroup("tv on", "POWER", "MUTE");
        IrEmitterShadow.transmitted.clear();
        widget.findViewById(R.id.group_btn).performClick();   // the grid now lists the groups
        AppHarness.idle();
        grid = showGrid(widget, widgetId);
        assertEquals(1, grid.getChildCount());
        tap(grid, 0);
        assertEquals(2, waitSent(2).size());

        widget.findViewById(R.id.home_btn).performClick();   // back to the app for normal use
        started.newIntent(shadowOf(app).getNextStartedActivity());
        IrEmitterShadow.transmitted.clear();
        tap(grid, 0);   // now a tap only brings the app to the front
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra(MyRemoconActivity.EXTRA_ITEM, -1));
        Thread.sleep(400);
        assertTrue(IrEmitterShadow.transmitted.isEmpty());
    }

    @Test
    public void theOutputChosenInTheSettingsIsKeptAndUsedByTheNextKey() throws Exception {
        IrEmitterShadow.present = false;
        MyRemoconActivity activity = AppHarness.start(3);   // the audio-jack dongle, not plugged in
        View power = key(activity.getWindow().getDecorView(), "POWER");
        power.performClick();
        assertTrue(IrEmitterShadow.transmitted.isEmpty());
        CheckBox phoneIr = settingsCheckBox(3);
        assertFalse(phoneIr.isEnabled());   // this phone has no IR emitter
        ShadowDialog.getLatestDialog().dismiss();

        IrEmitterShadow.present = true;
        settingsCheckBox(3).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof Button && AppUtil.getStringRes(R.string.close).equals(((Button) v).getText().toString())).performClick();
        AppHarness.idle();
        assertEquals(4, AppUtil.getIntPrefOrDefault("ProductType", -1));
        key(activity.getWindow().getDecorView(), "POWER").performClick();
        assertEquals(1, waitSent(1).size());
    }

    @Test
    public void vibrationOffStopsTheKeyPressVibration() {
        MyRemoconActivity activity = AppHarness.start(4);
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        View power = key(activity.getWindow().getDecorView(), "POWER");
        power.performClick();
        assertEquals(MyRemoconActivity.defaultVolume, vibrator.getMilliseconds());

        ShadowVibrator.reset();
        CheckBox vibration = settingsCheckBox(6);
        assertTrue(vibration.isChecked());
        vibration.performClick();
        power.performClick();
        assertEquals(0, vibrator.getMilliseconds());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void aHeadsetPlugSetsAndAnUnplugClearsTheAudioJackFlag() throws Exception {
        MyRemoconActivity activity = AppHarness.start(3);
        AudioManager audio = activity.getSystemService(AudioManager.class);
        assertFalse(MyRemoconActivity.hasIrBlaster);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(waitFor(() -> MyRemoconActivity.hasIrBlaster));

        audio.setStreamVolume(AudioManager.STREAM_MUSIC, MyRemoconActivity.maxVolume, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue(waitFor(() -> !MyRemoconActivity.hasIrBlaster));
        assertEquals(MyRemoconActivity.maxVolume / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));   // no full blast on the speaker
    }

    @Test
    public void theOneKeyPickerPutsACopyOfThePickedKeyIntoAHotkeySlot() {
        MyRemoconActivity activity = AppHarness.start(4);
        ViewGroup bar = (ViewGroup) find(RemoconLayout.instance, v -> v.getClass().getSimpleName().equals("ButtonBar"));
        bar.getChildAt(0).performClick();   // the hotkey "+" button opens HotkeyDialog
        AppHarness.idle();
        Dialog hotkeys = ShadowDialog.getLatestDialog();
        String select = AppUtil.getStringRes(R.string.hotkey_select);
        find(hotkeys.getWindow().getDecorView(), v -> v instanceof Button && select.equals(((Button) v).getText().toString())).performClick();
        AppHarness.idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker instanceof SlotDialog);

        Button ok = (Button) find(picker.getWindow().getDecorView(), v -> v instanceof Button && Integer.valueOf(1).equals(v.getTag()));
        key(picker.getWindow().getDecorView(), "MUTE").performClick();
        key(picker.getWindow().getDecorView(), "POWER").performClick();   // the slot holds one key: POWER replaces MUTE
        AppHarness.idle();
        ok.performClick();
        AppHarness.idle();
        assertFalse(picker.isShowing());
        RemoconButton2 slot = (RemoconButton2) key(hotkeys.getWindow().getDecorView(), "POWER");
        assertNotNull(slot);
        assertNull(key(hotkeys.getWindow().getDecorView(), "MUTE"));
        assertNotSame(MyRemocon.getCurrentRemocon().getAt(0), slot.remoconButton);
    }

    // -------------------------------------------------------------------------------------------

    /** A group of the current remocon's keys, saved as RemoconGroupDialog's apply button does. */
    static void saveGroup(String name, String... keys) {
        ArrayList buttons = new ArrayList();
        RemoconData remocon = MyRemocon.getCurrentRemocon();
        for (String k : keys) {
            for (int i = 0; remocon.getAt(i) != null; i++) {
                if (k.equals(remocon.getAt(i).getName())) buttons.add(remocon.getAt(i).copy());
            }
        }
        RemoconSaveData group = new RemoconSaveData();
        group.setData(name, buttons);
        GroupData groups = new GroupData();
        groups.entries.add(group);
        AppUtil.ensureGroupSettings();
        AppUtil.saveGroupSettings(groups);
    }

    /** What a press of the named key on the main screen transmits. */
    static int[] codeOf(MyRemoconActivity activity, String name) throws Exception {
        key(activity.getWindow().getDecorView(), name).performClick();
        int[] pattern = waitSent(1).get(0).pattern;
        IrEmitterShadow.transmitted.clear();
        return pattern;
    }

    static Bundle phrases(String... said) {
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
        return b;
    }

    /** RemoconSettingsDialog opened from the main menu's settings icon; one of its check boxes. */
    CheckBox settingsCheckBox(int index) {
        MainScreenView.instance.buttons[0].performClick();
        AppHarness.idle();
        find(AdBannerView.instance, v -> v instanceof Button && Integer.valueOf(1).equals(v.getTag())).performClick();
        AppHarness.idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof RemoconSettingsDialog);
        return (CheckBox) find(settings.getWindow().getDecorView(), v -> v instanceof CheckBox && ("" + index).equals(v.getTag()));
    }

    /** Lays the widget's grid out with the cells RemoconWidgetService makes, as the home screen would. */
    GridView showGrid(View widget, int widgetId) {
        GridView grid = widget.findViewById(R.id.grid_view);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(RemoconWidgetService.class)
                .onGetViewFactory(new Intent(app, RemoconWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        View[] cells = new View[factory.getCount()];
        for (int i = 0; i < cells.length; i++) {
            RemoteViews cell = factory.getViewAt(i);
            cell.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            cells[i] = cell.apply(app, grid);
        }
        grid.setAdapter(new android.widget.BaseAdapter() {
            public int getCount() { return cells.length; }
            public Object getItem(int p) { return null; }
            public long getItemId(int p) { return p; }
            public View getView(int p, View old, ViewGroup parent) { return cells[p]; }
        });
        widget.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 720, 1000);
        return grid;
    }

    static void tap(AdapterView<?> grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppHarness.idle();
    }

    static View find(View root, Predicate<View> match) {
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View key(View root, String name) {
        return find(root, v -> v instanceof RemoconButton2 && ((RemoconButton2) v).remoconButton != null
                && name.equals(((RemoconButton2) v).remoconButton.getName()) && v.isShown());
    }

    static java.util.List<IrEmitterShadow.Transmission> waitSent(int count) throws InterruptedException {
        synchronized (IrEmitterShadow.transmitted) {
            long end = System.currentTimeMillis() + 3000;
            while (IrEmitterShadow.transmitted.size() < count && System.currentTimeMillis() < end) {
                IrEmitterShadow.transmitted.wait(50);
            }
            return new ArrayList<>(IrEmitterShadow.transmitted);
        }
    }

    static boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            AppHarness.idle(20);
        }
        return condition.getAsBoolean();
    }
}
