/*
 * Stand-in for the game platform's server (the real one cannot be had): a small loopback HTTP
 * server. Each request is a JSON body with its "tag"; the reply is the data a run or a test
 * handed it for that tag, with "errorcode":0 added, or the error it was told to answer. For the
 * paged tags it was handed a whole list, and answers the page that the request's "pageid" asks.
 * It keeps every request it got.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlatformServer extends LoopbackServer {

	private final Map<String, String> replies = new ConcurrentHashMap<String, String>();

	private final Map<String, Object[]> pages = new ConcurrentHashMap<String, Object[]>();

	/** the bodies of the requests, in order */
	public final List<JSONObject> requests = new CopyOnWriteArrayList<JSONObject>();

	public PlatformServer(int port) throws IOException {
		super(port, "/");
	}

	/** answer this tag with this JSON object */
	public void reply(int tag, String json) {
		replies.put(String.valueOf(tag), json);
	}

	/** answer this tag with an error */
	public void fail(int tag, int errorCode, String desc) {
		pages.remove(String.valueOf(tag));
		replies.put(String.valueOf(tag), "{\"errorcode\":" + errorCode + ",\"errordesc\":" + JSONObject.quote(desc) + "}");
	}

	/**
	 * answer this tag page by page: the reply is base with the array listKey holding the items
	 * (pageSize of them) of the page that "pageid" asks (the first page is firstPage), and nextKey
	 * the number of the page after it
	 */
	public void paged(int tag, String base, String listKey, JSONArray items, int pageSize, int firstPage, String nextKey) {
		pages.put(String.valueOf(tag), new Object[] { base, listKey, items, pageSize, firstPage, nextKey });
	}

	@Override
	protected void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			JSONObject request = new JSONObject(new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
			requests.add(request);
			String tag = request.optString("tag");
			Object[] paging = pages.get(tag);
			if (paging != null) {
				JSONObject page = new JSONObject((String) paging[0]);
				JSONArray all = (JSONArray) paging[2];
				int size = (Integer) paging[3];
				int pageId = Integer.parseInt(request.optString("pageid", "0"));
				int index = pageId - (Integer) paging[4];
				JSONArray items = new JSONArray();
				for (int i = index * size; i < Math.min(all.length(), (index + 1) * size); i++) {
					items.put(all.get(i));
				}
				page.put((String) paging[1], items);
				page.put((String) paging[5], String.valueOf(pageId + 1));
				reply = page.put("errorcode", page.optInt("errorcode", 0)).toString();
			} else if (replies.containsKey(tag)) {
				JSONObject o = new JSONObject(replies.get(tag));
				reply = o.put("errorcode", o.optInt("errorcode", 0)).toString();
			} else {
				reply = "{\"errorcode\":0}";
			}
		} catch (Exception e) {
			reply = "{\"errorcode\":1002,\"errordesc\":" + JSONObject.quote(e.toString()) + "}";
		}
		replyJson(ex, reply);
	}
}
