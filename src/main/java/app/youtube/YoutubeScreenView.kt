/*
 * Compose-hosted view for the YouTube screen: a black column with a top bar holding a back button,
 * and an AndroidView that wraps a FrameLayout container holding the YouTubePlayerView. The screen
 * swaps the library's fullscreen view in and out through youtubeViewFullScreen. That setter also
 * flips a Compose state, so the top bar disappears while in fullscreen. The container and the
 * player view are built with this object, so the screen can configure them in onCreate before
 * anything is composed.
 */
package app.youtube

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import app.compose.NavigationBackButton
import app.compose.ZMTopAppBarAndStatusBar
import app.theme.AppThemeForSystem
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import nl.fentevex.base.screens.base.ComposeScreenView

class YoutubeScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * Backing field for youtubeViewFullScreen. It holds the view the screen added to
     * youtubeViewContainer, so that view can be detached on exit.
     */
    private var fullscreenView: View? = null

    var onBackButtonClicked: () -> Unit = {}

    /**
     * Held in mutable state, so changing showFullscreen recomposes the content and shows or hides
     * the top bar.
     */
    private val showFullscreenState = mutableStateOf(false)
    var showFullscreen: Boolean
        get() = showFullscreenState.value
        set(value) { showFullscreenState.value = value }

    val youtubeViewContainer = FrameLayout(context)
    val youtubeView = YouTubePlayerView(context)
    var youtubeViewFullScreen: View?
        get() = fullscreenView
        set(value) {
            // A non-null view means fullscreen and null means inline. For example, exitFullscreen
            // assigns null, which brings the top bar back.
            showFullscreen = value != null
            fullscreenView = value
        }

    init {
        // Build the view
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Reading showFullscreen here ties this branch to the state, so the bar leaves
                    // the composition as soon as fullscreen starts.
                    if (!showFullscreen) {
                        ZMTopAppBarAndStatusBar(
                            navigationIcon = {
                                NavigationBackButton(
                                    onClick = {
                                        onBackButtonClicked.invoke()
                                    }
                                )
                            },
                            containerColor = Color.Black,
                            contentColor = Color.White,
                            darkIcons = false,
                        )
                    }
                    // The factory adds youtubeView to the container and returns the container, so
                    // the fullscreen view the screen adds later shares the same parent. The player
                    // stays invisible until onReady. The navigation bar padding keeps the player
                    // clear of the system navigation bar.
                    AndroidView(
                        factory = {
                            youtubeView.visibility = View.INVISIBLE
                            youtubeViewContainer.addView(youtubeView)
                            youtubeViewContainer
                        },
                        modifier = Modifier
                            .fillMaxSize()
                            .navigationBarsPadding(),
                    )
                }
            }
        }
    }
}
