/*
 * Draws the edit page entirely from AlmanacPresenter state and sends every user action back to the
 * presenter, so it keeps no state of its own. A LazyColumn inside SwipeRefresh stacks the photo,
 * the description field, the members section (when the feature is on) and the save button. The
 * image picker sheet sits outside the list in the same Box, so it overlays the page, and the
 * presenter's isCameraOpen decides whether it shows. The description is a mutable holder from the
 * presenter: the field writes into it and then flags it as pending.
 */
package almanakedit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.compose.DefaultListCell
import app.compose.DefaultListCellImage
import app.compose.ImagePickerBottomSheet
import app.compose.ListCellText
import app.compose.SectionHeader
import app.compose.ZMButton
import app.compose.ZMTextField
import app.core.AppSpacing
import app.resources.Strings
import app.theme.AppTheme
import app.util.applyOptions
import app.util.buttonPadding
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.google.accompanist.swiperefresh.SwipeRefresh
import com.google.accompanist.swiperefresh.rememberSwipeRefreshState
import ixvario.edit.AlmanacPresenter
import ixvario.edit.IxvarioItemEditComposables

/**
 * The edit page of an ixvario item for its manager: the photo (tap to pick a new one), the
 * description, the members (tap to edit one; pull to reload them) and the save button, which
 * uploads the new photo and description.
 */
@Composable
fun IxvarioItemEditPageView(viewModel: AlmanacPresenter) {
    // The holder lives in the presenter, not in a local remember, so each recomposition reads the
    // text back from the presenter.
    val description = viewModel.getDescriptionState()
    Box(modifier = Modifier.fillMaxSize()) {
        // The refresh indicator follows isMembersLoading, so it shows for any members load the
        // presenter runs, not only one started by a pull here.
        SwipeRefresh(
            state = rememberSwipeRefreshState(viewModel.isMembersLoading()),
            onRefresh = { viewModel.refreshMembers() },
            indicator = IxvarioItemEditComposables.sliderContent,
        ) {
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .background(AppTheme.colors.background),
                state = viewModel.getScrollState(),
            ) {
                item {
                    // The whole 16:9 area is the tap target for the picker, and every size the Box
                    // is measured at is passed to the presenter.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .aspectRatio(16f / 9f)
                            .onSizeChanged { viewModel.setLastUpdatedMillis(it) }
                            .clickable { viewModel.openPhotoPicker() }
                    ) {
                        AsyncImage(
                            model = ImageRequest.Builder(LocalContext.current)
                                .data(viewModel.getPickedPhoto() ?: viewModel.getTitle())
                                .applyOptions(AppTheme.images.placeholder)
                                .build(),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Crop,
                        )
                        // Box draws later children on top, so this label sits over the image at
                        // its bottom-start corner.
                        Text(
                            text = stringResource(Strings.txt_event_add_photo),
                            modifier = Modifier
                                .align(Alignment.BottomStart)
                                .padding(AppSpacing.horizontal),
                            color = AppTheme.colors.onOverlay,
                            style = AppTheme.typography.label,
                        )
                    }
                }
                item {
                    ZMTextField(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical),
                        value = description.value,
                        onValueChange = {
                            description.value = it
                            viewModel.markDescriptionPending()
                        },
                        singleLine = false,
                        label = stringResource(Strings.description_label),
                    )
                }
                // When the feature is off, the page is only the photo, the description and the
                // save button.
                if (viewModel.isFeatureEnabled) {
                    item {
                        SectionHeader(text = stringResource(Strings.members))
                    }
                    val members = viewModel.getVisibleMembers()
                    // The empty row needs both an empty list and no load in progress, so a reload
                    // that clears the list does not flash the empty state.
                    if (members.isEmpty() && !viewModel.isMembersLoading()) {
                        item(content = IxvarioItemEditComposables.rowContent)
                    }
                    // Keying rows by member id keeps each row's identity when a reload reorders
                    // the list. An empty role becomes null (for example, role "" gives no second
                    // line, and "Chair" shows "Chair").
                    items(members, key = { it.id }) { member ->
                        DefaultListCell(
                            onClick = { viewModel.getOnMemberSelected()(member) },
                            topContent = { DefaultListCellImage(imageUrl = member.imageUrl, circular = true) },
                            middleContent = { ListCellText(Modifier.weight(1f), member.fullName, member.role.ifEmpty { null }) },
                        )
                    }
                }
                item {
                    ZMButton(
                        onClick = { viewModel.submit() },
                        modifier = Modifier.buttonPadding(),
                    ) {
                        Text(stringResource(Strings.save))
                    }
                }
            }
        }
        // Each sheet button closes the sheet before handing off to the presenter. A tap outside
        // only closes it.
        ImagePickerBottomSheet(
            visible = viewModel.isCameraOpen(),
            onOutsidePressed = { viewModel.setCameraOpen(false) },
            onCameraPressed = {
                viewModel.setCameraOpen(false)
                viewModel.showAlertDialog()
            },
            onGalleryPressed = {
                viewModel.setCameraOpen(false)
                viewModel.requestCameraPermission()
            },
        )
    }
}
