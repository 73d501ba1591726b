package bulletin

import androidx.compose.runtime.Composable
import bulletin2.BulletinItemListPage

/**
 * The bulletin tab of an ixvario item's detail screen.
 */
@Composable
fun BulletinListView(viewModel: BulletinListViewModel) {
    BulletinItemListPage(viewModel)
}
