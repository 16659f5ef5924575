import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The splash screen (an image shown while state is not 0), and the ticker that steps the
 * scrolling texts added to it on a thread of its own (TrackRunner).
 */
public final class Track extends Canvas {
	private Image image;
	private int state;
	private final Vector items = new Vector();
	private boolean running;

	public Track() {
		setFullScreenMode(true);
	}

	public final void setImage(Image value) {
		image = value;
		repaint();
	}

	public final void setState(int value) {
		state = value;
		repaint();
	}

	protected final void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (image != null && state != 0)
			g.drawImage(image, getWidth() >> 1, getHeight() >> 1, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final synchronized void add(AnimatedTextItem item) {
		if (!items.contains(item))
			items.addElement(item);
		if (!running) {
			running = true;
			new Thread(new TrackRunner(Screen.getInstance(), this)).start();
		}
	}

	public final synchronized void remove(AnimatedTextItem item) {
		items.removeElement(item);
	}

	/** One tick: advances every item and repaints those that changed; false once none is left. */
	final boolean advance() {
		AnimatedTextItem[] list;
		synchronized (this) {
			running = !items.isEmpty();
			if (!running)
				return false;
			list = new AnimatedTextItem[items.size()];
			items.copyInto(list);
		}
		for (int i = 0; i < list.length; i++)
			if (list[i].advance())
				list[i].repaint();
		return true;
	}
}
