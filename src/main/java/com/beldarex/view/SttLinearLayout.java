/*
 * Lays out one clickable chip per entry flagged isStt along a horizontal timeline, placing each
 * chip by its start and end time. addAllView filters the entries, inflates one child per kept
 * entry in the same order, and wires clicks to the OnItemClick callback and, while isChangeState
 * is true, to single selection. onMeasure widens the row to the timeline length of time. onLayout
 * skips normal linear placement and turns each entry's times into pixels through the timeline view
 * given to setTimelineView. Child i is always placed from textEntities entry i, so both lists must
 * stay in step.
 */
package com.beldarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.EditorApp;
import com.beldarex.view.timeline.TextTimelineViewNew;
import com.lornelio.colorpicker.R;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;

import java.util.ArrayList;

public class SttLinearLayout extends LinearLayout {
    private final Context context;
    private OnItemClick onItemClick;
    /**
     * Filtered entries, index-aligned with the child views; getSttTextEntities hands out this same
     * list.
     */
    private ArrayList<TextEntity> textEntities = new ArrayList<TextEntity>();
    private TextTimelineViewNew timelineView;
    /**
     * Duration that onMeasure passes to msecToTimeline to get the row width.
     */
    private int time;
    /**
     * When false, clicks still reach onItemClick but selection is left untouched.
     */
    private boolean isChangeState = true;

    public boolean isChangeState() {
        return isChangeState;
    }

    public void setChangeState(boolean changeState) {
        isChangeState = changeState;
    }

    public SttLinearLayout(Context context) {
        this(context, null);
    }

    public SttLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SttLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setTimelineView(TextTimelineViewNew view, int time) {
        this.timelineView = view;
        this.time = time;
    }

    public ArrayList<TextEntity> getSttTextEntities() {
        return textEntities;
    }

    public void removeAllView() {
        removeAllViews();
        textEntities.clear();
        requestLayout();
    }

    public void addAllView(ArrayList<TextEntity> textEntityList, boolean isInit) {
        removeAllViews();
        textEntities.clear();
        // Children and list are already cleared at this point, so an empty input leaves the row
        // empty and skips requestLayout.
        if (textEntityList.size() == 0) {
            return;
        }
        for (int i = 0; i < textEntityList.size(); i++) {
            // isInit clears selection on every input entry, including entries not flagged isStt.
            if (isInit) {
                textEntityList.get(i).setSelect(false);
            }
            if (textEntityList.get(i).isStt()) {
                textEntities.add(textEntityList.get(i));
            }
        }

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < textEntities.size(); i++) {
            View viewChild = mInflater.inflate(R.layout.layout_stt_child, null);
            TextView tvTitle = viewChild.findViewById(R.id.tvTitle);
            tvTitle.setText(textEntities.get(i).title);

            viewChild.setSelected(textEntities.get(i).isSelect());
            tvTitle.setSelected(textEntities.get(i).isSelect());

            // addViewInLayout avoids a layout request per child; the single requestLayout at the
            // end covers all of them.
            addViewInLayout(viewChild, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT));
            int finalI = i;
            viewChild.setOnClickListener(view -> {

                // The callback runs before selection changes, so it sees the entry's old isSelect
                // state.
                onItemClick.onItemClick(textEntities.get(finalI));
                if (!isChangeState){
                    return;
                }
                for (int i1 = 0; i1 < getChildCount(); i1++) {
                    // Each child root is cast to CardView, so the child layout's root must be one;
                    // its first child gets the same selected state.
                    CardView vi = (CardView) getChildAt(i1);
                    View childAt = vi.getChildAt(0);
                    if (finalI == i1) {
                        vi.setSelected(true);
                        childAt.setSelected(true);
                        textEntities.get(i1).setSelect(true);
                    } else {
                        vi.setSelected(false);
                        childAt.setSelected(false);
                        textEntities.get(i1).setSelect(false);
                    }
                }
            });
        }


        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are shifted by half the app width so time zero sits at the centre. With a width
        // of 1080 and an entry mapped to 100 and 300 pixels, the chip spans 640 to 840. Without a
        // timeline view both offsets stay 0 and every chip has zero width at the centre.
        final int halfScreenWidth = EditorApp.Companion.getApp().getWidth() / 2;
        int count = getChildCount();
        int l_offset = 0;
        int r_offset = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (timelineView != null) {
                l_offset = timelineView.msecToTimeline((int) textEntities.get(i).gVideoStartTime);
                r_offset = timelineView.msecToTimeline((int) textEntities.get(i).gVideoEndTime);
            }
            // Only the height comes from measurement; the width is fixed by the entry's time span.
            int height = child.getMeasuredHeight();
            child.layout(l_offset + halfScreenWidth, 0, r_offset + halfScreenWidth, height);
        }
    }

    /// 根据屏幕大小指定LinearLayout的宽度
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children are measured so their heights are known in onLayout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }

        if (timelineView != null) {
            // Row width is the timeline length of time but never less than the app width; for
            // example, 800 pixels against a width of 1080 becomes 1080. Without a timeline view
            // the width from super stands.
            int dimension = timelineView.msecToTimeline(time);
            if (dimension < EditorApp.Companion.getApp().getWidth()) {
                dimension = EditorApp.Companion.getApp().getWidth();
            }
            setMeasuredDimension(dimension, getMeasuredHeight());
        }
    }


    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;

    }


    public interface OnItemClick {
        void onItemClick(TextEntity textEntity);
    }
}
