/*
 * Carries the music categories of a server reply as one list field; getMusicTypelist returns that
 * stored list itself, or null before it is set.
 */
package com.beldarex.gsonentity;

import java.util.ArrayList;

/**
 * The server's reply with the music categories.
 */
public class MaterialMusicCategoryResult {
    private ArrayList<MaterialCategory> musicTypelist;

    public ArrayList<MaterialCategory> getMusicTypelist() {
        return musicTypelist;
    }

    public void setMusicTypelist(ArrayList<MaterialCategory> musicTypelist) {
        this.musicTypelist = musicTypelist;
    }
}
