/*
 * Describes one downloadable material together with the live state of its download: where the zip
 * comes from and is saved, how many bytes out of how many have arrived, the listeners and Handler
 * to report to, and catalogue data such as names, versions and price. Instances come from one of
 * two long positional constructors, from the no-argument constructor, or from the nested Builder,
 * which starts from a no-argument instance and sets fields one at a time. getProgress and
 * getProgressText derive progress from downloadLength and fileSize, setFlagProcess buckets that
 * progress, and compareTo orders beans by state. The music helpers resolve a local audio file
 * under the music material directory and try other extensions when the expected one is absent.
 */
package com.beldarex.gsonentity;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;

import com.beldarex.manager.VidFileManager;
import com.beldarex.materialdownload.DownloadListener;
import com.beldarex.materialdownload.SiteFileFetch;
import com.beldarex.utils.VSCommunityUtils;

import java.io.File;
import java.io.Serializable;

public class SiteInfoBean implements Comparable,Serializable{
	private static final long serialVersionUID = 1L;
	public String zipUrl; // 文件的下载地址
	public int type_id;
	public String sFilePath; // 文件保存路径
	public String sFileName; // 文件保存名
	public int place; // 记录文件从何处开始下载
	public String materialName;// 文件名
	public String materialIcon;		//IconUrl
	public int downloadLength; // 已下载文件长度
	public DownloadListener listener; // 下载监听
	public DownloadListener notification; // 下载通知
	public SiteFileFetch siteFileFecth; // 文件下载器
	public int fileSize; // 文件总长
	public int state; // 下载状态
	public String musicTagName;
	public String materialID;
	public String musicID;//音乐素材时用来记录musicID（type_id=4）
	public int is_music;//是否为Music（1:music,0:non-music）
	public String musicCategoryName;
	public Drawable dicon;
	public int downloadstateHeader = 1;
	public boolean isShowNotification = true;
	public int isFirstUrl = 1;  //是否为优先下载（1：则插队到已有的最后一个优先下载的后面,0：插队到队尾）
	public String itemList;
	public int materialCategory = 0;   //素材的大类型id（0：主题，1：灰尘，2：漏光，3：高级模式，4：Music）
	public String materialGiphyId = "";   //素材的giphyid
	public String music_timeStamp;	//Music素材的时间戳
	public int nSplitter;
	/**
	 * Filled by each constructor with a new VSCommunityUtils.getRequestID() value;
	 * Builder.setLogId replaces it.
	 */
	public String logId;
	public int page_position;//item在列表中的position推荐使用
	public int materialOldVerCode;//旧版本code
	public int materialVerCode;//最新版本
	public double materialPrice;
	public String materialPaper;
	public String materialTag;
	public String materialDetail;
	public String materialPubTime;
	public int materialIsNew;
	public String materialPic;//音乐素材时用来记录url
	public String edit_icon;//material related Photo url
	public int materialSort;
	/**
	 * Private with its own accessors; starts unchecked for every new bean.
	 */
	private boolean isDeleteChecked = false;
	/**
	 * Starts at 1 and is recomputed only by setFlagProcess or Builder.setFlagprocess.
	 */
	public int flagprocess = 1;
	public int materialType;
	public String pip_time;//material clip time
	public Handler handler;
	public int is_pro;//material pay property(1:pay 0:free)
	public int is_apng;//apng(1:apng)

	/**
	 * TextUtils.isEmpty treats null and "" alike, so callers get a non-null string even when no
	 * URL was set.
	 */
	public String getZipUrl(){
		if(TextUtils.isEmpty(zipUrl)){
			return "";
		}else{
			return zipUrl;
		}
	}

