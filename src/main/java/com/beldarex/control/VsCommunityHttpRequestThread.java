/*
 * A worker thread that picks the endpoint URL for one VsCommunityRequestParam, posts its data as a
 * 3DES-encrypted body, and hands the reply text to a ResponseListener. run first chooses a base
 * address from the param type, the server type and the stored ad-url flag. It then encrypts with a
 * key made by GeneratePrivateKey, writes the bytes, and reads the body only on HTTP 200. Any other
 * status gives an empty string, and so does an exception raised before the listener is reached, so
 * failures reach the listener as "". When a VSCommunityUI is given, getResponse reports each
 * chunk's byte count to it as data arrives.
 */
package com.beldarex.control;

import com.EditorApp;
import com.beldarex.gsonentity.VsCommunityRequestParam;
import com.beldarex.oneway.GeneratePrivateKey;
import com.beldarex.oneway.ThreeDes;
import com.beldarex.tool.EdLog;
import com.beldarex.tool.MySharePreference;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 该线程用于请求网络并且获得数据
 * 该线程有两种请求行为（1）不带参进度条（2）带自定义的进度条
 */
public class VsCommunityHttpRequestThread extends Thread {

    private static final String TAG = "VsCommunityHttpRequestThread";

    public static final int TIME_OUT = 15 * 1000;
    public static final String METHOD_POST = "POST";
    public static final int HTTP_OK = 200;
    private VsCommunityRequestParam param = null;
    private VSAsyncRequestEntity.ResponseListener _responseListener;//对应请求的回调函数
    private VSCommunityUI _VideoShowUpdateUI;
    /**
     * Set just before the listener is called, so an exception thrown from inside the listener does
     * not make the catch block call it a second time with "".
     */
    private boolean isResponseCallBack = false;

    /**
     * Without a UI, no download progress is reported.
     */
    public VsCommunityHttpRequestThread(VsCommunityRequestParam item,
                                        VSAsyncRequestEntity.ResponseListener _paramListener) {
        param = item;
        _responseListener = _paramListener;
    }

    public VsCommunityHttpRequestThread(VsCommunityRequestParam item, VSCommunityUI _paramVideoShowUpdateUI,
                                        VSAsyncRequestEntity.ResponseListener _paramListener) {
        param = item;
        _responseListener = _paramListener;
        _VideoShowUpdateUI = _paramVideoShowUpdateUI;
    }

