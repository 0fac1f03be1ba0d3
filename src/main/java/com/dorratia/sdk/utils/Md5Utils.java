/*
 * Hashes strings with MD5 and builds the parameter string used for signing, with sorted keys
 * joined as key=value pairs separated by ampersands.
 */
package com.dorratia.sdk.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class Md5Utils {
    public static String getMd5ByString(String in) {
        // Null or blank input yields "" instead of a digest, so callers cannot tell blank input
        // apart from a hashing failure.
        if (StringUtils.isTrimEmpty(in)) {
            return "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest of non-ASCII input depends
            // on that charset.
            byte[] digest = md.digest(in.getBytes());
            return Hex.encode(digest);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 对参数进行排序处理
     *
     * @param params 参数
     * @return 处理后结果
     */
    public static String sortJoinSign(Map<String, Object> params) {
        Set<String> keysSet = params.keySet();
        String[] keys = keysSet.toArray(new String[keysSet.size()]);
        // Keys are sorted in natural String order, so {b=2, a=" 1 ", sign=x, c=""} yields
        // "a=1&b=2".
        Arrays.sort(keys);
        StringBuilder temp = new StringBuilder();
        for (String key : keys) {
            Object value = params.get(key);
            // The sign key is left out so a signature is never part of its own input; a value of
            // only spaces is not skipped here and becomes "key=" after trimming.
            if (value == null || value.equals("") || key.equals("sign")) {
                continue;
            }
            String valueString = value.toString().trim();
            temp.append(key).append("=").append(valueString).append("&");
        }
        // 去掉末尾多余的 &
        if (temp.length() > 0) {
            temp.deleteCharAt(temp.length() - 1);
        }
        return temp.toString();
    }

}
