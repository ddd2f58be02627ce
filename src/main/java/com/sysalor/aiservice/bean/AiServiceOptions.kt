package com.sysalor.aiservice.bean

import android.graphics.Bitmap

import java.io.Serializable

/**
 * Every field has a default, so callers set only what they need. The analytics names default to
 * empty, and timeout defaults to 1000 * 60 = 60000.
 */
data class AiServiceOptions(
    var isVip:Boolean = false, //用户是否会员
    var uploadAnal: String = "",  //ai服务请求
    var uploadSuccessAnal: String = "",    //bucket上传成功
    var uploadFailAnal: String = "",  //bucket上传失败
    var bucketUploadStart: String = "",  //bucket上传开始
    var bucketUploadSuccess: String = "",   //bucket上传成功
    var bucketUploadFail: String = "",  //bucket上传失败
    var successGetResultAnal: String = "",   //下载图片成功
    var jobSuccessAnal: String = "",    //ai服务返回
    var timeoutAnal: String = "",  //超时
    var jobTimePrefixAnal: String = "",  //job记录
    var jobFailAnal:String = "", //job loading dialog get fail
    var timeout:Long = 1000 * 60,
    var funName:String = "",
    var bitmapCompress: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
):Serializable
