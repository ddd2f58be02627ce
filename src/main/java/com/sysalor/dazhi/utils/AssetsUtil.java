/*
 * Copies assets onto device storage and reads single assets as text. copyAssetsDirToPhone walks an
 * asset path recursively, creating directories for folders and streaming files. It skips any
 * target that already exists with content. copyAssetsDir2Phone mirrors an asset path under the
 * app's files directory. getAssetsFile loads one asset fully into a String.
 */
package com.sysalor.dazhi.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

    /**
     * 将assets中的文件拷贝到手机上
     *
     * @param context
     * @param filePath
     * @param localPath
     */
    public static void copyAssetsDirToPhone(Context context, String filePath, String localPath) {
        try {

            AssetManager assetManager = context.getAssets();
            // A non-empty listing means filePath is a folder; an empty listing sends it down the
            // single-file branch.
            String[] fileNames = assetManager.list(filePath);

            if (fileNames.length > 0) {// 判断下，filePath这个文件是否是一个文件夹路径
                File file = new File(localPath);// 定义该文件夹下的相应位置
                file.mkdirs();//创建文件夹  递归创建

                for (String fileName : fileNames) {
                    // filePath is extended for the child and trimmed back after it, e.g. "fonts"
                    // becomes "fonts/a.ttf" for the recursive call, then lastIndexOf cuts it back
                    // to "fonts".
                    filePath = filePath + File.separator + fileName;//定义assets下一级文件路径
                    // Each recursive call has its own catch, so a failure in one child is only
                    // printed and the loop goes on with the next sibling.
                    copyAssetsDirToPhone(context, filePath, localPath + File.separator + fileName);//递归
                    filePath = filePath.substring(0, filePath.lastIndexOf(File.separator));//这边递归完了，需要恢复原来的filePath
                }

            } else {// 判断下，filePath这个文件是否是一个文件路径
                File file = new File(localPath);// 定义该文件下的相应位置
                // An existing zero-length file is copied again; any non-empty file is left as it
                // is.
                if (file.exists() && file.length() != 0) {
                    return;// assets文件在手机上已存在，不再复制
                } else {
                    try (InputStream inputStream = assetManager.open(filePath);
                         FileOutputStream fos = new FileOutputStream(file)) {
                        byte[] buffer = new byte[2048];
                        int len;
                        while ((len = inputStream.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                        fos.flush();
                        inputStream.close();
                        fos.close();
                    } catch (IOException e) {
                        // Removes the partial file so a later call does not treat it as already
                        // copied, then rethrows to the outer catch, which prints it.
                        file.delete();
                        throw e;
                    }
                }


            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 将assets中的文件拷贝到手机上文件夹
     *
     * @param context
     * @param filePath
     */
    public static void copyAssetsDir2Phone(Context context, String filePath) {
        // Target mirrors the asset path, e.g. asset folder "models" goes to <filesDir>/models.
        String localPath = context.getFilesDir().getAbsolutePath() + File.separator + filePath;
        copyAssetsDirToPhone(context, filePath, localPath);
    }

    /**
     * On an IOException, returns whatever was read before the failure, which may be an empty
     * string; toString() decodes with the platform default charset.
     */
    public static String getAssetsFile(Context context, String fileName) {
        BufferedInputStream inputStream = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            inputStream = new BufferedInputStream(context.getAssets().open(fileName));
            byte[] buf = new byte[4 * 1024];
            int tmp;
            while ((tmp = inputStream.read(buf)) > 0) {
                baos.write(buf, 0, tmp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return baos.toString();
    }

}
