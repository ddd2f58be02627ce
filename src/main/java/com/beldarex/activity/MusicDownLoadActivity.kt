/*
 * A screen that hosts a MusicDownloadFragment for picking music. It reads the editing database and
 * launch options from the Intent extras, clears the shared MusicCompanion results, and adds the
 * fragment. When resultCodeAdd is called, the picked SoundEntity is stored in MusicCompanion and
 * the unchanged database is returned with RESULT_OK. The back key first closes the fragment's
 * music setting dialog if it is showing.
 */
package com.beldarex.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.beldarex.fragment.MusicDownloadFragment
import com.lornelio.colorpicker.R
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity

/**
 * 音乐下载页面
 */
class MusicDownLoadActivity : BaseActivity() {

    private var mMediaDB: MediaDatabase? = null
    private var isExistMusic = false
    private lateinit var musicDownloadFragment: MusicDownloadFragment
    private var mRequestCode = 1
    private var mResultCode = 1

    /**
     * 默认为 pro 模式
     */
    private var editorMode: String = "editor_mode_pro"

    /**
     * 是否从选择音乐跳转过来
     */
    private var fromMusic = false

    /**
     * 是否从相机界面选择音乐
     */
    private var isCamera = false

    /**
     * 是否为点击编辑按钮直接跳转过来
     */
    private var mIsfromclickeditorvideo = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.music_download_activity)
        // A missing extra gives null rather than an exception, and isExistMusic is then false, as
        // it is when soundList is null or empty.
        mMediaDB = intent.getSerializableExtra("serializableMediaData") as MediaDatabase?
        isExistMusic = mMediaDB?.soundList?.isNotEmpty() == true
        // Both codes default to 1 when the extra is absent.
        mRequestCode = intent.getIntExtra("REQUEST_CODE", mRequestCode)
        mResultCode = intent.getIntExtra("RESULT_CODE", mResultCode)
        editorMode = intent.getStringExtra("editor_mode") ?: editorMode
        fromMusic = intent.getBooleanExtra("from_music", false)
        isCamera = intent.getBooleanExtra("isCamera", false)
        mIsfromclickeditorvideo = intent.getBooleanExtra("mIsfromclickeditorvideo", false)
        // Clears results left by an earlier visit, so a caller reading MusicCompanion after a
        // plain back or up sees null.
        MusicCompanion.resultSoundEntity = null
        MusicCompanion.resultSoundList = null

        val bar = findViewById<View>(R.id.toolbar) as Toolbar
        bar.title = resources.getText(R.string.music_download)
        setSupportActionBar(bar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        musicDownloadFragment = MusicDownloadFragment
            .newInstance(0, editorMode, isCamera, fromMusic)
        supportFragmentManager
            .beginTransaction()
            .add(R.id.layout_container, musicDownloadFragment).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * 回调
     */
    fun resultCodeAdd(data: Intent) {
        // Returns the database received in onCreate together with whatever the fragment put into
        // data, and copies the "item" extra into MusicCompanion, so the caller can read the sound
        // from either place.
        data.putExtra("serializableMediaData", mMediaDB)
        MusicCompanion.resultSoundEntity = data.getSerializableExtra("item") as SoundEntity?
        setResult(Activity.RESULT_OK, data)
        finish()
    }

    override fun onBackPressed() {
        val mHelper = musicDownloadFragment.musicSetHelper
        // A null helper or a hidden dialog falls through to the normal back behaviour, which
        // finishes without setting a result.
        if (mHelper != null && mHelper.isShow) {
            mHelper.dismissMusicSettingDialog()
        } else {
            super.onBackPressed()
        }
    }
}
