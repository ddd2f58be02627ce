package com.bumptech.glide.integration.webp_core.decoder

import android.graphics.Bitmap
import android.graphics.Color
import com.bumptech.glide.integration.webp_core.WebpFrameInfo
import com.bumptech.glide.integration.webp_core.WebpImage
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter
import com.bumptech.glide.load.resource.gif.GifBitmapProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer

/**
 * AnimatedWebpDecoder over the decoder stand-in: frames by time and by index.
 */
@RunWith(RobolectricTestRunner::class)
class AnimatedWebpDecoderTest {

    private fun solid(size: Int, color: Int) =
        Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }

    // 4x4 canvas: a full red frame, a blue 2x2 corner cleared after it is shown, a green 2x2 corner
    private val decoder = AnimatedWebpDecoder(
        GifBitmapProvider(BitmapPoolAdapter()),
        WebpImage(
            4, 4,
            listOf(
                WebpFrameInfo(0, 0, 4, 4, 100, false, false),
                WebpFrameInfo(2, 2, 2, 2, 100, true, true),
                WebpFrameInfo(0, 0, 2, 2, 100, true, false)
            ),
            listOf(solid(4, Color.RED), solid(2, Color.BLUE), solid(2, Color.GREEN))
        ),
        ByteBuffer.allocate(0), 1, WebpFrameCacheStrategy(0)
    )

    @Test
    fun framesByTime() {
        assertEquals(300, decoder.duration)
        assertEquals(listOf(0, 0, 1, 2), listOf(0, 100, 150, 300).map { decoder.getFrameByTime(it)!!.index })
        assertNull(decoder.getFrameByTime(301))
        assertNull(decoder.getFrameByIndex(3))
        // the frame carries its own rectangle's size and delay; its bitmap is the whole 4x4 canvas
        val frame = decoder.getFrameByIndex(1)!!
        assertEquals(listOf(2, 2, 100), listOf(frame.width, frame.height, frame.duration))
        assertEquals(listOf(4, 4), listOf(frame.bitmap.width, frame.bitmap.height))
    }
}
