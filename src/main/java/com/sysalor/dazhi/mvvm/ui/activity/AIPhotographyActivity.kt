/*
 * Turns a chosen photo into a generated image by sending it to an AI image-to-image service
 * together with a JSON config taken from the selected material. On start it shows the remaining
 * free uses, preloads the most recent gallery image and checks its face count, then loads the
 * material list into a horizontal RecyclerView. Tapping a material checks the free plan, runs
 * imageToImage off the main thread, shows the result and records a use with consumeFreeTimes.
 * While a request runs, EventBus upload, process and download events move a progress overlay to
 * 20, 80 and 100 percent. resetLoading, the close button and back press return the overlay to
 * zero, and sourcePath and resultPath are the shared state read by display, request and export.
 */
package com.sysalor.dazhi.mvvm.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.beldarex.utils.NetWorkUtils
import com.sysalor.aiservice.bean.AiServiceOptions
import com.sysalor.aiservice.bean.ServiceDownloadEvent
import com.sysalor.aiservice.bean.ServiceProcessEvent
import com.sysalor.aiservice.bean.ServiceUploadEvent
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.aiservice.api.ServiceApis
import com.sysalor.aiservice.service.AIService
import com.sysalor.aiservice.util.EnvironmentUtil
import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.adapter.PhotoMaterialItemAdapter
import com.sysalor.dazhi.analytics.analysis
import com.sysalor.dazhi.databinding.ActivityAiphotographyBinding
import com.sysalor.dazhi.freeplan.FreePlanRepository
import com.sysalor.dazhi.gallery.model.repositorys.GalleryRepository
import com.sysalor.dazhi.gallery.ui.dialog.FaceTipsDialog
import com.sysalor.dazhi.gallery.utils.FaceUtil
import com.sysalor.dazhi.launcher.GalleryActivityFaceResultLauncher
import com.sysalor.dazhi.mvvm.model.been.ThemePkg.DataBean.ThemePackageListBean.ThemeListBean
import com.sysalor.dazhi.mvvm.model.repositorys.MaterialRepository
import com.sysalor.dazhi.utils.BitmapUtil
import com.sysalor.dazhi.utils.FileUtil
import com.hjq.toast.ToastUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

class AIPhotographyActivity : BaseActivity() {

    /**
     * Set in onCreate and nulled in onDestroy; every access goes through ?. so coroutines that
     * finish after destruction change nothing.
     */
    var binding: ActivityAiphotographyBinding? = null
    val materialAdapter = PhotoMaterialItemAdapter()
    /**
     * Built as a field, so it exists before onCreate runs.
     */
    private val galleryLauncher = GalleryActivityFaceResultLauncher(this)

