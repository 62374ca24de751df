/*
 * STAND-IN FOR THE PALM HANDHELD IN ITS CRADLE - not part of ExpressSync.
 * A handheld is a device; this plain stand-in lets JSync, the conduits and TestHotSync run for
 * real without one. It holds one end of a socat pseudo-terminal pair (the cable); its memory is
 * a folder of .pdb and .prc files. It presses its HotSync button by itself: one CMP wakeup at
 * start and after each session. Every answer is computed from the folder and the request.
 */
package handheld;

import ctag.pilot.DBInfo;
import ctag.pilot.PilotDate;
import ctag.pilot.PilotFile;
import ctag.pilot.RecResBase;
import ctag.pilot.Record;
import ctag.pilot.Resource;
import ctag.types.ByteBuffer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.LocalDateTime;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class Handheld implements Runnable
{
    /** The speed offered in the wakeup. */
    static final int TOP_BAUD = 115200;
    /** Silence after which a session is given up, in ms. */
    static final int SESSION_TIMEOUT = 10000;
    /** Wait between a session's end and the next press of the button, in ms. */
    static final int PRESS_DELAY = 2000;

    private final String port;
    private final File folder;
    private final String user;
    /** Where the stand-in tells what it does: standard output as it was at the start. */
    private final PrintStream log = System.out;
    private InputStream in;
    private OutputStream out;
    private int myTid = 0;
    private int lastTid = -1;
    private PilotDate lastSync = now();
    private final Map<Integer, PilotFile> open = new HashMap<>();
    private final Set<Integer> dirty = new HashSet<>();

    /**
     * Starts the stand-in: PORT is its end of the cable, FOLDER its memory, USER its user name
     * (by default the folder's name).
     */
    public static void main(String[] args)
    {
        if (args.length < 2)
        {
            System.err.println("usage: Handheld PORT FOLDER [USER]");
            System.exit(2);
        }
        File folder = new File(args[1]);
        new Handheld(args[0], folder, args.length > 2 ? args[2] : folder.getAbsoluteFile().getName()).run();
    }

    public Handheld(String port, File folder, String user)
    {
        this.port = port;
        this.folder = folder;
        this.user = user;
    }

    public void run()
    {
        try
        {
            in = new FileInputStream(port);
            out = new FileOutputStream(port);
            log.println("Handheld: " + folder + " on " + port);
            while (true)
            {
                session();
                Thread.sleep(PRESS_DELAY);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** One HotSync: wakeup, init, then DLP requests until EndOfSync or silence. */
    private void session() throws IOException
    {
        lastTid = -1;
        open.clear();
        dirty.clear();
        log.println("Handheld: HotSync button pressed");
        // CMP wakeup: type 1, flags 0, version 1.1, 2 reserved bytes, the top speed
        send(nextTid(), 1, 0xC0, 10, new ByteBuffer(1).appendData(new byte[] { 1, 0, 1, 1, 0, 0 }).appendInt(TOP_BAUD).getData());
        byte[] message;
        do
            message = receive(0);
        while (message[0] != 2);
        try
        {
            while (true)
            {
                message = receive(SESSION_TIMEOUT);
                sendMessage(dlp(message));
                if (message[0] == 0x2F)
                {
                    lastSync = now();
                    log.println("Handheld: HotSync done");
                    return;
                }
            }
        } catch (InterruptedIOException e)
        {
            log.println("Handheld: session given up, " + e.getMessage());
        }
    }

    //------------------------------------------------------------------------------
    // SLP and PADP

    private int nextTid()
    {
        myTid = myTid % 254 + 1;
        return myTid;
    }

    private int read(long deadline) throws IOException
    {
        while (in.available() == 0)
        {
            if (deadline > 0 && System.currentTimeMillis() > deadline)
                throw new InterruptedIOException("no data from the desktop");
            try
            {
                Thread.sleep(2);
            } catch (InterruptedException e)
            {
                throw new InterruptedIOException("interrupted");
            }
        }
        return in.read();
    }

    /** Reads the next good PADP packet; returns its transaction id followed by its bytes. */
    private int[] readPacket(long timeout) throws IOException
    {
        long deadline = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
        while (true)
        {
            if (read(deadline) != 0xBE || read(deadline) != 0xEF || read(deadline) != 0xED)
                continue;
            int[] frame = new int[10];
            frame[0] = 0xBE;
            frame[1] = 0xEF;
            frame[2] = 0xED;
            int sum = 0;
            for (int i = 3; i < 10; i++)
                frame[i] = read(deadline);
            for (int i = 0; i < 9; i++)
                sum += frame[i];
            if ((sum & 0xFF) != frame[9])
                continue;
            int size = (frame[6] << 8) | frame[7];
            byte[] all = new byte[10 + size + 2];
            for (int i = 0; i < all.length; i++)
                all[i] = (byte) (i < 10 ? frame[i] : read(deadline));
            int crc = ((all[10 + size] & 0xFF) << 8) | (all[11 + size] & 0xFF);
            if (crc16(all, 10 + size) != crc || frame[5] != 2 || size < 4)
                continue;
            int[] packet = new int[1 + size];
            packet[0] = frame[8];
            for (int i = 0; i < size; i++)
                packet[1 + i] = all[10 + i] & 0xFF;
            return packet;
        }
    }

    /** The CRC-16 of the first len bytes, by the project's ByteBuffer. */
    static int crc16(byte[] data, int len)
    {
        return buffer(data).crc16(0, len) & 0xFFFF;
    }

    private void send(int tid, int type, int flags, int sizeOrOffset, byte[] data) throws IOException
    {
        byte[] all = new byte[10 + 4 + data.length + 2];
        int size = 4 + data.length;
        byte[] head = { (byte) 0xBE, (byte) 0xEF, (byte) 0xED, 3, 3, 2, (byte) (size >> 8), (byte) size, (byte) tid };
        System.arraycopy(head, 0, all, 0, 9);
        int sum = 0;
        for (int i = 0; i < 9; i++)
            sum += head[i] & 0xFF;
        all[9] = (byte) sum;
        byte[] padp = { (byte) type, (byte) flags, (byte) (sizeOrOffset >> 8), (byte) sizeOrOffset };
        System.arraycopy(padp, 0, all, 10, 4);
        System.arraycopy(data, 0, all, 14, data.length);
        int crc = crc16(all, 10 + size);
        all[10 + size] = (byte) (crc >> 8);
        all[11 + size] = (byte) crc;
        out.write(all);
        out.flush();
    }

    /**
     * Receives the next message of the desktop: acks every data packet, skips acks, tickles and
     * resends, and joins fragments up to the one that carries LAST.
     * @param timeout ms of silence allowed, 0 for none
     */
    private byte[] receive(long timeout) throws IOException
    {
        ByteArrayOutputStream message = null;
        while (true)
        {
            int[] p = readPacket(timeout);
            if (p[1] != 1)
                continue;
            int flags = p[2];
            int sizeOrOffset = (p[3] << 8) | p[4];
            send(p[0], 2, flags, sizeOrOffset, new byte[0]);
            if (p[0] == lastTid)
                continue;
            lastTid = p[0];
            if ((flags & 0x80) != 0)
                message = new ByteArrayOutputStream();
            if (message == null)
                continue;
            for (int i = 5; i < p.length; i++)
                message.write(p[i]);
            if ((flags & 0x40) != 0)
                return message.toByteArray();
        }
    }

    /** Sends a message in pieces of at most 1024 bytes, each acknowledged. */
    private void sendMessage(byte[] message) throws IOException
    {
        for (int pos = 0; pos < message.length; pos += 1024)
        {
            int len = Math.min(1024, message.length - pos);
            int flags = (pos == 0 ? 0x80 : 0) | (pos + len == message.length ? 0x40 : 0);
            int tid = nextTid();
            boolean acked = false;
            for (int tries = 0; !acked && tries < 5; tries++)
            {
                send(tid, 1, flags, pos == 0 ? message.length : pos, Arrays.copyOfRange(message, pos, pos + len));
                try
                {
                    int[] p;
                    do
                        p = readPacket(3000);
                    while (p[1] != 2 || p[0] != tid);
                    acked = true;
                } catch (InterruptedIOException e)
                {
                }
            }
            if (!acked)
                throw new InterruptedIOException("no acknowledge from the desktop");
        }
    }

    //------------------------------------------------------------------------------
    // DLP

    /** Answers a DLP request. */
    private byte[] dlp(byte[] request) throws IOException
    {
        int function = request[0] & 0xFF;
        java.nio.ByteBuffer arg = java.nio.ByteBuffer.allocate(0);
        if (request[1] > 0)
        {
            boolean small = (request[2] & 0x80) != 0;
            int size = small ? ((request[4] & 0xFF) << 8) | (request[5] & 0xFF) : request[3] & 0xFF;
            arg = java.nio.ByteBuffer.wrap(request, small ? 6 : 4, size).slice();
        }
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        DataOutputStream res = new DataOutputStream(result);
        int error;
        try
        {
            error = answer(function, request.length > 2 ? request[2] & 0x3F : 0, arg, res);
        } catch (RuntimeException e)
        {
            error = 4;
        }
        log.println("Handheld: DLP 0x" + Integer.toHexString(function) + " -> error " + error);
        ByteArrayOutputStream response = new ByteArrayOutputStream();
        DataOutputStream r = new DataOutputStream(response);
        r.writeByte(function | 0x80);
        boolean hasArg = error == 0 && result.size() > 0;
        r.writeByte(hasArg ? 1 : 0);
        r.writeShort(error);
        if (hasArg)
        {
            if (result.size() < 256)
            {
                r.writeByte(0x20);
                r.writeByte(result.size());
            } else
            {
                r.writeByte(0xA0);
                r.writeByte(0);
                r.writeShort(result.size());
            }
            result.writeTo(r);
        }
        return response.toByteArray();
    }

    /** Carries out a DLP function; returns its error code. */
    private int answer(int function, int argId, java.nio.ByteBuffer arg, DataOutputStream res) throws IOException
    {
        Map<String, File> dbs = databases();
        switch (function)
        {
        case 0x10: // ReadUserInfo
            // ReadUserInfo always answers user id, viewer id and last-sync PC id as zero, gives no
            // password, and sends lastSync for both the successful and the last sync date; a real
            // handheld returns the values kept in its user record.
            res.writeInt(0);
            res.writeInt(0);
            res.writeInt(0);
            res.write(lastSync.toBuffer().getData());
            res.write(lastSync.toBuffer().getData());
            res.writeByte(user.length() + 1);
            res.writeByte(0);
            res.write(user.getBytes("ISO-8859-1"));
            res.writeByte(0);
            return 0;
        case 0x16: // ReadDBList
        {
            // The search flags and card number are skipped, so every request lists all of the
            // folder's databases, whereas a real handheld lists only RAM or only ROM databases as
            // the flags ask.
            arg.getShort();
            int index = arg.getShort() & 0xFFFF;
            if (index >= dbs.size())
                return 5;
            File f = (File) dbs.values().toArray()[index];
            DBInfo info = load(f).getDbInfo();
            res.writeShort(index);
            res.writeByte(index + 1 < dbs.size() ? 0x80 : 0);
            res.writeByte(1);
            byte[] name = info.name.getBytes("ISO-8859-1");
            int size = (44 + name.length + 2) & ~1;
            res.writeByte(size);
            res.writeByte(0);
            res.writeShort(info.flags);
            res.writeInt(info.type);
            res.writeInt(info.creatorID);
            res.writeShort(info.version);
            res.writeInt(info.modnum);
            res.write(info.createDate.toBuffer().getData());
            res.write(info.modifyDate.toBuffer().getData());
            res.write(info.backupDate.toBuffer().getData());
            res.writeShort(index);
            res.write(Arrays.copyOf(name, size - 44));
            return 0;
        }
        case 0x17: // OpenDB
        {
            // Card number and open mode are skipped, so each database opens the same way whatever
            // mode is asked for; a real handheld opens it in the requested mode.
            arg.getShort();
            File f = dbs.get(string(arg));
            if (f == null)
                return 5;
            res.writeByte(handle(load(f)));
            return 0;
        }
        case 0x18: // CreateDB
        {
            DBInfo info = new DBInfo();
            info.creatorID = arg.getInt();
            info.type = arg.getInt();
            arg.getShort();
            info.flags = arg.getShort();
            info.version = arg.getShort();
            info.name = string(arg);
            if (dbs.containsKey(info.name))
                return 9;
            info.createDate = now();
            info.modifyDate = now();
            File f = new File(folder, info.name.replace('/', '_') + (info.isResource() ? ".prc" : ".pdb"));
            PilotFile pf = new PilotFile(f, "rw");
            pf.setDbInfo(info);
            pf.write();
            pf.close();
            int h = handle(pf);
            dirty.add(h);
            res.writeByte(h);
            return 0;
        }
        case 0x19: // CloseDB
        {
            int h = arg.get() & 0xFF;
            PilotFile pf = open.remove(h);
            if (pf == null)
                return 4;
            if (dirty.remove(h))
            {
                pf.write();
                pf.close();
            }
            return 0;
        }
        case 0x1A: // DeleteDB
        {
            arg.getShort();
            File f = dbs.get(string(arg));
            if (f == null)
                return 5;
            f.delete();
            return 0;
        }
        case 0x1B: // ReadAppBlock
        {
            PilotFile pf = open.get(arg.get() & 0xFF);
            arg.get();
            int offset = arg.getShort() & 0xFFFF;
            int count = arg.getShort() & 0xFFFF;
            if (pf == null)
                return 4;
            ByteBuffer block = pf.getAppBlock();
            if (block.getLength() == 0)
                return 5;
            int len = Math.max(0, Math.min(count, block.getLength() - offset));
            res.writeShort(len);
            res.write(block.getData(offset, len));
            return 0;
        }
        case 0x1C: // WriteAppBlock
        {
            int h = arg.get() & 0xFF;
            arg.get();
            byte[] data = new byte[arg.getShort() & 0xFFFF];
            arg.get(data);
            if (!open.containsKey(h))
                return 4;
            if (data.length > 0)
                open.get(h).setAppBlock(buffer(data));
            dirty.add(h);
            return 0;
        }
        case 0x20: // ReadRecord, by index
        case 0x23: // ReadResource, by index
        {
            PilotFile pf = open.get(arg.get() & 0xFF);
            arg.get();
            int index = arg.getShort() & 0xFFFF;
            int offset = arg.getShort() & 0xFFFF;
            int count = arg.getShort() & 0xFFFF;
            // Only ReadRecord by index is served; asking for a record by its id gets error 2 here,
            // while a real handheld also finds a record by id.
            if (pf == null || (function == 0x20 && argId != 0x21))
                return pf == null ? 4 : 2;
            if (index >= pf.getNumOfRecords())
                return 5;
            RecResBase entry = (RecResBase) pf.getRecords().elementAt(index);
            byte[] data = entry.toBuffer().getData();
            data = Arrays.copyOfRange(data, Math.min(offset, data.length), Math.min(data.length, offset + count));
            if (function == 0x20)
            {
                Record rec = (Record) entry;
                res.writeInt(rec.getId());
                res.writeShort(index);
                res.writeShort(data.length);
                res.writeByte(rec.getFlags());
                res.writeByte(rec.category);
            } else
            {
                res.writeInt(((Resource) entry).getType());
                res.writeShort(entry.getId());
                res.writeShort(index);
                res.writeShort(data.length);
            }
            res.write(data);
            return 0;
        }
        case 0x21: // WriteRecord
        {
            int h = arg.get() & 0xFF;
            arg.get();
            int id = arg.getInt();
            int attrs = arg.get() & 0xF0;
            int category = arg.get() & 0x0F;
            PilotFile pf = open.get(h);
            if (pf == null)
                return 4;
            if (id == 0)
                id = nextId(pf);
            Record rec = new Record();
            rec.fromInfoBuffer(buffer(new byte[] { 0, 0, 0, 0, (byte) (attrs | category), (byte) (id >> 16), (byte) (id >> 8), (byte) id }), 0);
            rec.fromBuffer(buffer(rest(arg)));
            replace(pf, rec);
            dirty.add(h);
            res.writeInt(id);
            return 0;
        }
        case 0x24: // WriteResource
        {
            int h = arg.get() & 0xFF;
            arg.get();
            byte[] info = new byte[10];
            arg.get(info, 0, 6);
            arg.getShort();
            PilotFile pf = open.get(h);
            if (pf == null)
                return 4;
            Resource rsc = new Resource();
            rsc.fromInfoBuffer(buffer(info), 0);
            rsc.fromBuffer(buffer(rest(arg)));
            replace(pf, rsc);
            dirty.add(h);
            return 0;
        }
        case 0x2B: // ReadOpenDBInfo
        {
            PilotFile pf = open.get(arg.get() & 0xFF);
            if (pf == null)
                return 4;
            res.writeShort(pf.getNumOfRecords());
            return 0;
        }
        case 0x2E: // OpenConduit
        case 0x2F: // EndOfSync
            return 0;
        // Every DLP function not listed above answers error 2 without doing anything, where a real
        // handheld carries out the full set of DLP functions.
        default:
            return 2;
        }
    }

    //------------------------------------------------------------------------------
    // the folder

    /** The databases in the folder by name, in the order of their file names. */
    private Map<String, File> databases()
    {
        Map<String, File> dbs = new LinkedHashMap<>();
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".pdb") || name.endsWith(".prc"));
        Arrays.sort(files);
        for (File f : files)
            try
            {
                dbs.put(load(f).getDbInfo().name, f);
            } catch (IOException e)
            {
                log.println("Handheld: skipping " + f + ": " + e.getMessage());
            }
        return dbs;
    }

    private static PilotFile load(File f) throws IOException
    {
        PilotFile pf = new PilotFile(f, "r");
        pf.read();
        pf.close();
        return pf;
    }

    /** Opens a database; returns its handle. */
    private int handle(PilotFile pf)
    {
        int h = 1;
        while (open.containsKey(h))
            h++;
        open.put(h, pf);
        return h;
    }

    private static ByteBuffer buffer(byte[] data)
    {
        return new ByteBuffer(1).appendData(data);
    }

    private static byte[] rest(java.nio.ByteBuffer arg)
    {
        byte[] data = new byte[arg.remaining()];
        arg.get(data);
        return data;
    }

    private static String string(java.nio.ByteBuffer arg)
    {
        StringBuilder s = new StringBuilder();
        for (int c = arg.get() & 0xFF; c != 0; c = arg.get() & 0xFF)
            s.append((char) c);
        return s.toString();
    }

    private static PilotDate now()
    {
        LocalDateTime t = LocalDateTime.now();
        PilotDate d = new PilotDate();
        d.fromCtagDate(new ctag.types.Date(t.getYear(), t.getMonthValue() - 1, t.getDayOfMonth(), t.getHour(), t.getMinute(), t.getSecond()));
        return d;
    }

    private static int nextId(PilotFile pf)
    {
        int id = 0;
        for (Object o : pf.getRecords())
            id = Math.max(id, ((RecResBase) o).getId());
        return id + 1;
    }

    /** Puts the entry in place of the one with the same id (and type), or at the end. */
    @SuppressWarnings("unchecked")
    private static void replace(PilotFile pf, RecResBase entry)
    {
        for (int i = 0; i < pf.getNumOfRecords(); i++)
        {
            RecResBase old = (RecResBase) pf.getRecords().elementAt(i);
            if (old.getId() == entry.getId()
                && (!(old instanceof Resource) || ((Resource) old).getType() == ((Resource) entry).getType()))
            {
                pf.getRecords().setElementAt(entry, i);
                return;
            }
        }
        pf.append(entry);
    }
}
