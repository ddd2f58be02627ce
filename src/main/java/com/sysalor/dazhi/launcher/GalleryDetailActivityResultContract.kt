package com.sysalor.dazhi.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.sysalor.dazhi.gallery.ui.activity.GalleryDetailActivity

/**
 * Opens the large-image preview with the grid's page, folder and face options; gives back the
 * face-chooser result the preview returns, or null when it is left without one.
 */
class GalleryDetailActivityResultContract :
    ActivityResultContract<Intent, Intent>() {

    override fun createIntent(context: Context, input: Intent): Intent {
        return Intent(context, GalleryDetailActivity::class.java)
            .apply {
                // The preview reads the tapped image from the data URI and the page from the extras.
                data = input.data
                putExtras(input)
            }
    }

    override fun parseResult(resultCode: Int, intent: Intent?) =
        if (resultCode == Activity.RESULT_OK) intent else null
}
