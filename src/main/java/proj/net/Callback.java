/*
 * Listener a download reports to: setup, read byte counts, then one completed, timeout, failed or
 * insufficient outcome.
 */
package proj.net;

public interface Callback {
	public void doSetup();
	public void doRunning(int readBytes);
	public void doCompleted();
	public void doTimeout();
	public void doFailed();
	
	public void doInsufficient();
}
