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
        LyricFile file = canvas.lyricFile;
        // The canvas drops its file when hidden or restyled; the loader still holds it.
        if (file == null) canvas.lyricFile = file = LyricCanvas.lyricLoader.lyricFile;
        if (stopped) return;
        canvas.playState = 4;
        canvas.repaint();
        Font font = canvas.getFont();
        int width = canvas.getWidth();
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
        canvas.introLines = intro;
        canvas.lyricLines = rows;
        canvas.rowWidths = widths;
        canvas.currentLine = -1;
        if (stopped) return;
        canvas.playState = 5;
        canvas.repaint();
        while (!stopped && canvas.lyricFile == file) {
            canvas.syncToTime(AppSettings.playPosition);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }
}
