/*
 * Describes an effect as a name plus an ordered list of property descriptors. addPropertyDesc
 * appends an entry and returns its index. Each setter takes that index to fill in defaults or
 * ranges, so an entry must be added before it is set. An index out of range throws from
 * ArrayList.get.
 */
package hl.productor.aveditor;

import java.util.ArrayList;

public class EffectDesc {
    public String name = "";
    public ArrayList<EffectPropDesc> properties = new ArrayList<>();

    public EffectDesc( String name)
    {
        super();
        this.name = name;
    }
    public int addPropertyDesc(String name, int type) {
        EffectPropDesc it = new EffectPropDesc(name, type);
        properties.add(it);
        // The index is the size after appending, so the first property gets 0.
        return properties.size() - 1;
    }
    public void setInteger(int index, long def, long min, long max)
    {
        EffectPropDesc it = properties.get(index);
        it.setInteger( def, min, max);
    }

    public void setFloat(int index, double def, double min, double max)
    {
        EffectPropDesc it = properties.get(index);
        it.setFloat( def, min, max);
    }

    /**
     * Vector setters build a new Vec from the given components.
     */
    public void setVec2(int index, float x, float y)
    {
        Vec2 v = new Vec2( x, y);
        EffectPropDesc it = properties.get(index);
        it.setVec2(v);
    }
    public void setVec3(int index, float x, float y, float z)
    {
        Vec3 v = new Vec3(x, y, z);
        EffectPropDesc it = properties.get(index);
        it.setVec3( v);
    }
    public void setVec4(int index, float x, float y, float z, float w)
    {
        Vec4 v = new Vec4( x, y, z, w);
        EffectPropDesc it = properties.get(index);
        it.setVec4(v);
    }
    public void setString(int index, String str)
    {
        EffectPropDesc it = properties.get(index);
        it.setString( str);
    }
}
