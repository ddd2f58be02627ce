package com.sysalor.dazhi.mvvm.ui.view.video

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.net.Uri
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

/**
 * Plays one looping video (a tutorial clip) with MediaPlayer on a TextureView, keeping the clip's
 * aspect ratio. The player is made once both the uri and the surface are there; start() may come
 * earlier and takes effect when the clip is prepared.
 */
class TextureVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener {

    private var mediaPlayer: MediaPlayer? = null
    private var surface: Surface? = null
    private var uri: Uri? = null
    private var prepared = false
    private var muted = false

    /**
     * Whether playback was asked for by start(); pause() keeps it, so resume() goes on.
     */
    private var targetPlaying = false

    private var videoWidth = 0
    private var videoHeight = 0

    init {
        surfaceTextureListener = this
    }

    fun setVideoURI(uri: Uri) {
        this.uri = uri
        openVideo()
    }

    fun mute() {
        muted = true
        mediaPlayer?.setVolume(0f, 0f)
    }

    fun start() {
        targetPlaying = true
        if (prepared) {
            mediaPlayer?.start()
        }
    }

    fun pause() {
        if (prepared && mediaPlayer?.isPlaying == true) {
            mediaPlayer?.pause()
        }
    }

    /**
     * Goes on after pause() if playback had been started.
     */
    fun resume() {
        if (targetPlaying && prepared && mediaPlayer?.isPlaying == false) {
            mediaPlayer?.start()
        }
    }

    /**
     * Stops and releases the player.
     */
    fun stop() {
        targetPlaying = false
        release()
    }

    private fun openVideo() {
        val uri = uri ?: return
        val surface = surface ?: return
        release()
        try {
            val player = MediaPlayer()
            mediaPlayer = player
            player.setDataSource(context, uri)
            player.setSurface(surface)
            player.isLooping = true
            player.setOnVideoSizeChangedListener { _, width, height ->
                videoWidth = width
                videoHeight = height
                requestLayout()
            }
            player.setOnPreparedListener {
                prepared = true
                if (muted) {
                    it.setVolume(0f, 0f)
                }
                if (targetPlaying) {
                    it.start()
                }
            }
            player.setOnErrorListener { _, _, _ ->
                release()
                true
            }
            player.prepareAsync()
        } catch (e: Throwable) {
            e.printStackTrace()
            release()
        }
    }

    private fun release() {
        prepared = false
        mediaPlayer?.let {
            try {
                it.reset()
                it.release()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
        mediaPlayer = null
    }

    /**
     * Fits the clip inside the space given, keeping its aspect ratio.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var width = getDefaultSize(videoWidth, widthMeasureSpec)
        var height = getDefaultSize(videoHeight, heightMeasureSpec)
        if (videoWidth > 0 && videoHeight > 0) {
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight
            }
        }
        setMeasuredDimension(width, height)
    }

    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(surfaceTexture)
        openVideo()
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        release()
        surface?.release()
        surface = null
        return true
    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {
    }
}
