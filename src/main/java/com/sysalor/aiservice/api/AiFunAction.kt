/*
 * Lists AI service functions, each with an alias name and a separate tag from functionTag.
 */
package com.sysalor.aiservice.api

enum class AiFunAction(val aliasName: String) {
    AI_CHAT("AiChat"),
    VOICE_CONVERT("VoiceConvert"),
    TRANSLATE("Translate"),
    GPT_MINI("GptMini"),
    AUDIO_DRIVEN("AudioDriven"),
    TEXT_TO_VOICE("TextToVoice"),
    IMAGE_TO_IMAGE("ImageToImage"),
    CANCEL_TASK("CancelTask");


    // 返回 AI服务功能 的标识
    fun functionTag() : String {
        // VOICE_CONVERT, TRANSLATE and TEXT_TO_VOICE fall to else and all get an empty tag.
        return when (this) {
            IMAGE_TO_IMAGE -> "imagetoimage"
            GPT_MINI -> "minigpt"
            AI_CHAT -> "ChatGPT"
            AUDIO_DRIVEN -> "adiodriven"
            CANCEL_TASK -> "canceltask"
            else -> ""
        }
    }
}
