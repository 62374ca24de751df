package ctag.pilot;

import ctag.types.ByteBuffer;
import ctag.types.Date;

/** 
 * This class represents a date.
 */
public class PilotDate
{
    public PilotDate()
    {
        year = 0;
        month = 0;
        day = 0;
        hour = 0;
        minute = 0;
        second = 0;
        unused = 0;
    }

    /**
     * Reads a PilotDate from a ByteBuffer.
     * @param buffer The buffer with the data to read.
     * @param offset The offset where the data are placed.
     */
    public void fromBuffer(ByteBuffer buffer, int offset)
    {
        // The layout is 8 bytes: 2-byte year, then month, day, hour, minute, second and one unused
        // byte, with the full year and the month 1-12. toBuffer writes the same order.
        year = buffer.getShort(offset + 0) - 1900;
        month = (byte) (buffer.getByte(offset + 2) - 1);
        day = buffer.getByte(offset + 3);
        hour = buffer.getByte(offset + 4);
        minute = buffer.getByte(offset + 5);
        second = buffer.getByte(offset + 6);
        unused = buffer.getByte(offset + 7);
    }

    /**
     * Reads a PilotDate from a ctag.types.Date.
     * @param date The date to copy.
     */
    public void fromCtagDate(Date date)
    {
        // Stores the year counted from 1900, matching toCtagDate, which adds 1900 back.
        year = (short) (date.getYear() - 1900);
        month = (byte) date.getMonth();
        day = (byte) date.getDay();
        hour = (byte) date.getHours();
        minute = (byte) date.getMinutes();
        second = (byte) date.getSeconds();
    }

    /**
     * Reads a PilotDate from a short (2 Bytes).
     * @param pilotDate The short value with the data to read.
     */
    public void fromShort(short pilotDate)
    {
        // Packed 16-bit date: bits 9-15 hold year-4, bits 5-8 hold the 1-based month, and bits 0-4
        // hold the day. Masks are applied after sign extension, so values with bit 15 set still
        // decode. For example, 0xC02F gives year 100, month 0 (January), day 15.
        year = ((pilotDate & 0xfe00) >> 9) + 4;
        month = (byte) (((pilotDate >> 5) & 0x0f) - 1);
        day = (byte) (pilotDate & 0x01f);
        hour = 0;
        minute = 0;
        second = 0;
    }

    public void fromTime(int time)
    {
        Date d = new Date(time);
        year = (short) (d.getYear() - 1900);
        month = (byte) d.getMonth();
        day = (byte) d.getDay();
    }

    /**
     * Returns a ByteBuffer with the data.
     * @return The ByteBuffer representation of this date.
     */
    public ByteBuffer toBuffer()
    {
        // Same 8-byte layout that fromBuffer reads.
        ByteBuffer buffer = new ByteBuffer(1);

        buffer.appendShort(year + 1900);
        buffer.appendByte(month + 1);
        buffer.appendByte(day);
        buffer.appendByte(hour);
        buffer.appendByte(minute);
        buffer.appendByte(second);
        buffer.appendByte(unused);

        return buffer;
    }

    /**
     * Returns a ctag.types.Date (date.java) with the data of this date.
     * @return The ctag.types.Date-value.
     */
    public Date toCtagDate()
    {
        return new Date(year + 1900, month, day, hour, minute, second);
    }

    /**
     * Returns a short (2 Bytes) with the data of this date.
     * @return The short-value.
     */
    public int toShort()
    {
        int result = 0;

        // Year must be 4..131 (1904 to 2031) to fit the 7 year bits. Values outside that range
        // spill past bit 15 and are cut off by the final mask.
        result |= ((year - 4) << 9);
        // Month is not masked, so it must be 0..11 or it overwrites the year bits.
        result |= ((month + 1) << 5);
        result |= (day & 0x1f);

        // For example, year 100, month 0, day 15 packs to (96<<9)|(1<<5)|15 = 0xC02F.
        return result & 0xffff;
    }

    /* (non-Javadoc)
    /**@see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("[Date: ");
        buf.append(day);
        buf.append(".");
        // Month is stored 0-based and shown 1-based.
        buf.append(month + 1);
        buf.append(".");
        buf.append(year);
        buf.append("; ");
        buf.append("Time: ");
        buf.append(hour);
        buf.append(":");
        buf.append(minute);
        buf.append(":");
        buf.append(second);
        buf.append("]");

        return buf.toString();
    }

    /** Day of month (1 - 31).*/
    public byte day;

    /** Hour.*/
    public byte hour;

    /** unused (should be zero). */
    public byte unused;

    /** Month (0-11).*/
    public byte month;

    /** Minute.*/
    public byte minute;

    /** Second.*/
    public byte second;

    /** Year (since 1900).*/
    public int year;
}
