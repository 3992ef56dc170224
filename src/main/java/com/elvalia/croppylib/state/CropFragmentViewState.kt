package com.elvalia.croppylib.state

import android.content.Context
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import com.elvalia.croppylib.main.CroppyTheme

/**
 * State of the crop screen: the theme it is drawn with.
 */
class CropFragmentViewState(val croppyTheme: CroppyTheme) {

    @ColorInt
    fun getAccentColor(context: Context): Int = ContextCompat.getColor(context, croppyTheme.accentColor)
}
