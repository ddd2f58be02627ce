/*
 * A MediaMetadataRetriever with one extra overload that sets a file path as the source only when
 * no content Uri is given.
 */
package com.beldarex.scopestorage;

import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.util.FileUtil;

public class EnjoyMediaMetadataRetriever extends android.media.MediaMetadataRetriever {

    @Override
    public void setDataSource(String path) throws IllegalArgumentException {

        super.setDataSource(path);
    }

    /**
     * 只在uri为空且path为文件时设置数据源
     * content: Uri链接类型
     * @param path
     * @param uri
     * @throws IllegalArgumentException
     */
    public void setDataSource(String path,String uri) throws IllegalArgumentException{
        // When either check fails, nothing is set and no exception is thrown, so the caller must
        // supply the source some other way.
        if (TextUtils.isEmpty(uri) && FileUtil.isFile(path)){
            setDataSource(path);
        }
    }
}
