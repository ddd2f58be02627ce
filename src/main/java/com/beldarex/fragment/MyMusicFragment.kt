/*
 * Lists music from one of three sources and previews the track the user picks. The sources are
 * downloaded materials plus built-in preloads, the device media store, or recent history, each
 * filtered by a search string. getMusicListThread builds a new list on a single-thread pool and
 * hands it back to the main looper through HandlerImpl, where mList is swapped and the adapter
 * refreshed. Every selection path (list click, external audio picker, video pick, video-to-audio
 * result) ends in showAudio. showAudio sends resultCode 1 to handleInteraction, which calls
 * play(). play() starts the AVPlayer and an AudioTimerTask that reports progress every 100 ms and
 * loops or pauses at musicEnd. The player, history helper and handler are created in
 * onAttachContext, and onDestroy stops the timer and releases the player.
 */
package com.beldarex.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager

import com.EditorApp
import com.beldarex.activity.MusicActivity
import com.beldarex.activity.MusicCompanion
import com.beldarex.adapter.LayoutManagerCompact
import com.beldarex.adapter.MyMusicHeaderAdapter
import com.beldarex.adapter.SingleMusicIndexableAdapter
import com.beldarex.db.MusicHistoryHelper
import com.beldarex.gsonentity.MusicInf
import com.beldarex.listener.MyLocalMusicSelectListener
import com.beldarex.manager.VidFileManager
import com.beldarex.music.PlayService
import com.beldarex.tool.EdToast
import com.beldarex.tool.Prefs
import com.beldarex.tool.ThreadUtil
import com.beldarex.utils.DeviceUtil
import com.beldarex.utils.FileUtil
import com.beldarex.utils.KeyboardUtil
import com.beldarex.utils.MD5
import com.beldarex.utils.MusicSetHelper
import com.beldarex.utils.MusicSupportUtil
import com.beldarex.view.indexablerecyclerview.IndexableLayout
import com.lornelio.colorpicker.R
import com.obsavel.libenjoyvideoeditor.util.SystemUtility

import hl.productor.aveditor.avplayer.AVPlayer

import java.io.File
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.util.Timer
import java.util.TimerTask

