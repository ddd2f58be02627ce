package hl.productor.aveditor.effect;

import hl.productor.aveditor.Vec3;

public class DynSubtitleSticker extends SubtitleSticker {
    public DynSubtitleSticker(long ndk) {
        super(ndk);
    }

    /**
     * set moving direction of text
     * @param moveDir
     */
    public void setMoveDir(int moveDir){
        setIntVal("movedir", moveDir);
    }

    /**
     * set whether loop moving
     * @param bLoop
     */
    public void setLoop(boolean bLoop){
        // Booleans are stored as 1 or 0; isLoop treats any non-zero value as true.
        setIntVal("moveloop", bLoop?1:0);
    }

    /**
     * set moving speed
     * @param speed
     */
    public void setMoveSpeed(float speed){
        setFloatVal("movespeed", speed);
    }

    /**
     * whether change moving speed accoding to duration of text
     * @param bAdapt
     */
    public void setDurAdaptiveMove(boolean bAdapt){
        setIntVal("duradaptmv", bAdapt?1:0);
    }

    /**
     * offset of leaving and enterring
     * @param enterOff
     * @param leaveOff
     */
    public void setMoveOffset(Vec3 enterOff, Vec3 leaveOff){
        // Enter and leave offsets go to two separate keys and are always written together.
        setPosition3DVal("mventeroff", enterOff);
        setPosition3DVal("mvleaveoff", leaveOff);
    }

    /**
     * get moving direction
     * @return
     */
    public int getMoveDir(){
        // The stored value is narrowed to int on read.
        return (int)getIntVal("movedir");
    }

    /**
     * whetner loop moving
     * @return
     */
    public boolean isLoop(){
        return getIntVal("moveloop") != 0;
    }

    /**
     * get moving speed
     * @return
     */
    public float getMoveSpeed(){
        // The stored value is narrowed to float on read.
        return (float)getFloatVal("movespeed");
    }

    /**
     * whetner change moving speed acoording to duration of text
     * @return
     */
    public boolean isDurAdaptiveMove(){
        return getIntVal("duradaptmv") != 0;
    }
}
