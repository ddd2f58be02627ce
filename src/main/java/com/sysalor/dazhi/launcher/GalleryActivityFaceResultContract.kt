/*
 * Contract that opens GalleryActivity with the input intent's extras and returns the result intent
 * only when the result code is RESULT_OK.
 */
package com.sysalor.dazhi.launcher

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.sysalor.dazhi.gallery.ui.activity.GalleryActivity

class GalleryActivityFaceResultContract :
    ActivityResultContract<Intent, Intent>() {

    /**
     * A cancelled launch or any other result code yields null, even when an intent came back.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) =
        if (resultCode == Activity.RESULT_OK) intent else null

    override fun createIntent(context: Context, input: Intent) =
        Intent(context, GalleryActivity::class.java).apply {
            putExtras(input)
        }
}
