/*
 * Plays an animated PNG by decoding every frame of a file on a single-thread pool into a shared
 * synchronized frame list, then cycling those frames on the UI thread. displayByPath starts a
 * load, and each new load bumps loadGeneration so that results from an older, slower load are
 * dropped. One Runnable drives playback: each tick calls setImageBitmap(null), which the override
 * treats as "advance to the next frame", and the tick then reschedules itself using that frame's
 * delay. Attach, detach and window visibility changes stop the timer or restart playback from the
 * start through display().
 */
package com.beldarex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.apng.entity.ApngFrameData;
import com.beldarex.tool.ThreadUtil;
import com.beldarex.utils.ApngAndroidInterfaceUtil;
import com.lornelio.colorpicker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class ApngImageView extends AppCompatImageView {
    private static final String TAG = "ApngImageView";
    private static final int DEFAULT_DELAY = 100;
    /**
     * Path of the frames currently held or being loaded; it is set to null when an empty path is
     * given.
     */
    private String apngPath;
    private final List<ApngFrameData> dataList = Collections.synchronizedList(new ArrayList<ApngFrameData>());
    private int currentIndex = 0;
    /** Guarded by dataList; only the newest load may add its frames. */
    private int loadGeneration = 0;
    private int currentBitmapDelay = DEFAULT_DELAY;
    /**
     * Read only when a load starts, so changing it has no effect on frames already decoded, and
     * re-showing the same path reuses them.
     */
    private boolean compress = true;//是否压缩adjust图片

    public ApngImageView(Context context) {
        super(context);
    }

    public ApngImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApngImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Returns the live synchronized list, not a copy, so callers see frames appear and vanish as
     * loads run.
     */
    public List<ApngFrameData> getDataList() {
        return dataList;
    }

    public void displayByPath(String filePath) {
      displayByPath(filePath,null);
    }
    public void displayByPath(String filePath, FinishCallback finishCallback) {
        // The same path with frames already loaded only restarts playback and skips decoding.
        if (TextUtils.equals(filePath, apngPath) && !dataList.isEmpty()) {
            //no need to reload
            display();
            return;
        }
        // The old timer is stopped before the list is cleared, so no tick reads a list that is
        // being emptied.
        removeCallbacks(runnable);
        final int generation;
        synchronized (dataList) {
            generation = ++loadGeneration;
            dataList.clear();
        }
        apngPath = filePath;
        if (TextUtils.isEmpty(filePath)) {
            apngPath = null;
            setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_outline_white_48dp));
            return;
        }

        ExecutorService executorService = ThreadUtil.getThreadPool(ThreadUtil.TYPE_SINGLE);
        executorService.submit(() -> {
            List<ApngFrameData> frames = new ArrayList<ApngFrameData>(ApngAndroidInterfaceUtil.getApngFrames(filePath,compress));
            synchronized (dataList) {
                if (generation != loadGeneration) return;
                dataList.addAll(frames);
            }
            // A null handler means the view is not attached; display() will run from
            // onAttachedToWindow instead.
            if (getHandler() == null) return;
            post(() -> {
                display();
                if (finishCallback!=null){
                    finishCallback.onFinish();
                }
            });
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            removeCallbacks(runnable);
        } else {
            // Playback restarts at the first position on any visible state rather than resuming
            // where it stopped.
            display();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(runnable);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        display();
    }

    /**
     * Runs on the UI thread; the delay it uses was just updated by setImageBitmap for the frame it
     * showed.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setImageBitmap(null);
            postDelayed(this, currentBitmapDelay);
        }
    };

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A non-null bitmap, or no frames, means an ordinary image set, so the frame cycling is
        // bypassed.
        if (bm != null || dataList.isEmpty()) {
            super.setImageBitmap(bm);
        } else {
            // The index advances before the frame is read. With 3 frames, display() sets it to 0
            // and ticks then show 1, 2, 0, 1…; with one frame it goes 0 to 1, wraps to 0, and
            // stays there.
            if (++currentIndex >= dataList.size())
                currentIndex = 0;
            ApngFrameData apngFrameData = dataList.get(currentIndex);
            currentBitmapDelay = apngFrameData.getDelay();
            Bitmap bitmap = apngFrameData.image;
            if (bitmap != null && !bitmap.isRecycled()) {
                super.setImageBitmap(bitmap);
            } else {
                // The error icon is non-null, so this recursive call takes the plain branch and
                // does not advance again.
                setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.ic_error_outline_white_48dp));
            }
        }
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    /**
     * 内部设值为0
     */
    private void display() {
        currentIndex = 0;
        if (dataList.size() > currentIndex) {
            removeCallbacks(runnable);
            post(runnable);
        }
    }

    public interface FinishCallback {
        void onFinish();
    }

}
