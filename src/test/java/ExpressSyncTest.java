import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import ctag.pilot.cdk.ConduitManager;
import ctag.pilot.cdk.SyncDialog;
import ctag.pilot.hotsync.JSync;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxMenuItem;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.List;
import java.awt.Menu;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;

/**
 * The windows of the program, used as a user uses them, with the handheld stand-in.
 */
class ExpressSyncTest
{
    /**
     * Searches depth-first in component order, so the first control with that name wins; null
     * means the tree has none.
     */
    private static Component find(Container c, String name)
    {
        for (Component child : c.getComponents())
        {
            Component found = name.equals(child.getName()) ? child
                : child instanceof Container ? find((Container) child, name) : null;
            if (found != null)
                return found;
        }
        return null;
    }

    /**
     * dispatchEvent runs the listeners on the calling thread before it returns, so a click that
     * starts a sync returns only after the sync. A MenuItem is not a Component, hence the second
     * branch.
     */
    private static void click(Object source)
    {
        ActionEvent e = new ActionEvent(source, ActionEvent.ACTION_PERFORMED, "");
        if (source instanceof Component)
            ((Component) source).dispatchEvent(e);
        else
            ((java.awt.MenuItem) source).dispatchEvent(e);
    }

    private static Dialog showing(String title) throws InterruptedException
    {
        // Scans all windows up to 100 times, sleeping 100 ms after each miss, so a dialog has
        // about ten seconds to appear.
        for (int i = 0; i < 100; i++, Thread.sleep(100))
            for (Window w : Window.getWindows())
                if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
                    return (Dialog) w;
        // fail is generic and never returns, which lets its call stand as the return value.
        return fail("no dialog " + title);
    }

    @Test
    void testWindowShowsItsControls()
    {
        ExpressSync frame = new ExpressSync();
        frame.setVisible(true);
        assertTrue(frame.isShowing());
        assertEquals("ExpressSync by Sam Example", frame.getTitle());
        assertEquals("Install from URL:", ((Button) find(frame, "NlsButton1")).getLabel());
        assertEquals("Sync with Pilot", ((Button) find(frame, "Button1")).getLabel());
        assertEquals("do Backup", ((Checkbox) find(frame, "BackupBox")).getLabel());
        assertEquals("doInstall", ((Checkbox) find(frame, "InstallBox")).getLabel());
        assertNotNull(find(frame, "URLField"));
        assertNotNull(find(frame, "LogList"));
        Menu file = frame.getMenuBar().getMenu(0);
        assertEquals("File", file.getLabel());
        assertEquals("debug", file.getItem(0).getLabel());
        assertEquals("Settings", file.getItem(1).getLabel());
        assertEquals("Exit", file.getItem(2).getLabel());
        frame.dispose();
    }

    @Test
    void testSyncWithPilotBacksUpAndDebugPrintsTheTrace() throws Exception
    {
        File palm = Cradle.start();
        // Memo records of 30 and 1100 bytes with an app block, and one 40-byte resource database.
        Cradle.database(new File(palm, "MemoDB.pdb"), "MemoDB", false, "categories", 30, 1100);
        Cradle.database(new File(palm, "App.prc"), "MyApp", true, null, 40);
        ExpressSync frame = new ExpressSync();
        ((Checkbox) find(frame, "BackupBox")).setState(true);
        ((CheckboxMenuItem) frame.getMenuBar().getMenu(0).getItem(0)).setState(true);
        // The click runs the whole sync on this thread, so the captured text holds the trace
        // printed while the debug item is checked.
        String trace = Cradle.output(() -> click(find(frame, "Button1")));
        // JSync.isDebug is static and shared by all tests, so it is set back here.
        JSync.isDebug = false;
        assertEquals("Sync. OK", ((List) find(frame, "LogList")).getItem(0));
        assertTrue(trace.contains("Send SLP"), trace);
        assertTrue(new File("backup", "MemoDB.pdb").exists());
        // Backups are named by database name and kind: App.prc holds the resource database MyApp
        // and comes back as MyApp.prc.
        assertTrue(new File("backup", "MyApp.prc").exists());
        frame.dispose();
    }

