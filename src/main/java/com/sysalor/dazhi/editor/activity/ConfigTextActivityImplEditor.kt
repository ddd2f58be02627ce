/*
 * Drives the text and subtitle editing screen on top of ConfigTextActivity by linking a media
 * controller and media database to an on-canvas FreePuzzleView and a timeline view. Canvas
 * gestures move, mirror, delete or select text entities, and each change is pushed to the renderer
 * through refreshCurrentText or refreshCurrentDynalText with an EffectOperateType. Media callbacks
 * (onAllRefreshComplete, onEffectRefreshComplete, onPlayStop, onUpdateCurrentTime) keep the
 * selected cell and preview in step with playback. Shared state is findText for the selected
 * ordinary text, dynalText for one scrolling text covering the whole video, and sttList for copies
 * of speech-to-text entities. Speech-to-text either re-adds the cached sttList or converts the
 * video to audio and uploads it on an IO coroutine, while isFinishStt and isCancel coordinate
 * completion, dialog dismissal and failure.
 */
package com.sysalor.dazhi.editor.activity

import android.app.Dialog
import android.graphics.Matrix
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.EditorApp
import com.beldarex.activity.BaseEditorActivity
import com.beldarex.activity.ConfigTextCompanion
import com.beldarex.control.CommunityControl
import com.beldarex.control.ConfigServer
import com.beldarex.control.UpdateControl
import com.beldarex.launchOnMain
import com.beldarex.tool.AiSubtitleLanguagePref
import com.beldarex.tool.EdLog
import com.beldarex.tool.EdToast
import com.beldarex.tool.MySharePreference
import com.beldarex.utils.DeviceUtil
import com.beldarex.utils.DialogUtils
import com.beldarex.utils.NetWorkUtils
import com.sysalor.dazhi.R
import com.sysalor.dazhi.analytics.analysis
import com.lornelio.colorpicker.utils.ColorItemBean
import com.obsavel.lib_nettemplate.templatenet.ErrorCode
import com.obsavel.lib_nettemplate.templatenet.TemplateService
import com.obsavel.libenjoyvideoeditor.IMediaListener
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.addDynalText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.deleteDynalText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentDynalText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setSubtitleMode
import com.obsavel.libenjoyvideoeditor.database.mediamanager.addText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.addVoiceText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.deleteText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.getTextById
import com.obsavel.libenjoyvideoeditor.database.mediamanager.getTextByTime
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.setMultiplexingTextValue
import com.obsavel.libenjoyvideoeditor.database.mediamanager.settingApplyAllSttText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextFxEffect
import com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextMirror
import com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextTime
import com.obsavel.libenjoyvideoeditor.database.mediamanager.updateTextTitle
import com.obsavel.libenjoyvideoeditor.manager.EnEffectControl
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.util.EntityCopyUtil
import com.obsavel.libenjoyvideoeditor.util.SystemUtility
import com.obsavel.libenjoyvideoeditor.view.CellData
import com.obsavel.libenjoyvideoeditor.view.FreeCell
import com.obsavel.libenjoyvideoeditor.view.FreePuzzleView
import com.obsavel.libgeneral.log.EnToolLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements IMediaListener so the controller reports refresh, playback and time events here, and
 * OnCellDateListener so the puzzle view reports drag, lift and selection changes on a cell.
 */
