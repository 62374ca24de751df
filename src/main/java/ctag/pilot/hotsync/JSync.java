package ctag.pilot.hotsync;

import ctag.config.SettingsDlg;
import ctag.pilot.DBInfo;
import ctag.pilot.PilotDate;
import ctag.pilot.Record;
import ctag.pilot.Resource;
import ctag.pilot.UserInfo;
import ctag.types.ByteBuffer;

import java.util.Properties;
import java.util.Vector;

/**
 * The desktop end of a HotSync session: the DLP functions over Layer3 <br>
 * The serial port and speed come from the settings of SettingsDlg. A function that the Pilot
 * answers with an error code returns false or -1; a link that fails ends the session with a
 * SyncException, after processAbort of the listener. <br>
 */
public class JSync {

	/** prints the packet trace to standard output when set <br> */
	public static boolean isDebug = false;

	private Layer3 fieldLayer3 = null;
	/** layer3 object <br> */
	private SyncEventListener fieldSyncListener = null;
	/** listener of the steps, the end and the abort <br> */

	/** HotSync always starts at 9600 baud <br> */
	static final int START_BAUD = 9600;

/**
 * closes the port and tells the listener that the session is aborted <br>
 * @param e the failure <br>
 * @return the exception to throw <br>
 */
private SyncException abort(Exception e) {
	getLayer3().stopTickles();
	getLayer3().portClose();
	message("HotSync aborted: " + e.getMessage());
	if (fieldSyncListener != null)
		fieldSyncListener.processAbort();
	return new SyncException(e.getMessage());
}

/**
 * sends a DLP request and returns the response <br>
 * @param function DLP function id <br>
 * @param argID argument id (0x20, 0x21 ...) <br>
 * @param arg argument data, null for none <br>
 * @return the response; its error code is 0 on success <br>
 * @throws SyncException when the link fails <br>
 */
private DLPPacket call(int function, int argID, ByteBuffer arg) throws SyncException {
	try {
		getLayer3().sendPacket(new DLPPacket((byte) function, (byte) (arg == null ? 0 : 1), (short) 0, (byte) argID, arg));
		DLPPacket response = getLayer3().getPacket();
		if (response.getErrorCode() != 0)
			debugln("DLP error " + response.getErrorCode());
		return response;
	} catch (PilotDeadException e) {
		throw abort(e);
	} catch (ProtocolStackException e) {
		throw abort(e);
	}
}

/**
 * closes a database <br>
 * @param dbHandle handle from openDB or createDB <br>
 * @return true if the Pilot closed it <br>
 */
public boolean closeDB(byte dbHandle) throws SyncException {
	return call(0x19, 0x20, new ByteBuffer(1).appendByte(dbHandle)).getErrorCode() == 0;
}

/**
 * creates a database with the name, type, creator, flags and version of dbInfo <br>
 * @return handle of the open database, or -1 <br>
 */
public byte createDB(DBInfo dbInfo) throws SyncException {
	message("Creating " + dbInfo.name + " ...");
	ByteBuffer arg = new ByteBuffer(1).appendInt(dbInfo.creatorID).appendInt(dbInfo.type)
		.appendByte(0).appendByte(0).appendShort(dbInfo.flags).appendShort(dbInfo.version)
		.appendString(dbInfo.name);
	DLPPacket response = call(0x18, 0x20, arg);
	return response.getErrorCode() == 0 ? response.getBody().getByte(0) : -1;
}

/**
 * prints to standard output when isDebug is set <br>
 */
public static void debug(String s) {
	if (isDebug)
		System.out.print(s);
}

/**
 * prints a line to standard output when isDebug is set <br>
 */
public static void debugln(String s) {
	if (isDebug)
		System.out.println(s);
}

/**
 * deletes a database <br>
 * @return true if the Pilot deleted it, false if it was not there <br>
 */
public boolean deleteDB(String name) throws SyncException {
	return call(0x1A, 0x20, new ByteBuffer(1).appendByte(0).appendByte(0).appendString(name)).getErrorCode() == 0;
}

private Layer3 getLayer3() {
	if (fieldLayer3 == null)
		fieldLayer3 = new Layer3();
	return fieldLayer3;
}

/**
 * opens the port of the settings, waits for the Pilot's wakeup and sets the speed <br>
 * @throws SyncException when the port cannot be opened or the Pilot does not answer <br>
 */
public void hotSyncBegin() throws SyncException {
	Properties settings = SettingsDlg.loadSettings();
	String port = settings.getProperty(SettingsDlg.PORT);
	try {
		message("Opening " + port + " ...");
		getLayer3().portOpen(port, START_BAUD);
		message("Waiting for the Pilot, press its HotSync button ...");
		int baud = getLayer3().waitingForWakeup();
		getLayer3().sendCmpInit(Math.min(baud, Integer.parseInt(settings.getProperty(SettingsDlg.SPEED))));
		message("Connected.");
	} catch (Exception e) {
		throw abort(e);
	}
}

/**
 * keeps the Pilot waiting while the desktop decides <br>
 */
public void hotSyncContinue() throws SyncException {
	if (!getLayer3().getPortIsOpen())
		throw new SyncException("No connection to the Pilot.");
	getLayer3().stopTickles();
	message("HotSync continued.");
}

/**
 * ends the session normally, closes the port and tells the listener <br>
 */
public void hotSyncEnd() throws SyncException {
	message("Ending the HotSync ...");
	getLayer3().stopTickles();
	call(0x2F, 0x20, new ByteBuffer(1).appendShort(0));
	getLayer3().portClose();
	message("HotSync complete.");
	if (fieldSyncListener != null)
		fieldSyncListener.processEnd();
}

/**
 * keeps the Pilot awake with tickles until hotSyncContinue <br>
 */
public void hotSyncSuspend() throws SyncException {
	if (!getLayer3().getPortIsOpen())
		throw new SyncException("No connection to the Pilot.");
	getLayer3().startTickles();
	message("HotSync suspended.");
}

private void message(String s) {
	debugln(s);
	if (fieldSyncListener != null)
		fieldSyncListener.processMessage(s);
}

/**
 * tells the Pilot that a conduit starts <br>
 * @param name name of the conduit <br>
 */
public boolean openConduit(String name) throws SyncException {
	message("Opening conduit " + name);
	return call(0x2E, 0, null).getErrorCode() == 0;
}

/**
 * opens a database <br>
 * @param mode 0x80 read, 0x40 write <br>
 * @return handle of the open database, or -1 <br>
 */
public byte openDB(byte mode, String name) throws SyncException {
	message("Opening " + name + " ...");
	DLPPacket response = call(0x17, 0x20, new ByteBuffer(1).appendByte(0).appendByte(mode).appendString(name));
	return response.getErrorCode() == 0 ? response.getBody().getByte(0) : -1;
}

/**
 * reads the app block of an open database <br>
 * @param offset first byte to read <br>
 * @param count bytes to read, 0xffff for all <br>
 * @param buffer receives the data <br>
 * @return false if the Pilot has no app block for it <br>
 */
public boolean readAppBlock(byte dbHandle, byte offset, int count, ByteBuffer buffer) throws SyncException {
	DLPPacket response = call(0x1B, 0x20, new ByteBuffer(1).appendByte(dbHandle).appendByte(0)
		.appendShort(offset).appendShort(count));
	if (response.getErrorCode() != 0)
		return false;
	buffer.reset();
	buffer.appendData(response.getBody().getData(2));
	return true;
}

/**
 * lists the databases in the Pilot's RAM <br>
 * @return Vector of DBInfo <br>
 */
public Vector readDBList() throws SyncException {
	message("Reading the list of databases ...");
	Vector list = new Vector();
	int start = 0;
	boolean more = true;
	while (more) {
		DLPPacket response = call(0x16, 0x20, new ByteBuffer(1).appendByte(0x80).appendByte(0).appendShort(start));
		if (response.getErrorCode() != 0)
			break;
		ByteBuffer b = response.getBody();
		start = (b.getShort(0) & 0xFFFF) + 1;
		more = (b.getByte(2) & 0x80) != 0;
		int offset = 4;
		for (int i = 0; i < (b.getByte(3) & 0xFF); i++) {
			DBInfo info = new DBInfo();
			info.flags = b.getShort(offset + 2);
			info.type = b.getInt(offset + 4);
			info.creatorID = b.getInt(offset + 8);
			info.version = b.getShort(offset + 12);
			info.modnum = b.getInt(offset + 14);
			info.createDate = toPilotDate(b, offset + 18);
			info.modifyDate = toPilotDate(b, offset + 26);
			info.backupDate = toPilotDate(b, offset + 34);
			info.name = b.getString(offset + 44);
			list.addElement(info);
			offset += b.getByte(offset) & 0xFF;
		}
	}
	return list;
}

/**
 * @return the number of records in an open database, or -1 <br>
 */
public int readOpenRecordCount(byte dbHandle) throws SyncException {
	DLPPacket response = call(0x2B, 0x20, new ByteBuffer(1).appendByte(dbHandle));
	return response.getErrorCode() == 0 ? response.getBody().getShort(0) & 0xFFFF : -1;
}

/**
 * reads a record or resource of an open database, all of its data <br>
 * @return the response's data, or null if the Pilot has no such entry <br>
 */
private ByteBuffer readByIndex(int function, int argID, byte dbHandle, int index) throws SyncException {
	DLPPacket response = call(function, argID, new ByteBuffer(1).appendByte(dbHandle).appendByte(0)
		.appendShort(index).appendShort(0).appendShort(0xFFFF));
	return response.getErrorCode() == 0 ? response.getBody() : null;
}

/**
 * reads a record of an open database <br>
 * @param record receives the record <br>
 * @return false if the Pilot has no such record <br>
 */
public boolean readRecordByIndex(byte dbHandle, int index, Record record) throws SyncException {
	ByteBuffer body = readByIndex(0x20, 0x21, dbHandle, index);
	if (body != null)
		record.fromSyncBuffer(body);
	return body != null;
}

/**
 * reads a resource of an open database <br>
 * @param resource receives the resource <br>
 * @return false if the Pilot has no such resource <br>
 */
public boolean readResourceByIndex(byte dbHandle, int index, Resource resource) throws SyncException {
	ByteBuffer body = readByIndex(0x23, 0x20, dbHandle, index);
	if (body != null)
		resource.fromSyncBuffer(body);
	return body != null;
}

/**
 * reads the user info of the Pilot <br>
 * @param userInfo receives the user info <br>
 */
public boolean readUserInfo(UserInfo userInfo) throws SyncException {
	message("Reading the user info ...");
	DLPPacket response = call(0x10, 0, null);
	if (response.getErrorCode() != 0)
		return false;
	userInfo.fromBuffer(response.getBody());
	return true;
}

public void setSyncListener(SyncEventListener listener) {
	fieldSyncListener = listener;
}

/**
 * reads a DLP date <br>
 */
private static PilotDate toPilotDate(ByteBuffer b, int offset) {
	PilotDate date = new PilotDate();
	date.fromBuffer(b, offset);
	return date;
}

/**
 * writes the app block of an open database <br>
 */
public boolean writeAppBlock(byte dbHandle, ByteBuffer block) throws SyncException {
	return call(0x1C, 0x20, new ByteBuffer(block.getPages()).appendByte(dbHandle).appendByte(0)
		.appendShort(block.getLength()).appendBuffer(block)).getErrorCode() == 0;
}

/**
 * writes a record into an open database <br>
 * @return id of the record, or -1 <br>
 */
public int writeRecord(byte dbHandle, Record record) throws SyncException {
	ByteBuffer data = record.toBuffer();
	DLPPacket response = call(0x21, 0x20, new ByteBuffer(data.getPages()).appendByte(dbHandle).appendByte(0x80)
		.appendInt(record.getId()).appendByte(record.getFlags()).appendByte(record.category).appendBuffer(data));
	return response.getErrorCode() == 0 ? response.getBody().getInt(0) : -1;
}

/**
 * writes a resource into an open database <br>
 */
public boolean writeResource(byte dbHandle, Resource resource) throws SyncException {
	ByteBuffer data = resource.toBuffer();
	return call(0x24, 0x20, new ByteBuffer(data.getPages()).appendByte(dbHandle).appendByte(0)
		.appendInt(resource.getType()).appendShort(resource.getId()).appendShort(data.getLength())
		.appendBuffer(data)).getErrorCode() == 0;
}
}
