/*
 * Parses the customer-center reply into three lists and a tip, and keeps the whole JSON text as
 * the inherited content. Each array key is optional: a missing or non-array value leaves that list
 * empty rather than null.
 */
package com.bridetra.platform.entity;

import com.bridetra.platform.model.RequestResult;
import com.bridetra.platform.ui.model.MyQuestion;
import com.bridetra.platform.ui.model.QuestionCategory;
import com.bridetra.platform.ui.model.QuestionType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import java.util.ArrayList;

/**
 * 客服中心的数据(编号 60)
 */
public class CustomerInfo extends RequestResult {

    /**
     * Filled from the categories array with QuestionCategory objects; questionItems below takes
     * the types array as QuestionType objects.
     */
    private ArrayList<QuestionCategory> questionTypes;
    private ArrayList<QuestionType> questionItems;
    private ArrayList<MyQuestion> myQuestions;
    private String tip;

    public CustomerInfo(JSONObject o) throws JSONException {
        super(o.toString());
        questionTypes = new ArrayList<QuestionCategory>();
        JSONArray questionTypesArray = o.optJSONArray("categories");
        // The null check sits in the loop condition, so a missing array ends the loop at once.
        // getJSONObject throws if an element is not an object, and that aborts the whole
        // constructor.
        for (int i = 0; questionTypesArray != null && i < questionTypesArray.length(); i++) {
            questionTypes.add(new QuestionCategory(questionTypesArray.getJSONObject(i)));
        }
        questionItems = new ArrayList<QuestionType>();
        JSONArray questionItemsArray = o.optJSONArray("types");
        for (int i = 0; questionItemsArray != null && i < questionItemsArray.length(); i++) {
            questionItems.add(new QuestionType(questionItemsArray.getJSONObject(i)));
        }
        myQuestions = new ArrayList<MyQuestion>();
        JSONArray myQuestionsArray = o.optJSONArray("myquestions");
        for (int i = 0; myQuestionsArray != null && i < myQuestionsArray.length(); i++) {
            myQuestions.add(new MyQuestion(myQuestionsArray.getJSONObject(i)));
        }
        // optString gives an empty string when tip is absent.
        tip = o.optString("tip");
    }

    public ArrayList<QuestionCategory> getQuestionTypes() {
        return questionTypes;
    }

    public ArrayList<QuestionType> getQuestionItems() {
        return questionItems;
    }

    public ArrayList<MyQuestion> getMyQuestions() {
        return myQuestions;
    }

    public String getTip() {
        return tip;
    }
}
