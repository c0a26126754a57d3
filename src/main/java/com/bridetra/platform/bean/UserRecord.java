/*
 * Holds one user-table row: each getter returns its field and each setter stores the argument as
 * given, with no checks or conversion. Until set, the int fields read 0 and the String and Date
 * fields read null, so readers must allow for missing values.
 */
package com.bridetra.platform.bean;

import java.util.Date;

/**
 * 用户表的一行
 */
public class UserRecord {

    /**
     * Every field is a String except the three ints and the two Dates; ids and tokens are kept as
     * text and never parsed here.
     */
    private String bdUserId;
    private String username;
    private String sessionId;
    private String phoneNumber;
    private String kubi;
    /**
     * These three int fields take any int; what each code means is decided by whoever fills the
     * record.
     */
    private int registType;
    private int userState;
    private int loginType;
    /**
     * The Date fields keep the very object passed to the setter, so later changes to that Date
     * show up in this record.
     */
    private Date logoutTime;
    private Date loginMarkTime;
    private String dkUserId;
    private String bduss;
    private String bdpToken;
    private String baidu91UserId;
    private String baidu91Token;
    private String sessionId91;
    private String ramSecKey91;

    public String getBdUserId() {
        return bdUserId;
    }

    public void setBdUserId(String bdUserId) {
        this.bdUserId = bdUserId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getKubi() {
        return kubi;
    }

    public void setKubi(String kubi) {
        this.kubi = kubi;
    }

    public int getRegistType() {
        return registType;
    }

    public void setRegistType(int registType) {
        this.registType = registType;
    }

    public int getUserState() {
        return userState;
    }

    public void setUserState(int userState) {
        this.userState = userState;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    /**
     * Hands out the stored Date itself, so changing the result changes the record.
     */
    public Date getLogoutTime() {
        return logoutTime;
    }

    public void setLogoutTime(Date logoutTime) {
        this.logoutTime = logoutTime;
    }

    public Date getLoginMarkTime() {
        return loginMarkTime;
    }

    /**
     * Passing null clears the time; nothing here checks how the two dates relate.
     */
    public void setLoginMarkTime(Date loginMarkTime) {
        this.loginMarkTime = loginMarkTime;
    }

    public String getDkUserId() {
        return dkUserId;
    }

    public void setDkUserId(String dkUserId) {
        this.dkUserId = dkUserId;
    }

    public String getBduss() {
        return bduss;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }

    public String getBdpToken() {
        return bdpToken;
    }

    public void setBdpToken(String bdpToken) {
        this.bdpToken = bdpToken;
    }

    public String getBaidu91UserId() {
        return baidu91UserId;
    }

    public void setBaidu91UserId(String baidu91UserId) {
        this.baidu91UserId = baidu91UserId;
    }

    public String getBaidu91Token() {
        return baidu91Token;
    }

    public void setBaidu91Token(String baidu91Token) {
        this.baidu91Token = baidu91Token;
    }

    public String getSessionId91() {
        return sessionId91;
    }

    public void setSessionId91(String sessionId91) {
        this.sessionId91 = sessionId91;
    }

    public String getRamSecKey91() {
        return ramSecKey91;
    }

    public void setRamSecKey91(String ramSecKey91) {
        this.ramSecKey91 = ramSecKey91;
    }
}
