/**
 * Marks the widgets whose look comes from a skin style (text, index, seek bar, analyzer, lyric
 * and panel widgets).
 */
public interface Scrollable {
}
