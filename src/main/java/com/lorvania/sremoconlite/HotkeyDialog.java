/*
 * Shows a dialog with four hotkey slots, each row holding a number label, a slot button, a select
 * button and a delete button, plus apply and close buttons below. A nested absolute layout builds
 * every view from shared position and size tables and restores slot contents from the static
 * savedButtons array. Select opens a SlotDialog whose choice comes back through slotHandler. Apply
 * and close post to the dialog's handler, which wraps the result as a what-4 message for the
 * KeyCallback and dismisses. Listeners reach the dialog through the static instance field, so the
 * most recently constructed dialog receives them.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.TextView;

public class HotkeyDialog extends Dialog implements RemoconPicker.BitmapCallback, BitmapReceiver, ActionDialog.HotkeyCallback {

    /**
     * Static nested view, so it holds no reference to the dialog and reaches it only through the
     * static instance field; every coordinate comes from the positions and sizes tables, indexed
     * by a cell number.
     */
    private static class HotkeyLayout extends AbsoluteLayout {
        /**
         * Entry i is the view for cell buttonIndices[i], and its id i decides what the click
         * listener does.
         */
        Button[] buttonViews = new Button[buttonIndices.length];
        RemoconButton2[] slotButtons = new RemoconButton2[slotIndices.length];
        /**
         * Indexed by cell number, like positions and sizes: cells 0, 4, 8 and 12 are row numbers,
         * 1, 5, 9 and 13 are left empty for the slot buttons, the next two cells of each row are
         * select and delete, and 16 and 17 are apply and close.
         */
        String[] labelTexts = new String[] {"1", "" , AppUtil.getStringRes(R.string.hotkey_select), AppUtil.getStringRes(R.string.btn_delete),
                "2", "" , AppUtil.getStringRes(R.string.hotkey_select), AppUtil.getStringRes(R.string.btn_delete),
                "3", "" , AppUtil.getStringRes(R.string.hotkey_select), AppUtil.getStringRes(R.string.btn_delete),
                "4", "" , AppUtil.getStringRes(R.string.hotkey_select), AppUtil.getStringRes(R.string.btn_delete),
                AppUtil.getStringRes(R.string.apply), AppUtil.getStringRes(R.string.close) };
        TextView[] labelViews = new TextView[labelIndices.length];
        private Context context;

        HotkeyLayout(Context context) {
            super(context);
            this.context = context;
            setBackgroundColor(0xFF646464);
            setPadding(AppUtil.scaleX(20), AppUtil.scaleY(20), AppUtil.scaleX(20), AppUtil.scaleY(20));
            for (int i = 0; i < labelIndices.length; i++) {
                int index = labelIndices[i];
                labelViews[i] = new TextView(context);
                labelViews[i].setText(labelTexts[index]);
                labelViews[i].setTextColor(0xFFEEEEEE);
                labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                labelViews[i].setGravity(Gravity.CENTER);
                addView(labelViews[i], new PositionLayoutParams(sizes[index].x, sizes[index].y, positions[index].x, positions[index].y));
            }

            for (int i = 0; i < buttonIndices.length; i++) {
                int index = buttonIndices[i];
                buttonViews[i] = new Button(context);
                // Ids 0 to 9 follow buttonIndices order, so even ids 0 to 6 are the select buttons
                // and odd ids 1 to 7 the delete buttons of rows 0 to 3, id 8 is apply and id 9 is
                // close.
                buttonViews[i].setId(i);
                buttonViews[i].setText(labelTexts[index]);
                buttonViews[i].setBackgroundColor(0xFFEEEEEE);
                buttonViews[i].setTextColor(0xFF000000);
                buttonViews[i].setPadding(0, 0, 0, 0);
                // Both branches use pixel units; Japanese text gets scaleY(16), any other language
                // scaleY(20).
                buttonViews[i].setTextSize(AppUtil.isJapanese()?TypedValue.COMPLEX_UNIT_PX:TypedValue.COMPLEX_UNIT_PX, AppUtil.isJapanese()?AppUtil.scaleY(16):AppUtil.scaleY(20));
                addView(buttonViews[i], new PositionLayoutParams(sizes[index].x, sizes[index].y, positions[index].x, positions[index].y));
                buttonViews[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case 0:
                            case 2:
                            case 4:
                            case 6: {
                                // Integer division maps the select id to its row, e.g. id 4 gives
                                // slot 2.
                                int n = v.getId() / 2;
                                // The SlotDialog reports its choice through slotHandler, with this
                                // row as arg1.
                                SlotDialog dialog = new SlotDialog(context, slotHandler, n);
                                dialog.show();
                                break;
                            }
                            case 1:
                            case 3:
                            case 5:
                            case 7: {
                                // Delete id 5 gives 5 / 2 = 2, the same row as select id 4.
                                int n = v.getId() / 2;
                                RemoconButton btn = slotButtons[n].remoconButton;
                                if (btn != null) {
                                    // Clearing the extra makes the slot count as empty for apply,
                                    // for restore and for the slot click, which all require
                                    // getExtra().hasData().
                                    btn.setExtra(null);
                                }
                                slotButtons[n].setText("");
                                slotButtons[n].setBackgroundColor(0xFF646464);
                                break;
                            }
                            case 8: {
                                // Sized five while the loop fills only the four slot entries, so
                                // the last entry stays null.
                                RemoconButton[] slotData = new RemoconButton[4+1];
                                for (int i = 0; i < slotIndices.length; i++) {
                                    // Checks getExtra() for null, as the restore loop below does,
                                    // since delete clears it.
                                    if (slotButtons[i] != null && slotButtons[i].remoconButton != null && slotButtons[i].remoconButton.getExtra() != null && slotButtons[i].remoconButton.getExtra().hasData()) {
                                        slotData[i] = slotButtons[i].remoconButton.copy();
                                    } else {
                                        // Slots without stored data are sent as a new
                                        // RemoconButton rather than as null.
                                        slotData[i] = new RemoconButton();
                                    }
                                }
                                // Apply goes through the dialog's handler as what 0, which turns
                                // it into a what-4 result with arg1 0 carrying slotData.
                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = slotData;
                                instance.handler.sendMessage(msg);
                                break;
                            }
                            case 9: {
                                // Close sends what 2, reported to the callback as arg1 -1 with a
                                // null obj.
                                instance.handler.sendEmptyMessage(2);
                                break;
                            }
                            case 10:
                                ActionDialog dialog = new ActionDialog(context, instance);
                                dialog.show();
                                break;
                        }
                    }
                });
            }

            // A slot is restored from savedButtons only when that entry holds extra data;
            // otherwise it starts as an empty RemoconButton on grey.
            for (int i = 0; i < slotIndices.length; i++) {
                slotButtons[i] = new RemoconButton2(context);
                RemoconButton btn;
                if (savedButtons != null && savedButtons.length > i &&
                        savedButtons[i].remoconButton != null && savedButtons[i].remoconButton.getExtra() != null &&
                        savedButtons[i].remoconButton.getExtra().hasData()
                ) {
                    btn = savedButtons[i].remoconButton.copy();
                    Bitmap bitmap = null;
                    // Stored image bytes win; without them a stock resource is used, the menu
                    // button image for a named entry and the plain button image for an unnamed
                    // one.
                    if (btn.data != null) {
                        bitmap = AppUtil.decodeBitmap(btn.data);
                    } else {
                        slotButtons[i].setBackgroundColor(0xFF000000);
                        if (!btn.getName().isEmpty()) {
                            BitmapFactory.Options ops = new BitmapFactory.Options();
                            // No down-sampling and no density scaling, so the resource is decoded
                            // at its stored pixel size.
                            ops.inSampleSize = 1;
                            ops.inScaled = false;
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_btn_normal, ops);
                        } else {
                            BitmapFactory.Options ops = new BitmapFactory.Options();
                            ops.inSampleSize = 1;
                            ops.inScaled = false;
                            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_normal, ops);
                        }
                        slotButtons[i].setTextColor(0xFFFFFFFF);
                    }
                    // Two copies at the button's own width and height back the normal and pressed
                    // states; the pressed copy is drawn with the 4, 4 arguments.
                    StateListDrawable dr = new StateListDrawable();
                    Bitmap bitmap1 = AppUtil.drawScaledTextBitmap(bitmap, btn.width, btn.height, 0, 0, 0, "", btn.textColor, 0);
                    Bitmap bitmap2 = AppUtil.drawScaledTextBitmap(bitmap, btn.width, btn.height, 4, 4, 0, "", btn.textColor, 0);
                    // The decoded source is recycled only after both derived bitmaps have been
                    // drawn from it.
                    bitmap.recycle();
                    BitmapDrawable drawable1 = new BitmapDrawable(bitmap1);
                    BitmapDrawable drawable2 = new BitmapDrawable(bitmap2);
                    // Pressed must be added before the empty state set, because StateListDrawable
                    // uses the first matching entry and the empty set matches every state.
                    dr.addState(new int[]{android.R.attr.state_pressed},drawable2);
                    dr.addState(new int[]{},drawable1);
                    slotButtons[i].setBackground(dr);
                } else {
                    btn = new RemoconButton();
                    slotButtons[i].setBackgroundColor(0xFF646464);
                }
                slotButtons[i].setRemoconBtn(btn);
                slotButtons[i].setPadding(0, 0, 0, 0);
                slotButtons[i].setText(btn.getName());
                slotButtons[i].setRemoconBtn(btn);
                slotButtons[i].setTextColor(btn.textColor);
                slotButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(14));
                // Cell number for this slot row, e.g. slot 1 is cell 5 at position (50,60) with
                // size (60,50).
                int index = slotIndices[i];
                slotButtons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Records the tapped slot so onBitmapLoaded later knows which button to
                        // update.
                        instance.selectedButton = (RemoconButton2) v;
                        if (instance.selectedButton != null && instance.selectedButton.remoconButton != null &&
                                instance.selectedButton.remoconButton.getExtra() != null &&
                                instance.selectedButton.remoconButton.getExtra().hasData()) {
                            // The FavoriteDialog is created once per dialog instance and reused on
                            // later taps; only slots holding extra data open it.
                            if (instance.favoriteDialog == null) {
                                instance.favoriteDialog = new FavoriteDialog(context, instance);
                            }
                            instance.favoriteDialog.show();
                        }
                    }
                });
                addView(slotButtons[i], new PositionLayoutParams(sizes[index].x, sizes[index].y, positions[index].x, positions[index].y));
            }
        }

        public boolean flag = false;

        /**
         * SlotDialog results arrive here as what 0, with the slot row in arg1 and the chosen
         * RemoconButton in obj; rows outside 0 to 3 are ignored.
         */
        public Handler slotHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0: {
                        if (msg.arg1 >= 0 && msg.arg1 < 4) {
                            RemoconButton btn = (RemoconButton) msg.obj;
                            slotButtons[msg.arg1].setRemoconBtn(btn);
                            if (btn.data != null) {
                                Bitmap bitmap = AppUtil.decodeBitmap(btn.data);
                                // Here the image is drawn at a fixed 78 by 96, not at the button's
                                // own width and height as on restore.
                                slotButtons[msg.arg1].setBackgroundDrawable(new BitmapDrawable(AppUtil.drawScaledTextBitmap(bitmap, 78, 96, 0, 0, 10, "", btn.textColor, 0)));
                                if (btn.getName().isEmpty()) {
                                    slotButtons[msg.arg1].setText("");
                                    // This break leaves the whole switch; with image data and a
                                    // non-empty name the slot text is not touched here.
                                    break;
                                }
                            } else {
                                // Without image data an unnamed entry gets the plain button image
                                // and no text change, a named one the menu button image and its
                                // name.
                                if (btn.getName().isEmpty()) {
                                    Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.button_normal);
                                    slotButtons[msg.arg1].setBackgroundDrawable(new BitmapDrawable(AppUtil.drawScaledTextBitmap(bitmap, 78, 96, 0, 0, 10, "", 0, 0)));
                                    break;
                                }
                                Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_btn_normal);
                                slotButtons[msg.arg1].setBackgroundDrawable(new BitmapDrawable(AppUtil.drawScaledTextBitmap(bitmap, 78, 96, 0, 0, 10, "", 0, 0)));
                                slotButtons[msg.arg1].setText(btn.getName());
                            }
                        }
                        break;
                    }
                }
            }
        };
    }

    /**
     * Static, so it holds the layout of the most recently created dialog.
     */
    static HotkeyLayout layout;
    KeyCallback keyListener = null;
    /**
     * Read whenever a layout is built; entries are restored only if they carry extra data, and
     * slots past the array's length start empty.
     */
    public static RemoconButton2 savedButtons[] = null;
    /**
     * Set by the constructor; the static nested layout's listeners reach the dialog only through
     * it.
     */
    static HotkeyDialog instance = null;
    public KeyCallback callback = null;
    public RemoconButton2 selectedButton = null;
    public RemoconPicker imagePicker = null;
    public FavoriteDialog favoriteDialog = null;

    static String[] labels = new String[] {"", "","","" };
    /**
     * Cell n below 16 sits at row n / 4 and column n % 4, e.g. cell 6 is row 1, column 2 at
     * (120,60); cells 16 and 17 are apply and close below the grid.
     */
    static final Point[] positions = new Point[] { new Point(0,0), new Point(50,0), new Point(120,0), new Point(280,0),
            new Point(0,60), new Point(50,60), new Point(120,60), new Point(280,60),
            new Point(0,120), new Point(50,120), new Point(120,120), new Point(280,120),
            new Point(0,180), new Point(50,180), new Point(120,180), new Point(280,180),
            new Point(50,260), new Point(210,260) };
    /**
     * Same cell numbering as positions; these width and height values go straight into
     * PositionLayoutParams.
     */
    final static Point[] sizes = new Point[] { new Point(40,50), new Point(60,50), new Point(150,50), new Point(80,50),
            new Point(40,50), new Point(60,50), new Point(150,50), new Point(80,50),
            new Point(40,50), new Point(60,50), new Point(150,50), new Point(80,50),
            new Point(40,50), new Point(60,50), new Point(150,50), new Point(80,50),
            new Point(150,50), new Point(150,50), };
    /**
     * Cells per role: number labels, buttons in id order, and slot buttons, one of each per row
     * for the four rows.
     */
    static final int[] labelIndices = new int[] { 0, 4, 8, 12 };
    static final int[] buttonIndices = new int[] { 2, 3, 6, 7, 10, 11, 14, 15, 16, 17 };
    static final int[] slotIndices = new int[] { 1, 5, 9, 13 };

    public interface KeyCallback {
        public void onKeyResult(Message result);
    }

    @Override
    public void onHotkeySelected(RemoteCommand[] data) {
        Message msg = new Message();
        msg.what = 4;
        msg.arg1 = 2;
        msg.obj = data;
        callback.onKeyResult(msg);
        this.dismiss();
    }

    public HotkeyDialog(Context context, KeyCallback listener) {
        super(context);
        callback = listener;
        // Storing this in instance is what routes the layout's button clicks and slot results back
        // to this dialog.
        instance = this;
    }

    @Override
    public void onBackPressed() {
        // Dismisses explicitly, then lets the base class handle the key as well.
        this.dismiss();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Volume keys adjust the music stream while the dialog has focus.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // A fresh layout per onCreate, so slots are restored from savedButtons each time the
        // dialog is created.
        layout = new HotkeyLayout(this.getContext());
        setContentView(layout);
        this.setTitle(AppUtil.getStringRes(R.string.hotkey_title));
        // Relies on the default dialog title view having the id android.R.id.title.
        TextView t = this.findViewById(android.R.id.title);
        t.setTextColor(0xFFF5F5F5);
        t.setBackgroundColor(0xFF161616);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
    }

    /**
     * Translates internal codes to results: what 0 becomes arg1 0, 1 becomes 1 and 2 becomes -1,
     * each with what 4 and the incoming obj; any other code is dropped without dismissing.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Message result;
            switch (msg.what) {
                case 0: {
                    result = new Message();
                    result.what = 4;
                    result.arg1 = 0;
                    break;
                }
                case 1: {
                    result = new Message();
                    result.what = 4;
                    result.arg1 = 1;
                    break;
                }
                case 2: {
                    result = new Message();
                    result.what = 4;
                    result.arg1 = -1;
                    break;
                }
                default:
                    return;
            }
            result.obj = msg.obj;
            callback.onKeyResult(result);
            HotkeyDialog.this.dismiss();
        }
    };

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            Bitmap bitmap1 = Bitmap.createScaledBitmap(bitmap, 78, 72, true);
            selectedButton.remoconButton.data = AppUtil.compressBitmap(bitmap1, Bitmap.CompressFormat.PNG, 100);
            if (bitmap1 != null) bitmap1.recycle();
            if (selectedButton.remoconButton.data != null) {
                selectedButton.setBackgroundDrawable(new BitmapDrawable(AppUtil.drawScaledTextBitmap(AppUtil.decodeBitmap(selectedButton.remoconButton.data), 78, 96, 0, 0, 24, selectedButton.remoconButton.getText(), selectedButton.remoconButton.textColor, 0)));
            }
        }
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        // Null selections are ignored; any other bitmap is handled the same as a loaded one.
        if (bitmap != null) onBitmapLoaded(bitmap);
    }
}
