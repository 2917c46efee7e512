/*
 * Builds a vertical panel with a mode bar on top and, below it, a scrolling area of absolutely
 * placed views that shows the buttons of one RemoconData page, scaled down from their stored
 * coordinates. initViews and switchPage set the background and minimum height of that area, and
 * both end in refreshButtons, which rebuilds every button view from the adapter; messageHandler
 * calls refreshButtons again when it receives what 1 or 2. The mode bar's spinner chooses which
 * page is shown. Its two check boxes flip the shared locked flag, which gates the touch handling
 * in ButtonScrollView and DragGridLayout. While locked, DragGridLayout watches touches on their
 * way to the buttons and moves a half-transparent snapshot of the touched button under the finger,
 * in a separate window created by setupIndicator.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.LinkedList;

class SourceListView extends LinearLayout implements ButtonEditDialog.ResultListener {

    public Context context = null;
    DragGridLayout dragLayer;

    /**
     * The constructor sets this to the most recently constructed instance at its end, and the mode
     * bar's spinner listener calls switchPage on it rather than on its own outer instance.
     */
    public static SourceListView current;
    /**
     * A red bar shown in its own window; setupIndicator creates it hidden and six pixels tall.
     */
    ImageView indicatorView = null;
    WindowManager.LayoutParams indicatorParams;
    int indicatorThickness = 6;

    public static LinkedList cachedItems = new LinkedList();
    public static boolean enabled = true;
    public static int counter = 0;

    int pageIndex = 0;
    int currentPage = 0;

    RemoconButtonAdapter8 adapter = null;
    WaveFileWriter metrics = new WaveFileWriter();

    /**
     * Indexed in step with buttonPositions through checkIndices, spinnerIndices and rowIndices;
     * ModeBar passes each pair as the last two PositionLayoutParams arguments, after the
     * buttonPositions pair.
     */
    final Point[] buttonSizes = {
            new Point(20, 0),
            new Point(120, 0),
            new Point(20, 50),
            new Point(0, 0),
            new Point(0, 100)
    };
    /**
     * initViews and switchPage pass these pairs as LinearLayout width and height: entry 3 sizes
     * the mode bar at 240 by 100 before scaling, and entry 4 sizes the scroll area at 240 by
     * MyRemocon.largeWidth minus 150. ModeBar passes entries as the first two PositionLayoutParams
     * arguments.
     */
    final Point[] buttonPositions = {
            new Point(100, 45),
            new Point(100, 45),
            new Point(200, 45),
            new Point(240, 100),
            new Point(240, MyRemocon.largeWidth - 50 - 100)
    };

    /**
     * Rows of the two Point tables used by each part: 0 and 1 for the check boxes (which also
     * index labels), 2 for the spinner, 3 for the mode bar and 4 for the scroll area.
     */
    int[] checkIndices = {0, 1};
    int[] spinnerIndices = {2};
    int[] rowIndices = {3, 4};

    public ModeBar modeBar = null;
    /**
     * Receives an empty message with what 0 after each mode change; the check-box handlers send to
     * it directly, so it has to be set before either box is clicked.
     */
    Handler updateHandler = null;
    int selectedIndex = 0;

    TextView titleView = null;
    MyRemocon owner = null;
    ButtonScrollView scrollView = null;
    LinearLayout scrollContainer;

    WindowManager windowManager;
    ImageView dragImage = null;
    /**
     * True turns drag handling on: DragGridLayout tracks touches, and ButtonScrollView defers
     * interception, only while it is true. initViews starts it true, matching check box 0 being
     * checked by default.
     */
    boolean locked;
    /**
     * The page currently shown; switchPage replaces it, and refreshButtons reads its saved
     * scrollY.
     */
    RemoconData pageData = null;
    boolean initialized = false;
    /**
     * Layout of the drag snapshot window; every move rewrites its x and y in screen coordinates.
     */
    WindowManager.LayoutParams ghostParams;

    /**
     * 터치 DOWN에서 계산한 드래그 아이템의 Y오프셋
     */
    int dragOffsetY;
    /**
     * Horizontal counterpart of dragOffsetY: four fifths of the touched button's width, so the
     * finger sits near the snapshot's right edge.
     */
    int dragOffsetX;
    /**
     * 터치 시작위치
     */
    int dragStartY;
    /**
     * 드래그 시작 아이템 번호
     */
    int dragIndex;
    /**
     * 스크롤 이벤트 판단용 보조변수
     */
    int touchSlop;

    /**
     * Handed to each new adapter through setScale; the thumbnail height calculations then multiply
     * by the adapter's scale.
     */
    double scaleFactor = 0.87;

    /**
     * Builds the child views once, from the constructor: the mode bar first, then the scroll view
     * holding dragLayer inside a horizontal container, then the overlay windows. refreshButtons
     * needs both adapter and dragLayer to exist, and the adapter needs messageHandler, which as a
     * field initializer already exists when the constructor body runs.
     */
    void initViews(final Context co) {
        context = co;

        int buttonIndex = rowIndices[0];
        this.setOrientation(VERTICAL);
        // Starts in drag mode, matching ModeBar checking box 0 by default.
        this.locked = true;
        // rowIndices[0] is 3, so the mode bar gets 240 by 100 before AppUtil scaling.
        LayoutParams params = new LayoutParams(AppUtil.scaleX(buttonPositions[buttonIndex].x),
                AppUtil.scaleY(buttonPositions[buttonIndex].y));

        // RemoconData에서 버튼 정보 얻어옴
        pageData = MyRemocon.getOrCreateRemocon();
        // 모드 선택 버튼 바 생성
        modeBar = new ModeBar(co, this);
        this.addView(modeBar, params);

        int btnIndex = rowIndices[1];

        scrollView = new ButtonScrollView(co);
        scrollView.parent = this;
        dragLayer = new DragGridLayout(co);
        dragLayer.parent = this;
        // 화면에 표시되는 버튼리스트
        adapter = new RemoconButtonAdapter8(co, pageData, messageHandler);
        adapter.setScale(scaleFactor);

        // 배경 적용 코드
        if (pageData != null) {
            if (pageData.thumbData != null) {
                Bitmap bitmap = AppUtil.decodeBitmap(pageData.thumbData);
                dragLayer.setBackgroundDrawable(new BitmapDrawable(bitmap));

                // The height the thumbnail would have at the area width of 240, keeping its aspect
                // ratio; it is then scaled and shrunk by adapter.scale, and the int compound
                // assignment drops the fraction. For a 480 by 960 thumbnail, 960 * 240 / 480 =
                // 480; if scaleY leaves that at 480 and the scale is 0.87, 417.6 becomes 417.
                int thumbHeight =
                        AppUtil.scaleY(bitmap.getHeight() * buttonPositions[btnIndex].x / bitmap.getWidth());
                thumbHeight *= adapter.scale;

                // The minimum height is the larger of the area height and the thumbnail height, so
                // a tall background makes dragLayer taller than the scroll view, and the scroll
                // view can then scroll.
                int buttonHeight = AppUtil.scaleY(buttonPositions[btnIndex].y);
                if (buttonHeight > thumbHeight)
                    dragLayer.setMinimumHeight(buttonHeight);
                else
                    dragLayer.setMinimumHeight(thumbHeight);
            } else {
                int buttonHeight = AppUtil.scaleY(buttonPositions[btnIndex].y);
                dragLayer.setBackgroundResource(R.drawable.btn_layout_bg);
                dragLayer.setMinimumHeight(buttonHeight);
            }
        } else
            dragLayer.setBackgroundResource(R.drawable.btn_layout_bg);

        refreshButtons();

        scrollContainer = new LinearLayout(context);
        scrollContainer.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                AppUtil.scaleX(buttonPositions[btnIndex].x), AppUtil.scaleY(buttonPositions[btnIndex].y));

        // Each parent gets its own LayoutParams object, both sized from rowIndices[1], which is
        // entry 4.
        scrollView.addView(dragLayer, p);


        p = new LinearLayout.LayoutParams(
                AppUtil.scaleX(buttonPositions[btnIndex].x), AppUtil.scaleY(buttonPositions[btnIndex].y));
        scrollContainer.addView(scrollView, p);
        this.addView(scrollContainer, p);

        // 드래그시 보여줄 하이라이트 인디케이터를 위해 플로팅 윈도우 생성
        setupIndicator();
    }

    /**
     * Discards every button view and builds one per adapter item, at 0.631578947368421 of its
     * stored size and position, with each view's id set to its adapter position. It then restores
     * the scroll offset according to which MyRemocon flag is set. It is called by initViews,
     * switchPage and messageHandler, and after a drag ends.
     */
    public void refreshButtons() {
        dragLayer.removeAllViews();
        // Refreshing first lets getCount and getItem below reflect the adapter's current data.
        adapter.refresh();
        for (int i = 0; i < adapter.getCount(); i++) {
            // 새로운 버튼 생성
            RemoconButton2 view = (RemoconButton2) adapter.getView(i, null, dragLayer);

            // 버튼 위치를 버튼ViewGroup에 따른 레이아웃을 변경한다.
            RemoconButton item = (RemoconButton) adapter.getItem(i);
            // The id equals the adapter position. findChildIndex relies on child order, which
            // matches because views are added in the same loop order.
            view.setId(i);
            {

                // 위치에 따른 조정값
                double resizeWidth, resizeHeight, resizeX, resizeY;

                resizeWidth = item.getWidth();
                resizeHeight = item.getHeight();
                resizeX = item.getX();
                resizeY = item.getY();

                // All four values use one factor, so proportions are kept; for example, a stored x
                // of 100 becomes 63.157..., which the int casts below cut to 63.
                resizeWidth *= 0.631578947368421;
                resizeHeight *= 0.631578947368421;
                resizeX *= 0.631578947368421;
                resizeY *= 0.631578947368421;

                AbsoluteLayout.LayoutParams layoutParams = new PositionLayoutParams((int) resizeWidth, (int) resizeHeight,
                        (int) resizeX, (int) resizeY);
                Log.v("cord", "x,y,w,h = (" + layoutParams.x + "," + layoutParams.y + "," + layoutParams.width + "," + layoutParams.height + ")\n");
                dragLayer.addView(view, layoutParams);
            }


        }
        // Only one of the three flags is acted on per call, checked in this order. The two posted
        // branches run after the current layout pass, when the scroll view knows its content
        // height, so a ScrollView.scrollTo is not clamped to an empty child. The saving branch
        // scrolls at once to the page's saved scrollY.
        if (MyRemocon.loadRequested) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, MyRemocon.savedScrollY);
                }
            });
            // Cleared now, before the posted scroll runs, while busy below is cleared only inside
            // its runnable.
            MyRemocon.loadRequested = false;
        } else if (MyRemocon.saving) {
            scrollView.scrollTo(0, pageData.scrollY);
            MyRemocon.saving = false;
        } else if (MyRemocon.busy) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(0, pageData.scrollY);
                    MyRemocon.busy = false;
                }
            });
        }
    }

    /**
     * True when check box 0 is checked; the click handlers keep that in step with locked being
     * true.
     */
    public boolean isFirstModeChecked() {
        return this.modeBar.checkBoxes[0].isChecked();
    }

    /**
     * Maps a point given in this view's parent coordinates to a button. It subtracts this view's
     * position and the mode bar height, checks the point against dragLayer's frame, adds the
     * scroll offset and lets hitTestChild find the button. It returns null outside the button area
     * and, through hitTestChild, over empty space.
     */
    public HitResult hitTestButton(int x, int y) {
        int left = getLeft();
        int top = getTop();
        x -= left;
        y -= top;
        y -= modeBar.getHeight();
        Rect r = new Rect();
        r.set(dragLayer.getLeft(), dragLayer.getTop(), dragLayer.getRight(), dragLayer.getBottom());
        if (r.contains(x, y)) {
            // Adds the scroll so y is measured in dragLayer content; for example, a touch 40 px
            // into the area with 300 px scrolled becomes 340 before hitTestChild subtracts
            // dragLayer's top.
            y += scrollView.getScrollY();
            return dragLayer.hitTestChild(x, y);
        }
        else
            return null;
    }

    /**
     * 선택된 컨트롤이 바뀌어 재 초기화가 필요할 경우 호출
     */
    public void switchPage(RemoconData newd) {
        // A null page is ignored, so the current buttons stay.
        if (newd == null)
            return;

        int index = rowIndices[1];
        // A ScrollView accepts only one direct child, so dragLayer is removed before it is added
        // again. Reattaching both views with new params resets their size to the rowIndices[1]
        // entry, and index 0 puts the scroll view back as the container's first child.
        scrollView.removeView(dragLayer);
        scrollContainer.removeView(scrollView);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                AppUtil.scaleX(buttonPositions[index].x), AppUtil.scaleY(buttonPositions[index].y));
        scrollView.addView(dragLayer, p);
        p = new LinearLayout.LayoutParams(
                AppUtil.scaleX(buttonPositions[index].x), AppUtil.scaleY(buttonPositions[index].y));
        scrollContainer.addView(scrollView, 0, p);
        pageData = newd;
        // A new adapter is bound to the new page, and refreshButtons below builds the buttons from
        // it.
        adapter = new RemoconButtonAdapter8(context, pageData, messageHandler);
        adapter.setScale(scaleFactor);

        // 대지를 선택한 경우 배경을 설정한다.
        // 배경 적용 코드
        if (pageData != null) {
            if (pageData.thumbData != null) {
                Bitmap bitmap = AppUtil.decodeBitmap(pageData.thumbData);
                dragLayer.setBackgroundDrawable(new BitmapDrawable(bitmap));
                // Here the scale is applied before the division, so the result can differ
                // slightly from initViews.
                int thumbHeight = AppUtil.scaleY(
                        (int) (bitmap.getHeight() * adapter.scale) * buttonPositions[index].x / bitmap.getWidth());
                int tempHeight = AppUtil.scaleY(buttonPositions[index].y);
                if (tempHeight > thumbHeight)
                    dragLayer.setMinimumHeight(tempHeight);
                else
                    dragLayer.setMinimumHeight(thumbHeight);
            } else {
                int tempHeight = AppUtil.scaleY(buttonPositions[index].y);
                dragLayer.setBackgroundResource(R.drawable.btn_layout_bg);
                dragLayer.setMinimumHeight(tempHeight);
            }
        } else
            dragLayer.setBackgroundResource(R.drawable.btn_layout_bg);

        refreshButtons();
    }

    /**
     * Must be called before the user clicks either mode check box, because their handlers send to
     * this handler.
     */
    public void setUpdateHandler(Handler handler) {
        updateHandler = handler;
    }

    /**
     * The scroll view that holds dragLayer; while locked, it first asks the outer view whether to
     * intercept a touch.
     */
    public class ButtonScrollView extends ScrollView {
        SourceListView parent;

        public ButtonScrollView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // SourceListView does not override onInterceptTouchEvent, so the ViewGroup default
            // answers, and it normally declines. The scroll view then leaves the gesture to
            // dragLayer and its buttons instead of scrolling. When unlocked it scrolls as usual.
            if (locked) {
                if (!parent.onInterceptTouchEvent(ev))
                    return false;
            }
            return super.onInterceptTouchEvent(ev);
        }
    }

    /**
     * Absolute layout holding the button views; it only watches touches from
     * onInterceptTouchEvent, never consumes them, and drives the drag snapshot while locked.
     */
    public class DragGridLayout extends AbsoluteLayout {
        SourceListView parent;

        /**
         * Returns false to make onInterceptTouchEvent decline at once, and true to let
         * AbsoluteLayout decide. The x and y values are in this layout's own coordinates.
         */
        public boolean handleTouch(MotionEvent ev) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // Reset first, so that an UP after a DOWN on empty space, in an empty layout
                    // or in unlocked mode never triggers a rebuild.
                    dragIndex = -1;
                    if (dragLayer.getChildCount() == 0)
                        return true;
                    if (!locked)
                        return true;

                    // downPoint keeps the exact DOWN position for the slop test on UP.
                    downPoint.set(ev.getX(), ev.getY());
                    dragIndex = this.findChildIndex(x, y);
                    if (dragIndex >= 0) {
                        dragStartY = y;
                        View child = dragLayer.getChildAt(dragIndex);

                        // Turning the drawing cache on makes getDrawingCache return the button's
                        // current look, and createBitmap builds the snapshot image from it.
                        child.setDrawingCacheEnabled(true);
                        Bitmap bitmap = Bitmap.createBitmap(child.getDrawingCache());
                        if (null != bitmap) {
                            // 빼앗은 버튼 사진
                            dragImage.setImageBitmap(bitmap);
                        }
                        // The snapshot is placed so the finger sits at half its height and four
                        // fifths of its width; a 100 by 50 button gives offsets 80 and 25.
                        dragOffsetY = child.getHeight() / 2;
                        dragOffsetX = child.getWidth() * 4 / 5;
                        return false;
                    } else
                        return true;
                case MotionEvent.ACTION_MOVE:
                    if (locked) {
                        dragImage.setVisibility(View.VISIBLE);
                        // Converts the layer-local touch to screen coordinates, matching the
                        // FLAG_LAYOUT_IN_SCREEN window, and then subtracts the offsets. A touch at
                        // (50, 30) in a layer at screen (10, 200) with offsets (80, 25) puts the
                        // snapshot at (-20, 205).
                        int left = getScrollViewLeft();
                        int top = getScrollViewTop();
                        ghostParams.y = y + top - dragOffsetY;
                        ghostParams.x = x + left - dragOffsetX;
                        windowManager.updateViewLayout(dragImage, ghostParams);
                        return false;
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (locked) {
                        if (dragImage != null)
                            dragImage.setVisibility(View.GONE);
                        // 화면을 다시 배열
                        // Only after a drag: a tap keeps its button, so the button still gets the click.
                        if (dragIndex >= 0 && (Math.abs(x - downPoint.x) > touchSlop || Math.abs(y - downPoint.y) > touchSlop))
                            refreshButtons();
                        return false;
                    }
                    return true;
            }
            return true;
        }

        /**
         * Returns the lowest index whose frame, shifted by dragLayer's own scroll, contains the
         * point, so the earliest-added button wins where buttons overlap. A result of -2 means
         * inside the layer but on no button, and -1 means outside it; handleTouch treats both
         * negatives as no drag.
         */
        int findChildIndex(int x, int y) {
            int count = dragLayer.getChildCount();
            Rect r = new Rect();
            for (int i = 0; i < count; i++) {
                View child = dragLayer.getChildAt(i);
                int top = child.getTop() - dragLayer.getScrollY();
                int bottom = child.getBottom() - dragLayer.getScrollY();
                r.set(child.getLeft(), top, child.getRight(), bottom);
                if (r.contains(x, y)) {
                    return i;
                }
            }
            r.set(0, 0, dragLayer.getWidth(), dragLayer.getHeight());
            if (r.contains(x, y)) {
                return -2; // in the empty space
            }
            return -1; // out of this layout area
        }

        /**
         * Turns the point into layer coordinates by subtracting the layer's left and top, then
         * wraps the found child and its index in a HitResult; empty space and points outside both
         * give null.
         */
        public HitResult hitTestChild(int x, int y) {
            Rect r = new Rect();
            x += -getLeft();
            y += -dragLayer.getTop();
            int index = findChildIndex(x, y); // locate button index

            if (index >= 0) {
                View hitView = dragLayer.getChildAt(index);
                return new HitResult(4, index, 0, hitView);
            } else {
                return null;
            }
        }

        public DragGridLayout(Context context) {
            super(context);
        }

        PointF downPoint = new PointF();

        /**
         * Read on every move because the layer's screen position changes as the scroll view
         * scrolls.
         */
        int getScrollViewLeft() {
            int[] location = new int[2];
            dragLayer.getLocationOnScreen(location);
            return location[0];
        }

        int getScrollViewTop() {
            int[] location = new int[2];
            dragLayer.getLocationOnScreen(location);
            return location[1];
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (!handleTouch(event))
                return false;
            return super.onInterceptTouchEvent(event);
        }

    }

    /**
     * Top bar with one page spinner and two mutually exclusive check boxes, placed at absolute
     * positions taken from the outer Point tables.
     */
    private class ModeBar extends AbsoluteLayout {
        int lastSelected = 0;
        String label = "";
        Spinner[] spinners = null;
        String[] labels = {AppUtil.getStringRes(R.string.btn_edit),
                AppUtil.getStringRes(R.string.btn_send), ""};
        CheckBox[] checkBoxes = new CheckBox[checkIndices.length];
        /**
         * The store index of each remocon entry, in list order after the two fixed entries.
         */
        ArrayList spinnerItemIds = new ArrayList();
        Bitmap normalBitmap = null;
        Bitmap pressedBitmap = null;
        Bitmap focusedBitmap = null;
        Bitmap selectedBitmap = null;
        StateListDrawable stateDrawable = null;
        Bitmap scaledNormal = null;
        Bitmap scaledPressed = null;
        Bitmap scaledFocused = null;
        Bitmap scaledSelected = null;
        BitmapDrawable normalDrawable = null;
        BitmapDrawable pressedDrawable = null;
        BitmapDrawable focusedDrawable = null;
        BitmapDrawable selectedDrawable = null;

        ModeBar(Context context, ButtonEditDialog.ResultListener listener) {
            super(context);
            this.context = context;
            // Assigns the outer field directly, ahead of initViews' own assignment of the same
            // object.
            modeBar = this;
            this.listener = listener;
            // Opaque grey: alpha 0xFF with red, green and blue each 0x64.
            this.setBackgroundColor(0xFF646464);

            // 드롭다운 리스트 생성 및 아이템 구성
            spinners = new Spinner[spinnerIndices.length];
            // spinnerIndices holds one entry, so one spinner is built, at row 2 of the Point
            // tables, and only i == 0 gets list items.
            for (int i = 0; i < spinnerIndices.length; i++) {
                int index = spinnerIndices[i];
                spinners[i] = new Spinner(context);
                spinners[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                spinners[i].setTag(i);
                ArrayList items = new ArrayList();
                // The list is two fixed entries followed by one cleaned name per remocon in the
                // store; the store index of each is recorded in spinnerItemIds so a selection can
                // be mapped back.
                if (i == 0) {
                    items.add(AppUtil.getStringRes(R.string.make_gr_btn_item05));
                    items.add(AppUtil.getStringRes(R.string.favorites));
                    for (int j = 0; j < MyRemocon.getStore().getCount(); j++) {
                        MyRemocon.getStore().getRemocon(j);
                        items.add(String.format("%s", MyRemocon.getStore().getRemocon(j).cleanName()));
                        spinnerItemIds.add(j);
                    }
                }
                StringSpinnerAdapter adapter =
                        new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, items);
                adapter.setViewTextSize(18);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                spinners[i].setAdapter(adapter);
                spinners[i].setPadding(AppUtil.scaleX(10), 0, 0, 0);

                // The pressed image serves the pressed, focused and selected states. The empty
                // state set is added last because a StateListDrawable uses the first matching
                // entry and an empty set matches every state.
                stateDrawable = new StateListDrawable();

                normalBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.btn_selector_n);
                pressedBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.btn_selector_p);

                // Both images are rounded to the spinner's size from the Point tables, and the
                // decoded sources are recycled once the rounded bitmaps exist.
                scaledNormal = AppUtil.createRoundedBitmap(normalBitmap,
                        buttonPositions[index].x,
                        buttonPositions[index].y, 0, 0);
                scaledPressed = AppUtil.createRoundedBitmap(pressedBitmap,
                        buttonPositions[index].x,
                        buttonPositions[index].y, 0, 0);
                normalBitmap.recycle();
                pressedBitmap.recycle();
                normalDrawable = new BitmapDrawable(scaledNormal);
                pressedDrawable = new BitmapDrawable(scaledPressed);

                stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
                stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
                stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
                stateDrawable.addState(new int[]{}, normalDrawable);
                spinners[i].setBackgroundDrawable(stateDrawable);

                this.addView(spinners[i],
                        new PositionLayoutParams(buttonPositions[index].x,
                                buttonPositions[index].y,
                                buttonSizes[index].x,
                                buttonSizes[index].y));
                spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position,
                                               long rowId) {

                        // The tag set above identifies which spinner fired; only spinner 0
                        // switches pages.
                        int spinnerIndex = (Integer) parent.getTag();
                        if (spinnerIndex == 0) {
                            spinners[spinnerIndex].setSelection(position);
                            // Maps the selected item id to a page. Id 0 does nothing, id 1 loads
                            // the REMOCON_HOT remocon, and an id n from 2 up uses spinnerItemIds
                            // at n - 2; with ids equal to list positions, the third entry opens
                            // the remocon at store index 0. A missing remocon leaves the page as
                            // it is.
                            if (spinners[0].getSelectedItemId() != 0) {
                                long id = spinners[0].getSelectedItemId() - 1;
                                RemoconData rd;
                                if (id == 0) {
                                    rd = MyRemocon.getRemoconById(RemoconPanel2.REMOCON_HOT);
                                    if (rd == null)
                                        return;
                                } else {
                                    rd = MyRemocon.getRemoconById((Integer) spinnerItemIds.get((int) (id - 1)));
                                    if (rd == null)
                                        return;
                                    // A DEVICE_ZIPPER remocon is not shown as stored. A new page
                                    // is assembled from a clone, holding the status frame followed
                                    // by one built key per counted option, each placed with
                                    // addToFirstFree; null results are skipped.
                                    if (rd.deviceType == RemoconData.DEVICE_ZIPPER) {
                                        RemoconData totals = new RemoconData();
                                        RemoconData targets = MyRemocon.cloneRemocon(rd);
                                        RemoconButton status = ExtraKeyPanel.buildStatusFrame(targets, 2, 0);
                                        if (status != null)
                                            totals.addToFirstFree(status);
                                        int count = ExtraKeyPanel.countOptions(targets, 12);
                                        for (int i = 0; i < count; i++) {
                                            RemoconButton key = ExtraKeyPanel.buildStatusFrame(targets, 4, i);
                                            if (key != null)
                                                totals.addToFirstFree(key);
                                        }
                                        // switchPage runs on the static current instance, and the
                                        // return keeps the stored remocon from being shown after
                                        // the assembled page.
                                        current.switchPage(totals);
                                        return;
                                    }
                                }
                                current.switchPage(rd);
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
                // Starts on the first entry; with ids equal to positions, the listener ignores
                // that entry, so no page switch follows.
                spinners[i].setSelection(0);
            }

            // 체크박스들 구현 및 아이템 구성
            for (int i = 0; i < checkIndices.length; i++) {
                int index = checkIndices[i];
                checkBoxes[i] = new CheckBox(context);
                checkBoxes[i].setText(labels[index]);
                checkBoxes[i].setId(i);
                // The text size is given in raw pixels, so AppUtil.scaleY alone decides it.
                checkBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));
                this.addView(checkBoxes[i],
                        new PositionLayoutParams(buttonPositions[index].x,
                                buttonPositions[index].y,
                                buttonSizes[index].x,
                                buttonSizes[index].y));
                checkBoxes[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The boxes act as a pair: id 0 enters drag mode (locked true) and id 1
                        // leaves it, each checking itself and unchecking the other. Any other id
                        // returns before the update message.
                        switch (v.getId()) {
                            case 0:
                                checkBoxes[0].setChecked(true);
                                checkBoxes[1].setChecked(false);
                                locked = true;
                                break;
                            case 1:
                                // Leaving drag mode needs the password only while lastStatusText
                                // is non-empty and no password has been accepted yet; after one
                                // success, later switches go straight through.
                                if (ConnectionManager.lastStatusText.length() != 0 && !ConnectionManager.passwordVerified) {// 비밀번호 설정이 되어 있고
                                    // 비밀번호를 사용하고자 하는 경우
                                    final LinearLayout ll = (LinearLayout) View.inflate(getContext(),
                                            R.layout.popup_layout, null);
                                    final EditText et =
                                            (EditText) ll.findViewById(R.id.dirname);
                                    et.setHint(AppUtil.getStringRes(R.string.password_dialog_01));
                                    // Input is limited to at most four digits, and the positive
                                    // button also rejects shorter entries, so only exactly four
                                    // digits are checked against lastStatusText (the stored
                                    // device password).
                                    et.setFilters(new InputFilter[]{new RegexInputFilter(
                                            "^[0-9]*$"),
                                            new InputFilter.LengthFilter(4)});
                                    new AlertDialog.Builder(getContext())
                                            .setTitle(
                                                    AppUtil.getStringRes(R.string.password_dialog_13))
                                            .setView(ll).setCancelable(false)
                                            .setPositiveButton(
                                                    context.getString(R.string.btn_ok),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            String password =
                                                                    ((EditText) ll
                                                                            .findViewById(R.id.dirname))
                                                                            .getText()
                                                                            .toString();
                                                            if (password.length() != 4) { // 암호길이가
                                                                // 4자리가 아닐때
                                                                Toast.makeText(
                                                                        context,
                                                                        AppUtil.getStringRes(R.string.password_dialog_01),
                                                                        Toast.LENGTH_LONG)
                                                                        .show();
                                                                checkBoxes[0]
                                                                        .setChecked(true);
                                                                checkBoxes[1]
                                                                        .setChecked(false);
                                                                locked = true;
                                                            } else {
                                                                // 비밀번호가 저장된 것에 있는지 확인
                                                                if (ConnectionManager.lastStatusText.contains(password)) {
                                                                    checkBoxes[0]
                                                                            .setChecked(false);
                                                                    checkBoxes[1].setChecked(true);
                                                                    locked = false;
                                                                    // Recorded so that later clicks on box 1 skip the
                                                                    // dialog.
                                                                    ConnectionManager.passwordVerified = true;
                                                                    // 새 버튼 추가 모양 바뀌게 핸들러 메지시를 메인화면으로 보낸다.
                                                                    updateHandler
                                                                            .sendEmptyMessage(0);
                                                                } else {// 암호 틀림
                                                                    checkBoxes[0]
                                                                            .setChecked(true);
                                                                    checkBoxes[1]
                                                                            .setChecked(false);
                                                                    // The same field as locked, reached through the
                                                                    // outer reference.
                                                                    getOuter().locked = true;
                                                                    Toast.makeText(
                                                                            context,
                                                                            AppUtil.getStringRes(R.string.password_dialog_02),
                                                                            Toast.LENGTH_LONG)
                                                                            .show();
                                                                }
                                                            }
                                                        }
                                                    })
                                            .setNegativeButton(
                                                    context.getString(R.string.btn_cancel),
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(
                                                                DialogInterface dialog,
                                                                int which) {
                                                            // 다이얼로그 종료
                                                            Toast.makeText(
                                                                    context,
                                                                    AppUtil.getStringRes(R.string.password_dialog_01),
                                                                    Toast.LENGTH_LONG)
                                                                    .show();
                                                            // Cancelling restores drag mode, just as a wrong or
                                                            // short password does.
                                                            checkBoxes[0].setChecked(true);
                                                            checkBoxes[1].setChecked(false);
                                                            locked = true;
                                                        }
                                                    }).show();
                                    // Returning here skips the update message at the end of
                                    // onClick. The positive button sends it only when the password
                                    // is accepted, so a failed or cancelled attempt sends none.
                                    return;
                                } else {
                                    checkBoxes[0].setChecked(false);
                                    checkBoxes[1].setChecked(true);
                                    locked = false;
                                }
                                break;
                            default:
                                return;
                        }
                        updateHandler.sendEmptyMessage(0);
                    }
                });
            }
            // 초기값을 세팅
            checkBoxes[0].setChecked(true);
            // Box 0 starts checked and box 1 unchecked, matching initViews setting locked to true.
            checkBoxes[1].setChecked(false);

        }

        final SourceListView getOuter() {
            return SourceListView.this;
        }

        private Context context;
        private ButtonEditDialog.ResultListener listener;

    }

    /**
     * Creates the two overlay windows used while dragging and reads the touch slop; both views
     * start hidden.
     */
    void setupIndicator() {
        // The platform-scaled distance a finger must travel before the UP in handleTouch counts as
        // a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        indicatorParams = new WindowManager.LayoutParams();
        indicatorParams.gravity = Gravity.TOP | Gravity.LEFT;
        indicatorParams.x = 0;
        indicatorParams.y = 0;
        indicatorParams.height = 6;
        indicatorParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The windows never take focus or touches, so input still goes to the views beneath them.
        // FLAG_LAYOUT_IN_SCREEN lets x and y be screen positions, which is what handleTouch
        // supplies.
        indicatorParams.flags =
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // A translucent format lets the transparent parts of the snapshot show the content
        // beneath.
        indicatorParams.format = PixelFormat.TRANSLUCENT;
        indicatorParams.windowAnimations = 0;
        if (indicatorView != null) {
            indicatorView.destroyDrawingCache();
            indicatorView = null;
        }
        indicatorView = new ImageView(context);
        int color = Color.parseColor("red");
        indicatorView.setBackgroundColor(color);
        indicatorView.setVisibility(GONE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Added to the window manager here and removed when this view leaves its window; calling
        // this again still leaves the old windows attached.
        windowManager.addView(indicatorView, indicatorParams);
        if (null != dragImage) {
            dragImage.destroyDrawingCache();
            dragImage = null;
        }
        ghostParams = new WindowManager.LayoutParams();
        // The snapshot window copies the indicator's flags and gravity, then wraps its height and
        // draws at half opacity.
        ghostParams.copyFrom(indicatorParams);
        ghostParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ghostParams.alpha = 0.5f;
        dragImage = new ImageView(context);
        dragImage.setVisibility(GONE);
        windowManager.addView(dragImage, ghostParams);
    }

    /**
     * Pairs with onDetachedFromWindow: both overlay windows are handed to AppUtil.showOverlay with
     * true here and with false there, after super runs here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AppUtil.showOverlay(windowManager, indicatorView, indicatorParams, true);
        AppUtil.showOverlay(windowManager, dragImage, ghostParams, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The overlays are handled before super runs, while this view is still attached.
        AppUtil.showOverlay(windowManager, indicatorView, indicatorParams, false);
        AppUtil.showOverlay(windowManager, dragImage, ghostParams, false);
        super.onDetachedFromWindow();
    }

    /**
     * Required by ButtonEditDialog.ResultListener; a result has no effect here.
     */
    @Override
    public void onResult(RemoconButton result) {

    }

    /**
     * initViews runs before current is set, so the spinner listener reaches this instance through
     * current only after construction finishes.
     */
    SourceListView(Context c) {
        super(c);
        context = c;
        initViews(c);
        current = this;
    }

    final String digitPattern = "^[0-9]*$";

    View.OnClickListener emptyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    /**
     * As a field initializer, it exists before the constructor calls initViews and can be handed
     * to each adapter. The no-argument Handler binds to the Looper of the constructing thread.
     * Messages with what 1 or 2 rebuild the buttons, and other values are ignored.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                case 2:
                    refreshButtons();
                    break;
            }
        }
    };
}
