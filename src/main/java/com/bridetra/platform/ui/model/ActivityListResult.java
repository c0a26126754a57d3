/*
 * Parses one page of activities: header strings from the reply, then the activities array into
 * ActivityItem objects, keeping the full JSON as inherited content. Missing strings become empty,
 * and a missing array leaves an empty list.
 */
package com.bridetra.platform.ui.model;

import com.bridetra.platform.model.RequestResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;

/**
 * 活动的一页(编号 76); gamename 为助手的下载地址, gameid 为助手的版本
 */
public class ActivityListResult extends RequestResult {

    private String gameName;
    private String displayName;
    private String subtitle;
    private String requestUrl;
    private String gameId;
    private ArrayList<ActivityItem> activities;

    public ActivityListResult(JSONObject o) throws JSONException {
        super(o.toString());
        gameName = o.optString("gamename");
        displayName = o.optString("displayname");
        subtitle = o.optString("subtitle");
        requestUrl = o.optString("requesturl");
        gameId = o.optString("gameid");
        activities = new ArrayList<ActivityItem>();
        JSONArray activitiesArray = o.optJSONArray("activities");
        // A missing array skips the loop; an element that is not an object makes getJSONObject
        // throw and stops the constructor.
        for (int i = 0; activitiesArray != null && i < activitiesArray.length(); i++) {
            activities.add(new ActivityItem(activitiesArray.getJSONObject(i)));
        }
    }

    public String getGameName() {
        return gameName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getRequestUrl() {
        return requestUrl;
    }

    public String getGameId() {
        return gameId;
    }

    /**
     * Returns the live list, so a caller's changes show in this result.
     */
    public ArrayList<ActivityItem> getActivities() {
        return activities;
    }
}
