/*
 * Builds the subtitle-effect picker panel for ConfigTextActivity: a row of category tabs above a
 * ViewPager of GridViews, plus a radio toolbox that swaps between the picker and three pages the
 * caller supplies. init reads downloaded materials from the download database and a recommendation
 * JSON string from preferences, groups them into per-category SimpleInf lists, and writes every
 * item into the two maps the caller passed in. Each grid cell either forwards taps to the caller's
 * listener or starts, resumes or updates a download. DownloadListener callbacks post numbered
 * messages to a Handler, which finds the affected cell by page position and view tag.
 */
package com.sysalor.dazhi.editor.emoji;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.EditorApp;
import com.bumptech.glide.Glide;
import com.beldarex.adapter.LayoutManagerCompact;
import com.beldarex.adapter.RecyclerViewHorizontalFxAdapter;
import com.beldarex.emoji.StickerPagerSlidingTabStrip;
import com.beldarex.gsonentity.FxTypeReMaterial;
import com.beldarex.gsonentity.Material;
import com.beldarex.gsonentity.SimpleInf;
import com.beldarex.gsonentity.SiteInfoBean;
import com.beldarex.manager.SubtitleEffectManager;
import com.beldarex.manager.VidFileManager;
import com.beldarex.materialdownload.DownloadListener;
import com.beldarex.materialdownload.ServiceUtils;
import com.beldarex.tool.EdLog;
import com.beldarex.tool.EdToast;
import com.beldarex.tool.EmojiPref;
import com.beldarex.tool.Prefs;
import com.beldarex.utils.DownloadUtils;
import com.beldarex.utils.NetWorkUtils;
import com.beldarex.view.MyRadioButton;
import com.sysalor.dazhi.R;
import com.sysalor.dazhi.editor.activity.ConfigTextActivity;
import com.google.gson.Gson;
import com.obsavel.libenjoyvideoeditor.util.DensityTools;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.util.CommonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the tab strip's click callback, so tapping a category tab opens its page. It also
 * implements DownloadListener, so once download registers this view with the app it receives
 * progress, failure and finish events.
 */
