/*
 * Opens content URIs as AssetFileDescriptors through a replaceable ContentOpener. The default
 * opener can keep closed read-only descriptors in a per-URL pool and hand them back on the next
 * read-only open of the same URL. Opening goes through openContentUri, which uses the current
 * opener or falls back to openFileInternal. Closing goes through closeFileDescriptor, which lets
 * the opener pool or close the descriptor. The pool is the shared static FdCache, guarded by its
 * own lock, and a main-thread timer started by setContentOpenerSetting trims entries that have not
 * been popped recently.
 */
package hl.productor.aveditor.utils;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Log;

import hl.productor.aveditor.ffmpeg.ScopedStorageURI;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;

public class ContentOpenerUtils {
    /**
     * Idle period unit for pool trimming; the timer period is twice this value, and
     * setFdMaxCacheDuration changes it.
     */
    private static int MAX_CACHE_DURATION_MS = 5000;
    /**
     * When the pool holds more than this many distinct URLs, the next push closes every pooled
     * descriptor first.
     */
    private static int MAX_CACHE_NUMBER = 200;

    public interface ContentOpener {
        AssetFileDescriptor openContentUri(String url, String openModel);
        boolean closeFileDescriptor(String url, String openModel,AssetFileDescriptor fd);
    }

    /**
     * Pooled descriptors for one URL, kept oldest first; the last pop time decides how many get
     * closed when trimmed.
     */
    static class FdCacheElement {
        private ArrayList<AssetFileDescriptor> caches = new ArrayList<>();
        private String url = null;
        private long lastPushTimeMs = 0;
        private long lastPopTimeMs = 0;

        public FdCacheElement(String url, AssetFileDescriptor fd) {
            // Both times start at creation, so a new entry counts as just used.
            lastPushTimeMs = lastPopTimeMs = System.currentTimeMillis();
            this.url = url;
            caches.add(fd);
        }

        /**
         * Hands out the oldest descriptor, or null when empty; the pop time is updated even when
         * nothing is returned.
         */
        public AssetFileDescriptor pop() {
            lastPopTimeMs = System.currentTimeMillis();
            if (!caches.isEmpty()) {
                return caches.remove(0);
            }
            return null;
        }

        public void push(AssetFileDescriptor fd) {
            caches.add(fd);
            lastPushTimeMs = System.currentTimeMillis();
        }

        public boolean empty() {
            return caches.isEmpty();
        }

        public int size() {
            return caches.size();
        }

        /**
         * Closes pooled descriptors from the oldest end and reports whether none are left.
         * Unforced, nothing closes until at least two whole periods have passed since the last
         * pop; then the entry keeps size / periods. Example with a 5000 ms period: 6 descriptors
         * idle for 12000 ms gives times = 2, so 3 remain; idle 30000 ms gives times = 6, so 1
         * remains. Forced, all are closed.
         */
        public boolean checkClose(boolean force) {
            long times = Math.abs(System.currentTimeMillis() - lastPopTimeMs) / MAX_CACHE_DURATION_MS;
            // 超过2个周期未被使用，准备关闭fd
            if (times > 1 || force) {
                int leftsize = 0;
                if(!force) {
                    // times is at least 2 here; e.g. a single descriptor with times 2 leaves 0, so
                    // it gets closed.
                    leftsize = caches.size() / (int) times;
                }
                // 按比例关
                while (caches.size() > leftsize) {
                    AssetFileDescriptor fd = caches.remove(0);
                    closeFileInternal(url, fd);
                }
            }
            return caches.isEmpty();
        }
    }

    /**
     * URL-keyed map of pool entries; every access goes through fdlocker, and methods ending in
     * _locked expect the caller to hold it already.
     */
    static class FdCache {

        private ArrayMap<String, FdCacheElement> fdArrayMap = new ArrayMap<>();
        private Object fdlocker = new Object();

        /**
         * Builds a new map keeping only entries that still hold descriptors after checkClose, so
         * fully drained URLs drop out; the caller must hold fdlocker.
         */
        private void checkClean_locked(boolean force) {
            if (fdArrayMap.size() > 0) {
                ArrayMap<String, FdCacheElement> newFdMap = new ArrayMap<>();
                Set<String> keys = fdArrayMap.keySet();
                Iterator<String> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    FdCacheElement fdReference = fdArrayMap.get(key);
                    fdReference.checkClose(force);
                    if (!fdReference.empty()) {
                        newFdMap.put(key, fdReference);
                    }
                }
                fdArrayMap = newFdMap;
            }
            if (fdArrayMap.size() > 0) {
                Log.d(TAG, "checkClean left " + fdArrayMap.size());
            } else {
                Log.d(TAG, "checkClean all ");
            }
        }

