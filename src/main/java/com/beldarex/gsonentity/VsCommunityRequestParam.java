/*
 * Carries the settings for one community or editor request: an action id, an HTTP method code, a
 * payload object and channel, parameter and server type codes, each behind a plain getter and
 * setter. getDataToString turns the payload into JSON with Gson.
 */
package com.beldarex.gsonentity;

import com.google.gson.Gson;

public class VsCommunityRequestParam {

    private String actionID;
    /**
     * An int code; this class gives the value no meaning beyond storing it.
     */
    private int HttpMothod;
    private Object data;
    private int channelID;//0 – production ; 1 – testing ; 2 – stage
    private int param_type;//1-20 (1-15：Editor, 16~20：crop 21-30 ：community)
    private int server_type;// 1-community 2-crop 3-匿名(无AppKey信息构建方式)
    public String getActionID() {
        return actionID;
    }

    public void setActionID(String actionID) {
        this.actionID = actionID;
    }

    public int getHttpMothod() {
        return HttpMothod;
    }

    public void setHttpMothod(int httpMothod) {
        HttpMothod = httpMothod;
    }

    /**
     * Builds a new Gson on each call and serializes whatever getData returns. A null payload gives
     * the string "null", and a payload type that Gson cannot handle makes this call fail.
     */
    public String getDataToString() {
        Gson gson = new Gson();
        return gson.toJson(getData());
    }
    public Object getData() {
        return data;
    }
    public void setData(Object data) {
        this.data = data;
    }

    public int getChannelID() {
        return channelID;
    }

    public void setChannelID(int channelID) {
        this.channelID = channelID;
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
}
