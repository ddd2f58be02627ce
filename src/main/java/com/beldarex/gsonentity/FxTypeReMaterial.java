package com.beldarex.gsonentity;

import java.util.List;

/**
 * One tab of the subtitle-effect picker: its type id, its icon and its materials.
 */
public class FxTypeReMaterial {
    public int id;
    /** The tab icon as a drawable resource; 0 means {@link #icon_url} is used. */
    public int drawable;
    public String icon_url;
    public List<SimpleInf> materiallist;

    public FxTypeReMaterial() {
    }
}
