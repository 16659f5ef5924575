import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** No local lyric: after a "no" to the first-time prompt, # turns on auto-download; the one hit is shown and saved in the lyric folder. */
public class LyricDownloadTest {
	@Test
	public void hashDownloadsTheOneHit() throws Exception {
		LyricSteps.server(new String[] {"Artist a-Song a.lrc", "[00:01.00]downloaded\n"});
		LyricCanvas c = LyricSteps.play(null, 10);
		Phone.answer(-7);
		LyricSteps.waitState(c, -1);
		Phone.press('#');
		assertTrue(AppSettings.autoDownload);
		LyricSteps.waitLine(c, "downloaded");
		Phone.waitText("Hint", "歌词下载完成");
		assertTrue(new File(Phone.card, "ttpod/lyric/a.lrc").exists());
	}
}
