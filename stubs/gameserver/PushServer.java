/*
 * Stand-in for the game's push server (the real one cannot be had): a small loopback HTTP server.
 * A POST with the form field info is answered with the JSON array of the alerts that a run or a
 * test handed it for that info ([{"alert":"..."}]; an empty array for an unknown info).
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushServer extends LoopbackServer {

	private final Map<String, List<String>> alerts = new ConcurrentHashMap<String, List<String>>();

	public PushServer(int port) throws IOException {
		super(port, "/push");
	}

	public void put(String info, String alert) {
		alerts.computeIfAbsent(info, k -> new ArrayList<String>()).add(alert);
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		String form = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
		String info = "";
		for (String kv : form.split("&")) {
			if (kv.startsWith("info=")) {
				info = URLDecoder.decode(kv.substring(5), "UTF-8");
			}
		}
		JSONArray array = new JSONArray();
		try {
			for (String alert : alerts.getOrDefault(info, new ArrayList<String>())) {
				array.put(new JSONObject().put("alert", alert));
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		replyJson(ex, array.toString());
	}
}
