/*
 * Shows a dialog for setting up a period reservation, with five spinners whose positions become
 * the reservation's periodHours, periodMinutes, endAfterHours, endAfterMinutes and extraRuns, plus
 * two strips holding the items stored as startButtons and endButtons. onCreate builds a
 * PeriodLayout, which fills the dialog's shared control arrays and wires every button and spinner;
 * loadReservation then copies stored settings into those controls. Two strip buttons open
 * GroupMakeDialog, which reports back through updateHandler. Other buttons save the settings to a
 * .kkp file, ask MyRemoconActivity to load one, or commit the reservation to DragLayout. A loaded
 * file's path arrives through handler, which parses the file and refreshes the same controls.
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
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

/**
 * Keeps one shared dialog in a static field, and holds the control arrays that the inner
 * PeriodLayout fills and that both handlers read.
 */
public class PeriodReservationDialog extends Dialog {

	/**
	 * getInstance sets this only when it is null, and onCreate sets it again; in this file only
	 * clearInstance resets it.
	 */
	static PeriodReservationDialog instance = null;
	/**
	 * Assigned by the PeriodLayout constructor from onCreate's callback, whose onResult dismisses
	 * the dialog; the close button and a confirmed commit both call it.
	 */
	private CodeCallback dialogCallback;
	/**
	 * Shared by loadReservation, the save and commit buttons and handler; it is created only when
	 * null and otherwise overwritten in place, so a save after a load reuses the loaded object.
	 */
	public RemoconFile reservation = null;
	public Context context = null;

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Returns the cached dialog and creates one only when none is cached, so a later call with a
	 * different context still gets the dialog built for the earlier one.
	 */
	public static PeriodReservationDialog getInstance(Context context) {
		if (instance == null)
			instance = new PeriodReservationDialog(context);

		return instance;
	}

	public PeriodReservationDialog(Context context) {
		super(context);
		this.context = context;
	}


