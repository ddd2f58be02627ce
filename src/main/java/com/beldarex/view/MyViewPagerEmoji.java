/*
 * A ViewPager that, while on its last page, refuses leftward swipes toward a further page, and
 * refuses every touch when isCanSlid is false. onInterceptTouchEvent and onTouchEvent run the same
 * check and share mPosX, the x recorded at ACTION_DOWN.
 */
package com.beldarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class MyViewPagerEmoji extends ViewPager {

    /**
     * Set on ACTION_DOWN only while on the last page, then compared against on move and up.
     */
    float mPosX;

    private boolean isCanSlid = true;

    public MyViewPagerEmoji(Context context) {
        super(context);

    }

    public MyViewPagerEmoji(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isCanSlid == true) {
            // An adapter must be set before any touch arrives, because getAdapter() is called
            // directly.
            if (getCurrentItem() == getAdapter().getCount() - 1) {
                // 上面为你判断当前是各个界面
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = ev.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        // A negative difference means the finger moved left. For example, a down
                        // at 300 and a move to 250 gives -50, so the event is not taken and the
                        // pager does not scroll on.
                        if (ev.getX() - mPosX < 0) {
                            return false;
                        }
                        break;
                }
            }
            // Exceptions from ViewPager's handling are printed, and the event is reported as
            // unhandled.
            try {
                return super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isCanSlid == true) {
            if (getCurrentItem() == getAdapter().getCount() - 1) {
                // 上面为你判断当前是各个界面
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mPosX = ev.getX();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        if (ev.getX() - mPosX < 0) {
                            return false;
                        }
                        break;
                }
            }
            // Returning false here lets the event reach the child pages.
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }
}
