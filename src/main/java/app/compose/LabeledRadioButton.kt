/*
 * Draws a radio-style row made of an icon chosen by the checked state, a fixed gap, then
 * caller-supplied label content in the theme's body text style. The row is clipped to the control
 * shape, is at least 30dp tall, has inner padding, and can be clicked only when onClick is
 * non-null.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.ProvideTextStyle
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.resources.IconIds
import app.theme.AppTheme
import app.util.conditional

/**
 * The enabled flag only changes the icon tint, and click handling depends on onClick alone.
 */
@Composable
fun LabeledRadioButton(
    checked: Boolean,
    onClick: (() -> Unit)?,
    modifier: Modifier = Modifier,
    verticalAlignment: Alignment.Vertical = Alignment.CenterVertically,
    spacing: Dp = 3.dp,
    enabled: Boolean = true,
    labelContent: @Composable () -> Unit,
) {
  // Clipping comes before clickable so the press ripple follows the shape, and padding comes after
  // it so the padded area also responds to clicks.
  Row(
      modifier =
          modifier
              .clip(AppTheme.shapes.control)
              // Only clickable when an action is given
              .conditional(onClick != null) { clickable { onClick?.invoke() } }
              .heightIn(min = 30.dp)
              .padding(4.dp),
      horizontalArrangement = Arrangement.Start,
      verticalAlignment = verticalAlignment,
  ) {
    // The spacing value moves the icon down (3dp by default) and does not widen the gap. The
    // accent tint applies only when the icon is both checked and enabled.
    Image(
        painter = painterResource(if (checked) IconIds.radioChecked else IconIds.radioUnchecked),
        contentDescription = null,
        modifier = Modifier.size(18.dp).offset(y = spacing),
        colorFilter =
            if (checked && enabled) ColorFilter.tint(AppTheme.colors.accent) else null,
    )

    // The gap to the label stays at 10dp whatever spacing is passed.
    Spacer(Modifier.size(10.dp))
    ProvideTextStyle(AppTheme.typography.body) { labelContent() }
  }
}
