import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * The image viewer page: shows one picture; FileHandler, its listener, pages through
 * the pictures of the folder. AppSettings.viewerMode is the display mode (menu item 89):
 * 0 normal (top left), 1 centred, 2 tiled, 3 stretched to the page.
 */
public final class ImageViewer extends Page {

  private String current;
  private String[] paths;
  private Image image;
  /** the picture as read, scaled to the page, made when mode 3 first draws it */
  private Image stretched;
  /** the page the viewer was opened from */
  private final Page back;

  /**
   * A full-screen viewer with the "VIEW" menu; its keys and menu go to a FileHandler.
   * @param back the page the right soft key and clear return to
   */
  public ImageViewer(Page back) {
    this.back = back;
    Image b = Screen.getInstance().getBuffer();
    setBounds(0, 0, b.getWidth(), b.getHeight());
    setMenu(Menus.get("VIEW"));
    setListener(new FileHandler());
  }

  public final void keyPressed(int key) {
    if (key == -7 || key == -8) Screen.getInstance().show(back);
    else super.keyPressed(key);
  }

  /** @return the path of the picture shown */
  public final String getCurrent() {
    return current;
  }

  /** @return the pictures of the folder, null until set */
  public final String[] getPaths() {
    return paths;
  }

  public final void setPaths(String[] paths) {
    this.paths = paths;
  }

  /** Drops the picture shown. */
  public final void reset() {
    image = null;
  }

  /** @param path the picture to show */
  public final void select(String path) {
    current = path;
  }

  /** Reads the selected picture. */
  public final void sync() {
    try {
      InputStream in = ResourceLoader.open(current);
      image = Image.createImage(in);
      stretched = null;
      in.close();
    } catch (Exception e) {
      ErrorDialog.show(e.getMessage(), false);
    }
  }

  public final void refresh() {
    repaint();
  }

  protected final void paint(Painter g) {
    super.paint(g);
    if (image != null) {
      if (AppSettings.viewerMode == 3 && stretched == null) stretched = ImageUtils.scaleImage(image, getWidth(), getHeight());
      drawPicture(g, AppSettings.viewerMode == 3 ? stretched : image, AppSettings.viewerMode);
    }
  }
}
