/*
 * Checked exception; each constructor hands its optional message to Exception.
 */
package ctag.pilot.hotsync;

public class UserBreakException extends Exception {

public UserBreakException(String errorStr) {

    super(errorStr);

	
}


public UserBreakException() {
	
    super();

    }
}
