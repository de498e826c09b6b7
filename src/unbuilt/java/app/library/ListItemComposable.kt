package app.library

class ListItemComposable(
    private val items: List<Any?>,
    private val state: PlaybackState3,
    private val selectedIds: List<Any?>,
    private val caseId: Int,
) : (z.b_2, Int, o0.p_2, Int) -> Unit {

    override fun invoke(itemScope: z.b_2, index: Int, composer: o0.p_2, changed: Int) {
        // When changed has neither bit of 6 set, the composer is asked about itemScope and 4 or 2
        // is or-ed in.
        var changedFlags = if (changed and 6 == 0) {
            (if (composer.f(itemScope)) 4 else 2) or changed
        } else changed
        // Example: with changed 0 the 48 bits are clear, so 32 or 16 is added depending on
        // composer.d(index).
        if (changed and 48 == 0) {
            changedFlags = changedFlags or (if (composer.d(index)) 32 else 16)
        }
        // 147 is 128+16+2+1, so the test holds when bits 2, 16 and 128 are set and bit 1 is clear.
        // Example: flags 146 take the P() path when B() also holds.
        if ((changedFlags and 147) == 146 && composer.B()) {
            composer.P()
        } else {
            val track = items[index] as Track
            // caseId 0 passes -2032898133 and any other case passes 302601712.
            composer.U(if (caseId == 0) -2032898133 else 302601712)
            val modifier = androidx.compose.foundation.layout.a_2.o(a1.n_2.a, 10, 0.0f, 2)
            val measurePolicy = y.o_2.e(a1.b_2.l, false)
            val compositeKeyHash = composer.P
            val localMap = composer.m()
            val materialized = a1.a_2.c(modifier, composer)
            val constructor = y1.i_2.b
            composer.X()
            if (composer.O) composer.l(constructor) else composer.g0()
            o0.d_2.Q(y1.i_2.e, measurePolicy, composer)
            o0.d_2.Q(y1.i_2.d, localMap, composer)
            val setHash = y1.i_2.f
            // The hash helper runs when O is set or when the slot value from K() differs from
            // compositeKeyHash.
            if (composer.O || composer.K() != compositeKeyHash) {
                androidx.credentials.playservices.controllers.CreatePublicKeyCredential.e_2.q(compositeKeyHash, composer, compositeKeyHash, setHash)
            }
            o0.d_2.Q(y1.i_2.c, materialized, composer)
            val isCurrent = state.track?.id == track.id
            val idsChanged = composer.h(selectedIds)
            // The click handler is rebuilt only when the index or the selected ids change.
            val invalid = (((changedFlags and 112) xor 48) > 32 && composer.d(index) ||
                    (changedFlags and 48) == 32) or idsChanged
            var onClick = composer.K()
            // A new ItemClickAction is stored when the inputs changed or when the slot read equals
            // o0.l_2.a. caseId 0 passes 0 and other cases pass 1.
            if (invalid || onClick === o0.l_2.a) {
                onClick = ItemClickAction(index, if (caseId == 0) 0 else 1, selectedIds)
                composer.d0(onClick)
            }
            AccountScreens.TrackRow(track, isCurrent, null, onClick as () -> Unit, composer, 8, 4)
            composer.p(true)
            composer.p(false)
        }
    }
}
