/*
 * Contract that opens ImgChooseActivity and copies both the data URI and the extras from the input
 * intent.
 */
package com.sysalor.dazhi.launcher

import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.sysalor.dazhi.gallery.ui.activity.ImgChooseActivity

class ImgChooseResultContract :
    ActivityResultContract<Intent, Intent?>() {

    /**
     * The result code is ignored, so a cancelled launch still returns whatever intent came back,
     * which may be null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) =
        intent

    override fun createIntent(context: Context, input: Intent): Intent {
        return Intent(context, ImgChooseActivity::class.java)
            .apply {
                data = input.data
                putExtras(input)
            }
    }
}
