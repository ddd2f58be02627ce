/*
 * Holds a two-dimensional float array behind a getter and setter. The setter stores the caller's
 * array reference itself, so later changes the caller makes to it show up through the getter.
 */
package com.obsavel.libenjoyvideoeditor.database;

import hl.productor.aveditor.Vec4;

public class TestJava1 {
    private float[][] mosaicMoveArr = null;

    public float[][] getMosaicMoveArr() {
        return mosaicMoveArr;
    }

    public void setMosaicMoveArr(float[][] mosaicMoveArr) {
        this.mosaicMoveArr = mosaicMoveArr;
        Vec4[] vec4s = {Vec4.argb2Vec4(1),Vec4.argb2Vec4(1)};
    }


    public void init(MediaDatabase mediaData,int mComposeWidth,float iWaterMarkRate){

    };
}
