/*
 * Shows one remote-control page as a toolbar above a scrollable area of button views, lets the
 * user drag those views to new places, and sends selected ones to a connected device in the
 * background. buildLayout builds the ButtonPanel toolbar and the ScrollPanel/DragLayout pair, then
 * reloadItems fills the DragLayout from a RemoconAdapter whose model (adapter.remocon) is
 * rewritten on each drop. Touches pass through DragLayout.handleTouch, which moves a translucent
 * overlay window and scrolls the panel by hand while dragging. The upload button fills the static
 * pendingQueue on the UI thread and interrupts the worker thread started by the ButtonPanel
 * constructor; runUploadLoop then drains the queue and reports through statusHandler and
 * titleHandler. The sending, cancelled, selectMode and workerRunning fields are shared between the
 * UI thread and that worker.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import android.util.TypedValue;
import android.view.Gravity;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;

/**
 * Implements ButtonEditDialog.ResultListener with an empty onResult; the instance is handed to
 * ButtonPanel as its listener, which only stores it.
 */
public class PageGridView extends LinearLayout implements ButtonEditDialog.ResultListener {
    /**
     * Set again by buildLayout; setupDragMarkers reads it for the touch slop and the window
     * service, so it must be set before that call.
     */
    public Context context = null;



    /**
     * Order matters here: slotIndex is a shared cursor that the ButtonPanel constructor
     * overwrites, so the toolbar's layout params are computed from footerIds[0] before the panel
     * is built, and slotIndex is reset to footerIds[1] afterwards for every scroll-area size
     * below. The drag overlays are created last, once context is known.
     */
    public void buildLayout(Context context) {
        int i;
        this.context = context;
        AppUtil.scaleX(MyRemocon.smallHeight);
        setOrientation(LinearLayout.VERTICAL);
        this.slotIndex = this.footerIds[0];
        // Slot 11 gives the toolbar a 240 by 100 box, scaled through AppUtil.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AppUtil.scaleX(this.sizePoints[this.slotIndex].x), AppUtil.scaleY(this.sizePoints[this.slotIndex].y));
        // Loaded before the adapter is made; it may be null, which the first branch below handles
        // with the plain background.
        this.remoteData = MyRemocon.loadDefaultRemocon();
        // The constructor also stores itself in buttonPanel and starts the upload worker,
        // returning only after the worker has set workerRunning.
        this.buttonPanel = new ButtonPanel(context, this);
        addView(this.buttonPanel, layoutParams);
        this.slotIndex = this.footerIds[1];
        this.scrollPanel = new ScrollPanel(context);
        this.scrollPanel.owner = this;
        this.itemContainer = new DragLayout(context);
        this.itemContainer.owner = this;
        // The adapter gets updateHandler so it can ask this view to rebuild its children with
        // message 0 or 1.
        this.adapter = new RemoconAdapter(context, this.remoteData, this.updateHandler);
        if (this.remoteData == null) {
            this.itemContainer.setBackgroundResource(R.drawable.btn_layout_bg);
        } else if (this.remoteData.thumbData != null) {
            Bitmap decodeBitmap = AppUtil.decodeBitmap(this.remoteData.thumbData);
            this.itemContainer.setBackgroundDrawable(new BitmapDrawable(decodeBitmap));
            // height of the background when it is stretched to the panel width
            int scaledHeight = (decodeBitmap.getHeight() * AppUtil.scaleX(this.sizePoints[this.slotIndex].x)) / decodeBitmap.getWidth();
            i = AppUtil.scaleY(this.sizePoints[this.slotIndex].y);
            // The minimum height is the larger of the stretched image height and the panel height,
            // so a tall image can be scrolled through whole. Example with a scale of 1: a 480 by
            // 1200 image on the 240-pixel-wide panel gives 1200 * 240 / 480 = 600; a 400-pixel
            // panel then gets 600 and scrolls, while a 700-pixel panel keeps 700.
            if (i <= scaledHeight) {
                this.itemContainer.setMinimumHeight(scaledHeight);
            } else {
                this.itemContainer.setMinimumHeight(i);
            }
        } else {
            i = AppUtil.scaleY(this.sizePoints[this.slotIndex].y);
            this.itemContainer.setBackgroundResource(R.drawable.btn_layout_bg);
            this.itemContainer.setMinimumHeight(i);
        }
        // Fills itemContainer before it is nested into scrollPanel; scrollPanel already exists at
        // this point, which matters because reloadItems may scroll it.
        reloadItems();
        this.wrapper = new LinearLayout(this.context);
        this.wrapper.setOrientation(LinearLayout.VERTICAL);
        this.statusText = new TextView(this.context);
        this.statusText.setBackgroundColor(Color.BLACK);
        this.statusText.setTextColor(Color.LTGRAY);
        this.statusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(14));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(AppUtil.scaleX(this.sizePoints[this.slotIndex].x), AppUtil.scaleY(this.sizePoints[this.slotIndex].y));
        // Nesting is itemContainer inside scrollPanel inside wrapper, and wrapper fills the width
        // of this view at the scroll-area height.
        this.scrollPanel.addView(this.itemContainer, layoutParams2);
        this.wrapper.addView(this.scrollPanel, new LinearLayout.LayoutParams(AppUtil.scaleX(this.sizePoints[this.slotIndex].x), AppUtil.scaleY(this.sizePoints[this.slotIndex].y)));
        addView(this.wrapper, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.scaleY(this.sizePoints[this.slotIndex].y)));
        setupDragMarkers();
    }


    /**
     * Assigned by the constructor, so it points at the most recently built page.
     */
    public static PageGridView current = null;
    /**
     * Turns a point given in this view's parent coordinates into coordinates below the toolbar,
     * then tests it against itemContainer's bounds. Example: with getLeft 0, getTop 50 and a
     * 100-pixel toolbar, (100, 250) becomes (100, 100); if inside, hitTest gets that y shifted by
     * scrollPanel's top. A point outside gives null.
     */
    public HitResult findItemAt(int i, int i2) {


        int left = i - getLeft();
        int top = (i2 - getTop()) - this.buttonPanel.getHeight();
        Rect rect = new Rect();
        rect.set(this.itemContainer.getLeft(), this.itemContainer.getTop(), this.itemContainer.getRight(), this.itemContainer.getBottom());
        if (rect.contains(left, top)) {
            return this.itemContainer.hitTest(left, top - this.scrollPanel.getTop());
        }
        return null;
    }

    /**
     * Same conversion as findItemAt, but tests scrollPanel's bounds: 0 for a point over the scroll
     * area, 2 for anywhere else, including the toolbar.
     */
    public int findDropZone(int i, int i2) {


        int left = i - getLeft();
        int top = (i2 - getTop()) - this.buttonPanel.getHeight();
        Rect rect = new Rect();
        rect.set(this.scrollPanel.getLeft(), this.scrollPanel.getTop(), this.scrollPanel.getRight(), this.scrollPanel.getBottom());
        if (rect.contains(left, top)) {
            return 0;
        }
        return 2;
    }

    /**
     * AbsoluteLayout holding one view per remote button at positions set by reloadItems; it
     * watches touches during interception so it can run a drag without taking the events away from
     * the item views.
     */
    public class DragLayout extends AbsoluteLayout {
        PageGridView owner;

        /**
         * Screen position of itemContainer, used to turn a touch position inside the container
         * into window coordinates for the drag ghost.
         */
        int getScrollViewLeft() {
            int[] iArr = new int[2];
            itemContainer.getLocationOnScreen(iArr);
            return iArr[0];
        }

        int getScrollViewTop() {
            int[] iArr = new int[2];
            itemContainer.getLocationOnScreen(iArr);
            return iArr[1];
        }

        public DragLayout(Context context) {
            super(context);
        }

        /**
         * handleTouch sees every event offered for interception; when it reports that it handled a
         * drag step by returning false, interception is declined so the child under the finger
         * still receives the event.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
            if (!handleTouch(motionEvent)) {
                return false;
            }
            return super.onInterceptTouchEvent(motionEvent);
        }

        /**
         * Press position in container coordinates, recorded on each press that finds at least one
         * child.
         */
        PointF downPoint = new PointF();

        /**
         * Cases 0, 1 and 2 are MotionEvent's down, up and move actions. Returns false when the
         * event belongs to an armed drag and true otherwise. dragIndex and dragging survive the
         * release and are only reset by the next press.
         */
        public boolean handleTouch(MotionEvent motionEvent) {
            int item;
            int x = (int) motionEvent.getX();
            int y = (int) motionEvent.getY();
            switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                case 0:
                    // Reset first so a press on empty space, outside the container, or in use mode
                    // leaves nothing from an earlier gesture.
                    dragIndex = -1;
                    dragging = false;
                    if (itemContainer.getChildCount() == 0) {
                        return true;
                    }
                    downPoint.set(motionEvent.getX(), motionEvent.getY());
                    // -1 means outside the container and -2 means empty space inside it; neither
                    // starts a drag.
                    dragIndex = childIndexAt(x, y);
                    if (dragIndex < 0) {
                        return true;
                    }
                    // While useMode is set, a press never prepares a drag ghost.
                    if (MyRemocon.useMode) {
                        return true;
                    }
                    touchY = y;
                    View childAt = itemContainer.getChildAt(dragIndex);
                    // A snapshot of the pressed view becomes the ghost image; the ghost stays
                    // hidden until the first move.
                    childAt.setDrawingCacheEnabled(true);
                    Bitmap createBitmap = Bitmap.createBitmap(childAt.getDrawingCache());
                    if (createBitmap != null) {
                        dragGhost.setImageBitmap(createBitmap);
                    }
                    // The finger is held at half the height and four fifths of the width of the
                    // ghost. Example: a 100 by 50 view gives grabOffsetX 80 and grabOffsetY 25.
                    grabOffsetY = childAt.getHeight() / 2;
                    grabOffsetX = (childAt.getWidth() * 4) / 5;
                    // The drag is armed; a drop on the item itself leaves its click alone.
                    dragging = true;
                    return false;
                case 1:
                    if (dragging) {
                        if (dragGhost != null) {
                            dragGhost.setVisibility(View.GONE);
                        }
                        // The release point picks the outcome: empty container space moves the
                        // item to the place there, a release outside the container or on the
                        // dragged item itself changes nothing and skips the reload, and any other
                        // item moves it by that item's place.
                        item = childIndexAt(x, y);
                        if (item == -2) {
                            dropIntoSlot(x, y, dragIndex);
                        } else {
                            if (item == -1) {
                                return false;
                            }
                            if (item == dragIndex || item == -2) {
                                return false;
                            }
                            placeItem(x, y, dragIndex, item);
                        }
                        // The drop helpers only edit the adapter's model, so the views are rebuilt
                        // here to show the new order.
                        reloadItems();
                        return false;
                    }
                    return true;
                case 2:
                    if (dragging) {
                        dragGhost.setVisibility(View.VISIBLE);
                        // The ghost window is placed in screen coordinates: container screen
                        // position plus touch position minus the grab offsets.
                        ghostParams.y = (getScrollViewTop() + y) - grabOffsetY;
                        ghostParams.x = (x + getScrollViewLeft()) - grabOffsetX;
                        windowManager.updateViewLayout(dragGhost, ghostParams);
                        // y is in content coordinates of the scrolled container, so subtracting
                        // the scroll gives the finger's distance from the visible top of
                        // scrollPanel.
                        int scrollY = y - scrollPanel.getScrollY();
                        // Within a scaled 50 pixels of the visible top the panel scrolls up by the
                        // shortfall, capped at 100; if the finger is also within 50 of the content
                        // top it snaps to 0. Example with a scale of 1: scrollY 20 scrolls up by
                        // 30.
                        if (scrollY < AppUtil.scaleY(50)) {
                            if (y < AppUtil.scaleY(50)) {
                                scrollPanel.scrollTo(0, 0);
                            } else {
                                scrollPanel.scrollBy(0, -Math.min(((AppUtil.scaleY(50) - scrollY) * 6) / 6, 100));
                            }
                        } else if (scrollPanel.getHeight() - scrollY < AppUtil.scaleY(100)) {
                            if (itemContainer.getHeight() - y < AppUtil.scaleY(100)) {
                                scrollPanel.scrollTo(0, itemContainer.getHeight() - scrollPanel.getHeight());
                            } else {
                                scrollPanel.scrollBy(0, Math.min((((scrollY - (scrollPanel.getHeight() - AppUtil.scaleY(100))) * 6) / 6), 100));
                            }
                        }
                        return false;
                    }
                    return true;
            }
            return true;
        }

        /**
         * Used when the release lands on empty container space. The model's pointAt gives a place
         * for the point, with y -1 meaning none; the button is removed only after a place is
         * found, so a failed lookup leaves the model as it was. The removed button is inserted
         * with the point's y and x as the first two arguments.
         */
        void dropIntoSlot(int x, int y, int dragIdx) {
            if (dragIdx >= 0) {
                Point pointAt = adapter.remocon.pointAt(x, y);
                if (pointAt.y != -1) {
                    RemoconButton removeAt = adapter.remocon.removeAt(dragIdx);
                    if (removeAt != null) {
                        adapter.remocon.insertAt(pointAt.y, pointAt.x, removeAt);
                    }
                }
            }
        }

        /**
         * Used when the release lands on another item. When sameGroup says both items are in one
         * group the place comes from pointForEmpty, otherwise from pointAt; the -1 check and the
         * remove-then-insert step match dropIntoSlot.
         */
        void placeItem(int x, int y, int dragIdx, int targetIdx) {
            Point pointForEmpty;
            if (dragIdx >= 0 && targetIdx != -1 && dragIdx >= 0) {
                if (adapter.remocon.sameGroup(dragIdx, targetIdx)) {
                    pointForEmpty = adapter.remocon.pointForEmpty(x, y);
                } else {
                    pointForEmpty = adapter.remocon.pointAt(x, y);
                }
                if (pointForEmpty.y != -1) {
                    RemoconButton removeAt = adapter.remocon.removeAt(dragIdx);
                    if (removeAt != null) {
                        adapter.remocon.insertAt(pointForEmpty.y, pointForEmpty.x, removeAt);
                    }
                }
            }
        }

        /**
         * Children are tested in child order, so where views overlap the first one added wins.
         * Each child's rectangle is shifted by itemContainer's own vertical scroll before the
         * test. Returns -2 for a point inside the container's width and height that hits no child,
         * and -1 outside it; for example a point at y 700 in a 600-high container gives -1.
         */
        int childIndexAt(int x, int y) {
            int childCount = itemContainer.getChildCount();
            Rect rect = new Rect();
            for (int i = 0; i < childCount; i++) {
                View childAt = itemContainer.getChildAt(i);
                int top = childAt.getTop() - itemContainer.getScrollY();
                int bottom = childAt.getBottom() - itemContainer.getScrollY();
                rect.set(childAt.getLeft(), top, childAt.getRight(), bottom);
                if (rect.contains(x, y)) {
                    return i;
                }
            }
            rect.set(0, 0, itemContainer.getWidth(), itemContainer.getHeight());
            return rect.contains(x, y) ? -2 : -1;
        }

        /**
         * Shifts the point by this layout's left and itemContainer's top before the lookup, then
         * wraps the found child as a HitResult with kind 4, its index and the view; empty space
         * and outside both give null.
         */
        public HitResult hitTest(int i, int i2) {
            Rect rect = new Rect();
            int childIndexAt = childIndexAt(i - getLeft(), i2 - itemContainer.getTop());
            if (childIndexAt < 0) {
                return null;
            }
            return new HitResult(4, childIndexAt, 0, itemContainer.getChildAt(childIndexAt));
        }
    }

    /**
     * While a drag is armed, the owner's interception is asked first; when it declines, this
     * ScrollView declines too, so its own scrolling does not take over the gesture and DragLayout
     * keeps getting the moves that drive the ghost and the hand-made scrolling.
     */
    public class ScrollPanel extends ScrollView {
        PageGridView owner;

        @Override
        public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
            if (dragging && !owner.onInterceptTouchEvent(motionEvent)) {
                return false;
            }
            return super.onInterceptTouchEvent(motionEvent);
        }

        public ScrollPanel(Context context) {
            super(context);
        }
    }

    /**
     * Fetched in setupDragMarkers; adds, moves and removes the two overlay views.
     */
    WindowManager windowManager;

    @Override
    public void onResult(RemoconButton remoconButton) {
    }

    /**
     * markerParams describes a thin marker window markerHeight pixels tall; ghostParams copies it
     * and changes only height and transparency.
     */
    WindowManager.LayoutParams markerParams;
    WindowManager.LayoutParams ghostParams;
    ImageView dropMarker = null;
    ImageView dragGhost = null;
    /**
     * Static, so every PageGridView shares one queue of RemoconButton2 views. The UI thread fills
     * and clears it, the worker peeks at and polls its head; several accesses lock on the list
     * itself.
     */
    public static LinkedList pendingQueue = new LinkedList<>();
    boolean layoutPending;
    int touchY;
    /**
     * Height in pixels given to the drop marker window.
     */
    int markerHeight = 6;
    int originX = 0;
    int originY = 0;
    Handler mainHandler = null;

    /**
     * titleHandler receives the worker's progress messages built from the percentage and the
     * button's index; it must be set before an upload starts, since the worker sends to it
     * directly.
     */
    public void setActivityTitleHandler(Handler handler) {
        this.titleHandler = handler;
    }

    public void setMainHandler(Handler handler) {
        this.mainHandler = handler;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The drag windows are added back if they were taken down on an earlier detach.
        AppUtil.showOverlay(this.windowManager, this.dropMarker, this.markerParams, true);
        AppUtil.showOverlay(this.windowManager, this.dragGhost, this.ghostParams, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Both overlays are handed to AppUtil.showOverlay with false before the view leaves its
        // window; onAttachedToWindow passes true to bring them back.
        AppUtil.showOverlay(this.windowManager, this.dropMarker, this.markerParams, false);
        AppUtil.showOverlay(this.windowManager, this.dragGhost, this.ghostParams, false);
        super.onDetachedFromWindow();
    }

    /**
     * Creates the two overlay windows used by drags, a red marker strip and the translucent ghost,
     * both starting hidden. Called from buildLayout; on a rerun the old views have their drawing
     * cache dropped and are replaced.
     */
    void setupDragMarkers() {
        this.touchSlop = ViewConfiguration.get(this.context).getScaledTouchSlop();
        this.markerParams = new WindowManager.LayoutParams();
        this.markerParams.gravity = 51;
        this.markerParams.x = 0;
        this.markerParams.y = 0;
        this.markerParams.height = this.markerHeight;
        this.markerParams.width = -2;
        this.markerParams.flags = 408;
        this.markerParams.format = -3;
        this.markerParams.windowAnimations = 0;
        if (this.dropMarker != null) {
            this.dropMarker.destroyDrawingCache();
            this.dropMarker = null;
        }
        this.dropMarker = new ImageView(this.context);
        this.dropMarker.setBackgroundColor(Color.parseColor("red"));
        this.dropMarker.setVisibility(View.GONE);
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        this.windowManager.addView(this.dropMarker, this.markerParams);
        if (this.dragGhost != null) {
            this.dragGhost.destroyDrawingCache();
            this.dragGhost = null;
        }
        this.ghostParams = new WindowManager.LayoutParams();
        // The ghost copies the marker's position, flags and format, then takes its own height and
        // half opacity so the items beneath stay visible.
        this.ghostParams.copyFrom(this.markerParams);
        this.ghostParams.height = -2;
        this.ghostParams.alpha = 0.5f;
        this.dragGhost = new ImageView(this.context);
        this.dragGhost.setVisibility(View.GONE);
        this.windowManager.addView(this.dragGhost, this.ghostParams);
    }

    /**
     * Rebuilds every child of itemContainer from the adapter, so views and their positions follow
     * the current model; then restores a scroll position according to MyRemocon's flags.
     */
    public void reloadItems() {
        this.itemContainer.removeAllViews();

        // The adapter's scale is set to 1 before views are made; the reduction for this page is
        // applied to the layout params below instead.
        this.adapter.setScale(1.0f);
        for (int i = 0; i < this.adapter.getCount(); i++) {
            // No view is offered for reuse, since all old children were just removed.
            RemoconButton2 view = (RemoconButton2) this.adapter.getView(i, null, this.itemContainer);
            RemoconButton remoconButton = (RemoconButton) this.adapter.getItem(i);
            // The id equals the adapter position, which also matches the child index in
            // itemContainer.
            view.setId(i);
            // items are laid out at a reduced scale in this view
            int width = (int) (((float) remoconButton.getWidth()) * 0.6315789f);
            int height = (int) (((float) remoconButton.getHeight()) * 0.6315789f);
            // Position uses the same factor as size so the layout keeps its proportions; each
            // product is computed in float and truncated toward zero, e.g. 100 becomes 63.
            int x = (int) (((float) remoconButton.getX()) * 0.6315789f);
            int y = (int) (((float) remoconButton.getY()) * 0.6315789f);
            this.itemContainer.addView(view, new PositionLayoutParams(width, height, x, y));
        }
        // Only one flag is handled per call, checked in this order; the others stay set for a
        // later reload. loadRequested scrolls to MyRemocon.savedScrollY and is cleared at once;
        // saving scrolls at once to the page's own scrollY; busy scrolls later and clears itself
        // inside the posted task.
        if (MyRemocon.loadRequested) {
            // Posting defers the scroll until the main thread's queue reaches it, after the
            // children just added can be laid out.
            this.scrollPanel.post(new Runnable() {
                @Override
                public void run() {
                    PageGridView.this.scrollPanel.scrollTo(0, MyRemocon.savedScrollY);
                }
            });
            MyRemocon.loadRequested = false;
        } else if (MyRemocon.saving) {
            // Needs remoteData to be non-null whenever saving is set.
            this.scrollPanel.scrollTo(0, this.remoteData.scrollY);
            MyRemocon.saving = false;
        } else if (MyRemocon.busy) {
            this.scrollPanel.post(new Runnable() {
                @Override
                public void run() {
                    PageGridView.this.scrollPanel.scrollTo(0, PageGridView.this.remoteData.scrollY);
                    MyRemocon.busy = false;
                }
            });
        }
    }

    /**
     * Static flag set by the worker when its loop starts and read by startWorker's wait. Because
     * all instances share it, a later panel's startWorker returns at once if an earlier worker
     * already set it.
     */
    public static boolean workerRunning;
    public static int counter = 0;
    public Thread worker = null;


    /**
     * A null argument is ignored and the current page stays. Otherwise a new adapter is bound to
     * updateHandler and the children are rebuilt; the container's background and minimum height
     * set by buildLayout are left as they were.
     */
    public void setRemoteData(RemoconData remoconData) {
        if (remoconData == null) {
            return;
        }
        this.remoteData = remoconData;
        this.adapter = new RemoconAdapter(this.context, remoconData, this.updateHandler);
        reloadItems();
    }



    /**
     * Message 0 makes statusHandler enable or disable the upload button to match
     * ConnectionManager.isConnected.
     */
    public void sendRefresh() {
        Handler statusHandler = buttonPanel.statusHandler;
        if (statusHandler != null) {
            statusHandler.sendEmptyMessage(0);
        }
    }

    RemoconData remoteData = null;

    /**
     * Toolbar whose buttons, toggles and label sit at absolute positions taken from the slot
     * tables; it also owns the upload worker and the handler that updates the upload button for
     * that worker.
     */
    private class ButtonPanel extends AbsoluteLayout {
        int count = 0;
        final String numberPattern = "^[0-9]*$";
        Bitmap normalBitmap = null;
        Bitmap pressedBitmap = null;
        Bitmap normalBitmap2 = null;
        Bitmap pressedBitmap2 = null;
        StateListDrawable stateDrawable = null;
        Bitmap scaledNormal = null;
        Bitmap scaledPressed = null;
        Bitmap scaledNormal2 = null;
        Bitmap scaledPressed2 = null;
        BitmapDrawable normalDrawable = null;
        BitmapDrawable pressedDrawable = null;
        BitmapDrawable normalDrawable2 = null;
        BitmapDrawable pressedDrawable2 = null;
        /**
         * Indexed by slot number, not by button position; slots 7 and 8 have empty text because
         * their toggle buttons show images.
         */
        String[] labels = {AppUtil.getStringRes(R.string.select_all), AppUtil.getStringRes(R.string.select_none), AppUtil.getStringRes(R.string.upload_remcon), AppUtil.getStringRes(R.string.btn_open), AppUtil.getStringRes(R.string.btn_save), AppUtil.getStringRes(R.string.btn_set), AppUtil.getStringRes(R.string.select) + ":", "", "", "", ""};
        Button[] buttons = null;
        Button[] toggleButtons = null;
        TextView[] labelViews = null;
        /**
         * Indexed by toggle position i2, not by slot number.
         */
        int[] normalRes = {R.drawable.r1_n, R.drawable.r2_n, R.drawable.r3_n, R.drawable.r4_n};
        int[] pressedRes = {R.drawable.r1_p, R.drawable.r2_p, R.drawable.r3_p, R.drawable.r4_p};
        /**
         * Created on the thread that builds the panel, so messages sent from the worker are
         * handled there. what 0 syncs the upload button's enabled state with the connection; what
         * 1 restores the upload label and clears sending when arg1 is 0, or shows the in-progress
         * label otherwise.
         */
        Handler statusHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int i = message.what;
                if (i != 0) {
                    if (i == 1) {
                        Button button = buttons[2];
                        int i3 = R.string.upload_remcon;
                        if (message.arg1 == 0) {
                            sending = Boolean.FALSE;
                        } else {
                            i3 = R.string.univ_remocon_02;
                        }
                        button.setText(AppUtil.getStringRes(i3));
                    }
                } else if (!ConnectionManager.isConnected) {
                    buttons[2].setEnabled(false);
                } else {
                    buttons[2].setEnabled(true);
                }
            }
        };

        private Context context;
        private ButtonEditDialog.ResultListener listener;


        /**
         * Called from the panel constructor, which therefore blocks in 50 ms steps until
         * workerRunning is true, so on a first build the interrupt-driven loop is running before
         * the constructor returns.
         */
        public void startWorker() {
            PageGridView.this.worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    ButtonPanel.this.runUploadLoop();
                }
            });
            PageGridView.this.worker.start();
            while (!PageGridView.workerRunning) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }

        // Waits to be interrupted, then sends the queued buttons one by one;
        // each step is confirmed by another interrupt before the sleep runs out.
        public void runUploadLoop() {
            workerRunning = true;
            waitLoop:
            while (workerRunning) {
                try {
                    // Idle state: any interrupt here starts a pass over pendingQueue, and an empty
                    // queue ends that pass at once.
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e1) {
                    // The queue length is captured once per pass as the base for the percentage.
                    queueSize = pendingQueue.size();
                    int position = 1;
                    while (true) {
                        // attempt counts passes over the current head item and is reset only when
                        // the next item starts; the inner continue statements retry the same item
                        // without resetting it.
                        int attempt = 0;
                        while (true) {
                            // The pass ends when the queue is empty, workerRunning is false or a
                            // cancel was requested; control then goes to the status message below
                            // and back to the idle sleep.
                            if (pendingQueue.size() > 0 && workerRunning && !cancelled) {
                                // position counts finished items plus one. Example: three queued
                                // items give 33, 66 and 100 as the first, second and third are
                                // sent.
                                int progress = (position * 100) / queueSize;
                                attempt++;
                                RemoconButton2 button;
                                synchronized (pendingQueue) {
                                    button = (RemoconButton2) pendingQueue.peekFirst();
                                }
                                if (button == null) {
                                    break;
                                }
                                // selectMode is read once per attempt, so a toggle change takes
                                // effect on the next attempt.
                                int mode = selectMode;
                                RemoteCommand extra = button.remoconButton.getExtra();
                                byte type = extra.type;
                                // Only extras of type 9, 10, 11 or 12 are sent; any other type is
                                // logged, reported to titleHandler and dropped from the queue
                                // without advancing position.
                                if (type != 10 && type != 12 && type != 9 && type != 11) {
                                    AppUtil.handleMessage(AppUtil.createMessage(101, "[Type Err] ", 2, 0));
                                    titleHandler.sendMessage(AppUtil.createMessage(1, null, progress, button.remoconButton.index));
                                    synchronized (pendingQueue) {
                                        pendingQueue.pollFirst();
                                    }
                                } else {
                                    AppUtil.handleMessage(AppUtil.createMessage(101, "S:", 2, 0));
                                    long beginTime = System.currentTimeMillis();
                                    // Each item goes through three commands in sequence: 146, then
                                    // 151 with 0, then 151 with 1. After each one the thread
                                    // sleeps 5 s; an interrupt during that sleep counts as the
                                    // answer and moves to the next command, while a full sleep
                                    // counts as a timeout.
                                    ConnectionManager.sendParamCommand(7, 146, mode, button.remoconButton.index, 0, 0, extra);
                                    try {
                                        Thread.sleep(5000);
                                        // A timeout at any stage restarts the item from the first
                                        // command. Timeouts on attempts 1 to 5 retry; a timeout on
                                        // the sixth abandons the batch: sending is cleared, the
                                        // queue emptied, and MyRemocon.usbConnection's I/O manager
                                        // stopped, paused 3 s and restarted, followed by 12 s
                                        // before the pass ends.
                                        if (attempt <= 5) {
                                            AppUtil.handleMessage(AppUtil.createMessage(101, "[TR0]" + attempt + ":" + (System.currentTimeMillis() - beginTime) + "\n ", 2, 0));
                                            continue;
                                        }
                                        sending = Boolean.FALSE;
                                        pendingQueue.clear();
                                        AppUtil.handleMessage(AppUtil.createMessage(101, "[ERR-0]" + (System.currentTimeMillis() - beginTime) + "\n ", 2, 0));
                                        titleHandler.sendMessage(AppUtil.createMessage(1, null, progress, button.remoconButton.index));
                                        MyRemocon.usbConnection.stopIoManager();
                                        Thread.sleep(3000);
                                        MyRemocon.usbConnection.startIoManager();
                                        Thread.sleep(12000);
                                    } catch (InterruptedException e2) {
                                        AppUtil.handleMessage(AppUtil.createMessage(101, "[0]", 2, 0));
                                        // A cancel click also interrupts, so cancelled is checked
                                        // before the next command; when set, the catch falls
                                        // through to the loop head, which ends the pass.
                                        if (!cancelled) {
                                            long beginTime2 = System.currentTimeMillis();
                                            ConnectionManager.sendParamCommand(7, 151, mode, button.remoconButton.index, 0, 0, extra);
                                            try {
                                                Thread.sleep(5000);
                                                if (attempt <= 5) {
                                                    AppUtil.handleMessage(AppUtil.createMessage(101, "[TR1]" + attempt + ":" + (System.currentTimeMillis() - beginTime2) + "\n ", 2, 0));
                                                    continue;
                                                }
                                                sending = Boolean.FALSE;
                                                pendingQueue.clear();
                                                AppUtil.handleMessage(AppUtil.createMessage(101, "[ERR-1]" + (System.currentTimeMillis() - beginTime2) + "\n ", 2, 0));
                                                titleHandler.sendMessage(AppUtil.createMessage(1, null, progress, button.remoconButton.index));
                                                MyRemocon.usbConnection.stopIoManager();
                                                Thread.sleep(3000);
                                                MyRemocon.usbConnection.startIoManager();
                                                Thread.sleep(12000);
                                            } catch (InterruptedException e3) {
                                                AppUtil.handleMessage(AppUtil.createMessage(101, "[1]", 2, 0));
                                                if (!cancelled) {
                                                    long beginTime3 = System.currentTimeMillis();
                                                    ConnectionManager.sendParamCommand(7, 151, mode, button.remoconButton.index, 1, 0, extra);
                                                    try {
                                                        Thread.sleep(5000);
                                                        if (attempt <= 5) {
                                                            AppUtil.handleMessage(AppUtil.createMessage(101, "[TR3]" + attempt + ":" + (System.currentTimeMillis() - beginTime3) + "\n ", 2, 0));
                                                            continue;
                                                        }
                                                        sending = Boolean.FALSE;
                                                        pendingQueue.clear();
                                                        AppUtil.handleMessage(AppUtil.createMessage(101, "[ERR-3]" + (System.currentTimeMillis() - beginTime3) + "\n ", 2, 0));
                                                        titleHandler.sendMessage(AppUtil.createMessage(1, null, progress, button.remoconButton.index));
                                                        MyRemocon.usbConnection.stopIoManager();
                                                        Thread.sleep(3000);
                                                        MyRemocon.usbConnection.startIoManager();
                                                        Thread.sleep(12000);
                                                    } catch (InterruptedException e4) {
                                                        // The final answer finishes the item: titleHandler
                                                        // gets a message built with 0 where the failure
                                                        // reports use 1, and unless a cancel arrived,
                                                        // position advances, the head is removed and the
                                                        // item view's handler receives message 3 before the
                                                        // next item starts with attempt reset.
                                                        AppUtil.handleMessage(AppUtil.createMessage(101, "[3:" + button.remoconButton.index + "]\n", 2, 0));
                                                        titleHandler.sendMessage(AppUtil.createMessage(0, null, progress, button.remoconButton.index));
                                                        if (!cancelled) {
                                                            position++;
                                                            synchronized (pendingQueue) {
                                                                pendingQueue.pollFirst();
                                                            }
                                                            button.getHandler().sendEmptyMessage(3);
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Sent to statusHandler at the end of every pass, whatever its
                            // outcome, before returning to the idle sleep.
                            statusHandler.sendMessage(AppUtil.createMessage(1, null, 0, 0));
                            continue waitLoop;
                        }
                    }
                }
            }
        }

        /**
         * Edit mode shows Open, Save and Set (buttons 3 to 5) and hides Select all, Select none
         * and Upload (0 to 2); use mode does the reverse and enables Upload only while connected.
         * INVISIBLE keeps each view's place, and buttons 0 and 3, 1 and 4, 2 and 5 share a
         * position, so only one set is seen at a time.
         */
        void updateButtonVisibility() {
            if (editMode) {
                this.buttons[0].setVisibility(View.INVISIBLE);
                this.buttons[1].setVisibility(View.INVISIBLE);
                this.buttons[2].setVisibility(View.INVISIBLE);
                this.buttons[3].setVisibility(View.VISIBLE);
                this.buttons[4].setVisibility(View.VISIBLE);
                this.buttons[5].setVisibility(View.VISIBLE);
                return;
            }
            this.buttons[0].setVisibility(View.VISIBLE);
            this.buttons[1].setVisibility(View.VISIBLE);
            this.buttons[2].setVisibility(View.VISIBLE);
            this.buttons[3].setVisibility(View.INVISIBLE);
            this.buttons[4].setVisibility(View.INVISIBLE);
            this.buttons[5].setVisibility(View.INVISIBLE);
            if (!ConnectionManager.isConnected) {
                this.buttons[2].setEnabled(false);
            } else {
                this.buttons[2].setEnabled(true);
            }
        }

        /**
         * Stores itself in the outer buttonPanel field at once, then builds three groups of views
         * from the slot arrays; slotIndex is rewritten for each view and is left at the label slot
         * 6 when the constructor returns.
         */
        ButtonPanel(Context context2, ButtonEditDialog.ResultListener itemListener) {
            super(context2);
            this.context = context2;
            PageGridView.this.buttonPanel = this;
            this.listener = itemListener;
            setBackgroundColor(-10197916);
            this.buttons = new Button[PageGridView.this.buttonIds.length];
            for (int i = 0; i < PageGridView.this.buttonIds.length; i++) {
                PageGridView.this.slotIndex = PageGridView.this.buttonIds[i];
                this.buttons[i] = new Button(this.context);
                this.buttons[i].setText(this.labels[PageGridView.this.slotIndex]);
                // The id is the position in buttonIds, and the shared click listener below
                // dispatches on it, so ids 0 to 5 must keep this order.
                this.buttons[i].setId(i);
                this.buttons[i].setGravity(Gravity.CENTER);
                if (i == 0 || i == 1) {
                    this.buttons[i].setPadding(0, 0, 0, 0);
                    this.buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(13));
                    this.buttons[i].setLines(2);
                } else {
                    this.buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(16));
                }
                // The slot's size and margin are passed unscaled here, whereas buildLayout scales
                // its sizes through AppUtil.
                addView(this.buttons[i], new PositionLayoutParams(PageGridView.this.sizePoints[PageGridView.this.slotIndex].x, PageGridView.this.sizePoints[PageGridView.this.slotIndex].y, PageGridView.this.marginPoints[PageGridView.this.slotIndex].x, PageGridView.this.marginPoints[PageGridView.this.slotIndex].y));
                this.buttons[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = view.getId();
                        if (id == 0) {
                            // Select all marks only children whose button has an extra with data;
                            // children without a button are skipped.
                            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                                RemoconButton2 childAt = (RemoconButton2) itemContainer.getChildAt(i);
                                RemoconButton remoconButton = childAt.remoconButton;
                                if (remoconButton != null && remoconButton.getExtra().hasData()) {
                                    childAt.setSelected(true);
                                }
                            }
                        } else if (id == 1) {
                            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                                ((RemoconButton2) itemContainer.getChildAt(i)).setSelected(false);
                            }
                        } else if (id != 2) {
                            switch (id) {
                                case 3:
                                    // Without storage permission the activity is asked to handle
                                    // it and nothing is opened; the browse request is not kept for
                                    // later.
                                    if (!AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance)) {
                                        MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
                                        return;
                                    }
                                    UploadRemoconKeysActivity.instance.browseHandler.sendEmptyMessage(1);
                                    return;
                                case 4:
                                    String cleanName = remoteData.cleanName().trim();
                                    Calendar instance = Calendar.getInstance();
                                    String fileName;
                                    // With no usable page name the file is named UploadRemocon_
                                    // plus a two-digit year, month, day, hour, minute and second,
                                    // each zero-padded, ending in .R01; Calendar's month starts at
                                    // 0, hence the +1.
                                    if (cleanName == null || cleanName.length() == 0) {
                                        fileName = String.format("UploadRemocon_%02d%02d%02d_%02d%02d%02d.R01", Integer.valueOf(instance.get(Calendar.YEAR) % 100), Integer.valueOf(instance.get(Calendar.MONTH) + 1), Integer.valueOf(instance.get(Calendar.DAY_OF_MONTH)), Integer.valueOf(instance.get(Calendar.HOUR_OF_DAY)), Integer.valueOf(instance.get(Calendar.MINUTE)), Integer.valueOf(instance.get(Calendar.SECOND)));
                                    } else {
                                        fileName = cleanName + ".R01";
                                    }
                                    // The dialog's neutral button saves and then shares the file
                                    // through a send intent with a FileProvider URI, the positive
                                    // button only saves, and the negative button does nothing; an
                                    // empty name skips both save paths.
                                    LinearLayout inflate = (LinearLayout) View.inflate(getContext(), R.layout.popup_layout, null);
                                    ((EditText) inflate.findViewById(R.id.dirname)).setText(fileName);
                                    new AlertDialog.Builder(getContext()).setTitle(context.getString(R.string.input_file_name)).setView(inflate).setNeutralButton(AppUtil.getStringRes(R.string.upload_email_00), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            String obj = ((EditText) inflate.findViewById(R.id.dirname)).getText().toString();
                                            if (obj.length() > 0) {
                                                MyRemocon.saveSendFile(obj, remoteData);
                                                File file = new File(MyRemocon.getSendDir(), obj);
                                                // The share happens only if saveSendFile left a file
                                                // with that name in the send directory; the
                                                // authority passed to FileProvider has to match the
                                                // provider the app declares.
                                                if (file.exists()) {
                                                    Uri uri = FileProvider.getUriForFile(getContext(), "com.lorvania.sremoconlite.fileprovider", file);
                                                    Intent intent = new Intent("android.intent.action.SEND");
                                                    intent.setType("plain/text");
                                                    intent.putExtra("android.intent.extra.SUBJECT", AppUtil.getStringRes(R.string.upload_email_01));
                                                    intent.putExtra("android.intent.extra.TEXT", AppUtil.getStringRes(R.string.upload_email_02) + AppUtil.getStringRes(R.string.upload_email_03) + AppUtil.getStringRes(R.string.upload_email_04) + AppUtil.getStringRes(R.string.upload_email_05) + AppUtil.getStringRes(R.string.upload_email_06) + AppUtil.getStringRes(R.string.upload_email_07) + AppUtil.getStringRes(R.string.upload_email_08) + AppUtil.getStringRes(R.string.upload_email_09));
                                                    intent.putExtra("android.intent.extra.EMAIL", new String[]{""});
                                                    intent.putExtra("android.intent.extra.STREAM", uri);
                                                    MyRemoconActivity.instance.startActivity(intent);
                                                }
                                            }
                                        }
                                    }).setPositiveButton(context.getString(R.string.btn_save), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            String obj = ((EditText) inflate.findViewById(R.id.dirname)).getText().toString();
                                            if (obj.length() > 0) {
                                                MyRemocon.saveSendFile(obj, remoteData);
                                            }
                                        }
                                    }).setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    }).show();
                                    return;
                                case 5:
                                    // Three cases: not connected shows a toast; an empty
                                    // ConnectionManager.lastStatusText opens a plain
                                    // PasswordDialog; otherwise a four-digit code must be entered
                                    // and checked before PasswordDialog opens with the extra true
                                    // argument.
                                    if (!ConnectionManager.isConnected) {
                                        Toast.makeText(context, AppUtil.getStringRes(R.string.password_dialog_03), Toast.LENGTH_LONG).show();
                                        return;
                                    } else if (ConnectionManager.lastStatusText.length() == 0) {
                                        PasswordDialog passwordDialog = new PasswordDialog(getContext());
                                        passwordDialog.setCancelable(false);
                                        passwordDialog.show();
                                        return;
                                    } else {
                                        LinearLayout inflate2 = (LinearLayout) View.inflate(getContext(), R.layout.popup_layout, null);
                                        EditText editText = (EditText) inflate2.findViewById(R.id.dirname);
                                        editText.setHint(AppUtil.getStringRes(R.string.password_dialog_01));
                                        // The filters limit the field to digits and at most four
                                        // characters; the OK handler still rejects anything
                                        // shorter than four.
                                        editText.setFilters(new InputFilter[]{new RegexInputFilter("^[0-9]*$"), new InputFilter.LengthFilter(4)});
                                        new AlertDialog.Builder(getContext()).setTitle(AppUtil.getStringRes(R.string.password_dialog_13)).setView(inflate2).setCancelable(false).setPositiveButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                String obj = ((EditText) inflate2.findViewById(R.id.dirname)).getText().toString();
                                                if (obj.length() != 4) {
                                                    Toast.makeText(context, AppUtil.getStringRes(R.string.password_dialog_01), Toast.LENGTH_LONG).show();
                                                } else if (ConnectionManager.lastStatusText.contains(obj)) {
                                                    PasswordDialog passwordDialog = new PasswordDialog(getContext(), true);
                                                    passwordDialog.setCancelable(false);
                                                    passwordDialog.show();
                                                } else {
                                                    Toast.makeText(context, AppUtil.getStringRes(R.string.password_dialog_02), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }).setNegativeButton(context.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                            }
                                        }).show();
                                        return;
                                    }
                            }
                        } else if (sending) {
                            sending = Boolean.FALSE;
                            cancelled = Boolean.TRUE;
                            synchronized (pendingQueue) {
                                pendingQueue.clear();
                            }
                            worker.interrupt();
                            buttons[2].setText(AppUtil.getStringRes(R.string.univ_remocon_01));
                        } else if (!ConnectionManager.isIoRunning || !ConnectionManager.isConnected) {
                            // Both ConnectionManager flags are shown in the alert text, telling
                            // which one blocked the start.
                            new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.insert_audio_cable)).setMessage(AppUtil.getStringRes(R.string.univ_remocon_03) + "(" + ConnectionManager.isIoRunning + "," + ConnectionManager.isConnected + ")").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).show();
                        } else {
                            statusText.setText("");
                            buttons[2].setText(AppUtil.getStringRes(R.string.univ_remocon_02));
                            // The queue is rebuilt from the currently selected children in child
                            // order, which becomes the send order.
                            pendingQueue.clear();
                            for (int i = 0; i < itemContainer.getChildCount(); i++) {
                                RemoconButton2 childAt = (RemoconButton2) itemContainer.getChildAt(i);
                                if (childAt.isSelected()) {
                                    RemoconButton remoconButton = childAt.remoconButton;
                                    if (remoconButton != null) {
                                        RemoteCommand extra = remoconButton.extra;
                                        if (extra != null) {
                                            if (extra.hasData()) {
                                                byte type = childAt.remoconButton.extra.type;
                                                // Selected children whose extra has data of another
                                                // type are skipped without a message; this set of
                                                // types matches the check in runUploadLoop.
                                                if (type != 10 && type != 12 && type != 9 && type != 11) {
                                                    continue;
                                                }
                                                pendingQueue.add(childAt);
                                            }
                                            continue;
                                        }
                                    }
                                    // This is reached only when a selected child has no button or
                                    // no extra. The message then says which of the two is missing.
                                    AppUtil.handleMessage(AppUtil.createMessage(101, "보내기 시작----------  data error " + (childAt.remoconButton == null ? "no button" : "no extra"), 2, 0));
                                }
                            }
                            // sending and cancelled are set before the interrupt so the worker, on
                            // waking, sees a live batch; if nothing qualified, the label is
                            // restored and the worker stays idle.
                            if (pendingQueue.size() > 0) {
                                sending = Boolean.TRUE;
                                cancelled = Boolean.FALSE;
                                worker.interrupt();
                            } else {
                                buttons[2].setText(AppUtil.getStringRes(R.string.upload_remcon));
                            }
                        }
                    }
                });
            }
            // Two image toggles choose selectMode, which the worker passes with each command. Each
            // gets a StateListDrawable built from its normal and pressed images sized to its slot.
            this.toggleButtons = new Button[PageGridView.this.toggleIds.length];
            for (int i2 = 0; i2 < PageGridView.this.toggleIds.length; i2++) {
                PageGridView.this.slotIndex = PageGridView.this.toggleIds[i2];
                this.toggleButtons[i2] = new Button(this.context);
                this.toggleButtons[i2].setText(this.labels[PageGridView.this.slotIndex]);
                this.toggleButtons[i2].setId(i2);
                this.toggleButtons[i2].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(16));
                this.stateDrawable = new StateListDrawable();
                this.normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), this.normalRes[i2]);
                this.pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), this.pressedRes[i2]);
                this.scaledNormal = AppUtil.createRoundedBitmap(this.normalBitmap, PageGridView.this.sizePoints[PageGridView.this.slotIndex].x, PageGridView.this.sizePoints[PageGridView.this.slotIndex].y, 0, 0);
                this.scaledPressed = AppUtil.createRoundedBitmap(this.pressedBitmap, PageGridView.this.sizePoints[PageGridView.this.slotIndex].x, PageGridView.this.sizePoints[PageGridView.this.slotIndex].y, 0, 0);
                this.normalBitmap.recycle();
                this.pressedBitmap.recycle();
                this.normalDrawable = new BitmapDrawable(this.scaledNormal);
                this.pressedDrawable = new BitmapDrawable(this.scaledPressed);
                // StateListDrawable uses the first state set that matches, so the three
                // single-state entries come first and the empty set, which matches anything, is
                // last as the fallback.
                this.stateDrawable.addState(new int[]{16842919}, this.pressedDrawable);
                this.stateDrawable.addState(new int[]{16842908}, this.pressedDrawable);
                this.stateDrawable.addState(new int[]{16842913}, this.pressedDrawable);
                this.stateDrawable.addState(new int[0], this.normalDrawable);
                this.toggleButtons[i2].setBackgroundDrawable(this.stateDrawable);
                addView(this.toggleButtons[i2], new PositionLayoutParams(PageGridView.this.sizePoints[PageGridView.this.slotIndex].x, PageGridView.this.sizePoints[PageGridView.this.slotIndex].y, PageGridView.this.marginPoints[PageGridView.this.slotIndex].x, PageGridView.this.marginPoints[PageGridView.this.slotIndex].y));
                this.toggleButtons[i2].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The toggles act as a pair: selecting one deselects the other and sets
                        // selectMode to its id.
                        int id = view.getId();
                        if (id != 0) {
                            if (id == 1) {
                                toggleButtons[0].setSelected(false);
                                toggleButtons[1].setSelected(true);
                                PageGridView.this.selectMode = 1;
                            }
                        } else {
                            toggleButtons[0].setSelected(true);
                            toggleButtons[1].setSelected(false);
                            PageGridView.this.selectMode = 0;
                        }
                    }
                });
            }
            // Starts with the first toggle selected and mode 0.
            this.toggleButtons[0].setSelected(true);
            this.toggleButtons[1].setSelected(false);
            PageGridView.this.selectMode = 0;
            this.labelViews = new TextView[PageGridView.this.labelIds.length];
            for (int i3 = 0; i3 < PageGridView.this.labelIds.length; i3++) {
                PageGridView.this.slotIndex = PageGridView.this.labelIds[i3];
                this.labelViews[i3] = new TextView(this.context);
                this.labelViews[i3].setText(this.labels[PageGridView.this.slotIndex]);
                this.labelViews[i3].setTextColor(-1118482);
                this.labelViews[i3].setGravity(19);
                this.labelViews[i3].setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) AppUtil.scaleY(18));
                addView(this.labelViews[i3], new PositionLayoutParams(PageGridView.this.sizePoints[PageGridView.this.slotIndex].x, PageGridView.this.sizePoints[PageGridView.this.slotIndex].y, PageGridView.this.marginPoints[PageGridView.this.slotIndex].x, PageGridView.this.marginPoints[PageGridView.this.slotIndex].y));
            }
            // Visibility is set before startWorker, which blocks until the worker runs.
            updateButtonVisibility();
            startWorker();
        }
    }

    /**
     * Field initializers, including the slot tables, have run before buildLayout is called. When
     * already connected, command 10 is sent through ConnectionManager.sendCommandAndWait after the
     * layout is built.
     */
    public PageGridView(Context context2) {
        super(context2);
        this.context = context2;
        buildLayout(context2);
        current = this;
        if (ConnectionManager.isConnected) {
            ConnectionManager.sendCommandAndWait(10, null);
        }
    }

    int dragIndex;
    int touchSlop;

    /**
     * Top-left offsets within the toolbar, indexed by slot number like sizePoints and labels.
     * Example: slot 8, the second toggle, sits at (140, 50) and with its 70 by 45 size spans x 140
     * to 210.
     */
    final Point[] marginPoints = {
            new Point(0, 0),
            new Point(80, 0),
            new Point(160, 0),
            new Point(0, 0),
            new Point(80, 0),
            new Point(160, 0),
            new Point(0, 50),
            new Point(50, 50),
            new Point(140, 50),
            new Point(140, 50),
            new Point(185, 50),
            new Point(0, 0),
            new Point(0, 100)};
    /**
     * Width and height per slot. Slot 12's height is computed when the instance is created: with a
     * largeWidth of 800 it is 800 - 50 - 100 = 650.
     */
    final Point[] sizePoints = {
            new Point(75, 45),      // Select all
            new Point(75, 45),      // Select none
            new Point(75, 45),      // Upload
            new Point(75, 45),      // Open
            new Point(75, 45),      // Save
            new Point(75, 45),      // Set password
            new Point(50, 45),      // Select:
            new Point(70, 45),
            new Point(70, 45),

            new Point(40, 45),
            new Point(40, 45),
            new Point(240, 100),     // ButtonPanel
            new Point(240, MyRemocon.largeWidth - 50 - 100) // ScrollPanel
    };

    PageGridView.DragLayout itemContainer;
    PageGridView.ScrollPanel scrollPanel;
    RemoconAdapter adapter = null;
    LinearLayout wrapper;
    Handler titleHandler = null;
    public ButtonPanel buttonPanel = null;

    /**
     * Armed on a press over an item outside use mode and cleared only on the next press;
     * ScrollPanel and handleTouch both read it.
     */
    boolean dragging;
    int grabOffsetY;
    int grabOffsetX;

    /**
     * 상태바 등록 표시를 위해 보낸 갯수를 저장한다.
     *
     */
    int queueSize = 0;

    TextView statusText = null;

    MyRemocon remocon = null;

    boolean busy = false;
    String digitsOnly = "";
    /**
     * Written by both the UI thread and the worker; true from a batch start until a cancel, a
     * sixth-attempt timeout or statusHandler's what 1 branch with arg1 0.
     */
    Boolean sending = Boolean.FALSE;
    /**
     * Set by a cancel click and cleared when a batch starts; the worker checks it at the loop head
     * and before each later command.
     */
    Boolean cancelled = Boolean.FALSE;
    /**
     * 0 or 1, set by the toggles and read by the worker once per attempt.
     */
    int selectMode = 0;
    final String digitPattern = "^[0-9]*$";

    /**
     * Starts true; setMode changes it and refreshes the toolbar, and updateHandler's message 0
     * passes it to the adapter as the clickable flag.
     */
    boolean editMode = true;
    public void setMode(boolean mode) {
        this.editMode = mode;
        if (this.buttonPanel != null) {
            this.buttonPanel.updateButtonVisibility();
        }
    }

    View.OnClickListener clickNoop = new View.OnClickListener() {
        @Override public void onClick(View v) { }
    };

    /**
     * Each array lists slot numbers for one kind of toolbar view; a view's position in its array
     * becomes its id, while the slot number picks its label, size and margin.
     */
    int[] buttonIds = { 0, 1, 2, 3, 4, 5 };
    int[] labelIds = { 6 };
    int[] toggleIds = { 7, 8 };
    /**
     * The two footer slots size the toolbar (11) and the scroll area (12) in buildLayout.
     */
    int[] footerIds = { 11, 12 };
    /**
     * Shared cursor into the slot tables, rewritten by every construction loop and by buildLayout;
     * it is only meaningful right after it is set.
     */
    int slotIndex = 0;
    /**
     * Created on the constructing thread. Message 0 updates the adapter's clickable flag from
     * editMode and rebuilds; message 1 only rebuilds; other codes are ignored.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 0:
                    adapter.setClickable(editMode);
                    reloadItems();
                    return;
                case 1:
                    reloadItems();
                    return;
                default:
                    return;
                }
            }};
}
