/*
 * Shows error toasts, preferring the server's own message and falling back to the generic error
 * string when it is null or empty.
 */
package ir.bravito.sanseakhar.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.zalsavik.vas3gapi.entity.Result;

import ir.bravito.sanseakhar.model.BaseModel;
import ir.bravito.sanseakhar.namayesh.R;

public class ToastUtils {

    public static void showModelError(BaseModel model, Context context) {

        if (!TextUtils.isEmpty(model.localizedMessage)) {
            Toast.makeText(context, model.localizedMessage, Toast.LENGTH_LONG).show();
        }
        else {
            // This fallback toast is short, while the one in showResultError is long.
            Toast.makeText(context, R.string.generalError, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showResultError(Result result, Context context) {

        if (!TextUtils.isEmpty(result.getMessage())) {
            Toast.makeText(context, result.getMessage(), Toast.LENGTH_LONG).show();
        }
        else {
            Toast.makeText(context, R.string.generalError, Toast.LENGTH_LONG).show();
        }
    }

    public static void showConnectionError(Context context) {

        // Shows the fixed connection error without checking connectivity, unlike
        // NetworkUtils.getConnectionErrorModel.
        Toast.makeText(context, R.string.connectionError, Toast.LENGTH_SHORT).show();
    }
}
