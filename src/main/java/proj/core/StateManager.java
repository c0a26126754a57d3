/*
 * Keeps one current State in a lazily created singleton and forwards lifecycle calls, messages and
 * dialog requests to it, doing nothing when no state is set.
 */
package proj.core;

import android.app.Dialog;
import android.os.Message;

import proj.debug.Logger;

/**
 * 状态机: 退出旧状态, 进入新状态, 把事件转给当前状态
 */
public class StateManager {

	private static Logger logger = null;

	private static StateManager instance = null;

	private State current = null;

	public static void setLogger(Logger logger) {
		StateManager.logger = logger;
	}

	public static StateManager getInstance() {
		if (instance == null) {
			instance = new StateManager();
		}
		return instance;
	}

	public State getCurrent() {
		return current;
	}

	public void entry(State state) {
		// The old state exits before the new one is stored, so getCurrent still returns the old
		// state during onExit. Re-entering the same state calls its onExit and then its onEntry.
		if (current != null) {
			current.onExit();
		}
		if (logger != null) {
			logger.debug("entry:" + state);
		}
		current = state;
		current.onEntry();
	}

	public void pause() {
		if (current != null) {
			current.onPause();
		}
	}

	public void resume() {
		if (current != null) {
			current.onResume();
		}
	}

	public void exit() {
		if (current != null) {
			current.onExit();
			current = null;
		}
	}

	public Dialog showDialog(int id) {
		return current == null ? null : current.showDialog(id);
	}

	public boolean handle(Message msg) {
		return current != null && current.handle(msg);
	}
}
