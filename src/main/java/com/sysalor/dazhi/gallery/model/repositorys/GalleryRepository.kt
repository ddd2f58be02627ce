/*
 * Reads image metadata from the MediaStore external images table and turns the rows into
 * GalleryImage and GalleryFolder values. Paged image lists and the folder list are returned as
 * RxJava Observables that run their query inside Observable.create when subscribed. The most
 * recent image is fetched in a coroutine on the IO dispatcher. Every query uses the shared
 * IMAGE_PROJECTION_New column list, which the constructor extends with RELATIVE_PATH on Android Q
 * and later. WHERE clauses come from AlbumSelectionApi helpers and skip ignored folders only when
 * FileUtil.isSDExists() is true; the single-column getters query one content Uri and read its
 * first row.
 */
package com.sysalor.dazhi.gallery.model.repositorys

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContentResolver
import android.content.ContentUris
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.text.TextUtils
import com.sysalor.dazhi.App
import com.sysalor.dazhi.R
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryFolder
import com.sysalor.dazhi.gallery.model.bean.gallery.GalleryImage
import com.sysalor.dazhi.gallery.model.repositorys.api.AlbumSelectionApi
import com.sysalor.dazhi.utils.FileUtil
import io.reactivex.Observable
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GalleryRepository {
    companion object {
        /**
         * Default folder prefix that is left out of queries when external storage exists; it is
         * handed to AlbumSelectionApi.ignoreAndroidDataDir.
         */
        const val ANDROID_DATA_PATH = "Android/Data/"

        /**
         * Default accepted MIME types. Each query passes this same array both to getMineTypesStr
         * to build a selection fragment and as the selection arguments.
         */
        val GALLERY_MINE_TYPE = arrayOf(
            "image/jpeg",
            "image/png",
            "image/webp",
            "image/jpg"
        )

        /**
         * Lazily created singleton holder, filled only by getInstance.
         */
        private var instance: GalleryRepository? = null

        @JvmStatic
        fun getInstance(): GalleryRepository {
            // Double-checked creation: the unlocked read returns an existing instance without
            // locking, and the second check inside synchronized(this) keeps two racing callers
            // from each building one.
            return instance ?: synchronized(this) {
                instance ?: GalleryRepository().also {
                    instance = it
                }
            }
        }
    }

    /**
     * Column list shared by every query here. It is mutable so init can append RELATIVE_PATH, and
     * each query turns it into a new array with toTypedArray.
     */
    private val IMAGE_PROJECTION_New = arrayListOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.DATE_MODIFIED,
        MediaStore.Images.Media.MIME_TYPE,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.SIZE,
        MediaStore.Images.Media.WIDTH,
        MediaStore.Images.Media.HEIGHT,
        MediaStore.Images.Media.DISPLAY_NAME,
    )

    init {
        // The RELATIVE_PATH column exists only from API 29 (Q), so older devices query without it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            IMAGE_PROJECTION_New.add(MediaStore.MediaColumns.RELATIVE_PATH)
        }
    }

    /**
     * Convenience overload that excludes only ANDROID_DATA_PATH.
     */
    @SuppressLint("Recycle")
    fun getImagesByFolders(
        relativePath: Array<String>,
        pageNo: Int,
        pageSize: Int,
        vararg mineType: String = GALLERY_MINE_TYPE,
    ): Observable<List<GalleryImage>> {
        return getImagesByFolders(relativePath, pageNo, pageSize, listOf(ANDROID_DATA_PATH), *mineType)
    }

    /**
     * Emits one zero-based page of pageSize images, newest _ID first, then completes. If the query
     * throws, it emits onError instead and nothing else.
     */
    @SuppressLint("Recycle")
    fun getImagesByFolders(
        relativePath: Array<String>,
        pageNo: Int,
        pageSize: Int,
        ignoreFolderRelativePaths: List<String>,
        vararg mineType: String = GALLERY_MINE_TYPE,
    ): Observable<List<GalleryImage>> {
        return Observable.create { emitter ->
            val contentResolver = App.getApp().contentResolver
            var cursor: Cursor? = null
            // A single entry picks one folder, and an empty single entry means all albums. Several
            // entries go to the array overload. The trailing " and " lets the MIME condition be
            // appended next.
            val selection = if (relativePath.size == 1) {
                val queryFolderName = if (TextUtils.isEmpty(relativePath[0])) {
                    ""
                } else {
                    relativePath[0]
                }
                if (queryFolderName.isEmpty()) {
                    AlbumSelectionApi.queryAllPathAlbum()
                } else {
                    AlbumSelectionApi.queryAlbumByRelativePath(queryFolderName)
                }
            } else {
                AlbumSelectionApi.queryAlbumByRelativePath(relativePath)
            } + " and "

            val mineTypes = AlbumSelectionApi.getMineTypesStr(mineType)
            // With storage present the clause reads "<folder> and <ignore> and (<mimes>)". Without
            // it, the clause reads "<folder> and (<mimes>)", so ignored folders are not filtered.
            val newSelection = if (FileUtil.isSDExists()) {
                selection + " " + AlbumSelectionApi.ignoreAndroidDataDir(ignoreFolderRelativePaths) + " and (" + mineTypes + ") "
            } else {
                "$selection($mineTypes)"
            }
            val projection = IMAGE_PROJECTION_New.toTypedArray()
            // Every image Uri built below is this table's Uri with the row _ID appended.
            val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

            //按_id降序分页
            val sortOrder = MediaStore.Images.Media._ID + " desc" + " limit $pageSize offset " + pageNo * pageSize

            // Worked example: pageNo 2 and pageSize 30 give "limit 30 offset 60", which is rows 61
            // to 90 in descending _ID order.
            try {
                // From Android R the limit, offset, sort and selection go in a Bundle of query
                // arguments. Older versions get the limit appended to the sort-order string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val queryArgs = Bundle().apply {
                        putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                        putString(ContentResolver.QUERY_ARG_SQL_LIMIT, "$pageSize offset " + pageNo * pageSize)
                        putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.Media._ID + " desc")
                        putString(ContentResolver.QUERY_ARG_SQL_SELECTION, newSelection)
                        // The same MIME array used to build mineTypes is supplied as the selection
                        // arguments.
                        putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, mineType)
                    }
                    cursor = contentResolver.query(queryUri, projection, queryArgs, null)
                } else {
                    cursor =
                        contentResolver.query(queryUri, IMAGE_PROJECTION_New.toTypedArray(), newSelection, mineType, sortOrder)
                }
            } catch (e: Exception) {
                // A failed query ends the stream with an error, and the return stops any further
                // emission.
                emitter.onError(e)
                return@create
            }

            // A null cursor is treated as an empty page, not as an error.
            if (cursor == null) {
                emitter.onNext(arrayListOf())
                emitter.onComplete()
                return@create
            }

            val imageBeanList = arrayListOf<GalleryImage>()
            // Column indexes are looked up again for every row. They come from the shared
            // projection, so getColumnIndexOrThrow finds each one.
            while (cursor.moveToNext()) {
                val columnIndexOrThrowId =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val id = cursor.getLong(columnIndexOrThrowId)
                val columnIndexOrThrowBucketDisplayName =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                val bucketDisplayName =
                    cursor.getString(columnIndexOrThrowBucketDisplayName)
                // Rows without a bucket name are skipped. A page can therefore hold fewer than
                // pageSize images even when later pages still have some.
                if (TextUtils.isEmpty(bucketDisplayName)) {
                    continue
                }
                val columnIndexOrThrowDateModified =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)
                val updateTime = cursor.getLong(columnIndexOrThrowDateModified)
                val columnIndexOrThrowMimeType =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
                val mimeType = cursor.getString(columnIndexOrThrowMimeType)
                // For example, row id 42 yields the external images Uri ending in /42.
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                val columnIndexOrThrowSize =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
                val size = cursor.getLong(columnIndexOrThrowSize)
                val columnIndexOrThrowWidth =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
                val width = cursor.getInt(columnIndexOrThrowWidth)
                val columnIndexOrThrowHeight =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)
                val height = cursor.getInt(columnIndexOrThrowHeight)
                val columnIndexOrThrowDisplayName =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                val displayName = cursor.getString(columnIndexOrThrowDisplayName)
                val columnIndexOrThrowData =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val data = cursor.getString(columnIndexOrThrowData)
                // If building a GalleryImage throws, only that row is dropped and the loop
                // continues.
                try {
                    val imageBean = GalleryImage(
                        uri = uri,
                        date = updateTime,
                        type = mimeType,
                        name = displayName,
                        width = width,
                        height = height,
                        path = data,
                        size = size,
                        folder = bucketDisplayName,
                        itemType = GalleryImage.ITEM_TYPE_IMAGE
                    )
                    imageBeanList.add(imageBean)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // The cursor is closed before the list is emitted.
            cursor.close()
            emitter.onNext(imageBeanList)
            emitter.onComplete()
        }
    }

    /**
     * Single-folder shortcut with the default MIME types. An empty folderName loads every album.
     */
    fun getImagesByFolder(folderName: String, pageNo: Int, pageSize: Int): Observable<List<GalleryImage>> {
        return getImagesByFolders(arrayOf(folderName), pageNo, pageSize, *GALLERY_MINE_TYPE)
    }

    /**
     * Emits one list: a synthetic "all" entry first, then one GalleryFolder per relative path,
     * sorted by image count from highest to lowest.
     */
    fun getGalleryFolders(): Observable<List<GalleryFolder>> {
        return Observable.create { emitter ->
            val folderMap = LinkedHashMap<String, GalleryFolder>()
            // Maps each bucket id already counted to its relative path, so no bucket's count is
            // added twice.
            val bucketIdMap = HashMap<String, String>()
            // Holds the folders in first-seen order until the sort below.
            val folderList = arrayListOf<GalleryFolder>()
            val projectionList = arrayListOf(
                MediaStore.MediaColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.SIZE,
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                projectionList.add(MediaStore.Images.Media.RELATIVE_PATH)
            }

            // orderBy xxx DESC：降序排序
            // orderBy xxx ASC：升序排序
            val orderBy = MediaStore.Images.Media._ID + " DESC "

            val mineType = GALLERY_MINE_TYPE
            val mineTypes = AlbumSelectionApi.getMineTypesStr(mineType)
            // With storage present, ignored folders and zero-size rows are also excluded.
            // Otherwise only the MIME filter applies.
            val selection = if (FileUtil.isSDExists()) {
                " " + AlbumSelectionApi.ignoreAndroidDataDir(listOf(ANDROID_DATA_PATH)) + " and (" + mineTypes + ") and _size >0 "
            } else {
                "($mineTypes)"
            }
            val contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val cursor = App.getApp().contentResolver.query(
                contentUri,
                projectionList.toTypedArray(),
                selection,
                mineType,
                orderBy
            )

            // A null cursor yields an empty list.
            if (cursor == null) {
                emitter.onNext(arrayListOf())
                return@create
            }

            // Rows arrive newest _ID first, so the first row seen for a path supplies that
            // folder's cover Uri.
            while (cursor.moveToNext()) {
                val bucketIdIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_ID)
                val bucketId = cursor.getString(bucketIdIndex)
                val idIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val id = cursor.getLong(idIndex)
                val bucketNameIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME)
                val bucketName = cursor.getString(bucketNameIndex)
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                val dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val path = cursor.getString(dataColumn)
                // 相对路径
                val relativePath =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        val relativePathColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)
                        cursor.getString(relativePathColumn)
                    } else {
                        File(path).parent
                    }

                // One relative path can hold several bucket ids. Each new bucket id adds its own
                // count once. For example, bucket A with 10 images and then bucket B with 3 under
                // the same path give 13, and later rows from A or B change nothing.
                if (folderMap.containsKey(relativePath)) {
                    folderMap[relativePath]?.let {
                        // 包含的话,bucketId相同或已统计过就跳过
                        // 不相同的就叠加count
                        if (it.bucketId != bucketId && !bucketIdMap.containsKey(bucketId)) {
                            bucketIdMap[bucketId] = relativePath
                            // Each newly seen bucket costs one extra count query through getCount.
                            it.count += getCount(App.getApp(), contentUri, bucketId)
                        }
                    }
                } else {
                    // The first row of a new path creates the folder, counts its bucket and
                    // records the bucket as counted.
                    val newFolder = GalleryFolder().apply {
                        count = this@GalleryRepository.getCount(App.getApp(), contentUri, bucketId)
                        name = bucketName ?: ""
                        this.uri = uri
                        this.bucketId = bucketId
                        this.parentPath = relativePath
                        this.relativePath = relativePath
                    }
                    folderMap[relativePath] = newFolder
                    bucketIdMap[bucketId] = relativePath
                    folderList.add(newFolder)
                }
            }
            // Subtracting in this order sorts in descending order. Counts 3 and 10 end up as 10,
            // 3.
            folderList.sortWith { file0, file1 -> file1.count - file0.count }
            cursor.close()

            // The total is the sum of the merged folder counts, so each counted bucket is included
            // once.
            var allCount = 0
            for (folder in folderList) {
                allCount += folder.count
            }
            // The synthetic entry has an empty relative path, which getImagesByFolder treats as
            // all albums. Its cover is that of the largest folder, when any folder exists.
            val folder = GalleryFolder().apply {
                name = App.getApp().getString(R.string.bp192)
                parentPath = ""
                relativePath = ""
                count = allCount
                if (folderList.isNotEmpty()) {
                    uri = folderList[0].uri
                }
            }
            // It is inserted at index 0 after sorting, so it always stays first.
            folderList.add(0, folder)

            emitter.onNext(folderList)
        }
    }

    /**
     * Counts the images in one bucket that match the default MIME types, returning 0 when the
     * cursor is null or empty. Unlike the folder query, it applies no ignore-folder or size
     * filter. The bucket id is spliced into the selection inside single quotes.
     */
    private fun getCount(context: Context, contentUri: Uri, bucketId: String): Int {
        val mineType = GALLERY_MINE_TYPE
        val mineTypes = AlbumSelectionApi.getMineTypesStr(mineType)
        val selection = "(" + MediaStore.Images.Media.BUCKET_ID + " = '" + bucketId + "') and (" + mineTypes + ")"

        val cursor = context.contentResolver.query(contentUri, null, selection, mineType, null)
        if (cursor == null) {
            return 0
        }
        // use closes the cursor. count is the full row count, not just the first row.
        return cursor.use {
            if (cursor.moveToFirst()) {
                cursor.count
            } else {
                0
            }
        }
    }

    /**
     * Returns the image with the newest DATE_MODIFIED. It returns null when the query throws, when
     * the cursor is null, or when that row has no bucket name.
     */
    suspend fun getRecentlyImage(): GalleryImage? {
        return withContext(Dispatchers.IO) {
            val contentResolver = App.getApp().contentResolver
            val mineType = GALLERY_MINE_TYPE

            val projection = IMAGE_PROJECTION_New.toTypedArray()
            val queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            val mineTypes = AlbumSelectionApi.getMineTypesStr(mineType)
            // Same filter as the paged query, without a folder condition.
            val selection = if (FileUtil.isSDExists()) {
                AlbumSelectionApi.ignoreAndroidDataDir(listOf(ANDROID_DATA_PATH)) + " and (" + mineTypes + ") "
            } else {
                "($mineTypes)"
            }

            //按修改时间降序
            val sortOrder = "date_modified desc limit 1"

            var cursor: Cursor? = null
            // Exceptions are swallowed here and leave the cursor null, which makes the method
            // return null.
            try {
                // As with paging, from R the limit of 1 goes through the Bundle, and older
                // versions append it to the sort string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    val queryArgs = Bundle().apply {
                        putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING)
                        putString(ContentResolver.QUERY_ARG_SQL_LIMIT, "1")
                        putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.Media.DATE_MODIFIED + " desc")
                        putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection)
                        putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, mineType)
                    }
                    cursor = contentResolver.query(queryUri, projection, queryArgs, null)
                } else {
                    cursor = contentResolver.query(queryUri, IMAGE_PROJECTION_New.toTypedArray(), selection, mineType, sortOrder)
                }
            } catch (e: Exception) {
            }

            if (cursor == null) {
                return@withContext null
            }

            var imageBean: GalleryImage? = null
            // The limit of 1 means this runs at most once. Skipped or failed rows leave imageBean
            // null.
            while (cursor.moveToNext()) {
                val columnIndexOrThrowId =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                val id = cursor.getLong(columnIndexOrThrowId)
                val columnIndexOrThrowBucketDisplayName =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                val bucketDisplayName =
                    cursor.getString(columnIndexOrThrowBucketDisplayName)
                if (TextUtils.isEmpty(bucketDisplayName)) {
                    continue
                }
                val columnIndexOrThrowDateModified =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)
                val updateTime = cursor.getLong(columnIndexOrThrowDateModified)
                val columnIndexOrThrowMimeType =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
                val mimeType = cursor.getString(columnIndexOrThrowMimeType)
                val uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
                val columnIndexOrThrowSize =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
                val size = cursor.getLong(columnIndexOrThrowSize)
                val columnIndexOrThrowWidth =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
                val width = cursor.getInt(columnIndexOrThrowWidth)
                val columnIndexOrThrowHeight =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)
                val height = cursor.getInt(columnIndexOrThrowHeight)
                val columnIndexOrThrowDisplayName =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                val displayName = cursor.getString(columnIndexOrThrowDisplayName)
                val columnIndexOrThrowData =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                val data = cursor.getString(columnIndexOrThrowData)
                try {
                    imageBean = GalleryImage(
                        uri = uri,
                        date = updateTime,
                        type = mimeType,
                        name = displayName,
                        width = width,
                        height = height,
                        path = data,
                        size = size,
                        folder = bucketDisplayName,
                        itemType = GalleryImage.ITEM_TYPE_IMAGE,
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Closed before returning, because this cursor is not wrapped in use.
            cursor.close()
            return@withContext imageBean
        }
    }

    /**
     * Reads DISPLAY_NAME for one content Uri. It is the only by-Uri getter that catches exceptions
     * and returns null; the others let them propagate.
     */
    fun getNameByUri(uri: Uri): String? {
        try {
            val contentResolver = App.getApp().contentResolver
            val cursor =
                contentResolver.query(uri, IMAGE_PROJECTION_New.toTypedArray(), null, null, null)
                    ?: return null
            // use closes the cursor on every return path, including the return from inside the
            // block.
            cursor.use {
                cursor.moveToFirst()
                val columnIndexOrThrowDisplayName =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)
                return cursor.getString(columnIndexOrThrowDisplayName)
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Reads the stored MIME type of one content Uri, returning null when the query yields no
     * cursor.
     */
    fun getMimeTypeByUri(uri: Uri): String? {
        val contentResolver = App.getApp().contentResolver
        val cursor =
            contentResolver.query(uri, IMAGE_PROJECTION_New.toTypedArray(), null, null, null)
                ?: return null
        cursor.use {
            cursor.moveToFirst()
            val columnIndexOrThrowMimeType =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)
            return cursor.getString(columnIndexOrThrowMimeType)
        }
    }

    /**
     * Returns the bucket display name, the same value the list queries store as the image's
     * folder.
     */
    fun getFolderByUri(uri: Uri): String? {
        val contentResolver = App.getApp().contentResolver
        val cursor =
            contentResolver.query(uri, IMAGE_PROJECTION_New.toTypedArray(), null, null, null)
                ?: return null
        cursor.use {
            cursor.moveToFirst()
            val columnIndexOrThrowBucketDisplayName =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
            return cursor.getString(columnIndexOrThrowBucketDisplayName)
        }
    }

    /**
     * Returns MediaStore DATE_MODIFIED, which is in seconds since the epoch, or 0 when there is no
     * cursor.
     */
    fun getUpdateTimeByUri(uri: Uri): Long {
        val contentResolver = App.getApp().contentResolver
        val cursor =
            contentResolver.query(uri, IMAGE_PROJECTION_New.toTypedArray(), null, null, null)
                ?: return 0
        cursor.use {
            cursor.moveToFirst()
            val columnIndexOrThrowDateModified =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED)
            return cursor.getLong(columnIndexOrThrowDateModified)
        }
    }

    /**
     * Returns the stored width, or 0 when there is no cursor. The value is what MediaStore
     * recorded, not a decode of the file.
     */
    fun getWidthByUri(uri: Uri): Int {
        val contentResolver = App.getApp().contentResolver
        val cursor =
            contentResolver.query(uri, IMAGE_PROJECTION_New.toTypedArray(), null, null, null)
                ?: return 0
        cursor.use {
            cursor.moveToFirst()
            val columnIndexOrThrowWidth =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH)
            return cursor.getInt(columnIndexOrThrowWidth)
        }
    }

    /**
     * Returns the stored height, or 0 when there is no cursor.
     */
    fun getHeightByUri(uri: Uri): Int {
        val contentResolver = App.getApp().contentResolver
        val cursor =
            contentResolver.query(uri, IMAGE_PROJECTION_New.toTypedArray(), null, null, null)
                ?: return 0
        cursor.use {
            cursor.moveToFirst()
            val columnIndexOrThrowHeight =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT)
            return cursor.getInt(columnIndexOrThrowHeight)
        }
    }

    /**
     * Returns the stored byte size, or 0 when there is no cursor.
     */
    fun getSizeByUri(uri: Uri): Long {
        val contentResolver = App.getApp().contentResolver
        val cursor =
            contentResolver.query(uri, IMAGE_PROJECTION_New.toTypedArray(), null, null, null)
                ?: return 0
        cursor.use {
            cursor.moveToFirst()
            val columnIndexOrThrowSize =
                cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE)
            return cursor.getLong(columnIndexOrThrowSize)
        }
    }

    /**
     * A Uri with an authority is resolved through MediaStore's DATA column. A Uri without one,
     * such as a bare file path, returns its own path part.
     */
    fun getPathByUri(uri: Uri): String? {
        val path: String?
        if (!TextUtils.isEmpty(uri.authority)) {
            val contentResolver = App.getApp().contentResolver
            val cursor =
                contentResolver.query(uri, IMAGE_PROJECTION_New.toTypedArray(), null, null, null)
                    ?: return null
            cursor.use {
                cursor.moveToFirst()
                val columnIndexOrThrowData =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                path = cursor.getString(columnIndexOrThrowData)
                cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE))
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH))
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT))
            }
        } else {
            path = uri.path
        }
        return path
    }
}
