/*
 * Keeps a video's layout in centered coordinates, where the canvas is 1 unit high and canvasAspect
 * units wide, and sends the matching rotation, uniform scale and 0..1 position to a
 * VideoNormEffect. Each public setter changes state and then calls refreshNormSetting. That method
 * clamps the scale first and then the position, because the position bounds depend on the scale.
 * When the aspects change, refreshMinScale first recomputes the fitted and filled widths these
 * clamps use.
 */
package com.obsavel.libenjoyvideoeditor.view;

import hl.productor.aveditor.Vec2;
import hl.productor.aveditor.Vec3;
import hl.productor.aveditor.effect.VideoNormEffect;

public class CustomVideoLayoutTest {
    public static final int kModeAutoLayout=0;
    public static final int kModeCutClip=1;
    public static final int kModeCustom=2;

    /**
     * Upper limit on scale, applied only in custom mode.
     */
    public static final float kMaxScale=10f;

    /**
     * Because the canvas height is 1, this ratio is also the canvas width in layout units. That is
     * why x offsets are multiplied or divided by it.
     */
    private float canvasAspect=1f;
    private float videoAspect=1f;

    //0度角原始视频合适宽度
    private float normVideoW=1f;
    //90度角原始视频合适宽度
    private float norm90VideoW=1f;
    //（裁剪）0度角原始视频合适宽度
    private float normCutVideoW=1f;
    //（裁剪）90度角原始视频合适宽度
    private float norm90CutVideoW=1f;
    //旋转90度角，最小值
    private float minRotate90Scale=1f;

    //归一化规则，旋转信息
    private int normRotate = 0;
    //归一化规则，缩放信息
    private Vec2 normScale = new Vec2(1.0f,1.0f);
    //归一化规则，位置信息，坐标系介于(0,1)
    private Vec2 normPostion = new Vec2(0.5f,0.5f);
    //需要设置归一化规则的对象
    private VideoNormEffect normEffect = null;
    //显示规则，位置信息，以画布中心为原点
    private Vec2 positon = new Vec2(0.0f,0.0f);
    //显示规则，缩放信息
    private float scale = 1f;
    //显示规则，旋转信息
    private int rotate = 0;
    //视频图像显示模式
    private int mode = kModeAutoLayout;

    public CustomVideoLayoutTest(VideoNormEffect normEffect){
        this.normEffect=normEffect;
    }

    public int getNormRotate() {
        return normRotate;
    }

    public Vec2 getNormScale() {
        return normScale;
    }

    public Vec2 getNormPostion() {
        return normPostion;
    }

    public void getPosition(Vec2 screenPosition) {
        // Same conversion refreshNormSetting uses. x is divided by canvasAspect and both axes are
        // shifted by 0.5, so the canvas spans 0..1.
        screenPosition.x = positon.x/canvasAspect + 0.5f;
        screenPosition.y = positon.y + 0.5f;
    }

    public Vec2 getPosition() {
        Vec2 screenPosition = new Vec2(0.0f,0.0f);
        getPosition(screenPosition);
        return screenPosition;
    }

    public float getScale() {
        return scale;
    }

    public int getRotate() {
        return rotate;
    }

    public int getMode() {
        return mode;
    }


    /**
     * Video width in canvas-height units when fitted (min) or filled (max), optionally for a
     * quarter turn. With canvasAspect 16/9 and videoAspect 2, the unrotated fit is 2 * min(0.889,
     * 1) = 1.778 and the rotated fit is 2 * min(1.778, 0.5) = 1, so minRotate90Scale is about
     * 0.5625.
     */
    private float calNormVideoW(boolean r90,boolean cut){
        float canvasW=canvasAspect;
        float videoW=videoAspect;
        if(!cut) {
            if (r90) {
                return videoW * Math.min(canvasW, 1f / videoW);
            } else {
                return videoW * Math.min(canvasW / videoW, 1f);
            }
        }else {
            if (r90) {
                return videoW * Math.max(canvasW, 1f / videoW);
            } else {
                return videoW * Math.max(canvasW / videoW, 1f);
            }
        }
    }

    private void checkScale(){
        // Custom mode limits the user's scale to the range from the rotation's minimum up to
        // kMaxScale. Cut mode and auto mode fix the scale at the filled or fitted width over
        // normVideoW, so scale 1 means the unrotated fitted size.
        if(kModeCustom == mode) {
            if (rotate % 180 != 0) {
                scale = Math.max(minRotate90Scale, scale);
            } else {
                scale = Math.max(1f, scale);
            }
            scale = Math.min(scale, kMaxScale);
        }else if(kModeCutClip == mode){
            if (rotate % 180 != 0) {
                scale=norm90CutVideoW/normVideoW;
            }else{
                scale=normCutVideoW/normVideoW;
            }
        }else {
            if (rotate % 180 != 0) {
                scale=minRotate90Scale;
            }else{
                scale=1f;
            }
        }
    }

    private void checkPosition(){
        if(kModeCustom == mode) {
            //检查位置
            float customVideoW = scale * normVideoW;
            float customVideoH = scale * normVideoW / videoAspect;
            if(rotate%180!=0) {
                float temp = customVideoW;
                customVideoW = customVideoH;
                customVideoH = temp;
            }
            // A dimension no larger than the canvas is centered. A larger one is clamped so its
            // edges cannot come inside the canvas: with canvas width 1 and video width 1.5, x
            // stays within -0.25..0.25.
            if (customVideoW <= canvasAspect) {
                positon.x = 0;
            } else {
                positon.x = (float) Math.max(positon.x, canvasAspect / 2.0 - customVideoW / 2.0);
                positon.x = (float) Math.min(positon.x, customVideoW / 2.0 - canvasAspect / 2.0);
            }
            if (customVideoH <= 1f) {
                positon.y = 0;
            } else {
                positon.y = (float) Math.max(positon.y, 0.5 - customVideoH / 2);
                positon.y = (float) Math.min(positon.y, customVideoH / 2 - 0.5);
            }
        }else {
            positon.y=0;
            positon.x=0;
        }
    }