        /**
         * Returns a pooled descriptor for the URL or null on a miss, removing the entry once its
         * last descriptor is taken so empty entries never linger.
         */
        public AssetFileDescriptor get(String key) {
            AssetFileDescriptor fd = null;
            synchronized (fdlocker) {
                if (fdArrayMap.containsKey(key)) {
                    fd = fdArrayMap.get(key).pop();
                    //只有空了才remove
                    if (fdArrayMap.get(key).empty()) {
                        fdArrayMap.remove(key);
                    }
                }
            }
            if (fd != null) {
                Log.d(TAG, "hit fd for " + key);
            }
            return fd;
        }

        /**
         * Returns a descriptor to the pool for reuse instead of closing it; a null descriptor is
         * ignored.
         */
        public void push(String key, AssetFileDescriptor fd) {
            if (fd == null) {
                return;
            }
            synchronized (fdlocker) {
                //做个简单限制
                if (fdArrayMap.size() > MAX_CACHE_NUMBER) {
                    checkClean_locked(true);
                }

                if (fdArrayMap.containsKey(key)) {
                    fdArrayMap.get(key).push(fd);
                } else {
                    fdArrayMap.put(key, new FdCacheElement(key, fd));
                }
            }
            Log.d(TAG, "cache fd for " + key);
        }

