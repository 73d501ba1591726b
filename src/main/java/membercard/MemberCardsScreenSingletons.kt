/*
 * Holds fixed composable lambdas for the member cards screen, so each piece of static content is
 * created once and is passed as the same instance on every recomposition. Each lambda shows only a
 * localized string or an icon. The LazyItemScope lambdas can only be invoked inside lazy list
 * items, and the RowScope one only inside row content, such as a button's.
 */
package membercard

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.layout.RowScope
import app.compose.AppText
import app.compose.SectionHeader
import app.resources.IconIds
import app.resources.Strings
import app.theme.AppTheme

object MemberCardsScreenSingletons {
    val titleLambda: @Composable () -> Unit =
        {
            Text(
                text = stringResource(Strings.memberCardsTitle),
            )
        }

    val subtitleLambda: @Composable LazyItemScope.() -> Unit =
        {
            SectionHeader(text = stringResource(Strings.memberCardsSectionHeader))
        }

    /**
     * The padding stacks: 20 dp on every side, then another 20 dp at the bottom, giving 40 dp
     * below the text and 20 dp elsewhere.
     */
    val paddedTextLambda: @Composable LazyItemScope.() -> Unit =
        {
            AppText(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(20.dp)
                        .padding(bottom = 20.dp),
                text = stringResource(Strings.memberCardsSectionDescription),
            )
        }

    /**
     * The 40 dp top padding adds space above this second section header, which the first header
     * does not get.
     */
    val spacedTextLambda: @Composable LazyItemScope.() -> Unit =
        {
            SectionHeader(
                modifier = Modifier.padding(top = 40.dp),
                text = stringResource(Strings.memberCardsSecondSectionHeader),
            )
        }

    /**
     * Same stacked padding as paddedTextLambda: 40 dp below the text and 20 dp on the other sides.
     */
    val paddedDescriptionLambda: @Composable LazyItemScope.() -> Unit =
        {
            AppText(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(20.dp)
                        .padding(bottom = 20.dp),
                text = stringResource(Strings.memberCardsSecondSectionDescription),
            )
        }

    /**
     * A null contentDescription makes accessibility services treat the icon as decorative.
     */
    val iconLambda: @Composable () -> Unit =
        {
            Icon(
                painter = painterResource(IconIds.memberCardsIcon),
                contentDescription = null,
            )
        }

    val buttonLabelLambda: @Composable RowScope.() -> Unit =
        {
            Text(
                text = stringResource(Strings.memberCardsButtonLabel),
                style = AppTheme.typography.button,
            )
        }
}
