/*
 * Keeps one shared instance of each resource-name holder, so callers write names as HTSD_R.ids.x,
 * HTSD_R.layout.x and so on.
 */
package com.dorratia.sdk.common.res;

public class HTSD_R {
    public static HtsdLayoutsName layout = new HtsdLayoutsName();
    public static HtsdIdsName ids = new HtsdIdsName();
    public static HtsdStringsName strings = new HtsdStringsName();
    public static HtsdAnimsName anims = new HtsdAnimsName();
    public static HtsdStylesName styles = new HtsdStylesName();
}
