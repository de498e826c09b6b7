/*
 * Draws one of three Compose pieces chosen by kind, driving the Composer directly. Kind 0 draws
 * NowPlayingArtwork for the current playback state. Kind 1 draws the add-to-playlist panel with a
 * New playlist row and a height-capped LazyColumn. Any other kind draws a horizontally scrolling
 * row of two ActionChips. The constructors pack their arguments into target, extra, firstState and
 * secondState, and invoke casts them back. Click actions are cached in composer slots read with
 * rememberedValue, and both Row nodes are built by hand between startReusableNode and endNode with
 * their children emitted in between.
 */
package app.library

import android.graphics.Bitmap
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.materializeModifier
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * This constructor is private, so kind is only ever 0, 1 or 2, and the casts in invoke see the
 * types the matching public constructor stored.
 */
class PlaylistLambda private constructor(
    private val kind: Int,
    private val target: Any?,
    private val extra: Any?,
    private val firstState: MutableState<*>,
    private val secondState: MutableState<*>,
) : Function3<Any?, Any?, Any?, Any?> {

    /**
     * Kind 1: firstState is visible, toggled by the New playlist row, and secondState is
     * playlistName, which is handed to PlaylistListContent.
     */
    constructor(
        track: Track,
        onDismiss: () -> Unit,
        visible: MutableState<*>,
        playlistName: MutableState<*>,
    ) : this(1, track, onDismiss, visible, playlistName)

    /**
     * Kind 0: target is the artwork, extra is the tint, firstState is the playback state read as
     * PlaybackState3, and secondState is the state given to StateAction.
     */
    constructor(
        artwork: Bitmap,
        playback: MutableState<*>,
        tint: State<Color>,
        actionState: MutableState<*>,
    ) : this(0, artwork, tint, playback, actionState)

    /**
     * Kind 2 reorders its arguments: picked goes to extra, creating to firstState, and adding to
     * secondState.
     */
    constructor(
        launcher: ManagedActivityResultLauncher<*, *>,
        creating: MutableState<*>,
        adding: MutableState<*>,
        picked: MutableState<*>,
    ) : this(2, launcher, picked, creating, adding)

    /**
     * Takes the scope, composer and changed flags untyped. Kinds 1 and 2 cast changed to Int, kind
     * 0 ignores it, and no kind uses scope.
     */
    override fun invoke(scope: Any?, composerArg: Any?, changedArg: Any?): Any? {
        when (kind) {
            // This branch has no skip check, so its body runs on every call.
            0 -> {
                val artwork = target as Bitmap
                val tint = extra as State<Color>
                val composer = composerArg as Composer
                val state = firstState.value as PlaybackState3
                val color = tint.value
                // The action is made once, while the slot still holds Composer.Empty, and is then
                // reused with whatever secondState it first captured.
                var onClick = composer.rememberedValue()
                if (onClick === Composer.Empty) {
                    onClick = StateAction(secondState, 26)
                    composer.updateRememberedValue(onClick)
                }
                NowPlayingArtwork(state, artwork, color, onClick as () -> Unit, composer, 3080)
                return Unit
            }
            1 -> {
                val track = target as Track
                val onDismiss = extra as () -> Unit
                val composer = composerArg as Composer
                val changed = changedArg as Int
                // The body is skipped only when changed and 0x11 equals 16 and the composer is
                // skipping: changed = 16 can skip, while 17 or 0 always runs the body.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Text(track.title, null, SubtleTextColor, 13.sp, null, 0L, null, 0L, 2, false, 1, 0, null, composer, 3456, 3120, 120818)
                    val rowBase = Modifier.fillMaxWidth(1.0f).clip(RoundedCornerShape(8.dp))
                    // StateToggle gets firstState, the visible state. It is made once and never
                    // rebuilt, since nothing is compared for it.
                    var onCreate = composer.rememberedValue()
                    if (onCreate === Composer.Empty) {
                        onCreate = StateToggle(firstState, 2)
                        composer.updateRememberedValue(onCreate)
                    }
                    val rowModifier = rowBase.clickable(onClick = onCreate as () -> Unit).padding(10.dp)
                    // Row node: measure policy, locals, key hash, then modifier
                    val rowPolicy = rowMeasurePolicy(Arrangement.Start, Alignment.CenterVertically, composer, 48)
                    val hash = composer.compoundKeyHash
                    val locals = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(rowModifier)
                    val factory = ComposeUiNode.Constructor
                    // On first insertion a new node is made from ComposeUiNode.Constructor. On
                    // later passes the existing node is reused, and the setters below update it.
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(locals, ComposeUiNode.SetResolvedCompositionLocals)
                    val setHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is kept in a slot and pushed to the node only on insertion or
                    // when it differs from the stored value.
                    if (composer.inserting || composer.rememberedValue() != hash) {
                        composer.updateRememberedValue(hash)
                        composer.apply(hash, setHash)
                    }
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    // The icon, spacer and label are emitted between startReusableNode and
                    // endNode, so they become the row's children.
                    Icon(Icons.Filled.Add, null, null, AccentColor, composer, 3120, 4)
                    Spacer(Modifier.width(12.dp), composer)
                    Text("New playlist", null, 0L, 15.sp, FontWeight.Bold, 0L, null, 0L, 0, false, 0, 0, null, composer, 199686, 0, 131030)
                    composer.endNode()
                    val listModifier = Modifier.heightIn(max = 360.dp)
                    // Both checks run on every pass, because Boolean or evaluates both sides. A
                    // new track instance or a changed onDismiss rebuilds the content.
                    val invalid = composer.changedInstance(track) or composer.changed(onDismiss)
                    // This is the third slot read in this branch, after onCreate and the key hash.
                    // Adding or moving a read would shift which stored value each one gets back.
                    var content = composer.rememberedValue()
                    if (invalid || content === Composer.Empty) {
                        content = PlaylistListContent(secondState, track, onDismiss, 2)
                        composer.updateRememberedValue(content)
                    }
                    // The LazyColumn receives the cached builder, so it sees a new builder only
                    // when track or onDismiss changes.
                    LazyColumn(listModifier, null, null, null, null, null, false, content as (LazyListScope) -> Unit, composer, 6, 254)
                }
                return Unit
            }
            else -> {
                val launcher = target as ManagedActivityResultLauncher<*, *>
                val picked = extra as MutableState<*>
                val composer = composerArg as Composer
                val changed = changedArg as Int
                // Same skip rule as kind 1.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    // rememberScrollState takes the composer, so the scroll position is kept in
                    // this group across passes.
                    val rowModifier = Modifier.horizontalScroll(rememberScrollState(composer))
                        .padding(start = 6.dp, top = 14.dp, end = 6.dp)
                    // Row node: measure policy, locals, key hash, then modifier
                    val rowPolicy = rowMeasurePolicy(Arrangement.spacedBy(8.dp), Alignment.Top, composer, 6)
                    val hash = composer.compoundKeyHash
                    val locals = composer.currentCompositionLocalMap
                    val materialized = composer.materializeModifier(rowModifier)
                    val factory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Updater<ComposeUiNode>(composer).set(rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Updater<ComposeUiNode>(composer).set(locals, ComposeUiNode.SetResolvedCompositionLocals)
                    val setHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != hash) {
                        composer.updateRememberedValue(hash)
                        composer.apply(hash, setHash)
                    }
                    Updater<ComposeUiNode>(composer).set(materialized, ComposeUiNode.SetModifier)
                    val newIcon = Icons.Filled.Add
                    // This is made once; the StateAction gets firstState, the creating state.
                    var onNew = composer.rememberedValue()
                    if (onNew === Composer.Empty) {
                        onNew = StateAction(firstState, 12)
                        composer.updateRememberedValue(onNew)
                    }
                    ActionChip("New playlist", newIcon, onNew as () -> Unit, composer, 390)
                    val adding = secondState
                    // adding.value is cast to Boolean: true shows the ellipsis label, false shows
                    // "Add music files".
                    val label = if (adding.value as Boolean) "Adding\u2026" else "Add music files"
                    val addIcon = Icons.Filled.Add
                    val launcherChanged = composer.changedInstance(launcher)
                    var onAdd = composer.rememberedValue()
                    // The action is rebuilt when a different launcher instance arrives, so taps
                    // reach the current launcher. LauncherAction also receives adding and picked.
                    if (launcherChanged || onAdd === Composer.Empty) {
                        onAdd = LauncherAction(launcher, adding, picked, 3)
                        composer.updateRememberedValue(onAdd)
                    }
                    ActionChip(label, addIcon, onAdd as () -> Unit, composer, 0)
                    // Closes the row opened by startReusableNode; both chips are its children.
                    composer.endNode()
                }
                return Unit
            }
        }
    }
}
