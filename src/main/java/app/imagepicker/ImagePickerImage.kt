package app.imagepicker

/**
 * An image shown in an [ImagePicker]: either a local file picked on the device
 * ([LocalImagePickerImage]) or an image already on the server ([RemoteImagePickerImage]).
 */
sealed interface ImagePickerImage {
    val title: String?
    val fileSize: Long?
}
