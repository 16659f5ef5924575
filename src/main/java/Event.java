/**
 * An event for an ActionListener. Types: -1 dialog result, 0 key press (or a chosen menu item),
 * 1 key release, 2 key repeat, 3 pointer press, 4 pointer release, 5 pointer drag.
 */
public final class Event {
	private final Object source;
	private final int type, keyCode;
	private final int[] point;

	/** A chosen menu item, menu or widget. */
	public Event(Object source) {
		this(source, 0, 0);
	}

	/** A key event (types 0..2) or a dialog result (type -1, the result as code). */
	public Event(Object source, int keyCode, int type) {
		this.source = source;
		this.keyCode = keyCode;
		this.type = type;
		this.point = null;
	}

	/** A pointer event (types 3..5) at x, y relative to the source widget. */
	public Event(Object source, int type, int x, int y) {
		this.source = source;
		this.keyCode = 0;
		this.type = type;
		this.point = new int[] {x, y};
	}

	public Object getSource() {
		return source;
	}

	public int getType() {
		return type;
	}

	public int getKeyCode() {
		return keyCode;
	}

	/** {x, y}, or null for a key event. */
	public int[] getPoint() {
		return point;
	}
}
