/*
 * Draws an integer stepper: a minus cell, the current value and a plus cell in one 46dp-high row,
 * separated by 1dp divider lines. It keeps no state of its own, so the caller must hold the value
 * and pass back whatever onValueChanged reports, or the shown number never changes.
 */
package form

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.background
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.compose.textFieldStyle
import app.theme.AppTheme
import app.resources.IconIds
import kotlin.math.max

@Composable
fun StepperView(value: Int, onValueChanged: (Int) -> Unit) {
    Row(modifier = Modifier
        .height(46.dp)
        .textFieldStyle(contentPadding = PaddingValues(0.dp)),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Because aspectRatio is called with matchHeightConstraintsFirst true, the width is taken
        // from the row's height, which makes this cell and the other two squares about 46dp wide.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1f, true)
                .clickable {
                    // The decrement is clamped at zero: with value 0 a tap still fires the
                    // callback, but with 0, so this button never reports a negative number.
                    onValueChanged(max(0, value - 1))
                }
        ) {
            // The null contentDescription marks the minus and plus icons as decorative for
            // accessibility services.
            Image(
                painter = painterResource(IconIds.MINUS),
                modifier = Modifier.size(20.dp).align(Alignment.Center),
                contentDescription = null
            )
        }
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp)
                .background(AppTheme.colors.divider)
        )
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1f, true)
        ) {
            Text(
                text = value.toString(),
                modifier = Modifier.align(Alignment.Center),
                style = AppTheme.typography.body,
                color = AppTheme.colors.text,
                textAlign = TextAlign.Center
            )
        }
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp)
                .background(AppTheme.colors.divider)
        )
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .aspectRatio(1f, true)
                .clickable { onValueChanged(value + 1) }
        ) {
            Image(
                painter = painterResource(IconIds.PLUS),
                modifier = Modifier.size(20.dp).align(Alignment.Center),
                contentDescription = null
            )
        }
    }
}