    /**
     * Image sent to the service; empty means none chosen, and showSourceImage ignores it then.
     */
    var sourcePath = ""
    /**
     * Output path from imageToImage; export() does nothing while it is empty.
     */
    var resultPath = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAiphotographyBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        // initView must run first so the adapter and listeners exist before initData's coroutine
        // fills the text and list.
        initView()
        initData()
    }

    private fun initData() {
        EventBus.getDefault().register(this)
        lifecycleScope.launch {
            val freePlan = FreePlanRepository.getInstance().getFreePlan()
            if (freePlan != null) {
                // Remaining count is freeTimes minus usedTime, e.g. 5 free and 2 used shows 3;
                // isWeek only chooses which of two format strings is used.
                binding?.tvFreetime?.text =
                    String.format(
                        resources.getString(
                            if (freePlan.isWeek) {
                                R.string.dz117
                            } else {
                                R.string.dz116
                            }
                        ),
                        freePlan.freeTimes - freePlan.usedTime
                    )
            }
            // When this returns null, sourcePath stays empty and no face check runs.
            GalleryRepository.getInstance().getRecentlyImage()?.let {
                sourcePath = it.path
                showSourceImage()
                checkHasFace(it.path)
            }
            // Runs after checkHasFace returns; that function does not wait for the dialog to be
            // dismissed.
            getMaterials()
        }
    }

    private suspend fun checkHasFace(path: String) {
        val cacheBitmap = BitmapUtil.decodeBitmap(this, path)
        // first is compared as a face count and second only picks the text of the no-face dialog;
        // an undecodable file falls back to (0, false), so it is treated as having no face.
        val faceCutData = cacheBitmap?.let { FaceUtil.detect(it) } ?: Pair(0, false)
        delay(100)
        // Zero faces shows one dialog, more than one shows another, and exactly one shows nothing;
        // both dialogs reopen the gallery from their callback.
        if (faceCutData.first == 0) {
            val tipsDialog = if (faceCutData.second) {
                FaceTipsDialog.newInstance(
                    getString(R.string.bp198),
                    getString(R.string.bp199)
                )
            } else {
                FaceTipsDialog.newInstance()
            }
            tipsDialog.show(supportFragmentManager, "FaceTipsDialog")
            tipsDialog.callBack = {
                openGallery()
            }
        } else if (faceCutData.first > 1) {
            val tipsDialog = FaceTipsDialog.newInstance(
                getString(R.string.bp200),
                getString(R.string.bp201)
            )
            tipsDialog.show(supportFragmentManager, "FaceTipsDialog")
            tipsDialog.callBack = {
                openGallery()
            }
        }
    }

    fun openGallery() {
        // A null result leaves sourcePath as it was; a result without "original_path" sets it to
        // empty, which showSourceImage then skips.
        galleryLauncher.launch(Intent().putExtra("is_judge_face", true)) {
            it?.let {
                sourcePath = it.getStringExtra("original_path") ?: ""
                showSourceImage()
            }
        }
    }

    private fun initView() {
        materialAdapter.animationEnable = true
        binding?.rvMaterialList?.layoutManager =
            LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        binding?.rvMaterialList?.adapter = materialAdapter

        materialAdapter.addChildClickViewIds(R.id.rl_file_layout)

        // Five empty placeholder items fill the list until getMaterials replaces them with
        // setNewInstance.
        val datas = arrayListOf<ThemeListBean>()
        datas.add(ThemeListBean())
        datas.add(ThemeListBean())
        datas.add(ThemeListBean())
        datas.add(ThemeListBean())
        datas.add(ThemeListBean())

        materialAdapter.setNewInstance(datas)

        materialAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.rl_file_layout -> {
                    analysis("AI写真_素材")

                    // A non-ThemeListBean item ends the click handler without changing the
                    // selection.
                    val themeListBean =
                        materialAdapter.getItem(position) as? ThemeListBean ?: return@setOnItemChildClickListener
                    // The highlight stays while the request runs and is cleared to -1 afterwards,
                    // or at once when the item has no usable pic.
                    materialAdapter.setSelectPosition(position)

                    // Only the first pic of the first app entry is used; its value is the config
                    // JSON path handed to imageToImage.
                    if (themeListBean.appList != null &&
                        themeListBean.appList!!.size > 0 &&
                        themeListBean.appList!![0].picList.size > 0 &&
                        !TextUtils.isEmpty(themeListBean.appList!![0].picList[0].pic)
                    ) {

                        val jsonPath = themeListBean.appList!![0].picList[0].pic
                        lifecycleScope.launch {
                            binding?.llLoading?.visibility = View.VISIBLE
                            // The free plan is read again before every request; a null plan skips
                            // the limit check and the request goes ahead.
                            val info = withContext(Dispatchers.IO){
                                // 判断是否有免费次数
                                FreePlanRepository.getInstance().getFreePlan()
                            }

                            if (info != null) {
                                // With no uses left the overlay is hidden and no request is sent.
                                if (!info.isAvailableStatus()) {//无可用次数
                                    analysis("AI写真_达到上限")
                                    if (info.isWeek) {
                                        ToastUtils.showLong(R.string.dz109)
                                    } else {
                                        ToastUtils.showLong(R.string.dz108)
                                    }
                                    binding?.llLoading?.visibility = View.GONE
                                    return@launch
                                }
                            }

                            // Suspends until the service returns; imageToImage yields an empty
                            // string when the config JSON does not parse.
                            resultPath = imageToImage(jsonPath)
                            materialAdapter.setSelectPosition(-1)
                            binding?.llLoading?.visibility = View.GONE
                            resetLoading()
                            // A request stopped with the close button shows neither the error
                            // toast nor a result.
                            if (ServiceApis.isCancelRequest) {
                                return@launch
                            }

                            if (TextUtils.isEmpty(resultPath)) {
                                ToastUtils.showLong(R.string.lp1211)
                                return@launch
                            }

                            // A use is consumed only after a non-empty, uncancelled result, so
                            // failed requests cost nothing.
                            showResultImage()

                            // 消耗次数
                            FreePlanRepository.getInstance().consumeFreeTimes()

                            // Refreshes the remaining count with the same freeTimes minus usedTime
                            // formula used in initData.
                            val freePlan = FreePlanRepository.getInstance().getFreePlan()
                            if (freePlan != null) {
                                binding?.tvFreetime?.text =
                                    String.format(
                                        resources.getString(
                                            if (freePlan.isWeek) {
                                                R.string.dz117
                                            } else {
                                                R.string.dz116
                                            }
                                        ),
                                        freePlan.freeTimes - freePlan.usedTime
                                    )
                            }
                        }
                    } else {
                        // A material without a usable pic clears the highlight at once.
                        materialAdapter.setSelectPosition(-1)
                    }
                }
            }
        }

        binding?.btnBack?.setOnClickListener {
            onBackPressed()
        }

        binding?.btnImage?.setOnClickListener {
            analysis("AI写真_相册")
            //相册
            openGallery()
        }

        binding?.btnExport?.setOnClickListener {
            analysis("AI写真_导出")
            //导出
            export()
        }

        // Swallows clicks so the loading overlay blocks the views beneath it
        binding?.llLoading?.setOnClickListener {

        }
        // Retry runs getMaterials again, which checks the network first.
        binding?.llRetry?.setOnClickListener {
            lifecycleScope.launch {
                getMaterials()
            }
        }

        binding?.ivClose?.setOnClickListener {
            lifecycleScope.launch {
                // Cancels by the same endpoint path the image-to-image call uses; resetLoading
                // below runs at once without waiting for the cancel coroutine.
                AIService.cancelClient("v3/imagetoimage")
            }
            resetLoading()
        }

        // Export stays disabled until showResultImage enables it.
        binding?.btnExport?.isEnabled = false
    }

    private fun export() {
        if (resultPath.isEmpty()) return
        lifecycleScope.launch {
            // Decoding and saving run on IO; the file goes under DCIM/AI, named by the current
            // millis with a .webp extension, and the toast appears only when a Uri comes back.
            val uri = withContext(Dispatchers.IO) {
                val bitmap = BitmapUtil.decodeBitmap(App.app, resultPath)
                FileUtil.saveImageToExternalPublicDirectory(
                    App.app, bitmap, "DCIM/AI", "${System.currentTimeMillis()}.webp"
                )
            }

            uri?.let {
                ToastUtils.showLong(R.string.a243)
            }
        }
    }

    /**
     * Choosing a new source disables export again until a new result is shown.
     */
    private fun showSourceImage() {
        if (TextUtils.isEmpty(sourcePath)) return
        binding?.let {
            it.btnExport.isEnabled = false
            it.btnExport.setBackgroundResource(R.drawable.ic_export_disable)
            // PREFER_RGB_565 uses two bytes per pixel instead of four and drops alpha, which cuts
            // memory for large photos.
            Glide.with(this)
                .load(sourcePath)
                .format(DecodeFormat.PREFER_RGB_565)
                .into(it.ivOriginalImage)
        }
    }

    /**
     * The result goes into the same ImageView as the source, replacing it on screen.
     */
    fun showResultImage() {
        binding?.let {
            it.btnExport.isEnabled = true
            it.btnExport.setBackgroundResource(R.drawable.ic_export)
            Glide.with(this)
                .load(resultPath)
                .format(DecodeFormat.PREFER_RGB_565)
                .into(it.ivOriginalImage)
        }
    }

    /**
     * Without a network the list and free-time text are hidden and the failed panel with retry is
     * shown; a null response also shows the panel but keeps the free-time text visible.
     */
    suspend fun getMaterials() {
        if (!NetWorkUtils.netWorkConnection(this)) {
            //没有网络
            binding?.rvMaterialList?.visibility = View.GONE
            binding?.tvFreetime?.visibility = View.GONE
            binding?.llFailed?.visibility = View.VISIBLE
            return
        }

        binding?.rvMaterialList?.visibility = View.VISIBLE
        binding?.tvFreetime?.visibility = View.VISIBLE
        binding?.llFailed?.visibility = View.GONE

        val materialList = withContext(Dispatchers.IO) {
            MaterialRepository.instance.getMaterialPackageList("DAZHI_Material2024", "1", "100")
        }

        if (materialList == null) {
            binding?.rvMaterialList?.visibility = View.GONE
            binding?.tvFreetime?.visibility = View.VISIBLE
            binding?.llFailed?.visibility = View.VISIBLE
        } else {
            materialAdapter.setNewInstance(materialList)
        }
    }

    /**
     * Puts the overlay back to 0 percent with its first tip text and hides it; it runs after each
     * request, on close and on back press.
     */
    fun resetLoading() {
        binding?.pbProgress?.progress = 0
        binding?.tvProgress?.text = "0%"
        binding?.tvProgressTip?.text = resources.getText(R.string.dz101)
        binding?.llLoading?.visibility = View.GONE
    }

    /**
     * Progress uses fixed steps of 20, 80 and 100; each event on the default bus updates this
     * screen on the main thread, whatever request posted it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onServiceUploadEvent(event: ServiceUploadEvent) {
        binding?.pbProgress?.progress = 20
        binding?.tvProgress?.text = "20%"
        binding?.tvProgressTip?.text = resources.getText(R.string.dz102)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onServiceProcessEvent(event: ServiceProcessEvent) {
        binding?.pbProgress?.progress = 80
        binding?.tvProgress?.text = "80%"
        binding?.tvProgressTip?.text = resources.getText(R.string.dz103)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onServiceDownloadEvent(event: ServiceDownloadEvent) {
        binding?.pbProgress?.progress = 100
        binding?.tvProgress?.text = "100%"
        binding?.tvProgressTip?.text = ""
    }

    /**
     * Looks for the material's config JSON under the internal "configs" directory and downloads it
     * there when missing, then reads it and derives a strength before calling the service with
     * sourcePath.
     */
    suspend fun imageToImage(materialJsonPath: String): String {
        return withContext(Dispatchers.IO) {
            val configsSubPath = "configs"
            val configsPath = EnvironmentUtil.getInternalStorageDirectory(AIServiceLib.getContext(), configsSubPath)?.absolutePath + File.separator

            // The cache is keyed by file name only, so two material URLs with the same file name
            // share one cached config.
            var cacheJsonPath = configsPath + FileUtil.getFileNameByPath(materialJsonPath)
            if (!FileUtil.isFile(cacheJsonPath)) {
                cacheJsonPath = ServiceApis.downloadFile(materialJsonPath, configsSubPath, FileUtil.getFileNameByPath(materialJsonPath))
            }
            val json = FileUtil.read(cacheJsonPath)
            var strength = 0f
            if (!TextUtils.isEmpty(json)) {
                val jsonObject = try {
                    JSONObject(json)
                } catch (e: JSONException) {
                    // A config that does not parse is deleted so the next tap downloads it again,
                    // and the empty result reaches the caller's error toast.
                    File(cacheJsonPath).delete()
                    return@withContext ""
                }
                if (jsonObject.has("denoising_strength")) {
                    // Strength is 100 minus denoising_strength times 100, clamped to 0 to 100:
                    // 0.35 gives 65, and 1.2 gives -20, clamped to 0. A missing key or empty file
                    // leaves it at 0.
                    val denoisingStrengthDB = 100 - (jsonObject.getDouble("denoising_strength") * 100)
                    strength = denoisingStrengthDB.coerceAtLeast(0.0).coerceAtMost(100.0).toFloat()
                }
            }
            // Analytics event names for each stage of the request, and a 120000 ms timeout.
            val options = AiServiceOptions(
                uploadAnal = "AI写真_成功率_图片上传",
                uploadSuccessAnal = "AI写真_成功率_图片上传成功",
                jobSuccessAnal = "AI写真_成功率_服务器完成",
                timeoutAnal = "AI写真_成功率_超时退出",
                successGetResultAnal = "AI写真_成功率_成功",
                jobFailAnal = "AI写真_成功率_失败",
                timeout = 120 * 1000L
            )
            // sourcePath is read here when the IO block runs, not when the material was tapped.
            AIService.image2Image(sourcePath, json, strength, options)
        }
    }

    override fun onDestroy() {
        // Unregisters before binding is nulled, so no event handler runs against a cleared
        // binding.
        EventBus.getDefault().unregister(this)
        binding = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        // While the overlay is visible, back only hides it and clears the highlight; the running
        // request is not cancelled, so its result can still appear.
        if (binding?.llLoading?.visibility == View.VISIBLE) {
            materialAdapter.setSelectPosition(-1)
            resetLoading()
            return
        }
        super.onBackPressed()
    }

}
