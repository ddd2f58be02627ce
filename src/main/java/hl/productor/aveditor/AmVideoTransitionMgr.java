/*
 * Holds the name strings for built-in and engine transitions and maps an engine number to its
 * transition name; it makes no native calls itself.
 */
package hl.productor.aveditor;

public class AmVideoTransitionMgr {
	public static final String BuiltIn_ZOOMIN_TRANS = "zoomin";
	public static final String BuiltIn_DISSOLVE_TRANS = "dissolve";
	public static final String BuiltIn_FLASHWHITE_TRANS = "flashwhite";
	public static final String BuiltIn_FLASHBLACK_TRANS = "flashblack";
    public static final String BuiltIn_SLIDELR_TRANS = "slidelr";
    public static final String BuiltIn_SLIDERL_TRANS = "sliderl";
    public static final String BuiltIn_CLOCKSHOW_TRANS = "clockshow";
    public static final String BuiltIn_ROUNDSHOW_TRANS = "roundshow";
    public static final String BuiltIn_DISSOLVEHEART_TRANS = "dissolveheart";
    public static final String BuiltIn_DISSOLVEMOSAIC_TRANS= "dissolvemosaic";
    public static final String BuiltIn_DISSOLVEBLEND_TRANS= "dissolveblind";
    public static final String BuiltIn_DISSOLVEROUND_TRANS= "dissolveround";

	public static final String ENGINE1_TRANS = "eng1trans";
    public static final String ENGINE2_TRANS = "eng2trans";
    public static final String ENGINE3_TRANS = "eng3trans";

	/**
	 * Engines 1, 2 and 3 map to "eng1trans", "eng2trans" and "eng3trans"; any other number, 0
	 * included, returns null, which callers need to check.
	 */
	public static String getEngineTransitionName(int engineNum){
		switch (engineNum){
			case 1:return ENGINE1_TRANS;
            case 2:return ENGINE2_TRANS;
            case 3:return ENGINE3_TRANS;
			default:return  null;
		}
	}
}
