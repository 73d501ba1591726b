/*
 * Builds Compose list rows from slot pieces: a row container with optional leading and trailing
 * slots around a main slot, ready-made fillers (tinted checkmark and chevron icons, a remote
 * image, title and subtitle text columns), and a wrapper that adds shadows and a divider. The row
 * container gives its trailing slot a chevron by default, but only when a click handler is
 * supplied. Both text columns remember the title's laid-out line count and read it when sizing the
 * subtitle, so the two texts share a line budget. The only values shared across calls are read
 * from AppTheme and AppSpacing.
 */
package app.compose

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import app.core.AppSpacing
import app.theme.AppTheme
import app.util.conditional
import app.util.shadowWithGravity
import app.util.ShadowGravity
import app.util.applyOptions
import app.resources.IconIds
import androidx.compose.foundation.shape.CircleShape

/**
 * Cell for a list item
 *
 * @param modifier pass a modifier which does not alter the size or width of the component
 * @param onClick is the action which will be performed when cell is clicked
 * @param topContent is the composable function which will replace the topContent
 * @param middleContent is the composable function which will replace the middleContent
 * @param bottomContent is the composable function which will replace the bottomContent
 * @param horizontalPadding controls horizontal padding which exisists in the cell
 * @param verticalPadding controls vertical padding which exisists in the cell
 */
@Composable
fun DefaultListCell(
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    topContent: (@Composable RowScope.() -> Unit)?,
    middleContent: @Composable RowScope.() -> Unit,
    bottomContent: (@Composable RowScope.() -> Unit)? = if (onClick != null) {
        { DefaultListCellChevron() }
    } else {
        // Default parameter values may read earlier parameters, so a clickable cell gets a chevron
        // unless the caller passes bottomContent; passing null explicitly removes it even when
        // onClick is set.
        null
    },
    horizontalPadding: Dp = AppSpacing.horizontal(),
    verticalPadding: Dp = 7.dp
) {
    // Without onClick, a plain Modifier is used, so the row gets no click handling or ripple.
    val clickActionModifier = onClick?.let { Modifier.clickable(onClick = it) } ?: Modifier
    // Clickable comes before padding in the chain, so the touch area includes the padding, not
    // just the content.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .then(clickActionModifier)
            .padding(horizontal = horizontalPadding, vertical = verticalPadding),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The 15 dp spacer is added only with topContent, so a row without it has no leading gap.
        topContent?.let {
            it.invoke(this)
            Spacer(modifier = Modifier.width(15.dp))
        }

        // The slot receives the RowScope, so the caller can use weight to take the remaining
        // width; nothing here imposes that.
        middleContent(this)

        // The 10 dp gap goes before the trailing content and only exists when that content does.
        bottomContent?.let {
            Spacer(modifier = Modifier.width(10.dp))
            it.invoke(this)
        }
    }
}

/**
 * Default list cell checkmark
 */
@Composable
fun DefaultListCellCheckmark(
    modifier: Modifier = Modifier,
) {
    // The null content description leaves the icon without a label for accessibility services.
    Image(
        painter = painterResource(id = IconIds.checkmark),
        contentDescription = null,
        modifier = modifier,
        colorFilter = ColorFilter.tint(color = AppTheme.colors.primary)
    )
}

/**
 * Default list cell chevron
 */
@Composable
fun DefaultListCellChevron(
    modifier: Modifier = Modifier,
) {
    Image(
        painter = painterResource(id = IconIds.chevron),
        contentDescription = null,
        modifier = modifier,
        colorFilter = ColorFilter.tint(color = AppTheme.colors.primary)
    )
}

/**
 * Default list cell image
 */
