package dashboard

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.content.Banner

/**
 * Holds the house banner and its click callbacks. Only house is snapshot state, so reassigning a
 * callback does not trigger recomposition.
 */
class DashboardHouseState {
    /**
     * The current house banner for the dashboard, or `null`.
     *
     * Compose automatically observes changes to this value,
     * so the UI updates when it changes.
     */
    var house: Banner? by mutableStateOf(null)

    /**
     * Called with the banner when the user clicks it.
     * Does nothing by default.
     */
    var onItemClick: (Banner) -> Unit = DefaultHouseHandler

    /**
     * Called with a banner item when the user clicks it.
     * Does nothing by default.
     */
    var onBannerClick: (Banner.BannerItem) -> Unit = DefaultBannerHandler

    // Shared no-op default handlers
    private object DefaultHouseHandler : (Banner) -> Unit {
        /**
         * Each default is a single shared object that ignores its argument, so no new lambda is
         * created per state instance.
         */
        override fun invoke(it: Banner) {}
    }
    private object DefaultBannerHandler : (Banner.BannerItem) -> Unit {
        override fun invoke(it: Banner.BannerItem) {}
    }

}
