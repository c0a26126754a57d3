/*
 * Reads one message from JSON and is Serializable, so it can travel in an intent or bundle.
 * Missing strings default to empty, and setType and setReadFlag change only this local copy.
 */
package com.bridetra.platform.ui.model;

import org.json.JSONException;
import org.json.JSONObject;
import java.io.Serializable;

/**
 * 一条消息; readflag "1" 未读, "2" 已读
 */
public class MessageItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private int type;
    private String readFlag;
    private String title;
    private String time;
    private String content;
    private String source;
    private String imageUrl;
    private String linkUrl;

    public MessageItem(JSONObject o) throws JSONException {
        id = o.optString("id");
        // optInt gives 0 when type is missing or not a number, for example "abc".
        type = o.optInt("type");
        // readFlag stays a string; compare with "1".equals or "2".equals, so an empty value
        // matches neither.
        readFlag = o.optString("readflag");
        title = o.optString("title");
        time = o.optString("time");
        content = o.optString("content");
        source = o.optString("source");
        imageUrl = o.optString("imageurl");
        linkUrl = o.optString("linkurl");
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public String getSource() {
        return source;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setReadFlag(String readFlag) {
        // Only updates this object; nothing is sent to a server here.
        this.readFlag = readFlag;
    }
}
