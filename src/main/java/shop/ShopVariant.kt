/*
 * Each entry bundles the navigation routes, an item-route builder that takes an id, selectors for
 * the page title and instructions text in StringsConfig, and an accessor for the ShopConfig, so
 * one set of shop screens can serve either entry.
 */
package shop

import app.config.ShopConfig
import app.config.StringsConfig
import app.core.AppConfig

enum class ShopVariant(
    val label: String,
    val route: String,
    val itemRoute: (String) -> String,
    val orderRoute: String,
    val termsRoute: String,
    val dataSelector: (StringsConfig) -> String?,
    val termsSelector: (StringsConfig) -> String?,
    val repositoryProvider: () -> ShopConfig,
) {
    SHOP(
        label = "shop",
        route = "dashboard-shop",
        itemRoute = { id -> "shopitem/$id" },
        orderRoute = "shoporder",
        termsRoute = "shopTermsAndConditions",
        dataSelector = { it.shopPageTitle },
        termsSelector = { it.shopInstructionsText },
        repositoryProvider = { AppConfig.partSettings.shopConfig },
    ),
    SHOP2(
        label = "shop2",
        route = "dashboard-shop2",
        itemRoute = { id -> "shop2item/$id" },
        orderRoute = "shop2order",
        termsRoute = "shop2TermsAndConditions",
        dataSelector = { it.shop2PageTitle },
        termsSelector = { it.shop2InstructionsText },
        repositoryProvider = { AppConfig.partSettings.shop2Config },
    ),
}
