/*
 * Shows a settings dialog where the user picks one of four connection modes, held in
 * MyRemocon.mode and mirrored in the "ProductType" preference, and sets rotation, sending offset,
 * vibration, zoom icon and USB delay options. SettingsLayout builds every widget at fixed
 * coordinates and wires click listeners that write preferences. It then calls updateControls,
 * which enables or greys each control for the current mode and is rerun after every mode change.
 * Leaving through the back key or the close button is refused while the mode is -1. A background
 * thread fetches a version record into latestVersion.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Arrays;

public class RemoconSettingsDialog extends Dialog
{

	WaveFileWriter holder = new WaveFileWriter();
	boolean pending = false;
	SettingsLayout contentView = null;
	int latestVersion = 0;
	boolean active = false;
	boolean visible = false;
	/**
	 * Ten-byte header that the downloaded version record must start with, compared byte for byte
	 * with Arrays.equals.
	 */
	private byte[] versionTag = new byte[] { 'm', 'y', 'm', 'e', 'd', 'i', 'a', 'v', '0', '1' };
	/**
	 * Ten slots, but SettingsLayout fills only indices 0 to 5.
	 */
	TextView[] labels = new TextView[] { null, null, null, null, null, null, 
									     null, null, null, null};
	Button spareButton = null;
	Button closeButton = null;
	/**
	 * Mode captured when the dialog object is created; on close it is compared with the current
	 * mode to decide whether the main view must be told of a change.
	 */
	int previousType = MyRemocon.mode; 
	/**
	 * checkBoxes, radioButtons and iconViews stay null until the SettingsLayout constructor builds
	 * them, so updateControls must not run before onCreate.
	 */
	CheckBox[] checkBoxes = null;
	RadioButton[] radioButtons = null;
	ImageView[] iconViews = null;
	
	/**
	 * Precondition: both widget arrays exist. Check box slots are 0-3 for the modes, 4 rotate, 5
	 * sending offset, 6 vibration, 7 zoom and 8 USB delay. Radio slots 0-4 hold the sending
	 * offsets and 5-9 the USB delays.
	 */
	public void updateControls()
	{
		// 체크 박스 설정값 적용

		if (AppUtil.getIntPrefOrDefault("vibrationval", -1) == 0) {
			checkBoxes[6].setChecked(false);
		}
		else {
			checkBoxes[6].setChecked(true);
			AppUtil.saveIntPref("vibrationval", 1);
		}
		
		// Three branches: modes 4 and 5, mode 6, and every other value, including 3 and -1.
		switch(MyRemocon.mode) {

			
		// Modes 4 and 5 disable rotation, sending offset and USB delay. Radios 0-4 are greyed but
		// keep their checked state, while radios 5-9 are also unchecked.
		case 4:
		case 5:
			checkBoxes[4].setEnabled(false);
			checkBoxes[4].setTextColor(Color.GRAY);
			checkBoxes[5].setEnabled(false);
			checkBoxes[5].setTextColor(Color.GRAY);
			
			for (int i = 0; i < 5; i++) {
				radioButtons[i].setEnabled(false);
				radioButtons[i].setTextColor(Color.GRAY);
			}
			checkBoxes[8].setEnabled(false);
			checkBoxes[8].setTextColor(Color.GRAY);
			checkBoxes[8].setChecked(false);
			for (int i = 5; i < 10; i++) {
				radioButtons[i].setEnabled(false);
				radioButtons[i].setChecked(false);
				radioButtons[i].setTextColor(Color.GRAY);
			}
			// Turning rotation off here also stores RotateType 0 and requests portrait, so these
			// modes never keep the reversed orientation.
			if (checkBoxes[4].isChecked()) {
				checkBoxes[4].setChecked(false);
				AppUtil.saveIntPref("RotateType", 0);
				if (Settings.System.getInt(MyRemoconActivity.instance.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0)
					Settings.System.getInt(MyRemoconActivity.instance.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
				MyRemoconActivity.instance.setRequestedOrientation(
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;

			
		// Mode 6 allows rotation and the USB delay group but greys the sending offset group.
		case 6:
			checkBoxes[4].setEnabled(true);
			checkBoxes[4].setTextColor(Color.WHITE);
			checkBoxes[5].setEnabled(false);
			checkBoxes[5].setTextColor(Color.GRAY);
			
			for (int i = 0; i < 5; i++) {
				radioButtons[i].setEnabled(false);
				radioButtons[i].setTextColor(Color.GRAY);
			}
			
			checkBoxes[8].setEnabled(true);
			checkBoxes[8].setTextColor(Color.WHITE);
			
			if (Boolean.valueOf(AppUtil.getBooleanPref("isUsbDelay", false))) {
				checkBoxes[8].setChecked(true);
				for (int i = 5; i < 10; i++) {
					radioButtons[i].setEnabled(true);
					radioButtons[i].setTextColor(Color.WHITE);
				}
				int val = AppUtil.getIntPrefOrDefault("UsbOffsetVal", -1);
				// UsbOffsetVal stores the radio index itself (5-9), not the offset. A saved 7
				// checks the radio labelled "0", while the default -1 checks none.
				if (val >= 5 && val < 10) {
					radioButtons[val].setChecked(true);
				}
			}
			else {
				checkBoxes[8].setChecked(false);
				for (int i = 5; i < 10; i++) {
					radioButtons[i].setEnabled(false);
					radioButtons[i].setChecked(false);
					radioButtons[i].setTextColor(Color.GRAY);
				}
			}
			break;
			
		// Mode 3, -1 and any other value enable rotation and sending offset and force the USB
		// delay group off.
		default:
			checkBoxes[4].setEnabled(true);
			checkBoxes[4].setTextColor(Color.WHITE);
			checkBoxes[5].setEnabled(true);
			checkBoxes[5].setTextColor(Color.WHITE);
			
			if (AppUtil.getIntPrefOrDefault("SendingOffsetType", 0) == 1) {
				checkBoxes[5].setChecked(true);
				for (int i = 0; i < 5; i++) {
					radioButtons[i].setEnabled(true);
					radioButtons[i].setTextColor(Color.WHITE);
				}
				// SendingOffsetVal is an index 0-4. For example, a saved 2 checks radioButtons[2],
				// labelled "-1".
				int val = AppUtil.getIntPrefOrDefault("SendingOffsetVal", -1);
				if (val >= 0 && val < 5)
					radioButtons[val].setChecked(true);
			}
			else {
				checkBoxes[5].setChecked(false);
				for (int i = 0; i < 5; i++) {
					radioButtons[i].setEnabled(false);
					radioButtons[i].setChecked(false);
					radioButtons[i].setTextColor(Color.GRAY);
				}
			}
			
			checkBoxes[8].setEnabled(false);
			checkBoxes[8].setTextColor(Color.GRAY);
			checkBoxes[8].setChecked(false);
			for (int i = 5; i < 10; i++) {
				radioButtons[i].setEnabled(false);
				radioButtons[i].setChecked(false);
				radioButtons[i].setTextColor(Color.GRAY);
			}

			// 연속 음성 녹음 인식을 취소한다.
			if(AppUtil.getBooleanPref("VoiceContinuosRecording", false) &&
					ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
				MyRemoconActivity.instance.stopVoiceRecognition();
			}
			// The continuous recording flags are cleared on every pass through this branch, even
			// when recording was not stopped because it was off or permission was missing.
			AppUtil.saveBooleanPref("VoiceContinuosRecording", false);
			AppUtil.saveIntPref("VoiceContinuosRecordingMode", 0);					
			break;		
		}
		
		// connectRequested is true only for mode 5 and is reset whenever updateControls runs in
		// any other mode.
		if(MyRemocon.mode == 5) ConnectionManager2.connectRequested = true;
		else ConnectionManager2.connectRequested = false;

		// Runs at the end of each refresh. The mode check boxes then send message 5 a second time.
		MyRemocon.sendMessage(5);
	}

	/**
	 * Only stores the context. The widgets are created later, in onCreate.
	 */
	public RemoconSettingsDialog(Context context) {
		super(context);
	}

	@Override
	public void onBackPressed() {
		// With mode -1 an alert is shown and the dialog stays open. Otherwise, if the mode
		// changed, voice recognition is kept for modes 4, 5 and 6 and stopped if active for the
		// rest, and the main view's handler gets message 1.
		if(MyRemocon.mode == -1)
		{
			new AlertDialog.Builder(this.getContext()).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.product_number_error)).setMessage(AppUtil.getStringRes(R.string.input_again1)).setPositiveButton("OK", 
					new DialogInterface.OnClickListener() {					
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();							
						}
					}).show();
		}
		else
		{
			if(previousType != MyRemocon.mode)
			{	
				switch (MyRemocon.mode) {
				case 4:
				case 5:
				case 6:
					break;

				default:
					if (MyRemocon.voiceActive)
						MyRemoconActivity.instance.stopVoiceRecognition();
					break;
				}
				MyRemoconActivity.instance.mainView.handler.sendEmptyMessage(1);				
			}
			dismiss();
			super.onBackPressed();
		}		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Building the layout also fills the outer widget arrays and runs updateControls, so those
		// arrays are ready once onCreate returns.
		contentView = new SettingsLayout(this.getContext());
		this.setContentView(this.contentView);
		this.setTitle(AppUtil.getStringRes(R.string.menu_help));
	}

	/**
	 * Absolute-position layout. Each widget is placed with positions[k] and sizes[k], where k is
	 * that widget's slot in the local strings array, so all three 30-entry tables must stay
	 * aligned slot by slot.
	 */
	private class SettingsLayout extends AbsoluteLayout
	{
		/**
		 * Coordinates are passed unchanged to PositionLayoutParams as x and y. Slots 6-9 (mode
		 * check boxes at x 20) share rows 150, 200, 250 and 300 with slots 10-13 (icons at x 80),
		 * so each box sits beside its icon.
		 */
		final Point[] positions = new Point[] {
			new Point(20, 0),
			new Point(200, 0),
			new Point(20, 30),
			new Point(20, 60), 
			new Point(20, 90),
			new Point(20, 120),
			new Point(20, 150), new Point(20, 200), new Point(20, 250), new Point(20, 300),
			new Point( 80, 150), new Point( 80, 200), new Point( 80, 250), new Point( 80, 300),
			new Point(20, 358),			// 회전 중앙정렬
			new Point(20, 402),			// 조정 중앙정렬
			new Point(50, 444), new Point(125, 444), new Point(200, 444), new Point(275, 444), new Point(350, 444),		// 중간정렬 -3, -2, -1, +1, +2
			new Point(20, 486),  new Point(220, 486), // 중간 정렬 진동, 돋보기
			new Point(20, 528), // usb delay 체크
			new Point(50, 570), new Point(125, 570), new Point(200, 570), new Point(275, 570), new Point(350, 570), // usb delay
			new Point(20, 622)  // 닫기
		};
		
		/**
		 * Width and height per slot, passed to PositionLayoutParams before the position. Slot 14
		 * (rotate) is 200 by 40, for example.
		 */
		final Point[] sizes = new Point[] {
			new Point(420, 40), new Point(420, 40),
			new Point(420, 60), 		
			new Point(420, 40),
			new Point(420, 40),
			new Point(420, 60),
			new Point( 50, 50), new Point( 50, 50), new Point( 50, 50), new Point( 50, 50),
			new Point(280, 48), new Point(280, 48), new Point(280, 48), new Point(280, 48),
			new Point(200, 40),			// 회전 중앙정렬
			new Point(420, 40),			// 조정 중앙정렬
			new Point( 75, 40), new Point( 75, 40), new Point( 75, 40), new Point( 75, 40), new Point( 75, 40),		// 중간정렬 -3, -2, -1, +1, +2
			new Point(200, 40), new Point(200, 40), // 중간 정렬 진동, 돋보기
			new Point(420, 40), // usb delay 체크
			new Point( 75, 40), new Point( 75, 40), new Point( 75, 40), new Point( 75, 40), new Point( 75, 40), // usb delay
			new Point(400, 50)  // 닫기
		};

		Handler messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					break;
				}
			}
		};			
		private Context context;
		
		SettingsLayout(Context context) {
			super(context);
			this.context = context;
			this.setBackgroundColor(0xff646464);
			
			// Slots 6-13 stay empty because the mode check boxes and the icons show no text.
			String[] strings = new String[30];
			
			strings[ 0] = AppUtil.getStringRes(R.string.s_company);
			strings[ 1] = AppUtil.getStringRes(R.string.s_contact);
			strings[ 2] = AppUtil.getStringRes(R.string.s_address);
			strings[ 3] = AppUtil.getStringRes(R.string.s_swversion) + AppUtil.getAppVersionName(this.context) + "(" + Build.MODEL + "/" + Build.VERSION.RELEASE + ")";
			strings[ 4] = AppUtil.getStringRes(R.string.s_homepage);
			strings[ 5] = AppUtil.getStringRes(R.string.change_remocontype);
			strings[ 6] = "";
			strings[ 7] = "";
			strings[ 8] = "";
			strings[ 9] = "";  
			strings[10] = "";				//10~13 아이콘 자리
			strings[11] = "";
			strings[12] = "";
			strings[13] = "";
			strings[14] = AppUtil.getStringRes(R.string.rotate);		
			strings[15] = AppUtil.getStringRes(R.string.adjust_offset);
			
			String is_usb_delay = AppUtil.getStringRes(R.string.is_usb_delay);
			
			// Display labels only. Both groups save the radio's index, never the number shown.
			String[] radioStrings = { "-2", "-1", "0", "+1", "+2" };
			
			String[] SendingOffsetString = { "-3", "-2", "-1", "+1", "+2" };
			
			String switcher_str = AppUtil.getStringRes(R.string.vibration);
			
			AppUtil.getStringRes(R.string.change_output_type);
			
			String zoom_string = AppUtil.getStringRes(R.string.show_zoomicon);
			
			strings[16] = SendingOffsetString[0];
			strings[17] = SendingOffsetString[1];
			strings[18] = SendingOffsetString[2];
			strings[19] = SendingOffsetString[3];
			strings[20] = SendingOffsetString[4];
			strings[21] = switcher_str;
			strings[22] = zoom_string;
			strings[23] = is_usb_delay;
			strings[24] = radioStrings[0];
			strings[25] = radioStrings[1];
			strings[26] = radioStrings[2];
			strings[27] = radioStrings[3];
			strings[28] = radioStrings[4];
			strings[29] = AppUtil.getStringRes(R.string.close);
			
			// Each table maps a widget's own index to its slot. checkBoxes[4] uses slot 14, so it
			// shows the rotate text at (20, 358) with size 200 by 40.
			int[] labelIndices    = new int[] {0, 1, 2, 3, 4, 5};
			int[] iconIndices	  = new int[] {10, 11, 12, 13};
			int[] closeIndices    = new int[] {29};
			int[] checkboxIndices = new int[] {6, 7, 8, 9, 14, 15, 21, 22, 23};
			int[] radioIndices    = new int[] {16, 17, 18, 19, 20, 24, 25, 26, 27, 28};
					
			this.setPadding(AppUtil.scaleX(5), AppUtil.scaleY(5), AppUtil.scaleX(5), AppUtil.scaleY(5));
			
			for (int i = 0; i < 6; ++i) {
				int strIndex = labelIndices[i];
				labels[i] = new TextView(this.context);
				labels[i].setText(strings[strIndex]);
				labels[i].setTextColor(0xffeeeeee);
				labels[i].setGravity(Gravity.LEFT);
				// The mode heading (label 5) uses scaled size 18, while the other labels use 16.
				labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, i == 5 ? AppUtil.scaleY(18) : AppUtil.scaleY(16));
				this.addView(labels[i], new PositionLayoutParams(sizes[strIndex].x, sizes[strIndex].y, positions[strIndex].x, positions[strIndex].y));
			}
			
			checkBoxes = new CheckBox[] {
				null, null, null, null, 
				null, null, null, null,
				null
			};

			for (int i = 0; i < 9; ++i) {
				int strIndex = checkboxIndices[i];
				checkBoxes[i] = new CheckBox(this.context);
				// The tag holds the box's index as text, and the shared listener parses it back to
				// choose its case.
				checkBoxes[i].setTag("" + i);
				checkBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));
				checkBoxes[i].setText(strings[strIndex]);
				checkBoxes[i].setPadding(0, 0, 0, 0);
				this.addView(checkBoxes[i], new PositionLayoutParams(sizes[strIndex].x, sizes[strIndex].y, positions[strIndex].x, positions[strIndex].y));
				checkBoxes[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						switch (Integer.parseInt(v.getTag().toString())) {
						case 0:
						case 1:
						case 2:
						case 3:
							// The four mode boxes act as one exclusive group. All are cleared and
							// the clicked one is rechecked, so clicking a checked box leaves it
							// checked. Box 0 maps to mode 3, box 1 to 6, box 2 to 5 and box 3 to
							// 4.
							checkBoxes[0].setChecked(false);
							checkBoxes[1].setChecked(false);
							checkBoxes[2].setChecked(false);
							checkBoxes[3].setChecked(false);
							// Provisional value, overwritten by whichever tag branch below
							// matches.
							MyRemocon.mode = 3;

							if(v.getTag().toString().equals("0")) {
								checkBoxes[0].setChecked(true);
								MyRemocon.mode = 3;
								AppUtil.saveIntPref("ProductType", 3);
								MyRemocon.useDefault = true;								
							}
							else if(v.getTag().toString().equals("1")) {
								checkBoxes[1].setChecked(true);
								MyRemocon.mode = 6;
								AppUtil.saveIntPref("ProductType", 6);
								MyRemocon.useDefault = true;								
								// Choosing mode 6 starts a USB device list refresh unless I/O is
								// already running, first posting message 101 with a text.
								if (!MyRemocon.usbConnection.isIoRunning()) {
									AppUtil.handleMessage(AppUtil.createMessage(101, "refreshDeviceList 5", 0, 0));
									MyRemocon.usbConnection.refreshDeviceList();
								}
							}
							else if(v.getTag().toString().equals("2")) {
								checkBoxes[2].setChecked(true);
								MyRemocon.mode = 5;
								AppUtil.saveIntPref("ProductType", 5);
								MyRemocon.useDefault = true;
							}
							else if(v.getTag().toString().equals("3")) {								
								checkBoxes[3].setChecked(true);
								MyRemocon.mode = 4;
								AppUtil.saveIntPref("ProductType", 4);
								MyRemocon.useDefault = true;
							}
							// Applies the new mode's enable rules before the extra message 5 is
							// sent.
							updateControls();
							MyRemocon.sendMessage(5);
							break;

						case 4:
							// Checking rotate shows a non-cancelable notice, stores RotateType 1
							// and requests reverse portrait. Unchecking stores 0 and returns to
							// portrait.
							if (checkBoxes[4].isChecked())
							{
								new AlertDialog.Builder(SettingsLayout.this.context)
								.setIcon(R.drawable.icon)
								.setTitle(AppUtil.getStringRes(R.string.notification))
								.setCancelable(false)
								.setMessage(AppUtil.getStringRes(R.string.usb_dongle_comment02))
								.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok),
										new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}
										).show();

								AppUtil.saveIntPref("RotateType", 1);
								if (Settings.System.getInt(MyRemoconActivity.instance.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) 
									Settings.System.getInt(MyRemoconActivity.instance.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);						
								MyRemoconActivity.instance.setRequestedOrientation(
										ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
							}
							else
							{
								AppUtil.saveIntPref("RotateType", 0);
								if (Settings.System.getInt(MyRemoconActivity.instance.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 0) 
									Settings.System.getInt(MyRemoconActivity.instance.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);						
								MyRemoconActivity.instance.setRequestedOrientation(
										ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);						
							}
							break;
							
						// Toggles only the enabled look of radios 0-4. Their checked state is
						// kept, so re-enabling shows the earlier choice.
						case 5:
							if (checkBoxes[5].isChecked())
							{
								AppUtil.saveIntPref("SendingOffsetType", 1);

								for (int i = 0; i < 5; i++) {
									radioButtons[i].setEnabled(true);
									radioButtons[i].setTextColor(Color.WHITE);
								}
							}
							else
							{
								AppUtil.saveIntPref("SendingOffsetType", 0);
								for (int i = 0; i < 5; i++) {
									radioButtons[i].setEnabled(false);
									radioButtons[i].setTextColor(Color.GRAY);
								}
							}
							break;
							
						// Writes 1 or 0, the values updateControls reads back for this box.
						case 6:
							if (checkBoxes[6].isChecked())
							{									
								AppUtil.saveIntPref("vibrationval", 1);
							}
							else
							{
								AppUtil.saveIntPref("vibrationval", 0);
							}

							break;

						// The zoom setting is a boolean preference, and message 1 is sent so it
						// takes effect.
						case 7:
							if (checkBoxes[7].isChecked())
							{
								AppUtil.saveBooleanPref("isUseZoom", true);
							}
							else
							{
								AppUtil.saveBooleanPref("isUseZoom", false);
							}
							MyRemocon.sendMessage(1);
							break;
							
						// Enables or greys radios 5-9 and persists the flag that updateControls
						// checks in mode 6.
						case 8:
							if (checkBoxes[8].isChecked())
							{
								AppUtil.saveBooleanPref("isUsbDelay", true);
								for (int i = 5; i < 10; i++) {
									radioButtons[i].setEnabled(true);
									radioButtons[i].setTextColor(Color.WHITE);
								}
							}
							else
							{
								AppUtil.saveBooleanPref("isUsbDelay", false);
								for (int i = 5; i < 10; i++) {
									radioButtons[i].setEnabled(false);
									radioButtons[i].setTextColor(Color.GRAY);
								}
							}
							
							break;

						default:
							break;
						}
					}
				});
			}
			
			// Initial mode box from the current mode. For -1 or an unknown value no box is
			// checked.
			switch(MyRemocon.mode) {
			case 3:
				checkBoxes[0].setChecked(true);
				break;
			case 6:
				checkBoxes[1].setChecked(true);
				break;
			case 5:
				checkBoxes[2].setChecked(true);
				break;
			case 4:
				checkBoxes[3].setChecked(true);
				break;
			default:
				checkBoxes[0].setChecked(false);
				checkBoxes[1].setChecked(false);
				checkBoxes[2].setChecked(false);
				checkBoxes[3].setChecked(false);
				break;
			}
			
			// isUseZoom defaults to true, so a missing preference shows the box checked.
			if (AppUtil.getBooleanPref("isUseZoom", true))
				checkBoxes[7].setChecked(true);
			else
				checkBoxes[7].setChecked(false);

			// Icon order matches mode boxes 0-3 (modes 3, 6, 5, 4). The second set is used when
			// AppUtil.isKorean() is false.
			int[] iconStrings = 
			{
			        R.drawable.myremoconx2_dongle, R.drawable.myremocon_usb, 
			        R.drawable.myremoconw_wifi, R.drawable.myremocon_ir
			         
			};
			int[] iconStrings2 = 
			{
			        R.drawable.myremoconx2_dongle, R.drawable.myremocon_usb_en,
			        R.drawable.myremoconw_wifi, R.drawable.myremocon_ir_eng
			};
						
			iconViews = new ImageView[4];
			
			for (int i = 0; i < 4; ++i){
				iconViews[i] = new ImageView(this.context);
				if (AppUtil.isKorean())
					iconViews[i].setBackgroundResource(iconStrings[i]);
				else
					iconViews[i].setBackgroundResource(iconStrings2[i]);
				// The id equals the icon's index, which the click listener switches on.
				iconViews[i].setId(i);

				int strIndex = iconIndices[i];
				this.addView(iconViews[i], new PositionLayoutParams(sizes[strIndex].x, sizes[strIndex].y, positions[strIndex].x, positions[strIndex].y));				
				iconViews[i].setOnClickListener(new OnClickListener() {					
					@Override
					public void onClick(View v) {
						// Same mode mapping as the check boxes, with boxes set explicitly. This
						// path calls updateControls once and sends no extra message 5.
						switch(v.getId()){
						case 0:
							MyRemocon.mode = 3;
							AppUtil.saveIntPref("ProductType", 3);
							MyRemocon.useDefault = true;								
							checkBoxes[0].setChecked(true);
							checkBoxes[1].setChecked(false);
							checkBoxes[2].setChecked(false);
							checkBoxes[3].setChecked(false);								
							break;
						case 1:
							MyRemocon.mode = 6;
							AppUtil.saveIntPref("ProductType", 6);
							MyRemocon.useDefault = true;
							checkBoxes[0].setChecked(false);
							checkBoxes[1].setChecked(true);
							checkBoxes[2].setChecked(false);
							checkBoxes[3].setChecked(false);							
							if (!MyRemocon.usbConnection.isIoRunning()) {
								AppUtil.handleMessage(AppUtil.createMessage(101, "refreshDeviceList 6", 0, 0));
								MyRemocon.usbConnection.refreshDeviceList();
							}
							break;
						case 2:
							MyRemocon.mode = 5;
							AppUtil.saveIntPref("ProductType", 5);
							MyRemocon.useDefault = true;
							checkBoxes[0].setChecked(false);
							checkBoxes[1].setChecked(false);
							checkBoxes[2].setChecked(true);
							checkBoxes[3].setChecked(false);
							break;
						case 3:
							MyRemocon.mode = 4;
							AppUtil.saveIntPref("ProductType", 4);
							MyRemocon.useDefault = true;
							checkBoxes[0].setChecked(false);
							checkBoxes[1].setChecked(false);
							checkBoxes[2].setChecked(false);
							checkBoxes[3].setChecked(true);
							break;
						}
						updateControls();
					}
				});
			}
			
			// setChecked does not fire the OnClickListener, so restoring rotation here shows no
			// notice dialog.
			if (AppUtil.isRotateType())
				checkBoxes[4].setChecked(true);
			
			// The radios are not in a RadioGroup, so the click listener below enforces one choice
			// per group.
			radioButtons = new RadioButton[] {
				null, null, null, null, null,
				null, null, null, null, null
			};

			for (int i = 0; i < 10; ++i) {
				int strIndex = radioIndices[i];
				radioButtons[i] = new RadioButton(this.context);
				radioButtons[i].setId(i);
				radioButtons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));
				radioButtons[i].setText(strings[strIndex]);
				radioButtons[i].setPadding(0, 0, 0, 0);
				this.addView(radioButtons[i], new PositionLayoutParams(sizes[strIndex].x, sizes[strIndex].y, positions[strIndex].x, positions[strIndex].y));
				radioButtons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the clicked radio's group and then checks it. Tapping "+1" in the
						// first group (id 3) stores SendingOffsetVal 3. Tapping "0" in the second
						// group (id 7) stores UsbOffsetVal 7.
						switch (v.getId()) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
							radioButtons[0].setChecked(false);
							radioButtons[1].setChecked(false);
							radioButtons[2].setChecked(false);
							radioButtons[3].setChecked(false);
							radioButtons[4].setChecked(false);
							radioButtons[v.getId()].setChecked(true);
							AppUtil.saveIntPref("SendingOffsetVal", v.getId());
							break;
						case 5:
						case 6:
						case 7:
						case 8:
						case 9:
							radioButtons[5].setChecked(false);
							radioButtons[6].setChecked(false);
							radioButtons[7].setChecked(false);
							radioButtons[8].setChecked(false);
							radioButtons[9].setChecked(false);
							radioButtons[v.getId()].setChecked(true);
							AppUtil.saveIntPref("UsbOffsetVal", v.getId());					
							break;							
						}
					}
				});
			}
			
			// On an unsupported device the mode 4 box and its icon are disabled and the box is
			// unchecked.
			if (!MyRemoconActivity.isSupportedDevice()) {
				checkBoxes[3].setChecked(false);
				checkBoxes[3].setEnabled(false);
				iconViews[3].setEnabled(false);
			}
			
			
			int strIndex;
			
			// The close button uses slot 29, the last entry of each table.
			strIndex = closeIndices[0];
			closeButton = new Button(this.context);
			closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
			closeButton.setText(strings[strIndex]);
			closeButton.setBackgroundColor(0xffeeeeee);
			closeButton.setTextColor(0xff000000);
			closeButton.setPadding(0, 0, 0, 0);
			this.addView(closeButton, new PositionLayoutParams(sizes[strIndex].x, sizes[strIndex].y, positions[strIndex].x, positions[strIndex].y));
			closeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) 
				{					
					// Same checks as onBackPressed, except voice recognition is kept only for
					// modes 4 and 5 and the dialog is just dismissed.
					if(MyRemocon.mode == -1)
					{
						new AlertDialog.Builder(SettingsLayout.this.getContext()).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.product_number_error)).setMessage(AppUtil.getStringRes(R.string.input_again1)).setPositiveButton("OK", 
								new DialogInterface.OnClickListener() {					
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();							
									}
								}).show();
					}
					else
					{						
						if(previousType != MyRemocon.mode)
						{	
							switch (MyRemocon.mode) {
							case 4:
							case 5:
								break;

							default:
								if (MyRemocon.voiceActive)
									MyRemoconActivity.instance.stopVoiceRecognition();
								break;
							}
							MyRemoconActivity.instance.mainView.handler.sendEmptyMessage(1);
						}
						dismiss();
					}
				}
			});
			
			// Runs off the UI thread because it downloads. The record is accepted only if it is
			// exactly 22 bytes and starts with versionTag. Three ints follow: a length that must
			// equal stream.length(), one ignored value, and the version.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						byte[] data = AppUtil.downloadText("https://updates.example/app/kor_last_version/version.dat");
						if (data == null)
							return;
						if (data.length != 22)
							return;
						ArrayByte stream = new ArrayByte(data);
						byte[] str = new byte[10];
						stream.read(str, 0, 10);
						if (!Arrays.equals(str, versionTag))
							return;
						int len = stream.readInt();
						if (len != stream.length())
							return;
						stream.readInt();
						int versionData = stream.readInt();
						// Set from the worker thread, after which message 0 is posted to
						// messageHandler.
						latestVersion = versionData;
						messageHandler.sendEmptyMessage(0);
					} catch (Exception ex) {
						// Any exception leaves latestVersion at its previous value (0 unless set
						// before).
						ex.printStackTrace();
						return;
					}						
				}
			}).start();

			// Must run after both widget arrays exist. It applies the preference-driven enabled,
			// grey and checked states for the current mode.
			updateControls();
		}
	}
}
