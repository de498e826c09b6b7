/*
 * Plain mutable holder of playback values; the start and end positions are boxed and may be null.
 */
package app.library;

public final class NowPlayingState {
    public double volume;
    public double speed;
    public boolean paused;
    public Double startPosition;
    public Double endPosition;
    public PlayRecord track;
}
