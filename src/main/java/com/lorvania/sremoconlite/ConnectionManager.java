package com.lorvania.sremoconlite;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.lorvania.sremoconlite.driver.SerialInputOutputManager;
import com.lorvania.sremoconlite.driver.UsbSerialDriver;
import com.lorvania.sremoconlite.driver.UsbSerialPort;
import com.lorvania.sremoconlite.driver.UsbSerialProber;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 시리얼 통신(IO) 연결 및 명령어 큐 관리를 담당하는 싱글톤 클래스입니다.
 * UsbSerialPort의 생성, 파라미터 설정, 데이터 수신(IO Manager) 등을 관리합니다.
 */
public class ConnectionManager {
	static private UsbSerialPort activePort = null;

	public static String statusText = "";
	public static String lastStatusText = "";
	public static Boolean pendingFlag = false;
	public static String pendingText = "";
	public static Boolean pendingFlagBoxed = false;
	public static boolean isReading = false;

	public static long lastReceiveTime = 0;
	public static long receiveTimeoutMs = 300;
	public static ArrayList receiveChunks = new ArrayList();
	public static ArrayList packetQueue = new ArrayList();

	public static Context appContext = null;
	public static ConnectionManager instance = null;

	public static boolean isSending = false;
	public static boolean isWaitingAck = false;
	public static boolean isRefreshing = false;
	public static boolean isOpening = false;
	public static boolean isBusyRead = false;
	public static boolean isConnected = false;
	public static boolean isBusyWrite = false;
	public static boolean isIoRunning = false;
	public static boolean isSpareFlag = false;
	public static boolean isExtraFlag = false;
	// Set once the user has entered the dongle's password on the upload screen (SourceListView).
	public static boolean passwordVerified = false;

	public static int retryCount = 5;
	public static int maxRetries = 7;
	public static int delayMs = 1000;
	public static long lastSendTime = 0;
	public static int attemptLimit = 3;
	public static long lastAckTime = 0;

	/**
	 * Returns true only when the packet was added to an empty queue. A packet whose low byte is
	 * 0x00 replaces a busy queue but still returns false; anything else is dropped.
	 */
	public static boolean queueCommand(int data) {
		if (packetQueue.isEmpty()) {
			SerialPacket d = new SerialPacket(data);
			packetQueue.add(d);
			return true;
		} else if ((byte)data == 0x00) {
			// 큐가 비어 있지 않을 때는 하위 바이트가 0x00인 명령어만 큐를 비우고 다시 넣으며,
			// 그 외의 명령어는 버립니다.
			packetQueue.clear();
			SerialPacket d = new SerialPacket(data);
			packetQueue.add(d);
		}

		return false;
	}

	public static boolean sendParamCommand(int data, int param1, int param2, int param3, int param4, int param5, RemoteCommand param6){
		// Always replaces whatever is queued, so this send never waits behind an earlier packet
		// and always returns true.
		packetQueue.clear();

		// param5 is accepted but never passed on; only param1–param4 and param6 reach the packet.
		CommandPacket packet = new CommandPacket(param1, param2, param3, param4, param6);
		SerialPacket d = new SerialPacket(data, packet);
		packetQueue.add(d);
		return true;
	}

	public static boolean sendCommandAndWait(int data, RemoteCommand param) {
		if (packetQueue.isEmpty()) {
			SerialPacket d = new SerialPacket(data, param);
			packetQueue.add(d);

        	// Blocks the calling thread for the command's duration after queueing it. If this runs
        	// on the UI thread, the screen stalls for that long.
        	if(param != null && param.hasData()) {
            	try {
            		Thread.sleep(param.getDuration());
            	} catch (InterruptedException e) {
            		e.printStackTrace();
            	}
            }
			return true;
		} else if ((byte)data == 0x00) {
			// 큐가 비어 있지 않을 때는 하위 바이트가 0x00인 명령어만 큐를 비우고 다시 넣으며,
			// 그 외의 명령어는 버립니다.
			packetQueue.clear();
			SerialPacket d = new SerialPacket(data, param);
			packetQueue.add(d);
		}
		return false;
	}

	public static boolean sendCommandData(int data, ArrayByte param) {
		if (packetQueue.isEmpty()) {
			SerialPacket d = new SerialPacket(data, param);
			packetQueue.add(d);
			return true;
		} else if ((byte)data == 0x00) {
			// 큐가 비어 있지 않을 때는 하위 바이트가 0x00인 명령어만 큐를 비우고 다시 넣으며,
			// 그 외의 명령어는 버립니다.
			packetQueue.clear();
			SerialPacket d = new SerialPacket(data, param);
			packetQueue.add(d);
		}
		return false;
	}

