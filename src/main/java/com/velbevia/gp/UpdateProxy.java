package com.velbevia.gp;

/**
 * 游戏资源更新
 */
public class UpdateProxy {
    // 游戏缓存目录，由 MainActivity 设置
    public static String rootPath;
}
