/*
 * Holds an effect file path, a list of aspect ratios and a count of how many of those ratios are
 * in use.
 */
package hl.productor.aveditor.effect;

public class VideoFxSetting {
    public String file = null;
    public float[] aspects = null;
    public int size = 0;

    VideoFxSetting() {}
    VideoFxSetting(String f, float[] asp, int sz) { file = f; aspects = asp; size = sz; }

    /**
     * Joins the first min(aspects.length, size) values with commas. For example, {1.0f, 0.5625f,
     * 1.5f} with size 2 gives "1.0,0.5625". Returns null when aspects is null or size is 0.
     */
    String getAspectString() {
        String s = null;
        if (aspects != null) {
            for (int i = 0; i < aspects.length && i < size; i++) {
                if (s == null) {
                    s = Float.toString(aspects[i]);
                }
                else {
                    s += "," + aspects[i];
                }
            }
        }
        return s;
    }
}
