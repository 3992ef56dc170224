package lib.aspect.ratio.state

import androidx.annotation.ColorInt
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * What an aspect ratio item shows: its name, icon (0 for none), size and the colours of its
 * selected (active) and unselected (passive) states.
 */
class AspectRatioItem(
    @JvmField @StringRes val aspectRatioNameRes: Int,
    @JvmField @DrawableRes val iconRes: Int,
    @JvmField @DimenRes val widthRes: Int,
    @JvmField @DimenRes val heightRes: Int,
    @JvmField @ColorInt val activeColor: Int,
    @JvmField @ColorInt val passiveColor: Int,
    @JvmField @ColorInt val activeIconTint: Int,
    @JvmField @ColorInt val passiveIconTint: Int
)