class MyMusicFragment : BaseFragment(), MusicSetHelper.MusicSetListener, MyLocalMusicSelectListener,
    KeyboardUtil.OnSoftKeyboardChangeListener {
    /**
     * Source selectors for getMusicListThread: 0 is downloaded and preloaded music, 1 is the
     * device media store, 2 is recent history.
     */
    val TYPE_PRELOAD = 0
    val TYPE_LOCAL = TYPE_PRELOAD + 1
    val TYPE_HISTORY = TYPE_PRELOAD + 2

    /**
     * Message codes handled by handleMessage; progress messages use EVENT_MUSIC_PLAY_ING (0), so
     * the three codes never collide.
     */
    protected val SUCCESS = 1
    protected val FAILED = 2
    private var indexableLayout: IndexableLayout? = null
    /**
     * Starts on the media store unless the "type" argument overrides it.
     */
    private var type = TYPE_LOCAL
    /**
     * The list the adapter shows. Loaders replace it on the main thread, and setOtherAppMusicPlay
     * appends picked files to it.
     */
    private var mList = ArrayList<MusicInf>()
    var isKeyboardVisible = false
    private var mediaPlayer: AVPlayer? = null

    /**
     * Used as a set of MD5 hashes of paths, with value 1. Listed local files and appended picks
     * are recorded here, so picking an already known file does not add a second row.
     */
    private val pathMap = HashMap<String, Int>()
    private var dbHelper: MusicHistoryHelper? = null
    private var musicIndexableAdapter: SingleMusicIndexableAdapter? = null
    /**
     * While true, the timer task seeks back to musicStart at musicEnd instead of pausing.
     */
    private var isLoop = true
    var musicSetHelper: MusicSetHelper? = null
    private var mTimer: Timer? = null
    private var mTimerTask: AudioTimerTask? = null
    private var myHandler: Handler? = null
    private var myMusicHeaderAdapter: MyMusicHeaderAdapter? = null
    /**
     * Current filter text; the empty default matches everything, both in the SQL LIKE pattern "%%"
     * and in String.contains("").
     */
    private var searchContext = ""

    private var editor_mode: String? = null
    private var isCamera = false

    private var fromMusic = false

    private var mIsfromclickeditorvideo = false
    private var buyForVideo2Music: Boolean = false
    private var mOnGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    /**
     * Playback window in milliseconds, set by handleInteraction and read by AudioTimerTask and by
     * the prepared listener in play().
     */
    private var musicStart = 0
    private var musicEnd = 0
    /**
     * Set only when onPause paused a playing track, so onResume restarts just that case.
     */
    private var isPlay = false
    override fun setLayoutResId(): Int {
        return R.layout.fragment_my_music
    }

    /**
     * Creates the player, the history database helper and the main-looper handler; onViewCreated
     * passes the player and helper into MusicSetHelper.
     */
    override fun onAttachContext(activity: Activity?) {
        mediaPlayer = AVPlayer(activity)
        dbHelper = MusicHistoryHelper(activity)
        myHandler = HandlerImpl(Looper.getMainLooper(), this)

    }

    /**
     * Copies the newInstance arguments into fields. The soft-keyboard observer is registered only
     * when arguments exist, and onDestroy removes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Falls back to the current type, so a missing key keeps TYPE_LOCAL.
            type = arguments!!.getInt("type", type)
            editor_mode = arguments!!.getString("editor_mode", "editor_mode_pro")
            isCamera = arguments!!.getBoolean("isCamera", false)
            fromMusic = arguments!!.getBoolean("fromMusic", false)
            mIsfromclickeditorvideo =
                arguments!!.getBoolean("mIsfromclickeditorvideo", false)
            mOnGlobalLayoutListener =
                KeyboardUtil.observeSoftKeyboard(activity, this)
        }
    }

    /**
     * Wires the indexed list, its single header and the item click, then starts the first load
     * with a header refresh.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        indexableLayout = view.findViewById(R.id.indexableLayout)

        val layoutManager =
            LayoutManagerCompact.newLinear(context)
        indexableLayout?.setLayoutManager(layoutManager)
        musicIndexableAdapter = SingleMusicIndexableAdapter(context)
        indexableLayout?.setAdapter(musicIndexableAdapter)

        // The header adapter receives a list holding one empty string.
        val bannerList = ArrayList<String>()
        bannerList.add("")
        myMusicHeaderAdapter = MyMusicHeaderAdapter(
            requireActivity(), this, null,
            null, bannerList
        )
        indexableLayout?.addHeaderAdapter(myMusicHeaderAdapter)
        // A row tap first hides the keyboard opened by the search box, then previews the tapped
        // entry.
        musicIndexableAdapter!!
            .setOnItemContentClickListener { v, originalPosition, currentPosition, entity ->
                closeKeyboard(requireActivity(), v)
                showAudio(entity, false)
            }
        getMusicListThread(true)
        musicSetHelper = MusicSetHelper(
            activity, mediaPlayer,
            this, dbHelper, isCamera, fromMusic
        )

    }


    /**
     * 处理列表加载结果与播放进度消息
     */
    private fun handleMessage(msg: Message) {
        // Messages can arrive after the host is finishing; activity is checked for null first
        // because requireActivity() throws when detached.
        if (activity == null || requireActivity().isFinishing) {
            return
        }
        val code = msg.what
        if (code == SUCCESS) {
            try {
                // The loader always puts a Boolean here; a different type would throw
                // ClassCastException, which the catch below absorbs.
                val isRefreshHeader = msg.obj as Boolean
                myMusicHeaderAdapter?.setFocus(isRefreshHeader)
                // An empty result still goes to the adapter so stale rows disappear, and a
                // no-music toast follows.
                if (mList.size == 0) {
                    musicIndexableAdapter?.setDatas(mList)
                    EdToast.showToast(
                        activity?.getString(R.string.nomusic_info),
                        -1, 1
                    )
                } else {
                    musicIndexableAdapter?.setDatas(mList)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (code == FAILED) {
        } else if (code == EVENT_MUSIC_PLAY_ING) {
            if (musicSetHelper != null) {
                musicSetHelper!!.setMusicSeekBarProgress(msg.arg1)
            }
        }
    }

    /**
     * Builds the list for the current type off the main thread. Any exception turns into a FAILED
     * message, which leaves the shown list as it was. isRefreshHeader travels in the SUCCESS
     * message to the header adapter.
     */
    private fun getMusicListThread(isRefreshHeader: Boolean) {
        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit {
            try {
                // Starts as the shown list; each branch below replaces it with a new list. If the
                // history helper is null, the same list is posted back.
                var newList = mList
                if (type == TYPE_PRELOAD) {
                    newList = ArrayList()
                    val dbEntity = EditorApp.app.downloader.downDb
                    val materialList = dbEntity
                        .queryMaterial(7, searchContext)
                    if (materialList != null) {
                        val size = materialList!!.size
                        for (i in 0 until size) {
                            val materialEntity = materialList!![i]
                            val name = materialEntity.material_name
                            val musicArtist = "artist"
                            val musicSongId = "0"
                            val filePath = materialEntity.musicPath
                            // Entries with an empty path or a format MusicSupportUtil rejects are
                            // skipped before any file is opened.
                            if (!TextUtils.isEmpty(filePath)
                                && MusicSupportUtil
                                    .isSupportMusicFormatForPath(filePath)
                            ) {
                                val mp: MediaPlayer?
                                var time = 0
                                try {
                                    // A MediaPlayer is opened only to read the duration in
                                    // milliseconds, then released at once. A null player or any
                                    // exception drops the entry.
                                    mp = MediaPlayer.create(context, Uri.parse(filePath))
                                    if (mp == null) {
                                        continue
                                    } else {
                                        time = mp.duration
                                        mp.release()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()

                                    continue
                                }

                                // 简易模式下只保留带节拍时间戳的音乐
                                if (editor_mode.equals(
                                        "editor_mode_easy",
                                        ignoreCase = true
                                    )
                                ) {
                                    // `or` evaluates both sides; a null or empty timestamp removes
                                    // the entry in easy mode.
                                    if ((materialEntity.music_timeStamp == null) or (materialEntity.music_timeStamp == "")) {
                                        continue
                                    }
                                }

                                var iconPath: String
                                run {
                                    val music = MusicInf()
                                    music.soundId = materialEntity.id
                                    music.name = name
                                    music.artist = musicArtist
                                    music.time = SystemUtility.getTimeMinSecFormt(time)
                                    music.albumArtist = musicArtist
                                    music.express = ""
                                    music.musicName = name
                                    music.musicUser = musicArtist
                                    // The fixed "0" always parses to song id 0.
                                    music.songId = musicSongId.toLong()
                                    music.albumId = 0
                                    music.path = filePath
                                    music.type = false
                                    music.isplay = false
                                    music.musicTimeStamp = materialEntity.music_timeStamp
                                    iconPath = materialEntity.material_icon
                                    music.iconPath = iconPath
                                    newList.add(music)
                                }
                            }
                        }
                    }

                    // Built-in preload music carries an empty timestamp, so it is appended only
                    // outside easy mode, matching the filter above.
                    if (!editor_mode.equals(
                            "editor_mode_easy",
                            ignoreCase = true
                        )
                    ) {
                        newList.addAll(initMusic())
                    }

                } else if (type == TYPE_HISTORY) {
                    if (dbHelper != null) {
                        val list = dbHelper!!
                            .queryRecentHistory(0, 50, editor_mode)
                        newList = list
                    }
                } else if (type == TYPE_LOCAL) {
                    newList = queryMusicFromLocal()
                }
                // Both the post and the message go to the same main-looper queue in this order. As
                // a result, mList already holds the new list when handleMessage processes SUCCESS.
                val loadedList = newList
                myHandler?.post { mList = loadedList }
                val msg = Message()
                msg.what = SUCCESS
                msg.obj = isRefreshHeader
                myHandler?.sendMessage(msg)
            } catch (e: Exception) {
                e.printStackTrace()
                // FAILED has an empty branch in handleMessage, so the previous list stays on
                // screen.
                myHandler?.sendEmptyMessage(FAILED)
            }
        }
    }

    /**
     * Turns the app's preload map into MusicInf entries. An entry must have isShow "1" and a
     * musicName containing searchContext, with case-sensitive matching. Entries tagged lang "zh"
     * are dropped unless the app language starts with "zh": with language "en" such an entry is
     * skipped, with "zh-CN" it is kept.
     */
    private fun initMusic(): ArrayList<MusicInf> {
        val musics = ArrayList<MusicInf>()
        val musicPreloadMap = EditorApp.app.getMusicPreloadAllMap()
        var isFlag = false
        for (key in musicPreloadMap.keys) {
            val musicMap = musicPreloadMap!![key]
            if (musicMap != null && !musicMap.isEmpty()
                && musicMap["isShow"] == "1" && !(!EditorApp.app.language.startsWith("zh") && musicMap["lang"] == "zh")
            ) {
                if ((musicMap["musicName"] ?: "").contains(searchContext)) {
                    val fileName = musicMap["fileName"]
                    val fileSavePath = VidFileManager.getMusicPreloadDir() + fileName
                    // 预置音乐文件缺失时重新释放到存储
                    if (!isFlag) {
                        val file = File(fileSavePath)
                        if (!file.exists()) {
                            isFlag = true
                            // Clears the saved-raw flag for the current version code before asking
                            // the app to write the raw material to storage again.
                            Prefs.setIsSaveMusicThemeRawFlag(
                                false, DeviceUtil.getCurAppVerCode()
                            )
                            EditorApp.app.saveMaterialRawToSd(false, true)
                        }
                    }

                    val info = MusicInf()
                    info.name = musicMap["musicName"] ?: ""
                    info.artist = musicMap["artist"]
                    // Duration is stored as a millisecond string. A non-numeric value throws
                    // NumberFormatException, which the caller's try turns into a FAILED message.
                    info.time = SystemUtility.getTimeMinSecFormt(musicMap["duration"]?.toInt() ?: 0)
                    info.albumArtist = ""
                    info.express = musicMap["musicName"] ?: ""
                    info.musicName = fileName
                    info.musicUser = musicMap["artist"]
                    info.songId = musicMap["songId"]?.toLong() ?: 0L
                    info.albumId = 0
                    info.path = fileSavePath
                    info.type = false
                    info.isplay = false
                    info.musicTimeStamp = ""
                    musics.add(info)
                }
            }
        }

        return musics
    }


    /**
     * Queries the media store for titles containing the search text, newest modified first. Only
     * rows getFromOtherApp marks FILE_FORMAT_LEN_OK are kept. An exception returns whatever was
     * collected so far, and the cursor is closed in finally either way.
     */
    private fun queryMusicFromLocal(): ArrayList<MusicInf> {
        val musics = ArrayList<MusicInf>()

        var audioCursor: Cursor? = null
        try {
            val where = "title like ?"
            val likeStr =
                arrayOf("%$searchContext%")
            audioCursor = requireContext().contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                where,
                likeStr,
                "date_modified DESC"
            )
            // A null cursor makes `!!` throw; the catch below then yields an empty list.
            val count = audioCursor!!.getCount()
            for (i in 0 until count) {
                audioCursor.moveToNext()
                val info = getFromOtherApp(audioCursor, true)
                if (info.fileState == FILE_FORMAT_LEN_OK) {

                    // Records the path so a later external pick of the same file is not appended
                    // again.
                    val md5 = MD5.toMD5(info.path)
                    if (!pathMap.containsKey(md5)) {
                        pathMap[md5] = 1
                    }
                    musics.add(info)

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (audioCursor != null && !audioCursor.isClosed) {
                audioCursor.close()
            }
        }
        return musics
    }

    /**
     * Classifies one cursor row and fills a MusicInf. Checks run in this order: no _data column, a
     * path shorter than 5 characters, the app's own background file or a zero-size file, an
     * unsupported format, then a duration under 1000 ms. Each failure returns early with its
     * state. A passing row leaves fileState at MusicInf's default, which callers compare with
     * FILE_FORMAT_LEN_OK.
     */
    private fun getFromOtherApp(musicCursor: Cursor, isLocal: Boolean): MusicInf {
        val musicInf = MusicInf()
        try {
            if (musicCursor.columnCount <= 0 || musicCursor
                    .getColumnIndex("_data") == -1
            ) {
                musicInf
                    .fileState = FILE_FORMAT_ERROR
                return musicInf
            }
            val path = musicCursor.getString(musicCursor
                .getColumnIndex("_data"))
            if (path == null || path.length < 5) {
                musicInf
                    .fileState = FILE_FORMAT_ERROR
                return musicInf
            }
            // The file name after the last "/" is the fallback title when the row has no title
            // column.
            val fileName = path.substring(path.lastIndexOf("/") + 1)
            var musicName = fileName
            var musicArtist: String? = requireContext().getString(R.string.no_artist)
            var time = 0
            var musicSongId: Long = 0
            var musicAlbumId: Long = 0
            if (musicCursor.getColumnIndex("title") != -1) {
                musicName = musicCursor.getString(musicCursor
                    .getColumnIndex("title"))
            }
            if (musicCursor.getColumnIndex("artist") != -1) {
                musicArtist = musicCursor
                    .getString(musicCursor.getColumnIndex("artist"))
            }
            if (musicCursor.getColumnIndex("duration") != -1) {
                time = musicCursor
                    .getInt(musicCursor.getColumnIndex("duration"))
            }

            if (musicCursor.getColumnIndex("_id") != -1) {
                musicSongId = musicCursor
                    .getLong(musicCursor.getColumnIndex("_id"))
            }
            if (musicCursor.getColumnIndex("album_id") != -1) {
                musicAlbumId = musicCursor
                    .getLong(musicCursor.getColumnIndex("album_id"))
            }

            // The media store reports "<unknown>" for missing artists; both that and null become
            // the localized no-artist text.
            if (musicArtist == null || musicArtist == "<unknown>") {
                musicArtist = getString(R.string.no_artist)
            }

            // A path such as ".../videoShowBgMusic.mp3" matches the suffix built from its own
            // extension and is rejected, as is any file of size 0.
            if (path.endsWith(
                            "videoShowBgMusic" + "." + FileUtil.getExtensionName(path)
                        ) || FileUtil
                    .getFileSize(path) == 0L
            ) {
                musicInf.fileState = FILE_FORMAT_ERROR
                return musicInf
            }
            musicInf.name = musicName
            // `&&` binds tighter than `||`. Any unsupported path fails, and the extra
            // isSupportMusicFormatVideoReal check applies only when isLocal is false, as it is for
            // rows from other apps.
            if (!MusicSupportUtil.isSupportMusicFormatForPath(path) || !isLocal
                && !MusicSupportUtil.isSupportMusicFormatVideoReal(path)
            ) {
                musicInf
                    .fileState = FILE_UNKNOWN_ERROR
                return musicInf
            }
            // time is in milliseconds: 999 gives FILE_LEN_SHORT, 1000 passes.
            if (time < 1000) {
                musicInf.fileState = FILE_LEN_SHORT
                return musicInf
            }
            musicInf.artist = musicArtist
            musicInf.time = SystemUtility.getTimeMinSecFormt(time)
            musicInf.duration = time
            musicInf.albumArtist = musicArtist
            musicInf.express = ""
            musicInf.musicName = musicName
            musicInf.musicUser = musicArtist
            musicInf.songId = musicSongId
            musicInf.albumId = musicAlbumId
            musicInf.path = path
            musicInf.type = false
            musicInf.isplay = false
            return musicInf
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Reached only after an exception above.
        musicInf.fileState = FILE_UNKNOWN_ERROR
        return musicInf
    }

    /**
     * 解析其他应用选择的音频文件
     */
    fun getMusicFile(uri: Uri?): MusicInf? {
        try {
            var musicInf = MusicInf()
            if (uri == null) {
                musicInf.fileState = FILE_CURSOR_ERROR
                return musicInf
            }
            // Document URIs are resolved to a filesystem path. Their state depends only on the two
            // format checks, so length is never checked here.
            if (DocumentsContract.isDocumentUri(activity, uri)) {
                val realPath = FileUtil.getLocalPathByUri(
                    activity,
                    uri, FileUtil.FileType.Audio
                )
                if (TextUtils.isEmpty(realPath)) {
                    return null
                }
                val i = realPath.lastIndexOf("/")
                if (i < 0) {
                    return null
                }
                // The name starts after the last slash; "/sdcard/a/b.mp3" gives
                // "b.mp3". Duration is not read on this path and stays 0.
                val fileName = realPath.substring(i + 1)
                if (fileName.isNotEmpty()) musicInf.name = realPath.substring(i + 1)
                musicInf.artist = getString(R.string.no_artist)
                musicInf.time = SystemUtility.getTimeMinSecFormt(0)
                musicInf.duration = 0
                musicInf.albumArtist = ""
                musicInf.express = ""
                musicInf.musicName = realPath.substring(i + 1)
                musicInf.musicUser = getString(R.string.no_artist)
                musicInf.songId = 0L
                musicInf.albumId = 0
                musicInf.path = realPath
                musicInf.type = false
                musicInf.isplay = false
                if (MusicSupportUtil.isSupportMusicFormatForPath(realPath)
                    && MusicSupportUtil.isSupportMusicFormatVideoReal(realPath)
                ) {
                    musicInf.fileState = FILE_FORMAT_LEN_OK
                } else {
                    musicInf.fileState = FILE_FORMAT_ERROR
                }

            } else {
                if (uri.toString().contains("file://")) {
                    val realPath = uri.toString().split("file://".toRegex())
                        .toTypedArray()[1]
                    val s = URLDecoder.decode(realPath)
                    val i = s.lastIndexOf("/")
                    if (i < 0) {
                        return null
                    }
                    val fileName = s.substring(i + 1)
                    if (fileName.isNotEmpty()) musicInf.name = s.substring(i + 1)
                    musicInf.artist = requireContext().getString(R.string.no_artist)
                    musicInf.time = SystemUtility.getTimeMinSecFormt(0)
                    musicInf.duration = 0
                    musicInf.albumArtist = ""
                    musicInf.express = ""
                    musicInf.musicName = s.substring(i + 1)
                    musicInf.musicUser = requireContext().getString(R.string.no_artist)
                    musicInf.songId = 0L
                    musicInf.albumId = 0
                    musicInf.path = s
                    musicInf.type = false
                    musicInf.isplay = false
                    if (MusicSupportUtil.isSupportMusicFormatForPath(s)
                        && MusicSupportUtil.isSupportMusicFormatVideoReal(s)
                    ) {
                        musicInf.fileState = FILE_FORMAT_LEN_OK
                    } else {
                        musicInf.fileState = FILE_FORMAT_ERROR
                    }
                } else {
                    // Other URIs are queried and their first row is classified with isLocal false.
                    // With no rows, musicInf stays the fresh object with an empty name, which the
                    // fallback below catches.
                    var mAudioCursor: Cursor? = null
                    try {
                        mAudioCursor = requireContext().contentResolver
                            .query(uri, null, null, null, "title")
                        if (mAudioCursor!!.count > 0) {
                            mAudioCursor.moveToFirst()
                            musicInf = getFromOtherApp(mAudioCursor, false)
                        }
                    } catch (e: Exception) {
                        musicInf.fileState = FILE_CURSOR_ERROR
                        e.printStackTrace()
                    } finally {
                        if (mAudioCursor != null && !mAudioCursor.isClosed) {
                            mAudioCursor.close()
                        }
                    }
                }
            }
            // A second attempt for results that failed and have no name. The path is resolved
            // again through FileUtil, and the entry is upgraded to FILE_FORMAT_LEN_OK only if the
            // file exists and passes both format checks.
            if (musicInf.fileState != FILE_FORMAT_LEN_OK
                && TextUtils.isEmpty(musicInf.name)
            ) {
                val s = FileUtil.getLocalPathByUri(context, uri, FileUtil.FileType.Audio)
                if (FileUtil.isExistFile(s)) {
                    if (MusicSupportUtil.isSupportMusicFormatForPath(s)
                        && MusicSupportUtil.isSupportMusicFormatVideoReal(s)
                    ) {
                        musicInf.name = s.substring(s.lastIndexOf("/") + 1)
                        musicInf.artist = requireContext().getString(R.string.no_artist)
                        musicInf.time = SystemUtility.getTimeMinSecFormt(0)
                        musicInf.duration = 0
                        musicInf.albumArtist = ""
                        musicInf.express = ""
                        musicInf.musicName = musicInf.name
                        musicInf.musicUser = requireContext().getString(R.string.no_artist)
                        musicInf.songId = 0L
                        musicInf.albumId = 0
                        musicInf.path = s
                        musicInf.type = false
                        musicInf.isplay = false
                        musicInf.fileState = FILE_FORMAT_LEN_OK
                    }
                }
            }
            return musicInf
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * 从视频选择音频返回
     */
    private fun onVideoToAudioResult(data: Intent) {
        // Builds a minimal entry from the extras; the Long duration is narrowed to Int. The entry
        // is shown in the video variant of the panel.
        val musicInf = MusicInf()
        musicInf.path = data.getStringExtra("path")
        musicInf.duration = data.getLongExtra("duration", 0).toInt()
        musicInf.name = data.getStringExtra("name")
        musicInf.songId = 0L
        showAudio(musicInf, true)
    }

    /**
     * 设置其他应用音频播放
     */
    private fun setOtherAppMusicPlay(musicInf: MusicInf?) {
        if (musicInf == null) {
            return
        }
        when (musicInf.fileState) {
            FILE_FORMAT_ERROR -> {
                EdToast.showToast(
                    R.string.unsupport_audio_format,
                    -1, 1
                )
                return
            }
            FILE_LEN_SHORT -> {
                EdToast.showToast(
                    R.string.music_time_short,
                    -1, 1
                )
                return
            }
            // Unlike the other failure toasts, this one uses the two-argument showToast overload.
            FILE_CURSOR_ERROR -> {
                EdToast.showToast(
                    R.string.unsupport_audio_format,
                    0
                )
                return
            }
            FILE_UNKNOWN_ERROR -> {
                EdToast.showToast(
                    R.string.unsupport_audio_format,
                    -1, 1
                )
                return
            }
            else -> {
            }
        }
        // Hashing the path gives the same key that queryMusicFromLocal stored, so a file already
        // in the local list is only previewed.
        val md5 = MD5.toMD5(musicInf.path)
        if (!pathMap.containsKey(md5)) {
            pathMap[md5] = 1
            mList.add(musicInf)
            musicIndexableAdapter?.setDatas(mList)
        }
        showAudio(musicInf, false)
    }

    /**
     * 关闭软键盘
     */
    private fun closeKeyboard(mContext: Context, view: View) {
        val imm = mContext
            .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * 音频的选择面板效果
     */
    fun showAudio(musicInf: MusicInf?, showForVideo: Boolean = false) {
        if (musicInf == null) {
            return
        }
        try {
            // 停止服务中正在播放的音乐
            val taskIntent = Intent("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE")
            taskIntent.setClass(requireContext(), PlayService::class.java)
            requireContext().startService(taskIntent)

            val intent = Intent()
            intent.putExtra("item", musicInf)
            // The intent has no music_start or music_end extras, so handleInteraction uses 0 and
            // the end parsed from musicInf.time.
            handleInteraction(0, 1, intent)

            if (musicSetHelper != null) {
                musicSetHelper!!.setMusicInf(musicInf, editor_mode)
                musicSetHelper!!.setMediaPlayer(mediaPlayer)

                if (showForVideo) {
                    musicSetHelper!!.showForVideo()
                } else {
                    musicSetHelper!!.show()
                }
            }
        } catch (ex: Exception) {

        }

    }

    /**
     * Parses an "mm:ss.f" string into milliseconds: minutes*60 plus seconds, times 1000, plus the
     * fraction digits times 100. For example, "02:05.3" gives (2*60+5)*1000 + 3*100 = 125300. A
     * time without a fraction, such as "02:05", indexes past the split inside the try, so the
     * result is 0.
     */
    private fun getMusicDuration(time: String?): Int {
        if (time == null) {
            return 0
        }
        val timeArr = time.split(":".toRegex())
        val rightTimeArr = timeArr[1].split("\\.".toRegex())
        var musicDuration = 0
        try {//01:11.63
            musicDuration =
                ((timeArr[0].toInt() * 60 + rightTimeArr[0].toInt()) * 1000
                        + rightTimeArr[1].toInt() * 100)
        } catch (x: Exception) {
            x.printStackTrace()
        }

        return musicDuration
    }

    /**
     * Loads the path into the shared AVPlayer and prepares it asynchronously. The prepared
     * listener starts playback and sets musicEnd to the full duration when no end was given.
     * Volume and looping are applied after prepareAsync is called. Errors are only logged, and the
     * timer is still restarted.
     */
    private fun play(path: String?) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
                mediaPlayer!!.setDataSource(path)
                mediaPlayer!!
                    .setOnPreparedListener { mp ->
                        mediaPlayer!!.start()
                        if (musicEnd == 0) {
                            musicEnd = mediaPlayer!!.getDuration()
                        }
                    }
                mediaPlayer!!.prepareAsync()
                mediaPlayer!!.setVolume(1f, 1f)
                mediaPlayer!!.setLooping(isLoop)
            }
        } catch (e: Exception) {
            try {
                e.printStackTrace()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }

        }

        // Only one AudioTimerTask runs at a time: the previous one is cancelled before a new one
        // is scheduled with no delay and a 100 ms period.
        try {
            if (mTimer == null) {
                // A daemon timer thread, so it never keeps the process alive.
                mTimer = Timer(true)
            }
            mTimer!!.purge()
            if (mTimerTask != null) {
                mTimerTask!!.cancel()
                mTimerTask = null
            }
            mTimerTask = AudioTimerTask()
            mTimer!!.schedule(mTimerTask, 0, REFRESH_PLAY_STATE_TIME)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 接收 MusicSetHelper 音乐设置的切割、滚动条拉动 的数据
     */
    override fun handleInteraction(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (resultCode) {
            1//播放
            -> if (data != null) {
                // With music_end missing, the end comes from the item's time string. For example,
                // "02:05.3" gives 125300 ms. When that parse yields 0, the prepared listener in
                // play() fills in the full duration instead.
                var info: MusicInf? = data
                    .getSerializableExtra("item") as MusicInf?

                musicStart = data.getIntExtra("music_start", 0)
                musicEnd = data.getIntExtra("music_end",
                    getMusicDuration(info?.time))
                play(info?.path)
            }
            2//底部操作
            -> {
                if (data == null) {
                    return false
                }

                // Forwarded only when the host is MusicActivity; for other hosts the data is
                // dropped and true is still returned.
                if (requireActivity() is MusicActivity) {
                    (requireActivity() as MusicActivity).resultCodeAdd(data)
                }
            }
            3//滚动条变化
            ->
                if (data != null) {
                    // Both extras default to 0; AudioTimerTask uses the new window on its next
                    // tick.
                    musicStart = data.getIntExtra("music_start", 0)
                    musicEnd = data.getIntExtra("music_end", 0)
                }
            else -> {
            }
        }
        return true
    }

    override fun setVideosMuteState() {
    }

    override fun cancelMusic() {

    }

    /**
     * Cancels the pending task and the timer itself; mTimer keeps its reference afterwards.
     */
    private fun stopTimer() {
        if (mTimer != null) {
            mTimer!!.purge()
            if (mTimerTask != null) {
                mTimerTask!!.cancel()
                mTimerTask = null
            }
            mTimer!!.cancel()
        }
    }

    /**
     * 执行播放器定时操作
     */
    private inner class AudioTimerTask : TimerTask() {
        override fun run() {
            try {
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    val msg = Message()
                    msg.what = EVENT_MUSIC_PLAY_ING
                    msg.arg1 = mediaPlayer!!.getCurrentPosition()
                    // handleMessage reads only arg1; the duration in arg2 is not used there.
                    msg.arg2 = mediaPlayer!!.getDuration()
                    myHandler?.sendMessage(msg)
                    if (mediaPlayer!!.getCurrentPosition() >= musicEnd) {
                        if (isLoop) {
                            mediaPlayer!!.seekTo(musicStart.toLong())
                        } else {
                            mediaPlayer!!.pause()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Dispatches main-looper messages to the fragment through a WeakReference. A queued message
     * therefore does not keep a destroyed fragment reachable, and messages are dropped once it has
     * been collected.
     */
    private class HandlerImpl internal constructor(looper: Looper, fragment: MyMusicFragment) :
        Handler(looper) {
        private val fragmentWeakReference: WeakReference<MyMusicFragment>

        init {
            fragmentWeakReference = WeakReference(fragment)
        }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (fragmentWeakReference.get() != null) {
                val fragment = fragmentWeakReference.get()
                fragment?.handleMessage(msg)
            }
        }
    }

    /**
     * Teardown order: drop the keyboard observer, clear queued messages so no late load result
     * reaches the views, drop the helper, stop the timer, and release the player on the
     * single-thread pool. The player is captured in a local val so the background task holds that
     * exact instance. The shared MusicCompanion selection state is reset last.
     */
    override fun onDestroy() {
        super.onDestroy()
        KeyboardUtil.removeSoftKeyboardObserver(activity, mOnGlobalLayoutListener)
        if (myHandler != null) {
            myHandler!!.removeCallbacksAndMessages(null)
        }

        musicSetHelper = null
        stopTimer()
        val player = mediaPlayer
        if (player != null) {
            ThreadUtil.getThreadPool(
                ThreadUtil.TYPE_SINGLE
            ).submit {
                try {
                    player.stop()
                    player.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        MusicCompanion.recordMusicInf = null
        MusicCompanion.setSelectFileAudio(false)
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handled whatever resultCode is, so a cancelled pick still sets the select-file flag. The
        // parsed result is stored in MusicCompanion and then previewed.
        if (requestCode == REQ_EXTRA_MUSIC) {
            MusicCompanion.setSelectFileAudio(true)
            if (data != null) {
                MusicCompanion.recordMusicInf = getMusicFile(data.data)
                setOtherAppMusicPlay(MusicCompanion.recordMusicInf)
            }
        } else if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                onVideoToAudioResult(data)
            }
        } else if (requestCode == REQ_PIC_IN_VIDEO_MUSIC) {
            if (data != null) {
                // The picked video's name runs from after the last "/" to before the last ".":
                // "/sdcard/DCIM/clip.mp4" becomes "clip". It opens the video variant of the panel.
                val filePath = FileUtil.getLocalPathByUri(
                    activity,
                    data.data, FileUtil.FileType.Video
                )
                if (!TextUtils.isEmpty(filePath)) {
                    val mi = MusicInf()
                    mi.path = filePath
                    mi.name = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.lastIndexOf("."))
                    mi.songId = 0L
                    showAudio(mi, true)
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()
        try {
            // Resumes only playback that onPause itself paused, then clears the mark.
            if (mediaPlayer != null && isPlay) {
                mediaPlayer!!.start()
                isPlay = false
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onPause() {
        super.onPause()
        try {
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                mediaPlayer!!.pause()
                isPlay = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Opens a system picker for any video; the result arrives under REQ_PIC_IN_VIDEO_MUSIC.
     */
    override fun extractAudioFromVideoClick() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "video/*"
        this.startActivityForResult(intent, REQ_PIC_IN_VIDEO_MUSIC)
    }

    override fun extraMusicClick() {
        // Clears the previous external pick before opening the audio picker.
        MusicCompanion.recordMusicInf = null

        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        startActivityForResult(intent, REQ_EXTRA_MUSIC)
    }

    /**
     * Every text change reloads the current source without refreshing the header.
     */
    override fun afterTextChanged(keywords: String) {
        this.searchContext = keywords
        getMusicListThread(false)
    }

    override fun editorAction(actionId: Int, keywords: String) {
        // Only the search action reloads; other IME actions are ignored.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {//按键了
            this.searchContext = keywords
            getMusicListThread(false)
        }
    }

    /**
     * Switching source reloads with a header refresh.
     */
    override fun localMusicClick() {
        type = TYPE_LOCAL
        getMusicListThread(true)
    }

    override fun historyMusicClick() {
        type = TYPE_HISTORY
        getMusicListThread(true)
    }

    override fun showMusicAudio(info: MusicInf?) {
        showAudio(info, false)
    }

    override fun onSoftKeyBoardChange(softKeyboardHeight: Int, visible: Boolean) {
        isKeyboardVisible = visible
        // The side index bar is hidden while the soft keyboard is up and shown again when it
        // closes.
        if (visible) {
            indexableLayout?.setIndexBarVisibility(false)
        } else {
            indexableLayout?.setIndexBarVisibility(true)
        }
    }

    companion object {
        /**
         * REFRESH_PLAY_STATE_TIME is the timer period in ms. FILE_* are the states set by
         * getFromOtherApp and getMusicFile. REQ_* are the request codes matched in
         * onActivityResult.
         */
        private val REFRESH_PLAY_STATE_TIME: Long = 100
        private val FILE_FORMAT_LEN_OK = 0
        private val FILE_FORMAT_ERROR = 1
        private val FILE_LEN_SHORT = 2
        private val FILE_CURSOR_ERROR = 3
        private val FILE_UNKNOWN_ERROR = 4
        private val EVENT_MUSIC_PLAY_ING = 0
        private val REQ_EXTRA_MUSIC = 1002
        private val REQ_PIC_IN_VIDEO_MUSIC = 1004

        /**
         * Packs the arguments under the same keys that onCreate reads back.
         */
        @JvmStatic
        fun newInstance(
            type: Int, editor_mode: String?,
            isCamera: Boolean, fromMusic: Boolean, mIsfromclickeditorvideo: Boolean
        ): MyMusicFragment {
            val fragment = MyMusicFragment()
            val args = Bundle()
            args.putInt("type", type)
            args.putString("editor_mode", editor_mode)
            args.putBoolean("isCamera", isCamera)
            args.putBoolean("fromMusic", fromMusic)
            args.putBoolean("mIsfromclickeditorvideo", mIsfromclickeditorvideo)
            fragment.arguments = args
            return fragment
        }
    }
}
