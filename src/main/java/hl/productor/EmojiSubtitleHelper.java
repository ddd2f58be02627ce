/*
 * Measures the pixel width of a subtitle line, giving emoji the width of their EmojiCompat
 * replacement instead of the paint's own glyph width. handleTextLine runs the text through
 * EmojiCompat, gathers the resulting EmojiSpans into an EmojiSpanSet, then walks the text in runs
 * split at every span boundary, sizing each run by its span or by TextPaint.measureText and
 * summing them. When EmojiCompat is not loaded or yields no spans, the whole line is measured with
 * the paint. getTextBound widens the paint's bounding rectangle to the larger of the plain and
 * emoji-aware widths.
 */
package hl.productor;

import android.graphics.Rect;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.Log;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiSpan;

import java.util.Arrays;

public class EmojiSubtitleHelper {

    protected int handleTextLine(EmojiSpanSet mEmojiSpanSet, TextPaint textPaint, String tmpTxt) {
        int desiredWidth = 0;
        int state = EmojiCompat.get().getLoadState();
        if (state == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            CharSequence newInput = EmojiCompat.get().process(tmpTxt, 0, tmpTxt.length(), Integer.MAX_VALUE, 0 /* replaceStrategy */);
            // When process does not return a Spanned the code falls through to measuring the whole
            // line with the paint.
            if (newInput instanceof Spanned) {
                mEmojiSpanSet.init((Spanned) newInput, 0, newInput.length());
                // With no non-empty spans collected, the plain measurement at the end is used.
                if (0 != mEmojiSpanSet.numberOfSpans) {
                    int start = 0;
                    int end = tmpTxt.length();
                    // Example: length 5 with one span over [2,4) gives runs [0,2) by paint, [2,4)
                    // by the span and [4,5) by paint, whose widths are added.
                    while (start < end) {
                        int next = mEmojiSpanSet.getNextTransition(start, end);
                        int spanEnd = Math.min(next, end);
                        EmojiSpan nextSpan = null;
                        // If several spans intersect the run, the last one in the set is used.
                        for (int j = 0; j < mEmojiSpanSet.numberOfSpans; j++) {
                            if (mEmojiSpanSet.spanStarts[j] < spanEnd && mEmojiSpanSet.spanEnds[j] > start) {
                                nextSpan = mEmojiSpanSet.spans[j];
                            }
                        }
                        if (nextSpan != null) {
                            // The width so far is passed as x, though these methods ignore it.
                            desiredWidth += handleReplacement(desiredWidth, textPaint, nextSpan, newInput, start, spanEnd);
                        } else {
                            desiredWidth += handleText(desiredWidth, textPaint, newInput, start, spanEnd);
                        }
                        start = next;
                    }
                    return desiredWidth;
                }
            }
        } else if (state == EmojiCompat.LOAD_STATE_LOADING) {
            Log.i("EmojiSubtitleHelper", "EmojiCompat is loadding");
        } else if (state == EmojiCompat.LOAD_STATE_FAILED) {
            Log.i("EmojiSubtitleHelper", "EmojiCompat load failed");
        } else {
            Log.i("EmojiSubtitleHelper", "EmojiCompat is not initialization");
        }
        // Fallback for every path above that did not return.
        return handleText(desiredWidth, textPaint, tmpTxt, 0, tmpTxt.length());
    }

    /**
     * Width comes from EmojiSpan.getSize with no font metrics requested, truncated to int.
     */
    protected int handleReplacement(int x, TextPaint textPaint, EmojiSpan nextSpan, CharSequence newInput, int start, int spanEnd) {
        return (int) nextSpan.getSize(textPaint, newInput, start, spanEnd, null);
    }

    protected int handleText(int x, TextPaint textPaint, CharSequence newInput, int start, int spanEnd) {
        // Adding 0.5 before the int cast rounds to nearest, e.g. 12.6 becomes 13.
        return (int) (textPaint.measureText(newInput, start, spanEnd) + 0.5);
    }

