/*
 * Answers device questions for the editor: UI language, a brand-plus-hardware string, a user-agent
 * check, CPU ABI and architecture, available memory and core count. getCpuArchi starts from
 * Build.CPU_ABI. It falls back to getCpuArchitecture, which parses /proc/cpuinfo once and caches
 * the result in mArmArchitecture, and then to getCpuNameOld. Failures are printed and turned into
 * defaults such as "", null, 0 or 1 rather than thrown.
 */
package com.obsavel.libenjoyvideoeditor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;

import com.obsavel.libenjoyvideoeditor.EnVideoEditor;
import com.obsavel.libenjoyvideoeditor.scopestorage.EnjoyFileInputStream;
import com.obsavel.libgeneral.log.EnToolLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.regex.Pattern;

public class DeviceUtil {

    /**
     * Returns the language code of the app configuration's locale, or "" if reading it throws.
     */
    public static String getLang() {
        try {
            Locale locale = ContextUtilKt.appContext.getResources().getConfiguration().locale;
            return locale.getLanguage();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }



    /**
     * No separator is added, so brand "abc" and hardware "xyz" give "abcxyz".
     */
    public static String getDeviceInfo() {
        return Build.BRAND + Build.HARDWARE;
    }

    /**
     * 判断是否特定系统
     *
     * @param specifyOSName 特定系统名
     */
    public static boolean isSpecialOS(String specifyOSName) {
        // 系统名
        String regName = null;
        // 获得手机型号
        String agent = System.getProperty("http.agent");
        // A case-insensitive substring test on the http.agent system property; a null property or
        // a null name gives false.
        if (agent != null && specifyOSName != null) {
            regName = agent.toUpperCase();
            return regName.contains(specifyOSName.toUpperCase());
        } else {
            return false;
        }
    }

    /**
     * 获取CPU指令集类型
     */
    public static String getCpuCommand() {
        return Build.CPU_ABI;
    }

    /**
     * 获取CPU架构型号
     */
    public static String getCpuArchi() {
        String cpuArchiName=null;
        cpuArchiName=DeviceUtil.getCpuCommand();
        // The fallbacks run only when the ABI is null or names neither ARM nor X86 in any case;
        // for example "arm64-v8a" upper-cases to contain "ARM" and is returned as is.
        if(cpuArchiName==null||(!cpuArchiName.toUpperCase().contains("ARM")&&!cpuArchiName.toUpperCase().contains("X86"))){
            try {

                Object[] cpuArchi = DeviceUtil.getCpuArchitecture();
                if(cpuArchi!=null){
                    // Slot 1 holds "ARM" or "INTEL" once cpuinfo had a Processor line or an Intel
                    // model line; if it is null, the ABI string is kept for the next check.
                    if(cpuArchi[1]!=null){
                        cpuArchiName=cpuArchi[1].toString();
                    }
                }
                // The first-line name from getCpuNameOld replaces the current value only when it
                // starts with "ARM", compared case-sensitively.
                if(cpuArchiName==null||!cpuArchiName.toUpperCase().contains("ARM")){
                    String oldCpuName=DeviceUtil.getCpuNameOld();
                    if(oldCpuName!=null&&oldCpuName.startsWith("ARM")){
                        cpuArchiName=oldCpuName;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only a null result gets the "ARM" default; a non-null unrecognised ABI is returned
            // unchanged.
            if(cpuArchiName==null){
                cpuArchiName="ARM";
            }
        }
        EnToolLog.INSTANCE.i(EnVideoEditor.INSTANCE.getLogCategory(),
                new Object[]{"DeviceUtil","DeviceUtil.getCpuArchi cpuArchiName:"+cpuArchiName});

        return cpuArchiName;
    }

    /**
     * Five-slot result of getCpuArchitecture, laid out as that method's Javadoc describes; null
     * until the first call.
     */
    private static Object[] mArmArchitecture = null;

    /**
     * 获取CPU的架构类型(ARM,INTEL等等),ARM指令集版本(ARMv5,ARMv6,ARMv7)等信息;
     *
     * @return 存放CPU架构的Object数组 <br>
     *         <ul>
     *         [0]为"Processor"对应的值<br>
     *         [1]为"ARM"或者"INTEL"等简称<br>
     *         [2]为ARM指令集的数字版本,如"ARMv7"对应7<br>
     *         [3]为"其他功能字符串",如"neon"或者"atom"<br>
     *         [4]为processor的个数(processor编号从0开始,已加上1)<br>
     *     </ul>
     */
    public static Object[] getCpuArchitecture() {
        if (mArmArchitecture != null) {
            return mArmArchitecture;
        }
        // The array is cached before parsing, so an exception leaves a partly filled array that
        // every later call still returns.
        mArmArchitecture = new Object[5];

        try {

            InputStream is = EnjoyFileInputStream.getFileInputStream("/proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(ir);

            try {
                String nameProcessor = "Processor";
                String nameFeatures = "Features";
                String nameModel="model name";
                String nameProcessorNum="processor";
                // Seeded with 0 so the Integer cast and the comparison below work before any
                // processor line is seen.
                mArmArchitecture[4]=0;
                int processorNum=0;
                String line;
                while ((line = br.readLine()) != null) {
                    String[] pairs = line.split(":");
                    // Only lines that split into exactly two parts are used, so a value that
                    // itself contains ':' is skipped.
                    if (pairs.length != 2)
                        continue;

                    String key = pairs[0].trim();
                    String val = pairs[1].trim();

                    // "Processor" is matched case-sensitively, so it stays apart from the
                    // lowercase "processor" index lines handled last; finding it marks the CPU as
                    // ARM.
                    if (key.compareTo(nameProcessor) == 0) {
                        mArmArchitecture[0] = val;
                        // check for ARMv*
                        mArmArchitecture[1] = "ARM";
                        String n = "";
                        // Collects the digits right after "ARMv", so "ARMv7 Processor rev 1 (v7l)"
                        // gives 7, and no digits give 0. If "ARMv" is absent, indexOf returns -1
                        // and scanning starts at index 3.
                        try {
                            // 1.get ARM Archi Version num
                            for (int i = val.indexOf("ARMv") + 4; i < val.length(); i++) {

                                String temp = val.charAt(i) + "";
                                if (temp.matches("\\d")) {
                                    n += temp;
                                } else {
                                    break;
                                }
                            }
                            if (n == null || n.equals("")) {
                                mArmArchitecture[2] = 0;
                            } else {
                                mArmArchitecture[2] = Integer.parseInt(n);
                            }
                        } catch (Exception e) {
                            mArmArchitecture[2] = 0;
                            e.printStackTrace();
                        }
                    } else if (key.compareToIgnoreCase(nameFeatures) == 0) {
                        // Only a "neon" feature is recorded; otherwise slot 3 keeps any earlier
                        // value.
                        if (val.contains("neon")) {
                            mArmArchitecture[3] = "neon";
                        }
                    }else if(key.compareToIgnoreCase(nameModel)==0){
                        // An Intel model line switches slot 1 to "INTEL", but a later Processor
                        // line sets it back to "ARM", so line order decides.
                        if(val.contains("Intel")){
                            mArmArchitecture[1] = "INTEL";
                            mArmArchitecture[3] = "atom";
                        }
                    }else if(key.compareTo(nameProcessorNum)==0){
                        try{
                            // Processor indices start at 0, so the count is the highest index plus
                            // one: indices 0 to 7 give 8.
                            processorNum=Integer.parseInt(val);
                            processorNum++;
                            if(processorNum>(Integer)mArmArchitecture[4]){
                                mArmArchitecture[4]=processorNum;
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                        }

                    }
                }
            } finally {
                br.close();
                ir.close();
                is.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mArmArchitecture;
    }

    /**
     * 读取/proc/cpuinfo第一行中的CPU名称
     *
     * @return CPU名称,读取失败时返回null
     */
    public static String getCpuNameOld() {
        try {
            FileReader fileReader = new FileReader("/proc/cpuinfo");
            BufferedReader bfReader = new BufferedReader(
                    fileReader);
            String cpuName;
            try {
                // Takes the text after the first colon plus whitespace on line one, so
                // "Processor\t: ARMv7 rev 3" gives "ARMv7 rev 3". An empty file or a line without
                // that separator throws, and the catch returns null.
                cpuName=bfReader.readLine().split(":\\s+", 2)[1];
            } finally {
                bfReader.close();
            }
            return cpuName;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    // 获取可用内存大小
    public static String getAvailMemory(Context context) {// 获取android当前可用内存大小

        // The unit passed is 1024*1024*1024 = 1073741824 bytes, which still fits in an int.
        return FileUtil.getFileSizeFormat(getAvailMemoryByte(context), 1024 * 1024 * 1024);
    }

    // 获取可用内存大小
    public static long getAvailMemoryByte(Context context) {// 获取android当前可用内存大小

        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills mi in place, and availMem is in bytes.
        am.getMemoryInfo(mi);

        return mi.availMem;
    }


    /**
     * 获取CPU核数
     */
    public static int getNumCores() {
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            final class CpuFilter implements FileFilter {
                /**
                 * Pattern.matches needs the whole name to match, so cpu0 to cpu9 count, while
                 * cpufreq, cpuidle and two-digit names such as cpu10 don't.
                 */
                @Override
                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by a single digit
                    // number
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }

            // Return the number of cores (virtual CPU devices)
            File[] files = dir.listFiles(new CpuFilter());
            // listFiles returns null when the directory can't be listed, which is reported as 0
            // cores; an exception reports 1 instead.
            if (files != null) {
                return files.length;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 1;
        }
    }

}
