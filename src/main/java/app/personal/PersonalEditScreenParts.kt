package app.personal

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import app.R
import app.compose.AnimatedLoaderOverlay
import app.compose.ImagePickerBottomSheet
import app.compose.UserHeaderCard
import app.compose.ZMAlertForHandler

/*
 * The parts of the personal data form that act on its state and callbacks: the save action, the
 * picture (the chosen file before it is saved, else the current one) with its change action, and
 * the layers above the form (loader, image source sheet, alerts).
 */

@Composable
internal fun PersonalEditScreenView.SaveAction() {
    TextButton(onClick = { onSaveClicked() }, content = PersonalEditComposables.saveButton)
}

@Composable
internal fun PersonalEditScreenView.ImageSection() {
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        UserHeaderCard(
            imageUrl = chosenImageFile?.let { Uri.fromFile(it).toString() } ?: user?.imageUrl,
            name = user?.fullName ?: "",
            subtitle = user?.subtitle ?: "",
            showBadge = true,
            onBadgeClick = { onChangeImageClicked() },
            onClick = { onChangeImageClicked() },
        )
        TextButton(onClick = { onChangeImageClicked() }) {
            Text(stringResource(R.string.profile_photo_change))
        }
    }
}

@Composable
internal fun PersonalEditScreenView.Layers() {
    AnimatedLoaderOverlay(isLoading)
    ImagePickerBottomSheet(
        visible = isShowingImagePickerBottomSheet,
        onOutsidePressed = { isShowingImagePickerBottomSheet = false },
        onCameraPressed = {
            isShowingImagePickerBottomSheet = false
            onImagePickerCameraClicked()
        },
        onGalleryPressed = {
            isShowingImagePickerBottomSheet = false
            onImagePickerGalleryClicked()
        },
    )
    alertHandler?.takeIf { it.isVisible }?.let { ZMAlertForHandler(it) }
}
