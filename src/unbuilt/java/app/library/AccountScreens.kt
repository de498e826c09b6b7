/*
 * Declares search results, settings row, settings screen and settings panel composables that take
 * a composer and an Int changed value explicitly, plus LyricsActions and DiscoverScreen. Each of
 * the first four folds bits from changed and from composer.f or composer.h into a dirty value. It
 * calls composer.P() in place of its body when masked bits match and composer.B() holds, and
 * otherwise builds its content. At the end, when composer.t() returns a value, it stores an object
 * holding its arguments in that value's d field. DiscoverScreen instead uses remembered state and
 * effects to search, to list recent and related tracks, and to retry after I/O errors.
 */
package app.library

    /**
     * Search results list: six states, a loader rebuilt on title change, the filtered top and more
     * lists, and a LazyListContent rebuilt when its inputs change, all passed to s8.p_2.c.
     */
    @JvmStatic
    fun searchResultsScreen(
        title: String,
        artworkSource: ArtworkSource,
        onItemClick: e9.c_2,
        onBack: e9.c_2,
        composer: o0.p_2,
        changed: Int
    ) {
        val policy = o0.r0_2.q
        composer.V(-1694901267)
        // title adds 4 when composer.f(title) is true and 2 otherwise, and artworkSource adds 32
        // or 16 the same way; with changed 0 and both checks false, dirty is 18.
        val dirty = changed or (if (composer.f(title)) 4 else 2) or (if (composer.h(artworkSource)) 32 else 16)
        // 1170 is 0x492. With changed 0 the masked value is 0x12, 0x10, 0x02 or 0, so the body
        // always runs. With changed 0x480 and both checks false, dirty is exactly 0x492.
        if ((dirty and 0x493) == 1170 && composer.B()) {
            composer.P()
        } else {
            // Each state is kept the same way: the value from composer.K() is reused unless it is
            // o0.l_2.a, in which case o0.d_2.I(initial, policy) makes a new one and composer.d0
            // receives it.
            var tracksSlot = composer.K()
            val empty = o0.l_2.a
            if (tracksSlot === empty) {
                tracksSlot = o0.d_2.I(null, policy)
                composer.d0(tracksSlot)
            }
            val tracksState = tracksSlot as androidx.compose.runtime.MutableState<List<Track>?>
            var currentItemSlot = composer.K()
            if (currentItemSlot === empty) {
                currentItemSlot = o0.d_2.I(null, policy)
                composer.d0(currentItemSlot)
            }
            val currentItemState = currentItemSlot as androidx.compose.runtime.MutableState<MediaItem?>
            var recommendedSlot = composer.K()
            val emptyTracks: Iterable<*> = s8.w.l
            if (recommendedSlot === empty) {
                recommendedSlot = o0.d_2.I(emptyTracks, policy)
                composer.d0(recommendedSlot)
            }
            val recommendedState = recommendedSlot as androidx.compose.runtime.MutableState<List<Track>>
            var relatedSlot = composer.K()
            if (relatedSlot === empty) {
                relatedSlot = o0.d_2.I(emptyTracks, policy)
                composer.d0(relatedSlot)
            }
            val relatedState = relatedSlot as androidx.compose.runtime.MutableState<List<Track>>
            var loadingSlot = composer.K()
            if (loadingSlot === empty) {
                loadingSlot = o0.d_2.I(false, policy)
                composer.d0(loadingSlot)
            }
            val loadingState = loadingSlot as androidx.compose.runtime.MutableState<Boolean>
            var reloadCountSlot = composer.K()
            if (reloadCountSlot === empty) {
                reloadCountSlot = o0.d_2.I(0, policy)
                composer.d0(reloadCountSlot)
            }
            val reloadCountState = reloadCountSlot as androidx.compose.runtime.MutableState<Int>
            val reloadCount: Int = reloadCountState.value
            // True when the bits under 0xe equal 4; then a new LibraryLoader replaces any stored
            // one, so o0.d_2.f receives a loader built for the current title.
            val titleChanged = (dirty and 0xe) == 4
            var loaderSlot = composer.K()
            if (titleChanged || loaderSlot === empty) {
                loaderSlot = LibraryLoader(title, tracksState, currentItemState, recommendedState, relatedState, loadingState, null)
                composer.d0(loaderSlot)
            }
            // Reload whenever the title or the reload counter changes
            o0.d_2.f(title, reloadCount, loaderSlot as e9.e_2, composer)
            val currentItem = currentItemState.value
            val currentTrack: Track? = currentItem?.toTrack()
            val tracks: Iterable<*> = tracksState.value ?: emptyTracks
            // Tracks other than the current one
            val otherTracks = ArrayList<Any?>()
            // Each entry is cast to Track, so a non-Track value in tracksState throws
            // ClassCastException; a null currentTrack makes every comparison one against null.
            for (item in tracks) {
                if ((item as Track).id != currentTrack?.id) {
                    otherTracks.add(item)
                }
            }
            val topTracks = s8.o_2.I(12, otherTracks)
            // Recommendations that are neither the current track nor already listed
            val moreCandidates = ArrayList<Any?>()
            for (track in recommendedState.value) {
                if (track.id != currentTrack?.id && topTracks.none { (it as Track).id == track.id }) {
                    moreCandidates.add(track)
                }
            }
            val moreTracks = s8.o_2.I(8, moreCandidates)
            val contentPadding = androidx.compose.foundation.layout.a_2.b(0.0f, 0.0f, 0.0f, 170f, 7)
            // Infix or evaluates every operand, so composer.h runs on currentTrack, topTracks and
            // moreTracks on every call. Inside the parentheses, || skips composer.h(artworkSource)
            // when the 0x70 bits equal 32.
            val contentChanged = titleChanged or
                composer.h(currentTrack) or
                ((dirty and 0x70) == 32 || composer.h(artworkSource)) or
                composer.h(topTracks) or
                composer.h(moreTracks)
            var contentSlot = composer.K()
            // A new LazyListContent is built and handed to composer.d0 only when an input changed
            // or nothing is stored yet.
            if (contentChanged || contentSlot === empty) {
                val listContent = LazyListContent(
                    topTracks,
                    moreTracks,
                    title,
                    onItemClick,
                    currentItemState,
                    currentTrack,
                    artworkSource,
                    onBack,
                    tracksState,
                    loadingState,
                    reloadCountState,
                    relatedState
                )
                composer.d0(listContent)
                contentSlot = listContent
            }
            val lazyContent = contentSlot as e9.c_2
            s8.p_2.c(
                androidx.compose.foundation.layout.a_2.c,
                null,
                contentPadding,
                null,
                null,
                null,
                false,
                lazyContent,
                composer,
                390,
                250
            )
        }
        // Runs after either branch: a non-null result of composer.t() gets a ScopeUpdate holding
        // the same five arguments in its d field.
        val scope = composer.t()
        if (scope != null) {
            scope.d = ScopeUpdate(title, artworkSource, onItemClick, onBack, changed)
        }
    }

    /**
     * Settings card: an outer titled column and an inner card column. Each is built by
     * composer.X(), then composer.l(constructor) when composer.O is true or composer.g0()
     * otherwise, then o0.d_2.Q with y1.i_2.e, d and c. The two closing composer.p(true) calls pair
     * with the two composer.X() calls.
     */
    @JvmStatic
    fun settingsRow(title: String, content: w0.a_2, composer: o0.p_2, changed: Int) {
        composer.V(1407795340)
        // No dirty value is built here, so the check uses changed alone; 18 is 0x12.
        if ((changed and 0x13) == 18 && composer.B()) {
            composer.P()
        } else {
            val spacing = y.j_2.g(6f)
            val start = a1.b_2.x
            val measurePolicy = y.s_2.a(spacing, start, composer, 6)
            val hash = composer.P
            val locals = composer.m()
            val base = a1.n_2.a
            val modifier = a1.a_2.c(base, composer)
            val constructor = y1.i_2.b
            composer.X()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.g0()
            }
            val setMeasurePolicy = y1.i_2.e
            o0.d_2.Q(setMeasurePolicy, measurePolicy, composer)
            val setLocals = y1.i_2.d
            o0.d_2.Q(setLocals, locals, composer)
            val setHash = y1.i_2.f
            if (composer.O || composer.K() != hash) {
                androidx.credentials.playservices.controllers.CreatePublicKeyCredential.e_2.q(hash, composer, hash, setHash)
            }
            val setModifier = y1.i_2.c
            o0.d_2.Q(setModifier, modifier, composer)
            val fontSize = s2.d_2.r(12)
            val fontWeight = m2.k_2.p
            l0.m0_2.b(
                title,
                androidx.compose.foundation.layout.a_2.q(base, 4f, 0.0f, 0.0f, 0.0f, 14),
                subtitleColor,
                fontSize,
                fontWeight,
                0L,
                null,
                0L,
                0,
                false,
                0,
                0,
                null,
                composer,
                200118,
                0,
                131024
            )
            // The card is full width with withGradientBorder at radius 16 and fill 0.07, and 14 of
            // padding inside it.
            val cardModifier = androidx.compose.foundation.layout.a_2.m(
                withGradientBorder(androidx.compose.foundation.layout.a_2.f(base, 1.0f), 16f, 0.07f, 4),
                14f
            )
            val innerPolicy = y.s_2.a(y.j_2.g(12f), start, composer, 6)
            val innerHash = composer.P
            val innerLocals = composer.m()
            val innerModifier = a1.a_2.c(cardModifier, composer)
            composer.X()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.g0()
            }
            o0.d_2.Q(setMeasurePolicy, innerPolicy, composer)
            o0.d_2.Q(setLocals, innerLocals, composer)
            if (composer.O || composer.K() != innerHash) {
                androidx.credentials.playservices.controllers.CreatePublicKeyCredential.e_2.q(innerHash, composer, innerHash, setHash)
            }
            o0.d_2.Q(setModifier, innerModifier, composer)
            content.b(y.v_2.a, composer, 54)
            composer.p(true)
            composer.p(true)
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = ScopeUpdate2(title, content, changed, 4)
        }
    }

    /**
     * Settings tab: a scrolling column with 16 side padding and 170 at the bottom, the title and
     * five settingsRow calls in a fixed order, then the Wrapped sheet and the users section when
     * their flags are set.
     */
    @JvmStatic
    fun settingsScreen(composer: o0.p_2, changed: Int) {
        composer.V(-2094812852)
        if (changed == 0 && composer.B()) {
            composer.P()
        } else {
            var wrappedSlot = composer.K()
            val empty = o0.l_2.a
            if (wrappedSlot === empty) {
                wrappedSlot = o0.d_2.I(false, o0.r0_2.q)
                composer.d0(wrappedSlot)
            }
            val wrappedVisible = wrappedSlot as androidx.compose.runtime.MutableState<Boolean>
            val usersVisible = o0.d_2.u(AppState.usersVisible, composer)
            val scrollModifier = s2.k_2.o(androidx.compose.foundation.layout.a_2.c, s2.k_2.n(composer))
            val horizontalPadding = 16f
            val paddedModifier = androidx.compose.foundation.layout.a_2.q(scrollModifier, horizontalPadding, 0.0f, horizontalPadding, 170f, 2)
            val measurePolicy = y.s_2.a(y.j_2.g(12f), a1.b_2.x, composer, 6)
            val hash = composer.P
            val locals = composer.m()
            val modifier = a1.a_2.c(paddedModifier, composer)
            val constructor = y1.i_2.b
            composer.X()
            if (composer.O) {
                composer.l(constructor)
            } else {
                composer.g0()
            }
            o0.d_2.Q(y1.i_2.e, measurePolicy, composer)
            o0.d_2.Q(y1.i_2.d, locals, composer)
            val setHash = y1.i_2.f
            if (composer.O || composer.K() != hash) {
                androidx.credentials.playservices.controllers.CreatePublicKeyCredential.e_2.q(hash, composer, hash, setHash)
            }
            o0.d_2.Q(y1.i_2.c, modifier, composer)
            showTitleAndSubtitle("Settings", null, 0f, composer, 390, 2)
            settingsRow("Update", SettingsSections.updateSection, composer, 54)
            settingsRow("Account", SettingsSections.accountSection, composer, 54)
            settingsRow("Import", SettingsSections.importSection, composer, 54)
            settingsRow("Your Wrapped", w0.f_2.b(-1376005507, StateComposable(wrappedVisible, 5), composer), composer, 54)
            settingsRow("Data", SettingsSections.dataSection, composer, 54)
            composer.p(true)
            // Each branch calls composer.U, with -734445834 when the sheet is hidden, and
            // composer.p(false) follows either branch. The dismiss StateAction is created once and
            // afterwards taken from composer.K().
            if (wrappedVisible.value) {
                composer.U(1224593069)
                var dismissSlot = composer.K()
                if (dismissSlot === empty) {
                    dismissSlot = StateAction(wrappedVisible, 27)
                    composer.d0(dismissSlot)
                }
                wrappedSection(dismissSlot as e9.a_2, composer, 6)
            } else {
                composer.U(-734445834)
            }
            composer.p(false)
            // usersVisible's value is cast to Boolean. The same composer.U and composer.p(false)
            // bracketing applies, with IndexedAction(13) as the stored dismiss action.
            if (usersVisible.value as Boolean) {
                composer.U(1224594779)
                var dismissSlot = composer.K()
                if (dismissSlot === empty) {
                    dismissSlot = IndexedAction(13)
                    composer.d0(dismissSlot)
                }
                usersSection(dismissSlot as e9.a_2, composer, 6)
            } else {
                composer.U(-734445834)
            }
            composer.p(false)
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = ScopeUpdate3(changed, 13)
        }
    }

    @JvmStatic
    fun settingsPanel(title: String, onClose: e9.a_2, content: w0.a_2, composer: o0.p_2, changed: Int) {
        composer.V(678563779)
        var dirty: Int
        // Each argument adds its bits only when changed has none in its mask (6, 0x30, 0x180).
        // With changed 0 and all three checks false, dirty is 2 + 16 + 128 = 146.
        if ((changed and 6) == 0) {
            dirty = (if (composer.f(title)) 4 else 2) or changed
        } else {
            dirty = changed
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.h(onClose)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.h(content)) 256 else 128)
        }
        // 146 is 0x92, so the composer.P() path needs all three checks false and composer.B()
        // true. If composer.f(title) and composer.h(content) are true, dirty is 0x114, the masked
        // value is 0x10, and the body runs.
        if ((dirty and 0x93) == 146 && composer.B()) {
            composer.P()
        } else {
            // From dirty 0x92 the last argument is (0x92 shr 3) = 0x12, masked by 0xe to 2, or
            // 0x1b0, giving 0x1b2.
            s5.b_2.a(
                onClose,
                x2.q_2(7),
                w0.f_2.b(-1634239462, ScaffoldLambda(onClose, content, title), composer),
                composer,
                ((dirty shr 3) and 0xe) or 0x1b0
            )
        }
        val scope = composer.t()
        if (scope != null) {
            scope.d = ScopeUpdate4(title, onClose, content, changed)
        }
    }

    /**
     * selected starts null and is set to null again when the effect first runs; a.a_2.c receives
     * padding, two 10dp spacings and providerItems(selected, labels) as its content.
     */
    @Composable
    fun LyricsActions(labels: (Pair<String, String>) -> Unit) {
        val selected = remember { mutableStateOf<Pair<String, String>?>(null) }
        LaunchedEffect(Unit) {
            selected.value = null
        }
        a.a_2.c(
            a0.b_2(),
            Modifier.fillMaxSize(),
            null,
            PaddingValues(start = 16.dp, end = 16.dp, bottom = 170.dp),
            Arrangement.spacedBy(10.dp),
            Arrangement.spacedBy(10.dp),
            null,
            false,
        ) { providerItems(selected, labels) }
    }

