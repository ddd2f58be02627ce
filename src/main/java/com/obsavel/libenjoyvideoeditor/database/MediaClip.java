package com.obsavel.libenjoyvideoeditor.database;

import com.obsavel.libenjoyvideoeditor.database.entity.FxFilterEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxThemeU3DEffectEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.FxTransEntityNew;
import com.obsavel.libenjoyvideoeditor.database.entity.FxVideoCollageProperty;
import com.obsavel.libenjoyvideoeditor.database.entity.SoundEntity;
import com.obsavel.libenjoyvideoeditor.database.entity.TextEntity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import hl.productor.fxlib.MediaType;

/**
 * One clip (video or image) of a project. Times: duration, startTime and endTime (trim inside the
 * source, 0/0 = untrimmed) are ms; gVideoClipStartTime and gVideoClipEndTime place the clip on the
 * timeline in ms; fxDuration, effectDuration and textStartTime are seconds.
 */
public class MediaClip implements Serializable {
    public int id;
    public int serialUUID;
    public int index;
    public String path;
    public long fileSize;
    /** VideoEditData.VIDEO_TYPE or IMAGE_TYPE. */
    public int mediaType;
    public MediaType mediaClipType = MediaType.Video;
    /** 0 ok, 1 too large, 2 unsupported format. */
    public int errCode;
    /** 1 marks a placeholder clip that a draft does not restore. */
    public int addMadiaClip;

    public long duration;
    /** Image duration kept while a theme overrides it. */
    public long durationTmp;
    public long startTime;
    public long endTime;
    public int gVideoClipStartTime;
    public int gVideoClipEndTime;
    /** Where the clip is shown on the timeline, ms (transitions left out). */
    public int clipShowTime;
    public float fxDuration;

    public int video_w;
    public int video_h;
    public int video_w_real;
    public int video_h_real;
    public int video_w_real_cache_image;
    public int video_h_real_cache_image;
    public int video_rotate;
    public int width;
    public int height;
    public int picWidth;
    public int picHeight;
    public int clipVideoWidth;
    public int clipVideoHeight;
    public int clipOldVideoWidth;
    public int clipOldVideoHeight;
    public int topleftXLoc;
    public int topleftYLoc;
    public int adjustWidth;
    public int adjustHeight;
    /** Down-sampled copy of an image clip. */
    public String cacheImagePath;

    public int rotation;
    public int lastRotation;
    public boolean isFFRotation;
    public float[] lastMatrixValue;
    /** CustomVideoLayout mode. */
    public int mode;
    public float positionX;
    public float positionY;
    public float scale = 1.0f;
    public boolean isClipMirrorH;
    public boolean isOperateZoneClip;

    public boolean isAppendClip;
    public boolean isAppendCover;
    public boolean isCameraClip;
    public boolean isVideoCollageClip;
    public boolean isVideoReverse;
    public boolean isMute;
    public boolean isHasTrans;
    public int videoVolume = 100;
    /** Recorded sound of a camera clip, played as camera audio. */
    public SoundEntity videoSound;
    public float videoPlaySpeed = 1.0f;
    /** Points string of a variable speed; null = constant speed. */
    public String videoPlayVariantSpeed;
    /** 0 = no ffmpeg speed change. */
    public int ffVideoRate;

    /** The transition into this clip. */
    public boolean hasEffect;
    public FxTransEntityNew fxTransEntityNew;
    public int effectID;
    public int effectMode;
    public String effectPath;
    public float effectDuration;
    public int fxIndex;
    public boolean hasFiterEffect;
    public int fiterEffectID;
    public String filterEffectPath;
    public FxFilterEntity fxFilterEntity = new FxFilterEntity();
    public FxThemeU3DEffectEntity u3dEffectEntityPinP;
    public ArrayList<FxVideoCollageProperty> videoCollageProperties;
    public boolean isNewEngineHeadTailText;
    public String newEngineHeadEffectPath;
    public String newEngineHeadEffectText;

    /** Card-point (beat) slot of the clip, ms, and the slot's aspect. */
    public int cardPointStartTime;
    public int cardPointEndTime;
    public float cardPointRatio;

    public boolean isEnhance;
    public float luminanceAdjustVal;
    public float contrastAdjustVal;
    public float saturationAdjustVal;
    public float sharpnessAdjustVal;
    public float temperatureAdjustVal;
    public float hueAdjustVal;
    public float shadowAdjustVal;
    public float highLightAdjustVal;
    public float vignetteAdjustVal;

    /** Background: blur level, image, or solid colour (components 0..1, -1 = none). */
    public int imageBKBlurValue;
    public String imageBKPath;
    public boolean isUseColor;
    public float red_value = -1f;
    public float green_value = -1f;
    public float blue_value = -1f;

    /** Slideshow texts of this clip. */
    public ArrayList<TextEntity> textList = new ArrayList<>();
    public float textStartTime;

    public int getSerialUUID() {
        return serialUUID;
    }

    public void setSerialUUID(int serialUUID) {
        this.serialUUID = serialUUID;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getGVideoClipStartTime() {
        return gVideoClipStartTime;
    }

    public int getGVideoClipEndTime() {
        return gVideoClipEndTime;
    }

    /** Timeline start of the clip in seconds. */
    public float getClipDisplayStartTime() {
        return gVideoClipStartTime / 1000f;
    }

    /** Timeline end of the clip in seconds. */
    public float getClipDisplayEndTime() {
        return gVideoClipEndTime / 1000f;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getPositionX() {
        return positionX;
    }

    public void setPositionX(float positionX) {
        this.positionX = positionX;
    }

    public float getPositionY() {
        return positionY;
    }

    public void setPositionY(float positionY) {
        this.positionY = positionY;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public int getMaxWidthHeight() {
        return Math.max(video_w_real, video_h_real);
    }

    public int getMinWidthHeight() {
        return Math.min(video_w_real, video_h_real);
    }

    /** Source time (ms) of a time on the clip as played at its speed. */
    public long getRealTime(int time) {
        return (long) (time * videoPlaySpeed);
    }

    /** Solid background colour, components 0..1; (-1, -1, -1) turns it off. */
    public void setClipImageBKFxColor(float red, float green, float blue) {
        red_value = red;
        green_value = green;
        blue_value = blue;
        isUseColor = red >= 0 && green >= 0 && blue >= 0;
    }

    /** A deep copy (everything the clip holds is copied too). */
    public MediaClip copy() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(this);
            oos.flush();
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray()));
            return (MediaClip) ois.readObject();
        } catch (Exception e) {
            throw new IllegalStateException("MediaClip copy failed", e);
        }
    }
}
