/*
 * Static helpers for unpacked effect folders and device capability. The JSON readers load
 * config.json, sound.json or the parent folder's config.json through FileUtil.read, swallow every
 * exception and fall back to a default. They pick an engine type, filter type, sound play mode and
 * duration, and the two private theme readers feed the videofx merge in U3dFileDecompress.
 * getGLEsVersion caches its answer in the static glVersion, which renderRequireValue and
 * isSupportGLES30 both use before checking OS level and total memory. The aspect helpers snap a
 * surface ratio to one of five standard aspects and map an aspect to a material code.
 */
package hl.productor.fxlib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.obsavel.libenjoyvideoeditor.util.ContextUtilKt;
import com.obsavel.libenjoyvideoeditor.util.FileUtil;

import hl.productor.aveditor.FXE.Merger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主要用于描述一些zip包解析的方法，包括常量定义、文件读写操作、获取类型等
 */
public class Utility {
    public enum EFFECT_TYPE {
        FX_SOUND,
        PIP_NEW,
        SUBTITLE_STYLE,
        THEME_NEW,
        TRANSITION,
        NONE
    }

    public static enum GL_VERSION {
        GL_00000000,
        GL_00010001,
        GL_00020000,
        GL_00030000,
        GL_00030001,
        GL_00030002,
    }

    /**
     * Cached GL ES level; GL_00000000 is the not-yet-queried sentinel that getGLEsVersion checks
     * before asking ActivityManager.
     */
    static GL_VERSION glVersion = GL_VERSION.GL_00000000;
    
    static final float aspectType16v9 = 16 / 9.0f;
    static final float aspectType4v3 = 4 / 3.0f;
    static final float aspectType1v1 = 1;
    static final float aspectType3v4 = 3 / 4.0f;
    static final float aspectType9v16 = 9 / 16.0f;
    /**
     * Midpoints between neighbouring standard aspects, in descending order: about 1.5556, 1.1667,
     * 0.875 and 0.65625. getMaterialTypeFromAspect relies on this order when it tests them one
     * after another.
     */
    static float aspectDistinguish[] = new float[]{(aspectType16v9 + aspectType4v3) / 2,
            (aspectType4v3 + aspectType1v1) / 2,
            (aspectType1v1 + aspectType3v4) / 2,
            (aspectType3v4 + aspectType9v16) / 2};

