/*
 * Builds the byte frames the app sends to the IR remote device. Each frame built here, apart from
 * the EEPROM frame left to CommandPacket.buildPacket, starts with the same header: the MM_STX int,
 * a command byte, an extra byte, a short payload size, three one-byte slots, an int and a checksum
 * byte, followed by any payload. The static requestData overloads take an MM_CMD_ selector and
 * write the matching MM_P2D_ command byte, and getPacketData turns a RemoteCommand's timing values
 * into the payload. An instance only pairs one command with at most one kind of payload.
 */
package com.lorvania.sremoconlite;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class SerialPacket
{
    // 핵심명령어모음 ======================================================
    public static final int MM_P2D_SYNC = 0xFF;               // 전화기가 장치에게 송신
    public static final int MM_P2D_NOP = 0xF0;               // 데이터 송신 없을 때
    public static final int MM_P2D_REQ_IR_INFO_REQ    =	0xF1;
    public static final int MM_P2D_REQ_IR_TEMP_REQ    =	0xF2;
    public static final int MM_P2D_IR_SEND_DATA       =	0xF3;
    public static final int MM_P2D_REQ_IR_READ_DATA   =	0xF4;
    public static final int MM_P2D_REQ_SHUTDOWN		  = 0xF5;

    public static final int MM_P2D_REQ_EEPROM         =	0xF6;
    public static final int MM_P2D_REQ_SCORE_PACKET	 = 0xF7;
    public static final int MM_P2D_REQ_UID_REQ 	     = 0xF8;
    public static final int MM_P2D_REQ_CONFIG_READ	 = 0xF9;
    public static final int MM_P2D_REQ_CONFIG_WRITE	 = 0xFA;
    /**
     * Written in place of MM_P2D_REQ_IR_READ_DATA when a read is requested while
     * ConnectionManager.isSending is set.
     */
    public static final int MM_P2D_REQ_UREMOCON_RX_START = 0xFB;

    /**
     * Selectors for requestData; of these, only the MM_CMD_IR_SEND_DATA frame uses the
     * RemoteCommand argument.
     */
    public static final int MM_CMD_IR_NOP = 0x00;
    public static final int MM_CMD_IR_SEND_DATA = 0x03;
    public static final int MM_CMD_IR_READ_DATA = 0x04;

    public static final int MM_CMD_IR_INFO_REQ = 0x05;
    public static final int MM_CMD_IR_TEMP_REQ = 0x06;


    public static final int MM_CMD_EEPROM_REQ = 0x07;
    public static final int MM_CMD_SCORE_REQ = 0x08;
    public static final int MM_CMD_UID_REQ = 0x09;
    public static final int MM_CMD_CONFIG_READ_REQ = 0x0A;
    public static final int MM_CMD_CONFIG_WRITE_REQ = 0x0B;
    public static final int MM_CMD_CHIP_ERASE_REQ = 0x0C;

    /**
     * EEPROM opcodes go in the extra byte after MM_P2D_REQ_EEPROM; of these, requestData itself
     * builds only the chip erase frame.
     */
    public static final int OPCODE_EEPROM_NOP         = 	0x90;
    public static final int OPCODE_EEPROM_CHIP_ERASE  = 	0x91;
    public static final int OPCODE_EEPROM_SECTOR_ERASE= 	0x92;
    public static final int OPCODE_EEPROM_PAGE_WR     = 	0x93;
    public static final int OPCODE_EEPROM_PAGE_RD     = 	0x94;
    public static final int OPCODE_EEPROM_TO_IR_TX    = 	0x95;
    public static final int OPCODE_EEPROM_TO_PHONE    = 	0x96;
    public static final int OPCODE_EEPROM_FROM_PHONE  = 	0x97;
    public static final int OPCODE_EEPROM_INFO        = 	0x98;


    static final int MM_RT_STX = 0xC0DB4142 ;
    /**
     * The first field written in every frame this class builds.
     */
    static final int MM_STX = 0xC0DB5354 ;

    /**
     * Each constructor sets the command and at most one of the payload fields, and leaves the
     * others null.
     */
    int m_nCmd;
    RemoteCommand m_Packet;
    CommandPacket m_ePacket;
    ArrayByte     m_ConfigData = null ;

    byte m_IrSecurityPw = 0;
    byte m_IrCodeType = 0;          // 리모컨기기구분
    byte m_IrRemoExeFlag = 0;
    byte m_IrBankSelBit = 0;        // bank Selection 관련
    short m_IrButtonIndex = 0;
    byte m_IrResetFlag = 0;
    byte m_IrReadOnOff = 0;                              // 0이면 off 1이면 on
    byte m_IrWriteOnOff = 0;                             // 0이면 off 1이면 on
    byte m_IrTxOnOff = 0;                                // 0이면 off 1이면 on
    short m_IrCodeBitNumber = 0;


    public SerialPacket()
    {
        m_nCmd = MM_P2D_NOP;
        m_Packet = null;
        m_ePacket = null;
    }

    public SerialPacket(int nCmd)
    {
        m_nCmd = nCmd;
        m_Packet = null;
        m_ePacket = null;
    }

    public SerialPacket(int nCmd, RemoteCommand packet)
    {
        m_nCmd = nCmd;
        m_Packet = packet;
        m_ePacket = null;
    }

    public SerialPacket(int nCmd, CommandPacket packet)
    {
        m_nCmd = nCmd;
        m_Packet = null;
        m_ePacket = packet;
    }

    public SerialPacket(int nCmd, ArrayByte configData)
    {
        m_nCmd = nCmd;
        m_Packet = null;
        // m_ePacket keeps its default null here, so this form carries only the config bytes.
        m_ConfigData = configData;
    }

    // builds a config write packet carrying configData; nCmd is not used
    public static byte[] requestData(int nCmd, ArrayByte configData)
    {
        // Example: 10 config bytes give a size field of 10, then the header slots, then the 10
        // bytes themselves.
        ArrayByte packet = new ArrayByte() ;
        packet.writeInt(MM_STX);
        packet.writeByte(MM_P2D_REQ_CONFIG_WRITE);
        packet.writeByte(0x00);                    // extra

        // The size field counts only the payload that follows the header, not the header itself.
        packet.writeShort(configData.length());       // packet size
        packet.writeByte(0x00);	                   // serverVer
        packet.writeByte(0x00);	                   // snVer
        packet.writeByte(0x00);	                   // mainVer
        packet.writeInt(0x00);	                 // FFFFFFFF
        packet.writeByte(0x00);        // checkSum
        packet.write(configData.getData());
        return packet.getData();
    }

    public static byte[] requestData(int nCmd, CommandPacket packet)
    {
        // Only MM_CMD_EEPROM_REQ is handled, and the frame is whatever the CommandPacket builds;
        // any other selector returns null, so callers must expect null.
        switch (nCmd) {
            case SerialPacket.MM_CMD_EEPROM_REQ :
                return packet.buildPacket();
        }

        return null;
    }

    /**
     * Builds a frame with only a header for each known selector except MM_CMD_IR_SEND_DATA, which
     * goes to getPacketData; remoCmd is read only in that case, and an unknown selector returns
     * null.
     */
    public static byte[] requestData(int nCmd, RemoteCommand remoCmd)
    {
        ArrayByte packet = new ArrayByte() ;

        switch( nCmd ) {
            case MM_CMD_IR_NOP:
                // NOP frame: a header only, with every slot zero.
                packet.writeInt(MM_STX);
                packet.writeByte(MM_P2D_NOP);
                packet.writeByte(0x00);                    // extra

                packet.writeShort(0x00);       // packet size ffff
                packet.writeByte(0x00);	                   // serverVer
                packet.writeByte(0x00);	                   // snVer
                packet.writeByte(0x00);	                   // mainVer
                packet.writeInt(0x00);	                 // FFFFFFFF
                packet.writeByte(0x00);        // checkSum
                return packet.getData() ;

            case MM_CMD_CONFIG_READ_REQ:
                packet.writeInt(MM_STX);
                packet.writeByte(MM_P2D_REQ_CONFIG_READ);
                packet.writeByte(0x00);                    // extra

                packet.writeShort(0x0000);
                packet.writeByte(0x00);	                   // serverVer
                packet.writeByte(0x00);	                   // snVer
                packet.writeByte(0x00);	                   // extra
                packet.writeInt(0x00);
                packet.writeByte(0x00); // extra
                return packet.getData() ;
            case MM_CMD_IR_TEMP_REQ:
                packet.writeInt(MM_STX);
                packet.writeByte(MM_P2D_REQ_IR_TEMP_REQ);
                packet.writeByte(0x00);                    // extra

                packet.writeShort(0x0000);       // packet size
                packet.writeByte(0x00);	                   // serverVer
                packet.writeByte(0x00);	                   // snVer
                packet.writeByte(0x00);	                   // mainVer
                packet.writeInt(0x00);	                 // FFFFFFFF
                packet.writeByte(0x00);        // checkSum
                return packet.getData();
            case MM_CMD_IR_SEND_DATA:
                return getPacketData(remoCmd);
            case MM_CMD_IR_READ_DATA:
                packet.writeInt(MM_STX);
                // Building this frame has side effects: it marks a read as in progress and stamps
                // lastAckTime, so build it only when it will really be sent.
                packet.writeByte(ConnectionManager.isSending ? MM_P2D_REQ_UREMOCON_RX_START : MM_P2D_REQ_IR_READ_DATA);
                ConnectionManager.isReading = true;
                ConnectionManager.lastAckTime = System.currentTimeMillis() ;
                packet.writeByte(0x00);                    // extra

                packet.writeShort(0x0000);       // packet size
                // Here the three one-byte slots carry the retry settings from ConnectionManager
                // instead of zeros.
                packet.writeByte(ConnectionManager.retryCount);
                packet.writeByte(ConnectionManager.maxRetries);
                packet.writeByte(ConnectionManager.attemptLimit);
                packet.writeInt(0x00);	                 // FFFFFFFF
                packet.writeByte(0x00);        // checkSum
                return packet.getData();
            // This case is selected by the MM_P2D_ value itself, because shutdown has no MM_CMD_
            // selector.
            case MM_P2D_REQ_SHUTDOWN:
                packet.writeInt(MM_STX);
                packet.writeByte(MM_P2D_REQ_SHUTDOWN);
                packet.writeByte(0x00);                    // extra

                packet.writeShort(0x00);       // packet size
                packet.writeByte(0x00);	                   // serverVer
                packet.writeByte(0x00);	                   // snVer
                packet.writeByte(0x00);	                   // mainVer
                packet.writeInt(0x00);	                 // FFFFFFFF
                packet.writeByte(0x00);        // checkSum
                return packet.getData() ;

            // Chip erase is sent as an EEPROM request, with OPCODE_EEPROM_CHIP_ERASE in the extra
            // byte.
            case MM_CMD_CHIP_ERASE_REQ:
                packet.writeInt(MM_STX);
                packet.writeByte(MM_P2D_REQ_EEPROM);
                packet.writeByte(OPCODE_EEPROM_CHIP_ERASE);

                packet.writeShort(0x00);       // packet size
                packet.writeByte(0x00);	                   // serverVer
                packet.writeByte(0x00);	                   // snVer
                packet.writeByte(0x00);	                   // mainVer
                packet.writeInt(0x00);	                 // FFFFFFFF
                packet.writeByte(0x00);        // checkSum
                return packet.getData();

            case MM_CMD_IR_INFO_REQ:
                packet.writeInt(MM_STX);
                packet.writeByte(MM_P2D_REQ_IR_INFO_REQ);
                packet.writeByte(0x00);                    // extra

                packet.writeShort(0x00);       // packet size
                packet.writeByte(0x00);	                   // serverVer
                packet.writeByte(0x00);	                   // snVer
                packet.writeByte(0x00);	                   // mainVer
                packet.writeInt(0x00);	                 // FFFFFFFF
                packet.writeByte(0x00);        // checkSum
                return packet.getData();
        }

        return null;
    }


    //-------------------------------------------------------
    public static byte[] getPacketData(RemoteCommand packet)
    {
        // A null command, or one without data, gives null instead of an empty frame.
        if( packet == null ||   packet.hasData() == false ) return null;

        ArrayByte  data = new ArrayByte();
        // buildPayload returns a list whose index 0 is an Integer and index 1 the short[] of
        // timing values; the casts below depend on that layout.
        ArrayList<Object> obData = PacketUtil.buildPayload(packet);


        int totalTime = (Integer)obData.get(0);
        short[] shortData = (short[])obData.get(1);
        short[] shortTempData = new short[shortData.length];

        ArrayByte shortDataB = new ArrayByte() ;
        // The payload writer has its own byte order setting, separate from the header writer.
        shortDataB.setByteOrder(1);
        // The two branches differ only in how each value is converted; both write the same header.
        if( ConnectionManager.isSending ) {
            for (int i = 0; i < shortData.length; i += 1) {
                // Example: 100 becomes 98.5 and the cast drops the fraction toward zero, giving
                // 98; a value of 0 gives -1.
                shortTempData[i] = (short) (shortData[i] - 1.5);
                shortDataB.writeShort(shortTempData[i]);
            }
            data.writeInt(MM_STX);
            data.writeByte(MM_P2D_IR_SEND_DATA);
            data.writeByte(0x00);                    // extra

            // The size is the byte length of the converted payload, not the number of values.
            data.writeShort(shortDataB.length());       // packet size
            data.writeByte(0x00);	                   // serverVer
            data.writeByte(0x00);	                   // snVer
            data.writeByte(0x00);	                   // mainVer
            data.writeInt(0x00);	                 // FFFFFFFF
            data.writeByte(0x00);        // checkSum
            data.write(shortDataB.getData());
            return data.getData();
        } else {
            for (int i = 0; i < shortData.length; i += 1) {
                // Example: 100 gives 98.5 * 3.29 = 324.065, which the cast makes 324; 10000 gives
                // 32895, which does not fit in a short and wraps to -32641.
                shortTempData[i] = (short) ((shortData[i] - 1.5) * 3.29);
                shortDataB.writeShort(shortTempData[i]);
            }
        }
        // Header for the non-sending branch, the same as the one above.
        data.writeInt(MM_STX);
        data.writeByte(MM_P2D_IR_SEND_DATA);
        data.writeByte(0x00);                    // extra

        data.writeShort(shortDataB.length());       // packet size
        data.writeByte(0x00);	                   // serverVer
        data.writeByte(0x00);	                   // snVer
        data.writeByte(0x00);	                   // mainVer
        data.writeInt(0x00);	                 // FFFFFFFF
        data.writeByte(0x00);        // checkSum
        data.write(shortDataB.getData());

        return data.getData();
    }
}
