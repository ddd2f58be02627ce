/*
 * Full-screen dialog that shows an integral count and a day count in one formatted message.
 * newInstance(integralNum, integralDays) stores both in the arguments. initView reads them,
 * falling back to 26 and 1. The button dismisses the dialog, then runs callBack.
 */
package com.sysalor.dazhi.gallery.ui.dialog

import android.os.Bundle
import android.view.View
import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.DialogIntegralTipsBinding

class IntegralTipsDialog : BaseDialogFragment() {

    private var binding: DialogIntegralTipsBinding? = null
    var callBack: (() -> Unit)? = null

    override fun initView(rootView: View) {
        binding = DialogIntegralTipsBinding.bind(rootView)

        binding?.btnGot?.setOnClickListener {
            dismiss()
            callBack?.invoke()
        }

        // Defaults apply both for a missing key and for null arguments, so newInstance() with no
        // arguments shows 1 day and 26.
        val count = arguments?.getInt(EXTRA_INTEGRAL_NUM, 26) ?: 26
        val days = arguments?.getInt(EXTRA_INTEGRAL_DAYS, 1) ?: 1

        // Both numbers are passed as strings, so the resource's placeholders must take strings.
        // days fills the first argument and count the second, e.g. 3 days and 50 give ("3", "50").
        binding?.tvContent?.text = getString(R.string.bp269, days.toString(), count.toString())
    }

    override fun layoutId(): Int = R.layout.dialog_integral_tips

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.Dialog_FullScreen)
    }

    override fun onDestroyView() {
        // Cleared so the dialog no longer holds the caller's lambda after its view is destroyed.
        callBack = null
        super.onDestroyView()
    }

    companion object {
        const val TAG = "IntegralTipsDialog"
        const val EXTRA_INTEGRAL_DAYS = "extra_integral_days"
        const val EXTRA_INTEGRAL_NUM = "extra_integral_num"

        fun newInstance(): IntegralTipsDialog {
            return IntegralTipsDialog()
        }

        fun newInstance(
            integralNum: Int,
            integralDays: Int
        ): IntegralTipsDialog {

            return IntegralTipsDialog().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_INTEGRAL_NUM, integralNum)
                    putInt(EXTRA_INTEGRAL_DAYS, integralDays)
                }
            }
        }
    }
}
