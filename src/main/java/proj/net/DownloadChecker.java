/*
 * Abstract Runnable base for download timeout watchers: each instance registers itself in a static
 * list when constructed, measures elapsed time from its start stamp, and keeps a runnable flag
 * that finish clears.
 */
package proj.net;

import java.util.LinkedList;

import proj.debug.Logger;
import proj.entry.Constant;

/**
 * usage:
 * 1,restart it to reset the timeout
 * 2,finish it to stop checking; finishAll stops every created checker
 *
 */

public abstract class DownloadChecker implements Runnable,Constant {
	protected static final int INTERVAL = 1000;
	protected static final long TIME_OUT = 60 * 1000;
	protected static Logger logger = null;
	/**
	 * Every constructed checker is kept here so finishAll can clear each one's flag.
	 */
	private static LinkedList<DownloadChecker> list = new LinkedList<DownloadChecker>();
	
	public static void setLogger(Logger logger){
		DownloadChecker.logger = logger;
	}
	
	protected long start = System.currentTimeMillis();
	protected boolean runnable = true;
	
	public DownloadChecker(){
		list.add(this);
	}
	
	protected boolean isTimeout() {
		long end = System.currentTimeMillis();
		// True once 60000 ms have passed since construction or the last restart.
		return end - start >= TIME_OUT;
	}
	
	public void restart(){
		start = System.currentTimeMillis();
	}
	
	public void finish(){
		runnable = false;
	}
	
	public static void finishAll(){
		for(DownloadChecker c : list){
			c.finish();
		}
	}
}
