package ctag.pilot;

import ctag.types.ByteBuffer;

/** 
 * This is the super class of the Record and Resource classes.
 * @see ctag.pilot.Resource
 * @see ctag.pilot.Record
 */
public abstract class RecResBase
{

    /**
     * Create a Record from data.
     * @param buffer The ByteBuffer with data from file.
     */
    public void fromBuffer(ByteBuffer buffer)
    {
        // Copies the data starting at offset 0. size then equals the length of what was loaded.
        this.buffer.reset();
        this.buffer.appendData(buffer.getData(0));
        size = this.buffer.getLength();
    }

    /**
     * Reads the information about this Record from the specified ByteBuffer.
     * @param buffer The ByteBuffer holding this information.
     * @param offset The offset in the ByteBuffer where the information about this Record is placed.
     */
    abstract public void fromInfoBuffer(ByteBuffer buffer, int offset);

    /**
     * Gets the (unique) id of this Record.
     * @return The id.
     * @see ctag.pilot.RecResBase#setId(int)
     */
    public int getId()
    {
        return id;
    }

    /**
     * Gets the length (of the data) of this record.
     * @return The length.
     * @see ctag.pilot.RecResBase#getId()
     */
    public int getSize()
    {
        return size;
    }

    /**
     * Creates a clone of the specified RecResBase-class
     * @param rsc The RecResBase-class to clone.
     */
    public RecResBase(RecResBase rsc)
    {
        this.id = rsc.id;
        this.offset = rsc.offset;
        this.size = rsc.size;
        // The buffer object is shared with the source, not copied. Changes through one are visible
        // in the other.
        this.buffer = rsc.buffer;
    }

    /**
     * Sets the (unique) id for this Record.
     * @param id The id.
     * @see ctag.pilot.RecResBase#getId()
     */
    public void setId(int id)
    {
        this.id = id;
    }

    /**
     * Returns a ByteBuffer with the data
     * of the type specified by the RecResBase-class (Record or Resource).
     * @return The ByteBuffer representation of this object.
     */
    public ByteBuffer toBuffer()
    {
        // The result gets the same page count as the raw buffer, with the raw data appended.
        ByteBuffer result = new ByteBuffer(buffer.getPages());
        result.appendBuffer(buffer);
        return result;
    }

    public RecResBase()
    {
    }

    /** The (unique) id. */
    int id;

    /** Offset of this record (data) in the pdbfile.*/
    int offset;

    /** Length of this record.*/
    int size;

    /** Buffer with (raw) Data of the subclass. */
    ByteBuffer buffer = new ByteBuffer(1);
}
