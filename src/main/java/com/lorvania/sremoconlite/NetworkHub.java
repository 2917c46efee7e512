/*
 * Runs the phone's side of a LAN link on port 23558, with UDP datagrams for short messages and TCP
 * for framed bulk transfers. startServices binds the shared UDP socket and starts three threads:
 * one sends sendQueue each time it is interrupted, one polls for datagrams and hands them to
 * DataTransferActivity, and one accepts TCP connections from targetDevice only. stopServices
 * clears the loop flags, interrupts the threads and closes the server socket. Every TCP packet
 * starts with a 20-byte header of five ints (magic, total length including header, CRC, two result
 * fields), and its CRC is taken over the whole packet with the CRC slot zeroed. transferData sends
 * such a packet and waits for a 20-byte reply, while ConnectionHandler is the receiving end that
 * verifies the packet, keeps it in receivedData and answers with a status.
 */
package com.lorvania.sremoconlite;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.LinkedList;

public abstract class NetworkHub {
    /**
     * Loop flag of sendUdp; stopServices clears it before interrupting, so the woken thread leaves
     * its loop.
     */
    public static boolean sending;
    /**
     * Loop flag of receiveUdp, rechecked after every receive attempt.
     */
    public static boolean receiving;
    public static boolean connected;
    public static boolean serverRunning;
    public static LinkedList<RemoteMessage> pendingReplies = new LinkedList<>();
    /**
     * Outgoing datagrams; sendUdp empties it only after its thread is interrupted, so adding to it
     * alone sends nothing.
     */
    public static LinkedList<RemoteMessage> sendQueue = new LinkedList<>();
    /**
     * ConnectionHandler clears this and adds the whole verified packet, header included, so after
     * a good transfer it holds just that packet.
     */
    public static LinkedList<ArrayByte> receivedData = new LinkedList<>();
    public static LinkedList<RemoteMessage> pendingPackets = new LinkedList<>();
    /**
     * sendUdp compares sendThread with itself to tell whether it is still the current sender;
     * stopServices nulls these after interrupting.
     */
    public static Thread sendThread = null;
    public static Thread receiveThread = null;
    public static Thread serverThread = null;
    public static DatagramSocket udpSocket = null;
    public static ServerSocket tcpServerSocket = null;
    /**
     * The only peer whose TCP connections runTcpServer passes on; while null, every connection is
     * closed at once.
     */
    public static PhoneInfo targetDevice = null;
    public static boolean finished = false;
    /**
     * Checked by both loops of transferData; when true they stop and the call returns false.
     */
    public static boolean cancelled = false;
    /** The address the UDP and TCP sockets bind to; null = every interface of the phone. */
    public static InetAddress bindAddress = null;

