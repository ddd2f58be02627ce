package com.beldarex.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * Tab strip of the sticker pages. Its pager adapters give the tab icons through
 * {@link IconTabProvider}.
 */
public class StickerPagerSlidingTabStrip extends HorizontalScrollView {

    public StickerPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public StickerPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StickerPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The icon of each page's tab.
     */
    public interface IconTabProvider {
        /** A drawable resource id, or 0 when the page gives its icon as an object. */
        int getPageIconResId(int position);

        /** The tab icon: a resource id, a URL or a drawable. */
        Object getPageIcon(int position);

        /** The icon of the selected tab. */
        Object getPageIconPress(int position);
    }
}
