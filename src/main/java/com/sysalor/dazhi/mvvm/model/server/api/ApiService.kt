/*
 * Declares the Retrofit endpoints the app calls. Most are form-encoded POSTs whose fields come
 * from a map the caller builds, often from ParamsManager. One GET takes its full URL on each call.
 * Results come back as a parsed ThemePkg, a raw ResponseBody or a Gson JsonObject.
 */
package com.sysalor.dazhi.mvvm.model.server.api

import com.sysalor.dazhi.mvvm.model.been.ThemePkg
import com.google.gson.JsonObject

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    /**
     * This and the next method post to the same path. This one suspends for the result, while the
     * next returns an RxJava Observable, which needs the RxJava2 call adapter that
     * RetrofitClient.create's Retrofit registers.
     */
    @POST("appMagicCutApi/v1.0.4/themePackage")
    @FormUrlEncoded
    suspend fun getThemePackage104(@FieldMap map: MutableMap<String, String>):ThemePkg

    @POST("appMagicCutApi/v1.0.4/themePackage")
    @FormUrlEncoded
    fun getThemePkg104(@FieldMap map: MutableMap<String, String>): Observable<ThemePkg>


    /*
      上报统计接口
     */
    @GET
    suspend fun uploadAnalysis(@Url url: String,
                       @Query("platId") platId: String,
                       @Query("pkgName") pkgName: String,
                       @Query("func") func: String,
                       @Query("type") type: String)


    /**
     * The body is returned unparsed, so the caller must read and close it.
     */
    @POST("appMagicCutApi/v1.0.0/multifunction")
    @FormUrlEncoded
    suspend fun getMultiFunction(@FieldMap fieldMap: MutableMap<String, String>): ResponseBody

    /**
     * Parsing into JsonObject relies on the Gson converter registered on RetrofitClient.create's
     * Retrofit.
     */
    @POST("appMagicCutApi/v1.0.0/abtesting")
    @FormUrlEncoded
    suspend fun abTestConfig(@FieldMap map: MutableMap<String, String>): JsonObject
}
