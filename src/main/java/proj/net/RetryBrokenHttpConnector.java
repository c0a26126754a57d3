/*
 * Resumes an HTTP download on a background thread: connect fires doSetup, then run requests bytes
 * from the entity's downloaded offset, records the full size from Content-Range and hands the body
 * stream to a StreamProcessor. The processor's boolean result maps to doCompleted or doFailed, a
 * 404 counts as completed, and header or I/O errors map to doTimeout. The static logger must be
 * set before connect, since it is used without a null check.
 */
package proj.net;

import android.accounts.NetworkErrorException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import proj.debug.Logger;
import proj.util.Util;

public class RetryBrokenHttpConnector implements Runnable {
	private static Logger logger;
	
	public static void setLogger(Logger logger) {
		RetryBrokenHttpConnector.logger = logger;
	}

	private DownloadEntity entity;
	private StreamProcessor processor;
	private Callback callback;
	
	public RetryBrokenHttpConnector(DownloadEntity entity, StreamProcessor processor, Callback callback){
		this.entity = entity;
		this.processor = processor;
		this.callback = callback;
	}
	
	private long getTotalSize(HttpURLConnection httpConnection)
			throws NetworkErrorException {
		try {
			// A Content-Range like "bytes 100-999/1000" yields 1000; a missing header or an
			// unparsable number becomes NetworkErrorException, reported as a timeout.
			String contentRange = httpConnection.getHeaderField("Content-Range");
			int index = contentRange.indexOf('/');
			return Long.parseLong(contentRange.substring(index + 1));
		} catch(Exception e) {
			throw new NetworkErrorException();
		}
	}
	
	private long getContentSize(HttpURLConnection httpConnection) throws NetworkErrorException{
		try {
			String contentLength = httpConnection.getHeaderField("Content-Length");
			return Long.parseLong(contentLength);
		} catch(Exception e) {
			throw new NetworkErrorException();
		}
	}
	
	@Override
	public void run() {
		try {
			URL url = new URL(entity.getUrl());
			long offset = entity.getDownloadedSize();
			if (offset > 0) {  // resume one byte before the downloaded size
				// Rewinds the entity's count so the byte before the old offset is fetched again,
				// e.g. 500 becomes 499 and the request asks for bytes=499-.
				entity.addDownloadedSize(-1, true);
				offset = entity.getDownloadedSize();
			}
			
			HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setConnectTimeout(5000);
			httpConnection.setRequestMethod("GET");
			httpConnection.setRequestProperty("Charset", "UTF-8");
			httpConnection.setRequestProperty("Connection",  "Keep-Alive");
			httpConnection.setRequestProperty("RANGE", "bytes=" + offset +"-");
			
			httpConnection.connect();
			if (httpConnection.getResponseCode() == 404) {
				logger.warn("file:" + entity.getUrl() + " do not exist,skit it!");
				if (callback != null) {
					callback.doCompleted();
				}
			} else {
				entity.startDownload();
				InputStream is = httpConnection.getInputStream();
				long length = getTotalSize(httpConnection);
				long contentLength = getContentSize(httpConnection);
				// Downloaded 100 plus Content-Length 900 should equal a total of 1000; a mismatch
				// is only logged, not treated as a failure.
				if (entity.getDownloadedSize() + contentLength != length) {
					logger.warn("may not a correct file downloaded size:" + 
							entity.getDownloadedSize() + ",downloading size:" + contentLength + ",full size:" + length);
				}
				entity.setFullSize(length);
				
				// The output stream is null, so the processor gets only the input, the starting
				// offset and the full length.
				boolean result = processor.process(is, null, offset, length, callback);
				is.close();
				logger.debug("RetryBrokenHttpConnector result:" + result);
				
				if (callback != null) {
					if (result) {
						callback.doCompleted();
					} else {
						callback.doFailed();
					}
				}
			}
		} catch (NetworkErrorException e) {
			logger.error(Util.expandException(e));
			
			if (callback != null) {
				callback.doTimeout();
			}
		} catch (IOException e) {
			logger.error(Util.expandException(e));
			
			if (callback != null) {
				callback.doTimeout();
			}
		}
	}

	public static void connect(DownloadEntity entity, StreamProcessor processor, Callback callback){
		if (callback != null) {
			callback.doSetup();
		}
		
		logger.debug("retry broken http connect:" + entity.getUrl());
		
		// doSetup has already run on the caller's thread before the request starts on this new
		// thread.
		new Thread(new RetryBrokenHttpConnector(entity, processor, callback)).start();
	}
}
