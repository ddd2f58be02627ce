/*
 * Hosts a background-replacement editor: it loads a segmentation model once, decodes a gallery
 * image into an EditorView, cuts the subject out through ReplaceViewModel, and lets a material
 * fragment change what shows behind it. Startup and image changes run as lifecycleScope coroutines
 * that show a loading overlay, build the editor and its BackgroundLayer2, run the cutout, then
 * hide the overlay. That order matters because the cutout reads source and writes into layer. A
 * mask mode swaps the toolbars and drives eraser or restore brushes, whose size, feather and alpha
 * come from one seek bar chosen through a popup. Export renders the editor to a PNG, and onDestroy
 * deletes the per-instance project folder.
 */
package com.sysalor.dazhi.mvvm.ui.activity

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.SeekBar

import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.TextUtilsCompat
import androidx.lifecycle.lifecycleScope

import com.beldarex.withIoContext
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.analytics.analysis
import com.sysalor.dazhi.analytics.decodeBitmap
import com.sysalor.dazhi.databinding.ActivityReplaceBinding
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage
import com.sysalor.dazhi.gallery.model.repositorys.GalleryRepository
import com.sysalor.dazhi.launcher.GalleryActivityResultLauncher
import com.sysalor.dazhi.mvvm.ui.dialog.TutorialsDialog
import com.sysalor.dazhi.mvvm.ui.fragment.replace.ReplaceMaterialFragment
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.BackgroundLayer2
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.viewmodel.ReplaceViewModel
import com.sysalor.dazhi.utils.ClickUtil
import com.sysalor.dazhi.utils.FileUtil
import com.sysalor.dazhi.utils.SPUtil
import com.hjq.toast.ToastUtils

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as its own click and seek-bar listener, so onClick dispatches on view id and
 * onProgressChanged routes by optType and the layer's mode.
 */
class ReplaceActivity : BaseActivity(), View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    companion object {
        /**
         * These values select which brush property the seek bar edits; optType holds one of them
         * and onProgressChanged branches on it.
         */
        const val OPTION_TYPE_MASK_SIZE = 0
        const val OPTION_TYPE_MASK_FEATHER = 1
        const val OPTION_TYPE_MASK_ALPHA = 2

        // whether the segmentation model has already been loaded
        var isInit = false

