/*
 * Decodes Android bitmaps and hands them to native code. A filter-image id can be mapped to a
 * drawable resource, or a resource id or a file path can be decoded directly. Each decoded bitmap
 * is passed to nOnBitmapCreated along with an opaque native reference, then recycled. All three
 * loaders follow one pattern: decode, return silently if decoding gives null, and otherwise call
 * the native callback and free the pixels. Nothing is cached, so every call decodes again.
 */
package hl.productor.aveditor.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import hl.productor.aveditor.R;
import hl.productor.aveditor.utils.AppContextUtils;

/**
 * The k* constants are the filter-image ids accepted by getResIdFromFilterImageId, and they run
 * from 0 to 34 with no gaps.
 */
class BitmapLoader {
    public static final int kBlackboard1024 = 0;
    public static final int kOverlayMap = 1;
    public static final int kAmaroMap = 2;
    public static final int kBrannan = 3;
    public static final int kMosaics = 4;
    public static final int kDissolveHeart = 5;
    public static final int kVignetteMap = 6;
    public static final int kEarlyBird = 7;
    public static final int kMap1977 = 8;
    public static final int kEdgeBurn = 9;
    public static final int kHefeMap = 10;
    public static final int kHefeMetal = 11;
    public static final int kHudsonBG = 12;
    public static final int kHudsonOverlay = 13;
    public static final int kHudsonMap = 14;
    public static final int kLomoMap = 15;
    public static final int kLookupMap = 16;
    public static final int kLordkevinMap = 17;
    public static final int kNashvilleMap = 18;
    public static final int kRiseMap = 19;
    public static final int kSierraVignette = 20;
    public static final int kSierraMap = 21;
    public static final int kVignetteSutro = 22;
    public static final int kSoftLightSutroMap = 23;
    public static final int kSutroCurves = 24;
    public static final int kToasterMetal = 25;
    public static final int kToasterCurves = 26;
    public static final int kToasterOverlay = 27;
    public static final int kTonecurve256 = 28;
    public static final int kValenciaMap = 29;
    public static final int kValenciaGradientMap = 30;
    public static final int kWaldenMap = 31;
    public static final int kXproMap = 32;
    public static final int kDissolveMosaicPic = 33;
    public static final int kDissolveRound = 34;

    /**
     * Maps a filter-image id to a drawable resource id through a switch. Most ids have a drawable
     * of their own, but kOverlayMap and kHudsonOverlay share one: 13 returns the same resource as
     * 1.
     */
    static int getResIdFromFilterImageId(int i) {
        switch (i) {
            case kBlackboard1024:
                return R.drawable.blackboard_1024;

            case kOverlayMap:
            case kHudsonOverlay:
                return R.drawable.overlay_map;
            case kAmaroMap:
                return R.drawable.amaro_map;
            case kBrannan:
                return R.drawable.brannan_process_brannan_blowout_contrast_luma_screen;

            case kMosaics:
                return R.drawable.mosaics_baiyechuang;

            case kDissolveHeart:
                return R.drawable.dissolve_heart;

            case kVignetteMap:
                return R.drawable.vignette_map;

            case kEarlyBird:
                return R.drawable.early_bird_curves_overlay_map_blowout_earlybird_map;
            case kMap1977:
                return R.drawable.map_1977;

            case kEdgeBurn:
                return R.drawable.edge_burn_hefe_soft_light;

            case kHefeMap:
                return R.drawable.hefe_map_hefe_gradient_map;

            case kHefeMetal:
                return R.drawable.hefe_metal;

            case kHudsonBG:
                return R.drawable.hudson_background;
            case kHudsonMap:
                return R.drawable.hudson_map;
            case kLomoMap:
                return R.drawable.lomo_map;
            case kLookupMap:
                return R.drawable.lookup_amatorka;
            case kLordkevinMap:
                return R.drawable.kelvin_map;
            case kNashvilleMap:
                return R.drawable.nashville_map;
            case kRiseMap:
                return R.drawable.rise_map;

            case kSierraVignette:
                return R.drawable.sierra_vignette;
            case kSierraMap:
                return R.drawable.sierra_map;

            case kVignetteSutro:
                return R.drawable.vignette_map_sutro_metal;
            case kSoftLightSutroMap:
                return R.drawable.soft_light_sutro_edge_burn;
            case kSutroCurves:
                return R.drawable.sutro_curves;

            case kToasterMetal:
                return R.drawable.toaster_metal_toaster_soft_light;
            case kToasterCurves:
                return R.drawable.toaster_curves_toaster_color_shift;
            case kToasterOverlay:
                return R.drawable.toaster_overlay_map_warm;

            case kTonecurve256:
                return R.drawable.tonecurve256;
            case kValenciaMap:
                return R.drawable.valencia_map;
            case kValenciaGradientMap:
                return R.drawable.valencia_gradient_map;

            case kWaldenMap:
                return R.drawable.walden_map;

            case kXproMap:
                return R.drawable.xpro_map;

            case kDissolveMosaicPic:
                return R.drawable.dissolve_mosaics_pic;
            case kDissolveRound:
                return R.drawable.dissolve_round_reverse;
        }
        // Any id outside 0 to 34, such as 35 or -1, falls through to -1, and loadFilterImage
        // treats that as nothing to load.
        return -1;
    }

    /**
     * Decodes the drawable for a filter-image id and passes it to native code under ref_ptr. An
     * unknown id makes it return without calling native code.
     */
    private static void loadFilterImage(long ref_ptr, int filterImageId) {
        int resId = getResIdFromFilterImageId(filterImageId);
        if (resId >= 0) {
            Bitmap bitmap = null;
            BitmapFactory.Options options = new BitmapFactory.Options();
            // From Android M on, the drawable is decoded without multiplying colour by alpha, so
            // native code receives straight colour channels. Older versions use the default
            // premultiplied decode.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                options.inPremultiplied = false;
            }
            bitmap = BitmapFactory.decodeResource(AppContextUtils.getResources(), resId, options);
            // If decoding with these options gives null, one retry is made with default options
            // before giving up.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(AppContextUtils.getResources(), resId);
            }
            if (bitmap != null) {
                nOnBitmapCreated(ref_ptr, bitmap);
                // The bitmap is recycled as soon as the callback returns, so the callback is the
                // only point where its pixels can be read through this Bitmap.
                bitmap.recycle();
            }
        }
    }
    /**
     * Works like loadFilterImage but takes a resource id directly and uses default options, with
     * no retry.
     */
    private static void loadResBitmap(long ref_ptr, int resId) {
        BitmapFactory.Options options =new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeResource(AppContextUtils.getResources(), resId, options);
        if (bitmap != null) {
            nOnBitmapCreated(ref_ptr, bitmap);
            bitmap.recycle();
        }
    }

    /**
     * Decodes an image file at reduced size before handing it to native code. A null decode
     * result, such as from an unreadable path, means no callback is made.
     */
    private static void loadBitmap(long ref_ptr, String path, int insample) {
        BitmapFactory.Options options =new BitmapFactory.Options();
        // Each side shrinks by this factor: a 4000x3000 file decoded with 4 gives a 1000x750
        // bitmap, and 1 keeps full size.
        options.inSampleSize = insample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap != null) {
            nOnBitmapCreated(ref_ptr, bitmap);
            bitmap.recycle();
        }
    }

    /**
     * Receives each decoded bitmap along with the reference pointer the caller passed in.
     */
    private static native void nOnBitmapCreated(long ref_ptr, Bitmap bitmap);
}
