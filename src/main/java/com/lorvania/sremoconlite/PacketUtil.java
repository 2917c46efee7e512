/*
 * Turns a RemoteCommand's IR timings into a UDP RemoteMessage and hands it to ConnectionManager2
 * for sending. Each of the three send methods first checks network state, then calls buildPayload
 * for a list holding the total time and the duration array. It then writes a name prefix, an entry
 * count, the total time divided by 1000, adjusted durations and the local MAC into an ArrayByte,
 * derives a delay from the summed durations, and sets the target address. All of these methods
 * read and write static fields of ConnectionManager2, such as savedId, sendQueue and
 * scanRequested. sendHomescreenPacket also sends the packet from its own thread and blocks the
 * caller while it does.
 */
package com.lorvania.sremoconlite;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.LinkedList;

public abstract class PacketUtil
{
	public static boolean running = false;
	public static LinkedList pendingQueue = new LinkedList();
	
	 /* Builds the IR signal data (total time and durations) of a RemoteCommand */
	public static ArrayList buildPayload(RemoteCommand command) {
		// Always builds in the onMax mode, so every send method in this class uses that mode.
		return buildPayloadWithMode(command, true);
	}
	 
	 public static ArrayList buildPayloadWithMode(RemoteCommand command, boolean onMax) {
			// Callers read index 0 as an Integer total time and index 1 as a short[] of durations.
			return IrTransmitter.buildSignal(command, onMax);
	}
	 
