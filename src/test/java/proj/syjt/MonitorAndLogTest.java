/*
 * Covers two application-level behaviours under Robolectric. The first is that losing the network
 * while the launch's update request is still open brings up the failure dialog. The second is that
 * setting DEBUG_SWITCH makes GameApplication log to a file and keep the file already there. The
 * first test holds a local HTTP request open with two latches. The second rewrites
 * GameApplication's private settings and logger fields by reflection.
 */
package proj.syjt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import proj.Drive;
import proj.core.GameApplication;
import proj.debug.FileLogger;
import proj.debug.Logger;
import proj.debug.NullLogger;

@RunWith(RobolectricTestRunner.class)
public class MonitorAndLogTest {

	@Test
	public void losingTheNetworkDuringTheUpdateShowsTheDialog() throws Exception {
		Drive.newProcess();
		Drive.mountSdCard();
		CountDownLatch asked = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		// The handler signals asked on the first request and then holds the exchange open until
		// release, so the update request is still pending when the network drops; port 18080 must
		// be free.
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		slow.createContext("/", ex -> {
			asked.countDown();
			try {
				release.await();
			} catch (InterruptedException e) {
				// stopped
			}
			ex.close();
		});
		slow.start();
		try {
			// a device without Wi-Fi
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
					.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
			VerifyActivity activity = LaunchTest.launch("");
			Drive.until(() -> asked.getCount() == 0, 10000);
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
			// The broadcast makes the app's connectivity receivers read the now disconnected
			// mobile network; changing the shadow alone notifies no receiver.
			activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			Drive.until(() -> Drive.dialog().length() > 0, 5000);
			assertEquals("失败: 网络连接失败", Drive.dialog());
		} finally {
			// Release comes before stop so the blocked handler returns and the pending request can
			// end.
			release.countDown();
			slow.stop(0);
			// the check's connection ends, and its answer is handled, within this test
			Drive.until(() -> !Drive.running(proj.net.HttpConnector.class), 10000);
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void debugSwitchLogsToAFileAndKeepsTheOlderOne() throws Exception {
		GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
		assertTrue(app.getLogger() instanceof NullLogger);
		// The fields are reached by name, so renaming settings or logger breaks this test;
		// clearing logger makes getLogger build a new one from the changed settings.
		java.lang.reflect.Field settings = GameApplication.class.getDeclaredField("settings");
		settings.setAccessible(true);
		((Properties) settings.get(app)).setProperty("DEBUG_SWITCH", "true");
		java.lang.reflect.Field logger = GameApplication.class.getDeclaredField("logger");
		logger.setAccessible(true);
		logger.set(app, null);
		File log = new File(app.getString("LOG_PATH", GameApplication.getGamePath()));
		log.getParentFile().mkdirs();
		// After the new logger writes, the file holds only the new line and the directory holds
		// two entries, so the older content survives as a second file.
		Files.write(log.toPath(), "older run\n".getBytes());
		Logger l = app.getLogger();
		assertTrue(l instanceof FileLogger);
		l.warn("disk almost full");
		l.close();
		String text = new String(Files.readAllBytes(log.toPath()));
		// One line is expected: the level, a timestamp of digits, dashes, spaces and colons, the
		// calling class, then the message; the text itself is the failure message.
		assertTrue(text, text.matches("\\[WARN\\]\\[[-0-9 :]+\\]proj\\.syjt\\.MonitorAndLogTest:disk almost full\\s*"));
		String[] names = log.getParentFile().list();
		assertEquals(2, names.length);
	}
}
