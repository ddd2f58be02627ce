/*
 * Maps a user's placement of a video inside a canvas (offset, scale, rotation) to the rotate,
 * scale and position values of a VideoNormEffect. Each public setter stores its inputs, then calls
 * refreshMinScale or refreshNormSetting. Those clamp scale and offset according to the current
 * mode and push the results to the effect given to the constructor. Internally the offset is
 * centred on the origin, with x in canvas-height units and y in [-0.5, 0.5]. Getters and
 * normPostion convert it back to screen ratios, with the centre at (0.5, 0.5). Four frame widths
 * are cached whenever the aspects change and serve as the scale bounds.
 */
package hl.productor.aveditor;

import hl.productor.aveditor.effect.VideoNormEffect;

public class CustomVideoLayout
{
    private float canvasAspect = 1;  // 画布的宽高比
    private float videoAspect = 1;  // 视频原始的宽高比

    private float normVideoW = 1;   //需要对视频画面进行调整使其覆盖画布，在未进行任何旋转时，记录其宽度
    private float norm90VideoW = 1; //需要对视频画面进行调整使其覆盖画布，在旋转90°时，记录其宽度
    private float normCutVideoW = 1;   //需要对视频画面进行调整使其填满画布，在未进行任何旋转时，以画面最大范围裁剪，记录其宽度
    private float norm90CutVideoW = 1; //需要对视频画面进行调整使其填满画布，在旋转90°时，以画面最大范围裁剪，记录其宽度

    private float minRotate90Scale = 1; //旋转90°时，相对于未旋转时需要的缩放倍数

    private int normRotate = 0; // 当前视频旋转角度
    private Vec2 normScale = new Vec2(1, 1);  // 当前预览画布显示的缩放比例
    private Vec3 normPostion = new Vec3(0.5f, 0.5f, 0);  // 当前预览画布显示的画面偏移比例，画面居中时为(0.5,0.5)

    private VideoNormEffect normEffect = null; // 这里的norm*数值会设置到normEffect,因此可同步，外部不要直接设置normEffect，仅需要设置custom*之后调用refreshNormSetting刷新norm*到normEffect即可

    private Vec2 positon = new Vec2(0, 0); //中点居中坐标，x以画布高度为单位(乘以canvasAspect)，y范围是[-0.5,0.5]
    private float scale = 1; //相对于画面覆盖画布的倍数, 计算位置偏移时x需要乘以canvas的宽高比
    private int rotate = 0;  // 旋转角度
    public static final int kModeAutoLayout = 0; // 以画面覆盖画布显示，大小关系固定，因此在该模式下，缩放倍数与位移坐标不可设置
    public static final int kModeCutClip = 1; // 以画面填充画布显示，边缘部分将被裁减,缩放大小由裁剪区域决定，该模式下位移坐标无意义
    public static final int kModeCustom = 2;  // 用户设置模式，此时位移坐标与缩放大小可用，最小大小受到自动缩放决定，最大为10倍
    private int mode = kModeAutoLayout; // 参数模式，参见 kMode*
    public static final float kMaxScale = 10.0f;

    public CustomVideoLayout(VideoNormEffect normEffect){
        this.normEffect = normEffect;
    }

    // 获取 对应于 VideoNormEffect/VideoClip的旋转、平移、缩放
    public int getNormRotate() { return normRotate; }
    /**
     * Returns the live vector that refreshNormSetting overwrites in place, so a caller holding it
     * sees later updates.
     */
    public Vec2 getNormScale() {
        return normScale;
    }
    public Vec3 getNormPostion() { return normPostion; }

    // 获取 当前用户设置的视频位置，转换为屏幕比例坐标，画面居中时为(0.5, 0.5)
    public void getPosition(Vec2 screenPosition){
        // Dividing by canvasAspect turns canvas-height units back into a width ratio; with a=16/9,
        // x=0.444 gives 0.75.
        screenPosition.x = positon.x / canvasAspect + 0.5f;
        screenPosition.y = positon.y + 0.5f;
    }
    /**
     * Allocates a fresh vector on every call.
     */
    public Vec2 getPosition(){
        Vec2 screenPosition = new Vec2(0, 0);
        getPosition(screenPosition);
        return screenPosition;
    }

    // 获取当前视频的缩放
    public float getScale()
    {
        return scale;
    }

    // 获取当前视频的旋转角度
    public int getRotate()
    {
        return rotate;
    }

    public int getMode(){
        return mode;
    }

