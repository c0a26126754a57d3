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

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private UpdateServer server;

	private File files;

	@Before
	public void setUp() throws Exception {
		Drive.newProcess();
		files = folder.newFolder("files");
		server = new UpdateServer(18080, folder.getRoot());
		server.start();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static byte[] random(int size) {
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		return b;
	}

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
		Files.write(new File(saved.getPath() + ".tmp").toPath(), java.util.Arrays.copyOf(apk, 70000));
		VerifyActivity activity = LaunchTest.launch("");
		Drive.until(() -> Drive.dialog().startsWith("版本更新"), 10000);
		clickOk();
		Drive.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 10000);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(saved.getPath(), install.getData().getPath());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
	}

	@Test
	public void resourceUpdateDownloadsInPartsUnzipsAndOpensLogin() throws Exception {
		Drive.mountSdCard();
		Files.write(new File(files, "res2.zip").toPath(), Drive.zip("ui/new.bin", random(150000), "ui/start.txt", "v2"));
		Files.write(new File(files, "lib2.zip").toPath(), Drive.zip("libgame.so", "library v2"));
		Files.write(new File(files, "delete.del").toPath(), "text/zh.txt\n".getBytes());
		server.addArchive(3, 2, "res2.zip");
		server.addArchive(2, 2, "lib2.zip");
		server.addArchive(3, 2, "delete.del");
		server.setFileList("a\tui/start.txt\n");
		VerifyActivity activity = LaunchTest.launch("");
		Drive.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
		assertEquals(LoginGameActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		String game = GameApplication.getGamePath();
		assertArrayEquals(random(150000), Files.readAllBytes(new File(game, "ui/new.bin").toPath()));
		assertEquals("v2", new String(Files.readAllBytes(new File(game, "ui/start.txt").toPath())));
		assertFalse(new File(game, "text/zh.txt").exists());
		assertFalse(new File(game, "updates").exists());
		assertEquals(2, ResourceVersionHelper.getInstance().getResourceVersion());
		assertEquals(2, LibraryHelper.getInstance().getVersion());
	}

	@Test
	public void missingGameFilesAreFetchedFromTheCdn() throws Exception {
		Drive.mountSdCard();
		File cdnFile = new File(folder.getRoot(), "cdn/pkm/ui/extra.png");
		cdnFile.getParentFile().mkdirs();
		Files.write(cdnFile.toPath(), random(1000));
		server.setFileList("a\tui/start.txt\nb\tui/extra.png\n");
		VerifyActivity activity = LaunchTest.launch("");
		Drive.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 20000);
		assertArrayEquals(random(1000), Files.readAllBytes(new File(GameApplication.getGamePath(), "ui/extra.png").toPath()));
	}

	@Test
	public void failuresShowTheirDialogs() throws Exception {
		// a reply that does not parse
		Drive.mountSdCard();
		server.stop();
		HttpServer garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
		garbage.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 3);
			ex.getResponseBody().write("???".getBytes());
			ex.close();
		});
		garbage.start();
		try {
			LaunchTest.launch("");
			Drive.until(() -> Drive.shown("服务器回复无法解析"), 10000);
		} finally {
			garbage.stop(0);
		}
	}

	@Test
	public void noRoomForTheApkShowsItsDialog() throws Exception {
		Drive.mountSdCard();
		org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 << 20, 0, 0);
		Files.write(new File(files, "game.apk").toPath(), random(1000));
		server.setApk(2, "game.apk");
		LaunchTest.launch("");
		Drive.until(() -> Drive.dialog().startsWith("版本更新"), 10000);
		clickOk();
		Drive.until(() -> Drive.shown("存储空间不足"), 10000);
	}
}
