/*
 * Shared constants for effect file suffixes, a theme resource path, slot ids and float tolerances,
 * plus one path helper.
 */
package hl.productor.fxlib;

public class PreDefine {
    public static final String U3DEffectMainFilePostfix = "videofx";// Unity3D特效文件夹名称后缀是videofx
    public static final String U3DEffectMainSrcFilePostfix = "videofx.src";//videofx特效src文件夹后缀
    public static final String U3DEffectMainSrcFixFilePostfix = "videofx.src.fix";//videofx特效src.fix文件后缀
    public static final String U3DThemeResourcePath = "./sharedimages";
    /**
     * Appends "material/" by plain concatenation, so the path must already end with a separator:
     * "dir/" gives "dir/material/", but "dir" gives "dirmaterial/".
     */
    public static String getMaterialFolder(String path) {
        return path + "material/";
    }

    public static final int VideoSlot = 0;
    public static final int GeneralImage1Slot = 1;
    public static final int GeneralImage2Slot = 2;
    public static final int FilterSlot = 1000;
    public static final int TextSlot = 111;
    public static final int WebpSlot = 222;
    public static final int TextColorSlot = 112;
    public static final int MosaicSlot = 113;
    public static float FLOAT_EPSILON = 0.00001f;
    public static float MILLISECOND_PER_SECOND = 1000.0f;
}
