/*
 * Checks network and free space before starting a music download and reports the outcome as a
 * two-element array: a message and a status code. download calls checkPlace and
 * ServiceUtils.checkNetState and tests the network first, so a network error hides any space code.
 * Each space code other than -2 returns its own message. Only -2 starts an
 * ATMusicDownloadAsyncTask through addDownloadTask, and HFMusicControl treats the code "0" as
 * success.
 */
package com.beldarex.tool.music;

import android.content.Context;

import com.beldarex.gsonentity.ItemsStationsEntity;
import com.beldarex.materialdownload.DownloadListener;
import com.beldarex.materialdownload.ServiceUtils;

public class ATDownloadUtils {
    /**
     * 下载主函数
     */
    public static String[] download(ItemsStationsEntity entity, Context context, DownloadListener downloadListener) {
        // Space is measured before the network is tested, but the network result decides first, so
        // a full card with no network still reports -1.
        int spaceState = checkPlace(entity, context);
        boolean isNet = ServiceUtils.checkNetState(context);
        if (!isNet) {
            return new String[]{"网络错误，请检查网络状态", "-1"};// 网络错误
        }
        if (spaceState == -3) {
            return new String[]{"您的SD不存在，或插入不正确", "-3"};
        }
        if (spaceState == -6) {
            return new String[]{"SD卡空间已满", "-6"};
        }
        if (spaceState == -7) {
            return new String[]{"内存空间已满", "-7"};
        }

        if (spaceState == -8) {
            return new String[]{"存储空间已满", "-8"};
        }


        // An exception while creating or starting the task is printed and swallowed, and the
        // method still goes on to return the "0" started message.
        if (spaceState == -2) {// 空间足够
            try {
                addDownloadTask(entity, context, downloadListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Any call that reaches this point returns "0" as its code.
        if (spaceState == 0) {
            return new String[]{entity.getItemID() + "下载已存在!", "0"};// 素材文件已存在
        } else {
            return new String[]{entity.getItemID() + "已开始下载!", "0"};
        }
    }

    /**
     * 下载新的素材
     */
    private static void addDownloadTask(ItemsStationsEntity entity,
                                        Context context, DownloadListener downloadListener) {
        ATMusicDownloadAsyncTask musicDownloadAsyncTask = new ATMusicDownloadAsyncTask(entity, context, downloadListener);
        // execute() starts the task and returns at once, so download returns before any data is
        // fetched.
        musicDownloadAsyncTask.execute();
    }

    /**
     * SD card space is compared first, so a 5,000,000-byte file with 3,000,000 free on the card
     * gives -6 whatever internal space is free. If card space exactly equals the file size,
     * neither "less" test nor the "greater" test on the card matches, so the result is -8 unless
     * internal space is smaller, which gives -7.
     */
    private static int checkPlace(ItemsStationsEntity entity, Context context) {
        if (ServiceUtils.readSdCardAvailableSpace()
                < entity.getMusicEntity().getFileSize()) {
            return -6;
        }
        if (ServiceUtils.readDeviceAvailableInternalSpace()
                < entity.getMusicEntity().getFileSize()) {
            return -7;
        }
        if (ServiceUtils.readSdCardAvailableSpace()
                > entity.getMusicEntity().getFileSize()) {
            return -2;
        }
        return -8;
    }
}
