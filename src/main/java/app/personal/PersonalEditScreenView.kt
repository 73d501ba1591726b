/*
 * Renders the personal-profile edit form in Compose, keeping every shown value in public
 * observable state fields on this view so that other code can fill them, read them and react to
 * changes. The init block installs one fixed tree: a top bar with back and save actions above a
 * scrolling form, followed by the birthday date picker and Layers. The form always starts with
 * ImageSection and then picks the member or alumnus field set from UserRole.currentRole. Every
 * edit, checkbox toggle or confirmed date writes its state field first and only then calls
 * onFormItemChanged, so a listener always reads the new values.
 */
package app.personal

import android.content.Context
import android.view.ViewGroup
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.LifecycleOwner
import app.R
import app.compose.DatePickerAlert
import app.compose.LabeledCheckBox
import app.compose.NavigationBackButton
import app.compose.ZMTopAppBarAndStatusBarWithPartShadow
import app.compose.formTextField
import app.compose.labeledField
import app.content.MemberProfile
import app.core.AppSpacing
import app.core.DialogState
import app.core.UserRole
import app.theme.AppTheme
import app.theme.AppThemeForSystem
import nl.fentevex.base.screens.base.ComposeScreenView
import java.io.File
import java.time.OffsetDateTime

/**
 * Draws into the composeView it inherits from ComposeScreenView. Each property below is a var
 * backed by mutableStateOf, so assigning one from outside recomposes the composables that read it
 * without any explicit refresh call.
 */
