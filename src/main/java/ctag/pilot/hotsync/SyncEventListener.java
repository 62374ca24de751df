package ctag.pilot.hotsync;

/**
 * interface for sync event <br> 
 *
 */
public interface SyncEventListener {
		
        	/**
        	 * Called when a synchronization finishes.
        	 */
        	void processEnd();

                /**
                 * is called when sync is aborted <br>
                 */ 
	        void processAbort();

    
                void processMessage(String s);
} //SyncEventListener
