/*
 * Stand-in for the game's login server (the real one cannot be had): a small loopback HTTP server
 * that keeps accounts in memory. POST /check/ with <name`pw> answers rescode "1" when they match;
 * POST /reg/ with <name`pw`union> creates the account (rescode "0") or answers "1" (all digits),
 * "2" (not letters and digits) or "4" (exists); GET /reg/<``union> makes a new account and answers it.
 * It keeps the path of each request it got.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginServer extends LoopbackServer {

	public final Map<String, String> accounts = new ConcurrentHashMap<String, String>();

	public final List<String> paths = new CopyOnWriteArrayList<String>();

	public LoginServer(int port) throws IOException {
		super(port, "/");
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		paths.add(path);
		String arg = ex.getRequestMethod().equals("POST")
				? URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), "UTF-8"), "UTF-8")
				: path.substring(path.indexOf('/', 1) + 1);
		String[] f = arg.split("`", -1);
		String reply;
		if (path.startsWith("/check/")) {
			reply = "{\"rescode\":\"" + (f.length > 1 && f[1].equals(accounts.get(f[0])) ? "1" : "0") + "\"}";
		} else if (f[0].isEmpty()) {
			String name = "guest" + (accounts.size() + 1);
			String pw = UUID.randomUUID().toString().substring(0, 8);
			accounts.put(name, pw);
			reply = "{\"rescode\":\"0\",\"name\":\"" + name + "\",\"pw\":\"" + pw + "\"}";
		} else {
			String code = f[0].matches("[0-9]+") ? "1" : !f[0].matches("[A-Za-z0-9]+") ? "2" : accounts.containsKey(f[0]) ? "4" : "0";
			if (code.equals("0")) {
				accounts.put(f[0], f[1]);
			}
			reply = "{\"rescode\":\"" + code + "\"}";
		}
		reply(ex, 200, reply.getBytes("UTF-8"));
	}
}
