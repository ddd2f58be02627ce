/*
 * Maps file paths to MediaStore content URIs and back, and opens content URIs as file descriptors,
 * so that native code and Android media classes can reach storage on Android 10 and newer. Paths
 * are converted to a content URI with the original file extension appended (wrapperPathForJNI,
 * getContentUriFromPath, addExtensionToContentUri). That extension is stripped again before the
 * URI is parsed or queried (trimExtensionFromContentUri). An instance holds one open
 * AssetFileDescriptor together with the URI and mode used to open it, and must be released with
 * the same pair. The static flag s_enable_scopedstorage is shared by every conversion call unless
 * a caller forces the Android 10 behaviour.
 */
package hl.productor.aveditor.ffmpeg;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import hl.productor.aveditor.utils.AppContextUtils;
import hl.productor.aveditor.utils.ContentOpenerUtils;
import hl.productor.aveditor.utils.MediaUtils;

import java.io.File;
import java.io.IOException;

public class ScopedStorageURI {
    private static String TAG = "yzffmpeg";
    /**
     * Process-wide switch read by isScopedStorageEnabled; it has effect only on Android 10 (Q) or
     * newer.
     */
    static boolean s_enable_scopedstorage = true;
    public static void enableScopedStorage(boolean isEnable) {
        s_enable_scopedstorage = isEnable;
    }

    /**
     * Returns true only when SDK_INT is at least Q, and either the caller forces it or the global
     * flag is set; for example SDK 29 with the flag off and isAndroid10def true gives true, while
     * SDK 28 always gives false.
     */
    static public boolean isScopedStorageEnabled(boolean isAndroid10def) {
        return (isAndroid10def || s_enable_scopedstorage) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    static public boolean isScopedStorageEnabled() {
        return isScopedStorageEnabled(false);

    }

    /**
     * For a content path with no extension dot, appends ext, for example ".mp4" after a trailing
     * id. When ext is empty and autoQueryPathExt is set, it takes the extension from the
     * MediaStore display name instead. Non-content paths and paths that already have a dot are
     * returned unchanged.
     */
    static public String addExtensionToContentUri(String contentpath, String ext, boolean autoQueryPathExt) {
        if(MediaUtils.isContentPath(contentpath)) {
            int dotIndex=MediaUtils.getExtensionDotIndex(contentpath);
            if(dotIndex>=0){//already has extension
                return contentpath;
            }
            //if not have ext添加扩展名
            if (TextUtils.isEmpty(ext) && autoQueryPathExt) {//auto get file extension from MediaStore
                ContentResolver resolver = AppContextUtils.getAppContentResolver();
                String displayName =getAbsPathFromContentUri(resolver,contentpath);
                ext= MediaUtils.getExtensionWithdot(displayName);
            }
            contentpath+=ext;
        }
        return contentpath;
    }

    /**
     * Inverse of addExtensionToContentUri: cuts a content path at the extension dot so Uri.parse
     * and MediaStore see the bare id; for example "...media/42.mp4" becomes "...media/42" when the
     * dot before "mp4" is the one reported.
     */
    static public String trimExtensionFromContentUri(String contentpath) {

        if(MediaUtils.isContentPath(contentpath)){//now is content://
            int dotIndex=MediaUtils.getExtensionDotIndex(contentpath);
            if(dotIndex>=0){
                contentpath=contentpath.substring(0,dotIndex);
            }
        }
        return contentpath;
    }

    static public String getAbsPathFromContentUri(String contentpath) {
        ContentResolver resolver = AppContextUtils.getAppContentResolver();
        return getAbsPathFromContentUri(resolver, contentpath);
    }

    /**
     * Returns the MediaStore DISPLAY_NAME, not a filesystem path, keeping only the part after the
     * last '/'; for example "a/b.mp4" gives "b.mp4". The path is returned as is when conversion is
     * off or it is not a content path. The result is null when no row matches or the query throws.
     */
    static private String getAbsPathFromContentUri(ContentResolver resolver, String contentpath) {
        String result = null;

        // Passing true means the global flag is ignored on Android 10+, so lookups still work
        // after enableScopedStorage(false).
        if(!isScopedStorageEnabled(true)){
            return contentpath;
        }
        if(!MediaUtils.isContentPath(contentpath)){//not a content uri
            return contentpath;
        }
        // The appended extension must be removed first, or the query would target a URI with a
        // non-numeric last segment.
        contentpath=trimExtensionFromContentUri(contentpath);

        Uri tu = Uri.parse(contentpath);
        Cursor cursor = null;
        try {
            cursor = resolver.query(tu, new String[]{MediaStore.Files.FileColumns.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int nameColumn = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DISPLAY_NAME);
                    if (nameColumn > -1) {
                        result = cursor.getString(nameColumn);
                        if(!TextUtils.isEmpty(result)){
                            int slashIndex = result.lastIndexOf('/');
                            // A slash at index 0 is kept, since only positions above 0 trigger the
                            // cut.
                            if (slashIndex > 0){
                                result = result.substring(slashIndex + 1);
                            }
                        }

                    }
                }
                cursor.close();
            }
        }catch (Exception e){
            Log.e(TAG,e.toString());
        }
        return result;
    }

