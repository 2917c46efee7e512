/*
 * Turns a LIRC configuration file into remocons through a form of six labels, four text fields and
 * four buttons. The file button clears the list and sends message 29 to MyRemoconActivity. A path
 * that later arrives as message 0 on messageHandler is parsed by RemoteConfigParser, fills any
 * blank fields from the first result and enables Save. Save copies the field values into the list
 * and passes it to the ResultCallback built in onCreate, which appends the remocons and dismisses.
 * Cancel passes null instead. The constructor publishes itself in the static instance field.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import java.util.ArrayList;

public class LircRemoconDialog extends Dialog {
    /**
     * Points at the most recently constructed dialog; nothing here clears it.
     */
    public static LircRemoconDialog instance;
    /**
     * Used together with labelPositions and indexed by the values in labelIndexes, editIndexes and
     * buttonIndexes. Each widget's PositionLayoutParams takes the labelPositions point as its
     * first two arguments and the buttonPositions point as its last two. The 14 slots cover six
     * labels, four fields and four buttons.
     */
    static final Point[] buttonPositions = new Point[]{new Point(0, 0), new Point(0, 180), new Point(150, 180), new Point(0, 230), new Point(150, 230), new Point(0, 280), new Point(150, 280), new Point(0, 330), new Point(150, 330), new Point(50, 380), new Point(50, 430), new Point(50, 480), new Point(50, 540), new Point(250, 540)};
    static RemoconPicker[] slots = {null, null, null};
    static final Point[] labelPositions = new Point[]{new Point(400, 160), new Point(150, 40), new Point(250, 40), new Point(150, 40), new Point(250, 40), new Point(150, 40), new Point(250, 40), new Point(150, 40), new Point(250, 40), new Point(350, 40), new Point(350, 40), new Point(350, 40), new Point(150, 50), new Point(150, 50)};
    /**
     * Position-table slots for the four text fields, in editViews order; the parse fills them with
     * name, manufacturer, category and model.
     */
    static final int[] editIndexes = {2, 4, 6, 8};
    /**
     * Position-table slots for the four buttons, in buttonTexts order.
     */
    static final int[] buttonIndexes = {10, 11, 12, 13};
    static int counter = 0;
    static BgImageDialog remoconCallback = null;
    /**
     * Position-table slots for the six labels, in labels order; labelViews[5] is the parse-result
     * line.
     */
    static final int[] labelIndexes = {0, 1, 3, 5, 7, 9};
    byte[] rawData = null;
    LircFormLayout form = null;
    boolean dirty = false;
    public Context context;
    byte[] firstBytes = null;
    byte[] secondBytes = null;
    WaveFileWriter state = new WaveFileWriter();
    /**
     * Parsed RemoconData objects: replaced on each parse, cleared when a new file is requested or
     * the dialog is created, and handed as-is to the callback on save.
     */
    ArrayList remocons = new ArrayList();
    RemoconButton2 firstView = null;
    RemoconButton2 secondView = null;
    RemoconButton2 thirdView = null;
    int countA = 0;
    int countB = 0;
    boolean flagA = false;
    boolean flagB = false;
    String title = "";
    int indexA = 0;
    int[] sizeA = new int[2];
    int[] sizeB = new int[2];
    int[] sizeC = new int[2];
    int widthA = 0;
    int widthB = 0;
    int heightA = 0;
    int heightB = 0;
    int offsetA = 0;
    int offsetB = 0;
    int offsetC = 0;
    int[] pairValues = new int[2];
    int countD = 0;
    int countE = 0;
    EditText[] editFields = null;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * dialog, so the parse runs on that thread. It uses form, so messages must arrive only after
     * onCreate has built it.
     */
    public Handler messageHandler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            // Message 0 carries the chosen file path as a String in obj; other message codes are
            // ignored.
            if (msg.what == 0) {
                String path = (String) msg.obj;
                LircRemoconDialog.this.remocons = RemoteConfigParser.INSTANCE.loadRemoteFile(path);
                // An empty result disables Save and shows the failure text; a non-empty one
                // enables Save and shows the remocon count.
                if (LircRemoconDialog.this.remocons.size() > 0) {
                    LircRemoconDialog.this.form.buttons[2].setEnabled(true);
                    String text = LircRemoconDialog.this.remocons.size() + " 리모컨을 만드는데  성공하였습니다.";
                    LircRemoconDialog.this.form.labelViews[5].setText(text);
                    RemoconData data = (RemoconData) LircRemoconDialog.this.remocons.get(0);
                    // Only blank or whitespace-only fields are filled, so text typed before the
                    // parse is kept; the values come from the first parsed remocon only.
                    if (LircRemoconDialog.this.form.editViews[0].getText().toString().trim().length() == 0) {
                        LircRemoconDialog.this.form.editViews[0].setText(data.name);
                    }
                    if (LircRemoconDialog.this.form.editViews[1].getText().toString().trim().length() == 0) {
                        LircRemoconDialog.this.form.editViews[1].setText(data.manufacturer);
                    }
                    if (LircRemoconDialog.this.form.editViews[2].getText().toString().trim().length() == 0) {
                        LircRemoconDialog.this.form.editViews[2].setText(data.category);
                    }
                    if (LircRemoconDialog.this.form.editViews[3].getText().toString().trim().length() == 0) {
                        LircRemoconDialog.this.form.editViews[3].setText(data.model);
                    }
                } else {
                    LircRemoconDialog.this.form.buttons[2].setEnabled(false);
                    LircRemoconDialog.this.form.labelViews[5].setText("리모컨 만들기 실패!!! 화일 포맷이 올바른지 확인후에 다시 시도하세요.");
                }
            }
        }
    };

    public LircRemoconDialog(Context context) {
        super(context);
        this.context = context;
        instance = this;
    }
    @Override  // android.app.Dialog
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override  // android.app.Dialog
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResultCallback resultHandler = new ResultCallback() {
            @Override  // com.lorvania.sremoconlite.LircRemoconDialog.ResultCallback
            public void onResult(ArrayList result) {
                // On save, each remocon is appended through RemoconPanel2, the main screen gets
                // message 5, and RemoconPanel2 gets message 2 with the current remocon id.
                // MainScreenView may be null and is checked, but RemoconPanel2.instance is not.
                if (result != null) {
                    int ix = 0;
                    while (ix < result.size()) {
                        RemoconData remocon = (RemoconData) result.get(ix);
                        RemoconPanel2.instance.addRemocon(remocon);
                        ix++;
                    }
                    MainScreenView mainscreenview = MainScreenView.instance;
                    if (mainscreenview != null) {
                        mainscreenview.handler.sendEmptyMessage(5);
                    }
                    Message message = new Message();
                    message.what = 2;
                    message.arg1 = MyRemocon.currentRemoconId;
                    RemoconPanel2.instance.handler.sendMessage(message);
                }
                LircRemoconDialog.this.dismiss();
            }
        };
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys adjust the media stream
        // while this dialog has focus.
        setVolumeControlStream(3);
        // The form must exist before messageHandler can process a parse result.
        this.form = new LircFormLayout(getContext(), resultHandler);
        setContentView(this.form);
        setTitle(this.form.getResources().getString(R.string.make_menu_lirc_remocon));
        // Styles the title view the dialog window provides under android.R.id.title.
        TextView title = (TextView) findViewById(android.R.id.title);
        title.setTextColor(-657931);
        title.setBackgroundColor(-15329770);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
        // Each creation starts with an empty list, so Save can act only on a file parsed after
        // this point.
        this.remocons.clear();
    }

    /**
     * Receives the list to save, or null when the user cancels; the implementation in onCreate
     * dismisses the dialog in both cases.
     */
    public interface ResultCallback {
        void onResult(ArrayList arrayList);
    }

    /**
     * Absolute-position form that builds every widget in its constructor and wires the button
     * actions to the enclosing dialog's remocons list and to the callback.
     */
    private class LircFormLayout extends AbsoluteLayout {
        String[] buttonTexts;
        private ResultCallback callback;
        private Context context;
        Button[] buttons;
        TextView[] labelViews;

        LircFormLayout(Context context, ResultCallback callback) {
            super(context);
            // Six label texts, one per labelIndexes entry, matched by position.
            this.labels = new String[]{AppUtil.getStringRes(R.string.remocon_lirc_make_coment), AppUtil.getStringRes(R.string.remocon_name), AppUtil.getStringRes(R.string.manufacturer), AppUtil.getStringRes(R.string.remocon_type), AppUtil.getStringRes(R.string.remocon_model), AppUtil.getStringRes(R.string.lirc_result)};
            this.buttonTexts = new String[]{AppUtil.getStringRes(R.string.preview_example_file), AppUtil.getStringRes(R.string.seletct_lirc_file), AppUtil.getStringRes(R.string.btn_save), AppUtil.getStringRes(R.string.btn_cancel)};
            // Array sizes come from the index tables. labels needs one text per labelIndexes entry
            // and buttonTexts one per buttonIndexes entry, or the loops below index past an array.
            this.labelViews = new TextView[LircRemoconDialog.labelIndexes.length];
            this.editViews = new EditText[LircRemoconDialog.editIndexes.length];
            this.buttons = new Button[this.buttonTexts.length];
            this.context = context;
            this.callback = callback;
            setBackgroundColor(-10197916);
            setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), AppUtil.scaleY(10));
            // Clears the enclosing dialog's rawData each time a form is built.
            LircRemoconDialog.this.rawData = null;
            int ix = 0;
            while (ix < LircRemoconDialog.labelIndexes.length) {
                // ix2 selects the shared position slot, while ix selects the label text and its
                // view.
                int ix2 = LircRemoconDialog.labelIndexes[ix];
                this.labelViews[ix] = new TextView(context);
                this.labelViews[ix].setText(this.labels[ix]);
                this.labelViews[ix].setTextColor(-1118482);
                // 19 is Gravity.LEFT (3) plus Gravity.CENTER_VERTICAL (16).
                this.labelViews[ix].setGravity(19);
                this.labelViews[ix].setPadding(10, 0, 0, 0);
                this.labelViews[ix].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                Point pt1 = LircRemoconDialog.labelPositions[ix2];
                Point pt2 = LircRemoconDialog.buttonPositions[ix2];
                LayoutParams layout = new PositionLayoutParams(pt1.x, pt1.y, pt2.x, pt2.y);
                addView(this.labelViews[ix], layout);
                ix++;
            }
            int ix3 = 0;
            while (ix3 < LircRemoconDialog.editIndexes.length) {
                int ix4 = LircRemoconDialog.editIndexes[ix3];
                this.editViews[ix3] = new EditText(context);
                this.editViews[ix3].setGravity(Gravity.CENTER);
                this.editViews[ix3].setPadding(0, 0, 0, 0);
                this.editViews[ix3].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                this.editViews[ix3].setImeOptions(EditorInfo.IME_ACTION_DONE);
                this.editViews[ix3].setSingleLine();
                this.editViews[ix3].setHintTextColor(-10395295);
                this.editViews[ix3].setTextColor(-15329770);
                this.editViews[ix3].setBackgroundColor(Color.WHITE);
                // Actions other than Done return false and get the default handling. Done hides
                // the soft keyboard, looked up by the service name "input_method"
                // (Context.INPUT_METHOD_SERVICE), and returns true to consume the action.
                this.editViews[ix3].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override // android.widget.TextView.OnEditorActionListener
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId != EditorInfo.IME_ACTION_DONE) {
                            return false;
                        }
                        ((InputMethodManager) v.getContext().getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    }
                });
                Point pt12 = LircRemoconDialog.labelPositions[ix4];
                Point pt22 = LircRemoconDialog.buttonPositions[ix4];
                LayoutParams layout2 = new PositionLayoutParams(pt12.x, pt12.y, pt22.x, pt22.y);
                addView(this.editViews[ix3], layout2);
                ix3++;
            }
            int ix5 = 0;
            while (ix5 < this.buttonTexts.length) {
                // The loop counts over buttonTexts but also reads buttonIndexes with the same
                // counter.
                int ix6 = LircRemoconDialog.buttonIndexes[ix5];
                this.buttons[ix5] = new Button(context);
                // Button ids are 0 to 3, the same as their positions in buttons.
                this.buttons[ix5].setId(ix5);
                this.buttons[ix5].setText(this.buttonTexts[ix5]);
                this.buttons[ix5].setGravity(Gravity.CENTER);
                this.buttons[ix5].setPadding(20, 0, 0, 0);
                this.buttons[ix5].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                this.buttons[ix5].setBackgroundColor(-1118482);
                this.buttons[ix5].setTextColor(Color.BLACK);
                Point pt13 = LircRemoconDialog.labelPositions[ix6];
                Point pt23 = LircRemoconDialog.buttonPositions[ix6];
                LayoutParams layout3 = new PositionLayoutParams(pt13.x, pt13.y, pt23.x, pt23.y);
                addView(this.buttons[ix5], layout3);
                ix5++;
            }
            // Opens the sample page bundled in the app assets in a WebDownloadDialog.
            this.buttons[0].setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    new WebDownloadDialog(LircFormLayout.this.getContext(), "file:///android_asset/info/lirc_sample.htm", AppUtil.getStringRes(R.string.title_manual), null).show();
                }
            });
            // Disables Save and empties the list before sending message 29 to the activity's
            // intentHandler. Save stays off until message 0 reports a successful parse.
            this.buttons[1].setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    LircFormLayout.this.buttons[2].setEnabled(false);
                    LircRemoconDialog.this.remocons.clear();
                    MyRemoconActivity.instance.intentHandler.sendEmptyMessage(29);
                }
            });
            this.buttons[2].setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // One array is reused for every remocon, and each pass overwrites every slot:
                    // slot 4 becomes an empty string and slots 5 to 7 become "0" before
                    // setFromStrings reads them.
                    String[] values = new String[8];
                    // Typed field values apply only to the first remocon, index 0. The others keep
                    // their parsed name, manufacturer, category and model.
                    for (int ix7 = 0; ix7 < LircRemoconDialog.this.remocons.size(); ix7++) {
                        RemoconData data = (RemoconData) LircRemoconDialog.this.remocons.get(ix7);
                        if (LircFormLayout.this.editViews[0].getText().toString().trim().length() <= 0 || ix7 != 0) {
                            values[0] = data.name;
                        } else {
                            values[0] = LircFormLayout.this.editViews[0].getText().toString().trim();
                        }
                        if (LircFormLayout.this.editViews[1].getText().toString().trim().length() <= 0 || ix7 != 0) {
                            values[1] = data.manufacturer;
                        } else {
                            values[1] = LircFormLayout.this.editViews[1].getText().toString().trim();
                        }
                        if (LircFormLayout.this.editViews[2].getText().toString().trim().length() <= 0 || ix7 != 0) {
                            values[2] = data.category;
                        } else {
                            values[2] = LircFormLayout.this.editViews[2].getText().toString().trim();
                        }
                        if (LircFormLayout.this.editViews[3].getText().toString().trim().length() <= 0 || ix7 != 0) {
                            values[3] = data.model;
                        } else {
                            values[3] = LircFormLayout.this.editViews[3].getText().toString().trim();
                        }
                        values[4] = "";
                        values[5] = "0";
                        values[6] = "0";
                        values[7] = "0";
                        data.setFromStrings(values);
                        // Image and thumbnail bytes are cleared on every saved remocon.
                        data.imageData = null;
                        data.thumbData = null;
                    }
                    LircFormLayout.this.callback.onResult(LircRemoconDialog.this.remocons);
                }
            });
            // Save starts disabled and is enabled only by a successful parse in messageHandler.
            this.buttons[2].setEnabled(false);
            this.buttons[3].setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // Passing null makes the callback skip adding and only dismiss.
                    LircFormLayout.this.callback.onResult(null);
                }
            });
        }
        EditText[] editViews;
        String[] labels;
    }
}
