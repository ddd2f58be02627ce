/*
 * Builds the form parts for a GPT_MINI image question: a fixed English prompt, the image read from
 * filePath, and decrypt and sign parts from ServiceConfigs.getDecryptAndSign with no extra pairs.
 * The isVip flag selects the gateway string.
 */
package com.sysalor.aiservice.repository.multipart

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceOptions
import java.io.BufferedInputStream
import java.io.FileInputStream
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

class ImageRecognizeMultipartImpl(
    var filePath: String,
    var options: AiServiceOptions
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts = mutableListOf<MultipartBody.Part>()
        val gateway = if (options.isVip) "99" else "50"
        // The prompt is fixed, so callers cannot change the question asked about the image.
        val content = "What's in this picture?"
        parts.add(MultipartBody.Part.createFormData("content", content))
        // The whole file is read into memory; a missing path throws from FileInputStream before
        // any part is signed.
        val imageBytes = BufferedInputStream(FileInputStream(filePath)).use { it.readBytes() }

        val fileName = System.currentTimeMillis().toString() + "_image.png"
        val requestBody = imageBytes.toRequestBody("app/octet-stream".toMediaTypeOrNull())

        parts.add(MultipartBody.Part.createFormData("fileName", fileName))
        // The file part is named head_img and carries the same timestamped name as the fileName
        // part.
        parts.add(MultipartBody.Part.createFormData("head_img", fileName, requestBody))
        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(
                gateway,
                aiFunType()
            )
        parts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        parts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        return parts
    }

    override fun aiFunType() = AiFunAction.GPT_MINI
}
