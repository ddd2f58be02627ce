/*
 * Orders FxVolumeEntity items by integer startTime, then endTime, ascending by default and
 * descending when built with STATE_DOWN.
 */
package com.obsavel.libenjoyvideoeditor.util;

import com.obsavel.libenjoyvideoeditor.database.entity.FxVolumeEntity;

import java.util.Comparator;

public class MultiVolumeComparator implements Comparator<FxVolumeEntity> {

    public static final int STATE_UP = 1;// 时间 从小到大方式
    public static final int STATE_DOWN = -1;// 时间从大到小方式
    /**
     * The no-arg constructor leaves it at 0, which, like any value other than STATE_DOWN, means
     * ascending.
     */
    private int state;

    public MultiVolumeComparator() {
        super();
    }

    public MultiVolumeComparator(int state) {
        super();
        this.state = state;
    }

    /**
     * 按 时间 从小到大排列
     */
    public int sortUp(FxVolumeEntity fxVolumeEntity, FxVolumeEntity ms) {
        // If either entity is null the result is 0, so a null compares equal to every entry.
        if (fxVolumeEntity != null && ms != null) {
            if (fxVolumeEntity.startTime != ms.startTime) {
                // Integer.compareTo has no subtraction to overflow: startTime 10 against 20
                // returns a negative value, and equal starts fall back to endTime.
                return Integer.valueOf(fxVolumeEntity.startTime).compareTo(Integer.valueOf(ms.startTime));
            } else {
                return Integer.valueOf(fxVolumeEntity.endTime).compareTo(Integer.valueOf(ms.endTime));
            }
        } else {
            return 0;
        }
    }

    /**
     * 按 时间 从大到小排列
     */
    private int sortDown(FxVolumeEntity fxVolumeEntity, FxVolumeEntity fxVolumeEntity1) {
        // Reverses the order by swapping the arguments, so nulls still give 0.
        return sortUp(fxVolumeEntity1, fxVolumeEntity);
    }

    @Override
    public int compare(FxVolumeEntity fxVolumeEntity, FxVolumeEntity fxVolumeEntity1) {
        if (state == STATE_DOWN) {
            return sortDown(fxVolumeEntity, fxVolumeEntity1);
        } else {//默认 STATE_UP
            return sortUp(fxVolumeEntity, fxVolumeEntity1);
        }
    }
}
