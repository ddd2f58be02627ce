/*
 * Contract that opens GalleryActivity with the input's extras and reads the chosen GalleryImage
 * back from the result intent.
 */
package com.sysalor.dazhi.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage
import com.sysalor.dazhi.gallery.ui.activity.GalleryActivity

class GalleryActivityResultContract :
    ActivityResultContract<Intent, GalleryImage?>() {

    override fun parseResult(resultCode: Int, intent: Intent?) =
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // The image is read as a Parcelable under GalleryActivity.GALLERY_INFO. A missing
            // extra gives null, as do a non-OK result code and an absent intent.
            intent.getParcelableExtra<GalleryImage>(GalleryActivity.GALLERY_INFO)
        } else {
            null
        }

    override fun createIntent(context: Context, input: Intent): Intent {
        return Intent(context, GalleryActivity::class.java)
            .apply {
                putExtras(input)
            }
    }
}
