/*
 * Builds and runs a Wi-Fi setup dialog laid out at fixed positions, with labels, icon buttons,
 * four text inputs and three SSID spinners filled from a band scan when the layout is built. The
 * scan button rescans on a worker thread. It splits SSIDs containing "MyIR" from the rest and
 * passes both lists to the main thread through updateHandler. The connect button checks the inputs
 * and, on a worker thread, stores them in ConnectionManager2 statics. It then packs them with the
 * local MAC into a payload, joins the access point chosen in the first spinner and queues a
 * broadcast RemoteMessage. The view arrays on the dialog are filled by the inner layout's
 * constructor, so they exist only after onCreate. refreshHandler and resultHandler let other code
 * start a rescan or report an outcome.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A dialog that other code reaches through the static instance; the widget arrays below are shared
 * with the inner layout, which creates them.
 */
public class LoadingDialog extends Dialog
{
	/**
	 * Set lazily by getInstance and overwritten in onCreate by whichever dialog is being created;
	 * clearInstance makes the next getInstance build a new dialog.
	 */
	public static LoadingDialog instance;
	public static void clearInstance(){ instance = null; }
	/**
	 * Set true at the end of onCreate; in this class it is cleared only by the exit button, not by
	 * the dismiss calls in resultHandler.
	 */
	public static boolean active = false;
	/**
	 * Returns the existing dialog when there is one, so a different context passed later is
	 * ignored until clearInstance runs.
	 */
	public static LoadingDialog getInstance(Context context){ if(instance == null) instance = new LoadingDialog(context); return instance; }
	public Context context = null;
	FirstDialogLayout layout = null;
	boolean busy = false;
	/**
	 * These four arrays stay null until FirstDialogLayout's constructor runs in onCreate, and the
	 * handlers and listeners below index into them directly.
	 */
	TextView[] labels = null;
	Button[] buttons = null;
	EditText[] inputs = null;
	Spinner[] spinners = null;
	int index = 0;
	// input filter patterns: digits only / hotspot ID characters
	final String numberPattern = "^[0-9]*$";
	final String idPattern = "^[a-zA-Z0-9_+.-]*$";

