/*
 * Saves a project as a draft and checks the whole round trip: a Room row is inserted and listed
 * through DraftDbManager, the project is reloaded from the row's filePath, and the row is deleted.
 * The calls run on an IO scope and report through callbacks, which await turns into a blocking
 * list. setUp must open the draft database before any DraftDbManager call.
 */
package com.obsavel.libenjoyvideoeditor.draftdb

import android.graphics.Bitmap
import com.obsavel.libenjoystore.db.EnBaseStoreDb
import com.obsavel.libenjoystore.db.EnDbIResultBack
import com.obsavel.libenjoyvideoeditor.EnMediaController
import com.obsavel.libenjoyvideoeditor.EnVideoEditor
import com.obsavel.libenjoyvideoeditor.database.MediaDatabase
import com.obsavel.libenjoyvideoeditor.database.mediamanager.addSticker
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Drafts: a Room row through DraftDbManager/EnStoreDb plus the project file it points at. */
@RunWith(RobolectricTestRunner::class)
class DraftDbManagerTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val scope = CoroutineScope(Dispatchers.IO)

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        EnVideoEditor.initVideoEditor(app, tmp.root.path, "work")
        // nothing in the app opens the draft database yet; done here as its start-up would
        EnBaseStoreDb.initDb(app, DraftDatabase::class.java, "drafts.db")
    }

    /**
     * Collects every value passed to either onSuccess overload and returns once onSuccess() or
     * onError fires. An error therefore yields whatever was collected, often nothing, so a later
     * assertion fails instead of the wait.
     */
    private fun <T> await(call: (EnDbIResultBack<T>) -> Unit): List<T> {
        val done = CountDownLatch(1)
        val results = ArrayList<T>()
        call(object : EnDbIResultBack<T> {
            override fun onSuccess(data: T) { results.add(data) }
            override fun onSuccess(data: List<T>) { results.addAll(data) }
            override fun onSuccess() { done.countDown() }
            override fun onError(msg: String) { done.countDown() }
        })
        // The latch also orders the callback thread's adds before this read, and the test fails if
        // no answer comes within 10 s.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        return results
    }

    @Test
    fun savedDraftIsListedLoadsBackWithoutMissingClipsAndIsDeleted() {
        val db = MediaDatabase()
        val images = listOf("a.png", "b.png").map { File(tmp.root, it) }
        for (file in images) {
            file.outputStream().use { Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            db.addClip(file.path)
        }
        // These 4 s become the row's draftDuration of 4000 ms.
        db.mediaTotalTime = 4f
        val sticker = images[1].copyTo(File(tmp.root, "sticker.png"))
        assertNotNull(db.addSticker(0, "sticker", sticker.path, EnMediaController()))

        val ids = await<Long> { DraftDbManager.addDraftEntity(scope, DraftEntity().apply { mediaDatabase = db }, it) }
        val row = await<DraftEntity> { DraftDbManager.queryAllDraftEntity(scope, it) }.single()
        assertEquals(ids.single(), row.id)
        assertEquals(4000L, row.draftDuration)
        // The first clip's path serves as the draft's picture.
        assertEquals(images[0].path, row.showPicPath)

        // Removing the first image and the sticker before reloading shows that files missing on
        // disk are dropped: one clip remains, renumbered to index 0, and no sticker is left.
        images[0].delete()
        sticker.delete()
        val restored = DraftDbManager.getMediaDatabaseByPath(row.filePath)!!.mediaDatabase!!
        assertEquals(listOf(images[1].path), restored.clipList.map { it.path })
        assertEquals(0, restored.clipList[0].index)
        assertEquals(emptyList<String>(), restored.stickerList.map { it.path })

        // The delete reports one removed row, and the list is empty afterwards.
        assertEquals(listOf(1), await<Int> { DraftDbManager.deleteDraftEntity(scope, row, it) })
        assertTrue(await<DraftEntity> { DraftDbManager.queryAllDraftEntity(scope, it) }.isEmpty())
    }
}
