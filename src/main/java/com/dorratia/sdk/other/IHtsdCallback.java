/*
 * Single-method callback that hands back an untyped result object.
 */
package com.dorratia.sdk.other;

public interface IHtsdCallback {
    void onBack(Object data);
}
