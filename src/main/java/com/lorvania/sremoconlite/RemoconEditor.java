/*
 * Lays out the stored remote-control buttons at their saved positions inside a vertically
 * scrolling grid, and lets the user rearrange or delete them by touch. The grid's touch
 * interception drives the work: a press snapshots the button under the finger, and message 0 on
 * longPressHandler, the handler given to the adapter, turns dragging on. Moves then slide a
 * translucent ghost image in its own window and autoscroll near the edges, and a release moves the
 * button in the model or asks to delete it. Each change ends in refreshItems, which rebuilds every
 * button view from the adapter.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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

class RemoconEditor extends LinearLayout {
	public Context context = null;
	RemoconButtonAdapter5 adapter = null;
	MyRemocon remocon = null;
	TouchScrollView scrollView = null;
	DragGridLayout gridLayout;
	RemoconData layoutData = null;
	public static RemoconEditor instance = null;
	/**
	 * Index of the last pressed button, read by the delete dialogs after the touch that chose it.
	 */
	static int selectedKey = 0;

	/**
	 * Child index from indexAt at press time, or -1 or -2 when the press missed every button.
	 */
	int pressedIndex;
	int touchStartY;

	boolean dragEnabled;

	ImageView indicatorView = null;
	ImageView ghostView = null;
	WindowManager.LayoutParams indicatorParams;
	WindowManager.LayoutParams dragParams;
	WindowManager windowManager;

	int grabOffsetX;
	int grabOffsetY;
	int touchSlop;

	View.OnClickListener emptyClickListener = new View.OnClickListener(){
		public void onClick(View v) {
		}
	};
	public class TouchScrollView extends ScrollView {
		RemoconEditor owner = null;
		public TouchScrollView(Context context) {
			super(context);
		}
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// During a drag, as long as the editor itself does not intercept, the scroll view
			// stays out of the gesture, so moves reach the grid instead of scrolling it.
			if(dragEnabled && !owner.onInterceptTouchEvent(ev)){
				return false;
			}
			return super.onInterceptTouchEvent(ev);
		}

	}
	public class DragGridLayout extends AbsoluteLayout {
		RemoconEditor owner = null;
		PointF lastTouch = new PointF();

		public DragGridLayout(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			// handleTouch returns false to pass the event on to the child underneath, and true to
			// fall back on the layout's default interception.
			if(!handleTouch(ev)){
				return false;
			}
			return super.onInterceptTouchEvent(ev);
		}

		// returns the child index at the point, -2 for an empty spot inside the layout, -1 outside
		int indexAt(int x, int y) {
			int childCount = gridLayout.getChildCount();
			Rect r = new Rect();
			View cv;
			for (int i = 0; i < childCount; i++) {
				cv = gridLayout.getChildAt(i);
				// Child bounds are shifted by the grid's own scroll offset before testing; e.g. a
				// child spanning 0..100 by 0..50 contains (10, 20), giving its index, and where
				// children overlap the first in order wins.
				int top = cv.getTop() - gridLayout.getScrollY();
				int bottom = cv.getBottom() - gridLayout.getScrollY();
				r.set(cv.getLeft(), top, cv.getRight(), bottom);
				if (r.contains(x, y)) {
					return i;
				}
			}
			r.set(0, 0, gridLayout.getWidth(), gridLayout.getHeight());
			if (r.contains(x, y)) {
				return -2;
			}
			return -1;
		}

		/**
		 * Screen position of the grid, used to turn grid-local touch coordinates into screen
		 * coordinates for the ghost window.
		 */
		int getScrollViewLeft() {
			int[] loc = new int[2];
			gridLayout.getLocationOnScreen(loc);
			return loc[0];
		}

		int getScrollViewTop() {
			int[] loc = new int[2];
			gridLayout.getLocationOnScreen(loc);
			return loc[1];
		}

		public boolean handleTouch(MotionEvent ev) {
			int x = (int)ev.getX();
			int y = (int)ev.getY();
			int action = ev.getAction();
			switch(action & MotionEvent.ACTION_MASK){
			case MotionEvent.ACTION_DOWN:
				// Each press starts undragged; dragging needs a fresh message 0 on
				// longPressHandler.
				pressedIndex = -1;
				dragEnabled = false;
				if (gridLayout.getChildCount() == 0) {
					return true;
				}
				lastTouch.set(ev.getX(), ev.getY());
				pressedIndex = indexAt(x, y);
				if (pressedIndex < 0) {
					return true;
				}
				touchStartY = y;
				View rbItem = gridLayout.getChildAt(pressedIndex);
				rbItem.setDrawingCacheEnabled(true);
				// Copies the button's drawing cache so the ghost shows a picture of it.
				Bitmap copy = Bitmap.createBitmap(rbItem.getDrawingCache());
				ghostView.setImageBitmap(copy);
				grabOffsetY = rbItem.getHeight() / 2;
				// The finger holds the ghost at half its height and four fifths of its width, e.g.
				// (80, 25) for a 100 by 50 button.
				grabOffsetX = rbItem.getWidth() * 4 / 5;
				selectedKey = ((RemoconButton2)rbItem).remoconButton.index;
				// Returning false lets the button itself receive the press.
				return false;
			case MotionEvent.ACTION_MOVE:
				if(dragEnabled){
					ghostView.setVisibility(View.VISIBLE);
					dragParams.y = getScrollViewTop() + y - grabOffsetY;
					dragParams.x = getScrollViewLeft() + x - grabOffsetX;
					windowManager.updateViewLayout(ghostView, dragParams);
					do {
						// Measures the finger's distance from the visible top. Within scaleY(50)
						// the view scrolls up by the shortfall, capped at 100 (e.g. 50 - 20 = 30),
						// or jumps to the top when the finger is near the grid's own top; the
						// break skips the bottom check.
						int howFarAway = y - scrollView.getScrollY();
						if (howFarAway < AppUtil.scaleY(50)) {
							if(y < AppUtil.scaleY(50)) {
								scrollView.scrollTo(0,0);
								break;
							}
							final int baseDistance = AppUtil.scaleY(50);
							int magnitude = Math.min((baseDistance - howFarAway) * 6 /6, 100) ;
							scrollView.scrollBy(0, -magnitude);
							break;
						}
						int totalHeight = scrollView.getHeight();
						// Within scaleY(100) of the visible bottom it scrolls down by the
						// overshoot, capped at 100 (e.g. height 400 and distance 350 give 350 -
						// 300 = 50), or jumps to the end near the grid's bottom.
						if((totalHeight - howFarAway) < AppUtil.scaleY(100)) {
							if(gridLayout.getHeight() - y < AppUtil.scaleY(100)) {
								scrollView.scrollTo(0,gridLayout.getHeight() - scrollView.getHeight());
								break;
							}
							final int baseDistance = totalHeight - AppUtil.scaleY(100);
							int magnitude = Math.min((howFarAway - baseDistance) * 6 /6, 100) ;
							scrollView.scrollBy(0, magnitude);
							break;
						}
					}while(false);
					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(dragEnabled){
					if(ghostView!= null) ghostView.setVisibility(View.GONE);
					int index = indexAt(x, y);
					// Release on an empty spot moves the button there, release outside the grid
					// abandons the drag, release back on the same button offers deletion, and
					// release on another button goes to placeItem.
					if(index == -2 || pressedIndex >= 0 && index == -2){
						dropItemAt(x, y, pressedIndex);
					}else if(index == -1){
						return false;
					}else if(index == pressedIndex || index == -2){
						if(index == pressedIndex){
							new AlertDialog.Builder(context)
							.setIcon(R.drawable.icon)
							.setTitle(AppUtil.getStringRes(R.string.delete_question))
							.setMessage("")
							.setPositiveButton("OK", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int whichButton) {
									// Removes by the button's own index rather than its child
									// position, then message 1 rebuilds the views.
									layoutData.removeAt(selectedKey);
									longPressHandler.sendEmptyMessage(1);
									dialog.dismiss();
								}
							})
							.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							})
							.show();
						}
						return false;
					}else{
						placeItem(x, y, pressedIndex, index);
					}
					refreshItems();
					return false;
				}else{
					int index = indexAt(x, y);
					// Without a drag, releasing over the index found at press time offers deletion
					// instead.
					if(index == pressedIndex ){
						new AlertDialog.Builder(context)
						.setIcon(R.drawable.icon)
						.setTitle(AppUtil.getStringRes(R.string.delete_option))
						.setMessage("")
						.setPositiveButton("OK", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) {
								layoutData.removeAt(selectedKey);
								longPressHandler.sendEmptyMessage(1);
								dialog.dismiss();
							}
						})
						.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int whichButton) {
								dialog.dismiss();
							}
						})
						.show();
					}

				}
				break;
			}
			return true;
		}
		void dropItemAt(int x, int y, int index) {
			if(index >= 0) {
				// A y of -1 from pointAt means no slot there and the button stays put; otherwise
				// the button is removed and reinserted with y as the first argument.
				Point point = adapter.remocon.pointAt(x, y);
				if (point.y != -1) {
					RemoconButton moved = adapter.remocon.removeAt(index);
					if(moved != null){ 
						adapter.remocon.insertAt(point.y, point.x, moved);
					}
				}
			}
		}
		void placeItem(int x, int y, int from, int to) {
			if( from < 0 || to == -1){
				return;
			}
			if(from >= 0) {
				Point point;
				// Within one group the drop looks for an empty point, and across groups for the
				// point under the finger.
				if(adapter.remocon.sameGroup(from, to)){
					point = adapter.remocon.pointForEmpty(x, y);
				}else{
					point = adapter.remocon.pointAt(x, y);
				}
				if (point.y != -1) {
					RemoconButton moved = adapter.remocon.removeAt(from);
					if(moved != null){ 
						adapter.remocon.insertAt(point.y, point.x, moved);
					}
				}
			}
		}
	}

	boolean editReady = false;
	/**
	 * Message 0 enables dragging; 1 and 2 both rebuild the button views. Created during
	 * construction, so it runs on that thread's looper.
	 */
	Handler longPressHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				dragEnabled = true;
				break;
			case 1:
				refreshItems();
				break;
			case 2:
				refreshItems();
				break;
			}
		}
	};
	/**
	 * Message 0 marks the editor ready; 1 rebuilds the scroll container and redraws the grid.
	 */
	Handler rebuildHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 0:
				editReady = true;
				break;
			case 1:
				rebuildLayout();
				gridLayout.invalidate();
				break;
			}
		}
	};

	public void setup(Context context) {
		this.context = context;
		setOrientation(LinearLayout.VERTICAL);
		layoutData = MyRemocon.getOrCreateRemocon();
		LayoutParams params;
		scrollView = new TouchScrollView(context);
		scrollView.owner = this;
		gridLayout = new DragGridLayout(context);
		gridLayout.owner = this;
		adapter = new RemoconButtonAdapter5(context, layoutData, longPressHandler);
		if(layoutData != null && layoutData.thumbData != null){
			Bitmap myImage = AppUtil.decodeBitmap(layoutData.thumbData);
			Drawable drawable = new BitmapDrawable(myImage);
			gridLayout.setBackgroundDrawable(drawable);
			// Scales the image height to half the screen height per image width, e.g. a 480 by 800
			// thumbnail with screenHeight 800 gives 800 * 800 / 960 = 666 before scaleY.
			int myImageHeight = myImage.getHeight() *  MyRemocon.screenHeight / (myImage.getWidth() * 2);
			gridLayout.setMinimumHeight(AppUtil.scaleY(myImageHeight));
		}else{
			gridLayout.setBackgroundResource(R.drawable.btn_layout_bg);
			gridLayout.setMinimumHeight(AppUtil.scaleY(400));
		}
		// The adapter must exist before this first fill; the overlays come last and need the
		// context.
		refreshItems();
		params = new LayoutParams(LayoutParams.FILL_PARENT, AppUtil.scaleY(400));
		scrollView.addView(gridLayout, params);
		params = new LayoutParams(LayoutParams.FILL_PARENT, AppUtil.scaleY(400));
		addView(scrollView, params);
		initOverlays();
	}

	void initOverlays() {
		touchSlop = 	ViewConfiguration.get(context).getScaledTouchSlop();
		indicatorParams = new WindowManager.LayoutParams();
		indicatorParams.gravity = Gravity.TOP | Gravity.LEFT;
		indicatorParams.x = 0;
		indicatorParams.y = 0;
		// A 6-pixel bar that never takes focus or touches, so it cannot steal the drag from the
		// grid.
		indicatorParams.height = 6;
		indicatorParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		indicatorParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | 
		WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
		WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		indicatorParams.format = PixelFormat.TRANSLUCENT;
		indicatorParams.windowAnimations =  0;
		if(indicatorView != null){
			indicatorView.destroyDrawingCache();
			indicatorView = null;
		}
		indicatorView = new ImageView(context);
		int indicatorColor = Color.parseColor("red");
		indicatorView.setBackgroundColor(indicatorColor);
		indicatorView.setVisibility(View.GONE);
		windowManager = (WindowManager)context.getSystemService("window");
		windowManager.addView(indicatorView, indicatorParams);

		if(ghostView != null){
			ghostView.destroyDrawingCache();
			ghostView = null;
		}
		dragParams = new WindowManager.LayoutParams();
		// The ghost reuses the indicator's flags and gravity but wraps its content height and
		// draws at half opacity; both overlays start GONE.
		dragParams.copyFrom(indicatorParams);
		dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragParams.alpha = (float)0.5;
		ghostView = new ImageView(context);
		ghostView.setVisibility(View.GONE);
		windowManager.addView(ghostView, dragParams);
	}
	public void rebuildLayout() {
		scrollView.removeView(gridLayout);
		removeView(scrollView);
		int containerWidth = AppUtil.scaleX(480);
		LayoutParams params;

		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		scrollView.addView(gridLayout, params);
		params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(scrollView, params);
		adapter = new RemoconButtonAdapter5(context, layoutData, longPressHandler);
		if(layoutData != null){
			if(layoutData.thumbData != null){
				Bitmap myImage = AppUtil.decodeBitmap(layoutData.thumbData);
				Drawable drawable = new BitmapDrawable(myImage);
				gridLayout.setBackgroundDrawable(drawable);
				// The minimum height is the larger of scaleY(400) and the image fitted to
				// containerWidth, e.g. a 240 by 400 image at scale 1 gives 400 * 480 / 240 = 800.
				int myImageHeight = AppUtil.scaleY(myImage.getHeight()) * containerWidth / AppUtil.scaleX(myImage.getWidth());
				int tmpHeight = AppUtil.scaleY(400);
				if(tmpHeight > myImageHeight){
					gridLayout.setMinimumHeight(tmpHeight);
				}else{
					gridLayout.setMinimumHeight(myImageHeight);
				}
			}else{
				gridLayout.setBackgroundResource(R.drawable.btn_layout_bg);
			}
		}else{
			gridLayout.setBackgroundResource(R.drawable.btn_layout_bg);
		}
		refreshItems();
	}

	public void refreshItems(){
		// Every child is discarded and recreated, each taking its width, height, x and y from its
		// RemoconButton.
		gridLayout.removeAllViews();
		adapter.refresh();
		for(int i = 0; i < adapter.getCount(); i++){
			RemoconButton2 item = (RemoconButton2)adapter.getView(i, null, gridLayout);
			RemoconButton data = (RemoconButton)adapter.getItem(i);
			PositionLayoutParams param = new PositionLayoutParams(
					data.getWidth(), data.getHeight(), data.getX(), data.getY()
			);
			gridLayout.addView(item, param);
		}
		// Posting delays the saved scroll until after layout, when the grid has its height;
		// clearing busy keeps the restore to one run.
		if(MyRemocon.busy) {
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, layoutData.scrollY);
					MyRemocon.busy = false;
				}
			});
		}
	}

	public void removeOverlays(){
		if(ghostView!= null){
			windowManager.removeView(ghostView);
			ghostView.destroyDrawingCache();
			ghostView = null;
		}
		if(indicatorView!= null){
			windowManager.removeView(indicatorView);
			indicatorView.destroyDrawingCache();
			indicatorView = null;
		}
		// Cleared along with the views; initOverlays fetches the manager again.
		windowManager  = null;
	}

	RemoconEditor(Context context) {
		super(context);
		this.context = context;
		// instance is set only after setup returns.
		setup(context);
		instance = this;
	}
}
