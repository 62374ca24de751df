/*
 * Checked exception that Layer3 counts while waiting for wakeup, giving up after six.
 */
package ctag.pilot.hotsync;

/**
 * pilot dead exception <br>
 *
 */
public class PilotDeadException extends Exception {

public PilotDeadException(String errorStr) {

    super(errorStr);

    
    }

public PilotDeadException()	{
	super();
	}

}
