import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Player;

/**
 * The "PlayList" widget of the list page. It shows one place at a time:
 * "library:///" the lists (library, current, recent, saved .m3u lists in data/, card),
 * "playlist:///" the current list, "playlist:///PATH" the list file PATH,
 * "file:///..." a folder of the card ("file:///" its roots). A filter keeps the rows
 * that contain its text. Loading a list file runs as a task under ProgressThread's alert.
 */
public final class ListView extends Widget implements CommandListener, Runnable {

  private String uri = "playlist:///";
  private String filter;
  /** what is shown: null until loaded */
  private Vector labels;
  /** per row: Integer song index in list, or the String place/file it opens */
  private Vector targets;
  /** the list shown, null for folders and the lists' overview */
  private FileUtils list;
  private int selected, top;
  private int playIndex = -1, playState;
  private int touchX, touchY = -1, touchTop;
  private boolean moved;
  private Thread task;
  /** the list file the task reads */
  private String pending;

  public ListView(String name) {
    setName(name);
  }

  /**
   * @param owner the list widget
   * @return its running task, null when none
   */
  static Thread getTask(ListView owner) {
    return owner.task;
  }

  public final String getUri() {
    return uri;
  }

  /**
   * Goes to a place from the top.
   * @param uri the place, null for the current list
   */
  public final void setUri(String uri) {
    reset();
    setContent(uri == null ? "playlist:///" : uri);
  }

  /**
   * Shows a place, keeping the position; "" only empties the widget, so it is
   * loaded again when shown.
   */
  public final void setContent(String uri) {
    if (uri.length() == 0) {
      labels = null;
      return;
    }
    this.uri = uri;
    if (uri.startsWith("playlist:///") && uri.length() > 12) {
      String path = uri.substring(12);
      if (list == null || !path.equals(list.getPath())) list = known(path);
      if (list == null) {
        if (task != null) return;
        pending = path;
        task = new Thread(this);
        task.start();
        return;
      }
    }
    load();
  }

  /** Loads the list file in the background, then shows it. */
  public final void run() {
    ProgressThread alert = new ProgressThread(this);
    alert.start();
    list = loadPlaylist(pending);
    load();
    task = null;
    try {
      alert.join();
    } catch (InterruptedException e) {
    }
    // set unconditionally: the alert may still be on its way to the display
    Screen.getInstance().show((Displayable) Screen.getInstance());
  }

  /** The alert's commands are not used: the task ends by itself. */
  public final void commandAction(Command c, Displayable d) {
  }

  /** Fills the rows for the place, filtered. */
  private void load() {
    Vector l = new Vector(), t = new Vector();
    MusicPlayerMidlet m = MusicPlayerMidlet.getInstance();
    if (uri.startsWith("library:///")) {
      list = null;
      String data = AppSettings.rootPath + "data/";
      add(l, t, LanguageStrings.labels[59], "playlist:///" + m.getLibraryPlaylist().getPath());
      add(l, t, LanguageStrings.labels[57], "playlist:///");
      add(l, t, LanguageStrings.labels[60], "playlist:///" + m.getHistoryPlaylist().getPath());
      String[] files = FileUtils.list(data);
      for (int i = 0; i < files.length; i++) {
        if (files[i].toLowerCase().endsWith(".m3u"))
          add(l, t, files[i].substring(0, files[i].length() - 4), "playlist:///" + data + files[i]);
      }
      add(l, t, LanguageStrings.labels[61], "file:///");
    } else {
      add(l, t, LanguageStrings.labels[210], null);
      if (uri.startsWith("file:///")) {
        list = null;
        String[] files = FileUtils.list(uri);
        for (int i = 0; i < files.length; i++) add(l, t, files[i], uri + files[i]);
      } else {
        if (uri.length() == 12) list = m.getCurrentPlaylist();
        int n = list == null ? 0 : list.size();
        for (int i = 0; i < n; i++) {
          Progress.set(i, n);
          SongInfo song = list.get(i);
          add(l, t, song.tags[2] != null && song.tags[2].length() > 0 ? song.tags[2] : song.tags[1], new Integer(i));
        }
      }
    }
    labels = l;
    targets = t;
    show(selected);
  }

  /** Adds a row unless the filter leaves it out (the ".." row always stays). */
  private void add(Vector l, Vector t, String label, Object target) {
    if (label == null) label = "";
    if (target == null || filter == null || label.toLowerCase().indexOf(filter) >= 0) {
      l.addElement(label);
      t.addElement(target);
    }
  }

  /** The list for a path when the player already has it loaded, else null. */
  private static FileUtils known(String path) {
    MusicPlayerMidlet m = MusicPlayerMidlet.getInstance();
    FileUtils[] lists = { m.getCurrentPlaylist(), m.getLibraryPlaylist(), m.getHistoryPlaylist() };
    for (int i = 0; i < lists.length; i++) {
      if (lists[i] != null && path.equals(lists[i].getPath())) return lists[i];
    }
    return null;
  }

  /**
   * @param path a list file
   * @return the player's list of that path, else the file read (empty if missing)
   */
  public final FileUtils loadPlaylist(String path) {
    if (path == null) return null;
    FileUtils l = known(path);
    return l != null ? l : new FileUtils(path);
  }

  /** @return the list shown, null for folders and the overview */
  public final FileUtils getPlaylist() {
    return list;
  }

  /** Loads the place again (the list may have changed). */
  public final void refresh() {
    if (task == null) setContent(uri);
    repaint();
  }

