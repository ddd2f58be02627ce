package com.obsavel.libenjoyvideoeditor.companion;

/**
 * Flags shared by the clip exports.
 */
public class EditorClipCompanion {
    /** Set to stop a running reverse or voice-change export; the export loop polls it. */
    public static volatile boolean isStopReverseExport = false;
}
