/*
 * Runs a full-screen video export screen: it reads the project and the view size from the
 * launching Intent, adds a watermark when needed, and starts the export the first time the window
 * gains focus. While the export runs, it shows percentage progress on a progress bar, a wave view
 * and a text label, plays staggered Bezier fly-in animations, and rotates tip strings every five
 * seconds. A main-looper handler carries both the export-end message and the tip carousel. On
 * export end it reports events, returns the output path as the result and finishes. Back and
 * Cancel both open a quit-confirmation dialog.
 */
package com.sysalor.dazhi.editor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.beldarex.activity.BaseActivity;
import com.beldarex.interfaces.FullScreenInterface;
import com.beldarex.manager.VidFileManager;
import com.beldarex.view.BezierImageView;
import com.beldarex.view.WaveLoadingView;
import com.sysalor.aiservice.extensions.AiServiceExtKt;
import com.sysalor.dazhi.App;
import com.sysalor.dazhi.R;
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;
import com.obsavel.libenjoyvideoeditor.database.mediamanager.WaterMarkManagerKt;

import java.lang.ref.WeakReference;

/**
 * Also implements FullScreenInterface callbacks that swap ad views between two containers with a
 * horizontal slide.
 */
public class FullScreenExportActivity extends BaseActivity implements FullScreenInterface {

    private String TAG = "FullScreenExportActivity";
    private ProgressBar mProgressBar;
    private TextView ProgressBar_circular_text;
    private Button bt_export_cancel;
    /**
     * Index into mFullContext of the next tip to show; it wraps to 0 in handleBgExportMessage.
     */
    private int mNum = 0;
    /**
     * Message code that handleBgExportMessage treats as export finished; msg.obj must then hold
     * the output path.
     */
    protected static final int FX_STATE_VIDEO_EXPORT_END = 1001;
    protected Handler bgExportHandler;
    protected int screenWidth;
    protected int screenHeight;
    protected int glViewWidth;
    protected int glViewHeight;
    /**
     * Set to true in initViews and cleared on the first focus gain, so the export and the
     * animations start only once per activity instance.
     */
    private boolean initMediaController = false;
    private boolean isfinished = false;
    String mpath;
    protected String outPutPath;
    private RelativeLayout mNextAdView;
    private RelativeLayout mStayInThisPage;
    private Animation mAnimationIn;
    private Animation mAnimationOut;
    /**
     * True when mNextAdView is the incoming ad container and mStayInThisPage the outgoing one; the
     * shared animation listeners read it to decide which container to show or clear.
     */
    private boolean mOutView = true;
    protected Context context = null;
    private TextView tv_export_tips;
    protected MediaDatabase mMediaDB = null;
    /**
     * Message code for one step of the tip-text carousel.
     */
    private static final int TEXT_CONTEXT = 1000;
    private TextView mTextView;
    private String[] mFullContext;
    private BezierImageView riv_left_first, riv_left_second, riv_middle, riv_right_second, riv_right_first;
    private WaveLoadingView waveLoadingView;
    //帧率
    protected int frameRate = 30;
    //视频质量
    protected int exportVideoQuality = 2;
    boolean queryOpenGLViewState = false;
    private boolean isShareSuccess = false;
    /**
     * When true, the watermark is skipped even for non-VIP users.
     */
    private boolean isConsume;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        Log.i(TAG, "onCreate begin");
        super.onCreate(savedInstanceState);

        // Kept for the dialog builder and for finish() calls made from handler callbacks.
        context = this;

        //禁止息屏
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Must run after screenWidth is known, because both slide animations travel exactly one
        // screen width.
        initAnimation();

