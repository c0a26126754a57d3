/*
 * Holds one of the user's submitted questions, copying title, time, status and reply strings from
 * a JSON object when it is built.
 */
package com.bridetra.platform.ui.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的提问
 */
public class MyQuestion {

    private String title;
    private String time;
    private String status;
    private String reply;

    public MyQuestion(JSONObject o) throws JSONException {
        // Each absent key becomes an empty string, so the getters never return null.
        title = o.optString("title");
        time = o.optString("time");
        status = o.optString("status");
        reply = o.optString("reply");
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }

    public String getReply() {
        return reply;
    }
}
