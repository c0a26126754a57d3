/*
 * Reads one gift from JSON with optString, so missing keys give empty strings, and adds an
 * expanded flag that the UI toggles.
 */
package com.bridetra.platform.ui.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个礼包; status "0" 为新
 */
public class GiftItem {

    private String name;
    private String endTime;
    /**
     * leftCount stays text and may be empty, so parse it before doing arithmetic.
     */
    private String leftCount;
    private String content;
    private String status;

    public GiftItem(JSONObject o) throws JSONException {
        name = o.optString("name");
        endTime = o.optString("endtime");
        leftCount = o.optString("leftcount");
        content = o.optString("content");
        status = o.optString("status");
    }

    public String getName() {
        return name;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLeftCount() {
        return leftCount;
    }

    public String getContent() {
        return content;
    }

    public String getStatus() {
        return status;
    }

    /** 界面状态: 内容是否展开 */
    private boolean expanded;

    /**
     * Not read from JSON: it starts false and lives only in this object, so a new GiftItem from a
     * refetch starts collapsed again.
     */
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
