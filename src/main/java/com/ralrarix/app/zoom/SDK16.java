/*
 * Wraps View.postOnAnimation, which needs API 16, in a static call.
 */
package com.ralrarix.app.zoom;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

    public static void postOnAnimation(View view, Runnable runnable) {
        view.postOnAnimation(runnable);
    }

}
