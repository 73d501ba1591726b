package app.core

import android.net.Uri

abstract class ApiUrlBuilder {

    abstract fun alumnusBaseUrl(): String
    abstract fun memberBaseUrl(): String
    abstract fun generalBaseUrl(): String
    abstract fun fallbackUrl(): String

    abstract fun lustrumBaseUrl(): String

    fun apiGeneralUrlWithPath(path: String, queryParams: List<Pair<String, String>>? = null): String {
        return apiUrlWithPath(generalBaseUrl(), path, queryParams)
    }

    fun apiUrlWithPath(baseUrl: String, path: String, queryParams: List<Pair<String, String>>? = null): String {
        val uriBuilder = Uri.parse(baseUrl).buildUpon()

        // The path is appended as given, not encoded, so callers must pass it already encoded.
        // Query values below are encoded.
        uriBuilder.appendEncodedPath(path)
        // Keeps list order and duplicate keys.
        queryParams?.forEach { uriBuilder.appendQueryParameter(it.first, it.second) }

        return uriBuilder.build().toString()
    }

    /**
     * Bouwt een gehele url op op basis van de opgegeven [path] en de opgegeven [queryParams]
     * die als key-valueparen aangeleverd moeten worden. De waarden worden automatisch URL encoded.
     *
     * @param path een deel van de URL
     * @param queryParams een aantal `key=value` paren, bijvoorbeeld
     * `listOf("page" to 22.toString(), "sort" to "newest")`
     */
    fun apiUrlWithPath(path: String, queryParams: List<Pair<String, String>>? = null): String {
        // The base is chosen per call, so a role or app-part change affects the next URL built.
        return apiUrlWithPath(currentBaseUrl(), path, queryParams)
    }

    fun currentBaseUrl(): String {
        // LUSTRUM overrides the user role.
        return if (AppPart.current == AppPart.LUSTRUM)
            lustrumBaseUrl()
        else
            when (UserRole.currentRole) {
                UserRole.MEMBER -> memberBaseUrl()
                UserRole.ALUMNUS -> alumnusBaseUrl()
            }
    }
}
