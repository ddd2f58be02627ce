package com.beldarex.gsonentity;

import java.io.Serializable;

/**
 * A music category of the material server. {@code ver_code} is the server's version and
 * {@code old_code} the one stored on the device.
 */
public class MaterialCategory implements Serializable {
    private int id;
    private String name;
    private String icon_url;
    private int ver_code;
    private int old_code;

    public MaterialCategory() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public int getOld_code() {
        return old_code;
    }

    public void setOld_code(int old_code) {
        this.old_code = old_code;
    }
}
