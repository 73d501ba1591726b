/*
 * Draws each like as a white full-width row with the liker's name, subtitle and image, and passes
 * taps to onItemClicked. Every row except the last ends in an indented divider. The last row gets
 * a bottom shadow instead, so the list closes with a shadowed edge rather than a line.
 */
package likes

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.lifecycle.LifecycleOwner
import app.compose.ImageTextSubtitleCell
import app.util.ShadowGravity
import app.util.shadowWithGravity
import app.core.AppSpacing
import app.theme.AppTheme
import app.util.conditional
import nl.fentevex.base.screens.base.BaseListScreenView

class LikesScreenView(context: Context, lifecycleOwner: LifecycleOwner) : BaseListScreenView(context, lifecycleOwner){


    @Composable
    override fun renderCell(index: Int) {
        // The list is read from the base view, and the cast throws if an entry is not a LikeItem.
        val item = items[index] as LikeItem
        // With a single item, index 0 is also the last, so that row gets the shadow and no
        // divider.
        val isLastIndex = index == items.lastIndex

        Column(modifier = Modifier
            .fillMaxWidth()
            .conditional(isLastIndex){ shadowWithGravity( ShadowGravity.BOTTOM) }
            .background(Color.White)
        ){

            ImageTextSubtitleCell(
                title = item.user.fullName,
                subtitle = item.user.subtitle,
                image = item.user.imageUrl,
                onClick = {
                    onItemClicked(item)
                }
            )


            if(!isLastIndex){
                Divider(
                    color = AppTheme.colors.divider,
                    startIndent = AppSpacing.dividerIndent
                )
            }
        }
    }
}
