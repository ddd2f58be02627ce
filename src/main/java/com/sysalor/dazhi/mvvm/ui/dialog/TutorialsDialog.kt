package com.sysalor.dazhi.mvvm.ui.dialog

import android.net.Uri
import android.view.View
import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.DialogTutorialsBinding
import com.sysalor.dazhi.gallery.ui.dialog.BaseDialogFragment

class TutorialsDialog : BaseDialogFragment(), View.OnClickListener {
    private var binding: DialogTutorialsBinding? = null

    private var rawRes: Int = 0
    private var title = ""
    private var describe = ""

    override fun layoutId() =
        R.layout.dialog_tutorials

    override fun initView(rootView: View) {
        binding = DialogTutorialsBinding.bind(rootView)
        binding?.ivClose?.setOnClickListener(this)
        binding?.tvGotIt?.setOnClickListener(this)
        binding?.tvTitle?.text = title
        binding?.tvDescribe?.text = describe
        // Runs only after title, describe and rawRes are set, because the views are filled from
        // these fields here.
        playVideo(rawRes)
    }

    private fun playVideo(rawVideo: Int) {
        // The URI points at a raw resource of this package by its integer id.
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
        // The video is stopped before the binding is cleared, because once it is null every call
        // on textureVideo is skipped.
        binding?.textureVideo?.stop()
        binding = null
        super.onDestroyView()
    }

    override fun isFullScreen() = true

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
        /**
         * The values go into plain fields that initView reads later.
         */
        fun newInstance(title: String, describe: String, rawRes: Int) = TutorialsDialog().apply {
            this.title = title
            this.describe = describe
            this.rawRes = rawRes
        }
    }
}
