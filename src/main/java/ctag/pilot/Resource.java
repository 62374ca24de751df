package ctag.pilot;

import ctag.types.ByteBuffer;

/** 
 * This class represents a resource.
 */
public class Resource extends RecResBase
{

    public void fromInfoBuffer(ByteBuffer buffer, int offset)
    {
        // Entry layout, 10 bytes: 4-byte type, 2-byte id, 4-byte data offset.
        type = buffer.getInt(offset + 0);
        id = buffer.getShort(offset + 4);
        this.offset = buffer.getInt(offset + 6);
    }

    /**
     * Creates a resource from data other than described in PilotFile.
     * (This is the representation of a resource on a Palm - used for Sync).
     * @param buffer The ByteBuffer with data from file.
     */
    public void fromSyncBuffer(ByteBuffer buffer)
    {
        int offset = 0;

        this.type = buffer.getInt(offset);
        offset += 4;

        this.id = buffer.getShort(offset);
        // The id is a 2-byte value, but 4 bytes are skipped, so the size starts at offset 8 and
        // the data at offset 10.
        offset += 4;

        this.size = buffer.getShort(offset);
        offset += 2;

        this.buffer.reset();
        this.buffer.appendData(buffer.getData(offset));
    }

    /**
     * Gets the type of this Resource.
     * @return The type.
     */
    public int getType()
    {
        return type;
    }

    /**
     * Returns a ByteBuffer with information about this Resource
     * (Type, ID, offset of the data belonged to).
     * @return The ByteBuffer representation of this Record.
     */
    public ByteBuffer toInfoBuffer()
    {
        ByteBuffer result = new ByteBuffer(1);
        // Same 10-byte order as fromInfoBuffer. writeHeader sets offset before calling this.
        result.appendInt(type);
        result.appendShort(id);
        result.appendInt(offset);
        return result;
    }

    /** type of resource or category of database. */
    int type;
}
