/*
 * Keeps the app's Wi-Fi link to its stored devices. It joins a given network, works out an IPv4
 * broadcast address, and runs three background threads: one sends queued RemoteMessage objects by
 * UDP, one sends them by TCP, and one hands received UDP datagrams to the activity's handler.
 * Shared state lives in static fields. startThreads opens the UDP socket and starts the threads;
 * callers push onto sendQueue or replyQueue and then interrupt the matching thread; stopThreads
 * tears it all down. Device entries live in deviceMap, which loadDeviceList must fill before any
 * lookup and saveDeviceList writes back to a CRC-checked file. The connect and scan helpers block
 * the calling thread for up to several seconds with sleeps and polling.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.conn.util.InetAddressUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Every member is static, and being abstract the class cannot be instantiated directly.
 */
public abstract class ConnectionManager2 {
    /**
     * The loop flags are plain static booleans. They are cleared on the stopping thread and read
     * by the loops on theirs, and the interrupt sent after each clear is what makes a sleeping
     * loop re-read its flag.
     */
    private static boolean replyLoopRunning;
    private static boolean discoveryRunning;
    public static boolean sendLoopRunning;
    public static boolean receiveLoopRunning;
    /**
     * The loops cast each polled element to RemoteMessage. A producer adds to a queue and then
     * interrupts the matching thread, because each loop sleeps until interrupted.
     */
    public static LinkedList replyQueue;
    public static LinkedList sendQueue;
    public static LinkedList retryQueue;
    public static boolean wifiApFlag;
    /**
     * While a hotspot is on, getBroadcastAddress ignores the DHCP address and skips the wlan0
     * interface unless this is true.
     */
    public static boolean allowWlan0;
    public static boolean scanRequested;
    public static boolean connectRequested;
    public static byte[] defaultApAddress;
    public static byte[] apAddressAlt;
    public static int udpSendPort;
    public static int udpReplyPort;
    public static byte[] apAddressThird;
    public static int udpStatusPort;
    public static byte[] deviceAddress;
    public static InetAddress localAddress;
    public static int tcpPort;
    public static int controlPort;
    public static int connectState;
    public static Context appContext;
    /**
     * Shared by the send and receive loops. startThreads creates it, and it is set back to null
     * when stopThreads, or an exiting send thread that is still the registered one, closes it.
     */
    static DatagramSocket udpSocket;
    public static Message sharedMessage;
    static Socket tcpSocket;
    /**
     * The one outstanding Wi-Fi network request; requestWifiNetwork unregisters it before
     * registering a replacement.
     */
    private static ConnectivityManager.NetworkCallback wifiNetworkCallback;
    public static Thread sendThread;
    public static Thread receiveThread;
    public static Thread replyThread;
    public static Thread unusedThread;
    public static String apSsidPrefix;
    public static String hiddenSsidTag;
    public static byte protocolVersion;
    public static int wifiMode;
    public static String savedSsid;
    public static String lastSsid;
    public static String savedPassword;
    public static String savedHubName;
    public static String savedId;
    public static String lastConnectedName;
    public static String savedHubNumber;
    public static String lastErrorText;
    public static byte savedType;
    public static byte savedKind;
    public static Boolean connectedFlag;
    public static short sequenceNumber;
    public static short sequenceNumberAlt;
    public static double timeoutFactor;
    public static String serverHost;
    public static String serverCode;
    /**
     * Stays null until loadDeviceList runs. The other device-map methods dereference it without a
     * null check, so loading must come first. Keys are device names.
     */
    public static HashMap<String, DeviceInfo> deviceMap;
    /**
     * Set together with lastStartTime by startNetworkService when a connection attempt begins.
     */
    public static boolean connecting;
    public static long lastStartTime;
    public static long lastSendTime;
    public static long lastReceiveTime;
    public static long timeoutMillis;
    public static boolean searchEnabled;
    public static ArrayList<String> discoveredList;

    static {
        replyQueue = new LinkedList();
        sendQueue = new LinkedList();
        retryQueue = new LinkedList();
        wifiApFlag = false;
        allowWlan0 = false;
        scanRequested = false;
        connectRequested = false;
        defaultApAddress = new byte[]{-64, -88, 4, 1};
        apAddressAlt = new byte[]{-64, -88, 4, 1};
        udpSendPort = 23555;
        udpReplyPort = 23555;
        apAddressThird = new byte[]{-64, -88, 4, 1};
        udpStatusPort = 23555;
        deviceAddress = new byte[]{-64, -88, 0, -49};
        localAddress = null;
        tcpPort = 23557;
        controlPort = 23558;
        connectState = 0;
        appContext = null;
        sharedMessage = new Message();
        apSsidPrefix = "WifiMyremoconAP";
        hiddenSsidTag = "#wifiremocon";
        protocolVersion = 3;
        wifiMode = 0;
        savedSsid = "";
        lastSsid = "";
        savedPassword = "";
        savedHubName = "";
        savedId = "";
        lastConnectedName = "";
        savedHubNumber = "";
        lastErrorText = "";
        savedType = 0;
        savedKind = 0;
        connectedFlag = Boolean.FALSE;
        sequenceNumber = 0;
        sequenceNumberAlt = 0;
        timeoutFactor = 0.0D;
        serverHost = "ir-server.example";
        serverCode = "77000";
        deviceMap = null;
        connecting = false;
        lastStartTime = 0L;
        lastSendTime = 0L;
        lastReceiveTime = 0L;
        timeoutMillis = 20000L;
        searchEnabled = false;
        discoveredList = null;
    }

    /**
     * Returns a persistent pseudo MAC address. The first call draws six random bytes, stores them
     * as colon-separated hex in the LocalMac preference and parses them back; later calls parse
     * the stored string. Only the generating path is inside the try, so a malformed stored value
     * throws instead of yielding null.
     */
    public static byte[] getLocalMac() {
        String macAddress = AppUtil.getStringPrefDefault("LocalMac", "");
        if (macAddress.length() > 0) {
            return parseMacAddress(macAddress);
        }

        try {
            byte[] macBytes = AppUtil.randomBytes(6);
            StringBuilder macStringBuilder = new StringBuilder();

            for (byte macByte : macBytes) {
                // toHexString drops leading zeros, so byte 0x0A becomes "a" and 0xFF becomes "ff",
                // giving text such as "a:ff:..."; parseMacAddress accepts one- or two-digit parts.
                macStringBuilder.append(Integer.toHexString(macByte & 0xFF) + ":");
            }

            if (macStringBuilder.length() > 0) {
                // Drops the trailing colon appended after the last byte.
                macStringBuilder.deleteCharAt(macStringBuilder.length() - 1);
            }

            String macString = macStringBuilder.toString();
            // Persisted before returning, so the same address is produced again after a restart.
            AppUtil.saveStringPref("LocalMac", macString);
            return parseMacAddress(macString);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Walks interfaces and their addresses in enumeration order. It returns the raw bytes of the
     * first non-loopback address whose text has no ':' (char 58), which rules out IPv6 forms, and
     * returns null when nothing qualifies.
     */
    static byte[] getLocalIpBytes() throws SocketException {
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().indexOf(58) < 0) {
                    return inetAddress.getAddress();
                }
            }
        }

