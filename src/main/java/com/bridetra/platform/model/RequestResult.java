/*
 * Base reply that keeps the raw JSON text; toString returns it, and it is empty when the object is
 * built without text.
 */
package com.bridetra.platform.model;

/**
 * 解析后的回复
 */
public class RequestResult {

    protected String content = "";

    public RequestResult() {
    }

    public RequestResult(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return content;
    }
}
