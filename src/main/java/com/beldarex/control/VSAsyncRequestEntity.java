/*
 * Sends one community request as an encrypted POST on AsyncTask's background thread and delivers
 * the response text to a ResponseListener on the UI thread. doInBackground handles the first
 * parameter and calls doPost when its method code is 0. doPost appends the action ID to
 * VSCommunityConfig's server URL and derives a key from the config constants. It encrypts the
 * parameter's JSON with ThreeDes, writes the result as an octet-stream body, and reads the text
 * from either the success stream or the error stream.
 */
package com.beldarex.control;

import android.os.AsyncTask;

import com.beldarex.gsonentity.VsCommunityRequestParam;
import com.beldarex.oneway.GeneratePrivateKey;
import com.beldarex.oneway.ThreeDes;
import com.beldarex.tool.EdLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Generic types: the request parameter, Integer progress values, and the String response.
 */
public class VSAsyncRequestEntity extends AsyncTask<VsCommunityRequestParam, Integer, String> {
    /**
     * 查询请求超时时间 默认30秒
     */
    public static final int TIME_OUT = 30000;
    /**
     * 请求方式 post
     */
    public static final String METHOD_POST = "POST";
    public static final int HTTP_OK = 200;
    private static final String TAG = "VideoShowAsyncRequestEntity";
    /**
     * No code here assigns this field. While it is null, the pre-execute hook does nothing and the
     * progress hook only logs.
     */
    private VSCommunityUI _VideoShowUpdateUI;
    private ResponseListener _responseListener;

    /**
     * The listener may be null; in that case the result is logged and dropped.
     */
    public VSAsyncRequestEntity(ResponseListener _paramResponseListener) {
        this._responseListener = _paramResponseListener;
    }

    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onCancelled(String result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // AsyncTask runs this on the main thread, so the listener can update the UI directly.
        if (this._responseListener == null) {
            EdLog.e(TAG, "_ActionApiInterFace OnVideoShowInitUI error by not init");
            return;
        }
        this._responseListener.ResponseCallBack(result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        if (this._VideoShowUpdateUI != null) {
            this._VideoShowUpdateUI.OnVideoShowInitUI();
            EdLog.e(TAG, "VSCommunityUI OnVideoShowInitUI error by  callback");
        }
    }

    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (this._VideoShowUpdateUI == null) {
            EdLog.e(TAG, "VSCommunityUI _VideoShowUpdateUI  error by  not init");
            return;
        }
        // Only the first progress value is forwarded.
        this._VideoShowUpdateUI.OnVideoShowUpdateUI(values[0]);
    }

    protected String doInBackground(VsCommunityRequestParam... params) {
        // Only the first parameter is used; calling execute with no parameters makes this index
        // throw.
        VsCommunityRequestParam item = params[0];
        String result = "";
        // Method code 0 posts the request. Every other code leaves the result as an empty string.
        switch (item.getHttpMothod()) {
            case 0:
                result = doPost(item);
            case 1:
        }
        return result;
    }


    private String doPost(VsCommunityRequestParam param) {

        BufferedReader reader = null;
        InputStream in = null;
        HttpURLConnection conn = null;

        // The URL is a plain concatenation. If SERVE_URL was never set, it starts with "null", new
        // URL throws, and the fixed error text below is returned.
        String url = VSCommunityConfig.getserveurlByActionID(param.getActionID());
        EdLog.e(TAG, "post =====>" + url);

        try {


            /**
             * 生成密码
             */
            String privateKey = GeneratePrivateKey.makePrivateKey(VSCommunityConfig.CURRENT_PUBLIC_KEY, VSCommunityConfig.CURRENT_ENCRYPTION_MODE, VSCommunityConfig.DEFAULT_CHARSET);


            String paraJson = param.getDataToString();
            System.out.println("paraJson[" + paraJson + "]");


            // The key and the JSON are both encoded with DEFAULT_CHARSET, and the raw ciphertext
            // becomes the request body.
            byte[] threeDesValue = ThreeDes.encryptMode(privateKey.getBytes(VSCommunityConfig.DEFAULT_CHARSET), paraJson.getBytes(VSCommunityConfig.DEFAULT_CHARSET));
            System.out.println("threeDesValue[" + new String(threeDesValue, VSCommunityConfig.DEFAULT_CHARSET) + "]");

            URL _url = new URL(url);

            conn = (HttpURLConnection) _url.openConnection();

            conn.setConnectTimeout(TIME_OUT);
            conn.setReadTimeout(TIME_OUT);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(METHOD_POST);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", VSCommunityConfig.DEFAULT_CHARSET);
            // The ciphertext length is already known at this point, so the header matches the
            // bytes written below.
            conn.setRequestProperty("Content-Length", String.valueOf(threeDesValue.length));
            conn.setRequestProperty("Content-Type", "application/octet-stream");

            // HttpURLConnection rejects changes to request properties after connecting, so every
            // header is set first.
            conn.connect();

            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            try {
                dos.write(threeDesValue);
                dos.flush();
            } finally {
                dos.close();
            }

            String response;

            // A non-200 reply still returns its error body as text, or "" when there is no error
            // stream. The string alone therefore does not show whether the request succeeded.
            if (conn.getResponseCode() == HTTP_OK) {
                in = conn.getInputStream();
                response = getResponse(in);

                System.out.println("连接成功，response[" + response + "]");
            } else {
                in = conn.getErrorStream();
                response = in != null ? getResponse(in) : "";
                System.out.println("连接失败，response[" + response + "]");
            }
            return response;
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            closeInput(in, reader);
            if (conn != null) {
                conn.disconnect();
            }

        }
        // Any exception ends here with this fixed string instead of null.
        return "Exception error post is my";

    }

    /**
     * Reads everything into memory and decodes it with the platform default charset, not
     * DEFAULT_CHARSET.
     */
    private String getResponse(InputStream inStream) throws IOException {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024]; // 网络上数据流的缓存
        int len = 0;
        while ((len = inStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        byte[] data = outputStream.toByteArray();
        return new String(data);
    }

    /**
     * doPost never assigns its reader, so only the input stream is actually closed.
     */
    private void closeInput(InputStream inputStream, BufferedReader reader) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * Receives the response string, or the fixed error text, on the main thread.
     */
    public interface ResponseListener {
        void ResponseCallBack(String response);
    }
}
