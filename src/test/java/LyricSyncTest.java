import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * a.lrc beside a.mp3: the Lyric page shows its lines in time with playback, by the LRC rules (several
 * time tags on one line, lines out of order, [offset:+500] shows every line 0.5 s sooner).
 */
public class LyricSyncTest {
	@Test
	public void currentLineFollowsTheClock() throws Exception {
		LyricCanvas c = LyricSteps.play("[ti:Song a]\n[offset:+500]\n[00:04.00][00:10.00]two\n[00:02.00]one\n[00:07.00]three\n", 12);
		String[] lines = {"one", "two", "three", "two"};
		int[] from = {1500, 3500, 6500, 9500};
		for (int i = 0; i < lines.length; i++) {
			LyricSteps.waitLine(c, lines[i]);
			int t = AppSettings.playPosition;
			assertTrue(lines[i] + " at " + t, t >= from[i] && t < from[i] + 700);
		}
	}
}
