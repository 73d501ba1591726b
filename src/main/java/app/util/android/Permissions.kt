/*
 * Checks and requests runtime permissions through ActivityCompat and ContextCompat.
 * hasAllPermissionsGranted asks only whether each permission is granted. hasAllPermissions also
 * counts a permission whose rationale should be shown as acceptable.
 */
package app.util.android

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * False only if some permission is neither granted nor due a rationale; a denied permission that
 * should show a rationale does not make this false. An empty array gives true.
 */
fun Activity.hasAllPermissions(askedPermissions: Array<String>): Boolean {
    return askedPermissions.none { permission: String ->
        // check whether we need to show a rationale
        !shouldShowRationale(permission) && !isPermissionGranted(permission)
    }
}

/**
 * Stops at the first permission not granted; an empty array gives true.
 */
fun Context.hasAllPermissionsGranted(permissions: Array<String>): Boolean {
    for (permission in permissions) {
        if (!isPermissionGranted(permission)) {
            return false
        }
    }
    return true
}

fun Context.isPermissionGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

fun Activity.requestPermissions(permissions: Array<String>, requestCode: Int) {
    ActivityCompat.requestPermissions(this, permissions, requestCode)
}

fun Activity.shouldShowRationale(permission: String): Boolean {
    return ActivityCompat.shouldShowRequestPermissionRationale(this, permission)
}
