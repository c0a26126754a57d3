/*
 * The common part of the game servers' stand-ins: an HTTP server on this machine's loopback
 * address that hands each request of its path to handle(), and writes a reply.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public abstract class LoopbackServer {

	private final HttpServer server;

	protected LoopbackServer(int port, String path) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(path, this::handle);
	}

	protected abstract void handle(HttpExchange ex) throws IOException;

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** the reply; an empty body is sent as no body */
	protected static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** a JSON reply */
	protected static void replyJson(HttpExchange ex, String json) throws IOException {
		ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		reply(ex, 200, json.getBytes("UTF-8"));
	}
}