	@Override
	public void onBackPressed() {
		this.dismiss();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){

		super.onCreate(savedInstanceState);
		// Records this dialog as the shared instance even when it was built through the public
		// constructor instead of getInstance.
		instance = this;
		// Every onResult call dismisses the dialog, whatever code it is given.
		CodeCallback callback = new CodeCallback(){
			public void onResult(int code) {
				dismiss();	
			}
		};

		// The layout has to exist and be the content view before loadReservation, which writes
		// into the spinners and strips that this constructor creates.
		periodLayout = new PeriodLayout(getContext(), callback);
		setContentView(periodLayout);
		periodLayout.loadReservation();
		setTitle(AppUtil.getStringRes(R.string.schedule_period));
		// The platform title view is looked up after setTitle and styled; its text size goes
		// through AppUtil.scaleY like the rest of the layout.
		TextView tvTitle = (TextView) findViewById(android.R.id.title);
		tvTitle.setTextColor(0xFFF5F5F5);
		tvTitle.setBackgroundColor(0xFF161616);
		tvTitle.setGravity(Gravity.CENTER);
		tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));

	}

	/**
	 * The arrays below are created by the PeriodLayout constructor and read by its listeners and
	 * by handler, so they stay null until onCreate has run.
	 */
	public PeriodLayout periodLayout = null;
	boolean initialized = false;
	TextView[] labels = null;
	Button[] buttons = null;
	Spinner[] spinners = null;
	/**
	 * Backing lists of spinnerAdapters; the selection listener clears and refills entries 2 and 3
	 * in place before setting the adapter again.
	 */
	ArrayList[] spinnerItems = null;
	StringSpinnerAdapter[] spinnerAdapters = null;
	/**
	 * Entry 0 is the top strip and entry 1 the bottom strip; their items lists become the
	 * reservation's startButtons and endButtons.
	 */
	ItemStripView[] scheduleViews = null;


	/**
	 * Places every control at fixed coordinates in an AbsoluteLayout, reading cell tables indexed
	 * 0 to 19.
	 */
	private class PeriodLayout extends AbsoluteLayout {

		/**
		 * Unscaled x,y of each cell; cellSizes and cellLabels use the same cell index. The four
		 * index arrays below split cells 0 to 19 so that each cell holds exactly one label,
		 * spinner, button or strip.
		 */
		final Point[] cellPositions = {new Point(0, 0), new Point(100, 0), new Point(220, 0), new Point(340, 0), // 0 1 2 3
				new Point(0, 60), new Point(340, 60), // 4 5
				new Point(0, 120), new Point(340, 120), // 6 7
				new Point(0, 180), new Point(100, 180), new Point(220, 180), // 8 9 10
				new Point(0, 240), new Point(0, 300), new Point(0, 360), new Point(120, 360), // 11 12 13 14
				new Point(0, 440), new Point(220, 440), // 15 16
				new Point(0, 500), new Point(220, 500), // 17 18
				new Point(0, 560)}; // 19
		/**
		 * Width and height of each cell, passed to PositionLayoutParams ahead of the position. For
		 * example cell 3, the close button, is 45 by 45 at 340,0.
		 */
		final Point[] cellSizes = {new Point(100, 50), new Point(110, 50), new Point(110, 50), new Point(45, 45),
				new Point(340, 50), new Point(50, 50),
				new Point(340, 55), new Point(50, 50),
				new Point(100, 50), new Point(110, 50), new Point(110, 50),
				new Point(340, 50), new Point(340, 55),
				new Point(120, 50), new Point(140, 50),
				new Point(180, 50), new Point(180, 50), new Point(180, 50), new Point(180, 50),
				new Point(340, 5)};
		/**
		 * Text for each cell; an empty string leaves that control without text.
		 */
		final String[] cellLabels = {AppUtil.getStringRes(R.string.period_dialog_item02), "", "", "",
				AppUtil.getStringRes(R.string.period_dialog_item03), "",
				"", "",
				AppUtil.getStringRes(R.string.period_dialog_item07), "", "",
				AppUtil.getStringRes(R.string.period_dialog_item04), "",
				AppUtil.getStringRes(R.string.period_dialog_item05), "",
				AppUtil.getStringRes(R.string.btn_save), AppUtil.getStringRes(R.string.reservation), AppUtil.getStringRes(R.string.btn_load), AppUtil.getStringRes(R.string.booling_service_item12), ""};

		/**
		 * A control's position in these arrays is its index in labels, spinners, buttons or
		 * scheduleViews. For buttons that position is also the click tag, so tag 5 is cell 15, the
		 * save button, and tag 6 is cell 16, the commit button.
		 */
		final int[] labelIndices = { 0, 8, 13, 19 };
		final int[] spinnerIndices = { 1, 2, 9, 10, 14 };
		final int[] buttonIndices = { 3, 4, 5, 7, 11, 15, 16, 17, 18 };
		final int[] scheduleIndices = { 6, 12 };

		/**
		 * Indexed by button position, not cell index: button 0 gets the exit images, 2 the help
		 * images, 3 the video images and the others the plain images. Each pressed entry pairs
		 * with the normal entry at the same index.
		 */
		int normalIcons[] = {
			R.drawable.btn_exit_n,R.drawable.btn_noselector_n,R.drawable.help_icon_n,R.drawable.video_n,
			R.drawable.btn_noselector_n,
			R.drawable.btn_noselector_n,
			R.drawable.btn_noselector_n,
			R.drawable.btn_noselector_n,
			R.drawable.btn_noselector_n,
			R.drawable.btn_noselector_n};
		int pressedIcons[] = {
			R.drawable.btn_exit_p,R.drawable.btn_noselector_p,R.drawable.help_icon_p,R.drawable.video_p,
			R.drawable.btn_noselector_p,
			R.drawable.btn_noselector_p,
			R.drawable.btn_noselector_p,
			R.drawable.btn_noselector_p,
			R.drawable.btn_noselector_p,
			R.drawable.btn_noselector_p};
		/**
		 * Scratch fields reused for every button and spinner; each control keeps its own
		 * StateListDrawable, so reassigning these fields leaves controls already built unchanged.
		 */
		Bitmap bitmap = null, bitmap1 = null, bitmap2 = null, bitmap3 = null, bitmap4 = null;
		StateListDrawable states = null;
		BitmapDrawable nbitmap = null, pbitmap = null, nbitmap1 = null, pbitmap1 = null;
		private Context context;


		/**
		 * Builds labels, then buttons, then spinners, then strips, storing each kind in the
		 * dialog's shared arrays. It also hands the callback to dialogCallback, so the dialog's
		 * close path depends on this constructor having run.
		 */
		PeriodLayout(Context context, CodeCallback callback) {
			super(context);
			this.context = context;
			dialogCallback = callback;
			setBackgroundColor(0xFF646464);
			setPadding(AppUtil.scaleX(20), AppUtil.scaleY(5), AppUtil.scaleX(20), AppUtil.scaleY(5));

            // Labels take cells 0, 8, 13 and 19; cell 19 gets an empty label only 5 high.
            labels = new TextView[labelIndices.length];
            for (int i = 0; i < labelIndices.length; i++) {
                int idx = labelIndices[i];
                labels[i] = new TextView(this.context);
                labels[i].setText(cellLabels[idx]);
                labels[i].setTextColor(0xFFEEEEEE);
                labels[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));

                addView(labels[i], new PositionLayoutParams(cellSizes[idx].x, cellSizes[idx].y,
                        cellPositions[idx].x, cellPositions[idx].y));
            }

			// Button images are decoded at their stored pixel size: inScaled false skips density
			// scaling and inSampleSize 1 keeps full resolution.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 1;
			options.inScaled = false;
			
            buttons = new Button[buttonIndices.length];
            for (int i = 0; i < buttonIndices.length; i++) {
                final int idx = buttonIndices[i];

                buttons[i] = new Button(this.context);
                buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
                buttons[i].setText(cellLabels[idx]);
                // The click switch below keys on this tag, the button's position in buttonIndices.
                buttons[i].setTag(i);// button index
                buttons[i].setGravity(Gravity.CENTER);
				buttons[i].setTextColor(0xFF000000);
				
				// The pressed state is added first because a StateListDrawable uses the first
				// state set that matches; the empty set matches every state, so listing it first
				// would hide the pressed image.
				states = new StateListDrawable();
				bitmap = BitmapFactory.decodeResource(this.context.getResources(), normalIcons[i], options);
				bitmap1 = BitmapFactory.decodeResource(this.context.getResources(), pressedIcons[i], options);
				nbitmap = new BitmapDrawable(bitmap);
				pbitmap = new BitmapDrawable(bitmap1);
				states.addState(new int[] {android.R.attr.state_pressed},pbitmap);
				states.addState(new int[] {},nbitmap);//regular image's state...
				buttons[i].setBackgroundDrawable(states);

                addView(buttons[i], new PositionLayoutParams(cellSizes[idx].x, cellSizes[idx].y,
                        cellPositions[idx].x, cellPositions[idx].y));

                buttons[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tags map to cells as 0 close (cell 3), 1 top strip (4), 2 manual page
                        // (5), 3 link (7), 4 bottom strip (11), 5 save (15), 6 commit (16), 7 load
                        // (17) and 8 cancel (18).
                        int num = (Integer) v.getTag();
                        switch (num) {
                            case 4: {
                                // The 4 passed along here matches the arg1 that updateHandler
                                // reads as the bottom strip.
                                GroupMakeDialog dialog = new GroupMakeDialog(context, updateHandler, num);
                                ArrayList<RemoconData> list = scheduleViews[1].items;
                                // When the strip has no list yet, the picker opens without items
                                // handed in.
                                if (list != null)
                                    dialog.submitButtons(list);
                                dialog.show();
                            } // schedule , bottom
                            break;
                            case 6: {//commit reservation , popup
                                String pkg = context.getPackageName();
                                // When getSettingsIntent returns an intent, the user is only
                                // offered to open it and nothing is committed; the commit checks
                                // run only when it returns null.
                                Intent hintent = IntentHelper.getSettingsIntent(context, pkg, false);

                                if (hintent != null) {
                                    // show dialog
                                    new AlertDialog.Builder(context)
                                            .setTitle(AppUtil.getStringRes(R.string.voice_mute_item01))
                                                .setMessage(AppUtil.getStringRes(R.string.period_rev_item01))
                                            .setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    context.startActivity(hintent);
                                                }
                                            })
                                            .setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).create().show();
                                } else {
                                    ArrayList<RemoconData> list0 = scheduleViews[0].items;
                                    ArrayList<RemoconData> list1 = scheduleViews[1].items;
                                    // Refuses when neither strip has items, and when period hours
                                    // and minutes are both 0, so a commit needs a nonzero period
                                    // and at least one item.
                                    if((list0 == null || list0.size() <= 0) && (list1 == null || list1.size() <= 0)) {
                                        AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.delay_dialog_item03));
                                        return;
                                    }

                                    if(spinners[0].getSelectedItemPosition() == 0 && spinners[1].getSelectedItemPosition() == 0) {
                                        AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.delay_dialog_item05));
                                        return;
                                    }

                                    // Nothing is written or started until OK is pressed in this
                                    // confirmation.
                                    new AlertDialog.Builder(context)
                                            .setIcon(R.drawable.icon)
                                            .setTitle(AppUtil.getStringRes(R.string.notification))
                                            .setMessage(AppUtil.getStringRes(R.string.reservation_question))
                                            .setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Fills the shared reservation from the current
                                                    // controls; the strips' lists are assigned by
                                                    // reference, so later edits to a strip's list reach
                                                    // the reservation too.
                                                    if(reservation == null) reservation = new RemoconFile();
                                                    Calendar cal = Calendar.getInstance();
                                                    // savedMonth stores Calendar.MONTH as it is, 0 for
                                                    // January, and savedHour uses Calendar.HOUR, the 0
                                                    // to 11 hour of the half day.
                                                    reservation.savedYear = (short)cal.get(Calendar.YEAR);
                                                    reservation.savedMonth = (byte) cal.get(Calendar.MONTH);
                                                    reservation.savedHour = (byte) cal.get(Calendar.HOUR);
                                                    reservation.savedMinute = (byte) cal.get(Calendar.MINUTE);

                                                    // Spinner positions are stored, not the shown
                                                    // numbers. For spinners 0 to 3 these match; spinner
                                                    // 4 lists 1 to 99, so choosing 3 stores 2.
                                                    reservation.periodHours = (byte) spinners[0].getSelectedItemPosition();
                                                    reservation.periodMinutes = (byte) spinners[1].getSelectedItemPosition();
                                                    reservation.endAfterHours = (byte) spinners[2].getSelectedItemPosition();
                                                    reservation.endAfterMinutes = (byte) spinners[3].getSelectedItemPosition();
                                                    reservation.extraRuns = (byte) spinners[4].getSelectedItemPosition();

                                                    reservation.startButtons = scheduleViews[0].items;
                                                    reservation.endButtons = scheduleViews[1].items;

                                                    // A running interval is stopped before the new one
                                                    // starts with the same id 3, which the cancel button
                                                    // also uses to stop it.
                                                    if(DragLayout.intervalActive)DragLayout.getInstance().stop(MyRemoconActivity.instance, 3);
                                                    AppUtil.savePeriodReservation(reservation);
                                                    DragLayout.getInstance().start4(context, 3, reservation);
                                                    AppUtil.logSelectContent("PeriodReservationDialog", reservation.endAfterHours + " 시간 " + reservation.endAfterMinutes + "Repeatcnt " + reservation.extraRuns);
                                                    Toast.makeText(context, AppUtil.getStringRes(R.string.commit_reservation),
                                                            Toast.LENGTH_LONG).show();
                                                    // onResult dismisses this dialog, and the next line
                                                    // closes the confirmation.
                                                    dialogCallback.onResult(0);
                                                    dialog.dismiss();
                                                }
                                            })
                                            .setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }
                            } // commit reservation
                            break;
                            // Loading goes through MyRemoconActivity: message 43 to its
                            // intentHandler when storage permission is granted, else message 3 to
                            // its permissionHandler, the same request the save button sends.
                            case 7: {
                                //reservation load , popup
                                if(AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance))
                                    MyRemoconActivity.instance.intentHandler.sendEmptyMessage(43);
                                else
                                    MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
                            } // reservation load, popup
                            break;
                            case 3: {
                                Locale.getDefault().getLanguage();
                                String url = "https://youtu.be/e73guMk9-Qw";
                                AppUtil.commandSent = 1;
                                AppUtil.retryCount = 0;
                                // The link opens with ACTION_VIEW from MyRemoconActivity, so the
                                // system chooses the app that handles it.
                                Intent tmp_intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                MyRemoconActivity.instance.startActivity(tmp_intent);
                            }
                            break;
                            case 2: {
                                Locale.getDefault().getLanguage();
                                String url = "https://manual.example/man/kmanual.html#a4_1_1_3";
                                AppUtil.commandSent = 1;
                                AppUtil.retryCount = 0;
                                // The manual page opens inside WebViewActivity, given its address
                                // as path and the dialog's title as title.
                                Intent intent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
                                intent.putExtra("path", url);
                                intent.putExtra("title", AppUtil.getStringRes(R.string.schedule_period));
                                MyRemoconActivity.instance.startActivity(intent);
                            }
                            break;
                            case 1: {
                                    // The 1 passed along matches the arg1 that updateHandler reads
                                    // as the top strip.
                                    GroupMakeDialog dialog = new GroupMakeDialog(context, updateHandler, num);
                                    ArrayList<RemoconData> list0 = scheduleViews[0].items;
                                    if (list0 != null)
                                        dialog.submitButtons(list0);
                                    dialog.show();
                            }// schedule , top
                            break;
                            case 5: {//save reservation 
                                if(AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance)) {
                                    ArrayList<RemoconData> list0 = scheduleViews[0].items;
                                    ArrayList<RemoconData> list1 = scheduleViews[1].items;
                                    // Same two checks as commit, with a different message when
                                    // both strips are empty.
                                    if((list0 == null || list0.size() <= 0) && (list1 == null || list1.size() <= 0)) {
                                        AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.delay_dialog_item04));
                                        return;
                                    }

                                    if(spinners[0].getSelectedItemPosition() == 0 && spinners[1].getSelectedItemPosition() == 0) {
                                        AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.delay_dialog_item05));
                                        return;
                                    }

                                    // Fills the reservation exactly as commit does, but nothing is
                                    // started.
                                    if(reservation == null) reservation = new RemoconFile();
                                    Calendar cal = Calendar.getInstance();
                                    reservation.savedYear = (short)cal.get(Calendar.YEAR);
                                    reservation.savedMonth = (byte) cal.get(Calendar.MONTH);
                                    reservation.savedHour = (byte) cal.get(Calendar.HOUR);
                                    reservation.savedMinute = (byte) cal.get(Calendar.MINUTE);

                                    reservation.periodHours = (byte) spinners[0].getSelectedItemPosition();
                                    reservation.periodMinutes = (byte) spinners[1].getSelectedItemPosition();
                                    reservation.endAfterHours = (byte) spinners[2].getSelectedItemPosition();
                                    reservation.endAfterMinutes = (byte) spinners[3].getSelectedItemPosition();
                                    reservation.extraRuns = (byte) spinners[4].getSelectedItemPosition();

                                    reservation.startButtons = scheduleViews[0].items;
                                    reservation.endButtons = scheduleViews[1].items;

                                    Calendar clndr = Calendar.getInstance();
                                    // The default name is Mm, then two-digit year, month
                                    // (Calendar.MONTH plus 1) and day, an underscore, then 24-hour
                                    // hour, minute and second, each zero-padded, then .kkp. At
                                    // 09:05:07 the part after the underscore is 090507.
                                    final String presetDefaultName = String.format("Mm%02d%02d%02d_%02d%02d%02d.kkp",
                                            clndr.get(Calendar.YEAR) % 100,
                                            clndr.get(Calendar.MONTH) + 1,
                                            clndr.get(Calendar.DATE),
                                            clndr.get(Calendar.HOUR_OF_DAY),
                                            clndr.get(Calendar.MINUTE),
                                            clndr.get(Calendar.SECOND));
                                    // The popup's EditText is prefilled with that name, and the
                                    // same inflated view is read again when OK is pressed.
                                    LinearLayout dirLayoutInflater = (LinearLayout) View.inflate(getContext(),
                                            R.layout.popup_layout, null);
                                    ((EditText)dirLayoutInflater.findViewById(R.id.dirname)).setText(presetDefaultName);

                                    new AlertDialog.Builder(getContext())
                                            .setTitle(AppUtil.getStringRes(R.string.period_dialog_item06))
                                            .setView(dirLayoutInflater)
                                            .setPositiveButton(getResources().getString(R.string.btn_ok), new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int whichButton)
                                                {
                                                    EditText editdir = (EditText)dirLayoutInflater.findViewById(R.id.dirname);
                                                    // Newlines are removed. Any name without a "kkp"
                                                    // extension gets ".kkp" appended, so an empty name
                                                    // becomes ".kkp" and the length check below always
                                                    // passes.
                                                    String dirName = editdir.getText().toString().replaceAll("\n","");
                                                    if(!AppUtil.getFileExtension(dirName).equalsIgnoreCase("kkp"))
                                                        dirName += ".kkp";
                                                    if(dirName.length() > 0) {
                                                        // The bytes come from the reservation as it stands
                                                        // when OK is pressed, and the file goes into
                                                        // MyRemocon.getReservedDir() under the chosen name.
                                                        byte[] presetData = reservation.toBytes();
                                                        final String path = MyRemocon.getReservedDir();
                                                        String path2 = path + "/" + dirName;

                                                        // A write failure is printed and shown to the user.
                                                        // The dialog is still dismissed.
                                                        try {
                                                            AppUtil.writeFile(path2, presetData);
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                            AppUtil.showNotificationDialog(context, e.toString());
                                                        }
                                                        dialog.dismiss();
                                                    }
                                                } // End of onClick(DialogInterface dialog, int whichButton)
                                            }) //End of alert.setPositiveButton
                                            .setNegativeButton(getResources().getString(R.string.btn_cancel), new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int whichButton)
                                                {
                                                    dialog.dismiss();
                                                }
                                            }).show();// End of alert.setNegativeButton
                                } // if permission granted
                                else{
                                    // Without storage permission the save stops here, after asking
                                    // MyRemoconActivity's permissionHandler with message 3.
                                    MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
                                }
                            } // save reservation 끝
                            break;
                            case 0: {
                                // Close goes through dialogCallback, whose onResult dismisses the
                                // dialog.
                                dialogCallback.onResult(0);
                            }// close
                            break;
                            case 8: {// cancel reservation
                                // Does nothing when no interval is active; otherwise stops id 3,
                                // the id commit starts with, and shows a fixed notice.
                                if(DragLayout.intervalActive){
                                    DragLayout.getInstance().stop(MyRemoconActivity.instance, 3);
                                    AppUtil.showNotificationDialog(context, "예약이 취소 되었습니다.");
                                }
                            }
                            break;
                        }
                    }
                });
            }// end of buttons
			// Spinner i sits in cell spinnerIndices[i]: 0 and 1 in cells 1 and 2, 2 and 3 in cells
			// 9 and 10, and 4 in cell 14.
			spinners = new Spinner[spinnerIndices.length];
			spinnerAdapters = new StringSpinnerAdapter[spinnerIndices.length];
			spinnerItems = new ArrayList[spinnerIndices.length];

            for (int i = 0; i < spinnerIndices.length; i++) {
                int idx = spinnerIndices[i];

                spinners[i] = new Spinner(this.context);

                spinners[i].setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                // The id is the array index, which the selection listener reads back through
                // parent.getId() to learn which spinner changed.
                spinners[i].setId(i);
                spinners[i].setPadding(15, 3, 3, 3);
                spinnerItems[i] = new ArrayList<String>();
				// Starting lists are hours 0 to 23 for spinners 0 and 2, minutes 0 to 59 for 1 and
				// 3, and 1 to 99 for spinner 4, where each position is one less than its shown
				// number.
				switch(i) {
				case 0:// 0~23시
					for(int j=0 ; j<24 ; j++){
						String tempStr = String.format("%d %s", j, AppUtil.getStringRes(R.string.hour));
						spinnerItems[i].add(tempStr);
					}
					break;
				case 1:// 0~59분
					for(int j=0 ; j<60 ; j++){
						String tempStr = String.format("%d %s", j, AppUtil.getStringRes(R.string.minute));
						spinnerItems[i].add(tempStr);
					}
					break;
				case 2:
					for(int j=0 ; j<24 ; j++){
						String tempStr = String.format("%d %s", j, AppUtil.getStringRes(R.string.hour));
						spinnerItems[i].add(tempStr);
					}
					break;
				case 3:
					for(int j=0 ; j<60 ; j++){
						String tempStr = String.format("%d %s", j, AppUtil.getStringRes(R.string.minute));
						spinnerItems[i].add(tempStr);
					}
					break;
				case 4:
					for(int j=1 ; j<100 ; j++){
						String tempStr = String.format("%d ", j);
						spinnerItems[i].add(tempStr);
					}
					spinners[i].setGravity(Gravity.CENTER);
					break;
				}

				spinnerAdapters[i] = new StringSpinnerAdapter(this.context,
						android.R.layout.simple_spinner_item, spinnerItems[i]);
				spinnerAdapters[i].setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				spinners[i].setAdapter(spinnerAdapters[i]);

				// Spinners share one normal and pressed image pair, with the pressed state added
				// first for the same reason as on the buttons.
				states = new StateListDrawable();
				bitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_n, options);
				bitmap1 = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_p, options);
				nbitmap = new BitmapDrawable(bitmap);
				pbitmap = new BitmapDrawable(bitmap1);
				states.addState(new int[] {android.R.attr.state_pressed},pbitmap);
				states.addState(new int[] {},nbitmap);//regular image's state...
				spinners[i].setBackgroundDrawable(states);

                addView(spinners[i], new PositionLayoutParams(cellSizes[idx].x, cellSizes[idx].y,
                        cellPositions[idx].x, cellPositions[idx].y));

                // Spinner 2's hours are limited to 0..start hour. When its hour equals the start
                // hour, spinner 3's minutes are limited to the start minute. For example, start
                // 5:20 gives hours 0 to 5, and hour 5 allows minutes 0 to 20. Any change to
                // spinners 0 to 2 rebuilds spinner 3, keeping its choice while listed, else 0.
                spinners[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                        // Read before any list is rebuilt, so spinner 3's earlier choice can be
                        // restored afterwards.
                        int prevMinute = spinners[3].getSelectedItemPosition();
                        switch(parent.getId()) {
                            case 0:
                                // Rebuilds spinner 2 with hours 0 to pos. Choosing period hour 3
                                // gives four entries, so an earlier end hour of 5 falls back to 0
                                // while 2 is kept.
                                spinners[parent.getId()].setSelection(pos);
                                int prevHour = spinners[2].getSelectedItemPosition();
                                spinnerItems[2].clear();
                                for (int i = 0; i <= pos; i++) {
                                    String tempStr = String.format("%d %s", i, AppUtil.getStringRes(R.string.hour));
                                    spinnerItems[2].add(tempStr);
                                }
                                spinnerAdapters[2].setNotifyOnChange(true);
                                // Setting the adapter again resets spinner 2, so its earlier
                                // choice is selected again while still listed, else 0.
                                spinners[2].setAdapter(spinnerAdapters[2]);
                                spinners[2].setSelection(prevHour >= 0 && prevHour <= pos ? prevHour : 0);

                                spinnerItems[3].clear();
                                // Compares the selected item ids of spinners 0 and 2: when they
                                // match, minutes run from 0 to the period minute, otherwise the
                                // full 0 to 59.
                                if(spinners[0].getSelectedItemId() == spinners[2].getSelectedItemId()){
                                    for (int i = 0; i <= spinners[1].getSelectedItemId(); i++) {
                                        String tempStr = String.format("%d %s", i, AppUtil.getStringRes(R.string.minute));
                                        spinnerItems[3].add(tempStr);
                                    }
                                }
                                else{
                                    for (int i = 0; i < 60; i++) {
                                        String tempStr = String.format("%d %s", i, AppUtil.getStringRes(R.string.minute));
                                        spinnerItems[3].add(tempStr);
                                    }
                                }
                                spinnerAdapters[3].setNotifyOnChange(true);
                                spinners[3].setAdapter(spinnerAdapters[3]);
                                // Example: an earlier minute of 40 with a rebuilt list of 0 to 20,
                                // which has 21 entries, is out of range, so 0 is selected.
                                spinners[3].setSelection(prevMinute >= 0 && prevMinute < spinnerItems[3].size() ? prevMinute : 0);
                                break;
                            case 1:
                                // A new period minute changes only spinner 3's list, since spinner
                                // 2's hour limit depends on spinner 0 alone.
                                spinners[parent.getId()].setSelection(pos);
                                spinnerItems[3].clear();
                                if(spinners[0].getSelectedItemId() == spinners[2].getSelectedItemId()){
                                    for (int i = 0; i <= spinners[1].getSelectedItemId(); i++) {
                                        String tempStr = String.format("%d %s", i, AppUtil.getStringRes(R.string.minute));
                                        spinnerItems[3].add(tempStr);
                                    }
                                }
                                else{
                                    for (int i = 0; i < 60; i++) {
                                        String tempStr = String.format("%d %s", i, AppUtil.getStringRes(R.string.minute));
                                        spinnerItems[3].add(tempStr);
                                    }
                                }
                                spinnerAdapters[3].setNotifyOnChange(true);
                                spinners[3].setAdapter(spinnerAdapters[3]);
                                spinners[3].setSelection(prevMinute >= 0 && prevMinute < spinnerItems[3].size() ? prevMinute : 0);
                                break;
                            case 2:
                                // A new end hour rebuilds spinner 3 the same way as a
                                // period-minute change.
                                spinners[parent.getId()].setSelection(pos);
                                spinnerItems[3].clear();
                                if(spinners[0].getSelectedItemId() == spinners[2].getSelectedItemId()) {
                                    for (int i = 0; i <= spinners[1].getSelectedItemId(); i++) {
                                        String tempStr = String.format("%d %s", i, AppUtil.getStringRes(R.string.minute));
                                        spinnerItems[3].add(tempStr);
                                    }
                                }
                                else{
                                    for (int i = 0; i < 60; i++) {
                                        String tempStr = String.format("%d %s", i, AppUtil.getStringRes(R.string.minute));
                                        spinnerItems[3].add(tempStr);
                                    }
                                }
                                spinnerAdapters[3].setNotifyOnChange(true);
                                spinners[3].setAdapter(spinnerAdapters[3]);
                                spinners[3].setSelection(prevMinute >= 0 && prevMinute < spinnerItems[3].size() ? prevMinute : 0);
                                break;
                            case 3:
                                // No list depends on spinner 3; spinner 4 has no case here and
                                // only triggers the prevMinute read.
                                spinners[parent.getId()].setSelection(pos);
                                break;
                        }
                    }
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });// end of setOnItemSelectedListener()
                // Each spinner starts at position 0, its first listed entry.
                spinners[i].setSelection(0);
            }

			// Each strip is sized to its cell and seeded through appendItems with an empty
			// RemoconData and a background drawable; scheduleViews 0 uses cell 6 and 1 uses cell
			// 12.
			scheduleViews = new ItemStripView[scheduleIndices.length];

            for (int i = 0; i < scheduleIndices.length; i++) {
                int idx = scheduleIndices[i];
                scheduleViews[i] = new ItemStripView(this.context);
                scheduleViews[i].appendItems(new RemoconData(), cellSizes[idx].x, cellSizes[idx].y, R.drawable.selection2_bg);
                addView(scheduleViews[i], new PositionLayoutParams(cellSizes[idx].x, cellSizes[idx].y,
                        cellPositions[idx].x, cellPositions[idx].y));
            }
		}// end of PeriodLayout constructor
		
		/**
		 * Leaves every control at its defaults when getPeriodSettings returns null.
		 */
		public void loadReservation(){
			reservation = AppUtil.getPeriodSettings();
            if(reservation != null) {
				// The spinners are set in order 0 to 4. The lists of spinners 2 and 3 are rebuilt
				// for the saved hours before they are set, so the saved values are listed and stay.
				spinners[0].setSelection(reservation.periodHours);
				spinners[1].setSelection(reservation.periodMinutes);
				spinners[0].getOnItemSelectedListener().onItemSelected(spinners[0], null, reservation.periodHours, 0);
				spinners[2].setSelection(reservation.endAfterHours);
				spinners[2].getOnItemSelectedListener().onItemSelected(spinners[2], null, reservation.endAfterHours, 0);
				spinners[3].setSelection(reservation.endAfterMinutes);
				spinners[4].setSelection(reservation.extraRuns);

                // The strips take the stored lists themselves, and message 3 to each strip's
                // handler follows every change of items in this file.
                scheduleViews[0].items = reservation.startButtons;
                scheduleViews[1].items = reservation.endButtons;
                scheduleViews[0].messageHandler.sendEmptyMessage(3);
                scheduleViews[1].messageHandler.sendEmptyMessage(3);
            }
		}
		
		/**
		 * what 0 replaces a strip's items with msg.obj, what 2 empties them and what 1 only
		 * refreshes both; arg1 1 picks the top strip and 4 the bottom one. Other combinations do
		 * nothing.
		 */
		public Handler updateHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0 && (msg.arg1 == 1)) { // top schedule
                    // The cast checks only that msg.obj is an ArrayList; its element types are not
                    // checked.
                    scheduleViews[0].items = (ArrayList<RemoconData>)msg.obj;
                    scheduleViews[0].messageHandler.sendEmptyMessage(3);
                }
                else if(msg.what == 0 && (msg.arg1 == 4)) { // bottom schedule
                    scheduleViews[1].items = (ArrayList<RemoconData>)msg.obj;
                    scheduleViews[1].messageHandler.sendEmptyMessage(3);
                }
                if(msg.what == 2 && (msg.arg1 == 1)) { // top schedule
                    // Clears in place, which also empties a list that reservation.startButtons
                    // shares after a save or commit.
                    if(scheduleViews[0].items == null) scheduleViews[0].items = new ArrayList<RemoconData>();
                    scheduleViews[0].items.clear();
                    scheduleViews[0].messageHandler.sendEmptyMessage(3);
                }
                else if(msg.what == 2 && (msg.arg1 == 4)) { // bottom schedule
                    if(scheduleViews[1].items == null) scheduleViews[1].items = new ArrayList<RemoconData>();
                    scheduleViews[1].items.clear();
                    scheduleViews[1].messageHandler.sendEmptyMessage(3);
                }
                // handler sends this after a file is loaded, once both strips hold their new
                // lists.
                if(msg.what == 1) { // refresh both schedules
                    scheduleViews[0].messageHandler.sendEmptyMessage(3);
                    scheduleViews[1].messageHandler.sendEmptyMessage(3);
                }
            }
        };

	}//end PeriodLayout

	/**
	 * Regular expression matching strings made only of the digits 0 to 9.
	 */
	final String digitsPattern = "^[0-9]*$";
	/**
	 * Takes a file to load as what 0 with arg1 0 and the path in msg.obj. When the file can't be
	 * read or parse returns false, the controls are left as they were.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if ((msg.arg1 == 0)) { // load period reservation
					byte[] buff = AppUtil.readFileBytes((String)msg.obj);
					if(buff != null) {
						// Reuses the shared reservation, so the loaded settings are what a later
						// save or commit starts from.
						if(reservation == null) reservation = new RemoconFile();
						if(reservation.parse(buff)) {
							spinners[0].setSelection(reservation.periodHours);
							spinners[1].setSelection(reservation.periodMinutes);
							// Same order as loadReservation: period values first, then direct
							// listener calls rebuild spinners 2 and 3 before the end values are
							// set.
							spinners[0].getOnItemSelectedListener().onItemSelected(spinners[0], null, reservation.periodHours, 0);
							spinners[2].setSelection(reservation.endAfterHours);
							spinners[2].getOnItemSelectedListener().onItemSelected(spinners[2], null, reservation.endAfterHours, 0);
							spinners[3].setSelection(reservation.endAfterMinutes);
							spinners[4].setSelection(reservation.extraRuns);

                            scheduleViews[0].items = reservation.startButtons;
                            scheduleViews[1].items = reservation.endButtons;

                            // Message 1 makes updateHandler refresh both strips with their new
                            // items.
                            periodLayout.updateHandler.sendEmptyMessage(1);
						}
					}
				}
			}
		}
	};
}
