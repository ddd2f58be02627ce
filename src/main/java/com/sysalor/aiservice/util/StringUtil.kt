/*
 * Builds two parts of an AI chat request. The first is a Chinese-language prefix that tells the
 * model which language to reply in, taken from a fixed table that maps language codes to English
 * language names. The second is a size limit that drops the oldest history messages until the
 * request fits a character budget. The table is filled once in the object's initializer and is
 * only read after that.
 */
package com.sysalor.aiservice.util

import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.bean.HistoryData
import com.sysalor.aiservice.bean.RequestData
import com.sysalor.aiservice.extensions.analysis
import timber.log.Timber
import java.util.Locale

object StringUtil {
    /**
     * Keys are matched exactly and case-sensitively. The values are the English names placed into
     * the prompt prefix.
     */
    private val mapping: HashMap<String, String> = hashMapOf()

    init {
        mapping["af"] = "Afrikaans"
        mapping["sq"] = "Albanian"
        mapping["am"] = "Amharic"
        mapping["ar"] = "Arabic"
        mapping["hy"] = "Armenian"
        mapping["az"] = "Azerbaijani"
        mapping["eu"] = "Basque"
        mapping["be"] = "Belarusian"
        mapping["bn"] = "Bengali"
        mapping["bs"] = "Bosnian"
        mapping["bg"] = "Bulgarian"
        mapping["my"] = "Burmese"
        mapping["ca"] = "Catalan"
        mapping["ceb"] = "Cebuano"
        mapping["ny"] = "Chichewa"
        mapping["zh-CN"] = "Chinese"
        mapping["zh-TW"] = "Chinese(Tra)"
        mapping["co"] = "Corsican"
        mapping["hr"] = "Croatian"
        mapping["cs"] = "Czech"
        mapping["da"] = "Danish"
        mapping["nl"] = "Dutch"
        mapping["en"] = "English"
        mapping["eo"] = "Esperanto"
        mapping["et"] = "Estonian"
        mapping["tl"] = "Filipino"
        mapping["fi"] = "Finnish"
        mapping["fr"] = "French"
        mapping["fy"] = "Frisian"
        mapping["gl"] = "Galician"
        mapping["ka"] = "Georgian"
        mapping["de"] = "German"
        mapping["el"] = "Greek"
        mapping["gu"] = "Gujarati"
        mapping["ht"] = "Haitian Creole"
        mapping["ha"] = "Hausa"
        mapping["haw"] = "Hawaiian"
        mapping["he"] = "Hebrew"
        mapping["hi"] = "Hindi"
        mapping["hmn"] = "Hmong"
        mapping["hu"] = "Hungarian"
        mapping["is"] = "Icelandic"
        mapping["ig"] = "Igbo"
        mapping["id"] = "Indonesian"
        mapping["ga"] = "Irish"
        mapping["it"] = "Italian"
        mapping["ja"] = "Japanese"
        mapping["jv"] = "Javanese"
        mapping["kn"] = "Kannada"
        mapping["kk"] = "Kazakh"
        mapping["km"] = "Khmer"
        mapping["rw"] = "Kinyarwanda"
        mapping["ko"] = "Korean"
        mapping["ku"] = "Kurdish"
        mapping["ky"] = "Kyrgyz"
        mapping["lo"] = "Lao"
        mapping["la"] = "Latin"
        mapping["lv"] = "Latvian"
        mapping["lt"] = "Lithuanian"
        mapping["lb"] = "Luxembourgish"
        mapping["mk"] = "Macedonian"
        mapping["mg"] = "Malagasy"
        mapping["ms"] = "Malay"
        mapping["ml"] = "Malayalam"
        mapping["mt"] = "Maltese"
        mapping["mi"] = "Maori"
        mapping["mr"] = "Marathi"
        mapping["mn"] = "Mongolian"
        mapping["ne"] = "Nepali"
        mapping["no"] = "Norwegian"
        mapping["or"] = "Oriya"
        mapping["ps"] = "Pashto"
        mapping["fa"] = "Persian"
        mapping["pl"] = "Polish"
        mapping["pt"] = "Portuguese"
        mapping["pa"] = "Punjabi"
        mapping["ro"] = "Romanian"
        mapping["ru"] = "Russian"
        mapping["sm"] = "Samoan"
        mapping["gd"] = "Scots Gaelic"
        mapping["sr"] = "Serbian"
        mapping["st"] = "Sesotho"
        mapping["sn"] = "Shona"
        mapping["sd"] = "Sindhi"
        mapping["si"] = "Sinhala"
        mapping["sk"] = "Slovak"
        mapping["sl"] = "Slovenian"
        mapping["so"] = "Somali"
        mapping["es"] = "Spanish"
        mapping["su"] = "Sundanese"
        mapping["sw"] = "Swahili"
        mapping["sv"] = "Swedish"
        mapping["tg"] = "Tajik"
        mapping["ta"] = "Tamil"
        mapping["tt"] = "Tatar"
        mapping["te"] = "Telugu"
        mapping["th"] = "Thai"
        mapping["tr"] = "Turkish"
        mapping["tk"] = "Turkmen"
        mapping["uk"] = "Ukrainian"
        mapping["ur"] = "Urdu"
        mapping["ug"] = "Uyghur"
        mapping["uz"] = "Uzbek"
        mapping["vi"] = "Vietnamese"
        mapping["cy"] = "Welsh"
        mapping["xh"] = "Xhosa"
        mapping["yi"] = "Yiddish"
        mapping["yo"] = "Yoruba"
        mapping["zu"] = "Zulu"
    }

