package app.member.info

import android.content.Context
import androidx.compose.ui.graphics.Color
import app.content.User
import app.content.UserSummary

/**
 * Function-typed wrapper that passes all four arguments unchanged to
 * getPersonalInfoItemsForAlumnus.
 */
class AlumnusItemsFunction : (Context, Color, UserSummary?, User?) -> @JvmSuppressWildcards List<PersonalInfoItem> {
    override fun invoke(p1: Context, p2: Color, p3: UserSummary?, p4: User?): List<PersonalInfoItem> = PersonalInfoItem.getPersonalInfoItemsForAlumnus(p1, p2, p3, p4)
}
