/*
 * Holds app details, but only title and info go through JSON, using org.json. appID, ImageUrl and
 * ApkUrl are never written or read by these methods.
 */
package com.obsavel.libenjoyvideoeditor.database;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    public int appID =0;
    public String title = null;
    public String ImageUrl = null;
    public String ApkUrl = null;
    public String info = null;

    public AppInfo() {
    }
    public AppInfo(String title, String info) {
        this.title = title;
        this.info = info;
    }

    /**
     * Returns an empty string when toJsonObject fails and yields null.
     */
    public String toJson() {
        JSONObject infoJson = toJsonObject();
        if(infoJson == null){
            return "";
        }
        return infoJson.toString();
    }

    /**
     * org.json's put with a null value removes the key. So a null title is left out, and
     * initFromJson on the result then returns null.
     */
    public JSONObject toJsonObject(){
        try {
            JSONObject obj = new JSONObject();
            obj.put("title",title);
            obj.put("info",info);
            return obj;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * getString throws when a key is missing or null. That exception is caught here, and the
     * method returns null.
     */
    public static AppInfo initFromJson(String infoJson) {
        try {
            JSONObject jsObj = new JSONObject(infoJson);
            String title = jsObj.getString("title");
            String info = jsObj.getString("info");
            return new AppInfo(title,info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Never returns null. Elements that fail initFromJson are skipped. If the text is not a JSON
     * array, or an element is not an object, the exception ends the loop and the items collected
     * so far are returned, which may be none.
     */
    public static ArrayList<AppInfo> initFromJsonArray(String infoJsons) {
        ArrayList<AppInfo> infs = new ArrayList<AppInfo>();
        try {
            JSONArray jsonArray = new JSONArray(infoJsons);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                AppInfo uinfo = initFromJson(obj.toString());
                if (uinfo != null) {
                    infs.add(uinfo);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infs;
    }
}
