/*
 * Serial framing layer for SLP packets. A byte buffer held in a field collects port bytes across
 * calls. getPacket searches that buffer for the preamble, checks the header checksum, then reads
 * the body and CRC, and returns only a packet that passes both checks and is not a loopback.
 * sendPacket serializes a packet, writes it and flushes the port. portOpen must run before any
 * read or write, since the port field is set only there.
 */
package ctag.pilot.hotsync;

import ctag.comm.BaseSerialPort;
import ctag.comm.SimpleSerialPortx;
import ctag.types.ByteBuffer;

import java.io.IOException;

/**
 * Layer1
 */
class Layer1 {
  BaseSerialPort com_port;
  /**
   * Holds received bytes not yet consumed; bytes left over after one packet stay here for the next
   * getPacket call.
   */
  ByteBuffer byteB = new ByteBuffer(2);

  /*********************************************************
   *
   *  public i-fcts
   *
   *********************************************************/
  public SLPPacket getPacket() throws TimeOutException {
    int state = -1;
    SLPPacket slpPacket = null;
    JSync.debug("Reading new SLP " + byteB.getLength());
    while (slpPacket == null) {
      portRead(SLPPacket.HEADER_SIZEINBYTES);
      JSync.debug("->" + byteB.getLength() + " ... ");
      int i = byteB.findFirst(SLPPacket.PREAMBLE);
      if (i == -1) // no preamble found
      {
        JSync.debugln("No PREAMBLE found!");

        byteB.dumpOut();
        // Keeps only the last two bytes, so that a preamble split across two reads can still be
        // matched.
        if (byteB.getLength() > 2)
          byteB = byteB.cutFirst(byteB.getLength() - 2);
      } else
        // preamble found
      {
        byteB = byteB.cutFirst(i); // cut data until PREAMBLE
        // cut PREAMBLE
        byteB.clearBytes(0, 3);
        JSync.debug("Header ");
        portRead(SLPPacket.HEADER_SIZEINBYTES);
        JSync.debug(" ... ");
        slpPacket = new SLPPacket();
        slpPacket.headerFromBuffer(byteB, 0);
        // A header checksum mismatch drops the packet, and the loop searches again.
        if (slpPacket.calcHeaderCheckSum() != slpPacket.checkSum) {
          slpPacket = null;
        } else // Header-InformationOK
        {
          JSync.debug("Body ");
          // For a 10-byte body this waits until the buffer holds the header plus 12 bytes.
          portRead(SLPPacket.HEADER_SIZEINBYTES + slpPacket.getBodySize() + 2); // HEADER+Body+CRCLEN
          JSync.debug(" ... ");
          slpPacket.bodyAndCrcFromBuffer(byteB, SLPPacket.HEADER_SIZEINBYTES);
          JSync.debugln("complete!");
          if (slpPacket.calcCrcCheckSum() != slpPacket.crcCheckSum) {
            slpPacket.dumpOut();
            slpPacket = null;
            JSync.debugln("Wrong CRC!");
          } else {
            // Only after both checks pass are the packet's bytes removed, so any bytes that follow
            // stay buffered.
            byteB = byteB.cutFirst(SLPPacket.HEADER_SIZEINBYTES + slpPacket.getBodySize() + 2);
            if (slpPacket.isLoopBack()) {
              JSync.debugln("LoopBack -> Ignoring !!");
              slpPacket = null;
            }

          }
        }
      }
    } //while
    JSync.debug("Received ");
    slpPacket.dumpOut();
    return slpPacket;
  }

  /**
   * Any port failure is printed and reported as PilotDeadException.
   */
  public void portChangeBaud(int newbaud) throws PilotDeadException {
    try {
      com_port.changeBaud(newbaud);
    } catch (Exception e) {
      e.printStackTrace();
      throw new PilotDeadException("portChangeBaud.");
    }
  }

  public void portClose() {
    try {
      com_port.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  public void portOpen(String portString, int portSpeed) throws java.io.IOException {
    com_port = new SimpleSerialPortx(portString, portSpeed);
    if (com_port == null)
      throw new java.io.IOException("no port available!");
  }

  /*********************************************************
   *
   *  private i-fcts
   *
   *********************************************************/
  private void portRead(int len) throws TimeOutException {
    // Waits until the buffer holds len bytes, counting leftovers. Idle polls and read errors use
    // up the timeout: 400 polls of 25 ms is about 10 s of silence. All available bytes are read,
    // even beyond len. Read errors are printed.
    int data = byteB.getLength();
    int timeout = 400;
    while (timeout > 0 && data < len) {
      try {
        if (com_port.dataAvailable() > 0) {
          while (com_port.dataAvailable() > 0) {
            byteB.appendByte((int) com_port.readByte());
            data++;
          }
        } else {
          timeout--;
          try {
            Thread.sleep(25);
          } catch (InterruptedException e) {
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        timeout--;
      }
    }

    if (data < len)
      throw new TimeOutException("[Layer1.portRead()]Not enough data from Buffer!");
  }

  private void portWrite(byte data) throws PilotDeadException {
    try {
      com_port.writeByte(data);
    } catch (Exception e) {
      e.printStackTrace();
      throw new PilotDeadException("portWrite.");
    }
  }

  /**
   * Writes the whole serialized packet and flushes, so it goes out at once; any failure becomes
   * PilotDeadException.
   */
  private void portWrite(ByteBuffer data) throws PilotDeadException {
    try {
      com_port.writeData(data.getData());
      com_port.flush();
    } catch (Exception e) {
      e.printStackTrace();
      throw new PilotDeadException("portWrite.");
    }
  }

  public void sendPacket(SLPPacket slp) throws PilotDeadException {
    JSync.debug("Send ");
    slp.dumpOut();
    portWrite(slp.toBuffer());
  }

  /*********************************************************
   *
   *  Konstruktor
   *
   *********************************************************/
  public Layer1() {
  }

}
