/*
 * Loads the gift list and forwards the result to a LoadCallback. load keeps the callback and tag
 * and sends the request with this object as the HTTP callback. A reply then yields code 0 with a
 * GiftsData, or the error code with an ErrorResult built from the failure details.
 */
package com.bridetra.platform.loaders;

import com.bridetra.platform.model.ErrorResult;
import com.bridetra.platform.model.RequestResult;
import com.bridetra.platform.net.HttpCallback;
import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.request.RequestBuilder;
import com.bridetra.platform.ui.model.GiftsData;
import com.bridetra.platform.util.Constants;

/**
 * 礼包请求类
 */
public class GiftsLoader implements HttpCallback {

    private LoadCallback callback = null;
    private int tag;

    public void load(LoadCallback callback, int tag) {
        this.tag = tag;
        this.callback = callback;
        // The payload comes from buildBindRequest with both arguments empty, so no caller input
        // reaches the request.
        String data = RequestBuilder.getInstance().buildBindRequest("", "");

        // 16: 礼包列表请求编号
        HttpManager.getInstance().sendRequest(Constants.DK_GIFTS_INFO_URL,
                16, data, this);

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
        GiftsData list = (GiftsData) response;
        callback.onResult(0, tag, list);
    }

    /**
     * Progress and raw responses are ignored, so the caller hears only through onSuccess and
     * onFailure.
     */
    @Override
    public void onProgress(long recivedSize, long totalPackageSize, int checkSum) {

    }

    @Override
    public void onResponse(HttpCallback.HttpResponse2 httpResponse2, int requestTag) {

    }
}
