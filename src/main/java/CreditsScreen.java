/*
 * Shows a full-screen credits scroller. The constructor joins decoded strings and a localized
 * label into one text, word-wraps it to the screen width, and starts a thread that runs run().
 * Every 100 ms that thread moves the text up one pixel, steps to the next line once a line's
 * height has passed, and repaints. The screen goes back when the last line has scrolled past, on a
 * press then release of a closing key, or on a pointer tap.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CreditsScreen extends Canvas implements Runnable {
	private Font font;
	/**
	 * Index of the line at the top row; negative values leave blank rows above the text.
	 */
	private int scrollOffset;
	private int lineGap;
	/**
	 * Pixel shift inside one line, from 0 to lineSpace.
	 */
	private int scrollPos;
	/**
	 * Cleared by stop on the event thread and read by the scroller thread.
	 */
	private volatile boolean running;
	// set by a key press on this screen: the release of the key that opened it comes here too
	private boolean keyDown;
	private String[] lines;
	private int[] encodedLabels = {
			-22826, -22532, -43, -26372, -25514, -36823, -31077, -30348, -22329, -26051, -52, -22, -23446,
			-28179, -55, -36844, -36292, -22817, -22844, -61, -31, -90, -124, -121, -141, -130, -67, -25699, -28407,
			-40511, -25521, -73, -43, -23601, -21012, -76, -22862, -22863, -37363, -30380, -23608, -33436, -39807, -85,
			-55, -122, -152, -169, -160, -160, -154, -155, -170, -159, -95, -39174, -38689, -26138, -38518, -101, -71,
			-148, -164, -178, -175, -177, -177, -163, -175, -175, -172, -112, -22872, -26159, -36903, -36351, -118, -88,
			-149, -154, -148, -122, -22992, -36900, -21237, -27919, -128, -98
	};

	/**
	 * The starting offset is minus half the lines that fit on screen: with height 320, gap 5 and
	 * font height 16, (325 / 16) >> 1 is 10, so scrollOffset starts at -10.
	 */
	public CreditsScreen() {
		// create font
		this.font = Font.create(
				0,
				Font.FACE,
				Font.STYLE);

		// set member values
		this.lineGap = 5;
		this.scrollPos = 0;
		this.running = true;

		// Full-screen mode is set first so the wrap width and the start offset use the full-screen
		// size.
		this.setFullScreenMode(true);

		// word-wrap text
		this.lines = Codec.wrapLines(
				new StringBuffer()
						.append(Codec.decode(TTPod.TTPOD_TAG3)).append('\n')
						.append(LanguageStrings.labels[207]).append('\n')
						.append(Codec.decode(TTPod.TTPOD_TAG1)).append('\n')
						.append(Codec.decode(TTPod.TTPOD_TAG2)).append('\n')
						.append(Codec.decode(new int[] {
								-62, -63, -64, -65, -66, -67, -68, -69, -70, -71, -72, -73, -23, -29270, -26427, -36145, -29503,
								-28, -80, -81, -82, -83, -84, -85, -86, -87, -88, -89, -90, -91, -41
						}))
						.append(Codec.decode(encodedLabels)).append('\n')
						.append(Codec.decode(new int[] { -120, -121, -122, -50, -121, -122, -119, -119, -109, -56, -110, -123, -122 })).append('\n')
						.append(Codec.decode(new int[] { -120, -99, -115, -50, -121, -122, -119, -119, -109, -56, -110, -123, -122 })).toString(),
				this.font,
				this.getWidth());

		// set scroll offset
		this.scrollOffset = -(
				((this.getHeight() + this.lineGap)
						/ this.font.getHeight() >> 1));

		(new Thread(this)).start();
	}

	protected final void paint(Graphics graphics) {
		int width = this.getWidth();
		int height = this.getHeight();
		Painter painter = new Painter(graphics);
		int y, lineSpace;
		int index = this.scrollOffset;

		// reset clip and clear the last frame
		painter.setColor(0);
		painter.setClip(0, 0, width, height);
		painter.fillRect(0, 0, width, height);

		// prepare painter
		painter.setColor(0xffffff);
		painter.setFont(this.font);

		// draw scroller text
		y = 0;
		lineSpace = (this.font.getHeight() + this.lineGap);
		while (index < this.lines.length) {
			if (index >= 0 && index < this.lines.length)
				painter.drawString(this.lines[index], width >> 1, y - this.scrollPos, Painter.ALIGN_TOP | Painter.ALIGN_HCENTER);
			// One row past the bottom is drawn before the break, filling the gap the scrollPos
			// shift opens.
			if (y > this.getHeight())
				break;
			y += lineSpace;
			++index;
		}
	}

	protected final void keyPressed(int keyCode) {
		this.keyDown = true;
	}

	protected final void keyReleased(int keyCode) {
		// Any of these three key codes closes the screen, once pressed here.
		if (this.keyDown && (keyCode == -7
				|| keyCode == -8
				|| keyCode == -11))
			this.stop();
	}

	/**
	 * A tap acts as a press and release of -7, so it closes the screen.
	 */
	protected final void pointerPressed(int x, int y) {
		this.keyPressed(-7);
		this.keyReleased(-7);
	}

	private void stop() {
		this.running = false;
		Screen.getInstance().back();
	}

	public final void run() {
		final long DELAY = 100L;
		int lineSpace;

		lineSpace = (this.font.getHeight() + this.lineGap);
		while (this.running) {
			try {
				Thread.sleep(DELAY);
			} catch (Exception e) {
				// do nothing
			}
			++this.scrollPos;
			// scrollPos runs from 0 to lineSpace, so each line takes lineSpace + 1 ticks: 22
			// ticks, or 2.2 s, when lineSpace is 21.
			if (this.scrollPos > lineSpace) {
				this.scrollPos = 0;
				++this.scrollOffset;
			}
			// Past the last line nothing is left to draw, so the loop stops and returns without
			// repainting.
			if (this.scrollOffset >= this.lines.length) {
				this.stop();
				return;
			}
			this.repaint();
		}
	}
}
