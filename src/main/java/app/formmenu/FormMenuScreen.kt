package app.formmenu

import android.net.Uri
import android.view.View
import app.form.FormField.FieldType.MenuField
import app.form.FormField.MenuOption
import app.util.openCustomTab
import nl.fentevex.base.screens.base.ActivityAwareScreen

/**
 * Lets the user set a count for each option of a form's menu field. Save hands the options, with
 * their values, to [onSelected] and closes the screen; the menu button opens the field's menu URL.
 */
class FormMenuScreen(
    private val menuField: MenuField,
    private val onSelected: (List<MenuOption>) -> Unit,
) : ActivityAwareScreen() {

    private val menuView: FormMenuScreenView by lazy { FormMenuScreenView(context, this, menuField) }

    override fun createView(): View = menuView

    override fun onCreate() {
        super.onCreate()
        menuView.title = menuField.menuTitle.orEmpty()
        menuView.items.addAll(menuField.options)
        menuView.onBackButtonClicked = { navigator?.goBack() }
        menuView.onMenuButtonClicked = {
            menuField.menuUrl?.let { context.openCustomTab(Uri.parse(it)) }
        }
        menuView.onSaveClicked = {
            onSelected(menuView.items.toList())
            navigator?.goBack()
        }
    }
}
