/*
 * Builds and runs a dialog for planning a temperature reservation. A hand-placed grid of labels,
 * buttons, spinners and two single-item strips lets the user pick a day, hour and minute, two
 * temperatures and one remote button per strip, then test, save, load, schedule or cancel the
 * plan. LocalDialogLayout creates every widget in its constructor and then fills them from stored
 * settings. tempSettings is the ChannelInfo that the spinner listeners, the save and reservation
 * buttons and the handlers all read and write. Other classes reach the dialog through the static
 * instance and send it work through updateHandler and commandHandler, which feed file data, status
 * text and new strip items back into the widgets; the labels, spinners and strips stay null until
 * onCreate has built the layout.
 */
package com.lorvania.sremoconlite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class CommandDialog extends Dialog {
	/**
	 * Last dialog created or shown: getInstance creates one lazily, onCreate overwrites it with
	 * the dialog being built, and clearInstance drops it so the next getInstance makes a fresh
	 * one.
	 */
	static CommandDialog instance;
	/**
	 * Filled in by LocalDialogLayout's constructor with the callback built in onCreate; the exit
	 * button (button position 1) calls it to close the dialog.
	 */
	private CodeCallback dismissCallback;
	/**
	 * Working settings shared by the spinner listener, the save and reservation paths and
	 * updateHandler; loadSettings replaces it, and each of those paths creates a new one if it is
	 * still null.
	 */
	public ChannelInfo tempSettings = null;
    public Context context  = null;
	public LocalDialogLayout layout = null;
	boolean ready = false;
	/**
	 * Each widget array is indexed by position within its own group, not by layout slot; labels[1]
	 * is the status line that updateHandler writes temperature text into.
	 */
	TextView[] labels = null;
	Button[] buttons = null;
	Spinner[] spinners = null;
	ItemStripView[] listViews = null;
	final String numberPattern = "^[0-9]*$";
	static public void clearInstance()
	{
		instance = null;
	}
	/**
	 * Returns the stored dialog, creating one bound to the given context only when none exists, so
	 * the context passed on later calls is ignored.
	 */
	static public CommandDialog getInstance(Context context) {
		if (instance == null) {
			instance = new CommandDialog(context);
		}
		return instance;
	}

	public CommandDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onBackPressed() {
        dismiss();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Local callback that only dismisses; the layout constructor copies it into the
		// dismissCallback field.
		CodeCallback dismissCallback = new CodeCallback()
		{
			@Override
			public void onResult(int resultCode) {
				dismiss();
			}           		
		};
		// Building the layout creates all widgets and loads saved settings, so the widget arrays
		// and listHandler can be used from this point on.
		layout = new LocalDialogLayout(getContext(), dismissCallback);
		setContentView(layout);
        setTitle(AppUtil.getStringRes(R.string.temp_title));
        // Styles the platform title view found through android.R.id.title; its text size is scaled
        // with AppUtil.scaleY like the rest of the dialog.
        TextView tvTitle = (TextView)findViewById(android.R.id.title);
			                 tvTitle.setTextColor(0xfff5f5f5);
			                 tvTitle.setBackgroundColor(0xff161616);
			                 tvTitle.setGravity(Gravity.CENTER);
			                 tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
	}	
	
    /**
     * Absolutely positioned content of the dialog. The layout is driven by tables: slot k has its
     * position p[k], its size s[k] and its text names[k], and four index arrays assign each slot
     * to one widget group.
     */
    private class LocalDialogLayout extends AbsoluteLayout {
    	private Context context;
    	/**
    	 * Top-left corner of each of the 23 slots, in unscaled layout units, with rows starting at
    	 * 0, 60, 120 and so on down to 500.
    	 */
    	final Point []p = { 
    		new Point(0, 0),
    		new Point(100, 0),
    		new Point(220, 0),
    		new Point(340, 0),
    		new Point(0, 60),
    		new Point(100, 60),
    		new Point(200, 60),
    		new Point(270, 60),
    		new Point(340, 60),
    		new Point(0, 120),
    		new Point(340, 120),
    		new Point(100, 180),
    		new Point(230, 180),
    		new Point(320, 180),
    		new Point(0, 240),
    		new Point(100, 300),
    		new Point(230, 300),
    		new Point(320, 300),
    		new Point(0, 360),
    		new Point(0, 440),
    		new Point(220, 440),
    		new Point(0, 500),
    		new Point(220, 500)
    	};               
		/**
		 * Width and height of each slot, in the same order as p; each widget passes its slot's
		 * size to PositionLayoutParams before its position.
		 */
		final Point[] s = {    				
    	    new Point(100, 50),
    	    new Point(110, 50),
    	    new Point(110, 50),
    	    new Point(45, 45),
    	    new Point(100, 50),
    	    new Point(95, 50),
    	    new Point(65, 50),
    	    new Point(65, 50),
    	    new Point(50, 50),
    	    new Point(330, 50),
    	    new Point(50, 50),
    	    new Point(110, 50),
    	    new Point(80, 50),
    	    new Point(80, 50),
    	    new Point(330, 50),
    	    new Point(110, 50),
    	    new Point(80, 50),
    	    new Point(80, 50),
    	    new Point(400, 80),
    	    new Point(180, 50),
    	    new Point(180, 50),
    	    new Point(180, 50),
    	    new Point(180, 50)
    	};		
    	/**
    	 * Text for each slot; empty strings go to slots with no fixed text, such as the status
    	 * label and the icon buttons, and spinner and strip slots never read their entry.
    	 */
    	final String[] names = {
    AppUtil.getStringRes(R.string.temp_00),
    		"",
    AppUtil.getStringRes(R.string.temp_01),
    		"",
    AppUtil.getStringRes(R.string.temp_reamin),
    		"",
    		"",
    		"",
    		"",
    AppUtil.getStringRes(R.string.temp_03),
    		"",
    AppUtil.getStringRes(R.string.temp_04),
    		"",
    AppUtil.getStringRes(R.string.btn_test),
    AppUtil.getStringRes(R.string.temp_05),
    AppUtil.getStringRes(R.string.temp_04),
    		"",
    AppUtil.getStringRes(R.string.btn_test),
    AppUtil.getStringRes(R.string.temp_06),
    AppUtil.getStringRes(R.string.btn_save),
    AppUtil.getStringRes(R.string.reservation),
    AppUtil.getStringRes(R.string.btn_load),
    AppUtil.getStringRes(R.string.booling_service_item12)
    	};
		/**
		 * Slots 0, 1, 4 and 18 become labels; together with the three arrays below, every slot
		 * from 0 to 22 is used exactly once.
		 */
		final int[] texts = {
				0, 1, 4, 18
		};
		/**
		 * Order matters: spinners[0] is the day, [1] the hour, [2] the minute, and [3] and [4] the
		 * two temperatures, and the item listener, save, reservation and load code all rely on
		 * these positions.
		 */
		final int[] spinnerIndex = {
				5, 6, 7, 9, 14 
		};
		
		/**
		 * A button's position in this array becomes its tag and picks its case in the click
		 * switch; for example, position 1 (slot 3) closes the dialog and position 8 (slot 19)
		 * saves.
		 */
		final int[] btnIndex = {
				2, 3, 8, 10, 11, 13, 15, 17, 19, 20, 21, 22
		};

		/**
		 * Slot 12 holds strip 0 and slot 16 holds strip 1; each strip carries one remote button.
		 */
		final int[] listIndex = {
				12, 16
		};
		/**
		 * Normal and pressed images are indexed by button position, not by slot: positions 1 to 3
		 * get the exit, help and video icons, and the others use the plain button image.
		 */
		int [] normalBackground = { R.drawable.btn_noselector_n,
				R.drawable.btn_exit_n,
				R.drawable.help_icon_n,
				R.drawable.video_n,
				R.drawable.btn_noselector_n,
				R.drawable.btn_noselector_n,
				R.drawable.btn_noselector_n,
				R.drawable.btn_noselector_n,
				R.drawable.btn_noselector_n,
				R.drawable.btn_noselector_n,
				R.drawable.btn_noselector_n,
				R.drawable.btn_noselector_n,
				R.drawable.btn_noselector_n
			};               
		int [] pressedBackground = { R.drawable.btn_noselector_p,
				R.drawable.btn_exit_p,
				R.drawable.help_icon_p,
				R.drawable.video_p,
				R.drawable.btn_noselector_p,
				R.drawable.btn_noselector_p,
				R.drawable.btn_noselector_p,
				R.drawable.btn_noselector_p,
				R.drawable.btn_noselector_p,
				R.drawable.btn_noselector_p,
				R.drawable.btn_noselector_p,
				R.drawable.btn_noselector_p,				
				R.drawable.btn_noselector_p			
			};
        /**
         * Scratch fields reused for every button and spinner background; each pass of the loop
         * overwrites them, so after construction they hold only the last widget's images.
         */
        StateListDrawable styles = null;
        Bitmap normalBitmap = null;
        Bitmap pressedBitmap = null;
        Bitmap hoverBitmap = null;
        Bitmap disabledBitmap = null;
        Bitmap checkedBitmap = null;
        Bitmap selectedBitmap = null;
        Bitmap checkedDisabledBitmap = null;
        Bitmap dimBitmap = null;
        BitmapDrawable normalDrawable = null;
        BitmapDrawable pressedDrawable = null;
        BitmapDrawable selectedDrawable = null;
        BitmapDrawable disabledDrawable = null;
		/**
		 * Creates the labels, then the buttons, spinners and strips, and finally loads saved
		 * settings; loadSettings has to come last because it writes into the spinners and strips.
		 */
		LocalDialogLayout(Context context, CodeCallback dismissCallback) {			
			super(context);	
			this.context = context;
		    CommandDialog.this.dismissCallback = dismissCallback;
		    setBackgroundColor(0xFF646464);
		    setPadding(AppUtil.scaleX(20), AppUtil.scaleY(5), AppUtil.scaleX(20), AppUtil.scaleY(5));

			{
				labels = new TextView[texts.length];
				for (int i = 0; i < texts.length; ++i) {
					int j = texts[i];
					labels[i] = new TextView(this.context);
					labels[i].setText(names[j]);

					// Label 1 (slot 1, with empty text) is drawn larger and in yellow because it
					// shows the temperature readout.
					if (i==1)
					{
						labels[i].setTextColor(Color.YELLOW);
					    labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
					}
					else
					{
					    labels[i].setTextColor(0xffeeeeee);
					    labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
					}
					
					labels[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					// Size comes from s and position from p, both looked up by slot j.
					this.addView(labels[i], new PositionLayoutParams(s[j].x, s[j].y, p[j].x, p[j].y));
				}
			}
			
			// Decodes the images without subsampling or density scaling, so they keep their pixel
			// size.
			Options opt = new Options();
	   	    opt.inSampleSize = 1;
	   	    opt.inScaled = false;
			buttons = new Button[btnIndex.length];
			for (int i = 0; i < btnIndex.length; ++i) {
				int j = btnIndex[i];
				buttons[i] = new Button(this.context);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));				
				buttons[i].setText(names[j]);
				// The tag is the button's position; onClick reads it back to choose the action.
				buttons[i].setTag(i);
				buttons[i].setPadding(0, 0, 0, 0);
				buttons[i].setGravity(Gravity.CENTER);
				buttons[i].setBackgroundColor(0xffeeeeee);
				buttons[i].setTextColor(Color.BLACK);				
				{
                    // The pressed and selected states both show the pressed image. The empty state
                    // set matches any state, so it must be added last, or the pressed image would
                    // never be picked.
                    styles = new StateListDrawable();
    				normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), normalBackground[i], opt);
    				pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), pressedBackground[i], opt);  
    	            normalDrawable = new BitmapDrawable(normalBitmap);
    	            pressedDrawable = new BitmapDrawable(pressedBitmap);   	
    	            styles.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
    				styles.addState(new int[] {android.R.attr.state_selected}, pressedDrawable);
    				styles.addState(new int[] {}, normalDrawable);
    				buttons[i].setBackgroundDrawable(styles);					
					this.addView(buttons[i], new PositionLayoutParams(s[j].x, s[j].y, p[j].x, p[j].y));					
				}
				// A single listener serves all buttons and switches on the tag set above.
				buttons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch ((int)v.getTag()) {
						case 0: 
						    // A test is allowed only in mode 6 or when wifiApFlag is set;
						    // otherwise a warning is shown instead.
						    if (ConnectionManager2.wifiApFlag == false && MyRemocon.mode != 6) {
							    AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.tem_resv_warning));
							    break;		
						    }
							sendTempCommand();
							break;
						case 1: 
							CommandDialog.this.dismissCallback.onResult(0);
							break;
						case 2:
							{
								String language = Locale.getDefault().getLanguage();
								// The help and video paths both set commandSent to 1 and
								// retryCount to 0 before starting another activity.
								AppUtil.commandSent = 1;
								AppUtil.retryCount = 0;
							 	 // Opens the help page in WebViewActivity, passing the page
							 	 // address and the dialog title as extras.
							 	 Intent intent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
								 intent.putExtra("path", "https://help.example/man/kmanual.html#a4_1_1_4");
	                             intent.putExtra("title", AppUtil.getStringRes(R.string.temp_title));
								 MyRemoconActivity.instance.startActivity(intent);	
							}													
							break;
						case 3:
							{								
								String language = Locale.getDefault().getLanguage();
								AppUtil.commandSent = 1;
								AppUtil.retryCount = 0;
								Uri uri = Uri.parse("https://youtu.be/exampleVideo");
							 	 // Hands the video link to whichever app handles ACTION_VIEW.
							 	 Intent intent = new Intent (Intent.ACTION_VIEW,uri);
								 MyRemoconActivity.instance.startActivity(intent);		
							}													
							break;
						case 4:
						  {
							  // Picker for strip 0, given listHandler and strip index 0; a
							  // listHandler message with what 0 and arg1 0 is what replaces strip
							  // 0's item.
							  SlotDialog dialog = new SlotDialog(context, listHandler, 0);
							  ArrayList<RemoconButton> items = listViews[0].items;
							       // The strip's current items are passed to the picker only when
							       // the strip has a list.
							       if (items != null) dialog.updateItems(items);
							  dialog.show();						  						  
						  }
							break;
						case 5:
							{
								ArrayList<RemoconButton> items = listViews[0].items;
							    // Only the first item is sent, and only when it exists and its
							    // extra has data; otherwise the click does nothing.
							    if (items == null || items.size() <= 0) break;								    													
							    RemoconButton scan = (RemoconButton) listViews[0].items.get(0);
							    if (scan == null || scan.getExtra().hasData() == false) break;
							    MyRemoconActivity.outputSwingRemoconData(scan.getExtra());
							}
							break;
						case 6:
							{
						      SlotDialog dialog = new SlotDialog(context, listHandler, 1);
							  ArrayList<RemoconButton> items = listViews[1].items;
							  if (items != null) dialog.updateItems(items);
							  dialog.show(); 
							}
							break;
						case 7: 
							{
								ArrayList<RemoconButton> items = listViews[1].items;
							    if (items == null || items.size() <= 0) break;
								      items = listViews[1].items;
								   if (items == null) break;
							    RemoconButton scan = items.get(0);
							    if (scan == null || scan.getExtra().hasData() == false) break;
							    MyRemoconActivity.outputSwingRemoconData(scan.getExtra());
							}
							break;
						case 8: 
							// Without storage permission, sends message 3 to the activity's
							// permissionHandler and stops, so the user has to press save again.
							if (!AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance)) {
							    MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
							    break;
							}
							{
								// At least one strip must hold an item; strip 1 is checked only
								// when strip 0 is null or empty.
								ArrayList<RemoconButton> items = listViews[0].items;
								if (items == null || items.size() <= 0) {
									items = listViews[1].items;
									if (items == null || items.size() <= 0) {
                                    AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.delay_dialog_item04));
										break;
									}
								}

								// A plan with both day and hour at their first entry is refused.
								if (spinners[0].getSelectedItemPosition() == 0 && spinners[1].getSelectedItemPosition() == 0) {
									AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.delay_dialog_item05));
									break;
								}

								// Copies every spinner position and both strip lists into
								// tempSettings. The lists are assigned by reference, so later
								// edits through listHandler also change what a later save writes.
								if (tempSettings == null)
									tempSettings = new ChannelInfo();

								tempSettings.mode = (byte) spinners[0].getSelectedItemPosition();
								tempSettings.type = (byte) spinners[1].getSelectedItemPosition();
								tempSettings.option = (byte) spinners[2].getSelectedItemPosition();
								tempSettings.delay = (byte) spinners[3].getSelectedItemPosition();
								tempSettings.repeat = (byte) spinners[4].getSelectedItemPosition();
								tempSettings.primaryItems = listViews[0].items;
								tempSettings.secondaryItems = listViews[1].items;
								// Default name: Mm, then a two-digit year, month and day, an
								// underscore, then hour, minute and second, each zero-padded, plus
								// .kkt. Calendar.MONTH counts from zero, hence the +1.
								Calendar c = Calendar.getInstance();
							    String filename = String.format("Mm%02d%02d%02d_%02d%02d%02d.kkt", c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH)+1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
								final LinearLayout popupLayout = (LinearLayout) View.inflate(getContext(), R.layout.popup_layout, null);
								EditText editText = (EditText) popupLayout.findViewById(R.id.dirname);
								editText.setText(filename);
								AlertDialog.Builder ad = new AlertDialog.Builder(getContext())
										.setTitle(AppUtil.getStringRes(R.string.temp_07))
										.setView(popupLayout)
										.setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Newlines are stripped, and .kkt is appended when
												// the extension is not kkt in any letter case: plan
												// becomes plan.kkt, while plan.KKT is kept.
												EditText editText = (EditText) popupLayout.findViewById(R.id.dirname);
												String newDirName = editText.getText().toString().replaceAll("\n", "");
												if (!AppUtil.getFileExtension(newDirName).equalsIgnoreCase("kkt"))
													 newDirName += ".kkt";
												if (newDirName.length() > 0) {
													// Serializes tempSettings as it stands when OK is
													// pressed and writes it under MyRemocon's reserved
													// directory.
													byte [] b = tempSettings.toBytes(); 
												    String path = MyRemocon.getReservedDir() + "/" +  newDirName;
												    try {
														// Write failures are printed and shown to the user.
														// The dialog still closes.
														AppUtil.writeFile(path, b);
													}
													catch (IOException e) {
														e.printStackTrace();
														AppUtil.showNotificationDialog(context, e.toString());
													}
													dialog.dismiss();
												}
											}
										});
								ad.setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
									@Override
				                    public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
									}
								});
								ad.show();
							}							
							break;
						case 9:
							{

								// In mode 5 a reservation needs wifiApFlag; other modes skip this
								// check.
								if (MyRemocon.mode == 5 && ConnectionManager2.wifiApFlag == false) {
									AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.tem_resv_warning));
									break;
								}

								// Same rule as for saving: at least one strip must hold an item.
								ArrayList<RemoconButton> items = listViews[0].items;
								if (items == null || items.size() <= 0) {
									items = listViews[1].items;
									if (items == null || items.size() <= 0) {
										AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.delay_dialog_item03));
										break;
									}
								}

								Calendar c1 = Calendar.getInstance();
							    Calendar c2 = Calendar.getInstance();
							    // A separate ChannelInfo holding only day, hour and minute is
							    // enough to ask getMinutesUntil whether the time has already
							    // passed; a negative result refuses the reservation.
							    ChannelInfo settings = new ChannelInfo();
							    settings.mode = (byte) spinners[0].getSelectedItemPosition();
							    settings.type = (byte) spinners[1].getSelectedItemPosition();
								settings.option = (byte) spinners[2].getSelectedItemPosition();

								if (AppUtil.getMinutesUntil(settings) < 0) {
									AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.temp_dialog_item05));
									break;
								}

								// A confirmation dialog guards the reservation; cancelling it
								// leaves tempSettings untouched, since the spinner values are
								// copied only in the OK handler.
								new AlertDialog.Builder(context)
								.setIcon(R.drawable.icon)
								.setTitle(AppUtil.getStringRes(R.string.notification))
								.setMessage(AppUtil.getStringRes(R.string.reservation_question))
								.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {

									if (tempSettings == null)
										tempSettings = new ChannelInfo();
									tempSettings.mode = (byte) spinners[0].getSelectedItemPosition();
									tempSettings.type = (byte) spinners[1].getSelectedItemPosition();
									tempSettings.option = (byte) spinners[2].getSelectedItemPosition();
									tempSettings.primaryItems = listViews[0].items;
									tempSettings.secondaryItems = listViews[1].items;
									// Called before reserved, delay and repeat are set below, so
									// at this point those fields still hold what tempSettings
									// already had; the spinner listener keeps delay and repeat
									// current.
									AppUtil.saveTempReservation(tempSettings);

									tempSettings.reserved = 1;
									tempSettings.delay = (byte) spinners[3].getSelectedItemPosition();
									tempSettings.repeat = (byte) spinners[4].getSelectedItemPosition();

									// Mode 5 sends the data through sendAnimationData. Mode 6 acts
									// only when a DragLayout instance exists: it builds a
									// reservation time from the minutes until
									// AppUtil.tempReservation and starts DragLayout with command
									// 4.
									if (MyRemocon.mode == 5) {
										MyRemoconActivity.instance.sendAnimationData();
									} else
									if (MyRemocon.mode == 6) {
										DragLayout ld = DragLayout.getInstance(); 
										 if (ld != null) {
										AppUtil.buildReservationTime((short)AppUtil.getMinutesUntil(AppUtil.tempReservation));
										ld.start4(MyRemoconActivity.instance, 4, AppUtil.tempReservation);
										Toast.makeText(MyRemoconActivity.instance, AppUtil.getStringRes(R.string.ok_temp_set), Toast.LENGTH_LONG).show();
									    }
									}

									// Logs the hour, the minute and both temperature entries as
									// one string under TempReservationDialog.
									AppUtil.logSelectContent("TempReservationDialog", tempSettings.type + AppUtil.getStringRes(R.string.hour1) + tempSettings.option + AppUtil.getStringRes(R.string.minute) + spinners[4].getSelectedItem().toString() + "~" + spinners[3].getSelectedItem().toString());
									dialog.dismiss();
								}
								}).setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
			                        	dialog.dismiss();
									}
								}).show();
							}							
							break;
						case 10: 
							// Loading also needs storage permission; once it is granted, message
							// 44 to the activity's intentHandler takes over.
							if (!AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance)) {
							    MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
							    break;
							}
							MyRemoconActivity.instance.intentHandler.sendEmptyMessage(44);							
							break;
						case 11:
							{
                                // Cancelling clears reserved on AppUtil.tempReservation, creating
                                // it if needed, then notifies the device: in mode 5 only when
                                // wifiApFlag is set, and in mode 6 by stopping DragLayout's
                                // command 4.
                                if (AppUtil.tempReservation == null) 
                                    AppUtil.tempReservation = new ChannelInfo();
                                AppUtil.tempReservation.reserved = 0; 						
					            if (MyRemocon.mode == 5) {
					                if (ConnectionManager2.wifiApFlag) {
					                    MyRemoconActivity.instance.sendAnimationData();
					                }
			                    } else
			                    if (MyRemocon.mode == 6) {
			                    	DragLayout.getInstance().stop(MyRemoconActivity.instance, 4);			                    	
			                    	// While the stored dialog is showing, the cancel notice
			                    	// appears as a dialog; otherwise a toast is used.
			                    	if (CommandDialog.getInstance(MyRemoconActivity.instance).isShowing()) {
				                        AppUtil.showNotificationDialog(MyRemoconActivity.instance, AppUtil.getStringRes(R.string.cancel_temp_set));					                    		
			                    	}
			                    	else {
				                        Toast.makeText(MyRemoconActivity.instance, AppUtil.getStringRes(R.string.cancel_temp_set), Toast.LENGTH_LONG).show();
			                    	}			                    		
			                    }					                	
							}							
							break;
						}
					} 
				});
			}			
			

	    	{
				spinners = new Spinner[spinnerIndex.length];

				for (int i = 0; i < spinnerIndex.length; ++i) {
					int j = spinnerIndex[i];
					spinners[i] = new Spinner(this.context);
					spinners[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					// Each spinner's id is its position, so the shared item listener can tell
					// spinners apart through parent.getId().
					spinners[i].setId(i);

					ArrayList<String> list = new ArrayList<String>();
					// Entries per spinner: 5 day choices; 24 hours from 0; 60 minutes from 0; and
					// for spinners 3 and 4, 25 temperatures from 18 to 42 °C, so position n means
					// 18 + n degrees.
					switch (i) {
					case 0:
						spinners[i].setPadding(3, 3, 3, 3);
                        String[] d = { 
                        AppUtil.getStringRes(R.string.today),                         
                        AppUtil.getStringRes(R.string.today1), 
                        AppUtil.getStringRes(R.string.today2), 
                        AppUtil.getStringRes(R.string.today3),
                        AppUtil.getStringRes(R.string.today4) };                         
						for (int k = 0; k < d.length; ++k) {							
							list.add(d[k]);
						}						
						break;
					case 1:
						spinners[i].setPadding(3, 3, 3, 3);
						String unit1 = AppUtil.getStringRes(R.string.hour1);
						for (int k = 0; k < 24; ++k) {
							list.add(String.format("%d %s", k, unit1));
						}
						break;
					case 2:
						spinners[i].setPadding(3, 3, 3, 3);
						String unit2 = AppUtil.getStringRes(R.string.minute);
						for (int k = 0; k < 60; ++k) {							
							list.add(String.format("%d %s", k, unit2));
						}
						break;
					case 3:
						spinners[i].setPadding(15, 3, 3, 3);
					    String unit3 = "\u00b0C " + AppUtil.getStringRes(R.string.temp_08);						
						for (int k = 0; k < 25; ++k) {                         
							list.add(String.format("%d%s", k + 18, unit3));
						}
						break;
					case 4:
						spinners[i].setPadding(15, 3, 3, 3);
					    String unit4 = "\u00b0C " + AppUtil.getStringRes(R.string.temp_09);						
						for (int k = 0; k < 25; ++k) {                         
							list.add(String.format("%d%s", k + 18, unit4));
						}						
						break;
					}
					ArrayAdapter<String> adapter = new StringSpinnerAdapter(this.context,
							android.R.layout.simple_spinner_item, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinners[i].setAdapter(adapter);
				            // Spinner background shows the pressed image while pressed and the
				            // normal image otherwise, with the catch-all state added last.
				            styles = new StateListDrawable();
	    				    normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_n, opt);
    				        pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_p, opt);  
    	                    normalDrawable = new BitmapDrawable(normalBitmap);
    	                    pressedDrawable = new BitmapDrawable(pressedBitmap);   	
    	                    styles.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
    	    				styles.addState(new int[] {}, normalDrawable);
    	    				spinners[i].setBackgroundDrawable(styles);				
					this.addView(spinners[i], new PositionLayoutParams(s[j].x, s[j].y, p[j].x, p[j].y));
					spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
						@Override
						public void onItemSelected(AdapterView<?> parent, View view,
								int position, long id) {
							// Spinners 0 to 2 are ignored here and are read directly when saving
							// or reserving.
							if (tempSettings == null) tempSettings = new ChannelInfo();
							switch (parent.getId()) {
							// Spinner 3 records delay and rebuilds spinner 4 with only the
							// temperatures below its new choice: position 5 (23 °C) leaves 18 to
							// 22 °C, five entries.
							case 3:
								tempSettings.delay = (byte) position;
								ArrayList<String> s = new ArrayList<String>();
								long repeat = tempSettings.repeat;
            					String unit = AppUtil.getStringRes(R.string.temp_09);
								for (int k = 0; k < position; ++k) {                         
									s.add(String.format("%d%s", k + 18, "\u00b0C " + unit));
								}
								ArrayAdapter<String> adapter = new StringSpinnerAdapter(context,
										android.R.layout.simple_spinner_item, s);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
								spinners[4].setAdapter(adapter);
								// The previous repeat choice is kept when it still fits; otherwise
								// the last new entry is chosen. For example, repeat 7 with
								// position 5 selects index 4 (22 °C), while repeat 2 with position
								// 5 keeps index 2.
								if (position <= repeat) {
									spinners[4].setSelection(position - 1);
								} 
								else {
								    spinners[4].setSelection((int) repeat);	
								}
								
								break;
							case 4:
								// Spinner 4 only records its position as repeat.
								tempSettings.repeat = (byte) position;
								break;
							}
						}
						@Override
						public void onNothingSelected(AdapterView<?> arg0) {							
						}							
					});	
					// Each spinner starts at its first entry; loadSettings later replaces these
					// with the stored positions.
					spinners[i].setSelection(0);
				}
			}	    	
			
			
			{
				listViews = new ItemStripView[listIndex.length];

				for (int i = 0; i < listIndex.length; ++i) {
					int j = listIndex[i];

					listViews[i] = new ItemStripView(this.context);
					// Each strip is sized to its slot and given the selection2_bg background.
					listViews[i].appendItems(new RemoconData(), s[j].x, s[j].y, R.drawable.selection2_bg);
					this.addView(listViews[i], new PositionLayoutParams(s[j].x, s[j].y, p[j].x, p[j].y));				
					listViews[i].setScrollBarEnabled(false);					
				}					
			}
			
			loadSettings();			
        }
        @SuppressLint("HandlerLeak")
		public Handler listHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            	// msg.obj is cast for every message, but only case 0 uses it.
            	RemoconButton button = (RemoconButton) msg.obj;
            	switch (msg.what) {
            	case 0: 
                	switch (msg.arg1) {
            	    case 0:
            		    // Clearing first keeps at most one item in each strip.
            		    listViews[0].items.clear();
            		    listViews[0].items.add(button);
            		    listViews[0].messageHandler.sendEmptyMessage(3);
            		    break;
            	    case 1:
            		    listViews[1].items.clear();
            		    listViews[1].items.add(button);
            		    listViews[1].messageHandler.sendEmptyMessage(3);
            		    break;
                	}
                	break;
            	case 1:
            		listViews[0].messageHandler.sendEmptyMessage(3);
            		listViews[1].messageHandler.sendEmptyMessage(3);
            		break;
            	case 2: 
                	switch (msg.arg1) {
            	    case 0:
            		    listViews[0].items.clear();
            		    listViews[0].messageHandler.sendEmptyMessage(3);
            		    break;
            	    case 1:
            		    listViews[1].items.clear();
            		    listViews[1].messageHandler.sendEmptyMessage(3);
            		    break;
                	}            		
            		break;
            	}
            } 
        };
        
	    /**
	     * Clears the readout, then sends the temperature command along the path for the current
	     * mode: mode 5 needs wifiApFlag and goes through ConnectionManager2's send queue, while
	     * mode 6 goes through ConnectionManager. The progress dialog is shown for both modes
	     * before anything is sent.
	     */
	    private void sendTempCommand() {
        	labels[1].setText("");       	
	    	if (MyRemocon.mode == 5 && ConnectionManager2.wifiApFlag == false) {
			    AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.comment_animessage1));
	    		return;
	    	}
	    	ConnectionManager2.showProgressDialog(context, AppUtil.getStringRes(R.string.temp_title), AppUtil.getStringRes(R.string.temp_10), 5000);
	    	if (MyRemocon.mode == 5) {						        		    			
				// Building and queueing the message runs on a new thread, so the address lookup
				// stays off the UI thread.
				new Thread(new Runnable()
			    {
			    	public void run()
				    {				    					    	
						// The payload is the saved id with a one-byte length in front; an id of
						// six ASCII characters gives seven bytes.
						ArrayByte message = new ArrayByte();
						message.writeByte(ConnectionManager2.savedId.length());
						message.write(ConnectionManager2.savedId.getBytes());
		                // Nothing is queued unless ConnectionManager2 reports a connection.
		                if (ConnectionManager2.connectedFlag) {
				    	    if (MyRemocon.mode == 5) {
	    	                    RemoteMessage rm = new RemoteMessage ((byte)5, (byte)0, message.getData());
	    	                    try{ 
                              	// If the address bytes are rejected, the error is printed and the
                              	// message is still added to the queue.
                              	rm.setTarget(InetAddress.getByAddress(ConnectionManager2.defaultApAddress), ConnectionManager2.udpReplyPort);
	    	                    } catch (UnknownHostException e) {
							    	e.printStackTrace();
							    } 
							    ConnectionManager2.sendQueue.add(rm);
							    // The send thread is interrupted only when its loop is running and
							    // the thread exists.
							    if (ConnectionManager2.sendLoopRunning && ConnectionManager2.sendThread != null) {
							    	Log.d("voice_network", "CMD_P2D_KEEP_ALIVE start");
							        ConnectionManager2.sendThread.interrupt();
							    }							    
				    	    }
				    	}							    
				    }                             												
			    }).start();	
	    	}
	    	else
	    	if (MyRemocon.mode == 6) {
	            // In mode 6, command 6 is sent only while ConnectionManager reports that it is
	            // waiting; otherwise nothing is sent.
	            if (ConnectionManager.isWaiting()) {
				    ConnectionManager.sendCommandAndWait(6, null); 	        	
	            }
	    	}	    	
	    }
	    
	    /**
	     * Replaces tempSettings with the stored settings. When some exist, their positions go into
	     * the spinners and their item lists are handed to the strips by reference. When
	     * AppUtil.getTempSettings returns null, tempSettings becomes null, the widgets keep their
	     * state, and later code recreates tempSettings on demand.
	     */
	    public void loadSettings()
	    {
	    	tempSettings = AppUtil.getTempSettings();
			if (tempSettings != null) {
				spinners[0].setSelection(tempSettings.mode);
				spinners[1].setSelection(tempSettings.type);
				spinners[2].setSelection(tempSettings.option);								
				spinners[3].setSelection(tempSettings.delay);
				spinners[4].setSelection(tempSettings.repeat);
				listViews[0].items = tempSettings.primaryItems;									
				listViews[1].items = tempSettings.secondaryItems;									
		        listViews[0].messageHandler.sendEmptyMessage(3);
		        listViews[1].messageHandler.sendEmptyMessage(3);
			}
	    }
    }	
	/**
	 * Case 0 with arg1 0 loads a saved file whose path is msg.obj. When the bytes parse,
	 * tempSettings and the widgets take its values and both strips are updated through
	 * listHandler; a missing file or a failed parse leaves the widgets unchanged.
	 */
	@SuppressLint("HandlerLeak")
	public Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			if (msg.arg1 == 0) {
				byte [] data = AppUtil.readFileBytes((String)msg.obj); 
				if (data != null) {
					if (tempSettings == null) tempSettings = new ChannelInfo(); 					
					if (tempSettings.parse(data)) {
						spinners[0].setSelection(tempSettings.mode);
						spinners[1].setSelection(tempSettings.type);
						spinners[2].setSelection(tempSettings.option);								
						spinners[3].setSelection(tempSettings.delay);
						spinners[4].setSelection(tempSettings.repeat);
						listViews[0].items = tempSettings.primaryItems;									
						listViews[1].items = tempSettings.secondaryItems;									
                        layout.listHandler.sendEmptyMessage(1);						
					}
			    }
			}
			break;
		case 1:
			// Case 1 writes ConnectionManager2.timeoutFactor with a degree suffix into the status
			// label; case 2 clears it.
			labels[1].setText(ConnectionManager2.timeoutFactor + " \u00b0C");
			break;				
		case 2:
			labels[1].setText("");
			break;								
		}			
	}        
};
	/**
	 * Commands from other classes: 0 reloads stored settings, 1 sends the temperature command when
	 * wifiApFlag is set or in mode 6, and 2 forwards msg.obj and arg1 to listHandler as what 0,
	 * which makes that button the only item of strip arg1. Each case checks layout first, so
	 * messages that arrive before onCreate are dropped.
	 */
	@SuppressLint("HandlerLeak")
	public Handler commandHandler = new Handler() {
        public void handleMessage(Message msg) {
	    switch (msg.what) {
	    case 0:
	            if (layout != null) layout.loadSettings();
	        break;
	    case 1:
	    	if (layout != null && (ConnectionManager2.wifiApFlag || MyRemocon.mode == 6)) {
	            layout.sendTempCommand();			            
	    	}
        	break;
	    case 2:	        		
	        if (layout != null)	layout.listHandler.sendMessage(AppUtil.createMessage(0, msg.obj, msg.arg1, 0));
	        break;
	    }     	
    }        
};	
}
