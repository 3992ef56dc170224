/*
 * Subclass of FileProvider that adds no behaviour of its own.
 */
package com.example.jing_pic.provider

import androidx.core.content.FileProvider

class PhotoFileProvider : FileProvider() {
}
