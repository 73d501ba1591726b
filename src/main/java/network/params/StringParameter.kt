/*
 * Adds a text field to a multipart body and skips it when the value is null.
 */
package network.params

import okhttp3.MultipartBody

open class StringParameter(private val key: String, private val value: String?) : Parameter {

    override fun addTo(builder: MultipartBody.Builder) {
        value?.let{
            builder.addFormDataPart(key, it)
        }
    }
}
