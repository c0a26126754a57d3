/*
 * Plain holder for the last signed-in user: the login type, the ids, tokens and keys that each
 * login source supplies, and a username. Nothing here checks which fields match the chosen type,
 * and all start null.
 */
package com.bridetra.platform.bean;

/**
 * 最近登录的用户
 */
public class SynLoginUserInfo {

    /** 登录方式, 数据库中的 0..3 */
    public enum LoginType {
        /**
         * Ordinals follow declaration order, VISITOR 0 up to BAIDU 3, so reordering or inserting
         * constants changes any number taken from ordinal().
         */
        USER_LOGINTYPE_VISITOR, USER_LOGINTYPE_BRIDETRA, USER_LOGINTYPE_91, USER_LOGINTYPE_BAIDU
    }

    private String bduid;
    private String dkuid;
    private String dktoken;
    private String uid_91;
    /**
     * The four _91 fields belong together but are set one by one.
     */
    private String token_91;
    private String sessionid_91;
    private String ramseckey_91;
    private String username;
    /**
     * Null until set, and a switch on a null enum throws, so check it before switching.
     */
    private LoginType logintype;

    public String getBduid() {
        return bduid;
    }

    public void setBduid(String bduid) {
        this.bduid = bduid;
    }

    public String getDkuid() {
        return dkuid;
    }

    public void setDkuid(String dkuid) {
        this.dkuid = dkuid;
    }

    public String getDktoken() {
        return dktoken;
    }

    public void setDktoken(String dktoken) {
        this.dktoken = dktoken;
    }

    public String getUid_91() {
        return uid_91;
    }

    public void setUid_91(String uid_91) {
        this.uid_91 = uid_91;
    }

    public String getToken_91() {
        return token_91;
    }

    public void setToken_91(String token_91) {
        this.token_91 = token_91;
    }

    public String getSessionid_91() {
        return sessionid_91;
    }

    public void setSessionid_91(String sessionid_91) {
        this.sessionid_91 = sessionid_91;
    }

    public String getRamseckey_91() {
        return ramseckey_91;
    }

    public void setRamseckey_91(String ramseckey_91) {
        this.ramseckey_91 = ramseckey_91;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public LoginType getLogintype() {
        return logintype;
    }

    public void setLogintype(LoginType logintype) {
        this.logintype = logintype;
    }
}
