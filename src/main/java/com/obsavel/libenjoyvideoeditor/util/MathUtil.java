package com.obsavel.libenjoyvideoeditor.util;

import java.math.BigDecimal;

/**
 * Number helpers: rounding, zero padding, a cubic Bezier and an integer check.
 */
public class MathUtil {

    /** value rounded to scale decimals with a BigDecimal rounding mode. */
    public static float round(float value, int scale, int roundingMode) {
        return new BigDecimal(Float.toString(value)).setScale(scale, roundingMode).floatValue();
    }

    /**
     * Pads a decimal number text: the integer part to at least intLength digits, the fraction to
     * decimalLength digits; "1.5" with (0, 3) gives "1.500".
     */
    public static String addZeroForDouble(String number, int intLength, int decimalLength) {
        String intPart = number;
        String decimalPart = "";
        int dot = number.indexOf('.');
        if (dot >= 0) {
            intPart = number.substring(0, dot);
            decimalPart = number.substring(dot + 1);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = intPart.length(); i < intLength; i++) {
            sb.append('0');
        }
        sb.append(intPart);
        if (decimalLength > 0) {
            sb.append('.').append(decimalPart);
            for (int i = decimalPart.length(); i < decimalLength; i++) {
                sb.append('0');
            }
        }
        return sb.toString();
    }

    /** The cubic Bezier with control values p0..p3 at t (0..1). */
    public static double getBezierValue(double t, double p0, double p1, double p2, double p3) {
        double u = 1 - t;
        return u * u * u * p0 + 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t * p3;
    }

    /** The text is a whole number (optional sign, digits only). */
    public static boolean isInteger(String text) {
        return text != null && text.matches("[-+]?\\d+");
    }
}
