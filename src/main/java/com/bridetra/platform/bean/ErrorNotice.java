/*
 * Plain holder for a notice's title, time and HTML text; the class does no parsing or checks, and
 * every field is null until set.
 */
package com.bridetra.platform.bean;

/**
 * 一条错误公告(HTML)
 */
public class ErrorNotice {

    private String title;
    private String time;
    private String text;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
