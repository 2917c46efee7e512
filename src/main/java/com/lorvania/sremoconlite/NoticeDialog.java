/*
 * Builds and runs a dialog for setting up a Wi-Fi link to a hub device. The dialog is a fixed
 * absolute layout of labels, a subnet checkbox with two shift buttons, two text fields, two
 * spinners and icon buttons, all placed from parallel slot tables. Search broadcasts a discovery
 * request on a background thread, waits five seconds and posts the outcome to resultHandler, which
 * refills the device spinner; picking a device there fills the name and number fields from
 * ConnectionManager2.deviceMap. Connect checks those fields, packs prefix, number and local MAC
 * into a broadcast message, queues it and interrupts the send thread. The static instance and
 * shown flags, the netmask preferences, and ConnectionManager2's shared lists and queue tie these
 * steps together.
 */
package com.lorvania.sremoconlite;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;

public class NoticeDialog extends Dialog
{
	/**
	 * Kept at dialog level so resultHandler, which sits outside ContentLayout, can build Toasts
	 * with it.
	 */
	public Context context = null;
	ContentLayout contentLayout = null;

	/**
	 * Singleton slot: getInstance fills it on first use, onCreate rebinds it to the dialog
	 * actually being created, and clearInstance empties it so the next getInstance builds a new
	 * dialog with a new context.
	 */
	public static NoticeDialog instance	= null;

	/**
	 * Set true in onCreate and cleared by the Quit button; the dismiss in resultHandler does not
	 * touch it.
	 */
	public static boolean shown = false;
	boolean initialized = false;

	/**
	 * Each view array is indexed by position in its index table, not by layout slot. labelViews[3]
	 * sits at slot 9 and shows the netmask, buttonViews[3] and [4] are the shift buttons at slots
	 * 7 and 8, editViews[0] and [1] are the name and number fields at slots 13 and 15, and
	 * spinnerViews[0] is the device list at slot 10.
	 */
	TextView[] labelViews = null;
	Button[] buttonViews	= null;
	EditText[] editViews = null;
	Spinner[] spinnerViews = null;
	CheckBox[] checkViews = null;
	int	selectedIndex = 0;
	/**
	 * Matches an empty string or digits only. Paired with a four-character length filter on the
	 * number field, it means Connect's exact-length check passes only for four digits.
	 */
	final String digitPattern = "^[0-9]*$";

	/**
	 * Scratch fields reused by every button and spinner; each loop pass overwrites them, so after
	 * construction they hold only the last view's images.
	 */
	Bitmap normalBitmap = null;
	Bitmap pressedBitmap = null;
	Bitmap focusedBitmap = null;
	Bitmap selectedBitmap = null;

	StateListDrawable stateDrawable = null;

	Bitmap normalScaledBitmap	= null;
	Bitmap pressedScaledBitmap	= null;
	Bitmap focusedScaledBitmap	= null;
	Bitmap selectedScaledBitmap	= null;

	BitmapDrawable normalDrawable	= null;
	BitmapDrawable pressedDrawable	= null;
	BitmapDrawable focusedDrawable	= null;
	BitmapDrawable selectedDrawable	= null;

	static public void clearInstance()
	{
		instance = null;
	}