    // 判断zip 根据 config.json EngineType 字段判断类型为ENGINE_TYPE_1 还是 ENGINE_TYPE_2
    public static EngineType getEngineType(String filePath, int type) {
        // Stays false unless EngineType is present and true. If getBoolean throws on a non-boolean
        // value, the flag is never set and the method falls to ENGINE_TYPE_1.
        boolean zipResultFxIsEngine2 = false;
        try {
            String config = null;
            // Type 0 reads the parent folder's config.json and falls through into default, which
            // reads this folder's config.json only when the first read was empty. Types 2 and 3
            // read sound.json, and every other type reads only this folder's config.json.
            switch (type) {
                case 0:
                    config = FileUtil.read(filePath + "/../config.json");
                    // 上级目录中读不到配置文件时继续读取当前目录下的config.json
                default:
                    if (TextUtils.isEmpty(config)) {
                        config = FileUtil.read(filePath + "/config.json");
                    }
                    break;
                case 2:
                case 3:
                    config = FileUtil.read(filePath + "/sound.json");
                    break;
            }
            if (config != null) {
                JSONObject configJson = new JSONObject(config);
                zipResultFxIsEngine2 = configJson.has("EngineType") && configJson.getBoolean("EngineType");

                if(zipResultFxIsEngine2) {
                    int pos = filePath.lastIndexOf('/');
                    // Keeps the last two characters of the parent segment plus the final segment.
                    // For example, "/x/ab12/3" has its last '/' at index 7, so substring(5) gives
                    // "12/3", which is then compared with each effectList path.
                    String targetPath = filePath.substring(pos - 2);
                    // From here on the flag is already true, so a missing effectList or an
                    // out-of-range substring above is caught and the method returns ENGINE_TYPE_2.
                    JSONArray jsonArray = configJson.getJSONArray("effectList");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        String path = "";
                        if(jobj.has("path"))
                            path = jobj.getString("path");
                        // 对应特效的is_append_clip为3时使用引擎3
                        if(path.equals(targetPath)) {
                            if(jobj.has("is_append_clip"))
                                if(jobj.getInt("is_append_clip") == 3)
                                    return EngineType.ENGINE_TYPE_3;
                        }
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Example: EngineType true with no matching entry whose is_append_clip is 3 gives
        // ENGINE_TYPE_2; an absent config or an absent key gives ENGINE_TYPE_1.
        if(!zipResultFxIsEngine2)
            return EngineType.ENGINE_TYPE_1;
        return EngineType.ENGINE_TYPE_2;
    }

    // 获取config.json中的Type字段
    public static int getEngine2FilterType(String filePath) {
        try {
            // Returns 0 when the file is absent, when Type is missing, or when parsing fails.
            String config = FileUtil.read(filePath + "/config.json");
            if(config == null)
                return 0;
            JSONObject configJson = new JSONObject(config);
            return configJson.has("Type") ? configJson.getInt("Type") : 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //获取FX_SOUND PLAY_MODE字段
    public static int getFxSoundPlayMode(String filePath){
        try {
            // sound.json takes priority over config.json. The defaults differ: a readable config
            // without play_mode gives 1, while no file or a parse error gives 0.
            String config = FileUtil.read(filePath + "/sound.json");
            if (config == null) {
                config = FileUtil.read(filePath + "/config.json");
                if (config == null) {
                    return 0;
                }
            }
            JSONObject configJson = new JSONObject(config);
            return configJson.has("play_mode") ? configJson.getInt("play_mode") : 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    //获取FX_SOUND duration字段
    public static float getFxSoundSelfDuration(String filePath){
        float duration = 0;
        try {
            String config = FileUtil.read(filePath + "/sound.json");
            if (config == null) {
                config = FileUtil.read(filePath + "/config.json");
                if (config == null) {
                    return 2000;
                }
            }
            JSONObject configJson = new JSONObject(config);
            // The integer duration is widened to float, and a missing key gives 2000. A parse
            // exception leaves duration at its initial 0, so that case returns 0 rather than 2000.
            duration = configJson.has("duration") ? configJson.getInt("duration") : 2000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return duration;
    }

    //根据zipFile获取Type
    public static EFFECT_TYPE getEffectType(String zipFile) {
        // The first matching substring wins. A path containing both "theme_new" and "transition"
        // is classed THEME_NEW.
        if (zipFile.indexOf("fx-sound") != -1) {
            return EFFECT_TYPE.FX_SOUND;
        } else if (zipFile.indexOf("pip_new") != -1) {
            return EFFECT_TYPE.PIP_NEW;
        } else if (zipFile.indexOf("subtitle-style") != -1) {
            return EFFECT_TYPE.SUBTITLE_STYLE;
        } else if (zipFile.indexOf("theme_new") != -1) {
            return EFFECT_TYPE.THEME_NEW;
        } else if (zipFile.indexOf("transition") != -1) {
            return EFFECT_TYPE.TRANSITION;
        } else {
            return EFFECT_TYPE.NONE;
        }
    }

    /**
     * 从某个目录中递归查找路径中包含特定字符串的所有文件
     *
     * @param path  文件搜索路径
     * @param files 待填充的文件列表
     * @param type  文件类型后缀名
     */
    public static void findFileList(File path, List<String> files, String type) {
        if (path.exists() && path.isDirectory()) {
            String[] fileList = path.list();
            for (int i = 0; i < fileList.length; i++) {
                File file = new File(path, fileList[i]);
                // The match is a substring test on the whole absolute path, so a directory name
                // containing type also qualifies its files. Entries that are not files recurse,
                // and a non-directory recursion returns at once.
                if (file.isFile() && file.getAbsolutePath().lastIndexOf(type) != -1) {
                    files.add(path + "/" + file.getName());
                } else {
                    findFileList(file, files, type);
                }
            }
        }
    }

    // 获取支持的主题分辨率
    private static Set<Integer> getThemeSupportSizeArray(String filePath) {
        // The HashSet drops duplicate sizes, and its iteration order, which U3dFileDecompress
        // follows, is unspecified.
        Set<Integer> supportSize = new HashSet<>();
        try {
            String config = FileUtil.read(filePath + "/config.json");
            if (config != null) {
                JSONObject configJson = new JSONObject(config);
                if (configJson.has("supportSizes")) {
                    JSONArray supportSizeJsonArr = configJson.getJSONArray("supportSizes");
                    for (int i = 0; i < supportSizeJsonArr.length(); i++) {
                        supportSize.add(supportSizeJsonArr.getInt(i));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return supportSize;
    }

    // 获取相对路径下的列表
    private static Set<String> getThemeRelativeEffectPathArray(String filePath) {
        Set<String> effectFolderList = new HashSet<>();
        try {
            String config = FileUtil.read(filePath + "/config.json");
            if (config != null) {
                JSONObject configJson = new JSONObject(config);
                if (configJson.has("effectList")) {
                    JSONArray effectListArr = configJson.getJSONArray("effectList");
                    for (int i = 0; i < effectListArr.length(); i++) {
                        // An entry without "path" makes getString throw. The catch then keeps the
                        // paths collected so far.
                        effectFolderList.add(effectListArr.getJSONObject(i).getString("path"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return effectFolderList;
    }

    /**
     * 合并主题目录下的videofx资源文件，目标文件已存在时跳过
     * 无effectList时查找"videofx.src.fix"形式的文件，否则按effectList和supportSizes合并
     */
    public static boolean U3dFileDecompress(String unzipPath, String programName) {
        Merger merger = new Merger();
        List<String> fileNames = new ArrayList<>();
        Set<Integer> supportSizeArray = getThemeSupportSizeArray(unzipPath);
        Set<String> relativeEffectPathArray = getThemeRelativeEffectPathArray(unzipPath);
        String programPath = unzipPath + "/" + programName;
        try {
            // Without an effectList, every "videofx.src.fix" file is located instead. For example,
            // ".../1.videofx.src.fix" gives source ".../1.videofx.src" and target ".../1.videofx",
            // and the merge runs only if the target does not exist yet.
            if (relativeEffectPathArray.size() == 0) {
                Utility.findFileList(new File(unzipPath), fileNames, "videofx.src.fix");
                for (String f : fileNames) {
                    File file;
                    String targetFile = f.substring(0, f.lastIndexOf(".src.fix"));
                    file = new File(targetFile);
                    if(!file.exists()) {
                        String srcFile = f.substring(0, f.lastIndexOf(".fix"));
                        merger.mergeDataFile(programPath, srcFile, targetFile);
                    }
                }
            } else {
                // Every effect path is paired with every supported size. An empty supportSizes
                // array merges nothing and still returns true.
                for (String relativePath : relativeEffectPathArray) {
                    for (Integer supportSize : supportSizeArray) {
                        String targetPath = unzipPath + "/" + relativePath + "/" + supportSize.toString() + "." + "videofx";
                        File targetPathFile = new File(targetPath);
                        // If, say, 720.videofx.src is missing, the pair switches to 1.videofx.src
                        // and 1.videofx. Each size without its own source therefore merges into
                        // the same 1.videofx.
                        if(!targetPathFile.exists()) {
                            String targetSrcPath = unzipPath + "/" + relativePath + "/" + supportSize.toString() + ".videofx.src";
                            File targetSrcPathFile = new File(targetSrcPath);
                            if(!targetSrcPathFile.exists()) {
                                targetSrcPath = unzipPath + "/" + relativePath + "/1.videofx.src";
                                targetPath = unzipPath + "/" + relativePath + "/1.videofx";

                            }
                            merger.mergeDataFile(programPath, targetSrcPath, targetPath);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The first exception stops all further merges, releases the Merger and reports false.
            // Targets already written stay on disk.
            e.printStackTrace();
            merger.release();
            return false;
        }
        // This runs only when every merge has finished without an exception, and the method
        // then returns true.
        merger.release();
        return true;
    }

    private static final String HARMONY_OS = "harmony";

    public static boolean isHarmonyOS() {
        // 先判断是否如果是华为鸿蒙系统
        try {
            // Reflection lets this compile and run where the class is absent. Any failure, such as
            // ClassNotFoundException, yields false, and the class object passed to invoke is
            // ignored for a static method.
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Object osBrand = buildExClass.getMethod("getOsBrand").invoke(buildExClass);
            return HARMONY_OS.equals(osBrand);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 1:不支持
     * 2:支持
     * 7:支持且内存不小于4G
     *
     * @return
     */
    public static int renderRequireValue() {
        GL_VERSION version = Utility.getGLEsVersion();
        // Checks run in order: below GL ES 3.0 fails first, then an SDK below N fails unless
        // isHarmonyOS reports true, and only then is memory consulted.
        if (version.ordinal() < GL_VERSION.GL_00030000.ordinal()) {
            return 1;
        }
        else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N  && !isHarmonyOS()) {
            return 1;
        }
        else if (FileUtil.getTotalMemoryMB(ContextUtilKt.appContext)/1024.0 >= 4.0 ) {
            // Memory is converted from MB to GB. For example, 3072 MB is 3.0, which is below 4 but
            // above 1.5, so the result is 2; 1536 MB is exactly 1.5, which is not above 1.5, so
            // the result is 1.
            return 7;
        } else if (FileUtil.getTotalMemoryMB(ContextUtilKt.appContext)/1024.0 > 1.5) {
            return 2;
        }
        return 1;
    }

    /**
     * Applies the same GL and OS gates as renderRequireValue, then compares total memory in GB
     * against the caller's threshold. A reqMemory of 4.0 matches the case where renderRequireValue
     * returns 7.
     */
    public static boolean isSupportGLES30(double reqMemory) {
        GL_VERSION version = Utility.getGLEsVersion();
        if (version.ordinal() < GL_VERSION.GL_00030000.ordinal()) {
            return false;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !isHarmonyOS()) {
            return false;
        } else if (FileUtil.getTotalMemoryMB(ContextUtilKt.appContext)/1024.0 >= reqMemory) {
            return true;
        } else {
            return false;
        }
    }

    public static GL_VERSION getGLEsVersion() {
        // Only the first call queries the system, and later calls return the cached level.
        if (glVersion != GL_VERSION.GL_00000000) {
            return glVersion;
        }

        ActivityManager am = (ActivityManager) ContextUtilKt.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the high 16 bits and the minor in the low 16.
        // Any value not listed, including 0x00020000, is recorded as GL_00020000.
        switch (info.reqGlEsVersion) {
            case 0x00010001:
                glVersion = GL_VERSION.GL_00010001;
                break;
            case 0x00030000:
                glVersion = GL_VERSION.GL_00030000;
                break;
            case 0x00030001:
                glVersion = GL_VERSION.GL_00030001;
                break;
            case 0x00030002:
                glVersion = GL_VERSION.GL_00030002;
                break;
            default:
                glVersion = GL_VERSION.GL_00020000;
                break;
        }
        return glVersion;
    }

    public static int getMaterialTypeFromAspect(double aspect) {
        int materialType;
        // A value exactly on a midpoint falls to the next smaller class. For example, 1.5 fails
        // the first test (about 1.5556) but passes the second (about 1.1667), giving 3.
        if (aspect > aspectDistinguish[0])
            //16v9
            materialType = 2;
        else if (aspect > aspectDistinguish[1])
            //4v3
            materialType = 3;
        else if (aspect > aspectDistinguish[2])
            //1v1
            materialType = 1;
        else if (aspect > aspectDistinguish[3])
            //3v4
            materialType = 5;
        else
            //9v16
            materialType = 4;
        return materialType;
    }

    public static double getAspect(int surfaceWidth, int surfaceHeight) {
        // calculate standard aspect from surface size
        double aspect = surfaceWidth * 1.0f / surfaceHeight;
        // Example: 1920x1080 gives 1.7778, which passes no test and becomes 16/9, while 1080x1920
        // gives 0.5625, which becomes 9/16. A zero height yields float Infinity or NaN; both fail
        // every comparison and also end as 16/9.
        if (aspect < 0.6428571343421936)
            aspect = 9.0f / 16;
        else if (aspect < 0.8999999761581421)
            aspect = 3.0f / 4;
        else if (aspect <= 1.1111111640930176)
            aspect = 1.0f;
        else if (aspect <= 1.5555555820465088)
            aspect = 4.0f / 3;
        else
            aspect = 16.0f / 9;
        return aspect;
    }

}
