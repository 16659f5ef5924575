import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * A full-screen page of widgets. It draws its background (the cover while one is set, else its
 * back colour, image and further style layers), its widgets, the open menu and the dialog on top.
 * Keys and pointer events go to the dialog or the menu when one is open; otherwise the focused
 * widget sees the keys, and each key or pointer event goes to the listener as an Event (keys:
 * source this page; pointer: source the widget under the press, point relative to it).
 */
public class Page extends Widget {
	private final Vector widgets = new Vector();
	private Widget focused, pressed;
	private Menu backMenu;
	private MessageBox dialog;
	private boolean inCycle = true;
	/** The open menu, or null. */
	private Menu shown;
	/** A key whose press the menu or dialog took: its release and repeats are not passed on. */
	private int heldKey;
	private Image cover;

	public void add(Widget w) {
		widgets.addElement(w);
		w.parent = this;
	}

	public Widget findWidget(String name) {
		for (int i = 0; i < widgets.size(); i++) {
			Widget w = (Widget) widgets.elementAt(i);
			if (name.equals(w.getName()))
				return w;
		}
		return null;
	}

	public Widget getFocused() {
		return focused;
	}

	/** Whether left/right keys and swipes reach this page. */
	public boolean isInCycle() {
		return inCycle;
	}

	public void setInCycle(boolean value) {
		inCycle = value;
	}

	/** The right soft key's menu (e.g. "EXIT", "RETN"): sent as Event(menu) on that key. */
	public void setBackMenu(Menu menu) {
		backMenu = menu;
		if (menu != null)
			menu.parent = this;
	}

	/** Called when the page is shown: it takes the cover, is laid out again and its widgets refresh. */
	public void activate() {
		setActive(true);
		updateBackground();
		layout();
		for (int i = 0; i < widgets.size(); i++)
			((Widget) widgets.elementAt(i)).refreshState();
	}

	public void deactivate() {
		setActive(false);
		closeMenu();
		pressed = null;
		for (int i = 0; i < widgets.size(); i++)
			((Widget) widgets.elementAt(i)).onHidden();
	}

	protected void layout() {
		for (int i = 0; i < widgets.size(); i++)
			((Widget) widgets.elementAt(i)).layout();
		super.layout();
	}

	/** After a language change: an open menu is closed, so it is measured again when opened. */
	public void reloadTexts() {
		closeMenu();
	}

	/** Drops the focus and the open menu. */
	public void restoreState() {
		if (focused != null)
			focused.setFocused(false);
		focused = null;
		closeMenu();
	}

	/** Shows the box over the page; slide is the page-transition setting, not used for dialogs. */
	public void showDialog(MessageBox box, boolean slide) {
		closeMenu();
		dialog = box;
		box.parent = this;
		box.open(getWidth());
		repaint();
	}

	public void closeDialog(boolean slide) {
		dialog = null;
		repaint();
	}

	public MessageBox getDialog() {
		return dialog;
	}

	/** A copy of what the screen shows now (the page being left), the source of a slide. */
	public Image getSnapshot() {
		return Image.createImage(Screen.getInstance().getBuffer());
	}

	/**
	 * Takes the current cover as the background, or drops it when there is none or
	 * AppSettings.coverMode is -1 (cover widget). It is drawn as coverMode says: 0 at the top
	 * left, 1 centred, 2 tiled, 3 stretched.
	 */
	public void updateBackground() {
		cover = AppSettings.coverMode < 0 ? null : MusicPlayerMidlet.getInstance().getCoverImage();
		if (cover != null && AppSettings.coverMode == 3)
			cover = ImageUtils.scaleImage(cover, getWidth(), getHeight());
	}

	void closeMenu() {
		if (shown != null) {
			for (Menu m = shown; m != null; m = m.open)
				m.setVisible(false);
			shown.open = null;
			shown = null;
			repaint();
		}
	}

	private void openMenu(Menu m) {
		m.layout();
		m.place(0, getHeight() - m.getHeight(), this);
		shown = m;
		repaint();
	}

