/*
 * Holds an immutable float width and height, compared by value.
 */
package com.elvalia.croppylib.util.model

data class SizeF(val width: Float, val height: Float)
