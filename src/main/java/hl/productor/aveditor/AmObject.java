/*
 * Base holder for a native object handle kept as a long, plus the shared log tag.
 */
package hl.productor.aveditor;

public class AmObject
{
    public static String TAG = "yzffmpeg";

    protected long getNdk(){return amndk;}
    protected void setNdk(long ndk){amndk = ndk;}

    private long amndk = 0;

    public AmObject(long ndk){
        amndk = ndk;
    }
}
