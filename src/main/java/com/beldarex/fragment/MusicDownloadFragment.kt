/*
 * Lists music the user can pick, plays a preview of the chosen track and hands it to
 * MusicSetHelper for range selection. getMusicListThread builds the list on a worker thread:
 * MediaStore audio when type is 1, otherwise downloaded materials plus preloaded music. It then
 * posts SUCCESS to a main-looper handler, which gives mList to the adapter. Choosing a track goes
 * through showAudio into handleInteraction, whose play call starts the shared AVPlayer and a 100
 * ms timer that reports progress to the seek bar and keeps playback between musicStart and
 * musicEnd. Tracks picked from other apps are checked by getMusicFile and getFromOtherApp, and
 * pathMap stops the same path being listed twice.
 */
package com.beldarex.fragment

import android.app.Activity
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
import android.view.inputmethod.EditorInfo

import androidx.recyclerview.widget.RecyclerView

import com.EditorApp
import com.beldarex.activity.MusicCompanion
import com.beldarex.activity.MusicDownLoadActivity
import com.beldarex.adapter.MyMusicAdapter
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
import com.beldarex.utils.MD5
import com.beldarex.utils.MusicSetHelper
import com.beldarex.utils.MusicSupportUtil
import com.lornelio.colorpicker.R
import com.obsavel.libenjoyvideoeditor.util.SystemUtility
import com.obsavel.videoeditor.decoration.MarginItemDecoration

import hl.productor.aveditor.avplayer.AVPlayer

import java.io.File
import java.lang.ref.WeakReference
import java.net.URLDecoder
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.JvmStatic

