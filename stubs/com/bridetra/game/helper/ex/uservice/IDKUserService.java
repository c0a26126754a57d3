/*
 * Stand-in for the helper app's service interface (a separate app, com.bridetra.game.helper, that
 * cannot be had here). The stand-in service records each action it is asked for.
 */
package com.bridetra.game.helper.ex.uservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public interface IDKUserService extends IInterface {

	int sendAction(int action, String json) throws RemoteException;

	abstract class Stub extends Binder implements IDKUserService {

		/**
		 * A remote binder gives null here, unlike AIDL stubs, which wrap it.
		 */
		public static IDKUserService asInterface(IBinder binder) {
			return binder instanceof IDKUserService ? (IDKUserService) binder : null;
		}

		public IBinder asBinder() {
			return this;
		}
	}

	/** the helper's service, as a test or a run binds it: it keeps what it was asked */
	class Recorder extends Stub {
		public final List<String> actions = new ArrayList<String>();

		public int sendAction(int action, String json) {
			actions.add(action + ":" + json);
			return 0;
		}
	}
}
