/*
 * Plain holder for one voucher with its title, validity times, status, id and an extra string;
 * nothing here is parsed or checked.
 */
package com.bridetra.platform.model;

/**
 * 一张代金券; status "0" 已用, "1" 可用, 其它无效
 */
public class PrizeCard {

    private String title;
    private String startTime;
    private String endTime;
    /**
     * A String that stays null until set, so compare with the literal on the left, as in
     * "1".equals(status), to treat null as invalid without throwing.
     */
    private String status;
    private String voucherId;
    private String extend;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVoucherId() {
        return voucherId;
    }

    public void setVoucherId(String voucherId) {
        this.voucherId = voucherId;
    }

    public String getExtend() {
        return extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }
}
