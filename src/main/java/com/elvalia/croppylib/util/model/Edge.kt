/*
 * Names the crop rectangle's edges, with NONE for none, and maps each to the edge facing it.
 */
package com.elvalia.croppylib.util.model

enum class Edge {
    NONE, LEFT, TOP, RIGHT, BOTTOM
}

fun Edge.opposite(): Edge = when (this) {
    Edge.NONE -> Edge.NONE
    Edge.LEFT -> Edge.RIGHT
    Edge.RIGHT -> Edge.LEFT
    Edge.TOP -> Edge.BOTTOM
    Edge.BOTTOM -> Edge.TOP
}
