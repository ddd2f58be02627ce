/*
 * Full-screen tip dialog with a title, a description and one button. newInstance with text stores
 * both strings in the arguments bundle. initView binds the layout and reads them back, falling
 * back to default strings. The button dismisses the dialog and then runs callBack.
 */
package com.sysalor.dazhi.gallery.ui.dialog

import android.os.Bundle
import android.view.View
import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.DialogNoFaceBinding

class FaceTipsDialog : BaseDialogFragment() {

    private var binding: DialogNoFaceBinding? = null
    var callBack: (() -> Unit)? = null

    override fun initView(rootView: View) {
        binding = DialogNoFaceBinding.bind(rootView)

        binding?.btnGot?.setOnClickListener {
            dismiss()
            // The dialog is already dismissing when this runs, so the callback must not rely on it
            // still being shown.
            callBack?.invoke()
        }
        // The default argument covers a missing key, and the elvis covers the null arguments left
        // by the no-argument newInstance. Both paths show the default title.
        val title = arguments?.getString(
            EXTRA_TIPS_TITLE,
            getString(R.string.bp195)
        ) ?: getString(R.string.bp195)
        val desc = arguments?.getString(
            EXTRA_TIPS_DESC,
            getString(R.string.bp196)
        ) ?: getString(R.string.bp196)

        binding?.tvTitle?.text = title
        binding?.tvContent?.text = desc
    }

    override fun layoutId(): Int = R.layout.dialog_no_face

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onDestroyView() {
        // Dropping the callback releases the caller's lambda when the view goes away; a callBack
        // set earlier is gone if the view is created again.
        callBack = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "FaceTipsDialog"
        const val EXTRA_TIPS_TITLE = "extra_tips_title"
        const val EXTRA_TIPS_DESC = "extra_tips_desc"

        fun newInstance(): FaceTipsDialog {
            return FaceTipsDialog()
        }

        fun newInstance(
            tipsTitle: String,
            tipsDesc: String,
        ): FaceTipsDialog {

            return FaceTipsDialog().apply {
                arguments = Bundle().apply {
                    putString(EXTRA_TIPS_TITLE, tipsTitle)
                    putString(EXTRA_TIPS_DESC, tipsDesc)
                }
            }
        }
    }
}
