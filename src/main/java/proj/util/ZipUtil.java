/*
 * Extracts a zip stream into a folder and, after each file, sends the entry name and then a
 * progress value scaled into from..to through the Handler. Handler, message codes and range are
 * static, so they are set before unZipFolder and stay in force for later calls.
 */
package proj.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import proj.core.GameApplication;
import proj.entry.Constant;
import proj.exception.UnzipNoEntryException;

/**
 * 解压到目录, 进度(from..to)和当前文件名发给 handler
 */
public class ZipUtil implements Constant {

	private static int progressWhat;
	private static int elementWhat;
	private static Handler handler = null;
	private static GameApplication application = null;
	private static long from = 0;
	private static long to = 100;

	public static void setUpdateMsg(int progress, int element) {
		progressWhat = progress;
		elementWhat = element;
	}

	public static void setHandler(Handler h) {
		handler = h;
	}

	public static void setApplication(GameApplication app) {
		application = app;
	}

	public static void setRange(long f, long t) {
		from = f;
		to = t;
	}

	public static void unZipFolder(InputStream zip, String destDir, ArrayList<File> extracted)
			throws IOException, UnzipNoEntryException, InterruptedException {
		// The bytes available at the start serve as the total; the floor of 1 avoids dividing by
		// zero when the stream reports none.
		long total = Math.max(zip.available(), 1);
		CountingStream counter = new CountingStream(zip);
		ZipInputStream zis = new ZipInputStream(counter);
		byte[] buf = new byte[8192];
		int entries = 0;
		ZipEntry entry;
		while ((entry = zis.getNextEntry()) != null) {
			// interrupted clears the flag as it reads it, and the check runs only between entries.
			if (Thread.interrupted()) {
				throw new InterruptedException();
			}
			entries++;
			File file = new File(destDir, entry.getName());
			// An entry that resolves outside destDir, as with ../, aborts the whole extraction.
			if (!Util.isInFolder(file, destDir)) {
				throw new IOException("entry outside the folder: " + entry.getName());
			}
			if (entry.isDirectory()) {
				file.mkdirs();
				continue;
			}
			// Parent folders are made here because an archive need not list its directories before
			// their files.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			try {
				int n;
				while ((n = zis.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				out.close();
			}
			if (extracted != null) {
				extracted.add(file);
			}
			send(elementWhat, 0, entry.getName());
			// Progress tracks compressed bytes read: with from 20, to 80 and 500 of 1000 bytes
			// read, this gives 20 + 60*500/1000 = 50, and min keeps it at most to.
			send(progressWhat, (int) (from + (to - from) * Math.min(counter.count, total) / total), null);
		}
		// Directory entries count too, so only an archive with no entries at all is rejected.
		if (entries == 0) {
			throw new UnzipNoEntryException();
		}
	}

	private static void send(int what, int progress, String element) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage(what);
		Bundle b = new Bundle();
		if (element != null) {
			b.putString(BK_ELEMENT, element);
		} else {
			b.putInt(BK_PROGRESS, progress);
		}
		msg.setData(b);
		handler.sendMessage(msg);
	}

	private static class CountingStream extends java.io.FilterInputStream {
		long count = 0;

		CountingStream(InputStream in) {
			super(in);
		}

		@Override
		public int read() throws IOException {
			int b = super.read();
			if (b != -1) {
				count++;
			}
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = super.read(b, off, len);
			if (n > 0) {
				count += n;
			}
			return n;
		}
	}
}
