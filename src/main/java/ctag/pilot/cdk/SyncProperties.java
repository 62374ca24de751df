/*
 * A mutable bean of per-database sync settings, read and written through plain get/set pairs that
 * do no validation. The string getters turn a null field into an empty string when it is read, and
 * the sync type starts as SLOW_SYNC.
 */
package ctag.pilot.cdk;

public class SyncProperties
{
  public static final int FAST_SYNC = 0;
  public static final int SLOW_SYNC = 1;

  /**
   * The default is SLOW_SYNC (1); setSyncType accepts any int, not only the two constants.
   */
  int fieldSyncType = SLOW_SYNC;
  String fieldPathName = "";
  String fieldLocalName = "";
  String fieldUserName = "";
  int fieldCreatorID = 0;
  int fieldCardNo = 0;
  int fieldDbType = 0;
  int fieldAppInfoSize = 0;
  int fieldSortInfoSize = 0;

  String[] fieldRemoteNames = null;

  public int getAppInfoSize()
  {
    return fieldAppInfoSize;
  }

  public int getCardNo()
  {
    return fieldCardNo;
  }

  public int getCreatorID()
  {
    return fieldCreatorID;
  }

  public int getDbType()
  {
    return fieldDbType;
  }

  /**
   * A null stored by setLocalName is replaced here with an empty string, so this getter never
   * returns null; getPathName and getUserName work the same way.
   */
  public String getLocalName()
  {
    if (fieldLocalName == null)
    {
      try
      {
        fieldLocalName = new String();
      } catch (Throwable exception)
      {
        System.err.println("Exception creating localName property.");
      }
    }
    return fieldLocalName;
  }

  public String getPathName()
  {
    if (fieldPathName == null)
    {
      try
      {
        fieldPathName = new String();
      } catch (Throwable exception)
      {
        System.err.println("Exception creating pathName property.");
      }
    }
    return fieldPathName;
  }

  /**
   * Returns null for an index at or past the array length, e.g. index 3 of a three-name array. A
   * negative index still throws, and the array is null until setRemoteNames runs.
   */
  public final String getRemoteName(int noOfBase)
  {
    if (noOfBase >= fieldRemoteNames.length)
      return null;
    return fieldRemoteNames[noOfBase];
  }

  /**
   * Returns the stored array itself, so the caller and this object share one array.
   */
  public String[] getRemoteNames()
  {
    return fieldRemoteNames;
  }

  public int getSortInfoSize()
  {
    return fieldSortInfoSize;
  }

  public int getSyncType()
  {
    return fieldSyncType;
  }

  public String getUserName()
  {
    if (fieldUserName == null)
    {
      try
      {
        fieldUserName = new String();
      } catch (Throwable exception)
      {
        System.err.println("Exception creating userName property.");
      }
    }
    return fieldUserName;
  }

  public void setAppInfoSize(int appInfoSize)
  {
    fieldAppInfoSize = appInfoSize;
  }

  public void setCardNo(int cardNo)
  {
    fieldCardNo = cardNo;
  }

  public void setCreatorID(int creatorID)
  {
    fieldCreatorID = creatorID;
  }

  public void setDbType(int dbType)
  {
    fieldDbType = dbType;
  }

  public void setLocalName(String localName)
  {
    fieldLocalName = localName;
  }

  public void setPathName(String pathName)
  {
    fieldPathName = pathName;
  }

  public void setRemoteNames(String[] remoteNames)
  {
    fieldRemoteNames = remoteNames;
  }

  public void setSortInfoSize(int sortInfoSize)
  {
    fieldSortInfoSize = sortInfoSize;
  }

  public void setSyncType(int syncType)
  {
    fieldSyncType = syncType;
  }

  public void setUserName(String userName)
  {
    fieldUserName = userName;
  }
}
