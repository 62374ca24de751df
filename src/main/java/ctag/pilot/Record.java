package ctag.pilot;

import ctag.types.ByteBuffer;

/** 
 * This class represents a record.
 */
public class Record extends RecResBase
{

    public static final int dlpRecAttrDeleted = 0x80; // marked for deletion
    public static final int dlpRecAttrDirty = 0x40; // has been modified since last HotSync
    public static final int dlpRecAttrBusy = 0x20; // record is in use
    public static final int dlpRecAttrSecret = 0x10; // record is tagged as private
    public static final int dlpRecAttrArchived = 0x08; // record should be archived during next HotSync

    public void fromInfoBuffer(ByteBuffer buffer, int offset)
    {
        // Entry layout, 8 bytes: 4-byte data offset, 1 attribute byte, 3-byte id.
        this.offset = buffer.getInt(offset + 0);
        attrs = buffer.getByte(offset + 4);

        id = buffer.getTreble(offset + 5);

        // Calc from attrs:
        setFlags((byte) (attrs & 0xF0));
        // The high nibble of attrs holds the flags and the low nibble holds the category. For
        // example, attrs 0x92 means deleted, secret and category 2.
        category = (byte) (attrs & 0x0F);
    }

    /**
     * Create a Record from data other than described in PilotFile.
     * @param buffer The ByteBuffer with data from file.
     */
    public void fromSyncBuffer(ByteBuffer buffer)
    {
        // Layout: 4-byte id, 2-byte index, 2-byte size, flags byte, category byte, then the data
        // from offset 10. size comes from the header, not from the data length.
        int offset = 0;

        this.id = buffer.getInt(offset);
        offset += 4;

        this.index = buffer.getShort(offset);
        offset += 2;

        this.size = buffer.getShort(offset);
        offset += 2;

        this.setFlags(buffer.getByte(offset));
        offset += 1;

        this.category = buffer.getByte(offset);
        offset += 1;

        this.buffer.reset();
        this.buffer.appendData(buffer.getData(offset));
    }

    /**
     * Gets the (internal) flags (deleted, modified, busy, secret, archived) of this Record.
     * @return The flags.
     * @see ctag.pilot.Record#setFlags(byte)
     */
    public byte getFlags()
    {
        // Inverse of setFlags. Bits 0x07 are always zero here.
        byte flags = 0;

        if (deleted)
            flags |= dlpRecAttrDeleted;
        if (modified)
            flags |= dlpRecAttrDirty;
        if (busy)
            flags |= dlpRecAttrBusy;
        if (secret)
            flags |= dlpRecAttrSecret;
        if (archived)
            flags |= dlpRecAttrArchived;

        return flags;
    }

    /**
     * Gets the length (of the data) of this record.
     * @return The length.
     */
    public int getLength()
    {
        return buffer.getLength();
    }

    /**
     * Gets the flag which controls if the corresponding record is archived.
     * @return boolean, true if the record is marked to be archived.
     */
    public boolean isArchived()
    {
        return archived;
    }

    /**
     * Gets the flag which controls if the corresponding record is deleted.
     * @return boolean, true if the record is deleted.
     */
    public boolean isDeleted()
    {
        return deleted;
    }

    /**
     * Creates a clone of the specified Record.
     * @param rec The Record to clone.
     */
    public Record(Record rec)
    {
        super(rec);
        this.index = rec.index;
        this.category = rec.category;
        this.setFlags(rec.getFlags());
        // Shares the source buffer object, as the base class copy does.
        this.buffer = rec.buffer;
    }

    /**
     * Creates a new Record from Buffer
     * @param buffer ByteBuffer, data of the record.
     */
    public Record(ByteBuffer buffer)
    {
        // fromBuffer is virtual, so a subclass override runs here before that subclass's own field
        // initializers.
        this.fromBuffer(buffer);
    }

    /**
     * Sets the (internal) flags (deleted, modified, busy, secret, archived) of this Record.
     * @param flags The flags.
     * @see ctag.pilot.Record#getFlags()
     */
    public void setFlags(byte flags)
    {
        deleted = (flags & dlpRecAttrDeleted) == dlpRecAttrDeleted;
        modified = (flags & dlpRecAttrDirty) == dlpRecAttrDirty;
        busy = (flags & dlpRecAttrBusy) == dlpRecAttrBusy;
        secret = (flags & dlpRecAttrSecret) == dlpRecAttrSecret;
        archived = (flags & dlpRecAttrArchived) == dlpRecAttrArchived;
    }

    /**
     * Returns a ByteBuffer with the data
     * of the type specified by Record.
     * This method must be called by the toBuffer of the super class.
     * @param ptr The already filled buffer from the super class.
     * @return The ByteBuffer representation of this object.
     */
    protected ByteBuffer toBuffer(ByteBuffer ptr)
    {
        ByteBuffer result = new ByteBuffer(ptr.getPages());

        result.appendBuffer(ptr);

        return result;
    }

    /**
     * Returns a ByteBuffer with information about this Record
     * (ID, offset of the data belonged to, attrs and category).
     * @return The ByteBuffer representation of this Record.
     */
    public ByteBuffer toInfoBuffer()
    {
        ByteBuffer result = new ByteBuffer(1);

        result.appendInt(offset);
        result.appendByte((getFlags() & 0xF0) | (category & 0x0F));
        result.appendTreble(id);

        return result;
    }

    /* (non-Javadoc)
    /**@see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();

        buf.append("[Record ; ");
        buf.append(index);
        buf.append(" ; ");
        buf.append(size);
        buf.append(" ; ");
        buf.append(category);
        buf.append(" ; ");
        buf.append(deleted);
        buf.append(" ; ");
        buf.append(modified);
        buf.append(" ; ");
        buf.append(busy);
        buf.append(" ; ");
        buf.append(secret);
        buf.append(" ; ");
        buf.append(archived);
        buf.append("]");

        return buf.toString();
    }

    /**
     * Returns a ByteBuffer with the data other than described in PilotFile. (This is the representation of a Record on a Palm).
     * This method must be called by the toBuffer of the super class.
     * @param ptr The already filled buffer from the super class.
     * @return The ByteBuffer representation of this Record.
     */
    protected ByteBuffer toSyncBuffer(ByteBuffer ptr)
    {
        // Layout: 4-byte id, flags byte, category byte, then the data.
        ByteBuffer r = new ByteBuffer(1);

        r.appendInt(id);
        r.appendByte(getFlags());
        r.appendByte(category);
        r.appendBuffer(ptr);

        return r;
    }

    public Record()
    {
    }

    /**
     * Index of this record (at the time when this record was read from the pdbfile).
     */
    public short index;

    /**
     * Category ID. i.e. 0=unfiled, 1=business etc.
     */
    public byte category;

    /**(Internal) flag which controls if the corresponding record is marked for deletion.*/
    public boolean deleted;

    /**(Internal) flag which controls if the corresponding record is marked modified.*/
    public boolean modified;

    /**(Internal) flag */
    public boolean busy;
    public boolean secret;

    /**(Internal) flag */
    public boolean archived;

    /** flag or some other junk of the attributes of this entry.
     * @see ctag.pilot.Record#getFlags()
     * @see ctag.pilot.Record#setFlags(byte)
     */
    byte attrs;
}
