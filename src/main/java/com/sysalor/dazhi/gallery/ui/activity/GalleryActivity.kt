/*
 * Shows a photo picker: folders come from GalleryViewModel, one folder's images appear in a
 * GalleryImageFragment, and a drop-down popup lets the user switch folders. loadTabs fills folders
 * asynchronously and passes the first one to updateData, which creates the fragment once and
 * afterwards only calls changeFolder with isForceUpdate. The permission icon starts a runtime
 * request whose result may set isForceUpdate and reload. The activity finishes with RESULT_OK and
 * the fragment's Intent when the face callback fires, or finishes plainly when
 * AppEvents.finishGallery turns true.
 */
package com.sysalor.dazhi.gallery.ui.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.activity.result.contract.ActivityResultContracts

import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.ActivityGalleryBinding
import com.sysalor.dazhi.databinding.LayoutGalleryFolderBinding
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryFolder
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryOptions
import com.sysalor.dazhi.gallery.ui.adapter.GalleryFolderAdapter
import com.sysalor.dazhi.gallery.ui.dialog.PhotoTipsDialog
import com.sysalor.dazhi.gallery.ui.fragment.GalleryImageFragment
import com.sysalor.dazhi.gallery.viewmodel.GalleryViewModel
import com.sysalor.dazhi.mvvm.ui.activity.BaseActivity
import com.sysalor.dazhi.utils.AppEvents

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 选择图库activity
 */
const val EXTRA_GALLERY_OPTIONS = "extra_gallery_options"

class GalleryActivity : BaseActivity(), View.OnClickListener {
    companion object {
        const val GALLERY_INFO = "gallery_info"
    }

    private var binding: ActivityGalleryBinding? = null

    /**
     * Starts empty, so a popup opened before the first load completes lists no folders; each
     * successful load replaces the whole list.
     */
    private var folders = mutableListOf<GalleryFolder>()

    private val viewModel by viewModels<GalleryViewModel>()

    /**
     * Non-null once updateData has created it; from then on folder choices go through changeFolder
     * instead of a new fragment transaction.
     */
    private var galleryFragment: GalleryImageFragment? = null

    /**
     * Rebuilt by every showFolders call and kept so that a list click and onDestroy can dismiss
     * it.
     */
    private var folderWindow: PopupWindow? = null

    /**
     * Only read when updateData calls changeFolder; only the permission result sets it to true.
     */
    private var isForceUpdate = false
    /**
     * Read from the "is_judge_face" extra, defaulting to false; it decides whether the tips dialog
     * shows and is passed to the fragment.
     */
    private var isJudgeFace = false
    private var galleryOptions = GalleryOptions()

