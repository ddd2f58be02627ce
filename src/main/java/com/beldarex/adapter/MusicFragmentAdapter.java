/*
 * Shows a list of music materials in a RecyclerView and lets each row be previewed through
 * PlayService, downloaded, paused or resumed, and added to MusicActivity. Row taps store the
 * tapped row in shared fields (viewHolder for downloads, listenHolder for playback), and handler
 * messages read those fields later, so a tap must come before the message it causes. Download
 * callbacks and player events arrive through the DownloadListener and OnPlayerEventListener
 * methods. They are turned into numbered messages on a main-looper handler, which updates rows
 * found by their string tags. Tracks with music_type 5 first fetch a MusicEntity through
 * HFMusicControl, and the answer comes back on a second handler that starts either a download or
 * playback.
 */
package com.beldarex.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.EditorApp;
import com.beldarex.activity.MusicActivity;
import com.beldarex.gsonentity.ItemsStationsEntity;
import com.beldarex.gsonentity.Material;
import com.beldarex.gsonentity.MusicEntity;
import com.beldarex.gsonentity.MusicInfoBean;
import com.beldarex.gsonentity.SiteInfoBean;
import com.beldarex.manager.VidFileManager;
import com.beldarex.materialdownload.DownloadListener;
import com.beldarex.materialdownload.ServiceUtils;
import com.beldarex.music.OnPlayerEventListener;
import com.beldarex.music.PlayService;
import com.beldarex.tool.EdToast;
import com.beldarex.tool.music.ATDownloadMusicInfoUtils;
import com.beldarex.tool.music.ATDownloadUtils;
import com.beldarex.tool.music.HFMusicControl;
import com.beldarex.utils.DownloadUtils;
import com.beldarex.utils.NetWorkUtils;
import com.beldarex.view.CircleProgressBar;
import com.lornelio.colorpicker.R;
import com.obsavel.libenjoyvideoeditor.util.SystemUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Row state codes used throughout are 0 not downloaded, 1 downloading, 2 purchased, 3 downloaded
 * and playable from disk, 4 needs update and 5 paused. setStatus assigns them from the global
 * material map, and download(View), play(View) and the seek handler branch on them.
 */
public class MusicFragmentAdapter extends RecyclerView.Adapter<MusicFragmentAdapter.MusicViewHolder> implements DownloadListener, OnPlayerEventListener {

    private final Activity activity;
    private final String musicCategoryName;
    private final String tagName;
    private final RecyclerView recyclerView;
    /**
     * Row whose download control was tapped most recently. download(View) sets it, and both
     * message 1 on myHandler and message 2 on hfHandler act on it. A second tap before those
     * messages run redirects them to the newer row.
     */
    private MusicViewHolder viewHolder;
    private static final String AudioFormat = "mp3";
    private static final String AudioRate = "320";
    /**
     * Row last tapped for playback. play(View) sets it before asking for an online link, and
     * hfHandler message 3 reads its state and item to choose between the local file and the
     * streaming URL.
     */
    private MusicViewHolder listenHolder;
    /**
     * Cached playback info for the last fetched music_type 5 track. play() and the seek handler
     * reuse it only while its itemID matches the tapped item and the current time has not passed
     * its expiresTime; otherwise they request a fresh link.
     */
    private MusicInfoBean hfMusicInfoBean;
    private Dialog mAdDialog;
    /**
     * Receives HFMusicControl results: what 2 starts an online-track download for viewHolder, and
     * what 3 starts playback for listenHolder. It is built with the no-argument Handler
     * constructor, so it runs on the looper of the thread that creates the adapter.
     */
    private Handler hfHandler;

    public Dialog getAdDialog() {
        return mAdDialog;
    }

    /**
     * Main-looper handler that turns listener callbacks into row updates. The codes are 1 start a
     * catalog download, 3 download failure, 4 download finished, 5 download progress, 6 buffering,
     * 7 playback progress, and 8 and 9 playback ended or paused. Posting here keeps all view
     * changes on the main thread, whatever thread the callback came from.
     */
    private final Handler myHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // Starts the download for the row last tapped. Only when DownloadUtils accepts
                    // it does the row swap its download icon for an empty progress circle, so a
                    // refused start leaves the row unchanged.
                    if (download(viewHolder.item, viewHolder.state, msg.getData().getInt("oldVerCode", 0))) {
                        viewHolder.state = 1;
                        viewHolder.ivDownload.setVisibility(View.GONE);
                        viewHolder.progressPieView.setVisibility(View.VISIBLE);
                        viewHolder.ivAdd.setVisibility(View.GONE);
                        viewHolder.progressPieView.setProgress(0);
                    }
                    break;
                case 3:
                    // Failure path. An online track is checked against its full file size, and a
                    // catalog item against the bytes still missing (fileSize minus
                    // downloadLength). Too little space shows a toast and returns before the
                    // redraw.
                    if (msg.getData().getBoolean("fromAtMusic")) {
                        ItemsStationsEntity bean = (ItemsStationsEntity) msg.getData().getSerializable("item");
                        if (bean == null) {
                            return;
                        }
                        if (ServiceUtils.readSdCardAvailableSpace() < bean.getMusicEntity().getFileSize()) {
                            EdToast.showToast(R.string.download_sd_full_fail, -1, 0);
                            return;
                        }
                        // A lost connection only shows a toast. The code then falls through to the
                        // redraw, so setStatus repaints the row from the task data that
                        // updateProcess marked as failed.
                        if (!NetWorkUtils.netWorkConnection(activity)) {
                            EdToast.showToast(R.string.network_bad, -1, 0);
                        }
                    } else {
                        SiteInfoBean bean = (SiteInfoBean) msg.getData().getSerializable("item");
                        if (bean == null) {
                            return;
                        }
                        if (ServiceUtils.readSdCardAvailableSpace() < (bean.fileSize - bean.downloadLength)) {
                            EdToast.showToast(R.string.download_sd_full_fail, -1, 0);
                            return;
                        }
                        if (!NetWorkUtils.netWorkConnection(activity)) {
                            EdToast.showToast(R.string.network_bad, -1, 0);
                        }
                    }

