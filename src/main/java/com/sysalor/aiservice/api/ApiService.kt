/*
 * Declares Retrofit calls whose endpoint comes from the @Url argument, not a fixed path, so the
 * caller chooses each URL. Form posts send the map as urlencoded fields, and JSON replies parse
 * into AIServiceBean.
 */
package com.sysalor.aiservice.api

import com.sysalor.aiservice.bean.AIServiceBean
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ApiService {
    @FormUrlEncoded
    @POST
    suspend fun getAiServiceUUID(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): AIServiceBean

    @FormUrlEncoded
    @POST
    suspend fun getBucketInfo(
        @Url url: String,
        @FieldMap params: Map<String, String>
    ): AIServiceBean

    @POST
    suspend fun getServiceResult(
        @Url url: String,
    ): AIServiceBean

    /**
     * This is not suspend and returns a Call, so the caller must execute or enqueue it.
     */
    @Multipart
    @POST
    fun uploadToService(
        @Url url: String,
        @Part parts: List<MultipartBody.Part?>,
    ): Call<AIServiceBean>

    @Streaming
    @GET
    suspend fun downLoadFile(@Url url: String,): ResponseBody
}
