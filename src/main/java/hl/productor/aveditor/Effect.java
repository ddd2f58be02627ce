/*
 * Wraps a native effect whose handle is held by AmObject, forwarding getNdk() to a matching native
 * method in every call. Properties are read and written by string key. Untimed accessors pass -1
 * where the AtTime variants pass the caller's millisecond time, and both reach the same native
 * entry point. Keyframes can be listed, located and removed per key. finalize hands the handle to
 * nFinalize and then zeroes it.
 */
package hl.productor.aveditor;

public class Effect extends AmObject
{
    public static final int ENGINEType_None = 0;
    public static final int ENGINEType_1 = 1;
    public static final int ENGINEType_2 = 2;
    public static final int ENGINEType_3 = 3;

    public static final int kKeyFrameFindModeTimeBefore = 1;
    public static final int kKeyFrameFindModeTimeAfter = 2;

    public Effect(long ndk)
    {
        super( ndk);
    }

    /**
     * Runs when the object is garbage collected. After this the stored handle is 0, so any later
     * call through this object forwards 0.
     */
    @Override
    protected void finalize() throws Throwable
    {
        nFinalize( getNdk() );
        setNdk( 0L );
        super.finalize();
    }

    public int getIndex()
    {
        return nGetIndex( getNdk() );
    }

    public long getUUID()
    {
        return nGetUUID( getNdk() );
    }

    public EffectDesc getDescription()
    {
        return nGetDesc( getNdk());
    }

    public String getName()
    {
        return nGetName( getNdk() );
    }

    public int getEngineType()
    {
        return nGetEngineType( getNdk() );
    }

    public void setIntVal( String key, long val )
    {
        // The same native setter serves the timed variant below; -1 takes the place of the time.
        nSetIntVal( getNdk(), key, val, -1 );
    }

    public long getIntVal( String key )
    {
        return nGetIntVal(  getNdk(),  key, -1);
    }

    /**
     * Forwards the caller's ms unchanged.
     */
    public void setIntValAtTime( String key, long val, long ms )
    {
        nSetIntVal( getNdk(), key, val, ms );
    }

    public long getIntValAtTime( String key, long ms )
    {
        return nGetIntVal( getNdk(), key, ms );
    }

    public void setFloatVal( String key, double val )
    {
        nSetFloatVal(  getNdk(), key, val, -1 );
    }

    public double getFloatVal( String key )
    {
        return nGetFloatVal( getNdk(), key, -1 );
    }

    public void setFloatValAtTime( String key, double val, long ms )
    {
        nSetFloatVal(  getNdk(), key, val, ms );
    }

    public double getFloatValAtTime( String key, long ms )
    {
        return nGetFloatVal( getNdk(), key, ms );
    }

    public void setStringVal( String key, String val )
    {
        nSetStringVal(  getNdk(),  key, val, -1);
    }

    public String getStringVal( String key )
    {
        return nGetStringVal(  getNdk(), key, -1);
    }

    public void setStringValAtTime( String key, String val, long ms )
    {
        nSetStringVal(  getNdk(),  key, val,  ms);
    }

    public String getStringValAtTime( String key, long ms )
    {
        return nGetStringVal(  getNdk(),  key,  ms);
    }

    /**
     * Colours travel through the same Vec4 native path as other four-component values.
     */
    public void setColorVal( String key, Vec4 val )
    {
        nSetVec4Val(  getNdk(),  key, val, -1);
    }

    public Vec4 getColorVal( String key )
    {
        return nGetVec4Val(getNdk(), key, -1);
    }

    public void setColorValAtTime( String key, Vec4 val, long ms )
    {
        nSetVec4Val(  getNdk(),  key, val, ms);
    }

    public Vec4 getColorValAtTime( String key, long ms )
    {
        return nGetVec4Val(getNdk(), key,  ms);
    }

    public void setPosition2DVal(String key, Vec2 val )
    {
        nSetVec2Val(  getNdk(),  key, val, -1);
    }

    /**
     * The timed Vec2 overload carries no AtTime suffix, unlike the other types.
     */
    public void setPosition2DVal(String key, Vec2 val, long time)
    {
        nSetVec2Val(  getNdk(),  key, val, time);
    }

    public Vec2 getPosition2DVal( String key )
    {
        return nGetVec2Val( getNdk(), key, -1 );
    }

    public void setPosition3DVal( String key, Vec3 val )
    {
        nSetVec3Val( getNdk(), key, val, -1 );
    }

    public Vec3 getPosition3DVal( String key )
    {
        return nGetVec3Val(getNdk(), key, -1);
    }

    public void setPosition3DValAtTime( String key, Vec3 val, long ms )
    {
        nSetVec3Val( getNdk(), key, val, ms );
    }

    public Vec3 getPosition3DValAtTime( String key, long ms )
    {
        return nGetVec3Val( getNdk(), key, ms );
    }

    /**
     * The native results are returned as they are.
     */
    public boolean removeKeyframeAtTime( String key, long ms )
    {
        return nRemoveKeyframeAtTime(  getNdk(), key, ms );
    }

    public boolean removeAllKeyframe( String key )
    {
        return nRemoveAllKeyframe(  getNdk(), key );
    }

    public boolean hasKeyframeList( String key )
    {
        return nHasKeyframeList(  getNdk(), key );
    }

    /**
     * mode is passed through unchanged. The class defines kKeyFrameFindModeTimeBefore (1) and
     * kKeyFrameFindModeTimeAfter (2) as values for it.
     */
    public long findKeyframeTime( String key, long ms, int mode )
    {
        return nFindKeyframeTime(  getNdk(), key, ms,  mode );
    }

    public void removeFromParent()
    {
        nRemoveFromParent( getNdk() );
    }

    /**
     * Every native method takes the handle as its first argument.
     */
    private native void nFinalize( long ndk );
    private native int nGetIndex(long ndk );
    private native long nGetUUID(long ndk );
    private native EffectDesc nGetDesc(long ndk );
    private native String nGetName(long ndk );
    private native int nGetEngineType( long ndk );
    private native void nSetIntVal(  long ndk, String key, long val, long ms );
    private native long nGetIntVal(  long ndk, String key, long ms );
    private native void nSetFloatVal(  long ndk, String key, double val, long ms );
    private native double nGetFloatVal( long ndk, String key, long ms );
    private native  void nSetStringVal(  long ndk,  String key, String val, long ms );
    private native String nGetStringVal( long ndk, String key, long ms );
    private native void nSetVec4Val(  long ndk,  String key, Vec4 val, long ms);
    private native Vec4 nGetVec4Val(long ndk, String key,  long ms);
    private native void nSetVec2Val(  long ndk,  String key, Vec2 val, long ms);
    private native Vec2 nGetVec2Val(long ndk, String key,  long ms);
    private native void nSetVec3Val(  long ndk,  String key, Vec3 val, long ms);
    private native Vec3 nGetVec3Val(long ndk, String key,  long ms);
    private native boolean nRemoveKeyframeAtTime(  long ndk, String key, long ms );
    private native boolean nRemoveAllKeyframe(  long ndk, String key );
    private native boolean nHasKeyframeList( long ndk, String key );
    private native long nFindKeyframeTime( long ndk, String key, long ms, int mode );
    private native void nRemoveFromParent(  long ndk );
}