	/**
	 * Only stores the context; no views are built until onCreate.
	 */
	public LoadingDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	/**
	 * Absolute-positioned content view. positions, sizes and texts are parallel arrays indexed by
	 * slot number, and each *Indices array lists the slots used by one widget kind. A widget array
	 * is indexed by its place in that list, not by slot: buttons[3] comes from buttonIndices[3] =
	 * 5, so it sits at (370, 190) with size 50x50.
	 */
	private class FirstDialogLayout extends AbsoluteLayout
	{
		private Context context;
		/**
		 * Offsets and sizes go into PositionLayoutParams unchanged; slot 3 at (0, 53) holds the
		 * 420x130 description label.
		 */
		final Point[] positions =
		{
			new Point(0, 0), new Point(60, 0), new Point(360, 0),
			new Point(0, 53),
			new Point(0, 190), new Point(370, 190),
			new Point(0, 250), new Point(130, 250),
			new Point(0, 310), new Point(130, 310),
			new Point(0, 370), new Point(130, 370),
			new Point(0, 430), new Point(130, 430),
			new Point(0, 490), new Point(130, 490),
			new Point(0, 550),
			new Point(0, 620)
		};
		final Point[] sizes =
		{
			new Point(50, 50), new Point(50, 50), new Point(50, 50),
			new Point(420, 130),
			new Point(360, 50), new Point(50, 50),
			new Point(120, 50), new Point(280, 50),
			new Point(120, 50), new Point(280, 50),
			new Point(120, 50), new Point(280, 50),
			new Point(120, 50), new Point(280, 50),
			new Point(120, 50), new Point(280, 50),
			new Point(420, 60),
			new Point(420, 50)
		};
		final String[] texts =
		{
			"", "", "", AppUtil.getStringRes(R.string.comment_wifiremocon1),
			"", "", AppUtil.getStringRes(R.string.comment_wifiremocon3), "",
			AppUtil.getStringRes(R.string.comment_wifiremocon7), AppUtil.getStringRes(R.string.comment_wifiremocon29),
			AppUtil.getStringRes(R.string.comment_wifiremocon9), "핫스팟 ID를 입력해 주세요.",
			AppUtil.getStringRes(R.string.comment_wifiremocon10), AppUtil.getStringRes(R.string.comment_wifiremocon11),
			AppUtil.getStringRes(R.string.comment_wifiremocon9_1), "", AppUtil.getStringRes(R.string.comment_wifiremocon12),
			AppUtil.getStringRes(R.string.dongle), AppUtil.getStringRes(R.string.comment_wifiremocon13)
		};
		/**
		 * Slot 11 appears in both inputIndices and spinnerIndices, so inputs[3] and spinners[1]
		 * share one spot, and the code keeps just one of them visible.
		 */
		final int[] textIndices = { 3, 6, 8, 10, 12, 14 };
		/**
		 * Order matters: inputs[0] is slot 7 (hub name), inputs[1] slot 9 (four-digit number),
		 * inputs[2] slot 13 (password), inputs[3] slot 11 (hotspot ID), as connectAp reads them.
		 */
		final int[] inputIndices = { 7, 9, 13, 11 };
		final int[] spinnerIndices = { 4, 11, 15 };
		final int[] buttonIndices = { 0, 1, 2, 5, 16, 17 };
		/**
		 * Seven entries for six buttons; button 5 takes entry 6 instead of entry 5 when
		 * AppUtil.isKorean() is false, as does pressedIcons.
		 */
		int[] normalIcons =
		{
			R.drawable.help_icon_n, R.drawable.video_n, R.drawable.btn_exit_n, R.drawable.menu_search_n, R.drawable.btn_noselector_n, R.drawable.btn_noselector_n,
			R.drawable.btn_noselector_n
		};
		int[] pressedIcons =
		{
			R.drawable.help_icon_p, R.drawable.video_p, R.drawable.btn_exit_p, R.drawable.menu_search_p, R.drawable.btn_noselector_p, R.drawable.btn_noselector_p,
			R.drawable.btn_noselector_p
		};
		/**
		 * Scratch fields that each constructor loop iteration overwrites while building a widget
		 * background.
		 */
		Bitmap normalBitmap = null;
		Bitmap pressedBitmap = null;
		Bitmap spareNormalBitmap = null;
		Bitmap sparePressedBitmap = null;
		StateListDrawable stateListDrawable = null;
		Bitmap normalBitmap2 = null;
		Bitmap pressedBitmap2 = null;
		Bitmap spareNormalBitmap2 = null;
		Bitmap sparePressedBitmap2 = null;
		BitmapDrawable normalDrawable = null;
		BitmapDrawable pressedDrawable = null;
		BitmapDrawable spareNormalDrawable = null;
		BitmapDrawable sparePressedDrawable = null;
		/**
		 * Filled by the scan thread and read by updateHandler case 0, which copies them before
		 * building adapters, so a later scan that clears them does not change what the spinners
		 * show.
		 */
		ArrayList<String> remoconSsids = new ArrayList<String>();
		ArrayList<String> otherSsids = new ArrayList<String>();
		/**
		 * Acts as a 0/1 flag and also as the selection for spinners[0] in updateHandler: 1 selects
		 * the first found remocon after the placeholder, 0 selects the placeholder.
		 */
		int remoconFound = 0;
		/**
		 * Built while the layout is constructed in onCreate, so its messages run on that thread.
		 * Case 0 rebuilds spinners 0 and 1 from the latest scan. Case 1 (no local MAC) and case 2
		 * (joining the access point failed) close a showing progress dialog, log the current SSID,
		 * show an alert and call MyRemocon.sendMessage(5).
		 */
		Handler updateHandler = new Handler()
		{
			@Override public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					case 0:
						ArrayAdapter<String> adapter0 = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, new ArrayList<String>(remoconSsids));
						adapter0.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinners[0].setAdapter(adapter0);
						ArrayAdapter<String> adapter1 = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, new ArrayList<String>(otherSsids));
						adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
						spinners[1].setAdapter(adapter1);
						spinners[0].setSelection(remoconFound);
						break;
					case 1:
						if(ProgressDialog2.getInstance(MyRemoconActivity.instance).isShowing()) ProgressDialog2.getInstance(MyRemoconActivity.instance).handler.sendEmptyMessage(0);
						AppUtil.appendLog(5, MessageTable.getMessage(MessageTable.CODE_WIFI_25) +"CUR SSID [" +ConnectionManager2.getCurrentSsid(MyRemoconActivity.instance) +"]\n", false);
						new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.notification))
								.setMessage(MessageTable.getMessage(MessageTable.CODE_WIFI_25)).setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
						{
							@Override public void onClick(DialogInterface dialog, int id){ dialog.dismiss(); }
						}).show();
						MyRemocon.sendMessage(5);
						break;
					case 2:
						if(ProgressDialog2.getInstance(MyRemoconActivity.instance).isShowing()) ProgressDialog2.getInstance(MyRemoconActivity.instance).handler.sendEmptyMessage(0);
						AppUtil.appendLog(5, MessageTable.getMessage(MessageTable.CODE_WIFI_27) +"CUR SSID[" +ConnectionManager2.getCurrentSsid(MyRemoconActivity.instance) +"]\n", false);
						new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.notification))
								.setMessage(MessageTable.getMessage(MessageTable.CODE_WIFI_27)).setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
						{
							@Override public void onClick(DialogInterface dialog, int id){ dialog.dismiss(); }
						}).show();
						MyRemocon.sendMessage(5);
						break;
				}
			}
		};

		/**
		 * Widgets are created in the order labels, buttons, inputs, spinners; inputs come before
		 * spinners because the spinner listeners and the closing visibility block write to
		 * inputs[0] to inputs[3].
		 */
		public FirstDialogLayout(Context context)
		{
			super(context);
			this.context = context;
			setBackgroundColor(0xff646464);
			setPadding(AppUtil.scaleX(10), AppUtil.scaleY(10), AppUtil.scaleX(10), AppUtil.scaleY(10));
			// add label
			labels = new TextView[textIndices.length];
			for(int i = 0; i < textIndices.length; i++)
			{
				int index = textIndices[i];
				labels[i] = new TextView(this.context);
				labels[i].setText(texts[index]);
				labels[i].setTextColor(0xffeeeeee);
				labels[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				// Label 0 is the tall description in slot 3 and uses 17 scaled px; the other
				// labels use 18.
				labels[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, (i == 0) ? AppUtil.scaleY(17) : AppUtil.scaleY(18));
				addView(labels[i], new PositionLayoutParams(sizes[index].x, sizes[index].y, positions[index].x, positions[index].y));
			}
			// add button
			buttons = new Button[buttonIndices.length];
			for(int i = 0; i < buttonIndices.length; i++)
			{
				int index = buttonIndices[i];
				buttons[i] = new Button(this.context);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				buttons[i].setText(texts[index]);
				// The tag is the button's place in buttons, and the click switch below is keyed on
				// it: 3 is slot 5 (scan), 4 is slot 16 (connect), 5 is slot 17 (dongle).
				buttons[i].setTag(Integer.valueOf(i));
				buttons[i].setGravity(Gravity.CENTER);
				buttons[i].setBackgroundColor(0xffeeeeee);
				buttons[i].setTextColor(Color.BLACK);
				stateListDrawable = new StateListDrawable();
				if(i == 5 && !AppUtil.isKorean())
				{
					normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), normalIcons[i + 1]);
					pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), pressedIcons[i + 1]);
				}
				else
				{
					normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), normalIcons[i]);
					pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), pressedIcons[i]);
				}
				normalBitmap2 = AppUtil.createRoundedBitmap(normalBitmap, sizes[index].x, sizes[index].y, 0, 0);
				pressedBitmap2 = AppUtil.createRoundedBitmap(pressedBitmap, sizes[index].x, sizes[index].y, 0, 0);
				normalBitmap.recycle();
				pressedBitmap.recycle();
				normalDrawable = new BitmapDrawable(normalBitmap2);
				pressedDrawable = new BitmapDrawable(pressedBitmap2);
				// A StateListDrawable uses the first entry whose states match, so the empty-state
				// normal image must be added last; pressed, focused and selected all show the
				// pressed image.
				stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
				stateListDrawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
				stateListDrawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
				stateListDrawable.addState(new int[] {}, normalDrawable);
				buttons[i].setBackgroundDrawable(stateListDrawable);
				addView(buttons[i], new PositionLayoutParams(sizes[index].x, sizes[index].y, positions[index].x, positions[index].y));
				buttons[i].setOnClickListener(new OnClickListener()
				{
					@Override public void onClick(View v)
					{
						switch(((Integer)v.getTag()).intValue())
						{
							// Cases 0, 1 and 5 set AppUtil.commandSent to 1 and reset retryCount
							// before leaving the dialog; case 0 opens WebViewActivity with path
							// and title extras.
							case 0:
								Locale locale = Locale.getDefault();
								String lang = locale.getLanguage();
								{
									AppUtil.commandSent = 1;
									AppUtil.retryCount = 0;
									Intent i = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
									String path = "https://manual.example/xe/device/man/kmanual.html#a1_2";
									i.putExtra("path", path);
									i.putExtra("title", AppUtil.getStringRes(R.string.menu_wifi_setting));
									MyRemoconActivity.instance.startActivity(i);
								}
								break;
							case 1:
								locale = Locale.getDefault();
								lang = locale.getLanguage();
								{
									AppUtil.commandSent = 1;
									AppUtil.retryCount = 0;
									Intent i = new Intent(Intent.ACTION_VIEW, Uri. parse("https://youtu.be/O-umm73dxzs"));
									MyRemoconActivity.instance.startActivity(i);
								}
								break;
							case 2:
								// Clears active before dismissing so other code sees the dialog as
								// closed.
								active = false;
								LoadingDialog.this.dismiss();
								break;
							case 3:
								// Scan and connect run only when canUseLocationNetwork() returns
								// true; otherwise the click does nothing here.
								if(MyRemoconActivity.instance.canUseLocationNetwork())
									scanWifi();
								break;
							case 4:
								if(MyRemoconActivity.instance.canUseLocationNetwork())
									connectAp();
								break;
							case 5:
								AppUtil.commandSent = 1;
								AppUtil.retryCount = 0;
								AppUtil.openDongleOrderPage(context);
								break;
						}
					}
				});
			}
			// add editText
			inputs = new EditText[inputIndices.length];
			for(int j = 0; j < inputIndices.length; j++)
			{
				int i = inputIndices[j];
				inputs[j] = new EditText(this.context);
				inputs[j].setHint(texts[i]);
				inputs[j].setGravity(Gravity.LEFT);
				inputs[j].setHintTextColor(0xff616161);
				inputs[j].setTextColor(0xff161616);
				inputs[j].setBackgroundColor(0xffffffff);
				inputs[j].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				inputs[j].setImeOptions(EditorInfo.IME_ACTION_DONE);
				inputs[j].setSingleLine();
				// inputs[1] takes digits only and at most four of them; connectAp separately
				// requires exactly four, so one to three digits are rejected there.
				if(j == 1)
				{
					inputs[j].setInputType(InputType.TYPE_CLASS_NUMBER);
					inputs[j].setFilters(new InputFilter[] { new RegexInputFilter(numberPattern), new InputFilter.LengthFilter(4) });
				}
				else if(j == 3)
				{
					// The hotspot ID field accepts only characters allowed by idPattern.
					inputs[j].setFilters(new InputFilter[] { new RegexInputFilter(idPattern) });
				}
				// input 에서 키패드의 Action/Done 키를 눌렀을 때에 대한 핸들러입니다.
				inputs[j].setOnEditorActionListener(new TextView.OnEditorActionListener()
				{
					@Override
					public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
					{
						switch(actionId)
						{
							case EditorInfo.IME_ACTION_DONE:
								// Done hides the soft keyboard and consumes the action; any other
								// action returns false so the default handling still runs.
								InputMethodManager imm = (InputMethodManager)view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
								return true;
						}
						return false;
					}
				});
				addView(inputs[j], new PositionLayoutParams(sizes[i].x, sizes[i].y, positions[i].x, positions[i].y));
			}
			// clear inputs[2] and hide inputs[3]
			inputs[2].setText("");
			inputs[3].setVisibility(View.INVISIBLE);
			// add spinner
			ArrayList<ArrayList<String>> bandList = ConnectionManager2.scanBands(context);
			ArrayList<String> ssids24 = bandList.get(0);
			ArrayList<String> ssids5 = bandList.get(1);
			spinners = new Spinner[spinnerIndices.length];
			for(int j = 0; j < spinnerIndices.length; j++)
			{
				int i = spinnerIndices[j];
				spinners[j] = new Spinner(this.context);
				spinners[j].setGravity(Gravity.LEFT);
				stateListDrawable = new StateListDrawable();
				normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_n);
				pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_p);
				normalBitmap2 = AppUtil.createRoundedBitmap(normalBitmap, sizes[i].x, sizes[i].y, 0, 0);
				pressedBitmap2 = AppUtil.createRoundedBitmap(pressedBitmap, sizes[i].x, sizes[i].y, 0, 0);
				normalBitmap.recycle();
				pressedBitmap.recycle();
				normalDrawable = new BitmapDrawable(normalBitmap2);
				pressedDrawable = new BitmapDrawable(pressedBitmap2);
				stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
				stateListDrawable.addState(new int[] { android.R.attr.state_focused }, pressedDrawable);
				stateListDrawable.addState(new int[] { android.R.attr.state_selected }, pressedDrawable);
				stateListDrawable.addState(new int[] {}, normalDrawable);
				spinners[j].setBackgroundDrawable(stateListDrawable);
				addView(spinners[j], new PositionLayoutParams(sizes[i].x, sizes[i].y, positions[i].x, positions[i].y));
				// Spinner 0 lists a placeholder at position 0, then every first-band SSID
				// containing "MyIR".
				if(j == 0)
				{
					ArrayList<String> remocons = new ArrayList<String>();
					remocons.add(AppUtil.getStringRes(R.string.comment_wifiremocon15));
					for(int k = 0; k < ssids24.size(); k++)
						if(ssids24.get(k).contains("MyIR")) remocons.add(ssids24.get(k));
					ArrayAdapter<String> adapter = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, remocons);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinners[j].setAdapter(adapter);
					spinners[j].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override public void onItemSelected(AdapterView< ? > parent, View v, int pos, long item)
						{
							// Position 0 is the placeholder, so choosing it clears the name and
							// number fields.
							if(pos == 0)
							{
								inputs[0].setText("");
								inputs[1].setText("");
								return;
							}
							String ssid = spinners[0].getSelectedItem().toString();
							if(ssid.length() > 0)
							{
								// A known SSID prefills hub name and number from
								// ConnectionManager2.deviceMap; an SSID missing from the map
								// clears both fields instead of leaving the previous device's
								// values.
								if(ConnectionManager2.deviceMap.containsKey(ssid))
								{
									DeviceInfo deviceInfo = ConnectionManager2.deviceMap.get(ssid);
									String hubName = deviceInfo.getHubName();
									inputs[0].setText(hubName.trim());
									inputs[1].setText(deviceInfo.hubNumber);
								}
								else
								{
									inputs[0].setText("");
									inputs[1].setText("");
								}
							}
						}

						@Override public void onNothingSelected(AdapterView< ? > parent){ }
					});
				}
				else if(j == 1)
				{
					// Spinner 1 lists a placeholder, then the first-band SSIDs without "MyIR".
					ArrayList<String> ssids = new ArrayList<String>();
					ssids.add(AppUtil.getStringRes(R.string.comment_wifiremocon16));
					for(int k = 0; k < ssids24.size(); k++)
						if(!ssids24.get(k).contains("MyIR")) ssids.add(ssids24.get(k));
					ArrayAdapter<String> adapter = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, ssids);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinners[j].setAdapter(adapter);
					spinners[j].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override public void onItemSelected(AdapterView< ? > parent, View v, int pos, long item)
						{
							if(pos == 0)
							{
								inputs[2].setText("");
								return;
							}
							inputs[2].setEnabled(true);
							String ssid = spinners[1].getSelectedItem().toString().trim();
							if(ssid.length() > 0)
							{
								// The password saved in preferences under the SSID is prefilled;
								// an SSID with no saved entry gives an empty field.
								String password = AppUtil.getStringPrefDefault(ssid, "");
								inputs[2].setText(password);
							}
						}

						@Override public void onNothingSelected(AdapterView< ? > parent){ }
					});
				}
				else if(j == 2)
				{
					// Spinner 2 lists a placeholder, then the second-band SSIDs without "MyIR";
					// selecting does nothing, and connectAp reads it later as lastSsid, using ""
					// for the placeholder.
					ArrayList<String> ssids = new ArrayList<String>();
					ssids.add(AppUtil.getStringRes(R.string.comment_wifiremocon16_1));
					for(int k = 0; k < ssids5.size(); k++)
						if(!ssids5.get(k).contains("MyIR")) ssids.add(ssids5.get(k));
					ArrayAdapter<String> adapter = new StringSpinnerAdapter(context, android.R.layout.simple_spinner_item, ssids);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinners[j].setAdapter(adapter);
					spinners[j].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override public void onItemSelected(AdapterView< ? > parent, View v, int pos, long item)
						{
						}

						@Override public void onNothingSelected(AdapterView< ? > parent){ }
					});
				}
			}
			// Restores the hub number kept from an earlier connect attempt, overriding a blank
			// field.
			if(!ConnectionManager2.savedHubNumber.isEmpty()) inputs[1].setText(ConnectionManager2.savedHubNumber);
			inputs[1].setEnabled(true);
			spinners[1].setEnabled(true);
			// In hotspot mode the typed hotspot ID replaces the network spinner in the shared
			// slot; scanWifi repeats this toggle.
			if(ConnectionManager2.isWifiApEnabled(context))
			{
				inputs[3].setVisibility(View.VISIBLE);
				spinners[1].setVisibility(View.INVISIBLE);
				inputs[2].setEnabled(true);
			}
			else
			{
				inputs[3].setVisibility(View.INVISIBLE);
				spinners[1].setVisibility(View.VISIBLE);
			}
			// Wi-Fi is switched on only when neither Wi-Fi nor the hotspot is on.
			if(!ConnectionManager2.isWifiEnabled(context) && !ConnectionManager2.isWifiApEnabled(context)) ConnectionManager2.enableWifi(context);
		}

		/**
		 * Starts a worker thread that scans up to nine times, because retry is incremented before
		 * the test: values 1 through 9 pass and 10 stops. It sleeps 100 ms after each scan without
		 * a "MyIR" SSID and stops at the first scan that has one. The result goes to a showing
		 * progress dialog as message 0 (found) or 2 (not found). updateHandler message 0 is sent
		 * either way, so the spinners are rebuilt even when nothing was found.
		 */
		private void scanWifi()
		{
			Thread thread = new Thread(new Runnable()
			{
				@Override public void run()
				{
					int retry = 0;
					remoconFound = 0;
					String msg = MessageTable.getMessage(MessageTable.CODE_NOT_FOUND);
					while(++retry < 10)
					{
						ArrayList<String> ssids = ConnectionManager2.scanNetworks24(context);
						// Both lists and the flag are reset on each attempt, so only the last
						// scan's results reach the spinners.
						remoconFound = 0;
						remoconSsids.clear();
						otherSsids.clear();
						// Three passes over spinnerIndices, but only passes 0 and 1 fill a list.
						for(int i = 0; i < spinnerIndices.length; i++)
						{
							// fill the remocon / other SSID lists
							if(i == 0)
							{
								remoconSsids.add(AppUtil.getStringRes(R.string.comment_wifiremocon15));
								for(int k = 0; k < ssids.size(); k++)
									if(ssids.get(k).contains("MyIR"))
									{
										remoconSsids.add(ssids.get(k));
										remoconFound = 1;
									}
							}
							else if(i == 1)
							{
								otherSsids.add(AppUtil.getStringRes(R.string.comment_wifiremocon16));
								for(int k = 0; k < ssids.size(); k++)
									if(!ssids.get(k).contains("MyIR")) otherSsids.add(ssids.get(k));
							}
						}
						if(remoconFound > 0)
						{
							msg = MessageTable.getMessage(MessageTable.CODE_FOUND);
							break;
						}
						else
						{
							try{ Thread.sleep(100); }
							catch(InterruptedException e){ e.printStackTrace(); }
						}
					}
					if(ProgressDialog2.getInstance(MyRemoconActivity.instance).isShowing())
					{
						Message gymsg = null;
						if(remoconFound > 0)
						{
							gymsg = AppUtil.createMessage(0, msg, 0, 0);
							ProgressDialog2.getInstance(MyRemoconActivity.instance).handler.sendMessage(gymsg);
						}
						else
						{
							gymsg = AppUtil.createMessage(2, msg, 0, 0);
							ProgressDialog2.getInstance(MyRemoconActivity.instance).handler.sendMessage(gymsg);
						}
					}
					updateHandler.sendEmptyMessage(0);
				}
			});
			// The discovered list is replaced before the scan thread starts.
			ConnectionManager2.discoveredList = new ArrayList<>();
			thread.start();
			ConnectionManager2.showProgressDialogWithFlag(context, AppUtil.getStringRes(R.string.menu_wifi_setting), MessageTable.getMessage(MessageTable.CODE_SEARCHING), 10000, true);
			// This runs on the calling thread right after the thread starts, not after the scan
			// finishes.
			if(ConnectionManager2.isWifiApEnabled(context))
			{
				inputs[3].setVisibility(View.VISIBLE);
				spinners[1].setVisibility(View.INVISIBLE);
				inputs[2].setEnabled(true);
			}
			else
			{
				inputs[3].setVisibility(View.INVISIBLE);
				spinners[1].setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Checks run in order and stop at the first failure with an alert. In hotspot mode a
		 * hotspot ID is required. Otherwise both a remocon and a network must be chosen beyond the
		 * placeholders. Then the hub name must be non-blank and the number exactly four
		 * characters. Only after that does the worker thread build and send the payload while a
		 * progress dialog is shown.
		 */
		private void connectAp()
		{
			if(ConnectionManager2.isWifiApEnabled(context))
			{
				if(inputs[3].getText().toString().length() == 0)
				{
					new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.comment_wifiremocon16)).setMessage("핫스팟 ID를 입력해 주세요.")
							.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
					{
						@Override public void onClick(DialogInterface dialog, int id){ dialog.dismiss(); }
					}).show();
					return;
				}
			}
			else if(spinners[0].getSelectedItemPosition() == 0)
			{
				new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.comment_wifiremocon15)).setMessage("")
						.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int id){ dialog.dismiss(); }
				}).show();
				return;
			}
			else if(spinners[1].getSelectedItemPosition() == 0)
			{
				new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.comment_wifiremocon16)).setMessage("")
						.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int id){ dialog.dismiss(); }
				}).show();
				return;
			}
			// Password and number are captured here for the worker thread; the other values are
			// read from the views inside the thread.
			final String password = inputs[2].getText().toString();
			final String name = inputs[1].getText().toString();
			if(inputs[0].getText().toString().trim().length() == 0)
			{
				new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.comment_wifiremocon24)).setMessage("").setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int id){ dialog.dismiss(); }
				}).show();
				inputs[0].selectAll();
				inputs[0].requestFocus();
				return;
			}
			if(name.length() != 4)
			{
				new AlertDialog.Builder(context).setIcon(R.drawable.icon).setTitle(AppUtil.getStringRes(R.string.comment_wifiremocon23)).setMessage("").setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
				{
					@Override public void onClick(DialogInterface dialog, int id){ dialog.dismiss(); }
				}).show();
				inputs[1].selectAll();
				inputs[1].requestFocus();
				return;
			}
			Thread thread = new Thread(new Runnable()
			{
				@Override public void run()
				{
					// The chosen values are stored in ConnectionManager2 statics before the packet
					// is built; the number is restored by the layout constructor next time.
					ConnectionManager2.wifiApFlag = false;
					ConnectionManager2.apSsidPrefix = spinners[0].getSelectedItem().toString();
					String ssid = ConnectionManager2.isWifiApEnabled(context) ? inputs[3].getText().toString() : spinners[1].getSelectedItem().toString();
					ConnectionManager2.savedSsid = ssid;
					ConnectionManager2.savedPassword = password;
					ConnectionManager2.savedHubNumber = name;
					ConnectionManager2.savedHubName = inputs[0].getText().toString().trim();
					ConnectionManager2.lastSsid = spinners[2].getSelectedItemPosition() == 0 ? "" : spinners[2].getSelectedItem().toString();
					// Packet layout, in order: prefix length and bytes, name length and bytes,
					// SSID length and bytes, password length and bytes (a single 0 when empty),
					// then 6 and the six MAC bytes. Each length is the byte count of the
					// getBytes() output that follows it.
					ArrayByte data = new ArrayByte();
					String tmp = null;
					tmp = ConnectionManager2.apSsidPrefix.trim();
					// Example: a prefix of "AB" and number "1234" start the payload with 2, 'A',
					// 'B', 4, '1', '2', '3', '4'; getBytes() uses the platform charset, so a
					// multi-byte character adds more than one to a length.
					data.writeByte(tmp.getBytes().length);
					data.write(tmp.getBytes());
					data.writeByte(name.getBytes().length);
					data.write(name.getBytes());
					ConnectionManager2.savedHubNumber = name;
					data.writeByte(ssid.getBytes().length);
					data.write(ssid.getBytes());
					int length = password.getBytes().length;
					if(length > 0)
					{
						data.writeByte(length);
						data.write(password.getBytes());
					}
					else data.writeByte(0);
					// Without a local MAC the thread stops before joining any access point and
					// reports through updateHandler message 1.
					byte[] mac = ConnectionManager2.getLocalMac();
					if(mac == null)
					{
						updateHandler.sendEmptyMessage(1);
						return;
					}
					data.writeByte(6); // mac length
					data.write(mac); // mac
					// Joins the access point whose SSID is the selected remocon, then waits 3000
					// ms before building the message; if joining fails, updateHandler message 2
					// reports it.
					if(ConnectionManager2.connectToAp2(context, ConnectionManager2.apSsidPrefix, ConnectionManager2.hiddenSsidTag))
					{
						try{ Thread.sleep(3000); }
						catch(InterruptedException e){ e.printStackTrace(); }
						AppUtil.logDebug(5, "\nconnectRemoconAP() in FirstDialog -  Success!!\n");
						byte[] bytes = data.getData();
						RemoteMessage message = new RemoteMessage((byte)2, (byte)0, bytes);
						try
						{
							// allowWlan0 is true only around setTarget. If setTarget throws, the
							// flag is cleared and the message is not queued.
							ConnectionManager2.allowWlan0 = true;
							message.setTarget(ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
							ConnectionManager2.allowWlan0 = false;
						}
						catch(UnknownHostException unknownhostexception)
						{
							unknownhostexception.printStackTrace();
							ConnectionManager2.allowWlan0 = false;
							return;
						}
						catch(IOException ioexception)
						{
							ioexception.printStackTrace();
							ConnectionManager2.allowWlan0 = false;
							return;
						}
						// The message is handed to the send queue and the send thread is
						// interrupted after it is added.
						ConnectionManager2.sendQueue.add(message);
						ConnectionManager2.sendThread.interrupt();
						AppUtil.logDebug(5, "\n*******  WIFIRemoconDialog CMD_P2D_AP_CONNECT -  Start!!!\n");
					}
					else
					{
						updateHandler.sendEmptyMessage(2);
						AppUtil.logDebug(5, "\nconnectRemoconAP() in FirstDialog -  Fail!!\n");
					}
				}
			});
			thread.start();
			// The progress dialog is opened on the calling thread right after the worker starts,
			// while the worker runs.
			ConnectionManager2.showProgressDialogWithFlag(context, AppUtil.getStringRes(R.string.commnet_server10), AppUtil.getStringRes(R.string.commnet_server11), 25000, true);
		}

		/**
		 * On a finger-down with a focused view, the event is dispatched first and focus is then
		 * compared. The keyboard stays if focus did not move and the touch hit the focused view,
		 * or if focus moved to another EditText. Any other case hides the keyboard and clears
		 * focus. getCurrentFocus here resolves to the enclosing dialog's method, since a layout
		 * view has none.
		 */
		@Override public boolean dispatchTouchEvent(MotionEvent ev)
		{
			if(ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				View v = getCurrentFocus(); // 현재 포커스된 뷰
				if(v != null)
				{
					boolean ret = super.dispatchTouchEvent(ev);
					View w = getCurrentFocus(); // 터치 처리 후 포커스된 뷰 (없으면 이전 뷰)
					if(w == null) w = v;
					if(w.equals(v))
					{
						Rect outRect = new Rect();
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						int l = location[0];
						int t = location[1];
						int w1 = v.getWidth();
						int h = v.getHeight();
						outRect.set(l, t, l + w1, t + h);
						// 포커스된 뷰 안을 터치한 경우는 키패드를 그대로 둠
						if(outRect.contains((int)ev.getRawX(), (int)ev.getRawY())) return ret;
					}
					else if(w instanceof EditText) return ret;
					// 다른 곳을 터치한 경우 키패드를 숨기고 포커스를 해제
					InputMethodManager imm = (InputMethodManager)MyRemoconActivity.instance.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(w.getWindowToken(), 0);
					w.clearFocus();
					return ret;
				}
			}
			return super.dispatchTouchEvent(ev);
		}
	} // FirstDialogLayout

	// 핸들러 메시지 전달용 Handler 변수를 정의합니다.
	public Handler refreshHandler = new Handler()
	{
		// Message 0 starts a rescan; layout is null until onCreate, so this needs the dialog to
		// have been created.
		@Override public void handleMessage(Message msg)
		{
			if(msg.what == 0) layout.scanWifi();
		}
	};

	// 핸들러 메인 스레드 메세지 전달용 핸들러 변수를 정의합니다.
	public Handler resultHandler = new Handler()
	{
		// Only what == 0 is handled, and msg.obj must be a String. arg1 0 reports success
		// (progress message 0 or a toast) and dismisses. arg1 1 reports an error as progress
		// message 2 or a toast. arg1 2 reports as progress message 3 or a toast and dismisses.
		@Override public void handleMessage(Message msg)
		{
			if(msg.what == 0)
			{
				switch(msg.arg1)
				{
					case 0:
					{
						String comment = (String)msg.obj;
						if(!ProgressDialog2.getInstance(MyRemoconActivity.instance).isShowing()) Toast.makeText(context, comment, Toast.LENGTH_LONG).show();
						else ProgressDialog2.getInstance(MyRemoconActivity.instance).handler.sendMessage(AppUtil.createMessage(0, comment, 0, 0));
						dismiss();
						break;
					}
					case 1: // the dialog stays open in this case
					{
						String comment = (String)msg.obj;
						if(ProgressDialog2.getInstance(MyRemoconActivity.instance).isShowing())
							ProgressDialog2.getInstance(MyRemoconActivity.instance).handler.sendMessage(AppUtil.createMessage(2, comment, 0, 0));
						else Toast.makeText(context, comment, Toast.LENGTH_LONG).show();
						break;
					}
					case 2:
					{
						String comment = (String)msg.obj;
						if(!ProgressDialog2.getInstance(MyRemoconActivity.instance).isShowing()) Toast.makeText(context, comment, Toast.LENGTH_LONG).show();
						else ProgressDialog2.getInstance(MyRemoconActivity.instance).handler.sendMessage(AppUtil.createMessage(3, comment, 0, 0));
						dismiss();
						break;
					}
				}
			}
		}
	};

	/**
	 * Builds the layout with the dialog's own context, registers this dialog as instance and
	 * styles the standard title view; active is set last, after the views exist.
	 */
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		instance = this;
		layout = new FirstDialogLayout(getContext());
		setContentView(layout);
		setTitle(AppUtil.getStringRes(R.string.menu_wifi_setting));
		TextView title = (TextView)findViewById(android.R.id.title);
		title.setTextColor(0xfff5f5f5);
		title.setBackgroundColor(0xff161616);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
		active = true;
	}
}
