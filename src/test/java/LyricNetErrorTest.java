import org.junit.Test;

/** With the search stand-in stopped, turning on auto-download from the Lyric menu ends in the network error hint. */
public class LyricNetErrorTest {
	@Test
	public void stoppedServerGivesNetworkError() throws Exception {
		LyricSteps.server(null);
		LyricCanvas c = LyricSteps.play(null, 10);
		Phone.answer(-7);
		LyricSteps.waitState(c, -1);
		LyricSteps.menu(74);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return "网络错误".equals(Phone.text("Hint"));
			}
		}, 10000);
		LyricSteps.waitState(c, -1);
	}
}
