package ctag.pilot.cdk;

import ctag.pilot.DBInfo;
import ctag.pilot.hotsync.JSync;
import ctag.pilot.hotsync.SyncEventListener;

//------------------------------------------------------------------------------
/**
 * Basisklasse f&uuml;r Conduits<p>
 */
public abstract class Conduit {

	/**
	 * Subclasses fill these fields in their constructors.
	 */
	private String fieldConduitName = "Conduit";
		protected byte fieldDbHandle = 0;
		protected SyncProperties fieldSyncProperties = null;
		protected int fieldCreatorID = 0;
		protected String fieldDirectory = "";
		protected int fieldPriority = 0;
		protected int fieldSyncDirection = 0;
		protected int fieldIntegrate = 0;
		protected String fieldModule = "";

//------------------------------------------------------------------------------
  private SyncEventListener seL = null;

//------------------------------------------------------------------------------
  public void addSyncEventListener(SyncEventListener seL) {
    // Only one listener is held; a second call replaces the first.
    this.seL = seL;
  }


//------------------------------------------------------------------------------
  public void fireMessage(String m) {
    // Messages are dropped when no listener is set.
    if (this.seL != null) {
      this.seL.processMessage(m);
    }
  }
  
//------------------------------------------------------------------------------
/**
 * Liefert den Conduitnamen.<p>
 *
 * @returns Conduitname
 */
public final String getConduitName() {
  return fieldConduitName;
}

//------------------------------------------------------------------------------
/**
 * Liefert die Conduitversion.<p>
 *
 * @return Conduitversion
 */
public abstract int getConduitVersion();


//------------------------------------------------------------------------------
/**
 * Liefert den eindeutigen Conduitcode<p>
 *
 * @return eindeutiger Code
 */
public int getCreatorID() {
  // ConduitManager uses this ID as the key of its conduit table, so conduits sharing an ID replace
  // each other.
  return fieldCreatorID;
}


//------------------------------------------------------------------------------
/**
 * Liefert den Datenbanknamen.<p>
 */
public abstract String getDBName();


//------------------------------------------------------------------------------
/**
 * Liefert das Arbeitsverzeichnis des Conduits.<p>
 *
 * @return Verzeichnis
 */
public String getDirectory() {
  // A null directory is replaced by an empty string, so this never returns null.
  if(fieldDirectory == null) {
    try {
      fieldDirectory = new String();
    }
    catch(Throwable t) {
      System.err.println("Exception creating directory property.");
    }
  }
  return fieldDirectory;
}


//------------------------------------------------------------------------------
/**
 * Liefert den Integrationscode.<p>
 *
 * @returns Integrationscode
 */
public int getIntegrate() {
  return fieldIntegrate;
}

//------------------------------------------------------------------------------
/**
 * Liefert den eigentlichen Namen des Conduits.<p>
 *
 * @return Modulname
 */
public String getModule() {
  // Same as getDirectory: never returns null.
  if(fieldModule == null) {
    try {
      fieldModule = new String();
    }
    catch(Throwable t) {
      System.err.println("Exception creating module property.");
    }
  }
  return fieldModule;
}


//------------------------------------------------------------------------------
/**
 * Liefert die Conduitprioritaet.<p>
 *
 * @returns Prioritaet
 */
public int getPriority() {
  return fieldPriority;
}


//------------------------------------------------------------------------------
/**
 * Liefert die Synchronisationsrichtung.<p>
 *
 * @returns Synchronisationsrichtung
 */
public int getSyncDirection() {
  return fieldSyncDirection;
}


//------------------------------------------------------------------------------
/**
 * Abarbeitung eines Datenbankconduits.<p>
 *
 * @param jSyncObj JSync - Objekt des Pilot
 * @param dbInfo DBInfo DBInfo-Objekt der Datenbank.
 */
public abstract void run(JSync jSyncObj, DBInfo dbInfo);


//------------------------------------------------------------------------------
/**
 * Abarbeitung nicht datenbankbezogener Conduits.<p>
 *
 * @param jSyncObj JSync - Objekt des Pilot
 */
public abstract void run(JSync jSyncObj);


//------------------------------------------------------------------------------
/**
 * Setzen des Conduitnamens.<p>
 */
public final void setConduitName(String conduitName) {
  // Final, so subclasses cannot change how the name is stored.
  fieldConduitName = conduitName;
}

//------------------------------------------------------------------------------
/**
 * Setzen des eindeutigen Conduitcodes.<p>
 *
 * @param creatorID Conduitcode
 */
public void setCreatorID(int creatorID) {
  fieldCreatorID = creatorID;
}


//------------------------------------------------------------------------------
/**
 * Setzt das Arbeitsverzeichnis des Conduits.<p>
 *
 * @param directory Verzeichnis
 */
public void setDirectory(String directory) {
  // Null is accepted here; getDirectory substitutes an empty string.
  fieldDirectory = directory;
}

//------------------------------------------------------------------------------
/**
 * Setzt den Integrationscode.<p>
 *
 * @param integrate Integrationscode
 */
public void setIntegrate(int integrate) {
  fieldIntegrate = integrate;
}


//------------------------------------------------------------------------------
/**
 * Setzt den eigentlichen Namen.<p>
 *
 * @param module Modulname
 */
public void setModule(String module) {
  fieldModule = module;
}


//------------------------------------------------------------------------------
/**
 * Setzen der Conduitprioritaet.<p>
 *
 * @param prio Prioritaet
 */
public void setPriority(int prio) {
  fieldPriority = prio;
}


//------------------------------------------------------------------------------
/**
 * Setzen der Synchronisationsrichtung.<p>
 *
 * @param syncDir Abgleichrichtung
 */
public void setSyncDirection(int syncDir) {
  fieldSyncDirection = syncDir;
}

//==============================================================================
}
