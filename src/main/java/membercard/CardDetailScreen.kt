/*
 * Shows one member card's transaction history and lets the user block that card. The view and the
 * controller are created lazily, and the view model is read through the view, so any use of it
 * builds the view. Each start and resume sets the view model's onStart hook to load transactions.
 * Pause cancels the pending request and dialog, and detach clears the selected item. When the
 * controller reports an updated card, it replaces the held card and refreshes the block button.
 */
package membercard

import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen.VisibilityState
import app.banner.PagedListRequest
import app.resources.Strings

class CardDetailScreen(
    private var card: MemberCard
) : ActivityAwareScreen() {

    private val screenView by lazy {
        MemberCardDetailScreenView(
            context,
            this,
        )
    }

    private val presenter by lazy {
        MemberCardController(
            context = context,
            setAlertHandler = { selected ->
                viewModel.selectItem(selected)
            },
            setIsLoadingOverlay = { on ->
                screenView.loadingOverlay = on
            },
            onCardUpdated = { updated ->
                card = updated
                updateBlockButton()
            }
        )
    }

    /** Open a single MemberCard’s detail with its transaction history. */
    init {
        setVisibility2(VisibilityState.GONE)
    }

    /**
     * This is computed on every read, so each access goes through the lazy screenView and creates
     * it on first use.
     */
    private val viewModel: MemberCardDetailViewModel
        get() = screenView.viewModel

    private fun requestReload() {
        // This only stores the loader as a hook and does not run it; the view model decides when
        // to invoke it.
        viewModel.onStart = { loadTransactions(forceServer = false) }
    }

    override fun onStart() {
        super.onStart()
        requestReload()
    }

    override fun onDetach() {
        super.onDetach()
        viewModel.selectItem(null)
    }

    override fun createView(): MemberCardDetailScreenView = screenView

    override fun onResume() {
        super.onResume()
        requestReload()
    }

    override fun onPause() {
        super.onPause()
        // This stops the in-flight transaction request and any pending controller dialog while the
        // screen is paused.
        viewModel.currentRequest?.cancel()
        presenter.cancelPendingDialog()
    }

    override fun onCreate() {
        super.onCreate()
        val title = context.getString(Strings.cardDetailTitle, card.cardNumber)
        screenView.title = title
        screenView.onBackButtonClicked = {
            navigator?.goBack()
        }
        viewModel.onRetry = {
            loadTransactions(forceServer = false)
        }
        screenView.onBlockCardPressed = {
            presenter.onCardSelected(card)
        }
        // Sets the initial button state; later changes arrive through onCardUpdated.
        updateBlockButton()
    }

    private fun loadTransactions(forceServer: Boolean) {
        // Cancel any in-flight request and start a fresh one
        viewModel.currentRequest?.cancel()

        viewModel.loading = true
        // The same forceServer flag is passed on to the success and failure handlers below.
        viewModel.forceReload = forceServer

        viewModel.send(
            PagedListRequest(
                pageSize = -1,
                requestUrlPath = "users/me/cards/${card.cardNumber}/transactions",
                parseItemFunction = { jo -> TransactionSection(jo) },
                onSuccess = { pageIndex, newItems ->
                    viewModel.onTransactionsLoaded(
                        /* forceServer  = */ forceServer,
                        /* pageIndex    = */ pageIndex,
                        /* newItems     = */ newItems,
                    )
                },
                onFailure = { _, _ ->
                    viewModel.showLoadError(
                        /* forceServer  = */ forceServer,
                        /* context      = */ context,
                        onRetry = {
                            loadTransactions(forceServer)
                        },
                    )
                }
            )
        )
    }

    private fun updateBlockButton() {
        // A registration card gets canBlockCard false; every other card gets true.
        screenView.canBlockCard = !card.isRegistrationCard
    }
}
