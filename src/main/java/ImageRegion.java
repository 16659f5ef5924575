/**
 * A rectangle inside a skin image.
 */
public final class ImageRegion {
	/**
	 * All four values are set once in the constructor and never change afterwards.
	 */
	private final int x, y, width, height;

	/**
	 * Values are stored as given, with no check on range, sign or fit inside the image.
	 */
	public ImageRegion(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
