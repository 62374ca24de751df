package ctag.pilot;

import ctag.types.ByteBuffer;

/** 
 * This class represents the (application specific) app-info of a MemoDB.
 */
public class MemoAppInfo extends AppInfo
{
    /* (non-Javadoc)
    /**@see ctag.pilot.AppInfo#fromBuffer(ctag.types.ByteBuffer)
     */
    public void fromBuffer(ByteBuffer buffer)
    {
        super.fromBuffer(buffer);
    }

    public int getSortByAlpha()
    {
        // The sort flag is the byte at offset 2 of the bytes that follow the category info.
        return rest.getByte(2);
    }

    public void setSortByAlpha(int sortByAlpha)
    {
        // Only the low 8 bits of the argument are stored.
        rest.setByte(2, (byte) (sortByAlpha & 0xFF));
    }

    /* (non-Javadoc)
    /**@see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer("[MemoAppInfo;");
        buf.append(cai.toString());
        buf.append(" ; ");
        buf.append(getSortByAlpha());
        buf.append("]");
        return buf.toString();
    }
}
