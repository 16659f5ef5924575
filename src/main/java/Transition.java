import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A page change animation: the old picture (source) moves from one place to another while the
 * new page (target) moves in, by step pixels a frame. The screen runs the one started last when
 * it shows the next page.
 */
public abstract class Transition {
	private static Transition pending;
	protected Image source;
	protected int sx, sy, tx, ty;
	private int sxEnd, txEnd, tyEnd, step, delay;

	public final void setSource(Image image) {
		source = image;
	}

	/**
	 * Starts t for the next page shown. The source (an image, or null for the one set) moves from
	 * (sx0, sy) to (sx1, sy); the target from (tx0, ty0) to (tx1, ty1); delay is the time between
	 * frames in 40 ms ticks.
	 */
	public static void start(Transition t, Image src, int sx0, int sx1, int sy, Page target, int tx0, int tx1, int ty0, int ty1, int step, int delay) {
		if (src != null)
			t.source = src;
		t.sx = sx0;
		t.sxEnd = sx1;
		t.sy = sy;
		t.tx = tx0;
		t.txEnd = tx1;
		t.ty = ty0;
		t.tyEnd = ty1;
		t.step = step > 0 ? step : 1;
		t.delay = delay;
		pending = t;
	}

	/** Hands the started transition to the screen, once. */
	static Transition take() {
		Transition t = pending;
		pending = null;
		return t;
	}

	final int getDelay() {
		return delay;
	}

	/** Moves one frame on; false when all reached their ends. */
	final boolean step() {
		sx = move(sx, sxEnd);
		tx = move(tx, txEnd);
		ty = move(ty, tyEnd);
		return sx != sxEnd || tx != txEnd || ty != tyEnd;
	}

	private int move(int from, int to) {
		return from < to ? Math.min(from + step, to) : Math.max(from - step, to);
	}

	/** Draws the frame into the screen buffer; target is the new page's picture. */
	abstract void paint(Graphics g, Image target);
}
