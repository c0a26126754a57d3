/*
 * Singleton Android broadcast receiver that watches connectivity changes and posts SL_DISCONNECTED
 * to a shared Handler when wifi or mobile goes from connected to disconnected. register seeds the
 * per-type states from the current connectivity before subscribing, so the first broadcast is
 * compared with the real prior state and not with the default false. A change to connected only
 * updates the state and sends nothing. setHandler and setLogger must be called before broadcasts
 * arrive, because both are used without null checks.
 */
package proj.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import proj.debug.Logger;
import proj.entry.Constant;

public class NetworkMonitor extends BroadcastReceiver implements Constant {
	private static final String TAG = "NetworkMonitor";
	private static Logger logger;
	
	public static void setHandler(Handler handler) {
		NetworkMonitor.handler = handler;
	}
	
	public static void setLogger(Logger logger) {
		NetworkMonitor.logger = logger;
	}
	
	/**
	 * One per network type; it remembers the last connected flag seen, starting at false.
	 */
	class ConnectState {
		private boolean curr = false;
		
		// returns true when the state changed
		boolean setState(boolean on) {
			logger.debug("curr:" + curr + ",new:" + on);
			boolean changed;
			if (curr == on) {
				changed = false;
			} else {
				curr = on;
				changed = true;
			}
			return changed;
		}
	}
	
	private static NetworkMonitor instance = null; 
	
	public static NetworkMonitor getInstance() {
		// Created lazily on the first call; every later call returns the same object, so the
		// registered flag and both states are shared by all callers.
		if (instance == null) { 
			instance = new NetworkMonitor();
		}
		
		return instance;
	}
	
	private ConnectState wifiState;
	private ConnectState mobiState;
	
	private NetworkMonitor() {
		wifiState = new ConnectState();
		mobiState = new ConnectState();
	}
	
	private boolean registered = false;
	private static Handler handler = null;
	
	public void register(Context context) {
		// The flag keeps register and unregister paired, so repeated calls neither subscribe twice
		// nor unregister a receiver that is not registered.
		if (!registered) {
			IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
			 
			ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            wifiState.setState(wifi != null && wifi.isConnected());
            // getNetworkInfo gives null for a network type the device lacks; the mobile state then
            // stays false, and onReceive skips mobile in the same way.
            if (mobile != null) {             	
            	mobiState.setState(mobile.isConnected());
            }
            context.registerReceiver(this, filter);
            registered = true;
		}
	}
	
	public void unregister(Context context) {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean wifiConnected = wifi != null && wifi.isConnected();
        
        if (wifiConnected) {
        	logger.debug("wifi connected");
        } else {
        	logger.debug("wifi disconnected");
        }
        
        // Only a transition counts, so repeated broadcasts while wifi stays down send a single
        // message.
        if (wifiState.setState(wifiConnected)) {
        	if (!wifiConnected) {
        		logger.debug("wifi SL_DISCONNECTED");
        		handler.sendEmptyMessage(SL_DISCONNECTED);
        	}
        }
        
        if (mobile != null) {
        	if (mobile.isConnected()) {
        		logger.debug("mobile connected");
        	} else {
        		logger.debug("mobile disconnected");
        	}
        	
        	// Checked separately from wifi, so one broadcast in which both networks drop sends
        	// SL_DISCONNECTED twice.
        	if (mobiState.setState(mobile.isConnected())) {
        		if (!mobile.isConnected()) {
        			logger.debug("mobile SL_DISCONNECTED");
        			handler.sendEmptyMessage(SL_DISCONNECTED);
            	}
        	}
        }
	}
}
