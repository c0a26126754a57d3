/*
 * Contract for consuming a download stream from an offset toward a known length, returning
 * success.
 */
package proj.net;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamProcessor {
	boolean process(InputStream is, OutputStream os,
			long offset, long length, Callback callback);
}
