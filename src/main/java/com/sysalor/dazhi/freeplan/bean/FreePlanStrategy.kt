/*
 * Holds a free count and a weekly flag, plus isReady, which defaults to false.
 */
package com.sysalor.dazhi.freeplan.bean

import java.io.Serializable

data class FreePlanStrategy(
    val free_count: Int,
    var is_week: Boolean,
    var isReady: Boolean = false,
) : Serializable