    @Test
    void testInstallFromUrlInstallsTheFileOrLogsAnError() throws Exception
    {
        File palm = Cradle.start();
        new File("install").delete();
        File source = Cradle.database(new File("downloads", "welt.pdb"), "Welt", false, null, 10, 1100);
        ExpressSync frame = new ExpressSync();
        ((TextField) find(frame, "URLField")).setText(source.toURI().toString());
        click(find(frame, "NlsButton1"));
        ((TextField) find(frame, "URLField")).setText(new File("no-such.pdb").toURI().toString());
        // The URL of a missing file yields the second log line checked below.
        click(find(frame, "NlsButton1"));
        List log = (List) find(frame, "LogList");
        assertEquals("Sync. OK", log.getItem(0));
        assertEquals("ERROR reading URL!", log.getItem(1));
        assertTrue(new File(palm, "Welt.pdb").exists());
        assertFalse(new File("install", "test.pdb").exists());
        frame.dispose();
    }

    @Test
    void testExitAndClosingTheWindowEndTheProgram()
    {
        ArrayList<Integer> exits = new ArrayList<>();
        // Replaces System.exit with a record of its status: checkExit throws, so the JVM keeps
        // running, and the empty checkPermission lets everything else through.
        System.setSecurityManager(new SecurityManager()
        {
            public void checkPermission(Permission p)
            {
            }

            public void checkExit(int status)
            {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try
        {
            ExpressSync frame = new ExpressSync();
            click(frame.getMenuBar().getMenu(0).getItem(2));
            // Closing the window must exit as well; both calls give status 0, hence the list 0, 0.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        } finally
        {
            // Removed in finally so later tests run without it even if a click throws.
            System.setSecurityManager(null);
        }
        assertEquals(java.util.List.of(0, 0), exits);
    }

    @Test
    void testSettingsDialogSetsPortAndSpeedOfTheNextSync() throws Exception
    {
        Cradle.start();
        // A port that cannot work, so the sync below succeeds only if the dialog's values are
        // saved.
        Cradle.settings("no-such-port");
        ExpressSync frame = new ExpressSync();
        // The Settings item opens a modal dialog, so its click runs on its own thread while this
        // thread fills the dialog in.
        Thread menu = new Thread(() -> click(frame.getMenuBar().getMenu(0).getItem(1)));
        menu.start();
        Dialog settings = showing("Settings");
        ((TextField) find(settings, "PortField")).setText(Cradle.DESKTOP);
        ((Choice) find(settings, "SpeedChoice")).select("115200");
        click(find(settings, "OkButton"));
        // Waits up to five seconds for the menu thread to return after OK.
        menu.join(5000);
        assertFalse(settings.isShowing());
        JSync js = new JSync();
        // Debug printing shows the CMP bytes that the check below looks at.
        JSync.isDebug = true;
        String trace = Cradle.output(() -> {
            js.hotSyncBegin();
            js.hotSyncEnd();
        });
        JSync.isDebug = false;
        // the CMP init asks for the 115200 baud that the handheld offers
        assertTrue(trace.contains("02 80 \n01 01 00 00 00 01 C2 00"), trace);
        frame.dispose();
    }

    @Test
    void testConduitManagerSyncRunsConduitBackupAndInstall() throws Exception
    {
        File palm = Cradle.start();
        Cradle.database(new File(palm, "MemoDB.pdb"), "MemoDB", false, null, 30);
        File file = Cradle.database(new File("install", "x.pdb"), "Installed", false, null, 10);
        JSync js = new JSync();
        ConduitManager mngr = ConduitManager.getInstance(js, true, true);
        // ranInSession is static, so it is reset before this run.
        ListedConduit.ranInSession = false;
        mngr.addConduit(new ListedConduit());
        // The manager is told of the events of the session it starts.
        js.setSyncListener(mngr);
        // runSync returns after the session, and by then the conduit, the backup and the install
        // must all have run.
        mngr.runSync();
        assertFalse(mngr.getSyncDialog().isShowing());
        assertTrue(ListedConduit.ranInSession);
        assertTrue(new File("backup", "MemoDB.pdb").exists());
        assertTrue(new File(palm, "Installed.pdb").exists());
        assertFalse(file.exists());
        // JSync.log is kept across tests, so the end-of-session line is looked for anywhere in it.
        assertTrue(Files.readString(Path.of("JSync.log")).contains("processEnd(): JSync says HS is complete!"));
    }

    @Test
    void testSyncDialogOpensAlone() throws Exception
    {
        // Run on a daemon thread so the test can go on while main shows the dialog.
        Thread t = new Thread(() -> SyncDialog.main(new String[0]));
        t.setDaemon(true);
        t.start();
        Dialog dialog = showing("Doing Syncronisation ...");
        assertEquals("Waiting for Palm Pilot to connect ...", ((Label) find(dialog, "Label")).getText());
        dialog.dispose();
    }

    @Test
    void testCancelSuspendsAtTheCheckpointOrIsIgnored() throws Exception
    {
        SyncDialog dialog = new SyncDialog(new Frame(), ConduitManager.getInstance(new JSync()));
        // No sync is running, so the request is only logged and ignored.
        click(find(dialog, "CancelButton"));
        assertEquals("HS-Abort ignored.", ((Label) find(dialog, "Label")).getText());
        assertEquals("HS-Abort requested by user.", ((List) find(dialog, "List")).getItem(0));
        dialog.dispose();
        // Both messages reach JSync.log as well as the dialog, as its last two lines.
        assertTrue(Files.readString(Path.of("JSync.log")).endsWith("HS-Abort requested by user.\nHS-Abort ignored.\n"));

        // during a sync, Cancel waits at the checkpoint before the install and asks
        File palm = Cradle.start();
        Cradle.database(new File(palm, "MemoDB.pdb"), "MemoDB", false, null, 30);
        // Runs once answering Yes and once No to the Abort HotSync question.
        for (boolean abort : new boolean[] { true, false })
        {
            File file = Cradle.database(new File("install", "x.pdb"), "Installed", false, null, 10);
            ExpressSync frame = new ExpressSync();
            ((Checkbox) find(frame, "BackupBox")).setState(true);
            ((Checkbox) find(frame, "InstallBox")).setState(true);
            Path log = Path.of("JSync.log");
            // Deleted so the wait below sees only this run's log.
            Files.deleteIfExists(log);
            Thread sync = new Thread(() -> click(find(frame, "Button1")));
            sync.start();
            String text = "";
            // Polls up to 500 times at 20 ms, about ten seconds, until the backup has begun, so
            // that Cancel lands before the install.
            for (int i = 0; i < 500 && !text.contains("Now doing the backup"); i++, Thread.sleep(20))
                text = Files.exists(log) ? Files.readString(log) : "";
            Component cancel = find(showing("Doing Syncronisation ..."), "CancelButton");
            // Cancel waits at the checkpoint and asks with a modal dialog, so it is clicked on its
            // own thread.
            new Thread(() -> click(cancel)).start();
            click(find(showing("Abort HotSync"), abort ? "YesButton" : "NoButton"));
            sync.join(20000);
            text = Files.readString(log);
            assertTrue(text.contains("HS suspended.\n"), text);
            assertTrue(text.contains(abort ? "Aborting HOTSYNC ..." : "User changed mind.HS continued."), text);
            assertEquals(abort, file.exists());
            assertEquals(!abort, new File(palm, "Installed.pdb").exists());
            frame.dispose();
        }
    }
}