class PersonalEditScreenView(context: Context, lifecycleOwner: LifecycleOwner) :
    ComposeScreenView(context, lifecycleOwner) {

    /*
    view properties
     */

    // State
    var isLoading by mutableStateOf(false)
    var alertHandler by mutableStateOf<DialogState?>(null)
    /**
     * Sets whether the birthday picker is visible. Both of the picker's buttons set this back to
     * false, so the picker closes on confirm and on cancel alike.
     */
    var isShowingDatePicker by mutableStateOf(false)
    var isShowingImagePickerBottomSheet by mutableStateOf(false)
    /**
     * Gates the member section's editable fields: phone, address, post code and city, and study
     * together with isStudyEditable. The alumnus section never reads this flag.
     */
    var isMembersFieldsEditable by mutableStateOf(true)
    /**
     * Affects only the study field, and only in combination: study is enabled when both this flag
     * and isMembersFieldsEditable are true, so setting either one to false disables it.
     */
    var isStudyEditable by mutableStateOf(true)
    var user by mutableStateOf<MemberProfile?>(null)
    var chosenImageFile by mutableStateOf<File?>(null)

    // General
    var firstNameTextValue by mutableStateOf(TextFieldValue(""))
    /**
     * First name, prefix and last name are passed enabled = false in both role sections, so their
     * change handlers are wired but are not reached by normal editing.
     */
    var prefixTextValue by mutableStateOf(TextFieldValue(""))
    var lastNameTextValue by mutableStateOf(TextFieldValue(""))
    /**
     * Study appears only in the member section.
     */
    var studyTextValue by mutableStateOf(TextFieldValue(""))
    /**
     * Each show… flag is the checked state of one ShowPersonalInfoCheckBox. A toggle writes the
     * flag and then calls onFormItemChanged.
     */
    var showStudyValue by mutableStateOf(false)
    /**
     * Shown only to members, in a disabled field with no visibility checkbox. Its change handler
     * only notifies and does not store a new value.
     */
    var memberNumberTextValue by mutableStateOf(TextFieldValue(""))
    /**
     * Text shown in the disabled birthday field. The date picker works on birthdayOffsetDateTime
     * and leaves this text as it is.
     */
    var birthdayTextValue by mutableStateOf(TextFieldValue(""))
    /**
     * Starting date for the picker. When it is null, the picker opens on OffsetDateTime.now(), and
     * only a confirmed pick assigns it.
     */
    var birthdayOffsetDateTime by mutableStateOf<OffsetDateTime?>(null)
    var showBirthdayValue by mutableStateOf(false)
    /**
     * Disabled in both sections. The alumnus handler stores edits, while the member handler only
     * notifies.
     */
    var arrivalYearTextValue by mutableStateOf(TextFieldValue(""))
    var showArrivalYearValue by mutableStateOf(false)
    /**
     * Disabled in both sections, and neither change handler stores the typed value, so this text
     * changes only when code assigns it.
     */
    var membershipStatusTextValue by mutableStateOf(TextFieldValue(""))
    var showMembershipStatusValue by mutableStateOf(false)

    // Contact
    var emailAddressTextValue by mutableStateOf(TextFieldValue(""))
    var showEmailValue by mutableStateOf(false)
    /**
     * Phone is always enabled for alumni, because their field passes no enabled argument and takes
     * the default. For members it follows isMembersFieldsEditable.
     */
    var phoneNumberTextValue by mutableStateOf(TextFieldValue(""))
    var showPhoneValue by mutableStateOf(false)
    /**
     * Address and post code exist only in the member section. Alumni see only city, with the same
     * showAddressValue checkbox under it.
     */
    var addressTextValue by mutableStateOf(TextFieldValue(""))
    var postCodeTextValue by mutableStateOf(TextFieldValue(""))
    var cityTextValue by mutableStateOf(TextFieldValue(""))
    var showAddressValue by mutableStateOf(false)

    // Social
    var showSocialsValue by mutableStateOf(false)
    /**
     * LinkedIn is shared by two layouts. It is part of the five-field social list shown when
     * showSocialsValue is true, and for alumni it is also the single field with a hint shown when
     * that flag is false.
     */
    var linkedInUrlTextValue by mutableStateOf(TextFieldValue(""))
    var instagramUrlTextValue by mutableStateOf(TextFieldValue(""))
    var facebookUrlTextValue by mutableStateOf(TextFieldValue(""))
    var xUrlTextValue by mutableStateOf(TextFieldValue(""))
    var snapchatUrlTextValue by mutableStateOf(TextFieldValue(""))

    // Profession
    var companyTextValue by mutableStateOf(TextFieldValue(""))
    /**
     * Company and expertise appear only in the alumnus section, and both are always enabled.
     */
    var expertiseTextValue by mutableStateOf(TextFieldValue(""))

    // Scroll
    var scrollState: ScrollState = ScrollState(0)

    /*
    view events
     */

    var onBackButtonClicked: () -> Unit = {}
    /**
     * Each hook defaults to a no-op lambda, so triggering a hook that has not been reassigned does
     * nothing rather than failing.
     */
    var onSaveClicked: () -> Unit = {}
    var onChangeImageClicked: () -> Unit = {}
    var onImagePickerCameraClicked: () -> Unit = {}
    var onImagePickerGalleryClicked: () -> Unit = {}
    /**
     * Called after every stored edit, checkbox toggle and confirmed birthday. It always runs after
     * the state write, so the listener sees the updated field.
     */
    var onFormItemChanged: () -> Unit = {}


    /*
        init
     */

    init {
        // Makes the compose view fill its parent in both directions before it is passed to
        // setupView and given content.
        composeView.layoutParams = ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setupView(composeView)
        // Sets the whole tree once. Later changes reach the screen only through the state fields,
        // not through new setContent calls.
        composeView.setContent {
            AppThemeForSystem {
                // Emitted before Layers, so within the same themed content Layers comes after the
                // form in composition order.
                PersonalEditContent()
                Layers()
            }
        }
    }

    /*
    compose
     */

    @Composable
    private fun PersonalEditContent() {
        // The app bar and the form share a plain column, and only the form has a scroll modifier,
        // so the bar stays in place while the fields scroll beneath it.
        Column(
            modifier = Modifier.fillMaxWidth(),
        ) {
            // Top App Bar and status bar
            AppBarAndStatusBar(
                title = {},
                scrollState = scrollState,
            )

            // The same ScrollState drives this scroll and the app bar's shadow, which keeps the
            // shadow in step with the form's position.
            FormView(
                modifier = Modifier.verticalScroll(scrollState),
            )
        }
        // Placed after the column rather than inside it. Its visibility depends only on
        // isShowingDatePicker, not on the form's layout or scroll position.
        DatePickerAlert()
    }


    /**
     * Builds the top bar with a back button that calls onBackButtonClicked and with SaveAction in
     * the actions slot. The shadow is derived from the form's scroll position.
     */
    @Composable
    private fun AppBarAndStatusBar(
        modifier: Modifier = Modifier,
        title: @Composable (() -> Unit),
        scrollState: ScrollState,
    ) {
        // With scrollState.value at 0, the shadow alpha is 0f. After scrolling even 1 pixel it is
        // 1f; there is no value in between, so the shadow switches on and off instead of fading.
        ZMTopAppBarAndStatusBarWithPartShadow(
            modifier = modifier,
            title = title,
            navigationIcon = {
                NavigationBackButton(
                    onClick = { onBackButtonClicked() }
                )
            },
            // the bar is shown as scrolled once the content has moved
            shadowAlpha = if (scrollState.value > 0) 1f else 0f,
            actions = { SaveAction() },
        )
    }

    /**
     * Shares its name with the imported app.compose.DatePickerAlert. The call below passes named
     * arguments that this no-argument method does not accept, so Kotlin resolves it to the
     * imported composable rather than recursing.
     */
    @Composable
    private fun DatePickerAlert() {
        // Confirm closes the picker, stores the chosen date and then notifies. Cancel only closes
        // the picker, so the stored birthday stays unchanged and onFormItemChanged is not called.
        DatePickerAlert(
            visible = isShowingDatePicker,
            date = birthdayOffsetDateTime ?: OffsetDateTime.now(),
            positiveButtonClicked = {
                isShowingDatePicker = false
                birthdayOffsetDateTime = it
                this.onFormItemChanged()
            },
            negativeButtonClicked = {
                isShowingDatePicker = false
            }
        )
    }


    /*
    content views
     */

    @Composable
    private fun FormView(modifier: Modifier = Modifier) {
        // The vertical padding adds scrollableEndContentPadding at top and bottom, and the second
        // padding adds it again at the bottom. With that value as p, the form gets p above it and
        // 2p below it.
        Column(
            modifier = modifier
                .fillMaxWidth()
                .padding(
                    horizontal = AppSpacing.screenHorizontalPadding,
                    vertical = AppSpacing.scrollableEndContentPadding,
                )
                .padding(
                    bottom = AppSpacing.scrollableEndContentPadding,
                )
        ) {
            // ImageSection is shown for every role, including roles that get no form fields.
            ImageSection()
            // Any role other than MEMBER or ALUMNUS falls to the empty branch and sees only the
            // image section.
            when (UserRole.currentRole) {
                UserRole.MEMBER -> PersonalDataFormSectionMember()
                UserRole.ALUMNUS -> PersonalDataFormSectionAlumnus()
                else -> {}
            }
        }
    }

    /**
     * Alumnus field set. Names, arrival year, membership status, birthday and email are read-only.
     * Phone, socials, expertise, company and city are editable.
     */
    @Composable
    private fun PersonalDataFormSectionAlumnus(modifier: Modifier = Modifier) {

        // The spacedBy gap separates each direct child. Groups that pair a field with a checkbox
        // are wrapped in their own column, so the gap falls between groups.
        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(AppSpacing.scrollableEndContentPadding),
        ) {
            TextFieldInputItem(
                labelValue = stringResource(R.string.first_name),
                textValue = firstNameTextValue,
                onTextChange = {
                    firstNameTextValue = it
                    onFormItemChanged()
                },
                enabled = false,
            )
            TextFieldInputItem(
                labelValue = stringResource(R.string.prefix),
                textValue = prefixTextValue,
                onTextChange = {
                    prefixTextValue = it
                    onFormItemChanged()
                },
                capitalization = KeyboardCapitalization.None,
                enabled = false,
            )
            TextFieldInputItem(
                labelValue = stringResource(R.string.last_name),
                textValue = lastNameTextValue,
                onTextChange = {
                    lastNameTextValue = it
                    onFormItemChanged()
                },
                enabled = false,
            )

            // Inside this plain column, only the checkbox's own 10.dp spacer separates the field
            // from its checkbox. That gap is smaller than the outer column's gap between groups.
            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.arrival_year),
                    textValue = arrivalYearTextValue,
                    onTextChange = {
                        arrivalYearTextValue = it
                        onFormItemChanged()
                    },
                    enabled = false,
                )
                ShowPersonalInfoCheckBox(
                    showArrivalYearValue, { showArrivalYearValue = it },
                    R.string.show_membershipyear
                )
            }

            // Membership status is read-only here, and its handler only notifies, so its text
            // comes only from code that assigns membershipStatusTextValue.
            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.membership_status),
                    textValue = membershipStatusTextValue,
                    onTextChange = {
                        onFormItemChanged()
                    },
                    enabled = false,
                )
                ShowPersonalInfoCheckBox(
                    showMembershipStatusValue, { showMembershipStatusValue = it },
                    R.string.show_alumnus_membership_status
                )
            }

            // Uses the alumnus label and checkbox strings. It reads the same birthdayTextValue and
            // showBirthdayValue as the member section.
            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.alumnus_birthday),
                    textValue = birthdayTextValue,
                    onTextChange = {
                        onFormItemChanged()
                    },
                    enabled = false,
                )
                ShowPersonalInfoCheckBox(
                    showBirthdayValue, { showBirthdayValue = it },
                    R.string.show_alumnus_birthday
                )
            }

            // The email itself cannot be edited, but its visibility checkbox can still be toggled
            // and still reports the change.
            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.email_address),
                    textValue = emailAddressTextValue,
                    onTextChange = {
                        emailAddressTextValue = it
                        onFormItemChanged()
                    },
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Email,
                    enabled = false,
                )
                ShowPersonalInfoCheckBox(
                    showEmailValue, { showEmailValue = it },
                    R.string.show_alumnus_email
                )
            }

            // No enabled argument is passed, so the default true applies. Alumni can always edit
            // their phone.
            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.phone_number),
                    textValue = phoneNumberTextValue,
                    onTextChange = {
                        phoneNumberTextValue = it
                        onFormItemChanged()
                    },
                    keyboardType = KeyboardType.Phone,
                )
                ShowPersonalInfoCheckBox(
                    showPhoneValue, { showPhoneValue = it },
                    R.string.show_alumnus_phone
                )
            }

            // These social fields are direct children of the spaced column, so each one gets the
            // full gap. The else branch keeps LinkedIn and its hint together in a tighter column.
            if (showSocialsValue) {
                SocialInputField(
                    linkedInUrlTextValue,
                    stringResource(R.string.linkedin_url)
                ) { linkedInUrlTextValue = it }
                SocialInputField(
                    instagramUrlTextValue,
                    stringResource(R.string.instagram_url)
                ) { instagramUrlTextValue = it }
                SocialInputField(
                    facebookUrlTextValue,
                    stringResource(R.string.facebook_url)
                ) { facebookUrlTextValue = it }
                SocialInputField(
                    xUrlTextValue,
                    stringResource(R.string.x_url)
                ) { xUrlTextValue = it }
                SocialInputField(
                    snapchatUrlTextValue,
                    stringResource(R.string.snapchat_url)
                ) { snapchatUrlTextValue = it }
            } else {
                // Uses 10.dp spacing so the italic hint sits close to the LinkedIn field rather
                // than at the section's wider spacing.
                Column(
                    verticalArrangement = Arrangement.spacedBy(10.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    TextFieldInputItem(
                        labelValue = stringResource(R.string.alumnus_linkedin_url),
                        textValue = linkedInUrlTextValue,
                        onTextChange = {
                            linkedInUrlTextValue = it
                            onFormItemChanged()
                        },
                        capitalization = KeyboardCapitalization.None,
                        keyboardType = KeyboardType.Uri,
                    )
                    Text(
                        text = stringResource(R.string.alumnus_linkedin_hint),
                        fontStyle = FontStyle.Italic,
                        style = AppTheme.typography.footnote,
                    )
                }
            }

            // Expertise and company take the default sentence capitalization and text keyboard,
            // and they are always enabled.
            TextFieldInputItem(
                labelValue = stringResource(R.string.expertise),
                textValue = expertiseTextValue,
                onTextChange = {
                    expertiseTextValue = it
                    onFormItemChanged()
                },
            )
            TextFieldInputItem(
                labelValue = stringResource(R.string.company),
                textValue = companyTextValue,
                onTextChange = {
                    companyTextValue = it
                    onFormItemChanged()
                },
            )

            // Alumni get only city under the address checkbox. Address and post code are not part
            // of this section.
            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.city),
                    textValue = cityTextValue,
                    onTextChange = {
                        cityTextValue = it
                        onFormItemChanged()
                    },
                )
                ShowPersonalInfoCheckBox(
                    showAddressValue, { showAddressValue = it },
                    R.string.show_alumnus_address
                )
            }
        }
        // The spacer is emitted into FormView's column after this section, so alumni get extra
        // space at the end in addition to the column's bottom padding. The member section adds no
        // such spacer.
        Spacer(Modifier.height(AppSpacing.scrollableEndContentPadding))
    }

    /**
     * Member field set. Editability of study, phone, address, post code and city follows the
     * editable flags, while names, member number, arrival year, status, birthday and email stay
     * disabled.
     */
    @Composable
    private fun PersonalDataFormSectionMember(modifier: Modifier = Modifier) {

        Column(
            modifier = modifier,
            verticalArrangement = Arrangement.spacedBy(AppSpacing.scrollableEndContentPadding),
        ) {
            TextFieldInputItem(
                labelValue = stringResource(R.string.first_name),
                textValue = firstNameTextValue,
                onTextChange = {
                    firstNameTextValue = it
                    onFormItemChanged()
                },
                enabled = false,
            )
            TextFieldInputItem(
                labelValue = stringResource(R.string.prefix),
                textValue = prefixTextValue,
                onTextChange = {
                    prefixTextValue = it
                    onFormItemChanged()
                },
                capitalization = KeyboardCapitalization.None,
                enabled = false,
            )
            TextFieldInputItem(
                labelValue = stringResource(R.string.last_name),
                textValue = lastNameTextValue,
                onTextChange = {
                    lastNameTextValue = it
                    onFormItemChanged()
                },
                enabled = false,
            )

            // Enabled only when isMembersFieldsEditable and isStudyEditable are both true. The
            // showStudyValue checkbox below stays usable either way.
            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.study),
                    textValue = studyTextValue,
                    onTextChange = {
                        studyTextValue = it
                        onFormItemChanged()
                    },
                    enabled = isMembersFieldsEditable && isStudyEditable,
                )
                ShowPersonalInfoCheckBox(
                    showStudyValue, { showStudyValue = it },
                    R.string.show_member_study
                )
            }

            // Member number is read-only, has no visibility checkbox, and its handler only
            // notifies.
            TextFieldInputItem(
                labelValue = stringResource(R.string.member_number),
                textValue = memberNumberTextValue,
                onTextChange = {
                    onFormItemChanged()
                },
                enabled = false,
            )

            // Unlike the alumnus version, this handler does not store the new text. That makes no
            // difference while the field is disabled.
            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.arrival_year),
                    textValue = arrivalYearTextValue,
                    onTextChange = {
                        onFormItemChanged()
                    },
                    enabled = false,
                )
                ShowPersonalInfoCheckBox(
                    showArrivalYearValue, { showArrivalYearValue = it },
                    R.string.show_member_arrival_year
                )
            }

            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.membership_status),
                    textValue = membershipStatusTextValue,
                    onTextChange = {
                        onFormItemChanged()
                    },
                    enabled = false,
                )
                ShowPersonalInfoCheckBox(
                    showMembershipStatusValue, { showMembershipStatusValue = it },
                    R.string.show_member_membership_status
                )
            }

            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.birthday),
                    textValue = birthdayTextValue,
                    onTextChange = {
                        onFormItemChanged()
                    },
                    enabled = false,
                )
                ShowPersonalInfoCheckBox(
                    showBirthdayValue, { showBirthdayValue = it },
                    R.string.show_member_birthday
                )
            }

            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.email_address),
                    textValue = emailAddressTextValue,
                    onTextChange = {
                        emailAddressTextValue = it
                        onFormItemChanged()
                    },
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Email,
                    enabled = false,
                )
                ShowPersonalInfoCheckBox(
                    showEmailValue, { showEmailValue = it },
                    R.string.show_member_email
                )
            }

            // Phone follows isMembersFieldsEditable, while its visibility checkbox stays usable
            // whether or not the field is locked.
            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.phone_number),
                    textValue = phoneNumberTextValue,
                    onTextChange = {
                        phoneNumberTextValue = it
                        onFormItemChanged()
                    },
                    keyboardType = KeyboardType.Phone,
                    enabled = isMembersFieldsEditable,
                )
                ShowPersonalInfoCheckBox(
                    showPhoneValue, { showPhoneValue = it },
                    R.string.show_member_phone
                )
            }

            // Address and post code have no checkbox of their own. Their visibility follows the
            // showAddressValue checkbox placed under city.
            TextFieldInputItem(
                labelValue = stringResource(R.string.address),
                textValue = addressTextValue,
                onTextChange = {
                    addressTextValue = it
                    onFormItemChanged()
                },
                enabled = isMembersFieldsEditable,
            )
            // Uses Characters capitalization, so the keyboard is asked for upper case throughout
            // the post code.
            TextFieldInputItem(
                labelValue = stringResource(R.string.post_code),
                textValue = postCodeTextValue,
                onTextChange = {
                    postCodeTextValue = it
                    onFormItemChanged()
                },
                capitalization = KeyboardCapitalization.Characters,
                enabled = isMembersFieldsEditable,
            )

            // City closes the address block, and the showAddressValue checkbox under it covers
            // address, post code and city together.
            Column {
                TextFieldInputItem(
                    labelValue = stringResource(R.string.city),
                    textValue = cityTextValue,
                    onTextChange = {
                        cityTextValue = it
                        onFormItemChanged()
                    },
                    enabled = isMembersFieldsEditable,
                )
                ShowPersonalInfoCheckBox(
                    showAddressValue, { showAddressValue = it },
                    R.string.show_member_address
                )
            }

            // Members have no else branch. When showSocialsValue is false, no social field is
            // shown at all, not even LinkedIn.
            if (showSocialsValue) {
                SocialInputField(
                    linkedInUrlTextValue,
                    stringResource(R.string.linkedin_url)
                ) { linkedInUrlTextValue = it }
                SocialInputField(
                    instagramUrlTextValue,
                    stringResource(R.string.instagram_url)
                ) { instagramUrlTextValue = it }
                SocialInputField(
                    facebookUrlTextValue,
                    stringResource(R.string.facebook_url)
                ) { facebookUrlTextValue = it }
                SocialInputField(
                    xUrlTextValue,
                    stringResource(R.string.x_url)
                ) { xUrlTextValue = it }
                SocialInputField(
                    snapchatUrlTextValue,
                    stringResource(R.string.snapchat_url)
                ) { snapchatUrlTextValue = it }
            }
        }
    }


    /**
     * Emits a 10.dp spacer followed by a checkbox into the caller's layout. The label is a string
     * resource id, resolved with stringResource when composed.
     */
    @Composable
    private fun ShowPersonalInfoCheckBox(
        checked: Boolean,
        onChecked: (Boolean) -> Unit,
        label: Int
    ) {
        // This spacer is a sibling in the caller's column and supplies the gap between the field
        // above and the checkbox.
        Spacer(Modifier.height(10.dp))

        // Calls onChecked before onFormItemChanged, so the show flag already holds the new value
        // when the listener runs.
        LabeledCheckBox(
            checked = checked,
            onCheckedChange = {
                onChecked(it)
                onFormItemChanged()
            },
            alignment = Alignment.CenterVertically,
            spacing = 0.dp,
            labelContent = {
                Text(text = stringResource(label))
            },
        )
    }

    /**
     * Wraps TextFieldInputItem with settings for URLs: no capitalization and a Uri keyboard. The
     * caller's onChange stores the value before the shared change notification.
     */
    @Composable
    private fun SocialInputField(
        value: TextFieldValue,
        label: String,
        onChange: (TextFieldValue) -> Unit
    ) {
        // No enabled argument is passed, so social fields are always editable, whatever the role
        // or the editable flags.
        TextFieldInputItem(
            labelValue = label,
            textValue = value,
            onTextChange = {
                onChange(it)
                onFormItemChanged()
            },
            capitalization = KeyboardCapitalization.None,
            keyboardType = KeyboardType.Uri,
        )
    }

    /**
     * A labelled text field: the label above, the field below.
     */
    @Composable
    private fun TextFieldInputItem(
        labelValue: String,
        textValue: TextFieldValue,
        onTextChange: (TextFieldValue) -> Unit,
        enabled: Boolean = true,
        capitalization: KeyboardCapitalization = KeyboardCapitalization.Sentences,
        keyboardType: KeyboardType = KeyboardType.Text,
    ) {
        // Passes every argument through unchanged. The defaults are enabled, sentence
        // capitalization and a text keyboard, so callers list only what differs.
        labeledField(labelText = labelValue) {
            formTextField(
                textFieldValue = textValue,
                onValueChange = onTextChange,
                capitalization = capitalization,
                keyboardType = keyboardType,
                enabled = enabled,
            )
        }
    }
}
