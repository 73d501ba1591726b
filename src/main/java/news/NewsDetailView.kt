/*
 * Extends the text page screen with an app-bar delete button shown only to admins and only outside
 * the LUSTRUM app part. Pressing it calls onDeleteButtonClicked, which the controller sets. Likes
 * and comments are enabled from the app config at construction.
 */
package news

import android.content.Context
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.lifecycle.LifecycleOwner
import app.core.AppConfig
import app.core.AppPart
import app.session.UserSession
import nl.fentevex.textpage.TextPageScreenView

class NewsDetailView(
    context: Context,
    lifecycleOwner: LifecycleOwner
) : TextPageScreenView(
    context = context,
    lifecycleOwner = lifecycleOwner,
    enableLikesAndComments = AppConfig.partSettings.likesAndCommentsEnabled
) {

    var onDeleteButtonClicked: () -> Unit = {}

    @Composable
    override fun renderAppBarActions() {
        val user = UserSession.user
        val isAdmin = user?.adminInfo?.isAdmin() == true
        if (isAdmin && AppPart.current != AppPart.LUSTRUM) {
            IconButton(
                onClick = { onDeleteButtonClicked() },
                content = NewsDetailSingletons.detailLambda
            )
        }
    }
}
