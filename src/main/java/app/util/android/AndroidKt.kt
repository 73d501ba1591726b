package app.util.android

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat


/** The app's plain (not encrypted) preferences. */
fun Context.getPreferences(): SharedPreferences =
    applicationContext.getSharedPreferences("${packageName}_preferences", Context.MODE_PRIVATE)

fun SharedPreferences.putBoolean(key: String, value: Boolean) = edit().putBoolean(key, value).apply()

fun SharedPreferences.putInt(key: String, value: Int) = edit().putInt(key, value).apply()

fun SharedPreferences.putString(key: String, value: String?) = edit().putString(key, value).apply()

fun SharedPreferences.saveString(key: String, value: String) = putString(key, value)

fun SharedPreferences.remove(key: String) = edit().remove(key).apply()

/** Logging that stays quiet in release builds. */
object AppLogger {
    val isDebug get() = Log.isLoggable("Fentevex", Log.DEBUG)

    fun log(message: String) {
        Log.d("Fentevex", message)
    }

    fun error(message: String) {
        Log.e("Fentevex", message)
    }
}

object PlatformChecks {
    val isTiramisuOrLater get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    fun isQOrLater() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    /** Saving images to the shared gallery (MediaStore with a relative path) needs Android 10. */
    fun isSupported() = isQOrLater()
}

/** Lets the content draw behind the navigation bar and, with [statusBar], behind the status bar. */
@Suppress("DEPRECATION")
fun Window.applyEdgeToEdge(statusBar: Boolean) {
    if (statusBar) statusBarColor = android.graphics.Color.TRANSPARENT
    navigationBarColor = android.graphics.Color.TRANSPARENT
}

/** Opens a URL or the app's system settings in another app. */
object AppSettingsOpener {
    fun createIntent(url: String) = Intent(Intent.ACTION_VIEW, Uri.parse(url))

    fun openAppSettings(context: Context) =
        open(context, Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.packageName, null)))

    fun open(context: Context, intent: Intent) {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}

object WindowUtils {
    fun setStatusBarColor(window: Window, color: Color) {
        @Suppress("DEPRECATION")
        window.statusBarColor = color.toArgb()
    }

    /** Immersive hides the system bars until the user swipes them in. */
    fun setImmersive(window: Window, immersive: Boolean) {
        val controller = WindowCompat.getInsetsController(window, window.decorView)
        if (immersive) {
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            controller.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            controller.show(WindowInsetsCompat.Type.systemBars())
        }
    }
}

/** An e-mail address or a user name of letters, digits, dots, dashes and underscores. */
object UsernameValidator {
    fun isValid(username: String) =
        Patterns.EMAIL_ADDRESS.matcher(username).matches() || Regex("[A-Za-z0-9._-]{2,}").matches(username)
}

fun View.resetTransform() {
    translationX = 0f
    translationY = 0f
    scaleX = 1f
    scaleY = 1f
    alpha = 1f
}

/** [dp] in pixels of this device's screen. */
fun dpToPx(dp: Float): Float = dp * android.content.res.Resources.getSystem().displayMetrics.density

fun dpToPxInt(dp: Int): Int = dpToPx(dp.toFloat()).toInt()

/** Takes the view out of its parent, if it has one. */
fun View.detach() {
    (parent as? android.view.ViewGroup)?.removeView(this)
}
