/*
 * Decodes record types, app info blocks, user and system info and dates from byte layouts built
 * here with ByteBuffer, and encodes the record types again to the same bytes. The last tests check
 * PilotDate against ctag.types.Date, and ByteBuffer's CRC and its growth past several pages.
 */
package ctag.pilot;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ctag.types.ByteBuffer;
import ctag.types.Date;

import org.junit.jupiter.api.Test;

/**
 * Record contents, app info, device info and dates decoded from bytes laid out here.
 */
class RecordsTest
{
    private static Record record(ByteBuffer b)
    {
        return new Record(b);
    }

    @Test
    void testMemoRecordDecodesAndEncodes()
    {
        ByteBuffer bytes = new ByteBuffer(1).appendString("Shopping\nmilk");
        MemoRecord memo = new MemoRecord(record(bytes), true);
        assertEquals("Shopping\nmilk", memo.text);
        // Encoding must give back exactly the input bytes, the terminating zero included.
        assertArrayEquals(bytes.getData(), memo.toBuffer().getData());
    }

    @Test
    void testToDoRecordDecodesAndEncodes()
    {
        // due 2000-01-15, completed with priority 3
        ByteBuffer bytes = new ByteBuffer(1).appendShort(0xC02F).appendByte(0x83).appendString("Buy milk").appendString("2 l");
        ToDoRecord todo = new ToDoRecord(record(bytes), true);
        assertEquals(100, todo.due.year);
        assertEquals(0, todo.due.month);
        assertEquals(15, todo.due.day);
        assertEquals(3, todo.priority);
        assertTrue(todo.completed);
        assertEquals("Buy milk", todo.description);
        assertEquals("2 l", todo.note);
        assertArrayEquals(bytes.getData(), todo.toBuffer().getData());

        // 0xFFFF stands for no due date and must survive the round trip.
        ByteBuffer noDate = new ByteBuffer(1).appendShort(0xFFFF).appendByte(1).appendString("Call").appendString("");
        ToDoRecord open = new ToDoRecord(record(noDate), true);
        assertTrue(open.indefinite);
        assertArrayEquals(noDate.getData(), open.toBuffer().getData());
    }

    @Test
    void testMailRecordDecodesAndEncodes()
    {
        // flags 0x8D: read, priority 3, addressing 1; cc, bcc, reply-to and sent-to empty
        ByteBuffer bytes = new ByteBuffer(1).appendShort(0xC02F).appendByte(9).appendByte(45).appendByte(0x8D)
            .appendByte(0).appendString("Hello").appendString("sam@example").appendString("ann@example")
            .appendString(null).appendString(null).appendString(null).appendString(null).appendString("Body");
        // The bytes above give the packed date of the to-do test, then hour 9 and minute 45; the
        // byte after the flags is 0.
        MailRecord mail = new MailRecord(record(bytes), true);
        assertEquals(15, mail.date.day);
        assertEquals(9, mail.date.hour);
        assertEquals(45, mail.date.minute);
        assertEquals(3, mail.getPriority());
        assertEquals(1, mail.getAddressing());
        assertTrue(mail.isRead());
        assertEquals("Hello", mail.subject);
        assertEquals("sam@example", mail.from);
        assertEquals("ann@example", mail.to);
        // Strings appended as null read back as null, not as empty strings.
        assertNull(mail.cc);
        assertNull(mail.sentTo);
        assertEquals("Body", mail.body);
        assertArrayEquals(bytes.getData(), mail.toBuffer().getData());
    }

