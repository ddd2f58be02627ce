/*
 * Tests the color picker under Robolectric. It covers the color lists built from resources, the
 * stored history string, the popup's hex check, and the binding between ColorWheelView and
 * BrightnessSliderView inflated from pop_picker. EnToolMmkv is initialised before each test.
 */
package com.lornelio.colorpicker

import android.graphics.Color
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import com.lornelio.colorpicker.utils.ColorPickerUtils
import com.obsavel.libgeneral.EnToolMmkv
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ColorPickerTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        EnToolMmkv.init(app)
    }

    @Test
    fun colourListsComeFromResources() {
        val data = ColorPickerUtils.getColorPickerData(app)
        // Titles come from R.array.colors_titles in order, one color list per title.
        assertEquals(app.resources.getStringArray(R.array.colors_titles).toList(), data.map { it.title })
        data.forEachIndexed { index, bean ->
            assertTrue("list $index is empty", bean.colors.isNotEmpty())
            // air, neon and metal are the gradient lists
            assertEquals(index in listOf(3, 4, 10), bean.colors.all { it.isGradients })
        }
    }

    @Test
    fun historyColoursRoundTrip() {
        ColorPickerUtils.setHistoryColor("#FF0000&&#00FF00")
        // The stored string splits on &&. Of the six slots returned, #FF0000 lands at 0 and
        // #00FF00 at 2, and the rest read #333333.
        assertArrayEquals(
            arrayOf("#FF0000", "#333333", "#00FF00", "#333333", "#333333", "#333333"),
            ColorPickerUtils.getHistoryColors()
        )
    }

    @Test
    fun hexInputIsCheckedBySixDigits() {
        val popup = ColorPickerPopup(app, Color.RED)
        // isMatcher accepts exactly six hex digits in either case and rejects a leading #.
        assertTrue(popup.isMatcher("0a9FfE"))
        assertFalse(popup.isMatcher("#0A9FFE"))
        assertFalse(popup.isMatcher("0A9FF"))
        assertFalse(popup.isMatcher("0A9FFG"))
    }

    @Test
    fun sliderFollowsTheWheelAndSetsBrightness() {
        val view = LayoutInflater.from(app).inflate(R.layout.pop_picker, null)
        val wheel = view.findViewById<ColorWheelView>(R.id.color_wheel_view)!!
        val slider = view.findViewById<BrightnessSliderView>(R.id.brightness_slider_view)!!
        val seen = ArrayList<Int>()
        slider.bind(wheel)
        slider.subscribe { color, _, _ -> seen.add(color) }
        val colour = Color.parseColor("#336699")
        // setColor with true passes the color to the bound slider, which takes it and notifies its
        // subscriber once.
        wheel.setColor(colour, true)
        assertEquals(colour, slider.color)
        assertEquals(listOf(colour), seen)

        // a lift in the middle of the laid-out bar halves the brightness and keeps the hue
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        // Measuring and laying out the view gives the slider a non-zero width and height, which
        // the touch position is computed from.
        view.layout(0, 0, 1080, 1920)
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, slider.width / 2f, slider.height / 2f, 0))
        val hsv = FloatArray(3).also { Color.colorToHSV(slider.color, it) }
        // #336699 has hue 210 and value 0.6. The lift at mid-bar sets the value to about 0.5 and
        // keeps the hue within 2 degrees.
        assertEquals(0.5f, hsv[2], 0.02f)
        assertEquals(210f, hsv[0], 2f)
        assertEquals(slider.color, seen.last())
    }
}
