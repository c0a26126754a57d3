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
			// Idling comes before the check, so work already posted to the main thread runs first.
			// With a condition that is already true, one call is a single 20 ms idle.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so the condition gets one last try
			// after time runs out.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; on the screen: " + dialog());
			}
			Thread.sleep(20);
		}
	}

	/** whether a thread is still in this class's run() */
	public static boolean running(Class<?> type) {
		// Any frame of that class named run counts, at any depth of any thread's stack, not only
		// the top frame.
		return Thread.getAllStackTraces().values().stream().anyMatch(t -> java.util.Arrays.stream(t).anyMatch(
				f -> f.getClassName().equals(type.getName()) && f.getMethodName().equals("run")));
	}

	/** the title and message of the last dialog on the screen, "" when none */
	public static String dialog() {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks from the newest. The list can hold dialogs that are no longer showing, so those
		// are passed over.
		for (int i = shown.size() - 1; i >= 0; i--) {
			Dialog d = shown.get(i);
			if (d instanceof AlertDialog && d.isShowing()) {
				return shadowOf((AlertDialog) d).getTitle() + ": " + shadowOf((AlertDialog) d).getMessage();
			}
		}
		return "";
	}

	/** a new process: the singleton made by an earlier test is gone */
	public static void resetStatic(Class<?> type, String field) throws Exception {
		java.lang.reflect.Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		// A null receiver only works on a static field.
		f.set(null, null);
	}

	/** the dialogs a test left open go with its windows */
	public static void closeDialogs() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			d.dismiss();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** a launch in a new process: the launcher's singletons made by an earlier test are gone */
	public static void newProcess() throws Exception {
		resetStatic(proj.net.NetworkMonitor.class, "instance");
		resetStatic(proj.core.StateManager.class, "instance");
		resetStatic(proj.syjt.GameActivity.class, "mActivity");
	}

	/** whether a dialog with this message was shown (a failure may be followed by another dialog) */
	public static boolean shown(String message) {
		// String.valueOf turns a missing message into "null", so such a dialog never matches an
		// ordinary text.
		return ShadowDialog.getShownDialogs().stream().anyMatch(
				d -> d instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage())));
	}

	/** the device's part: the SD card is mounted and has room */
	public static void mountSdCard() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// 1 << 20 = 1048576 blocks each for total, free and available.
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 1 << 20, 1 << 20);
	}

	/** a stored zip with these entries (name, content) */
	public static byte[] zip(Object... entries) throws java.io.IOException {
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		java.util.zip.ZipOutputStream zos = new java.util.zip.ZipOutputStream(bos);
		// Entries alternate name and content, so an odd count fails at entries[i + 1]. A byte[] is
		// written as it is; anything else must be a String and is written as UTF-8.
		for (int i = 0; i < entries.length; i += 2) {
			zos.putNextEntry(new java.util.zip.ZipEntry((String) entries[i]));
			zos.write(entries[i + 1] instanceof byte[] ? (byte[]) entries[i + 1] : ((String) entries[i + 1]).getBytes("UTF-8"));
		}
		zos.close();
		return bos.toByteArray();
	}
}
