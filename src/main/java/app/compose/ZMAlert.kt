/*
 * Builds modal alert dialogs in Compose, in three layers. ZMAlertContent draws a themed dialog
 * surface with caller-supplied content above a full-width primary button and an optional
 * underlined text action. ZMAlertDialog fills that content slot with a title and a message, and
 * makes URL-annotated spans of the message tappable. ZMAlertForHandler maps one DialogState onto
 * ZMAlertDialog, so that single object supplies the texts, callbacks and window properties.
 * Nothing here holds state: every tap goes to the caller's lambdas, and the dialog stays up until
 * the caller stops composing it.
 */
package app.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.ClickableText
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.material.contentColorFor
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.core.DialogState
import app.theme.AppTheme
import app.util.openUrl

/**
 * The view slot is drawn first with no padding of its own, so content must pad itself, while the
 * buttons sit in a column padded 20dp on the sides and bottom. Neither button closes the dialog;
 * closing is left to the callbacks.
 */
@Composable
fun ZMAlertContent(
    view: @Composable () -> Unit,
    positiveButton: String,
    onPositiveClick: () -> Unit = {},
    negativeButton: String? = null,
    onNegativeClick: () -> Unit = {},
    onDismissRequest: () -> Unit = { },
    properties: DialogProperties = DialogProperties(),
    destructive: Boolean = false,
) {
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = properties
    ) {
        Surface(
            modifier = Modifier,
            shape = AppTheme.shapes.medium,
            color = AppTheme.colors.background,
            contentColor = contentColorFor(AppTheme.colors.background)
        ) {
            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.Start,
            ) {
                view()
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp)
                        .padding(bottom = 20.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    ZMButton(
                        onClick = onPositiveClick,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // With destructive set, the label takes the theme's error colour.
                        // Otherwise Color.Unspecified lets Text fall back to the button style and
                        // content colour.
                        Text(
                            text = positiveButton,
                            color = if (destructive) AppTheme.colors.error else Color.Unspecified,
                            style = AppTheme.typography.button
                        )
                    }
                    // A null or empty negativeButton hides both the secondary action and its 10dp
                    // spacer, so passing "" is the same as leaving it out.
                    if (!negativeButton.isNullOrEmpty()) {
                        Spacer(modifier = Modifier.height(10.dp))
                        // Because clickable comes before padding in the chain, the 6dp padding
                        // lies inside the tap area. This makes the dimmed text a slightly larger
                        // target.
                        Text(
                            text = negativeButton,
                            modifier = Modifier
                                .fillMaxWidth()
                                .alpha(0.6f)
                                .clickable {
                                    onNegativeClick()
                                }
                                .padding(6.dp),
                            textDecoration = TextDecoration.Underline,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }
}

/**
 * An empty title drops the heading and its spacer. When annotatedMessage is non-null it is shown
 * instead, and text is ignored.
 */
@Composable
fun ZMAlertDialog(
    title: String,
    text: String,
    annotatedMessage: AnnotatedString? = null,
    positiveButton: String,
    onPositiveClick: () -> Unit = {},
    negativeButton: String? = null,
    onNegativeClick: () -> Unit = {},
    onDismissRequest: () -> Unit = { },
    properties: DialogProperties = DialogProperties(),
    destructive: Boolean = false,
) {
    ZMAlertContent(
        view = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
                ) {
                if (title.isNotEmpty()) {
                    Text(
                        text = title,
                        color = AppTheme.colors.onBackground,
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography.h6
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                }
                if (annotatedMessage != null) {
                    // The handler is read here in composable scope, since the onClick lambda below
                    // runs outside composition and cannot read a composition local.
                    val uriHandler = LocalUriHandler.current
                    // onClick gets the tapped character offset. Asking for "URL" annotations over
                    // the range offset..offset returns those covering that character, and only the
                    // first one's item is opened. For example, a tap on character 12 of a span
                    // tagged over 10..20 opens that span's URL, while a tap outside any URL span
                    // does nothing.
                    ClickableText(
                        text = annotatedMessage,
                        style = AppTheme.typography.body1.copy(
                            color = AppTheme.colors.onBackground,
                            textAlign = TextAlign.Center
                        ),
                        onClick = { offset ->
                            val annotations = annotatedMessage.getStringAnnotations("URL", offset, offset)
                            annotations.firstOrNull()?.let { annotation ->
                                uriHandler.openUrl(annotation.item)
                            }
                        }
                    )
                } else {
                    Text(
                        text = text,
                        color = AppTheme.colors.onBackground,
                        textAlign = TextAlign.Center,
                        style = AppTheme.typography.body1
                    )
                }
            }
        },
        positiveButton = positiveButton,
        onPositiveClick = onPositiveClick,
        negativeButton = negativeButton,
        onNegativeClick = onNegativeClick,
        onDismissRequest = onDismissRequest,
        properties = properties,
        destructive = destructive,
    )
}

/**
 * Confirm and cancel are passed as bound method references, so each tap calls them on this same
 * DialogState. onDismiss is passed as a property value. The handler's icon property feeds
 * annotatedMessage, so a non-null icon replaces text in the message.
 */
@Composable
fun ZMAlertForHandler(alertHandler: DialogState) {
    ZMAlertDialog(
        title = alertHandler.title,
        text = alertHandler.text,
        annotatedMessage = alertHandler.icon,
        positiveButton = alertHandler.confirmButtonText,
        onPositiveClick = alertHandler::onConfirm,
        negativeButton = alertHandler.cancelButtonText,
        onNegativeClick = alertHandler::onCancel,
        onDismissRequest = alertHandler.onDismiss,
        properties = alertHandler.windowProperties,
        destructive = alertHandler.isDestructive,
    )
}