        Intent data = getIntent();
        mMediaDB = (MediaDatabase) getIntent().getSerializableExtra("serializableMediaData");
        // If the extras are missing, the view size falls back to the screen size.
        glViewWidth = data.getIntExtra("glViewWidth",
                screenWidth);
        glViewHeight = data.getIntExtra("glViewHeight", screenHeight);
        isConsume = data.getBooleanExtra("isConsume", false);
        setContentView(R.layout.activity_fullscreen_export);
        // The handler runs on the main looper, so export-end handling and carousel steps can touch
        // views directly.
        bgExportHandler = new BgExportHandler(Looper.getMainLooper(), this);
        // The watermark is added to mMediaDB before any export starts, so it is only skipped for
        // consumed exports or when isVip returns true.
        if (!isConsume && !App.Companion.getApp().isVip()) {
            addGlobalWatermarkGB(glViewWidth, glViewHeight);
        }
        // Any exception while binding views closes the screen instead of leaving a half-built
        // export page.
        try {
            initViews();
        } catch (Exception e) {
            finish();
        }

    }

    /**
     * super is not called, so Back never closes the screen directly; it only offers the quit
     * dialog.
     */
    public void onBackPressed() {
        stopExportTip();
    }

    /**
     * 窗口首次获得焦点时开始导出并播放动画
     *
     * @param hasFocus
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        Log.i(TAG, "onWindowFocusChanged begin  hasFocus:" + hasFocus);

        super.onWindowFocusChanged(hasFocus);

        if (!hasFocus) {
            Log.i(TAG, "onWindowFocusChanged-wh hasFocus == false");
            return;
        }

        // Focus is used as the trigger because view positions are laid out by then, and
        // startBezierAnimation reads window locations.
        if (initMediaController) {
            initMediaController = false;
            initViewParams();

            setExportProgress(0);
            // The generated path is also stored in outPutPath before it is passed on.
            startExportVideo(outPutPath = VidFileManager.getFinishedVideoPath() + VidFileManager.getVideoFileName(context));
            // The five images start in three waves, at 300, 800 and 1300 ms, each flying for 1500
            // ms, so the last one lands about 2.8 s after focus.
            bgExportHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    riv_left_first.setVisibility(View.VISIBLE);
                    riv_right_first.setVisibility(View.VISIBLE);
                    startBezierAnimation(riv_left_first, 1500);
                    startBezierAnimation(riv_right_first, 1500);
                }
            }, 300);
            bgExportHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    riv_left_second.setVisibility(View.VISIBLE);
                    riv_right_second.setVisibility(View.VISIBLE);
                    startBezierAnimation(riv_left_second, 1500);
                    startBezierAnimation(riv_right_second, 1500);
                }
            }, 800);
            bgExportHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    riv_middle.setVisibility(View.VISIBLE);
                    startBezierAnimation(riv_middle, 1500);
                }
            }, 1300);

        }
    }

    private void initViews() {
        // Set before the null check, so the focus handler still fires even when no project was
        // passed and the progress views stay unbound.
        initMediaController = true;

        RelativeLayout mHalfScreenExport = (RelativeLayout) findViewById(R.id.fm_export);
        mStayInThisPage = (RelativeLayout) findViewById(R.id.re_stay_in_this_page);
        mNextAdView = (RelativeLayout) findViewById(R.id.re_next_ad);

        riv_left_first = (BezierImageView) findViewById(R.id.riv_left_first);
        riv_right_first = (BezierImageView) findViewById(R.id.riv_right_first);
        riv_left_second = (BezierImageView) findViewById(R.id.riv_left_second);
        riv_right_second = (BezierImageView) findViewById(R.id.riv_right_second);
        riv_middle = (BezierImageView) findViewById(R.id.riv_middle);
        waveLoadingView = (WaveLoadingView) findViewById(R.id.waveLoadingView);

        // Without a project, only the animation views get bound; setExportProgress's null checks
        // cover the unbound progress views.
        if (mMediaDB == null) {
            return;
        }

        mProgressBar = (ProgressBar) findViewById(R.id.ProgressBar_circular);
        mProgressBar.setProgress(0);
        ProgressBar_circular_text = (TextView) findViewById(R.id.ProgressBar_circular_text);
        ProgressBar_circular_text.setText("0%");
        tv_export_tips = (TextView) findViewById(R.id.tv_export_tips);
        // A quality of 3 swaps the general tip for the 1080p tip.
        if (exportVideoQuality == 3) {
            View export_1080p_tips = findViewById(R.id.tv_export_1080p_tips);
            export_1080p_tips.setVisibility(View.VISIBLE);
            tv_export_tips.setVisibility(View.INVISIBLE);
        }
        bt_export_cancel = (Button) findViewById(R.id.bt_export_cancel);

        View.OnClickListener cancelListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopExportTip();
            }
        };
        bt_export_cancel.setOnClickListener(cancelListener);

        mTextView = (TextView) findViewById(R.id.tv_full_context);
        mFullContext = getResources().getStringArray(R.array.text_full_context);
        startFullContextCarousel();

    }

    /**
     * The start point uses the view's window x and its vertical center in parent coordinates. The
     * end point centers the view horizontally over waveLoadingView with its bottom on the wave's
     * bottom. Example: wave left 100, right 500, bottom 800, and a 60×60 view give an end point of
     * (270, 740).
     */
    private void startBezierAnimation(BezierImageView view, int amimDuration) {

        int[] viewLocation = new int[2];
        view.getLocationInWindow(viewLocation);
        view.setStartPosition(new Point(viewLocation[0],
                view.getTop() + (view
                        .getBottom() - view.getTop()) / 2));

        int[] waveLocation = new int[2];
        waveLoadingView.getLocationInWindow(waveLocation);
        Point endP = new Point(waveLoadingView
                .getLeft() + (waveLoadingView
                .getRight() - waveLoadingView
                .getLeft()) / 2 - view.getWidth() / 2, waveLoadingView
                .getBottom() - view.getHeight());
        view.setEndPosition(endP);
        view.startBeizerAnimation(amimDuration);


    }

    @Override
    protected void onRestart() {
        Log.i(TAG, "onRestart begin");
        super.onRestart();
    }

    @Override
    protected void onStart() {
        Log.i(TAG, "onStart begin");
        super.onStart();
    }

    /**
     * Acquired in onResume and released in onPause, so the bright-screen lock is held only while
     * the screen is in the foreground.
     */
    private PowerManager.WakeLock mWakeLock = null;

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause begin");
        //释放唤醒锁
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume begin");
        super.onResume();
        //获取唤醒锁，保持屏幕点亮
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                    "XYTEST");
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onStop() {
        Log.i(TAG, "onStop begin");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.d("WebViewURLAd", "onDestroy");
        // Removing every pending callback and message stops the self-reposting carousel and any
        // delayed animation or export-end message from running on a destroyed activity. Nulling
        // the field makes startFullContextCarousel return early.
        if (bgExportHandler != null) {
            bgExportHandler.removeCallbacksAndMessages(null);
            bgExportHandler = null;
        }
        queryOpenGLViewState = false;
        super.onDestroy(); // 最后调用父类操作
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        Log.i(TAG, "onConfigurationChanged begin");

//        ====================================== 当横竖屏切换的时候会调用该方法=============================================

        super.onConfigurationChanged(newConfig); // 最后掉父类代码

    }

    private void initViewParams() {
    }

    protected void startExportVideo(String outPutPath) {

    }

    protected void stopExportVideo() {

    }

    /**
     * Values above 100 are clamped to 100; lower values pass through unchanged. Each target view
     * is updated only if it was bound.
     */
    protected void setExportProgress(int progress) {
        if (progress >= 100) {
            progress = 100;
        }
        if (mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
        if (waveLoadingView != null) {
            waveLoadingView.setProgressValue(progress);
        }
        if (ProgressBar_circular_text != null) {
            ProgressBar_circular_text.setText(progress + "%");
        }
    }

    /**
     * Yes delegates to stopExportVideo and does not close the screen itself; No only dismisses the
     * dialog.
     */
    private void stopExportTip() {
        new AlertDialog.Builder(context)
                .setMessage(
                        R.string.quit_exporting_your_video)
                .setPositiveButton(R.string.dialog_yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                stopExportVideo();
                            }
                        })
                .setNegativeButton(R.string.dialog_no,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).show();

    }


    /**
     * Static, and it holds the activity only through a WeakReference, so queued messages do not
     * keep a destroyed activity reachable. Messages that arrive after the activity is collected
     * are dropped.
     */
    private static class BgExportHandler extends Handler {
        private final WeakReference<FullScreenExportActivity> activityWeakReference;

        public BgExportHandler(Looper looper, FullScreenExportActivity activity) {
            super(looper);
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activityWeakReference.get() != null) {
                FullScreenExportActivity activity = activityWeakReference.get();
                activity.handleBgExportMessage(msg);
            }
        }
    }

    private void handleBgExportMessage(final Message msg) {
        switch (msg.what) {
            case FX_STATE_VIDEO_EXPORT_END:
                isShareSuccess = true;
                mpath = msg.obj.toString();
                // The cleaned path is null-checked below; without a path, the screen finishes with
                // no result set.
                mpath = VidFileManager.removeAllMinEmptyChar(mpath);
                if (mpath != null) {
                    if (mMediaDB != null) {
                        // One event is sent when the project has any text. A second is sent at
                        // most once, because the loop breaks at the first text entry carrying
                        // fxDynalTextEntity.
                        if (mMediaDB.getTotalTextList().size() > 0) {
                            AiServiceExtKt.analysis("编辑_导出带有字幕");
                            for (TextEntity textEntity : mMediaDB.getTotalTextList()) {
                                if (textEntity.fxDynalTextEntity != null) {
                                    AiServiceExtKt.analysis("编辑视频_导出带有自动识别字幕");
                                    break;
                                }
                            }
                        }
                        // A separate event is sent when the project contains any sound.
                        if (mMediaDB.getSoundList().size() > 0) {
                            AiServiceExtKt.analysis("编辑_导出带有配乐");
                        }
                    }
                    AiServiceExtKt.analysis("编辑_导出成功");
                    Intent intent = new Intent();
                    intent.putExtra("outPutPath", mpath);
                    // The caller gets RESULT_OK with the cleaned path under the "outPutPath"
                    // extra.
                    setResult(RESULT_OK, intent);
                    ((Activity) context).finish();
                } else {
                    ((Activity) context).finish();
                }
                break;
            case TEXT_CONTEXT:
                // Wraps the index so the tips cycle: with three strings the order is 0, 1, 2, 0, 1
                // and so on.
                if (mNum >= mFullContext.length) {
                    mNum = 0;
                }
                mTextView.setText(mFullContext[mNum]);
                mNum++;
                break;
        }
    }

    /**
     * The runnable sends one TEXT_CONTEXT message and then reposts itself every 5000 ms. It runs
     * until onDestroy clears the handler's queue, so the first tip appears at once.
     */
    private void startFullContextCarousel() {
        if (bgExportHandler == null) {
            return;
        }
        bgExportHandler.post(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = TEXT_CONTEXT;
                bgExportHandler.sendMessage(msg);
                bgExportHandler.postDelayed(this, 5000);
            }
        });

    }


    /**
     * 全屏广告不显示
     */
    @Override
    public void onShowDefView() {
        // Used when no ad is shown: the ad container is hidden and the default stay-on-page
        // container is shown.
        Log.d("ViewAD", "onShowDefView");
        if (mNextAdView != null) {
            mNextAdView.setVisibility(View.GONE);
        }
        if (mStayInThisPage != null) {
            mStayInThisPage.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public void onShowAdView() {

    }

    @Override
    public void onScrollAdView(View view) {

        Log.i("FullScreenAD", "切换");
        // A null view leaves both containers as they are.
        if (view == null) {
            return;
        }

        try {
            // The incoming ad spans the container's width, aligned to the bottom and centered
            // horizontally.
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_HORIZONTAL);
            // Whichever container is currently gone receives the new view and slides in from the
            // right, while the other slides out to the left. mOutView is set first, because both
            // animations' listeners read it.
            if (mNextAdView.getVisibility() == View.GONE) {
                Log.d("ViewAD", "gone");
                mOutView = true;
                mNextAdView.removeAllViews();
                mNextAdView.addView(view, layoutParams);
                mStayInThisPage.startAnimation(mAnimationOut);
                mNextAdView.startAnimation(mAnimationIn);
            } else {
                Log.d("ViewAD", "visible");
                // The reverse swap: mStayInThisPage becomes the incoming container and mNextAdView
                // the outgoing one.
                mOutView = false;
                mStayInThisPage.removeAllViews();
                mStayInThisPage.addView(view, layoutParams);
                mNextAdView.startAnimation(mAnimationOut);
                mStayInThisPage.startAnimation(mAnimationIn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initAnimation() {
        // Starts one screen width to the right and ends at its normal place. fillAfter keeps the
        // final position once the 3000 ms slide ends.
        mAnimationIn = new TranslateAnimation(screenWidth, 0, 0, 0);
        mAnimationIn.setDuration(3000);
        mAnimationIn.setRepeatCount(0);
        mAnimationIn.setFillAfter(true);

        mAnimationIn.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The incoming container is made visible at the start of the slide so it can be
                // seen while it moves in.
                if (mOutView) {
                    if (mNextAdView != null) {
                        mNextAdView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mStayInThisPage != null) {
                        mStayInThisPage.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

        });

        // Moves from its normal place to one screen width to the left over the same 3000 ms, so
        // the two slides run in step.
        mAnimationOut = new TranslateAnimation(0, -screenWidth, 0, 0);
        mAnimationOut.setDuration(3000);
        mAnimationOut.setRepeatCount(0);
        mAnimationOut.setFillAfter(true);
        mAnimationOut.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends, the outgoing container is emptied and hidden, which makes
                // it the gone container for the next swap.
                if (mOutView) {
                    if (mStayInThisPage != null) {
                        mStayInThisPage.removeAllViews();
                        mStayInThisPage.setVisibility(View.GONE);
                    }
                } else {
                    if (mNextAdView != null) {
                        mNextAdView.removeAllViews();
                        mNextAdView.setVisibility(View.GONE);
                    }
                }
            }
        });

    }

    /**
     * glViewHeightNow must be nonzero, because the ratio below uses integer division. The
     * watermark image keeps a 221:86 aspect ratio, and its top-left corner in border is (0, 0).
     */
    private void addGlobalWatermarkGB(int glViewWidthNow, int glViewHeightNow) {
        if (this.mMediaDB == null) {
            return;
        }
        int imageInfo_width = 221;
        int imageInfo_height = 86;
        int[] border = new int[4];
        border[0] = 0;
        border[1] = 0;
        int watermark_preview_width;
        float hw = (imageInfo_height * 1.0f) / imageInfo_width;
        // 按宽高比（整除）选择水印预览宽度
        if (glViewWidthNow / glViewHeightNow >= 0) {
            if (glViewWidthNow / glViewHeightNow > 0) {
                if (glViewWidthNow / glViewHeightNow - 0 >= 1 - glViewWidthNow / glViewHeightNow) {
                    if (glViewWidthNow / glViewHeightNow > 0) {
                        if (glViewWidthNow / glViewHeightNow - 0 > 1 - glViewWidthNow / glViewHeightNow) {
                            if (glViewWidthNow / glViewHeightNow - 0 < 1 - glViewWidthNow / glViewHeightNow) {
                                watermark_preview_width = 150;
                            } else {
                                watermark_preview_width = 100;
                            }
                        } else {
                            watermark_preview_width = 120;
                        }
                    } else {
                        watermark_preview_width = 120;
                    }
                } else {
                    watermark_preview_width = 150;
                }
            } else {
                watermark_preview_width = 150;
            }
        } else {
            watermark_preview_width = 150;
        }
        // The width scales against a 720-wide reference at 80 percent, with integer division
        // before the float multiply. For width 100 at 1920, 100*1920/720 is 266, and 266*0.8
        // truncates to 212. The height is then (int)(212*86/221), which is 82.
        border[2] = (int) (watermark_preview_width * glViewWidthNow / 720 * 0.8f);
        border[3] = (int) (border[2] * hw);
        int margin = getResources().getDimensionPixelOffset(R.dimen.dp_6);
        int imageId = R.drawable.did_watermaker;
        // Passes the fields glViewWidth and glViewHeight, which equal the arguments at the only
        // call site in onCreate.
        WaterMarkManagerKt.addWaterMark(mMediaDB, imageId, border, margin, glViewWidth, glViewHeight);
    }
}
