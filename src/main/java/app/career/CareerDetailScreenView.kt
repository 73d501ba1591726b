package app.career

import android.content.Context
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import app.compose.ZMButton
import nl.fentevex.base.screens.base.BaseScreen
import app.util.bottomButtonPadding
import nl.fentevex.textpage.TextPageScreenView

/**
 * Screen view showing a career item.
 */
internal class CareerDetailScreenView : TextPageScreenView {

    // -----------------------------------------------------------------------------------------
    // INIT
    // -----------------------------------------------------------------------------------------

    /**
     * Constructor with career item.
     *
     * @param context Inherited context.
     * @param screen Screen of view.
     * @param item [CareerItem] to show.
     */
    public constructor(context: Context, screen: BaseScreen, item: CareerItem?) : super(context, screen, false) {
        // Fixed at construction, so later item changes never reach the footer through this
        // property.
        this.career = item
    }

    // -----------------------------------------------------------------------------------------
    // PUBLIC
    // -----------------------------------------------------------------------------------------

    /**
     * Career item to show.
     */
    public val career : CareerItem?

    /**
     * Callback when an url must be opened.
     */
    public var openURL: (url: String) -> Unit = {}

    // -----------------------------------------------------------------------------------------
    // METHODS
    // -----------------------------------------------------------------------------------------

    @Composable override fun renderFooterContent() {
        // The footer button is drawn only when the career has both a non-empty button title and a
        // non-empty url; otherwise the footer stays empty.
        career?.takeIf {
            it.buttonTitle.orEmpty().isNotEmpty()
        }?.takeIf { !it.url.isNullOrEmpty() }?.also {
            // The non-null assertion on url holds because the filters above already rejected a
            // null or empty url.
            ZMButton(
                onClick = { openURL(it.url!!) },
                modifier = Modifier.bottomButtonPadding(),
            ) {
                Text(it.buttonTitle ?: "")
            }
        }
    }
}
