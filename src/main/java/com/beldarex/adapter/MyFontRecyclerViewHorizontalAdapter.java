/*
 * Drives a horizontal RecyclerView of font choices, where each entry in the string list is either
 * the special "more_font" button, the add-local-fonts label, a numeric font id, or a font name.
 * onBindViewHolder sorts each entry into one of these cases and renders it with a typeface from
 * the app, a file path or a preview drawable. Clicks go to the DefaultFontLisenter, except for
 * numeric ids above the built-in range that are not yet downloaded, which start a download path
 * instead. The download database, the saved font-list JSON and the app task list are read on
 * demand rather than cached. changeLocalFontSize must run before binding because its count decides
 * which trailing entries count as installed fonts.
 */
package com.beldarex.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.EditorApp;
import com.beldarex.gsonentity.FontListResponse;
import com.beldarex.gsonentity.Material;
import com.beldarex.gsonentity.SiteInfoBean;
import com.beldarex.manager.Constants;
import com.beldarex.manager.VidFileManager;
import com.beldarex.tool.EdToast;
import com.beldarex.tool.MaterialPref;
import com.beldarex.tool.MySharePreference;
import com.beldarex.utils.NetWorkUtils;
import com.lornelio.colorpicker.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.obsavel.libenjoyvideoeditor.util.MathUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MyFontRecyclerViewHorizontalAdapter extends RecyclerView.Adapter<MyFontRecyclerViewHorizontalAdapter.MyViewHolder> {

    /**
     * Matched by index to localFontIds in getDrawableById, so entry i is the preview image for the
     * font id stored at localFontIds[i].
     */
    private static final int[] localFontDrawableId = {
            R.drawable.font_zkklt,
            R.drawable.font_syst,
            R.drawable.font_zkqkhyt
    };

    /**
     * Starts zero-filled, with one slot per Constants.localFontName entry; real ids arrive through
     * setLocalFontIds and are used for preview lookup and for the download-in-progress check.
     */
    private int[] localFontIds;
    private List<String> list;
    private LayoutInflater mInflater;
    private int selPosition = -1;
    /**
     * When true, numeric entries skip the id branch in onBindViewHolder and are shown by name
     * instead.
     */
    private boolean fromChooseLocal;
    /**
     * 为true时选中项不显示选中背景
     */
    private boolean notifyItemFlag;
    private Context context;
    private List<Material> fontsList;
    /**
     * Ids 0 to 3 are built-in fonts whose label is taken from this array by index; any larger id
     * is a network font.
     */
    private final String[] defaultFontTextArr;
    /**
     * May stay null; every call site checks it before calling.
     */
    DefaultFontLisenter defaultFontLisenter = null;
    /**
     * 是否显示默认字体(自带字体，全网字体)
     */
    private boolean showDefaultFonts = true;

    /**
     * The saved font list is parsed once here, and a JsonSyntaxException leaves an empty list
     * rather than failing construction.
     */
    public MyFontRecyclerViewHorizontalAdapter(Context context) {
        this.context = context;
        list = new ArrayList<>();
        defaultFontTextArr = new String[]{"Pointy", "Finished", "Birth", "Default"};

        mInflater = LayoutInflater.from(context);
        FontListResponse fontListResponse = null;
        try {
            fontListResponse = new Gson().fromJson(MaterialPref.getFontList(), FontListResponse.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (fontListResponse != null) {
            fontsList = fontListResponse.getMateriallist();
        } else {
            fontsList = new ArrayList<>();
        }
        // A fresh zero-filled array; until setLocalFontIds replaces it, preview lookups for id 0
        // would match every slot.
        localFontIds = new int[Constants.localFontName.length];
        changeLocalFontSize();
    }

    public MyFontRecyclerViewHorizontalAdapter(Context context, boolean showDefaultFonts) {
        this(context);
        this.showDefaultFonts = showDefaultFonts;
    }


    /**
     * Count of installed fonts saved in preferences; the last localFontSize entries of list are
     * kept out of the numeric-id branch.
     */
    private int localFontSize;
    /**
     * Only overwrites localFontSize when the preference string is non-empty, so an empty
     * preference keeps the previous count (0 on a new adapter).
     */
    public void changeLocalFontSize() {
        // 获取已安装字体数量
        String localFontListStr = MySharePreference.getLocalFontList();
        if (!TextUtils.isEmpty(localFontListStr)) {
            Type type = new TypeToken<List<Material>>() {
            }.getType();
            Gson gson = new Gson();
            ArrayList<Material> mDownList = gson.fromJson(localFontListStr, type);
            if (mDownList != null) {
                localFontSize = mDownList.size();
            } else {
                localFontSize = 0;
            }
        }
    }

    /**
     * 全网字体
     */
    private List<Material> materialList;

    public List<Material> getMaterialList() {
        return materialList;
    }

    public void setMaterialList(List<Material> materialList) {
        this.materialList = materialList;
    }

    public int[] getLocalFontIds() {
        return localFontIds;
    }

    public void setLocalFontIds(int[] localFontIds) {
        this.localFontIds = localFontIds;
    }

    public List<String> getList() {
        return list;
    }

    /**
     * The old contents are dropped by swapping in a fresh ArrayList before the copy, so the
     * caller's list is never held or modified; a null or empty argument leaves the adapter empty.
     */
    public void setList(List<String> list) {
        if (this.list != null) {
            this.list = new ArrayList<>();
        }
        if (list != null && list.size() > 0) {
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void setNotifyItemFlag(boolean notifyItemFlag) {
        this.notifyItemFlag = notifyItemFlag;
    }

    /**
     * Does not refresh the rows; selectPress sets the same field and also calls
     * notifyDataSetChanged.
     */
    public void setSelPosition(int selPosition) {
        this.selPosition = selPosition;
    }

    public int getSelPosition() {
        return selPosition;
    }

    public void setFromChooseLocal(boolean fromChooseLocal) {
        this.fromChooseLocal = fromChooseLocal;
    }

    public interface OnItemClickListener {
        void onItemClickListener(View view, int position);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        /**
         * Handed to download as its state when an undownloaded network font is clicked.
         */
        public int state = 0;
        private ImageView mItemImageBack;
        private TextView mItemType;
        private ImageView mItem_user_red;
        private Button mBtn_add_more_font;

        private ImageView iv_font;
        private TextView tv_progress;
        private ImageView iv_text_download;

        private ImageView iv_vip;

        public MyViewHolder(View itemView) {
            super(itemView);
            mItemImageBack = (ImageView) itemView.findViewById(R.id.itemImageBack);
            mItemType = (TextView) itemView.findViewById(R.id.itemType);
            mItem_user_red = (ImageView) itemView.findViewById(R.id.item_user_red);
            mBtn_add_more_font = (Button) itemView.findViewById(R.id.btn_add_more_font);
            iv_font = (ImageView) itemView.findViewById(R.id.iv_font);
            tv_progress = (TextView) itemView.findViewById(R.id.tv_progress);
            iv_text_download = (ImageView) itemView.findViewById(R.id.iv_text_download);
            iv_vip = (ImageView) itemView.findViewById(R.id.iv_vip);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the layout's root layout params are not applied from the
        // RecyclerView.
        View convertView = View.inflate(parent.getContext(), R.layout.adapter_my_font, null);

        MyViewHolder viewHolder = new MyViewHolder(convertView);

        convertView.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        holder.itemView.setTag(holder);
        holder.mItemImageBack.setTag(position);
        // Tags are built from the entry value, for example "tv_process42" for id "42", so each
        // font's progress and download icons carry a distinct tag.
        holder.tv_progress.setTag("tv_process" + list.get(position));
        holder.iv_text_download.setTag("iv_text_download" + list.get(position));

        final String fontType = list.get(position);

        // Recycled rows may still show these from a previous binding, so they are hidden first and
        // only the undownloaded-font case turns them back on.
        holder.iv_font.setVisibility(View.GONE);
        holder.iv_text_download.setVisibility(View.GONE);
        // The "more_font" entry shows only the button and hands its click to onDefaultFont.
        if (!TextUtils.isEmpty(fontType) && fontType.equals("more_font")) {
            holder.mBtn_add_more_font.setVisibility(View.VISIBLE);
            holder.mBtn_add_more_font.setTag("btn_add_more_font");

            holder.iv_vip.setVisibility(View.GONE);
            holder.mItemType.setVisibility(View.GONE);

            holder.mBtn_add_more_font.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (defaultFontLisenter != null)
                        defaultFontLisenter.onDefaultFont(position, fontType);

                }
            });
        } else if (!TextUtils.isEmpty(fontType) && fontType.equals(context.getResources().getString(R.string.add_local_fonts))) {
            // Add-local-fonts label: it is drawn in its own typeface, and its click handler does
            // nothing but replaces any listener left on the recycled view.
            holder.mBtn_add_more_font.setVisibility(View.GONE);

            holder.mItemType.setVisibility(View.VISIBLE);
            holder.mItemType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            holder.mItemType.setTypeface(EditorApp.Companion.getApp().getFontTypeFace(fontType));
            holder.mItemType.setText(fontType);
        } else if (MathUtil.isInteger(fontType) && !fromChooseLocal && position < list.size() - localFontSize) {

            // Numeric id branch, taken only outside local-choose mode and only before the trailing
            // installed fonts; with 10 entries and localFontSize 3, positions 0 to 6 qualify and 7
            // to 9 fall to the name branch.
            holder.mBtn_add_more_font.setVisibility(View.GONE);
            holder.mItemType.setVisibility(View.VISIBLE);
            holder.iv_vip.setVisibility(View.GONE);
            //后面必须都是字体id，前面几个默认是自带的
            if (Integer.valueOf(fontType) <= (defaultFontTextArr.length - 1)) {
                // Ids 0 to 3 index defaultFontTextArr directly, for example "2" shows the third
                // label with the app typeface for "2".
                String defaultFontText = defaultFontTextArr[Integer.valueOf(fontType)];
                holder.mItemType.setTypeface(EditorApp.Companion.getApp().getFontTypeFace(fontType));
                holder.mItemType.setText(defaultFontText);
            } else {
                //全网字体判断是否下载
                if (isDownloadFont(fontType) && EditorApp.Companion.getApp().getFontTypeFace(fontType) != null) {
                    // Shows the font's own name in its own face only when it is both recorded as
                    // downloaded and the app returns a typeface for it.
                    holder.mItemType.setTypeface(EditorApp.Companion.getApp().getFontTypeFace(fontType));
                    holder.mItemType.setText(getFontTextById(fontType));
                } else {
                    // Otherwise the text is blanked and the preview drawable plus download icon
                    // stand in; getDrawableById returns 0 for ids not in localFontIds.
                    holder.mItemType.setText("");
                    holder.iv_font.setImageResource(getDrawableById(Integer.parseInt(fontType)));
                    holder.iv_font.setVisibility(View.VISIBLE);
                    holder.iv_text_download.setVisibility(View.VISIBLE);
                }

            }

            // The click is decided when it happens, not when the row is bound, so a font that
            // finished downloading since binding goes to onDefaultFont.
            holder.mItemType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //推荐的字体id大于默认字体id
                    if (Integer.valueOf(fontType) > (defaultFontTextArr.length - 1) && !isDownloadFont(fontType)) {
                        // Without a network connection no download is attempted and only a toast
                        // is shown.
                        if(NetWorkUtils.netWorkConnection(context)){

                            // An id missing from the font list ends the click silently.
                            Material curMaterial = getMaterialById(fontType);
                            if (curMaterial == null) {
                                return;
                            }
                            // oldVerCode is always 0 from here.
                            download(curMaterial, holder.state,0);
                            holder.tv_progress.setVisibility(View.VISIBLE);
                            //非正在下载时自动开始其余字体的下载
                            if (!hasDownloadingFont(Integer.parseInt(fontType))) {

                                    // Tells the listener to start loading the other fonts only
                                    // when no other font in localFontIds has a task under way.
                                    if (defaultFontLisenter != null) defaultFontLisenter.notifyAutoLoadFont(true);
                            }
                        }else{
                            EdToast.showToast(context.getString(R.string.network_is_unavailable));

                        }


                    } else {

                        // Built-in fonts and already downloaded network fonts are treated as a
                        // plain selection.
                        if (defaultFontLisenter != null)
                            defaultFontLisenter.onDefaultFont(position, fontType);
                    }
                }
            });
        } else {
            // Fallback for font names, installed fonts at the end of the list, and all entries in
            // local-choose mode.
            holder.mBtn_add_more_font.setVisibility(View.GONE);
            holder.mItemType.setVisibility(View.VISIBLE);
            holder.iv_vip.setVisibility(View.GONE);
            holder.mItemType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (defaultFontLisenter != null) {
                        defaultFontLisenter.onDefaultFont(position, fontType);
                    }
                }
            });
            // A non-empty materialList takes priority, and the face is then loaded from the
            // matching saved file; otherwise the app supplies the typeface by name.
            if (materialList != null && materialList.size() > 0) {
                holder.mItemType.setTypeface(getTypeFaceFromMaterialList(fontType));
            } else {
                holder.mItemType.setTypeface(EditorApp.Companion.getApp().getFontTypeFace(fontType));
            }
            holder.mItemType.setText(fontType);
        }
        // The gray background marks the selected row unless notifyItemFlag is set, in which case
        // every row gets the plain color.
        if (position == selPosition && !notifyItemFlag) {
            holder.mItemImageBack.setBackgroundResource(R.drawable.bg_gray);
        } else {
            holder.mItemImageBack.setBackgroundColor(context.getResources().getColor(R.color.music_download_bg));
        }
    }

    public interface DefaultFontLisenter {
        void onDefaultFont(int position, String fontType);

        void notifyAutoLoadFont(boolean isStart);
    }

    /**
     * Finds the first material whose font_name equals fontType and loads its file; an exception, a
     * null result or no match all give SANS_SERIF.
     */
    private Typeface getTypeFaceFromMaterialList(String fontType) {
        for (Material material : materialList) {
            if (material != null && !TextUtils.isEmpty(material.getFont_name())) {
                if (material.getFont_name().equals(fontType)) {
                    Typeface tf;
                    try{
                        tf = Typeface.createFromFile(material.getSave_path());
                    }catch (Exception e){
                        // Leaves the loop at once, so a failing file is not retried against later
                        // materials with the same name.
                        break;
                    }
                    if(tf == null){
                        tf = Typeface.SANS_SERIF;
                    }
                    return tf;
                }
            }
        }
        return Typeface.SANS_SERIF;
    }

    /**
     * 构建全网字体的下载信息，不会真正开始下载
     */
    private boolean download(Material info, int state, int oldVerCode) {
        // Copies the material's fields into local values and passes them to a SiteInfoBean, with
        // the save path taken from VidFileManager and the id used as both file name and group
        // code.
        String zip_url = "";
        String save_path = "";
        String file_name = "";
        int material_id = 0;
        String name = "";
        String group_name = "";
        String group_code = "";
        int group_type = 0;
        int old_ver_code = 0;
        int ver_code = 0;
        int file_size = 0;
        double price = 0;
        String remark = "";
        String extra_js = "";
        String pub_time = "";
        int is_new = 0;
        String preview_url = "";
        int orderby = 0;
        String group_key = "";
        String list_res = "";


        zip_url = info.getDown_zip_url();
        save_path = VidFileManager.getVideoShowFontPath();
        file_name = info.getId() + "";
        material_id = info.getId();
        name = info.getFont_name();
        group_name = info.getMaterial_icon();
        group_code = material_id + "";
        group_type = info.getMaterial_type();
        old_ver_code = oldVerCode;
        ver_code = info.getVer_code();
        file_size = info.getFile_size();
        price = info.getPrice();
        remark = info.getMaterial_paper();
        extra_js = info.getMaterial_detail();
        pub_time = info.getPub_time();
        is_new=info.getIs_new();
        preview_url = info.getMaterial_pic();
        orderby = info.getMaterial_sort();
        group_key = info.getMusic_timeStamp();
        list_res = "[]";

        // The last argument is "supdate" only when state is 4 and empty otherwise; the method
        // returns false whatever the input.
        SiteInfoBean siteInfo = new SiteInfoBean(0, "", zip_url, save_path, file_name, 0, name,
                group_name, group_code, info.getMusic_id(), group_type, old_ver_code, ver_code, price, remark,
                "", extra_js, pub_time, is_new, preview_url, orderby, group_key, list_res,
                file_size, state, "", "", 1, null, null, null, state == 4 ? "supdate" : "");

        return false;
    }

    /**
     * 检查是否有下载中的全网字体
     */

    private boolean hasDownloadingFont(final int materialId) {
        // Scans every id in localFontIds except materialId; any entry in the app task list whose
        // state is not 3 makes the result true.
        for (int i = 0; i < localFontIds.length; i++) {
            SiteInfoBean siteInfoBean = EditorApp.Companion.getApp().getTaskList().get("" + localFontIds[i]);
            if (materialId != localFontIds[i] && siteInfoBean != null) {
                if (siteInfoBean.state != 3) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 根据materialId判断全网字体里是否已下载
     */

    private boolean isDownloadFont(String materialId) {

        // Queries the download database on every call, and this runs for each bound network-font
        // row and each click.
        List<Material> data = EditorApp.Companion.getApp().getDownloader().downDb.queryMaterialView(25);

        for (int i = 0; i < data.size(); i++) {
            if (materialId.equals(String.valueOf(data.get(i).getId()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * 根据字体id获取对应drawble
     */
    private int getDrawableById(int materialId) {
        // Linear search that returns the matching preview drawable, or 0 when the id is not in
        // localFontIds.
        for (int i = 0; i < localFontIds.length; i++) {
            if (materialId == localFontIds[i]) {
                return localFontDrawableId[i];
            }
        }
        return 0;
    }

    /**
     * 根据id 获取显示的字体
     */
    private String getFontTextById(String materialId) {
        // Prefers the material_name stored for a downloaded font, then the font_name from the
        // parsed font list, and gives "" if neither has the id.
        List<Material> data = EditorApp.Companion.getApp().getDownloader().downDb.queryMaterialView(25);
        for (int i = 0; i < data.size(); i++) {
            if (materialId.equals(String.valueOf(data.get(i).getId()))) {
                return data.get(i).getMaterial_name();
            }
        }

        if (fontsList != null) {
            for (int i = 0; i < fontsList.size(); i++) {
                if (materialId.equals(String.valueOf(fontsList.get(i).getId()))) {
                    return fontsList.get(i).getFont_name();
                }
            }
        }
        return "";
    }

    /**
     * 根据id获取下载对象
     */
    private Material getMaterialById(String materialId) {
        // An empty list is parsed again from preferences, so fonts saved after construction can
        // still be found; a null list skips the lookup.
        if (fontsList != null) {
            if (fontsList.size() == 0){
                FontListResponse fontListResponse = new Gson().fromJson(MaterialPref.getFontList(), FontListResponse.class);
                if (fontListResponse != null){
                    fontsList = fontListResponse.getMateriallist();
                }
            }
           for (int i = 0; i < fontsList.size(); i++) {
                if (materialId.equals(String.valueOf(fontsList.get(i).getId()))) {
                    return fontsList.get(i);
                }
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (list != null) {
            return list.size();
        } else {
            return 0;
        }
    }

    /**
     * Sets the selection and redraws every row so the old and new backgrounds both update.
     */
    public void selectPress(int position) {
        selPosition = position;
        notifyDataSetChanged();
    }

    public void setOnDefaultFont(DefaultFontLisenter defaultFontLisenter){
        this.defaultFontLisenter = defaultFontLisenter;
    }


}
