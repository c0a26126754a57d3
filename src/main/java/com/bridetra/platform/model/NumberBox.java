/*
 * Plain holder for one gift code: title, end time, the code itself, its value, content and logo
 * address. All six fields are strings and stay null until set. Nothing here parses or checks them,
 * so the end time and value keep whatever format the setter received.
 */
package com.bridetra.platform.model;

/**
 * 号码箱中的一个礼包号码
 */
public class NumberBox {

    private String title;
    private String endTime;
    private String number;
    private String value;
    private String content;
    private String logoUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
}
