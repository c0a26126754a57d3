/*
 * Holds one FAQ entry, a title and content copied from a JSON object; missing keys become empty
 * strings.
 */
package com.bridetra.platform.ui.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常见问题的一条
 */
public class QuestionItem {

    private String title;
    private String content;

    public QuestionItem(JSONObject o) throws JSONException {
        title = o.optString("title");
        content = o.optString("content");
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
