/*
 * Holds the common fields of a request as a mutable bean. Only appVersion gets a value when an
 * instance is built, taken from the running app's version name. Every other field stays null or 0
 * until a setter fills it.
 */
package com.beldarex.gsonentity;

import com.EditorApp;

public class BaseRequestParam {
    /**
     * This initializer runs on every construction, including the empty constructor, so
     * EditorApp.Companion.getApp() must already return an app; a null there throws
     * NullPointerException before any setter could replace the value.
     */
    private String appVersion = EditorApp.Companion.getApp().getVersionName(); // ver_name
    private String actionId;
    private String external;
    private String requestId; //请求id
    private int param_type;
    private int server_type;
    private int isClientVer;

    public BaseRequestParam() {
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public void setAppVersion(String appVer) {
        this.appVersion = appVer;
    }

    public String getActionId() {
        return this.actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    public String getExternal() {
        return this.external;
    }

    public void setExternal(String external) {
        this.external = external;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getParam_type() {
        return param_type;
    }

    public void setParam_type(int param_type) {
        this.param_type = param_type;
    }

    public int getServer_type() {
        return server_type;
    }

    public void setServer_type(int server_type) {
        this.server_type = server_type;
    }

    public int getIsClientVer() {
        return isClientVer;
    }

    public void setIsClientVer(int isClientVer) {
        this.isClientVer = isClientVer;
    }
}
