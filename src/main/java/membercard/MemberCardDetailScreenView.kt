/*
 * Builds a member card detail screen as Compose content hosted in a ComposeScreenView. The host
 * drives the title, the block button label and the loader overlay through observable properties,
 * and receives back and block presses through the two callbacks. The view model supplies the
 * transaction sections, the loading flag, the dialog state and the refresh action. Sections start
 * collapsed, and each one expands in place to list its transactions, which briefly fade in after
 * an expand.
 */
package membercard

import android.content.Context
import android.view.ViewGroup
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.R
import app.compose.drawEmptyText
import app.compose.AnimatedLoaderOverlay
import app.compose.NavigationBackButton
import app.compose.ZMTopAppBar
import app.compose.ZMAlertForHandler
import app.compose.ZMButton
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.util.ShadowGravity
import app.util.conditional
import app.util.paddingBottomNavBarsWithIme
import app.util.shadowWithGravity
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import kotlinx.coroutines.delay
import nl.fentevex.base.screens.base.ComposeScreenView

class MemberCardDetailScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : ComposeScreenView(context, lifecycleOwner) {

    /**
     * These three are Compose snapshot state, so assigning them from outside recomposes whatever
     * content reads them.
     */
    var loadingOverlay by mutableStateOf(false)
    var canBlockCard by mutableStateOf(false)
    var title by mutableStateOf("")

    /**
     * Both callbacks default to no-ops, so presses do nothing until the host assigns them.
     */
    var onBackButtonClicked: () -> Unit = {}
    var onBlockCardPressed: () -> Unit = {}

    /**
     * Created on first read, which happens when the content below first composes.
     */
    val viewModel by lazy {
        MemberCardDetailViewModel()
    }

    init {
        composeView.apply {
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setupView(this)
            setContent {
                AppThemeForSystem {
                    Column(modifier = Modifier.fillMaxSize()) {
                        topBar()
                        // The weight lets the list take all height left between the top bar and
                        // the button.
                        Box(
                            modifier = Modifier
                                .weight(1f)
                                .background(AppTheme.colors.background)
                        ) {
                            content(viewModel)
                        }
                        // The button stays clickable whether or not canBlockCard is set; only its
                        // label switches between the block and blocked strings.
                        ZMButton(
                            onClick = { onBlockCardPressed() },
                            modifier = Modifier.paddingBottomNavBarsWithIme(),
                            colors = AppTheme.colors.buttonColors(AppTheme.colors.secondary)
                        ) {
                            Text(
                                stringResource(
                                    if (canBlockCard) R.string.member_card_block else R.string.member_card_blocked
                                )
                            )
                        }
                    }
                    AnimatedLoaderOverlay(loadingOverlay)
                    // A dialog is composed only when dialogState is non-null and its isVisible is
                    // true.
                    viewModel.dialogState.takeIf { it?.isVisible == true }?.let { ZMAlertForHandler(it) }
                }
            }
        }
    }

