package ctag.pilot;

import ctag.types.ByteBuffer;

/** 
 * This class represents the (application specific) app-info of a ToDoDB.
 */
public class ToDoAppInfo extends AppInfo
{	
	/* (non-Javadoc)
	 * @see ctag.pilot.AppInfo#fromBuffer(ctag.types.ByteBuffer)
	 */
	public void fromBuffer(ByteBuffer buffer)
	{
		super.fromBuffer(buffer);
	}

	/**
	 * @return The sortByPriority-attribute of this ToDoDB.
	 * @see ctag.pilot.ToDoAppInfo#setSortByPriority(int)
	 */
	public int getSortByPriority()
	{
		// The sort flag is the byte at offset 2 of the bytes that follow the category info.
		return rest.getByte(2);
	}

	/**
	 * Sets the sortByPriority-attribute of this ToDoDB.
	 * @param priority The priority.
	 */
	public void setSortByPriority(int priority)
	{
		// Only the low 8 bits of the argument are stored.
		rest.setByte(2, (byte) (priority & 0xFF));
	}
}