    /**
     * Tries the context language lowercased first, then getLanguageCode() as returned, and yields
     * an empty string if neither is a key. Because the first lookup lowercases, keys with capitals
     * such as zh-CN and zh-TW can only match through the second. The prefix asks, in Chinese, for
     * replies in the named language and for the bracketed request not to be mentioned.
     */
    fun getPrefix() =
        if (mapping.keys.contains(
                AppUtil.getLanguage(AIServiceLib.context)
                    .lowercase(Locale.getDefault())
            )
        ) {
            "<<<我要求你用" + mapping[AppUtil.getLanguage(AIServiceLib.context).lowercase(Locale.getDefault())] + "回复我>>>. 你回复的内容请不要提到<<<>>>中的这个要求,以下是我要说的 :\n"
        } else {
            if (mapping.keys.contains(AppUtil.getLanguageCode()))
                "<<<我要求你用" + mapping[AppUtil.getLanguageCode()] + "回复我>>>. 你回复的内容请不要提到<<<>>>中的这个要求,以下是我要说的 :\n"
            else
                ""
        }

    /**
     * Returns a new RequestData whose history is a trimmed copy, and leaves the passed object and
     * its list as they were. input_txt and system are counted but never cut. If they alone exceed
     * maxTotalChars, the loop empties the history and the result still exceeds the limit.
     */
    fun limitRequest(requestData: RequestData, maxTotalChars:Int = 6000): RequestData {
        // 计算总字符数
        var totalChars = requestData.input_txt.length+requestData.system.length
        requestData.history_data.forEach {
            totalChars += it.message.length
        }
        Timber.tag("charsize").e("总字符数:$totalChars")
        // Keeps the untrimmed total so that it can be compared after the loop to tell whether
        // anything was dropped.
        val tmp = totalChars

        val list = arrayListOf<HistoryData>()
        list.addAll(requestData.history_data)
        // 遍历历史数据，逐步移除超过提问内容的历史纪录
        while (totalChars > maxTotalChars && list.isNotEmpty()) {
            val first = list.removeAt(0)
            totalChars -= first.message.length
        }
        // The analytics event fires only when trimming lowered the total, not on every call.
        if (tmp > totalChars){
            analysis("AI聊天_字符上限_拦截")
        }
        val newRequestData = RequestData(
            history_data = list,
            input_txt = requestData.input_txt,
            system = requestData.system
        )
        return newRequestData
    }

}
