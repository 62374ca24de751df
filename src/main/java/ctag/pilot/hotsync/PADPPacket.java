package ctag.pilot.hotsync;

import ctag.types.ByteBuffer;

/**
 * PADP paket format<br>
 *
 */
class  PADPPacket {
	// Constants
	public final static int HEADER_SIZEINBYTES = 4; 
	/** HEADER_SIZEINBYTES <br> */
 
	// Packet Type
        byte type  = PAD_DATA;
	/** type  <br> */

        byte flags = (byte) 0xC0;
	/** flags  <br> */
        
        public  int  sizeOrOffset =  0;
	/** sizeOrOffset <br> */
        
	// PADP packet types
	public final static byte PAD_DATA 	=(byte) 1;
	/** PAD_DATA <br> */
        public final static byte PAD_ACK 	=(byte) 2;
	/** PAD_ACK <br> */
        public final static byte PAD_TICKLE 	=(byte) 4;
	/** PAD_TICKLE <br> */
        public final static byte PAD_ABORT 	=(byte) 8;
	/** PAD_ABORT <br> */
        
	
	// PADP header flags
	public final static byte PAD_HDR_FLAG_LONGHDR =(byte) 16;
	/** PAD_HDR_FLAG_LONGHDR <br> */
        public final static byte PAD_HDR_FLAG_ERRNOMEM =(byte) 32;
	/** PAD_HDR_FLAG_ERRNOMEM <br> */
        public final static byte PAD_HDR_FLAG_FIRST =(byte) 128;
	/** PAD_HDR_FLAG_FIRST <br> */
        public final static byte PAD_HDR_FLAG_LAST =(byte) 64;
	/** PAD_HDR_FLAG_LAST <br> */


	// Body of PADP is body of SLP
        ByteBuffer bodyPacket = null;
	/** bodyPacket <br> */

	/**
	 * checks whether the body holds a CMP packet <br>
	 * @return true if the first body byte is a CMP packet type <br>
	 */
	public boolean containsCmpPacket() {
		// A bodiless packet, such as an acknowledge, never counts as CMP.
		if (this.bodyPacket == null) {
			return false;			
		}
		// The first body byte is compared unsigned, so 0x80 and above never count as CMP.
		if ( (bodyPacket.getByte(0) & 0xFF) < 0x10) {
			// CMP packet types are below 0x10
			return true;
		}	return false;
		
	} // containsCmpPacket
	
	public void dumpOut() {
		if (JSync.isDebug) {
			JSync.debugln("PADP: ");
			this.toBuffer().dumpOut();
		}	
	} // dumpOut
	
	public void fromBuffer(ByteBuffer buf) {
		this.type = buf.getByte(0);
		this.flags = buf.getByte(1);
		// Read unsigned: 0xFFFF gives 65535, not -1.
		this.sizeOrOffset = buf.getShort(2) & 0xFFFF;
		
		// Bytes after an acknowledge header are dropped.
		if (! this.isAcknoledge() ) {
			this.bodyPacket = buf.getBuffer(HEADER_SIZEINBYTES, buf.getLength() - HEADER_SIZEINBYTES);
		} else {
			this.bodyPacket = null; // Acknoledge frames have no body
		} // else
		
		
	} //fromBuffer
	
	public  PADPPacket  fromCMPPacket(CMPPacket cmpPacketI) {
		// generate complete padp packet from CMP packet
		this.type = PAD_DATA;
		// FIRST|LAST: a CMP packet always travels unfragmented.
		this.flags = (byte) 0xC0;
		this.sizeOrOffset = 10;
		this.bodyPacket = cmpPacketI.toBuffer();
		return this;
		
	} // fromCMPPacket
	
	/**
	 * builds an abort packet <br>
	 * @return abort packet <br>
	 */
	public static PADPPacket getAbortPacket() {
		PADPPacket retVal = new PADPPacket();
		retVal.type = PAD_ABORT;
		retVal.flags = (byte) 0xC0;
		retVal.sizeOrOffset = 10;
		return retVal;
	} // getAbortPacket	

	/**
	 * builds the acknowledge packet for this packet <br>
	 * @return acknowledge packet <br>
	 */
	public PADPPacket getAcknowledge() {
		PADPPacket retVal = new PADPPacket();
		retVal.type = PAD_ACK;
		// The acknowledge echoes the flags and size/offset of the packet it answers, and has no
		// body.
		retVal.flags = this.flags;
		retVal.sizeOrOffset = this.sizeOrOffset; 
		retVal.bodyPacket = null;
		return retVal;
		
	} // getAcknowledge

public ByteBuffer getBody() {
	return this.bodyPacket;
}

	
	public boolean isAcknoledge() {
		if (this.type == PAD_ACK) {
			return true;
		} return false;
	} // isAcknoledge
	
        public boolean isTickle() {
                if (this.type == PAD_TICKLE) return true;
                return false;
	} // isTickle
	
	public void setBody(ByteBuffer body) {
		this.bodyPacket = body;
		// This overwrites sizeOrOffset. Callers that need an offset or total length must set it
		// afterwards.
		this.sizeOrOffset = body.getLength();
		
	} // setBody

	public  ByteBuffer toBuffer() {
		// The layout is type, flags, 16-bit sizeOrOffset, then the body if present: 4 header bytes
		// plus the body.
		ByteBuffer retVal = new ByteBuffer(1);
		retVal.appendByte(this.type);
		retVal.appendByte(this.flags);
		retVal.appendShort(this.sizeOrOffset);
		if (this.bodyPacket != null ) {
			retVal.appendBuffer( bodyPacket );
		} // if
		return retVal;
		
	} // toBuffer	
} // PADP Packet
