import javax.microedition.lcdui.Image;

/**
 * An image of a skin style, with the region used and its alpha (0..255, -1 none given).
 */
public final class SkinImage {
	private final Image image;
	private final ImageRegion region;
	private final int alpha;

	public SkinImage(Image image, ImageRegion region, int alpha) {
		this.image = image;
		this.region = region;
		this.alpha = alpha;
	}

	public final Image getImage() {
		return image;
	}

	public final ImageRegion getRegion() {
		return region;
	}

	public final int getAlpha() {
		return alpha;
	}
}
