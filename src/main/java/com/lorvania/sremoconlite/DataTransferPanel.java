/*
 * Builds a fixed-coordinate panel that lists remote items received over the network, lets the user
 * pick some of them plus an optional block of group settings, and then either merges them into the
 * local store or replaces matching entries. The panel's layout is built once, at construction, by
 * the inner ControlLayout, which fills the shared widget arrays. After that, messageHandler drives
 * the panel: it moves the progress bar, parses the received packet into transferItems and items,
 * and shows or hides the action buttons. transferItems and selectableItems stay parallel by index,
 * so the check state of row i in the list decides whether transferItems element i is stored. When
 * an add or replace stores at least one thing, the handler given to setCallback receives empty
 * message 0.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.util.ArrayList;

class DataTransferPanel extends LinearLayout
{
	public static DataTransferPanel instance = null;
	int width = 230;
	/**
	 * Unscaled design height, reduced by 240 from the wide dimension; every position and size
	 * below that depends on it is derived from this value before scaling.
	 */
	int height = MyRemocon.largeWidth - 180 - 60;
	Bitmap normalBitmaps[] = null;
	Bitmap pressedBitmaps[] = null;
	public Context context = null;
	WaveFileWriter settings = new WaveFileWriter();
	/**
	 * Layout slots in unscaled design units, indexed in step with sizes and labelTexts; slot 3,
	 * for example, sits at y = height - 160, directly above the row of buttons at slots 4 and 5.
	 */
	final Point	positions[] =
		{
			new Point(0, 0), new Point(60, 0),	new Point(5, 60), new Point(5, height - 60 - 50 - 50 - 5), new Point(8, height - 60 - 50 - 50),
			new Point(60, height - 60 - 50 - 50), new Point(5, height - 60 - 50), new Point(5, height - 65 - 10), new Point(115, height - 65 - 10)
		};
	
	final Point	sizes[] =
		{
			new Point(60, 50),	new Point(180, 50), new Point(230, height - 60 - 60 - 110), new Point(230, 60), new Point(50, 50),
			new Point(160, 50),	new Point(220, 30), new Point(100, 50), new Point(100, 50)
		};
	
	String	labelTexts[] =
		{
			"", AppUtil.getStringRes(R.string.data_transfer_label03), "", "", "", AppUtil.getStringRes(R.string.data_transfer_label01),
			"",	AppUtil.getStringRes(R.string.data_transfer_label04), AppUtil.getStringRes(R.string.data_transfer_label05)			
		};

	/**
	 * Each index array maps the n-th widget of one kind to its slot in positions, sizes and
	 * labelTexts, so buttons[2] uses slot 7 and shows labelTexts[7].
	 */
	int[] checkIndices = {0};
	int[] labelIndices = {1};
	int[] listIndices = {2};
	int[] progressIndices = {6};
	int[] buttonIndices = {4, 5, 7, 8};
	int[] layoutIndices = {3};
	
	CheckBox[] checkBoxes = new CheckBox[checkIndices.length];
	TextView[] textViews = new TextView[labelIndices.length];
	ListView[] listViews = new ListView[listIndices.length];
	Button[] buttons = new Button[buttonIndices.length];
	NumberProgressBar[] progressBars = new NumberProgressBar[progressIndices.length];
	
	public ControlLayout layout = null;
	Handler callback = null;
	GroupData items = null;
	ArrayList transferItems = null;
	MyRemocon remocon = null; 
	RemoconData selectedGroup = null;
	
	final String numericPattern = "^[0-9]*$";
	
	Handler uiHandler = new Handler();
	int progress = 0;
	ArrayList selectableItems = new ArrayList();
	
	/**
	 * Message codes: 0 and 2 carry progress as arg2 out of arg1, 1 reports the end of a transfer
	 * with its result in arg1, and 10 syncs the add and replace buttons with NetworkHub.finished.
	 */
	public Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what) {
			case 0:
				{
					// The multiplication runs before the integer division so small fractions
					// survive; arg1 = 400 and arg2 = 100 give 25.
					progress = (msg.arg2 * 100 / msg.arg1);
					setProgress2(progress);
				}
				break;
			case 1:
				switch(msg.arg1) {
				// Result 0 is success: the first queued packet is parsed and the list rebuilt,
				// while results 1 and 2 show the failure toast and hide the bar.
				case 0:
					Toast.makeText(DataTransferActivity.instance, AppUtil.getStringRes(R.string.data_transfer_label06), Toast.LENGTH_LONG).show();
					transferItems.clear();
					if( NetworkHub.receivedData.size() > 0 ) {
						ArrayByte stream = NetworkHub.receivedData.poll();
						// Skips a 12-byte header and two unused ints, then reads the item count
						// and a settings flag; each item follows as an int length and that many
						// bytes.
						stream.setPosition(12);
						stream.readInt();
						stream.readInt();
						int itemCount = stream.readInt();
						int settings = stream.readInt();
						for( int i=0; i<itemCount; i++ ) {
							int size = stream.readInt();
							byte[] data = new byte[size];
							stream.read(data);
							RemoconData item = new RemoconData();
							item.readFrom(new ArrayByte(data));
							transferItems.add(item);
						}

						// The old group settings are cleared even when this packet carries none,
						// so the settings toggle is hidden by refreshItems in that case.
						items.clearEntries();
						// A positive flag means one more length-prefixed block follows the items,
						// holding the group settings.
						if( settings > 0 ) {
							int size = stream.readInt();
							byte[] data = new byte[size];
							stream.read(data);
							items.parseBytes(data);
						}
					}
					refreshItems();
					break;
				case 1:
				case 2:
					Toast.makeText(DataTransferActivity.instance, AppUtil.getStringRes(R.string.data_transfer_label07), Toast.LENGTH_LONG).show();
					setProgress2(0);
					try {
						Thread.sleep(200L);
					}
					catch(InterruptedException e) {
						e.printStackTrace();
					}
					progressBars[0].setVisibility(View.INVISIBLE);
					break;
				}
				break;
			case 2:
				progress = (msg.arg2 * 100 / msg.arg1);
				setProgress2(progress);
				// Clears both the selectable rows and the received settings entries, so
				// updateButtons hides the settings toggle and shows an empty list.
				selectableItems.clear();
				items.entries.clear();
				updateButtons();
				break;
			case 10:
				// The add and replace buttons (buttons 2 and 3) are offered only once NetworkHub
				// reports it has finished.
				if( NetworkHub.finished == true ) {
					buttons[2].setVisibility(View.VISIBLE);
					buttons[3].setVisibility(View.VISIBLE);
				}
				else {
					buttons[2].setVisibility(View.INVISIBLE);
					buttons[3].setVisibility(View.INVISIBLE);
				}
				break;
			}
		}
	};

	/**
	 * Builds one unchecked row per received item, in the same order as transferItems, then rebinds
	 * the list with a new adapter because the row list was rebuilt.
	 */
	public void refreshItems()
	{
		selectableItems.clear();
		for( int i=0; i<transferItems.size(); i++ ) {
			RemoconData groupItem = (RemoconData)transferItems.get(i);
			String labelData = String.format("%s", groupItem.cleanName());
			FlaggedLabel loadLabel = new FlaggedLabel(false, labelData);
			selectableItems.add(loadLabel);
		}
		// Buttons 0 and 1 form the settings toggle, so they are shown only when group settings
		// were received.
		if( items != null && items.entries != null && items.entries.size() > 0 ) {
			buttons[0].setVisibility(View.VISIBLE);
			buttons[1].setVisibility(View.VISIBLE);
		}
		else {
			buttons[0].setVisibility(View.INVISIBLE);
			buttons[1].setVisibility(View.INVISIBLE);
		}
		ButtonGridAdapter adapter = new ButtonGridAdapter(context, selectableItems, listener);
		listViews[0].setAdapter(adapter);
		progressBars[0].setVisibility(View.INVISIBLE);				
	}
		
	AdapterCallback listener = new AdapterCallback()
	{
	};
	
	/**
	 * instance is set only after initialize returns, so the panel is reachable through it only
	 * once the layout is built.
	 */
	DataTransferPanel(Context context)
	{
		super(context);
		this.context = context;
		initialize(context);
		instance = this;
	}
	
	public void initialize(Context context)
	{
		this.context = context;
		AppUtil.scaleX(MyRemocon.smallHeight);
		setOrientation(LinearLayout.VERTICAL);
		transferItems = new ArrayList();
		items = new GroupData();
		// The panel's size is the design width and height passed through the scale helpers.
		LinearLayout.LayoutParams	params =
				new LinearLayout.LayoutParams(AppUtil.scaleX(width), AppUtil.scaleY(height));
		layout = new ControlLayout(context);
		addView(layout, params);
		
	}
	
	/**
	 * Repeats the visibility and adapter part of refreshItems without rebuilding selectableItems,
	 * so row check states set elsewhere are kept and redrawn.
	 */
	public void updateButtons()
	{
		if( items != null && items.entries != null && items.entries.size() > 0 ) {
			buttons[0].setVisibility(View.VISIBLE);
			buttons[1].setVisibility(View.VISIBLE);
		}
		else {
			buttons[0].setVisibility(View.INVISIBLE);
			buttons[1].setVisibility(View.INVISIBLE);
		}
		ButtonGridAdapter adapter = new ButtonGridAdapter(context, selectableItems, listener);
		listViews[0].setAdapter(adapter);
		progressBars[0].setVisibility(View.INVISIBLE);
	}
	
	public void setCallback(Handler handler)
	{
		callback = handler;
	}
	
	/**
	 * The bar is shown at once, while the value is applied through a post; the posted task reads
	 * the field when it runs, so if several updates are queued the latest value wins.
	 */
	public void setProgress2(int value)
	{
		progress = value;
		progressBars[0].setVisibility(View.VISIBLE);			
		uiHandler.post(new Runnable()
		{
			@Override
			public void run() {
				progressBars[0].setProgress(progress);
			}			
		});
	}
	
    /**
     * Fixed-position container holding every control of the panel; its constructor builds them all
     * from the slot tables and wires their click handlers.
     */
    private class ControlLayout extends AbsoluteLayout
    {
    	private Context		context = null;
    	int					counter = 0;
		String				label = "";
		Bitmap				normalBitmap = null;
		Bitmap				pressedBitmap = null;
		Bitmap				selectedBitmap = null;
		Bitmap				focusedBitmap = null;
		StateListDrawable	stateDrawable = null;
		Bitmap				disabledBitmap = null;
		Bitmap				hoverBitmap = null;
		Bitmap				checkedBitmap = null;
		Bitmap				dimmedBitmap = null;
		BitmapDrawable		normalDrawable = null;
		BitmapDrawable		pressedDrawable = null;
		BitmapDrawable		hoverDrawable = null;
		BitmapDrawable		selectedDrawable = null;
    	
    	/**
    	 * Decodes three pairs of state images (check, menu, plain button) at their stored pixel
    	 * size, since inScaled is off; index 0 serves the settings check button, index 1 its label
    	 * button and index 2 the two action buttons.
    	 */
    	void initBitmaps()
    	{
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		int normals[] = { R.drawable.check_n, R.drawable.menu_trans_n, R.drawable.btn_noselector_n };
    		int pressed[] = { R.drawable.check_p, R.drawable.menu_btn_press_02, R.drawable.btn_noselector_p };
    		normalBitmaps = new Bitmap[3];
    		pressedBitmaps = new Bitmap[3];
    		options.inSampleSize = 1;
    		options.inScaled = false;
    		for( int i=0; i<3; i++ ) {
    			normalBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), normals[i], options);
    			pressedBitmaps[i] = BitmapFactory.decodeResource(context.getResources(), pressed[i], options);
    		}
    	}
    	
    		Bitmap getNormalBitmap(int index)
    		{
    			return(normalBitmaps[index]);
    		}

    		Bitmap getPressedBitmap(int index)
    		{
    			return(pressedBitmaps[index]);
    		}
    		
		ControlLayout(Context context)
		{
    		super(context);
    		this.context = context;
    		// Sets the outer field here, before any child is added, rather than when the
    		// constructor returns.
    		layout = this;
    		setBackgroundColor(0xff393939);
    		initBitmaps();
			int k = 0;
			int itemIndex = 0;
			for( int i=0; i<checkIndices.length; i++ ) {
				k = checkIndices[i];
				checkBoxes[i] = new CheckBox(this.context);
				checkBoxes[i].setText(labelTexts[k]);
				checkBoxes[i].setId(i);
				checkBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));
				addView(checkBoxes[i], new PositionLayoutParams(sizes[k].x, sizes[k].y, positions[k].x, positions[k].y));
				checkBoxes[i].setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						CheckBox checkBox = (CheckBox)v;
						// The only check box has id 0 and acts as select-all: it sets every row's
						// flag and the settings toggle to its own state, then redraws the list.
						if( v.getId() == 0 ) {
							if( checkBox.isChecked() ) {
								for( int i=0; i<selectableItems.size(); i++ )
									((FlaggedLabel)selectableItems.get(i)).setEnabled(true);
								buttons[0].setSelected(true);
								buttons[1].setSelected(true);
							}
							else {
								for( int i=0; i<selectableItems.size(); i++ )
									((FlaggedLabel)selectableItems.get(i)).setEnabled(false);
								buttons[0].setSelected(false);
								buttons[1].setSelected(false);
							}
							updateButtons();
						}
					}
				});
			}
			textViews = new TextView[labelIndices.length];
			for( int i=0; i<labelIndices.length; i++ ) {
				k = labelIndices[i];
				textViews[i] = new TextView(this.context);
				textViews[i].setText(labelTexts[k]);
				textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				textViews[i].setTextColor(0xffffffff);
				textViews[i].setGravity(Gravity.CENTER);
				addView(textViews[i], new PositionLayoutParams(sizes[k].x, sizes[k].y, positions[k].x, positions[k].y));
			}
			listViews = new ListView[listIndices.length];
			for( int i=0; i<listIndices.length; i++ ) {
				itemIndex = listIndices[i];
				listViews[i] = new ListView(this.context);
				ButtonGridAdapter listAdapter = new ButtonGridAdapter(this.context, selectableItems, listener);
				listViews[i].setAdapter(listAdapter);
				listViews[i].setPadding(AppUtil.scaleX(0), AppUtil.scaleY(5), AppUtil.scaleX(5), AppUtil.scaleY(5));
				addView(listViews[i], new PositionLayoutParams(sizes[itemIndex].x, sizes[itemIndex].y, positions[itemIndex].x, positions[itemIndex].y));		
			}
			for( int i=0; i<progressIndices.length; i++ ) {
				itemIndex = progressIndices[i];
				progressBars[i] = new NumberProgressBar(context, null, R.attr.numberProgressBarStyle);
				progressBars[i].setProgressTextColor(0xffffffff);
		        progressBars[i].setReachedBarColor(0xffffffff);
		        progressBars[i].setUnreachedBarColor(0xff444444);
		        progressBars[i].setReachedBarHeight(AppUtil.scaleY(20));
		        progressBars[i].setUnreachedBarHeight(AppUtil.scaleY(20));
		        progressBars[i].setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Visible);
				addView(progressBars[i], new PositionLayoutParams(sizes[itemIndex].x, sizes[itemIndex].y, positions[itemIndex].x, positions[itemIndex].y));
			}
			AbsoluteLayout boxLayout = new AbsoluteLayout(context);
			buttons = new Button[buttonIndices.length];
			for( int i=0; i<buttonIndices.length; i++ ) {
				k = buttonIndices[i];
				buttons[i] = new Button(context);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				buttons[i].setPadding(0, 0, 0, 0);
				buttons[i].setText(labelTexts[k]);
				buttons[i].setTag(i);
				buttons[i].setGravity(Gravity.CENTER);				
				stateDrawable = new StateListDrawable();
				// In each branch the order of addState matters, because the first matching state
				// set wins; pressed or selected shows the pressed image and the empty set is the
				// fallback, so setSelected works as a visible on or off state.
				if( i == 0 ) {
					normalBitmap = getNormalBitmap(0);
					pressedBitmap = getPressedBitmap(0);
					normalDrawable = new BitmapDrawable(normalBitmap);
					pressedDrawable = new BitmapDrawable(pressedBitmap);
					stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
					stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
					stateDrawable.addState(new int[]{}, normalDrawable);
				}
				else if( i == 1 ) {
					normalBitmap = getNormalBitmap(1);
					pressedBitmap = getPressedBitmap(1);
					normalDrawable = new BitmapDrawable(normalBitmap);
					pressedDrawable = new BitmapDrawable(pressedBitmap);
					stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
					stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
					stateDrawable.addState(new int[]{}, normalDrawable);
					buttons[i].setTextColor(0xffffffff);					
				}
				else {
					normalBitmap = getNormalBitmap(2);
					pressedBitmap = getPressedBitmap(2);
					normalDrawable = new BitmapDrawable(normalBitmap);
					pressedDrawable = new BitmapDrawable(pressedBitmap);
					stateDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
					stateDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
					stateDrawable.addState(new int[]{}, normalDrawable);
					buttons[i].setTextColor(0xff000000);					
				}
				buttons[i].setBackgroundDrawable(stateDrawable);
				buttons[i].setId(i);
				buttons[i].setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Ids match array positions: 0 and 1 are the two halves of the settings
						// toggle, 2 adds and 3 replaces.
						switch(v.getId()) {
						case 0:
						case 1:
							{
								// Both halves take the opposite of the clicked one's state, so
								// they always switch together.
								boolean state = ((Button)v).isSelected();
								buttons[0].setSelected(!state);
								buttons[1].setSelected(!state);
							}
							break;
						case 2:
							{
								// add the selected items and merge the received group settings into the current ones
								int itemCount = 0;
								for( int i=0; i<selectableItems.size(); i++ ) {
									// Only rows whose flag is set are stored, and row i maps to
									// transferItems element i.
									if( ((FlaggedLabel)selectableItems.get(i)).getEnabled() ) {
										RemoconData item = (RemoconData)transferItems.get(i);
										if( item != null ) {
											itemCount++;
											MyRemocon.getStore().append(item);
										}
									}
								}
								// Received settings entries are appended to the current ones and
								// saved; taking the settings counts as one item, so a transfer
								// with settings only still succeeds.
								if( buttons[0].isSelected() ) {
									GroupData settings = AppUtil.getGroupSettings();
									if( items != null && items.entries != null && items.entries.size() > 0 ) {
										for( int i=0; i<items.entries.size(); i++ ) {
											settings.entries.add((RemoconSaveData)items.entries.get(i));
										}
										AppUtil.saveGroupSettings(settings);
										itemCount++;
									}
								}
								// With nothing stored, the user is asked to select something and
								// the callback is not sent.
								if( itemCount > 0 ) {
									if( callback != null )
										callback.sendEmptyMessage(0);
								}
								else
									AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.data_transfer_select_item));
							}
							break;
						case 3:
							{
								// replace with the selected items and the received group settings
								int itemCount = 0;
								for( int i=0; i<selectableItems.size(); i++ ) {
									if( ((FlaggedLabel)selectableItems.get(i)).getEnabled() ) {
										RemoconData item = (RemoconData)transferItems.get(i);
										if( item != null ) {
											itemCount++;
											// An item named like the favorites string, ignoring
											// case, becomes the hot remocon instead of being added
											// to the regular list.
											if( item.cleanName().equalsIgnoreCase(AppUtil.getStringRes(R.string.favorites)) )
												MyRemocon.getStore().setHotRemocon(item);
											else
												MyRemocon.getStore().replaceOrAdd(item);
										}
									}
								}
								// Unlike add, replace saves the received settings in place of the
								// current ones.
								if( buttons[0].isSelected() && items != null && items.entries != null && items.entries.size() > 0 ) {
									AppUtil.saveGroupSettings(items);
									itemCount++;
								}
								if( itemCount > 0 ) {
									if( callback != null )
										callback.sendEmptyMessage(0);
								}
								else
									AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.data_transfer_select_item));								
							}
							break;
						}
					}
				});
				
				// The two toggle halves go inside the small box at slot 3, at fixed offsets in the
				// box; the action buttons go straight into this layout at their own slots.
				if( i == 0 )
					boxLayout.addView(buttons[i], new PositionLayoutParams(50, 50, 3, 3));
				else if( i == 1 )
					boxLayout.addView(buttons[i], new PositionLayoutParams(160, 50, 60, 3));				
				else
					addView(buttons[i], new PositionLayoutParams(sizes[k].x, sizes[k].y, positions[k].x, positions[k].y));
			}
			k = layoutIndices[0];
			boxLayout.setBackgroundColor(0xff393939);
			addView(boxLayout, new PositionLayoutParams(sizes[k].x, sizes[k].y, positions[k].x, positions[k].y));
			// The toggle and the bar start hidden, and message 10 then sets the action buttons to
			// match the current transfer state.
			buttons[0].setVisibility(View.INVISIBLE);
			buttons[1].setVisibility(View.INVISIBLE);
			progressBars[0].setVisibility(View.INVISIBLE);
			messageHandler.sendEmptyMessage(10);
		}
    }
}
