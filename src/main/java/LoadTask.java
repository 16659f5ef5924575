final class LoadTask implements Runnable {

    private Screen player;
    private final Track track;

    LoadTask(Screen player,Track track) {
        this.player = player;
        this.track = track;
    }

    /**
     * The track is fixed at construction and played on whichever thread runs this task.
     */
    public final void run(){
        player.playTrack(track);
    }
}
