package ctag.pilot;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * A file of bytes with random access, as PilotFile reads and writes it.
 */
public class BinaryFile extends RandomAccessFile
{
    /**
     * Opens the file in mode (rw, rwd, rws or r).
     */
    public BinaryFile(File file, String mode) throws IOException
    {
        super(file, mode);
    }

    /**
     * Opens the named file in mode (rw, rwd, rws or r).
     */
    public BinaryFile(String fileName, String mode) throws IOException
    {
        super(fileName, mode);
    }
}
