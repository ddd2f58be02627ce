package com.sysalor.dazhi.freeplan.api

import com.sysalor.dazhi.BuildConfig

object FreePlanApi {
    /**
     * Debug and release builds use the same base URL; the system property "freeplan.base.url"
     * overrides it (e.g. a stand-in server on this machine).
     */
    val BASE_URL = System.getProperty("freeplan.base.url") ?: if (BuildConfig.DEBUG) {
        "https://backend.example/"
    } else {
        "https://backend.example/"
    }

    /**
     * Endpoint paths carry no leading slash; BASE_URL supplies the trailing one.
     */
    const val GET_NEW_INFO = "zone/1.0.1/appsflyer/getNewUserInfo.htm"
    const val RESET_START_TIME = "zone/1.0.1/appsflyer/upStartTimeById.htm"
    const val GET_USED_INFO = "zone/1.0.1/appsflyer/getAppsflyer.htm"
    const val UPDATE_USED_TIMES = "zone/1.0.1/appsflyer/upImgNumberById.htm"
    const val ADD_SINGLE_USER_INCENTIVE_COUNT = "zone/1.0.1/appsflyer/addExcitationNumber.htm"
    const val RESET_USED_INFO = "zone/1.0.1/appsflyer/upAppsflyerById.htm"
}
