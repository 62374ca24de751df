package ctag.pilot;

import ctag.types.ByteBuffer;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/** 
 * This class represents a PilotFile.
 */
public class PilotFile
{
    /**
     * Appends a record to this PilotFile.
     * @param rec The Record (Resource) to append.
     * @return The number of records in this PilotFile.
     */
    public int append(RecResBase rec)
    {
        // Returns the count after adding.
        getRecords().addElement(rec);
        hasToBeWritten = true;
        return getNumOfRecords();
    }

    /**
     * Closes this PilotFile.
     */
    public void close() throws IOException
    {
        // Writes only when hasToBeWritten is set. append and setAppBlock set it, read and write
        // clear it.
        if (hasToBeWritten)
            write();
        file.close();
    }

    /**  Gets the additional application info of this PilotFile with read/write access to the data.
     * @return The additional application info as ByteBuffer.
     */
    public ByteBuffer getAppBlock()
    {
        // Calling this getter creates an empty block. After that, getAppBlockOffset is nonzero and
        // writeHeader writes an app block.
        if (fieldAppBlock == null)
        {
            try
            {
                fieldAppBlock = new ByteBuffer(1);
            } catch (Throwable exception)
            {
                System.err.println("Exception creating AppBlock property.");
            }
        }
        return fieldAppBlock;
    }

    /** Gets the offset of the application info.
     * @return The offset.
     */
    private int getAppBlockOffset()
    {
        // 0 means no block. read treats a zero header offset the same way.
        if (fieldAppBlock == null)
            return 0;
        else
            // 2 bytes of padding follow the record list
            return PI_HDR_SIZE + getRecInfoBlockSize() + 2;
    }

    /** Gets the size of the application info.
     * @return The size.
     */
    private int getAppBlockSize()
    {
        if (fieldAppBlock == null)
            return 0;
        else
            return fieldAppBlock.getLength();
    }

    /** Gets the DbInfo for this PilotFile.
     * @return The DbInfo.
     * @see ctag.pilot.DBInfo
     */
    public DBInfo getDbInfo()
    {
        if (fieldDbInfo == null)
        {
            try
            {
                fieldDbInfo = new DBInfo();
            } catch (Throwable exception)
            {
                System.err.println("Exception creating dbInfo property.");
            }
        }
        return fieldDbInfo;
    }

    /** Gets the binary file used by this PilotFile.
     * @return BinaryFile, the opened file.
     */
    protected BinaryFile getFile()
    {
        return file;
    }

    public int getNumOfRecords()
    {
        return getRecords().size();
    }

    /** Gets the size of the record-information-block.
     * This is the size varies (depending on the number of records). 
     * @return The size of the record-information-block.
     */
    private int getRecInfoBlockSize()
    {
        // Needs fieldDbInfo set, either by read or setDbInfo.
        return getNumOfRecords() * (fieldDbInfo.isResource() ? PI_RESOURCE_ENT_SIZE : PI_RECORD_ENT_SIZE);
    }

    /** Gets a record from this PilotFile.
     * @return The Record.
     */
    public Record getRecord(int index)
    {
        return (Record) getRecords().elementAt(index);
    }

    /** Gets the records of this PilotFile.
     * @return The Records as Vector.
     */
    public Vector getRecords()
    {
        if (fieldVecOfRecords == null)
        {
            try
            {
                fieldVecOfRecords = new Vector(30, 5);
            } catch (Throwable exception)
            {
                System.err.println("Exception creating entries property.");
            }
        }
        return fieldVecOfRecords;
    }

    /** Gets the sort-info-block.
     * @return The sort-info-block as ByteBuffer.
     */
    public ByteBuffer getSortInfo()
    {
        if (fieldSortInfo == null)
        {
            try
            {
                fieldSortInfo = new ByteBuffer(1);
            } catch (Throwable exception)
            {
                System.err.println("Exception creating SortInfo property.");
            }
        }
        return fieldSortInfo;
    }

    /** Gets the offset of the sort-info-block.
     * @return The offset of the sort-info-block.
     */
    private int getSortInfoOffset()
    {
        if (fieldSortInfo == null)
            return 0;
        else
            return getAppBlockOffset() + getAppBlockSize();
    }

