/*
 * Holds one process-wide OkHttp client, which logs full request and response bodies and uses a
 * cookie jar only when one is given. initialize must run before getInstance, because the lateinit
 * instance throws if read unset. A single listener can be registered and is told of unauthorized
 * responses through notifyListener.
 */
package app.network

import android.content.Context
import okhttp3.CookieJar
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

class ApiClient private constructor(
    val context: Context,
    cookieJar: CookieJar?
) {
    val httpClient: OkHttpClient = OkHttpClient
        .Builder().apply {
            cookieJar?.let { this.cookieJar(it) }
            addInterceptor(
                HttpLoggingInterceptor().apply {
                    level = HttpLoggingInterceptor.Level.BODY
                    // Keep bearer tokens out of the log output
                    redactHeader("Authorization")
                }
            )
        }.build()

    private var listener: ClientListener? = null

    fun setListener(listener: ClientListener?) {
        this.listener = listener
    }

    fun notifyListener() {
        listener?.onUnauthorized()
    }

    companion object {
        private lateinit var instance: ApiClient

        @Synchronized
        fun getInstance(): ApiClient = instance

        /** Whether another page may be loaded after the last one that returned [numberOfItems] items. */
        fun canLoadMore(numberOfItems: Int, currentOffset: Int, total: Int, pageSize: Int = 20): Boolean {
            // True only for a non-empty, full page whose offset is below the total; a negative
            // total means the total is unknown. Example: 20 items, offset 40 and total 100 gives
            // true, while 15 items gives false.
            return numberOfItems > 0 &&
                    (total < 0 || currentOffset < total) &&
                    numberOfItems >= pageSize
        }

        @Synchronized
        fun initialize(context: Context, cookieJar: CookieJar?) {
            instance = ApiClient(context.applicationContext, cookieJar)
        }
    }
}
