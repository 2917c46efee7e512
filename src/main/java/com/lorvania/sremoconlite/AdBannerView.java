/*
 * Builds a horizontal menu bar: a black panel on the left and a translucent strip on the right.
 * The panel holds two icon buttons and a list of entries. The list's adapter gets a ResultCallback
 * that switches on an action code. Each code opens a dialog, starts an activity, posts a handler
 * message or checks permissions first, and most paths end by hiding the bar. The constructor
 * stores itself in the static instance, which getInstance reuses and every hide call goes through.
 * The static menuView lets refresh reach the list adapter. downloadFirmware builds a message on a
 * background thread and adds it to ConnectionManager2's send queue.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AdBannerView extends LinearLayout {
	/**
	 * Kept for the callback's cases, which build dialogs and intents from it; the same object is
	 * handed to the LinearLayout superclass.
	 */
	private Context context;
	public int mDialogId = 0;

	// constants & static members
	// -----------------------------------------------------------------------
	final static Point buttonOffsets[] = {
		new Point(0,9),
		new Point(340,9),
		new Point(0,70)
	};
	/**
	 * Sizes are paired by index with buttonOffsets: slots 0 and 1 are the two top buttons and slot
	 * 2 is the list. The list starts at y=70 and is largeWidth-70 tall, so its bottom edge lands
	 * at largeWidth, the panel's own height. These values reach PositionLayoutParams without
	 * scaling.
	 */
	final static Point buttonSizes[] = {
		new Point(50,50),
		new Point(50,50),
		new Point(400,MyRemocon.largeWidth-70)
	};

	/**
	 * Despite the name, these are width and height pairs, scaled through AppUtil.scaleX/scaleY in
	 * the constructor: row 0 sizes the menu panel at 400 x largeWidth and row 1 sizes the side
	 * strip at 80 x largeWidth.
	 */
	final static Point menuButtonOffsets[] = {
		new Point(400,MyRemocon.largeWidth),
		new Point(80,MyRemocon.largeWidth)
	};
	/**
	 * Each value selects a slot in buttonSizes/buttonOffsets; the loop position also picks the
	 * icon pair and becomes the button's tag.
	 */
	final static int firstRowButtonIds[] = {
		0, 1
	};
	/**
	 * One list, placed with slot 2 of the size and offset tables.
	 */
	final static int listViewIds[] = {
		2
	};
	/**
	 * Selects which menuButtonOffsets row sizes the panel (0) and which sizes the strip (1).
	 */
	final static int layoutIndexes[] = {
		0, 1
	};

	///////////////////////////////////////////////////////////////////////////
	// singleton
	static AdBannerView instance;
	/**
	 * Static so refresh can reach the adapter through any instance; each constructor call replaces
	 * it.
	 */
	static MenuLayout menuView = null;

	/**
	 * Only the view reference is dropped, so the next getInstance builds a fresh view; menuView
	 * keeps the old panel until that constructor runs.
	 */
	public static void clearInstance() {
		instance = null;
	}
	/**
	 * The context matters only on the first call; later calls return the existing view whatever
	 * context they pass.
	 */
	public static AdBannerView getInstance(Context context) {
		if (instance == null)
			instance = new AdBannerView(context);
		return instance;
	}

	///////////////////////////////////////////////////////////////////////////
	// methods
	// public ----------------------------------------------------------------
	public void refresh() {
		// Before any view has been constructed there is no adapter, so the call does nothing.
		if (menuView != null) {
			menuView.adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns at once; the work runs on a new thread, and the wifiApFlag check happens on that
	 * thread, not at call time.
	 */
	public void downloadFirmware() {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				if (ConnectionManager2.wifiApFlag == false) return;
				
				// The payload is laid out in order: the savedId length through writeByte,
				// savedId's bytes, the URL's byte length through writeShort, then the URL bytes.
				ArrayByte containedData = new ArrayByte();
				containedData.writeByte(ConnectionManager2.savedId.length());
				containedData.write(ConnectionManager2.savedId.getBytes());
				
				// The file name carries sequenceNumberAlt cast to int, so a value of 7 puts "7"
				// just before the .bin suffix.
				String srcUrl = "https://vendor.example/xe/remocon/firmware/WifiRemocon2_"+(int)ConnectionManager2.sequenceNumberAlt+".bin";
				byte[] srcUrlBytes = srcUrl.getBytes();
				containedData.writeShort(srcUrlBytes.length);
				containedData.write(srcUrlBytes);
				RemoteMessage msg = new RemoteMessage((byte)6, (byte)0, containedData.getData());
				{
					// If the broadcast address cannot be resolved, the exception is printed
					// and nothing is queued.
					try {
						// Both exception paths print the trace and leave the thread before
						// anything is queued, so a message without a target is never added.
						msg.setTarget( ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
					}
					catch (UnknownHostException e) {
						e.printStackTrace();
						return;
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
				}
				ConnectionManager2.sendQueue.add(msg);

				// The send thread is interrupted only while sendLoopRunning is set and the thread
				// exists; otherwise the message just stays in sendQueue.
				if (ConnectionManager2.sendLoopRunning) {
					if (ConnectionManager2.sendThread != null)
						ConnectionManager2.sendThread.interrupt();
				}
			}
		});
		thread.start();
	}

	/**
	 * Setting instance here means a view built directly, not through getInstance, also becomes the
	 * one every hide call acts on.
	 */
	public AdBannerView(Context context) {
		super(context);
		this.context = context;
		instance = this;

		setOrientation(HORIZONTAL);

		///////////////////////////////////////////////////////////////////////
		// set event listeners
		ResultCallback listener = new ResultCallback() {
			@Override
			public void onResult(int resultCode, Object data) {
				Dialog dialog = null;
				AppUtil.commandSent=1;
				AppUtil.retryCount = 0;

				switch (resultCode) {
				case 0:
					// Voice recognition is stopped and main screen message 13 is posted before the
					// group dialog opens. The group dialog shows itself, so dialog stays null and
					// the tail shows nothing extra.
					if (MyRemocon.voiceActive) {
						MyRemoconActivity.instance.stopVoiceRecognition();
						(MainScreenView.instance.handler).sendEmptyMessage(13);
					}
					RemoconGroupDialog groupDialog = RemoconGroupDialog.getInstance(context);
					groupDialog.resetContent();
					groupDialog.show();
					groupDialog.setCancelable(false);
					break;
				case 1:
					String packageName = context.getPackageName();
					// When a matching service intent is found, the user is asked to confirm
					// starting it instead of getting the reservation dialog. If getInstance yields
					// null, break leaves dialog null, so nothing is shown but the bar still hides.
					Intent serviceIntent = IntentHelper.findServiceIntent(context, packageName, false);
					if (serviceIntent == null) {
						dialog = DelayedReservationDialog.getInstance(context);
						if (dialog == null)
							break;
						dialog.setCancelable(false);
					} else {
						AlertDialog alertDlg = new AlertDialog.Builder(context)
						.setTitle(AppUtil.getStringRes(R.string.voice_mute_item01))
						.setMessage(AppUtil.getStringRes(R.string.period_rev_item01))
						.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								context.startActivity(serviceIntent);
							}
						})
						.setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						})
						.create();
						dialog = alertDlg;
					}
					break;
				case 2:
					String packageNameAlt = context.getPackageName();
					// Same flow as case 1 with PeriodReservationDialog, and the confirmation
					// reuses the same title and message strings.
					Intent serviceIntentAlt = IntentHelper.findServiceIntent(context, packageNameAlt, false);
					if (serviceIntentAlt == null) {
						dialog = PeriodReservationDialog.getInstance(context);
						if (dialog == null)
							break;
						dialog.setCancelable(false);
					} else {
						AlertDialog alertDlg = new AlertDialog.Builder(context)
						.setTitle(AppUtil.getStringRes(R.string.voice_mute_item01))
						.setMessage(AppUtil.getStringRes(R.string.period_rev_item01))
						.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								context.startActivity(serviceIntentAlt);
							}
						})
						.setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
						})
						.create();
						dialog = alertDlg;
					}
					break;
				case 3: {
					CommandDialog listDialog = CommandDialog.getInstance(context);
					dialog = listDialog;
					if (dialog == null)
						break;
					dialog.setCancelable(false);
					// Messages 0 then 1 are posted in that order to the dialog's own handler; the
					// dialog itself is shown by the tail of onResult.
					listDialog.commandHandler.sendEmptyMessage(0);
					listDialog.commandHandler.sendEmptyMessage(1);
					break;
				}
				case 10: {
					// Unlike cases 12 to 24, a missing storage permission here only breaks, so the
					// permission request is posted and the bar still hides.
					if(AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance) == false) {
						MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
						break;
					}

					Calendar calendar = Calendar.getInstance();
					// The default name is built from the current time as two-digit fields: the
					// year modulo 100, and the month plus 1 because Calendar months start at 0, so
					// January becomes "01".
					String tempFileName = String.format("Mm%02d%02d%02d_%02d%02d%02d.rmg",
							calendar.get(Calendar.YEAR)%100,
							calendar.get(Calendar.MONTH)+1,
							calendar.get(Calendar.DAY_OF_MONTH),
							calendar.get(Calendar.HOUR_OF_DAY),
							calendar.get(Calendar.MINUTE),
							calendar.get(Calendar.SECOND));
					final LinearLayout popup = (LinearLayout)View.inflate(getContext(), R.layout.popup_layout, null);
					((EditText) popup.findViewById(R.id.dirname)).setText(tempFileName);
					AlertDialog alertDlg = new AlertDialog.Builder(getContext())
					.setTitle(AppUtil.getStringRes(R.string.input_file_name))
					.setView(popup)
					.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String fileName = ((EditText) popup.findViewById(R.id.dirname)).getText().toString();
							// An empty name exports nothing. ".rmg" is appended unless the
							// extension already matches in any case, so "living" becomes
							// "living.rmg" and "tv.RMG" is kept as is.
							if (fileName.length() > 0) {
								if (AppUtil.getFileExtension(fileName).equalsIgnoreCase("rmg") == false)
									fileName += ".rmg";
								MyRemocon.exportRemocon(fileName);
							}
						}
					})
					.setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					}).show();

					break;
				}
				case 11: {
					if(AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance) == false) {
						MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
						break;
					}

					//
					// import remocon file(*.RMG, *.RMT..)
					//
					MyRemoconActivity.instance.intentHandler.sendEmptyMessage(5);
					break;
				}
				case 12:
					if(AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance) == false) {
						MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
						return;
					}

					// Built with a null second argument and shown by the tail after the permission
					// check passes.
					dialog = new RemoconListDialog(context, null);
					break;

				case 13:
					{
						if (AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance) == false) {
							MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
							return;
						}

						// Like case 11, the work is handed to the activity, here as intentHandler
						// message 16.
						MyRemoconActivity.instance.intentHandler.sendEmptyMessage(16);

						break;
					}
				case 14:
					if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
						return;
					}

					LocationManager locationManager = (LocationManager)MyRemoconActivity.instance.getSystemService(Context.LOCATION_SERVICE);
					// The check is against NETWORK_PROVIDER even though the variable is named
					// flagGps; if that provider is off, the activity's GPS dialog is shown and no
					// transfer starts.
					boolean flagGps = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

					if (flagGps == false) {
						MyRemoconActivity.instance.showGpsPermissionDialog();
						return;
					}

					Intent intentSpeak = new Intent(context, DataTransferActivity.class);
					// Started for result with REQUEST_DATA_TRANSFER, so the activity's result
					// handling gets the outcome.
					MyRemoconActivity.instance.startActivityForResult(intentSpeak, MyRemoconActivity.REQUEST_DATA_TRANSFER);
					break;
					
				case 20:
					// Only posts message 5 to the panel handler; this code does no other work for
					// this item.
					RemoconPanel2.instance.handler.sendEmptyMessage(5);
					break;
				case 21: {
					if(AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance) == false) {
						MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
						return;
					}

					// Shows itself, so dialog stays null for the tail.
					RemoconMakingDialog dlg = new RemoconMakingDialog(getContext());
					dlg.show();
					break;
				}
				case 22:
					// Only mode 5 with an active connection reaches the create path. Both other
					// combinations show the same Wi-Fi warning, whose settings button repeats the
					// permission and provider checks before showing the loading dialog.
					if (MyRemocon.mode == 5) {
						if (ConnectionManager2.connectedFlag == false) {
							AlertDialog dialogAlert = new AlertDialog.Builder(context)
									.setIcon(R.drawable.icon)
									.setTitle(AppUtil.getStringRes(R.string.notification))
									.setMessage(AppUtil.getStringRes(R.string.warning_wifi_01))
									.setPositiveButton(AppUtil.getStringRes(R.string.menu_wifi_setting), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											{
												dialog.dismiss();
												if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
													MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
													return;
												}

												LocationManager locationManager = (LocationManager)MyRemoconActivity.instance.getSystemService(Context.LOCATION_SERVICE);
												boolean flagGps = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

												if (flagGps == false) {
													MyRemoconActivity.instance.showGpsPermissionDialog();
													return;
												}

												ConnectionManager2.showLoadingDialog(context);
											}
										}
									})
									.setNegativeButton(AppUtil.getStringRes(R.string.close), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.create();
							dialogAlert.show();
							// Break, not return, so the bar hides behind the warning.
							break;
						}

						{
							// Set before wifiApFlag is tested, so a connection request is recorded
							// even when only the notification is shown.
							ConnectionManager2.connectRequested = true;

							if (ConnectionManager2.wifiApFlag == true) {
								dialog = new RemoconCreateDialog(getContext());
							}
							else {
								AppUtil.showNotificationDialog(context, AppUtil.getStringRes(R.string.comment_wifiremocon25));
							}
						}
					}
					else {
						AlertDialog dialogAlert = new AlertDialog.Builder(context)
								.setIcon(R.drawable.icon)
								.setTitle(AppUtil.getStringRes(R.string.notification))
								.setMessage(AppUtil.getStringRes(R.string.warning_wifi_01))
								.setPositiveButton(AppUtil.getStringRes(R.string.menu_wifi_setting), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {

										{
											dialog.dismiss();
											if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
												MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
												return;
											}

											LocationManager locationManager = (LocationManager)MyRemoconActivity.instance.getSystemService(Context.LOCATION_SERVICE);
											boolean flagGps = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

											if (flagGps == false) {
												MyRemoconActivity.instance.showGpsPermissionDialog();
												return;
											}

											ConnectionManager2.showLoadingDialog(context);
										}
									}
								})
								.setNegativeButton(AppUtil.getStringRes(R.string.close), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create();
						dialogAlert.show();
						break;
					}
					break;
				case 23:
					if(AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance) == false) {
						MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
						return;
					}
					// Storage permission is required first; the dialog is then shown by the tail.
					dialog = new LircRemoconDialog(getContext());
					break;
				case 24:
					// 리모콘 업로드 Activity 실행
					if(AppUtil.isStoragePermissionGranted(MyRemoconActivity.instance) == false) {
						MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(3);
						return;
					}
					// Launched without a result code, unlike the data transfer in case 14.
					Intent addIntent = new Intent(MyRemoconActivity.instance, UploadRemoconKeysActivity.class);
					MyRemoconActivity.instance.startActivity(addIntent);

					break;
				case 30:
					// The same settings dialog the second top button opens.
					dialog = new RemoconSettingsDialog(getContext());
					break;
				case 31: {
					// Outside mode 5, the user must first confirm switching. On OK, useDefault and
					// connectRequested are set and message 5 is sent before the permission and
					// provider checks. A failed check therefore still leaves the mode switch
					// requested.
					if (MyRemocon.mode != 5) {
						AlertDialog dialogAlert = new AlertDialog.Builder(getContext())
						.setTitle(AppUtil.getStringRes(R.string.notification))
						.setMessage(AppUtil.getStringRes(R.string.is_change_to_wifi_dongle))
						.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MyRemocon.useDefault = true;
								ConnectionManager2.connectRequested = true;
								MyRemocon.sendMessage(5);

								if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
									MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
									return;
								}

								LocationManager locationManager = (LocationManager) MyRemoconActivity.instance.getSystemService(Context.LOCATION_SERVICE);
								boolean flagGps = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

								if (flagGps == false) {
									MyRemoconActivity.instance.showGpsPermissionDialog();
									return;
								}

								ConnectionManager2.showLoadingDialog(context);
							}
						})
						.setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create();
						dialogAlert.show();
						break;
					}

					// Already in mode 5, only the activity's own location check gates the loading
					// dialog.
					if (MyRemoconActivity.instance.checkLocationPermission()) {
						ConnectionManager2.showLoadingDialog(context);
					}
					break;
				}
				case 32:{
					// Same switch confirmation as case 31, but it ends in the notice dialog and
					// skips the location provider check.
					if (MyRemocon.mode != 5) {
						AlertDialog dialogAlert = new AlertDialog.Builder(getContext())
						.setTitle(AppUtil.getStringRes(R.string.notification))
						.setMessage(AppUtil.getStringRes(R.string.is_change_to_wifi_dongle))
						.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								MyRemocon.useDefault = true;
								ConnectionManager2.connectRequested = true;
								MyRemocon.sendMessage(5);
								if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
									MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
									return;
								}
								
								ConnectionManager2.showNoticeDialog(context);
							}
						})
						.setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
						.create();
						dialogAlert.show();
						break;
					}

					if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
						return;
					}

					ConnectionManager2.showNoticeDialog(context);
					break;
				}
				case 40:
					// Repeats the reset done at the top of onResult, so the values match either
					// way.
					AppUtil.commandSent=1;
					AppUtil.retryCount = 0;
					AppUtil.openDongleOrderPage(context);
					break;

				case 41:
					{
						String mainLangStr = Locale.getDefault().getLanguage();

						AppUtil.commandSent = 1;
						AppUtil.retryCount = 0;

						// The manual page opens in WebViewActivity, which receives the page
						// through the "path" extra and the heading through the "title" extra.
						Intent activityManual = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
						activityManual.putExtra("path", "https://vendor.example/xe/remocon/man/kmanual.html");
						activityManual.putExtra("title", AppUtil.getStringRes(R.string.title_manual));
						MyRemoconActivity.instance.startActivity(activityManual);
					}
					break;

				case 42:
					AppUtil.commandSent = 1;
					AppUtil.retryCount = 0;

					// Both branches open WebViewActivity with the Q&A board path and the menu_qna
					// title.
					if (AppUtil.isKorean()) {
						Intent faqIntent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
						faqIntent.putExtra("path", "https://www.vendor.example/index.php?mid=BoardQnA");
						faqIntent.putExtra("title", AppUtil.getStringRes(R.string.menu_qna));
						MyRemoconActivity.instance.startActivity(faqIntent);
					} else {
						Intent faqIntent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
						faqIntent.putExtra("path", "https://www.vendor.example/index.php?mid=BoardQnA");
						faqIntent.putExtra("title", AppUtil.getStringRes(R.string.menu_qna));
						MyRemoconActivity.instance.startActivity(faqIntent);
					}
					break;

				case 43:
					AppUtil.commandSent = 1;
					AppUtil.retryCount = 0;

					// Opens the home page in WebViewActivity, labelled with the same menu_qna
					// title as case 42.
					if (AppUtil.isKorean()) {
						Intent faqIntent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
						faqIntent.putExtra("path", " https://www.vendor.example/home");
						faqIntent.putExtra("title", AppUtil.getStringRes(R.string.menu_qna));
						MyRemoconActivity.instance.startActivity(faqIntent);
					} else {
						Intent faqIntent = new Intent(MyRemoconActivity.instance, WebViewActivity.class);
						faqIntent.putExtra("path", " https://www.vendor.example/home");
						faqIntent.putExtra("title", AppUtil.getStringRes(R.string.menu_qna));
						MyRemoconActivity.instance.startActivity(faqIntent);
					}
					break;

				case 44:
					// Without coarse location permission this returns silently: no permission
					// request is posted, unlike cases 14, 22, 31 and 32.
					if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
						return;
					}
					
					// The firmware prompt appears only while wifiApFlag is set. downloadFirmware
					// checks the flag again on its own thread, so a flag cleared in between
					// cancels the send.
					if(ConnectionManager2.wifiApFlag == true) {
						AlertDialog dialogAlert = new AlertDialog.Builder(context)
								.setIcon(R.drawable.icon)
								.setTitle(AppUtil.getStringRes(R.string.is_update_firmware))
								.setMessage(AppUtil.getStringRes(R.string.is_update_firmware_msg))
								.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										AdBannerView.this.downloadFirmware();
										dialog.dismiss();
									}
								})
								.setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create();
						dialogAlert.show();
					}
					break;

				case 46:{
					// Shows itself; dialog stays null.
					SendLogDialog sendLogDialog = new SendLogDialog(context);
					sendLogDialog.show();
					break;
				}
				case 47:{
					// The store app intent is tried first; if no activity handles it,
					// ActivityNotFoundException falls back to the web page of the same listing.
					try {
						MyRemoconActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.irremote")));
					} catch (ActivityNotFoundException anfe) {
						MyRemoconActivity.instance.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.example.irremote")));
					}
					break;
				}
				}

				// Only the cases that assign dialog reach this show; those that show their own
				// dialog or start an activity leave it null.
				if (dialog != null)
					dialog.show();

				// Goes through the static instance, so it hides whichever view getInstance
				// currently returns.
				instance.setVisibility(View.INVISIBLE);
			}
		};
		// Overwrites the static menuView, so refresh always targets the most recently built panel.
		menuView = new MenuLayout(getContext(), listener);
		addView(menuView, new LayoutParams(AppUtil.scaleX(menuButtonOffsets[layoutIndexes[0]].x), AppUtil.scaleY(menuButtonOffsets[layoutIndexes[0]].y)));

		// A tap anywhere on the strip hides the bar, and returning true consumes the event so
		// nothing beneath reacts to it.
		TextView tv = new TextView(context);
		tv.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				instance.setVisibility(View.INVISIBLE);
				return true;
			}
		});
		addView(tv, new LayoutParams(AppUtil.scaleX(menuButtonOffsets[layoutIndexes[1]].x), AppUtil.scaleY(menuButtonOffsets[layoutIndexes[1]].y)));
		// ARGB with alpha 0x8f (143 of 255, about 56% opaque), so the screen behind shows through
		// dimmed.
		tv.setBackgroundColor(0x8f222222);
	}

	/**
	 * The panel inside the bar: a black AbsoluteLayout with two top icon buttons and one list,
	 * each placed by the static size and offset tables.
	 */
	private static class MenuLayout extends AbsoluteLayout {
		private Context context;
		private ListView listViews[] = null;
		public MenuListAdapter adapter = null;
		private ResultCallback listener;
		Handler handler = null;
		String labels[] = {"", "", ""};
		int normalIcons[] = {R.drawable.back_n, R.drawable.set_n};
		int pressdIcons[] = {R.drawable.back_p, R.drawable.set_p};
		Button[] buttons = null;
		/**
		 * Overwritten on each loop pass, so after construction these hold only the last button's
		 * bitmaps.
		 */
		Bitmap normalBitmap = null, pressdBitmap = null;
		Bitmap normalBitmap2 = null, pressdBitmap2 = null;
		StateListDrawable stateDrawable = null;
		Bitmap temp = null, temp2 = null, temp3 = null, temp4 = null;
		BitmapDrawable drawOut = null, drawDown = null, drawOut2 = null, drawDown2 = null;

		MenuLayout(Context context, ResultCallback listener) {
			super(context);

			this.context = context;
			this.listener = listener;
			setBackgroundColor(0xff000000);

			// One button per firstRowButtonIds entry; normalIcons and pressdIcons must have at
			// least as many entries.
			buttons = new Button[firstRowButtonIds.length];

			BitmapFactory.Options options = new BitmapFactory.Options();
			// Decodes at full resolution without density scaling, so bitmaps keep their file pixel
			// size.
			options.inSampleSize = 1;
			options.inScaled = false;

			for(int i=0; i<firstRowButtonIds.length; ++i) {
				final int id = firstRowButtonIds[i];

				buttons[i] = new Button(context);
				// The tag is the loop position, not the table id; the click handler tests it to
				// find the second button.
				buttons[i].setTag(i);

				stateDrawable = new StateListDrawable();
				normalBitmap = BitmapFactory.decodeResource(context.getResources(), normalIcons[i], options);
				pressdBitmap = BitmapFactory.decodeResource(context.getResources(), pressdIcons[i], options);

				drawOut = new BitmapDrawable(normalBitmap);
				drawDown = new BitmapDrawable(pressdBitmap);

				// A StateListDrawable uses the first matching entry, so the empty state must be
				// added last, or it would match every state and hide the pressed image.
				stateDrawable.addState(new int[] {android.R.attr.state_pressed}, drawDown);
				stateDrawable.addState(new int[] {android.R.attr.state_focused}, drawDown);
				stateDrawable.addState(new int[] {android.R.attr.state_selected}, drawDown);
				stateDrawable.addState(new int[] {}, drawOut);

				buttons[i].setBackgroundDrawable(stateDrawable);

				// The size and offset come straight from the static tables without AppUtil
				// scaling.
				addView(buttons[i], new PositionLayoutParams(buttonSizes[id].x, buttonSizes[id].y, buttonOffsets[id].x, buttonOffsets[id].y));
				buttons[i].setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						// The tag 1 button opens the settings dialog; either button then hides the
						// bar.
						if ((Integer)v.getTag() == 1) {
							Dialog dialog = new RemoconSettingsDialog(getContext());
							dialog.show();
						}
						instance.setVisibility(View.INVISIBLE);
					}
				});
			}

			// Entries whose first argument is 0 carry id -1, which no switch case handles. Those
			// with 1 carry the action codes onResult switches on, and 47 is listed before 46.
			ArrayList<MenuItem2> menuItems = new ArrayList<MenuItem2>();
			MenuItem2 menuItem2[] = {
					new MenuItem2(0, -1, AppUtil.getStringRes(R.string.main_menu_list_01)),
					new MenuItem2(1, 0, AppUtil.getStringRes(R.string.main_menu_list_02)),
					new MenuItem2(1, 1, AppUtil.getStringRes(R.string.main_menu_list_03)),
					new MenuItem2(1, 2, AppUtil.getStringRes(R.string.main_menu_list_04)),
					new MenuItem2(1, 3, AppUtil.getStringRes(R.string.main_menu_list_05)),
					new MenuItem2(0, -1, AppUtil.getStringRes(R.string.main_menu_list_06)),
					new MenuItem2(1, 10, AppUtil.getStringRes(R.string.main_menu_list_07)),
					new MenuItem2(1, 11, AppUtil.getStringRes(R.string.main_menu_list_08)),
					new MenuItem2(1, 12, AppUtil.getStringRes(R.string.main_menu_list_09)),
					new MenuItem2(1, 13, AppUtil.getStringRes(R.string.main_menu_list_10)),
					new MenuItem2(1, 14, AppUtil.getStringRes(R.string.main_menu_list_11)),
					new MenuItem2(0, -1, AppUtil.getStringRes(R.string.main_menu_list_12)),
					new MenuItem2(1, 20, AppUtil.getStringRes(R.string.main_menu_list_13)),
					new MenuItem2(1, 21, AppUtil.getStringRes(R.string.main_menu_list_14)),
					new MenuItem2(1, 22, AppUtil.getStringRes(R.string.main_menu_list_15)),
					new MenuItem2(1, 23, AppUtil.getStringRes(R.string.main_menu_list_16)),
					new MenuItem2(1, 24, AppUtil.getStringRes(R.string.univ_remocon_00)),
					new MenuItem2(0, -1, AppUtil.getStringRes(R.string.main_menu_list_17)),
					new MenuItem2(1, 30, AppUtil.getStringRes(R.string.main_menu_list_18)),
					new MenuItem2(1, 31, AppUtil.getStringRes(R.string.main_menu_list_19)),
					new MenuItem2(1, 32, AppUtil.getStringRes(R.string.comment_wifinotice7)),
					new MenuItem2(0, -1, AppUtil.getStringRes(R.string.main_menu_list_20)),
					new MenuItem2(1, 40, AppUtil.getStringRes(R.string.main_menu_list_21)),
					new MenuItem2(1, 41, AppUtil.getStringRes(R.string.main_menu_list_22)),
					new MenuItem2(1, 42, AppUtil.getStringRes(R.string.main_menu_list_23)),
					new MenuItem2(1, 43, AppUtil.getStringRes(R.string.main_menu_list_24)),
					new MenuItem2(1, 44, AppUtil.getStringRes(R.string.main_menu_list_25)),
					new MenuItem2(1, 47, AppUtil.getStringRes(R.string.main_menu_list_28)),
					new MenuItem2(1, 46, AppUtil.getStringRes(R.string.main_menu_list_27))
			};
			for (int i=0; i<menuItem2.length; i++)
				menuItems.add(menuItem2[i]);

			// With one list the loop runs once, so the adapter field ends up referring to that
			// list's adapter, which refresh notifies.
			listViews = new ListView[listViewIds.length];
			for(int x=0; x<listViewIds.length; ++x) {
				int index = listViewIds[x];

				listViews[x] = new ListView(context);
				listViews[x].setTag(x);

				// Each list gets its own adapter over the shared menuItems and the same callback
				// passed into this constructor.
				adapter = new MenuListAdapter(context, android.R.layout.simple_dropdown_item_1line, menuItems, listener);
				listViews[x].setAdapter(adapter);

				listViews[x].setVerticalScrollBarEnabled(false);
				listViews[x].setBackgroundColor(0xff000000);
				addView(listViews[x], new PositionLayoutParams(buttonSizes[index].x, buttonSizes[index].y, buttonOffsets[index].x, buttonOffsets[index].y));
			}
		}
	}
}
