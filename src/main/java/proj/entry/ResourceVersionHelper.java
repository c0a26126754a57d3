/*
 * Tracks which downloaded resource version is installed and which files belong to it, using a text
 * file whose path comes from app.getString with key "RES_VER_PATH". The file holds the version
 * number, then the EncryptUtil.MD5Purity string of that number, then one path per line relative to
 * the game path. Reads accept the file only when the stored string matches the recomputed one.
 * setApplication and setLogger must run before any instance method, because those methods
 * dereference both static fields.
 */
package proj.entry;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import proj.core.GameApplication;
import proj.debug.Logger;
import proj.util.EncryptUtil;

/**
 * 本地资源帮助类<br>
 */
public class ResourceVersionHelper implements Constant {

	private static GameApplication app = null;
	private static Logger logger = null;
	/**
	 * Stays -1 until setApplication runs, and remains -1 if no asset entry parses as a "res"
	 * version.
	 */
	public static int apkResVersion = -1;

	/**
	 * Scans the asset root for an entry starting with "res" followed by digits, for example
	 * "res12" gives 12. If several match, the last one parsed wins. An unparsable suffix is
	 * printed and ignored.
	 */
	public static void setApplication(GameApplication application) {
		app = application;
		AssetManager am = app.getAssets();
		int ver = -1;
		try {
			String[] list = am.list("");
			for (String item : list) {
				if (item.indexOf("res") != -1 || item.indexOf("lib") != -1) {
					item = item.trim();
					try {
						// indexOf == 0 requires the name to start with the prefix, so "myres3"
						// passes the outer filter but sets nothing.
						if (item.indexOf("res") == 0) {
							ver = Integer.parseInt(item.substring(3));
						} else if (item.indexOf("lib") == 0) {
							@SuppressWarnings("unused")
							int libver = Integer.parseInt(item.substring(3));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		apkResVersion = ver;
	}

	public static void setLogger(Logger logger) {
		ResourceVersionHelper.logger = logger;
	}

	private ResourceVersionHelper() {

	}

	private static ResourceVersionHelper instance = null;

	public static ResourceVersionHelper getInstance() {
		if (instance == null) {
			instance = new ResourceVersionHelper();
		}
		return instance;
	}

	/**
	 * Returns -1 when the file is missing, when its check line does not match, or on any read or
	 * parse error. A missing second line leaves encryptVer null, and the catch below turns that
	 * into -1.
	 */
	public int getResourceVersion() {
		int resVersion = -1;
		String encryptVer = null;
		String calcEncryptVer = null;
		BufferedReader reader = null;
		String resverPath = app.getString("RES_VER_PATH", GameApplication.getGamePath());
		File resver = new File(resverPath);
		if (resver.exists() == false) {
			logger.warn("res ver file:" + resverPath + " do not exist, use -1");
			return resVersion;
		}
		try {
			reader = new BufferedReader(new FileReader(resver));
			// A non-numeric or empty first line throws here and is reported as -1.
			resVersion = Integer.valueOf(reader.readLine());
			encryptVer = reader.readLine();
			calcEncryptVer = EncryptUtil.MD5Purity(String.valueOf(resVersion));
			if (encryptVer.equals(calcEncryptVer)) {
				logger.debug("encrypt string:" + encryptVer + " is correct to :" + resVersion + ",use it!");
			} else {
				logger.warn("readEncryptVer:" + encryptVer + " is not same with calcEncryptVer:" + calcEncryptVer + ", use -1");
				return -1;
			}
		} catch (Exception e) {
			logger.warn("read res ver exception" + e.toString());
			return -1;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("close res ver exception" + e.toString());
				}
			}
		}
		return resVersion;
	}

	/**
	 * With override set, the old file is deleted first, so getResource finds nothing and only the
	 * version header is written.
	 */
	public void saveResourceVersion(int ver, boolean override) {
		String resverPath = app.getString("RES_VER_PATH", GameApplication.getGamePath());
		File resver = new File(resverPath);
		if (resver.exists() && override) {
			resver.delete();
		}
		// The existing list must be read before the stream opens, because opening truncates the
		// file.
		ArrayList<File> kept = getResource();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(resver);
			String calcEncryptVer = EncryptUtil.MD5Purity(String.valueOf(ver));
			out.write(String.valueOf(ver).getBytes());
			out.write('\n');
			out.write(calcEncryptVer.getBytes());
			out.write('\n');
			for (File f : kept) {
				// Entries must lie under the game path. With game path "/data/g",
				// "/data/g/a/b.png" is stored as "a/b.png".
				out.write((f.getAbsolutePath().substring(GameApplication.getGamePath().length() + 1) + "\n").getBytes());
			}
			out.flush();
			logger.debug("saveResourceVersion:" + calcEncryptVer + " with :" + ver);
		} catch (IOException e) {
			logger.error("write res ver exception" + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					logger.error("close res ver exception" + e.toString());
				}
			}
		}
	}

	/**
	 * Never returns null. The list is empty when the file is missing, fails the check or cannot be
	 * read, so callers cannot tell these cases from an empty list.
	 */
	public ArrayList<File> getResource() {
		String encryptVer = null;
		String calcEncryptVer = null;
		ArrayList<File> fileList = new ArrayList<File>();
		BufferedReader reader = null;
		String resverPath = app.getString("RES_VER_PATH", GameApplication.getGamePath());
		File resver = new File(resverPath);
		if (resver.exists() == false) {
			logger.warn("res ver file:" + resverPath + " do not exist, return null");
			return fileList;
		}
		try {
			String line = null;
			reader = new BufferedReader(new FileReader(resver));
			Integer resVersion = Integer.valueOf(reader.readLine());
			encryptVer = reader.readLine();
			calcEncryptVer = EncryptUtil.MD5Purity(String.valueOf(resVersion));

			if (encryptVer.equals(calcEncryptVer)) {
				logger.debug("encrypt string:" + encryptVer + " is correct to :" + resVersion + ",use it!");
			} else {
				logger.warn("readEncryptVer:" + encryptVer + " is not same with calcEncryptVer:" + calcEncryptVer + ", use -1");
				return fileList;
			}

			String dest = GameApplication.getGamePath() + "/";
			// Every remaining line, including a blank one, becomes a File under the game path.
			while ((line = reader.readLine()) != null) {
				fileList.add(new File(dest + line));
			}
		} catch (Exception e) {
			logger.warn("read res ver exception" + e.toString());
			return fileList;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("close res ver exception" + e.toString());
				}
			}
		}
		return fileList;
	}

	/**
	 * Appends files to the stored list and rewrites the file while keeping the current version.
	 */
	public void saveResource(ArrayList<File> files) {
		ArrayList<File> fileList = this.getResource();
		for (int i = 0; i < files.size(); i++) {
			fileList.add(files.get(i));
		}
		ArrayList<File> fileListTemp = new ArrayList<File>();
		// Removes duplicates by absolute path in O(n²), keeping the first occurrence, so the
		// existing order is preserved and already-listed files are not repeated.
		for (int m = 0; m < fileList.size(); m++) {
			String pathA = fileList.get(m).getAbsolutePath();
			boolean isAdd = true;
			for (int n = 0; n < fileListTemp.size(); n++) {
				String pathB = fileListTemp.get(n).getAbsolutePath();
				if (pathA.equals(pathB)) {
					isAdd = false;
					break;
				}
			}
			if (isAdd) {
				fileListTemp.add(fileList.get(m));
			}
		}
		fileList = fileListTemp;
		// If the current file failed its check, this is -1, and -1 is written back with a matching
		// check string.
		int ver = this.getResourceVersion();
		String resverPath = app.getString("RES_VER_PATH", GameApplication.getGamePath());
		File resver = new File(resverPath);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(resver);
			String calcEncryptVer = EncryptUtil.MD5Purity(String.valueOf(ver));
			out.write(String.valueOf(ver).getBytes());
			out.write('\n');
			out.write(calcEncryptVer.getBytes());
			out.write('\n');
			int fileCount = fileList.size();
			for (int i = 0; i < fileCount; i++) {
				String path = fileList.get(i).getAbsolutePath();
				path = path.substring(GameApplication.getGamePath().length() + 1);
				out.write(path.getBytes());

				out.write('\n');
				logger.debug("saveResource:" + path);
			}
		} catch (IOException e) {
			logger.error("write res ver exception" + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Like saveResource, but writes the given version instead of the stored one. A null files
	 * argument just rewrites the existing list under ver.
	 */
	public void writeDataToVer(int ver, ArrayList<File> files, boolean deleteVer) {
		String resverPath = app.getString("RES_VER_PATH", GameApplication.getGamePath());
		File resver = new File(resverPath);
		// When deleteVer is set, the old list is discarded because getResource then finds no file.
		if (resver.exists() && deleteVer) {
			resver.delete();
		}
		
		ArrayList<File> fileList = getResource();

		if (files != null) {
			for (int i = 0; i < files.size(); i++) {
				fileList.add(files.get(i));
			}
		}
		ArrayList<File> fileListTemp = new ArrayList<File>();
		for (int m = 0; m < fileList.size(); m++) {
			String pathA = fileList.get(m).getAbsolutePath();
			boolean isAdd = true;
			for (int n = 0; n < fileListTemp.size(); n++) {
				String pathB = fileListTemp.get(n).getAbsolutePath();
				if (pathA.equals(pathB)) {
					isAdd = false;
					break;
				}
			}
			if (isAdd) {
				fileListTemp.add(fileList.get(m));
			}
		}
		fileList = fileListTemp;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(resver);
			String calcEncryptVer = EncryptUtil.MD5Purity(String.valueOf(ver));
			out.write(String.valueOf(ver).getBytes());
			out.write('\n');
			out.write(calcEncryptVer.getBytes());
			out.write('\n');
			int fileCount = fileList.size();
			for (int i = 0; i < fileCount; i++) {
				String path = fileList.get(i).getAbsolutePath();
				path = path.substring(GameApplication.getGamePath().length() + 1);
				out.write(path.getBytes());

				out.write('\n');
				logger.debug("saveResource:" + path);
			}
			out.flush();
		} catch (IOException e) {
			logger.error("write res ver exception" + e.toString());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
