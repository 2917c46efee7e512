/*
 * Builds the remote-control main screen as an absolute layout: a menu strip across the top, a
 * horizontal container below it holding the remocon list panel and a key panel, and overlay
 * buttons and one checkbox placed over them. The key panel is RemoconLayout, or ExtraKeyPanel when
 * the current remocon's deviceType is DEVICE_ZIPPER or DEVICE_HR. relayout rebuilds the view tree
 * whenever the mode changes. That is driven by messages to the handler: 1 rebuilds in place, 10
 * and 11 enter or leave full screen, and 13 resets which controls are visible. Outside use mode,
 * onInterceptTouchEvent watches drags between the two panels and copies, moves or deletes items
 * when the finger lifts. The most recently built layout is kept in a static field, and the overlay
 * buttons and dialogs call back through it.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;

/**
 * Serves as IntCallback through onCode and as ActionDialog.HotkeyCallback through
 * onHotkeySelected, so dialogs can report results back to the layout.
 */
public class MainLayout extends AbsoluteLayout implements IntCallback, ActionDialog.HotkeyCallback {
    final String tag;
    public Context context;
    boolean fullScreen;
    /**
     * Assigned at the end of the constructor, so it always points to the most recently built
     * layout; the full-screen toggle and the hotkey dialog route through it rather than through
     * this.
     */
    static MainLayout instance;
    LinearLayout container;
    LinearLayout extraContainer;
    RemoconPanel2 primaryPanel;
    ExtraKeyPanel tertiaryPanel;
    RemoconLayout secondaryPanel;
    Button[] buttons;
    Thread worker;
    private int firstDelay;
    /**
     * Delay in milliseconds before the constructor posts message 6; 20000 is 20 seconds.
     */
    private int repeatDelay;
    private int sleepDelay;
    public ImageView imageView;
    /**
     * Static, so the same menu view survives a rebuild; relayout removes all children and adds
     * this view back each time.
     */
    public static MainScreenView sharedScreen;
    public boolean enabled;
    private File[] cacheFiles;
    /**
     * Item found under the finger at ACTION_DOWN, from either panel despite the name; ACTION_UP
     * reads its kind and index as the drag source.
     */
    HitResult PrimaryPanelselected;
    /**
     * Key panel item currently highlighted during a drag inside the key panel; ACTION_UP sends it
     * message 1 and clears it.
     */
    HitResult SencondaryPanelselected;
    /**
     * List panel item highlighted with message 0 while something is dragged over the list panel;
     * it gets message 1 when the hover moves on or the finger lifts.
     */
    HitResult primaryHover;
    /**
     * Drag source chosen at ACTION_DOWN: 1 for a list panel item whose kind is not 6, 2 for a key
     * panel item hit in region 0, and 0 for no drag.
     */
    int mode;
    int PrimaryPanelpermission;

    /**
     * A selected hotkey goes as message what=4, arg1=2 to whichever panel is showing: the extra
     * key panel for typeTwo and typeThree devices, the session panel for all others.
     */
    @Override
    public void onHotkeySelected(RemoteCommand[] actions) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = 2;
        msg.obj = actions;

