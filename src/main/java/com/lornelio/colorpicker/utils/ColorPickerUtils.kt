/*
 * Builds lists of color swatches from string-array resources and keeps picker settings through
 * EnToolMmkv under the user_info group. getColorPickerData pairs each entry of colors_titles with
 * the palette at the same index through getColorItems, which maps indices 0 to 10 to one resource
 * array, or to a start and end pair for the gradient palettes 3, 4 and 10. The text, text-border
 * and background getters read a saved palette index, so calling the matching save method changes
 * which palette they return next. History colors are stored as one string joined by '&' and read
 * back as six hex strings.
 */
package com.lornelio.colorpicker.utils

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import com.lornelio.colorpicker.R
import com.obsavel.libgeneral.EnToolMmkv
import kotlin.jvm.JvmStatic

object ColorPickerUtils {

    @JvmStatic
    fun getColorPickerData(context: Context): List<ColorPickerBean>{
        val colorPickerData = ArrayList<ColorPickerBean>()
        val titles = context.resources.getStringArray(R.array.colors_titles)
        // Titles and palettes are matched only by position, so reordering colors_titles changes
        // which palette each title shows; for example index 3 gets the air gradient list, and a
        // title past index 10 gets the classic colors.
        titles.onEachIndexed { index, title ->
            val items = getColorItems(context, index)
            val colorPickerBean = ColorPickerBean(title, items)
            colorPickerData.add(colorPickerBean)
        }
        return colorPickerData
    }

    fun getTextColorItems(context: Context): List<ColorItemBean>{
        return getColorItems(context, getTextColorListType())
    }

    fun getTextColorItems(context: Context, position: Int): List<ColorItemBean>{
        return getColorItems(context, position)
    }

    /**
     * With nothing saved the index defaults to 1, so borders start on the morandi palette rather
     * than classic.
     */
    fun getTextBorderColorItems(context: Context): List<ColorItemBean>{
        return getColorItems(context, getTextBorderColorListType())
    }

    fun getBackgroundColorItems(context: Context): List<ColorItemBean>{
        return getColorItems(context, getBackgroundColorListType())
    }

    private fun getColorItems(context: Context, position: Int = 0): List<ColorItemBean>{
        val res = context.resources
        // Any index outside 0 to 10, including negatives, lands in the else branch and returns the
        // classic palette.
        return when(position){
            0 -> {
                createColorItem(res.getStringArray(R.array.colors_classic))
            }
            1 -> {
                createColorItem(res.getStringArray(R.array.colors_morandi))
            }
            2 -> {
                createColorItem(res.getStringArray(R.array.colors_unicorn))
            }
            3 -> {
                val airStart = res.getStringArray(R.array.colors_air_start)
                val airEnd = res.getStringArray(R.array.colors_air_end)
                createGradientsColorItem(airStart, airEnd)
            }
            4 -> {
                val nenoStart = res.getStringArray(R.array.colors_neno_start)
                val nenoEnd = res.getStringArray(R.array.colors_neno_end)
                createGradientsColorItem(nenoStart, nenoEnd)
            }
            5 -> {
                createColorItem(res.getStringArray(R.array.colors_daydream))
            }
            6 -> {
                createColorItem(res.getStringArray(R.array.colors_pop_city))
            }
            7 -> {
                createColorItem(res.getStringArray(R.array.colors_sunrise))
            }
            8 -> {
                createColorItem(res.getStringArray(R.array.colors_ctberpunk))
            }
            9 -> {
                createColorItem(res.getStringArray(R.array.colors_courtyard))
            }
            10 -> {
                val metalStart = res.getStringArray(R.array.colors_metal_start)
                val metalEnd = res.getStringArray(R.array.colors_metal_end)
                createGradientsColorItem(metalStart, metalEnd)
            }
            else -> {
                createColorItem(res.getStringArray(R.array.colors_classic))
            }
        }
    }

    //创建纯色按钮
    private fun createColorItem(array: Array<String>): List<ColorItemBean>{
        val colors = ArrayList<ColorItemBean>()
        array.onEach {
            // Color.parseColor throws IllegalArgumentException on a malformed entry, so one bad
            // resource string fails the whole list.
            colors.add(ColorItemBean(Color.parseColor(it)))
        }
        return colors
    }

    //创建渐变色
    private fun createGradientsColorItem(arrayStart: Array<String>, arrayEnd : Array<String>): List<ColorItemBean>{
        val colors = ArrayList<ColorItemBean>()
        // Start and end arrays of different lengths yield an empty list rather than a partial one.
        if (arrayStart.size == arrayEnd.size){
            for (index in arrayStart.indices){
                // The plain color stays 0; the pair at the same index forms one gradient, and
                // isGradients marks it.
                val colorItem = ColorItemBean(0,true, Color.parseColor(arrayStart[index]), Color.parseColor(arrayEnd[index]))
                colors.add(colorItem)
            }
        }
        return colors
    }

    fun saveTextColorListType(position: Int){
        EnToolMmkv.set(USER_INFO, TEXT_COLOR_LIST_TYPE, position)
    }
    fun getTextColorListType() : Int {
        return EnToolMmkv.get(USER_INFO, TEXT_COLOR_LIST_TYPE, 0) ?: 0
    }

    fun saveTextBorderColorListType(position: Int){
        EnToolMmkv.set(USER_INFO, TEXT_BORDER_COLOR_LIST_TYPE, position)
    }
    fun getTextBorderColorListType() : Int {
        return EnToolMmkv.get(USER_INFO, TEXT_BORDER_COLOR_LIST_TYPE, 1) ?: 1
    }

    fun getBackgroundColorListType(): Int{
        return EnToolMmkv.get(USER_INFO, BACKGROUND_COLOR_LIST_TYPE, 0) ?: 0
    }
    fun saveBackgroundColorListType(position: Int){
        EnToolMmkv.set(USER_INFO, BACKGROUND_COLOR_LIST_TYPE, position)
    }

    fun getHistoryColors(): Array<String>{
        val colors = getHistoryColor()
        // Both a missing value and the empty-string default produce a single empty entry, which
        // the padding below turns into six defaults.
        var ss = colors?.split("&".toRegex())?.toTypedArray() ?: kotlin.run {
            arrayOf("")
        }
        // "#FF0000&&#00FF00" yields #FF0000, #333333, #00FF00, then three #333333; a seventh entry
        // or later is dropped.
        val defaultColor = ("#333333")
        // always six entries, empty or missing ones fall back to the default color
        ss = Array(6){
            if (it < ss.size && !TextUtils.isEmpty(ss[it])){
                ss[it]
            }else{
                defaultColor
            }
        }
        return ss
    }

    private fun getHistoryColor(): String? {
        return EnToolMmkv.get(USER_INFO, HISTORY_COLOR, "")
    }

    /**
     * Stores the string unchanged; getHistoryColors reads only the first six '&'-separated
     * entries.
     */
    fun setHistoryColor(color: String) {
        EnToolMmkv.set(USER_INFO, HISTORY_COLOR, color)
    }

    /**
     * Every setting here shares this group name; the keys below pick the entry within it.
     */
    private const val USER_INFO = "user_info"
    private const val HISTORY_COLOR = "history_color"
    private const val TEXT_COLOR_LIST_TYPE = "text_color_list_type"
    private const val TEXT_BORDER_COLOR_LIST_TYPE = "text_border_color_list_type"
    private const val BACKGROUND_COLOR_LIST_TYPE = "background_color_list_type"
    const val TYPE_TEXT = "type_text"
    const val TYPE_TEXT_BORDER = "type_text_border"
    const val TYPE_BACKGROUND = "type_background"
}
