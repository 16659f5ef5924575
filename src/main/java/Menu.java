import java.util.Vector;

/**
 * A menu of items (ContainerItems). A page opens its menu with the left soft key; up/down move,
 * fire/left soft/right choose, left/right soft/clear close one level. An item with a submenu opens
 * it; any other item is ticked or unticked if it carries a check mark, the menu closes and the
 * item is sent as an Event to the listeners (menu, then page). A menu with no items is itself
 * sent as the event when opened.
 */
public final class Menu extends Widget {
	private final Vector items = new Vector();
	private int selected;
	/** How far the rows are scrolled up, in pixels, when the menu is taller than the page. */
	private int top;
	/** The submenu open over this one. */
	Menu open;

	public Menu(String name) {
		setName(name);
		setVisible(false);
	}

	public void add(Widget item) {
		items.addElement(item);
		item.parent = this;
	}

	public Widget get(int i) {
		return (Widget) items.elementAt(i);
	}

	public int size() {
		return items.size();
	}

	/** The item under the cursor (also the chosen one while its event runs). */
	public int getSelectedIndex() {
		return selected;
	}

	private int rowHeight() {
		return getFont().getHeight() + 4;
	}

	/** Measures the visible items' texts, check marks and submenu arrows. */
	protected void layout() {
		Font f = getFont();
		int w = 0, n = 0;
		for (int i = 0; i < items.size(); i++)
			if (get(i).isVisible()) {
				String t = get(i).getText();
				w = Math.max(w, t == null ? 0 : f.stringWidth(t));
				n++;
			}
		setBounds(getX(), getY(), w + rowHeight() + 16, n * rowHeight() + 2);
		super.layout();
	}

	/** Opens at x with its top at y, kept inside the page. */
	void place(int x, int y, Page page) {
		layout();
		open = null;
		top = 0;
		selected = step(-1, 1);
		int w = Math.min(getWidth(), page.getWidth()), h = Math.min(getHeight(), page.getHeight());
		setBounds(Math.max(0, Math.min(x, page.getWidth() - w)), Math.max(0, Math.min(y, page.getHeight() - h)), w, h);
		setVisible(true);
	}

	/** The next visible item from index i in direction d, wrapping; i if there is none. */
	private int step(int i, int d) {
		for (int n = 0, j = i; n < items.size(); n++) {
			j = (j + d + items.size()) % items.size();
			if (get(j).isVisible())
				return j;
		}
		return i;
	}

	/** Handles a key press; false when this menu closes. */
	boolean key(int key) {
		if (open != null) {
			if (!open.key(key)) {
				open.setVisible(false);
				open = null;
			}
			return true;
		}
		if (key == -201 || key == -202)
			selected = step(selected, key == -201 ? -1 : 1);
		else if (key == -205 || key == -6 || key == -204)
			choose(selected);
		else if (key == -203 || key == -7 || key == -8)
			return false;
		return true;
	}

	/** Handles a tap in page coordinates; false when it falls outside this menu and its submenus. */
	boolean tap(int x, int y) {
		if (open != null && open.tap(x, y))
			return true;
		if (x < getX() || y < getY() || x >= getX() + getWidth() || y >= getY() + getHeight())
			return false;
		if (open != null) {
			open.setVisible(false);
			open = null;
		}
		int row = (y - getY() - 1 + top) / rowHeight();
		for (int i = 0; i < items.size(); i++)
			if (get(i).isVisible() && row-- == 0) {
				selected = i;
				choose(i);
			}
		return true;
	}

	private void choose(int i) {
		if (i < 0 || i >= items.size())
			return;
		Widget item = get(i);
		Menu sub = item.getSubMenu();
		if (sub != null && sub.size() > 0) {
			sub.place(getX() + (getWidth() >> 1), getY() + rowOf(i) * rowHeight() - top, getParentScreen());
			open = sub;
			return;
		}
		if (item.isCheckable())
			item.setSelected(!item.isSelected());
		Page page = getParentScreen();
		if (page != null)
			page.closeMenu();
		item.fire(new Event(item));
	}

	/** The row of item i among the visible items. */
	private int rowOf(int i) {
		int row = 0;
		for (int j = 0; j < i; j++)
			if (get(j).isVisible())
				row++;
		return row;
	}

	protected void paint(Painter p) {
		int w = getWidth(), h = getHeight(), lh = rowHeight(), sel = rowOf(selected) * lh;
		top = Math.max(Math.min(top, sel), sel + lh + 2 - h);
		int back = getBackColor() >>> 24 == 0xff ? 0xffffff : getBackColor();
		int fore = getBackColor() >>> 24 == 0xff ? 0 : getTextColor();
		p.setColor(back);
		p.fillRect(0, 0, w, h);
		p.setColor(getBorderColor() >>> 24 == 0xff ? 0x808080 : getBorderColor());
		p.drawRoundRect(0, 0, w - 1, h - 1, 0, 0);
		p.setFont(getFont());
		int y = 1 - top;
		for (int i = 0; i < items.size(); i++) {
			Widget item = get(i);
			if (!item.isVisible())
				continue;
			if (i == selected) {
				p.setColor(fore);
				p.fillRect(1, y, w - 2, lh);
			}
			p.setColor(i == selected ? back : fore);
			if (item.isCheckable()) {
				p.drawRoundRect(4, y + (lh >> 1) - 4, 8, 8, 0, 0);
				if (item.isSelected())
					p.fillRect(6, y + (lh >> 1) - 2, 5, 5);
			}
			if (item.getText() != null)
				p.drawString(item.getText(), lh - 2, y + 2, Painter.TOP | Painter.LEFT);
			if (item.getSubMenu() != null)
				p.drawString(">", w - 4, y + 2, Painter.TOP | Painter.RIGHT);
			y += lh;
		}
	}
}
