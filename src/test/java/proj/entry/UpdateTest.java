/*
 * Drives full launches against a local update server on port 18080 that serves a temporary folder,
 * and checks what each launch leaves on disk and on screen. The cases are an APK update resumed
 * from a partial file, a resource and library update fetched and unzipped, missing files fetched
 * from the CDN path, launches that carry on without the list or the CDN, and failure dialogs. Each
 * test starts as a new process with a fresh server, which tearDown stops. A few tests call helpers
 * directly for the version-file, unzip, partition-order and drawing rules.
 */
package proj.entry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import gameserver.UpdateServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import proj.Drive;
import proj.core.GameApplication;
import proj.syjt.LaunchTest;
import proj.syjt.LoginGameActivity;
import proj.syjt.VerifyActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * A fresh folder per test; its root is what the server serves, and its files folder holds the
	 * archives and APKs.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private UpdateServer server;

	private File files;

	@Before
	public void setUp() throws Exception {
		// Clears the static singletons an earlier test left, so this launch starts from nothing.
		Drive.newProcess();
		files = folder.newFolder("files");
		// Port 18080 is also the one launchAgainst binds, so a test that uses launchAgainst stops
		// this server first.
		server = new UpdateServer(18080, folder.getRoot());
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static byte[] random(int size) {
		byte[] b = new byte[size];
		// Seeded with the size, so equal sizes give equal bytes: random(150000) written to the
		// archive and random(150000) in the check match.
		new Random(size).nextBytes(b);
		return b;
	}

	/**
	 * Taps the positive button of the latest dialog, whatever that dialog is.
	 */
	private static void clickOk() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void apkUpdateResumesThePartialDownloadAndInstalls() throws Exception {
		Drive.mountSdCard();
		byte[] apk = random(200000);
		Files.write(new File(files, "game.apk").toPath(), apk);
		server.setApk(2, "game.apk");
		File saved = new File(GameApplication.getGamePath() + "/updates/2/game.apk");
		saved.getParentFile().mkdirs();
		// A .tmp file holding the first 70000 of the 200000 bytes lies where the update is saved;
		// the test expects the download to carry on from it and end with the whole APK.
		Files.write(new File(saved.getPath() + ".tmp").toPath(), java.util.Arrays.copyOf(apk, 70000));
		VerifyActivity activity = LaunchTest.launch("");
		// Waits for the update dialog by the start of its title before accepting it.
		Drive.until(() -> Drive.dialog().startsWith("版本更新"), 10000);
		clickOk();
		// peek leaves the intent in place for getNextStartedActivity on the following line.
		Drive.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The install is asked for with a VIEW intent whose data path is the saved APK.
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(saved.getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void resourceUpdateDownloadsInPartsUnzipsAndOpensLogin() throws Exception {
		Drive.mountSdCard();
		Files.write(new File(files, "res2.zip").toPath(), Drive.zip("ui/new.bin", random(150000), "ui/start.txt", "v2"));
		Files.write(new File(files, "lib2.zip").toPath(), Drive.zip("libgame.so", "library v2"));
		// One name to delete inside the game folder and one that climbs out of it.
		Files.write(new File(files, "delete.del").toPath(), "text/zh.txt\n../outside.txt\n".getBytes());
		// A file beside the game folder, which ../outside.txt would reach; it must survive the
		// delete list.
		File outside = new File(new File(GameApplication.getGamePath()).getParentFile(), "outside.txt");
		outside.getParentFile().mkdirs();
		Files.write(outside.toPath(), "not the game's".getBytes());
		server.addArchive(3, 2, "res2.zip");
		server.addArchive(2, 2, "lib2.zip");
		server.addArchive(3, 2, "delete.del");
		server.setFileList("a\tui/start.txt\n");
		// an earlier merge of the archive's parts was cut short
		File stale = new File(GameApplication.getGamePath(), "updates/2/res2.zip.tmp");
		stale.getParentFile().mkdirs();
		// A leftover of 100 random bytes at the merge target; the update must still end with the
		// archive's true content.
		Files.write(stale.toPath(), random(100));
		VerifyActivity activity = LaunchTest.launch("");
		Drive.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
		assertEquals(LoginGameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		String game = GameApplication.getGamePath();
		assertArrayEquals(random(150000), Files.readAllBytes(new File(game, "ui/new.bin").toPath()));
		assertEquals("v2", new String(Files.readAllBytes(new File(game, "ui/start.txt").toPath())));
		// The delete list removed text/zh.txt and left the outside file; the updates folder is
		// gone, and both resource and library versions read 2.
		assertFalse(new File(game, "text/zh.txt").exists());
		assertTrue(outside.exists());
		assertFalse(new File(game, "updates").exists());
		assertEquals(2, ResourceVersionHelper.getInstance().getResourceVersion());
		assertEquals(2, LibraryHelper.getInstance().getVersion());
	}

	@Test
	public void missingGameFilesAreFetchedFromTheCdn() throws Exception {
		Drive.mountSdCard();
		// The list entry ui/extra.png is expected to arrive from cdn/pkm/ui/extra.png;
		// cdn/escape.png is what ../escape.png would reach from there.
		File cdnFile = new File(folder.getRoot(), "cdn/pkm/ui/extra.png");
		cdnFile.getParentFile().mkdirs();
		Files.write(cdnFile.toPath(), random(1000));
		Files.write(new File(folder.getRoot(), "cdn/escape.png").toPath(), random(10));
		Files.write(new File(folder.getRoot(), "cdn/pkm/ui/cut.png").toPath(), random(5000));
		// This file's reply is cut at 1000 of its 5000 bytes, a broken download.
		server.cut("/cdn/pkm/ui/cut.png", 1000);
		server.setFileList("a\tui/start.txt\nb\tui/extra.png\nc\t../escape.png\nd\tui/cut.png\n");
		VerifyActivity activity = LaunchTest.launch("");
		Drive.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
		assertArrayEquals(random(1000), Files.readAllBytes(new File(GameApplication.getGamePath(), "ui/extra.png").toPath()));
		// nothing is written outside the game folder, and a broken download leaves no part to be taken as whole
		assertFalse(new File(GameApplication.getGamePath(), "../escape.png").exists());
		assertFalse(new File(GameApplication.getGamePath(), "ui/cut.png").exists());
	}

	@Test
	public void fileCheckGoesOnWithoutItsListOrItsCdn() throws Exception {
		Drive.mountSdCard();
		// null takes the file list away, so the file check finds none and must still move on to
		// login.
		server.setFileList(null);
		VerifyActivity noList = LaunchTest.launch("");
		Drive.until(() -> shadowOf(noList).peekNextStartedActivity() != null, 20000);
		assertEquals(LoginGameActivity.class.getName(), shadowOf(noList).getNextStartedActivity().getComponent().getClassName());
		// the CDN's address cannot be had
		Drive.newProcess();
		java.lang.reflect.Field settings = GameApplication.class.getDeclaredField("settings");
		settings.setAccessible(true);
		((java.util.Properties) settings.get(GameApplication.getInstance())).setProperty("DOWN_URL", "%1$s/nodown");
		// One file is missing, so the CDN is really asked for it.
		server.setFileList("b\tui/extra.png\n");
		VerifyActivity noCdn = LaunchTest.launch("");
		Drive.until(() -> shadowOf(noCdn).peekNextStartedActivity() != null, 20000);
		assertEquals(LoginGameActivity.class.getName(), shadowOf(noCdn).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void versionFileUnzipAndPartitionRules() throws Exception {
		ResourceVersionHelper.setApplication(GameApplication.getInstance());
		ResourceVersionHelper.setLogger(new proj.debug.NullLogger());
		ResourceVersionHelper helper = ResourceVersionHelper.getInstance();
		File ver = new File(GameApplication.getInstance().getString("RES_VER_PATH", GameApplication.getGamePath()));
		ver.getParentFile().mkdirs();
		// an empty, short or garbled version file is no version and no list
		for (String text : new String[] { "", "3\n", "x\ny\n" }) {
			Files.write(ver.toPath(), text.getBytes());
			assertEquals(-1, helper.getResourceVersion());
			assertTrue(helper.getResource().isEmpty());
		}
		// a new version keeps the stored file list unless told to override it
		helper.writeDataToVer(2, new java.util.ArrayList<File>(java.util.Arrays.asList(new File(GameApplication.getGamePath(), "ui/a.png"))), true);
		helper.saveResourceVersion(3, false);
		assertEquals(3, helper.getResourceVersion());
		assertEquals(1, helper.getResource().size());
		helper.saveResourceVersion(4, true);
		assertEquals(4, helper.getResourceVersion());
		assertTrue(helper.getResource().isEmpty());
		// an archive entry may not climb out of the folder it is unzipped to
		File into = folder.newFolder("unzip");
		try {
			// An entry named ../evil.txt must make unZipFolder throw IOException, and nothing may
			// appear one level up.
			proj.util.ZipUtil.unZipFolder(new java.io.ByteArrayInputStream(Drive.zip("../evil.txt", "x")), into.getPath(), null);
			org.junit.Assert.fail("unzipped outside its folder");
		} catch (java.io.IOException expected) {
		}
		assertFalse(new File(folder.getRoot(), "evil.txt").exists());
		// parts of a large archive sort by their start, however far apart
		proj.net.MultiDownloadPartition first = new proj.net.MultiDownloadPartition(into.getPath(), "big_0.prt", 0, 65536);
		// A start of 3000000000 is more than Integer.MAX_VALUE (2147483647) past 0, so a
		// difference cut to int would flip its sign; the order must still put 0 first.
		proj.net.MultiDownloadPartition far = new proj.net.MultiDownloadPartition(into.getPath(), "big_1.prt", 3000000000L, 3000065536L);
		assertTrue(first.compareTo(far) < 0);
		assertTrue(far.compareTo(first) > 0);
	}

	@Test
	public void progressDrawingClipsAndCentres() {
		// the screen's canvas: its clip (saved and restored) and where a bitmap is drawn
		final java.util.ArrayDeque<android.graphics.Rect> saved = new java.util.ArrayDeque<android.graphics.Rect>();
		// The fake canvas keeps only a clip rectangle, 20x10 like the bitmap, and a stack of saved
		// clips.
		final android.graphics.Rect clip = new android.graphics.Rect(0, 0, 20, 10);
		final int[] drawnAt = new int[1];
		android.graphics.Canvas screen = new android.graphics.Canvas() {
			public int save() {
				// Pushes a copy of the clip and returns the new depth, 1 for the first save.
				saved.push(new android.graphics.Rect(clip));
				return saved.size();
			}

			public void restoreToCount(int count) {
				// Pops until fewer than count remain, so restoreToCount(1) brings back the clip
				// that the first save pushed.
				while (saved.size() >= count) {
					clip.set(saved.pop());
				}
			}

			public boolean clipRect(android.graphics.Rect r) {
				// intersect narrows the clip in place and never widens it.
				return clip.intersect(r);
			}

			public void drawBitmap(android.graphics.Bitmap b, float x, float y, android.graphics.Paint p) {
				// Only x is recorded; the centring check needs nothing else.
				drawnAt[0] = (int) x;
			}
		};
		proj.util.GraphicsAndroid2D g = new proj.util.GraphicsAndroid2D(android.graphics.Bitmap.createBitmap(20, 10, android.graphics.Bitmap.Config.RGB_565));
		g.update(screen);
		// a small clip, then the whole screen again
		g.setClip(0, 0, 5, 5);
		g.setClip(0, 0, 20, 10);
		assertEquals(new android.graphics.Rect(0, 0, 20, 10), clip);
		// a centred region stands half its width left of x
		g.drawRegion(new proj.util.Image(android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.RGB_565)), 0, 0, 4, 4, 0, 10, 0, proj.util.Graphics.HCENTER);
		assertEquals(8, drawnAt[0]);
	}

	@Test
	public void failuresShowTheirDialogs() throws Exception {
		// a reply that does not parse
		Drive.mountSdCard();
		// Stopping the update server frees its port for the answering server.
		server.stop();
		// A 200 reply whose body is ??? must bring up the unparseable-reply message.
		launchAgainst(200, "???", "服务器回复无法解析");
		// a server error whose body would read as "no update"
		Drive.newProcess();
		// Clears the first case's dialogs, so Drive.shown can match only the second case's.
		ShadowDialog.reset();
		// A 500 status must count as a network failure even though its body would read as no
		// update.
		launchAgainst(500, "<update need=\"false\"><version index=\"0\" newest=\"1\" client=\"1\"/><version index=\"1\" newest=\"1\" client=\"1\"/></update>", "网络连接失败");
	}

	/** launches against a server in the update server's place that answers every request with this status and body, until this text is shown */
	private static void launchAgainst(int status, String text, String shown) throws Exception {
		HttpServer answering = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		answering.createContext("/", ex -> {
			byte[] body = text.getBytes();
			ex.sendResponseHeaders(status, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		answering.start();
		// Stopped in finally, so the port is free again even when the wait times out.
		try {
			LaunchTest.launch("");
			Drive.until(() -> Drive.shown(shown), 10000);
		} finally {
			answering.stop(0);
		}
	}

	@Test
	public void noRoomForTheApkShowsItsDialog() throws Exception {
		Drive.mountSdCard();
		// Re-registers the stats with zero free and zero available blocks, so the 1000-byte APK
		// has no room.
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
		Files.write(new File(files, "game.apk").toPath(), random(1000));
		server.setApk(2, "game.apk");
		LaunchTest.launch("");
		Drive.until(() -> Drive.dialog().startsWith("版本更新"), 10000);
		clickOk();
		Drive.until(() -> Drive.shown("存储空间不足"), 10000);
	}
}
