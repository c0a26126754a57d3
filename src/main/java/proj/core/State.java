/*
 * One state of StateManager, which calls its entry, pause, resume and exit hooks and passes it
 * messages and dialog requests.
 */
package proj.core;

import android.app.Dialog;
import android.os.Message;

/**
 * 状态机中的一个状态
 */
public interface State {
	public void onEntry();
	public void onPause();
	public void onResume();
	public void onExit();
	public boolean handle(Message msg);
	public Dialog showDialog(int id);
}
