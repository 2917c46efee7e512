/*
 * Shows a dialog where the user enters a name, brand and model for a new remote and picks a text
 * color, using an absolutely positioned form. The form's four buttons open the shared color
 * picker, open a video link, validate and submit, or cancel. Submit and cancel both reach the
 * RemoconResultListener built in onCreate. For a non-null result it applies the chosen color and
 * text and opens a RemoconTestDialog; in both cases it recycles the adapter's bitmaps and
 * dismisses. A touch outside the focused field hides the keyboard, and the static currentInstance
 * lets the color picker call back into the newest dialog.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.util.TypedValue;
import android.view.Gravity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class RemoconCreateDialog extends Dialog implements ColorPickerDialog.OnColorPickListener {
    
    /**
     * Receives the RemoconData built by the Next button, or null when the user cancels.
     */
    public interface RemoconResultListener {
        void onRemoconCreated(RemoconData result);
    }

    /**
     * Built only by the Next button after validation, then handed to the listener.
     */
    private RemoconData remocon;
    /**
     * Filled in by the RemoconFormLayout constructor; the listener recycles all its bitmaps before
     * dismissing.
     */
    private ForegroundImageAdapter imageAdapter = null;
    WaveFileWriter draft = new WaveFileWriter();
    public Context context;
    /**
     * Starts white and changes only when onColorPicked gets a non-transparent color; it is applied
     * to the result and shown on button 0.
     */
    int selectedColor = Color.WHITE;
    RemoconFormLayout formLayout = null;
    /**
     * Stops a second tap from reopening the picker; onColorPicked clears it.
     */
    boolean colorPickerOpen = false;
    byte[] imageData = null;
    /**
     * Set by every constructor and cleared when the listener runs; it is passed to the color
     * picker as the callback target.
     */
    static RemoconCreateDialog currentInstance;
    /**
     * Indexed by the same cell number as labels; each entry gives the last two
     * PositionLayoutParams arguments for that cell.
     */
    static final Point[] cellEndPoints = new Point[]{new Point(0, 0), new Point(100, 0), new Point(0, 70), new Point(100, 70), new Point(0, 140), new Point(100, 140), new Point(0, 210), new Point(100, 210), new Point(10, 280), new Point(100, 280), new Point(300, 280)};
    /**
     * Gives each cell's first two PositionLayoutParams arguments and, for buttons, the width and
     * height passed to createRoundedBitmap.
     */
    static final Point[] cellStartPoints = new Point[]{new Point(100, 50), new Point(260, 50), new Point(100, 50), new Point(260, 50), new Point(100, 50), new Point(260, 50), new Point(100, 50), new Point(50, 50), new Point(50, 50), new Point(170, 50), new Point(50, 50)};
    /**
     * These three arrays split cells 0 to 10 into captions, inputs and buttons; e.g.
     * inputIndices[1] = 3 picks the brand hint labels[3], start (260,50) and end (100,70).
     */
    static final int[] labelIndices = new int[]{0, 2, 4, 6};
    static final int[] inputIndices = new int[]{1, 3, 5};
    static final int[] buttonIndices = new int[]{7, 8, 9, 10};
    /**
     * Indexed by button number k, so each needs exactly as many entries as buttonIndices.
     */
    int[] normalImageIds = new int[]{R.drawable.btn_noselector_n, R.drawable.video_n, R.drawable.btn_noselector_n, R.drawable.btn_exit_n};
    int[] pressedImageIds = new int[]{R.drawable.btn_noselector_p, R.drawable.video_p, R.drawable.btn_noselector_p, R.drawable.btn_exit_p};
    /**
     * Trimmed copies of the inputs, set when Next is pressed; the listener applies each one only
     * if it is non-empty.
     */
    String remoconName = "";
    String brandName = "";
    String modelName = "";

    /**
     * Registers itself as currentInstance, so the newest dialog receives color picks.
     */
    public RemoconCreateDialog(Context context) {
        super(context);
        this.context = context;
        currentInstance = this;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * On ACTION_DOWN with a focused view, the event is handled first so any focus change is
     * visible. The keyboard stays up if the touch lands inside the same field, or if focus moved
     * to another EditText. Otherwise the keyboard is hidden and focus cleared. The result of the
     * normal dispatch is always returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view != null) {
                // Dispatch first so that getCurrentFocus below reflects a focus change caused by
                // this touch.
                final boolean handled = super.dispatchTouchEvent(ev);
                View focused = getCurrentFocus();
                // If the touch cleared focus, fall back to the original view so its keyboard can
                // still be hidden.
                if (focused == null)
                    focused = view;
                if (focused.equals(view)) {
                    final Rect rect = new Rect();
                    final int scrcoords[] = new int[2];
                    view.getLocationOnScreen(scrcoords);
                    rect.set(scrcoords[0], scrcoords[1], scrcoords[0] + view.getWidth(), scrcoords[1] + view.getHeight());
                    // The rect is built in screen coordinates, and getRawX/getRawY are in screen
                    // coordinates too, so the test holds wherever the window sits.
                    if (rect.contains((int) ev.getRawX(), (int)ev.getRawY()))
                            return handled;
                }
                else {
                    if (focused instanceof EditText)
                        return handled;
                }
                // The system service is obtained through the activity's static instance, not this
                // dialog's context.
                InputMethodManager imm = (InputMethodManager) MyRemoconActivity.instance.getSystemService("input_method");
                imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                focused.clearFocus();
                return handled;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onColorPicked(String unused, int color) {
        colorPickerOpen = false;
        if (color != Color.TRANSPARENT) {
            selectedColor = color;
            formLayout.buttons[0].setBackgroundColor(color);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears currentInstance first, so color picks no longer reach this dialog. On a result it
        // overrides the color and text, resets AppUtil.commandSent and retryCount, and shows a
        // non-cancelable test dialog. Cleanup runs for a cancel too.
        RemoconCreateDialog.RemoconResultListener listener = new RemoconCreateDialog.RemoconResultListener() {
            public void onRemoconCreated(RemoconData result) {
                currentInstance = null;
                if (result != null) {
                    result.setColor(selectedColor);
                    if (remoconName.length() > 0)
                        result.setName(remoconName);
                    if (brandName.length() > 0)
                        result.manufacturer = brandName;
                    if (modelName.length() > 0)
                        result.model = modelName;
                    AppUtil.commandSent = 1;
                    AppUtil.retryCount = 0;
                    RemoconTestDialog dialog = new RemoconTestDialog(context);
                    dialog.setRemocon(result);
                    dialog.setCancelable(false);
                    dialog.show();
                }
                // Passing null spares no bitmap, so the adapter's list ends up empty.
                imageAdapter.recycleExcept(null);
                dismiss();
            }
        };
        // Sends hardware volume keys to audio stream 3 while this dialog is showing.
        setVolumeControlStream(3);
        formLayout = new RemoconFormLayout(getContext(), listener);
        setContentView(RemoconCreateDialog.this.formLayout);
        // Replaces button 0's state drawable with a plain color swatch, which onColorPicked then
        // updates.
        formLayout.buttons[0].setBackgroundColor(selectedColor);
        setTitle(formLayout.getResources().getString(R.string.main_menu_list_15));
        TextView t = ((TextView) findViewById(16908310));
        t.setTextColor(0xfff5f5f5);
        t.setBackgroundColor(0xff161616);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)AppUtil.scaleY(22));
    }

    /**
     * Decodes every file under the fgimage assets folder into bitmaps when it is built and keeps
     * them in memory. Each is shown in a 95x95 ImageView; a failure to read one file skips only
     * that file.
     */
    public class ForegroundImageAdapter extends BaseAdapter {
        private ArrayList images;
        private File[] imageFiles;

        /**
         * Removes bitmaps from the front until the list is empty, recycling each one except an
         * identical reference to exception, so getCount then returns 0.
         */
        public void recycleExcept(Bitmap exception) {
            while (images.size() > 0) {
                Bitmap b = (Bitmap) images.remove(0);
                if (b != exception)
                    b.recycle();
            }
        }

        ForegroundImageAdapter(Context context) {
            imageFiles = null;
            images = new ArrayList();
            // Overwrites the outer dialog's context field with the context it is given.
            RemoconCreateDialog.this.context = context;
            AssetManager am = MyRemoconActivity.instance.getAssets();
            String[] assets = null;
            try {
                assets = am.list("fgimage");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            // Images are added in the order the asset listing returns them, which becomes their
            // adapter position.
            for (int i = 0; i < assets.length; ++i) {
                final String assetPath = "fgimage/" + assets[i];
                try {
                    InputStream is = am.open(assetPath);
                    images.add(BitmapFactory.decodeStream(is));
                    is.close();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return images.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A recycled convertView is reused as-is, and only its bitmap is replaced; new views get
         * fixed 95x95 parameters, 2-pixel padding and CENTER_INSIDE scaling.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageview = null;
            if (convertView == null) {
                imageview = new ImageView(RemoconCreateDialog.this.context);
                imageview.setLayoutParams(new AbsListView.LayoutParams(95, 95));
                imageview.setAdjustViewBounds(false);
                imageview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                imageview.setPadding(2, 2, 2, 2);
            } else {
                imageview = (ImageView) convertView;
            }
            imageview.setImageBitmap((Bitmap) images.get(position));
            return imageview;
        }
    }

    /**
     * Builds the whole form in its constructor: captions, three single-line inputs and four image
     * buttons, each placed by its cell. The bitmap and drawable fields are reused on every pass of
     * the button loop, so afterwards they hold only the last button's objects.
     */
    private class RemoconFormLayout extends AbsoluteLayout {
        private Context context;
        private ArrayList extraViews;
        String[] labels;
        TextView[] labelViews;
        EditText[] inputFields;
        Button[] buttons;
        Bitmap normalBitmap;
        Bitmap pressedBitmap;
        Bitmap loadedBitmap;
        Bitmap sourceBitmap;
        StateListDrawable stateDrawable;
        Bitmap normalScaled;
        Bitmap pressedScaled;
        Bitmap spareBitmapA;
        Bitmap spareBitmapB;
        BitmapDrawable normalDrawable;
        BitmapDrawable pressedDrawable;
        BitmapDrawable focusDrawable;
        BitmapDrawable selectedDrawable;
        private RemoconResultListener listener;

        RemoconFormLayout(Context context, RemoconResultListener listener) {
            super(context);
            extraViews = new ArrayList();
            // Eleven entries indexed by cell number: captions, input hints, and button texts,
            // where only cell 9 (Next) has text.
            labels = new String[]{AppUtil.getStringRes(R.string.remocon_name),AppUtil.getStringRes(R.string.remocon_name_hint), AppUtil.getStringRes(R.string.tv_brand), AppUtil.getStringRes(R.string.tv_brand_hint), AppUtil.getStringRes(R.string.remocon_model), AppUtil.getStringRes(R.string.remocon_model_hint), AppUtil.getStringRes(R.string.text_color), "", "", AppUtil.getStringRes(R.string.next), ""};
            labelViews = new TextView[labelIndices.length];
            inputFields = new EditText[inputIndices.length];
            buttons = new Button[buttonIndices.length];
            normalBitmap = null;
            pressedBitmap = null;
            loadedBitmap = null;
            sourceBitmap = null;
            stateDrawable = null;
            normalScaled = null;
            pressedScaled = null;
            spareBitmapA = null;
            spareBitmapB = null;
            normalDrawable = null;
            pressedDrawable = null;
            focusDrawable = null;
            selectedDrawable = null;
            this.context = context;
            // Building the adapter here is what sets the outer imageAdapter, which the listener
            // later recycles.
            ForegroundImageAdapter imgAdapter = new ForegroundImageAdapter(context);
            RemoconCreateDialog.this.imageAdapter = imgAdapter;
            this.listener = listener;
            setBackgroundColor(0xff646464);
            setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), AppUtil.scaleY(10));
            for (int i = 0; i < labelIndices.length; ++i) {
                int labelIdx = labelIndices[i];
                labelViews[i] = new TextView(context);
                labelViews[i].setText(labels[labelIdx]);
                labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)AppUtil.scaleY(20));
                labelViews[i].setTextColor(0xffeeeeee);
                labelViews[i].setGravity(19);
                labelViews[i].setPadding(10, 0, 0, 0);
                addView(labelViews[i], new PositionLayoutParams((cellStartPoints[labelIdx]).x, (cellStartPoints[labelIdx]).y, (cellEndPoints[labelIdx]).x, (cellEndPoints[labelIdx]).y));
            }
            // Sets up three EditText fields with hints for name/brand/model
            // fields, styles them, attaches an IME action listener that hides the
            // keyboard when pressed, and adds them to this view.
            for (int j = 0; j < inputIndices.length; ++j) {
                // Cells 1, 3 and 5 each follow their caption cell, so labels at those indices act
                // as hints.
                int labelIdx = inputIndices[j];
                inputFields[j] = new EditText(context);
                inputFields[j].setHint(labels[labelIdx]);
                inputFields[j].setGravity(19);
                inputFields[j].setPadding(10, 0, 0, 0);
                inputFields[j].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)AppUtil.scaleY(20));
                inputFields[j].setImeOptions(EditorInfo.IME_ACTION_DONE);
                inputFields[j].setSingleLine();
                inputFields[j].setHintTextColor(-10395295);
                inputFields[j].setTextColor(0xff161616);
                inputFields[j].setBackgroundColor(Color.WHITE);
                inputFields[j].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Done hides the keyboard and is consumed; other actions return false and
                        // get the default handling.
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    }
                });
                addView(inputFields[j], new PositionLayoutParams((cellStartPoints[labelIdx]).x, (cellStartPoints[labelIdx]).y, (cellEndPoints[labelIdx]).x, (cellEndPoints[labelIdx]).y));
            }
            // Sets up and adds four styled buttons with custom image backgrounds, tags, and click listeners.
            for (int k = 0; k < buttonIndices.length; ++k) {
                int labelIdx = buttonIndices[k];
                buttons[k] = new Button(context);
                // The tag k is read back in the click handler to choose the action.
                buttons[k].setTag(k);
                buttons[k].setText(labels[labelIdx]);
                // This color is replaced by the state drawable set below; for button 0, onCreate
                // later replaces that drawable with the selected color.
                buttons[k].setBackgroundColor(-1118482);
                buttons[k].setTextColor(Color.BLACK);
                stateDrawable = new StateListDrawable();
                normalBitmap = BitmapFactory.decodeResource(context.getResources(),normalImageIds[k]);
                pressedBitmap = BitmapFactory.decodeResource(context.getResources(),pressedImageIds[k]);
                // Each button image is sized to its cell's cellStartPoints width and height.
                normalScaled = AppUtil.createRoundedBitmap(normalBitmap, (cellStartPoints[labelIdx]).x, (cellStartPoints[labelIdx]).y, 0, 0);
                pressedScaled = AppUtil.createRoundedBitmap(pressedBitmap, (cellStartPoints[labelIdx]).x, (cellStartPoints[labelIdx]).y, 0, 0);
                normalBitmap.recycle();
                pressedBitmap.recycle();
                normalDrawable = new BitmapDrawable(normalScaled);
                pressedDrawable = new BitmapDrawable(pressedScaled);
                // The pressed image covers the three listed states; the empty state set is added
                // last as the fallback, because StateListDrawable uses the first entry that
                // matches.
                stateDrawable.addState(new int[] {16842919}, pressedDrawable);
                stateDrawable.addState(new int[] {16842908}, pressedDrawable);
                stateDrawable.addState(new int[] {16842913}, pressedDrawable);
                stateDrawable.addState(new int[] {}, normalDrawable);
                buttons[k].setBackgroundDrawable(stateDrawable);
                addView(buttons[k], new PositionLayoutParams((cellStartPoints[labelIdx]).x, (cellStartPoints[labelIdx]).y, (cellEndPoints[labelIdx]).x, (cellEndPoints[labelIdx]).y));
                buttons[k].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        Integer tag = (Integer) v.getTag();
                        // Tag 0 opens the color picker, 1 opens a video link, 2 validates and
                        // submits, and 3 cancels.
                        switch (tag.intValue()) {
                            case 0:
                                if(colorPickerOpen == false) {
                                    colorPickerOpen = true;
                                    // currentInstance is the callback target, so onColorPicked
                                    // runs on the most recently built dialog.
                                    MyRemoconActivity.colorPicker.configure(currentInstance, "", selectedColor, Color.BLACK);
                                    MyRemoconActivity.colorPicker.show();
                                }
                                break;
                            case 1:
                                Locale.getDefault().getLanguage();
                                // Same flag reset that the listener does before showing the test
                                // dialog.
                                AppUtil.commandSent = 1;
                                AppUtil.retryCount = 0;
                                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://youtu.be/EXAMPLE_VIDEO"));
                                MyRemoconActivity.instance.startActivity(intent);
                                break;
                            case 2:
                                // Stored in the outer fields so the listener can copy brand and
                                // model onto the result.
                                remoconName = inputFields[0].getText().toString().trim();
                                brandName = inputFields[1].getText().toString().trim();
                                modelName = inputFields[2].getText().toString().trim();
                                // Each field needs at least two characters after trimming, e.g. "A
                                // " becomes "A" and is rejected. Only the first failing field gets
                                // focus and a message naming it, taken from its caption with
                                // colons removed.
                                if(remoconName.isEmpty() || remoconName.length() < 2) {
                                    inputFields[0].setFocusableInTouchMode(true);
                                    inputFields[0].requestFocus();
                                    AppUtil.showNotificationDialog(context, "[" + labels[0].replace(":","") + "]  " + AppUtil.getStringRes(R.string.please_input));
                                    return;
                                }

                                if(brandName.isEmpty() || brandName.length() < 2) {
                                    inputFields[1].setFocusableInTouchMode(true);
                                    inputFields[1].requestFocus();
                                    AppUtil.showNotificationDialog(context, "[" + labels[2].replace(":","") + "]  " + AppUtil.getStringRes(R.string.please_input));
                                    return;
                                }

                                if(modelName.isEmpty() || modelName.length() < 2) {
                                    inputFields[2].setFocusableInTouchMode(true);
                                    inputFields[2].requestFocus();
                                    AppUtil.showNotificationDialog(context, "[" + labels[4].replace(":","") + "]  " + AppUtil.getStringRes(R.string.please_input));
                                    return;
                                }

                                // Only name and color are set here; the listener adds brand and
                                // model.
                                remocon = new RemoconData(0);
                                remocon.setName(remoconName);
                                remocon.setColor(selectedColor);
                                listener.onRemoconCreated(remocon);
                                break;
                            case 3:
                                // Cancel passes null, so the listener skips the test dialog but
                                // still recycles images and dismisses.
                                listener.onRemoconCreated(null);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }
}
