/*
 * Joins string resources or raw strings into one event name with underscores, then sends it to a
 * private helper. The helper writes the name to Logcat in debug builds and logs it to Firebase
 * Analytics with an empty parameter bundle. The Context and Fragment variants use the same join
 * logic. The Fragment variants drop the event silently when the fragment has no context.
 */
package com.sysalor.dazhi.analytics

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.sysalor.dazhi.BuildConfig
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

const val TAG = "埋点统计"

/**
 * The Firebase call runs in a GlobalScope coroutine, so the caller never waits for it or sees
 * whether it succeeded.
 */
private fun analysisX(context: Context, event: String) {
    if (BuildConfig.DEBUG) {
        Log.e(TAG, event)
    }
    GlobalScope.launch {
        FirebaseAnalytics.getInstance(context).logEvent(event, Bundle())
    }
}

fun Context.analysis(vararg stringResIds: Int) {
    val builder = StringBuilder()
    // Every name except the last is followed by "_", so two ids whose strings are "home" and
    // "click" give "home_click"; with no ids at all, the name has no characters.
    stringResIds.forEachIndexed { index, stringResId ->
        if (index != stringResIds.size - 1) {
            builder.append(getString(stringResId))
                .append("_")
        } else {
            builder.append(getString(stringResId))
        }
    }
    analysisX(this, builder.toString())
}

fun Fragment.analysis(vararg stringResIds: Int) {
    val builder = StringBuilder()
    stringResIds.forEachIndexed { index, stringResId ->
        if (index != stringResIds.size - 1) {
            builder.append(getString(stringResId))
                .append("_")
        } else {
            builder.append(getString(stringResId))
        }
    }
    context?.let { analysisX(it, builder.toString()) }
}

fun Context.analysis(vararg events: String) {
    val builder = StringBuilder()
    // An empty string adds no separator, so ("", "b") gives "b" and ("a", "", "b") gives "a_b",
    // but a trailing empty entry leaves one, so ("a", "") gives "a_".
    events.forEachIndexed { index, event ->
        if (index != events.size - 1) {
            builder.append(event)
                .append(if ((event.isEmpty()).not()) "_" else "")
        } else {
            builder.append(event)
        }
    }
    analysisX(this, builder.toString())
}

fun Fragment.analysis(vararg events: String) {
    val builder = StringBuilder()
    events.forEachIndexed { index, event ->
        if (index != events.size - 1) {
            builder.append(event)
                .append(if ((event.isEmpty()).not()) "_" else "")
        } else {
            builder.append(event)
        }
    }
    context?.let { analysisX(it, builder.toString()) }
}
