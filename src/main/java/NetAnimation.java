import javax.microedition.lcdui.Image;

/**
 * The network activity sign. While running it steps through the frames of its image (cells of
 * the widget's width side by side), or without an image turns a dot round a circle.
 */
public final class NetAnimation extends Widget implements Runnable {
	private int frame;
	private Thread thread;

	public NetAnimation(String name) {
		setName(name);
	}

	public synchronized void startAnimation() {
		if (thread == null) {
			thread = new Thread(this);
			thread.start();
		}
	}

	public synchronized void stopAnimation() {
		thread = null;
	}

	public void run() {
		while (thread == Thread.currentThread()) {
			frame++;
			if (isVisible())
				repaint();
			try {
				Thread.sleep(150L);
			} catch (InterruptedException e) {
			}
		}
	}

	protected void paint(Painter p) {
		int w = getWidth(), h = getHeight();
		Image img = getImage();
		if (img != null) {
			ImageRegion r = getImageRegion();
			int iw = r == null ? img.getWidth() : r.getWidth();
			int n = Math.max(1, iw / Math.max(1, w));
			p.drawRegion(img, (r == null ? 0 : r.getX()) + frame % n * w, r == null ? 0 : r.getY(), Math.min(w, iw), Math.min(h, r == null ? img.getHeight() : r.getHeight()), 0, 0, 0, 0);
			return;
		}
		super.paint(p);
		int d = Math.max(2, Math.min(w, h) / 4), cx = w >> 1, cy = h >> 1, rad = (Math.min(w, h) - d) >> 1;
		int[] dx = {0, 7, 10, 7, 0, -7, -10, -7}, dy = {-10, -7, 0, 7, 10, 7, 0, -7};
		p.setColor(getTextColor());
		int i = frame % 8;
		p.fillRoundRect(cx + dx[i] * rad / 10 - (d >> 1), cy + dy[i] * rad / 10 - (d >> 1), d, d, d, d);
	}
}
