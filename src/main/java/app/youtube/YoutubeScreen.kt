package app.youtube

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import app.util.android.detach
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import nl.fentevex.base.screens.base.ActivityAwareScreen

/**
 * Plays a single YouTube video by code and switches between the embedded and fullscreen layouts.
 */
class YoutubeScreen(val youtubeCode: String) : ActivityAwareScreen() {

    private var youtubePlayer: YouTubePlayer? = null
    private var isFullscreen = false
    /**
     * Held only while the player is fullscreen. A back press invokes it rather than calling
     * exitFullscreen directly, so the player's own exit path runs.
     */
    private var exitFullscreenCallback: (() -> Unit)? = null
    private val screenView by lazy { YoutubeScreenView(context, this) }
    private val window by lazy { activity.window }
    private val insetsController by lazy { WindowCompat.getInsetsController(window, window.decorView) }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun enterFullscreen(fullscreenView: View) {
        isFullscreen = true
        screenView.youtubeView.visibility = View.GONE
        // Setting this also turns on showFullscreen in the view, which hides the top bar.
        screenView.youtubeViewFullScreen = fullscreenView
        screenView.youtubeViewContainer.addView(fullscreenView)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        insetsController.e(2)
        insetsController.a(WindowInsetsCompat.Type.h())
    }

    private fun exitFullscreen() {
        isFullscreen = false
        screenView.youtubeView.visibility = View.VISIBLE
        // Detach before clearing the reference, or the fullscreen view stays inside the container.
        screenView.youtubeViewFullScreen?.detach()
        screenView.youtubeViewFullScreen = null
        // Exit always forces portrait. It does not restore whatever orientation was set before
        // entering.
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        insetsController.f(WindowInsetsCompat.Type.h())

    }

    /**
     * Returns true to consume the back press while fullscreen, so the screen is not left.
     */
    override fun onBackPressed(): Boolean {
        if (isFullscreen) {
            exitFullscreenCallback?.invoke()
            return true
        }
        return false
    }

    override fun onDetach() {
        youtubePlayer?.a()
        super.onDetach()
    }

    override fun getContentView(): YoutubeScreenView = screenView

    override fun onStop() {
        // The reference is cleared on stop, so a later onDetach skips the player call.
        youtubePlayer = null
        screenView.youtubeView.l()
        super.onStop()
    }

    /**
     * Automatic initialization is switched off so the explicit initialize call can pass its own
     * player options.
     */
    override fun onCreate() {
        super.onCreate()

        // Add listeners
        screenView.onBackButtonClicked = {
            navigator?.goBack()
        }

        // Create the YouTube player
        screenView.youtubeView.setEnableAutomaticInitialization(false)
        screenView.youtubeView.d(object: FullscreenListener {
            override fun onExitFullscreen() {
                // Cleared first, so a later back press cannot reuse a stale exit callback.
                exitFullscreenCallback = null
                exitFullscreen()
            }

            override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {
                exitFullscreenCallback = exitFullscreen
                enterFullscreen(fullscreenView)
            }
        })
        screenView.youtubeView.initialize(object : AbstractYouTubePlayerListener() {
            override fun c(youTubePlayer: YouTubePlayer) {
                // The view starts INVISIBLE in the AndroidView factory and is revealed only once
                // the player is ready.
                screenView.youtubeView.visibility = View.VISIBLE
                youtubePlayer = youTubePlayer
                youTubePlayer.d(youtubeCode, 0f)
            }
        }, IFramePlayerOptions.Builder()
            .d(1)
            .e(1)
            .build())
        activity.lifecycle.a(screenView.youtubeView)
    }
}
