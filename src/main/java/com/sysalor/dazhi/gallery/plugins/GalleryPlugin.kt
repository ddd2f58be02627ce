/*
 * Connects the Flutter channel gallery_plugin to the native gallery screens. openGallery keeps the
 * channel reply and asks the activity to open the gallery; setResult later answers that kept reply
 * with the original and avatar paths. cacheGalleryView builds a folder pager ahead of time and
 * stores it in galleryView, which GalleryView returns as its platform view. Picks made in that
 * pager go back to Dart as a chooseResult call. onAttachedToEngine must run before channel is
 * used.
 */
package com.sysalor.dazhi.gallery.plugins

import android.view.LayoutInflater
import android.view.View
import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.LayoutGalleryViewBinding
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryFolder
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryOptions
import com.sysalor.dazhi.gallery.model.repositorys.GalleryRepository
import com.sysalor.dazhi.gallery.ui.adapter.GalleryFragmentViewPagerAdapter
import com.sysalor.dazhi.gallery.ui.dialog.PhotoTipsDialog
import com.sysalor.dazhi.mvvm.ui.activity.FlutterActivity
import com.sysalor.dazhi.utils.AppUtil
import com.sysalor.dazhi.utils.LanguageConfig
import com.sysalor.dazhi.utils.LanguageUtil
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GalleryPlugin(private val activity: FlutterActivity) : FlutterPlugin, MethodChannel.MethodCallHandler {

    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * Holds the pending openGallery reply until setResult runs; a later openGallery call replaces
     * it.
     */
    private var openChannelResult: MethodChannel.Result? = null
    lateinit var channel: MethodChannel

    companion object {
        /**
         * Only a weak reference is kept, so once nothing else holds the cached view it can be
         * collected, and GalleryView then gets null.
         */
        var galleryView: WeakReference<View>? = null

        const val METHOD_OPEN_GALLERY = "openGallery"
        const val METHOD_CACHE_GALLERY_VIEW = "cacheGalleryView"
        const val METHOD_SHOW_GALLERY_TIPS = "showGalleryTips"
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            METHOD_OPEN_GALLERY -> {
                openChannelResult = result
                // Any argument that is not a Boolean, including null, is treated as false.
                val isJudgeFace = call.arguments
                activity.openGallery(if (isJudgeFace is Boolean) isJudgeFace else false)
            }
            METHOD_SHOW_GALLERY_TIPS -> {
                // The language is set before the dialog is created so its text follows the app's
                // language setting; the channel reply below does not wait for this coroutine.
                GlobalScope.launch {
                    LanguageUtil.changeLanguage(
                        activity,
                        LanguageConfig.getLanguageCode(activity, AppUtil.getLanguageCountry0(activity))
                    )

                    val photoTipDialog = PhotoTipsDialog.newInstance()
                    photoTipDialog.show(activity.supportFragmentManager)
                }
                result.success(null)
            }
            METHOD_CACHE_GALLERY_VIEW -> {
                // This replaces any earlier cached view, and the reply is sent while the folders
                // are still loading.
                galleryView = WeakReference(
                    cacheGalleryView(
                        if (call.arguments is Boolean) call.arguments as Boolean else false
                    )
                )
                result.success(null)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // The channel name must match the one used on the Dart side.
        channel = MethodChannel(binding.binaryMessenger, "gallery_plugin")
        channel.setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        // clear disposes any subscriptions that are still loading folders, so their callbacks do
        // not touch the views afterwards.
        compositeDisposable.clear()
    }

    fun setResult(originalPath: String, avatarPath: String) {
        val map = mutableMapOf(
            "original_path" to originalPath,
            "avatar_path" to avatarPath
        )
        openChannelResult?.success(map)
    }

    private fun cacheGalleryView(isJudgeFace: Boolean): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_gallery_view, null)
        val binding = LayoutGalleryViewBinding.bind(view)

        // This is assigned in the success callback just before the adapter and the tab titles read
        // it with !!.
        var folders: List<GalleryFolder>? = null

        val galleryOptions = GalleryOptions(true)
        binding.tabLayout.tabMode = TabLayout.MODE_SCROLLABLE
        // Folders are read on the io scheduler and delivered on the main thread, where the adapter
        // and tabs may be changed; on error the trace is printed and the pager stays empty.
        compositeDisposable.add(
            GalleryRepository.getInstance()
                .getGalleryFolders()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ result ->
                    folders = result

                    binding.viewPager2.adapter =
                        GalleryFragmentViewPagerAdapter(
                            activity,
                            folders!!,
                            galleryOptions,
                            isJudgeFace
                        ).apply {
                            // data is an Intent whose missing extras become empty strings; the
                            // result reaches Dart as a chooseResult call, not through the
                            // openGallery reply.
                            faceSuccessListener { data ->
                                val originalPath = data.getStringExtra("original_path") ?: ""
                                val avatarPath = data.getStringExtra("avatar_path") ?: ""

                                val resultMap = mutableMapOf(
                                    "original_path" to originalPath,
                                    "avatar_path" to avatarPath
                                )
                                channel.invokeMethod("chooseResult", resultMap)
                            }
                        }

                    // The mediator is attached after the adapter is set because it needs one; each
                    // tab is titled with the name of the folder at that position.
                    TabLayoutMediator(binding.tabLayout, binding.viewPager2) { tab, position ->
                        tab.text = folders!![position].name
                    }.attach()
                }, { throwable ->
                    throwable.printStackTrace()
                })
        )

        // The view is returned before the folders arrive, and the subscription fills it in later.
        return view
    }
}
