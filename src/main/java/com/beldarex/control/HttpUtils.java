package com.beldarex.control;

import android.os.Build;

import com.EditorApp;
import com.beldarex.oneway.GeneratePrivateKey;
import com.beldarex.oneway.ThreeDes;
import com.beldarex.tool.EdLog;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP helpers of the material zone server.
 */
public class HttpUtils {
    private static final String TAG = "HttpUtils";

    /**
     * POSTs {@code json} to {@code url}, 3DES-encrypted with the key made from the public key, as
     * the community requests do.
     *
     * @return the reply body, or null when the request fails or the server does not answer 200
     */
    public static InputStream sendPostPrivateKey(String url, String json) {
        try {
            String privateKey = GeneratePrivateKey.makePrivateKey(VSCommunityConfig.CURRENT_PUBLIC_KEY,
                    VSCommunityConfig.CURRENT_ENCRYPTION_MODE, VSCommunityConfig.DEFAULT_CHARSET);
            byte[] body = ThreeDes.encryptMode(privateKey.getBytes(VSCommunityConfig.DEFAULT_CHARSET),
                    json.getBytes(VSCommunityConfig.DEFAULT_CHARSET));
            if (body == null) {
                return null;
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CommunityControl.ReTimeout);
            conn.setReadTimeout(CommunityControl.ReTimeout);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(VSCommunityConfig.METHOD_POST);
            conn.setRequestProperty("Charset", VSCommunityConfig.DEFAULT_CHARSET);
            conn.setRequestProperty("Content-Length", String.valueOf(body.length));
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("User-Agent", getHttpHeader());
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(body);
            dos.flush();
            dos.close();
            int code = conn.getResponseCode();
            if (code == VSCommunityConfig.HTTP_OK) {
                return conn.getInputStream();
            }
            EdLog.e(TAG, "sendPostPrivateKey " + url + " answered " + code);
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The User-Agent of the app's requests: package, version and device.
     */
    public static String getHttpHeader() {
        String app = "";
        try {
            EditorApp editorApp = EditorApp.Companion.getApp();
            app = editorApp.getPkName() + "/" + editorApp.getVersionName() + " ";
        } catch (Exception e) {
            // Before the application is created there is no app part.
        }
        return app + "(Android " + Build.VERSION.RELEASE + "; " + Build.MANUFACTURER + " " + Build.MODEL + ")";
    }
}
