/*
 * Runs one HTTP GET on a background thread and passes the response body to a StreamProcessor,
 * reporting the outcome through an optional Callback. connect calls doSetup on the caller's thread
 * and then starts a new thread that executes run. run reports doCompleted or doFailed from the
 * processor's result, and doTimeout when the request throws. The static logger is used without a
 * null check, so setLogger must be called before any request runs.
 */
package proj.net;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import proj.debug.Logger;
import proj.util.Util;

public class HttpConnector implements Runnable {
	private static Logger logger;
	
	public static void setLogger(Logger logger) {
		HttpConnector.logger = logger;
	}

	private String url;
	private StreamProcessor processor;
	private Callback callback;
	
	public HttpConnector(String url, StreamProcessor processor, Callback callback){
		this.url = url;
		this.processor = processor;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		HttpClient client = new DefaultHttpClient();
		try {			
			HttpGet get = new HttpGet(url);
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			long length = entity.getContentLength();
			logger.debug("length:" + length);
			
			// length is passed through as reported by HttpClient, which gives a negative value
			// when the server sends no Content-Length.
			InputStream is = entity.getContent();
			// an error status's body is not the content
			boolean result = response.getStatusLine().getStatusCode() < 400 && processor.process(is, null,
					0, length, callback);
			is.close();
			logger.debug("HttpConnector result:" + result);
			
			if (callback != null) {
				if (result) {
					callback.doCompleted();
				} else {
					callback.doFailed();
				}
			}
		} catch (IllegalArgumentException e) {
			// HttpGet rejects a malformed URL with IllegalArgumentException; like the protocol and
			// I/O failures below, it is reported as doTimeout, never doFailed.
			logger.error(Util.expandException(e));
			
			if (callback != null) {
				callback.doTimeout();
			}
		} catch (ClientProtocolException e) {
			logger.error(Util.expandException(e));
			
			if (callback != null) {
				callback.doTimeout();
			}
		} catch (IOException e) {
			logger.error(Util.expandException(e));
			
			if (callback != null) {
				callback.doTimeout();
			}
		} finally {
			// Runs on every path, including exceptions, so the client that this run created frees
			// its connections.
			client.getConnectionManager().shutdown();
		}
	}

	public static void connect(String url, StreamProcessor processor, Callback callback){
		if (callback != null) {
			callback.doSetup();
		}
		
		System.out.println("http connect:" + url);
		
		// Each call gets its own thread and its own HttpClient; nothing is shared between requests
		// except the static logger.
		new Thread(new HttpConnector(url, processor, callback)).start();
	}
}