    /** Gets the size of the sort-info-block.
     * @return The size of the sort-info-block.
     */
    private int getSortInfoSize()
    {
        if (fieldSortInfo == null)
            return 0;
        else
            return fieldSortInfo.getLength();
    }

    /**
     * Opens a file of this Pilotfile in mode (rw, rwd, rws or r). 
     * @param file File, the opened file.
     * @param mode String, the mode (rw, rwd, rws or r).
     */
    public PilotFile(File file, String mode) throws IOException
    {
        fieldFileName = file.getPath();
        this.file = new BinaryFile(file, mode);
    }

    /**
     * Creates a new PilotFile from data of the specified filename.
     * @param fileName String, the filename.
     * @param mode String, the mode for opening file (rw, rwd, rws or r).
     */
    public PilotFile(String fileName, String mode) throws IOException
    {
        fieldFileName = fileName;
        file = new BinaryFile(fileName, mode);
    }

    /** Throws an IOException if this PilotFile holds resources; otherwise does nothing.
     * @see ctag.pilot.RecResBase#fromBuffer(ByteBuffer)
     */
    public void readRecord(Record rec) throws IOException
    {
        // Only resource files are rejected. For record files nothing is read here.
        if (fieldDbInfo.isResource())
        {
            throw new IOException("UNKNOWN ERROR!");
        }
    }

    public void read() throws IOException
    {
        // File layout: 78-byte header, record list (8 or 10 bytes per entry), 2 pad bytes, app
        // block, sort block, then the data of each entry.
        ByteBuffer tmpBuffer = new ByteBuffer(5);

        int file_size = (int) file.length();

        // read PALM header
        file.seek(0);
        byte[] buffer = new byte[PI_HDR_SIZE];
        file.read(buffer);
        tmpBuffer.appendData(buffer);

        // unpack PDB header 
        fieldDbInfo = new DBInfo();
        // Header fields: name in the first 32 bytes, flags 32, version 34, dates 36/40/44, modnum
        // 48, app offset 52, sort offset 56, type 60, creator 64, id seed 68, next list id 72,
        // count 76. 78 bytes in all.
        fieldDbInfo.name = tmpBuffer.getString(0);
        fieldDbInfo.flags = tmpBuffer.getShort(32);
        fieldDbInfo.version = tmpBuffer.getShort(34);
        fieldDbInfo.createDate.fromCtagDate(tmpBuffer.getDate(36));
        fieldDbInfo.modifyDate.fromCtagDate(tmpBuffer.getDate(40));
        fieldDbInfo.backupDate.fromCtagDate(tmpBuffer.getDate(44));
        fieldDbInfo.modnum = tmpBuffer.getInt(48);

        int app_block_offset = tmpBuffer.getInt(52);
        int sort_block_offset = tmpBuffer.getInt(56);
        fieldDbInfo.type = tmpBuffer.getInt(60);
        fieldDbInfo.creatorID = tmpBuffer.getInt(64);
        unique_id_seed = tmpBuffer.getInt(68);
        next_record_list_id = tmpBuffer.getInt(72);
        short numberOfRecords = tmpBuffer.getShort(76);

        // The count is a signed short, so counts above 32767 read as negative and are rejected.
        if (numberOfRecords < 0)
            throw new IOException("Invalid number of records in PDB file");

        // Only the first record list is read. A chained list is only reported.
        if (next_record_list_id != 0)
            System.out.println("extended format not supported");

        // read in record list 
        buffer = new byte[numberOfRecords 
                          * (fieldDbInfo.isResource() ? PI_RESOURCE_ENT_SIZE : PI_RECORD_ENT_SIZE)
                          + 2];
        file.read(buffer);
        tmpBuffer.reset();
        tmpBuffer.appendData(buffer);

        // build Record structures
        int offset = 0;
        // Sizes are derived backwards: each entry ends where the next begins, and the last ends at
        // the end of the file. For example, file size 1000 with offsets 200 and 500 gives sizes
        // 300 and 500.
        long long_offset = file_size;
        for (int tmp = 0; tmp < numberOfRecords; tmp++)
        {
            if (fieldDbInfo.isResource())
            {
                Resource rsc = new Resource();

                rsc.fromInfoBuffer(tmpBuffer, offset);
                getRecords().addElement(rsc);
                offset += PI_RESOURCE_ENT_SIZE;
            } else
            {
                Record rec = new Record();

                rec.fromInfoBuffer(tmpBuffer, offset);
                getRecords().addElement(rec);
                offset += PI_RECORD_ENT_SIZE;
            }
        }

        // now we can calculate the length of each record 
        for (int tmp = getRecords().size() - 1; tmp >= 0; tmp--)
        {
            Resource ress = null;
            Record rec = null;
            if (fieldDbInfo.isResource())
                ress = (Resource) getRecords().elementAt(tmp);
            else
                rec = (Record) getRecords().elementAt(tmp);

            if (fieldDbInfo.isResource())
            {
                // Offsets must be non-decreasing in list order and within the file, or the read
                // fails here instead of yielding a negative size.
                checkOffset(ress.offset, long_offset);
                ress.size = (int) (long_offset - ress.offset);
                long_offset = ress.offset;
            } else
            {
                checkOffset(rec.offset, long_offset);
                rec.size = (int) (long_offset - rec.offset);
                long_offset = rec.offset;
            }
        }
        // read the two additional blocks
        int sort_size = 0;
        // The sort block ends at the first data entry, and the app block ends at the sort block.
        // Blocks are assumed to come in the order app, sort, data.
        if (sort_block_offset != 0)
        {
            checkOffset(sort_block_offset, long_offset);
            sort_size = (int) (long_offset - sort_block_offset);
            long_offset = sort_block_offset;
        }

        int app_size = 0;
        if (app_block_offset != 0)
        {
            checkOffset(app_block_offset, long_offset);
            app_size = (int) (long_offset - app_block_offset);
            long_offset = app_block_offset;
        }

        // Reads from the current position, directly after the list and its 2 pad bytes. The app
        // block must therefore start there, with the sort block right after it.
        if (app_size != 0)
        {
            buffer = new byte[app_size];
            file.read(buffer);
            getAppBlock().reset();
            getAppBlock().appendData(buffer);
        } else
            fieldAppBlock = null;

        if (sort_size != 0)
        {
            buffer = new byte[sort_size];
            file.read(buffer);
            getSortInfo().reset();
            getSortInfo().appendData(buffer);
        } else
            fieldSortInfo = null;

        // read in data blocks for the records

        for (int tmp = 0; tmp < numberOfRecords; tmp++)
        {
            RecResBase entry;
            if (fieldDbInfo.isResource())
                entry = (Resource) getRecords().elementAt(tmp);
            else
                entry = (Record) getRecords().elementAt(tmp);

            // Each entry is read at its own offset, so data reads do not depend on the previous
            // position.
            file.seek(entry.offset);
            buffer = new byte[entry.size];
            file.read(buffer);
            tmpBuffer.reset();
            tmpBuffer.appendData(buffer);
            // fromBuffer is virtual, so a subclass loaded into the list parses its own fields
            // here.
            entry.fromBuffer(tmpBuffer);
        }

        hasToBeWritten = false;
    }

