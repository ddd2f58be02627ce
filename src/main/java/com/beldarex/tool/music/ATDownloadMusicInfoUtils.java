/*
 * Keeps a list of downloaded music items as one JSON string in preferences through
 * MySharePreference, using Gson to write the list and read it back. getDownLoadState then marks
 * entries of a separate material list as downloaded (state 3) when their item ID appears in a
 * given download list, such as the one read back here. No field holds state between calls, so each
 * read parses the stored string again.
 */
package com.beldarex.tool.music;

import android.content.Context;
import android.text.TextUtils;

import com.beldarex.gsonentity.ItemsStationsEntity;
import com.beldarex.tool.MySharePreference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class ATDownloadMusicInfoUtils {

    //从中取数据
    public static List<ItemsStationsEntity> getDownLoadMusicData(Context context) {
        String downLoadStr = MySharePreference.getATMusicDownLoadInfo(context);
        // A missing or empty stored string returns null rather than an empty list, so callers must
        // check for null before iterating.
        if (TextUtils.isEmpty(downLoadStr)) {
            return null;
        }
        Gson gson = new Gson();
        // The anonymous TypeToken subclass carries the generic List<ItemsStationsEntity> type to
        // Gson; with a plain List class Gson would not build ItemsStationsEntity objects.
        List<ItemsStationsEntity> listEntity = gson.fromJson(downLoadStr, new TypeToken<List<ItemsStationsEntity>>() {
        }.getType());
        return listEntity;
    }

    //往中设置数据
    public static void setDownLoadMusicData(Context context, List<ItemsStationsEntity> dataList) {
        // Null and empty lists return without writing, so an empty list cannot overwrite or clear
        // what is already stored.
        if (dataList == null) {
            return;
        }
        if (dataList.size() == 0) {
            return;
        }
        Gson gson = new Gson();
        String downLoadStr = gson.toJson(dataList);
        MySharePreference.setATMusicDownLoadInfo(context, downLoadStr);
    }

    public static void clearAllDownLoadMusicData() {
    }
    //获取下载
    public static List<ItemsStationsEntity> getDownLoadState(List<ItemsStationsEntity> downLoadDataList,
                                                             List<ItemsStationsEntity> materialList) {
        // Each guard returns the material list unchanged, which is null when the input was null.
        if (materialList == null) {
            return materialList;
        }
        if(materialList.size()==0) {
            return materialList;
        }
        if (downLoadDataList == null) {
            return materialList;
        }
        if(downLoadDataList.size()==0) {
            return materialList;
        }
        // The nested scan costs downloads times materials comparisons and changes the material
        // entries in place, so the returned list is the same object the caller passed. equals is
        // called on the material entry's ID, so that ID must not be null. For example, downloads
        // with IDs A and B and materials A, C give A state 3 and leave C as it was.
        for (ItemsStationsEntity downEntity : downLoadDataList) {
            for (ItemsStationsEntity materiaEntity : materialList) {
                if (materiaEntity.getItemID().equals(downEntity.getItemID())) {
                    // 3: already downloaded
                    materiaEntity.setState(3);
                }
            }
        }
        return materialList;
    }

}
