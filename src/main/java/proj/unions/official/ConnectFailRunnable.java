/*
 * Shows a short toast on the given activity saying the connection failed and asking the user to
 * check the network.
 */
package proj.unions.official;

import android.app.Activity;
import android.widget.Toast;

class ConnectFailRunnable implements Runnable{
	final RegAccountTask owner;
	private final Activity act;
	
	ConnectFailRunnable(RegAccountTask owner, Activity act) {
		this.owner = owner;
		this.act = act;
	}
	
	public void run() {
		Toast.makeText(act, "连接失败,请检查网络...", Toast.LENGTH_SHORT).show();
	}
}
