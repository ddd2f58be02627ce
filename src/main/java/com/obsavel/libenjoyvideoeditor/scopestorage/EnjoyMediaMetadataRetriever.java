/*
 * Overrides setDataSource(String) so that paths selected by EnScopedUtil.isUseMediaAPI are opened
 * as a content Uri with the app context, while other paths go to the platform path loader.
 */
package com.obsavel.libenjoyvideoeditor.scopestorage;

import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;

import java.io.File;

public class EnjoyMediaMetadataRetriever extends MediaMetadataRetriever {

    @Override
    public void setDataSource(String path) throws IllegalArgumentException {
        if (EnScopedUtil.INSTANCE.isUseMediaAPI(path)) {
            Uri outUri = FileConversionUtil.getContentUri(ContextUtilKt.appContext, new File(path));
            setDataSource(ContextUtilKt.appContext, outUri);
        } else {
            super.setDataSource(path);
        }
    }

}
