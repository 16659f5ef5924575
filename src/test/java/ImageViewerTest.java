import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

/** A picture opened from a folder of two PNGs shows in the viewer; down pages forward, up back. */
public class ImageViewerTest {
	@Test
	public void viewerPagesThroughFolder() throws Exception {
		ListPageTest.browse(new Object[] {"pics/1.png", png(), "pics/2.png", png()}, new String[] {"c:/", "pics/", "1.png"});
		assertTrue(viewer().getCurrent().endsWith("pics/1.png"));
		Phone.press(-2);
		assertTrue(viewer().getCurrent().endsWith("pics/2.png"));
		Phone.press(-1);
		assertTrue(viewer().getCurrent().endsWith("pics/1.png"));
	}

	static Playlist viewer() throws Exception {
		return (Playlist) ListPageTest.field(Screen.getInstance(), "page");
	}

	static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
