/*
 * Screen that plays one YouTube video, chosen by its code, in an embedded player and handles the
 * player's fullscreen mode. onCreate turns off automatic initialization, adds a fullscreen
 * listener, starts the player by hand and registers the player view as a lifecycle observer;
 * onDestroy removes that observer. Entering fullscreen hides the inline player, puts the library's
 * fullscreen view in the shared container, forces landscape and hides the system bars. Exiting
 * undoes these steps and forces portrait. A back press in fullscreen calls the library's exit
 * callback instead of navigating.
 */
package app.youtube

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.view.View
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.LifecycleOwner
import app.util.android.detach
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.FullscreenListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import nl.fentevex.base.screens.base.ActivityAwareScreen

class YoutubeScreen(val youtubeCode: String) : ActivityAwareScreen() {

    /**
     * Set in onReady and cleared in onStop, so the pause in onDetach does nothing before the
     * player is ready or after it is stopped.
     */
    private var youtubePlayer: YouTubePlayer? = null
    private var isFullscreen = false
    /**
     * The exit function the library hands over on entering fullscreen. Calling it leads to
     * onExitFullscreen, which clears this field again.
     */
    private var exitFullscreenCallback: (() -> Unit)? = null
    private val screenView by lazy { YoutubeScreenView(context, this) }
    private val window by lazy { activity.window }
    private val insetsController by lazy { WindowCompat.getInsetsController(window, window.decorView) }

    @SuppressLint("SourceLockedOrientationActivity")
    private fun enterFullscreen(fullscreenView: View) {
        isFullscreen = true
        screenView.youtubeView.visibility = View.GONE
        screenView.youtubeViewFullScreen = fullscreenView
        screenView.youtubeViewContainer.addView(fullscreenView)
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        insetsController.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
    }

    private fun exitFullscreen() {
        isFullscreen = false
        screenView.youtubeView.visibility = View.VISIBLE
        screenView.youtubeViewFullScreen?.detach()
        screenView.youtubeViewFullScreen = null
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        insetsController.show(WindowInsetsCompat.Type.systemBars())

    }

    /**
     * Returns true to consume the back press while in fullscreen, so leaving fullscreen takes
     * priority over leaving the screen.
     */
    override fun onBackPressed(): Boolean {
        if (isFullscreen) {
            exitFullscreenCallback?.invoke()
            return true
        }
        return false
    }

    override fun onDetach() {
        youtubePlayer?.pause()
        super.onDetach()
    }

    override fun createView(): YoutubeScreenView = screenView

    override fun onStop() {
        // The reference is cleared before release, so a later pause through youtubePlayer skips
        // the released player.
        youtubePlayer = null
        screenView.youtubeView.release()
        super.onStop()
    }

    override fun onDestroy() {
        (activity as LifecycleOwner).lifecycle.removeObserver(screenView.youtubeView)
        super.onDestroy()
    }

    override fun onCreate() {
        super.onCreate()

        // Add listeners
        screenView.onBackButtonClicked = {
            navigator?.goBack()
        }

        // Create the YouTube player
        screenView.youtubeView.enableAutomaticInitialization = false
        screenView.youtubeView.addFullscreenListener(object: FullscreenListener {
            override fun onExitFullscreen() {
                exitFullscreenCallback = null
                exitFullscreen()
            }

            override fun onEnterFullscreen(fullscreenView: View, exitFullscreen: () -> Unit) {
                exitFullscreenCallback = exitFullscreen
                enterFullscreen(fullscreenView)
            }
        })
        // The player view starts INVISIBLE, set in the view's AndroidView factory, and is only
        // shown in onReady, which loads the video from 0 seconds. controls(1) and fullscreen(1)
        // turn on the IFrame controls and the fullscreen button that triggers the listener above.
        screenView.youtubeView.initialize(object : AbstractYouTubePlayerListener() {
            override fun onReady(youTubePlayer: YouTubePlayer) {
                screenView.youtubeView.visibility = View.VISIBLE
                youtubePlayer = youTubePlayer
                youTubePlayer.loadVideo(youtubeCode, 0f)
            }
        }, IFramePlayerOptions.Builder()
            .controls(1)
            .fullscreen(1)
            .build())
        (activity as LifecycleOwner).lifecycle.addObserver(screenView.youtubeView)
    }
}
