package ctag.pilot.hotsync;

/**
 * timeout exception <br>
 *
 */
public class TimeOutException extends Exception {

/**
 * The no-argument form leaves the exception message null.
 */
public TimeOutException(String errorStr) {

    super(errorStr);

}

/**
 * constructor <br>
 * 
 */
public TimeOutException()	{
	super();
	}


}
