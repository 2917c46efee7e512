/*
 * Builds a screen for capturing signals for a remote's keys. A control panel sits on top, and
 * below it a scrollable pad of absolutely placed key views comes from the result of cloneRemocon;
 * outside use mode, dragging a key moves it in the adapter's profile. Selecting a key goes through
 * handler message 0 to the panel's resultHandler, which lists the key's stored signal as
 * microsecond pairs and hex words. The panel toggles capture over UDP, the audio recorder in
 * state, or ConnectionManager, and results return through testResultHandler. The drag image lives
 * in its own WindowManager window until removeOverlayViews runs.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

class RemoconDetectLayout extends LinearLayout implements ButtonEditDialog.ResultListener {
    /**
     * Height of the key pad area in design units, fixed when the class initializes as largeWidth
     * minus the panel's 400 and a further 50; with largeWidth 1280 it is 830. It becomes pixels
     * through AppUtil.scaleY, and the auto-advance code also treats it as the height of the
     * visible band when deciding whether to scroll.
     */
    private static final int buttonAreaHeight = MyRemocon.largeWidth - 50 - 400;
    /**
     * Last constructed instance; the panel's apply button calls rebuildLayout through it rather
     * than through its own owner.
     */
    public static RemoconDetectLayout current;
    public Context context;
    DragKeyPadLayout keyPad;
    WindowManager.LayoutParams markerParams;
    ImageView topMarker;
    ImageView dragMarker;
    /**
     * Distance from the finger to the marker's top-left corner, horizontally here and vertically
     * below, set on each touch-down from the pressed key's size.
     */
    int dragOffsetX;
    int dragOffsetY;
    WindowManager.LayoutParams dragParams;
    /**
     * Builds the key views from remoconData; rebuildLayout replaces it, and its profile is the
     * structure insertItem and swapItem edit.
     */
    RemoconButtonAdapter4 adapter;
    /**
     * Capture state shared with the panel: the detecting flag, the last capturedCommand, the
     * recorder's messageHandler and startRecording. It is created before initialize runs because
     * the panel constructor registers handlers on it.
     */
    WaveFileWriter state;
    DetectButtonPanel panel;
    /**
     * Two scroll views created by the panel: index 0 wraps resultText, index 1 wraps logText and
     * is scrolled to its end after every log line.
     */
    ResultScrollView[] resultViews;
    TextView resultText;
    TextView logText;
    MyRemocon remocon;
    RemoconData remoconData;
    final String numberPattern;
    /**
     * Child index under the finger at touch-down, -1 when none; compared with the drop target on
     * release.
     */
    int dragIndex;
    /**
     * Set true on a down over a key outside use mode and cleared only by the next down, so it
     * stays true after a release. Both kinds of outer scroll view read it to decide whether to
     * intercept.
     */
    boolean dragging;
    boolean enabled;
    Handler handler;
    OnClickListener emptyClickListener;
    /**
     * Key view currently selected. refreshButtons replaces every view, so code that rebuilds looks
     * the key up again by index afterwards.
     */
    RemoconButton2 selectedItem;
    int touchSlop;
    int touchY;
    /**
     * Hosts the two marker windows and receives their layout updates during a drag;
     * removeOverlayViews sets it to null.
     */
    WindowManager windowManager;
    OuterScrollView scrollView;

    /**
     * Absolute layout holding the key views. It watches touches in onInterceptTouchEvent to run
     * the drag gesture while still letting keys receive their own taps.
     */
    public class DragKeyPadLayout extends AbsoluteLayout {
        PointF downPoint;
        RemoconDetectLayout owner;

        /**
         * Runs the drag for one event and tells onInterceptTouchEvent what to do: false means do
         * not intercept, so the event goes on to the key under the finger; true defers to the
         * superclass. Down over a key snapshots it as the marker, move drags the marker and
         * auto-scrolls near the visible edges, and up drops the key into the profile.
         */
        public boolean handleTouch(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // The masked action selects down (0), up (1) or move (2); any other action falls to
            // default and defers to the superclass.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case 0:
                    // Every down clears the previous gesture, so a later release without a fresh
                    // drag start changes nothing.
                    RemoconDetectLayout.this.dragIndex = -1;
                    RemoconDetectLayout.this.dragging = false;
                    // With no keys there is nothing to drag.
                    if (RemoconDetectLayout.this.keyPad.getChildCount() == 0) {
                        return true;
                    }
                    this.downPoint.set(event.getX(), event.getY());
                    // findChildAt returns a key index, -2 for empty pad space or -1 outside the
                    // pad; only a real key arms a drag.
                    RemoconDetectLayout.this.dragIndex = findChildAt(x, y);
                    if (RemoconDetectLayout.this.dragIndex < 0) {
                        return true;
                    }
                    // In use mode keys are pressed, not moved, so no drag is prepared.
                    if (MyRemocon.useMode) {
                        return true;
                    }
                    RemoconDetectLayout.this.touchY = y;
                    View btn = RemoconDetectLayout.this.keyPad.getChildAt(RemoconDetectLayout.this.dragIndex);
                    // The key's drawing cache supplies the image shown in the floating marker.
                    btn.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(btn.getDrawingCache());
                    RemoconDetectLayout.this.dragMarker.setImageBitmap(bitmap);
                    RemoconDetectLayout.this.dragOffsetY = btn.getHeight() / 2;
                    // The finger sits four fifths across and half way down the marker; a key 100
                    // by 60 pixels gives offsets 80 and 30.
                    RemoconDetectLayout.this.dragOffsetX = (btn.getWidth() * 4) / 5;
                    // The drag is armed; a drop on the key itself leaves its click alone.
                    RemoconDetectLayout.this.dragging = true;
                    return false;
                case 1:
                    // A release with no drag in progress is left to the default handling.
                    if (!RemoconDetectLayout.this.dragging) {
                        return true;
                    }
                    if (RemoconDetectLayout.this.dragMarker != null) {
                        RemoconDetectLayout.this.dragMarker.setVisibility(View.GONE);
                    }
                    // The drop target is looked up with the same hit test as the down, before the
                    // profile changes.
                    int to = findChildAt(x, y);
                    // Empty pad space inserts the key at the grid slot under the finger. Outside
                    // the pad the drag is abandoned without a refresh, and the marker stays
                    // hidden.
                    if (to == -2) {
                        insertItem(x, y, RemoconDetectLayout.this.dragIndex);
                    } else if (to == -1) {
                        return false;
                    } else {
                        // Dropping a key on itself changes nothing and skips the refresh.
                        if (to == RemoconDetectLayout.this.dragIndex || to == -2) {
                            return false;
                        }
                        swapItem(x, y, RemoconDetectLayout.this.dragIndex, to);
                    }
                    // The views are rebuilt from the edited profile, so positions and ids follow
                    // the new order.
                    RemoconDetectLayout.this.refreshButtons();
                    return false;
                case 2:
                    if (!RemoconDetectLayout.this.dragging) {
                        return true;
                    }
                    // Each move shows the marker and places it in screen coordinates: the pad's
                    // on-screen corner plus the touch point, minus the grab offsets.
                    RemoconDetectLayout.this.dragMarker.setVisibility(View.VISIBLE);
                    RemoconDetectLayout.this.dragParams.y = (getScrollViewTop() + y) - RemoconDetectLayout.this.dragOffsetY;
                    RemoconDetectLayout.this.dragParams.x = (getScrollViewLeft() + x) - RemoconDetectLayout.this.dragOffsetX;
                    RemoconDetectLayout.this.windowManager.updateViewLayout(RemoconDetectLayout.this.dragMarker, RemoconDetectLayout.this.dragParams);
                    // layoutY is the touch point measured from the visible top of the outer scroll
                    // view.
                    int layoutY = y - RemoconDetectLayout.this.scrollView.getScrollY();
                    // In the top band of scaleY(50): if the finger is also within 50 of the pad's
                    // very top, the view jumps to the top; otherwise it scrolls up by the depth
                    // into the band, capped at 100. With layoutY 20 and a band of 50 it scrolls up
                    // 30.
                    if (layoutY < AppUtil.scaleY(50)) {
                        if (y < AppUtil.scaleY(50)) {
                            RemoconDetectLayout.this.scrollView.scrollTo(0, 0);
                            return false;
                        }
                        int offset = Math.min(((AppUtil.scaleY(50) - layoutY) * 6) / 6, 100);
                        RemoconDetectLayout.this.scrollView.scrollBy(0, -offset);
                        return false;
                    } else if (RemoconDetectLayout.this.scrollView.getHeight() - layoutY >= AppUtil.scaleY(100)) {
                        return false;
                    } else {
                        // Within 100 of the pad's end the view jumps to its last page; otherwise
                        // it scrolls down by the depth into the bottom band, capped at 100. With a
                        // visible height of 600, a band of 100 and layoutY 560 it scrolls down 60.
                        if (RemoconDetectLayout.this.keyPad.getHeight() - y < AppUtil.scaleY(100)) {
                            RemoconDetectLayout.this.scrollView.scrollTo(0, RemoconDetectLayout.this.keyPad.getHeight() - RemoconDetectLayout.this.scrollView.getHeight());
                            return false;
                        }
                        int offset2 = Math.min(((layoutY - (RemoconDetectLayout.this.scrollView.getHeight() - AppUtil.scaleY(100))) * 6) / 6, 100);
                        RemoconDetectLayout.this.scrollView.scrollBy(0, offset2);
                        return false;
                    }
                default:
                    return true;
            }
        }

        /**
         * Moves the dragged key to the profile slot at the drop point. pointAt yields the slot,
         * with y -1 meaning no slot, and insertAt receives the slot's y first and its x second.
         * The slot is found before the key is removed, and nothing is inserted when removeAt
         * yields null.
         */
        void insertItem(int x, int y, int dragIndex2) {
            if (dragIndex2 >= 0) {
                Point pos = RemoconDetectLayout.this.adapter.profile.pointAt(x, y);
                if (pos.y != -1) {
                    RemoconButton btn = RemoconDetectLayout.this.adapter.profile.removeAt(dragIndex2);
                    if (btn != null) {
                        RemoconDetectLayout.this.adapter.profile.insertAt(pos.y, pos.x, btn);
                    }
                }
            }
        }

        /**
         * Dropping on another key moves the dragged key rather than exchanging the two. When both
         * keys share a group the slot comes from pointForEmpty, otherwise from pointAt. The same
         * remove-then-insert as insertItem follows, and a slot with y -1 leaves the profile
         * untouched.
         */
        void swapItem(int x, int y, int dragIndex2, int dropIndex) {
            if (dragIndex2 >= 0 && dropIndex != -1 && dragIndex2 >= 0) {
                Point pos2 = RemoconDetectLayout.this.adapter.profile.sameGroup(dragIndex2, dropIndex) ? RemoconDetectLayout.this.adapter.profile.pointForEmpty(x, y) : RemoconDetectLayout.this.adapter.profile.pointAt(x, y);
                if (pos2.y != -1) {
                    RemoconButton btn = RemoconDetectLayout.this.adapter.profile.removeAt(dragIndex2);
                    if (btn != null) {
                        RemoconDetectLayout.this.adapter.profile.insertAt(pos2.y, pos2.x, btn);
                    }
                }
            }
        }

        /**
         * Hit-tests children in index order, so where keys overlap the lowest index wins. Child
         * bounds are shifted by the pad's own scroll offset before the test. Misses fall back to
         * the pad's full rectangle, giving -2 inside and -1 outside; a point exactly at (width,
         * height) counts as outside because Rect.contains excludes the right and bottom edges.
         */
        int findChildAt(int x, int y) {
            int childCount = RemoconDetectLayout.this.keyPad.getChildCount();
            Rect rect = new Rect();
            for (int i = 0; i < childCount; i++) {
                View view = RemoconDetectLayout.this.keyPad.getChildAt(i);
                int top = view.getTop() - RemoconDetectLayout.this.keyPad.getScrollY();
                int bottom = view.getBottom() - RemoconDetectLayout.this.keyPad.getScrollY();
                rect.set(view.getLeft(), top, view.getRight(), bottom);
                if (rect.contains(x, y)) {
                    return i;
                }
            }
            rect.set(0, 0, RemoconDetectLayout.this.keyPad.getWidth(), RemoconDetectLayout.this.keyPad.getHeight());
            if (rect.contains(x, y)) {
                return -2;
            }
            return -1;
        }

        public DragKeyPadLayout(Context context) {
            super(context);
            this.downPoint = new PointF();
        }

        /**
         * The pad's on-screen position moves as the outer view scrolls, so it is read afresh on
         * every move event.
         */
        int getScrollViewLeft() {
            int[] xy = new int[2];
            RemoconDetectLayout.this.keyPad.getLocationOnScreen(xy);
            return xy[0];
        }

        int getScrollViewTop() {
            int[] xy = new int[2];
            RemoconDetectLayout.this.keyPad.getLocationOnScreen(xy);
            return xy[1];
        }

        /**
         * Intercepts only when handleTouch defers to the superclass and the superclass also
         * chooses to intercept.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (!handleTouch(event)) {
                return false;
            }
            return super.onInterceptTouchEvent(event);
        }
    }

    /**
     * Scroll view around the pad that stops claiming the gesture while a key is dragged, so move
     * events keep reaching the pad's handleTouch, which drives the scrolling itself.
     */
    public class OuterScrollView extends ScrollView {
        RemoconDetectLayout owner;

        public OuterScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            // While dragging, this view intercepts only if the outer layout's own
            // onInterceptTouchEvent returns true.
            if (!RemoconDetectLayout.this.dragging || this.owner.onInterceptTouchEvent(event)) {
                return super.onInterceptTouchEvent(event);
            }
            return false;
        }
    }

    /**
     * Builds the screen in this order: fetch the remote data, add the panel (which registers
     * handlers on state), wrap the pad in the scroll view, create the adapter with this.handler,
     * size the pad, fill it, then add the overlay windows. The constructor assigns handler before
     * calling this method because the adapter receives it here.
     */
    public void initialize(Context context2) {
        this.context = context2;
        // bHeight serves as the target width when the thumbnail's aspect ratio sets the pad
        // height.
        int bHeight = AppUtil.scaleX(MyRemocon.smallHeight);
        setOrientation(LinearLayout.VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.scaleY(400));
        // The screen edits the object returned by cloneRemocon rather than the one
        // getOrCreateRemocon returns.
        this.remoconData = MyRemocon.cloneRemocon(MyRemocon.getOrCreateRemocon());
        this.panel = new DetectButtonPanel(context2, this);
        addView(this.panel, params);
        this.scrollView = new OuterScrollView(context2);
        this.scrollView.owner = this;
        this.keyPad = new DragKeyPadLayout(context2);
        this.keyPad.owner = this;
        this.adapter = new RemoconButtonAdapter4(context2, this.remoconData, this.handler);
        if (this.remoconData != null) {
            if (this.remoconData.thumbData != null) {
                Bitmap bitmap = AppUtil.decodeBitmap(this.remoconData.thumbData);
                this.keyPad.setBackgroundDrawable(new BitmapDrawable(bitmap));
                // The pad height keeps the thumbnail's aspect at width bHeight: a 480 by 960
                // thumbnail at width 720 gives 1440 with scale factors of one. The pad is never
                // made shorter than the scaled key area.
                int height = (AppUtil.scaleY(bitmap.getHeight()) * bHeight) / AppUtil.scaleX(bitmap.getWidth());
                int scaledHeight = AppUtil.scaleY(buttonAreaHeight);
                if (scaledHeight <= height) {
                    this.keyPad.setMinimumHeight(height);
                } else {
                    this.keyPad.setMinimumHeight(scaledHeight);
                }
            } else {
                int scaledHeight2 = AppUtil.scaleY(buttonAreaHeight);
                this.keyPad.setBackgroundResource(R.drawable.btn_layout_bg);
                this.keyPad.setMinimumHeight(scaledHeight2);
            }
        } else {
            // Without remote data the pad gets the default background and no minimum height.
            this.keyPad.setBackgroundResource(R.drawable.btn_layout_bg);
        }
        // Keys are added before the pad joins the scroll view, so the first layout already
        // contains them.
        refreshButtons();
        // The pad's layout height and the scroll view's height are both the scaled key area; the
        // minimum height set above lets the pad grow past it so the view can scroll.
        this.scrollView.addView(this.keyPad, new LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.scaleY(buttonAreaHeight)));
        addView(this.scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.scaleY(buttonAreaHeight)));
        // The overlay windows are created last; they need context to be set.
        createOverlayViews();
    }

    /**
     * Adds two hidden windows to the WindowManager: a red marker bar six pixels high and the drag
     * image. If a marker view already exists, it is dropped from its field and its drawing cache
     * is destroyed before the new view is made.
     */
    void createOverlayViews() {
        this.touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        this.markerParams = new WindowManager.LayoutParams();
        this.markerParams.gravity = 51;
        this.markerParams.x = 0;
        this.markerParams.y = 0;
        this.markerParams.height = 6;
        this.markerParams.width = -2;
        this.markerParams.flags = 408;
        this.markerParams.format = -3;
        this.markerParams.windowAnimations = 0;
        if (this.topMarker != null) {
            this.topMarker.destroyDrawingCache();
            this.topMarker = null;
        }
        this.topMarker = new ImageView(this.context);
        this.topMarker.setBackgroundColor(Color.parseColor("red"));
        this.topMarker.setVisibility(View.GONE);
        // The window manager is kept for the drag updates in handleTouch and for
        // removeOverlayViews.
        this.windowManager = (WindowManager) this.context.getSystemService("window");
        this.windowManager.addView(this.topMarker, this.markerParams);
        if (this.dragMarker != null) {
            this.dragMarker.destroyDrawingCache();
            this.dragMarker = null;
        }
        this.dragParams = new WindowManager.LayoutParams();
        // dragParams starts as a copy of markerParams, so both windows share position, gravity and
        // flags. The drag image then wraps its content height and draws at half opacity.
        this.dragParams.copyFrom(this.markerParams);
        this.dragParams.height = -2;
        this.dragParams.alpha = 0.5f;
        this.dragMarker = new ImageView(this.context);
        this.dragMarker.setVisibility(View.GONE);
        this.windowManager.addView(this.dragMarker, this.dragParams);
    }

    /**
     * Detaches and re-adds the pad and scroll view, creates a new adapter over the same
     * remoconData, resets the background and refills the keys; the panel's apply button calls it
     * after storing a signal on a key. Without a thumbnail only the background is reset, so any
     * minimum height set earlier stays in force.
     */
    public void rebuildLayout() {
        this.scrollView.removeView(this.keyPad);
        removeView(this.scrollView);
        int bHeight = AppUtil.scaleX(MyRemocon.smallHeight);
        // Re-adding after removeView puts the scroll view last again, below the panel.
        this.scrollView.addView(this.keyPad, new LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.scaleY(buttonAreaHeight)));
        addView(this.scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.scaleY(buttonAreaHeight)));
        this.adapter = new RemoconButtonAdapter4(this.context, this.remoconData, this.handler);
        if (this.remoconData != null) {
            if (this.remoconData.thumbData != null) {
                Bitmap bitmap = AppUtil.decodeBitmap(this.remoconData.thumbData);
                this.keyPad.setBackgroundDrawable(new BitmapDrawable(bitmap));
                int height = (AppUtil.scaleY(bitmap.getHeight()) * bHeight) / AppUtil.scaleX(bitmap.getWidth());
                int scaledHeight = AppUtil.scaleY(buttonAreaHeight);
                if (scaledHeight > height) {
                    this.keyPad.setMinimumHeight(scaledHeight);
                } else {
                    this.keyPad.setMinimumHeight(height);
                }
            } else {
                this.keyPad.setBackgroundResource(R.drawable.btn_layout_bg);
            }
        } else {
            this.keyPad.setBackgroundResource(R.drawable.btn_layout_bg);
        }
        refreshButtons();
    }

    /**
     * Rebuilds every key view from the adapter, so a reference to an old view, such as
     * selectedItem, no longer points at a child. Each view's id is set to its index, which the
     * advance logic reads back with getId. Afterwards at most one pending scroll is restored, in
     * priority order: a requested load, then a save, then busy.
     */
    public void refreshButtons() {
        this.keyPad.removeAllViews();
        this.adapter.refreshLayout();
        for (int i = 0; i < this.adapter.getCount(); i++) {
            RemoconButton2 button = (RemoconButton2) this.adapter.getView(i, null, this.keyPad);
            RemoconButton btn = (RemoconButton) this.adapter.getItem(i);
            button.setId(i);
            PositionLayoutParams params = new PositionLayoutParams(btn.getWidth(), btn.getHeight(), btn.getX(), btn.getY());
            this.keyPad.addView(button, params);
        }
        if (MyRemocon.loadRequested) {
            // The scroll is posted, so it runs on a later pass of the main loop after this rebuild
            // has returned.
            this.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    RemoconDetectLayout.this.scrollView.scrollTo(0, MyRemocon.savedScrollY);
                }
            });
            MyRemocon.loadRequested = false;
        } else if (MyRemocon.saving) {
            this.scrollView.scrollTo(0, this.remoconData.scrollY);
            MyRemocon.saving = false;
        } else if (MyRemocon.busy) {
            this.scrollView.post(new Runnable() {
                @Override
                public void run() {
                    RemoconDetectLayout.this.scrollView.scrollTo(0, RemoconDetectLayout.this.remoconData.scrollY);
                    // busy is cleared only when the posted scroll runs, so a second refresh before
                    // then posts the same scroll again.
                    MyRemocon.busy = false;
                }
            });
        }
    }

    /**
     * Removes both marker windows and drops the window manager. Each view is removed only if
     * present, so a repeated call only clears windowManager again. Until createOverlayViews runs
     * again, a drag start would reach the null dragMarker in handleTouch.
     */
    public void removeOverlayViews() {
        if (this.dragMarker != null) {
            this.windowManager.removeView(this.dragMarker);
            this.dragMarker.destroyDrawingCache();
            this.dragMarker = null;
        }
        if (this.topMarker != null) {
            this.windowManager.removeView(this.topMarker);
            this.topMarker.destroyDrawingCache();
            this.topMarker = null;
        }
        this.windowManager = null;
    }

    /**
     * state is set before initialize so the panel can register its handlers on it, and handler is
     * set before initialize so the adapter receives it. current is published last, after the whole
     * view tree exists.
     */
    RemoconDetectLayout(Context context2) {
        super(context2);
        this.context = null;
        this.topMarker = null;
        this.dragMarker = null;
        this.adapter = null;
        this.state = new WaveFileWriter();
        this.panel = null;
        this.resultViews = null;
        this.resultText = null;
        this.logText = null;
        this.remocon = null;
        this.scrollView = null;
        this.remoconData = null;
        // This is the same digits-only pattern the panel applies to its length field.
        this.numberPattern = "^[0-9]*$";
        this.enabled = false;
        this.selectedItem = null;
        this.emptyClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        // Handler on the constructing thread's looper that drives key selection: message 0 selects
        // the key in msg.obj, 1 advances to the next key and restarts capture, and 2 rebuilds the
        // key views.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // msg.obj must be a RemoconButton2. The previous selection is cleared
                        // first, so only one key shows as selected.
                        RemoconButton2 button = (RemoconButton2) msg.obj;
                        if (RemoconDetectLayout.this.selectedItem != null) {
                            RemoconDetectLayout.this.selectedItem.setSelected(false);
                        }
                        RemoconDetectLayout.this.selectedItem = button;
                        RemoconDetectLayout.this.selectedItem.setSelected(true);
                        // The panel's first button mirrors the chosen key: its name, its text
                        // colour, and a labelled image drawn from the key's own bitmap or, if it
                        // has none, the default button image.
                        RemoconDetectLayout.this.panel.buttons[0].setTextColor(RemoconDetectLayout.this.selectedItem.remoconButton.textColor);
                        RemoconDetectLayout.this.panel.buttons[0].setText(RemoconDetectLayout.this.selectedItem.remoconButton.getName());
                        RemoconDetectLayout.this.panel.buttons[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(20));
                        Bitmap oldbitmap;
                        if (RemoconDetectLayout.this.selectedItem.remoconButton.data != null) {
                            oldbitmap = AppUtil.decodeBitmap(RemoconDetectLayout.this.selectedItem.remoconButton.data);
                            RemoconDetectLayout.this.panel.buttons[0].setBackgroundDrawable(new BitmapDrawable(AppUtil.drawLabeledBitmap(oldbitmap, 78, 96, 0, 0, 24, RemoconDetectLayout.this.selectedItem.remoconButton.getText(), RemoconDetectLayout.this.selectedItem.remoconButton.textColor, 0)));
                        } else {
                            oldbitmap = BitmapFactory.decodeResource(RemoconDetectLayout.this.context.getResources(), R.drawable.button_normal);
                            RemoconDetectLayout.this.panel.buttons[0].setBackgroundDrawable(new BitmapDrawable(AppUtil.drawLabeledBitmap(oldbitmap, 78, 96, 0, 0, 24, RemoconDetectLayout.this.selectedItem.remoconButton.getText(), RemoconDetectLayout.this.selectedItem.remoconButton.textColor, 0)));
                        }
                        // Only the source bitmap is recycled, after drawLabeledBitmap has used it.
                        oldbitmap.recycle();
                        // The same key goes on to the panel as message 2, which decodes its stored
                        // signal and lists it.
                        Message msg2 = new Message();
                        msg2.what = 2;
                        msg2.obj = msg.obj;
                        RemoconDetectLayout.this.panel.resultHandler.sendMessage(msg2);
                        return;
                    case 1:
                        // Advance: with no keys nothing happens; with no selection the first key
                        // is chosen without a rebuild.
                        if (RemoconDetectLayout.this.keyPad.getChildCount() == 0) {
                            return;
                        }
                        if (RemoconDetectLayout.this.selectedItem == null) {
                            RemoconDetectLayout.this.selectedItem = (RemoconButton2) RemoconDetectLayout.this.keyPad.getChildAt(0);
                        } else {
                            // The key's id equals its index because refreshButtons sets it that
                            // way.
                            int index = RemoconDetectLayout.this.selectedItem.getId();
                            // On the last key the views are rebuilt and the same key is
                            // reselected. Only over UDP does the flow continue, with
                            // state.detecting forced true so that panel message 1 takes its stop
                            // path. Other transports stop advancing here and send no message 1.
                            if (index >= RemoconDetectLayout.this.keyPad.getChildCount() - 1) {
                                RemoconDetectLayout.this.refreshButtons();
                                RemoconDetectLayout.this.selectedItem = (RemoconButton2) RemoconDetectLayout.this.keyPad.getChildAt(index);
                                RemoconDetectLayout.this.selectedItem.setSelected(true);
                                if (!ConnectionManager2.connectRequested) {
                                    return;
                                }
                                RemoconDetectLayout.this.state.detecting = true;
                            } else {
                                int index2 = index + 1;
                                RemoconDetectLayout.this.selectedItem = (RemoconButton2) RemoconDetectLayout.this.keyPad.getChildAt(index2);
                                // If the next key is not fully inside the visible band, busy is
                                // raised and scrollY is aimed one key height above it, so
                                // refreshButtons scrolls it into view. A key at y 900 with height
                                // 60, scrollY 0 and an area of 830 gives scrollY scaleY(840).
                                if (AppUtil.scaleY(RemoconDetectLayout.this.selectedItem.remoconButton.getY()) <= RemoconDetectLayout.this.scrollView.getScrollY() || AppUtil.scaleY(RemoconDetectLayout.this.selectedItem.remoconButton.getY() + RemoconDetectLayout.this.selectedItem.remoconButton.getHeight()) >= RemoconDetectLayout.this.scrollView.getScrollY() + AppUtil.scaleY(RemoconDetectLayout.buttonAreaHeight)) {
                                    MyRemocon.busy = true;
                                    RemoconDetectLayout.this.remoconData.scrollY = AppUtil.scaleY(RemoconDetectLayout.this.selectedItem.remoconButton.getY() - RemoconDetectLayout.this.selectedItem.remoconButton.getHeight());
                                }
                                // The rebuild discards the old views, so the next key is looked up
                                // again by index afterwards.
                                RemoconDetectLayout.this.refreshButtons();
                                RemoconDetectLayout.this.selectedItem = (RemoconButton2) RemoconDetectLayout.this.keyPad.getChildAt(index2);
                                RemoconDetectLayout.this.selectedItem.setSelected(true);
                            }
                        }
                        // Message 1 to the panel restarts capture for the new key; the panel's key
                        // image is refreshed only when that key already holds data.
                        Message msg3 = new Message();
                        msg3.what = 1;
                        msg3.obj = RemoconDetectLayout.this.selectedItem;
                        if (RemoconDetectLayout.this.selectedItem.remoconButton.data != null) {
                            RemoconDetectLayout.this.panel.buttons[0].setTextColor(RemoconDetectLayout.this.selectedItem.remoconButton.textColor);
                            RemoconDetectLayout.this.panel.buttons[0].setText(RemoconDetectLayout.this.selectedItem.remoconButton.getName());
                            RemoconDetectLayout.this.panel.buttons[0].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(20));
                            Bitmap bitmap1 = AppUtil.decodeBitmap(RemoconDetectLayout.this.selectedItem.remoconButton.data);
                            RemoconDetectLayout.this.panel.buttons[0].setBackgroundDrawable(new BitmapDrawable(AppUtil.drawLabeledBitmap(bitmap1, 78, 96, 0, 0, 24, RemoconDetectLayout.this.selectedItem.remoconButton.getText(), RemoconDetectLayout.this.selectedItem.remoconButton.textColor, 0)));
                        }
                        RemoconDetectLayout.this.panel.resultHandler.sendMessage(msg3);
                        return;
                    case 2:
                        // Message 2 only rebuilds the key views from the adapter.
                        RemoconDetectLayout.this.refreshButtons();
                        return;
                    default:
                        return;
                }
            }
        };
        this.context = context2;
        initialize(context2);
        current = this;
    }

    /**
     * Required by ButtonEditDialog.ResultListener. The panel keeps this instance as its listener,
     * but the callback does nothing.
     */
    @Override
    public void onResult(RemoconButton target) {
    }

    /**
     * Scroll view for the result and log text. Like OuterScrollView, it does not intercept during
     * a key drag unless the panel's own onInterceptTouchEvent returns true.
     */
    public class ResultScrollView extends ScrollView {
        DetectButtonPanel panel;

        public ResultScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            if (!RemoconDetectLayout.this.dragging || this.panel.onInterceptTouchEvent(ev)) {
                return super.onInterceptTouchEvent(ev);
            }
            return false;
        }
    }

    /**
     * Control panel laid out from two parallel tables indexed by slot: buttonStartPoints holds
     * each widget's width and height, and buttonEndPoints holds its x and y. The index arrays
     * assign the fourteen slots to widget kinds, each slot used once. resultHandler runs the
     * capture commands and decoding, and testResultHandler receives capture results from state.
     */
    private class DetectButtonPanel extends AbsoluteLayout {
        int defaultY = 180;
        int selectedIndex = 0;
        /**
         * For example, buttons[1] uses slot 1, so it is 95 by 60 at (80, 5). The length field
         * editFields[0] uses slot 9, 50 by 40 at (390, 135), beside its label in slot 8.
         */
        final Point[] buttonStartPoints = {new Point(65, 60), new Point(95, 60), new Point(95, 60), new Point(95, 60), new Point(95, 60), new Point(245, 325), new Point(130, 75), new Point(100, 75), new Point(140, 40), new Point(50, 40), new Point(140, 40), new Point(50, 40), new Point(180, 50), new Point(215, 100)};
        final Point[] buttonEndPoints = {new Point(5, 5), new Point(80, 5), new Point(180, 5), new Point(280, 5), new Point(380, 5), new Point(5, 65), new Point(250, 60), new Point(380, 60), new Point(250, 135), new Point(390, 135), new Point(250, 185), new Point(390, 185), new Point(285, 235), new Point(255, 290)};
        /**
         * The background images are indexed by button number, not by slot, and all six buttons use
         * the same pair.
         */
        int[] normalImages = {R.drawable.btn_noselector_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n};
        int[] pressedImages = {R.drawable.btn_noselector_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p};
        int[] textIndexes = {8, 10};
        /**
         * Button numbers double as view ids, which the click listener switches on: 1 toggles
         * capture, 2 tests, 3 applies and 5 clears the log. Button 0 shows the selected key, and 4
         * is hidden.
         */
        int[] buttonIndexes = {0, 1, 2, 3, 4, 12};
        int[] checkIndexes = {6, 7};
        int[] editIndexes = {9, 11};
        int[] resultIndexes = {5, 13};
        Button[] buttons = new Button[this.buttonIndexes.length];
        TextView[] labelViews = new TextView[this.textIndexes.length];
        CheckBox[] checkBoxes = new CheckBox[this.checkIndexes.length];
        EditText[] editFields = new EditText[this.editIndexes.length];
        private Context context;
        private ButtonEditDialog.ResultListener listener;
        /**
         * One log line is built per decode: the first two durations, then the hex words.
         */
        String resultBuffer = "";
        /**
         * Number of log lines so far; logText is sized to one more line than this.
         */
        int lineCount = 0;
        String[] hintLabels = {AppUtil.getStringRes(R.string.bits_number_to_apply), AppUtil.getStringRes(R.string.bits_number_received)};
        String[] checkLabels = {AppUtil.getStringRes(R.string.auto_detect), AppUtil.getStringRes(R.string.auto_adjust)};
        String[] buttonLabels = {"", AppUtil.getStringRes(R.string.detect_start), AppUtil.getStringRes(R.string.btn_test), AppUtil.getStringRes(R.string.apply_detection_value), AppUtil.getStringRes(R.string.send_information), AppUtil.getStringRes(R.string.delete_staus_info)};
        Bitmap normalBitmap = null;
        Bitmap pressedBitmap = null;
        Bitmap disabledBitmap = null;
        Bitmap focusedBitmap = null;
        StateListDrawable buttonStateDrawable = null;
        Bitmap normalScaled = null;
        Bitmap pressedScaled = null;
        Bitmap disabledScaled = null;
        Bitmap focusedScaled = null;
        BitmapDrawable normalDrawable = null;
        BitmapDrawable pressedDrawable = null;
        BitmapDrawable disabledDrawable = null;
        BitmapDrawable focusedDrawable = null;
        /**
         * Panel commands run on the main thread: 0 and 1 toggle capture (1 also clears the
         * previous result), 2 decodes a key's stored signal, 3 and 4 pulse the activity's help
         * text, 5 decodes the captured command, 6 asks for audio permission, 7 toggles UDP capture
         * only, and 8 shows a dongle dialog.
         */
        Handler resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Over UDP the access-point flag must be set. The start and stop paths
                        // differ only in the second header byte (0 to start, 1 to stop) and in the
                        // UI state they leave.
                        if (ConnectionManager2.connectRequested) {
                            if (!ConnectionManager2.wifiApFlag) {
                                Toast.makeText(DetectButtonPanel.this.context, AppUtil.getStringRes(R.string.comment_wifiremocon25), Toast.LENGTH_LONG).show();
                                return;
                            }
                            // Test and apply are disabled and the settings locked before
                            // branching; the stop path unlocks the settings again at once.
                            DetectButtonPanel.this.buttons[3].setEnabled(false);
                            DetectButtonPanel.this.buttons[2].setEnabled(false);
                            DetectButtonPanel.this.checkBoxes[0].setEnabled(false);
                            DetectButtonPanel.this.checkBoxes[1].setEnabled(false);
                            DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(false);
                            if (DetectButtonPanel.this.owner().state.detecting) {
                                DetectButtonPanel.this.owner().state.detecting = false;
                                DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.detect_start));
                                DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(true);
                                DetectButtonPanel.this.checkBoxes[0].setEnabled(true);
                                DetectButtonPanel.this.checkBoxes[1].setEnabled(true);
                                // The payload is the id's length as one byte, followed by the id's
                                // bytes; an id "abc" gives four bytes, the 3 and then the three
                                // characters.
                                ArrayByte arrayByte = new ArrayByte();
                                arrayByte.writeByte(ConnectionManager2.savedId.length());
                                arrayByte.write(ConnectionManager2.savedId.getBytes());
                                RemoteMessage p = new RemoteMessage((byte) 4, (byte) 1, arrayByte.getData());
                                try {
                                    InetAddress ia = null;
                                    int port = ConnectionManager2.udpReplyPort;
                                    // Protocol version 0 broadcasts, and any other version targets
                                    // the fixed access-point address; both use udpReplyPort. If
                                    // the address cannot be built, the error is only printed and
                                    // the message is still queued.
                                    if (ConnectionManager2.protocolVersion == 0) {
                                        ia = ConnectionManager2.getBroadcastAddress();
                                        port = ConnectionManager2.udpReplyPort;
                                    } else {
                                        ia = InetAddress.getByAddress(ConnectionManager2.defaultApAddress);
                                        port = ConnectionManager2.udpReplyPort;
                                    }
                                    p.setTarget(ia, port);
                                } catch (UnknownHostException e) {
                                    e.printStackTrace();
                                } catch (IOException e2) {
                                    e2.printStackTrace();
                                }
                                ConnectionManager2.sendQueue.add(p);
                                ConnectionManager2.sendThread.interrupt();
                                return;
                            } else {
                                DetectButtonPanel.this.owner().state.detecting = true;
                                DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.stop));
                                // capturedCommand is cleared so an earlier signal is not listed or
                                // applied while the new capture runs.
                                DetectButtonPanel.this.owner().state.capturedCommand = null;
                                DetectButtonPanel.this.owner().state.detecting = true;
                                WaveFileWriter.saveEnabled = false;
                                ArrayByte arrayByte2 = new ArrayByte();
                                arrayByte2.writeByte(ConnectionManager2.savedId.length());
                                arrayByte2.write(ConnectionManager2.savedId.getBytes());
                                RemoteMessage p2 = new RemoteMessage((byte) 4, (byte) 0, arrayByte2.getData());
                                try {
                                    InetAddress ia2 = null;
                                    int port2 = ConnectionManager2.udpReplyPort;
                                    if (ConnectionManager2.protocolVersion == 0) {
                                        ia2 = ConnectionManager2.getBroadcastAddress();
                                        port2 = ConnectionManager2.udpReplyPort;
                                    } else {
                                        ia2 = InetAddress.getByAddress(ConnectionManager2.defaultApAddress);
                                        port2 = ConnectionManager2.udpReplyPort;
                                    }
                                    p2.setTarget(ia2, port2);
                                } catch (UnknownHostException e3) {
                                    e3.printStackTrace();
                                } catch (IOException e4) {
                                    e4.printStackTrace();
                                }
                                ConnectionManager2.sendQueue.add(p2);
                                ConnectionManager2.sendThread.interrupt();
                                return;
                            }
                        } else if (MyRemocon.mode != 6) {
                            if (MyRemoconActivity.jackDonglePlugged && MyRemocon.useDefault) {
                                DetectButtonPanel.this.buttons[3].setEnabled(false);
                                DetectButtonPanel.this.buttons[2].setEnabled(false);
                                DetectButtonPanel.this.checkBoxes[0].setEnabled(false);
                                DetectButtonPanel.this.checkBoxes[1].setEnabled(false);
                                DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(false);
                                // The label is set to stop before the branch. On the stop branch
                                // the recorder's handler gets message 0 and the fields are
                                // unlocked; testResultHandler sets the label back when a result
                                // arrives.
                                DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.stop));
                                DetectButtonPanel.this.owner().state.capturedCommand = null;
                                if (DetectButtonPanel.this.owner().state.detecting) {
                                    DetectButtonPanel.this.owner().state.messageHandler.sendEmptyMessage(0);
                                    DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(true);
                                    DetectButtonPanel.this.checkBoxes[0].setEnabled(true);
                                    DetectButtonPanel.this.checkBoxes[1].setEnabled(true);
                                    return;
                                }
                                WaveFileWriter.saveEnabled = false;
                                DetectButtonPanel.this.owner().state.startRecording();
                                return;
                            }
                            Toast.makeText(DetectButtonPanel.this.context, AppUtil.getStringRes(R.string.warning2), Toast.LENGTH_LONG).show();
                            AppUtil.showDongleDialog(DetectButtonPanel.this.context);
                            return;
                        } else if (ConnectionManager.isConnected) {
                            DetectButtonPanel.this.buttons[3].setEnabled(false);
                            DetectButtonPanel.this.buttons[2].setEnabled(false);
                            DetectButtonPanel.this.checkBoxes[0].setEnabled(false);
                            DetectButtonPanel.this.checkBoxes[1].setEnabled(false);
                            DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(false);
                            if (DetectButtonPanel.this.owner().state.detecting) {
                                DetectButtonPanel.this.owner().state.detecting = false;
                                DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.detect_start));
                                DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(true);
                                DetectButtonPanel.this.checkBoxes[0].setEnabled(true);
                                DetectButtonPanel.this.checkBoxes[1].setEnabled(true);
                                // isReading is cleared only on the stop path of message 0.
                                // Message 1 stops without touching it.
                                ConnectionManager.isReading = false;
                                ConnectionManager.sendCommandAndWait(0, null);
                                return;
                            }
                            DetectButtonPanel.this.owner().state.detecting = true;
                            DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.stop));
                            DetectButtonPanel.this.owner().state.capturedCommand = null;
                            DetectButtonPanel.this.owner().state.detecting = true;
                            WaveFileWriter.saveEnabled = false;
                            ConnectionManager.sendCommandAndWait(4, null);
                            return;
                        } else {
                            return;
                        }
                    // Restart after auto-advance. It uses the same transports as message 0, but a
                    // start also clears the result text and the pair count, so the new key's
                    // capture begins blank.
                    case 1:
                        if (ConnectionManager2.connectRequested) {
                            if (!ConnectionManager2.wifiApFlag) {
                                Toast.makeText(DetectButtonPanel.this.context, AppUtil.getStringRes(R.string.comment_wifiremocon25), Toast.LENGTH_LONG).show();
                                return;
                            }
                            DetectButtonPanel.this.buttons[3].setEnabled(false);
                            DetectButtonPanel.this.buttons[2].setEnabled(false);
                            DetectButtonPanel.this.checkBoxes[0].setEnabled(false);
                            DetectButtonPanel.this.checkBoxes[1].setEnabled(false);
                            DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(false);
                            if (DetectButtonPanel.this.owner().state.detecting) {
                                DetectButtonPanel.this.owner().state.detecting = false;
                                DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.detect_start));
                                DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(true);
                                DetectButtonPanel.this.checkBoxes[0].setEnabled(true);
                                DetectButtonPanel.this.checkBoxes[1].setEnabled(true);
                                ArrayByte arrayByte3 = new ArrayByte();
                                arrayByte3.writeByte(ConnectionManager2.savedId.length());
                                arrayByte3.write(ConnectionManager2.savedId.getBytes());
                                RemoteMessage p3 = new RemoteMessage((byte) 4, (byte) 1, arrayByte3.getData());
                                try {
                                    InetAddress ia3 = null;
                                    int port3 = ConnectionManager2.udpReplyPort;
                                    if (ConnectionManager2.protocolVersion == 0) {
                                        ia3 = ConnectionManager2.getBroadcastAddress();
                                        port3 = ConnectionManager2.udpReplyPort;
                                    } else {
                                        ia3 = InetAddress.getByAddress(ConnectionManager2.defaultApAddress);
                                        port3 = ConnectionManager2.udpReplyPort;
                                    }
                                    p3.setTarget(ia3, port3);
                                } catch (UnknownHostException e5) {
                                    e5.printStackTrace();
                                } catch (IOException e6) {
                                    e6.printStackTrace();
                                }
                                ConnectionManager2.sendQueue.add(p3);
                                ConnectionManager2.sendThread.interrupt();
                                return;
                            } else {
                                DetectButtonPanel.this.owner().state.detecting = true;
                                DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.stop));
                                RemoconDetectLayout.this.resultText.setText("");
                                DetectButtonPanel.this.editFields[1].setText("");
                                DetectButtonPanel.this.owner().state.capturedCommand = null;
                                DetectButtonPanel.this.owner().state.detecting = true;
                                WaveFileWriter.saveEnabled = false;
                                ArrayByte arrayByte4 = new ArrayByte();
                                arrayByte4.writeByte(ConnectionManager2.savedId.length());
                                arrayByte4.write(ConnectionManager2.savedId.getBytes());
                                RemoteMessage p4 = new RemoteMessage((byte) 4, (byte) 0, arrayByte4.getData());
                                try {
                                    InetAddress ia4 = null;
                                    int port4 = ConnectionManager2.udpReplyPort;
                                    if (ConnectionManager2.protocolVersion == 0) {
                                        ia4 = ConnectionManager2.getBroadcastAddress();
                                        port4 = ConnectionManager2.udpReplyPort;
                                    } else {
                                        ia4 = InetAddress.getByAddress(ConnectionManager2.defaultApAddress);
                                        port4 = ConnectionManager2.udpReplyPort;
                                    }
                                    p4.setTarget(ia4, port4);
                                } catch (UnknownHostException e7) {
                                    e7.printStackTrace();
                                } catch (IOException e8) {
                                    e8.printStackTrace();
                                }
                                ConnectionManager2.sendQueue.add(p4);
                                ConnectionManager2.sendThread.interrupt();
                                return;
                            }
                        } else if (MyRemocon.mode != 6) {
                            // On the audio path a running recording is left alone; only when idle
                            // does it clear the display and start a new one. The apply button is
                            // not disabled on this path.
                            if (MyRemoconActivity.jackDonglePlugged && MyRemocon.useDefault) {
                                DetectButtonPanel.this.buttons[2].setEnabled(false);
                                DetectButtonPanel.this.checkBoxes[0].setEnabled(false);
                                DetectButtonPanel.this.checkBoxes[1].setEnabled(false);
                                DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(false);
                                DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.stop));
                                DetectButtonPanel.this.owner().state.capturedCommand = null;
                                if (!DetectButtonPanel.this.owner().state.detecting) {
                                    RemoconDetectLayout.this.resultText.setText("");
                                    DetectButtonPanel.this.editFields[1].setText("");
                                    WaveFileWriter.saveEnabled = false;
                                    DetectButtonPanel.this.owner().state.startRecording();
                                }
                                return;
                            }
                            Toast.makeText(DetectButtonPanel.this.context, AppUtil.getStringRes(R.string.warning2), Toast.LENGTH_LONG).show();
                            AppUtil.showDongleDialog(DetectButtonPanel.this.context);
                            return;
                        } else if (ConnectionManager.isBusy()) {
                            DetectButtonPanel.this.buttons[3].setEnabled(false);
                            DetectButtonPanel.this.buttons[2].setEnabled(false);
                            DetectButtonPanel.this.checkBoxes[0].setEnabled(false);
                            DetectButtonPanel.this.checkBoxes[1].setEnabled(false);
                            DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(false);
                            if (DetectButtonPanel.this.owner().state.detecting) {
                                DetectButtonPanel.this.owner().state.detecting = false;
                                DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.detect_start));
                                DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(true);
                                DetectButtonPanel.this.checkBoxes[0].setEnabled(true);
                                DetectButtonPanel.this.checkBoxes[1].setEnabled(true);
                                ConnectionManager.sendCommandAndWait(0, null);
                                return;
                            }
                            DetectButtonPanel.this.owner().state.detecting = true;
                            DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.stop));
                            RemoconDetectLayout.this.resultText.setText("");
                            DetectButtonPanel.this.editFields[1].setText("");
                            DetectButtonPanel.this.owner().state.capturedCommand = null;
                            DetectButtonPanel.this.owner().state.detecting = true;
                            WaveFileWriter.saveEnabled = false;
                            if (ConnectionManager.isSending) {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e9) {
                                    e9.printStackTrace();
                                }
                            }
                            ConnectionManager.sendCommandAndWait(4, null);
                            return;
                        } else {
                            Toast.makeText(DetectButtonPanel.this.context, AppUtil.getStringRes(R.string.comment_wifiremocon25), Toast.LENGTH_LONG).show();
                            return;
                        }
                    // Decodes the selected key's stored signal. buildSignal returns the carrier
                    // frequency and a short array of durations in carrier cycles. Each duration is
                    // converted to microseconds as cycles times one million over the frequency, so
                    // 342 cycles at 38000 Hz shows as 9000.
                    case 2:
                        RemoconButton2 target = (RemoconButton2) msg.obj;
                        DetectButtonPanel.this.buttons[3].setEnabled(false);
                        // The key's signal also becomes capturedCommand, so test and apply can
                        // reuse it.
                        if (target.remoconButton.getExtra() != null) {
                            DetectButtonPanel.this.owner().state.capturedCommand = target.remoconButton.getExtra();
                            ArrayList<Object> tmparray = IrTransmitter.buildSignal(target.remoconButton.getExtra(), false);
                            if (tmparray != null) {
                                Integer carrierFreq = (Integer) tmparray.get(0);
                                short[] buf = (short[]) tmparray.get(1);
                                long[] decoded = {0, 0, 0, 0};
                                DetectButtonPanel.this.resultBuffer = "";
                                if (buf != null) {
                                    int i = 0;
                                    String str = "";
                                    while (i < buf.length) {
                                        double count = (((double) buf[i]) * 1000000.0d) / ((double) carrierFreq.intValue());
                                        // Only the first pair, the leader, goes into the log line;
                                        // the result text lists every duration.
                                        if (i <= 1) {
                                            DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + String.format("%4s", new Object[]{String.format("%d", new Object[]{Integer.valueOf((int) count)})}) + ", ";
                                        }
                                        if (i % 2 == 0) {
                                            // Each pair is prefixed with its 1-based number, (i +
                                            // 2) / 2, so i 0 gives 1 and i 2 gives 2.
                                            str = str + String.format("%3s", new Object[]{String.format("%d", new Object[]{Integer.valueOf((i + 2) / 2)})}) + ", ";
                                            // Pairs from index 2 up to below 130 feed the bits, so
                                            // the leader pair is skipped and at most 64 pairs are
                                            // read; a final lone duration has no partner and adds
                                            // no bit.
                                            if (i > 1 && i < 130 && i + 1 < buf.length) {
                                                boolean bit = false;
                                                // A pair is a 1 bit when one of its durations is more than twice the other.
                                                int s = buf[i + 1] - buf[i];
                                                if (s <= 0 ? (s * -1) > buf[i + 1] : s > buf[i]) {
                                                    bit = true;
                                                }
                                                // Every 32 array entries, that is 16 pairs, fill one
                                                // word: i 2 to 32 go to word 0, i 34 starts word 1,
                                                // and i 128 is the last, in word 3. Bits are shifted
                                                // in from the right, so the earliest pair ends up
                                                // most significant.
                                                int k = (i - 2) / 32;
                                                decoded[k] = decoded[k] << 1;
                                                if (bit) {
                                                    decoded[k] = decoded[k] | 1;
                                                }
                                            }
                                        }
                                        str = str + String.format("%4s", new Object[]{String.format("%d", new Object[]{Integer.valueOf((int) count)})}) + ", ";
                                        // The result text shows four durations, two pairs, per
                                        // line.
                                        if (i % 4 == 3) {
                                            str = str + "\n";
                                        }
                                        i++;
                                    }
                                    // The line count rounds up: 67 durations need 17 lines.
                                    int k2 = buf.length % 4 > 0 ? (buf.length / 4) + 1 : buf.length / 4;
                                    // Words are printed as four hex digits joined by underscores,
                                    // stopping at the first zero word. Words 0x20df and 0x10ef
                                    // followed by zeros give 20df_10ef, and a zero first word
                                    // prints nothing.
                                    for (int i2 = 0; i2 < 4 && decoded[i2] > 0; i2++) {
                                        if (i2 > 0) {
                                            DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + "_";
                                        }
                                        DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + String.format("%04x", new Object[]{Long.valueOf(decoded[i2])});
                                    }
                                    DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + "\n";
                                    RemoconDetectLayout.this.resultText.setLines(k2);
                                    // The second edit field shows the pair count, half the number
                                    // of durations rounded down.
                                    DetectButtonPanel.this.editFields[1].setText("" + (buf.length / 2));
                                    RemoconDetectLayout.this.resultText.setText(str);
                                    DetectButtonPanel.this.owner().logText.append(DetectButtonPanel.this.resultBuffer);
                                    DetectButtonPanel.this.lineCount = DetectButtonPanel.this.lineCount + 1;
                                    RemoconDetectLayout.this.logText.setLines(DetectButtonPanel.this.lineCount + 1);
                                    // When no capture is running and the key already holds data,
                                    // the signal goes to outputSwingRemoconData, and message 3
                                    // pulses the help text.
                                    if (!DetectButtonPanel.this.owner().state.detecting && DetectButtonPanel.this.owner().state.capturedCommand != null && DetectButtonPanel.this.owner().state.capturedCommand.hasData()) {
                                        MyRemoconActivity.outputSwingRemoconData(RemoconDetectLayout.this.state.capturedCommand);
                                        DetectButtonPanel.this.resultHandler.sendEmptyMessage(3);
                                    }
                                } else {
                                    // A null duration array, a failed signal build, or a key
                                    // without data all log "empty value" and clear the result
                                    // text.
                                    DetectButtonPanel.this.owner().resultText.setText("");
                                    RemoconDetectLayout.this.logText.append("empty value\n");
                                    DetectButtonPanel.this.lineCount = DetectButtonPanel.this.lineCount + 1;
                                    RemoconDetectLayout.this.logText.setLines(DetectButtonPanel.this.lineCount + 1);
                                }
                                // The log view is scrolled to its end after every line.
                                RemoconDetectLayout.this.resultViews[1].fullScroll(130);
                                return;
                            }
                            RemoconDetectLayout.this.resultText.setText("");
                            RemoconDetectLayout.this.logText.append("empty value\n");
                            DetectButtonPanel.this.lineCount = DetectButtonPanel.this.lineCount + 1;
                            RemoconDetectLayout.this.logText.setLines(DetectButtonPanel.this.lineCount + 1);
                            RemoconDetectLayout.this.resultViews[1].fullScroll(130);
                            return;
                        }
                        RemoconDetectLayout.this.resultText.setText("");
                        RemoconDetectLayout.this.logText.append("empty value\n");
                        DetectButtonPanel.this.lineCount = DetectButtonPanel.this.lineCount + 1;
                        RemoconDetectLayout.this.logText.setLines(DetectButtonPanel.this.lineCount + 1);
                        RemoconDetectLayout.this.resultViews[1].fullScroll(130);
                        return;
                    case 3:
                        // Message 3 sends message 0 to the activity's help text handler, and 300
                        // ms later message 4 sends it message 1.
                        DetectRemoconKeysActivity.instance.helpTextHandler.sendEmptyMessage(0);
                        sendEmptyMessageDelayed(4, 300);
                        return;
                    case 4:
                        DetectRemoconKeysActivity.instance.helpTextHandler.sendEmptyMessage(1);
                        return;
                    case 5:
                        // Decodes capturedCommand with buildSignalPlain and lists it by the same
                        // rules as message 2, without the output step. The apply button sends this
                        // message after storing the signal on a key.
                        RemoteCommand command = RemoconDetectLayout.this.state.capturedCommand;
                        if (command != null) {
                            ArrayList<Object> tmparray2 = IrTransmitter.buildSignalPlain(command, false);
                            if (tmparray2 != null) {
                                Integer carrierFreq2 = (Integer) tmparray2.get(0);
                                short[] buf2 = (short[]) tmparray2.get(1);
                                long[] decoded2 = {0, 0, 0, 0};
                                DetectButtonPanel.this.resultBuffer = "";
                                if (buf2 != null) {
                                    int i3 = 0;
                                    String str2 = "";
                                    while (i3 < buf2.length) {
                                        double count2 = (((double) buf2[i3]) * 1000000.0d) / ((double) carrierFreq2.intValue());
                                        if (i3 <= 1) {
                                            DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + String.format("%4s", new Object[]{String.format("%d", new Object[]{Integer.valueOf((int) count2)})}) + ", ";
                                        }
                                        if (i3 % 2 == 0) {
                                            str2 = str2 + String.format("%3s", new Object[]{String.format("%d", new Object[]{Integer.valueOf((i3 + 2) / 2)})}) + ", ";
                                            if (i3 > 1 && i3 < 130 && i3 + 1 < buf2.length) {
                                                boolean bit2 = false;
                                                int s2 = buf2[i3 + 1] - buf2[i3];
                                                if (s2 <= 0 ? (s2 * -1) > buf2[i3 + 1] : s2 > buf2[i3]) {
                                                    bit2 = true;
                                                }
                                                int k3 = (i3 - 2) / 32;
                                                decoded2[k3] = decoded2[k3] << 1;
                                                if (bit2) {
                                                    decoded2[k3] = decoded2[k3] | 1;
                                                }
                                            }
                                        }
                                        str2 = str2 + String.format("%4s", new Object[]{String.format("%d", new Object[]{Integer.valueOf((int) count2)})}) + ", ";
                                        if (i3 % 4 == 3) {
                                            str2 = str2 + "\n";
                                        }
                                        i3++;
                                    }
                                    int k4 = buf2.length % 4 > 0 ? (buf2.length / 4) + 1 : buf2.length / 4;
                                    for (int i4 = 0; i4 < 4 && decoded2[i4] > 0; i4++) {
                                        if (i4 > 0) {
                                            DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + "_";
                                        }
                                        DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + String.format("%04x", new Object[]{Long.valueOf(decoded2[i4])});
                                    }
                                    DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + "\n";
                                    RemoconDetectLayout.this.resultText.setLines(k4);
                                    DetectButtonPanel.this.editFields[1].setText("" + (buf2.length / 2));
                                    RemoconDetectLayout.this.resultText.setText(str2);
                                    DetectButtonPanel.this.owner().logText.append(DetectButtonPanel.this.resultBuffer);
                                    DetectButtonPanel.this.lineCount = DetectButtonPanel.this.lineCount + 1;
                                    RemoconDetectLayout.this.logText.setLines(DetectButtonPanel.this.lineCount + 1);
                                } else {
                                    DetectButtonPanel.this.owner().resultText.setText("");
                                    RemoconDetectLayout.this.logText.append("empty value\n");
                                    DetectButtonPanel.this.lineCount = DetectButtonPanel.this.lineCount + 1;
                                    RemoconDetectLayout.this.logText.setLines(DetectButtonPanel.this.lineCount + 1);
                                }
                                RemoconDetectLayout.this.resultViews[1].fullScroll(130);
                                return;
                            }
                            RemoconDetectLayout.this.resultText.setText("");
                            RemoconDetectLayout.this.logText.append("empty value\n");
                            DetectButtonPanel.this.lineCount = DetectButtonPanel.this.lineCount + 1;
                            RemoconDetectLayout.this.logText.setLines(DetectButtonPanel.this.lineCount + 1);
                            RemoconDetectLayout.this.resultViews[1].fullScroll(130);
                            return;
                        }
                        RemoconDetectLayout.this.resultText.setText("");
                        RemoconDetectLayout.this.logText.append("empty value\n");
                        DetectButtonPanel.this.lineCount = DetectButtonPanel.this.lineCount + 1;
                        RemoconDetectLayout.this.logText.setLines(DetectButtonPanel.this.lineCount + 1);
                        RemoconDetectLayout.this.resultViews[1].fullScroll(130);
                        return;
                    case 6:
                        // Acts only when audio recording is not yet granted: a dialog asks, and
                        // accepting requests the permission through MyRemoconActivity with request
                        // code 101, while declining just closes the dialog.
                        if (ContextCompat.checkSelfPermission(DetectRemoconKeysActivity.instance, Manifest.permission.RECORD_AUDIO) != 0) {
                            new AlertDialog.Builder(DetectRemoconKeysActivity.instance).setTitle((CharSequence) AppUtil.getStringRes(R.string.record_audio_permission)).setMessage((CharSequence) AppUtil.getStringRes(R.string.record_audio_permission_comment)).setPositiveButton((CharSequence) AppUtil.getStringRes(R.string.essential_accept), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(MyRemoconActivity.instance, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton((CharSequence) AppUtil.getStringRes(R.string.essential_decline), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                            return;
                        }
                        return;
                    case 7:
                        // A UDP-only toggle. With the access-point flag off it shows the dongle
                        // warning, where message 0 shows a toast.
                        if (!ConnectionManager2.connectRequested) {
                            return;
                        }
                        if (!ConnectionManager2.wifiApFlag) {
                            Toast.makeText(DetectButtonPanel.this.context, AppUtil.getStringRes(R.string.warning2), Toast.LENGTH_LONG).show();
                            AppUtil.showDongleDialog(DetectButtonPanel.this.context);
                            return;
                        }
                        DetectButtonPanel.this.buttons[3].setEnabled(false);
                        DetectButtonPanel.this.buttons[2].setEnabled(false);
                        DetectButtonPanel.this.checkBoxes[0].setEnabled(false);
                        DetectButtonPanel.this.checkBoxes[1].setEnabled(false);
                        DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(false);
                        if (DetectButtonPanel.this.owner().state.detecting) {
                            DetectButtonPanel.this.owner().state.detecting = false;
                            DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.detect_start));
                            DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(true);
                            DetectButtonPanel.this.checkBoxes[0].setEnabled(true);
                            DetectButtonPanel.this.checkBoxes[1].setEnabled(true);
                            ArrayByte arrayByte5 = new ArrayByte();
                            arrayByte5.writeByte(ConnectionManager2.savedId.length());
                            arrayByte5.write(ConnectionManager2.savedId.getBytes());
                            RemoteMessage p5 = new RemoteMessage((byte) 4, (byte) 1, arrayByte5.getData());
                            try {
                                InetAddress ia5 = null;
                                int port5 = ConnectionManager2.udpReplyPort;
                                if (ConnectionManager2.protocolVersion == 0) {
                                    ia5 = ConnectionManager2.getBroadcastAddress();
                                    port5 = ConnectionManager2.udpReplyPort;
                                } else {
                                    ia5 = InetAddress.getByAddress(ConnectionManager2.defaultApAddress);
                                    port5 = ConnectionManager2.udpReplyPort;
                                }
                                p5.setTarget(ia5, port5);
                            } catch (UnknownHostException e10) {
                                e10.printStackTrace();
                            } catch (IOException e11) {
                                e11.printStackTrace();
                            }
                            ConnectionManager2.sendQueue.add(p5);
                            ConnectionManager2.sendThread.interrupt();
                            return;
                        } else {
                            DetectButtonPanel.this.owner().state.detecting = true;
                            DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.stop));
                            DetectButtonPanel.this.owner().state.capturedCommand = null;
                            DetectButtonPanel.this.owner().state.detecting = true;
                            WaveFileWriter.saveEnabled = false;
                            ArrayByte arrayByte6 = new ArrayByte();
                            arrayByte6.writeByte(ConnectionManager2.savedId.length());
                            arrayByte6.write(ConnectionManager2.savedId.getBytes());
                            RemoteMessage p6 = new RemoteMessage((byte) 4, (byte) 0, arrayByte6.getData());
                            try {
                                InetAddress ia6 = null;
                                int port6 = ConnectionManager2.udpReplyPort;
                                if (ConnectionManager2.protocolVersion == 0) {
                                    ia6 = ConnectionManager2.getBroadcastAddress();
                                    port6 = ConnectionManager2.udpReplyPort;
                                } else {
                                    ia6 = InetAddress.getByAddress(ConnectionManager2.defaultApAddress);
                                    port6 = ConnectionManager2.udpReplyPort;
                                }
                                p6.setTarget(ia6, port6);
                            } catch (UnknownHostException e12) {
                                e12.printStackTrace();
                            } catch (IOException e13) {
                                e13.printStackTrace();
                            }
                            ConnectionManager2.sendQueue.add(p6);
                            ConnectionManager2.sendThread.interrupt();
                            return;
                        }
                    case 8:
                        // Shows a dialog with fixed text; the click handler sends this when mode 6
                        // has no busy connection. Its accept button also requests audio permission
                        // with code 101.
                        new AlertDialog.Builder(DetectRemoconKeysActivity.instance).setTitle((CharSequence) "USB 동글 인식 오류").setMessage((CharSequence) "USB 동글을 꽂아 주세요.").setPositiveButton((CharSequence) AppUtil.getStringRes(R.string.essential_accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(MyRemoconActivity.instance, new String[]{Manifest.permission.RECORD_AUDIO}, 101);
                                dialog.dismiss();
                            }
                        }).setNegativeButton((CharSequence) AppUtil.getStringRes(R.string.essential_decline), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        return;
                    default:
                        return;
                }
            }
        };
        /**
         * Receives capture results from state, which gets it through setUiHandler. Only what 0 is
         * handled: it first sends message 0 to the recorder's handler, and when arg1 is 0 it
         * trims, optionally adjusts and lists the captured signal. Unless auto-advance takes over,
         * it ends by unlocking the controls.
         */
        Handler testResultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    DetectButtonPanel.this.owner().state.messageHandler.sendEmptyMessage(0);
                    if (msg.arg1 == 0) {
                        AppUtil.getStringRes(R.string.test_success);
                        // A non-empty length field keeps only the first length pairs, which is
                        // length times 2 timings, so 32 keeps 64. A signal with fewer timings, or
                        // none, is kept whole. capturedCommand must be set on this path, since
                        // getTimingCode is called on it.
                        String text = DetectButtonPanel.this.editFields[0].getText().toString();
                        if (text.length() > 0) {
                            int length = Integer.parseInt(text.trim(), 10);
                            IrSignal3 pre = DetectButtonPanel.this.owner().state.capturedCommand.getTimingCode();
                            if (!(pre == null || pre.timings.length < length * 2)) {
                                IrSignal3 trimmed = new IrSignal3(pre.timings, length * 2);
                                trimmed.carrierFrequency = pre.carrierFrequency;
                                // The trimmed timings go into a new RemoteCommand that carries the
                                // original carrier frequency.
                                RemoteCommand command = new RemoteCommand();
                                command.setTimingCode(trimmed);
                                DetectButtonPanel.this.owner().state.capturedCommand = command;
                            }
                        }
                        RemoteCommand code = DetectButtonPanel.this.owner().state.capturedCommand;
                        if (code != null) {
                            ArrayList<Object> result = IrTransmitter.buildSignalPlain(code, false);
                            if (result != null) {
                                IrSignal3 irCode = DetectButtonPanel.this.owner().state.capturedCommand.getTimingCode();
                                Integer carrierFreq = (Integer) result.get(0);
                                short[] buf = (short[]) result.get(1);
                                // The second check box turns on timing adjustment. The first two
                                // durations classify the frame: both must fall inside
                                // carrierRanges and leaderRanges. The first range that contains
                                // the mark then picks a frame type and a reference mark in
                                // microseconds, with subtract holding that reference in carrier
                                // cycles. If the mark matches a range but the space misses, later
                                // ranges are not tried and nothing is adjusted.
                                if (DetectButtonPanel.this.checkBoxes[1].isChecked()) {
                                    int frameType = 0;
                                    double count = 0.0d;
                                    double subtract = 0.0d;
                                    if (buf.length >= 2) {
                                        // Leader durations use integer arithmetic before the range checks.
                                        double count_1 = (double) ((buf[0] * 1000000) / carrierFreq.intValue());
                                        // Both products are ints: a count above 2147 exceeds
                                        // Integer.MAX_VALUE when multiplied by one million and
                                        // wraps before the division.
                                        double count_2 = (double) ((buf[1] * 1000000) / carrierFreq.intValue());
                                        if (count_1 <= RemoteCommand.carrierRanges[1] && count_1 >= RemoteCommand.carrierRanges[0] && count_2 <= RemoteCommand.leaderRanges[1] && count_2 >= RemoteCommand.leaderRanges[0]) {
                                            if (count_1 <= RemoteCommand.highRanges[1] && count_1 >= RemoteCommand.highRanges[0]) {
                                                if (count_2 <= RemoteCommand.lowRanges[1] && count_2 >= RemoteCommand.lowRanges[0]) {
                                                    frameType = 2;
                                                    count = IrSignalEncoder.zeroTimings[1];
                                                    // With a 560 microsecond reference at 38000 Hz,
                                                    // subtract would be 21.28 cycles.
                                                    subtract = (((double) carrierFreq.intValue()) * count) / 1000000.0d;
                                                }
                                            } else if (count_1 <= RemoteCommand.trailerRanges[1] && count_1 >= RemoteCommand.trailerRanges[0]) {
                                                if (count_2 <= RemoteCommand.headerRanges[1] && count_2 >= RemoteCommand.headerRanges[0]) {
                                                    frameType = 1;
                                                    count = IrFrameD.zeroTimings[0];
                                                    subtract = (((double) carrierFreq.intValue()) * count) / 1000000.0d;
                                                }
                                            } else if (count_1 <= RemoteCommand.dataRanges[1] && count_1 >= RemoteCommand.dataRanges[0]) {
                                                if (count_2 <= RemoteCommand.stopRanges[1] && count_2 >= RemoteCommand.stopRanges[0]) {
                                                    frameType = 2;
                                                    count = CarrierSignal.zeroTimings[1];
                                                    subtract = (((double) carrierFreq.intValue()) * count) / 1000000.0d;
                                                }
                                            } else if (count_1 <= RemoteCommand.pulseRanges[1] && count_1 >= RemoteCommand.pulseRanges[0] && count_2 <= RemoteCommand.repeatRanges[1] && count_2 >= RemoteCommand.repeatRanges[0]) {
                                                frameType = 1;
                                                count = IrFrameA.zeroMark[0];
                                                subtract = (((double) carrierFreq.intValue()) * count) / 1000000.0d;
                                            }
                                        }
                                    }
                                    // bitsLast is 1 when the array ends with a lone mark.
                                    int bitsLast = buf.length % 2;
                                    // Type 1 sets each data mark to the reference and moves the
                                    // difference into the following space, so the pair's total
                                    // stays the same: a mark of 620 with reference 560 gives diff
                                    // 60, and a space of 1690 becomes 1750. Marks inside
                                    // trailerRanges or pulseRanges are left as they are.
                                    if (frameType == 1) {
                                        int i = 0;
                                        while (i < buf.length - bitsLast) {
                                            // Only even indexes past the leader that have a
                                            // partner inside irCode.timings are touched; buf and
                                            // irCode.timings are updated together, in cycles and
                                            // in microseconds respectively.
                                            if (i > 1 && i % 2 == 0 && i < irCode.timings.length - 1) {
                                                double count_3 = (((double) buf[i]) * 1000000.0d) / ((double) carrierFreq.intValue());
                                                double count_4 = (((double) buf[i + 1]) * 1000000.0d) / ((double) carrierFreq.intValue());
                                                int diff = (int) (count_3 - count);
                                                if (!(count_3 <= RemoteCommand.trailerRanges[1] && count_3 >= RemoteCommand.trailerRanges[0]) && !(count_3 <= RemoteCommand.pulseRanges[1] && count_3 >= RemoteCommand.pulseRanges[0])) {
                                                    if (count_3 > 0.0d) {
                                                        buf[i] = (short) ((int) ((((double) carrierFreq.intValue()) * count) / 1000000.0d));
                                                        irCode.timings[i] = (int) count;
                                                    }
                                                    if (count_4 > 0.0d) {
                                                        double d = count_4 + ((double) diff);
                                                        if (d > 0.0d) {
                                                            buf[i + 1] = (short) ((int) ((((double) carrierFreq.intValue()) * d) / 1000000.0d));
                                                            irCode.timings[i + 1] = (int) d;
                                                        }
                                                    }
                                                }
                                            }
                                            i++;
                                        }
                                        // A final lone mark is set to the reference, in cycles and
                                        // in microseconds. buf is indexed with
                                        // irCode.timings.length - 1, which assumes both arrays
                                        // have the same length.
                                        if (bitsLast > 0 && buf[irCode.timings.length - 1] > 0) {
                                            buf[irCode.timings.length - 1] = (short) ((int) subtract);
                                            irCode.timings[irCode.timings.length - 1] = (int) count;
                                        }
                                    } else if (frameType == 2) {
                                        if (bitsLast > 0 && buf[irCode.timings.length - 1] > 0) {
                                            double count_5 = (((double) buf[irCode.timings.length - 1]) * 1000000.0d) / ((double) carrierFreq.intValue());
                                            double d2 = count_5 + 0.0d;
                                            buf[irCode.timings.length - 1] = (short) ((int) ((((double) carrierFreq.intValue()) * d2) / 1000000.0d));
                                            irCode.timings[irCode.timings.length - 1] = (int) d2;
                                        }
                                    }
                                }
                                // The listing and the hex words follow the same rules as
                                // resultHandler message 2, applied to the possibly adjusted buf.
                                long[] decoded = {0, 0, 0, 0};
                                DetectButtonPanel.this.resultBuffer = "";
                                String str = "";
                                for (int i2 = 0; i2 < buf.length; i2++) {
                                    double count_6 = (((double) buf[i2]) * 1000000.0d) / ((double) carrierFreq.intValue());
                                    if (i2 <= 1) {
                                        DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + String.format("%4s", new Object[]{String.format("%d", new Object[]{Integer.valueOf((int) count_6)})}) + ", ";
                                    }
                                    if (i2 % 2 == 0) {
                                        str = str + String.format("%3s", new Object[]{String.format("%d", new Object[]{Integer.valueOf((i2 + 2) / 2)})}) + ", ";
                                        if (i2 > 1 && i2 < 130 && i2 + 1 < buf.length) {
                                            boolean bit = false;
                                            int recon = buf[i2 + 1] - buf[i2];
                                            if (recon <= 0 ? (recon * -1) > buf[i2 + 1] : recon > buf[i2]) {
                                                bit = true;
                                            }
                                            int k = (i2 - 2) / 32;
                                            decoded[k] = decoded[k] << 1;
                                            if (bit) {
                                                decoded[k] = decoded[k] | 1;
                                            }
                                        }
                                    }
                                    str = str + String.format("%4s", new Object[]{String.format("%d", new Object[]{Integer.valueOf((int) count_6)})}) + ", ";
                                    if (i2 % 4 == 3) {
                                        str = str + "\n";
                                    }
                                }
                                int lines3 = buf.length % 4 > 0 ? (buf.length / 4) + 1 : buf.length / 4;
                                for (int i3 = 0; i3 < 4 && decoded[i3] > 0; i3++) {
                                    if (i3 > 0) {
                                        DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + "_";
                                    }
                                    DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + String.format("%04x", new Object[]{Long.valueOf(decoded[i3])});
                                }
                                DetectButtonPanel.this.resultBuffer = DetectButtonPanel.this.resultBuffer + "\n";
                                RemoconDetectLayout.this.resultText.setLines(lines3);
                                RemoconDetectLayout.this.resultText.setText(str);
                                DetectButtonPanel.this.editFields[1].setText("" + (buf.length / 2));
                                DetectButtonPanel.this.owner().logText.append(DetectButtonPanel.this.resultBuffer);
                                DetectButtonPanel.this.lineCount = DetectButtonPanel.this.lineCount + 1;
                                RemoconDetectLayout.this.logText.setLines(DetectButtonPanel.this.lineCount + 1);
                                RemoconDetectLayout.this.resultViews[1].fullScroll(130);
                            }
                        }
                        // With auto-detect checked, the signal is stored on the selected key, and
                        // handler message 1 moves to the next key and restarts capture; the
                        // controls stay locked because the restart manages them. Otherwise apply
                        // is enabled so the user can store the signal.
                        if (DetectButtonPanel.this.checkBoxes[0].isChecked()) {
                            RemoconDetectLayout.this.selectedItem.remoconButton.setExtra(DetectButtonPanel.this.owner().state.capturedCommand);
                            RemoconDetectLayout.this.handler.sendEmptyMessage(1);
                            DetectButtonPanel.this.buttons[3].setEnabled(false);
                            return;
                        }
                        DetectButtonPanel.this.buttons[3].setEnabled(true);
                    }
                    // Reached for every result with what 0 unless auto-advance returned first:
                    // capture can be started again and the length field edited.
                    DetectButtonPanel.this.buttons[1].setEnabled(true);
                    DetectButtonPanel.this.buttons[2].setEnabled(true);
                    DetectButtonPanel.this.checkBoxes[0].setEnabled(true);
                    DetectButtonPanel.this.checkBoxes[1].setEnabled(true);
                    DetectButtonPanel.this.editFields[0].setFocusableInTouchMode(true);
                    DetectButtonPanel.this.buttons[1].setText(AppUtil.getStringRes(R.string.detect_start));
                    DetectButtonPanel.this.buttons[2].setText(AppUtil.getStringRes(R.string.btn_test));
                    DetectButtonPanel.this.editFields[0].setEnabled(true);
                }
            }
        };

        final RemoconDetectLayout owner() {
            return RemoconDetectLayout.this;
        }

        /**
         * Builds the widgets and wires the handlers. It runs inside initialize, so state must
         * already exist, and MyRemoconActivity.instance must be set because the recorder's
         * messageHandler is registered with it. resultViews is created here, so the outer layout's
         * decode and log code depends on this constructor having run.
         */
        DetectButtonPanel(Context context2, ButtonEditDialog.ResultListener listener2) {
            super(context2);
            this.context = context2;
            this.listener = listener2;
            setBackgroundColor(-10197916);
            RemoconDetectLayout.this.resultViews = new ResultScrollView[2];
            // Capture results from state arrive in testResultHandler.
            RemoconDetectLayout.this.state.setUiHandler(this.testResultHandler);
            MyRemoconActivity.instance.setMessageHandler(RemoconDetectLayout.this.state.messageHandler);
            for (int i2 = 0; i2 < this.textIndexes.length; i2++) {
                int id = this.textIndexes[i2];
                this.labelViews[i2] = new TextView(this.context);
                this.labelViews[i2].setText(this.hintLabels[i2]);
                this.labelViews[i2].setTextColor(-1118482);
                this.labelViews[i2].setGravity(Gravity.CENTER);
                this.labelViews[i2].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(18));
                // Each widget is placed by its slot: its size comes from buttonStartPoints and its
                // position from buttonEndPoints.
                addView(this.labelViews[i2], new PositionLayoutParams(this.buttonStartPoints[id].x, this.buttonStartPoints[id].y, this.buttonEndPoints[id].x, this.buttonEndPoints[id].y));
            }
            for (int i3 = 0; i3 < this.checkIndexes.length; i3++) {
                this.checkBoxes[i3] = new CheckBox(this.context);
                this.checkBoxes[i3].setText(this.checkLabels[i3]);
                // Box 0 drives storing and auto-advance in testResultHandler, and box 1 drives
                // timing adjustment; the handlers read them by array index.
                this.checkBoxes[i3].setId(i3);
                int id2 = this.checkIndexes[i3];
                this.checkBoxes[i3].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(18));
                addView(this.checkBoxes[i3], new PositionLayoutParams(this.buttonStartPoints[id2].x, this.buttonStartPoints[id2].y, this.buttonEndPoints[id2].x, this.buttonEndPoints[id2].y));
                this.checkBoxes[i3].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() != 1) {
                            return;
                        }
                        if (DetectButtonPanel.this.checkBoxes[1].isChecked()) {
                        }
                    }
                });
            }
            int i4 = 0;
            while (i4 < this.buttonIndexes.length) {
                this.buttons[i4] = new Button(this.context);
                this.buttons[i4].setText(this.buttonLabels[i4]);
                // The view id is the button number that the click listener switches on.
                this.buttons[i4].setId(i4);
                this.buttons[i4].setGravity(Gravity.CENTER);
                this.buttons[i4].setBackgroundColor(-1118482);
                this.buttons[i4].setTextColor(Color.BLACK);
                this.buttons[i4].setPadding(0, 0, 0, 0);
                int id3 = this.buttonIndexes[i4];
                this.buttons[i4].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(16));
                // A new state drawable is made per button. The bitmap and drawable fields are
                // overwritten on each pass and end up holding the last button's images.
                this.buttonStateDrawable = new StateListDrawable();
                this.normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), this.normalImages[i4]);
                this.pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), this.pressedImages[i4]);
                // The resource images are scaled to the slot size, and the originals are recycled
                // afterwards.
                this.normalScaled = AppUtil.createRoundedBitmap(this.normalBitmap, this.buttonStartPoints[id3].x, this.buttonStartPoints[id3].y, 0, 0);
                this.pressedScaled = AppUtil.createRoundedBitmap(this.pressedBitmap, this.buttonStartPoints[id3].x, this.buttonStartPoints[id3].y, 0, 0);
                this.normalBitmap.recycle();
                this.pressedBitmap.recycle();
                this.normalDrawable = new BitmapDrawable(this.normalScaled);
                this.pressedDrawable = new BitmapDrawable(this.pressedScaled);
                // Three state sets use the pressed image, and the empty set matches every other
                // state. It comes last because a StateListDrawable picks the first set that
                // matches.
                this.buttonStateDrawable.addState(new int[]{16842919}, this.pressedDrawable);
                this.buttonStateDrawable.addState(new int[]{16842908}, this.pressedDrawable);
                this.buttonStateDrawable.addState(new int[]{16842913}, this.pressedDrawable);
                this.buttonStateDrawable.addState(new int[0], this.normalDrawable);
                this.buttons[i4].setBackgroundDrawable(this.buttonStateDrawable);
                addView(this.buttons[i4], new PositionLayoutParams(this.buttonStartPoints[id3].x, this.buttonStartPoints[id3].y, this.buttonEndPoints[id3].x, this.buttonEndPoints[id3].y));
                this.buttons[i4].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RemoteCommand command;
                        switch (v.getId()) {
                            // Capture toggle: every transport needs a selected key, or a dialog
                            // asks for one. The audio path first checks recording permission and
                            // sends message 6 if it is missing. Mode 6 without a busy connection
                            // sends message 8. Over UDP with the access-point flag off, the click
                            // is ignored.
                            case 1:
                                if (ConnectionManager2.connectRequested) {
                                    if (!ConnectionManager2.wifiApFlag) {
                                        return;
                                    }
                                    if (DetectButtonPanel.this.owner().selectedItem != null) {
                                        // Message 0 is only queued here, so it runs after this
                                        // click handler has cleared the result text and pair
                                        // count.
                                        DetectButtonPanel.this.resultHandler.sendEmptyMessage(0);
                                        RemoconDetectLayout.this.resultText.setText("");
                                        DetectButtonPanel.this.editFields[1].setText("");
                                        return;
                                    }
                                    new AlertDialog.Builder(DetectButtonPanel.this.getContext()).setTitle((CharSequence) AppUtil.getStringRes(R.string.select_button_to_detect)).setPositiveButton((CharSequence) AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                } else if (MyRemocon.mode != 6) {
                                    if (ContextCompat.checkSelfPermission(DetectRemoconKeysActivity.instance, Manifest.permission.RECORD_AUDIO) != 0) {
                                        RemoconDetectLayout.this.panel.resultHandler.sendEmptyMessage(6);
                                    } else if (DetectButtonPanel.this.owner().selectedItem != null) {
                                        DetectButtonPanel.this.resultHandler.sendEmptyMessage(0);
                                        RemoconDetectLayout.this.resultText.setText("");
                                        DetectButtonPanel.this.editFields[1].setText("");
                                    } else {
                                        new AlertDialog.Builder(DetectButtonPanel.this.getContext()).setTitle((CharSequence) AppUtil.getStringRes(R.string.select_button_to_detect)).setPositiveButton((CharSequence) AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                                    }
                                } else if (!ConnectionManager.isBusy()) {
                                    RemoconDetectLayout.this.panel.resultHandler.sendEmptyMessage(8);
                                } else if (DetectButtonPanel.this.owner().selectedItem != null) {
                                    DetectButtonPanel.this.resultHandler.sendEmptyMessage(0);
                                    RemoconDetectLayout.this.resultText.setText("");
                                    DetectButtonPanel.this.editFields[1].setText("");
                                } else {
                                    new AlertDialog.Builder(DetectButtonPanel.this.getContext()).setTitle((CharSequence) AppUtil.getStringRes(R.string.select_button_to_detect)).setPositiveButton((CharSequence) AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                                }
                                return;
                            // Apply: hides the keyboard and stores the captured signal on the
                            // selected key, trimmed to the entered pair count when the signal is
                            // long enough; selectedItem must be non-null. The stored signal then
                            // becomes capturedCommand, message 5 lists it, rebuildLayout runs
                            // through current, and apply stays disabled until the next result.
                            case 3:
                                AppUtil.hideKeyboard((Activity) DetectButtonPanel.this.context);
                                String text = DetectButtonPanel.this.editFields[0].getText().toString();
                                if (text.length() <= 0 || DetectButtonPanel.this.owner().state.capturedCommand == null) {
                                    RemoteCommand command2 = DetectButtonPanel.this.owner().state.capturedCommand;
                                    if (command2 != null) {
                                        RemoconDetectLayout.this.selectedItem.remoconButton.setExtra(command2);
                                    }
                                } else {
                                    int length = Integer.parseInt(text.trim(), 10);
                                    IrSignal3 pre = DetectButtonPanel.this.owner().state.capturedCommand.getTimingCode();
                                    if (pre == null || pre.timings.length < length * 2) {
                                        command = RemoconDetectLayout.this.state.capturedCommand;
                                    } else {
                                        IrSignal3 trimmed = new IrSignal3(pre.timings, length * 2);
                                        trimmed.carrierFrequency = pre.carrierFrequency;
                                        command = new RemoteCommand();
                                        command.setTimingCode(trimmed);
                                    }
                                    RemoconDetectLayout.this.selectedItem.remoconButton.setExtra(command);
                                }
                                if (RemoconDetectLayout.this.selectedItem.remoconButton.getExtra() != null) {
                                    RemoconDetectLayout.this.state.capturedCommand = RemoconDetectLayout.this.selectedItem.remoconButton.getExtra();
                                    RemoconDetectLayout.this.panel.resultHandler.sendEmptyMessage(5);
                                }
                                RemoconDetectLayout.current.rebuildLayout();
                                DetectButtonPanel.this.buttons[3].setEnabled(false);
                                return;
                            // Test: runs only when a signal has been captured. It builds a new
                            // command from the full timings or, when a pair count is entered and
                            // the signal is long enough, the trimmed ones (24 pairs keep 48
                            // timings). If that command has data, it is passed to
                            // outputSwingRemoconData and the help text is pulsed.
                            case 2:
                                if (DetectButtonPanel.this.owner().state.capturedCommand != null) {
                                    AppUtil.hideKeyboard((Activity) DetectButtonPanel.this.context);
                                    String text2 = DetectButtonPanel.this.editFields[0].getText().toString();
                                    RemoteCommand command3 = new RemoteCommand();
                                    if (text2.length() <= 0 || RemoconDetectLayout.this.state.capturedCommand == null) {
                                        RemoteCommand command4 = RemoconDetectLayout.this.state.capturedCommand;
                                        if (command4 != null) {
                                            command3.setTimingCode(command4.getTimingCode());
                                        }
                                    } else {
                                        int length2 = Integer.parseInt(text2.trim(), 10);
                                        IrSignal3 pre2 = RemoconDetectLayout.this.state.capturedCommand.getTimingCode();
                                        if (pre2 == null || pre2.timings.length < length2 * 2) {
                                            command3.setTimingCode(pre2);
                                        } else {
                                            IrSignal3 trimmed2 = new IrSignal3(pre2.timings, length2 * 2);
                                            trimmed2.carrierFrequency = pre2.carrierFrequency;
                                            command3.setTimingCode(trimmed2);
                                        }
                                    }
                                    if (command3.hasData()) {
                                        MyRemoconActivity.outputSwingRemoconData(command3);
                                        DetectButtonPanel.this.resultHandler.sendEmptyMessage(3);
                                        return;
                                    }
                                    return;
                                }
                                return;
                            // Clear log: empties logText, resets the line counter and shrinks the
                            // view to one line.
                            case 5:
                                RemoconDetectLayout.this.logText.setText("");
                                DetectButtonPanel.this.lineCount = 0;
                                RemoconDetectLayout.this.logText.setLines(1);
                                return;
                            default:
                                return;
                        }
                    }
                });
                i4++;
            }
            // The recorder receives the capture and test buttons.
            RemoconDetectLayout.this.state.setButtons(this.buttons[1], this.buttons[2]);
            // Apply starts disabled, and the send button stays both disabled and hidden.
            this.buttons[3].setEnabled(false);
            this.buttons[4].setEnabled(false);
            this.buttons[4].setVisibility(View.INVISIBLE);
            // Field 0 is the editable pair count used for trimming, limited to three digits so
            // parseInt sees only 0 to 999. Field 1 displays the decoded pair count. Both start
            // without touch focus, and capture toggles field 0's touch focus.
            for (int i5 = 0; i5 < this.editIndexes.length; i5++) {
                this.editFields[i5] = new EditText(this.context);
                this.editFields[i5].setId(i5);
                if (i5 != 0) {
                    this.editFields[i5].setBackgroundColor(Color.LTGRAY);
                } else {
                    this.editFields[i5].setFilters(new InputFilter[]{new RegexInputFilter("^[0-9]*$"), new InputFilter.LengthFilter(3)});
                    this.editFields[i5].setBackgroundColor(Color.WHITE);
                }
                this.editFields[i5].setFocusable(true);
                this.editFields[i5].setFocusableInTouchMode(false);
                int id4 = this.editIndexes[i5];
                this.editFields[i5].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(16));
                this.editFields[i5].setPadding(1, 1, 1, 1);
                this.editFields[i5].setScrollContainer(true);
                this.editFields[i5].setImeOptions(EditorInfo.IME_ACTION_DONE);
                this.editFields[i5].setSingleLine();
                this.editFields[i5].setInputType(InputType.TYPE_CLASS_NUMBER);
                // Pressing Done hides the keyboard and consumes the action.
                this.editFields[i5].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                        if (actionId != EditorInfo.IME_ACTION_DONE) {
                            return false;
                        }
                        ((InputMethodManager) v.getContext().getSystemService("input_method")).hideSoftInputFromWindow(v.getWindowToken(), 0);
                        return true;
                    }
                });
                addView(this.editFields[i5], new PositionLayoutParams(this.buttonStartPoints[id4].x, this.buttonStartPoints[id4].y, this.buttonEndPoints[id4].x, this.buttonEndPoints[id4].y));
            }
            // Field 0 stays disabled until the first result reaches testResultHandler. This
            // listener replaces the Done listener set in the loop, since a TextView holds one
            // editor action listener; it hides the keyboard only on an Enter key event and never
            // consumes it.
            this.editFields[0].setEnabled(false);
            this.editFields[0].setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER) {
                        return false;
                    }
                    ((InputMethodManager) DetectButtonPanel.this.context.getSystemService("input_method")).hideSoftInputFromWindow(v.getApplicationWindowToken(), 2);
                    return false;
                }
            });
            // Result views: index 0 holds the per-pair listing in slot 5, and index 1 holds the
            // log in slot 13. Their panel link lets them ask the panel about intercepting during
            // drags.
            RemoconDetectLayout.this.resultViews[0] = new ResultScrollView(this.context);
            RemoconDetectLayout.this.resultViews[0].panel = this;
            RemoconDetectLayout.this.resultViews[1] = new ResultScrollView(this.context);
            RemoconDetectLayout.this.resultViews[1].panel = this;
            RemoconDetectLayout.this.resultText = new TextView(this.context);
            int id5 = this.resultIndexes[0];
            RemoconDetectLayout.this.resultText.setBackgroundColor(Color.BLACK);
            RemoconDetectLayout.this.resultText.setTextColor(Color.LTGRAY);
            // The minimum heights come from the slot heights, so an empty view keeps its size.
            RemoconDetectLayout.this.resultText.setMinimumHeight(AppUtil.scaleY(this.buttonStartPoints[id5].y));
            RemoconDetectLayout.this.resultText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(14));
            // The inner text uses the slot size scaled to pixels, while the outer placement passes
            // the raw slot numbers to PositionLayoutParams.
            LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(AppUtil.scaleX(this.buttonStartPoints[id5].x), AppUtil.scaleY(this.buttonStartPoints[id5].y));
            RemoconDetectLayout.this.resultViews[0].addView(RemoconDetectLayout.this.resultText, innerParams);
            addView(RemoconDetectLayout.this.resultViews[0], new PositionLayoutParams(this.buttonStartPoints[id5].x, this.buttonStartPoints[id5].y, this.buttonEndPoints[id5].x, this.buttonEndPoints[id5].y));
            RemoconDetectLayout.this.logText = new TextView(this.context);
            int id6 = this.resultIndexes[1];
            RemoconDetectLayout.this.logText.setBackgroundColor(Color.LTGRAY);
            RemoconDetectLayout.this.logText.setTextColor(Color.BLACK);
            RemoconDetectLayout.this.logText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(13));
            RemoconDetectLayout.this.logText.setMinimumHeight(AppUtil.scaleY(this.buttonStartPoints[id6].y));
            LinearLayout.LayoutParams innerParams2 = new LinearLayout.LayoutParams(AppUtil.scaleX(this.buttonStartPoints[id6].x), AppUtil.scaleY(this.buttonStartPoints[id6].y));
            RemoconDetectLayout.this.resultViews[1].addView(RemoconDetectLayout.this.logText, innerParams2);
            addView(RemoconDetectLayout.this.resultViews[1], new PositionLayoutParams(this.buttonStartPoints[id6].x, this.buttonStartPoints[id6].y, this.buttonEndPoints[id6].x, this.buttonEndPoints[id6].y));
        }
    }
}