    /**
     * Paint bounds cover the drawn pixels, which can be narrower than the advance; only the right
     * edge is widened, first to measureText and then to the emoji-aware width, and the height
     * stays from getTextBounds.
     */
    public Rect getTextBound(EmojiSpanSet mEmojiSpanSet, TextPaint textPaint, String subText) {
        Rect tmpRect = new Rect();
        textPaint.getTextBounds(subText, 0, subText.length(), tmpRect);
        int width = (int) textPaint.measureText(subText);
        if (width > tmpRect.width()) {
            tmpRect.right = tmpRect.left + width;
        }
        int width2 = this.handleTextLine(mEmojiSpanSet, textPaint, subText);
        if (width2 > tmpRect.width()) {
            tmpRect.right = tmpRect.left + width2;
        }

        return tmpRect;
    }

    /**
     * Parallel arrays indexed together; only the first numberOfSpans entries are meaningful.
     */
    public static class EmojiSpanSet {
        /** COMPAT Handle EmojiSpan specially. */
        int numberOfSpans = 0;
        EmojiSpan[] spans = null;
        int[] spanStarts = null;
        int[] spanEnds = null;
        int[] spanFlags = null;

        /**
         * Arrays grow only when too small and are never shrunk, so one set can be reused across
         * lines; zero-length spans are skipped.
         */
        public void init(final Spanned spanned, int start, int end) {
            EmojiSpan[] spans = spanned.getSpans(start, end, EmojiSpan.class);
            final int spanCount = spans.length;
            if (spanCount > 0) {
                // With zero spans and null arrays, nothing is allocated and the loop below does
                // not run, leaving numberOfSpans at 0.
                if (this.spans == null || this.spans.length < spanCount) {
                    this.spans = new EmojiSpan[spanCount];
                    spanStarts = new int[spanCount];
                    spanEnds = new int[spanCount];
                    spanFlags = new int[spanCount];
                }
            }
            final int oldNumberOfSpans = this.numberOfSpans;
            this.numberOfSpans = 0;

            for (int i = 0; i < spanCount; i++) {
                final EmojiSpan span = spans[i];
                final int spanStart = spanned.getSpanStart(span);
                final int spanEnd = spanned.getSpanEnd(span);
                if (spanStart == spanEnd) {
                    continue;
                }
                final int spanFlag = spanned.getSpanFlags(span);

                this.spans[this.numberOfSpans] = span;
                spanStarts[this.numberOfSpans] = spanStart;
                spanEnds[this.numberOfSpans] = spanEnd;
                spanFlags[this.numberOfSpans] = spanFlag;
                this.numberOfSpans++;
            }
            // Clears span references left beyond the new count by an earlier, longer fill.
            if (this.numberOfSpans < oldNumberOfSpans) {
                Arrays.fill(this.spans, this.numberOfSpans, oldNumberOfSpans,  null);
            }
        }

        public boolean hasSpansIntersecting(int start, int end) {
            for (int i = 0; i < numberOfSpans; i++) {
                // Half-open ranges overlap when each starts before the other ends.
                if (spanStarts[i] < end && spanEnds[i] > start) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the nearest span start or end strictly after start and before limit, else limit;
         * spans [2,4) and [6,7) with limit 10 give 2 from 0, 4 from 2 and 6 from 4.
         */
        int getNextTransition(int start, int limit) {
            for (int i = 0; i < numberOfSpans; i++) {
                final int spanStart = spanStarts[i];
                final int spanEnd = spanEnds[i];
                if (spanStart > start && spanStart < limit) {
                    limit = spanStart;
                }
                if (spanEnd > start && spanEnd < limit) {
                    limit = spanEnd;
                }
            }
            return limit;
        }

        /**
         * Nulls the span references but keeps numberOfSpans and the int arrays.
         */
        public void recycle() {
            if (spans != null) {
                Arrays.fill(spans, 0, numberOfSpans, null);
            }
        }
    }
}
