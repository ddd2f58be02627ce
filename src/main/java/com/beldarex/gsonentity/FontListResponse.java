/*
 * Holds the font materials of a server reply in one list, read through getMateriallist, which is
 * null until assigned.
 */
package com.beldarex.gsonentity;

import java.util.ArrayList;

/**
 * The server's list of fonts.
 */
public class FontListResponse {
    private ArrayList<Material> materiallist;

    public ArrayList<Material> getMateriallist() {
        return materiallist;
    }

    public void setMateriallist(ArrayList<Material> materiallist) {
        this.materiallist = materiallist;
    }
}
