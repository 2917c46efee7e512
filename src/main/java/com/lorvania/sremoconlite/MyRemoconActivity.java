package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.ConsumerIrManager;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The launcher activity and the app's host: it loads the remocon store, starts the IR outputs and
 * the hub/USB links, shows the main screen (MainLayout with the slide-in menu AdBannerView over
 * it), runs the first-run dialogs, and owns the handlers the rest of the app posts to
 * (permissions, pickers, downloads, hub replies, learned codes, voice).
 * Every IR code the app sends goes through outputSwingRemoconData / outputHomescreenRemoconData.
 */
public class MyRemoconActivity extends Activity implements VoiceResultListener {
	static final String TAG = "MyRemoconActivity";

	static final String ACTION_BTN = "com.lorvania.sremoconlite.BTN_ACTION";
	static final String ACTION_GO_HOME = "com.lorvania.sremoconlite.GO_HOME_ACTION";
	static final String ACTION_GRANT_USB = "com.lorvania.sremoconlite.GRANT_USB";
	static final String ACTION_TASK_BACKGROUND = "com.lorvania.sremoconlite.TASK_BACKGROUND";
	static final String ACTION_REFRESH_WIDGET = "com.lorvania.sremoconlite.REFRESH_WIDGET_ACTION";
	static final String EXTRA_ITEM = "com.lorvania.sremoconlite.EXTRA_ITEM";

	// request codes of the permission requests (permissionHandler what 1, 3, 4, 6)
	static final int REQUEST_ALL_PERMISSIONS = 1;
	static final int REQUEST_STORAGE = 3;
	static final int REQUEST_RECORD_AUDIO = 4;
	static final int REQUEST_LOCATION = 6;
	// activity results: FileBrowserActivity uses the intentHandler code itself (5, 16, 29, 41-44),
	// the gallery 200 + code, the crop screens 300 + code, the speech recogniser 60 + type
	static final int REQUEST_GALLERY = 200;
	static final int REQUEST_CUT = 300;
	static final int REQUEST_VOICE = 60;
	static final int REQUEST_DETECT_KEYS = 27;
	static final int REQUEST_LEARN_KEYS = 32;
	static final int REQUEST_MAKE_NEW = 35;
	static final int REQUEST_DATA_TRANSFER = 36;

	// hub command byte used to push the temperature reservation (commands 2-6 are taken by
	// registration, IR send, learning, status and firmware)
	static final byte HUB_CMD_RESERVATION = 7;
	// hub replies: the request command with bit 4 set (as the phone-to-phone transfer answers 0x02
	// with 0x12)
	static final byte HUB_REPLY_REGISTER = 0x12;
	static final byte HUB_REPLY_SENT = 0x13;
	static final byte HUB_REPLY_LEARN = 0x14;
	static final byte HUB_REPLY_STATUS = 0x15;
	static final byte HUB_REPLY_FIRMWARE = 0x16;
	static final byte HUB_REPLY_RESERVATION = 0x17;

	public static MyRemoconActivity instance = null;
	public static Activity activity = null;

	/** The audio-jack IR dongle is plugged in (headset plug state); modes 0-3 send only then. */
	public static boolean jackDonglePlugged = false;
	/** Vibration length in ms of the feedback on a key press. */
	public static int keyVibrateMs = 30;
	/** Vibration length in ms of the feedback on a long press / drag start. */
	public static int longPressVibrateMs = 100;
	public static AudioManager audioManager = null;
	public static int maxVolume = 0;
	/** The media volume the user had when the app started; restored on exit after the dongle raised it. */
	public static int currentVolume = 0;
	/** Shared colour picker, configured by each caller before show(). */
	public static ColorPickerDialog colorPicker = null;
	/** The code-search database (remocon_new.db, mainkeydb.db). */
	public static RemoconDatabase codeDatabase = null;
	public static boolean activeFlag = false;
	/** Screen width in px; the layout is designed 480 wide (AppUtil.scaleX). */
	public static int displayWidth = 480;
	/** Screen height in px (without the status bar); the layout is designed 800 + AppUtil.extraDesignHeight high. */
	public static int displayHeight = 800;
	/** 0 while onCreate runs, 1 once the main screen is built. */
	public static int startupStage = 0;

	static boolean outputsStarted = false;
	static boolean supportedDevice = false;

	/** The last picture picked for cropping and its crop transform ("recent image"). */
	public Bitmap bitmap = null;
	public Matrix matrix = null;
	public MainLayout controller = null;
	public MainLayout mainView = null;
	public boolean adRequested = false;
	public boolean finishRequested = false;

	FrameLayout rootView = null;
	MyBroadcastReceiver receiver = null;
	FirebaseAnalytics firebaseAnalytics = null;
	TimerState voice = null;
	boolean voicePaused = false;
	Handler learnHandler = null;
	ProgressDialog downloadDialog = null;
	AlertDialog gpsDialog = null;
	volatile boolean connecting = false;
	long netStatusRequestTime = 0;
	ExecutorService usbExecutor = null;
	volatile boolean usbPumpRunning = false;
	Thread usbPumpThread = null;

