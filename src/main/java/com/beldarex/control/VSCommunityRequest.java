/*
 * Queues encrypted HTTP requests keyed by action id and routes each reply back to the callback
 * registered for that action. putParam wraps a BaseRequestParam into a VsCommunityRequestParam
 * with a fresh request id and stores it in RequestParamTable. initParam then registers the
 * callback in callbackTable and builds a VsCommunityHttpRequestThread, which waits in a pending
 * list. Nothing reaches the network until sendRequest starts the pending threads, and it does so
 * only while the device reports a connection. Each thread's listener parses the reply, dispatches
 * it through doCallBack, and finally removes the action's entries from both tables.
 */
package com.beldarex.control;

import android.content.Context;
import android.text.TextUtils;

import com.EditorApp;
import com.beldarex.api.VSApiInterFace;
import com.beldarex.gsonentity.BaseRequestParam;
import com.beldarex.gsonentity.VsCommunityRequestParam;
import com.beldarex.tool.EdLog;
import com.beldarex.utils.VSCommunityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vs 使用的网络连接
 */

@Deprecated
public class VSCommunityRequest {
    private static VSCommunityRequest _CommunityRequest;
    /**
     * Holds one callback per action id; registering the same id again replaces the earlier
     * callback.
     */
    private HashMap<String, VSApiInterFace> callbackTable = new HashMap<String, VSApiInterFace>();
    protected static final String TAG = "VSCommunityRequest";
    /**
     * Callback looked up for the reply currently being dispatched; every listener's finally block
     * sets it back to null.
     */
    private VSApiInterFace _ApiInterFaceCallBack;
    private VsCommunityHttpRequestThread mCommunityHttpRequestThread;
    /**
     * Threads built by initParam but not yet started; startPendingThreads starts and empties this
     * list.
     */
    private final List<VsCommunityHttpRequestThread> mPendingThreads = new ArrayList<VsCommunityHttpRequestThread>();
    /**
     * Holds one request param per action id; initParam reads it to build the thread, and the
     * listener removes the entry once the reply is handled.
     */
    public HashMap<String, VsCommunityRequestParam> RequestParamTable = new HashMap<String, VsCommunityRequestParam>();
    public static final int show_pd = 1000;
    public static final int cancel_pd = 1001;

    /**
     * Wraps its own new VSCommunityRequest, not the shared instance, so params queued through a
     * builder go out only through that builder's sendRequest.
     */
    public static class Builder {
        VSCommunityRequest communityRequest = new VSCommunityRequest();

        public Builder putParam(BaseRequestParam baseParam, VSApiInterFace _paramApiInterFace) {
            communityRequest.putParam(baseParam, _paramApiInterFace);
            return this;
        }

        public Builder putParam(BaseRequestParam baseParam, Context parmaContext,
                                VSCommunityUI _VideoShowUpdateUI, VSApiInterFace _paramApiInterFace) {
            communityRequest.putParam(baseParam, parmaContext, _VideoShowUpdateUI,
                    _paramApiInterFace);
            return this;
        }

        public void sendRequest() {
            communityRequest.sendRequest();
        }
    }

