import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.lcdui.List;

import org.junit.Test;

/** A "yes" to the first-time prompt searches; two hits open the choice list, and the chosen one is shown and saved. */
public class LyricChoiceTest {
	@Test
	public void severalHitsOpenTheChoiceList() throws Exception {
		LyricSteps.server(new String[] {"Artist a-Song a.lrc", "[00:01.00]first\n", "b.lrc", "[ti:Song a]\n[ar:Artist a]\n[00:01.00]second\n"});
		LyricCanvas c = LyricSteps.play(null, 10);
		Phone.answer(-6);
		List list = (List) Phone.shown(List.class);
		assertEquals(2, list.size());
		list.setSelectedIndex(1, true);
		LyricCanvas.lyricLoader.commandAction(List.SELECT_COMMAND, list);
		LyricSteps.waitLine(c, "second");
		assertTrue(new File(Phone.card, "ttpod/lyric/a.lrc").exists());
	}
}
