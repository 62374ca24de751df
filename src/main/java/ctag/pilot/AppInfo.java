package ctag.pilot;

import ctag.types.ByteBuffer;

/** 
 * This class represents the app-info of a database: the category info that the Pilot's
 * applications keep first, and the application's own bytes after it.
 */
public class AppInfo
{
    /**
     * The standard category info: renamed bits, 16 names of 16 bytes, 16 ids, the last unique
     * id and one pad byte.
     */
    public static class CategoryAppInfo
    {
        /** Size of the category info in bytes. */
        public static final int SIZE = 276;

        /** Bit n is set when category n was renamed. */
        public short renamed;

        public String[] names = new String[16];

        public byte[] ids = new byte[16];

        public byte lastUniqueId;

        /**
         * Reads the category info from the start of the buffer.
         */
        public void fromBuffer(ByteBuffer buffer)
        {
            renamed = buffer.getShort(0);
            for (int i = 0; i < 16; i++)
            {
                names[i] = buffer.getBuffer(2 + 16 * i, 16).getString(0);
                ids[i] = buffer.getByte(258 + i);
            }
            lastUniqueId = buffer.getByte(274);
        }

        public String toString()
        {
            return "[Categories;" + String.join(";", names) + "]";
        }
    }

    /** The category info. */
    public CategoryAppInfo cai = new CategoryAppInfo();

    /** The bytes that follow the category info. */
    public ByteBuffer rest = new ByteBuffer(1);

    /**
     * Reads the app-info from the data of an app block.
     * @param buffer The app block.
     */
    public void fromBuffer(ByteBuffer buffer)
    {
        cai.fromBuffer(buffer);
        rest = buffer.getBuffer(CategoryAppInfo.SIZE, buffer.getLength() - CategoryAppInfo.SIZE);
    }
}
