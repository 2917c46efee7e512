/*
 * Shows a side panel of remocons: a scrolling vertical list, a hot-remocon button, a side button,
 * an edit/mode button and three menu buttons that appear only outside use mode. The constructor
 * picks the language's icon arrays, then init turns them into state-list drawables and places
 * every view at a slot shared by the positions and sizes tables. Clicks, long presses and dialog
 * results are turned into numbered messages for the inner handler, which selects, edits, crops,
 * removes or refreshes remocons. A long press arms dragging, after which MenuLayout moves a
 * translucent window overlay with the finger and, on release, reorders the adapter model and
 * rebuilds the list.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.Locale;

/**
 * Receives results from two dialogs: onRemoconChosen from RemoconEditDialog and onCropped from
 * ImageCropDialog2.
 */
class RemoconPanel2 extends AbsoluteLayout implements RemoconEditDialog.RemoconCallback,
		ImageCropDialog2.ImageCropListener {

	/**
	 * Hosts layout; it is the view placed at the list slot and the one whose scroll offset drag
	 * and selection code adjust.
	 */
	ScrollHost scrollView;
	MenuLayout layout;
	public Context context = null;
	/**
	 * Last bitmap handed to a crop dialog; the same object is also kept in
	 * MyRemoconActivity.instance.bitmap.
	 */
	private Bitmap screenshot;

	/**
	 * Index given to the hot button and compared with MyRemocon.currentRemoconId to tell the hot
	 * remocon from list entries.
	 */
	static final int REMOCON_HOT = 9999;
	static final int REMOCON_EDIT = 8888;

	/**
	 * List index of the item under the finger at ACTION_DOWN, or -1 when the touch started outside
	 * any item.
	 */
	int dragIndex;
	/**
	 * ImageView added directly to the WindowManager; it is shown only while a drag is moving and
	 * hidden on release or removal.
	 */
	ImageView dragImage = null;
	WindowManager windowManager;

	int pendingIndex = -1;
	ImageView placeholderImage = null;
	/**
	 * Window params for dragImage, copied from overlayParams and then given wrap-content height
	 * and half alpha.
	 */
	WindowManager.LayoutParams dragViewParams;
	WindowManager.LayoutParams overlayParams;
	AnimationDrawable animation = null;

	private int longPressDelay = 20000;
	private Thread workerThread = null;
	private File cacheFile = null;
	private File[] cacheFiles = null;
	private int cacheIndex = 0;

	/**
	 * Scratch index into positions and sizes, reassigned just before each PositionLayoutParams is
	 * built.
	 */
	int slotIndex = 0;
	/**
	 * Scratch index into stateDrawables, reassigned before each setBackgroundDrawable call.
	 */
	int iconIndex = 0;
	RemoconButton2 remoconButton;

	Button editButton;
	RemoconListAdapter adapter;
	/**
	 * Indexed by slot together with positions: positions[s] gives the first two
	 * PositionLayoutParams arguments and sizes[s] the last two. For example the edit-mode hot
	 * button slot 5 gets 15 and 256 + AppUtil.bottomOffset.
	 */
	final static Point [] sizes = {
		new Point(0, 0),
		new Point(10, 470 + AppUtil.bottomOffset - 24),
		new Point(10, 530 + AppUtil.bottomOffset - 24),
		new Point(10, 600 + AppUtil.bottomOffset - 24),	
		new Point(0, 0),	
		
		new Point(15, 280 + AppUtil.bottomOffset - 24),
		new Point(10, 390 + AppUtil.bottomOffset - 24),
		new Point(10, 460 + AppUtil.bottomOffset - 24),
		new Point(10, 530 + AppUtil.bottomOffset - 24)
	};
	final static Point [] positions = {
		new Point(100, 440 + AppUtil.bottomOffset - 24),
		new Point(68, 60),
		new Point(68, 60),
		new Point(68, 60),
		new Point(100, 270 + AppUtil.bottomOffset - 24),
		
		new Point(68, 60),
		new Point(68, 60),
		new Point(68, 60),
		new Point(68, 60)
	};
	/**
	 * Each group is indexed by mode where it has two entries: element 0 is used in use mode and
	 * element 1 in edit mode, as updateVisibility shows.
	 */
	final static int [] mainPanelSlots = { 0, 4 };
	final static int [] barSlots = { 1, 5 };
	final static int [] sideButtonSlots = { 2 };
	final static int [] editButtonSlot = { 3 };
	final static int [] menuButtonSlots = { 6, 7, 8 };
	
	/**
	 * Indexes into stateDrawables. Every language array repeats its entries 3 to 7 as entries 8 to
	 * 12, so the ko and en tables select the same images from whichever array the constructor
	 * chose; for example koMenuIconIndexes {4,5,6} and enMenuIconIndexes {9,10,11} both give
	 * trash, add and learn.
	 */
	static final int [] panelIconIndex = { 0 };
	static final int [] koEditIconIndex = { 3 };
	static final int [] enEditIconIndex = { 8 };

	static final int [] sideIconIndex = { 1 };
	static final int [] lowerIconIndex = { 2 };
	static final int [] koEditSelectIconIndex = { 7 };
	static final int [] enEditSelectIconIndex = { 12 };
	static final int [] koMenuIconIndexes = { 4, 5, 6 };
	static final int [] enMenuIconIndexes = { 9, 10, 11 };
	/**
	 * Has 13 entries, one per icon; init indexes it by icon position, so it must be at least as
	 * long as normalIcons.
	 */
	static final int [] iconLanguageTable = { 1, 2, 3,
		1, 6, 7, 8, 3,
		1, 6, 7, 8, 3, };
		
	/**
	 * One StateListDrawable per icon, built in init; every index table above points into this
	 * array.
	 */
	StateListDrawable [] stateDrawables = null;
	RemoconButton2 [] sideButtons = null;
	RemoconButton2 [] menuButtons = null;
	/**
	 * Set at the end of the constructor; dialog callbacks and handler cases 10 and 100 reach the
	 * panel through it.
	 */
	static RemoconPanel2 instance = null;

	/**
	 * Set true only by handler message 0, sent on a long press outside use mode, and cleared at
	 * the next ACTION_DOWN; ScrollHost reads it to decide whether to scroll.
	 */
	boolean dragging;
	/**
	 * Distance from the touch point to the grabbed child's top-left corner, so the overlay keeps
	 * the grab point under the finger.
	 */
	int dragOffsetX;
	int dragOffsetY;
	int touchSlop;
	int dragStartY;

	/**
	 * Three parallel arrays chosen by the constructor; entry i gives the normal, pressed and
	 * selected images of stateDrawables[i], so all three must have equal length.
	 */
	int [] normalIcons = null;
	int [] pressedIcons = null;
	int [] selectedIcons = null;

	int [] koNormalIds = {
		R.drawable.menu_hot_n,
		R.drawable.menu_macro_n,
		R.drawable.menu_tresh_n,
		R.drawable.menu_edit_hot_n,
		R.drawable.menu_edit_trash_n,
		R.drawable.menu_edit_add_n,
		R.drawable.menu_edit_learn_n,
		R.drawable.menu_edit_exit_n,
		R.drawable.menu_edit_hot_n,
		R.drawable.menu_edit_trash_n,
		R.drawable.menu_edit_add_n,
		R.drawable.menu_edit_learn_n,
		R.drawable.menu_edit_exit_n,
	};
	
	int [] koPressedIds = {
		R.drawable.menu_hot_p,
		R.drawable.menu_macro_p,
		R.drawable.menu_tresh_p,
		R.drawable.menu_edit_hot_p,
		R.drawable.menu_edit_trash_p,
		R.drawable.menu_edit_add_p,
		R.drawable.menu_edit_learn_p,
		R.drawable.menu_edit_exit_p,
		R.drawable.menu_edit_hot_p,
		R.drawable.menu_edit_trash_p,
		R.drawable.menu_edit_add_p,
		R.drawable.menu_edit_learn_p,
		R.drawable.menu_edit_exit_p,
	};
	
	/**
	 * Only the hot entries 0, 3 and 8 have a distinct selected image; the others reuse the normal
	 * image.
	 */
	int [] koSelectedIds = {
		R.drawable.menu_hot_s,
		R.drawable.menu_macro_n,
		R.drawable.menu_tresh_n,
		R.drawable.menu_edit_hot_s,
		R.drawable.menu_edit_trash_n,
		R.drawable.menu_edit_add_n,
		R.drawable.menu_edit_learn_n,
		R.drawable.menu_edit_exit_n,
		R.drawable.menu_edit_hot_s,
		R.drawable.menu_edit_trash_n,
		R.drawable.menu_edit_add_n,
		R.drawable.menu_edit_learn_n,
		R.drawable.menu_edit_exit_n,
	};
	
	int [] enNormalIds = {
		R.drawable.menu_hot_n,
		R.drawable.menu_macro_n,
		R.drawable.menu_tresh_n,
		R.drawable.menu_edit_hot_n_en,
		R.drawable.menu_edit_trash_n_en,
		R.drawable.menu_edit_add_n_en,
		R.drawable.menu_edit_learn_n_en,
		R.drawable.menu_edit_exit_n_en,
		R.drawable.menu_edit_hot_n_en,
		R.drawable.menu_edit_trash_n_en,
		R.drawable.menu_edit_add_n_en,
		R.drawable.menu_edit_learn_n_en,
		R.drawable.menu_edit_exit_n_en,
	};
	
	int [] enPressedIds = {
		R.drawable.menu_hot_p,
		R.drawable.menu_macro_p,
		R.drawable.menu_tresh_p,
		R.drawable.menu_edit_hot_p_en,
		R.drawable.menu_edit_trash_p_en,
		R.drawable.menu_edit_add_p_en,
		R.drawable.menu_edit_learn_p_en,
		R.drawable.menu_edit_exit_p_en,
		R.drawable.menu_edit_hot_p_en,
		R.drawable.menu_edit_trash_p_en,
		R.drawable.menu_edit_add_p_en,
		R.drawable.menu_edit_learn_p_en,
		R.drawable.menu_edit_exit_p_en,
	};
	
	int [] enSelectedIds = {
		R.drawable.menu_hot_s,
		R.drawable.menu_macro_n,
		R.drawable.menu_tresh_n,
		R.drawable.menu_edit_hot_s_en,
		R.drawable.menu_edit_trash_n_en,
		R.drawable.menu_edit_add_n_en,
		R.drawable.menu_edit_learn_n_en,
		R.drawable.menu_edit_exit_n_en,
		R.drawable.menu_edit_hot_s_en,
		R.drawable.menu_edit_trash_n_en,
		R.drawable.menu_edit_add_n_en,
		R.drawable.menu_edit_learn_n_en,
		R.drawable.menu_edit_exit_n_en,
	};
	
	/**
	 * While dragging, returns false whenever the owner panel's intercept check does, so the
	 * ScrollView does not claim the move as a scroll and the drag keeps reaching MenuLayout.
	 */
	public class ScrollHost extends ScrollView {
		RemoconPanel2 owner;
		public ScrollHost(Context context) {
			super(context);
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			if (dragging) {
				if (owner.onInterceptTouchEvent(ev) == false)
					return false;
			}
			return super.onInterceptTouchEvent(ev);
		}
	}

	/**
	 * Vertical list of remocon views built from an adapter; it also runs drag-to-reorder using the
	 * panel's drag fields.
	 */
	public class MenuLayout extends LinearLayout {
		RemoconPanel2 parentPanel;
		/**
		 * Unscaled item size, passed through AppUtil.scaleX and scaleY for every child in set.
		 */
		int itemWidth = 96;
		int itemHeight = 66;

		RemoconListAdapter adapter = null;
		
		/**
		 * Treats to as the item the drop landed on, so the dragged remocon goes just before it.
		 * Moving down, removal shifts later items up one, hence to-1: from 1 to 4 in [A,B,C,D,E]
		 * removes B, giving [A,C,D,E], and inserts at 3, giving [A,C,D,B,E]. Moving up needs no
		 * shift, equal or negative indices change nothing, and a null removal stops before any
		 * insert.
		 */
		void moveRemocon(int from, int to) {
			if (from < 0 || to < 0) {
				return;
			}
			
			RemoconData r = null;
			if (from < to) {
				r = RemoconPanel2.this.adapter.model.removeAt(from);
				if (r == null)
					return;
				RemoconPanel2.this.adapter.model.insertAt(to-1, r);
			} else if (from > to) {
				r = RemoconPanel2.this.adapter.model.removeAt(from);
				if (r == null)
					return;
				RemoconPanel2.this.adapter.model.insertAt(to, r);
			}
		}
		
		/**
		 * Expects coordinates relative to the visible part of the scroll view, so each child's top
		 * and bottom are shifted by the scroll offset before the containment test; returns the
		 * first match or -1.
		 */
		int indexAt(int x, int y) {
			Rect rc = new Rect();
			int n = layout.getChildCount();
			for (int i = 0; i < n; ++i) {
				View child = layout.getChildAt(i);
				int child_top = child.getTop() - scrollView.getScrollY();
				int child_bottom = child.getBottom() - scrollView.getScrollY();
				rc.set(child.getLeft(), child_top, child.getRight(), child_bottom);
				if (rc.contains(x, y)) {
					return i;
				}
			}
			return -1;
		}
		
		/**
		 * Takes x in the panel's coordinates and y already relative to the scroll view's top; the
		 * first HitResult argument 2 marks a list item, next to 1 and 6 used by hitTest.
		 */
		public HitResult hitTestChild( int x, int y ) {
			Rect rc = new Rect();
			x -= this.getLeft();
			int i = indexAt( x, y );
			if (i >= 0) {
				View child = layout.getChildAt(i);
				return new HitResult( 2, i, 0,
					child
				);
			}
			return null;
		}
		
		/**
		 * Returning false makes onInterceptTouchEvent refuse interception at once; true lets the
		 * LinearLayout default decide.
		 */
		public boolean handleDragTouch(MotionEvent ev) {
			int x = (int)ev.getX();
			int y = (int)ev.getY();
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Every gesture starts with dragging cleared; only the long-press message sets it
				// again, so plain taps and swipes never drag.
				dragIndex = -1;
				dragging = false;
				if (layout.getChildCount() == 0)
					return true;
				dragIndex = indexAt( x, y - scrollView.getScrollY() );
				if (dragIndex < 0)
					return true;
				dragStartY = y;
				View child = layout.getChildAt(dragIndex);
				child.setDrawingCacheEnabled(true);
				// Snapshot of the grabbed item taken at touch-down, before any long press, so the
				// overlay is ready when dragging begins.
				Bitmap cb = Bitmap.createBitmap( child.getDrawingCache() );
				dragImage.setImageBitmap( cb );
				dragOffsetY = y - child.getTop(); 
				dragOffsetX = x - child.getLeft();
				return false;
				
			case MotionEvent.ACTION_MOVE:
				if (dragIndex == -1) return true;
				if (dragging) {
					dragImage.setVisibility(View.VISIBLE);
					// getScrollViewTop plus the content-space y gives a screen coordinate, minus
					// the grab offset for the overlay's top edge.
					dragViewParams.y = getScrollViewTop() + y - dragOffsetY;
					dragViewParams.x = getScrollViewLeft() + x - dragOffsetX;
					
					windowManager.updateViewLayout( dragImage, dragViewParams );
					
					// scroll the list when the dragged item nears the top or bottom edge
					int yy = y - scrollView.getScrollY();
					// Within 50 px of the visible top, the list scrolls up by (50-yy)*2/12 per
					// move event, for example yy 20 gives 5 px; when the touch is in the first 50
					// px of content it jumps straight to the top. The cap of 50 is reached only
					// for yy below -250.
					if (yy < 50) {
						if (y < 50) {
							scrollView.scrollTo( 0, 0 );
						} else {
							int ds = (50 - yy);
							ds = (ds*2)/12;
							if (ds > 50) ds = 50;
							scrollView.scrollBy( 0, -ds );
						}
					} else if (scrollView.getHeight() - yy < 50) {
						if (layout.getHeight() - y < 50) {
							scrollView.scrollTo( 0, layout.getHeight() - scrollView.getHeight() );
						} else {
							int ds = (50 - (scrollView.getHeight() - yy));
							ds = (ds*2)/12;
							if (ds > 50) ds = 50;
							scrollView.scrollBy( 0, ds );
						}
					}
					return false;
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if (dragIndex == -1) return true;
				if (dragging) {
					if (dragImage != null)
						dragImage.setVisibility(View.GONE);
					
					// Drop position is converted to visible coordinates as indexAt expects; a drop
					// outside every item gives -1, which moveRemocon ignores.
					y -= scrollView.getScrollY();
					int index = indexAt(x, y);
					// Dropping on the item itself or on the one just below leaves the order
					// unchanged, since both would reinsert the item at its own index.
					if (index == dragIndex || index == dragIndex+1) {
						return false;
					}
					moveRemocon( dragIndex, index );
					set( RemoconPanel2.this.adapter );
					return false;
				}
				return false;
			}
			return true;
		}
		
		/**
		 * Returns MenuLayout's on-screen origin; scrolling moves the layout, so adding a
		 * content-space touch coordinate to it yields a screen coordinate.
		 */
		int getScrollViewLeft() {
			int [] location = new int[2];
			layout.getLocationOnScreen(location);
			return location[0];
		}

		int getScrollViewTop() {
			int [] location = new int[2];
			layout.getLocationOnScreen(location);
			return location[1];
		}

		final String tagName = "RemoconMenuLayout";
		public MenuLayout(Context context) {
			super(context);
		}
		
		/**
		 * A false from the drag handler stops interception outright, so the child buttons keep
		 * their clicks and long clicks.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			if (handleDragTouch(event) == false)
				return false;
			return super.onInterceptTouchEvent(event);
		}

		/**
		 * Replaces the adapter and recreates every child view from it with the scaled item size;
		 * an empty adapter leaves an empty list.
		 */
		public void set( RemoconListAdapter a ) {
			this.adapter = a;
			this.removeAllViews();

			for (int i = 0; i < a.getCount(); ++i) {
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					AppUtil.scaleX(itemWidth), AppUtil.scaleY(itemHeight)
				);
				this.addView(a.getView(i, null, this), p);
			}
		}
	}

	/**
	 * Scales the crop to 78x72 and adds a new button to the first group, from one_or_multi on,
	 * whose size is below IROW_MAX; if every group is full the button is placed nowhere. When its
	 * scaled vertical span is not inside the visible window from the scroll position to
	 * usableHeight below it, scrollY is moved to one button height above it. A null image does
	 * nothing, and every path returns true.
	 */
	@Override
	public boolean onCropped(int one_or_multi, Bitmap image, Matrix m) {		
		if (image == null)
			return true;
		final int IMAGE_WIDTH = 78;
		final int IMAGE_HEIGHT = 72;
		int width  = IMAGE_WIDTH;
		int height = IMAGE_HEIGHT;
		Bitmap bm = Bitmap.createScaledBitmap(image, width, height, true);
		int g = 0;
		if (bm != null) {
			RemoconButton btn = new RemoconButton();
			// put the new button into the first group that still has a free column
			for (g = one_or_multi; g < RemoconData.TOTAL_COLUMNS; ++g) {
				if (MyRemocon.getRemoconById(MyRemocon.currentRemoconId).groupSize(g) < RemoconData.IROW_MAX) {
					MyRemocon.getRemoconById(MyRemocon.currentRemoconId).addToGroup( g, btn );
					break;
				}
				if (g >= RemoconData.TOTAL_COLUMNS) break;
			}
			if (AppUtil.scaleY( btn.y ) <= MyRemocon.remoconStore.getScrollPosition() ||
				AppUtil.scaleY(btn.y + btn.height) >= MyRemocon.remoconStore.getScrollPosition() + AppUtil.scaleY(MyRemocon.usableHeight)) {
				MyRemocon.busy = true;
				MyRemocon.getCurrentRemocon().scrollY = AppUtil.scaleY( btn.y - btn.height );
			}
			(MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER || MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR ? MyRemoconActivity.instance.controller.tertiaryPanel.handler : MyRemoconActivity.instance.controller.secondaryPanel.screenHandler).sendEmptyMessage(1);
			MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
			// PNG bytes are taken before the scaled bitmap is recycled, and the crop matrix is
			// kept on the activity so showScreenshotDialog can reopen the crop where it was.
			btn.data = AppUtil.compressBitmap( bm, Bitmap.CompressFormat.PNG, 100 );
			bm.recycle();
			MyRemoconActivity.instance.matrix = m;
		}
		return true;
	}


	/**
	 * Rebuilds the list first and posts the select message, so the selection highlight is applied
	 * to the new child views.
	 */
	@Override
	public void onRemoconChosen(RemoconData r) {
		refreshAdapter();
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = MyRemocon.currentRemoconId;
		handler.sendMessage(msg);
	}

	/**
	 * Created on the constructing thread, so every case runs there; arg1 carries a remocon index
	 * wherever one is needed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {			
			int index = -1;
			switch (message.what) {
			case 0: //long press
				// Ignored in use mode; otherwise arms dragging so the rest of the current gesture
				// moves the overlay.
				if (MyRemocon.useMode) return;
				dragging = true;
				MyRemoconActivity.instance.vibrate2(MyRemoconActivity.longPressVibrateMs);
				break;

			case 1: //refresh view
				refreshAdapter();
				break;

			case 2: //on click remocon
				index = message.arg1;
				MyRemocon.selectRemocon(index);
				// The title is set only when a main screen exists, then other screens are told
				// through message codes 7, 1 and 13.
				MainScreenView tm = MainScreenView.instance;
				if (tm != null) {
					tm.setTitleID(index);
				}
				MainScreenView.instance.handler.sendEmptyMessage(7);
				MyRemocon.sendMessage(1);
				MyRemocon.sendMessage(13);

				int n = index;
				// Every list child is cast to RemoconButton2, so the adapter must supply only that
				// view type. The hot remocon highlights the hot button and greys every list item.
				if (n == REMOCON_HOT) {
					remoconButton.setSelected(true);
					for (int i = 0; i < RemoconPanel2.this.layout.getChildCount(); ++i) {
						RemoconButton2 rb = (RemoconButton2) layout.getChildAt(i);
						rb.setSelected(false);
						rb.setTextColor(0xff707070);
					}
				} else {
					remoconButton.setSelected(false);
					for (int i = 0; i < RemoconPanel2.this.layout.getChildCount(); ++i) {
						RemoconButton2 rb = (RemoconButton2) layout.getChildAt(i);
						if (i == n) {
							rb.setSelected(true);
							rb.setTextColor(0xffffffff);
							// Scrolls only when the chosen item is not fully visible: an item
							// above the viewport is aligned to its top, one below it to its
							// bottom. For example, viewport 300 high at scroll 100 and item 420 to
							// 486 scrolls to 186.
							if (rb.getTop() > scrollView.getScrollY() &&
								rb.getBottom() <= scrollView.getScrollY() + scrollView.getHeight()) {									
							} else {
								if (rb.getTop() <= scrollView.getScrollY()) {
									scrollView.scrollTo(0, rb.getTop());
								} else {
									scrollView.scrollTo(0, rb.getBottom()-scrollView.getHeight());										
								}
							}
						} else {
							rb.setSelected(false);
							rb.setTextColor(0xff707070);
						}
					}
				}
				updateVisibility();
				break;
				
			case 3:
				// Ignored in use mode; otherwise selects the remocon and opens its edit dialog,
				// which reports back through onRemoconChosen.
				if (MyRemocon.useMode) return;
				index = message.arg1;
				MyRemocon.selectRemocon( index );
				RemoconEditDialog dlg;
				if( MyRemoconActivity.startupStage == 0 )
					dlg = new RemoconEditDialog( context, RemoconPanel2.this, adapter, index );
				else
					dlg = new RemoconEditDialog( context, RemoconPanel2.this, adapter, index );
				dlg.show();
				break;

			case 4:
				if (RemoconPanel2.instance == null) return;
				// message.obj must be a Bitmap. The previously kept activity bitmap is recycled
				// before being replaced, so it must not still be shown anywhere.
				screenshot = (Bitmap)message.obj;
				if (MyRemoconActivity.instance.bitmap != null) {
					MyRemoconActivity.instance.bitmap.recycle();
				}
				MyRemoconActivity.instance.bitmap = screenshot;
				ImageCropDialog2 dlg2 = new ImageCropDialog2( getContext(), instance, screenshot );				
				dlg2.show();
				break;

			case 5:
				// Saves the current scroll offset, and in use mode asks whether to switch to edit
				// mode; OK clears useMode and swaps in the language's edit icons, No leaves
				// useMode true.
				MyRemocon.getCurrentRemocon().scrollY = MyRemocon.remoconStore.getScrollPosition();
				if( MyRemocon.useMode == true ) {
					new AlertDialog.Builder(context)
							.setTitle(AppUtil.getStringRes(R.string.edit_question))
							.setPositiveButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MyRemocon.useMode = false;
									MainScreenView.instance.handler.sendEmptyMessage(7);
									if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
										iconIndex = koEditIconIndex[0];
										remoconButton.setBackgroundDrawable(stateDrawables[iconIndex]);
										iconIndex = koEditSelectIconIndex[0];
										editButton.setBackgroundDrawable(stateDrawables[iconIndex]);
									} else {
										iconIndex = enEditIconIndex[0];
										remoconButton.setBackgroundDrawable(stateDrawables[iconIndex]);
										iconIndex = enEditSelectIconIndex[0];
										editButton.setBackgroundDrawable(stateDrawables[iconIndex]);
									}
									updateVisibility();
									MyRemocon.sendMessage(13);
									(MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER || MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR ? MyRemoconActivity.instance.controller.tertiaryPanel.handler : MyRemoconActivity.instance.controller.secondaryPanel.screenHandler).sendEmptyMessage(1);
								}
							})
							.setNegativeButton(context.getString(R.string.btn_no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MyRemocon.useMode = true;
								}
							}).show();
					}
				MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
				break;

			case 10:
				index = message.arg1;
				RemoconPanel2.instance.removeRemoconAt(index);
				break;
				
			// Rebuilds, selects and highlights like case 2, but its scroll rule differs: when the
			// item touches the top edge or its bottom plus one item height reaches the viewport
			// bottom, it scrolls to one item height above it. For example, height 66 and top 200
			// at scroll 250 scrolls to 134.
			case 100:
				index = message.arg1;
				RemoconPanel2.instance.refreshAdapter();
				MyRemocon.selectRemocon(index);
				MyRemocon.sendMessage( 1 );
				if (index == REMOCON_HOT) {
					remoconButton.setSelected(true);
					for (int i = 0; i < RemoconPanel2.this.layout.getChildCount(); ++i) {
						RemoconButton2 rb = (RemoconButton2) layout.getChildAt(i);
						rb.setTextColor(0xff707070);
						rb.setSelected(false);
						updateVisibility();
					}
				} else {
					updateVisibility();
					remoconButton.setSelected(false);
					for (int i = 0; i < RemoconPanel2.this.layout.getChildCount(); ++i) {
						RemoconButton2 rb = (RemoconButton2) layout.getChildAt(i);
						if (i == index) {
							rb.setTextColor(0xffffffff);
							rb.setSelected(true);
							if (rb.getTop() <= scrollView.getScrollY() ||
								rb.getBottom() + rb.getHeight() >= scrollView.getScrollY() + scrollView.getHeight()) {
								scrollView.scrollTo(0, rb.getTop()-rb.getHeight());
							}
						} else {
							rb.setTextColor(0xff707070);
							rb.setSelected(false);
						}
					}
				}
				break;
			}
		}
	};

	/**
	 * Needs normalIcons, pressedIcons and selectedIcons set first, since it sizes stateDrawables
	 * from normalIcons.length.
	 */
	public void init(Context context) {
		this.context = context;
		stateDrawables = new StateListDrawable[normalIcons.length];
		
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inSampleSize = 1;		
		// Decoding without density scaling keeps each icon at its resource pixel size.
		o.inScaled = false;
		
		for (int i = 0; i < normalIcons.length; ++i) {
			stateDrawables[i] = new StateListDrawable();
			Bitmap nb = BitmapFactory.decodeResource(this.context.getResources(),
				normalIcons[i],
				o );
			Bitmap pb = BitmapFactory.decodeResource(this.context.getResources(),
				pressedIcons[i],
				o );
			Bitmap sb = BitmapFactory.decodeResource(this.context.getResources(),
				selectedIcons[i],
				o );
				
			iconIndex = iconLanguageTable[i];
			
			BitmapDrawable nd = new BitmapDrawable( nb );
			BitmapDrawable pd = new BitmapDrawable( pb );
			BitmapDrawable sd = new BitmapDrawable( sb );

			// A StateListDrawable uses the first state set that matches, so pressed and focused
			// outrank selected, and the empty set must come last as the fallback.
			stateDrawables[i].addState( new int[] { android.R.attr.state_pressed },
				pd
			);
			stateDrawables[i].addState( new int[] { android.R.attr.state_focused },
				pd
			);
			stateDrawables[i].addState( new int[] { android.R.attr.state_selected },
				sd
			);
			stateDrawables[i].addState( new int[] {},
				nd
			);
		}

		scrollView = new ScrollHost(context);
		scrollView.owner = this;
		
		layout = new MenuLayout(context);
		layout.parentPanel = this;
		// The adapter gets this panel's handler, so item views report clicks and long presses
		// through the message codes above.
		adapter = new RemoconListAdapter(context, MyRemocon.getStore(), handler);
		layout.set(adapter);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(0, 0, 0, 0);

		// The list starts at the use-mode slot; updateVisibility at the end moves it for the
		// current mode.
		slotIndex = mainPanelSlots[0];
		int s = slotIndex;
		LayoutParams sp = new PositionLayoutParams(
			positions[s].x, positions[s].y, sizes[s].x, sizes[s].y
		);

		scrollView.addView(layout);
		this.addView(scrollView, sp);

		scrollView.setVerticalScrollBarEnabled(false);

		// Hot button: its click saves the scroll offset and posts select message 2, and shows an
		// info dialog when the hot remocon has no entries.
		remoconButton = new RemoconButton2(this.context);
		remoconButton.setRemoconBtn(new RemoconButton());
		iconIndex = panelIconIndex[0];
		remoconButton.setBackgroundDrawable(stateDrawables[iconIndex]);
		remoconButton.remoconButton.index = REMOCON_HOT; //hot button
		remoconButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyRemocon.getCurrentRemocon().scrollY = MyRemocon.remoconStore.getScrollPosition();
				MyRemocon.saving = true;
				Message msg = new Message();
				msg.what = 2;
				msg.arg1 = ((RemoconButton2)v).remoconButton.index;
				handler.sendMessage(msg);
				MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
				if (MyRemocon.remoconStore.getHotRemocon().countEntries() == 0) {
					new AlertDialog.Builder(getContext())
							.setTitle(AppUtil.getStringRes(R.string.info_for_hotremocon))
							.setMessage(AppUtil.getStringRes(R.string.comments_for_hotremocon))
							.setNegativeButton(AppUtil.getStringRes(R.string.exit), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				}
			}

		});

		remoconButton.setOnLongClickListener(new View.OnLongClickListener() {			
			@Override
			public boolean onLongClick(View v) {
				// Dropping any queued message 0 first keeps one long-press arm per gesture;
				// returning false leaves the long click unconsumed.
				handler.removeMessages(0);
				handler.sendEmptyMessage(0);
				if (MyRemocon.useMode != true) {
					Message msg = new Message();
					msg.what = 3;
					msg.arg1 = ((RemoconButton2)v).remoconButton.index;
					handler.sendMessage(msg);
				}
				return false;
			}
		});
		slotIndex = barSlots[0];
		s = slotIndex;
		sp = new PositionLayoutParams(
			positions[s].x, positions[s].y, sizes[s].x, sizes[s].y
		);

		addView(remoconButton, sp);

		// Side button: with group settings present it opens the group select dialog, otherwise it
		// stops any active voice recognition and shows a non-cancelable group dialog.
		sideButtons = new RemoconButton2[ sideButtonSlots.length ];
		for (int i = 0; i < sideButtonSlots.length; ++i) {
			sideButtons[i] = new RemoconButton2(this.context);
			iconIndex = sideIconIndex[0];
			sideButtons[i].setBackgroundDrawable( stateDrawables[iconIndex] );
			sideButtons[i].setRemoconBtn(new RemoconButton());
			sideButtons[i].setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AppUtil.getGroupSettings().entries.size() > 0) {
						GroupSelectDialog dlg = GroupSelectDialog.getInstance(context);
						dlg.setMacroGroup(AppUtil.getGroupSettings());
						dlg.refreshLayout();
						dlg.show();
						return;
					} else {
						if (MyRemocon.voiceActive) {
							MyRemoconActivity.instance.stopVoiceRecognition();
							MainScreenView.instance.handler.sendEmptyMessage(13);
						}
						Dialog dlg = RemoconGroupDialog.getInstance(context);
						dlg.show();
						dlg.setCancelable(false);
					}
				}
			});
			slotIndex = sideButtonSlots[i];
			s = slotIndex;
			LayoutParams p = new PositionLayoutParams(
				positions[s].x, positions[s].y, sizes[s].x, sizes[s].y
			);
			
			addView( sideButtons[i], p);
		}

		// Menu buttons get the language's icons and all start invisible; updateVisibility shows
		// them outside use mode.
		menuButtons = new RemoconButton2[ menuButtonSlots.length ];
		for (int i = 0; i < menuButtonSlots.length; ++i) {
			int index;
			if (Locale.getDefault().getLanguage().equalsIgnoreCase("ko")) {
				index = koMenuIconIndexes[i];
			} else {
				index = enMenuIconIndexes[i];
			}
			iconIndex = index;
			menuButtons[i] = new RemoconButton2(this.context);
			menuButtons[i].setBackgroundDrawable( stateDrawables[iconIndex] );
			menuButtons[i].setRemoconBtn(new RemoconButton());
			switch (i) {
			case 0: //delete remocon
				menuButtons[i].remoconButton.index = REMOCON_EDIT;
				menuButtons[i].setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RemoconData remoconLayout = MyRemocon.remoconStore.getRemocon(MyRemocon.currentRemoconId);
						if (remoconLayout != null) {
							String name = remoconLayout.name;
							new AlertDialog.Builder(context)
									.setTitle(AppUtil.getStringRes(R.string.is_delete_remocon))
									.setIcon(R.drawable.icon)
									.setMessage(AppUtil.getStringRes(R.string.remocon_name) + " [" + name + "]")
									.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// The hot remocon is never
											// removed from the list; only its buttons and offset
											// are cleared.
											if (MyRemocon.currentRemoconId != REMOCON_HOT) {
												// removeRemoconAt may change currentRemoconId, so
												// the scroll offset is stored on the newly selected
												// remocon and message 2 reselects whatever is
												// current.
												RemoconPanel2.instance.removeRemoconAt(MyRemocon.currentRemoconId);
												MyRemocon.getCurrentRemocon().scrollY = MyRemocon.remoconStore.getScrollPosition();
											} else {
												MyRemocon.remoconStore.getHotRemocon().clearAll();
												MyRemocon.remoconStore.getHotRemocon().scrollY = 0;
											}
											MyRemocon.saving = true;
											handler.sendMessage(AppUtil.createMessage(2, null, MyRemocon.currentRemoconId, 0));
										}
									})
									.setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {

										}
									})
									.show();
						}
					}
				} );
				break;

			case 1: //add button				
				menuButtons[i].setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Zipper and HR remocons get no free-placed buttons; for others a default
						// button is added and scrolled into view as in onCropped.
						if (!(MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER || MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR)) {
							RemoconButton button = new RemoconButton();
							MyRemocon.getRemoconById(MyRemocon.currentRemoconId).addItem( button );
							if( AppUtil.scaleY( button.y ) <= MyRemocon.remoconStore.getScrollPosition() ||
								AppUtil.scaleY(button.y + button.height) >= MyRemocon.remoconStore.getScrollPosition() + AppUtil.scaleY(MyRemocon.usableHeight)) {
								MyRemocon.busy = true;
								MyRemocon.getCurrentRemocon().scrollY = AppUtil.scaleY( button.y - button.height );
							}
							MyRemoconActivity.instance.controller.secondaryPanel.screenHandler.sendEmptyMessage(1);
							MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
						}
					}
				} );
				menuButtons[i].setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {

						// Only entry 0 has an action; choosing Close at index 1 just dismisses the
						// list.
						final String [] labels = new String[2];
						final String [] labels2 = new String[2];
						labels2[0] = AppUtil.getStringRes(R.string.label_cut_button_from_picture);
						labels2[1] = AppUtil.getStringRes(R.string.close);
						labels[0] = labels2[0];
						labels[1] = labels2[1];
						if (MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER || MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR) return false;
						new AlertDialog.Builder(context)
								.setTitle(AppUtil.getStringRes(R.string.label_add_buttons))
								.setItems(labels, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												if (which == 0) {
													final String gtmp = AppUtil.getStringRes(R.string.label_gallery);
													final String ctmp = AppUtil.getStringRes(R.string.label_recent_image);
													final String [] labels = {gtmp, ctmp};
													// the recent image entry is offered only when an image is kept
													String [] selected = MyRemoconActivity.instance.bitmap != null ? labels : new String [] { gtmp };
													AlertDialog dlg2 = new AlertDialog.Builder(context)
															.setTitle("")
															.setItems(selected, new DialogInterface.OnClickListener() {
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	switch (which) {
																		case 0: //gallery
																			MyRemoconActivity.instance.intentHandler.sendEmptyMessage(19);
																			break;

																		case 1: //recent image
																			RemoconPanel2.instance.showScreenshotDialog();
																			break;
																	}
																}
															})
															.create();
													dlg2.show();
												}
											}
										}
								)
								.create()
								.show();
						return false;
					}
				});
				break;
			case 2: //learn
				menuButtons[i].setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// While connected and no connection request is pending, only a notice is
						// shown; otherwise a clone of the current remocon becomes the learn target
						// and the counters are reset before the learn activity starts.
						if (ConnectionManager2.connectedFlag && !ConnectionManager2.connectRequested) {
							AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.comment_wifiremocon25));
						} else {
							Intent intent = new Intent( context, DetectRemoconKeysActivity.class );
							MyRemocon.setSelectedRemocon(MyRemocon.cloneRemocon(MyRemocon.getCurrentRemocon()));
							AppUtil.commandSent = 1;
							AppUtil.retryCount = 0;
							MyRemoconActivity.instance.startActivityForResult( intent, MyRemoconActivity.REQUEST_LEARN_KEYS );
						}
					}
				} );
				break;
			}
			slotIndex = menuButtonSlots[i];
			s = slotIndex;
			LayoutParams p = new PositionLayoutParams(
				positions[s].x, positions[s].y, sizes[s].x, sizes[s].y
			);
			addView( menuButtons[i], p);
			menuButtons[i].setVisibility( INVISIBLE );
		}
		
		editButton = new Button(this.context);
		iconIndex = lowerIconIndex[0];
		editButton.setBackgroundDrawable(stateDrawables[iconIndex]);
		// From edit mode this switches back to use mode and restores the normal icons. In use mode
		// it instead asks to delete the current remocon, with the same hot-remocon rule as the
		// delete menu button.
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyRemocon.getCurrentRemocon().scrollY = MyRemocon.remoconStore.getScrollPosition();
				boolean offFirstRun = !MyRemocon.useMode;
				if( offFirstRun == true ) {
					MyRemocon.useMode = offFirstRun;
					MainScreenView.instance.handler.sendEmptyMessage(7);
					iconIndex = panelIconIndex[0];
					remoconButton.setBackgroundDrawable(stateDrawables[iconIndex]);
					iconIndex = lowerIconIndex[0];
					editButton.setBackgroundDrawable(stateDrawables[iconIndex]);
					updateVisibility();
					MyRemocon.sendMessage(13);
					(MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER || MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR ? MyRemoconActivity.instance.controller.tertiaryPanel.handler : MyRemoconActivity.instance.controller.secondaryPanel.screenHandler).sendEmptyMessage(1);
				} else { //delete remocon
					RemoconData remoconLayout = MyRemocon.remoconStore.getRemocon(MyRemocon.currentRemoconId);
					if (remoconLayout != null) {
						String name = remoconLayout.name;
						new AlertDialog.Builder(context)
								.setTitle(AppUtil.getStringRes(R.string.is_delete_remocon))
								.setIcon(R.drawable.icon)
								.setMessage(AppUtil.getStringRes(R.string.remocon_name) + " [" + name + "]")
								.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The hot remocon is never
										// removed from the list; only its buttons and offset are
										// cleared.
										if (MyRemocon.currentRemoconId != REMOCON_HOT) {
											RemoconPanel2.instance.removeRemoconAt(MyRemocon.currentRemoconId);
											MyRemocon.getCurrentRemocon().scrollY = MyRemocon.remoconStore.getScrollPosition();
										} else {
											MyRemocon.remoconStore.getHotRemocon().clearAll();
											MyRemocon.remoconStore.getHotRemocon().scrollY = 0;
										}
										MyRemocon.saving = true;
										handler.sendMessage(AppUtil.createMessage(2, null, MyRemocon.currentRemoconId, 0));
									}
								})
								.setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								})
								.show();
					}
				}
				MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
			}
		});
		slotIndex = editButtonSlot[0];
		s = slotIndex;
		LayoutParams p = new PositionLayoutParams(
			positions[s].x, positions[s].y, sizes[s].x, sizes[s].y
		);
		addView(editButton, p);
		// Places views for the current mode, creates the drag overlay, then posts message 2 so the
		// current remocon is highlighted once the handler runs.
		updateVisibility();
		setupDragOverlay();
		
		Message msg = new Message();
		msg.what = 2;
		msg.arg1 = MyRemocon.currentRemoconId;
		handler.sendMessage(msg);
	}

	/**
	 * A null remocon is ignored; otherwise it is appended and selected as the last entry, for
	 * example index 3 when the count becomes 4.
	 */
	public void addRemocon( RemoconData r ) {
		if (r != null) {
			adapter.model.append( r );
			int n = MyRemocon.getRemoconCount();
			MyRemocon.selectRemocon( n - 1 );
			refreshAdapter();
		}
	}

	/**
	 * Only an index below the remocon count is handled, so REMOCON_HOT is skipped unless the count
	 * passes it. Removing the current remocon keeps its index unless that is now past the end:
	 * with count 3 and current 2, removing 2 selects 1. Removing an earlier one shifts the
	 * selection down to stay on the same remocon: current 3, remove 1, select 2. An empty list
	 * falls back to the hot remocon.
	 */
	public void removeRemoconAt( int index ) {
		int n = MyRemocon.getRemoconCount();
		if( n > index ) {
			n = MyRemocon.currentRemoconId;
			if( index == n ) {
				RemoconData r = adapter.model.removeAt( n );
				if( r != null ) {
					if( MyRemocon.getRemoconCount() > 0 ) {
						n = MyRemocon.getRemoconCount();
						if( n <= MyRemocon.currentRemoconId ) {
							MyRemocon.selectRemocon( n - 1 );
						}
					}
				}
			} else {
				RemoconData r = adapter.model.removeAt( index );
				if( r != null && index < MyRemocon.currentRemoconId ) {
					n = MyRemocon.currentRemoconId - 1;
					if( n >= 0 ) {
						MyRemocon.selectRemocon( n );
					}
				}
			}

			if( MyRemocon.getRemoconCount() == 0 )
				MyRemocon.selectRemocon( REMOCON_HOT );
			
			refreshAdapter();
			dragImage.setVisibility(View.GONE);
			MainScreenView tm = MainScreenView.instance;
			if( tm != null ) {
				tm.handler.sendEmptyMessage( 5 );
			}
		}
	}
	
	/**
	 * Takes coordinates in the parent's space and tests the hot button, then the scroll view, then
	 * the delete menu button, returning null when none match. Visibility is not checked, so the
	 * delete button's rectangle also matches while it is hidden.
	 */
	public HitResult hitTest( int x, int y ) {
		HitResult result = null;
		
		x -= this.getLeft();
		y -= this.getTop();
		Rect rc;
		rc = new Rect();
		rc.set(remoconButton.getLeft(), remoconButton.getTop(),
			remoconButton.getRight(),remoconButton.getBottom());
			
		Rect rcScroll = new Rect();
		rcScroll.set(scrollView.getLeft(), scrollView.getTop(),
			scrollView.getRight(),scrollView.getBottom());
		
		Rect rcEdit = new Rect();
		rcEdit.set(menuButtons[0].getLeft(), menuButtons[0].getTop(),
			menuButtons[0].getRight(),menuButtons[0].getBottom());
			
		if (rc.contains(x, y)) {
			result = new HitResult( 1, REMOCON_HOT, 0, remoconButton );
		} else if (rcScroll.contains(x, y)) {
			int top = scrollView.getTop();
			result = layout.hitTestChild( x, y - top );
		} else if (rcEdit.contains(x, y)) {
			result = new HitResult( 6, REMOCON_EDIT, 0, menuButtons[0] );
		}
		
		return result;
	}
	
	/**
	 * The overlay window is not focusable and not touchable, so touches keep reaching the panel
	 * underneath while the image follows them.
	 */
	void setupDragOverlay() {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		overlayParams = new WindowManager.LayoutParams();
		overlayParams.gravity = Gravity.TOP|Gravity.LEFT;
		overlayParams.x = 0;
		overlayParams.y = 0;
		overlayParams.height = 6;
		overlayParams.width = 100;
		overlayParams.flags =
			WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
			| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
			| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
			| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
			;

		overlayParams.format = PixelFormat.TRANSLUCENT;
		overlayParams.windowAnimations = 0;

		// The name "window" is the value of Context.WINDOW_SERVICE.
		windowManager = (WindowManager) context.getSystemService("window");

		if (dragImage != null) {
			dragImage.destroyDrawingCache();
			dragImage = null;
		}
		dragViewParams = new WindowManager.LayoutParams();
		dragViewParams.copyFrom( overlayParams );
		dragViewParams.height = LayoutParams.WRAP_CONTENT;
		dragViewParams.alpha = 0.5f;
		dragImage = new ImageView(context);
		dragImage.setVisibility(View.GONE);

		windowManager.addView(dragImage, dragViewParams);
	}

	/**
	 * Reopens the crop dialog on the kept bitmap with the last stored matrix; does nothing when no
	 * bitmap is kept.
	 */
	public void showScreenshotDialog() {
		if (MyRemoconActivity.instance.bitmap != null) {
			screenshot = MyRemoconActivity.instance.bitmap;
			ImageCropDialog2 dlg2 = new ImageCropDialog2(getContext(), instance, screenshot, MyRemoconActivity.instance.matrix);
			dlg2.show();
		}
	}

	/**
	 * A new adapter over the current store is created on each call, so the list always reflects
	 * the model; every child view is recreated.
	 */
	public void refreshAdapter() {
		adapter = new RemoconListAdapter(getContext(), MyRemocon.getStore(), handler);
		layout.set(adapter);
	}

	/**
	 * Use mode puts the list and hot button at slots 0 and 1 and shows only the side button. Edit
	 * mode uses slots 4 and 5 and shows the delete button, plus add and learn for every device
	 * type but Zipper and HR. Call it after any change of mode or of the current remocon's device
	 * type.
	 */
	public void updateVisibility() {
		int s = 0;
		LayoutParams p = null;
		if (MyRemocon.useMode) {
			slotIndex = mainPanelSlots[0];
			s = slotIndex;
			p = new PositionLayoutParams(
				positions[s].x, positions[s].y, sizes[s].x, sizes[s].y
			);
			scrollView.setLayoutParams(p);
			slotIndex = barSlots[0];
			s = slotIndex;
			p = new PositionLayoutParams(
				positions[s].x, positions[s].y, sizes[s].x, sizes[s].y
			);
			remoconButton.setLayoutParams(p);
			for (int i = 0; i < menuButtonSlots.length; ++i) {
				menuButtons[i].setVisibility(View.INVISIBLE);
			}
			for (int i = 0; i < sideButtonSlots.length; ++i) {
				sideButtons[i].setVisibility(View.VISIBLE);
			}
			menuButtons[0].setVisibility(View.INVISIBLE);
			menuButtons[1].setVisibility(View.INVISIBLE);
			menuButtons[2].setVisibility(View.INVISIBLE);
		} else {
			slotIndex = mainPanelSlots[1];
			s = slotIndex;
			p = new PositionLayoutParams(
				positions[s].x, positions[s].y, sizes[s].x, sizes[s].y
			);
			scrollView.setLayoutParams(p);
			slotIndex = barSlots[1];
			s = slotIndex;
			p = new PositionLayoutParams(
				positions[s].x, positions[s].y, sizes[s].x, sizes[s].y
			);
			remoconButton.setLayoutParams(p);
			for (int i = 0; i < sideButtonSlots.length; ++i) {
				sideButtons[i].setVisibility(View.INVISIBLE);
			}
			menuButtons[0].setVisibility(View.VISIBLE);			
			for (int i = 1; i < menuButtonSlots.length; ++i) {
				if (MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_ZIPPER || MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR)
					menuButtons[i].setVisibility(View.INVISIBLE);
				else
					menuButtons[i].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Detaches the overlay and clears windowManager so a second call removes nothing;
	 * setupDragOverlay must run again before another drag, since handleDragTouch uses both fields.
	 */
	public void removeDragOverlay() {
		if (dragImage != null) {
			if (windowManager != null) {
				windowManager.removeView(dragImage);
				windowManager = null;
			}
			dragImage.destroyDrawingCache();
			dragImage = null;
		}
	}
	
	RemoconPanel2(Context c) {
		super(c);
		// The icon arrays are chosen by AppUtil.isKorean, while init picks icon indexes from
		// Locale's language code; both select the same images, since each array repeats entries 3
		// to 7.
		if (AppUtil.isKorean()) {
			normalIcons = koNormalIds;
			pressedIcons = koPressedIds;
			selectedIcons = koSelectedIds;
		} else {
			normalIcons = enNormalIds;
			pressedIcons = enPressedIds;
			selectedIcons = enSelectedIds;
		}
		this.context = c;
		init(c);
		instance = this;
	}

}
