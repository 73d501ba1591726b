/*
 * An image that is already reachable at a URL, with an optional title and size.
 */
package app.imagepicker

data class RemoteImagePickerImage(
    val url: String,
    override val title: String? = null,
    override val fileSize: Long? = null,
) : ImagePickerImage
