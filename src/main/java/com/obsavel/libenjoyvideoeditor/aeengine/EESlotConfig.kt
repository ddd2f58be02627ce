/*
 * Describes one timed slot of an effect and answers timing questions about it. Start and end are
 * milliseconds kept private behind getters. The type string separates user media from text,
 * built-in and solid slots, and EEFxConfig's lookups match only user slots.
 */
package com.obsavel.libenjoyvideoeditor.aeengine

import java.io.Serializable

/**
 * description: 这里是写特效制作时的具体参数
 */
 data class EESlotConfig(
        private val startTime: Int, //mil
        private val endTime:Int,//mil
        val slotNum:Int,
        val ratio:Float,
        val type:String,
        val layoutmode:String,
        val keepResolution:Boolean,
        val premultied:Boolean,
        var softDecode:Boolean = true,
        var swDecThreads:Int = 3,
        var mediaSource:String? = null
):Serializable{

    companion object {
        const val TYPE_USER = "user"
        const val TYPE_TEXT = "text"
        const val TYPE_BUILD_IN  = "buildIn"
        const val TYPE_SOLID  = "solid"
    }

    /**
     * Scales seconds to milliseconds and includes both ends: for a slot from 1000 to 2000, 2.0 is
     * inside and 2.001 is not.
     */
    fun isInInterval(localTimeSec:Float):Boolean{
        return startTime <= localTimeSec * 1000 && localTimeSec * 1000 <=endTime
    }

    fun bUserMedia() :Boolean {
        return  type == TYPE_USER
    }

     fun getDurationSec() : Float{
         return (endTime-startTime)/1000f
     }


    fun getDurationMil() : Int{
        return (endTime-startTime)
    }

    fun getEndTime() : Int{
        return endTime
    }

    fun getStartTime() : Int{
        return startTime
    }
}
