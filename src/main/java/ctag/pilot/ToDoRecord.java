/*
 * Reads and writes one to-do entry from the byte buffer it shares with Record. The layout is a
 * two-byte due date, a priority byte and then the description and note strings. The constructor
 * and fromBuffer parse the same layout in the same order, and both reuse the one PilotDate object
 * held in due. toBuffer writes the fields back in that order and passes the bytes to the
 * superclass.
 */
package ctag.pilot;

import ctag.types.ByteBuffer;

//------------------------------------------------------------------------------
/**
 * Diese Klasse repr&auml;sentiert einen ToDo-Record.<p>
 */
public class ToDoRecord extends Record {

/**
 * True when the stored date was 0xffff; due is then left untouched, and toBuffer writes 0xffff
 * again instead of the date.
 */
boolean indefinite;

    public PilotDate due;
    public byte priority;
    public boolean completed;
    public String description;
    public String note;



// Constructors ================================================================

public ToDoRecord(Record r, boolean setContent) {
  super(r);
  due = new PilotDate();
  // With setContent false, nothing is parsed and due keeps a fresh PilotDate.
  if(!setContent) return;
  
  int offset = 0;
  short sd = buffer.getShort(offset); offset += 2;
  if(sd != (short)0xffff) {
    due.fromShort(sd);
    indefinite = false;
  }
  else
    indefinite = true;
  priority = buffer.getByte(offset); offset++;
  // Bit 7 holds the completed flag; for example, a stored byte of 0x83 gives completed true and
  // priority 3.
  if((priority & 0x80) != 0) {
    completed = true;
    priority &= 0x7f;
  }
  else
    completed = false;
  description = buffer.getString(offset); 
    // Each string takes its length plus one byte, so the note begins right after that extra byte.
    offset += description.length() + 1;
  note = buffer.getString(offset);
    offset += note.length() + 1;
}

// Methods =====================================================================
@Override
public void fromBuffer(ByteBuffer b) {
  // The superclass sets buffer first, and the parse below reads from it starting at offset zero.
  super.fromBuffer(b);
  int offset = 0;
  short sd = buffer.getShort(offset); offset += 2;
  if(sd != (short)0xffff) {
    due.fromShort(sd);
    indefinite = false;
  }
  else
    indefinite = true;
  priority = buffer.getByte(offset); offset++;
  if((priority & 0x80) != 0) {
    completed = true;
    priority &= 0x7f;
  }
  else
    completed = false;
  description = buffer.getString(offset); 
    offset += description.length() + 1;
  note = buffer.getString(offset);
    offset += note.length() + 1;
}

@Override
public ByteBuffer toBuffer() {
  ByteBuffer b = new ByteBuffer(1);
  // Layout: two-byte date (0xffff without one), priority with completed in bit 7, then description
  // and note.
  b.appendShort(indefinite ? 0xffff : due.toShort())
   .appendByte(priority & 0x7f | (completed ? 0x80 : 0))
   .appendString(description)
   .appendString(note);
  return super.toBuffer(b);
}

@Override
public String toString() {
  return new StringBuffer(super.toString()).append(" ; ")
                 .append(due.toString()).append(" ; ")
                 .append(priority).append(" ; ")
                 .append(completed).append(";")
                 .append(description).append(";")
                 .append(note).toString();
}

//==============================================================================

}
