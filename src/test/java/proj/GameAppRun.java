/*
 * Runs one launch of the game, from the splash picture to the login screen, against a local update
 * server that holds a version 2 resource archive. It prints each activity that comes up, each
 * change in the progress text and any dialog. Each pass of the loop drives the main looper and
 * builds any activity the current one started. It answers the texture probe when the verify screen
 * appears and taps the login button when the login screen appears. The run ends at the login
 * screen, at the first dialog, or after sixty seconds; on the first two paths the server is
 * stopped first.
 */
package proj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import gameserver.UpdateServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import proj.syjt.LaunchTest;
import proj.syjt.LoginGameActivity;
import proj.syjt.ResUpdateView;
import proj.syjt.VerifyActivity;
import proj.unions.third.ShowPicture;

/**
 * Starts the game app on the host (Robolectric) as a device would, and prints what the screen
 * shows: the activity that comes up, ResUpdateView's notice and bar text, each dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAppRun {

	/**
	 * The last text passed to show, kept so that an unchanged text is printed only once; it starts
	 * empty.
	 */
	private String shown = "";

	private void show(String what) {
		// Skips a repeat of the last text and the bare " | " that two empty strings join to; the
		// text is recorded as last either way.
		if (!what.equals(shown) && !what.equals(" | ")) {
			System.out.println("[screen] " + what);
		}
		shown = what;
	}

	@Test
	public void run() throws Exception {
		Drive.mountSdCard();
		// the update server, with a resource update (version 2) in it
		File root = Files.createTempDirectory("update-server").toFile();
		new File(root, "files").mkdirs();
		// A 200000-byte block seeded with 1, so the archive has the same bytes on every run.
		byte[] big = new byte[200000];
		new java.util.Random(1).nextBytes(big);
		Files.write(new File(root, "files/res2.zip").toPath(), Drive.zip("ui/start.txt", "resources v2", "ui/big.bin", big));
		UpdateServer server = new UpdateServer(18080, root);
		server.addArchive(3, 2, "res2.zip");
		// One tab-separated line for ui/start.txt, the file the archive also carries.
		server.setFileList("a\tui/start.txt\n");
		server.start();
		// setup runs create, start and resume, so the splash is on screen before the loop starts.
		Activity activity = Robolectric.buildActivity(ShowPicture.class).setup().get();
		System.out.println("[activity] " + activity.getClass().getSimpleName());
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// A zero timeout with a condition that is already true idles the main looper for 20 ms
			// of its clock and returns at once, so posted work runs on each pass.
			Drive.until(() -> true, 0);
			// getNextStartedActivity removes the intent it returns, so each started activity is
			// built only once.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				// The activity is built from the intent's class name and given the intent itself,
				// so it sees the extras its starter put in.
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				System.out.println("[activity] " + activity.getClass().getSimpleName());
				if (activity instanceof LoginGameActivity) {
					// the player taps "go" on the login screen: the Baidu sign-in stand-in answers with a token
					System.out.println("[screen] login screen; tap go");
					// Content view, its first child, then that child's first child is the login
					// layout; the first child of its first child is the button that gets the tap.
					ViewGroup ui = (ViewGroup) ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
					((ViewGroup) ui.getChildAt(0)).getChildAt(0).performClick();
					System.out.println("[screen] login screen " + (ui.getVisibility() == View.VISIBLE ? "shown" : "hidden") + ", in the game");
					server.stop();
					return;
				}
				if (activity instanceof VerifyActivity) {
					// The verify screen waits for the GL texture probe, which is answered here
					// with ETC1 only.
					LaunchTest.playGl((VerifyActivity) activity, "GL_OES_compressed_ETC1_RGB8_texture");
				}
			}
			show(ResUpdateView.noticString + " | " + ResUpdateView.updateBarString);
			String dialog = Drive.dialog();
			// The first dialog on screen is printed and ends the run.
			if (dialog.length() > 0) {
				System.out.println("[dialog] " + dialog);
				server.stop();
				return;
			}
			Thread.sleep(20);
		}
	}
}
