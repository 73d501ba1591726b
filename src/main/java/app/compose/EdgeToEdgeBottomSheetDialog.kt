/*
 * A BottomSheetDialog that draws behind the system bars. It keeps the view given to setContentView
 * and, once attached, stops decor fitting, applies edge-to-edge with the status bar, and clears
 * fitsSystemWindows up that view's parent chain.
 */
package app.compose

import android.content.Context
import android.view.View
import androidx.core.view.WindowCompat
import app.util.android.applyEdgeToEdge
import com.google.android.material.bottomsheet.BottomSheetDialog

class EdgeToEdgeBottomSheetDialog : BottomSheetDialog {
    constructor(context: Context) : super(context)

    /**
     * Stays null until setContentView runs, in which case the parent walk is skipped.
     */
    private var contentView: View? = null

    // Turns off fitsSystemWindows on this view and its ancestors, stopping at the decor view.
    private fun View.clearFitsSystemWindows() {
        if (this == window?.decorView) return
        fitsSystemWindows = false
        (parent as? View)?.clearFitsSystemWindows()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        window?.let { window ->
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.applyEdgeToEdge(
                statusBar = true
            )
        }
        contentView?.clearFitsSystemWindows()
    }

    override fun setContentView(view: View) {
        super.setContentView(view)
        contentView = view
    }
}
