/*
 * Builds one FAQ category from JSON: its name plus a list of QuestionItem entries parsed from the
 * items array.
 */
package com.bridetra.platform.ui.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;

/**
 * 常见问题的一类
 */
public class QuestionCategory {

    private String name;
    private ArrayList<QuestionItem> items;

    public QuestionCategory(JSONObject o) throws JSONException {
        name = o.optString("name");
        items = new ArrayList<QuestionItem>();
        // Without an items array the list stays empty; an element that is not an object makes the
        // constructor throw JSONException.
        JSONArray itemsArray = o.optJSONArray("items");
        for (int i = 0; itemsArray != null && i < itemsArray.length(); i++) {
            items.add(new QuestionItem(itemsArray.getJSONObject(i)));
        }
    }

    public String getName() {
        return name;
    }

    public ArrayList<QuestionItem> getItems() {
        return items;
    }
}
