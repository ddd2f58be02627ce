/*
 * Base activity that applies a stored language to the context before it is attached. On first
 * create it asks NotchUtil whether the screen has a cutout. The answer goes into a static flag
 * shared by all activities and, only the first time, into preferences. On a cutout the window flag
 * 1024 is cleared and the status bar colored. isFinished is set by finish() and cleared on each
 * resume, and subclasses can hook onFinished.
 */
package com.beldarex.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.beldarex.notch.NotchUtil;
import com.beldarex.notch.StatusBarUtil;
import com.beldarex.notch.i.OnCutoutListener;
import com.beldarex.tool.MySharePreference;
import com.beldarex.utils.DeviceUtil;
import com.lornelio.colorpicker.R;

public class BaseActivity extends AppCompatActivity {
    private final String TAG = "BaseActivity";
    private BaseActivity mContext;

    public static boolean isHasCutout = false;
    public boolean isFinished = false;// activity 是否被销毁

    @Override
    protected void attachBaseContext(Context newBase) {
        // A language stored under "LANGUAGE" in the "GPT Notes" preferences wins; the device
        // language from DeviceUtil is only the default when none is stored.
        if (newBase != null) {  //适配语言
            SharedPreferences spf = newBase.getSharedPreferences("GPT Notes", Context.MODE_PRIVATE);
            String type = DeviceUtil.getLanguage(newBase);
            String newLanguage = spf.getString("LANGUAGE", type);
            super.attachBaseContext(DeviceUtil.updateResource(newBase, newLanguage));
        } else {
            super.attachBaseContext(this);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A failing super.onCreate is printed and swallowed, so the cutout query below still runs.
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        mContext = this;
        initHasCut();
    }

    /**
     * Guards initHasCut so the cutout query runs at most once per activity instance.
     */
    private boolean initHasCut = false;

    private void initHasCut() {
        if (initHasCut) {
            return;
        }
        initHasCut = true;
        NotchUtil.isHasCutout(this, new OnCutoutListener() {
            @Override
            public void isHasCutout(boolean isHasCutout) {
                // Stored 0 means nothing recorded yet; the first answer is saved as 2 for a cutout
                // or 1 for none, and later answers never overwrite it.
                if (MySharePreference.hasCutout() == 0) {
                    MySharePreference.setHasCutout(isHasCutout ? 2 : 1);
                }
                // Static, so the last callback from any activity decides the value.
                BaseActivity.isHasCutout = isHasCutout;
                if (isHasCutout) {
                    // Both branches differ only in status bar color: the two export screens,
                    // matched by substring of the local class name, get black and all others
                    // colorPrimary.
                    if (mContext.getLocalClassName().contains("activity.FullScreenExportActivity")
                            || mContext.getLocalClassName().contains("activity.TrimExportActivity")) {
                        getWindow().clearFlags(1024);
                        NotchUtil.setImmersiveWithNotch(mContext, false, 2);
                        StatusBarUtil.setStatusBarColor(mContext, R.color.black);
                    } else {
                        getWindow().clearFlags(1024);
                        NotchUtil.setImmersiveWithNotch(mContext, false, 2);
                        StatusBarUtil.setStatusBarColor(mContext, R.color.colorPrimary);
                    }
                }
            }
        });

    }


    /**
     * Reads the static flag, so it is false until some activity's callback has run.
     */
    protected boolean getIsHasCutout() {
        return isHasCutout;
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() and before onFinished, so an override already sees true.
        this.isFinished = true;
        onFinished();
    }

    public void onFinished() {

    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared on every resume, so the flag only reflects a finish until the activity comes
        // back.
        this.isFinished = false;


    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
