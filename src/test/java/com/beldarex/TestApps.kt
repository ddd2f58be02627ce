package com.beldarex

import android.content.Context
import com.EditorApp
import org.robolectric.RuntimeEnvironment

/** An EditorApp on Robolectric's context, set as EditorApp.app without running its onCreate. */
class AttachedEditorApp : EditorApp() {
    fun attachTo(base: Context) = attachBaseContext(base)
}

fun installEditorApp(): EditorApp {
    val app = AttachedEditorApp()
    app.attachTo(RuntimeEnvironment.getApplication())
    // EditorApp.app has a private setter; onCreate (which sets it) starts the whole editor.
    EditorApp::class.java.getDeclaredField("app").apply { isAccessible = true }.set(null, app)
    return app
}