                    notifyDataSetChanged();
                    break;
                case 4:
                    String materialID;
                    // An online track that finished is stored with state 3 and appended to the
                    // saved download list. getAtMusicDownState later reads that list to show the
                    // row as downloaded.
                    if (msg.getData().getBoolean("fromAtMusic")) {
                        materialID = msg.getData().getString("materialID");
                        ItemsStationsEntity itemEntity = (ItemsStationsEntity) msg.getData().getSerializable("itembean");
                        List<ItemsStationsEntity> downLoadMaterialLists;
                        if (getDownLoadAtMusicData() == null) {
                            downLoadMaterialLists = new ArrayList<>();
                        } else {
                            downLoadMaterialLists = getDownLoadAtMusicData();
                        }
                        if (itemEntity != null) {
                            if (downLoadMaterialLists == null) {
                                downLoadMaterialLists = new ArrayList<>();
                            }
                            itemEntity.state = 3;
                            downLoadMaterialLists.add(itemEntity);
                            setDownLoadAtMusicData(activity, downLoadMaterialLists);

                        }
                    } else {
                        materialID = String.valueOf(msg.getData().getString("materialID"));
                    }

                    // A full redraw lets setStatus recompute every row, including the one that
                    // just finished.
                    notifyDataSetChanged();
                    break;
                case 5:
                    // Progress update. The value arrives already divided by 10 in updateProcess
                    // and is capped at 100 here; a value of 0 leaves the circle untouched.
                    if (recyclerView == null) {
                        return;
                    }
                    String materialId = String.valueOf(msg.getData().getString("materialID"));
                    int process = msg.getData().getInt("process");
                    if (process > 100) {
                        process = 100;
                    }
                    if (process == 0) {
                        return;
                    }

                    // Finds the circle through the "process" plus id tag that setStatus wrote. If
                    // no on-screen row carries that tag, the update is skipped.
                    CircleProgressBar circleProgressBar = recyclerView.findViewWithTag("process" + materialId);
                    if (circleProgressBar != null) {
                        circleProgressBar.setProgress(process);
                    }

