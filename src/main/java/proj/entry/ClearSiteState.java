/*
 * Runs one step of the flow: when entered, it deletes everything under the application's update
 * directory and then the directory itself. It then posts SL_CHECK_FILES to the shared handler so
 * the next step can start. It handles no messages and shows no dialog.
 */
package proj.entry;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;

import java.io.File;

import proj.core.GameApplication;
import proj.core.State;
import proj.debug.Logger;
import proj.syjt.VerifyActivity;
import proj.util.Util;

/**
 * 清理现场操作
 */
public class ClearSiteState implements State,Constant{

	private GameApplication application;
	private Handler handler;
	private Logger logger;
	
	public ClearSiteState(VerifyActivity context, Handler handler, Logger logger) {
		this.application = (GameApplication)context.getApplication();
		this.handler = handler;
		this.logger = logger;
	}
	
	@Override
	public void onEntry() {
		String updatePath = application.getUpdatePath();
		String[] dirs = Util.fileList(updatePath);
		if (dirs!=null){
			for (String dir : dirs) {
				// Each entry name is joined to the update path with the platform separator, and
				// the deleteDir result decides whether a debug or a warning line is logged.
				if (Util.deleteDir(new File(updatePath+File.separator+dir))) {
					logger.debug("delete dir:"+dir+" successfully!");
				}else{
					logger.warn("failed to delete dir:"+dir+"!");
				}
			}
		}
		// Runs even when the listing is null, so the parent directory is still removed.
		Util.deleteDir(new File(updatePath));
		logger.debug("delete dir:updates successfully!");
		handler.sendEmptyMessage(SL_CHECK_FILES);
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onExit() {
		logger.debug("ClearSiteState.onExit");
	}

	@Override
	public Dialog showDialog(int id) {
		return null;
	}

	@Override
	public boolean handle(Message msg) {
		return false;
	}

}
