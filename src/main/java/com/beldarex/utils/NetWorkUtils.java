/*
 * Answers network questions for the app and loads remote images. netWorkConnection and
 * getNetworkType each read the ConnectivityManager on their own. The first uses the given context
 * and the older NetworkInfo call. The second uses the application context, with
 * NetworkCapabilities on Android 6.0 and later and NetworkInfo before that. display hands image
 * loading to Glide, and isNetworkURL checks only the scheme prefix.
 */
package com.beldarex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.ImageView;

import com.EditorApp;
import com.bumptech.glide.Glide;

/**
 * Network state of the device and loading of images by URL.
 */
public class NetWorkUtils {

    /**
     * @return true when a network is connected
     */
    public static boolean netWorkConnection(Context context) {
        // A null context or a missing service reads as offline rather than throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * Loads the image at {@code url} into {@code imageView}, showing {@code placeholderRes} while it
     * loads and when it fails.
     */
    public static void display(Context context, String url, ImageView imageView, int placeholderRes) {
        if (context == null || imageView == null) {
            return;
        }
        // The same resource serves as placeholder and error image, so a failed load looks the same
        // as one still loading.
        Glide.with(context)
                .load(url)
                .placeholder(placeholderRes)
                .error(placeholderRes)
                .into(imageView);
    }

    /**
     * @return true for an http or https URL
     */
    public static boolean isNetworkURL(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    /**
     * @return the kind of the connected network: "wifi", "mobile", "ethernet", "other", or "none"
     */
    public static String getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) EditorApp.Companion.getApp()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return "none";
            }
            // Transports are tested in order, so a network carrying both Wi-Fi and cellular
            // reports wifi. The capabilities are null when there is no active network.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = cm.getActiveNetwork();
                NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
                if (caps == null) {
                    return "none";
                }
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "wifi";
                }
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return "mobile";
                }
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return "ethernet";
                }
                return "other";
            }
            // Before Android 6.0 the legacy type of the active network decides, and a network that
            // is not connected gives none.
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                default:
                    return "other";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "none";
        }
    }
}
