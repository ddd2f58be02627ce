/*
 * Mutable integer triple that can be filled in place from a JSON array.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

import org.json.JSONArray
import org.json.JSONException

data class Vec3(var x: Int = 0, var y: Int = 0, var z: Int = 0) {
    @Throws(JSONException::class)
    fun setFromJsonArray(jsonArray: JSONArray?) {
        // A null array leaves all three fields unchanged.
        if (jsonArray == null) {
            return
        }
        // toInt truncates toward zero, e.g. 2.7 becomes 2 and -0.5 becomes 0.
        x = jsonArray.getDouble(0).toInt()
        y = jsonArray.getDouble(1).toInt()
        z = jsonArray.getDouble(2).toInt()
    }
}
