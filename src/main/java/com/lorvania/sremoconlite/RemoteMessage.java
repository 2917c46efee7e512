/*
 * Holds one command message with a subcommand and payload. It encodes the message as a ten-byte
 * header (two shorts, command, subcommand, a 32-bit timestamp) plus payload and CRC through
 * ArrayByte, and decodes received bytes of that layout.
 */
package com.lorvania.sremoconlite;

import java.net.InetAddress;

public class RemoteMessage
{
	InetAddress address;
	int port;
	
	boolean enabled = false;
	byte command = 0;
	byte subCommand = 0;
	byte[] payload = null;
	
	public long timeoutMillis = 100;
	
	public RemoteMessage(byte cmd, byte subCmd, byte[] addParam)
	{
		// enabled is set only for protocol version 2.
		if (ConnectionManager2.protocolVersion == 2) enabled = true;
		command = cmd;
		subCommand = subCmd;
		payload = addParam;		
	}
	
	public RemoteMessage(byte cmd, byte subCmd, byte[] addParam, long timeout)
	{
		timeoutMillis = timeout;
		
		if (ConnectionManager2.protocolVersion == 2) enabled = true;
		else enabled = false;
		command = cmd;
		subCommand = subCmd;
		payload = addParam;		
	}

	public RemoteMessage(byte[] data)
	{
		ArrayByte received = new ArrayByte(data);
		if (received.checkCrc())
		{
			received.setPosition(0);
			// The payload ends at the length in the header, not at the end of the receive buffer.
			int payloadLength = Math.min((received.readShort() & 0xFFFF) - 10, received.length() - 10);
			received.setPosition(4);
			command = received.readByte();
			subCommand = received.readByte();
			received.readInt();
			if (payloadLength > 0)
			{
				byte[] newBuf = new byte[payloadLength];
				received.read(newBuf);
				payload = newBuf;
			}
		}
		else
		{
			// A failed CRC marks the message with -1 as command and subcommand and leaves payload
			// null.
			command = -1;
			subCommand = -1;
		}
	}
	
	public byte[] toBytes()
	{
		ArrayByte array = new ArrayByte();
			
		array.writeShort(0);
		array.writeShort(0);
		array.writeByte(command);
		array.writeByte(subCommand);
		// The cast keeps only the low 32 bits of the clock.
		array.writeInt( (int)System.currentTimeMillis() );
		
		array.write(payload);
		array.UpdateCrc();
		
		return array.getData();
	}

	public void setTarget(InetAddress to, int portNum)
	{
		address = to;
		port = portNum;
	}
}
