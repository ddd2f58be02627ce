/*
 * Tip dialog whose only behaviour is closing. initView binds the layout named by layoutId and
 * sends taps on the close icon to the dialog's own onClick, which dismisses it.
 */
package com.sysalor.dazhi.gallery.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.DialogPhotoTipsBinding

class PhotoTipsDialog : BaseDialogFragment(),View.OnClickListener{


    private var binding: DialogPhotoTipsBinding? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initView(rootView: View) {
        binding = DialogPhotoTipsBinding.bind(rootView)
        binding?.ivClose?.setOnClickListener(this)
    }

    override fun layoutId(): Int {
      return R.layout.dialog_photo_tips
    }

    override fun onClick(v: View?) {
       when(v?.id){
           // Other view ids are ignored, so a new button needs both a listener set in initView and
           // a branch here.
           R.id.iv_close -> dismiss()
       }

    }

    companion object{
        fun newInstance(): PhotoTipsDialog {
            return PhotoTipsDialog()
        }
    }

    override fun onDestroy() {

        super.onDestroy()
    }


}
