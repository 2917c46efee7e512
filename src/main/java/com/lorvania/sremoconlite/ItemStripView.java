/*
 * Shows a horizontally scrolling strip of remote-control buttons and passes button selections on
 * to an owning handler. build creates a HorizontalScrollView that holds an ItemLayout, and a
 * RemoconButtonAdapter6 over items; refreshItems asks the adapter for each button view and places
 * it at the button's own coordinates. build must run before refreshItems, rebuild, scrollToEnd,
 * setItems or setItemList, because it creates the scroll view, layout and adapter they use.
 * messageHandler takes the adapter's messages and forwards a selection, refreshes and scrolls, or
 * rebuilds.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

class ItemStripView extends LinearLayout {
    /**
     * Set by each constructor, so it refers to the most recently built strip.
     */
    public static ItemStripView instance;
    ItemLayout itemLayout;
    public ArrayList items;
    public Context context;
    int itemWidth;
    int itemHeight;
    ImageView leftArrow;
    ImageView rightArrow;
    /**
     * Recreated by build and rebuild, so it always wraps the current items list.
     */
    RemoconButtonAdapter6 adapter;
    WaveFileWriter itemState;
    MyRemocon remocon;
    HorizontalScrollView scrollView;
    int backgroundRes;
    /**
     * Sent in arg1 of forwarded selections so the owner can tell strips apart; it stays 0 with the
     * one-argument constructor.
     */
    int sourceId;
    Handler parentHandler;
    public Handler messageHandler;

    ItemStripView(Context context) {
        super(context);
        this.context = context;
        itemWidth = 380;
        itemHeight = 300;
        leftArrow = null;
        rightArrow = null;
        items = new ArrayList();
        adapter = null;
        itemState = new WaveFileWriter();
        remocon = null;
        scrollView = null;
        backgroundRes = R.drawable.selection1_bg;
        sourceId = 0;
        parentHandler = null;
        // Created without a Looper, so it handles messages on the thread that built the view. Code
        // 0 is forwarded only when parentHandler is set, which the one-argument constructor never
        // does; code 2 returns to the start only when there are four or fewer items.
        messageHandler = new Handler() {
            public void handleMessage(Message message) {
                switch(message.what) {
                    case 0: {
                        // forward the selection to the owner, tagged with this strip's id
                        if(parentHandler != null) {
                            Message message2 = new Message();
                            message2.what = 0;
                            message2.arg1 = sourceId;
                            message2.arg2 = message.arg1;
                            parentHandler.sendMessage(message2);
                        }
                        break;
                    }
                    case 1: {
                        ItemStripView.this.refreshItems();
                        scrollToEnd();
                        break;
                    }
                    case 2: {
                        ItemStripView.this.refreshItems();
                        if(items.size() <= 4) {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    // 17 is View.FOCUS_LEFT, which scrolls to the start.
                                    scrollView.fullScroll(17);
                                }
                            });
                        }
                        break;
                    }
                    case 3: {
                        rebuild();
                    }
                }
            }
        };
        instance = this;
    }

    public void setScrollBarEnabled(boolean enabled) {
        if(scrollView != null)
            scrollView.setHorizontalScrollBarEnabled(enabled);
    }

    /**
     * Scrolls only when there are more than four items; the scroll is posted, so it runs later on
     * the UI thread rather than at once.
     */
    public void scrollToEnd() {
        if(items.size() > 4) {
            scrollView.post(new Runnable() {
                public void run() {
                    scrollView.fullScroll(66);  // end
                }
            });
        }
    }

    /**
     * Each call creates a new scroll view, layout and adapter and adds the scroll view to this
     * view, sized from itemWidth and itemHeight scaled by AppUtil.
     */
    public void build(Context context) {
        this.context = context;
        setOrientation(LinearLayout.VERTICAL);
        scrollView = new HorizontalScrollView(context);
        itemLayout = new ItemLayout(context);
        itemLayout.parent = this;
        adapter = new RemoconButtonAdapter6(context, items, messageHandler);

        itemLayout.setBackgroundResource(backgroundRes);
        itemLayout.setMinimumHeight(AppUtil.scaleY(itemHeight));
        refreshItems();

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(AppUtil.scaleX(itemWidth), AppUtil.scaleY(itemHeight));
        scrollView.addView(itemLayout, layoutParams1);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(AppUtil.scaleX(itemWidth), AppUtil.scaleY(itemHeight));
        addView(scrollView, layoutParams2);
    }

    /**
     * Reattaches the existing scroll view and layout with the current itemWidth and itemHeight,
     * and recreates the adapter so that a replaced items list is used.
     */
    public void rebuild() {
        scrollView.removeView(itemLayout);
        removeView(scrollView);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(AppUtil.scaleX(itemWidth), AppUtil.scaleY(itemHeight));
        scrollView.addView(itemLayout, layoutParams1);

        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(AppUtil.scaleX(itemWidth), AppUtil.scaleY(itemHeight));
        addView(scrollView, layoutParams2);

        adapter = new RemoconButtonAdapter6(context, items, messageHandler);

        itemLayout.setBackgroundResource(backgroundRes);
        itemLayout.setMinimumHeight(AppUtil.scaleY(itemHeight));
        refreshItems();
    }

    public void refreshItems() {
        // Clearing first keeps buttons from piling up over repeated refreshes.
        itemLayout.removeAllViews();

        adapter.layoutButtons();

        for(int index = 0; index < adapter.getCount(); index++) {
            // This stays 0 until the layout has been measured, since getHeight returns 0 before
            // then.
            int yOffset = 0;
            View buttonView = (RemoconButton2)adapter.getView(index, null, itemLayout);
            RemoconButton buttonData = (RemoconButton)adapter.getItem(index);
            buttonView.setPadding(0, 0, 0, 0);

            // A layout taller than the scaled button pushes the button down. For example, a height
            // of 300 with a scaled button of 200 gives a difference of 100; after unscaleY, half of it
            // is added to y.
            if(itemLayout.getHeight() > AppUtil.scaleY(buttonData.getHeight())) {
                yOffset = AppUtil.unscaleY(itemLayout.getHeight() - AppUtil.scaleY(buttonData.getHeight()));
            }

            // Every button is shifted 5 to the right; adding half the height difference centers a
            // button whose y is 0.
            PositionLayoutParams layoutParams = new PositionLayoutParams(buttonData.getWidth(), buttonData.getHeight(), buttonData.getX() + 5, buttonData.getY() + yOffset / 2);
            itemLayout.addView(buttonView, layoutParams);
        }
    }

    /**
     * Copies the items out of data into a new list that replaces the old one.
     */
    public void setItems(RemoconData data) {
        items = new ArrayList();
        for(int count = 0; count < data.countItems(); count++) {
            items.add(data.getAt(count));
        }

        rebuild();
    }

    /**
     * Adds to the current list instead of replacing it, and stores the size and background before
     * build uses them.
     */
    public void appendItems(RemoconData data, int width, int height, int res) {
        for(int count = 0; count < data.countItems(); count++) {
            items.add(data.getAt(count));
        }

        backgroundRes = res;
        itemWidth = width;
        itemHeight = height;
        build(context);
    }

    /**
     * The strip keeps the caller's list object, not a copy.
     */
    public void setItemList(ArrayList list) {
        items = list;
        rebuild();
    }

    /**
     * The handler reads ItemStripView.this.sourceId when a message arrives, so forwarded messages
     * carry the sourceId assigned at the end.
     */
    ItemStripView(Context context, Handler handler, int sourceId) {
        super(context);
        itemWidth = 380;
        itemHeight = 300;
        leftArrow = null;
        rightArrow = null;
        items = new ArrayList();
        adapter = null;
        itemState = new WaveFileWriter();
        remocon = null;
        scrollView = null;
        backgroundRes = R.drawable.selection1_bg;
        this.sourceId = 0;
        parentHandler = null;
        messageHandler = new Handler() {
            public void handleMessage(Message message) {
                switch(message.what) {
                    case 0: {
                        // forward the selection to the owner, tagged with this strip's id
                        if(parentHandler != null) {
                            Message message2 = new Message();
                            message2.what = 0;
                            message2.arg1 = ItemStripView.this.sourceId;
                            message2.arg2 = message.arg1;
                            parentHandler.sendMessage(message2);
                        }
                        break;
                    }
                    case 1: {
                        ItemStripView.this.refreshItems();
                        scrollToEnd();
                        break;
                    }
                    case 2: {
                        ItemStripView.this.refreshItems();
                        if(items.size() <= 4) {
                            scrollView.post(new Runnable() {
                                public void run() {
                                    scrollView.fullScroll(17);
                                }
                            });
                        }
                        break;
                    }
                    case 3: {
                        rebuild();
                    }
                }
            }
        };
        this.context = context;
        parentHandler = handler;
        instance = this;
        this.sourceId = sourceId;
    }

    /**
     * build sets parent to the owning strip; touchPoint starts at (0, 0).
     */
    public class ItemLayout extends AbsoluteLayout {
        ItemStripView parent;
        PointF touchPoint;

        public ItemLayout(Context context) {
            super(context);
            touchPoint = new PointF();
        }
    }
}
