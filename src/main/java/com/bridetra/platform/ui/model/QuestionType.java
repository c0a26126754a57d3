/*
 * Holds one question type as an id and a display name, read from the typeid and typename keys;
 * missing keys give empty strings.
 */
package com.bridetra.platform.ui.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提问的类型
 */
public class QuestionType {

    private String typeId;
    private String typeName;

    public QuestionType(JSONObject o) throws JSONException {
        typeId = o.optString("typeid");
        typeName = o.optString("typename");
    }

    public String getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }
}
