/*
 * Measures the width and bounds of one line of subtitle text in which emoji may be drawn by
 * EmojiCompat spans. handleTextLine uses an EmojiSpanSet to hold the spans and splits the
 * processed text into runs at span boundaries. It then sums emoji widths taken from the spans and
 * plain-text widths taken from the paint. When EmojiCompat is not loaded or finds no spans, the
 * whole line is measured as plain text. handleReplacement and handleText are protected hooks that
 * a subclass can override for each run.
 */
package hl.productor.aveditor.effect.subtitle;

import android.graphics.Rect;
import android.text.Spanned;
import android.text.TextPaint;
import android.util.Log;

import androidx.emoji2.text.EmojiCompat;
import androidx.emoji2.text.EmojiSpan;

import java.util.Arrays;

public class EmojiSubtitleHelper {

    /**
     * The caller supplies the span set and init refills it on every call, so one set can be reused
     * across many lines.
     */
    protected int handleTextLine(EmojiSpanSet spanSet, TextPaint paint, String text) {
        int totalWidth = 0;
        int state = EmojiCompat.get().getLoadState();
        if (state == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            // Integer.MAX_VALUE lets any number of emoji in the line be processed.
            CharSequence processed = EmojiCompat.get().process(text, 0, text.length(), Integer.MAX_VALUE, 0);
            if (processed instanceof Spanned) {
                spanSet.init((Spanned)processed, 0, processed.length());
                if (spanSet.numberOfSpans != 0) {
                    int limit = text.length();
                    int activeStart = 0;
                    // Each step advances to the next span boundary. For example, for "ab" followed
                    // by a two-char emoji and "c", with a span over 2..4, the runs are 0..2, 2..4
                    // and 4..5.
                    for (; activeStart < limit; activeStart = spanSet.getNextTransition(activeStart, limit)) {
                        int activeEnd = Math.min(spanSet.getNextTransition(activeStart, limit), limit);
                        EmojiSpan replacement = null;

                        // the last emoji span overlapping this run wins
                        for (int i = 0; i < spanSet.numberOfSpans; i++) {
                            if (spanSet.spanStarts[i] < activeEnd && spanSet.spanEnds[i] > activeStart) {
                                replacement = spanSet.spans[i];
                            }
                        }

                        if (replacement != null) {
                            // x receives the width accumulated so far; the base hooks ignore it.
                            totalWidth += handleReplacement(totalWidth, paint, replacement, processed, activeStart, activeEnd);
                        } else {
                            totalWidth += handleText(totalWidth, paint, processed, activeStart, activeEnd);
                        }
                    }

                    return totalWidth;
                }
            }
        } else {
            if (state  == EmojiCompat.LOAD_STATE_LOADING) {
                Log.i("EmojiSubtitleHelper", "EmojiCompat is loadding");
            } else if (state == EmojiCompat.LOAD_STATE_FAILED) {
                Log.i("EmojiSubtitleHelper", "EmojiCompat load failed");
            } else  {
                Log.i("EmojiSubtitleHelper", "EmojiCompat is not initialization");
            }
        }

        // Reached when EmojiCompat is not loaded, when the result is not Spanned, or when no
        // non-empty emoji span was found.
        return handleText(0, paint, text, 0, text.length());
    }

    protected int handleReplacement(int x, TextPaint paint, EmojiSpan replacement, CharSequence text, int start, int end) {
        return replacement.getSize(paint, text, start, end, null);
    }

    protected int handleText(int x, TextPaint paint, CharSequence text, int start, int end) {
        // Rounds to the nearest pixel, so 12.6 becomes 13 and 12.4 becomes 12.
        return (int)(paint.measureText(text, start, end) + 0.5);
    }

    /**
     * Keeps left, top and bottom from getTextBounds. It widens right to the largest of three
     * values: the glyph bound, the plain measured width and the emoji-aware width, so the result
     * also covers emoji replacement widths.
     */
    public Rect getTextBound(EmojiSpanSet spanSet, TextPaint paint, String text) {
        Rect rcText = new Rect();
        paint.getTextBounds(text, 0, text.length(), rcText);
        int x = (int)paint.measureText(text);
        if (x > rcText.right) {
            rcText.right = x;
        }

        x = handleTextLine(spanSet, paint, text);
        if (x > rcText.right) {
            rcText.right = x;
        }
        return rcText;
    }

    /**
     * Parallel arrays holding the emoji spans of a Spanned together with their starts, ends and
     * flags; only the first numberOfSpans entries are valid.
     */
    public static class EmojiSpanSet {
        int numberOfSpans = 0;
        EmojiSpan[] spans = null;

        int[] spanStarts = null;
        int[] spanEnds = null;
        int[] spanFlags = null;

        public void init(Spanned spanned, int start, int limit) {
            EmojiSpan[] newSpans = spanned.getSpans(start, limit, EmojiSpan.class);
            int length = newSpans.length;
            if (length > 0) {
                // The arrays only ever grow, so a set reused across lines does not reallocate when
                // the span count stays the same or drops.
                if (spans == null || spans.length < length) {
                    spans = new EmojiSpan[length];
                    spanStarts = new int[length];
                    spanEnds = new int[length];
                    spanFlags = new int[length];
                }
            }

            int prevNumberOfSpans = this.numberOfSpans;
            this.numberOfSpans = 0;

            for (int currentSpan = 0; currentSpan < length; currentSpan++) {
                EmojiSpan span = newSpans[currentSpan];
                int spanStart = spanned.getSpanStart(span);
                int spanEnd = spanned.getSpanEnd(span);
                // Zero-length spans are skipped because they cover no characters to measure.
                if (spanStart != spanEnd) {
                    int spanFlag = spanned.getSpanFlags(span);
                    this.spans[this.numberOfSpans] = span;
                    this.spanStarts[this.numberOfSpans] = spanStart;
                    this.spanEnds[this.numberOfSpans] = spanEnd;
                    this.spanFlags[this.numberOfSpans] = spanFlag;
                    ++this.numberOfSpans;
                }
            }

            // Clears span references left over from an earlier, larger fill so they are not held
            // on to.
            if (this.numberOfSpans < prevNumberOfSpans) {
                Arrays.fill(this.spans, this.numberOfSpans, prevNumberOfSpans, null);
            }
        }

        /**
         * Half-open overlap test: a span over 2..4 intersects 3..5 but not 4..6.
         */
        public boolean hasSpansIntersecting(int start, int end) {
            for (int i = 0; i < this.numberOfSpans; ++i) {
                if (this.spanStarts[i] < end && this.spanEnds[i] > start) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns the nearest span start or end that lies strictly after start and before limit,
         * or limit if there is none. For example, with spans 2..4 and 6..7, start 2 and limit 10
         * give 4.
         */
        int getNextTransition(int start, int limit) {
            for (int i = 0; i < this.numberOfSpans; ++i) {
                int spanStart = this.spanStarts[i];
                int spanEnd = this.spanEnds[i];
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
         * Nulls the stored span references but keeps the arrays for reuse.
         */
        public void recycle() {
            if (spans != null) {
                Arrays.fill(spans, 0, numberOfSpans, null);
            }
        }
    }
}