    @Test
    void testMemoAppInfoReadsCategoriesAndSortFlag()
    {
        ByteBuffer block = new ByteBuffer(1).appendShort(0x0002);
        String[] names = { "Unfiled", "Business", "Personal" };
        // Sixteen category names of 16 bytes each, zero-padded; the names after the third are
        // empty.
        for (int i = 0; i < 16; i++)
            block.appendData(java.util.Arrays.copyOf((i < 3 ? names[i] : "").getBytes(), 16));
        for (int i = 0; i < 16; i++)
            block.appendByte(i);
        block.appendByte(15).appendByte(0);
        // after the categories: 2 reserved bytes, then the sort flag
        block.appendByte(0).appendByte(0).appendByte(1).appendByte(0);
        MemoAppInfo info = new MemoAppInfo();
        info.fromBuffer(block);
        assertEquals("Business", info.cai.names[1]);
        assertEquals("", info.cai.names[3]);
        assertEquals(1, info.getSortByAlpha());
        assertTrue(info.toString().contains("Unfiled;Business;Personal"), info.toString());
        info.setSortByAlpha(0);
        assertEquals(0, info.getSortByAlpha());
    }

    @Test
    void testDeviceInfoFromDlpBytes()
    {
        // User id, an int left 0, the last sync PC, then two dates, each a year and six bytes
        // starting month, day, hour, minute; 6 and 2 match the name with its zero byte and the two
        // password bytes.
        ByteBuffer user = new ByteBuffer(1).appendInt(4711).appendInt(0).appendInt(99)
            .appendShort(2003).appendData(new byte[] { 7, 4, 12, 30, 0, 0 })
            .appendShort(2004).appendData(new byte[] { 8, 5, 13, 31, 1, 0 })
            .appendByte(6).appendByte(2).appendString("Alice").appendData("pw".getBytes());
        UserInfo info = new UserInfo();
        info.fromBuffer(user);
        assertEquals(4711, info.userID);
        assertEquals(99, info.lastSyncPC);
        // The string shows day.month.year with the year counted from 1900, so 2003 prints as 103.
        assertEquals("[Date: 4.7.103; Time: 12:30:0]", info.succSyncDate.toString());
        assertEquals(13, info.lastSyncDate.hour);
        assertEquals("Alice", info.userName);
        assertEquals("pw", info.passWord);

        ByteBuffer sys = new ByteBuffer(1).appendInt(0x03503000).appendInt(0x00010001).appendShort(0)
            .appendString("Palm V");
        SysInfo sysInfo = new SysInfo();
        sysInfo.fromBuffer(sys);
        assertEquals(0x03503000, sysInfo.romVersion);
        assertEquals("Palm V", sysInfo.name);
    }

    @Test
    void testPilotDateConversions()
    {
        PilotDate d = new PilotDate();
        d.fromShort((short) 0xC02F);
        assertEquals("[Date: 15.1.100; Time: 0:0:0]", d.toString());
        assertEquals(0xC02F, d.toShort());

        // 2001-01-01 is 0xB6757900 seconds after 1904-01-01: more than a signed int holds
        Date date = new Date(0xB6757900);
        assertEquals(2001, date.getYear());
        d.fromCtagDate(date);
        assertEquals(101, d.year);
        // The cast back to int keeps the same 32 bits, so the value compares equal.
        assertEquals(0xB6757900, d.toCtagDate().getSecondsSince1904());
        assertEquals(0, new PilotDate().toCtagDate().getSecondsSince1904());
        // fromTime takes the same count of seconds directly.
        d.fromTime(0xB6757900);
        assertEquals("[Date: 1.1.101; Time: 0:0:0]", d.toString());
    }

    @Test
    void testByteBufferCrcAndGrowth()
    {
        ByteBuffer b = new ByteBuffer(1).appendString("123456789");
        // The nine digits are the usual CRC check input, and 0x31C3 is their CRC-16/XMODEM check
        // value.
        assertEquals((short) 0x31C3, b.crc16(0, 9));
        byte[] big = new byte[5000];
        big[4999] = 42;
        b.appendData(big).appendInt(0x01020304);
        // The string takes 10 bytes with its zero, so the 5000 bytes start at 10 and the int at
        // 5010, 5014 bytes in all.
        assertEquals(10 + 5000 + 4, b.getLength());
        // Appending past the first page adds pages as needed.
        assertTrue(b.getPages() >= 3);
        assertEquals(42, b.getByte(10 + 4999));
        assertEquals(0x01020304, b.getInt(5010));
        assertEquals("123456789", b.getString(0));
    }
}
