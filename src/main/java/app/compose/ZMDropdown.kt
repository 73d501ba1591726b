/*
 * Renders a form dropdown made of an optional label, a clickable row that shows the current value
 * or a placeholder, and a menu of options placed below it. The only state is a remembered expanded
 * flag: clicking the row toggles it, and dismissing the menu or picking an item clears it. The
 * picked option goes to onSelectItem. The shown text and the check mark come from value and
 * selected, so the caller must update those for the display to change.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.AppSpacing
import picker.GenderOption
import app.resources.IconIds
import app.theme.AppTheme

//--------------------------------------------------
// Dropdown
//--------------------------------------------------

/**
 * Labelled input that opens a menu of [options] and reports the picked one through [onSelectItem].
 */
@Composable
fun ZMDropdown(
    modifier: Modifier = Modifier,
    labelModifier: Modifier = Modifier,
    label: String? = null,
    labelSize: TextUnit = 14.sp,
    enabled: Boolean = true,
    value: String = "",
    placeholder: String = "",
    options: List<GenderOption>,
    required: Boolean = false,
    selected: GenderOption?,
    onSelectItem: (GenderOption) -> Unit,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        if (label != null) {
            formLabel(
                modifier = labelModifier
                    .padding(bottom = 5.dp),
                text = label,
                fontSize = labelSize,
                required = required,
            )
        }

        // Because expanded is held by remember, it survives recomposition, and the menu starts
        // closed each time this enters composition.
        var expanded by remember {
            mutableStateOf(
                false
            )
        }
        // This toggles rather than sets true, so a second click on the row closes an open menu.
        // The click has no effect when enabled is false, because clickable is disabled then.
        var onClickInput: () -> Unit = {
            expanded = !expanded
        }

        // Text Field
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .textFieldStyle(enabled, PaddingValues(0.dp))
                .clickable(
                    enabled = enabled,
                    onClick = onClickInput
                )
                .padding(AppSpacing.inputPadding)
                ,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An empty value falls back to the placeholder. For example, value "" with placeholder
            // "Select" shows "Select".
            var text = when (value) {
                "" -> placeholder
                else -> value
            }

            // Opacity drops to 0.5 when value is empty or the field is disabled. A disabled field
            // that has a value is therefore dimmed but stays upright, since only an empty value is
            // italic.
            Text(
                modifier = Modifier
                    .weight(1f)
                    .alpha(if (value.isEmpty() || !enabled) 0.5f else 1.0f),
                text = text,
                fontStyle = if (value.isEmpty()) FontStyle.Italic else FontStyle.Normal,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )

            // The arrow and its 10 dp gap appear only when enabled. A disabled row gives all of
            // its width to the text.
            if (enabled) {
                Spacer(
                    modifier = Modifier.width(10.dp)
                )

                Image(
                    painter = painterResource(IconIds.dropdownArrow),
                    colorFilter = ColorFilter.tint(AppTheme.colors.iconTint),
                    contentDescription = null
                )
            }
        }

        // BoxWithConstraints exposes maxWidth, the width this box receives, so the menu matches
        // the input's width instead of sizing to its items.
        BoxWithConstraints(
            modifier = Modifier.fillMaxWidth()
        ) {
            DropdownMenu(
                expanded = expanded,
                onDismissRequest = { expanded = false },
                modifier = Modifier.width(maxWidth)
            ) {
                // Clicking an item closes the menu and then calls onSelectItem. The selection is
                // not stored here.
                options.forEach { item ->
                    DropdownMenuItem(onClick = {
                        expanded = false
                        onSelectItem(item)
                    }) {
                        Row(
                            Modifier
                                .fillMaxWidth()
                        ) {
                            Text(
                                modifier = Modifier.weight(1f),
                                text = item.title,
                                style = AppTheme.typography.body,
                            )
                            // Options are matched by id, so any option with the same id gets the
                            // check mark. A null selected marks nothing.
                            if (selected?.id == item.id) {
                                Spacer(Modifier.width(10.dp))

                                Image(
                                    painter = painterResource(IconIds.checkmark),
                                    colorFilter = ColorFilter.tint(AppTheme.colors.iconTint),
                                    contentDescription = null
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
