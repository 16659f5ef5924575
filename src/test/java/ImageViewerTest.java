import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A picture opened from a folder of two PNGs shows in the viewer; down pages forward, up back; the display mode
 * "stretch" fills the page at once, and "normal" then draws the picture as read, also after paging.
 */
public class ImageViewerTest {
	@Test
	public void viewerPagesThroughFolder() throws Exception {
		ListPageTest.browse(new Object[] {"pics/1.png", Phone.png(8), "pics/2.png", Phone.png(8)}, new String[] {"c:/", "pics/", "1.png"});
		assertTrue(viewer().getCurrent().endsWith("pics/1.png"));
		Phone.press(-2);
		assertTrue(viewer().getCurrent().endsWith("pics/2.png"));
		Phone.press(-1);
		assertTrue(viewer().getCurrent().endsWith("pics/1.png"));
		Phone.menu(new int[] {2, 3});
		assertEquals(0xffffff, pixel(200, 250));
		Phone.press(-2);
		Phone.menu(new int[] {2, 0});
		assertTrue(pixel(200, 250) != 0xffffff);
	}

	/** The colour the viewer draws at x, y. */
	private static int pixel(int x, int y) throws Exception {
		Image image = Image.createImage(240, 320);
		viewer().paint(new Painter(image.getGraphics()));
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	private static Playlist viewer() throws Exception {
		return (Playlist) Phone.field(Screen.getInstance(), "page");
	}
}
