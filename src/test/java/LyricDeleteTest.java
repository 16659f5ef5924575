import static org.junit.Assert.assertFalse;

import java.io.File;

import org.junit.Test;

/** Clear on the Lyric page deletes the shown lyric's file (an unsaved offset does not write it back) and shows "no lyric". */
public class LyricDeleteTest {
	@Test
	public void clearDeletesLyric() throws Exception {
		LyricCanvas c = LyricSteps.play("[00:01.00]one\n", 10);
		LyricSteps.waitLine(c, "one");
		Phone.press(-1);
		Phone.press(-8);
		LyricSteps.waitState(c, -1);
		assertFalse(new File(Phone.card, "music/a.lrc").exists());
	}
}
