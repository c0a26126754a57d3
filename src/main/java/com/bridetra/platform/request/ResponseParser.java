package com.bridetra.platform.request;

import com.bridetra.platform.result.RequestResult;

import org.json.JSONException;

public final class ResponseParser {

    public static RequestResult parse(int tag, String content) throws JSONException {
        RequestResult rt = null;

        switch (tag) {
            case 12:
                rt = RequestBuilder2.getInstance().parseMessageCount(content);
                break;

            case 16:
                rt = RequestBuilder2.getInstance().parseBind(content);
                break;

            case 17:
                rt = RequestBuilder2.getInstance().parseRegister(content);
                break;

            case 43:
                rt = RequestBuilder2.getInstance().parseAppInfo(content);
                break;

            case 44:
                rt = RequestBuilder2.getInstance().parseAppNotice(content);
                break;

            case 47:
                rt = RequestBuilder2.getInstance().parseIdentify(content);
                break;

            case 51:
                rt = RequestBuilder2.getInstance().parseTag51(content);
                break;

            case 58:
                rt = RequestBuilder2.getInstance().parseWelfare(content);
                break;

            case 60:
                rt = RequestBuilder2.getInstance().parseTag60(content);
                break;

            case 61:
                rt = RequestBuilder2.getInstance().parseFeedback(content);
                break;

            case 65:
                rt = RequestBuilder2.getInstance().parsePageToken(content);
                break;

            case 66:
                rt = RequestBuilder2.getInstance().parseRemovePlatform(content);
                break;

            case 67:
                rt = RequestBuilder2.getInstance().parseToken(content);
                break;

            case 69:
                rt = RequestBuilder2.getInstance().parseSession(content);
                break;

            case 71:
                rt = RequestBuilder2.getInstance().parsePageOpen(content);
                break;

            case 72:
                rt = RequestBuilder2.getInstance().parsePageClose(content);
                break;

            case 73:
                rt = RequestBuilder2.getInstance().parsePageSwitch(content);
                break;

            case 74:
                rt = RequestBuilder2.getInstance().parseSession(content);
                break;

            case 76:
                rt = RequestBuilder2.getInstance().parseMessage(content);
                break;

            case 103:
                rt = RequestBuilder2.getInstance().parseLogin(content);
                break;

            case 104:
                rt = RequestBuilder2.getInstance().parseStatistics(content);
                break;

            case 110:
                rt = RequestBuilder2.getInstance().parseUpdateInfo(content);
                break;

            case 600:
                rt = RequestBuilder2.getInstance().parseLoginToken(content);
                break;

            default:
                break;
        }
        return rt;
    }

}
