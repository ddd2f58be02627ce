/*
 * Shows one folder's images in a three-column grid, loading them in pages of 40 from the view
 * model's RxJava stream and adding each page when the adapter asks for more. Tapping an image
 * decodes it off the main thread. With face judging off, the image goes straight back through the
 * face-success callback; with it on, the face count chooses between a tips dialog and the
 * face-choose screen. The zoom icon opens the detail screen with the current paging state, and the
 * results of both screens reach the same callback. Paging, folder switching and the detail intent
 * all share mPage and folderName, so changeFolder resets the page before it loads.
 */
package com.sysalor.dazhi.gallery.ui.fragment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.FragmentGalleryImageBinding
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryOptions
import com.sysalor.dazhi.gallery.ui.activity.GalleryActivity
import com.sysalor.dazhi.gallery.ui.adapter.GalleryImageAdapter
import com.sysalor.dazhi.gallery.ui.dialog.FaceTipsDialog
import com.sysalor.dazhi.gallery.utils.FaceUtil
import com.sysalor.dazhi.gallery.viewmodel.GalleryViewModel
import com.sysalor.dazhi.launcher.GalleryDetailActivityResultLauncher
import com.sysalor.dazhi.launcher.ImgChooseResultContract
import com.sysalor.dazhi.mvvm.ui.fragment.BaseFragment
import com.sysalor.dazhi.mvvm.ui.view.BaseQuickLoadMoreView
import com.sysalor.dazhi.utils.BitmapUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 图片列表
 */
class GalleryImageFragment : BaseFragment() {
    /**
     * Set in initView; stays null until then.
     */
    private var binding: FragmentGalleryImageBinding? = null

    private var galleryImageAdapter: GalleryImageAdapter? = null
    private var folderName = ""
    private val viewModel: GalleryViewModel by viewModels()
    /**
     * Also passed to the detail screen, so both sides use the same page size.
     */
    private val PAGE_SIZE = 40
    /**
     * Index of the next page to request. Only a non-empty page advances it, so after pages 0 and 1
     * both return items it is 2.
     */
    private var mPage = 0
    /**
     * Copied from the options and forwarded unchanged in both outgoing intents.
     */
    private var clickPos = 0

    private var galleryOptions = GalleryOptions()

    /**
     * 大图预览页面信息跳转
     */
    private val galleryDetailLauncher = GalleryDetailActivityResultLauncher(this)

    /**
     * Receives the final result from every path; if it is unset, results are dropped.
     */
    private var onFaceSuccessListener: ((intent: Intent) -> Unit)? = null

    //外部点击事件
    private var onSelectImageListener: ((imageUri: Uri) -> Unit)? = null

    private var toolsFunction = ""

    //是否需要判断人脸
    internal var isJudgeFace = false

    /**
     * Registered as a field initializer, so the launcher exists before the fragment is started; a
     * null result, such as a cancel, is ignored.
     */
    private val faceChooseLauncher = registerForActivityResult(
        ImgChooseResultContract()
    ) {
        if (it != null) {
            onFaceSuccessListener?.invoke(it)
        }
    }


    override fun layoutRes(): Int {
        return R.layout.fragment_gallery_image
    }

