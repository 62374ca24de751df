/*
 * Reliable packet layer on top of Layer1, in which PADP packets travel as the bodies of SLP
 * packets. sendPacket wraps a packet, sends it and waits for a matching acknowledge, resending up
 * to five times. getPacket skips tickle packets and sends an acknowledge for each non-acknowledge
 * packet it returns. Opening, closing and baud changes pass straight through to Layer1, and
 * portOpen must run before any sending or receiving.
 */
package ctag.pilot.hotsync;

import java.io.IOException;

/**
 * Layer2
 */

class Layer2 {

   /*********************************************************
    *
    *  public i-fcts
    *
    *********************************************************/
	private Layer1 layer1;

	/**
	 * Reads packets until one is not a tickle. That packet counts as the acknowledge for padp only
	 * if it is an acknowledge and its flags and sizeOrOffset equal padp's. A timeout becomes
	 * PilotDeadException, which also leaves the retry loop in sendPacket.
	 */
	private boolean getAcknowledge(PADPPacket padp) throws PilotDeadException
	{
		SLPPacket slp;
		PADPPacket padpret = new PADPPacket();
		do {
			try {
				slp = layer1.getPacket();
			} catch (TimeOutException e) {
				e.printStackTrace();
				throw new PilotDeadException("No acknoledge from pilot received!");
			}
			padpret.fromBuffer(slp.getBody());
		} while (padpret.isTickle());
		if (padpret.isAcknoledge() && padpret.flags == padp.flags && padpret.sizeOrOffset == padp.sizeOrOffset)
		{
			JSync.debugln("- Acknoledged! ");
			return true;
		}
		// On a mismatch, debug output is switched on to dump both packets and then set to false,
		// whatever its earlier value was.
		JSync.isDebug = true;
		JSync.debugln("Acknoledge-Packet: ");
		padpret.dumpOut();
		JSync.debugln("Packet: ");
		padp.dumpOut();
		JSync.isDebug = false;
		return false;
	}

	public PADPPacket getPacket() throws PilotDeadException
	{
		SLPPacket slp;
		PADPPacket padp = new PADPPacket();
		do {
			try {
				slp = layer1.getPacket();
			} catch (TimeOutException e) {
				throw new PilotDeadException("layer2.getPacket(): Timeout in Layer1");
			}
			JSync.debugln("layer2.getPacket():SLPPacket received!");
			padp.fromBuffer(slp.getBody());
			JSync.debugln("SLP Packet -> PADP Packet (transformed) ");
		} while (padp.isTickle());
		if (!padp.isAcknoledge())
		{
			JSync.debugln("");
			JSync.debugln("Sending a Acknoledge : ");
			// The acknowledge reuses the transId of the SLP packet just received.
			sendAcknowledge(padp, slp.transId);
		}
		return padp;
	}


	public void portChangeBaud(int newbaud) throws PilotDeadException
	{
		layer1.portChangeBaud(newbaud);

	}

	public void portClose()
	{
		layer1.portClose();

	}

	public void portOpen(String portString, int portSpeed) throws IOException
	{
		layer1.portOpen(portString, portSpeed);
	}

	static final int SEND_RETRIES = 5;

	private void sendAcknowledge(PADPPacket padp, int transID) throws PilotDeadException
	{
		// Sends an acknoledge to the pilot
		SLPPacket slp = new SLPPacket();
		// Both checksums are computed after the body and transId are set, so they match the fields
		// that are sent.
		slp.setBody(padp.getAcknowledge().toBuffer());
		slp.transId = transID;
		slp.checkSum = slp.calcHeaderCheckSum();
		slp.crcCheckSum = slp.calcCrcCheckSum();
		layer1.sendPacket(slp);
		JSync.debugln("Acknoledge send!");
	}

	public void sendPacket(PADPPacket padpIn) throws ProtocolStackException, PilotDeadException
	{
		// SendPacket to the pilot
		// (Header for SLP-Packet must be created)
		JSync.debug("PADP Packet -> SLPPacket ");
		// nextTransID is called once per sendPacket, before the packet is built; retries resend
		// the same slpSend object unchanged.
		SLPPacket.nextTransID();
		SLPPacket slpSend = new SLPPacket();
		slpSend.setBody(padpIn.toBuffer());
		slpSend.checkSum = slpSend.calcHeaderCheckSum();
		slpSend.crcCheckSum = slpSend.calcCrcCheckSum();
		JSync.debugln("(transformed)");

		boolean retVal = false;
		int tries = SEND_RETRIES;
		JSync.debugln(" Sending SLP-Packet and waiting for Acknowledge!");
		// Sends at most SEND_RETRIES (5) times. A non-matching reply leads to a resend, while a
		// timeout throws out of the loop at once.
		while (!retVal && tries > 0)
		{
			layer1.sendPacket(slpSend);
			retVal = getAcknowledge(padpIn);
			tries--;
		}
		// After five non-matching replies the send is abandoned with ProtocolStackException.
		if (!retVal)
		{
			throw new ProtocolStackException("Layer2.sendPacket() No Acknowledge on packet!");
		}
	}

	/**
	 * A tickle is sent once, and no acknowledge is awaited.
	 */
	public void sendTickle() throws PilotDeadException
	{
		// Sends a tickle packet to the pilot
		PADPPacket padpIn = new PADPPacket();
		padpIn.type = PADPPacket.PAD_TICKLE;
		SLPPacket slpSend = new SLPPacket();
		slpSend.setBody(padpIn.toBuffer());
		slpSend.checkSum = slpSend.calcHeaderCheckSum();
		slpSend.crcCheckSum = slpSend.calcCrcCheckSum();

		JSync.debugln("Sending PADP-Tickle.");
		layer1.sendPacket(slpSend);
	}

   /*********************************************************
    *
    *  Konstruktor
    *
    *********************************************************/
	public Layer2()
	{
		layer1 = new Layer1();
	}
}
