/*
 * Runs FileDownloaderService end to end under Robolectric against the server started by the class
 * rule, whose base URL comes from the zone.base.url system property. The download helper queues a
 * SiteInfoBean through DownloadUtils.addDownloadTask, checks that the start intent names the
 * service, and then runs the service with that intent. waitFor pumps the main looper until the
 * bean's state reaches the value the test expects. One test asks for an id the server lacks; the
 * other seeds a partial file and checks that the download resumes and unpacks.
 */
package com.beldarex.materialdownload

import android.os.Looper
import com.EditorApp
import com.beldarex.gsonentity.SiteInfoBean
import com.beldarex.manager.VidFileManager
import com.beldarex.utils.DownloadUtils
import com.sysalor.dazhi.Start
import java.io.DataOutputStream
import java.io.File
import java.net.URL
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A material download the zone server (the servers' stand-in) fails; one it serves: MusicActivityTest. */
@RunWith(RobolectricTestRunner::class)
class FileDownloaderServiceTest {

    companion object {
        @get:ClassRule
        @JvmStatic
        val servers = Start.StandIn()
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Partial downloads and unpacked materials both live in this folder, and the resume test
     * writes its seed files here before it starts.
     */
    private val folder = VidFileManager.getMusicMaterialPath()

    /** Starts the download of a music item as the music list does (material type 7). */
    private fun download(id: String): SiteInfoBean {
        val bean = SiteInfoBean(0, "", System.getProperty("zone.base.url") + "download/$id.zip", folder, id, 0, "Song",
            "", id, id, 7, 0, 1, 0.0, "", "", "", "", 0, "", 0, "", "[]", 0, 0, "", "", 1,
            null, null, null, "")
        // Robolectric records a service start instead of running it, so the next lines take the
        // recorded intent back and build the service from it by hand.
        DownloadUtils.addDownloadTask(bean, app)
        val start = shadowOf(app).nextStartedService
        assertEquals(FileDownloaderService::class.java.name, start.component!!.className)
        Robolectric.buildService(FileDownloaderService::class.java, start).create().startCommand(0, 1)
        return bean
    }

    private fun waitFor(what: String, done: () -> Boolean) {
        // Each wait gives up after 15 s. Each pass idles the main looper so that callbacks posted
        // to it run, then sleeps 20 ms so that other threads can make progress.
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun aServerErrorMarksTheTaskFailed() {
        // a track the zone server does not have: 404
        val bean = download("9002")

        // A state of 6 ends the wait, and the map entry and unpacked folder are then checked to be
        // absent.
        waitFor("the failure") { bean.state == 6 }
        assertNull(EditorApp.app.materialMap["9002"])
        assertFalse(File(folder, "9002material").exists())
    }

    @Test
    fun anInterruptedDownloadResumesToTheWholeTrack() {
        // what a download of a served track cut off after its first KB leaves: those bytes and the size file
        val zip = URL(System.getProperty("zone.base.url") + "download/101.zip").readBytes()
        // copyOf(1024) keeps only the first 1024 bytes of the archive, as if the transfer had
        // stopped there.
        File(folder, "101").writeBytes(zip.copyOf(1024))
        // DataOutputStream.writeInt stores the whole archive length as four big-endian bytes in
        // 101.size, next to the partial file.
        DataOutputStream(File(folder, "101.size").outputStream()).use { it.writeInt(zip.size) }

        val bean = download("101")

        waitFor("the finish") { bean.state == 3 }
        // downloadLength must equal the whole archive size, so the seeded 1024 bytes plus the
        // fetched rest add up exactly.
        assertEquals(zip.size, bean.downloadLength)
        // The unpacked music.m4a must match tone.m4a in the stubs server data folder byte for
        // byte, which shows that the joined archive unzipped intact.
        assertArrayEquals(File("stubs/server/data/music/tone.m4a").readBytes(), File(folder, "101material/music.m4a").readBytes())
    }
}
