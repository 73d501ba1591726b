/*
 * Gives subclasses a ComposeView that is built only on first access and whose composition is
 * disposed when the given lifecycle owner is destroyed.
 */
package nl.fentevex.base.screens.base

import android.content.Context
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.lifecycle.LifecycleOwner

abstract class ComposeScreenView(context: Context, lifecycleOwner: LifecycleOwner) : ContainerView(context) {
    /**
     * Exposed as a Lazy, so isInitialized tells whether the view has been built yet.
     */
    val composeViewLazyDelegate = lazy {
        ComposeView(context).apply {
            setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(lifecycleOwner))
            consumeWindowInsets = false
        }
    }

    val composeView by composeViewLazyDelegate

}
