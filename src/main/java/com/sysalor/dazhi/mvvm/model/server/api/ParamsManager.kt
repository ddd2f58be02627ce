/*
 * Builds the common form fields sent with API requests. getDefaultMap starts a fresh map and hands
 * it to addMap, which writes fixed channel and app-type values plus locale, OS, version, user and
 * device values read through AppUtil with App.app. Writing replaces any value the caller already
 * stored under the same keys.
 */
package com.sysalor.dazhi.mvvm.model.server.api

import com.sysalor.dazhi.App
import com.sysalor.dazhi.utils.AppUtil

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

object ParamsManager {

    fun getDefaultMap(): HashMap<String, String> {
        val paramsMap = HashMap<String, String>()
        addMap(paramsMap)

        return paramsMap
    }


    /**
     * A null map is ignored, and the call returns without touching anything.
     */
    fun addMap(paramsMap: MutableMap<String, String>?) {

        if (paramsMap == null) {
            return
        }

        paramsMap["ADsupport"] = ""

        paramsMap["appType"] = "50"

        /*
        渠道id
         */
        paramsMap["batchId"] = "google"

        // country and languagecode get the same value, and language and countryCode also share
        // one.
        paramsMap["country"] = AppUtil.getLanguageCountry1(App.app)

        /*
        语言 en
         */
        paramsMap["language"] = AppUtil.getLanguageCode(App.app)

        paramsMap["languagecode"] = AppUtil.getLanguageCountry1(App.app)

        /*
        系统版本
         */
        paramsMap["pver"] = AppUtil.getOSRelease()

        paramsMap["userid"] = AppUtil.getUserId()

        paramsMap["countryCode"] = AppUtil.getLanguageCode(App.app)

        /*
        versionCode
         */
        paramsMap["vercode"] = AppUtil.getAppVersionCode(App.app).toString()
        // The version code is sent under two keys that differ only in case.
        paramsMap["verCode"] = AppUtil.getAppVersionCode(App.app).toString()

        try {
            // If encoding throws, osModel is left unset and the map keeps whatever it already held
            // under that key.
            paramsMap["osModel"] = URLEncoder.encode(AppUtil.getOSModel(), "UTF-8")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }

        paramsMap["osBrand"] = AppUtil.getOSBrand()

        paramsMap["androidId"] = AppUtil.getAndroidId()
    }


}
