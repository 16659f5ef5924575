/*
 * Builds a .tsk package in memory from the bundled default skin folder, with every file under
 * "blue/". It puts the package on the card and goes through the folders to it. Then it checks that
 * the package's skin.xml was written to the card unchanged and that the new skin is the last skin
 * menu entry.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** A .tsk zipped (stored entries) from a skin folder installs into ttpod/skin/NAME/ and appears in the skin menu. */
public class SkinPackageTest {
	@Test
	public void tskInstallsAndJoinsSkinMenu() throws Exception {
		File skin = new File("src/main/resources/skin/default/skin.xml");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		for (File f : skin.getParentFile().listFiles()) {
			byte[] data = Files.readAllBytes(f.toPath());
			ZipEntry e = new ZipEntry("blue/" + f.getName());
			CRC32 crc = new CRC32();
			crc.update(data);
			// A STORED entry needs its size and CRC set before putNextEntry; without them
			// ZipOutputStream throws.
			e.setMethod(ZipEntry.STORED);
			e.setSize(data.length);
			e.setCrc(crc.getValue());
			zip.putNextEntry(e);
			zip.write(data);
		}
		zip.close();
		ListPageTest.browse(new Object[] {"ttpod/blue.tsk", bytes.toByteArray()}, new String[] {"c:/", "ttpod/", "blue.tsk"});
		// The installed file must match the source byte for byte, so storing without compression
		// loses nothing.
		assertArrayEquals(Files.readAllBytes(skin.toPath()), Files.readAllBytes(new File(Phone.card, "ttpod/skin/blue/skin.xml").toPath()));
		Menu menu = Menus.items[7].getMenu();
		assertEquals("file:///c:/ttpod/skin/blue/", menu.get(menu.size() - 1).getName());
	}
}