class ConfigTextActivityImplEditor : ConfigTextActivity(),
    IMediaListener,
    FreePuzzleView.OnCellDateListener {
    override fun requestSttData(
        rlSttCreat: RelativeLayout,
        rlSttRecreat: RelativeLayout,
        rlStt: RelativeLayout,
        isReCreat: Boolean?
    ) {
        // The nullable override only forwards to the protected Boolean overload below, so the flag
        // must be non-null when this is called.
        requestSttData(rlSttCreat, rlSttRecreat, rlStt, isReCreat!!)
    }

    private val TAG = "ConfigTextActivityImpl"

    override fun initView() {
        super.initView()
        freePuzzleView.visibility = View.VISIBLE
        // Registers this activity for cell data callbacks, then wires the cell's delete and mirror
        // buttons.
        freePuzzleView?.OnCellDateListener(this)
        freePuzzleView?.OnCellDelete {
            // The deleted cell's id is checked against both the selected ordinary text and the
            // dynamic text, each independently, so whichever entity owns that cell is removed.
            if (findText?.id == it.id) {
                deleteFreeCell()
            }
            if (dynalText?.id == it.id) {
                deleteDynalText()
            }

        }
        freePuzzleView?.OnCellMirror {
            mirrorFreeCell()
        }
        //语音文字列表
        if (sttList.isNotEmpty()) {
            // Starts each view setup with no cached speech-to-text copies, so a later request does
            // not re-add stale entries.
            sttList.clear()
        }
    }

    override fun initMediaControllerAndMediaDB() {
        // Uses the editor's static GL view size; the database and controller are only configured
        // afterwards and are skipped through the safe calls if initialization left them null.
        initMediaControllerAndMediaDB(this, BaseEditorActivity.glViewWidth, BaseEditorActivity.glViewHeight)
        mMediaDB?.setMultiplexingTextValue(true)
        enMediaController?.setSubtitleMode(true)
    }

    private fun initStickerFreePuzzleView() {
        // Rebuilds every text cell from the database's full text list; onAllRefreshComplete calls
        // this after it has reassigned mMediaDB.
        freePuzzleView.initTextListFreeCell(this, mMediaDB?.totalTextList)
    }

    override fun getTextEntityByTime(time: Int): TextEntity? {
        return mMediaDB?.getTextByTime(time)
    }

    override fun addTextEntity(title: String) {
        // Both the database and the controller are required; without either the call does nothing,
        // not even setting isUserOperated.
        val mMediaDB = mMediaDB ?: return
        val enMediaController = enMediaController ?: return
        isUserOperated = true
        // addText returns null when the timeline has no room for a new text, which leads to the
        // timeline_not_space toast in the else branch.
        findText = mMediaDB.addText(
            title,
            enMediaController
        )
        val curTextEntity = findText
        if (curTextEntity != null) {
            //显示新建的贴图
            val freeCell = freePuzzleView.addTextFreeCell(this, curTextEntity)
            freeCell.SetCellInit(object : FreeCell.OnInitCell {
                // Once the new cell knows its on-screen geometry, its matrix values and width and
                // height are copied into the selected entity before the Add refresh, so the
                // renderer draws the text where the cell sits.
                override fun onpPintsChanged(points: FloatArray?, matrix: Matrix?) {
                    findText?.let {
                        freeCell.matrix.getValues(it.matrix_value)
                        val cellWH = freeCell.cellWH
                        it.cellWidth = cellWH.x
                        it.cellHeight = cellWH.y
                        freePuzzleView.setCenterMatrix(it.offset_x, it.offset_y)
                    }
                    // Refreshes the entity captured at creation, not whatever findText holds when
                    // the callback fires.
                    enMediaController.refreshCurrentText(mMediaDB, curTextEntity, EffectOperateType.Add)
                }
            })
            isClickSttText = false
            //设置选中的贴图手势事件
            mTimelineView.setCurTextEntity(curTextEntity)
            mTimelineView.setLock(false)
            isDragOutTimenline = false
            bt_duration_selection.visibility = View.VISIBLE
            bt_text_setting.visibility = View.VISIBLE
            setSettingBg()
            // findText was just set to the new entity, so the settings popup opens for the newly
            // added text.
            if (null != findText) {
                bt_text_setting?.let { stickerPopupWindowShow(it) }
            }
            checkStatus(curTextEntity)
        } else {
            EdToast.showToast(R.string.timeline_not_space)
        }
    }

    /**
     * 删除当前的贴图
     */
    fun deleteFreeCell() {
        // Only the confirm action deletes; it then rebuilds the speech-to-text list with false,
        // and the cancel action does nothing.
        DialogUtils.toggleDialog(this,
            getString(R.string.delete_subtitle_tips),
            {
                if (freePuzzleView != null) {
                    deleteText()
                    addSttTextList(false)
                }
            }, {})
    }

    private fun deleteText() {
        val mMediaDB = this.mMediaDB ?: return
        val enMediaController = this.enMediaController ?: return
        val findText = this.findText ?: return
        isUserOperated = true
        // Speech-to-text entities are remembered in textEntities before removal, while ordinary
        // texts are not.
        if (findText.isStt) {
            textEntities.add(findText)
        }
        // Deletes from the database first and then tells the renderer, so the Delete refresh sees
        // the list without this entity.
        mMediaDB.deleteText(findText)
        enMediaController.refreshCurrentText(mMediaDB, findText, EffectOperateType.Delete)
        //清空选中贴图id
        this.findText = null
        //更新操作时间
        isUserOperated = true
        //禁止手势事件
        mTimelineView.setLock(true)
        mTimelineView.invalidate()
        isDragOutTimenline = true
        bt_duration_selection.visibility = View.GONE
        // Removes the canvas cell only after the selection is cleared and the timeline is locked
        // against gestures.
        freePuzzleView.deleteFreeCell()
        //显示出魔法面板
        freePuzzleViewShowOrHide()
        // Reads this.findText again because freePuzzleViewShowOrHide may have selected another
        // text lying at the current render time.
        checkStatus(this.findText)
    }

    override fun freePuzzleViewShowOrHide() {
        val mMediaDB = mMediaDB ?: return
        val enMediaController = enMediaController ?: return
        // During playback the canvas is hidden entirely; when paused, the text under the current
        // render time becomes the selection.
        if (enMediaController.isPlaying()) {
            freePuzzleView.visibility = View.GONE
            freePuzzleView.hideFreeCell()
        } else {
            findText = mMediaDB.getTextByTime(enMediaController.renderTime)
            findText?.apply {
                // Speech-to-text entries are not edited on the canvas, so hitting one clears the
                // selection and hides the cell; no text at that time also hides it.
                if (!isStt) {
                    freePuzzleView.isTouchDrag = true
                    freePuzzleView.updateTextFreeCell(enMediaController, this)
                    mTimelineView.setLock(false)
                    mTimelineView.addTextEntity(this)
                    mTimelineView.invalidate()
                } else {
                    findText = null
                    freePuzzleView.hideFreeCell()
                }
            } ?: freePuzzleView.hideFreeCell()
        }
    }

    /**
     * 翻转当前的贴图
     */
    private fun mirrorFreeCell() {
        val mMediaDB = mMediaDB ?: return
        val enMediaController = enMediaController ?: return
        val curTextEntity = findText ?: return
        isUserOperated = true
        mMediaDB.updateTextMirror(enMediaController, curTextEntity)
        // Mirroring a speech-to-text entry is applied to all speech-to-text entries through
        // settingApplyAllSttText, so they stay uniform.
        if (curTextEntity.isStt) {
            mMediaDB.settingApplyAllSttText(enMediaController, curTextEntity)
        }
    }

    override fun refreshCurrentText(textEntity: TextEntity?, effectOperateType: EffectOperateType) {
        val mMediaDB = mMediaDB ?: return
        val enMediaController = enMediaController ?: return
        if (textEntity == null) {
            return
        }
        val curTextEntity = textEntity
        isUserOperated = true
        // The refresh is posted through mEventHandler and runs later on that handler's thread; if
        // the handler is null nothing is refreshed, although isUserOperated is already set.
        mEventHandler?.post {
            enMediaController.refreshCurrentText(mMediaDB, curTextEntity, effectOperateType)
        }
    }

    override fun updateTextFxEffect(subtitleU3dId: Int, materialPath: String) {
        val textEntity = findText ?: return
        val mMediaDB = mMediaDB ?: return
        val enMediaController = enMediaController ?: return
        //判断是否和字幕当前的效果id一样
        val fxId = textEntity.subtitleU3dId
        // Skips reloading when the effect is unchanged; for example, a current id of 5 and a
        // request for 5 return here, while a request for 7 goes on to update.
        if (fxId != null && subtitleU3dId == fxId) {
            return
        }
        isUserOperated = true
        // isAddEffect makes the next non-delete onEffectRefreshComplete replay this text so the
        // new effect can be previewed.
        isAddEffect = true

        // The selection is replaced by the entity returned from the database update, and the cell
        // and renderer then work with that returned entity.
        findText = mMediaDB.updateTextFxEffect(textEntity, subtitleU3dId, materialPath, enMediaController)
        freePuzzleView.updateTextFxEffectFreeCell(findText)
        enMediaController.refreshCurrentText(mMediaDB, findText!!, EffectOperateType.Update)
    }

    override fun updateTextTitle(title: String) {
        val textEntity = findText ?: return
        val mMediaDB = mMediaDB ?: return
        val enMediaController = enMediaController ?: return
        isUserOperated = true
        // The returned entity is the one refreshed and checked, so the cell, renderer and status
        // all reflect the new title.
        val currentTextEntity = mMediaDB.updateTextTitle(textEntity, title, enMediaController)
        freePuzzleView.updateTextFxEffectFreeCell(currentTextEntity)
        enMediaController.refreshCurrentText(mMediaDB, currentTextEntity, EffectOperateType.Update)
        checkStatus(currentTextEntity)
    }

    override fun updateTextTime(textEntity: TextEntity, startTime: Long, endTime: Long): Boolean {
        val mMediaDB = mMediaDB ?: return false
        val enMediaController = enMediaController ?: return false
        isUserOperated = true
        // Returns the database's verdict on the new time range, or false when the database or
        // controller is missing.
        return mMediaDB.updateTextTime(enMediaController, textEntity, startTime, endTime)
    }

    /**媒体全部刷新完成*/
    override fun onAllRefreshComplete() {
        EnToolLog.i(TAG, "onAllRefreshComplete----媒体全部刷新完成----")
        // The controller owns the refreshed database, so the local reference is replaced before
        // any cells are rebuilt from it.
        mMediaDB = enMediaController?.fxMediaDatabase
        // Restores the render position saved by the editor, so reselection below finds the text at
        // that time.
        enMediaController?.renderTime = editorRenderTime
        initStickerFreePuzzleView()
        freePuzzleViewShowOrHide()
        checkStatus(findText)
    }

    /**媒体某个贴图刷新完成*/
    override fun onEffectRefreshComplete(effectOperateType: EffectOperateType) {
        EnToolLog.i(TAG, "onEffectRefreshComplete----媒体单个效果刷新完成----")
        //预览界面显示选中图块
        when (effectOperateType) {
            // After a delete the canvas reselects whatever text lies at the current render time.
            EffectOperateType.Delete -> {
                //清空特效
                freePuzzleViewShowOrHide()
            }
            else -> {
                //如果是更新特效 文字特效跳过把不需要的部分播放 加载完画面播放效果就可以了
                if (isAddEffect) {
                    val enMediaController = enMediaController ?: return
                    val curText = findText ?: return
                    // Start times are kept in seconds and render times in milliseconds; for
                    // example, startTime 2.5f becomes renderTime 2500.
                    enMediaController.renderTime = (curText.startTime * 1000).toInt()
                    ConfigTextCompanion.isTextPreviewPause = false
                    //关闭播放文字特效预览未结束
                    isAddEffect = false
                    togglePlay(false)
                    // isTextFxPlay lets onUpdateCurrentTime stop this effect preview once playback
                    // reaches the end of the text.
                    isTextFxPlay = true
                }
            }
        }
    }

    /**特效预览播放结束*/
    override fun onPlayStop() {
        EnToolLog.i(TAG, "onPlayStop----媒体播放结束----")
        // Playback callbacks can arrive off the main thread, so the view updates are done through
        // runOnUiThread.
        runOnUiThread {
            btnPreview.visibility = View.VISIBLE
            enMediaController?.pause()
            // Rewinds to zero after the preview ends, then reselects the text at that time and
            // restores it on the timeline.
            enMediaController?.renderTime = 0
            freePuzzleViewShowOrHide()
            //预览界面恢复选中的文字
            mTimelineView.isDragSelect = false
            mTimelineView.setCurTextEntity(findText)
            checkStatus(findText)
        }
    }

    /**预览更新当前的渲染时间*/
    override fun onUpdateCurrentTime(totalTime: Int, currentTime: Int) {
        runOnUiThread {
            val enMediaController = enMediaController ?: return@runOnUiThread
            //更新当前的播放时间
            mTimelineView.seekRenderTime(currentTime, false)
            //更新预览进度
            texSeek.text = SystemUtility.getTimeMinSecFormt(currentTime)

            if (isTextFxPlay && enMediaController.isPlaying()) {
                val curText = findText ?: return@runOnUiThread
                // Stops 100 ms before the text's end; for example, endTime 4.0f gives a limit of
                // 3900, so a currentTime of 3950 jumps back to the start and ends the preview.
                if (currentTime > curText.endTime * 1000 - 100) {
                    enMediaController.renderTime = (curText.startTime * 1000).toInt()
                    //关闭播放文字特效预览未结束
                    ConfigTextCompanion.isTextPreviewPause = true
                    previewStatus = false
                    // togglePlay(true) with isTextFxPlay cleared stops the effect preview, so this
                    // branch runs once per preview.
                    togglePlay(true)
                    isTextFxPlay = false
                }
            }
        }
        // Unlike the updates above, this runs on whatever thread delivered the time callback.
        sttScroll()

    }

    /**
     * Set by updateTextFxEffect and consumed once by onEffectRefreshComplete.
     */
    private var isAddEffect = false
    /**
     * True once speech-to-text has finished, failed or been abandoned; netTemplateUpload drops its
     * results when it sees true, and the loading dialog's dismiss listener cancels the upload only
     * while it is false.
     */
    private var isFinishStt = false
    private var isTextFxPlay = false
    private val enEffectControl = EnEffectControl()
    /**
     * Deep copies of the last speech-to-text results, which requestSttData re-adds without using
     * the network when the list is not empty.
     */
    val sttList = ArrayList<TextEntity>()

    /**
     * 移动
     */
    override fun onDateChanged(cellData: CellData) {
        // A selected ordinary text takes precedence; only when none is selected does the gesture
        // move the dynamic text.
        if (findText != null) {
            enEffectControl.textOnMove(enMediaController, mMediaDB, findText, cellData)
        } else {
            enEffectControl.dynalTextOnMove(enMediaController, mMediaDB, dynalText, cellData)
        }
    }

    /**
     * 移动完成抬手
     */
    override fun onUpDateChanged(cellData: CellData) {
        //更新操作时间
        isUserOperated = true
        // The lift follows the same precedence as the move: ordinary text first, dynamic text
        // otherwise.
        if (findText != null) {
            enEffectControl.textOnUp(enMediaController, mMediaDB, findText, cellData)
        } else {
            enEffectControl.dynalTextOnUp(enMediaController, mMediaDB, dynalText, cellData)
        }
    }

    /**
     * 选中变化
     */
    override fun onDownDateChanged(isDragSelect: Boolean) {
        if (findText != null) {
            enEffectControl.textOnDown(enMediaController, mMediaDB, findText, isDragSelect)
        } else {
            enEffectControl.dynalTextOnDown(enMediaController, mMediaDB, dynalText, isDragSelect)
        }
    }

    override fun onUp() {

    }

    override fun onClick() {
        // 第一次进入不用弹出键盘
        if (isFirstText || !mTimelineView.isLock()) {
            isFirstText = false
            upTextDialog()
        } else {
            isFirstText = true
        }
        freePuzzleView.isTouchDrag = true
        mTimelineView.setLock(false)
        mTimelineView.invalidate()
        // The duration and settings buttons are shown only for a selected non speech-to-text
        // entry; with no selection the comparison is false.
        if (findText?.isStt == false) {
            bt_duration_selection.visibility = View.VISIBLE
            bt_text_setting.visibility = View.VISIBLE
        }
        isDragOutTimenline = false
    }

    override fun onTouchCell(eventX: Float, eventY: Float) {
        val mMediaDB = mMediaDB ?: return
        val enMediaController = enMediaController ?: return
        val curText = findText
        // Hit-testing needs both a current selection and the cell token list.
        if (curText != null && freePuzzleView.tokenList != null) {
            val curRenderTime = enMediaController.getRenderTime()
            // Searches for a cell containing the touch point among texts visible at the current
            // render time, passing the current text's id.
            val freeCell = freePuzzleView.tokenList.findFreeCellByTimePoint(
                0,
                curText.id,
                curRenderTime,
                eventX,
                eventY
            ) ?: return
            // Switches only when the hit cell is a different text that still exists in the
            // database; the new selection is then locked on the timeline and cannot be dragged
            // until clicked.
            if (curText.id != freeCell.id && mMediaDB.getTextById(freeCell.id) != null) {
                freePuzzleView.setTouchDrag(false)
                mTimelineView.setLock(true)
                mTimelineView.invalidate()
                findText = mMediaDB.getTextById(freeCell.id)
                findText?.let {
                    //设置选中的贴图
                    mTimelineView.setCurTextEntity(it)
                    freePuzzleView.updateTextFreeCell(enMediaController, it)
                }

                // In speech-to-text mode the subtitle list is rebuilt and the duration button is
                // hidden.
                if (isShowSttFun()) {
                    addSttTextList(true)
                    isClickSttText = false
                    setSettingBg()
                    mTimelineView.setShowThumb(true)
                    bt_duration_selection.visibility = View.GONE
                }
            }
        }
    }

    override fun onDragSelect(isDragSelect: Boolean) {
        mTimelineView.setIsDragSelect(isDragSelect)
    }

    override fun onTouchScale(isScaleSelect: Boolean) {

    }

    override fun initSttTimeline(
        rlSttCreat: RelativeLayout,
        rlSttDelete: RelativeLayout,
        rlStt: RelativeLayout,
        ivSttNew: ImageView
    ) {
        // Creating the automatic subtitle records the click, hides the new badge, saves that it
        // was clicked and adds the dynamic text.
        rlSttCreat.setOnClickListener {
            analysis("编辑视频_点击自动识别字幕")
            ivSttNew.visibility = View.GONE
            MySharePreference.setIsClickAutoCreatText(true)
            addDynalText()
        }
        rlSttDelete.setOnClickListener {
            deleteDynalText()
        }
    }

    fun addDynalText() {
        val mMediaDB = mMediaDB ?: return
        val enMediaController = enMediaController ?: return
        //禁止添加空白文字
        if (TextUtils.isEmpty(scrollTextTitle)) {
            return
        }
        //添加之前暂停
        if (enMediaController.isPlaying()) {
            // Playback is paused before adding, as in deleteDynalText.
            togglePlay(true)
        }
        isUserOperated = true
        dynalText = mMediaDB.addDynalText(scrollTextTitle, enMediaController)
        val curTextEntity = dynalText
        if (curTextEntity != null) {
            rlSttCreat.visibility = View.GONE
            rlSttDelete.visibility = View.VISIBLE
            // The dynamic text is anchored at zero and flagged as speech-to-text, so canvas
            // reselection treats it like other subtitles.
            curTextEntity.startTime = 0f
            curTextEntity.gVideoStartTime = 0L
            curTextEntity.isStt = true

            // Its motion adapts to the duration, starts at position 1 and does not loop.
            curTextEntity.fxDynalTextEntity?.apply {
                isDurAdaptiveMove = true
                movePosition = 1f
                is_loop = false
            }
            val list = arrayListOf<TextEntity>()
            list.add(curTextEntity)
            sttLinearLayout.setTimelineView(mTimelineView, enMediaController.totalDuration)
            sttLinearLayout.addAllView(list, true)

            val totalDuration = mMediaDB.getTotalDuration()
            // Total duration is in milliseconds and endTime in seconds; for example, 12000 becomes
            // 12.0f, so the text spans the whole video.
            curTextEntity.endTime = totalDuration / 1000f
            curTextEntity.gVideoEndTime = totalDuration.toLong()
            //显示新建的贴图
            val freeCell = freePuzzleView.addTextFreeCell(this, curTextEntity)
            // Marks the cell's icon as reversed.
            freeCell.setReverseIcon(true)

            freeCell.SetCellInit(object : FreeCell.OnInitCell {
                override fun onpPintsChanged(points: FloatArray?, matrix: Matrix?) {
                    // The dynamic text uses refreshCurrentDynalText rather than refreshCurrentText
                    // once the cell knows its geometry.
                    enMediaController.refreshCurrentDynalText(mMediaDB, curTextEntity, EffectOperateType.Add)
                }
            })
        } else {
            EdToast.showToast(R.string.editor_text_info2)
        }
    }

    fun deleteDynalText() {
        val mMediaDB = mMediaDB ?: return
        val enMediaController = enMediaController ?: return
        val dynalText = dynalText ?: return
        //删除之前暂停
        if (enMediaController.isPlaying()) {
            togglePlay(true)
        }
        // Swaps the delete button back to create before removing the entity.
        rlSttCreat.visibility = View.VISIBLE
        rlSttDelete.visibility = View.GONE
        isUserOperated = true
        mMediaDB.deleteDynalText(dynalText)
        // Deletes from the database and then refreshes, the same order as deleteText.
        enMediaController.refreshCurrentDynalText(mMediaDB, dynalText, EffectOperateType.Delete)
        this.dynalText = null
        freePuzzleViewShowOrHide()
        sttLinearLayout.removeAllView()
        freePuzzleView?.hideFreeCell()
        textEntities?.clear()
        isFinishStt = false
        isSttOperated = false
        // Clearing the cached copies makes the next subtitle request go through the network again.
        sttList.clear()
    }


    /**
     * Shown during network subtitle creation; its dismissal before completion cancels uploadJob.
     */
    var loadingDialog: Dialog? = null
    /**
     * Coroutine running netTemplateUpload, kept so that dismissing the dialog can cancel it.
     */
    var uploadJob: Job? = null
    protected fun requestSttData(
        rlSttCreat: RelativeLayout, rlSttRecreat: RelativeLayout,
        rlStt: RelativeLayout, isReCreat: Boolean
    ) {
        // Everything below runs only when the user confirms the auto-create dialog; isReCreat is
        // passed on to that dialog.
        DialogUtils.autoCreateTextDialog(this, object : View.OnClickListener {
            override fun onClick(v: View?) {
                isFinishStt = false
                val enMediaController = enMediaController ?: return
                val mMediaDB = mMediaDB ?: return
                // Without a network connection the request stops with a failure toast before any
                // state changes.
                if (!NetWorkUtils.netWorkConnection(context)) {
                    EdToast.showToast(R.string.sting_text_stt_create_fail)
                    return
                }
                isCancel = false
                rlSttCreat.isClickable = false
                // With cached results present, the subtitles are rebuilt locally and the method
                // returns without any upload.
                if (sttList.isNotEmpty()) {
                    val list = ArrayList<TextEntity>()
                    val size = sttList.size
                    for (i in 0 until size) {
                        val sttText = sttList[i]
                        for (text in mMediaDB.totalTextList) {
                            if (text.id == sttText.id) {
                                mMediaDB.totalTextList.remove(text)
                                enMediaController.refreshCurrentText(
                                    mMediaDB,
                                    text, EffectOperateType.Delete
                                )
                                // Stops after the first entity with this id, which also avoids
                                // continuing to iterate over a list that was just modified.
                                break
                            }
                        }
                        // Re-added subtitles get the outline colour from ColorItemBean(0) and a
                        // shadow, the same style used for fresh network results.
                        sttText.outline_color = ColorItemBean(0).color
                        sttText.isShadow = true
                        val curText = mMediaDB.addVoiceText(
                            sttText, enMediaController
                        )
                        list.add(curText)
                        enMediaController.refreshCurrentText(
                            mMediaDB,
                            curText,
                            EffectOperateType.Add
                        )
                        runOnUiThread {
                            // Canvas cells must be created on the UI thread; the init callback is
                            // empty because these cells need no geometry copied back.
                            val freeCell = freePuzzleView.addTextFreeCell(context, curText)
                            freeCell.SetCellInit(object : FreeCell.OnInitCell {
                                override fun onpPintsChanged(
                                    points: FloatArray?,
                                    matrix: Matrix?
                                ) {
                                }
                            })
                        }
                    }
                    sttLinearLayout.setTimelineView(mTimelineView, enMediaController.totalDuration)
                    sttLinearLayout.addAllView(list, true)
                    sttScroll()
                    rlSttCreat.visibility = View.GONE
                    rlSttRecreat.visibility = View.VISIBLE
                    rlStt.setBackgroundResource(R.color.transparent)
                    EdToast.showToast(R.string.sting_text_stt_create_success)
                    freePuzzleView?.hideFreeCell()
                    textEntities?.clear()
                    // Marks the work finished so any later network result is ignored.
                    isFinishStt = true
                    return
                }

                loadingDialog = DialogUtils.showAiSubtitleLoadingDialog(this@ConfigTextActivityImplEditor)

                loadingDialog?.let{
                    // Dismissal while unfinished counts as user cancellation and cancels the
                    // upload; when the work has finished, isFinishStt is already true and nothing
                    // is cancelled.
                    it.setOnDismissListener {
                        if (!isFinishStt) {
                            isFinishStt = true
                            //打断上传
                            uploadJob?.cancel()
                       }
                    }
                }
                CommunityControl.videoToAudio(
                    this@ConfigTextActivityImplEditor,
                    mMediaDB,
                    object : UpdateControl.BaseCallback{
                        override fun onSuccess(output: Any?) {
                            if(DeviceUtil.isApkDebuggable()){
                                this@ConfigTextActivityImplEditor.launchOnMain {
                                    // Debug builds only show a toast that audio extraction
                                    // succeeded.
                                    Toast.makeText(this@ConfigTextActivityImplEditor, "视频转音频成功", Toast.LENGTH_LONG).show()
                                }
                            }

                            (output as String?)?.let{path->
                                uploadJob = this@ConfigTextActivityImplEditor.lifecycleScope.launch(Dispatchers.IO) {
                                    // The upload runs on the IO dispatcher in lifecycleScope, so
                                    // it is also cancelled when the activity's lifecycle ends.
                                    netTemplateUpload(EditorApp.app.pkName, path, AiSubtitleLanguagePref.getSelectLanguageText())
                                }
                            }
                        }

                        override fun onFailed(errorMessage: String?) {
                          this@ConfigTextActivityImplEditor.launchOnMain {
                              // An error of "3" from a click in the video editor shows the
                              // no-audio toast here, before audioToTextFail shows its own toast.
                              if(errorMessage == "3" && mIsfromclickeditorvideo){
                                  EdToast.showToast(R.string.video_no_audio)
                              }
                              audioToTextFail(errorMessage)
                              if(DeviceUtil.isApkDebuggable()){
                                  Toast.makeText(this@ConfigTextActivityImplEditor, "视频转音频失败", Toast.LENGTH_LONG).show()
                              }
                          }
                        }

                    }
                )
            }
        }, isReCreat)
    }

    private fun deleteSttData(rlSttCreat: RelativeLayout, rlSttRecreat: RelativeLayout,
                              rlStt: RelativeLayout) {
        isFinishStt = false
        val enMediaController = enMediaController ?: return
        val mMediaDB = mMediaDB ?: return
        isCancel = false
        rlSttCreat.setClickable(false)

        sttList.clear()
        // The deep copy is a snapshot of every text, and only its ids are used to find
        // speech-to-text entities to remove.
        val list = EntityCopyUtil.deepCopy(mMediaDB.totalTextList) as ArrayList<TextEntity>
        sttList.addAll(list)

        val size = sttList.size
        for (i in 0 until size) {
            val sttText = sttList[i]
            for (text in mMediaDB.totalTextList) {
                // Non speech-to-text entries are never removed here, even though they are in the
                // snapshot.
                if (text.isStt) {
                    if (text.id == sttText.id) {
                        mMediaDB.totalTextList.remove(text)
                        enMediaController.refreshCurrentText(mMediaDB, text, EffectOperateType.Delete)
                        break
                    }
                }
            }
        }
        sttLinearLayout.removeAllView()
        rlSttCreat.setVisibility(View.VISIBLE)
        rlSttCreat.setClickable(true)

        rlSttRecreat.setVisibility(View.GONE)

        rlStt.setBackgroundResource(R.color.transparent)

        freePuzzleView?.hideFreeCell()
        textEntities?.clear()
        isFinishStt = false
        isSttOperated = false
        // The snapshot is discarded, so no cached subtitles remain after deletion.
        sttList.clear()
    }

    /**
     * Suspends on the IO coroutine started in requestSttData, while canvas and view changes are
     * posted through runOnUiThread.
     */
    suspend fun netTemplateUpload(
        pkName: String,
        path: String,
        language: String
    ) {


        // When the service id cannot be refreshed, the request fails before anything is uploaded.
        if (!TemplateService.updateServiceUUID(ConfigServer.isConnRelUrl)) {

            audioToTextFail("fail")
            return
        }

        val result = TemplateService.upload(
            pkName, path, "80",
            null, 8,
            language, mIsfromclickeditorvideo
        )

        val paths = result.contentPath
        if (result.errorCode == ErrorCode.SUCCESS) {
            // A successful response without content paths is treated as a failure.
            if (paths != null && paths.isNotEmpty()) {
                // When isCancel is set, the results are dropped silently, with no toast.
                if (!isCancel) {
                    if (result.errorCode != ErrorCode.SUCCESS) {

                        audioToTextFail("fail")
                        return
                    }

                    // Only the first content path is read; it is parsed as JSON holding an
                    // "utterances" array.
                    val contentPath: String = paths.get(0)
                    val jobject = JSONObject(contentPath)
                    val jArray: JSONArray = jobject.getJSONArray("utterances")
                    // An empty utterance list is reported with code "3", which audioToTextFail
                    // shows as no audio.
                    if (jArray.length() == 0) {

                        audioToTextFail("3")
                        return
                    }
                    // When isFinishStt is already true, the dialog was dismissed or an error
                    // occurred, so the results are discarded.
                    if (isFinishStt) {
                        return
                    }
                    isSttOperated = true
                    val list = ArrayList<TextEntity>()
                    var i = 0
                    val len: Int = jArray.length()
                    while (i < len) {
                        val json_inside: JSONObject = jArray.getJSONObject(i)
                        val end_time: Int = json_inside.getInt("end_time")
                        val start_time: Int = json_inside.getInt("start_time")
                        val text: String = json_inside.getString("text")
                        val textEntity = TextEntity()
                        textEntity.gVideoEndTime = end_time.toLong()
                        // Service times are in milliseconds and kept as is, while startTime and
                        // endTime are in seconds; for example, start_time 1500 and end_time 3200
                        // become 1.5f and 3.2f.
                        textEntity.gVideoStartTime = start_time.toLong()

                        //使用最原始的时间
                        textEntity.startTime = start_time / 1000f
                        textEntity.endTime = end_time / 1000f
                        textEntity.title = text
                        textEntity.isStt = true

                        textEntity.outline_color = ColorItemBean(0).color
                        textEntity.isShadow = true

                        // addVoiceText runs only when both the controller and the database exist;
                        // otherwise curText is null and no entry is added to the list.
                        val curText = enMediaController?.let { controller ->
                            mMediaDB?.let { db -> db.addVoiceText(textEntity, controller) }
                        }

                        curText?.let{
                            list.add(curText)
                        }
                        if(mMediaDB!=null && curText!=null && enMediaController!= null){
                            enMediaController!!.refreshCurrentText(
                                mMediaDB!!,
                                curText,
                                EffectOperateType.Add
                            )
                        }

                        // Each cell is created on the UI thread, even though the loop runs on the
                        // IO dispatcher.
                        runOnUiThread {
                            val freeCell = freePuzzleView.addTextFreeCell(context, curText)
                            freeCell.SetCellInit(object : FreeCell.OnInitCell {
                                override fun onpPintsChanged(
                                    points: FloatArray,
                                    matrix: Matrix
                                ) {
                                }
                            })
                        }

                        i++
                    }
                    EdLog.i(
                        "ConfigTextCnActivity",
                        "===" + list.size + "===" + Thread.currentThread()
                    )

                    runOnUiThread {
                        // isFinishStt is set before dismissing, so the dismiss listener sees
                        // finished work and does not cancel the job.
                        isFinishStt = true
                        loadingDialog?.let {
                            if (it.isShowing) {
                                it.dismiss()
                            }
                        }
                        enMediaController?.let { controller ->
                            sttLinearLayout.setTimelineView(
                                mTimelineView,
                                controller.totalDuration
                            )
                        }

                        sttLinearLayout.addAllView(list, true)

                        sttScroll()
                        rlSttCreat.setVisibility(View.GONE)
                        rlSttDelete.setVisibility(View.VISIBLE)

                        EdToast.showToast(R.string.sting_text_stt_create_success)

                        freePuzzleView?.hideFreeCell()

                    }
                    // Keeps deep copies of the results for requestSttData's local rebuild.
                    sttList.addAll(EntityCopyUtil.deepCopy(list) as ArrayList<TextEntity>)


                    isUserOperated = true
                }
            } else {
                audioToTextFail("fail")
            }
        } else {
            audioToTextFail("fail")
        }

    }


    /**
     * Cleared at the start of each request; when true, netTemplateUpload drops its results.
     */
    var isCancel = false

    /**
     * 语音识别失败
     */
    fun audioToTextFail(errorMessage: String?){

        // Setting this before dismissing the dialog stops the dismiss listener from cancelling the
        // upload job, and makes any result still in flight be discarded.
        isFinishStt = true

        // Runs on the main dispatcher because it touches the dialog, resources and views, while
        // callers may be on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.Main) {
            loadingDialog?.let {
                if (it.isShowing) {
                    it.dismiss()
                }
            }

            var toastTitle = resources.getString(R.string.sting_text_stt_create_fail)
            // Code "3" means no audio and selects the video_no_audio text; any other value shows
            // the generic failure message.
            if(errorMessage == "3"){
                toastTitle = resources.getString(R.string.video_no_audio)
            }
            EdToast.showToast(toastTitle)

            // Makes the create button clickable again, after requestSttData disabled it.
            rlSttCreat.isClickable = true
        }
    }

}
