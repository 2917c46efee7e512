/*
 * Builds a fixed-position panel where the user ticks saved remotes (favorites first) and, when a
 * non-empty entry table exists, switches on whether to include it. It then packs the selection
 * into one byte payload and sends it from a background thread. ContentLayout creates every widget
 * in its constructor, reading each position from viewPoints and checkBoxPoints through the index
 * arrays. The send button's listener builds the payload and starts the worker. The worker reports
 * back through messageHandler, which runs on the UI thread and resets the transferring flag,
 * progress bar and button text.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

/**
 * Panel for choosing saved remotes, and optionally the entry table, and sending them as one
 * payload to NetworkHub.targetDevice on port 23558. Sizes are in unscaled units;
 * AppUtil.scaleX/scaleY convert them when the layout is built.
 */
class DataTransferView extends LinearLayout {
	/**
	 * Unscaled panel size. height depends on MyRemocon.largeWidth, and the bottom-anchored entries
	 * of checkBoxPoints are computed from it when the field initialisers run, so it must be
	 * declared before those arrays.
	 */
	int width = 230, height = MyRemocon.largeWidth - 180 - 60;
	public Context context = null;

	/**
	 * Filled by ContentLayout.loadButtonImages with three bitmaps each, decoded from the check_n,
	 * menu_trans_n and btn_noselector_n resources and their pressed counterparts, matching buttons
	 * 0, 1 and 2.
	 */
	Bitmap[] normalImages = null;
	Bitmap[] pressedImages = null;

	WaveFileWriter settings = new WaveFileWriter();
	/**
	 * True from a send tap until a what=1 result message or a second tap. It decides whether the
	 * send button starts or cancels, and progress messages are ignored while it is false.
	 */
	public boolean transferring = false;
	
	/**
	 * Second pair of PositionLayoutParams arguments for each widget, indexed by the same label
	 * index as viewPoints and labels. Entries 3 to 7 are measured up from height, so they follow
	 * the bottom of the panel.
	 */
	final Point[] checkBoxPoints = {
			new Point(0, 0),
			new Point(60, 0),
			new Point(5, 60),
			new Point(5, height - 165),
			new Point(8, height - 160),
			new Point(60, height - 160),
			new Point(5, height - 110),
			new Point(5, height - 75),};
	/**
	 * First pair of PositionLayoutParams arguments per label index. Index 2 (the remote list)
	 * takes the full width and height minus 230, so the list shrinks as the panel gets shorter.
	 */
	final Point[] viewPoints = {
			new Point(60, 50),
			new Point(180, 50),
			new Point(width, height - 230),
			new Point(width, 60),
			new Point(50, 50),
			new Point(160, 50),
			new Point(220, 30),
			new Point(220, 50),
	};
	/**
	 * Text per label index. The empty strings belong to the select-all check box, the list, the
	 * inner layout, the check-image button and the progress bar.
	 */
	String[] labels = {
			"",
			AppUtil.getStringRes(R.string.data_transfer_label00),
			"",
			"",
			"",
			AppUtil.getStringRes(R.string.data_transfer_label01),
			"",
			AppUtil.getStringRes(R.string.data_transfer_label02),
	};
	/**
	 * Absolute-position container that builds every widget of the panel in its constructor and
	 * stores them in the outer class's arrays, so those arrays are filled only once
	 * DataTransferView's constructor has run initView.
	 */
	private class ContentLayout extends AbsoluteLayout {
		final DataTransferView getDataTransferView() {
			return DataTransferView.this;
		}
		int selectedIndex = 0;
		
		ContentLayout(Context context) {
			super(context);
			
			// Set here as well as in initView, so the outer field already points at this layout
			// while construction is still running.
			contentLayout = this;
			setBackgroundColor(0xff393939);

			// The bitmaps must be loaded before the button loop below reads them through
			// getNormalImage and getPressedImage.
			loadButtonImages();
			
			for (int i=0; i<checkBoxIndices.length; i++) {
				int labelIndex = checkBoxIndices[i];

				checkBoxes[i] = new CheckBox(getDataTransferView().context);
				checkBoxes[i].setText(labels[labelIndex]);
				// The id doubles as the switch key in the click listener, so the single check box
				// (id 0) is the select-all control.
				checkBoxes[i].setId(i);
				checkBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));
				this.addView(checkBoxes[i],
					new PositionLayoutParams(viewPoints[labelIndex].x, viewPoints[labelIndex].y,
							checkBoxPoints[labelIndex].x, checkBoxPoints[labelIndex].y));
				
