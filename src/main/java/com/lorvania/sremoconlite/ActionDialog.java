/*
 * Presents a dialog for choosing a TV's stored remote codes. The user picks a manufacturer in a
 * spinner, a query fills the static resultCursor, and a grid shows one "TV-n" thumbnail per row in
 * priority order. Tapping a cell moves the cursor to that row and sends the code in column 3, so
 * the user can check whether the TV reacts. An auto test thread does the same for each row at
 * one-second steps, and hands every step to the UI thread through updateHandler. The set button
 * passes four codes from the chosen row to the HotkeyCallback, then closes the dialog through
 * dismissHandler.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

public class ActionDialog extends Dialog
{
	private HotkeyCallback listener;   
	static ActionDialog instance = null;
	static WaveFileWriter dbHelper = new WaveFileWriter();
	static TvHotkeyLayout layout = null;
	static boolean shown = false;
	static boolean enabled = false;
	static RemoconDatabase mainActivity = null;	
	/**
	 * Top-left corner of each control in layout units, indexed by slot. Slots 0 and 1 are labels,
	 * 2 is the spinner, 3 to 7 are the buttons and 8 is the grid.
	 */
	static final Point[] keyPositions = { new Point(10, 5), new Point(10, 90), new Point(100, 90), new Point(320, 90),
		new Point(10, 160), new Point(100, 160), new Point(220, 160), new Point(340, 160), new Point(10, 240) };
	/**
	 * Width and height for the same slots. They are passed with keyPositions to
	 * PositionLayoutParams in the order width, height, x, y.
	 */
	static final Point[] keySizes = { new Point(400, 85), new Point(90, 60), new Point(200, 60), new Point(60, 60), 
		new Point(90, 65), new Point(120, 70), new Point(120, 70), new Point(80, 70), new Point(400, 500) };
	static final int[] labelIndices = { 0, 1 };
	static final int[] spinnerIndices = { 2 };
	static final int[] closeIndices = { 5 };
	/**
	 * Slots of the five buttons. Each button's array position, not its slot, becomes its view id
	 * and picks the case in the click handler: buttons[0] is search, [1] shows the selected TV,
	 * [2] is auto test, [3] is set and [4] is close.
	 */
	static final int[] buttonIndices = { 3, 4, 5, 6, 7 };
	static final int[] gridIndices = { 8 };
	/**
	 * Rows of the last manufacturer query, shared by the adapter, the layout and the test thread.
	 * Each new search replaces it, and grid positions equal cursor row positions.
	 */
	private static Cursor resultCursor = null;
	static RemoconPicker[] cursorHolder = new RemoconPicker[] { null };
	/**
	 * Thumbnail size in unscaled units; the TvImageAdapter constructor overwrites it with 100 by
	 * 70.
	 */
	private int imageWidth = 110, imageHeight = 110;
	public ActionDialog(Context context, HotkeyCallback aListener)
	{
		super(context);
		listener = aListener;
		instance = this;
		// The layout constructor and every query call this database object, so it must be non-null
		// before the dialog is shown.
		mainActivity = MyRemoconActivity.codeDatabase;
	}
	
	@Override
	public void onBackPressed() {
            // Clearing testRunning ends a running auto test loop on its next check, before the
            // dialog goes away.
            if (imageAdapter != null) {
                imageAdapter.release();
                imageAdapter = null;
            }
            testRunning = false;
		super.dismiss();
		super.onBackPressed();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The buttons, spinner and grid are built here, so they only exist once the dialog has
		// been created; the layout gets the same callback as the dialog.
		layout = new TvHotkeyLayout(getContext(), listener);
		setContentView(layout);
		layout.setPadding(20, 20, 20, 20);
		setTitle(AppUtil.getStringRes(R.string.tv_hotkey_title));         	
		// The default title view is styled directly: light text on a dark bar, centered, sized
		// with the app's vertical scale.
		TextView titleView = (TextView) findViewById(android.R.id.title); 
	    titleView.setTextColor(0xFFF5F5F5);
	    titleView.setBackgroundColor(0xFF161616);
	    titleView.setGravity(Gravity.CENTER);
	    titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}
	
	/**
	 * Receives the four commands read from the chosen row; an entry is null where the row holds no
	 * code.
	 */
	public interface HotkeyCallback
	{
		void onHotkeySelected(RemoteCommand[] commands);
	}

	/**
	 * Grid adapter with one cell per row of resultCursor; it draws each thumbnail when asked and
	 * keeps no bitmaps itself.
	 */
	private class TvImageAdapter extends BaseAdapter 
	{
		private Context context;
		
		/**
		 * Draws the row label over the btn_e19 image, e.g. index 3 gives "TV-3" at imageWidth by
		 * imageHeight. It returns null when there is no cursor or the index is not below the row
		 * count. The decoded background is recycled once the label bitmap has been drawn from it.
		 */
		public Bitmap renderThumbnail(int index)
		{
			Bitmap result;
			Bitmap normalBitmap, textBitmap;
			
			if (resultCursor != null) {
                            if (resultCursor.getCount() > index) {
                                String text = String.format("TV-%d", index);
                                normalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_e19);
                                textBitmap = AppUtil.drawScaledTextBitmap(
                                        normalBitmap, imageWidth, imageHeight, 5, 5, 20, text, Color.WHITE, 0);
                                if (normalBitmap != null) {
                                    normalBitmap.recycle();
                                }
                                result = textBitmap;
                                return result;
                            }
			}
			result = null;
			return result;
		}
		
		public void release()
		{
		}
		
		TvImageAdapter(Context context) 
		{
			// These are the outer dialog's fields, so both the drawn bitmap and the cell layout
			// use 100 by 70 from here on.
			imageWidth = 100;
			imageHeight = 70;
			this.context = context;
		}

		@Override
		public int getCount() 
		{
			// Valid only while resultCursor is non-null; an adapter is created only after a query
			// has returned a cursor.
			return resultCursor.getCount();
		}

		@Override
		public Object getItem(int position) 
		{
			return renderThumbnail(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView imageView;
			
			if (convertView == null) 
			{
				imageView = new ImageView(context);
				// Cell size is scaled by the app's X and Y factors, and FIT_XY stretches the
				// bitmap to fill the cell.
				imageView.setLayoutParams(new AbsListView.LayoutParams(AppUtil.scaleX(imageWidth), AppUtil.scaleY(imageHeight)));
				imageView.setAdjustViewBounds(false);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(2,  2,  2,  2);						
			}
			else 
			{
				imageView = (ImageView) convertView;
			}
			// Views are reused through convertView, but a new bitmap is rendered on every call.
			imageView.setImageBitmap(renderThumbnail(position));
			return imageView;
		}
	}	

	/**
	 * Absolute layout that holds every control; each control's place and size come from
	 * keyPositions and keySizes by slot.
	 */
	private class TvHotkeyLayout extends AbsoluteLayout
	{
		// ivars
                @SuppressWarnings("rawtypes")
		ArrayList items = new ArrayList();
		public boolean busy = false;
		private HotkeyCallback listener;
		public GridView gridView = null;
		private Context context;
		String[] labels = { AppUtil.getStringRes(R.string.tv_comment), AppUtil.getStringRes(R.string.tv_brand), "", "", "", 
			 AppUtil.getStringRes(R.string.auto_test),  AppUtil.getStringRes(R.string.download),  AppUtil.getStringRes(R.string.close) };
		TextView[] labelViews = new TextView[labelIndices.length];
		Spinner[] spinners = new Spinner[spinnerIndices.length];
		Button[] buttons = new Button[buttonIndices.length];
		/**
		 * selectedRow stays -1 until a grid cell is tapped, which keeps the set button from
		 * reading a row.
		 */
		int selectedManufacturer = 0, selectedRow = -1;
		private StringSpinnerAdapter manufacturerAdapter;
		private ArrayList manufacturerNames;
		Bitmap normalBitmap = null, pressedBitmap = null, scratchBitmap = null, spareBitmap = null;
		StateListDrawable stateDrawable = null;
		Bitmap normalScaled = null, pressedScaled = null, dimBitmap = null, selectedBitmap = null;
		BitmapDrawable normalDrawable = null, pressedDrawable = null, spareDrawableA = null, spareDrawableB = null;

		/**
		 * Sends the code in column 3 of the cursor's current row, so callers must move the cursor
		 * first. A null or empty blob sends nothing, and a non-empty SignalPlayer.sampleQueue
		 * makes the call return without sending. Output and vibration happen only when
		 * MyRemocon.useDefault is set; a TYPE_NO_COMMAND code still vibrates but is not output.
		 * Any exception is printed and dropped.
		 */
		public void sendStoredCode(boolean vibrate)
		{
                    try {
			byte[] commandBytes = resultCursor.getBlob(3);
			RemoteCommand command;
			if ((commandBytes != null) && (commandBytes.length > 0)) {
				command = new RemoteCommand();
				command.readFrom(commandBytes);
                        } else {
                            command = null;
                        }
			if (command != null) {
                            if (!SignalPlayer.sampleQueue.isEmpty()) {
                                return;
                            }
				if (MyRemocon.useDefault)
				{
					if (command.type != RemoteCommand.TYPE_NO_COMMAND) {
						MyRemoconActivity.outputSwingRemoconData(command);
                                        }
					if (vibrate)
						MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
				}
			}
                    } catch (Exception e) {
			e.printStackTrace();
                    }
		}

		/**
		 * Moves the cursor to the tapped or tested row, shows its label on buttons[1] and sends
		 * its code with vibration. A missing or closed cursor makes it do nothing.
		 */
		public void selectPosition(long position)
		{
                    if ((resultCursor != null) && !resultCursor.isClosed()) {
			resultCursor.moveToPosition((int) position);
			String text = String.format("TV-%d", position);
			buttons[1].setText(text);
			sendStoredCode(true);
                    }
		}

		/**
		 * Created on the thread that builds the layout, so messages from the test thread run on
		 * that thread. Message 0 scrolls to row arg1 and plays it; message 1 marks the test
		 * finished and enables the controls again.
		 */
		Handler updateHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 0: 
						int position = msg.arg1;
						gridView.smoothScrollToPosition(position);
						selectPosition(position);
						break;
					case 1:
						testRunning = false;
						ActionDialog.this.testRunning = false;
						spinners[0].setEnabled(true);
						buttons[0].setEnabled(true);
						buttons[2].setText(AppUtil.getStringRes(R.string.auto_test));
						break;
				}
			}
		};

        @SuppressWarnings("unchecked")
		TvHotkeyLayout(Context context, HotkeyCallback listener) 
		{
			super(context);
			this.context = context;
			this.listener = listener;
			this.setBackgroundColor(0xFF646464);
			// Spinner entries. Both the spinner listener and the search button treat position 0 as
			// no manufacturer chosen.
			manufacturerNames = mainActivity.getMainKeyBrands();
			for (int i = 0; i < labelIndices.length; i++)
			{
				int index = labelIndices[i];
				labelViews[i] = new TextView(context);
				labelViews[i].setText(labels[index]);
				if (i == 0)
				{
					labelViews[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					labelViews[i].setTextColor(Color.YELLOW);
					labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.isJapanese() ? AppUtil.scaleY(14) : AppUtil.scaleY(18));
				}
				else
				{
					labelViews[i].setTextColor(Color.LTGRAY);
					labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,  AppUtil.scaleY(20));
					labelViews[i].setGravity(Gravity.CENTER);
				}
				addView(labelViews[i], new PositionLayoutParams(keySizes[index].x,  keySizes[index].y, 
						keyPositions[index].x,  keyPositions[index].y));	
			}
			for (int i = 0; i < spinnerIndices.length; i++)
			{
				int index = spinnerIndices[i];
				spinners[i] = new Spinner(context);
				spinners[i].setPadding(5,  5, 5, 5);
				
				if (i == 0)
				{
					manufacturerAdapter = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, manufacturerNames);
					manufacturerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinners[i].setAdapter(manufacturerAdapter);
					spinners[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

					// The pressed, focused and selected states share the pressed image. The empty
					// state set comes last because a StateListDrawable uses the first entry that
					// matches.
					stateDrawable = new StateListDrawable();
					normalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_selector_n);
					pressedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_selector_p);
                                        normalScaled = AppUtil.createRoundedBitmap(normalBitmap, 300, 60, 0, 0);
                                        pressedScaled = AppUtil.createRoundedBitmap(pressedBitmap, 300, 60, 0, 0);
					normalBitmap.recycle();
					pressedBitmap.recycle();
					normalDrawable = new BitmapDrawable(normalScaled);
					pressedDrawable = new BitmapDrawable(pressedScaled);
					stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
					stateDrawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
					stateDrawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
					stateDrawable.addState(new int[] {}, normalDrawable);
		    		spinners[i].setBackgroundDrawable(stateDrawable);
				}
				
                spinners[i].setOnItemSelectedListener(new OnItemSelectedListener()
				{
					@Override
					public void onItemSelected(AdapterView<?> adapter,
							View view, int position, long id)
					{
						// The spinner is built before the buttons and the grid, so a selection
						// that arrives before they exist is ignored.
						if ((gridView != null) && (buttons[1] != null))
						{
							// A new manufacturer clears the shown TV and disables set until a cell
							// is tapped again.
							buttons[1].setText("");
							buttons[3].setEnabled(false);
							if (imageAdapter != null) {
                                imageAdapter.release();
                                imageAdapter = null;
                            }
							// Position 0 empties the grid and runs no query.
							if (position == 0) 
							{
								gridView.setAdapter(null);
								return;
                            }
							selectedManufacturer = position;
                            // NUL, newline, carriage return and tab in the manufacturer name
                            // become spaces, and the name is trimmed, quoted and passed through
                            // AppUtil.sanitizeSqlInput. COLLATE NOCASE matches it regardless of
                            // case, and descending Priority sets the grid order.
                            String query = "select * from MyRemoconMainKeyDBTable where manufacturer = "
                                    + AppUtil.sanitizeSqlInput("'" + ((String)manufacturerNames.get(selectedManufacturer)).replaceAll("\0"," ").replaceAll("\n"," ").replaceAll("\r"," ").replaceAll("\t"," ").trim() +"' ");
                            query += " COLLATE NOCASE  order by  Priority desc  ";
							resultCursor = mainActivity.queryMainKey(query);
                            if (resultCursor != null)
                            {
                            	// Each query binds a fresh adapter and sets four columns.
                            	imageAdapter = ActionDialog.this.new TvImageAdapter(context);
								gridView.setAdapter(imageAdapter);
								gridView.setNumColumns(4);
                            }                                                   
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
					}
				});
					
				addView(spinners[i], new PositionLayoutParams(keySizes[index].x,  keySizes[index].y,
						keyPositions[index].x,  keyPositions[index].y));
			}
				
			for (int i = 0; i < buttonIndices.length; i++)
			{				
				int index = buttonIndices[i];
				buttons[i] = new Button(context);
				buttons[i].setText(labels[index]);
				// buttons[1] shows the selected TV label in white; the other buttons use blue
				// text.
				if (i == 1)
					buttons[i].setTextColor(Color.WHITE);
				else buttons[i].setTextColor(Color.BLUE);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.isJapanese() ? AppUtil.scaleY(18) : AppUtil.scaleY(20));
				buttons[i].setGravity(Gravity.CENTER);
				buttons[i].setPadding(0,  0, 0, 0);
				// The id is the array position, which the click listener switches on.
				buttons[i].setId(i);
				
				if (i == 0)
				{
					stateDrawable = new StateListDrawable();
					normalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_search_n);
					pressedBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_search_p);
                                        normalScaled = AppUtil.createRoundedBitmap(normalBitmap, 78, 62, 0, 0);
                                        pressedScaled = AppUtil.createRoundedBitmap(pressedBitmap, 78, 62, 0, 0);
					normalBitmap.recycle();
					pressedBitmap.recycle();
					normalDrawable = new BitmapDrawable(normalScaled);
					pressedDrawable = new BitmapDrawable(pressedScaled);
					stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
					stateDrawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
					stateDrawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
					stateDrawable.addState(new int[] {}, normalDrawable);
		    		buttons[i].setBackgroundDrawable(stateDrawable);					
				}
				else if (i == 1)
				{
					stateDrawable = new StateListDrawable();
					normalBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_e19);
                    normalScaled = AppUtil.createRoundedBitmap(normalBitmap, 78, 62, 0, 0);
					normalBitmap.recycle();
					normalDrawable = new BitmapDrawable(normalScaled);
					stateDrawable.addState(new int[] {}, normalDrawable);
		    		buttons[i].setBackgroundDrawable(stateDrawable);					
				}
				
				addView(buttons[i], new PositionLayoutParams(keySizes[index].x,  keySizes[index].y, 
						keyPositions[index].x,  keyPositions[index].y));
				buttons[i].setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int position = v.getId();
							switch (position)
							{
								case 0:
                                    // With no manufacturer chosen, search only shows an alert.
                                    // Otherwise the selected item id indexes manufacturerNames,
                                    // and the same query as in the spinner listener rebuilds the
                                    // grid.
                                    if (spinners[0].getSelectedItemId() == 0)
									{
										new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.select_again))
										.setMessage(AppUtil.getStringRes(R.string.select_again_contents))
										.setPositiveButton("OK", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface arg0, int arg1) {
									    		arg0.dismiss();
										    }
									    }).show();
										return;
									}
									else
									{
									buttons[1].setText("");
									buttons[3].setEnabled(false);
                                    selectedManufacturer = (int) spinners[0].getSelectedItemId();
                                    String query = "select * from MyRemoconMainKeyDBTable where manufacturer = "
                                        + AppUtil.sanitizeSqlInput("'" + ((String)manufacturerNames.get(selectedManufacturer)).replaceAll("\0"," ").replaceAll("\n"," ").replaceAll("\r"," ").replaceAll("\t"," ").trim() +"' ");
                                    query += " COLLATE NOCASE  order by Priority desc  ";
									resultCursor = mainActivity.queryMainKey(query);
		                            if (resultCursor != null)
		                            {
                						imageAdapter = ActionDialog.this.new TvImageAdapter(context);
										gridView.setAdapter(imageAdapter);
										gridView.setNumColumns(4);
		                            }
                                    }
									break;
								case 2:
									// A second press stops a running test; the loop sees
									// testRunning cleared on its next check.
									if (testRunning) {
                                        testRunning = false;
                                        buttons[2].setText(AppUtil.getStringRes(R.string.auto_test));
                                        spinners[0].setEnabled(true);
                                        buttons[0].setEnabled(true);
                                        break;
			                        }
                                    // The spinner and search are the only paths that replace
                                    // resultCursor, so disabling them keeps the cursor fixed while
                                    // the thread walks it.
                                    if (resultCursor != null) {
                                        spinners[0].setEnabled(false);
                                        buttons[0].setEnabled(false);
			    						buttons[3].setEnabled(false);
                                        buttons[2].setText(AppUtil.getStringRes(R.string.stop_test));
                                        gridView.smoothScrollToPosition(0);
                                        testRunning = true;
										// post message to queue
                                        testThread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (resultCursor != null) {
                                                    int i;
                                                    for (i = 0; testRunning && (testThread == Thread.currentThread()) && (i < resultCursor.getCount()); ++i) {
							    				 		Message msg = new Message();
                                                        msg.arg1 = i;
														msg.what = 0;
														updateHandler.sendMessage(msg);
														try {
															Thread.sleep(1000);
														} catch (InterruptedException e) {
															e.printStackTrace();
														}
													}
													if (testRunning && (testThread == Thread.currentThread()) && (i >= resultCursor.getCount())) {
														updateHandler.sendEmptyMessage(1);
													}
												}
											}
										});
										testThread.start();
                                    }                                        
									break;
								case 3:
									// Nothing is read before a cell has been tapped.
									if (selectedRow < 0)
										return;
									RemoteCommand[] commands = new RemoteCommand[4];
									byte[] commandBytes;
									resultCursor.moveToPosition(selectedRow);
									// Columns 3 to 6 of the chosen row fill commands[0] to
									// commands[3]; a null or empty blob leaves a null entry.
									for (int i = 0; i < 4; i++)
									{
										commandBytes = resultCursor.getBlob(i + 3);
										if ((commandBytes != null) && (commandBytes.length > 0))	
										{
											commands[i] = new RemoteCommand();
											commands[i].readFrom(commandBytes);
										}
										else commands[i] = null;
									}
									listener.onHotkeySelected(commands);
									// falls through to close the dialog
								case 4:
									// Set and close both end here, and the dismissal runs through
									// dismissHandler.
									dismissHandler.sendEmptyMessage(0);
									break;
							}
					}
				});
			}
			// Set starts disabled, and only a grid tap enables it.
			buttons[3].setEnabled(false);
				
            gridView = new GridView(context);
			// Column width matches the 100-unit thumbnail width; the count of four columns is set
			// whenever an adapter is bound.
			gridView.setColumnWidth(AppUtil.scaleX(100));
			gridView.setPadding(0, 0, 0, 0);
			gridView.setBackgroundColor(0xFF7F7F7F);
			int index = gridIndices[0];
			addView(gridView,
					new PositionLayoutParams(keySizes[index].x, keySizes[index].y,
							keyPositions[index].x, keyPositions[index].y));
			gridView.setOnItemClickListener(new OnItemClickListener()
			{
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					String text = String.format("TV-%d", position);
					// A tap stops a running test and restores the controls, then plays that row
					// and makes it the row that set will use.
					if (testRunning) {
                        testRunning = false;
                        buttons[2].setText(AppUtil.getStringRes(R.string.auto_test));
                        spinners[0].setEnabled(true);
                        buttons[0].setEnabled(true);
			        }
					selectPosition(position);
					selectedRow = position;
					buttons[3].setEnabled(true);
					buttons[1].setText(text);
				}
			});
		}
	}
        
        /**
         * On message 0 it releases the adapter and clears testRunning before dismissing, so a
         * running test thread stops on its next check.
         */
        public Handler dismissHandler = new Handler() {
	   @Override
	   public void handleMessage(Message msg) {
		   if (msg.what == 0) {
	            if (imageAdapter != null) {
	                imageAdapter.release();
	                imageAdapter = null;
	            }
	            testRunning = false;
			   dismiss();
		   }
	   }
	};

	/**
	 * Replaced by each search and cleared on close or back; the spinner listener and the search
	 * button set it through the enclosing dialog.
	 */
	public TvImageAdapter imageAdapter = null;
    boolean testRunning = false;
    /**
     * Volatile, so the test thread sees a replacement; a thread that no longer finds itself stored
     * here stops.
     */
    volatile Thread testThread = null;
}
