/*
 * Shows a dialog for picking a saved device and connecting to it, deleting it, opening a web page
 * or video, or confirming a change of mode. onCreate builds a NoticeLayout whose constructor
 * creates every view from parallel slot tables and wires all button handlers, with state shared
 * through static fields of ConnectionManager2, MyRemocon, AppUtil and MyRemoconActivity.instance.
 * The spinner's entries live in the dialog's items and adapter fields so the delete handler can
 * edit the list in place. The handler accepts message 0 carrying a String, passes the text on to
 * ProgressDialog2 or a toast, and closes the dialog.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.Locale;

public class WifiNoticeDialog extends Dialog {
    /**
     * Set in onCreate rather than in the constructor, so it keeps pointing at the previous dialog
     * until show() first runs onCreate on a new one.
     */
    static WifiNoticeDialog instance;
    public Context context = null;

    NoticeLayout noticeView = null;

    boolean shown = false;
    TextView[] labels = null;
    Button[] buttons = null;
    CheckBox[] checkBoxes = null;
    EditText[] editFields = null;
    Spinner[] spinners = null;

    ArrayList items = null;
    StringSpinnerAdapter adapter = null;

    /**
     * Only what == 0 is handled, and its obj must be a String. If the ProgressDialog2 for the main
     * activity is on screen the text is passed to it as message 0, otherwise it appears as a long
     * toast; either way this dialog then closes. Other codes are ignored.
     */
    public Handler handler = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0) {
                String str = (String)msg.obj;
                if(ProgressDialog2.getInstance(MyRemoconActivity.instance).isShowing())
                    ProgressDialog2.getInstance(MyRemoconActivity.instance).handler.sendMessage(AppUtil.createMessage(0, str, 0, 0));
                else Toast.makeText(MyRemoconActivity.instance, str, Toast.LENGTH_LONG).show();
                WifiNoticeDialog.this.dismiss();
            }
        }
    };

    @Override
    public void onBackPressed() {
        this.dismiss();
        super.onBackPressed();
    }

    public WifiNoticeDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        noticeView = new NoticeLayout(getContext());
        setContentView(noticeView);
        setTitle(AppUtil.getStringRes(R.string.comment_wifinotice5));
        // The title view is looked up after setTitle so the platform title can be recoloured and
        // resized; its size is set in pixels, scaled by AppUtil.scaleY.
        TextView title = (TextView)findViewById(android.R.id.title);
        title.setTextColor(0xfff5f5f5);
        title.setBackgroundColor(0xff161616);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));

    }

    /**
     * Absolute layout holding every control. Slot k of startPoints, endPoints and labels describes
     * one control, and textIndices, buttonIndices and spinnerIndices pick which slots become text,
     * buttons and the spinner: slots 3 and 4 are text, 5 is the spinner, and 0, 1, 2, 6, 7 and 8
     * are buttons.
     */
    private class NoticeLayout extends AbsoluteLayout {
        private Context context;

        final Point[] endPoints = {    new Point(0, 0),    new Point(60, 0),    new Point(360, 0),
                new Point(0, 60), new Point(0, 100), new Point(0, 220),
                new Point(0, 300), new Point(210, 300), new Point(0, 380)};
        /**
         * Each slot's pair here is passed both as the first two PositionLayoutParams arguments and
         * as the size arguments of createRoundedBitmap, so a control's background is built from
         * the same numbers as its slot.
         */
        final Point[] startPoints = {    new Point(50, 50),    new Point(50, 50),    new Point(50, 50),
                new Point(400, 60), new Point(400, 100), new Point(400, 50),
                new Point(190, 50), new Point(190, 50), new Point(400, 50)};
        /**
         * Text per slot: the three icon buttons and the two text slots start empty, and slot 5's
         * text becomes the spinner's first, placeholder entry. This array shadows the dialog's
         * TextView array of the same name, so inside this class labels means these strings.
         */
        final String[] labels = {        "",        "",        "",
                "",        "",        AppUtil.getStringRes(R.string.comment_wifinotice2),
                AppUtil.getStringRes(R.string.comment_wifinotice3),        AppUtil.getStringRes(R.string.btn_delete),
                AppUtil.getStringRes(R.string.comment_wifinotice7)};
        /**
         * Indexed by button order (0 to 5), not by slot number; only the first six of the seven
         * entries are read.
         */
        int[] normalIcons = {R.drawable.help_icon_n,    R.drawable.video_n,    R.drawable.btn_exit_n,
                R.drawable.btn_noselector_n, R.drawable.btn_noselector_n,
                R.drawable.btn_noselector_n, R.drawable.btn_noselector_n};
        int[] pressedIcons = {R.drawable.help_icon_p,    R.drawable.video_p,    R.drawable.btn_exit_p,
                R.drawable.btn_noselector_p, R.drawable.btn_noselector_p,
                R.drawable.btn_noselector_p, R.drawable.btn_noselector_p};
        final int[] textIndices = {3, 4};
        /**
         * A button's tag is its position in this array, not its slot, so the click switch sees 0
         * web page, 1 video, 2 close, 3 connect (slot 6), 4 delete (slot 7) and 5 change of mode
         * (slot 8).
         */
        final int[] buttonIndices = {0, 1, 2, 6, 7, 8};
        final int[] spinnerIndices = {5};

        /**
         * Scratch fields reused on every loop pass while building backgrounds; after construction
         * they hold only the last control's values.
         */
        Bitmap normalBitmap = null;
        Bitmap pressedBitmap = null;
        Bitmap scratchBitmap = null;
        Bitmap scratchBitmap2 = null;
        StateListDrawable stateDrawable = null;
        Bitmap normalScaled = null;
        Bitmap pressedScaled = null;
        Bitmap tmpBitmap1 = null;
        Bitmap tmpBitmap2 = null;

        BitmapDrawable normalDrawable = null;
        BitmapDrawable pressedDrawable = null;
        BitmapDrawable focusDrawable = null;
        BitmapDrawable selectedDrawable = null;

        NoticeLayout(Context context) {
            super(context);
            this.context = context;

            setBackgroundColor(0xff646464);
            setPadding(AppUtil.scaleX(20), AppUtil.scaleY(10), AppUtil.scaleX(20), AppUtil.scaleY(20));

            WifiNoticeDialog.this.labels = new TextView[textIndices.length];
            for(int i = 0; i < textIndices.length; ++i) {
                int inx = textIndices[i];
                WifiNoticeDialog.this.labels[i] = new TextView(this.context);
                WifiNoticeDialog.this.labels[i].setText(this.labels[inx]);
                WifiNoticeDialog.this.labels[i].setTextColor(0xffeeeeee);
                // The second label (slot 4) is centred; it is the one that receives the
                // access-point message below.
                if(i == 1) WifiNoticeDialog.this.labels[i].setGravity(Gravity.CENTER);
                else WifiNoticeDialog.this.labels[i].setGravity(Gravity.LEFT);
                WifiNoticeDialog.this.labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                addView(WifiNoticeDialog.this.labels[i], new PositionLayoutParams(startPoints[inx].x, startPoints[inx].y, endPoints[inx].x, endPoints[inx].y));
            }
            // When wifiApFlag is set, the second label shows the saved device id with its label
            // and the access-point address; each address element is masked with 0xff so a value of
            // -64 prints as 192.
            if(ConnectionManager2.wifiApFlag) {
                String remocon = ConnectionManager2.getDeviceLabel(ConnectionManager2.savedId);
                String msg = AppUtil.getStringRes(R.string.comment_wifinotice6) + "\n" + ConnectionManager2.savedId + " - " + remocon;
                    msg += ("\n" + AppUtil.getStringRes(R.string.dochebi_ip) + " " + (ConnectionManager2.defaultApAddress[0] & 0xff) + '.' + (ConnectionManager2.defaultApAddress[1] & 0xff) + '.' + (ConnectionManager2.defaultApAddress[2] & 0xff) + '.' + (ConnectionManager2.defaultApAddress[3] & 0xff));
                WifiNoticeDialog.this.labels[1].setText(msg);
            }
            WifiNoticeDialog.this.buttons = new Button[buttonIndices.length];
            for(int i = 0; i < buttonIndices.length; ++i) {
                int inx = buttonIndices[i];
                WifiNoticeDialog.this.buttons[i] = new Button(this.context);
                WifiNoticeDialog.this.buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, ((i == 7)? AppUtil.scaleY(16) : AppUtil.scaleY(20)));
                WifiNoticeDialog.this.buttons[i].setText(this.labels[inx]);
                WifiNoticeDialog.this.buttons[i].setTag(Integer.valueOf(i));
                WifiNoticeDialog.this.buttons[i].setGravity(Gravity.CENTER);
                WifiNoticeDialog.this.buttons[i].setBackgroundColor(0xffeeeeee);
                WifiNoticeDialog.this.buttons[i].setTextColor(0xff000000);

                // Pressed, focused and selected all share the pressed bitmap; the empty state set
                // is added last because a StateListDrawable uses the first entry that matches, and
                // the empty set matches every state.
                stateDrawable = new StateListDrawable();
                normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), normalIcons[i]);
                pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), pressedIcons[i]);
                normalScaled = AppUtil.createRoundedBitmap(normalBitmap, startPoints[inx].x, startPoints[inx].y, 0, 0);
                pressedScaled = AppUtil.createRoundedBitmap(pressedBitmap, startPoints[inx].x, startPoints[inx].y, 0, 0);
                normalBitmap.recycle();
                pressedBitmap.recycle();
                normalDrawable = new BitmapDrawable(normalScaled);
                pressedDrawable = new BitmapDrawable(pressedScaled);
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
                stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
                stateDrawable.addState(new int[0], normalDrawable);
                WifiNoticeDialog.this.buttons[i].setBackgroundDrawable(stateDrawable);

                addView(WifiNoticeDialog.this.buttons[i], new PositionLayoutParams(startPoints[inx].x, startPoints[inx].y, endPoints[inx].x, endPoints[inx].y));
                WifiNoticeDialog.this.buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is the button's position in buttonIndices, set when the button
                        // was created.
                        switch(((Integer)v.getTag()).intValue()) {
                            case 0:
                                String language =  Locale.getDefault().getLanguage();
                                // Both link buttons set commandSent to 1 and reset retryCount
                                // before starting the other screen.
                                AppUtil.commandSent = 1;
                                AppUtil.retryCount = 0;
                                // Opens the in-app web view, passing its page and title as the
                                // path and title extras.
                                Intent intent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
                                intent.putExtra("path", "https://myremocon.com/xe/remocon/man/kmanual.html#a4_4_1");
                                intent.putExtra("title", AppUtil.getStringRes(R.string.data_transfer_title));
                                MyRemoconActivity.instance.startActivity(intent);
                                break;
                            case 1:
                                language =  Locale.getDefault().getLanguage();
                                AppUtil.commandSent = 1;
                                AppUtil.retryCount = 0;
                                // Hands the link to whichever app handles ACTION_VIEW.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/tAmEl5v7r6k"));
                                MyRemoconActivity.instance.startActivity(intent);
                                break;
                            case 2:
                                WifiNoticeDialog.this.dismiss();
                                break;
                            case 3:
                                // Connect does nothing unless canUseLocationNetwork is true and a
                                // real device, not the placeholder at position 0, is selected.
                                if(MyRemoconActivity.instance.canUseLocationNetwork()) {
                                    ConnectionManager2.wifiApFlag = false;
                                    if(WifiNoticeDialog.this.spinners[0].getSelectedItemPosition() != 0) {
                                        // The id is the first 18 characters of the entry text,
                                        // which was built as the device name, a dash and its
                                        // label; an entry shorter than 18 characters throws
                                        // StringIndexOutOfBoundsException.
                                        String devId = ((String)WifiNoticeDialog.this.spinners[0].getSelectedItem()).substring(0, 18);
                                        boolean selected = ConnectionManager2.selectDevice(devId);
                                        if (selected) {
                                            // On success the mode becomes 5 and is stored as
                                            // ProductType, the connection is flagged as requested
                                            // and RotateType is stored as 0, before the progress
                                            // dialog is shown and connectToDevice is called.
                                            MyRemocon.mode = 5;
                                            AppUtil.saveIntPref("ProductType", MyRemocon.mode);
                                            ConnectionManager2.connectRequested = true;
                                            AppUtil.saveIntPref("RotateType", 0);
                                            if(android.provider.Settings.System.getInt(MyRemoconActivity.instance.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 0) {
                                                android.provider.Settings.System.getInt(MyRemoconActivity.instance.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
                                            }
                                            ConnectionManager2.showProgressDialog(MyRemoconActivity.instance, AppUtil.getStringRes(R.string.comment_wifinotice5), AppUtil.getStringRes(R.string.commnet_server12), 15000);
                                            Log.d("voice_network", "RequestConnectionToDev noticeDlg start");

                                            AppUtil.logDebug(5, "\n*******  " + "WIFINoticeDialog - RequestConnectionToDev enter!!!" + "\n");
                                            MyRemoconActivity.instance.connectToDevice();
                                            // Returns so the failure path's sendMessage(5) is
                                            // skipped; this handler does not dismiss the dialog on
                                            // this path.
                                            return;
                                        } else {
                                            // Selection failed: without coarse location
                                            // permission, permissionHandler is sent message 6;
                                            // otherwise ConnectionManager2 shows its notice
                                            // dialog.
                                            if(androidx.core.content.ContextCompat.checkSelfPermission(MyRemoconActivity.instance,
                                                    Manifest.permission.ACCESS_COARSE_LOCATION)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
                                            } else {
                                                ConnectionManager2.showNoticeDialog(NoticeLayout.this.context);
                                            }
                                        }
                                        MyRemocon.sendMessage(5);
                                    }
                                }
                                break;
                            case 4:
                                if(WifiNoticeDialog.this.spinners[0].getSelectedItemPosition() != 0) {
                                    // Delete: inx is the entry just above the selected one and is
                                    // reselected after removal, so removing position 3 leaves
                                    // position 2 selected.
                                    int inx = WifiNoticeDialog.this.spinners[0].getSelectedItemPosition() - 1;
                                    String devId = ((String)WifiNoticeDialog.this.spinners[0].getSelectedItem()).substring(0, 18);
                                    // Tries the 18-character id first, then its first 16
                                    // characters; the entry is removed from the list and the
                                    // device list saved only when one of the two removals
                                    // succeeds.
                                    if(ConnectionManager2.removeDevice(devId)) {
                                        ConnectionManager2.saveDeviceList();
                                        // items is a raw ArrayList and the argument is an int, so
                                        // this removes by index, not by value.
                                        WifiNoticeDialog.this.items.remove(WifiNoticeDialog.this.spinners[0].getSelectedItemPosition());
                                        WifiNoticeDialog.this.spinners[0].setSelection(inx);
                                    } else {
                                        devId = devId.substring(0, 16);
                                        if(ConnectionManager2.removeDevice(devId)) {
                                            ConnectionManager2.saveDeviceList();
                                            WifiNoticeDialog.this.items.remove(WifiNoticeDialog.this.spinners[0].getSelectedItemPosition());
                                            WifiNoticeDialog.this.spinners[0].setSelection(inx);
                                        }
                                    }
                                    // Compares whichever id was tried last, ignoring case;
                                    // deleting the saved device clears the saved id and the
                                    // access-point flag.
                                    if(devId.compareToIgnoreCase(ConnectionManager2.savedId) == 0) {
                                        ConnectionManager2.wifiApFlag = false;
                                        ConnectionManager2.savedId = "";
                                    }
                                    // Only the placeholder left means no device remains, so the
                                    // connected flag is cleared.
                                    if(WifiNoticeDialog.this.items.size() == 1) ConnectionManager2.connectedFlag = false;
                                    MyRemocon.sendMessage(5);
                                    WifiNoticeDialog.this.adapter.notifyDataSetChanged();
                                }
                                break;
                            case 5:
                                // Already in mode 5: go straight to the permission check and
                                // notice dialog. Otherwise ask for confirmation first, and only
                                // after OK set useDefault and connectRequested, send message 5 and
                                // run the same permission check.
                                if(MyRemocon.mode == 5) {
                                    if(androidx.core.content.ContextCompat.checkSelfPermission(MyRemoconActivity.instance,
                                            Manifest.permission.ACCESS_COARSE_LOCATION)
                                            != PackageManager.PERMISSION_GRANTED) {
                                        MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
                                        // Returning here skips the dismiss below, so this dialog
                                        // stays open on this path.
                                        return;
                                    } else {
                                        ConnectionManager2.showNoticeDialog(NoticeLayout.this.context);
                                    }
                                } else {
                                    new AlertDialog.Builder(NoticeLayout.this.getContext())
                                            .setTitle(AppUtil.getStringRes(R.string.notification))
                                            .setMessage(AppUtil.getStringRes(R.string.is_change_to_wifi_dongle))
                                            .setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    MyRemocon.useDefault = true;
                                                    ConnectionManager2.connectRequested = true;
                                                    MyRemocon.sendMessage(5);
                                                    if(androidx.core.content.ContextCompat.checkSelfPermission(MyRemoconActivity.instance,
                                                            Manifest.permission.ACCESS_COARSE_LOCATION)
                                                            != PackageManager.PERMISSION_GRANTED) {
                                                        MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
                                                    } else {
                                                        ConnectionManager2.showNoticeDialog(NoticeLayout.this.context);
                                                    }
                                                }
                                            })
                                            .setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    return;
                                                }
                                            })
                                            .show();
                                }
                                // Reached right after the confirmation dialog is shown, not after
                                // the user answers it.
                                WifiNoticeDialog.this.dismiss();
                                break;
                        }
                    }
                });
            }

            // spinnerIndices has one slot, so exactly one spinner is built and items and adapter
            // belong to it.
            ArrayList deviceNames = ConnectionManager2.getDeviceNames();
            spinners = new Spinner[spinnerIndices.length];
            for(int i = 0; i < spinnerIndices.length; ++i) {
                int inx = spinnerIndices[i];
                spinners[i] = new Spinner(this.context);
                spinners[i].setGravity(Gravity.LEFT);

                stateDrawable = new StateListDrawable();
                normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_n);
                pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_p);
                normalScaled = AppUtil.createRoundedBitmap(normalBitmap, startPoints[inx].x, startPoints[inx].y, 0, 0);
                pressedScaled = AppUtil.createRoundedBitmap(pressedBitmap, startPoints[inx].x, startPoints[inx].y, 0, 0);
                normalBitmap.recycle();
                pressedBitmap.recycle();
                normalDrawable = new BitmapDrawable(normalScaled);
                pressedDrawable = new BitmapDrawable(pressedScaled);
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
                stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
                stateDrawable.addState(new int[0], normalDrawable);
                spinners[i].setBackgroundDrawable(stateDrawable);

                addView(spinners[i], new PositionLayoutParams(startPoints[inx].x, startPoints[inx].y, endPoints[inx].x, endPoints[inx].y));
                // Position 0 holds slot 5's text as a placeholder; the connect and delete cases
                // ignore it, and it stays selected when no listed device matches savedId.
                WifiNoticeDialog.this.items = new ArrayList();
                WifiNoticeDialog.this.items.add(labels[inx]);
                int index = 0;

                for (int j = 0; j < deviceNames.size(); j++) {
                    // Only names containing "MyIR" are listed. The preselection is the position
                    // of the listed item itself.
                    if (((String) deviceNames.get(j)).contains("MyIR")) {
                        String remocon = ConnectionManager2.getDeviceLabel((String) deviceNames.get(j));

                        items.add((String) deviceNames.get(j) + " - " + remocon);
                        // A name matches when savedId contains it after trimming; if several
                        // match, the last one listed is preselected. Example: with two listed
                        // devices and only the second matching, index becomes 2.
                        if (ConnectionManager2.savedId.contains(((String) deviceNames.get(j)).trim())) {
                            index = items.size() - 1;
                        }
                    }
                }
                // Stored in the dialog's adapter field so the delete case can notify it after
                // changing items.
                adapter = new StringSpinnerAdapter(this.context, android.R.layout.simple_spinner_item, items);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinners[i].setAdapter(adapter);
                spinners[i].setSelection(index);
            }
        }
    }

}
