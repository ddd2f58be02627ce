package com.lornelio.colorpicker.utils

/**
 * One named colour list of the list popup: its title and its swatches.
 */
data class ColorPickerBean(val title: String, val colors: List<ColorItemBean>)