	/**
	 * Reuses one instance, but the context, handler and executor are overwritten on every call, so
	 * the last caller's executor runs the I/O loop.
	 */
	public static ConnectionManager getInstance(Context context, Handler handler, ExecutorService executor) {
		if(instance == null) instance = new ConnectionManager();
		appContext = context;
		instance.handler = handler;
		instance.executor = executor;
		return instance;
	}

	/**
	 * Concatenates every received chunk in arrival order and empties the list. If nothing has
	 * arrived, the result is whatever ArrayByte holds with no writes.
	 */
	public static byte[] drainReceiveBuffer() {
		ArrayByte data = new ArrayByte();
		while(receiveChunks.size() > 0) {
			byte[] chunk = (byte[])receiveChunks.remove(0);
			data.write(chunk);
		}
		return data.getData();
	}

	/**
	 * Reports a size only after the line has been quiet for receiveTimeoutMs. For example, with a
	 * 300 ms timeout and the last chunk at t=1000, this returns 0 until t=1300. This lets a caller
	 * wait for a whole reply instead of reading part of one.
	 */
	public static int getPendingReceiveSize() {
		long currentTime = System.currentTimeMillis();
		if(currentTime - lastReceiveTime >= receiveTimeoutMs) {
			int total = 0;
			for(int i = 0; i < receiveChunks.size(); i++) {
				byte[] chunk = (byte[])receiveChunks.get(i);
				total += chunk.length;
			}
			return total;
		}
		return 0;
	}

	public static void clearReceiveBuffer() {
		receiveChunks.clear();
		// Resetting the timestamp restarts the quiet window, so a drain right after clearing sees
		// 0 until the timeout has passed again.
		lastReceiveTime = System.currentTimeMillis();
	}

	public static boolean isBusy() {
		return isSending || isBusyRead || isBusyWrite;
	}

	public static boolean isWaiting() {
		// This is true while connected even when no write is busy.
		return isConnected || isBusyWrite;
	}

	private SerialInputOutputManager mSerialIoManager;

