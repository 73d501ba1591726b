/*
 * Edits the start and end year of one item and reports the result through onCompletion: the edited
 * item on save, or null when the user confirms removing the link. The view is created lazily on
 * first access and filled in onShow, where its callbacks are also assigned; the dialog handler is
 * cleared on detach.
 */
package app.almanac.select

import ixvario.Ixvario
import androidx.compose.ui.text.input.TextFieldValue
import app.core.DialogState
import app.resources.Strings
import app.util.android.StringResolver
import android.view.View
import nl.fentevex.base.screens.base.ActivityAwareScreen

class AlmanacItemEditScreen(

    private val ixvarioItem: Ixvario,
    private val yearsEnabled: Boolean,
    private val onCompletion: (Ixvario?) -> Unit,

    ) : ActivityAwareScreen() {

    private val viewLazy = lazy {
        PersonalGroupEditDetailScreenView(context, this, ixvarioItem, yearsEnabled)
    }

    private val view by viewLazy

    override fun onDetach() {
        super.onDetach()
        view.alertHandler = null
    }

    override fun createView(): View = view

    override fun onShow() {

        super.onShow()

        // Year fields are filled in only when yearsEnabled is true and the stored year is
        // positive, so a stored 0 or -1 leaves the field empty.
        if (yearsEnabled) {
            if (ixvarioItem.startYear > 0) {
                view.startYearTextValue =
                    TextFieldValue(ixvarioItem.startYear.toString())
            }
            if (ixvarioItem.endYear > 0) {
                view.endYearTextValue =
                    TextFieldValue(ixvarioItem.endYear.toString())
            }
        }

        view.onBackButtonClicked = {
            navigator?.goBack()
        }
        // Saving writes into ixvarioItem itself; blank or non-numeric text is stored as -1, so
        // "19a5" becomes -1.
        view.onSaveClicked = {
            ixvarioItem.startYear =
                view.startYearTextValue.text.toIntOrNull() ?: -1
            ixvarioItem.endYear =
                view.endYearTextValue.text.toIntOrNull() ?: -1
            onCompletion(ixvarioItem)
            navigator?.goBack()
        }
        view.removeLinkClicked = {

            view.alertHandler = DialogState().apply {

                this.title =
                    StringResolver.resolve(context, Strings.removeLinkTitle)
                this.text =
                    StringResolver.resolve(context, Strings.removeLinkMessage)

                this.setConfirmButton(StringResolver.resolve(context, Strings.removeLinkConfirm)) {
                    onCompletion(null)
                    navigator?.goBack()
                }

                this.setCancelButton(StringResolver.resolve(context, Strings.cancelButtonLabel))

            }

        }

    }

}
