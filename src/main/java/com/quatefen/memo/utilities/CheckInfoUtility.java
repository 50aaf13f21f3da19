/*
 * Regex checks for sign-up input. checkPassword returns true when the password contains a Chinese
 * character, so callers treat true as a rejection.
 */
package com.quatefen.memo.utilities;

import java.util.regex.Pattern;

public class CheckInfoUtility {

    /**
     * 用户名需以英文字母开头
     */
    public static boolean checkUserName(String userName) {
        return Pattern.matches("[a-zA-Z].*", userName);
    }

    /**
     * @return 密码是否包含汉字
     */
    public static boolean checkPassword(String password) {
        return Pattern.compile("[\u4e00-\u9fa5]").matcher(password).find();
    }

    /**
     * 11位、以1开头的手机号
     */
    public static boolean isPhoneNumber(String phoneNumber) {
        return Pattern.matches("1\\d{10}", phoneNumber);
    }
}
