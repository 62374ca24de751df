/*
 * Models a DLP packet: an id, an argument count, an error code present only when the id's high bit
 * is set, and one argument whose header form depends on its size. The constructor picks a TINY or
 * SMALL header from the data length, toBuffer writes header and data in that form, and fromBuffer
 * parses the same layout and reads only the first argument. dumpOut prints the serialized bytes
 * when debugging is on and always reports the declared and actual body sizes.
 */
package ctag.pilot.hotsync;

import ctag.types.ByteBuffer;

class DLPPacket
{

	protected static final int NONE = 0;
	protected static final int TINY = 1;
	protected static final int SMALL = 2;
	protected static final int LONG = 3;

	protected int type = 0;
	protected byte id;
	protected byte argc;
	protected short errorCode;
	protected byte argID;
	protected int argSize;
	protected ByteBuffer argData;

/*********************************************************
*
*  public i-fcts
*
*********************************************************/
	public void dumpOut() 
	{
		if (JSync.isDebug)
		{
			JSync.debugln("DLP: ");
			JSync.debugln("len = " + toBuffer().getLength());
			toBuffer().dumpOut();
		}

		JSync.debug("Bodysize set= ");
		if (isSmallArg())
		JSync.debug(argSize + "small"); else
		JSync.debug(argSize + "big");

		JSync.debug("; real=" + (getBody() == null ? 0 : getBody().getLength()));
		JSync.debugln("");
	}

	public void fromBuffer(ByteBuffer buffer)
	{
		int readpos = 0;
		id = buffer.getByte(readpos++);
		argc = buffer.getByte(readpos++);

		// A set high bit in id means a two-byte error code follows argc.
		if ((id & 0x80) == 0x80)
		{
			errorCode = buffer.getShort(readpos);
			readpos += 2;
			JSync.debugln("errorCode read " + errorCode);
		}

		// A nonzero error code or no arguments leaves the argument fields untouched. Example: the
		// bytes 10 01 20 05 followed by five data bytes give argID 0x20 with its high bit clear, a
		// size of 5 read at offset 3, and data taken from offset 4.
		if (errorCode==0 && argc > 0)
		{
			argID = buffer.getByte(readpos++);

			if ((argID & 0x80) == 0)
			{
				type = TINY;
				// The 0xFF mask reads sizes above 127 correctly, e.g. byte 0xC8 as 200 rather than
				// -56.
				argSize = buffer.getByte(readpos) & 0xFF;
				readpos += 1;
				JSync.debugln("small header : bytes=" + argSize + " readpos:" + readpos);
				argData = buffer.getBuffer(readpos, argSize);
			}
			else
			{
				type = SMALL;
				readpos += 1; // reserved !
				argSize = buffer.getShort(readpos) & 0xFFFF;
				readpos += 2;
				JSync.debugln("big header : bytes=" + argSize);
				argData = buffer.getBuffer(readpos, argSize);
			}
		}
	}

	public ByteBuffer getBody()
	{
		return argData;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * True when every bit of 0xAF is set in id, e.g. for ids 0xAF and 0xFF.
	 */
	public boolean isEndOfSynResponse()
	{
		if ((id & 0xAF) == 0xAF)
			return true;
		else
			return false;
	}

	/**
	 * True for the TINY header form, where argID's high bit is clear.
	 */
	public boolean isSmallArg()
	{
		if ((argID & 0x80) == 0)
			return true; else
			return false;
	}

	public ByteBuffer toBuffer()
	{
		ByteBuffer buffer;
		// The ByteBuffer argument is argSize / ByteBuffer.PAGE_SIZE + 1 for the two-byte size form
		// and 1 otherwise.
		if (isSmallArg() == false)
		{
			buffer = new ByteBuffer(argSize / ByteBuffer.PAGE_SIZE + 1);
		}
		else
			buffer = new ByteBuffer(1);

		buffer.appendByte(id);
		buffer.appendByte(argc);

		if ((id & 0x80) != 0)
		buffer.appendShort(errorCode);

		if (argc > 0)
		{
			buffer.appendByte(argID);
			if (type == TINY)
				buffer.appendByte(argSize); else
				if (type == SMALL)
			{
				buffer.appendByte(0);
				buffer.appendShort(argSize);
			}

			else if (type == LONG)
			System.out.println("LONG DLPPacket not supported !!!!!!!!!!!");

			buffer.appendBuffer(argData);
		}

		return buffer;
	}

/*********************************************************
*
*  Konstruktor
*
*********************************************************/
	public DLPPacket(byte id, byte argc, short errorCode, byte argID, ByteBuffer argData)
	{
		this.id = id;
		this.argc = argc;
		// The error code is kept only for ids with the high bit set, which matches where toBuffer
		// writes it and fromBuffer reads it.
		if ((this.id & 0x80) == 0x80)
			this.errorCode = errorCode; 
		else 
			this.errorCode=0;

		this.argID = argID;
		if (argData != null)
		{
			// The header form follows the data length. Up to 0xFF bytes, what its one size byte
			// holds, is TINY, with argID masked to its low six bits. Up to 0xFFFF is SMALL, with
			// the high bit set so isSmallArg is false. Anything longer is LONG.
			if (argData.getLength() < 0x100)
			{
				type = TINY;
				this.argID = (byte) (argID & 0x3F);
			}
			else if (argData.getLength() <= 0xFFFF)
			{
				type = SMALL;
				this.argID |=0x80;
			} else
			{
				type = LONG;
			}
			argSize = argData.getLength();
			this.argData = argData;
		}
		else
		{
			// Without data, argSize is 0 and type stays NONE.
			argSize = 0;
			this.argData = null;
		}
	} 
	public DLPPacket()
	{
	}
}
