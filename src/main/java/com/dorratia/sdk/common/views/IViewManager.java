/*
 * Contract for a host that shows pages as a stack, pushing, popping or clearing them, and forwards
 * activity and permission results to them.
 */
package com.dorratia.sdk.common.views;

import android.app.Activity;
import android.content.Intent;

public interface IViewManager {

    Activity getActivity();

    void pushViewToStack(BaseView view);

    void popViewFromStack();

    void clearAllView();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
