/*
 * Shows a group's remote buttons in a vertical layout that wraps a scroll view around an
 * absolutely positioned panel, and adds two overlay bars straight to the window manager. show
 * stores the group, background and size, then init builds the scroll view, panel and adapter, lays
 * out the buttons and attaches the overlay windows. rebuild, setSource and refreshButtons assume
 * init has already run, because scroll, panel and adapter are null until then. Each button is
 * placed at the size and position held by its item's current button. Adapter messages reach the
 * inner handler, which either forwards a selection to the parent tagged with this panel's slot or
 * lays the buttons out again.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PointF;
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

class FloatingPanel extends LinearLayout {
	/**
	 * Overwritten by every constructor call, so it refers to the most recently created panel.
	 */
	public static FloatingPanel current;
	public Context context = null;
	
	int width = 380;
	/**
	 * Unscaled value; it goes through AppUtil.scaleY before it sets the panel's minimum height and
	 * both layout heights.
	 */
	int height = 300;

	ImageView topBar = null;
	ImageView bottomBar = null;
	
	RemoconButtonAdapter9 adapter = null;
	PanelScrollView scroll = null;
	PanelLayout panel = null;
	
	WindowManager windowManager;
	
	WindowManager.LayoutParams topParams;
	WindowManager.LayoutParams bottomParams;
	
	int backgroundRes = R.drawable.selection1_bg;
	
	/**
	 * Copied into arg1 of each forwarded message so the parent handler can tell which panel sent
	 * it.
	 */
	int slot = 0;
	
	Handler parentHandler = null;
	
	public GroupData source = null;
	
	boolean intercepting;
	
	int touchSlop;
	/**
	 * Only stores the context, parent handler and slot and publishes this panel in current; no
	 * views exist until show or init runs.
	 */
	FloatingPanel(Context context, Handler handler, int slot) {
		super(context);
		this.context = context;
		this.parentHandler = handler;
		current = this;
		
		this.slot = slot;
	}
	
	public void init(Context context) {
		this.context = context;
		
		this.setOrientation(LinearLayout.VERTICAL);
		scroll = new PanelScrollView(context);
		scroll.owner = this;
		
		panel = new PanelLayout(context);
		panel.owner = this;
		
		// handler is an instance field whose initialiser runs before the constructor body, so it
		// is already non-null when the adapter receives it.
		adapter = new RemoconButtonAdapter9(context, source, handler);
		panel.setBackgroundResource(backgroundRes);
		
		panel.setMinimumHeight(AppUtil.scaleY(height));
		
		// Must follow the adapter's creation, since refreshButtons asks the adapter for positions
		// and views.
		refreshButtons();
		
		LinearLayout.LayoutParams p0 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.scaleY(height));
		scroll.addView(panel, p0);
		
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.scaleY(height));
		this.addView(scroll, p);
		
		attachWindows();
	}
	
	void attachWindows() {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		
		topParams = new WindowManager.LayoutParams();
		topParams.gravity = Gravity.LEFT | Gravity.TOP;
		topParams.x = 0;
		topParams.y = 0;		
		// A 6-pixel strip, wrap-content wide, anchored at the top-left corner of the screen.
		topParams.height = 6;
		topParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// The bar takes neither touches nor focus, so input passes through to whatever lies below
		// it, while the screen is kept on.
		topParams.flags =  WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | 
			WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
			WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		topParams.format = PixelFormat.TRANSLUCENT;
		topParams.windowAnimations = 0;
		
		// An old bar is removed from the window manager before its reference is dropped.
		if (topBar != null) {
			windowManager.removeView(topBar);
			topBar.destroyDrawingCache();
			topBar = null;
		}
		
		topBar = new ImageView(context);
		
		int color = Color.parseColor("red");
		topBar.setBackgroundColor(color);
		topBar.setVisibility(View.GONE);
		
		// Fetched only after the removal check: on the first call topBar is null so the unset
		// manager is not touched, and on later calls the removal uses the manager stored by the
		// previous call.
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(topBar, topParams);

		if (bottomBar != null) {
			windowManager.removeView(bottomBar);
			bottomBar.destroyDrawingCache();
			bottomBar = null;
		}
		
		bottomParams = new WindowManager.LayoutParams();
		// Starts from the top bar's settings and overrides only height and opacity, so both bars
		// share position, flags and pixel format.
		bottomParams.copyFrom(topParams);
		bottomParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		bottomParams.alpha = 0.5f;
		
		bottomBar = new ImageView(context);
		bottomBar.setVisibility(View.GONE);

		windowManager.addView(bottomBar, bottomParams);		
	}
	
	public class PanelScrollView extends ScrollView {
		FloatingPanel owner;
		
		public PanelScrollView(Context context) {
			super(context);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// When intercepting is set and the outer layout declines to intercept, the scroll view
			// declines too, leaving the touch to the buttons; otherwise normal scroll interception
			// applies.
			if (intercepting && !owner.onInterceptTouchEvent(ev)) return false;
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	public class PanelLayout extends AbsoluteLayout {
		FloatingPanel owner;
		PointF downPoint = new PointF();
		public PanelLayout(Context context) {
			super(context);
		}
		
		/**
		 * Both helpers read the panel's on-screen location, where index 0 holds x and index 1
		 * holds y.
		 */
		int getScrollViewLeft() {
			int[] pos = new int[2];
			panel.getLocationOnScreen(pos);
			return pos[0];
		}
		
		int getScrollViewTop() {
			int[] pos = new int[2];
			panel.getLocationOnScreen(pos);
			return pos[1];
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return super.onInterceptTouchEvent(ev);
		}
	}
	
	public void rebuild() {
		// Detaching first keeps addView from rejecting views that still have a parent; both views
		// are then re-added with the current height.
		scroll.removeView(panel);
		FloatingPanel.this.removeView(scroll);
		
		LinearLayout.LayoutParams p0;
		p0 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.scaleY(height));
		scroll.addView(panel, p0);
		
		LinearLayout.LayoutParams p;
		p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtil.scaleY(height));
		FloatingPanel.this.addView(scroll, p);
		
		// A fresh adapter is built so that a changed source is picked up.
		adapter = new RemoconButtonAdapter9(context, source, handler);
		panel.setBackgroundResource(backgroundRes);
		
		panel.setMinimumHeight(AppUtil.scaleY(height));
		
		refreshButtons();
	}
	
	public void refreshButtons() {
		// Old button views are cleared before the adapter recomputes positions, so repeated calls
		// do not stack duplicates.
		panel.removeAllViews();
		
		adapter.layoutButtons();
		
		for (int i = 0; i < adapter.getCount(); i++) {
			RemoconButton2 view = (RemoconButton2) adapter.getView(i, null, panel);
			RemoconSaveData item = (RemoconSaveData) adapter.getItem(i);
			// A null item is skipped, so its view is built but never added; other views use the
			// current button's width, height, x and y.
			if (item != null) {
				RemoconButton button = item.currentButton;
				panel.addView(view, new PositionLayoutParams(button.getWidth(), button.getHeight(), button.getX(), button.getY()));
			}
		}
	}
	
	public Handler handler = new Handler() {
			@Override
				public void handleMessage(Message msg) {
					// With slot 2 and arg1 5, a what-0 message reaches the parent as what 0, arg1
					// 2, arg2 5; what 1 re-lays the buttons and other codes are ignored.
					switch (msg.what) {
						case 0:
							{
								Message m = new Message();
								m.what = 0;
								m.arg1 = slot;
								m.arg2 = msg.arg1;
								parentHandler.sendMessage(m);
							}
							break;
						case 1:
							{
								refreshButtons();
							}
							break;
					}
				}
		};
	
	public void setSource(GroupData source) {
		this.source = source;
		// Requires init to have run, because rebuild reuses the existing scroll view and panel.
		rebuild();
	}
	
	public void show(GroupData source, int w, int h, int bg) {
		this.source = source;
		backgroundRes = bg;
		width = w;
		height = h;
		// The size and background must be stored before this call, since init reads them to build
		// the views.
		init(context);
		
	}
}
