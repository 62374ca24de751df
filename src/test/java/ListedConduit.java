import ctag.pilot.DBInfo;
import ctag.pilot.UserInfo;
import ctag.pilot.cdk.Conduit;
import ctag.pilot.hotsync.JSync;

/**
 * Test conduit: ConduitManager lists it from Conduits/ and runs it during a sync; run(JSync)
 * notes whether the session was open.
 */
public class ListedConduit extends Conduit
{
    static boolean ranInSession = false;

    public ListedConduit()
    {
        setConduitName("Listed-Conduit");
        setCreatorID(0x6C697374);
    }

    public int getConduitVersion()
    {
        return 1;
    }

    public String getDBName()
    {
        return null;
    }

    public void run(JSync jSyncObj, DBInfo dbInfo)
    {
    }

    public void run(JSync jSyncObj)
    {
        try
        {
            ranInSession = jSyncObj.readUserInfo(new UserInfo());
        } catch (Exception e)
        {
            ranInSession = false;
        }
    }
}
