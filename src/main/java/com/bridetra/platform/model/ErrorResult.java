/*
 * Failure record with an error message, a code, a request id and a tag. It is built with the
 * no-argument constructor, so its inherited content and toString stay empty strings.
 */
package com.bridetra.platform.model;

/**
 * 失败的请求
 */
public class ErrorResult extends RequestResult {

    private String errorString;
    private int requestId;
    private int errorCode;
    private int requestTag;

    public void setErrorString(String errorString) {
        this.errorString = errorString;
    }

    public String getErrorString() {
        return errorString;
    }

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setRequestTag(int requestTag) {
        this.requestTag = requestTag;
    }
}
