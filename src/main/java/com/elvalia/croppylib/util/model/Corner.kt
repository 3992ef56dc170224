/*
 * Names the crop rectangle's corners, with NONE for none, and maps each corner to its diagonal
 * partner.
 */
package com.elvalia.croppylib.util.model

enum class Corner {
    NONE,
    TOP_RIGHT,
    TOP_LEFT,
    BOTTOM_RIGHT,
    BOTTOM_LEFT
}

fun Corner.opposite(): Corner = when (this) {
    Corner.NONE -> Corner.NONE
    Corner.BOTTOM_LEFT -> Corner.TOP_RIGHT
    Corner.BOTTOM_RIGHT -> Corner.TOP_LEFT
    Corner.TOP_LEFT -> Corner.BOTTOM_RIGHT
    Corner.TOP_RIGHT -> Corner.BOTTOM_LEFT
}
