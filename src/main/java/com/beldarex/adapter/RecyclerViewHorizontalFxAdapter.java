/*
 * Drives a horizontal RecyclerView of effect items, each row showing a local drawable or an image
 * loaded from a URL, plus a selection indicator. Selection is held either as a position or as an
 * effect id, and the toogle methods each clear the other form so only one applies. Clicks are sent
 * to an OnItemClickListener with the row's position at click time. setList and setData replace the
 * contents, and getItem and getPosition map between rows and effect ids.
 */
package com.beldarex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.beldarex.gsonentity.FxTypeReMaterial;
import com.beldarex.gsonentity.Material;
import com.beldarex.utils.NetWorkUtils;
import com.lornelio.colorpicker.R;

import java.util.List;

/**
 * 视频特效列表
 */
public class RecyclerViewHorizontalFxAdapter extends RecyclerView.Adapter<RecyclerViewHorizontalFxAdapter.MyViewHolder> {
    private static final String TAG = "RecyclerViewHorizontalFxAdapter";
    public static Dialog mAdDialog;
    private Context mContext;
    /**
     * Kept by reference from the constructor or setData, so setList clears and refills the
     * caller's own list.
     */
    private List<FxTypeReMaterial> data;
    private int selectPosition = -1;
    private LayoutInflater mInflater;
    private int type;
    /**
     * Id-based selection; -1 means none, and it only counts when selectPosition does not match.
     */
    private int selectFxId = -1;
    /**
     * When false, no row shows the indicator, whatever the selection fields hold.
     */
    private boolean isSelectable = true; // 是否可选择

    /**
     * Only context, list and type are kept; the boolean argument is not stored.
     */
    public RecyclerViewHorizontalFxAdapter(Context context, List<FxTypeReMaterial> dataList,
                                           boolean isMaterialDown, int type) {
        this.mContext = context;
        this.data = dataList;
        this.type = type;
        mInflater = LayoutInflater.from(context);
    }

    //自定义的ItemClickListener
    private OnItemClickListener mOnItemClickListener;

    //定义一个OnItemClickListener接口
    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setData(List<FxTypeReMaterial> dataList) {
        this.data = dataList;
        notifyDataSetChanged();
    }

    public FxTypeReMaterial getItem(int position) {
        // A position at or beyond the end gives null instead of an exception.
        if (data != null && data.size() > position) {
            return data.get(position);
        }
        return null;
    }

    //自定义ViewHolder
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public Material item;
        public ImageView image, marker, iv_down, iv_lock;
        public TextView text,tv_process;
        public RelativeLayout ll_item;
        public View view_down_cover, view_indicator;
        public int state = 0;
        public String zipUrl;

        public MyViewHolder(View view) {
            super(view);
            ll_item = (RelativeLayout) view.findViewById(R.id.ll_item);
            image = (ImageView) view.findViewById(R.id.itemImage);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            marker = (ImageView) view.findViewById(R.id.iv_marker);
            text = (TextView) view.findViewById(R.id.itemText);
            iv_down = (ImageView) view.findViewById(R.id.itemDown);
            iv_lock = (ImageView) view.findViewById(R.id.itemLock);
            view_down_cover =  view.findViewById(R.id.view_down_cover);
            view_indicator =  view.findViewById(R.id.view_indicator);
            tv_process = (TextView) view.findViewById(R.id.tv_process);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mBaseLayout = mInflater.inflate(R.layout.conf_sticker_emoji_top_item, parent, false);
        MyViewHolder mMyViewHolder = new MyViewHolder(mBaseLayout);
        mBaseLayout.setTag(mMyViewHolder);
        return mMyViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        FxTypeReMaterial item = data.get(position);
        holder.text.setTag(item);
        // Click handling is attached per binding, so a listener set after rows are bound only
        // reaches them when they are bound again.
        setUpItemEvent(holder);
        holder.image.setTag(R.id.tagid, holder);
        holder.itemView.setTag(holder);
        // A drawable of 0 means the item has no bundled image; the row then loads icon_url with
        // ic_load_bg as placeholder, or clears the image so a recycled row does not keep an old
        // picture.
        if (item.drawable == 0) {
            if (item.icon_url != null && NetWorkUtils.isNetworkURL(item.icon_url)) {
                NetWorkUtils.display(mContext, item.icon_url, holder.image, R.drawable.ic_load_bg);
            } else {
                holder.image.setImageDrawable(null);
            }
        } else {
            holder.image.setImageResource(item.drawable);
        }

        /** 红色推荐标示 */
        holder.marker.setVisibility(View.GONE);
        // Both the marker and the download icon are hidden on every bind.
        holder.iv_down.setVisibility(View.GONE);

        // The indicator shows only when items are selectable and this is the selected position or fx id.
        if (isSelectable && (selectPosition == position || (selectFxId != -1 && item.id == selectFxId))) {
            holder.view_indicator.setVisibility(View.VISIBLE);
        } else {
            holder.view_indicator.setVisibility(View.GONE);
        }
    }

    protected void setUpItemEvent(final MyViewHolder holder) {
        if (mOnItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read at click time, so a row moved since binding
                    // reports its current place.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClickListener(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * Returns 0 for a null list, for no matching id, and for a match in the first row, so 0 does
     * not prove the id was found.
     */
    public int getPosition(int material_id) {
        if(data == null ) {
            return 0;
        }
        for(int n=0;n<data.size();n++) {
            FxTypeReMaterial inf = data.get(n);
            if(inf.id == material_id) {
                return n;
            }
        }
        return 0;
    }

    /**
     * The current list must be mutable. A refresh happens after every call, including when the
     * list is cleared to empty.
     */
    public void setList(List<FxTypeReMaterial> list) {

        if (data != null) {
            data.clear();
        }
        if (list != null && list.size() > 0) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Switches to position-based selection and redraws; for example position 3 with selectFxId
     * reset to -1 lights only row 3.
     */
    public void toogleSelectPosition(int position) {
        this.selectPosition = position;
        selectFxId = -1;
        notifyDataSetChanged();
    }

    /**
     * Sets id selection without redrawing; toogleSelectFxIdRefresh does the same and then
     * refreshes.
     */
    public void toogleSelectFxId(int fxId) {
        this.selectPosition = -1;
        this.selectFxId = fxId;
    }

    public void toogleSelectFxIdRefresh(int fxId) {
        this.selectPosition = -1;
        this.selectFxId = fxId;
        notifyDataSetChanged();
    }

    public int getSelectPosition() {
        return this.selectPosition;
    }
}
