/*
 * Presents a dialog for choosing one remote button, built on an absolutely positioned layout whose
 * widgets are placed from shared tables of cell positions and sizes. A spinner picks which
 * remote's buttons fill the grid at the bottom, and tapping a grid button copies it into a
 * one-item strip above. The dialog's buttons clear that strip, confirm it, copy in the button held
 * by the shared helper, open a help page or close. Confirming, confirming an empty strip and
 * closing all go through a result callback, which sends the outcome to the caller's handler with
 * the dialog's mode and then dismisses. The most recent dialog and its layout are kept in static
 * fields, which updateItems uses.
 */
package com.lorvania.sremoconlite;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class SlotDialog extends Dialog {
	/**
	 * Replaced by each new dialog and cleared whenever a result is delivered.
	 */
	static SlotDialog instance;
	public Handler handler;
	private Context context;
	public int mode;
	
	/**
	 * Static, so updateItems reaches the layout of the most recently constructed dialog.
	 */
	static HotkeyLayout layout;
	/**
	 * Eleven cells, indexed 0 to 10, shared by the position, size and label tables; cell 9, for
	 * example, is 380 by 50 at (10, 305).
	 */
	final static Point[] cellPositions = { new Point(10,5), new Point(180,5), new Point(280,5), new Point(340,5), new Point(10,70), new Point(10,120), new Point(10,195), new Point(105,195), new Point(10,255), new Point(10,305), new Point(10,365) };
	final static Point[] cellSizes = { new Point(140,60), new Point(80,60), new Point(50,50), new Point(50,50), new Point(380,50), new Point(380,60), new Point(110,50), new Point(140,50), new Point(380,50), new Point(380,50), new Point(380,300) };
	/**
	 * These arrays assign cells to widget kinds; a button's index in buttonCells is also its tag,
	 * so tag 4 sits in cell 9.
	 */
	final static int[] buttonCells = { 0, 1, 2, 3, 9 };
	final static int[] spinnerCells = { 7 };
	final static int[] textCells = { 4, 6, 8 };
	/**
	 * Cell 5 holds the selected-item strip and cell 10 holds the button grid.
	 */
	final static int[] bottomCells = { 5, 10 };
	
    public void updateItems(ArrayList items) {
    	layout.slotView.setItemList(items);
    }

	public SlotDialog(Context context, Handler handler, int mode) {
		super(context);
		this.handler = handler;
		this.context = context;
		this.mode = mode;
		instance = this;
		
		// Codes 0, 1 and 2 become message what 2, 0 and 3, each carrying the data and the mode in
		// arg1; with no handler the dialog only clears instance and closes.
		ResultCallback callback = new ResultCallback() {
			@Override
				public void onResult(int code, Object data) {
					// result code:
					// 0 = no item selected
					// 1 = item selected
					// 2 = closed
					switch (code) {
						case 0:
							if (SlotDialog.this.handler == null) {
								SlotDialog.instance = null;
								SlotDialog.this.dismiss();
							} else {
								Message msg = new Message();
								msg.what = 2;
								msg.obj = data; // no data
								msg.arg1 = SlotDialog.this.mode;
								SlotDialog.this.handler.sendMessage(msg);
								SlotDialog.instance = null;
								SlotDialog.this.dismiss();
							}
							break;
						case 1:
							if (SlotDialog.this.handler == null) {
								SlotDialog.instance = null;
								SlotDialog.this.dismiss();
							} else {
								Message msg = new Message();
								msg.what = 0;
								msg.obj = data; // RemoconButton
								msg.arg1 = SlotDialog.this.mode;
								SlotDialog.this.handler.sendMessage(msg);
								SlotDialog.instance = null;
								SlotDialog.this.dismiss();
							}
							break;
						case 2:
							if (SlotDialog.this.handler == null) {
								SlotDialog.instance = null;
								SlotDialog.this.dismiss();
							} else {
								Message msg = new Message();
								msg.what = 3;
								msg.obj = data;
								msg.arg1 = SlotDialog.this.mode;
								SlotDialog.this.handler.sendMessage(msg);
								SlotDialog.instance = null;
								SlotDialog.this.dismiss();
							}
							break;
					}
				}
			};
			
			// The layout is created and stored in the static field here, before onCreate runs.
			setContentView(layout = new HotkeyLayout(getContext(), callback));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		final TextView title;
		// Title styling is applied before super.onCreate: light text on a dark bar, centred, with
		// a size scaled from 22.
		setTitle(AppUtil.getStringRes(R.string.hotkey_select));
		title = (TextView)findViewById(android.R.id.title);
		title.setTextColor(0xFFF5F5F5);
		title.setBackgroundColor(0xFF161616);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
		
		super.onCreate(savedInstanceState);
	}
	
	private static class HotkeyLayout extends AbsoluteLayout {
		private Context context;
		
		private ItemStripView slotView = null;
		private RemoconGridView pageView = null;
		private ResultCallback callback;
		Handler handler = null;
		ArrayList<Integer> items = new ArrayList<Integer>();
		
		/**
		 * Indexed by cell rather than by widget; the empty entries belong to cells whose widgets
		 * set no text.
		 */
		String[] labels = {
			AppUtil.getStringRes(R.string.make_gr_btn_item01), 
			AppUtil.getStringRes(R.string.make_gr_btn_item02),
			"",
			"",
			AppUtil.getStringRes(R.string.make_gr_btn_comment01),
			"",
			AppUtil.getStringRes(R.string.remocon_name),
			"",
			AppUtil.getStringRes(R.string.make_gr_btn_comment02),
			AppUtil.getStringRes(R.string.last_click_button),
			""};
		
		/**
		 * Indexed by button order i rather than by cell, and paired entry for entry with
		 * pressedIcons.
		 */
		int[] buttonIcons = { 
			R.drawable.btn_noselector_n,
			R.drawable.btn_noselector_n,
			R.drawable.help_icon_n,
			R.drawable.btn_exit_n,
			R.drawable.btn_noselector_n,
			R.drawable.btn_noselector_n,
			R.drawable.btn_noselector_n,
			R.drawable.btn_noselector_n };

		int[] pressedIcons = { 
			R.drawable.btn_noselector_p,
			R.drawable.btn_noselector_p,
			R.drawable.help_icon_p,
			R.drawable.btn_exit_p,
			R.drawable.btn_noselector_p,
			R.drawable.btn_noselector_p,
			R.drawable.btn_noselector_p,
			R.drawable.btn_noselector_p };
		
		Button[] buttons = null;
		TextView[] textViews = null;
		Spinner[] spinners = null;
		Bitmap normalBitmap = null;
		Bitmap pressedBitmap = null;
		Bitmap scaledBitmap = null;
		Bitmap cachedBitmap = null;
		StateListDrawable stateDrawable = null;
		Bitmap normalScaled = null;
		Bitmap pressedScaled = null;
		Bitmap focusBitmap = null;
		Bitmap selectedBitmap = null;
		BitmapDrawable normalDrawable = null;
		BitmapDrawable pressedDrawable = null;
		BitmapDrawable focusDrawable = null;
		BitmapDrawable selectedDrawable = null;
		
		/**
		 * Receives selections from the two child views, told apart by arg1: the grid is created
		 * with 1 and the strip with 0. Mode 1 replaces the strip's content with a copy of the grid
		 * button at arg2, and mode 0 removes the strip item at arg2.
		 */
		Handler messageHandler = new Handler() {
				@Override
					public void handleMessage(Message msg) {
						
						switch (msg.what) {
							case 0:
							{
								int mode = msg.arg1;
								if (mode == 1) {
									RemoconData page = pageView.page;
									RemoconButton btn = page.getAt(msg.arg2);
									slotView.items.clear();
									slotView.items.add(btn.copy());
									// After changing the list the strip's own handler is notified,
									// with 1 after adding and 2 after removing or clearing.
									slotView.messageHandler.sendEmptyMessage(1);
								} else if (mode == 0) {
									slotView.items.remove(msg.arg2);
									slotView.messageHandler.sendEmptyMessage(2);
								}
							}
							break;
						}
					}
			};
		
		HotkeyLayout(Context context, ResultCallback callback) {
			super(context);
			this.context = context;
			this.callback = callback;
			
			setBackgroundColor(0xff646464);
			
			buttons = new Button[buttonCells.length];
			textViews = new TextView[textCells.length];
			
			setPadding(AppUtil.scaleX(10),
					   AppUtil.scaleY(10),
					   AppUtil.scaleX(10),
					   AppUtil.scaleY(10));
			
			for (int i = 0; i < buttonCells.length; i++) {
				int cell = buttonCells[i];
				buttons[i] = new Button(this.context);
				// The label comes from the cell, the icons from the button index i, and the tag i
				// drives the click switch below.
				buttons[i].setText(labels[cell]);
				buttons[i].setTag(i);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				buttons[i].setBackgroundColor(0xffeeeeee);
				buttons[i].setTextColor(0xFF000000);
				
				// select image
				stateDrawable = new StateListDrawable();
				
				// The decoded originals are scaled to the cell size and then recycled, so only the
				// scaled copies stay alive.
				normalBitmap = BitmapFactory.decodeResource(context.getResources(), buttonIcons[i]);
				pressedBitmap = BitmapFactory.decodeResource(context.getResources(), pressedIcons[i]);
				normalScaled = AppUtil.createRoundedBitmap(normalBitmap, cellSizes[cell].x, cellSizes[cell].y, 0, 0);
				pressedScaled = AppUtil.createRoundedBitmap(pressedBitmap, cellSizes[cell].x, cellSizes[cell].y, 0, 0);
				normalBitmap.recycle();
				pressedBitmap.recycle();
				normalDrawable = new BitmapDrawable(normalScaled);
				pressedDrawable = new BitmapDrawable(pressedScaled);
				stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
				stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
				stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
				// The empty state set matches every state, so it is added last as the fallback,
				// because StateListDrawable uses the first entry that matches.
				stateDrawable.addState(new int[]{}, normalDrawable);
				buttons[i].setBackgroundDrawable(stateDrawable);
				
				addView(buttons[i], 
							new PositionLayoutParams(
								cellSizes[cell].x,
								cellSizes[cell].y,
								cellPositions[cell].x,
								cellPositions[cell].y));
				
				buttons[i].setOnClickListener(new OnClickListener() {
						@Override
							public void onClick(View v) {
								int id = (Integer) v.getTag();
								switch (id) {
									case 0: // delete item
										// The strip is only notified when there was something to
										// clear.
										if (slotView.items.size() > 0) {
											slotView.items.clear();
											slotView.messageHandler.sendEmptyMessage(2);
										}
										break;
									case 1:
										// Confirming returns the strip's single item with code 1,
										// or code 0 with no data when the strip is empty.
										if (slotView.items.size() > 0) {
											callback.onResult(1, slotView.items.get(0));
										} else {
											callback.onResult(0, null);
										}
										break;
									case 2:
										{
											Locale.getDefault().getLanguage();
											
											AppUtil.commandSent = 1;
											AppUtil.retryCount = 0;
											// The help page is started from the main activity's
											// static instance rather than from this dialog's
											// context.
											Intent i = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
											i.putExtra("path", "https://manual.example/man/kmanual.html#a4_7_2");
											i.putExtra("title", AppUtil.getStringRes(R.string.temp_title));
											MyRemoconActivity.instance.startActivity(i);
										}
										break;
									case 3:
										callback.onResult(2, null);
										break;
									case 4:
										// Only copies the helper's button when the helper, its
										// extra and the extra's data are all present; the strip
										// then holds just that copy.
										if (MyRemocon.helper != null && 
											MyRemocon.helper.remoconButton.getExtra() != null &&
											MyRemocon.helper.remoconButton.getExtra().hasData()) {
											if (slotView.items.size() > 0) slotView.items.clear();
											slotView.items.add(MyRemocon.helper.remoconButton.copy());
											slotView.messageHandler.sendEmptyMessage(1);
										}
										break;
								}
							}
					});
			}
			
			spinners = new Spinner[spinnerCells.length];
			
			for (int i = 0; i < spinnerCells.length; i++) {
				final int cell = spinnerCells[i];
				spinners[i] = new Spinner(this.context);
				spinners[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				spinners[i].setTag(i);
				spinners[i].setPadding(15, 3, 3, 3);
				
				ArrayList<String> spinnerStringData = new ArrayList<String>();
				
				// Entry 0 is a prompt and entry 1 is favourites, so store entry j lands at spinner
				// position j + 2 and items records j for it.
				if (i == 0) {
					spinnerStringData.add(AppUtil.getStringRes(R.string.make_gr_btn_item05));
					spinnerStringData.add(AppUtil.getStringRes(R.string.favorites));
					for (int j = 0; j < MyRemocon.getStore().getCount(); j++) {
						RemoconData page = MyRemocon.getStore().getRemocon(j);
						spinnerStringData.add(String.format("%s", (MyRemocon.getStore().getRemocon(j)).cleanName()));
						items.add(j);
					}
				}
				
				final ArrayAdapter<String> spinnerAdapter = new StringSpinnerAdapter(
					this.context,
					android.R.layout.simple_spinner_item,
					spinnerStringData
					);

				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinners[i].setAdapter(spinnerAdapter);

				// select image
				stateDrawable = new StateListDrawable();
				
				normalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_selector_n);
				pressedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_selector_p);
				normalScaled = AppUtil.createRoundedBitmap(normalBitmap, cellSizes[cell].x, cellSizes[cell].y, 0, 0);
				pressedScaled = AppUtil.createRoundedBitmap(pressedBitmap, cellSizes[cell].x, cellSizes[cell].y, 0, 0);
				normalBitmap.recycle();
				pressedBitmap.recycle();
				normalDrawable = new BitmapDrawable(normalScaled);
				pressedDrawable = new BitmapDrawable(pressedScaled);
				stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
				stateDrawable.addState(new int[]{android.R.attr.state_focused}, pressedDrawable);
				stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
				stateDrawable.addState(new int[]{}, normalDrawable);
				spinners[i].setBackgroundDrawable(stateDrawable);

				addView(spinners[i], 
							new PositionLayoutParams(
								cellSizes[cell].x,
								cellSizes[cell].y,
								cellPositions[cell].x,
								cellPositions[cell].y));

				spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
							public void onItemSelected(AdapterView arg0, View arg1, int arg2, long arg3) {
								int id = (Integer) arg0.getTag();
								// A selected id of 0 leaves the grid unchanged, id 1 loads the hot
								// remote, and any larger id k loads items.get(k - 2); for k = 3,
								// pos is 2 and items.get(1) is used.
								if (id == 0) {
									spinners[id].setSelection(arg2);
									
									// The code below reads pageView, which is only assigned later
									// in the constructor, so it relies on selections being
									// delivered after construction has finished.
									if (spinners[0].getSelectedItemId() != 0) {
										long pos = spinners[0].getSelectedItemId() - 1;
										RemoconData remoconData;
										if (pos == 0) {
											remoconData = MyRemocon.getRemoconById(RemoconPanel2.REMOCON_HOT);
											if (remoconData != null) 
												pageView.setPage(remoconData);
										} else {
											remoconData = MyRemocon.getRemoconById(items.get((int)(pos-1)));
											if (remoconData != null) 
											{
												// Zipper-type remotes are shown as a generated page
												// rather than their own buttons: one frame built
												// with 2 and 0, then one built with 4 and each index
												// up to countOptions(page2, 12), skipping any null
												// frame.
												if (remoconData.deviceType == RemoconData.DEVICE_ZIPPER) {
													RemoconData page = new RemoconData();
													RemoconData page2 = MyRemocon.cloneRemocon(remoconData);
													RemoconButton newButton = null;
													
													newButton = ExtraKeyPanel.buildStatusFrame(page2, 2, 0);
													if (newButton != null) page.addToFirstFree(newButton);
													
													int count = ExtraKeyPanel.countOptions(page2, 12);
													for (int i = 0; i < count; i++) {
														newButton = ExtraKeyPanel.buildStatusFrame(page2, 4, i);
														if (newButton != null) page.addToFirstFree(newButton);
													}
													pageView.setPage(page);
												} else
													pageView.setPage(remoconData);
											}
										}
										// Sent after every non-zero selection, even when no remote
										// was found and the grid kept its old page.
										pageView.innerHandler.sendEmptyMessage(2);
									}
								}
							}

						@Override
						public void onNothingSelected(AdapterView arg0) {
						}
					} );

				// Starts on the prompt entry; further down, the constructor moves the selection to
				// the current remote.
				spinners[i].setSelection(0);
			}
			
			for (int i = 0; i < textCells.length; i++) {
				int cell = textCells[i];
				textViews[i] = new TextView(this.context);
				textViews[i].setText(labels[cell]);
				textViews[i].setTextColor(0xffeeeeee);
				textViews[i].setPadding(0, 0, 0, 0);
				// Index 2 is cell 8, shown smaller and centred, while cells 4 and 6 are larger and
				// left-aligned.
				if (i == 2) {
					textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
					textViews[i].setGravity(Gravity.CENTER);
				} else {
					textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
					textViews[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				}
				textViews[i].setSelectAllOnFocus(true);
				
				addView(textViews[i], 
							new PositionLayoutParams(
								cellSizes[cell].x,
								cellSizes[cell].y,
								cellPositions[cell].x,
								cellPositions[cell].y));
			}
			
			int cell = bottomCells[0];
			// The strip is created with mode 0 and filled from an empty remote data object at the
			// size of cell 5.
			slotView = new ItemStripView(this.context, messageHandler, 0);
			slotView.appendItems(new RemoconData(), cellSizes[cell].x, cellSizes[cell].y, R.drawable.selection2_bg);
			
			addView(slotView,
					new PositionLayoutParams(
						cellSizes[cell].x,
						cellSizes[cell].y,
						cellPositions[cell].x,
						cellPositions[cell].y));
			
			cell = bottomCells[1];
			pageView = new RemoconGridView(this.context, messageHandler, 1);
			
			RemoconData pageData;
			
			// For a non-hot id the recorded items are searched and the spinner moves to the match
			// index plus 2; with items [0, 1, 2] and id 1 the selection becomes 3. If nothing
			// matches, the id itself plus 2 is used.
			int focusedRemoconID = MyRemocon.getCurrentRemoconId();
			int focusedRemoconInd = focusedRemoconID;
			pageData = MyRemocon.getRemoconById(focusedRemoconID);
			
			if (focusedRemoconID != RemoconPanel2.REMOCON_HOT) {
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i) == focusedRemoconID) {
						focusedRemoconInd = i;
						break;
					}
				}
				spinners[0].setSelection(focusedRemoconInd+2);
			} else {
				pageData = MyRemocon.getRemoconById(RemoconPanel2.REMOCON_HOT);
				// The hot remote selects the favourites entry at position 1.
				spinners[0].setSelection(1);
			}
			
			// The first page follows the same zipper rule as the spinner listener, and the grid is
			// then sized to cell 10.
			if (pageData.deviceType == RemoconData.DEVICE_ZIPPER) {
				RemoconData page = new RemoconData();
				RemoconData page2 = MyRemocon.cloneRemocon(pageData);
				RemoconButton newButton = null;

				newButton = ExtraKeyPanel.buildStatusFrame(page2, 2, 0);
				if (newButton != null) page.addToFirstFree(newButton);
				
				int count = ExtraKeyPanel.countOptions(page2, 12);
				for (int i = 0; i < count; i++) {
					newButton = ExtraKeyPanel.buildStatusFrame(page2, 4, i);
					if (newButton != null) page.addToFirstFree(newButton);
				}
				
				pageView.setPageSize(page, cellSizes[cell].x, cellSizes[cell].y);
			} else 
				pageView.setPageSize(pageData, cellSizes[cell].x, cellSizes[cell].y);
			
			addView(pageView,
				new PositionLayoutParams(
					cellSizes[cell].x,
					cellSizes[cell].y,
					cellPositions[cell].x,
					cellPositions[cell].y));
		}
	}
}