    /** Checks that an offset read from the file lies between 0 and the given limit.
     * @param offset The offset read from the file.
     * @param limit The largest allowed offset.
     */
    private static void checkOffset(long offset, long limit) throws IOException
    {
        // Rejects offsets that are negative, for example from values at or above 2^31 read as
        // signed ints.
        if (offset < 0 || offset > limit)
            throw new IOException("Invalid offset in PDB file: " + offset);
    }

    /** Sets the application info.
     * @param aba The application info as ByteBuffer.
     */
    public void setAppBlock(ByteBuffer aba)
    {
        fieldAppBlock = aba.getBuffer();
        hasToBeWritten = true;
    }

    /** Sets the DB info.
     * @param dinf The DbInfo.
     * @see ctag.pilot.DBInfo
     */
    public void setDbInfo(DBInfo dinf)
    {
        fieldDbInfo = dinf;
    }

    /** Sets the filename for this PilotFile.
     * @param fName The filename.
     */
    public void setFileName(String fName)
    {
        fieldFileName = fName;
    }

    private void writeHeader() throws IOException
    {
        ByteBuffer tmpBuffer = new ByteBuffer(1);

        // The name field is 32 zero bytes with the name written over its start. The header is then
        // appended after it.
        tmpBuffer.appendData(new byte[32]);
        tmpBuffer.setString(0, fieldDbInfo.name);
        tmpBuffer.appendShort(fieldDbInfo.flags);
        tmpBuffer.appendShort(fieldDbInfo.version);
        tmpBuffer.appendDate(fieldDbInfo.createDate.toCtagDate());
        tmpBuffer.appendDate(fieldDbInfo.modifyDate.toCtagDate());
        tmpBuffer.appendDate(fieldDbInfo.backupDate.toCtagDate());
        tmpBuffer.appendInt(fieldDbInfo.modnum);
        tmpBuffer.appendInt(getAppBlockOffset());
        tmpBuffer.appendInt(getSortInfoOffset());
        tmpBuffer.appendInt(fieldDbInfo.type);
        tmpBuffer.appendInt(fieldDbInfo.creatorID);
        // The unique id seed and next record list id are always written as 0.
        tmpBuffer.appendInt(0);
        tmpBuffer.appendInt(0);

        tmpBuffer.appendShort(getNumOfRecords());

        // Only warns: a header of the wrong size is still written.
        if (tmpBuffer.getLength() != PI_HDR_SIZE)
            System.out.println("PilotFile Header has wrong length !!!!");

        file.seek(0);
        file.write(tmpBuffer.getData());

        // Write dirInfo

        tmpBuffer.reset();
        // The first data byte follows the header, the list, both blocks and 2 pad bytes. For
        // example, 3 records, a 100-byte app block and no sort block give 78+24+100+0+2 = 204.
        int offset = PI_HDR_SIZE + getRecInfoBlockSize() + getAppBlockSize() + getSortInfoSize() + 2;

        Enumeration enumeration = getRecords().elements();
        while (enumeration.hasMoreElements())
        {
            if (getDbInfo().isResource())
            {
                Resource rsc = (Resource) enumeration.nextElement();
                rsc.offset = offset;
                tmpBuffer.appendBuffer(rsc.toInfoBuffer());
                // Offsets advance by getSize, so each entry's size must equal the length its
                // toBuffer produces in write, or later offsets point into the wrong data.
                offset += rsc.getSize();

            } else
            {
                Record rec = (Record) enumeration.nextElement();
                rec.offset = offset;
                tmpBuffer.appendBuffer(rec.toInfoBuffer());
                offset += rec.getSize();
            }
        }
        //final tmp field for 2 byte alignment
        tmpBuffer.appendShort(0);

        file.write(tmpBuffer.getData());

        // Jetzt noch AppBlock und SortBlock anhängen:
        if (fieldAppBlock != null)
            file.write(getAppBlock().getData());

        if (fieldSortInfo != null)
            file.write(fieldSortInfo.getData());
    }

