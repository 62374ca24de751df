package ctag.types;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer. Numbers are stored big-endian, as the Pilot and its files hold them.
 * Room is taken in pages of 2048 bytes; writing past the end grows the buffer.
 */
public class ByteBuffer
{
    /** Size of one page in bytes. */
    public static final int PAGE_SIZE = 2048;

    /** The bytes; only the first fieldLength of them are used. */
    private byte[] fieldData;

    /** Number of bytes used. */
    private int fieldLength = 0;

    /**
     * Creates an empty buffer with room for the given number of pages.
     * @param pages Number of 2048-byte pages to reserve.
     */
    public ByteBuffer(int pages)
    {
        fieldData = new byte[Math.max(pages, 1) * PAGE_SIZE];
    }

    /**
     * Appends the contents of another buffer.
     * @return This buffer.
     */
    public ByteBuffer appendBuffer(ByteBuffer buffer)
    {
        setBuffer(fieldLength, buffer);
        return this;
    }

    /**
     * Appends the low byte of the value.
     * @return This buffer.
     */
    public ByteBuffer appendByte(int value)
    {
        setByte(fieldLength, (byte) value);
        return this;
    }

    /**
     * Appends a date as seconds since 1904-01-01 (4 bytes).
     * @return This buffer.
     */
    public ByteBuffer appendDate(Date date)
    {
        return appendInt(date.getSecondsSince1904());
    }

    /**
     * Appends the bytes of the array.
     * @return This buffer.
     */
    public ByteBuffer appendData(byte[] data)
    {
        setData(fieldLength, data);
        return this;
    }

    /**
     * Appends a 4-byte value.
     * @return This buffer.
     */
    public ByteBuffer appendInt(int value)
    {
        setInt(fieldLength, value);
        return this;
    }

    /**
     * Appends the low 2 bytes of the value.
     * @return This buffer.
     */
    public ByteBuffer appendShort(int value)
    {
        appendByte(value >> 8);
        return appendByte(value);
    }

    /**
     * Appends a string and the 0 byte that ends it. A null string appends only the 0 byte.
     * @return This buffer.
     */
    public ByteBuffer appendString(String s)
    {
        if (s != null)
            setString(fieldLength, s);
        return appendByte(0);
    }

    /**
     * Appends the low 3 bytes of the value.
     * @return This buffer.
     */
    public ByteBuffer appendTreble(int value)
    {
        appendByte(value >> 16);
        return appendShort(value);
    }

    /**
     * Sets bytes to zero; the length stays as it is.
     * @param from Index of the first byte.
     * @param count Number of bytes.
     */
    public void clearBytes(int from, int count)
    {
        Arrays.fill(fieldData, from, Math.min(from + count, fieldLength), (byte) 0);
    }

    /**
     * Computes the CRC-16 (polynomial 0x1021, initial value 0) of a part of this buffer.
     * @param from Index of the first byte.
     * @param len Number of bytes.
     * @return The CRC.
     */
    public short crc16(int from, int len)
    {
        int crc = 0;
        for (int i = from; i < from + len; i++)
        {
            crc ^= (fieldData[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return (short) crc;
    }

    /**
     * Returns a new buffer without the first bytes of this one.
     * @param n Number of bytes to leave out.
     */
    public ByteBuffer cutFirst(int n)
    {
        return getBuffer(n, fieldLength - n);
    }

    /**
     * Prints the bytes in hex, 16 to a line.
     */
    public void dumpOut()
    {
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < fieldLength; i++)
        {
            line.append(String.format("%02X ", fieldData[i]));
            if (i % 16 == 15 || i == fieldLength - 1)
            {
                System.out.println(line);
                line.setLength(0);
            }
        }
    }

    /**
     * Returns the index of the first occurrence of the pattern, or -1.
     */
    public int findFirst(byte[] pattern)
    {
        for (int i = 0; i + pattern.length <= fieldLength; i++)
            if (Arrays.equals(fieldData, i, i + pattern.length, pattern, 0, pattern.length))
                return i;
        return -1;
    }

    /**
     * Returns a copy of this buffer.
     */
    public ByteBuffer getBuffer()
    {
        return getBuffer(0, fieldLength);
    }

    /**
     * Returns a new buffer with a part of this one.
     * @param from Index of the first byte.
     * @param len Number of bytes.
     */
    public ByteBuffer getBuffer(int from, int len)
    {
        ByteBuffer result = new ByteBuffer(len / PAGE_SIZE + 1);
        return result.appendData(getData(from, len));
    }

    public byte getByte(int at)
    {
        return fieldData[at];
    }

    /**
     * Returns all used bytes.
     */
    public byte[] getData()
    {
        return getData(0);
    }

    /**
     * Returns the used bytes from an index on.
     */
    public byte[] getData(int from)
    {
        return getData(from, fieldLength - from);
    }

    /**
     * Returns a copy of a part of this buffer.
     * @param from Index of the first byte.
     * @param len Number of bytes.
     */
    public byte[] getData(int from, int len)
    {
        return Arrays.copyOfRange(fieldData, from, from + len);
    }

    /**
     * Reads a date stored as seconds since 1904-01-01 (4 bytes).
     */
    public Date getDate(int at)
    {
        return new Date(getInt(at));
    }

    public int getInt(int at)
    {
        return (getShort(at) << 16) | (getShort(at + 2) & 0xFFFF);
    }

    public int getLength()
    {
        return fieldLength;
    }

    /**
     * Returns the number of pages reserved.
     */
    public int getPages()
    {
        return fieldData.length / PAGE_SIZE;
    }

    public short getShort(int at)
    {
        return (short) ((fieldData[at] << 8) | (fieldData[at + 1] & 0xFF));
    }

    /**
     * Reads a string that ends with a 0 byte or with the buffer.
     */
    public String getString(int at)
    {
        int end = at;
        while (end < fieldLength && fieldData[end] != 0)
            end++;
        return new String(fieldData, at, end - at, StandardCharsets.ISO_8859_1);
    }

    public int getTreble(int at)
    {
        return ((fieldData[at] & 0xFF) << 16) | (getShort(at + 1) & 0xFFFF);
    }

    /**
     * Empties the buffer; the pages stay reserved.
     */
    public void reset()
    {
        fieldLength = 0;
    }

    /**
     * Writes the contents of another buffer at an index.
     */
    public void setBuffer(int at, ByteBuffer buffer)
    {
        setData(at, buffer.getData());
    }

    public void setByte(int at, byte value)
    {
        setData(at, new byte[] { value });
    }

    /**
     * Writes the bytes of the array at an index, growing the buffer as needed.
     */
    private void setData(int at, byte[] data)
    {
        int end = at + data.length;
        if (end > fieldData.length)
            fieldData = Arrays.copyOf(fieldData, (end / PAGE_SIZE + 1) * PAGE_SIZE);
        System.arraycopy(data, 0, fieldData, at, data.length);
        fieldLength = Math.max(fieldLength, end);
    }

    public void setInt(int at, int value)
    {
        setData(at, new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
    }

    /**
     * Writes the characters of a string at an index, without an ending 0 byte.
     */
    public void setString(int at, String s)
    {
        setData(at, s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
