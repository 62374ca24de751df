package ctag.pilot.cdk;

import ctag.pilot.DBInfo;
import ctag.pilot.PilotFile;
import ctag.pilot.Record;
import ctag.pilot.Resource;
import ctag.pilot.hotsync.JSync;
import ctag.pilot.hotsync.SyncException;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;

//------------------------------------------------------------------------------
/**
 * Conduit zum Installieren von Datenbanken aus Dateien in den Pilot.<p>
 */
public class InstallConduit extends Conduit {

    /**
     * When set, these names replace the directory listing; each is still resolved against the
     * install directory.
     */
    private String[] ctFiles = null;

//------------------------------------------------------------------------------
/**
 * Creates new InstallConduit
 */
public InstallConduit() {
  setConduitName("Install-Conduit");
  fieldCreatorID = 0;
  fieldDirectory = "install";
  fieldPriority = 100;
  fieldSyncDirection = 0;
  fieldIntegrate = 0;
  fieldModule = "";
}


//------------------------------------------------------------------------------
/**
 * Liefert die Conduitversion.<p>
 *
 * @return Conduitversion
 */
public int getConduitVersion() {
  return 1;
}

//------------------------------------------------------------------------------
/**
 * Liefert den Datenbanknamen.<p>
 */
public String getDBName() {
  return null;
}


//------------------------------------------------------------------------------
/**
 * Abarbeitung eines Datenbankconduits.<p>
 *
 * @param jSyncObj JSync - Objekt des Pilot
 * @param info DBInfo DBInfo-Objekt der Datenbank.
 */
public void run(JSync jSyncObj, DBInfo info) {
  // info is ignored. Every file found is written to the device as a database and then deleted,
  // unless a write failed.
  byte dbHandle = -1;
  PilotFile ctFile = null;
  String[] derDir = null;

  if(jSyncObj == null) return ;

  //-- Erst Verzeichnis suchen --------------------------------------
  if(this.ctFiles == null) {
    File installDir = new File(getDirectory(), "");
    if(!installDir.isDirectory()) { installDir.mkdir(); }
    // Gives up without installing if the directory cannot be created.
    if(!installDir.isDirectory()) return;
    derDir = installDir.list();
  }
  else derDir = this.ctFiles;
  
  //-- Get Files ----------------------------------------------------
  if(derDir != null) {
    //-- Jedes Ct-File als Datenbank in den Pilot schreiben ---------------------
    for(int ii = 0; ii < derDir.length; ii++) {
      try {
        jSyncObj.openConduit(getConduitName());
        File f = new File(getDirectory(), derDir[ii]);

        // Ct-File erzeugen und oeffnen
        ctFile = new PilotFile(f, "rw");

        // Stammdaten einlesen
        ctFile.read();

        // DBInfo fuer einfacheren Zugriff
        DBInfo dbInfo = ctFile.getDbInfo();

        boolean okay = true;

        // alte Datenbank loeschen
        jSyncObj.deleteDB(dbInfo.name);

        // neue Datenbank erzeugen
    		dbHandle = jSyncObj.createDB(dbInfo);
        if(!okay) {
          this.fireMessage(dbInfo.name + " not created, ERROR !!!!!!!");
        }

        //-- Appblock aus der Datei in den Pilot schreiben --------------
        okay = jSyncObj.writeAppBlock(dbHandle, ctFile.getAppBlock());
        if(!okay) {
          this.fireMessage(dbInfo.name + " no appblock written, ERROR !!!!!!!");
        }

        // Loop, jeden Record aus der Datei in den Pilot
        int nn = 0;
        Enumeration e = ctFile.getRecords().elements();
        // Stops at the first failed write; nn counts the records written and goes into the error
        // message.
        while(okay && e.hasMoreElements()) {
          if(dbInfo.isResource()) {
            okay = jSyncObj.writeResource(dbHandle, (Resource)e.nextElement());
          } else {
            // writeRecord returns -1 when the write fails.
            okay = (jSyncObj.writeRecord(dbHandle, (Record)e.nextElement()) != -1);
          }
          if(okay) nn++;
        }

        // Fehlermeldung
        if(!okay) {
          this.fireMessage(dbInfo.name + " not written, ERROR !!!!!!!" + nn);
        }
        
        // Datei schliessen
        ctFile.close();

        // DB schliessen
        jSyncObj.closeDB(dbHandle);

        // Und loeschen
        if(okay) f.delete();
    	} catch (Exception e) { 
        e.printStackTrace();
        // Errors while closing during cleanup are ignored, and the loop goes on with the next
        // file.
        if(dbHandle != -1) {
          try{ jSyncObj.closeDB(dbHandle); } catch(SyncException se) {};
        }
        if(ctFile != null) {
          try {
          	ctFile.close();
          } catch(IOException e2) {};
        }
      }
    } // for DBs
  } // derDir != null
}

//------------------------------------------------------------------------------
/**
 * public void run(JSync jSyncObj)<p>
 *
 * @param jSyncObj JSync - Objekt des Pilot
 */
@Override
public void run(JSync jSyncObj) {}


//------------------------------------------------------------------------------
/**
 * Setzt die zu installierenden Dateien.<p>
 *
 * @param dirFiles Dateinamen im Arbeitsverzeichnis
 */
public void setFiles(String[] dirFiles) {
  // Null falls back to listing the install directory.
  this.ctFiles = dirFiles;
}


//==============================================================================
}
