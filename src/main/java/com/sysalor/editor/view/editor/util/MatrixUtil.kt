/*
 * Converts between an Android Matrix and its nine values in the order getValues and setValues use,
 * so matrices can be stored as plain arrays.
 */
package com.sysalor.editor.view.editor.util

import android.graphics.Matrix

class MatrixUtil {
    companion object{
        @JvmStatic
        fun matrixToArray(matrix: Matrix): FloatArray {
            val values = FloatArray(9)
            matrix.getValues(values)
            return values
        }
        fun arrayToMatrix(values: FloatArray): Matrix {
            val matrix = Matrix()
            matrix.setValues(values)
            return matrix
        }
    }
}
