package network.params

import okhttp3.MultipartBody

/**
 * One part of the multipart form that [BaseRequest] posts.
 */
interface Parameter {
    fun addTo(builder: MultipartBody.Builder)
}