    private void refreshNormSetting(){
        //检查缩放和位置
        checkScale();
        checkPosition();

        normRotate = rotate;
        normScale.x= normScale.y=scale;
        normPostion.x = positon.x/canvasAspect + 0.5f;
        normPostion.y = positon.y + 0.5f;
        // The effect is only updated when one was given to the constructor.
        if(normEffect!=null) {
            normEffect.setRotateDegree(normRotate);
            normEffect.setScale(normScale);
            normEffect.setPosition(new Vec3(normPostion.x, normPostion.y, 0f), false);
        }
    }

    private void refreshMinScale(){
        //计算各个范围最小显示比例
        normVideoW=calNormVideoW(false,false);
        norm90VideoW=calNormVideoW(true,false);
        normCutVideoW=calNormVideoW(false,true);
        norm90CutVideoW=calNormVideoW(true,true);
        minRotate90Scale=norm90VideoW/normVideoW;
        //自动刷新归一化参数
        refreshNormSetting();
    }

    public void setCanvasVideoAspect(float canvasAspect,float videoAspect){
        // A custom layout falls back to auto, because its stored position and scale refer to the
        // old aspects.
        if(mode == kModeCustom){
            mode = kModeAutoLayout;
        }
        this.canvasAspect=canvasAspect;
        this.videoAspect=videoAspect;
        refreshMinScale();
    }

    public void setParameter(float canvasAspect,float videoAspect, Vec2 positon, float scale, int rotate,int mode){
        this.canvasAspect=canvasAspect;
        this.videoAspect=videoAspect;

        // Turns the caller's 0..1 position into centered units, the reverse of getPosition.
        // refreshMinScale then clamps it.
        this.positon.x = (positon.x - 0.5f) * this.canvasAspect;
        this.positon.y = positon.y - 0.5f;
        this.scale=scale;
        this.rotate=rotate;
        this.mode=mode;
        refreshMinScale();
    }

    public void setOldParameter(float canvasAspect,float videoAspect,
                                int topleftXLoc, int topleftYLoc,
                                int adjustWidth, int adjustHeight,
                                int picWidth, int picHeight,
                                int rotate){
        //初始状态
        this.canvasAspect=canvasAspect;
        this.videoAspect=videoAspect;
        this.rotate=rotate;
        this.mode=kModeAutoLayout;
        //画布适配版适配
        if(adjustWidth>0&&adjustHeight>0&&picWidth>0&&picHeight>0){
            float adaptCanvasAspect=((float)adjustWidth)/adjustHeight;
            float adaptvideoAspect=((float)picWidth)/picHeight;
            // The pixel layout is adopted as custom only when both pixel aspects match the given
            // aspects within 0.003; otherwise the video stays in auto layout.
            if(Math.abs(canvasAspect-adaptCanvasAspect)<0.003 && Math.abs(this.videoAspect-adaptvideoAspect)<0.003){
                this.mode=kModeCustom;
                //计算缩放比例
                this.scale = ((float)picWidth) / (calNormVideoW(false,false) * adjustHeight);

                int screenCenterX=topleftXLoc + adjustWidth/2;
                int screenCenterY=topleftYLoc + adjustHeight/2;
                if(rotate%180!=0) {
                    int temp=picWidth;
                    picWidth=picHeight;
                    picHeight=temp;
                }
                int imgCenterX=picWidth/2;
                int imgCenterY=picHeight/2;

                positon.x=((float)(imgCenterX-screenCenterX)) / adjustWidth;
                positon.x =positon.x * this.canvasAspect;
                positon.y=((float)(imgCenterY-screenCenterY)) / adjustHeight;
            }
        }
        //刷新最小比例,自动刷新归一化参数
        refreshMinScale();
    }

    public void offsetPosition(float incX,float incY){
        mode=kModeCustom;
        positon.x=positon.x + incX * canvasAspect;
        positon.y=positon.y+incY;
        refreshNormSetting();
    }

    public void setScale(float newScale,float centerX,float centerY){
        mode=kModeCustom;
        float y = (float) (centerY - 0.5);
        float x = (float) (centerX - 0.5) * canvasAspect;
        // Offsets are rescaled about the zoom center by the clamped ratio, so the point under the
        // center stays fixed. For example, x 0 with center 0.2 going from scale 1 to 2 becomes (0
        // - 0.2) * 2 + 0.2 = -0.2.
        float oldScale=scale;
        scale=newScale;
        checkScale();
        //以缩放中心为基准调整位置
		positon.x=(positon.x - x) * (scale/oldScale) + x;
		positon.y =(positon.y - y) * (scale/oldScale) + y;
        refreshNormSetting();
    }

    public void setRotate(int incRotate) {
        // The value replaces the rotation rather than adding to it. In custom mode the refresh may
        // raise the scale to minRotate90Scale.
        rotate=incRotate;
        refreshNormSetting();
    }

    public void setMode(int mode) {
        this.mode=mode;
        refreshNormSetting();
    }
}
