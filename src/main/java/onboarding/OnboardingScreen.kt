package onboarding

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.banner.ListRequest
import app.util.android.getPreferences
import app.util.onboardingShown
import nl.fentevex.base.screens.base.ActivityAwareScreen
import org.json.JSONObject

/** One slide of the onboarding: a title, an HTML text and an image. */
class OnboardingItem(val title: String, val text: String, val image: String?) {
    constructor(json: JSONObject) : this(json.optString("title"), json.optString("text"), json.optString("image").ifEmpty { null })
}

/**
 * The intro slides shown once, before login or the main screen, when the app config enables them.
 * Skip or finish marks them shown and goes on to the start screen.
 */
class OnboardingScreen : ActivityAwareScreen() {
    private var request: ListRequest? = null
    private val view by lazy { OnboardingScreenView(getContext(), getActivity() as AppCompatActivity) }

    override fun createView(): View = view

    override fun onShow() {
        super.onShow()
        view.finishButtonClicked = ::finish
        view.onSkipPressed = { view.skipButtonPressed = true }
        if (view.items.isEmpty()) load()
    }

    override fun onDestroy() {
        super.onDestroy()
        request?.cancel()
    }

    private fun load() {
        view.loading = true
        request = ListRequest(
            requestUrlPath = "onboarding",
            parseItemFunction = { json -> json.getJSONArray("items").let { items -> List(items.length()) { OnboardingItem(items.getJSONObject(it)) } } },
            onSuccess = { items ->
                view.loading = false
                @Suppress("UNCHECKED_CAST")
                view.items.addAll(items as List<OnboardingItem>)
                if (view.items.isEmpty()) finish()
            },
            onFailure = { _, _ ->
                view.loading = false
                finish()
            },
        )
    }

    private fun finish() {
        getContext().getPreferences().onboardingShown = true
        getMainActivity()?.routeToStartScreen()
    }
}
