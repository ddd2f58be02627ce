/*
 * Shows a full-screen, swipeable pager of one folder's images, opened at a chosen image, and
 * passes the current image on to an image-choose screen. startActivity packs the page number, page
 * size, folder name and selected URI into the intent. onCreate reads them, loads the folder's
 * images off the main thread, fills the adapter and jumps to the image whose URI matches. Page
 * changes feed a LiveData that redraws the "n/total" title. The edit button decodes the current
 * image, may run a face check first, then starts faceChooseLauncher, whose result is returned to
 * this screen's caller.
 */
package com.sysalor.dazhi.gallery.ui.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.activity.viewModels
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.ActivityGalleryDetailBinding
import com.sysalor.dazhi.gallery.ui.adapter.GalleryDetailImageViewPagerAdapter
import com.sysalor.dazhi.gallery.ui.dialog.FaceTipsDialog
import com.sysalor.dazhi.gallery.utils.FaceUtil
import com.sysalor.dazhi.gallery.viewmodel.GalleryViewModel
import com.sysalor.dazhi.launcher.ImgChooseResultContract
import com.sysalor.dazhi.mvvm.ui.activity.BaseActivity
import com.sysalor.dazhi.utils.BitmapUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryDetailActivity:BaseActivity() {
    companion object {
        const val ANIME = "anim/image_scroll_anime.json"
        const val EXTRA_PAGE_NO = "extra_page_no"
        const val EXTRA_PAGE_SIZE = "extra_page_size"

        const val EXTRA_TOOLS_FUNCTION = "tools_function"

        // 传输的folder名称
        const val EXTRA_FOLDER_NAME = "folder_name"

        /**
         * When sharedElementView is given, the launch uses a scene transition keyed by the
         * gallery_image_transition_name string, so the tapped view can animate into the pager;
         * otherwise it is a plain start.
         */
        fun startActivity(activity: Activity, currentPageNo:Int, pageSize:Int, folderName:String, selectImageUri: Uri, sharedElementView: View? = null) {
            val intent = Intent(activity, GalleryDetailActivity::class.java)
            intent.putExtra(EXTRA_PAGE_NO, currentPageNo)
            intent.putExtra(EXTRA_PAGE_SIZE, pageSize)
            intent.putExtra(EXTRA_FOLDER_NAME, folderName)
            // The selected image travels as the intent data and is matched later against each
            // loaded image's uri to choose the starting page.
            intent.data = selectImageUri
            if (sharedElementView != null) {
                activity.startActivity(
                    intent, ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity, sharedElementView, activity.getString(R.string.gallery_image_transition_name)
                    ).toBundle()
                )
            } else {
                activity.startActivity(intent)
            }
        }
    }
    /**
     * Nullable binding, set in onCreate; later callbacks reach it with safe calls.
     */
    internal var binding: ActivityGalleryDetailBinding? = null
    internal var detailAdapter: GalleryDetailImageViewPagerAdapter? = null
    private var toolsFunction = ""
    /**
     * Read from the "is_judge_face" extra; it decides whether the edit button runs face detection,
     * and it is forwarded to the chooser.
     */
    internal var isJudgeFace = false
    private val viewModel: GalleryViewModel by viewModels()
    /**
     * Holds the selected page index; its observer draws the title, e.g. index 4 of 80 images shows
     * "5/80".
     */
    private val itemSelectIndexLiveData = MutableLiveData<Int>()
    /**
     * A non-null result intent is copied back as RESULT_OK and this screen finishes; a null result
     * leaves the screen open.
     */
    internal var faceChooseLauncher =
        registerForActivityResult(ImgChooseResultContract()) {
        it?.let { intent ->
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGalleryDetailBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        val currentPageNo = intent.getIntExtra(EXTRA_PAGE_NO, 0)
        val pageSize = intent.getIntExtra(EXTRA_PAGE_SIZE, 40)
        val imageUri = intent.data
        val folderName = intent.getStringExtra(EXTRA_FOLDER_NAME)?:""
        toolsFunction= intent.getStringExtra(EXTRA_TOOLS_FUNCTION)?:""
        isJudgeFace = intent.getBooleanExtra("is_judge_face", false)

        // The adapter starts with no data and is filled once the folder query finishes.
        detailAdapter = GalleryDetailImageViewPagerAdapter(null).apply {
            animationEnable = true
        }
        detailAdapter?.run {
            isAnimationFirstOnly = true
        }
        binding!!.viewPager2.adapter = detailAdapter

        itemSelectIndexLiveData.observe(this) { index ->
            binding?.run {
                tvTitle.text = "${index + 1}/${detailAdapter?.data?.size}"
            }
        }

        // Loads on the io scheduler and delivers on the main thread. The count argument is page
        // number times page size, e.g. 2 × 40 gives 80; a missing page extra gives 0.
        compositeDisposable?.add(
            viewModel.getImagesByFolderName(folderName, 0, currentPageNo * pageSize)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ images ->
                    var selectIndex = 0
                    // The last image whose uri equals the intent URI is selected; with no match
                    // the pager stays at index 0.
                    for ((index, image) in images.withIndex()) {
                        image.uri?.let {
                            if (it == imageUri) {
                                selectIndex = index
                            }
                        }
                    }

                    detailAdapter?.setNewInstance(images.toMutableList())

                    // Passing false jumps straight to the page with no smooth scroll.
                    binding?.viewPager2?.setCurrentItem(selectIndex, false)
                }, {

                }))

        binding!!.viewPager2.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Routing through the LiveData means the title is drawn by the observer, which
                // runs only while this activity is active.
                itemSelectIndexLiveData.postValue(position)
            }
        })
        binding!!.ivBack.setOnClickListener {
            onBackPressed()
        }
        binding!!.btnEdit.setOnClickListener {
            // When binding is gone the pager index falls back to 0; with no item or no uri the
            // click does nothing.
            lifecycleScope.launch {
                val data =
                    detailAdapter?.getItem(binding?.viewPager2?.currentItem ?: 0)
                        ?: return@launch
                val uri = data.uri ?: return@launch
                // A child coroutine of lifecycleScope, so it is cancelled when the activity is
                // destroyed.
                launch(block = {
                    //显示进度条
                    binding?.clProgress?.isVisible = true
                    //加载图片
                    val bitmap = withContext(Dispatchers.IO) {
                        // Decoded on the IO dispatcher with a 1500 by 1500 bound; the result may
                        // be null.
                        BitmapUtil.decodeUri(
                            this@GalleryDetailActivity, uri, 1500, 1500
                        )
                    }
                    if (!isJudgeFace){
                        binding?.clProgress?.isGone = true
                        faceChooseLauncher.launch(Intent().also {
                            it.data = uri
                            it.putExtra("intent_click_position", clickPos)
                            it.putExtra("is_judge_face", isJudgeFace)
                        },ActivityOptionsCompat.makeCustomAnimation(
                            this@GalleryDetailActivity,
                            0,
                            0,
                        ))
                    }else{
                        //检测
                        val result = if (null == bitmap) Pair(0, false);else FaceUtil.detect(bitmap)
                        // The spinner stays for 300 ms after detection before it is hidden.
                        delay(300);binding?.clProgress?.isGone = true
                        // A null bitmap yields Pair(0, false), so it takes this branch with the
                        // no-argument dialog; when detection reports 0 and second is true, the
                        // dialog uses the bp198 and bp199 strings.
                        if (result.first == 0) {
                            (if (result.second)
                                FaceTipsDialog.newInstance(getString(R.string.bp198), getString(R.string.bp199))
                            else FaceTipsDialog.newInstance()).show(
                                supportFragmentManager, "FaceTipsDialog"
                            )
                        } else if (result.first > 1) {
                            // A count above 1 shows the bp200 and bp201 dialog and does not start
                            // the chooser.
                            FaceTipsDialog.newInstance(getString(R.string.bp200), getString(R.string.bp201)).show(
                                supportFragmentManager, "FaceTipsDialog"
                            )
                        } else {
                            // Reached when the count is neither 0 nor above 1, such as exactly 1;
                            // the chooser starts with the same extras as the branch without the
                            // face check.
                            faceChooseLauncher.launch(Intent().also {
                                it.data = uri
                                it.putExtra("intent_click_position", clickPos)
                                it.putExtra("is_judge_face", isJudgeFace)
                            },ActivityOptionsCompat.makeCustomAnimation(
                                this@GalleryDetailActivity,
                                0,
                                0,
                            ))
                        }
                    }

                })

            }
        }
    }

    private var handler: Handler? = Handler(Looper.getMainLooper())
    override fun onDestroy() {
        // Pending callbacks and messages are dropped before super.onDestroy, so none run after the
        // activity is torn down.
        handler?.removeCallbacksAndMessages(null)
        handler = null
        super.onDestroy()
    }
}