class MusicDownloadFragment : BaseFragment(), MusicSetHelper.MusicSetListener,
    MyLocalMusicSelectListener {
    /**
     * Set from the "type" argument in onCreate; getMusicListThread reads it to choose between the
     * MediaStore query and the downloaded-plus-preloaded list, and the adapter gets the same
     * value.
     */
    private var type = 1//1,本地音乐类型 2下载的音乐类型
    /**
     * Used as a substring filter by every source: a LIKE pattern for MediaStore, a contains check
     * for preloaded names, and a query argument for downloaded materials.
     */
    private var searchContext = ""//搜索的文字
    private var adapter: MyMusicAdapter? = null
    /**
     * Replaced as a whole by each list load, and appended to by setOtherAppMusicPlay when a new
     * external track is accepted.
     */
    private var mList = ArrayList<MusicInf>()

    private var myHandler: Handler? = null

    private var dbHelper: MusicHistoryHelper? = null
    /**
     * One player is shared by the preview, the progress timer and MusicSetHelper. onDestroy
     * releases it on a worker thread.
     */
    private var mediaPlayer: AVPlayer? = null
    private var isLoop = true
    private var isCamera = false
    /**
     * Set only by onPause when it actually paused playback, so onResume restarts only what the
     * lifecycle stopped.
     */
    private var isPlay = false       // 页面状态 当前是否切换到后台
    private var mTimer: Timer? = null
    private var editorMode: String? = null // 使用的模式 pro/easy
    private var mTimerTask: AudioTimerTask? = null
    /**
     * Used as a set of MD5 hashes of file paths. The values are always 1. It is filled by the
     * local query and checked before adding external picks, so a path already listed is not added
     * again.
     */
    private var pathMap = HashMap<String,Int>()
    /**
     * Both values are in milliseconds. AudioTimerTask seeks back to musicStart or pauses once the
     * position reaches musicEnd.
     */
    private var musicStart = 0 //新增起始播放位置
    private var musicEnd = 0  //新增播放结束位置
    private var buyForVideo2Music = false
    private var fromMusic = false

    companion object {
        @JvmStatic
        fun newInstance(type: Int, editor_mode: String?, isCamera: Boolean, fromMusic: Boolean): MusicDownloadFragment {
            val fragment = MusicDownloadFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putString("editor_mode", editor_mode)
            bundle.putBoolean("isCamera", isCamera)
            bundle.putBoolean("fromMusic", fromMusic)
            fragment.arguments = bundle
            return fragment
        }

        private const val REFRESH_PLAY_STATE_TIME = 100L //刷新进度时间100毫秒
        private const val EVENT_MUSIC_PLAY_ING = 0
        /**
         * The handler message codes (EVENT_MUSIC_PLAY_ING, SUCCESS, FAILED) share values with the
         * file-state codes below. For example, SUCCESS and FILE_FORMAT_ERROR are both 1. They are
         * only ever compared in separate when blocks, so the two sets never meet.
         */
        private const val FAILED = 0x02
        private const val SUCCESS = 0x01
        private const val FILE_FORMAT_ERROR = 0x01
        private const val FILE_LEN_SHORT = 0x02
        private const val FILE_CURSOR_ERROR = 0x03
        private const val FILE_UNKNOWN_ERROR = 0x04
        /**
         * A file state of 0 means the track passed every check. Only tracks in this state are
         * listed or played.
         */
        private const val FILE_FORMAT_LEN_OK = 0
    }

    /**
     * Keeps only a weak reference to the fragment, so messages still queued from the timer thread
     * or the loader do not keep a destroyed fragment alive. Messages that arrive after collection
     * are dropped.
     */
    private class HandlerImpl(looper: Looper, fragment: MusicDownloadFragment) :
        Handler(looper) {
        private val fragmentWeakReference: WeakReference<MusicDownloadFragment>
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (fragmentWeakReference.get() != null) {
                val fragment = fragmentWeakReference.get()
                fragment?.handleMessage(msg)
            }
        }

        init {
            fragmentWeakReference = WeakReference(fragment)
        }
    }

    internal fun handleMessage(msg: Message) {
        // Messages can arrive after the activity starts finishing, because the timer and loader
        // post from other threads. Stopping here avoids touching views and strings of a dying
        // activity.
        if (activity == null || requireActivity().isFinishing()) {
            return
        }
        when (msg.what) {
            EVENT_MUSIC_PLAY_ING -> {
                if (musicSetHelper != null) {
                    // arg1 carries the player position in milliseconds from AudioTimerTask. arg2
                    // (duration) is not read here.
                    musicSetHelper!!.setMusicSeekBarProgress(msg.arg1)
                }
            }
            SUCCESS -> try {
                // An empty result still clears the adapter before the "no music" toast, so old
                // rows from an earlier search do not stay on screen.
                if (mList!!.size == 0) {
                    adapter?.setData(mList)
                    EdToast.showToast(activity?.getString(R.string.nomusic_info), -1, 1)
                    return
                }
                adapter?.setData(mList)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            FAILED -> {
            }
            else -> {
            }
        }
    }

    /**
     * Created in onViewCreated and set to null in onDestroy. Every use checks for null, because
     * progress messages can come in outside that window.
     */
    var musicSetHelper: MusicSetHelper? = null

    override fun setLayoutResId() = R.layout.fragment_my_music_download

    override fun onAttachContext(activity: Activity) {
        // onViewCreated passes mediaPlayer and dbHelper to MusicSetHelper, and getMusicListThread
        // posts through myHandler. All three must exist before the view is created.
        mediaPlayer = AVPlayer(activity)
        dbHelper = MusicHistoryHelper(activity)
        myHandler = HandlerImpl(Looper.getMainLooper(), this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            type = getInt("type", type)
            // An absent argument falls back to pro mode. Any value other than "editor_mode_easy"
            // (ignoring case) behaves as pro in the list loader.
            editorMode = getString("editor_mode", "editor_mode_pro")
            isCamera = getBoolean("isCamera", false)
            fromMusic = getBoolean("fromMusic", false)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        adapter = MyMusicAdapter(requireActivity(), this)
        recyclerView.adapter = adapter
        adapter?.setType(type)
        val mediumEdge = resources.getDimensionPixelSize(R.dimen.dp_16)
        recyclerView.addItemDecoration(MarginItemDecoration(0, mediumEdge, mediumEdge))
        // The list load starts before musicSetHelper is assigned on the next line. The SUCCESS
        // handling only uses adapter, which is already set by this point.
        getMusicListThread()
        musicSetHelper = MusicSetHelper(activity, mediaPlayer, this, dbHelper, isCamera,fromMusic) // 音乐设置
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onResume() {
        super.onResume()
        try {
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

    override fun onDestroy() {
        super.onDestroy()
        // Clears any pending progress or load messages first, so none is handled after the helper
        // is cleared.
        myHandler?.removeCallbacksAndMessages(null)
        musicSetHelper = null
        stopTimer()
        mediaPlayer?.apply {
            // stop and release run on the worker pool, so they finish after onDestroy returns; the
            // timer has already been stopped by then.
            ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit {
                try {
                    this.stop()
                    this.release()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // Clears the shared MusicCompanion selection state when this screen goes away.
        MusicCompanion.recordMusicInf = null
        MusicCompanion.setSelectFileAudio(false)
    }

    private fun getMusicListThread() {
        // Runs off the main thread because it queries databases and opens each downloaded file to
        // measure it. The result reaches the UI only through the SUCCESS message.
        ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE).submit {
            try {
                if (type != 1) {
                    val list = ArrayList<MusicInf>()
                    // Downloaded materials are filtered by searchContext in the query itself.
                    val musics = EditorApp.app.downloader.downDb.queryMaterial(7, searchContext)
                    if (musics != null) {
                        for (i in musics.indices) {
                            val downBean = musics[i]
                            val musicInf = MusicInf()
                            val musicName = downBean.material_name
                            val musicUser = "artist"
                            val albumArtist = musicUser
                            val id = "0"
                            val path = downBean.musicPath
                            // Entries with no path or an unsupported extension are skipped before
                            // any file is opened.
                            if (TextUtils.isEmpty(path) || !MusicSupportUtil.isSupportMusicFormatForPath(path)) {
                                continue
                            }
                            val duration: Int
                            try {
                                // MediaPlayer.create returns null when the file cannot be opened,
                                // and such entries are skipped. The player is released right after
                                // its duration in milliseconds is read.
                                val mp = MediaPlayer.create(context, Uri.parse(path)) ?: continue
                                duration = mp.duration
                                mp.release()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                continue
                            }
                            // In easy mode a download without a music timestamp is left out. Easy
                            // mode also gets no preloaded music below.
                            if (editorMode.equals(
                                    "editor_mode_easy",
                                    ignoreCase = true
                                ) && (downBean.music_timeStamp == null || downBean.music_timeStamp == "")
                            ) {
                                continue
                            }
                            musicInf.soundId = downBean.id
                            musicInf.name = musicName
                            musicInf.artist = musicUser
                            musicInf.time = SystemUtility.getTimeMinSecFormt(duration)
                            musicInf.albumArtist = albumArtist
                            musicInf.express = ""
                            musicInf.musicName = musicName
                            musicInf.musicUser = musicUser
                            // Downloaded entries always get songId 0 and album id 0, and the
                            // artist is the fixed text "artist".
                            musicInf.songId = java.lang.Long.valueOf(id)
                            musicInf.albumId = 0L
                            musicInf.path = path
                            musicInf.type = false
                            musicInf.isplay = false
                            musicInf.musicTimeStamp = downBean.music_timeStamp
                            musicInf.iconPath = downBean.material_icon
                            list.add(musicInf)
                        }
                    }
                    if (!editorMode.equals(
                            "editor_mode_easy",
                            ignoreCase = true
                        )
                    ) {
                        // Preloaded tracks come after the downloads, so downloads are listed
                        // first.
                        list.addAll(initMusic())
                    }
                    // mList points at the list only once it is filled, so the adapter receives a
                    // complete instance when SUCCESS is handled on the main looper.
                    mList = list
                } else {
                    mList = queryMusicFromLocal()
                }
                // Sent even when the list is empty; handleMessage then shows the "no music" toast.
                myHandler?.sendEmptyMessage(SUCCESS)
            } catch (e: Exception) {
                e.printStackTrace()
                myHandler?.sendEmptyMessage(FAILED)
            }
        }
    }

    /**
     * Builds entries from the app's preloaded music map. Each entry must have isShow equal to "1"
     * and must match searchContext; entries tagged "zh" appear only when the app language starts
     * with "zh". Durations come from the map's "duration" text, taken as milliseconds, and default
     * to 0 when missing.
     */
    private fun initMusic(): ArrayList<MusicInf> {
        val list = ArrayList<MusicInf>()
        var isHasChanged = false
        val musicPreloadAllMap = EditorApp.app.getMusicPreloadAllMap()
        for (key in musicPreloadAllMap.keys) {
            val musicMap = musicPreloadAllMap[key]
            if (musicMap == null || musicMap.isEmpty()) {
                continue
            }
            if (musicMap["isShow"] != "1") {
                continue
            }
            if (!EditorApp.app.language.startsWith("zh") && musicMap["lang"] == "zh") {
                continue
            }
            // This substring match is case-sensitive. An empty searchContext matches every name.
            if (!musicMap["musicName"].orEmpty().contains(searchContext)) {
                continue
            }
            val fileName = musicMap["fileName"]
            val localPath = VidFileManager.getMusicPreloadDir() + fileName
            // 分发的音乐内置文件夹不存在 需要重新解压
            if (!isHasChanged) {
                val f = File(localPath)
                if (!f.exists()) {
                    isHasChanged = true
                    // Clears the saved-raw flag for the current app version, then starts
                    // extraction again so the preload folder gets rebuilt.
                    Prefs.setIsSaveMusicThemeRawFlag(false, DeviceUtil.getCurAppVerCode())
                    EditorApp.app.saveMaterialRawToSd(false, true)
                }
            }
            val musicInf = MusicInf()
            val musicName = musicMap["musicName"].orEmpty()
            musicInf.name = musicName
            musicInf.artist = musicMap["artist"]
            musicInf.time = SystemUtility.getTimeMinSecFormt(
                musicMap["duration"]?.toInt() ?: 0
            )
            musicInf.albumArtist = ""
            // For preloaded tracks, express holds the display name and musicName holds the file
            // name, which differs from downloaded entries.
            musicInf.express = musicMap["musicName"].orEmpty()
            musicInf.musicName = fileName
            musicInf.musicUser = musicMap["artist"]
            musicInf.songId = musicMap["songId"]?.toLong() ?: 0
            musicInf.albumId = 0L
            musicInf.path = localPath
            musicInf.type = false
            musicInf.isplay = false
            musicInf.musicTimeStamp = ""
            list.add(musicInf)
        }
        return list
    }

    /**
     * Queries MediaStore audio whose title contains searchContext, sorted by title. Each row is
     * checked by getFromOtherApp in local mode, and rows that fail any check are dropped silently.
     * A query failure returns whatever rows were collected so far, and the cursor is always
     * closed.
     */
    private fun queryMusicFromLocal(): ArrayList<MusicInf> {
        val list = ArrayList<MusicInf>()
        var mAudioCursor: Cursor? = null
        try {
            val where = "title like ?"
            val selectionArgs = arrayOf("%$searchContext%")
            mAudioCursor = requireContext().contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                where,
                selectionArgs,
                MediaStore.Audio.Media.TITLE
            )
            // A new cursor starts before the first row, so the first moveToNext lands on row 0.
            for (i in 0 until mAudioCursor!!.count) {
                mAudioCursor.moveToNext()
                val inf: MusicInf = getFromOtherApp(
                    mAudioCursor,
                    true
                )
                if (inf.fileState == FILE_FORMAT_LEN_OK) { // 合法的音乐文件
                    // Records the path so a later pick of the same file from another app is not
                    // added again.
                    val key: String = MD5.toMD5(inf.path)
                    if (!pathMap.containsKey(key)) {
                        pathMap[key] = 1
                    }
                    list.add(inf)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (mAudioCursor != null && !mAudioCursor.isClosed) {
                mAudioCursor.close()
            }
        }
        return list
    }

    /**
     * Turns the cursor's current row into a MusicInf, checking in this order: a DATA column
     * exists, the path is at least 5 characters, the file is not named videoShowBgMusic with any
     * extension, the file is not empty, the format is supported, and the track is at least 1000 ms
     * long. The first failed check sets fileState and returns early. When isLocal is false the
     * format must also pass isSupportMusicFormatVideoReal.
     */
    private fun getFromOtherApp(c: Cursor, isLocal: Boolean): MusicInf {
        val inf = MusicInf()
        try {
            if (c.columnCount <= 0 || c.getColumnIndex(MediaStore.Audio.Media.DATA) == -1) {
                inf.fileState = FILE_FORMAT_ERROR
                return inf
            } else {
                var artist: String?
                var user: String
                var title: String?
                var len: Int
                var id: Long
                var albumId: Long
                val track: String? = c.getString(
                    c.getColumnIndex(
                        MediaStore.Audio.Media.DATA
                    )
                )
                // A null or very short path can't hold a usable file path. For example, "a.mp" (4
                // characters) is rejected.
                if (track == null || track.length < 5) {
                    inf.fileState = FILE_FORMAT_ERROR
                    return inf
                } else {
                    // title starts as the file name after the last '/' and is replaced by TITLE
                    // when that column exists.
                    title = track.substring(track.lastIndexOf("/") + 1)
                    // Every optional column has a default, so a cursor without TITLE, ARTIST,
                    // DURATION, _ID or ALBUM_ID still yields a track, with duration 0 when
                    // DURATION is missing.
                    user = getString(R.string.no_artist)
                    artist = user
                    len = 0
                    id = 0
                    albumId = 0
                    if (c.getColumnIndex(MediaStore.Audio.Media.TITLE) != -1) {
                        title = c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE))
                    }
                    if (c.getColumnIndex(MediaStore.Audio.Media.ARTIST) != -1) {
                        artist = c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST))
                    }
                    if (c.getColumnIndex(MediaStore.Audio.Media.DURATION) != -1) {
                        len = c.getInt(c.getColumnIndex(MediaStore.Audio.Media.DURATION))
                    }
                    if (c.getColumnIndex(MediaStore.Audio.Media._ID) != -1) {
                        id = c.getLong(c.getColumnIndex(MediaStore.Audio.Media._ID))
                    }
                    if (c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID) != -1) {
                        albumId = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID))
                    }
                    // MediaStore's placeholder for an unknown artist is shown as the app's own "no
                    // artist" text.
                    if (artist == null || MediaStore.UNKNOWN_STRING == artist) {
                        artist = getString(R.string.no_artist)
                    }
                }
                // For example, "/sdcard/x/videoShowBgMusic.mp3" is rejected whatever its size. Any
                // path whose file size reads as 0 is also rejected.
                if (track.endsWith("videoShowBgMusic." + FileUtil.getExtensionName(track)) || FileUtil.getFileSize(
                        track
                    ) == 0L
                ) {
                    inf.fileState = FILE_FORMAT_ERROR
                    return inf
                }
                // The name is set before the format and length checks. So FILE_UNKNOWN_ERROR and
                // FILE_LEN_SHORT results still carry a name, which stops getMusicFile's path
                // fallback. A FILE_FORMAT_ERROR result has no name, so the fallback runs.
                inf.name = title
                if (!MusicSupportUtil.isSupportMusicFormatForPath(track)
                    || !isLocal && !MusicSupportUtil.isSupportMusicFormatVideoReal(track)
                ) {
                    inf.fileState = FILE_UNKNOWN_ERROR
                    return inf
                }
                // A track must be at least one second long: 999 ms gives FILE_LEN_SHORT, while
                // 1000 ms passes.
                if (len < 1000) {
                    inf.fileState = Companion.FILE_LEN_SHORT
                    return inf
                }
                inf.artist = artist
                inf.time = SystemUtility.getTimeMinSecFormt(len)
                inf.duration = len
                inf.albumArtist = artist
                inf.express = ""
                inf.musicName = title
                inf.musicUser = artist
                inf.songId = id
                inf.albumId = albumId
                inf.path = track
                inf.type = false
                inf.isplay = false
                return inf
            }
        } catch (e: Exception) {
            e.printStackTrace()
            inf.fileState = FILE_UNKNOWN_ERROR
        }
        return inf
    }

    fun getMusicFile(mediaUri: Uri?): MusicInf? {
        var mAudioCursor: Cursor? = null
        try {
            var inf = MusicInf()
            if (mediaUri == null) {
                inf.fileState = FILE_CURSOR_ERROR
                return inf
            }
            if (DocumentsContract.isDocumentUri(activity, mediaUri)) {
                val path = FileUtil.getLocalPathByUri(
                    activity, mediaUri,
                    FileUtil.FileType.Audio
                )
                if (TextUtils.isEmpty(path)) {
                    return null
                }
                val index: Int = path.lastIndexOf("/")
                if (index < 0) {
                    return null
                }
                // substring(index) keeps the leading slash. For example, "/sdcard/a.mp3" gives the
                // name "/a.mp3".
                if (path.substring(index).isNotEmpty()) {
                    inf.name = path.substring(index)
                }
                inf.artist = getString(R.string.no_artist)
                inf.time = SystemUtility.getTimeMinSecFormt(0)
                inf.duration = 0
                inf.albumArtist = ""
                inf.express = ""
                inf.musicName = path.substring(index)
                inf.musicUser = getString(R.string.no_artist)
                inf.songId = 0
                inf.albumId = 0
                inf.path = path
                inf.type = false
                inf.isplay = false
                if (MusicSupportUtil.isSupportMusicFormatForPath(path) && MusicSupportUtil
                        .isSupportMusicFormatVideoReal(path)
                ) {
                    inf.fileState = FILE_FORMAT_LEN_OK
                } else {
                    inf.fileState = FILE_FORMAT_ERROR
                }
            } else {
                if (mediaUri.toString().contains("file://")) {
                    val s = mediaUri.toString().split("file://")
                    val urlDecode = URLDecoder.decode(s[1])
                    val index: Int = urlDecode.lastIndexOf("/")
                    if (index < 0) {
                        return null
                    }
                    if (urlDecode.substring(index).isNotEmpty()) {
                        inf.name = urlDecode.substring(index)
                    }
                    inf.artist = requireContext().getString(R.string.no_artist)
                    inf.time = SystemUtility.getTimeMinSecFormt(0)
                    inf.duration = 0
                    inf.albumArtist = ""
                    inf.express = ""
                    inf.musicName = urlDecode.substring(index)
                    inf.musicUser = requireContext().getString(R.string.no_artist)
                    inf.songId = 0
                    inf.albumId = 0
                    inf.path = urlDecode
                    inf.type = false
                    inf.isplay = false
                    if (MusicSupportUtil.isSupportMusicFormatForPath(urlDecode) && MusicSupportUtil
                            .isSupportMusicFormatVideoReal(urlDecode)
                    ) {
                        inf.fileState = FILE_FORMAT_LEN_OK
                    } else {
                        inf.fileState = FILE_FORMAT_ERROR
                    }
                }else {
                    run {
                        try {
                            mAudioCursor = requireContext().contentResolver.query(
                                mediaUri, null, null, null,
                                MediaStore.Audio.Media.TITLE
                            )
                            // An empty cursor leaves inf as constructed, with no name. The check
                            // below decides whether the path fallback runs.
                            if (mAudioCursor!!.count > 0) {
                                mAudioCursor!!.moveToFirst()
                                inf = getFromOtherApp(
                                    mAudioCursor!!,
                                    false
                                )
                            }
                        } catch (e: Exception) {
                            // The cursor opened here is closed by the outer finally block, not
                            // inside this block.
                            inf.fileState = FILE_CURSOR_ERROR
                            e.printStackTrace()
                        }
                    }
                }
            }
            // This is a second attempt for results that failed and have no name, mostly
            // FILE_FORMAT_ERROR. It resolves a local path from the URI and accepts it only if the
            // file exists and passes both format checks. Otherwise the failed inf is returned as
            // it is.
            if (inf.fileState != FILE_FORMAT_LEN_OK && TextUtils.isEmpty(inf.name)) {
                val rpath = FileUtil.getLocalPathByUri(
                    context,
                    mediaUri, FileUtil.FileType.Audio
                )
                if (!FileUtil.isExistFile(rpath) || !MusicSupportUtil.isSupportMusicFormatForPath(
                        rpath
                    ) || !MusicSupportUtil.isSupportMusicFormatVideoReal(rpath)
                ) {
                    return inf
                }
                // Unlike the routes above, this name has no leading slash, because it starts after
                // the last "/".
                inf.name = rpath.substring(rpath.lastIndexOf("/") + 1)
                inf.artist = requireContext().getString(R.string.no_artist)
                inf.time = SystemUtility.getTimeMinSecFormt(0)
                inf.duration = 0
                inf.albumArtist = ""
                inf.express = ""
                inf.musicName = inf.name
                inf.musicUser = requireContext().getString(R.string.no_artist)
                inf.songId = 0
                inf.albumId = 0
                inf.path = rpath
                inf.type = false
                inf.isplay = false
                inf.fileState = FILE_FORMAT_LEN_OK
            }
            return inf
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            if (null != mAudioCursor && !mAudioCursor!!.isClosed) {
                mAudioCursor!!.close()
            }
        }
    }

    /**
     * Builds a track from the extras of a video-to-audio result. The long duration is narrowed to
     * Int, and the video-specific setting panel is shown.
     */
    private fun onVideoToAudioResult(data: Intent) {
        val inf = MusicInf()
        inf.path = data.getStringExtra("path")
        inf.duration=data.getLongExtra("duration",0L).toInt()
        inf.name = data.getStringExtra("name")
        inf.songId = 0
        showAudio(inf,true)
    }


    /**
     * Error states only show a toast and do not play. An accepted track is added to the list once
     * per path (by MD5 of the path), and is previewed whether or not it was already listed.
     */
    private fun setOtherAppMusicPlay(inf: MusicInf?) {
        if (null == inf) return
        when (inf.fileState) {
            FILE_FORMAT_ERROR -> {
                EdToast.showToast(R.string.unsupport_audio_format, -1, 1)
                return
            }
            Companion.FILE_LEN_SHORT -> {
                EdToast.showToast(R.string.music_time_short, -1, 1)
                return
            }
            FILE_CURSOR_ERROR -> {
                EdToast.showToast(R.string.unsupport_audio_format, 0)
                return
            }
            FILE_UNKNOWN_ERROR -> {
                EdToast.showToast(R.string.unsupport_audio_format, -1, 1)
                return
            }
            else -> {
                val key: String = MD5.toMD5(inf.path)
                if (!pathMap.containsKey(key)) {
                    pathMap[key] = 1
                    mList?.add(inf)
                    adapter?.setData(mList)
                }
            }
        }
        showAudio(inf)
    }

    /**
     * Asks PlayService to stop through its stop action, starts this fragment's own preview through
     * handleInteraction code 1, then prepares MusicSetHelper with the track and player before
     * showing its panel.
     */
    fun showAudio(inf: MusicInf?, showForVideo: Boolean = false) {
        if (inf == null) return
        try {
            val intent = Intent("com.obsavel.videoeditor.ACTION_MEDIA_STOP_SERVICE")
            intent.setClass(requireContext(), PlayService::class.java)
            requireContext().startService(intent)
            val intent1 = Intent()
            intent1.putExtra("item", inf)
            // No range extras are passed, so the preview starts at 0 and ends at the duration
            // parsed from inf.time.
            handleInteraction(0, 1, intent1)
            musicSetHelper?.apply {
                setMusicInf(inf, editorMode)//内部音频控件初始化
                setMediaPlayer(mediaPlayer)//播放器
                if (showForVideo) {
                    showForVideo()
                } else {
                    show()
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun setVideosMuteState() {

    }
    override fun cancelMusic() {

    }

    // 工具方法 将04:08.23格式的字符串 转换为对应多少毫秒
    private fun getMusicDuration(time: String?): Int {
        // Parses "mm:ss.f" as minutes*60+seconds, times 1000, plus the fraction digits times 100.
        // For example, "01:05.3" gives 65*1000+300 = 65300. A string with no "." fails inside the
        // try and returns 0.
        if (null == time) return 0
        var duration = 0
        val result = time.split(":".toRegex()).toTypedArray()
        val secondStr = result[1].split("\\.".toRegex()).toTypedArray()
        try {
            val min = Integer.parseInt(result[0])
            var second = Integer.parseInt(secondStr[0])
            second += min * 60
            val mis = Integer.parseInt(secondStr[1])
            duration = second * 1000 + mis * 100
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return duration
    }

    private fun play(path: String?) {
        try {
            if (mediaPlayer != null) {
                mediaPlayer!!.stop()
                mediaPlayer!!.release()
                mediaPlayer!!.setDataSource(path)
                // When no end was given (musicEnd is 0), the end becomes the full duration once
                // the source is prepared.
                mediaPlayer!!.setOnPreparedListener {
                    mediaPlayer!!.start()
                    if (musicEnd == 0) {
                        musicEnd = mediaPlayer!!.duration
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
                return
            }
        }
        try {
            // The timer is created once and reused by later plays. Timer(true) runs on a daemon
            // thread.
            if(mTimer == null) {
                mTimer = Timer(true)
            }
            // Any earlier progress task is cancelled before a new one is scheduled, so only one
            // task polls the player at a time.
            mTimer?.purge()
            if (mTimerTask != null) {
                mTimerTask!!.cancel()
                mTimerTask = null
            }
            mTimerTask = AudioTimerTask()
            // Starts at once and then runs every REFRESH_PLAY_STATE_TIME ms on the timer thread.
            mTimer?.schedule(mTimerTask, 0, REFRESH_PLAY_STATE_TIME)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the timer thread while playing. It posts the position to the main thread and
     * enforces the end of the range. For example, with musicStart 5000 and musicEnd 20000, a
     * position of 20000 or more seeks back to 5000 when looping, or pauses otherwise.
     */
    private inner class AudioTimerTask : TimerTask() {
        override fun run() {
            try {
                if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    val msg = Message()
                    msg.what = EVENT_MUSIC_PLAY_ING
                    msg.arg1 = mediaPlayer!!.currentPosition
                    msg.arg2 = mediaPlayer!!.duration
                    myHandler?.sendMessage(msg)
                    if (mediaPlayer!!.currentPosition >= musicEnd) {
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
     * Result code 1 sets the range and plays the track in the "item" extra. Code 2 forwards the
     * intent to MusicDownLoadActivity. Code 3 only updates the range that the running timer
     * enforces. Other codes do nothing, and it returns true except when code 2 has no data.
     */
    override fun handleInteraction(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        when (resultCode) {
            0 -> {}
            1 -> if (data != null) {
                val inf = data.getSerializableExtra("item") as MusicInf?
                musicStart = data.getIntExtra("music_start", 0)
                // music_end defaults to the duration parsed from the track's time text. For
                // example, "03:20.0" gives 200000 ms.
                musicEnd = data.getIntExtra("music_end", getMusicDuration(inf?.time)) //单位ms
                play(inf?.path)
            }
            2 -> {
                data ?: return false
                data.getBooleanExtra("music_from_video", false)
                // Forwarding happens only when the host activity is a MusicDownLoadActivity. Any
                // other host ignores code 2.
                if (requireActivity() is MusicDownLoadActivity) {
                    val activity = requireActivity() as MusicDownLoadActivity
                    activity.resultCodeAdd(data)
                }
            }
            3 -> {
                data?.let {
                    musicStart = it.getIntExtra("music_start", 0)
                    musicEnd = it.getIntExtra("music_end", 0)
                }
            }
        }
        return true
    }

    /**
     * Cancels the current task and the timer thread. Called from onDestroy before the player is
     * released.
     */
    private fun stopTimer() {
        if (mTimer != null) {
            mTimer!!.purge()
            if (mTimerTask != null) {
                mTimerTask!!.cancel()
                mTimerTask = null
            }
            mTimer?.cancel()
        }
    }

    override fun extractAudioFromVideoClick() {
    }

    /**
     * Clears the recorded selection and opens the system picker for any audio type, with request
     * code 1002.
     */
    override fun extraMusicClick() {
        MusicCompanion.recordMusicInf = null
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "audio/*"
        startActivityForResult(intent, 1002)
    }

    /**
     * Each text change sets a new search and reloads the list for the current type.
     */
    override fun afterTextChanged(s: String) {
        searchContext = s
        getMusicListThread()
    }

    override fun editorAction(actionId: Int, s: String) {
        // Only the search IME action reloads the list. Other editor actions are ignored.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchContext = s
            getMusicListThread()
        }
    }

    override fun localMusicClick() {
    }
    override fun historyMusicClick() {
    }

    /**
     * Entry point for the adapter's track taps. It goes through the same preview and panel path as
     * other picks, without the format checks.
     */
    override fun showMusicAudio(inf: MusicInf?) {
         showAudio(inf)
    }
}
