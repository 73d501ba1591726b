/*
 * Builds a full-screen Compose view for a new match: a headline, two overlapping circular profile
 * images, a badge below them, and two buttons at the bottom. The whole UI is set once in init from
 * the ralteRixMatch passed to the constructor. Each button calls one of the two callback
 * properties, and the host assigns those properties.
 */
package ralterix.match

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.ButtonDefaults
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.R
import app.compose.ZMButton
import app.compose.icon
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import app.core.AppSpacing
import app.util.applyOptions
import coil.compose.AsyncImage
import coil.request.ImageRequest
import nl.fentevex.base.screens.base.ComposeScreenView

class RalteRixMatchScreenView(context: Context, lifecycleOwner: LifecycleOwner, ralteRixMatch: RalteRixMatch) : ComposeScreenView(context,lifecycleOwner) {

    /**
     * Both callbacks default to doing nothing. The button lambdas read them through this@ at click
     * time, so assigning them after construction still takes effect.
     */
    var onBackButtonClicked: () -> Unit = { }
    var onGoToMatchesButtonClicked:()->Unit = {  }

    /**
     * Passed to size(), so each image is 150dp wide and 150dp tall.
     */
    private val imageHeight = 150.dp

    init {
        // MATCH_PARENT in both directions lets the ComposeView fill its parent, so the weighted
        // column below can push the buttons to the bottom.
        this.composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.MarginLayoutParams.MATCH_PARENT,
            ViewGroup.MarginLayoutParams.MATCH_PARENT
        )

        this.setupView(this.composeView)
        this.composeView.setContent {

            AppThemeForSystem {
                // The headline and both button labels take primary as their default color. The
                // outlined button's border and text read it back through
                // LocalContentColor.current.
                CompositionLocalProvider(LocalContentColor provides AppTheme.colors.primary) {
                    Column(modifier = Modifier
                        .background(AppTheme.colors.background)
                        .systemBarsPadding()
                    ) {

                        // weight(1f) gives this column all the height the button column leaves
                        // over, so the match content sits centered above buttons pinned to the
                        // bottom.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Text(
                                text = stringResource(R.string.dating_swipe_match_title),
                                style = AppTheme.typography.headline
                            )

                            // Both profile circles overlap, shifted apart, with the match badge below them
                            Box(contentAlignment = Alignment.Center) {
                                // Each circle box is 170dp wide: 150dp of image plus 10dp padding
                                // on each side. An end padding of 120dp makes the composable 290dp
                                // wide, and Box centers it, so the circle sits 60dp left of
                                // center. The next line puts the other circle 60dp right. Their
                                // centers end up 120dp apart, so the circles overlap by 50dp. A
                                // null me, other or imageUrl passes "" to the image request.
                                ProfileCircleImage(modifier = Modifier.padding(end = 120.dp),image = ralteRixMatch.me?.imageUrl ?: "")
                                ProfileCircleImage(modifier = Modifier.padding(start = 120.dp),image = ralteRixMatch.other?.imageUrl ?: "")

                                // The 150dp top padding makes this composable 230dp tall, and Box
                                // centers it. The 80dp badge therefore sits 75dp below the
                                // circles' center, overlapping their lower edge, since their
                                // radius is 85dp.
                                Box(
                                    modifier = Modifier
                                        .padding(top = 150.dp)
                                        .background(AppTheme.colors.primary, CircleShape)
                                        .size(80.dp),
                                    contentAlignment = Alignment.Center
                                ) {
                                    icon(
                                        iconRes = R.drawable.ic_match,
                                        tint = AppTheme.colors.onSurface
                                    )
                                }
                            }
                        }

                        Column(
                            modifier = Modifier.padding(
                                horizontal = AppSpacing.screenHorizontal,
                                vertical = AppSpacing.screenVertical,
                            ),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            ZMButton(
                                onClick = {
                                    this@RalteRixMatchScreenView.onGoToMatchesButtonClicked()
                                },
                                modifier = Modifier.fillMaxWidth()
                            ) {
                                Text("Go to matches")
                            }


                            // The transparent background and a 1dp border in the current content
                            // color make this an outlined secondary button, next to the filled one
                            // above.
                            ZMButton(
                                onClick = {
                                    this@RalteRixMatchScreenView.onBackButtonClicked()
                                },
                                modifier = Modifier.fillMaxWidth(),
                                border = BorderStroke(
                                    width = 1.dp,
                                    color = LocalContentColor.current
                                ),
                                colors = ButtonDefaults.outlinedButtonColors(
                                    backgroundColor = Color.Transparent,
                                    contentColor = LocalContentColor.current
                                )
                            ) {
                                Text("Keep swiping")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one circular image inside a 10dp ring in the screen background color. The border is
     * added after the caller's modifier, so it wraps only the 170dp circle and not the caller's
     * padding. Because the second circle is drawn later, its ring covers the edge of the first and
     * looks like a gap. ContentScale.Crop fills the square before clipping, so no empty bands show
     * inside the circle.
     */
    @Composable
    fun ProfileCircleImage(
        modifier: Modifier = Modifier,
        image: String
    ){
        Box(modifier = modifier
            .border(10.dp, color = AppTheme.colors.background, shape = CircleShape)
        ) {
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(image)
                    .applyOptions(AppTheme.images.placeholder)
                    .build(),
                contentDescription = null,
                modifier = Modifier
                    .padding(10.dp)
                    .clip(CircleShape)
                    .size(imageHeight),
                contentScale = ContentScale.Crop
            )
        }
    }
}
