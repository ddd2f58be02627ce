package com.sysalor.aiservice.repository.multipart

import com.sysalor.aiservice.api.AiFunAction
import okhttp3.MultipartBody

/**
 * The form parts of one AI service request (added after the public parameters) and the function
 * whose result is polled for afterwards.
 */
interface Multipart {
    suspend fun getMultipartBodyParts(): List<MultipartBody.Part>

    fun aiFunType(): AiFunAction
}
