/*
 * Builds a two-pane screen, with a source list on the left and a page grid on the right, inside
 * one horizontal container. It intercepts touches so a list button that holds data can be dragged
 * onto a grid slot. On ACTION_DOWN it records the pressed list item. On ACTION_MOVE it highlights
 * grid items by sending message 0 to the new item's handler and 1 to the old one's. On ACTION_UP
 * it clears the highlights and copies the source's signal data onto the target slot. mainHandler
 * links the two panes, so list events can change the grid's mode or ask the grid to refresh.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class UploadLayout extends AbsoluteLayout {
	final String layoutName = "UploadLayout";
	public SourceListView sourceList = null;
	public PageGridView pageGrid = null;

	/**
	 * Last constructed layout; each new UploadLayout overwrites it.
	 */
	static UploadLayout instance;
	LinearLayout container = null;
	
	/**
	 * 1 while a press on a list item with data is active, otherwise 0; ACTION_MOVE highlights only
	 * when this is 1.
	 */
	int state = 0;
	int pendingMode = 1;
	HitResult highlighted = null;
	/**
	 * Grid item currently highlighted during a drag; ACTION_UP sends it message 1 and clears it.
	 */
	HitResult lastHit = null;
	/**
	 * List item hit on ACTION_DOWN; it stays null if nothing was hit or the hit button's extra has
	 * no data.
	 */
	HitResult pressedHit = null;
	int backgroundColor = Color.BLACK;
	
	private TextView titleView = null;
	private Button[] buttons = null;
	
	public Context context = null;
	
	protected boolean longPressed = false;
	public long lastTouchTime = 0;
	
	public UploadLayout(Context context) {
		super(context);
		this.context = context;
		instance = this;
				
		Point p1 = new Point(0, 0);
		Point p2 = new Point(240, 0);
		Point[] pt = new Point[2];
		// Both panes get the same size: 240 wide and largeWidth - 50 tall, each scaled by AppUtil.
		pt[0] = new Point(240, MyRemocon.largeWidth - 50);
		pt[1] = new Point(240, MyRemocon.largeWidth - 50);
		container = new LinearLayout(this.context);
		container.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AppUtil.scaleX(pt[0].x), AppUtil.scaleY(pt[0].y));
		sourceList = new SourceListView(this.context);
		sourceList.setUpdateHandler(mainHandler);
		sourceList.setBackgroundColor(0xFFF8F8F8);
		sourceList.setPadding(0, 0, 0, 0);
		container.addView(sourceList, params);
		
		pageGrid = new PageGridView(this.context);
		pageGrid.setMainHandler(mainHandler);
		pageGrid.setBackgroundColor(0xFFF8F8F8);
		pageGrid.setPadding(0, 0, 0, 0);
		params = new LinearLayout.LayoutParams(AppUtil.scaleX(pt[1].x), AppUtil.scaleY(pt[1].y));
		container.addView(pageGrid, params);
		
		params = new LinearLayout.LayoutParams(
				AppUtil.scaleX(MyRemocon.smallWidth), AppUtil.scaleY(MyRemocon.largeWidth));
		addView(container, params);
		// The grid's starting mode mirrors the list's first-mode check.
		pageGrid.setMode(sourceList.isFirstModeChecked());
	}
	
	

	Handler mainHandler =new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Case 0 has no break, so after syncing the grid mode it also sends the grid refresh
			// of case 1.
			case 0:
				pageGrid.setMode(sourceList.isFirstModeChecked());
			case 1:
				pageGrid.updateHandler.sendEmptyMessage(0);
				break;
			case 2:
			case 4:
				int w = MyRemocon.smallWidth;
				break;
			}
		}
	};
	
	View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View arg0) {
			if (!longPressed) {
				longPressed = true;
			}
			// Returning false leaves the long click unconsumed.
			return false;
		}
	};
	
	public void setActivityTitleHandler(Handler titleHandler) {
		pageGrid.setActivityTitleHandler(titleHandler);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Rect src_area;
		Rect map_area;
		final int x = (int)ev.getX();
		final int y0 = (int)ev.getY();
		// y1 and y hold the same value, the touch y relative to the container. The pane rects
		// below are shifted by container.getTop() and tested with y0, while the panes' own hit
		// tests take container-relative y.
		final int y1 = y0 - container.getTop();
		final int y = (int)ev.getY() - container.getTop();
		// 선택상태 초기화.
		AppUtil.commandSent = 0;
		lastTouchTime = System.currentTimeMillis();
	
		src_area = new Rect();
		src_area.set(sourceList.getLeft(), sourceList.getTop() + container.getTop(), 
				sourceList.getRight(), sourceList.getBottom() + container.getTop());
		map_area = new Rect();
		map_area.set(pageGrid.getLeft(), pageGrid.getTop() + container.getTop(),
				pageGrid.getRight() , pageGrid.getBottom() + container.getTop());
		
		// Outside the list's first mode, touches pass straight to the children.
		if ( !sourceList.isFirstModeChecked() )
			return false;
		int action = ev.getAction();
		switch( action ) {
		case MotionEvent.ACTION_DOWN:
			pageGrid.dragging = false;
			pageGrid.layoutPending = false;
			pressedHit = null;
			if ( src_area.contains(x, y0) ) {
				HitResult hit = this.sourceList.hitTestButton(x, y1);
				pressedHit = hit;
				if ( pressedHit != null ) {
					RemoconButton btn = SourceListView.current.adapter.getButton(pressedHit.index);
					// A press counts as a drag source only when the button's extra has data;
					// otherwise pressedHit is dropped and state falls back to 0.
					if ( btn.getExtra().hasData() == true )
						state = 1;
					else
						pressedHit = null;
				}
			}
			else {
				state = 0;
			}
			if ( pressedHit == null) {
				state = 0;
			}
			return false;
		case MotionEvent.ACTION_MOVE:
			if ( map_area.contains(x, y0) ) {
				if ( state == 1 && sourceList.locked ) {
					int mode = pageGrid.findDropZone(x, y);
					// With state already 1 here, drop zone 0 or 1 allows highlighting.
					if ( (mode == 0 && state == 1) || mode == 1 ) {
						// The scroll panel's scrollY is added so the touch maps into the grid's
						// scrolled content.
						HitResult hit = pageGrid.findItemAt(x, y + pageGrid.scrollPanel.getScrollY());
						if ( hit != null ) {
							RemoconButton2 dest = (RemoconButton2)hit.view;
							// Message 0 highlights the item under the finger; when the index
							// changes, the previous item gets 1 and lastHit moves.
							if ( lastHit != null ) {
								if ( lastHit.index != hit.index ) {
									dest.getHandler().sendEmptyMessage(0);
									RemoconButton2 until = (RemoconButton2)lastHit.view;
									until.getHandler().sendEmptyMessage(1);
									lastHit = hit;
								}
								else
									dest.getHandler().sendEmptyMessage(0);
							}
							else {
								dest.getHandler().sendEmptyMessage(0);
								lastHit = hit;
							}
						}
					}
				}
			}
			return false;
		case MotionEvent.ACTION_UP:
			if ( highlighted != null) {
				RemoconButton2 reset = (RemoconButton2)highlighted.view;
				reset.getHandler().sendEmptyMessage(1);
				highlighted = null;
			}
			// lastHit 초기화
			if ( lastHit != null) {
				RemoconButton2 reset = (RemoconButton2)lastHit.view;
				reset.getHandler().sendEmptyMessage(1);
				lastHit = null;
			}
			if ( map_area.contains(x, y0) ) {
				HitResult hit = pageGrid.findItemAt(x, y + pageGrid.scrollPanel.getScrollY());
				if ( hit != null ) {
					// Data is copied only from a kind 4 source onto a kind 4 target.
					if ( pressedHit != null && pressedHit.kind == 4 ) {
						RemoconButton temp_from = SourceListView.current.adapter.getButton(pressedHit.index);
						temp_from = temp_from.copy();
						RemoconButton to = PageGridView.current.adapter.getRemoconAt(hit.index);
						if ( hit.kind == 4 ) {
							if ( temp_from.getExtra() != null &&
									temp_from.getExtra().type != RemoteCommand.TYPE_SEND_COMMAND ) {
								RemoteCommand extra = null;
								// Signal 데이터가 있는 경우.
								if ( temp_from.getExtra().type == 10 || temp_from.getExtra().type == 12 ||
										temp_from.getExtra().type == 9 || temp_from.getExtra().type == 11 ) {
									extra = temp_from.getExtra();
									to.setExtra(extra);
								}
								else {
 									// buildSignal returns a list whose element 1 is a short[] of
 									// timing values; only that array is loaded into IrTimingData.
 									// A null result leaves the target's extra unchanged.
 									ArrayList result = IrTransmitter.buildSignal(temp_from.getExtra(), false);
									if ( result != null ) {
										Integer signal = (Integer)result.get(0);
										short[] rep = (short[])result.get(1);
										// 최종 패킷 설정.
										IrTimingData info = new IrTimingData();
										info.fromShorts(rep, rep.length);
										extra = new RemoteCommand();
										extra.setTimingData(info);
										to.setExtra(extra);
									}									
								}
								// Set even when buildSignal returned null.
								to.visible = true;
							}
							// The grid is refreshed for any kind 4 target, even when the source's
							// type was TYPE_SEND_COMMAND.
							mainHandler.sendEmptyMessage(1);
						}
					}
				}
			}

			return false;
		case MotionEvent.ACTION_CANCEL:
			break;
		}
		// ACTION_CANCEL and any other action reach here; returning true intercepts the gesture
		// from the children.
		return true;
	}	
}
