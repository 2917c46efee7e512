/*
 * Handles app and system broadcasts off the main thread: onReceive calls goAsync and hands the
 * intent to an AsyncTask whose onPostExecute finishes the pending result. The worker logs the
 * action and URI, then branches on the action to fire a saved group's buttons, lower volume when
 * headphones are unplugged, send the app home, watch the home and recents keys, filter Wi-Fi
 * scans, track USB permission, attach and detach, and react to device idle mode. It reads and
 * writes static state in MyRemoconActivity, MyRemocon, AppUtil and ConnectionManager, and any
 * exception ends the branch silently.
 */
package com.lorvania.sremoconlite;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MyBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static nested, so it holds no reference to the receiver; it keeps the pending result, intent
     * and context for the background work.
     */
    private static class ActionTask extends AsyncTask {
		private final BroadcastReceiver.PendingResult pendingResult;
		private final Intent intent;
		private Context context;

		private ActionTask(PendingResult pendingResult, Intent intent, Context context) {
			this.pendingResult = pendingResult;
			this.intent = intent;
			this.context = context;
		}
		
        @Override
        protected Object doInBackground(Object[] objArr) {
        	
        	String logStr = "Action: " + intent.getAction() + "\n" ;
            
        	String tempStr = "URI: " + intent.toUri(Intent.URI_INTENT_SCHEME).toString() + "\n";
        	logStr += tempStr;

            Log.d("MyBroadcastReceiver",logStr);
            
            String action = null;
            
            try {
                action = intent.getAction();
                // Early returns still reach onPostExecute, which finishes the pending result.
                if (action == null) return logStr;
                
                if (action.equals("com.lorvania.sremoconlite.BTN_ACTION")) {
	                // -1 marks a missing index and is then skipped by the index >= 0 check.
	                int index = intent.getIntExtra("com.lorvania.sremoconlite.EXTRA_ITEM", -1);
	                Log.d("action",action + " index " + index + "MyRemoconActivity.mMyRemoconActivity " + MyRemoconActivity.instance);
                    if (MyRemoconActivity.instance == null) {
                        //App is NOT working now, so start this app.
                        Intent i = new Intent(context, MyRemoconActivity.class);
                        // The action and index are passed along so the started activity can handle
                        // the same button press.
                        i.setAction("com.lorvania.sremoconlite.BTN_ACTION");
                        i.putExtra("com.lorvania.sremoconlite.EXTRA_ITEM", index);
                        context.startActivity(i);
                    } else {
                        //App is working now, so send the group's buttons here.
	                    if (index >=0 ) {
                    		GroupData tmp = AppUtil.getGroupSettings();
                    		// The index must fall inside the group list: with three entries, index
                    		// 2 sends entry 2's buttons and index 3 does nothing.
                    		if (tmp.entries.size() > index) {
                    			Log.d("action","size  " + tmp.entries.size());
                    			ArrayList<RemoconButton> pads = ((RemoconSaveData) tmp.entries.get(index)).buttons;
	                    		if (pads != null && pads.size() > 0) {
	                    			Log.d("action","send ");
	                                AppUtil.sendCommandsAndMark(pads);
	                    		}
                    		}
	                	}
                    }
                } 
                else if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
                    int state = intent.getIntExtra("state", -1);
                    intent.getStringExtra("name");

                    switch (state) {
                    	default:
                    		break;
                    	case 1:
                    		MyRemoconActivity.jackDonglePlugged = true;
                    		break;
                    	case 0:
                    		MyRemoconActivity.jackDonglePlugged = false;
                    		// The audio manager is fetched from the running activity only if it
                    		// has not been obtained yet.
                    		if (MyRemoconActivity.audioManager == null)
            					MyRemoconActivity.audioManager = (AudioManager) MyRemoconActivity.instance.getSystemService(Context.AUDIO_SERVICE);

                			int current = MyRemoconActivity.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                			// Volume is lowered only when it sits exactly at maximum and the mode
                			// is not 4, 5 or 6.
                			if (current != MyRemoconActivity.maxVolume) break;
                			if (MyRemocon.mode == 4 || MyRemocon.mode == 5 || MyRemocon.mode == 6) break;
                			try {
                				// Halved and truncated, so a maximum of 15 becomes 7; FLAG_SHOW_UI
                				// shows the system volume panel.
                				MyRemoconActivity.currentVolume = (int) ((double) MyRemoconActivity.maxVolume * 0.5);
                				MyRemoconActivity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, MyRemoconActivity.currentVolume, AudioManager.FLAG_SHOW_UI);
                			} catch (Exception e) {
                			}
                    		break;
                    }
                    
                }
                else if (action.equals("com.lorvania.sremoconlite.TASK_BACKGROUND")) {
            	    // Launching the home screen in a new task puts this app in the background.
            	    Intent startMain = new Intent(Intent.ACTION_MAIN);
            	    startMain.addCategory(Intent.CATEGORY_HOME);
            	    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            	    MyRemoconActivity.instance.startActivity(startMain);
                }
                else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                    String reason = intent.getStringExtra("reason");

                    if (reason != null)  {
                        // Home and recents both set AppUtil.isInitialized; any other reason is
                        // ignored.
                        if (reason.equals("homekey")) {

                            AppUtil.isInitialized = true;

                            Log.i("", ">>> Home Clcik Event");

                        } else if (reason.equals("recentapps")) {

                            Log.i("", ">>> Home Long Press Event");

                            AppUtil.isInitialized = true;
                        }
                    }
                }
                else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                    boolean updated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
					// Only scans flagged as updated are read.
					if (updated) {
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						List<ScanResult> results = wifiManager.getScanResults();
						ArrayList<String> mConnectedWifiSSIDList = new ArrayList<String>();
						if (results != null ) {
							// keep only networks on the 2.4 GHz band
							for (int i = 0;i <results.size();i++) {
								String ssid = results.get(i).SSID;
								// A 2437 MHz network passes and a 5180 MHz one fails; empty SSIDs
								// are skipped as well.
								if (ssid.length() > 0 && results.get(i).frequency >= 2412 && results.get(i).frequency <= 2484) {
									mConnectedWifiSSIDList.add(ssid);
								}
							}
						}
					}
                }
                else if		("com.lorvania.sremoconlite.GRANT_USB".equals(action)) {
					// USB events are acted on only in mode 6.
					if (MyRemocon.mode != 6) return logStr;
					String result = "USB permission denied";
					if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
						result = "EXTRA_PERMISSION_GRANTED";
						AppUtil.handleMessage(AppUtil.createMessage(101, "EXTRA_PERMISSION_GRANTED!! ", 0, 0));
						// The one-second wait runs on the worker thread, so it delays only this
						// task before the device list is refreshed.
						Thread.sleep(1000);
						MyRemocon.usbConnection.refreshDeviceList();
					}
					// Both granted and denied outcomes are reported through message 1 of the main
					// activity's handler.
					MyRemoconActivity.instance.messageHandler.sendMessage(AppUtil.createMessage(1,result,0,0));
				} else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
					if (MyRemocon.mode != 6) return logStr;
					// The device list is rescanned only when port 0 is not yet available.
					if (MyRemocon.usbConnection.getPort(0) == null) {
                        AppUtil.handleMessage(AppUtil.createMessage(101, "refreshDeviceList 3", 0, 0));
						MyRemocon.usbConnection.refreshDeviceList();
					}
					MyRemoconActivity.instance.messageHandler.sendMessage(AppUtil.createMessage(1,AppUtil.getStringRes(R.string.usb_atatch),0,0));
				} else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
					// Cleared before the mode check, so it resets in every mode.
					ConnectionManager.isRefreshing = false;
					if (MyRemocon.mode != 6) return logStr;

					// The connection's handler gets message 0, and the user is told of the detach,
					// only when that handler exists.
					if (MyRemocon.usbConnection.handler != null){
						MyRemocon.usbConnection.handler.sendMessage(AppUtil.createMessage(0,0,0,0));
						MyRemoconActivity.instance.messageHandler.sendMessage(AppUtil.createMessage(1,AppUtil.getStringRes(R.string.usb_detatch),0,0));
					}
					// All I/O state flags are reset, so no read, write, open or send stays marked
					// as in progress.
					ConnectionManager.isIoRunning = false;
					ConnectionManager.isSending = false;
					ConnectionManager.isOpening = false;
					ConnectionManager.isBusyRead = false;
					ConnectionManager.isConnected = false;
					ConnectionManager.isBusyWrite = false;

					// The upload screen's page grid is refreshed only if the activity, its title
					// bar and the grid all exist.
					if (UploadRemoconKeysActivity.instance != null) {

						if (UploadRemoconKeysActivity.instance.titleBar != null) {
							if (UploadRemoconKeysActivity.instance.titleBar.pageGrid != null) {
								UploadRemoconKeysActivity.instance.titleBar.pageGrid.sendRefresh();
							}
						}
					}
				}
                else if (action.equals("android.os.action.DEVICE_IDLE_MODE_CHANGED")) {
        			Log.d("voice_pwr","state = " + action);
        			// Nothing happens unless DragLayout reports an active instance.
        			if (!DragLayout.isAnyActive()) return logStr;
        			// Entering idle mode sends the user to the home screen; leaving it does
        			// nothing.
        			if (((PowerManager) MyRemoconActivity.instance.getSystemService(Context.POWER_SERVICE)).isDeviceIdleMode()) {
	                	Intent i = new Intent(Intent.ACTION_MAIN);
	                	i.addCategory(Intent.CATEGORY_HOME);
	                	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                	MyRemoconActivity.instance.startActivity(i);
        			}
        		} 
                
            } catch(Exception e) {
            }
            return logStr;
        }

        @Override
        protected void onPostExecute(Object obj) {
			pendingResult.finish();
        }
    }
	@Override
	public void onReceive(Context context, Intent intent) {
            // goAsync keeps the broadcast alive after onReceive returns, until the task calls
            // finish.
            BroadcastReceiver.PendingResult pendingResult = goAsync();
            ActionTask task = new ActionTask(pendingResult, intent, context);
            task.execute();
	}
}
