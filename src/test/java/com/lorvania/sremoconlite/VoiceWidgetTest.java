/*
 * Robolectric tests drive the remote-control app through AppHarness and check what reaches
 * IrEmitterShadow's transmitted list. The voice test follows one path: the permission request, the
 * group editor when no group exists, the mute dialog, matching speech results against a group
 * name, dropping and recreating the recogniser on pause and resume, and a stop by tap. The widget
 * test writes the hot remocon's copy when the activity is destroyed. It then builds the widget
 * grid from RemoconWidgetService's factory and taps its cells. Other tests flip settings check
 * boxes and send headset broadcasts. Static state in IrEmitterShadow, MyRemocon, TimerState and
 * the preferences is shared across tests, so each test resets or restores what it changes.
 */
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
import android.speech.SpeechRecognizer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowVibrator;

import java.util.ArrayList;
import java.util.Arrays;

import devices.IrEmitterShadow;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Voice commands, the home-screen widget, the settings dialog, the one-key picker and the system broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class VoiceWidgetTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // IrEmitterShadow keeps its sent list and its presence flag in static fields that outlive
        // a test, so every test starts with an empty list and an emitter present.
        IrEmitterShadow.transmitted.clear();
        IrEmitterShadow.present = true;
        // RemoconSettingsDialog asks updates.example for the latest version: keep that on this machine
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
    }

    @After
    public void tearDown() throws Exception {
        // The harness is stopped first, then each thread whose stack mentions
        // RemoconSettingsDialog gets up to 2 s to end. This keeps a version lookup started by a
        // settings test from running into the next test.
        AppHarness.stop();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (Arrays.toString(t.getStackTrace()).contains("RemoconSettingsDialog")) t.join(2000);
        }
        // The proxy properties are cleared only after those threads have ended or timed out, so a
        // late lookup still goes through them.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    @Test
    public void aSpokenGroupNameRunsThatGroupUntilVoiceIsStopped() throws Exception {
        MyRemoconActivity activity = AppHarness.start(4);
        // AppHarness.last holds the controller of the start just made; it is kept so the test can
        // pause and resume this activity.
        ActivityController<MyRemoconActivity> controller = AppHarness.last;
        Button mic = MainScreenView.instance.buttons[4];
        // codeOf presses POWER once and takes that send, so the list is empty again and later
        // sends can be compared with this pattern.
        int[] power = codeOf("POWER");

        mic.performClick();   // no microphone permission yet: it is asked for, nothing starts
        AppHarness.idle();
        // The permission request is read back from the activity's shadow; voice must not have
        // started while the permission is missing.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(MyRemocon.voiceActive);

        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Saving an empty GroupData makes sure the next tap finds no group and opens the editor
        // instead of listening.
        AppUtil.ensureGroupSettings();
        AppUtil.saveGroupSettings(new GroupData());
        mic.performClick();   // no group yet: the group editor opens
        AppHarness.idle();
        Dialog editor = ShadowDialog.getLatestDialog();
        assertTrue(editor instanceof RemoconGroupDialog && editor.isShowing());
        editor.dismiss();

        // saveGroup replaces every stored group with the single group "tv on" holding a copy of
        // POWER.
        saveGroup("tv on", "POWER");
        mic.performClick();
        AppHarness.idle();
        VoiceMuteDialog.instance.buttonViews[0].performClick();   // OK: only while the app is in front
        AppHarness.idle();
        assertTrue(MyRemocon.voiceActive);
        assertSame(MainScreenView.instance.stateDrawables[4], mic.getBackground());   // mic icon on
        // The recogniser created after OK is the latest one; its shadow lets the test deliver
        // results directly.
        ShadowSpeechRecognizer recogniser = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        // Only one send is expected for these two results. So "hello" must send nothing, and the
        // phrase containing the group name "tv on" runs the group's single POWER key.
        recogniser.triggerOnResults(phrases("hello"));
        recogniser.triggerOnResults(phrases("tv on please"));
        assertArrayEquals(power, AppHarness.takeIrSends(1).get(0).pattern);
        // pollUntil returns false when nothing is sent within 500 ms, which proves no second key
        // followed the group.
        assertFalse("one group run, one key", AppHarness.pollUntil(500, () -> !IrEmitterShadow.transmitted.isEmpty()));

        controller.pause();   // the app leaves the front: it stops listening until it is back
        // Pausing destroys the recogniser. After resume a new one is the latest, so the shadow
        // must be extracted again before it is checked.
        assertTrue(recogniser.isDestroyed());
        controller.resume();
        recogniser = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertFalse(recogniser.isDestroyed());

        mic.performClick();   // a tap while listening stops it
        AppHarness.idle();
        assertFalse(MyRemocon.voiceActive);
        assertTrue(recogniser.isDestroyed());
        assertSame(MainScreenView.instance.stateDrawables[6], mic.getBackground());
        // The preference is read with default true, so false proves the tap wrote the
        // continuous-recording setting off.
        assertFalse(AppUtil.getBooleanPref("VoiceContinuosRecording", true));
    }

    @Test
    public void voiceLeftOnListensAgainAtStartAndTheWatchdogRestartsASilentRecogniser() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // commit rather than apply, so the setting is stored before the activity starts and reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("VoiceContinuosRecording", true).commit();
        MyRemoconActivity activity = AppHarness.start(4);
        assertTrue(MyRemocon.voiceActive);
        assertSame(MainScreenView.instance.stateDrawables[4], MainScreenView.instance.buttons[4].getBackground());
        SpeechRecognizer first = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        // TimerState is static, so the watchdog period is shortened here and put back in finally
        // for later tests.
        long period = TimerState.timeoutMillis;
        TimerState.timeoutMillis = 20;
        // A last event 61 s old makes the watchdog's first round treat the recogniser as silent.
        TimerState.lastEventTime = System.currentTimeMillis() - 61000;   // no recogniser event for a minute
        AppHarness.runServices();   // the voice watchdog the app started
        try {
            // The wait ends once a recogniser other than the first is the latest, that is, once
            // the watchdog has replaced it.
            AppHarness.waitUntil(() -> ShadowSpeechRecognizer.getLatestSpeechRecognizer() != first);
            assertTrue(((ShadowSpeechRecognizer) Shadow.extract(first)).isDestroyed());
        } finally {
            // Voice is stopped and the services run once more so the watchdog sees voice off
            // before the short period is undone.
            activity.stopVoiceRecognition();
            AppHarness.runServices();
            TimerState.timeoutMillis = period;
        }
    }

    @Test
    public void theWidgetShowsTheHotKeysAndATapSendsOne() throws Exception {
        AppHarness.start(4);
        ActivityController<MyRemoconActivity> first = AppHarness.last;
        int[] power = codeOf("POWER");
        // Remocon 9999 serves as the hot remocon. The keys at index 1 and 0 are copied into it, so
        // MUTE comes first and POWER second.
        RemoconData hot = MyRemocon.getRemoconById(9999);
        hot.initGroups();
        hot.addItem(MyRemocon.getCurrentRemocon().getAt(1).copy());   // MUTE and POWER, as the key menu's
        hot.addItem(MyRemocon.getCurrentRemocon().getAt(0).copy());   // "add to favorites" does
        MyRemocon.widgetEnabled = true;
        first.pause().stop().destroy();   // leaving the app writes the widget's copy of the hot remocon
        // The destroyed activity must have left a non-empty widget file, which the widget's
        // service reads to build the grid.
        assertTrue(new java.io.File(MyRemocon.getWidgetDir(), "hotremocon.myk.pdf").length() > 0);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // createWidget inflates widget_layout for RemoconAppWidgetProvider; getViewFor gives the
        // view the provider filled in.
        int widgetId = widgets.createWidget(RemoconAppWidgetProvider.class, R.layout.widget_layout);
        View widget = widgets.getViewFor(widgetId);
        GridView grid = showGrid(widget, widgetId);
        assertEquals(4, grid.getChildCount());   // one row of the 4-column grid: the keys in the middle
        assertEquals(View.INVISIBLE, grid.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, grid.getChildAt(2).getVisibility());

        // The tap on cell 2 carries EXTRA_ITEM 1, the index asserted below. Nothing is sent while
        // the app is not running.
        tap(grid, 2);   // the app is not running: the tap starts it through the splash screen
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(1, launch.getIntExtra(MyRemoconActivity.EXTRA_ITEM, -1));
        assertTrue(IrEmitterShadow.transmitted.isEmpty());
        // The started activity is registered as AppHarness.last so stop() tears it down. The
        // splash screen is then built from the next started intent.
        ActivityController<MyRemoconActivity> started = Robolectric.buildActivity(MyRemoconActivity.class, launch).setup();
        AppHarness.last = started;
        Robolectric.buildActivity(LoadingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The test waits for MyRemocon.pendingChange before the second tap on the same cell, which
        // must now send POWER.
        AppHarness.waitUntil(() -> MyRemocon.pendingChange);
        tap(grid, 2);
        assertArrayEquals(power, AppHarness.takeIrSends(1).get(0).pattern);

        saveGroup("tv on", "POWER", "MUTE");
        IrEmitterShadow.transmitted.clear();
        // After the mode switch the grid is rebuilt, because its cells come only from a fresh
        // factory run.
        widget.findViewById(R.id.group_btn).performClick();   // the grid now lists the groups
        AppHarness.idle();
        grid = showGrid(widget, widgetId);
        assertEquals(1, grid.getChildCount());
        tap(grid, 0);
        // The single group holds POWER and MUTE, so both keys are expected as two sends.
        AppHarness.takeIrSends(2);

        widget.findViewById(R.id.home_btn).performClick();   // back to the app for normal use
        // The intent started by the home button is delivered to the running activity as a new
        // intent.
        started.newIntent(shadowOf(app).getNextStartedActivity());
        IrEmitterShadow.transmitted.clear();
        tap(grid, 0);   // now a tap only brings the app to the front
        // In this mode the grid tap carries EXTRA_ITEM 0 and only raises the app; the poll
        // confirms no send within 500 ms.
        assertEquals(0, shadowOf(app).getNextStartedActivity().getIntExtra(MyRemoconActivity.EXTRA_ITEM, -1));
        assertFalse(AppHarness.pollUntil(500, () -> !IrEmitterShadow.transmitted.isEmpty()));
    }

    @Test
    public void theOutputChosenInTheSettingsIsKeptAndUsedByTheNextKey() throws Exception {
        // The emitter is absent before the start, so the app comes up without a phone emitter.
        IrEmitterShadow.present = false;
        AppHarness.start(3);   // the audio-jack dongle, not plugged in: POWER goes nowhere
        AppHarness.key("POWER").performClick();
        // Check box 3 is the phone-emitter choice; it is disabled while no emitter is present.
        CheckBox phoneIr = settingsCheckBox(3);
        assertFalse(phoneIr.isEnabled());   // this phone has no IR emitter
        ShadowDialog.getLatestDialog().dismiss();

        IrEmitterShadow.present = true;
        // With the emitter back, the settings dialog is opened anew, box 3 is ticked, and the
        // dialog's close button is found by its text.
        settingsCheckBox(3).performClick();
        AppHarness.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AppUtil.getStringRes(R.string.close)).performClick();
        AppHarness.idle();
        // The choice is stored as ProductType 4, so the next key goes to the phone's emitter.
        assertEquals(4, AppUtil.getIntPrefOrDefault("ProductType", -1));
        AppHarness.key("MUTE").performClick();   // the one code the emitter sends is MUTE's
        // AppHarness.nec turns the sent pattern back into a code so it can be compared with
        // SendTest.MUTE.
        assertEquals(SendTest.MUTE, AppHarness.nec(AppHarness.takeIrSends(1).get(0).pattern));
    }

    @Test
    public void vibrationOffStopsTheKeyPressVibration() {
        MyRemoconActivity activity = AppHarness.start(4);
        // The vibrator shadow records the last requested duration, which must equal the app's
        // key-press vibration length.
        ShadowVibrator vibrator = shadowOf(activity.getSystemService(Vibrator.class));
        View power = AppHarness.key("POWER");
        power.performClick();
        assertEquals(MyRemoconActivity.keyVibrateMs, vibrator.getMilliseconds());

        // reset clears the recorded duration, so 0 afterwards means no vibration since the setting
        // changed.
        ShadowVibrator.reset();
        // Check box 6 is vibration; it starts checked, so one click turns it off.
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
        assertFalse(MyRemoconActivity.jackDonglePlugged);
        // Broadcasts are delivered asynchronously, hence the waits on the static jack flag.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        AppHarness.waitUntil(() -> MyRemoconActivity.jackDonglePlugged);

        // Music volume is set to maximum before the unplug. Afterwards it must be maxVolume / 2 in
        // integer division; for example, 15 becomes 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, MyRemoconActivity.maxVolume, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AppHarness.waitUntil(() -> !MyRemoconActivity.jackDonglePlugged);
        assertEquals(MyRemoconActivity.maxVolume / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));   // no full blast on the speaker
    }

    // -------------------------------------------------------------------------------------------

    /** A group of the current remocon's keys, saved as RemoconGroupDialog's apply button does. */
    static void saveGroup(String name, String... keys) {
        // For each name in order, the remocon is scanned from index 0 until getAt returns null,
        // and a copy of every key with that name is added. Unknown names add nothing, and a name
        // used twice adds its key twice.
        ArrayList buttons = new ArrayList();
        RemoconData remocon = MyRemocon.getCurrentRemocon();
        for (String k : keys) {
            for (int i = 0; remocon.getAt(i) != null; i++) {
                if (k.equals(remocon.getAt(i).getName())) buttons.add(remocon.getAt(i).copy());
            }
        }
        RemoconSaveData group = new RemoconSaveData();
        group.setData(name, buttons);
        // The new GroupData holds only this group, so any group saved before is replaced.
        GroupData groups = new GroupData();
        groups.entries.add(group);
        AppUtil.ensureGroupSettings();
        AppUtil.saveGroupSettings(groups);
    }

    /** What a press of the named key on the main screen transmits. */
    static int[] codeOf(String name) {
        // The send is taken here, so callers start with an empty sent list.
        AppHarness.key(name).performClick();
        return AppHarness.takeIrSends(1).get(0).pattern;
    }

    static Bundle phrases(String... said) {
        // Results are packed as SpeechRecognizer delivers them: a string list under
        // RESULTS_RECOGNITION.
        Bundle b = new Bundle();
        b.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(said)));
        return b;
    }

    /** RemoconSettingsDialog opened from the main menu's settings icon; one of its check boxes. */
    CheckBox settingsCheckBox(int index) {
        // buttons[0] opens the main menu, and the settings button is the one in AdBannerView
        // tagged with Integer 1. Each call opens a fresh settings dialog.
        MainScreenView.instance.buttons[0].performClick();
        AppHarness.idle();
        AppHarness.findView(AdBannerView.instance, v -> v instanceof Button && Integer.valueOf(1).equals(v.getTag())).performClick();
        AppHarness.idle();
        Dialog settings = ShadowDialog.getLatestDialog();
        assertTrue(settings instanceof RemoconSettingsDialog);
        // Check boxes carry string tags, so index 3 is matched against the tag "3".
        return (CheckBox) AppHarness.findView(settings.getWindow().getDecorView(), v -> v instanceof CheckBox && ("" + index).equals(v.getTag()));
    }

    /** Lays the widget's grid out with the cells RemoconWidgetService makes, as the home screen would. */
    GridView showGrid(View widget, int widgetId) {
        GridView grid = widget.findViewById(R.id.grid_view);
        // The factory is asked for this widget's id; onCreate must run before getCount and
        // getViewAt.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(RemoconWidgetService.class)
                .onGetViewFactory(new Intent(app, RemoconWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        View[] cells = new View[factory.getCount()];
        for (int i = 0; i < cells.length; i++) {
            RemoteViews cell = factory.getViewAt(i);
            // The flag makes each cell be applied as an item of a collection rather than as a
            // stand-alone widget.
            cell.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            cells[i] = cell.apply(app, grid);
        }
        // The adapter hands out the prebuilt cells; getItem returns null since nothing reads it.
        grid.setAdapter(new android.widget.BaseAdapter() {
            public int getCount() { return cells.length; }
            public Object getItem(int p) { return null; }
            public long getItemId(int p) { return p; }
            public View getView(int p, View old, ViewGroup parent) { return cells[p]; }
        });
        // Measuring and laying out at 720 x 1000 makes the grid create its child views; without
        // this getChildCount stays 0.
        widget.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 720, 1000);
        return grid;
    }

    static void tap(AdapterView<?> grid, int position) {
        // The item id passed is the position. idle then runs the work the click posted, including
        // any IR send.
        grid.performItemClick(grid.getChildAt(position), position, position);
        AppHarness.idle();
    }
}
