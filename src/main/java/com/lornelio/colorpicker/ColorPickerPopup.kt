/*
 * Shows a full-screen popup for choosing a color and reports the choice through
 * ColorSelectListener. show wires the color wheel, the brightness slider bound to it, a six-digit
 * hex field, a preview view and a row of history swatches together. Hex input and swatch clicks
 * push a color into the wheel, and every color the slider reports is written back to the field and
 * the preview. OK saves the chosen color at the front of the stored history, hides the keyboard,
 * dismisses the popup and then calls the listener.
 */
package com.lornelio.colorpicker

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.PopupWindow
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornelio.colorpicker.utils.ColorPickerUtils
import java.util.Locale
import java.util.regex.Pattern

/**
 * 颜色选择，弹出框
 * @property context Context
 */
class ColorPickerPopup(private val context: Context, private var initialColor: Int, private val listener: ColorSelectListener? = null) {
    private var popupWindow: PopupWindow? = null
    /**
     * Read once at construction; the adapter shows this array and the OK handler builds the new
     * history string from it.
     */
    private val historyColor = ColorPickerUtils.getHistoryColors()
    private val adapter = HistoryColorAdapter(context,historyColor)
    // 构造函数
    constructor(context:Context,initialColor: Int): this(context,initialColor,null)
    init {
        // A value of 0 (fully transparent black) is treated as unset and replaced with white
        // before the wheel and hex field are set up.
        if (initialColor == 0){
            this.initialColor = Color.WHITE
        }
    }
    // 显示 ColorPicker
    fun show() {
        Log.e("mfq","initialColor="+initialColor)
        val view = LayoutInflater.from(context).inflate(R.layout.pop_picker, null)
        val constraintLayout = view.findViewById<ConstraintLayout>(R.id.constraint_layout)
        val colorWheelView = view.findViewById<ColorWheelView>(R.id.color_wheel_view)
        val brightnessSliderView = view.findViewById<BrightnessSliderView>(R.id.brightness_slider_view)
        val colorView = view.findViewById<View>(R.id.view)
        val editColor = view.findViewById<AppCompatEditText>(R.id.edit_color)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        colorWheelView.setColor(initialColor, true)
        brightnessSliderView.bind(colorWheelView) // 绑定调色盘
        // The field holds digits without '#', the form isMatcher accepts, with the cursor placed
        // after the last digit.
        editColor.setText(colorHex2(initialColor))
        editColor.setSelection(editColor.text.toString().length)
        editColor.setOnEditorActionListener { v, actionId, event ->
            when(actionId) {
                // Only NEXT and DONE are handled, and both are consumed by returning true. A valid
                // value moves the wheel, hands focus back to the layout and closes the keyboard.
                // An invalid one keeps the typed text and shows a toast.
                EditorInfo.IME_ACTION_NEXT, EditorInfo.IME_ACTION_DONE -> {
                    val colorStr = editColor.text.toString()
                    val isMatch = isMatcher(colorStr)
                    if (isMatch) {
                        val color = Color.parseColor("#$colorStr")
                        colorWheelView.setColor(color, true)
                        // 失去焦点
                        setCursorVisible(constraintLayout,false)
                        // 隐藏键盘
                        val pManager = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        pManager.hideSoftInputFromWindow(editColor.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
                    } else {
                        Toast.makeText(v.context,"error",Toast.LENGTH_LONG).show()
                    }
                    true
                }
                else -> false
            }
        }
        editColor.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.i("zdg","start:$start")
                Log.i("zdg","before:$before")
                Log.i("zdg","count:$count")
                // Reacts only when exactly one character was inserted and the text now has six
                // characters, e.g. typing the final '0' of FF0000. A setText from the slider
                // replaces the whole text, so count is six and it does not feed back into the
                // wheel here; a pasted value does not trigger it either.
                if (before == 0 && count == 1) {
                    if (editColor.text.toString().length == 6) {
                        val colorStr = editColor.text.toString()
                        val isMatch = isMatcher(colorStr)
                        if (isMatch) {
                            val color = Color.parseColor("#$colorStr")
                            colorWheelView.setColor(color, true)
                        } else {
                            Toast.makeText(editColor.context,"error",Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }

        })
        // Touching the field turns off the root layout's focusability, undoing the focus it took
        // in setCursorVisible(false). Returning false lets the field still handle the touch
        // itself.
        editColor.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                setCursorVisible(constraintLayout,true)
            }
            false
        }
        // Every reported color overwrites the hex field and the preview. fromUser and
        // shouldPropagate are not consulted.
        brightnessSliderView.subscribe { color, fromUser, shouldPropagate ->
            editColor.setText(colorHex2(color))
            editColor.setSelection(editColor.text.toString().length)
            // 失去焦点
            setCursorVisible(constraintLayout,false)
            // colorHex drops alpha, so the preview is always drawn opaque.
            colorView.setBackgroundColor(Color.parseColor(colorHex(color))) // 设置view颜色
        }
        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
        // The adapter updates its selection before calling this, so getColor returns the clicked
        // swatch's string.
        adapter.setOnClickListener {
            colorWheelView.setColor(Color.parseColor(adapter.getColor()), true)
        }

        view.findViewById<View>(R.id.ok).setOnClickListener {
            val curColor:String = colorHex(brightnessSliderView.color)
            // If the current color is new, at most the first five old entries follow it. If it is
            // already stored, it is removed from the whole list and the rest follow. E.g. history
            // #FF0000,#00FF00 with #00FF00 chosen gives "#00FF00&#FF0000"; with #0000FF chosen it
            // gives "#0000FF&#FF0000&#00FF00".
            var colors = historyColor.take(5).joinToString("&") // 取前5个颜色
            if (historyColor.contains(curColor)) {
                val list = historyColor.toMutableList()
                list.remove(curColor)
                colors = list.joinToString("&")
            }
            colors = colorHex(brightnessSliderView.color) + "&" + colors
            Log.e("mfq","colors="+colors)
            ColorPickerUtils.setHistoryColor(colors)
            // 隐藏键盘
            val pManager = context.applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            pManager.hideSoftInputFromWindow(editColor.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
            // The popup is closed before the listener runs.
            dismiss()
            listener?.onColorSelect(brightnessSliderView.color)
        }
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        popupWindow?.run {
            // Focusable so the hex field can receive keyboard input; the window fills the screen,
            // centered, over a translucent black background.
            isFocusable = true
            setBackgroundDrawable(ColorDrawable(Color.parseColor("#99000000")))
            isOutsideTouchable = false
            animationStyle = R.style.color_popup_animation // 设置动画
            showAtLocation(view, Gravity.CENTER, 0, 0) // 显示位置
        }
    }
    /**
     * 判断颜色是否符合规则
     */
    internal fun isMatcher(str: String):Boolean {
        // Accepts exactly six hex digits in either case, with no '#': "ff00AA" matches, while
        // "#FF00AA" and "FFF" do not.
        val REGEX = "^[0-9a-fA-F]{6}$"
        return Pattern.compile(REGEX).matcher(str).matches()
    }

    /**
     * 失去、获取焦点
     */
    private fun setCursorVisible(constraintLayout: ConstraintLayout, isVisible: Boolean) {
        // true makes the root layout unfocusable, which lets go of focus for the hex field. false
        // makes the layout focusable and requests focus for it, moving focus and the cursor away
        // from the field.
        if (isVisible) {
            // 失去焦点
            constraintLayout.isFocusableInTouchMode = false
            constraintLayout.isFocusable = false
        } else {
            constraintLayout.isFocusableInTouchMode = true
            constraintLayout.isFocusable = true
            constraintLayout.requestFocus()
        }
    }
    /**
     * 转成十六进制表示的颜色
     * @param color Int 32位的颜色，如：Color.BLUE
     * @return String 6位十六进制颜色，如：#FFFFFF
     */
    private fun colorHex(color: Int) : String {
        // Alpha is discarded: Color.BLUE gives "#0000FF", and a half-transparent red gives
        // "#FF0000".
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return String.format(Locale.getDefault(),"#%02X%02X%02X", r, g, b)
    }

    /**
     * 转成十六进制表示的颜色
     * @param color Int 32位的颜色，如：Color.BLUE
     * @return String 6位十六进制颜色，如：FFFFFF
     */
    private fun colorHex2(color: Int) : String {
        // Same digits as colorHex without the leading '#', the form the hex field and isMatcher
        // use.
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return String.format(Locale.getDefault(),"%02X%02X%02X", r, g, b)
    }

    /**
     * 关闭弹出框
     */
    fun dismiss() {
        // Does nothing if show has not been called yet.
        popupWindow?.dismiss()
    }
}
