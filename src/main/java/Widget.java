import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The base of every on-screen item: pages, menus, menu items, dialogs and the skin widgets.
 * Bounds are relative to the parent page; paint draws relative to the widget's own corner.
 * A colour whose top byte is 0xff means "none".
 */
public abstract class Widget {
	private String name, text;
	private Font font;
	private int textColor = 0xffffff, backColor = 0xff000000, borderColor = 0xff000000, shadowColor;
	private int arcWidth, arcHeight, align;
	private Image image;
	private ImageRegion imageRegion;
	private SkinStyle style;
	private boolean visible = true, selected, checkable, focused, focusable, active, enabled = true, initialized;
	private int x, y, width, height;
	/** The page or menu holding this widget; for a menu, the item or page it opens from. */
	Widget parent;
	private Menu menu;
	private Widget menuItem;
	private ActionListener listener;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	/** Sets the text and lays the widget out again. */
	public void setText(String text) {
		this.text = text;
		layout();
	}

	/** The font set, or the default font. */
	public Font getFont() {
		return font == null ? Font.getDefault() : font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getBackColor() {
		return backColor;
	}

	public void setBackColor(int color) {
		backColor = color;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int color) {
		borderColor = color;
	}

	public int getShadowColor() {
		return shadowColor;
	}

	public void setShadowColor(int color) {
		shadowColor = color;
	}

	public int getArcWidth() {
		return arcWidth;
	}

	public int getArcHeight() {
		return arcHeight;
	}

	public void setArc(int width, int height) {
		arcWidth = width;
		arcHeight = height;
	}

	/** Anchor bits (Painter.HCENTER, RIGHT, VCENTER, BOTTOM) placing the image; 0 is top left. */
	public void setAlign(int align) {
		this.align = align;
	}

	public Image getImage() {
		return image;
	}

	public void setImage(Image image) {
		this.image = image;
	}

	public ImageRegion getImageRegion() {
		return imageRegion;
	}

	public void setImageRegion(ImageRegion region) {
		imageRegion = region;
	}

	public SkinStyle getStyle() {
		return style;
	}

	public void setStyle(SkinStyle style) {
		this.style = style;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** The check mark of a menu item; an item that was ever set this way toggles when chosen. */
	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		checkable = true;
	}

	final boolean isCheckable() {
		return checkable;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}

	/** Whether the page's up/down keys can move the focus here. */
	public boolean isFocusable() {
		return focusable;
	}

	public void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	/** Pressed (buttons), running (animations) or shown (pages). */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Widget getParent() {
		return parent;
	}

	/** The menu this widget opens: a menu item's submenu, a page's options menu. */
	public Menu getSubMenu() {
		return menu;
	}

	public void setMenu(Menu menu) {
		this.menu = menu;
		if (menu != null)
			menu.parent = this;
	}

	/** The menu item bound to this widget. */
	public Widget getMenuItem() {
		return menuItem;
	}

	public void setMenuItem(Widget item) {
		menuItem = item;
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Sends the event to every listener from this widget up through its parents (item, menu, page),
	 * so a page menu's own listener and the page's listener both hear a chosen item.
	 */
	final void fire(Event e) {
		Vector told = new Vector();
		for (Widget w = this; w != null; w = w.parent)
			if (w.listener != null && !told.contains(w.listener)) {
				told.addElement(w.listener);
				w.listener.onCommand(e);
			}
	}

	/** The page this widget is on. */
	public Page getParentScreen() {
		Widget w = parent;
		while (w != null && !(w instanceof Page))
			w = w.parent;
		return (Page) w;
	}

	/** The ticker that animates scrolling text. */
	public Track getTrack() {
		return Screen.getInstance().getTrack();
	}

	/** True once laid out. */
	public boolean isInitialized() {
		return initialized;
	}

	/** Measures the content after a change of size, text or style. */
	protected void layout() {
		initialized = true;
	}

	public void relayout() {
		layout();
		repaint();
	}

	public void repaint() {
		Screen.getInstance().repaint();
	}

	/**
	 * Draws the image (at the align anchor) and the border. The back colour is left to the
	 * widgets that use it (a seek bar fills it up to its position).
	 */
	protected void paint(Painter p) {
		if (image != null) {
			int ax = (align & Painter.HCENTER) != 0 ? width >> 1 : (align & Painter.RIGHT) != 0 ? width : 0;
			int ay = (align & Painter.VCENTER) != 0 ? height >> 1 : (align & Painter.BOTTOM) != 0 ? height : 0;
			int anchor = (align & (Painter.HCENTER | Painter.RIGHT)) == 0 ? Painter.LEFT : align & (Painter.HCENTER | Painter.RIGHT);
			anchor |= (align & (Painter.VCENTER | Painter.BOTTOM)) == 0 ? Painter.TOP : align & (Painter.VCENTER | Painter.BOTTOM);
			if (imageRegion != null)
				p.drawRegion(image, imageRegion.getX(), imageRegion.getY(), imageRegion.getWidth(), imageRegion.getHeight(), 0, ax, ay, anchor);
			else
				p.drawImage(image, ax, ay, anchor);
		}
		if (borderColor >>> 24 != 0xff) {
			p.setColor(borderColor);
			p.drawRoundRect(0, 0, width - 1, height - 1, arcWidth, arcHeight);
		}
	}

	/** Paints a visible widget at its bounds, clipped to them. */
	final void draw(Painter p) {
		if (!isVisible())
			return;
		int cx = p.getClipX(), cy = p.getClipY(), cw = p.getClipWidth(), ch = p.getClipHeight();
		p.translate(x, y);
		p.clipRect(0, 0, width, height);
		paint(p);
		p.translate(-x, -y);
		p.setClip(cx, cy, cw, ch);
	}

	/** Called when the widget's page is shown. */
	public void refreshState() {
	}

	/** Called when the widget's page is left. */
	public void onHidden() {
	}

	/** Keys as -201 up, -202 down, -203 left, -204 right, -205 fire, -6/-7 soft, -8 clear. */
	public void keyPressed(int key) {
		onActionKey(key);
	}

	public void keyReleased(int key) {
		onHashKey(key);
	}

	public void keyRepeated(int key) {
	}

	/** Called for each key press. */
	protected void onActionKey(int key) {
	}

	/** Called for each key release. */
	protected void onHashKey(int key) {
	}

	/** Pointer hooks, relative to the widget's corner. */
	public void onPointerPressed(int x, int y) {
	}

	public void onPointerReleased(int x, int y) {
	}

	public void onPointerDragged(int x, int y) {
	}
}
