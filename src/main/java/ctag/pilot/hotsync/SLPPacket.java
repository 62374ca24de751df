package ctag.pilot.hotsync;

import ctag.types.ByteBuffer;

/**
 * SLP packet format <br>
 *
 */
class SLPPacket {
	
	public final static int HEADER_SIZEINBYTES = 10;
	/** HEADER_SIZEINBYTES <br> */
	
	// Constants for Packet structure
	public final static byte PREAMBLE1 	= (byte) 0xBE;
	/** Preamble1 <br> */
	public final static byte PREAMBLE2 	= (byte) 0xEF;
	/** Preamble2 <br> */
	public final static byte PREAMBLE3 	= (byte) 0xED;
	/** Preamble3 <br> */
	public final static byte[] PREAMBLE 	= {PREAMBLE1,PREAMBLE2,PREAMBLE3};
	/** PREAMBLE <br> */

	 // Header
	byte destPort;             // addressee port
	/** destPort <br> */
	byte srcPort;              // sender port
	/** srcPort <br> */
	byte type ;                // SLP packet type
	/** type <br> */
	short bodySize;              // length of the body
	/** bodySize <br> */
	int transId ;              // transaction id
	/** transId <br> */
	byte checkSum;             // of header
	/** checkSum <br> */
	        

	// SLP packet types
	public final static byte SLP_PKT_TYPE_SYSTEM  	= (byte) 0;
	/** SLP packet type system <br> */
	public final static byte SLP_PKT_TYPE_PAD  		= (byte) 2;
	/** SLP packet type PAD <br> */
	public final static byte SLP_PKT_TYPE_LOOPBACKTEST  = (byte) 3;
	/** SLP packet type loopback test <br> */

	// SLP packet body
	ByteBuffer bodyPacket = null;
	/** bodyPacket <br> */

	// SLP packet checksum
	short crcCheckSum = 0;
	/** crcCheckSum <br> */
	
	/** constructor <br> */
        public SLPPacket() {
                // Defaults are port 3 both ways and type 2 (PAD).
                this.destPort = 3;
                this.srcPort  = 3;
                this.type     = SLP_PKT_TYPE_PAD;
                this.bodySize    = 0;
                // The id is copied from the static counter at construction. Call nextTransID
                // before creating a packet that needs a new id.
                this.transId  = SLPPacket.cTransId;
                this.checkSum = 0;

        } //Init
	
        // transaction id, increments per packet
        private static int cTransId = 1;
	/** transaction id, increments per packet <br> */

        // supply valid ports to be used for connections
        private static byte stDestPort = 3;

        private static byte stSrcPort  = 3;

        private static boolean stPortIsSet = false;
	
/**
 * 
 * @param inBuf               buffer <br>
 * @param offset              offset of body <br>
 */	
public void bodyAndCrcFromBuffer(ByteBuffer inBuf, int offset) {
        // The header must be read first, since the body length comes from it. The CRC is the two
        // bytes right after the body.
        this.bodyPacket = inBuf.getBuffer(offset, this.getBodySize() );
        this.crcCheckSum = inBuf.getShort(offset + this.getBodySize() );

} //bodyAndCrcFromBuffer
	
/**
 * calculate crc check sum <br>
 * @return calculated crc check sum <br>
 */			
public short calcCrcCheckSum() {
	short s;
	ByteBuffer b = this.toBuffer();
	// The CRC covers the whole serialized packet, preamble included, except its own last two
	// bytes.
	s = b.crc16( 0, b.getLength()-2);
	return s;
} //calcCrcCheckSum
	
	
/**
 * 
 * @return calculated header checksum <br>
 */
public byte calcHeaderCheckSum() {
        
	byte ret = 0;
	// The byte sum wraps modulo 256. Only the low byte of transId contributes.
	ret += destPort & 0xFF;
	ret += srcPort  & 0xFF;
	ret += type     & 0xFF;
	ret += bodySize    & 0xFF;
	ret += (bodySize>>8) & 0xFF;
	ret += transId  & 0xFF;

	// The three preamble bytes are summed too.
	ret += PREAMBLE1 + PREAMBLE2 + PREAMBLE3;

	return ret;
} //calcHeaderCheckSum


/**
 * dump out buffer <br>
 */
public void  dumpOut() {

	if (JSync.isDebug) {
        	JSync.debugln("SLP: ");
	        this.toBuffer().dumpOut();
   	}
} //dumpOut

public ByteBuffer getBody() {
        return this.bodyPacket;
}

/**
 * 
 * @return body size as unsigned value <br>
 */
public int getBodySize() {
	// For example, a stored -1 reads as 65535.
	return (bodySize & 0xFFFF);
}

/**
 * reads the header fields; the first header read sets the static ports <br>
 * @param pInputBuffer
 * @param offset
 */
public  void headerFromBuffer(ByteBuffer pInputBuffer, int offset) {

        this.destPort  = pInputBuffer.getByte(offset + 3);
        this.srcPort   = pInputBuffer.getByte(offset + 4);
        this.type      = pInputBuffer.getByte(offset + 5);
        this.bodySize  = pInputBuffer.getShort(offset + 6);
        // The transaction id is one unsigned byte, 0..255.
        this.transId   = pInputBuffer.getByte(offset + 8) & 0xFF;
        this.checkSum  = pInputBuffer.getByte(offset + 9);

        // The ports are latched from the first header ever read and shared by all instances.
        // Nothing shown here resets them.
        if( SLPPacket.stPortIsSet == false ) {
                SLPPacket.stDestPort = this.destPort;
                SLPPacket.stSrcPort  = this.srcPort;

                SLPPacket.stPortIsSet = true;
        }

} //headerFromBuffer

/**
 * 
 * @return true if the body is empty or the type is loopback test <br>
 */
public boolean isLoopBack() {
        // An empty body counts as loopback, whatever the type.
        if( this.getBodySize() == 0 ) return true;
        if( this.type == SLPPacket.SLP_PKT_TYPE_LOOPBACKTEST ) return true;

        return false;

} //isLoopBack


/**
 * set next transaction ID <br>
 */
public static void nextTransID() {
	
	SLPPacket.cTransId++;
	// Ids cycle through 1..254, so 0 and 255 are never handed out.
	if (SLPPacket.cTransId >= 0xFF) SLPPacket.cTransId = 1;
	
	
} //nextTransID

/**
 * set Body <br>
 * @param bodyParapack   body <br>
 */
public void setBody(ByteBuffer bodyParapack) {
        this.bodyPacket = bodyParapack;
        // Lengths above 32767 are stored negative. getBodySize reads them back unsigned.
        this.bodySize = (short) bodyParapack.getLength();

} //setBody

public ByteBuffer toBuffer() {
        ByteBuffer pRetval=new ByteBuffer(1);
        pRetval.appendByte(SLPPacket.PREAMBLE1);
        pRetval.appendByte(SLPPacket.PREAMBLE2);
        pRetval.appendByte(SLPPacket.PREAMBLE3);

        // Three preamble bytes and seven header bytes make the 10-byte header
        // (HEADER_SIZEINBYTES), followed by the body and a 2-byte CRC.
        pRetval.appendByte(this.destPort)
               .appendByte(this.srcPort)
               .appendByte(this.type)
               .appendShort(this.bodySize)
               .appendByte(this.transId)
               .appendByte(this.checkSum)

               .appendBuffer(this.bodyPacket)
               .appendShort(this.crcCheckSum);

        return pRetval;

} //toBuffer
	
	
} // SLPPacket
