package app.library;

public final class SeekPositionAction implements e9.a_2 {
    public final LyricLine player;

    public SeekPositionAction(LyricLine lyricLine) {
        this.player = lyricLine;
    }

    @Override
    public final Object invoke() {
        r8.f_2[] pairs = new r8.f_2[1];
        // Converts milliseconds to seconds. For example, 83500 ms becomes 83.5.
        Double valueOf = Double.valueOf(this.player.timeMs / 1000.0d);
        pairs[0] = new r8.f_2("position", valueOf);
        PlaybackController.launchImport("seek", PlaybackController.buildJsonObject(pairs));
        return r8.o_2.a;
    }
}
