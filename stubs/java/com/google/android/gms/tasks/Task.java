/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks.Task). Here every task is already
 * complete when it is returned, so a listener runs at once.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
