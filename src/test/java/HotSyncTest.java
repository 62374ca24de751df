import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ctag.pilot.DBInfo;
import ctag.pilot.PilotFile;
import ctag.pilot.Record;
import ctag.pilot.Resource;
import ctag.pilot.UserInfo;
import ctag.pilot.cdk.BackupConduit;
import ctag.pilot.cdk.ConduitManager;
import ctag.pilot.cdk.InstallConduit;
import ctag.pilot.hotsync.JSync;
import ctag.pilot.hotsync.SyncEventListener;
import ctag.pilot.hotsync.SyncException;
import ctag.types.ByteBuffer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * HotSync sessions of the program's own classes with the handheld stand-in, and the programs
 * that need no handheld.
 */
class HotSyncTest
{
    @Test
    void testHotSyncRunsASessionAndPrintsItsTrace() throws Exception
    {
        Cradle.start();
        String trace = Cradle.output(() -> TestHotSync.main(new String[0]));
        // Reset because JSync.isDebug is static and shared by all tests.
        JSync.isDebug = false;
        assertTrue(trace.contains("Sending CMP Init"), trace);
        assertTrue(trace.contains("Reading the user info"), trace);
        assertTrue(trace.trim().endsWith("HotSync complete."), trace);
    }

    @Test
    void testBackupConduitSavesEachListedDatabase() throws Exception
    {
        File palm = Cradle.start();
        // 1500 bytes come in two PADP fragments, 2030 bytes in a reply of exactly 2048
        File memo = Cradle.database(new File(palm, "MemoDB.pdb"), "MemoDB", false, "categories", 20, 1500, 2030);
        File app = Cradle.database(new File(palm, "App.prc"), "MyApp", true, null, 100, 1200);
        JSync js = new JSync();
        js.hotSyncBegin();
        UserInfo user = new UserInfo();
        assertTrue(js.readUserInfo(user));
        // start emptied palm/, so the list holds exactly the two databases written above.
        Vector list = js.readDBList();
        BackupConduit backup = new BackupConduit();
        // Each DBInfo from the list is backed up on its own while the session stays open.
        for (Object info : list)
            backup.run(js, (DBInfo) info);
        js.hotSyncEnd();
        assertTrue(user.toString().endsWith("Sam Example]"), user.toString());
        assertEquals(2, list.size());
        // The backup must match the source file byte for byte, header, app block and every entry
        // included.
        assertArrayEquals(Files.readAllBytes(memo.toPath()), Files.readAllBytes(Path.of("backup", "MemoDB.pdb")));
        assertArrayEquals(Files.readAllBytes(app.toPath()), Files.readAllBytes(Path.of("backup", "MyApp.prc")));
    }

    @Test
    void testInstallConduitReplacesTheDatabaseOnTheHandheld() throws Exception
    {
        File palm = Cradle.start();
        // Named Old.pdb but holding NewDB, so its disappearing below shows the install replaced it
        // by database name rather than by file name.
        File old = Cradle.database(new File(palm, "Old.pdb"), "NewDB", false, null, 5);
        // 248 bytes make a WriteRecord argument of 256 bytes, 1300 bytes a request in fragments,
        // 2034 bytes a request of two whole fragments
        File file = Cradle.database(new File("install", "new.pdb"), "NewDB", false, "app", 248, 1300, 2034);
        PilotFile sent = new PilotFile(file, "r");
        // Read now because the install removes the file from install/.
        sent.read();
        // two databases of one name: the handheld deletes one and cannot create the name again
        Cradle.database(new File(palm, "Twin1.pdb"), "Twin", false, null, 5);
        Cradle.database(new File(palm, "Twin2.pdb"), "Twin", false, null, 5);
        File twin = Cradle.database(new File("install", "twin.pdb"), "Twin", false, null, 5);
        JSync js = new JSync();
        js.hotSyncBegin();
        new InstallConduit().run(js, null);
        js.hotSyncEnd();
        // The failed Twin install leaves its file in install/, while the successful one is
        // removed.
        assertTrue(twin.exists());
        assertFalse(file.exists());
        assertFalse(old.exists());
        PilotFile got = new PilotFile(new File(palm, "NewDB.pdb"), "r");
        got.read();
        assertEquals(3, got.getNumOfRecords());
        assertArrayEquals(sent.getAppBlock().getData(), got.getAppBlock().getData());
        for (int i = 0; i < 3; i++)
        {
            // Ids and contents must arrive unchanged and in the same order.
            assertEquals(sent.getRecord(i).getId(), got.getRecord(i).getId());
            assertArrayEquals(sent.getRecord(i).toBuffer().getData(), got.getRecord(i).toBuffer().getData());
        }
    }

