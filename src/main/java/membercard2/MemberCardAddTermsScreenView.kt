/*
 * Shows a terms page whose footer accept button stays disabled until the reader has scrolled to
 * the end. Each scroll change updates hasReadWholePage, and the button reads that flag as its
 * enabled state.
 */
package membercard2

import android.content.Context
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.LifecycleOwner
import app.compose.ZMButton
import app.util.bottomButtonPadding
import nl.fentevex.textpage.TextPageScreenView

class MemberCardAddTermsScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : TextPageScreenView(context, lifecycleOwner = lifecycleOwner) {
    
    var onAcceptButtonClicked: () -> Unit = {}
    
    private var lastMaxScrollValue by mutableStateOf(0)
    private var hasReadWholePage by mutableStateOf(false)
    
    override suspend fun onScrollStateChanged(state: ScrollState) {
        // The page counts as read once the end is reached; content growing past the last end resets that
        if (!state.canScrollForward) {
            hasReadWholePage = true
        } else if (state.maxValue > lastMaxScrollValue) {
            hasReadWholePage = false
        }
        // This is recorded on every change so the next comparison uses the latest extent rather
        // than the first one seen.
        lastMaxScrollValue = state.maxValue
    }
    
    @Composable
    override fun renderFooterContent() {
        ZMButton(
            onClick = { onAcceptButtonClicked() },
            enabled = hasReadWholePage,
            modifier = Modifier.bottomButtonPadding(),
            content = MemberCardAddTermsComposables.termsContent
        )
    }
}
