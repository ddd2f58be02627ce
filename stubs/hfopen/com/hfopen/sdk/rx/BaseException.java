/*
 * Stand-in for the HIFIVE open-music SDK (com.hfopen.sdk), which is not served and talks to a
 * remote music service. This one asks a music server with OkHttp: the base URL is the Java system
 * property hfopen.base.url, or else the domain given to HFOpenApi.registerApp. Protocol (one request
 * per call): POST <base>/<Action> with a form body and headers X-HF-ClientId / X-HF-Version; the
 * answer is JSON {"code": 200, "msg": "...", "taskId": "...", "data": {...}}, where code 200 means
 * success and "data" is parsed with Gson. Callbacks run on the main thread; any failure reaches
 * onError with a BaseException. Only the members the app calls.
 */
package com.hfopen.sdk.rx;

/**
 * A failed registration or request: the server's (or HTTP) code and a message.
 */
public class BaseException extends Exception {

    private final Integer code;
    private final String msg;

    public BaseException(Integer code, String msg) {
        super(msg + " (code " + code + ")");
        this.code = code;
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }
}
