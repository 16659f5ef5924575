/**
 * A style of the skin: an id, a mode, number parameters, colour rows and images. What each entry
 * means depends on the widget that reads it; layers are the background images of a page.
 */
public final class SkinStyle {
	public int id;
	public int mode;
	public int[] params;
	public int[][] colors;
	public SkinImage[] images;
	public SkinImage[] layers;
}
