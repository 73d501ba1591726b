package membercard

import androidx.lifecycle.coroutineScope
import app.banner.PagedListRequest
import app.core.DialogState
import app.core.EventBus
import app.util.android.StringResolver
import resources.Strings
import events.CardEvent
import membercard2.CardUpdateEvent
import membercard2.MemberCardSettingsScreen
import nl.fentevex.base.screens.base.ActivityAwareScreen
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.launch

class CardsScreen : ActivityAwareScreen() {

    private var loader: PagedListRequest? = null
    /**
     * Starts at 0, so the first onStart always finds the data stale and loads it.
     */
    private var lastInvalidateTimestamp: Long = 0
    private var manualRefresh: Boolean = false

    private val adapter by lazy {
        MemberCardController(getContext(), AlertHandlerSetter(this), LoadingOverlaySetter(this))
    }

    private val screenView: MemberCardsScreenView by lazy { MemberCardsScreenView(getContext(), this) }

    override fun getContentView(): MemberCardsScreenView {
        return screenView
    }

    override fun onStart() {
        super.onStart()
        if (needsRefresh()) invalidate()
    }

    override fun onStop() {
        super.onStop()
        // The request is cancelled while the screen is stopped; the stale check in onStart reloads
        // it on return.
        loader?.cancel()
        adapter.cancelPendingDialog()
    }

    override fun onViewCreated() {
        super.onViewCreated()

        lifecycle.coroutineScope.launch {
            // collectLatest cancels handling of an earlier event when a newer one arrives, so only
            // the latest update for the list is applied.
            EventBus.eventFlow.filterIsInstance<CardEvent>().collectLatest { value ->
                currentCoroutineContext().ensureActive()
                val list = screenView.items
                // Cards are matched by card number; an event for a card not in the list is ignored
                // rather than added.
                val oldIndex = list.indexOfFirst { it.getCardNumber() == value.card.getCardNumber() }

                if (oldIndex >= 0) {
                    list[oldIndex] = value.card
                }
            }
        }

        lifecycle.coroutineScope.launch {
            EventBus.eventFlow.filterIsInstance<CardUpdateEvent>().collectLatest {
                currentCoroutineContext().ensureActive()
                // Refresh right away when visible, otherwise on the next start/resume
                if (screenView.isAttachedToWindow) {
                    invalidate()
                } else {
                    manualRefresh = true
                }
            }
        }

        screenView.setOnBackButtonClicked {
            getNavigator()?.goBack()
        }

        screenView.setOnRefreshPulled {
            invalidate()
        }

        screenView.setOnItemClicked { card ->
            getNavigator()?.push(CardDetailScreen(card))
        }

        screenView.setOnBlockCard { card ->
            adapter.onCardSelected(card)
        }

        screenView.setOnAddButtonClicked {
            getNavigator()?.push(MemberCardSettingsScreen())
        }

    }

    override fun onResume() {
        super.onResume()
        if (needsRefresh()) invalidate()
    }

    override fun onDetach() {
        super.onDetach()
        screenView.setAlertHandler(null)
    }

    private fun invalidate() {
        // Only one request is tracked in loader, so the previous one is cancelled before its
        // reference is overwritten.
        loader?.cancel()
        screenView.isRefreshing = true

        loader = PagedListRequest(
            limit = -1,
            linkPattern = "users/me/cards",
            transformation = { json -> MemberCard(json) },
            currentBackoffEnabled = true,
            onSuccess = { _, newCards ->
                screenView.isRefreshing = false
                screenView.items.clear()

                screenView.items.addAll(newCards)

                screenView.setFirstDataLoaded(true)
                lastInvalidateTimestamp = System.currentTimeMillis()
            },
            onError = { _, _ ->

                screenView.isRefreshing = false

                val dialog = DialogState().apply {
                    setTitle(StringResolver.getString(getContext(), Strings.cardsLoadErrorTitle))
                    setText(StringResolver.getString(getContext(), Strings.cardsLoadErrorMessage))
                    setConfirmButton(StringResolver.getString(getContext(), Strings.retry), RefreshRetryAction(this@CardsScreen))
                    setCancelButton(StringResolver.getString(getContext(), Strings.cancel))
                }
                screenView.alertHandler = dialog

            }
        )

    }

    private fun needsRefresh(): Boolean {
        // Data older than 30 minutes is reloaded
        return manualRefresh || System.currentTimeMillis() - lastInvalidateTimestamp > 1800000L
    }

    private class AlertHandlerSetter(private val screen: CardsScreen) : Function1<DialogState?, Unit> {
        override fun invoke(p1: DialogState?) {
            screen.screenView.setAlertHandler(p1)
        }
    }

    private class LoadingOverlaySetter(private val screen: CardsScreen) : Function1<Boolean, Unit> {
        override fun invoke(p1: Boolean) {
            screen.screenView.setLoadingOverlay(p1)
        }
    }

    private class RefreshRetryAction(private val screen: CardsScreen) : Function0<Unit> {
        override fun invoke() {
            screen.invalidate()
        }
    }
}
