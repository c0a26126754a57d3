/*
 * Reads one activity from JSON. Every field uses optString, so a missing key gives an empty
 * string, never null, and these reads do not throw.
 */
package com.bridetra.platform.ui.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个活动; state "1" 为进行中
 */
public class ActivityItem {

    private String id;
    /**
     * state stays a string; compare it with "1".equals(state).
     */
    private String state;
    private String imageUrl;
    private String content;
    private String title;

    public ActivityItem(JSONObject o) throws JSONException {
        id = o.optString("id");
        state = o.optString("state");
        imageUrl = o.optString("imageurl");
        content = o.optString("content");
        title = o.optString("title");
    }

    public String getId() {
        return id;
    }

    public String getState() {
        return state;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }
}
