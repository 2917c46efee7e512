/*
 * Builds the remote control screen and turns key presses into pulse-timing commands. A press
 * reaches handler as message 3 or 5 and goes through executeAndLogBits or executeWithValue, which
 * pick one static frame builder by the command's remoconId and type. buildCommand then turns the
 * frames into a RemoteCommand, which is sent according to MyRemocon.mode. The builders treat
 * RemoconData.valueMap as the current value of every key: they step or reset the pressed key, copy
 * the base signals, overwrite bit fields from each selected image's IrFrame list and add a
 * checksum specific to each family. The panel stacks a status bar, a scrolling RemoconCanvas whose
 * buttons can be dragged, and a row of four stored shortcut buttons, and keeps two overlay windows
 * for the drag image.
 */
package com.lorvania.sremoconlite;
import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Vertical layout that stacks, in this order, a status panel chosen by device type, the scrolling
 * RemoconCanvas of buttons and the PageButtonPanel shortcut row; refreshLayout rebuilds that order
 * from the current remocon. The builders are static and work only on the RemoconData they are
 * given, while the handlers bind them to this panel's remoconData and to MyRemocon's send path.
 */
class ExtraKeyPanel extends LinearLayout implements HotkeyDialog.KeyCallback {

   // Scroll view that leaves touch events to the owner panel while it is dragging.
   public class InterceptScrollView extends ScrollView {
      /**
       * The panel whose own intercept result is consulted during a drag; init sets it right after
       * creating the scroll view.
       */
      ExtraKeyPanel owner;

      public InterceptScrollView(Context context) {
         super(context);
      }

      @Override
      public boolean onInterceptTouchEvent(MotionEvent event) {
         // During a drag the scroll view only intercepts when the owner does too. Returning false
         // otherwise keeps the later move and up events flowing to the canvas, whose handleTouch
         // drives the drag image and its own auto-scroll.
         if (ExtraKeyPanel.this.dragging && !owner.onInterceptTouchEvent(event)) {
            return false;
         }
         return super.onInterceptTouchEvent(event);
      }
   }

	/**
	 * Last panel built; the constructor sets it after init. ButtonPanel reads it to decide whether
	 * the save button can show, and the hotkey button passes it to HotkeyDialog as the result
	 * callback.
	 */
	public static ExtraKeyPanel instance = null;
   /**
    * Rolling counter in 0..3 shared by buildPacket and processKey; each advances it once per call
    * before anything else, even for a null button. For extraInt 103 remocons the new value picks
    * the high nibble of the first byte. Example: three calls from 0 leave 3, and the next one
    * wraps to 0.
    */
   public static int cycle;
   /**
    * Both offsets are fixed when the class is initialised, so a later change to
    * MyRemocon.usableHeight does not reach them.
    */
   private static final int baseOffset = MyRemocon.usableHeight - 140;
   private static int baseOffsetCopy = MyRemocon.usableHeight - 140;
   /**
    * Button canvas; it lives inside scrollView and is added there again on every refreshLayout.
    */
   RemoconCanvas panel;
   /**
    * Obtained in setupOverlay and used to add and move the two overlay windows.
    */
   WindowManager windowManager;
   /**
    * Window parameters of topImage; overlayParams starts as a copy of them.
    */
   WindowManager.LayoutParams layoutParams;
   /**
    * Window parameters of bottomImage; handleTouch rewrites x and y on each move so the snapshot
    * follows the finger.
    */
   WindowManager.LayoutParams overlayParams;
   /**
    * Holds the canvas child index found under ACTION_DOWN, or -1 when there is none. ACTION_UP
    * uses it as the drag source and as the first index of a swap.
    */
   int touchX;
   int touchY;
	boolean attached = false;
	boolean dragging = false;
   int downX;
   int downY;
   int moveCount;
   public Context context = null;
   ImageView touchImage = null;
   ImageView topImage = null;
   public String[] labels = null;
   RemoconButtonAdapter adapter = null;
   ButtonPanel buttonPanel = null;
   InfoPanel fanPanel = null;
   PageButtonPanel bottomPanel = null;
   MyRemocon remocon = null;
   InterceptScrollView scrollView = null;
   RemoconData remoconLayout = null;
	// ETC.
	final String label = "^[0-9]*$";
	private Integer[] drawableIds = new Integer[]{
			R.drawable.mode_cool_off,
			R.drawable.mode_cool_on,
			R.drawable.mode_fan_off,
			R.drawable.mode_fan_on,
			R.drawable.mode_dry_off,
			R.drawable.mode_dry_on,
			R.drawable.mode_heat_off,
			R.drawable.mode_heat_on,
			R.drawable.mode_auto_off,
			R.drawable.mode_auto_on,
			R.drawable.swing_lr_off,
			R.drawable.swing_lr_on,
			R.drawable.swing_updown_off,
			R.drawable.swing_updown_on,
			R.drawable.fan_auto,
			R.drawable.fan_0,
			R.drawable.fan_1,
			R.drawable.fan_2,
			R.drawable.fan_3,
			R.drawable.fan_4,
			R.drawable.t18_on,
			R.drawable.t19_on,
			R.drawable.t20_on,
			R.drawable.t21_on,
			R.drawable.t22_on,
			R.drawable.t23_on,
			R.drawable.t24_on,
			R.drawable.t25_on,
			R.drawable.t26_on,
			R.drawable.t27_on,
			R.drawable.t28_on,
			R.drawable.t29_on,
			R.drawable.t30_on,
			R.drawable.mode_airfresh_on,
			R.drawable.fan_shape,
			R.drawable.fan_01,
			R.drawable.fan_02,
			R.drawable.fan_03,
			R.drawable.fan_04,
			R.drawable.fan_05,
			R.drawable.fan_06,
			R.drawable.fan_07,
			R.drawable.fan_08,
			R.drawable.fan_09,
			R.drawable.fan_10,
			R.drawable.fan_11,
			R.drawable.fan_12,
			R.drawable.fan_13,
			R.drawable.fan_14,
			R.drawable.fan_15,
			R.drawable.fan_16,
			R.drawable.fan_17,
			R.drawable.fan_18,

			R.drawable.humidity_30,
			R.drawable.humidity_35,
			R.drawable.humidity_40,
			R.drawable.humidity_45,
			R.drawable.humidity_50,
			R.drawable.humidity_55,
			R.drawable.humidity_60,
			R.drawable.humidity_65,
			R.drawable.humidity_70,

			R.drawable.fan_shape_01,
			R.drawable.fan_shape_02,
			R.drawable.fan_shape_03
	};

	int[] icon_a = {drawableIds[0], drawableIds[1]};
	int[] icon_b = {drawableIds[2], drawableIds[3]};
	int[] icon_air = {drawableIds[33], drawableIds[33]};
	int[] icon_c = {drawableIds[4], drawableIds[5]};
	int[] icon_d = {drawableIds[6], drawableIds[7]};
	int[] icon_f = {drawableIds[8], drawableIds[9]};
	int[] icon_g = {drawableIds[10], drawableIds[11]};
	int[] icon_h = {drawableIds[12], drawableIds[13]};
	int[] icon_i = {drawableIds[14], drawableIds[15], drawableIds[16], drawableIds[17], drawableIds[18], drawableIds[19]};
	int[] icon_i2 = {drawableIds[14], drawableIds[35], drawableIds[36], drawableIds[37], drawableIds[38], drawableIds[39], drawableIds[40], drawableIds[41], drawableIds[42], drawableIds[43], drawableIds[44], drawableIds[45], drawableIds[46], drawableIds[47],drawableIds[48], drawableIds[49], drawableIds[50], drawableIds[51], drawableIds[52]};
	int[] icon_j = {drawableIds[20], drawableIds[21], drawableIds[22], drawableIds[23], drawableIds[24], drawableIds[25], drawableIds[26], drawableIds[27], drawableIds[28], drawableIds[29], drawableIds[30], drawableIds[31], drawableIds[32]};
	int[] icon_humidity = {drawableIds[53], drawableIds[54], drawableIds[55], drawableIds[56], drawableIds[57], drawableIds[58], drawableIds[59], drawableIds[60], drawableIds[61]};
	int[] icon_fan_shape = {drawableIds[62], drawableIds[63], drawableIds[64]};
   int[] colorA = icon_a;
   int[] colorB = icon_b;
   int[] airFreshIds = icon_air;
   int[] colorD = icon_c;
   int[] heatButtonIds = icon_d;
   int[] autoButtonIds = icon_f;
   int[] fanSpeedIds = icon_i2;
   int[] colOffsets = icon_humidity;
   int[] cellSizes = icon_fan_shape;
   int[] iconsSwing = icon_j;
   int[] iconsWind;
   int[] iconsMode;
   int[] iconsTimer;
	int[] iconC = icon_g;
	int[] iconD = icon_h;
	int[] fanLevelIds = icon_i;
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
    ImageView bottomImage = null;
    boolean extraPressed = false;
    int touchSlop;
    RemoconData remoconData = null;
	boolean moving;
	int channelIndex;
	int columnCount;
	int iconIndex;
	
	int screenWidth;
	int screenHeight;
	int startX;
	int startY;
	int pageIndex;
	ImageView imageView = null;
	int[] extraButtonIds;
	Handler callbackHandler;

