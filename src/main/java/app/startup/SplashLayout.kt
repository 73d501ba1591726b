/*
 * Builds the startup splash view: a full-size container with a background colour, a centred logo,
 * and an indeterminate progress indicator that a weighted column places in the lower half. When a
 * platform splash view is handed over, it is laid over the logo, and the column is raised so the
 * indicator stays visible above it.
 */
package app.startup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import app.resources.Colors
import app.resources.IconIds
import app.util.android.StringResolver
import app.util.android.resetTransform
import nl.fentevex.base.screens.base.ContainerView

class SplashLayout(context: Context) : ContainerView(context) {
    private val splashContainer = FrameLayout(context)
    private val logoView = ImageView(context)
    private val contentColumn = LinearLayout(context)
    private val progressBar = com.google.android.material.progressindicator.CircularProgressIndicator(context)

    /**
     * Adds the given view as a full-size child of the container and clears the container's colour
     * so only that view shows behind it. addView stacks the new child on top, so the column has to
     * be raised afterwards or the indicator would be hidden. The logo stays beneath the added
     * view.
     */
    fun setAndroid12Splash(splashView: View) {
        splashView.resetTransform()
        splashContainer.background = null
        logoView.resetTransform()
        splashView.layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)
        splashContainer.addView(splashView)
        contentColumn.bringToFront()
    }

    init {
        splashContainer.setBackgroundColor(StringResolver.getColor(context, Colors.SPLASH_BACKGROUND))
        splashContainer.layoutParams = ViewGroup.MarginLayoutParams(MATCH_PARENT, MATCH_PARENT)
        setupView(splashContainer)

        logoView.setImageResource(IconIds.SPLASH_LOGO)
        splashContainer.addView(logoView, FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER))

        contentColumn.orientation = LinearLayout.VERTICAL
        // With BOTTOM gravity and a weight sum of 1, the spacer's 0.5 weight fills the lower half.
        // On a 2000 px tall column it spans 1000 to 2000 px, so the centred indicator sits at 1500
        // px.
        contentColumn.gravity = Gravity.BOTTOM
        contentColumn.weightSum = 1f
        splashContainer.addView(contentColumn, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))

        val topSpacer = FrameLayout(context)
        val topParams = LinearLayout.LayoutParams(MATCH_PARENT, 0, 0.5f)
        contentColumn.addView(topSpacer, topParams)

        progressBar.isIndeterminate = true
        progressBar.setIndicatorColor(StringResolver.getColor(context, Colors.SPLASH_PROGRESS))
        val progressParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.CENTER)
        topSpacer.addView(progressBar, progressParams)

        progressBar.show()
    }
}
