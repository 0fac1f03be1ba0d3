/*
 * Holds the name of the waiting animation, resolved by name at runtime.
 */
package com.dorratia.sdk.common.res;

//动画资源名称
public class HtsdAnimsName {

    public String htsd_wait_anim = "htsd_wait_anim";
}
