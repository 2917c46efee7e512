/*
 * Builds the list adapter that turns each entry of a RemoconData model into a RemoconButton2 view,
 * with a three-state background. The background comes from a decoded or resource bitmap plus a
 * mask picked by the button's flags. getView first sorts each button into a type from whether its
 * command holds data and the static MyRemocon.useMode flag. It then sizes the label and offset
 * from the scale factor, and attaches touch, click and long-click listeners only to types 0 and 2.
 * In use mode a click sends the command through the handler, the audio dongle or the Wi-Fi
 * connection path; otherwise it posts the button index to ExtraKeyPanel's move handler.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.core.content.ContextCompat;

public class RemoconButtonAdapter extends BaseAdapter implements com.lorvania.sremoconlite.ConnectDialog.ButtonResultListener {
	private Context context;
	public RemoconData model;
	/**
	 * Receives the empty messages 0, 1 and 2, and message 3 carrying the clicked view; it is the
	 * handler passed to the constructor.
	 */
	public Handler handler=null;
	/**
	 * Cleared just before an edit-mode tap posts a move message, and set back to true whenever
	 * ConnectDialog reports a result.
	 */
	boolean busy=true;
	/**
	 * Multiplies the base text size and offset of 24 in getView; for example a scale of 1.5 gives
	 * 36.
	 */
	public double scale=1.0;
	
	/**
	 * Only a non-null result whose mode is RemoconButton.typeTwo sends a message: 1 when its
	 * command type is TYPE_SEND_COMMAND, 2 for any other type. busy is reset in every case,
	 * including a null result.
	 */
	@Override
	public void onResult(RemoconButton result) {
		if(result!=null) {
			if(result.mode==RemoconButton.typeTwo) {
				if(result.getExtra().type==RemoteCommand.TYPE_SEND_COMMAND) {
					handler.sendEmptyMessage(1);
				} else {
					handler.sendEmptyMessage(2);
				}
			}
		}
		busy=true;
	}
	
	public void refresh() {
		model.layout();
	}

	/**
	 * The messageHandler argument is stored in handler, not in the messageHandler field declared
	 * at the end of the class.
	 */
	public RemoconButtonAdapter(Context context, RemoconData model, Handler messageHandler) {
		this.model = model;
		this.context = context;
		handler=messageHandler;
	}

	@Override
	public int getCount() {
		return model.countEntries();
	}

	@Override
	public Object getItem(int i) {
		return model.getAt(i);
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}
	@Override
	public View getView(final int idx, View convertView, ViewGroup parent) {
		RemoconButton2 remocon;
		// ubt is the label text size and tps the text offset or padding; with scale 2.0 both start
		// at 48.
		int ubt=(int) (24*scale);
		int tps=(int) (24*scale);
		if (convertView == null) {
			remocon = new RemoconButton2(context);
		}
		else {
			// A recycled view is cast without a check, so this adapter's list must hold only
			// RemoconButton2 views.
			remocon = (RemoconButton2) convertView;
		}
		RemoconButton button= model.getAt(idx);
		String label= model.getAt(idx).getName();
		remocon.setTextColor(button.textColor);
		Bitmap mask, tmpBitmap;
		String text = "";
		byte flag=button.flags;
		// Flags 10, 11, 12, 40, 50, 51 and 52 take temp_mask_btn; any other value takes
		// empty_disable_mask_btn. The mask is merged only into the selected-state bitmap.
		switch(flag) {
		case 10:
		case 11:
		case 12:
		case 40:
		case 50:
		case 51:
		case 52:
			mask=BitmapFactory.decodeResource(context.getResources(), R.drawable.temp_mask_btn);
			break;
		default:
			mask=BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_disable_mask_btn);
			break;
		}
		// Clears text a recycled view may still show from another button.
		if(label.length()==0) {
			remocon.setText("");
		}
		// Binds the model button to the view; the click listeners read it back through
		// remo.remoconButton.
		remocon.setRemoconBtn(button);
		
		// 0: has command data, 1: empty while running, 2: empty while editing
		int btnType;
		// In use mode, a button with no extra or no data becomes 1 and gets no listeners.
		// Outside useMode the same button becomes 2 and stays clickable.
		if(MyRemocon.useMode){
			btnType=0;
			if(button.extra!=null) {
				if(button.extra.hasData()) {
					btnType=0;
				} else {
					btnType=1;
				}
			} else {
				btnType=1;
			}
		} else {
			if(button.extra!=null) {
				if(button.extra.hasData()) {
					btnType=0;
				} else {
					btnType=2;	
				}
			} else {
				btnType=2;	
			}
		}
		// Any exception while decoding or drawing skips the background, but the listener setup
		// after the try still runs.
		try {
			// In layout mode 16 the label is either set on the view or, for a stored image in edit
			// mode, painted into the bitmap through text. Other modes show it as view text with
			// tps as bottom padding.
			if(model.layoutMode==16) {
				if(button.getExtra().hasData())
				{
					// A stored image replaces the label: the text is cleared and the offset set to
					// 0.
					if(button.data != null){
						tmpBitmap = AppUtil.decodeBitmap(button.data);
						remocon.setText("");
						tps=0;
					}else{
						if(model.deviceType==RemoconData.DEVICE_ZIPPER){
							tmpBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.empty_btn);
						} else if(model.deviceType==RemoconData.DEVICE_HR) {	
							tmpBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.basic_white_btn);
						} else {	
							tmpBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.basic_white_btn);
						}
					
						if(label.length()>0) {
							// Both tests reduce to height below ubt. At scale 1 a height of 20 is
							// raised to 24 and the text size drops to 22. The raise is written to
							// the model button, so it persists across later calls.
							if(((button.height-ubt)<ubt) && (button.height < ubt)) {
								button.height=(short) ubt;
								ubt-=(int) (2*scale);
							}
							remocon.setGravity(Gravity.CENTER);
							remocon.setPadding(0,0,0, AppUtil.scaleY(0));
							Paint pt=remocon.getPaint();
							pt.setTextSize(AppUtil.scaleY(ubt));

							float width=pt.measureText(label.trim());
							// ttps is the text size at which the measured label would span the
							// scaled width. With ubt 24, scaled width 100 and measured width 150,
							// it is 16, and at scale 1 the size becomes scaleY(14).
							int ttps=(int) (ubt*AppUtil.scaleX(button.getWidth())/width);

							if((width<AppUtil.scaleX(button.getWidth()))) {
								tps=(AppUtil.scaleX((int) (button.getWidth()-width))/2);
							} else {
								pt.setTextSize(AppUtil.scaleY(ttps-(int) (2*scale)));
							}		
							remocon.setText(label);
							// Only this branch overrides the button's text colour with black.
							remocon.setTextColor(Color.BLACK);
							tps=0;
						}
					}
				} else {
					if(MyRemocon.useMode){
						tmpBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.transbtn);
						if(label.length()>0) {
							if(((button.height-ubt)<ubt) && (button.height < ubt)) {
								button.height=(short) ubt;
								ubt-=(int) (2*scale);
							}
							remocon.setGravity(Gravity.CENTER);
							remocon.setPadding(0,0,0, AppUtil.scaleY(0));
							Paint pt=remocon.getPaint();
							pt.setTextSize(AppUtil.scaleY(ubt));
							float width=pt.measureText(label.trim());
							int ttps=(int) (ubt*AppUtil.scaleX(button.getWidth())/width);
							if((width<AppUtil.scaleX(button.getWidth()))) {
								tps=(AppUtil.scaleX((int) (button.getWidth()-width))/2);
							} else {
								pt.setTextSize(AppUtil.scaleY(ttps-(int) (2*scale)));
							}		
							remocon.setText(label);
							tps=0;							
						}
					}else {
						// In edit mode a stored image keeps the label in text so drawLabeledBitmap
						// paints it onto the bitmap. The offset drops to 0 when the height is
						// below it.
						if(button.data != null){
							tmpBitmap = AppUtil.decodeBitmap(button.data);
							if(label.length()>0 && button.height>=tps) {
								text = label; 
							} else { 
								text = label; 
								tps=0; 
							}
						}else{
							tmpBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.button_normal);
							if(label.length()>0) {
								if(((button.height-ubt)<ubt) && (button.height < ubt)) {
									button.height=(short) ubt;
									ubt-=(int) (2*scale);
								}
								remocon.setGravity(Gravity.CENTER);
								remocon.setPadding(0,0,0, AppUtil.scaleY(0));
								Paint pt=remocon.getPaint();
								pt.setTextSize(AppUtil.scaleY(ubt));
								float width=pt.measureText(label.trim());
								int ttps=(int) (ubt*AppUtil.scaleX(button.getWidth())/width);
								if((width<AppUtil.scaleX(button.getWidth()))) {
									tps=(AppUtil.scaleX((int) (button.getWidth()-width))/2);
								} else {
									pt.setTextSize(AppUtil.scaleY(ttps-(int) (2*scale)));
								}		
								remocon.setText(label);
								tps=0;
							}
						}

					}
				}
				// A StateListDrawable picks the first state set that matches. Pressed and focused
				// therefore show b2, drawn shifted by 4,4; selected shows b3, which is b1 merged
				// with the mask. The empty set must come last, or it would match every state.
				StateListDrawable selectors = new StateListDrawable();
				final Bitmap b1, b2, b3;
				if(text.length()>0){
					b1 = AppUtil.drawLabeledBitmap(tmpBitmap, button.width, button.height, 0, 0, tps, text, button.textColor, btnType);
					b2 = AppUtil.drawLabeledBitmap(tmpBitmap, button.width, button.height, 4, 4, tps, text, button.textColor, btnType);
				}else{
					b1 = AppUtil.drawLabeledBitmap(tmpBitmap, button.width, button.height, 0, 0, 0, "", button.textColor, btnType);
					b2 = AppUtil.drawLabeledBitmap(tmpBitmap, button.width, button.height, 4, 4, 0, "", button.textColor, btnType);
				}                        
				b3=AppUtil.mergeBitmaps(b1,mask,button.width,button.height);
				// The source bitmap and the mask are decoded on every call and are not used again
				// after the three state bitmaps are built.
				tmpBitmap.recycle();
				mask.recycle();
				Drawable up = new BitmapDrawable(b1);
				Drawable down = new BitmapDrawable(b2);
				Drawable select = new BitmapDrawable(b3);
				selectors.addState(new int[] {android.R.attr.state_pressed},down);
				selectors.addState(new int[] {android.R.attr.state_focused},down);
				selectors.addState(new int[] {android.R.attr.state_selected},select);
				selectors.addState(new int[] {}, up);
				remocon.setBackgroundDrawable(selectors);
			} else {
				if(button.getExtra().hasData()){
					if(button.data != null){
						tmpBitmap = AppUtil.decodeBitmap(button.data);
					}else{
						tmpBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.button_normal);
					}
					
					remocon.setText(label);
					// A height between ubt and 2*ubt is clamped down to ubt, so tps becomes 0. For
					// example, ubt 24 and height 40 give height 24, tps 0 and ubt 22.
					if(((button.height-ubt)<ubt)) {
						if(button.height > ubt) {
							button.height=(short) ubt;
							tps=button.height-ubt;
							ubt-=(int) (2*scale);
						} else {
							button.height=(short) ubt;
							ubt-=(int) (2*scale);
							tps=0;
						}
					}
				} else {
					if(MyRemocon.useMode){
						tmpBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.transbtn);
					}else {
						if(button.data != null){
							tmpBitmap = AppUtil.decodeBitmap(button.data);
							if(label.length()>0) {
								remocon.setText(label);
							}
						}else{
							tmpBitmap=BitmapFactory.decodeResource(context.getResources(), R.drawable.button_normal);
							if(label.length()>0) {
								remocon.setText(label);
							}
						}
					}
					// At scale 1 a height of 80 satisfies 80-48 ≥ 24, giving bottom padding 24 and
					// text size 22. Heights from ubt up to 3*ubt keep the initial tps of 24*scale.
					if(((button.height-ubt*2)>=ubt)) {
						tps=ubt;
						ubt-=(int) (2*scale);
					} else if(button.height < ubt) {
						button.height=(short) ubt;
						tps=0;
					}
				}
				if(label.length()>0) {
					remocon.setGravity(Gravity.CENTER);
					remocon.setPadding(0,0,0, AppUtil.scaleY(tps));
					if(label.length()>0) {
						Paint pt=remocon.getPaint();
						pt.setTextSize(AppUtil.scaleY(ubt));
						float width=pt.measureText(label.trim());
						int ttps=(int) (ubt*AppUtil.scaleX(button.getWidth())/width);
						if((width<AppUtil.scaleX(button.getWidth()))) {
							int offset=(AppUtil.scaleX((int) (button.getWidth()-width))/2);
						} else {
							pt.setTextSize(AppUtil.scaleY(ttps-(int) (2*scale)));
						}		
					}
				}
				StateListDrawable selectors = new StateListDrawable();
				final Bitmap b1, b2, b3;
				// No text is passed here, because in these modes the label is the view's own text.
				b1 = AppUtil.drawLabeledBitmap(tmpBitmap, button.width, button.height, 0, 0, tps, "", button.textColor, btnType);
				b2 = AppUtil.drawLabeledBitmap(tmpBitmap, button.width, button.height, 4, 4, tps, "", button.textColor, btnType);
				b3 = AppUtil.mergeBitmaps(b1, mask, button.width, button.height);
				tmpBitmap.recycle();
				mask.recycle();
				Drawable up = new BitmapDrawable(b1);
				Drawable down = new BitmapDrawable(b2);
				Drawable select = new BitmapDrawable(b3);
				selectors.addState(new int[] { android.R.attr.state_pressed },
						down);
				selectors.addState(new int[] { android.R.attr.state_focused },
						down);
				selectors.addState(new int[] { android.R.attr.state_selected },
						select);
				selectors.addState(new int[] {}, up);
				remocon.setBackgroundDrawable(selectors);
			}

		} catch(Exception ex){}
			// Listeners are cleared first so a recycled view drops handlers from an earlier
			// button. Type 1 (use mode without data) ends up with none.
			remocon.setOnTouchListener(null);
			remocon.setOnClickListener(null);
			remocon.setOnLongClickListener(null);
			if(btnType==0 || btnType==2) {
				remocon.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// ACTION_MASK strips the pointer-index bits. Returning false lets the
						// click and long-click listeners still receive the gesture.
						int actionMask = event.getAction() & MotionEvent.ACTION_MASK;
						switch (actionMask)
						{
						case MotionEvent.ACTION_UP:
						case MotionEvent.ACTION_CANCEL:
							// Releasing or cancelling a touch always clears MyRemocon.keyRepeating.
							// Pressing down clears it only in use mode.
							MyRemocon.keyRepeating=false;
							break;
						case MotionEvent.ACTION_DOWN:
							if(MyRemocon.useMode){
								MyRemocon.keyRepeating=false;
							}
							break;
						}
						return false;
					}
				});

				remocon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final RemoteCommand cmd;
						RemoconButton2 remo=(RemoconButton2) v;
						Log.d("tag", "click "+remo.remoconButton.index);
						if(MyRemocon.useMode){
							cmd=remo.remoconButton.getExtra();
							if(cmd!=null) {
								// TYPE_SEND_COMMAND is handed to the handler as message 3 with the
								// view. TYPE_NO_COMMAND sends nothing, but still vibrates below.
								if(cmd.type==RemoteCommand.TYPE_SEND_COMMAND) {
									Message msg=new Message();
									msg.what=3;
									msg.obj=v;
									handler.sendMessage(msg);
								} else if(cmd.type!=RemoteCommand.TYPE_NO_COMMAND) {
									// In mode 5 a command goes out at once when wifiApFlag is set.
									// Otherwise coarse location permission must be granted first;
									// if it is not, message 6 goes to the permission handler and
									// the click ends without vibration.
									if(MyRemocon.mode==5) {
										if(ConnectionManager2.wifiApFlag) {
											MyRemoconActivity.outputSwingRemoconData(cmd);
										} else {
											if(ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
												MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
												return;
											} else {
												if(ConnectionManager2.connectRequested){
													// Only one known device that selectDevice accepts
													// leads to a connection attempt. That attempt also
													// needs the network location provider enabled and
													// the saved SSID visible. More devices or a failed
													// selection show WifiNoticeDialog, and an empty map
													// shows the loading dialog.
													if(ConnectionManager2.deviceMap.size()>0) {
														if(ConnectionManager2.deviceMap.size()==1) {
															if(ConnectionManager2.selectDevice(ConnectionManager2.getDeviceNames().get(0))) {
																LocationManager lm = (LocationManager) MyRemoconActivity.instance.getSystemService(Context.LOCATION_SERVICE);
														        if(!lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
																	MyRemoconActivity.instance.showGpsPermissionDialog();
												        			return;
												        		}
										
														        if(!ConnectionManager2.isSsidVisible(MyRemoconActivity.instance, ConnectionManager2.savedId)){
																	new AlertDialog.Builder(MyRemoconActivity.instance)
																 			.setIcon(R.drawable.icon)
																 			.setTitle(AppUtil.getStringRes(R.string.notification))
																 			.setMessage(AppUtil.getStringRes(R.string.comment_wifiremocon19))
																 			.setPositiveButton(AppUtil.getStringRes(R.string.btn_ok), new DialogInterface.OnClickListener() {
																 				@Override
																 		        public void onClick(DialogInterface dialog, int whichButton) {
																 		           dialog.dismiss();
																 		        }
																 		    }).show();	
																	return;
														        }
																
																Log.d("voice_network", "RequestConnectionToDev airconAdater start");
																MyRemoconActivity.instance.connectToDevice();
										
															} else {
														        final Dialog dialog = new WifiNoticeDialog(MyRemoconActivity.instance);
														        dialog.show();
															}
														} else {
													        final Dialog dialog = new WifiNoticeDialog(MyRemoconActivity.instance);
													        dialog.show();
														}
													} else {
														ConnectionManager2.showLoadingDialog(context);
													}
												}
											}
										}
									} else if(MyRemocon.mode==4 || MyRemocon.mode==6) {
										MyRemoconActivity.outputSwingRemoconData(cmd);
									} else {
										// This device model is treated as always having the
										// dongle, so its commands are always sent. Without a
										// dongle the dialog is shown and the vibration is skipped.
										if(Build.MODEL.contains("SM-G720")) {
											MyRemoconActivity.jackDonglePlugged=true;
											MyRemocon.useDefault=true;
										}
										if(MyRemoconActivity.jackDonglePlugged) {
											MyRemoconActivity.outputSwingRemoconData(cmd);
										} else {
											AppUtil.showDongleDialog(context);
											return;
										}
									}
								}
									MyRemoconActivity.instance.vibrate2(MyRemoconActivity.keyVibrateMs);
							}
						} else {
                        	// A tap that did not end a drag posts message 0 with the button index.
                        	// dragging is reset in both cases, so the next tap is judged on its
                        	// own.
                        	if(!ExtraKeyPanel.instance.dragging) {
						    	busy=false;
                        		Message msg=new Message();
                        		msg.what=0;
                        		msg.arg1=remo.remoconButton.index;	
                        		ExtraKeyPanel.instance.panel.moveHandler.sendMessage(msg);
                        	}
							ExtraKeyPanel.instance.dragging=false;
						}
					}
				});

				remocon.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						RemoconButton2 remo=(RemoconButton2) v;
						Log.d("tag", "long click " + remo.remoconButton.index);
						// Returning false leaves the long press unconsumed, so Android still
						// delivers onClick when the finger lifts.
						handler.sendEmptyMessage(0);
						if(!MyRemocon.useMode)
							MyRemoconActivity.instance.vibrate2(MyRemoconActivity.longPressVibrateMs);
						return false;
					}
				});
			}
			
		return remocon;
	}
	/**
	 * Static, so only one ConnectDialog reference is kept across all adapter instances.
	 */
	static ConnectDialog popup;
	/**
	 * Message 0 opens a ConnectDialog for the button index in arg1, with this adapter passed as
	 * both of the dialog's adapter arguments. Its onResult then resets busy.
	 */
	Handler messageHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0) {
		        popup=null;
		        popup=new ConnectDialog(context, RemoconButtonAdapter.this, RemoconButtonAdapter.this, msg.arg1);
		        popup.show();
		    	
			}
		};
	};
}
