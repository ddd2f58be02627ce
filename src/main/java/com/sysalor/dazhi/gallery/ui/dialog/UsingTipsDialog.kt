/*
 * Non-cancellable tip dialog with agree and cancel buttons. Agreeing stores the current time
 * through SPUtil and closes the dialog. Cancelling reports the tapped view's id to
 * onCancelClickListener before closing.
 */
package com.sysalor.dazhi.gallery.ui.dialog

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.DialogUsingTipsBinding
import com.sysalor.dazhi.utils.SPUtil

class UsingTipsDialog : BaseDialogFragment() {

    private var binding: DialogUsingTipsBinding? = null

    var onCancelClickListener: ((viewId: Int) -> Unit)? = null

    companion object {
        fun newInstance(): UsingTipsDialog {
            return UsingTipsDialog().apply {
                val args = Bundle()
                arguments = args
            }
        }

        const val TAG = "UsingTipsDialog"
    }

    override fun initView(rootView: View) {

        binding = DialogUsingTipsBinding.bind(rootView)
        // Back presses and outside taps cannot close it, so only the two buttons end the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // A colour value of 0 is fully transparent, so only the layout's own drawing shows behind
        // the content.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        val string = getString(R.string.bp204)
        // Each # in the resource text becomes a line break, e.g. a#b shows a and b on separate
        // lines.
        val tipsContent = string.replace("#", "\r\n")
        binding?.usingTipsContent?.text = tipsContent

        binding?.tvAgree?.setOnClickListener {
            SPUtil.setSP(
                "sp_first_enter_face_preview",
                System.currentTimeMillis()
            )
            dismiss()
        }
        binding?.tvCancel?.setOnClickListener {
            // The listener runs before dismiss, while the dialog is still attached.
            onCancelClickListener?.invoke(it.id)
            dismiss()
        }

    }

    override fun dismiss() {
        // Dismissing after the host has saved its state can throw. Such exceptions are printed and
        // swallowed, so either button can call dismiss without crashing.
        try {
            super.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun layoutId() = R.layout.dialog_using_tips
}
