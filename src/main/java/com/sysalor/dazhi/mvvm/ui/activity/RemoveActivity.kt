/*
 * Runs an image-erasing screen. It loads the removal and segmentation models, decodes a picked or
 * recent gallery image into an EditorView that holds one AutoRemoveLayer, and turns each finished
 * finger trace into a mask and a removal result through RemoveViewModel. The coroutine in onCreate
 * fixes the order: loading overlay, engine load, click wiring, editor setup, then the overlay is
 * hidden. The editor view, layer and removal job are shared mutable state that is replaced
 * whenever a new image is picked. Undo and redo LiveData keep the toolbar and the layer reference
 * in step.
 */
package com.sysalor.dazhi.mvvm.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.beldarex.withIoContext
import com.beldarex.withMainContext
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.analytics.analysis
import com.sysalor.dazhi.analytics.decodeBitmap
import com.sysalor.dazhi.databinding.ActivityRemoveBinding
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage
import com.sysalor.dazhi.gallery.model.repositorys.GalleryRepository
import com.sysalor.dazhi.launcher.GalleryActivityResultLauncher
import com.sysalor.dazhi.mvvm.ui.dialog.TutorialsDialog
import com.sysalor.dazhi.mvvm.ui.view.editor.EditorView
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.AutoRemoveLayer
import com.sysalor.dazhi.mvvm.ui.view.editor.layer.Layer
import com.sysalor.dazhi.mvvm.viewmodel.RemoveViewModel
import com.sysalor.dazhi.utils.BitmapUtil
import com.sysalor.dazhi.utils.ClickUtil
import com.sysalor.dazhi.utils.FileUtil
import com.sysalor.dazhi.utils.SPUtil
import com.hjq.toast.ToastUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RemoveActivity : BaseActivity(), View.OnClickListener {

    /**
     * Supplies the suspending getMask and remove calls used by remove().
     */
    private val viewModel by viewModels<RemoveViewModel>()

    /**
     * Set to null in onDestroy, so every use goes through safe calls and does nothing once the
     * screen is destroyed.
     */
    private var binding: ActivityRemoveBinding? = null

    /**
     * Built when the activity is constructed; its callback hands back the picked GalleryImage, or
     * null.
     */
    private val galleryLauncher = GalleryActivityResultLauncher(this)

    /**
     * sourceImage stays null until the user picks an image; source keeps the bitmap last decoded
     * into the editor.
     */
    private var sourceImage: GalleryImage? = null
    private var source: Bitmap? = null

    /**
     * editorView and removeLayer are replaced together each time initEditorView succeeds, and
     * removeLayer is also re-read by updateUI.
     */
    private var editorView: EditorView? = null
    private var removeLayer: AutoRemoveLayer? = null

    /**
     * Holds only the latest removal coroutine, so the cancel button stops the most recent pass.
     */
    private var removeJob: Job? = null

    /**
     * The timestamp makes each instance's project folder distinct. release deletes only this
     * instance's folder.
     */
    private val projectPath: String =
        "${App.app.filesDir.absolutePath}/project/remove/${System.currentTimeMillis()}";

    private fun getContext(): RemoveActivity {
        return this@RemoveActivity
    }

    /**
     * isInit is held in the companion, so it is shared by every instance in the process and
     * outlives a single activity; once it is set, later instances skip the model load.
     */
    companion object {

        /**
         * 是否已经初始化
         */
        var isInit = false

        /**
         * Uses a plain intent with no extras, since the image is chosen on screen.
         */
        fun startActivity(context: Context) {
            var intent = Intent(context, RemoveActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRemoveBinding.inflate(layoutInflater)
        setContentView(binding?.root)

        // These steps run in sequence, so the views are wired and the editor is built only after
        // initEngine returns. If initEngine throws, the coroutine ends and the loading overlay
        // stays up.
        lifecycleScope.launch {
            showModelLoading()

            analysis("消除笔_加载模型")

            initEngine()

            analysis("消除笔_加载模型成功")

            initView()
            initEditorView()

            hideModelLoading()
        }
    }

    /**
     * 初始化模型
     */
    private suspend fun initEngine() {
        // Assets are read on IO. isInit is set only after both engines have loaded, so a failed
        // load leaves it false and the next creation tries again.
        withIoContext {
            if (!isInit) {
                AIServiceLib.getRemoveEngine()
                    .loadModel(assets.open("retouch.onnx"))

                AIServiceLib.getImageEngine().loadModel(
                    assets.open("sam_encoder.onnx"),
                    assets.open("sam_decoder.onnx")
                )

                isInit = true
            }
        }
    }

    /**
     * 初始化EditorView
     */
    private suspend fun initEditorView() {
        try {
            // When no image has been picked yet, the most recent gallery image is used. A null
            // bitmap returns quietly and leaves the editor as it was.
            val image = sourceImage ?: GalleryRepository.getInstance().getRecentlyImage()
            val bitmap = withContext(Dispatchers.IO) {
                decodeBitmap(
                    getContext(), image
                )
            } ?: return
            source = bitmap

            // apply runs on the main thread, so the old view is swapped out only after the new
            // bitmap has decoded.
            val ev = EditorView(getContext(), bitmap, projectPath).apply {
                // Picking a new image discards the old editor view, once the new image has decoded.
                binding?.flContainer?.removeAllViews()
                binding?.flContainer?.addView(this)
                currFun = EditorView.Fun.REMOVE
                enableZoom = false
                enableAuxLine = false
                enableOnlyShowOriginal = false
            }

            // Layer init runs off the main thread, and the layer is added to the editor only once
            // init has finished.
            val layer = withContext(Dispatchers.IO) {
                AutoRemoveLayer(ev, bitmap).init()
            }

            layer.setFuncMode(Layer.MODE_REMOVE_IDLE)
            ev.addLayer(layer)
            removeLayer = layer
            editorView = ev

            editorView?.refresh()

            // Fires on each finger lift or cancel. A lift that arrives while the layer reports
            // isFlashing is ignored, so a second pass is not started on top of a running one.
            editorView?.onUpOrCancelListener = onUpOrCancel@{

                if (removeLayer?.isFlashing == true) {
                    return@onUpOrCancel
                }
                // Only MODE_REMOVE_TRACE starts a removal when the finger lifts; other modes do
                // nothing here.
                when (removeLayer?.mode) {
                    Layer.MODE_REMOVE_TRACE -> {
                        remove()//开始涂抹擦除
                    }
                }
            }

            // Undo turns on only above one entry, which keeps the first step recorded by
            // addStepItem during setup out of reach. For example, size 1 after setup leaves undo
            // off, and size 2 after one removal turns it on.
            editorView?.undoStackLiveData?.observe(this@RemoveActivity) {
                binding?.ivUndo?.isSelected = it.size > 1

                updateUI()
            }
            editorView?.redoStackLiveData?.observe(this@RemoveActivity) {
                binding?.ivRedo?.isSelected = it.size > 0

                updateUI()
            }

            addStepItem()
        } catch (e: Throwable) {
            e.printStackTrace()
            finish()
        }
    }

    private fun updateUI() {
        // After undo or redo, layer 0 may be a new object, so the reference is fetched again. A
        // layer that is not an AutoRemoveLayer leaves it null, and the later calls then do
        // nothing.
        removeLayer = editorView?.layers?.get(0) as? AutoRemoveLayer
    }

    private fun initView() {
        binding?.ivClose?.setOnClickListener(this)
        binding?.ivTutorial?.setOnClickListener(this)
        binding?.ivGallery?.setOnClickListener(this)
        binding?.ivExport?.setOnClickListener(this)
        binding?.ivCancel?.setOnClickListener(this)
        binding?.ivUndo?.setOnClickListener(this)
        binding?.ivRedo?.setOnClickListener(this)

        // Press-and-hold compare: down or move shows only the original, and up or cancel restores
        // the edit. Returning true consumes the events so the whole gesture reaches this listener.
        binding?.ivCompare?.setOnTouchListener { _, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    removeLayer?.setOnlyShowOriginal(true)
                    editorView?.refresh()
                }

                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    removeLayer?.setOnlyShowOriginal(false)
                    editorView?.refresh()
                }
            }
            true
        }

        binding?.ivCompare?.isSelected = false

        // First-run flag: it is cleared at once, before the 200 ms delay, so the tutorial opens
        // automatically only on the first visit.
        if (SPUtil.getSP("sp_remove_first", true)) {
            lifecycleScope.launch {
                delay(200)

                showTutorial()
            }
            SPUtil.setSP("sp_remove_first", false)
        }
    }

    private fun showModelLoading() {
        // Lets the user leave while the models are still loading.
        binding?.ivLoadingClose?.setOnClickListener {
            onBackPressed()
        }
        binding?.clProcessLoading?.visibility = View.VISIBLE
        binding?.llvLoading?.setSubTitleMessage("")
        binding?.llvLoading?.start(8000L)
    }

    private fun hideModelLoading() {
        binding?.llvLoading?.cancelAnim()
        binding?.clProcessLoading?.visibility = View.GONE
        binding?.ivLoadingClose?.visibility = View.GONE
    }

    override fun onClick(v: View?) {
        // Repeated fast taps on the same view id are dropped, and this check also applies to the
        // retry clicks posted below.
        if (ClickUtil.isFastDoubleClick(v?.id)) {
            return
        }
        when (v?.id) {
            R.id.iv_close -> {
                onBackPressed()
            }

            R.id.iv_undo -> {
                // A result of -1 shows loading and re-clicks undo after 1000 ms, repeating until
                // another value comes back. A result of 0 also clears the compare state. A null
                // editor gives null, which counts as success and hides loading.
                val result = editorView?.undo()
                if (result != -1) {
                    if (result == 0) {
                        binding?.ivCompare?.isSelected = false
                    }
                    binding?.viewLoading?.root?.visibility = View.GONE
                } else {
                    binding?.viewLoading?.root?.visibility = View.VISIBLE
                    binding?.ivUndo?.postDelayed({
                        binding?.ivUndo?.performClick()
                    }, 1000)
                }
            }

            R.id.iv_redo -> {
                // Same retry loop as undo, but the compare state is left unchanged.
                val result = editorView?.redo()
                if (result != -1) {
                    binding?.viewLoading?.root?.visibility = View.GONE
                } else {
                    binding?.viewLoading?.root?.visibility = View.VISIBLE
                    binding?.ivRedo?.postDelayed({
                        binding?.ivRedo?.performClick()
                    }, 1000)
                }
            }

            R.id.iv_tutorial -> {
                analysis("消除笔_教程")

                showTutorial()
            }

            R.id.iv_gallery -> {
                analysis("消除笔_相册")

                galleryLauncher.launch { image ->
                    if (image != null) {
                        sourceImage = image
                        updateSource()
                    }
                }
            }

            R.id.iv_export -> {
                analysis("消除笔_导出")

                export()
            }

            R.id.iv_cancel -> {
                analysis("消除笔_取消")

                // Stops both the coroutine and the layer's own work. The layer's mode is not reset
                // here.
                removeJob?.cancel()
                removeLayer?.cancel()

                hideLoading()
            }
        }
    }

    override fun onBackPressed() {
        finish()
    }

    private suspend fun addStepItem() {
        withIoContext {
            // The compare button is selected on the main thread, then the current layers are
            // recorded as a step while still on IO.
            editorView?.let {
                withMainContext {
                    binding?.ivCompare?.isSelected = true
                }
                it.addStepItem(
                    it.layers,
                    false
                )
            }
        }
    }

    private fun export() {
        lifecycleScope.launch {
            // Saves the layer's current bitmap, which holds all applied removals, to DCIM/remove
            // under a millisecond-stamped name. The toast appears only for a non-null uri; a
            // failure is silent.
            val uri = withContext(Dispatchers.IO) {
                FileUtil.saveImageToExternalPublicDirectory(
                    App.app,
                    removeLayer?.bitmap, "DCIM/remove", "${System.currentTimeMillis()}.png"
                )
            }
            if (uri != null) {
                ToastUtils.showLong(R.string.a243)
            }
        }
    }

    private fun updateSource() {
        lifecycleScope.launch {
            // The new editor view is built with the same project path.
            initEditorView()
        }
    }

    private fun showTutorial() {
        val dialog = TutorialsDialog.newInstance(
            resources.getString(R.string.eraser),
            resources.getString(R.string.dz105),
            R.raw.tutorial_remove
        )
        dialog.show(supportFragmentManager, "Tutorial")
    }

    /**
     * 开始消除
     */
    private fun remove() {
        // Runs one removal pass: trace mask, then segmentation mask, then removal, then a fade.
        // Each failure puts the layer back into MODE_REMOVE_IDLE and hides the loading view, and
        // only a full success records an undo step.
        removeJob = lifecycleScope.launch {
            // Takes the trace bitmap as it is at the start. An empty trace ends the pass before
            // any loading is shown.
            val bitmap = removeLayer?.maskTraceBitmap ?: return@launch

            val isEmpty = withContext(Dispatchers.IO) {
                BitmapUtil.isBitmapEmpty(bitmap)
            }

            if (isEmpty) {
                return@launch
            }

            // 显示Loading View
            showLoading()

            binding?.tvTips?.visibility = View.GONE
            binding?.clProcess?.visibility = View.VISIBLE

            removeLayer?.stopAllAnimator()

            //开始识别
            removeLayer?.startTraceFlash()

            analysis("消除笔_成功率_开始识别")

            // The trace is cleared and its flash stopped whatever getMask returns, so a failed
            // pass leaves no stroke behind.
            val mask = viewModel.getMask(
                removeLayer?.bitmap,
                removeLayer?.maskTraceBitmap
            )

            removeLayer?.clearTrace()
            removeLayer?.stopTraceFlash()

            //如果没有结果
            if (mask == null) {
                analysis("消除笔_成功率_识别失败")

                removeLayer?.setFuncMode(Layer.MODE_REMOVE_IDLE)
                editorView?.refresh()
                hideLoading()
                return@launch
            }

            analysis("消除笔_成功率_识别成功")

            //更新Mask
            removeLayer?.updateMask(mask)
            //开始擦除闪动
            removeLayer?.setFuncMode(Layer.MODE_REMOVE_MASK)
            removeLayer?.startFlash()

            analysis("消除笔_成功率_开始消除")

            //开始消除
            val result = viewModel.remove(
                removeLayer?.bitmap,
                mask
            )

            if (result == null) {
                analysis("消除笔_成功率_消除失败")

                removeLayer?.stopFlash()

                removeLayer?.setFuncMode(Layer.MODE_REMOVE_IDLE)
                editorView?.refresh()
                hideLoading()
                return@launch
            }

            analysis("消除笔_成功率_消除成功")

            removeLayer?.stopFlash()
            // The result replaces the layer bitmap, so later passes and export work on the edited
            // image.
            removeLayer?.updateBitmap(result)

            removeLayer?.setFuncMode(Layer.MODE_REMOVE_ANIME)
            removeLayer?.startFade()

            // Holds the fade for 1500 ms before MODE_REMOVE_IDLE is restored.
            withContext(Dispatchers.IO) {
                delay(1500)
            }

            removeLayer?.stopFade()

            removeLayer?.setFuncMode(Layer.MODE_REMOVE_IDLE)
            editorView?.refresh()

            // Only this path records a step, so a failed or cancelled pass leaves the undo stack
            // unchanged.
            addStepItem()

            hideLoading()
        }
    }

    private fun showLoading() {
        // showLoading and hideLoading flip the same three views in opposite directions.
        binding?.viewMask?.visibility = View.VISIBLE

        binding?.tvTips?.visibility = View.GONE
        binding?.clProcess?.visibility = View.VISIBLE
    }

    private fun hideLoading() {
        binding?.viewMask?.visibility = View.GONE

        binding?.tvTips?.visibility = View.VISIBLE
        binding?.clProcess?.visibility = View.GONE
    }

    private fun release() {
        // GlobalScope is used because lifecycleScope is cancelled on destroy, and the folder
        // deletion has to outlive it.
        GlobalScope.launch { FileUtil.deleteDir(File(projectPath)) }
    }

    override fun onDestroy() {
        // binding is cleared first, so any pending posted retries or coroutines find null and do
        // nothing.
        binding = null
        release()
        super.onDestroy()
    }
}
