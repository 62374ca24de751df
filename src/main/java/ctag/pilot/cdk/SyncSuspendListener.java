/*
 * Callbacks a sync dialog uses to suspend a running sync and then abort or resume it.
 */
package ctag.pilot.cdk;

public interface SyncSuspendListener
{
	public boolean	syncAbort();
	public boolean 	syncContinue();
	public boolean 	syncSuspend();
}
