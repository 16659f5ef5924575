import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;

/**
 * Item commands of a KeyChooserItem: its default command (label 172) clears the recorded key.
 */
final class ItemCommandHandler implements ItemCommandListener {
	private final KeyChooserItem item;

	ItemCommandHandler(KeyChooserItem item) {
		this.item = item;
	}

	public final void commandAction(Command command, Item source) {
		if (command == KeyChooserItem.getDefaultCommand(item) && KeyChooserItem.isEnabled(item)
				&& KeyChooserItem.clearKey(item, 0)) {
			KeyChooserItem.repaintItem(item);
		}
	}
}
