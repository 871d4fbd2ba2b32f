package cc.jalrozo.thething.app.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
    /**
     * Check if there is any connectivity
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Reports false when there is no active network at all, or it is not connected yet.
        return mNetworkInfo != null ? mNetworkInfo.isConnected() : false;
    }
}
