/*
 * Shows the current remote's buttons in a scrollable, absolutely positioned area, with a fixed bar
 * of four command buttons plus a hotkey button below it. init and rebuild size the drag area from
 * the background thumbnail or the computed content offset, and layoutButtons then adds one view
 * per unreserved button. In edit mode (MyRemocon.useMode false), DragLayout watches touches. A
 * press copies the button's image into a floating ghost window, and a what=0 message on
 * itemHandler turns dragging on. Moves then reposition the ghost and auto-scroll, and a release
 * opens the button dialog, moves the button in the data, or rewrites its bounds before relaying
 * out. Handlers relay messages from the adapter, the hotkey dialog and other screens, and several
 * MyRemocon static flags steer scrolling and visibility.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the hotkey dialog callback by forwarding each result message to itemHandler, so
 * dialog results are handled in the same place as adapter messages.
 */
class RemoconLayout extends LinearLayout implements HotkeyDialog.KeyCallback{
	
	public Context context = null;
	/**
	 * Shared by every instance; init creates a new dialog each time, and popupHandler positions
	 * and shows it.
	 */
	public static PopupMenuDialog popupDialog;
	/**
	 * Assigned only after init returns, and handed to HotkeyDialog as the object that receives its
	 * result.
	 */
	public static RemoconLayout instance;

	/**
	 * All row heights start equal to MyRemocon.usableHeight as read when this class loads; they
	 * are design units and always pass through AppUtil.scaleY before use.
	 */
	private final static int baseRowHeight = MyRemocon.usableHeight;
	private final static int defaultRowHeight = baseRowHeight;
	private static int rowHeight = defaultRowHeight;	// default row height
	private static int largeRowHeight = rowHeight;
	/**
	 * Bar height in design units; the bar is always laid out 320 wide by this height, both scaled.
	 */
	private static int barHeight = 60;
	