	/**
	 * Copies each argument into the field of the same meaning and assigns logId. Fields without a
	 * parameter, such as downloadLength, is_music, is_pro, is_apng, type_id, page_position and
	 * pip_time, keep their declared defaults.
	 */
	public SiteInfoBean(int materialCategory, String materialGiphyId, String sURL, // 文件下载地址
						String sPath, // 保存路径
						String sName, int place, // 开始位置
						String materialName, String materialIcon, String materialID, String musicID,
						int materialType, int materialOldVerCode,
						int materialVerCode, double materialPrice, String materialPaper, String materialTag,
						String materialDetail, String materialPubTime, int materialIsNew, String materialPic,
						int materialSort, String musicTimeStamp, String itemList, int fileSize, int state,
						String musicTagName, String musicCategoryName, int nSpiltter, DownloadListener listener,
						DownloadListener notification, Handler handler, String... params) {
		this.materialCategory = materialCategory;
		this.materialGiphyId = materialGiphyId;
		this.zipUrl = sURL;
		this.sFilePath = sPath;
		this.sFileName = sName;
		this.place = place;
		this.materialName = materialName;
		this.materialIcon = materialIcon;
		this.materialID = materialID;
		this.musicID = musicID;
		this.materialType = materialType;
		this.materialOldVerCode = materialOldVerCode;
		this.materialVerCode = materialVerCode;
		this.materialPrice = materialPrice;
		this.materialPaper = materialPaper;
		this.materialTag = materialTag;
		this.materialDetail = materialDetail;
		this.materialPubTime = materialPubTime;
		this.materialIsNew = materialIsNew;
		this.materialPic = materialPic;
		this.materialSort = materialSort;
		this.music_timeStamp = musicTimeStamp;
		this.itemList = itemList;
		this.fileSize = fileSize;
		this.state = state;
		this.musicTagName = musicTagName;
		this.musicCategoryName = musicCategoryName;
		this.nSplitter = nSpiltter;
		this.listener = listener;
		this.notification = notification;
		this.handler = handler;
		logId = VSCommunityUtils.getRequestID();
	}

	/**
	 * Same as the first constructor except that it also takes is_apng, placed right after
	 * materialType. Because every argument is positional, a call that supplies materialOldVerCode
	 * in that slot selects the wrong field.
	 */
	public SiteInfoBean(int materialCategory, String materialGiphyId, String sURL, String sPath, String sName, int place, String materialName, String materialIcon, String materialID, String musicID, int materialType, int is_apng, int materialOldVerCode, int materialVerCode, double materialPrice, String materialPaper, String materialTag, String materialDetail, String materialPubTime, int materialIsNew, String materialPic, int materialSort, String musicTimeStamp, String itemList, int fileSize, int state, String musicTagName, String musicCategoryName, int nSpiltter,
                        DownloadListener listener, DownloadListener notification, Handler handler, String... params) {
		this.materialCategory = materialCategory;
		this.materialGiphyId = materialGiphyId;
		this.zipUrl = sURL;
		this.sFilePath = sPath;
		this.sFileName = sName;
		this.place = place;
		this.materialName = materialName;
		this.materialIcon = materialIcon;
		this.materialID = materialID;
		this.musicID = musicID;
		this.materialType = materialType;
		this.is_apng = is_apng;
		this.materialOldVerCode = materialOldVerCode;
		this.materialVerCode = materialVerCode;
		this.materialPrice = materialPrice;
		this.materialPaper = materialPaper;
		this.materialTag = materialTag;
		this.materialDetail = materialDetail;
		this.materialPubTime = materialPubTime;
		this.materialIsNew = materialIsNew;
		this.materialPic = materialPic;
		this.materialSort = materialSort;
		this.music_timeStamp = musicTimeStamp;
		this.itemList = itemList;
		this.fileSize = fileSize;
		this.state = state;
		this.musicTagName = musicTagName;
		this.musicCategoryName = musicCategoryName;
		this.nSplitter = nSpiltter;
		this.listener = listener;
		this.notification = notification;
		this.handler = handler;
		logId = VSCommunityUtils.getRequestID();
	}

	public boolean isDeleteChecked() {
		return isDeleteChecked;
	}

	public void setDeleteChecked(boolean deleteChecked) {
		isDeleteChecked = deleteChecked;
	}

	/**
	 * Mutates one SiteInfoBean in place; each setter returns the builder so calls can be chained.
	 */
	public static class Builder {
		/**
		 * Created through the no-argument constructor, so a built bean starts with that
		 * constructor's defaults and its own logId.
		 */
		private SiteInfoBean siteInfoBean = new SiteInfoBean();

