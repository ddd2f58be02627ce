/*
 * Holds one effect's settings as a serializable data class and finds its user-media slots by slot
 * number. Both lookups take the first slot in slotList whose type is user and whose slotNum
 * matches. A miss logs an error and returns 0 or null.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

import android.util.Log
import java.io.Serializable

data class EEFxConfig(
        val fxId:Int,//和前端统一的ID,表明为此为特效的唯一标识
        val path:String,//资源相对路径 相对于sdcard
        val supportedSize:Int,//制作支持的成品size,需要适配输出
        val fxType:Int,//特效类型，分为转场特效和中效
        val duration : Int,//默认保护时长 也就是最低的制作时长
        val compositeWidth:Int,//合成width 此为制作参考系 AE制作室的宽
        val compositeHeight:Int,//合成height 此为制作参考系 AE制作室的高
        val music: MusicConfig?,

        var userClipsNum:Int =0, //用户输入的media个数
        val slotList:ArrayList<EESlotConfig> = ArrayList<EESlotConfig>()

):Serializable{

    companion object {
        const val CONFIG_FILE = "config.json"
        const val FX_FILE = "1.videofx"
    }

    /**
     * It sits outside the constructor, so the data class's equals, hashCode, copy and toString
     * skip it.
     */
    var localFolder: String? = null


    /**
     * Gives milliseconds, e.g. a slot spanning 1000 to 3500 yields 2500; a miss yields 0, the same
     * as a zero-length slot.
     */
    fun  getDurationBySlotNum( slotNum:Int) : Int{
        slotList.forEach{
            if (it.bUserMedia() && slotNum == it.slotNum){
                return it.getDurationMil()
            }
        }

        Log.e("EEFxConfig", "fxId [${fxId}] find slot[${slotNum}] duration failed !")
        return 0

    }

    fun  getEESlotConfigBySlotNum( slotNum:Int) : EESlotConfig?{
        slotList.forEach {
            if (it.bUserMedia() && slotNum == it.slotNum){
                return it

            }
        }

        Log.e("EEFxConfig", "fxId [${fxId}] find slot[${slotNum}] duration failed !")
        return null

    }

}
