/*
 * Models the CMP packet exchanged when a connection starts: a type, flags, a version and a baud
 * rate. Factory methods build init and abort packets, and toBuffer writes the fields at fixed
 * offsets that fromBuffer reads back. dumpOut prints the serialized form only when JSync debugging
 * is on.
 */
package ctag.pilot.hotsync;

import ctag.types.ByteBuffer;

class CMPPacket
{
	byte 	type;
	byte 	flags;
	int 	commVersion;
	int 	baudRate;

	public static final byte CMP_WAKEUP = 1;
	public static final byte CMP_INIT = 2;
	public static final byte CMP_ABORT = 3;
	
/*********************************************************
*
*  public i-fcts
*
*********************************************************/
	public void dumpOut() 
	{
		if (JSync.isDebug)
		{
			JSync.debugln("CMP: ");
			toBuffer().dumpOut();
		}
	}
	
	public void fromBuffer(ByteBuffer buffer)
	{
		type = buffer.getByte(0);
		flags = buffer.getByte(1);
		// Reads the version as four decimal digits: bytes 1, 1, 0, 0 give 1100.
		commVersion = 1000 * buffer.getByte(2) + 100 * buffer.getByte(3) + 10 * buffer.getByte(4) + buffer.getByte(5);
		baudRate = buffer.getInt(6);
	}

	public static CMPPacket getAbortPacket()
	{
		CMPPacket ret=new CMPPacket();
		ret.type=CMP_ABORT;
		ret.flags=(byte) 0x80;
		ret.commVersion=0;
		ret.baudRate=0;
		return ret;
	}

	public static CMPPacket getInitPacket(int baud)
	{
		CMPPacket ret=new CMPPacket();
		ret.type=CMP_INIT;
		ret.flags=0x00;	
		ret.commVersion=0;
		ret.baudRate=baud;
		// A baud rate other than 9600 or 0 sets flag 0x80: 57600 gives 0x80, while 9600 gives
		// 0x00.
		if (baud!=9600 && baud!=0) ret.flags=(byte)0x80;
		return ret;
	}

	public ByteBuffer toBuffer()
	{
		ByteBuffer buffer = new ByteBuffer(1);
		buffer.setByte(0, type);
		buffer.setByte(1, flags);
		// The version bytes are written as 1, 1, 0, 0 whatever commVersion holds, so parsing this
		// buffer yields 1100.
		buffer.setByte(2, (byte) 1);
		buffer.setByte(3, (byte) 1);
		buffer.setByte(4, (byte) 0);
		buffer.setByte(5, (byte) 0);
		buffer.setInt(6, baudRate);
		return buffer;
	}

/*********************************************************
*
*  Konstruktor
*
*********************************************************/
	public CMPPacket()
	{
	}
}
