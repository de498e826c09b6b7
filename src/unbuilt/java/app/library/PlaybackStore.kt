    var primaryChannel: PlaybackCommandDispatcher? = null
    var secondaryChannel: PlaybackCommandDispatcher? = null
