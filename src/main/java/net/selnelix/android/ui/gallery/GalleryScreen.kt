/*
 * Shows a list of file URIs as a full-screen, dark-themed horizontal pager, with a titlebar that
 * counts pages and offers a menu acting on the current item, and a bottom bar that shows file name
 * and size for photos. GalleryScreen owns the pager state and a collapsed flag. Page content flips
 * the flag through onToggleChrome, and the flag drives a shared alpha that fades both bars and
 * also hides or shows the system bars. The current page index picks the title text, the menu's
 * target URI and the crossfaded bottom bar, which BottomBarContent fills with ImageDetailsToolbar
 * only for photo file types.
 */
package net.selnelix.android.ui.gallery

import android.app.Activity
import android.content.Intent
import android.net.Uri

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Send
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.OpenWith
import androidx.compose.material.icons.rounded.Share
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

import com.google.accompanist.pager.HorizontalPager
import com.google.accompanist.pager.rememberPagerState

import net.selnelix.android.R
import net.selnelix.android.filetypes.fileTypeOf
import net.selnelix.android.intents.OutboundIntent
import net.selnelix.android.ui.androidtheme.LocalAndroidColors
import net.selnelix.android.ui.androidtheme.LocalAndroidTextStyles
import net.selnelix.android.ui.androidtheme.AndroidTheme
import net.selnelix.android.ui.lockups.ButtonRow
import net.selnelix.android.ui.lockups.ButtonRowItem
import net.selnelix.android.ui.lockups.ScreenLockup
import net.selnelix.android.ui.lockups.TitlebarLabel
import net.selnelix.android.ui.lockups.TitlebarLockup
import net.selnelix.android.ui.navigation.LocalNavController
import net.selnelix.android.ui.navigation.rememberShareInApp
import net.selnelix.android.ui.util.bottomPadding
import net.selnelix.libblip.FileType
import net.selnelix.shared.LightDarkTheme
import net.selnelix.shared.platformTextColored
import net.selnelix.shared.formatBytes

@Composable
fun GalleryScreen(urls: List<Uri>) {
    val navController = LocalNavController.current
    val context = LocalContext.current

    val pagerState = rememberPagerState()
    // Starts false, so the chrome is visible on entry. Only the onToggleChrome callback passed to
    // each page changes it.
    var collapsed by remember { mutableStateOf(false) }
    val shareInApp = rememberShareInApp()
    val view = LocalView.current

    // Hide the system bars while the chrome is collapsed, show them again on dispose
    DisposableEffect(collapsed) {
        // The effect needs a real Window. If the view's context cannot be cast to Activity, an
        // exception is thrown inside the effect rather than being skipped.
        val window = (view.context as? Activity)?.window
            ?: throw Exception("Not in an activity - unable to get Window reference")

        val insetsController = WindowInsetsControllerCompat(window, view)

        if (collapsed) {
            insetsController.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }

        // Compose runs this both when collapsed changes, before the effect restarts with the new
        // key, and when the screen leaves composition. On collapse the bars are therefore shown
        // and then hidden again at once, and leaving the screen while collapsed still restores
        // them.
        onDispose {
            insetsController.show(WindowInsetsCompat.Type.systemBars())
        }
    }

    // tween takes duration then delay. Collapsing waits 100 ms and then fades to 0 over 300 ms,
    // while expanding fades back to 1 over 400 ms with no delay. The same value is used for the
    // titlebar and passed to the bottom bar.
    val alpha by animateFloatAsState(
        if (collapsed) 0f else 1f,
        tween(if (collapsed) 300 else 400, if (collapsed) 100 else 0)
    )

    AndroidTheme(LightDarkTheme.Dark) {
        ScreenLockup(backgroundColor = LocalAndroidColors.current.screenBackground, topContent = {
            TitlebarLockup(modifier = Modifier.alpha(alpha), titleContent = {
                if (urls.isNotEmpty()) {
                    // currentPage is zero-based, so the first of five URIs reads "1 of 5". The
                    // guard above skips the label for an empty list, where the count would read "1
                    // of 0".
                    TitlebarLabel(
                        text = "${pagerState.currentPage + 1} of ${urls.size}",
                        style = LocalAndroidTextStyles.current.defaultStyle.copy(
                            color = LocalAndroidColors.current.primaryText,
                            fontWeight = FontWeight.Normal,
                            textAlign = TextAlign.Center,
                        )
                    )
                }
            },
                trailingContent = {
                    ButtonRow(
                        items = listOf(
                            ButtonRowItem.IconMenu(
                                painter = rememberVectorPainter(Icons.Rounded.MoreVert),
                                contextMenu = { dismissContextMenu ->
                                    DropdownMenuItem(
                                        onClick = {
                                            OutboundIntent.open(
                                                context,
                                                urls[pagerState.currentPage]
                                            )
                                            dismissContextMenu()
                                        }
                                    ) {
                                        // Each menu action reads pagerState.currentPage at click
                                        // time, so it targets whatever page is showing when the
                                        // item is tapped, not the page shown when the menu was
                                        // built.
                                        Icon(
                                            Icons.Rounded.OpenWith,
                                            contentDescription = null
                                        )
                                        Text("Open With...")
                                    }

                                    DropdownMenuItem(
                                        onClick = {
                                            shareInApp(listOf(urls[pagerState.currentPage]))
                                            dismissContextMenu()
                                        }
                                    ) {
                                        // shareInApp takes a list; here it always gets a
                                        // single-element list holding the current URI.
                                        Icon(
                                            Icons.AutoMirrored.Rounded.Send,
                                            contentDescription = null
                                        )
                                        Text("Forward to Chat...")
                                    }

                                    DropdownMenuItem(
                                        onClick = {
                                            val uri = urls[pagerState.currentPage]
                                            // Only a file URI goes through the FileProvider; a
                                            // content URI is shared as it is.
                                            val shareUri: Uri = if (uri.scheme == "file") FileProvider.getUriForFile(
                                                context,
                                                context.getString(R.string.fileProviderAuthority),
                                                uri.toFile()
                                            ) else uri

                                            val type = context.contentResolver.getType(uri)

                                            val intent = Intent().apply {
                                                // The stream extra carries the shareable URI. The
                                                // read-grant flag lets the chosen app open it
                                                // without holding storage permission of its own.
                                                action = Intent.ACTION_SEND
                                                putExtra(Intent.EXTRA_STREAM, shareUri)
                                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                                // The MIME type is looked up on the original URI,
                                                // not on the FileProvider one. When the resolver
                                                // returns null, the wildcard type is sent so the
                                                // chooser still lists apps.
                                                setType(type ?: "*/*")
                                            }

                                            context.startActivity(Intent.createChooser(intent, null))

                                            dismissContextMenu()
                                        }
                                    ) {
                                        Icon(
                                            Icons.Rounded.Share,
                                            contentDescription = null
                                        )
                                        Text("Share...")
                                    }

                                },
                            )
                        )
                    )
                },
                onBackClick = { navController.navigateUp() })
        }, bottomContent = {
            Box(modifier = Modifier.fillMaxSize()) {
                // Keyed on the current page's URI, so swiping fades between the bars of the old
                // and new item. Indexing the current page needs urls to be non-empty, so an empty
                // list shows no bar.
                if (urls.isNotEmpty()) Crossfade(
                    targetState = urls[pagerState.currentPage],
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .bottomPadding()
                        .fillMaxWidth()
                        .height(56.dp)
                        .zIndex(1f),
                    label = "",
                ) {
                    // The crossfade's own state value is passed on, not urls[currentPage] again,
                    // so during a swipe the outgoing bar keeps showing its own file's details
                    // while it fades out.
                    BottomBarContent(it, alpha)
                }

                // The pager draws behind the bottom bar, which sits above it through zIndex(1f).
                // With an empty list the pager has no pages and nothing indexes urls.
                HorizontalPager(
                    count = urls.size,
                    modifier = Modifier.fillMaxSize(),
                    state = pagerState,
                    itemSpacing = 20.dp,
                ) { imageIndex ->
                    Box {
                        // Captured per page, so onOpenFileClick opens this page's URI even if it
                        // is not the current page when clicked.
                        val url = urls[imageIndex]
                        // Besides the URI, the page gets whether the pager is scrolling and
                        // whether it is the current page, so its content can react to either.
                        GalleryPagerContent(
                            url,
                            pagerState.isScrollInProgress,
                            imageIndex == pagerState.currentPage,
                            onToggleChrome = { collapsed = !collapsed },
                            onOpenFileClick = {
                                OutboundIntent.open(context, url)
                            }
                        )
                    }
                }
            }
        })
    }
}

