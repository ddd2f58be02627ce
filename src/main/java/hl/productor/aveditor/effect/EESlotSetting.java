/*
 * Holds the settings for one slot as a fluent builder. Each setter stores a value and returns the
 * same object, so calls can be chained. EngineEffect.setEng3Slots passes these objects to native
 * code.
 */
package hl.productor.aveditor.effect;

import hl.productor.aveditor.Vec4;

public class EESlotSetting {
    /**
     * Stays null until setColor, setUser or setMaterial sets it to solid, user or builtin;
     * whichever of these ran last wins.
     */
    private String type;
    private long startTime;
    private long endTime;
    private boolean keepsize;
    /**
     * Defaults to true, and setDecMode always replaces it together with swdecthreads, whose
     * default is 3.
     */
    private boolean swdec = true;



    private String material;
    private Object color;
    private String layoutmode;
    private int num;
    private boolean loop;
    private boolean premultied;

    private int swdecthreads = 3;

    // the path is not used
    public EESlotSetting setTextConfig(String path){
        return this;
    }
    /**
     * Converts the ARGB int to a Vec4 and goes through the Vec4 overload, so it also sets the type
     * to solid.
     */
    public EESlotSetting setColor(int color){
        return setColor(Vec4.argb2Vec4(color));
    }

    public EESlotSetting setColor(Vec4 color){
        type = "solid";
        this.color = color;
        return this;
    }

    public EESlotSetting setUser(){
        type = "user";
        return this;
    }

    public EESlotSetting setNum(int num){
        this.num = num;
        return this;
    }
    public EESlotSetting setLoop(boolean loop){
        this.loop = loop;
        return this;
    }
    public EESlotSetting setTime(long startTime, long endTime){
        this.startTime = startTime;
        this.endTime = endTime;
        return this;
    }

    public EESlotSetting setMaterial(String mat) {
        type = "builtin";
        this.material = mat;
        return this;
    }

    public EESlotSetting setMaterialLayoutMode(String layoutmode){
        this.layoutmode = layoutmode;
        return this;
    }

    public EESlotSetting setPremultied(boolean premultied){
        this.premultied = premultied;
        return this;
    }

    public EESlotSetting keepSize(boolean keepsize){
        this.keepsize = keepsize;
        return this;
    }

    public EESlotSetting setDecMode(boolean swdec, int swdecthreads){
        this.swdec = swdec;
        this.swdecthreads = swdecthreads;
        return this;
    }
}
