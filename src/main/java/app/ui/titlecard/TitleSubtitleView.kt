/*
 * Builds a card-style callout in code as a vertical layout: a rounded, stroked, shadowed white
 * container, followed by the bubblePointer image beneath it. Inside the container, a horizontal
 * row holds a title/subtitle column and a tinted trailing icon. Every view is created and styled
 * once in init. Afterwards, setTitle and setSubtitle only change text, and the getters hand out
 * the two TextViews for any further styling by callers. Fonts and colors are read from
 * AppConfig.membersTheme only at construction time.
 */
package app.ui.titlecard

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.ui.graphics.toArgb
import app.core.AppConfig
import app.resources.IconIds
import app.util.android.StringResolver
import app.util.android.dpToPx
import app.util.android.dpToPxInt

class TitleSubtitleView(context: Context) : LinearLayout(context) {

    /**
     * Field initializers run before init in declaration order, so these views exist when init
     * styles and adds them.
     */
    private val titleTextView = TextView(context)
    private val subtitleTextView = TextView(context)

    fun getTitleTextView(): TextView {
        return titleTextView
    }

    fun getSubtitleTextView(): TextView {
        return subtitleTextView
    }

    fun setTitle(title: String) {
        titleTextView.text = title
    }

    fun setSubtitle(subtitle: String) {
        subtitleTextView.text = subtitle
    }

    init {
        orientation = VERTICAL
        // The padding is 9dp on the top and sides with none at the bottom. Turning off
        // clip-to-padding lets children draw into that padded area.
        setPadding(dpToPxInt(9), dpToPxInt(9), dpToPxInt(9), 0)
        setClipToPadding(false)
        gravity = Gravity.CENTER

        val shadowContainer = ShadowView(context)

        val innerBackground = GradientDrawable()
        innerBackground.shape = GradientDrawable.RECTANGLE
        innerBackground.cornerRadius = dpToPx(8f)
        // The stroke width is truncated to whole pixels. For example, 0.5dp at density 3 is 1.5px,
        // which becomes 1px.
        innerBackground.setStroke(dpToPx(0.5f).toInt(), Color.parseColor("#CFCFCF"))
        innerBackground.setColor(Color.WHITE)
        shadowContainer.background = innerBackground

        // Shadow setup
        val shadowColor = Color.argb(0.2f, 0f, 0f, 0f)
        // The shadow radius reuses 8dp, matching the corner radius; the shadow color is black at
        // 0.2 alpha.
        val shadowRadius = dpToPx(8f)
        shadowContainer.setShadow(shadowColor, 0f, 0f, shadowRadius, 0f)

        // Added first, so in the vertical layout the card sits above the pointer image added
        // later.
        addView(shadowContainer, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        val contentLayout = LinearLayout(context)
        contentLayout.orientation = HORIZONTAL
        contentLayout.setPadding(dpToPxInt(10), dpToPxInt(8), dpToPxInt(10), dpToPxInt(8))
        contentLayout.gravity = Gravity.CENTER
        shadowContainer.addView(contentLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        val calcView = ImageView(context)
        calcView.setImageResource(IconIds.bubblePointer)
        val calcLayoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // Kotlin applies toInt before the unary minus. At density 2, 0.6dp is 1.2px, which gives a
        // margin of -1 and pulls the image 1px up against the card. At density 1 the margin
        // becomes 0.
        calcLayoutParams.topMargin = -dpToPx(0.6f).toInt()
        addView(calcView, calcLayoutParams)

        val textLayout = LinearLayout(context)
        textLayout.orientation = VERTICAL
        // The 10dp right padding keeps the text column apart from the trailing icon.
        textLayout.setPadding(0, 0, dpToPxInt(10), 0)
        contentLayout.addView(textLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        // mapInfoTitle
        titleTextView.textSize = 16f
        val theme = AppConfig.membersTheme
        val mapInfoTitleFontRes = theme.typography.mapInfoTitleFontRes
        // A font resource of 0 is treated as unset and falls back to bold; the subtitle below
        // falls back to the regular default the same way.
        titleTextView.typeface = if (mapInfoTitleFontRes != 0) StringResolver.loadFont(context, mapInfoTitleFontRes) else Typeface.DEFAULT_BOLD
        titleTextView.setTextColor(theme.colors.text.toArgb())
        textLayout.addView(titleTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        // mapInfoSubtitle
        subtitleTextView.textSize = 12f
        val mapInfoSubtitleFontRes = theme.typography.mapInfoSubtitleFontRes
        subtitleTextView.typeface = if (mapInfoSubtitleFontRes != 0) StringResolver.loadFont(context, mapInfoSubtitleFontRes) else Typeface.DEFAULT
        subtitleTextView.setTextColor(theme.colors.subtitle.toArgb())
        textLayout.addView(subtitleTextView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

        val rightIcon = ImageView(context)
        rightIcon.setImageResource(IconIds.trailingIcon)
        // ColorStateList.valueOf applies the theme's iconTint in every view state.
        rightIcon.setImageTintList(ColorStateList.valueOf(theme.colors.iconTint.toArgb()))

        // Added after the text column, so the icon sits at the end of the row.
        contentLayout.addView(rightIcon, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    }

}
