/*
 * Fetches information for one activity by its id over HTTP and hands the outcome to a
 * LoadCallback. load stores the callback and the caller's tag, then sends the request with this
 * object as the HTTP callback. The reply comes back through onSuccess, which reports code 0 with
 * an ActivityListResult, or through onFailure, which reports the error code with an ErrorResult.
 */
package com.bridetra.platform.loaders;

import com.bridetra.platform.model.ErrorResult;
import com.bridetra.platform.model.RequestResult;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.request.RequestBuilder;
import com.bridetra.platform.ui.model.ActivityListResult;
import com.bridetra.platform.util.Constants;

public class ActInfoLoader implements HttpCallback {

    /**
     * Stays null until load runs, and a second load before the reply replaces both callback and
     * tag for the reply still pending.
     */
    private LoadCallback callback = null;
    private int tag;
    private int actId;

    public void load(LoadCallback callback, int actId, int tag) {
        this.tag = tag;
        this.callback = callback;
        this.actId = actId;
        // The id is sent as its decimal string, so an id of 42 becomes "42".
        String data = RequestBuilder.getInstance().buildPageRequest(actId + "");
        // 76: 活动信息请求编号
        HttpManager.getInstance().sendRequest(Constants.DK_ACT_INFO_URL,
                76, data, this);
    }

    @Override
    public void onFailure(int requestTag, int requestId, int errorCode,
                  String errorString) {
        ErrorResult error = new ErrorResult();
        error.setErrorString(errorString);
        error.setRequestId(requestId);
        error.setErrorCode(errorCode);
        error.setRequestTag(requestTag);
        callback.onResult(errorCode, tag, error);
    }

    @Override
    public void onSuccess(int requestTag, RequestResult response, int requestId) {
        ActivityListResult info = (ActivityListResult) response;
        callback.onResult(0, tag, info);
    }

    @Override
    public void onProgress(long recivedSize, long totalPackageSize, int checkSum) {

    }

    @Override
    public void onResponse(HttpCallback.HttpResponse2 httpResponse2, int requestTag) {

    }
}
