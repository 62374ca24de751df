package ctag.pilot;

/**
 * This class holds the information about a database: the fields of a PDB file's header.
 */
public class DBInfo
{
    /** Flag of a resource database. */
    public static final int dlpDBFlagResource = 0x0001;

    /** Name of the database. */
    public String name;

    /** Database flags, see dlpDBFlagResource. */
    public short flags;

    public short version;

    public PilotDate createDate = new PilotDate();

    public PilotDate modifyDate = new PilotDate();

    public PilotDate backupDate = new PilotDate();

    /** Modification number. */
    public int modnum;

    /** Type of the database, four characters. */
    public int type;

    /** Creator of the database, four characters. */
    public int creatorID;

    /**
     * @return true if the database holds resources, false if it holds records.
     */
    public boolean isResource()
    {
        return (flags & dlpDBFlagResource) != 0;
    }
}