        if (MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER ||
                MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR) {
            tertiaryPanel.postMessage(msg);
        } else {
            secondaryPanel.onKeyResult(msg);
        }
    }

    protected boolean longPressed;

    /**
     * Code 1 may offer the hotkey dialog, then refreshes the list panel, posts message 2 with the
     * current remocon id, and writes a backup. Code 2 opens the search dialog while the store
     * holds fewer than maxCount remocons, and otherwise posts message 2 to the activity's
     * updateHandler. Any other code is ignored.
     */
    @Override
    public void onCode(int code) {
        if (code == 1) {
            RemoconData remocon = MyRemocon.getCurrentRemocon();
            // An empty category skips the hotkey offer. The category match is a plain substring test on
            // the upper-cased name, so "SETTOP BOX" matches as well.
            if (remocon.category.length() > 0) {
                String category = remocon.category.toUpperCase();
                if (category.contains("SETTOP") || category.contains("DVD") ||
                    category.contains("VCR") || category.contains("VTR") ||
                    category.contains("MEDIA") || category.contains("HOME") ||
                        category.contains("BLUERAY")) {
                    // show does not block, so the list refresh and backup below run straight away,
                    // whichever button is pressed later.
                    new AlertDialog.Builder(getContext())
                            .setTitle(AppUtil.getStringRes(R.string.tv_hotkey_title))
                            .setMessage(AppUtil.getStringRes(R.string.tv_hotkey_coment))
                            .setPositiveButton(AppUtil.getStringRes(R.string.essential_accept),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The dialog is given the static instance as its
                                            // callback, so the chosen commands arrive in
                                            // onHotkeySelected.
                                            new ActionDialog(MainLayout.this.context,
                                                    MainLayout.instance).show();
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(AppUtil.getStringRes(R.string.essential_decline),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                            .show();
                }
            }
            primaryPanel.refreshAdapter();

            Message msg = new Message();
            msg.what = 2;
            // arg1 carries the current remocon id to the list panel's handler along with message
            // 2.
            msg.arg1 = MyRemocon.currentRemoconId;
            primaryPanel.handler.sendMessage(msg);

            // The backup is written for every code 1, whether or not the dialog appeared.
            MyRemocon.backupRemocon(MyRemocon.backupFileName);
        } else if (code == 2) {
            // The test is strict less-than: with maxCount 10 and 10 stored remocons, the search
            // dialog is not opened.
            if (MyRemocon.remoconStore.getCount() < MyRemocon.maxCount) {
                new SearchDialog(getContext(), instance, RemoconPanel2.instance.adapter).show();
                // commandSent becomes 1 and retryCount 0 after the dialog is shown; any
                // intercepted touch sets commandSent back to 0.
                AppUtil.commandSent = 1;
                AppUtil.retryCount = 0;
            } else {
                MyRemoconActivity.instance.updateHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Wall-clock milliseconds of the most recent intercepted touch; the constructor also stamps it
     * when no change is pending.
     */
    public long lastTouchTime;

    // positions of the overlay controls, indexed by control id
    final Point[] buttonPositions = new Point[]{
            new Point(310, 665 + AppUtil.bottomOffset - 24),
            new Point(370, 665 + AppUtil.bottomOffset - 24),
            new Point(430, 665 + AppUtil.bottomOffset - 24),
            new Point(110, 665 + AppUtil.bottomOffset - 24),
            new Point(435, 300),
            new Point(435, 350),
            new Point(435, 400),
    };

    // sizes of the overlay controls, indexed by control id
    final Point[] buttonSizes = new Point[]{
            new Point(50, 50),
            new Point(50, 50),
            new Point(50, 50),
            new Point(150, 40),
            new Point(40, 40),
            new Point(40, 40),
            new Point(40, 40),
    };

    /**
     * Indexed by control id, but read only for checkbox ids; control 3 takes the alignment string,
     * and the buttons never read a label.
     */
    String[] buttonLabels = new String[]{
            "",
            "",
            "",
            AppUtil.getStringRes(R.string.alignment),
    };

    CheckBox[] checkBoxes;
    /**
     * Control ids of the six buttons. Button i takes buttonPositions[buttonIds[i]] and
     * buttonSizes[buttonIds[i]], so buttons[3] uses control 4 at (435, 300), 40 by 40. Id 3 is
     * skipped because it belongs to the checkbox.
     */
    int[] buttonIds = new int[]{0, 1, 2, 4, 5, 6};
    /**
     * The single checkbox uses control 3: x 110, 150 wide and 40 tall.
     */
    int[] checkBoxIds = new int[]{3};
    int pendingState;

    public void refresh() {
        if (primaryPanel != null) {
            primaryPanel.refreshAdapter();
        }
    }

    /**
     * The message is copied before sending, because a Message that has already been sent cannot be
     * queued again, and the original stays with the caller.
     */
    public void forwardMessage(Message m) {
        if (primaryPanel != null) {
            Message temp = new Message();
            temp.copyFrom(m);
            primaryPanel.handler.sendMessage(temp);
        }
    }

    /**
     * Runs on the looper of the thread that builds the layout. MyRemocon receives it through
     * setHandler, so other code can post layout requests here; values of what not listed below do
     * nothing.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                case 4: {
                    int wid = MyRemocon.smallWidth;
                }
                break;
                // Rebuilds in the current mode, for example after a drag has removed a key.
                case 1:
                    relayout(fullScreen);
                    break;
                // Passes the request on to the menu strip as its own message 13; skipped while no
                // MainScreenView exists.
                case 5: {
                    MainScreenView menu = MainScreenView.instance;
                    if (menu != null) {
                        menu.handler.sendEmptyMessage(13);
                    }
                }
                break;
                case 13: {
                    // In use mode only the full-screen toggle stays visible. Zoom buttons
                    // show only for devices other than typeTwo and typeThree, and only when the
                    // isUseZoom preference is on.
                    if (MyRemocon.useMode) {
                        checkBoxes[0].setVisibility(View.INVISIBLE);

                        buttons[0].setVisibility(View.INVISIBLE);
                        buttons[1].setVisibility(View.INVISIBLE);


                        buttons[2].setBackgroundResource(R.drawable.unfull);
                        buttons[2].setVisibility(View.VISIBLE);
                        if (MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER ||
                                MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR) {
                            if (buttons[3] == null)return;
                            buttons[3].setVisibility(View.INVISIBLE);
                            buttons[4].setVisibility(View.INVISIBLE);
                            buttons[5].setVisibility(View.INVISIBLE);
                        } else {
                            if (AppUtil.getBooleanPref("isUseZoom",true) && MyRemocon.useMode) {
                                if (buttons[3] == null)return;
                                buttons[3].setVisibility(View.VISIBLE);
                                buttons[4].setVisibility(View.VISIBLE);
                                buttons[5].setVisibility(View.VISIBLE);
                            }else {
                                if (buttons[3] == null)return;
                                buttons[3].setVisibility(View.INVISIBLE);
                                buttons[4].setVisibility(View.INVISIBLE);
                                buttons[5].setVisibility(View.INVISIBLE);
                            }

                        }
                    } else {
                        // Edit mode hides both hotkey buttons, the full-screen toggle and the zoom
                        // buttons, and shows the alignment checkbox only for devices other than
                        // DEVICE_ZIPPER and DEVICE_HR.
                        buttons[0].setVisibility(View.INVISIBLE);
                        buttons[1].setVisibility(View.INVISIBLE);


                        buttons[2].setBackgroundResource(R.drawable.unfull);
                        buttons[2].setVisibility(View.INVISIBLE);
                        if (buttons[3] != null) {
                            buttons[3].setVisibility(View.INVISIBLE);
                            buttons[4].setVisibility(View.INVISIBLE);
                            buttons[5].setVisibility(View.INVISIBLE);
                        }

                        if (MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER ||
                                MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR) {
                            // layoutMode 16 is the value the checkbox shows as unchecked; these
                            // two device types get it with no visible checkbox to change it.
                            MyRemocon.getCurrentRemocon().layoutMode = 16;
                            checkBoxes[0].setVisibility(View.INVISIBLE);
                        } else {
                            checkBoxes[0].setVisibility(View.VISIBLE);

                            // Checked stands for any layoutMode other than 16, matching the click
                            // handler, which sets 0 when checked.
                            if (MyRemocon.getCurrentRemocon().layoutMode == 16) {
                                checkBoxes[0].setChecked(false);
                            } else {
                                checkBoxes[0].setChecked(true);
                            }
                        }
                    }
                }
                break;
            // Shows the list panel once: a message 0 arriving while pendingState is not 1 sets it
            // to 1, and later ones return early.
            case 0:
                if (pendingState == 1) return;
                pendingState = 1;

                if (primaryPanel == null) return;
                 primaryPanel.setVisibility(View.VISIBLE);



                break;

            // Enters the wide layout, returning at once if already in it so a repeated request
            // does not rebuild twice. fullScreen is set only after relayout has rebuilt the tree.
            case 10:
                 if (fullScreen) {
                    return;
                }
                relayout(true);
                fullScreen = true;
                 // MainScreenView.instance must exist by this point. The constructor creates one through
                 // sharedScreen.
                 MainScreenView.instance.handler.sendEmptyMessage(8);
                 break;
            // Mirror of 10: leaves the wide layout only when in it, then asks the menu strip to
            // refresh with its message 8.
            case 11:
                if (!fullScreen) return;
                relayout(false);
                fullScreen = false;
                 MainScreenView.instance.handler.sendEmptyMessage(8);
                 break;
            }
        }
    };
    /**
     * Builds every panel and control once, and the later calls to relayout reuse these same views.
     * The order matters: the buttons and checkBoxes arrays are indexed inside relayout, and
     * sharedScreen is added there, so all of them must exist before the final relayout call.
     */
    public MainLayout(Context c) {
        super(c);
        tag = "MainLayout";
        enabled = false;
         PrimaryPanelpermission = 0xff000000;
        PrimaryPanelselected = null;
        SencondaryPanelselected = null;
        primaryHover = null;
        mode = 0;
        pendingState = 1;
        container = null;
        extraContainer = null;
        imageView = null;
        // Delays in milliseconds: 20000 is 20 seconds and 600000 is 10 minutes.
        firstDelay = 20000;
        enabled = false;
        repeatDelay = 20000;
        sleepDelay = 600000;
        worker = null;
        cacheFiles = null;
        context = c;
        // From here on, MyRemocon can post messages to this layout.
        MyRemocon.setHandler(handler);

        // A new menu view replaces any earlier shared one. Message 8 then goes to
        // MainScreenView.instance and is skipped if that is still null.
        sharedScreen = new MainScreenView(c);
        sharedScreen.setBackgroundColor(0xff000000);
        MainScreenView menu = MainScreenView.instance;
        if (menu != null) {
            menu.handler.sendEmptyMessage(8);
        }

        container = new LinearLayout(c);
        container.setOrientation(LinearLayout.HORIZONTAL);
        primaryPanel = new RemoconPanel2(c);
        primaryPanel.setBackgroundColor(0xff000000);

        secondaryPanel = new RemoconLayout(c);
        secondaryPanel.setBackgroundColor(0xff000000);
        secondaryPanel.setPadding(0, 0, 0, 0);

        tertiaryPanel = new ExtraKeyPanel(c);
        tertiaryPanel.setBackgroundColor(0xff000000);
        tertiaryPanel.setPadding(0, 0, 0, 0);

        container.setBackgroundColor(0xff000000);

        // The arrays are sized from the id tables, giving six buttons and one checkbox.
        buttons = new Button[buttonIds.length];
        checkBoxes = new CheckBox[checkBoxIds.length];

        for (int i = 0; i < checkBoxIds.length; i++) {
            int checkBoxId = checkBoxIds[i];
            checkBoxes[i] = new CheckBox(context);
            // The view id is the array index, not the control id, so the click handler tests id 0
            // for checkBoxes[0].
            checkBoxes[i].setId(i);
            checkBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            checkBoxes[i].setText(buttonLabels[checkBoxId]);
            checkBoxes[i].setTextColor(0xffffffff);
            // Checking calls rebalance and sets layoutMode 0. Unchecking switches 0 to 16 and then
            // runs layout and applyScale; when the mode was already something other than 0 it
            // returns without a rebuild. Every path that changes the mode ends in
            // secondaryPanel.rebuild.
            checkBoxes[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();

                    if (id == 0) {
                        if (checkBoxes[0].isChecked()) {
                            MyRemocon.getCurrentRemocon().rebalance();
                            MyRemocon.getCurrentRemocon().layoutMode = 0;
                        } else {
                            if (MyRemocon.getCurrentRemocon().layoutMode == 0) {
                                MyRemocon.getCurrentRemocon().layoutMode = 16;
                                MyRemocon.getCurrentRemocon().layout();
                                MyRemocon.getCurrentRemocon().applyScale();
                            } else {
                                return;
                            }
                        }

                        secondaryPanel.rebuild();
                    }
                }
            });
        }

        // Images are listed by array index, parallel to buttonIds. Index 2 uses the same image for
        // both states, and relayout and message 13 later swap its background between full and
        // unfull.
        int[] resIds = new int[]{
                R.drawable.hotkeyplus,
                R.drawable.menu_macro_full_n,
                R.drawable.full,
                R.drawable.zoomminus_n,
                R.drawable.zoomplus_n,
                R.drawable.zoomhome_n
        };

        int[] pressIds = new int[]{
                R.drawable.hotkeyplus_press,
                R.drawable.menu_macro_full_p,
                R.drawable.full,
                R.drawable.zoomminus_p,
                R.drawable.zoomplus_p,
                R.drawable.zoomhome_p
        };

        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = new Button(context);

            int id = buttonIds[i];
            int resId = resIds[i];
            int pressId = pressIds[i];

            // Each button decodes two bitmaps. The pressed, focused and selected states show the
            // second; the empty state set matches every state, so it has to stay last or it would
            // hide the others.
            Bitmap b1 = BitmapFactory.decodeResource(getResources(), resId);
            Bitmap b2 = BitmapFactory.decodeResource(getResources(), pressId);
            BitmapDrawable bmp1 = new BitmapDrawable(b1);
            BitmapDrawable bmp2 = new BitmapDrawable(b2);
            StateListDrawable list = new StateListDrawable();
            list.addState(new int[]{android.R.attr.state_pressed}, bmp2);
            list.addState(new int[]{android.R.attr.state_focused}, bmp2);
            list.addState(new int[]{android.R.attr.state_selected}, bmp2);
            list.addState(new int[]{}, bmp1);

            buttons[i].setBackgroundDrawable(list);
            // As with the checkbox, the id is the array index, so id 3 below is buttons[3], the
            // zoom-out image placed at control 4.
            buttons[i].setId(i);
            buttons[i].setGravity(Gravity.CENTER);
            buttons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int id = view.getId();
                    double fontSize = 0;
                    // Ids 0 and 1 both open a group dialog: the macro group selector when group
                    // settings have entries, and otherwise the remocon group dialog, after
                    // stopping voice recognition if it is running.
                    if (id == 0 || id == 1) {
                        if (AppUtil.getGroupSettings().entries.size() > 0) {
                            GroupSelectDialog dialog = GroupSelectDialog.getInstance(context);
                            dialog.setMacroGroup(AppUtil.getGroupSettings());
                            dialog.refreshLayout();
                            dialog.show();
                            AppUtil.logSelectContent("MacroCmd", "Enter");
                        } else {
                            if (MyRemocon.voiceActive) {
                                MyRemoconActivity.instance.stopVoiceRecognition();
                                MainScreenView.instance.handler.sendEmptyMessage(13);
                            }

                            // setCancelable(false) keeps the back key and taps outside the dialog
                            // from dismissing it.
                            Dialog d = RemoconGroupDialog.getInstance(context);
                            d.show();
                            d.setCancelable(false);
                        }
                    } else if (id == 2) {
                        // The full-screen toggle works only in use mode. It posts 11 or 10,
                        // and the handler then checks the state again.
                        if (MyRemocon.useMode) {
                            MainLayout.instance.handler.sendEmptyMessage(instance.fullScreen
                                    ? 11 : 10);
                        } else return;
                    } else if (id == 3) {
                        // Zoom out by 0.1. From 0.5 the scale becomes 0.4 and the key panel
                        // rebuilds; from 0.25 it becomes 0.15, is set to 0.2, and the method
                        // returns without a rebuild.
                        double interval = 0.1;
                        MyRemocon.getCurrentRemocon().scale -= interval;
                        fontSize = MyRemocon.getCurrentRemocon().scale;
                        if (fontSize < 0.2) {
                            MyRemocon.getCurrentRemocon().scale = 0.2;
                            return;
                        }
                        secondaryPanel.rebuild();
                    } else if (id == 4) {
                        // Zoom in mirrors zoom out with an upper bound of 1.0: 0.95 becomes 1.05,
                        // is set back to 1.0, and no rebuild happens.
                        double interval = 0.1;
                        MyRemocon.getCurrentRemocon().scale += interval;
                        fontSize = MyRemocon.getCurrentRemocon().scale;
                        if (fontSize > 1.0) {
                            MyRemocon.getCurrentRemocon().scale = 1.0;
                            return;
                        }
                        secondaryPanel.rebuild();
                    } else if (id == 5) {
                        // Reset sets the scale to 0.8 and always rebuilds, with no clamping
                        // needed.
                        double fontSize1 = 0.8;
                        MyRemocon.getCurrentRemocon().scale = fontSize1;
                        secondaryPanel.rebuild();
                    }
                }
            });
        }

        setOnLongClickListener(longClickListener);

        // instance is assigned only after every control exists, so callbacks made through it find
        // a complete layout.
        instance = this;

        if (MyRemocon.useDefault) {
            handler.sendEmptyMessageDelayed(4, 5000);
        }

        // When no change is pending, message 6 is scheduled after repeatDelay (20 seconds) and the
        // touch clock starts.
        if (!MyRemocon.pendingChange) {
            handler.sendEmptyMessageDelayed(6, repeatDelay);
            lastTouchTime = System.currentTimeMillis();
        }

        // relayout writes the same value back to MyRemocon.largeLayout. fullScreen mirrors it so
        // that messages 10 and 11 start from the matching state.
        relayout(MyRemocon.largeLayout);
        fullScreen = MyRemocon.largeLayout;
    }

    /**
     * Returning false leaves the long press unconsumed, so the rest of the event handling still
     * runs.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (!longPressed) {
                longPressed = true;
            }
            return false;
        }
    };


    /**
     * Rebuilds the whole view tree. Menu strip at y 0..60, the panel container below it, then the
     * overlay controls added last so they draw on top. Also records the mode in
     * MyRemocon.largeLayout.
     */
    public void relayout(boolean wideLayout) {
        // Both removals are needed: otherwise the container keeps its panel children, and adding a
        // view that still has a parent throws.
        container.removeAllViews();
        removeAllViews();

        PositionLayoutParams img = new PositionLayoutParams(MyRemocon.smallWidth, 60, 0, 0);
        addView(sharedScreen, img);
        MyRemocon.largeLayout = wideLayout;
         // The wide layout fills the container with the key panel alone, smallWidth by
         // screenHeight, and leaves the list panel out.
         if (wideLayout) {
            PositionLayoutParams lp2 = new PositionLayoutParams(MyRemocon.smallWidth, MyRemocon.screenHeight, 0, 60);
            addView(container, lp2);

            // The container's children get sizes through AppUtil.scaleX and scaleY, while the
            // absolute placements in this method pass raw values.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtil.scaleX(MyRemocon.smallWidth), AppUtil.scaleY(MyRemocon.screenHeight));
            if (MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER ||
                    MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR) {
                container.addView(tertiaryPanel, lp);
                if (buttons[3] != null) {
                    buttons[3].setVisibility(View.INVISIBLE);
                    buttons[4].setVisibility(View.INVISIBLE);
                    buttons[5].setVisibility(View.INVISIBLE);
                }
                tertiaryPanel.refreshLayout();
            } else {
                container.addView(secondaryPanel, lp);
                // Zoom buttons appear only in use mode with the isUseZoom preference on, which
                // counts as true when unset.
                if (AppUtil.getBooleanPref("isUseZoom",true) && MyRemocon.useMode) {
                    if (buttons[3] != null) {
                        buttons[3].setVisibility(View.VISIBLE);
                        buttons[4].setVisibility(View.VISIBLE);
                        buttons[5].setVisibility(View.VISIBLE);
                    }
                }else {
                    if (buttons[3] != null) {
                        buttons[3].setVisibility(View.INVISIBLE);
                        buttons[4].setVisibility(View.INVISIBLE);
                        buttons[5].setVisibility(View.INVISIBLE);
                    }
                }

                secondaryPanel.rebuild();
            }
            container.setOrientation(LinearLayout.HORIZONTAL);
        } else {
            // The normal layout puts the list panel, margin wide and screenWidth tall, beside the
            // key panel, smallHeight wide and screenHeight tall.
            int w = MyRemocon.margin;
            int h = MyRemocon.screenWidth;

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(AppUtil.scaleX(w), AppUtil.scaleY(h));
            container.addView(primaryPanel, lp);

            w = MyRemocon.smallHeight;
            h = MyRemocon.screenHeight;

            lp = new LinearLayout.LayoutParams(AppUtil.scaleX(w), AppUtil.scaleY(h));
            if (MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER ||
                    MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR) {
                container.addView(tertiaryPanel, lp);
                if (buttons[3] != null) {
                    buttons[3].setVisibility(View.INVISIBLE);
                    buttons[4].setVisibility(View.INVISIBLE);
                    buttons[5].setVisibility(View.INVISIBLE);
                }
                tertiaryPanel.refreshLayout();
            } else {
                container.addView(secondaryPanel, lp);
                if (AppUtil.getBooleanPref("isUseZoom",true)&& MyRemocon.useMode) {
                    if (buttons[3] != null) {
                        buttons[3].setVisibility(View.VISIBLE);
                        buttons[4].setVisibility(View.VISIBLE);
                        buttons[5].setVisibility(View.VISIBLE);
                    }
                }else {
                    if (buttons[3] != null) {
                        buttons[3].setVisibility(View.INVISIBLE);
                        buttons[4].setVisibility(View.INVISIBLE);
                        buttons[5].setVisibility(View.INVISIBLE);
                    }
                }

                secondaryPanel.rebuild();
            }

            PositionLayoutParams lp2 = new PositionLayoutParams(MyRemocon.smallWidth, MyRemocon.screenHeight, 0, 60);
            addView(container, lp2);
            // Placed at the top over 480 by 60 only when set; the constructor leaves it null.
            if (extraContainer != null) {
                PositionLayoutParams lp4 = new PositionLayoutParams(480, 60, 0, 0);
                addView(extraContainer, lp4);
            }
        }

        // Each control is placed from its control id; for example, the checkbox with id 3 goes at
        // (110, 665 + bottomOffset - 24) in a 150 by 40 box.
        for (int i = 0; i < checkBoxIds.length; i++) {
            int id = checkBoxIds[i];
            CheckBox b = checkBoxes[i];
            if (b != null) {
                Point size = buttonSizes[id];
                Point pos = buttonPositions[id];
                PositionLayoutParams lp2 = new PositionLayoutParams(size.x, size.y, pos.x, pos.y);
                addView(b, lp2);
            }
        }

        for (int i = 0; i < buttonIds.length; i++) {
            int id = buttonIds[i];
            Button b = buttons[i];
            if (b != null) {
                Point size = buttonSizes[id];
                Point pos = buttonPositions[id];
                PositionLayoutParams lp2 = new PositionLayoutParams(size.x, size.y, pos.x, pos.y);
                addView(b, lp2);
            }
        }

        // The wide layout hides buttons[0] and the checkbox, shows buttons[1], and gives the
        // toggle the full image without changing its visibility. In the narrow layout, use mode
        // shows only the toggle, while edit mode hides the three buttons and shows the checkbox
        // except for DEVICE_ZIPPER and DEVICE_HR.
        if (wideLayout) {
            checkBoxes[0].setVisibility(View.INVISIBLE);
            buttons[0].setVisibility(View.INVISIBLE);
            buttons[1].setVisibility(View.VISIBLE);
            buttons[2].setBackgroundResource(R.drawable.full);
         } else {
            if (MyRemocon.useMode) {
                checkBoxes[0].setVisibility(View.INVISIBLE);
                buttons[0].setVisibility(View.INVISIBLE);
                buttons[1].setVisibility(View.INVISIBLE);
                buttons[2].setBackgroundResource(R.drawable.unfull);
                buttons[2].setVisibility(View.VISIBLE);
            } else {
                buttons[0].setVisibility(View.INVISIBLE);
                buttons[1].setVisibility(View.INVISIBLE);
                buttons[2].setBackgroundResource(R.drawable.unfull);
                buttons[2].setVisibility(View.INVISIBLE);
                if (MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER ||
                        MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR) {
                    checkBoxes[0].setVisibility(View.INVISIBLE);
                } else {
                    checkBoxes[0].setVisibility(View.VISIBLE);

                    if (MyRemocon.getCurrentRemocon().layoutMode == 16) {
                        checkBoxes[0].setChecked(false);
                    } else {
                        checkBoxes[0].setChecked(true);
                    }
                }
            }
        }
    }

    // Tracks drag-and-drop of items between the remocon list and the key panel
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        // top and top2 hold the same value: y relative to the container's top, which is where both
        // panels are hit-tested.
        int t = container.getTop();
        int top = y - t;
        int top2 = y - container.getTop();
        RemoconButton2 button;

        // Every touch, including those in use mode, resets commandSent and stamps lastTouchTime
        // before the early return below.
        AppUtil.commandSent = 0;
        lastTouchTime = System.currentTimeMillis();

        // Panel bounds are shifted down by the container's top so they can be compared with the
        // raw event y.
        Rect r1 = new Rect();
        r1.set(primaryPanel.getLeft(), primaryPanel.getTop() + container.getTop(),
                primaryPanel.getRight(), primaryPanel.getBottom() + container.getTop());

        Rect r2 = new Rect();
        r2.set(secondaryPanel.getLeft(), secondaryPanel.getTop() + container.getTop(),
                secondaryPanel.getRight(), secondaryPanel.getBottom() + container.getTop());

        // In use mode, touches pass straight to the children and no drag tracking happens.
        if (MyRemocon.useMode) {
            return false;
        }
        switch (action) {
            // Clears the drag flags and picks the drag source. A key panel hit adds the scroll
            // offset, so with scrollY 300, a touch at top2 50 tests item position 350.
            case MotionEvent.ACTION_DOWN: {
                secondaryPanel.dragging = false;
                secondaryPanel.longPressReady = false;
                primaryPanel.dragging = false;
                PrimaryPanelselected = null;
                if (r1.contains(x, y)) {
                    PrimaryPanelselected = primaryPanel.hitTest(x, top);
                    if (PrimaryPanelselected != null) {
                        // A list panel item of kind 6 is never a drag source.
                        mode = (PrimaryPanelselected.kind != 6) ?
                                1 : 0;
                    }
                } else if (r2.contains(x, y)) {
                    PrimaryPanelselected = secondaryPanel.hitTest(x,
                            secondaryPanel.scrollContainer.getScrollY() + top2);
                    if (PrimaryPanelselected != null) {
                        mode = (secondaryPanel.hitRegion(x, top2) ==
                                0) ? 2 : 0;
                    }
                } else {
                    mode = 0;
                }

                // A miss in either panel also ends with mode 0.
                if (PrimaryPanelselected == null) {
                    mode = 0;
                }
            }
            return false;
            // The highlights are cleared with message 1 first. The drop is then resolved only when
            // the finger lifts over the list panel and an item was picked at ACTION_DOWN.
            case MotionEvent.ACTION_UP:
                if (primaryHover != null) {
                    ((RemoconButton2)primaryHover.view).getHandler().sendEmptyMessage(1);
                    primaryHover = null;
                }
                if (SencondaryPanelselected != null) {
                    ((RemoconButton2)SencondaryPanelselected .view).getHandler().sendEmptyMessage(1);
                    SencondaryPanelselected =null;
                }
                 if (r1.contains(x, y)) {
                    HitResult hitResult = primaryPanel.hitTest(x, top);
                    if (hitResult != null) {
                        if (PrimaryPanelselected != null) {
                            int from = PrimaryPanelselected.kind;
                            // A source of kind 2 dropped on a kind 6 item removes that remocon,
                            // stores the store's scroll position on the current remocon, sets
                            // MyRemocon.saving, and posts message 2 with the current id to the
                            // list panel.
                            if (from == 2) {
                                if (hitResult.kind == 6) {
                                    primaryPanel.removeRemoconAt(PrimaryPanelselected.index);
                                    MyRemocon.getCurrentRemocon().scrollY = MyRemocon.remoconStore.getScrollPosition();
                                    MyRemocon.saving = true;

                                    Message msg = AppUtil.createMessage(2,
                                            null, MyRemocon.currentRemoconId, 0);
                                    primaryPanel.handler.sendMessage(msg);
                                }
                            } else if (from == 4) {
                                RemoconButton button1 = MyRemocon.getCurrentRemocon().getAt
                                        (PrimaryPanelselected.index);
                                if (hitResult.kind != 6) {
                                    // A key with no extra, or with an extra of TYPE_SEND_COMMAND,
                                    // is not copied.
                                    if (button1.getExtra() == null ||
                                            button1.getExtra().type == RemoteCommand.TYPE_SEND_COMMAND) {
                                        return false;
                                    }
                                    int position = hitResult.index;
                                    // Dropping onto the current remocon's own entry does nothing.
                                    if (position == MyRemocon.currentRemoconId) return false;

                                    // An ordinary target always gets a copy. REMOCON_HOT accepts
                                    // one only when the extra has data; otherwise the activity
                                    // gets updateHandler message 1.
                                    if (position != RemoconPanel2.REMOCON_HOT) {
                                        RemoconButton button2 = button1.copy();
                                        // An empty label is filled with the current remocon's
                                        // cleanName unless MyRemocon.isDefault is set.
                                        if (button2.getText().isEmpty() && !MyRemocon.isDefault) {
                                            String label = MyRemocon.getCurrentRemocon().cleanName();
                                            button2.setText(label);
                                        }
                                        // For a target in layoutMode 16, setBounds gets 30 and 100
                                        // along with the copy's own width and height.
                                        if (MyRemocon.getRemoconById(hitResult.index).
                                                layoutMode == 16 ) {
                                            button2.setBounds(30, 100, button2.getWidth(),
                                                    button2.getHeight());
                                        }

                                        MyRemocon.getRemoconById(hitResult.index).addItem(button2);
                                        ((RemoconButton2)hitResult.view).getHandler()
                                                .sendEmptyMessage(1);
                                        return false;
                                    } else if (button1.extra.hasData()) {
                                        RemoconButton button2 = button1.copy();
                                        if (button2.getText().isEmpty() && !MyRemocon.isDefault) {
                                            String label = MyRemocon.getCurrentRemocon().cleanName();
                                            button2.setText(label);
                                        }

                                        MyRemocon.getRemoconById(hitResult.index).addItem(button2);
                                        ((RemoconButton2)hitResult.view).getHandler()
                                                .sendEmptyMessage(1);
                                    } else {
                                        MyRemoconActivity.instance.updateHandler.
                                                sendEmptyMessage(1);
                                        return false;
                                    }
                                } else {
                                    // After the removal, message 1 rebuilds the layout without
                                    // that key, and the drop target gets message 1 to clear its
                                    // highlight.
                                    MyRemocon.getCurrentRemocon().removeAt(PrimaryPanelselected.index);
                                    handler.sendEmptyMessage(1);
                                    ((RemoconButton2)hitResult.view).getHandler()
                                            .sendEmptyMessage(1);
                                    if (MyRemocon.getCurrentRemoconId() != RemoconPanel2.REMOCON_HOT) {
                                        return false;
                                    }
                                }

                                // Reached only after a copy onto REMOCON_HOT, or a removal while
                                // the current remocon is REMOCON_HOT; every other path has already
                                // returned.
                                MyRemocon.widgetEnabled = true;
                            }
                        }
                    }
                }
                return false;
            // A drag counts only when the panel that owned the ACTION_DOWN reports dragging. Then
            // the list panel's menuButtons[1] is made visible.
            case MotionEvent.ACTION_MOVE: {
                boolean dragging = (mode == 1 && primaryPanel.dragging) ||
                        (mode == 2 && secondaryPanel.dragging);
                if (dragging) {
                    primaryPanel.menuButtons[1].setVisibility(View.VISIBLE);
                }

                // Over the list panel, the hovered item gets message 0 and the previous one gets
                // message 1; staying on the same index only re-sends 0.
                if (r1.contains(x, y) && dragging) {
                    HitResult hitResult = primaryPanel.hitTest(x, top);
                    if (hitResult != null) {
                        RemoconButton2 remoconButton2;
                        remoconButton2 =  (RemoconButton2)hitResult.view;
                        if (primaryHover != null) {
                            if (primaryHover.index == hitResult.index) {
                                remoconButton2.getHandler().sendEmptyMessage(0);
                                return false;
                            }
                            remoconButton2.getHandler().sendEmptyMessage(0);
                            ((RemoconButton2) primaryHover.view).getHandler().sendEmptyMessage(1);
                        }else {
                            remoconButton2.getHandler().sendEmptyMessage(0);
                        }
                        primaryHover = hitResult;
                    }
                    return false;
                }

                // Hovering in the key panel requires the key panel to be the source. Regions 0 and
                // 1 pass the check below, and any other region returns.
                if (!r2.contains(x, y) || mode != 2 || !secondaryPanel.dragging) {
                    return false;
                }
                int area = secondaryPanel.hitRegion(x, top2);
                if ((area != 0 || mode != 2) && area != 1) {
                    return false;
                }
                HitResult hitResult = secondaryPanel.hitTest(x, top2 +
                        secondaryPanel.scrollContainer.getScrollY());
                if (hitResult == null) return false;
                button = (RemoconButton2)hitResult.view;
                // The same highlight rules as for the list panel: the first hit is highlighted and
                // remembered, a new index moves the highlight, and the same index re-sends message
                // 0.
                if (SencondaryPanelselected == null) {
                    button.getHandler().sendEmptyMessage(0);
                    SencondaryPanelselected = hitResult;
                    return false;
                }
                if (SencondaryPanelselected.index != hitResult.index) {
                    button.getHandler().sendEmptyMessage(0);
                    ((RemoconButton2)SencondaryPanelselected.view).getHandler().sendEmptyMessage(1);
                    SencondaryPanelselected = hitResult;
                    return false;
                }

                button.getHandler().sendEmptyMessage(0);
                return false;
            }
        }
        // False on every path, so this layout never takes the gesture away from its children.
        return false;
    }

}