        /**
         * No extras are passed, so sourceImage starts null and the editor opens on the
         * repository's most recent image.
         */
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ReplaceActivity::class.java))
        }
    }

    private val viewModel by viewModels<ReplaceViewModel>()
    private val galleryLauncher = GalleryActivityResultLauncher(this)

    private var binding: ActivityReplaceBinding? = null

    /**
     * The loading overlay's visibility doubles as the busy flag; onBackPressed uses it to dismiss
     * the overlay instead of leaving the screen.
     */
    private fun isProcessing() =
        binding?.clProcessLoading?.visibility == View.VISIBLE

    private val context: ReplaceActivity
        get() = this

    internal var editorView: EditorView? = null
    /**
     * Created by initEditorView and replaced for each new source image; every mask and material
     * call goes through it, and the null checks skip those calls while it does not exist.
     */
    private var layer: BackgroundLayer2? = null

    /**
     * The cutout result, kept so the reset button can restore the mask to it; recycled in
     * onDestroy.
     */
    private var initBitmap: Bitmap? = null
    /**
     * The decoded image now in the editor; it becomes the material when the fragment reports no
     * selection.
     */
    private var source: Bitmap? = null
    /**
     * The last material picked; updateSource reapplies it to the new layer after an image change.
     */
    private var material: Bitmap? = null
    /**
     * Set by the gallery picker; while null, initEditorView falls back to the repository's most
     * recent image.
     */
    private var sourceImage: GalleryImage? = null

    /**
     * Each instance gets its own timestamped folder, and release() deletes only that folder.
     */
    private val projectPath =
        App.app.filesDir.absolutePath + "/project/replace/" + System.currentTimeMillis()

    private var isMaskMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityReplaceBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // Steps run in sequence on the main thread, suspending for IO work. The engine must load
        // before cutout, and initEditorView must set source and layer before cutout can use them.
        lifecycleScope.launch {
            showLoading()

            initEngine()
            initTopView()
            initBottomView()
            initEditorView()
            initSeekBar()

            cutout()
            initMaterial()

            hideLoading()
        }
    }

    /**
     * The model is read from assets on the IO dispatcher. Because isInit lives in the companion,
     * later instances in the same process skip the load; if loadModel throws, isInit stays false
     * and a later instance tries again.
     */
    private suspend fun initEngine() {
        withIoContext {
            if (!isInit) {
                val segmentEngine = AIServiceLib.getSegmentEngine()
                segmentEngine.loadModel(assets.open("segment.onnx"))
                isInit = true
            }
        }
    }

    /**
     * A null selection means no material, so the layer gets the original source bitmap back; a
     * non-null one is stored in material and applied to the current layer. commitAllowingStateLoss
     * does not throw if the activity state has already been saved.
     */
    private fun initMaterial() {
        val fragment = ReplaceMaterialFragment()
        fragment.onSelectListener = {
            material = it
            if (it != null) {
                material?.let { selected -> layer?.setMaterial(selected) }
            } else {
                source?.let { original -> layer?.setMaterial(original) }
            }
        }
        supportFragmentManager.beginTransaction()
            .replace(R.id.fl_material, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Starts at size, so the seek bar edits brush size until the popup picks another property.
     */
    private var optType = OPTION_TYPE_MASK_SIZE
    private fun initSeekBar() {
        // The listener is attached before the default progress is set, so setting 40 fires
        // onProgressChanged at once; if the layer mode is 3 or 4 then, that brush size becomes 40.
        binding?.seekBar?.setOnSeekBarChangeListener(this)
        // 默认值
        binding?.seekBar?.progress = 40
    }

    private fun initBottomView() {
        binding?.clOptions?.setOnClickListener(this)
        binding?.includedMaskBottomBar?.clEraser?.setOnClickListener(this)
        binding?.includedMaskBottomBar?.clRestore?.setOnClickListener(this)
        binding?.includedMaskBottomBar?.clReset?.setOnClickListener(this)

        // The first-run guide is inflated from its ViewStub only while the preference is false.
        // Tapping it hides it and stores true, so it never shows again.
        if (!SPUtil.getSP("sp_replace_first", false)) {
            val view = binding?.vsMask?.inflate()
            val flMask = view?.findViewById<FrameLayout>(R.id.fl_mask)
            val layoutDirection =
                TextUtilsCompat.getLayoutDirectionFromLocale(resources.configuration.locale)
            // In right-to-left locales the guide frame is rotated 180 degrees to mirror its
            // layout.
            if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                flMask?.rotation = 180f
            }
            view?.setOnClickListener {
                view.visibility = View.GONE

                SPUtil.setSP("sp_replace_first", true)
            }
        }
    }

    /**
     * Runs entirely on the IO dispatcher. The result is stored in initBitmap so reset can reuse
     * it, and the outcome is reported to analytics.
     */
    private suspend fun cutout() {
        withContext(Dispatchers.IO) {
            analysis("换背景_成功率_开始抠图")
            initBitmap = viewModel.cutout(source)
            if (initBitmap == null) {
                analysis("换背景_成功率_抠图失败")
            } else {
                analysis("换背景_成功率_抠图成功")
            }
            // Called even when the cutout failed, in which case the layer receives null.
            layer?.updateMask(initBitmap)
        }
    }

    /**
     * Decodes either the picked image or the most recent one off the main thread, then replaces
     * the container's editor and builds a fresh layer.
     */
    private suspend fun initEditorView() {
        try {
            val image = sourceImage ?: GalleryRepository.getInstance().getRecentlyImage()
            val bitmap = withContext(Dispatchers.IO) {
                decodeBitmap(context, image)
            }
            // A failed decode returns early, leaving the current editor, source and layer
            // unchanged.
            bitmap ?: return

            source = bitmap

            val ev = EditorView(context, bitmap, projectPath).apply {
                // Drops the old EditorView, only once the new image has decoded.
                this@ReplaceActivity.binding?.flContainer?.removeAllViews()
                this@ReplaceActivity.binding?.flContainer?.addView(this)
                // Zoom and auxiliary lines are off in this screen, and the editor starts in
                // background-replacement mode.
                enableZoom = false
                enableAuxLine = false
                currFun = EditorView.Fun.REPLACE_BG
            }
            this@ReplaceActivity.editorView = ev

            // The layer is built and added on the IO dispatcher, then set to material mode and
            // redrawn back on the main thread.
            layer = withContext(Dispatchers.IO) {
                BackgroundLayer2(ev, bitmap).init().also {
                    ev.addLayer(it)
                }
            }
            layer?.setFuncMode(Layer.MODE_BG_MATERIAL)
            editorView?.refresh()
        } catch (e: Throwable) {
            finish()
        }
    }

    private fun initTopView() {
        binding?.ivClose?.setOnClickListener(this)
        binding?.ivTutorial?.setOnClickListener(this)
        binding?.ivGallery?.setOnClickListener(this)
        binding?.ivExport?.setOnClickListener(this)
        binding?.llMask?.setOnClickListener(this)
        binding?.includedMaskTopBar?.clMaskExit?.setOnClickListener(this)
    }

    private fun showTutorial() {
        val tutorials = TutorialsDialog.newInstance(
            getString(R.string.change_bg),
            getString(R.string.dz107),
            R.raw.tutorial_replace
        )
        tutorials.show(supportFragmentManager, "Tutorial")
    }

    private fun showLoading() {
        binding?.clProcessLoading?.visibility = View.VISIBLE
        binding?.llvLoading?.setSubTitleMessage("")
        binding?.llvLoading?.start(20000)
    }

    private fun hideLoading() {
        binding?.llvLoading?.cancelAnim()
        binding?.clProcessLoading?.visibility = View.GONE
    }

    /**
     * Enters mask editing: the material strip is hidden, while the options button and seek bar
     * become visible. The visibility of the options button is what onBackPressed checks to know
     * mask mode is active.
     */
    private fun showMask() {
        isMaskMode = true
        editorView?.currFun = EditorView.Fun.MASK

        binding?.includedMaskTopBar?.root?.visibility = View.VISIBLE
        binding?.includedMaskBottomBar?.root?.visibility = View.VISIBLE
        binding?.flMaterial?.visibility = View.GONE
        binding?.clOptions?.visibility = View.VISIBLE
        binding?.seekBar?.visibility = View.VISIBLE

        binding?.llMask?.visibility = View.GONE
        binding?.ivClose?.visibility = View.GONE

        // Simulates an eraser tap so a brush mode and the matching selection state are set as soon
        // as mask mode opens.
        binding?.includedMaskBottomBar?.clEraser?.performClick();
    }

    /**
     * Leaves mask editing and returns the editor and layer to material mode, then swaps the
     * toolbars back.
     */
    private fun hideMask() {
        isMaskMode = true
        editorView?.currFun = EditorView.Fun.REPLACE_BG
        layer?.setFuncMode(Layer.MODE_BG_MATERIAL)

        // Resets the view so the image is centred again after brushing in mask mode.
        editorView?.fitCenter()

        binding?.includedMaskTopBar?.root?.visibility = View.GONE
        binding?.includedMaskBottomBar?.root?.visibility = View.GONE
        binding?.flMaterial?.visibility = View.VISIBLE
        binding?.clOptions?.visibility = View.GONE
        binding?.seekBar?.visibility = View.GONE

        binding?.llMask?.visibility = View.VISIBLE
        binding?.ivClose?.visibility = View.VISIBLE
    }

    /**
     * Rebuilds the editor for the newly picked image, runs the cutout on it, and reapplies any
     * chosen material to the new layer.
     */
    private fun updateSource() {
        lifecycleScope.launch {
            showLoading()
            initEditorView()
            cutout()
            material?.let { layer?.setMaterial(it) }

            hideLoading()
        }
    }

    override fun onClick(v: View?) {
        // Repeated taps on the same view id in quick succession are dropped here before any branch
        // runs.
        if (ClickUtil.isFastDoubleClick(v?.id)) {
            return
        }
        when (v?.id) {
            R.id.iv_close -> {
                onBackPressed()
            }
            R.id.iv_tutorial -> {
                analysis("换背景_教程")
                showTutorial()
            }
            R.id.iv_gallery -> {
                analysis("换背景_相册")
                // A cancelled pick delivers null and changes nothing; otherwise the image is
                // stored and the editor is rebuilt.
                galleryLauncher.launch { image ->
                    image ?: return@launch
                    sourceImage = image
                    updateSource()
                }
            }
            R.id.iv_export -> {
                analysis("换背景_导出")
                export()
            }
            R.id.cl_mask_exit -> {
                analysis("换背景_蒙版_退出")
                hideMask()
            }
            R.id.ll_mask -> {
                analysis("换背景_蒙版")
                showMask()
            }
            R.id.cl_options -> {
                // isOptOpen is cleared by the popup's dismiss listener, so this toggle stays
                // correct even after outside taps dismiss it.
                if (isOptOpen) closeOptWindow() else openOptWindow()
            }
            R.id.cl_eraser -> {
                binding?.includedMaskBottomBar?.ivEraser?.isSelected = true
                binding?.includedMaskBottomBar?.tvEraser?.isSelected = true

                binding?.includedMaskBottomBar?.ivRestore?.isSelected = false
                binding?.includedMaskBottomBar?.tvRestore?.isSelected = false
                binding?.includedMaskBottomBar?.ivReset?.isSelected = false
                binding?.includedMaskBottomBar?.tvReset?.isSelected = false

                // Selects layer function mode 4 and redraws; the popup and onProgressChanged read
                // this mode back through layer.mode.
                layer?.setFuncMode(4)
                editorView?.refresh()
            }
            R.id.cl_restore -> {
                binding?.includedMaskBottomBar?.ivReset?.isSelected = false
                binding?.includedMaskBottomBar?.tvReset?.isSelected = false

                binding?.includedMaskBottomBar?.ivEraser?.isSelected = false
                binding?.includedMaskBottomBar?.tvEraser?.isSelected = false

                binding?.includedMaskBottomBar?.ivRestore?.isSelected = true
                binding?.includedMaskBottomBar?.tvRestore?.isSelected = true

                // Selects layer function mode 3; only the button selection states and the mode
                // differ from the eraser branch.
                layer?.setFuncMode(3)
                editorView?.refresh()
            }
            R.id.cl_reset -> {
                // Puts the mask back to the stored cutout result, undoing all brush edits.
                layer?.updateMask(initBitmap)
            }
        }
    }

    /**
     * The editor is rendered and saved on the IO dispatcher under a millisecond-timestamp file
     * name; a toast confirms only a non-null URI, and a null result shows nothing.
     */
    private fun export() {
        lifecycleScope.launch {
            val imageUri = withContext(Dispatchers.IO) {
                FileUtil.saveImageToExternalPublicDirectory(
                    App.app,
                    editorView?.save(),
                    "DCIM/replace",
                    "${System.currentTimeMillis()}.png"
                )
            }
            if (imageUri != null) {
                ToastUtils.showLong(R.string.a243)
            }
        }
    }

    private var isOptOpen = false
    private var optWindow: PopupWindow? = null
    /**
     * Builds a fresh popup each time. Each option sets optType, copies the matching brush value
     * into the seek bar through the inverse of onProgressChanged's conversion, then dismisses.
     */
    private fun openOptWindow() {
        val optWindowView =
            LayoutInflater.from(this).inflate(R.layout.window_pop_opt, null)
        val popSize = optWindowView.findViewById<ConstraintLayout>(R.id.cl_size)
        val popFeather = optWindowView.findViewById<ConstraintLayout>(R.id.cl_feather)
        val popAlpha = optWindowView.findViewById<ConstraintLayout>(R.id.cl_alpha)

        val popTrans = optWindowView.findViewById<ConstraintLayout>(R.id.cl_trans)
        val popTol = optWindowView.findViewById<ConstraintLayout>(R.id.cl_tol)
        val popBlur = optWindowView.findViewById<ConstraintLayout>(R.id.cl_blur)
        val popOffset = optWindowView.findViewById<ConstraintLayout>(R.id.cl_offset)
        // Only size, feather and alpha apply to this screen, so the other option rows are hidden.
        popOffset.visibility = View.GONE
        popTol.visibility = View.GONE
        popBlur.visibility = View.GONE
        popTrans.visibility = View.GONE

        val popSizeText = optWindowView.findViewById<AppCompatTextView>(R.id.tv_size)
        val ivOptIndicate = optWindowView.findViewById<AppCompatImageView>(R.id.iv_opt_indicate)
        ivOptIndicate.imageTintList =
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    R.color.color_1B1C21
                )
            )

        popSizeText?.setText(R.string.size)

        popSize.setOnClickListener {
            // Setting the seek bar below fires onProgressChanged, which writes the same value back.
            optType = OPTION_TYPE_MASK_SIZE
            binding?.ivOpIcon?.setImageResource(R.drawable.e_ic_pop_size)

            // Modes other than 3 or 4 leave the seek bar as it is, but optType still changes.
            when (layer?.mode) {
                3 -> {
                    binding?.seekBar?.progress = (editorView?.maskEraserSize ?: 0f).toInt()
                }
                4 -> {
                    binding?.seekBar?.progress = (editorView?.maskRestoreSize ?: 0f).toInt()
                }
            }
            optWindow?.dismiss()
        }

        popFeather.setOnClickListener {
            optType = OPTION_TYPE_MASK_FEATHER
            binding?.ivOpIcon?.setImageResource(R.drawable.e_ic_pop_feather)

            when (layer?.mode) {
                3 -> {
                    // Feather maps to progress times 2.5, so the fallback 20 shows as 50.
                    binding?.seekBar?.progress =
                        ((editorView?.maskEraserFeather ?: 20f) * 2.5f).toInt()
                }
                4 -> {
                    binding?.seekBar?.progress =
                        ((editorView?.maskRestoreFeather ?: 20f) * 2.5f).toInt()
                }
            }
            optWindow?.dismiss()
        }

        popAlpha.setOnClickListener {
            optType = OPTION_TYPE_MASK_ALPHA
            binding?.ivOpIcon?.setImageResource(R.drawable.e_ic_pop_alpha)

            when (layer?.mode) {
                3 -> {
                    // Alpha maps to progress by dividing by 2.55, so the fallback 255 shows as
                    // 100.
                    binding?.seekBar?.progress =
                        ((editorView?.maskEraserAlpha ?: 255f) / 2.55f).toInt()
                }
                4 -> {
                    binding?.seekBar?.progress =
                        ((editorView?.maskRestoreAlpha ?: 255f) / 2.55f).toInt()
                }
            }
            optWindow?.dismiss()
        }
        // Measuring with zero specs (unspecified) gives the content's natural size, which then
        // sets the popup's width and height.
        optWindowView.measure(0, 0)

        optWindow = PopupWindow(
            optWindowView,
            optWindowView.measuredWidth,
            optWindowView.measuredHeight
        )
        optWindow?.isOutsideTouchable = true
        optWindow?.isFocusable = true
        // An empty background drawable together with outsideTouchable lets taps outside the popup
        // dismiss it.
        optWindow?.setBackgroundDrawable(BitmapDrawable())

        optWindow?.setOnDismissListener {
            isOptOpen = false
        }
        // The negative y offset lifts the popup above its anchor: with a popup 300 tall and an
        // anchor 90 tall, y is -390.
        optWindow?.showAsDropDown(
            binding?.clOptions,
            0,
            -(optWindowView.measuredHeight + (binding?.clOptions?.height ?: 90)),
            Gravity.CENTER
        )
        isOptOpen = true

    }

    private fun closeOptWindow() {
        optWindow?.dismiss()
    }

    /**
     * Also fires for programmatic progress changes. Size is taken one to one; feather divides by
     * 2.5, so progress 50 gives 20; alpha multiplies by 2.55, so progress 40 gives 102. Modes
     * other than 3 or 4 change nothing but still redraw.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        when (optType) {
            OPTION_TYPE_MASK_SIZE -> {
                when (layer?.mode) {
                    3 -> {
                        editorView?.maskEraserSize = progress.toFloat()
                    }
                    4 -> {
                        editorView?.maskRestoreSize = progress.toFloat()
                    }
                }
                editorView?.refresh()
            }
            OPTION_TYPE_MASK_FEATHER -> {
                when (layer?.mode) {
                    3 -> {
                        editorView?.maskEraserFeather = progress / 2.5f
                    }
                    4 -> {
                        editorView?.maskRestoreFeather = progress / 2.5f
                    }
                }
                editorView?.refresh()
            }
            OPTION_TYPE_MASK_ALPHA -> {
                when (layer?.mode) {
                    3 -> {
                        editorView?.maskEraserAlpha = progress * 2.55f
                    }
                    4 -> {
                        editorView?.maskRestoreAlpha = progress * 2.55f
                    }
                }
                editorView?.refresh()
            }
        }
        editorView?.refresh()
    }

    /**
     * isShowMode is true only while the thumb is dragged, and each change redraws the editor.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        editorView?.isShowMode = true
        editorView?.refresh()
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        editorView?.isShowMode = false
        editorView?.refresh()
    }

    /**
     * Back first dismisses a visible loading overlay, then leaves mask mode, and only otherwise
     * closes the screen.
     */
    override fun onBackPressed() {
        if (isProcessing()) {
            hideLoading()
        } else {
            if (binding?.clOptions?.visibility == View.VISIBLE) {
                hideMask()
            } else {
                finish()
            }
        }
    }

    /**
     * Deletes only this instance's timestamped folder on GlobalScope, so the deletion is not
     * cancelled with the activity's lifecycle scope.
     */
    private fun release() {
        GlobalScope.launch {
            FileUtil.deleteDir(File(projectPath))
        }
    }

    override fun onDestroy() {
        // Clearing binding first turns any later binding access from callbacks into a no-op.
        binding = null

        initBitmap?.recycle()
        initBitmap = null

        release()

        super.onDestroy()
    }
}
