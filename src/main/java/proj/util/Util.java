/*
 * Static helpers that each query the device, network or file system afresh and keep no state.
 * Several lookups swallow failures and return 0, an empty string or an empty DhcpInfo, while the
 * storage, memory and file methods let exceptions reach the caller.
 */
package proj.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import proj.entry.Constant;

/**
 * 设备, 网络, 存储和文件的工具
 */
public class Util implements Constant {

	public static String getSdCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing service, no active network, or a network that is still connecting all count as
		// unavailable.
		return info != null && info.isConnected();
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (Exception e) {
			// Any failure, such as an unknown package, gives null, which the two callers turn into
			// 0 or an empty string.
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static String getLocalIP() {
		try {
			// Returns the first non-loopback address in interface order, which may be IPv6; an
			// empty string means none was found or the lookup threw.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			// no interface
		}
		return "";
	}

	public static DhcpInfo getDHCPInfo(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo info = wm == null ? null : wm.getDhcpInfo();
		// Never null: without a Wi-Fi service or DHCP data, the caller gets a fresh, empty
		// DhcpInfo.
		return info == null ? new DhcpInfo() : info;
	}

	public static String getIMEI(Context context) {
		try {
			// Exceptions, such as a missing service, become an empty string; a null from the
			// service is returned as is.
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getFormatSize(long size) {
		// 1023 gives "1023B", 1536 gives "1.50K" and 5242880 gives "5.00M"; larger sizes stay in
		// M, and the decimal mark follows the default locale.
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return String.format("%.2fK", size / 1024f);
		}
		return String.format("%.2fM", size / 1024f / 1024f);
	}

	public static long getAvailableStore(String path) {
		StatFs fs = new StatFs(path);
		return fs.getAvailableBytes();
	}

	public static long getTotalStore(String path) {
		StatFs fs = new StatFs(path);
		return fs.getTotalBytes();
	}

	public static boolean hasEnoughStore(long size) {
		// Strictly greater: exactly size bytes free is not enough.
		return getAvailableStore(getSdCardPath()) > size;
	}

	/** 按设备支持的纹理压缩选资源目录 */
	public static String getCompress(long mask) {
		// Checked in a fixed order, so a mask with several bits set takes the first match.
		if ((mask & TEXTURE_COMPRESS_ATTIC) != 0) {
			return TEXTURE_COMPRESS_ATTIC_NAME;
		} else if ((mask & TEXTURE_COMPRESS_PVRTC) != 0) {
			return TEXTURE_COMPRESS_PVRTC_NAME;
		} else if ((mask & TEXTURE_COMPRESS_DXTC1) != 0) {
			return TEXTURE_COMPRESS_DXTC1_NAME;
		}
		return TEXTURE_COMPRESS_def_NAME;
	}

	public static String expandException(Throwable e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	public static long getAvailableMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	public static boolean detectOpenGLES20(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// reqGlEsVersion keeps the major version in its upper 16 bits, so 0x20000 is 2.0 and 3.x
		// passes too.
		return am.getDeviceConfigurationInfo().reqGlEsVersion >= 0x20000;
	}

	public static String[] fileList(String dir) {
		return new File(dir).list();
	}

	public static boolean deleteDir(File dir) {
		// Children go first because delete fails on a non-empty folder; a child that stays makes
		// the final delete return false.
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteDir(child);
			}
		}
		return dir.delete();
	}

	/** 文件是否在目录之内 (.. 与链接解析之后) */
	public static boolean isInFolder(File file, String folder) throws IOException {
		// The added separator keeps /data/game2 from counting as inside /data/game, and the folder
		// itself does not count as inside.
		return file.getCanonicalPath().startsWith(new File(folder).getCanonicalPath() + File.separator);
	}

	/** 8 字节, 高位在前 */
	public static byte[] longToByte(long value) {
		byte[] b = new byte[8];
		// Fills from index 7 down: 258 gives 0,0,0,0,0,0,1,2.
		for (int i = 7; i >= 0; i--) {
			b[i] = (byte) value;
			value >>>= 8;
		}
		return b;
	}

	public static long byteToLong(byte[] b) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			// Masking stops negative bytes from sign-extending; only the first eight bytes are
			// read, and a shorter array throws.
			value = (value << 8) | (b[i] & 0xFF);
		}
		return value;
	}

	public static void copyFile(File src, File dst) throws IOException {
		// Nested finally blocks close the input even if opening the output fails; dst is
		// overwritten.
		InputStream in = new FileInputStream(src);
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
