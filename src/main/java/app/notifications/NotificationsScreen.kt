/*
 * Shows the paged list of notifications and turns a tapped notification into the screens it should
 * open. The companion's itemsFor maps a message's type, itemType and ids to a list of screens.
 * NotificationItem uses that list to mark rows actionable, and handleItem pushes it onto the
 * navigator. Loading goes through reload, which installs a PagedListRequest that parses each JSON
 * object into a NotificationItem; loading the first page resets the stored and displayed unread
 * count. onAttach clears pendingRequest and starts the first load itself.
 */
package app.notifications

import app.dating.loader.DatingLoaderScreen
import news.NewsDetailController
import app.util.android.getPreferences
import app.util.android.StringResolver
import app.navigation.MainScreen
import app.ixvario.detail.BulletinDeleteEvent
import ixvario.changerequests.IxvarioUserChangeRequestScreen
import app.resources.Strings
import membercard.CardsScreen
import ixvario.changerequests.IxvarioScreen
import dating.tabs.DatingTabsScreen.DatingTab
import app.util.notificationsUnreadCount
import nl.fentevex.base.notifications.NotificationMessage
import nl.fentevex.base.screens.base.BaseScreen
import nl.fentevex.base.screens.base.PaginatedListScreen
import app.core.AppConfig
import bulletin2.BulletinItemDetailScreen
import app.comment.CommentEndpoints
import app.comment.CommentsScreen
import app.member.info.UserProfileScreen
import app.banner.PagedListRequest

class NotificationsScreen() : PaginatedListScreen() {
    companion object {
        /**
         * Matches type case-sensitively; unknown types, and any branch missing the id it needs,
         * give an empty list. For comment types, the content detail screen comes before the
         * CommentsScreen when itemType is "news" or "bulletin". For example, type "postCommented",
         * itemType "bulletin" and itemId "42" give [BulletinItemDetailScreen("42"),
         * CommentsScreen(CommentEndpoints("42", "bulletin"), false)]. Any other itemType gives
         * only the CommentsScreen.
         */
        fun itemsFor(firebaseMessage: NotificationMessage): List<BaseScreen> {
            return when (firebaseMessage.type) {
                "news" -> {
                    if (firebaseMessage.itemId.isNotEmpty()) {
                        listOf(NewsDetailController(firebaseMessage.itemId))
                    } else {
                        emptyList()
                    }
                }
                "postLiked" -> {
                    // postLiked opens only the detail screen of the liked item; any other itemType
                    // opens nothing.
                    if (firebaseMessage.itemType == "news") {
                        if (firebaseMessage.itemId.isNotEmpty()) {
                            listOf(NewsDetailController(firebaseMessage.itemId))
                        } else {
                            emptyList()
                        }
                    } else if (firebaseMessage.itemType == "bulletin") {
                        if (firebaseMessage.itemId.isNotEmpty()) {
                            listOf(BulletinItemDetailScreen(firebaseMessage.itemId))
                        } else {
                            emptyList()
                        }
                    } else {
                        emptyList()
                    }
                }
                "datingNewMatch" -> {
                    // Needs no ids from the message and always opens the dating loader on its
                    // Matches tab.
                    listOf(DatingLoaderScreen(DatingTab.Matches))
                }
                "postCommented" -> {
                    if (firebaseMessage.itemId.isNotEmpty()) {
                        val itemParent =
                            CommentsScreen(
                                CommentEndpoints(
                                    firebaseMessage.itemId,
                                    firebaseMessage.itemType
                                ), false
                            )

                        when (firebaseMessage.itemType) {
                            "news" -> {
                                listOf(
                                    NewsDetailController(firebaseMessage.itemId),
                                    itemParent,
                                )
                            }
                            "bulletin" -> {
                                listOf(
                                    BulletinItemDetailScreen(firebaseMessage.itemId),
                                    itemParent,
                                )
                            }
                            else -> {
                                listOf(
                                    itemParent
                                )
                            }
                        }
                    } else {
                        emptyList()
                    }
                }
                "commentMention" -> {
                    // Builds the same screens as postCommented, in the same order.
                    if (firebaseMessage.itemId.isNotEmpty()) {
                        val itemParent =
                            CommentsScreen(
                                CommentEndpoints(
                                    firebaseMessage.itemId,
                                    firebaseMessage.itemType
                                ), false
                            )
                        when (firebaseMessage.itemType) {
                            "news" -> {
                                listOf(
                                    NewsDetailController(firebaseMessage.itemId),
                                    itemParent
                                )
                            }
                            "bulletin" -> {
                                listOf(
                                    BulletinItemDetailScreen(firebaseMessage.itemId),
                                    itemParent
                                )
                            }
                            else -> {
                                listOf(
                                    itemParent
                                )
                            }
                        }
                    } else {
                        emptyList()
                    }
                }
                "userBirthday" -> {
                    if (firebaseMessage.userId.isNotEmpty()) {
                        listOf(UserProfileScreen(firebaseMessage.userId))
                    } else {
                        emptyList()
                    }
                }
                "congratulationReceived" -> {
                    // congratulationReceived and chugReceived both open the sender's profile and
                    // differ only in the extra true argument; userBirthday uses userId instead of
                    // senderId.
                    if (firebaseMessage.senderId.isNotEmpty()) {
                        listOf(UserProfileScreen(firebaseMessage.senderId, true))
                    } else {
                        emptyList()
                    }
                }
                "chugReceived" -> {
                    if (firebaseMessage.senderId.isNotEmpty()) {
                        listOf(UserProfileScreen(firebaseMessage.senderId))
                    } else {
                        emptyList()
                    }
                }
                "creoCardRegistrationRequest" -> {
                    listOf(CardsScreen())
                }
                "ixvarioItemUserChangeRequested" -> {
                    // Opens these two screens in this order, taking no ids from the message.
                    listOf(
                        IxvarioUserChangeRequestScreen(),
                        IxvarioScreen()
                    )
                }
                "ixvarioItemUserChangeRequestedForGroupAdmin" -> {
                    // itemType is lowercased only for the almanaks lookup, while the "news" and
                    // "bulletin" checks above compare it as sent. If no entry exists for it,
                    // nothing opens. The trailing true argument is what sets this branch apart
                    // from the next one.
                    if (firebaseMessage.itemType.isNotEmpty() && firebaseMessage.itemId.isNotEmpty()) {
                        AppConfig.partSettings.almanaks[
                            firebaseMessage.itemType.lowercase()
                        ]?.let { itemType ->
                            listOf(
                                BulletinDeleteEvent(
                                    itemType,
                                    firebaseMessage.itemId,
                                    true
                                )
                            )
                        } ?: emptyList()

                    } else {
                        emptyList()
                    }
                }
                "ixvarioItemUserChangeRequestRejected",
                "ixvarioItemUserChangeRequestApproved",
                "ixvarioItemMemberAdded",
                "ixvarioItemMemberRemoved",
                "ixvarioItemGroupAdminAdded",
                "ixvarioItemGroupAdminRemoved" -> {
                    // Six types share one branch: the same lookup as above, but
                    // BulletinDeleteEvent is built without the third argument.
                    if (firebaseMessage.itemType.isNotEmpty() && firebaseMessage.itemId.isNotEmpty()) {
                        AppConfig.partSettings.almanaks[
                            firebaseMessage.itemType.lowercase()
                        ]?.let { itemType ->
                            listOf(
                                BulletinDeleteEvent(
                                    itemType,
                                    firebaseMessage.itemId
                                )
                            )
                        } ?: emptyList()

                    } else {
                        emptyList()
                    }
                }
                else -> {
                    emptyList()
                }
            }
        }
    }