                    break;
                case 6:
                case 7: {
                    // Buffering (6) and playback progress (7) carry only the MusicInfoBean, so
                    // updateProgress locates the row from its itemID or material id and is given 0
                    // as the fallback id.
                    MusicInfoBean musicInfoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    updateProgress(msg.what, musicInfoBean, 0);
                }
                break;
                case 8:
                case 9: {
                    // a pause message carries no material id, so it falls back to 0
                    int material_id = msg.getData().getInt("material_id");
                    MusicInfoBean musicInfoBean = (MusicInfoBean) msg.getData().getSerializable("musicInfoBean");
                    updateProgress(msg.what, musicInfoBean, material_id);
                }
                break;
                default:
                    break;
            }
        }

    };
    private List<Material> materialLst;

    /**
     * tagName and musicCategoryName go into every SiteInfoBean built by download(Material, int,
     * int). recyclerView is used only to find rows by tag; when it is null, progress and playback
     * updates are dropped.
     */
    public MusicFragmentAdapter(Activity activity, String tagName, String musicCategoryName, RecyclerView recyclerView) {
        this.activity = activity;
        this.tagName = tagName;
        this.musicCategoryName = musicCategoryName;
        this.recyclerView = recyclerView;
        materialLst = new ArrayList<>();
        hfHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The MusicEntity is read before the switch. It stays null when the message has no
                // bundle or the key is absent.
                Bundle mBundle = msg.getData();
                MusicEntity musicEntity = null;
                if (mBundle != null) {
                    musicEntity = (MusicEntity) mBundle.getSerializable("musicEntity");
                }
                super.handleMessage(msg);
                switch (msg.what) {
                    case 2:
                        try {
                            // Builds the entity handed to ATDownloadUtils, which reports back
                            // through this adapter's DownloadListener methods. A successful start
                            // shows an empty progress circle on viewHolder's row.
                            ItemsStationsEntity  itemsStationsEntity = new ItemsStationsEntity();
                            itemsStationsEntity.setItemID(viewHolder.item.getItem_id());
                            // Saved where play() looks for a downloaded online track.
                            itemsStationsEntity.materialPath = VidFileManager.getKaDianMusicPath(viewHolder.item.getItem_id());
                            itemsStationsEntity.setMusicEntity(musicEntity);
                            if (downAtMusic(itemsStationsEntity)) {
                                viewHolder.state = 1;
                                viewHolder.ivDownload.setVisibility(View.GONE);
                                viewHolder.progressPieView.setVisibility(View.VISIBLE);
                                viewHolder.ivAdd.setVisibility(View.GONE);
                                viewHolder.progressPieView.setProgress(0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    case 3: {
                        Intent taskIntent = new Intent();
                        taskIntent.setClass(activity, PlayService.class);
                        if (listenHolder.state == 3) {// 判断是否有下载
                            // A downloaded track plays from the local path, with the online flag
                            // false and no audition window.
                            if (musicEntity == null) return;
                            hfMusicInfoBean = new MusicInfoBean((int) musicEntity.getMusicEntityTime(), false,
                                    VidFileManager.getKaDianMusicPath(listenHolder.item.getItem_id()), 0, 0, 0, listenHolder.item.getItem_id(), false,listenHolder.item.getCategoryID());
                        } else {
                            // Audition window length. With begin 30 and end 90 the total is 60,
                            // which is positive, so ismusicTimeChange is true; equal or reversed
                            // bounds give 0 or less and false.
                            int totaltime = musicEntity.getAuditionEnd() - musicEntity.getAuditionBegin();
                            boolean ismusicTimeChange;
                            if (totaltime > 0) {
                                ismusicTimeChange = true;
                            } else {
                                ismusicTimeChange = false;
                            }
                            hfMusicInfoBean = new MusicInfoBean((int) musicEntity.getMusicEntityTime(), true,
                                    musicEntity.getUrl(), 0, 0, 0, listenHolder.item.getItem_id(), ismusicTimeChange, musicEntity.getAuditionBegin(), musicEntity.getAuditionEnd(), totaltime,listenHolder.item.getCategoryID());
                            // The same time value is kept as expiresTime. play() and the seek
                            // handler compare it with System.currentTimeMillis() to decide whether
                            // this cached link can be reused.
                            hfMusicInfoBean.expiresTime = musicEntity.getMusicEntityTime();
                        }

                        taskIntent.putExtra("musicInfoBean", hfMusicInfoBean);
                        taskIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY");
                        taskIntent.putExtra("isItemClick", false);
                        activity.startService(taskIntent);

                        break;
                    }
                }
            }
        };
    }

    /**
     * Null or empty input is ignored. The list is only redrawn when notify is true.
     */
    public void setList(ArrayList<Material> materialLst, boolean notify) {
        if (materialLst != null && materialLst.size() > 0) {
            this.materialLst.addAll(materialLst);
            if (notify) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Appends the given list and always redraws; a null argument is ignored. Unlike setList, an
     * empty list still triggers a redraw.
     */
    public void addAll(ArrayList<Material> materialLst) {
        if (materialLst == null) {
            return;
        }
        if (this.materialLst == null) {
            this.materialLst = materialLst;
            notifyDataSetChanged();
            return;
        }
        this.materialLst.addAll(materialLst);
        notifyDataSetChanged();
    }

    /**
     * Empties the list without notifying the RecyclerView, so rows already on screen stay until a
     * later notify call.
     */
    public void clear() {
        this.materialLst.clear();
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MusicViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_single_music, parent, false));
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        // Every bind attaches fresh listeners. The click handlers read the row from the view tags
        // that setStatus sets, so setStatus has to run first.
        final Material item = materialLst.get(position);
        setStatus(holder, position, item);
        holder.ivMusic.setOnClickListener(this::play);
        holder.ivPlay.setOnClickListener(this::play);
        holder.tvMusicName.setOnClickListener(this::play);
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The bar's progress value is passed as the start progress of a seek request to
                // PlayService.
                int percent = seekBar.getProgress();
                Intent taskIntent = new Intent(activity, PlayService.class);

                // The downloaded check reads listenHolder, the row last tapped for play, while the
                // path comes from this row's item. Unlike play(), a material_type of 4 takes
                // precedence over music_type 5 here.
                if (listenHolder != null && listenHolder.state == 3) { // 判断是否有下载
                    String musicPath;
                    if (item.getMaterial_type() == 4) {
                        musicPath = item.getMusicAudioPath();
                    } else if (item.getMusic_type() == 5) {
                        musicPath = VidFileManager.getKaDianMusicPath(listenHolder.item.getItem_id());
                    } else {
                        musicPath = item.getMusicPath();
                    }

                    if (TextUtils.isEmpty(musicPath)) {
                        return;
                    }

                    MusicInfoBean musicInfoBean = new MusicInfoBean(item.getId(), false, musicPath,
                            percent, 0, 0);
                    musicInfoBean.setItemID(item.getItem_id());
                    taskIntent.putExtra("musicInfoBean", musicInfoBean);

                } else {
                    // Online tracks reuse hfMusicInfoBean only when it belongs to this item and
                    // has not expired, and its music_progress is overwritten with the seek value.
                    // Otherwise a new link is requested and this seek is dropped.
                    if (item.getMusic_type() == 5) {
                        if (hfMusicInfoBean == null || hfMusicInfoBean.itemID == null ||
                                !hfMusicInfoBean.itemID.equals(item.getItem_id()) ||
                                System.currentTimeMillis() > hfMusicInfoBean.expiresTime) {
                            //请求链接
                            checkOnlineMusic(item, false);
                            return;
                        } else {
                            hfMusicInfoBean.music_progress = percent;
                            taskIntent.putExtra("musicInfoBean", hfMusicInfoBean);
                        }
                    } else {
                        // Other rows that are not downloaded are sent with the online flag true
                        // and the material_pic value as the path.
                        MusicInfoBean musicInfoBean = new MusicInfoBean(item.getId(), true, item.getMaterial_pic(),
                                percent, 0, 0);
                        taskIntent.putExtra("musicInfoBean", musicInfoBean);
                    }

                }

                taskIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_SEEK");
                activity.startService(taskIntent);
            }
        });

        // ivDownload and progressPieView share one handler. download(View) tells them apart by
        // view id because each stores the holder under a different tag.
        holder.ivDownload.setOnClickListener(this::download);
        holder.progressPieView.setOnClickListener(this::download);
        holder.ivAdd.setOnClickListener(this::add);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return materialLst == null ? 0 : materialLst.size();
    }

    private void setStatus(MusicViewHolder holder, int position, Material item) {
        if (item == null) {
            return;
        }
        // Every field of the row is reset on each bind because holders are recycled. The material
        // map is looked up by the item id as a string, and a missing entry counts as 0.
        NetWorkUtils.display(activity, item.getMaterial_icon(), holder.ivMusic, R.drawable.ic_localmusic_default);
        holder.tvMusicName.setText(item.getMaterial_name());
        holder.ivVip.setVisibility(item.getIs_pro() == 1 ? View.VISIBLE : View.GONE);

        holder.state = 0;
        Integer s = EditorApp.Companion.getApp().getMaterialMap().get(item.getId() + "");
        if (s == null) {
            s = 0;
        }

        // For music_type 5 items, getAtMusicDownState replaces the map value with one based on the
        // saved online download list.
        switch (getAtMusicDownState(item, s)) {
            case ServiceUtils.STATE_NOT_DOWNLOADED://未下载
                holder.state = 0;
                holder.ivDownload.setVisibility(View.VISIBLE);
                holder.ivDownload.setImageResource(R.drawable.ic_music_download);
                holder.progressPieView.setVisibility(View.GONE);
                holder.ivAdd.setVisibility(View.GONE);
                break;
            case ServiceUtils.STATE_DOWNLOADING://下载中
                // A task marked 6, which updateProcess sets on failure, is shown as paused with
                // row state 5, so the next tap resumes it through download(View).
                SiteInfoBean siteInfoBean = EditorApp.Companion.getApp().getTaskList().get(item.getId() + "");
                if (siteInfoBean != null && siteInfoBean.state == 6) {
                    holder.state = 5;
                    holder.ivDownload.setVisibility(View.VISIBLE);
                    holder.ivDownload.setImageResource(R.drawable.btn_material_download_stop);
                    holder.progressPieView.setVisibility(View.GONE);
                    holder.ivAdd.setVisibility(View.GONE);
                } else {
                    holder.state = 1;
                    holder.ivDownload.setVisibility(View.GONE);
                    holder.progressPieView.setVisibility(View.VISIBLE);
                    holder.ivAdd.setVisibility(View.GONE);
                    siteInfoBean = EditorApp.Companion.getApp().getTaskList().get(item.getId() + "");
                    if (siteInfoBean == null || siteInfoBean.fileSize == 0) {
                        holder.progressPieView.setProgress(0);

                    } else {
                        long downloadFileLength;
                        // Uses the size of the partial file on disk when it exists, and otherwise
                        // the stored downloadLength.
                        File tmpFile = new File(siteInfoBean.sFilePath + File.separator + siteInfoBean.sFileName);
                        if (tmpFile.isFile()) {
                            downloadFileLength = tmpFile.length();
                        } else {
                            downloadFileLength = siteInfoBean.downloadLength;
                        }
                        // Gives a whole-number percent, rounded down. For example, 456,700 of
                        // 1,000,000 bytes gives 0.4567, whose floor times 1000 is 456, and 456 /
                        // 10 in integer math is 45.
                        float size = (float) downloadFileLength / siteInfoBean.fileSize;
                        int progress = (int) Math.floor(size * 1000) / 10;
                        holder.progressPieView.setProgress(progress);
                    }
                }
                break;
            case 2://已购
                holder.state = 2;
                holder.ivDownload.setVisibility(View.GONE);
                holder.progressPieView.setVisibility(View.GONE);
                holder.ivAdd.setVisibility(View.VISIBLE);
                break;
            case ServiceUtils.STATE_DOWNLOADED://下载完成待播放
                holder.state = 3;
                holder.ivDownload.setVisibility(View.GONE);
                holder.progressPieView.setVisibility(View.GONE);
                holder.ivAdd.setVisibility(View.VISIBLE);
                break;
            case ServiceUtils.STATE_NEED_UPDATE://需要更新
                holder.state = 4;
                holder.ivDownload.setVisibility(View.VISIBLE);
                holder.ivDownload.setImageResource(R.drawable.ic_music_download);
                holder.progressPieView.setVisibility(View.GONE);
                holder.ivAdd.setVisibility(View.GONE);
                break;
            case ServiceUtils.STATE_PAUSED://暂停下载
                holder.state = 5;
                holder.ivDownload.setVisibility(View.VISIBLE);
                holder.ivDownload.setImageResource(R.drawable.btn_material_download_stop);
                holder.progressPieView.setVisibility(View.GONE);
                holder.ivAdd.setVisibility(View.GONE);
                break;
            // Any other stored value is shown as downloaded and ready to add.
            default:
                holder.state = 3;
                holder.ivDownload.setVisibility(View.GONE);
                holder.progressPieView.setVisibility(View.GONE);
                holder.ivAdd.setVisibility(View.VISIBLE);
                break;
        }

        // Rows of music_type 5 are tagged by item_id and others by numeric id. updateProgress and
        // message 5 build the same "layout" and "process" strings, from MusicInfoBean.itemID or
        // getMaterialID() and from the download bean ids, so both schemes have to agree.
        holder.position = position;
        holder.item = item;
        if (item.getMusic_type() == 5) {
            holder.layout.setTag("layout" + item.getItem_id());
            holder.progressPieView.setTag("process" + item.getItem_id());
        } else {
            holder.layout.setTag("layout" + item.getId());
            holder.progressPieView.setTag("process" + item.getId());
        }
        holder.ivMusic.setTag(holder);
        holder.ivPlay.setTag(holder);
        holder.tvMusicName.setTag(holder);
        holder.ivDownload.setTag(holder);
        // progressPieView's plain tag already holds the "process" lookup string, so the holder
        // goes under R.id.tagid instead. ivAdd stores the Material itself under that key for
        // add().
        holder.progressPieView.setTag(R.id.tagid, holder);
        holder.ivAdd.setTag(R.id.tagid, item);
    }

    private void play(View v) {
        // The row toggles between playing and stopped visuals before any early return. The visuals
        // therefore change even when no play request is sent, for example while an online link is
        // still being fetched.
        listenHolder = (MusicViewHolder) v.getTag();
        Material item = listenHolder.item;
        AnimationDrawable animationDrawable = (AnimationDrawable) listenHolder.ivPlay.getDrawable();
        if (listenHolder.ivPlay.getVisibility() == View.GONE) {
            listenHolder.ivPlay.setVisibility(View.VISIBLE);
            listenHolder.seekBar.setVisibility(View.VISIBLE);
            listenHolder.tvTime.setVisibility(View.VISIBLE);
            animationDrawable.start();
        } else {
            listenHolder.ivPlay.setVisibility(View.GONE);
            listenHolder.seekBar.setVisibility(View.GONE);
            listenHolder.tvTime.setVisibility(View.GONE);
            animationDrawable.stop();
            //播放完毕后注意需要重置SeekBar
            listenHolder.seekBar.setProgress(0);
        }

        Intent taskIntent = new Intent(activity, PlayService.class);
        // A downloaded row plays from disk. The path is the audio path for material_type 4 and the
        // music path otherwise, and for music_type 5 the file saved by hfHandler's download
        // overrides both.
        if (listenHolder.state == 3) { // 判断是否有下载
            String musicPath;
            if (item.getMaterial_type() == 4) {
                musicPath = item.getMusicAudioPath();
            } else {
                musicPath = item.getMusicPath();
            }
            if (item.getMusic_type() == 5) {
                musicPath = VidFileManager.getKaDianMusicPath(listenHolder.item.getItem_id());
            }

            if (TextUtils.isEmpty(musicPath)) {
                return;
            }

            MusicInfoBean musicInfoBean = new MusicInfoBean(item.getId(), false, musicPath, 0, 0, 0);
            musicInfoBean.setItemID(item.getItem_id());
            taskIntent.putExtra("musicInfoBean", musicInfoBean);
        } else {
            if (item.getMusic_type() == 5) {
                // The cached online link is reused only when it is for this item and not expired.
                // Otherwise HFMusicControl is asked for a link, and hfHandler message 3 sends the
                // play request once it arrives.
                if (hfMusicInfoBean == null || hfMusicInfoBean.itemID == null ||
                        !hfMusicInfoBean.itemID.equals(item.getItem_id()) || System.currentTimeMillis() > hfMusicInfoBean.expiresTime) {
                    //请求链接
                    checkOnlineMusic(item, false);
                    return;
                } else {
                    taskIntent.putExtra("musicInfoBean", hfMusicInfoBean);
                }
            } else {
                MusicInfoBean musicInfoBean = new MusicInfoBean(item.getId(), true, item.getMaterial_pic(), 0, 0, 0);
                taskIntent.putExtra("musicInfoBean", musicInfoBean);
            }

        }


        taskIntent.setAction("com.obsavel.videoeditor.ACTION_MEDIA_MUSIC_PLAY");
        activity.startService(taskIntent);

    }

    private void download(View v) {
        // progressPieView keeps its plain tag for the "process" lookup string, so its holder is
        // read from R.id.tagid; the other views hold the holder as their plain tag.
        if (v.getId() == R.id.progress_pie_view) {
            viewHolder = (MusicViewHolder) v.getTag(R.id.tagid);
        } else {
            viewHolder = (MusicViewHolder) v.getTag();
        }
        Bundle bundle = new Bundle();
        // Creates the shared task table on first use so the lookup below does not run against a
        // null table.
        if (EditorApp.Companion.getApp().getTaskList() == null) {
            EditorApp.Companion.getApp().setTaskList(new Hashtable<String, SiteInfoBean>());
        }
        SiteInfoBean siteInfoBean = EditorApp.Companion.getApp().getTaskList().get(viewHolder.item.getId() + "");

        //处理下载暂停的情况，进入应用时没有添加到全局下载任务
        if (siteInfoBean != null
                && siteInfoBean.state == 6
                && viewHolder.state != 3) {
            // Resuming registers the existing SiteInfoBean with DownloadUtils again and marks the
            // material map as downloading. The circle starts from the bean's earlier progress.
            if (NetWorkUtils.netWorkConnection(activity)) {
                EditorApp.Companion.getApp().getMaterialMap().put(siteInfoBean.materialID, ServiceUtils.STATE_DOWNLOADING);
                DownloadUtils.addDownloadTask(siteInfoBean, activity);
                viewHolder.state = 1;
                viewHolder.ivDownload.setVisibility(View.GONE);
                viewHolder.progressPieView.setVisibility(View.VISIBLE);
                viewHolder.ivAdd.setVisibility(View.GONE);
                viewHolder.progressPieView.setProgress(siteInfoBean.getProgressText());
            } else {
                EdToast.showToast(R.string.network_connect_error, -1, 0);
            }
            return;
        }

        // State 0 (not downloaded): online tracks first fetch a link, whose result arrives as
        // hfHandler message 2, while catalog items post message 1 with oldVerCode 0. Taps in
        // states 2 and 3 match no branch and do nothing.
        if (viewHolder.state == 0) {
            if (NetWorkUtils.netWorkConnection(activity)) {
                if (viewHolder.item.getMusic_type() == 5) {
                    checkOnlineMusic(viewHolder.item, true);

                } else {
                    Message message = Message.obtain();
                    message.what = 1;
                    bundle = new Bundle();
                    bundle.putInt("oldVerCode", 0);
                    message.setData(bundle);
                    myHandler.sendMessage(message);
                }
            } else {
                EdToast.showToast(R.string.network_bad, -1, 0);
            }
        } else if (viewHolder.state == 4) {//需要更新
            if (NetWorkUtils.netWorkConnection(activity)) {
                if (viewHolder.item.getMusic_type() == 5) {
                    checkOnlineMusic(viewHolder.item, true);

                } else {
                    // For an update, the version code stored in the downloader's database is
                    // passed on as oldVerCode; with no stored record it stays 0.
                    SiteInfoBean siteInfoBean_query = EditorApp.Companion.getApp().getDownloader().downDb.query(viewHolder.item.getId());
                    int oldVerCode = 0;
                    if (siteInfoBean_query != null) {
                        oldVerCode = siteInfoBean_query.materialVerCode;
                    }
                    Message message = Message.obtain();
                    message.what = 1;
                    bundle = new Bundle();
                    bundle.putInt("oldVerCode", oldVerCode);
                    message.setData(bundle);
                    myHandler.sendMessage(message);
                }
            } else {
                EdToast.showToast(R.string.network_bad, -1, 0);
            }
        } else if (viewHolder.state == 1) {
            // State 1 (downloading): the row switches to the paused icon first, and then the
            // downloader and the material map are updated.
            viewHolder.state = 5;
            viewHolder.ivDownload.setVisibility(View.VISIBLE);
            viewHolder.ivDownload.setImageResource(R.drawable.btn_material_download_stop);
            viewHolder.progressPieView.setVisibility(View.GONE);
            viewHolder.ivAdd.setVisibility(View.GONE);
            //暂停下载任务
            EditorApp.Companion.getApp().getDownloader().pauseTask(siteInfoBean);
            // Recorded as STATE_PAUSED, so the paused state survives a rebind.
            EditorApp.Companion.getApp().getMaterialMap().put(viewHolder.item.getId() + "", ServiceUtils.STATE_PAUSED);
        } else if (viewHolder.state == 5) {
            // State 5 (paused): the download resumes only when a task exists in the table; without
            // one the tap has no effect.
            if (NetWorkUtils.netWorkConnection(activity)) {
                if (siteInfoBean != null) {
                    viewHolder.state = 1;
                    viewHolder.ivDownload.setVisibility(View.GONE);
                    viewHolder.progressPieView.setVisibility(View.VISIBLE);
                    viewHolder.ivAdd.setVisibility(View.GONE);
                    viewHolder.progressPieView.setProgress(siteInfoBean.getProgressText());
                    //继续下载任务
                    EditorApp.Companion.getApp().getMaterialMap().put(viewHolder.item.getId() + "", ServiceUtils.STATE_DOWNLOADING);
                    DownloadUtils.addDownloadTask(siteInfoBean, activity);
                }
            } else {
                EdToast.showToast(R.string.network_connect_error, -1, 0);
            }
        }
    }


    /**
     * Packs every Material field the downloader needs into a SiteInfoBean and hands it to
     * DownloadUtils.download. A second entry of "0" in the result array counts as a started
     * download; anything else, including null, counts as refused.
     */
    private boolean download(Material info, int state, int oldVerCode) {
        String zipUrl = info.getDown_zip_url();
        String downloadPath = VidFileManager.getMusicMaterialPath();
        String fileName = info.getId() + "";
        String materialName = info.getMaterial_name();
        String materialIcon = info.getMaterial_icon();
        int materialID = info.getId();
        int materialType = info.getMaterial_type();
        int materialVerCode = info.getVer_code();
        int fileSize = info.getFile_size();
        double materialPrice = info.getPrice();
        String materialPaper = info.getMaterial_paper();
        String materialDetail = info.getMaterial_detail();
        String materialPubTime = info.getPub_time();
        int materialIsNew = info.getIs_new();
        String materialPic = info.getMaterial_pic();
        int materialSort = info.getMaterial_sort();
        String musicTimeStamp = info.getMusic_timeStamp();
        String itemList = "[]";
        String clickMaterialType = "";
        // The "supdate" click type marks an update download started from state 4; in every other
        // state it stays empty.
        if (state == 4) {
            clickMaterialType = "supdate";
        }
        SiteInfoBean downloadBean = new SiteInfoBean(0, "", zipUrl, downloadPath, fileName, 0, materialName,
                materialIcon, materialID + "", info.music_id, materialType, oldVerCode, materialVerCode, materialPrice, materialPaper, info.getTag_name_merge(),
                materialDetail, materialPubTime, materialIsNew, materialPic, materialSort,
                musicTimeStamp, itemList, fileSize, state, tagName, musicCategoryName, 1, null, null, null, clickMaterialType);
        String msg[] = DownloadUtils.download(downloadBean, activity);
        return msg[1] != null && msg[1].equals("0");
    }


    /**
     * Finds the row by the tag strings that setStatus writes. It uses itemID when the bean has
     * one, otherwise the bean's material id, and the passed materialId when no bean is given.
     */
    private void updateProgress(int what, MusicInfoBean musicInfoBean, int materialId) {
        if (recyclerView == null) {
            return;
        }

        View layout;

        if (musicInfoBean == null) {
            layout = recyclerView.findViewWithTag("layout" + materialId);
        } else {
            if (musicInfoBean.itemID != null) {
                layout = recyclerView.findViewWithTag("layout" + musicInfoBean.itemID);
            } else {
                layout = recyclerView.findViewWithTag("layout" + musicInfoBean.getMaterialID());
            }
        }


        if (layout == null) {
            return;
        }

        ImageView ivPlay = layout.findViewById(R.id.iv_play);
        SeekBar seekBar = layout.findViewById(R.id.seek_bar);
        TextView tvTime = layout.findViewById(R.id.tv_time);

        switch (what) {
            // Buffering shows the play controls and sets the secondary bar only for values from 0
            // to 100.
            case 6: {
                //缓存进度，有条就放
                if (musicInfoBean == null) return;
                if (ivPlay != null) {
                    ivPlay.setVisibility(View.VISIBLE);
                    AnimationDrawable animationDrawable = (AnimationDrawable) ivPlay.getDrawable();
                    animationDrawable.start();
                }
                if (seekBar != null) {
                    seekBar.setVisibility(View.VISIBLE);
                    if (musicInfoBean.getMusic_buffering_progress() >= 0 && musicInfoBean.getMusic_buffering_progress() <= 100) {
                        seekBar.setSecondaryProgress(musicInfoBean.getMusic_buffering_progress());
                    }
                }
                if (tvTime != null) {
                    tvTime.setVisibility(View.VISIBLE);
                }
                break;
            }

            case 7: {
                //播放进度
                if (musicInfoBean == null) return;
                // A progress of 0 leaves the row as it is.
                if (musicInfoBean.getMusic_progress() == 0) {
                    return;
                }
                if (ivPlay != null) {
                    ivPlay.setVisibility(View.VISIBLE);
                    AnimationDrawable animationDrawable = (AnimationDrawable) ivPlay.getDrawable();
                    animationDrawable.start();
                }
                if (seekBar != null) {
                    seekBar.setVisibility(View.VISIBLE);
                    seekBar.setProgress(musicInfoBean.getMusic_progress());
                }
                if (tvTime != null) {
                    tvTime.setVisibility(View.VISIBLE);
                    // Elapsed time is the duration scaled by the percent. For example, duration
                    // 200000 and progress 25 give 200000 * 25 / 100 = 50000, which SystemUtility
                    // then formats. The product is computed in int before the division.
                    int tmpPosition = musicInfoBean.getMusic_duration() * musicInfoBean.getMusic_progress() / 100;
                    tvTime.setText(SystemUtility.formatMsecToMinuteAndMsec(tmpPosition));
                }
                break;
            }

            case 8:
            case 9: {
                // Completion, stop and pause all hide the controls and reset the bar and the time
                // text.
                if (ivPlay != null) {
                    ivPlay.setVisibility(View.GONE);
                    AnimationDrawable animationDrawable = (AnimationDrawable) ivPlay.getDrawable();
                    animationDrawable.stop();
                }
                if (seekBar != null) {
                    seekBar.setVisibility(View.GONE);
                    seekBar.setProgress(0);
                }
                if (tvTime != null) {
                    tvTime.setVisibility(View.GONE);
                    tvTime.setText("00:00");
                }
                break;
            }
            default:
                break;
        }


    }

    private void add(View v) {
        // The view is disabled while the item is handed to MusicActivity and enabled again
        // afterwards. With any other host activity the tap does nothing.
        v.setEnabled(false);
        Material item = (Material) v.getTag(R.id.tagid);
        if (activity instanceof MusicActivity) {
            ((MusicActivity) activity).resultCodeAdd(item);
        }
        v.setEnabled(true);
    }

    @Override
    public void updateProcess(Object object) {
        // Download progress is divided by 10 before posting, so 735 becomes 73, and message 5 then
        // caps it at 100. Online entities report by item id, which matches the item_id tags of
        // music_type 5 rows, while catalog beans report by materialID.
        Message message = myHandler.obtainMessage();
        int process;
        if (object instanceof ItemsStationsEntity) {
            ItemsStationsEntity bean = (ItemsStationsEntity) object;
            if (bean == null || myHandler == null) {
                return;
            }
            process = bean.getProgress() / 10;
            message.getData().putString("materialID", "" + bean.getItemID());
            message.getData().putInt("process", process);
        } else {
            SiteInfoBean bean = (SiteInfoBean) object;
            if (bean == null || myHandler == null) {
                return;
            }
            process = bean.getProgress() / 10;
            message.getData().putString("materialID", "" + bean.materialID);
            message.getData().putInt("process", process);
        }
        message.what = 5;
        myHandler.sendMessage(message);

    }

    @Override
    public synchronized void updateProcess(Exception e, String msg, Object object) {
        Bundle data = new Bundle();
        if (object instanceof ItemsStationsEntity) {
            ItemsStationsEntity bean = (ItemsStationsEntity) object;
            if (bean == null || myHandler == null) {
                return;
            }
            data.putString("msg", msg);
            bean.state = 6;
            data.putBoolean("fromAtMusic", true);
            data.putSerializable("item", bean);
        } else {
            SiteInfoBean bean = (SiteInfoBean) object;
            if (bean == null || myHandler == null) {
                return;
            }
            bean.state = 6;
            data.putString("msg", msg);
            data.putSerializable("item", bean);
            data.putBoolean("fromAtMusic", false);
        }
        Message message = Message.obtain();
        message.setData(data);
        message.what = 3;
        myHandler.sendMessage(message);
    }


    @Override
    public void updateFinish(Object object) {
        // An online track is reset to progress 0 and state 3, and it is reported through
        // reportAtDataUtil with its audition end used as the played duration. A catalog bean only
        // has its downloadLength reset. Both cases then post message 4.
        if (myHandler == null) {
            return;
        }
        Bundle data = new Bundle();
        if (object instanceof ItemsStationsEntity) {
            ItemsStationsEntity bean = (ItemsStationsEntity) object;
            if (bean == null || myHandler == null) {
                return;
            }
            bean.setProgress(0);
            bean.setState(3);
            data.putBoolean("fromAtMusic", true);
            data.putString("materialID", bean.getItemID());
            data.putSerializable("itembean", bean);
            int duringplay = bean.musicEntity.getAuditionEnd();
            reportAtDataUtil(bean.getItemID(), null, 1, duringplay, duringplay, "1");
        } else {
            SiteInfoBean bean = (SiteInfoBean) object;
            bean.downloadLength = 0;
            data.putString("materialID", "" + bean.materialID);
        }
        Message message = Message.obtain();
        message.setData(data);
        message.what = 4;
        myHandler.sendMessage(message);

    }

    @Override
    public void onPlayerPublish(MusicInfoBean musicInfoBean) {
        // Playback progress from the player is forwarded as message 7.
        if (myHandler == null) {
            return;
        }
        Message message = myHandler.obtainMessage();
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        message.what = 7;
        myHandler.sendMessage(message);
    }

    @Override
    public void onPlayerResume(MusicInfoBean musicInfoBean) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, MusicInfoBean musicInfoBean) {
        // Buffering progress is forwarded as message 6.
        if (myHandler == null) {
            return;
        }
        Message message = myHandler.obtainMessage();
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        message.what = 6;
        myHandler.sendMessage(message);
    }

    @Override
    public void onPlayerPause(MusicInfoBean musicInfoBean) {
        // Pause shares message 9 with stop, so the row is reset the same way.
        if (myHandler == null) return;
        Message message = Message.obtain();
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        message.what = 9;
        myHandler.sendMessage(message);

    }

    @Override
    public void onPlayerStop(MusicInfoBean musicInfoBean) {
        if (myHandler == null) return;
        Message message = Message.obtain();
        // Stop also passes the material id, which updateProgress uses only when the bean is null.
        message.getData().putInt("material_id", musicInfoBean.getMaterialID());
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        message.what = 9;
        myHandler.sendMessage(message);
    }

    @Override
    public void onPlayerComplete(MusicInfoBean musicInfoBean) {
        if (myHandler == null) return;
        Message message = Message.obtain();
        // Completion posts message 8, handled the same way as 9.
        message.what = 8;
        message.getData().putInt("material_id", musicInfoBean.getMaterialID());
        message.getData().putSerializable("musicInfoBean", musicInfoBean);
        myHandler.sendMessage(message);
    }


    //---------------------------AdSourceMusic Start-------------------------------
    private int getAtMusicDownState(Material item, int i) {
        // For music_type 5 items, the saved online download list decides the state: a matching
        // item id gives 3 and no match gives 0, whatever the material map said. Other items, or
        // any item when no list is saved, keep the passed value.
        if (getDownLoadAtMusicData() != null && item.getMusic_type() == 5) { //判断本地是否下载
            boolean downAtMusic = false;
            for (ItemsStationsEntity itemsStationsEntity : getDownLoadAtMusicData()) {
                if (itemsStationsEntity.getItemID().equals(item.getItem_id())) {
                    downAtMusic = true;
                    break;
                }
            }
            if (downAtMusic) {
                i = 3;
            } else {
                i = 0;
            }
        }
        return i;
    }

    /**
     * A link is requested only when connected. isDownload selects whether the answer becomes
     * hfHandler message 2 (download) or 3 (play).
     */
    private void checkOnlineMusic(Material material, boolean isDownload) {
        if (NetWorkUtils.netWorkConnection(activity)) {
            getAtMusicUrl(material.getItem_id(), hfHandler, isDownload);

        } else {
            EdToast.showToast(R.string.network_bad, -1, 0);
        }
    }

    private void getAtMusicUrl(String itemID, Handler handler, boolean isDownload) {
        HFMusicControl.getHFMusicUrl(itemID, isDownload, new HFMusicControl.HFMusicCallBack() {
            @Override
            public void onSuccess(MusicEntity musicEntity) {
                // A null MusicEntity posts nothing, so the tap that triggered the request has no
                // further effect.
                if (musicEntity != null) {
                    Message message = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("musicEntity", musicEntity);
                    message.setData(bundle);
                    if (!isDownload) {
                        message.what = 3;
                    } else {
                        message.what = 2;
                    }
                    handler.sendMessage(message);
                }

            }
        });

    }


    private boolean downAtMusic(ItemsStationsEntity info) {
        // Passes this adapter as the listener, so progress, failure and finish for online tracks
        // come back through updateProcess and updateFinish. "0" in the second slot means the
        // download started.
        String msg[] = ATDownloadUtils.download(info, activity, this);
        return msg[1] != null && msg[1].equals("0");
    }

    protected void setDownLoadAtMusicData(Context mContext, List<ItemsStationsEntity> downLoadMaterialLists) {
        // The list kept through ATDownloadMusicInfoUtils is the record of downloaded online tracks
        // that getAtMusicDownState reads and message 4 appends to.
        ATDownloadMusicInfoUtils.setDownLoadMusicData(mContext, downLoadMaterialLists);
    }

    protected List<ItemsStationsEntity> getDownLoadAtMusicData() {
        return ATDownloadMusicInfoUtils.getDownLoadMusicData(activity);
    }


    //音乐数据统计
    protected void reportAtDataUtil(String itemID, String categoryID, int isOnlinestop, int duringplaystop, int songduringstop, String s) {
        HFMusicControl.reportHFDataUtil(itemID, duringplaystop);
    }

