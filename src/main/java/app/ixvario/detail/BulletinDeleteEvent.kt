package app.ixvario.detail

import android.view.View
import app.almanac.IxvarioDetailFragment
import app.config.ItemType
import app.member.info.UserProfileScreen
import bulletin.BulletinListViewModel
import bulletin2.BulletinItemDetailScreen
import ixvario.Ixvario
import ixvario.detail.information.ItemViewModel
import nl.fentevex.base.screens.base.ActivityAwareScreen

/**
 * The detail screen of an ixvario item (group, house, ...): its information and members, and on
 * wide screens a tab with the item's bulletin. Opened with the item itself, or with its type and
 * id, in which case the item is loaded first. With [openManagement] the item's management screen
 * is opened on top once the item has loaded, when the user may edit it (a group admin opening a
 * change-request notification).
 */
class BulletinDeleteEvent private constructor(
    itemType: ItemType,
    itemId: String,
    ixvario: Ixvario?,
    private var openManagement: Boolean,
) : ActivityAwareScreen() {

    constructor(ixvario: Ixvario) : this(ixvario.type, ixvario.id, ixvario, false)

    constructor(itemType: ItemType, itemId: String?, openManagement: Boolean = false) :
        this(itemType, itemId.orEmpty(), null, openManagement)

    private val informationViewModel = ItemViewModel(itemId, itemType).apply { currentItem = ixvario }

    private val bulletinViewModel = BulletinListViewModel(itemId)

    private val screenView by lazy {
        IxvarioDetailScreenView(context, this, informationViewModel, bulletinViewModel)
    }

    override fun createView(): View = screenView

    override fun onCreate() {
        super.onCreate()

        screenView.onBackButtonClicked = { navigator?.goBack() }

        informationViewModel.onNavigate = { navigator?.push(it) }
        // A failed load that the user does not retry leaves the screen.
        informationViewModel.onPageEmpty = { navigator?.goBack() }
        informationViewModel.onItemSelected = { item ->
            if (openManagement && item.canEdit && navigator?.current == this) {
                openManagement = false
                navigator?.push(IxvarioDetailFragment(item))
            }
        }
        informationViewModel.initialize()

        bulletinViewModel.onItemSelected = { navigator?.push(BulletinItemDetailScreen(it)) }
        bulletinViewModel.onActionClick = { navigator?.push(UserProfileScreen(it)) }
    }

    override fun onAttach() {
        super.onAttach()
        screenView.showBackButton = navigator?.isRoot() == false
    }

    override fun onResume() {
        super.onResume()
        informationViewModel.markStaleIfExpired()
        informationViewModel.reloadIfStale()
    }

    override fun onDestroy() {
        super.onDestroy()
        informationViewModel.unregisterItemListener()
    }
}
