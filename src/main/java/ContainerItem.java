/***
 * A menu item that carries a submenu. The submenu is attached hidden.
 *
 */
public final class ContainerItem extends Widget {
	/**
	 * Only setActive and isActive touch active; visible starts true and nothing in this class
	 * changes it.
	 */
	private boolean active;
	private boolean visible;

	public ContainerItem(String text) {
		this.active = false;
		this.visible = true;
		this.init(null, text, null);
	}

	public ContainerItem(String name, String text, Menu menu) {
		this.active = false;
		this.visible = true;
		this.init(name, text, menu);
	}

	private void init(String name, String text, Menu menu) {
		this.setName(name);
		this.setText(text);
		this.attach(menu);
	}

	/**
	 * Only a non-null menu with no parent is adopted: the item is added to it, kept as this item's
	 * submenu, the menu is relaid out, then hidden. Any other menu is ignored and the current
	 * submenu stays.
	 */
	public final void attach(Menu menu) {
		if (menu != null
				&& menu.getParent() == null) {
			menu.add(this);
			this.setMenu(menu);
			menu.relayout();
			menu.setVisible(false);
		}
	}

	public final Menu getParentMenu() {
		return (Menu) this.getParent();
	}

	public final Menu getMenu() {
		return this.getSubMenu();
	}

	public final boolean isActive() {
		return this.active;
	}

	public final void setActive(boolean value) {
		this.active = value;
	}

	public final boolean isVisible() {
		return this.visible;
	}

	/**
	 * Draws nothing.
	 */
	protected final void paint(Painter painter) {
	}
}
