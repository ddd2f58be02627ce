/*
 * Extension shortcuts that send a nullable string through GsonUtil.
 */
@file:JvmName("GsonUtilKt")

package com.sysalor.dazhi.utils

fun <T> String?.toBean(t: Class<T>): T? = GsonUtil.fromJson(this, t)
fun <T> String?.toBeanList(t: Class<T>): List<T> = GsonUtil.fromJsonToList(this, t)