    /**
     * Flags are cleared before the interrupts, so the interrupted sender sends what is queued,
     * sees sending false and exits, closing the UDP socket itself when sendThread is by then null.
     */
    public static void stopServices(Context context) {
        sending = false;
        receiving = false;
        Thread thread = sendThread;
        if (thread != null) {
            thread.interrupt();
        }
        // An interrupt may not end a blocked datagram receive; the 200 ms socket timeout bounds
        // how long receiveUdp takes to see receiving go false.
        Thread thread2 = receiveThread;
        if (thread2 != null) {
            thread2.interrupt();
        }
        sendThread = null;
        receiveThread = null;
        connected = false;
        serverRunning = false;
        // Closing the server socket is what ends runTcpServer, because its blocked accept then
        // throws; clearing serverRunning alone would not wake it.
        if (serverThread != null && tcpServerSocket != null && tcpServerSocket.isBound()) {
            try {
                tcpServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        serverThread = null;
        finished = false;
    }

    public static void startServices(Context context) {
        try {
            // An already bound UDP socket is reused; otherwise a new one is bound to bindAddress
            // on port 23558.
            DatagramSocket datagramSocket = udpSocket;
            if (datagramSocket == null || !datagramSocket.isBound()) {
                udpSocket = new DatagramSocket(new InetSocketAddress(bindAddress, 23558));
                udpSocket.setReuseAddress(true);
                // The 200 ms timeout makes each receive in receiveUdp return regularly, so it can
                // notice the stop flag.
                udpSocket.setSoTimeout(200);
                udpSocket.setBroadcast(true);
                finished = false;
            }
        } catch (SocketException e) {
            e.printStackTrace();
            // If binding fails, none of the three threads is started.
            return;
        }
        sendThread = new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkHub.sendUdp();
            }
        });
        receiveThread = new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkHub.receiveUdp();
            }
        });
        serverThread = new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkHub.runTcpServer();
            }
        });
        sendThread.start();
        receiveThread.start();
        serverThread.start();
    }

    /**
     * Serves one accepted TCP connection: reads a framed packet, verifies its CRC and writes back
     * a 20-byte reply whose fifth int is the status.
     */
    private static class ConnectionHandler extends Thread {
        /**
         * The bytes of the last reply written on this connection.
         */
        byte[] lastSent = null;
        private Socket socket;

        ConnectionHandler(Socket s) {
            this.socket = s;
        }

        @Override
        public void run() {
            byte[] buf = new byte[65536];
            DataTransferPanel panel = DataTransferPanel.instance;
            InputStream is = null;
            if (panel != null) {
                // Panel messages here use first argument 0 for progress (total length, bytes so
                // far) and 1 for the outcome, whose next argument is 0 for a verified packet, 1
                // for a CRC mismatch and 2 for a bad or missing header or a stalled transfer.
                panel.messageHandler.sendMessage(AppUtil.createMessage(2, null, 100, 0));
            }
            ArrayByte allData = new ArrayByte();
            OutputStream os = null;
            try {
                is = this.socket.getInputStream();
                os = this.socket.getOutputStream();
                long stime = System.currentTimeMillis();
                int avl;
                boolean headerReceived;
                // wait up to 5 seconds for at least a full 20-byte header
                while (true) {
                    avl = is.available();
                    if (avl >= 20) {
                        headerReceived = true;
                        break;
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e3) {
                        e3.printStackTrace();
                    }
                    // After 5 s with fewer than 20 bytes available, headerReceived is false, the
                    // outcome is 2 and no reply is sent.
                    if (System.currentTimeMillis() - stime > 5000L) {
                        headerReceived = false;
                        break;
                    }
                }
                int length = 0;
                int checksum = 0;
                boolean sendCancel = false;
                if (headerReceived) {
                    // The first read takes everything already available, up to 64 KiB, so it can
                    // hold payload bytes after the header.
                    int nRead = is.read(buf, 0, avl >= 65536 ? 65536 : avl);
                    allData.write(buf, 0, nRead);
                    allData.setPosition(0);
                    // header: magic, total length, checksum and two result fields
                    int magic = allData.readInt();
                    int declaredLength = allData.readInt();
                    // the declared total length has to cover at least the 20-byte header
                    if (magic == -1243334859 && declaredLength >= 20) {
                        length = declaredLength;
                        checksum = allData.readInt();
                        allData.readInt();
                        allData.readInt();
                        // Example: declared length 120 and 80 bytes in the first read leave target
                        // 40; if the first read already covers the length, target is zero or less
                        // and the loop is skipped.
                        int target = length - nRead;
                        int sent = nRead + 0;
                        DataTransferPanel panel2 = DataTransferPanel.instance;
                        if (panel2 != null) {
                            panel2.messageHandler.sendMessage(AppUtil.createMessage(0, null, length, sent));
                        }
                        // Reading the header moved the position to 20; setting it to nRead makes
                        // later writes append after the bytes already stored instead of
                        // overwriting them.
                        allData.setPosition(nRead);
                        // each chunk has to arrive within 2 seconds of the previous one
                        receive:
                        while (target > 0) {
                            long stime2 = System.currentTimeMillis();
                            while (true) {
                                int avail = is.available();
                                if (avail != 0) {
                                    if (avail >= 65536) {
                                        avail = 65536;
                                    }
                                    int chunk = is.read(buf, 0, avail);
                                    allData.write(buf, 0, chunk);
                                    target -= chunk;
                                    sent += chunk;
                                    DataTransferPanel panel3 = DataTransferPanel.instance;
                                    if (panel3 != null) {
                                        panel3.messageHandler.sendMessage(AppUtil.createMessage(0, null, length, sent));
                                    }
                                    break;
                                }
                                // A gap of more than 2 s ends the transfer with outcome 2; unlike
                                // a bad header, this sends no reply.
                                if (System.currentTimeMillis() - stime2 > 2000L) {
                                    headerReceived = false;
                                    break receive;
                                }
                                try {
                                    Thread.sleep(30L);
                                } catch (InterruptedException e6) {
                                    e6.printStackTrace();
                                }
                            }
                        }
                    } else {
                        sendCancel = true;
                        headerReceived = false;
                    }
                }
                if (headerReceived) {
                    // The sender computed its CRC with the slot at offset 8 zero, so it is zeroed
                    // again before checking; only the first length bytes are covered, so extra
                    // bytes read beyond them do not affect the result.
                    allData.setPosition(8);
                    allData.writeInt(0);
                    if (checksum == Crc32Util.computeCrc(allData.getData(), 0, length, 5500)) {
                        NetworkHub.receivedData.clear();
                        NetworkHub.receivedData.add(allData);
                        DataTransferPanel panel4 = DataTransferPanel.instance;
                        if (panel4 != null) {
                            panel4.messageHandler.sendMessage(AppUtil.createMessage(1, null, 0, 0));
                        }
                        ArrayByte ans = new ArrayByte();
                        // Reply layout: magic, length 20, CRC slot, zero, then status 0; the CRC
                        // over these 20 bytes, taken with its slot zero, is written at offset 8 as
                        // buildPacket does.
                        ans.writeInt(-1243334859);
                        ans.writeInt(20);
                        ans.writeInt(0);
                        ans.writeInt(0);
                        ans.writeInt(0);
                        int crc2 = Crc32Util.computeCrc(ans.getData(), 0, 20, 5500);
                        ans.setPosition(8);
                        ans.writeInt(crc2);
                        byte[] dat = ans.getData();
                        this.lastSent = dat;
                        os.write(dat);
                    } else {
                        DataTransferPanel panel5 = DataTransferPanel.instance;
                        if (panel5 != null) {
                            panel5.messageHandler.sendMessage(AppUtil.createMessage(1, null, 1, 0));
                        }
                        ArrayByte ans2 = new ArrayByte();
                        ans2.writeInt(-1243334859);
                        ans2.writeInt(20);
                        ans2.writeInt(0);
                        ans2.writeInt(0);
                        // Status 1 tells the sender the checksum did not match.
                        ans2.writeInt(1);
                        int crc3 = Crc32Util.computeCrc(ans2.getData(), 0, 20, 5500);
                        ans2.setPosition(8);
                        ans2.writeInt(crc3);
                        byte[] dat2 = ans2.getData();
                        this.lastSent = dat2;
                        os.write(dat2);
                    }
                    os.flush();
                } else {
                    DataTransferPanel panel6 = DataTransferPanel.instance;
                    if (panel6 != null) {
                        panel6.messageHandler.sendMessage(AppUtil.createMessage(1, null, 2, 0));
                    }
                    // A status 2 reply goes out only when a header arrived but its magic or
                    // declared length was invalid.
                    if (sendCancel) {
                        ArrayByte cancel = new ArrayByte();
                        cancel.writeInt(-1243334859);
                        cancel.writeInt(20);
                        cancel.writeInt(0);
                        cancel.writeInt(0);
                        cancel.writeInt(2);
                        int crc4 = Crc32Util.computeCrc(cancel.getData(), 0, 20, 5500);
                        cancel.setPosition(8);
                        cancel.writeInt(crc4);
                        byte[] dat3 = cancel.getData();
                        this.lastSent = dat3;
                        os.write(dat3);
                        os.flush();
                    }
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e7) {
                    e7.printStackTrace();
                }
            } catch (IOException e10) {
                e10.printStackTrace();
            } catch (Exception e11) {
                e11.printStackTrace();
            } finally {
                try {
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    this.socket.close();
                } catch (IOException e8) {
                    e8.printStackTrace();
                } catch (Exception e9) {
                    e9.printStackTrace();
                }
            }
        }
    }

    /**
     * Accepts on port 23558 with a backlog of 50 and gives each permitted connection its own
     * ConnectionHandler thread, so it keeps accepting while transfers run.
     */
    public static void runTcpServer() {
        serverRunning = true;
        try {
            tcpServerSocket = new ServerSocket(23558, 50, bindAddress);
            while (serverRunning) {
                Socket s = tcpServerSocket.accept();
                PhoneInfo phoneInfo = targetDevice;
                // only accept connections from the selected device
                if (phoneInfo != null && phoneInfo.address.getHostAddress().equalsIgnoreCase(s.getInetAddress().getHostAddress())) {
                    new ConnectionHandler(s).start();
                } else {
                    try {
                        s.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            ServerSocket serverSocket = tcpServerSocket;
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
            tcpServerSocket = null;
        }
    }

    /**
     * Frames cmdtype behind the 20-byte header; a 30-byte payload gives a length field of 50. The
     * CRC is computed over all bytes while the slot at offset 8 is still zero, then written there,
     * matching the check in ConnectionHandler.
     */
    public static ArrayByte buildPacket(byte[] cmdtype, int param1, int param2) {
        ArrayByte ds = new ArrayByte();
        ds.writeInt(-1243334859);
        ds.writeInt(cmdtype.length + 20);
        ds.writeInt(0);
        ds.writeInt(0);
        ds.writeInt(0);
        ds.write(cmdtype);
        int crc = Crc32Util.computeCrc(ds.getData(), 0, ds.length(), 5500);
        ds.setPosition(8);
        ds.writeInt(crc);
        return ds;
    }

    /**
     * Sends one framed packet over a new TCP connection and returns true only if a reply with the
     * magic and zero in both its fourth and fifth ints arrives within 5 s; an I/O error, a call on
     * the main thread, cancellation or a timeout each yield false.
     */
    public static boolean transferData(InetAddress address, int port, byte[] cmdinfo, Handler handler) {
        Socket socket = null;
        boolean result = false;
        OutputStream os = null;
        InputStream is = null;
        try {
            socket = new Socket(address.getHostAddress(), port);
            if (!socket.isConnected()) {
                return false;
            }
            ArrayByte cmdPacket = buildPacket(cmdinfo, 0, 0);
            is = socket.getInputStream();
            os = socket.getOutputStream();
            byte[] lastacks = new byte[1024];
            int total = cmdPacket.length();
            byte[] buf = new byte[65536];
            cmdPacket.setPosition(0);
            int target = total;
            int sent = 0;
            // Sends in chunks of at most 64 KiB, pausing 100 ms before each and posting progress;
            // a 150,000-byte packet goes as 65536, 65536 and 18928 bytes, with progress 65536,
            // 131072 and 150000.
            while (target > 0 && !cancelled) {
                int a = cmdPacket.available();
                if (a >= 65536) {
                    a = 65536;
                }
                cmdPacket.read(buf, 0, a);
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e12) {
                    e12.printStackTrace();
                }
                os.write(buf, 0, a);
                os.flush();
                target -= a;
                sent += a;
                handler.sendMessage(AppUtil.createMessage(0, null, total, sent));
            }
            long atime = System.currentTimeMillis();
            // wait up to 5 seconds for the receiver's acknowledgement
            while (!cancelled) {
                if (is.available() >= 20) {
                    is.read(lastacks);
                    ArrayByte ans = new ArrayByte(lastacks);
                    if (ans.readInt() == -1243334859) {
                        ans.readInt();
                        ans.readInt();
                        int res = ans.readInt();
                        // The fifth int is the status ConnectionHandler writes: 0 verified, 1 CRC
                        // mismatch, 2 bad header.
                        int status = ans.readInt();
                        if (res == 0 && status == 0) {
                            result = true;
                        }
                    }
                    // Any reply of 20 or more bytes ends the wait; one without the magic leaves
                    // the result false.
                    break;
                }
                if (System.currentTimeMillis() - atime > 5000L) {
                    break;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException e13) {
                    e13.printStackTrace();
                }
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NetworkOnMainThreadException e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
                is.close();
                socket.close();
            } catch (IOException e14) {
                e14.printStackTrace();
            } catch (Exception e15) {
                e15.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Sleeps until interrupted, then sends each queued RemoteMessage as a datagram to its address
     * on port 23558, pausing its timeoutMillis after each; a message with no address, or polled
     * while no socket exists, is removed without being sent.
     */
    public static void sendUdp() {
        sending = true;
        // The loop also ends once sendThread names another thread, so a sender left from an
        // earlier start exits instead of competing with the new one.
        while (sending && (sendThread == null || sendThread == Thread.currentThread())) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                // woken up: send everything queued so far
                while (!sendQueue.isEmpty()) {
                    RemoteMessage packet = sendQueue.poll();
                    byte[] data = packet.toBytes();
                    if (udpSocket != null && packet.address != null) {
                        try {
                            DatagramPacket sendPacket = new DatagramPacket(data, data.length, packet.address, 23558);
                            udpSocket.send(sendPacket);
                        } catch (IOException e2) {
                        }
                        try {
                            Thread.sleep(packet.timeoutMillis);
                        } catch (InterruptedException e3) {
                        }
                    }
                }
            }
        }
        DatagramSocket datagramSocket = udpSocket;
        // Only the current sender, or one whose slot was cleared, closes the socket, so an old
        // thread cannot close the one a newer startServices bound.
        if ((sendThread == null || sendThread == Thread.currentThread()) && datagramSocket != null && datagramSocket.isBound()) {
            udpSocket.disconnect();
            udpSocket.close();
            udpSocket = null;
        }
    }

    /**
     * Polls every 10 ms; each receive waits at most the 200 ms timeout, and timeouts and other I/O
     * errors are ignored.
     */
    public static void receiveUdp() {
        receiving = true;
        while (receiving) {
            try {
                Thread.sleep(10L);
                if (udpSocket != null) {
                    try {
                        byte[] receiveData = new byte[4096];
                        DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
                        udpSocket.receive(receivePacket);
                        Log.v("udp rcv", "[server ip]" + receivePacket.getAddress() + "[packet port]" + receivePacket.getPort());
                        RemoteMessage pr = new RemoteMessage(receivePacket.getData());
                        pr.address = receivePacket.getAddress();
                        pr.port = receivePacket.getPort();
                        // Datagrams whose source is this device's own address are dropped, so its
                        // own broadcasts are not handled as remote messages; the rest reach
                        // DataTransferActivity's externalHandler with what 0 and the RemoteMessage
                        // as obj.
                        if (!pr.address.getHostAddress().equalsIgnoreCase(ConnectionManager2.getDeviceIp())) {
                            Message m = new Message();
                            m.arg1 = 0;
                            m.what = 0;
                            m.obj = pr;
                            DataTransferActivity.instance.externalHandler.sendMessage(m);
                        }
                    } catch (IOException e) {
                    }
                }
            } catch (InterruptedException e2) {
            }
        }
    }
}
