import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The full-screen canvas and display manager. It draws the current page into an off-screen
 * buffer, turned by the orientation (0 portrait, 5 = Sprite.TRANS_ROT90 landscape), and passes
 * keys (arrows and fire as -201..-205) and pointer events on to the page.
 */
public final class Screen extends Canvas implements Runnable {
	private static Screen instance;
	private static Display display;
	private Page page;
	private Page pressedPage;
	/** target: the new page during a transition; frame: where its frames are drawn. */
	private Image buffer, target, frame;
	private int orientation;
	private boolean hidden = true;
	private Transition transition;
	private final Track track = new Track();

	private Screen() {
		setFullScreenMode(true);
	}

	public static Screen getInstance() {
		if (instance == null)
			instance = new Screen();
		return instance;
	}

	public static void setMidlet(MIDlet midlet) {
		display = Display.getDisplay(midlet);
	}

	/** 1 Siemens, 3 Nokia, 6 Sony Ericsson, 0 others. */
	public static int getPlatform() {
		String p = System.getProperty("microedition.platform");
		if (p == null)
			return 0;
		if (p.startsWith("SIE"))
			return 1;
		if (p.startsWith("Nokia"))
			return 3;
		return p.startsWith("SonyEricsson") ? 6 : 0;
	}

	public static void setBacklight(int duration) {
		display.flashBacklight(duration);
	}

	public final void show(Displayable d) {
		display.setCurrent(d);
	}

	/** Makes the page current, sliding it in when a transition was started for it. */
	public final void show(Page p) {
		page = p;
		transition = Transition.take();
		if (transition != null) {
			Image b = getBuffer();
			target = Image.createImage(b.getWidth(), b.getHeight());
			frame = Image.createImage(b.getWidth(), b.getHeight());
			p.paint(new Painter(target.getGraphics()));
			new Thread(this).start();
		}
		back();
		repaint();
	}

	/** Returns from another displayable to the pages. */
	public final void back() {
		if (display.getCurrent() != this)
			display.setCurrent(this);
	}

	/** Runs the page transition. */
	public final void run() {
		Transition t = transition;
		while (t != null && t == transition && t.step()) {
			repaint();
			try {
				Thread.sleep(40L * t.getDelay());
			} catch (InterruptedException e) {
			}
		}
		if (t == transition) {
			transition = null;
			target = frame = null;
		}
		repaint();
	}

	public final int getOrientation() {
		return orientation;
	}

	/** Sets the orientation (0 or 5); the buffer is made again in the new shape. */
	public final void setOrientation(int value) {
		orientation = value;
		buffer = null;
	}

	/** The off-screen buffer the pages are drawn into, in page coordinates. */
	public final Image getBuffer() {
		if (buffer == null)
			buffer = orientation == 0 ? Image.createImage(getWidth(), getHeight()) : Image.createImage(getHeight(), getWidth());
		return buffer;
	}

	public final boolean isHidden() {
		return hidden;
	}

	/** The ticker that animates scrolling texts. */
	public final Track getTrack() {
		return track;
	}

	/** Advances the track's items until none is left (run by TrackRunner). */
	public final void runTrack(Track t) {
		while (t.advance()) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
	}

	protected final void paint(Graphics g) {
		Image f = frame, to = target, b = getBuffer();
		Transition t = transition;
		if (t != null && f != null && to != null)
			t.paint((b = f).getGraphics(), to);
		else if (page != null)
			page.paint(new Painter(b.getGraphics()));
		g.drawRegion(b, 0, 0, b.getWidth(), b.getHeight(), orientation, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected final void hideNotify() {
		hidden = true;
	}

	protected final void showNotify() {
		hidden = false;
		repaint();
	}

	/** Arrow and fire keys -1..-5 become -201..-205; soft keys, clear, digits, * and # stay. */
	private static int map(int key) {
		return key <= -1 && key >= -5 ? key - 200 : key;
	}

	protected final void keyPressed(int key) {
		if ((pressedPage = page) != null)
			page.keyPressed(map(key));
	}

	/** A release goes only to the page that had the press, not to one that a press just built or showed. */
	protected final void keyReleased(int key) {
		if (page != null && page == pressedPage)
			page.keyReleased(map(key));
	}

	protected final void keyRepeated(int key) {
		if (page != null)
			page.keyRepeated(map(key));
	}

	/** Turns a point on the canvas into page coordinates: {x, y}. */
	private int[] point(int x, int y) {
		return orientation == 0 ? new int[] {x, y} : new int[] {y, getWidth() - 1 - x};
	}

	protected final void pointerPressed(int x, int y) {
		int[] p = point(x, y);
		if (page != null)
			page.onPointerPressed(p[0], p[1]);
	}

	protected final void pointerReleased(int x, int y) {
		int[] p = point(x, y);
		if (page != null)
			page.onPointerReleased(p[0], p[1]);
	}

	protected final void pointerDragged(int x, int y) {
		int[] p = point(x, y);
		if (page != null)
			page.onPointerDragged(p[0], p[1]);
	}
}
