package proj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import proj.syjt.LaunchTest;
import proj.syjt.ResUpdateView;
import proj.syjt.VerifyActivity;
import proj.unions.third.ShowPicture;

/**
 * Starts the game app on the host (Robolectric) as a device would, and prints what the screen
 * shows: the activity that comes up, ResUpdateView's notice and bar text, each dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class GameAppRun {

	private String shown = "";

	private void show(String what) {
		if (!what.equals(shown) && !what.equals(" | ")) {
			System.out.println("[screen] " + what);
		}
		shown = what;
	}

	@Test
	public void run() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(ShowPicture.class).setup().get();
		System.out.println("[activity] " + activity.getClass().getSimpleName());
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			Drive.until(() -> true, 0);
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
				System.out.println("[activity] " + activity.getClass().getSimpleName());
				if (activity instanceof VerifyActivity) {
					LaunchTest.playGl((VerifyActivity) activity, "GL_OES_compressed_ETC1_RGB8_texture");
				}
			}
			show(ResUpdateView.noticString + " | " + ResUpdateView.updateBarString);
			String dialog = Drive.dialog();
			if (dialog.length() > 0) {
				System.out.println("[dialog] " + dialog);
				return;
			}
			Thread.sleep(20);
		}
	}
}
