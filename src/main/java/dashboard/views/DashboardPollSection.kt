/*
 * Shows a poll card on the dashboard that animates in and out with the view model's selection
 * state and reports option taps back to the view model's handler. DashboardPollSection reads the
 * selection and passes the selected poll down to DashboardPoll, which lays out the title, one
 * DashboardPollOption per option and a vote-count caption. Each option taps through to
 * `onNodeSelected` until the poll is marked voted. After that, each option shows an animated bar
 * and a percentage for its share.
 */
package dashboard.views

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.R
import app.config.DashboardStructureItem
import app.content.Poll
import app.content.Poll.PollOption
import app.core.AppSpacing
import app.theme.AppTheme
import app.util.drawColoredShadow

@Composable
fun DashboardPollSection(
    viewModel: SearchTreeState,
    dashboardStructureItem: DashboardStructureItem
) {
    // `hasSelection` decides whether the whole section, header included, is shown; the enter and
    // exit animations fade and resize it vertically.
    val visible = viewModel.hasSelection

    AnimatedVisibility(
        visible = visible,
        enter = fadeIn() + expandVertically(),
        exit = shrinkVertically() + fadeOut()
    ) {
        Column(
            modifier = Modifier
                .padding(vertical = AppSpacing.vertical),
            horizontalAlignment = Alignment.Start
        ) {
            SectionHeader(
                model = dashboardStructureItem,
                title = stringResource(R.string.dashboard_poll_title),
                showAction = false
            )

            // Copying `selectedNode` into a local keeps the null check valid inside the callback
            // below. If the node is null while `hasSelection` is true, only the header is shown.
            val selectedPoll = viewModel.selectedNode
            if (selectedPoll != null) {
                // The callback passes both the poll and the tapped option, so the handler knows
                // which poll the vote belongs to.
                DashboardPoll(
                    poll = selectedPoll,
                    onOptionSelected = { option -> viewModel.handler.onNodeSelected(selectedPoll, option) }
                )
            }
        }
    }
}

@Composable
private fun DashboardPoll(
    modifier: Modifier = Modifier,
    poll: Poll,
    onOptionSelected: (PollOption) -> Unit
) {
    Column(
        modifier = modifier.padding(horizontal = AppSpacing.horizontal),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = poll.title,
            modifier = Modifier.fillMaxWidth(),
            style = AppTheme.typography.title
        )

        Column(
            modifier = Modifier.padding(vertical = 5.dp)
        ) {
            // Options are drawn in list order; an empty list leaves only the title and the vote
            // caption.
            poll.options.forEach { option ->
                DashboardPollOption(
                    poll = poll,
                    option = option,
                    onClick = { onOptionSelected(option) }
                )
            }
        }

        // The singular string is chosen only when the count is exactly 1, so 0 and 2 both use the
        // plural form.
        Text(
            text = stringResource(
                if (poll.totalVoteCount == 1) R.string.poll_vote_count_single else R.string.poll_vote_count_multiple,
                poll.totalVoteCount
            ),
            modifier = Modifier.fillMaxWidth().alpha(0.5f),
            textAlign = TextAlign.End,
            style = AppTheme.typography.caption
        )
    }
}

@Composable
fun DashboardPollOption(
    modifier: Modifier = Modifier,
    poll: Poll,
    option: PollOption,
    onClick: () -> Unit
) {
    val animationDuration = 600
    val animationDelay = 200
    // The bar width is a fraction of the row, so `option.percentage` is read as 0..1 (0.25 fills a
    // quarter). It stays at 0 until the poll is voted, then grows to its value over 600 ms after a
    // 200 ms delay.
    val percentage by animateFloatAsState(
        targetValue = if (poll.voted) option.percentage.toFloat() else 0f,
        animationSpec = tween(
            durationMillis = animationDuration,
            delayMillis = animationDelay
        ),
        label = "Option width"
    )

    // A transparent border keeps every option the same size whether it is selected or not.
    val borderColor = if (option.selected) AppTheme.colors.primary else Color.Transparent

    // Modifier order matters here. The border and shadow are drawn outside the clip, while the
    // white background is clipped to the card shape. Tapping is turned off once voted, and
    // `IntrinsicSize.Max` gives the box the Row's height so the bar's `fillMaxHeight` matches the
    // text.
    Box(
        modifier = modifier
            .padding(vertical = 5.dp)
            .border(2.dp, borderColor, AppTheme.shapes.card)
            .drawColoredShadow(
                Color.Black,
                0.07f,
                AppTheme.shapes.cardCornerRadius,
                offsetY = 2.dp,
                shadowRadius = 7.dp
            )
            .clip(AppTheme.shapes.card)
            .background(Color.White)
            .clickable(enabled = !poll.voted, onClick = onClick)
            .fillMaxWidth()
            .height(IntrinsicSize.Max)
    ) {
        // Bar behind the option showing its share of the votes
        Box(
            modifier = Modifier
                .fillMaxWidth(percentage)
                .fillMaxHeight()
                .background(AppTheme.colors.primary.copy(alpha = 0.15f))
        )

        Row(
            modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = option.title,
                modifier = Modifier.weight(1f),
                fontWeight = if (option.selected) FontWeight.Bold else FontWeight.Normal,
                color = if (option.selected) AppTheme.colors.primary else Color.Unspecified
            )

            // The percentage text appears only after voting, in step with the bar. For example, a
            // share of 0.25 is passed to the string as 25.0.
            if (poll.voted) {
                Text(
                    text = stringResource(R.string.poll_option_percentage, option.percentage * 100),
                    fontWeight = if (option.selected) FontWeight.Bold else FontWeight.Normal,
                    color = if (option.selected) AppTheme.colors.primary else Color.Unspecified
                )
            }
        }
    }
}
