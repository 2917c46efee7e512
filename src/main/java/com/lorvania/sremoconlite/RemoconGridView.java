/*
 * A vertically scrolling editor that places a remote-control page's buttons at absolute positions
 * and lets the user drag one button to a new slot. init, or later rebuild, puts a DragLayout
 * inside a ScrollWrapper, sizes the layout from the page thumbnail or a fixed height, and refresh
 * fills it with one child view per adapter item. Touches reach DragLayout.handleTouch: a press
 * copies the button's image into a translucent overlay window, moves drag that overlay and scroll
 * near the edges, and a release moves the button in the adapter data through placeAt or swapAt,
 * then refreshes. pressedIndex, dragging and the grab offsets are fields of the outer view shared
 * with both inner classes.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

 class RemoconGridView extends LinearLayout {

	public Context context = null;
	/**
	 * Unscaled sizes; height goes through AppUtil.scaleY before use as both the scroll view and
	 * layout height, while width is only stored.
	 */
	int width = 380;
	int height = 300;
	ImageView topMarker = null;
	ImageView dragImage = null;
	RemoconData page = null;
	RemoconGridAdapter adapter = null;
	WaveFileWriter grid = new WaveFileWriter();
	MyRemocon remocon = null;
	ScrollWrapper scrollView = null;
	DragLayout dragLayout;
	WindowManager windowManager;
	WindowManager.LayoutParams markerParams;
	WindowManager.LayoutParams dragParams;
	int backgroundRes = R.drawable.selection1_bg;
	int pageId = 0;
	
	Handler outHandler = null; // listener
	
	/**
	 * Points at the most recently constructed instance, since the constructor overwrites it.
	 */
	public static RemoconGridView current; // current View pointer
	
	/**
	 * Builds no child views; page must be set and init or setPageSize called before use, as init
	 * reads page.thumbData and would throw NullPointerException on a null page.
	 */
	RemoconGridView(Context context, Handler handler, int pageId) {
		super(context);
		this.context = context;
		outHandler = handler;
		current = this;
		this.pageId = pageId;
	}
	
    public void init(Context context) {
    	
    	this.context = context;

    	setOrientation(LinearLayout.VERTICAL);
    	
    	// scroll viewer
    	scrollView = new ScrollWrapper(context);
  		scrollView.parent = this;
        
  		// drag layout
  		dragLayout = new DragLayout(context);
  		dragLayout.parent = this;
  		
    	// 어댑터 생성
		adapter = new RemoconGridAdapter(context, page, innerHandler);
		
		// 크기 스케일링
		byte[] thumbData = page.thumbData;
		if(thumbData != null)
		{
			Bitmap thumbImage = AppUtil.decodeBitmap(thumbData);
			dragLayout.setBackgroundDrawable(new BitmapDrawable(thumbImage));
			
			// 리모컨 사이즈 계산
			int remoconHeight = AppUtil.scaleY(thumbImage.getHeight()) * MyRemocon.smallHeight / AppUtil.scaleX(thumbImage.getWidth());
			
			// The minimum height is the larger of this controls height and the image height, so
			// neither the buttons nor the background is cut short.
			int controlHeight = MyRemocon.getCurrentRemocon().computeOffset() + AppUtil.scaleY(120);
			if(controlHeight > remoconHeight)
				dragLayout.setMinimumHeight(controlHeight);
			else
				dragLayout.setMinimumHeight(remoconHeight);
		}
		else {
			dragLayout.setBackgroundResource(backgroundRes);
			dragLayout.setMinimumHeight(AppUtil.scaleY(height));
		}
        
        // 버튼들 생성
        refresh();
    
  		// The same scaled height is used for the layout inside the scroll view and for the scroll
  		// view inside this view.
  		LinearLayout.LayoutParams paramWrapper = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppUtil.scaleY(height));
  		scrollView.addView(dragLayout, paramWrapper);
        
        paramWrapper = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppUtil.scaleY(height));
        addView(scrollView, paramWrapper);
        
        // Drag Marker 생성
        setupMarkers();
    }
    
    int touchSlop;
    void setupMarkers() {

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        
        // mark dragging position (insert mode) 
        markerParams = new WindowManager.LayoutParams();
        markerParams.gravity = Gravity.TOP|Gravity.LEFT;
        markerParams.x = 0;
        markerParams.y = 0;
        // The insert marker is a 6-pixel-tall strip.
        markerParams.height = 6;
        markerParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable and not touchable, so the overlay windows never take the touches that
        // drive the drag.
        markerParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        markerParams.format =  PixelFormat.TRANSLUCENT;
        markerParams.windowAnimations = 0; 
        // Taking down the earlier marker keeps repeated calls from stacking windows; windowManager
        // is only assigned further down, which works because topMarker is still null on a first
        // call.
        if(topMarker != null) {
                windowManager.removeView(topMarker);
                topMarker.destroyDrawingCache();
                topMarker = null;
        }
        topMarker = new ImageView(context);
        topMarker.setBackgroundColor(Color.parseColor("red"));
        topMarker.setVisibility(View.GONE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Both overlay windows are added once per setupMarkers call; init runs it again on every
        // setPageSize, replacing the windows added before.
        windowManager.addView(topMarker, markerParams);
               
        // mark dragging position        
        if(dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage.destroyDrawingCache();
            dragImage = null;
        }
        dragParams = new WindowManager.LayoutParams();
        // Copies the marker's gravity, flags and format, then only changes height and opacity.
        dragParams.copyFrom(markerParams);
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.alpha = 0.5f;
        
        
        dragImage = new ImageView(context);
        dragImage.setVisibility(View.GONE);
        windowManager.addView(dragImage, dragParams);
    }
    
    @Override
    protected void onAttachedToWindow() {
        // The overlays go back up only after the base attach has run, and on detach they come down
        // before the base detach.
        super.onAttachedToWindow();
        // The overlay windows are added back if they were taken down on an earlier detach.
        AppUtil.showOverlay(windowManager, topMarker, markerParams, true);
        AppUtil.showOverlay(windowManager, dragImage, dragParams, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppUtil.showOverlay(windowManager, topMarker, markerParams, false);
        AppUtil.showOverlay(windowManager, dragImage, dragParams, false);
        super.onDetachedFromWindow();
    }

    /**
     * Unlike init it reuses the existing scrollView and dragLayout, removing and re-adding them,
     * so init must have run first.
     */
    public void rebuild() {
    	
        scrollView.removeView(dragLayout);
        removeView(scrollView);
        
  		LinearLayout.LayoutParams paramWrapper = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppUtil.scaleY(height));
  		scrollView.addView(dragLayout, paramWrapper);
  		
        paramWrapper = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, AppUtil.scaleY(height));
        addView(scrollView, paramWrapper);
        
    	// 어댑터를 다시 생성
		adapter = new RemoconGridAdapter(context, page, innerHandler);
		
		// 크기 스케일링
		byte[] thumbData = page.thumbData;
		if(thumbData != null)
		{
			Bitmap thumbImage = AppUtil.decodeBitmap(thumbData);
			dragLayout.setBackgroundDrawable(new BitmapDrawable(thumbImage));
			
			// 리모컨 사이즈 계산
			int remoconHeight = AppUtil.scaleY(thumbImage.getHeight()) * MyRemocon.smallHeight / AppUtil.scaleX(thumbImage.getWidth());
			
			int controlHeight = MyRemocon.getCurrentRemocon().computeOffset() + AppUtil.scaleY(120);
			if(controlHeight > remoconHeight)
				dragLayout.setMinimumHeight(controlHeight);
			else
				dragLayout.setMinimumHeight(remoconHeight);
		}
		else {
			dragLayout.setBackgroundResource(backgroundRes);
			dragLayout.setMinimumHeight(AppUtil.scaleY(height));
		}
        
        // 버튼들 생성
        refresh();
    }
   
    // 버튼들을 다시 생성
    public void refresh() {
    	
    	// 버튼들을 지운다
    	dragLayout.removeAllViews();
    	
    	// 어댑터를 리프레시 한다
    	adapter.refresh();
    	
        // 버튼들을 생성
        for(int i = 0 ; i < adapter.getCount() ; i++) {
        	// Each adapter view is placed by its own item's width, height, x and y, so children
        	// keep the same index order as adapter items, which indexAt relies on.
        	RemoconButton2 button = (RemoconButton2)adapter.getView(i, null, dragLayout);
        	RemoconButton item = (RemoconButton)adapter.getItem(i);
        	dragLayout.addView(button, new PositionLayoutParams(item.getWidth(), item.getHeight(), item.getX(), item.getY()));
        }
    }
    
    public void setPage(RemoconData page) {
    	this.page = page;
    	rebuild();
    }
    
    public void setPageSize(RemoconData page, int width, int height) {
    	this.page = page;
    	this.width = width;
    	this.height = height;
    	// Changing the size runs the whole init again, building a new scroll view and layout in
    	// place of the old ones.
    	if(scrollView != null)
    		removeView(scrollView);
    	init(context);
    }

	// 전역 핸들러를 처리한다
	public Handler innerHandler = new Handler() {
		
    	// what 0 is forwarded with this page's id in arg1 and the adapter's arg1 moved to arg2;
    	// what 1 rebuilds the buttons; other values are ignored.
    	public void handleMessage(Message msg) {
    		
    		switch(msg.what) {
    		case 0: // 버튼을 눌렀음
    			Message newMsg = new Message();
    			newMsg.what = 0;
    			newMsg.arg1 = pageId;
    			newMsg.arg2 = msg.arg1;
    			outHandler.sendMessage(newMsg); // 전역 핸들러에게 다시 보내준다.
    			break;
    		case 1: // 리프레시가 필요하다면
    			refresh();
    			break;
    		}
    	}
	};  
	

    /**
     * pressedIndex is the pressed child's index, or -1; dragging is set only by an armed press and
     * cleared only by the next ACTION_DOWN.
     */
    int pressedIndex;
    int touchY;
    boolean dragging;
    
	public class ScrollWrapper extends ScrollView {

		RemoconGridView parent = null;
	
		public ScrollWrapper(Context context) {
			super(context);
		}

		@Override 
		public boolean onInterceptTouchEvent(MotionEvent ev) { 
			// While a drag is armed the scroll view lets the event through whenever the outer view
			// declines it, so move events reach DragLayout instead of scrolling.
			if(dragging == true && parent.onInterceptTouchEvent(ev) == false)
				return false;
			return super.onInterceptTouchEvent(ev);
		}
	}

    int grabOffsetY;
    int grabOffsetX;
    
    public class DragLayout extends AbsoluteLayout {

		RemoconGridView parent = null;
		
		public DragLayout(Context context) {
			super(context);
		}

		@Override 
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// Sees every event before the children; a false result leaves the event with the
			// children, a true one defers to AbsoluteLayout's default.
			if(handleTouch(ev) == false)
				return false;
			return super.onInterceptTouchEvent(ev);
		}
    	
		/**
		 * Screen position of the layout, used to turn layout-relative touches into overlay window
		 * coordinates.
		 */
		int getScrollViewLeft() {
			int[] loc = new int[2];
			dragLayout.getLocationOnScreen(loc);
			return loc[0];
		}
		
		int getScrollViewTop() {
			int[] loc = new int[2];
			dragLayout.getLocationOnScreen(loc);
			return loc[1];
		}
    	
    	
        PointF downPoint = new PointF();
		public boolean handleTouch(MotionEvent ev) {
            // Coordinates are relative to DragLayout, the full scrollable content rather than the
            // visible area.
            int touchX = (int) ev.getX();
            int touchY = (int) ev.getY();
    		switch(ev.getAction() & MotionEvent.ACTION_MASK ) {
    		case MotionEvent.ACTION_DOWN:
                pressedIndex = -1;
                dragging = false;
                
                // 비어있다면 무시
                if(dragLayout.getChildCount() == 0)
                	return true;
                
				downPoint.set(ev.getX(), ev.getY());
                pressedIndex = indexAt(touchX, touchY);
                if(pressedIndex < 0)
                	return true;
                
                // In use mode a press never arms a drag, so buttons only click.
                if (MyRemocon.useMode) {
                	return true;
                }
                
                RemoconGridView.this.touchY = touchY;
                // snapshot of the pressed button used as the drag image
                View v = dragLayout.getChildAt(pressedIndex);
                v.setDrawingCacheEnabled(true);
                // A copy of the drawing cache, so the overlay keeps its image independent of the
                // child's cache.
                Bitmap bm = Bitmap.createBitmap(v.getDrawingCache());
                dragImage.setImageBitmap(bm);
                // The finger sits at half height and four fifths width of the overlay; a 100x40
                // button gives offsets 80 and 20, so a touch at (150,200) in a layout at screen
                // (0,300) puts the overlay at x 70, y 480.
                grabOffsetY = v.getHeight() / 2;
                grabOffsetX = v.getWidth() * 4 / 5;
                // The drag is armed, and returning false keeps the touch with the children here; a
                // drop on the pressed button itself leaves its click alone.
                dragging = true;
                return false;
            case MotionEvent.ACTION_MOVE:
                if(dragging) {
                    dragImage.setVisibility(View.VISIBLE);
                    dragParams.y = this.getScrollViewTop() + touchY - grabOffsetY;
                    dragParams.x = this.getScrollViewLeft() + touchX - grabOffsetX;
                    windowManager.updateViewLayout(dragImage, dragParams);
                    
                    // check scroll offset
                    int scrollDiffTop = touchY - scrollView.getScrollY();
                    // Within 50 scaled pixels of the visible top the view scrolls up by the gap,
                    // capped at 100, or jumps to the very top when the touch is near the content
                    // start; with unit scaling, scrollY 300 and touchY 320 give a gap of 20 and
                    // scrollBy(0,-30).
                    if(scrollDiffTop < AppUtil.scaleY(50)) {
                    	if(touchY < AppUtil.scaleY(50)) {
                            scrollView.scrollTo(0, 0);
                            return false;
                    	}
                    	int toScroll = (AppUtil.scaleY(50) - scrollDiffTop) * 6;
                    	toScroll /= 6;
                        toScroll = Math.min(toScroll, 100);
                        scrollView.scrollBy(0, -toScroll);     
                    }
                    else if(scrollView.getHeight() - scrollDiffTop < AppUtil.scaleY(100)) {
                    	if(dragLayout.getHeight() - touchY < AppUtil.scaleY(100)) {
                            scrollView.scrollTo(0, dragLayout.getHeight() - scrollView.getHeight());
                            return false;
                    	}
                    	int toScroll = (scrollDiffTop - (scrollView.getHeight() - AppUtil.scaleY(100))) * 6;
                    	toScroll /= 6;
                        toScroll = Math.min(toScroll, 100);
                        scrollView.scrollBy(0, toScroll);  	
                    } else {
                    	// Away from both edges nothing scrolls.
                    	return false;
                    }
	                
                } else {
                	// Without an armed drag the event is left to the default handling.
                	return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            {
                if(dragging) {
                    if(dragImage != null)
                    {
                    	dragImage.setVisibility(View.GONE);
                    }
                    // -2 means empty space inside the layout and moves the button there; another
                    // button's index goes to swapAt; the pressed button itself or a point outside
                    // leaves the data as is and skips refresh.
                    int dropIndex = indexAt(touchX, touchY);
                    if(dropIndex == -2)
                    	placeAt(touchX, touchY, pressedIndex);
                    else if(dropIndex != -1 && dropIndex != pressedIndex && dropIndex != -2) {
                    	swapAt(touchX, touchY, pressedIndex, dropIndex);	
                    } else {
                    	return false;
                    }
                    // Rebuilds every child from the adapter's updated data.
                    refresh(); // 버튼들 다시 그림
                }
                else {
                	return true;
                }
                return false;
            }
    		}
    		return true;
		}
				
	    /**
	     * The drop slot is computed before the button is removed, so it reflects the arrangement
	     * as it was; a y of -1 from pointAt means no slot and nothing changes.
	     */
	    void placeAt(int touchX, int touchY, int pressedIndex) {
	    	
	    	if(pressedIndex < 0)
	    		return;
	    	
	    	Point ptDrop = adapter.remocons.pointAt(touchX, touchY);
	    	if(ptDrop.y == -1)
	    		return;
	    	RemoconButton button = adapter.remocons.removeAt(pressedIndex);
	    	if(button != null)
	    		adapter.remocons.insertAt(ptDrop.y, ptDrop.x, button);
	    }
	    
	    /**
	     * Only the button at index1 is moved; index2 just chooses between pointForEmpty, when both
	     * share a group, and pointAt for the drop slot.
	     */
	    void swapAt(int touchX, int touchY, int index1, int index2) {
	    	
	    	if(index1 < 0 || index2 == -1 || index1 < 0)
	    		return;
	    	
	    	Point ptDrop;
	    	if(adapter.remocons.sameGroup(index1, index2) == true)
	    		ptDrop = adapter.remocons.pointForEmpty(touchX, touchY);
	    	else
	    		ptDrop = adapter.remocons.pointAt(touchX, touchY);
	    	if(ptDrop.y == -1)
	    		return;

	    	RemoconButton button = adapter.remocons.removeAt(index1);
	    	if(button != null)
	    		adapter.remocons.insertAt(ptDrop.y, ptDrop.x, button);
	    }

		/**
		 * Returns the first child whose bounds contain the point, -2 for a point inside the layout
		 * but on no child, and -1 for a point outside it.
		 */
		int indexAt(int touchX, int touchY) {
	    	
	    	int count = dragLayout.getChildCount();
            Rect buttonRect = new Rect();
	    	for(int i = 0 ; i < count ; i++)
	    	{
	    		View v = dragLayout.getChildAt(i);
	    		int top = v.getTop() - dragLayout.getScrollY();
	    		int bottom = v.getBottom() - dragLayout.getScrollY();
	    		buttonRect.set(v.getLeft(), top, v.getRight(), bottom);
	    		if(buttonRect.contains(touchX, touchY))
	    			return i;
	    	}
	    	// The layout's own bounds, from its origin to its width and height, in the same
	    	// coordinates as the touch.
	    	buttonRect.set(0, 0, dragLayout.getWidth(), dragLayout.getHeight());
	    	if(buttonRect.contains(touchX, touchY))
	    		return -2;
	    	
	    	return -1;
	    }
	}
		
}
