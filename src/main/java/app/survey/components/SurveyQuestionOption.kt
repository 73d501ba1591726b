package app.survey.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import app.core.AppSpacing
import app.theme.AppTheme

/**
 * One answer option of a survey question: a card around [content] that is outlined in the accent
 * colour while [checked]; tapping anywhere on it calls [onClick].
 */
@Composable
fun SurveyQuestionOption(
    checked: Boolean,
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    val shape = AppTheme.shapes.card
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = AppSpacing.horizontal, vertical = 5.dp)
            .clip(shape)
            .background(AppTheme.colors.cellBackground)
            .border(if (checked) 2.dp else 1.dp, if (checked) AppTheme.colors.accent else AppTheme.colors.divider, shape)
            .clickable { onClick() }
            .padding(horizontal = AppSpacing.horizontal, vertical = AppSpacing.vertical)
    ) {
        content()
    }
}
