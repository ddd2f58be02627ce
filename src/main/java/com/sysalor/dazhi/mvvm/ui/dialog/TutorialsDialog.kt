/*
 * Shows a full-screen dialog with a title, a description and a muted video played from a raw
 * resource. newInstance stores all three values in the arguments, and the getters read them back.
 * initView binds the layout, sets both buttons to close the dialog and starts the video. onResume
 * and onPause then resume and pause it, and onDestroyView stops it and releases the binding.
 */
package com.sysalor.dazhi.mvvm.ui.dialog

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.DialogTutorialsBinding
import com.sysalor.dazhi.gallery.ui.dialog.BaseDialogFragment

class TutorialsDialog : BaseDialogFragment(), View.OnClickListener {
    private var binding: DialogTutorialsBinding? = null

    /**
     * If an argument is missing, the id falls back to 0 and the texts to empty strings.
     */
    private val rawRes get() = arguments?.getInt(EXTRA_RAW_RES) ?: 0
    private val title get() = arguments?.getString(EXTRA_TITLE) ?: ""
    private val describe get() = arguments?.getString(EXTRA_DESCRIBE) ?: ""

    override fun layoutId() =
        R.layout.dialog_tutorials

    override fun initView(rootView: View) {
        binding = DialogTutorialsBinding.bind(rootView)
        binding?.ivClose?.setOnClickListener(this)
        binding?.tvGotIt?.setOnClickListener(this)
        binding?.tvTitle?.text = title
        binding?.tvDescribe?.text = describe
        playVideo(rawRes)
    }

    private fun playVideo(rawVideo: Int) {
        // The URI refers to the raw resource by its numeric id. A null context puts the text
        // "null" in place of the package name.
        val uri = Uri.parse("android.resource://${context?.packageName}/$rawVideo")
        binding?.textureVideo?.setVideoURI(uri)
        binding?.textureVideo?.mute()
        binding?.textureVideo?.start()
    }

    override fun onResume() {
        super.onResume()
        binding?.textureVideo?.resume()
    }

    override fun onPause() {
        super.onPause()
        binding?.textureVideo?.pause()
    }

    override fun onDestroyView() {
        binding?.textureVideo?.stop()
        // Once this is null, the binding?. calls in onResume and onPause do nothing.
        binding = null
        super.onDestroyView()
    }

    override fun isFullScreen() = true

    /**
     * Both the close icon and the got-it text dismiss the dialog, and clicks from any other id are
     * ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close -> {
                dismiss()
            }
            R.id.tv_got_it -> {
                dismiss()
            }
        }
    }

    companion object {
        private const val EXTRA_TITLE = "extra_title"
        private const val EXTRA_DESCRIBE = "extra_describe"
        private const val EXTRA_RAW_RES = "extra_raw_res"

        /**
         * The values go into the arguments, which the system keeps when it recreates the dialog.
         */
        fun newInstance(title: String, describe: String, rawRes: Int) = TutorialsDialog().apply {
            arguments = Bundle().apply {
                putString(EXTRA_TITLE, title)
                putString(EXTRA_DESCRIBE, describe)
                putInt(EXTRA_RAW_RES, rawRes)
            }
        }
    }
}
