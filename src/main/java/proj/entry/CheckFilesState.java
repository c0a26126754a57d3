package proj.entry;

import android.accounts.NetworkErrorException;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

import proj.core.GameApplication;
import proj.core.State;
import proj.debug.Logger;
import proj.syjt.GameActivity;
import proj.syjt.ResUpdateView;
import proj.syjt.VerifyActivity;
import proj.util.EncryptUtil;
import proj.util.I18n;
import proj.util.Util;

/**
 * Startup step that finds which listed game files are missing under the game path, downloads them,
 * and always hands over with SL_GAME, even if steps fail.
 */
public class CheckFilesState implements Constant, State {

	private GameApplication application;
	private Handler handler;
	private Logger logger;
	private String checkUrl = null;
	/**
	 * The download loop continues only while this is true. Setting it false stops the loop before
	 * the next file.
	 */
	public boolean stop = true;
	private String img;
	/**
	 * Set by CheckRESVersionState.onEntry. The constructor reads it into checkUrl, so this state
	 * must be built after that call or the URL carries null.
	 */
	public static String firstVer = null;

	public CheckFilesState(VerifyActivity context, Handler handler, Logger logger) {
		application = (GameApplication) context.getApplication();
		this.handler = handler;
		this.logger = logger;
		long tc = context.getBundle().getLong("texture_compress_mask");
		img = Util.getCompress(tc);
		this.checkUrl = application.getString("CHECK_FILES_URL",
				application.getString("HOST_URL"), "android", GameActivity.unionId, img,firstVer);

		stop = true;
	}