    /**
     * Hides the permission hint if access is now granted. Folders reload with a forced refresh if
     * every requested permission was granted (write access is not counted from R on, where it
     * gives no access) or partial access is in place.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
        checkPermission()

        // Stops at the first permission the result map reports as false; a permission absent from
        // the map has a null entry and does not count as denied.
        var denied = false
        for (permission in getPermission()) {
            if (permission == Manifest.permission.WRITE_EXTERNAL_STORAGE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                continue
            }
            if (permissions[permission] == false) {
                denied = true
                break
            }
        }

        // 部分授权（仅所选照片）时同样刷新
        val shouldRefresh = if(!denied){
            true
        } else {
            // Example: on API 34, if the user allows only selected photos, READ_MEDIA_IMAGES comes
            // back false and denied is true, but this check passes, so the folders still reload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                false
            }
        }
        if(shouldRefresh){
            // Set before loadTabs so the next updateData call passes true to changeFolder.
            isForceUpdate = true
            loadTabs()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGalleryBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        // Without this extra, the default GalleryOptions stay in place and clickPos is not
        // set.
        intent.getSerializableExtra(EXTRA_GALLERY_OPTIONS)?.let {
            // If the extra holds some other Serializable type, this cast throws a
            // ClassCastException.
            galleryOptions = it as GalleryOptions
            clickPos = galleryOptions.clickPos
        }
        isJudgeFace = intent.getBooleanExtra("is_judge_face", false)
        initListener()
        // Returns before any folders arrive; the results are delivered later on the main thread.
        loadTabs()

        // 分析脸部和图片
        if (isJudgeFace) {
            PhotoTipsDialog.newInstance().show(supportFragmentManager)
        }

        // isForceUpdate is still false here, so the first load does not force a refresh.
        isForceUpdate = false

        checkPermission()
    }

    private fun checkPermission() {
        // 已获得读取图片权限时隐藏权限提示
        val granted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
        if (granted) {
            binding?.ivPermission?.visibility = View.GONE
        }
    }

    private fun loadTabs() {
        // Folders are read on the io thread and used on the main thread. Errors are only printed,
        // which leaves folders unchanged.
        compositeDisposable?.add(viewModel.getGalleryFolders().subscribeOn(Schedulers.io()) //指定发布者线程
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ galleryFolders ->
                //更新ui之类的

                folders = galleryFolders.toMutableList()

                // An empty result clears folders but leaves the fragment as it is, or leaves it
                // uncreated.
                if (galleryFolders.size > 0) {
                    // Every load picks the first folder, so a reload after a permission grant
                    // returns to it even if the user had chosen another.
                    updateData(galleryFolders[0])
                }

            }, { throwable ->
                throwable.printStackTrace()
            }))

        AppEvents.finishGallery.observe(this) {
            if (it) {
                // LiveData replays its last value to new observers, so resetting it to false
                // before finishing keeps a later gallery screen from closing at once.
                AppEvents.finishGallery.value = false
                finish()
            }
        }
    }

    private fun updateData(info: GalleryFolder) {

        if (galleryFragment == null) {
            galleryFragment = GalleryImageFragment.newInstance(info.relativePath, galleryOptions, isJudgeFace)
            // When the fragment reports a face match, its Intent becomes this activity's result.
            galleryFragment?.setOnFaceSuccessListener(function = {
                requestData(it)
            })
            // Replaces whatever fl_container holds, so only one gallery fragment is attached.
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl_container, galleryFragment!!)
                .commit()
        } else {
            galleryFragment?.changeFolder(name = info.relativePath, isForceUpdate)
        }
    }

    private fun requestData(data: Intent) {
        // The result is set before finish so that the caller receives the data together with
        // RESULT_OK.
        setResult(RESULT_OK, data)

        finish()
    }

    private fun initListener() {
        binding?.ivBack?.setOnClickListener(this)
        binding?.ivMore?.setOnClickListener(this)
        binding?.ivPermission?.setOnClickListener(this)
    }

    override fun onClick(v: View?) {

        // A null view or an unlisted id falls through and does nothing.
        when (v?.id) {
            R.id.iv_back -> onBackPressed()
            R.id.iv_more -> showFolders()
            R.id.iv_permission -> requestPermission()
        }
    }

    private fun showFolders() {

        // The content is inflated again on every call, so the adapter shows the folders as they
        // are at that moment.
        val contentBinding = LayoutGalleryFolderBinding.inflate(layoutInflater)
        contentBinding.rvList.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        val galleryAdapter = GalleryFolderAdapter(folders)
        contentBinding.rvList.adapter = galleryAdapter

        // position indexes folders, the list this adapter was built from.
        galleryAdapter.setOnItemClickListener { adapter, view, position ->

            updateData(folders[position])
            folderWindow?.dismiss()
        }

        folderWindow = PopupWindow(contentBinding.root, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Being focusable and touchable outside lets a tap outside the popup or the back key
        // dismiss it.
        folderWindow?.isFocusable = true
        folderWindow?.isOutsideTouchable = true

        // Anchored below clTop with offsets taken from dimension resources and aligned to the
        // top-end.
        folderWindow?.showAsDropDown(binding!!.clTop, resources.getDimension(R.dimen.dp_14).toInt(), resources.getDimension(R.dimen.dp_5).toInt(),
            Gravity.TOP or Gravity.END)
    }

    override fun onDestroy() {

        // Dismissing the popup first keeps it from outliving the activity's window.
        folderWindow?.dismiss()
        super.onDestroy()
    }

    fun showLoading(loading: Boolean) {

        // Stopping a running animation first means repeated calls restart it instead of layering a
        // second run.
        if (binding?.viewLoading?.lavLoading?.isAnimating == true) {
            binding?.viewLoading?.lavLoading?.cancelAnimation()
        }

        if (loading) {
            // Loads the animation from the asset path each time loading starts.
            binding?.viewLoading?.lavLoading?.setAnimation("anim/save_loading.json")
            binding?.viewLoading?.lavLoading?.playAnimation()
            binding?.viewLoading?.root?.visibility = View.VISIBLE
        } else {
            binding?.viewLoading?.root?.visibility = View.GONE
        }
    }

    /**
     * The permission callback checks this same array, so the two must list the same permissions.
     */
    private fun getPermission(): Array<String> {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES
            )
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    /**
     * The outcome is handled in permissionLauncher's callback, which rechecks the hint and may
     * reload the folders.
     */
    private fun requestPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            permissionLauncher.launch(getPermission())
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.TIRAMISU) {
            permissionLauncher.launch(getPermission())
        } else {
            permissionLauncher.launch(getPermission())
        }
    }
}
