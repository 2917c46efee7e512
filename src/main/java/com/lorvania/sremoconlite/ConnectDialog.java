/*
 * Edits one button of a remote-control page in a dialog. The constructor takes the button at the
 * given index from the adapter's model and keeps it as the original. It works on the value
 * returned by copy() and stores the button's command in settings.capturedCommand. The inner layout
 * places a preview and the editing controls. Colour and image choices change only the working
 * button and redraw the preview. OK writes name, colour, command and image onto the original and
 * hands it to the listener, while cancel and back hand over null. The static current and
 * editingIndex mark the open editor and are cleared whenever a result is reported.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;

public class ConnectDialog extends Dialog implements BitmapReceiver, RemoconPicker.BitmapCallback, BitmapMatrixCallback {
    /**
     * The editor now open. The constructor sets it and any result or back press clears it. It is
     * passed to the pickers and the crop dialog as the object that receives their bitmaps.
     */
    static ConnectDialog current;
    /**
     * Index of the edited button in the adapter's model. It is -1 once a result has been reported.
     */
    private static int editingIndex;
    /**
     * Its capturedCommand starts as the original button's extra, and OK writes it back with
     * setExtra.
     */
    WaveFileWriter settings;
    Bitmap iconBitmap;
    ButtonEditorLayout contentView;
    /**
     * Keeps a second tap on the colour button from configuring and showing the shared picker
     * again. onColorPicked resets it.
     */
    boolean colorPickerOpen;
    private ButtonResultListener listener;
    /**
     * The button taken from the model. It is changed only when OK is pressed.
     */
    private RemoconButton remoconButton;
    /**
     * The working button that the preview, colour, image, copy and favourite actions use.
     */
    private RemoconButton editButton;
    RemoconButton2 previewView;
    /**
     * 1 while the storage picker is in use and 0 otherwise. onBitmapSelected sends a bitmap to the
     * crop dialog only in mode 0, and resultHandler sets the mode back to 0.
     */
    int pickerMode;
    /**
     * Two slots, of which only slot 1 is ever filled, lazily, when storage is chosen in the image
     * menu.
     */
    RemoconPicker[] pickerDialogs;
    FavoriteDialog iconDialog;
    private RemoconButtonAdapter parentPage;

    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        // A null bitmap leaves the image data as it was.
        if (bitmap != null) {
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 78, 72, true);
            editButton.data = AppUtil.compressBitmap(scaledBitmap, Bitmap.CompressFormat.PNG, 100);
            if (scaledBitmap != null) {
                scaledBitmap.recycle();
            }
            if (editButton.data != null) {
                previewView.setTextColor(editButton.textColor);
                previewView.setText(editButton.getName());
                previewView.setBackgroundDrawable(new BitmapDrawable(AppUtil.drawLabeledBitmap(AppUtil.decodeBitmap(editButton.data), 78, 96, 0, 0, 24, editButton.getText(), editButton.textColor, 0)));
            }
        }
    }

    @Override
    public void onBitmapSelected(Bitmap bitmap) {
        if (bitmap != null) {
            iconBitmap = bitmap;
            // In mode 0 the pick goes through the crop dialog, which reports back with current as
            // its callback. In any other mode it is stored directly through onBitmapLoaded.
            if (pickerMode == 0) {
                // The activity holds one shared bitmap, so the previous one is recycled before the
                // new one replaces it.
                if (MyRemoconActivity.instance.bitmap != null) {
                    MyRemoconActivity.instance.bitmap.recycle();
                }
                MyRemoconActivity.instance.bitmap = iconBitmap;
                new ImageCropDialog(getContext(), current, iconBitmap).show();
                return;
            }
            onBitmapLoaded(bitmap);
        }
    }

    @Override
    public void transformBitmap(Bitmap bitmap, Matrix matrix) {
        if (bitmap != null) {
            try {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, 78, 72, true);
                editButton.data = AppUtil.compressBitmap(scaledBitmap, Bitmap.CompressFormat.PNG, 100);
                if (scaledBitmap != null) {
                    scaledBitmap.recycle();
                }
                if (editButton.data != null) {
                    previewView.setTextColor(editButton.textColor);
                    previewView.setText(editButton.getName());
                    previewView.setBackgroundDrawable(new BitmapDrawable(AppUtil.drawLabeledBitmap(AppUtil.decodeBitmap(editButton.data), 78, 96, 0, 0, 24, editButton.getText(), editButton.textColor, 0)));
                }
                MyRemoconActivity.instance.matrix = matrix;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gets the updated original button on OK and null on cancel or back.
     */
    public interface ButtonResultListener {
        void onResult(RemoconButton remoconButton);
    }

    /**
     * Absolute layout for the editor. Control number n is added with PositionLayoutParams built
     * from startPoints[n] and endPoints[n]. It also receives the colour picker's result.
     */
    private class ButtonEditorLayout extends AbsoluteLayout implements ColorPickerDialog.OnColorPickListener {
        private Context context;
        Button cancelButton;
        Button colorButton;
        Button copyButton;
        Button favoriteButton;
        Button imageButton;
        EditText nameField;
        TextView nameLabel;
        Button okButton;
        private ButtonResultListener resultListener;
        int width = 216;
        int height = 216;
        /**
         * Both arrays follow the order in which views are added: 0 preview, 1 name label, 2 name
         * field, 3 colour, 4 image, 5 copy, 6 favourite, 7 OK, 8 cancel. Changing one entry moves
         * only that control.
         */
        final Point[] endPoints = {new Point(20, 10), new Point(100, 10), new Point(200, 10), new Point(20, 90), new Point(140, 90), new Point(20, 170), new Point(20, 250), new Point(20, 330), new Point(140, 330)};
        final Point[] startPoints = {new Point(72, 72), new Point(100, 72), new Point(150, 72), new Point(100, 70), new Point(200, 70), new Point(300, 70), new Point(300, 70), new Point(100, 60), new Point(100, 60)};

        @Override
        public void onColorPicked(String str, int i) {
            ConnectDialog.this.colorPickerOpen = false;
            if (i != 0) {
                ConnectDialog.this.contentView.colorButton.setTextColor(i);
                ConnectDialog.this.editButton.textColor = i;
                ConnectDialog.this.previewView.setTextColor(ConnectDialog.this.editButton.textColor);
                ConnectDialog.this.previewView.setText(ConnectDialog.this.editButton.getName());
                if (ConnectDialog.this.editButton.data != null) {
                    ConnectDialog.this.previewView.setBackgroundDrawable(new BitmapDrawable(AppUtil.drawLabeledBitmap(AppUtil.decodeBitmap(ConnectDialog.this.editButton.data), 78, 96, 0, 0, 24, ConnectDialog.this.editButton.getText(), ConnectDialog.this.editButton.textColor, 0)));
                }
            }
        }

        /**
         * what 0 enables both the copy and the favourite buttons, 1 disables both, and any other
         * value is ignored. onCreate sends 1 for buttons whose command type is TYPE_SEND_COMMAND.
         */
        public Handler enableHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                boolean enabled;
                View view;
                int i = message.what;
                if (i == 0) {
                    view = ButtonEditorLayout.this.copyButton;
                    enabled = true;
                } else if (i != 1) {
                    return;
                } else {
                    enabled = false;
                    view = ButtonEditorLayout.this.copyButton;
                }
                view.setEnabled(enabled);
                ButtonEditorLayout.this.favoriteButton.setEnabled(enabled);
            }
        };

        /**
         * Runs inside onCreate and depends on editButton, which the outer constructor has already
         * set. Views are built and added in the index order of the position arrays.
         */
        ButtonEditorLayout(Context context, ButtonResultListener resultListener) {
            super(context);
            this.imageButton = null;
            this.nameField = null;
            this.colorButton = null;
            this.cancelButton = null;
            this.okButton = null;
            this.favoriteButton = null;
            this.copyButton = null;
            this.nameLabel = null;
            this.context = context;
            this.resultListener = resultListener;
            setBackgroundColor(-10197916);
            iconBitmap = null;
            previewView = new RemoconButton2(this.context);
            // Without image data the preview stays an empty RemoconButton2 until an image is
            // chosen.
            if (editButton.data != null) {
                previewView.setTextColor(editButton.textColor);
                previewView.setText(editButton.getName());
                previewView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
                previewView.setBackgroundDrawable(new BitmapDrawable(AppUtil.drawLabeledBitmap(AppUtil.decodeBitmap(editButton.data), 78, 96, 0, 0, 24, editButton.getText(), editButton.textColor, 0)));
            }
            Point[] pointArr = startPoints;
            Point[] pointArr2 = endPoints;
            addView(previewView, new PositionLayoutParams(pointArr[0].x, pointArr[0].y, pointArr2[0].x, pointArr2[0].y));
            TextView textView = new TextView(this.context);
            this.nameLabel = textView;
            textView.setText(AppUtil.getStringRes(R.string.button_name));
            this.nameLabel.setTextColor(Color.YELLOW);
            this.nameLabel.setGravity(Gravity.CENTER);
            this.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            Point[] pointArr3 = startPoints;
            Point[] pointArr4 = endPoints;
            addView(this.nameLabel, new PositionLayoutParams(pointArr3[1].x, pointArr3[1].y, pointArr4[1].x, pointArr4[1].y));
            EditText editText = new EditText(this.context);
            this.nameField = editText;
            editText.setText(editButton.getName());
            this.nameField.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            Point[] pointArr5 = startPoints;
            Point[] pointArr6 = endPoints;
            addView(this.nameField, new PositionLayoutParams(pointArr5[2].x, pointArr5[2].y, pointArr6[2].x, pointArr6[2].y));
            Button button = new Button(this.context);
            this.colorButton = button;
            button.setText(AppUtil.getStringRes(R.string.text_color));
            this.colorButton.setTextColor(editButton.textColor);
            this.colorButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            Point[] pointArr7 = startPoints;
            Point[] pointArr8 = endPoints;
            addView(this.colorButton, new PositionLayoutParams(pointArr7[3].x, pointArr7[3].y, pointArr8[3].x, pointArr8[3].y));
            this.colorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The colour picker is a shared static object, so it is configured with this
                    // layout as listener and the working button's colour each time it opens.
                    if (!colorPickerOpen) {
                        colorPickerOpen = true;
                        MyRemoconActivity.colorPicker.configure(ButtonEditorLayout.this, "", editButton.textColor, -16777216);
                        MyRemoconActivity.colorPicker.show();
                    }
                }
            });
            Button button2 = new Button(this.context);
            this.imageButton = button2;
            button2.setText(AppUtil.getStringRes(R.string.btn_image_select));
            this.imageButton.setPadding(0, 0, 0, 0);
            this.imageButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            Point[] pointArr9 = startPoints;
            Point[] pointArr10 = endPoints;
            addView(this.imageButton, new PositionLayoutParams(pointArr9[4].x, pointArr9[4].y, pointArr10[4].x, pointArr10[4].y));
            this.imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String[] strArr = new String[2];
                    // Item 0 opens the icon dialog and item 1 opens the storage picker.
                    String[] strArr2 = {AppUtil.getStringRes(R.string.label_icon), AppUtil.getStringRes(R.string.label_storage)};
                    strArr[0] = strArr2[0];
                    strArr[1] = strArr2[1];
                    new AlertDialog.Builder(context).setTitle("").setItems(strArr, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            RemoconPicker[] remoconPickerArr;
                            Dialog dialog;
                            // Each dialog is created once and reused on later taps. The storage
                            // picker therefore keeps the icon directory it was created with, and
                            // pickerMode 1 makes its pick skip the crop step.
                            if (i != 0) {
                                if (i == 1) {
                                    String iconDir = MyRemocon.getIconDir();
                                    pickerMode = 1;
                                    remoconPickerArr = pickerDialogs;
                                    if (remoconPickerArr[1] == null) {
                                        remoconPickerArr[1] = new RemoconPicker(context, current, iconDir, AppUtil.getStringRes(R.string.select_btn_image));
                                    }
                                    dialog = pickerDialogs[pickerMode];
                                } else {
                                    return;
                                }
                            } else {
                                if (iconDialog == null) {
                                    iconDialog = new FavoriteDialog(context, current);
                                }
                                dialog = iconDialog;
                            }
                            dialog.show();
                        }
                    }).create().show();
                }
            });
            Button button3 = new Button(this.context);
            this.copyButton = button3;
            button3.setText(AppUtil.getStringRes(R.string.popup_menu_copy));
            this.copyButton.setTextColor(Color.BLACK);
            this.copyButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            Point[] pointArr11 = startPoints;
            Point[] pointArr12 = endPoints;
            addView(this.copyButton, new PositionLayoutParams(pointArr11[5].x, pointArr11[5].y, pointArr12[5].x, pointArr12[5].y));
            this.copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stores the working button, unsaved edits included, not the original.
                    MyRemocon.viewState = editButton;
                }
            });
            Button button4 = new Button(this.context);
            this.favoriteButton = button4;
            button4.setText(AppUtil.getStringRes(R.string.add_favorites));
            this.favoriteButton.setTextColor(Color.BLACK);
            this.favoriteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            Point[] pointArr13 = startPoints;
            Point[] pointArr14 = endPoints;
            addView(this.favoriteButton, new PositionLayoutParams(pointArr13[6].x, pointArr13[6].y, pointArr14[6].x, pointArr14[6].y));
            this.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only a button whose command has data is added to the REMOCON_HOT remote. An
                    // empty text is first filled with the current remote's cleaned name unless the
                    // default remote is active. This setText changes the working button itself.
                    // Otherwise the activity's updateHandler receives message 1.
                    RemoconButton remoconButton = editButton;
                    if (remoconButton.extra.hasData()) {
                        if (remoconButton.getText().isEmpty() && !MyRemocon.isDefault) {
                            remoconButton.setText(MyRemocon.getCurrentRemocon().cleanName());
                        }
                        MyRemocon.getRemoconById(RemoconPanel2.REMOCON_HOT).addItem(remoconButton);
                        return;
                    }
                    MyRemoconActivity.instance.updateHandler.sendEmptyMessage(1);
                }
            });
            Button button5 = new Button(this.context);
            this.okButton = button5;
            button5.setText(getResources().getString(R.string.btn_ok));
            Point[] pointArr15 = startPoints;
            Point[] pointArr16 = endPoints;
            addView(this.okButton, new PositionLayoutParams(pointArr15[7].x, pointArr15[7].y, pointArr16[7].x, pointArr16[7].y));
            this.okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name is trimmed before saving. Colour, command (settings.capturedCommand) and
                    // image come from the editing state, and mode is always forced to typeTwo.
                    String obj = ButtonEditorLayout.this.nameField.getText().toString();
                    remoconButton.setName(obj.trim());
                    remoconButton.textColor = editButton.textColor;
                    remoconButton.setExtra(settings.capturedCommand);
                    remoconButton.mode = RemoconButton.typeTwo;
                    remoconButton.data = editButton.data;
                    // In practice this is the listener passed by onCreate, which clears current
                    // and editingIndex, forwards the button and dismisses the dialog.
                    ButtonEditorLayout.this.resultListener.onResult(remoconButton);
                }
            });
            Button button6 = new Button(this.context);
            this.cancelButton = button6;
            button6.setText(AppUtil.getStringRes(R.string.btn_cancel));
            Point[] pointArr17 = startPoints;
            Point[] pointArr18 = endPoints;
            addView(this.cancelButton, new PositionLayoutParams(pointArr17[8].x, pointArr17[8].y, pointArr18[8].x, pointArr18[8].y));
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel takes the same path as OK but passes null, so the original button is
                    // left as it was.
                    ButtonEditorLayout.this.resultListener.onResult(null);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back reports null, as cancel does, and clears current and editingIndex the way the
        // layout's listener does.
        editingIndex = -1;
        current = null;
        listener.onResult(null);
        super.onBackPressed();
    }

    /**
     * i must be a valid index into the adapter's model. The button's extra must not be null,
     * because onCreate reads its type.
     */
    public ConnectDialog(Context context, ButtonResultListener buttonResultListener, RemoconButtonAdapter remoconButtonAdapter, int i) {
        super(context);
        this.settings = new WaveFileWriter();
        this.iconBitmap = null;
        this.contentView = null;
        this.colorPickerOpen = false;
        this.remoconButton = null;
        this.editButton = null;
        this.previewView = null;
        this.pickerMode = 0;
        this.pickerDialogs = new RemoconPicker[]{null, null};
        this.iconDialog = null;
        // Message 0 carries a picked bitmap in obj. The bitmap is cropped only while an editor is
        // open and the bitmap is not null; otherwise iconBitmap is not assigned. pickerMode
        // returns to 0 in every case.
        this.resultHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (message.what == 0) {
                    Bitmap bitmap = (Bitmap) message.obj;
                    if (current != null && (iconBitmap = bitmap) != null) {
                        if (MyRemoconActivity.instance.bitmap != null) {
                            MyRemoconActivity.instance.bitmap.recycle();
                        }
                        MyRemoconActivity.instance.bitmap = iconBitmap;
                        new ImageCropDialog(getContext(), current, iconBitmap).show();
                    }
                    ConnectDialog.this.pickerMode = 0;
                }
            }
        };
        this.listener = buttonResultListener;
        this.parentPage = remoconButtonAdapter;
        editingIndex = i;
        RemoconButton button = remoconButtonAdapter.model.getAt(i);
        this.remoconButton = button;
        current = this;
        // The editing controls change only this copy until OK is pressed.
        this.editButton = button.copy();
        this.settings.capturedCommand = this.remoconButton.extra;
    }

    public Handler resultHandler;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        AppUtil.commandSent = 2;
        AppUtil.retryCount = 0;
        // Each result, whether from OK or cancel, clears the static state, forwards to the
        // caller's listener and dismisses the dialog.
        this.contentView = new ButtonEditorLayout(getContext(), new ButtonResultListener() {
            @Override
            public void onResult(RemoconButton remoconButton) {
                editingIndex = -1;
                current = null;
                listener.onResult(remoconButton);
                dismiss();
            }
        });
        setContentView(this.contentView);
        this.contentView.setPadding(20, 20, 20, 20);
        setTitle(AppUtil.getStringRes(R.string.label_remocon_button_property_edit));
        setVolumeControlStream(3);
        // Depends on the dialog's default title view; if findViewById finds none, the styling
        // calls below throw.
        TextView textView = (TextView) findViewById(android.R.id.title);
        textView.setTextColor(-657931);
        textView.setBackgroundColor(-15329770);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
        // Copy and favourite start disabled for send-command buttons and enabled for every other
        // type.
        if (this.remoconButton.extra.type == RemoteCommand.TYPE_SEND_COMMAND) {
            this.contentView.enableHandler.sendEmptyMessage(1);
        } else {
            this.contentView.enableHandler.sendEmptyMessage(0);
        }
    }
}
