/*
 * Builds the multipart form for an image-to-image request. getMultipartBodyParts re-encodes the
 * source image as JPEG, adjusts the JSON config, then tries Bucket.uploadFile. An empty returned
 * path means the bytes are sent inline under head_img. Otherwise only the bucket path is signed
 * and no image part is added. In both cases decrypt and sign from ServiceConfigs follow, and the
 * adjusted JSON goes last as content.
 */
package com.sysalor.aiservice.repository.multipart.energy

import android.graphics.Bitmap
import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bucket.Bucket
import com.sysalor.aiservice.repository.multipart.Multipart
import com.sysalor.aiservice.util.BitmapUtil
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject
import java.io.ByteArrayOutputStream

class Image2ImageMultipartImpl(
    var filePath: String,
    var configJson: String,
    var similar: Float,
    var options: AiServiceOptions
) : Multipart {

    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val priority = if (options.isVip) "99" else "50"
        val parts = mutableListOf<MultipartBody.Part>()
        val os = ByteArrayOutputStream()
        // The image is decoded with 640, 640 passed to BitmapUtil and written at JPEG quality 100
        // into os, whose bytes feed both the bucket upload and the inline part.
        BitmapUtil.decodePath(filePath, 640, 640).apply {
            compress(Bitmap.CompressFormat.JPEG, 100, os)
        }
        val jsonParams = JSONObject(configJson)
        // similar is read as a percentage, so 50 gives 1 - 0.5 = "0.5"; width and height are then
        // forced to "1000" whatever configJson held.
        jsonParams.put("denoising_strength", (1 - similar / 100).toString())
        jsonParams.put("width", "1000")
        jsonParams.put("height", "1000")
        // JSONObject.get throws JSONException if configJson has no model key; a model that is not
        // a string becomes an empty platFormId.
        val platFormId =  (jsonParams.get("model") as? String) ?: ""
        val functionTag = aiFunType().functionTag()
        val byteArray = os.toByteArray()
        val bucketPath = Bucket.uploadFile(functionTag, byteArray, options)
        // An empty bucket path selects the inline branch, whose signing call receives platFormId
        // alone.
        if (bucketPath.isEmpty()) {
            val imageFileName = System.currentTimeMillis().toString() + ".jpg"
            parts.add(MultipartBody.Part.createFormData("imageFileName", imageFileName))

            // 创建RequestBody，用于封装构建RequestBody
            val imageFilePart = RequestBody.create("app/octet-stream".toMediaTypeOrNull(), byteArray)
            // 添加表单字段参数
            parts.add(
                MultipartBody.Part.createFormData(
                    "head_img",
                    imageFileName,
                    imageFilePart
                )
            )
            ServiceConfigs.getDecryptAndSign(
                priority, aiFunType(), "platFormId" to platFormId
            ).let {
                parts.add(
                    MultipartBody.Part.createFormData(
                        "decrypt",
                        it.first
                    )
                )
                parts.add(
                    MultipartBody.Part.createFormData(
                        "sign",
                        it.second
                    )
                )
            }

            parts.add(MultipartBody.Part.createFormData("content", jsonParams.toString()))
            return parts
        } else {
            // With a bucket path, head_img is handed to the signing call as a key-value pair
            // instead of being sent as a form part.
            ServiceConfigs.getDecryptAndSign(
                priority, aiFunType(), "platFormId" to platFormId, "head_img" to bucketPath
            ).let {
                parts.add(
                    MultipartBody.Part.createFormData(
                        "decrypt",
                        it.first
                    )
                )
                parts.add(
                    MultipartBody.Part.createFormData(
                        "sign",
                        it.second
                    )
                )
            }

            parts.add(MultipartBody.Part.createFormData("content", jsonParams.toString()))
        }
        return parts
    }

    override fun aiFunType() = AiFunAction.IMAGE_TO_IMAGE
}