        return null;
    }

    /**
     * Copies the key set into a new list; the order is HashMap iteration order, not insertion
     * order.
     */
    public static ArrayList<String> getDeviceNames() {
        ArrayList<String> deviceNames = new ArrayList<>();
        Iterator<String> keySetIterator = deviceMap.keySet().iterator();

        while (keySetIterator.hasNext()) {
            deviceNames.add(keySetIterator.next());
        }

        return deviceNames;
    }

    /**
     * Yields the device's hubName, or "" when the name is not a key in deviceMap.
     */
    public static String getDeviceLabel(String deviceName) {
        DeviceInfo deviceInfo = deviceMap.get(deviceName);
        return deviceInfo != null ? deviceInfo.getHubName() : "";
    }

    /**
     * Android reports the SSID wrapped in double quotes when it decodes as UTF-8, which is why
     * callers compare against quoteSsid(...). The name is returned only when the supplicant state
     * is COMPLETED, so during association or when disconnected the result is "".
     */
    public static String getConnectedSsid(Context context) {
        WifiManager currentWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo curWifiInfo = currentWifiManager.getConnectionInfo();
        String ssid = curWifiInfo.getSSID();
        SupplicantState state = curWifiInfo.getSupplicantState();
        return state == SupplicantState.COMPLETED ? ssid : "";
    }

    /**
     * Calls startScan and reads getScanResults straight away. startScan is asynchronous, so the
     * list read is generally the one from an earlier finished scan. The first result whose SSID
     * matches exactly and case-sensitively is returned, otherwise null.
     */
    public static ScanResult findScanResult(Context context, String targetSsid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiManager wifiScanManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // On newer releases enableWifi may only open a settings panel, so Wi-Fi can still be off
        // after this call.
        if (!wifiManager.isWifiEnabled()) {
            enableWifi(context);
        }

        try {
            Thread.sleep(100L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        wifiScanManager.startScan();
        List<ScanResult> scanResults = wifiScanManager.getScanResults();
        if (scanResults != null) {
            ArrayList<String> ssidList = new ArrayList<>();

            for (int i = 0; i < scanResults.size(); ++i) {
                // compareTo equal to 0 is an exact match; hidden networks report an empty SSID and
                // so match only an empty target.
                if (scanResults.get(i).SSID.compareTo(targetSsid) == 0) {
                    return scanResults.get(i);
                }
            }
        }

        return null;
    }

    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiManager wifiScanManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    /**
     * isWifiApEnabled is not public API, so it is looked up by reflection. Any failure, such as
     * the method being missing, inaccessible or throwing, yields false.
     */
    public static boolean isWifiApEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        try {
            Method method = wifiManager.getClass().getDeclaredMethod("isWifiApEnabled");
            method.setAccessible(true);
            return (Boolean) method.invoke(wifiManager);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Uses the active network of any transport, so a mobile data connection also counts as
     * connected.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Splits on ':', whitespace or '-', so "a:ff:0:1:2:3" and "0A-FF-00-01-02-03" both parse. Each
     * part is read as hex through Integer.decode with a 0x prefix. Fewer than six parts leave the
     * remaining bytes zero; more than six throw ArrayIndexOutOfBoundsException, and a non-hex part
     * throws NumberFormatException.
     */
    public static byte[] parseMacAddress(String macString) {
        String[] parts = macString.split("[:\\s-]");
        byte[] macBytes = new byte[6];

        for (int i = 0; i < parts.length; i++) {
            int value = Integer.decode("0x" + parts[i]);
            macBytes[i] = (byte) value;
        }

        return macBytes;
    }

    /**
     * Wraps the text in double quotes, the form WifiInfo.getSSID and WifiConfiguration.SSID use.
     * It is also reused to quote a WPA passphrase for preSharedKey.
     */
    public static String quoteSsid(String ssid) {
        return "\"" + ssid + "\"";
    }

    /**
     * Returns a list of two string lists. Index 0 holds SSIDs heard at 2412 to 2484 MHz and index
     * 1 those above 2484 MHz. Empty (hidden) SSIDs are dropped, and an SSID heard from several
     * access points appears once per scan result.
     */
    public static ArrayList scanBands(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiManager wifiScanManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // With the hotspot on, Wi-Fi is not enabled, but the scan is still requested.
        if (!wifiManager.isWifiEnabled() && !isWifiApEnabled(context)) {
            enableWifi(context);
        }

        wifiScanManager.startScan();

        try {
            // Gives the scan 500 ms before reading; if the scan takes longer, the earlier cached
            // results are what get read.
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<ScanResult> scanResults = wifiScanManager.getScanResults();
        List<ArrayList<String>> resultLists = new ArrayList<>();
        ArrayList<String> band24 = new ArrayList<>();
        ArrayList<String> band5 = new ArrayList<>();
        if (scanResults != null) {
            for (int i = 0; i < scanResults.size(); ++i) {
                String ssid = scanResults.get(i).SSID;
                // Example: a result at 2437 MHz goes to band24 and one at 5180 MHz to band5; a
                // frequency below 2412 MHz goes to neither list.
                if (ssid.length() > 0 && scanResults.get(i).frequency >= 2412 && scanResults.get(i).frequency <= 2484) {
                    band24.add(ssid);
                } else if (ssid.length() > 0 && scanResults.get(i).frequency > 2484) {
                    band5.add(ssid);
                }
            }
        }

        resultLists.add(band24);
        resultLists.add(band5);
        return (ArrayList) resultLists;
    }

    /**
     * Uses the same 2.4 GHz filter as scanBands. When the hotspot is on, a fixed "myremocon" entry
     * is put first and Wi-Fi is not enabled; the scan runs in either case.
     */
    public static ArrayList scanNetworks24(Context context) {
        ArrayList<String> band24 = new ArrayList<>();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        if (isWifiApEnabled(context)) {
            band24.add("myremocon");
        } else if (!wifiManager.isWifiEnabled()) {
            enableWifi(context);
        }

        wifiManager.startScan();

        try {
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        List<ScanResult> scanResults = wifiManager.getScanResults();
        if (scanResults != null) {
            for (int i = 0; i < scanResults.size(); ++i) {
                String ssid = scanResults.get(i).SSID;
                if (ssid.length() > 0 && scanResults.get(i).frequency >= 2412 && scanResults.get(i).frequency <= 2484) {
                    band24.add(ssid);
                }
            }
        }

        return band24;
    }

    /**
     * Marks a connection attempt as in progress and records its start time, then starts
     * BookingService with ACTION_START_NETWORK_SERVICE. startThreads calls this last, after its
     * three threads are running.
     */
    public static void startNetworkService(Context context) {
        connecting = true;
        lastStartTime = System.currentTimeMillis();
        Intent networkServiceIntent = new Intent(context, BookingService.class);
        networkServiceIntent.setAction("ACTION_START_NETWORK_SERVICE");
        context.startService(networkServiceIntent);
    }

    /**
     * Changes only the in-memory map; the file keeps the entry until saveDeviceList runs.
     */
    public static boolean removeDevice(String deviceName) {
        return deviceMap.remove(deviceName) != null;
    }

    /**
     * Rebuilds deviceMap from the stored file. Layout after a 4-byte header checked by checkCrc: a
     * count byte, then per device type, code, and five length-prefixed strings (name, hubNumber,
     * homeSsid, password, hubName). A missing, short or failing-CRC file leaves the map empty, and a
     * truncated record clears it.
     */
    public static void loadDeviceList() {
        String filePath = null;

        try {
            filePath = AppUtil.getDataDirPath(MyRemoconActivity.instance) + "/DeviceConnectionInfo.ser";
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is replaced before the file is read, so previously loaded entries are gone even
        // when the file is missing or rejected.
        deviceMap = new HashMap();
        File file = new File(filePath);

        if (file.exists()) {
            try {
                byte[] fileData = AppUtil.readFileBytes(filePath);
                // Files shorter than 8 bytes are ignored and leave the map empty.
                if (fileData != null && fileData.length >= 8) {
                    ArrayByte inputBuffer = new ArrayByte(fileData);
                    if (inputBuffer.checkCrc()) {
                        inputBuffer.setPosition(4);
                        // The count is a signed byte, so it covers 0 to 127 devices; a stored
                        // count of 128 or more reads back negative and no records are read.
                        byte deviceCount = inputBuffer.readByte();

                        for (int i = 0; i < deviceCount; ++i) {
                            DeviceInfo deviceInfo = new DeviceInfo();

                            deviceInfo.setType(inputBuffer.readByte());
                            deviceInfo.setCode(inputBuffer.readByte());

                            // Each length byte is the value saveDeviceList wrote, twice the
                            // string's char count, and it is passed to readString unchanged. A
                            // zero length skips the field and leaves the DeviceInfo default in
                            // place.
                            byte nameLength = inputBuffer.readByte();

                            if (nameLength > 0) {
                                deviceInfo.setName(inputBuffer.readString(nameLength));
                            }

                            byte hubNumberLength = inputBuffer.readByte();

                            if (hubNumberLength > 0) {
                                deviceInfo.setHubNumber(inputBuffer.readString(hubNumberLength));
                            }

                            byte homeSsidLength = inputBuffer.readByte();

                            if (homeSsidLength > 0) {
                                deviceInfo.setHomeSsid(inputBuffer.readString(homeSsidLength));
                            }

                            byte passwordLength = inputBuffer.readByte();

                            if (passwordLength > 0) {
                                deviceInfo.setPassword(inputBuffer.readString(passwordLength));
                            }

                            byte hubNameLength = inputBuffer.readByte();

                            if (hubNameLength > 0) {
                                deviceInfo.setHubName(inputBuffer.readString(hubNameLength));
                            }

                            // Entries are keyed by the stored name, so a later record with the
                            // same name replaces an earlier one.
                            deviceMap.put(deviceInfo.getName(), deviceInfo);
                        }
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                deviceMap.clear();
            }
        }
    }

    /**
     * Copies a stored device into the saved* fields, or clears them all and returns false when the
     * name is unknown: homeSsid goes to savedSsid, password to savedPassword, hubName to
     * savedHubName, hubNumber to savedHubNumber.
     */
    public static boolean selectDevice(String deviceName) {
        DeviceInfo deviceInfo = deviceMap.get(deviceName);
        if (deviceInfo != null) {
            savedSsid = deviceInfo.getHomeSsid();
            savedPassword = deviceInfo.getPassword();
            savedHubName = deviceInfo.getHubName();
            savedHubNumber = deviceInfo.getHubNumber();
            // The fields cross over: savedType takes the device's code and savedKind takes its
            // type.
            savedType = deviceInfo.getCode();
            savedKind = deviceInfo.getType();
            savedId = deviceInfo.getName();
            connectedFlag = Boolean.TRUE;
            return true;
        } else {
            savedSsid = "";
            savedPassword = "";
            savedHubName = "";
            savedHubNumber = "";
            savedType = 0;
            savedKind = 0;
            savedId = "";
            connectedFlag = Boolean.FALSE;
            return false;
        }
    }

    /**
     * Clears the loop flags before interrupting, so each woken loop sees false and exits instead
     * of waiting again. The UDP socket is closed here, so port 23556 is free for the next
     * startThreads at once.
     */
    public static void stopThreads(Context context) {
        sendLoopRunning = false;
        receiveLoopRunning = false;
        if (udpSocket != null) {
            udpSocket.close();
            udpSocket = null;
        }

        // The threads are only interrupted, not joined, so this returns before they have actually
        // exited.
        if (sendThread != null) {
            sendThread.interrupt();
        }

        if (receiveThread != null) {
            receiveThread.interrupt();
        }

        sendThread = null;
        receiveThread = null;
        replyLoopRunning = false;
        discoveryRunning = false;

        if (replyThread != null) {
            replyThread.interrupt();
        }

        replyThread = null;
    }

    /**
     * Opens the shared UDP socket on local port 23556 when there is none or it is unbound, then
     * starts the send, receive and reply threads and finally the network service. If the socket
     * cannot be opened, nothing is started. Calling this again without stopThreads replaces the
     * thread fields, and an older send thread leaves its loop the next time it wakes, because it
     * is no longer sendThread.
     */
    public static void startThreads(Context context) {
        try {
            if (udpSocket == null || !udpSocket.isBound()) {
                udpSocket = new DatagramSocket(23556);
                udpSocket.setReuseAddress(true);
                // The 200 ms receive timeout makes runReceiveLoop come back from receive regularly
                // so it can re-check its flag, and setBroadcast permits datagrams to broadcast
                // addresses.
                udpSocket.setSoTimeout(200);
                udpSocket.setBroadcast(true);
            }
        } catch (SocketException e) {
            e.printStackTrace();
            return;
        }

        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectionManager2.runSendLoop();
            }
        });
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectionManager2.runReceiveLoop();
            }
        });
        replyThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ConnectionManager2.runReplyLoop();
            }
        });
        sendThread.start();
        receiveThread.start();
        replyThread.start();
        startNetworkService(context);
    }

    /**
     * The loading dialog is made non-cancelable, shown, and then sent an empty message 0 on its
     * refreshHandler.
     */
    public static void showLoadingDialog(Context context) {
        LoadingDialog loadingDialog = LoadingDialog.getInstance(context);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.refreshHandler.sendEmptyMessage(0);
    }

    /**
     * Writes the layout loadDeviceList reads: two zero shorts as the 4-byte header, a count byte,
     * and then for each device its type, code and five length-prefixed strings (name, hubNumber,
     * homeSsid, password, hubName). UpdateCrc is called only after every record is written. A
     * failed write is only logged. Each DeviceInfo string must be non-null, since its length is
     * taken.
     */
    public static void saveDeviceList() {
        String filePath = null;

        try {
            filePath = AppUtil.getDataDirPath(MyRemoconActivity.instance) + "/DeviceConnectionInfo.ser";
        } catch (Exception e) {
            e.printStackTrace();
        }

        int deviceCount = deviceMap.size();
        if (deviceCount >= 0) {
            ArrayByte outputBuffer = new ArrayByte();
            outputBuffer.writeShort(0);
            outputBuffer.writeShort(0);
            outputBuffer.writeByte(deviceCount);
            Iterator<String> keyIterator = deviceMap.keySet().iterator();

            while (keyIterator.hasNext()) {
                String deviceName = keyIterator.next();
                DeviceInfo deviceInfo = deviceMap.get(deviceName);
                outputBuffer.writeByte(deviceInfo.getType());
                outputBuffer.writeByte(deviceInfo.getCode());

                // The length byte is twice the char count, so the name "TV" is stored with length
                // 4. An empty string writes length 0 and no bytes, which loadDeviceList treats as
                // absent.
                int nameLength = deviceInfo.getName().length() * 2;
                outputBuffer.writeByte(nameLength);
                if (nameLength > 0) {
                    outputBuffer.writeString(deviceInfo.getName());
                }

                int hubNumberLength = deviceInfo.getHubNumber().length() * 2;
                outputBuffer.writeByte(hubNumberLength);
                if (hubNumberLength > 0) {
                    outputBuffer.writeString(deviceInfo.getHubNumber());
                }

                int homeSsidLength = deviceInfo.getHomeSsid().length() * 2;
                outputBuffer.writeByte(homeSsidLength);
                if (homeSsidLength > 0) {
                    outputBuffer.writeString(deviceInfo.getHomeSsid());
                }

                int passwordLength = deviceInfo.getPassword().length() * 2;
                outputBuffer.writeByte(passwordLength);
                if (passwordLength > 0) {
                    outputBuffer.writeString(deviceInfo.getPassword());
                }

                int hubNameLength = deviceInfo.getHubName().length() * 2;
                outputBuffer.writeByte(hubNameLength);
                if (hubNameLength > 0) {
                    outputBuffer.writeString(deviceInfo.getHubName());
                }
            }

            outputBuffer.UpdateCrc();
            byte[] fileData = outputBuffer.getData();

            try {
                AppUtil.writeFile(filePath, fileData);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Same steps as showLoadingDialog, applied to NoticeDialog.
     */
    public static void showNoticeDialog(Context context) {
        NoticeDialog noticeDialog = NoticeDialog.getInstance(context);
        noticeDialog.setCancelable(false);
        noticeDialog.show();
        noticeDialog.refreshHandler.sendEmptyMessage(0);
    }

    /**
     * Same as showProgressDialogWithFlag with success fixed at false. The timeout is set before
     * the dialog is shown and filled.
     */
    public static void showProgressDialog(Context context, String title, String message, int timeout) {
        ProgressDialog2 progressDialog = ProgressDialog2.getInstance(context);
        progressDialog.setCancelable(false);
        progressDialog.setSuccess(false);
        progressDialog.setTimeout(timeout);
        progressDialog.show();
        progressDialog.showProgress(title, message);
    }

    public static void showProgressDialogWithFlag(Context context, String title, String message, int timeout, boolean success) {
        ProgressDialog2 progressDialog = ProgressDialog2.getInstance(context);
        progressDialog.setCancelable(false);
        progressDialog.setSuccess(success);
        progressDialog.setTimeout(timeout);
        progressDialog.show();
        progressDialog.showProgress(title, message);
    }

    /**
     * Opens a new TCP connection for each call, writes the whole payload, flushes and closes;
     * nothing is read back, and every path returns null. Lookup, I/O and main-thread errors are
     * only logged, so the caller cannot tell a sent packet from a failed one.
     */
    public static RemoteMessage sendTcpPacket(InetAddress address, int port, byte[] data) {
        // try-with-resources closes the socket again after the explicit close; closing an already
        // closed Socket has no effect.
        try (Socket tcpSocket = new Socket(address.getHostAddress(), port)) {
            OutputStream outputStream = tcpSocket.getOutputStream();
            outputStream.write(data);
            outputStream.flush();
            outputStream.close();
            tcpSocket.close();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetworkOnMainThreadException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Drains replyQueue, sending each message by TCP to that message's own address and port, with
     * a 100 ms pause between messages. A result is posted as what=1 to networkMessageHandler only
     * when MyRemocon.mode is 5 and the result is non-null.
     */
    public static void runReplyLoop() {
        replyLoopRunning = true;

        while (replyLoopRunning) {
            try {
                // The sleep of Long.MAX_VALUE means the thread only does work when interrupted. If
                // an interrupt arrives while a message is being sent, the interrupt status stays
                // set, so the next sleep throws at once and the wakeup is not lost.
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                // an interrupt signals that the queue has new messages
                while (!replyQueue.isEmpty()) {
                    // When stopThreads interrupts this thread, the queue is still drained once
                    // before replyLoopRunning is checked again.
                    RemoteMessage remoteMessage = (RemoteMessage) replyQueue.poll();
                    if (remoteMessage != null) {
                        RemoteMessage responseMessage = sendTcpPacket(remoteMessage.address, remoteMessage.port, remoteMessage.toBytes());
                        if (MyRemocon.mode == 5 && responseMessage != null) {
                            Message handlerMessage = new Message();
                            handlerMessage.arg1 = 0;
                            handlerMessage.what = 1;
                            handlerMessage.obj = responseMessage;
                            MyRemoconActivity.instance.networkMessageHandler.sendMessage(handlerMessage);
                        }

                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException interrupted) {
                            // An interrupt during the pause just resumes draining; any newly added
                            // items are already in the queue being emptied.
                            continue;
                        }
                    }
                }
            }
        }

    }

    /**
     * Polls the shared socket. Each pass sleeps 10 ms and then waits up to the 200 ms socket
     * timeout for one datagram. Timeouts and other I/O errors, including a socket closed by
     * stopThreads, simply start the next pass; while the socket is null the loop only sleeps.
     */
    public static void runReceiveLoop() {
        receiveLoopRunning = true;

        while (receiveLoopRunning) {
            try {
                Thread.sleep(10L);
                if (udpSocket != null) {
                    // A fresh buffer is needed for each datagram, because the array itself is
                    // posted to the handler and a reused one would be overwritten by the next
                    // receive. The handler gets the whole 2048-byte array; the packet's length is
                    // not passed along.
                    byte[] receiveBuffer = new byte[2048];
                    DatagramPacket datagramPacket = null;

                    try {
                        datagramPacket = new DatagramPacket(receiveBuffer, 2048);
                        udpSocket.receive(datagramPacket);
                    } catch (IOException e) {
                        continue;
                    }

                    // A datagram is forwarded when MyRemocon.mode is 5, when NoticeDialog is shown
                    // or when LoadingDialog is active. All others are read and dropped, which
                    // still empties the socket's receive buffer.
                    boolean shouldProcess = NoticeDialog.shown;

                    if (LoadingDialog.active) {
                        shouldProcess = true;
                    }

                    if (MyRemocon.mode == 5 || shouldProcess) {
                        Log.v("udp rcv", "[server ip]" + datagramPacket.getAddress() + "[packet port]" + datagramPacket.getPort());
                        Message handlerMessage = new Message();
                        handlerMessage.arg1 = 0;
                        handlerMessage.what = 0;
                        handlerMessage.obj = datagramPacket.getData();
                        MyRemoconActivity.instance.networkMessageHandler.sendMessage(handlerMessage);
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }

    }

    /**
     * Sleeps until interrupted, then sends every queued message by UDP and waits that message's
     * timeoutMillis before the next. As the current send thread it closes and clears the shared
     * socket when the loop ends.
     */
    public static void runSendLoop() {
        sendLoopRunning = true;
        int i = 0;

        byte[] payload;

        // The identity check makes an older send thread leave once startThreads has installed a
        // newer one. A null sendThread, as after stopThreads, still passes, and sendLoopRunning
        // then decides.
        while (sendLoopRunning && (sendThread == null || sendThread == Thread.currentThread())) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                // an interrupt signals that the queue has new messages
                while (!sendQueue.isEmpty()) {
                    RemoteMessage remoteMessage = (RemoteMessage) sendQueue.poll();

                    // A message with a null address, or any message while the socket is null, is
                    // discarded without the per-message delay.
                    payload = remoteMessage.toBytes();
                    if (udpSocket != null && remoteMessage.address != null) {
                        try {
                            DatagramPacket datagramPacket2 = new DatagramPacket(payload, payload.length, remoteMessage.address, remoteMessage.port);
                            udpSocket.send(datagramPacket2);
                        } catch (IOException sendError) {
                            sendError.printStackTrace();
                        }

                        try {
                            // Paces the sends, so the next queued message waits for this message's
                            // timeoutMillis. An interrupt here is only logged and the drain goes
                            // on. stopThreads has already nulled the socket before interrupting,
                            // so the messages still queued are then dropped and the outer loop
                            // exits.
                            Thread.sleep(remoteMessage.timeoutMillis);
                        } catch (InterruptedException sleepError) {
                            sleepError.printStackTrace();
                        }
                        Log.d("wifisend", "[IP:" + (i++) + "]" + remoteMessage.address + " :  " + remoteMessage.port);
                    }
                }
            }
        }

        // The socket is closed only by the registered send thread. After stopThreads, sendThread
        // is null and the socket is already closed, so this is skipped.
        if (sendThread == Thread.currentThread() && udpSocket != null && udpSocket.isBound()) {
            udpSocket.disconnect();
            udpSocket.close();
            udpSocket = null;
        }

    }

    /**
     * Same scan lookup as findScanResult, but it first requires canUseLocationNetwork, since
     * Android withholds scan results without location access. Without it the method returns false
     * before any scan.
     */
    public static boolean isSsidVisible(Context context, String targetSsid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiManager wifiScanManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            enableWifi(context);
        }

        Boolean hasLocationPermission = MyRemoconActivity.instance.canUseLocationNetwork();
        if (!hasLocationPermission) {
            return false;
        } else {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            wifiScanManager.startScan();
            List<ScanResult> scanResults = wifiScanManager.getScanResults();
            if (scanResults != null) {
                ArrayList<String> ssidList = new ArrayList<>();

                for (int i = 0; i < scanResults.size(); ++i) {
                    if (scanResults.get(i).SSID.compareTo(targetSsid) == 0) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Returns true at once if the current SSID equals ssid, or the alternate stored under the
     * preference key ssid + "_5g". Otherwise it needs coarse-location permission
     * (checkSelfPermission gives 0, PERMISSION_GRANTED, when held); without it, it posts message 6
     * to permissionHandler and returns false. It then joins through connectToWifiNoCheck and, on
     * CONNECTING, checks every 100 ms up to 100 times, about 10 s.
     */
    public static boolean ensureConnected(Context context, String ssid, String password) {
        String connectedSsid = getConnectedSsid(context);
        String alternateSsid = AppUtil.getStringPrefDefault(ssid + "_5g", "");
        if (connectedSsid.equals(quoteSsid(ssid))) {
            return true;
        } else if (alternateSsid.length() > 0 && connectedSsid.equals(quoteSsid(alternateSsid))) {
            return true;
        } else {
            int permissionResult = ContextCompat.checkSelfPermission(MyRemoconActivity.instance, "android.permission.ACCESS_COARSE_LOCATION");
            if (permissionResult != 0) {
                MyRemoconActivity.instance.permissionHandler.sendEmptyMessage(6);
                return false;
            } else {
                if (!isWifiEnabled(MyRemoconActivity.instance)) {
                    enableWifi(MyRemoconActivity.instance);
                }

                NetworkInfo.DetailedState detailedState = connectToWifiNoCheck(context, ssid, password);
                if (NetworkInfo.DetailedState.CONNECTED == detailedState) {
                    return true;
                } else if (NetworkInfo.DetailedState.CONNECTING == detailedState) {
                    for (int i = 0; i < 100; ++i) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // The polling compares only against ssid and not the alternate, so joining
                        // the alternate network during the wait does not end it early.
                        connectedSsid = getConnectedSsid(context);
                        if (connectedSsid.equals(quoteSsid(ssid))) {
                            try {
                                // Waits an extra 100 ms after the SSID appears; an interrupt
                                // during that wait still counts as connected.
                                Thread.sleep(100L);
                                return true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                return true;
                            }
                        }
                    }

                    return false;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Joins like ensureConnected, but through connectToWifi, which checks the location provider
     * and reads the security type from a live scan. It returns false without trying when location
     * use is not allowed or the SSID is not in the scan results. Otherwise it returns true only if
     * the SSID shows as connected within about 10 s of polling at 100 ms.
     */
    public static boolean connectToAp2(Context context, String ssid, String password) {
        AppUtil.logDebug(5, "\nconnectRem_AP(" + ssid + ") +");
        boolean result = false;
        Boolean hasLocationPermission = MyRemoconActivity.instance.canUseLocationNetwork();
        if (!hasLocationPermission) {
            return false;
        } else {
            if (isSsidVisible(context, ssid)) {
                NetworkInfo.DetailedState detailedState = connectToWifi(context, ssid, password);
                if (NetworkInfo.DetailedState.CONNECTED == detailedState) {
                    result = true;
                } else if (NetworkInfo.DetailedState.CONNECTING == detailedState) {
                    for (int attempts = 0; attempts < 100; ++attempts) {
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        String connectedSsid = getConnectedSsid(context);
                        if (connectedSsid.equals(quoteSsid(ssid))) {
                            try {
                                Thread.sleep(100L);
                                result = true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                result = true;
                            }
                            break;
                        }
                    }
                }
            }

            AppUtil.logDebug(5, "connectRem_AP(" + ssid + (result ? "-true" : "-false") + ") - \n");
            return result;
        }
    }

    /**
     * Returns CONNECTED when already joined to ssid. It returns FAILED when the network location
     * provider is off (after showing the GPS dialog), when no scan result matches, when the
     * supplicant never answers, or when no network id can be had on older releases. Otherwise it
     * returns CONNECTING as soon as the join has been started.
     */
    public static NetworkInfo.DetailedState connectToWifi(Context context, String ssid, String password) {
        Log.d("SRemoconLite", "connectToWiFi() called with:  ssid = [" + ssid + "], key = [***]");
        LocationManager locationManager = (LocationManager) MyRemoconActivity.instance.getSystemService(Context.LOCATION_SERVICE);
        boolean isNetworkLocationEnabled = locationManager.isProviderEnabled("network");
        if (!isNetworkLocationEnabled) {
            MyRemoconActivity.instance.showGpsPermissionDialog();
            return NetworkInfo.DetailedState.FAILED;
        } else {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String currentSsid = wifiInfo.getSSID();
            Log.d("SRemoconLite", "Current Ssid " + currentSsid);
            NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
            if (detailedState == NetworkInfo.DetailedState.CONNECTED && currentSsid.equals(quoteSsid(ssid))) {
                Log.d("SRemoconLite", "Already connected");
                return NetworkInfo.DetailedState.CONNECTED;
            } else {
                ScanResult scanResult = findScanResult(context, ssid);
                if (scanResult != null && scanResult.capabilities != null) {
                    int wifiType = 0;
                    // Any capabilities string containing WPA, which includes WPA2, gives type 1,
                    // so "[WPA2-PSK-CCMP][ESS]" gives 1. WEP gives 2 and anything else gives 0
                    // (open). The type is saved under the int preference "ssid", which
                    // connectToWifiNoCheck reads back instead of scanning.
                    if (scanResult.capabilities.toUpperCase().contains("WPA2") || scanResult.capabilities.toUpperCase().contains("WPA")) {
                        wifiType = 1;
                    } else if (scanResult.capabilities.toUpperCase().contains("WEP")) {
                        wifiType = 2;
                    }

                    AppUtil.saveIntPref("ssid", wifiType);
                    // Every configuration gets priority 40 and status 1. The BitSet indices below
                    // are positions of WifiConfiguration's KeyMgmt, Protocol, AuthAlgorithm,
                    // PairwiseCipher and GroupCipher constants; for key management, 0 is NONE and
                    // 1 is WPA_PSK.
                    WifiConfiguration wifiConfiguration = new WifiConfiguration();
                    wifiConfiguration.SSID = quoteSsid(ssid);
                    wifiConfiguration.priority = 40;
                    wifiConfiguration.status = 1;
                    if (wifiType == 2) {
                        wifiConfiguration.allowedKeyManagement.set(0);
                        wifiConfiguration.allowedProtocols.set(1);
                        wifiConfiguration.allowedProtocols.set(0);
                        wifiConfiguration.allowedAuthAlgorithms.set(0);
                        wifiConfiguration.allowedAuthAlgorithms.set(1);
                        wifiConfiguration.allowedPairwiseCiphers.set(2);
                        wifiConfiguration.allowedGroupCiphers.set(0);
                        wifiConfiguration.allowedGroupCiphers.set(1);
                        // A key made only of hex digits is passed raw as a hex WEP key; any other
                        // key is wrapped in quotes so it is read as ASCII. For example, 0123456789
                        // is kept as is, while abc!xyz becomes "abc!xyz".
                        if (!password.matches("^[0-9a-fA-F]+$")) {
                            wifiConfiguration.wepKeys[0] = "\"".concat(password).concat("\"");
                        } else {
                            wifiConfiguration.wepKeys[0] = password;
                        }

                        wifiConfiguration.wepTxKeyIndex = 0;
                    } else if (wifiType == 1) {
                        // quoteSsid is used here only to wrap the passphrase in the quotes that
                        // preSharedKey needs for an ASCII passphrase.
                        wifiConfiguration.preSharedKey = quoteSsid(password);
                        wifiConfiguration.allowedAuthAlgorithms.set(0);
                        wifiConfiguration.allowedKeyManagement.set(1);
                        wifiConfiguration.allowedGroupCiphers.set(2);
                        wifiConfiguration.allowedGroupCiphers.set(3);
                        wifiConfiguration.allowedPairwiseCiphers.set(1);
                        wifiConfiguration.allowedPairwiseCiphers.set(2);
                        wifiConfiguration.allowedProtocols.set(1);
                    } else {
                        wifiConfiguration.allowedKeyManagement.set(0);
                        wifiConfiguration.allowedProtocols.set(1);
                        wifiConfiguration.allowedProtocols.set(0);
                        wifiConfiguration.allowedAuthAlgorithms.clear();
                        wifiConfiguration.allowedPairwiseCiphers.set(2);
                        wifiConfiguration.allowedGroupCiphers.set(0);
                        wifiConfiguration.allowedGroupCiphers.set(1);
                        wifiConfiguration.allowedGroupCiphers.set(3);
                        wifiConfiguration.allowedGroupCiphers.set(2);
                    }

                    String tag = "SRemoconLite";
                    String message = "Attempting new wifi connection, setting priority number to, connecting " + wifiConfiguration.priority;

                    // Retries until the supplicant answers ping, every 100 ms for at most 30 s.
                    int waits = 0;
                    while (true) {
                        Log.d(tag, message);
                        if (wifiManager.pingSupplicant()) {
                            int oldNetId;
                            // Below API 29 the app builds a WifiConfiguration and switches to it.
                            // From API 29 it files a WifiNetworkSpecifier request instead, which
                            // carries only the SSID and a WPA2 passphrase, so the computed type
                            // and configuration do not take part on that path.
                            if (Build.VERSION.SDK_INT < 29) {
                                int netId = wifiManager.addNetwork(wifiConfiguration);
                                AppUtil.logDebug(5, "\nconnectToAp(" + ssid + ") - netId #0 [" + netId + "]");
                                // When addNetwork returns -1, the else branch falls back to an
                                // already saved network whose SSID matches the quoted SSID, and
                                // fails only if there is none.
                                if (netId != -1) {
                                    // Disconnects, waits 3 s, then calls enableNetwork with
                                    // disableOthers set to true and reconnects, so the device
                                    // leaves its current network for this one. The configuration
                                    // list is saved only when the SSID does not contain MyIR.
                                    wifiManager.disconnect();

                                    try {
                                        Thread.sleep(3000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    wifiManager.enableNetwork(netId, true);
                                    wifiManager.reconnect();
                                    if (!ssid.contains("MyIR")) {
                                        wifiManager.saveConfiguration();
                                    }
                                } else {
                                    oldNetId = findNetworkId(context, wifiConfiguration.SSID);
                                    AppUtil.logDebug(5, "connectToAp(" + ssid + ") - netId #1 [" + oldNetId + "]");
                                    if (oldNetId == -1) {
                                        return NetworkInfo.DetailedState.FAILED;
                                    }

                                    wifiManager.disconnect();

                                    try {
                                        Thread.sleep(3000L);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    wifiManager.enableNetwork(oldNetId, true);
                                    wifiManager.reconnect();
                                    if (!ssid.contains("MyIR")) {
                                        wifiManager.saveConfiguration();
                                    }
                                }
                            } else {
                                android.net.wifi.WifiNetworkSpecifier.Builder wifiNetworkSpecifierBuilder = new android.net.wifi.WifiNetworkSpecifier.Builder();
                                wifiNetworkSpecifierBuilder.setSsid(ssid);
                                wifiNetworkSpecifierBuilder.setWpa2Passphrase(password);
                                WifiNetworkSpecifier wifiNetworkSpecifier = wifiNetworkSpecifierBuilder.build();
                                NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
                                // Transport type 1 is TRANSPORT_WIFI.
                                networkRequestBuilder.addTransportType(1);
                                networkRequestBuilder.setNetworkSpecifier(wifiNetworkSpecifier);
                                NetworkRequest networkRequest = networkRequestBuilder.build();
                                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                                    @Override
                                    public void onAvailable(Network network) {
                                        super.onAvailable(network);
                                        Log.d("SRemoconLite", "onAvailable:" + network);
                                        // Binds the process to the granted network, so its traffic
                                        // goes there instead of over the default network.
                                        connectivityManager.bindProcessToNetwork(network);
                                    }
                                };
                                requestWifiNetwork(connectivityManager, networkRequest, networkCallback);
                            }

                            // CONNECTING is returned as soon as the join is started; callers learn
                            // the outcome by polling getConnectedSsid.
                            return NetworkInfo.DetailedState.CONNECTING;
                        } else {
                            if (++waits > 300) {
                                return NetworkInfo.DetailedState.FAILED;
                            }
                            SystemClock.sleep(100);
                            tag = "AppLog";
                            message = "waiting to be able to add network";
                        }
                    }
                } else {
                    return NetworkInfo.DetailedState.FAILED;
                }
            }
        }
    }

    /**
     * A variant of connectToWifi with no location-provider check and no scan. The security type
     * comes from the int preference "ssid" that connectToWifi last saved, defaulting to 1 (WPA).
     * Below API 29 it removes any saved configuration for ssid and that of the currently joined
     * network, adds a fresh one and switches to it after a 2 s pause. It returns FAILED only when
     * no network id can be had; otherwise it returns CONNECTING.
     */
    public static NetworkInfo.DetailedState connectToWifiNoCheck(Context context, String ssid, String key) {
        Log.d("SRemoconLite", "connectToWiFi() called with:  ssid = [" + ssid + "], key = [***]");
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        String currentSsid = wifiInfo.getSSID();
        Log.d("SRemoconLite", "Current Ssid " + currentSsid);
        NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
        if (detailedState == NetworkInfo.DetailedState.CONNECTED && currentSsid.equals(quoteSsid(ssid))) {
            Log.d("SRemoconLite", "Already connected");
            return NetworkInfo.DetailedState.CONNECTED;
        } else {
            // If connectToWifi has never saved a type, the default of 1 selects the WPA branch.
            int wifiType = AppUtil.getIntPrefOrDefault("ssid", 1);
            WifiConfiguration wifiConfiguration = new WifiConfiguration();
            wifiConfiguration.SSID = quoteSsid(ssid);
            wifiConfiguration.priority = 40;
            wifiConfiguration.status = 1;
            if (wifiType == 2) {
                wifiConfiguration.allowedKeyManagement.set(0);
                wifiConfiguration.allowedProtocols.set(1);
                wifiConfiguration.allowedProtocols.set(0);
                wifiConfiguration.allowedAuthAlgorithms.set(0);
                wifiConfiguration.allowedAuthAlgorithms.set(1);
                wifiConfiguration.allowedPairwiseCiphers.set(2);
                wifiConfiguration.allowedPairwiseCiphers.set(1);
                wifiConfiguration.allowedGroupCiphers.set(0);
                wifiConfiguration.allowedGroupCiphers.set(1);
                if (!key.matches("^[0-9a-fA-F]+$")) {
                    wifiConfiguration.wepKeys[0] = "\"".concat(key).concat("\"");
                } else {
                    wifiConfiguration.wepKeys[0] = key;
                }

                wifiConfiguration.wepTxKeyIndex = 0;
            } else if (wifiType == 1) {
                wifiConfiguration.preSharedKey = quoteSsid(key);
                wifiConfiguration.allowedAuthAlgorithms.set(0);
                wifiConfiguration.allowedKeyManagement.set(1);
                wifiConfiguration.allowedGroupCiphers.set(2);
                wifiConfiguration.allowedGroupCiphers.set(3);
                wifiConfiguration.allowedPairwiseCiphers.set(1);
                wifiConfiguration.allowedPairwiseCiphers.set(2);
                wifiConfiguration.allowedProtocols.set(1);
            } else {
                wifiConfiguration.allowedKeyManagement.set(0);
                wifiConfiguration.allowedProtocols.set(1);
                wifiConfiguration.allowedProtocols.set(0);
                wifiConfiguration.allowedAuthAlgorithms.clear();
                wifiConfiguration.allowedPairwiseCiphers.set(2);
                wifiConfiguration.allowedPairwiseCiphers.set(1);
                wifiConfiguration.allowedGroupCiphers.set(0);
                wifiConfiguration.allowedGroupCiphers.set(1);
                wifiConfiguration.allowedGroupCiphers.set(3);
                wifiConfiguration.allowedGroupCiphers.set(2);
            }

            Log.d("SRemoconLite", "Attempting new wifi connection, setting priority number to, connecting " + wifiConfiguration.priority);
            int networkId;
            int netId;
            int networkIdx;
            if (Build.VERSION.SDK_INT < 29) {
                // Removing the old entry first lets addNetwork create a fresh one that carries the
                // current key.
                networkIdx = findNetworkId(context, wifiConfiguration.SSID);
                if (networkIdx != -1) {
                    wifiManager.removeNetwork(networkIdx);
                }

                // This is the id of whatever network the device is joined to now, so that
                // network's saved configuration is removed as well.
                networkId = wifiInfo.getNetworkId();
                if (networkId != -1) {
                    wifiManager.removeNetwork(networkId);
                }

                networkIdx = wifiManager.addNetwork(wifiConfiguration);
                if (networkIdx != -1) {
                    wifiManager.disconnect();

                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    wifiManager.enableNetwork(networkIdx, true);
                    wifiManager.reconnect();
                    if (!ssid.contains("MyIR")) {
                        wifiManager.saveConfiguration();
                    }
                } else {
                    netId = findNetworkId(context, wifiConfiguration.SSID);
                    if (netId == -1) {
                        return NetworkInfo.DetailedState.FAILED;
                    }

                    wifiManager.disconnect();

                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    wifiManager.enableNetwork(netId, true);
                    wifiManager.reconnect();
                    if (!ssid.contains("MyIR")) {
                        wifiManager.saveConfiguration();
                    }
                }
            } else {
                android.net.wifi.WifiNetworkSpecifier.Builder wifiNetworkSpecifierBuilder = new android.net.wifi.WifiNetworkSpecifier.Builder();
                wifiNetworkSpecifierBuilder.setSsid(ssid);
                wifiNetworkSpecifierBuilder.setWpa2Passphrase(key);
                WifiNetworkSpecifier wifiNetworkSpecifier = wifiNetworkSpecifierBuilder.build();
                NetworkRequest.Builder networkRequestBuilder = new NetworkRequest.Builder();
                networkRequestBuilder.addTransportType(1);
                // Capability 12 is NET_CAPABILITY_INTERNET; removing it lets the request match a
                // network that has no internet access.
                networkRequestBuilder.removeCapability(12);
                networkRequestBuilder.setNetworkSpecifier(wifiNetworkSpecifier);
                NetworkRequest networkRequest = networkRequestBuilder.build();
                final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        Log.d("SRemoconLite", "onAvailable:" + network);
                        connectivityManager.bindProcessToNetwork(network);
                    }
                };
                requestWifiNetwork(connectivityManager, networkRequest, networkCallback);
            }

            return NetworkInfo.DetailedState.CONNECTING;
        }
    }

    /**
     * Below API 29 Wi-Fi is switched on directly. From API 29 apps cannot do that, so the Wi-Fi
     * settings panel is opened from MyRemoconActivity.instance and the user has to act. Either way
     * the call waits only 500 ms, so Wi-Fi may still be off when it returns.
     */
    public static void enableWifi(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiManager wifiScanManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            if (Build.VERSION.SDK_INT < 29) {
                wifiScanManager.setWifiEnabled(true);
            } else {
                Intent panelIntent = new Intent("android.settings.panel.action.WIFI");
                MyRemoconActivity.instance.startActivity(panelIntent);
            }

            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Works out the IPv4 broadcast address. With a DHCP address and netmask, it ORs the inverted
     * mask into the address. With an address but no mask, it takes the matching interface's prefix
     * length, and failing that it guesses from the address class. With no usable DHCP address,
     * either none or the hotspot is on, it walks the interfaces. If MyRemoconActivity.instance is
     * null, the result is 0.0.0.0.
     */
    static InetAddress getBroadcastAddress() throws IOException {
        try {
            byte[] addressBytes = new byte[4];
            System.setProperty("java.net.preferIPv4Stack", "true");
            MyRemoconActivity activity = MyRemoconActivity.instance;
            if (activity != null) {
                String currentSsid = getCurrentSsid(activity).replace("\"", "");
                WifiManager wifiManager = (WifiManager) MyRemoconActivity.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
                int ipAddress = dhcpInfo.ipAddress;
                // Allows up to six extra reads 500 ms apart, so at most about 3 s is spent waiting
                // for a non-zero address.
                int retryCount = 6;
                // wait a few times for DHCP to hand out an address
                while (ipAddress == 0 && retryCount > 0) {
                    --retryCount;

                    try {
                        Thread.sleep(500L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    dhcpInfo = wifiManager.getDhcpInfo();
                    ipAddress = dhcpInfo.ipAddress;
                }

                AppUtil.logInfo(String.format("[%s] IP:%s MASK:%s \nGW: %s ,SVR:%s", currentSsid, formatIp(dhcpInfo.ipAddress), formatIp(dhcpInfo.netmask), formatIp(dhcpInfo.gateway), formatIp(dhcpInfo.serverAddress)));
                byte[] userNetmask = null;
                // The stored mask overrides DHCP unless both SSID tests fail: an SSID of exactly
                // 18 characters that also contains MyIR keeps the DHCP mask.
                if (AppUtil.getBooleanPref("NetMaskChecked", false) && (currentSsid.length() != 18 || !currentSsid.contains("MyIR"))) {
                    int userMask = AppUtil.getIntPrefOrDefault("NetMaskVal", 0);
                    // Overwriting dhcpInfo.netmask makes the stored mask the one the DHCP branch
                    // below uses.
                    dhcpInfo.netmask = userMask;
                    // Splits the stored mask into octets low byte first, matching the DhcpInfo
                    // layout; only the last octet is used below, to set host bits on interface
                    // addresses.
                    userNetmask = new byte[]{(byte) (userMask & 255), (byte) (userMask >> 8 & 255), (byte) (userMask >> 16 & 255), (byte) (userMask >> 24 & 255)};
                    AppUtil.logInfo(String.format("userNetmask 01 :%s ", formatIp(userMask)));
                }

                // in hotspot mode the address is taken from the network interfaces instead of DHCP
                if (isWifiApEnabled(MyRemoconActivity.instance) && !allowWlan0) {
                    ipAddress = 0;
                }

                String netmaskLog;
                if (ipAddress != 0) {
                    int netmask = dhcpInfo.netmask;
                    if (netmask != 0) {
                        int broadcast = ~netmask | ipAddress;
                        addressBytes[0] = (byte) (broadcast & 255);
                        addressBytes[1] = (byte) (broadcast >> 8 & 255);
                        addressBytes[2] = (byte) (broadcast >> 16 & 255);
                        addressBytes[3] = (byte) (broadcast >> 24 & 255);
                        netmaskLog = String.format("userNetmask 02:  %d.%d.%d.%d", addressBytes[0] & 255, addressBytes[1] & 255, addressBytes[2] & 255, addressBytes[3] & 255);
                    } else {
                        byte firstOctet = (byte) (ipAddress & 255);
                        // no netmask from DHCP: look up the prefix length of the interface
                        try {
                            // The address is rebuilt as bytes to find its interface. The first
                            // site-local address on that interface supplies a prefix length, which
                            // AppUtil.netmaskBytes turns into the mask stored back into
                            // dhcpInfo.netmask.
                            addressBytes[0] = firstOctet;
                            addressBytes[1] = (byte) (ipAddress >> 8 & 255);
                            addressBytes[2] = (byte) (ipAddress >> 16 & 255);
                            addressBytes[3] = (byte) (ipAddress >> 24 & 255);
                            for (InterfaceAddress interfaceAddress : NetworkInterface.getByInetAddress(InetAddress.getByAddress(addressBytes)).getInterfaceAddresses()) {
                                InetAddress curInetAddress = interfaceAddress.getAddress();
                                if (curInetAddress.isSiteLocalAddress()) {
                                    int prefixMask = AppUtil.netmaskBytes(interfaceAddress.getNetworkPrefixLength());
                                    String maskText = formatIp(prefixMask);
                                    dhcpInfo.netmask = prefixMask;
                                    Log.d("SRemoconLite", maskText + ":" + curInetAddress.toString());
                                    AppUtil.logInfo(String.format("userNetmask 02-1  :%s ", formatIp(dhcpInfo.netmask)));
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            Log.e("SRemoconLite", e.getMessage());
                        }

                        int interfaceNetmask = dhcpInfo.netmask;
                        // Same OR as above. If no site-local interface address was found, the mask
                        // is still 0 and the class-based guess below is used.
                        if (interfaceNetmask != 0) {
                            int broadcast = ~interfaceNetmask | ipAddress;
                            addressBytes[0] = (byte) (broadcast & 255);
                            addressBytes[1] = (byte) (broadcast >> 8 & 255);
                            addressBytes[2] = (byte) (broadcast >> 16 & 255);
                            addressBytes[3] = (byte) (broadcast >> 24 & 255);
                            netmaskLog = String.format("userNetmask 03  :%s ", formatIp(interfaceNetmask));
                        } else {
                            addressBytes[0] = firstOctet;
                            addressBytes[1] = (byte) (ipAddress >> 8 & 255);
                            addressBytes[2] = (byte) (ipAddress >> 16 & 255);
                            addressBytes[3] = (byte) (ipAddress >> 24 & 255);
                            boolean isPrivate = false;
                            boolean isClassA10 = false;
                            switch (getAddressClass(firstOctet)) {
                                case 0:
                                    if (addressBytes[0] == 10) {
                                        isClassA10 = true;
                                    }
                                    break;
                                case 1:
                                    addressBytes[3] = -1;
                                    if (addressBytes[0] == -84 && addressBytes[1] == 16) {
                                        isPrivate = true;
                                    } else if (addressBytes[0] == -84 && addressBytes[1] > 15 && addressBytes[1] < 32) {
                                        isPrivate = true;
                                    }
                                    break;
                                case 2:
                                    addressBytes[3] = -1;
                                    if (addressBytes[0] == -64 && addressBytes[1] == -88) {
                                        isPrivate = true;
                                    }
                                    break;
                            }

                            if (!isPrivate && isClassA10) {
                                addressBytes[0] = -1;
                                addressBytes[1] = -1;
                                addressBytes[2] = -1;
                                addressBytes[3] = -1;
                            } else if (!isPrivate) {
                                addressBytes[3] = -1;
                            }

                            netmaskLog = String.format("userNetmask 04:  %d.%d.%d.%d", addressBytes[0] & 255, addressBytes[1] & 255, addressBytes[2] & 255, addressBytes[3] & 255);
                        }
                    }
                } else {
                    // With no usable DHCP address, every non-loopback IPv4 address of every
                    // interface is visited, skipping wlan0 in hotspot mode unless allowWlan0 is
                    // set. addressBytes ends as the first address that passes a private-range
                    // test, which stops the walk, or otherwise as the last address seen. If none
                    // is seen, the zero array only gets its last octet set, giving 0.0.0.255.
                    boolean foundPrivate = false;
                    boolean foundClassA10 = false;

                    try {
                        Enumeration<NetworkInterface> enNetworkInterface = NetworkInterface.getNetworkInterfaces();

                        while (!foundPrivate && enNetworkInterface != null && enNetworkInterface.hasMoreElements()) {
                            NetworkInterface curNetworkInterface = enNetworkInterface.nextElement();
                            if (isWifiApEnabled(MyRemoconActivity.instance) && !allowWlan0 && curNetworkInterface.getName().equalsIgnoreCase("wlan0")) {
                                continue;
                            }

                            Enumeration<InetAddress> enInetAddress = curNetworkInterface.getInetAddresses();

                            while (enInetAddress.hasMoreElements()) {
                                InetAddress curInetAddress = enInetAddress.nextElement();
                                if (!curInetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(curInetAddress.getHostAddress())) {
                                    addressBytes = curInetAddress.getAddress();
                                    int addressType = getAddressClass(addressBytes[0]);
                                    switch (addressType) {
                                        case 0:
                                            if (addressBytes[0] == 10) {
                                                foundClassA10 = true;
                                            }
                                            break;
                                        case 1:
                                            if (userNetmask != null) {
                                                // userNetmask[3] is the mask's last octet, because
                                                // the array is in low-byte-first order, and its
                                                // inverse gives the host bits. Example: a mask
                                                // ending in 128 has last octet 0x80, ~0x80 as a byte
                                                // is 0x7F, so a last octet of 5 becomes 5 | 0x7F =
                                                // 127.
                                                addressBytes[3] |= ~userNetmask[3];
                                            } else {
                                                addressBytes[3] = -1;
                                            }

                                            if (addressBytes[0] == -84 && addressBytes[1] == 16) {
                                                foundPrivate = true;
                                            } else if (addressBytes[0] == -84 && addressBytes[1] > 15 && addressBytes[1] < 32) {
                                                foundPrivate = true;
                                            }
                                            break;
                                        case 2:
                                            if (userNetmask != null) {
                                                addressBytes[3] |= ~userNetmask[3];
                                            } else {
                                                addressBytes[3] = -1;
                                            }

                                            if (addressBytes[0] == -64 && addressBytes[1] == -88) {
                                                foundPrivate = true;
                                            }
                                            break;
                                    }

                                    if (foundPrivate) {
                                        break;
                                    }
                                }
                            }
                        }
                    } catch (SocketException e) {
                        // no interfaces available; keep what was found so far
                    }

                    // foundClassA10 stays set once any address starting with 10 was seen, even if
                    // a different address ended the walk. Without a private match, that case also
                    // gets its first three bytes set to all ones. A private match was already
                    // adjusted inside the walk and is kept as is.
                    if (!foundPrivate && foundClassA10) {
                        addressBytes[0] = -1;
                        addressBytes[1] = -1;
                        addressBytes[2] = -1;
                        if (userNetmask != null) {
                            addressBytes[3] |= ~userNetmask[3];
                        } else {
                            addressBytes[3] = -1;
                        }
                    } else if (!foundPrivate) {
                        if (userNetmask != null) {
                            addressBytes[3] |= ~userNetmask[3];
                        } else {
                            addressBytes[3] = -1;
                        }
                    }

                    netmaskLog = String.format("userNetmask 05:  %d.%d.%d.%d", addressBytes[0] & 255, addressBytes[1] & 255, addressBytes[2] & 255, addressBytes[3] & 255);
                }

                AppUtil.logInfo(netmaskLog);
            }

            Object[] rtnObj = new Object[]{addressBytes[0] & 255, addressBytes[1] & 255, addressBytes[2] & 255, addressBytes[3] & 255};
            AppUtil.logInfo(String.format("Return Broadcast Addresss:  %d.%d.%d.%d", rtnObj));
            return InetAddress.getByAddress(addressBytes);
        } catch (Throwable t) {
            // Rethrows whatever was caught, checked or not, without wrapping, so the declared
            // IOException and any runtime error reach the caller unchanged.
            throw sneakyThrow(t);
        }
    }

    // Returns 0..4 for the address classes A..E, judged by the leading bits of the first octet.
    static int getAddressClass(byte firstOctet) {
        // The byte is sign-extended before masking, but the masks only look at the low eight bits.
        // Example: (byte) 0xC5 fails the first two tests, and 0xC5 & 0xE0 is 0xC0, giving 2; 0x81
        // gives 1.
        if ((firstOctet & 0x80) == 0) {
            return 0;
        }
        if ((firstOctet & 0xC0) == 0x80) {
            return 1;
        }
        if ((firstOctet & 0xE0) == 0xC0) {
            return 2;
        }
        if ((firstOctet & 0xF0) == 0xE0) {
            return 3;
        }
        return 4;
    }

    static String formatIp(int p_long) {
        int[] ips = new int[]{p_long & 255, p_long >> 8 & 255, p_long >> 16 & 255, p_long >> 24 & 255};
        Object[] ipObj = new Object[]{ips[0], ips[1], ips[2], ips[3]};
        return String.format("%d.%d.%d.%d", ipObj);
    }

    /**
     * Returns the SSID, usually quoted, only when there is an active network and it is connected.
     * That network may use any transport, and the SSID is read from WifiManager either way. A
     * blank SSID or missing connection info gives "".
     */
    public static String getCurrentSsid(Context context) {
        String ssid = "";
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();

        if (networkInfo == null) {
            return "";
        } else {
            if (networkInfo.isConnected()) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                WifiInfo connectionInfo = wifiManager.getConnectionInfo();
                if (connectionInfo != null && !StringUtils.isBlank(connectionInfo.getSSID())) {
                    ssid = connectionInfo.getSSID();
                }
            }

            return ssid;
        }
    }

    /**
     * Matches case-insensitively against saved configurations, whose SSIDs are stored quoted, so
     * callers pass the quoted form. Returns the first match's networkId, or -1 when nothing
     * matches or getConfiguredNetworks returns null.
     */
    public static int findNetworkId(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                WifiConfiguration i = (WifiConfiguration) iterator.next();
                if (ssid.equalsIgnoreCase(i.SSID)) {
                    return i.networkId;
                }
            }
        }

        return -1;
    }

    /**
     * Prefers the DHCP address, formatted low byte first. When that is 0, it falls back to the
     * first non-loopback IPv4 address of any interface, and returns "" if there is none or the
     * enumeration throws.
     */
    public static String getDeviceIp() {
        WifiManager wifiManager = (WifiManager) MyRemoconActivity.instance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        int[] ipParts = new int[4];
        String possibleAddress = null;
        int ipAddress;
        if ((ipAddress = dhcpInfo.ipAddress) != 0) {
            ipParts[0] = ipAddress & 255;
            ipParts[1] = ipAddress >> 8 & 255;
            ipParts[2] = ipAddress >> 16 & 255;
            ipParts[3] = ipAddress >> 24 & 255;
            possibleAddress = ipParts[0] + "." + ipParts[1] + "." + ipParts[2] + "." + ipParts[3];
            AppUtil.logInfo("[" + getCurrentSsid(MyRemoconActivity.instance).replace("\"", "") + "]   getIPAddress(0):" + possibleAddress);
            return possibleAddress;
        } else {
            try {
                List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
                Iterator enumIpAddr = interfaces.iterator();

                while (enumIpAddr.hasNext()) {
                    NetworkInterface intf = (NetworkInterface) enumIpAddr.next();
                    List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                    for (InetAddress addr : addrs) {
                        if (!addr.isLoopbackAddress()) {
                            String sAddr = addr.getHostAddress();
                            boolean isIPv4 = sAddr.indexOf(58) < 0;
                            if (isIPv4) {
                                AppUtil.logInfo("getIPAddress(1):" + sAddr);
                                return sAddr;
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }

            return "";
        }
    }

    // Releases the previous Wi-Fi request before making a new one, so only one stays registered.
    private static void requestWifiNetwork(ConnectivityManager connectivityManager, NetworkRequest networkRequest, ConnectivityManager.NetworkCallback networkCallback) {
        if (wifiNetworkCallback != null) {
            connectivityManager.unregisterNetworkCallback(wifiNetworkCallback);
        }
        wifiNetworkCallback = networkCallback;
        connectivityManager.requestNetwork(networkRequest, networkCallback);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the JVM throws the object as it is. The
        // RuntimeException return type only lets callers write throw sneakyThrow(t).
        throw (T) thrown;
    }
}
