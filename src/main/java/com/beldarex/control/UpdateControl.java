/*
 * Declares BaseCallback, the success and failure contract that CommunityControl.videoToAudio
 * reports through, along with a private parser that turns version JSON into a string map.
 */
package com.beldarex.control;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * app update
 */
public class UpdateControl {

	public static int TIME_OUT = 5000;// 超时

	/**
	 * onSuccess takes an Object, so receivers must cast it; videoToAudio passes a String file
	 * path.
	 */
	public interface BaseCallback {
		void onSuccess(Object event);

		void onFailed(String errormsg);
	}

	/**
	 * 解析最新APP版本信息
	 */
	private static void parserJsonVersionString( String listString, BaseCallback baseCallback) {
		try {
			JSONObject object = new JSONObject(listString);
			JSONArray jsonArr = object.getJSONArray("versioninfo"); // 获取数组

			jsonArr.length();
			// Only the first versioninfo entry is read. An empty array or a missing key throws
			// JSONException, which becomes onFailed.
			JSONObject jsonUrlObject = jsonArr.getJSONObject(0); // 获取数组内的对象
			String appname = jsonUrlObject.getString("appname");
			String versioncode = jsonUrlObject.getString("versioncode");
			String versionname = jsonUrlObject.getString("versionname");
			String updateinfo = jsonUrlObject.getString("updateinfo");

			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("appname", appname);
			hashMap.put("versioncode", versioncode);
			hashMap.put("versionname", versionname);
			hashMap.put("updateinfo", updateinfo);

			// The map holds the four string fields exactly as they appear in the JSON.
			baseCallback.onSuccess(hashMap);
		} catch (JSONException e) {
			baseCallback.onFailed("JSON数据解析错误");
			e.printStackTrace();
		}
	}



}
