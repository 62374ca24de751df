/*
 * Checked exception whose optional message is passed straight to Exception.
 */
package ctag.pilot.hotsync;

/**
 * synchronization exception <br>
 *
 */
public class SyncException extends Exception {

public SyncException(String errorStr) {

    super(errorStr);

}

public SyncException() {

    super();

}
}