	// UsbSerialPort 수신 데이터 콜백 (Thread)
	private final SerialInputOutputManager.Listener ioListener =
			new SerialInputOutputManager.Listener() {

		@Override
		public void onRunError(Exception e) {
			Log.d("UsbDeviceLib", "Runner stopped.");
		}

		// This runs on the I/O thread. The list and timestamp are updated only on the UI thread,
		// so the static list is never touched from two threads. It assumes the activity instance
		// exists.
		@Override
		public void onNewData(final byte[] data) {
			MyRemoconActivity.instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ConnectionManager.lastReceiveTime = System.currentTimeMillis();
					ConnectionManager.receiveChunks.add(data);
				}
			});
		}
	};

	private List ports = new ArrayList();
	private UsbDeviceConnection connection = null;
	private final String logTag = "UsbDeviceLib";

	public Handler handler = null;
	private ExecutorService executor = null;
	private UsbManager usbManager = null;


	/**
	 * Each construction replaces the static instance, not just the first one.
	 */
	public ConnectionManager() {
		super();
		instance = this;
	}

	/**
	 * Stopping first means a reopen never leaves two readers on one port.
	 */
	private void reconnectIo() {
		stopIoManager();
		startIoManager();
	}

	/**
	 * 시리얼 수신(IO) 리스너 스레드를 기동합니다.
	 * 패킷 큐에 최초 0x05 명령어를 넣어 통신 동기화를 시작합니다.
	 */
	public void startIoManager() {
		if (activePort != null) {
			// What was queued while no port was open (a key pressed with no dongle) is not sent
			// to the dongle that comes next.
			packetQueue.clear();
			mSerialIoManager = new SerialInputOutputManager(activePort, ioListener);
			executor.submit(mSerialIoManager);

			isIoRunning = true;
			// The app now sends to the dongle: learning asks for 0xFB and timings go in carrier cycles.
			isSending = true;

			try
			{
				// The short pause gives the reader loop time to start before the first 0x05 packet
				// is queued. Any exception here silently skips that packet.
				Thread.sleep(100);
				SerialPacket data = new SerialPacket(0x05);
				packetQueue.add(data);
			}
			catch(Exception e) {}
		}
	}

	public void stopIoManager() {
		if (mSerialIoManager != null) {
			mSerialIoManager.stop();
			mSerialIoManager = null;

			isIoRunning = false;
			isSending = false;
		}
	}

	/**
	 * A negative position is not checked and would throw from the list.
	 */
	public UsbSerialPort getPort(int position) {
		if (position >= ports.size()) {
			Log.w(logTag, "Illegal position.");
			return null;
		}
		return (UsbSerialPort) ports.get(position);
	}

	public boolean isIoRunning() {
		return isIoRunning;
	}

	public void refreshDeviceList() {
		// isRefreshing is never set here, so this guard cannot stop overlapping refreshes.
		if(isRefreshing) return;

		new AsyncTask<Void, Void, List>() {
			@Override
			protected List doInBackground(Void... params) {
				AppUtil.handleMessage(AppUtil.createMessage(101, "Refreshing device list ...", 0, 0));

				// A fixed 1 s delay on the background thread before probing the drivers.
				SystemClock.sleep(1000);

				UsbManager usbManager = (UsbManager)MyRemoconActivity.instance.getSystemService(Context.USB_SERVICE);
				final List<UsbSerialDriver> drivers =
						UsbSerialProber.getDefaultProber().findAllDrivers(usbManager);

				final List result = new ArrayList();
				for (final UsbSerialDriver driver : drivers) {
					final List<UsbSerialPort> ports = driver.getPorts();
					result.addAll(ports);
				}

				return result;
			}

			// 검색된 첫 번째 포트의 권한을 확인하고, 권한이 있으면 포트를 엽니다.
			@Override
			protected void onPostExecute(List result) {
				// Only port 0 is ever opened, whatever number of ports is found.
				ports.clear();

				if(result.size() > 0)
				{
					ports.addAll(result);
					AppUtil.handleMessage(AppUtil.createMessage(101, "result size = " + result.size(), 0, 0));
			
					try
					{
						UsbSerialPort port = (UsbSerialPort)ports.get(0);

						if(port != null)
						{
							UsbDevice device = port.getDriver().getDevice();

							if(device != null) {
								UsbManager usbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);

								final boolean granted = usbManager.hasPermission(device);

								// Without permission, a broadcast is requested and the method
								// returns. The port is not opened here.
								if (granted == false) {
									isIoRunning = false;

									String ACTION_GRANT_USB = "com.lorvania.sremoconlite.GRANT_USB";

									// The system fills in EXTRA_PERMISSION_GRANTED, which needs a mutable
									// PendingIntent, and a mutable one must name its package.
									PendingIntent pi = PendingIntent.getBroadcast(appContext, 104,
											new Intent(ACTION_GRANT_USB).setPackage(appContext.getPackageName()), PendingIntent.FLAG_MUTABLE);

									usbManager.requestPermission(device, pi);
									return;
								} else {
									openPort(0);
									return;
								}
							}
						}
					}
					catch(Exception e) {}
				}

				// Reached when no port is found, the device is null, or an exception is swallowed.
				isIoRunning = false;
			}
		}.execute((Void) null);
	}

	public void writeData(byte[] array) {
		if (mSerialIoManager != null) {
			// Clearing before the write makes later reads see only the reply to this write.
			ConnectionManager.clearReceiveBuffer();

			// If the buffer lacks room, the data is dropped without any notice.
			if (mSerialIoManager.isAvailableCapacity(array.length)) {
				mSerialIoManager.writeAsync(array);
			}
		} else {
			AppUtil.handleMessage(AppUtil.createMessage(101, " mSerialIoManager is null", 2, 0));
		}
	}

	/**
	 * USB 시리얼 포트를 열고 전송 속도 및 데이터 형식을 설정합니다.
	 * @param position 열려고 하는 포트의 리스트 상 인덱스
	 */
	public void openPort(int position) {
		activePort = getPort(position);

		// With a null port, nothing is opened, but reconnectIo still runs and only stops the
		// reader.
		if(activePort != null) {
			connection = ((UsbManager) appContext.getSystemService(Context.USB_SERVICE)).openDevice(activePort.getDriver().getDevice());
			if (null == connection) {
				isIoRunning = false;
				return;
			}
	
			try {
				activePort.open(connection);
				// Fixed at 115200 baud, 8 data bits, no parity, 1 stop bit.
				activePort.setParameters(115200, UsbSerialPort.DATABITS_8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
			} catch (IOException e) {
				AppUtil.handleMessage(AppUtil.createMessage(101, "Error setting up device:" + e.getMessage(), 0, 0));
	
				try {
					activePort.close();
				} catch (IOException ee) {
					;
				}
				activePort = null;
	
				isIoRunning = false;
				return;
			}
		}

		reconnectIo();
	}

	public void closeAll() {
		// The reader stops before the connection and port close, so it is not left reading a
		// closed port.
		stopIoManager();

		if(connection != null) connection.close();

		if (activePort != null) {
			try {
				activePort.close();
			} catch (IOException e) {
				;
			}

			activePort = null;
		}

		// The closed port answers no more, and is forgotten: a dongle plugged in again is probed
		// afresh (MyBroadcastReceiver looks for port 0).
		isConnected = false;
		ports.clear();

		// After this, getInstance builds a fresh manager.
		instance = null;
	}
}
