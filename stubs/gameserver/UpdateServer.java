/*
 * Stand-in for the game's update/CDN server (the real one cannot be had): a small loopback HTTP
 * server. Its replies are computed from the request and from what a run or a test hands it: the
 * APK and the resource/library archives (files in its folder, with their versions), the game-file
 * list, and the CDN folder. Downloads honour Range (206 with Content-Range and Content-Length).
 * A test may have the connection break partway through a file (cut).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpdateServer extends LoopbackServer {

	private final File root;
	private final String base;
	private int apkVersion = -1;
	private String apkName;
	private final List<Object[]> archives = new ArrayList<Object[]>();
	private String fileList;
	private final Map<String, Integer> cuts = new HashMap<String, Integer>();

	/** files are served from root/files, the CDN from root/cdn */
	public UpdateServer(int port, File root) throws IOException {
		super(port, "/");
		this.root = root;
		this.base = "http://127.0.0.1:" + port;
	}

	public void setApk(int version, String fileName) {
		apkVersion = version;
		apkName = fileName;
	}

	/** type 2 library archive, 3 resource archive */
	public void addArchive(int type, int version, String fileName) {
		archives.add(new Object[] { type, version, fileName });
	}

	/** the tab-separated game-file list, or null for none (404) */
	public void setFileList(String text) {
		fileList = text;
	}

	/** the connection breaks after this many bytes of the file at this path */
	public void cut(String path, int bytes) {
		cuts.put(path, bytes);
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		if (path.equals("/check_apk")) {
			int client = Integer.parseInt(q.get("ver"));
			boolean need = apkName != null && apkVersion > client;
			String xml = "<update need=\"" + need + "\"><version index=\"0\" newest=\"" + Math.max(apkVersion, client)
					+ "\" client=\"" + client + "\"/>" + (need ? file(1, apkVersion, apkName) : "") + "</update>";
			reply(ex, 200, xml.getBytes("UTF-8"));
		} else if (path.equals("/check_res")) {
			int[] client = { Integer.parseInt(q.get("lib")), Integer.parseInt(q.get("res")) };
			int[] newest = client.clone();
			StringBuilder files = new StringBuilder();
			for (Object[] a : archives) {
				int i = (Integer) a[0] == 2 ? 0 : 1;
				if ((Integer) a[1] > client[i]) {
					files.append(file((Integer) a[0], (Integer) a[1], (String) a[2]));
					newest[i] = Math.max(newest[i], (Integer) a[1]);
				}
			}
			String xml = "<update need=\"" + (files.length() > 0) + "\"><version index=\"0\" newest=\"" + newest[0] + "\" client=\""
					+ client[0] + "\"/><version index=\"1\" newest=\"" + newest[1] + "\" client=\"" + client[1] + "\"/>" + files + "</update>";
			reply(ex, 200, xml.getBytes("UTF-8"));
		} else if (path.equals("/check_files")) {
			ex.getResponseHeaders().add("Location", base + "/filelist");
			reply(ex, 302, new byte[0]);
		} else if (path.equals("/filelist")) {
			reply(ex, fileList == null ? 404 : 200, fileList == null ? new byte[0] : fileList.getBytes("UTF-8"));
		} else if (path.equals("/down")) {
			reply(ex, 200, ("<cdns><cdn url=\"" + base + "/cdn/\"/></cdns>").getBytes("UTF-8"));
		} else {
			serveFile(ex, new File(root, path));
		}
	}

	private String file(int type, int version, String name) {
		return "<file type=\"" + type + "\" version=\"" + version + "\" url=\"" + base + "/files/" + name + "\"/>";
	}

	private void serveFile(HttpExchange ex, File file) throws IOException {
		if (!file.isFile()) {
			reply(ex, 404, new byte[0]);
			return;
		}
		long total = file.length();
		long start = 0;
		long end = total - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] se = range.substring(6).split("-", -1);
			start = Long.parseLong(se[0]);
			if (se[1].length() > 0) {
				end = Math.min(end, Long.parseLong(se[1]));
			}
			ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + total);
		}
		byte[] body = new byte[(int) Math.max(0, end - start + 1)];
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		raf.seek(start);
		raf.readFully(body);
		raf.close();
		Integer cut = cuts.get(ex.getRequestURI().getPath());
		if (cut != null) {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body, 0, cut);
			ex.close();
			return;
		}
		reply(ex, range != null ? 206 : 200, body);
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				q.put(kv.substring(0, Math.max(i, 0)), i < 0 ? "" : kv.substring(i + 1));
			}
		}
		return q;
	}
}
