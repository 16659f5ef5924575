import java.util.Vector;

/**
 * A dialog over a page: a title, text (wrapped) or lines, and buttons by type: 1 OK, 2 Cancel,
 * 3 OK and Cancel, 4 OK and More. The left soft key or fire answers 1 (OK), the right soft key
 * or clear answers 2 (Cancel), 3 (More) for type 4, or 1 for type 1. The answer goes to the
 * listeners as an Event of type -1; a cancelable box closes itself first (isDone), any other box
 * is left for the listener to close.
 */
public final class MessageBox extends Widget {
	private String title;
	private String[] lines, rows;
	private int type, result, textAlign = Painter.HCENTER;
	private boolean cancelable = true, done, modal;

	public MessageBox(String name, String title, String text, int type) {
		setName(name);
		this.title = title;
		this.type = type;
		setText(text);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setCancelable(boolean value) {
		cancelable = value;
	}

	/** A modal box keeps every key from the page; otherwise keys it does not use pass on. */
	public void setModal(boolean value) {
		modal = value;
	}

	boolean isModal() {
		return modal;
	}

	/** Painter.LEFT or Painter.HCENTER. */
	public void setTextAlign(int align) {
		textAlign = align;
	}

	/** Lines shown as they are; the array may be changed in place and repainted. */
	public void setLines(String[] lines) {
		this.lines = lines;
	}

	public String[] getLines() {
		return lines;
	}

	/** Text shown wrapped, with '\n' or '\r' as line breaks; it replaces the lines. */
	public void setText(String text) {
		lines = null;
		super.setText(text);
	}

	/** 1 OK, 2 cancel, 3 more; 0 while unanswered. */
	public int getResult() {
		return result;
	}

	/** Whether the box closed itself with its answer. */
	public boolean isDone() {
		return done;
	}

	/** Unanswered again and sized for the page it is shown on. */
	void open(int pageWidth) {
		result = 0;
		done = false;
		setBounds(8, 0, pageWidth - 16, 0);
		layout();
	}

	/** Wraps the text to the width and centres the box on its page. */
	protected void layout() {
		rows = lines != null ? lines : wrap(getText(), getWidth() - 8);
		int h = (rows.length + 2) * (getFont().getHeight() + 2) + 8;
		Page page = getParentScreen();
		setBounds(getX(), page == null ? 0 : Math.max(0, (page.getHeight() - h) >> 1), getWidth(), h);
		super.layout();
	}

	private String[] wrap(String text, int width) {
		Vector v = new Vector();
		Font f = getFont();
		int start = 0;
		for (int i = 0; text != null && i <= text.length(); i++) {
			char c = i < text.length() ? text.charAt(i) : '\n';
			if (c == '\n' || c == '\r') {
				v.addElement(text.substring(start, i));
				start = i + 1;
			} else if (i > start && f.stringWidth(text.substring(start, i + 1)) > width) {
				v.addElement(text.substring(start, i));
				start = i;
			}
		}
		String[] a = new String[v.size()];
		v.copyInto(a);
		return a;
	}

	/** Handles a key press; false for keys the box does not use. */
	boolean key(int key) {
		if (key == -6 || key == -205) {
			if (type != 2)
				answer(1);
		} else if (key == -7 || key == -8)
			answer(type == 1 ? 1 : type == 4 ? 3 : 2);
		else
			return false;
		return true;
	}

	/** A tap on the button row, relative to the box: the left half is the left soft key. */
	void tap(int x, int y) {
		if (y >= getHeight() - getFont().getHeight() - 4 && y < getHeight() && x >= 0 && x < getWidth())
			key(x < getWidth() >> 1 ? -6 : -7);
	}

	private void answer(int value) {
		result = value;
		if (cancelable) {
			done = true;
			Page page = getParentScreen();
			if (page != null && page.getDialog() == this)
				page.closeDialog(false);
		}
		fire(new Event(this, value, -1));
	}

	protected void paint(Painter p) {
		int w = getWidth(), h = getHeight(), lh = getFont().getHeight() + 2;
		int back = getBackColor() >>> 24 == 0xff ? 0xffffff : getBackColor();
		int fore = getBackColor() >>> 24 == 0xff ? 0 : getTextColor();
		p.setFont(getFont());
		p.setColor(back);
		p.fillRect(0, 0, w, h);
		p.setColor(fore);
		p.drawRoundRect(0, 0, w - 1, h - 1, 0, 0);
		p.fillRect(0, 0, w, lh + 2);
		p.setColor(back);
		if (title != null)
			p.drawString(title, 4, 2, Painter.TOP | Painter.LEFT);
		p.setColor(fore);
		int x = textAlign == Painter.LEFT ? 4 : w >> 1;
		String[] r = lines != null ? lines : rows;
		for (int i = 0; r != null && i < r.length; i++)
			if (r[i] != null)
				p.drawString(r[i], x, lh + 4 + i * lh, Painter.TOP | textAlign);
		if (type != 2)
			p.drawString(LanguageStrings.labels[1], 4, h - 2, Painter.BOTTOM | Painter.LEFT);
		if (type != 1)
			p.drawString(type == 4 ? ">>" : LanguageStrings.labels[3], w - 4, h - 2, Painter.BOTTOM | Painter.RIGHT);
	}
}
