/*
 * Loads a class by its fully qualified name, returning null for a null name or when loading throws
 * any Exception.
 */
package com.dorratia.sdk.utils;

/**
 * 反射工具类
 */

public class ReflexUtil {


    /**
     * 根据类名获取class对象，找不到时返回null
     */
    public static Class<?> getClass(String classname) {
        if (classname == null) {
            return null;
        }
        Class<?> c = null;
        try {
            c = Class.forName(classname);
        } catch (Exception e) {

        }
        return c;
    }

}
