package ctag.pilot.hotsync;

import ctag.types.ByteBuffer;

import java.io.IOException;

/**
 * This class ist for Layer 3(PADP) of the hotsync protocol stack 
 * @see ctag.pilot.hotsync.Layer2<br>
 *
 */
class Layer3 {
	private boolean portIsOpen = false;
	private int commVersion = 0 ;
	
	private Layer2 layer2; 
	/** layer2 object <br> */
	private TickleSender tickleSender = null; 
	/** tickleSender object <br> */
        
	/**
	 * gets a DLPPacket (after HandShake) <br>
	 * @return DLPPacket <br>
	 * @throws PilotDeadException  <br>
	 * @throws ProtocolStackException <br>
	 */
	public DLPPacket getPacket()
	throws PilotDeadException,ProtocolStackException  {

		PADPPacket p = null;
		DLPPacket  DLPRetPacket = new DLPPacket();	
		p = layer2.getPacket();

		if( p.containsCmpPacket() ) {
			JSync.debugln("PADP Packet contains a CMPPacket!");
			throw new ProtocolStackException("Receiving a CMP-Packet, but a DLP-Packet was expected!");
		} //if (cmp packet)

		// 0xC0 is FIRST|LAST (128|64): the body is one complete DLP packet. Any other value starts
		// a fragment sequence.
		if(p.flags != (byte) 0xc0 ) {
			JSync.debugln("PADP Packet contains a DLPPacket-Fragment!");

			// Handle multiple packet reception
			int anzPacketFragments = (p.sizeOrOffset + 1023) / 1024;
			// The first fragment's sizeOrOffset holds the total length, so this counts 1024-byte
			// slots. For example, 2500 bytes gives (2500+1023)/1024 = 3 slots, 2048 bytes 2.
			boolean[] vPack = new boolean[anzPacketFragments];
			for (int i1=0;i1<anzPacketFragments;i1++) 
				vPack[i1]=false;
			ByteBuffer b = new  ByteBuffer( (p.sizeOrOffset/ByteBuffer.PAGE_SIZE)+1 );
			b.setBuffer(0,p.getBody());
			vPack[0] = true;
			PADPPacket temp = null;
			do {
				temp = layer2.getPacket();
				// An offset outside the expected slots is rejected here, before it is used to
				// index vPack.
				if(temp.sizeOrOffset < 0 || (temp.sizeOrOffset/1024) >= anzPacketFragments)
					throw new ProtocolStackException("DLP-Packet-Fragment offset out of range!");
				// Flags 0x00 mark a middle fragment. The loop ends on the first packet with any
				// other flags, which is taken as the last fragment.
				if(temp.flags == (byte) 0x00 ) {
					b.setBuffer(temp.sizeOrOffset,temp.getBody());
					vPack[(temp.sizeOrOffset/1024)]  = true;
				}
			} while(temp.flags == (byte) 0x00);
			// The last fragment is stored here, because the loop body stores only 0x00-flag
			// fragments.
			b.setBuffer(temp.sizeOrOffset,temp.getBody());
			vPack[(temp.sizeOrOffset/1024)]  = true;

			// End Handle multiple packet reception			

			int fehler = 0;
			// Every 1024-byte slot must have been seen, or the whole packet is refused.
			for (int i1=0;i1<anzPacketFragments;i1++) 
				if(vPack[i1] == false)
					fehler = -1;

			if(fehler == 0) {
				DLPRetPacket.fromBuffer(b);
				return DLPRetPacket;
			}
			else
				throw new ProtocolStackException("One or more DLP-Packet-Fragments not received!");
		
		} 
		else { //if(loop)
			JSync.debugln("PADP Packet contains a whole DLPPacket!");
			ByteBuffer b = p.getBody();
			if (b == null) JSync.debug("BB ist null !!!");
			DLPRetPacket.fromBuffer( b );
			return DLPRetPacket;
		} //eles (loop) <-> (whole packet)

	} //getPacket()
	
/** 
 * get if port is open <br>
 * @return true if port is open <br>
 */
public boolean getPortIsOpen() {
	return portIsOpen;
}
/** 
 * get hotsync version <br>
 * @return hotsync version <br>
 */
public int getVersion() {
	return commVersion; 
}
	
/**  
 * close port <br>
 */
public void portClose() {
	// Layer2 is closed only if it was opened here. The flag is cleared anyway, so repeated calls
	// are harmless.
	if(portIsOpen)
		layer2.portClose();
	portIsOpen = false;
}
	
/**
 * open com port <br>
 * @param port COM port string (e.g. COM1) <br>
 * @param baud baudrate <br>
 */
public void portOpen(String port, int baud)
throws IOException  {
	// A second open is ignored, so the port and baud of a later call are not applied.
	if(portIsOpen == true) return;
	layer2.portOpen(port, baud);
	portIsOpen = true;
} //open
	
/**
 * sends the CMP init packet and changes the baudrate <br>
 * @param baud baudrate <br>
 * @throws PilotDeadException  <br>
 * @throws ProtocolStackException  <br>
 */	
public void sendCmpInit( int baud ) 
throws PilotDeadException, ProtocolStackException {

	PADPPacket padpPacketX = new PADPPacket();

	JSync.debugln("Sending CMP Init (changes baud) ...");
	padpPacketX = padpPacketX.fromCMPPacket (CMPPacket.getInitPacket( baud) );
	
	try {
		layer2.sendPacket( padpPacketX );
		// The baud change follows the init packet, which must still go out at the old rate.
		layer2.portChangeBaud( baud); 
	}
	catch (PilotDeadException ex) {
		ex.printStackTrace();
		// A PilotDeadException from either step reaches the caller as a ProtocolStackException.
		throw new ProtocolStackException("ERROR during sending CMP-Init.");
	}

	JSync.debugln("HotSync-Handshake: complete!");
}
	
/**
 * send DLPPacket <br>
 * @param inPacket <br>
 * @throws PilotDeadException <br>
 * @throws ProtocolStackException <br>
 */
public void sendPacket(DLPPacket inPacket) 
throws PilotDeadException, ProtocolStackException {
	
	if( portIsOpen == false )
		throw new ProtocolStackException("No connection to Pilot !!!");

	PADPPacket p = new PADPPacket();

	ByteBuffer b = inPacket.toBuffer();

	 // Packet doesn´t fit in one SLP Packet
	if( b.getLength() > 1024 ) {
		JSync.debug("PADP Packet doesn\u00eft fit in one SLP Packet -> Building Fragments: ");
		// Fragments are 1024 bytes. For example, 2500 bytes go as 0..1023 with FIRST (-128 =
		// 0x80), then 1024..2047 with flags 0, then 452 bytes with LAST (64).
		int bsSend=1024, posBuffer = 0;
		
		// First Packet
		p.flags=PADPPacket.PAD_HDR_FLAG_FIRST;

		p.setBody( b.getBuffer( posBuffer, bsSend ) );
		// This must come after setBody, which overwrites sizeOrOffset with the body length. The
		// first fragment carries the total length.
		p.sizeOrOffset = (short) (b.getLength() & 0xffff);
		JSync.debug("*");
		layer2.sendPacket(p);
		posBuffer += bsSend;
		p.flags=0;
		
		while(posBuffer < b.getLength() ) {
			if((posBuffer + bsSend) >= b.getLength() ) {
				bsSend = b.getLength() - posBuffer;
				p.flags = PADPPacket.PAD_HDR_FLAG_LAST;
				JSync.debug("last Fragment" + posBuffer);
			}
			p.setBody( b.getBuffer( posBuffer, bsSend ) );
			// Set after setBody for the same reason: later fragments carry their byte offset.
			p.sizeOrOffset = posBuffer;
			
			posBuffer += bsSend;
			JSync.debug("*");
			layer2.sendPacket(p);
		} //while
	} //if (greater than one packet)
	else { 
		JSync.debugln("PADP Packet fits in one SLP Packet");
		p.setBody( b );
		layer2.sendPacket(p);
	} //else(loop)
	
} //sendPacket()


/**
 * start tickle thread <br>
 */
public void startTickles() {
	// At most one tickle thread runs, and only while the port is open.
	if( portIsOpen && tickleSender == null) {
			tickleSender = new TickleSender(layer2);
			tickleSender.start();
		JSync.debugln("After l3.stopTickles: ts.start");
		}
	
	return;
}
	
/**
 * stop tickle thread <br>
 */
public void stopTickles() {
	
	if( tickleSender == null || tickleSender.isAlive() == false) return;
	tickleSender.requestStop();
	try {
	    // Polls every 500 ms until the thread ends. An interrupt ends the wait, and the reference
	    // is cleared either way.
	    while(tickleSender.isAlive()) {
		Thread.currentThread().sleep( 500 );
	    }
	}
	catch (InterruptedException ex) {
    	}

	tickleSender = null;
	JSync.debugln("After l3.stopTickles");
	
}
	
public Layer3() {	
	// Each Layer3 owns its own Layer2.
	layer2 = new Layer2 ();
} //Init()

	
/**
 * waits for the CMP wakeup packet of the Pilot <br>
 * @return (int)cmpPackWB.baudRate : baud rate <br>
 * @throws ProtocolStackException  <br>
 * @throws PilotDeadException  <br>
 */	
public int waitingForWakeup()
throws ProtocolStackException, PilotDeadException {
	PADPPacket padPack = null;
	CMPPacket cmpPackWB = new CMPPacket();
	boolean waitForWB = true;
	int errorRetryMax = 5, errorCount = 0;
	int pilotDeadErrorMax = 5, pilotDeadErrorCount = 0;

	JSync.debugln("Waiting for WAKEUP ...");
	// The loop ends only on CMP type 1, and other CMP types are skipped uncounted. The fifth
	// non-CMP packet throws; five PilotDeadExceptions are tolerated and the sixth is thrown.
	while(waitForWB) {
		try {
			padPack = layer2.getPacket();
			if( padPack.containsCmpPacket() ) {
				cmpPackWB.fromBuffer( padPack.getBody() );
				
				if(cmpPackWB.type == CMPPacket.CMP_WAKEUP)
					waitForWB = false;
		   	}
			else { // CMP not containing
				errorCount++;
				if (errorCount >= errorRetryMax) {
					JSync.debugln("ERROR during waitingForWakeup().");
					throw new ProtocolStackException("5 ERRORs during waitingForWakeup().");
				}	      			
	   		}
		} catch (PilotDeadException ex) {
				pilotDeadErrorCount++;
				if (pilotDeadErrorCount > pilotDeadErrorMax) {
					throw new PilotDeadException("PilotDead: 6 times during Wakeup.");
				} //if
			} //catch
	} //while


	commVersion = cmpPackWB.commVersion;	
	return cmpPackWB.baudRate;

} //waitingForWakeup()
	
	
} // Layer3
