package com.elvalia.croppylib.util.file

import android.content.Context
import java.io.File

/**
 * Creates files in the app's external cache folder, or its internal cache folder when no external
 * storage is mounted.
 */
object FileCreator {

    /**
     * Creates the empty file named by the request and returns it. An existing file of that name
     * is kept as it is.
     */
    fun createFile(fileOperationRequest: FileOperationRequest, context: Context): File {
        val directory = context.externalCacheDir ?: context.cacheDir
        directory.mkdirs()
        val file = File(directory, "${fileOperationRequest.fileName}.${fileOperationRequest.fileExtension}")
        file.createNewFile()
        return file
    }
}