		public void Builder() {
			siteInfoBean = new SiteInfoBean();
		}

		public SiteInfoBean.Builder setZipUrl(String zipUrl) {
			this.siteInfoBean.zipUrl = zipUrl;
			return this;
		}

		public SiteInfoBean.Builder setsFilePath(String sFilePath) {
			this.siteInfoBean.sFilePath = sFilePath;
			return this;
		}

		public SiteInfoBean.Builder setsFileName(String sFileName) {
			this.siteInfoBean.sFileName = sFileName;
			return this;
		}

		public SiteInfoBean.Builder setPlace(int place) {
			this.siteInfoBean.place = place;
			return this;
		}

		public SiteInfoBean.Builder setMaterialName(String materialName) {
			this.siteInfoBean.materialName = materialName;
			return this;
		}

		public SiteInfoBean.Builder setnSplitter(int nSplitter) {
			this.siteInfoBean.nSplitter = nSplitter;
			return this;
		}

		public SiteInfoBean.Builder setMaterialIcon(String materialIcon) {
			this.siteInfoBean.materialIcon = materialIcon;
			return this;
		}

		public SiteInfoBean.Builder setDownloadLength(int downloadLength) {
			this.siteInfoBean.downloadLength = downloadLength;
			return this;
		}

		public SiteInfoBean.Builder setFileSize(int fileSize) {
			this.siteInfoBean.fileSize = fileSize;
			return this;
		}

		public SiteInfoBean.Builder setMaterialID(String materialID) {
			this.siteInfoBean.materialID = materialID;
			return this;
		}

		public SiteInfoBean.Builder setMusicID(String musicID) {
			this.siteInfoBean.musicID = musicID;
			return this;
		}

		public SiteInfoBean.Builder setMaterialType(int materialType) {
			this.siteInfoBean.materialType = materialType;
			return this;
		}

		public SiteInfoBean.Builder setMaterialOldVerCode(int materialOldVerCode) {
			this.siteInfoBean.materialOldVerCode = materialOldVerCode;
			return this;
		}

		public SiteInfoBean.Builder setMaterialVerCode(int materialVerCode) {
			this.siteInfoBean.materialVerCode = materialVerCode;
			return this;
		}

		public SiteInfoBean.Builder setMaterialPrice(double materialPrice) {
			this.siteInfoBean.materialPrice = materialPrice;
			return this;
		}

		public SiteInfoBean.Builder setMaterialPaper(String materialPaper) {
			this.siteInfoBean.materialPaper = materialPaper;
			return this;
		}

		public SiteInfoBean.Builder setMaterialTag(String materialTag) {
			this.siteInfoBean.materialTag = materialTag;
			return this;
		}

		public SiteInfoBean.Builder setMaterialDetail(String materialDetail) {
			this.siteInfoBean.materialDetail = materialDetail;
			return this;
		}

		public SiteInfoBean.Builder setMaterialPubTime(String materialPubTime) {
			this.siteInfoBean.materialPubTime = materialPubTime;
			return this;
		}

		public SiteInfoBean.Builder setMaterialIsNew(int materialIsNew) {
			this.siteInfoBean.materialIsNew = materialIsNew;
			return this;
		}

		public SiteInfoBean.Builder setMaterialPic(String materialPic) {
			this.siteInfoBean.materialPic = materialPic;
			return this;
		}

		public SiteInfoBean.Builder setMaterialSort(int materialSort) {
			this.siteInfoBean.materialSort = materialSort;
			return this;
		}

		public SiteInfoBean.Builder setItemList(String itemList) {
			this.siteInfoBean.itemList = itemList;
			return this;
		}

		public SiteInfoBean.Builder setSiteFileFecth(SiteFileFetch siteFileFecth) {
			this.siteInfoBean.siteFileFecth = siteFileFecth;
			return this;
		}

		public SiteInfoBean.Builder setListener(DownloadListener listener) {
			this.siteInfoBean.listener = listener;
			return this;
		}

		public SiteInfoBean.Builder setNotification(DownloadListener notification) {
			this.siteInfoBean.notification = notification;
			return this;
		}

