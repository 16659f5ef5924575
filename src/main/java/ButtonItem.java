import javax.microedition.lcdui.Image;

/**
 * A button with states (e.g. 0 play, 1 pause), a pressed look (active) and a disabled look. Its
 * image is a grid of cells of the button's size: the column is 0 normal, 1 pressed, 2 disabled,
 * the row is the state; a cell outside the image falls back to column or row 0. Without an image
 * the text (states separated by ',') is drawn, inverted while pressed and grey when disabled.
 */
public final class ButtonItem extends Widget {
	private int state;

	public ButtonItem(String name) {
		setName(name);
	}

	public void setState(int state) {
		this.state = state;
	}

	protected void paint(Painter p) {
		int w = getWidth(), h = getHeight();
		Image img = getImage();
		if (img != null) {
			ImageRegion r = getImageRegion();
			int ox = r == null ? 0 : r.getX(), oy = r == null ? 0 : r.getY();
			int iw = r == null ? img.getWidth() : r.getWidth(), ih = r == null ? img.getHeight() : r.getHeight();
			int col = isEnabled() ? isActive() ? 1 : 0 : 2, row = state;
			if ((col + 1) * w > iw)
				col = 0;
			if ((row + 1) * h > ih)
				row = 0;
			p.drawRegion(img, ox + col * w, oy + row * h, Math.min(w, iw), Math.min(h, ih), 0, 0, 0, 0);
			return;
		}
		boolean inverse = isActive() && isEnabled();
		int back = getBackColor() >>> 24 == 0xff ? 0x404040 : getBackColor();
		p.setColor(inverse ? getTextColor() : back);
		p.fillRoundRect(0, 0, w, h, getArcWidth(), getArcHeight());
		if (getBorderColor() >>> 24 != 0xff) {
			p.setColor(getBorderColor());
			p.drawRoundRect(0, 0, w - 1, h - 1, getArcWidth(), getArcHeight());
		}
		String t = getText();
		if (t != null) {
			for (int i = 0, c; i < state && (c = t.indexOf(',')) >= 0; i++)
				t = t.substring(c + 1);
			if (t.indexOf(',') >= 0)
				t = t.substring(0, t.indexOf(','));
			p.setFont(getFont());
			p.setColor(!isEnabled() ? 0x808080 : inverse ? back : getTextColor());
			p.drawString(t, w >> 1, (h - getFont().getHeight()) >> 1, Painter.TOP | Painter.HCENTER);
		}
	}
}
