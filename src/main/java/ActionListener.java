/**
 * Receives the events of pages, menus, menu items and dialogs.
 */
public interface ActionListener {
	void onCommand(Event e);
}
