/**
 * Wraps a Screen.runTrack call with a fixed track as a Runnable for later execution.
 */
final class TrackRunner implements Runnable {

    private Screen screen;
    private final Track track;

    TrackRunner(Screen screen,Track track) {
        this.screen = screen;
        this.track = track;
    }

    public final void run(){
        screen.runTrack(track);
    }
}
