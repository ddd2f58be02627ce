/*
 * Hosts the Flutter UI and links it to native screens. configureFlutterEngine registers the app's
 * own plugins, the gallery platform-view factory and then the generated plugins. It keeps the
 * gallery and video editor plugins in fields so native results can reach them. openGallery and
 * openVideoEditor start native activities for a result, and onActivityResult sends each successful
 * one, by request code, to the matching plugin's setResult. onCreate also applies the chosen
 * language in a background coroutine.
 */
package com.sysalor.dazhi.mvvm.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.sysalor.dazhi.editor.activity.ConfigTextActivityImplEditor
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryOptions
import com.sysalor.dazhi.gallery.plugins.GalleryPlugin
import com.sysalor.dazhi.gallery.plugins.GalleryViewFactory
import com.sysalor.dazhi.gallery.ui.activity.GalleryActivity
import com.sysalor.dazhi.plugins.AppPlugin
import com.sysalor.dazhi.plugins.FirebasePlugin
import com.sysalor.dazhi.plugins.LanguageSwitchPlugin
import com.sysalor.dazhi.plugins.PackageInfoPlugin
import com.sysalor.dazhi.plugins.ServicesPlugin
import com.sysalor.dazhi.plugins.SharePlugin
import com.sysalor.dazhi.plugins.SharedPreferencesPlugin
import com.sysalor.dazhi.plugins.TripleDesPlugin
import com.sysalor.dazhi.plugins.VideoEditorPlugin
import com.sysalor.dazhi.utils.AppUtil
import com.sysalor.dazhi.utils.LanguageConfig
import com.sysalor.dazhi.utils.LanguageUtil

import io.flutter.embedding.android.FlutterFragmentActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FlutterActivity : FlutterFragmentActivity() {

    /**
     * Assigned in configureFlutterEngine and null before then, so the safe calls in
     * onActivityResult skip delivery if the engine was never configured.
     */
    private var galleryPlugin: GalleryPlugin? = null
    private var videoEditorPlugin: VideoEditorPlugin? = null

    companion object {
        /**
         * onActivityResult uses these two codes to tell gallery results from editor results, so
         * they must differ.
         */
        private const val REQUEST_GALLERY_CODE = 102100
        private const val REQUEST_EDITOR_CODE = 103100

        /** The view type under which Dart asks for the embedded gallery. */
        const val GALLERY_VIEW_TYPE = "gallery_view"
        private var channelResult: MethodChannel.Result? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        changeAppContext(this)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // Both stateful plugins get this activity so they can call openGallery and openVideoEditor
        // on it.
        galleryPlugin = GalleryPlugin(this)

        videoEditorPlugin = VideoEditorPlugin(this)

        flutterEngine.plugins.add(AppPlugin())

        flutterEngine.plugins.add(TripleDesPlugin())

        flutterEngine.plugins.add(FirebasePlugin())

        flutterEngine.plugins.add(LanguageSwitchPlugin())

        flutterEngine.plugins.add(PackageInfoPlugin())

        flutterEngine.plugins.add(SharedPreferencesPlugin())

        // SharePlugin and ServicesPlugin also get the activity, unlike the plugins above.
        flutterEngine.plugins.add(SharePlugin(this))

        flutterEngine.plugins.add(ServicesPlugin(this))

        galleryPlugin?.run {
            flutterEngine.plugins.add(this)
        }


        videoEditorPlugin?.run{
            flutterEngine.plugins.add(this)
        }

        // The gallery that Dart embeds shows the view cached by the gallery plugin's
        // cacheGalleryView.
        flutterEngine.platformViewsController.registry
            .registerViewFactory(GALLERY_VIEW_TYPE, GalleryViewFactory())

        // Registers the plugins declared in the Flutter project, after the app's own plugins have
        // been added.
        GeneratedPluginRegistrant.registerWith(flutterEngine)
    }

    /**
     * isJudgeFace travels as is_judge_face. The existing comment in onActivityResult shows how the
     * returned extras differ when the check is off.
     */
    fun openGallery(isJudgeFace: Boolean) {
        val options = GalleryOptions(true)

        val intent = Intent(this, GalleryActivity::class.java).apply {
            putExtra("extra_gallery_options", options)
            putExtra("is_judge_face", isJudgeFace)
        }

        // The pick comes back to onActivityResult under REQUEST_GALLERY_CODE and goes on to
        // galleryPlugin.
        startActivityForResult(intent, REQUEST_GALLERY_CODE)
    }

    /**
     * The three arguments go to the editor as extras. Its result is read back from outPutPath and
     * isConsume.
     */
    fun openVideoEditor(videoPath:String, times: Int, text: String){
        val firstIntent = Intent(this, ConfigTextActivityImplEditor::class.java).apply {
            putExtra("videoPath", videoPath)
            putExtra("times", times)
            putExtra("text", text)
        }

        // The result returns under REQUEST_EDITOR_CODE and is passed to videoEditorPlugin.
        startActivityForResult(firstIntent, REQUEST_EDITOR_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK, such as the user backing out, returns here, so neither
        // plugin's setResult runs.
        if (resultCode != RESULT_OK) {
            channelResult = null
            return
        }

        // A request code outside these two branches matches nothing and only clears channelResult
        // below.
        when (requestCode) {
            REQUEST_GALLERY_CODE -> {
                // Missing data or extras become empty strings and isConsume falls back to false,
                // so setResult never gets null. Without the face check the gallery hands back the
                // picked image under gallery_info, and its path stands for both.
                val picked = data?.getParcelableExtra<GalleryImage>(GalleryActivity.GALLERY_INFO)?.path
                // For example, if gallery_info holds an image at /a.jpg and only
                // original_path=/o.jpg is set, the pair becomes (/o.jpg, /a.jpg). With neither
                // path extra set, both become /a.jpg.
                val originalPath = data?.getStringExtra("original_path") ?: picked ?: ""
                val avatarPath = data?.getStringExtra("avatar_path") ?: picked ?: ""

                galleryPlugin?.setResult(originalPath, avatarPath)
            }
            REQUEST_EDITOR_CODE -> {
                // A missing outPutPath becomes an empty string rather than null.
                val filePath = data?.getStringExtra("outPutPath") ?: ""
                val isConsume = data?.getBooleanExtra("isConsume",false) ?: false

                videoEditorPlugin?.setResult(filePath, isConsume)
            }
        }
        // Cleared after every RESULT_OK result, whether or not a branch matched.
        channelResult = null
    }

    override fun onResume() {

        super.onResume()

    }

    override fun onDestroy() {
        super.onDestroy()
    }


    /**
     * This class does not override attachBaseContext, unlike BaseActivity, so this coroutine is
     * where its language gets changed. The coroutine runs in GlobalScope on Dispatchers.Default.
     */
    private fun changeAppContext(context: Context) {
        GlobalScope.launch {
            val local: String = AppUtil.getLanguageCountry0(context)
            val language = LanguageConfig.getLanguageCode(context, local)
            LanguageUtil.changeLanguage(context, language)
        }
    }
}
