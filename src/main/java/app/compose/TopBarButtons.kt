/*
 * Builds the top app bar's action buttons as composables. All of them except the notification
 * button take a tint that defaults to the ambient content color. Most buttons pass the caller's
 * click lambda straight to an IconButton. The manager button is shown only when the session's
 * rights and the current app part allow it. The overflow menu keeps its own open/closed state. The
 * notification button measures its icon, places a count badge from the icon's midpoint, and keeps
 * shrinking the badge font over later layouts until the text fits.
 */
package app.compose

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.VisibilityThreshold
import androidx.compose.animation.core.spring
import androidx.compose.animation.expandIn
import androidx.compose.animation.shrinkOut
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import app.R
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.core.AppPart
import app.core.CountFormatter
import app.resources.IconIds
import app.session.UserSession
import app.theme.AppTheme
import app.util.circleLayout
import app.util.withDensity

/**
 * Кнопка "Назад".
 */
@Composable
fun NavigationBackButton(
    tint: Color = LocalContentColor.current,
    onClick: () -> Unit
) {
    // The icon keeps its intrinsic size. The manager, search and more-menu buttons instead force
    // it to 32 dp.
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(IconIds.back),
            contentDescription = null,
            tint = tint
        )
    }
}

/**
 * Кнопка "Закрыть".
 */
@Composable
fun NavigationCloseButton(
    tint: Color = LocalContentColor.current,
    onClick: () -> Unit
) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(IconIds.close),
            contentDescription = null,
            tint = tint
        )
    }
}

/**
 * Кнопка менеджера.
 */
@Composable
fun NavigationManagerButton(
    tint: Color = LocalContentColor.current,
    onClick: () -> Unit
) {
    // The icon is fixed at 32×32 dp with 2 dp of inner padding, so the glyph draws within 28 dp.
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(IconIds.manager),
            contentDescription = stringResource(R.string.pushItemCreateLabel),
            modifier = Modifier.width(32.dp).height(32.dp).padding(2.dp),
            tint = tint
        )
    }
}

/**
 * Кнопка менеджера показывается только если у пользователя есть права менеджера
 * и текущая часть приложения — MAIN.
 */
@Composable
fun NavigationManagerButtonIfNeeded(
    tint: Color = LocalContentColor.current,
    onClick: () -> Unit
) {
    // If the user or rights is null, the safe-call chain yields null. `== true` treats that as
    // false, so the button stays hidden.
    val canShow = UserSession.user?.rights?.canManage == true
    if (!canShow) return
    // This is checked after the rights check, and both must pass. Returning early emits nothing,
    // so the bar lays out as if the button were not there.
    if (AppPart.current != AppPart.MAIN) return
    NavigationManagerButton(tint = tint, onClick = onClick)
}

/**
 * Кнопка "ещё" с выпадающим меню.
 */
@Composable
fun NavigationMoreMenuButton(
    tint: Color = LocalContentColor.current,
    items: List<Pair<String, () -> Unit>>
) {
    // The flag survives recomposition at this call site and starts false whenever the composable
    // enters composition.
    var expanded by remember { mutableStateOf(false) }
    // Toggling instead of always setting true lets a second tap on the icon close a menu that is
    // already open.
    IconButton(onClick = { expanded = !expanded }) {
        Icon(
            painter = painterResource(IconIds.moreMenu),
            contentDescription = stringResource(R.string.moreTitle),
            modifier = Modifier.width(32.dp).height(32.dp),
            tint = tint
        )
    }
    // Tapping outside or pressing back calls onDismissRequest, which closes the menu by clearing
    // the flag.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = { expanded = false }
    ) {
        // Each pair is a title and an action. The action runs first, then the menu closes. An
        // empty list still gives a menu that opens, just with no items.
        items.forEach { (title, onClick) ->
            DropdownMenuItem(
                onClick = {
                    onClick()
                    expanded = false
                }
            ) {
                // A long title is cut to one line and ends with an ellipsis.
                Text(
                    title,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTheme.typography.menuItem
                )
            }
        }
    }
}