public class EmojiViewSubtitle extends LinearLayout implements RecyclerViewHorizontalFxAdapter.OnItemClickListener,
        DownloadListener {

    private final String TAG = "EmojiViewSubtitle";
    /**
     * The what code for each grid adapter's own handler, which starts a download. It is separate
     * from the codes 3, 4 and 5 that the outer myHandler switches on.
     */
    private static final int DOWNLOAD_STICKER_TYPE = 1;
    private RecyclerView mTabs;
    private View mEmptyView;
    private ViewPager mPager;
    private RecyclerViewHorizontalFxAdapter adapter_sticker_top;
    private Context mContext;
    private EmojiPagerAdapter mPagerAdapter;
    /**
     * Holds two ids, so getPageIconResId only works for positions 0 and 1. Page icons for all
     * categories come from mIconList through getPageIcon instead.
     */
    private int[] mIcons;
    /**
     * Highlighted material id. It lives on the outer view, so every page's EmojiGridAdapter reads
     * the same value, and setting it through one adapter highlights the matching id on all pages.
     * The value 0 also matches the id-0 none item, so that cell is highlighted when nothing else
     * is chosen.
     */
    private int selectMaterialId = 0;

    private int mScreenWidth;

    private RadioGroup toolboxGroup;
    private ImageView navIndicator;
    private RelativeLayout rl_tab_1;
    private LinearLayout rl_tab_2;
    private LinearLayout rl_tab_3;
    private RelativeLayout rl_tab_4;

    /**
     * X position where the slider indicator rests after the last animation. It is the start point
     * of the next TranslateAnimation.
     */
    private int currentIndicatorLeft = 0;
    private View root;
    LayoutInflater inflater;
    private RelativeLayout mRl_setting_emoji;
    /**
     * One entry per category, index-aligned with emojiMap and mGridViews. Index 0 holds a drawable
     * id for the all category and later entries hold icon URL strings. Its size decides how many
     * grids init builds.
     */
    private ArrayList<Object> mIconList;
    /**
     * Pages of the ViewPager, in category order. The pager count, the page_position carried in
     * download messages, and setSelectEffect all index into this list, so removing an entry shifts
     * every later page down by one.
     */
    private ArrayList<GridView> mGridViews;

    /**
     * Keyed by page index from 0 upward. Each value is a small map with "typeId", "itemList" (the
     * category's List of SimpleInf) and "type", which EmojiGridAdapter reads back through casts.
     */
    private Map<Integer, Map<String, Object>> emojiMap;
    /**
     * Caller-owned map from item id to SimpleInf. init and getRecommendTypeList add every
     * built-in, downloaded and recommended-but-downloaded item to it; a later entry with the same
     * id replaces the earlier one.
     */
    private Map<Integer, SimpleInf> mFxSoundU3dPathMap;
    /**
     * Caller-owned map from an item's path to its id, filled alongside mFxSoundU3dPathMap. Two
     * items that share a path keep only the id put last.
     */
    private Map<String, Integer> mSelectFxPathMap;

    /**
     * Selects the download behaviour. Only 7 and 6 show download controls and start downloads: 7
     * saves under the fx sound directory, 6 under the subtitle style directory. With 7 the grid
     * icons also use FIT_XY scaling.
     */
    private int resource_type;
    private View.OnClickListener itemClickListener;
    private View mPage1, mPage2, mPage3;
    /**
     * When true, the effect tab is hidden, the color tab starts checked, and the slider width is a
     * third of the screen instead of a quarter.
     */
    private boolean isClickSttText;
    /**
     * Lets init inflate the layout and wire the toolbox only on its first run. refresh calls init
     * again with this already true, so the view tree is reused.
     */
    private boolean isNotFirstView;
    private ConfigTextActivity configTextActivity;

    /**
     * The context must be a ConfigTextActivity, because it is cast here for the font and setting
     * tabs and a ClassCastException results otherwise. Both maps are written into during init, so
     * the caller sees every loaded item as soon as construction ends.
     */
    public EmojiViewSubtitle(Context context, int resource_type, OnClickListener itemClickListener, Map<Integer,
            SimpleInf> fxSoundU3dPathMap,
                             View page1, View page2, View page3, Map<String, Integer> selectFxPathMap, boolean
                                     isClickSttText) {
        super(context);
        mContext = context;
        configTextActivity = (ConfigTextActivity) context;
        this.resource_type = resource_type;
        this.itemClickListener = itemClickListener;
        this.mFxSoundU3dPathMap = fxSoundU3dPathMap;
        mPage1 = page1;
        mPage2 = page2;
        mPage3 = page3;
        this.mSelectFxPathMap = selectFxPathMap;
        this.isClickSttText = isClickSttText;
        isNotFirstView = false;
        init();
    }

    /**
     * Slides navIndicator from its last resting x to the left edge of the chosen toolbox child.
     * setFillAfter keeps the image at the end point. currentIndicatorLeft is then updated so the
     * next slide starts there; without that each slide would jump back to the old start.
     */
    private void startSliderAnamation(final int childIndex) {
        TranslateAnimation animation = new TranslateAnimation(currentIndicatorLeft, toolboxGroup.getChildAt
                (childIndex).getLeft(), 0, 0);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(getResources().getInteger(R.integer.slider_anim_duration));
        animation.setFillAfter(true);
        navIndicator.startAnimation(animation);
        currentIndicatorLeft = toolboxGroup.getChildAt(childIndex).getLeft();
    }


    private void init() {
        // Layout inflation, tab lookup and toolbox wiring happen only on the first run; the
        // category data below is rebuilt on every run.
        if (!isNotFirstView) {
            inflater = LayoutInflater.from(getContext());
            root = inflater.inflate(R.layout.emoji_sticker_layout_subtitle, this);
            mTabs = (RecyclerView) root.findViewById(R.id.emojis_tab);
            mTabs.setLayoutManager(LayoutManagerCompact.newLinear(mContext, RecyclerView.HORIZONTAL, false));
            mEmptyView = root.findViewById(R.id.no_recent_emoji);
            mPager = (ViewPager) root.findViewById(R.id.emojis_pager);

            rl_tab_1 = (RelativeLayout) root.findViewById(R.id.rl_tab_1);
            rl_tab_2 = (LinearLayout) root.findViewById(R.id.rl_tab_2);
            rl_tab_3 = (LinearLayout) root.findViewById(R.id.rl_tab_3);
            rl_tab_4 = (RelativeLayout) root.findViewById(R.id.rl_tab_4);


            toolboxGroup = (RadioGroup) root.findViewById(R.id.toolbox_group_config_text);
            navIndicator = (ImageView) root.findViewById(R.id.editor_nav_indicator);
            // The slider width is one toolbox column. With a 1080 px wide screen it is 270 px for
            // four columns, or 360 px when isClickSttText hides the effect column and leaves
            // three.
            int indicatorWidth = getResources().getDisplayMetrics().widthPixels / 4;
            if (isClickSttText) {
                indicatorWidth = getResources().getDisplayMetrics().widthPixels / 3;
            }
            LayoutParams params = new LayoutParams(indicatorWidth,
                    getResources().getDimensionPixelSize(R.dimen.slider_height));
            navIndicator.setLayoutParams(params);
            toolboxGroup.setOnCheckedChangeListener(onCheckedChangeListener);

            View toolbox_effect = findViewById(R.id.toolbox_effect);
            MyRadioButton toolbox_color = (MyRadioButton) findViewById(R.id.toolbox_color);

            // Picks the starting tab: rl_tab_1 holds the effect pager, and rl_tab_2 hosts mPage1
            // when the panel opens on the color tab.
            if (!isClickSttText) {
                rl_tab_1.setVisibility(View.VISIBLE);
                rl_tab_2.setVisibility(View.GONE);
                rl_tab_3.setVisibility(View.GONE);
                rl_tab_4.setVisibility(View.GONE);

                toolbox_effect.setVisibility(View.VISIBLE);
            } else {
                rl_tab_1.setVisibility(View.GONE);
                rl_tab_2.setVisibility(View.VISIBLE);
                rl_tab_3.setVisibility(View.GONE);
                rl_tab_4.setVisibility(View.GONE);

                // Clears rl_tab_2 before adding mPage1, so mPage1 is not added twice when it
                // already sits there. The radio listener repeats this each time the color tab is
                // checked.
                rl_tab_2.removeAllViews();
                rl_tab_2.addView(mPage1);
                toolbox_effect.setVisibility(View.GONE);
                toolbox_color.setChecked(true);
            }
            rl_tab_3.setVisibility(View.GONE);
            rl_tab_4.setVisibility(View.GONE);

        }
        // Category data is rebuilt from scratch on each run; refresh also clears these just before
        // calling init.
        emojiMap = new HashMap<>();
        mIconList = new ArrayList<Object>();
        int count = 0;
//材料分类的集合
        List<FxTypeReMaterial> data = new ArrayList<>();
        FxTypeReMaterial fxTypeInf;
        fxTypeInf = new FxTypeReMaterial();
        fxTypeInf.drawable = R.drawable.ic_effects_download;

        // Downloaded materials are read with the same type value 8 that getRecommendTypeList gives
        // the Material records it builds for recommended items.
        List<Material> materialList = EditorApp.Companion.getApp().getDownloader().downDb.queryMaterialView(8);
        new Gson();
        Map<Integer, List<SimpleInf>> downTypeListMap = new HashMap<>();
        Map<Integer, SimpleInf> downThemeMap = new HashMap<>();
        List<SimpleInf> downAllList = new ArrayList<>();
        for (Material material : materialList) {
            SimpleInf inf = new SimpleInf();
            inf.id = material.getId();
            inf.drawable = 0;
            inf.path = material.getSave_path();
            // Forces a trailing separator because later code appends "icon.png" and "config.json"
            // directly to path. For example, "/x/fx" becomes "/x/fx/".
            if (!inf.path.endsWith(File.separator)) {
                inf.path += File.separator;
            }
            inf.text = material.getMaterial_name();
            inf.verCode = material.getVer_code();
            inf.editpath = material.getEdit_icon();
            inf.setMaterial(material);
            downAllList.add(inf);

            downThemeMap.put(inf.id, inf);

            // Groups downloaded items by type id, so getRecommendTypeList can put each recommended
            // category's downloads in front of its recommended items.
            int type_id = material.getType_id();
            List<SimpleInf> typeDownList;
            if (downTypeListMap.containsKey(type_id)) {
                typeDownList = downTypeListMap.get(type_id);
                typeDownList.add(inf);
            } else {
                typeDownList = new ArrayList<>();
                typeDownList.add(inf);
                downTypeListMap.put(type_id, typeDownList);
            }
            // Registers each downloaded item in the caller's maps under its id and its
            // separator-terminated path.
            mFxSoundU3dPathMap.put(inf.id, inf);
            mSelectFxPathMap.put(inf.path, inf.id);

        }


        mIcons = new int[]{R.drawable.emoji_face_navigation, R.drawable.emoji_text_navigation};
        // getRecommendTypeList always returns a list whose first entry is the all category, so the
        // loop below runs at least once.
        List<FxTypeReMaterial> emojiTypeList = getRecommendTypeList(downTypeListMap, downThemeMap, downAllList);
        if (emojiTypeList != null && emojiTypeList.size() > 0) {
            data.addAll(emojiTypeList);
        }
//            遍历材料分类，第一个是全部，其它是推荐类型
        for (int i = 0; i < emojiTypeList.size(); ++i) {
            fxTypeInf = emojiTypeList.get(i);

            if (i == 0) {
                mIconList.add(fxTypeInf.drawable);
            } else {
                mIconList.add(fxTypeInf.icon_url);
            }
//            每一个材料分类的数据
            Map<String, Object> emojiM = new HashMap<String, Object>();
//材料分类的id
            emojiM.put("typeId", fxTypeInf.id);
//材料分类的列表
            emojiM.put("itemList", fxTypeInf.materiallist);
//资源类型
            emojiM.put("type", 1);
            emojiMap.put(count, emojiM);
            count++;

        }


        // Grids are created on the first run. Later runs swap new data into the existing
        // adapters by index and add grids for categories that are new.
        if (this.mGridViews == null) {
            // First run: one GridView per category, each with its own EmojiGridAdapter, which
            // stores its page index for download messages. The transparent selector hides the
            // default press highlight; selection is drawn by setSelected in getView instead.
            this.mGridViews = new ArrayList<>();
            for (int i = 0; i < this.mIconList.size(); i++) {
                EmojiGridAdapter adapter = new EmojiGridAdapter(this.getContext(), this.emojiMap.get(i), i);
                GridView gridView = (GridView) this.inflater.inflate(R.layout.emoji_gridview_fx, null);
                gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                gridView.setAdapter(adapter);

                this.mGridViews.add(gridView);
                gridView.setOnItemClickListener(this.mItemClickListener);
            }
        } else {
            // Later runs reuse the existing grids by index and hand each adapter the new category
            // map. Grids are appended for any extra categories, and their page index is their
            // position in mGridViews.
            if (mGridViews != null) {
                EmojiGridAdapter adapter;
                for (int i = 0; i < mGridViews.size(); i++) {
                    GridView gridView = mGridViews.get(i);
                    adapter = (EmojiGridAdapter) gridView.getAdapter();
                    adapter.setEmoji(emojiMap.get(i));
                }
                for (int i = mGridViews.size(); i < mIconList.size(); i++) {
                    adapter = new EmojiGridAdapter(this.getContext(), this.emojiMap.get(i), i);
                    GridView gridView = (GridView) this.inflater.inflate(R.layout.emoji_gridview_fx, null);
                    gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
                    gridView.setAdapter(adapter);

                    this.mGridViews.add(gridView);
                    gridView.setOnItemClickListener(this.mItemClickListener);
                }
            }
        }


        if (this.mPager != null) {
            // Removes the grids from the pager before a new adapter is set, so instantiateItem can
            // add them again.
            this.mPager.removeAllViews();
        }

        // A fresh pager adapter and tab adapter are created on every run, so refresh also rebuilds
        // the tab row from data.
        this.mPagerAdapter = new EmojiPagerAdapter();
        this.mPager.setAdapter(this.mPagerAdapter);
        this.mPager.setOnPageChangeListener(this.mOnPageChangeListener);
        this.adapter_sticker_top = new RecyclerViewHorizontalFxAdapter(this.mContext, data, true, 12);

        this.mTabs.setAdapter(this.adapter_sticker_top);
        this.adapter_sticker_top.setOnItemClickListener(this);

        this.mPager.setVisibility(View.VISIBLE);
        this.mEmptyView.setVisibility(View.GONE);

        // Restores the last tab chosen, saved by onPageSelected, on both the pager and the tab
        // row.
        int positon = EmojiPref.getLastSubtitleTab();
        this.mPager.setCurrentItem(positon);
        if (this.adapter_sticker_top != null)
            this.adapter_sticker_top.toogleSelectPosition(positon);

        isNotFirstView = true;

    }

    /**
     * Returns the category list for the tabs. Entry 0 is the all category (id 0): the none item,
     * 15 built-in effects, and every recommended item. Later entries come from the stored JSON.
     * For each recommended category: downloaded items of that type that are not in its recommended
     * list, then none, then the recommended items. For example, downloads A and B of type 5, with
     * category 5 recommending B and C, give [A, none, B, C]. Downloads that no category recommends
     * are put at the front of the all list.
     */
    private List<FxTypeReMaterial> getRecommendTypeList(Map<Integer, List<SimpleInf>> downTypeListMap, Map<Integer,
            SimpleInf> downThemeMap, List<SimpleInf> downList) {

//材料分类的集合
        List<FxTypeReMaterial> data = new ArrayList<>();
        FxTypeReMaterial fxTypeInf;

//类型集合
        List<SimpleInf> allMaterialList = new ArrayList<SimpleInf>();
        fxTypeInf = new FxTypeReMaterial();
//材料分类的id
        fxTypeInf.id = 0;
//材料分类itemicon
        fxTypeInf.drawable = R.drawable.ic_main_interface_all_n;
        fxTypeInf.materiallist = allMaterialList;

        data.add(fxTypeInf);

        // The none item has id 0 and is shared by every category as one instance, so it leads each
        // list built from the JSON.
        SimpleInf none_inf = new SimpleInf();
        none_inf.id = 0;
        none_inf.drawable = SubtitleEffectManager.getIntBySubtitle3DStaticId(none_inf.id, 1);
        none_inf.text = getResources().getString(SubtitleEffectManager.getIntBySubtitle3DStaticId(none_inf.id, 2));
        allMaterialList.add(none_inf);

        mFxSoundU3dPathMap.put(none_inf.id, none_inf);
        mSelectFxPathMap.put(none_inf.path, none_inf.id);

        // Adds the 15 built-in effects for positions 1 through 15. Each id is resolved from its
        // position, and that id then supplies the drawable, the label resource and the path.
        // isDown is 0, so these never show download controls.
        for (int j = 0; j < 15; j++) {
            SimpleInf inf = new SimpleInf();
            inf.id = SubtitleEffectManager.getSubtitle3DFxIdByPos(j + 1);
            inf.drawable = SubtitleEffectManager.getIntBySubtitle3DStaticId(inf.id, 1);
            inf.text = getResources().getString(SubtitleEffectManager.getIntBySubtitle3DStaticId(inf.id, 2));
            inf.path = SubtitleEffectManager.getStrBySubtitle3DStaticId(inf.id, 6);
            inf.isLock = 0;
            inf.isDown = 0;
            allMaterialList.add(inf);

            mFxSoundU3dPathMap.put(inf.id, inf);
            mSelectFxPathMap.put(inf.path, inf.id);
        }
        // The stored string must be a JSON array of objects with "id", "icon_url" and
        // "materiallist", where "materiallist" is itself a string holding a JSON array. An empty
        // string skips all recommended categories, and downloaded items then never reach the all
        // list.
        String fxTypeRecommendMaterialListStr = Prefs.getSubtitleTypeRecommendMaterialListStr();
        if (!TextUtils.isEmpty(fxTypeRecommendMaterialListStr)) {

            try {
                JSONArray jsonArray = new JSONArray(fxTypeRecommendMaterialListStr);
                JSONObject jsonObject;
                for (int i = 0; i < jsonArray.length(); i++) {
                    jsonObject = jsonArray.getJSONObject(i);
                    fxTypeInf = new FxTypeReMaterial();

                    List<SimpleInf> materialList = new ArrayList<>();
//材料分类的类型icon
                    fxTypeInf.drawable = 0;
//材料分类的id
                    fxTypeInf.id = jsonObject.getInt("id");
//材料分类的网络icon
                    fxTypeInf.icon_url = jsonObject.getString("icon_url");

                    List<SimpleInf> typeInfList = new ArrayList<>();

                    // typeInfList is the same list object held in downTypeListMap, so the removals
                    // below also change that map's entry.
                    if (downTypeListMap.containsKey(fxTypeInf.id)) {
                        typeInfList = downTypeListMap.get(fxTypeInf.id);
                    }
//                    none
                    materialList.add(none_inf);
//                    materialList
                    String materialListStr = jsonObject.getString("materiallist");
                    if (!TextUtils.isEmpty(materialListStr)) {
                        SimpleInf inf;
                        JSONArray jsonArray_material = new JSONArray(materialListStr);
                        JSONObject jsonObject_material;
                        for (int j = 0; j < jsonArray_material.length(); j++) {
                            jsonObject_material = jsonArray_material.getJSONObject(j);
                            int themeID = jsonObject_material.getInt("id");
                            inf = null;
                            // A recommended item that is already downloaded reuses the
                            // database-backed SimpleInf, with its local path and material. It is
                            // taken out of downList and typeInfList so it is not added a second
                            // time at the front of the all list or its category.
                            if (downThemeMap.containsKey(themeID)) {
                                inf = downThemeMap.get(themeID);
                                downList.remove(inf);
                                typeInfList.remove(inf);
                            } else {
                                // A recommended item that is not downloaded is built from the
                                // JSON. isDown is set to 1, so in resource types 6 and 7 its cell
                                // shows a download button and a tap starts a download. Its path
                                // holds the icon URL until a download completes.
                                inf = new SimpleInf();
                                inf.id = themeID;
                                inf.music_id = jsonObject_material.getString("music_id");
                                inf.drawable = 0;
                                inf.path = jsonObject_material.getString("material_icon");
                                inf.text = jsonObject_material.getString("material_name");
                                inf.verCode = jsonObject_material.getInt("ver_code");
                                inf.is_pro = jsonObject_material.getInt("is_pro");
                                inf.setDown_zip_url(jsonObject_material.getString("down_zip_url"));
                                inf.type_id = jsonObject_material.getInt("type_id");
                                inf.ver_update_lmt = jsonObject_material.getString("ver_update_lmt");
                                inf.isDown = 1;
                                Material material = new Material();
                                material.setId(inf.id);
                                material.setMaterial_name(inf.text);
                                material.setMaterial_icon(inf.path);
                                material.setMaterial_type(8);
                                material.setMusic_id(inf.music_id);
                                material.setIs_pro(inf.is_pro);
                                material.setDown_zip_url(inf.getDown_zip_url());
                                material.setType_id(inf.type_id);
                                material.setVer_update_lmt(inf.ver_update_lmt);
                                inf.setMaterial(material);
                            }

                            if (inf != null) {
                                inf.editpath = jsonObject_material.getString("recommand_dynamic_icon_name");
//                                设置一个默认值
                                if (inf.editpath == null || "".endsWith(inf.editpath)) {
                                    inf.editpath = inf.path;
                                }
                                inf.getMaterial().setEdit_icon(inf.editpath);
                                materialList.add(inf);
                                allMaterialList.add(inf);
                            }
                        }
                    }
                    // Inserts this type's remaining downloads at index 0, ahead of the none item,
                    // as in the worked example above.
                    if (typeInfList.size() > 0) {
                        materialList.addAll(0, typeInfList);
                    }
                    fxTypeInf.materiallist = materialList;
                    data.add(fxTypeInf);
                }

                // Downloads that no recommended list claimed are put at the start of the all list,
                // ahead of the none item.
                if (downList.size() > 0) {
                    allMaterialList.addAll(0, downList);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        return data;
    }

    public void setScreenWidth(int mScreenWidth) {
        this.mScreenWidth = mScreenWidth;
    }

    /**
     * Replaces the context used for network checks, toasts, image display and downloads.
     * configTextActivity keeps the activity given to the constructor.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Cell taps are handled by the click listener that setUpItemEvent sets on each cell view; this
     * AdapterView listener has an empty body.
     */
    private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int
                position, long id) {
        }
    };

    /**
     * Rebuilds categories from the database and preferences while keeping the inflated layout and
     * the existing grids, which receive new data by index.
     */
    public void refresh() {
        emojiMap.clear();
        mIconList.clear();
        init();
    }

    /**
     * Re-selects the saved tab only when it is below the current page count. A tab saved before
     * categories were removed is therefore ignored instead of passed to the pager.
     */
    public void selectTab() {
        int position = EmojiPref.getLastSubtitleTab();
        if ((mPagerAdapter != null) && (mPager != null) && (position < mPagerAdapter.getCount())) {
            mPager.setCurrentItem(position);
            if (adapter_sticker_top != null)
                adapter_sticker_top.toogleSelectPosition(position);
        }
    }


    /**
     * Removes page itemIndex + 4 from both the grid and icon lists, then refreshes the pager and
     * tab row. The saved tab resets to 0 if it was the removed page and drops by one if it was
     * later. With itemIndex 1, page 5 goes: a saved 7 becomes 6, a saved 5 becomes 0, and a saved
     * 3 stays.
     */
    public void deleteEmoji(int itemIndex) {
        this.mGridViews.remove(itemIndex + 4);
        this.mIconList.remove(itemIndex + 4);
        this.mPagerAdapter.notifyDataSetChanged();
        this.adapter_sticker_top.notifyDataSetChanged();
        int currentItem = EmojiPref.getLastSubtitleTab();
        //如果当前被删除的项的preview正好是选中的项则将preview改为0，即默认项
        if ((itemIndex + 4) == currentItem) {
            this.mPager.setCurrentItem(0);
            EmojiPref.setLastSubtitleTab(0);

        } else if ((itemIndex + 4) < currentItem) {
            //如果被删掉的项数移到选中项的前面，则该项在该选中项的preview = 选中项preview - 1；
            if (currentItem == 0) {
                currentItem = 1;
            } else {
                currentItem--;
            }
            EmojiPref.setLastSubtitleTab(currentItem);
            this.mPager.setCurrentItem(currentItem);
        }
    }

    /**
     * Performs the same removal of page itemIndex + 4 and the same saved-tab adjustment as
     * deleteEmoji.
     */
    public void addEmoji(int itemIndex) {
        this.mGridViews.remove(itemIndex + 4);
        this.mIconList.remove(itemIndex + 4);
        this.mPagerAdapter.notifyDataSetChanged();
        this.adapter_sticker_top.notifyDataSetChanged();
        int currentItem = EmojiPref.getLastSubtitleTab();
        //如果当前被删除的项的preview正好是选中的项则将preview改为0，即默认项
        if ((itemIndex + 4) == currentItem) {
            this.mPager.setCurrentItem(0);
            EmojiPref.setLastSubtitleTab(0);

        } else if ((itemIndex + 4) < currentItem) {
            //如果被删掉的项数移到选中项的前面，则该项在该选中项的preview = 选中项preview - 1；
            if (currentItem == 0) {
                currentItem = 1;
            } else {
                currentItem--;
            }
            EmojiPref.setLastSubtitleTab(currentItem);
            this.mPager.setCurrentItem(currentItem);
        }
    }

    private void clean() {
    }

    public void onDestory() {
        clean();
    }

    /**
     * Tab tap: shows the pager, moves it to the tapped category and highlights the tab.
     * onPageSelected then saves the index as the last tab.
     */
    @Override
    public void onItemClickListener(View view, int position) {
        adapter_sticker_top.toogleSelectPosition(position);
        mPager.setVisibility(View.VISIBLE);
        mPager.setCurrentItem(position);
        if (adapter_sticker_top != null)
            adapter_sticker_top.toogleSelectPosition(position);
        mEmptyView.setVisibility(View.GONE);
    }

    private void onDownloadCancel() {
        mPagerAdapter.notifyDataSetChanged();
        adapter_sticker_top.notifyDataSetChanged();
    }

    /**
     * Serves the prebuilt GridViews as pages. Its count and icons come from mGridViews and
     * mIconList, so both lists must stay the same length.
     */
    private class EmojiPagerAdapter extends PagerAdapter implements StickerPagerSlidingTabStrip.IconTabProvider {
        public void destroyItem(ViewGroup container, int position, Object object) {

            EdLog.e("destroyItem", "paramInt为" + position);
            // Positions at or past the list size are only logged. That case arises after
            // deleteEmoji shrinks mGridViews while the pager still holds an older page.
            if (position < mGridViews.size()) {
                View view = (View) EmojiViewSubtitle.this.mGridViews.get(position);

                container.removeView(view);
            } else {
                EdLog.e("destroyItem", "paramInt=mGridViews.size()为" + position);
                EdLog.e("destroyItem", "mGridViews.size()为" + position);
            }
        }

        public int getCount() {
            return EmojiViewSubtitle.this.mGridViews.size();
        }

        public int getPageIconResId(int position) {
            return EmojiViewSubtitle.this.mIcons[position];
        }

        public Object getPageIcon(int position) {
            return EmojiViewSubtitle.this.mIconList.get(position);
        }

        public Object getPageIconPress(int position) {
            return EmojiViewSubtitle.this.mIconList.get(position);
        }

        /**
         * A GridView can have only one parent. If a grid still sits in another container, that
         * parent is emptied before the grid is added here; otherwise addView would throw.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            EdLog.e("instantiateItem", "position为" + position);
            GridView gridView = EmojiViewSubtitle.this.mGridViews.get(position);
            ViewGroup parent = (ViewGroup) gridView.getParent();
            if (parent != null) {
                EdLog.e("instantiateItem", "parent不为空");
                parent.removeAllViews();
            }
            container.addView(gridView);
            return gridView;
        }

        /**
         * Pages are the GridViews themselves, so a page matches a view only when they are the same
         * object.
         */
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Per-cell views and state. state follows the download states used in getView and
     * downloadmethod: 0 not started, 1 downloading, 2 paused, 3 downloaded, 4 new version, 5
     * error. item is the cell's Material, which the download handler reads.
     */
    public static class ViewHolder {
        public ImageView image;
        public ImageView marker;
        public Material item;
        public ImageView iv_down; // 下载按钮
        public ImageView iv_lock; // 锁
        public View view_down_cover;
        public TextView tv_process; // 下载进度
        public RelativeLayout ll_item;
        public int position;
        public int state = 0;
        public View itemView;
        public TextView text;
        public String zipUrl;
        public ImageView itemImage_circle;
    }

    /**
     * Each toolbox choice shows one of the four containers and slides the indicator to that
     * column. The color, font and setting choices re-add the caller's page into their container
     * each time. Font and setting also tell ConfigTextActivity to select tab 2 or 3.
     */
    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup arg0, int checkId) {
            if (checkId == R.id.toolbox_effect) {
                rl_tab_1.setVisibility(View.VISIBLE);
                rl_tab_2.setVisibility(View.GONE);
                rl_tab_3.setVisibility(View.GONE);
                rl_tab_4.setVisibility(View.GONE);
                startSliderAnamation(0);
            } else if (checkId == R.id.toolbox_color) {

                rl_tab_1.setVisibility(View.GONE);
                rl_tab_2.setVisibility(View.VISIBLE);
                rl_tab_3.setVisibility(View.GONE);
                rl_tab_4.setVisibility(View.GONE);

                rl_tab_2.removeAllViews();
                rl_tab_2.addView(mPage1);
                startSliderAnamation(1);
            } else if (checkId == R.id.toolbox_font) {
                rl_tab_1.setVisibility(View.GONE);
                rl_tab_2.setVisibility(View.GONE);
                rl_tab_3.setVisibility(View.VISIBLE);
                rl_tab_4.setVisibility(View.GONE);

                rl_tab_3.removeAllViews();
                rl_tab_3.addView(mPage2);
                configTextActivity.selectTab(2, true);

                startSliderAnamation(2);
            } else if (checkId == R.id.toolbox_setting) {
                rl_tab_1.setVisibility(View.GONE);
                rl_tab_2.setVisibility(View.GONE);
                rl_tab_3.setVisibility(View.GONE);
                rl_tab_4.setVisibility(View.VISIBLE);

                rl_tab_4.removeAllViews();
                rl_tab_4.addView(mPage3);

                configTextActivity.selectTab(3, true);

                startSliderAnamation(3);
            }

        }
    };
    /**
     * Receives download events posted by the DownloadListener methods below and applies them to
     * the grid on this handler's looper. Codes: 3 for failure, 4 for finished, 5 for progress.
     * Each message carries the page position that download stored, which picks the grid.
     */
    private Handler myHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 3:
                    // Failure: the bean, already marked with state 6, is in the bundle. The grid
                    // is refreshed first, then a toast reports either too little storage or a bad
                    // network.
                    SiteInfoBean bean = (SiteInfoBean) msg.getData().getSerializable("item");
                    if (bean == null) {
                        break;
                    }

                    GridView gridView = mGridViews.get(bean.page_position);
                    EmojiGridAdapter emojiGridAdapter = (EmojiGridAdapter) gridView.getAdapter();
                    if (emojiGridAdapter != null) {
                        emojiGridAdapter.notifyDataSetChanged();
                    }

                    // Compares free space with the bytes still missing. With fileSize 10,000,000
                    // and downloadLength 4,000,000, at least 6,000,000 must be free, or the
                    // storage-full toast is shown and the network check is skipped.
                    if (ServiceUtils.readSdCardAvailableSpace() < bean.fileSize - bean.downloadLength) {
                        EdToast.showToast(R.string.download_sd_full_fail, -1, 0);
                        break;
                    }
                    if (!NetWorkUtils.netWorkConnection(mContext)) {
                        EdToast.showToast(R.string.network_bad, -1, 0);
                    }
                    break;
                case 4:
                    // Finished: refreshes the page's adapter and hides the cell's download button.
                    // The button is found by the "iv_down" + id tag that getView set.
                    int materialID = msg.getData().getInt
                            ("materialID");
                    int page_position = msg.getData().getInt
                            ("page_position");
                    GridView gridView_complete = mGridViews.get(page_position);
                    EmojiGridAdapter emojiGridAdapter_complete = (EmojiGridAdapter) gridView_complete.getAdapter();
                    if (emojiGridAdapter_complete != null) {
                        emojiGridAdapter_complete.notifyDataSetChanged();
                    }

                    if (gridView_complete != null) {
                        ImageView iv_down = (ImageView) gridView_complete.findViewWithTag("iv_down" + materialID);
                        if (iv_down != null) {
                            if (iv_down.getVisibility() != View.GONE) {
                                iv_down.setVisibility(View.GONE);
                            }
                        }
                    }
                    break;
                case 5:
                    // Progress: hides the download button and writes the percentage into the
                    // cell's progress text, both found by tag. A progress of 0 changes nothing.
                    int materialID_updateProcess = msg.getData().getInt
                            ("materialID");
                    int process = msg.getData().getInt
                            ("process");

                    int page_position_update = msg.getData().getInt
                            ("page_position");
                    GridView gridView_update = mGridViews.get(page_position_update);
                    if (gridView_update != null) {
                        if (process != 0) {
                            ImageView iv_down = (ImageView) gridView_update.findViewWithTag("iv_down" +
                                    materialID_updateProcess);
                            if (iv_down != null) {
                                if (iv_down.getVisibility() != View.GONE) {
                                    iv_down.setVisibility(View.GONE);
                                }
                            }
                            TextView tv_process = (TextView) gridView_update.findViewWithTag("tv_process" +
                                    materialID_updateProcess);
                            if (tv_process != null) {
                                if (tv_process.getVisibility() != View.VISIBLE) {
                                    tv_process.setVisibility(View.VISIBLE);
                                }
                                tv_process.setText(process + "%");
                            }

                        }
                    }
                    break;
            }
            // Returning false means the Handler's own handleMessage also runs after this callback.
            return false;
        }
    });

    /**
     * Lays out one category's items in its page grid and runs each item's download life cycle. It
     * reads download state from the app-wide material map and task list, keyed by the item id as a
     * string.
     */
    class EmojiGridAdapter extends BaseAdapter {
        private Dialog mAdDialog;
        private Map<String, Object> mEmojis;
        private LayoutInflater mInflater;
        private boolean isTabShowAd = false;
        private Context context;
        private int type;
        private int materialId;
        private int selectPosition = -1;
        private int selectFxId = -1;
        private int item_width;//item的宽度
        private String[] emojiArr;
        private String path_zip = "";
        private int margin_bottom;
        private int margin_top;
        private List<SimpleInf> itemList;
        private int page_position;//当前adapter的位置
        private ViewHolder holder1;

        // 点击下载后在此发起下载任务
        private Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case DOWNLOAD_STICKER_TYPE:
                        if (holder1 != null && holder1.item != null && msg.getData() != null) {
                            EdLog.i(TAG, "holder1.state" + holder1.state);
                            // A true result from download means it was accepted, so the cell is
                            // marked as downloading before the grid redraws.
                            if (download(holder1.item, holder1.item.getMaterial_name(), holder1.state,
                                    msg.getData().getInt("oldVerCode", 0))) {
                                holder1.state = 1;
                            }
                            notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        };


        /**
         * The category map must contain "type" as an Integer and "itemList" as a List of
         * SimpleInf; a missing "type" makes the unboxing throw.
         */
        public EmojiGridAdapter(Context c, Map<String, Object> emojis, int page_position) {
            this.mInflater = LayoutInflater.from(c);
            this.mEmojis = emojis;
            this.context = c;
            this.type = (Integer) emojis.get("type");
            this.page_position = page_position;
            itemList = (List<SimpleInf>) mEmojis.get("itemList");
            int margin = context.getResources().getDimensionPixelSize(R.dimen.dp_10);
            int margin_left = context.getResources().getDimensionPixelSize(R.dimen.dp_7);

            // Four cells per row, after eight outer margins and one left margin. With a 1080 px
            // app width, dp_10 = 30 px and dp_7 = 21 px: (1080 - 240 - 21) / 4 = 204 px square.
            // margin_top is then 30 + 21 - 5 = 46 px.
            item_width = (EditorApp.Companion.getApp().getWidth() - margin * 8 - margin_left) / 4;
            margin_bottom = 5;
            margin_top = margin +
                    margin_left - margin_bottom;
        }

        public Dialog getmAdDialog() {
            return mAdDialog;
        }

        /**
         * Used by init on refresh to give an existing page the new category data at the same
         * index.
         */
        public void setEmoji(Map<String, Object> emoji) {
            this.mEmojis = emoji;
            type = (Integer) emoji.get("type");
            itemList = (List<SimpleInf>) mEmojis.get("itemList");
        }

        public int getCount() {
            if (itemList != null)
                return itemList.size();
            return 0;
        }

        public Object getItem(int position) {

            return mEmojis.get("itemList");
        }

        public long getItemId(int position) {

            return position;
        }

        /**
         * Binds one cell: sizes it, loads its icon, sets its highlight and, for resource types 6
         * and 7, sets the download controls from the app's state for the item id. Views are reused
         * through the ViewHolder kept in the convertView tag.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            if (convertView == null) {
//                    itemView是父布局

                holder = new ViewHolder();
                convertView = this.mInflater.inflate(R.layout.emoji_item_subtitle, parent, false);
                holder.ll_item = (RelativeLayout) convertView.findViewById(R.id.ll_item);
                holder.image = (ImageView) convertView.findViewById(R.id.itemImage);
                holder.itemImage_circle = (ImageView) convertView.findViewById(R.id.itemImage_circle);
                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(item_width, item_width);
                imageViewParams.topMargin = margin_top;
                imageViewParams.bottomMargin = margin_bottom;
                holder.ll_item.setLayoutParams(imageViewParams);


                if (resource_type == 7) {
                    holder.image.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                holder.marker = (ImageView) convertView.findViewById(R.id.iv_marker);
                holder.text = (TextView) convertView.findViewById(R.id.itemText);
                holder.iv_down = (ImageView) convertView.findViewById(R.id.itemDown); // 下载按钮
                holder.iv_lock = (ImageView) convertView.findViewById(R.id.itemLock); // 锁
                holder.view_down_cover = convertView.findViewById(R.id.view_down_cover);
                holder.tv_process = (TextView) convertView.findViewById(R.id.tv_process); // 下载进度

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.position = position;
            holder.itemView = convertView;

            SimpleInf item = itemList.get(position);
            holder.item = item.getMaterial();

            // Tags carry the item id so the outer handler can later find this cell's views with
            // findViewWithTag when progress or completion arrives.
            holder.iv_down.setTag("iv_down" + (item.getId()));
            holder.iv_lock.setTag("iv_lock" + (item.getId()));
            holder.view_down_cover.setTag("view_down_cover" + (item.getId()));
            holder.tv_process.setTag("tv_process" + (item.getId()));

            holder.text.setTag(item);

            // downloadmethod reads the holder back from the tapped view's tag, so this must point
            // at the holder of the item now shown.
            holder.itemView.setTag(holder);

            // Only the last cell gets a 6 dp bottom text margin; the else resets it, because a
            // recycled view may have been the last cell before.
            if (position == itemList.size() - 1) {
                LinearLayout.LayoutParams textViewParams = (LayoutParams) holder.text.getLayoutParams();
                textViewParams.bottomMargin = DensityTools.dp2px(context, 6);
            } else {
                LinearLayout.LayoutParams textViewParams = (LayoutParams) holder.text.getLayoutParams();
                textViewParams.bottomMargin = 0;
            }
            // Items without a drawable load an icon from the network when editpath is a URL, as a
            // GIF if it ends in ".gif". Otherwise they load icon.png from their local folder, with
            // a fallback image. Glide is skipped once the context's activity is closing.
            if (item.drawable == 0) {
                if (NetWorkUtils.isNetworkURL(item.editpath) && !CommonUtil.isActivityClose(context)) {
                    if (item.editpath.endsWith(".gif")) {
                        Glide.with(context).asGif().load(item.editpath).into(holder.image);
                    } else {
                        Glide.with(context).load(item.editpath).into(holder.image);
                    }
                } else {
                    NetWorkUtils.display(mContext, item.path + "icon.png", holder.image,
                            R.drawable.icon__subtitle_effect_none);
                }
            } else {
                // Built-in items are drawn from their resource: as an animated GIF through Glide,
                // except position 0 (the none item in the all list), which is set directly.
                if (position > 0 && !CommonUtil.isActivityClose(context)) {
                    Glide.with(context).asGif().load(item.drawable).into(holder.image);
                } else {
                    holder.image.setImageResource(item.drawable);
                }
            }
            setUpItemEvent(holder, item);

            holder.text.setText(item.text);

            if (item.is_pro == 1) {
                holder.marker.setVisibility(View.VISIBLE);
            } else {
                holder.marker.setVisibility(View.GONE);
            }
            holder.marker.setTag(item.getId());
            // Highlights a cell whose position equals selectPosition or whose id equals the shared
            // selectMaterialId.
            if (selectPosition == position || selectMaterialId == item.id) {

                holder.ll_item.setSelected(true);
                holder.text.setSelected(true);
            } else {
                holder.ll_item.setSelected(false);
                holder.text.setSelected(false);
            }

            // Download controls show only for resource types 6 and 7 when the item is not yet
            // downloaded (isDown 1). All other cells fall to the else branch, which hides them or
            // shows a lock.
            if ((resource_type == 7 || resource_type == 6) && item.isDown == 1) {
                holder.iv_down.setVisibility(View.VISIBLE);
                holder.iv_lock.setVisibility(View.GONE);
                holder.view_down_cover.setVisibility(View.VISIBLE);
                holder.state = 0;
                int state = 0;
                Integer statetemp;
                // Download state comes from the app-wide material map under the item id as a
                // string. When there is no entry, the state stays 0, not started.
                if (EditorApp.Companion.getApp().getMaterialMap().get("" + item.getId
                        ()) != null) {
                    statetemp = EditorApp.Companion.getApp().getMaterialMap().get("" + item.getId
                            ());
                    state = (int) statetemp;
                    // A completed state whose local folder lacks config.json is treated as not
                    // started. The database record is deleted and a completed task is dropped, so
                    // the download button shows again. A path that is still a URL skips this
                    // check.
                    if ((int) statetemp == 3) {
                        if (!NetWorkUtils.isNetworkURL(item.path) && !FileUtil.isFile(item.path + "config.json")) {
                            state = 0;
                            // 状态为完成但config.json不存在时，按下载失败处理（即重新显示下载按钮）
                            EditorApp.Companion.getApp().getDownloader().downDb.delete(item.getId());
                            SiteInfoBean hasbean;

                            if ((hasbean = EditorApp.Companion.getApp().getTaskList().get("" + item.getId()))
                                    != null && hasbean.state == 3) {
                                EditorApp.Companion.getApp().getTaskList().remove("" + item.getId());
                            }
                        }
                    }
                }
                switch (state) {
                    // 未开始下载
                    case 0:

                        holder.iv_down.setVisibility(View.VISIBLE);
                        holder.view_down_cover.setVisibility(View.VISIBLE);
                        holder.tv_process.setVisibility(View.GONE);
                        holder.state = 0;
                        break;

                    case 1: // 下载中
                        // A task in state 6, set by the failure callback, shows the download
                        // button instead of progress. holder.state then keeps 0 from above,
                        // although downloadmethod resumes such a task first.
                        if (EditorApp.Companion.getApp().getTaskList().get("" + item.getId()) != null && EditorApp
                                .Companion.getApp().getTaskList().get("" + item.getId()).state == 6) {
                            EdLog.i(TAG, "taskList state=6");
                            holder.iv_down.setVisibility(View.VISIBLE);
                            holder.view_down_cover.setVisibility(View.VISIBLE);
                            holder.tv_process.setVisibility(View.GONE);
                        } else {
                            holder.state = 1;
                            holder.tv_process.setVisibility(View.VISIBLE);
                            holder.iv_down.setVisibility(View.GONE);
                            holder.view_down_cover.setVisibility(View.VISIBLE);
                            SiteInfoBean siteInfoBean = EditorApp.Companion.getApp().getTaskList().get("" + item.getId());
                            if (siteInfoBean != null) {
                                File tmpFile = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean
                                        .sFileName);
                                long downloadFileLength = 0;
                                if (tmpFile.isFile()) {
                                    downloadFileLength = tmpFile
                                            .length();
                                } else {
                                    downloadFileLength = siteInfoBean.downloadLength;
                                }
                                // Progress is computed in tenths and truncated to whole percent.
                                // With 456,789 of 1,000,000 bytes, 1000 * 0.456789 floors to 456,
                                // and 456 / 10 gives 45%.
                                float size = (float) downloadFileLength
                                        / siteInfoBean.fileSize;
                                int progress = (int) Math.floor(1000 * size) / 10;
                                holder.tv_process.setText(progress + "%");
                            } else {
                                holder.tv_process.setText("0%");
                            }
                        }
                        break;

                    case 4: // 有新版本
                        holder.state = 4;

                        break;
                    case 3://已下载
                        holder.state = 3;
                        holder.iv_down.setVisibility(View.GONE);
                        holder.view_down_cover.setVisibility(View.GONE);
                        holder.tv_process.setVisibility(View.GONE);
                        // Marks the item as downloaded in the shared list and sets the click
                        // listener again, which now takes the non-download branch and applies
                        // the item.
                        item.isDown = 0;
                        itemList.get(position).isDown = 0;
                        setUpItemEvent(holder, item);
                        break;
                    case 2: // 暂停
                        EdLog.i(TAG, "case1   View.GONE holder.state = 2  itemposition为" + position);
                        holder.state = 2;
                        holder.iv_down.setVisibility(View.GONE);
                        holder.view_down_cover.setVisibility(View.GONE);
                        holder.tv_process.setVisibility(View.VISIBLE);
                        break;

                    case 5: // error
                        holder.state = 5;
                        holder.iv_down.setVisibility(View.VISIBLE);
                        holder.view_down_cover.setVisibility(View.VISIBLE);
                        holder.tv_process.setVisibility(View.GONE);
                        break;

                    default:
                        EdLog.i(TAG, "default  View.GONE    holder.state = 3    itemposition为" + position);

                        holder.state = 3;
                        holder.iv_down.setVisibility(View.VISIBLE);
                        holder.view_down_cover.setVisibility(View.VISIBLE);
                        holder.tv_process.setVisibility(View.GONE);
                        break;
                }
            } else {
                if (resource_type == 0 && item.isLock == 1) {
                    holder.view_down_cover.setVisibility(View.GONE);
                    holder.iv_down.setVisibility(View.GONE);
                    holder.iv_lock.setVisibility(View.VISIBLE);
                    holder.tv_process.setVisibility(View.GONE);
                } else {
                    holder.iv_down.setVisibility(View.GONE);
                    holder.iv_lock.setVisibility(View.GONE);
                    holder.view_down_cover.setVisibility(View.GONE);
                    holder.tv_process.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        /**
         * Despite its parameter name, it stores a material id on the outer view. Values of 0 or
         * less become 0, which highlights the none item. Only this adapter redraws, so
         * setSelectEffect refreshes neighbouring pages itself.
         */
        public void toogleSelectPosition(int selectMaterialId) {
            if (selectMaterialId > 0) {
                EmojiViewSubtitle.this.selectMaterialId = selectMaterialId;
            } else {
                EmojiViewSubtitle.this.selectMaterialId = 0;
            }
            notifyDataSetChanged();
        }

        /**
         * isDown is read when the tap happens, not when the listener is set. After case 3 in
         * getView clears it, the same listener passes taps to the caller instead of downloading.
         */
        public void setUpItemEvent(final ViewHolder holder, final SimpleInf item) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if ((resource_type == 7 || resource_type == 6) && item.isDown == 1) {
                        downloadmethod(v, item);
                    } else {
                        itemClickListener.onClick(v);
                    }

                }
            });
        }

        /**
         * Chooses the action by the cell's stored state. A failed task (state 6) is resumed. State
         * 0 starts a download, and state 4 downloads a new version with the old version code.
         * State 1 only redraws, and state 5 re-queues the saved task. Each start or resume first
         * checks the network and shows the bad-network toast otherwise.
         */
        private void downloadmethod(View v, SimpleInf item) {
            holder1 = (ViewHolder) v.getTag();
            if (holder1 == null || holder1.item == null) {
                return;
            }
            // Both download resource types take the zip URL from the cell's Material. download
            // reads it from path_zip for type 7 and rereads the Material for type 6.
            if (resource_type == 7) {
                path_zip = holder1.item.getDown_zip_url();
            } else if (resource_type == 6) {
                path_zip = holder1.item.getDown_zip_url();
            }
            if (EditorApp.Companion.getApp().getTaskList().get("" + holder1.item.getId()) != null) {
                EdLog.i(TAG, "EditorApp.Companion.getApp().getTaskList().get(holder1.item.getId())" +
                        ".state" + EditorApp.Companion.getApp()
                        .getTaskList().get("" + holder1.item.getId()).state);
            }
            // Resumes a task the failure callback left in state 6, unless the cell is already
            // downloaded. The material map is set back to 1 so getView shows progress, and the
            // saved bean is re-queued.
            if ((EditorApp.Companion.getApp().getTaskList().get("" + holder1.item.getId()) != null) && (EditorApp
                    .Companion.getApp().getTaskList().get("" + holder1.item.getId()).state == 6) &&
                    (holder1.state != 3)) {
                EdLog.i(TAG, "holder1.item.getId()" + holder1.item.getId());
                EdLog.i(TAG, "holder1.state" + holder1.state);
                EdLog.i(TAG, "state == 6");
                if (NetWorkUtils.netWorkConnection(mContext)) {
                    SiteInfoBean saveBean = EditorApp
                            .Companion.getApp().getTaskList().get("" + holder1.item.getId());
                    EditorApp.Companion.getApp().getMaterialMap().put(saveBean.materialID, 1);
                    DownloadUtils.addDownloadTask(saveBean, mContext);
                    holder1.state = 1;
                    // The bean's progress is divided by 10 for display, so a progress value of 455
                    // shows as 45%.
                    holder1.tv_process.setText(saveBean.getProgress() / 10 + "%");
                    holder1.iv_down.setVisibility(View.GONE);
                    holder1.view_down_cover.setVisibility(View.VISIBLE);
                } else {
                    EdToast.showToast(R.string.network_bad, -1, 0);
                }
            } else if (holder1.state == 0) {
                if (NetWorkUtils.netWorkConnection(mContext)) {
                    if (holder1.item == null) {
                        return;
                    }
                    if (myHandler == null) {
                        return;
                    }
                    holder1.iv_down.setVisibility(View.GONE);
                    holder1.view_down_cover.setVisibility(View.VISIBLE);
                    holder1.tv_process.setVisibility(View.VISIBLE);
                    holder1.tv_process.setText("0%");
                    Message message = Message
                            .obtain();
                    message.what = DOWNLOAD_STICKER_TYPE;
                    Bundle bundle = new Bundle();
                    bundle.putInt("oldVerCode", 0);
                    message.setData(bundle);
                    myHandler.sendMessage(message);

                } else {
                    EdToast.showToast(R.string.network_bad, -1, 0);
                }
            } else if (holder1.state == 4) {
                if (NetWorkUtils.netWorkConnection(mContext)) {
                    if (holder1.item == null) {
                        return;
                    }

                    holder1.iv_down.setVisibility(View.GONE);
                    holder1.view_down_cover.setVisibility(View.VISIBLE);
                    holder1.tv_process.setVisibility(View.VISIBLE);
                    holder1.tv_process.setText("0%");
                    EdLog.i(TAG, "holder1.item.getId()" + holder1.item.getId());

                    SiteInfoBean siteInfoBean_query = EditorApp.Companion.getApp().getDownloader
                            ().downDb
                            .query(holder1.item.getId());
                    int oldVerCode_trans = 0;
                    if (siteInfoBean_query != null)
                        oldVerCode_trans = siteInfoBean_query.materialVerCode;

                    if (myHandler != null) {
                        Message message = Message.obtain();
                        message.what = DOWNLOAD_STICKER_TYPE;
                        Bundle bundle = new Bundle();
                        bundle.putInt("oldVerCode", oldVerCode_trans);
                        message.setData(bundle);
                        myHandler.sendMessage(message);
                    }
                } else {
                    EdToast.showToast(R.string.network_bad, -1, 0);
                }
            } else if (holder1.state == 1) {
                notifyDataSetChanged();
            } else if (holder1.state == 5) {
                if (NetWorkUtils.netWorkConnection(mContext)) {
                    if (EditorApp.Companion.getApp().getTaskList().get("" + holder1.item.getId()) != null) {
                        holder1.state = 1;
                        SiteInfoBean saveBean = EditorApp
                                .Companion.getApp().getTaskList().get("" + holder1.item.getId());
                        holder1.tv_process.setVisibility(View.VISIBLE);
                        holder1.tv_process.setText(saveBean.getProgress() / 10 + "%");
                        holder1.iv_down.setVisibility(View.VISIBLE);
                        holder1.view_down_cover.setVisibility(View.GONE);
                        EditorApp.Companion.getApp().getMaterialMap().put("" + holder1.item.getId(), 1);
                        SiteInfoBean siteInfoBean = EditorApp.Companion.getApp().getTaskList().get("" +
                                holder1.item.getId());
                        DownloadUtils.addDownloadTask(siteInfoBean, mContext);
                        notifyDataSetChanged();
                    }
                } else {
                    EdToast.showToast(R.string.network_bad, -1, 0);
                }
            }
        }


        /**
         * Registers this view as the app's download listener, so progress and finish events reach
         * the outer handler. It builds a SiteInfoBean from the Material and hands it to
         * DownloadUtils. The bean is marked "supdate" when the state is 4.
         */
        private boolean download(Material info, String materialname, int state, int oldVerCode) {
            EditorApp.Companion.getApp().setDownloadlistener(EmojiViewSubtitle.this);
            String itemurl = path_zip;
            String savePath = VidFileManager.getFxSoundDir();
            if (resource_type == 7) {
                savePath = VidFileManager.getFxSoundDir();
            } else if (resource_type == 6) {
                itemurl = info.getDown_zip_url();
                savePath = VidFileManager.getSubtitleStyleDir();
            }
            SiteInfoBean downloadbean;
            downloadbean = new SiteInfoBean(0, "", itemurl, savePath, "" + info
                    .getId(),
                    0, materialname, info.getMaterial_icon(), "" + info.getId(),
                    info.music_id, info.getMaterial_type(), oldVerCode, info.getVer_code(),
                    info.getPrice(),
                    info.getMaterial_paper(), "", info.getMaterial_detail(), info.getPub_time(), info
                    .getIs_new(),
                    info.getMaterial_pic(), info.getMaterial_sort(), info.getMusic_timeStamp(), "[]",
                    info.getFile_size(), state, "", "", 1, null, null, null, state == 4 ? "supdate" : "");

            // page_position travels with the bean so callbacks can tell the outer handler which
            // grid to update.
            downloadbean.page_position = page_position;

            downloadbean.type_id = info.getType_id();
            downloadbean.setEdit_icon(info.getEdit_icon());
            String[] msg = DownloadUtils.download(downloadbean, mContext);
            // Only a second result element equal to "0" counts as accepted; any other value,
            // including null, returns false.
            if (msg[1] != null && msg[1].equals("0")) {
                return true;
            }

            return false;
        }

    }

    /**
     * Progress callback: converts the bean's progress to whole percent and posts it as message 5
     * with the material id and page. materialID must be a numeric string, or parseInt throws.
     */
    @Override
    public void updateProcess(Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null) {
            return;
        }
        if (myHandler == null) {
            return;
        }
        int process = bean.getProgress() / 10;
        Message message = myHandler.obtainMessage();
        message.getData().putInt("materialID", Integer.parseInt(bean
                .materialID));
        message.getData().putInt("process", process);
        message.getData().putInt("page_position", bean.page_position);
        message.what = 5;
        myHandler.sendMessage(message);
    }


    /**
     * Failure callback: marks the bean with state 6, which getView and downloadmethod treat as
     * resumable, then posts it as message 3 for the toast and redraw.
     */
    @Override
    public synchronized void updateProcess(Exception e, String msg, Object object) {
        SiteInfoBean bean = (SiteInfoBean) object;
        if (bean == null) {
            return;
        }
        if (myHandler == null) {
            return;
        }
        bean.state = 6;

        Bundle data = new Bundle();
        data.putString("msg", msg);
        data.putSerializable("item", bean);
        Message message = Message.obtain();
        message.setData(data);
        message.what = 3;
        myHandler.sendMessage(message);
    }


    /**
     * Finish callback: resets downloadLength and posts message 4, so the cell's download button is
     * hidden. bean must not be null and its materialID must be numeric.
     */
    @Override
    public void updateFinish(Object object) {
        if (myHandler == null) {
            return;
        }
        SiteInfoBean bean = (SiteInfoBean) object;
        bean.downloadLength = 0;
        Bundle data = new Bundle();
        data.putInt("materialID", Integer.parseInt(bean
                .materialID));
        data.putInt("page_position", bean.page_position);
        Message message = Message.obtain();
        message.setData(data);
        message.what = 4;
        myHandler.sendMessage(message);
    }

    /**
     * Highlights materialId on the page last selected, then redraws the pages on either side. The
     * selection is shared across adapters, and ViewPager keeps neighbouring pages built, so stale
     * highlights could show there.
     */
    public void setSelectEffect(int materialId) {
//        materialId传入的materialId
        if (item_position < mGridViews.size()) {
            GridView gridView = mGridViews.get(item_position);
            EmojiGridAdapter adapter = (EmojiGridAdapter) gridView
                    .getAdapter();
            adapter.toogleSelectPosition(materialId);
            if ((item_position - 1) >= 0 && (item_position - 1) < mGridViews.size()) {
                GridView gridView_before = mGridViews.get(item_position - 1);
                EmojiGridAdapter adapter_before = (EmojiGridAdapter) gridView_before
                        .getAdapter();
                adapter_before.notifyDataSetChanged();
            }
            if ((item_position + 1) > 0 && (item_position + 1) < mGridViews.size()) {
                GridView gridView_after = mGridViews.get(item_position + 1);
                EmojiGridAdapter adapter_after = (EmojiGridAdapter) gridView_after
                        .getAdapter();
                adapter_after.notifyDataSetChanged();
            }
        }

    }

    /**
     * Index of the current page, set by onPageSelected. It is 0 until the first page change.
     */
    private int item_position;
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

        // Records the page for setSelectEffect, saves it as the last tab so init and selectTab
        // restore it, and scrolls the tab row so the matching tab is visible and highlighted.
        public void onPageSelected(final int item) {
            EmojiViewSubtitle.this.item_position = item;
            EmojiPref.setLastSubtitleTab(item);

            EmojiViewSubtitle.this.mTabs.smoothScrollToPosition(item);
            EmojiViewSubtitle.this.adapter_sticker_top.toogleSelectPosition(item);
        }

        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Drops pending download messages once the view leaves the window, so none of them touches
     * grids that are no longer shown.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
        }
    }

}
