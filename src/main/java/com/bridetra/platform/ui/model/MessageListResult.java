/*
 * Parses one page of messages from a JSON object. The raw JSON text goes to RequestResult, the
 * messages array becomes MessageItem objects, and the other keys fill plain fields that the
 * getters return.
 */
package com.bridetra.platform.ui.model;

import com.bridetra.platform.model.RequestResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;

/**
 * 消息的一页(编号 12)
 */
public class MessageListResult extends RequestResult {

    private String nextPageIndex;
    private ArrayList<MessageItem> messages;
    private String appUrl;
    private String appVersion;
    private boolean more;

    public MessageListResult(JSONObject o) throws JSONException {
        super(o.toString());
        // optString gives an empty string for an absent key, so these string fields are never
        // null.
        nextPageIndex = o.optString("nextpage");
        messages = new ArrayList<MessageItem>();
        JSONArray messagesArray = o.optJSONArray("messages");
        // A missing or non-array messages key leaves the list empty; an element that is not an
        // object makes getJSONObject throw JSONException.
        for (int i = 0; messagesArray != null && i < messagesArray.length(); i++) {
            messages.add(new MessageItem(messagesArray.getJSONObject(i)));
        }
        appUrl = o.optString("appurl");
        appVersion = o.optString("appversion");
        // The flag is read from the showhint key and is false when that key is absent.
        more = o.optBoolean("showhint");
    }

    public String getNextPageIndex() {
        return nextPageIndex;
    }

    public ArrayList<MessageItem> getMessages() {
        return messages;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    /** 是否显示未读提示 */
    public boolean hasMore() {
        return more;
    }
}
