/*
 * Stand-in for the helper app's remote interface (a separate app that cannot be had here).
 */
package com.bridetra.game.helper.remote.aidl;

import android.os.RemoteException;

public interface IRemoteService {
	int invoke(int action, String json) throws RemoteException;
}
