/*
 * Computes an export bitrate in bits per second from frame area, frame rate and video_ratio.
 * getBitrate finds the first pixel-count step the frame reaches. It interpolates between that step
 * and the next larger one, adds up to 50% as video_ratio drops from 1 toward 0, and then scales
 * the result by frame rate relative to 30 fps.
 */
package hl.productor.mediacodec18;

public class ExportBitrateHelper {
	
	private int width;
	private int height;
	private int rate;
	private float video_ratio=1.0f;
	public ExportBitrateHelper(int width,int height,int rate,float fMusicVideoRatio){
		this.width=width;
		this.height=height;
		this.rate=rate;
		this.video_ratio=fMusicVideoRatio;
	}
	
	private static double bitrate_scalar_percent(double percent, double base, double top){
		return base+(top-base)*percent;
	}
	
	/**
	 * Evaluates, at x2, the straight line through (x0,y0) and (x1,y1), so x0 and x1 must differ.
	 */
	double calculate_y2(double x0,double y0, double x1,double y1, double x2){
		double k = (y0-y1)/(x0-x1);
		double b = y0-k*x0;
        return k*x2+b;
	}
	
	public int getBitrate(){
		double []std_bitrates= {
	            2700*8000,
	            1700*8000,
	            800*8000,
	            450*8000,
	            300*8000,
	    };
		long []std_size={
				8294400,
				2073600,
				921600,
				407040,
				230400,
		};
		if (std_bitrates.length != std_size.length) {
	           throw new AssertionError();   
	   }
	   // Frames smaller than every step keep the lowest rate, 2,400,000.
	   double bitrate=std_bitrates[std_bitrates.length-1];
	   for (int i = 0, count = std_bitrates.length; i < count; ++i) {
	           int v = width * height;
	           if (v >= std_size[i]) {
	               if (i == 0) {
	                   bitrate = std_bitrates[i];
	               } else {
	                   // linear interpolation between the two neighbouring size steps
	                   double x1 = (double) std_size[i-1] / std_size[i];
	                   // Positions are relative to step i, so step i sits at x=1. For 1280x720,
	                   // i=2, x1=2073600/921600=2.25 and x2=1, which gives 6,400,000.
	                   double x2 = (double) v / std_size[i];
	                   bitrate = calculate_y2(1, std_bitrates[i], x1, std_bitrates[i-1], x2);
	               }
	               break;
	           }
	       }
	       // This gives bitrate*(1+0.5*(1-video_ratio)). For example, a ratio of 0.6 raises the
	       // rate by 20%.
	       bitrate = bitrate_scalar_percent(1.0F-video_ratio, bitrate, 1.5*bitrate);//音乐码率乘以系数
	       double rate_scale = Math.max(0.1,calculate_y2(1.0, 1.0, 2.0, 1.3, Math.max(0.1, rate/30.0)));//帧率乘以系数
	       return (int)(bitrate * rate_scale);
	 }
}
