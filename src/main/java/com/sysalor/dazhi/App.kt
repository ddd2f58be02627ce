package com.sysalor.dazhi

import android.app.Activity
import com.EditorApp
import com.sysalor.aiservice.AIServiceLib
import com.sysalor.dazhi.aiservice.AiServiceSdk
import com.sysalor.dazhi.firebase.FirebaseSdk
import com.sysalor.dazhi.mvvm.model.repositorys.AppRemoteConfigs
import com.sysalor.dazhi.mvvm.ui.activity.MainActivity
import com.sysalor.dazhi.mvvm.ui.activity.RemoveActivity
import com.sysalor.dazhi.mvvm.ui.activity.ReplaceActivity

class App : EditorApp() {

    // Mirrored into the AI service client, whose requests carry the VIP flag.
    var isVip = false
        set(value) {
            field = value
            AIServiceLib.isVip = value
        }

    override fun onCreate() {
        super.onCreate()
        // app is lateinit, so getApp() throws until this assignment has run.
        app = this
        FirebaseSdk.init(this)
        AiServiceSdk.init(this)
        AppRemoteConfigs.init(this)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // The engines are shared across screens and are released only when MainActivity goes away.
        if (activity is MainActivity) {
            releaseEngines()
        }
        super.onActivityDestroyed(activity)
    }

    private fun releaseEngines() {
        // The flags are cleared afterwards, so repeated calls do nothing until one of the
        // activities sets its flag again.
        if (ReplaceActivity.isInit || RemoveActivity.isInit) {
            AIServiceLib.getRemoveEngine().terminate()
            AIServiceLib.getRemoveEngine().release()
            AIServiceLib.getImageEngine().terminate()
            AIServiceLib.getImageEngine().release()
            AIServiceLib.getSegmentEngine().release()
            ReplaceActivity.isInit = false;
            RemoveActivity.isInit = false;
        }
    }

    companion object {
        // Kotlin reads App.app, Java and older Kotlin code call getApp(); the property's own
        // getter takes another JVM name so that the two don't clash.
        @get:JvmName("app")
        lateinit var app: App
            private set

        fun getApp() = app
    }
}
