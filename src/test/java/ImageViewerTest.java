import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A picture opened from a folder of two PNGs shows in the viewer; down pages forward, up back; the display mode
 * "stretch" fills the page at once, and "normal" then draws the picture as read, also after paging; a picture
 * twice the page's height, stretched, shows every second row (its odd rows, black here).
 */
public class ImageViewerTest {
	@Test
	public void viewerPagesThroughFolder() throws Exception {
		ListPageTest.browse(new Object[] {"pics/1.png", Phone.png(8), "pics/2.png", Phone.png(8), "tall/3.png", stripes()},
				new String[] {"c:/", "pics/", "1.png"});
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
		viewer().select("file:///c:/tall/3.png");
		viewer().sync();
		Phone.menu(new int[] {2, 3});
		assertEquals(0, pixel(200, 250));
	}

	/** An 8 x 640 PNG: white even rows, black odd rows. */
	private static byte[] stripes() throws Exception {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(8, 640, java.awt.image.BufferedImage.TYPE_INT_RGB);
		image.getGraphics().fillRect(0, 0, 8, 640);
		for (int y = 1; y < 640; y += 2)
			for (int x = 0; x < 8; x++)
				image.setRGB(x, y, 0);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The colour the viewer draws at x, y. */
	private static int pixel(int x, int y) throws Exception {
		Image image = Image.createImage(240, 320);
		viewer().paint(new Painter(image.getGraphics()));
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	private static ImageViewer viewer() throws Exception {
		return (ImageViewer) Phone.field(Screen.getInstance(), "page");
	}
}