@Composable
fun DefaultListCellImage(
    modifier: Modifier = Modifier,
    imageUrl : String?,
    circular : Boolean = false
) {
    // The image request builder needs a Context, so it is read from the composition.
    val context = LocalContext.current
    // The caller's modifier comes first, so a size it sets constrains the fixed 66 dp size. Crop
    // fills the clipped box, which is a circle or the theme's medium shape.
    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(imageUrl)
            .applyOptions(AppTheme.images.placeholder)
            .build(),
        contentDescription = null,
        modifier = modifier
            .size(66.dp)
            .clip(if (circular) CircleShape else AppTheme.shapes.medium),
        contentScale = ContentScale.Crop
    )
}

/**
 * Default list cell title and subtitle
 */
@Composable
fun DefaultListCellTitleSubtitle(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String? = null,
) {
    // Despite its name, this holds the title's line count. It starts at 0, so the first pass gives
    // the subtitle 2 lines; if the title then lays out on 2 lines, the state change recomposes and
    // the subtitle drops to 1, keeping the total at 3 lines.
    var subtitleLines by remember { mutableStateOf(0) }
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = title,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            onTextLayout = { subtitleLines = it.lineCount },
            style = AppTheme.typography.titleMedium
        )
        // Both a null and an empty subtitle skip the text and its spacer.
        if (!subtitle.isNullOrEmpty()) {
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                text = subtitle,
                color = AppTheme.colors.textSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (subtitleLines >= 2) 1 else 2,
                style = AppTheme.typography.bodyMedium
            )
        }
    }
}

/**
 * Default list cell title, subtitle and labels
 */
@Composable
fun DefaultListCellTitleSubtitleLabel(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String? = null,
    label: (@Composable ColumnScope.() -> Unit)?
) {
    // Holds the title's line count, read when sizing the subtitle, as in the plain title and
    // subtitle version.
    var subtitleLines by remember { mutableStateOf(0) }
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.Start
    ) {
        // With a label the title is capped at 1 line, so the stored count never reaches 2 and the
        // subtitle always gets 2 lines; without a label the 2 plus 1 trade-off applies.
        Text(
            text = title,
            overflow = TextOverflow.Ellipsis,
            maxLines = if (label == null) 2 else 1,
            onTextLayout = { subtitleLines = it.lineCount },
            style = AppTheme.typography.titleMedium
        )
        if (!subtitle.isNullOrEmpty()) {
            Spacer(modifier = Modifier.height(5.dp))
            Text(
                text = subtitle,
                color = AppTheme.colors.textSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (subtitleLines >= 2) 1 else 2,
                style = AppTheme.typography.bodyMedium
            )
        }
        // The spacer and label appear only when a label is given; the label receives this
        // ColumnScope.
        label?.let {
            Spacer(modifier = Modifier.height(5.dp))
            label.invoke(this)
        }
    }
}

/**
 * List Cell composable with TitleSubtitleLabel
 */
@Composable
fun ListCellTitleSubtitleAdminLabel(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String? = null,
    isAdmin: Boolean
) {
    // A label is passed only when isAdmin is true; otherwise the title can use 2 lines.
    DefaultListCellTitleSubtitleLabel(
        modifier = modifier,
        title = title,
        subtitle = subtitle,
        label = if (isAdmin) ListCellComposables.cellLambda2 else null
    )
}

/**
 * List Cell composable
 */
@Composable
fun ListCellWithDivider(
    modifier: Modifier = Modifier,
    fullBleed: Boolean = false,
    bottomAlign: Boolean,
    topAlign: Boolean,
    content: @Composable () -> Unit,
) {
    // Shadows are requested through conditional for bottomAlign and topAlign independently, so
    // both can be present together.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .conditional(condition = bottomAlign) {
                shadowWithGravity(ShadowGravity.BOTTOM)
            }
            .conditional(condition = topAlign) {
                shadowWithGravity(ShadowGravity.TOP)
            }
            .background(color = Color.White)
    ) {
        content()
        // A bottom-aligned cell gets no divider. Otherwise the divider starts at the horizontal
        // spacing, or at 0 dp when fullBleed is true.
        if (!bottomAlign) {
            Divider(
                color = AppTheme.colors.divider,
                startIndent = if (!fullBleed) AppSpacing.horizontal() else 0.dp
            )
        }
    }
}
