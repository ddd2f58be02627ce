/*
 * Streams a list of image-backed data entries into a native merger and writes the merged result.
 * The index file is `videofxSrc` plus ".fix", and each line names an image in `sharedimagesDir`
 * along with three integers. An image is loaded once per name: a ".pkm" path is handed over as a
 * path, and anything else is decoded into a Bitmap. Every line is then recorded with
 * `nativeAddData`. All work for one call sits between `nativeBegin` and `nativeEnd` on the handle
 * made by the constructor.
 */
package hl.productor.aveditor.FXE;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import hl.productor.aveditor.AVEditorEnvironment;
import hl.productor.aveditor.AmObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Merger {
    private native long nativeCreate();
    private native void nativeRelease(long ndk);
    private native void nativeFinalize(long ndk);
    private native boolean nativeCheckImage(long ndk, String filemd5);
    private native void nativeAddData(long ndk, String filemd5, int offset, int dataSize, int sp);
    private native void nativeAddImage(long ndk, String filemd5, Bitmap bitmap);
    private native void nativeMerge(long ndk, String videofxSrc, String outputfile);
    private native void nativeBegin(long ndk);
    private native void nativeEnd(long ndk);
    private native void nativeClearData(long ndk);

    private native void nativeAddMergePKMData(long ndk, String filemd5,String pkmFile);

    /**
     * Native handle from `nativeCreate`, passed to every native call; `finalize` zeroes it after
     * `nativeFinalize` so that call runs only once.
     */
    private long ndk;

    public Merger() {
        AVEditorEnvironment.loadLibOnce();
        ndk = nativeCreate();
    }

    public void release()
    {
        nativeRelease(ndk);
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        if (ndk != 0) {
            nativeFinalize(ndk);
            ndk = 0;
        }
        super.finalize();
    }

    /**
     * Returns 0 on success, or 1 when the index cannot be opened or read; both exceptions are
     * caught before `nativeEnd`, so it still runs on those failures. Each line must hold at least
     * four space-separated fields, the last three integers.
     */
    public int mergeDataFile(String sharedimagesDir, String videofxSrc, String outputfile) {
        int ret = 0;

        String s = "";
        boolean eof = false;
        String datafile_src = videofxSrc;
        String datafile = datafile_src + ".fix";
        FileReader fr = null;
        BufferedReader br = null;
        nativeBegin(ndk);
        try {
            fr = new FileReader(datafile);
            br = new BufferedReader(fr);
            do {
                s = br.readLine();
                if (s == null) {
                    break;
                }
                // an empty line ends the data set
                if (s.isEmpty()) {
                    break;
                }
                // For example, the line "a.png 0 128 1" gives image path sharedimagesDir/a.png,
                // offset 0, datasize 128 and sp3 1.
                String[] sp = s.split(" ");
                String imagefile=sharedimagesDir + "/" + sp[0];
                int offset=Integer.parseInt(sp[1]);
                int datasize=Integer.parseInt(sp[2]);
                int sp3=Integer.parseInt(sp[3]);

                // Loading is keyed by the bare name `sp[0]`, so an image shared by many lines is
                // loaded once, while `nativeAddData` below still runs for every line.
                if(!nativeCheckImage(ndk, sp[0]))
                {
                    // `lastIndexOf` matches ".pkm" anywhere in the path, not only as the
                    // extension.
                    if(imagefile.lastIndexOf(".pkm")!=-1)
                    {
                        File f=new File(imagefile);
                        if(!f.isFile()&&!f.exists())
                        {
                            Log.e(AmObject.TAG, imagefile+"not exist in Merge");
                        }
                        else
                        {
                            nativeAddMergePKMData(ndk, sp[0], imagefile);
                        }
                    }
                    else
                    {
                        Bitmap pic = BitmapFactory.decodeFile(imagefile);
                        if (pic != null) {
                            nativeAddImage(ndk, sp[0], pic);
                            // The Bitmap is recycled as soon as `nativeAddImage` returns, so its
                            // Java pixels are not kept across lines.
                            pic.recycle();
                        } else
                            Log.e(AmObject.TAG, imagefile + "decode failed in Merge");

                    }
                }
                // Runs even when the image could not be found or decoded above.
                nativeAddData(ndk, sp[0], offset, datasize, sp3);
            } while (!eof);

            // Reached only after the whole index has been read without an I/O exception.
            nativeMerge(ndk, videofxSrc, outputfile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(AmObject.TAG, e.getMessage());
            ret = 1;
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(AmObject.TAG, e.getMessage());
            ret = 1;
        } finally {
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        nativeEnd(ndk);
        return ret;
    }
}
