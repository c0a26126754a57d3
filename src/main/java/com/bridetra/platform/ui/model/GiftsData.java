/*
 * Parses the gift list reply: the gifts array into GiftItem objects, then five header strings,
 * keeping the full JSON as inherited content. Each key is optional; missing strings become empty,
 * and a missing array leaves an empty list.
 */
package com.bridetra.platform.ui.model;

import com.bridetra.platform.model.RequestResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;

/**
 * 礼包列表(编号 16); appname 为助手的下载地址, helperkey 为助手的版本
 */
public class GiftsData extends RequestResult {

    private ArrayList<GiftItem> gifts;
    private String appName;
    private String title;
    private String installText;
    private String userId;
    private String helperKey;

    public GiftsData(JSONObject o) throws JSONException {
        super(o.toString());
        gifts = new ArrayList<GiftItem>();
        JSONArray giftsArray = o.optJSONArray("gifts");
        // An element that is not a JSON object makes getJSONObject throw, which abandons the whole
        // result.
        for (int i = 0; giftsArray != null && i < giftsArray.length(); i++) {
            gifts.add(new GiftItem(giftsArray.getJSONObject(i)));
        }
        appName = o.optString("appname");
        title = o.optString("title");
        installText = o.optString("installtext");
        userId = o.optString("userid");
        helperKey = o.optString("helperkey");
    }

    public ArrayList<GiftItem> getGifts() {
        // Returns the live list, so a caller's changes, such as expanded flags, persist in this
        // result.
        return gifts;
    }

    public String getAppName() {
        return appName;
    }

    public String getTitle() {
        return title;
    }

    public String getInstallText() {
        return installText;
    }

    public String getUserId() {
        return userId;
    }

    public String getHelperKey() {
        return helperKey;
    }
}
