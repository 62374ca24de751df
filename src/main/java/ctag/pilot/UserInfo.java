/*
 * Holds a device's user record and converts it to and from a ByteBuffer at fixed offsets. The
 * layout is three ints, two dates, two length bytes, and then the name and password bytes.
 */
package ctag.pilot;

import ctag.types.ByteBuffer;

//------------------------------------------------------------------------------
/**
 * Klasse, welche einen UserInfo-Satz in einen Pilot beschreibt, 
 * respektive ausliest.<p>
 */
public class UserInfo {

    protected int userID;
    protected int viewerID;
    public int lastSyncPC;
    protected PilotDate succSyncDate;
    protected PilotDate lastSyncDate;
    protected String userName;
    protected String passWord;

//------------------------------------------------------------------------------
/**
 * Konstruktor<p>
 */
public UserInfo() {
 // Empty strings and fresh dates let toString and toBuffer run before fromBuffer fills anything.
 userID = 0;
 viewerID = 0;
 lastSyncPC = 0;
 succSyncDate = new PilotDate();
 lastSyncDate = new PilotDate();
 userName = new String();
 passWord = new String();
} 
 
//------------------------------------------------------------------------------
/**
 * Ausfuellen des Records aus der Struktur.<p>
 *
 */
public void fromBuffer(ByteBuffer b) {
  // The ints sit at 0, 4 and 8, and the two dates start 8 bytes apart at 12 and 20.
  userID = b.getInt(0);
  viewerID = b.getInt(4);
  lastSyncPC = b.getInt(8);
  succSyncDate.fromBuffer(b, 12);
  lastSyncDate.fromBuffer(b, 20);
  // Masking with 0xff turns the signed byte into a length from 0 to 255.
  int nameLength = b.getByte(28) & 0xff;
  int passwordLength = b.getByte(29) & 0xff;
  userName = b.getString(30);
  // The password is found by its length byte, not by a terminator; with a name length of 5 it
  // starts at 35.
  passWord = new String(b.getData(30 + nameLength, passwordLength));
}


//------------------------------------------------------------------------------
/**
 * Ausfuellen der Struktur aus dem Record.<p>
 *
 */
public ByteBuffer toBuffer() {
  ByteBuffer b = new ByteBuffer(1);
  b.appendInt(userID)
   .appendInt(viewerID)
   .appendInt(lastSyncPC)
   .appendBuffer(lastSyncDate.toBuffer())
   .appendByte(0xff)
   .appendByte(userName.length())
   .appendString(userName);
  return b;
}

@Override
public java.lang.String toString() {
  return new StringBuffer("[UserInfo;")
                 .append(userID).append(";")
                 .append(viewerID).append(";")
                 .append(lastSyncPC).append(";")
                 .append(succSyncDate).append(lastSyncDate)
                 .append(userName).append("]").toString();
}


//==============================================================================

}