/**
 * Кнопка поиска.
 */
@Composable
fun NavigationSearchButton(
    tint: Color = LocalContentColor.current,
    onClick: () -> Unit
) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(IconIds.search),
            contentDescription = stringResource(R.string.search_title),
            modifier = Modifier.width(32.dp).height(32.dp),
            tint = tint
        )
    }
}

/**
 * Кнопка настроек.
 */
@Composable
fun NavigationSettingsButton(
    tint: Color = LocalContentColor.current,
    onClick: () -> Unit
) {
    IconButton(onClick = onClick) {
        Icon(
            painter = painterResource(IconIds.settings),
            contentDescription = stringResource(R.string.settings),
            tint = tint
        )
    }
}

/**
 * Кнопка уведомлений со счётчиком; шрифт счётчика уменьшается, пока текст не помещается.
 */
@Composable
fun TopAppBarNotificationsButton(
    count: Int,
    onClick: () -> Unit
) {
    // The icon and the badge share one click target.
    IconButton(
        onClick = onClick
    ) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(start = 16.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // Holds the icon's measured size in pixels. It starts at 0×0, so on the first frame
            // the spacer below has zero width. It widens when onSizeChanged stores the real size
            // and triggers recomposition.
            var size by remember { mutableStateOf(IntSize(0, 0)) }
            Icon(
                painter = painterResource(IconIds.notifications),
                contentDescription = stringResource(R.string.notificationsTitle),
                modifier = Modifier.padding(vertical = 6.dp).onSizeChanged { size = it },
                tint = AppTheme.colors.icon
            )
            Row(
                modifier = Modifier.height(IntrinsicSize.Min).align(Alignment.CenterEnd),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // This is half the icon width converted to dp, so the badge starts at the icon's
                // horizontal midpoint. For example, a 48 px icon at density 2 gives 24 px, which
                // is 12 dp.
                Spacer(Modifier.width(withDensity { (size.width / 2f).toDp() }))
                // The badge is shown only for positive counts, so zero or negative counts hide it.
                // Stiffness 10000 makes the expand and shrink almost instant.
                AnimatedVisibility(
                    visible = count > 0,
                    modifier = Modifier.align(Alignment.CenterVertically),
                    enter = expandIn(spring(stiffness = 10000f, visibilityThreshold = IntSize.VisibilityThreshold)),
                    exit = shrinkOut(spring(stiffness = 10000f, visibilityThreshold = IntSize.VisibilityThreshold))
                ) {
                    // The formatted text is recomputed only when count changes.
                    val value = remember(count) { CountFormatter.format(count) }
                    // Keyed to count, so each new count restarts at 13 sp. Without the key, a size
                    // shrunk for a long value would carry over to shorter ones.
                    var fontSize by remember(count) { mutableStateOf(13.sp) }
                    // The outer background, then 2 dp of padding, then the inner background
                    // together draw a 2 dp outline ring around the badge fill. Each overflowing
                    // layout multiplies the font by 0.9, which triggers another pass. This stops
                    // once the text fits or the size is no longer above 8 sp. Starting from 13 sp,
                    // the steps are 11.7, 10.53, 9.48, 8.53 and then 7.68, so the smallest
                    // possible size is just under 8.
                    Text(
                        text = value,
                        modifier = Modifier
                            .background(AppTheme.colors.badgeOutline, CircleShape)
                            .padding(2.dp)
                            .background(AppTheme.colors.badgeBackground, CircleShape)
                            .circleLayout()
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                        color = AppTheme.colors.badgeContent,
                        fontSize = fontSize,
                        textAlign = TextAlign.Center,
                        maxLines = 1,
                        onTextLayout = {
                            if (it.didOverflowWidth || it.didOverflowHeight) if (fontSize > 8.sp) fontSize = fontSize * 0.9
                        }
                    )
                }
            }
        }
    }
}
