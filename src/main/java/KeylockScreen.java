import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Keylock screen: shows the clock and date and swallows every key until the left soft key and
 * then '*' are pressed. The player thread sets the time and date, calls update() every 50 ms and
 * goes back once isClosed() is true.
 */
public final class KeylockScreen extends Canvas {
	private String time = "";
	private String date = "";
	private String hint;
	// ticks (50 ms) the hint stays; after the left soft key '*' unlocks while it shows
	private int hintTicks;
	private boolean armed;
	private boolean closed;

	public KeylockScreen() {
		setFullScreenMode(true);
	}

	public final String getTime() {
		return time;
	}

	public final void setTime(String time) {
		this.time = time;
	}

	public final void setDate(String date) {
		this.date = date;
	}

	public final boolean isClosed() {
		return closed;
	}

	public final void update() {
		if (hintTicks > 0 && --hintTicks == 0) {
			armed = false;
			repaint();
		}
	}

	protected final void keyPressed(int keyCode) {
		if (armed && keyCode == 42) {
			closed = true;
			return;
		}
		armed = keyCode == -6;
		hint = armed ? "*" : LanguageStrings.labels[151] + " + *";
		hintTicks = 40;
		repaint();
	}

	protected final void paint(Graphics g) {
		int w = getWidth(), h = getHeight();
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		g.setColor(0xffffff);
		Font small = g.getFont();
		Font large = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
		g.drawString(LanguageStrings.labels[150], w >> 1, 4, Graphics.TOP | Graphics.HCENTER);
		g.setFont(large);
		g.drawString(time, w >> 1, (h >> 1) - large.getHeight(), Graphics.TOP | Graphics.HCENTER);
		g.setFont(small);
		g.drawString(date, w >> 1, h >> 1, Graphics.TOP | Graphics.HCENTER);
		if (hintTicks > 0) {
			g.drawString(hint, w >> 1, (h >> 1) + (small.getHeight() << 1), Graphics.TOP | Graphics.HCENTER);
		}
		g.drawString(LanguageStrings.labels[151], 2, h - 2, Graphics.BOTTOM | Graphics.LEFT);
	}
}
