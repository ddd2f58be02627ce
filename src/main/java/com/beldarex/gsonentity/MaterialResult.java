package com.beldarex.gsonentity;

import java.util.ArrayList;

/**
 * A page of materials from the server; the icon and picture paths are relative to
 * {@code resource_url}. A null list means there are no more pages.
 */
public class MaterialResult {
    private String resource_url;
    private ArrayList<Material> materiallist;

    public String getResource_url() {
        return resource_url;
    }

    public void setResource_url(String resource_url) {
        this.resource_url = resource_url;
    }

    public ArrayList<Material> getMateriallist() {
        return materiallist;
    }

    public void setMateriallist(ArrayList<Material> materiallist) {
        this.materiallist = materiallist;
    }
}