	DragLayout dragLayout;
	ScrollContainer scrollContainer = null;
	ImageView topIndicator = null;
	ImageView ghostView = null;
	RemoconButtonAdapter2 gridAdapter = null;
	RemoconData remoconData = MyRemocon.getCurrentRemocon();
	ButtonBar buttonBar = null;
	public String captions[] = null;
	MyRemocon remoconRef = null;
	/**
	 * Child index in dragLayout of the button pressed at ACTION_DOWN, or a negative value when the
	 * press hit no button; ACTION_UP uses it to find the dragged child.
	 */
	int pressedIndex;
	/**
	 * Distance from the pressed button's top edge to the finger, so the ghost and the drop keep
	 * the same grip point; grabOffsetX does the same horizontally.
	 */
	int grabOffsetY;
	int lastTouchY;
	boolean longPressReady;
	/**
	 * Set true only by itemHandler what=0 outside use mode and reset on every ACTION_DOWN; it
	 * gates ghost movement, auto-scroll, the drop logic and ScrollContainer's interception.
	 */
	boolean dragging;
	int touchSlop;
	int grabOffsetX;
	WindowManager windowManager;
	/**
	 * Layout parameters for the two overlay views, which are added straight to the WindowManager
	 * so they can float above the whole layout during a drag.
	 */
	WindowManager.LayoutParams indicatorParams, ghostParams;

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	
	/**
	 * Only the default-short device type gets a sized drag area and buttons; other types get an
	 * empty one. The scroll container and the button bar are then added in that order so the bar
	 * sits below, and setupWindows runs last to create the overlay views.
	 */
	public void init(Context c) {
		this.context = c;
		setOrientation(VERTICAL);
		remoconData = MyRemocon.getCurrentRemocon();

		RemoconLayout.popupDialog = new PopupMenuDialog(this.context);

		scrollContainer = new ScrollContainer(c);
		scrollContainer.owner = this;
		dragLayout = new DragLayout(c);
		dragLayout.owner = this;

		if(remoconData.deviceType == RemoconData.defaultShort) {
			gridAdapter = new RemoconButtonAdapter2(c, remoconData, itemHandler);
			int offsetY = 0;

			Drawable thumbDrawable = null;
			int thumbHeight = 0;
			int thumbWidth = 0;
			if(MyRemocon.getCurrentRemocon() != null) {
				if(MyRemocon.getCurrentRemocon().thumbData != null) {
					Bitmap b = AppUtil.decodeBitmap(MyRemocon.getCurrentRemocon().thumbData);
					thumbDrawable = new BitmapDrawable(b);
					thumbHeight = b.getHeight();
					thumbWidth = b.getWidth();
					dragLayout.setBackgroundDrawable(thumbDrawable);

					// Height the thumbnail takes when stretched to the small-layout width. If
					// scaleX and scaleY returned their input unchanged, a thumbnail 300 wide and
					// 600 high with smallHeight 320 would give 600 * 320 / 300 = 640.
					int bgHeight = AppUtil.scaleY(thumbHeight) * MyRemocon.smallHeight / AppUtil.scaleX(thumbWidth);
					offsetY = MyRemocon.getCurrentRemocon().computeOffset();
					// The minimum height becomes the larger of the thumbnail height and the
					// content offset plus 120, so buttons near the bottom are never cut off.
					offsetY += 120;
					if(offsetY <= bgHeight)
						dragLayout.setMinimumHeight(bgHeight);
					else
						dragLayout.setMinimumHeight(offsetY);
				} else {
					// Without a thumbnail, the minimum height is the larger of the content offset
					// and one scaled row, which is taller in the large layout.
					dragLayout.setBackgroundResource(R.drawable.btn_layout_bg);
					offsetY = MyRemocon.getCurrentRemocon().computeOffset();
					if(MyRemocon.largeLayout) {
						if (offsetY <= AppUtil.scaleY(largeRowHeight))
							dragLayout.setMinimumHeight(AppUtil.scaleY(largeRowHeight));
						else
							dragLayout.setMinimumHeight(offsetY);
					} else {
						if (offsetY <= AppUtil.scaleY(rowHeight))
							dragLayout.setMinimumHeight(AppUtil.scaleY(rowHeight));
						else
							dragLayout.setMinimumHeight(offsetY);
					}
				}
			} else {
				dragLayout.setBackgroundResource(R.drawable.btn_layout_bg);
				dragLayout.setMinimumHeight(AppUtil.scaleY(rowHeight));
			}
			layoutButtons();
		}

		LinearLayout.LayoutParams ai;
		// The scroll container is one scaled row tall, and the drag layout's minimum height set
		// above decides how far its content can scroll.
		if(MyRemocon.largeLayout) {
			ai = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.scaleY(largeRowHeight));
			scrollContainer.addView(dragLayout, ai);
			ai = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.scaleY(largeRowHeight));
			addView(scrollContainer, ai);
		} else {
			ai = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.scaleY(rowHeight));
			scrollContainer.addView(dragLayout, ai);
			ai = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.scaleY(rowHeight));
			addView(scrollContainer, ai);
		}

		// The bar is sized in design units through scaleX and scaleY, but ButtonBar places its
		// children with the unscaled coordinates from its positions table.
		ai = new LinearLayout.LayoutParams( AppUtil.scaleX(320), AppUtil.scaleY(barHeight));
		buttonBar = new ButtonBar(c);
		addView(buttonBar,ai);
		setupWindows();
	}

	/**
	 * Converts parent coordinates into this layout's coordinates, rejects points outside the drag
	 * layout's bounds, and asks the drag layout for the button there with y made relative to the
	 * scroll container; returns null when nothing is hit.
	 */
	public HitResult hitTest(int x, int y)
	{
		x -= getLeft();
		y -= getTop();
		Rect r = new Rect();
		r.set(dragLayout.getLeft(), dragLayout.getTop(), dragLayout.getRight(), dragLayout.getBottom());
		if(r.contains(x, y))
			return dragLayout.hitResult(x, y - scrollContainer.getTop());
		else
			return null;
	}

	/**
	 * Returns 0 for points inside the scroll container and 2 for every other point; no other value
	 * is produced.
	 */
	public int hitRegion(int x, int y)
	{
		x -= getLeft();
		y -= getTop();
		Rect r = new Rect();
		r.set(scrollContainer.getLeft(), scrollContainer.getTop(), scrollContainer.getRight(), scrollContainer.getBottom());
		if(r.contains(x, y))
			return 0;
		else
			return 2;
	}

	/**
	 * Each call adds two new views to the window manager, so it must be balanced by removeWindows.
	 * The indicator is 6 pixels high, cannot take focus or touches, keeps the screen on, and stays
	 * GONE until shown.
	 */
	void setupWindows()
	{
		ViewConfiguration vConfig = ViewConfiguration.get(context);
		touchSlop = vConfig.getScaledTouchSlop();
		
		indicatorParams = new WindowManager.LayoutParams();
		indicatorParams.gravity =  Gravity.LEFT | Gravity.TOP;
		indicatorParams.x = 0;
		indicatorParams.y = 0;
		indicatorParams.height = 6;
		indicatorParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		indicatorParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		indicatorParams.format = PixelFormat.TRANSLUCENT;
		indicatorParams.windowAnimations = 0;
		
		if(topIndicator != null) {
			topIndicator.destroyDrawingCache();
			topIndicator = null;
		}
		
		topIndicator = new ImageView(context);
		// Uses the named color "red", which Color.parseColor accepts.
		int color = Color.parseColor("red");
		topIndicator.setBackgroundColor(color);
		topIndicator.setVisibility(View.GONE);

		windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// The view becomes its own window here and stays on screen until windowManager.removeView
		// is called in removeWindows.
		windowManager.addView(topIndicator, indicatorParams);

		if(ghostView != null) {
			ghostView.destroyDrawingCache();
			ghostView = null;
		}

		ghostParams = new WindowManager.LayoutParams();
		// The ghost inherits gravity, flags and format from the indicator, then wraps its height
		// and draws at half opacity so the buttons under it stay visible.
		ghostParams.copyFrom(indicatorParams);
		ghostParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		ghostParams.alpha = .5f;
		
		ghostView = new ImageView(context);
		ghostView.setVisibility(View.GONE);
		windowManager.addView(ghostView, ghostParams);
	}
	
	/**
	 * Detaches and re-adds the scroll container and button bar in the same order as init so the
	 * bar stays last. It then rebuilds the adapter with the remote's scale, recomputes the drag
	 * area's minimum height and relays the buttons out. Nothing happens for other device types.
	 */
	public void rebuild() {
		if(MyRemocon.getCurrentRemocon().deviceType == RemoconData.defaultShort) {
			scrollContainer.removeView(dragLayout);
			removeView(scrollContainer);
			removeView(buttonBar);

			// Width used to stretch the thumbnail, taken from MyRemocon.smallHeight through
			// scaleX.
			int screenWidth = AppUtil.scaleX(MyRemocon.smallHeight);

			LinearLayout.LayoutParams ai;
			if(MyRemocon.largeLayout) {
				ai = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.scaleY(largeRowHeight));
				scrollContainer.addView(dragLayout, ai);
				ai = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.scaleY(largeRowHeight));
				addView(scrollContainer, ai);
			} else {
				ai = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.scaleY(rowHeight));
				scrollContainer.addView(dragLayout, ai);
				ai = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, AppUtil.scaleY(rowHeight));
				addView(scrollContainer, ai);
			}
			scrollContainer.setVerticalScrollBarEnabled(false);

			remoconData = MyRemocon.getCurrentRemocon();
			MainLayout.sharedScreen.setTitleID(MyRemocon.currentRemoconId);
			gridAdapter = new RemoconButtonAdapter2(context, remoconData, itemHandler);
			gridAdapter.setScale(remoconData.scale);
			int offsetY = 0;
			int newHeight = 0;

			Drawable thumbDrawable = null;
			int thumbHeight = 0;
			int thumbWidth = 0;
			if(MyRemocon.getCurrentRemocon() != null) {
				if(MyRemocon.getCurrentRemocon().thumbData != null) {
					// stays 0 when the background image cannot be measured
					int bgHeight = 0;
					try {
						Bitmap b = AppUtil.decodeBitmap(MyRemocon.getCurrentRemocon().thumbData);
						thumbDrawable = new BitmapDrawable(b);
						thumbHeight = b.getHeight();
						thumbWidth = b.getWidth();
						dragLayout.setBackgroundDrawable(thumbDrawable);

						// The thumbnail height is first multiplied by the adapter scale, then
						// stretched by the ratio of screen width to scaled thumbnail width, then
						// raised to at least one scaled row. For example, a height of 400 with
						// scale 1.5 gives newHeight 600 before the width ratio is applied.
						double dHeight = thumbHeight;
						newHeight = (int)(dHeight * gridAdapter.scale);
						bgHeight = AppUtil.scaleY(newHeight * screenWidth / AppUtil.scaleX(thumbWidth));

						if(MyRemocon.largeLayout) {
							if (bgHeight < AppUtil.scaleY(largeRowHeight))
								bgHeight = (AppUtil.scaleY(largeRowHeight));
						} else {
							if (bgHeight < AppUtil.scaleY(rowHeight))
								bgHeight = (AppUtil.scaleY(rowHeight));
						}
					} catch (Exception e) {
					}

					offsetY = MyRemocon.getCurrentRemocon().computeOffset();

					// The minimum height is the larger of the content offset and bgHeight; on a
					// tie bgHeight is used.
					if(offsetY > bgHeight)
						dragLayout.setMinimumHeight(offsetY);
					else
						dragLayout.setMinimumHeight(bgHeight);
				} else {
					dragLayout.setBackgroundResource(R.drawable.btn_layout_bg);
					offsetY = MyRemocon.getCurrentRemocon().computeOffset();
					if(MyRemocon.largeLayout) {
						if (offsetY <= AppUtil.scaleY(largeRowHeight))
							dragLayout.setMinimumHeight(AppUtil.scaleY(largeRowHeight));
						else
							dragLayout.setMinimumHeight(offsetY);
					} else {
						if (offsetY <= AppUtil.scaleY(rowHeight))
							dragLayout.setMinimumHeight(AppUtil.scaleY(rowHeight));
						else
							dragLayout.setMinimumHeight(offsetY);
					}
				}
			} else {
				dragLayout.setBackgroundResource(R.drawable.btn_layout_bg);
				if(!MyRemocon.largeLayout)
					dragLayout.setMinimumHeight(AppUtil.scaleY(rowHeight));
				else
					dragLayout.setMinimumHeight(AppUtil.scaleY(largeRowHeight));
			}

			layoutButtons();

			ai = new LinearLayout.LayoutParams( AppUtil.scaleX(320), AppUtil.scaleY(barHeight));
			addView(buttonBar,ai);

			// The bar is refreshed only in use mode; INVISIBLE hides it but keeps its space, so
			// the scroll area does not grow.
			if(MyRemocon.useMode) {
				buttonBar.setVisibility(View.VISIBLE);
				buttonBar.refreshButtons();
			} else {
				buttonBar.setVisibility(View.INVISIBLE);
			}
		}
	}
	

	/**
	 * Rebuilds the drag layout's children from the adapter. Buttons whose reserved field is
	 * nonzero are skipped, which includes the bar buttons that refreshButtons marks with 1. Child
	 * indices therefore count only the added buttons. Afterwards, one of three MyRemocon flags
	 * decides how the scroll position is restored.
	 */
	public void layoutButtons()
	{
		dragLayout.removeAllViews();
		gridAdapter.reset();
		remoconData = MyRemocon.getCurrentRemocon();
		// In layout mode 16, x and width are multiplied by a fixed factor in the large layout,
		// while y and height use the adapter scale. A button at x 100 with width 80 in the large
		// layout lands at x 126 with width 101; y 50 with scale 2 becomes 100.
		if(remoconData.layoutMode == 16) {
			for(int i = 0; i < gridAdapter.getCount(); i++) {
				RemoconButton2 fv = (RemoconButton2)gridAdapter.getView(i, null, dragLayout);
				RemoconButton rc = (RemoconButton)gridAdapter.getItem(i);
				if(rc.reserved == 0) {
					double scale = 1;
					if (MyRemocon.largeLayout) {
						scale = 1.263157894736842;
					}
					dragLayout.addView(fv, new PositionLayoutParams((int) (rc.getWidth() * scale),
							(int) (rc.getHeight() * gridAdapter.scale),(int) (rc.getX() * scale),
							(int) (rc.getY() * gridAdapter.scale)));
				}
			}
		} else {
			// In other modes the button's stored coordinates and size are used as they are.
			for(int i = 0; i < gridAdapter.getCount(); i++) {
				RemoconButton2 fv = (RemoconButton2)gridAdapter.getView(i, null, dragLayout);
				RemoconButton rc = (RemoconButton) gridAdapter.getItem(i);
				if (rc.reserved == 0) {
					dragLayout.addView(fv, new PositionLayoutParams(rc.getWidth(), rc.getHeight(), rc.getX(), rc.getY()));
				}
			}
		}

		// loadRequested takes priority, then saving, then busy. Posting defers the scroll until
		// after the layout pass for the new children, so the target is not limited by the old
		// content height. loadRequested and saving are cleared at once; busy is cleared only when
		// the posted scroll runs.
		if(MyRemocon.loadRequested) {
			scrollContainer.post(new Runnable() {
				@Override
				public void run() {
					scrollContainer.scrollTo(0, MyRemocon.savedScrollY);
				}
			});
			MyRemocon.loadRequested = false;
		}else if (MyRemocon.saving) {
			scrollContainer.scrollTo(0, MyRemocon.getCurrentRemocon().scrollY);
			MyRemocon.saving = false;
		}else if(MyRemocon.busy) {
			scrollContainer.post(new Runnable() {
				@Override
				public void run() {
					scrollContainer.scrollTo(0, MyRemocon.getCurrentRemocon().scrollY);
					MyRemocon.busy = false;
				}
			});
		}
	}
	

	/**
	 * Removes the overlay windows that setupWindows added. The null checks make a second call do
	 * nothing, and setupWindows fetches the window manager again, so the pair can be repeated.
	 */
	public void removeWindows()
	{
		if(ghostView != null){
			windowManager.removeView(ghostView);
			ghostView.destroyDrawingCache();
			ghostView = null;
		}
		if(topIndicator != null) {
			windowManager.removeView(topIndicator);
			topIndicator.destroyDrawingCache();
			topIndicator = null;
		}
		windowManager = null;
	}

	/**
	 * ScrollView wrapper that stops taking over the gesture while a button is being dragged, and
	 * that reports taps on the scroll area in edit mode.
	 */
	public class ScrollContainer extends ScrollView{
		
		RemoconLayout owner;
		PointF downPoint = new PointF();
		PointF upPoint = new PointF();

		public ScrollContainer(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {

			// While dragging, it defers to the owner's ViewGroup interception, which RemoconLayout
			// does not override. For ordinary finger touches that returns false, so the move and
			// release events keep reaching the drag layout.
			if (dragging){
				if(!owner.onInterceptTouchEvent(event)){
					return false;
				}
			}
			return super.onInterceptTouchEvent(event);
		}

		/**
		 * Only in edit mode, a release close to the press point counts as a tap and is sent to
		 * popupHandler as what 0 with arg1 -1 and the release point. Every event still reaches
		 * ScrollView, so normal scrolling keeps working.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent event) {

			int x = 0;
			int y = 0;
			int action = 0;

			action = event.getAction();
			x = (int) event.getX();
			y = (int) event.getY();

			if(!MyRemocon.useMode) {
				switch (event.getAction() & MotionEvent.ACTION_MASK){

					case MotionEvent.ACTION_DOWN:
						//현재 스크린 밖에서의 동작을 막고 parent에 넘겨줌
						getParent().requestDisallowInterceptTouchEvent(true);
						downPoint.set(x, y);
						break;

					case MotionEvent.ACTION_MOVE:

						break;

					case MotionEvent.ACTION_UP:
						upPoint.set(x, y);

						// Squared distance between press and release, compared with the squared
						// scaled 30-unit diagonal. Without scaling the limit is 1800, so a move of
						// 20 by 20 (800) or 40 by 0 (1600) still counts as a tap.
						int dist = (int) ((upPoint.x - downPoint.x) * (upPoint.x - downPoint.x)
								+ (upPoint.y - downPoint.y) * (upPoint.y - downPoint.y));

						if (dist < (AppUtil.scaleX(30) * AppUtil.scaleX(30) + AppUtil.scaleY(30) * AppUtil.scaleY(30))){

							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = -1;
							msg.obj = upPoint;
							dragLayout.popupHandler.sendMessage(msg);
						}

						getParent().requestDisallowInterceptTouchEvent(false);

						break;
				}
			}
			
			return super.onTouchEvent(event);
		}
	}

	/**
	 * Absolute layout that holds the button views and handles drag-and-drop by watching touch
	 * events as they pass to its children.
	 */
	public class DragLayout extends AbsoluteLayout{
		
		Context context = null;
		PopupMenu popupMenu;

		RemoconLayout owner;
		PointF downPoint = new PointF();
		private PointF anchorPoint, lastPoint;

		public DragLayout(Context c) {
			super(c);
			this.anchorPoint = new PointF();
			this.lastPoint = new PointF();
			this.context = c;

			List menus = new ArrayList();
			menus.add(AppUtil.getStringRes(R.string.popup_menu_remocon_button_menu));
			menus.add(AppUtil.getStringRes(R.string.popup_menu_edit_item));
			menus.add(AppUtil.getStringRes(R.string.popup_menu_edit_property));
			menus.add(AppUtil.getStringRes(R.string.popup_menu_delete));
			menus.add(AppUtil.getStringRes(R.string.popup_menu_copy));
			menus.add(AppUtil.getStringRes(R.string.popup_menu_change_to_value));
			menus.add(AppUtil.getStringRes(R.string.popup_menu_change));
			menus.add(AppUtil.getStringRes(R.string.popup_menu_add));
			menus.add(AppUtil.getStringRes(R.string.popup_menu_insert));
			menus.add(AppUtil.getStringRes(R.string.popup_menu_close));

			menus.add("");
			menuItems = new String[menus.size()];
			popupMenu = createPopupMenu();
		}

		String tag = "FrameGridView";
		String [] menuItems;

		//PopupMenuDialog Handler
		Handler popupHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 0:

						int position = msg.arg1;

						android.view.WindowManager.LayoutParams params = RemoconLayout.popupDialog.getWindow().getAttributes();
						RemoconLayout.popupDialog.getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

						if(position >= 0) {
							RemoconButton btn = (RemoconButton) gridAdapter.getItem(position);
							params.x = AppUtil.scaleX(btn.x + MyRemocon.margin + 30);
							params.y = AppUtil.scaleY(btn.y + 60) - scrollContainer.getScrollY();
							RemoconLayout.popupDialog.getWindow().setAttributes(params);
							RemoconLayout.popupDialog.select(position, null);
							RemoconLayout.popupDialog.show();
						} else {
							PointF uPoint = (PointF) msg.obj;
							params.x = (int) uPoint.x;
							params.y = (int) uPoint.y + AppUtil.scaleY(60);
						}
						break;
				}
			};
		};

		/**
		 * Drag 팝업메뉴 생성
		 */

		public PopupMenu createPopupMenu() {

			// Builds a focusable popup 320 scaled units wide and as tall as its content, whose
			// list is backed by menuItems.
			final PopupMenu popupMenu = new PopupMenu(DragLayout.this);
			ListView	listView = new ListView(context);

			ArrayAdapter<String> adapter = createAdapter(menuItems);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new ItemClickListener());

			popupMenu.setFocusable(true);
			popupMenu.setWidth(AppUtil.scaleX(320));
			popupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

			listView.setBackgroundResource(R.drawable.remocon_list_bg);
			listView.setPadding(0, AppUtil.scaleY(10), 0, AppUtil.scaleY(10));

			popupMenu.setContentView(listView);

			return popupMenu;
		}

		/**
		 * Reacts to a tapped row only by playing a 10 ms fade-in on that row's view.
		 */
		class ItemClickListener implements AdapterView.OnItemClickListener{

			@Override
			public void onItemClick(AdapterView parent, View view, int pos,
					long id) {

				Context context = view.getContext();
				Animation animation = AnimationUtils.loadAnimation(
						context, android.R.anim.fade_in);

				animation.setDuration(10);
				view.startAnimation(animation);


			}
		};

		private ArrayAdapter<String> createAdapter(String[] items){

			return new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items){

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					return null;
				}
			};
		};

		/**
		 * handleTouch does its work as a side effect. When it returns true, the AbsoluteLayout
		 * default decides, which is normally false, so this layout watches the touch stream and
		 * leaves the events to the buttons.
		 */
		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			boolean handled = handleTouch(ev);
			if(!handled) return false;
			return super.onInterceptTouchEvent(ev);
		}

		/**
		 * The press records the hit button, its snapshot and the grab offsets, but does not start
		 * a drag; dragging turns on only when itemHandler receives what 0. Moves then track the
		 * ghost and auto-scroll, and the release applies the drop. Every branch that is not
		 * dragging returns true.
		 */
		public boolean handleTouch(MotionEvent ev) {
			int x = (int)ev.getX();
			int y = (int)ev.getY();
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			RemoconButton2 tv;

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				pressedIndex = -1;
				dragging = false;
				if(MyRemocon.useMode)
					return true;
				// With no children or no button under the finger, the press ends here and
				// pressedIndex stays negative.
				if(dragLayout.getChildCount() == 0)
					return true;

				downPoint.set(ev.getX(), ev.getY());

				pressedIndex = hitIndex(x, y);
				if(pressedIndex < 0)
					return true;
				lastTouchY = y;
				View child = dragLayout.getChildAt(pressedIndex);
				if(child == null)
					return true;
				child.setDrawingCacheEnabled(true);
				try {
					// If the child has no drawing cache, creating the copy throws, and the press
					// is dropped before the grab offsets are recorded.
					Bitmap bmCache = Bitmap.createBitmap(child.getDrawingCache());
					ghostView.setImageBitmap(bmCache);
				} catch (Exception e) {
					return true;
				}
				
				// grabOffset 계산: 누른 위치가 버튼의 어느 위치를 grab했는지
				grabOffsetY = y - child.getTop();
				grabOffsetX = x - child.getLeft();
				return false;
			case MotionEvent.ACTION_MOVE:
				if(dragging) {
					ghostView.setVisibility(View.VISIBLE);
					// Converts the touch into screen coordinates through the drag layout's
					// on-screen position, minus the grip offset. With the layout at screen y 200,
					// a touch at y 350 and a grip 20 below the button's top, the ghost sits at y
					// 530.
					ghostParams.y = getScrollViewTop() + y - grabOffsetY;
					ghostParams.x = x + getScrollViewLeft()- grabOffsetX;

					windowManager.updateViewLayout(ghostView, ghostParams);

					//스크롤
					int yTop = y - scrollContainer.getScrollY();
					int dy = 0;
					if(yTop < AppUtil.scaleY(50)){
						// Near the very top of the content, the view jumps to the start instead of
						// stepping.
						if(y < AppUtil.scaleY(50)){
							scrollContainer.scrollTo(0, 0);
							return false;
						}
						dy = (AppUtil.scaleY(50) - yTop)*6/6;		// 위로가기
						dy = Math.min(dy, 100);
						scrollContainer.scrollBy(0, -dy);
					}
					else if((scrollContainer.getHeight() - yTop) < AppUtil.scaleY(100)){
						if((dragLayout.getHeight() - y)< AppUtil.scaleY(100)){
							scrollContainer.scrollTo(0, dragLayout.getHeight() - scrollContainer.getHeight());
							return false;
						}
						dy = (yTop - (scrollContainer.getHeight() - AppUtil.scaleY(100)))*6/6;		// 아래로가기
						dy = Math.min(dy, 100);
						scrollContainer.scrollBy(0, dy);
					}

					return false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(dragging) {

					remoconData = MyRemocon.getCurrentRemocon();

					// Layout mode 16 stores the drop as new bounds. Other modes move the button
					// within the adapter's button set. Both paths end in layoutButtons, so the
					// views always reflect the updated data.
					if(remoconData.layoutMode == 16) {
						ghostParams.y = getScrollViewTop() + y - grabOffsetY;
						ghostParams.x = getScrollViewLeft() + x - grabOffsetX;
						if(ghostView != null)
							ghostView.setVisibility(View.GONE);
						final int ORG_TOO_BIG = -2;
						final int TOO_BIG = -1;
						tv = (RemoconButton2)dragLayout.getChildAt(pressedIndex);
						RemoconButton rc = tv.remoconButton;

						if(rc == null) {
							return false;
						}

						// In mode 16 the drop does not move the button. It passes the new
						// top-left, converted back to design units, together with the old size to setSize. A
						// negative x falls back to the press position.
						int newWidth = AppUtil.unscaleX(x - grabOffsetX);
						// Dividing by the adapter scale undoes the y * scale that layoutButtons
						// applied.
						int newHeight = AppUtil.unscaleY((int)((y - grabOffsetY) / gridAdapter.scale));

						if(newWidth < 0) {
							newWidth = AppUtil.unscaleX((int) (downPoint.x - grabOffsetX));
							newHeight = AppUtil.unscaleY((int)((downPoint.y - grabOffsetY) / gridAdapter.scale));
							rc.setBounds(newWidth, newHeight, rc.getWidth(), rc.getHeight());
						} else {
							rc.setBounds(newWidth, newHeight, rc.getWidth(), rc.getHeight());

							// The rectangle the dragged view would occupy at the drop point. When
							// it overlaps a child with a higher index than the dragged one, the
							// two entries are swapped in the remote data.
							Rect r = new Rect(x - grabOffsetX, y - grabOffsetY, x - grabOffsetX + tv.getWidth(), y - grabOffsetY + tv.getHeight());
							int i = findOverlap(r);

							if(i != TOO_BIG && i != ORG_TOO_BIG) {
								if(i > pressedIndex)
									remoconData.swap(pressedIndex, i);
							}
						}
					} else {
						if(ghostView != null)
							ghostView.setVisibility(View.GONE);
						tv = (RemoconButton2)dragLayout.getChildAt(pressedIndex);
						// Releasing on the same button counts as a tap: it asks the adapter's
						// dialogHandler to open that button's dialog and plays the key sound.
						// Releasing outside the layout (-1) cancels. Empty space inside the layout
						// (-2) or another button goes to dropAt.
						int i = hitIndex(x, y);
						if(i == pressedIndex) {
							Message msg = new Message();
							msg.what = 0;
							msg.arg1 = pressedIndex;
							gridAdapter.dialogHandler.sendMessage(msg);

							MyRemoconActivity.instance.playSound(MyRemoconActivity.keyVibrateMs);

							return false;
						}else if (i == -1) {
							return false;
						}

						dropAt(x, y, pressedIndex);
					}
					layoutButtons();
					return false;
				}
				return true;
			}
			return true;
		}
		
		/**
		 * Returns the drag layout's own on-screen top, which already reflects the scroll
		 * container's scroll; getScrollViewLeft below gives the on-screen left.
		 */
		int getScrollViewTop() {
			int [] loc = new int[2];
			dragLayout.getLocationOnScreen(loc);
			return loc[1];
		}
		
		int getScrollViewLeft() {
			int [] loc = new int[2];
			dragLayout.getLocationOnScreen(loc);
			return loc[0];
		}

		/**
		 * Children are tested from last to first, so the one drawn on top wins. The subtraction
		 * uses the drag layout's own scroll, not the container's. Returns the child index, -2 for
		 * empty space inside the layout, or -1 for points outside it.
		 */
		int hitIndex(int x, int y) {
			int len = dragLayout.getChildCount();
			Rect temp = new Rect();
			for(int i = len - 1; i >= 0; i--) {
				View tv = dragLayout.getChildAt(i);
				int top = tv.getTop() - dragLayout.getScrollY();
				int bottom = tv.getBottom() - dragLayout.getScrollY();
				temp.set(tv.getLeft(), top, tv.getRight(), bottom);
				if(temp.contains(x, y)) return i;
			}
			temp.set(0, 0, dragLayout.getWidth(), dragLayout.getHeight());
			if(temp.contains(x, y)) return -2;
			else return -1;
		}
		
		/**
		 * Returns the topmost child whose bounds intersect r, which can be the dragged child
		 * itself since it has not moved yet. With no overlap it returns -2 if r lies fully inside
		 * the layout and -1 otherwise. temp is reset each pass because intersect overwrites it.
		 */
		int findOverlap(Rect r) {
			int len = dragLayout.getChildCount();
			Rect temp = new Rect();
			for(int i = len - 1; i >= 0; i--) {
				View tv = dragLayout.getChildAt(i);
				int top = tv.getTop() - dragLayout.getScrollY();
				int bottom = tv.getBottom() - dragLayout.getScrollY();
				temp.set(tv.getLeft(), top, tv.getRight(), bottom);
				if(temp.intersect(r)) return i;
			}
			temp.set(0, 0, dragLayout.getWidth(), dragLayout.getHeight());
			if(temp.contains(r)) return -2;
			else return -1;
		}
		
		/**
		 * A drop in the row that is the button's own group skips the room check. A drop into
		 * another row requires hasRoom first. If removal returns null, the set is left unchanged;
		 * otherwise the button is reinserted at the drop position.
		 */
		void dropAt(int x, int y, int pos) {
			RemoconButton rc;
			if(pos < 0)
				return;
			
			int cX = x;
			int cY = y;

			if(gridAdapter.buttonSet.rowAt(cX, cY) == gridAdapter.buttonSet.groupOf(pos)) {
				rc = gridAdapter.buttonSet.removeAt(pos);
				if(rc == null) return;
			} else {
				if(!gridAdapter.buttonSet.hasRoom(cX, cY)) return;
				rc = gridAdapter.buttonSet.removeAt(pos);
				if(rc == null) return;
			}
			gridAdapter.buttonSet.insertByPosition(cX,cY,rc);
		}

		/**
		 * Converts the caller's coordinates into the drag layout's space and wraps the hit child
		 * and its index; returns null for empty space or for points outside.
		 */
		public HitResult hitResult(int outerX, int outerY)
		{
			Rect r2 = new Rect();
			int x = outerX - getLeft();
			int y = outerY - dragLayout.getTop();
			int idx = hitIndex(x, y);
			if(idx < 0) return null;
			
			View v = dragLayout.getChildAt(idx);
			return new HitResult(4, idx, 0, v);
		}
	}

	/**
	 * Bar below the button area. Slot 0 of the position and size tables holds the hotkey button,
	 * and slots 1 to 4 hold the four command buttons. The index arrays map each button to its
	 * slot.
	 */
	private class ButtonBar extends AbsoluteLayout {

		final Point [] positions = { new Point(5,5), new Point(62,10), new Point(127,10), new Point(192,10), new Point(257,10), new Point(315,5) };
		final Point [] sizes = { new Point(50,50), new Point(60,40), new Point(60,40), new Point(60,40), new Point(60,40), new Point(50,50) };
		int [] buttonIndices = {1, 2, 3, 4};
		int[] fixedIndices = { 0 };
		String [] labels = {"","","",""};
		RemoconButton2 buttons[] = new RemoconButton2[buttonIndices.length];
		RemoconButton2 hotkeyButtons[] = new RemoconButton2[fixedIndices.length];
		int spacing = 0;
		Handler handler;

		private Context context;
		

		/**
		 * For each of the four buttons, it swaps in a fresh view bound to the data button at row
		 * 28 and marks that data button reserved, so layoutButtons leaves it out of the drag area.
		 * Buttons without command data become black placeholders with a dark label.
		 */
		void refreshButtons(){
			setBackgroundColor(Color.BLACK);
			for(int i = 0; i < buttonIndices.length; i++)
			{
				RemoconButton2 b2Old = buttons[i];
				if(b2Old != null) 
					removeView(b2Old);
				
				// With four buttons, row is always 0, so i = 3 reads data row 28, column 3.
				int row = i / 4;
				int col = i % 4;
				
				RemoconButton btn = remoconData.getOrCreate(row + 28, col);
				btn.reserved = 1;
				// getOrCreate can return a button that is not in the list yet; such a button and
				// one whose command has no data both get the placeholder.
				if(remoconData.indexOf(btn) == -1 || btn.getExtra().hasData() == false) {
					buttons[i] = new RemoconButton2(context);
					buttons[i].setText(labels[i]);
					buttons[i].setBackgroundColor(Color.BLACK);
					buttons[i].setTextColor(Color.DKGRAY);
						
				} else {
					if(buttons[i] == null) {
						buttons[i] = new RemoconButton2(context);
					}
					Bitmap b;
					// The face comes from the button's stored image; without one, it comes from a
					// bundled resource, chosen by whether the button has a name, and the text
					// color is set to -1.
					if(btn.data != null) {
						b = AppUtil.decodeBitmap(btn.data);
					} else {
						buttons[i].setBackgroundColor(Color.BLACK);
						if(!btn.getName().isEmpty()){
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 1;
							opts.inScaled = false;
							b = BitmapFactory.decodeResource(context.getResources(), R.drawable.menu_btn_normal, opts);
						}else{
							BitmapFactory.Options opts = new BitmapFactory.Options();
							opts.inSampleSize = 1;
							opts.inScaled = false;
							b = BitmapFactory.decodeResource(context.getResources(),	R.drawable.button_normal, opts);
						}
						btn.textColor = -1;
					
					}			
					StateListDrawable sld  = new StateListDrawable();
					// The pressed face differs from the normal one only in the fourth and fifth
					// arguments; both come from the same source bitmap.
					Drawable normal = new BitmapDrawable(AppUtil.drawScaledTextBitmap(b, btn.width, btn.height, 0, 0, 0, "", btn.textColor, 0));
					Drawable pressed = new BitmapDrawable(AppUtil.drawScaledTextBitmap(b, btn.width, btn.height, 4, 4, 0, "", btn.textColor, 0));
					
					// The source bitmap is recycled only after both faces have been drawn from it.
					b.recycle();
				
					final Drawable d = normal;
					final Drawable dr = pressed;
			
					sld.addState(new int[]{android.R.attr.state_pressed}, dr);
					sld.addState(new int[]{}, d);

					buttons[i].setBackground(sld);
	
					buttons[i].setText(btn.getName());
					buttons[i].setRemoconBtn(btn);
					buttons[i].setTextColor(btn.textColor);
					buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX , AppUtil.scaleY(14));
				}
				buttons[i].setId(i);
				buttons[i].setGravity(Gravity.CENTER);
				int p = buttonIndices[i];
				
				buttons[i].setPadding(0, 0, 0, 0);
				addView(buttons[i], new PositionLayoutParams(sizes[p].x, sizes[p].y, positions[p].x, positions[p].y));
				
				// A tap sends the button's command unless its type is TYPE_NO_COMMAND. Outside
				// modes 4 to 6 it needs the dongle flag, which one device model string forces on,
				// and an empty sample queue; in modes 4 to 6 it needs an empty IR queue. A busy
				// queue drops the tap without sound; otherwise the key sound plays even when no
				// command is sent.
				buttons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						RemoconButton2 btn = (RemoconButton2)view;
						RemoconButton targetBtn = null;
				   	  	
						targetBtn = btn.remoconButton;
						if(null != targetBtn)
						{
							RemoteCommand cmd = targetBtn.getExtra();
							if(cmd != null) {
								if(cmd.type != RemoteCommand.TYPE_NO_COMMAND) {
									if(MyRemocon.mode != 4 && MyRemocon.mode != 5 && MyRemocon.mode != 6) {
										if(Build.MODEL.contains("SM-G720")) {
											MyRemoconActivity.jackDonglePlugged = true;
											MyRemocon.useDefault = true;
										}
										if(!MyRemoconActivity.jackDonglePlugged) {
											AppUtil.showDongleDialog(context);
											return;
										}
										else if(!SignalPlayer.sampleQueue.isEmpty())
											return;
									} else if(!IrTransmitter.queue.isEmpty())
										return;
									MyRemoconActivity.outputSwingRemoconData(cmd);
								}
								MyRemoconActivity.instance.playSound(MyRemoconActivity.keyVibrateMs);
							}
						}
					}
				});
				
				// A button is clickable only when its command holds data, so placeholders cannot
				// be pressed.
				if(btn.getExtra().hasData()) {
					buttons[i].setEnabled(true);
				} else {
					buttons[i].setEnabled(false);
				}
			}
		}
		
		/**
		 * Builds only the hotkey button; the four command buttons first appear when refreshButtons
		 * runs from rebuild or from a handler message. The hotkey button opens HotkeyDialog with
		 * the current bar buttons handed over through a static field and this layout's instance as
		 * the callback.
		 */
		ButtonBar(Context c) {
			super(c);
			context = c;
			setBackgroundColor(Color.BLACK);
			for(int i = 0; i < fixedIndices.length; i++) {
				hotkeyButtons[i] = new RemoconButton2(context);

				StateListDrawable sld  = new StateListDrawable();
				Bitmap b = BitmapFactory.decodeResource(context.getResources(),R.drawable.hotkeyplus);
				Bitmap rp = BitmapFactory.decodeResource(context.getResources(), R.drawable.hotkeyplus_press);

				int p = fixedIndices[i];
				final Drawable d = new BitmapDrawable(b);
				final Drawable dr = new BitmapDrawable(rp);

				sld.addState(new int[]{android.R.attr.state_pressed}, dr);
				sld.addState(new int[]{}, d);

				hotkeyButtons[i].setBackgroundDrawable(sld);

				hotkeyButtons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						HotkeyDialog.savedButtons = buttonBar.buttons;
						HotkeyDialog dlg = new HotkeyDialog(context, instance);
						dlg.show();
					}
				});
				
				addView(hotkeyButtons[i], new PositionLayoutParams(sizes[p].x, sizes[p].y, positions[p].x, positions[p].y));
			}


			// Lets other code ask for a refresh through a message, so refreshButtons runs later on
			// this handler's looper.
			handler = new Handler() {
				public void handleMessage(Message msg) {
					switch (msg.what) {
				   	 	case 0:
				   	 		refreshButtons();
				   	 		break;
					}
				};
			};
		}
	};	// ButtonBar

	/**
	 * Runs the dialog's result through itemHandler, so case 4 below handles it.
	 */
	@Override
	public void onKeyResult(Message msg)
	{
		itemHandler.sendMessage(msg);
	}

	/**
	 * Messages: 0 starts a drag in edit mode, 1 relays the buttons out and shows the bar only in
	 * use mode, 2 refreshes the bar, 3 sends the command of the button view in msg.obj, and 4
	 * stores or resets bar buttons from the hotkey dialog.
	 */
	Handler itemHandler = new Handler() {
		   public void handleMessage(android.os.Message msg) {
		   	 switch(msg.what) {
		   	 	case 0:
		   	 		if(!MyRemocon.useMode)
		   	 			dragging = true;
		   	 		break;
		   	 	case 1:
		   		 	layoutButtons();
		   		 	if(MyRemocon.useMode) buttonBar.setVisibility(View.VISIBLE);
		   		 	else buttonBar.setVisibility(View.INVISIBLE);
		   		 	break;
		   	 	case 2:
		   	 		buttonBar.refreshButtons();
		   	 		break;
		   	 	case 3:
		   	 		RemoconButton2 btn = (RemoconButton2)msg.obj;
						// This null check comes before remoconButton.type is read below.
						if (btn.remoconButton == null || btn.remoconButton.getExtra() == null) return;
		   	 		byte extCode = btn.remoconButton.type;
					RemoconButton targetBtn = null;

					
					targetBtn = btn.remoconButton;
					if(null != targetBtn)
					{
						RemoteCommand cmd = targetBtn.getExtra();
						if(cmd != null) {
							if(cmd.type != RemoteCommand.TYPE_NO_COMMAND) {
								if(MyRemocon.mode != 4 && MyRemocon.mode != 5 && MyRemocon.mode != 6) {
									if(Build.MODEL.contains("SM-G720")) {
										MyRemoconActivity.jackDonglePlugged = true;
										MyRemocon.useDefault = true;
									}
									if(!MyRemoconActivity.jackDonglePlugged) {
										AppUtil.showDongleDialog(context);
										return;
									}
									else if(!SignalPlayer.sampleQueue.isEmpty())
										return;
								} else if(!IrTransmitter.queue.isEmpty())
									return;
								MyRemoconActivity.outputSwingRemoconData(cmd);
							}

							// The key sound plays for any button that has a command object,
							// including TYPE_NO_COMMAND. A copy of the pressed button is then
							// wrapped in a new view and stored in MyRemocon.helper.
							MyRemoconActivity.instance.playSound(MyRemoconActivity.keyVibrateMs);

							final RemoconButton rBtn = btn.remoconButton;

							if (rBtn != null) {
								RemoconButton copyBtn = rBtn.copy();
								RemoconButton2 helper = new RemoconButton2(context);
								helper.setRemoconBtn(copyBtn);
								MyRemocon.helper = helper;
							}
						}
					}
		   	 		break;
				case 4:
					// other arg1 values also refresh the button bar
					boolean changed = true;
					// msg.obj must hold at least four buttons. Each non-null entry is copied into
					// data row 28, column i; when captions has a non-empty entry at i, it becomes
					// the copy's name.
					if(msg.arg1 == 0) { //save
						RemoconButton[] rBtnArr = (RemoconButton[])msg.obj;
                        changed = false;
                        for(int i = 0; i < 4; i++) {
							int row = i / 4;
							int col = i % 4;
                            RemoconButton rBtn = rBtnArr[i];
							if(rBtn != null) {
								RemoconButton saveBtn;
								if(rBtn != null) {
									saveBtn = rBtn.copy();
								} else {
									saveBtn = new RemoconButton();
								}
								RemoconLayout.this.remoconData.putPadded(row + 28, col, saveBtn);
								if(RemoconLayout.this.captions != null && RemoconLayout.this.captions[i] != null && RemoconLayout.this.captions[i].length() > 0) {
									saveBtn.setName(RemoconLayout.this.captions[i]);
								}
							}
							changed = true;
						}
					}else if (msg.arg1 == 2) { //remove
						RemoteCommand[] cmdArr = (RemoteCommand[]) msg.obj;
                        changed = false;
						for (int i = 0; i < 4; i++) {
							if(cmdArr[i] == null || !cmdArr[i].hasData())
								continue;
							int row = i / 4;
							int col = i % 4;
							RemoconButton rBtn = RemoconLayout.this.remoconData.getOrCreate(row + 28,col);
							if(rBtn != null) {
								rBtn.setExtra(cmdArr[i]);
							}else {
								rBtn = new RemoconButton();
								rBtn.setExtra(cmdArr[i]);
								remoconData.putPadded(row + 28, col, rBtn);
							}
							Bitmap b;
							switch (i) {
								case 0:
									b = BitmapFactory.decodeResource(context.getResources(), AppUtil.getButtonImageA());
									rBtn.data = AppUtil.compressBitmap(b, Bitmap.CompressFormat.PNG, 100);
									if(b != null) b.recycle();
									break;
								case 1:
									b = BitmapFactory.decodeResource(context.getResources(), AppUtil.getButtonImageB());
									rBtn.data = AppUtil.compressBitmap(b, Bitmap.CompressFormat.PNG, 100);
									if(b != null) b.recycle();
									break;
								case 2:
									b = BitmapFactory.decodeResource(context.getResources(), AppUtil.getButtonImageC());
									rBtn.data = AppUtil.compressBitmap(b, Bitmap.CompressFormat.PNG, 100);
									if(b != null) b.recycle();
									break;
								case 3:
									b = BitmapFactory.decodeResource(context.getResources(), AppUtil.getButtonImageD());
									rBtn.data = AppUtil.compressBitmap(b, Bitmap.CompressFormat.PNG, 100);
									if(b != null) b.recycle();
									break;
								default:
									break;
							}
							rBtn.setName("");
							changed = true;
						}
					}
                    // A bar refresh is queued through ButtonBar's handler rather than run at once.
                    if(changed)
					    RemoconLayout.this.buttonBar.handler.sendEmptyMessage(0);
                    break;
		   	 }
		   }
	};
		   
	/**
	 * Messages: 0 arms longPressReady in edit mode, 1 rebuilds and redraws the drag area, and 3
	 * and 4 turn the main screen's alert mode on or off. Any other value is ignored.
	 */
	Handler screenHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if(!MyRemocon.useMode)
						longPressReady = true;
					break;
				case 1:
					rebuild();
					dragLayout.invalidate();
					break;
				case 3:
					MainScreenView.instance.setAlertMode(true);
					MainScreenView.instance.requestLayout();
					break;
				case 4:
					MainScreenView.instance.setAlertMode(false);
					MainScreenView.instance.requestLayout();
					break;
			}
		};
	};
	
	RemoconLayout(Context context) {
		super(context);
		this.context = context;
		// init runs before instance is assigned, so during init the static still refers to the
		// previous layout, or null on first use.
		init(context);
		instance = this;
	}

}
