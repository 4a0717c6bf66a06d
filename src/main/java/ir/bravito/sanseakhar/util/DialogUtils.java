/*
 * Small helpers for the status bar colour and a blocking progress dialog.
 */
package ir.bravito.sanseakhar.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

import ir.bravito.sanseakhar.namayesh.R;

public class DialogUtils {

    public static void setStatusBarColor(Activity activity, int color) {

        // The status bar colour setter exists only from API 21, so older devices keep their
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Pass the dialog returned by the previous call so it is dismissed first. The new dialog
     * cannot be cancelled by the user, so the caller must dismiss it.
     */
    public static ProgressDialog showProgressDialog(Context context, ProgressDialog dialog) {

        if (dialog != null) {
            dialog.dismiss();
        }

        ProgressDialog proDialog = new ProgressDialog(context);
        proDialog.setCancelable(false);
        proDialog.setIndeterminate(true);
        proDialog.setMessage(context.getString(R.string.pleaseWait));
        proDialog.show();

        return proDialog;
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
