/*
 * Orders FxMusicEntity items by gVideoStartTime, then gVideoEndTime, ascending unless the
 * comparator was built with STATE_DOWN.
 */
package com.obsavel.libenjoyvideoeditor.util;

import com.obsavel.libenjoyvideoeditor.database.entity.FxMusicEntity;

import java.util.Comparator;

public class FxMusicTimeComparator implements Comparator<FxMusicEntity> {

    public static final int STATE_UP = 1;// 时间 从小到大方式
    public static final int STATE_DOWN = -1;// 时间从大到小方式
    /**
     * The no-arg constructor leaves it at 0, and any value other than STATE_DOWN sorts ascending.
     */
    private int state;

    public FxMusicTimeComparator() {
        super();
    }

    public FxMusicTimeComparator(int state) {
        super();
        this.state = state;
    }

    /**
     * 按 时间 从小到大排列
     */
    public int sortUp(FxMusicEntity fxMusicEntity, FxMusicEntity ms) {

        // Float.compareTo gives a total order. With equal starts of 1.5, the ends decide: 3.0
        // against 2.0 returns a positive value, so the second entity sorts first.
        if (fxMusicEntity.gVideoStartTime != ms.gVideoStartTime) {
            return Float.valueOf(fxMusicEntity.gVideoStartTime).compareTo(Float.valueOf(ms.gVideoStartTime));
        } else {
            return Float.valueOf(fxMusicEntity.gVideoEndTime).compareTo(Float.valueOf(ms.gVideoEndTime));
        }
    }

    /**
     * 按 时间 从大到小排列
     */
    private int sortDown(FxMusicEntity fxMusicEntity, FxMusicEntity fxMusicEntity1) {
        // Swapping the arguments reverses both the start and the end ordering.
        return sortUp(fxMusicEntity1, fxMusicEntity);
    }

    @Override
    public int compare(FxMusicEntity fxMusicEntity, FxMusicEntity fxMusicEntity1) {
        if (state == STATE_DOWN) {
            return sortDown(fxMusicEntity, fxMusicEntity1);
        } else {//默认 STATE_UP
            return sortUp(fxMusicEntity, fxMusicEntity1);
        }
    }
}