	ExtraKeyPanel(Context context) {
		super(context);
		this.context = context;
		init(context);
		instance = this;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (!MyRemocon.useMode) {
						dragging = true;
					}
					break;
				case 1:
					refreshButtons();
					break;
				case 2:
						bottomPanel.refreshButtons();
					break;
				case 3:
					RemoconButton2 btn = (RemoconButton2) msg.obj;
					RemoconButton ref = btn.remoconButton;
					int button = ref.flags & 0xff;
					// ref is dereferenced on the line above, so a null RemoconButton would already
					// have thrown before this check.
					if (ref != null) {
						if (remoconData.imageMap != null) {
							if (remoconData.imageMap.get(button) != null && remoconData.imageMap.get(button).length > 2 && remoconData.extraInt != 10101) {
								// several images are stored for this key: let the user pick one
								new IconGridDialog(ExtraKeyPanel.this.context, remoconData, btn.remoconButton).show();
							} else {
								SignalData[] tmp = executeAndLogBits(remoconData, btn.remoconButton);
								if (tmp != null) {
									RemoteCommand cmd = buildCommand(remoconData, tmp);
									if (cmd != null) {
										if(cmd.type != RemoteCommand.TYPE_NO_COMMAND){
											if(MyRemocon.mode == 5) {
												if (!ConnectionManager2.wifiApFlag) {
													if(ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
														MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
														break;
													}
													if (ConnectionManager2.connectRequested) {
														if (ConnectionManager2.deviceMap.size() > 0) {
															if (ConnectionManager2.deviceMap.size() == 1) {
																if (ConnectionManager2.selectDevice(ConnectionManager2.getDeviceNames().get(0))) {
																	LocationManager locationManager = (LocationManager) MyRemoconActivity.instance.getSystemService(Context.LOCATION_SERVICE);
																	if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
																		MyRemoconActivity.instance.showGpsPermissionDialog();
																		break;
																	}
																	if(!ConnectionManager2.isSsidVisible(MyRemoconActivity.instance,ConnectionManager2.savedId)){
																		new AlertDialog.Builder(MyRemoconActivity.instance).setIcon(R.drawable.icon)
																				.setTitle(AppUtil.getStringRes(R.string.notification))
																				.setMessage(AppUtil.getStringRes(R.string.comment_wifiremocon19))
																				.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener(){
																					@Override
																					public void onClick(DialogInterface dialog, int which) {
																						dialog.dismiss();
																					}
																				}).show();
																		break;
																	}else {
																		Log.d("voice_network", "RequestConnectionToDev airconFrameLayout start");
																		MyRemoconActivity.instance.connectToDevice();
																	}
																}else {
																	WifiNoticeDialog dialog = new WifiNoticeDialog(MyRemoconActivity.instance);
																	dialog.show();
																}
															} else {
																WifiNoticeDialog dialog = new WifiNoticeDialog(MyRemoconActivity.instance);
																dialog.show();
															}
														} else {
															ConnectionManager2.showLoadingDialog(context);
														}
													}
												} else {
													MyRemoconActivity.outputSwingRemoconData(cmd);
												}
											}else{
												if (MyRemocon.mode == 4) {
													if (!IrTransmitter.queue.isEmpty()) {
														break;
													}
												} else if(MyRemocon.mode != 6){
													if(android.os.Build.MODEL.contains("SM-G720")){
														MyRemoconActivity.jackDonglePlugged = true;
														MyRemocon.useDefault = true;
													}
													if (!MyRemoconActivity.jackDonglePlugged) {
														AppUtil.showDongleDialog(context);
														break;
													} else if(!SignalPlayer.sampleQueue.isEmpty()) {
														break;
													}
												}
												MyRemoconActivity.outputSwingRemoconData(cmd);
											}
										}

										MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);

										RemoconButton br = new RemoconButton();
										br.setExtra(cmd);
										// helper 에 출력한 명령에 대한 데이터(cmd)를 담아 놓음.
										RemoconButton2 rb = new RemoconButton2(context);
										rb.setRemoconBtn(br);
										MyRemocon.helper = rb;
									}

									Message m = new Message();
									m.what = 5;
									m.obj = btn.remoconButton.getName();
									uiHandler.sendMessage(m);
									switch (button) {
										case 1:
											refreshButtons();
											break;
										case 26:
											refreshButtons();
											break;
										case 4:
										case 5:
										case 6:
										case 7:
										case 8:
											refreshButtons();
											break;
										default:
											break;
									}

									if(btn.remoconButton.selected){
										refreshButtons();
										btn.remoconButton.selected = false;
									}
								}
							}
						}
					}
					break;

				case 4:
					boolean updated = false;
					if(msg.arg1 == 0) {
						RemoconButton[] btns = (RemoconButton[]) msg.obj;
						for (int i = 0; i < 4; ++i) {
							int x = i / 4;
							int y = i % 4;
							RemoconButton br = btns[i];
							if (br != null) {
								if (btns[i] != null) {
									br = btns[i].copy();
								} else {
									br = new RemoconButton();
								}

								remoconData.putPadded(x + 28, y, br);
								if (labels != null) {
									// The name goes on the copy stored in remoconData.
									if (labels[i] != null && labels[i].length() > 0) {
										br.setName(labels[i]);
									}
								}
							}
						}
						updated = true;
					}else if(msg.arg1 == 1) {
						byte b[] = (byte []) msg.obj;
						for(int i = 0; i < 5; ++i){
							if(b[i] == 1) {
								int x = i / 4;
								int y = i % 4;
								RemoconButton br = new RemoconButton();
								remoconData.putPadded(x + 28, y, (br));
								updated = true;
							}
						}
					}else if(msg.arg1 == 2){
						RemoteCommand b[] = (RemoteCommand []) msg.obj;
						for(int i = 0; i < 4; ++i){
							RemoteCommand cmd = b[i];
							if(cmd != null && cmd.hasData()){
								int x = i/4;
								int y = i%4;
								RemoconButton br = remoconData.getOrCreate(x + 28, y);
								if(br != null){
									br.setExtra(b[i]);
								}else{
									br = new RemoconButton();
									br.setExtra(b[i]);
									remoconData.putPadded(x + 28, y, (br));
								}
								Bitmap bit = null;
								switch(i){
									case 0:
										bit = BitmapFactory.decodeResource(context.getResources(),AppUtil.getButtonImageB());
										br.data = AppUtil.compressBitmap(bit, Bitmap.CompressFormat.PNG, 100);
										if(bit != null) {
											bit.recycle();
										}
										break;
									case 1:
										bit = BitmapFactory.decodeResource(context.getResources(),AppUtil.getButtonImageA());
										br.data = AppUtil.compressBitmap(bit, Bitmap.CompressFormat.PNG, 100);
										if (bit != null) {
											bit.recycle();
										}
										break;
									case 2:
										bit = BitmapFactory.decodeResource(context.getResources(),AppUtil.getButtonImageC());
										br.data = AppUtil.compressBitmap(bit, Bitmap.CompressFormat.PNG, 100);
										if (bit != null) {
											bit.recycle();
										}
										break;
									case 3:
										bit = BitmapFactory.decodeResource(context.getResources(),AppUtil.getButtonImageD());
										br.data = AppUtil.compressBitmap(bit, Bitmap.CompressFormat.PNG, 100);
										if(bit != null) {
											bit.recycle();
										}
										break;
								}
								br.setName("");
								updated = true;
							}
						}
					}else {
						updated = true;
					}
					if(updated){
						bottomPanel.refreshHandler.sendEmptyMessage(0);
					}
					break;
				case 5:
					RemoconButton target = (RemoconButton) msg.obj;
					System.currentTimeMillis();
					int value = msg.arg1;
					if (target != null) {
						SignalData[] packets = executeWithValue(remoconData, target, value);
						if (packets != null) {
							RemoteCommand cmd = buildCommand(remoconData, packets);
							if (cmd != null) {
								if(cmd.type != RemoteCommand.TYPE_NO_COMMAND){
									if(MyRemocon.mode == 5) {
										if (!ConnectionManager2.wifiApFlag) {
											if(ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
												MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
												break;
											}
											if (ConnectionManager2.connectRequested) {
												if (ConnectionManager2.deviceMap.size() > 0) {
													if (ConnectionManager2.deviceMap.size() == 1) {
														if (ConnectionManager2.selectDevice(ConnectionManager2.getDeviceNames().get(0))) {
															LocationManager locationManager = (LocationManager) MyRemoconActivity.instance.getSystemService(Context.LOCATION_SERVICE);
															if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
																MyRemoconActivity.instance.showGpsPermissionDialog();
																break;
															}
															if(!ConnectionManager2.isSsidVisible(MyRemoconActivity.instance,ConnectionManager2.savedId)){
																new AlertDialog.Builder(MyRemoconActivity.instance).setIcon(R.drawable.icon)
																		.setTitle(AppUtil.getStringRes(R.string.notification))
																		.setMessage(AppUtil.getStringRes(R.string.comment_wifiremocon19))
																		.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener(){
																			@Override
																			public void onClick(DialogInterface dialog, int which) {
																				dialog.dismiss();
																			}
																		}).show();
																break;
															}else {
																Log.d("voice_network", "RequestConnectionToDev airconFrameLayout start");
																MyRemoconActivity.instance.connectToDevice();
															}
														}else {
															WifiNoticeDialog dialog = new WifiNoticeDialog(MyRemoconActivity.instance);
															dialog.show();
														}
													} else {
														WifiNoticeDialog dialog = new WifiNoticeDialog(MyRemoconActivity.instance);
														dialog.show();
													}
												} else {
													ConnectionManager2.showLoadingDialog(context);
												}
											}
										} else {
											MyRemoconActivity.outputSwingRemoconData(cmd);
										}
									}else{
										if (MyRemocon.mode == 4) {
											if (!IrTransmitter.queue.isEmpty()) {
												break;
											}
										} else if(MyRemocon.mode != 6){
											if(android.os.Build.MODEL.contains("SM-G720")){
												MyRemoconActivity.jackDonglePlugged = true;
												MyRemocon.useDefault = true;
											}
											if (!MyRemoconActivity.jackDonglePlugged) {
												AppUtil.showDongleDialog(context);
												break;
											} else if(!SignalPlayer.sampleQueue.isEmpty()) {
												break;
											}
										}
										MyRemoconActivity.outputSwingRemoconData(cmd);
									}
								}

								MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);

								RemoconButton br = new RemoconButton();
								br.setExtra(cmd);
								// helper 에 출력한 명령에 대한 데이터(cmd)를 담아 놓음.
								RemoconButton2 rb = new RemoconButton2(context);
								rb.setRemoconBtn(br);
								MyRemocon.helper = rb;
							}

							Message m = new Message();
							m.what = 5;
							m.obj = target.getName();
							uiHandler.sendMessage(m);
						}
					}
					break;
			}
		}
	};

	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (!MyRemocon.useMode) {
						attached = true;
					}
					break;
				case 1:
					refreshLayout();
					if (MyRemocon.useMode) {
						bottomPanel.setVisibility(View.VISIBLE);
					} else {
						bottomPanel.setVisibility(View.INVISIBLE);
					}
					panel.invalidate();
					break;
				case 3:
					MainScreenView.instance.setAlertMode(true);
				case 4:
					if(msg.what == 4)
							MainScreenView.instance.setAlertMode(false);
					MainScreenView.instance.requestLayout();
					break;
				case 5:
					Message mt = new Message();
					mt.what = 0;
					mt.obj = msg.obj;
					if (remoconData.deviceType == RemoconData.DEVICE_ZIPPER) {
						buttonPanel.handler.sendMessage(mt);
					} else if (remoconData.deviceType == RemoconData.DEVICE_HR) {
						fanPanel.handler.sendMessage(mt);
					} else {
						break;
					}
					break;
			}
		}
	};

   public static byte checksum(byte[] data, int count) {
      byte[] nibbles = new byte[data.length * 2];

      for(int i = 0; i < data.length; ++i) {
         byte high = (byte)(data[i] >> 4 & 15);
         byte low = (byte)(data[i] & 15);
         // each nibble is stored with its four bits reversed
         nibbles[i * 2] = (byte)(high >> 3 & 1 | ((high & 1) << 3 | (high >> 1 & 1) << 2 | (high >> 2 & 1) << 1));
         nibbles[i * 2 + 1] = (byte)(low >> 3 & 1 | ((low & 1) << 3 | (low >> 1 & 1) << 2 | (low >> 2 & 1) << 1));
      }

      byte sum = 0;

      for(int i = 0; i < nibbles.length && i < count / 4; ++i) {
         sum = (byte)(sum + nibbles[i]);
      }

      return (byte)(sum >> 3 & 1 | ((sum & 1) << 3 | (sum >> 1 & 1) << 2 | (sum >> 2 & 1) << 1));
   }

   public static int countBits(byte data) {
      int count = 0;

      for(int j = 0; j < 8; ++j) {
         if ((data >> j & 1) == 1) {
            ++count;
         }
      }

      return count;
   }

   public static SignalData[] buildPacket(RemoconData data, RemoconButton btn) {
      byte[] msgBits = {-64, -48, -32, -16};
      Boolean reload = Boolean.FALSE;
      cycle = (cycle + 1) % 4;
      if (btn != null) {
         RemoteCommand config = btn.getExtra();
         RemoconPacket sendCode = config.sendCode;
         short state = sendCode.flags;
         int index = btn.flags & 0xff;
         int linkedValue;
         int targetIndex;
         int linkedIndex;
         if (sendCode.buttons == null) {
            // the button sets the value of another key
            linkedIndex = sendCode.extraFirst & 0xff;
            linkedValue = sendCode.extraSecond;
            state = data.findConfig(linkedIndex).sendCode.flags;
            targetIndex = linkedIndex;
         } else {
            targetIndex = index;
            linkedValue = -1;
            linkedIndex = -1;
         }
         if (config.hasData()) {
            RemoconPacket code1 = config.sendCode;
            int remoconId = code1.remoconId;
            short remoconType = code1.type;
            if (config.type == RemoteCommand.TYPE_SEND_COMMAND) {
               SignalData[] source;
               if (index == 1) {
                  source = data.signalsA;
                  int mode;
                  if (!data.valueMap.containsKey(9)
                        || (mode = data.valueMap.get(Integer.valueOf(9)).intValue()) == 2
                        || mode == 1) {
                     mode = 0;
                  }
                  int temperature;
                  if (data.valueMap.containsKey(12)) {
                     temperature = data.valueMap.get(12);
                  } else {
                     temperature = -1;
                  }
                  int wind;
                  if (data.valueMap.containsKey(20)) {
                     wind = data.valueMap.get(20);
                  } else {
                     wind = -1;
                  }
                  data.valueMap.clear();
                  int newMode;
                  if (mode != 0) {
                     if (mode == 3) {
                        newMode = 8;
                     } else if (mode == 4) {
                        newMode = 9;
                     } else {
                        newMode = 5;
                     }
                  } else {
                     newMode = 5;
                  }
                  data.valueMap.put(9, newMode);
                  if (temperature >= 0) {
                     data.valueMap.put(12, temperature);
                  }
                  if (wind >= 0) {
                     data.valueMap.put(20, wind);
                  }
                  if (data.valueMap.containsKey(26)) {
                     data.valueMap.remove(Integer.valueOf(26));
                  }
                  data.clearSelections();
               } else if (index == 2) {
                  source = data.signalsB;
               } else {
                  source = data.signalsA;
               }

               int length = source.length;
               SignalData[] signals = new SignalData[length];
               for (int i = 0; i < source.length; i++) {
                  SignalData signal = source[i];
                  byte count = signal.code;
                  byte[] array = Arrays.copyOf(signal.data, signal.data.length);
                  (signals[i] = new SignalData()).set(count, array);
               }
               if (index == 2) {
                  return signals;
               }

               switch (index) {
                  case 4:
                  case 5:
                  case 6:
                  case 7:
                  case 8:
                     if (data.valueMap.containsKey(26)) {
                        data.valueMap.remove(Integer.valueOf(26));
                     }
                     data.clearSelections();
                     break;
                  default:
                     break;
               }

               if (index != 1) {
                  if (index == 26) {
                     data.valueMap.put(9, 0);
                     int value;
                     if (data.valueMap.containsKey(index)) {
                        value = data.valueMap.get(index);
                        if (data.imageMap.get(index).length <= 2) {
                           value++;
                           value %= data.imageMap.get(index).length;
                        }
                     } else {
                        value = 1;
                     }
                     data.valueMap.put(index, value);
                     if (data.valueMap.containsKey(45)) {
                        data.valueMap.remove(Integer.valueOf(45));
                     }
                     if (data.valueMap.containsKey(46)) {
                        data.valueMap.remove(Integer.valueOf(46));
                     }
                     data.valueMap.put(13, 0);
                     data.valueMap.put(14, 0);
                     data.clearSelections();
                  } else if (index == 10) {
                     int value = 0;
                     if (data.valueMap.containsKey(12)) {
                        value = data.valueMap.get(12).intValue() + 1;
                        if (value >= data.imageMap.get(12).length) {
                           value = data.imageMap.get(12).length - 1;
                        }
                     }
                     data.valueMap.put(12, value);
                     if (data.valueMap.containsKey(26)) {
                        data.valueMap.remove(Integer.valueOf(26));
                     }
                     data.clearSelections();
                  } else if (index == 11) {
                     int value = 0;
                     if (data.valueMap.containsKey(12)) {
                        value = data.valueMap.get(12).intValue() - 1;
                        if (value <= 0) {
                           value = 0;
                        }
                     }
                     data.valueMap.put(12, value);
                     if (data.valueMap.containsKey(26)) {
                        data.valueMap.remove(Integer.valueOf(26));
                     }
                     data.clearSelections();
                  } else if (index == 13 || index == 14) {
                     int value;
                     if (data.valueMap.containsKey(index)) {
                        value = data.valueMap.get(index);
                        if (data.imageMap.get(index).length <= 2) {
                           value++;
                           value %= data.imageMap.get(index).length;
                        }
                     } else {
                        value = 1;
                     }
                     data.valueMap.put(index, value);
                     data.clearSelections();
                  } else if (index == 45) {
                     int value;
                     if (data.valueMap.containsKey(index)) {
                        value = data.valueMap.get(index);
                        if (data.imageMap.get(index).length <= 2) {
                           value++;
                           value %= data.imageMap.get(index).length;
                        }
                     } else {
                        value = 1;
                     }
                     data.valueMap.put(index, value);
                     if (data.valueMap.containsKey(26)) {
                        data.valueMap.remove(Integer.valueOf(26));
                        reload = Boolean.TRUE;
                     }
                     if (data.valueMap.containsKey(46)) {
                        data.valueMap.remove(Integer.valueOf(46));
                     }
                     data.clearSelections();
                  } else if (index == 46) {
                     int value;
                     if (data.valueMap.containsKey(index)) {
                        value = data.valueMap.get(index);
                        if (data.imageMap.get(index).length <= 2) {
                           value++;
                           value %= data.imageMap.get(index).length;
                        }
                     } else {
                        value = 1;
                     }
                     data.valueMap.put(index, value);
                     if (data.valueMap.containsKey(26)) {
                        data.valueMap.remove(Integer.valueOf(26));
                        reload = Boolean.TRUE;
                     }
                     if (data.valueMap.containsKey(45)) {
                        data.valueMap.remove(Integer.valueOf(45));
                     }
                     data.clearSelections();
                  } else {
                     if (linkedIndex == -1) {
                        if (data.valueMap.containsKey(index)) {
                           linkedValue = data.valueMap.get(index);
                           if (data.imageMap.get(index).length <= 2) {
                              linkedValue++;
                              linkedValue %= data.imageMap.get(index).length;
                           }
                        } else {
                           linkedValue = 0;
                        }
                        data.valueMap.put(index, linkedValue);
                     } else {
                        data.valueMap.put(linkedIndex, linkedValue);
                     }
                     switch (index) {
                        case 101:
                        case 102:
                        case 103:
                           data.valueMap.put(9, 0);
                           // fall through
                        case 15:
                        case 16:
                        case 17:
                        case 18:
                        case 19:
                           if (data.valueMap.containsKey(26)) {
                              data.valueMap.remove(Integer.valueOf(26));
                           }
                           data.clearSelections();
                           break;
                        default:
                           break;
                     }
                  }
               }

               for (Integer key : data.valueMap.keySet()) {
                  int keyIndex = key;
                  if (keyIndex != 3) {
                     Integer value = data.valueMap.get(keyIndex);
                     if (data.imageMap.containsKey(keyIndex)
                           && (data.valueMap.get(Integer.valueOf(9)).intValue() != 1 || keyIndex != 12)) {
                        // only these keys write their bit fields into the frames here
                        if (keyIndex == 9 || keyIndex == 20 || keyIndex == 12 || keyIndex == 13 || keyIndex == 14) {
                           IrFrame[] iframes = data.imageMap.get(keyIndex)[value.intValue()].frames;
                           if (iframes != null) {
                              for (int ti = 0; ti < iframes.length; ti++) {
                                 Log.v("bit cal",
                                       String.format("Index[%d] pos[%d] len[%d] data[%X]",
                                       Byte.valueOf(iframes[ti].type), Byte.valueOf(iframes[ti].repeat), Byte.valueOf(iframes[ti].bitLength),
                                       Byte.valueOf(iframes[ti].data[0])));
                                 if (iframes[ti].type < length) {
                                    int bit = 0;
                                    while (true) {
                                       IrFrame frame = iframes[ti];
                                       if (bit >= frame.bitLength) {
                                          break;
                                       }
                                       byte offset = frame.repeat;
                                       SignalData target = signals[frame.type];
                                       if (offset + bit >= target.code) {
                                          break;
                                       }
                                       int pos_a = bit / 8;
                                       int ro_a = bit % 8;
                                       Boolean val = (frame.data[pos_a] & 1 << 7 - ro_a) > 0 ? Boolean.TRUE
                                             : Boolean.FALSE;
                                       int pos_b = (offset + bit) / 8;
                                       int ro_b = (offset + bit) % 8;
                                       byte[] targetData = target.data;
                                       byte old = targetData[pos_b];
                                       int mask = 1 << 7 - ro_b;
                                       targetData[pos_b] = (byte) (old & ~mask);
                                       if (val) {
                                          signals[iframes[ti].type].data[pos_b] |= mask;
                                       }
                                       bit++;
                                    }
                                 }
                              }
                           }
                        }
                     }
                  }
               }

               if (targetIndex != 3 && data.valueMap.containsKey(targetIndex)) {
                  Integer value = data.valueMap.get(targetIndex);
                  IrFrame[] iframes = data.imageMap.get(targetIndex)[value.intValue()].frames;
                  if (iframes != null) {
                     for (int ti = 0; ti < iframes.length; ti++) {
                        if (iframes[ti].type < length) {
                           int bit = 0;
                           while (true) {
                              IrFrame frame = iframes[ti];
                              if (bit >= frame.bitLength) {
                                 break;
                              }
                              byte offset = frame.repeat;
                              SignalData target = signals[frame.type];
                              if (offset + bit >= target.code) {
                                 break;
                              }
                              int pos_a = bit / 8;
                              int ro_a = bit % 8;
                              Boolean val = (frame.data[pos_a] & 1 << 7 - ro_a) > 0 ? Boolean.TRUE : Boolean.FALSE;
                              int pos_b = (offset + bit) / 8;
                              int ro_b = (offset + bit) % 8;
                              byte[] targetData = target.data;
                              byte old = targetData[pos_b];
                              int mask = 1 << 7 - ro_b;
                              targetData[pos_b] = (byte) (old & ~mask);
                              if (val) {
                                 signals[iframes[ti].type].data[pos_b] |= mask;
                              }
                              bit++;
                           }
                        }
                     }
                  }
               }

               SignalData[] ss = new SignalData[length];
               for (int i = 0; i < length; i++) {
                  SignalData signal = signals[i];
                  byte count = signal.code;
                  byte[] array = Arrays.copyOf(signal.data, signal.data.length);
                  (ss[i] = new SignalData()).set(count, array);
               }

               if (data.extraInt == 103) {
                  // rotating message bits in the first byte, sum of the other bytes in the last
                  for (int ti = 0; ti < length; ti++) {
                     byte[] first = ss[ti].data;
                     first[0] = (byte) (first[0] & 0xf | msgBits[cycle]);
                     int a = 0;
                     byte d4 = 0;
                     byte[] frameData;
                     while (true) {
                        frameData = ss[ti].data;
                        if (a >= frameData.length - 1) {
                           break;
                        }
                        d4 += frameData[a];
                        a++;
                     }
                     frameData[frameData.length - 1] = d4;
                  }
               }

               if (btn.flags == 1) {
                  switch (data.valueMap.get(9)) {
                     case 5:
                        data.valueMap.put(9, 0);
                        break;
                     case 6:
                        data.valueMap.put(9, 1);
                        break;
                     case 7:
                        data.valueMap.put(9, 2);
                        break;
                     case 8:
                        data.valueMap.put(9, 3);
                        break;
                     case 9:
                        data.valueMap.put(9, 4);
                        break;
                     default:
                        break;
                  }
               }

               if (index == 26 || reload) {
                  if (data.valueMap.containsKey(26)) {
                     if (data.valueMap.get(26).intValue() > 0) {
                        data.findConfig(10).dirty = true;
                        data.findConfig(11).dirty = true;
                        data.findConfig(12).dirty = true;
                        data.findConfig(42).dirty = true;
                        data.findConfig(43).dirty = true;
                        data.findConfig(44).dirty = true;
                        if (data.valueMap.containsKey(16)) {
                           data.findConfig(16).dirty = true;
                        }
                        if (data.valueMap.containsKey(17)) {
                           data.findConfig(17).dirty = true;
                        }
                        if (data.valueMap.containsKey(18)) {
                           data.findConfig(18).dirty = true;
                        }
                        if (data.valueMap.containsKey(19)) {
                           data.findConfig(19).dirty = true;
                        }
                        if (data.valueMap.containsKey(15)) {
                           data.findConfig(15).dirty = true;
                        }
                     } else {
                        data.findConfig(10).dirty = false;
                        data.findConfig(11).dirty = false;
                        data.findConfig(12).dirty = false;
                        data.findConfig(42).dirty = false;
                        data.findConfig(43).dirty = false;
                        data.findConfig(44).dirty = false;
                        if (data.valueMap.containsKey(16)) {
                           data.findConfig(16).dirty = false;
                        }
                        if (data.valueMap.containsKey(17)) {
                           data.findConfig(17).dirty = false;
                        }
                        if (data.valueMap.containsKey(18)) {
                           data.findConfig(18).dirty = false;
                        }
                        if (data.valueMap.containsKey(19)) {
                           data.findConfig(19).dirty = false;
                        }
                        if (data.valueMap.containsKey(15)) {
                           data.findConfig(15).dirty = false;
                        }
                     }
                  } else {
                     data.findConfig(10).dirty = false;
                     data.findConfig(11).dirty = false;
                     data.findConfig(12).dirty = false;
                     data.findConfig(42).dirty = false;
                     data.findConfig(43).dirty = false;
                     data.findConfig(44).dirty = false;
                     if (data.valueMap.containsKey(16)) {
                        data.findConfig(16).dirty = false;
                     }
                     if (data.valueMap.containsKey(17)) {
                        data.findConfig(17).dirty = false;
                     }
                     if (data.valueMap.containsKey(18)) {
                        data.findConfig(18).dirty = false;
                     }
                     if (data.valueMap.containsKey(19)) {
                        data.findConfig(19).dirty = false;
                     }
                     if (data.valueMap.containsKey(15)) {
                        data.findConfig(15).dirty = false;
                     }
                  }
                  btn.selected = true;
               }

               if (state == 0) {
                  IrPacket[] buttons = config.sendCode.buttons;
                  data.valueMap.remove(buttons == null ? Integer.valueOf(linkedIndex) : Integer.valueOf(index));
               }
               return ss;
            }
         }
      }
      return null;
   }

	public static SignalData[] processKey(RemoconData remocon, RemoconButton button) {
		// high nibble written into the first data byte, rotated on every call
		byte[] d1 = {(byte)0xc0, (byte)0xd0, (byte)0xe0, (byte)0xf0};

		cycle = (cycle + 1) % 4;

		if (button != null) {
			RemoteCommand extra = button.getExtra();
			RemoconPacket header = extra.sendCode;
			short extraFlag = header.flags;
			int buttonCode = button.flags & 0xff;
			int pos;
			byte keyValue2;
			int keyValue;

			if (header.buttons == null) {
				pos = header.extraFirst & 0xff;
				keyValue2 = header.extraSecond;
				extraFlag = remocon.findConfig(pos).sendCode.flags;
				keyValue = pos;
			} else {
				keyValue = buttonCode;
				keyValue2 = -1;
				pos = -1;
			}
			if (extra.hasData()) {
				int remoconId = extra.sendCode.remoconId;
				int keyFlag = extra.sendCode.type;

				if (extra.type == RemoteCommand.TYPE_SEND_COMMAND) {
					int mode;
					SignalData[] list;

					if (buttonCode == 1) {
						list = remocon.signalsA;

						int savedMode;
						if (remocon.valueMap.containsKey(9)) {
							savedMode = remocon.valueMap.get(9);
						} else {
							savedMode = 0;
						}
						int saved12;
						if (remocon.valueMap.containsKey(12)) {
							saved12 = remocon.valueMap.get(12);
						} else {
							saved12 = -1;
						}
						int saved52;
						if (remocon.valueMap.containsKey(52)) {
							saved52 = remocon.valueMap.get(52);
						} else {
							saved52 = -1;
						}
						int saved102;
						if (remocon.valueMap.containsKey(102)) {
							saved102 = remocon.valueMap.get(102);
						} else {
							saved102 = -1;
						}
						int saved109;
						if (remocon.valueMap.containsKey(109)) {
							saved109 = remocon.valueMap.get(109);
						} else {
							saved109 = -1;
						}

						remocon.valueMap.clear();

						if (savedMode == 1) {
							mode = 1;
						} else if (savedMode == 2) {
							mode = 2;
						} else if (savedMode == 3) {
							mode = 3;
						} else {
							mode = 0;
						}

						remocon.valueMap.put(9, mode);
						if (saved12 >= 0)
							remocon.valueMap.put(12, saved12);
						if (saved52 >= 0)
							remocon.valueMap.put(52, saved52);
						if (saved102 >= 0)
							remocon.valueMap.put(102, saved102);
						if (saved109 >= 0)
							remocon.valueMap.put(109, saved109);

						if (remocon.valueMap.containsKey(26)) {
							remocon.valueMap.remove(Integer.valueOf(26));
						}

						remocon.clearSelections();
					} else {
						if (buttonCode == 2) {
							list = remocon.signalsB;
						} else {
							list = remocon.signalsA;
						}
						mode = 0;
					}

					int length = list.length;
					SignalData[] signals = new SignalData[length];
					for (int i = 0; i < list.length; i++) {
						byte code = list[i].code;
						byte[] data = list[i].data;
						data = Arrays.copyOf(data, data.length);
						(signals[i] = new SignalData()).set(code, data);
					}

					if (buttonCode == 2)
						return signals;

					switch (buttonCode) {
					case 4: {
						remocon.valueMap.put(9, 0);
						if (remocon.valueMap.containsKey(26)) {
							remocon.valueMap.remove(Integer.valueOf(26));
						}
						int mValue52;
						if (remocon.valueMap.containsKey(52)) {
							mValue52 = remocon.valueMap.get(52);
							if (mValue52 > 0 && mValue52 < 10)
								mValue52 = 10;
						} else {
							mValue52 = 0;
						}
						remocon.valueMap.put(52, mValue52);
						remocon.valueMap.put(46, 0);
						remocon.valueMap.put(26, 0);
						remocon.valueMap.put(39, 0);
						remocon.valueMap.put(103, 0);
						remocon.clearSelections();
						mode = 0;
						break;
					}
					case 5: {
						remocon.valueMap.put(9, 1);
						if (remocon.valueMap.containsKey(26)) {
							remocon.valueMap.remove(Integer.valueOf(26));
						}
						int mValue52;
						if (remocon.valueMap.containsKey(52)) {
							mValue52 = remocon.valueMap.get(52);
							if (mValue52 == 0)
								mValue52 = 10;
						} else {
							mValue52 = 0;
						}
						remocon.valueMap.put(52, mValue52);
						remocon.valueMap.put(12, 6);
						remocon.valueMap.put(46, 0);
						remocon.valueMap.put(26, 0);
						remocon.valueMap.put(39, 0);
						remocon.valueMap.put(103, 0);
						remocon.clearSelections();
						mode = 1;
						break;
					}
					case 6:
						remocon.valueMap.put(9, 2);
						if (remocon.valueMap.containsKey(26)) {
							remocon.valueMap.remove(Integer.valueOf(26));
						}
						remocon.valueMap.put(52, 0);
						remocon.valueMap.put(46, 0);
						remocon.valueMap.put(26, 0);
						remocon.valueMap.put(39, 0);
						remocon.valueMap.put(103, 0);
						remocon.clearSelections();
						mode = 2;
						break;
					case 7: {
						remocon.valueMap.put(9, 3);
						if (remocon.valueMap.containsKey(26)) {
							remocon.valueMap.remove(Integer.valueOf(26));
						}
						int mValue52;
						if (remocon.valueMap.containsKey(52)) {
							mValue52 = remocon.valueMap.get(52);
							if (mValue52 > 0 && mValue52 < 10)
								mValue52 = 10;
						} else {
							mValue52 = 0;
						}
						remocon.valueMap.put(52, mValue52);
						if (!remocon.valueMap.containsKey(109)
								|| remocon.valueMap.get(Integer.valueOf(109)).intValue() == 0) {
							remocon.valueMap.put(109, 1);
						}
						remocon.valueMap.put(46, 0);
						remocon.valueMap.put(26, 0);
						remocon.valueMap.put(39, 0);
						remocon.valueMap.put(103, 0);
						remocon.clearSelections();
						mode = 3;
						break;
					}
					}

					if (remocon.valueMap.containsKey(9))
						mode = remocon.valueMap.get(9);

					// cases 52 and default leave without clearing the selections
					stateUpdate:
					if (buttonCode != 1) {
						switch (buttonCode) {
						case 26: {
							int mValue;
							if (remocon.valueMap.containsKey(buttonCode)) {
								mValue = remocon.valueMap.get(buttonCode);
								if (remocon.imageMap.get(buttonCode).length <= 2) {
									mValue++;
									mValue %= remocon.imageMap.get(buttonCode).length;
								}
							} else {
								mValue = 1;
							}
							remocon.valueMap.put(buttonCode, mValue);
							if (remocon.valueMap.containsKey(39)) {
								remocon.valueMap.remove(Integer.valueOf(39));
							}
							if (remocon.valueMap.containsKey(46)) {
								remocon.valueMap.remove(Integer.valueOf(46));
							}
							short variant = remocon.extraShort;
							if (variant == 1) {
								remocon.valueMap.put(109, 1);
							} else if (variant == 2) {
								remocon.valueMap.put(109, 2);
							}
							remocon.valueMap.put(52, 18);
							break;
						}
						case 39: {
							int mValue;
							if (remocon.valueMap.containsKey(buttonCode)) {
								mValue = remocon.valueMap.get(buttonCode);
								if (remocon.imageMap.get(buttonCode).length <= 2) {
									mValue++;
									mValue %= remocon.imageMap.get(buttonCode).length;
								}
							} else {
								mValue = 1;
							}
							remocon.valueMap.put(buttonCode, mValue);
							if (remocon.valueMap.containsKey(26)) {
								remocon.valueMap.remove(Integer.valueOf(26));
							}
							if (remocon.valueMap.containsKey(46)) {
								remocon.valueMap.remove(Integer.valueOf(46));
							}
							remocon.valueMap.put(52, 0);
							break;
						}
						case 46: {
							int mValue;
							if (remocon.valueMap.containsKey(buttonCode)) {
								mValue = remocon.valueMap.get(buttonCode);
								if (remocon.imageMap.get(buttonCode).length <= 2) {
									mValue++;
									mValue %= remocon.imageMap.get(buttonCode).length;
								}
							} else {
								mValue = 1;
							}
							remocon.valueMap.put(buttonCode, mValue);
							if (remocon.valueMap.containsKey(26)) {
								remocon.valueMap.remove(Integer.valueOf(26));
							}
							if (remocon.valueMap.containsKey(39)) {
								remocon.valueMap.remove(Integer.valueOf(39));
							}
							remocon.valueMap.put(52, 0);
							break;
						}
						case 103: {
							int mValue;
							if (remocon.valueMap.containsKey(buttonCode)) {
								mValue = remocon.valueMap.get(buttonCode);
								if (remocon.imageMap.get(buttonCode).length <= 2) {
									mValue++;
									mValue %= remocon.imageMap.get(buttonCode).length;
								}
							} else {
								mValue = 1;
							}
							remocon.valueMap.put(buttonCode, mValue);
							remocon.valueMap.put(52, 0);
							break;
						}
						case 10: {
							int mUpKey = 0;
							if (mode != 0 && mode != 3) {
								if (mode == 2) {
									if (remocon.valueMap.containsKey(102)) {
										mUpKey = remocon.valueMap.get(102).intValue() + 1;
										if (mUpKey >= remocon.imageMap.get(102).length) {
											mUpKey = remocon.imageMap.get(102).length - 1;
										}
									}
									remocon.valueMap.put(102, mUpKey);
								}
							} else {
								if (remocon.valueMap.containsKey(12)) {
									mUpKey = remocon.valueMap.get(12).intValue() + 1;
									if (mUpKey >= remocon.imageMap.get(12).length) {
										mUpKey = remocon.imageMap.get(12).length - 1;
									}
								}
								remocon.valueMap.put(12, mUpKey);
							}
							break;
						}
						case 11: {
							if (mode != 0 && mode != 3) {
								if (mode == 2) {
									int mDownKey = 0;
									if (remocon.valueMap.containsKey(102)) {
										mDownKey = remocon.valueMap.get(102).intValue() - 1;
										if (mDownKey <= 0)
											mDownKey = 0;
									}
									remocon.valueMap.put(102, mDownKey);
								}
							} else if (remocon.valueMap.containsKey(12)) {
								int mDownKey = remocon.valueMap.get(12).intValue() - 1;
								if (mDownKey <= 0)
									mDownKey = 0;
								remocon.valueMap.put(12, mDownKey);
							}
							if (remocon.valueMap.containsKey(26)) {
								remocon.valueMap.remove(Integer.valueOf(26));
							}
							break;
						}
						case 50: {
							int mVolKey = 0;
							if (remocon.valueMap.containsKey(52)) {
								mVolKey = remocon.valueMap.get(52).intValue() + 1;
								if (mVolKey >= remocon.imageMap.get(52).length) {
									mVolKey = remocon.imageMap.get(52).length - 1;
								}
							}
							if ((mode == 0 || mode == 3) && mVolKey > 0 && mVolKey < 10)
								mVolKey = 10;
							remocon.valueMap.put(52, mVolKey);
							break;
						}
						case 51: {
							int mVolKey2 = 0;
							if (remocon.valueMap.containsKey(52)) {
								mVolKey2 = remocon.valueMap.get(52).intValue() - 1;
								if (mVolKey2 <= 0)
									mVolKey2 = 0;
							}
							if (mode != 0 && mode != 3) {
								if (mode == 1 && mVolKey2 <= 0)
									mVolKey2 = 1;
							} else if (mVolKey2 > 0 && mVolKey2 < 10) {
								mVolKey2 = 0;
							}
							remocon.valueMap.put(52, mVolKey2);
							break;
						}
						case 52:
							if (remocon.valueMap.containsKey(52)) {
								int mVolKey3 = remocon.valueMap.get(52);
								if (mode != 0 && mode != 3) {
									if (mode == 1 && mVolKey3 <= 0)
										mVolKey3 = 1;
								} else if (mVolKey3 > 0 && mVolKey3 < 10) {
									mVolKey3 = 10;
								}
								remocon.valueMap.put(52, mVolKey3);
							}
							break stateUpdate;
						default:
							if (pos == -1) {
								int mValueTemp;
								if (remocon.valueMap.containsKey(buttonCode)) {
									mValueTemp = remocon.valueMap.get(buttonCode);
									if (remocon.imageMap.get(buttonCode).length <= 2) {
										mValueTemp++;
										mValueTemp %= remocon.imageMap.get(buttonCode).length;
									}
								} else {
									mValueTemp = 0;
								}
								remocon.valueMap.put(buttonCode, mValueTemp);
							} else {
								remocon.valueMap.put(pos, (int) keyValue2);
							}
							break stateUpdate;
						}
						remocon.clearSelections();
					}

					if (remocon.valueMap.containsKey(39) && remocon.valueMap.get(39).intValue() > 0) {
						if (remocon.valueMap.containsKey(9))
							mode = remocon.valueMap.get(9);
						if (mode == 0) {
							if (remocon.valueMap.containsKey(12) && remocon.valueMap.get(12).intValue() < 7)
								remocon.valueMap.put(12, 7);
						} else if (mode == 3 && remocon.valueMap.containsKey(12) && remocon.valueMap.get(12).intValue() > 5) {
							remocon.valueMap.put(12, 5);
						}
					}

					// write the bits of every selected option into the signals
					for (Integer key : remocon.valueMap.keySet()) {
						int mKey = key;
						if (mKey == 3)
							continue;

						Integer mValue = remocon.valueMap.get(mKey);
						if (!remocon.imageMap.containsKey(mKey))
							continue;
						if (mKey != 9 && mKey != 12 && mKey != 52 && mKey != 102
								&& mKey != 109 && mKey != 110 && mKey != 111)
							continue;

						if ((mKey != 110 && mKey != 111) || mValue.intValue() != 0) {
							IrFrame[] subframe = remocon.imageMap.get(mKey)[mValue.intValue()].frames;
							if (subframe != null) {
								for (int j = 0; j < subframe.length; j++) {
									Log.v("bit cal", String.format(
											"Index[%d] pos[%d] len[%d] data[%X]",
											subframe[j].type,
											subframe[j].repeat,
											subframe[j].bitLength,
											subframe[j].data[0]));
									if (subframe[j].type < length) {
										for (int k = 0; k < subframe[j].bitLength; k++) {
											SignalData target = signals[subframe[j].type];
											if (subframe[j].repeat + k >= target.code)
												break;
											int p = k / 8;
											int q = k % 8;

											boolean replace = (subframe[j].data[p] & 1 << 7 - q) > 0;

											int r = (subframe[j].repeat + k) / 8;
											int s = (subframe[j].repeat + k) % 8;
											int mask = 1 << 7 - s;

											target.data[r] = (byte) (target.data[r] & ~mask);
											if (replace) {
												signals[subframe[j].type].data[r] |= mask;
											}
										}
									}
								}
							}
						}
					}

					SignalData[] newSignal = new SignalData[length];

					if (buttonCode != 21 && buttonCode != 22 && buttonCode != 23) {
						for (int i = 0; i < length; i++) {
							byte code = signals[i].code;
							byte[] data = signals[i].data;
							data = Arrays.copyOf(data, data.length);
							(newSignal[i] = new SignalData()).set(code, data);
						}
					} else {
						// these keys send 40 extra bits
						for (int i = 0; i < length; i++) {
							byte code = (byte) (signals[i].code + 40);
							byte[] data = new byte[code % 8 > 0 ? code / 8 + 1 : code / 8];
							System.arraycopy(signals[i].data, 0, data, 0,
									signals[i].data.length);
							(newSignal[i] = new SignalData()).set(code, data);
						}
					}

					if (keyValue != 3 && remocon.valueMap.containsKey(keyValue)) {
						Integer mValue = remocon.valueMap.get(keyValue);
						IrFrame[] subframe = remocon.imageMap.get(keyValue)[mValue.intValue()].frames;
						if (subframe != null) {
							for (int j = 0; j < subframe.length; j++) {
								if (subframe[j].type < length) {
									for (int k = 0; k < subframe[j].bitLength; k++) {
										SignalData target = newSignal[subframe[j].type];
										if (subframe[j].repeat + k >= target.code)
											break;
										int p = k / 8;
										int q = k % 8;

										boolean replace = (subframe[j].data[p] & 1 << 7 - q) > 0;

										int r = (subframe[j].repeat + k) / 8;
										int s = (subframe[j].repeat + k) % 8;
										int mask = 1 << 7 - s;

										target.data[r] = (byte) (target.data[r] & ~mask);
										if (replace) {
											byte[] data = newSignal[subframe[j].type].data;
											data[r] = (byte) (mask | data[r]);
										}
									}
								}
							}
						}
					}

					if (remocon.extraInt == 103) {
						// rotating high nibble plus trailing byte checksum
						for (int i = 0; i < length; i++) {
							byte[] first = newSignal[i].data;
							first[0] = (byte) (first[0] & 0x0f | d1[cycle]);

							byte sum = 0;
							byte[] data = newSignal[i].data;
							for (int j = 0; j < data.length - 1; j++) {
								sum += data[j];
							}

							data[data.length - 1] = sum;
						}
					}

					switch (buttonCode) {
					case 103: {
						int mValue = remocon.valueMap.containsKey(Integer.valueOf(103))
								? remocon.valueMap.get(Integer.valueOf(103)).intValue() : 0;
						remocon.findConfig(105).dirty = false;
						remocon.findConfig(106).dirty = false;
						RemoteCommand config107 = remocon.findConfig(107);
						if (config107 != null) {
							config107.dirty = false;
						}
						boolean dirty = mValue > 0;
						remocon.findConfig(10).dirty = dirty;
						remocon.findConfig(11).dirty = dirty;
						remocon.findConfig(12).dirty = dirty;
						remocon.findConfig(42).dirty = dirty;
						remocon.findConfig(43).dirty = dirty;
						remocon.findConfig(44).dirty = dirty;
						remocon.findConfig(52).dirty = dirty;
						remocon.findConfig(51).dirty = dirty;
						remocon.findConfig(50).dirty = dirty;
						remocon.findConfig(26).dirty = dirty;
						remocon.findConfig(39).dirty = dirty;
						remocon.findConfig(46).dirty = dirty;
						button.selected = true;
						break;
					}
					case 46: {
						int mValue = remocon.valueMap.containsKey(Integer.valueOf(46))
								? remocon.valueMap.get(Integer.valueOf(46)).intValue() : 0;
						remocon.findConfig(10).dirty = false;
						remocon.findConfig(11).dirty = false;
						remocon.findConfig(12).dirty = false;
						remocon.findConfig(42).dirty = false;
						remocon.findConfig(43).dirty = false;
						remocon.findConfig(44).dirty = false;
						remocon.findConfig(105).dirty = false;
						remocon.findConfig(106).dirty = false;
						RemoteCommand config107 = remocon.findConfig(107);
						if (config107 != null) {
							config107.dirty = false;
						}
						if (mValue > 0) {
							remocon.findConfig(52).dirty = true;
							remocon.findConfig(51).dirty = true;
							remocon.findConfig(50).dirty = true;
							remocon.findConfig(103).dirty = true;
						} else {
							remocon.findConfig(103).dirty = false;
							remocon.findConfig(52).dirty = false;
							remocon.findConfig(51).dirty = false;
							remocon.findConfig(50).dirty = false;
						}
						button.selected = true;
						break;
					}
					case 39: {
						int mValue = remocon.valueMap.containsKey(Integer.valueOf(39))
								? remocon.valueMap.get(Integer.valueOf(39)).intValue() : 0;
						remocon.findConfig(10).dirty = false;
						remocon.findConfig(11).dirty = false;
						remocon.findConfig(12).dirty = false;
						remocon.findConfig(42).dirty = false;
						remocon.findConfig(43).dirty = false;
						remocon.findConfig(44).dirty = false;
						remocon.findConfig(105).dirty = false;
						remocon.findConfig(106).dirty = false;
						RemoteCommand config107 = remocon.findConfig(107);
						if (config107 != null) {
							config107.dirty = false;
						}
						if (mValue > 0) {
							remocon.findConfig(52).dirty = true;
							remocon.findConfig(51).dirty = true;
							remocon.findConfig(50).dirty = true;
							remocon.findConfig(103).dirty = true;
						} else {
							remocon.findConfig(103).dirty = false;
							remocon.findConfig(52).dirty = false;
							remocon.findConfig(51).dirty = false;
							remocon.findConfig(50).dirty = false;
						}
						button.selected = true;
						break;
					}
					case 26: {
						int mValue = remocon.valueMap.containsKey(Integer.valueOf(26))
								? remocon.valueMap.get(Integer.valueOf(26)).intValue() : 0;
						if (mValue > 0) {
							remocon.findConfig(10).dirty = true;
							remocon.findConfig(11).dirty = true;
							remocon.findConfig(12).dirty = true;
							remocon.findConfig(42).dirty = true;
							remocon.findConfig(43).dirty = true;
							remocon.findConfig(44).dirty = true;
							remocon.findConfig(105).dirty = true;
							remocon.findConfig(106).dirty = true;
							RemoteCommand config107 = remocon.findConfig(107);
							if (config107 != null) {
								config107.dirty = true;
							}
							remocon.findConfig(52).dirty = true;
							remocon.findConfig(51).dirty = true;
							remocon.findConfig(50).dirty = true;
							remocon.findConfig(103).dirty = true;
						} else {
							remocon.findConfig(10).dirty = false;
							remocon.findConfig(11).dirty = false;
							remocon.findConfig(12).dirty = false;
							remocon.findConfig(42).dirty = false;
							remocon.findConfig(43).dirty = false;
							remocon.findConfig(44).dirty = false;
							remocon.findConfig(105).dirty = false;
							remocon.findConfig(106).dirty = false;
							RemoteCommand config107 = remocon.findConfig(107);
							if (config107 != null) {
								config107.dirty = false;
							}
							remocon.findConfig(103).dirty = false;
							remocon.findConfig(52).dirty = false;
							remocon.findConfig(51).dirty = false;
							remocon.findConfig(50).dirty = false;
						}
						button.selected = true;
						break;
					}
					}

					if (extraFlag == 0) {
						IrPacket[] buttons = extra.sendCode.buttons;
						remocon.valueMap.remove(buttons == null ? Integer.valueOf(pos) : Integer.valueOf(buttonCode));
					}

					return newSignal;
				}
			}
		}

		return null;
	}
	public static SignalData [] buildKeyPackets(RemoconData data, RemoconButton button) {
		if(button == null) return null;
		RemoteCommand command = button.getExtra();
		
		int	typeSpec, linkedSpec, linkedValue, targetSpec;
		short	configFlags = command.sendCode.flags;
		
		typeSpec = button.flags & 0x0FF;
		if(command.sendCode.buttons == null) {
			linkedSpec = command.sendCode.extraFirst & 0x0FF;
			linkedValue = command.sendCode.extraSecond;
			
			RemoteCommand config = data.findConfig(linkedSpec);
			configFlags = config.sendCode.flags;
			targetSpec = linkedSpec;
		} else {
			targetSpec = typeSpec;
			linkedValue = -1;
			linkedSpec = -1;
		}
		if(command.hasData() == false) return null;
		RemoconPacket extra = command.sendCode;
		
		int		remoconId = extra.remoconId;
		short	packetType = extra.type;
		if(command.type != RemoteCommand.TYPE_SEND_COMMAND) return null;
		SignalData indexData[];
		int mode = 0;
		if(typeSpec == 1) {
			indexData = data.signalsA;
			if(data.valueMap.containsKey(9)) {
				mode = data.valueMap.get(9);
				if(mode == 2 || mode == 1) mode = 0;
			}
			int pos = -1, long_goby = -1;
			if(data.valueMap.containsKey(12)) pos = data.valueMap.get(12);
			if(data.valueMap.containsKey(20)) long_goby = data.valueMap.get(20);
			data.valueMap.clear();
			data.valueMap.put(9, mode);
			if(pos >= 0) data.valueMap.put(12, pos);
			if(long_goby >= 0) data.valueMap.put(20, long_goby);
			data.clearSelections();
		} else if(typeSpec == 2) {
			indexData = data.signalsB;
		} else { 
			indexData = data.signalsA;
		}
		
		SignalData [] newData = new SignalData[indexData.length];
		for(int i = 0; i < indexData.length; i++) {
			SignalData	src = indexData[i];
			byte		code = src.code;
			byte [] byteArray = src.data;
			
			byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
			
			newData[i] = new SignalData();
			newData[i].set(code, copy);
		}
		if(typeSpec == 2) return newData;
		if(typeSpec == 1) {
			// selection state was already reset above
		} 
		else if(typeSpec == 13){
			int nth = 0;
			if(data.valueMap.containsKey(typeSpec)) {
				nth = data.valueMap.get(typeSpec);
				if(data.imageMap.get(typeSpec).length > 2) {
				} else {
					nth = (nth + 1) % data.imageMap.get(typeSpec).length; 
				}
			} else {
				nth = 1;
			}
			data.valueMap.put(typeSpec, nth);
			data.clearSelections();
		} else if(typeSpec == 46){
			int nth = 0;
			if(data.valueMap.containsKey(typeSpec)) {
				nth = data.valueMap.get(typeSpec);
				if(data.imageMap.get(typeSpec).length > 2) {
				} else {
					nth = (nth + 1) % data.imageMap.get(typeSpec).length; 
				}
			} else {
				nth = 1;
			}
			data.valueMap.put(typeSpec, nth);
			data.clearSelections();
		} else if(typeSpec == 10){
			int v = 0;
			if(data.valueMap.containsKey(12)) {
				v = data.valueMap.get(12) + 1;
				if(v >= data.imageMap.get(12).length) {
					v = data.imageMap.get(12).length-1;
				}
			}
			data.valueMap.put(12, v);
			
			data.clearSelections();
		} else if(typeSpec == 11){
			int v = 0;
			if(data.valueMap.containsKey(12)) {
				v = data.valueMap.get(12) - 1;
				if(v <= 0) {
					v = 0;
				}
			}
			data.valueMap.put(12, v);
			
			data.clearSelections();
		} else {
			if(linkedSpec != -1) { 
				data.valueMap.put(linkedSpec, linkedValue);
			} else {
				int nth = 0;
				if(data.valueMap.containsKey(typeSpec)) {
					nth = data.valueMap.get(typeSpec);
					if(data.imageMap.get(typeSpec).length > 2) {
					} else {
						nth = (nth + 1) % data.imageMap.get(typeSpec).length; 
					}
				} else {
					nth = 0;
				}
				data.valueMap.put(typeSpec, nth);
			}
			
			switch(typeSpec) {
			case 15:
			case 16:
			case 17:
			case 18:
			case 19:
				data.clearSelections();
				break;
			}
		}
		
		if(data.valueMap.containsKey(9)) mode = data.valueMap.get(9);
		
		for(int key: data.valueMap.keySet()) {
			Integer value;
			
			if(key == 3) continue;
			value = data.valueMap.get(key);
			if(!data.imageMap.containsKey(key)) continue;
			if(mode == 1 && key == 12) continue;
			if(key == 9 || key == 12 || key == 20 ) {
				if(mode == 2 && key == 20) continue;
			
				IrPacket	pk = data.imageMap.get(key)[value];
				
				IrFrame frs[] = pk.frames;
				if(frs != null) for(int fi = 0; fi < frs.length; fi++) {
					Log.v("bit cal", String.format("Index[%d] pos[%d] len[%d] data[%X]", frs[fi].type, frs[fi].repeat, frs[fi].bitLength, frs[fi].data[0]));
					
					if(frs[fi].type >= indexData.length) continue;
					// overwrite the frame's bits at its position in the target signal
					for(int ii = 0; ii < frs[fi].bitLength; ii++) {
						if(frs[fi].repeat + ii >= newData[frs[fi].type].code)
							break;
						int 	di, ui, uj;
						Boolean	setting;
						
						ui = ii / 8; uj = ii % 8;
						setting = (frs[fi].data[ui] & (1 << (7 - uj))) > 0 ? true : false;
						
						di = (frs[fi].repeat + ii) / 8; uj = (frs[fi].repeat + ii) % 8;
						newData[frs[fi].type].data[di] &= ~(1 << (7 - uj));
						
						if(setting) {
							newData[frs[fi].type].data[di] |= (1 << (7 - uj));
						}
					}
				}
			}
		}
		
		if(targetSpec != 3 && data.valueMap.containsKey(targetSpec)) {
			Integer value = data.valueMap.get(targetSpec);
			
			IrPacket	pk = data.imageMap.get(targetSpec)[value];
			IrFrame frs[] = pk.frames;
			if(frs != null) for(int fi = 0; fi < frs.length; fi++) {
				if(frs[fi].type >= indexData.length) continue;
				for(int ii = 0; ii < frs[fi].bitLength; ii++) {
					if(frs[fi].repeat + ii >= newData[frs[fi].type].code)
						break;
					int 	di, ui, uj;
					Boolean	setting;
					
					ui = ii / 8; uj = ii % 8;
					setting = (frs[fi].data[ui] & (1 << (7 - uj))) > 0 ? true : false;
					
					di = (frs[fi].repeat + ii) / 8; uj = (frs[fi].repeat + ii) % 8;
					newData[frs[fi].type].data[di] &= ~(1 << (7 - uj));
					
					if(setting) {
						newData[frs[fi].type].data[di] |= (1 << (7 - uj));
					}
				}
			}
			
		}
		
		SignalData nd[] = new SignalData[indexData.length];
		for(int i = 0; i < indexData.length; i++) {
			SignalData	src = newData[i];
			byte		code = src.code;
			byte [] byteArray = src.data;
			
			byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
			
			nd[i] = new SignalData();
			nd[i].set(code, copy);
		}
		
		if(data.extraInt == 103) {
			for(int i = 0; i < nd.length; i++) {
				// every second byte carries the complement of the byte before it
				for(int k = 0; k < nd[i].data.length; k += 2) {
					nd[i].data[k + 1] = (byte)(~nd[i].data[k] & 0xFF);
				}
				if(data.valueMap.containsKey(25)) {
					if(data.valueMap.get(25) > 0) {
						if(mode == 1) {
							nd[i].data[nd[i].data.length - 1] = -1;
						} else {
							nd[i].data[nd[i].data.length - 1] = 127;
						}
					}
				}
			}
		}
		
		if(configFlags == 0) data.valueMap.remove(command.sendCode.buttons == null ? linkedSpec : typeSpec);
		return nd;
	}
	
	public static SignalData [] buildIndexPackets(RemoconData data, RemoconButton button) {
		if(button == null) return null;
		RemoteCommand command = button.getExtra();
		
		int	typeSpec, linkedSpec, linkedValue, targetSpec;
		short	configFlags = command.sendCode.flags;
		
		typeSpec = button.flags & 0x0FF;
		if(command.sendCode.buttons == null) {
			linkedSpec = command.sendCode.extraFirst & 0x0FF;
			linkedValue = command.sendCode.extraSecond;
			
			RemoteCommand config = data.findConfig(linkedSpec);
			configFlags = config.sendCode.flags;
			targetSpec = linkedSpec;
		} else {
			targetSpec = typeSpec;
			linkedValue = -1;
			linkedSpec = -1;
		}
		if(command.hasData() == false) return null;
		RemoconPacket extra = command.sendCode;
		
		int		remoconId = extra.remoconId;
		short	packetType = extra.type;
		if(command.type != RemoteCommand.TYPE_SEND_COMMAND) return null;
		
		if(linkedSpec != -1) {
			data.valueMap.put(linkedSpec, linkedValue);
		} else {
			if(data.valueMap.containsKey(typeSpec)) {
				int nth = data.valueMap.get(typeSpec);
				if(data.imageMap.get(typeSpec).length > 2) {
				} else {
					nth = (nth + 1) % data.imageMap.get(typeSpec).length; 
				}
				data.valueMap.put(typeSpec, nth);
			} else {
				data.valueMap.put(typeSpec, 0);
			}	
		}
		SignalData nd[] = null;
		data.valueMap.keySet().iterator();
		
		if(data.valueMap.containsKey(targetSpec)) {
			int nth = data.valueMap.get(targetSpec);
		
			IrFrame frs[] = data.imageMap.get(targetSpec)[nth].frames;
			SignalData indexData[] = new SignalData[frs.length];
			
			for(int i = 0; i < frs.length; i++) {
				for(int k = 0; k < frs.length; k++) {
					byte	code = frs[k].bitLength;
					byte [] byteArray = frs[k].data;
					
					byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
					
					indexData[k] = new SignalData();
					indexData[k].set(code, copy);
				}
			}
			
			
			SignalData newData[] = indexData;
			for(int fi = 0; fi < frs.length; fi++) {
				if(frs[fi].type >= indexData.length) continue;
				for(int ii = 0; ii < frs[fi].bitLength; ii++) {
					if(frs[fi].repeat + ii >= newData[frs[fi].type].code)
						break;
					int 	di, ui, uj;
					Boolean	setting;
					
					ui = ii / 8; uj = ii % 8;
					setting = (frs[fi].data[ui] & (1 << (7 - uj))) > 0 ? true : false;
					
					di = (frs[fi].repeat + ii) / 8; uj = (frs[fi].repeat + ii) % 8;
					newData[frs[fi].type].data[di] &= ~(1 << (7 - uj));
					
					if(setting) {
						newData[frs[fi].type].data[di] |= (1 << (7 - uj));
					}
				}
			}
			
			SignalData nd2[] = new SignalData[indexData.length];
			for(int i = 0; i < indexData.length; i++) {
				SignalData	src = newData[i];
				byte		code = src.code;
				byte [] byteArray = src.data;
				
				byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
				
				nd2[i] = new SignalData();
				nd2[i].set(code, copy);
			}
			
			nd =  nd2;
		}
		if(configFlags == 0) data.valueMap.remove(command.sendCode.buttons == null ? linkedSpec : typeSpec);
		return nd;
	}
	
	public static RemoteCommand buildCommand(RemoconData data, SignalData [] nd) {
		IrTimingData	map = new IrTimingData();
		int [] timings;
		
		if(data.extraInt == 100) {
			int len = 0;
			for(int i = 0; i < nd.length; i++) {
				int encodedLen = (nd[i].code * 2);
				
				len += 4;
				len += encodedLen;
			}
			
			short leader = data.extraOne;
			boolean hasLeader = leader == 1 || leader == 2 || leader == 4;
			int tindex = 0;
			timings = new int[hasLeader ? len + 2 : len];
			if(hasLeader) {
				timings[tindex++] = data.extraTwo;
				timings[tindex++] = data.extraThree;
			}
			for(int i = 0; i < nd.length; i++) {
				timings[tindex++] = data.stat1;
				timings[tindex++] = data.stat2;
				
				// this format uses the opposite bit timings
				for(int ii = 0; ii < nd[i].code; ii++) {
					int 	wi, wj;
					
					wi = ii / 8;
					wj = ii % 8;
					
					if(((nd[i].data[wi] >> (7 - wj)) & 1) > 0) {
						timings[tindex++] = data.stat5;
						timings[tindex++] = data.stat6;
					} else {
						timings[tindex++] = data.stat3;
						timings[tindex++] = data.stat4;
					}
				}
				
				timings[tindex++] = data.stat7;
				timings[tindex++] = data.extraCount;
			}
		} else {
			int len = 0;
			for(int i = 0; i < nd.length; i++) {
				int encodedLen = (nd[i].code * 2);
				
				len += 4;
				len += encodedLen;
			}
			
			int tindex = 0;
			timings = new int[len];
			for(int i = 0; i < nd.length; i++) {
				timings[tindex++] = data.stat1;
				timings[tindex++] = data.stat2;
				
				for(int ii = 0; ii < nd[i].code; ii++) {
					int 	wi, wj;
					
					wi = ii / 8;
					wj = ii % 8;
					
					if(((nd[i].data[wi] >> (7 - wj)) & 1) > 0) {
						timings[tindex++] = data.stat3;
						timings[tindex++] = data.stat4;
					} else {
						timings[tindex++] = data.stat5;
						timings[tindex++] = data.stat6;
					}
				}
				
				timings[tindex++] = data.stat7;
				timings[tindex++] = data.extraCount;
			}
		}
		map.timings = timings;
		RemoteCommand cmd = new RemoteCommand();
		cmd.setTimingData(map);
		
		return cmd;
	}
	
	public static int countOptions(RemoconData data, int typeSpec) {
		if(data.findByCode(typeSpec) != null) 
			return data.imageMap.get(typeSpec).length;
		else return 0;
	}
	
	// Same as buildIndexPackets, but the selection wraps around for any number of options.
	public static SignalData [] buildCyclingIndexPackets(RemoconData data, RemoconButton button) {
		if(button == null) return null;
		RemoteCommand command = button.getExtra();
		
		int	typeSpec, linkedSpec, linkedValue, targetSpec;
		short	configFlags = command.sendCode.flags;
		
		typeSpec = button.flags & 0x0FF;
		if(command.sendCode.buttons == null) {
			linkedSpec = command.sendCode.extraFirst & 0x0FF;
			linkedValue = command.sendCode.extraSecond;
			
			RemoteCommand config = data.findConfig(linkedSpec);
			configFlags = config.sendCode.flags;
			targetSpec = linkedSpec;
		} else {
			targetSpec = typeSpec;
			linkedValue = -1;
			linkedSpec = -1;
		}
		if(command.hasData() == false) return null;
		RemoconPacket extra = command.sendCode;
		
		int		remoconId = extra.remoconId;
		short	packetType = extra.type;
		if(command.type != RemoteCommand.TYPE_SEND_COMMAND) return null;
		
		if(linkedSpec != -1) {
			data.valueMap.put(linkedSpec, linkedValue);
		} else {
			if(data.valueMap.containsKey(typeSpec)) {
				int nth = data.valueMap.get(typeSpec);
				if(data.imageMap.get(typeSpec).length > 0) {
					nth = (nth + 1) % data.imageMap.get(typeSpec).length; 
				}
				data.valueMap.put(typeSpec, nth);
			} else {
				data.valueMap.put(typeSpec, 0);
			}	
		}
		SignalData nd[] = null;
		data.valueMap.keySet().iterator();
		
		if(data.valueMap.containsKey(targetSpec)) {
			int nth = data.valueMap.get(targetSpec);
		
			IrFrame frs[] = data.imageMap.get(targetSpec)[nth].frames;
			SignalData indexData[] = new SignalData[frs.length];
			
			for(int i = 0; i < frs.length; i++) {
				for(int k = 0; k < frs.length; k++) {
					byte	code = frs[k].bitLength;
					byte [] byteArray = frs[k].data;
					
					byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
					
					indexData[k] = new SignalData();
					indexData[k].set(code, copy);
				}
			}
			
			
			SignalData newData[] = indexData;
			for(int fi = 0; fi < frs.length; fi++) {
				if(frs[fi].type >= indexData.length) continue;
				for(int ii = 0; ii < frs[fi].bitLength; ii++) {
					if(frs[fi].repeat + ii >= newData[frs[fi].type].code)
						break;
					int 	di, ui, uj;
					Boolean	setting;
					
					ui = ii / 8; uj = ii % 8;
					setting = (frs[fi].data[ui] & (1 << (7 - uj))) > 0 ? true : false;
					
					di = (frs[fi].repeat + ii) / 8; uj = (frs[fi].repeat + ii) % 8;
					newData[frs[fi].type].data[di] &= ~(1 << (7 - uj));
					
					if(setting) {
						newData[frs[fi].type].data[di] |= (1 << (7 - uj));
					}
				}
			}
			
			SignalData nd2[] = new SignalData[indexData.length];
			for(int i = 0; i < indexData.length; i++) {
				SignalData	src = newData[i];
				byte		code = src.code;
				byte [] byteArray = src.data;
				
				byte	copy[] = Arrays.copyOf(byteArray, byteArray.length);
				
				nd2[i] = new SignalData();
				nd2[i].set(code, copy);
			}
			
			nd =  nd2;
		}
		if(configFlags == 0) data.valueMap.remove(command.sendCode.buttons == null ? linkedSpec : typeSpec);
		return nd;
	}

	static public SignalData[] buildKeyFrames(RemoconData remocon, RemoconButton button)
	{
		if (button == null)
			return null;
		
		RemoteCommand code = button.getExtra();
		int newValue = 0;
	    int keyID;
	    int linkedNum;
	    int buttonNum;
	    
	    short flgs = code.sendCode.flags;
	    int extraID =button.flags&0xFF;
	    if(code.sendCode.buttons ==null)
	    {
	    	// the command points at another button and one of its values
		    linkedNum = (code.sendCode.extraFirst)&0xFF;
		    keyID = code.sendCode.extraSecond;
		    flgs = remocon.findConfig(linkedNum).sendCode.flags;
		    buttonNum = linkedNum;
	    }
	    else
	    {
	    	buttonNum=extraID;
	    	keyID = -1;
	    	linkedNum = -1;
	    }
	    
	    if (!code.hasData())
	    	return null;
	    
	    RemoconPacket ch = code.sendCode;
	    int remoconID = ch.remoconId;
	    short indexS = ch.type;
	    if (code.type != RemoteCommand.TYPE_SEND_COMMAND)
	    	return null;

	    SignalData[] base;

		if (extraID == 1) {
			base = remocon.signalsA;
			// keep the mode and the channel values across the reset
		    int originalMode;
		    if (!remocon.valueMap.containsKey(9)
		    		|| (originalMode = remocon.valueMap.get(9)) == 2
		    		|| originalMode == 1) {
		    	originalMode = 0;
		    }
		    int originalTVMode;
		    if (remocon.valueMap.containsKey(12))
		    	originalTVMode = remocon.valueMap.get(12);
		    else
		    	originalTVMode = -1;
		    int originalTVMode2;
		    if (remocon.valueMap.containsKey(20))
		    	originalTVMode2 = remocon.valueMap.get(20);
		    else
		    	originalTVMode2 = -1;
		    
		    remocon.valueMap.clear();
		    if (originalMode == 3) {
		    	originalMode = 8;
		    } else if (originalMode == 4) {
		    	originalMode = 9;
		    } else {
		    	originalMode = 5;
		    } 
		    
		    remocon.valueMap.put(9, originalMode);
		    if (originalTVMode >= 0) {
		    	remocon.valueMap.put(12, originalTVMode);
		    }
		    if (originalTVMode2 >= 0) {
		    	remocon.valueMap.put(20, originalTVMode2);
		    }
		    
		    remocon.valueMap.put(26, 0);
			remocon.clearSelections();
		} else if (extraID == 2) {
			base = remocon.signalsB;
		} else {
			base = remocon.signalsA;
		}
	    
	    SignalData[] copy = new SignalData[base.length];
	    for (int i=0; i<base.length; i++) {
	    	byte code_ = base[i].code;
	    	byte[] sig = Arrays.copyOf(base[i].data, base[i].data.length);
	    	copy[i] = new SignalData();
	    	copy[i].set(code_, sig);
		}
	    if (extraID == 2)
	    	return copy;
	    
	    switch(extraID) {
	    case 6:
			remocon.valueMap.put(26, 0);
			remocon.valueMap.put(101, 0);
			remocon.valueMap.put(102, 0);
			remocon.valueMap.put(103, 0);
			remocon.clearSelections();
			break;
	    case 4:
	    case 5:
	    case 7:
	    case 8:
			remocon.valueMap.put(26, 0);
			remocon.clearSelections();
			break;
	    default:
	    	break;
		}	    
	    
	    if (extraID == 10) {
	    	// one step up, held at the last entry
	    	newValue = 0;
	    	if (remocon.valueMap.containsKey(12)) {
	    		newValue = remocon.valueMap.get(12) + 1;
	    		if (newValue >= remocon.imageMap.get(12).length)
	    			newValue = remocon.imageMap.get(12).length - 1;
	    	}
	    	remocon.valueMap.put(12, newValue);
	    	remocon.valueMap.put(26, 0);
	    	remocon.clearSelections();
	    } else if (extraID == 11) {
	    	// one step down, held at zero
	    	newValue = 0;
	    	if (remocon.valueMap.containsKey(12)) {
	    		newValue = remocon.valueMap.get(12) - 1;
	    		if (newValue <= 0)
	    			newValue = 0;
	    	}
	    	remocon.valueMap.put(12, newValue);
	    	remocon.valueMap.put(26, 0);
	    	remocon.clearSelections();
	    } else if (extraID != 1) {
	    	if (linkedNum == -1) {
	    		if (remocon.valueMap.containsKey(extraID)) {
	    			keyID = remocon.valueMap.get(extraID);
	    			IrPacket[] states = remocon.imageMap.get(extraID);
	    			// two-state buttons toggle
	    			if (states.length <= 2) {
	    				keyID++;
	    				keyID %= states.length;
	    			}
	    		} else {
	    			keyID = 0;
	    		}
	    		remocon.valueMap.put(extraID, keyID);
	    	} else {
	    		remocon.valueMap.put(linkedNum, keyID);
	    	}
	    	
	    	if (extraID == 26) {
	    		remocon.valueMap.put(101, 0);
	    		remocon.valueMap.put(102, 0);
	    		remocon.valueMap.put(103, 0);
	    		remocon.valueMap.put(9, 0);
	    		remocon.clearSelections();
	    	} else if (extraID == 49) {
	    		remocon.valueMap.put(25, 0);
	    		remocon.valueMap.put(36, 0);
	    		remocon.valueMap.put(48, 0);
	    	} else {
	    		switch(extraID) {
	    		case 15:
	    		case 16:
	    		case 17:
	    		case 18:
	    		case 19:
	    			remocon.valueMap.put(26, 0);
	    			remocon.valueMap.put(101, 0);
	    			remocon.valueMap.put(102, 0);
	    			remocon.valueMap.put(103, 0);
	    			remocon.clearSelections();
	    			break;
	    		case 101:
	    			remocon.valueMap.put(9, 0);
	    			remocon.valueMap.put(26, 0);
	    			remocon.valueMap.put(102, 0);
	    			remocon.valueMap.put(103, 0);
	    			remocon.clearSelections();
	    			break;
	    		case 102:
	    			remocon.valueMap.put(9, 0);
	    			remocon.valueMap.put(26, 0);
	    			remocon.valueMap.put(101, 0);
	    			remocon.valueMap.put(103, 0);
	    			remocon.clearSelections();
	    			break;
	    		case 103:
	    			remocon.valueMap.put(9, 0);
	    			remocon.valueMap.put(26, 0);
	    			remocon.valueMap.put(101, 0);
	    			remocon.valueMap.put(102, 0);
	    			remocon.clearSelections();
	    			break;
	    		default:
	    			break;
	    		}
	    	}
	    }
		
	    // write the bits of the selected states into the copied signals
		for (Integer key : remocon.valueMap.keySet()) {
			int k = key;
			if (k == 3)
				continue;
			Integer v = remocon.valueMap.get(k);
			
			if (!remocon.imageMap.containsKey(k) || remocon.valueMap.get(9) == 1 && k == 12 || k != 9 && k != 12 && k != 20)
				continue;
			
			IrFrame[] frames = remocon.imageMap.get(k)[v].frames;
			if (frames == null)
				continue;
			for (int i=0; i<frames.length; i++) {
				Log.v("bit cal", String.format("Index[%d] pos[%d] len[%d] data[%X]", frames[i].type, 
						frames[i].repeat, frames[i].bitLength, frames[i].data[0]));
				if (frames[i].type >= copy.length)
					continue;
				for (int j=0; j<frames[i].bitLength; j++) {
					int pos = frames[i].repeat + j;
					SignalData target = copy[frames[i].type];
					if (pos >= target.code)
						break;
					Boolean value = ((frames[i].data[j/8]) & (0x1<<(7-(j%8)))) > 0 ? Boolean.TRUE : Boolean.FALSE;

					int index = pos/8;
					int mask = 0x1<<(7-(pos%8));
					target.data[index] = (byte)(target.data[index] & ~mask);
					if (value) {
						copy[frames[i].type].data[index] |= mask;
					}
				}
			}
		}
		if (buttonNum != 3 && remocon.valueMap.containsKey(buttonNum))
		{
			Integer vt = remocon.valueMap.get(buttonNum);
			
			IrFrame[] frames = remocon.imageMap.get(buttonNum)[vt].frames;
			if (frames != null) {
				for (int i=0; i<frames.length; i++) {
					if (frames[i].type >= copy.length)
						continue;
					for (int j=0; j<frames[i].bitLength; j++) {
						int pos = frames[i].repeat + j;
						SignalData target = copy[frames[i].type];
						if (pos >= target.code)
							break;
						Boolean value = ((frames[i].data[j/8]) & (0x1<<(7-(j%8)))) > 0 ? Boolean.TRUE : Boolean.FALSE;

						int index = pos/8;
						int mask = 0x1<<(7-(pos%8));
						target.data[index] = (byte)(target.data[index] & ~mask);
						if (value) {
							copy[frames[i].type].data[index] |= mask;
						}
					}
				}
			}
		}
		
		SignalData[] extraC = new SignalData[base.length];
		for (int i=0; i<copy.length; i++) {
			byte code_ = copy[i].code;
			byte[] sig = Arrays.copyOf(copy[i].data, copy[i].data.length);
			extraC[i] = new SignalData();
			extraC[i].set(code_, sig);
		}
		
		// nibble checksum in the high half of the last byte
		if (remocon.extraInt == 101) {
			for (int i=0; i<copy.length; i++) {
				int sum = 0;
				for (int j=0; j<extraC[i].data.length-1; j++) {
					sum += (extraC[i].data[j] & 0x0000000F) + ((extraC[i].data[j]>>4) & 0x000000000F);
				}
				byte g = (byte)(sum & 0x0F);
				extraC[i].data[extraC[i].data.length-1] = (byte)(g<<4);
			}
		}
		
		if (button.flags == 1) {
			switch (remocon.valueMap.get(9)) {
			case 5:
				remocon.valueMap.put(9, 0);
				break;
			case 6:
				remocon.valueMap.put(9, 1);
				break;
			case 7:
				remocon.valueMap.put(9, 2);
				break;
			case 8:
				remocon.valueMap.put(9, 3);
				break;
			case 9:
				remocon.valueMap.put(9, 4);
				break;
			default:
				break;
			}
		}
		
		if (extraID == 26 && remocon.valueMap.containsKey(26)) {
			boolean emulating = remocon.valueMap.get(26) > 0;
			remocon.findConfig(10).dirty = emulating;
			remocon.findConfig(11).dirty = emulating;
			remocon.findConfig(12).dirty = emulating;
			remocon.findConfig(42).dirty = emulating;
			remocon.findConfig(43).dirty = emulating;
			remocon.findConfig(44).dirty = emulating;
			if (remocon.valueMap.containsKey(16))
				remocon.findConfig(16).dirty = emulating;
			if (remocon.valueMap.containsKey(17))
				remocon.findConfig(17).dirty = emulating;
			if (remocon.valueMap.containsKey(18))
				remocon.findConfig(18).dirty = emulating;
			if (remocon.valueMap.containsKey(19))
				remocon.findConfig(19).dirty = emulating;
			if (remocon.valueMap.containsKey(15))
				remocon.findConfig(15).dirty = emulating;
			button.selected = true;
		}
		
		if (flgs == 0) {
			IrPacket[] b = code.sendCode.buttons;
			int bc;
			if (b == null)
				bc = linkedNum;
			else
				bc = extraID;
			remocon.valueMap.remove(bc);
		}

		return extraC;
	}
	
	public static SignalData[] buildCommandFrames(RemoconData data, RemoconButton button) {
		SignalData[] packet = null;
		byte[] FAN_SPEED = {0x08, 0x04, 0x0c, 0x02};
		byte[] FAN_ANGLE = {0x00, 0x08, 0x04, 0x0c, 0x02};
		byte[] FAN_OSCIL = {0x0e, 0x06, 0x0a, 0x02, 0x0c, 0x04, 0x08};
		if( button == null ) return null;
		RemoteCommand extra = button.getExtra();
		RemoconPacket sendCode = extra.sendCode;
		short flagButton = sendCode.flags;
		int hotkey = button.flags & 0xff;
		int v;
		int lookupKey;
		int ft;
		if( sendCode.buttons == null ) {
			ft = sendCode.extraFirst & 0xff;
			v = sendCode.extraSecond;
			flagButton = data.findConfig(ft).sendCode.flags;
			lookupKey = ft;
		}
		else {
			lookupKey = hotkey;
			v = -1;
			ft = -1;
		}
		if( !extra.hasData() ) return null;
		int category = sendCode.remoconId;
		int type = sendCode.type;
		if( extra.type != RemoteCommand.TYPE_SEND_COMMAND ) return null;
		
		int plasma = 0;
		if( data.valueMap.containsKey(22) ) plasma = data.valueMap.get(22);
		int mode = plasma;
		if( data.valueMap.containsKey(29) ) mode = data.valueMap.get(29);
		int signal = mode;
		if( data.valueMap.containsKey(26) ) signal = data.valueMap.get(26);
		
		Integer stateKey;
		if( ft == -1 ) {
			// toggle through the states; keys with more than two states keep their value
			if( data.valueMap.containsKey(hotkey) ) {
				v = data.valueMap.get(hotkey);
				int imageCount = data.imageMap.get(hotkey).length;
				if( imageCount <= 2 ) { 
					v++;
					v %= imageCount;
				}
			}
			else v = 0;
			stateKey = hotkey;
		}
		else {
			switch (hotkey) {
			case 0x14:
				v = --plasma;
				if( v < 0 ) {
					v = 0;
					plasma = v;
				} else {
					plasma = v;
					v = plasma;
				}
				break;
			case 0x15: 
				v = ++plasma;
				if( v >= 5 ) {
					v = 4;
					plasma = v;
				} else {
					plasma = v;
					v = plasma;
				}
				break;
			case 0x18:
				v = --signal;
				if( v < 0 ) {
					v = 0;
					signal = v;
				} else {
					signal = v;
					v = signal;
				}
				break;
			case 0x19:
				v = ++signal;
				if( v >= 7 ) {
					v = 6;
					signal = v;
				} else {
					signal = v;
					v = signal;
				}
				break;
			case 0x1b:
				v = --mode;
				if( v < 0 ) {
					v = 0;
					mode = v;
				} else {
					mode = v;
					v = mode;
				}
				data.flagC = (byte) v;
				break;
			case 0x1c:
				v = ++mode;
				if( v >= 4 ) {
					v = 3;
					mode = v;
				} else {
					mode = v;
					v = mode;
				}
				break;
			default:
				break;
			}
			data.flagA = (byte) mode;
			data.flagB = (byte) plasma;
			data.flagC = (byte) signal;
			stateKey = ft;
		}
		data.valueMap.put(stateKey, v);
		data.valueMap.keySet().iterator();
		
		if( data.valueMap.containsKey(lookupKey) ) {
			int temp = data.valueMap.get(lookupKey);
			IrFrame[] frames = data.imageMap.get(lookupKey)[temp].frames;
			
			int len = frames.length;
			byte count = 0;
			SignalData[] results = new SignalData[len];
			byte[] bData;
			for( int i = 0; i < frames.length; i++) {
				for( int j = 0; j < frames.length; j++) {
					count = frames[j].bitLength;
					bData = Arrays.copyOf(frames[j].data, frames[j].data.length);
					results[j] = new SignalData();
					results[j].set(count, bData);
				}
			}
			// copy each frame's bits into its target signal, starting at the frame's bit offset
			for( int i = 0; i < frames.length; i++) {
				if (frames[i].type < len) {
					for( int j = 0; j < frames[i].bitLength && (j + frames[i].repeat) < results[frames[i].type].code; j++) {
						int byteIndex = j / 8; 
						int bitIndex = j % 8; 
						int bitValue = (frames[i].data[byteIndex] & (1 << (7 - bitIndex))) > 0 ? 1 : 0;
						int newByteIndex = (frames[i].repeat + j) / 8;
						int newBitIndex = (frames[i].repeat + j) % 8;
						results[frames[i].type].data[newByteIndex] &= ~(1 << (7 - newBitIndex));
						if( bitValue == 1 ) results[frames[i].type].data[newByteIndex] |= (1 << (7 - newBitIndex));
					}
				}
			}
			
			byte bValue = 0;
			switch( hotkey ) {
			case 7:
				bValue = (byte) 3;
				results[0].data[4] = (byte) ((results[0].data[4] & 0x0f) | (FAN_SPEED[bValue]<<4));
				results[0].data[4] = (byte) ((results[0].data[4] & 0xf0) | (FAN_ANGLE[plasma]));
				results[0].data[5] = (byte) ((results[0].data[5] & 0x00) | (FAN_OSCIL[signal]<<4));
				break;
			case 9:
				results[0].data[4] = (byte) ((results[0].data[4] & 0x0f) | (FAN_SPEED[mode]<<4));
				results[0].data[4] = (byte) ((results[0].data[4] & 0xf0 ) | (FAN_ANGLE[plasma]));
				results[0].data[5] = (byte) ((results[0].data[5] & 0x00) | (FAN_OSCIL[signal]<<4));
				break;
			case 10:
				bValue = (byte) 0;
				results[0].data[4] = (byte) ((results[0].data[4] & 0x0f) | (FAN_SPEED[bValue] << 4));
				bValue = 6;
				results[0].data[4] = (byte) ((results[0].data[4] & 0xf0) | (FAN_ANGLE[plasma]));
				results[0].data[5] = (byte) ((results[0].data[5] & 0x00) | (FAN_OSCIL[bValue] << 4));
				break;
			case 11:
				bValue = (byte) 4;
				results[0].data[4] = (byte) ((results[0].data[4] & 0x0f) | (FAN_SPEED[mode] << 4));
				results[0].data[4] = (byte) ((results[0].data[4] & 0xf0 ) | (FAN_ANGLE[plasma]));
				results[0].data[5] = (byte) ((results[0].data[5] & 0x00) | (FAN_OSCIL[bValue] << 4));
				break;
			case 29:
				results[0].data[4] = (byte) ((results[0].data[4] & 0xf0) | (FAN_ANGLE[plasma]));
				break;
			default:
				break;
			};
			
			// append the 4-bit checksum after the last data bits
			packet = new SignalData[results.length];
			for( int i = 0; i < results.length; i++) {
				count = results[i].code;
				bData = Arrays.copyOf(results[i].data, results[i].data.length);
				byte lastByteIndex = (byte) (count/8);
				byte checksum = checksum(bData, count-4);
				if( (count%8)==0 )  {
					if( bData.length >= lastByteIndex ) {
						bData[lastByteIndex-1] = (byte) (( bData[lastByteIndex-1] & 0xf0 ) | (checksum & 0x0f));
					}
				}
				else {
					if( bData.length >= lastByteIndex+1 ) {
						bData[lastByteIndex] = (byte) ( (checksum & 0x0f) << 4 );
					}
				}
				packet[i] = new SignalData();
				packet[i].set(count, bData);
			}
		}
		
		if( flagButton == 0 ) {
			Integer key;
			if( extra.sendCode.buttons != null ) {
				key = hotkey;
			}
			else { 
				key = ft;
			}
			data.valueMap.remove(key);
		}
		
		return packet;
	}
	
	public static SignalData[] executeAndLogBits(RemoconData data, RemoconButton button) 
	{
		SignalData[] packet = null;
		if( button == null ) return null;
		RemoteCommand extra = button.getExtra();
		if( !extra.hasData() ) return null;
		RemoconPacket sendCode = extra.sendCode;
		int category = sendCode.remoconId;
		int type = sendCode.type;
		
		if( extra.type == RemoteCommand.TYPE_SEND_COMMAND ) {
			if( category == 100 ) {
				if( type == 0 || type == 1 ) {
					packet = buildSignal(data, button);
				}
				else if( type == 2 ) {
					packet = buildFrames(data, button);
				}
				else if( type == 3 || type == 4) {
					packet = computeFrames(data, button);
				}
				else if( type == 5 ) {
					packet = buildFrames2(data, button);
				}
			}
			else if( category == 103 ) {
				if( type == 0 ) {
					packet = buildPacket(data, button);
				}
				else if( type == 1 || type == 2 ) {
					packet = processKey(data, button);
				}
				else if( type == 3 ){
					packet = buildKeyPackets(data, button);
				}
			}
			else if( category == 10100 ) {
				packet = buildCommandFrames(data, button);
			}
			else if( category == 10101 ) {
				packet = buildCyclingIndexPackets(data, button);
			}
			else if( category == 104 ) {
				packet = processKeyEvent(data, button);
			}
			else if( category == 101 )
				packet = buildKeyFrames(data, button);
			else
				packet = buildIndexPackets(data, button);
		}
		
		if( packet != null ) {
			for( int i = 0; i < packet.length; i++ ) {
				String log = String.format("%d - ", i);
				for( int j = 0; j < packet[i].data.length; j++ ) {
					log += String.format("%02X", packet[i].data[j]);
				}
				Log.v("bit result", log);
			}
		}
		
		return packet;
	}
	
	public static SignalData[] executeWithValue(RemoconData data, RemoconButton button, int value) 
	{
		SignalData[] packet = null;
		if( button == null ) return null;
		data.valueMap.put((int) button.flags, value);
		RemoteCommand extra = button.getExtra();
		if( !extra.hasData() ) return null;
		RemoconPacket sendCode = extra.sendCode;
		int category = sendCode.remoconId;
		int type = sendCode.type;
		if( extra.type == RemoteCommand.TYPE_SEND_COMMAND ) {
			if( category == 100 ) {
				if( type == 0 || type == 1 ) {
					packet = buildSignal(data, button);
				}
				else if( type == 2 ) {
					packet = buildFrames(data, button);
				}
				else if( type == 3 || type == 4) {
					packet = computeFrames(data, button);
				}
				else if( type == 5 ) {
					packet = buildFrames2(data, button);
				}
			}
			else if( category == 103 ) {
				if( type == 0 ) {
					packet = buildPacket(data, button);
				}
				else if( type == 1 || type == 2 ) {
					packet = processKey(data, button);
				}
				else if( type == 3 ){
					packet = buildKeyPackets(data, button);
				}
			}
			else if( category == 10100 ) {
				buildCommandFrames(data, button);
				packet = buildCyclingIndexPackets(data, button);
			}
			else if( category == 10101 ) {
				packet = buildCyclingIndexPackets(data, button);
			}
			else if( category == 104 ) {
				packet = processKeyEvent(data, button);
			}
			else if( category == 101 )
				packet = buildKeyFrames(data, button);
			else
				packet = buildIndexPackets(data, button);
		}
		
		if( packet != null ) {
			for( int i = 0; i < packet.length; i++ ) {
				String log = String.format("%d - ", i);
				for( int j = 0; j < packet[i].data.length; j++ ) {
					log += String.format("%02X", packet[i].data[j]);
				}
				Log.v("bit result", log);
			}
		}
		
		return packet;
	}
	
	public static RemoconButton buildStatusFrame(RemoconData data, int category, int value) {
		data.valueMap.clear();
		if( category == 1 || category == 2 ) {
			RemoconButton d1 = data.findByCode(category);
			SignalData[] packets = executeAndLogBits(data, d1);
			if( packets != null ) {
				d1.setExtra(buildCommand(data, packets));
				d1.setName("");
				return d1;
			}
		}
		else {
			RemoconButton d1 = data.findByCode(category);
			executeAndLogBits(data, d1);
			
			RemoconButton d2 = data.findByCode(12);
			if( data.extraInt == 101 ) {
				d2 = data.findByCode(1);
				if( data.valueMap.containsKey(9) )
					data.valueMap.remove(Integer.valueOf(9));
			}
			if( d2 == null || value >= data.imageMap.get(12).length ) return null;
			RemoconButton d3 = new RemoconButton();
			data.valueMap.put(12, value);
			SignalData[] packets = executeWithValue(data, d2, value);
			if( packets != null ) { 
				d3.setExtra(buildCommand(data, packets));
				String temp = new String(data.imageMap.get(12)[value].title).trim();
				temp += "\u00b0C";
				d3.setName(temp);
				
				return d3;
			}
		}
		return null;
	}

    public static SignalData[] buildSignal(RemoconData remoconData, RemoconButton rb) {
        if (rb == null) return null;
        RemoteCommand remoteCmd = rb.getExtra();
        short isReceiver = remoteCmd.sendCode.flags;

        int key = rb.flags & 0x0ff;
        int key2 = -1;
        int value2 = -1;
        int targetKey = key;
        if (remoteCmd.sendCode.buttons == null) {
            key2 = remoteCmd.sendCode.extraFirst & 0x0ff;
            value2 = remoteCmd.sendCode.extraSecond;
            isReceiver = remoconData.findConfig(key2).sendCode.flags;
            targetKey = key2;
        }
        if (!remoteCmd.hasData()) return null;

        int remoconId = remoteCmd.sendCode.remoconId;
        int typeId = remoteCmd.sendCode.type;
        if (remoteCmd.type != RemoteCommand.TYPE_SEND_COMMAND) return null;

        SignalData[] ukey = null;
        if (key == 1) {
            ukey = remoconData.signalsA;
            // reset all values, keeping entries 12 and 20 (20 becomes 4 when it was 0)
            int savedValue12 = -1;
            if (remoconData.valueMap.containsKey(12)) savedValue12 = remoconData.valueMap.get(12);
            int savedValue20 = -1;
            if (remoconData.valueMap.containsKey(20)) {
                savedValue20 = remoconData.valueMap.get(20);
                if (savedValue20 == 0) savedValue20 = 4;
            }
            remoconData.valueMap.clear();
            remoconData.valueMap.put(9, 0);
            remoconData.valueMap.put(31, 2);
            if (savedValue12 >= 0) remoconData.valueMap.put(12, savedValue12);
            if (savedValue20 >= 0) remoconData.valueMap.put(20, savedValue20);
            remoconData.clearSelections();
        }
        else if (key == 2) ukey = remoconData.signalsB;
        else ukey = remoconData.signalsA;
        SignalData[] signals = new SignalData[ukey.length];
        for (int sn = 0; sn < ukey.length; sn++) {
            SignalData sidata = ukey[sn];
            byte[] savedData = sidata.data;
            byte[] tmpData = Arrays.copyOf(savedData, savedData.length);
            signals[sn] = new SignalData();
            signals[sn].set(sidata.code, tmpData);
        }
        if (key == 2) return signals;
        switch (key) {
            case 4:
                remoconData.valueMap.put(20, 3);
                remoconData.valueMap.put(26,0);
                remoconData.valueMap.put(39,0);
                remoconData.clearSelections();
                break;
            case 5:
                if (remoconData.valueMap.containsKey(36)) {
                    if (remoconData.valueMap.get(36)>0) {
                        value2 = 0;
                        key2 = 36;
                        key = 35;
                        targetKey = 36;
                        isReceiver = 1;
                    }
                    else {
                        remoconData.valueMap.put(20,1);
                    }
                }
                remoconData.valueMap.put(26, 0);
                remoconData.valueMap.put(39, 0);
                remoconData.clearSelections();
                break;
            case 6:
                if (remoconData.valueMap.containsKey(36)) {
                    if (remoconData.valueMap.get(36)>0) {
                        value2 = 0;
                        key2 = 36;
                        key = 35;
                        targetKey = 36;
                        isReceiver = 1;
                    }
                    else {
                        remoconData.valueMap.put(31,2);
                        remoconData.valueMap.put(20,0);
                    }
                }
                remoconData.valueMap.put(26, 0);
                remoconData.valueMap.put(39, 0);
                remoconData.clearSelections();
                break;
            case 7:
                if (remoconData.valueMap.containsKey(36)) {
                    if (remoconData.valueMap.get(36)>0) {
                        value2 = 0;
                        key2 = 36;
                        key = 35;
                        targetKey = 36;
                        isReceiver = 1;
                    }
                    else {
                        remoconData.valueMap.put(20,3);
                    }
                }
                remoconData.valueMap.put(26, 0);
                remoconData.valueMap.put(39, 0);
                remoconData.clearSelections();
                break;
            case 8:
                if (remoconData.valueMap.containsKey(36)) {
                    if (remoconData.valueMap.get(36)>0) {
                        value2 = 0;
                        key2 = 36;
                        key = 35;
                        targetKey = 36;
                        isReceiver = 1;
                    }
                    else {
                        remoconData.valueMap.put(12,3);
                    }
                }
                remoconData.valueMap.put(26, 0);
                remoconData.valueMap.put(39, 0);
                remoconData.clearSelections();
                break;
        }
        switch (key) {
            case 10:
            {
                int selection = 0;
                if (remoconData.valueMap.containsKey(12)) {
                    selection = 1+remoconData.valueMap.get(12);
                    if (selection>=remoconData.imageMap.get(12).length) selection = remoconData.imageMap.get(12).length-1;
                }
                remoconData.valueMap.put(12,selection);
                break;
            }
            case 11:
            {
                int selection = 0;
                if (remoconData.valueMap.containsKey(12)) selection = -1+remoconData.valueMap.get(12);
                if (selection<=0) selection = 0;
                remoconData.valueMap.put(12,selection);
                break;
            }
            case 27:
            case 28:
            case 29:
            case 30:
                if (remoconData.valueMap.containsKey(key2)) {
                    if (value2==remoconData.valueMap.get(key2).intValue()) remoconData.valueMap.put(key2,0);
                    else remoconData.valueMap.put(key2,value2);
                }
                break;
            default:
                if (key2 == -1) {
                    int sel = 0;
                    if (remoconData.valueMap.containsKey(key)) {
                        sel = remoconData.valueMap.get(key);
                        if (remoconData.imageMap.get(key).length<=2) {
                            sel = (1+sel)%remoconData.imageMap.get(key).length;
                        }
                    }
                    else if (remoconData.imageMap.get(key).length<=2) {
                        sel = 1%remoconData.imageMap.get(key).length;
                    }
                    remoconData.valueMap.put(key, sel);
                }
                else remoconData.valueMap.put(key2,value2);
        }
        if (key==26) {
            int value = 0;
            if (remoconData.valueMap.containsKey(key)) {
                value = remoconData.valueMap.get(key);
            }
            if (value>0) remoconData.valueMap.put(39, 0);
        }
        else if (key==39) {
            int value = 0;
            if (remoconData.valueMap.containsKey(key)) {
                value = remoconData.valueMap.get(key);
            }
            if (value>0) {
                remoconData.valueMap.put(26,0);
                rb.selected = true;
                remoconData.findConfig(10).dirty = false;
                remoconData.findConfig(11).dirty = false;
                remoconData.findConfig(12).dirty = false;
                remoconData.findConfig(42).dirty = false;
                remoconData.findConfig(43).dirty = false;
                remoconData.findConfig(44).dirty = false;
                remoconData.findConfig(16).dirty = false;
                remoconData.findConfig(17).dirty = false;
                remoconData.findConfig(18).dirty = false;
                remoconData.findConfig(19).dirty = false;
                remoconData.findConfig(15).dirty = false;
            }
        }
        for (Integer k: remoconData.valueMap.keySet()) {
            int ki = k.intValue();
            if (ki==3) continue;
            Integer vi = remoconData.valueMap.get(ki);
            if (remoconData.imageMap.containsKey(ki)) {
                if (ki==40 && (key==1||key==2)) continue;
                // The stored value is used directly as an index into the IrPacket array, so every
                // value kept in valueMap must lie within that array's bounds.
                IrFrame[] frame = remoconData.imageMap.get(ki)[vi.intValue()].frames;
                if (frame==null) continue;
                for (int j=0; j < frame.length;j++) {
                    if (frame[j].type<ukey.length) {
                        for (int l=0; l<frame[j].bitLength;l++) {
                            int repeat = frame[j].repeat;
                            int target = frame[j].type;
                            if (repeat +l >= signals[target].code) break;
                            int bidx1 = l / 8; // byte index
                            int boff1 = 7-(l % 8); // bit index
                            Boolean bdata1 = ((frame[j].data[bidx1] & (1<<boff1))>0);
                            int bidx2 = (repeat +l) / 8; // byte index
                            int boff2 = 7-(repeat +l) % 8; // bit index
                            signals[target].data[bidx2] &= (byte)~(1<<boff2);
                            if (bdata1) signals[target].data[bidx2] |= (byte)(1<<boff2);
                        }
                    }
                }
            }
        }
        if (targetKey != 3 && remoconData.valueMap.containsKey(targetKey)) {
            Integer vi = remoconData.valueMap.get(targetKey);
            IrFrame[] frame = remoconData.imageMap.get(targetKey)[vi.intValue()].frames;
            if (frame != null) {
                for (int j = 0; j < frame.length; j++) {
                    if (frame[j].type < ukey.length) {
                        for (int l = 0; l < frame[j].bitLength; l++) {
                            int repeat = frame[j].repeat;
                            int target = frame[j].type;
                            if (repeat + l >= signals[target].code) break;
                            int bidx1 = l / 8; // byte index
                            int boff1 = 7 - (l % 8); // bit index
                            Boolean bdata1 = ((frame[j].data[bidx1] & (1 << boff1)) > 0);
                            int bidx2 = (repeat + l) / 8; // byte index
                            int boff2 = 7 - (repeat + l) % 8; // bit index
                            signals[target].data[bidx2] &= (byte) ~(1 << boff2);
                            if (bdata1) signals[target].data[bidx2] |= (byte) (1 << boff2);
                        }
                    }
                }
            }
        }
        SignalData[] outSignals;
        if (key==1||key==2||key==22||key==23||key==21||key==24||key==25||key==33||key==34||key==32||key==35) {
            outSignals = new SignalData[ukey.length];
            for (int sn = 0; sn < ukey.length; sn++) {
                SignalData sidata = signals[sn];
                byte[] savedData = sidata.data;
                byte[] tmpData = Arrays.copyOf(savedData, savedData.length);
                outSignals[sn] = new SignalData();
                outSignals[sn].set(sidata.code, tmpData);
            }
        }else {
            outSignals = new SignalData[2];
            byte[] savedData = signals[0].data;
            byte[] tmpData = Arrays.copyOf(savedData, savedData.length);
            outSignals[0] = new SignalData();
            outSignals[0].set(signals[0].code, tmpData);
            savedData = signals[2].data;
            tmpData = Arrays.copyOf(savedData, savedData.length);
            outSignals[1] = new SignalData();
            outSignals[1].set(signals[2].code, tmpData);
        }
        // checksum: bit count of all bytes but byte 1, mod 15, inverted, bit-reordered into the low nibble of byte 1
        for (int j = 0; j < outSignals.length; j++) {
            int bsum = 0;
            for (int k = 0; k < outSignals[j].data.length; k++) {
                if (k==1) continue;
                bsum += countBits(outSignals[j].data[k]);
            }
            byte rawAddr = (byte)~(byte)(bsum%15);
            byte yAddr = (byte)((byte)((rawAddr & 8)>>3)|(byte)((byte)((rawAddr & 1)<<3)|(byte)((rawAddr & 2)<<1))|(byte)((rawAddr & 4)>>1));
            outSignals[j].data[1] = (byte)(0xffffffb0|(yAddr&0xf));
        }
        if (key==26) {
            if (remoconData.valueMap.containsKey(26)) {
                int onOff = remoconData.valueMap.get(26);
                RemoteCommand rc = remoconData.findConfig(10);
                boolean bVal = false;
                if (onOff>0) bVal = true;
                rc.dirty = bVal;
                remoconData.findConfig(11).dirty = bVal;
                remoconData.findConfig(12).dirty = bVal;
                remoconData.findConfig(42).dirty = bVal;
                remoconData.findConfig(43).dirty = bVal;
                remoconData.findConfig(44).dirty = bVal;
                remoconData.findConfig(16).dirty = bVal;
                remoconData.findConfig(17).dirty = bVal;
                remoconData.findConfig(18).dirty = bVal;
                remoconData.findConfig(19).dirty = bVal;
                remoconData.findConfig(15).dirty = bVal;
                rb.selected = true;
            }
        }
        else {
            switch (key) {
                case 4: remoconData.valueMap.put(9, 0); break;
                case 5: remoconData.valueMap.put(9, 1); break;
                case 6: remoconData.valueMap.put(9, 2); break;
                case 7: remoconData.valueMap.put(9, 3); break;
                case 8: remoconData.valueMap.put(9, 4);break;
            }
        }
        if (isReceiver==0) {
            IrPacket[] buttons = remoteCmd.sendCode.buttons;
            if (buttons==null) remoconData.valueMap.remove(key2);
            else remoconData.valueMap.remove(key);
        }
        return outSignals;
    }

    static public SignalData[] computeFrames(RemoconData remocon, RemoconButton button)
    {
        if(button != null){
        RemoteCommand cmd  = button.getExtra();
        short flags    = cmd.sendCode.flags;
        int   bid      = button.flags & 0xff;
        int   effectBid= -1, cid = -1, cid2 = -1;
        if (cmd.sendCode.buttons == null){
            cid   = cmd.sendCode.extraFirst&0xff;
            cid2  = cmd.sendCode.extraSecond;
            flags = remocon.findConfig(cid).sendCode.flags;
            effectBid = cid;
        }else{
            effectBid = bid;
        }
        if (cmd.hasData()){
            @SuppressWarnings("unused")
            int remoconId   = cmd.sendCode.remoconId;
            @SuppressWarnings("unused")
            short type      = cmd.sendCode     .type;
            if (cmd.type == RemoteCommand.TYPE_SEND_COMMAND)
            {
                SignalData[] fb;
                if(bid == 1)
                    fb= remocon.signalsA;
                else if(bid == 2)
                    fb= remocon.signalsB;
                else
                    fb= remocon.signalsA;

                int length = fb.length;
                SignalData[] ret = new SignalData[length];
                for(int ii=0; ii<fb.length; ii++){
                    SignalData sb = fb[ii];
                    ret[ii] = new SignalData();
                    ret[ii].set(sb.code, Arrays.copyOf(sb.data, sb.data.length));
                }

                if(bid == 2)
                    return ret;

                if (bid >= 4 && bid <= 8){
                    switch(bid){
                        case 4:
                            remocon.valueMap.put(20, 3);
                            break;
                        case 5:
                            if (remocon.valueMap.containsKey(36)){
                                if (remocon.valueMap.get(36) > 0){
                                    bid       = 35;
                                    cid       = 36;
                                    effectBid = 36;
                                    cid2      = 0;
                                    flags     = 1;
                                }else{
                                    remocon.valueMap.put(20, 1);
                                }
                            }
                            break;
                        case 6:
                            if (remocon.valueMap.containsKey(36)){
                                if (remocon.valueMap.get(36) > 0){
                                    bid       = 35;
                                    cid       = 36;
                                    effectBid = 36;
                                    cid2      = 0;
                                    flags     = 1;
                                }else{
                                    remocon.valueMap.put(20, 0);
                                }
                            }
                            break;
                        case 7:
                            if (remocon.valueMap.containsKey(36)){
                                if (remocon.valueMap.get(36) > 0){
                                    bid       = 35;
                                    cid       = 36;
                                    effectBid = 36;
                                    cid2      = 0;
                                    flags     = 1;
                                }else{
                                    remocon.valueMap.put(20, 3);
                                }
                            }
                            break;
                        case 8:
                            if (remocon.valueMap.containsKey(36)){
                                if (remocon.valueMap.get(36) > 0){
                                    bid       = 35;
                                    cid       = 36;
                                    effectBid = 36;
                                    cid2      = 0;
                                    flags     = 1;
                                }else{
                                    remocon.valueMap.put(12, 8);
                                }
                            }
                            break;
                    }
                    remocon.valueMap.put(26, 0);
                    remocon.valueMap.put(39, 0);

                    remocon.clearSelections();
                }

                if (bid == 10){
                    int level = 0;
                    if (remocon.valueMap.containsKey(12)){
                        level = remocon.valueMap.get(12) + 1;
                        if (level >= remocon.imageMap.get(12).length)
                            level = remocon.imageMap.get(12).length - 1;
                    }
                    remocon.valueMap.put(12, level);
                }else if (bid == 11){
                    int level = 0;
                    if (remocon.valueMap.containsKey(12)){
                        level = remocon.valueMap.get(12) - 1;
                        if (level <= 0)
                            level = 0;
                    }
                    remocon.valueMap.put(12, level);
                }else if(cid == -1){
                    if(remocon.valueMap.containsKey(bid)) {
                        cid2 = remocon.valueMap.get(bid);
                        if (remocon.imageMap.get(bid).length <= 2) {
                            cid2++;
                            cid2 %= remocon.imageMap.get(bid).length;
                        }
                    }else if (remocon.imageMap.get(bid).length <= 2) {
                        cid2 = 1 % remocon.imageMap.get(bid).length;
                    }else{
                        cid2 = 0;
                    }
                    remocon.valueMap.put(bid, cid2);
                }else
                    remocon.valueMap.put(cid, cid2);

                if (bid == 25){
                    remocon.valueMap.put(36, 0);
                }else if (bid == 26){
                    int state = remocon.valueMap.containsKey(bid) ? remocon.valueMap.get(bid) : 0;
                    if (state > 0)
                        remocon.valueMap.put(39, 0);
                }else if (bid == 39){
                    int state = remocon.valueMap.containsKey(bid) ? remocon.valueMap.get(bid) : 0;
                    if (state > 0){
                        remocon.valueMap.put(26, 0);
                        button.selected = true;
                        remocon.findConfig(10).dirty = false;
                        remocon.findConfig(11).dirty = false;
                        remocon.findConfig(12).dirty = false;
                        remocon.findConfig(42).dirty = false;
                        remocon.findConfig(43).dirty = false;
                        remocon.findConfig(44).dirty = false;
                        remocon.findConfig(16).dirty = false;
                        remocon.findConfig(17).dirty = false;
                        remocon.findConfig(18).dirty = false;
                        remocon.findConfig(19).dirty = false;
                        remocon.findConfig(15).dirty = false;
                    }
                }else{
                    switch(bid){
                        case 21:
                        case 22:
                        case 23:
                            remocon.valueMap.put(36, 0);
                            break;
                    }
                }

                // overlay the bit fields of every current key state onto the frames
                for(Object key : remocon.valueMap.keySet()){
                    int id = (Integer) key;
                    if(id == 3)
                        continue;
                    int filterFrames = remocon.valueMap.get(id);
                    if(!remocon.imageMap.containsKey(id)) continue;
                    if((id == 40 && (bid == 1 || bid == 2) )) continue;
                    IrFrame[] frames = remocon.imageMap.get(id)[filterFrames].frames;
                    if(frames == null) continue;

                    for(int ii=0; ii<frames.length; ii++){
                        if(frames[ii].type >= length)
                            continue;
                        for(int jj0 = 0; jj0 < frames[ii].bitLength; jj0++){
                            int jj = jj0 + frames[ii].repeat;
                            if(jj >= ret[frames[ii].type].code)
                                break;

                            int value_position = jj0/8;  int bit_position = jj0%8;
                            int merge_position = jj/8;   int byte_position= jj%8;
                            Boolean set = ((frames[ii].data[value_position] & (1<<(7 - bit_position))) > 0)?true:false;

                            ret[frames[ii].type].data[merge_position] &= ~(0x1 << (7 - byte_position));
                            if(set)
                                ret[frames[ii].type].data[merge_position] |= (0x1 << (7 - byte_position));
                        }
                    }
                }
                if(effectBid != 3 && remocon.valueMap.containsKey(effectBid)){
                    int filterFrames = remocon.valueMap.get(effectBid);
                    IrFrame[] frames = remocon.imageMap.get(effectBid)[filterFrames].frames;
                    if(frames != null){
                        for(int ii=0; ii<frames.length; ii++){
                            if(frames[ii].type >= length)
                                continue;
                            for(int jj0 = 0; jj0 < frames[ii].bitLength; jj0++){
                                int jj = jj0 + frames[ii].repeat;
                                if(jj >= ret[frames[ii].type].code)
                                    break;

                                int value_position = jj0/8;  int bit_position = jj0%8;
                                int merge_position = jj/8;   int byte_position= jj%8;
                                Boolean set = ((frames[ii].data[value_position] & (1<<(7 - bit_position))) > 0)?true:false;

                                ret[frames[ii].type].data[merge_position] &= ~(0x1 << (7 - byte_position));
                                if(set)
                                    ret[frames[ii].type].data[merge_position] |= (0x1 << (7 - byte_position));
                            }
                        }
                    }
                }

                SignalData[] out;
                if(bid != 1 && bid != 2 && bid != 22 && bid != 23 && bid != 21 && bid != 24 && bid != 25 && bid != 33 &&
                    bid != 34 && bid != 32 && bid != 35){
                    out = new SignalData[2];
                    SignalData sb0= ret[0];
                    out[0] = new SignalData();
                    out[0].set(sb0.code, Arrays.copyOf(sb0.data, sb0.data.length));
                    SignalData sb1= ret[2];
                    out[1] = new SignalData();
                    out[1].set(sb1.code, Arrays.copyOf(sb1.data, sb1.data.length));
                }else{
                    out = new SignalData[length];
                    for(int ii=0; ii<length; ii++){
                        SignalData sb = ret[ii];
                        out[ii] = new SignalData();
                        out[ii].set(sb.code, Arrays.copyOf(sb.data, sb.data.length));
                    }
                }
                // byte 1 carries a checksum over the set bits of the other bytes
                for(int jj=0; jj<out.length; jj++){
                        int sum = 0;
                        for(int ii=0; ii<out[jj].data.length; ii++)
                        if (ii != 1)
                            sum += countBits(out[jj].data[ii]);
                        byte B0 = (byte)~(byte)(sum%0x0f);
                        int  B1 = ((B0 & 0x08) >> 3) | ((B0 & 0x01) << 3) | ((B0 & 0x02) << 1) | ((B0 & 0x04) >> 1);
                        out[jj].data[1] = (byte)((B1 & 0x0f) | 0xb0);
                }

                if (bid != 26){
                    switch(bid){
                        case 4:
                            remocon.valueMap.put(9, 0);
                            break;
                        case 5:
                            remocon.valueMap.put(9, 1);
                            break;
                        case 6:
                            remocon.valueMap.put(9, 2);
                            break;
                        case 7:
                            remocon.valueMap.put(9, 3);
                            break;
                        case 8:
                            remocon.valueMap.put(9, 4);
                            break;
                    }
                }else if (remocon.valueMap.containsKey(26)){
                    if (remocon.valueMap.get(26) > 0){
                        remocon.findConfig(10).dirty = true;
                        remocon.findConfig(11).dirty = true;
                        remocon.findConfig(12).dirty = true;
                        remocon.findConfig(42).dirty = true;
                        remocon.findConfig(43).dirty = true;
                        remocon.findConfig(44).dirty = true;
                        remocon.findConfig(16).dirty = true;
                        remocon.findConfig(17).dirty = true;
                        remocon.findConfig(18).dirty = true;
                        remocon.findConfig(19).dirty = true;
                        remocon.findConfig(15).dirty = true;
                    }else{
                        remocon.findConfig(10).dirty = false;
                        remocon.findConfig(11).dirty = false;
                        remocon.findConfig(12).dirty = false;
                        remocon.findConfig(42).dirty = false;
                        remocon.findConfig(43).dirty = false;
                        remocon.findConfig(44).dirty = false;
                        remocon.findConfig(16).dirty = false;
                        remocon.findConfig(17).dirty = false;
                        remocon.findConfig(18).dirty = false;
                        remocon.findConfig(19).dirty = false;
                        remocon.findConfig(15).dirty = false;
                    }
                    button.selected = true;
                }

                if (flags == 0){
                    IrPacket[] buttons = cmd.sendCode.buttons;
                    remocon.valueMap.remove(buttons == null ? Integer.valueOf(cid) : Integer.valueOf(bid));
                }

                return out;
            }
        }
        }
        return null;
    }

    static public SignalData[] buildFrames2(RemoconData rd, RemoconButton btn) {
        SignalData[] result = null;
        if(btn != null) {
            RemoteCommand rc = btn.getExtra();
            int btnIndex = -1;
            int imgIndex = -1;
            int buttonFlags = btn.flags;
            buttonFlags &= 0xFF;
            int targetIndex = buttonFlags;

            short sendFlags = rc.sendCode.flags;
            if(rc.sendCode.buttons == null) {
                btnIndex = (rc.sendCode.extraFirst & 0xFF);
                imgIndex = rc.sendCode.extraSecond;
                sendFlags = rd.findConfig(btnIndex).sendCode.flags;
                targetIndex = btnIndex;
            }

            if(rc.hasData()) {
                int type = rc.sendCode.remoconId;
                type = rc.sendCode.type;
                if (rc.type == RemoteCommand.TYPE_SEND_COMMAND) {
                    SignalData[] myframes = null;
                    if (buttonFlags == 1) {
                        myframes = rd.signalsA;
                        // reset all values, keeping those of keys 12 and 20 (20 turns 0 into 4)
                        int saved12 = -1;
                        if (rd.valueMap.containsKey(12))
                            saved12 = rd.valueMap.get(12);
                        int saved20 = -1;
                        if (rd.valueMap.containsKey(20)) {
                            saved20 = rd.valueMap.get(20);
                            if (saved20 == 0)
                                saved20 = 4;
                        }
                        rd.valueMap.clear();
                        rd.valueMap.put(9, 0);
                        if (saved12 >= 0)
                            rd.valueMap.put(12, saved12);
                        if (saved20 >= 0)
                            rd.valueMap.put(20, saved20);
                        rd.clearSelections();
                    }
                    else if (buttonFlags == 2)
                        myframes = rd.signalsB;
                    else
                        myframes = rd.signalsA;

                    SignalData[] buttonFrames = new SignalData[myframes.length];
                    for (int i = 0; i < myframes.length; i++) {
                        SignalData abc = myframes[i];
                        byte[] data = Arrays.copyOf(abc.data, abc.data.length);
                        buttonFrames[i] = new SignalData();
                        buttonFrames[i].set(abc.code, data);
                    }
                    if (buttonFlags == 2)
                        return buttonFrames;
                    if (buttonFlags == 4) {
                        rd.valueMap.put(20, 3);
                        rd.valueMap.put(26, 0);
                        rd.clearSelections();
                    } else if (buttonFlags == 5 || buttonFlags == 6) {
                        rd.valueMap.put(26, 0);
                        rd.clearSelections();
                    } else if (buttonFlags == 7 || buttonFlags == 8) {
                        rd.valueMap.put(26, 0);
                        rd.clearSelections();
                    }
                    if (buttonFlags == 10) {
                        int icon = 0;
                        if (rd.valueMap.containsKey(12)) {
                            icon = rd.valueMap.get(12);
                            icon += 1;
                            if (icon >= rd.imageMap.get(12).length)
                                icon = rd.imageMap.get(12).length - 1;
                        }
                        rd.valueMap.put(12, icon);
                    } else if (buttonFlags == 11) {
                        int icon = 0;
                        if (rd.valueMap.containsKey(12)) {
                            icon = rd.valueMap.get(12);
                            icon -= 1;
                            if (icon <= 0)
                                icon = 0;
                        }
                        rd.valueMap.put(12, icon);
                    } else if (btnIndex == -1) {
                        int icon = imgIndex;
                        if (rd.valueMap.containsKey(buttonFlags)) {
                            icon = rd.valueMap.get(buttonFlags);
                            if (rd.imageMap.get(buttonFlags).length <= 2) {
                                ++icon;
                                icon %= rd.imageMap.get(buttonFlags).length;
                            }
                        } else {
                            if (rd.imageMap.get(buttonFlags).length > 2)
                                icon = 0;
                            else
                                icon = 1;
                            icon = icon % rd.imageMap.get(buttonFlags).length;
                        }
                        rd.valueMap.put(buttonFlags, icon);
                    } else
                        rd.valueMap.put(btnIndex, imgIndex);
                    if (buttonFlags == 26 && rd.valueMap.containsKey(buttonFlags) && rd.valueMap.get(buttonFlags) > 0)
                    {
                        rd.valueMap.put(31, 0);
                        rd.clearSelections();
                    } else if (buttonFlags == 13 && rd.valueMap.containsKey(buttonFlags) && rd.valueMap.get(buttonFlags) > 0)
                    {
                        rd.valueMap.put(14, 0);
                        rd.clearSelections();
                    } else if (buttonFlags == 14 && rd.valueMap.containsKey(buttonFlags) && rd.valueMap.get(buttonFlags) > 0)
                    {
                        rd.valueMap.put(13, 0);
                        rd.clearSelections();
                    } else if (buttonFlags == 31 && rd.valueMap.containsKey(buttonFlags) && rd.valueMap.get(buttonFlags) > 0)
                    {
                        rd.valueMap.put(26, 0);
                        rd.clearSelections();
                    }
                    // copy the bits of each selected image into the frames
                    for (int key : rd.valueMap.keySet()) {
                        if (key == 3)
                            continue;
                        Integer value = rd.valueMap.get(key);
                        if (!rd.imageMap.containsKey(key))
                            continue;
                        IrFrame[] btnImg = rd.imageMap.get(key)[value].frames;
                        if (btnImg == null)
                            continue;
                        for (int i = 0; i < btnImg.length; i++) {
                            if (btnImg[i].type >= buttonFrames.length)
                                continue;
                            for (int bit = 0; bit < btnImg[i].bitLength && (btnImg[i].repeat + bit) < buttonFrames[btnImg[i].type].code; bit++) {
                                Boolean bitValue = (btnImg[i].data[bit / 8] & (0x80 >> (bit % 8))) > 0;
                                int byteno = (bit + (int) btnImg[i].repeat) / 8;
                                byte off = (byte) ((bit + (int) btnImg[i].repeat) % 8);
                                buttonFrames[btnImg[i].type].data[byteno] &= (byte) (~(0x80 >> off));
                                if (bitValue)
                                    buttonFrames[btnImg[i].type].data[byteno] |= (0x80 >> off);
                            }
                        }
                    }
                    if (targetIndex != 3 && rd.valueMap.containsKey(targetIndex)) {
                        int value = rd.valueMap.get(targetIndex);
                        IrFrame[] btnImg = rd.imageMap.get(targetIndex)[value].frames;
                        if (btnImg != null)
                            for (int j = 0; j < btnImg.length; j++) {
                                if (btnImg[j].type >= buttonFrames.length)
                                    continue;
                                for (int bit = 0; bit < btnImg[j].bitLength && (btnImg[j].repeat + bit) < buttonFrames[btnImg[j].type].code; bit++) {
                                    Boolean bitValue = (btnImg[j].data[bit / 8] & (0x80 >> (bit % 8))) > 0;
                                    int byteno = (bit + (int) btnImg[j].repeat) / 8;
                                    byte off = (byte) ((bit + (int) btnImg[j].repeat) % 8);
                                    buttonFrames[btnImg[j].type].data[byteno] &= (byte) (~(0x80 >> off));
                                    if (bitValue)
                                        buttonFrames[btnImg[j].type].data[byteno] |= (0x80 >> off);
                                }
                            }
                    }
                    result = new SignalData[myframes.length];
                    for (int i = 0; i < myframes.length; i++) {
                        byte[] data = Arrays.copyOf(buttonFrames[i].data, buttonFrames[i].data.length);
                        result[i] = new SignalData();
                        result[i].set(buttonFrames[i].code, data);
                    }
                    // byte 1 holds a checksum: the inverted bit count mod 15, its low nibble bit-reversed, over 0xB0
                    for (int i = 0; i < myframes.length; i++) {
                        int chk = 0;
                        for (int j = 0; j < result[i].data.length; j++) {
                            if (j == 1)
                                continue;
                            chk += countBits(result[i].data[j]);
                        }
                        chk %= 15;
                        chk = (byte) ~chk;

                        result[i].data[1] = (byte) ((chk & 1) << 3);
                        result[i].data[1] |= ((chk & 2) << 1);
                        result[i].data[1] |= ((chk & 4) >> 1);
                        result[i].data[1] |= ((chk & 8) >> 3);
                        result[i].data[1] &= 0xFF;
                        result[i].data[1] |= 0xFFFFFFB0;
                    }

                    if (buttonFlags == 26)
                    {
                        if (rd.valueMap.containsKey(26)) {
                            int volume = rd.valueMap.get(26);
                            RemoteCommand config = rd.findConfig(10);
                            config.dirty = (volume > 0);
                            rd.findConfig(11).dirty = (volume > 0);
                            rd.findConfig(12).dirty = (volume > 0);
                            rd.findConfig(42).dirty = (volume > 0);
                            rd.findConfig(43).dirty = (volume > 0);
                            rd.findConfig(44).dirty = (volume > 0);
                            rd.findConfig(16).dirty = (volume > 0);
                            rd.findConfig(17).dirty = (volume > 0);
                            rd.findConfig(18).dirty = (volume > 0);
                            rd.findConfig(19).dirty = (volume > 0);
                            rd.findConfig(15).dirty = (volume > 0);
                            btn.selected = true;
                        }
                    } else if (buttonFlags == 31)
                    {
                        if (rd.valueMap.containsKey(31)) {
                            // This reads key 31, which the check above ensures is present.
                            int mute = rd.valueMap.get(31);
                            RemoteCommand config = rd.findConfig(16);
                            config.dirty = (mute > 0);
                            rd.findConfig(17).dirty = (mute > 0);
                            rd.findConfig(18).dirty = (mute > 0);
                            rd.findConfig(19).dirty = (mute > 0);
                            rd.findConfig(15).dirty = (mute > 0);
                            btn.selected = true;
                        }
                    }
                    switch (buttonFlags) {
                        case 4:
                            rd.valueMap.put(9, 0);
                            break;
                        case 5:
                            rd.valueMap.put(9, 1);
                            break;
                        case 6:
                            rd.valueMap.put(9, 2);
                            break;
                        case 7:
                            rd.valueMap.put(9, 3);
                            break;
                        case 8:
                            rd.valueMap.put(9, 4);
                            break;
                    }
                    if (sendFlags == 0) {
                        if(rc.sendCode.buttons == null)
                            rd.valueMap.remove(btnIndex);
                        else
                            rd.valueMap.remove(buttonFlags);
                    }
                    return result;
                }
            }
        }
        return null;
    }

    public static SignalData[] buildFrames(RemoconData dataManager, RemoconButton button) {
        if (button != null) {
            RemoteCommand command = button.getExtra();
            RemoconPacket packet = command.sendCode;
            short dispatcher = packet.flags;
            int buttonType = button.flags & 0xff;
            int linkedType;
            int linkedValue;
            int selectedType;
            if (packet.buttons == null) {
                // the button refers to another button's value
                linkedType = packet.extraFirst & 0xff;
                linkedValue = packet.extraSecond;
                dispatcher = dataManager.findConfig(linkedType).sendCode.flags;
                selectedType = linkedType;
            } else {
                selectedType = buttonType;
                linkedValue = -1;
                linkedType = -1;
            }
            if (command.hasData()) {
                RemoconPacket sendPacket = command.sendCode;
                int packetId = sendPacket.remoconId;
                short packetType = sendPacket.type;
                if (command.type == RemoteCommand.TYPE_SEND_COMMAND) {
                    SignalData[] sourceFrames;
                    if (buttonType == 1) {
                        sourceFrames = dataManager.signalsA;
                        int prevSelectedTab;
                        if (dataManager.valueMap.containsKey(12)) {
                            prevSelectedTab = dataManager.valueMap.get(12);
                        } else {
                            prevSelectedTab = -1;
                        }
                        int altSelectedTab;
                        if (dataManager.valueMap.containsKey(20)) {
                            altSelectedTab = dataManager.valueMap.get(20);
                            if (altSelectedTab == 0) {
                                altSelectedTab = 3;
                            }
                        } else {
                            altSelectedTab = -1;
                        }
                        dataManager.valueMap.clear();
                        dataManager.valueMap.put(9, 0);
                        if (prevSelectedTab >= 0) {
                            dataManager.valueMap.put(12, prevSelectedTab);
                        }
                        if (altSelectedTab >= 0) {
                            dataManager.valueMap.put(20, altSelectedTab);
                        }
                        dataManager.clearSelections();
                    } else if (buttonType == 2) {
                        sourceFrames = dataManager.signalsB;
                    } else {
                        sourceFrames = dataManager.signalsA;
                    }
                    int frameCount = sourceFrames.length;
                    SignalData[] destFrames = new SignalData[frameCount];
                    for (int i = 0; i < sourceFrames.length; i++) {
                        SignalData srcFrame = sourceFrames[i];
                        byte dataSize = srcFrame.code;
                        byte[] dataCopy = srcFrame.data;
                        byte[] data = Arrays.copyOf(dataCopy, dataCopy.length);
                        (destFrames[i] = new SignalData()).set(dataSize, data);
                    }
                    if (buttonType == 2) {
                        return destFrames;
                    }
                    switch (buttonType) {
                        case 4:
                            {
                                dataManager.valueMap.put(31, 0);
                                dataManager.valueMap.put(26, 0);
                                dataManager.clearSelections();
                                break;
                            }
                        case 5:
                        case 6:
                            {
                                dataManager.valueMap.put(31, 0);
                                dataManager.valueMap.put(26, 0);
                                dataManager.valueMap.put(109, 0);
                                dataManager.valueMap.put(110, 0);
                                dataManager.clearSelections();
                                break;
                            }
                        case 7:
                            {
                                dataManager.valueMap.put(31, 0);
                                dataManager.valueMap.put(109, 0);
                                dataManager.valueMap.put(110, 0);
                                dataManager.valueMap.put(26, 0);
                                dataManager.clearSelections();
                                break;
                            }
                        case 8:
                            {
                                dataManager.valueMap.put(31, 0);
                                dataManager.valueMap.put(40, 0);
                                dataManager.valueMap.put(26, 0);
                                dataManager.valueMap.put(109, 0);
                                dataManager.valueMap.put(110, 0);
                                dataManager.clearSelections();
                                break;
                            }
                        default:
                            break;
                    }
                    valueUpdate: {
                        Integer currentIndex;
                        HashMap map;
                        if (buttonType != 10) {
                            if (buttonType != 11) {
                                HashMap targetMap;
                                Integer targetKey;
                                storeValue: {
                                    storeLinked: {
                                        if (buttonType != 27 && buttonType != 28 && buttonType != 100) {
                                            switch (buttonType) {
                                                case 105:
                                                case 106:
                                                case 107:
                                                    break;
                                                default:
                                                    if (linkedType == -1) {
                                                        if (dataManager.valueMap.containsKey(buttonType)) {
                                                            linkedValue = dataManager.valueMap.get(buttonType);
                                                            if (dataManager.imageMap.get(buttonType).length <= 2) {
                                                                linkedValue++;
                                                                linkedValue %= dataManager.imageMap.get(buttonType).length;
                                                            }
                                                        } else if (dataManager.imageMap.get(buttonType).length <= 2) {
                                                            linkedValue = 1 % dataManager.imageMap.get(buttonType).length;
                                                        } else {
                                                            linkedValue = 0;
                                                        }
                                                        if (buttonType == 35) {
                                                            dataManager.valueMap.remove(Integer.valueOf(36));
                                                        } else if ((buttonType == 109 || buttonType == 110) && linkedValue > 0) {
                                                            dataManager.valueMap.put(109, 0);
                                                            dataManager.valueMap.put(110, 0);
                                                        }
                                                        targetMap = dataManager.valueMap;
                                                        targetKey = buttonType;
                                                        break storeValue;
                                                    }
                                                    break storeLinked;
                                            }
                                        }
                                        // pressing a toggle that is already selected resets it
                                        if (dataManager.valueMap.containsKey(linkedType)
                                                && linkedValue == dataManager.valueMap.get(Integer.valueOf(linkedType)).intValue()) {
                                            dataManager.valueMap.put(linkedType, 0);
                                            break valueUpdate;
                                        }
                                    }
                                    targetMap = dataManager.valueMap;
                                    targetKey = linkedType;
                                }
                                targetMap.put(targetKey, linkedValue);
                            } else {
                                currentIndex = 0;
                                if (dataManager.valueMap.containsKey(12)) {
                                    currentIndex = dataManager.valueMap.get(12).intValue() - 1;
                                    if (currentIndex.intValue() <= 0) {
                                        currentIndex = 0;
                                    }
                                }
                                map = dataManager.valueMap;
                                map.put(12, currentIndex);
                            }
                        } else {
                            currentIndex = 0;
                            if (dataManager.valueMap.containsKey(12)) {
                                currentIndex = dataManager.valueMap.get(12).intValue() + 1;
                                if (currentIndex.intValue() >= dataManager.imageMap.get(12).length) {
                                    currentIndex = dataManager.imageMap.get(12).length - 1;
                                }
                            }
                            map = dataManager.valueMap;
                            map.put(12, currentIndex);
                        }
                    }
                    switch (buttonType) {
                        case 21:
                        case 22:
                        case 23:
                        case 25:
                            {
                                dataManager.valueMap.put(36, 0);
                                break;
                            }
                        default:
                            break;
                    }
                    for (Integer tag : dataManager.valueMap.keySet()) {
                        int tagValue = tag;
                        if (tagValue == 3) {
                            continue;
                        }
                        Integer image = dataManager.valueMap.get(tagValue);
                        if (!dataManager.imageMap.containsKey(tagValue) || tagValue == 40 && (buttonType == 1 || buttonType == 2)) {
                            continue;
                        }
                        IrFrame[] pattern = dataManager.imageMap.get(tagValue)[image.intValue()].frames;
                        if (pattern != null) {
                            for (int i = 0; i < pattern.length; i++) {
                                if (pattern[i].type < frameCount) {
                                    int bit = 0;
                                    while (true) {
                                        IrFrame frame = pattern[i];
                                        if (bit >= frame.bitLength) {
                                            break;
                                        }
                                        byte offset = frame.repeat;
                                        SignalData target = destFrames[frame.type];
                                        if (offset + bit >= target.code) {
                                            break;
                                        }
                                        int bitNo = bit / 8;
                                        int rem = bit % 8;
                                        Boolean bitSet = (frame.data[bitNo] & 1 << 7 - rem) > 0 ? Boolean.TRUE : Boolean.FALSE;
                                        int bitNo1 = (offset + bit) / 8;
                                        int rem1 = (offset + bit) % 8;
                                        byte[] data2 = target.data;
                                        byte oldByte = data2[bitNo1];
                                        int mask = 1 << 7 - rem1;
                                        data2[bitNo1] = (byte) (oldByte & ~mask);
                                        if (bitSet) {
                                            destFrames[pattern[i].type].data[bitNo1] |= mask;
                                        }
                                        bit++;
                                    }
                                }
                            }
                        }
                    }
                    if (selectedType != 3) {
                        Integer image = dataManager.valueMap.get(selectedType);
                        if (dataManager.imageMap.containsKey(selectedType) && dataManager.imageMap.get(selectedType).length > image.intValue()) {
                            IrFrame[] pattern = dataManager.imageMap.get(selectedType)[image.intValue()].frames;
                            if (pattern != null) {
                                for (int i = 0; i < pattern.length; i++) {
                                    if (pattern[i].type < frameCount) {
                                        int bit = 0;
                                        while (true) {
                                            IrFrame frame = pattern[i];
                                            if (bit >= frame.bitLength) {
                                                break;
                                            }
                                            byte offset = frame.repeat;
                                            SignalData target = destFrames[frame.type];
                                            if (offset + bit >= target.code) {
                                                break;
                                            }
                                            int bitNo = bit / 8;
                                            int rem = bit % 8;
                                            Boolean bitSet = (frame.data[bitNo] & 1 << 7 - rem) > 0 ? Boolean.TRUE : Boolean.FALSE;
                                            int bitNo1 = (offset + bit) / 8;
                                            int rem1 = (offset + bit) % 8;
                                            byte[] data2 = target.data;
                                            byte oldByte = data2[bitNo1];
                                            int mask = 1 << 7 - rem1;
                                            data2[bitNo1] = (byte) (oldByte & ~mask);
                                            if (bitSet) {
                                                byte[] data3 = destFrames[pattern[i].type].data;
                                                data3[bitNo1] = (byte) (mask | data3[bitNo1]);
                                            }
                                            bit++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    SignalData[] outFrames;
                    if (buttonType != 1 && buttonType != 2 && buttonType != 22 && buttonType != 23 && buttonType != 21
                            && buttonType != 24 && buttonType != 25 && buttonType != 33
                            && buttonType != 34 && buttonType != 32 && buttonType != 36) {
                        // only the first and third frames are sent
                        outFrames = new SignalData[2];
                        SignalData srcFrame = destFrames[0];
                        byte dataSize = srcFrame.code;
                        byte[] dataCopy = srcFrame.data;
                        byte[] data = Arrays.copyOf(dataCopy, dataCopy.length);
                        (outFrames[0] = new SignalData()).set(dataSize, data);
                        SignalData srcFrame1 = destFrames[2];
                        byte dataSize1 = srcFrame1.code;
                        byte[] dataCopy1 = srcFrame1.data;
                        byte[] data1 = Arrays.copyOf(dataCopy1, dataCopy1.length);
                        (outFrames[1] = new SignalData()).set(dataSize1, data1);
                    } else {
                        outFrames = new SignalData[frameCount];
                        for (int i = 0; i < frameCount; i++) {
                            SignalData srcFrame = destFrames[i];
                            byte dataSize = srcFrame.code;
                            byte[] dataCopy = srcFrame.data;
                            byte[] data = Arrays.copyOf(dataCopy, dataCopy.length);
                            (outFrames[i] = new SignalData()).set(dataSize, data);
                        }
                    }
                    // checksum nibble in byte 1 from the bit count of all other bytes
                    for (int i = 0; i < outFrames.length; i++) {
                        int j = 0;
                        int bitCount = 0;
                        byte[] data;
                        while (true) {
                            data = outFrames[i].data;
                            if (j >= data.length) {
                                break;
                            }
                            if (j != 1) {
                                bitCount += countBits(data[j]);
                            }
                            j++;
                        }
                        byte checksum = (byte) ~(byte) (bitCount % 15);
                        data[1] = (byte) ((byte) ((byte) ((byte) ((checksum & 8) >> 3) | (byte) ((byte) ((byte) ((checksum & 1) << 3)
                                | (byte) ((checksum & 2) << 1)) | (byte) ((checksum & 4) >> 1))) & 0xf) | 0xffffffb0);
                    }
                    if (buttonType != 26) {
                        HashMap map;
                        Integer key;
                        int value;
                        switch (buttonType) {
                            case 4:
                                {
                                    map = dataManager.valueMap;
                                    key = 9;
                                    value = 0;
                                    map.put(key, value);
                                    break;
                                }
                            case 5:
                                {
                                    map = dataManager.valueMap;
                                    key = 9;
                                    value = 1;
                                    map.put(key, value);
                                    break;
                                }
                            case 6:
                                {
                                    map = dataManager.valueMap;
                                    key = 9;
                                    value = 2;
                                    map.put(key, value);
                                    break;
                                }
                            case 7:
                                {
                                    map = dataManager.valueMap;
                                    key = 9;
                                    value = 3;
                                    map.put(key, value);
                                    break;
                                }
                            case 8:
                                {
                                    map = dataManager.valueMap;
                                    key = 9;
                                    value = 4;
                                    map.put(key, value);
                                    break;
                                }
                            default:
                                break;
                        }
                    } else if (dataManager.valueMap.containsKey(26)) {
                        if (dataManager.valueMap.get(26).intValue() > 0) {
                            dataManager.findConfig(10).dirty = true;
                            dataManager.findConfig(11).dirty = true;
                            dataManager.findConfig(12).dirty = true;
                            dataManager.findConfig(42).dirty = true;
                            dataManager.findConfig(43).dirty = true;
                            dataManager.findConfig(44).dirty = true;
                            dataManager.findConfig(16).dirty = true;
                            dataManager.findConfig(17).dirty = true;
                            dataManager.findConfig(18).dirty = true;
                            dataManager.findConfig(15).dirty = true;
                        } else {
                            dataManager.findConfig(10).dirty = false;
                            dataManager.findConfig(11).dirty = false;
                            dataManager.findConfig(12).dirty = false;
                            dataManager.findConfig(42).dirty = false;
                            dataManager.findConfig(43).dirty = false;
                            dataManager.findConfig(44).dirty = false;
                            dataManager.findConfig(16).dirty = false;
                            dataManager.findConfig(17).dirty = false;
                            dataManager.findConfig(18).dirty = false;
                            dataManager.findConfig(15).dirty = false;
                        }
                        button.selected = true;
                    }
                    if (dispatcher == 0) {
                        IrPacket[] packets = command.sendCode.buttons;
                        dataManager.valueMap.remove(packets == null ? Integer.valueOf(linkedType) : Integer.valueOf(buttonType));
                    }
                    return outFrames;
                }
            }
        }
        return null;
    }

    public static SignalData[] processKeyEvent(RemoconData remoconData, RemoconButton selectedButton) {
        if (selectedButton == null)
            return null;
            
        RemoteCommand config = selectedButton.getExtra();

        int keyCode = (int)selectedButton.flags & 0xff;  // unsigned
        short cmdFlags = config.sendCode.flags;
        int groupId = -1;
        int packetIndex = -1;
        int lookupKey = keyCode;

        // 버튼 목록이 없으면 group 설정을 사용
        if (config.sendCode.buttons == null) {
            groupId = config.sendCode.extraFirst & 0xff;
            packetIndex = config.sendCode.extraSecond;

            RemoteCommand cmdInfo = remoconData.findConfig(groupId);
            cmdFlags = cmdInfo.sendCode.flags;
            lookupKey = groupId;
        }

        // 신호가 없는 버튼이면 끝.
        if (config.hasData() == false)
            return null;

        RemoconPacket signalHeader = config.sendCode;
        int signalDevice = signalHeader.remoconId;
        int signalModel  = signalHeader.type;
        int signalCount = 0;
        SignalData[] fixedSignal = null;
        SignalData[] signal = null;

        if (config.type == RemoteCommand.TYPE_SEND_COMMAND) {
            if (keyCode == 1) {
                signalCount = remoconData.signalsA.length;
                signal = remoconData.signalsA;

                int prevItem = 0;
                if (remoconData.valueMap.containsKey(9) == true) {
                    prevItem = remoconData.valueMap.get(9);
                    if (prevItem == 2 || prevItem == 1)
                        prevItem = 0;
                }

                int prevBacklight = -1;
                if (remoconData.valueMap.containsKey(12) == true) {
                    prevBacklight = remoconData.valueMap.get(12);
                }

                int prevVol = -1;
                if (remoconData.valueMap.containsKey(20) == true) {
                    prevVol = remoconData.valueMap.get(20);
                }

                remoconData.valueMap.clear();
                remoconData.valueMap.put(9, prevItem);
                if (prevBacklight >= 0)
                    remoconData.valueMap.put(12, prevBacklight);
                if (prevVol >= 0)
                    remoconData.valueMap.put(20, prevVol);

                remoconData.valueMap.put(26, 0);
                remoconData.clearSelections();
            }
            else if (keyCode == 2) {
                signalCount = remoconData.signalsB.length;
                signal = remoconData.signalsB;
            }
            else {
                signalCount = remoconData.signalsA.length;
                signal = remoconData.signalsA;
            }

            if (keyCode == 2) {
                // 상태를 기억하지 않고 원래 신호를 그대로 반환
                return signal;
            }
            else {
                switch (keyCode) {
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    {
                        remoconData.valueMap.put(26, 0);
                        remoconData.clearSelections();
                    }
                    break;
                    case 8:
                        remoconData.valueMap.put(26, 0);
                        remoconData.clearSelections();
                        break;
                    default:
                        break;
                }

                if (keyCode != 1) {
                    if (keyCode == 10) {
                        int prevIec = 0;
                        if (remoconData.valueMap.containsKey(12) == true) {
                            prevIec = remoconData.valueMap.get(12);
                            prevIec++;
                            if (prevIec >= remoconData.imageMap.get(12).length)
                                prevIec = remoconData.imageMap.get(12).length - 1;
                        }
                        remoconData.valueMap.put(12, prevIec);

                        remoconData.valueMap.put(26, 0);
                        remoconData.clearSelections();   
                    }
                    else if (keyCode == 11) {
                        int prevIec = 0;
                        if (remoconData.valueMap.containsKey(12) == true) {
                            prevIec = remoconData.valueMap.get(12);
                            prevIec--;
                            if (prevIec <= 0)
                                prevIec = 0;
                        }
                        remoconData.valueMap.put(12, prevIec);

                        remoconData.valueMap.put(26, 0);
                        remoconData.clearSelections();
                    }
                    else {
                        if (groupId == -1) {
                            int prevItem = 0;
                            if (remoconData.valueMap.containsKey(keyCode) == true) {
                                prevItem = remoconData.valueMap.get(keyCode);

                                int max = remoconData.imageMap.get(keyCode).length;
                                if (max > 2) {
                                    ;
                                }
                                else {
                                    prevItem++;
                                    prevItem %= remoconData.imageMap.get(keyCode).length;
                                }
                            }

                            remoconData.valueMap.put(keyCode, prevItem);
                        }
                        else {
                            remoconData.valueMap.put(groupId, packetIndex);
                        }

                        switch (keyCode) {
                            case 15:
                            case 16:
                            case 17:
                            case 18:
                            case 19:
                            {
                                remoconData.valueMap.put(26, 0);
                                remoconData.clearSelections();
                            }

                            default:
                                break;
                        }

                        if (keyCode == 26) {
                            remoconData.valueMap.put(9, 0);
                            remoconData.clearSelections(); 
                        }
                    }
                }
            }

            fixedSignal = new SignalData[signalCount];

            if (remoconData.valueMap.containsKey(lookupKey) == true) {
                int itemIndex = remoconData.valueMap.get(lookupKey);
                IrPacket packet = remoconData.imageMap.get(lookupKey)[itemIndex];
                IrFrame[] frames = packet.frames;
                int index;

                for (index = 0; index < signal.length; index++) {
                    byte[] data = Arrays.copyOf(signal[index].data, signal[index].data.length);
                    int repeat = signal[index].code;

                    // frame 반복횟수가 기본값보다 길면 적용.
                    if (frames != null) {
                        for (int i = 0; i < frames.length; i++) {
                            IrFrame frame = frames[i];
                            if (frame.type == index) {
                                if (repeat < frame.repeat + frame.bitLength) {
                                    repeat = frame.repeat + frame.bitLength;
                                    data = Arrays.copyOf(frame.data, frame.data.length);
                                }
                            }
                        }
                    }

                    fixedSignal[index] = new SignalData();
                    fixedSignal[index].set((byte)repeat, data);
                }
            }
            else {
                for (int i = 0; i < signal.length; i++) {
                    byte[] data = Arrays.copyOf(signal[i].data, signal[i].data.length);
                    byte repeat = signal[i].code;

                    fixedSignal[i] = new SignalData();
                    fixedSignal[i].set(repeat, data);
                }
            }

            Set<Integer> keys = remoconData.valueMap.keySet();
            Iterator<Integer> iter = keys.iterator();
            // 남아있는 옵션을 처리함.
            while(iter.hasNext() == true) {
                int key = iter.next();

                if (key == 3)
                    continue;
                                                                                
                Integer itemIndex = remoconData.valueMap.get(key);

                if (remoconData.imageMap.containsKey(key) == true) {
                    if ( remoconData.valueMap.get(9) == 1 && 
                            key == 12 )
                        continue;
                                                                                        
                    if (key == 25 || key == 26 || key == 46)
                        continue;

                    if (key == 39)
                        continue;

                    if ( key == 9 || key == 12 || key == 20 ) {
                        IrPacket packet = remoconData.imageMap.get(key)[itemIndex];
                        IrFrame[] frames =  packet.frames;
                        if (frames != null) {
                            for (int i = 0; i < frames.length; i++) {
                                Log.v("bit cal", String.format("Index[%d] pos[%d] len[%d] data[%X]", 
                                            frames[i].type, frames[i].repeat, frames[i].bitLength, frames[i].data[0]));
                                    
                                if (frames[i].type < signalCount) {
                                    // 해당 비트를 지우고 frame 비트가 on이면 다시 설정
                                    for (int k = 0; k < frames[i].bitLength; k++) {
                                        if (frames[i].repeat + k >= fixedSignal[frames[i].type].code)
                                            break;

                                        int b1 = k / 8;
                                        int b2 = k % 8;

                                        Boolean bitOn = ((frames[i].data[b1] & (1 << (7-b2))) > 0);
                                        int b3 = (frames[i].repeat+k) / 8;
                                        int b4 = (frames[i].repeat+k) % 8;

                                        fixedSignal[frames[i].type].data[b3] &= ~(1<<7-b4);
                                        if (bitOn == true)
                                            fixedSignal[frames[i].type].data[b3] |= (1<<7-b4);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (lookupKey != 25 && lookupKey != 26 && lookupKey != 46 && 
                    lookupKey != 39 && lookupKey != 3) {
                if ( remoconData.valueMap.containsKey(lookupKey) == true ) {
                    int itemIndex = remoconData.valueMap.get(lookupKey);
                    IrPacket packet = remoconData.imageMap.get(lookupKey)[itemIndex];
                    IrFrame[] frames =  packet.frames;

                    if (frames != null) {
                        for (int i = 0; i < frames.length; i++) {
                            if (frames[i].type < signalCount) {
                                // 해당 비트를 지우고 frame 비트가 on이면 다시 설정
                                for (int k = 0; k < frames[i].bitLength; k++) {
                                    if (frames[i].repeat + k >= fixedSignal[frames[i].type].code)
                                        break;

                                    int b1 = k / 8;
                                    int b2 = k % 8;

                                    Boolean bitOn = ((frames[i].data[b1] & (1 << (7-b2))) > 0);
                                    int b3 = (frames[i].repeat+k) / 8;
                                    int b4 = (frames[i].repeat+k) % 8;

                                    fixedSignal[frames[i].type].data[b3] &= ~(1<<7-b4);
                                    if (bitOn == true)
                                        fixedSignal[frames[i].type].data[b3] |= (1<<7-b4);
                                }
                            }
                        }
                    }
                }
            }

            SignalData[] tmpSignal = new SignalData[signalCount];
            for (int i = 0; i < signalCount; i++) {
                SignalData sig = fixedSignal[i];
                int repeat = sig.code;

                byte[] data = Arrays.copyOf(sig.data, sig.data.length);
                tmpSignal[i] = new SignalData();
                tmpSignal[i].set((byte)repeat, data);
            }

            fixedSignal = tmpSignal;
            tmpSignal = null;

            // signal에 대한 checksum 계산
            if (remoconData.extraInt == 104) {
                for (int i = 0; i < signalCount; i++) {
                    byte checksum = 0;

                    for (int j = 0; j < fixedSignal[i].data.length - 1; j++)
                        checksum ^= fixedSignal[i].data[j];

                    fixedSignal[i].data[fixedSignal[i].data.length - 1] = checksum;
                }
            }
            
            // 연관 키 상태 갱신
            if (keyCode == 26) {
                if (remoconData.valueMap.containsKey(26) == true) {
                    if (remoconData.valueMap.get(26) > 0) {
                        RemoteCommand linkedConfig = remoconData.findConfig(10);
                        linkedConfig.dirty = true;

                        remoconData.findConfig(11).dirty = true;
                        remoconData.findConfig(12).dirty = true;

                        remoconData.findConfig(42).dirty = true;
                        remoconData.findConfig(43).dirty = true;
                        remoconData.findConfig(44).dirty = true;

                        if (remoconData.valueMap.containsKey(16) == true)
                            remoconData.findConfig(16).dirty = true;
                        if (remoconData.valueMap.containsKey(17) == true)
                            remoconData.findConfig(17).dirty = true;
                        if (remoconData.valueMap.containsKey(18) == true)
                            remoconData.findConfig(18).dirty = true;
                        if (remoconData.valueMap.containsKey(19) == true)
                            remoconData.findConfig(19).dirty = true;
                        if (remoconData.valueMap.containsKey(15) == true)
                            remoconData.findConfig(15).dirty = true;
                    }
                    else {
                        RemoteCommand linkedConfig = remoconData.findConfig(10);
                        linkedConfig.dirty = false;

                        remoconData.findConfig(11).dirty = false;
                        remoconData.findConfig(12).dirty = false;

                        remoconData.findConfig(42).dirty = false;
                        remoconData.findConfig(43).dirty = false;
                        remoconData.findConfig(44).dirty = false;

                        if (remoconData.valueMap.containsKey(16) == true)
                            remoconData.findConfig(16).dirty = false;
                        if (remoconData.valueMap.containsKey(17) == true)
                            remoconData.findConfig(17).dirty = false;
                        if (remoconData.valueMap.containsKey(18) == true)
                            remoconData.findConfig(18).dirty = false;
                        if (remoconData.valueMap.containsKey(19) == true)
                            remoconData.findConfig(19).dirty = false;
                        if (remoconData.valueMap.containsKey(15) == true)
                            remoconData.findConfig(15).dirty = false;
                    }

                    selectedButton.selected = true;
                }
            }

            if (cmdFlags == 0) {
                IrPacket[] buttons = config.sendCode.buttons;
                int removeKey;

                if (buttons == null)
                    removeKey = groupId;
                else
                    removeKey = keyCode;

                remoconData.valueMap.remove(removeKey);
            }
        }

        return fixedSignal;
    }

    // HotkeyDialog.KeyCallback: the dialog's results take the same path as postMessage.
    @Override
    public void onKeyResult(Message message) {
        postMessage(message);
    }

    public void postMessage(Message message) {
        handler.sendMessage(message);
    }

    public void init(Context context) {
        this.context = context;
        AppUtil.scaleX(MyRemocon.smallHeight);

        setOrientation(LinearLayout.VERTICAL);

        remoconData = MyRemocon.getCurrentRemocon();

        buttonPanel = new ButtonPanel(context);
        fanPanel = new InfoPanel(context);
        scrollView = new InterceptScrollView(context);
        scrollView.owner = this;
        panel = new RemoconCanvas(context);
        panel.owner = this;
        bottomPanel = new PageButtonPanel(context);

        refreshLayout();
        setupOverlay();
    }

    public String getRemoconText() {
        String label = "";

        if (remoconData.valueMap != null) {
            Set<Integer> keys = remoconData.valueMap.keySet();
            Iterator<Integer> iter = keys.iterator();

            while(iter.hasNext() == true) {
                int key = iter.next();
                if (key == 3 || key == 102 || key == 52 || key == 109)
                    continue;

                Integer val = remoconData.valueMap.get(key);

                if (remoconData.imageMap.containsKey(key) == false)
                    continue;

                if (key <= 20)
                    continue;

                if (val >= remoconData.imageMap.get(key).length)
                    continue;

                IrPacket packet = remoconData.imageMap.get(key)[val];
                String title = new String(packet.title, StandardCharsets.UTF_8)
                    .replaceAll("\0", "");

                if (title.compareToIgnoreCase("off") != 0) {
                    if (label.length() > 0)
                        label += " / ";

                    label += title;
                }
            }
        }

        return label;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The overlay windows are added back if they were taken down on an earlier detach.
        AppUtil.showOverlay(windowManager, topImage, layoutParams, true);
        AppUtil.showOverlay(windowManager, bottomImage, overlayParams, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        AppUtil.showOverlay(windowManager, topImage, layoutParams, false);
        AppUtil.showOverlay(windowManager, bottomImage, overlayParams, false);
        super.onDetachedFromWindow();
    }

    void setupOverlay() {
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();

        layoutParams = new WindowManager.LayoutParams ();
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.height = 6;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
            | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;

        if (topImage != null) {
            topImage.destroyDrawingCache();
            topImage = null;
        }

        topImage = new ImageView(context);

        int backgroundColor = Color.parseColor("red");
        topImage.setBackgroundColor(backgroundColor);
        topImage.setVisibility(View.GONE);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(topImage, layoutParams);

        if (bottomImage != null) {
            bottomImage.destroyDrawingCache();
            bottomImage = null;
        }

        overlayParams = new WindowManager.LayoutParams ();
        overlayParams.copyFrom(layoutParams);
        overlayParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        overlayParams.alpha = 0.5f;

        bottomImage = new ImageView(context);

        bottomImage.setVisibility(View.GONE);
        windowManager.addView(bottomImage, overlayParams);
    }

    public void refreshLayout() {
        remoconData = MyRemocon.getCurrentRemocon();

        removeAllViews();

        int height = AppUtil.scaleX(MyRemocon.smallHeight);

        if (remoconData.deviceType == RemoconData.DEVICE_ZIPPER) {
            // button panel
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(140));
            addView(buttonPanel, param);

            // remocon - main canvas
            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(baseOffsetCopy));
            scrollView.removeView(panel);
            scrollView.addView(panel, param);

            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(baseOffsetCopy));
            addView(scrollView, param);

            // page button panel
            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(60));
            addView(bottomPanel, param);

            adapter = new RemoconButtonAdapter(context, remoconData, handler);

            if (remoconData != null && remoconData.thumbData != null) {
                Bitmap bg = AppUtil.decodeBitmap(remoconData.thumbData);
                panel.setBackgroundDrawable(new BitmapDrawable(bg));

                // aspect 유지하면서 맥스 크기로 설정
                int tmpHeight = AppUtil.scaleY(bg.getHeight()) * height / (AppUtil.scaleX(bg.getWidth()));

                int minHeight = AppUtil.scaleY(baseOffsetCopy);
                if (minHeight > tmpHeight)
                    panel.setMinimumHeight(minHeight);
                else 
                    panel.setMinimumHeight(tmpHeight);
            }
            else {
                panel.setBackgroundResource(R.drawable.aircon_bg);
            }

            refreshButtons();
            bottomPanel.refreshButtons();

            buttonPanel.refreshButtons();
            panel.setPadding(0, 0, 0, AppUtil.scaleY(40));
            scrollView.setVerticalScrollBarEnabled(false);
        }
        else if (MyRemocon.getCurrentRemocon().deviceType == RemoconData.DEVICE_HR) {
            // button panel
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(70));
            addView(fanPanel, param);
                                                                        
            // remocon - main canvas
            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(baseOffsetCopy + 70));
            scrollView.removeView(panel);
            scrollView.addView(panel, param);
                                                                        
            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(baseOffsetCopy + 70));
            addView(scrollView, param);
                                                                        
            // page button panel
            param = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, AppUtil.scaleY(60));
            addView(bottomPanel, param);
                                                                                 
            adapter = new RemoconButtonAdapter(context, remoconData, handler);

            // set background image to the remocon(panel)
            if (remoconData != null && remoconData.thumbData != null) {
                Bitmap bg = AppUtil.decodeBitmap(remoconData.thumbData);
                panel.setBackgroundDrawable(new BitmapDrawable(bg));

                // aspect 유지하면서 맥스 크기로 설정
                int tmpHeight = AppUtil.scaleY(bg.getHeight()) * height / (AppUtil.scaleX(bg.getWidth()));

                int minHeight = AppUtil.scaleY(baseOffsetCopy);
                if (minHeight > tmpHeight)
                    panel.setMinimumHeight(minHeight);
                else 
                    panel.setMinimumHeight(tmpHeight);
            }
            else {
                panel.setBackgroundResource(R.drawable.aircon_bg);
            }

            // set control buttons
            refreshButtons();

            panel.setPadding(0, 0, 0, AppUtil.scaleY(40));
            fanPanel.setInfoText("");
        }

        if (MyRemocon.useMode == true) {
            bottomPanel.setVisibility(View.VISIBLE);
        }
        else {
            bottomPanel.setVisibility(View.INVISIBLE);
        }
    }

// Panel of remocon buttons; rebuilds its buttons from the current remocon layout.
	public void refreshButtons() {
		panel.removeAllViews();
		adapter.refresh();
		remoconData = MyRemocon.getCurrentRemocon();

		if(remoconData.layoutMode==16) {
			for (int i = 0; i < adapter.getCount(); i++) {
                RemoconButton2 b2 = (RemoconButton2) adapter.getView(i, null, panel);

                RemoconButton b = (RemoconButton) adapter.getItem(i);
                double multiple = 1;
                if(MyRemocon.largeLayout) {
                    multiple = 960.0 / 760.0;
                }
                if(b.getExtra().type==RemoteCommand.TYPE_SEND_COMMAND && b.getExtra().sendCode!=null) { // hotkey event
                    int b2HotkeyCode = b.getExtra().sendCode.mode;
                    if(b2HotkeyCode==1)
                        panel.addView(b2, new PositionLayoutParams((int)(b.getWidth()*multiple), (int)(b.getHeight()*adapter.scale),
                                (int)(b.getX()*multiple), (int)(b.getY()*adapter.scale)));
                    else if(b2HotkeyCode>1){
                        b2.setSelected(false);
                        b2.setEnabled(true);

                        if(remoconData.valueMap.containsKey(9)) {
                            // each mode enables the key only when its bit is set in the key's mode mask
                            switch ((int) remoconData.valueMap.get(9)) {
                                case 0:
                                    if((b2HotkeyCode&0x40)>0) {
                                        b2.setSelected(false);
                                        b2.setEnabled(true);
                                    }
                                    else {
                                        b2.setSelected(true);
                                        b2.setEnabled(false);
                                    }
                                    break;
                                case 1:
                                    if((b2HotkeyCode&0x20)>0) {
                                        b2.setSelected(false);
                                        b2.setEnabled(true);
                                    }
                                    else {
                                        b2.setSelected(true);
                                        b2.setEnabled(false);
                                    }
                                    break;
                                case 2:
                                    if((b2HotkeyCode&0x10)>0){
                                        b2.setSelected(false);
                                        b2.setEnabled(true);
                                    }
                                    else {
                                        b2.setSelected(true);
                                        b2.setEnabled(false);
                                    }
                                    break;
                                case 3:
                                    if((b2HotkeyCode&8)>0){
                                        b2.setSelected(false);
                                        b2.setEnabled(true);
                                    }
                                    else {
                                        b2.setSelected(true);
                                        b2.setEnabled(false);
                                    }
                                    break;
                                case 4:
                                    if((b2HotkeyCode&4)>0){
                                        b2.setSelected(false);
                                        b2.setEnabled(true);
                                    }
                                    else {
                                        b2.setSelected(true);
                                        b2.setEnabled(false);
                                    }
                                    break;
                            }
                        }
                        if(b2.remoconButton.getExtra().dirty) {
                            b2.setSelected(true);
                            b2.setEnabled(false);
                        }

                        panel.addView(b2, new PositionLayoutParams((int)(b.getWidth()*multiple), (int)(b.getHeight()*adapter.scale),
                                (int)(b.getX()*multiple), (int)(b.getY()*adapter.scale)));
                    }
                }
			}
		}
		else {
			for (int i = 0; i < adapter.getCount(); i++) {
				RemoconButton2 b = (RemoconButton2) adapter.getView(i, null, panel);
                RemoconButton r2 = (RemoconButton) adapter.getItem(i);
				panel.addView(b, new PositionLayoutParams(
						r2.getWidth(),
						r2.getHeight(), r2.getX(),
						r2.getY()));
			}
		}
		if (MyRemocon.loadRequested) {
			scrollView.post(new Runnable() {

				@Override
				public void run() {
					scrollView.scrollTo(0, MyRemocon.savedScrollY);
				}});
			MyRemocon.loadRequested = false;
		}
		else if (MyRemocon.saving) {
			scrollView.scrollTo(0, MyRemocon.getCurrentRemocon().scrollY);
			MyRemocon.saving = false;
		}
		else if (MyRemocon.busy){
			scrollView.post(new Runnable() {
				@Override
				public void run() {
					scrollView.scrollTo(0, MyRemocon.getCurrentRemocon().scrollY);
					MyRemocon.busy = false;
				}				
			});

		}
	}
	
	public class RemoconCanvas extends AbsoluteLayout
	{
		PointF touchPoint = new PointF();
		
		public RemoconCanvas(Context context) {
			super(context);
		}
			
		Handler moveHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{	
				if( msg.what == 0)
				{
					Message msg3 = new Message();
			        msg3.what = 0;
			        msg3.arg1 = msg.arg1;
			        adapter.messageHandler.sendMessage( msg3);
				}
			};
		};
	
		public boolean handleTouch(MotionEvent event)
		{
			int x = (int)event.getX();
			int y = (int)event.getY();
			
			switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{
				case MotionEvent.ACTION_DOWN:
					touchX = -1;
					dragging = false;
			        
					if(MyRemocon.useMode)
						return true;
			        
					int count = panel.getChildCount();
					if( count == 0)
						return true;
			        
					touchPoint.set( event.getX(), event.getY());
					
					touchX = indexAt(x, y);
					if( touchX < 0)
						return true;
					
					touchY = y;
					View child = panel.getChildAt( touchX);
			       
					if( child == null)
						return true;
					
					child.setDrawingCacheEnabled(true);
						
					Bitmap bitmap = null;
					
					try { bitmap = Bitmap.createBitmap(child.getDrawingCache());
						bottomImage.setImageBitmap( bitmap);
					}
					catch( Exception e) { return true; }
						
					columnCount = y - child.getTop();
					iconIndex = x - child.getLeft();
					return false;
				case MotionEvent.ACTION_MOVE:
					
					if( dragging == false)
						break;
					
					bottomImage.setVisibility( View.VISIBLE);
					
					overlayParams.y = getScrollViewTop() + y - columnCount ;
					overlayParams.x = getScrollViewLeft() + x - iconIndex ;
					
					windowManager.updateViewLayout(bottomImage, overlayParams);
					
					int diff = y - scrollView.getScrollY();
					
					// Auto-scroll while the dragged item is near the top or bottom edge
					if( diff < AppUtil.scaleY(50))
					{
						if(  y < AppUtil.scaleY(50))
							scrollView.scrollTo( 0, 0);
						else
						{
							int scrollAmount = Math.min( (AppUtil.scaleY(50) - diff) * 6 / 6, 100);
							scrollView.scrollBy( 0, -scrollAmount);
						}
					}
					else if( scrollView.getHeight() - diff < AppUtil.scaleY(100))
					{	
						if( panel.getHeight() - y < AppUtil.scaleY(100))
							scrollView.scrollTo( 0, panel.getHeight() - scrollView.getHeight());
						else
						{
							int scrollAmount = Math.min( (diff - (scrollView.getHeight() - AppUtil.scaleY(100))) * 6 / 6, 100);
							scrollView.scrollBy( 0, scrollAmount);
						}
					}
					
					return false;
				case MotionEvent.ACTION_UP:

					if( dragging == false)
						break;
					
                    remoconData = MyRemocon.getCurrentRemocon();
                    
                    if( remoconData.layoutMode == 16)
                    {
                    	overlayParams.y = getScrollViewTop() + y - columnCount ;
    					overlayParams.x = getScrollViewLeft() + x - iconIndex;
    					
                    	int dropx = x;
    					int dropy = y;
    	             
                    	if( bottomImage != null)
    						bottomImage.setVisibility( View.GONE);
                    	
                    	RemoconButton2 btn_to = (RemoconButton2)panel.getChildAt(touchX);
                    		
                    	final RemoconButton tmp = btn_to.remoconButton;
                    	if( tmp == null)
                    		return false;
                    	
                    	final double scale = adapter.scale;
                    	// left is converted with unscaleX while top is divided by the adapter scale
                    	// and converted with unscaleY, so both end up in design units.
                    	int left = AppUtil.unscaleX( x - iconIndex);
                    	int top = AppUtil.unscaleY( (int)((y - columnCount)/scale));
                    	            	
        				if(  left < 0)
        				{
        					left = AppUtil.unscaleX( (int)(touchPoint.x - iconIndex));
        					top = AppUtil.unscaleY( (int)((touchPoint.y - columnCount)/scale) );
        					tmp.setBounds(left, top, tmp.getWidth(), tmp.getHeight());
        				}
        				else
        				{
        					tmp.setBounds(left, top, tmp.getWidth(), tmp.getHeight());
        					
        					int drop = indexIntersecting(new Rect( dropx - iconIndex, dropy - columnCount, dropx - iconIndex + btn_to.getWidth(), dropy - columnCount + btn_to.getHeight()) );
                        	if( drop != -2 && drop != -1)
        					{
                        		if( drop > touchX)
                        			remoconData.swap(touchX, drop);
        					}
        				}
                    }
                    else
                    {
                    	if( bottomImage != null)
                    		bottomImage.setVisibility( View.GONE);
                    	
                    	RemoconButton2 btn_to = (RemoconButton2)panel.getChildAt(touchX);
                    	
                    	int drop = indexAt( x, y);
                    	
                    	if( drop == touchX)
                    	{
                    		Message msg = new Message();
	                    	msg.what = 0;
	                    	msg.arg1 = touchX;
	                    	adapter.messageHandler.sendMessage( msg);
	                    	MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
	                    	return false;
                    	}
                    	if( drop == -1)
                    		return false;
                    	
                    	moveItem( x, y, touchX);
                    }
                    
                    refreshButtons();
					return false;
					
		        default:
		        	break;
				}
			
			return true;
		}
		
		int getScrollViewLeft()
		{
			int[] parentLocation = new int[2];
			panel.getLocationOnScreen(parentLocation);
			int scrollViewX = parentLocation[0];
			
			return scrollViewX;
		}
		
		int getScrollViewTop()
		{
			int[] parentLocation = new int[2];
			panel.getLocationOnScreen(parentLocation);
			int scrollViewY = parentLocation[1];
				
			return scrollViewY;
		}
		
		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) 
		{
			if( handleTouch( event) == false)
				return false;
            
	        // Continue the default events
	        return super.onInterceptTouchEvent(event);
	    }
		
		void moveItem(int x, int y, int from)
		{
			if( from < 0)
				return;
			
			RemoconButton item = null;
			
			if( adapter.model.rowAt(x, y) == adapter.model.groupOf(from))
			{
				item = adapter.model.removeAt(from);
				if( item == null)
					return;
			}
			else
			{
				if( adapter.model.hasRoom(x, y) == false)
					return;
					
				item = adapter.model.removeAt(from);
				if( item == null)
					return;
			}
			
			adapter.model.insertByPosition(x, y, item);
		}
		
		int indexAt(int x, int y)
		{
			int from = -1;
			
			int n = panel.getChildCount();
			Rect rect = new Rect();
			for(int i = n-1; i >= 0; --i)
			{
				View child = panel.getChildAt(i);
				int top = child.getTop() - panel.getScrollY();
				int bottom = child.getBottom() - panel.getScrollY();
				rect.set(child.getLeft(), top, child.getRight(), bottom);
				if(rect.contains(x, y))
				{
					from = i;
					break;
				}
			}
			
			if( from == -1)
			{
				rect.set(0, 0, panel.getWidth(), panel.getHeight());
				if( rect.contains(x, y))
					from = -2;
			}
			
			return from;
		}
		
		int indexIntersecting(Rect r)
		{
			int from = -1;
			
			int n = panel.getChildCount();
			Rect rect = new Rect();
			
			for(int i = n-1; i >= 0; --i)
			{
				View child = panel.getChildAt(i);
				int top = child.getTop() - panel.getScrollY();
				int bottom = child.getBottom() - panel.getScrollY();
				rect.set(child.getLeft(), top, child.getRight(), bottom);
				if(rect.intersect(r))	
				{
					from = i;
					break;
				}
			}
			
			if( from == -1)
			{
				rect.set(0, 0, panel.getWidth(), panel.getHeight());
				if( rect.contains(r))
					from = -2;
			}
			
			return from;
		}
		
		ExtraKeyPanel owner;
	}
	
	private class PageButtonPanel extends AbsoluteLayout
	{
		private Context context;
		int[] buttonIds = new int[] { 1, 2, 3, 4 };
		int[] panelIds = new int[] { 0 };
		
		final Point[] positions = new Point[] {
				new Point( 5, 5), new Point( 62, 10), new Point( 127, 10), new Point( 192, 10), new Point( 257, 10), new Point( 315, 5)};
		final Point[] sizes = new Point[] {
				new Point( 50, 50), new Point( 50, 40), new Point( 50, 40), new Point( 50, 40), new Point( 50, 40), new Point( 50, 50)};
		
		String[] labels = new String[] {"", "", "", ""};
		
		RemoconButton2[] buttons = new RemoconButton2[ buttonIds.length];
		RemoconButton2[] hotkeyButtons = new RemoconButton2[ panelIds.length];
		
	  
		void refreshButtons()
		{   
			for( int i=0; i<this.buttonIds.length; i++)
			{
				RemoconButton2 button = this.buttons[i];
				if( button != null)
					removeView(button);
				
				int col = i / 4;
				int row = i % 4;
				
				RemoconButton remoconBtn = ExtraKeyPanel.this.remoconData.getOrCreate(28 + col, row);
				remoconBtn.reserved = 1;
				
				if( ExtraKeyPanel.this.remoconData.indexOf( remoconBtn) == -1 || remoconBtn.getExtra().hasData() == false)
				{
					this.buttons[i] = new RemoconButton2( this.context);
					this.buttons[i].setText( this.labels[i]);
					
					this.buttons[i].setBackgroundColor( Color.BLACK);
	                this.buttons[i].setTextColor( Color.DKGRAY);
				}
				else
				{
					if( this.buttons[i] == null)
						this.buttons[i] = new RemoconButton2( this.context);
					
					Bitmap nb = null;
					if( remoconBtn.data != null)
					{
						nb = AppUtil.decodeBitmap(remoconBtn.data);
					}
					else
					{
						this.buttons[i].setBackgroundColor( Color.BLACK);
						
						if( !remoconBtn.getName().isEmpty())
						{	
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 1;
				        	options.inScaled = false;
				        	nb = BitmapFactory.decodeResource( this.context.getResources(), R.drawable.menu_btn_normal, options);
						}
						else
						{
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inSampleSize = 1;
				        	options.inScaled = false;
				        	nb = BitmapFactory.decodeResource( this.context.getResources(), R.drawable.button_normal, options);
						}
						
	                    this.buttons[i].setTextColor( Color.WHITE);
					}
										
					StateListDrawable d = new StateListDrawable();
	                Bitmap btn_n = AppUtil.drawScaledTextBitmap(nb, remoconBtn.width, remoconBtn.height, 0, 0, 0, "", remoconBtn.textColor, 0);
	                Bitmap btn_p = AppUtil.drawScaledTextBitmap(nb, remoconBtn.width, remoconBtn.height, 4, 4, 0, "", remoconBtn.textColor, 0);
	                nb.recycle();
	                
	                BitmapDrawable bd = new BitmapDrawable(btn_n);
	                BitmapDrawable bpd = new BitmapDrawable(btn_p);
	                
	                d.addState(new int[] {android.R.attr.state_pressed}, bpd);
	                d.addState(new int[] {}, bd);
	                
	                this.buttons[i].setBackground(d);
	                
	                this.buttons[i].setText( remoconBtn.getName());
					this.buttons[i].setRemoconBtn( remoconBtn);
					
					this.buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(18));
				}
				
				this.buttons[i].setId( i);
				this.buttons[i].setGravity(Gravity.CENTER);
				
				int index = this.buttonIds[i];
				this.buttons[i].setPadding(0, 0, 0, 0);
				addView( this.buttons[i], new PositionLayoutParams( this.sizes[index].x, this.sizes[index].y, this.positions[index].x, this.positions[index].y ) );
		        this.buttons[i].setOnClickListener(new View.OnClickListener()
		        {
		        	@Override
		        	public void onClick(View v) 
		        	{
		        		RemoconButton2 button = (RemoconButton2)v;
		        		if(button.remoconButton == null)
		        			return;
		        		
		        		RemoteCommand cmd = button.remoconButton.getExtra();
		        		if( cmd == null)
		        			return;
		        		
		        		if( cmd.type == RemoteCommand.TYPE_NO_COMMAND)
		        		{
		        			MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
		        			return;
		        		}
		        		
		        		if( MyRemocon.mode == 4 || MyRemocon.mode == 5 || MyRemocon.mode == 6)
					    {
					    	if( IrTransmitter.queue.isEmpty() == false)
					    		return;
					    }
		        		else
		        		{
		        			
		        			if( Build.MODEL.contains( "SM-G720") )
		    			    {
		    			    	MyRemoconActivity.jackDonglePlugged = true;
		    			    	MyRemocon.useDefault = true;
		    			    }
		        			
		    		    	if( MyRemoconActivity.jackDonglePlugged == false)
		    		    	{
		    		    		AppUtil.showDongleDialog(PageButtonPanel.this.context);
		    		    		return;
		    		    	}
		        			
		        			if( SignalPlayer.sampleQueue.isEmpty() == false)
		        			{
		        				return;
		        			}
		        		}
		        		
		        		MyRemoconActivity.outputSwingRemoconData(cmd);
		        		MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
		        	}
		        });
		        if( remoconBtn.getExtra().hasData())
	        		this.buttons[i].setEnabled(true);
	        	else
	        		this.buttons[i].setEnabled(false);
			}
		}
		
		int page = 0;
		PageButtonPanel( Context context)
		{
			super( context);
			this.context = context;
			
			this.setBackgroundColor( Color.BLACK);
			for( int i=0; i<this.panelIds.length; i++)
			{
				hotkeyButtons[i] = new RemoconButton2( this.context);
				StateListDrawable d = new StateListDrawable();
				Bitmap btn_n = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.hotkeyplus);
				Bitmap btn_p = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.hotkeyplus_press);
				
				int index = this.panelIds[i];
				BitmapDrawable bd = new BitmapDrawable(btn_n);
                BitmapDrawable bpd = new BitmapDrawable(btn_p);
                
                d.addState(new int[] {android.R.attr.state_pressed}, bpd);
                d.addState(new int[] {}, bd);
                hotkeyButtons[i].setBackgroundDrawable(d);
                hotkeyButtons[i].setOnClickListener(new View.OnClickListener()
                {
					@Override
					public void onClick(View v) 
					{
						HotkeyDialog.savedButtons = bottomPanel.buttons;
						HotkeyDialog hkDialog = new HotkeyDialog( PageButtonPanel.this.context, ExtraKeyPanel.instance);
						hkDialog.show();
					}
                });
		        addView(hotkeyButtons[i], new PositionLayoutParams( this.sizes[index].x, this.sizes[index].y, this.positions[index].x, this.positions[index].y ) );
			}
		}
		
		
		Handler refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if( msg.what == 0)
					refreshButtons();
			}
		};
	}

	private class InfoPanel extends AbsoluteLayout {
		int gap = 15;
	    TextView[] textViews;	// 타이틀
	    final Point[] endPoints = {
	    		new Point(10, 5)
	    };
	    final Point[] startPoints = {
	    		new Point(360, 60)
	    };
	    int[] indexes = { 0 };
	    String text = "";
	    int index = 0;
	    String[] texts = {""};
	    private Context context = null;
	    
	    void setInfoText(String value){
	    	if(remoconData.valueMap != null) {
	    		value = getRemoconText();
	    		textViews[0].setText(value);
	    	}
	    }
	    
	    InfoPanel(Context context) {
			super(context);

			this.context = context;
			setBackgroundColor(Color.WHITE);

			// 타이틀 
			textViews = new TextView[indexes.length];
			for (int i = 0; i < indexes.length; i++) {
				textViews[i] = new TextView(this.context);
				textViews[i].setTextColor(Color.BLUE);
				textViews[i].setId(i);
				textViews[i].setGravity(Gravity.CENTER);
				textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				int j = indexes[i];
				Point position = startPoints[j];
				Point size = endPoints[j];
				addView(textViews[i], new PositionLayoutParams(position.x, position.y,
						size.x, size.y));
			}
			String value = getRemoconText();
			textViews[0].setText(value);
		}

	  	Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					String value = (String)msg.obj;
					if (value != null) {
						setInfoText(value);
					}
					break;
				}
			}
		};
	}
	private class ButtonPanel extends AbsoluteLayout {
		int gap = 15;
		ImageView[] imageViews;	// 아이콘
	    TextView[] textViews;	// 타이틀
	    Button[] buttons;

	    // 리모콘 버튼 
	    final Point[] endPoints = {
	    		new Point(10, 5),
	    		new Point(80, 5),
	    		new Point(10, 73),
	    		new Point(50, 73),
	    		new Point(130, 75),
	    		new Point(10, 100),
	    		new Point(260, 70),
	    		new Point(300, 15),
	    		new Point(130, 75),
	    		new Point(10, 100),
	    		new Point(300, 85)
	    		};
	
	    final Point[] startPoints = {
	    	new Point(60, 50),
	    	new Point(220, 60),
	    	new Point(35, 30),
	    	new Point(35, 30),
	    	new Point(120, 50),
	    	new Point(75, 40),
	    	new Point(25, 70),        
	        new Point(78, 50),
	        new Point(120, 50),
	        new Point(75, 40),
	        new Point(78, 50)
	        };
	    
	    int[] indexes =  {0,2,3,4,5,6,8,9};
	    int[] bIndexes =  {7,10};
	    int[] tIndexes =  {1};
	    int hotIcons[]= { R.drawable.aircon_hot02_n, R.drawable.aircon_hot01_n};
	    int hotPIcons[]= { R.drawable.aircon_hot02_p, R.drawable.aircon_hot01_p};
	    
	    String select = "";
	    int index = 0;
	    String[] bLabels = { AppUtil.getStringRes(R.string.temp_hot),
	    		AppUtil.getStringRes(R.string.popup_add)};
	    private Context context = null;

		void refreshButtons() {
			HashMap<Integer,Integer> valueMap = remoconData.valueMap;
			if (valueMap != null) {
				int modeType;
				if (valueMap.containsKey(9)) {
					modeType = remoconData.valueMap.get(9).intValue();
					switch (modeType) {
					case 0:
				 		imageViews[0].setBackgroundResource(colorA[1]);
						break;
					case 1:
						if(remoconData.extraInt == 103){
							if(remoconData.extraShort == 1 ||
									remoconData.extraShort == 2)
								imageViews[0].setBackgroundResource(airFreshIds[1]);
							else
								imageViews[0].setBackgroundResource(colorB[1]);
						}else{
							imageViews[0].setBackgroundResource(colorB[1]);
						}
						break;
					case 2:
						imageViews[0].setBackgroundResource(colorD[1]);
						break;
					case 3:
						imageViews[0].setBackgroundResource(autoButtonIds[1]);
						break;
					case 4:
						imageViews[0].setBackgroundResource(heatButtonIds[1]);
						break;
					}
				} else {
					modeType = 0;
				}
				textViews[0].setText(getRemoconText());

				try{
					if (remoconData.valueMap.containsKey(14)) {
						int val = remoconData.valueMap.get(14).intValue();
						imageViews[1].setBackgroundResource(iconC[val]);
					}else{
						imageViews[1].setBackgroundResource(iconC[0]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(13)) {
						int val = remoconData.valueMap.get(13).intValue();
						imageViews[2].setBackgroundResource(iconD[val]);
					}else{
						imageViews[2].setBackgroundResource(iconD[0]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(12)) {
						int val = remoconData.valueMap.get(12).intValue();
						imageViews[3].setBackgroundResource(iconsSwing[val]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(102)) {
						int val = remoconData.valueMap.get(102).intValue();
						imageViews[6].setBackgroundResource(colOffsets[val]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(109)) {
						int val = remoconData.valueMap.get(109).intValue();
						imageViews[5].setBackgroundResource(cellSizes[val]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(20)) {
						int val = remoconData.valueMap.get(20).intValue();
						imageViews[4].setBackgroundResource(fanLevelIds[val]);
					}
				}catch(Exception e){}
				try{
					if (remoconData.valueMap.containsKey(52)) {
						int val = remoconData.valueMap.get(52).intValue();
						imageViews[7].setBackgroundResource(fanSpeedIds[val]);
					}
				}catch(Exception e){}

				int timer = 0;
				int timerHour = 0;
				if (remoconData.valueMap.containsKey(26)) {
					timer = remoconData.valueMap.get(26).intValue();
				}
				if (remoconData.valueMap.containsKey(103)) {
					timerHour = remoconData.valueMap.get(103).intValue();
				}
				// which icons are shown depends on the remocon type
				int brand = remoconData.extraInt;
				switch(brand){
				case 101:
					imageViews[6].setVisibility(View.INVISIBLE);
					imageViews[7].setVisibility(View.INVISIBLE);
					imageViews[5].setVisibility(View.INVISIBLE);
					if (timer > 0 || modeType==1 || modeType==2){
						imageViews[3].setVisibility(View.INVISIBLE);
					}else{
						imageViews[3].setVisibility(View.VISIBLE);
					}

					if(modeType == 4 && remoconData.extraShort == 1){
						imageViews[3].setVisibility(View.INVISIBLE);
					}
					if(modeType == 2 && remoconData.extraShort == 2){
						imageViews[3].setVisibility(View.VISIBLE);
					}

					if(timer > 0){
						imageViews[4].setVisibility(View.INVISIBLE);
					}else{
						imageViews[4].setVisibility(View.VISIBLE);
					}
					break;
				case 100:
					imageViews[6].setVisibility(View.INVISIBLE);
					imageViews[7].setVisibility(View.INVISIBLE);
					imageViews[5].setVisibility(View.INVISIBLE);
					imageViews[3].setVisibility(View.VISIBLE);
					imageViews[4].setVisibility(View.VISIBLE);
					if(remoconData.extraShort == 0 || remoconData.extraShort == 1){
						if(modeType==1){
							imageViews[3].setVisibility(View.INVISIBLE);
						}else if(modeType==2){
							
						}else if(modeType==4){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[4].setVisibility(View.INVISIBLE);
						}
					}else if(remoconData.extraShort == 2){
						if(modeType==1){
							imageViews[3].setVisibility(View.INVISIBLE);
						}else if(modeType==2){
							imageViews[3].setVisibility(View.INVISIBLE);
						}else if(modeType==4){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[4].setVisibility(View.INVISIBLE);
						}
					}else if(remoconData.extraShort == 3 || remoconData.extraShort == 4){
						if(modeType==1){
							imageViews[3].setVisibility(View.INVISIBLE);
						}else if(modeType==2){
							imageViews[4].setVisibility(View.INVISIBLE);
						}else if(modeType==4){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[4].setVisibility(View.INVISIBLE);
						}
					}
					if (timer > 0){
						imageViews[3].setVisibility(View.INVISIBLE);
					}
					
					break;
				case 103:
					imageViews[6].setVisibility(View.INVISIBLE);
					imageViews[7].setVisibility(View.INVISIBLE);
					imageViews[5].setVisibility(View.INVISIBLE);
					if(remoconData.extraShort == 1 || remoconData.extraShort == 2){
						if(timer > 0 || timerHour > 0){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[6].setVisibility(View.INVISIBLE);
						}else if(modeType == 1){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[6].setVisibility(View.INVISIBLE);
						}else if(modeType == 2){
							imageViews[3].setVisibility(View.INVISIBLE);
							imageViews[6].setVisibility(View.VISIBLE);
						}else{
							imageViews[3].setVisibility(View.VISIBLE);
							imageViews[6].setVisibility(View.INVISIBLE);
						}
						imageViews[1].setVisibility(View.INVISIBLE);
						imageViews[2].setVisibility(View.INVISIBLE);
						imageViews[4].setVisibility(View.INVISIBLE);
						imageViews[7].setVisibility(View.VISIBLE);
						imageViews[5].setVisibility(View.VISIBLE);
					}
					
					break;
				}
				if(MyRemocon.mode == 5){
					buttons[0].setVisibility(View.VISIBLE);
				}else{
					buttons[0].setVisibility(View.INVISIBLE);
				}
				if(instance != null){
					if(MyRemocon.helper !=null){
						buttons[1].setVisibility(View.VISIBLE);
					}else{
						buttons[1].setVisibility(View.INVISIBLE);
					}
				}else{
					buttons[1].setVisibility(View.INVISIBLE);
				}
			}
		}

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Intent intent = null;
				PendingIntent pIntent = null;
				switch (msg.what) {
				case 0:
					refreshButtons();
					break;
				case 1:
					String value = (String)msg.obj;
					RemoconButton rButton = MyRemocon.helper.remoconButton;
					if(value != null && rButton.extra.hasData()){
						rButton.setName(value);
						RemoconData remocon = MyRemocon.getRemoconById(RemoconPanel2.REMOCON_HOT);
		            	remocon.addItem(rButton);
						MyRemocon.widgetEnabled = true;
	
						GroupData rt = AppUtil.getGroupSettings();
						ArrayList<RemoconButton> rBtns = new ArrayList<RemoconButton>();
						RemoconSaveData sd = new RemoconSaveData();
						rBtns.add(rButton);
						sd.setData(value, rBtns);
						rt.entries.add(sd);
						AppUtil.saveGroupSettings(rt);
	     	 			
	     	 			intent = new Intent(context, RemoconAppWidgetProvider.class);  
	     				intent.setAction("com.lorvania.sremoconlite.REFRESH_WIDGET_ACTION");
	     				intent.putExtra("com.lorvania.sremoconlite.EXTRA_ITEM", 2);
	     				pIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

	     				try {
	     					pIntent.send();
	     				} catch (PendingIntent.CanceledException e) {
	     					e.printStackTrace();
	     				}
					}
					break;
				}
			}
		};

	    Bitmap bitmap1 =null, bitmap2 =null;
	    Bitmap bitmap3 = null, bitmap4 = null;
	    Bitmap bitmap1Scaled = null, bitmap2Scaled = null;
	    Bitmap bitmap3Scaled = null, bitmap4Scaled = null;
	    BitmapDrawable dImg1, dImg2, dImg3, dImg4;
	    StateListDrawable sdBg = null;
	    
		ButtonPanel(Context context) {
			super(context);

			this.context = context;
			setBackgroundResource(R.drawable.aircontitlebg);
			// 리모콘 아이콘 
			imageViews = new ImageView[indexes.length];
			for (int i = 0; i < indexes.length; i++) {
				imageViews[i] = new ImageView(this.context);
				imageViews[i].setId(i);
				int j = indexes[i];
				Point position = startPoints[j];
				Point size = endPoints[j];
				addView(imageViews[i], new PositionLayoutParams(position.x, position.y,
						size.x, size.y));
			}
			imageViews[5].setVisibility(View.INVISIBLE);
			// 타이틀 
			textViews = new TextView[tIndexes.length];
			for (int i = 0; i < tIndexes.length; i++) {
				textViews[i] = new TextView(this.context);
				textViews[i].setTextColor(Color.BLUE);
				textViews[i].setId(i);
				textViews[i].setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				textViews[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(20));
				int j = tIndexes[i];
				Point position = startPoints[j];
				Point size = endPoints[j];
				addView(textViews[i], new PositionLayoutParams(position.x, position.y,
						size.x, size.y));
			}

			buttons = new Button[bIndexes.length];
			for (int i = 0; i < bIndexes.length; i++) {
				buttons[i] = new Button(this.context);
			    int k = bIndexes[i];
			    
				buttons[i].setId(i);
				sdBg = new StateListDrawable();
				bitmap1 = BitmapFactory.decodeResource(context.getResources(), hotIcons[i]);
				bitmap2 = BitmapFactory.decodeResource(context.getResources(), hotPIcons[i]);

				bitmap1Scaled = AppUtil.createRoundedBitmap(bitmap1, 100, 62, 0, 0);
				bitmap2Scaled = AppUtil.createRoundedBitmap(bitmap2, 100, 62, 0, 0);

				bitmap1.recycle(); bitmap2.recycle();
				dImg1 = new BitmapDrawable(bitmap1Scaled);
				dImg2 = new BitmapDrawable(bitmap2Scaled);
				sdBg.addState(new int[]{android.R.attr.state_pressed}, dImg2);
				sdBg.addState(new int[]{android.R.attr.state_focused},dImg2);
				sdBg.addState(new int[]{android.R.attr.state_selected},dImg2);
		        sdBg.addState(new int[]{ }, dImg1);

				buttons[i].setBackgroundDrawable(sdBg);
				buttons[i].setText(bLabels[i]);
				buttons[i].setTextColor(Color.WHITE);
				buttons[i].setGravity(Gravity.CENTER);
				if(i==1)
					buttons[i].setPadding(20, 0, 0, 0);
				else
					buttons[i].setPadding(0, 0, 0, 0);
				buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, AppUtil.scaleY(16));
				Point position = startPoints[k];
				Point size = endPoints[k];
				addView(buttons[i], new PositionLayoutParams(position.x, position.y,
						size.x, size.y));
				buttons[i].setOnClickListener(new View.OnClickListener() {
					@Override
	 				public void onClick(View v) {
	 					RemoconData remocon = null;
	 					int id = v.getId();
	 					RemoconButton button = null, button2 = null;
	 					switch(id){
		 					case 0:
		 						remocon = new RemoconData();
		 						RemoconData source = MyRemocon.cloneRemocon(remoconData);
		 						button = ExtraKeyPanel.buildStatusFrame(source, 2, 0);
		 						if (button != null) {
		 							remocon.addToFirstFree(button);
		 						}
		 						if (ExtraKeyPanel.countOptions(source, 12) > 0) {
		 							button2 = ExtraKeyPanel.buildStatusFrame(source, 4, 0);
		 							if (button2 != null) {
		 								remocon.addToFirstFree(button2);
		 							}
		 						}
		 						CommandDialog dialog = CommandDialog.getInstance(context);
		 						if (dialog == null) {
		 							return;
		 						}
		 						dialog.setCancelable(false);
		 						dialog.commandHandler.sendMessage(AppUtil.createMessage(2, button2, 0, 0));
		 						dialog.commandHandler.sendMessage(AppUtil.createMessage(2, button, 1, 0));
		 						dialog.show();
		 						break;
		 					case 1:
		 						if(MyRemocon.helper.remoconButton.extra.hasData()){
		 							new MakeButtonDialog(context,handler).show();
		 						}
		 					}
					}
				});
			}
			refreshButtons();
		}
	}
}
