/*
 * Keeps one lazily created receiver for locale-change broadcasts, which callers attach to and
 * detach from a context through register and unregister.
 */
package proj.entry;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class LocaleMoniter extends BroadcastReceiver {

	private static LocaleMoniter instance = null;
	/**
	 * Tracks whether this receiver is attached, so repeated register or unregister calls do
	 * nothing rather than registering twice or unregistering an unattached receiver.
	 */
	private boolean registered = false;

	public static LocaleMoniter getInstance() {
		if (instance == null) {
			instance = new LocaleMoniter();
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		action.compareTo(Intent.ACTION_LOCALE_CHANGED);
	}

	private LocaleMoniter() {

	}

	public void register(Context context) {
		if (!registered) {
			IntentFilter filter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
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

}
