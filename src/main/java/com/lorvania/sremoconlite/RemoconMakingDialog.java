/*
 * Shows a dialog for creating a remote. It is an absolutely positioned form of labels, four text
 * fields and six buttons, each placed by an index into shared position and size tables. The
 * buttons open help and a video, start adding or detecting buttons for the RemoconData held in
 * remocon, save, or cancel. Save and cancel both go through a ResultCallback built in onCreate,
 * which adds a non-null result to RemoconPanel2, notifies other screens and then dismisses the
 * dialog. The constructor publishes the dialog in the static instance and starts with an empty
 * RemoconData(0), which messageHandler can replace.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Locale;

public class RemoconMakingDialog extends Dialog {

    /**
     * Receives the finished RemoconData, or null when nothing is to be saved; the implementation
     * in onCreate dismisses the dialog either way.
     */
    public interface ResultCallback {
        void onResult(RemoconData settings);
    }

    WaveFileWriter settings;
    byte[] pendingBytes;
    /**
     * Points to the most recently constructed dialog and is not cleared anywhere in this class.
     */
    public static RemoconMakingDialog instance;
    public Context context;
    MakingLayout layout;
    boolean changed;
    /**
     * Consumed by the save button: moved into remocon.imageData and then set to null.
     */
    byte[] iconBytes;
    /**
     * Consumed in the same way on save, moved into remocon.thumbData together with its length and
     * then cleared.
     */
    byte[] imageBytes;
    RemoconButton2 pendingA;
    RemoconButton2 pendingB;
    RemoconButton2 pendingC;
    public Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            // what 1 drops the current remote and falls through to the what 3 branch, which sets
            // remocon from MyRemocon.getOrCreateRemocon(). what 2 clears MyRemocon's selected
            // remote and leaves remocon unchanged.
            switch(message.what)
            {
                case 1:
                    remocon = null;
                case 3:
                    remocon = MyRemocon.getOrCreateRemocon();
                    break;
                case 2:
                    MyRemocon.setSelectedRemocon(null);
                default:
                    break;
            }
        }
    };

    /**
     * The remote being built; the add-buttons button hands it to MyRemocon.setSelectedRemocon, and
     * save fills in and returns it only when it already has entries.
     */
    private RemoconData remocon;
    static BgImageDialog remoconHolder = null;

    /**
     * Positions for 15 slots, indexed together with buttonSizes; labelIndices, editIndices and
     * buttonIndices pick which slots each kind of view uses. The values go to PositionLayoutParams
     * exactly as written here.
     */
    static final Point[] buttonPositions = {
            new Point(10, 0),
            new Point(340, 0),
            new Point(0, 60),
            new Point(0, 180),
            new Point(110, 180),
            new Point(0, 235),
            new Point(110, 235),
            new Point(0, 290),
            new Point(110, 290),
            new Point(0, 345),
            new Point(110, 345),
            new Point(50, 420),
            new Point(50, 475),
            new Point(50, 550),
            new Point(240, 550)
    };
    /**
     * Width and height for each slot, in the same order as buttonPositions.
     */
    static final Point[] buttonSizes = {
            new Point(50, 50),
            new Point(50, 50),
            new Point(400, 120),
            new Point(110, 45),
            new Point(260, 45),
            new Point(110, 45),
            new Point(260, 45),
            new Point(110, 45),
            new Point(260, 45),
            new Point(110, 45),
            new Point(260, 45),
            new Point(350, 45),
            new Point(350, 45),
            new Point(150, 45),
            new Point(150, 45)
    };
    /**
     * Slot 2 holds the instruction text, and slots 3, 5, 7 and 9 hold the captions that sit left
     * of edit slots 4, 6, 8 and 10 at the same heights.
     */
    static final int[] labelIndices = {
            2,
            3,
            5,
            7,
            9
    };
    static final int[] editIndices = {
            4,
            6,
            8,
            10
    };
    /**
     * Slots for the six buttons in buttonLabels order, so button i lands in slot buttonIndices[i];
     * the first two slots get icon-only buttons with empty text.
     */
    static final int[] buttonIndices = {
            0,
            1,
            11,
            12,
            13,
            14
    };

    static RemoconPicker[] drawableArray = {null, null, null};

    static int versionCount = 0;

    public RemoconMakingDialog(Context context) {
        super(context);
        settings = new WaveFileWriter();
        pendingBytes = null;
        layout = null;
        changed = false;
        iconBytes = null;
        imageBytes = null;
        pendingA = null;
        pendingB = null;
        pendingC = null;
        this.context = context;
        remocon = new RemoconData(0);
        instance = this;
    }

    public void onBackPressed(){
        super.onBackPressed();
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null result is added to RemoconPanel2, message 5 goes to MainScreenView if one
        // exists, and what 2 with the current remote id goes to the panel's handler. A null result
        // skips all of that.
        ResultCallback callback = new ResultCallback() {
            @Override
            public void onResult(RemoconData settings) {
                if(settings != null) {
                    RemoconPanel2.instance.addRemocon(settings);

                    MainScreenView msv = MainScreenView.instance;

                    if(msv != null) {
                        msv.handler.sendEmptyMessage(5);
                    }

                    Message msg = new Message();
                    msg.what = 2;
                    msg.arg1 = MyRemocon.currentRemoconId;
                    RemoconPanel2.instance.handler.sendMessage(msg);
                }

                RemoconMakingDialog.this.dismiss();
            }
        };
        // The hardware volume keys adjust the music stream while the dialog is shown.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        layout = new MakingLayout(getContext(), callback);
        this.setContentView(layout);
        this.setTitle(layout.getResources().getString(R.string.menu_remocon_making));
        TextView title = null;

        // Restyles the platform's own android.R.id.title view into a dark bar with centered light
        // text, sized through AppUtil.
        title = (TextView) this.findViewById(android.R.id.title);

        title.setTextColor(0xFFF5F5F5);
        title.setBackgroundColor(0xFF161616);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
    }

    private class MakingLayout extends AbsoluteLayout {

        /**
         * labels[i] goes to slot labelIndices[i], so index 0 is the instruction text and indexes 1
         * to 4 caption the name, manufacturer, type and model fields.
         */
        String[] labels = {
                AppUtil.getStringRes(R.string.remocon_easy_make_coment),
                AppUtil.getStringRes(R.string.remocon_name),
                AppUtil.getStringRes(R.string.manufacturer),
                AppUtil.getStringRes(R.string.remocon_type),
                AppUtil.getStringRes(R.string.remocon_model),
                AppUtil.getStringRes(R.string.remocon_picture),
                AppUtil.getStringRes(R.string.remocon_bgiamge)};

        String[] buttonLabels = { "", "", AppUtil.getStringRes(R.string.add_buttons), AppUtil.getStringRes(R.string.recognize_buttons), AppUtil.getStringRes(R.string.btn_save), AppUtil.getStringRes(R.string.btn_cancel)};
        /**
         * Icon resources by button index: help and video get their own images, and the other four
         * share one plain pair.
         */
        int[] normalIcons = { R.drawable.help_icon_n, R.drawable.video_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n};
        int[] pressedIcons = { R.drawable.help_icon_p, R.drawable.video_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p};

        private Context context;
        private ResultCallback callback;

        TextView[] labelViews = new TextView[labelIndices.length];
        EditText[] editViews = new EditText[editIndices.length];

        Button[] buttons = new Button[buttonLabels.length];
        Bitmap normalBitmap = null;
        Bitmap pressedBitmap = null;

        Bitmap backgroundBitmap = null;
        Bitmap overlayBitmap = null;

        StateListDrawable stateDrawable = null;

        Bitmap scaledNormal = null;
        Bitmap scaledPressed = null;

        Bitmap scaledBackground = null;
        Bitmap scaledOverlay = null;
        BitmapDrawable normalDrawable = null;
        BitmapDrawable pressedDrawable = null;
        BitmapDrawable focusDrawable = null;
        BitmapDrawable selectedDrawable = null;

        MakingLayout(Context context, ResultCallback callback) {

            super(context);
            this.context = context;
            this.callback = callback;

            this.setBackgroundColor(0xFF646464);
            this.setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), AppUtil.scaleY(10));

            // Clears the dialog-level pendingBytes each time the layout is built.
            pendingBytes = null;

            for(int i = 0; i < labelViews.length; i++) {
                int index = labelIndices[i];

                labelViews[i] = new TextView(context);

                labelViews[i].setText(labels[i]);
                labelViews[i].setTextColor(0xFFEEEEEE);
                labelViews[i].setGravity(Gravity.LEFT | Gravity.TOP);
                labelViews[i].setPadding(10,0, 0, 0);
                // The instruction label uses 18 scaled pixels and the captions use 20.
                labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(i == 0 ? 18 : 20));

                addView(labelViews[i], new PositionLayoutParams(buttonSizes[index].x, buttonSizes[index].y, buttonPositions[index].x, buttonPositions[index].y));
            }

            for(int i = 0; i < editViews.length; i++) {
                int index = editIndices[i];

                editViews[i] = new EditText(context);

                editViews[i].setGravity(Gravity.CENTER);
                editViews[i].setPadding(0, 0, 0, 0);
                editViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                // Each field is a single line with a Done action; the listener below hides the
                // soft keyboard on Done and consumes the event, while other actions fall through
                // to default handling.
                editViews[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
                editViews[i].setSingleLine();
                editViews[i].setHintTextColor(0xFF616161);
                editViews[i].setTextColor(0xFF161616);
                editViews[i].setBackgroundColor(0xFFFFFFFF);

                editViews[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager mgr = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            mgr.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    }
                });

                addView(editViews[i], new PositionLayoutParams(buttonSizes[index].x, buttonSizes[index].y, buttonPositions[index].x, buttonPositions[index].y));
            }

            for(int i = 0; i < buttons.length; i++) {
                int index = buttonIndices[i];

                buttons[i] = new Button(context);

                buttons[i].setText(buttonLabels[i]);
                // The id is the array index 0 to 5, which the click switch uses to tell the
                // buttons apart.
                buttons[i].setId(i);
                buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                buttons[i].setTextColor(0xFF000000);

                buttons[i].setGravity(Gravity.CENTER);


                stateDrawable = new StateListDrawable();


                normalBitmap = BitmapFactory.decodeResource(context.getResources(), normalIcons[i]);
                pressedBitmap = BitmapFactory.decodeResource(context.getResources(), pressedIcons[i]);


                // Both images are scaled to the slot's size, and the decoded originals are then
                // recycled because only the scaled copies are kept.
                scaledNormal = AppUtil.createRoundedBitmap(normalBitmap, buttonSizes[index].x, buttonSizes[index].y, 0, 0);
                scaledPressed = AppUtil.createRoundedBitmap(pressedBitmap, buttonSizes[index].x, buttonSizes[index].y, 0, 0);

                normalBitmap.recycle();
                pressedBitmap.recycle();

                normalDrawable = new BitmapDrawable(scaledNormal);
                pressedDrawable = new BitmapDrawable(scaledPressed);

                // Pressed, focused and selected all show the pressed image. The empty state set
                // goes last because StateListDrawable uses the first entry that matches, and an
                // empty set matches every state.
                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
                stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
                stateDrawable.addState(new int[]{}, normalDrawable);

                buttons[i].setBackgroundDrawable(stateDrawable);

                buttons[i].setPadding(0, 0, 0, 0);

                addView(buttons[i], new PositionLayoutParams(buttonSizes[index].x, buttonSizes[index].y, buttonPositions[index].x, buttonPositions[index].y));

                buttons[i].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        Intent intent;

                        switch(v.getId()) {
                            // Help: sets AppUtil.commandSent to 1 and retryCount to 0, as the
                            // other navigating buttons do, then opens WebViewActivity on the
                            // manual page, titled with the dialog's title string.
                            case 0:
                                Locale.getDefault().getLanguage();
                                AppUtil.commandSent = 1;
                                AppUtil.retryCount = 0;
                                intent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
                                intent.putExtra("path", "https://manual.example/xe/man/kmanual.html#a4_1_3_2");
                                intent.putExtra("title", AppUtil.getStringRes(R.string.menu_remocon_making));
                                MyRemoconActivity.instance.startActivity(intent);
                                return;
                            // Video: opens the video link through ACTION_VIEW from the activity.
                            case 1:
                                if(Locale.getDefault().getLanguage().equals("ko")) {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/oAwotrptziY"));
                                } else {
                                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/oAwotrptziY"));

                                }
                                AppUtil.commandSent = 1;
                                AppUtil.retryCount = 0;
                                MyRemoconActivity.instance.startActivity(intent);
                                return;
                            // Add buttons: turns on debug mode, makes the working remote
                            // MyRemocon's selected one and sends message 21 to the activity's
                            // handler; the dialog stays open.
                            case 2:
                                MyRemocon.debugMode = true;
                                AppUtil.commandSent = 1;
                                AppUtil.retryCount = 0;
                                MyRemocon.setSelectedRemocon(remocon);

                                MyRemoconActivity.instance.intentHandler.sendEmptyMessage(21);
                                break;
                            // Cancel: a null result makes the callback only dismiss.
                            case 5:
                                callback.onResult(null);
                                System.gc();
                                break;
                            case 3:
                                {
                                    // Detection starts unless a connection was requested while
                                    // wifiApFlag is not set; in that case a notification is shown
                                    // and nothing is launched. The detection result returns to the
                                    // activity under REQUEST_DETECT_KEYS.
                                    if(!(ConnectionManager2.connectRequested && !ConnectionManager2.wifiApFlag)) {
                                        MyRemocon.debugMode = true;
                                        AppUtil.commandSent = 1;
                                        AppUtil.retryCount = 0;
                                        intent = new Intent(context, DetectRemoconKeysActivity.class);
                                        MyRemoconActivity.instance.startActivityForResult(intent, MyRemoconActivity.REQUEST_DETECT_KEYS);
                                        break;
                                    } else {

                                        AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.comment_wifiremocon25));
                                        break;
                                    }
                                }
                            case 4:
                                // Save: a remote with no entries is returned as null, so the
                                // dialog closes without adding anything.
                                if(remocon.countEntries() > 0) {
                                    // setFromStrings receives eight strings: the four trimmed
                                    // fields in the order name, manufacturer, type and model, then
                                    // an empty string and three "0".
                                    String[] data = new String[8];
                                    data[0] = editViews[0].getText().toString().trim();
                                    data[1] = editViews[1].getText().toString().trim();
                                    data[2] = editViews[2].getText().toString().trim();
                                    data[3] = editViews[3].getText().toString().trim();
                                    data[4] = "";
                                    data[5] = "0";
                                    data[6] = "0";
                                    data[7] = "0";
                                    // An empty name shows a prompt and returns before the
                                    // callback, leaving the dialog open with its input intact.
                                    if(data[0].isEmpty()) {
                                        AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.please_input_name));
                                        return;
                                    }

                                    remocon.setFromStrings(data);

                                    if(iconBytes != null) {
                                        remocon.imageData = iconBytes;
                                        iconBytes = null;
                                    }

                                    if(imageBytes != null) {
                                        remocon.thumbData = imageBytes;
                                        remocon.thumbLength = imageBytes.length;
                                        imageBytes = null;
                                    }

                                    // offsetX is reset to RemoconData.defaultValue before the
                                    // remote is handed over.
                                    remocon.offsetX = RemoconData.defaultValue;

                                    callback.onResult(remocon);
                                } else {
                                    callback.onResult( null);
                                }
                                System.gc();
                                break;
                            default:
                        }
                    }
                });
            }
        }
    }

}
