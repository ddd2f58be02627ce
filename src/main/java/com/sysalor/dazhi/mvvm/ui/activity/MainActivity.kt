package com.sysalor.dazhi.mvvm.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.lifecycle.lifecycleScope

import com.sysalor.dazhi.R
import com.sysalor.dazhi.databinding.ActivityMainBinding
import com.sysalor.dazhi.freeplan.FreePlanRepository
import com.sysalor.dazhi.freeplan.db.AppDatabase

import kotlinx.coroutines.launch

/**
 * The launcher's home screen: one entry per tool (talking photo in the Flutter host, AI portrait,
 * eraser, change background) and the free tries left. The app releases the on-device engines
 * when this screen is destroyed (App.onActivityDestroyed).
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    private var binding: ActivityMainBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding!!.root)

        binding?.lavDigital?.setOnClickListener(this)
        binding?.lavPortray?.setOnClickListener(this)
        binding?.lavRemove?.setOnClickListener(this)
        binding?.lavReplace?.setOnClickListener(this)
        // Start-up may store a new user's first plan after this screen has resumed: show it then too.
        lifecycleScope.launch {
            AppDatabase.getInstance(applicationContext).freePlanDao().observeInfo().collect { showFreeTimes() }
        }
    }

    override fun onResume() {
        super.onResume()
        // Read on every return, since the tools use up free tries.
        showFreeTimes()
    }

    /**
     * Shows the remaining uses, freeTimes minus usedTime, worded for a weekly or a daily plan; the
     * text stays as it is while no plan is stored.
     */
    private fun showFreeTimes() {
        lifecycleScope.launch {
            val freePlan = FreePlanRepository.getInstance().getFreePlan() ?: return@launch
            binding?.tvTimes?.text = String.format(
                resources.getString(if (freePlan.isWeek) R.string.dz117 else R.string.dz116),
                freePlan.freeTimes - freePlan.usedTime
            )
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.lav_digital -> startActivity(Intent(this, FlutterActivity::class.java))
            R.id.lav_portray -> startActivity(Intent(this, AIPhotographyActivity::class.java))
            R.id.lav_remove -> RemoveActivity.startActivity(this)
            R.id.lav_replace -> ReplaceActivity.startActivity(this)
        }
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }
}