	protected void paint(Painter p) {
		p.setColor(cover == null && getBackColor() >>> 24 != 0xff ? getBackColor() : 0);
		p.fillRect(0, 0, getWidth(), getHeight());
		if (cover != null) {
			drawPicture(p, cover, AppSettings.coverMode);
		} else {
			super.paint(p);
			SkinStyle s = getStyle();
			for (int i = 1; s != null && s.layers != null && i < s.layers.length; i++)
				if (s.layers[i] != null && s.layers[i].getImage() != null) {
					ImageRegion r = s.layers[i].getRegion();
					if (r == null)
						p.drawImage(s.layers[i].getImage(), 0, 0, 0);
					else
						p.drawRegion(s.layers[i].getImage(), r.getX(), r.getY(), r.getWidth(), r.getHeight(), 0, 0, 0, 0);
				}
		}
		for (int i = 0; i < widgets.size(); i++)
			((Widget) widgets.elementAt(i)).draw(p);
		for (Menu m = shown; m != null; m = m.open)
			m.draw(p);
		if (dialog != null)
			dialog.draw(p);
	}

	/** Draws img over the page as mode says: 1 centred, 2 tiled, else at the top left. */
	final void drawPicture(Painter p, Image img, int mode) {
		int w = getWidth(), h = getHeight();
		if (mode == 2)
			for (int y = 0; y < h; y += img.getHeight())
				for (int x = 0; x < w; x += img.getWidth())
					p.drawImage(img, x, y, 0);
		else if (mode == 1)
			p.drawImage(img, w >> 1, h >> 1, Painter.HCENTER | Painter.VCENTER);
		else
			p.drawImage(img, 0, 0, 0);
	}

	public void keyPressed(int key) {
		key(key, 0);
	}

	public void keyReleased(int key) {
		key(key, 1);
	}

	public void keyRepeated(int key) {
		key(key, 2);
	}

	private void key(int key, int type) {
		if (type > 0 && key == heldKey) {
			if (type == 1)
				heldKey = 0;
			return;
		}
		if (type == 0 && (dialog != null || shown != null || key == -6 && getSubMenu() != null || key == -7 && backMenu != null)) {
			heldKey = key;
			if (dialog != null) {
				if (dialog.key(key) || dialog.isModal())
					return;
				heldKey = 0;
			} else if (shown != null) {
				if (!shown.key(key))
					closeMenu();
				repaint();
				return;
			} else {
				Menu m = key == -7 ? backMenu : getSubMenu();
				m.parent = this;
				if (m.size() == 0)
					m.fire(new Event(m));
				else
					openMenu(m);
				return;
			}
		}
		if (focused != null) {
			if (type == 0)
				focused.keyPressed(key);
			else if (type == 1)
				focused.keyReleased(key);
			else
				focused.keyRepeated(key);
		}
		if (type == 1 && (key == -201 || key == -202))
			moveFocus(key == -201 ? -1 : 1);
		fire(new Event(this, key, type));
	}

	/** Moves the focus to the next focusable visible widget in direction d, wrapping. */
	private void moveFocus(int d) {
		int n = widgets.size(), i = widgets.indexOf(focused);
		for (int k = 0; k < n; k++) {
			i = (i + d + n) % n;
			Widget w = (Widget) widgets.elementAt(i);
			if (w.isFocusable() && w.isVisible()) {
				if (focused != null)
					focused.setFocused(false);
				focused = w;
				w.setFocused(true);
				repaint();
				return;
			}
		}
	}

	public void onPointerPressed(int x, int y) {
		pressed = null;
		if (dialog != null) {
			dialog.tap(x - dialog.getX(), y - dialog.getY());
			return;
		}
		if (shown != null) {
			if (!shown.tap(x, y))
				closeMenu();
			repaint();
			return;
		}
		pressed = this;
		for (int i = widgets.size() - 1; i >= 0; i--) {
			Widget w = (Widget) widgets.elementAt(i);
			if (w.isVisible() && x >= w.getX() && y >= w.getY() && x < w.getX() + w.getWidth() && y < w.getY() + w.getHeight()) {
				pressed = w;
				break;
			}
		}
		pointer(3, x, y);
	}

	public void onPointerReleased(int x, int y) {
		if (pressed != null)
			pointer(4, x, y);
		pressed = null;
	}

	public void onPointerDragged(int x, int y) {
		if (pressed != null)
			pointer(5, x, y);
	}

	/** Passes a pointer event to the pressed widget's hook and to the listeners. */
	private void pointer(int type, int x, int y) {
		Widget t = pressed;
		if (t != this) {
			x -= t.getX();
			y -= t.getY();
			if (type == 3)
				t.onPointerPressed(x, y);
			else if (type == 4)
				t.onPointerReleased(x, y);
			else
				t.onPointerDragged(x, y);
		}
		t.fire(new Event(t, type, x, y));
	}
}
