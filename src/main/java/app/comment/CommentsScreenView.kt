/*
 * Renders a comment thread on top of BaseListScreenView: renderContent stacks the base class's
 * swipe-refresh list, a mention suggestion list and an input bar, and renderCell draws each row
 * from the inherited items. One MutableState of TextFieldValue is shared by the public
 * newCommentValue property and by MentionHandler, so text typed in the field and text set from
 * outside land in the same place. The view performs no actions itself: every tap is reported
 * through one of the callback vars, which the owner assigns after construction.
 */
package app.comment

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.content.Member
import app.mention.MentionHandler
import app.resources.IconIds
import app.resources.Strings
import app.theme.AppTheme
import app.util.applyOptions
import app.util.formatRelativeDate
import coil.compose.AsyncImage
import coil.request.ImageRequest
import nl.fentevex.base.screens.base.BaseListScreenView

/**
 * The comments of one item, newest first, with an input bar at the bottom. Typing '@' starts a
 * mention: the screen fills [mentions] with matching users, and picking one inserts it through
 * [mentionHandler].
 *
 * @param focusInput whether the input field takes focus (and so opens the keyboard) when shown
 */
class CommentsScreenView(
    context: Context,
    lifecycleOwner: LifecycleOwner,
    private val focusInput: Boolean,
) : BaseListScreenView(context, lifecycleOwner) {

    /**
     * Each callback starts as a no-op, so a tap before the owner assigns one is dropped silently.
     */
    var onSendMessageClicked: () -> Unit = {}
    var onDeleteMessageClicked: (Comment) -> Unit = {}
    var onUserImageClicked: (Member) -> Unit = {}
    var onUserHeaderClicked: (Member) -> Unit = {}
    var onMentionClicked: (userId: String) -> Unit = {}

    /**
     * This is the single source of the typed text. mentionHandler is built on this same state
     * object, so there is no second copy to keep in step.
     */
    private val newCommentState: MutableState<TextFieldValue> = mutableStateOf(TextFieldValue(""))

    /**
     * The text being typed. Setting it from outside (e.g. clearing it after sending) also drops
     * the mentions it held, through HandleProgrammaticallyTextChange.
     */
    var newCommentValue: TextFieldValue
        get() = newCommentState.value
        set(value) {
            newCommentState.value = value
        }

    /**
     * The handler gets the state object itself rather than its value, so it reads and writes the
     * live text. In renderInput it also supplies the field's shown value, its edit handler and its
     * visual transformation.
     */
    val mentionHandler = MentionHandler(newCommentState)

    /**
     * Users matching the current @query.
     */
    val mentions = mutableStateListOf<Member>()

    @Composable
    override fun renderContent() {
        Column(modifier = Modifier.fillMaxSize()) {
            // weight(1f) gives the list all the height that the suggestions and the input bar
            // leave, which keeps those two pinned to the bottom.
            Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                renderSwipeRefreshAndList()
            }
            renderMentionSuggestions()
            renderInput()
        }
    }

    @Composable
    override fun renderCell(index: Int) {
        // Every entry of the inherited items is cast to Comment, and an entry of any other type
        // fails this cast.
        val comment = items[index] as Comment
        val user = comment.user
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.surface)
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp),
            ) {
                // The avatar and the name are separate tap targets, reported through
                // onUserImageClicked and onUserHeaderClicked, both with the comment's user.
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current)
                        .data(user.imageUrl)
                        .applyOptions(AppTheme.images.avatarPlaceholder)
                        .build(),
                    contentDescription = null,
                    modifier = Modifier
                        .size(40.dp)
                        .clip(RoundedCornerShape(3.dp))
                        .clickable { onUserImageClicked(user) },
                    contentScale = ContentScale.Crop,
                )
                Spacer(modifier = Modifier.width(12.dp))
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = user.fullName,
                        modifier = Modifier.clickable { onUserHeaderClicked(user) },
                        color = AppTheme.colors.text,
                        style = AppTheme.typography.body,
                    )
                    Text(
                        text = comment.createdDate.formatRelativeDate(),
                        color = AppTheme.colors.subtitle,
                        style = AppTheme.typography.caption,
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // A comment whose text is null renders as an empty string.
                    renderCommentText(comment.text.orEmpty())
                }
                // The delete icon appears only when canDelete is true, and a tap passes the whole
                // comment to onDeleteMessageClicked.
                if (comment.canDelete) {
                    Spacer(modifier = Modifier.width(8.dp))
                    Image(
                        painter = painterResource(IconIds.ic_delete),
                        contentDescription = stringResource(Strings.delete),
                        modifier = Modifier
                            .size(24.dp)
                            .alpha(0.7f)
                            .clickable { onDeleteMessageClicked(comment) },
                    )
                }
            }
            Divider(color = AppTheme.colors.divider)
        }
    }

    /**
     * Renders the comment's HTML; a <mention data-user-id="..."> element becomes a link that
     * reports the user id through onMentionClicked.
     */
    @Composable
    private fun renderCommentText(html: String) {
        // Keyed on html, so parsing runs once per distinct text instead of on every recomposition.
        // The listener wraps onMentionClicked in a lambda, so the var's value at tap time is
        // called, even if it was reassigned after parsing.
        val renderer = remember(html) {
            MentionRenderer(onMentionClickListener = { onMentionClicked(it) }).apply { parseHtml(html) }
        }
        val text = renderer.annotatedResult
        ClickableText(
            text = text,
            style = AppTheme.typography.body.copy(color = AppTheme.colors.text),
            onClick = { offset ->
                text.getStringAnnotations("clickableLink", offset, offset).firstOrNull()?.let {
                    renderer.linkRegistry[it.item]?.closure?.invoke()
                }
            },
        )
    }

    @Composable
    private fun renderMentionSuggestions() {
        // Nothing is drawn unless a mention is in progress and there is at least one match.
        if (!mentionHandler.isMentionActive() || mentions.isEmpty()) return
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.surface)
        ) {
            Divider(color = AppTheme.colors.divider)
            mentions.forEach { user ->
                Text(
                    text = user.fullName,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The mention is inserted first and the list is cleared after, so the
                            // suggestions hide right after a pick and stay hidden until mentions
                            // is filled again.
                            mentionHandler.insertMention(user)
                            mentions.clear()
                        }
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    color = AppTheme.colors.text,
                    style = AppTheme.typography.body,
                )
            }
        }
    }

    @Composable
    private fun renderInput() {
        // Keeps the stored mentions in line when the text was replaced from outside.
        mentionHandler.HandleProgrammaticallyTextChange()

        // Remembered so the same requester stays attached to the field across recompositions.
        val focusRequester = remember { FocusRequester() }
        if (focusInput) {
            // LaunchedEffect(Unit) runs once when this enters composition, so focus is requested
            // on first show only, not after each recomposition.
            LaunchedEffect(Unit) { focusRequester.requestFocus() }
        }

        // navigationBarsPadding and imePadding keep the bar above the system navigation bar and
        // the on-screen keyboard.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppTheme.colors.surface)
                .navigationBarsPadding()
                .imePadding()
        ) {
            Divider(color = AppTheme.colors.divider)
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The field reads and writes through mentionHandler rather than newCommentState
                // directly. mentionTransformation changes only how the text is drawn, not the
                // stored value.
                TextField(
                    value = mentionHandler.getTextFieldValue(),
                    onValueChange = { mentionHandler.updateTextFieldValue(newTextFieldValue = it) },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(focusRequester),
                    placeholder = { Text(stringResource(Strings.comment)) },
                    visualTransformation = mentionHandler.mentionTransformation,
                    colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                    ),
                )
                // The button is enabled only when the text holds a non-whitespace character, so "
                // " keeps it disabled. A click only notifies onSendMessageClicked.
                IconButton(
                    onClick = { onSendMessageClicked() },
                    enabled = newCommentValue.text.isNotBlank(),
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.Send,
                        contentDescription = stringResource(Strings.comment),
                        tint = AppTheme.colors.primary,
                    )
                }
            }
        }
    }
}
