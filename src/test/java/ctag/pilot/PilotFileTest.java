/*
 * Round-trips database files through PilotFile: each test builds entries in memory, writes them
 * with a header from info, reads the file back with a new PilotFile and compares every field.
 * Record files also get an app block and sort info. The later tests check that a rewrite shrinks
 * the file, that close alone saves appended data, and that a bad entry offset makes read fail.
 */
package ctag.pilot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ctag.types.ByteBuffer;
import ctag.types.Date;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.junit.jupiter.api.Test;

/**
 * PDB and PRC files written and read back.
 */
class PilotFileTest
{
    private static DBInfo info(String name, int flags)
    {
        DBInfo info = new DBInfo();
        info.name = name;
        info.flags = (short) flags;
        info.version = 2;
        info.modnum = 77;
        info.type = 0x44415441;
        info.creatorID = 0x6D656D6F;
        // Months count from 0, so the dates are 2001-01-01 and 1999-12-31 23:59:59.
        info.createDate.fromCtagDate(new Date(2001, 0, 1, 0, 0, 0));
        info.modifyDate.fromCtagDate(new Date(1999, 11, 31, 23, 59, 59));
        return info;
    }

    /** Writes a database file of the entries. */
    private static File write(String name, DBInfo info, RecResBase... entries) throws IOException
    {
        File f = new File(name);
        PilotFile pf = new PilotFile(f, "rw");
        pf.setDbInfo(info);
        for (RecResBase entry : entries)
            pf.append(entry);
        // Resource files get neither block, so only the record files carry them.
        if (!info.isResource())
        {
            pf.setAppBlock(data("application info"));
            // getSortInfo returns the buffer the file keeps, so appending fills it in place.
            pf.getSortInfo().appendString("sort");
        }
        pf.write();
        pf.close();
        return f;
    }

    private static ByteBuffer data(String s)
    {
        return new ByteBuffer(1).appendString(s);
    }

    @Test
    void testPdbKeepsHeaderBlocksAndRecords() throws IOException
    {
        Record[] records = new Record[3];
        for (int i = 0; i < 3; i++)
        {
            records[i] = new Record();
            // attributes 0x92: deleted, secret, category 2
            records[i].fromInfoBuffer(new ByteBuffer(1).appendInt(0).appendByte(0x92).appendTreble(0x010203 + i), 0);
            // Record i holds 8 characters plus i*1000 spaces, so the later records are thousands
            // of bytes long.
            records[i].fromBuffer(data("record " + i + " ".repeat(i * 1000)));
        }
        File f = write("test.pdb", info("MemoDB", 0), records);

        PilotFile back = new PilotFile(f, "r");
        back.read();
        DBInfo info = back.getDbInfo();
        assertEquals("MemoDB", info.name);
        assertEquals(2, info.version);
        assertEquals(77, info.modnum);
        assertEquals(0x44415441, info.type);
        assertEquals(0x6D656D6F, info.creatorID);
        // PilotDate years count from 1900: 2001 reads back as 101, and 1999 prints as 99.
        assertEquals(101, info.createDate.year);
        assertEquals("[Date: 31.12.99; Time: 23:59:59]", info.modifyDate.toString());
        assertEquals("application info", back.getAppBlock().getString(0));
        assertEquals("sort", back.getSortInfo().getString(0));
        assertEquals(3, back.getNumOfRecords());
        for (int i = 0; i < 3; i++)
        {
            Record r = back.getRecord(i);
            assertEquals(0x010203 + i, r.getId());
            // Stored strings end with a zero byte: "record 0" has 8 characters and size 9, and
            // each later record has 1000 more.
            assertEquals(9 + i * 1000, r.getSize());
            assertEquals(2, r.category);
            assertTrue(r.isDeleted() && r.secret);
            assertEquals("record " + i + " ".repeat(i * 1000), r.toBuffer().getString(0));
        }
    }

    @Test
    void testPrcKeepsResources() throws IOException
    {
        Resource[] resources = new Resource[2];
        for (int i = 1; i <= 2; i++)
        {
            resources[i - 1] = new Resource();
            resources[i - 1].fromInfoBuffer(new ByteBuffer(1).appendInt(0x636F6465).appendShort(i).appendInt(0), 0);
            resources[i - 1].fromBuffer(data("code " + i));
        }
        File f = write("test.prc", info("MyApp", 1), resources);

        PilotFile back = new PilotFile(f.getPath(), "r");
        back.read();
        assertTrue(back.getDbInfo().isResource());
        assertEquals(2, back.getNumOfRecords());
        for (int i = 1; i <= 2; i++)
        {
            // getRecords gives the entries in file order, and resource entries are cast from it.
            Resource r = (Resource) back.getRecords().elementAt(i - 1);
            assertEquals(0x636F6465, r.getType());
            assertEquals(i, r.getId());
            assertArrayEquals(data("code " + i).getData(), r.toBuffer().getData());
        }
        // A resource file has no records to read, so readRecord throws.
        assertThrows(IOException.class, () -> back.readRecord(new Record()));
    }

    @Test
    void testShorterFileReplacesALongerOne() throws IOException
    {
        // The second write must shorten the file: the one-character record reads back as 2 bytes,
        // its character and the zero byte, with nothing left of the 3000.
        write("short.pdb", info("Short", 0), new Record(data("x".repeat(3000))));
        write("short.pdb", info("Short", 0), new Record(data("y")));
        PilotFile back = new PilotFile("short.pdb", "r");
        back.read();
        assertEquals(2, back.getRecord(0).getSize());
    }

    @Test
    void testCloseWritesWhatWasAppended() throws IOException
    {
        // Removed first so the file starts empty.
        new File("closed.pdb").delete();
        PilotFile pf = new PilotFile("closed.pdb", "rw");
        pf.setDbInfo(info("Closed", 0));
        pf.append(new Record(data("kept")));
        pf.setAppBlock(data("app"));
        // There is no write call: close alone must store the header, the app block and the record.
        pf.close();
        PilotFile back = new PilotFile("closed.pdb", "r");
        back.read();
        assertEquals("app", back.getAppBlock().getString(0));
        assertEquals("kept", back.getRecord(0).toBuffer().getString(0));
    }

    @Test
    void testOffsetOutsideTheFileIsRejected() throws IOException
    {
        File f = write("bad.pdb", info("Bad", 0), new Record(data("x")));
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw"))
        {
            // the data offset of the first record entry
            raf.seek(PilotFile.PI_HDR_SIZE);
            // 100000 points far past the end of this small file.
            raf.writeInt(100000);
        }
        PilotFile back = new PilotFile(f, "r");
        // read must throw on the offset outside the file.
        assertThrows(IOException.class, back::read);
    }
}
