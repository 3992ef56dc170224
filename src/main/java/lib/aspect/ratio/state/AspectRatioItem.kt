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
    @JvmField @field:StringRes val aspectRatioNameRes: Int,
    @JvmField @field:DrawableRes val iconRes: Int,
    @JvmField @field:DimenRes val widthRes: Int,
    @JvmField @field:DimenRes val heightRes: Int,
    @JvmField @field:ColorInt val activeColor: Int,
    @JvmField @field:ColorInt val passiveColor: Int,
    @JvmField @field:ColorInt val activeIconTint: Int,
    @JvmField @field:ColorInt val passiveIconTint: Int
)
