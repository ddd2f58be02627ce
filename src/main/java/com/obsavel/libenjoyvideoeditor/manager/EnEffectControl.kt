/*
 * Turns down, move and up touch events from an on-screen cell into edits of effect entities held
 * in a MediaDatabase, then asks EnMediaController to refresh the edited effect. Each effect kind
 * has public methods that either pass a fixed type code to shared private text or sticker helpers,
 * or handle mosaics and FxU3DEntity effects directly. Baselines read at down time (font size,
 * scales, sticker size, fxScale) feed the multiplications done on move, so a gesture's down call
 * has to come before its move and up calls. During a drag-select gesture, playback runs and each
 * move appends a timed position segment to moveDragArr; up closes the path, settles the entity's
 * end time and seeks the player. All of this state lives on one instance and is shared by every
 * effect kind, so it tracks one gesture at a time.
 */
package com.obsavel.libenjoyvideoeditor.manager

import android.graphics.PointF
import android.graphics.RectF

import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.companion.Tools
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.entity.FxMoveDragEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxStickerEntity
import com.obsavel.libenjoyvideoeditor.database.entity.FxU3DEntity
import com.obsavel.libenjoyvideoeditor.database.entity.MosaicParameter
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentCoverText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentDynalText
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentFx
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentMosaic
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentMosaicFx
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentFxSticker
import com.obsavel.libenjoyvideoeditor.database.mediamanager.refreshCurrentText
import com.obsavel.libenjoyvideoeditor.tool.EffectOperateType
import com.obsavel.libenjoyvideoeditor.view.CellData
import com.obsavel.libenjoyvideoeditor.view.FreeCell

import hl.productor.aveditor.opengl.GlUtil

/**
 * Edit Effect Control
 **/
class EnEffectControl {

    /**
     * 移动
     */
    private var isMoveDrag = false
    /**
     * Segments recorded during the current drag-select gesture, in time order. Each starts at the
     * previous one's end time and ends at the render time of the move that created it. Down clears
     * the list, and up merges it into the entity and then clears it again. isMoveDrag is set by a
     * drag-select down and cleared by the matching up; it decides whether move and up add to this
     * list or edit existing segments.
     */
    private val moveDragArr = ArrayList<FxMoveDragEntity>()
    /**
     * Newest segment of the current gesture. Move reads its end time to stretch gVideoEndTime, and
     * up replaces or reuses it before setting it back to null. If a move adds no segment because
     * the render time is 0 or less, the older value stays in place.
     */
    private var lastMoveDrag: FxMoveDragEntity? = null
    /**
     * Start time, in seconds, of the first new segment. Down sets it from renderTime / 1000, then
     * moves it forward to the end of the last existing segment kept, so new segments begin after
     * the kept ones.
     */
    private var moveDragDownTime: Float = 0f
    /**
     * Entity end time as it was before the drag-select down stretched it to the media's total
     * time. Move and up take the larger of this and the newest segment end, so a short recorded
     * path never shortens the effect. With no segments recorded, up puts this value back
     * unchanged.
     */
    private var moveDragEndTime: Float = 0f

    /**
     * fxScale of the FxU3DEntity at down time. Move sets fxScale to this baseline times
     * cellData.scale_sx, so scale factors apply to the gesture's start and do not compound across
     * move events: a baseline of 1.2 with scale_sx 1.5 gives 1.8 on every such move.
     */
    private var fxScale: Float = 0f


    /**
     * Sticker width captured at a non-drag-select down; mode 3 moves multiply it by
     * cellData.scale_sx. A drag-select down leaves it as it was.
     */
    private var stickerInitWidth: Float = 0f

    /**
     * Sticker height baseline paired with stickerInitWidth. It is scaled by cellData.scale_sy, so
     * width and height can change by different factors.
     */
    private var stickerInitHeight: Float = 0f


    /**
     * Font size baseline for text scaling. Text down overwrites it only when the entity's
     * effectMode is 0; otherwise mode 3 keeps using the value from an earlier gesture or the
     * starting 50.
     */
    private var mFontSize: Float = 50f

    /**
     * Baseline for TextEntity.scale, copied at text down. A mode 3 move with positive scale_sx
     * sets the entity's scale to this value times scale_sx, so 0.06 times 2 gives 0.12.
     */
    private var scale: Float = 0.06f

    /**
     * subtitleScale baseline, copied at every text down; mode 3 applies it only to entities with
     * effectMode 1.
     */
    private var subtitleScale: Float = 0f

