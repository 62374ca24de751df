import ctag.config.SettingsDlg;
import ctag.pilot.DBInfo;
import ctag.pilot.PilotFile;
import ctag.pilot.Record;
import ctag.pilot.Resource;
import ctag.types.ByteBuffer;
import ctag.types.Date;
import handheld.Handheld;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Properties;

/**
 * Test helper: the socat cable and the handheld stand-in, started once for all tests on the
 * folder palm/ of the working directory, and database files made to order.
 */
class Cradle
{
    static final File FOLDER = new File("palm").getAbsoluteFile();
    static final String DESKTOP = new File("palm-desktop").getAbsolutePath();
    private static boolean started = false;

    /** Starts the stand-in once, empties its folder and points the settings at it. */
    static synchronized File start() throws Exception
    {
        if (!started)
        {
            String handheld = new File("palm-handheld").getAbsolutePath();
            // A link left by an earlier run would end the wait below before the new socat process
            // has made its own.
            new File(DESKTOP).delete();
            Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + handheld,
                "pty,raw,echo=0,link=" + DESKTOP).inheritIO().start();
            Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
            // Polls every 50 ms with no time limit.
            while (!new File(DESKTOP).exists())
                Thread.sleep(50);
            FOLDER.mkdirs();
            Thread t = new Thread(new Handheld(handheld, FOLDER, "Sam Example"));
            t.setDaemon(true);
            t.start();
            started = true;
        }
        clear(FOLDER);
        clear(new File("backup"));
        clear(new File("install"));
        // Written on every call because some tests point the port elsewhere.
        settings(DESKTOP);
        return FOLDER;
    }

    static void settings(String port) throws Exception
    {
        Properties p = new Properties();
        p.setProperty(SettingsDlg.PORT, port);
        p.setProperty(SettingsDlg.SPEED, "57600");
        SettingsDlg.saveSettings(p);
    }

    static void clear(File dir)
    {
        File[] files = dir.listFiles();
        // A missing folder gives null, and then nothing is deleted.
        for (int i = 0; files != null && i < files.length; i++)
            files[i].delete();
    }

    /**
     * Writes a database file: dirty records (ids 100, 101 ..., categories 0, 1 ...) or resources
     * (type 'code', ids 1, 2 ...) of the given sizes, and an app block when one is given.
     */
    static File database(File file, String name, boolean resource, String appBlock, int... sizes) throws Exception
    {
        file.getParentFile().mkdirs();
        PilotFile pf = new PilotFile(file, "rw");
        DBInfo info = new DBInfo();
        info.name = name;
        info.flags = (short) (resource ? DBInfo.dlpDBFlagResource : 0);
        info.type = 0x44415441;
        info.creatorID = 0x74657374;
        info.version = 3;
        info.modnum = 42;
        // Months count from 0, so this is 2001-05-17 10:30:05, and month 11 with day 31 below
        // gives 2002-12-31.
        info.createDate.fromCtagDate(new Date(2001, 4, 17, 10, 30, 5));
        info.modifyDate.fromCtagDate(new Date(2002, 11, 31, 23, 59, 58));
        pf.setDbInfo(info);
        if (appBlock != null)
            pf.setAppBlock(new ByteBuffer(1).appendString(appBlock));
        for (int k = 0; k < sizes.length; k++)
        {
            byte[] data = new byte[sizes[k]];
            for (int i = 0; i < data.length; i++)
                data[i] = (byte) (i * 7 + k);
            ByteBuffer buffer = new ByteBuffer(data.length / ByteBuffer.PAGE_SIZE + 1).appendData(data);
            if (resource)
            {
                Resource r = new Resource();
                r.fromInfoBuffer(new ByteBuffer(1).appendInt(0x636F6465).appendShort(k + 1).appendInt(0), 0);
                r.fromBuffer(buffer);
                pf.append(r);
            } else
            {
                Record r = new Record();
                // The attribute byte 0x40 | k carries category k, so entry 2 gets 0x42 and the
                // three-byte id 102.
                r.fromInfoBuffer(new ByteBuffer(1).appendInt(0).appendByte(0x40 | k).appendTreble(100 + k), 0);
                r.fromBuffer(buffer);
                pf.append(r);
            }
        }
        pf.write();
        pf.close();
        return file;
    }

    /** Runs the action and returns what it printed to standard output. */
    static String output(ThrowingRunnable action) throws Exception
    {
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The old stream comes back in finally even if the action throws, so a failing test leaves
        // standard output working.
        System.setOut(new PrintStream(out, true));
        try
        {
            action.run();
        } finally
        {
            System.setOut(old);
        }
        return out.toString();
    }

    interface ThrowingRunnable
    {
        void run() throws Exception;
    }
}
