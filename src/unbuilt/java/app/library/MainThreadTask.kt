/*
 * Runs one deferred job chosen by the integer kind, casting target to the type that kind handles;
 * a kind with no branch of its own falls through to the RootLayout pass. Most kinds are a single
 * call or a guarded state change. Kind 2 diffs semantics text against the last snapshot, and kind
 * 18 loads an emoji font and reports the result to the waiting request. Nothing is carried between
 * runs except what the target object holds.
 */
package app.library

import android.os.Trace
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
    /**
     * Fixes kind 9 and stores the message as target, so the PlayerMessage branch's cast matches
     * what this constructor built.
     */
    constructor(player: PlayerInternal, message: PlayerMessage) : this(9, message)
            9 -> {
                val m = target as PlayerMessage
                try {
                    synchronized(m) {}
                    // markAsProcessed runs in finally, so the message counts as processed even if
                    // the handler throws; an ExoPlaybackException is then logged and rethrown
                    // wrapped in RuntimeException, and other exceptions propagate unchanged.
                    try {
                        m.target.handleMessage(m.type, m.payload)
                    } finally {
                        m.markAsProcessed(true)
                    }
                } catch (e: ExoPlaybackException) {
                    Log.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e)
                    throw RuntimeException(e)
                }
            }
            1 -> {
                val m = target as ProcessLifecycleOwner
                val origin = m.q
                // The pause check runs first because it may set n, which the stop check needs;
                // with m and l both 0, one run dispatches ON_PAUSE and then ON_STOP.
                if (m.m == 0) {
                    m.n = true
                    origin.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                if (m.l == 0 && m.n) {
                    origin.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    m.o = true
                }
            }
            7 -> {
                val targetView = target as View
                (targetView.context.getSystemService("input_method") as InputMethodManager).showSoftInput(targetView, 0)
            }
            10 -> {
                val playerEvents = target as PlayerEvents
                playerEvents.notifyAll(playerEvents.currentEvents(), 1028, { it ->
                    it.onPlayerReleased()
                })
                playerEvents.updatePlaybackInfo.run()
            }
            4 -> DisposeHelper.run(target as DisposeHelper)
            6 -> TaskRunner.run(target as TaskRunner)
            18 -> loadEmojiFont()
            13 -> (target as Receiver).process()
            11 -> (target as LifecycleUtils).release()
            3 -> {
                val dispatcher = target as Dispatcher
                // pending is cleared only after it runs, so if run throws, the same task stays set
                // for a later kind 3 run.
                val pendingTask = dispatcher.pending
                if (pendingTask != null) {
                    pendingTask.run()
                    dispatcher.pending = null
                }
            }
            8 -> {
                val s = target as InputSession
                val stateValue = s.state
                s.pending = null
                val q = s.queue
                // Only the queue's net effect is applied: ordinal 0 sets both flags true, ordinal
                // 1 sets both false, and ordinals 2 and 3 set wantsInput to whether the event is
                // ShowKeyboard unless wantsVisible is already false. For ordinal 1 then ordinal 2,
                // the second event is ignored and hide() is called.
                var wantsInput: Boolean? = null
                var wantsVisible: Boolean? = null
                if (q.size > 0) {
                    for (i in 0 until q.size) {
                        val event = q.items[i] as InputEvent
                        when (event.ordinal) {
                            0 -> {
                                wantsVisible = true
                                wantsInput = true
                            }
                            1 -> {
                                wantsVisible = false
                                wantsInput = false
                            }
                            2, 3 ->
                                if (wantsVisible != false) {
                                    wantsInput = event == InputEvent.ShowKeyboard
                                }
                        }
                    }
                }
                q.clear()
                // restartInput comes before show when wantsVisible is true but after hide when it
                // is false; while it stays null, no restart happens.
                if (wantsVisible == true) {
                    (stateValue.manager.value as InputMethodManager).restartInput(stateValue.view as View)
                }
                if (wantsInput != null) {
                    if (wantsInput) {
                        ((stateValue.controller as androidx.lifecycle.f0_2).m as Controller).show()
                    } else {
                        ((stateValue.controller as androidx.lifecycle.f0_2).m as Controller).hide()
                    }
                }
                if (wantsVisible == false) {
                    (stateValue.manager.value as InputMethodManager).restartInput(stateValue.view as View)
                }
            }
            14 -> {
                val ticker = target as Ticker
                // Once elapsed reaches 300000, the host is forced to refresh and elapsed resets to
                // 0, so the next refresh needs the same amount to build up again; below that, the
                // run does nothing.
                if (ticker.elapsed >= 300000L) {
                    (ticker.renderer.host as Host).forceRefresh = true
                    ticker.elapsed = 0L
                }
            }
            12 -> {
                val binder = target as ServiceBinder
                // connection is nulled after unbinding so a repeat run does not unbind twice;
                // cache is cleared whether or not a connection was bound.
                binder.connection?.let {
                    binder.context.unbindService(it)
                    binder.connection = null
                }
                binder.holder.cache.clear()
            }
            5 -> (target as Counter).count--
            15 -> {
                val subscription = target as Subscription
                // done makes this fire once: the callback gets value, the subscription leaves the
                // owner's listeners, and later runs stop at the check.
                if (!subscription.done) {
                    subscription.callback?.invoke(subscription.value)
                    subscription.owner.listeners.remove(subscription)
                    subscription.done = true
                }
            }
            20 -> {
                val hoverView = target as HoverView
                // pendingHover is cleared before the checks, so it ends false even when a null
                // hoverEvent or a non-exit action throws.
                hoverView.pendingHover = false
                val hoverEvent = hoverView.hoverEvent!!
                if (hoverEvent.actionMasked != 10) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }
                hoverView.dispatchHover(hoverEvent)
            }
            19 -> {
                val l = target as Latch
                synchronized(l.lock) {
                    // An open latch ignores the run. Otherwise count drops by one: 1 goes to 0 and
                    // releases, 0 goes to -1 and records an IllegalStateException in error instead
                    // of releasing, and 3 goes to 2 with nothing else.
                    if (!l.open) {
                        l.count--
                        if (l.count <= 0L) {
                            if (l.count < 0L) {
                                val underflowError = IllegalStateException()
                                synchronized(l.lock) {
                                    l.error = underflowError
                                }
                            } else {
                                l.release()
                            }
                        }
                    }
                }
            }
            16 -> (target as Loader).complete(null)
            17 -> (target as Player).refresh()
            2 -> {
                val semanticsHost = target as SemanticsHost
                if (semanticsHost.hasChanges()) {
                    val pending = semanticsHost.pendingMap
                    val owner = semanticsHost.owner
                    // Layout runs first so the semantics tree is current before removed and added
                    // nodes are diffed against snapshot.
                    owner.measureAndLayout(true)
                    semanticsHost.diffRemoved(owner.semanticsOwner.root, semanticsHost.snapshot)
                    semanticsHost.diffAdded(owner.semanticsOwner.root, semanticsHost.snapshot)
                    val current = semanticsHost.currentSnapshot()
                    // Report text changes against the previously recorded nodes.
                    current.forEachKey { id ->
                        val previous = pending[id]
                        val node = current[id]?.semanticsNode
                            ?: throw IllegalStateException("no value for specified key")
                        val props = node.config.props
                        // A node missing from pending is new and reports its first Text value
                        // whenever it has a Text property; a known node reports only when that
                        // value differs from the recorded one. A null value reaches onTextChanged
                        // as the string "null".
                        if (previous == null) {
                            for (entry in node.config) {
                                if (entry.key == SemanticsProperties.Text) {
                                    val text = props[SemanticsProperties.Text] as List<*>?
                                    semanticsHost.onTextChanged(node.id, (text?.firstOrNull() as AnnotatedString?).toString())
                                }
                            }
                        } else {
                            for (entry in node.config) {
                                if (entry.key == SemanticsProperties.Text) {
                                    val oldText = (previous.config.props[SemanticsProperties.Text] as List<*>?)
                                        ?.firstOrNull() as AnnotatedString?
                                    val newText = (props[SemanticsProperties.Text] as List<*>?)
                                        ?.firstOrNull() as AnnotatedString?
                                    if (oldText != newText) {
                                        semanticsHost.onTextChanged(node.id, newText.toString())
                                    }
                                }
                            }
                        }
                    }
                    // pending and snapshot are rebuilt only after all reports, so the next pass
                    // compares against this one; changed is reset last, so a throw above leaves it
                    // set.
                    pending.clear()
                    semanticsHost.currentSnapshot().forEach { id, value ->
                        pending[id] = SemanticsSnapshot(value.semanticsNode, semanticsHost.currentSnapshot())
                    }
                    semanticsHost.snapshot = SemanticsSnapshot(owner.semanticsOwner.root, semanticsHost.currentSnapshot())
                    semanticsHost.changed = false
                }
            }
            else -> {
                // Each trace section closes in finally so a throw cannot leave it open;
                // sendPending is cleared only after both steps finish, so it stays true if either
                // throws.
                val rootLayout = target as RootLayout
                Trace.beginSection("measureAndLayout")
                try {
                    rootLayout.owner.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    rootLayout.checkSemantics()
                } finally {
                    Trace.endSection()
                }
                rootLayout.sendPending = false
            }

    /**
     * Returns at once when no request is waiting. Otherwise it fetches the font, and any throwable
     * along the way goes to the request's onFailure, including a result code other than 0 or a
     * null typeface or file. On success the MetadataRepo goes to onSuccess, and finish runs on
     * both paths.
     */
    private fun loadEmojiFont() {
        val m = target as EmojiFontLoader
        synchronized(m.lock) {
            if (m.request == null) {
                return
            }
        }
        try {
            val result = m.fetch()
            val code = result.resultCode
            if (code == 2) {
                synchronized(m.lock) {
                }
            }
            if (code != 0) {
                throw RuntimeException("fetchFonts result is not OK. ($code)")
            }
            val helper = try {
                // The outer section wraps the whole build and closes in the outer finally, while
                // each inner section closes in its own finally, so nesting stays balanced when
                // something throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                Trace.beginSection("TypefaceCompat.createFromFontInfo")
                val typeface = try {
                    FontBuilder.build(m.context, arrayOf(result), 0)
                } finally {
                    Trace.endSection()
                }
                val source = FileUtils.map(m.context, result.uri)
                if (source == null || typeface == null) {
                    throw RuntimeException("Unable to open file.")
                }
                Trace.beginSection("EmojiCompat.MetadataRepo.create")
                try {
                    MetadataRepo(typeface, ScrollUtils.read(source))
                } finally {
                    Trace.endSection()
                }
            } finally {
                Trace.endSection()
            }
            // request is read again under the lock rather than reused from the first check, and a
            // null request gets no callback.
            synchronized(m.lock) {
                val currentRequest =
                    m.request
                currentRequest?.onSuccess(helper)
            }
            m.finish()
        } catch (cleanup: Throwable) {
            synchronized(m.lock) {
                val currentRequest =
                    m.request
                currentRequest?.onFailure(cleanup)
            }
            m.finish()
        }
    }
