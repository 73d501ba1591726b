/*
 * Runs a paged comment list for one LikeCommentItem, loading comments newest first in pages of 20,
 * posting new comments built from the text field and its mentions, deleting comments after a
 * confirm dialog, and searching users for mention suggestions. CommentsScreenView holds the UI
 * state, and onAttach connects its callbacks to this screen's methods. Send and delete each show a
 * loading overlay. On success they adjust ItemCountTracker and refresh through onRefreshPulled; on
 * failure they show an error dialog whose retry repeats the same call. Pending send and delete
 * requests are cancelled in onPause.
 */
package app.comment

import android.os.Handler
import android.os.Looper
import androidx.compose.ui.text.input.TextFieldValue
import app.banner.PagedListRequest
import app.content.Member
import app.core.DialogState
import app.core.ItemCountTracker
import app.core.LikeCommentItem
import app.imagezoom.ImageViewerScreen
import app.member.info.UserProfileScreen
import app.resources.Strings
import app.util.android.StringResolver
import app.util.android.jsonObjectOf
import nl.fentevex.base.screens.base.ActivityAwareScreen.VisibilityState
import nl.fentevex.base.screens.base.PaginatedListScreen
import org.json.JSONArray
import java.net.URLEncoder

/**
 * canDelete is only passed on to the view, which decides whether delete actions are offered.
 */
