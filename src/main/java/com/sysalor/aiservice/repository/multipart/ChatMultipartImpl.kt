/*
 * Builds the form parts for a chat request: the message text, then decrypt and sign parts from
 * ServiceConfigs.getDecryptAndSign. The options' isVip flag picks both the gateway string and the
 * platFormId value passed with it, so the two always switch together. Parts are returned in the
 * order they are added.
 */
package com.sysalor.aiservice.repository.multipart

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceOptions
import okhttp3.MultipartBody

/**
 * chatgpt
 * content\decrypt\sign
 */
class ChatMultipartImpl(
    var message: String,
    var options: AiServiceOptions
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()
        val gateway = if (options.isVip) "99" else "50"
        multipartBodyParts.add(MultipartBody.Part.createFormData("content", message))
        // The pair's first element becomes the decrypt part and its second the sign part.
        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(
                gateway,
                aiFunType(),
                "platFormId" to if (options.isVip) "WSAIChatGPT" else "OpenAIChatGPT"
            )
        multipartBodyParts.add(
            MultipartBody.Part.createFormData("decrypt", decryptAndSign.first)
        )
        multipartBodyParts.add(
            MultipartBody.Part.createFormData("sign", decryptAndSign.second)
        )
        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction = AiFunAction.AI_CHAT
}
