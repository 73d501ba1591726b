/*
 * Adapts the alumnus row builder to a four-argument function type, passing context, theme color,
 * member and user straight through unchanged.
 */
package app.member.info

import android.content.Context
import androidx.compose.ui.graphics.Color
import app.content.User
import app.content.Member

class AlumnusItemsFunction : (Context, Color, Member?, User?) -> @JvmSuppressWildcards List<PersonalInfoItem> {
    override fun invoke(p1: Context, p2: Color, p3: Member?, p4: User?): List<PersonalInfoItem> = PersonalInfoItem.getPersonalInfoItemsForAlumnus(p1, p2, p3, p4)
}
