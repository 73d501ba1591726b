/*
 * Draws the picker for BasePickerScreen: the inherited paged list fills the available height, and
 * a submit button sits beneath it. Each row shows the item title, plus a tinted check mark when
 * its id is in selectedItems. The owning screen fills items and selectedItems and sets canBeEmpty
 * and onSelectClicked. selectedItems is Compose snapshot state, so changing it redraws the check
 * marks and the button's enabled state.
 */
package picker

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.compose.ZMButton
import app.util.ShadowGravity
import app.util.conditional
import app.util.shadowWithGravity
import app.util.sizeToFit
import app.R
import app.theme.AppTheme
import app.core.AppSpacing
import nl.fentevex.base.screens.base.BaseListScreenView

abstract class PickerScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : BaseListScreenView(context, lifecycleOwner) {
    /**
     * A snapshot state list, so any add, remove or clear made by the screen triggers recomposition
     * of the rows and the button.
     */
    var selectedItems = mutableStateListOf<GenderOption>()
    var canBeEmpty = false
    var onSelectClicked = {}
    /**
     * Declared as a composable lambda so stringResource can resolve the label during composition.
     */
    var submitButtonText: @Composable () -> String = { stringResource(R.string.select) }
    var appBarShadowEnabled by mutableStateOf(true)

    @Composable
    override fun renderContent() {
        Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.SpaceBetween) {
            Box(modifier = Modifier.weight(1f)) {
                super.renderContent()
            }
            // Because && binds tighter than ||, canBeEmpty alone enables the button, even while
            // refreshing and with nothing selected. Otherwise at least one selected item and no
            // refresh in progress are both required. For example, refreshing with two selected and
            // canBeEmpty false gives false.
            val showButton = !isRefreshing() && selectedItems.isNotEmpty() || canBeEmpty

            ZMButton(
                onClick = { onSelectClicked() },
                modifier = Modifier.sizeToFit(),
                enabled = showButton
            ) {
                Text(submitButtonText())
            }
        }
    }

    @Composable
    override fun renderCell(index: Int) {
        // Every entry in items is assumed to be a GenderOption; any other type fails this cast.
        val item = items[index] as GenderOption
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .conditional(index == items.lastIndex) {
                    shadowWithGravity(ShadowGravity.BOTTOM)
                }
                .background(color = Color.White)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onItemClicked(item) }
                    .padding(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = item.title,
                    modifier = Modifier.weight(1f),
                    color = AppTheme.colors.textPrimary,
                    style = AppTheme.typography.body
                )
                // Matched by id, the same rule toggleSelection uses, so an equal-id copy still
                // shows as selected.
                val selected = selectedItems.firstOrNull { it.id == item.id } != null
                if (selected) {

                    Spacer(modifier = Modifier.width(10.dp))
                    Image(
                        painter = painterResource(R.drawable.ic_check),
                        contentDescription = null,
                        colorFilter = ColorFilter.tint(AppTheme.colors.primary)
                    )
                }
            }
            // Dividers only separate rows, so none is drawn after the last one.
            if (index != items.lastIndex) {
                Divider(color = AppTheme.colors.divider, startIndent = AppSpacing.listDividerIndent)
            }
        }
    }
}
