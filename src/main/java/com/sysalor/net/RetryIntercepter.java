/*
 * OkHttp interceptor that sends a request again while its response is not successful, up to
 * maxRetry extra attempts. It does this only for URLs ending in one of a fixed set of endpoint
 * paths, or containing a download path. Other URLs get the single first response.
 */
package com.sysalor.net;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryIntercepter implements Interceptor {
    public int maxRetry; //最大重试次数

    public RetryIntercepter(int maxRetry) {
        this.maxRetry = maxRetry;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The first attempt always happens; an IOException thrown here or in a retry goes straight
        // to the caller without further attempts.
        Response response = chain.proceed(request);
        //重试的条件
        if (isRetryUrl(request.url().toString())) {
            int retryNum = 0;
            // With maxRetry 3, an endpoint that keeps answering non-2xx is called at most 4 times;
            // maxRetry 0 or less means no retries.
            while (!response.isSuccessful() && retryNum < maxRetry) {
                retryNum++;
                // The failed response is closed before the next proceed so its body and connection
                // are released.
                response.close();
                response = chain.proceed(request);
            }
        }
        return response;
    }

    private boolean isRetryUrl(String url) {
        // Logs every checked URL at error level, whether or not it qualifies for retry.
        Log.e("RetryIntercepter", "isRetryUrl:" + url);
        if(url.isEmpty()){
            return false;
        }
        // endsWith means a URL with a query string, e.g. ".../v1/upload?x=1", does not match,
        // while the download path uses contains and matches anywhere.
        return url.endsWith("v1/upload") ||
                url.endsWith("v3/inpaintUpload") ||
                url.endsWith("v1/animeAvatar") ||
                url.endsWith("v1/addColor") ||
                url.endsWith("v1/picFaceDriven") ||
                url.endsWith("v3/changeAgePic") ||
                url.endsWith("v3/increase") ||
                url.endsWith("v3/replaceSky") ||
                url.endsWith("v3/cancelVideo") ||
                url.endsWith("v4/upload") ||
                url.endsWith("v5/transcriptions") ||
                url.endsWith("v5/chatgpt") ||
                url.endsWith("v5/translation") ||
                url.contains("v5/downLoad");
    }
}
