/*
 * Shows a dialog with a 64-swatch color palette plus commit and cancel buttons, and reports one
 * color back to a caller-supplied listener. Swatch taps store the color in the static
 * selectedColor and tint the window title through the static instance, which onCreate sets. Commit
 * reports selectedColor, while cancel and the back key report the static color given at
 * construction or by configure. onCreate wraps the caller's listener so that each palette report
 * carries the dialog's key and closes the dialog. Because instance, selectedColor, color and slot
 * are static, every dialog object shares them.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;

public class ColorPickerDialog extends Dialog {
    /**
     * Receives the chosen color; the palette passes a null key, and the dialog's wrapper replaces
     * it with its own key.
     */
    public static interface OnColorPickListener {
        public abstract void onColorPicked(String key, int color);
    }

    /**
     * Absolute-position layout holding the swatches and the two action buttons; their coordinates
     * go to PositionLayoutParams unscaled, and only the text size passes through AppUtil.scaleY.
     */
    private static class ColorPaletteLayout extends AbsoluteLayout {
        private OnColorPickListener listener;
        private Context context = null;
        /**
         * Color of each swatch, indexed by the swatch's view id, so the click handler can map a
         * tapped view back to its color.
         */
        private int[] colors = new int[64];
        /**
         * Commit sits at x 80 and cancel at x 220, both below the last swatch row, which ends at y
         * 30 + 7*50 + 40 = 420.
         */
        static final Point[] buttonPositions = { new Point(80, 470), new Point(220, 470) };
        static final Point[] buttonSizes = { new Point(120, 60), new Point(120, 60) };

        /**
         * Resets the selection without a tap and shows it in the title; it reaches the window
         * through the static instance, so onCreate must already have run.
         */
        public void applyColor(int color) {
            selectedColor = color;
            instance.getWindow().setTitleColor(selectedColor);
        }

        ColorPaletteLayout(Context context, OnColorPickListener listener, int color) {
            super(context);
            this.listener = listener;
            selectedColor = color;
            this.context = context;
            final String[] texts = { AppUtil.getStringRes(R.string.btn_commit),
                    AppUtil.getStringRes(R.string.btn_cancel) };

            Button[] buttons = new Button[64];

            int[] rs = { 0x00, 0x3f, 0x7f, 0xff };
            int[] gs = { 0x00, 0x3f, 0x7f, 0xff };
            int[] bs = { 0x00, 0x3f, 0x7f, 0xff };

            // 8x8 palette: four levels per channel, two index bits each
            for (int i = 0; i < 64; i++) {
                buttons[i] = new Button(this.context);
                buttons[i].setId(i);
                int top_margin = 30;
                int left_margin = (10 + i % 8 * 50);
                top_margin += i / 8 * 50;
                // Example: i = 37 gives r = rs[2] = 0x7f, g = gs[1] = 0x3f and b = bs[1] = 0x3f,
                // so the color is 0xff7f3f3f, placed in column 5, row 4, at left 260 and top 230.
                int r = rs[i >> 4 & 0x3];
                int g = gs[i >> 2 & 0x3];
                int b = bs[i >> 0 & 0x3];
                // The 0xff alpha keeps every swatch opaque.
                int argb = 0xff000000 | r << 16 | g << 8 | b;
                colors[i] = argb;
                buttons[i].setBackgroundColor(argb);
                addView(buttons[i], new PositionLayoutParams(40, 40,
                        left_margin, top_margin));
                // The view id set above is the index into colors; a tap only stores and shows the
                // choice, and nothing is reported until commit.
                buttons[i].setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        int id = v.getId();
                        selectedColor = colors[id];
                        instance.getWindow().setTitleColor(selectedColor);
                    }
                });
            }

            Button b = new Button(this.context);
            b.setText(texts[0]);
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            addView(b, new PositionLayoutParams(buttonSizes[0].x,
                    buttonSizes[0].y, buttonPositions[0].x, buttonPositions[0].y));
            // Reports the current selection with a null key; the onCreate wrapper fills in the key
            // and dismisses.
            b.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    listener.onColorPicked(null, selectedColor);
                }
            });
            b = new Button(this.context);
            b.setText(texts[1]);
            b.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
            addView(b, new PositionLayoutParams(buttonSizes[1].x,
                    buttonSizes[1].y, buttonPositions[1].x, buttonPositions[1].y));
            b.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    // Cancel reports the original color, so the selection is discarded.
                    listener.onColorPicked(null, ColorPickerDialog.color);
                }
            });
            setBackgroundColor(0xffcccccc);
        }
    }

    /**
     * Null until onCreate runs, which is why configure checks it before touching the palette.
     */
    private ColorPaletteLayout palette = null;
    public static  ColorPickerDialog instance;
    public static int selectedColor;
    private String key;
    private OnColorPickListener listener;

    public static int slot;
    public static int color;

    /**
     * Lets a dialog be reused with a new listener, key, color and slot. The onCreate wrapper reads
     * listener and key when a report happens, so the new ones apply to later reports; once the
     * palette exists, the selection and title color also reset to the new color.
     */
    public void configure(OnColorPickListener listener, String key, int color, int slot) {
        this.listener = listener;
        this.key = key;
        this.color = color;
        this.slot = slot;
        if (palette != null) {
            palette.applyColor(color);
        }
    }

    /**
     * Only stores the arguments; the palette is built later in onCreate.
     */
    public ColorPickerDialog(Context context, OnColorPickListener listener, String key, int color, int slot) {
        super(context);
        this.listener = listener;
        this.key = key;
        this.color = color;
        this.slot = slot;
    }

    /**
     * The back key acts as cancel: the original color goes straight to the caller's listener with
     * the key, bypassing the wrapper, and then the default handling closes the dialog.
     */
    @Override
    public void onBackPressed() {
        if (listener != null) {
            listener.onColorPicked(key, color);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Wraps the caller's listener so that palette reports, which carry a null key, arrive with
        // this dialog's key, and so that each report closes the dialog.
        OnColorPickListener listener = new OnColorPickListener() {
            public void onColorPicked(String key, int color) {
                ColorPickerDialog.this.listener.onColorPicked(ColorPickerDialog.this.key, color);
                ColorPickerDialog.this.dismiss();
            }

        };
        instance = this;
        palette = new ColorPaletteLayout(getContext(), listener, color);
        // Content is 420 by 550 scaled units; in unscaled units the swatches reach 400 wide and
        // the buttons end at y 530.
        setContentView(palette, new ViewGroup.LayoutParams(AppUtil.scaleX(420), AppUtil
                .scaleY(550)));
        getWindow().setTitleColor(color);
        setTitle("Select Color");
    }
}
