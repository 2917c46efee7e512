/*
 * Shows a read-only essential-permission notice in a scroll view with a single OK button, and
 * ignores the back key, so OK is the only way the dialog closes itself. The layout comes from
 * static tables: textIndices and buttonIndices pick rows of texts, sizes and buttonPositions. OK
 * reports index 0 to a listener made in onCreate. That listener clears the static layout and
 * instance, sends message 1 to the activity's permissionHandler, saves 3 under the PrivacyPolicy
 * preference and dismisses the dialog.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class PermissionDialog extends Dialog {
    private static class PermissionLayout extends AbsoluteLayout {
        Button[] buttons = null;
        EditText[] editTexts = null;
        ScrollView scrollView = null;
        private Context context;
        private ProductRegisterDialog.ProductSelectListener listener;
        /**
         * Index 0 is the notice text and index 1 the OK label; the same index selects the matching
         * entry in sizes and buttonPositions.
         */
        String[] texts = { AppUtil.getStringRes(R.string.essential_permission_comment),
        AppUtil.getStringRes(R.string.btn_ok)
        };

        /**
         * Working fields reassigned for each button built; after the constructor they hold only
         * the last button's bitmaps and drawables.
         */
        Bitmap normalBitmap = null;
        Bitmap pressedBitmap = null;
        Bitmap disabledBitmap = null;
        Bitmap selectedBitmap = null;

        StateListDrawable stateDrawable = null;
        Bitmap normalScaled = null;
        Bitmap pressedScaled = null;
        Bitmap focusedScaled = null;
        Bitmap selectedScaled = null;
        BitmapDrawable normalDrawable = null;
        BitmapDrawable pressedDrawable = null;
        BitmapDrawable focusedDrawable = null;
        BitmapDrawable selectedDrawable = null;

        PermissionLayout(Context context, ProductRegisterDialog.ProductSelectListener listener) {
            super(context);
            this.context = context;
            this.listener = listener;
            setBackgroundColor(0xff646464);
            setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), 
                AppUtil.scaleY(10));

            scrollView = new ScrollView(context);
            // One EditText per entry of textIndices; ii indexes the widgets and i indexes the
            // tables.
            editTexts = new EditText[textIndices.length];
            int i = 0;
            int ii = 0;
            // A ScrollView accepts only one direct child, so textIndices must keep a single entry.
            // For entry 0 the text box gets 420 by 480 scaled units, and the scroll view is placed
            // at (0, 0) with size 420 by 480.
            for (ii = 0; ii < textIndices.length; ii++) {
                i = textIndices[ii];
                editTexts[ii] = new EditText(context);
                editTexts[ii].setText(texts[i]);
                // Disabled so the notice can be read but not edited, and multi-line so the long
                // text wraps inside the scroll view.
                editTexts[ii].setEnabled(false);
                editTexts[ii].setSingleLine(false);
                editTexts[ii].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));
                android.widget.LinearLayout.LayoutParams 
                    params = new LinearLayout.LayoutParams(
                            AppUtil.scaleX(sizes[i].x),
                            AppUtil.scaleY(sizes[i].y)
                );
                scrollView.addView(editTexts[ii], params);
            }
            // the scroll view takes the placement of the last text entry
            addView(scrollView, new PositionLayoutParams(sizes[i].x, sizes[i].y,
                    buttonPositions[i].x, buttonPositions[i].y));

            buttons = new Button[buttonIndices.length];
            for (ii = 0; ii < buttonIndices.length; ii++) {
                // With buttonIndices {1}, i is 1, so the OK button is 220 by 50 at (110, 490),
                // just below the 480-high text area.
                i = buttonIndices[ii];
                buttons[ii] = new Button(context);
                buttons[ii].setText(texts[i]);
                // The id is the position in buttonIndices, which the click handler checks; the OK
                // button gets id 0.
                buttons[ii].setId(ii);
                buttons[ii].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
                
                stateDrawable = new StateListDrawable();

                normalBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.btn_noselector_n);
                pressedBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.btn_noselector_p);
                // Both images are stretched to the button's size; the decoded sources are recycled
                // right afterwards and not used again.
                normalScaled = AppUtil.createRoundedBitmap(normalBitmap, 
                    sizes[i].x, sizes[i].y, 0, 0);
                pressedScaled = AppUtil.createRoundedBitmap(pressedBitmap, sizes[i].x,
                    sizes[i].y, 0, 0);
                normalBitmap.recycle();
                pressedBitmap.recycle();
                normalDrawable = new BitmapDrawable(normalScaled);
                pressedDrawable = new BitmapDrawable(pressedScaled);
                // StateListDrawable uses the first state set that matches, so the empty set must
                // come last as the fallback; pressed, focused and selected all show the pressed
                // image.
                stateDrawable.addState(new int[] { android.R.attr.state_pressed },
                    pressedDrawable);
                stateDrawable.addState(new int[] { android.R.attr.state_focused },
                    pressedDrawable);
                stateDrawable.addState(new int[] { android.R.attr.state_selected },
                    pressedDrawable);
                stateDrawable.addState(new int[] {}, normalDrawable);
                buttons[ii].setBackgroundDrawable(stateDrawable);
                
                addView(buttons[ii], new PositionLayoutParams(sizes[i].x,
                        sizes[i].y, buttonPositions[i].x, buttonPositions[i].y));
                buttons[ii].setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        int id = v.getId();
                        // Only id 0 reports, and it passes index 0, the one case the listener acts
                        // on.
                        if (id == 0) {
                            listener.onSelected(0);
                        }
                        return;
                    }
                });
            }
        }
    }

    /**
     * Static, so shared by every PermissionDialog object; the constructor sets instance, and both
     * fields are cleared when OK is handled.
     */
    static PermissionLayout layout;
    static PermissionDialog instance;
    /**
     * Rows indexed by the entries of textIndices and buttonIndices: row 0 is the text area and row
     * 1 the OK button, given to PositionLayoutParams unscaled.
     */
    static final Point[] buttonPositions = { new Point(0, 0), 
        new Point(110, 490) };
    static final Point[] sizes = { new Point(420, 480),
        new Point(220, 50)
    };
    static final int[] textIndices = { 0 };
    static final int[] buttonIndices = { 1 };
    private ProductRegisterDialog.ProductSelectListener listener;
    
    public PermissionDialog(Context context) {
        super(context);
        instance = this;
    }
    /**
     * Leaves out super.onBackPressed, so the back key does not close the dialog.
     */
    @Override
    public void onBackPressed() {
    	;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every index ends with dismiss, but only 0 notifies the activity and stores the
        // preference; MyRemoconActivity.instance must be set when OK is pressed.
        listener = new ProductRegisterDialog.ProductSelectListener() {
            public void onSelected(int index) {
                if (layout != null) {
                    layout = null;
                }
                instance = null;
                switch (index) {
                case 0:
                    MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(1);
                    AppUtil.saveIntPref("PrivacyPolicy", 3);
                    break;
                } // end switch
                dismiss();
                return;
            }
        };
        // Built after the listener because the layout keeps it for the OK button.
        layout = new PermissionLayout(getContext(), listener);
        setContentView(layout);
        setTitle(AppUtil.getStringRes(R.string.essential_permission_option));
        // Restyles the dialog's built-in title view that setTitle filled: light text on a dark
        // background, centered, at scaled size 22.
        TextView textView = (TextView)findViewById(android.R.id.title);
        textView.setTextColor(0xfff5f5f5);
        textView.setBackgroundColor(0xff161616);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
    }
}
