/*
 * Callback with one method for a confirmed alert and one for a cancelled alert.
 */
package com.dorratia.sdk.other;

public interface IAlertCallback {
    void onConfirm();
    void onCancel();
}