				checkBoxes[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int id = v.getId();
						CheckBox checkBox = (CheckBox)v;
						
						switch( id ) {
						case 0:
						{
							// Checking enables every list row and selects both table buttons, so
							// one tick means all remotes plus the entry table; unticking clears
							// all of them.
							if (checkBox.isChecked()) {
								for (int i=0; i<items.size(); i++) {
									items.get(i).setEnabled(true);
								}
								buttons[0].setSelected(true);
								buttons[1].setSelected(true);
							} else {
								for (int i=0; i<items.size(); i++) {
									items.get(i).setEnabled(false);
								}
								buttons[0].setSelected(false);
								buttons[1].setSelected(false);
							}
							// Rebuilds the list adapter so the rows redraw with the new enabled
							// flags.
							refreshAdapter();
						} 
							break;
						}
					}
				});
			}
			
			textViews = new TextView[textViewIndices.length];
			for (int i=0; i<textViewIndices.length; i++) {
				int labelIndex = textViewIndices[i];

				textViews[i] = new TextView(getDataTransferView().context);
				textViews[i].setText(labels[labelIndex]);
				textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				textViews[i].setTextColor(Color.WHITE);
				textViews[i].setGravity(Gravity.CENTER);
				addView(textViews[i], 
					new PositionLayoutParams(viewPoints[labelIndex].x, viewPoints[labelIndex].y, 
							checkBoxPoints[labelIndex].x, checkBoxPoints[labelIndex].y));
			}
			
			// 리모컨 리스트
			listViews = new ListView[listViewIndices.length];
			// One list, since listViewIndices has a single entry. Its rows are favorites at index
			// 0 and store remote j at index j+1, the offset the send handler relies on when it
			// calls getRemocon(i-1).
			for (int i=0; i<listViewIndices.length; i++) {
				int labelIndex = listViewIndices[i];
				
				listViews[i] = new ListView(context);
				FlaggedLabel name;
				
				// 즐겨찾기
				String title = AppUtil.getStringRes(R.string.favorites);
				name = new FlaggedLabel(false, title);
				items.add(name);
				
				// 사용자 리모컨
				for (int j=0; j<MyRemocon.getStore().getCount(); j++) {
					title = String.format("%s", MyRemocon.getStore().getRemocon(j).cleanName());
					name = new FlaggedLabel(false, title);
					items.add(name);
				}
				
				// The send handler reads the enabled flags from items directly, not from this
				// adapter.
				ButtonGridAdapter adapter = new ButtonGridAdapter(context, items, itemCallback);
				listViews[i].setAdapter(adapter);
				
				listViews[i].setPadding(AppUtil.scaleX(0), AppUtil.scaleY(5), AppUtil.scaleX(5), AppUtil.scaleY(5));

				addView(listViews[i], 
					new PositionLayoutParams(viewPoints[labelIndex].x, viewPoints[labelIndex].y, 
							checkBoxPoints[labelIndex].x, checkBoxPoints[labelIndex].y));
			}
			
			// 진행율
			for (int i=0; i<progressIndices.length; i++) {
				int labelIndex = progressIndices[i];

				progressBars[i] = new NumberProgressBar(context, null, R.attr.numberProgressBarStyle);
				progressBars[i].setProgressTextColor(Color.WHITE);
				progressBars[i].setReachedBarColor(Color.WHITE);
				progressBars[i].setUnreachedBarColor(Color.DKGRAY);
				progressBars[i].setReachedBarHeight(AppUtil.scaleY(20));
				progressBars[i].setUnreachedBarHeight(AppUtil.scaleY(20));
				progressBars[i].setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);

				addView(progressBars[i], 
						new PositionLayoutParams(viewPoints[labelIndex].x, viewPoints[labelIndex].y, 
								checkBoxPoints[labelIndex].x, checkBoxPoints[labelIndex].y));
			}
			
			//	일괄 전송 버튼 
			AbsoluteLayout layout = new AbsoluteLayout(context);
			
			// buttons[0] (label index 4) and buttons[1] (index 5) together form the entry-table
			// toggle inside the inner layout. buttons[2] (index 7) is the send/cancel button,
			// placed directly on this layout.
			buttons = new Button[buttonIndices.length];
			for (int i=0; i<buttonIndices.length; i++) {
				int labelIndex = buttonIndices[i];

				buttons[i] = new Button(getDataTransferView().context);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				buttons[i].setText(labels[labelIndex]);
				buttons[i].setTag(i);
				buttons[i].setGravity(Gravity.CENTER);
				
				stateDrawable = new StateListDrawable();
				
				// The pressed image is also used for the selected state, which is how buttons 0
				// and 1 show the table toggle as on.
				if (i==0) {
					normalBitmap = getNormalImage(0);
					pressedBitmap = getPressedImage(0);
					normalDrawable = new BitmapDrawable(normalBitmap);
					pressedDrawable = new BitmapDrawable(pressedBitmap);
					stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
					stateDrawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
					// The empty state set must be added last: StateListDrawable uses the first
					// matching entry, and an empty set matches every state.
					stateDrawable.addState(new int[] {}, normalDrawable);
				} else if (i==1) {
					normalBitmap = getNormalImage(1);
					pressedBitmap = getPressedImage(1);
					normalDrawable = new BitmapDrawable(normalBitmap);
					pressedDrawable = new BitmapDrawable(pressedBitmap);
					stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
					stateDrawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
					stateDrawable.addState(new int[] {}, normalDrawable);
					buttons[i].setTextColor(Color.WHITE);
				} else if (i==2) {
					normalBitmap = getNormalImage(2);
					pressedBitmap = getPressedImage(2);
					normalDrawable = new BitmapDrawable(normalBitmap);
					pressedDrawable = new BitmapDrawable(pressedBitmap);
					stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
					stateDrawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
					stateDrawable.addState(new int[] {}, normalDrawable);
					buttons[i].setTextColor(Color.BLACK);
				}

				buttons[i].setBackgroundDrawable(stateDrawable);
				buttons[i].setPadding(0, 0, 0, 0);
				
				// The id equals the loop index, which the switch below uses to tell the three
				// buttons apart.
				buttons[i].setId(i);
				buttons[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int id = v.getId();
						
						switch( id ) {
						case 0:
						case 1:
							{
								// Both buttons flip to the opposite of the tapped one's state, so
								// they stay in step; the send handler reads only buttons[0].
								boolean checked = ((Button)v).isSelected();
								buttons[0].setSelected( !checked );
								buttons[1].setSelected( !checked );
							}
							break;
						case 2:
							{
								// 전송
								if ( busy || (!transferring && worker != null && worker.isAlive()) ) {
									// Ignored while a tap is being handled, or when idle while an
									// earlier worker thread is still alive, so a new send does not
									// start until the previous thread has ended.
									return;
								}
								busy = true;
								DataTransferView view = getDataTransferView();
								// Each tap toggles the flag: false to true starts a send, true to
								// false cancels the running one.
								view.transferring = !view.transferring;
								
								if (view.transferring) {
									view.buttons[2].setText(AppUtil.getStringRes(R.string.data_transfer_label021));
									
									// Cleared before the worker starts, so a cancel raised during
									// an earlier send does not carry over to this one.
									NetworkHub.cancelled = false;
									
									// Payload layout: an int remote count, an int table flag (1 or
									// 0), then an int length and the bytes of each remote, then
									// the table's int length and bytes if the flag is 1. The two
									// header ints start as placeholders; for example, favorites
									// plus one store remote plus a table give header 2, 1 followed
									// by three length-prefixed blocks.
									payload = new ArrayByte();
									payload.writeInt(0);	// count of remocon
									payload.writeInt(0);	// entry table flag
									
									int count = 0;
									boolean hotFlag = false;
									for (int i=0; i<items.size(); i++) {
										if (items.get(i).getEnabled() == true) {
											RemoconStore store = MyRemocon.getStore();
											RemoconData remocon = null;
											// Row 0 is favorites: the hot remote is renamed to the
											// localized favorites title before it is serialised.
											// Every other row maps to store index i-1.
											if (i==0) {
												remocon = store.getHotRemocon();
												remocon.setName( AppUtil.getStringRes(R.string.favorites) );
											} else {
												remocon = store.getRemocon(i-1);
											}
											if (remocon != null) {
												byte[] data = remocon.toBytes();
												payload.writeInt( data.length );
												payload.write( data );
												count++;
											}
											// Set for any enabled row, even when its remote was
											// null and nothing was written, so a send can start
											// with a count of 0.
											hotFlag = true;
										}
									}
									
									boolean groupFlag = false;
									// The table is written only when the toggle is on and the
									// table has entries, and the header flag follows that result,
									// not the toggle alone.
									if ( view.buttons[0].isSelected() ) {
										GroupData table = AppUtil.getGroupSettings();
										if (table != null) {
											if (table.entries != null && table.entries.size() > 0) {
												byte[] data = table.toBytes();
												payload.writeInt( data.length );
												payload.write( data );
												groupFlag = true;
											}										
										}
									}
									// Rewinds and overwrites the two placeholder ints with the
									// real count and table flag.
									payload.setPosition(0);
									payload.writeInt( count );
									payload.writeInt( groupFlag ? 1 : 0 );
									
									// The worker runs the transfer off the UI thread, passing
									// messageHandler to transferData. It then posts what=1 with
									// arg1 0 for success, or arg1 1 for failure or for no target
									// device.
									if (hotFlag || groupFlag) {
										worker = new Thread( new Runnable() {

											@Override
											public void run() {
												PhoneInfo pi = NetworkHub.targetDevice;
												// If there is no target device, a failure result is
												// posted.
												if (pi != null) {
													if (NetworkHub.transferData( pi.address, 23558, payload.getData(),
														messageHandler )) {
														DataTransferView.instance.messageHandler.sendMessage(
															AppUtil.createMessage(1, null, 0, 0));
													} else {
														DataTransferView.instance.messageHandler.sendMessage(
																AppUtil.createMessage(1, null, 1, 0));
													}
												} else {
													DataTransferView.instance.messageHandler.sendMessage(
															AppUtil.createMessage(1, null, 1, 0));
												}
											}} );
										worker.start();
									} else {
										// Nothing was selected, so the toggle is undone and the
										// send label restored before the user is told to pick an
										// item.
										view.transferring = false;
										view.buttons[2].setText(AppUtil.getStringRes(R.string.data_transfer_label02));
										AppUtil.showNotificationDialog(context, 
												AppUtil.getStringRes(R.string.data_transfer_select_item));
									}
									
								} else {
									// Cancel path: NetworkHub.cancelled is raised for the running
									// transfer. The worker still posts its own what=1 result once
									// transferData returns, and that result hides the progress
									// bar.
									NetworkHub.cancelled = true;
									view.buttons[2].setText(AppUtil.getStringRes(R.string.data_transfer_label02));
									try {
										// Blocks the UI thread for 200 ms after raising the flag.
										Thread.sleep(200);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								busy = false;
							}
							break;
						}
					}
				});
				
				// Buttons 0 and 1 go into the inner layout at hard-coded spots rather than their
				// label-index positions; only the send button is placed through viewPoints and
				// checkBoxPoints (index 7).
				if (i==0) {
					PositionLayoutParams p =
						new PositionLayoutParams(50, 50, 3, 3);
					layout.addView(buttons[i], p);
				} else if (i==1) {
					PositionLayoutParams p =
							new PositionLayoutParams(160, 50, 60, 3);
					layout.addView(buttons[i], p);
				} else if (i==2) {
					addView(buttons[i], 
							new PositionLayoutParams(viewPoints[labelIndex].x, viewPoints[labelIndex].y, 
									checkBoxPoints[labelIndex].x, checkBoxPoints[labelIndex].y));
				}
			}
			
			// The table toggle is shown only when a group table with at least one entry exists.
			// Otherwise buttons 0 and 1 stay invisible, though the check box can still set their
			// selected state.
			GroupData table = AppUtil.getGroupSettings();
			if (table != null) {
				if (table.entries != null && table.entries.size() > 0) {
					buttons[0].setVisibility(View.VISIBLE);
					buttons[1].setVisibility(View.VISIBLE);
				} else {
					buttons[0].setVisibility(View.INVISIBLE);
					buttons[1].setVisibility(View.INVISIBLE);
				}
			} else {
				buttons[0].setVisibility(View.INVISIBLE);
				buttons[1].setVisibility(View.INVISIBLE);
			}
			
			int layoutIndex = layoutIndices[0];
			layout.setBackgroundColor(0xff393939);
			addView(layout, new PositionLayoutParams(viewPoints[layoutIndex].x, viewPoints[layoutIndex].y, 
					checkBoxPoints[layoutIndex].x, checkBoxPoints[layoutIndex].y));

			// The progress bar stays hidden until updateProgress shows it. The what=10 message is
			// queued rather than handled now, so it runs after construction finishes and shows the
			// send button only when NetworkHub.finished is true.
			progressBars[0].setVisibility(View.INVISIBLE);
			messageHandler.sendEmptyMessage(10);
		}

		/**
		 * Decodes the three normal and pressed pairs at their stored pixel size: inScaled false
		 * skips density scaling, and inSampleSize 1 keeps full resolution. It reads the outer
		 * context, so DataTransferView.context must already be set.
		 */
		void loadButtonImages() {
			int[] normalImageData = {
					R.drawable.check_n,
		              R.drawable.menu_trans_n,
		              R.drawable.btn_noselector_n,
		              };
			int[] pressedImageData = {
					R.drawable.check_p,
		              R.drawable.menu_btn_press_02,
		              R.drawable.btn_noselector_p,
		              };

			normalImages = new Bitmap[3];
			pressedImages = new Bitmap[3];
			for (int i=0; i<3; i++) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				
				options.inSampleSize = 1;
				options.inScaled = false;
				
				normalImages[i] = BitmapFactory.decodeResource(getDataTransferView().context.getResources(),
						normalImageData[i],	options);
				
				pressedImages[i] = BitmapFactory.decodeResource(getDataTransferView().context.getResources(),
						pressedImageData[i], options);
			}
		}
		
		Bitmap getNormalImage(int index) {
			return normalImages[index];
		}
		
		Bitmap getPressedImage(int index) {
			return pressedImages[index];
		}

		/**
		 * Scratch slots reused for each button in the constructor loop. Each button gets a new
		 * StateListDrawable, so earlier buttons keep their own.
		 */
		String title = "";
		/**
		 * busy and worker guard the send button: worker holds the transfer thread and is checked
		 * with isAlive before another send may start.
		 */
		boolean busy = false;
		Thread worker = null;
		Bitmap normalBitmap = null;
		Bitmap pressedBitmap = null;
		StateListDrawable stateDrawable = null;
		Bitmap selectedBitmap = null;
		Bitmap disabledBitmap = null;
		BitmapDrawable normalDrawable = null;
		BitmapDrawable pressedDrawable = null;
	}
	Handler uiHandler = new Handler();
	int progress = 0;
	/**
	 * Replaces the adapter instead of notifying the old one. It requires listViews[0], so
	 * ContentLayout must already have been built.
	 */
	public void refreshAdapter() {
		ButtonGridAdapter adapter = new ButtonGridAdapter(context, items, itemCallback);
		listViews[0].setAdapter(adapter);
	}
	
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
	
	/**
	 * Can be called from any thread: the value goes into the shared progress field, and the bar is
	 * updated later on the thread that created uiHandler. Each posted runnable reads the field
	 * when it runs, so several queued updates all show the latest value.
	 */
	public void updateProgress(int p) {
		progress = p;
		uiHandler.post( new Runnable() {

			@Override
			public void run() {
				progressBars[0].setVisibility(View.VISIBLE);
				DataTransferView.this.progressBars[0].setProgress( progress );
			}} );
	}
	
	/**
	 * Map each widget kind to label indices into labels, viewPoints and checkBoxPoints. The array
	 * lengths fix how many of each widget ContentLayout builds.
	 */
	int[] checkBoxIndices = { 0 };
	int[] textViewIndices = { 1 };
	int[] listViewIndices = { 2 };
	int[] progressIndices = { 6 };
	int[] buttonIndices = { 4, 5, 7, };
	int[] layoutIndices = { 3, };
	
	ArrayByte payload = new ArrayByte();
	/**
	 * These arrays are sized during field initialisation, before the constructor body runs, so
	 * ContentLayout can fill them.
	 */
	CheckBox[] checkBoxes = new CheckBox[checkBoxIndices.length];
	TextView[] textViews = new TextView[textViewIndices.length];
	ListView[] listViews = new ListView[listViewIndices.length];
	Button[] buttons = new Button[buttonIndices.length];
	NumberProgressBar[] progressBars = new NumberProgressBar[progressIndices.length];
	
	/**
	 * Row model for the list: favorites at 0, then one entry per store remote. The enabled flags
	 * are the send selection.
	 */
	ArrayList<FlaggedLabel> items = new ArrayList<FlaggedLabel>();
	
	public ContentLayout contentLayout = null;
	final String digitPattern = "^[0-9]*$";
	
	public void initView(Context context) {
		AppUtil.scaleX(MyRemocon.smallHeight);
		
		setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				AppUtil.scaleX(width), AppUtil.scaleY(height));

		// Building ContentLayout creates every child view, and the content gets exactly the scaled
		// width and height.
		addView(contentLayout = new ContentLayout(context), params);
	}
	
	/**
	 * context must be assigned before initView, because ContentLayout reads it through
	 * getDataTransferView(). instance is published only afterwards, and the transfer worker posts
	 * its result through it.
	 */
	DataTransferView(Context context) {
		super(context);
		
		this.context = context;
		
		initView(context);

		instance = this;
	}
	
	// 콜백
	Handler handler = null;
	MyRemocon remocon = null;
	RemoconData selectedDevice = null;
	
	public static DataTransferView instance = null;
	
	/**
	 * Handles messages on the thread that constructed the view. what 0 is progress, with arg1 the
	 * total and arg2 the amount done, shown as a percentage: 37 of 148 gives 37*100/148 = 25. It
	 * is ignored unless transferring is true. what 1 is the result (arg1 0 success, 1 failure),
	 * and what 10 sets the send button's visibility.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch( msg.what ) {
			case 0:		// progress
				if (transferring) {
					int max = msg.arg1;
					int progress = msg.arg2;
					updateProgress( progress * 100 / max );
				}
				break;
				
			case 1:
				int code = msg.arg1;
				switch( code ) {
				case 0:
					Toast.makeText(context, AppUtil.getStringRes(R.string.data_transfer_label08), Toast.LENGTH_LONG).show();
					// Both result codes reset the same state, so the next tap on buttons[2] starts
					// a new send.
					transferring = false;
					progressBars[0].setVisibility(View.INVISIBLE);
					buttons[2].setText(AppUtil.getStringRes(R.string.data_transfer_label02));
					break;
					
				case 1:
					Toast.makeText(context, AppUtil.getStringRes(R.string.data_transfer_label09), Toast.LENGTH_LONG).show();
					transferring = false;
					progressBars[0].setVisibility(View.INVISIBLE);
					buttons[2].setText(AppUtil.getStringRes(R.string.data_transfer_label02));
					break;
				}
				break;
				
			case 10:
				if (NetworkHub.finished) {
					buttons[2].setVisibility(View.VISIBLE);
				} else {
					buttons[2].setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * Callback given to every ButtonGridAdapter. Only getContext and getTypableLabel return data;
	 * the other methods return null or do nothing.
	 */
	AdapterCallback itemCallback = new AdapterCallback() {

		public AdapterView getParent() {
			return null;
		}

		public View getView() {
			return null;
		}

		public void onEntryChanged(FlaggedLabel entry) {
		}

		public Context getContext() {
			return context;
		}

		// Returns the store remote's cleanName for an index in 0..count-1 with a non-null remote,
		// otherwise the given label; index -1 or index count returns the label unchanged.
		public String getTypableLabel(int index, String label) {
			if (index < 0 || index >= MyRemocon.getStore().getCount()) {
				return label;
			}
			RemoconData layout = MyRemocon.getStore().getRemocon(index);
			if (layout != null) {
				return layout.cleanName();
			}
			return label;
		}
	};
}
