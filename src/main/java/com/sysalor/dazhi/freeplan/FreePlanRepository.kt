/*
 * Keeps the local free-plan record in step with the server's usage counters, so non-VIP users get
 * a limited number of free uses per period. Every server request goes through encryptApi, which
 * merges shared device parameters into the request, and each response is parsed with Gson into
 * ServiceFreePlanInfo; any failure becomes null. updateFreePlan and consumeFreeTimes read the
 * local record and compare its endTime with the server's currentTime. Once the period has passed
 * and no uses remain, they reset the server counters and rebuild the record through insert. The
 * dao is the only local state, and insert clears it before writing.
 */
package com.sysalor.dazhi.freeplan

import android.util.Log
import com.sysalor.aiservice.extensions.analysis
import com.sysalor.dazhi.App
import com.sysalor.dazhi.BuildConfig
import com.sysalor.dazhi.freeplan.api.FreePlanApi
import com.sysalor.dazhi.freeplan.bean.FreePlanStrategy
import com.sysalor.dazhi.freeplan.bean.ServiceFreePlanInfo
import com.sysalor.dazhi.freeplan.db.AppDatabase
import com.sysalor.dazhi.freeplan.db.dao.FreePlanInfoDao
import com.sysalor.dazhi.freeplan.db.entity.FreePlanInfo
import com.sysalor.dazhi.freeplan.utils.DateUtil
import com.sysalor.dazhi.mvvm.model.repositorys.AppRemoteConfigs
import com.sysalor.dazhi.mvvm.model.server.api.EnjoyEncryptApi
import com.sysalor.dazhi.utils.AppUtil
import com.sysalor.dazhi.utils.SPUtil
import com.google.gson.Gson
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class FreePlanRepository {
    companion object {
        /**
         * Created on first access under a lock, so concurrent callers of getInstance share one
         * repository and one dao.
         */
        private val lazyInstance: FreePlanRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FreePlanRepository()
        }

        fun getInstance() = lazyInstance

        private const val TAG = "免费计划"
        private const val STATUS_SUCCESS = "success"

        /**
         * JSON fallback handed to AppRemoteConfigs.getBean with the remote key; it gives 10 free
         * uses with is_week false, which selects the shorter duration in insert.
         */
        private const val DEFAULT_FREE_PLAN = "{\"free_count\": 10, \"is_week\": false}"
    }

    private val dao: FreePlanInfoDao = AppDatabase.getInstance(App.app).freePlanDao()

    /**
     * Debug builds read the strategy from a separate remote-config key, so test and release
     * strategies never share a key.
     */
    private val remoteKeyFreePlan: String
        get() = if (BuildConfig.DEBUG) "test_free_plan_dazhi" else "free_plan_dazhi"


    /**
     * Shared fields added to every request: the same user id is sent as both appsflyerID and uuId,
     * lang joins language and country with a hyphen, and requestId appends a random 0–9999 to
     * System.nanoTime.
     */
    private fun defaultPublicParams(): HashMap<String, String> {
        return hashMapOf(
            "osType" to "1",     // 平台 1-安卓

            //用户id
            "appsflyerID" to AppUtil.getUserId(),
            "uuId" to AppUtil.getUserId(),

            //基本信息
            "pkgName" to AppUtil.getPackageName(App.app),
            "lang" to "${AppUtil.getSetLanguageCode(App.app)}-${
                AppUtil.getCountryCode(
                    App.app
                )
            }",
            "versionName" to "${AppUtil.getAppVersionName(App.app)}",

            //请求标识
            "requestId" to "${System.nanoTime()}${Random.nextInt(10000)}",
            "phoneModel" to "${AppUtil.getOSModel()}", //手机型号
            "phoneBrand" to "${AppUtil.getOSBrand()}", //手机品牌
            "osVersion" to "${AppUtil.getOSVersion()}", //版本号
        )
    }

    private fun getUrl(api: String): String {
        return "${FreePlanApi.BASE_URL}${api}"
    }

    /**
     * Runs on the IO dispatcher and merges defaultPublicParams into the caller's map, which
     * mutates that map and overwrites any key of the same name. It then serializes the map with
     * Gson and posts it through EnjoyEncryptApi. Any throwable is printed and turned into an empty
     * string, which every caller here treats as a failed request.
     */
    private suspend fun encryptApi(url: String, params: HashMap<String, String>): String {
        return withContext(Dispatchers.IO) {
            try {
                params.putAll(defaultPublicParams())
                val paramsJson = Gson().toJson(params)
                EnjoyEncryptApi.encryptApi(url, paramsJson)
            } catch (e: Throwable) {
                e.printStackTrace()
                ""
            }
        }

    }

    /**
     * 获取新用户的免费次数
     */
    private suspend fun getNewInfo(): ServiceFreePlanInfo? {
        // Sends the referrer uid saved under sp_referrer_uid, or an empty string when none is
        // stored; an empty response or a parse exception yields null.
        return try {
            val url = getUrl("zone/1.0.1/appsflyer/getNewUserInfo.htm")
            val map = hashMapOf(
                "passiveAppsflyerId" to SPUtil.getSP("sp_referrer_uid", "")
            )
            val data = encryptApi(url, map)
            if (data.isNotEmpty()) {
                val json = Gson().fromJson(data, ServiceFreePlanInfo::class.java)
                json
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 获取用户使用的次数
     */
    private suspend fun getUsedInfo(): ServiceFreePlanInfo? {
        // Only the shared public params identify the user here. The result carries imgNumber
        // (copied into usedTime), excitationNumber (rewardTimes), startTime and the server's
        // currentTime, which the plan logic compares against the local endTime.
        return try {
            val url = getUrl("zone/1.0.1/appsflyer/getAppsflyer.htm")
            val map = hashMapOf<String, String>()
            val data = encryptApi(url, map)
            if (data.isNotEmpty()) {
                val json = Gson().fromJson(data, ServiceFreePlanInfo::class.java)
                json
            } else null
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 更新使用次数+1
     */
    private suspend fun updateUsedTimes(): ServiceFreePlanInfo? {
        // Asks the server to count one use; consumeFreeTimes checks the returned status against
        // STATUS_SUCCESS before re-reading counters.
        return try {
            val url = getUrl("zone/1.0.1/appsflyer/upImgNumberById.htm")
            val map = hashMapOf<String, String>()
            val data = encryptApi(url, map)
            if (data.isNotEmpty()) {
                val json = Gson().fromJson(data, ServiceFreePlanInfo::class.java)
                json
            } else null
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * 重置免费计划开始时间
     */
    suspend fun resetStartTime(): ServiceFreePlanInfo? {
        // Same request pattern as the others: null on an empty response or on any throwable,
        // including a parse error.
        return try {
            val url = getUrl("zone/1.0.1/appsflyer/upStartTimeById.htm")
            val map = hashMapOf<String, String>()
            val data = encryptApi(url, map)
            if (data.isNotEmpty()) {
                val json = Gson().fromJson(data, ServiceFreePlanInfo::class.java)
                json
            } else null
        } catch (e: Throwable) {
            null
        }
    }


    /**
     * 重置服务器端的使用信息
     */
    private suspend fun resetUsedInfo(): ServiceFreePlanInfo? {
        // Callers ignore this result and instead re-read the counters with getUsedInfo to see what
        // the reset left behind.
        return try {
            val url = getUrl("zone/1.0.1/appsflyer/upAppsflyerById.htm")
            val map = hashMapOf<String, String>()
            val data = encryptApi(url, map)
            if (data.isNotEmpty()) {
                val json = Gson().fromJson(data, ServiceFreePlanInfo::class.java)
                json
            } else null
        } catch (e: Throwable) {
            null
        }
    }

    //区分新老用户
    suspend fun updateFreePlan() = withContext(Dispatchers.IO) {
        // VIP users have no free plan to maintain, so nothing is read or written.
        if (App.app.isVip) return@withContext
        //读取远程配置,返回null则使用默认值
        var freePlanStrategy = AppRemoteConfigs.getBean(
            remoteKeyFreePlan,
            DEFAULT_FREE_PLAN,
            FreePlanStrategy::class.java
        )?.also { it.isReady = true }
            ?: FreePlanStrategy(10, false, false)
        // The bean from getBean is always marked ready, so this exit is taken only when the
        // fallback object is not ready.
        if (!freePlanStrategy.isReady) {
            return@withContext
        }
        //读数据库，如果本地没有数据就插入，否则更新
        val localInfo = getFreePlan()
        // With no local record, one is built from the new-user endpoint; otherwise the server
        // counters are needed, and a failed read leaves everything unchanged.
        if (localInfo == null) {//如果是第一次添加免费计划
            insert(freePlanStrategy, isNew = true)
        } else {
            //查询服务器信息
            val serviceInfo = getUsedInfo() ?: return@withContext
            //时效内
            if (localInfo.endTime >= serviceInfo.currentTime) {
                // Still inside the period by server time. Local counters are refreshed only when
                // the server reports more rewards than stored (e.g. server 3 against local 2);
                // otherwise usedTime is left as is.
                Log.e(
                    TAG,
                    "免费计划还在有效期内，当前时间${
                        DateUtil.formatDate(
                            serviceInfo.currentTime,
                            "yyyy-MM-dd HH:mm:ss"
                        )
                    }, 到期时间${
                        DateUtil.formatDate(
                            localInfo.endTime,
                            "yyyy-MM-dd HH:mm:ss"
                        )
                    }"
                )
                //检查是否有奖励，有更新
                //才会更新
                if (serviceInfo.excitationNumber > localInfo.rewardTimes) updateLocalInfo(serviceInfo)
            } else {//超时了
                // The period has ended by server time. A plan with unused reward uses is kept
                // unchanged. Only when availableRewardTimes() is not positive are the server
                // counters reset and re-read, and a new record is built only if the reset left
                // excitationNumber at 0.
                Log.e(
                    TAG, "当前计划已过期：" +
                            "当前时间:${
                                DateUtil.formatDate(
                                    serviceInfo.currentTime,
                                    "yyyy-MM-dd HH:mm:ss"
                                )
                            }, 记录的到期时间:" +
                            DateUtil.formatDate(localInfo.endTime, "yyyy-MM-dd HH:mm:ss")
                )
                //只有使用次数全部使用完的情况下
                if (localInfo.availableRewardTimes() > 0) return@withContext
                Log.e(TAG, "可使用次数全部使用完毕,查询时间,是否重置免费计划")
                resetUsedInfo()//重置
                val info = getUsedInfo() ?: return@withContext
                if (info.excitationNumber == 0) {
                    insert(freePlanStrategy, isNew = false)
                }
            }
        }

    }

    /**
     * Builds the local record from server counters and the remote strategy. With isNew it uses
     * getNewInfo and reports an analytics event when the server flags is_new == 1; otherwise it
     * uses getUsedInfo. A null response leaves the existing record untouched.
     */
    private suspend fun insert(freePlanStrategy: FreePlanStrategy, isNew: Boolean = false) {
        withContext(Dispatchers.IO) {
            val info = if (isNew) getNewInfo() else getUsedInfo()
            if (info == null) {
                Timber.tag(TAG).e("添加免费计划失败, 原因：服务器端获取数据失败")
                return@withContext
            }
            if (isNew && info.is_new == 1) {//新用户首次有效时上报
                analysis("邀请好友_激励成功")
            }
            var duration: Pair<Int, Int>
            // The pair is passed to DateUtil.addDate as its second and third arguments to derive
            // endTime from the server's startTime; the log describes the debug values as 30 and 5
            // minutes.
            if (BuildConfig.DEBUG) {
                Timber.tag(TAG).e("当前为debug模式, 周模式30分钟，日模式5分钟")
                duration = if (freePlanStrategy.is_week) {
                    12 to 30
                } else {
                    12 to 5
                }
            } else {
                duration = if (freePlanStrategy.is_week) {
                    5 to 7
                } else {
                    5 to 1
                }
            }
            val endTime = DateUtil.addDate(info.startTime, duration.first, duration.second)
            val lastInfo = getFreePlan()
            // isInformed is false only when a previous record exists and the server's rewards are
            // positive and higher than stored (e.g. stored 2, server 3 gives false). With no
            // previous record, or no reward gain, it is true.
            val informed = if (lastInfo != null) {
                //奖励大于0,并且奖励大于本地缓存奖励
                val rewardTest = (info.excitationNumber > 0 &&
                        info.excitationNumber > lastInfo.rewardTimes)
                !rewardTest
            } else true
            val freePlanInfo = FreePlanInfo().apply {
                isWeek = freePlanStrategy.is_week
                freeTimes = freePlanStrategy.free_count
                usedTime = info.imgNumber
                rewardTimes = info.excitationNumber
                startTime = info.startTime
                this.endTime = endTime
                this.isInformed = informed
            }

            with(freePlanInfo) {
                // Raises freeTimes so that free plus reward uses never fall short of what was
                // already used. For example, free 10, reward 2 and used 15 gives freeTimes 13, so
                // 13 + 2 = 15.
                if (freeTimes + rewardTimes < usedTime) {
                    //保证免费次数与奖励次数之和不小于已使用次数
                    freeTimes = usedTime - rewardTimes
                }
            }

            // Clearing first means the new record replaces whatever was stored rather than sitting
            // beside it.
            dao.clear()
            dao.insert(freePlanInfo)
            Timber.tag(TAG).e("添加免费计划成功")
            Timber.tag(TAG).e("当前免费计划$freePlanInfo")
        }
    }

    //有些情况要更新一下奖励次数
    private suspend fun updateLocalInfo(info: ServiceFreePlanInfo? = null) {
        // Uses the passed server info or fetches it, and returns without writing if either the
        // server or local data is missing. usedTime always follows the server. rewardTimes only
        // increases, and each increase clears isInformed.
        withContext(Dispatchers.IO) {
            val serviceInfo = info ?: getUsedInfo() ?: return@withContext
            val localInfo = getFreePlan() ?: return@withContext
            localInfo.usedTime = serviceInfo.imgNumber//更新使用次数
            //更新奖励,并重置informed
            if (serviceInfo.excitationNumber > localInfo.rewardTimes) {
                localInfo.rewardTimes = serviceInfo.excitationNumber
                localInfo.isInformed = false
            }
            dao.insert(localInfo)
        }
    }


    /**
     * Null means either no stored record or a dao exception; every caller here treats both as no
     * plan.
     */
    suspend fun getFreePlan(): FreePlanInfo? = withContext(Dispatchers.IO) {
        try {
            dao.getInfo()
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Unlike updateFreePlan, this skips the VIP and isReady checks. It resets the server counters,
     * ignoring the result, then rebuilds the record through the new-user endpoint.
     */
    suspend fun resetFreePlan() = withContext(Dispatchers.IO) {
        //读取远程配置,返回null则使用默认值
        val freePlanStrategy = AppRemoteConfigs.getBean(
            remoteKeyFreePlan,
            DEFAULT_FREE_PLAN,
            FreePlanStrategy::class.java
        )?.also { it.isReady = true }
            ?: FreePlanStrategy(10, false, false)

        resetUsedInfo()
        insert(freePlanStrategy, isNew = true)
    }

    /**
     * Non-VIP only. Without a local record it builds one and returns without counting this use.
     */
    suspend fun consumeFreeTimes() = withContext(Dispatchers.IO) {
        if (App.app.isVip) return@withContext
        val localInfo = getFreePlan()
        //本地没有数据,重新更新免费计划
        if (localInfo == null) {
            updateFreePlan()
            return@withContext
        }

        //更新本地数据
        localInfo.usedTime = localInfo.usedTime + 1
        localInfo.usedTime = localInfo.usedTime
        // The use is counted and saved locally before the server call, so it stays counted even if
        // the server increment fails.
        dao.insert(localInfo)

        //更新服务器数据
        val info = updateUsedTimes()
        // A null response also fails this check, leaving only the local increment saved.
        if (info?.status != STATUS_SUCCESS) return@withContext
        Log.e(TAG, "服务器计数成功")
        //更新本地数据
        val serviceInfo = getUsedInfo() ?: return@withContext
        // Server counts then replace the local ones, so the earlier local +1 survives only if the
        // server reflects it.
        localInfo.usedTime = serviceInfo.imgNumber
        localInfo.rewardTimes = serviceInfo.excitationNumber
        dao.insert(localInfo)
        // If any uses remain, nothing more happens. At zero or below, a fresh server read decides
        // whether the period has passed; as in updateFreePlan, the record is rebuilt only when the
        // reset leaves excitationNumber at 0.
        if (localInfo.availableTimes() > 0) return@withContext
        Log.e(TAG, "可使用次数全部使用完,查询是否需要重置免费计划")
        //查询免费计划是否到期,和重置免费计划
        val info3 = getUsedInfo() ?: return@withContext
        if (localInfo.endTime < info3.currentTime) {
            resetUsedInfo()
            val info4 = getUsedInfo() ?: return@withContext
            if (info4.excitationNumber == 0) {
                val freePlanStrategy = AppRemoteConfigs.getBean(
                    remoteKeyFreePlan,
                    DEFAULT_FREE_PLAN,
                    FreePlanStrategy::class.java
                )?.also { it.isReady = true }
                    ?: FreePlanStrategy(10, false, false)
                insert(freePlanStrategy, isNew = false)
            }
        }

    }

    /**
     * Adds times to the stored record's freeTimes, or does nothing if there is no record. It reads
     * the dao directly, so unlike getFreePlan a dao exception reaches the caller, and it does not
     * check VIP status.
     */
    suspend fun addFreeTimes(times: Int) = withContext(Dispatchers.IO) {
        val info = dao.getInfo() ?: return@withContext
        info.freeTimes = info.freeTimes + times
        dao.insert(info)
    }

}