	/**
	 * what 0 opens the main menu, 1 asks for every runtime permission (first run), 3 storage,
	 * 4 microphone, 6 location, 8 backs up and exits, 9 ends a widget launch.
	 */
	public Handler permissionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showMainMenu(true);
				break;
			case 1:
				String[] missing = getMissingPermissions(getAllPermissions());
				if (missing.length > 0) {
					ActivityCompat.requestPermissions(MyRemoconActivity.this, missing, REQUEST_ALL_PERMISSIONS);
				} else {
					continueFirstRun();
				}
				break;
			case 3:
				requestMissing(getStoragePermissions(), REQUEST_STORAGE);
				break;
			case 4:
				requestMissing(new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO);
				break;
			case 6:
				requestMissing(new String[] {Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
				break;
			case 8:
				// ExitDialog's exit button has already written the backup; the ad/shop buttons
				// have not.
				if (!adRequested) {
					backupStore();
					AppUtil.saveIntPref("ScreenIsFull", MyRemocon.largeLayout ? 1 : 0);
					adRequested = true;
				}
				finishRequested = true;
				finish();
				break;
			case 9:
				// The widget started the app only to have it running: from now on widget taps
				// send directly, and the user goes back to the home screen.
				MyRemocon.pendingChange = true;
				moveTaskToBack(true);
				break;
			}
		}
	};

	/**
	 * Starts an outside screen for a waiting dialog and routes its result back (onActivityResult):
	 * file pickers 5, 16, 29, 41-44; gallery pictures 2, 11, 13, 19, 21.
	 */
	public Handler intentHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				startFileBrowser(msg.what, MyRemocon.getRemoconStorageDir(), 3);
				break;
			case 16:
				startFileBrowser(msg.what, MyRemocon.getRemoconStorageDir(), 5);
				break;
			case 29:
				startFileBrowser(msg.what, MyRemocon.getLircDir(), 0);
				break;
			case 41:
				startFileBrowser(msg.what, MyRemocon.getReservedDir(), 9);
				break;
			case 42:
				startFileBrowser(msg.what, MyRemocon.getReservedDir(), 10);
				break;
			case 43:
				startFileBrowser(msg.what, MyRemocon.getReservedDir(), 11);
				break;
			case 44:
				startFileBrowser(msg.what, MyRemocon.getReservedDir(), 12);
				break;
			case 2:
			case 11:
			case 13:
			case 19:
			case 21:
				startGallery(msg.what);
				break;
			}
		}
	};

	/**
	 * what 0 is the progress of a remocon download (data "total" 0..1000, -1 = done), 10 a
	 * downloaded remocon was added, 11 the download or its parsing failed.
	 */
	public Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				int total = msg.getData().getInt("total");
				if (total < 0) {
					if (downloadDialog != null && downloadDialog.isShowing()) {
						dismissDialog(1);
					}
				} else if (downloadDialog != null) {
					downloadDialog.setProgress(total);
				}
				break;
			case 10:
				Toast.makeText(MyRemoconActivity.this, AppUtil.getStringRes(R.string.main_download_done), Toast.LENGTH_SHORT).show();
				break;
			case 11:
				Toast.makeText(MyRemoconActivity.this, AppUtil.getStringRes(R.string.remocon_not_found), Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** what 1: the key has no IR code to copy; 2: the remocon list is full (MyRemocon.maxCount). */
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				AppUtil.showNotificationDialog(MyRemoconActivity.this, AppUtil.getStringRes(R.string.main_no_ir_data));
				break;
			case 2:
				AppUtil.showNotificationDialog(MyRemoconActivity.this, AppUtil.getStringRes(R.string.main_store_full));
				break;
			}
		}
	};

	/** what 1: a status text (USB permission / attach / detach) to show. */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && msg.obj != null) {
				Toast.makeText(MyRemoconActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** Datagrams from the Wi-Fi hub: what 0 carries the raw receive buffer, 1 a parsed RemoteMessage. */
	public Handler networkMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RemoteMessage reply = null;
			if (msg.what == 0 && msg.obj instanceof byte[]) {
				reply = new RemoteMessage((byte[]) msg.obj);
			} else if (msg.what == 1 && msg.obj instanceof RemoteMessage) {
				reply = (RemoteMessage) msg.obj;
			}
			if (reply != null) {
				handleHubReply(reply);
			}
		}
	};

	/** what 101: a trace text (arg1 = level) for the app log shown by SendLogDialog. */
	public Handler keyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 101 && msg.obj != null) {
				AppUtil.appendLog(msg.arg1, msg.obj.toString(), false);
			}
		}
	};

	/** what 0: the voice watchdog saw no recogniser event for a minute; start a fresh recogniser. */
	public Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && MyRemocon.voiceActive && !voicePaused) {
				if (voice != null) {
					voice.destroy();
				}
				voice = new TimerState(MyRemoconActivity.this, MyRemoconActivity.this);
			}
		}
	};

	/** The USB dongle session: what 0 = the device was detached, 1 = replies are waiting. */
	Handler usbHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (MyRemocon.usbConnection != null) {
					MyRemocon.usbConnection.closeAll();
				}
				break;
			case 1:
				readUsbReplies();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		startupStage = 0;
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		activity = this;

		if (AppUtil.isRotateType()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		initScreenSize();
		MessageTable.getInstance();

		MyRemocon.mode = AppUtil.getIntPrefOrDefault("ProductType", -1);
		MyRemocon.largeLayout = AppUtil.getIntPrefOrDefault("ScreenIsFull", 0) == 1;
		ConnectionManager2.connectRequested = (MyRemocon.mode == 5);

		loadStore();

		copyDatabaseAsset("remocon_new.db");
		copyDatabaseAsset("mainkeydb.db");
		codeDatabase = new RemoconDatabase(this);
		colorPicker = new ColorPickerDialog(this, null, "", 0, 0);
		DirectSignal.initTemplates();

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		if (audioManager != null) {
			maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			jackDonglePlugged = audioManager.isWiredHeadsetOn();
		}

		ConsumerIrManager irManager = (ConsumerIrManager) getSystemService(Context.CONSUMER_IR_SERVICE);
		isSupportedDevice();
		if (irManager != null && irManager.hasIrEmitter()) {
			IrTransmitter.irManager = irManager;
		}
		IrTransmitter.listener = SignalListener.create(this);
		startOutputs();

		usbExecutor = Executors.newSingleThreadExecutor();
		MyRemocon.usbConnection = ConnectionManager.getInstance(this, usbHandler, usbExecutor);
		startUsbPump();
		if (MyRemocon.mode == 6) {
			MyRemocon.usbConnection.refreshDeviceList();
		}

		ConnectionManager2.loadDeviceList();
		ConnectionManager2.startThreads(this);

		registerReceivers();

		buildMainScreen();

		AppUtil.sendLoginEvent(0);

		if (MyRemocon.mode == -1 || AppUtil.getIntPrefOrDefault("PrivacyPolicy", -1) != 3) {
			showFirstRunDialogs();
		} else if (AppUtil.getBooleanPref("VoiceContinuosRecording", false)
				&& MyRemocon.isSpecialMode()
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
				&& MainScreenView.instance != null) {
			// Voice control was on when the app was left: switch it on again in the same mode
			// (and let the mic icon show it, as VoiceMuteDialog's OK does).
			MyRemocon.backupDone = true;
			MainScreenView.instance.handler.sendMessage(AppUtil.createMessage(14, null,
					AppUtil.getIntPrefOrDefault("VoiceContinuosRecordingMode", 0), 0));
		}

		handleLaunchIntent(getIntent(), true);
		startupStage = 1;
	}

	/**
	 * Screen size in px for AppUtil.scaleX/scaleY: displayWidth = width, displayHeight = height below
	 * the status bar. A screen taller than 480:800 gets the extra design height in
	 * AppUtil.extraDesignHeight (the vertical design size is 800 + extraDesignHeight) and AppUtil.bottomOffset (the
	 * offset of the controls at the bottom).
	 */
	void initScreenSize() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = Math.min(dm.widthPixels, dm.heightPixels);
		int height = Math.max(dm.widthPixels, dm.heightPixels);
		int statusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (statusBarId > 0) {
			height -= getResources().getDimensionPixelSize(statusBarId);
		}
		if (width <= 0 || height <= 0) {
			return;
		}
		displayWidth = width;
		displayHeight = height;

		int designHeight = height * MyRemocon.smallWidth / width;
		AppUtil.extraDesignHeight = Math.max(0, designHeight - 800);
		AppUtil.bottomOffset = AppUtil.extraDesignHeight;
	}

	/**
	 * The remocon list: the backup (Remocon/remoconbackup.rmg and its fallbacks), or, when there is
	 * none, the default remocon from the assets.
	 */
	void loadStore() {
		MyRemocon.initStore();
		MyRemocon.loadBackupFile(MyRemocon.backupFileName);

		if (MyRemocon.getRemoconCount() == 0) {
			RemoconData defaultRemocon = MyRemocon.loadDefaultRemocon();
			if (defaultRemocon != null) {
				MyRemocon.getStore().append(defaultRemocon);
				MyRemocon.selectRemocon(0);
			}
		}
		MyRemocon.keyRepeating = true;
	}

	void backupStore() {
		if (MyRemocon.getStore() != null) {
			MyRemocon.backupRemocon(MyRemocon.backupFileName);
		}
	}

	/**
	 * The search databases are opened with openOrCreateDatabase; a bundled copy in the assets is
	 * put in place the first time.
	 */
	void copyDatabaseAsset(String name) {
		File dbFile = getDatabasePath(name);
		if (dbFile.exists()) {
			return;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getAssets().open(name);
			dbFile.getParentFile().mkdirs();
			out = new FileOutputStream(dbFile);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} catch (IOException e) {
			// no bundled database: RemoconDatabase creates an empty one
			dbFile.delete();
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The send workers are static and outlive the activity, so they are started once per process.
	 */
	static void startOutputs() {
		if (outputsStarted) {
			return;
		}
		outputsStarted = true;
		IrTransmitter.start2();
		SignalPlayer.start3();
	}

	/** Ends the send workers when the app closes; the next start starts them again. */
	static void stopOutputs() {
		if (!outputsStarted) {
			return;
		}
		outputsStarted = false;
		IrTransmitter.stop2();
		SignalPlayer.stop3();
	}

	void registerReceivers() {
		receiver = new MyBroadcastReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_HEADSET_PLUG);
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
		filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
		filter.addAction(ACTION_GRANT_USB);
		filter.addAction("android.os.action.DEVICE_IDLE_MODE_CHANGED");
		filter.addAction(ACTION_TASK_BACKGROUND);
		// BTN_ACTION stays with the widget provider (manifest): it sends the hot keys itself
		// while the app runs, so a second receiver here would send them twice.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * MainLayout (top bar MainScreenView, remocon list RemoconPanel2, key panel RemoconLayout or
	 * ExtraKeyPanel, overlay controls) fills the screen; the main menu AdBannerView lies over it,
	 * hidden until permissionHandler what 0.
	 */
	void buildMainScreen() {
		rootView = new FrameLayout(this);
		rootView.setBackgroundColor(0xff000000);

		controller = new MainLayout(this);
		mainView = controller;
		rootView.addView(controller, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		AdBannerView.clearInstance();
		// the hub dialogs kept as singletons belong to the previous activity, if any
		ProgressDialog2.clearInstance();
		NoticeDialog.clearInstance();
		LoadingDialog.clearInstance();
		GroupSelectDialog.clearInstance();
		AdBannerView menu = AdBannerView.getInstance(this);
		menu.setVisibility(View.INVISIBLE);
		rootView.addView(menu, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		setContentView(rootView);

		if (MainScreenView.instance != null) {
			MainScreenView.instance.handler.sendEmptyMessage(7);
			MainScreenView.instance.handler.sendEmptyMessage(8);
		}
		mainView.handler.sendEmptyMessage(13);
	}

	void showMainMenu(boolean show) {
		AdBannerView menu = AdBannerView.getInstance(this);
		if (show) {
			menu.bringToFront();
			menu.setVisibility(View.VISIBLE);
		} else {
			menu.setVisibility(View.INVISIBLE);
		}
	}

	boolean isMainMenuShown() {
		return AdBannerView.instance != null && AdBannerView.instance.getVisibility() == View.VISIBLE;
	}

	// ---------------------------------------------------------------------------------------
	// first run: PermissionDialog -> runtime permissions -> IntroDialog -> ProductRegisterDialog
	// ---------------------------------------------------------------------------------------

	void showFirstRunDialogs() {
		if (AppUtil.getIntPrefOrDefault("PrivacyPolicy", -1) != 3) {
			// its OK button sends permissionHandler what 1, which asks for the permissions and
			// then goes on with continueFirstRun
			new PermissionDialog(this).show();
		} else {
			continueFirstRun();
		}
	}

	void continueFirstRun() {
		if (MyRemocon.mode != -1) {
			return;
		}
		new IntroDialog(this, new ProductRegisterDialog.ProductSelectListener() {
			public void onSelected(int type) {
				showProductRegisterDialog();
			}
		}).show();
	}

	void showProductRegisterDialog() {
		if (MyRemocon.mode != -1) {
			return;
		}
		ProductRegisterDialog dialog = new ProductRegisterDialog(this, new ProductRegisterDialog.ProductSelectListener() {
			public void onSelected(int type) {
				// the dialog has saved ProductType and set MyRemocon.mode
				onProductRegistered();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	void onProductRegistered() {
		ConnectionManager2.connectRequested = (MyRemocon.mode == 5);
		if (MyRemocon.mode == 6 && MyRemocon.usbConnection != null) {
			MyRemocon.usbConnection.refreshDeviceList();
		}
		mainView.handler.sendEmptyMessage(1);
		mainView.handler.sendEmptyMessage(13);
		if (MainScreenView.instance != null) {
			MainScreenView.instance.handler.sendEmptyMessage(7);
			MainScreenView.instance.handler.sendEmptyMessage(13);
		}
		AppUtil.sendLoginEvent(0);
	}

	// ---------------------------------------------------------------------------------------
	// permissions
	// ---------------------------------------------------------------------------------------

	/** The storage permissions AppUtil.isStoragePermissionGranted checks for this platform. */
	static String[] getStoragePermissions() {
		if (Build.VERSION.SDK_INT >= 33) {
			return new String[0];
		}
		if (Build.VERSION.SDK_INT < 29) {
			return new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		}
		return new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	static String[] getAllPermissions() {
		String[] storage = getStoragePermissions();
		String[] all = new String[storage.length + 2];
		System.arraycopy(storage, 0, all, 0, storage.length);
		all[storage.length] = Manifest.permission.RECORD_AUDIO;
		all[storage.length + 1] = Manifest.permission.ACCESS_COARSE_LOCATION;
		return all;
	}

	String[] getMissingPermissions(String[] permissions) {
		ArrayList<String> missing = new ArrayList<String>();
		for (String p : permissions) {
			if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
				missing.add(p);
			}
		}
		return missing.toArray(new String[missing.size()]);
	}

	void requestMissing(String[] permissions, int requestCode) {
		String[] missing = getMissingPermissions(permissions);
		if (missing.length > 0) {
			ActivityCompat.requestPermissions(this, missing, requestCode);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The screens that asked (storage, microphone, location, the learn screen's 101) check
		// the permission again when the user repeats the action; only the first run goes on.
		if (requestCode == REQUEST_ALL_PERMISSIONS) {
			continueFirstRun();
		}
	}

	/** Location permission held and network location on (Wi-Fi scans need both); asks for what is missing. */
	public boolean canUseLocationNetwork() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			permissionHandler.sendEmptyMessage(6);
			return false;
		}
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null || !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			showGpsPermissionDialog();
			return false;
		}
		return true;
	}

	public boolean checkLocationPermission() {
		return canUseLocationNetwork();
	}

	/** Asks the user to switch on location; callable from any thread. */
	public void showGpsPermissionDialog() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (isFinishing() || (gpsDialog != null && gpsDialog.isShowing())) {
					return;
				}
				gpsDialog = new AlertDialog.Builder(MyRemoconActivity.this).setIcon(R.drawable.icon)
						.setTitle(AppUtil.getStringRes(R.string.notification))
						.setMessage(AppUtil.getStringRes(R.string.main_location_off))
						.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								try {
									startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
								}
							}
						})
						.setNegativeButton(AppUtil.getStringRes(R.string.btn_cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
			}
		});
	}

	/** The phone has a built-in IR emitter, so product type 4 can be chosen. */
	public static boolean isSupportedDevice() {
		if (instance == null) {
			return supportedDevice;
		}
		ConsumerIrManager irManager = (ConsumerIrManager) instance.getSystemService(Context.CONSUMER_IR_SERVICE);
		supportedDevice = irManager != null && irManager.hasIrEmitter() && AppUtil.isModelSupported();
		return supportedDevice;
	}

	// ---------------------------------------------------------------------------------------
	// sending IR codes
	// ---------------------------------------------------------------------------------------

	/**
	 * Sends one code through the output of MyRemocon.mode: 4 the phone's IR blaster, 5 the Wi-Fi
	 * hub, 6 the USB dongle, 0-3 the audio-jack dongle. Callable from any thread.
	 */
	public static void outputSwingRemoconData(RemoteCommand cmd) {
		if (!isSendable(cmd)) {
			return;
		}
		switch (MyRemocon.mode) {
		case 4:
			IrTransmitter.send(cmd);
			break;
		case 5:
			PacketUtil.sendWifiPacket(cmd);
			break;
		case 6:
			sendUsb(cmd);
			break;
		case 0:
		case 1:
		case 2:
		case 3:
			SignalPlayer.enqueue(cmd);
			break;
		}
	}

	/**
	 * The same for the home-screen widget and group shortcuts, which may run while the app is in
	 * the background; the hub gets the widget variant of the packet.
	 */
	public static void outputHomescreenRemoconData(RemoteCommand cmd) {
		if (MyRemocon.mode != 5) {
			outputSwingRemoconData(cmd);
		} else if (isSendable(cmd)) {
			PacketUtil.sendHomescreenPacket(cmd);
		}
	}

	/** Pauses (-2) and panel commands (13) are not IR codes; the encoders must never get them. */
	static boolean isSendable(RemoteCommand cmd) {
		if (cmd == null) {
			return false;
		}
		if (cmd.type == RemoteCommand.TYPE_PAUSE || cmd.type == RemoteCommand.TYPE_SEND_COMMAND) {
			return false;
		}
		return cmd.hasData();
	}

	/** The dongle call blocks for the length of the code, so it never runs on the UI thread. */
	static void sendUsb(final RemoteCommand cmd) {
		if (MainScreenView.instance != null) {
			MainScreenView.instance.handler.sendEmptyMessage(3);
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			new Thread(new Runnable() {
				public void run() {
					ConnectionManager.sendCommandAndWait(SerialPacket.MM_CMD_IR_SEND_DATA, cmd);
				}
			}).start();
		} else {
			ConnectionManager.sendCommandAndWait(SerialPacket.MM_CMD_IR_SEND_DATA, cmd);
		}
	}

	/**
	 * Writes the packets queued for the USB dongle (ConnectionManager.packetQueue) to the port one
	 * at a time, and hands the replies to the UI thread.
	 */
	void startUsbPump() {
		usbPumpRunning = true;
		usbPumpThread = new Thread(new Runnable() {
			public void run() {
				while (usbPumpRunning) {
					ConnectionManager session = MyRemocon.usbConnection;
					boolean open = session != null && session.isIoRunning();
					try {
						// idle slowly while no dongle port is open
						Thread.sleep(open ? 20 : 500);
					} catch (InterruptedException e) {
						continue;
					}
					if (!open) {
						continue;
					}
					SerialPacket packet = null;
					synchronized (ConnectionManager.packetQueue) {
						if (!ConnectionManager.packetQueue.isEmpty()) {
							packet = (SerialPacket) ConnectionManager.packetQueue.remove(0);
						}
					}
					if (packet != null) {
						byte[] bytes;
						if (packet.m_ConfigData != null) {
							bytes = SerialPacket.requestData(packet.m_nCmd, packet.m_ConfigData);
						} else if (packet.m_ePacket != null) {
							bytes = SerialPacket.requestData(packet.m_nCmd, packet.m_ePacket);
						} else {
							bytes = SerialPacket.requestData(packet.m_nCmd, packet.m_Packet);
						}
						if (bytes != null) {
							ConnectionManager.isBusyWrite = true;
							ConnectionManager.lastSendTime = System.currentTimeMillis();
							session.writeData(bytes);
							ConnectionManager.isBusyWrite = false;
						}
					}
					if (!ConnectionManager.receiveChunks.isEmpty() && !usbHandler.hasMessages(1)) {
						usbHandler.sendEmptyMessageDelayed(1, ConnectionManager.receiveTimeoutMs);
					}
				}
			}
		});
		usbPumpThread.start();
	}

	/**
	 * The dongle answers with frames that start with MM_RT_STX and carry the 16-byte header of the
	 * phone's packets (command, extra, payload length), then the payload. A frame marks the dongle
	 * as connected; its command and size go to the app log, and handleUsbReply does what it says.
	 */
	void readUsbReplies() {
		if (ConnectionManager.receiveChunks.isEmpty()) {
			return;
		}
		if (ConnectionManager.getPendingReceiveSize() == 0) {
			// the line is not quiet yet: look again after the quiet window
			usbHandler.sendEmptyMessageDelayed(1, ConnectionManager.receiveTimeoutMs);
			return;
		}
		byte[] data = ConnectionManager.drainReceiveBuffer();
		int i = 0;
		while (i + 16 <= data.length) {
			int marker = ((data[i] & 0xff) << 24) | ((data[i + 1] & 0xff) << 16) | ((data[i + 2] & 0xff) << 8) | (data[i + 3] & 0xff);
			if (marker != SerialPacket.MM_RT_STX) {
				i++;
				continue;
			}
			int command = data[i + 4] & 0xff;
			int length = ((data[i + 6] & 0xff) << 8) | (data[i + 7] & 0xff);
			if (i + 16 + length > data.length) {
				// cut short: the rest of the frame never came
				break;
			}
			ConnectionManager.isConnected = true;
			ConnectionManager.lastAckTime = System.currentTimeMillis();
			AppUtil.handleMessage(AppUtil.createMessage(101, String.format(Locale.US, "USB reply 0x%02X, %d bytes", command, length), 0, 0));
			byte[] payload = new byte[length];
			System.arraycopy(data, i + 16, payload, 0, length);
			handleUsbReply(command, payload);
			i += 16 + length;
		}
	}

	/**
	 * What the dongle's answers (by the command they answer) drive:
	 * 0xF1 info: the link is up (the upload screen's button follows it);
	 * 0xF2 temperature: s16 big-endian, degrees C x 100 -> top bar and temperature dialog;
	 * 0xF4 / 0xFB learn: the learned code, u16 little-endian durations in the units SerialPacket
	 * sends (0xF4 about 8 µs ticks, 0xFB carrier cycles) -> the screen waiting for it;
	 * 0xF6 EEPROM: a step of the upload is done -> wakes the upload worker;
	 * 0xF9 config read: phone number (11), PIN (4), ... -> the PIN in lastStatusText, empty when
	 * the dongle has none;
	 * 0xFA config write: stored -> PasswordDialog.
	 */
	void handleUsbReply(int command, byte[] payload) {
		switch (command) {
		case SerialPacket.MM_P2D_REQ_IR_INFO_REQ:
			if (UploadRemoconKeysActivity.instance != null && UploadRemoconKeysActivity.instance.titleBar != null) {
				UploadRemoconKeysActivity.instance.titleBar.pageGrid.sendRefresh();
			}
			break;
		case SerialPacket.MM_P2D_REQ_IR_TEMP_REQ:
			if (payload.length >= 2) {
				ConnectionManager2.timeoutFactor = (short) (((payload[0] & 0xff) << 8) | (payload[1] & 0xff)) / 100.0;
				if (MainScreenView.instance != null) {
					MainScreenView.instance.handler.sendEmptyMessage(16);
				}
				if (CommandDialog.instance != null) {
					CommandDialog.instance.updateHandler.sendEmptyMessage(1);
				}
			}
			break;
		case SerialPacket.MM_P2D_REQ_IR_READ_DATA:
		case SerialPacket.MM_P2D_REQ_UREMOCON_RX_START:
			if (payload.length >= 2) {
				ConnectionManager.isReading = false;
				int[] timings = new int[payload.length / 2];
				for (int k = 0; k < timings.length; k++) {
					int value = (payload[2 * k] & 0xff) | ((payload[2 * k + 1] & 0xff) << 8);
					timings[k] = command == SerialPacket.MM_P2D_REQ_UREMOCON_RX_START
							? (int) Math.round(value * 1e6 / 38000) : value * 8;
				}
				RemoteCommand learned = new RemoteCommand();
				learned.setTimingCode(new IrSignal3(timings, timings.length));
				deliverLearnedCode(learned);
			}
			break;
		case SerialPacket.MM_P2D_REQ_EEPROM:
			PageGridView grid = PageGridView.current;
			if (grid != null && Boolean.TRUE.equals(grid.sending) && grid.worker != null) {
				grid.worker.interrupt();
			}
			break;
		case SerialPacket.MM_P2D_REQ_CONFIG_READ:
			ConnectionManager.lastStatusText = payload.length >= 15 ? new String(payload, 11, 4).trim() : "";
			break;
		case SerialPacket.MM_P2D_REQ_CONFIG_WRITE:
			if (PasswordDialog.current != null && PasswordDialog.current.isShowing()) {
				PasswordDialog.current.handler.sendEmptyMessage(0);
			}
			break;
		}
	}

	// ---------------------------------------------------------------------------------------
	// Wi-Fi hub
	// ---------------------------------------------------------------------------------------

	/**
	 * (Re)connects to the hub chosen with ConnectionManager2.selectDevice: joins its Wi-Fi network
	 * and broadcasts the status request; the hub's answer (networkMessageHandler) brings the link
	 * up. Runs on a worker thread; callable from any thread.
	 */
	public void connectToDevice() {
		if (connecting) {
			return;
		}
		connecting = true;
		new Thread(new Runnable() {
			public void run() {
				try {
					if (!ConnectionManager2.sendLoopRunning || ConnectionManager2.sendThread == null) {
						ConnectionManager2.startThreads(MyRemoconActivity.this);
					}
					boolean joined = true;
					if (ConnectionManager2.savedSsid != null && ConnectionManager2.savedSsid.length() > 0) {
						joined = ConnectionManager2.ensureConnected(MyRemoconActivity.this, ConnectionManager2.savedSsid, ConnectionManager2.savedPassword);
					}
					if (!joined) {
						ConnectionManager2.wifiMode = 1;
						reportConnectResult(2, AppUtil.getStringRes(R.string.comment_wifiremocon27));
						return;
					}
					sendHubMessage((byte) 5, (byte) 0, idPayload(ConnectionManager2.savedId), ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
				} catch (IOException e) {
					e.printStackTrace();
					reportConnectResult(2, AppUtil.getStringRes(R.string.comment_wifiremocon25));
				} finally {
					connecting = false;
				}
			}
		}).start();
	}

	/** Sends the result to the progress dialog that WifiNoticeDialog shows while connecting. */
	void reportConnectResult(int what, String text) {
		ProgressDialog2 progress = ProgressDialog2.instance;
		if (progress != null && progress.isShowing()) {
			progress.handler.sendMessage(AppUtil.createMessage(what, text, 0, 0));
		}
	}

	/** Pushes AppUtil.tempReservation (reserved 1 = set, 0 = cancel) to the hub. */
	public void sendAnimationData() {
		if (AppUtil.tempReservation == null) {
			AppUtil.tempReservation = new ChannelInfo();
		}
		final byte[] reservation = AppUtil.tempReservation.toBytes();
		new Thread(new Runnable() {
			public void run() {
				try {
					ArrayByte payload = new ArrayByte();
					payload.write(idPayload(ConnectionManager2.savedId));
					payload.write(reservation);
					sendHubMessage(HUB_CMD_RESERVATION, (byte) 0, payload.getData(), getHubAddress(), ConnectionManager2.udpReplyPort);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Asks the hub at the saved external address (apAddressAlt:udpSendPort) for its status; the
	 * answer, or its absence after 5 s, is shown to the user.
	 */
	public void sendNetStatusRequest() {
		if (!ConnectionManager2.isNetworkConnected(this)) {
			AppUtil.showNotificationDialog(this, AppUtil.getStringRes(R.string.ext_net_status_error));
			return;
		}
		final long requestTime = System.currentTimeMillis();
		netStatusRequestTime = requestTime;
		new Thread(new Runnable() {
			public void run() {
				try {
					if (!ConnectionManager2.sendLoopRunning || ConnectionManager2.sendThread == null) {
						ConnectionManager2.startThreads(MyRemoconActivity.this);
					}
					sendHubMessage((byte) 5, (byte) 0, idPayload(ConnectionManager2.lastConnectedName),
							InetAddress.getByAddress(ConnectionManager2.apAddressAlt), ConnectionManager2.udpSendPort);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
		networkMessageHandler.postDelayed(new Runnable() {
			public void run() {
				if (netStatusRequestTime == requestTime) {
					netStatusRequestTime = 0;
					AppUtil.showNotificationDialog(MyRemoconActivity.this, AppUtil.getStringRes(R.string.ext_net_status_error));
				}
			}
		}, 5000);
	}

	/** Hub id as the hub messages carry it: one length byte, then the characters. */
	static byte[] idPayload(String id) {
		ArrayByte payload = new ArrayByte();
		if (id == null) {
			id = "";
		}
		payload.writeByte(id.length());
		payload.write(id.getBytes());
		return payload.getData();
	}

	/** Where hub commands go: the hub's address, or the broadcast address for protocol 0 or no address. */
	static InetAddress getHubAddress() throws IOException {
		byte[] address = ConnectionManager2.defaultApAddress;
		if (ConnectionManager2.protocolVersion == 0 || (address[0] == 0 && address[1] == 0 && address[2] == 0 && address[3] == 0)) {
			return ConnectionManager2.getBroadcastAddress();
		}
		return InetAddress.getByAddress(address);
	}

	static void sendHubMessage(byte command, byte subCommand, byte[] payload, InetAddress address, int port) {
		RemoteMessage message = new RemoteMessage(command, subCommand, payload);
		message.setTarget(address, port);
		ConnectionManager2.sendQueue.add(message);
		if (ConnectionManager2.sendThread != null) {
			ConnectionManager2.sendThread.interrupt();
		}
	}

	/**
	 * Replies of the hub; each begins with the hub's id (length byte + characters):
	 * 0x15/1 search answer (id, ip[4]) -> discoveredList;
	 * 0x15/0 status (id, ip[4], s16 temperature x 100, u8 firmware, u8 protocol) -> link up, temperature;
	 * 0x12/0 or /1 registration ok or failed (id, ip[4]) -> device list, the waiting dialog;
	 * 0x14/0 learned code (id, u16 n, u16 carrier kHz, n x u16 durations in carrier cycles) -> learnHandler;
	 * 0x13, 0x16, 0x17 (id) IR code sent, firmware update and reservation accepted.
	 */
	void handleHubReply(RemoteMessage reply) {
		if (reply.command == -1 || reply.payload == null) {
			return;
		}
		try {
			ArrayByte in = new ArrayByte(reply.payload);
			in.setPosition(0);
			String hubId = readId(in);

			switch (reply.command) {
			case HUB_REPLY_STATUS: {
				byte[] ip = new byte[4];
				in.read(ip);
				if (reply.subCommand == 1) {
					if (ConnectionManager2.discoveredList == null) {
						ConnectionManager2.discoveredList = new ArrayList<String>();
					}
					if (!ConnectionManager2.discoveredList.contains(hubId)) {
						ConnectionManager2.discoveredList.add(hubId);
					}
					break;
				}
				short temperature = in.readShort();
				int firmware = in.readByte() & 0xff;
				int protocol = in.readByte() & 0xff;

				if (netStatusRequestTime != 0 && hubId.equals(ConnectionManager2.lastConnectedName)) {
					netStatusRequestTime = 0;
					AppUtil.showNotificationDialog(this, AppUtil.getStringRes(R.string.comment_wifinotice6) + " " + hubId);
				}
				if (ConnectionManager2.savedId.length() == 0 || !hubId.equals(ConnectionManager2.savedId)) {
					break;
				}
				boolean wasUp = ConnectionManager2.wifiApFlag;
				ConnectionManager2.wifiApFlag = true;
				ConnectionManager2.lastReceiveTime = 0;
				ConnectionManager2.defaultApAddress = ip;
				ConnectionManager2.timeoutFactor = temperature / 100.0;
				ConnectionManager2.sequenceNumberAlt = (short) firmware;
				if (protocol > 0) {
					ConnectionManager2.protocolVersion = (byte) protocol;
				}
				if (MainScreenView.instance != null) {
					MainScreenView.instance.handler.sendEmptyMessage(13);
					MainScreenView.instance.handler.sendEmptyMessage(16);
				}
				if (CommandDialog.instance != null) {
					CommandDialog.instance.updateHandler.sendEmptyMessage(1);
				}
				if (!wasUp) {
					reportConnectResult(1, AppUtil.getStringRes(R.string.comment_wifinotice6) + " " + hubId);
				}
				break;
			}
			case HUB_REPLY_REGISTER: {
				byte[] ip = new byte[4];
				in.read(ip);
				boolean ok = reply.subCommand == 0;
				if (ok) {
					registerHub(hubId, ip);
				}
				String text = ok ? AppUtil.getStringRes(R.string.comment_wifinotice6) + " " + hubId
						: AppUtil.getStringRes(R.string.comment_wifiremocon25);
				if (LoadingDialog.active && LoadingDialog.instance != null) {
					LoadingDialog.instance.resultHandler.sendMessage(AppUtil.createMessage(0, text, ok ? 0 : 1, 0));
				} else if (NoticeDialog.shown && NoticeDialog.instance != null) {
					NoticeDialog.instance.resultHandler.sendMessage(AppUtil.createMessage(0, text, ok ? 0 : 1, 0));
				}
				break;
			}
			case HUB_REPLY_LEARN: {
				int count = in.readUShort();
				int carrierKHz = in.readUShort();
				if (carrierKHz <= 0 || count <= 0) {
					break;
				}
				int[] timings = new int[count];
				for (int i = 0; i < count; i++) {
					timings[i] = (int) Math.round(in.readUShort() * 1000.0 / carrierKHz);
				}
				IrSignal3 signal = new IrSignal3(timings, count);
				signal.carrierFrequency = carrierKHz * 1000;
				RemoteCommand learned = new RemoteCommand();
				learned.setTimingCode(signal);
				deliverLearnedCode(learned);
				break;
			}
			case HUB_REPLY_FIRMWARE:
				AppUtil.logInfo("Wi-Fi hub " + hubId + " accepted the firmware update");
				break;
			case HUB_REPLY_SENT:
			case HUB_REPLY_RESERVATION:
				AppUtil.logInfo("Wi-Fi hub " + hubId + " accepted command " + (reply.command - 0x10));
				break;
			default:
				AppUtil.logInfo("Wi-Fi hub reply " + reply.command + "/" + reply.subCommand + " from " + hubId);
				break;
			}
		} catch (RuntimeException e) {
			// a reply too short for its fields
			Log.w(TAG, "bad hub reply " + reply.command + "/" + reply.subCommand, e);
		}
	}

	static String readId(ArrayByte in) {
		int length = in.readByte() & 0xff;
		byte[] id = new byte[length];
		in.read(id);
		return new String(id);
	}

	/**
	 * A hub registered with the router data the setup dialog left in ConnectionManager2 (name =
	 * hub id, hubNumber = hub number, homeSsid = router SSID, password = its password, hubName = the user's
	 * label); it becomes the selected, connected hub.
	 */
	void registerHub(String hubId, byte[] ip) {
		if (ConnectionManager2.deviceMap == null) {
			ConnectionManager2.loadDeviceList();
		}
		DeviceInfo info = new DeviceInfo();
		info.setName(hubId);
		info.setHubNumber(ConnectionManager2.savedHubNumber);
		info.setHomeSsid(ConnectionManager2.savedSsid);
		info.setPassword(ConnectionManager2.savedPassword);
		info.setHubName(ConnectionManager2.savedHubName);
		ConnectionManager2.deviceMap.put(hubId, info);
		ConnectionManager2.saveDeviceList();
		if (ConnectionManager2.savedSsid.length() > 0) {
			AppUtil.saveStringPref(ConnectionManager2.savedSsid, ConnectionManager2.savedPassword);
		}
		ConnectionManager2.selectDevice(hubId);
		ConnectionManager2.defaultApAddress = ip;
		ConnectionManager2.wifiApFlag = true;
		ConnectionManager2.lastReceiveTime = 0;
		if (MainScreenView.instance != null) {
			MainScreenView.instance.handler.sendEmptyMessage(13);
		}
	}

	// ---------------------------------------------------------------------------------------
	// learning
	// ---------------------------------------------------------------------------------------

	/** The screen that waits for learned codes (null = nobody); each arrives as what 1, arg1 0, obj RemoteCommand. */
	public void setMessageHandler(Handler handler) {
		learnHandler = handler;
	}

	void deliverLearnedCode(RemoteCommand command) {
		Handler target = learnHandler;
		if (target != null) {
			target.sendMessage(AppUtil.createMessage(1, command, 0, 0));
		}
	}

	// ---------------------------------------------------------------------------------------
	// voice
	// ---------------------------------------------------------------------------------------

	/** Continuous voice control: saying a group's name sends that group. */
	public void startVoiceRecognition() {
		if (voice != null) {
			voice.destroy();
		}
		voicePaused = false;
		voice = new TimerState(this, this);
		TimerState.startService(this);
		MyRemocon.voiceActive = true;
		if (MainScreenView.instance != null) {
			MainScreenView.instance.handler.sendEmptyMessage(13);
		}
	}

	public void stopVoiceRecognition() {
		if (voice != null) {
			voice.destroy();
			voice = null;
		}
		voicePaused = false;
		if (MyRemocon.voiceActive || TimerState.serviceActive) {
			TimerState.stopService(this);
		}
		MyRemocon.voiceActive = false;
		if (MainScreenView.instance != null) {
			MainScreenView.instance.handler.sendEmptyMessage(13);
		}
	}

	@Override
	public void onResults(ArrayList results) {
		if (results == null) {
			return;
		}
		GroupData groups = AppUtil.getGroupSettings();
		for (Object phrase : results) {
			if (phrase == null) {
				continue;
			}
			final ArrayList buttons = groups.findEntryByKeyword(phrase.toString());
			if (buttons != null && buttons.size() > 0) {
				new Thread(new Runnable() {
					public void run() {
						AppUtil.sendCommandsWithDelay(buttons);
					}
				}).start();
				return;
			}
		}
	}

	/** One spoken phrase for a dialog (type 1: a group name for RemoconGroupDialog). */
	public void startVoiceIntent(int type) {
		if (MyRemocon.voiceActive) {
			stopVoiceRecognition();
		}
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, Locale.getDefault().getLanguage().trim());
		intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().getLanguage().trim());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, AppUtil.getStringRes(R.string.voice_rec_question));
		try {
			startActivityForResult(intent, REQUEST_VOICE + type);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------------------------------
	// feedback, analytics
	// ---------------------------------------------------------------------------------------

	/** Key feedback: vibrates for ms unless switched off in the settings (pref vibrationval 0). */
	public void vibrate2(int ms) {
		if (AppUtil.getIntPrefOrDefault("vibrationval", 1) == 0) {
			return;
		}
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(ms);
		}
	}

	/** Key feedback of the ordinary key panel; the same vibration (a click sound would go out through the audio-jack dongle). */
	public void playSound(int ms) {
		vibrate2(ms);
	}

	public FirebaseAnalytics getFirebaseAnalytics() {
		if (firebaseAnalytics == null) {
			firebaseAnalytics = FirebaseAnalytics.getInstance(this);
		}
		return firebaseAnalytics;
	}

	// ---------------------------------------------------------------------------------------
	// pickers and sub-screens
	// ---------------------------------------------------------------------------------------

	void startFileBrowser(int requestCode, String folder, int endingType) {
		AppUtil.commandSent = 1;
		AppUtil.retryCount = 0;
		Intent intent = new Intent(this, FileBrowserActivity.class);
		intent.putExtra("path", folder);
		intent.putExtra("EndingType", endingType);
		startActivityForResult(intent, requestCode);
	}

	void startGallery(int code) {
		AppUtil.commandSent = 1;
		AppUtil.retryCount = 0;
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		try {
			startActivityForResult(intent, REQUEST_GALLERY + code);
		} catch (ActivityNotFoundException e) {
			Intent content = new Intent(Intent.ACTION_GET_CONTENT);
			content.setType("image/*");
			try {
				startActivityForResult(content, REQUEST_GALLERY + code);
			} catch (ActivityNotFoundException e2) {
				e2.printStackTrace();
			}
		}
	}

	/** A picked picture as a file the crop screens and AppUtil.loadScaledBitmap can read. */
	String copyPickedImage(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		File file = new File(getCacheDir(), "picked_image");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException e) {
			}
		}
	}

	/** Selects the remocon at index in the list (refreshing it) and lets the key panel follow. */
	void refreshRemoconList(int index) {
		if (RemoconPanel2.instance != null) {
			RemoconPanel2.instance.handler.sendMessage(AppUtil.createMessage(100, null, index, 0));
		} else {
			MyRemocon.selectRemocon(index);
			MyRemocon.sendMessage(1);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		instance = this;
		activity = this;

		if (requestCode >= REQUEST_CUT) {
			onCutResult(requestCode - REQUEST_CUT, resultCode, data);
			return;
		}
		if (requestCode >= REQUEST_GALLERY) {
			if (resultCode == RESULT_OK && data != null) {
				onPicturePicked(requestCode - REQUEST_GALLERY, copyPickedImage(data.getData()));
			}
			return;
		}

		switch (requestCode) {
		case 5:
		case 16:
		case 29:
		case 41:
		case 42:
		case 43:
		case 44: {
			String path = data == null ? null : data.getStringExtra("filepath");
			if (resultCode == RESULT_OK && path != null && path.length() > 0) {
				onFilePicked(requestCode, path);
			}
			break;
		}
		case REQUEST_DETECT_KEYS:
			if (resultCode == RESULT_OK && RemoconMakingDialog.instance != null) {
				RemoconMakingDialog.instance.messageHandler.sendEmptyMessage(3);
			}
			break;
		case REQUEST_LEARN_KEYS:
			// the learn screen worked on a copy of the current remocon
			if (resultCode == RESULT_OK) {
				MyRemocon.copyRemocon(MyRemocon.getCurrentRemocon(), MyRemocon.getOrCreateRemocon());
				MyRemocon.setSelectedRemocon(null);
				refreshRemoconList(MyRemocon.currentRemoconId);
				backupStore();
			} else {
				MyRemocon.setSelectedRemocon(null);
			}
			break;
		case REQUEST_MAKE_NEW:
			if (resultCode == RESULT_OK) {
				MyRemocon.getStore().append(MyRemocon.getOrCreateRemocon());
				refreshRemoconList(MyRemocon.getRemoconCount() - 1);
				backupStore();
			}
			MyRemocon.setSelectedRemocon(null);
			break;
		case REQUEST_DATA_TRANSFER:
			// received remocons were added straight to the store
			refreshRemoconList(MyRemocon.currentRemoconId);
			backupStore();
			break;
		default:
			if (requestCode > REQUEST_VOICE && requestCode < REQUEST_VOICE + 10) {
				ArrayList<String> results = data == null ? null : data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				if (resultCode == RESULT_OK && results != null && results.size() > 0
						&& requestCode == REQUEST_VOICE + 1 && RemoconGroupDialog.instance != null) {
					RemoconGroupDialog.instance.resultHandler.sendMessage(AppUtil.createMessage(2, results.get(0), 0, 0));
				}
			}
			break;
		}
	}

	void onFilePicked(int code, String path) {
		switch (code) {
		case 5:
			// a whole list (.rmg): replaces the current one
			MyRemocon.restoreRemocon(path);
			refreshRemoconList(MyRemocon.currentRemoconId);
			backupStore();
			break;
		case 16:
			// one remocon (.myk): appended and selected
			if (MyRemocon.getRemoconCount() >= MyRemocon.maxCount) {
				updateHandler.sendEmptyMessage(2);
				break;
			}
			MyRemocon.importRemocon(path);
			refreshRemoconList(MyRemocon.getRemoconCount() - 1);
			backupStore();
			break;
		case 29:
			if (LircRemoconDialog.instance != null) {
				LircRemoconDialog.instance.messageHandler.sendMessage(AppUtil.createMessage(0, path, 0, 0));
			}
			break;
		case 41:
			if (RemoconGroupDialog.instance != null) {
				RemoconGroupDialog.instance.resultHandler.sendMessage(AppUtil.createMessage(0, path, 0, 0));
			}
			break;
		case 42:
			if (DelayedReservationDialog.instance != null) {
				DelayedReservationDialog.instance.loadHandler.sendMessage(AppUtil.createMessage(0, path, 0, 0));
			}
			break;
		case 43:
			if (PeriodReservationDialog.instance != null) {
				PeriodReservationDialog.instance.handler.sendMessage(AppUtil.createMessage(0, path, 0, 0));
			}
			break;
		case 44:
			if (CommandDialog.instance != null) {
				CommandDialog.instance.updateHandler.sendMessage(AppUtil.createMessage(0, path, 0, 0));
			}
			break;
		}
	}

	void onPicturePicked(int code, String path) {
		if (path == null) {
			return;
		}
		switch (code) {
		case 2: {
			Bitmap picture = AppUtil.loadScaledBitmap(path);
			if (picture != null && ButtonEditDialog.instance != null) {
				ButtonEditDialog.instance.handler.sendMessage(AppUtil.createMessage(0, picture, 0, 0));
			}
			break;
		}
		case 19: {
			Bitmap picture = AppUtil.loadScaledBitmap(path);
			if (picture != null && RemoconPanel2.instance != null) {
				RemoconPanel2.instance.handler.sendMessage(AppUtil.createMessage(4, picture, 0, 0));
			}
			break;
		}
		case 11:
		case 13: {
			// front / side picture of a remocon: cut out the part to use first
			Intent intent = new Intent(this, BitmapCutRemoconActivity.class);
			intent.putExtra("path", path);
			startActivityForResult(intent, REQUEST_CUT + code);
			break;
		}
		case 21: {
			// a remocon made from a picture: place its buttons on it
			Intent intent = new Intent(this, BitmapCutAndDisplayActivity.class);
			intent.putExtra("path", path);
			startActivityForResult(intent, REQUEST_CUT + code);
			break;
		}
		}
	}

	void onCutResult(int code, int resultCode, Intent data) {
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (code) {
		case 11:
		case 13: {
			String path = data == null ? null : data.getStringExtra("path");
			Bitmap picture = path == null ? null : BitmapFactory.decodeFile(path);
			if (picture != null && RemoconEditDialog.currentEditor != null) {
				RemoconEditDialog.currentEditor.messageHandler.sendMessage(AppUtil.createMessage(0, picture, 0, 0));
			}
			break;
		}
		case 21:
			if (RemoconMakingDialog.instance != null) {
				RemoconMakingDialog.instance.messageHandler.sendEmptyMessage(3);
			}
			break;
		}
	}

	/** showDialog(1): the progress of a remocon download, fed by downloadHandler what 0. */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1) {
			downloadDialog = new ProgressDialog(this);
			downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			downloadDialog.setTitle(AppUtil.getStringRes(R.string.download));
			downloadDialog.setMax(1000);
			downloadDialog.setCancelable(false);
			return downloadDialog;
		}
		return super.onCreateDialog(id);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 1 && downloadDialog != null) {
			downloadDialog.setProgress(0);
		}
	}

	// ---------------------------------------------------------------------------------------
	// launch intents, keys, life cycle
	// ---------------------------------------------------------------------------------------

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleLaunchIntent(intent, false);
	}

	/**
	 * The widget's BTN_ACTION: EXTRA_ITEM 0 only brings the app forward, 1 started the app (the
	 * splash ends the launch with permissionHandler what 9), 2 the hot remocon is empty (show it),
	 * 3 there is no group yet (open the group editor). The launcher and the widget's home button
	 * bring the app back into normal use.
	 */
	void handleLaunchIntent(Intent intent, boolean starting) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (ACTION_BTN.equals(action)) {
			int item = intent.getIntExtra(EXTRA_ITEM, -1);
			switch (item) {
			case 1:
				if (starting) {
					Intent loading = new Intent(this, LoadingActivity.class);
					loading.setAction(ACTION_BTN);
					startActivity(loading);
				}
				break;
			case 2:
				if (MainScreenView.instance != null) {
					MainScreenView.instance.handler.sendMessage(AppUtil.createMessage(6, null, 0, 0));
				}
				break;
			case 3: {
				Dialog dialog = RemoconGroupDialog.getInstance(this);
				dialog.show();
				dialog.setCancelable(false);
				break;
			}
			}
		} else if (!starting && (ACTION_GO_HOME.equals(action) || Intent.ACTION_MAIN.equals(action))) {
			MyRemocon.pendingChange = false;
		}
	}

	@Override
	public void onBackPressed() {
		if (isMainMenuShown()) {
			showMainMenu(false);
			return;
		}
		if (ExitDialog.instance == null || !ExitDialog.instance.isShowing()) {
			new ExitDialog(this).show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMainMenu(!isMainMenuShown());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		AppUtil.sendLoginEvent(1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
		activity = this;

		// back in front: reservations no longer need the notification
		if (BookingService.foregroundActive) {
			startBookingService("ACTION_STOP_FOREGROUND_SERVICE");
		}

		if (voicePaused && MyRemocon.voiceActive) {
			voicePaused = false;
			voice = new TimerState(this, this);
		}
		if (MainScreenView.instance != null) {
			MainScreenView.instance.handler.sendEmptyMessage(13);
			MainScreenView.instance.handler.sendEmptyMessage(8);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		backupStore();

		if (MyRemocon.widgetEnabled) {
			// the widget lists the hot remocon from its own copy
			MyRemocon.saveWidgetFile("hotremocon.myk.pdf", MyRemocon.getRemoconById(RemoconPanel2.REMOCON_HOT));
			Intent refresh = new Intent(this, RemoconAppWidgetProvider.class);
			refresh.setAction(ACTION_REFRESH_WIDGET);
			refresh.putExtra(EXTRA_ITEM, 1);
			sendBroadcast(refresh);
			MyRemocon.widgetEnabled = false;
		}

		if (DragLayout.isAnyActive()) {
			startBookingService("ACTION_START_FOREGROUND_SERVICE");
		}

		// voice mode 0 listens only while the app is in front
		if (MyRemocon.voiceActive && MyRemocon.voiceMode != 1 && voice != null) {
			voice.destroy();
			voice = null;
			voicePaused = true;
		}
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			try {
				unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
			}
			receiver = null;
		}
		if (MyRemocon.voiceActive || voice != null) {
			stopVoiceRecognition();
		}
		usbPumpRunning = false;
		if (usbPumpThread != null) {
			usbPumpThread.interrupt();
			usbPumpThread = null;
		}

		// reservations keep sending after the app is closed, through the hub threads and the
		// booking service
		if (!DragLayout.isAnyActive()) {
			ConnectionManager2.stopThreads(this);
			stopOutputs();
			startBookingService("ACTION_STOP_NETWORK_SERVICE");
			startBookingService("ACTION_STOP_SERVICE");
			if (MyRemocon.usbConnection != null) {
				MyRemocon.usbConnection.closeAll();
			}
			if (usbExecutor != null) {
				usbExecutor.shutdown();
			}
		}

		// the audio-jack dongle turned the media volume up: give the user's volume back
		if (audioManager != null && MyRemocon.mode >= 0 && MyRemocon.mode <= 3
				&& audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == maxVolume && currentVolume < maxVolume) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
		}

		if (codeDatabase != null) {
			codeDatabase.close();
		}
		if (instance == this) {
			instance = null;
			activity = null;
		}
		super.onDestroy();
	}

	void startBookingService(String action) {
		try {
			Intent intent = new Intent(this, BookingService.class);
			intent.setAction(action);
			startService(intent);
		} catch (RuntimeException e) {
			// not allowed while the app is in the background
			e.printStackTrace();
		}
	}
}