    private var pendingRequest: NotificationMessage? = null

    /**
     * Created on first access with this screen as lifecycle owner, then returned for every later
     * read of listView.
     */
    private val screenView: NotificationsScreenView by lazy {
        NotificationsScreenView(context, this)
    }

    override val listView: NotificationsScreenView
        get() {
            return screenView
        }

    override fun onResume() {
        super.onResume()

        // Load the first page when nothing is shown and no request is running
        if (listView.items.isEmpty() && getPager() == null) {
            reload(true)
        }
    }

    override fun reload(showHud: Boolean) {
        // The whole reload is skipped while pendingRequest is set; onAttach clears it before its
        // own reload.
        if (pendingRequest != null) {
            return
        }

        // The base reload runs before the new pager is installed.
        super.reload(showHud)

        // Requests 20 items per page from the "notifications" path at the current page number.
        // showHud is passed on as the firstPage flag, so only a reload(true) resets the unread
        // count when its items arrive. On failure the refresh indicator stops and the error is not
        // otherwise used.
        setPager(PagedListRequest(
            pageSize = 20,
            pageNumber = getPage(),
            requestUrlPath = "notifications",
            parseItemFunction = {
                NotificationItem(it)
            },
            onSuccess = { _, items ->
                onItemsLoaded(showHud, items as List<Any?>)

            },
            onFailure = { error, _ ->
                listView.setRefreshing(false)
            }
        ))
    }

    override fun onItemClicked(item: Any?) {
        // The cast throws ClassCastException if the list ever holds anything but a
        // NotificationItem.
        handleItem(item as NotificationItem)
    }


    override fun onItemsLoaded(firstPage: Boolean, items: List<Any?>) {
        super.onItemsLoaded(firstPage, items)

        // Loading the first page counts as reading everything: the stored unread count and
        // MainScreen's count are both set to zero.
        if (firstPage) {
            context.getPreferences().notificationsUnreadCount = 0

            MainScreen.setUnreadCount(0)
        }
    }

    protected fun handleItem(item: NotificationItem) {
        // Rows not marked actionable do nothing on click.
        if (!item.actionable) return

        val items = itemsFor(item.data)
        if (items.isNotEmpty()) {
            // Screens are pushed in list order, so a detail screen goes in before its comments
            // screen; nothing happens when navigator is null.
            items.forEach { navigator?.push(it) }
        }
    }


    override fun onAttach() {
        // Automatic loading is turned off before the base attach runs; the explicit reload(true)
        // below does the first load instead.
        setLoadOnStart(false)

        super.onAttach()

        this.listView.title = StringResolver.getString(context, Strings.notificationsTitle)

        // Cleared so the guard in reload does not skip the load below.
        if (pendingRequest != null) {
            pendingRequest = null
        }

        reload(true)
    }

}
