package ctag.comm;

import com.fazecast.jSerialComm.SerialPort;

import java.io.IOException;

/**
 * A serial port opened through jSerialComm with 8 data bits, 1 stop bit and no parity.
 */
public class SimpleSerialPortx extends BaseSerialPort
{
    private SerialPort fieldPort;

    /**
     * Opens the port.
     * @param portName The port, e.g. COM1 or /dev/ttyS0.
     * @param baud The speed in baud.
     */
    public SimpleSerialPortx(String portName, int baud) throws IOException
    {
        fieldPort = SerialPort.getCommPort(portName);
        fieldPort.setComPortParameters(baud, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
        fieldPort.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
        if (!fieldPort.openPort())
            throw new IOException("Cannot open serial port " + portName);
    }

    public void changeBaud(int baud) throws IOException
    {
        if (!fieldPort.setBaudRate(baud))
            throw new IOException("Cannot set " + baud + " baud");
    }

    public void close() throws IOException
    {
        if (!fieldPort.closePort())
            throw new IOException("Cannot close serial port");
    }

    /**
     * @return The number of bytes waiting, or -1 when the port is lost.
     */
    public int dataAvailable()
    {
        return fieldPort.bytesAvailable();
    }

    public void flush() throws IOException
    {
        while (fieldPort.bytesAwaitingWrite() > 0)
            Thread.onSpinWait();
    }

    public byte readByte() throws IOException
    {
        byte[] data = new byte[1];
        if (fieldPort.readBytes(data, 1) != 1)
            throw new IOException("Cannot read from serial port");
        return data[0];
    }

    public void writeByte(byte data) throws IOException
    {
        writeData(new byte[] { data });
    }

    public void writeData(byte[] data) throws IOException
    {
        if (fieldPort.writeBytes(data, data.length) != data.length)
            throw new IOException("Cannot write to serial port");
    }
}
