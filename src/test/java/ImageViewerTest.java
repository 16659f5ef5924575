import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A picture opened from a folder of two PNGs shows in the viewer; down pages forward, up back. */
public class ImageViewerTest {
	@Test
	public void viewerPagesThroughFolder() throws Exception {
		ListPageTest.browse(new Object[] {"pics/1.png", Phone.png(8), "pics/2.png", Phone.png(8)}, new String[] {"c:/", "pics/", "1.png"});
		assertTrue(viewer().getCurrent().endsWith("pics/1.png"));
		Phone.press(-2);
		assertTrue(viewer().getCurrent().endsWith("pics/2.png"));
		Phone.press(-1);
		assertTrue(viewer().getCurrent().endsWith("pics/1.png"));
	}

	private static Playlist viewer() throws Exception {
		return (Playlist) Phone.field(Screen.getInstance(), "page");
	}
}
