package ctag.pilot.cdk;

import ctag.pilot.DBInfo;
import ctag.pilot.PilotFile;
import ctag.pilot.Record;
import ctag.pilot.Resource;
import ctag.pilot.hotsync.JSync;
import ctag.pilot.hotsync.SyncException;
import ctag.types.ByteBuffer;

import java.io.File;
import java.io.IOException;

//------------------------------------------------------------------------------
/**
 * Conduit zum Backup aller Daten<p>
 */
public class BackupConduit extends Conduit {

//------------------------------------------------------------------------------
/**
 * Creates new BackupConduit
 */
public BackupConduit() {
  // Creator ID 0 and the relative directory "backup", resolved against the working directory.
  setConduitName("Backup-Conduit");
  fieldCreatorID = 0;
  fieldDirectory = "backup";
  fieldPriority = 100;
  fieldSyncDirection = 0;
  fieldIntegrate = 0;
  fieldModule = "";
}


//------------------------------------------------------------------------------
/**
 * Muss immer nur einmal im Syncvorgang am Anfang aufgerufen werden.
 * Falls erforderlich muss versucht werden, das Backuplaufwerk zu finden 
 * und oder verfuegbar zu machen.<p>
 *
 * @returns <b>true</b> wenn das Backuplaufwerk verfuegbar ist.
 */
public boolean checkFirst() {
  // Tries once to create the directory, without parents; fails if it still is not a directory, for
  // example when a plain file has that name.
  File backupDir = new File(getDirectory(), "");
  if(!backupDir.isDirectory()){
    backupDir.mkdir();
  }
  if(!backupDir.isDirectory()) {
    return false;
  }
  else {
    return true;
  }
}


//------------------------------------------------------------------------------
/**
 * Liefert die Conduitversion.<p>
 *
 * @return Conduitversion
 */
@Override
public int getConduitVersion() {
  return 1;
}


//------------------------------------------------------------------------------
/**
 * Liefert den Datenbanknamen.<p>
 */
@Override
public String getDBName() {
  // Not tied to one database; run receives the database to save each time.
  return null;
}


//------------------------------------------------------------------------------
/**
 * Sichert eine Datenbank des Pilot in eine Datei.<p>
 *
 */
@Override
public void run(JSync jSyncObj, DBInfo dbInfo) {
  // Writes one file per database, named after it, .prc for resource databases and .pdb otherwise.
  Object tmpRec = null;
  byte dbHandle = -1;
  PilotFile ctFile = null;
  ByteBuffer writeBuffer = null;                   // Puffer fuer den Appblock

  //-- Eingangspruefung ---------------------------------------------
  if((jSyncObj == null) || (dbInfo == null)) return ;

    if(!checkFirst()) return ;


  //-- Eine Datei fuer jede Datenbank auf dem Laufwerk ---------------
  try {
    boolean alles_ok = false; // Schalter falls eine Aktion schief lief
    jSyncObj.openConduit(getConduitName());
    File f = new File(getDirectory(), dbInfo.name + 
                                     (dbInfo.isResource() ? ".prc" : ".pdb"));
    // The name from the device goes into the path; names that would put the file anywhere but
    // directly in the backup directory abort this database.
    if(!isInDirectory(new File(getDirectory(), ""), f))
      throw new IOException("Invalid database name: " + dbInfo.name);

    // DB oeffnen
		dbHandle = jSyncObj.openDB((byte)(0x80), dbInfo.name);

    // Ct-File erzeugen und oeffnen
		ctFile = new PilotFile(f, "rw");

    //-- ByteBuffer mit Appblockinfo fuellen und in Datei ablegen --------------
    writeBuffer = new ByteBuffer(4); // Puffer fuer Appblock-Daten
    // The app block is stored only when the read reports success; otherwise the file has none.
    if(jSyncObj.readAppBlock(dbHandle, (byte)0x00, 0xffff, writeBuffer))
      ctFile.setAppBlock(writeBuffer);

    // DbInfo-Element fuellen
    ctFile.setDbInfo(dbInfo);

    //-- Loop, jeden Record lesen und in die Datei uebernehmen ------------
    alles_ok = true; // fuer folgende Bedingungen
    int nRecs = jSyncObj.readOpenRecordCount(dbHandle);
    // Stops at the first failed read; later records are left out, but the file is still written
    // and closed.
    for(int ii = 0; ii < nRecs && alles_ok; ii++) {
      if(dbInfo.isResource()) {
        tmpRec = new Resource();              // Resource-Element wird angelegt
        alles_ok = jSyncObj.readResourceByIndex(dbHandle, ii, (Resource)tmpRec);
        if(alles_ok)
          ctFile.append((Resource)tmpRec);      // Nur wenn Daten vorhanden sind, wirs auch geschrieben
      } else {
        tmpRec = new Record();              // Record-Element wird angelegt
        alles_ok = jSyncObj.readRecordByIndex(dbHandle, ii, (Record)tmpRec);
        if(alles_ok)
          ctFile.append((Record)tmpRec);      // Nur wenn Daten vorhanden sind, wirs auch geschrieben
      }
    } // for

    // Schreiben der Stammdaten
    ctFile.write();

    // Datei schliessen
    ctFile.close();

    // DB schliessen
    jSyncObj.closeDB(dbHandle);

	} catch (Exception e) {
    e.printStackTrace();
    // -1 means no database was opened yet. The partial file is written and closed, and errors
    // during this cleanup are ignored.
    if(dbHandle != -1) {
      try{ jSyncObj.closeDB(dbHandle); } catch(SyncException se) {};
    }
    if(ctFile != null) {
      try {
	      ctFile.write();
				ctFile.close();
      } catch(IOException e2) {};
    }
  }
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
 * Prueft, ob die Datei direkt im angegebenen Verzeichnis liegt.<p>
 */
private static boolean isInDirectory(File dir, File f) throws IOException {
  // Canonical paths resolve ".." and links; the parent must equal the directory exactly, so
  // subdirectories are refused too.
  File parent = f.getCanonicalFile().getParentFile();
  return parent != null && parent.equals(dir.getCanonicalFile());
}


//==============================================================================

}
