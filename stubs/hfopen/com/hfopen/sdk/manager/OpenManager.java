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

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hfopen.sdk.entity.HQListen;
import com.hfopen.sdk.entity.TrialMusic;
import com.hfopen.sdk.hInterface.DataResponse;
import com.hfopen.sdk.rx.BaseException;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends one request per call to the music server and hands the parsed answer to the callback.
 */
public class OpenManager {

    private static final int CODE_SUCCESS = 200;

    private final OkHttpClient client = new OkHttpClient();
    private final Gson gson = new Gson();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    OpenManager() {
    }

    /** Asks for a trial link of a track (action TrafficTrial: musicId). */
    public void trafficTrial(String musicId, DataResponse<TrialMusic> response) {
        FormBody body = new FormBody.Builder()
                .add("musicId", musicId)
                .build();
        post("TrafficTrial", body, TrialMusic.class, response);
    }

    /** Asks for a high-quality link of a track (action TrafficHQListen: musicId, audioFormat, audioRate). */
    public void trafficHQListen(String musicId, String audioFormat, String audioRate, DataResponse<HQListen> response) {
        FormBody body = new FormBody.Builder()
                .add("musicId", musicId)
                .add("audioFormat", audioFormat)
                .add("audioRate", audioRate)
                .build();
        post("TrafficHQListen", body, HQListen.class, response);
    }

    /**
     * Reports how long a track was listened to (action TrafficReportListen: musicId, duration,
     * timestamp, audioFormat, audioRate).
     */
    public void trafficReportListen(String musicId, long duration, long timestamp, String audioFormat,
                                    String audioRate, DataResponse<Object> response) {
        FormBody body = new FormBody.Builder()
                .add("musicId", musicId)
                .add("duration", String.valueOf(duration))
                .add("timestamp", String.valueOf(timestamp))
                .add("audioFormat", audioFormat)
                .add("audioRate", audioRate)
                .build();
        post("TrafficReportListen", body, Object.class, response);
    }

    private <T> void post(String action, FormBody body, Class<T> type, DataResponse<T> response) {
        String baseUrl = HFOpenApi.getBaseUrl();
        HttpUrl base = baseUrl == null ? null : HttpUrl.parse(baseUrl);
        String clientId = HFOpenApi.getClientId();
        if (base == null || clientId == null) {
            fail(response, new BaseException(-1, "the app is not registered with a client id and a server"));
            return;
        }
        Request request = new Request.Builder()
                .url(base.newBuilder().addPathSegment(action).build())
                .header("X-HF-ClientId", clientId)
                .header("X-HF-Version", HFOpenApi.getVersion())
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(response, new BaseException(-1, String.valueOf(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, Response httpResponse) {
                try (ResponseBody responseBody = httpResponse.body()) {
                    if (!httpResponse.isSuccessful()) {
                        fail(response, new BaseException(httpResponse.code(), "HTTP " + httpResponse.code()));
                        return;
                    }
                    JsonObject answer = JsonParser.parseString(responseBody.string()).getAsJsonObject();
                    int code = answer.has("code") ? answer.get("code").getAsInt() : -1;
                    String msg = stringOf(answer.get("msg"));
                    if (code != CODE_SUCCESS) {
                        fail(response, new BaseException(code, msg));
                        return;
                    }
                    JsonElement data = answer.get("data");
                    if (data == null || data.isJsonNull()) {
                        fail(response, new BaseException(code, "the answer has no data"));
                        return;
                    }
                    T parsed = gson.fromJson(data, type);
                    String taskId = stringOf(answer.get("taskId"));
                    mainHandler.post(() -> response.onSuccess(parsed, taskId));
                } catch (Exception e) {
                    fail(response, new BaseException(-1, "unreadable answer: " + e.getMessage()));
                }
            }
        });
    }

    private void fail(DataResponse<?> response, BaseException exception) {
        mainHandler.post(() -> response.onError(exception));
    }

    private static String stringOf(JsonElement element) {
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
