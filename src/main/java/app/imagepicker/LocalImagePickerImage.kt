package app.imagepicker

import java.io.File

/**
 * Image picked on the device (camera or gallery), still to be uploaded.
 */
data class LocalImagePickerImage(val file: File) : ImagePickerImage {
    override val title: String?
        get() = file.name
    override val fileSize: Long?
        get() = file.length()
}
