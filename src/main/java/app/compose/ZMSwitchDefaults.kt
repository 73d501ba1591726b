package app.compose

import androidx.compose.material.SwitchColors
import androidx.compose.material.SwitchDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import app.theme.AppTheme

object ZMSwitchDefaults {
    /**
     * White thumb on an accent track when on, on a grey track when off; a disabled switch is
     * drawn faded.
     */
    @Composable
    fun colors(): SwitchColors = SwitchDefaults.colors(
        checkedThumbColor = Color.White,
        checkedTrackColor = AppTheme.colors.accent,
        checkedTrackAlpha = 1f,
        uncheckedThumbColor = Color.White,
        uncheckedTrackColor = AppTheme.colors.inputDisabledBackground,
        uncheckedTrackAlpha = 1f,
        disabledCheckedThumbColor = Color.White,
        disabledCheckedTrackColor = AppTheme.colors.accent.copy(alpha = 0.4f),
        disabledUncheckedThumbColor = Color.White,
        disabledUncheckedTrackColor = AppTheme.colors.inputDisabledBackground.copy(alpha = 0.4f)
    )
}
