/*
 * Builds a singleton dialog that shows a macro group's saved entries and lets the user send one,
 * either through the normal path or, when the checkbox is ticked, to a manually entered IPv4
 * address and port for a chosen device. onCreate creates GroupSelectLayout, which places every
 * child at fixed scaled coordinates, restores the last address from preferences and fills the
 * device spinner from ConnectionManager2. The save and connect buttons and the handler given to
 * FloatingPanel read the same five number fields, validate them the same way and copy them into
 * ConnectionManager2's static address fields. The spinner refills those fields from per-device
 * preferences. setMacroGroup has to run before the dialog is first shown, and refreshLayout
 * rebuilds the spinner and panel source afterwards.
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
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Shared view arrays live in the outer class so the button, checkbox, spinner and handler
 * callbacks built inside GroupSelectLayout can reach each other's views; each array is indexed by
 * position within its own index array, not by layout slot.
 */
public class GroupSelectDialog extends Dialog {
	public Context context = null;
	GroupData macroGroup = null;
	public GroupSelectLayout layout = null;
	boolean initialized = false;
	/**
	 * Created in onCreate and handed to the layout, whose constructor stores the same object back
	 * here; calling onResult with any code dismisses the dialog.
	 */
	private CodeCallback closeListener;
	TextView[] labels = null;
	Button[] buttons = null;
	CheckBox[] checkBoxes = null;
	EditText[] ipFields = null;
	Spinner[] spinners = null;
	FloatingPanel[] remoconViews = null;
	/**
	 * Both are replaced each time the spinner list is rebuilt, so positions must be read from
	 * spinners[0] against the adapter currently set on it.
	 */
	ArrayList spinnerItems = null;
	StringSpinnerAdapter spinnerAdapter = null;

	/**
	 * Lazily created by getInstance and overwritten in onCreate, so it refers to the dialog
	 * created last; clearInstance drops it so the next getInstance builds a new dialog with the
	 * given context.
	 */
	static GroupSelectDialog instance = null;

	public static void clearInstance() {
		instance = null;
	}

	public static GroupSelectDialog getInstance(Context context) {
		if(instance == null) {
			instance = new GroupSelectDialog(context);
		}
		return instance;
	}

	/**
	 * Does nothing until onCreate has built the layout, that is before the dialog is first shown.
	 */
	public void refreshLayout() {
		if(layout != null) layout.refreshState();
	}

	/**
	 * Only stored here; the layout passes it to the panel when it is built and again in
	 * refreshState, so a change made while the dialog is showing appears after refreshLayout.
	 */
	public void setMacroGroup(GroupData macroGroup) {
		this.macroGroup = macroGroup;
	}

	public GroupSelectDialog(Context context) {
		super(context);
		this.context = context;
	}


	@Override
	public void onBackPressed() {
		dismiss();
		super.onBackPressed();
	}