		public SiteInfoBean.Builder setState(int state) {
			this.siteInfoBean.state = state;
			return this;
		}

		public SiteInfoBean.Builder setMusicTagName(String musicTagName) {
			this.siteInfoBean.musicTagName = musicTagName;
			return this;
		}

		public SiteInfoBean.Builder setMusicCategoryName(String musicCategoryName) {
			this.siteInfoBean.musicCategoryName = musicCategoryName;
			return this;
		}

		public SiteInfoBean.Builder setDicon(Drawable dicon) {
			this.siteInfoBean.dicon = dicon;
			return this;
		}

		public SiteInfoBean.Builder setDownloadstateHeader(int downloadstateHeader) {
			this.siteInfoBean.downloadstateHeader = downloadstateHeader;
			return this;
		}

		public SiteInfoBean.Builder setShowNotification(boolean showNotification) {
			this.siteInfoBean.isShowNotification = showNotification;
			return this;
		}

		public SiteInfoBean.Builder setLogId(String logId) {
			this.siteInfoBean.logId = logId;
			return this;
		}

		public SiteInfoBean.Builder setIsFirstUrl(int isFirstUrl) {
			this.siteInfoBean.isFirstUrl = isFirstUrl;
			return this;
		}

		public SiteInfoBean.Builder setMaterialCategory(int materialCategory) {
			this.siteInfoBean.materialCategory = materialCategory;
			return this;
		}

		public SiteInfoBean.Builder setMaterialGiphyId(String materialGiphyId) {
			this.siteInfoBean.materialGiphyId = materialGiphyId;
			return this;
		}

		public SiteInfoBean.Builder setMusic_timeStamp(String music_timeStamp) {
			this.siteInfoBean.music_timeStamp = music_timeStamp;
			return this;
		}

		public SiteInfoBean.Builder setIs_music(int is_music) {
			this.siteInfoBean.is_music = is_music;
			return this;
		}

		public SiteInfoBean.Builder setIs_pro(int is_pro) {
			this.siteInfoBean.is_pro = is_pro;
			return this;
		}

		public SiteInfoBean.Builder setPage_position(int page_position) {
			this.siteInfoBean.page_position = page_position;
			return this;
		}

		public SiteInfoBean.Builder setFlagprocess(int flagprocess) {
			this.siteInfoBean.flagprocess = flagprocess;
			return this;
		}

		public SiteInfoBean.Builder setHandler(Handler handler) {
			this.siteInfoBean.handler = handler;
			return this;
		}

		public SiteInfoBean.Builder setPip_time(String pip_time) {
			this.siteInfoBean.pip_time = pip_time;
			return this;
		}

		public SiteInfoBean.Builder setType_id(int type_id) {
			this.siteInfoBean.type_id = type_id;
			return this;
		}

		/**
		 * Returns the same instance every time, so setters called after build() still change a
		 * bean that was already returned.
		 */
		public SiteInfoBean build() {
			return siteInfoBean;
		}
	}

	/**
	 * Delegates to the first long constructor; the 0.0 price argument rules out the overload with
	 * is_apng. Strings start empty, numbers start at 0 except materialType and nSplitter at 1, and
	 * the listeners and the Handler start as null.
	 */
	public SiteInfoBean() {
		this(0, "", "", "", "", 0, "", "", "", "", 1, 0, 0, 0.0, "", "", "", "", 0, "", 0, "", "", 0, 0, "", "", 1, null, null, null);
	}

	/**
	 * Sorts by ascending state. Equal states return 0.
	 * A null argument also gives 0, and a non-SiteInfoBean throws ClassCastException.
	 */
	@Override
	public int compareTo(Object obj) {
		if (obj != null) {
			SiteInfoBean pdBean = (SiteInfoBean) obj;
			if (pdBean.state > this.state)
				return -1;
			else if (pdBean.state < this.state) {
				return 1;
			}
		}
		return 0;
	}

	/**
	 * Buckets the per-mille progress by downflag: with progress 455 and downflag 100 the result is
	 * 455 / 100 + 1 = 5. A downflag of 0 throws ArithmeticException from the integer division.
	 */
	public void setFlagProcess(int downflag) {
		flagprocess = getProgress() / downflag + 1;
	}

