/*
 * Server environments; DEVELOP and RELEASE select which fixed domain HtsdUrlConst uses.
 */
package com.dorratia.sdk.common.consts;

/**
 * 
 * 	定义服务器的运行环境
 *
 */
public enum HtsdEnvType {
	DEVELOP, RELEASE
}
