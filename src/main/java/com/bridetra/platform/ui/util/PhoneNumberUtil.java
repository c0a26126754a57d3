/*
 * Checks a phone number against an 11-digit pattern.
 */
package com.bridetra.platform.ui.util;

/**
 * 手机号码的检查
 */
public class PhoneNumberUtil {

    /** 不是 1[3-9] 开头的 11 位号码 */
    public static boolean isIllegalPhoneNumber(String number) {
        // matches tests the whole string, so a valid number with spaces around it counts as
        // illegal, and a null number throws NullPointerException.
        return !number.matches("1[3-9][0-9]{9}");
    }
}
