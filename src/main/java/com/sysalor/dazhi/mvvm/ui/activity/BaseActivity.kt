/*
 * Base activity that applies the language from LanguageConfig in two places. attachBaseContext
 * wraps the incoming context in one built by LanguageUtil before the activity is set up. onCreate
 * then launches a coroutine that calls LanguageUtil.changeLanguage on the activity. It also holds
 * a CompositeDisposable for subclasses' Rx subscriptions, which is cleared in onDestroy.
 */
package com.sysalor.dazhi.mvvm.ui.activity

import android.content.Context
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.sysalor.dazhi.App
import com.sysalor.dazhi.utils.AppUtil
import com.sysalor.dazhi.utils.LanguageConfig
import com.sysalor.dazhi.utils.LanguageUtil

import io.reactivex.disposables.CompositeDisposable

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class BaseActivity : AppCompatActivity() {
    var compositeDisposable = CompositeDisposable()
    var clickPos: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Defaults to 0 when the launching intent has no such extra.
        clickPos = intent.getIntExtra("intent_click_position", 0)
        changeAppContext(this)
    }

    override fun attachBaseContext(newBase: Context?) {
        if(newBase != null) {
            // The application-wide language is updated before the locale is read and the base
            // context is wrapped.
            LanguageUtil.updateLanguage(App.app)
            val local: String = AppUtil.getLanguageCountry0(newBase)
            val language: String = LanguageConfig.getLanguageCode(newBase, local)
            super.attachBaseContext(LanguageUtil.attachBaseContext(newBase, language))
        } else {
            super.attachBaseContext(this)
        }
    }

    override fun onResume() {
        super.onResume()

    }

    override fun onPause() {
        super.onPause()

    }


    override fun onDestroy() {
        // clear disposes every added subscription but leaves the container usable.
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun changeAppContext(context: Context) {
        // GlobalScope ties this coroutine to no lifecycle. It runs on Dispatchers.Default and
        // holds context until it ends.
        GlobalScope.launch {
            val local: String = AppUtil.getLanguageCountry0(context)
            val language = LanguageConfig.getLanguageCode(context, local)
            LanguageUtil.changeLanguage(context, language)
        }
    }


}
