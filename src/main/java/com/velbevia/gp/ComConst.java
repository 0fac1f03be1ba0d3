package com.velbevia.gp;

/**
 * 游戏常量
 */
public class ComConst {
    // 是否测试环境，false 为正式环境
    public static boolean isTest = false;
    // 区服标识，随登录结果回传给游戏
    public static String zoneKey = "1";
}
