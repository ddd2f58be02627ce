/*
 * Describes one effect property by name, type code, and default/min/max values kept in a map under
 * the keys "def", "min" and "max". Int and float setters store all three values, boxed as Long or
 * Double. Vector and string setters store only the default. Getters check the type field, throwing
 * AssertionError on a mismatch, and then cast the map entry.
 */
package hl.productor.aveditor;

import java.util.HashMap;
import java.util.Map;

public class EffectPropDesc {
    public static final int kTypeInt = 0;
    public static final int kTypeFloat = 1;
    public static final int kTypeVec2 = 2;

    public static final int kTypeVec3 = 3;

    public static final int kTypeVec4 = 4;
    public static final int kTypeString = 5;
    private static final int kMapTypeDefault = 0;
    private static final int kMapTypeMin = 1;
    private static final int kMapTypeMax = 2;

    private Map<String, Object> map = new HashMap<>();

    public String name = "";
    public int type = kTypeInt;

    public EffectPropDesc(String name,int type)
    {
        super();
        this.name = name;
        this.type = type;
    }

   int getPropType(){ return type;}

    /**
     * Setters do not check the type. Storing Doubles on an int descriptor makes the int getters
     * throw ClassCastException.
     */
    public void setInteger( long def, long min, long max)
    {
        map.put( "def", Long.valueOf(def));
        map.put( "min", Long.valueOf(min));
        map.put( "max", Long.valueOf(max));
    }

    public void setFloat( double def, double min, double max)
    {
        map.put( "def", Double.valueOf(def));
        map.put( "min", Double.valueOf(min));
        map.put( "max", Double.valueOf(max));
    }

    public void setVec2( Vec2 v)
    {
        map.put( "def", v);
    }
    public void setVec3( Vec3 v)
    {
        map.put( "def", v);
    }
    public void setVec4( Vec4 v)
    {
        map.put( "def", v);
    }
    public void setString( String str)
    {
        map.put("def", str);
    }

    /**
     * If no setter was called, map.get returns null and unboxing throws NullPointerException.
     */
    public long getDefaultInt()
    {
        if (type != kTypeInt) throw new AssertionError();
        return ((Long)map.get("def")).longValue();
    }
    public long getMaxInt()
    {
        if (type != kTypeInt) throw new AssertionError();
        return ((Long)map.get("max")).longValue();
    }
    public long getMinInt()
    {
        if (type != kTypeInt) throw new AssertionError();
        return ((Long)map.get("min")).longValue();
    }

    public double getDefaultFloat()
    {
        if (type != kTypeFloat) throw new AssertionError();
        return ((Double)map.get("def")).doubleValue();
    }

    public double getMaxFloat()
    {
        if (type != kTypeFloat) throw new AssertionError();
        return ((Double)map.get("max")).doubleValue();
    }

    public double getMinFloat()
    {
        if (type != kTypeFloat) throw new AssertionError();
        return ((Double)map.get("min")).doubleValue();
    }

    /**
     * Returns the stored object itself, or null if it was never set.
     */
    public Vec2 getDefaultVec2()
    {
        if (type != kTypeVec2) throw new AssertionError();
        return (Vec2)map.get("def");
    }


    public Vec3 getDefaultVec3()
    {
        if (type != kTypeVec3) throw new AssertionError();
        return (Vec3)map.get("def");
    }

    public Vec4 getDefaultVec4()
    {
        if (type != kTypeVec4) throw new AssertionError();
        return (Vec4)map.get("def");
    }

    public String getDefaultString()
    {
        if (type != kTypeString) throw new AssertionError();
        return (String)map.get("def");
    }

}
