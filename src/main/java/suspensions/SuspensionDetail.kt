/*
 * Shows one suspension on a text page and goes back through the navigator on the back button.
 */
package suspensions

import android.view.View
import nl.fentevex.base.screens.base.ActivityAwareScreen
import nl.fentevex.textpage.TextPageScreenView

/**
 * Shows one suspension: its title with the subtitle as text.
 */
class SuspensionDetail(private val suspension: Suspension) : ActivityAwareScreen() {
    private val detailView: TextPageScreenView by lazy { TextPageScreenView(context, this) }

    override fun onAttach() {
        super.onAttach()
        // The view is filled on each attach from the suspension passed in.
        detailView.title = suspension.title
        detailView.plainText = suspension.subtitle
        detailView.onBackButtonClicked = { navigator?.goBack() }
    }

    override fun createView(): View = detailView
}
