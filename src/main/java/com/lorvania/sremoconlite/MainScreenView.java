/*
 * Builds the main screen's top bar: nine fixed-position buttons with pressed and selected icon
 * states, whose clicks open dialogs, toggle voice recognition or launch help content. A Handler
 * created in the constructor receives numbered messages from this view and from other components,
 * and each code maps to a visibility, background, title or alert update. A background refresh
 * thread posts message 0 every 100 ms to return the background to black, while setAlertMode(true)
 * turns it magenta and interrupts that thread for a longer pause. Button appearance is recomputed
 * from MyRemocon, DragLayout and ConnectionManager2 static state rather than kept locally.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import androidx.core.content.ContextCompat;

import java.util.Locale;

public class MainScreenView extends AbsoluteLayout {
    /**
     * Indexed by buttonIndices; entries 0/6 and 1/7 share positions, so the buttons that share a
     * spot are shown one at a time depending on MyRemocon.useMode.
     */
    static final Point[] buttonPositions;
    /**
     * Width and height for each entry of buttonPositions; entry 2 is the wider 184x50 slot whose
     * text shows the remote title or a temperature, and the rest are 36x36 icons.
     */
    static final Point[] buttonSizes;
    /**
     * Maps each button slot i to the position and size entry it uses; as the identity sequence,
     * slot i reads buttonPositions[i] and buttonSizes[i].
     */
    static final int[] buttonIndices = new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
    static final int[] fixedIndices = new int[]{2};
    /**
     * Assigned at the end of the constructor, so it refers to the most recently constructed view.
     */
    static MainScreenView instance = null;
    Context context = null;
    Context appContext;
    /**
     * One entry per icon pair in normalIcons and pressedIcons (eleven), built in init; buttons
     * pick entries through enabledDrawableIndex or disabledDrawableIndex rather than by their own
     * slot number.
     */
    StateListDrawable[] stateDrawables = null;
    int[] normalIcons;
    int[] pressedIcons;
    /**
     * Per button slot, the stateDrawables entry for the "on" look. Only slots 4 and 5 differ from
     * disabledDrawableIndex: slot 4 uses 4 (mic on) against 6 (mic off), and slot 5 uses 5 (wifi
     * on) against 7 (wifi off); slots 6, 7 and 8 map to 8, 9 and 10 in both arrays.
     */
    int[] enabledDrawableIndex;
    int[] disabledDrawableIndex;
    Button[] buttons;
    /**
     * The thread currently allowed to run the refresh loop; the loop exits once this field points
     * at another thread, which is how onDetachedFromWindow retires it.
     */
    Thread refreshThread;
    /**
     * Kept so a new Thread can run the same loop after the view is detached and attached again.
     */
    private Runnable refreshTask;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the view; messages posted from the refresh thread are handled on that thread.
     */
    Handler handler;

    static {
        Point[] PArray00 = {
                new Point(12, 12),
                new Point(66, 12),
                new Point(126, 12),
                new Point(300, 12),
                new Point(345, 12),
                new Point(390, 12),
                new Point(12, 12),
                new Point(66, 12),
                new Point(435, 12)
        };
        buttonPositions = PArray00;

        Point[] PArray01 = {
                new Point(36, 36),
                new Point(36, 36),
                new Point(184, 50),
                new Point(36, 36),
                new Point(36, 36),
                new Point(36, 36),
                new Point(36, 36),
                new Point(36, 36),
                new Point(36, 36)
        };
        buttonSizes = PArray01;
    }

    public MainScreenView(Context context) {
        super(context);
        refreshThread= null;
        int[] IArray00 = {
                R.drawable.menu_n,
                R.drawable.menu_search_n,
                R.drawable.menu_trans_n,
                R.drawable.menu_reserve_n,
                R.drawable.menu_mic_on_n,
                R.drawable.menu_wifi_on_n,
                R.drawable.menu_mic_off_n,
                R.drawable.menu_wifi_off_n,
                R.drawable.help_icon_n,
                R.drawable.video_n,
                R.drawable.help_icon_n
        };
        normalIcons = IArray00;
        int[] IArray01 = {
                R.drawable.menu_p,
                R.drawable.menu_search_p,
                R.drawable.menu_trans_p,
                R.drawable.menu_reserve_p,
                R.drawable.menu_mic_on_p,
                R.drawable.menu_wifi_on_p,
                R.drawable.menu_mic_off_p,
                R.drawable.menu_wifi_off_p,
                R.drawable.help_icon_p,
                R.drawable.video_p,
                R.drawable.help_icon_p
        };
        this.pressedIcons = IArray01;

        int[] IArray02 = {0, 1, 2, 3, 4, 5, 8, 9, 10};
        this.enabledDrawableIndex = IArray02;

        int[] IArray003 = {0, 1, 2, 3, 6, 7, 8, 9, 10};
        this.disabledDrawableIndex = IArray003;

        this.buttons = new Button[MainScreenView.buttonIndices.length];

        // Must exist before init runs, because init starts the refresh thread that posts to it and
        // the voice button hands it to VoiceMuteDialog.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Codes: 0 and 4 restore the black background, 3 turns on the alert colour, 6
                // selects channel arg1, 7 reapplies visibility for MyRemocon.useMode, 8 updates
                // title or temperature, 13 recomputes all states, 14 starts voice recording in
                // mode arg1, 15 updates the timed button and 16 the temperature.
                int command = message.what;
                switch (command) {
                    case 0: {
                        MainScreenView.this.setAlertMode(false);
                        break;
                    }
                    case 3: {
                        MainScreenView.this.setAlertMode(true);
                        break;
                    }
                    case 4: {
                        MainScreenView.this.setAlertMode(false);
                        break;
                    }
                    case 5: {
                        MainScreenView.this.reset();
                        break;
                    }
                    case 6: {
                        MainScreenView.this.selectChannel(message.arg1);
                        break;
                    }
                    case 7: {
                        // In use mode slots 0 and 1 show and their alternates 6 and 7 hide;
                        // otherwise the reverse, since each pair occupies the same position.
                        if (MyRemocon.useMode) {
                            MainScreenView.this.buttons[0].setVisibility(View.VISIBLE);
                            MainScreenView.this.buttons[1].setVisibility(View.VISIBLE);
                            // Slot 4 (voice) appears only in special mode, and slot 5 ends up
                            // visible only when MyRemocon.mode is 5.
                            if (MyRemocon.isSpecialMode()) {
                                MainScreenView.this.buttons[4].setVisibility(View.VISIBLE);
                            } else {
                                MainScreenView.this.buttons[4].setVisibility(View.INVISIBLE);
                            }
                            MainScreenView.this.buttons[5].setVisibility(View.VISIBLE);
                            if (MyRemocon.mode == 5) {
                                MainScreenView.this.buttons[5].setVisibility(View.VISIBLE);
                            } else {
                                MainScreenView.this.buttons[5].setVisibility(View.INVISIBLE);
                            }
                            MainScreenView.this.buttons[6].setVisibility(View.INVISIBLE);
                            MainScreenView.this.buttons[7].setVisibility(View.INVISIBLE);
                        } else {
                            MainScreenView.this.buttons[0].setVisibility(View.INVISIBLE);
                            MainScreenView.this.buttons[1].setVisibility(View.INVISIBLE);
                            MainScreenView.this.buttons[5].setVisibility(View.VISIBLE);
                            if (MyRemocon.mode == 5) {
                                MainScreenView.this.buttons[5].setVisibility(View.VISIBLE);
                            } else {
                                MainScreenView.this.buttons[5].setVisibility(View.INVISIBLE);
                            }
                            MainScreenView.this.buttons[6].setVisibility(View.VISIBLE);
                            MainScreenView.this.buttons[7].setVisibility(View.VISIBLE);
                        }
                        // Slot 3 tracks whether a DragLayout timed operation is active, in either
                        // use mode.
                        if (DragLayout.isTimedActive()) {
                            MainScreenView.this.buttons[3].setVisibility(View.VISIBLE);
                        } else {
                            MainScreenView.this.buttons[3].setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    case 8: {
                        // With a hot remote the title slot shows the current remote's name;
                        // otherwise it shows the temperature reading.
                        if (MyRemocon.hotRemocon) {
                            MainScreenView.this.setTitleID(MyRemocon.getCurrentRemoconId());
                            break;
                        }
                        MainScreenView.this.updateTemperature();
                        break;
                    }
                    case 13: {
                        MainScreenView.this.refreshButtonStates();
                        break;
                    }
                    case 14: {
                        // Persists that continuous recording is on, with its mode, before starting
                        // recognition; arg1 of 1 starts DragLayout operation 1 and any other value
                        // stops it.
                        AppUtil.saveBooleanPref("VoiceContinuosRecording", true);
                        AppUtil.saveIntPref("VoiceContinuosRecordingMode", message.arg1);
                        MyRemocon.voiceMode = message.arg1;
                        MyRemoconActivity.instance.startVoiceRecognition();
                        if (message.arg1 == 1) {
                            DragLayout.getInstance().start4(MainScreenView.this.context, 1, null);
                        } else {
                            DragLayout.getInstance().stop(MainScreenView.this.context, 1);
                        }
                        // The voice button is forced visible with its enabled (mic on) drawable
                        // only in use mode and only after MyRemocon.backupDone is set.
                        if (MyRemocon.useMode && MyRemocon.backupDone) {
                            MainScreenView.this.buttons[4].setVisibility(View.VISIBLE);
                            MainScreenView.this.buttons[4].setBackgroundDrawable(MainScreenView.this.stateDrawables[MainScreenView.this.enabledDrawableIndex[4]]);
                        }
                        break;
                    }
                    case 15: {
                        if (DragLayout.isTimedActive()) {
                            MainScreenView.this.buttons[3].setVisibility(View.VISIBLE);
                        } else {
                            MainScreenView.this.buttons[3].setVisibility(View.INVISIBLE);
                        }
                        break;
                    }
                    case 16: {
                        MainScreenView.this.updateTemperature();
                        break;
                    }
                }
            }
        };
        // appContext keeps the constructor's context; init stores the same context in the context
        // field.
        this.appContext = context;
        init(context);
        // Published only after init has built the buttons, so code reaching the view through
        // instance finds them populated.
        instance = this;
    }

    /**
     * Builds the state drawables, creates and places the nine buttons with their click actions,
     * starts the refresh thread and applies the initial states; the drawables must exist before
     * the buttons, and the buttons before refreshButtonStates.
     */
    public void init(Context context) {
        this.context = context;
        // Sized by normalIcons, so pressedIcons must have at least as many entries.
        this.stateDrawables = new StateListDrawable[this.normalIcons.length];

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // inScaled false decodes each bitmap at its stored pixel size, without density scaling.
        opt.inSampleSize = 1;
        opt.inScaled = false;

        for (int state = 0; state < this.normalIcons.length; ++state) {
            this.stateDrawables[state] = new StateListDrawable();
            Bitmap base = BitmapFactory.decodeResource(context.getResources(), this.normalIcons[state], opt);
            Bitmap highlight = BitmapFactory.decodeResource(context.getResources(), this.pressedIcons[state], opt);
            BitmapDrawable bd = new BitmapDrawable(base);
            BitmapDrawable hld = new BitmapDrawable(highlight);
            // StateListDrawable uses the first state set that matches, and the empty set matches
            // everything, so it is added last or the highlight would never show.
            this.stateDrawables[state].addState(new int[]{android.R.attr.state_pressed}, hld);
            this.stateDrawables[state].addState(new int[]{android.R.attr.state_selected}, hld);
            this.stateDrawables[state].addState(new int[0], bd);
        }

        for (int i = 0; i < MainScreenView.buttonIndices.length; ++i) {
            int buttonIndex = MainScreenView.buttonIndices[i];
            this.buttons[i] = new Button(this.context);
            this.buttons[i].setText("");
            this.buttons[i].setTextColor(Color.WHITE);
            // The tag is the slot index, which the click listener reads back to pick its action.
            this.buttons[i].setTag(i);
            this.buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            // Every button starts with its disabled-look drawable; refreshButtonStates and handler
            // messages switch slots 4 and 5 later.
            this.buttons[i].setBackgroundDrawable(this.stateDrawables[this.disabledDrawableIndex[i]]);
            // PositionLayoutParams receives width and height first, then x and y, all from the
            // entry named by buttonIndices.
            this.addView(this.buttons[i], new PositionLayoutParams(MainScreenView.buttonSizes[buttonIndex].x, MainScreenView.buttonSizes[buttonIndex].y, MainScreenView.buttonPositions[buttonIndex].x, MainScreenView.buttonPositions[buttonIndex].y));
            this.buttons[i].setOnClickListener(new View.OnClickListener() {
                OnIndexSelectedListener listener = null;

                @Override
                public void onClick(View view) {
                    Intent intent;
                    String path;
                    // Tags 0 to 8 are the slots; slots 0/6 and 1/7 share a spot, and an INVISIBLE
                    // view gets no touches, so only the visible one of each pair can be clicked.
                    switch ((int) view.getTag()) {
                        case 0: {
                            MyRemocon.debugMode = true;
                            MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(0);
                            break;
                        }
                        case 1: {
                            // Search works only in use mode; below MyRemocon.maxCount stored
                            // remotes it resets the command counters and opens the search dialog,
                            // otherwise it posts message 2 to the activity's updateHandler.
                            if (!MyRemocon.useMode) {
                                break;
                            }
                            if (MyRemocon.remoconStore.getCount() < MyRemocon.maxCount) {
                                AppUtil.commandSent = 1;
                                AppUtil.retryCount = 0;
                                Dialog dlg = new SearchDialog2(MainScreenView.this.getContext(), MainLayout.instance, RemoconPanel2.instance.adapter);
                                dlg.show();
                                break;
                            }
                            MyRemoconActivity.instance.updateHandler.sendEmptyMessage(2);
                            break;
                        }
                        case 2: {
                            // With a hot remote the title slot opens the remote list; otherwise it
                            // queues connection command 6.
                            if (MyRemocon.hotRemocon) {
                                Dialog dlg2 = new RemoconListDialog(MainScreenView.this.context, this.listener);
                                dlg2.show();
                                break;
                            }
                            ConnectionManager.queueCommand(6);
                            break;
                        }
                        case 3: {
                            // Requires both an active timed operation and an AlarmInfoDialog
                            // instance; message 0 reaches the dialog's handler before the dialog
                            // is shown.
                            if (!DragLayout.isTimedActive() || AlarmInfoDialog.getInstance(MainScreenView.this.context) == null) {
                                break;
                            }
                            AlarmInfoDialog.getInstance(MainScreenView.this.context).handler.sendEmptyMessage(0);
                            AlarmInfoDialog.getInstance(MainScreenView.this.context).show();
                            break;
                        }
                        case 4: {
                            // Checks run in order: special mode, RECORD_AUDIO permission (0 is
                            // PERMISSION_GRANTED), an active session to stop, then whether any
                            // group settings exist; with none the group dialog opens and cannot be
                            // cancelled.
                            if (!MyRemocon.isSpecialMode()) {
                                AppUtil.showNotificationDialog(MainScreenView.this.context, AppUtil.getStringRes(R.string.dongtype_warning));
                                break;
                            }
                            if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, "android.permission.RECORD_AUDIO") != 0) {
                                MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(4);
                                break;
                            }
                            // Turning voice off clears the continuous-recording preference, stops
                            // DragLayout operation 1 and clears backupDone, which keeps handler
                            // message 14 and refreshButtonStates from reapplying the enabled icon.
                            if (MyRemocon.voiceActive) {
                                MyRemoconActivity.instance.stopVoiceRecognition();
                                AppUtil.saveBooleanPref("VoiceContinuosRecording", false);
                                DragLayout.getInstance().stop(MainScreenView.this.context, 1);
                                MyRemocon.backupDone = false;
                                MainScreenView.this.buttons[4].setBackgroundDrawable(MainScreenView.this.stateDrawables[MainScreenView.this.disabledDrawableIndex[4]]);
                                break;
                            }
                            if (AppUtil.getGroupSettings().entries.size() > 0) {
                                if ((MyRemocon.mode != 4 && MyRemocon.mode != 5 && MyRemocon.mode != 6) || ContextCompat.checkSelfPermission(MyRemoconActivity.instance, "android.permission.RECORD_AUDIO") == 0) {
                                    VoiceMuteDialog dlg4 = VoiceMuteDialog.getInstance(MainScreenView.this.context);
                                    if (dlg4 == null) break;
                                    // Gives the dialog a route back to this view's message codes.
                                    dlg4.setHandler(MainScreenView.this.handler);
                                    dlg4.show();
                                    break;
                                }
                                MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(4);
                                break;
                            }
                            Dialog dlg3 = RemoconGroupDialog.getInstance(MainScreenView.this.context);
                            if (dlg3 == null) break;
                            dlg3.show();
                            dlg3.setCancelable(false);
                            break;
                        }
                        case 5: {
                            // Proceeds only if the activity reports that location network use is
                            // possible; with devices already in ConnectionManager2.deviceMap it
                            // shows the notice dialog, otherwise a three-button alert.
                            Boolean canShow = Boolean.valueOf(MyRemoconActivity.instance.canUseLocationNetwork());
                            if (!canShow.booleanValue()) break;
                            if (ConnectionManager2.deviceMap.size() > 0) {
                                Dialog dlg5 = new WifiNoticeDialog(MyRemoconActivity.instance);
                                dlg5.show();
                                break;
                            }
                            new AlertDialog.Builder(MainScreenView.this.context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.notification)).setMessage(AppUtil.getStringRes(R.string.warning_wifi_02)).setPositiveButton(AppUtil.getStringRes(R.string.menu_wifi_setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    // The settings button checks the "network" location provider;
                                    // if it is off the activity's GPS permission dialog is shown,
                                    // otherwise the loading dialog starts.
                                    LocationManager la = (LocationManager) MyRemoconActivity.instance.getSystemService("location");
                                    boolean isGPSEnabled = la.isProviderEnabled("network");
                                    if (!isGPSEnabled) {
                                        MyRemoconActivity.instance.showGpsPermissionDialog();
                                    } else {
                                        ConnectionManager2.showLoadingDialog(MainScreenView.this.context);
                                    }
                                }
                            }).setNeutralButton(AppUtil.getStringRes(R.string.comment_wifinotice7), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                    ConnectionManager2.showNoticeDialog(MainScreenView.this.context);
                                }
                            }).setNegativeButton(AppUtil.getStringRes(R.string.close), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dialog.dismiss();
                                }
                            }).show();
                            break;
                        }
                        case 6: {
                            Locale.getDefault().getLanguage();
                            // Slots 6, 7 and 8 reset AppUtil.commandSent and retryCount like the
                            // search button; 6 and 8 open manual pages in WebViewActivity, and 7
                            // hands a video link to ACTION_VIEW.
                            AppUtil.commandSent = 1;
                            AppUtil.retryCount = 0;
                            intent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
                            path = "https://manual.example/help/kmanual.html#a4_1_3";
                            // The page and its heading travel to WebViewActivity as the "path" and
                            // "title" extras.
                            intent.putExtra("path", path);
                            intent.putExtra("title", AppUtil.getStringRes(R.string.title_manual));
                            MyRemoconActivity.instance.startActivity(intent);
                            break;
                        }
                        case 7: {
                            Locale.getDefault().getLanguage();
                            AppUtil.commandSent = 1;
                            AppUtil.retryCount = 0;
                            // ACTION_VIEW lets the system pick whichever app handles the link.
                            Intent i = new Intent("android.intent.action.VIEW", Uri.parse("https://youtu.be/exampleVideo"));
                            MyRemoconActivity.instance.startActivity(i);
                            break;
                        }
                        case 8: {
                            Locale.getDefault().getLanguage();
                            AppUtil.commandSent = 1;
                            AppUtil.retryCount = 0;
                            intent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
                            path = "https://manual.example/help/kmanual.html";
                            intent.putExtra("path", path);
                            intent.putExtra("title", AppUtil.getStringRes(R.string.title_manual));
                            MyRemoconActivity.instance.startActivity(intent);
                        }
                    }
                }
            });
        }
        // Sends a refresh message to the handler every 100 ms; after an interrupt it waits 500 ms once.
        this.refreshThread = new Thread(this.refreshTask = new Runnable() {
            // Loops while it is the view's current refresh thread; an interrupt from setAlertMode causes a single 500 ms pause before
            // the 100 ms cycle resumes. Message 0 clears alert mode, so the alert color lasts at
            // most one tick.
            @Override
            public void run() {
                // The outer loop lets the thread return to 100 ms ticking after the catch block
                // handles an interrupt.
                while (MainScreenView.this.refreshThread == Thread.currentThread()) {
                    try {
                        while (MainScreenView.this.refreshThread == Thread.currentThread()) {
                            Thread.sleep(100L);
                            MainScreenView.this.handler.sendEmptyMessage(0);
                        }
                    }
                    catch (InterruptedException ex) {
                        // A replaced thread (after onDetachedFromWindow) exits here; the current
                        // one instead holds the alert colour for about 500 ms before resetting it.
                        if (MainScreenView.this.refreshThread != Thread.currentThread()) {
                            return;
                        }
                        try {
                            Thread.sleep(500L);
                            MainScreenView.this.handler.sendEmptyMessage(0);
                        }
                        catch (InterruptedException ex2) {}
                    }
                }
            }
        });
        // onAttachedToWindow starts only a thread still in NEW state, so this one is not started a
        // second time.
        this.refreshThread.start();
        this.refreshButtonStates();
    }

    /**
     * Recomputes slots 3, 4 and 5 from shared state: timed-operation visibility, the wifi icon
     * (enabled look only when a connection was requested and wifiApFlag is set) and, in special
     * mode, the voice button, whose icon changes only once backupDone is true. Leaving special
     * mode hides voice and stops any running recognition.
     */
    public void refreshButtonStates() {
        if (DragLayout.isTimedActive()) {
            this.buttons[3].setVisibility(View.VISIBLE);
        } else {
            this.buttons[3].setVisibility(View.INVISIBLE);
        }
        if (ConnectionManager2.connectRequested) {
            if (ConnectionManager2.wifiApFlag) {
                this.buttons[5].setBackgroundDrawable(this.stateDrawables[this.enabledDrawableIndex[5]]);
            } else {
                this.buttons[5].setBackgroundDrawable(this.stateDrawables[this.disabledDrawableIndex[5]]);
            }
        } else {
            this.buttons[5].setBackgroundDrawable(this.stateDrawables[this.disabledDrawableIndex[5]]);
        }
        if (MyRemocon.isSpecialMode()) {
            this.buttons[4].setVisibility(View.VISIBLE);
            if (MyRemocon.backupDone) {
                if (MyRemocon.voiceActive) {
                    this.buttons[4].setBackgroundDrawable(this.stateDrawables[this.enabledDrawableIndex[4]]);
                } else {
                    this.buttons[4].setBackgroundDrawable(this.stateDrawables[this.disabledDrawableIndex[4]]);
                }
            }
        } else {
            this.buttons[4].setVisibility(View.INVISIBLE);
            if (MyRemocon.voiceActive) {
                MyRemoconActivity.instance.stopVoiceRecognition();
            }
        }
        this.buttons[5].setVisibility(View.VISIBLE);
        // Final visibility of slot 5 depends only on MyRemocon.mode being 5.
        if (MyRemocon.mode == 5) {
            this.buttons[5].setVisibility(View.VISIBLE);
        } else {
            this.buttons[5].setVisibility(View.INVISIBLE);
        }
    }

    public void reset() {
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only a thread left in NEW state by onDetachedFromWindow is started; starting the thread
        // from init again would throw IllegalThreadStateException.
        if (this.refreshThread != null && this.refreshThread.getState() == Thread.State.NEW) {
            this.refreshThread.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Swaps in an unstarted thread before interrupting, so the old loop finds it is no longer
        // current and returns instead of pausing.
        Thread old = this.refreshThread;
        if (old != null && this.refreshTask != null) {
            this.refreshThread = new Thread(this.refreshTask);
            old.interrupt();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Index 0 selects the hot remote and any other index n selects stored remote n - 1, so index 3
     * selects remote 2; RemoconPanel2 then gets message 100 carrying the resulting current remote
     * id.
     */
    public void selectChannel(int index) {
        MyRemocon.selectRemocon(index != 0 ? index - 1 : RemoconPanel2.REMOCON_HOT);
        Message msg = new Message();
        msg.what = 100;
        msg.arg1 = MyRemocon.currentRemoconId;
        RemoconPanel2.instance.handler.sendMessage(msg);
    }

    public void setAlertMode(boolean alert) {
        // Magenta stays until the refresh thread next posts message 0; the interrupt makes that
        // about 500 ms instead of the next 100 ms tick.
        if (alert) {
            this.setBackgroundColor(Color.MAGENTA);
            this.refreshThread.interrupt();
        } else {
            this.setBackgroundColor(Color.BLACK);
        }
    }

    public void setTitle(String text) {
    }

    /**
     * Chooses the text from MyRemocon.currentRemoconId: the hot-remote label, the stored remote's
     * cleaned name when the id is below getRemoconCount, or empty otherwise; newlines are stripped
     * so the name stays on one line of the title slot.
     */
    public void setTitleID(int index){
        if (MyRemocon.hotRemocon) {
            String text = "";
            if (MyRemocon.currentRemoconId == RemoconPanel2.REMOCON_HOT) {
                text = AppUtil.getStringRes(R.string.menu_hotremocon);
            } else if (MyRemocon.currentRemoconId < MyRemocon.getRemoconCount()) {
                text = MyRemocon.remoconStore.getRemocon(MyRemocon.currentRemoconId).cleanName();
            }
            this.buttons[2].setText(text.replace("\n", ""));
            this.buttons[2].requestLayout();
        } else {
            this.updateTemperature();
        }
    }

    /**
     * Shows ConnectionManager2.timeoutFactor with two decimals and a degree Celsius sign in mode
     * 5, or in mode 6 while ConnectionManager is waiting; every other case blanks the slot. For
     * 23.456 the text is "23.46 ℃ ", using the default locale's decimal separator.
     */
    public void updateTemperature() {
        if (MyRemocon.mode == 6 && ConnectionManager.isWaiting()) {
            this.buttons[2].setText(String.format("%2.2f \u2103 ", Double.valueOf(ConnectionManager2.timeoutFactor)));
        } else if (MyRemocon.mode == 5) {
            this.buttons[2].setText(String.format("%2.2f \u2103 ", Double.valueOf(ConnectionManager2.timeoutFactor)));
        } else {
            this.buttons[2].setText("");
        }
    }
}
