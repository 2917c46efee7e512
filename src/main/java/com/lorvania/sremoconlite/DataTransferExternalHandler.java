package com.lorvania.sremoconlite;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Dispatches the UDP messages NetworkHub.receiveUdp posts (what 0, obj = RemoteMessage with the
 * sender's address and port) to DataTransferLayout.messageHandler. Every payload is one length
 * byte followed by the sender's model name.
 * 0x01 discovery: this phone answers with 0x11 and its own model (listing the sender here would
 * drop a target already chosen, see messageHandler what 0).
 * 0x11 answer to discovery: the sender is listed (what 0, arg1 0).
 * 0x02 connection request: what 1 (the layout asks the user and replies with 0x12).
 * 0x12 reply to a request: what 2, arg1 = sub-command (0 accepted, 1 declined).
 */
class DataTransferExternalHandler extends Handler {
    private final DataTransferActivity activity;

    DataTransferExternalHandler(DataTransferActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 0 || !(msg.obj instanceof RemoteMessage)) {
            return;
        }
        RemoteMessage packet = (RemoteMessage) msg.obj;
        DataTransferLayout layout = DataTransferLayout.instance;
        if (layout == null || packet.address == null) {
            return;
        }
        PhoneInfo phone = new PhoneInfo(packet.address, packet.port, readModel(packet.payload));

        switch (packet.command) {
            case 0x01:
                reply(phone);
                break;
            case 0x11:
                layout.messageHandler.sendMessage(AppUtil.createMessage(0, phone, 0, 0));
                break;
            case 0x02:
                layout.messageHandler.sendMessage(AppUtil.createMessage(1, phone, 0, 0));
                break;
            case 0x12:
                layout.messageHandler.sendMessage(AppUtil.createMessage(2, phone, packet.subCommand, 0));
                break;
            default:
                break;
        }
    }

    // Payload: u8 length + model name bytes (the rest of the received buffer is zero padding).
    static String readModel(byte[] payload) {
        if (payload == null || payload.length == 0) {
            return "";
        }
        int length = payload[0] & 0xFF;
        if (length > payload.length - 1) {
            length = payload.length - 1;
        }
        return new String(payload, 1, length);
    }

    // Answers a discovery with this phone's model, in the same layout the layout's own messages use.
    private void reply(PhoneInfo phone) {
        ArrayByte out = new ArrayByte();
        byte[] modelStr = Build.MODEL.getBytes();
        out.writeByte(modelStr.length);
        out.write(modelStr);

        RemoteMessage answer = new RemoteMessage((byte) 0x11, (byte) 0x00, out.getData());
        answer.setTarget(phone.address, phone.port);
        NetworkHub.sendQueue.add(answer);
        if (NetworkHub.sending) {
            Thread sendThread = NetworkHub.sendThread;
            if (sendThread != null) {
                sendThread.interrupt();
            }
        }
    }
}
