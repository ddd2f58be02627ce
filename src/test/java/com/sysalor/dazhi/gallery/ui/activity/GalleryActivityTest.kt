/*
 * Runs the whole photo pick without the face check, from the Flutter host to Dart. The host gets
 * openGallery with no argument and starts the gallery. The gallery reads a stub media store that
 * holds one PNG, and the test taps the first grid cell. The gallery's result is then handed back
 * to the host, which must answer Dart with the picture's path as both the original and the avatar.
 * OnePictureStore takes its file from a companion property, so the test sets it before the
 * provider is queried.
 */
package com.sysalor.dazhi.gallery.ui.activity

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.dazhi.R
import com.sysalor.dazhi.Start
import com.sysalor.dazhi.mvvm.ui.activity.FlutterActivity
import io.flutter.embedding.engine.dart.DartMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryActivityTest {

    /** The device's media store holding one picture (Robolectric's has none). */
    class OnePictureStore : ContentProvider() {
        override fun onCreate() = true

        /**
         * Ignores uri, selection and order: every query returns the same single picture.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val values = mapOf(
                "_id" to 1L, "bucket_id" to "1", "bucket_display_name" to "Camera", "relative_path" to "DCIM/Camera/",
                "_data" to photo.path, "_size" to photo.length(), "mime_type" to "image/png", "_display_name" to photo.name,
                "date_modified" to 0L, "width" to 120, "height" to 160,
            )
            // Only the requested columns are filled; unknown ones get null, and with no projection
            // only _id is returned. For example ["_id", "_data"] gives the row [1, photo path].
            val columns = projection ?: arrayOf("_id")
            return MatrixCursor(columns).apply { addRow(columns.map { values[it] }) }
        }

        /**
         * Opens the same file read-only, whatever URI is asked for.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(photo, ParcelFileDescriptor.MODE_READ_ONLY)

        override fun getType(uri: Uri) = "image/png"
        /**
         * Writes are not supported: nothing is inserted and no row counts as changed.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Reading it before the test assigns it throws.
             */
            lateinit var photo: File
        }
    }

    @Test
    fun aPhotoPickedWithoutTheFaceCheckReachesDartAsBothPaths() {
        val app = RuntimeEnvironment.getApplication()
        OnePictureStore.photo = File(app.filesDir, "picked.png").apply {
            val bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        // Registered under MediaStore's authority, so media-store queries reach this stub.
        Robolectric.setupContentProvider(OnePictureStore::class.java, MediaStore.AUTHORITY)

        val host = Robolectric.buildActivity(FlutterActivity::class.java).setup().get()
        val answers = mutableListOf<Any?>()
        // openGallery with no argument: no face check.
        (host.flutterEngine!!.dartExecutor.binaryMessenger as DartMessenger).sendFromDart(
            "gallery_plugin", MethodCall("openGallery", null), object : MethodChannel.Result {
                override fun success(result: Any?) {
                    answers.add(result)
                }

                override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) {
                    answers.add("error $errorCode")
                }

                override fun notImplemented() {
                    answers.add("notImplemented")
                }
            })
        val galleryStart = shadowOf(host).nextStartedActivityForResult
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(galleryStart.intent.getBooleanExtra("is_judge_face", true))

        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, galleryStart.intent).setup().get()
        // Looks the cell up again on each call; it is null until the grid has laid out its first
        // item.
        val grid = { gallery.findViewById<RecyclerView>(R.id.recycler_view)?.findViewHolderForAdapterPosition(0) }
        Start.idleUntil { grid() != null }
        grid()!!.itemView.performClick()
        Start.idleUntil { gallery.isFinishing }
        assertTrue(gallery.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).resultCode)

        // Delivers the gallery's result to the host against the intent the host started, as if the
        // gallery had returned.
        shadowOf(host).receiveResult(galleryStart.intent, Activity.RESULT_OK, shadowOf(gallery).resultIntent)
        val path = OnePictureStore.photo.path
        assertEquals(listOf(mapOf("original_path" to path, "avatar_path" to path)), answers)
    }
}
