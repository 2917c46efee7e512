/*
 * Shows a dialog where the user picks a delay in hours and minutes and a strip of remote buttons,
 * then saves that set to a file or starts it as a delayed reservation. onCreate builds the inner
 * ReservationLayout, which creates every label, button, spinner and strip and writes them into the
 * outer arrays, then fills them from AppUtil's stored delayed settings. The button handlers copy
 * the spinner positions and strip items into the shared reservation object before saving or
 * starting it. loadHandler and uiHandler update the same spinners and strip from other code
 * through messages. One instance is kept in a static field so that other code can reach the dialog
 * and its reservation.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DelayedReservationDialog extends Dialog{
	/**
	 * Set by getInstance and again by onCreate, so it holds the dialog most recently created;
	 * clearInstance empties it so the next getInstance builds a new one.
	 */
	static DelayedReservationDialog instance = null;
	/**
	 * Assigned by the ReservationLayout constructor, not here; the close and confirm handlers call
	 * it, and onCreate's callback dismisses the dialog.
	 */
	private CodeCallback callback;
	/**
	 * Shared by restoreSettings, loadHandler and the save and reserve handlers; it may stay null
	 * until one of them creates it.
	 */
	RemoconFileV1 reservation = null;
	public Context context = null;
	public ReservationLayout layout = null;
	boolean busy = false;
	/**
	 * These arrays are filled only by the ReservationLayout constructor, so loadHandler, uiHandler
	 * and restoreSettings need the layout to exist before they run.
	 */
	TextView[] labels = null;
	Button[] buttons = null;
	Spinner[] spinners = null;
	ItemStripView[] listViews = null;
	final String digitPattern = "^[0-9]*$";
	
	// 파일 경로(msg.obj)를 받아 예약 데이터를 읽어 화면에 반영
	public Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 with arg1 0 is handled; an unreadable file or a failed parse leaves the
			// spinners and strip unchanged.
			if (msg.what == 0 && msg.arg1 == 0) {
				byte[] data = AppUtil.readFileBytes((String) msg.obj);
				if (data != null) {
					if (reservation == null)
						reservation = new RemoconFileV1();
					if (reservation.parse(data)) {
						// The stored bytes are spinner positions as they are: delay is the hour (0
						// to 23) and repeat the minute (0 to 59), so a stored 1 and 30 select "1
						// hour" and "30 minutes".
						spinners[0].setSelection(reservation.delay);
						spinners[1].setSelection(reservation.repeat);
						listViews[0].items = reservation.items;
						// Message 1 makes uiHandler only pass message 3 on to the strip, without
						// touching its item list.
						layout.uiHandler.sendEmptyMessage(1);
					}
				}
			}
		}
	};
	
	public static void clearInstance() {
		instance = null;
	}
	
	/**
	 * Lazily creates the shared dialog; the context is used only when no instance exists yet.
	 */
	public static DelayedReservationDialog getInstance(Context context) {
		if (instance == null) {
			instance = new DelayedReservationDialog(context);
		}
        return instance;
	}
	
	public DelayedReservationDialog(Context context) {
		super(context);
		this.context = context;
	}   
    
    @Override
    public void onBackPressed() {
    	// Dismisses first so that the dialog closes even when the default back handling would not.
    	dismiss();
    	super.onBackPressed();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Overwrites the static field so that getInstance returns the dialog that is actually
    	// showing.
    	instance = this;
    	
		long st, diff;
    	// Passed to the layout and stored in the outer callback field; the close button and the
    	// reserve confirmation both end up dismissing the dialog through it.
    	CodeCallback callback = new CodeCallback() {
			public void onResult(int code) {
				dismiss();
			}
		};
		
		st = System.currentTimeMillis();
		// Each step is timed with System.currentTimeMillis and the elapsed milliseconds are logged
		// under the tag "delaytime".
		layout = new ReservationLayout(getContext(), callback);
		diff = System.currentTimeMillis();
		diff = diff - st;
		Log.d("delaytime", "diff time0 = " + diff);
		st = System.currentTimeMillis();
    	setContentView(layout);
    	diff = System.currentTimeMillis();
		diff = diff - st;
		Log.d("delaytime", "diff time1 = " + diff);
		
		st = System.currentTimeMillis();
		// Must follow the layout's construction, because it writes into the spinners and strip
		// that the constructor creates.
		layout.restoreSettings();
		diff = System.currentTimeMillis();
		diff = diff - st;
		Log.d("delaytime", "diff time2 = " + diff);
		st = System.currentTimeMillis();
		setTitle(AppUtil.getStringRes(R.string.schedule_after));
        // The title view is looked up only after setContentView and setTitle, so that the window's
        // title view exists and already holds the text.
        TextView dialogTitle = (TextView) findViewById(android.R.id.title);
        dialogTitle.setTextColor(0xfff5f5f5);
        dialogTitle.setBackgroundColor(0xff161616);
        diff = System.currentTimeMillis();
		diff = diff - st;
		Log.d("delaytime", "diff time3 = " + diff);
		
		st = System.currentTimeMillis();
		dialogTitle.setGravity(Gravity.CENTER);
		dialogTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
    }
    
    @SuppressWarnings("deprecation")
	private class ReservationLayout extends AbsoluteLayout {
	    /**
	     * Each entry is an index into positions, sizes and captions. Labels use 0 and 8, spinners
	     * 1 and 2, the eight buttons 3, 4, 5, 7 and 9 to 12, and the strip uses 6.
	     */
	    final int[]	 textIndices = new int[] { 0, 8 };
	    final int[] spinnerIndices = new int[] { 1, 2 };
	    final int[] buttonIndices = new int[] { 3, 4, 5, 7, 9, 10, 11, 12 };
	    final int[] listIndices = new int[] { 6 };
	    /**
	     * Unscaled pixel coordinates for indices 0 to 12. They are passed to
	     * PositionLayoutParams as they are.
	     */
	    final Point[] positions = new Point[] {
	    			new Point(10, 0),
	    			new Point(130, 0), new Point(240, 0), new Point(360, 0), 
	    			new Point(10, 80), new Point(360, 80),
	    			new Point(10, 142), new Point(360, 142),
	    			new Point(10, 204),
	    			new Point(10,276),new Point(220,276), 
	    			new Point(10,338), new Point(220,338)
	    };
	
		/**
		 * Width and height for the same indices as positions; for example, index 6 gives the strip
		 * 340 by 55 at x 10, y 142.
		 */
		final Point[] sizes = new Point[] {
				new Point(110, 50), 
				new Point(100, 50), 
				new Point(100, 50), 
				new Point(45, 45), 
				new Point(340, 50), 
				new Point(50, 50),
				new Point(340, 55), 
				new Point(50, 50), 
				new Point(400, 75),
				new Point(180, 50), 
				new Point(180, 50), 
				new Point(180, 50), 
				new Point(180, 50)
		};
	
    	/**
    	 * Indexed like positions; buttons 3, 5 and 7 and the strip slot 6 have empty text because
    	 * images or the strip fill them.
    	 */
    	final String[] captions = new String[] {
    			AppUtil.getStringRes(R.string.delay_time), 
    			AppUtil.getStringRes(R.string.hour), 
    			AppUtil.getStringRes(R.string.minute), 
    			"", 
    			AppUtil.getStringRes(R.string.make_group_btn), 
    			"", 
    			"", 
    			"", 
    			AppUtil.getStringRes(R.string.delay_dialog_item01), 
    			AppUtil.getStringRes(R.string.btn_save), 
    			AppUtil.getStringRes(R.string.reservation), 
    			AppUtil.getStringRes(R.string.btn_load) ,
    			AppUtil.getStringRes(R.string.booling_service_item12)
    	};

		/**
		 * Unlike captions, this array and pressedIcons are indexed by the button's position in
		 * buttonIndices (0 to 7), not by layout index.
		 */
		int[] normalIcons = new  int[] { 
			R.drawable.btn_exit_n, 		R.drawable.btn_noselector_n,	R.drawable.help_icon_n, 	R.drawable.video_n, 				
			R.drawable.btn_noselector_n, R.drawable.btn_noselector_n, 	R.drawable.btn_noselector_n, 	R.drawable.btn_noselector_n,
		};
		
		int[] pressedIcons = new int[] { 
			R.drawable.btn_exit_p, 		R.drawable.btn_noselector_p,	R.drawable.help_icon_p, 	R.drawable.video_p, 				
			R.drawable.btn_noselector_p, R.drawable.btn_noselector_p, 	R.drawable.btn_noselector_p, 	R.drawable.btn_noselector_p, 	
		};
		
		/**
		 * Reused as scratch for every button and spinner, so each loop pass replaces the
		 * references of the pass before.
		 */
		Bitmap buttonNormalBitmap = null;
	    Bitmap buttonPressedBitmap = null;
	    Bitmap spinnerNormalBitmap = null;
	    Bitmap spinnerPressedBitmap = null;
	    StateListDrawable stateDrawable = null;
	    Bitmap listNormalBitmap = null;
	    Bitmap listPressedBitmap = null;
	    Bitmap extraNormalBitmap = null;
	    Bitmap extraPressedBitmap = null;
	    BitmapDrawable normalDrawable = null;
	    BitmapDrawable pressedDrawable = null;
	    BitmapDrawable listNormalDrawable = null;
	    BitmapDrawable listPressedDrawable = null;
	    
		private Context context;
		public Handler uiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// what 0 with arg1 1 replaces the strip's list with the ArrayList carried in
				// msg.obj and tells the strip through message 3.
				if (msg.what == 0 && msg.arg1 == 1) {
					listViews[0].items = (ArrayList<RemoconButton>) msg.obj;
					listViews[0].messageHandler.sendEmptyMessage(3);
				}
				// what 2 empties the strip only when arg1 is 1, creating a list first if there is
				// none, so that later code can rely on a non-null list.
				if (msg.what == 2) {
					if (msg.arg1 != 1) return;
					if (listViews[0].items == null) listViews[0].items = new ArrayList<RemoconButton>();
					listViews[0].items.clear();
					listViews[0].messageHandler.sendEmptyMessage(3);
				} else if (msg.what == 1) {
					listViews[0].messageHandler.sendEmptyMessage(3);
				}
			}
		};
		
		/**
		 * Takes AppUtil's stored delayed settings as the current reservation; when there are none,
		 * the spinners stay at 0 and the strip keeps its items.
		 */
		public void restoreSettings() {
			long st, diff;
			st = System.currentTimeMillis();
	    	reservation = AppUtil.getDelayedSettings();
	    	diff = System.currentTimeMillis();
			diff = diff - st;
			Log.d("delaytime", "diff 2-1 = " + diff);
			
	    	st = System.currentTimeMillis();
        	if (reservation != null) {
				 spinners[0].setSelection(reservation.delay);
				 spinners[1].setSelection(reservation.repeat);
				 listViews[0].items = reservation.items;
				 listViews[0].messageHandler.sendEmptyMessage(3);
			}
        	diff = System.currentTimeMillis();
        	diff = diff - st;
        	Log.d("delaytime", "diff time2-2 = " + diff);
        	st = System.currentTimeMillis();
		}
		
    	/**
    	 * Builds every child view and fills the outer labels, buttons, spinners and listViews
    	 * arrays, which the handlers and restoreSettings use later.
    	 */
    	ReservationLayout(Context context, final CodeCallback cbListener) {
    		super(context);
    		this.context = context;
    		callback = cbListener;
    		setBackgroundColor(0xff646464);
    		setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), AppUtil.scaleY(10));
    		BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
			factoryOptions.inSampleSize = 1;
			// inScaled false and inSampleSize 1 decode each bitmap at its full pixel size, with no
			// density scaling.
			factoryOptions.inScaled = false;
			int labelId = 0;
		
			// 텍스트
			labels = new TextView[textIndices.length];
			for (int i = 0; i < textIndices.length; i++) {
			    labelId = textIndices[i];
			    labels[i] = new TextView(this.context);
			    labels[i].setText(captions[labelId]);
			    labels[i].setTextColor(0xffeeeeee);
			    labels[i].setGravity(Gravity.CENTER);
			    labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			    // Coordinates and sizes come from the tables at the label's layout index; only the
			    // text size is scaled through AppUtil.
			    addView(labels[i], new PositionLayoutParams(sizes[labelId].x,
			    		sizes[labelId].y, positions[labelId].x, positions[labelId].y));
			}
			
			// 버튼
			buttons = new Button[buttonIndices.length];
			for (int i = 0; i < buttonIndices.length; i++) {
				labelId = buttonIndices[i];
				buttons[i] = new Button(this.context);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
			    buttons[i].setText(captions[labelId]);
			    // The tag is the button's position in buttons (0 to 7), which is what the click
			    // switch uses. Positions 0 to 7 are the close, group, help, video, save, reserve,
			    // load and cancel buttons.
			    buttons[i].setTag(i);
			    buttons[i].setGravity(Gravity.CENTER);
			    	
			    stateDrawable = new StateListDrawable();
			    buttonNormalBitmap = BitmapFactory.decodeResource(this.context.getResources(), normalIcons[i], factoryOptions);
				buttonPressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), pressedIcons[i], factoryOptions);
				
				normalDrawable = new BitmapDrawable(buttonNormalBitmap);
				pressedDrawable = new BitmapDrawable(buttonPressedBitmap);
				// The pressed state is added before the empty state set, because a
				// StateListDrawable uses the first state that matches and an empty set matches
				// every state.
				stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
				stateDrawable.addState(new int[] { }, normalDrawable);
				buttons[i].setBackgroundDrawable(stateDrawable);
			    addView(buttons[i], new PositionLayoutParams(sizes[labelId].x, sizes[labelId].y, positions[labelId].x, positions[labelId].y));
			    buttons[i].setOnClickListener(new View.OnClickListener() {
			    	public void onClick(View v) {
			    		// Unboxes the tag that was set when the button was created.
			    		final int id = (Integer) v.getTag();
			    		Intent i = null;
			    		switch (id) {
		    			case 0:	// 닫기
		    				callback.onResult(0);
		    				break;
			    		case 1:	{// 그룹 만들기
	    					// uiHandler and the button id are passed in, so any messages the group
	    					// dialog posts are handled by uiHandler; the dialog starts with the
	    					// strip's current items when there are any.
	    					GroupMakeDialog gmDialog = new GroupMakeDialog(ReservationLayout.this.context, uiHandler, id);
	    					ArrayList<RemoconButton> items = listViews[0].items;
	    					if (items != null)
	    						gmDialog.submitButtons(items);
	    					gmDialog.show();
			    			break;
			    		}
		    			case 2:	// 도움말
		    				Locale.getDefault().getLanguage();
		    				// Resets these AppUtil flags before an activity outside this dialog is
		    				// started; the video button does the same.
		    				AppUtil.commandSent = 1;
							AppUtil.retryCount = 0;
							i = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
							i.putExtra("path", "https://help.example/manual/kmanual.html#a4_1_1_2");
							i.putExtra("title", AppUtil.getStringRes(R.string.schedule_after));
							MyRemoconActivity.instance.startActivity(i);
		    				break;
			    		case 3:	// 동영상
			    			Locale.getDefault().getLanguage();
	    					AppUtil.commandSent = 1;
							AppUtil.retryCount = 0;
	    					i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/e3SaJYusRgI"));
	    					MyRemoconActivity.instance.startActivity(i);
			    			break;
			    		case 4: { // 저장 버튼
			    			// Without storage permission, the activity's permission handler
			    			// receives message 3 and nothing is saved.
			    			if (!AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance)) {
			    				MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
			    				return;
			    			}
			    				ArrayList<RemoconButton> items = listViews[0].items;
			    				if (items == null || items.size() <= 0) {
			    					AppUtil.showNotificationDialog(ReservationLayout.this.context, AppUtil.getStringRes(R.string.delay_dialog_item04));
			    					return;
			    				}
			    				// Position 0 in both spinners means 0 hours and 0 minutes, so a
			    				// zero delay is rejected here and again before reserving.
			    				if (spinners[0].getSelectedItemPosition() == 0 && spinners[1].getSelectedItemPosition() == 0) {
									AppUtil.showNotificationDialog(ReservationLayout.this.context, AppUtil.getStringRes(R.string.delay_dialog_item05));
									return;
								}
			    				
			    				if (reservation == null)
		    						reservation = new RemoconFileV1();
			    				
			    				Calendar cal = Calendar.getInstance();
			    				// Stores the current year, zero-based month, 12-hour hour and
			    				// minute in these fields, with month and time cut down to bytes.
			    				reservation.flags = (short) cal.get(Calendar.YEAR);
			    				reservation.mode = (byte)cal.get(Calendar.MONTH);
    							reservation.type = (byte)cal.get(Calendar.HOUR);
    							reservation.option = (byte)cal.get(Calendar.MINUTE);
								reservation.delay = (byte)spinners[0].getSelectedItemPosition(); 
								reservation.repeat = (byte)spinners[1].getSelectedItemPosition();
								reservation.items = listViews[0].items;
								
	    						cal = Calendar.getInstance();
	    					    // Suggests a name built from the year modulo 100, a one-based
	    					    // month (Calendar.MONTH is zero-based, so January gives 01), the
	    					    // day and a 24-hour time, each as two digits.
	    					    String filename = String.format("Mm%02d%02d%02d_%02d%02d%02d.kkd", (cal.get(Calendar.YEAR)%100), (cal.get(Calendar.MONTH) + 1), cal.get(Calendar.DAY_OF_MONTH), 
	    					    		cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	    						final LinearLayout popupLayout = (LinearLayout) View.inflate(ReservationLayout.this.getContext(), R.layout.popup_layout, null);
	    					    EditText text = (EditText) popupLayout.findViewById(R.id.dirname);
	    					    text.setText(filename);
	    					    AlertDialog.Builder builder = new AlertDialog.Builder(ReservationLayout.this.getContext())
	    					    								.setTitle(AppUtil.getStringRes(R.string.delay_dialog_item02))
	    					    								.setView(popupLayout)
	    					    								.setPositiveButton(ReservationLayout.this.getResources().getString(R.string.btn_ok), 
	    					    										new DialogInterface.OnClickListener() {
	    					    											public void onClick(DialogInterface dialog, int id) {
	    					    												EditText text = (EditText) popupLayout.findViewById(R.id.dirname);
	    						    											// Newlines are removed from the edited name, and
	    						    											// ".kkd" is added when the extension differs in a
	    						    											// case-insensitive check, so "plan" becomes
	    						    											// "plan.kkd" while "plan.KKD" stays as it is; an
	    						    											// empty name saves nothing.
	    						    											String filename = text.getText().toString().replaceAll("\n", "");
	    							        									if (filename.length() > 0 && !AppUtil.getFileExtension(filename).equalsIgnoreCase("kkd"))
	    							        										filename += ".kkd";
	    							        									if (filename.length() < 1) return;
	    							        									if (!AppUtil.getFileExtension(filename).equalsIgnoreCase("kkd"))
	    							        										filename += ".kkd";
	    							        									
		    										    						// The bytes come from the reservation filled in
		    										    						// before this dialog was shown, so spinner changes
		    										    						// made while it is open are not included.
		    										    						byte[] data = reservation.toBytes();
		    										    						// The file goes into MyRemocon's reserved directory
		    										    						// under the name the user entered.
		    										    						final String path = MyRemocon.getReservedDir() + "/" + filename;
		    										    						try {
		    																		// A write failure is printed and shown to the user.
		    																		AppUtil.writeFile(path, data);
		    																	} catch (IOException e) {
		    																		e.printStackTrace();
		    																		Toast.makeText(ReservationLayout.this.context, e.toString(), Toast.LENGTH_LONG).show();
		    																	}
	    					    											}
	    					    										})
	    					    								.setNegativeButton(ReservationLayout.this.getResources().getString(R.string.btn_cancel), 
	    					    										new DialogInterface.OnClickListener() {
													                        public void onClick(DialogInterface dialog, int id) {
										                                 // User cancelled the dialog
	    					    											}
	    					    										});
	    					    builder.show();
			    				break;
			    			}
			    		case 5: { // 예약실행 버튼
    		    				String packageName = context.getPackageName();
    	        	        	Intent settingIntent = IntentHelper.getSettingsIntent(context, packageName, false);
    	        	        	// When IntentHelper returns a settings intent, the user is only
    	        	        	// offered that settings screen and the reservation is not made;
    	        	        	// the checks below run only when it returns null.
    	        	        	if (settingIntent != null) {
	    	        	        new AlertDialog.Builder(context)
	    	        	        .setTitle(AppUtil.getStringRes(R.string.voice_mute_item01))
	    	        	        .setMessage(AppUtil.getStringRes(R.string.delay_rev_item01))
	    	        	        .setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() 
	    	        	        	{
	    							public void onClick(DialogInterface dialog, int which) {
	    								context.startActivity(settingIntent);
	    							}
	    						})
	    	        	        .setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() 
	    	        	        	{
	    							public void onClick(DialogInterface dialog, int which) {
	    								return;
	    							}
	    						}).create().show();
    	        	        	return;
		    	        	}	
		    		    	// Checks the same conditions as saving: the strip must have items and
		    		    	// the delay must not be zero.
		    		    	ArrayList<RemoconButton> items = listViews[0].items;
		    				if (items == null || items.size() <= 0) {
		    					AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.delay_dialog_item03));
		    					return;
		    				}
		    				if (spinners[0].getSelectedItemPosition() == 0 && spinners[1].getSelectedItemPosition() == 0) {
								AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.delay_dialog_item05));
								return;
							}
			    			AlertDialog.Builder a_builder = new AlertDialog.Builder(ReservationLayout.this.context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.notification)).setMessage(AppUtil.getStringRes(R.string.reservation_question));
    						a_builder.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
    						{
    							public void onClick(DialogInterface dialogInterface, int i) {
        							 				
        							 if (reservation == null)
        								 reservation = new RemoconFileV1();
        							 
        							 // Fills the reservation at confirm time, so it reflects the
        							 // spinners and strip as they are when OK is pressed.
        							 Calendar cal = Calendar.getInstance();
        							 reservation.flags = (short) cal.get(Calendar.YEAR);
        							 reservation.mode = (byte)cal.get(Calendar.MONTH);
        							 reservation.type = (byte)cal.get(Calendar.HOUR);
        							 reservation.option = (byte)cal.get(Calendar.MINUTE);
        							 reservation.delay = (byte)spinners[0].getSelectedItemPosition(); 
        							 reservation.repeat = (byte)spinners[1].getSelectedItemPosition();
        							 reservation.items = listViews[0].items;
        							 
        							 // Any delayed run that is already active is stopped with mode
        							 // 2 before the new one is saved and started.
        							 if (DragLayout.delayedActive)
        								 DragLayout.getInstance().stop(MyRemoconActivity.instance, 2);
        							 
        							 AppUtil.saveDelayedReservation(reservation);
        							 // Because onCreate stores this dialog in instance,
        							 // getInstance returns this dialog while that field still
        							 // holds it, so this dialog's own reservation is started.
        							 DragLayout.getInstance().start4(ReservationLayout.this.context, 2, DelayedReservationDialog.getInstance(ReservationLayout.this.context).reservation);
        							 AppUtil.logSelectContent("DelayedReservationDialog", reservation.delay + "시간 " + reservation.repeat + "분" );
        							 Toast.makeText(ReservationLayout.this.context, AppUtil.getStringRes(R.string.commit_reservation), Toast.LENGTH_LONG).show();
        							 // Closes the reservation dialog through the callback and then
        							 // closes the confirmation.
        							 callback.onResult(0);
        							 dialogInterface.dismiss();
							    }
    						});
    						a_builder.setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() 
    						{ 
    							public void onClick(DialogInterface dialog, int which) 
    							{          // 취소 버튼 눌렸을 때
    	            		    			dialog.dismiss(); 
    							}
    						});
    						a_builder.show();
    						return;
			    		}
	    		    	case 6:	// 불러오기
	    		    		if (!AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance)) {
		    					MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
		    					return;
		    				}
		    				// Loading is left to the activity, which receives message 42;
		    				// loadHandler is the entry point that accepts a file path.
		    				MyRemoconActivity.instance.intentHandler.sendEmptyMessage(42);
		    				return;
			    		case 7:	// 예약취소
			    			// Only an active delayed run is stopped and reported; otherwise the
			    			// button does nothing.
			    			if (DragLayout.delayedActive) {
					    		DragLayout.getInstance().stop(MyRemoconActivity.instance, 2);
					    		AppUtil.showNotificationDialog(ReservationLayout.this.context, AppUtil.getStringRes(R.string.cancel_reservation));
			    			}
			    			break;
			    		}
			    		return;
		    		}
		    	});
			}
			
			// 스피너
			spinners = new Spinner[spinnerIndices.length];
			for (int i = 0; i < spinnerIndices.length; i++) {
		    	labelId = spinnerIndices[i];
		    	spinners[i] = new Spinner(this.context);
		    	spinners[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				// The tag is the spinner's index (0 for hours, 1 for minutes); the selection
				// listener reads it back.
				spinners[i].setTag(i);
		    	
				spinners[i].setPadding(15, 3, 3, 3);
		    	final ArrayList<String> spinnerItems = new ArrayList<String>();
		    	
		    	String item = null;
		    	switch (i) {
		    	case 0: // 시간
		    		// The hour spinner lists 24 entries and the minute spinner 60, so a selected
		    		// position equals the number of hours or minutes.
		    		for (int j = 0; j < 24; j++) {
		    			item = String.format("%d %s", j, AppUtil.getStringRes(R.string.hour));
		    			spinnerItems.add(item);
		    		}
		    		break;
		    	case 1: // 분
		    		for (int j = 0; j < 60; j++) {
		    			item = String.format("%d %s", j, AppUtil.getStringRes(R.string.minute));
		    			spinnerItems.add(item);
		    		}
		    		break;
		    	default:
		    		break;
		    	}
		    	
		    	// StringSpinnerAdapter receives the item list, with the standard spinner layouts
		    	// for the closed view and the drop-down.
		    	ArrayAdapter<String> adapter = new StringSpinnerAdapter(this.context,
		        		android.R.layout.simple_spinner_item, spinnerItems);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinners[i].setAdapter(adapter);
			    	
				stateDrawable = new StateListDrawable();
			    buttonNormalBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_n, factoryOptions);
				buttonPressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_p, factoryOptions);
				normalDrawable = new BitmapDrawable(buttonNormalBitmap);
				pressedDrawable = new BitmapDrawable(buttonPressedBitmap);
				stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
				stateDrawable.addState(new int[] { }, normalDrawable);
				spinners[i].setBackgroundDrawable(stateDrawable);
				addView(spinners[i], new PositionLayoutParams(sizes[labelId].x, sizes[labelId].y, positions[labelId].x, positions[labelId].y));
				// Both cases only set the spinner to the position that was just chosen, so the
				// choice is stored in the spinner's own selection.
				spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    	public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			    		int j = (Integer) parent.getTag();
			    		switch (j) {
			    		case 0: // 시간 
			    			spinners[j].setSelection(position);
			    			break;
			    		case 1: // 분
			    			spinners[j].setSelection(position);
			    			break;
			    		}
			    	}
			    	public void onNothingSelected(AdapterView<?> arg0) {
			    	}
			    });
				
				// Every spinner starts at 0, so saving or reserving is refused until
				// restoreSettings, a loaded file or the user sets a delay.
				spinners[i].setSelection(0);
			}
			
			// 리스트
			listViews = new ItemStripView[listIndices.length];
			for (int i = 0; i < listIndices.length; i++) {
				labelId = listIndices[i];	
				listViews[i] = new ItemStripView(this.context); 
				// The strip is set up with an empty RemoconData at the 340 by 55 size of layout
				// index 6 and the selection2_bg drawable.
				listViews[i].appendItems(new RemoconData(), sizes[labelId].x, sizes[labelId].y, R.drawable.selection2_bg);
				addView(listViews[i], new PositionLayoutParams(sizes[labelId].x, sizes[labelId].y, positions[labelId].x, positions[labelId].y));
			}
		}
    }
}