	@Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Registers this object as the singleton even when it was built with the public
        // constructor rather than through getInstance.
        instance = this;
    	closeListener = new CodeCallback() {

    		@Override
    		public void onResult(int code) {
    			GroupSelectDialog.this.dismiss();
    		}

    	};
        // The layout constructor builds every view, reads preferences and hands macroGroup to the
        // panel, so macroGroup must already be set here.
        layout = new GroupSelectLayout(getContext(), closeListener);
        setContentView(layout);
        setTitle(AppUtil.getStringRes(R.string.group_select_dialog_item02));
        // Styles the platform title view after setTitle has filled it; the text size is scaled
        // with AppUtil.scaleY like the rest of the layout.
        TextView textView = (TextView) this.findViewById(android.R.id.title);
        textView.setTextColor(0xFFF5F5F5);
        textView.setBackgroundColor(0xFF161616);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
    }

	/**
	 * Matches runs of digits only, the empty string included; it is combined with a LengthFilter
	 * on the number fields, and an empty field still fails Integer.parseInt when the value is
	 * used.
	 */
	final String digitPattern = "^[0-9]*$";

	/**
	 * Absolute layout whose constructor does all the work: each view array is filled from an index
	 * array into the shared texts, startPoints and endPoints tables, then preferences and device
	 * names seed the fields and spinner, and finally the enabled state follows the checkbox and
	 * MyRemocon.mode.
	 */
	private class GroupSelectLayout extends AbsoluteLayout {
    	private Context context = null;

		// view positions (x, y)
		final Point[] endPoints = { new Point(0, 5),
				new Point(270, 5), new Point(320, 5), new Point(370, 5),
				new Point(0, 60), new Point(210, 60), new Point(310, 60),
				new Point(0, 120), new Point(60, 120), new Point(120, 120),
				new Point(180, 120), new Point(240, 120), new Point(300, 120),
				new Point(340, 120), new Point(0, 180), new Point(0, 240),
				new Point(0, 580)};
		// view sizes (width, height)
		final Point[] startPoints = { new Point(360, 55),
				new Point(45, 45), new Point(45, 45), new Point(45, 45),
				new Point(200, 50), new Point(90, 50), new Point(90, 50),
				new Point(60, 50), new Point(60, 50), new Point(60, 50),
				new Point(60, 50), new Point(60, 50), new Point(60, 50),
				new Point(80, 50), new Point(400, 50), new Point(400, 330),
				new Point(120, 50)};
		/**
		 * Indexed by layout slot, like startPoints and endPoints; slot 14 holds the spinner
		 * placeholder, which is also the notice shown when that placeholder is still selected, and
		 * empty slots belong to icon buttons or number fields.
		 */
		final String[] texts = { AppUtil.getStringRes(R.string.group_select_dialog_item01), "", "", "",
				AppUtil.getStringRes(R.string.public_use_01), AppUtil.getStringRes(R.string.btn_save), AppUtil.getStringRes(R.string.public_use_02),
				AppUtil.getStringRes(R.string.public_use_030), "", "", "", "",
				AppUtil.getStringRes(R.string.public_use_03), "", AppUtil.getStringRes(R.string.comment_wifinotice12), "", AppUtil.getStringRes(R.string.comment_wifinotice14)};
		/**
		 * Indexed by position in buttonIndexes, not by slot, so both icon arrays need one entry
		 * per button in the same order.
		 */
		int[] normalIcons = {R.drawable.help_icon_n, R.drawable.video_n, R.drawable.btn_exit_n,
				R.drawable.btn_noselector_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n};
		int[] pressedIcons = {R.drawable.help_icon_p, R.drawable.video_p, R.drawable.btn_exit_p,
				R.drawable.btn_noselector_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p};
		/**
		 * Each index array picks the slots for one kind of view, and every slot from 0 to 16
		 * appears in exactly one of them.
		 */
		final int[] textIndexes = {0, 7, 12};
		final int[] buttonIndexes = {1, 2, 3, 5, 6, 16};
		final int[] checkBoxIndexes = {4};
		/**
		 * The first four fields are the IPv4 octets and the fifth is the port; the callbacks rely
		 * on this order as ipFields[0] to ipFields[4].
		 */
		final int[] editIndexes = {8, 9, 10, 11, 13};
		final int[] spinnerIndexes = {14};
		final int[] remoconIndexes = {15};
		/**
		 * Scratch references reused for each button and the spinner while building backgrounds;
		 * the drawables set on the views hold the scaled bitmaps.
		 */
		Bitmap normalBitmap = null;
		Bitmap pressedBitmap = null;
		Bitmap normalBitmap_spare = null;
		Bitmap pressedBitmap_spare = null;
		StateListDrawable listDrawable = null;
        Bitmap normalScaled = null;
        Bitmap pressedScaled = null;
        Bitmap normalBitmap_spare2 = null;
		Bitmap pressedBitmap_spare2 = null;
        BitmapDrawable sd_normal = null;
        BitmapDrawable sd_pressed = null;
        BitmapDrawable sd_normal_spare = null;
		BitmapDrawable sd_pressed_spare = null;

		GroupSelectLayout(Context context, CodeCallback cb) {
			// 상위 클래스의 생성자 호출
			super(context);
			this.context = context;
			// Stores the callback in the outer dialog's field, which button 2 invokes.
			closeListener = cb;
			this.setBackgroundColor(0xFF646464);
			this.setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10),
					AppUtil.scaleX(10), AppUtil.scaleY(10));

			int index;

			labels = new TextView[textIndexes.length];
			for(int i = 0; i < textIndexes.length; i++) {
				index = textIndexes[i];
				labels[i] = new TextView(this.context);
				labels[i].setText(texts[index]);
				labels[i].setTextColor(0xFFeeeeee);
				labels[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				addView(labels[i], new PositionLayoutParams(
						startPoints[index].x, startPoints[index].y,
						endPoints[index].x, endPoints[index].y));
			}

			checkBoxes = new CheckBox[checkBoxIndexes.length];
			for(int i = 0; i < checkBoxIndexes.length; i++) {
				index = checkBoxIndexes[i];
				checkBoxes[i] = new CheckBox(this.context);
				checkBoxes[i].setText(texts[index]);
				checkBoxes[i].setTextColor(0xFFeeeeee);
				checkBoxes[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				checkBoxes[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				addView(checkBoxes[i], new PositionLayoutParams(
						startPoints[index].x, startPoints[index].y,
						endPoints[index].x, endPoints[index].y));

				// The listener runs only on clicks, after the constructor has created ipFields,
				// buttons and spinners further down; ticking enables the five fields, the spinner
				// and the save button buttons[3], unticking disables them again.
				checkBoxes[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(checkBoxes[0].isChecked()) {
							for(int j = 0; j < 5; j++) {
								ipFields[j].setEnabled(true);
							}
							buttons[3].setVisibility(View.VISIBLE);
							spinners[0].setEnabled(true);
						}
						else {
							for(int j = 0; j < 5; j++) {
								ipFields[j].setEnabled(false);
							}
							buttons[3].setVisibility(View.INVISIBLE);
							spinners[0].setEnabled(false);
						}
					}
				});
			}

			ipFields = new EditText[editIndexes.length];
			for(int i = 0; i < editIndexes.length; i++) {
				index = editIndexes[i];
				ipFields[i] = new EditText(this.context);
				ipFields[i].setText(texts[index]);
				ipFields[i].setGravity(Gravity.CENTER);
				ipFields[i].setPadding(0, 0, 0, 0);
				ipFields[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				ipFields[i].setInputType(InputType.TYPE_CLASS_NUMBER);
				// Octet fields take up to 3 digits and the port up to 5, so values such as 999 or
				// 99999 pass here and are rejected by the range checks when used.
				if(i<4) {
					ipFields[i].setFilters(new InputFilter[]{new RegexInputFilter(digitPattern), new LengthFilter(3)});
				}
				else {
					ipFields[i].setFilters(new InputFilter[]{new RegexInputFilter(digitPattern), new LengthFilter(5)});
				}
				addView(ipFields[i], new PositionLayoutParams(startPoints[index].x,
						startPoints[index].y, endPoints[index].x,
						endPoints[index].y));
				ipFields[i].setSelectAllOnFocus(true);
			}

			buttons = new Button[buttonIndexes.length];
			for(int i = 0; i < buttonIndexes.length; i++) {
				index = buttonIndexes[i];
				buttons[i] = new Button(this.context);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(17));
				buttons[i].setText(texts[index]);
				// The tag is the button's position in buttons and drives the click switch; with
				// buttonIndexes {1,2,3,5,6,16}, tag 3 is slot 5 and tag 5 is slot 16.
				buttons[i].setTag(i);
				buttons[i].setGravity(Gravity.CENTER);
				buttons[i].setBackgroundColor(0xFFeeeeee);
				buttons[i].setTextColor(0xFF000000);
				buttons[i].setPadding(0, 0, 0, 0);

                listDrawable = new StateListDrawable();
                // Decodes the button images, scales them to the slot size from startPoints, then
                // recycles the decoded originals because only the scaled copies go into the
                // drawables.
                normalBitmap = BitmapFactory.decodeResource(context.getResources(),
                        normalIcons[i]);
                pressedBitmap = BitmapFactory.decodeResource(context.getResources(),
                        pressedIcons[i]);
                normalScaled = AppUtil.createRoundedBitmap(normalBitmap, startPoints[index].x, startPoints[index].y, 0, 0);
                pressedScaled = AppUtil.createRoundedBitmap(pressedBitmap, startPoints[index].x, startPoints[index].y, 0, 0);
                normalBitmap.recycle();
                pressedBitmap.recycle();
                sd_normal = new BitmapDrawable(normalScaled);
                sd_pressed = new BitmapDrawable(pressedScaled);
                // StateListDrawable uses the first state set that matches, so pressed, focused and
                // selected all show the pressed image, and the empty set, which matches anything,
                // has to be added last as the fallback.
                listDrawable.addState(new int[]{android.R.attr.state_pressed}, sd_pressed);
                listDrawable.addState(new int[]{android.R.attr.state_focused}, sd_pressed);
                listDrawable.addState(new int[]{android.R.attr.state_selected}, sd_pressed);
                listDrawable.addState(new int[]{}, sd_normal);
                buttons[i].setBackgroundDrawable(listDrawable);

				addView(buttons[i], new PositionLayoutParams(
						startPoints[index].x, startPoints[index].y,
						endPoints[index].x, endPoints[index].y));
				buttons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						Intent i;
						switch((Integer) view.getTag()){
						// Sets AppUtil.commandSent to 1, clears retryCount and opens the help page
						// in WebViewActivity through the main activity.
						case 0:
							String lang = Locale.getDefault().getLanguage();
							AppUtil.commandSent = 1;
							AppUtil.retryCount = 0;
							i = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
							i.putExtra("path", "https://support.example/manual.html#a4_6");
							i.putExtra("title", AppUtil.getStringRes(R.string.schedule_after));
							MyRemoconActivity.instance.startActivity(i);
							break;
						case 1:
							lang = Locale.getDefault().getLanguage();
							AppUtil.commandSent = 1;
							AppUtil.retryCount = 0;
							// Opens the video with whichever app handles ACTION_VIEW for the link.
							i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/example-video"));
							MyRemoconActivity.instance.startActivity(i);
							break;
						case 2:
							// Any code dismisses; the callback created in onCreate ignores the
							// value.
							closeListener.onResult(0);
							break;
						case 3:
							// Save acts only when manual addressing is ticked; otherwise the click
							// does nothing.
							if(checkBoxes[0].isChecked()) {
								int values[] = new int[5];
								for(int j = 0; j < 5; j++) {
									try {
										// Each field is trimmed and parsed; an empty field throws
										// NumberFormatException and shows one notice, an octet
										// over 255 or a port over 65535 shows another, and either
										// way nothing is stored. Case 5 and the handler repeat
										// these checks.
										int value = Integer.parseInt(ipFields[j].getText().toString().trim());
										values[j] = value;
										if(((j < 4)&&((value < 0)||(value > 255)))||((j == 4)&&(value > 65535))) {
											AppUtil.showNotificationDialog(MyRemoconActivity.instance,
													AppUtil.getStringRes(R.string.public_use_04));
											return;
										}
									} catch(NumberFormatException e) {
										AppUtil.showNotificationDialog(MyRemoconActivity.instance,
												AppUtil.getStringRes(R.string.public_use_05));
										return;
									}
								}
								// Row 0 is the placeholder, so a device must be chosen before
								// anything is written.
								if(spinners[0].getSelectedItemPosition() == 0) {
									AppUtil.showNotificationDialog(MyRemoconActivity.instance, AppUtil.getStringRes(R.string.comment_wifinotice12));
								} else {
									ConnectionManager2.apAddressAlt[0] = (byte)values[0];
									ConnectionManager2.apAddressAlt[1] = (byte)values[1];
									ConnectionManager2.apAddressAlt[2] = (byte)values[2];
									ConnectionManager2.apAddressAlt[3] = (byte)values[3];
									ConnectionManager2.udpSendPort = values[4];
									int ip = (((values[0]&0xFF)<<24)
											|((values[1]&0xFF)<<16)
											|((values[2]&0xFF)<<8)
											|(values[3]&0xFF));
									AppUtil.saveIntPrefFromActivity(MyRemoconActivity.instance, "HostIP", ip);
									int port = values[4];
									AppUtil.saveIntPrefFromActivity(MyRemoconActivity.instance, "HostPort", port);
									// Takes the first 18 characters of the selected "id - label"
									// row as the device key; it is saved as the last chosen device
									// and, prefixed with ext_, as the key of an "ip,port" string
									// that onItemSelected reads back.
									String id = ((String) spinnerAdapter.getItem(spinners[0].getSelectedItemPosition())).substring(0, 18);
									AppUtil.saveStringPrefWithContext(MyRemoconActivity.instance, "ext_devie_id", id);
									id = String.format("ext_%s", id);
									// With the address above and port 8080 the stored string is
									// "-1062731766,8080".
									String value = String.format("%d,%d", ip, port);
									AppUtil.saveStringPrefWithContext(MyRemoconActivity.instance, id, value);
									AppUtil.showNotificationDialog(MyRemoconActivity.instance,
											AppUtil.getStringRes(R.string.public_use_06));
								}
							}
							break;
						case 4:
							// Sets the same AppUtil flags as case 0 and opens the board page in
							// WebViewActivity, without a title extra.
							lang = Locale.getDefault().getLanguage();
							AppUtil.commandSent = 1;
							AppUtil.retryCount = 0;
							i = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
							i.putExtra("path", "https://support.example/BoardQnA/1268807");
							MyRemoconActivity.instance.startActivity(i);
							break;
						case 5:
							// With manual addressing on, the validated address and port are copied
							// into ConnectionManager2 before the device check, so they take effect
							// even when the placeholder is selected; with a device chosen, its key
							// becomes lastConnectedName and the main activity sends a status
							// request.
							if(checkBoxes[0].isChecked()) {
								int values[] = new int[5];
								for(int j = 0; j < 5; j++) {
									try {
										int value = Integer.parseInt(ipFields[j].getText().toString().trim());
										values[j] = value;
										if(((j < 4)&&((value < 0)||(value > 255)))||((j == 4)&&(value > 65535))) {
											AppUtil.showNotificationDialog(MyRemoconActivity.instance,
													AppUtil.getStringRes(R.string.public_use_04));
											return;
										}
									} catch(NumberFormatException e) {
										AppUtil.showNotificationDialog(MyRemoconActivity.instance,
												AppUtil.getStringRes(R.string.public_use_05));
										return;
									}
								}

								ConnectionManager2.apAddressAlt[0] = (byte)values[0];
								ConnectionManager2.apAddressAlt[1] = (byte)values[1];
								ConnectionManager2.apAddressAlt[2] = (byte)values[2];
								ConnectionManager2.apAddressAlt[3] = (byte)values[3];
								ConnectionManager2.udpSendPort = values[4];
								if(spinners[0].getSelectedItemPosition() == 0) {
									AppUtil.showNotificationDialog(MyRemoconActivity.instance, AppUtil.getStringRes(R.string.comment_wifinotice12));
								} else {
									ConnectionManager2.lastConnectedName = ((String) spinnerAdapter.getItem(spinners[0].getSelectedItemPosition())).substring(0, 18);
									MyRemoconActivity.instance.sendNetStatusRequest();
								}
							} else {
								// Without manual addressing, a reservation object is created if
								// missing and its reserved value cleared, and animation data is
								// sent only when ConnectionManager2.wifiApFlag is set.
								if(AppUtil.tempReservation == null) AppUtil.tempReservation = new ChannelInfo();
								AppUtil.tempReservation.reserved = 0;
								if(ConnectionManager2.wifiApFlag)
									MyRemoconActivity.instance.sendAnimationData();
							}
							break;
						}
					}
				});
			}

			int ip = AppUtil.getIntPref(MyRemoconActivity.instance, "HostIP", 0);
			int port = AppUtil.getIntPref(MyRemoconActivity.instance, "HostPort", 0);
			if((ip != 0)&&(port != 0)) {
				// Unpacks the high octet first, so -1062731766 gives 192, 168, 0 and 10.
				ipFields[0].setText("" + ((ip >> 24)&0xFF));
				ipFields[1].setText("" + ((ip >> 16)&0xFF));
				ipFields[2].setText("" + ((ip >> 8)&0xFF));
				ipFields[3].setText("" + (ip&0xFF));
				ipFields[4].setText("" + (port));
			}
			// The saved device key is matched below against the names from ConnectionManager2 to
			// pick the first spinner row.
			String lastId = AppUtil.getStringPref(MyRemoconActivity.instance, "ext_devie_id", "");
			ArrayList ids = ConnectionManager2.getDeviceNames();
			spinners = new Spinner[spinnerIndexes.length];
			for(int i = 0; i < spinnerIndexes.length; i++) {
				index = spinnerIndexes[i];
				spinners[i] = new Spinner(this.context);
				spinners[i].setGravity(Gravity.LEFT);

				listDrawable = new StateListDrawable();
                normalBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.btn_selector_n);
                pressedBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.btn_selector_p);
                normalScaled = AppUtil.createRoundedBitmap(normalBitmap, startPoints[index].x, startPoints[index].y, 0, 0);
                pressedScaled = AppUtil.createRoundedBitmap(pressedBitmap, startPoints[index].x, startPoints[index].y, 0, 0);
                normalBitmap.recycle();
                pressedBitmap.recycle();
                sd_normal = new BitmapDrawable(normalScaled);
                sd_pressed = new BitmapDrawable(pressedScaled);
                listDrawable.addState(new int[]{android.R.attr.state_pressed}, sd_pressed);
                listDrawable.addState(new int[]{android.R.attr.state_focused}, sd_pressed);
                listDrawable.addState(new int[]{android.R.attr.state_selected}, sd_pressed);
                listDrawable.addState(new int[]{}, sd_normal);
                spinners[i].setBackgroundDrawable(listDrawable);

				addView(spinners[i], new PositionLayoutParams(startPoints[index].x,
						startPoints[index].y, endPoints[index].x,
						endPoints[index].y));
				// Row 0 is the placeholder from slot 14; each device name containing "MyIR" adds a
				// row "name - label", in the order getDeviceNames returns them.
				spinnerItems = new ArrayList();
				spinnerItems.add(texts[index]);
				for(int j = 0; j < ids.size(); j++) {
					if(((String) ids.get(j)).contains("MyIR")) {
						String label = ConnectionManager2.getDeviceLabel((String) ids.get(j));
						spinnerItems.add(((String) ids.get(j)) + " - " + label);
					}
				}
				// With exactly one device, that device is preselected; otherwise the placeholder
				// is.
				int lastIndex = (spinnerItems.size() == 2) ? 1 : 0;
				if(lastId.length() > 0) {
					// Example: names [TV, MyIR_a, MyIR_b] with the saved key found in MyIR_b skip
					// TV, count k to 1 then 2, and select row 2, MyIR_b's row; the match is by
					// substring, and if no name contains the key the default above stays.
					for(int j = 0, k = 0; j < ids.size(); j++) {
						// lastIndex counts only ids containing "MyIR", matching the entries of
						// spinnerItems after the placeholder.
						if(!((String) ids.get(j)).contains("MyIR")) continue;
						k++;
						if(((String) ids.get(j)).contains(lastId)) {
							lastIndex = k;
							break;
						}
					}
				}
				spinnerAdapter = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, spinnerItems);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinners[i].setAdapter(spinnerAdapter);
				// When a row is selected, the "ip,port" string saved under ext_ plus that row's
				// key refills the five fields; a missing setting, a wrong number of parts, a parse
				// error or a zero value leaves them unchanged.
				spinners[i].setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView parent, View view, int pos, long id) {
						String devId = String.format("ext_%s", ((String) spinnerAdapter.getItem(spinners[0].getSelectedItemPosition())).substring(0, 18));
						String setting = AppUtil.getStringPrefDefault(devId, "");
						if(setting.length() == 0) return;
						String[] params = setting.split(",");
						if(params.length == 2) {
							try {
								int ip = Integer.parseInt(params[0]);
								int port = Integer.parseInt(params[1]);
								if((ip != 0)&&(port != 0)) {
									ipFields[0].setText("" + ((ip >> 24)&0xFF));
									ipFields[1].setText("" + ((ip >> 16)&0xFF));
									ipFields[2].setText("" + ((ip >> 8)&0xFF));
									ipFields[3].setText("" + (ip&0xFF));
									ipFields[4].setText("" + (port));
								}
							} catch (Exception e) {}
						}
					}
					@Override
					public void onNothingSelected(AdapterView view) {}
				});
				// Applied after setAdapter so the index refers to the list just built.
				spinners[i].setSelection(lastIndex);
			}
			// A new CheckBox starts unchecked, so this disables the fields, spinner and save
			// button at first; from then on they follow the box through its click listener.
			if(!checkBoxes[0].isChecked()) {
				for(int j = 0; j < 5; j++) {
					ipFields[j].setEnabled(false);
				}
				buttons[3].setVisibility(View.INVISIBLE);
				spinners[0].setEnabled(false);
			}
			// Manual addressing is offered only in mode 5; in other modes the box is disabled and
			// buttons[5], slot 16, is hidden.
			if(MyRemocon.mode == 5) {
				checkBoxes[0].setEnabled(true);
			}
			else {
				checkBoxes[0].setEnabled(false);
				buttons[5].setVisibility(View.INVISIBLE);
			}

			remoconViews = new FloatingPanel[remoconIndexes.length];
			for(int i = 0; i < remoconIndexes.length; i++) {
				index = remoconIndexes[i];
				// messageHandler is a field initialiser, so it already exists when the constructor
				// body runs and can be handed to the panel; the panel receives macroGroup as it
				// was when the layout was built.
				remoconViews[i] = new FloatingPanel(this.context, messageHandler, 0);
				remoconViews[i].show(macroGroup, startPoints[index].x, startPoints[index].y, R.drawable.remocon_list_bg);
				addView(remoconViews[i], new PositionLayoutParams(startPoints[index].x,
						startPoints[index].y, endPoints[index].x,
						endPoints[index].y));
			}
		}

		/**
		 * Rebuilds the spinner list from the current device names, keeps the row whose name
		 * contains the key of the current selection if there is one, reapplies the mode 5 rules
		 * (here buttons[5] is shown again) and points the panel at the current macroGroup.
		 */
		public void refreshState() {
			ArrayList ids = ConnectionManager2.getDeviceNames();
			for(int i = 0; i < spinnerIndexes.length; i++) {
				int index = spinnerIndexes[i];
				spinnerItems = new ArrayList();
				spinnerItems.add(texts[index]);
				for(int j = 0; j < ids.size(); j++) {
					if(((String) ids.get(j)).contains("MyIR")) {
						String label = ConnectionManager2.getDeviceLabel((String) ids.get(j));
						spinnerItems.add(((String) ids.get(j)) + " - " + label);
					}
				}
				int lastIndex = (spinnerItems.size() == 2) ? 1 : 0;
				// The key is read through the old adapter before it is replaced below.
				String devId = ((String) spinnerAdapter.getItem(spinners[0].getSelectedItemPosition())).substring(0, 18);
				if(devId.length() > 0) {
					for(int j = 0, k = 0; j < ids.size(); j++) {
						if(!((String) ids.get(j)).contains("MyIR")) continue;
						k++;
						if(((String) ids.get(j)).contains(devId)) {
							lastIndex = k;
							break;
						}
					}
				}
				spinnerAdapter = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, spinnerItems);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinners[i].setAdapter(spinnerAdapter);
				spinners[i].setSelection(lastIndex);
			}
			if(MyRemocon.mode == 5) {
				checkBoxes[0].setEnabled(true);
				buttons[5].setVisibility(View.VISIBLE);
			}
			else {
				checkBoxes[0].setEnabled(false);
				buttons[5].setVisibility(View.INVISIBLE);
			}
			remoconViews[0].setSource(macroGroup);
		}

        /**
         * Handler() binds to the looper of the thread that builds the layout, so message handling
         * and its view reads run on that thread.
         */
        public Handler messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
				// Only what 0 with arg1 0 is handled; arg2 is the index of the chosen entry in
				// macroGroup.entries, and entries whose button list is null or empty are ignored.
				if(msg.what == 0) {
					if(msg.arg1 == 0) {
						int position = msg.arg2;
						final ArrayList selectedGroup = ((RemoconSaveData)macroGroup.entries.get(position)).buttons;
						if((selectedGroup != null)&&(selectedGroup.size() > 0)) {
							// With manual addressing on, the fields are validated as on the
							// buttons and copied into ConnectionManager2 before sending; the
							// placeholder row stops the send with a notice.
							if(checkBoxes[0].isChecked()) {
								int values[] = new int[5];
								for(int i = 0; i < 5; i++) {
									try {
										int value = Integer.parseInt(ipFields[i].getText().toString().trim());
										values[i] = value;
										if(((i < 4)&&((value < 0)||(value > 255)))||((i == 4)&&(value > 65535))) {
											AppUtil.showNotificationDialog(MyRemoconActivity.instance,
													AppUtil.getStringRes(R.string.public_use_04));
											return;
										}
									} catch(NumberFormatException e) {
										AppUtil.showNotificationDialog(MyRemoconActivity.instance,
												AppUtil.getStringRes(R.string.public_use_05));
										return;
									}
								}

								ConnectionManager2.apAddressAlt[0] = (byte)values[0];
								ConnectionManager2.apAddressAlt[1] = (byte)values[1];
								ConnectionManager2.apAddressAlt[2] = (byte)values[2];
								ConnectionManager2.apAddressAlt[3] = (byte)values[3];
								ConnectionManager2.udpSendPort = values[4];
								if(spinners[0].getSelectedItemPosition() != 0) {
									ConnectionManager2.lastConnectedName = ((String) spinnerAdapter.getItem(spinners[0].getSelectedItemPosition())).substring(0, 18);
									// The sends and their pauses sleep, so they run on a worker thread.
									new Thread(new Runnable() { public void run() { AppUtil.sendCommands(selectedGroup, true); } }).start();
								} else {
									AppUtil.showNotificationDialog(MyRemoconActivity.instance, AppUtil.getStringRes(R.string.comment_wifinotice12));
									return;
								}
							} else {
								// Without manual addressing the entry's buttons go through
								// AppUtil.sendCommandsWithDelay, also on a worker thread.
								new Thread(new Runnable() { public void run() { AppUtil.sendCommandsWithDelay(selectedGroup); } }).start();
							}
							// Logged only after a send has started; the early returns above skip
							// it.
							AppUtil.logSelectContent("Macro Name", ((RemoconSaveData)macroGroup.entries.get(position)).name);
						}
					}
				}
			}
        };
	}
}