/**
 * Lays out one row with the file name on the left and the formatted size on the right, faded by
 * the alpha passed in from GalleryScreen.
 */
@Composable
fun ImageDetailsToolbar(uri: Uri, alpha: Float) {
    // Only the last path segment is shown. A URI with no path gives null, which is displayed as
    // "Unknown".
    val fileName = uri.lastPathSegment
    // toFile throws IllegalArgumentException for any scheme other than file, so content URIs land
    // in the catch and are shown with a size of 0. A missing file also gives 0, from File.length.
    val fileSize = try {
        uri.toFile().length()
    } catch (ex: Exception) {
        0L
    }

    // fillMaxSize fills the 56 dp Crossfade slot. Giving only the name weight 1 lets the size text
    // keep its natural width at the end while long names are squeezed.
    Row(
        modifier = Modifier
            .alpha(alpha)
            .padding(horizontal = 24.dp)
            .fillMaxSize(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        platformTextColored(
            text = fileName ?: "Unknown",
            modifier = Modifier.weight(1f),
            style = LocalAndroidTextStyles.current.defaultStyle.copy(
                fontSize = 13.sp,
                color = LocalAndroidColors.current.secondaryText,
            ),
        )
        platformTextColored(
            text = String.formatBytes(fileSize),
            style = LocalAndroidTextStyles.current.defaultStyle.copy(
                fontSize = 13.sp,
                color = LocalAndroidColors.current.secondaryText,
                fontWeight = FontWeight.Normal,
            ),
        )
    }
}

/**
 * Picks the bottom bar for one URI. Only PHOTO and RAW_PHOTO get the details toolbar; every other
 * type composes nothing, leaving the slot empty while the pager content still shows through.
 */
@Composable
fun BottomBarContent(uri: Uri, alpha: Float) {
    // The file type is read on every composition of this bar, which happens for each URI the
    // crossfade shows, including the outgoing one during a swipe.
    val fileType = FileType.fileTypeOf(LocalContext.current, uri)
    if (fileType == FileType.PHOTO || fileType == FileType.RAW_PHOTO) {
        ImageDetailsToolbar(uri, alpha)
    }
}
