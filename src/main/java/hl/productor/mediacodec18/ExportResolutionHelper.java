/*
 * Derives an export frame size once, in the constructor, from a quality mode and an aspect ratio
 * (width over height), and stores it in outSize. Fast mode uses a 480 or 360 short side. Other
 * modes use a 720–2160 short side, limit the long side per mode, then to the optional max size,
 * then to MAX_SIZE. Gif mode then sets the long side per mode. Finally the size passes through
 * VideoSize normalize, align and minClip.
 */
package hl.productor.mediacodec18;

import hl.productor.VideoSize;

public class ExportResolutionHelper {
	
	private int mode=1;
	private double ratio=1.0;
	private boolean gifmode=false; 

	public final static VideoSize MAX_SIZE=new VideoSize(3860,2160);
	public ExportResolutionHelper(int mode,double ratio,boolean gifmode,VideoSize max){
		this.mode=mode;
		this.ratio=ratio;
		this.gifmode=gifmode;
		this.max_size=max;
		// Field initializers run before this constructor body, so outSize exists and max_size is
		// already set when calculate runs.
		calculate();
	}
	public ExportResolutionHelper(int mode,double ratio,boolean gifmode){
		this(mode,ratio,gifmode,null);
	}
	
	public static final int MODE_FAST = 1;
	public static final int MODE_720P = 2;
	public static final int MODE_1080P = 3;
	public static final int MODE_2K = 4;
	public static final int MODE_4K = 5;
	
	
	private VideoSize outSize =new VideoSize(0,0);
	private VideoSize max_size=null;
	public VideoSize getOutSize() {
		return outSize;
	}
	
	private void calculate(){
		if (mode <= MODE_FAST){
			int clip = 480;
            // At ratio 16/9 the clip is 360, giving 640x360. A square frame gives 480x480.
            if(ratio >= 1.7 || ratio <= (1.0/1.7)){//超宽、超高360p
                clip = 360;
            }
			if (ratio >= 1.0){
				outSize.setWidth((int)(clip*ratio));
				outSize.setHeight(clip);
			}else{
				outSize.setWidth(clip);
				outSize.setHeight((int)(clip/ratio));
			}
		} else {
			int[] normal_clip = {
					720,
					1080,
					1440,
					2160
			};
			int[] max_clip = {
					1280,
					1920,
					2560,
					3840
			};
			int clip,upperClip;
			// Maps MODE_720P..MODE_4K to table indices 0..3; other modes index outside the tables.
			int index = mode - MODE_720P;
			clip = normal_clip[index];
			upperClip=max_clip[index];
			int iw,ih;
			// Mode 1080P at ratio 2.0 gives 2160x1080. That exceeds the 1920 cap, so the scale is
			// 0.888…, giving 1920x960.
			iw = (int) (ratio >= 1.0 ? ratio * clip: clip);
			ih = (int) (ratio >= 1.0 ? clip: clip / ratio);
			//超出最大支持规格防护
			if(Math.max(iw, ih) > upperClip){
				double scale;
				scale=(double)upperClip / Math.max(iw,ih);
				iw = (int)(iw*scale);
				ih = (int)(ih*scale);
			}
			//超出叠加视频分辨率防护
			if(max_size!=null && Math.max(iw, ih)>max_size.maxSize()){
				//将导出尺寸压缩到不超过视频叠加尺寸
				double zoom;
				if(iw>ih){
					zoom=(double)max_size.maxSize()/iw;
				} else {
					zoom=(double)max_size.maxSize()/ih;
				}
				boolean wider=iw>ih;
				// The longer side becomes exactly max_size.maxSize(), and the other side shrinks
				// by the same factor.
				iw=wider?max_size.maxSize():(int)(iw*zoom);
				ih=wider?(int)(ih*zoom):max_size.maxSize();
			}
			outSize.setWidth(iw);
			outSize.setHeight(ih);
		}
		if(outSize.minSize()>MAX_SIZE.minSize() || outSize.maxSize()>MAX_SIZE.maxSize()){
			// The smaller of the two fits keeps both sides within MAX_SIZE while preserving the
			// aspect ratio.
			double d1=(double)MAX_SIZE.minSize()/outSize.minSize();
			double d2=(double)MAX_SIZE.maxSize()/outSize.maxSize();
			outSize.scale(Math.min(d1,d2));
		}
		if(gifmode){
			int []arr=new int[]{
					320,
					480,
					640,
					640,
					640
			};
			// Mode 1 gives a 320 long side and mode 2 gives 480; higher modes give 640. The array
			// is indexed from mode 1.
			outSize.scale((double)arr[mode-1]/outSize.maxSize());
		}
		int []arr=new int[]{
			360,
			480,
			640,
			720,
			1080,
			1280,
			1440,
			1920,
			2160,
			2560,
			3840,
		};

        outSize.normalize(arr, 16);
        outSize.align(8);
        outSize.minClip(64);
	}
	
}