        /**
         * Timer entry point: trims idle entries without forcing.
         */
        public void checkClean() {
            synchronized (fdlocker) {
                checkClean_locked(false);
            }
        }

    }

    private static String TAG = "content_opener";
    private static FdCache fdCaches = new FdCache();

    /**
     * Default opener. Only an empty mode or exactly "r" counts as read-only; only those use the
     * pool, and only while s_use_fdcache is set. Other modes open fresh and close for real.
     */
    private static ContentOpener s_customContentOpener = new ContentOpener() {
        public AssetFileDescriptor openContentUri(final String url, final String openModel) {
            boolean readonly = false;
            if(TextUtils.isEmpty(openModel) || openModel.equals("r")) {
                readonly = true;
            }
            AssetFileDescriptor afd = null;
            if(readonly && s_use_fdcache) {
                afd = fdCaches.get(url);
            }
            if(afd == null) {
                // On a pool miss the real open runs through ANRAvoidThreadPool with
                // s_waitDurationMs as the wait, and the result can be null when the open fails.
                afd = ANRAvoidThreadPool.getInstance().invokeAtFrontUninterruptibly(new Callable<AssetFileDescriptor>() {
                     @Override
                     public AssetFileDescriptor call() throws Exception {
                         return openFileInternal(url, openModel);
                     }
                 }, s_waitDurationMs);
            }
            return afd ;
        }

        @Override
        public boolean closeFileDescriptor(String url, String openModel, AssetFileDescriptor fd) {
            boolean readonly = false;
            if(TextUtils.isEmpty(openModel) || openModel.equals("r")) {
                readonly = true;
            }
            // Read-only descriptors go back to the pool when pooling is on, so the next read-only
            // open of the same URL can receive this exact descriptor.
            if(readonly && s_use_fdcache) {
                fdCaches.push(url, fd);
            } else {
                closeFileInternal(url, fd);
            }
            // Always reports handled, so the static closeFileDescriptor does not close it a second
            // time.
            return true;
        }
    };


    private static long s_reOpenTimeDurationMs = 5000;
    private static long s_waitDurationMs = 5000;
    private static boolean s_use_fdcache = false;

    /**
     * Applies the default opener's settings; enabling pooling creates a main-looper handler and
     * starts the trim timer, first run after two idle periods.
     */
    public static void setContentOpenerSetting(boolean use_fdcache, long waitDurationMs, long reOpenTimeDurationMs) {
        s_use_fdcache = use_fdcache;
        s_waitDurationMs = waitDurationMs;
        s_reOpenTimeDurationMs = reOpenTimeDurationMs;
        if(use_fdcache) {
            mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.postDelayed(timer_cacheChecker, 2 * MAX_CACHE_DURATION_MS);
        }
    }

    public static void setFdMaxCacheDuration(int m) {
        MAX_CACHE_DURATION_MS = m;
    }

    private static Handler mainHandler = null;

    public static void setCustomContentOpener(ContentOpener custom) {
        s_customContentOpener = custom;
    }

    public static long getReOpenTimeDurationMs() {
        return s_reOpenTimeDurationMs;
    }

    /**
     * Single open entry point; with no opener set, the resolver is called directly on the calling
     * thread.
     */
    public static AssetFileDescriptor openContentUri(String url, String openModel) {
        AssetFileDescriptor afd = null;
        ContentOpener contentOpener = s_customContentOpener;
        if (contentOpener != null) {
            afd = contentOpener.openContentUri(url, openModel);
        } else {
            afd = openFileInternal(url, openModel);
        }
        return afd;
    }

    /**
     * Null descriptors are ignored; if the opener returns false or none is set, the descriptor is
     * closed here.
     */
    public static void closeFileDescriptor(String url, String openModel, AssetFileDescriptor fd) {
        if(fd == null) {
            return;
        }
        ContentOpener contentOpener = s_customContentOpener;
        if (contentOpener == null || !contentOpener.closeFileDescriptor(url, openModel,fd)) {
            closeFileInternal(url, fd);
        }
    }

    //拆封内部
    private static AssetFileDescriptor openFileInternal(String url, String openModel) {
        // Tries the URI in one form and on any exception retries the other. Document URIs go first
        // as given, then with ScopedStorageURI.trimExtensionFromContentUri applied; other URIs go
        // in the reverse order. Returns null when the resolver is null or both forms fail.
        AssetFileDescriptor afd = null;
        ContentResolver resolver = AppContextUtils.getAppContentResolver();
        long start_time = System.currentTimeMillis();
        Uri openuri = Uri.parse(url);
        boolean isdocumentUri =  DocumentsContract.isDocumentUri(AppContextUtils.getAppContext(),openuri);

        if(resolver != null) {
            try {
                if(isdocumentUri) {
                    afd = resolver.openAssetFileDescriptor(openuri, openModel);
                } else {
                    // 普通文件/图片, 不需要加后缀
                    afd = resolver.openAssetFileDescriptor(Uri.parse(ScopedStorageURI.trimExtensionFromContentUri(url)), openModel);
                }
            } catch (Exception e) {
                afd = null;
                if(resolver != null) {
                    try {
                        // 失败后换另一种形式重试
                        if(!isdocumentUri) {
                            afd = resolver.openAssetFileDescriptor(openuri, openModel);
                        } else {
                            afd = resolver.openAssetFileDescriptor(Uri.parse(ScopedStorageURI.trimExtensionFromContentUri(url)), openModel);
                        }
                    } catch (Exception ee) {
                        // Logs the first failure's message, not the retry's.
                        Log.e(TAG, "open " + url + ":" + e.getMessage());
                    }
                }
            }
        }

        Log.d(TAG, "open " + url + " cost " + (System.currentTimeMillis() - start_time));
        if (afd != null) {
            // Logs the raw descriptor number, which pairs with the number logged on close.
            Log.d(TAG, "open " + "fd = " + afd.getParcelFileDescriptor().getFd());
        }
        return afd;
    }


    /**
     * Closes the descriptor and swallows any error, so callers never see close failures.
     */
    private static void closeFileInternal(String url, AssetFileDescriptor afd) {
        Log.d(TAG, "close fd from " + url);
        if (afd != null) {
            try {
                int fd = afd.getParcelFileDescriptor().getFd();
                Log.d(TAG, "close fd = " + fd);
                afd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //定时尝试close缓存越久的fd
    private static Runnable timer_cacheChecker = new Runnable() {
        @Override
        public void run() {
            // Trims the pool, then reposts itself while mainHandler exists; the period is read on
            // each run, so setFdMaxCacheDuration affects later runs.
            fdCaches.checkClean();
            if(mainHandler != null) {
                mainHandler.postDelayed(timer_cacheChecker, 2 * MAX_CACHE_DURATION_MS);
            }
        }
    };
}
