package ctag.comm;

import java.io.IOException;

/**
 * A serial port as the HotSync protocol stack uses it: bytes in and out, and the speed.
 */
public abstract class BaseSerialPort
{
    /**
     * Sets a new speed.
     * @param baud The speed in baud.
     */
    public abstract void changeBaud(int baud) throws IOException;

    public abstract void close() throws IOException;

    /**
     * @return The number of bytes that can be read without waiting.
     */
    public abstract int dataAvailable();

    /**
     * Waits until all written bytes are sent.
     */
    public abstract void flush() throws IOException;

    public abstract byte readByte() throws IOException;

    public abstract void writeByte(byte data) throws IOException;

    public abstract void writeData(byte[] data) throws IOException;
}
