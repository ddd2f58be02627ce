/*
 * Stores one plan's validity window, its free and reward counts and how many have been used, and
 * works out how many uses remain; a subscribed user skips the count check.
 */
package com.sysalor.dazhi.freeplan.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.sysalor.dazhi.App
import java.io.Serializable

/**
 * 免费计划信息
 */
@Entity(
    tableName = "plan_info"
)
class FreePlanInfo : Serializable {

    /**
     * Left at 1, inserts replace the one row that every DAO query reads.
     */
    @PrimaryKey
    var id: Int = 1

    /**
     * 生效时间和失效时间
     */
    var startTime: Long = 0L
    var endTime: Long = 0L

    /**
     * 是否周计划
     */
    var isWeek: Boolean = false

    //订阅免费次数
    var freeTimes: Int = 0

    //订阅奖励
    var rewardTimes: Int = 0

    //使用了的次数
    var usedTime: Int = 0

    //是否已弹框
    var isInformed: Boolean = true

    /**
     * Total remaining uses clamped at zero: free 3, reward 2, used 6 gives -1, returned as 0.
     */
    fun availableTimes(): Int {
        val tempTimes = freeTimes + rewardTimes - usedTime
        return if (tempTimes < 0) {
            0
        } else {
            tempTimes
        }
    }

    /**
     * Counts usage against the reward share alone: reward 2, used 1 gives 1; used 4 gives 0.
     */
    fun availableRewardTimes(): Int {
        val tempTimes = rewardTimes - usedTime
        return if (tempTimes < 0) {
            0
        } else {
            tempTimes
        }
    }

    /**
     * Asks for one use by default; with free 1, reward 0, used 1 it returns false unless
     * App.app.isVip is set.
     */
    fun isAvailableStatus(times: Int = 1): Boolean {
        if (App.app.isVip) { //已订阅放行
            return true
        }

        return availableTimes() >= times
    }


}
