/*
 * Null-tolerant string helpers used across the SDK for emptiness and blank checks, length ranges,
 * equality, email matching and quote stripping. Most of them treat null as empty or absent instead
 * of throwing.
 */
package com.dorratia.sdk.utils;

import android.util.Patterns;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 字符序列是否为空
     */
    public static boolean isEmpty(CharSequence a) {
        return a == null || a.length() == 0;
    }

    /**
     * 字符串是否为空
     */
    public static boolean isTrimEmpty(String a) {
        // trim removes every char up to U+0020, while isSpace uses Character.isWhitespace, so the
        // two can disagree on control characters or Unicode spaces.
        return a == null || a.trim().length() == 0;
    }

    /**
     * 对象转字符串，null时返回空串
     */
    public static String toString(Object obj) {
        if (obj == null) {
            return "";
        }
        return obj.toString();
    }

    /**
     * 字符串长度是否在给定范围内（范围为闭区间）
     */
    public static boolean inRangeLength(String str, int minLength, int maxLength) {
        if (str == null)
            return false;
        // Length is measured after trimming, and reversed bounds are swapped. For example, ("  ab
        // ", 3, 1) trims to length 2, the bounds become 1..3, and the result is true.
        int len = str.trim().length();
        if (minLength > maxLength) {
            int tmp = minLength;
            minLength = maxLength;
            maxLength = tmp;
        }
        return len >= minLength && len <= maxLength;
    }

    /**
     * 返回true如果这个String是空的或者仅仅包含空白字符
     * <pre>
     * String.isSpace(null)   = true
     * String.isSpace("")     = true
     * String.isSpace("  ")   = true
     * String.isSpace("abc")  = false
     * String.isSpace("ab  c")  = false
     * </pre>
     *
     * @param a 需要check的String
     * @return 如果为空或者为空白字符串 返回true
     */
    public static boolean isSpace(String a) {
        if (a == null)
            return true;
        int len = a.length();
        for (int i = 0; i < len; ++i) {
            if (!Character.isWhitespace(a.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断两个char序列是否相同
     */
    public static boolean equals(CharSequence a, CharSequence b) {
        // The same reference, including two nulls, is equal; one null against a non-null falls
        // through to false.
        if (a == b)
            return true;
        int length;
        if (a != null && b != null && (length = a.length()) == b.length()) {
            // Two Strings use String.equals, and other CharSequence types such as StringBuilder
            // are compared char by char because their equals compares identity.
            if (a instanceof String && b instanceof String) {
                return a.equals(b);
            } else {
                for (int i = 0; i < length; i++) {
                    if (a.charAt(i) != b.charAt(i))
                        return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 判断两个String是否相同（忽略大小写）
     */
    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal, and null against a non-null is false in either order.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * 返回字符序列的长度
     */
    public static int length(CharSequence a) {
        return a == null ? 0 : a.length();
    }

    /**
     * 匹配email
     */
    public static boolean isEmail(String a) {
        // The whole string must match Android's EMAIL_ADDRESS pattern, not just a part of it.
        return !isEmpty(a) && Patterns.EMAIL_ADDRESS.matcher(a).matches();
    }

    /**
     * 字符串去掉首尾双引号
     */
    public static String removeQuotation(String a) {
        char[] value = a.toCharArray();
        int count = value.length;
        int offset = 0;
        // At most one quote is stripped at each end: "\"abc\"" gives "abc", and a lone "\"" gives
        // "" because the count > offset check stops that one quote being removed twice.
        if (value != null && count > 0) {
            if (value[0] == '"')
                offset = 1;
            if (count > offset && value[count - 1] == '"')
                count--;
        }
        return a.substring(offset, count);
    }

    /**
     * 当字符串为null时返回空串
     */
    public static String null2Length0(String a) {
        return a == null ? "" : a;
    }

}
