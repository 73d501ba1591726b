package app

import android.app.Application
import app.core.ApiUrlBuilder
import app.core.AppConfig
import app.core.AppContext
import app.core.Environment
import app.core.ThemeConfig
import app.network.ApiClient
import com.google.firebase.FirebaseApp

/**
 * The app's start: sets up the configuration and the HTTP client before any screen opens.
 * The server's base URL is the setting R.string.api_base_url, which the system property
 * api.base.url overrides (a test or a local run points it at its own server).
 */
class FentevexApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        AppContext.context = this
        // Firebase (push tokens) from the project settings in res/values/firebase.xml
        FirebaseApp.initializeApp(this)
        val urls = SettingsUrlBuilder()
        AppConfig.instance = AppConfig(
            urls = urls,
            env = Environment(members = true, alumni = true, buildVersion = BUILD_VERSION, applicationId = packageName, isAlumnusScope = true),
            membersTheme = ThemeConfig(forgotPasswordUrl = { "${urls.base()}/password/forgot" }),
        )
        ApiClient.initialize(this, null)
    }

    /** Base URLs below the configured server URL, one path per group and part. */
    private inner class SettingsUrlBuilder : ApiUrlBuilder() {
        fun base() = (System.getProperty("api.base.url") ?: getString(R.string.api_base_url)).trimEnd('/')

        override fun memberBaseUrl() = "${base()}/members/"
        override fun alumnusBaseUrl() = "${base()}/alumni/"
        override fun lustrumBaseUrl() = "${base()}/lustrum/"
        override fun generalBaseUrl() = "${base()}/general/"
        override fun fallbackUrl() = memberBaseUrl()
    }

    companion object {
        const val BUILD_VERSION = "1"
    }
}
