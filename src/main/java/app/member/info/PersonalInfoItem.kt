/*
 * Builds the rows of a person's info panel as label and value pairs, where a value may be styled,
 * tappable text. There are two companion builders, one for alumni and one for members. Each reads
 * the member record and the profile and adds its rows in a fixed order. A row is added even when
 * its value is null, so each builder's list length never changes. Values that carry a link or a
 * phone number get the theme color with an underline across the whole text.
 */
package app.member.info

import android.content.Context
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import app.content.LegacyUser
import app.content.MemberProfile
import app.content.Member
import app.resources.Strings
import app.util.android.resolveString
import app.util.buildMailtoLink

data class PersonalInfoItem(
    val label: String,
    val value: AnnotatedString?,
    val togglesBottomSheet: Boolean = false
) {
    /**
     * Wraps a plain string as unstyled AnnotatedString, and a null value stays null instead of
     * becoming empty text.
     */
    constructor(label: String, value: String?, togglesBottomSheet: Boolean = false) : this(label, value?.let { AnnotatedString(it) }, togglesBottomSheet) {}

    companion object {
        /**
         * Always yields nine rows: member number, arrival year, status, birthday, LinkedIn, email,
         * phone, additional info and city.
         */
        fun getPersonalInfoItemsForAlumnus(context: Context, themeColor: Color, member: Member?, memberProfile: MemberProfile?): List<PersonalInfoItem> {
            return buildList {
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.memberNumber),
                        member?.memberNumber
                    )
                )
                // Zero or negative years count as unknown, so a year of 0 gives a null value
                // rather than the text "0".
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.arrivalYear),
                        member?.arrivalYear?.takeIf { it > 0 }?.toString()
                    )
                )
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.membershipStatus),
                        member?.membershipStatus?.title
                    )
                )
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.birthday),
                        member?.displayBirthday
                    )
                )
                // Only a LegacyUser profile can supply this row, and any other profile type, or
                // null, gives a null value.
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.linkedIn),
                        (memberProfile as? LegacyUser)?.let { legacyUser ->
                            // The link row is only shown when the social icons are not
                            legacyUser.linkedInUrl.takeIf { !legacyUser.showSocials && it.isNotEmpty() }
                        }
                            ?.let { link ->
                                buildAnnotatedString {
                                    append(resolveString(context, Strings.linkedInLinkText))

                                    // The style runs from index 0 to the full length, so the
                                    // entire link label is underlined in the theme color.
                                    addStyle(
                                        SpanStyle(color = themeColor, textDecoration = TextDecoration.Underline),
                                        0,
                                        length
                                    )
                                    // The "URL" tag holds the raw LinkedIn address while the
                                    // visible text is the localized label, so whatever handles
                                    // taps must look up this same tag over the same range.
                                    addStringAnnotation("URL", link, 0, this.length)
                                }
                            }
                    )
                )
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.email),
                        memberProfile?.email?.takeIf { it.isNotEmpty() }
                            ?.buildMailtoLink()
                    )
                )
                // Phone is the only row built with togglesBottomSheet set to true. An empty or
                // missing number still yields the row, only with a null value.
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.phone),
                        memberProfile?.phone?.takeIf { it.isNotEmpty() }?.let { phone ->
                            buildAnnotatedString {
                                append(phone)

                                addStyle(SpanStyle(color = themeColor, textDecoration = TextDecoration.Underline), 0, length)
                            }
                        }, true
                    )
                )
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.additionalInfo),
                        (memberProfile as? LegacyUser)?.additionalInfo
                    )
                )
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.city),
                        memberProfile?.city
                    )
                )
            }
        }

        /**
         * Always yields seven rows. Compared with the alumnus list, it drops LinkedIn, additional
         * info and city, and adds a combined address row.
         */
        fun getPersonalInfoItemsForMember(context: Context, themeColor: Color, member: Member?, memberProfile: MemberProfile?): List<PersonalInfoItem> {
            return buildList {
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.memberNumber),
                        member?.memberNumber
                    )
                )
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.arrivalYear),
                        member?.arrivalYear?.takeIf { it > 0 }?.toString()
                    )
                )
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.membershipStatus),
                        member?.membershipStatus?.title
                    )
                )
                // Unlike the alumnus list, the formatted birthday is shown only when the raw
                // birthday is above zero, so a birthday of 0 hides it even if a display string
                // exists.
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.birthday),
                        member?.displayBirthday?.takeIf { (member?.birthday ?: 0) > 0 }
                    )
                )
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.email),
                        memberProfile?.email?.takeIf { it.isNotEmpty() }
                            ?.buildMailtoLink()
                    )
                )
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.phone),
                        memberProfile?.phone?.takeIf { it.isNotEmpty() }?.let { phone ->
                            buildAnnotatedString {
                                append(phone)

                                addStyle(SpanStyle(color = themeColor, textDecoration = TextDecoration.Underline), 0, length)
                            }
                        }, true
                    )
                )
                // Null parts are dropped, then empty ones, and the rest are joined with the
                // default ", " separator. For example, address "Main 1", postcode "" and city
                // "Town" give "Main 1, Town". With no usable parts the value is an empty string,
                // not null.
                add(
                    PersonalInfoItem(
                        resolveString(context, Strings.address),
                        listOfNotNull(
                            memberProfile?.address,
                            memberProfile?.postcode,
                            memberProfile?.city
                        )
                            .filter(String::isNotEmpty)
                            .joinToString()
                    )
                )
            }
        }
    }
}
