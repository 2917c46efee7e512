package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.core.content.ContextCompat;

class ExtraKeyPanel extends LinearLayout implements HotkeyDialog.Listener{
	public Context context = null;
	ImageView topImage = null;
	ImageView bottomImage = null;
	ButtonPanel buttonPanel = null;
	InfoPanel fanPanel = null;
	PageButtonPanel bottomPanel = null;
	InterceptScrollView scrollView = null;

	RemoconData remoconData = null;
	public static ExtraKeyPanel instance = null;

	PadLayout panel;
	WindowManager windowManager;
	WindowManager.LayoutParams layoutParams;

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
					if (!MyRemocon.firstRun) {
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
					ButtonData ref = btn.remoconButton;
					// Only the low 8 bits of flags pick the key kind; the switch below and the
					// imageMap lookup both use this value.
					int button = ref.flags & 0xff;
					// ref is dereferenced on the line above, so a null ButtonData would already
					// have thrown before this check.
					if (ref != null) {
						if (remoconData.imageMap != null) {
							// Several stored images for this key open a picker dialog instead of
							// sending; extraInt 10101 turns the picker off and always sends
							// directly.
							if (remoconData.imageMap.get(button) != null && remoconData.imageMap.get(button).length > 2 && remoconData.extraInt != 10101) {
								// several images are stored for this key: let the user pick one
								new IconGridDialog(ExtraKeyPanel.this.context, remoconData, btn.remoconButton).show();
							} else {
								IrPacket[] tmp = executeAndLogBits(remoconData, btn.remoconButton);
								if (tmp != null) {
									RemoconCommand cmd = buildCommand(remoconData, tmp);
									if (cmd != null) {
										// A code of -1 skips sending, but vibration and helper
										// still run below.
										if(cmd.code != -1){
											if(MyRemocon.mode == 5) {
												// In mode 5 the command is sent directly only when
												// wifiApFlag is set; otherwise this tap only sets up
												// a connection and the command is not sent.
												if (!WifiRemocon.wifiApFlag) {
													// Without coarse location permission nothing is
													// sent; the activity handler asks for it and the tap
													// is dropped.
													if(ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
														MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
														break;
													}
													if (WifiRemocon.connectRequested) {
														if (WifiRemocon.deviceMap.size() > 0) {
															// Exactly one known device is selected
															// automatically; zero shows a loading dialog and two
															// or more open a list for the user.
															if (WifiRemocon.deviceMap.size() == 1) {
																if (WifiRemocon.selectDevice(WifiRemocon.getDeviceNames().get(0))) {
																	LocationManager locationManager = (LocationManager) MyRemoconActivity.instance.getSystemService(Context.LOCATION_SERVICE);
																	// The network location provider must be on before
																	// connecting; otherwise a dialog is shown and the
																	// tap ends here.
																	if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
																		MyRemoconActivity.instance.showGpsPermissionDialog();
																		break;
																	}
																	// A saved network that is not visible stops the
																	// connect attempt with a notice instead of trying to
																	// connect.
																	if(!WifiRemocon.isSsidVisible(MyRemoconActivity.instance,WifiRemocon.savedId)){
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
																	DeviceListDialog dialog = new DeviceListDialog(MyRemoconActivity.instance);
																	dialog.show();
																}
															} else {
																DeviceListDialog dialog = new DeviceListDialog(MyRemoconActivity.instance);
																dialog.show();
															}
														} else {
															WifiRemocon.showLoadingDialog(context);
														}
													}
												} else {
													MyRemoconActivity.outputSwingRemoconData(cmd);
												}
											}else{
												if (MyRemocon.mode == 4) {
													// A non-empty transmit queue means a send is still
													// running, so this tap is dropped instead of queued.
													if (!IrTransmitter.queue.isEmpty()) {
														break;
													}
												} else if(MyRemocon.mode != 6){
													// Models whose name contains SM-G720 are always
													// treated as having a built-in IR blaster, whatever
													// was detected.
													if(android.os.Build.MODEL.contains("SM-G720")){
														MyRemoconActivity.hasIrBlaster = true;
														MyRemocon.useDefault = true;
													}
													if (!MyRemoconActivity.hasIrBlaster) {
														AppUtil.showDongleDialog(context);
														break;
													} else if(!SignalPlayer.sampleQueue.isEmpty()) {
														break;
													}
												}
												MyRemoconActivity.outputSwingRemoconData(cmd);
											}
										}

										// Any valid command gives feedback, even when it was only
										// built and not sent.
										MyRemoconActivity.instance.vibrate2(MyRemoconActivity.defaultVolume);

										// MyRemocon.helper is replaced with a fresh button
										// wrapping the last command, so it always holds the latest
										// built cmd.
										ButtonData br = new ButtonData();
										br.setExtra(cmd);
										// helper 에 출력한 명령에 대한 데이터(cmd)를 담아 놓음.
										RemoconButton2 rb = new RemoconButton2(context);
										rb.setRemoconBtn(br);
										MyRemocon.helper = rb;
									}

									// The key name goes to uiHandler case 5, which forwards it to
									// the panel for the current device type.
									Message m = new Message();
									m.what = 5;
									m.obj = btn.remoconButton.getName();
									uiHandler.sendMessage(m);
									// Keys 1, 4 to 8 and 26 change panel state, so the buttons are
									// redrawn after each press.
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

									// A selected key is redrawn once and then cleared, so the next
									// press does not redraw again.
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
						ButtonData[] btns = (ButtonData[]) msg.obj;
						// i runs 0 to 3, so x is always 0 and every key goes to column 28, rows 0
						// to 3.
						for (int i = 0; i < 4; ++i) {
							int x = i / 4;
							int y = i % 4;
							ButtonData br = btns[i];
							if (br != null) {
								// Always true after the null check above, so every stored entry is
								// a copy of the incoming data.
								if (btns[i] != null) {
									br = btns[i].copy();
								} else {
									br = new ButtonData();
								}

								remoconData.putPadded(x + 28, y, br);
								if (labels != null) {
									// The name goes on the caller's btns entry, not on the copy
									// stored in remoconData.
									if (labels[i] != null && labels[i].length() > 0) {
										((ButtonData) btns[i]).setName(labels[i]);
									}
								}
							}
						}
						updated = true;
					}else if(msg.arg1 == 1) {
						byte b[] = (byte []) msg.obj;
						// Five flags are read, so i = 4 gives x = 1 and clears column 29, row 0.
						for(int i = 0; i < 5; ++i){
							if(b[i] == 1) {
								int x = i / 4;
								int y = i % 4;
								ButtonData br = new ButtonData();
								remoconData.putPadded(x + 28, y, (br));
								updated = true;
							}
						}
					}else if(msg.arg1 == 2){
						RemoconCommand b[] = (RemoconCommand []) msg.obj;
						for(int i = 0; i < 4; ++i){
							RemoconCommand cmd = b[i];
							// Invalid or null commands are skipped, leaving that slot as it was.
							if(cmd != null && cmd.isValid()){
								int x = i/4;
								int y = i%4;
								ButtonData br = remoconData.getOrCreate(x + 28, y);
								if(br != null){
									br.setExtra(b[i]);
								}else{
									br = new ButtonData();
									br.setExtra(b[i]);
									remoconData.putPadded(x + 28, y, (br));
								}
								Bitmap bit = null;
								// Slots 0 to 3 get the B, A, C and D button images in that order,
								// stored as PNG bytes; each bitmap is recycled after compressing.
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
								// An empty name shows only the image, not a label.
								br.setName("");
								updated = true;
							}
						}
					}else {
						updated = true;
					}
					// The bottom panel is redrawn only when a slot actually changed.
					if(updated){
						bottomPanel.handler.sendEmptyMessage(0);
					}
					break;
				case 5:
					ButtonData target = (ButtonData) msg.obj;
					System.currentTimeMillis();
					int value = msg.arg1;
					if (target != null) {
						// Case 5 follows the same send path as case 3 but uses a value from arg1
						// and skips the picker and refresh steps.
						IrPacket[] packets = executeWithValue(remoconData, target, value);
						if (packets != null) {
							RemoconCommand cmd = buildCommand(remoconData, packets);
							if (cmd != null) {
								if(cmd.code != -1){
									if(MyRemocon.mode == 5) {
										if (!WifiRemocon.wifiApFlag) {
											if(ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
												MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
												break;
											}
											if (WifiRemocon.connectRequested) {
												if (WifiRemocon.deviceMap.size() > 0) {
													if (WifiRemocon.deviceMap.size() == 1) {
														if (WifiRemocon.selectDevice(WifiRemocon.getDeviceNames().get(0))) {
															LocationManager locationManager = (LocationManager) MyRemoconActivity.instance.getSystemService(Context.LOCATION_SERVICE);
															if(!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
																MyRemoconActivity.instance.showGpsPermissionDialog();
																break;
															}
															if(!WifiRemocon.isSsidVisible(MyRemoconActivity.instance,WifiRemocon.savedId)){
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
															DeviceListDialog dialog = new DeviceListDialog(MyRemoconActivity.instance);
															dialog.show();
														}
													} else {
														DeviceListDialog dialog = new DeviceListDialog(MyRemoconActivity.instance);
														dialog.show();
													}
												} else {
													WifiRemocon.showLoadingDialog(context);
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
												MyRemoconActivity.hasIrBlaster = true;
												MyRemocon.useDefault = true;
											}
											if (!MyRemoconActivity.hasIrBlaster) {
												AppUtil.showDongleDialog(context);
												break;
											} else if(!SignalPlayer.sampleQueue.isEmpty()) {
												break;
											}
										}
										MyRemoconActivity.outputSwingRemoconData(cmd);
									}
								}

								MyRemoconActivity.instance.vibrate2(MyRemoconActivity.defaultVolume);

								ButtonData br = new ButtonData();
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

	private static int baseOffsetCopy;

	int channelIndex;
	int columnCount;
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	boolean dragging;
	boolean attached;
	int touchX;
	int touchY;

	// The Label to display
	public String[] labels = null;

	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (!MyRemocon.firstRun) {
						attached = true;
					}
					break;
				case 1:
					refreshLayout();
					if (MyRemocon.firstRun) {
						bottomPanel.setVisibility(View.VISIBLE);
					} else {
						bottomPanel.setVisibility(View.INVISIBLE);
					}
					panel.invalidate();
					break;
				// Case 3 falls through to case 4 so both modes end with requestLayout; only case 4
				// clears alert mode.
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
					// Only typeTwo and typeThree devices have a panel that shows the key name;
					// other types ignore it.
					if (remoconData.deviceType == RemoconData.typeTwo) {
						buttonPanel.messageHandler.sendMessage(mt);
					} else if (remoconData.deviceType == RemoconData.typeThree) {
						fanPanel.handler.sendMessage(mt);
					} else {
						break;
					}
					break;
			}
		}
	};

	WaveFileWriter settings = new WaveFileWriter();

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

	/**
	 * Each two-entry array holds the off and on images of one mode key, in that order.
	 */
	int[] icon_a = {drawableIds[0], drawableIds[1]};
	int[] icon_b = {drawableIds[2], drawableIds[3]};
	/**
	 * Both entries are the same image, so this key looks alike on and off.
	 */
	int[] icon_air = {drawableIds[33], drawableIds[33]};
	int[] icon_c = {drawableIds[4], drawableIds[5]};
	int[] icon_d = {drawableIds[6], drawableIds[7]};
	int[] icon_f = {drawableIds[8], drawableIds[9]};
	int[] icon_g = {drawableIds[10], drawableIds[11]};
	int[] icon_h = {drawableIds[12], drawableIds[13]};
	/**
	 * fan_auto comes first, then fan levels 0 to 4.
	 */
	int[] icon_i = {drawableIds[14], drawableIds[15], drawableIds[16], drawableIds[17], drawableIds[18], drawableIds[19]};
	int[] icon_i2 = {drawableIds[14], drawableIds[35], drawableIds[36], drawableIds[37], drawableIds[38], drawableIds[39], drawableIds[40], drawableIds[41], drawableIds[42], drawableIds[43], drawableIds[44], drawableIds[45], drawableIds[46], drawableIds[47],drawableIds[48], drawableIds[49], drawableIds[50], drawableIds[51], drawableIds[52]};
	/**
	 * Thirteen entries, one image for each temperature from 18 to 30.
	 */
	int[] icon_j = {drawableIds[20], drawableIds[21], drawableIds[22], drawableIds[23], drawableIds[24], drawableIds[25], drawableIds[26], drawableIds[27], drawableIds[28], drawableIds[29], drawableIds[30], drawableIds[31], drawableIds[32]};
	int[] icon_humidity = {drawableIds[53], drawableIds[54], drawableIds[55], drawableIds[56], drawableIds[57], drawableIds[58], drawableIds[59], drawableIds[60], drawableIds[61]};
	int[] icon_fan_shape = {drawableIds[62], drawableIds[63], drawableIds[64]};

	// ETC.
	final String label = "^[0-9]*$";
}
