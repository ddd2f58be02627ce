package com.sysalor.dazhi.mvvm.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable

/**
 * Base of the app's fragments: inflates layoutRes(), then calls initView and initData on the new
 * view. Subscriptions put in compositeDisposable are disposed in onDestroy, as in BaseActivity.
 */
abstract class BaseFragment : Fragment() {

    val compositeDisposable = CompositeDisposable()

    abstract fun layoutRes(): Int

    /**
     * Binds the views of rootView.
     */
    abstract fun initView(rootView: View)

    /**
     * Loads the data, after initView.
     */
    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layoutRes(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initData()
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }
}
