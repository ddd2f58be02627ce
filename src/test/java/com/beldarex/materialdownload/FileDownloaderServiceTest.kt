package com.beldarex.materialdownload

import android.os.Looper
import com.EditorApp
import com.beldarex.gsonentity.SiteInfoBean
import com.beldarex.manager.VidFileManager
import com.beldarex.utils.DownloadUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileDownloaderServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private val song = ByteArray(3000) { (it % 251).toByte() }
    private var status = 200
    private val folder = VidFileManager.getMusicMaterialPath()

    @Before
    fun serveAMusicZip() {
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use {
            it.putNextEntry(ZipEntry("song.aac"))
            it.write(song)
            it.closeEntry()
        }
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(status).setBody(Buffer().write(zip.toByteArray()))
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    /** Starts the download of a music item as the music list does (material type 7). */
    private fun download(id: String): SiteInfoBean {
        val bean = SiteInfoBean(0, "", server.url("/music/$id.zip").toString(), folder, id, 0, "Song",
            "", id, id, 7, 0, 1, 0.0, "", "", "", "", 0, "", 0, "", "[]", 0, 0, "", "", 1,
            null, null, null, "")
        DownloadUtils.addDownloadTask(bean, app)
        val start = shadowOf(app).nextStartedService
        assertEquals(FileDownloaderService::class.java.name, start.component!!.className)
        Robolectric.buildService(FileDownloaderService::class.java, start).create().startCommand(0, 1)
        return bean
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aMusicMaterialIsDownloadedAndUnpacked() {
        download("9001")

        waitFor("the download") { EditorApp.app.materialMap["9001"] == 3 }
        assertArrayEquals(song, File(folder, "9001material/song.aac").readBytes())
        assertFalse(File(folder, "9001").exists())
    }

    @Test
    fun aServerErrorMarksTheTaskFailed() {
        status = 404
        val bean = download("9002")

        waitFor("the failure") { bean.state == 6 }
        assertNull(EditorApp.app.materialMap["9002"])
        assertFalse(File(folder, "9002material").exists())
    }
}
