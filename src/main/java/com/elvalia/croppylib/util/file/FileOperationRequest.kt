package com.elvalia.croppylib.util.file

import java.util.UUID

/**
 * Name and extension of a file to create.
 */
data class FileOperationRequest(val fileName: String, val fileExtension: String) {

    companion object {

        /**
         * A JPEG file with a random, unique name.
         */
        fun createRandom(): FileOperationRequest =
            FileOperationRequest("croppy_" + UUID.randomUUID().toString(), "jpg")
    }
}
