/*
 * Builds the byte packet for a device command. The packet has a fixed 16-byte header carrying the
 * command code and a bit-packed word of mode, button number and even/odd flag. For command 151
 * only, it then adds a 16-byte block and the encoded signal. encodeSignal turns a RemoteCommand's
 * payload shorts into bytes and scales them differently depending on ConnectionManager.isSending.
 */
package com.lorvania.sremoconlite;

import java.util.ArrayList;

public class CommandPacket {
    int command;
    int mode;
    int buttonNumber;
    int evenOdd;
    RemoteCommand signal;

    public static byte[] encodeSignal(RemoteCommand signal) {
        // Returns null for a missing or empty signal, and buildPacket then counts the payload as
        // zero bytes.
        if(signal == null || !signal.hasData()) {
            return null;
        }
        ArrayByte buffer = new ArrayByte();
        ArrayList packet = PacketUtil.buildPayload(signal);
        int LED = (Integer) packet.get(0);
        short[] data = (short[]) packet.get(1);
        short[] packetData = new short[data.length];
        buffer.setByteOrder(1);
        int i;
        if(ConnectionManager.isSending) {
            for(i = 0; i < data.length; ++i) {
                // Subtracting 1.5 and casting truncates toward zero: a value of 10 becomes 8 here,
                // and 27 in the other branch, since 8.5 times 3.29 is 27.965.
                packetData[i] = (short) ((double) data[i] - 1.5);
                buffer.writeShort(packetData[i]);
            }
        } else {
            for(i = 0; i < data.length; ++i) {
                packetData[i] = (short) ((((double) data[i] - 1.5) * 3.29));
                buffer.writeShort(packetData[i]);
            }
        }

        return buffer.getData();
    }

    byte[] buildPacket() {
        byte[] signalData = null;
        int data = 0;
        int word1 = 0;

        // mode, button number and even/odd flag packed into one header word
        word1 = (mode & 0x01) << 18;
        // Bit 18 holds mode, bits 12 to 17 the button number and bit 11 the flag; mode 1, button 5
        // and flag 1 give 0x45800. Values too wide for their field are masked rather than
        // rejected.
        word1 |= (buttonNumber & 0x3F) << 12;
        word1 |= (evenOdd & 0x01) << 11;
        word1 |= (0 & 0x0FFF) << 0;
        data = word1;
        String debugString = "cmd= [" + String.format("%02x", command) + "] mode["+ mode + "] btn Num= [" + buttonNumber +"]  even_od = [" + evenOdd +"] offset[0]";
        AppUtil.logDebug(5, debugString);

        ArrayByte pkt = new ArrayByte();
        pkt.setByteOrder(0);
        pkt.writeInt(0xC0DB5354);
        pkt.writeByte(0xF6);
        pkt.writeByte(command);
        // Zero placeholder at offset 6, after the 4-byte int and two single bytes; for command 151
        // it is overwritten with the payload length.
        pkt.writeShort(0x0000);
        pkt.writeByte(0x00);
        pkt.writeByte(0x00);
        pkt.writeByte(0x00);
        pkt.writeInt(data);
        pkt.writeByte(0x00);
        if(command == 151) {
            int dataLen = 0;
            if(signal != null) {
                signalData = CommandPacket.encodeSignal(signal);

                if(signalData != null)
                    dataLen = signalData.length;
            }
            // The length counts the 16 bytes written next plus the signal bytes, so an 80-byte
            // signal gives 96.
            dataLen += 16;
            pkt.writeShort(dataLen);
            pkt.writeShort(0);
            pkt.writeInt(0);
            pkt.writeInt(0);
            pkt.writeInt(0);

            if(signalData != null)
                pkt.write(signalData);

            // Goes back to the placeholder so that the header also carries dataLen, which is known
            // only after encoding.
            pkt.setPosition(6);
            pkt.writeShort(dataLen);
        }

        return pkt.getData();
    }

    public CommandPacket(int command, int mode, int buttonNumber, int evenOdd, RemoteCommand signal) {
        this.command = command;
        this.mode = mode;
        this.buttonNumber = buttonNumber;
        this.evenOdd = evenOdd;
        this.signal = signal;
    }
}
