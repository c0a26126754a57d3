/*
 * Launches the game as a device would, from the splash picture to the verify screen. It checks the
 * texture probe, the copying of bundled resources, and the exit dialogs for no network and no SD
 * card. launch and playGl are also used by the other tests. launch waits for the splash to start
 * VerifyActivity, tears the splash down, builds the verify screen from that intent and answers its
 * GL probe. Each test starts as a new process through Drive.newProcess.
 */
package proj.syjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import proj.Drive;
import proj.core.GameApplication;
import proj.entry.LibraryHelper;
import proj.entry.ResourceVersionHelper;
import proj.unions.third.ShowPicture;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	/** the device's part: GL answers these extensions to the texture probe */
	public static void playGl(VerifyActivity activity, final String extensions) {
		// Searches the children of the content view's first child for the TestView and calls its
		// renderer's onSurfaceCreated, as the GL thread would.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < root.getChildCount(); i++) {
			if (root.getChildAt(i) instanceof TestView) {
				// The proxy returns the extension string from every GL10 call, so glGetString
				// answers with it.
				GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
						(proxy, method, args) -> extensions);
				((TestView) root.getChildAt(i)).renderer.onSurfaceCreated(gl, null);
			}
		}
	}

	public static VerifyActivity launch(String extensions) throws Exception {
		org.robolectric.android.controller.ActivityController<ShowPicture> shown = Robolectric.buildActivity(ShowPicture.class).setup();
		ShowPicture splash = shown.get();
		// The splash hands over by starting an activity; peek leaves the intent for the next line.
		Drive.until(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(VerifyActivity.class.getName(), next.getComponent().getClassName());
		// the finished splash goes, and its picture's redraw thread with it
		shown.pause().stop().destroy();
		Drive.until(() -> !Drive.running(proj.unions.general.GameView.class), 2000);
		// Built with the splash's intent, so it sees the extras the splash put in.
		VerifyActivity activity = Robolectric.buildActivity(VerifyActivity.class, next).setup().get();
		playGl(activity, extensions);
		return activity;
	}

	@Before
	public void resetMonitor() throws Exception {
		Drive.newProcess();
	}

	@Test
	public void launchProbesTexturesAndCopiesBundledResources() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The two extensions reported must give a mask of 10.
		VerifyActivity activity = launch("GL_OES_compressed_ETC1_RGB8_texture GL_IMG_texture_compression_pvrtc");
		Drive.until(() -> activity.getBundle() != null, 5000);
		assertEquals(10L, activity.getBundle().getLong("texture_compress_mask"));
		// the bundled resources copied, versions saved, then the APK check starts (no update server here: its failure dialog)
		Drive.until(() -> Drive.dialog().contains("网络连接失败"), 10000);
		String game = GameApplication.getGamePath();
		assertTrue(new File(game, "ui/start.txt").exists());
		assertEquals(1, ResourceVersionHelper.getInstance().getResourceVersion());
		assertEquals(1, LibraryHelper.getInstance().getVersion());
		File library = LibraryHelper.getInstance().getLibraries().get(0);
		assertEquals("libgame.so", library.getName());
		assertTrue(library.exists());
	}

	@Test
	public void noNetworkShowsExitOnlyDialog() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A WiFi network reported as disconnected.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		VerifyActivity activity = launch("");
		Drive.until(() -> Drive.dialog().length() > 0, 5000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("网络错误: 网络不可用, 请检查网络设置", Drive.dialog());
		// A positive button with empty text counts as absent: the dialog must offer only the
		// negative one.
		assertEquals(null, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().length() == 0 ? null : "positive");
		// Tapping the negative button and draining the looper must finish the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void noSdCardShowsExitDialog() throws Exception {
		// Storage reported as removed; in this dialog the positive button is the one that exits.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		VerifyActivity activity = launch("");
		Drive.until(() -> Drive.dialog().length() > 0, 5000);
		assertEquals("存储错误: 没有检测到 SD 卡", Drive.dialog());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