	public String getEdit_icon() {
		return edit_icon;
	}

	public void setEdit_icon(String edit_icon) {
		this.edit_icon = edit_icon;
	}

	/**
	 * Returns progress in tenths of a percent, from 0 to 1000; it stays 0 while fileSize is 0 or
	 * negative, which also avoids dividing by zero.
	 */
	public int getProgress() {
		int progress = 0;
		if (fileSize > 0) {
			// Casting fileSize to float keeps the fraction: with downloadLength 512 and fileSize
			// 2048 this gives 0.25, where integer division would give 0.
			float percentageUsed = (downloadLength / (float) fileSize);
			// Clamps at 1000 when more bytes than fileSize were counted; 0.25 gives 250.
			progress = (int) (1000 * percentageUsed) > 1000 ? 1000 : (int) (1000 * percentageUsed);
		}
		return progress;
	}

	/**
	 * Same calculation as getProgress but in whole percent, clamped to 100: 512 of 2048 bytes
	 * gives 25.
	 */
	public int getProgressText() {
		int progress = 0;
		if (fileSize > 0) {
			float percentageUsed = (downloadLength / (float) fileSize);
			progress = (int) (100 * percentageUsed) > 100 ? 100 : (int) (100 * percentageUsed);
		}
		return progress;
	}

	/**
	 * 音乐素材返回带点的音乐格式，无url时默认为.aac
	 */
	public String getMusicExtension() {
		if (materialPic == null || "".equals(materialPic))
			return ".aac";
		// Takes everything from the last dot onward, so a URL ending in "x.mp3" gives ".mp3". If
		// materialPic has no dot, lastIndexOf returns -1 and substring(-1) throws
		// StringIndexOutOfBoundsException.
		int index = materialPic.lastIndexOf(".");
		return materialPic.substring(index);
	}

	/**
	 * 返回音乐素材的绝对路径（为了兼容之前的aac和开发环境的mp3文件）
	 */
	public String getMusicPath() {

		String ext = getMusicExtension();
		// The base path has no extension: the music material directory, then materialID joined
		// directly to "material", then a "music" file name. For materialID "42" this is
		// <dir>/42material/music.
		String musicPath = VidFileManager.getMusicMaterialPath() + File.separator + materialID + "material" + File.separator + "music";
		String audioPath = musicPath + ext;
		File file = new File(audioPath);
		// The extension taken from the URL is tried first; getMusicOrAudioPath is only a fallback
		// for other formats.
		if (file.exists())
			return audioPath;
		return getMusicOrAudioPath(musicPath, ext);
	}

	/**
	 * 按其他音乐格式查找已存在的文件，找不到时返回空字符串
	 */
	public String getMusicOrAudioPath(String musicPath, String ext) {
		// Checks only the two formats other than ext, in a fixed order, and returns the first path
		// that exists. Starting from "" means an ext outside .aac, .mp3 and .m4a returns ""
		// without touching the disk.
		File file = null;
		String audioPath = "";
		// For .aac, .m4a is tried before .mp3.
		if (".aac".equals(ext)) {
			audioPath = musicPath + ".m4a";
			file = new File(audioPath);
			if (!file.exists()) {
				audioPath = musicPath + ".mp3";
				file = new File(audioPath);
				if (!file.exists())
					return "";
			}

		} else if (".mp3".equals(ext)) {
			audioPath = musicPath + ".m4a";
			file = new File(audioPath);
			if (!file.exists()) {
				audioPath = musicPath + ".aac";
				file = new File(audioPath);
				if (!file.exists())
					return "";
			}

		} else if (".m4a".equals(ext)) {
			audioPath = musicPath + ".aac";
			file = new File(audioPath);
			if (!file.exists()) {
				audioPath = musicPath + ".mp3";
				file = new File(audioPath);
				if (!file.exists())
					return "";
			}

		}
		// Holds the existing fallback file here; every branch that found no file has already
		// returned "".
		return audioPath;
	}

	public String getPip_time() {
		return pip_time;
	}

	public void setPip_time(String pip_time) {
		this.pip_time = pip_time;
	}
}
