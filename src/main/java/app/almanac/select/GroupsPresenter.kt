/*
 * Holds the Compose state for a screen where a member reviews, edits and saves their almanac
 * groups. The first ensureLoaded call fetches the member profile and seeds groups from it, and
 * later picker results replace groups one type at a time. submitIfChanged closes the screen unless
 * a picker has returned; otherwise it saves, possibly after a confirmation. Each network step sets
 * busy while running and shows errors, success or prompts through alert, cancelling any pending
 * request of the same kind first.
 */
package app.almanac.select

import ixvario.Ixvario
import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import app.banner.UserRequest
import nl.fentevex.base.screens.base.BaseScreen
import app.config.ItemType
import app.content.MemberProfile
import app.core.AppConfig
import app.core.DialogState
import app.core.EventBus
import app.personal.RefreshEvent
import app.resources.Strings
import app.util.android.AppLogger
import app.util.android.StringResolver
import org.json.JSONArray
import app.util.android.jsonObjectOf

class GroupsPresenter(
    private val activity: AppCompatActivity,
    user: MemberProfile
) {
    var dialog: UserRequest? = null
        private set
    var request: GroupSaveRequest? = null
        private set
    /**
     * Set once any picker result has been applied; until then submitIfChanged only closes.
     */
    private var initialized = false

    private var user = user
    var loading by mutableStateOf(false)
    var alert by mutableStateOf<DialogState?>(null)
    var busy by mutableStateOf(false)
    var paused by mutableStateOf(false)
        private set
    val blocked by derivedStateOf { busy || paused }
    var ready = mutableStateOf(false)
        private set

    val context: Context
        get() = activity

    fun setReady(value: Boolean) {
        ready.value = value
    }

    val groups = mutableStateListOf<Ixvario>()

    /**
     * Only settings entries whose selected is not null are offered, and the list is filled once at
     * construction.
     */
    val selectableGroups = mutableStateListOf<ItemType>().apply {
        addAll(
            AppConfig.partSettings.almanaks.values.filter { it.selected != null }
        )
    }
    /**
     * True as soon as at least one entry has selected == true, not only when every entry does.
     */
    val allSelected by derivedStateOf { selectableGroups.any { it.selected == true } }

    private var firstLoad = true

    var onClose: () -> Unit = {}
    var onSubmit: (BaseScreen) -> Unit = {}

    /**
     * Only the first call fetches the profile; later calls do nothing, and showDialog must be
     * called directly to fetch again.
     */
    fun ensureLoaded() {
        if (firstLoad) {
            firstLoad = false
            showDialog()
        }
    }

    /**
     * Cancels any earlier profile fetch so only the latest callback updates user; on failure the
     * alert's confirm button retries by calling this method again.
     */
    fun showDialog() {
        dialog?.cancel()
        busy = true
        dialog = UserRequest(
            isSelf = true,
            onSuccess = { updatedUser ->
                busy = false
                user = updatedUser
                refreshGroups()
            },
            onFailure = { _, _ ->
                busy = false
                DialogState().apply {
                    title = StringResolver.resolve(context, Strings.errorTitle)
                    text = StringResolver.resolve(context, Strings.errorText)
                    setConfirmButton(StringResolver.resolve(context, Strings.okButton)) { showDialog() }
                    setCancelButton(StringResolver.resolve(context, Strings.cancelButton))
                }.also {
                    alert = it
                }
            }
        )
    }

    /**
     * Replaces the working list wholesale with the profile's items, dropping any unsaved picker
     * edits.
     */
    private fun refreshGroups() {
        groups.clear()
        groups.addAll(user.ixvarioItems)
        loading = true
    }

    fun submitSelection(type: ItemType, ixvarioItems: List<Ixvario>) {

        AppLogger.log(ixvarioItems.joinToString("\n") { it.displayTitle.orEmpty() })
        // The picker's callback removes every group whose type key matches and appends the picked
        // items: with groups of types A, A, B and two items picked for A, the list ends as B
        // followed by the two new A items.
        onSubmit(
            AlmanacItemPicker(type, selectedItems = ixvarioItems.toMutableList(), onSelected = { items ->
                initialized = true
                groups.removeAll { it.type.key == type.key }
                groups.addAll(items)
            })
        )
    }

    private fun buildSubmitRequest() {
        // Each group becomes one object with its id, startYear and endYear, in current list order.
        val json = JSONArray().apply {
            groups.forEach {
                put(
                    jsonObjectOf(
                        "id" to it.id,
                        "startYear" to it.startYear,
                        "endYear" to it.endYear
                    )
                )
            }
        }

        // Only one save is in flight at a time; the earlier one is cancelled before the new
        // request, which starts itself on construction.
        request?.cancel()

        busy = true
        request = GroupSaveRequest(json,
            {
                busy = false
                DialogState().apply {
                    title = StringResolver.resolve(context, Strings.successTitle)
                    text = StringResolver.resolve(context, Strings.successText)
                    setConfirmButton(
                        StringResolver.resolve(context, Strings.continueButton)
                    ) {
                        EventBus.emit(
                            RefreshEvent()
                        )
                        onClose()
                    }
                }.also {
                    alert = it
                }
            },
            {
                busy = false
                DialogState().apply {
                    title = StringResolver.resolve(context, Strings.failureTitle)
                    text = StringResolver.resolve(context, Strings.failureText)
                    // Confirming retries the save with a body rebuilt from the current groups.
                    setConfirmButton(
                        StringResolver.resolve(context, Strings.okButton)
                    ) { buildSubmitRequest() }
                    setCancelButton(
                        StringResolver.resolve(context, Strings.cancelButton)
                    )
                }.also {
                    alert = it
                }
            })
    }

    fun submitIfChanged() {
        if (initialized) {
            // Confirmation is only asked when the members theme is on and the saved groups differ
            val itemsEqual = if (AppConfig.partSettings.profileConfig.showPopupManageProfileData) {
                val memberGroup = user.ixvarioItems.map { it.id }
                val myGroups = groups.map { it.id }
                memberGroup.toSet() == myGroups.toSet()
            } else true
            // Set comparison ignores order and repeats, so ids [1, 2, 2] against [2, 1] count as
            // equal and save without asking.
            if (itemsEqual) {
                buildSubmitRequest()
            } else {
                DialogState().apply {
                    title = StringResolver.resolve(context, Strings.syncTitle)
                    text = StringResolver.resolve(context, Strings.syncText)
                    setConfirmButton(StringResolver.resolve(context, Strings.syncButton)) { buildSubmitRequest() }
                    setCancelButton(StringResolver.resolve(context, Strings.cancelButton))
                }.also {
                    alert = it
                }
            }
        } else {
            onClose()
        }
    }
}