    /**
     * Sticker entry point. The down, move and up calls for this kind all pass type code 4, which
     * reaches refreshCurrentFxSticker as its effectType, so one gesture refreshes with the same
     * type throughout.
     */
    fun stickerOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        isDragSelect: Boolean
    ) {
        fxStickerOnDown(mediaController, mediaDatabase, curFxStickerEntity, isDragSelect, 4)
    }

    fun stickerOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData
    ) {
        fxStickerOnMove(mediaController, mediaDatabase, curFxStickerEntity, cellData, 4)
    }

    fun stickerOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData
    ) {
        fxStickerOnUp(mediaController, mediaDatabase, curFxStickerEntity, cellData, 4)
    }

    /**
     * Uses the same sticker helpers as stickerOnDown, with type code 6 on all three calls.
     */
    fun drawOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        isDragSelect: Boolean
    ) {
        fxStickerOnDown(mediaController, mediaDatabase, curFxStickerEntity, isDragSelect, 6)
    }

    fun drawOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData
    ) {
        fxStickerOnMove(mediaController, mediaDatabase, curFxStickerEntity, cellData, 6)
    }

    fun drawOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData
    ) {
        fxStickerOnUp(mediaController, mediaDatabase, curFxStickerEntity, cellData, 6)
    }

    /**
     * Uses the same sticker helpers, with type code 13 on down, move and up.
     */
    fun gifOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        isDragSelect: Boolean
    ) {
        fxStickerOnDown(mediaController, mediaDatabase, curFxStickerEntity, isDragSelect, 13)
    }

    fun gifOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData
    ) {
        fxStickerOnMove(mediaController, mediaDatabase, curFxStickerEntity, cellData, 13)
    }

    fun gifOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData
    ) {
        fxStickerOnUp(mediaController, mediaDatabase, curFxStickerEntity, cellData, 13)
    }

    /**
     * Uses the same sticker helpers, with type code 19 on down, move and up.
     */
    fun videoOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        isDragSelect: Boolean
    ) {
        fxStickerOnDown(mediaController, mediaDatabase, curFxStickerEntity, isDragSelect, 19)
    }

    fun videoOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData
    ) {
        fxStickerOnMove(mediaController, mediaDatabase, curFxStickerEntity, cellData, 19)
    }

    fun videoOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData
    ) {
        fxStickerOnUp(mediaController, mediaDatabase, curFxStickerEntity, cellData, 19)
    }

    /**
     * Only records the fxScale baseline for a later fxEffectOnMove. If the controller, database or
     * entity is null, the baseline keeps its previous value. No playback or path recording happens
     * for these effects.
     */
    fun fxEffectOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        fxU3DEntity: FxU3DEntity?,
        isDragSelect: Boolean
    ) {
        if (mediaController == null) {
            return
        }
        if (mediaDatabase == null) {
            return
        }
        if (fxU3DEntity == null) {
            return
        }
        val curFxU3DEntity = fxU3DEntity

        fxScale = curFxU3DEntity.fxScale
    }

    /**
     * Applies one gesture step to an FxU3DEntity. Mode 1 copies the cell center into
     * offset_x/offset_y. Mode 3 rescales from the down baseline and copies both rotations. Both
     * modes also copy the cell matrix's nine values into matrix_value and refresh the effect. Any
     * other mode changes nothing and triggers no refresh.
     */
    fun fxEffectOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        fxU3DEntity: FxU3DEntity?,
        cellData: CellData
    ) {
        if (mediaController == null) {
            return
        }
        val mEnMediaController = mediaController
        if (mediaDatabase == null) {
            return
        }
        val mMediaDB = mediaDatabase
        if (fxU3DEntity == null) {
            return
        }
        val curFxStickerEntity = fxU3DEntity
        when (cellData.mode) {
            //移动
            1 -> {
                curFxStickerEntity.offset_x = cellData.centerX
                curFxStickerEntity.offset_y = cellData.centerY
                cellData.matrix.getValues(curFxStickerEntity.matrix_value)
                mEnMediaController.refreshCurrentFx(
                    mMediaDB,
                    curFxStickerEntity,
                    EffectOperateType.Update
                )

            }
            //缩放
            3 -> {
                // Scaling is relative to the fxScale captured at down: a baseline of 0.8 with
                // scale_sx 1.25 stores 1.0. Rotation is copied from cellData as both the current
                // and the initial value.
                curFxStickerEntity.fxScale = fxScale * cellData.scale_sx
                curFxStickerEntity.rotate_rest = cellData.curRotation
                curFxStickerEntity.rotate_init = cellData.oldRotation
                cellData.matrix.getValues(
                    curFxStickerEntity.matrix_value
                )
                mEnMediaController.refreshCurrentFx(
                    mMediaDB,
                    curFxStickerEntity,
                    EffectOperateType.Update
                )
            }
            else -> {
            }
        }
    }

    /**
     * Finishes a gesture on an FxU3DEntity. Only mode 1 writes the final center and matrix and
     * refreshes; a mode 3 gesture keeps the values its last move already stored.
     */
    fun fxEffectOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        fxU3DEntity: FxU3DEntity?,
        cellData: CellData
    ) {
        if (mediaController == null) {
            return
        }
        val mEnMediaController = mediaController
        if (mediaDatabase == null) {
            return
        }
        val mMediaDB = mediaDatabase
        if (fxU3DEntity == null) {
            return
        }
        val findStickerEntity = fxU3DEntity
        when (cellData.mode) {
            //移动
            1 -> {
                findStickerEntity.offset_x = cellData.centerX
                findStickerEntity.offset_y = cellData.centerY
                cellData.matrix.getValues(findStickerEntity.matrix_value)
                mEnMediaController.refreshCurrentFx(
                    mMediaDB,
                    findStickerEntity,
                    EffectOperateType.Update
                )
            }
            else -> {
            }
        }
    }

    /**
     * Plain text gesture. Down shares fxTextOnDown with every text kind; move and up pass type 1,
     * which falls to the refreshCurrentText branch in the helpers.
     */
    fun textOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        isDragSelect: Boolean
    ) {
        fxTextOnDown(mediaController, mediaDatabase, textEntity, isDragSelect)
    }

    fun textOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        cellData: CellData
    ) {
        fxTextOnMove(mediaController, mediaDatabase, textEntity, cellData, 1)
    }

    fun textOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        cellData: CellData
    ) {
        fxTextOnUp(mediaController, mediaDatabase, textEntity, cellData, 1)
    }

    /**
     * Dynamic text uses type 14 on move and up. That type selects refreshCurrentDynalText and, in
     * mode 3, also recomputes the scaled text box.
     */
    fun dynalTextOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        isDragSelect: Boolean
    ) {
        fxTextOnDown(mediaController, mediaDatabase, textEntity, isDragSelect)
    }

    fun dynalTextOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        cellData: CellData
    ) {
        fxTextOnMove(mediaController, mediaDatabase, textEntity, cellData, 14)
    }

    fun dynalTextOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        cellData: CellData
    ) {
        fxTextOnUp(mediaController, mediaDatabase, textEntity, cellData, 14)
    }

    /**
     * Mark text passes type 1 like plain text, so it refreshes through refreshCurrentText.
     */
    fun markTextOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        isDragSelect: Boolean
    ) {
        fxTextOnDown(mediaController, mediaDatabase, textEntity, isDragSelect)
    }

    fun markTextOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        cellData: CellData
    ) {
        fxTextOnMove(mediaController, mediaDatabase, textEntity, cellData, 1)
    }

    fun markTextOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        cellData: CellData
    ) {
        fxTextOnUp(mediaController, mediaDatabase, textEntity, cellData, 1)
    }

    /**
     * Mark sticker goes through the sticker helpers with type code 15.
     */
    fun markStickerOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        isDragSelect: Boolean
    ) {
        fxStickerOnDown(mediaController, mediaDatabase, curFxStickerEntity, isDragSelect, 15)
    }

    fun markStickerOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData
    ) {
        fxStickerOnMove(mediaController, mediaDatabase, curFxStickerEntity, cellData, 15)
    }

    fun markStickerOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData
    ) {
        fxStickerOnUp(mediaController, mediaDatabase, curFxStickerEntity, cellData, 15)
    }

    /**
     * Cover text passes type 22, which selects refreshCurrentCoverText in the helpers.
     */
    fun coverTextOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        isDragSelect: Boolean
    ) {
        fxTextOnDown(mediaController, mediaDatabase, textEntity, isDragSelect)
    }

    fun coverTextOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        cellData: CellData
    ) {
        fxTextOnMove(mediaController, mediaDatabase, textEntity, cellData, 22)
    }

    fun coverTextOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        cellData: CellData
    ) {
        fxTextOnUp(mediaController, mediaDatabase, textEntity, cellData, 22)
    }

    /**
     * Starts a text gesture. With drag select, outside the slideshow editor, it trims the entity's
     * existing path at the current render time, stretches the entity to the end of the media,
     * refreshes it, starts playback and turns recording on. In every case it then captures the
     * font size, subtitleScale and scale baselines that fxTextOnMove multiplies in mode 3.
     */
    private fun fxTextOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        isDragSelect: Boolean
    ) {
        if (mediaController == null) {
            return
        }
        val mEnMediaController = mediaController
        if (mediaDatabase == null) {
            return
        }
        val mMediaDB = mediaDatabase
        if (textEntity == null) {
            return
        }
        val fxStickerEntity = textEntity
        if (isDragSelect
            && !EnVideoEditor.isSlideShowEditor
        ) {
            // Each drag-select gesture starts with an empty recorded path, so segments from an
            // earlier gesture are not merged again on this gesture's up.
            moveDragArr.clear()
            // renderTime is read as milliseconds and stored as seconds, so 2500 becomes 2.5.
            moveDragDownTime = mEnMediaController.renderTime / 1000.0f
            moveDragEndTime = fxStickerEntity.endTime
            // Keeps existing segments in list order while their start is at or before the down
            // time, and stops at the first later-starting segment that ends after it. With
            // segments 0–1, 1–2 and 2–3 and a down at 1.5, the first two stay, the loop stops at
            // 2–3, and moveDragDownTime becomes 2.0, so new recording continues after the last
            // kept segment.
            if (fxStickerEntity.moveDragList.isNotEmpty()) {
                val moveDragList =
                    ArrayList<FxMoveDragEntity>()
                for (dragEntity in fxStickerEntity.moveDragList) {
                    if (dragEntity.startTime <= moveDragDownTime) {
                        moveDragList.add(dragEntity)
                    } else if (dragEntity.endTime > moveDragDownTime) {
                        break
                    }
                }
                if (moveDragList.size > 0) {
                    moveDragDownTime = moveDragList[moveDragList.size - 1].endTime
                }
                fxStickerEntity.moveDragList = moveDragList
            }
            // Stretching the end to 0.01 s short of the total keeps the text present while
            // playback records. The original end waits in moveDragEndTime for up.
            fxStickerEntity.endTime = mMediaDB.mediaTotalTime - 0.01f
            mEnMediaController.refreshCurrentText(
                mMediaDB,
                fxStickerEntity,
                EffectOperateType.Update
            )
            // Playback has to run so that renderTime advances between move events, because each
            // move's segment ends at the render time it reads.
            if (!mEnMediaController.isPlaying) {
                mEnMediaController.play()
            }
            this.isMoveDrag = true
        }
        // The font size baseline comes only from effectMode 0 entities. The scale baselines below
        // are refreshed on every down, with or without drag select.
        if (fxStickerEntity.effectMode == 0) {
            mFontSize = fxStickerEntity.size
        }
        subtitleScale = fxStickerEntity.subtitleScale

        scale = fxStickerEntity.scale
    }

    /**
     * Applies one move step to a text entity. Mode 1 records or edits the timed path (outside the
     * slideshow editor), writes the center and matrix, and refreshes by effectType. Mode 3 scales
     * size, subtitle scale and scale from the down baselines, stores rotation and refreshes; type
     * 14 also gets a recomputed text box. Other modes do nothing.
     */
    private fun fxTextOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        cellData: CellData,
        effectType: Int
    ) {
        if (mediaController == null) {
            return
        }
        val mEnMediaController = mediaController
        if (mediaDatabase == null) {
            return
        }
        val mMediaDB = mediaDatabase
        if (textEntity == null) {
            return
        }
        val findStickerEntity = textEntity
        when (cellData.mode) {
            //移动
            1 -> {
                // In the slideshow editor no path is kept and playback is left alone; only the
                // position, matrix and refresh further down apply.
                if (!EnVideoEditor.isSlideShowEditor) {
                    if (this.isMoveDrag) {
                        val size = moveDragArr.size
                        // First move of a recording. The segment runs from moveDragDownTime to the
                        // current render time and holds the cell center, for example from 2.0 to
                        // 2.4 s.
                        if (size == 0) {
                            lastMoveDrag = FxMoveDragEntity(
                                mMediaDB.serialUUID,
                                moveDragDownTime,
                                mEnMediaController.renderTime / 1000.0f,
                                cellData.centerX,
                                cellData.centerY
                            )
                            moveDragArr.add(lastMoveDrag!!)
                            // The segment goes into the entity only when the entity kept earlier
                            // segments at down. If the entity's list is empty, up copies all of
                            // moveDragArr in at once instead.
                            if (findStickerEntity.moveDragList.isNotEmpty()) {
                                findStickerEntity.moveDragList.add(lastMoveDrag!!)
                            }
                        } else {
                            val curTime = mEnMediaController.renderTime / 1000.0f
                            // A render time of 0 or less adds no segment. lastMoveDrag keeps the
                            // previous one, so the end-time update below still uses it.
                            if (curTime > 0) {
                                // Later moves chain on: each new segment starts where the previous
                                // recorded one ended, so the path has no gaps between segments.
                                lastMoveDrag = FxMoveDragEntity(
                                    mMediaDB.serialUUID,
                                    moveDragArr[size - 1].endTime,
                                    curTime,
                                    cellData.centerX,
                                    cellData.centerY
                                )
                                moveDragArr.add(lastMoveDrag!!)
                                if (findStickerEntity.moveDragList.isNotEmpty() && lastMoveDrag != null) {
                                    findStickerEntity.moveDragList.add(lastMoveDrag!!)
                                }
                            }
                        }
                        // gVideoEndTime is in milliseconds: the larger of the newest segment end
                        // and the original end, times 1000. A segment ending at 4.2 s with an
                        // original end of 3.0 s gives 4200.
                        if (lastMoveDrag != null) {
                            findStickerEntity.gVideoEndTime =
                                (1000 * if (lastMoveDrag!!.endTime >= moveDragEndTime)
                                    lastMoveDrag!!.endTime else moveDragEndTime).toLong()
                        }

                    } else {
                        // Without recording, a move edits the existing path instead. Before the
                        // first segment's start it moves the first segment; at or after the last
                        // segment's end it moves the last. Otherwise it moves each segment whose
                        // start is at or before the render time and whose end is after it,
                        // scanning until a segment starts later than that time. An empty path is
                        // left alone.
                        val size = findStickerEntity.moveDragList.size
                        if (size > 0) {
                            val curTime = mEnMediaController.renderTime / 1000.0f
                            var moveDragEntity =
                                findStickerEntity.moveDragList[0]
                            if (curTime <= moveDragEntity.startTime) {
                                moveDragEntity.posX = cellData.centerX
                                moveDragEntity.posY = cellData.centerY
                            } else {
                                moveDragEntity =
                                    findStickerEntity.moveDragList[size - 1]
                                if (curTime >= moveDragEntity.endTime) {
                                    moveDragEntity.posX = cellData.centerX
                                    moveDragEntity.posY = cellData.centerY
                                } else {
                                    var pos = 0
                                    while (pos < findStickerEntity.moveDragList.size) {
                                        moveDragEntity = findStickerEntity.moveDragList[pos]
                                        if (moveDragEntity == null) {
                                            findStickerEntity.moveDragList.removeAt(pos)
                                            continue
                                        }
                                        pos++
                                        if (curTime >= moveDragEntity.startTime && curTime < moveDragEntity.endTime) {
                                            moveDragEntity.posX = cellData.centerX
                                            moveDragEntity.posY = cellData.centerY
                                        } else if (moveDragEntity.startTime > curTime) {
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The check uses cellData.isDragSelect, not isMoveDrag, so it can pause
                    // playback while a recording is under way.
                    if (!cellData.isDragSelect && mEnMediaController.isPlaying) {
                        mEnMediaController.pause()
                    }
                }
                // The entity's own offset and matrix follow the cell on every mode 1 move, whether
                // or not a path is recorded.
                findStickerEntity.offset_x = cellData.centerX
                findStickerEntity.offset_y = cellData.centerY
                cellData.matrix.getValues(findStickerEntity.matrix_value)
                // Type 14 refreshes as dynamic text and 22 as cover text; every other code,
                // including 1, refreshes as ordinary text.
                when (effectType) {
                    14 -> mEnMediaController.refreshCurrentDynalText(
                        mMediaDB,
                        findStickerEntity,
                        EffectOperateType.Update
                    )
                    22 -> mEnMediaController.refreshCurrentCoverText(
                        mMediaDB,
                        findStickerEntity,
                        EffectOperateType.Update
                    )
                    else -> mEnMediaController.refreshCurrentText(
                        mMediaDB,
                        findStickerEntity,
                        EffectOperateType.Update
                    )
                }
            }
            //缩放
            3 -> {
                // Scale factors are copied from the cell and then applied to the down baselines,
                // so repeated moves in one gesture do not compound.
                findStickerEntity.scale_sx = cellData.scale_sx
                findStickerEntity.scale_sy = cellData.scale_sy

                // subtitleScale is scaled only for effectMode 1; a baseline of 1.0 with scale_sx
                // 1.3 gives 1.3.
                if (findStickerEntity.effectMode == 1) {
                    findStickerEntity.subtitleScale = subtitleScale * cellData.scale_sx
                }


                // With scale_sx at zero or below, font size and scale keep their last values; only
                // the scale factors, matrix and rotation are updated.
                if (cellData.scale_sx > 0) {
                    // Font size comes from the down baseline mFontSize and the new scale_sx
                    // through Tools.getScaleToFontSize, not from the entity's previous size.
                    findStickerEntity.size = Tools.getScaleToFontSize(
                        mFontSize,
                        findStickerEntity.scale_sx
                    )

                    textEntity.scale = scale * textEntity.scale_sx
                }

                // rotate_rest takes the cell's current rotation and rotate_init its earlier
                // rotation.
                cellData.matrix.getValues(findStickerEntity.matrix_value)
                findStickerEntity.rotate_rest = cellData.curRotation
                findStickerEntity.rotate_init = cellData.oldRotation
                when (effectType) {
                    // For dynamic text, the text_width × text_height box is mapped through the
                    // cell matrix, and the mapped box's width and height are stored on
                    // fxDynalTextEntity if it is present. A 100 × 40 box under a 2× scale becomes
                    // 200 × 80. With a 90° rotation as well it becomes 80 × 200, because mapRect
                    // returns axis-aligned bounds. toInt truncates the sizes.
                    14 -> {
                        var textRectM = RectF(
                            0f,
                            0f,
                            findStickerEntity.text_width.toFloat(),
                            findStickerEntity.text_height.toFloat()
                        )
                        cellData.matrix.mapRect(textRectM)
                        val newPoint = PointF(textRectM.width(), textRectM.height())
                        findStickerEntity.fxDynalTextEntity?.text_width =
                            newPoint.x.toInt()
                        findStickerEntity.fxDynalTextEntity?.text_height =
                            newPoint.y.toInt()
                        mEnMediaController.refreshCurrentDynalText(
                            mMediaDB,
                            findStickerEntity,
                            EffectOperateType.Update
                        )
                    }
                    22 -> mEnMediaController.refreshCurrentCoverText(
                        mMediaDB,
                        findStickerEntity,
                        EffectOperateType.Update
                    )
                    else -> mEnMediaController.refreshCurrentText(
                        mMediaDB,
                        findStickerEntity,
                        EffectOperateType.Update
                    )
                }
            }
            else -> {
            }
        }
    }


    /**
     * Ends a text gesture in mode 1. A recording gesture is closed: playback pauses, a final
     * segment is added, the end time is settled, the path is merged into the entity, and the
     * player seeks to just before the new end. A gesture without recording edits the matching
     * existing segment. Either way the final center and matrix are stored and the effect
     * refreshed; other modes do nothing.
     */
    private fun fxTextOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        textEntity: TextEntity?,
        cellData: CellData,
        effectType: Int
    ) {
        if (mediaController == null) {
            return
        }
        val mEnMediaController = mediaController
        if (mediaDatabase == null) {
            return
        }
        val mMediaDB = mediaDatabase
        if (textEntity == null) {
            return
        }
        val findStickerEntity = textEntity
        when (cellData.mode) {
            //移动
            1 -> {
                if (!EnVideoEditor.isSlideShowEditor) {
                    if (this.isMoveDrag) {
                        // Recording stops here whatever follows, so a later move edits segments
                        // instead of appending.
                        this.isMoveDrag = false
                        if (mEnMediaController.isPlaying) {
                            mEnMediaController.pause()
                        }
                        // The closing segment runs from the last recorded end to the current
                        // render time, at the release position.
                        if (moveDragArr.size > 0) {
                            val curTime = mEnMediaController.renderTime / 1000.0f
                            if (curTime > 0) {
                                lastMoveDrag = FxMoveDragEntity(
                                    mMediaDB.serialUUID,
                                    0f,
                                    curTime,
                                    cellData.centerX,
                                    cellData.centerY
                                )
                                // The start is set after construction from the last recorded
                                // segment, so the 0f passed in is not kept.
                                lastMoveDrag!!.startTime =
                                    moveDragArr[moveDragArr.size - 1].endTime
                                // The closing segment ends at least 0.5 s after the entity's
                                // start: with startTime 3.0 and a release at 3.2 s, its end
                                // becomes 3.5.
                                if (lastMoveDrag!!.endTime - findStickerEntity.startTime < 0.5f) {
                                    lastMoveDrag!!.endTime =
                                        findStickerEntity.startTime + 0.5f
                                }
                                moveDragArr.add(lastMoveDrag!!)
                            } else {
                                // With a render time of 0 or less no closing segment is added, and
                                // the last recorded segment is used for the end-time calculation.
                                lastMoveDrag = moveDragArr[moveDragArr.size - 1]
                            }
                            // The end time becomes the larger of the closing segment's end and the
                            // original end: 4.2 s against 3.0 s gives 4.2, while 2.5 s against 3.0
                            // s keeps 3.0.
                            if (lastMoveDrag!!.endTime >= moveDragEndTime) {
                                findStickerEntity.endTime = lastMoveDrag!!.endTime
                            } else {
                                findStickerEntity.endTime = moveDragEndTime
                            }
                            // gVideoEndTime mirrors endTime in milliseconds.
                            findStickerEntity.gVideoEndTime = (findStickerEntity.endTime * 1000).toLong()
                            // If the entity kept earlier segments, each segment recorded on move
                            // was already appended to it one by one, so only the closing one is
                            // added here. Otherwise the whole recorded list is copied in.
                            if (findStickerEntity.moveDragList.size > 0) {
                                findStickerEntity.moveDragList.add(lastMoveDrag!!)
                            } else {
                                findStickerEntity.moveDragList.addAll(moveDragArr)
                            }
                        } else {
                            // A drag-select down followed by no recorded move restores the
                            // original end time, undoing the stretch to the media's total time.
                            findStickerEntity.endTime = moveDragEndTime
                            findStickerEntity.gVideoEndTime = (findStickerEntity.endTime * 1000).toLong()
                        }
                        // After clearing, the recorded segments live only in the entity's list.
                        moveDragArr.clear()
                        lastMoveDrag = null
                        // Seeks to 1 ms before the new end: an end of 4.2 s gives about 4199 ms
                        // after float math and truncation by toInt.
                        val upRenderTime = (findStickerEntity.endTime - 0.001f) * 1000
                        mEnMediaController.renderTime = upRenderTime.toInt()
                    } else {
                        // Uses the same segment-editing rule as fxTextOnMove's non-recording
                        // branch, written as a for loop.
                        val size = findStickerEntity.moveDragList.size
                        if (size > 0) {
                            val curTime = mEnMediaController.renderTime / 1000.0f
                            var moveDragEntity =
                                findStickerEntity.moveDragList[0]
                            if (curTime <= moveDragEntity.startTime) {
                                moveDragEntity.posX = cellData.centerX
                                moveDragEntity.posY = cellData.centerY
                            } else {
                                moveDragEntity =
                                    findStickerEntity.moveDragList[size - 1]
                                if (curTime >= moveDragEntity.endTime) {
                                    moveDragEntity.posX = cellData.centerX
                                    moveDragEntity.posY = cellData.centerY
                                } else {
                                    for (dragEntity in findStickerEntity.moveDragList) {
                                        if (curTime >= dragEntity.startTime && curTime < dragEntity.endTime) {
                                            dragEntity.posX = cellData.centerX
                                            dragEntity.posY = cellData.centerY
                                        } else if (dragEntity.startTime > curTime) {
                                            break
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // The final position and matrix are stored on the entity in mode 1, whichever
                // branch ran above.
                findStickerEntity.offset_x = cellData.centerX
                findStickerEntity.offset_y = cellData.centerY
                cellData.matrix.getValues(findStickerEntity.matrix_value)
                when (effectType) {
                    14 -> mEnMediaController.refreshCurrentDynalText(
                        mMediaDB,
                        findStickerEntity,
                        EffectOperateType.Update
                    )
                    22 -> mEnMediaController.refreshCurrentCoverText(
                        mMediaDB,
                        findStickerEntity,
                        EffectOperateType.Update
                    )
                    else -> mEnMediaController.refreshCurrentText(
                        mMediaDB,
                        findStickerEntity,
                        EffectOperateType.Update
                    )
                }
            }
            else -> {
            }
        }
    }

    /**
     * Starts a sticker gesture. A drag-select down needs a controller and a database; it trims the
     * path and starts recording just as text does, but unlike text it does not check
     * isSlideShowEditor. Any other down only records the sticker size baselines and does not touch
     * the controller or database.
     */
    private fun fxStickerOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        isDragSelect: Boolean,
        effectType: Int
    ) {
        if (curFxStickerEntity == null) {
            return
        }
        val fxStickerEntity = curFxStickerEntity

        if (isDragSelect) {
            if (mediaController == null) {
                return
            }
            val mEnMediaController = mediaController
            if (mediaDatabase == null) {
                return
            }
            val mMediaDB = mediaDatabase
            // Same set-up as fxTextOnDown: clear the recording, convert the render time to seconds
            // and remember the original end time.
            moveDragArr.clear()
            moveDragDownTime = mEnMediaController.renderTime / 1000.0f
            moveDragEndTime = fxStickerEntity.endTime
            // Path trimming keeps segments that start at or before the down time, as in
            // fxTextOnDown, and moves moveDragDownTime to the end of the last kept one.
            if (fxStickerEntity.moveDragList.isNotEmpty()) {
                val moveDragList = ArrayList<FxMoveDragEntity>()
                for (dragEntity in fxStickerEntity.moveDragList) {
                    if (dragEntity.startTime <= moveDragDownTime) {
                        moveDragList.add(dragEntity)
                    } else if (dragEntity.endTime > moveDragDownTime) {
                        break
                    }
                }
                if (moveDragList.size > 0) {
                    moveDragDownTime = moveDragList[moveDragList.size - 1].endTime
                }
                fxStickerEntity.moveDragList = moveDragList
            }
            // The end is stretched to 0.01 s before the media's total time so the sticker stays in
            // place while recording; the refresh carries effectType.
            fxStickerEntity.endTime = mMediaDB.mediaTotalTime - 0.01f
            mEnMediaController.refreshCurrentFxSticker(
                mMediaDB,
                fxStickerEntity,
                EffectOperateType.Update,
                effectType
            )
            if (!mEnMediaController.isPlaying) {
                mEnMediaController.play()
            }
            this.isMoveDrag = true
        } else {
            // Baselines for mode 3 come only from a non-drag-select down. If a gesture begins with
            // drag select, mode 3 scales from whatever an earlier gesture stored.
            stickerInitWidth = curFxStickerEntity.stickerWidth
            stickerInitHeight = curFxStickerEntity.stickerHeight

        }

    }

    /**
     * Applies one move step to a sticker-like entity. Mode 1 records or edits the path as
     * fxTextOnMove does, but with no slideshow-editor check, then stores stickerPosX/Y and the
     * matrix. Mode 3 scales size from the down baselines and stores rotation. Both refresh through
     * refreshCurrentFxSticker with effectType; other modes do nothing.
     */
    private fun fxStickerOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData,
        effectType: Int
    ) {
        if (mediaController == null) {
            return
        }
        val mEnMediaController = mediaController
        if (mediaDatabase == null) {
            return
        }
        val mMediaDB = mediaDatabase
        if (curFxStickerEntity == null) {
            return
        }
        val findStickerEntity = curFxStickerEntity
        when (cellData.mode) {
            //移动
            1 -> {
                if (this.isMoveDrag) {
                    val size = moveDragArr.size
                    if (size == 0) {
                        // First recorded segment, running from moveDragDownTime to the current
                        // render time at the cell center.
                        lastMoveDrag = FxMoveDragEntity(
                            mMediaDB.serialUUID,
                            moveDragDownTime,
                            mEnMediaController.renderTime / 1000.0f,
                            cellData.centerX,
                            cellData.centerY
                        )
                        moveDragArr.add(lastMoveDrag!!)
                        if (findStickerEntity.moveDragList.isNotEmpty()) {
                            findStickerEntity.moveDragList.add(lastMoveDrag!!)
                        }
                    } else {
                        val curTime = mEnMediaController.renderTime / 1000.0f
                        // A render time of 0 or less adds no segment; the previous lastMoveDrag
                        // still drives the end-time update below.
                        if (curTime > 0) {
                            // Each later segment picks up at the previous recorded end, which
                            // keeps the path contiguous.
                            lastMoveDrag = FxMoveDragEntity(
                                mMediaDB.serialUUID,
                                moveDragArr[size - 1].endTime,
                                curTime,
                                cellData.centerX,
                                cellData.centerY
                            )
                            moveDragArr.add(lastMoveDrag!!)
                            if (findStickerEntity.moveDragList.isNotEmpty() && lastMoveDrag != null) {
                                findStickerEntity.moveDragList.add(lastMoveDrag!!)
                            }
                        }
                    }
                    // gVideoEndTime, in milliseconds, tracks the later of the newest segment end
                    // and the original end, so it grows once recording passes the original end.
                    if (lastMoveDrag != null) {
                        findStickerEntity.gVideoEndTime = (1000 * if (lastMoveDrag!!.endTime >= moveDragEndTime)
                            lastMoveDrag!!.endTime else moveDragEndTime).toLong()
                    }
                } else {
                    // Not recording: the first, last or time-matching existing segment takes the
                    // new position, as in fxTextOnMove.
                    val size = findStickerEntity.moveDragList.size
                    if (size > 0) {
                        val curTime = mEnMediaController.renderTime / 1000.0f
                        var moveDragEntity =
                            findStickerEntity.moveDragList[0]
                        if (curTime <= moveDragEntity.startTime) {
                            moveDragEntity.posX = cellData.centerX
                            moveDragEntity.posY = cellData.centerY
                        } else {
                            moveDragEntity =
                                findStickerEntity.moveDragList[size - 1]
                            if (curTime >= moveDragEntity.endTime) {
                                moveDragEntity.posX = cellData.centerX
                                moveDragEntity.posY = cellData.centerY
                            } else {
                                var pos = 0
                                while (pos < findStickerEntity.moveDragList.size) {
                                    moveDragEntity = findStickerEntity.moveDragList[pos]
                                    if (moveDragEntity == null) {
                                        findStickerEntity.moveDragList.removeAt(pos)
                                        continue
                                    }
                                    pos++
                                    if (curTime >= moveDragEntity.startTime && curTime < moveDragEntity.endTime) {
                                        moveDragEntity.posX = cellData.centerX
                                        moveDragEntity.posY = cellData.centerY
                                    } else if (moveDragEntity.startTime > curTime) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                // As in fxTextOnMove, a cell that is not drag-selected pauses playback here, even
                // during recording.
                if (!cellData.isDragSelect && mEnMediaController.isPlaying) {
                    mEnMediaController.pause()
                }
                // Position, matrix and refresh apply on every mode 1 move, whether recording or
                // not.
                curFxStickerEntity.stickerPosX = cellData.centerX
                curFxStickerEntity.stickerPosY = cellData.centerY
                cellData.matrix.getValues(curFxStickerEntity.matrix_value)
                mEnMediaController.refreshCurrentFxSticker(
                    mMediaDB,
                    curFxStickerEntity,
                    EffectOperateType.Update,
                    effectType
                )
            }
            //贴纸的缩放
            3 -> {
                // Width and height scale from the baselines by separate factors: 200 × 100 with
                // scale_sx 1.5 and scale_sy 2 gives 300 × 200.
                curFxStickerEntity.stickerWidth = stickerInitWidth * cellData.scale_sx
                curFxStickerEntity.stickerHeight = stickerInitHeight * cellData.scale_sy

                // curRotation is truncated to an Int before GlUtil.rotateNormal, so any fractional
                // part is lost; the result is stored back as a Float.
                val stickerRotation = GlUtil.rotateNormal(cellData.curRotation.toInt())
                curFxStickerEntity.stickerRotation = stickerRotation.toFloat()
                // Only rotate_init is stored here; unlike text and FxU3DEntity, rotate_rest is not
                // written for stickers.
                findStickerEntity.rotate_init = cellData.oldRotation
                cellData.matrix.getValues( //矩阵值
                    curFxStickerEntity.matrix_value
                )


                mEnMediaController.refreshCurrentFxSticker(
                    mMediaDB,
                    curFxStickerEntity,
                    EffectOperateType.Update,
                    effectType
                )
            }
            else -> {
            }
        }
    }


    /**
     * Ends a sticker gesture in mode 1 with the same close-out as fxTextOnUp. It pauses playback,
     * adds a closing segment ending at least 0.5 s past the entity start, sets endTime to the
     * larger of that end and the original end, merges into the entity, clears the recording and
     * seeks to 1 ms before the end. Without recording it edits the matching existing segment. It
     * then always stores position and matrix and refreshes with effectType.
     */
    private fun fxStickerOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        curFxStickerEntity: FxStickerEntity?,
        cellData: CellData,
        effectType: Int
    ) {
        if (mediaController == null) {
            return
        }
        val mEnMediaController = mediaController
        if (mediaDatabase == null) {
            return
        }
        val mMediaDB = mediaDatabase
        if (curFxStickerEntity == null) {
            return
        }
        val findStickerEntity = curFxStickerEntity
        when (cellData.mode) {
            //移动
            1 -> {
                if (this.isMoveDrag) {
                    this.isMoveDrag = false
                    if (mEnMediaController.isPlaying) {
                        mEnMediaController.pause()
                    }
                    if (moveDragArr.size > 0) {
                        val curTime = mEnMediaController.renderTime / 1000.0f
                        // The closing segment spans from the last recorded end to the release
                        // time; with a start of 3.0 s and a release at 3.1 s, its end is raised to
                        // 3.5 s.
                        if (curTime > 0) {
                            lastMoveDrag = FxMoveDragEntity(
                                mMediaDB.serialUUID, 0f, curTime, cellData.centerX,
                                cellData.centerY
                            )
                            lastMoveDrag!!.startTime = moveDragArr[moveDragArr.size - 1].endTime
                            if (lastMoveDrag!!.endTime - findStickerEntity.startTime < 0.5f) {
                                lastMoveDrag!!.endTime = findStickerEntity.startTime + 0.5f
                            }
                            moveDragArr.add(lastMoveDrag!!)
                        } else {
                            lastMoveDrag = moveDragArr[moveDragArr.size - 1]
                        }
                        // The end time is the later of the closing segment's end and the original
                        // end.
                        if (lastMoveDrag!!.endTime >= moveDragEndTime) {
                            findStickerEntity.endTime = lastMoveDrag!!.endTime
                        } else {
                            findStickerEntity.endTime = moveDragEndTime
                        }
                        findStickerEntity.gVideoEndTime = (findStickerEntity.endTime * 1000).toLong()
                        // Appends only the closing segment when the entity already held the
                        // recorded ones; otherwise it copies the whole recording.
                        if (findStickerEntity.moveDragList.size > 0) {
                            findStickerEntity.moveDragList.add(lastMoveDrag!!)
                        } else {
                            findStickerEntity.moveDragList.addAll(moveDragArr)
                        }
                    } else {
                        // With no segments recorded, the stretch from down is undone.
                        findStickerEntity.endTime = moveDragEndTime
                        findStickerEntity.gVideoEndTime = (findStickerEntity.endTime * 1000).toLong()
                    }
                    moveDragArr.clear()
                    lastMoveDrag = null
                    // Seeks just before the new end, so 5.0 s gives about 4999 ms.
                    val upRenderTime = (findStickerEntity.endTime - 0.001f) * 1000
                    mEnMediaController.renderTime = upRenderTime.toInt()
                } else {
                    // A non-recording up moves the first, last or time-matching segment to the
                    // release position.
                    val size = findStickerEntity.moveDragList.size
                    if (size > 0) {
                        val curTime = mEnMediaController.renderTime / 1000.0f
                        var moveDragEntity =
                            findStickerEntity.moveDragList[0]
                        if (curTime <= moveDragEntity.startTime) {
                            moveDragEntity.posX = cellData.centerX
                            moveDragEntity.posY = cellData.centerY
                        } else {
                            moveDragEntity =
                                findStickerEntity.moveDragList[size - 1]
                            if (curTime >= moveDragEntity.endTime) {
                                moveDragEntity.posX = cellData.centerX
                                moveDragEntity.posY = cellData.centerY
                            } else {
                                for (dragEntity in findStickerEntity.moveDragList) {
                                    if (curTime >= dragEntity.startTime && curTime < dragEntity.endTime) {
                                        dragEntity.posX = cellData.centerX
                                        dragEntity.posY = cellData.centerY
                                    } else if (dragEntity.startTime > curTime) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                curFxStickerEntity.stickerPosX = cellData.centerX
                curFxStickerEntity.stickerPosY = cellData.centerY
                cellData.matrix.getValues(curFxStickerEntity.matrix_value)
                mEnMediaController.refreshCurrentFxSticker(
                    mMediaDB,
                    curFxStickerEntity,
                    EffectOperateType.Update,
                    effectType
                )
            }
            else -> {
            }
        }
    }

    /**
     * Starts a mosaic gesture. Only a drag-select down does anything: it needs all three
     * arguments, then trims the path, stretches the end time, refreshes, starts playback and turns
     * recording on, as the sticker and text downs do. A plain down stores no baseline, because
     * mode 6 sizes come from the matrix and the original size rather than from a scale factor.
     */
    fun mosaicOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        mosaicParameter: MosaicParameter?,
        isDragSelect: Boolean
    ) {
        if (isDragSelect) {
            if (mediaController == null) {
                return
            }
            val mEnMediaController = mediaController
            if (mediaDatabase == null) {
                return
            }
            val mMediaDB = mediaDatabase
            if (mosaicParameter == null) {
                return
            }
            val fxStickerEntity = mosaicParameter
            // Recording starts empty, and the down time is converted from milliseconds to seconds.
            moveDragArr.clear()
            moveDragDownTime = mEnMediaController.renderTime / 1000.0f
            moveDragEndTime = fxStickerEntity.endTime
            // Segments that start at or before the down time survive; moveDragDownTime then jumps
            // to the last survivor's end.
            if (fxStickerEntity.moveDragList.isNotEmpty()) {
                val moveDragList =
                    ArrayList<FxMoveDragEntity>()
                for (dragEntity in fxStickerEntity.moveDragList) {
                    if (dragEntity.startTime <= moveDragDownTime) {
                        moveDragList.add(dragEntity)
                    } else if (dragEntity.endTime > moveDragDownTime) {
                        break
                    }
                }
                if (moveDragList.size > 0) {
                    moveDragDownTime = moveDragList[moveDragList.size - 1].endTime
                }
                fxStickerEntity.moveDragList = moveDragList
            }
            // The mosaic lasts through almost the whole media while recording; its old end waits
            // in moveDragEndTime.
            fxStickerEntity.endTime = mMediaDB.mediaTotalTime - 0.01f
            mEnMediaController.refreshCurrentMosaic(
                mMediaDB,
                fxStickerEntity,
                EffectOperateType.Update
            )
            if (!mEnMediaController.isPlaying) {
                mEnMediaController.play()
            }
            this.isMoveDrag = true
        }
    }

    /**
     * Applies a move step to a mosaic. Mode 1 records or edits the path like the sticker helper
     * and stores mosaicCenterX/Y and the matrix. Mode 6 stores the center and a new size mapped
     * from the original size. Both refresh via refreshCurrentMosaic; other modes, including 3, do
     * nothing.
     */
    fun mosaicOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        mosaicParameter: MosaicParameter?,
        cellData: CellData
    ) {
        if (mediaController == null) {
            return
        }
        val mEnMediaController = mediaController
        if (mediaDatabase == null) {
            return
        }
        val mMediaDB = mediaDatabase
        if (mosaicParameter == null) {
            return
        }
        val findStickerEntity = mosaicParameter
        when (cellData.mode) {
            //移动
            1 -> {
                // Follows the same recording rules as fxStickerOnMove: the first segment begins at
                // moveDragDownTime, later ones at the previous end, and a render time of 0 or less
                // adds nothing.
                if (this.isMoveDrag) {
                    val size = moveDragArr.size
                    if (size == 0) {
                        lastMoveDrag = FxMoveDragEntity(
                            mMediaDB.serialUUID,
                            moveDragDownTime,
                            mEnMediaController.renderTime / 1000.0f,
                            cellData.centerX,
                            cellData.centerY
                        )
                        moveDragArr.add(lastMoveDrag!!)
                        if (findStickerEntity.moveDragList.isNotEmpty()) {
                            findStickerEntity.moveDragList.add(lastMoveDrag!!)
                        }
                    } else {
                        val curTime = mEnMediaController.renderTime / 1000.0f
                        if (curTime > 0) {
                            lastMoveDrag = FxMoveDragEntity(
                                mMediaDB.serialUUID,
                                moveDragArr[size - 1].endTime,
                                curTime,
                                cellData.centerX,
                                cellData.centerY
                            )
                            moveDragArr.add(lastMoveDrag!!)
                            if (findStickerEntity.moveDragList.isNotEmpty() && lastMoveDrag != null) {
                                findStickerEntity.moveDragList.add(lastMoveDrag!!)
                            }
                        }
                    }
                    // gVideoEndTime follows the larger of the newest segment end and the original
                    // end, in milliseconds.
                    if (lastMoveDrag != null) {
                        findStickerEntity.gVideoEndTime = (1000 * if (lastMoveDrag!!.endTime >= moveDragEndTime)
                            lastMoveDrag!!.endTime else moveDragEndTime).toLong()
                    }
                } else {
                    // Without recording, the existing segment at the current render time takes the
                    // new center.
                    val size = findStickerEntity.moveDragList.size
                    if (size > 0) {
                        val curTime = mEnMediaController.renderTime / 1000.0f
                        var moveDragEntity =
                            findStickerEntity.moveDragList[0]
                        if (curTime <= moveDragEntity.startTime) {
                            moveDragEntity.posX = cellData.centerX
                            moveDragEntity.posY = cellData.centerY
                        } else {
                            moveDragEntity =
                                findStickerEntity.moveDragList[size - 1]
                            if (curTime >= moveDragEntity.endTime) {
                                moveDragEntity.posX = cellData.centerX
                                moveDragEntity.posY = cellData.centerY
                            } else {
                                var pos = 0
                                while (pos < findStickerEntity.moveDragList.size) {
                                    moveDragEntity = findStickerEntity.moveDragList[pos]
                                    if (moveDragEntity == null) {
                                        findStickerEntity.moveDragList.removeAt(pos)
                                        continue
                                    }
                                    pos++
                                    if (curTime >= moveDragEntity.startTime && curTime < moveDragEntity.endTime) {
                                        moveDragEntity.posX = cellData.centerX
                                        moveDragEntity.posY = cellData.centerY
                                    } else if (moveDragEntity.startTime > curTime) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                // Pauses playback only on moves from a cell that is not drag-selected.
                if (!cellData.isDragSelect && mEnMediaController.isPlaying) {
                    mEnMediaController.pause()
                }
                mosaicParameter.mosaicCenterX = cellData.centerX
                mosaicParameter.mosaicCenterY = cellData.centerY
                cellData.matrix.getValues(mosaicParameter.matrix_value)
                mEnMediaController.refreshCurrentMosaic(
                    mMediaDB,
                    mosaicParameter,
                    EffectOperateType.Update
                )
            }
            // Mode 6 resizes: the original width and height are mapped through the cell matrix,
            // and the bounding box becomes the new size. An original 100 × 50 under a 2× scale
            // gives 200 × 100; adding a 90° rotation gives 100 × 200.
            6 -> {
                mosaicParameter.mosaicCenterX = cellData.centerX
                mosaicParameter.mosaicCenterY = cellData.centerY
                val rectF = RectF(
                    0f,
                    0f,
                    mosaicParameter.mosaicOriginWidth,
                    mosaicParameter.mosaicOriginHeight
                )
                cellData.matrix.mapRect(rectF)
                val newPoint = PointF(rectF.width(), rectF.height())
                mosaicParameter.mosaicWidth = newPoint.x
                mosaicParameter.mosaicHeight = newPoint.y
                cellData.matrix.getValues(mosaicParameter.matrix_value)
                mEnMediaController.refreshCurrentMosaic(
                    mMediaDB,
                    mosaicParameter,
                    EffectOperateType.Update
                )
            }
            else -> {
            }
        }
    }

    /**
     * Ends a mosaic gesture. Mode 1 closes a recording as fxStickerOnUp does, or edits the
     * matching existing segment, then stores the final center and matrix and refreshes. Mode 6 and
     * other modes keep what the last move stored.
     */
    fun mosaicOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        mosaicParameter: MosaicParameter?,
        cellData: CellData
    ) {
        if (mediaController == null) {
            return
        }
        val mEnMediaController = mediaController
        if (mediaDatabase == null) {
            return
        }
        val mMediaDB = mediaDatabase
        if (mosaicParameter == null) {
            return
        }
        val findStickerEntity = mosaicParameter
        when (cellData.mode) {
            //移动
            1 -> {
                if (this.isMoveDrag) {
                    this.isMoveDrag = false
                    if (mEnMediaController.isPlaying) {
                        mEnMediaController.pause()
                    }
                    // With recorded segments, a closing segment starts at the last recorded end
                    // and ends at the release time, at least 0.5 s after the mosaic's startTime.
                    if (moveDragArr.size > 0) {
                        val curTime = mEnMediaController.renderTime / 1000.0f
                        if (curTime > 0) {
                            lastMoveDrag = FxMoveDragEntity(
                                mMediaDB.serialUUID, 0f, curTime, cellData.centerX,
                                cellData.centerY
                            )
                            lastMoveDrag!!.startTime = moveDragArr[moveDragArr.size - 1].endTime
                            if (lastMoveDrag!!.endTime - findStickerEntity.startTime < 0.5f) {
                                lastMoveDrag!!.endTime = findStickerEntity.startTime + 0.5f
                            }
                            moveDragArr.add(lastMoveDrag!!)
                        } else {
                            lastMoveDrag = moveDragArr[moveDragArr.size - 1]
                        }
                        // The mosaic's end becomes the later of the closing segment's end and its
                        // original end; gVideoEndTime follows in milliseconds.
                        if (lastMoveDrag!!.endTime >= moveDragEndTime) {
                            findStickerEntity.endTime = lastMoveDrag!!.endTime
                        } else {
                            findStickerEntity.endTime = moveDragEndTime
                        }
                        findStickerEntity.gVideoEndTime = (findStickerEntity.endTime * 1000).toLong()
                        // Follows the same merge rule as text and stickers: one appended segment
                        // if the list already held the recorded ones, otherwise the whole
                        // recording.
                        if (findStickerEntity.moveDragList.size > 0) {
                            findStickerEntity.moveDragList.add(lastMoveDrag!!)
                        } else {
                            findStickerEntity.moveDragList.addAll(moveDragArr)
                        }
                    } else {
                        // Without any recorded segment, the original end time returns.
                        findStickerEntity.endTime = moveDragEndTime
                        findStickerEntity.gVideoEndTime = (findStickerEntity.endTime * 1000).toLong()
                    }
                    moveDragArr.clear()
                    lastMoveDrag = null
                    // The seek lands 1 ms before the settled end.
                    val upRenderTime = (findStickerEntity.endTime - 0.001f) * 1000
                    mEnMediaController.renderTime = upRenderTime.toInt()
                } else {
                    // A non-recording release edits the first, last or time-matching segment.
                    val size = findStickerEntity.moveDragList.size
                    if (size > 0) {
                        val curTime = mEnMediaController.renderTime / 1000.0f
                        var moveDragEntity =
                            findStickerEntity.moveDragList[0]
                        if (curTime <= moveDragEntity.startTime) {
                            moveDragEntity.posX = cellData.centerX
                            moveDragEntity.posY = cellData.centerY
                        } else {
                            moveDragEntity =
                                findStickerEntity.moveDragList[size - 1]
                            if (curTime >= moveDragEntity.endTime) {
                                moveDragEntity.posX = cellData.centerX
                                moveDragEntity.posY = cellData.centerY
                            } else {
                                for (dragEntity in findStickerEntity.moveDragList) {
                                    if (curTime >= dragEntity.startTime && curTime < dragEntity.endTime) {
                                        dragEntity.posX = cellData.centerX
                                        dragEntity.posY = cellData.centerY
                                    } else if (dragEntity.startTime > curTime) {
                                        break
                                    }
                                }
                            }
                        }
                    }
                }
                mosaicParameter.mosaicCenterX = cellData.centerX
                mosaicParameter.mosaicCenterY = cellData.centerY
                cellData.matrix.getValues(mosaicParameter.matrix_value)
                mEnMediaController.refreshCurrentMosaic(
                    mMediaDB,
                    mosaicParameter,
                    EffectOperateType.Update
                )
            }
            else -> {
            }
        }
    }


    /**
     * Works like fxEffectOnDown: it stores the FxU3DEntity's fxScale as the baseline for mode 3
     * and mode 6 moves in mosaicFxOnMove, and does nothing if any argument is null.
     */
    fun mosaicFxOnDown(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        fxU3DEntity: FxU3DEntity?,
        isDragSelect: Boolean
    ) {
        if (mediaController == null) {
            return
        }
        if (mediaDatabase == null) {
            return
        }
        if (fxU3DEntity == null) {
            return
        }
        val curFxU3DEntity = fxU3DEntity

        fxScale = curFxU3DEntity.fxScale

    }

    /**
     * Applies a move step to a mosaic FxU3DEntity. The mode branch updates offset, matrix, scale
     * and rotation. Afterwards, for any mode, the cell size and center from freeCell overwrite the
     * stored size and offsets, normalized sizes are recomputed against the GL view, and the effect
     * is refreshed.
     */
    fun mosaicFxOnMove(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        fxU3DEntity: FxU3DEntity?,
        cellData: CellData,
        freeCell: FreeCell
    ) {
        if (mediaController == null) {
            return
        }
        val mEnMediaController = mediaController
        if (mediaDatabase == null) {
            return
        }
        val mMediaDB = mediaDatabase
        if (fxU3DEntity == null) {
            return
        }
        val curFxStickerEntity = fxU3DEntity
        when (cellData.mode) {
            //移动
            1 -> {
                curFxStickerEntity.offset_x = cellData.centerX
                curFxStickerEntity.offset_y = cellData.centerY
                cellData.matrix.getValues(curFxStickerEntity.matrix_value)

                // Normalized offsets are fractions of the GL view, with y measured from the
                // bottom: a view height of 1000 and offset_y 250 give 0.75. They use the cellData
                // center, computed before freeCell's center replaces the offsets further down.
                curFxStickerEntity.normalizedOffsetX = curFxStickerEntity.offset_x / mEnMediaController.glViewWidth
                curFxStickerEntity.normalizedOffsetY =
                    (mEnMediaController.glViewHeight - curFxStickerEntity.offset_y) /
                            mEnMediaController.glViewHeight

            }
            //缩放
            3 -> {
                // Scales relative to the down baseline and copies both rotations, as
                // fxEffectOnMove does.
                curFxStickerEntity.fxScale = fxScale * cellData.scale_sx
                curFxStickerEntity.rotate_rest = cellData.curRotation
                curFxStickerEntity.rotate_init = cellData.oldRotation
                cellData.matrix.getValues(curFxStickerEntity.matrix_value)
            }
            // Mode 6 scales fxScale from the baseline but stores no rotation.
            6 -> {
                cellData.matrix.getValues(curFxStickerEntity.matrix_value)
                curFxStickerEntity.fxScale = fxScale * cellData.scale_sx
            }
            else -> {
            }
        }
        // The first and second entries from getFreeCellWHPoint are stored as cellWidth and
        // cellHeight.
        val cellWH = freeCell.getFreeCellWHPoint()
        curFxStickerEntity.cellWidth = cellWH[0].toFloat()
        curFxStickerEntity.cellHeight = cellWH[1].toFloat()

        // normalizedWidth is cellWidth over the view width. normalizedHeightAssociate rescales it
        // by width over height, which equals cellWidth over the view height. A 300-wide cell in a
        // 1080 × 1920 view gives about 0.278 and 0.156.
        curFxStickerEntity.normalizedWidth = curFxStickerEntity.cellWidth / mEnMediaController.glViewWidth
        curFxStickerEntity.normalizedHeightAssociate = curFxStickerEntity.normalizedWidth *
                mEnMediaController.glViewWidth / mEnMediaController.glViewHeight

        // normalizedHeight is the cell's own height over the view height, unlike
        // normalizedHeightAssociate, which is derived from the width.
        curFxStickerEntity.normalizedHeight = curFxStickerEntity.cellHeight / mEnMediaController.glViewHeight

        // For every mode, the offsets end up as freeCell's center, replacing the cellData center
        // written in mode 1.
        curFxStickerEntity.offset_x = freeCell.center.x
        curFxStickerEntity.offset_y = freeCell.center.y

        mEnMediaController.refreshCurrentMosaicFx(
            mMediaDB,
            curFxStickerEntity,
            EffectOperateType.Update
        )
    }


    /**
     * Ends a mosaic FxU3DEntity gesture. Only mode 1 stores the final center and matrix and
     * refreshes through refreshCurrentMosaicFx; normalized values and cell size stay as the last
     * mosaicFxOnMove set them.
     */
    fun mosaicFxOnUp(
        mediaController: EnMediaController?,
        mediaDatabase: MediaDatabase?,
        fxU3DEntity: FxU3DEntity?,
        cellData: CellData
    ) {
        if (mediaController == null) {
            return
        }
        val mEnMediaController = mediaController
        if (mediaDatabase == null) {
            return
        }
        val mMediaDB = mediaDatabase
        if (fxU3DEntity == null) {
            return
        }
        val findStickerEntity = fxU3DEntity
        when (cellData.mode) {
            //移动
            1 -> {
                findStickerEntity.offset_x = cellData.centerX
                findStickerEntity.offset_y = cellData.centerY
                cellData.matrix.getValues(findStickerEntity.matrix_value)
                mEnMediaController.refreshCurrentMosaicFx(
                    mMediaDB,
                    findStickerEntity,
                    EffectOperateType.Update
                )
            }
            else -> {
            }
        }
    }

}