    /**
     * Reads title, so a new title recomposes only this bar.
     */
    @Composable
    private fun topBar() {
        Column(modifier = Modifier.fillMaxWidth()) {
            ZMTopAppBar(
                title = { Text(title) },
                navigationIcon = {
                    NavigationBackButton(
                        onClick = { onBackButtonClicked.invoke() }
                    )
                }
            )
        }
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    fun content(viewModel: MemberCardDetailViewModel) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppTheme.colors.background)
        ) {
            // The refresh indicator follows viewModel.loading, and a pull is passed to the view
            // model's onRefresh.
            SwipeRefresh(
                state = rememberSwipeRefreshState(viewModel.loading),
                onRefresh = { viewModel.onRefresh() },
                modifier = Modifier.fillMaxSize()
            ) {

                // Holds the ids of expanded sections and starts empty, so every section opens
                // collapsed. It is always replaced with a new set rather than mutated, so the
                // change is observed.
                val expandedSections = remember { mutableStateOf(setOf<String>()) }

                // Each section followed by its transactions when it is expanded
                val listItems by remember {
                    // Example: sections A with t1, t2 and B with t3, with only A expanded, give
                    // [A, t1, t2, B]. The list is recomputed when the state it reads changes.
                    derivedStateOf {
                        viewModel.sections.map { section ->
                            listOf<KeyedItem>(section) +
                                if (expandedSections.value.contains(section.id)) section.transactions else emptyList()
                        }.flatten()
                    }
                }
                // Takes the id of each section's final transaction, and sections without
                // transactions add nothing. For the example above the result is {t2, t3}. It
                // drives the closing padding and shadow of an expanded block.
                val lastTransactionIds by remember {
                    derivedStateOf {
                        viewModel.sections.mapNotNull { it.transactions.lastOrNull()?.id }.toSet()
                    }
                }
                var fadeInTransactions by remember { mutableStateOf(false) }

                // Transactions only fade in for a short time after a section was expanded
                LaunchedEffect(fadeInTransactions) {
                    // Keyed on the flag, so setting it true starts a 500 ms timer that switches it
                    // off again. A second expand within that window sets it to true again, which
                    // does not change the key, so the timer is not restarted.
                    if (fadeInTransactions) {
                        delay(500)
                        fadeInTransactions = false
                    }
                }

                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = WindowInsets.navigationBars.asPaddingValues()
                ) {
                    // Sections and transactions share one key space. LazyColumn rejects duplicate
                    // keys, so key() must stay unique across both types.
                    items(listItems, key = { it.key() }) { item ->
                        when (item) {
                            is TransactionSection -> {
                                val expanded by remember {
                                    derivedStateOf { expandedSections.value.contains(item.id) }
                                }

                                // A collapsed section carries its own bottom padding and bottom
                                // shadow. When it is expanded, its last transaction carries them
                                // instead. Every section except the first gets a top shadow.
                                Column(
                                    modifier = Modifier
                                        .animateItemPlacement()
                                        .conditional(!expanded) { padding(bottom = 20.dp) }
                                        .conditional(item != viewModel.sections.firstOrNull()) {
                                            shadowWithGravity(ShadowGravity.TOP)
                                        }
                                        .conditional(!expanded) { shadowWithGravity(ShadowGravity.BOTTOM) }
                                        .background(Color.White)
                                ) {
                                    TransactionListSectionHeader(
                                        transactionSection = item,
                                        isExpanded = expanded,
                                        toggleExpanded = {
                                            val temp = expandedSections.value.toMutableSet()
                                            if (expanded) {
                                                temp.remove(item.id)
                                            } else {
                                                // Only expanding turns fading on; collapsing removes
                                                // rows without it.
                                                fadeInTransactions = true
                                                temp.add(item.id)
                                            }
                                            expandedSections.value = temp
                                        }
                                    )

                                    if (expanded) {
                                        Divider()
                                    }
                                }
                            }

                            is Transaction -> {
                                // Starts false and is flipped by the effect below on first
                                // composition, so alpha animates from 0 to 1 over 350 ms.
                                var visible by remember { mutableStateOf(false) }
                                val fadeAlpha by animateFloatAsState(
                                    targetValue = if (visible) 1f else 0f,
                                    animationSpec = tween(350),
                                    label = "Transaction fade in"
                                )
                                // Recomputed when the set of last ids or the item changes, for
                                // example when a refresh adds a newer final transaction.
                                val isLastInSection = remember(lastTransactionIds, item) {
                                    lastTransactionIds.contains(item.id)
                                }

                                Column(
                                    modifier = Modifier
                                        .animateItemPlacement()
                                        .conditional(fadeInTransactions) { alpha(fadeAlpha) }
                                        .conditional(isLastInSection) { padding(bottom = 20.dp) }
                                        .conditional(isLastInSection) { shadowWithGravity(ShadowGravity.BOTTOM) }
                                        .background(Color.White)
                                ) {
                                    TransactionListItem(isLastInSection, item.title, item.formattedAmount)
                                }

                                // A constant key runs this once each time the row enters
                                // composition.
                                LaunchedEffect(null) {
                                    visible = true
                                }
                            }

                            else -> {}
                        }
                    }
                }
            }
        }

        // The empty message shows only once loading has finished with no sections. It sits in the
        // same parent Box as the list, so it is drawn over it.
        if (viewModel.sections.isEmpty() && !viewModel.loading) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                drawEmptyText(Modifier.fillMaxWidth(), stringResource(R.string.member_card_no_transactions))
            }
        }
    }

}
