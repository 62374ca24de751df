/*
 * Runs one HotSync session with debug output in three guarded stages: begin, then read the user
 * info and open a conduit, then end. A SyncException in any stage prints its stack trace and
 * returns, so any later stage, including hotSyncEnd, is skipped.
 */
import ctag.pilot.UserInfo;
import ctag.pilot.hotsync.JSync;
import ctag.pilot.hotsync.SyncException;

/**
 * Provides a main class to test a HotSync session with JSync.
 */
class TestHotSync {

    /**
     * main entrypont
     */
    public static void main(String args[]) {
        JSync js = new JSync();
        // isDebug is a static field, so this turns on debug output for every JSync, not only this
        // one.
        js.isDebug = true;

        try {
        System.out.println("---------------------BEGIN Sync --------------------");
        js.hotSyncBegin();
    } catch (SyncException exc) {
        exc.printStackTrace();
        return;
    }

    try {
        System.out.println("--------------------- Sync --------------------");
        System.out.println("Reading UserInfo...");

        UserInfo userInfo = new UserInfo();
        js.readUserInfo(userInfo);

        System.out.println("--------------------- Sync --------------------");
        System.out.println("OPEN CONDUIT...");

        js.openConduit("");
    } catch (SyncException exc) {
        exc.printStackTrace();
        return;
    }

    try {
        System.out.println("---------------------END Sync --------------------");
        js.hotSyncEnd();
    } catch (SyncException exc) {
        exc.printStackTrace();
        return;
    }
    }

    public TestHotSync() {}
}