    /**
     * The extension is read from the original path before conversion, because the MediaStore URI
     * carries none. destFile both allows a MediaStore entry to be created and lets an empty
     * extension be filled in from the display name.
     */
    public static String wrapperPathForJNI(String filePath, boolean destFile){
        boolean isAndroidTenMust=false;
        String ext= MediaUtils.getExtensionWithdot(filePath);//.mp4
        String wrapUriStr=ScopedStorageURI.getContentUriFromPath(filePath,destFile,isAndroidTenMust);
        wrapUriStr=ScopedStorageURI.addExtensionToContentUri(wrapUriStr,ext,destFile);
        return wrapUriStr;
    }
    /**
     * Same as wrapperPathForJNI, but passes androidTenMust=true, so on Android 10+ the conversion
     * runs even when the global flag is off.
     */
    public static String wrapperPathForJNI_Force(String filePath, boolean destFile){
        boolean isAndroidTenMust=true;
        String ext= MediaUtils.getExtensionWithdot(filePath);//.mp4
        String wrapUriStr=ScopedStorageURI.getContentUriFromPath(filePath,destFile,isAndroidTenMust);
        wrapUriStr=ScopedStorageURI.addExtensionToContentUri(wrapUriStr,ext,destFile);
        return wrapUriStr;
    }
    /**
     * Uses an already known URI and borrows only the extension from originFilePath, with no
     * MediaStore lookup or insert.
     */
    public static String wrapperPathForJNI(Uri inputFileUri, String originFilePath,boolean destFile) {
        String ext=MediaUtils.getExtensionWithdot(originFilePath);//.mp4
        String wrapUriStr=inputFileUri.toString();
        wrapUriStr=ScopedStorageURI.addExtensionToContentUri(wrapUriStr,ext,destFile);
        return wrapUriStr;
    }
    //path may be empty
    public static String getContentUriFromPath(String path, boolean destFile,boolean androidTenMust) {
        // Falls back to the plain path when conversion is off, the path is already a content URI,
        // it is empty, or it contains the app package name. A path whose type is not video, music
        // or picture is also returned unchanged.
        if(!isScopedStorageEnabled(androidTenMust)||MediaUtils.isContentPath(path)){
            return path;
        }
        if(TextUtils.isEmpty(path)||path.toLowerCase().contains(AppContextUtils.getAppPackageName())){
            return path;
        }
        String result=path;
        ContentResolver resolver = AppContextUtils.getAppContentResolver();
        if(MediaUtils.isVideoType(path)) {
            result = getContentUriFromPath(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, path, destFile);
        }else if(MediaUtils.isMusicType(path)) {
            result = getContentUriFromPath(resolver, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, path, destFile);
        }else if(MediaUtils.isPictrueType(path)) {
            result = getContentUriFromPath(resolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, path, destFile);
        }
        // Covers failed lookups and failed inserts in the helper, which return null.
        if( TextUtils.isEmpty(result)){
            result = path;
        }
        return result ;
    }
    /**
     * Looks up the row whose DATA column equals srcPath and builds the collection URI plus its id,
     * for example EXTERNAL_CONTENT_URI + "/42". When no row matches, it inserts a new row, but
     * only if createIfNotExist is true or srcPath is an existing regular file. Any exception is
     * logged and yields null.
     */
    static private String getContentUriFromPath(ContentResolver resolver, Uri uri, String ID, String DATA, String srcPath, boolean createIfNotExist) {

        String result = null;
        Cursor cursor = null;
        try {
            cursor = resolver
                    .query(uri, new String[]{ID},
                            DATA + "=?", new String[]{srcPath}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(ID);
                    // Only the first matching row is used if several share the same DATA value.
                    int id = cursor.getInt(columnIndex);
                    result = Uri.withAppendedPath(uri, "" + id).toString();
                }
                cursor.close();
            }
            if(TextUtils.isEmpty(result)) {
                File tempFile = new File(srcPath);
                boolean canCreate=createIfNotExist;
                if(!canCreate){
                    if (tempFile.exists() && tempFile.isFile()) {
                        canCreate=true;
                    }
                }
                if (canCreate) {
                    ContentValues values = new ContentValues();

                    // RELATIVE_PATH comes from the first standard directory name found, checked in
                    // this order: Music, DCIM, Movies, Pictures. The path runs from that name up
                    // to the last slash; for example "/storage/emulated/0/DCIM/Camera/a.mp4" gives
                    // "DCIM/Camera". If none matches, or the name sits after the last slash, it
                    // stays "".
                    String relative_path = "";
                    if(srcPath.contains(Environment.DIRECTORY_MUSIC)){
                        int start = srcPath.indexOf(Environment.DIRECTORY_MUSIC);
                        int end = srcPath.lastIndexOf("/");
                        if(end > start){
                            relative_path = srcPath.substring(start,end);
                        }
                    }else if (srcPath.contains(Environment.DIRECTORY_DCIM)){

                        int start = srcPath.indexOf(Environment.DIRECTORY_DCIM);
                        int end = srcPath.lastIndexOf("/");
                        if(end > start){
                            relative_path = srcPath.substring(start,end);
                        }

                    }else if (srcPath.contains(Environment.DIRECTORY_MOVIES)){
                        int start = srcPath.indexOf(Environment.DIRECTORY_MOVIES);
                        int end = srcPath.lastIndexOf("/");
                        if(end > start){
                            relative_path = srcPath.substring(start,end);
                        }
                    }else if (srcPath.contains(Environment.DIRECTORY_PICTURES)){
                        int start = srcPath.indexOf(Environment.DIRECTORY_PICTURES);
                        int end = srcPath.lastIndexOf("/");
                        if(end > start){
                            relative_path = srcPath.substring(start,end);
                        }
                    }
                    values.put(MediaStore.MediaColumns.DISPLAY_NAME, MediaUtils.getNameWithExtension(srcPath));
                    // MIME_TYPE is set only for the extensions listed below; any other extension
                    // gets no MIME_TYPE value.
                    String ext = MediaUtils.getExtensionWithdot(srcPath).toLowerCase();
                    if (ext.equals(".gif")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/gif");
                    } else if (ext.equals(".flac")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-flac");
                    } else if (ext.equals(".aac")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/aac");
                    } else if (ext.equals(".wav")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-wav");
                    } else if (ext.equals(".wma")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/x-ms-wma");
                    } else if (ext.equals(".ogg")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ogg");
                    } else if (ext.equals(".amr")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/amr");
                    } else if (ext.equals(".ac3")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/ac3");
                    }else if (ext.equals(".mp4")) {
                        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                    }
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH,relative_path);
                    Uri newUripath = resolver.insert(uri, values);
                    if (newUripath != null) {
                        result = newUripath.toString();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }

        return result;
    }

    /**
     * On Android N+ with a content path, opens the URI read-only (w=0, r=1) and hands the
     * descriptor to the extractor. Otherwise it passes the app context and the extension-stripped
     * URI. Every failure, including a null descriptor, ends in an IOException naming the path. The
     * descriptor is released in the finally block whether or not the set succeeded.
     */
    static public void setDataSource(MediaExtractor media, String path) throws IOException {
        ScopedStorageURI uriSrc = null;
        boolean isOK = false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && MediaUtils.isContentPath(path)) {
                uriSrc = new ScopedStorageURI(path, 0, 1);
                if (uriSrc.getAfd() != null) {
                    media.setDataSource(uriSrc.getAfd());
                    isOK = true;
                }
            } else {
                media.setDataSource(AppContextUtils.getAppContext(), Uri.parse(ScopedStorageURI.trimExtensionFromContentUri(path)), null);
                isOK=true;
            }

        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
        finally {
            if(uriSrc!=null) {
                uriSrc.release();
            }
        }
        if(!isOK){
            throw new IOException("can not open "+path);
        }
    }
    /**
     * Same flow as the MediaExtractor overload, applied to a MediaPlayer.
     */
    static public void setDataSource(MediaPlayer player, String path) throws IOException {
        ScopedStorageURI uriSrc = null;
        boolean isOK = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && MediaUtils.isContentPath(path)) {
                uriSrc = new ScopedStorageURI(path, 0, 1);
                if (uriSrc.getAfd() != null) {
                    player.setDataSource(uriSrc.getAfd());
                    isOK = true;
                }

            } else {
                player.setDataSource(AppContextUtils.getAppContext(), Uri.parse(ScopedStorageURI.trimExtensionFromContentUri(path)), null);
                isOK=true;
            }

        } catch (Exception e) {
            Log.e(TAG,e.toString());
        }
        finally {
            if(uriSrc!=null) {
                uriSrc.release();
            }
        }
        if(!isOK){
            throw new IOException("can not open "+path);
        }
    }

    /**
     * Descriptor owned by this instance; uri and mode keep the arguments it was opened with,
     * because ContentOpenerUtils.closeFileDescriptor is given the same values.
     */
    private AssetFileDescriptor afd=null;
    private String uri=null;
    private String mode=null;

    /**
     * Nonzero w or r are treated as true; the open result is not kept, so a failed open shows up
     * only as getAfd() returning null and getFd() returning -1.
     */
    public ScopedStorageURI(String contentpath, int w, int r) {
        openURI(contentpath,w!=0,r!=0);
    }
    public int getFd() {

        int fd = -1;
        if (afd != null) {
            fd = afd.getParcelFileDescriptor().getFd();
        }

        return fd;
    }
    public AssetFileDescriptor getAfd(){
        return afd;
    }
    /**
     * A declared length that is negative (unknown) or Long.MAX_VALUE means the descriptor covers
     * the whole file, so the offset reported is 0. Otherwise it is the start offset. afd must be
     * open.
     */
    public long getOffset() {

        long len = afd.getDeclaredLength();
        long offset=0;
        if (len >= 0 && len < Long.MAX_VALUE) {
            offset = afd.getStartOffset();
        }
        return offset;
    }
    /**
     * Returns -1 for a whole-file descriptor under the same rule as getOffset, else the declared
     * byte length.
     */
    public long getLength() {

        long len = afd.getDeclaredLength();
        if (len < 0 || len >= Long.MAX_VALUE) {
            len = -1;// the whole file;
        }
        return len;
    }
    /**
     * Setting afd to null after closing makes repeated calls, including the one from finalize, do
     * nothing.
     */
    public void release() {
        if(afd!=null) {
            ContentOpenerUtils.closeFileDescriptor(uri, mode, afd);
            afd=null;
        }
    }
    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * A successful read-only open is reported as 3, and the descriptor is closed at once.
     */
    public static int getFileAccess(String filePath) {
        // -1 if the uri can't be opened, otherwise read (1) | write (2)
        AssetFileDescriptor scopedAccess=ContentOpenerUtils.openContentUri(filePath,"r");

        if(scopedAccess==null){
            return -1;
        }else{
            ContentOpenerUtils.closeFileDescriptor(filePath,"r",scopedAccess);
            return 3;
        }
    }


    /**
     * Builds the mode string: write adds "w", and "r" is added when reading is requested or when
     * nothing else was. So (w, r) = (0, 0) gives "r", (1, 0) gives "w", and (1, 1) gives "wr".
     */
    private boolean openURI(String contentpath,boolean isWrite,boolean isRead){

        uri=contentpath;
        mode="";
        if (isWrite) {
            mode+="w";
        }
        if(isRead||mode.isEmpty()){
            mode+="r";
        }
        afd = ContentOpenerUtils.openContentUri(uri, mode);
        return afd!=null;
    }
}