    override fun initView(rootView: View) {
        binding = FragmentGalleryImageBinding.bind(rootView)
        mPage = 0
        // If the argument is absent, folderName keeps its initial value.
        arguments?.getString(EXTRA_FOLDER_NAME, "")?.let {
            folderName = it
        }
        // The cast assumes the serialized value is a GalleryOptions; without it, the defaults stay
        // in place.
        arguments?.getSerializable(EXTRA_GALLERY_OPTIONS)?.let {
            galleryOptions = it as GalleryOptions
            clickPos = galleryOptions.clickPos
            toolsFunction = galleryOptions.toolsFunction
        }
        arguments?.let {
            // getBoolean yields false when the key is missing.
            isJudgeFace = it.getBoolean("is_judge_face")
        }

        // The adapter starts empty; the first page arrives asynchronously from loadImage.
        galleryImageAdapter = GalleryImageAdapter(null, galleryOptions.showEnterDetailIcon)
        // Registering iv_zoom is what makes the child-click listener below fire for it.
        galleryImageAdapter?.addChildClickViewIds(R.id.iv_zoom)
        galleryImageAdapter?.loadMoreModule?.loadMoreView = BaseQuickLoadMoreView(0)
        galleryImageAdapter?.animationEnable = true
        galleryImageAdapter?.isAnimationFirstOnly = true
        // Passes mPage, which already points past the last page that loaded.
        galleryImageAdapter?.loadMoreModule?.setOnLoadMoreListener {
            loadImage(mPage, folderName)
        }
        galleryImageAdapter?.setOnItemClickListener { _, _, position ->
            val item = galleryImageAdapter?.getItem(position) ?: return@setOnItemClickListener
            val imageUri = item.uri ?: return@setOnItemClickListener
            //解码图片，并按需进行人脸检测
            lifecycleScope.launch {
                showLoading(true)
                val bitmap = withContext(Dispatchers.IO) {
                    try {
                        // Decodes with the bounds 1500 and 1500; any exception becomes null and
                        // takes the early exit below.
                        return@withContext BitmapUtil.decodeUri(requireContext(), imageUri, 1500, 1500)
                    } catch (e: Exception) {
                        return@withContext null
                    }
                }

                //bitmap为空，结束
                if (bitmap == null) {
                    showLoading(false)
                    return@launch
                }

                //如果不需要判断人脸，直接跳回去
                if (!isJudgeFace) {
                    jumpBack(item)
                    return@launch
                }

                //判断人脸是数目去进行相应的跳转
                val detect = FaceUtil.detect(bitmap)
                // Keeps the loading state up 300 ms longer after detection before hiding it.
                delay(300)
                showLoading(false)
                when {
                    // first is read as a face count: 0 shows a tips dialog whose text depends on
                    // second, above 1 shows the multiple-faces dialog, and exactly 1 opens the
                    // face-choose screen.
                    detect.first == 0 -> {
                        //弹窗提示（未检测到人脸）
                        var faceTipsDialog = if (detect.second) {
                            FaceTipsDialog.newInstance(getString(R.string.bp198), getString(R.string.bp199))
                        } else {
                            FaceTipsDialog.newInstance()
                        }
                        faceTipsDialog.show(childFragmentManager, "FaceTipsDialog")
                    }
                    detect.first > 1 -> {
                        //弹窗提示（检测到多张人脸）
                        var faceTipsDialog = FaceTipsDialog.newInstance(getString(R.string.bp200), getString(R.string.bp201))
                        faceTipsDialog.show(childFragmentManager, "FaceTipsDialog")
                    }
                    else -> {
                        jumpToFaceChoose(imageUri)
                    }
                }
            }
        }
        galleryImageAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.iv_zoom -> {
                    val item = galleryImageAdapter?.getItem(position) ?: return@setOnItemChildClickListener

                    // Carries the page, page size, folder, click position and flags to the detail
                    // screen, with the tapped image as data.
                    val intent = Intent().apply {
                        putExtra("extra_page_no", mPage)
                        putExtra("extra_page_size", PAGE_SIZE)
                        putExtra(EXTRA_FOLDER_NAME, folderName)
                        putExtra("intent_click_position", clickPos)
                        putExtra("is_judge_face", isJudgeFace)
                        putExtra("tools_function", toolsFunction)
                        data = item.uri
                    }

                    //切换到图片预览页面
                    val compat = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        requireActivity(),
                        adapter.getViewByPosition(position, R.id.iv_image)!!,
                        getString(R.string.gallery_image_transition_name),
                    )

                    // A non-null result goes to the same callback as the face-choose result.
                    galleryDetailLauncher.launch(intent, compat) {
                        if (it != null) {
                            onFaceSuccessListener?.invoke(it)
                        }
                    }
                }
                else -> {
                }
            }
        }

        binding?.recyclerView?.adapter = galleryImageAdapter
        binding?.recyclerView?.layoutManager = GridLayoutManager(context, 3)

        // First request, with mPage just reset to 0.
        loadImage(mPage, folderName)
    }

    /**
     * Wraps the item as a Parcelable under GALLERY_INFO; does nothing when no listener is set.
     */
    internal fun jumpBack(item: GalleryImage) {
        onFaceSuccessListener?.let {
            val intent = Intent()
            intent.putExtra(GalleryActivity.GALLERY_INFO, item as Parcelable)
            it(intent)
        }
    }

    /**
     * Sends the image as the intent data, together with the click position and the face flag.
     */
    internal fun jumpToFaceChoose(imageUri: Uri) {
        val intent = Intent().apply {
            setData(imageUri)
            putExtra("intent_click_position", clickPos)
            putExtra("is_judge_face", isJudgeFace)
        }
        faceChooseLauncher.launch(intent)
    }

    fun setOnSelectImageListener(function: ((imageUri: Uri) -> Unit)?) {
        onSelectImageListener = function
    }

    fun setOnFaceSuccessListener(function: ((intent: Intent) -> Unit)?) {
        onFaceSuccessListener = function
    }

    override fun initData() {
    }

    /**
     * Only takes effect when the host is a GalleryActivity; otherwise it does nothing.
     */
    internal fun showLoading(show: Boolean) {
        activity?.also {
            if (it is GalleryActivity) {
                it.showLoading(show)
            }
        }

    }


    /**
     * Page 0 replaces the adapter data and later pages are appended. An empty or null page ends
     * load-more and, for page 0, clears the grid. An error ends load-more without changing mPage.
     */
    private fun loadImage(page: Int, folderName: String) {
        val disposable = viewModel.getImagesByFolderName(folderName, page, PAGE_SIZE)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                if (list == null || list.isEmpty()) {
                    galleryImageAdapter?.loadMoreModule?.loadMoreEnd()
                    if (page == 0) {
                        galleryImageAdapter?.setNewInstance(null)
                    }
                } else {
                    if (page == 0) {
                        galleryImageAdapter?.setNewInstance(list.toMutableList())
                    } else {
                        galleryImageAdapter?.addData(list)
                    }
                    galleryImageAdapter?.loadMoreModule?.loadMoreComplete()
                    mPage++
                }
            }, {
                galleryImageAdapter?.loadMoreModule?.loadMoreEnd()
            })

        // Tracked in the base class's compositeDisposable instead of being disposed here.
        disposable?.let {
            compositeDisposable.add(it)
        }
    }

    /**
     * Reloads from page 0 when the name changes or isForceUpdate is true; the same name without
     * force does nothing.
     */
    fun changeFolder(name: String, isForceUpdate: Boolean = false) {
        if (folderName == name && !isForceUpdate) {
            return
        }
        mPage = 0
        folderName = name
        loadImage(0, name)
    }

    companion object {
        const val EXTRA_FOLDER_NAME = "folder_name"
        const val EXTRA_GALLERY_OPTIONS = "gallery_options"

        /**
         * Packs the arguments under the same keys that initView reads back.
         */
        fun newInstance(
            folderName: String,
            galleryOptions: GalleryOptions,
            isJudgeFace: Boolean,
        ): GalleryImageFragment {
            val fragment = GalleryImageFragment()
            val args = Bundle().apply {
                putString(EXTRA_FOLDER_NAME, folderName)
                putSerializable(EXTRA_GALLERY_OPTIONS, galleryOptions)
                // This literal key has to match the one read in initView and sent to the launched
                // screens.
                putBoolean("is_judge_face", isJudgeFace)
            }
            fragment.arguments = args
            return fragment
        }
    }
}
