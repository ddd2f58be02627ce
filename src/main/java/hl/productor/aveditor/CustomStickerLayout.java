/*
 * Turns a sticker's share of the canvas height into a scale relative to a standard ratio.
 */
package hl.productor.aveditor;

public class CustomStickerLayout
{
	public static float getScaleFromOldLayout(int canvasW, int canvasH, int stickerW, int stickerH, float stdRatio)
	{
		// Example: stickerH 540, canvasH 1080 and stdRatio 0.25 give 0.5 / 0.25 = 2.0.
		double curRatio = stickerH / (double) canvasH;
		return (float) (curRatio / stdRatio);
	}
}
