/*
 * Requests the common-questions data and passes the result to a LoadCallback. load records the
 * callback and tag, builds the payload with buildTag60Request and sends it with this object as the
 * HTTP callback. onSuccess returns code 0 with a CustomerInfo, and onFailure returns the error
 * code with an ErrorResult carrying every failure detail.
 */
package com.bridetra.platform.loaders;

import com.bridetra.platform.model.ErrorResult;
import com.bridetra.platform.entity.CustomerInfo;
import com.bridetra.platform.model.RequestResult;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.request.RequestBuilder;
import com.bridetra.platform.util.Constants;

/**
 * 常见问题
 */
public class CustomerQuestionLoader implements HttpCallback {

    private LoadCallback callback = null;
    private int tag;

    public void load(LoadCallback callback, int tag) {
        this.tag = tag;
        this.callback = callback;
        String data = RequestBuilder.getInstance().buildTag60Request();
        // 60: 常见问题请求编号
        HttpManager.getInstance().sendRequest(Constants.DK_CUSTOMER_QUESTION_URL,
                60, data, this);
    }

    @Override
    public void onFailure(int requestTag, int requestId, int errorCode,
                  String errorString) {
        ErrorResult error = new ErrorResult();
        error.setErrorString(errorString);
        error.setRequestId(requestId);
        error.setErrorCode(errorCode);
        error.setRequestTag(requestTag);
        // The caller's tag, not the network requestTag, goes back as the second argument, so
        // callers match replies by the value they passed to load.
        callback.onResult(errorCode, tag, error);

    }

    @Override
    public void onSuccess(int requestTag, RequestResult response, int requestId) {
        // A response of any other type makes this cast throw ClassCastException.
        CustomerInfo list = (CustomerInfo) response;
        callback.onResult(0, tag, list);
    }

    @Override
    public void onProgress(long recivedSize, long totalPackageSize, int checkSum) {

    }

    @Override
    public void onResponse(HttpCallback.HttpResponse2 httpResponse2, int requestTag) {

    }
}