    /**
     * Returns, in canvas-height units, the unrotated frame width at which the frame either fits
     * wholly inside the canvas (min) or just covers it (max). The 90° variants size for the
     * swapped displayed axes. The plain fit equals min(a, v). Example with a=16/9 and v=4/3: fit
     * 1.333, rotated fit 1.0, cut 1.778, rotated cut 2.37.
     */
    private float calNormVideoW(boolean is90, boolean isCut){
        float a = canvasAspect;
        float v = videoAspect;
        float r;
        if(!isCut){
            if(is90){
                r = Math.min(a, 1/v);
            }else{
                r = Math.min(a/v, 1);
            }
        }else{
            if(is90){
                r = Math.max(a, 1/v);
            }else{
                r = Math.max(a/v, 1);
            }
        }
        return r * v;
    }

    /**
     * Any rotate that is not a multiple of 180 uses the 90° bounds. Custom mode clamps to [fit,
     * 10], where fit is 1 or minRotate90Scale. Cut mode fixes scale to the cut width over the fit
     * width, e.g. 1.778/1.333 = 1.333. Auto mode fixes it to the fit value.
     */
    private void checkScale(){
        if(kModeCustom == mode) {
            if(rotate % 180 != 0){
                scale = Math.max(minRotate90Scale, scale);
            }else{
                scale = Math.max(1, scale);
            }
            scale = Math.min(scale, kMaxScale);
        }else if(kModeCutClip == mode){
            if(rotate % 180 != 0){
                scale = norm90CutVideoW / normVideoW;
            }else{
                scale = normCutVideoW / normVideoW;
            }
        }else{
            if(rotate % 180 != 0){
                scale = minRotate90Scale;
            }else{
                scale = 1;
            }
        }
    }

    /**
     * In custom mode, an axis no larger than the canvas is centred; otherwise the offset is
     * limited to half the overhang, so no canvas gap shows. Example: a=1.778, scale 2, fit width
     * 1.333 gives a displayed width of 2.667, so x is limited to ±0.444.
     */
    private void checkPosition(){
        if(kModeCustom == mode){
            float normal_w_px = scale * normVideoW;
            // Height follows from width through videoAspect; a 90° rotation then exchanges the
            // displayed axes.
            float normal_h_px = scale * normVideoW / videoAspect;
            if(rotate % 180 != 0){
                float temp = normal_w_px;
                normal_w_px = normal_h_px;
                normal_h_px = temp;
            }
            // 计算x的允许位置,画面宽度不超过画布时居中，否则画面边缘不可进入画布内
            if(normal_w_px <= canvasAspect){
                positon.x = 0;
            }else{
                positon.x = (float)Math.max(positon.x, canvasAspect/2.0 - normal_w_px/2.0);
                positon.x = (float)Math.min(positon.x, normal_w_px/2.0 - canvasAspect/2.0);
            }
            // 计算y的允许位置,画面高度不超过画布时居中，否则画面边缘不可进入画布内
            if(normal_h_px <= 1){
                positon.y = 0;
            }else{
                positon.y = (float)Math.max(positon.y, 0.5 - normal_h_px /2.0);
                positon.y = (float)Math.min(positon.y, normal_h_px /2.0 - 0.5);
            }
        }else{
            positon.x = positon.y = 0; //自动调整，位移恒为0
        }
    }

    // 在 设置了参数之后 调用，将自定义的坐标 转换为 normalEffect的参数设置
    // 必须先 checkScale 再 checkPosition，位置范围依赖修正后的缩放
    private void refreshNormSetting() {
        checkScale();
        checkPosition();
        normRotate = rotate;
        normScale.x = normScale.y = scale;
        normPostion.x = positon.x/canvasAspect + 0.5f;
        normPostion.y = positon.y + 0.5f;

        // 更新normEffect的参数，保持同步
        if(normEffect != null){
            normEffect.setRotateDegree(normRotate);
            normEffect.setScale(normScale);
            normEffect.setPosition(normPostion, false);
        }
    }

    /**
     * Must run whenever either aspect changes, because checkScale and checkPosition read these
     * cached widths. Example: minRotate90Scale = 1.0/1.333 = 0.75.
     */
    private void refreshMinScale(){
        normVideoW = calNormVideoW(false, false);
        norm90VideoW = calNormVideoW(true, false);
        normCutVideoW = calNormVideoW(false, true);
        norm90CutVideoW = calNormVideoW(true, true);
        minRotate90Scale = norm90VideoW / normVideoW;
        refreshNormSetting();
    }

    // CanvasAspect 画布的宽高比,已横屏为例，1920*1080则宽高比为 1920/1080 = 16/9
    // videoAspect 输入视频的宽高比，如1320*960，则宽高比为 1320.0/960
    public void setCanvasVideoAspect(float cAspect, float vAspect)
    {
        // The custom scale and offset were measured against the old aspects, so custom mode falls
        // back to auto layout; cut mode is kept.
        if (kModeCustom == mode)
        {
            mode = kModeAutoLayout;
        }

        canvasAspect = cAspect;
        videoAspect = vAspect;
        refreshMinScale();
    }

