/*
 * Turns the home dashboard screen's callbacks into small named function objects, each forwarding
 * to a HomeScreen method or updating shared list state. Untyped event flows pass through filter
 * flows that keep only one holder type, and the surviving values go to lambdas that refresh or
 * trim sections of the home view. Load callbacks write results into an ItemGroupListState, call
 * checkAllLoaded, and send non-empty results on through the ListenerRegistry. Stateless parser
 * objects build model objects from a JSONObject, and one object attaches a POST body to an OkHttp
 * request builder.
 */
package dashboard

import bulletin2.Bulletin
import app.ixvario.edit2.BulletinItemHolder
import calendar.CalendarItem
import app.catalog.Product
import app.core.ListenerRegistry
import okhttp3.Request
import okhttp3.RequestBody
import content.featured.PromoItem
import highlights.Highlight
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import listings.Listing
import app.content.Banner
import app.content.Member
import app.content.Poll
import news.NewsItem
import news2.DeletedNewsItemHolder
import newsupdates.NewsItemHolder
import org.json.JSONObject
import photoalbums.PhotoAlbum
import dashboard.views.ItemGroupListState

/**
 * Most nested handlers hold only a reference to the screen, so each instance must be built for the
 * exact screen whose methods it calls.
 */
class HomeScreen : DashboardScreen() {
    /**
     * The bulletin list is handed on as received, with no filtering or copying here.
     */
    internal class BulletinUpdateHandler(private val homeScreen: HomeScreen) : (List<Bulletin>) -> Unit {
        override fun invoke(item: List<Bulletin>) {
            homeScreen.onBulletinItemUpdated(item)
        }
    }

    internal class NewsItemsUpdateHandler(private val homeScreen: HomeScreen) : (List<NewsItem>) -> Unit {
        override fun invoke(item: List<NewsItem>) {
            homeScreen.onNewsItemsUpdated(item)
        }
    }

    internal class BannerClickHandler(private val homeScreen: HomeScreen) : (Banner) -> Unit {
        override fun invoke(item: Banner) {
            homeScreen.bannerClicked(item)
        }
    }
    internal class LinkBannerClickHandler(private val homeScreen: HomeScreen) : (Banner.BannerItem) -> Unit {
        override fun invoke(item: Banner.BannerItem) {
            homeScreen.linkBannerClicked(item)
        }
    }
    /**
     * Both the poll and the chosen option are forwarded, so postPollOptionClicked gets the option
     * together with the poll it belongs to.
     */
    internal class PollOptionClickHandler(private val homeScreen: HomeScreen) : (Poll, Poll.PollOption) -> Unit {
        override fun invoke(data1: Poll, data2: Poll.PollOption) {
            homeScreen.postPollOptionClicked(data1, data2)
        }
    }

