/*
 * Shows a menu field's options as a list where each option gets an integer stepper, with a save
 * button at the bottom and an optional menu button above the list. The init block installs the
 * content once. It draws the app bar, then a column holding the menu button, a weighted area where
 * the empty-state text overlays the list, and the save button. The host assigns the three click
 * lambdas and fills `title` and `items`, and both are snapshot state, so changing them recomposes
 * the screen. Each stepper change is written into its `MenuOption.value`, so the options in
 * `items` hold the chosen counts when `onSaveClicked` fires.
 */
package app.formmenu

import android.content.Context
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.Divider
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.LifecycleOwner
import app.compose.NavigationBackButton
import app.compose.ZMButton
import app.compose.ZMTopAppBarAndStatusBarWithPartShadow
import app.compose.drawEmptyText
import app.compose.partShadow
import app.core.AppSpacing
import app.form.FormField.FieldType.MenuField
import app.form.FormField.MenuOption
import app.resources.IconIds
import app.resources.Strings
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.ShadowGravity
import app.util.bottomButtonPadding
import app.util.conditional
import androidx.compose.foundation.layout.fillMaxWidth
import app.util.shadowWithGravity
import form.StepperView
import nl.fentevex.base.screens.base.ComposeScreenView

class FormMenuScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val menuField: MenuField,
) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * These callbacks start as no-ops. Each click handler reads the property when the click
     * happens, so a lambda assigned after construction still takes effect.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onMenuButtonClicked: () -> Unit = {}
    var onSaveClicked: () -> Unit = {}

    var title: String by mutableStateOf("")

    /**
     * True only when `menuUrl` is neither null nor empty. For example, `""` gives false. It is
     * computed once at construction and decides both whether the menu button is shown and the app
     * bar's shadow alpha.
     */
    private val hasTitle = !(menuField.menuUrl.isNullOrEmpty())
    /**
     * Adding or removing elements recomposes both the list and the empty-state check, because each
     * reads this list during composition.
     */
    var items: SnapshotStateList<MenuOption> = mutableStateListOf()

    init {
        composeView.layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)
        setupView(composeView)
        composeView.setContent {
            AppThemeForSystem {
                Column(Modifier.fillMaxSize()) {
                    renderAppBar()
                    Box(Modifier.fillMaxSize().background(AppTheme.colors.background)) {
                        renderContent()
                    }
                }
            }
        }
    }

    @Composable
    private fun renderAppBar() {
        ZMTopAppBarAndStatusBarWithPartShadow(
            title = { Text(title) },
            navigationIcon = {
                NavigationBackButton(
                    onClick = {
                        onBackButtonClicked()
                    }
                )
            },
            // The menu button below the bar brings its own shadow
            shadowAlpha = if (!hasTitle) 1f else 0f,
        )
    }

    @Composable
    private fun renderContent() = Column(Modifier.fillMaxSize()) {
        renderMenuButton()

        // The weight gives this box the height left over between the menu button and the save
        // button, so the save button stays at the bottom. The empty state is drawn after the list,
        // so it sits on top of it.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            renderLazyList()
            renderEmptyState()
        }

        ZMButton(
            onClick = { onSaveClicked() },
            modifier = Modifier.bottomButtonPadding(),
        ) {
            Text(stringResource(Strings.save))
        }
    }

    @Composable
    private fun renderEmptyState() {
        // This reads the snapshot list, so the empty text appears when the last option is removed
        // and goes away once one is added.
        if (items.isEmpty()) {
            // Show empty state
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                drawEmptyText(Modifier.fillMaxWidth(), stringResource(Strings.emptyMenuOptions))
            }
        }
    }

    @Composable
    private fun renderLazyList() {
        val lazyListState = rememberLazyListState()
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = lazyListState,
        ) {
            // Keying by `id` keeps each cell's remembered stepper value with its own option when
            // the list changes. LazyColumn requires these keys to be unique.
            items(items, key = { it.id }) { item -> renderLazyCell(item) }
        }
    }

    @Composable
    private fun renderLazyCell(item: MenuOption) {
        // This compares by equality against the current last element. It is worked out once, when
        // the cell first enters composition.
        val isLast = remember { item == items.lastOrNull() }

        Column(Modifier.fillMaxWidth()) {
            Row(
                Modifier
                    .fillMaxWidth()
                    .conditional(isLast) { shadowWithGravity(ShadowGravity.BOTTOM) }
                    .background(Color.White)
                    .padding(horizontal = AppSpacing.horizontalPadding, vertical = AppSpacing.verticalPadding),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    item.label,
                    Modifier.weight(1f),
                    color = AppTheme.colors.text,
                    style = AppTheme.typography.body,
                )

                // The stepper starts at item.value if that is an Int, else at defaultValue if that is
                // an Int. Otherwise, including when both are null, it starts at 0. It is seeded once
                // per cell composition.
                var stepperValue by remember { mutableStateOf(item.value as? Int ?: item.defaultValue as? Int ?: 0) }
                // The change updates the local state so the stepper redraws, and it also stores
                // the new count on the option itself for the save step.
                StepperView(
                    value = stepperValue,
                    onValueChanged = {
                        stepperValue = it
                        item.value = it
                    },
                )
            }

            // The divider is indented by the same horizontal padding as the row text and is left
            // out under the last row.
            if (!isLast) {
                Divider(color = AppTheme.colors.divider, startIndent = AppSpacing.horizontalPadding)
            }
        }
    }

    @Composable
    private fun renderMenuButton() {
        if (hasTitle) {
            // The very high zIndex draws this box, with its part shadow, above the list that
            // follows it in the column, so the shadow can fall over the list.
            Box(
                Modifier
                    .zIndex(9999f)
                    .partShadow(1f)
                    .background(AppTheme.colors.primary)
                    .background(AppTheme.colors.surface)
                    .padding(horizontal = AppSpacing.horizontalPadding, vertical = 14.dp)
            ) {
                ZMButton(
                    onClick = {
                        onMenuButtonClicked()
                    },
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(
                        backgroundColor = AppTheme.colors.onPrimary,
                        contentColor = AppTheme.colors.primary,
                        disabledBackgroundColor = AppTheme.colors.onPrimary,
                        disabledContentColor = AppTheme.colors.primary,
                    ),
                ) {
                    // When the field has no `menuButtonTitle`, the default string is used. The
                    // weight makes the text fill the row, which pushes the icon to the end.
                    Text(
                        menuField.menuButtonTitle ?: stringResource(Strings.menuButtonDefault),
                        modifier = Modifier.weight(1f),
                        textAlign = TextAlign.Center,
                    )

                    Spacer(Modifier.width(10.dp))

                    // The icon has no content description. It is tinted with the content color the
                    // button provides, which is the primary color set in the button colors, so it
                    // matches the text.
                    Image(
                        painterResource(IconIds.menuIcon),
                        null,
                        colorFilter = ColorFilter.tint(LocalContentColor.current),
                    )
                }
            }
        }
    }

}
