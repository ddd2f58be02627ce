/*
 * Builds the form parts for a TEXT_TO_VOICE request whose content is an SSML document wrapping the
 * text in speak, voice and express-as elements. The voice name, style and language come from the
 * constructor, and platFormId is fixed to msspeech. Decrypt and sign parts follow the content
 * part.
 */
package com.sysalor.aiservice.repository.multipart

import com.sysalor.aiservice.api.AiFunAction
import com.sysalor.aiservice.api.ServiceConfigs
import com.sysalor.aiservice.bean.AiServiceOptions
import okhttp3.MultipartBody

class Text2VoiceMultipartImpl(
    var content: String,
    var voiceName: String,
    var voiceStyle: String,
    var voiceLang: String,
    var options: AiServiceOptions
) : Multipart {
    override suspend fun getMultipartBodyParts(): List<MultipartBody.Part> {
        val multipartBodyParts = mutableListOf<MultipartBody.Part>()
        val gateway = if (options.isVip) "99" else "50"
        // Content is XML-escaped; other values are inserted as plain text. trimIndent runs after
        // interpolation, so a multi-line content changes how much indentation is removed.
        // styledegree is fixed at 2.
        val contentSSML = """
            <speak version="1.0" xmlns="http://www.w3.org/2001/10/synthesis"
                   xmlns:mstts="https://www.w3.org/2001/mstts" xml:lang="$voiceLang">
                <voice name= "$voiceName">  
                    <mstts:express-as style="$voiceStyle" styledegree="2">
                       ${escapeXml(content)}
                    </mstts:express-as>
                </voice>
            </speak>
        """.trimIndent()
        multipartBodyParts.add(MultipartBody.Part.createFormData("content", contentSSML))
        val decryptAndSign =
            ServiceConfigs.getDecryptAndSign(gateway, aiFunType(), "platFormId" to "msspeech")
        multipartBodyParts.add(MultipartBody.Part.createFormData("decrypt", decryptAndSign.first))
        multipartBodyParts.add(MultipartBody.Part.createFormData("sign", decryptAndSign.second))
        return multipartBodyParts
    }

    override fun aiFunType(): AiFunAction = AiFunAction.TEXT_TO_VOICE

    /**
     * Ampersands are replaced first so that entities made by the later replacements are not
     * escaped again: a<b&c becomes a&lt;b&amp;c, whereas replacing & last would turn &lt; into
     * &amp;lt;. Quotes are left as they are.
     */
    private fun escapeXml(text: String): String =
        text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
}
