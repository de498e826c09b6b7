/*
 * Draws a playlist sheet body in one of two modes fixed by the constructor. Mode 0 shows a name
 * field backed by nameState and a Create entry. Any other mode shows a note that the songs stay
 * elsewhere, plus Cancel and Delete entries. Each mode takes the early branch when changed and
 * composer.B() allow it. Otherwise it builds one row and makes each callback only when
 * composer.K() returns the empty marker or, for Create and Delete, when inputsChanged is true.
 */
package app.library

class PlaylistSheet private constructor(
    private val mode: Int,
    private val target: Any,
    private val onAction: () -> Unit,
    private val nameState: androidx.compose.runtime.MutableState<String>,
) : (y.v_2, o0.p_2, Int) -> Unit {
    // Mode 0: name and create a playlist
    constructor(nameState: androidx.compose.runtime.MutableState<String>, target: Track, onAction: () -> Unit) : this(0, target, onAction, nameState)

    // Mode 1 — Delete playlist confirmation
    constructor(target: MediaItem, onAction: () -> Unit, nameState: androidx.compose.runtime.MutableState<String>) : this(1, target, onAction, nameState)

    /**
     * The suppression covers the casts of nameUpdate, onCreate, onCancel and onDelete, declared
     * with whatever type composer.K() returns, to (String) -> Unit and () -> Unit.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: y.v_2, composer: o0.p_2, changed: Int) {
        val empty = o0.l_2.a
        val modifier = a1.n_2.a
        when (mode) {
            0 -> {
                // Only the Track constructor sets mode to 0, so this cast holds for objects built
                // through the public constructors.
                val addTrackTarget = target as Track
                // Skip when the composer reports nothing changed
                if ((changed and 0x11) == 16 && composer.B()) {
                    // Reached only when changed has bit 0x10 set, bit 0x01 clear and composer.B()
                    // returns true. For example, 16 and 0x11 gives 16, while 17 gives 17 and falls
                    // through to drawing.
                    composer.P()
                } else {
                    val currentName = nameState.value
                    // The returned value is kept unless it is the empty marker; only then is a
                    // StateUpdateAction over nameState made and passed to composer.d0.
                    var nameUpdate = composer.K()
                    if (nameUpdate === empty) {
                        nameUpdate = StateUpdateAction(nameState, 4)
                        composer.d0(nameUpdate)
                    }
                    // The field shows currentName and reports edits through nameUpdate, which
                    // wraps the same nameState.
                    AccountScreens.HintTextField(
                        currentName,
                        "Playlist name",
                        nameUpdate as (String) -> Unit,
                        composer,
                        432
                    )
                    val buttonModifier = androidx.compose.foundation.layout.a_2.f(modifier, 1.0f)
                    val rowVertical = a1.b_2.u
                    val buttonRowArrangement = y.m0_2.a(y.j_2.b, rowVertical, composer, 6)
                    // Row node: measure policy, composition locals, key hash and modifier
                    val keyHash = composer.P
                    val localMap = composer.m()
                    val rowModifier = a1.a_2.c(buttonModifier, composer)
                    val nodeFactory = y1.i_2.b
                    composer.X()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.g0()
                    }
                    o0.d_2.Q(y1.i_2.e, buttonRowArrangement, composer)
                    o0.d_2.Q(y1.i_2.d, localMap, composer)
                    val setKeyHash = y1.i_2.f
                    // The call through setKeyHash runs when composer.O is true or composer.K()
                    // differs from keyHash, which was read from composer.P at the start of the
                    // row.
                    if (composer.O || composer.K() != keyHash) {
                        androidx.credentials.playservices.controllers.CreatePublicKeyCredential.e_2.q(keyHash, composer, keyHash, setKeyHash)
                    }
                    o0.d_2.Q(y1.i_2.c, rowModifier, composer)
                    val createIcon = q7.a_2.v()
                    // Kotlin's Boolean or does not short-circuit, so composer.h and composer.f are
                    // both called on every pass.
                    val inputsChanged = composer.h(addTrackTarget) or composer.f(onAction)
                    var onCreate = composer.K()
                    if (inputsChanged || onCreate === empty) {
                        // Rebuilt when inputsChanged is true or the value is the empty marker, so
                        // a changed addTrackTarget or onAction is captured. Create passes 2 and
                        // Delete passes 1 as the last argument.
                        onCreate = ActionFunction(onAction, nameState, addTrackTarget, 2)
                        composer.d0(onCreate)
                    }
                    AccountScreens.IconLabelRow(
                        "Create",
                        createIcon,
                        onCreate as () -> Unit,
                        composer,
                        6
                    )
                    // Paired with composer.X() above: each branch calls X once before its row
                    // content and p(true) once after.
                    composer.p(true)
                }
                return
            }

            else -> {
                // Only the MediaItem constructor sets mode to 1, so this cast holds for public
                // construction; any mode other than 0 lands here.
                val deleteTarget = target as MediaItem
                // Skip when the composer reports nothing changed
                if ((changed and 0x11) == 16 && composer.B()) {
                    composer.P()
                } else {
                    // The note is drawn before the row, using AccountScreens.ColorSecondary and
                    // the value of s2.d_2.r(13).
                    l0.m0_2.b(
                        "The songs stay in your other playlists and downloads.",
                        null,
                        AccountScreens.ColorSecondary,
                        s2.d_2.r(13),
                        null,
                        0L,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        composer,
                        3462,
                        0,
                        131058
                    )
                    val confirmModifier = androidx.compose.foundation.layout.a_2.f(modifier, 1.0f)
                    val cancelRowArrangement = y.m0_2.a(
                        y.g_2(10, y.i_2(2, 1)),
                        a1.b_2.u,
                        composer,
                        6
                    )
                    // Row node: measure policy, composition locals, key hash and modifier
                    val keyHash = composer.P
                    val localMap = composer.m()
                    val cancelButtonModifier = a1.a_2.c(confirmModifier, composer)
                    val nodeFactory = y1.i_2.b
                    composer.X()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.g0()
                    }
                    o0.d_2.Q(y1.i_2.e, cancelRowArrangement, composer)
                    o0.d_2.Q(y1.i_2.d, localMap, composer)
                    val setKeyHash = y1.i_2.f
                    if (composer.O || composer.K() != keyHash) {
                        androidx.credentials.playservices.controllers.CreatePublicKeyCredential.e_2.q(keyHash, composer, keyHash, setKeyHash)
                    }
                    o0.d_2.Q(y1.i_2.c, cancelButtonModifier, composer)
                    val cancelIcon = g9.a_2.C()
                    var onCancel = composer.K()
                    if (onCancel === empty) {
                        // ActionRunner takes only nameState, so onCancel is made only when the
                        // value is empty and is not rebuilt when deleteTarget or onAction changes.
                        onCancel = ActionRunner(nameState, 1)
                        composer.d0(onCancel)
                    }
                    AccountScreens.IconLabelRow(
                        "Cancel",
                        cancelIcon,
                        onCancel as () -> Unit,
                        composer,
                        390
                    )
                    val deleteIcon = l9.h.m()
                    val inputsChanged = composer.h(deleteTarget) or composer.f(onAction)
                    var onDelete = composer.K()
                    if (inputsChanged || onDelete === empty) {
                        onDelete = ActionFunction(onAction, nameState, deleteTarget, 1)
                        composer.d0(onDelete)
                    }
                    AccountScreens.IconLabelRow(
                        "Delete",
                        deleteIcon,
                        onDelete as () -> Unit,
                        composer,
                        6
                    )
                    composer.p(true)
                }
                return
            }
        }
    }
}
