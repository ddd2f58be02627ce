/*
 * Checks how ServiceUtils.setMaterialState fills the app's materialMap from a material list. An id
 * with an entry in taskList is set to downloading, a pause already in the map is kept only while
 * its task exists, and every other id becomes not downloaded.
 */
package com.beldarex.materialdownload

import com.beldarex.gsonentity.Material
import com.beldarex.gsonentity.SiteInfoBean
import com.beldarex.installEditorApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ServiceUtilsTest {

    /**
     * Every material gets version code 1, so only the id differs between them.
     */
    private fun material(id: Int) = Material().apply { setId(id); setVer_code(1) }

    @Test
    fun statesFollowTheTaskListAndKeepAPause() {
        val app = installEditorApp()
        app.taskList["2"] = SiteInfoBean()
        app.taskList["3"] = SiteInfoBean()
        app.materialMap["3"] = ServiceUtils.STATE_PAUSED
        app.materialMap["4"] = ServiceUtils.STATE_PAUSED // paused before, but its task is gone

        ServiceUtils.setMaterialState(app, arrayListOf(material(1), material(2), material(3), material(4)))

        assertEquals(ServiceUtils.STATE_NOT_DOWNLOADED, app.materialMap["1"])
        assertEquals(ServiceUtils.STATE_DOWNLOADING, app.materialMap["2"])
        assertEquals(ServiceUtils.STATE_PAUSED, app.materialMap["3"])
        assertEquals(ServiceUtils.STATE_NOT_DOWNLOADED, app.materialMap["4"])
    }
}
