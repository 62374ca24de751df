package ctag.pilot.cdk;

import ctag.pilot.DBInfo;
import ctag.pilot.UserInfo;
import ctag.pilot.hotsync.JSync;
import ctag.pilot.hotsync.SyncEventListener;
import ctag.pilot.hotsync.SyncException;
import ctag.pilot.hotsync.UserBreakException;

import java.awt.Frame;
import java.awt.Point;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

//------------------------------------------------------------------------------
/**
 * Dies ist der eigentliche Dispatcher aller Conduits. 
 * Er liest diese ein und arbeitet sie ab.<p>
 */
public class ConduitManager extends Thread implements SyncEventListener,
                                                      SyncSuspendListener {

//------------------------------------------------------------------------------
/**
 * Enthaelt alle installierten Conduits<p>
 */
Hashtable installedConduits = new Hashtable();

//------------------------------------------------------------------------------
/**
 * Schalter, ob ein Backup durchgefuehrt werden soll oder nicht<p>
 */
boolean fieldDoBackup = true;

//------------------------------------------------------------------------------
/**
 * Schalter, ob eine Installation durchgefuehrt werden soll oder nicht<p>
 */
boolean fieldDoInstall = true;

//------------------------------------------------------------------------------
/**
 * Conduit zum Backup der Daten<p>
 */
Conduit fieldBackupConduit = null;

//------------------------------------------------------------------------------
/**
 * Conduit zum Rueckspielen von Datensaetzen in den Pilot.
 */
Conduit fieldInstallConduit = null;

//------------------------------------------------------------------------------
/**
 * Referenz auf das JSync-Objekt
 */
JSync syncObj = null;

    /**
     * The flags below are shared between this thread and the dialog's suspend, continue and abort
     * calls.
     */
    volatile SyncDialog hsDlg = null;
    private boolean userBreak = false;
    private boolean suspendHS = false;
    private boolean suspendable = false;
    private boolean pilotForcesAbort = false;
    private boolean dlgIsShown = false;

//------------------------------------------------------------------------------
/**
 * Fuegt dem ConduitManager einen neuen Conduit zu.<p>
 *
 * @param conduit in Verwaltung zu uebernehmender Conduit
 */
public void addConduit(Conduit conduit) {
  // Keyed by the creator ID as a string; a later conduit with the same ID replaces the earlier
  // one.
  installedConduits.put(String.valueOf(conduit.getCreatorID()), conduit);
}


//------------------------------------------------------------------------------
/**
 * Liefert den Conduit zum Backup<p>
 *
 * @return Conduit
 */
public Conduit getBackupConduit() {
  return fieldBackupConduit;
}


//------------------------------------------------------------------------------
/**
 * Holt einen Conduit anhand seiner CreatorID heraus.<p>
 *
 * @param creatorID Conduitcreator
 * @return Conduit
 */
public Conduit getConduit(int creatorID) {
  return(Conduit)installedConduits.get(String.valueOf(creatorID));
}


//------------------------------------------------------------------------------
/**
 * Liefert den Conduit zum Zurueckspielen von Daten<p>
 *
 * @return Conduit
 */
public Conduit getInstallConduit() {
  return fieldInstallConduit;
}


//------------------------------------------------------------------------------
/**
 * Statische Methode, um die Klasse zu erzeugen.<p>
 *
 * @param jSyncObj JSync-Objekt
 * @return ConduitManager
 */
public static ConduitManager getInstance(JSync jSyncObj) {
  // Both switches on, default backup and install conduits; the conduit table stays empty until
  // readAll or addConduit.
  ConduitManager cm = new ConduitManager();
  cm.setDoBackup(true);
  cm.setDoInstall(true);
  cm.setBackupConduit(new BackupConduit());
  cm.setInstallConduit(new InstallConduit());
  cm.syncObj = jSyncObj;
  return cm;
}


//------------------------------------------------------------------------------
/**
 * Statische Methode, um die Klasse zu erzeugen.<p>
 *
 * @param jSyncObj JSync-Objekt
 * @param doBackup Backupschalter
 * @param doInstall Installationsschalter
 * @return ConduitManager
 */
public static ConduitManager getInstance(JSync jSyncObj, boolean doBackup,
                                         boolean doInstall) {
  // Builds the default instance, then overrides both switches.
  ConduitManager cm = ConduitManager.getInstance(jSyncObj);
  cm.setDoBackup(doBackup);
  cm.setDoInstall(doInstall);
  return cm;
}

public SyncDialog getSyncDialog() {
  // Created lazily with a new Frame as owner; run waits for this to happen before it starts.
  if (this.hsDlg == null) {
    this.hsDlg = new SyncDialog(new Frame(), this);
    this.hsDlg.setLocation(new Point(100, 100));
  }
  return this.hsDlg;
}

//------------------------------------------------------------------------------
/**
 * Liefert den Backupschalter<p>
 *
 * @return Backupschalter
 */
public boolean isDoBackup() {
  return fieldDoBackup;
}


//------------------------------------------------------------------------------
/**
 * Liefert den Installationsschalter<p>
 *
 * @return Installationsschalter
 */
public boolean isDoInstall() {
  return fieldDoInstall;
}

    public void killSyncDialog() {
    // Guards against disposing twice, since both processAbort and processEnd end up here.
    if (this.dlgIsShown) {
        this.dlgIsShown = false;
        this.getSyncDialog().dispose();
    }
}

//------------------------------------------------------------------------------
/**
 * Test<p>
 *
 * @param args Command-Line Argumente
 */
public static void main(String[] args) {
  try {
    // Lists the conduits found in the directory "Conduits", relative to the working directory.
    ConduitManager cm = new ConduitManager();
    cm.readAll("Conduits");
    Enumeration e = cm.installedConduits.elements();
    while(e.hasMoreElements()) {
      Conduit c = (Conduit)e.nextElement();
      System.out.println(c.getConduitName());
    }
  } // try
  catch(Exception ex) {
    ex.printStackTrace();
  }
}

//------------------------------------------------------------------------------
/**
 * Implements SyncEventListener.
 * Merkt sich, dass der Pilot den HotSync abgebrochen hat.
 */
    public void processAbort() {
    // This flag makes syncSuspendable throw UserBreakException, so run ends without installing.
    pilotForcesAbort = true;
    this.processMyMessage("processAbort(): JSync says HS is aborted!");
    this.killSyncDialog();
}

    public void processEnd() {
    this.processMyMessage("processEnd(): JSync says HS is complete!");
    this.killSyncDialog();
}

    public void processMessage(String s) {
    this.getSyncDialog().setNewText("   JSync: " + s);
}

    private void processMyMessage(String s) {
    this.getSyncDialog().setNewText("CM: " + s);
}

//------------------------------------------------------------------------------
/**
 * Einlesen aller Conduits in einem Verzeichnis und erzeugen der entsprechenden
 * Klassen<p>
 *
 * @param verzeichnis Directory, in dem die Conduits stehen.
 */
public synchronized void readAll(String verzeichnis) {
  File dir = new File(verzeichnis);
  String list[] = dir.list();
  ConduitLoader cl = new ConduitLoader();
  // Replaces the whole table, dropping conduits added earlier through addConduit.
  installedConduits = new Hashtable();

  for(int ii = 0; list != null && ii < list.length; ii++) {
    // Only files ending in "Conduit.class" are loaded; classes that are not Conduits are skipped,
    // and failures are printed without stopping the loop.
    if(list[ii].endsWith("Conduit.class")) {
      try {
        Object o = cl.loadClass(verzeichnis + File.separator + list[ii])
                     .newInstance();
        if(o instanceof Conduit) {
          installedConduits.put(String.valueOf(((Conduit)o)
                                .getCreatorID()), o);
        }
      } catch(Throwable t) {
        t.printStackTrace();
      }
    }
  }
}


    public void runSync() {
    // The thread starts before the dialog exists; run busy-waits until getSyncDialog below has
    // created it.
    this.start();
    this.dlgIsShown = true;
    this.getSyncDialog().show();
}

//------------------------------------------------------------------------------
/**
 * Hauptloop. Alle installierten Conduits werden nacheinander abgearbeitet,
 * danach wird gegebenenfalls installiert.<p>
 */
public void run() {

     // Warten, bis der Dialog erzeugt ist.
     while (this.hsDlg == null);
     
  //-- Eingangspruefung ---------------------------------------------
  // nicht notwendig

  //-- JSync-Sessionstart --------------------------------------------
  this.processMyMessage("Using the following conduits :");
  // Lists the conduit names before the session starts.
  Enumeration en = installedConduits.elements();
  while(en.hasMoreElements()) {
    this.processMyMessage(((Conduit)en.nextElement()).getConduitName());
  }
  
  // If the session cannot begin, nothing else runs.
  try{ syncObj.hotSyncBegin(); } 
  catch(SyncException se) { se.printStackTrace(); return; }
  
  // Order: read user info, open the conduit, run every installed conduit, back up every database
  // if enabled, then install if enabled.
  try {
    // Userinformation aus dem Pilot lesen.
    this.processMyMessage("Reading UserInfo...");
    UserInfo userInfo = new UserInfo();
    syncObj.readUserInfo(userInfo);

    // Conduit oeffnen
		syncObj.openConduit("");

    // erst mal alle Conduits starten 
    try {
      en = this.installedConduits.elements();
      while(en.hasMoreElements()) {
        Conduit c = (Conduit)en.nextElement();
        c.addSyncEventListener(this);
        c.run(this.syncObj);
      }
      if(isDoBackup()) {
        this.processMyMessage("Now doing the backup...");
        Conduit backupCond = this.getBackupConduit();
        backupCond.addSyncEventListener(this);
        en = syncObj.readDBList().elements();
        while(en.hasMoreElements()) {
          backupCond.run(this.syncObj, (DBInfo)en.nextElement());
        }
      }
      if(isDoInstall()) {
        this.processMyMessage("Now installing...");
        Conduit installCond = this.getInstallConduit();
        installCond.addSyncEventListener(this);
        // Checkpoint before installing: throws UserBreakException after a user or device abort, so
        // the install is skipped.
        this.syncSuspendable();
        installCond.run(this.syncObj, null);
      }

    } // try
    catch(UserBreakException e) {
      System.out.println("run() ended");
      // Returns without hotSyncEnd; on a user break syncAbort has already ended the session.
      return;
    }
  } // try
  catch(SyncException e) { e.printStackTrace(); return; }

  this.processMyMessage("ConduitManager.run() -end");

  // JSync beenden
  try { syncObj.hotSyncEnd(); } 
  catch(SyncException se) { se.printStackTrace(); }
}


    public void setBackupConduit(Conduit c) {
    this.fieldBackupConduit = c;
}


    public void setDoBackup(boolean b) {
    this.fieldDoBackup = b;
}


    public void setDoInstall(boolean b) {
    this.fieldDoInstall = b;
}


    public void setInstallConduit(Conduit c) {
    this.fieldInstallConduit = c;
}


    /**
     * userBreak is set before hotSyncContinue so the released run thread sees it at its
     * checkpoint. Returns false if either call fails.
     */
    public boolean syncAbort() {
    this.processMyMessage("Aborting HOTSYNC ...");
    this.userBreak = true;
    this.suspendHS = false;
    // HotSyncContinue() um Aufheben der Blockade des Pilot.
    // UserBreakException in run() bzw. syncSuspendable() erwartet.
    try {
        this.syncObj.hotSyncContinue();
    } catch (SyncException e) {
        System.out.println("Exception in hotSyncContinue()");
        return false;
    }
    // HS beenden
    try {
        this.syncObj.hotSyncEnd();
    } catch (SyncException e) {
        System.out.println("Exception in hotSyncEnd()");
        return false;
    }
    return true;
}


    /**
     * Both flags are cleared whether or not continuing succeeds.
     */
    public boolean syncContinue() {
    try {
        this.syncObj.hotSyncContinue();
        this.userBreak = false;
        this.suspendHS = false;
        return true;
    } catch (SyncException e) {
        this.userBreak = false;
        this.suspendHS = false;
        return false;
    }
}


    /**
     * suspendable tells syncSuspend that this thread is waiting at a checkpoint. Unless the device
     * forced an abort, it polls every second while a suspend is pending.
     */
    private synchronized void syncSuspendable() throws UserBreakException {
    this.suspendable = true;
    if (!this.pilotForcesAbort) {
        try {
            while (this.suspendHS) {
                Thread.currentThread().sleep(1000);
            }
        } catch (InterruptedException ie) {
        }
    }
    if (this.userBreak || this.pilotForcesAbort) {
        this.suspendable = false;
        throw new UserBreakException("");
    } else {
        this.suspendable = false;
    }
}


    /**
     * Waits for the run thread to reach a checkpoint before suspending.
     */
    public boolean syncSuspend() {
    this.userBreak = false;
    this.suspendHS = true;
    int tries = 0;
    try {
        while (!this.suspendable) {
            Thread.currentThread().sleep(500);
            tries++;
            // Five polls of 500 ms, about 2.5 s, then gives up and cancels the suspend request.
            if (tries > 4) {
                this.suspendHS = false;
                return false;
            }
        }
    } catch (java.lang.InterruptedException ie) {
    }
    try {
        this.syncObj.hotSyncSuspend();
        return true;
    } catch (SyncException e) {
        this.suspendHS = false;
        this.processMyMessage("Hotsync.suspend() exception.");
        return false;
    }
}

//==============================================================================

    
}
