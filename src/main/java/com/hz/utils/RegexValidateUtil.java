/*
 * Accepts a verification code only when it is non-null and exactly 4 to 6 digits, so 123 and
 * 1234567 fail.
 */
package com.hz.utils;

/**
 * 正则校验
 */
public class RegexValidateUtil {

    /**
     * 验证码：4-6位数字
     */
    public static boolean checkCode(String code) {
        return code != null && code.matches("\\d{4,6}");
    }
}
