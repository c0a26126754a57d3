/*
 * Holds the server endpoint URLs. Each one is formed by appending a path to DK_HOST, so changing
 * DK_HOST moves every endpoint at once.
 */
package com.bridetra.platform.util;

/**
 * 平台服务器的地址
 */
public class Constants {

    /**
     * The trailing slash is needed because the paths below are appended without a leading one.
     */
    public static final String DK_HOST = "http://127.0.0.1:18083/";

    public static final String DK_CUSTOMER_QUESTION_URL = DK_HOST + "customer/question";
    public static final String DK_CUSTOMER_SUBMIT_URL = DK_HOST + "customer/submit";
    public static final String DK_GIFTS_INFO_URL = DK_HOST + "gifts";
    public static final String DK_ACT_INFO_URL = DK_HOST + "activities";
    public static final String DK_MESSAGE_INFO_URL = DK_HOST + "messages";
    public static final String DK_MESSAGE_INFO_READ_URL = DK_HOST + "messages/read";
    public static final String DK_GET_WELFARE = DK_HOST + "welfare";
    public static final String DK_MOBILE_STATISTIC_URL = DK_HOST + "statistic";
}
