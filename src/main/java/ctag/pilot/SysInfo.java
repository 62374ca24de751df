package ctag.pilot;

import ctag.types.ByteBuffer;

/** 
 * This class represents the system info of a Palm.
 */
public class SysInfo 
{

    /**
     * Reads the data of a SysInfo.
     * @param buffer The ByteBuffer with the data to read.
     */
    public void fromBuffer(ByteBuffer buffer)
    {
        // ROM version at bytes 0-3 and locale at 4-7. The name is a zero-terminated string from
        // byte 10.
        romVersion = buffer.getInt(0);    // ROM Version Number
        locale = buffer.getInt(4);        // Locale Format
        buffer.getShort(9);               // Reserved 
        name = buffer.getString(10);      // Name of Palm Device
    }

    /**
     * Creates a clone of the specified SysInfo-object.
     * @param src The SysInfo-object to clone.
     */
    public SysInfo(SysInfo src)
    {
        romVersion = src.romVersion;
        locale = src.locale;
        // src.name must not be null, because new String(null) throws.
        name = new String(src.name);
    }

    public String toString()
    {
        StringBuffer result = new StringBuffer("[SysInfo;");
        result.append(romVersion);
        result.append(";");
        result.append(locale);
        result.append(";");
        result.append(name);
        result.append("]");
        return result.toString();
    }

    public SysInfo()
    {
    }

    /** version number of system software in ROM */
    public long romVersion = 0;

    /** Locale format */
    public long locale = 0;

    /** The Palm devices name. */
    public String name = null;
}