	/**
	 * Wifi data packet send
	 */
	public static long sendWifiPacket( RemoteCommand paramIRData)
	{
		long delayTime = 0;

		try
		{
			// A command without data returns 0 before any network state is read.
			if(!paramIRData.hasData())
			{
				return delayTime;
			}

			// The SSID lookup runs before wifiApFlag is read, and its return value is discarded.
			ConnectionManager2.getCurrentSsid(MyRemoconActivity.instance);
			// Without the Wi-Fi flag nothing is queued and 0 is returned. When connectedFlag is
			// set, mode is 5 and coarse location is granted, a device connection is started
			// instead.
			if(!ConnectionManager2.wifiApFlag) {
				if (ConnectionManager2.connectedFlag && MyRemocon.mode == 5) {
					if (ContextCompat.checkSelfPermission(MyRemoconActivity.instance,Manifest.permission.ACCESS_COARSE_LOCATION)== PackageManager.PERMISSION_GRANTED) {
						Log.d("voice_network","RequestConnectionToDev wifisendoutstereo start");
						MyRemoconActivity.instance.connectToDevice();
					}
				}

				return delayTime;
			}

			MainScreenView.instance.handler.sendEmptyMessage(3);

			int nMaxDataSendCycle = BaseLinearLayout.DEFAULT_FLAG ;

			ArrayList outResult = buildPayload(paramIRData);
			int times = (Integer) outResult.get(0);
			short temp[] = (short[])outResult.get(1);

			ArrayByte pkByte = new ArrayByte();
			// The prefix is one length byte followed by the bytes of savedId.
			pkByte.writeByte(ConnectionManager2.savedId.length());
			pkByte.write(ConnectionManager2.savedId.getBytes());

			int nLength = 0;
			nLength = temp.length;
			// The entry count is forced odd by dropping the last element of an even array, and the
			// header holds that count plus 1. For example, 68 durations send 67 values with a
			// header of 68, and 67 durations give the same header.
			if(nLength % 2 == 0)
			{
				nLength--;
			}

			pkByte.writeShort(nLength + 1);

			long nTimes = 0;
			// Integer division, so a total of 108000 is written as 108.
			pkByte.writeShort(times / 1000);

			try
			{
				for (int k = 0; k < nLength; k++)
				{
					// Even indices are shortened by 1 and odd ones lengthened by 1. When
					// sequenceNumber is 100, odd values are capped, so 2490 becomes 2491 and then
					// 2490 again. Each result is added to nTimes.
					if( k % 2 == 0){
							// The adjustment is written into temp itself, the array returned by
							// buildPayload.
							temp[k]--;
							pkByte.writeShort((int)temp[k]);
							nTimes += temp[k];
					}else {
						if (ConnectionManager2.sequenceNumber==100)
						{
							if (++temp[k]>2490)
							{
								temp[k] = 2490;
							}
						}else {
							temp[k]++;
						}

							pkByte.writeShort((int)temp[k]);
							nTimes += temp[k];
					}
				}

				byte[] mac = ConnectionManager2.getLocalMac();
				// Without a local MAC the method returns 0 and queues nothing.
				if(mac == null) {
					return 0;
				}

				// The trailer is a length byte of 6 followed by the MAC bytes.
				pkByte.writeByte(6);
				pkByte.write(mac);
			} catch (Exception e)
			{
				// A failure while writing returns the partial duration sum and queues nothing.
				return nTimes;
			}

			//전송 소요 시간계산(추정치)
			delayTime = (long) ((double) nTimes * 26.315 / 1000.0);
			// delayTime is nTimes times 26.315 divided by 1000, truncated, so an nTimes of 38000
			// gives 999. The same value goes into the message.
			RemoteMessage packet = new RemoteMessage((byte) 3, (byte) 0, pkByte.getData(), delayTime);

			// Protocol version 0 always broadcasts. Otherwise defaultApAddress is used, unless all
			// four of its bytes are zero, which also falls back to broadcast. The port is always
			// udpReplyPort.
			if(ConnectionManager2.protocolVersion == 0) {
				packet.setTarget(ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
			} else {
				if (ConnectionManager2.defaultApAddress[0] == 0 && ConnectionManager2.defaultApAddress[1] == 0 && ConnectionManager2.defaultApAddress[2] == 0 && ConnectionManager2.defaultApAddress[3] == 0) {
					packet.setTarget(ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
				}else {
					packet.setTarget(InetAddress.getByAddress(ConnectionManager2.defaultApAddress), ConnectionManager2.udpReplyPort);
				}
			}

			// Masking with 0xff prints each byte as 0 to 255 rather than as a signed value.
			Log.d("wifisend", "Taget IP = " + (ConnectionManager2.defaultApAddress[0] & 0xff) + "." + (ConnectionManager2.defaultApAddress[1] & 0xff) + "." + (ConnectionManager2.defaultApAddress[2] & 0xff) + "." + (ConnectionManager2.defaultApAddress[3] & 0xff));

			// This method only queues the packet and interrupts sendThread. It sends nothing
			// itself.
			ConnectionManager2.sendQueue.add(packet);
			ConnectionManager2.sendThread.interrupt();

		} catch( UnknownHostException e1 ) {
			e1.printStackTrace();
		} catch( IOException ex ) {
			ex.printStackTrace();
		} catch (Exception e)
		{
		}
		return delayTime;
	}
		
	/**
	 * Wifi data packet send (Special Case)
	 */
	public static long sendWifiPacketToTarget( RemoteCommand paramIRData)
	{
		long delayTime = 0;

		try
		{
			if(!paramIRData.hasData())
			{
				return delayTime;
			}

			// This variant checks isNetworkConnected instead of wifiApFlag. When offline with
			// connectedFlag set and mode 5, it shows the network error dialog and returns 0.
			if(!ConnectionManager2.isNetworkConnected(MyRemoconActivity.instance)) {
				if (ConnectionManager2.connectedFlag && MyRemocon.mode == 5) {
					AppUtil.showNotificationDialog(MyRemoconActivity.instance, AppUtil.getStringRes(R.string.ext_net_status_error));
				}
				return delayTime;
			}

			MainScreenView.instance.handler.sendEmptyMessage(3);

			int nMaxDataSendCycle = BaseLinearLayout.DEFAULT_FLAG ;

			ArrayList outResult = buildPayload(paramIRData);
			int times = (Integer) outResult.get(0);
			short temp[] = (short[])outResult.get(1);

			ArrayByte pkByte = new ArrayByte();
			// The name is prefixed with a one-byte length taken from its encoded byte count.
			byte[] nameBytes = ConnectionManager2.lastConnectedName.getBytes();
			pkByte.writeByte(nameBytes.length);
			pkByte.write(nameBytes);

			int nLength = 0;
			nLength = temp.length;
			if(nLength % 2 == 0)
			{
				nLength--;
			}

			pkByte.writeShort(nLength + 1);

			long nTimes = 0;
			pkByte.writeShort(times / 1000);

			try
			{
				// Uses the same odd count, ±1 adjustment and 2490 cap as sendWifiPacket.
				for (int k = 0; k < nLength; k++)
				{
					if( k % 2 == 0){
						temp[k]--;
						pkByte.writeShort((int)temp[k]);
						nTimes += temp[k];
					}else {
						if (ConnectionManager2.sequenceNumber==100)
						{
							if (++temp[k]>2490)
							{
								temp[k] = 2490;
							}
						}else {
							temp[k]++;
						}
						pkByte.writeShort((int)temp[k]);
						nTimes += temp[k];
					}
				}

				byte[] mac = ConnectionManager2.getLocalMac();
				if(mac == null) {
					return 0;
				}

				pkByte.writeByte(6);
				pkByte.write(mac);
			} catch (Exception e)
			{
				return nTimes;
			}

			//전송 소요 시간계산(추정치)
			delayTime = (long) ((double) nTimes * 26.315 / 1000.0);

			RemoteMessage packet = new RemoteMessage((byte) 3, (byte) 0, pkByte.getData(), delayTime);
			// The target is always apAddressAlt on udpSendPort, with no broadcast fallback.
			// getByAddress throws UnknownHostException when the array is not 4 or 16 bytes long.
			packet.setTarget(InetAddress.getByAddress(ConnectionManager2.apAddressAlt), ConnectionManager2.udpSendPort);

			Log.d("wifisend", "Taget IP = " + (ConnectionManager2.apAddressAlt[0] & 0xff) + "." + (ConnectionManager2.apAddressAlt[1] & 0xff) + "." + (ConnectionManager2.apAddressAlt[2] & 0xff) + "." + (ConnectionManager2.apAddressAlt[3] & 0xff));

			ConnectionManager2.sendQueue.add(packet);
			ConnectionManager2.sendThread.interrupt();
		} catch( UnknownHostException e1 ) {
			e1.printStackTrace();
		} catch (Exception e)
		{
		}
		return delayTime;
	}

	/**
	 * Wifi data packet send (Special Case)
	 */
	public static long sendHomescreenPacket( RemoteCommand paramIRData)
	{
		long delayTime = 0;
		RemoteMessage packet;
		try
		{
			// Unlike the other methods, the Wi-Fi check runs before the data check and returns -1.
			// Its connection attempt also does not depend on mode.
			if(!ConnectionManager2.wifiApFlag) {
				if (ConnectionManager2.connectedFlag && ContextCompat.checkSelfPermission(MyRemoconActivity.instance, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					Log.d("voice_network","RequestConnectionToDev wifisendoutstereo start");
					MyRemoconActivity.instance.connectToDevice();
				}
				return -1;
			}

			if(!paramIRData.hasData())
			{
				return delayTime;
			}

			Log.d("action", "outputSwingRemoconDataHomescreen in ");

			// Sends only while scanRequested is set, otherwise it returns 0. The spawned thread
			// clears the flag after a successful send, or when the packet was already taken from
			// the queue.
			if(!ConnectionManager2.scanRequested) {
				return delayTime;
			}

			ArrayList outResult = buildPayload(paramIRData);
			int times = (Integer) outResult.get(0);
			short temp[] = (short[])outResult.get(1);

			ArrayByte pkByte = new ArrayByte();
			pkByte.writeByte(ConnectionManager2.savedId.length());
			pkByte.write(ConnectionManager2.savedId.getBytes());

			int nLength =0;
			// There is no odd trimming here: every duration is sent and the header is the length
			// plus 1, so 68 durations give 69.
			nLength = temp.length;

			pkByte.writeShort(nLength + 1);

			long nTimes = 0;
			pkByte.writeShort(times / 1000);

			for (int k = 0; k < nLength; k++)
			{
				// The adjustments are ±2 with no cap, so 560 at an even index becomes 558 and 1690
				// at an odd index becomes 1692.
				if( k % 2 == 0){
					temp[k] -= 2;
					pkByte.writeShort((int)temp[k]);
					nTimes += temp[k];
				}else{
					temp[k] += 2;
					pkByte.writeShort((int)temp[k]);
					nTimes += temp[k];
				}
			}

			byte[] mac = ConnectionManager2.getLocalMac();
			if(mac == null) {
				return 0;
			}

			pkByte.writeByte(6);
			pkByte.write(mac);

			//전송 소요 시간계산(추정치)
			delayTime = (long) ((double) nTimes * 26.315 / 1000.0);
			Log.d("action", "NetworkLib.m_bHomescreen ");

			packet = new RemoteMessage((byte) 3, (byte) 0, pkByte.getData(), delayTime);

			Log.d("action", "00 ");
			if(ConnectionManager2.protocolVersion == 0) {
				packet.setTarget(ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
			} else {
				Log.d("action", "01 ");
				if (ConnectionManager2.defaultApAddress[0] == 0 && ConnectionManager2.defaultApAddress[1] == 0 && ConnectionManager2.defaultApAddress[2] == 0 && ConnectionManager2.defaultApAddress[3] == 0) {
					packet.setTarget(ConnectionManager2.getBroadcastAddress(), ConnectionManager2.udpReplyPort);
				}else {
					packet.setTarget(InetAddress.getByAddress(ConnectionManager2.defaultApAddress), ConnectionManager2.udpReplyPort);
					Log.d("action", "02 ");
				}
			}

			Log.d("action", "NetworkLib.m_udpQueue.add() ");
			ConnectionManager2.sendQueue.add(packet);
			// A final copy so the anonymous Runnable can refer to the queued message.
			final RemoteMessage sendPacket = packet;


			// The thread takes back the packet just added, unless the send thread has already
			// taken it from the queue.
			new Thread(new Runnable() {
				@Override
				public void run() {
					RemoteMessage packet = ConnectionManager2.sendQueue.remove(sendPacket) ? sendPacket : null;
					if (packet == null) {
						// If another thread already removed the packet, the flag is cleared and
						// this thread sends nothing.
						ConnectionManager2.scanRequested = false;
					}
					if (packet != null) {
						byte[] data = packet.toBytes();
						// A packet with no address is not sent and scanRequested stays set. An
						// IOException returns before the flag is cleared.
						if (packet.address != null) {
							DatagramSocket socket = null;
							try {
								// A new socket is opened for each send and closed in finally,
								// whether or not the send succeeds.
								socket = new DatagramSocket();
								socket.send(new DatagramPacket(data, data.length, packet.address, packet.port));
							} catch (IOException e) {
								e.printStackTrace();
								return;
							} finally {
								if (socket != null) {
									socket.close();
								}
							}
							Log.v("Homescreen","[server ip]" + packet.address + "[packet port]" + packet.port);
							ConnectionManager2.scanRequested = false;
						}
					}
				}
			}).start();


			try {
				// Blocks the calling thread for the packet's timeoutMillis. An interrupt ends the
				// wait early and is ignored.
				Thread.sleep(packet.timeoutMillis);
			}catch (InterruptedException e) { }

		} catch( UnknownHostException e1 ) {
			e1.printStackTrace();
			// Every failure here returns -1, whereas the other send methods return 0 or the delay.
			return -1;
		} catch( IOException ex ) {
			ex.printStackTrace();
			return -1;
		} catch (Exception e) {
			return -1;
		}
		return delayTime;
	}
}