    /**
     * Passes on only [NewsItemHolder] values.
     */
    class NewsItemHolderFilter(private val upstream: Flow<Any?>) : Flow<Any?> {
        /**
         * Values that fail the type check are dropped silently, so an upstream carrying only other
         * event types yields nothing here rather than an error.
         */
        class Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                if (value is NewsItemHolder) {
                    downstream.emit(value)
                }
            }
        }

        /**
         * Each collect call starts a fresh collection of upstream, wrapping the given collector,
         * so this flow keeps no state between collectors.
         */
        override suspend fun collect(collector: FlowCollector<Any?>) {
            upstream.collect(Collector(collector))
        }
    }

    /**
     * Reloads the news on each [NewsItemHolder] event.
     */
    class RefreshLambda(val homeScreen: HomeScreen) : suspend (NewsItemHolder) -> Unit {
        override suspend fun invoke(newsItem: NewsItemHolder) {
            // ensureActive throws CancellationException if the collecting coroutine was cancelled,
            // so a cancelled collection does not start a refresh for an event that is already
            // queued.
            currentCoroutineContext().ensureActive()
            // The indicator is switched on before refreshNews is called, and this lambda never
            // clears it.
            homeScreen.homeView().isRefreshing = true
            homeScreen.refreshNews()
        }
    }

    /**
     * Passes on only [BulletinItemHolder] values.
     */
    class BulletinItemHolderFilter(private val upstream: Flow<Any?>) : Flow<Any?> {
        class Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                if (value is BulletinItemHolder) {
                    downstream.emit(value)
                }
            }
        }

        override suspend fun collect(collector: FlowCollector<Any?>) {
            upstream.collect(Collector(collector))
        }
    }

    /**
     * Reloads the bulletins on each [BulletinItemHolder] event.
     */
    class RefreshBulletinLambda(private val homeScreen: HomeScreen) : suspend (BulletinItemHolder) -> Unit {
        override suspend fun invoke(item: BulletinItemHolder) {
            currentCoroutineContext().ensureActive()
            homeScreen.homeView().isRefreshing = true
            homeScreen.refreshBulletins()
        }
    }

    /**
     * Passes on only [DeletedNewsItemHolder] values.
     */
    class DeletedNewsItemHolderFilter(private val upstream: Flow<Any?>) : Flow<Any?> {
        class Collector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
            override suspend fun emit(value: Any?) {
                if (value is DeletedNewsItemHolder) {
                    downstream.emit(value)
                }
            }
        }

        override suspend fun collect(collector: FlowCollector<Any?>) {
            upstream.collect(Collector(collector))
        }
    }

    /**
     * Removes the deleted news item from the news section on each [DeletedNewsItemHolder] event.
     */
    class RemoveBannerLambda(private val homeScreen: HomeScreen) : suspend (DeletedNewsItemHolder) -> Unit {
        /**
         * Matches by id only, so every news item with the deleted item's id is removed; for
         * example, with ids [3, 7, 3] and deleted id 3, the list becomes [7].
         */
        class SameBannerPredicate(private val holder: DeletedNewsItemHolder) : (NewsItem) -> Boolean {
            override fun invoke(item: NewsItem): Boolean {
                return item.id == this.holder.deletedNewsItem.id
            }
        }

        override suspend fun invoke(result: DeletedNewsItemHolder) {
            currentCoroutineContext().ensureActive()
            // removeIf edits this collection in place, so items() must return the live, mutable
            // list behind the news section.
            val items = this.homeScreen.homeView().newsSectionViewModel.items()
            val predicate = SameBannerPredicate(result)
            items.removeIf(predicate)
        }
    }

    internal class RefreshAllItemsHandler(private val homeScreen: HomeScreen) : () -> Unit {
        /**
         * The expression body returns whatever getAllItems returns, and the function type declares
         * that result as Unit.
         */
        override fun invoke() = this.homeScreen.getAllItems()
    }

    /**
     * Stores the loaded items and passes them on to the listeners registered for [Product].
     */
    internal class ItemsLoadedCallback(private val state: ItemGroupListState, private val homeScreen: HomeScreen) : (Int, List<Product>) -> Unit {
        override fun invoke(totalCount: Int, items: List<Product>) {
            // Edit mode is turned off and checkAllLoaded is called before the items are replaced,
            // so checkAllLoaded still sees the old contents of the list.
            this.state.editMode = false

            this.homeScreen.checkAllLoaded()

            // Clearing and then adding replaces the section's items instead of appending to them;
            // totalCount is not used here.
            this.state.items.clear()
            this.state.items.addAll(items)

            // An empty result still clears the list, but no listener is notified. Listeners are
            // looked up by the Product class key, and when none are registered the null result
            // makes the safe call skip them.
            if (items.isNotEmpty()) {
                val potentiallyValidListeners = ListenerRegistry.listeners()[Product::class] as List<((List<Product>) -> Unit)>?
                potentiallyValidListeners?.forEach { it.invoke(items) }
            }
        }
    }

    /**
     * Updates the section state after the items failed to load.
     */
    internal class LoadErrorCallback(private val state: ItemGroupListState, private val homeScreen: HomeScreen) : (String, Int?) -> Unit {
        override fun invoke(error: String, errorCode: Int?) {
            // On failure the previous items stay in place, and the error text and code are not
            // used by this callback.
            this.state.editMode = false
            this.state.selectionMode = true

            this.homeScreen.checkAllLoaded()
        }
    }

    /**
     * Forwards like status changes of a [NewsItem] to the home screen.
     */
    internal class LikeStatusHandler(private val homeScreen: HomeScreen) : (NewsItem, () -> Unit) -> Unit {
        /**
         * data2 is passed through without being called here, so changeNewsLikeStatus decides
         * whether and when it runs.
         */
        override fun invoke(data1: NewsItem, data2: () -> Unit) {
            this.homeScreen.changeNewsLikeStatus(data1, data2)
        }
    }

    /**
     * This object holds no state, so one shared instance can be used everywhere. It sets the
     * request to POST with the given body and returns the same builder, so further calls can be
     * chained.
     */
    internal object RequestBodyApplier : (Request.Builder, RequestBody) -> Request.Builder {
        override fun invoke(builder: Request.Builder, body: RequestBody): Request.Builder = builder.post(body)
    }

    /**
     * Each parser object holds no state and wraps one model constructor that takes a JSONObject,
     * so parsing rules and failure behaviour come from those constructors.
     */
    internal object MemberParser : (JSONObject) -> Member {
        override fun invoke(it: JSONObject): Member = Member(it)
    }

    /**
     * The result type is PhotoAlbum, so callers get PhotoAlbum instances from this parser.
     */
    internal object NewsItemParser : (JSONObject) -> PhotoAlbum {
        override fun invoke(it: JSONObject): PhotoAlbum = PhotoAlbum(it)
    }

    internal object FeedItemParser : (JSONObject) -> Product {
        override fun invoke(it: JSONObject): Product = Product(it)
    }

    internal object BulletinParser : (JSONObject) -> Bulletin {
        override fun invoke(it: JSONObject): Bulletin = Bulletin(it)
    }

    internal object ListingParser : (JSONObject) -> Listing {
        override fun invoke(it: JSONObject): Listing = Listing(it)
    }

    internal object CalendarItemParser : (JSONObject) -> CalendarItem {
        override fun invoke(it: JSONObject): CalendarItem = CalendarItem(it)
    }

    internal object PromoItemParser : (JSONObject) -> PromoItem {
        override fun invoke(it: JSONObject): PromoItem = PromoItem(it)
    }

    internal object PollParser : (JSONObject) -> Poll {
        override fun invoke(it: JSONObject): Poll = Poll(it)
    }

    internal object HighlightParser : (JSONObject) -> Highlight {
        override fun invoke(it: JSONObject): Highlight = Highlight(it)

    }
}