  /** Back to the first row, no filter. */
  public final void reset() {
    selected = top = 0;
    filter = null;
  }

  /**
   * @param text the text rows must contain, null for all
   */
  public final void setFilter(String text) {
    filter = text == null ? null : text.toLowerCase();
    if (labels != null) refresh();
  }

  /** Selects row <var>index</var> and brings it into view. */
  public final void scrollTo(int index) {
    if (labels == null) setContent(uri);
    show(index);
    repaint();
  }

  /**
   * Marks the playing entry of the current list.
   * @param index its index in the list
   * @param state the player state (Player.STARTED, PREFETCHED, CLOSED)
   */
  public final void setPlayState(int index, int state) {
    playIndex = index;
    playState = state;
    repaint();
  }

  private int rowHeight() {
    return getFont().getHeight() + 2;
  }

  private int rows() {
    int r = getHeight() / rowHeight();
    return r > 0 ? r : 1;
  }

  /** Selects a row, clamped, and scrolls so that it is seen. */
  private void show(int index) {
    int n = labels == null ? 0 : labels.size();
    selected = index >= n ? n - 1 : index;
    if (selected < 0) selected = 0;
    if (selected < top) top = selected;
    if (selected >= top + rows()) top = selected - rows() + 1;
  }

  public final void pageUp() {
    show(selected - rows());
    repaint();
  }

  public final void pageDown() {
    show(selected + rows());
    repaint();
  }

  public final void keyPressed(int keyCode) {
    if (labels == null) return;
    switch (keyCode) {
      case -201:
        show(selected > 0 ? selected - 1 : labels.size() - 1);
        break;
      case -202:
        show(selected < labels.size() - 1 ? selected + 1 : 0);
        break;
      case -203:
        pageUp();
        break;
      case -204:
        pageDown();
        break;
      case -8:
        up();
        break;
    }
    repaint();
  }

  public final void keyRepeated(int keyCode) {
    keyPressed(keyCode);
  }

  /** Fire opens the selected row on release. */
  public final void keyReleased(int keyCode) {
    if (keyCode == -205) open(selected);
  }

  /** Goes to the place above this one. */
  private void up() {
    String to = "library:///";
    if (uri.startsWith("file:///") && uri.length() > 8) {
      int p = uri.lastIndexOf('/', uri.length() - 2);
      to = uri.substring(0, p + 1);
    }
    setUri(to);
  }

  /** Opens row <var>row</var>: goes up, plays a song, goes to a place or opens a file. */
  private void open(int row) {
    if (labels == null || row >= labels.size() || task != null) return;
    Object target = targets.elementAt(row);
    if (target == null) {
      up();
    } else if (target instanceof Integer) {
      MusicPlayerMidlet m = MusicPlayerMidlet.getInstance();
      if (m.getCurrentPlaylist() != list) {
        m.stopPlayback();
        m.setPlaylist(list);
      }
      m.playIndex(((Integer) target).intValue());
    } else {
      String to = (String) target;
      if (!to.startsWith("file:///") || to.endsWith("/")) {
        setUri(to);
      } else if ("*.jpg|*.bmp|*.png|".indexOf(to.substring(to.lastIndexOf('.') + 1).toLowerCase() + '|') > 0) {
        ImageViewer viewer = new ImageViewer(getParentScreen());
        viewer.select(to);
        viewer.sync();
        Screen.getInstance().show(viewer);
      } else {
        new FileHandler(to);
      }
    }
    repaint();
  }

  public final void onPointerPressed(int x, int y) {
    touchX = x;
    touchY = y;
    touchTop = top;
    moved = false;
  }

  /** Dragging scrolls the rows with the finger; a sideways swipe only marks the touch moved. */
  public final void onPointerDragged(int x, int y) {
    if (touchY < 0) return;
    int d = (touchY - y) / rowHeight();
    if (d != 0 || Math.abs(x - touchX) > rowHeight()) moved = true;
    int max = labels == null ? 0 : labels.size() - rows();
    top = Math.max(0, Math.min(touchTop + d, max));
    repaint();
  }

  /** A tap without drag selects the row, a tap on the selected row opens it. */
  public final void onPointerReleased(int x, int y) {
    if (touchY >= 0 && !moved) {
      int row = top + y / rowHeight();
      if (row == selected) open(row);
      else show(row);
      repaint();
    }
    touchY = -1;
  }

  /** The page was swiped away: the touch opens nothing. */
  public final void cancelTouch() {
    touchY = -1;
  }

  protected final void paint(Painter g) {
    super.paint(g);
    if (labels == null && task == null) setContent(uri);
    Vector l = labels;
    if (l == null) return;
    g.setFont(getFont());
    int h = rowHeight();
    boolean current = list != null && list == MusicPlayerMidlet.getInstance().getCurrentPlaylist();
    for (int r = top; r < l.size() && (r - top) * h < getHeight(); r++) {
      int y = (r - top) * h;
      String text = (String) l.elementAt(r);
      Object target = targets.elementAt(r);
      if (current && target instanceof Integer && ((Integer) target).intValue() == playIndex) {
        text = (playState == Player.STARTED ? "> " : playState == Player.PREFETCHED ? "|| " : "") + text;
      }
      if (r == selected) {
        g.setColor(getTextColor());
        g.fillRect(0, y, getWidth(), h);
        g.setColor(getBackColor());
      } else {
        g.setColor(getTextColor());
      }
      g.drawString(text, 2, y + 1, Painter.TOP | Painter.LEFT);
    }
  }
}