    public void putParam(BaseRequestParam baseParam, VSApiInterFace _paramApiInterFace) {
        // With a null param the exception is thrown and caught at once, only to print a stack
        // trace; nothing is queued and the callback is never registered or called.
        if (baseParam == null) {
            try {
                throw new NullPointerException("VSCommunityRequest request param is null");
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        EdLog.d("LoadingDialog call ", "show()" + baseParam.getActionId());

        // The request id is set on baseParam before it is wrapped, so the data sent by the thread
        // carries it.
        baseParam.setRequestId(VSCommunityUtils.getRequestID());// 随机生成交易ID
        VsCommunityRequestParam mParam = new VsCommunityRequestParam();
        mParam.setActionID(baseParam.getActionId());
        mParam.setData(baseParam);
        mParam.setParam_type(baseParam.getParam_type());
        mParam.setServer_type(baseParam.getServer_type());

        // A second param with the same action id replaces the first here, but a thread built
        // earlier keeps the older param object it was given.
        if (RequestParamTable.get(mParam.getActionID()) != null) {
            RequestParamTable.remove(mParam.getActionID());
        }
        RequestParamTable.put(mParam.getActionID(), mParam);
        initParam(mParam.getActionID(), _paramApiInterFace);

    }

    /**
     * Same as the two-argument overload, plus the UI that receives download progress. It has no
     * null check, so a null baseParam throws NullPointerException at setRequestId.
     */
    public void putParam(BaseRequestParam baseParam, Context parmaContext,
                         VSCommunityUI _VideoShowUpdateUI, VSApiInterFace _paramApiInterFace) {
        baseParam.setRequestId(VSCommunityUtils.getRequestID());// 随机生成交易ID
        VsCommunityRequestParam mParam = new VsCommunityRequestParam();
        mParam.setActionID(baseParam.getActionId());
        mParam.setData(baseParam);
        mParam.setParam_type(baseParam.getParam_type());
        mParam.setServer_type(baseParam.getServer_type());

        if (RequestParamTable.get(mParam.getActionID()) != null) {
            RequestParamTable.remove(mParam.getActionID());
        }
        RequestParamTable.put(mParam.getActionID(), mParam);
        initParam(mParam.getActionID(), _VideoShowUpdateUI, _paramApiInterFace);

    }

    private void addcallbackTable(String actionID, VSApiInterFace _ApiInterFaceCallBack) {
        if (callbackTable.get(actionID) != null) {
            callbackTable.remove(actionID);
        }
        callbackTable.put(actionID, _ApiInterFaceCallBack);
    }

    public static VSCommunityRequest getInstance() {
        if (_CommunityRequest == null) {
            _CommunityRequest = new VSCommunityRequest();
        }
        return _CommunityRequest;
    }

    /**
     * The listener captures actionID. A reply with an empty body is matched by this captured id,
     * while a parsed reply is matched by the actionId inside the JSON. The finally block always
     * clears the captured id, so a reply naming another action leaves this request's callback
     * uncalled.
     */
    public void initParam(final String actionID, VSApiInterFace _paramApiInterFace) {
        addcallbackTable(actionID, _paramApiInterFace);// 动态增加需要处理的callback
        mCommunityHttpRequestThread = new VsCommunityHttpRequestThread(
                RequestParamTable.get(actionID),
                new VSAsyncRequestEntity.ResponseListener() {
                    /**
                     * 网络请求 回调
                     *
                     * @param result
                     */
                    @Override
                    public void ResponseCallBack(String result) {

                        try {
                            EdLog.d(TAG, "ResponseCallBack为" + result);
                            // The thread passes an empty string for a non-200 status and for any
                            // exception raised before the listener is reached, so the callback
                            // receives ("", 0, "") for those failures.
                            if (TextUtils.isEmpty(result)) {
                                if (callbackTable != null && callbackTable.size() > 0) {
                                    if (!TextUtils.isEmpty(actionID)) {
                                        _ApiInterFaceCallBack = callbackTable.get(actionID);
                                    }
                                }

                                if (_ApiInterFaceCallBack != null) {
                                    _ApiInterFaceCallBack.VideoShowActionApiCallBake("", 0, "");
                                }
                            } else {
                                JSONObject jsonObject = new JSONObject(result);
                                // Both fields must exist and be non-empty. For example,
                                // {"actionId":"/a","retCode":"1"} becomes doCallBack("/a", 1,
                                // result). Any other JSON becomes doCallBack("", 0, ""), which
                                // reaches a callback only if one is registered under the empty
                                // key.
                                if (jsonObject.has("actionId") && jsonObject.has("retCode")
                                        && !TextUtils.isEmpty(jsonObject.getString("actionId"))
                                        && !TextUtils.isEmpty(jsonObject.getString("retCode"))) {
                                        doCallBack(jsonObject.getString("actionId"),
                                                Integer.valueOf(jsonObject.getString("retCode")), result);
                                } else {
                                    doCallBack("", 0, "");
                                }
                            }
                        } catch (JSONException e) {
                            // For a reply that is not valid JSON, the callback is found directly
                            // by the captured id.
                            e.printStackTrace();
                            VSApiInterFace callBack = callbackTable.get(actionID);
                            if (callBack != null) {
                                callBack.VideoShowActionApiCallBake("", 0, "");
                            }
                        } finally {
                            // Runs whatever the outcome, so the action id can be registered and
                            // sent again afterwards.
                            callbackTable.remove(actionID);
                            RequestParamTable.remove(actionID);
                            _ApiInterFaceCallBack = null;
                        }
                    }
                });
        mPendingThreads.add(mCommunityHttpRequestThread);
    }

    /**
     * Same flow as the overload above, but it hands the UI to the thread. Its JSON check tests
     * only that the keys exist, so their values go straight to doCallBack and Integer.valueOf.
     */
    public void initParam(final String actionID, VSCommunityUI _VideoShowUpdateUI,
                          VSApiInterFace _paramApiInterFace) {
        addcallbackTable(actionID, _paramApiInterFace);// 动态增加需要处理的callback
        mCommunityHttpRequestThread = new VsCommunityHttpRequestThread(
                RequestParamTable.get(actionID), _VideoShowUpdateUI,
                new VSAsyncRequestEntity.ResponseListener() {
                    /**
                     * 网络请求 回调
                     *
                     * @param result
                     */
                    @Override
                    public void ResponseCallBack(String result) {

                        try {
                            if (TextUtils.isEmpty(result)) {
                                if (callbackTable != null && callbackTable.size() > 0) {
                                    _ApiInterFaceCallBack = callbackTable.get(actionID);
                                }

                                if (_ApiInterFaceCallBack != null) {
                                    _ApiInterFaceCallBack.VideoShowActionApiCallBake("", 0, "");
                                }
                            } else {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("actionId") && jsonObject.has("retCode")) {
                                    doCallBack(jsonObject.getString("actionId"),
                                            Integer.valueOf(jsonObject.getString("retCode")), result);
                                } else {
                                    doCallBack("", 0, "");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            VSApiInterFace callBack = callbackTable.get(actionID);
                            if (callBack != null) {
                                callBack.VideoShowActionApiCallBake("", 0, "");
                            }
                        } finally {
                            callbackTable.remove(actionID);
                            RequestParamTable.remove(actionID);
                            _ApiInterFaceCallBack = null;
                        }
                    }
                });
        mPendingThreads.add(mCommunityHttpRequestThread);
    }

    /**
     * When offline, nothing starts and no callback fires; the threads stay pending until a later
     * call finds a connection.
     */
    public void sendRequest() {
        // 根据网络状态判断是否支持发送
        if (VSCommunityUtils
                .isConnectNetWork(EditorApp.Companion.getApp(), false)) {
            startPendingThreads();
        }

    }

    /**
     * The actionId argument is ignored; this starts every pending thread, just like sendRequest().
     */
    @Deprecated
    public void sendRequest(String actionId) {
        // 根据网络状态判断是否支持发送
        if (VSCommunityUtils
                .isConnectNetWork(EditorApp.Companion.getApp(), false)) {
            startPendingThreads();
        }
    }

    /**
     * A Thread can be started only once, so the list is cleared after starting. Otherwise the next
     * send would start the same threads again and throw IllegalThreadStateException.
     */
    private void startPendingThreads() {
        for (VsCommunityHttpRequestThread thread : mPendingThreads) {
            thread.start();
        }
        mPendingThreads.clear();
    }

    /**
     * Returns without calling anything when no callbacks are registered or none matches the id.
     */
    private void doCallBack(final String actionID, int code, String msg) {
        if (callbackTable.size() == 0) {
            return;
        }

        _ApiInterFaceCallBack = callbackTable.get(actionID);
        if (_ApiInterFaceCallBack == null) {
            return;
        }
        _ApiInterFaceCallBack.VideoShowActionApiCallBake(actionID, code, msg);

    }

}
