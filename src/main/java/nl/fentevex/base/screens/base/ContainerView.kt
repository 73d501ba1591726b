/*
 * Paints the theme background at construction and holds the screen's root view, which setupView
 * adds as a child.
 */
package nl.fentevex.base.screens.base

import android.content.Context
import android.view.View
import androidx.compose.ui.graphics.toArgb
import core.BaseView
import app.core.AppConfig

abstract class ContainerView(context: Context) : BaseView(context) {
    /**
     * Reading it before setupView has run throws UninitializedPropertyAccessException.
     */
    lateinit var baseScreenView : View
    init {
        setBackgroundColor(AppConfig.partTheme.colors.background.toArgb())
    }

    protected open fun setupView(view: View){
        baseScreenView = view
        addView(view)
    }
}
