/*
 * Stand-in for the HIFIVE open-music SDK (com.hfopen.sdk), which is not served and talks to a
 * remote music service. This one asks a music server with OkHttp: the base URL is the Java system
 * property hfopen.base.url, or else the domain given to HFOpenApi.registerApp. Protocol (one request
 * per call): POST <base>/<Action> with a form body and headers X-HF-ClientId / X-HF-Version; the
 * answer is JSON {"code": 200, "msg": "...", "taskId": "...", "data": {...}}, where code 200 means
 * success and "data" is parsed with Gson. Callbacks run on the main thread; any failure reaches
 * onError with a BaseException. Only the members the app calls.
 */
package com.hfopen.sdk.manager;

import android.app.Application;

import com.hfopen.sdk.common.HFOpenCallback;
import com.hfopen.sdk.rx.BaseException;

/**
 * Holds the app's registration (client id, domain, version) and hands out the request manager.
 */
public final class HFOpenApi {

    /** System property that points requests at another server than the registered domain. */
    public static final String BASE_URL_PROPERTY = "hfopen.base.url";

    private static String clientId;
    private static String domain;
    private static String version = "";
    private static OpenManager manager;

    private HFOpenApi() {
    }

    /** Registers the app's client id and the domain of the music server. */
    public static void registerApp(Application application, String clientId, String domain) {
        HFOpenApi.clientId = clientId;
        HFOpenApi.domain = domain;
    }

    /** Sets the API version sent with every request. */
    public static void setVersion(String version) {
        HFOpenApi.version = version;
    }

    /** Tells the callback at once whether registerApp has given a client id and a server. */
    public static void configCallBack(HFOpenCallback callback) {
        if (isEmpty(clientId)) {
            callback.onError(new BaseException(-1, "registerApp has not given a client id"));
        } else if (isEmpty(getBaseUrl())) {
            callback.onError(new BaseException(-1, "registerApp has not given a domain"));
        } else {
            callback.onSuccess();
        }
    }

    /** Returns the one request manager. */
    public static synchronized OpenManager getInstance() {
        if (manager == null) {
            manager = new OpenManager();
        }
        return manager;
    }

    static String getClientId() {
        return clientId;
    }

    static String getVersion() {
        return version;
    }

    /** The system property hfopen.base.url, or else the registered domain. */
    static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, domain);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
