/*
 * Turns a server reply string into a RequestResult, choosing the handler by the same tag number
 * the request was built with. parse switches on the tag and calls one helper for each handled tag.
 * Tags 12, 16, 60 and 76 are parsed into a JSONObject and wrapped in a specific result type. The
 * other handled tags pass the raw string to the RequestResult constructor, and any unhandled tag
 * yields null.
 */
package com.bridetra.platform.request;

import com.bridetra.platform.entity.CustomerInfo;
import com.bridetra.platform.model.RequestResult;
import com.bridetra.platform.ui.model.ActivityListResult;
import com.bridetra.platform.ui.model.GiftsData;
import com.bridetra.platform.ui.model.MessageListResult;

import org.json.JSONException;
import org.json.JSONObject;

public final class ResponseParser {

    /**
     * A JSONException can come only from the four helpers that build a JSONObject, for example a
     * tag 60 reply that is not valid JSON; content for the other tags is not parsed here.
     */
    public static RequestResult parse(int tag, String content) throws JSONException {
        RequestResult rt = null;

        switch (tag) {
            case 12:
                rt = parseMessageCount(content);
                break;

            case 16:
                rt = parseBind(content);
                break;

            case 17:
                rt = parseRegister(content);
                break;

            case 43:
                rt = parseAppInfo(content);
                break;

            case 44:
                rt = parseAppNotice(content);
                break;

            case 47:
                rt = parseIdentify(content);
                break;

            case 51:
                rt = parseTag51(content);
                break;

            case 58:
                rt = parseWelfare(content);
                break;

            case 60:
                rt = parseCustomerInfo(content);
                break;

            case 61:
                rt = parseFeedback(content);
                break;

            case 65:
                rt = parsePageToken(content);
                break;

            case 66:
                rt = parseRemovePlatform(content);
                break;

            case 67:
                rt = parseToken(content);
                break;

            case 69:
                rt = parseSession(content);
                break;

            case 71:
                rt = parsePageOpen(content);
                break;

            case 72:
                rt = parsePageClose(content);
                break;

            case 73:
                rt = parsePageSwitch(content);
                break;

            // Tag 74 shares the tag 69 handler, so both replies come back as a plain
            // RequestResult.
            case 74:
                rt = parseSession(content);
                break;

            case 76:
                rt = parseMessage(content);
                break;

            case 103:
                rt = parseLogin(content);
                break;

            case 104:
                rt = parseStatistics(content);
                break;

            case 110:
                rt = parseUpdateInfo(content);
                break;

            case 600:
                rt = parseLoginToken(content);
                break;

            // Unhandled tags, for example 15, leave rt null for the caller to check.
            default:
                break;
        }
        return rt;
    }


    // The server's replies are this platform's own JSON: {"errorcode":0,"errordesc":"",...payload}.

    private static RequestResult parseMessageCount(String content) throws JSONException {
        // Content that is not a JSON object throws JSONException here, and parse passes it on to
        // its caller.
        return new MessageListResult(new JSONObject(content));
    }

    private static RequestResult parseBind(String content) throws JSONException {
        // Replies to tag 16 become a GiftsData.
        return new GiftsData(new JSONObject(content));
    }

    private static RequestResult parseCustomerInfo(String content) throws JSONException {
        // Replies to tag 60 become a CustomerInfo built from the parsed object.
        return new CustomerInfo(new JSONObject(content));
    }

    private static RequestResult parseMessage(String content) throws JSONException {
        // Replies to tag 76 become an ActivityListResult.
        return new ActivityListResult(new JSONObject(content));
    }

    private static RequestResult parseRegister(String content) {
        // This helper and the ones below do no JSON work of their own; each hands the content
        // string to the RequestResult constructor unchanged.
        return new RequestResult(content);
    }

    private static RequestResult parseAppInfo(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseAppNotice(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseIdentify(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseTag51(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseWelfare(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseFeedback(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parsePageToken(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseRemovePlatform(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseToken(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseSession(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parsePageOpen(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parsePageClose(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parsePageSwitch(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseLogin(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseStatistics(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseUpdateInfo(String content) {
        return new RequestResult(content);
    }

    private static RequestResult parseLoginToken(String content) {
        return new RequestResult(content);
    }
}
