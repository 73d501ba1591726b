/*
 * Renders a post's engagement bar in two rows separated by a divider. The top row shows the like
 * count and a comment count with singular or plural wording. The bottom row holds Like and Comment
 * action buttons. Taps go straight to the caller's callbacks, and the only state kept here is a
 * busy flag that blocks repeat like taps. For the like action, the caller receives a completion
 * lambda and must call it when its work ends, or the Like button stays dimmed and ignores taps.
 * Both comment targets call the same onCommentClicked and differ only by its Boolean argument.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.R
import app.theme.AppTheme

/**
 * Counts and liked state arrive as plain parameters, so tapping Like changes nothing shown here
 * until the caller recomposes with new likes or liked values.
 */
@Composable
fun LikeAndCommentSummary(
    modifier: Modifier,
    likes: Int,
    comments: Int,
    liked: Boolean,
    onLikeClicked: ((() -> Unit) -> Unit),
    onLikesClicked: (() -> Unit),
    onCommentClicked: ((Boolean) -> Unit)
) {
    // Set while a like request is running; the callback handed to onLikeClicked clears it again.
    val jsInjectSuggestion = remember { mutableStateOf<Boolean>(false) }
    // The theme values are read once per composition and shared by all four clickable areas below.
    val colors = AppTheme.colors
    val shapes = AppTheme.shapes
    val typography = AppTheme.typography
    Column(modifier = modifier) {
        // The top row holds the summary counts, and tapping its left part opens the likes list
        // through onLikesClicked.
        Row(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier
                    .clip(shapes.small)
                    .clickable(onClick = onLikesClicked)
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_like_filled),
                    contentDescription = null,
                    modifier = Modifier.size(17.dp),
                    colorFilter = ColorFilter.tint(colors.onBackground)
                )
                Spacer(modifier = Modifier.width(5.dp))
                Box(contentAlignment = Alignment.Center) {
                    Text(text = likes.toString(), textAlign = TextAlign.Center, style = typography.body)
                }
            }
            // The weighted spacer takes all leftover width, pushing the comment count to the right
            // edge, and the spacer in the bottom row works the same way.
            Spacer(modifier = Modifier.weight(1f))
            Row(
                modifier = Modifier
                    .clip(shapes.small)
                    .clickable { onCommentClicked(false) }
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_comment),
                    contentDescription = null,
                    modifier = Modifier.size(17.dp),
                    colorFilter = ColorFilter.tint(colors.onBackground)
                )
                Spacer(modifier = Modifier.width(5.dp))
                Box(contentAlignment = Alignment.Center) {
                    // Only exactly 1 uses the singular string, so 0 and 2 both take
                    // comment_count_other, for example comments = 0 gives the plural form with 0.
                    Text(
                        text = if (comments == 1) stringResource(
                            R.string.comment_count_one,
                            comments
                        ) else stringResource(R.string.comment_count_other, comments),
                        style = typography.body
                    )
                }
            }
        }

        Divider(color = colors.divider)

        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The alpha below reads the same busy flag, so a pending like shows the button at 0.6
            // opacity until the completion lambda clears it.
            Row(
                modifier = Modifier
                    .clip(shapes.small)
                    .clickable {
                        // The first tap sets the flag to true and calls onLikeClicked once, and
                        // any tap before the lambda runs sees true and does nothing. If the caller
                        // never calls the lambda, the button stays locked until this composable
                        // leaves composition and the remembered state is dropped.
                        if (!jsInjectSuggestion.value) {
                            jsInjectSuggestion.value = true
                            onLikeClicked {
                                jsInjectSuggestion.value = false
                            }
                        }
                    }
                    .alpha(if (jsInjectSuggestion.value) 0.6f else 1f)
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Icon, tint, label weight and label color all switch on liked together, so liked
                // = true gives the filled icon, the primary color and a bold label.
                Image(
                    painter = painterResource(if (liked) R.drawable.ic_like_filled else R.drawable.ic_like_outline),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    colorFilter = ColorFilter.tint(if (liked) colors.primary else colors.onSurfaceVariant)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = stringResource(R.string.like),
                        style = typography.label.copy(
                            fontSize = 14.sp,
                            fontWeight = if (liked) FontWeight.Bold else FontWeight.Normal
                        ),
                        color = if (liked) colors.primary else colors.onSurfaceVariant
                    )
                }
            }
            Spacer(modifier = Modifier.weight(1f))
            // Passing true here, against false from the count in the top row, lets the caller tell
            // the action button apart from the count.
            Row(
                modifier = Modifier
                    .clip(shapes.small)
                    .clickable { onCommentClicked(true) }
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_comment),
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Box(contentAlignment = Alignment.Center) {
                    Text(
                        text = stringResource(R.string.comment),
                        style = typography.label.copy(fontSize = 14.sp, fontWeight = FontWeight.Normal)
                    )
                }
            }
        }

    }
}
