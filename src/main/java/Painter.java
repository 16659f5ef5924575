import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws on an lcdui Graphics. Anchors are the Graphics values. Colours carry an alpha byte that
 * is ignored here; widgets treat a top byte of 0xff as "no colour".
 */
public final class Painter {
	public static final int LEFT = Graphics.LEFT, RIGHT = Graphics.RIGHT, HCENTER = Graphics.HCENTER,
			TOP = Graphics.TOP, BOTTOM = Graphics.BOTTOM, VCENTER = Graphics.VCENTER;
	public static final int ALIGN_LEFT = LEFT, ALIGN_RIGHT = RIGHT, ALIGN_HCENTER = HCENTER,
			ALIGN_TOP = TOP, ALIGN_BOTTOM = BOTTOM, ALIGN_VCENTER = VCENTER;
	private final Graphics g;

	public Painter(Graphics g) {
		this.g = g;
	}

	public void setColor(int color) {
		g.setColor(color & 0xffffff);
	}

	/** null sets the default font. */
	public void setFont(Font font) {
		g.setFont((font == null ? Font.getDefault() : font).font);
	}

	public void drawString(String s, int x, int y, int anchor) {
		g.drawString(s, x, y, anchor == 0 ? TOP | LEFT : anchor);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		g.drawImage(img, x, y, anchor == 0 ? TOP | LEFT : anchor);
	}

	public void drawRegion(Image img, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
		g.drawRegion(img, sx, sy, w, h, transform, x, y, anchor == 0 ? TOP | LEFT : anchor);
	}

	public void fillRect(int x, int y, int w, int h) {
		g.fillRect(x, y, w, h);
	}

	public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		g.fillRoundRect(x, y, w, h, arcW, arcH);
	}

	public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
		g.drawRoundRect(x, y, w, h, arcW, arcH);
	}

	public void setClip(int x, int y, int w, int h) {
		g.setClip(x, y, w, h);
	}

	public void clipRect(int x, int y, int w, int h) {
		g.clipRect(x, y, w, h);
	}

	public int getClipX() {
		return g.getClipX();
	}

	public int getClipY() {
		return g.getClipY();
	}

	public int getClipWidth() {
		return g.getClipWidth();
	}

	public int getClipHeight() {
		return g.getClipHeight();
	}

	/** Moves the origin, as widgets paint relative to their own corner. */
	public void translate(int x, int y) {
		g.translate(x, y);
	}
}