    /** Writes the data to the PDB file.
     * @see ctag.pilot.PilotFile#getFile() 
     */
    public void write() throws IOException
    {
        // Closes the file and reopens it by name in "rw" mode, so write works even after the file
        // was opened with "r".
        file.close();
        file = new BinaryFile(fieldFileName, "rw");
        writeHeader();

        byte[] buf = null;
        Enumeration enumeration = getRecords().elements();
        while (enumeration.hasMoreElements())
        {
            Object rec = enumeration.nextElement();

            if (rec instanceof Record)
            {
                buf = ((Record) rec).toBuffer().getData();
            } else if (rec instanceof Resource)
            {
                buf = ((Resource) rec).toBuffer().getData();
            }

            // Data is written in list order right after the blocks, matching the offsets assigned
            // in writeHeader.
            file.write(buf);
        }
        // An older, longer file of the same name ends here too.
        file.setLength(file.getFilePointer());

        hasToBeWritten = false;
    }

    String fieldFileName = null;

    BinaryFile file;

    boolean hasToBeWritten = false;

    DBInfo fieldDbInfo = null;

    ByteBuffer fieldAppBlock = null;

    Vector fieldVecOfRecords = null;

    ByteBuffer fieldSortInfo = null;

    int file_size;

    long unique_id_seed;

    int next_record_list_id;

    int ent_hdr_size;

    /** Header size in a PDB file. */
    public static final int PI_HDR_SIZE = 78;

    /** Resource size in a PDB file. */
    public static final int PI_RESOURCE_ENT_SIZE = 10;

    /** Record size in a PDB file. */
    public static final int PI_RECORD_ENT_SIZE = 8;
}
