/*
 * Wraps one registered activity-result launcher so that each launch can supply its own callback.
 * The callback is stored just before launching and cleared once the result arrives.
 */
package com.sysalor.dazhi.launcher

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.app.ActivityOptionsCompat

open class BaseActivityResultLauncher<I, O>(
    caller: ActivityResultCaller,
    contract: ActivityResultContract<I, O>
) {
    protected var callback: ActivityResultCallback<O>? = null

    /**
     * Registration runs in the constructor, so this object must be built before the caller reaches
     * the started state.
     */
    protected val launcher: ActivityResultLauncher<I> =
        caller.registerForActivityResult(contract) {
            callback?.onActivityResult(it)
            // Clearing the callback makes each one fire at most once, and a result that arrives
            // with no pending callback is ignored.
            callback = null
        }

    fun launch(input: I, callback: ActivityResultCallback<O>) {
        this.callback = callback
        launcher.launch(input)
    }

    fun launch(input: I, options: ActivityOptionsCompat, callback: ActivityResultCallback<O>) {
        this.callback = callback
        launcher.launch(input, options)
    }
}
