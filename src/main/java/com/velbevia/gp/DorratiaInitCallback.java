package com.velbevia.gp;

/**
 * SDK 初始化结果回调，code 0 为成功
 */
public interface DorratiaInitCallback {
    void initSuccess(int code);
}
