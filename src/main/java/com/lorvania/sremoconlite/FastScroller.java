/*
 * Draws a section index strip along the right edge of a ListView and lets a drag on it jump the
 * list to the touched section, taking labels and positions from an adapter that implements
 * SectionIndexer. The owning view must call onSizeChanged before onDraw or onTouchEvent, since
 * that is what creates the strip bounds, and it must forward its draw and touch events here. A
 * four-state machine run by setState and a Handler tick fades the strip in on show(), holds it,
 * then fades it out after a 3000 ms pause. Each tick changes alpha and invalidates the list so
 * onDraw repaints with the new value.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class FastScroller {

    // 0 hidden, 1 fading in, 2 visible, 3 fading out
    private int state = 0;
    /**
     * Fade level from 0 to 1; it scales both the strip background (up to 64 of 255) and the label
     * opacity.
     */
    private float alpha;

    private int width;
    private int height;
    private float sidePadding;
    private float padding;
    private float textPadding;
    private float density;
    private float scaledDensity;
    /**
     * Section under the finger while dragging, or -1 when there is none; when it is 0 or more,
     * onDraw shows that section's label in a centered bubble.
     */
    private int selectedIndex = -1;
    private boolean dragging = false;
    private RectF bounds;
    private ListView listView = null;
    private SectionIndexer indexer = null;
    private String[] sections = null;


    public FastScroller(Context context, ListView listView) {
        density = context.getResources().getDisplayMetrics().density;
        scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        this.listView = listView;
        setAdapter(listView.getAdapter());
        // Sizes are converted from dp to pixels: a 20 dp strip width, a 10 dp inset and a 5 dp
        // bubble text margin, e.g. density 2 gives 40, 20 and 10 px.
        sidePadding = density * 20.0f;
        padding = density * 10.0f;
        textPadding = density * 5.0f;
    }

    /**
     * Only an adapter implementing SectionIndexer replaces indexer and sections; any other
     * adapter, including null, leaves the previous ones in place. getSections() must return a
     * String[] or the cast throws ClassCastException.
     */
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof SectionIndexer) {
            indexer = (SectionIndexer) adapter;
            sections = (String[]) indexer.getSections();
        }
    }

    /**
     * Hit test on the strip: x only has to be at or right of the left edge, and y has to lie
     * between top and bottom inclusive.
     */
    private boolean isInside(float x, float y) {
        return x >= bounds.left && y >= bounds.top && y <= bounds.top + bounds.height();
    }


    /**
     * Removing message 0 first keeps at most one tick pending, so a new schedule replaces an
     * earlier one instead of adding a second.
     */
    private void scheduleTick(long delay) {
        handler.removeMessages(0);
        handler.sendEmptyMessageAtTime(0, SystemClock.uptimeMillis() + delay);
    }

    /**
     * From hidden this starts the fade-in. While waiting or fading out, re-entering state 3 resets
     * alpha to 1 and restarts the 3000 ms wait, which keeps the strip up. States 1 and 2 are left
     * alone.
     */
    public void show() {
        if (state == 0) {
            setState(1);
        } else if (state == 3) {
            setState(3);
        }
    }

    public void onScrollFinished() {
        if (state == 2) {
            setState(3);
        }
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // The strip is sidePadding wide and inset by padding from the right, top and bottom edges,
        // e.g. density 2 and w 1080 give left 1020 and right 1060.
        bounds = new RectF(width - padding - sidePadding, padding, width - padding, height - padding);
    }

    /**
     * Maps y to a section by splitting the strip, less padding at each end, into equal slots and
     * clamping at the ends. For example, bounds top 10, height 480, padding 10 and 10 sections
     * give 46 px slots: y 120 yields (120 - 20) / 46 = 2, y below 20 yields 0, and y from 480
     * yields 9. With no sections it returns 0.
     */
    private int getSectionIndex(float y) {
        int index = 0;
        if (sections != null && sections.length != 0) {
            if (y < bounds.top + padding) {
                index = 0;
            } else if (y >= (bounds.top + bounds.height()) - padding) {
                index = sections.length - 1;
            } else {
                index = (int) ((y - bounds.top - padding) / ((bounds.height() - (padding * 2.0f)) / (float) sections.length));
            }
        }
        return index;
    }


    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press starts a drag only while the strip is at least partly shown. Entering
                // state 2 cancels pending ticks, so the strip holds its current alpha instead of
                // fading during the drag.
                if (state != 0 && indexer != null && isInside(event.getX(), event.getY())) {
                    setState(2);
                    dragging = true;
                    selectedIndex = getSectionIndex(event.getY());
                    listView.setSelection(indexer.getPositionForSection(selectedIndex));
                    handled = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a drag has started, every move is consumed, but the selection follows the
                // finger only while it is over the strip.
                if (dragging) {
                    if (isInside(event.getX(), event.getY())) {
                        selectedIndex = getSectionIndex(event.getY());
                        listView.setSelection(indexer.getPositionForSection(selectedIndex));
                    }
                    handled = true;
                }
                break;
            // Releasing ends the drag and, if the strip is being held visible, starts the 3000 ms
            // wait before the fade-out. These events always return false.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    selectedIndex = -1;
                }
                if (state == 2) {
                    setState(3);
                }
                break;
        }
        return handled;
    }

    public void onDraw(Canvas canvas) {
        if (state == 0) return;

        Paint pBack = new Paint();
        // The black background's opacity tracks alpha, reaching 64 of 255 when the strip is fully
        // shown.
        pBack.setColor(0x000000);
        pBack.setAlpha((int) (alpha * 64));
        pBack.setAntiAlias(true);
        canvas.drawRoundRect(bounds, density * 5, density * 5, pBack);

        if (sections == null || sections.length <= 0) return;

        if (selectedIndex >= 0) {
            // 선택되어 있을 때
            Paint pTextBack = new Paint();
            // The bubble ignores the fade level: its background stays at alpha 96 and its text
            // stays fully opaque.
            pTextBack.setColor(0x000000);
            pTextBack.setAlpha(96);
            pTextBack.setAntiAlias(true);
            pTextBack.setShadowLayer(3, 0, 0, Color.argb(64, 0, 0, 0));

            Paint pText = new Paint();
            pText.setColor(0xffffffff);
            pText.setAntiAlias(true);
            pText.setTextSize(50 * scaledDensity);
            float tw = pText.measureText(sections[selectedIndex]);
            float fm = pText.descent() - pText.ascent();
            // The bubble is a square whose side is the text line height plus textPadding on each
            // side, centered in the view. The label is centered horizontally inside it, with its
            // baseline textPadding below the top and one-pixel offsets.
            float w = fm + textPadding * 2;

            RectF textBound = new RectF((width - w) / 2, (height - w) / 2, (width - w) / 2 + w, (height - w) / 2 + w);
            canvas.drawRoundRect(textBound, density * 5, density * 5, pTextBack);
            canvas.drawText(sections[selectedIndex], textBound.left + (w - tw) / 2 - 1, textBound.top + textPadding - pText.ascent() + 1, pText);
        }

        Paint p = new Paint();
        p.setColor(0xffffff);
        p.setAlpha((int) (255 * alpha));
        p.setAntiAlias(true);
        p.setTextSize(12 * scaledDensity);
        // Each label gets an equal row of the inner strip height. Its baseline is the row top plus
        // (itemh - line height) / 2 minus ascent, and it is centered horizontally in the
        // sidePadding-wide column.
        float itemh = (bounds.height() - padding * 2) / sections.length;
        float y = (itemh - (p.descent() - p.ascent())) / 2;
        for (int i = 0; i < sections.length; i++) {
            float x = (sidePadding - p.measureText(sections[i])) / 2;
            canvas.drawText(sections[i], bounds.left + x, bounds.top + padding + itemh * i + y - p.ascent(), p);
        }
    }


    /**
     * Built with the no-argument Handler, so it runs on the looper of the thread that creates this
     * object. Each message is one step: fade-in adds 20% of the gap to 1 and fade-out removes 20%,
     * so starting from 0 or 1 the 0.9 or 0.1 snap point is crossed on the 11th tick, 10 ms apart.
     * The tick after fade-in ends arrives in state 2 and starts the fade-out wait, so the strip
     * fades out on its own after show().
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (state) {
                case 3:
                    alpha -= alpha * 0.2;
                    if (alpha < 0.1) {
                        alpha = 0;
                        setState(0);
                    }
                    break;
                case 1:
                    alpha += (1 - alpha) * 0.2;
                    if (alpha > 0.9) {
                        alpha = 1;
                        setState(2);
                    }
                    break;
                case 2:
                    setState(3);
                    return;
                default:
                    return;
            }

            listView.invalidate();
            scheduleTick(10);
        }
    };

    /**
     * Values outside 0..3 are ignored. Entering 1 restarts alpha at 0 and ticks at once; entering
     * 3 sets alpha to 1 and waits 3000 ms before the first fade step. Entering 0 or 2 cancels any
     * pending tick, so the strip stays hidden or holds still.
     */
    private void setState(int state) {
        if (state < 0 || state > 3) return;
        this.state = state;

        switch (state) {
            case 1:
                alpha = 0f;
                scheduleTick(0);
                break;
            case 3:
                alpha = 1f;
                scheduleTick(3000);
                break;
            case 0:
            case 2:
                handler.removeMessages(0);
                break;
        }
    }
}
