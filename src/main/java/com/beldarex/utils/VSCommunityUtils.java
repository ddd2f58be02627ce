package com.beldarex.utils;

import android.content.Context;

import com.beldarex.tool.EdToast;
import com.lornelio.colorpicker.R;

import java.util.UUID;

/**
 * Helpers of the community requests.
 */
public class VSCommunityUtils {

    /**
     * @return a new unique request id (32 hex digits)
     */
    public static String getRequestID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * @param showToast true to tell the user when there is no network
     * @return true when a network is connected
     */
    public static boolean isConnectNetWork(Context context, boolean showToast) {
        boolean connected = NetWorkUtils.netWorkConnection(context);
        if (!connected && showToast) {
            EdToast.showToast(R.string.network_bad);
        }
        return connected;
    }
}
