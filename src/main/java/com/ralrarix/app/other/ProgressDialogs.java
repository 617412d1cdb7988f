/*
 * Shows a loading dialog through static methods and lets callers close it or ask whether it is up.
 * commonDialog builds and shows the dialog and records it, with its context, in static fields.
 * clones dismisses it, and isShowings and isShow report its state. The dismiss listener clears
 * both fields, so later calls find nothing to act on until commonDialog runs again.
 */
package com.ralrarix.app.other;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.ralrarix.app.R;

public class ProgressDialogs {

    /**
     * Set together with the dialog and cleared when it is dismissed; clones and the back-key
     * handler act only while it is non-null.
     */
    private static Context mContext = null;

    private static Dialog dialog;


    public static void commonDialog(Context context) {
        mContext = context;
        dialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        View view = LayoutInflater.from(context).inflate(
                R.layout.progress_normal_loading, null);
        dialog.setContentView(view);
        // The back key dismisses the dialog here, and returning false still lets the dialog handle
        // the key itself.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (ProgressDialogs.dialog != null && mContext != null) {
                        try {
                            ProgressDialogs.dialog.dismiss();
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The identity check keeps the dismissal of an older dialog from clearing the
                // fields that now refer to a newer one.
                if (ProgressDialogs.dialog == d) {
                    ProgressDialogs.dialog = null;
                    mContext = null;
                }
            }
        });
        dialog.show();
    }

    /**
     * Dismisses the recorded dialog if there is one, and the dismiss listener then resets the
     * static fields; with no dialog recorded it does nothing.
     */
    public static void clones() {
        if (dialog != null && mContext != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }

    /**
     * Returns a boxed Boolean that is false when no dialog is recorded or isShowing throws; isShow
     * gives the same answer as a primitive.
     */
    public static Boolean isShowings() {
        Boolean isShowing = false;
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    isShowing = true;
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        return isShowing;
    }

    public static boolean isShow() {
        boolean isShow = false;
        if (dialog != null) {
            try {
                if (dialog.isShowing()) {
                    isShow = true;
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        return isShow;
    }


}
