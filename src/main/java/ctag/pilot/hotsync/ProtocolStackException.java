/*
 * Checked exception Layer3 throws for unexpected CMP packets and for bad or missing fragments.
 */
package ctag.pilot.hotsync;

/**
 * protocol stack exception <br>
 *
 */
public class ProtocolStackException extends Exception {

public ProtocolStackException(String errorStr) {

    super(errorStr);

}

public ProtocolStackException()	{
	super();
	}



}
