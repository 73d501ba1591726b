package deals

import android.content.Context
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.compose.ZMButton
import nl.fentevex.base.screens.base.BaseScreen
import app.util.bottomButtonPadding
import androidx.compose.ui.Modifier
import content.featured.PromoItem
import nl.fentevex.textpage.TextPageScreenView

class DealsDetailScreenView(
    context: Context,
    screen: BaseScreen,
    deal: PromoItem?
) : TextPageScreenView(context, screen, false) {
    var deal: PromoItem? by mutableStateOf(deal)

    /**
     * Does nothing until the screen assigns it in onShow.
     */
    var openURL: (String) -> Unit = {}
    
    @Composable
    override fun renderFooterContent() {
        // The button shows only when both the label and the URL are non-empty. The deal is the one
        // last bound, so a null deal shows no footer.
        val deal = deal
        if (deal?.buttonLabel?.isNotEmpty() == true) {
            deal.buttonUrl?.takeIf { !it.isEmpty() }?.let { url ->
                ZMButton(
                    modifier = Modifier.bottomButtonPadding(),
                    onClick = { openURL(url) }
                ) {
                    Text(deal.buttonLabel)
                }
            }
        }
    }
}
