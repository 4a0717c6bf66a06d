/*
 * Checks connectivity through a ConnectivityManager obtained once. It also builds a failed
 * BaseModel whose message tells a server error apart from a missing connection.
 */
package ir.bravito.sanseakhar.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import ir.bravito.sanseakhar.MyApplication;
import ir.bravito.sanseakhar.model.BaseModel;
import ir.bravito.sanseakhar.namayesh.R;

public class NetworkUtils {

    public static ConnectivityManager connectivityManager;

    public static void initConnectivityManager() {

        // Fetched once from the application context. isNetworkConnected calls this first, so
        // callers need not.
        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        }
    }

    public static boolean isNetworkConnected() {

        initConnectivityManager();

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        // No active network gives false, and a network still connecting counts as connected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    public static BaseModel getConnectionErrorModel() {

        BaseModel model = new BaseModel();

        model.success = false;

        Context context = MyApplication.getInstance();

        // Connected yet failed points to the server, giving connectionError; otherwise
        // noInternetError is used. MyVideosFragment hands this model to a BookmarkEvent after a
        // failed bookmark request.
        if (NetworkUtils.isNetworkConnected()) {
            model.localizedMessage = context.getString(R.string.connectionError);
        }
        else {
            model.localizedMessage = context.getString(R.string.noInternetError);
        }

        return model;
    }
}
