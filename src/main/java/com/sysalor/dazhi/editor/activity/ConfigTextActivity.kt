package com.sysalor.dazhi.editor.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.EditorApp
import com.beldarex.activity.BaseEditorActivity
import com.beldarex.adapter.MyFontRecyclerViewHorizontalAdapter
import com.beldarex.adapter.TextColorAdapter
import com.beldarex.gsonentity.SimpleInf
import com.beldarex.tool.EdToast
import com.beldarex.tool.MySharePreference
import com.beldarex.utils.CommonDialog
import com.beldarex.utils.DialogUtils
import com.beldarex.view.SttLinearLayout
import com.beldarex.view.timeline.BaseTimelineViewNew
import com.beldarex.view.timeline.TextTimelineViewNew
import com.lornelio.colorpicker.utils.ColorItemBean
import com.lornelio.colorpicker.utils.ColorPickerUtils
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.SystemUtility
import com.obsavel.libenjoyvideoeditor.view.FreePuzzleView
import com.sysalor.dazhi.R
import com.sysalor.dazhi.editor.emoji.EmojiViewSubtitle

import hl.productor.aveditor.AmLiveWindow

import kotlin.math.min

/**
 * The video text editor: opens the video given in the extra "videoPath" as a one-clip
 * MediaDatabase with a preview, a text timeline and a strip of subtitles, and lets the user add
 * texts, style them (effects, colour, font, settings) and add the text given in the extra "text"
 * as a scrolling subtitle. Export goes through FullScreenExportActivityImpl; its path comes back
 * to the caller as "outPutPath", with "isConsume" telling whether one of the free watermark-free
 * exports (the extra "times") was used. The editing itself is the subclass's
 * (ConfigTextActivityImplEditor), over the editor SDK.
 */
abstract class ConfigTextActivity : BaseEditorActivity() {

    companion object {
        private const val REQUEST_EXPORT = 1001

        /** Material type of the subtitle effects in EmojiViewSubtitle. */
        private const val RESOURCE_TYPE_SUBTITLE = 7

        /** Tabs of EmojiViewSubtitle that ask for a refresh (selectTab). */
        private const val TAB_FONT = 2
        private const val TAB_SETTING = 3

        /** The built-in fonts, by font type. */
        private val FONT_TYPES = listOf("0", "1", "2", "3")

        /** The outline width an outline colour gets when the text has no outline yet. */
        private const val DEFAULT_OUTLINE_WIDTH = 9

        /** subtitleTextAlign values: start, centre, end. */
        private const val ALIGN_START = 1
        private const val ALIGN_CENTER = 2
        private const val ALIGN_END = 3
    }

    lateinit var freePuzzleView: FreePuzzleView
    lateinit var mTimelineView: TextTimelineViewNew
    lateinit var sttLinearLayout: SttLinearLayout
    lateinit var bt_duration_selection: View
    lateinit var bt_text_setting: View
    lateinit var btnPreview: View
    lateinit var texSeek: TextView
    lateinit var rlSttCreat: RelativeLayout
    lateinit var rlSttDelete: RelativeLayout

    /** The selected ordinary or subtitle text. */
    var findText: TextEntity? = null

    /** The scrolling subtitle. */
    var dynalText: TextEntity? = null

    /** Set by every edit, so that leaving asks first. */
    var isUserOperated = false

    /** A subtitle of the strip (not a free text) is being styled. */
    var isClickSttText = false

    /** No text is held by the timeline's thumbs. */
    var isDragOutTimenline = true

    /** A newly selected cell was tapped once; the next tap opens the text input. */
    var isFirstText = false

    /** Subtitles were created by speech recognition. */
    var isSttOperated = false

    /** The preview is playing. */
    var previewStatus = false

    /** The editor was opened from a tap on a video to edit. */
    var mIsfromclickeditorvideo = false

    /** Deleted subtitles, kept until the subtitle state is cleared. */
    val textEntities = ArrayList<TextEntity>()

    /** The text for the scrolling subtitle: the extra "text". */
    var scrollTextTitle: String = ""

    /** The UI handler: deferred refreshes, and the timeline's thumbnail refresh message. */
    var mEventHandler: Handler? = null

    val context: Context
        get() = this