	public void onEntry() {
		handler.sendEmptyMessage(SL_CHECK_FILES_VIEW);
		// Network work runs off the handler's thread. The result comes back as SL_Get_File.
		new Thread(new GetFileList()).start();

	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onExit() {
		logger.debug("CheckFilesState.onExit");
	}

	public Dialog showDialog(int id) {
		return null;
	}

	/**
	 * Builds the missing-file list from one of three sources and always posts it. Anything
	 * collected before an error is still sent.
	 */
	class GetFileList implements Runnable {

		public void run() {

			ArrayList<String> notExists = new ArrayList<String>();
			// check and add not found

			try {
				System.out.println("checkUrl:" + checkUrl);

				String dest = GameApplication.getGamePath() + "/";
				// download file
				URL u = new URL(checkUrl);

				HttpURLConnection httpConnection = (HttpURLConnection) u
						.openConnection();
				httpConnection.setConnectTimeout(5000);
				httpConnection.setRequestMethod("GET");
				// Redirects are handled by hand. Only a 302 leads to a fresh list, fetched from
				// its Location header.
				httpConnection.setInstanceFollowRedirects(false);
				httpConnection.connect();

				if (httpConnection.getResponseCode() == 302) {

					HttpGet getMethod = new HttpGet(httpConnection
							.getHeaderField("Location"));
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = httpClient.execute(getMethod);
					if (response.getStatusLine().getStatusCode() == 404) {
						throw new IOException("no file list: " + getMethod.getURI());
					}

					// store
					String s = EntityUtils.toString(response.getEntity(),
							"utf-8");
					// The server list replaces the local files.txt, which the no-redirect branch
					// reads.
					File df = new File(dest + "files.txt");
					if (df.exists()) {
						df.delete();
					}

					BufferedWriter bw = new BufferedWriter(
							new FileWriter(df));
					bw.write(s);
					bw.flush();
					bw.close();
					System.out.println("write finshed ");

					// check
					StringReader sr = new StringReader(s);
					BufferedReader br = new BufferedReader(sr);
					String file = null;
					while ((file = br.readLine()) != null) {
						// Each line needs a tab, and the second field is the path relative to the
						// game folder. A line without a tab throws and ends the scan with what was
						// collected so far.
						String files[] = file.split("\t");
						if (!checkExists(dest + files[1]))
							notExists.add(files[1]);
					}
					br.close();
				} else if (!application.getBoolean("USE_LOCAL_FILELIST")) {
					String file = null;
					BufferedReader br = new BufferedReader(new FileReader(dest
							+ "files.txt"));
					while ((file = br.readLine()) != null) {
						String files[] = file.split("\t");
						if (!checkExists(dest + files[1]))
							notExists.add(files[1]);
					}
					br.close();
				} else {
					String resverPath = application.getString("RES_VER_PATH",
							GameApplication.getGamePath());
					File resver = new File(resverPath);
					if (resver.exists()) {
						String file = null;
						BufferedReader br = new BufferedReader(new FileReader(
								resver));
						// The file holds a version number, its MD5Purity hash, then one relative
						// path per line. If the hash line does not match, nothing is added.
						Integer resVersion = Integer.valueOf(br.readLine());
						String readEncryptVer = br.readLine();
						String calcEncryptVer = EncryptUtil
								.MD5Purity(String.valueOf(resVersion));

						if (readEncryptVer.equals(calcEncryptVer)) {
							while ((file = br.readLine()) != null) {
								if (!checkExists(dest + file))
									notExists.add(file);
							}
							br.close();
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg = handler.obtainMessage(SL_Get_File);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("notExistsFiles", notExists);
			msg.setData(bundle);
			handler.sendMessage(msg);

		}

		/**
		 * Exact string match against absolute paths, so relative paths never match.
		 */
		public boolean checkHasUpdate(ArrayList<File> list, String file) {
			for (File f : list) {
				String path = f.getAbsolutePath();
				if (path.equals(file)) {
					System.out.println("This file has been updated : " + file);
					return true;
				}
			}
			return false;
		}

		/**
		 * A directory or file counts as present. For textures, a sibling with the same base name
		 * and any compression suffix or "gnp" also counts. For example, "ui/a.gnp" is present if
		 * "ui/a." plus any suffix from TEXTURE_COMPRESS_SUFFIX_ARRAY exists.
		 */
		public boolean checkExists(String file) {

			File f = new File(file);

			boolean isExisted = f.isDirectory() || f.exists();
			if (isExisted) {
				return true;
			}

			if (file.endsWith("gnp")
					|| CheckFilesState.indexOfArray(
							TEXTURE_COMPRESS_SUFFIX_ARRAY, file)) {
				// The trailing dot is kept, so "ui/a.gnp" becomes "ui/a.".
				String toBeDeletedName = file.substring(0,
						file.lastIndexOf(".") + 1);
				for (int i = 0; i < TEXTURE_COMPRESS_SUFFIX_ARRAY.length; i++) {
					File tmpFile = new File(toBeDeletedName
							+ TEXTURE_COMPRESS_SUFFIX_ARRAY[i]);
					if (tmpFile.exists())
						return true;
				}

				File tmpFile = new File(toBeDeletedName + "gnp");
				if (tmpFile.exists())
					return true;
			}

			return false;
		}
	}

	/**
	 * True when s ends with any of the suffixes. An empty array gives false.
	 */
	public static boolean indexOfArray(String[] suffixs, String s) {
		boolean result = false;
		for (String suffix : suffixs) {
			if (s.endsWith(suffix)) {
				result = true;
				break;
			}
		}
		return result;
	}

	class GetFile implements Runnable {

		ArrayList<String> list = null;

		public GetFile(ArrayList<String> list) {
			this.list = list;
		}

		/**
		 * Returns the url attribute of the cdn element in the DOWN_URL reply. A non-200 reply, any
		 * error, or a missing element gives "". With several cdn elements, the last one wins.
		 */
		public String getDownUrl() {
			String downRul = "";
			try {
				String url = application.getString("DOWN_URL",
						application.getString("HOST_URL"));

				HttpGet downUrlgetMethod = new HttpGet(url);
				HttpClient downUrlHttpClient = new DefaultHttpClient();
				HttpResponse downUrlResponse = downUrlHttpClient
						.execute(downUrlgetMethod);
				if (downUrlResponse.getStatusLine().getStatusCode() != 404) {
					if (downUrlResponse.getStatusLine().getStatusCode() == 200) {
						InputStream is = downUrlResponse.getEntity()
								.getContent();
						byte buffer[] = new byte[1024];
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						int count = -1;
						while ((count = is.read(buffer)) != -1) {
							bos.write(buffer, 0, count);
						}
						buffer = bos.toByteArray();
						ByteArrayInputStream bis = new ByteArrayInputStream(
								buffer);

						XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
						parser.setInput(bis, "UTF-8"); // 设置输入流 并指明编码方式
						int eventType = parser.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_DOCUMENT:

								break;
							case XmlPullParser.START_TAG:
								logger.debug("TAG-start:" + parser.getName());
								if ("cdn".equals(parser.getName())) {

									int attributeCount = parser
											.getAttributeCount();
									for (int i = 0; i < attributeCount; i++) {
										String name = parser
												.getAttributeName(i);
										String value = parser.getAttributeValue(
												i).trim();
										if ("url".equals(name)) {
											downRul = value;
										}
									}

								}
								break;
							case XmlPullParser.END_TAG:
								break;
							}
							eventType = parser.next(); // 取下一个事件类型
						}

					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return downRul;
		}

		public void run() {

			String dest = GameApplication.getGamePath() + "/";

			try {
				String downUrl = getDownUrl();
				if (downUrl.length() == 0) {
					throw new IOException("no download url");
				}
				// Drops one trailing slash so the join below yields a single slash.
				if (downUrl.substring(downUrl.length() - 1).equals("/")) {
					downUrl = downUrl.substring(0, downUrl.length() - 1);
				}

				byte buffer[] = new byte[2048];
				int size = list.size(), now = 0;
				ResUpdateView.setState(ResUpdateView.STATE_RUN);

				for (String s : list) {
					// Checked before each file, so a stop takes effect between downloads.
					if (!stop) {
						break;
					}
					try {
						// The final path is cdn url, then compression folder, then relative path.
						String url = downUrl + "/" + img + "/" + s;
						System.out.println("download file : " + url);

						// Keeps the leading slash. It is used only for the progress text.
						String fileName = url.substring(url.lastIndexOf("/"));
						ResUpdateView.noticString = I18n.get(
								"check_file_download_file", fileName, now + 1,
								size);

						HttpGet getMethod = new HttpGet(url);
						HttpClient httpClient = new DefaultHttpClient();
						HttpResponse response = httpClient.execute(getMethod);
						// A non-200 reply skips the file without advancing the counter.
						if (response.getStatusLine().getStatusCode() == 200) {
							InputStream is = response.getEntity().getContent();

							File f = new File(dest + s);
							// Entries resolving outside the game folder are refused, and the catch
							// below skips them.
							if (!Util.isInFolder(f, dest)) {
								throw new IOException("not in the game folder: " + s);
							}
							if (f.exists()) {
								f.delete();
							}
							if (!f.getParentFile().exists()) {
								f.getParentFile().mkdirs();
							}
							f.createNewFile();
							FileOutputStream fos = new FileOutputStream(f);
							int byteReaded;
							do {
								// A read error closes and deletes the partial file. The per-file
								// catch then moves on to the next entry.
								try {
									byteReaded = is.read(buffer);
								} catch (IOException e) {
									fos.close();
									f.delete();
									throw new NetworkErrorException(e);
								}
								if (byteReaded > 0) {
									fos.write(buffer, 0, byteReaded);
								}
								fos.flush();
							} while (byteReaded != -1);
							fos.close();

							System.out.println("finshed file : " + dest + s);
							// The bar fills to 50 at most. For example, 3 of 10 done gives 3*50/10
							// = 15.
							ResUpdateView.setLoadBar((++now) * 50 / size);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				ResUpdateView.setState(ResUpdateView.STATE_READY);

			} catch (Exception e) {
				e.printStackTrace();
			}

			// Sent whether or not the downloads worked.
			handler.sendEmptyMessage(SL_GAME);
		}

		public boolean checkExists(String file) {
			File f = new File(file);
			return f.isDirectory() || f.exists();
		}
	}

	public boolean handle(Message msg) {

		try {
			switch (msg.what) {

			case SL_Get_File:
				ArrayList<String> list = msg.getData().getStringArrayList(
						"notExistsFiles");
				// If nothing is missing, the flow goes straight to SL_GAME.
				if (list == null || list.size() == 0) {
					new Thread(new Runnable() {
						public void run() {
							handler.sendEmptyMessage(SL_GAME);
						}
					}).start();
				} else {
					new Thread(new GetFile(list)).start();
				}
				break;

			case SL_CHECK_FILES_VIEW:
				ResUpdateView.noticString = I18n.get("check_file");
				break;

			}

		} catch (Exception e) {

			e.printStackTrace();
			// Any failure here still advances to the game.
			handler.sendEmptyMessage(SL_GAME);

		}
		return false;
	}

}