	/**
	 * Creates the dialog with the given context only when none exists; a later call with another
	 * context still returns the old dialog until clearInstance runs.
	 */
	static public NoticeDialog getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new NoticeDialog(context);
		}
		return instance;
	}

	public NoticeDialog(Context context)
	{
		super(context);
		this.context = context;
	}

	protected void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);

		// Rebinds the static slot to this dialog, so getInstance and callers of refreshHandler
		// reach the one whose views exist.
		instance = this;

		contentLayout = new ContentLayout(getContext());
		setContentView(contentLayout);

		// The title view is looked up after setTitle, so the platform title text exists to be
		// styled.
		setTitle(AppUtil.getStringRes(R.string.comment_wifinotice7));
		TextView textView = (TextView) findViewById(android.R.id.title);
		textView.setTextColor(0xfff5f5f5);
		textView.setBackgroundColor(0xff161616);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(22));
		shown = true;
	}

	/**
	 * Hand-placed content: every widget has a slot number that indexes layoutPoints, layoutSizes
	 * and labels in parallel, and the five index tables decide which kind of widget each slot
	 * becomes.
	 */
	private class ContentLayout extends AbsoluteLayout
    {
		private Context context;
		/**
		 * Twenty slots. Entry i here, entry i in layoutSizes and text i in labels describe the
		 * same widget, so the three arrays must stay the same length and in step.
		 */
		final Point[] layoutPoints =
			new Point[] {new Point(0, 0), new Point(60, 0), new Point(360, 0), new Point(0,50), new Point(0, 145), new Point(0, 220), new Point(0, 290), new Point(200, 285), new Point(280, 285),
				new Point(10, 330), new Point(0, 360), new Point(370, 360),  new Point(0, 430), new Point(130, 430), new Point(0, 485), new Point(130, 485), new Point(0, 540), new Point(130, 540),
				new Point(0, 600), new Point(380, 600)};

		final Point[] layoutSizes =
			new Point[] {new Point(50, 50), new Point(50, 50), new Point(50, 50), new Point(420, 95), new Point(420, 85), new Point(420, 70), new Point(190, 40), new Point(45, 45), new Point(45, 45),
					new Point(420, 30), new Point(360, 50), new Point(50, 50), new Point(100, 40), new Point(280, 40), new Point(100, 40), new Point(280, 40), new Point(170, 50), new Point(280, 50), new Point(420, 50), new Point(80, 50)};


		final String[] labels =
			new String[]{
					"", "", "", AppUtil.getStringRes(R.string.wifiremoconseconddialog_01),
					AppUtil.getStringRes(R.string.wifiremoconseconddialog_02),
					AppUtil.getStringRes(R.string.wifiremoconseconddialog_03),
					AppUtil.getStringRes(R.string.subnet_set),
					"", "", "", "", "",
					AppUtil.getStringRes(R.string.comment_wifiremocon3),
					"", AppUtil.getStringRes(R.string.comment_wifiremocon7),
					AppUtil.getStringRes(R.string.comment_wifiremocon29),
					AppUtil.getStringRes(R.string.comment_wifiremocon9_1),
					"", AppUtil.getStringRes(R.string.comment_wifiremocon12),
					AppUtil.getStringRes(R.string.dongle)
					};

		/**
		 * The order inside each table sets the array position of the created view, which the
		 * listeners and resultHandler rely on; for example, slot 10 listed first in spinnerIndexes
		 * makes it spinnerViews[0].
		 */
		final int[] labelIndexes			= new int[] {3, 4, 5, 9, 12, 14, 16};
		final int[] checkIndexes			= new int[] {6};
		final int[] editIndexes				= new int[] {13, 15};
		final int[] spinnerIndexes			= new int[] {10, 17};
		final int[] buttonIndexes			= new int[] {0, 1, 2, 7, 8, 11, 18};

		/**
		 * Images are picked by button position i, not slot, with normal and pressed at the same
		 * position; positions 3 and 4, the shift buttons, get the left and right arrow images.
		 */
		int[] normalIcons = new int[] {
				R.drawable.help_icon_n, R.drawable.video_n, R.drawable.btn_exit_n,
				R.drawable.left_shift_n, R.drawable.right_shift_n,R.drawable.btn_search_n, R.drawable.btn_noselector_n,
				R.drawable.btn_noselector_p, R.drawable.btn_noselector_p};

		int[] pressedIcons = new int[] {
				R.drawable.help_icon_p, R.drawable.video_p, R.drawable.btn_exit_p,
				R.drawable.left_shift_p, R.drawable.right_shift_p, R.drawable.btn_search_p, R.drawable.btn_noselector_p,
				R.drawable.btn_noselector_p, R.drawable.btn_noselector_p};

		/**
		 * Shows one of two notices and then sends code 5 to MyRemocon. Connect posts what=1 when
		 * the local MAC cannot be read.
		 */
		Handler alertHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				AlertDialog.Builder builder = null;
				switch(msg.what)
				{
					case 1:
						builder = new AlertDialog.Builder(ContentLayout.this.context)
						.setIcon(R.drawable.icon)
						.setTitle(AppUtil.getStringRes(R.string.notification))
						.setMessage(MessageTable.getMessage(MessageTable.CODE_WIFI_25))
						.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						builder.show();
						MyRemocon.sendMessage(5);
							break;

					case 2:
						builder = new AlertDialog.Builder(ContentLayout.this.context)
						.setIcon(R.drawable.icon)
						.setTitle(AppUtil.getStringRes(R.string.notification))
						.setMessage(MessageTable.getMessage(MessageTable.CODE_WIFI_27))
						.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								dialog.dismiss();
							}
						});
						builder.show();
						MyRemocon.sendMessage(5);
							break;
				}
			}
		};

		/**
		 * Clears discoveredList, then starts a new thread that broadcasts a RemoteMessage built
		 * from (5, 1) and a single zero byte, sleeps five seconds and reads discoveredList. It
		 * posts what=1 to resultHandler, with arg1 0 if anything was found or arg1 1 plus the
		 * not-found text otherwise. The progress dialog opened at the end is given 20000 ms,
		 * longer than the 5000 ms wait.
		 */
		private void startSearch()
		{
			String message = MessageTable.getMessage(MessageTable.CODE_REG_SEARCH);

			final int limitTime = 5000;

			Thread t = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					ArrayByte ab = new ArrayByte();
					ab.writeByte(0);

					RemoteMessage m = new RemoteMessage((byte) 5, (byte) 1, ab.getData());

					try
					{
						m.setTarget(ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
					}
					catch (UnknownHostException e)
					{
						e.printStackTrace();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}

					ConnectionManager2.sendQueue.add(m);
					// The send thread is interrupted only while its loop is flagged as running and
					// the thread reference exists.
					if(ConnectionManager2.sendLoopRunning && ConnectionManager2.sendThread != null)
					{
						ConnectionManager2.sendThread.interrupt();
					}

					try
					{
						// Fixed collection window: the found or not-found decision uses whatever
						// discoveredList holds after this sleep. An interrupt ends the wait early,
						// and the check then runs at once.
						Thread.sleep(limitTime);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}

					if(ConnectionManager2.discoveredList.size() > 0)
					{
						resultHandler.sendMessage(AppUtil.createMessage(1, null, 0, 0));
					}
					else
					{
						resultHandler.sendMessage(AppUtil.createMessage(1, MessageTable.getMessage(MessageTable.CODE_NOT_FOUND), 1, 0));
					}
				}
			});
			// Reset on the calling thread before the worker starts, so the size check after the
			// sleep counts only entries added during this search.
			ConnectionManager2.discoveredList = new ArrayList<String>();
			t.start();

			ConnectionManager2.showProgressDialogWithFlag(context, AppUtil.getStringRes(R.string.comment_wifinotice7), message
				, 20000, true);
		}

		/**
		 * Views are built in a fixed order: labels, checkbox, buttons, edits, spinners. Saved
		 * state is then restored, and that restore step needs checkViews, buttonViews, labelViews
		 * and editViews to exist already.
		 */
		public ContentLayout(Context context)
	    {
			super(context);
			this.context = context;

			setBackgroundColor(0xff646464);
			setPadding(AppUtil.scaleX(5), AppUtil.scaleY(5), AppUtil.scaleX(5), AppUtil.scaleY(5));

			//---------------------레이블 설정----------------------
			labelViews = new TextView[labelIndexes.length];	// 레이블 인덱스

			for(int i = 0; i < labelIndexes.length; i++)
			{
				int index = labelIndexes[i];

				labelViews[i] = new TextView(this.context);
				labelViews[i].setText(labels[index]);

				labelViews[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(17));
				// Position 0 (slot 3) is drawn yellow. Position 3 (slot 9, the netmask readout)
				// gets the smaller size 14 and keeps the default color. The rest are light gray.
				if(i == 0)
				{
					labelViews[i].setTextColor(0xffffff00); // yellow
				}
				else
				{
					if(i == 3)
					{
						labelViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(14));
					}
					else
					{
						labelViews[i].setTextColor(0xffeeeeee);
					}
				}

				labelViews[i].setPadding(0, 0, 0, 0);
				// Each view gets its slot's entries from layoutSizes and layoutPoints; the same
				// pattern repeats for every widget type below.
				this.addView(labelViews[i], new PositionLayoutParams(layoutSizes[index].x, layoutSizes[index].y, layoutPoints[index].x, layoutPoints[index].y));
			}

			//---------------------체크박스 설정---------------------
			checkViews = new CheckBox[checkIndexes.length];
			for(int i = 0; i < checkIndexes.length; i++)
			{
				int index = checkIndexes[i];

				checkViews[i] = new CheckBox(this.context);
				checkViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				checkViews[i].setText(labels[index]);
				// The id equals the position in checkViews, which the click switch reads; id 0 is
				// the only one created.
				checkViews[i].setId(i);
				checkViews[i].setGravity(Gravity.CENTER);
				checkViews[i].setTextColor(0xffffffff);
				checkViews[i].setBackgroundColor(0xff646464);
				this.addView(checkViews[i], new PositionLayoutParams(layoutSizes[index].x, layoutSizes[index].y, layoutPoints[index].x, layoutPoints[index].y));
				checkViews[i].setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						int id = v.getId();

						switch(id)
						{
							case 0: // NetMask value
								// On check, if NetMaskBit reads -1, prefix 24 and its mask value
								// are saved and shown; otherwise the saved prefix is shown. The
								// shift buttons are visible only while the box is checked.
								if(checkViews[0].isChecked())
								{
									AppUtil.saveBooleanPref("NetMaskChecked", true);

									int savedNetMaskBit = AppUtil.getIntPrefDefault("NetMaskBit");
									String netmask = null;

									if(savedNetMaskBit == -1)
									{
										int netMaskVal = AppUtil.netmaskBytes(24);

										AppUtil.saveIntPref("NetMaskBit", 24);
										AppUtil.saveIntPref("NetMaskVal", netMaskVal);

										netmask = AppUtil.formatIpBinary(netMaskVal);
										labelViews[3].setText(netmask);
									}
									else
									{
										netmask = AppUtil.formatIpBinary(AppUtil.netmaskBytes(savedNetMaskBit));
										labelViews[3].setText(netmask);
									}

									buttonViews[3].setVisibility(View.VISIBLE);
									buttonViews[4].setVisibility(View.VISIBLE);
								}
								else
								{
									// Unchecking keeps NetMaskBit and NetMaskVal, so checking
									// again shows the last chosen prefix.
									AppUtil.saveBooleanPref("NetMaskChecked", false);
									labelViews[3].setText("");

									buttonViews[3].setVisibility(View.INVISIBLE);
									buttonViews[4].setVisibility(View.INVISIBLE);
								}
								break;
						}
					}
				});
			}

			//---------------------버튼 설정-----------------------
			buttonViews = new Button[buttonIndexes.length];
			for(int i = 0; i < buttonIndexes.length; i++)
			{
				final int index = buttonIndexes[i];
				buttonViews[i] = new Button(this.context);

				// Position 6 is Connect (slot 18) and gets the larger size 20.
				if(i == 6)
				{
					buttonViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				}
				else
				{
					buttonViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				}
				buttonViews[i].setText(labels[index]);
				// The tag is the button position, which the shared click listener switches on.
				buttonViews[i].setTag(i);
				buttonViews[i].setGravity(Gravity.CENTER);
				buttonViews[i].setTextColor(0xff000000);
				buttonViews[i].setBackgroundColor(0xffeeeeee);

				// A new StateListDrawable is made per button; the field only points to the latest
				// one.
				stateDrawable = new StateListDrawable();

				if(i == 7)
				{
					if(AppUtil.isKorean())
					{
						normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), normalIcons[i]);
						pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), pressedIcons[i]);
					}
					else
					{
						// 비한국어 버전은 [i + 1] 이미지를 사용한다.
						normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), normalIcons[i + 1]);
						pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), pressedIcons[i + 1]);
					}
				}
				else	// i == 7 이 아닐 경우 둘다 정상적으로 읽힌다.
				{
					normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), normalIcons[i]);
					pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), pressedIcons[i]);
				}

				// Source images are stretched to the slot's size. The source bitmaps are recycled
				// afterwards, and only the scaled results go into the drawables.
				normalScaledBitmap = AppUtil.createRoundedBitmap(normalBitmap, layoutSizes[index].x, layoutSizes[index].y, 0, 0);
				pressedScaledBitmap = AppUtil.createRoundedBitmap(pressedBitmap, layoutSizes[index].x, layoutSizes[index].y, 0, 0);

				normalBitmap.recycle();
				pressedBitmap.recycle();

				normalDrawable = new BitmapDrawable(normalScaledBitmap);
				pressedDrawable = new BitmapDrawable(pressedScaledBitmap);

				// Pressed, focused and selected all show the pressed image. The empty state set
				// matches every state, so it must be added last or it would shadow the others.
				stateDrawable.addState(new int [] {android.R.attr.state_pressed}, pressedDrawable);
				stateDrawable.addState(new int [] {android.R.attr.state_focused}, pressedDrawable);
				stateDrawable.addState(new int [] {android.R.attr.state_selected}, pressedDrawable);
				stateDrawable.addState(new int [] {}, normalDrawable);

				buttonViews[i].setBackgroundDrawable(stateDrawable);
				this.addView(buttonViews[i], new PositionLayoutParams(layoutSizes[index].x, layoutSizes[index].y, layoutPoints[index].x, layoutPoints[index].y));
				buttonViews[i].setOnClickListener(new OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Intent intent = null;
						// Tags set by the loop above run 0 to 6: help, video, quit, left shift,
						// right shift, search, connect.
						int tag = (Integer) v.getTag();

						switch(tag)
						{
							case 0:	// 도움말(help)
								Locale.getDefault().getLanguage();

								AppUtil.commandSent = 1;
								AppUtil.retryCount = 0;

								// Opens the in-app web view with a help page path and a title
								// extra; commandSent and retryCount are reset first.
								intent = new Intent(MyRemoconActivity.activity, WebViewActivity.class);
								intent.putExtra("path", "https://help.example/xe/man/kmanual.html#a4_4_2");
								intent.putExtra("title", AppUtil.getStringRes(R.string.data_transfer_title));
								MyRemoconActivity.activity.startActivity(intent);
								break;

							case 1:	// 동영상(video)
								Locale.getDefault().getLanguage();

								AppUtil.commandSent = 1;
								AppUtil.retryCount = 0;

								intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://youtu.be/exampleVid0"));
								MyRemoconActivity.activity.startActivity(intent);
								break;

							case 2:	// 종료(Quit)
								// Clearing shown before dismiss lets other code see the dialog as
								// closed.
								shown = false;
								dismiss();
								break;

							case 3:	// Left left
								// Acts only while the subnet box is checked. The saved prefix is
								// lowered by one with a floor of 0, or starts at 24 if it reads
								// -1: 24 becomes 23, 0 stays 0, -1 becomes 24. Prefix and
								// recomputed mask value are both saved before the label updates.
								if(checkViews[0].isChecked())
								{
									int val = AppUtil.getIntPrefDefault("NetMaskBit");
									val = ((val == -1) ? 24 : (val - 1) < 0 ? 0 : (val - 1));
									AppUtil.saveIntPref("NetMaskBit", val);

									int netMaskVal = AppUtil.netmaskBytes(val);
									AppUtil.saveIntPref("NetMaskVal", netMaskVal);

									String netMask = AppUtil.formatIpBinary(netMaskVal);

									labelViews[3].setText(netMask);
								}
								break;

							case 4:	// Right right
								// Raises the prefix by one with a ceiling of 30: 24 becomes 25, 30
								// stays 30, -1 becomes 24.
								if(checkViews[0].isChecked())
								{
									int val = AppUtil.getIntPrefDefault("NetMaskBit");
									val = ((val == -1) ? 24 : (val + 1 > 30 ? 30 : val + 1));
									AppUtil.saveIntPref("NetMaskBit", val);
									int netMaskVal = AppUtil.netmaskBytes(val);
									AppUtil.saveIntPref("NetMaskVal", netMaskVal);
									String netMask = AppUtil.formatIpBinary(netMaskVal);
									labelViews[3].setText(netMask);
								}
								break;

							case 5:	// Search
								startSearch();
								break;

							case 6:	//Connect 버튼

								// Checks run in order and stop at the first failure with an alert.
								// The first check fails when the device spinner is still on its
								// placeholder at position 0. The second fails on an empty trimmed
								// name and moves focus to the name field. The third fails when the
								// number is not exactly four characters and moves focus to the
								// number field.
								String ssid = editViews[1].getText().toString();
								String name = editViews[0].getText().toString().trim();

								if(spinnerViews[0].getSelectedItemPosition() == 0)
								{
									new AlertDialog.Builder(ContentLayout.this.context)
										.setIcon(R.drawable.icon)
										.setTitle(AppUtil.getStringRes(R.string.comment_wifiremocon15))
										.setMessage("")
				    		        	.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
				    		        	{
				    		        	    public void onClick(DialogInterface dialog, int which)
				    		        	    {
				    		        	    	dialog.dismiss();
				    		        	    }
				    		        	}).show();
									return;
								}
								else
								{
									if(name.length() == 0)
									{
										new AlertDialog.Builder(ContentLayout.this.context)
											.setIcon(R.drawable.icon)
											.setTitle(AppUtil.getStringRes(R.string.comment_wifiremocon24))
											.setMessage("")
					    		        	.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
					    		        	{
					    		        	    public void onClick(DialogInterface dialog, int which)
					    		        	    {
					    		        	    	dialog.dismiss();
					    		        	    }
					    		        	}).show();
										editViews[0].selectAll();
										editViews[0].requestFocus();
										return;
									}

									if(ssid.length() != 4)
									{
										new AlertDialog.Builder(ContentLayout.this.context)
											.setIcon(R.drawable.icon)
											.setTitle(AppUtil.getStringRes(R.string.comment_wifiremocon23))
											.setMessage("")
					    		        	.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener()
					    		        	{
					    		        	    public void onClick(DialogInterface dialog, int which)
					    		        	    {
					    		        	    	dialog.dismiss();
					    		        	    }
					    		        	}).show();
										editViews[1].selectAll();
										editViews[1].requestFocus();
										return;
									}
								}

								// Hub number and name are stored before the MAC lookup, so they
								// stay stored even if that lookup fails below.
								ConnectionManager2.wifiApFlag = false;

								ConnectionManager2.apSsidPrefix = spinnerViews[0].getSelectedItem().toString();

								/* Payload format:
								 *  apSsidPrefix length(1 Byte) + apSsidPrefix +  ssid length(1 Byte) + ssid +  mac length(1Byte) + mac
								 */
								ConnectionManager2.savedHubNumber = ssid;
								ConnectionManager2.savedHubName = editViews[0].getText().toString().trim();

								final ArrayByte ab = new ArrayByte();

								name = ConnectionManager2.apSsidPrefix.trim();

								// Each field is a one-byte length followed by its bytes. With
								// prefix ABC and number 1234, the payload starts
								// 3,A,B,C,4,1,2,3,4, then the length byte 6 and the MAC bytes
								// follow; for a six-byte MAC that is 16 bytes in all.
								ab.writeByte(name.length());
								ab.write(name.getBytes());

								ab.writeByte(ssid.length());
								ab.write(ssid.getBytes());

								ConnectionManager2.savedHubNumber = ssid;

								byte[] macAddress = ConnectionManager2.getLocalMac();

								// A null MAC shows the alertHandler notice and nothing is sent.
								if(macAddress == null)
								{
									alertHandler.sendEmptyMessage(1);
									return;
								}

								// Position 0 of the network spinner is its placeholder and records
								// an empty lastSsid; any other choice records that entry trimmed.
								if(spinnerViews[1].getSelectedItemPosition() == 0)
								{
									ConnectionManager2.lastSsid = "";
								}
								else
								{
									ConnectionManager2.lastSsid = spinnerViews[1].getSelectedItem().toString().trim();
								}

								ab.writeByte(6);
								ab.write(macAddress);

								final RemoteMessage m = new RemoteMessage((byte) 2, (byte) 1, ab.getData());

								try
								{
									// Unlike startSearch, a failed address lookup here ends
									// Connect before anything is queued.
									m.setTarget(ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
								}
								catch (UnknownHostException e)
								{
									e.printStackTrace();
									return;
								}
								catch (IOException e)
								{
									e.printStackTrace();
									return;
								}

								ConnectionManager2.sendQueue.add(m);
								ConnectionManager2.sendThread.interrupt();

								AppUtil.logDebug(5,"\n*******  WIFIRemoconSecondDialog  CMD_P2D_AP_CONNECT  -  Start!!!\n\n");

								// Switches the app to product type 5 with rotate type 0, locks
								// portrait and sets connectRequested before the 5000 ms progress
								// dialog opens.
								MyRemocon.mode = 5;
								AppUtil.saveIntPref("ProductType", 5);
								AppUtil.saveIntPref("RotateType", 0);
								if(Settings.System.getInt(MyRemoconActivity.activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,  0 ) == 0)
								{
									Settings.System.getInt(MyRemoconActivity.activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION,  1 );
								}
								MyRemoconActivity.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								ConnectionManager2.connectRequested = true;

								ConnectionManager2.showProgressDialog(ContentLayout.this.context, AppUtil.getStringRes(R.string.commnet_server10), AppUtil.getStringRes(R.string.commnet_server11), 5000);
								break;

							case 7:	// 동글 구입
								AppUtil.commandSent = 1;
								AppUtil.retryCount = 0;
								AppUtil.openDongleOrderPage(ContentLayout.this.context);
								break;
						}
					}
				});
			}

			//---------------------에디트 설정----------------------
			editViews = new EditText[editIndexes.length];

			for(int i = 0; i < editIndexes.length; i++)
			{
				int index = editIndexes[i];

				editViews[i] = new EditText(this.context);
				editViews[i].setHint(labels[index]);
				editViews[i].setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				editViews[i].setHintTextColor(0xff616161);
				editViews[i].setTextColor(0xff161616);
				editViews[i].setBackgroundColor(0xffffffff);
				editViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				editViews[i].setPadding(0, 0, 0, 0);

				// Position 1 is the hub number field: numeric keyboard, digits only, at most four
				// characters.
				if(i == 1)
				{
					editViews[i].setInputType(InputType.TYPE_CLASS_NUMBER);
					editViews[i].setFilters(
							new InputFilter[]{
									new RegexInputFilter(digitPattern),
									new InputFilter.LengthFilter(4)
							});
				}

				editViews[i].setImeOptions(EditorInfo.IME_ACTION_DONE);
				editViews[i].setSingleLine();

				editViews[i].setOnEditorActionListener(new TextView.OnEditorActionListener() {
					  @Override
					  public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

					    // Done hides the soft keyboard and consumes the action; other actions
					    // return false and get default handling.
					    if (actionId == EditorInfo.IME_ACTION_DONE) {
					    	InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					    	imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					      return true;
					    }

					    return false;
					  }
					});
				this.addView(editViews[i], new PositionLayoutParams(layoutSizes[index].x, layoutSizes[index].y, layoutPoints[index].x, layoutPoints[index].y));
			}

			// Element 1 of the scanBands result supplies the names offered by the second spinner,
			// whose choice later becomes lastSsid.
			ArrayList<String> retList = (ArrayList<String>) ConnectionManager2.scanBands(this.context).get(1);

			//----------------------Spinner 설정----------------------
			spinnerViews = new Spinner[spinnerIndexes.length];

			for(int i = 0; i < spinnerIndexes.length; i++)
			{
				final int index = spinnerIndexes[i];

				spinnerViews[i] = new Spinner(this.context);
				spinnerViews[i].setGravity(Gravity.LEFT);

				stateDrawable = new StateListDrawable();
				normalBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_n);
				pressedBitmap = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.btn_selector_p);

				normalScaledBitmap = AppUtil.createRoundedBitmap(normalBitmap, layoutSizes[index].x, layoutSizes[index].y, 0, 0);
				pressedScaledBitmap = AppUtil.createRoundedBitmap(pressedBitmap, layoutSizes[index].x, layoutSizes[index].y, 0, 0);

				normalBitmap.recycle();
				pressedBitmap.recycle();

				normalDrawable = new BitmapDrawable(normalScaledBitmap);
				pressedDrawable = new BitmapDrawable(pressedScaledBitmap);

				stateDrawable.addState(new int [] {android.R.attr.state_pressed}, pressedDrawable);
				stateDrawable.addState(new int [] {android.R.attr.state_focused}, pressedDrawable);
				stateDrawable.addState(new int [] {android.R.attr.state_selected}, pressedDrawable);
				stateDrawable.addState(new int [] {}, normalDrawable);

				spinnerViews[i].setBackgroundDrawable(stateDrawable);
				this.addView(spinnerViews[i], new PositionLayoutParams(layoutSizes[index].x, layoutSizes[index].y, layoutPoints[index].x, layoutPoints[index].y));

				// The device spinner starts with only its placeholder; resultHandler replaces the
				// adapter after each search.
				if(i == 0)
				{
					ArrayList<String> list = new ArrayList<String>();
					list.add(AppUtil.getStringRes(R.string.comment_wifiremocon15));

					ArrayAdapter<String> adapter = new StringSpinnerAdapter(this.context, android.R.layout.simple_spinner_item, list);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerViews[i].setAdapter(adapter);

					spinnerViews[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> arg0, View v, int position, long arg3)
						{
							String authString = "";
							// Position 0 clears both fields. Otherwise the selected text is the
							// key into deviceMap: a hit fills the trimmed hub name and the
							// hubNumber, and a miss clears both. An empty selected string leaves
							// the fields untouched.
							if(position == 0)
							{
								editViews[0].setText("");
								editViews[1].setText("");
								return;
							}
							else
							{
								authString = spinnerViews[0].getSelectedItem().toString();
								if(authString.length() > 0)
								{
									if(ConnectionManager2.deviceMap.containsKey(authString))
									{
										DeviceInfo deviceInfo = ConnectionManager2.deviceMap.get(authString);
										authString = deviceInfo.getHubName();
										editViews[0].setText(authString.trim());
										authString = deviceInfo.hubNumber;
										editViews[1].setText(authString);
									}
									else
									{
										editViews[0].setText("");
										editViews[1].setText("");
									}
								}
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {}
	    		    });
				}
				else if(i == 1)
				{
					ArrayList<String> listSp2 = new ArrayList<String>();
					listSp2.add(AppUtil.getStringRes(R.string.comment_wifiremocon16_1));

					// Placeholder first, then scan results, skipping any entry containing "MyIR",
					// the same marker resultHandler keeps for the device spinner.
					for(int si = 0; si < retList.size(); si++)
					{
						if(!retList.get(si).contains("MyIR"))
							listSp2.add(retList.get(si));
					}

					ArrayAdapter<String> adapter = new StringSpinnerAdapter(this.context, android.R.layout.simple_spinner_item, listSp2);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spinnerViews[i].setAdapter(adapter);
					spinnerViews[i].setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
					{
						@Override
						public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {}

						@Override
						public void onNothingSelected(AdapterView<?> arg0) {}
	    		    });
				}
			}

			// Restores the subnet option, showing the saved NetMaskVal (0 if missing). setChecked
			// does not fire the click listener, so the shift-button visibility is set explicitly
			// below.
			boolean checked = AppUtil.getBooleanPref("NetMaskChecked", false);

			if(checked)
			{
				checkViews[0].setChecked(checked);

				int netMaskVal = AppUtil.getIntPrefOrDefault("NetMaskVal", 0);
				String netMask = AppUtil.formatIpBinary(netMaskVal);

				labelViews[3].setText(netMask);
			}

			// This runs whether or not a saved flag was found, so the shift buttons start hidden
			// when the box is unchecked.
			if(checkViews[0].isChecked())
			{
				buttonViews[3].setVisibility(View.VISIBLE);
				buttonViews[4].setVisibility(View.VISIBLE);
			}
			else
			{
				buttonViews[3].setVisibility(View.INVISIBLE);
				buttonViews[4].setVisibility(View.INVISIBLE);
			}

			// A previously entered hub number is put back into the number field.
			if(!ConnectionManager2.savedHubNumber.isEmpty())
			{
				editViews[1].setText(ConnectionManager2.savedHubNumber);
			}

			editViews[1].setEnabled(true);

			if(!ConnectionManager2.isWifiEnabled(context) && !ConnectionManager2.isWifiApEnabled(MyRemoconActivity.activity))
			{
				// 와이파이와 핫스팟이 모두 꺼져 있으면 와이파이를 켠다.
				ConnectionManager2.enableWifi(context);
			}
		}

		/**
		 * On a touch-down while something has focus, the touch is dispatched first so its target
		 * can take focus, and focus is compared afterwards. If the same view kept focus and the
		 * touch fell outside its screen bounds, the keyboard is hidden and focus cleared. The same
		 * happens if focus moved to a view that is not an EditText. If it moved to another
		 * EditText, the keyboard stays. The result of that first dispatch is returned, so the
		 * event is delivered once.
		 */
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev)
		{
			View focus = null;

			if(ev.getAction() == MotionEvent.ACTION_DOWN)
			{
				focus = NoticeDialog.this.getCurrentFocus();
				if(focus != null)
				{
					boolean ret = super.dispatchTouchEvent(ev);

					View v = NoticeDialog.this.getCurrentFocus();
					// Falls back to the old focus when the touch cleared it, so that case is
					// treated as the same view keeping focus.
					if(v == null)
					{
						v = focus;
					}

					if(v.equals(focus))
					{
						Rect outRect = new Rect();
						int[] l = new int[2];
						focus.getLocationOnScreen(l);
						outRect.set(l[0],  l[1],  l[0] + focus.getWidth(),  l[1] + focus.getHeight());
						// The touch is tested with getRawX and getRawY, which are in screen
						// coordinates, against a rectangle in screen coordinates from
						// getLocationOnScreen.
						if(!outRect.contains((int)ev.getRawX(), (int)ev.getRawY()))
						{
							InputMethodManager imm = (InputMethodManager)MyRemoconActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							v.clearFocus();
						}
					}
					else
					{
						if(v instanceof EditText) {}
						else
						{
							InputMethodManager imm = (InputMethodManager)MyRemoconActivity.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
							v.clearFocus();
						}
					}
					return ret;
				}
			}
			return super.dispatchTouchEvent(ev);
		}
	}

    /**
     * Lets other code start a search by posting what=0, which runs startSearch on this handler's
     * thread.
     */
    public Handler refreshHandler = new Handler()
	{
    	public void handleMessage(Message msg)
    	{
    		switch(msg.what)
    		{
    			case 0:
    				NoticeDialog.this.contentLayout.startSearch();
    				break;
    		}
    	}
	};

    /**
     * 작업 결과 처리 부분이다.
     */
    public Handler resultHandler = new Handler()
	{
    	public void handleMessage(Message msg)
    	{
    		String message = "";
    		// For what=0, arg1 0 passes the text to the progress dialog with code 0, or shows a
    		// Toast when no progress dialog is showing, and then dismisses this dialog. arg1 1
    		// uses code 2 and keeps the dialog open. what=1 carries the search outcome from
    		// startSearch.
    		switch(msg.what)
    		{
    			case 0:
    				if(msg.arg1 == 0)
    				{
    					message = (String)msg.obj;
    					if(ProgressDialog2.getInstance(MyRemoconActivity.activity).isShowing())
    					{
    						ProgressDialog2.getInstance(MyRemoconActivity.activity).handler.sendMessage(AppUtil.createMessage(0, message, 0, 0));
    					}
    					else
    					{
    						Toast.makeText(NoticeDialog.this.context, message, Toast.LENGTH_LONG).show();
    					}
    					NoticeDialog.this.dismiss();
    				}
    				else if(msg.arg1 == 1)
    				{
    					message = (String)msg.obj;
    					if(ProgressDialog2.getInstance(MyRemoconActivity.activity).isShowing())
    					{
    						ProgressDialog2.getInstance(MyRemoconActivity.activity).handler.sendMessage(AppUtil.createMessage(2, message, 0, 0));
    					}
    					else
    					{
    						Toast.makeText(NoticeDialog.this.context, message, Toast.LENGTH_LONG).show();
    					}
    				}
    				break;

    			case 1:
    				if(msg.arg1 == 0)
    				{
    					message = (String)msg.obj;
    					if(ProgressDialog2.getInstance(MyRemoconActivity.activity).isShowing())
    					{
    						ProgressDialog2.getInstance(MyRemoconActivity.activity).handler.sendMessage(AppUtil.createMessage(0, message, 0, 0));
    					}
    					else
    					{
    						Toast.makeText(NoticeDialog.this.context, message, Toast.LENGTH_LONG).show();
    					}

    					ArrayList<String> list = new ArrayList<String>();
    					list.add(AppUtil.getStringRes(R.string.comment_wifiremocon15));
    					// Example: discoveredList [MyIR-A, Other, MyIR-B] gives [placeholder,
    					// MyIR-A, MyIR-B] and selects position 2. With no matching entries only
    					// the placeholder remains, and position 0 is selected.
    					for(int i = 0; i < ConnectionManager2.discoveredList.size(); i++)	// MyIR 장치만 추가
					{
						if(ConnectionManager2.discoveredList.get(i).contains("MyIR"))
						{
							list.add(ConnectionManager2.discoveredList.get(i));
						}
					}
    					ArrayAdapter<String> adapter = new StringSpinnerAdapter(NoticeDialog.this.context, android.R.layout.simple_spinner_item, list);
    					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    					spinnerViews[0].setAdapter(adapter);
    					// The spinner holds the placeholder plus only the discovered entries that
    					// contain "MyIR". The last entry is selected by the size of this list.
    					spinnerViews[0].setSelection(list.size() - 1);
    				}
    				else if(msg.arg1 == 1)
    				{
    					message = (String)msg.obj;
    					ArrayList<String> list = new ArrayList<String>();

    					list.add(AppUtil.getStringRes(R.string.comment_wifiremocon15));

    					ArrayAdapter<String> adapter = new StringSpinnerAdapter(NoticeDialog.this.context, android.R.layout.simple_spinner_item, list);
    					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    					spinnerViews[0].setAdapter(adapter);
    					// When this is posted by startSearch's not-found branch, discoveredList
    					// was empty at the check, so this normally selects position 0, the only
    					// entry left in the list.
    					spinnerViews[0].setSelection(ConnectionManager2.discoveredList.size());	// 검색된 리스트 사이즈로 변경

    					if(ProgressDialog2.getInstance(MyRemoconActivity.activity).isShowing())
    					{
    						ProgressDialog2.getInstance(MyRemoconActivity.activity).handler.sendMessage(AppUtil.createMessage(2, message, 0, 0));
    					}
    					else
    					{
    						Toast.makeText(NoticeDialog.this.context, message, Toast.LENGTH_LONG).show();
    					}
    				}
    				break;
    		}
    	}
	};
}
