package ctag.pilot.hotsync;

/**
 * Background thread that sends one tickle through Layer2 roughly every seven seconds until
 * requestStop.
 */
public class TickleSender extends Thread {

	private Layer2 layer2;
	
	private volatile boolean forceStop = false;
	/** forceStop <br> */
	
	/**
	 * 
	 * @param _layer2
	 */
	public TickleSender(Layer2 _layer2) {
		layer2 = _layer2;

	} //TickleSender
	
	/**
	 * request thread stop <br>
	 */
	public void requestStop() {
		this.forceStop  = true;
	} //requestStop
	
	/**
	 * run <br>
	 */
	public void run() {
		try {
	            // The wait is seven one-second sleeps, each checking forceStop first, so a stop
	            // takes effect within about a second plus any send in progress.
	            while(!forceStop) {
	                layer2.sendTickle();
	
			// An interrupt only cuts the current one-second sleep short.
			if (!this.forceStop) { 
				try { Thread.currentThread().sleep(1000); }
				catch (InterruptedException ex) {}
			} //if
	
			if (!this.forceStop) { 
				try { Thread.currentThread().sleep(1000); }
				catch (InterruptedException ex) {}
			} //if

			if (!this.forceStop) { 
				try { Thread.currentThread().sleep(1000); }
				catch (InterruptedException ex) {}
			} //if

			if (!this.forceStop) { 
				try { Thread.currentThread().sleep(1000); }
				catch (InterruptedException ex) {}
			} //if

			if (!this.forceStop) { 
				try { Thread.currentThread().sleep(1000); }
				catch (InterruptedException ex) {}
			} //if

			if (!this.forceStop) { 
				try { Thread.currentThread().sleep(1000); }
				catch (InterruptedException ex) {}
			} //if

			if (!this.forceStop) { 
				try { Thread.currentThread().sleep(1000); }
				catch (InterruptedException ex) {}
			} //if

		} //while

	    } //try     
		catch (PilotDeadException ex) {  // may come as a threading effect after canceling layer2 operations
		}
		
	} //run
	

} //TickleSender