//-----------------------MusicSource End------------------------------------------------------------------------------------


    public static class MusicViewHolder extends RecyclerView.ViewHolder {

        /**
         * Download state drawn for this row, using the codes listed on the adapter. The click
         * handlers read it, so it has to match what setStatus drew.
         */
        public int state = 0;
        public int position;
        public View layout;
        /**
         * Material bound by the last setStatus; handlers reach it through the view tags.
         */
        public Material item;
        public ImageView ivMusic;
        public ImageView ivPlay;
        public TextView tvMusicName;
        public SeekBar seekBar;
        public ImageView ivVip;
        public TextView tvTime;
        public ImageView ivDownload;
        public CircleProgressBar progressPieView;
        public View ivAdd;


        public MusicViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            ivMusic = itemView.findViewById(R.id.iv_music);
            ivPlay = itemView.findViewById(R.id.iv_play);
            tvMusicName = itemView.findViewById(R.id.tv_music_name);
            seekBar = itemView.findViewById(R.id.seek_bar);
            ivVip = itemView.findViewById(R.id.iv_vip);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivDownload = itemView.findViewById(R.id.iv_download);
            progressPieView = itemView.findViewById(R.id.progress_pie_view);
            ivAdd = itemView.findViewById(R.id.iv_add);

        }
    }


}