    @Test
    void testHandheldErrorsGiveFalseAndTheSessionGoesOn() throws Exception
    {
        File palm = Cradle.start();
        Cradle.database(new File(palm, "App.prc"), "MyApp", true, null, 10);
        JSync js = new JSync();
        js.hotSyncBegin();
        // -1 reports a missing database instead of an exception.
        assertEquals(-1, js.openDB((byte) 0x80, "NoSuchDB"));
        assertFalse(js.deleteDB("NoSuchDB"));
        byte handle = js.openDB((byte) 0x80, "MyApp");
        // MyApp is a resource database with no app block and a single resource at index 0, so
        // these three reads fail.
        assertFalse(js.readAppBlock(handle, (byte) 0, 0xffff, new ByteBuffer(1)));
        assertFalse(js.readResourceByIndex(handle, 1, new Resource()));
        assertFalse(js.readRecordByIndex(handle, 0, new Record()));
        assertTrue(js.closeDB(handle));
        // A handle closes only once.
        assertFalse(js.closeDB(handle));
        // After these failures the session still answers.
        assertTrue(js.readUserInfo(new UserInfo()));
        js.hotSyncEnd();
    }

    @Test
    void testLinkFailureAbortsWithSyncException() throws Exception
    {
        Cradle.start();
        Cradle.settings(new File("no-such-port").getAbsolutePath());
        // An array so the anonymous listener can set it.
        boolean[] aborted = { false };
        JSync js = new JSync();
        js.setSyncListener(new SyncEventListener()
        {
            public void processEnd()
            {
            }

            public void processAbort()
            {
                aborted[0] = true;
            }

            public void processMessage(String s)
            {
            }
        });
        // With no working port the start throws and the listener's processAbort runs.
        assertThrows(SyncException.class, js::hotSyncBegin);
        assertTrue(aborted[0]);
        // The failed session cannot be suspended either.
        assertThrows(SyncException.class, js::hotSyncSuspend);
    }

    @Test
    void testSuspendKeepsTheHandheldAwake() throws Exception
    {
        Cradle.start();
        JSync js = new JSync();
        js.hotSyncBegin();
        js.hotSyncSuspend();
        // longer than the stand-in waits in silence before it gives a session up
        Thread.sleep(12000);
        js.hotSyncContinue();
        // A working read shows the handheld kept the session through the pause.
        assertTrue(js.readUserInfo(new UserInfo()));
        js.hotSyncEnd();
    }

    @Test
    void testTestPilotFileListsTheRecords() throws Exception
    {
        File file = Cradle.database(new File("list", "List.pdb"), "List", false, null, 20, 1500);
        String out = Cradle.output(() -> TestPilotFile.main(new String[] { file.getPath() }));
        // Ids 100 and 101 come from Cradle.database; carriage returns are removed so the check
        // holds with either line ending.
        assertEquals("ID: 100    - size: 20\nID: 101    - size: 1500\n", out.replace("\r", ""));
    }

    @Test
    void testConduitManagerListsTheConduitsInConduits() throws Exception
    {
        Path dir = Files.createDirectories(Path.of("Conduits"));
        // ConduitManager.main lists the conduits it finds in Conduits/, so the compiled test
        // conduit is copied there.
        Files.copy(Path.of(ListedConduit.class.getResource("ListedConduit.class").toURI()),
            dir.resolve("ListedConduit.class"), StandardCopyOption.REPLACE_EXISTING);
        String out = Cradle.output(() -> ConduitManager.main(new String[0]));
        assertEquals("Listed-Conduit", out.trim());
    }
}