/**
 * Discover list: a search field, then related plus recent tracks while the query is null, or the
 * search results otherwise. Recent reloads on the library version, related on the playing track
 * id, and results on the query and retry counter.
 */
@Composable
fun DiscoverScreen(onPlay: (Track) -> Unit, onMore: (Track) -> Unit) {
    var results by remember { mutableStateOf(emptyList<Track>()) }
    var query by remember { mutableStateOf<String?>(null) }
    var error by remember { mutableStateOf<String?>(null) }
    var related by remember { mutableStateOf(emptyList<Track>()) }
    var recent by remember { mutableStateOf(emptyList<Track>()) }
    val libraryVersion by AppState.libraryVersion.collectAsState()
    LaunchedEffect(libraryVersion) { recent = loadRecent() }
    val currentId = AppState.playback.collectAsState().value.track?.id
    // Suggestions follow the track that is playing now.
    LaunchedEffect(currentId) { related = loadRelated() }
    var searching by remember { mutableStateOf(false) }
    var retry by remember { mutableStateOf(0) }
    // Clears the last error and sets searching; finally resets searching even when a newer query
    // cancels the run. Only IOException is shown, and other exceptions are not caught here. It
    // also runs with a null query on first composition.
    LaunchedEffect(query, retry) {
        error = null
        searching = true
        try {
            results = searchTracks(query)
        } catch (e: IOException) {
            error = e.message
        } finally {
            searching = false
        }
    }
    LazyColumn(modifier = Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 170.dp)) {
        item {
            // An emptied field sets query back to null, which brings back related and recent
            // tracks.
            HintTextField(query.orEmpty(), "Search") { query = it.ifEmpty { null } }
        }
        if (searching) {
            item { Text("Searching\u2026", color = secondaryColor, fontSize = 12.sp) }
        }
        // Tapping the message bumps retry, which reruns the search for the same query.
        error?.let { message ->
            item { Text(message, fontSize = 12.sp, modifier = Modifier.clickable { retry++ }) }
        }
        // With no query, 5 related and 10 recent tracks give 15 rows, related first; duplicates
        // are not removed.
        val shown = if (query == null) related + recent else results
        items(shown) { track ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(track.title, modifier = Modifier.weight(1f).clickable { onPlay(track) })
                CircleIconButton(Icons.Default.MoreVert, 20.dp, onClick = { onMore(track) })
            }
        }
    }
}
