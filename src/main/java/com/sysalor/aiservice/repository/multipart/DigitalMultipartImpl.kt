/*
 * Builds the form parts for an AUDIO_DRIVEN request from an image file and an audio file on disk.
 * Each file is read fully into memory and sent after a fileName part that carries its timestamped
 * name. Decrypt and sign parts from ServiceConfigs.getDecryptAndSign, called with a fixed switch
 * value, come last. Parts go out in the order added.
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

class DigitalMultipartImpl(
    var imagePath: String,
    var audioPath: String,
    var options: AiServiceOptions
) : Multipart {
    /**
     * A missing or unreadable path makes FileInputStream throw, so the call fails before anything
     * is signed; use closes each stream after reading.
     */
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val parts = mutableListOf<MultipartBody.Part>()
        val gateway = if (options.isVip) "99" else "50"

        // image
        val imageBytes = BufferedInputStream(FileInputStream(imagePath)).use { it.readBytes() }

        // A clock reading of 1234 gives 1234_image.png, and the name always ends in .png whatever
        // the file's real format.
        val imageFileName = System.currentTimeMillis().toString() + "_image.png"
        val imageRequestBody = imageBytes.toRequestBody("app/octet-stream".toMediaTypeOrNull())

        parts.add(MultipartBody.Part.createFormData("fileName", imageFileName))
        parts.add(MultipartBody.Part.createFormData("imagefile", imageFileName, imageRequestBody))


        // audio
        val audioBytes = BufferedInputStream(FileInputStream(audioPath)).use { it.readBytes() }
        // The clock is read again, so the audio name can carry the same or a later timestamp than
        // the image name.
        val audioFileName = System.currentTimeMillis().toString() + "_audio.wav"
        val audioRequestBody = audioBytes.toRequestBody("app/octet-stream".toMediaTypeOrNull())

        // As with the image, the audio's name is sent both as its own fileName part and as the
        // filename of the file part.
        parts.add(MultipartBody.Part.createFormData("fileName", audioFileName))
        parts.add(MultipartBody.Part.createFormData("audiofile", audioFileName, audioRequestBody))


        // signature
        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(
                gateway,
                aiFunType(),
                "switch" to "false"
            )
        parts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        parts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))

        return parts
    }

    override fun aiFunType() = AiFunAction.AUDIO_DRIVEN
}
