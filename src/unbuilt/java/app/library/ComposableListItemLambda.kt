/*
 * Supplies the content for each index of a lazy list and picks one of two layouts by caseId. With
 * caseId 0, items holds Pair entries of two strings, and each index draws one clickable row with a
 * cached icon and the pair's second string. With any other caseId, items holds lists of Track, and
 * each index draws a column with one TrackRow per inner item. Both branches first fold changed
 * into a dirty mask and skip all work when that mask matches 146. They then reuse or rebuild each
 * click handler through composer.K and composer.d0.
 */
package app.library

// Item content for lazy lists: a playlist row (caseId 0) or a column of track rows (other values).
class ComposableListItemLambda(
    val items: List<*>,
    val context: Any?,
    val callback: Any?,
    val caseId: Int
) : kotlin.jvm.internal.Lambda<Unit>(4), (z.b_2, Int, o0.p_2, Int) -> Unit {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(
        scope: z.b_2,
        index: Int,
        composer: o0.p_2,
        changed: Int
    ) {
        // When composer.K() returns this same object, a new click handler is built even if none of
        // the input checks returned true.
        val empty = o0.l_2.a
        when (caseId) {
            0 -> {
                val onDismiss = callback as () -> Unit
                val track = context as Track
                // If any of the 6 bits of changed is already set, they are kept; otherwise 4 or 2
                // is added from composer.f(scope). For changed = 0 and a true result, dirty
                // becomes 4.
                val dirty = if ((changed and 6) == 0) changed or (if (composer.f(scope)) 4 else 2) else changed
                // Adds 16 when composer.d(index) is false and 32 when it is true, unless the 0x30
                // bits of changed are already set.
                val skipFlags = if ((changed and 0x30) == 0) dirty or (if (!composer.d(index)) 16 else 32) else dirty
                // Skip when nothing relevant changed
                if ((skipFlags and 0x93) == 146 && composer.B()) {
                    // Masking with 0x93 and comparing to 146 (0x92) needs bits 0x80, 0x10 and 0x02
                    // set and bit 0x01 clear. With changed = 0x80 and both the scope and index
                    // checks false, the mask is 0x92, so composer.B() alone decides.
                    composer.P()
                } else {
                    // Throws if index is out of range or the entry is not a Pair, and the next two
                    // casts also require both halves to be String.
                    val entry = items[index] as Pair<*, *>
                    composer.U(-570941262)
                    val playlistId = entry.first as String
                    val playlistName = entry.second as String
                    val clipped = g9.a_2.n(
                        androidx.compose.foundation.layout.a_2.f(a1.n_2.a, 1.0f),
                        d0.e_2.a(8)
                    )
                    // Uses or rather than ||, so all four checks run on every pass even after one
                    // returns true.
                    val changedInputs = composer.f(playlistId) or composer.h(track) or
                            composer.f(playlistName) or composer.f(onDismiss)
                    var onClick = composer.K()
                    if (changedInputs || onClick === empty) {
                        // Captures onDismiss, playlistName, playlistId and track, the same four
                        // values passed to the checks above, so keep both lists in step when
                        // adding a capture.
                        onClick = PlaylistClickAction(onDismiss, playlistName, playlistId, track)
                        composer.d0(onClick)
                    }
                    // composer.K() is untyped, so onClick is cast to () -> Unit before it goes
                    // into the clickable modifier built on clipped.
                    val rowModifier = androidx.compose.foundation.layout.a_2.m(
                        androidx.compose.foundation.a_2.e(clipped, false, null, onClick as () -> Unit, 7),
                        10
                    )
                    val verticalAlignment = a1.b_2.v
                    val measurePolicy = y.m0_2.a(y.j_2.a, verticalAlignment, composer, 48)
                    val keyHash = composer.P
                    val localMap = composer.m()
                    val materialized = a1.a_2.c(rowModifier, composer)
                    val nodeFactory = y1.i_2.b
                    // The node setup here matches the track-column branch step for step: X, then
                    // l(nodeFactory) when composer.O is true or g0() otherwise, then three Q calls
                    // around a conditional key step. Keep both copies identical when editing.
                    composer.X()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.g0()
                    }
                    o0.d_2.Q(y1.i_2.e, measurePolicy, composer)
                    o0.d_2.Q(y1.i_2.d, localMap, composer)
                    val setKeyHash = y1.i_2.f
                    // The key step runs when composer.O is true or when composer.K() returns
                    // something other than keyHash, which was read from composer.P above.
                    if (composer.O || composer.K() != keyHash) {
                        androidx.credentials.playservices.controllers.CreatePublicKeyCredential.e_2.q(
                            keyHash, composer, keyHash, setKeyHash
                        )
                    }
                    o0.d_2.Q(y1.i_2.c, materialized, composer)
                    // Queue music icon, built once and cached
                    var icon = android.support.v4.media.session.b_2.o
                    // The icon lives in a static field, so the path commands below run at most
                    // once until that field is cleared.
                    if (icon == null) {
                        val builder = n1.d_2("Filled.QueueMusic")
                        @Suppress("UNUSED_VARIABLE")
                        val fillType = n1.z_2.a
                        val fill = h1.s0_2(h1.v_2.b)
                        val path = d5.d_2(1)
                        path.n(15.0f, 6.0f)
                        path.j(3.0f)
                        path.r(2.0f)
                        path.k(12.0f)
                        path.q(6.0f)
                        path.f()
                        path.n(15.0f, 10.0f)
                        path.j(3.0f)
                        path.r(2.0f)
                        path.k(12.0f)
                        path.q(10.0f)
                        path.f()
                        path.n(3.0f, 16.0f)
                        path.k(8.0f)
                        path.r(-2.0f)
                        path.j(3.0f)
                        path.q(16.0f)
                        path.f()
                        path.n(17.0f, 6.0f)
                        path.r(8.18f)
                        path.g(16.69f, 14.07f, 16.35f, 14.0f, 16.0f, 14.0f)
                        path.h(-1.66f, 0.0f, -3.0f, 1.34f, -3.0f, 3.0f)
                        path.p(1.34f, 3.0f, 3.0f, 3.0f)
                        path.p(3.0f, -1.34f, 3.0f, -3.0f)
                        path.q(8.0f)
                        path.k(3.0f)
                        path.q(6.0f)
                        path.j(17.0f)
                        path.f()
                        n1.d_2.a(builder, path.l, fill)
                        icon = builder.b()
                        android.support.v4.media.session.b_2.o = icon
                    }
                    l0.o_2.b(icon, null, null, accentColor, composer, 3120, 4)
                    y.c_2.a(androidx.compose.foundation.layout.a_2.w(12), composer)
                    // The text is playlistName, the pair's second value; the first value,
                    // playlistId, reaches only the click handler.
                    l0.m0_2.b(
                        playlistName, null, 0L, s2.d_2.r(15), null, 0L, null, 0L, 2, false, 1, 0, null,
                        composer, 3072, 3120, 120822
                    )
                    composer.p(true)
                    composer.p(false)
                }
            }
            else -> {
                // Here callback is a TrackSelector and context is the full track list, and both
                // are handed to every TrackClickAction.
                val trackSelector = callback as TrackSelector
                val trackList = context as ArrayList<*>
                var dirty = if ((changed and 6) == 0) changed or (if (composer.f(scope)) 4 else 2) else changed
                if ((changed and 0x30) == 0) {
                    // Makes the same 16 or 32 choice as the playlist branch, with the condition
                    // written the other way round.
                    dirty = dirty or (if (composer.d(index)) 32 else 16)
                }
                // Skip when nothing relevant changed
                if ((dirty and 0x93) == 146 && composer.B()) {
                    composer.P()
                } else {
                    // items must be an ArrayList whose element at index is itself a List of Track,
                    // and each inner list becomes one column.
                    val groupItems = (items as ArrayList<*>)[index] as List<*>
                    composer.U(1140886850)
                    val columnModifier = androidx.compose.foundation.layout.a_2.w(300)
                    val measurePolicy = y.s_2.a(y.j_2.c, a1.b_2.x, composer, 0)
                    val keyHash = composer.P
                    val localMap = composer.m()
                    val materialized = a1.a_2.c(columnModifier, composer)
                    val nodeFactory = y1.i_2.b
                    composer.X()
                    if (composer.O) {
                        composer.l(nodeFactory)
                    } else {
                        composer.g0()
                    }
                    o0.d_2.Q(y1.i_2.e, measurePolicy, composer)
                    o0.d_2.Q(y1.i_2.d, localMap, composer)
                    val setKeyHash = y1.i_2.f
                    if (composer.O || composer.K() != keyHash) {
                        androidx.credentials.playservices.controllers.CreatePublicKeyCredential.e_2.q(
                            keyHash, composer, keyHash, setKeyHash
                        )
                    }
                    o0.d_2.Q(y1.i_2.c, materialized, composer)
                    composer.U(922573831)
                    // itemIndex is the position inside the inner list, while index selects which
                    // inner list is shown.
                    groupItems.forEachIndexed { itemIndex, item ->
                        val track = item as Track
                        val changedInputs = composer.h(trackList) or
                                (((dirty and 0x70) xor 0x30) > 32 && composer.d(index) || (dirty and 0x30) == 32) or
                                composer.d(itemIndex) or composer.h(trackSelector)
                        var onClick = composer.K()
                        if (changedInputs || onClick === empty) {
                            // Captures trackList, index, itemIndex and trackSelector, the same
                            // values checked just above.
                            onClick = TrackClickAction(trackList, index, itemIndex, trackSelector)
                            composer.d0(onClick)
                        }
                        TrackRow(track, false, null, onClick as () -> Unit, composer, 56, 4)
                    }
                    composer.p(false)
                    composer.p(true)
                    composer.p(false)
                }
            }
        }
    }
}