    private var isConsume = false

    private var stickerPopupWindow: PopupWindow? = null
    private val fxSoundU3dPathMap = HashMap<Int, SimpleInf>()
    private val selectFxPathMap = HashMap<String, Int>()

    private lateinit var colorPage: View
    private lateinit var fontPage: RecyclerView
    private lateinit var settingPage: View
    private lateinit var textColorAdapter: TextColorAdapter
    private lateinit var outlineColorAdapter: TextColorAdapter
    private lateinit var fontAdapter: MyFontRecyclerViewHorizontalAdapter

    /** True while the settings page is being filled from the text, so its listeners stay quiet. */
    private var isBindingSettings = false

    abstract fun requestSttData(
        rlSttCreat: RelativeLayout,
        rlSttRecreat: RelativeLayout,
        rlStt: RelativeLayout,
        isReCreat: Boolean?
    )

    abstract fun getTextEntityByTime(time: Int): TextEntity?

    abstract fun addTextEntity(title: String)

    /** Shows the cell of the text under the playhead while paused, none while playing. */
    abstract fun freePuzzleViewShowOrHide()

    abstract fun refreshCurrentText(textEntity: TextEntity?, effectOperateType: EffectOperateType)

    abstract fun updateTextFxEffect(subtitleU3dId: Int, materialPath: String)

    abstract fun updateTextTitle(title: String)

    /** Times in milliseconds; true when the text changed. */
    abstract fun updateTextTime(textEntity: TextEntity, startTime: Long, endTime: Long): Boolean

    abstract fun initSttTimeline(
        rlSttCreat: RelativeLayout,
        rlSttDelete: RelativeLayout,
        rlStt: RelativeLayout,
        ivSttNew: ImageView
    )

