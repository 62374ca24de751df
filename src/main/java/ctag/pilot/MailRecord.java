/*
 * Turns the raw bytes of a mail record into a date, a flags byte and eight text fields, and turns
 * them back into bytes. The constructor with includeBuffer reads the inherited buffer in a fixed
 * order. toBuffer writes the same fields in the same order and passes the result to
 * Record.toBuffer. The get and set methods read or change one bit group of flags and leave the
 * other bits as they are.
 */
package ctag.pilot;

import ctag.types.ByteBuffer;

/**
 * This class represents a record in mailDB.pdb.
 */
public class MailRecord extends Record
{
    public PilotDate date = new PilotDate();
    /**
     * Bits 0-1 hold addressing and bits 2-3 hold priority; 0x10 is confirm delivery, 0x20 confirm
     * read, 0x40 signature and 0x80 read.
     */
    public int flags;
    public String subject;
    public String from;
    public String to;
    public String cc;
    public String bcc;
    public String replyTo;
    public String sentTo;
    public String body;

    public int getAddressing()
    {
        return (flags & 0x03);
    }

    public int getPriority()
    {
        // Masks bits 2-3 and shifts them down, so flags 0x8B gives 0x08 >> 2 = 2.
        return (flags & 0x0C) >> 2;
    }

    public boolean isConfirmDelivery()
    {
        return (flags & 0x10) != 0;
    }

    public boolean isConfirmRead()
    {
        return (flags & 0x20) != 0;
    }

    public boolean isRead()
    {
        return (flags & 0x80) != 0;
    }

    public boolean isSignature()
    {
        return (flags & 0x40) != 0;
    }

    /**
     * super copies id, offset, size, flags, category, index and the buffer reference from record.
     * With includeBuffer false the mail fields keep their defaults: a zero date and null strings.
     */
    public MailRecord(Record record, boolean includeBuffer)
    {
        super(record);

        if (includeBuffer)
        {
            int offset = 0;
            int remaining = buffer.getLength() - 6;

            // The first two bytes hold the packed year, month and day. fromShort sets hour and
            // minute to zero, so they must be read after it, from the next two bytes.
            date.fromShort(buffer.getShort(offset));
            offset += 2;
            date.hour = buffer.getByte(offset++);
            date.minute = buffer.getByte(offset++);
            flags = buffer.getByte(offset++);
            // Byte 5 is skipped, so the first string starts at offset 6; toBuffer writes a zero
            // byte there.
            offset++;

            // A zero byte marks an empty field, which then stays null. Otherwise the offset moves
            // past the text, so a subject "Hi" at 6 moves it to 8.
            if (buffer.getByte(offset) != 0)
            {
                subject = buffer.getString(offset);
                offset += subject.length();
                remaining -= subject.length();
            }

            // One more byte is skipped: the end byte after the text, or the single byte of an
            // empty field. In the example, the from field then starts at 9.
            offset += 1;
            remaining -= 1;

            if (buffer.getByte(offset) != 0)
            {
                from = buffer.getString(offset);
                offset += from.length();
                remaining -= from.length();
            }

            offset += 1;
            remaining -= 1;

            if (buffer.getByte(offset) != 0)
            {
                to = buffer.getString(offset);
                offset += to.length();
                remaining -= to.length();
            }

            offset += 1;
            remaining -= 1;

            if (buffer.getByte(offset) != 0)
            {
                cc = buffer.getString(offset);
                offset += cc.length();
                remaining -= cc.length();
            }

            offset += 1;
            remaining -= 1;

            if (buffer.getByte(offset) != 0)
            {
                bcc = buffer.getString(offset);
                offset += bcc.length();
                remaining -= bcc.length();
            }

            offset += 1;
            remaining -= 1;

            if (buffer.getByte(offset) != 0)
            {
                replyTo = buffer.getString(offset);
                offset += replyTo.length();
                remaining -= replyTo.length();
            }

            offset += 1;
            remaining -= 1;

            if (buffer.getByte(offset) != 0)
            {
                sentTo = buffer.getString(offset);
                offset += sentTo.length();
                remaining -= sentTo.length();
            }

            offset += 1;
            remaining -= 1;

            if (buffer.getByte(offset) != 0)
            {
                body = buffer.getString(offset);
                offset += body.length();
                remaining -= body.length();
            }

            offset += 1;
            remaining -= 1;
        }
    }

    /**
     * Only fills the inherited buffer and size through fromBuffer. The mail fields are not parsed
     * and keep their defaults.
     */
    public MailRecord(ByteBuffer buffer)
    {
        super(buffer);
    }

    public void setAddressing(int addressing)
    {
        // Clears bits 0-1 and puts in the low two bits of addressing; any higher bits of the
        // argument are dropped.
        flags = (flags & ~0x03) | (addressing & 0x03);
    }

    public void setConfirmDelivery(boolean flag)
    {
        if (flag)
            flags |= 0x10;
        else
            flags &= ~0x10;
    }

    public void setConfirmRead(boolean flag)
    {
        if (flag)
            flags |= 0x20;
        else
            flags &= ~0x20;
    }

    public void setPriority(int priority)
    {
        // Keeps only the low two bits of priority and moves them to bits 2-3. For example,
        // priority 2 turns flags 0x83 into 0x8B.
        flags = (flags & ~0x0C) | ((priority & 0x03) << 2);
    }

    public void setRead(boolean flag)
    {
        if (flag)
            flags |= 0x80;
        else
            flags &= ~0x80;
    }

    public void setSignature(boolean flag)
    {
        if (flag)
            flags |= 0x40;
        else
            flags &= ~0x40;
    }

    /* (non-Javadoc)
    /**@see ctag.pilot.Record#toBuffer()
     */
    public ByteBuffer toBuffer()
    {
        // Writes the fields in the order the constructor reads them: the packed date, hour,
        // minute, flags, one zero byte, then the eight strings from subject to body.
        ByteBuffer buf = new ByteBuffer(1);

        buf.appendShort(date.toShort());
        buf.appendByte(date.hour);
        buf.appendByte(date.minute);
        buf.appendByte(flags);
        buf.appendByte(0);
        buf.appendString(subject);
        buf.appendString(from);
        buf.appendString(to);
        buf.appendString(cc);
        buf.appendString(bcc);
        buf.appendString(replyTo);
        buf.appendString(sentTo);
        buf.appendString(body);

        return super.toBuffer(buf);
    }
}
