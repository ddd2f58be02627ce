/*
 * Initializes Firebase, then in a GlobalScope coroutine sets the Analytics user ID to the app UUID
 * and stores the Analytics app instance ID in preferences under ID once it resolves. It then
 * starts Remote Config without waiting for that instance ID listener.
 */
package com.sysalor.dazhi.firebase

import android.content.Context
import com.sysalor.dazhi.utils.AppUtil
import com.sysalor.dazhi.utils.SPUtil
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FirebaseSdk {
    /**
     * Preference key for the Analytics app instance ID.
     */
    const val ID = "firebase_id"

    fun init(context: Context) {
        FirebaseApp.initializeApp(context)
        GlobalScope.launch {
            val uuid = AppUtil.getUuid()
            FirebaseAnalytics.getInstance(context).setUserId(uuid)
            FirebaseAnalytics.getInstance(context).appInstanceId.addOnCompleteListener { task ->
                task.runCatching {
                    if (task.isSuccessful) {
                        val userPseudoId = task.result
                        userPseudoId?.let {
                            SPUtil.setSP(ID, it)
                        }
                    }
                }.onFailure {
                    it.printStackTrace()
                }
            }
            FirebaseRemoteConfigs.init()
        }
    }
}
