package app.network

/**
 * Told by [ApiClient] when a request comes back 401.
 */
interface ClientListener {
    fun onUnauthorized()
}