    @Override
    public void run() {
        super.run();
        // With no param, the thread ends without calling the listener.
        if (param == null) {
            return;
        }

        // Default address: the app server plus a fixed path segment plus the action id. It is kept
        // for any param type not matched below.
        String inputUrl = ConfigServer.getAppServer() + "1.0.1" + param.getActionID();

        if (param.getParam_type() == 0) {
            // The shuffle-info action picks the zone base for server type 1. Otherwise it uses the
            // app server, or the debug domain when the ad-url flag is set, and it reads the flag
            // only when the app object exists.
            if (param.getActionID().equals("/shuffleClient/getShuffleInfo.htm")) {
                if (param.getServer_type() == 1) {
                    inputUrl = System.getProperty("zone.base.url", "https://cn-apis.editor-zone.example/zone/") + "1.0.1" + param.getActionID();
                } else {
                    if (EditorApp.Companion.getApp() == null) {
                        inputUrl = ConfigServer.getAppServer() + "1.0.1" + param.getActionID();
                    } else {
                        if (!MySharePreference.getIsAdUrl()) {
                            inputUrl = ConfigServer.getAppServer() + "1.0.1" + param.getActionID();
                        } else {
                            inputUrl = ConfigServer.getDebugAppsDomainName() + "1.0.1" + param.getActionID();
                        }
                    }
                }
            } else if (EditorApp.Companion.getApp() != null) {
                // If reading the flag throws, the address falls back to the choice by server type
                // alone.
                try {
                    if (!MySharePreference.getIsAdUrl()) {
                        if (param.getServer_type() == 1) {
                            inputUrl = System.getProperty("zone.base.url", "https://cn-apis.editor-zone.example/zone/") + "1.0.1" + param.getActionID();
                        } else {
                            inputUrl = ConfigServer.getAppServer() + "1.0.1" + param.getActionID();
                        }
                    } else {
                        inputUrl = ConfigServer.getDebugAppsDomainName() + "1.0.1" + param.getActionID();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (param.getServer_type() == 1) {
                        inputUrl = System.getProperty("zone.base.url", "https://cn-apis.editor-zone.example/zone/") + "1.0.1" + param.getActionID();
                    } else {
                        inputUrl = ConfigServer.getAppServer() + "1.0.1" + param.getActionID();
                    }
                }
            } else {
                if (param.getServer_type() == 1) {
                    inputUrl = System.getProperty("zone.base.url", "https://cn-apis.editor-zone.example/zone/") + "1.0.1" + param.getActionID();
                } else {
                    inputUrl = ConfigServer.getAppServer() + "1.0.1" + param.getActionID();
                }
            }
        } else if (param.getParam_type() == 2) {    //推送统计地址
            // Push statistics: the action id is appended to the push host without the fixed path
            // segment.
            inputUrl = ConfigServer.getAppServerPush_CN() + param.getActionID();
        } else if (param.getParam_type() == 11) {

            // The ad-url flag switches between the live VIP host and a test host read from a
            // system property.
            if (!MySharePreference.getIsAdUrl()) {
                // 正式
                inputUrl = ConfigServer.getVipAccountByUserIdUrl() + param.getActionID();
            } else {
                // 测试
                inputUrl = System.getProperty("buy.base.url", "https://sit-buy.editor-vip.example/zone/") + "1.0.1" + param.getActionID();
            }
        } else if (param.getParam_type() == 12) {

            if (!MySharePreference.getIsAdUrl()) {
                inputUrl = ConfigServer.getPhoneCodeUrl() + param.getActionID();
            } else {
                inputUrl = ConfigServer.DEBUG_INVITE_USER_URL + "1.0.1" + param.getActionID();
            }
        } else if (param.getParam_type() == 13) {
            // Types 13, 14 and 15 each append the action id to their own configured address,
            // without checking the flag.
            inputUrl = ConfigServer.getReportRegisterTokenUrl() + param.getActionID();
        } else if (param.getParam_type() == 14) {
            inputUrl = ConfigServer.getVerifyPurchaseVipUrl() + param.getActionID();
        } else if (param.getParam_type() == 15) {
            inputUrl = ConfigServer.getRcAppServerDataReport() + param.getActionID();

        }

        try {
            String key = "YOUR_PRIVATE_KEY";

            // The final key is derived from the literal through makePrivateKey, and its UTF-8
            // bytes are used as the 3DES key.
            String KEY = GeneratePrivateKey.makePrivateKey(key, 3, "UTF-8");
            String paraJson = param.getDataToString();

            // The encrypted byte length, not the JSON length, is what Content-Length reports
            // below.
            byte[] bytes = ThreeDes.encryptMode(KEY.getBytes("UTF-8"), paraJson.getBytes("UTF-8"));

            URL url = new URL(inputUrl);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            // Connect and read each time out after 8 seconds.
            conn.setConnectTimeout(8 * 1000);                //设置连接建立的超时时间
            conn.setReadTimeout(8 * 1000);                    //设置网络报文收发超时时间

            //如果通过post提交数据，必须设置允许对外输出数据
            conn.setDoOutput(true);
            conn.setDoInput(true);                            //下载数据
            conn.setUseCaches(false);                        //不使用缓存

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");        //建立持续的HTTP连接
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            // Sent as octet-stream because the body is ciphertext, not JSON text.
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("User-Agent", HttpUtils.getHttpHeader());
            // User identity headers come from the stored account id and open id.
            conn.setRequestProperty("x-userid", MySharePreference.getAccountId());
            conn.setRequestProperty("x-openid", MySharePreference.getOpenId());

            // 再进行HTTP链接
            conn.connect();
            // The body is written and closed before getResponseCode, which then waits for the
            // server's reply.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.write(bytes);
            dos.flush();
            dos.close();

            String response = "";
            if ((conn.getResponseCode()) == HTTP_OK)          //从服务器成功获取响应
            {
                InputStream inStream = conn.getInputStream();

                // available() counts only bytes readable without blocking, so the value is logged
                // and plays no part in reading.
                int filesize = inStream.available();
                EdLog.d("VsCommunityHttpRequestThread filesize size", String.valueOf(filesize));


                try {
                    response = getResponse(inStream);    //获得服务器响应的内容
                } finally {
                    // Closes the stream and the connection even when reading the body throws.
                    inStream.close();
                    conn.disconnect();
                }
                EdLog.d("input url", response);

                System.out.println("连接成功，response[" + response + "]");
            } else {
                // For a non-200 status, getResponse(null) returns "", so the listener receives an
                // empty string.
                InputStream inStream = null;
                response = getResponse(inStream);
                conn.disconnect();

                EdLog.d("input url", response);
                System.out.println("连接失败，response[" + response + "]");
            }
            // With no listener, the thread ends without reporting anything.
            if (null == _responseListener) {
                EdLog.w(TAG, "VsCommunityHttpRequestThread _responseListener error by not init");
                return;
            }
            isResponseCallBack = true;
            _responseListener.ResponseCallBack(response);
        } catch (Exception e) {
            EdLog.w("ShuffleAdTest", "thread Exception");
            // Delivers "" only if the listener has not already run, so each run reports to the
            // listener at most once.
            if (!isResponseCallBack) {
                EdLog.w("ShuffleAdTest", "thread Exception ResponseCallBack");
                _responseListener.ResponseCallBack("");
            }
            isResponseCallBack = false;
            e.printStackTrace();
            EdLog.w(TAG, "VsCommunityHttpRequestThread Exception");
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1 and gives the UI each chunk's length, not
     * the running total. For example, a 2500-byte body read in full chunks reports 1024, 1024 and
     * 452.
     */
    private String getResponse(InputStream inStream) throws IOException {
        String result = "";
        if (inStream == null) {
            EdLog.d("error", "inStream is null");
            return result;
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();    //输出流
        byte[] buffer = new byte[1024];
        int len = 0;
        int downLoadSize = 0;
        while ((len = inStream.read(buffer)) != -1)            //将inStream的内容循环读入buffer直到读完
        {
            outStream.write(buffer, 0, len);                //将buffer的len字节内容写入outStream

            if (_VideoShowUpdateUI != null) {
                _VideoShowUpdateUI.OnVideoShowUpdateUI(len);
            }
            downLoadSize += len;
            EdLog.d("VsCommunityHttpRequestThread downLoad size", String.valueOf(downLoadSize));
        }
        byte[] data = outStream.toByteArray();            //outStream所有数据转成data数组
        // Decodes with the platform's default charset.
        result = new String(data);
        return result;
    }

}
