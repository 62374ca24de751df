/*
 * Holds a memo as one text, read from the start of the record's raw bytes and written back the
 * same way.
 */
package ctag.pilot;

import ctag.types.ByteBuffer;

/**
 * This class represents a record in MemoDB.pdb.
 */
public class MemoRecord extends Record
{
    public String text;

    /* (non-Javadoc)
    /**@see ctag.pilot.Record#fromBuffer(ctag.types.ByteBuffer)
     */
    public void fromBuffer(ByteBuffer buffer)
    {
        super.fromBuffer(buffer);
        // super.fromBuffer refills this.buffer from the argument first, so the text must be read
        // after it. Swapping the two steps would read the old contents.
        text = this.buffer.getString(0);
    }

    public MemoRecord(Record record, boolean includeBuffer)
    {
        // Shares record's buffer; with includeBuffer false the text stays null.
        super(record);

        if (includeBuffer)
        {
            text = buffer.getString(0);
        }
    }

    /* (non-Javadoc)
    /**@see ctag.pilot.Record#toBuffer()
     */
    public ByteBuffer toBuffer()
    {
        ByteBuffer buf = new ByteBuffer(1);

        buf.appendString(text);

        return super.toBuffer(buf);
    }

    /* (non-Javadoc)
    /**@see java.lang.Object#toString()
     */
    public String toString()
    {
        return super.toString() + " ; " + text;
    }
}
