package proj;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/** Runs the main looper until a condition holds, as the device's main thread would. */
public class Drive {

	public static void until(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	/** the title and message of the dialog on the screen, "" when none */
	public static String dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (!(d instanceof AlertDialog) || !d.isShowing()) {
			return "";
		}
		return shadowOf((AlertDialog) d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage();
	}

	/** a new process: the singleton made by an earlier test is gone */
	public static void resetStatic(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}
}
