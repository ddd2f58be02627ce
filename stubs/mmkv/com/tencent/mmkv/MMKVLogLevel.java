/*
 * Stand-in for MMKV's MMKVLogLevel (com.tencent:mmkv is served only with Android native code, which
 * can't load here). Only the levels the app passes.
 */
package com.tencent.mmkv;

public enum MMKVLogLevel {
    LevelInfo,
    LevelNone
}
