/*
 * Seeks playback to a lyric line by sending a seek command whose position comes from that line.
 */
package app.library;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SeekPositionAction implements Function0<Unit> {
    public final Line player;

    public SeekPositionAction(Line lyricLine) {
        this.player = lyricLine;
    }

    @Override
    public final Unit invoke() {
        Pair[] pairs = new Pair[1];
        // The line's getMs value is divided by 1000.0, so 83500 becomes 83.5.
        Double positionSeconds = Double.valueOf(this.player.getMs() / 1000.0d);
        pairs[0] = new Pair("position", positionSeconds);
        PlaybackController.INSTANCE.launchEngineCommand("seek", SongJsonKt.buildJsonObject(pairs));
        return Unit.INSTANCE;
    }
}
