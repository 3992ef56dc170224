package com.elvalia.croppylib.main

import androidx.annotation.ColorRes

/**
 * Colours of the crop screen: the accent colours the crop rectangle, its handles and the apply
 * button.
 */
data class CroppyTheme(@get:ColorRes val accentColor: Int)