class CommentsScreen(
    private val likeCommentItem: app.core.LikeCommentItem,
    private val canDelete: Boolean
) : PaginatedListScreen() {
    
    /**
     * Send and delete requests are kept so that onPause can cancel them; mentionSearch is kept so
     * that each new query can cancel the previous search.
     */
    private var sendRequest: LikeCommentJsonRequest? = null
    private var deleteRequest: LikeCommentRequest? = null
    private var mentionSearch: PagedListRequest? = null
    
    /**
     * Built on first access, which happens in onAttach or through listView.
     */
    private val screenState: CommentsScreenView by lazy {
        CommentsScreenView(context, this, canDelete)
    }
    
    /**
     * Runs the delayed mention search on the main thread; onMentionFilter clears every pending
     * callback on it.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    
    init {
        setVisibility2(VisibilityState.GONE)
    }
    
    override fun onAttach() {
        super.onAttach()
        
        screenState.title = StringResolver.resolve(context, Strings.comments)
        
        screenState.onSendMessageClicked = { sendMessage() }
        screenState.onDeleteMessageClicked = { confirmDeleteMessage(it) }
        screenState.onUserImageClicked = { onUserImageClicked(it) }
        screenState.onUserHeaderClicked = { user -> onUserHeaderClicked(user) }
        screenState.onMentionClicked = {
            navigator?.push(app.member.info.UserProfileScreen(it))
        }
        
        screenState.mentionHandler.setOnMentionQuery { onMentionFilter(it) }
    }
    
    /**
     * The overlay turns on only after the user confirms; either callback of deleteComment turns it
     * off again.
     */
    private fun confirmDeleteMessage(comment: Comment) {
        val alert = DialogState()
        alert.title = StringResolver.resolve(context, Strings.deleteCommentTitle)
        alert.text = StringResolver.resolve(context, Strings.deleteCommentText)
        alert.setConfirmButton(StringResolver.resolve(context, Strings.delete)) {
            screenState.setLoadingOverlay(true)
            deleteComment(comment)
        }
        alert.setCancelButton(StringResolver.resolve(context, Strings.cancel)) { }
        
        screenState.alertHandler = alert
    }
    
    private fun onUserImageClicked(user: Member) {
        val imageUrl = user.imageUrl
        if (imageUrl != null) {
            navigator?.push(ImageViewerScreen(imageUrl, false))
        }
    }
    
    private fun onUserHeaderClicked(user: Member) {
        navigator?.push(UserProfileScreen(user))
    }
    
    // debounces the mention search by 500 ms after the last change
    private fun onMentionFilter(filter: String) {
        // Passing a null token removes every pending runnable, so only the last filter typed
        // within 500 ms triggers a search. Cancelling an in-flight search also stops older results
        // from replacing newer ones.
        mainHandler.removeCallbacksAndMessages(null)
        mentionSearch?.cancel()
        mainHandler.postDelayed({ loadMentionSuggestions(filter) }, 500L)
    }
    
    private fun loadMentionSuggestions(input: String) {
        // Empty input sends no filter parameter. Otherwise the text is URL-encoded, so "Ann B"
        // becomes "Ann+B".
        val params = if (input.isNotEmpty()) {
            listOf("filter[fullName][LIKE]" to URLEncoder.encode(input, "utf-8"))
        } else {
            emptyList<Pair<String, String>>()
        }
        
        // On success the suggestion list is cleared and refilled with only the Member items; on
        // failure the previous suggestions stay.
        mentionSearch = app.banner.PagedListRequest(
            requestUrlPath = "userSummaries",
            params = params,
            parseItemFunction = { Member(it) },
            onSuccess = { _, items ->
                screenState.mentions.clear()
                screenState.mentions.addAll((items as List<*>).filterIsInstance<Member>())
            },
            onFailure = { _, _ -> }
        )
    }
    
    fun sendMessage() {
        val input = screenState.newCommentValue.text
        
        if (input.isBlank()) return
        screenState.setLoadingOverlay(true)
        
        val jsonArray = JSONArray()
        
        var start = 0
        screenState.mentionHandler.getMentions().forEach { alt ->
            if (start < alt.getSelection().first) {
                jsonArray.put(jsonObjectOf("type" to "text", "text" to input.substring(start, alt.getSelection().first)))
            }
            jsonArray.put(jsonObjectOf(
                "type" to "mention",
                "userId" to (alt.option as Member).id,
                "text" to input.substring(alt.getSelection())
            ))
            start = alt.getSelection().last + 1
        }
        
        //grab the last bit of the string
        if (start <= input.lastIndex) {
            jsonArray.put(jsonObjectOf("type" to "text", "text" to input.substring(start, input.length)))
        }
        
        sendComment(jsonArray)
    }
    
    /**
     * Retry passes the same JSONArray, so the text field can change without altering what is
     * resent.
     */
    fun sendComment(commentToSend: JSONArray) {
        
        sendRequest = LikeCommentJsonRequest(
                likeCommentItem,
                commentToSend,
                {
                    screenState.setLoadingOverlay(false)
                    
                    // The count and text are updated only after the server accepts the comment,
                    // and then the list reloads to show it.
                    ItemCountTracker.increment(likeCommentItem)
                    
                    resetNewComment()
                    
                    onRefreshPulled()
                },
                {
                    screenState.setLoadingOverlay(false)
                    // Refreshing is also stopped, because a retry can follow a failed refresh.
                    screenState.setRefreshing(false)
                    
                    var alert = DialogState()
                    alert.title = StringResolver.resolve(context, Strings.errorTitle)
                    alert.text = StringResolver.resolve(context, Strings.errorText)
                    alert.setConfirmButton(StringResolver.resolve(context, Strings.retry)) { sendComment(commentToSend) }
                    alert.setCancelButton(StringResolver.resolve(context, Strings.cancel)) { }
                    
                    screenState.alertHandler = alert
                }
        )
    }
    
    private fun deleteComment(comment: Comment) {
        deleteRequest = LikeCommentRequest(
                comment,
                likeCommentItem,
                {
                    screenState.setLoadingOverlay(false)
                    
                    // The count decreases only on confirmed deletion, and the reload removes the
                    // comment from the list.
                    ItemCountTracker.decrement(likeCommentItem)
                    
                    onRefreshPulled()
                },
                {
                    screenState.setLoadingOverlay(false)
                    screenState.setRefreshing(false)
            
                    var alert = DialogState()
                    alert.title = StringResolver.resolve(context, Strings.errorTitle)
                    alert.text = StringResolver.resolve(context, Strings.errorText)
                    alert.setConfirmButton(StringResolver.resolve(context, Strings.retry)) { deleteComment(comment) }
                    alert.setCancelButton(StringResolver.resolve(context, Strings.cancel)) { }
            
                    screenState.alertHandler = alert
                }
        )
    }
    
    /**
     * "-date" sorts by date in descending order. After a reload from the start, the view scrolls
     * to the first item so the newest comment is visible.
     */
    override fun reload(fromStart: Boolean) {
        super.reload(fromStart)
        
        setPager(
                PagedListRequest(
                        pageSize = 20,
                        pageNumber = getPage(),
                        requestUrlPath = likeCommentItem.commentsUrl,
                        params = listOf("sort" to "-date"),
                        parseItemFunction = { Comment(it) },
                        onSuccess = { _, items ->
                            onItemsLoaded(fromStart, items as List<*>)
                            if(fromStart) screenState.scrollToIndex = 0
                        },
                        onFailure = { _, _ -> showErrorAlert(fromStart) }
                )
        )
    }
    
    override fun onItemClicked(item: Any?) {
        // Items are Comments, so the profile opens by the comment author's id and not with a full
        // Member.
        navigator?.push(UserProfileScreen((item as Comment).user.id))
    }
    
    override val listView: CommentsScreenView get() = screenState
    
    private fun resetNewComment() {
        // Replacing the value also resets the cursor and selection.
        screenState.newCommentValue = TextFieldValue("")
    }
    
    /**
     * Cancelling before super.onPause keeps a late callback from touching the overlay or opening
     * dialogs while paused.
     */
    override fun onPause() {
        sendRequest?.cancel()
        deleteRequest?.cancel()
        super.onPause()
    }
    
}
