/*
 * Computes pixel geometry for a multi-line subtitle box: a line height derived from font metrics,
 * per-line widths the caller supplies, equal padding around each line, and optional per-line x
 * offsets for centre or right alignment. Lines stack vertically, each padded above and below, and
 * the box is as wide as the widest line plus padding on both sides. Most sizes are rounded to odd
 * values with normalOdd. Line widths must be set before setAligin, because offsets are computed
 * from the widths present at that call.
 */
package hl.productor;

import android.graphics.Paint;

public class SubtitleLayout {
    /**
     * Chooses top/bottom instead of ascent/descent for the line height and the baseline.
     */
    public boolean includePad = false;
    private int lineCount;
    private int[] lineWidths = null;
    private int[] offsets = null;
    private Paint.FontMetricsInt fontMetricsInt = null;
    private int padding = 0;
    private float fontSize = 50f;
    /**
     * Defaults to descent minus ascent; getLineHeight compares it against the smaller candidate
     * height.
     */
    private int maxLineBoundHeight;

    public SubtitleLayout(int lineCount, Paint.FontMetricsInt fontMetricsInt, int padding,
            float fontSize) {
        this.lineCount = lineCount;
        // One spare slot beyond lineCount stays 0 unless set, and getSubtitleWidth scans it too.
        lineWidths = new int[this.lineCount + 1];
        this.fontMetricsInt = fontMetricsInt;
        this.padding = normalOdd(padding);
        this.fontSize = fontSize;
        maxLineBoundHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
    }

    public static int normalOdd(int data) {
        // Even values go up by one and odd values stay: 10 becomes 11, 11 stays 11, 0 becomes 1.
        return data + 1 - (data + 1) % 2;
    }

    public void setMaxLineBoundHeight(int maxLineBoundHeight) {
        this.maxLineBoundHeight = maxLineBoundHeight;
    }

    public int getLineHeight() {
        // Example: descent 12, ascent -44, top-to-bottom 64, size 50 gives h1 = normalOdd(55) = 55
        // and h2 = 57; the default bound 56 exceeds 53, so 57 is returned.
        float offsetTop = fontMetricsInt.descent + fontSize / 10 + 5;
        float offsetBottom =
                (fontMetricsInt.bottom - fontMetricsInt.top) / 2;

        int h1 = normalOdd((int) (offsetTop + offsetBottom) + 1);
        int h2 = 0;
        if (!includePad) {
            int descentAscentHeight = fontMetricsInt.descent - fontMetricsInt.ascent;
            h2 = normalOdd(descentAscentHeight);
        } else {
            int bottomTopHeight = fontMetricsInt.bottom - fontMetricsInt.top;
            h2 = normalOdd(bottomTopHeight);
        }
        int h3 = Math.min(h1, h2);
        // The smaller height is used only if the bound fits with at least 2 pixels spare.
        if (maxLineBoundHeight <= (h3 - 2)) {
            return h3;
        } else {
            return Math.max(h1, h2);
        }
    }

    public int getPadding() {
        return padding;
    }

    public void setLineWidth(int index, int w) {
        lineWidths[index] = normalOdd(w);
    }

    public int getSubtitleWidth() {
        int maxLineWidth = 0;
        for (int w : lineWidths) {
            if (maxLineWidth < w) {
                maxLineWidth = w;
            }
        }
        // Widths 101 and 151 with padding 5 give 161.
        return maxLineWidth + padding * 2;
    }

    public int getSubtitleHeight() {
        int h1 = getLineHeight() * lineCount;
        // Each line is padded above and below, so the total is lineCount times (line height + 2 *
        // padding).
        int h2 = lineCount * padding * 2;
        return h1 + h2;
    }

    public int getLineYWithoutPadding(int index) {
        int lineY = 0;
        int lineH = getLineHeight() + padding * 2;
        // The loop stops at lineCount, so any index past the last line returns the full height.
        for (int i = 0; i < index && i < lineCount; i++) {
            lineY += lineH;
        }
        return lineY;
    }

    public int getLineYWithPadding(int index) {
        return getLineYWithoutPadding(index) + padding;
    }

    public int getLineBaselineY(int index) {
        int lineY = getLineYWithPadding(index);
        // The baseline sits the descent (or bottom when padded) above the bottom of the line's
        // text area; abs keeps the subtraction positive.
        return lineY + getLineHeight() -  Math.abs(includePad ? fontMetricsInt.bottom : fontMetricsInt.descent);
    }

    public int getLineXWithPadding(int index) {
        // offsets stay null until setAligin is called with 2 or 3, so lines start at the left
        // padding.
        if (offsets != null) {
            return padding + offsets[index];
        } else {
            return padding;
        }
    }

    public int getLineHeightWithPadding(int index) {
        return getLineHeight() + padding * 2;
    }

    public int getLineHeightWithoutPadding(int index) {
        return getLineHeight();
    }

    public int getLineWidthWithPadding(int index) {
        return lineWidths[index] + padding * 2;
    }

    public int getLineWidthWithoutPadding(int index) {
        return lineWidths[index];
    }

    public int getLineCount() {
        return lineCount;
    }

    public void setAligin(int aligin) {
        int w = getSubtitleWidth();
        // Example: box width 161 and a 111px line with padding 5 (121 in total) give offset 20
        // when centred and 40 when right-aligned; any other value leaves earlier offsets as they
        // were.
        if (w < 1) w = 1;
        if (aligin == 2) {//居中
            offsets = new int[lineCount + 1];
            for (int i = 0; i < lineCount; i++) {
                offsets[i] = (w - getLineWidthWithPadding(i)) / 2;
            }
        } else if (aligin == 3) { //居右
            offsets = new int[lineCount + 1];
            for (int i = 0; i < lineCount; i++) {
                offsets[i] = w - getLineWidthWithPadding(i);
            }
        }
    }
}