    // 设置全部参数，pos为屏幕比例坐标；参数会按mode被修正，因此读回的数值可能与设置值不同
    public void setParameter(float cAspect, float vAspect, Vec2 pos, float s, int r, int m)
    {
        canvasAspect = cAspect;
        videoAspect = vAspect;
        // Converts screen ratio to internal units: (0.75-0.5)*16/9 = 0.444. The values are stored
        // raw; refreshMinScale clamps them for mode m.
        this.positon.x = (pos.x - 0.5f) * canvasAspect;
        this.positon.y = pos.y - 0.5f;
        scale = s;
        rotate = r;
        mode = m;
        refreshMinScale();
    }

    // 兼容旧格式参数：旧视口比例与画布比例、图片比例与视频比例都接近时，换算为custom模式的缩放与位移，否则使用自动布局
    public void setOldParameter(float cAspect, float vAspect,  int aViewport_x, int aViewport_y,  int a_Viewport_w, int a_Viewport_h,  int b_w, int b_h, int r) {
        canvasAspect = cAspect;
        videoAspect = vAspect;
        rotate = r;
        mode = kModeAutoLayout;

        if(a_Viewport_w > 0 && a_Viewport_h > 0 && b_w > 0 && b_h > 0){
            float aViewportAspect = (float)a_Viewport_w / (float)a_Viewport_h;
            float bViewportAspect = (float)b_w / (float)b_h;
            // The old viewport and frame must match the canvas and video aspects within 0.003;
            // otherwise the layout stays in auto mode with rotation r.
            if(Math.abs(canvasAspect - aViewportAspect) < 0.003 && Math.abs(videoAspect - bViewportAspect) < 0.003){
                mode = kModeCustom;
                // Frame pixel width over fit width in pixels. Example: a viewport height of 1080
                // and fit width 1.333 give 1440 px, so b_w 2880 gives scale 2. b_w is read here
                // before the swap below.
                scale = b_w / (calNormVideoW(false,false) * a_Viewport_h); //以画面覆盖画布时的宽度为基准换算缩放倍数
                int aViewportcenter_x = aViewport_x + a_Viewport_w / 2;
                int aViewportcenter_y = aViewport_y + a_Viewport_h / 2;
                if(r % 180 != 0){
                    int temp = b_w;
                    b_w = b_h;
                    b_h = temp;
                }

                int b_center_x = b_w / 2;
                int b_center_y = b_h / 2;
                // Offset is the frame centre minus the viewport centre, as a fraction of the
                // viewport, with x converted to canvas-height units. Integer halving truncates odd
                // sizes.
                positon.x = (float) ((b_center_x - aViewportcenter_x)) / (float) a_Viewport_w;
                positon.x *= canvasAspect;
                positon.y = (float) ((b_center_y - aViewportcenter_y)) / (float) a_Viewport_h;
            }
        }
        refreshMinScale();
    }

    // 偏移位置，同时切换为custom模式
    public void offsetPosition(float x, float y)
    {
        if(mode != kModeCustom){
            mode = kModeCustom;
        }
        // x and y are screen-ratio deltas, and x is scaled into canvas-height units. The refresh
        // that follows clamps the result.
        positon.x += x * canvasAspect;
        positon.y += y;
        refreshNormSetting();
    }

    // 手动设置缩放时，将缩放调整的中点设置好，并一起传递进来
    public void setScale(float s, float centerX, float centerY)
    {
        if(mode != kModeCustom){
            mode = kModeCustom;
        }

        // Zooms about a screen-ratio pivot that keeps its place. The pivot's offset is scaled by
        // clamped new scale over old scale. Example: a=16/9, pivot (0.75, 0.5), scale 1→2, x=0
        // gives rCx=0.444 and x=(0-0.444)*2+0.444=-0.444, which checkPosition may then clamp.
        float rCy = (float)(centerY - 0.5);
        float rCx = (float)(centerX - 0.5) * canvasAspect;
        float oldScale = scale;
        scale = s;
        checkScale();
        positon.x = (positon.x - rCx) * (scale / oldScale) + rCx;
        positon.y = (positon.y - rCy) * (scale / oldScale) + rCy;

        refreshNormSetting();
    }

    public void setRotate(int r)
    {
        // Re-clamps scale and offset for the new rotation bounds without recomputing the cached
        // widths.
        rotate = r;
        refreshNormSetting();
    }

    public void setMode(int m){
        // Switching to auto or cut mode resets the offset to zero and fixes the scale.
        mode = m;
        refreshNormSetting();
    }
}
