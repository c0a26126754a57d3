/*
 * Interface a request reports to: the raw body arrives through onResponse, and the parsed result
 * or an error code through onSuccess or onFailure.
 */
package com.bridetra.platform.net;

import com.bridetra.platform.model.RequestResult;

/**
 * 请求的结果; 失败码: 504 超时, 1001 网络错误, 1004 需要登录, 其它为服务器的错误码
 */
public interface HttpCallback {

    /** 原始回复 */
    class HttpResponse2 {
        /**
         * Immutable pair of HTTP status and body text.
         */
        public final int status;
        public final String body;

        public HttpResponse2(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    void onSuccess(int requestTag, RequestResult result, int requestId);

    void onFailure(int requestTag, int requestId, int errorCode, String errorString);

    void onProgress(long received, long total, int checkSum);

    void onResponse(HttpResponse2 response, int requestTag);
}
