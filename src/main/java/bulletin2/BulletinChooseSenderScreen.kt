package bulletin2

import app.util.android.StringResolver
import nl.fentevex.base.screens.base.ActivityAwareScreen.VisibilityState
import nl.fentevex.base.screens.base.PaginatedListScreen
import app.banner.UserRequest
import app.resources.Strings

/**
 * Lists the current user's profile and ixvario items as senders. onSelected only receives a sender
 * when Save is confirmed with a sender selected.
 */
class BulletinChooseSenderScreen(
    private val initialSender: BulletinSender?,
    private val onSelected: (BulletinSender) -> Unit
) : PaginatedListScreen() {

    private val senderView by lazy { BulletinChooseSenderScreenView(context, this) }

    init {
        setVisibility2(VisibilityState.GONE)
        setAutoLoad(false)
    }

    override fun reload(loadingMore: Boolean) {
        super.reload(loadingMore)

        // A single request for the current user yields every sender: the profile sender always
        // comes first, then one sender per ixvario item.
        setPager(
            UserRequest(
                userId = "me",
                onSuccess = { user ->
                    val senders = mutableListOf<BulletinSender>()
                    senders.add(BulletinSender.fromUser(user))
                    senders.addAll(user.ixvarioItems.map {
                        BulletinSender.fromItem(it)
                    })

                    onItemsLoaded(loadingMore, senders)
                },
                onFailure = { _, _ ->
                    showErrorAlert(loadingMore)
                }
            )
        )
    }

    override val listView: BulletinChooseSenderScreenView
        get() = senderView

    override fun onItemClicked(item: Any?) {
        selectSender(item as BulletinSender)
    }

    /**
     * Update the currently selected sender.
     */
    protected open fun selectSender(item: BulletinSender) {
        senderView.selectedSender = item
    }

    /**
     * Called when the user confirms the selected sender.
     */
    fun saveClicked() {
        val selectedSender = senderView.selectedSender
        // With no selection the callback is skipped, but the screen still goes back.
        if (selectedSender != null) {
            onSelected(selectedSender)
        }
        navigator?.goBack()
    }

    // region: Lifecycle:
    override fun onAttach() {
        super.onAttach()
        senderView.title = StringResolver.resolve(context, Strings.chooseSenderTitle)
        senderView.onSaveClicked = { saveClicked() }
        // Preselects without calling onSelected. The view matches it to list rows by id.
        initialSender?.let { sender ->
            senderView.selectedSender = sender
        }
    }
}
