/*
 * Builds the form parts for a TRANSLATE request: the text as content, then decrypt and sign parts.
 * The source and target languages are not sent as parts of their own. They go only into
 * ServiceConfigs.getDecryptAndSign, along with the gateway picked by isVip.
 */
package com.sysalor.aiservice.repository.multipart

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceOptions
import okhttp3.MultipartBody

class TranslateMultipartImpl(
    var content: String,
    var source: String,
    var target: String,
    var options: AiServiceOptions
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()
        val gateway = if (options.isVip) "99" else "50"
        multipartBodyParts.add(MultipartBody.Part.createFormData("content", content))
        // Source and target are passed unchecked, so empty strings go through as given.
        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(
                gateway,
                aiFunType(),
                "source" to source,
                "target" to target
            )
        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        multipartBodyParts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction = AiFunAction.TRANSLATE
}
