/**
 * Shows the lyric of a LyricCanvas: wraps its lines to the widget width (state 4), then (state 5)
 * drives syncToTime from the playing position until stopped or the canvas shows another file.
 */
public final class ScrollThread extends Thread {

    public volatile boolean stopped = false;
    private final LyricCanvas canvas;

    public ScrollThread(LyricCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        LyricCanvas c = canvas;
        LyricFile file = c.lyricFile;
        // The canvas drops its file when hidden or restyled; the loader still holds it.
        if (file == null) c.lyricFile = file = LyricCanvas.lyricLoader.lyricFile;
        if (stopped) return;
        c.playState = 4;
        c.repaint();
        Font font = c.getFont();
        int width = c.getWidth();
        int n = file.size();
        String[][] rows = new String[n][];
        int[][] widths = new int[n][];
        for (int i = 0; i < n; i++) {
            rows[i] = Codec.wrapLines(file.getLineText(i), font, width);
            widths[i] = new int[rows[i].length];
            for (int j = 0; j < rows[i].length; j++) widths[i][j] = font.stringWidth(rows[i][j]);
        }
        // artist, title, album from the song when the file lacks them
        SongInfo song = MusicPlayerMidlet.getInstance().getCurrentSong();
        String[][] intro = new String[file.info.length][];
        for (int i = 0; i < intro.length; i++) {
            String s = file.info[i];
            if ((s == null || s.length() == 0) && song != null && i < 3) s = song.tags[i == 0 ? 3 : i == 1 ? 2 : 4];
            intro[i] = Codec.wrapLines(s == null ? "" : s, font, width);
        }
        c.introLines = intro;
        c.lyricLines = rows;
        c.rowWidths = widths;
        c.currentLine = -1;
        if (stopped) return;
        c.playState = 5;
        c.repaint();
        while (!stopped && c.lyricFile == file) {
            c.syncToTime(AppSettings.playPosition);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }
}