    /** Builds the media controller over mMediaDB and the preview window. */
    abstract fun initMediaControllerAndMediaDB()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_config_text)

        scrollTextTitle = intent.getStringExtra("text") ?: ""
        isConsume = intent.getIntExtra("times", 0) > 0
        mEventHandler = Handler(Looper.getMainLooper()) { msg ->
            if (msg.what == BaseTimelineViewNew.VIDEO_TRIM_BITMAP_REFRESH) {
                mTimelineView.invalidate()
            }
            true
        }

        if (!initMediaDB(intent.getStringExtra("videoPath") ?: "")) {
            EdToast.showToast(R.string.ct_video_error)
            finish()
            return
        }
        initView()
        initTimeline()
        initMediaControllerAndMediaDB()
    }

    /**
     * The editor's database: the one clip of the video; the render size is the clip's, turned
     * for a rotated clip. False when the video cannot be added.
     */
    private fun initMediaDB(videoPath: String): Boolean {
        if (videoPath.isEmpty()) {
            return false
        }
        val mediaDatabase = MediaDatabase()
        if (mediaDatabase.addClip(videoPath) != 0) {
            return false
        }
        val mediaClip = mediaDatabase.clipList[0]
        if (mediaClip.video_rotate % 180 == 0) {
            BaseEditorActivity.glViewWidth = mediaClip.video_w_real
            BaseEditorActivity.glViewHeight = mediaClip.video_h_real
        } else {
            BaseEditorActivity.glViewWidth = mediaClip.video_h_real
            BaseEditorActivity.glViewHeight = mediaClip.video_w_real
        }
        mMediaDB = mediaDatabase
        editorRenderTime = 0
        return true
    }

    /** Binds the views and their actions; subclasses add theirs after calling this. */
    open fun initView() {
        rl_fx_openglview = findViewById<AmLiveWindow>(R.id.rl_fx_openglview)
        freePuzzleView = findViewById(R.id.freePuzzleView)
        mTimelineView = findViewById(R.id.mTimelineView)
        sttLinearLayout = findViewById(R.id.sttLinearLayout)
        bt_duration_selection = findViewById(R.id.bt_duration_selection)
        bt_text_setting = findViewById(R.id.bt_text_setting)
        btnPreview = findViewById(R.id.btnPreview)
        texSeek = findViewById(R.id.texSeek)
        rlSttCreat = findViewById(R.id.rl_stt_creat)
        rlSttDelete = findViewById(R.id.rl_stt_delete)

        findViewById<View>(R.id.iv_back).setOnClickListener { onBackPressed() }
        findViewById<View>(R.id.bt_export).setOnClickListener { startExport() }
        findViewById<View>(R.id.bt_add_text).setOnClickListener {
            if (previewStatus) {
                togglePlay(true)
            }
            showTextInput(null) { addTextEntity(it) }
        }
        btnPreview.setOnClickListener { togglePlay(false) }
        bt_text_setting.setOnClickListener { stickerPopupWindowShow(it) }
        bt_duration_selection.setOnClickListener { showDurationInput() }
        texSeek.text = SystemUtility.getTimeMinSecFormt(0)
        checkStatus(null)

        sttLinearLayout.setOnItemClick { onSttTextClick(it) }
        val ivSttNew = findViewById<ImageView>(R.id.iv_stt_new)
        // The "new" dot stays until the subtitle button has been tapped once.
        ivSttNew.visibility = if (MySharePreference.getIsClickAutoCreatText()) View.GONE else View.VISIBLE
        initSttTimeline(rlSttCreat, rlSttDelete, findViewById(R.id.rl_stt), ivSttNew)

        initToolboxPages()
        fitPreview(findViewById(R.id.rl_fx_preview))
    }

    /** The preview and its text cells take the render size's shape, as large as the area allows. */
    private fun fitPreview(container: View) {
        container.post {
            val width = BaseEditorActivity.glViewWidth
            val height = BaseEditorActivity.glViewHeight
            if (container.width == 0 || container.height == 0 || width == 0 || height == 0) {
                return@post
            }
            val scale = min(container.width / width.toFloat(), container.height / height.toFloat())
            for (view in listOf<View?>(rl_fx_openglview, freePuzzleView)) {
                view ?: continue
                val params = view.layoutParams
                params.width = (width * scale).toInt()
                params.height = (height * scale).toInt()
                view.layoutParams = params
            }
        }
    }

    private fun initTimeline() {
        val mediaDatabase = mMediaDB ?: return
        mTimelineView.setTotalDuration(mediaDatabase, mediaDatabase.getTotalDuration())
        mTimelineView.setMEventHandler(mEventHandler)
        mTimelineView.setOnTimelineListener(object : TextTimelineViewNew.OnTimelineListener {
            override fun onTimeline(timeline: Float) {
                val time = mTimelineView.timelineToMsec(timeline)
                enMediaController?.renderTime = time
                texSeek.text = SystemUtility.getTimeMinSecFormt(time)
                sttScroll()
            }

            override fun onTouchTimeline(timeline: TextTimelineViewNew) {
                if (previewStatus) {
                    togglePlay(true)
                }
            }

            override fun onTouchTimelineUp(isclick: Boolean, timeline: Float) {
                // timeline is the playhead in seconds.
                val time = (timeline * 1000).toInt()
                enMediaController?.renderTime = time
                mTimelineView.setCurTextEntity(getTextEntityByTime(time))
                freePuzzleViewShowOrHide()
                checkStatus(findText)
            }

            override fun onTouchThumbMv(which: Int, textEntity: TextEntity) {
                // which: 0 the start thumb, 1 the end thumb.
                val time = if (which == 0) textEntity.gVideoStartTime else textEntity.gVideoEndTime
                texSeek.text = SystemUtility.getTimeMinSecFormt(time.toInt())
            }

            override fun onTouchThumbUp(which: Int, textEntity: TextEntity) {
                // The thumbs moved the text's bounds on the entity itself; they are put back to
                // its current times so that the update sees and applies the change.
                val startTime = textEntity.gVideoStartTime
                val endTime = textEntity.gVideoEndTime
                textEntity.gVideoStartTime = (textEntity.startTime * 1000).toLong()
                textEntity.gVideoEndTime = (textEntity.endTime * 1000).toLong()
                updateTextTime(textEntity, startTime, endTime)
            }

            override fun onCallback(e: TextEntity?) {
            }
        })
    }

    /** Selecting a subtitle of the strip: the playhead goes to it; the scrolling text stays unselected. */
    private fun onSttTextClick(textEntity: TextEntity) {
        if (previewStatus) {
            togglePlay(true)
        }
        val time = (textEntity.startTime * 1000).toInt()
        enMediaController?.renderTime = time
        mTimelineView.seekRenderTime(time, false)
        texSeek.text = SystemUtility.getTimeMinSecFormt(time)
        if (textEntity.fxDynalTextEntity == null) {
            findText = textEntity
            isClickSttText = true
        }
        setSettingBg()
        checkStatus(findText)
    }

    /** Marks the style button while a subtitle of the strip (not a free text) is being styled. */
    fun setSettingBg() {
        bt_text_setting.isSelected = isClickSttText
    }

    /** The text tools follow the selection: style for any text, duration for a free text. */
    fun checkStatus(text: TextEntity?) {
        bt_text_setting.isEnabled = text != null
        bt_duration_selection.visibility = if (text != null && !text.isStt) View.VISIBLE else View.GONE
    }

    /** Rebuilds the subtitle strip from the database's texts; isInit clears their selection. */
    fun addSttTextList(isInit: Boolean) {
        val mediaDatabase = mMediaDB ?: return
        val mediaController = enMediaController ?: return
        sttLinearLayout.setTimelineView(mTimelineView, mediaController.totalDuration)
        sttLinearLayout.addAllView(mediaDatabase.totalTextList, isInit)
        sttScroll()
    }

    fun isShowSttFun(): Boolean {
        return sttLinearLayout.sttTextEntities.isNotEmpty()
    }

    /** Keeps the subtitle strip at the playhead; may be called off the UI thread. */
    fun sttScroll() {
        runOnUiThread {
            val mediaController = enMediaController ?: return@runOnUiThread
            sttLinearLayout.scrollTo(mTimelineView.msecToTimeline(mediaController.renderTime), 0)
        }
    }

    /** Pauses (pause = true) or plays the preview; text cells show only while paused. */
    fun togglePlay(pause: Boolean) {
        val mediaController = enMediaController ?: return
        if (pause) {
            mediaController.pause()
            previewStatus = false
            btnPreview.visibility = View.VISIBLE
            freePuzzleViewShowOrHide()
        } else {
            previewStatus = true
            btnPreview.visibility = View.GONE
            freePuzzleView.hideFreeCell()
            playOrPauseVideo(true)
        }
    }

    /** The text input for the selected text: a new title, or a new text when none is selected. */
    fun upTextDialog() {
        showTextInput(findText?.title) { title ->
            if (findText != null) {
                updateTextTitle(title)
            } else {
                addTextEntity(title)
            }
        }
    }

    private fun showTextInput(title: String?, onDone: (String) -> Unit) {
        val dialog = DialogUtils.toggleEditDialogCancelOutside(this, { okButton ->
            // The dialog is dismissed by now, but its views can still be read.
            val input = okButton.rootView.findViewById<EditText>(R.id.dialog_edit)
            val text = input?.text?.toString()?.trim() ?: ""
            if (text.isNotEmpty()) {
                onDone(text)
            }
        }, null)
        if (!title.isNullOrEmpty()) {
            dialog.findViewById<EditText>(R.id.dialog_edit)?.let {
                it.setText(title)
                it.setSelection(title.length)
            }
        }
    }

    /** Start and end of the selected text, typed in. */
    private fun showDurationInput() {
        val text = findText ?: return
        val mediaController = enMediaController ?: return
        CommonDialog.toggleDurationInputDialog(
            this,
            { okButton ->
                // The button's tag holds the chosen [start, end] in milliseconds.
                val times = okButton.tag as? IntArray ?: return@toggleDurationInputDialog
                updateTextTime(text, times[0].toLong(), times[1].toLong())
            },
            null,
            mediaController.totalDuration,
            mediaController.renderTime,
            (text.startTime * 1000).toInt(),
            (text.endTime * 1000).toInt(),
            0
        )
    }

    /** The colour, font and settings pages of the style popup. */
    private fun initToolboxPages() {
        val inflater = layoutInflater

        colorPage = inflater.inflate(R.layout.layout_config_text_color, null)
        textColorAdapter = TextColorAdapter(this, ColorPickerUtils.getTextColorItems(this))
        textColorAdapter.setOnClickListener {
            val item = textColorAdapter.getColorItem()
            updateTextColor(item.color, item.startColor, item.endColor)
        }
        colorPage.findViewById<RecyclerView>(R.id.rv_text_color).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = textColorAdapter
        }
        outlineColorAdapter =
            TextColorAdapter(this, ColorPickerUtils.getTextBorderColorItems(this), "type_text_border")
        outlineColorAdapter.setOnClickListener { item ->
            // The first outline item is "no outline".
            if (item.tag == 0) {
                updateTextOutlineWidth(0)
            } else {
                val colorItem = outlineColorAdapter.getColorItem()
                if (findText?.outline_width == 0) {
                    updateTextOutlineWidth(DEFAULT_OUTLINE_WIDTH)
                }
                updateTextOutlineColor(colorItem.color, colorItem.startColor, colorItem.endColor)
            }
        }
        colorPage.findViewById<RecyclerView>(R.id.rv_outline_color).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = outlineColorAdapter
        }

        fontPage = inflater.inflate(R.layout.layout_config_text_font, null) as RecyclerView
        fontAdapter = MyFontRecyclerViewHorizontalAdapter(this)
        fontAdapter.setList(FONT_TYPES)
        fontAdapter.setOnDefaultFont(object : MyFontRecyclerViewHorizontalAdapter.DefaultFontLisenter {
            override fun onDefaultFont(position: Int, fontType: String) {
                fontAdapter.setSelPosition(position)
                fontAdapter.notifyDataSetChanged()
                updateTextFontType(fontType)
            }

            override fun notifyAutoLoadFont(isStart: Boolean) {
            }
        })
        fontPage.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        fontPage.adapter = fontAdapter

        settingPage = inflater.inflate(R.layout.layout_config_text_setting, null)
        settingPage.findViewById<CheckBox>(R.id.cb_bold).setOnCheckedChangeListener { _, checked ->
            if (!isBindingSettings) updateTextBold(checked)
        }
        settingPage.findViewById<CheckBox>(R.id.cb_skew).setOnCheckedChangeListener { _, checked ->
            if (!isBindingSettings) updateTextSkew(checked)
        }
        settingPage.findViewById<CheckBox>(R.id.cb_shadow).setOnCheckedChangeListener { _, checked ->
            if (!isBindingSettings) updateTextShadow(checked)
        }
        settingPage.findViewById<RadioGroup>(R.id.rg_align).setOnCheckedChangeListener { _, checkedId ->
            if (!isBindingSettings) {
                updateTextAlign(
                    when (checkedId) {
                        R.id.rb_align_start -> ALIGN_START
                        R.id.rb_align_end -> ALIGN_END
                        else -> ALIGN_CENTER
                    }
                )
            }
        }
        settingPage.findViewById<SeekBar>(R.id.sb_alpha).setOnSeekBarChangeListener(
            StopTrackingListener { updateTextAlpha(it) })
        settingPage.findViewById<SeekBar>(R.id.sb_outline_width).setOnSeekBarChangeListener(
            StopTrackingListener { updateTextOutlineWidth(it) })
        settingPage.findViewById<View>(R.id.bt_apply_all).setOnClickListener { settingApplyAllText() }
    }

    /** Applies a seek bar's value when the finger is lifted. */
    private class StopTrackingListener(private val onStop: (Int) -> Unit) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            onStop(seekBar.progress)
        }
    }

    /** Fills the settings page from the selected text. */
    private fun bindSettingPage(text: TextEntity) {
        isBindingSettings = true
        settingPage.findViewById<CheckBox>(R.id.cb_bold).isChecked = text.isBold
        settingPage.findViewById<CheckBox>(R.id.cb_skew).isChecked = text.isSkew
        settingPage.findViewById<CheckBox>(R.id.cb_shadow).isChecked = text.isShadow
        settingPage.findViewById<RadioGroup>(R.id.rg_align).check(
            when (text.subtitleTextAlign) {
                ALIGN_START -> R.id.rb_align_start
                ALIGN_END -> R.id.rb_align_end
                else -> R.id.rb_align_center
            }
        )
        settingPage.findViewById<SeekBar>(R.id.sb_alpha).progress = text.textAlpha
        settingPage.findViewById<SeekBar>(R.id.sb_outline_width).progress = text.outline_width
        isBindingSettings = false
    }

    /**
     * Called by EmojiViewSubtitle when its font (2) or settings (3) tab is chosen: the page shows
     * the selected text's values; smooth scrolls the font list to its font.
     */
    fun selectTab(index: Int, smooth: Boolean) {
        val text = findText ?: return
        when (index) {
            TAB_FONT -> {
                val position = FONT_TYPES.indexOf(text.font_type)
                fontAdapter.setSelPosition(position)
                fontAdapter.notifyDataSetChanged()
                if (position >= 0) {
                    if (smooth) fontPage.smoothScrollToPosition(position) else fontPage.scrollToPosition(position)
                }
            }
            TAB_SETTING -> bindSettingPage(text)
        }
    }

    /** Opens the style popup of the selected text over the bottom of the screen. */
    fun stickerPopupWindowShow(anchor: View) {
        val text = findText ?: return
        if (previewStatus) {
            togglePlay(true)
        }
        stickerPopupWindow?.dismiss()
        // The pages move into the new popup, so they leave the previous one first.
        for (page in listOf(colorPage, fontPage, settingPage)) {
            (page.parent as? ViewGroup)?.removeView(page)
        }
        textColorAdapter.toggleSelectionColor(ColorItemBean(text.color, false, text.startColor, text.endColor))
        outlineColorAdapter.toggleSelectionColor(
            ColorItemBean(text.outline_color, false, text.outline_startcolor, text.outline_endcolor)
        )

        val emojiView = EmojiViewSubtitle(
            this, RESOURCE_TYPE_SUBTITLE, { onSubtitleEffectClick(it) }, fxSoundU3dPathMap,
            colorPage, fontPage, settingPage, selectFxPathMap, isClickSttText
        )
        // Material downloads report their progress to the effect grid.
        EditorApp.app.downloadlistener = emojiView
        stickerPopupWindow = PopupWindow(
            emojiView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            resources.displayMetrics.heightPixels * 2 / 5,
            true
        ).apply {
            isOutsideTouchable = true
            setOnDismissListener {
                if (EditorApp.app.downloadlistener === emojiView) {
                    EditorApp.app.downloadlistener = null
                }
            }
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0)
        }
    }

    /** An effect of the grid was tapped: the grid item's text view carries its material. */
    private fun onSubtitleEffectClick(view: View) {
        val holder = view.tag as? EmojiViewSubtitle.ViewHolder ?: return
        val item = holder.text?.tag as? SimpleInf ?: return
        updateTextFxEffect(item.id, item.path ?: "")
    }

    private fun startExport() {
        val mediaDatabase = mMediaDB ?: return
        if (previewStatus) {
            togglePlay(true)
        }
        val intent = Intent(this, FullScreenExportActivityImpl::class.java).apply {
            putExtra("serializableMediaData", mediaDatabase)
            putExtra("glViewWidth", BaseEditorActivity.glViewWidth)
            putExtra("glViewHeight", BaseEditorActivity.glViewHeight)
            // A free export is exported without the watermark.
            putExtra("isConsume", isConsume)
        }
        startActivityForResult(intent, REQUEST_EXPORT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_EXPORT) {
            return
        }
        val outPutPath = data?.getStringExtra("outPutPath")
        if (resultCode == Activity.RESULT_OK && !outPutPath.isNullOrEmpty()) {
            setResult(Activity.RESULT_OK, Intent().apply {
                putExtra("outPutPath", outPutPath)
                putExtra("isConsume", isConsume)
            })
            finish()
        } else {
            // The export screen took over the shared media controller; the preview is rebuilt.
            isRefreshAll = true
            initMediaControllerAndMediaDB()
        }
    }

    override fun onBackPressed() {
        if (isUserOperated || isSttOperated) {
            DialogUtils.toggleDialog(this, getString(R.string.ct_leave_tips), { finish() }, {})
        } else {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        if (previewStatus) {
            togglePlay(true)
        }
    }

    override fun onDestroy() {
        stickerPopupWindow?.dismiss()
        stickerPopupWindow = null
        mEventHandler?.removeCallbacksAndMessages(null)
        mEventHandler = null
        releaseMediaController()
        super.onDestroy()
    }
}
