package com.beldarex

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Coroutine helpers shared by the screens: launches tied to a lifecycle, and switches between the
 * IO and main dispatchers that return the block's value.
 */

/** Runs [block] on the IO dispatcher; it is cancelled when the owner is destroyed. */
fun LifecycleOwner.launchOnIO(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(Dispatchers.IO, block = block)

/** Runs [block] on the main thread; it is cancelled when the owner is destroyed. */
fun LifecycleOwner.launchOnMain(block: suspend CoroutineScope.() -> Unit): Job =
    lifecycleScope.launch(Dispatchers.Main, block = block)

/** Runs [block] on the IO dispatcher and returns its value. */
suspend fun <T> withIoContext(block: suspend CoroutineScope.() -> T): T =
    withContext(Dispatchers.IO, block)

/** Runs [block] on the main thread and returns its value. */
suspend fun <T> withMainContext(block: suspend CoroutineScope.() -> T): T =
    withContext(Dispatchers.Main, block)
