/*
 * Builds the multipart form for a voice conversion request from an audio file on disk.
 * getMultipartBodyParts reads the whole file into memory and names it after the current time. It
 * then emits parts in a fixed order: fileName, the file itself under head_img, then decrypt and
 * sign values from ServiceConfigs for the priority and the VOICE_CONVERT action.
 */
package com.sysalor.aiservice.repository.multipart

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceOptions
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.FileInputStream

class Voice2TextMultipartImpl(
    var filePath: String,
    var options: AiServiceOptions
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts = mutableListOf<MultipartBody.Part>()
        // VIP options pick priority "99" and all others get "50"; here the value feeds only the
        // decrypt/sign call.
        val priority = if (options.isVip) "99" else "50"
        // A missing or unreadable path throws here and the exception leaves the suspend function;
        // use closes the stream either way.
        val voiceBytes = FileInputStream(filePath).buffered().use {
            it.readBytes()
        }
        val voiceFileName = System.currentTimeMillis().toString() + "_voice.mp4"
        parts.add(
            MultipartBody.Part.createFormData(
                "fileName",
                voiceFileName
            )
        )
        val voiceRequestBody = voiceBytes.toRequestBody(
            "app/octet-stream".toMediaTypeOrNull(),
            0,
            voiceBytes.size
        )
        parts.add(MultipartBody.Part.createFormData(
            "head_img",
            voiceFileName,
            voiceRequestBody
        ))
        ServiceConfigs.getDecryptAndSign(
            priority, aiFunType()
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
        return parts
    }

    override fun aiFunType() = AiFunAction.VOICE_CONVERT
}
