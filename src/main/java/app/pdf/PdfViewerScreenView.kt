/*
 * Builds a screen that shows a PDF under a top app bar, with a share action, a loading spinner and
 * an optional alert dialog. The caller drives it by setting plain properties such as title,
 * isLoading and alertHandler. Each of these writes a Compose mutable state, so the content set up
 * in init redraws when it changes. The back and share callbacks are read only when a click
 * happens, so they can be assigned after construction. The PDFView is public so the caller can
 * load documents into it directly.
 */
package app.pdf

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Share
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import app.compose.NavigationBackButton
import app.compose.ZMAlertForHandler
import app.compose.ZMTopAppBarAndStatusBar
import app.core.DialogState
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.conditional
import com.github.barteksc.pdfviewer.PDFView
import nl.fentevex.base.screens.base.ComposeScreenView

class PdfViewerScreenView(context: Context, lifecycleOwner: LifecycleOwner) :
    ComposeScreenView(context, lifecycleOwner) {
    /**
     * Created once as a classic Android view and returned by the AndroidView factory, so the same
     * instance lives through every recomposition. Its background is a fixed grey rather than a
     * theme color.
     */
    val pdfView: PDFView = PDFView(context, null).apply {
        setBackgroundColor(Color(0xFF525659).toArgb())
    }

    /**
     * Each holder is a Compose state, and reading it inside setContent subscribes that part of the
     * UI to it. At first there is no title, no spinner and no alert, the share button is shown and
     * the tab bar is treated as hidden.
     */
    private val titleState = mutableStateOf("")
    private val loadingState = mutableStateOf(false)
    private val shareButtonVisibleState = mutableStateOf(true)
    private val tabBarVisibleState = mutableStateOf(false)
    private val alertHandlerState = mutableStateOf<DialogState?>(null)

    var onBackButtonClicked: () -> Unit = {}

    var onShareButtonClicked: () -> Unit = {}

    var onPdfLoadSuccess: () -> Unit = {}

    var onPdfLoadError: () -> Unit = {}

    var title: String
        get() = titleState.value
        set(value) {
            titleState.value = value
        }

    var isLoading: Boolean
        get() = loadingState.value
        set(value) {
            loadingState.value = value
        }

    var isShareButtonVisible: Boolean
        get() = shareButtonVisibleState.value
        set(value) {
            shareButtonVisibleState.value = value
        }

    var isTabBarVisible: Boolean
        get() = tabBarVisibleState.value
        set(value) {
            tabBarVisibleState.value = value
        }

    /**
     * Null means no dialog, and a non-null handler is only drawn while its isVisible is true.
     */
    var alertHandler: DialogState?
        get() = alertHandlerState.value
        set(value) {
            alertHandlerState.value = value
        }

    init {
        // Both dimensions are set to match parent, so the Compose host fills whatever container it
        // is added to.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        )
        setupView(composeView)
        // The content reads the public properties rather than the state fields, but each getter
        // reads a state value, so those reads are still tracked and recomposed.
        composeView.setContent {
            AppThemeForSystem {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    ZMTopAppBarAndStatusBar(
                        title = {
                            Text(
                                text = title,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = 1,
                            )
                        },
                        navigationIcon = {
                            NavigationBackButton(
                                onClick = { onBackButtonClicked() },
                            )
                        },
                        actions = {
                            if (isShareButtonVisible) {
                                // When isShareButtonVisible is false this button is left out of
                                // the bar entirely rather than disabled. With a null
                                // contentDescription it has no spoken label.
                                IconButton(
                                    onClick = { onShareButtonClicked() },
                                ) {
                                    Icon(
                                        imageVector = Icons.Default.Share,
                                        contentDescription = null,
                                    )
                                }
                            }
                        },
                    )

                    // The Box stacks its children, so the spinner below is drawn on top of the PDF
                    // view.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(AppTheme.colors.background),
                        contentAlignment = Alignment.TopStart,
                    ) {
                        // The factory only runs when the view is first placed, so changes to the
                        // modifier are applied to the existing pdfView without creating a new one.
                        AndroidView(
                            factory = { pdfView },
                            modifier = Modifier
                                .fillMaxWidth()
                                // Without the tab bar the PDF must stay clear of the navigation bar
                                .conditional(!isTabBarVisible) {
                                    navigationBarsPadding()
                                },
                        )

                        if (isLoading) {
                            // The spinner is centered over the PDF area and leaves the PDF visible
                            // underneath while isLoading is true.
                            CircularProgressIndicator(
                                modifier = Modifier.align(Alignment.Center),
                                color = AppTheme.colors.progressIndicator,
                            )
                        }
                    }
                }

                // This sits after the Column inside the theme, so the alert is composed after the
                // rest of the screen.
                alertHandler?.let { handler ->
                    if (handler.isVisible) {
                        ZMAlertForHandler(
                            handler,
                        )
                    }
                }
            }
        }
    }
}
