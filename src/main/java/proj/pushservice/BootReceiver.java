/*
 * Starts CreateDialogService and then LocalDialogService each time a broadcast reaches this
 * receiver, logging between the two start requests.
 */
package proj.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent oneshot= new Intent(context, CreateDialogService.class);
		// startService only queues the start and returns, so the second service may start before
		// the first finishes starting.
		context.startService(oneshot);
		Log.d("localDialogService", "BootReceiver:"+"onReceive");
		Intent oneshot2= new Intent(context, LocalDialogService.class);
		context.startService(oneshot2);
	}
}
