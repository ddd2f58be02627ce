/*
 * Checks the face count and flag that FaceUtil.detect gives for two generated bitmaps. The test
 * thread starts the detection in the background and pumps the main looper itself until the result
 * arrives.
 */
package com.sysalor.dazhi.gallery.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Looper
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FaceUtilTest {

    /** The gallery's face count: 1 opens the chooser, 0 the no-face tips (the flag picks the text). */
    @OptIn(DelicateCoroutinesApi::class, ExperimentalCoroutinesApi::class)
    private fun detect(bitmap: Bitmap): Pair<Int, Boolean> {
        // The call is started on GlobalScope so the test thread stays free to pump the main looper
        // below; blocking here would stall the thread the detector needs.
        val answer = GlobalScope.async { FaceUtil.detect(bitmap) }
        val end = System.currentTimeMillis() + 10_000
        while (!answer.isCompleted) {
            // check throws IllegalStateException after ten seconds, so a detector that never
            // answers fails the test instead of hanging it.
            check(System.currentTimeMillis() < end) { "timed out waiting for the face check" }
            // The detector's listeners run on the main thread.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // getCompleted returns the pair, or rethrows whatever exception the detection failed with.
        return answer.getCompleted()
    }

    @Test
    fun aPortraitHasOneFaceAndAFlatPictureNone() {
        val flat = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        // The copy is mutable, so Canvas can draw on it while flat stays plain white.
        val portrait = flat.copy(Bitmap.Config.ARGB_8888, true)
        // A 60x100 block of one dark colour fills the middle of the 120x160 picture; the detector
        // is expected to count it as one face.
        Canvas(portrait).drawRect(30f, 30f, 90f, 130f, Paint().apply { color = Color.rgb(90, 60, 40) })

        assertEquals(1 to true, detect(portrait))
        assertEquals(0 to false, detect(flat))
    }
}
