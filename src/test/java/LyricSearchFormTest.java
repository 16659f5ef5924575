import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The Lyric menu's search form, filled with another title and artist, searches again and shows what it finds. */
public class LyricSearchFormTest {
	@Test
	public void formSearchesAgain() throws Exception {
		LyricSteps.server(new String[] {"Other-Real title.lrc", "[00:01.00]found\n"});
		LyricCanvas c = LyricSteps.play(null, 10);
		Phone.answer(-7);
		LyricSteps.waitState(c, -1);
		LyricSteps.menu(72);
		Form form = (Form) Phone.shown(Form.class);
		assertEquals("Song a", ((TextField) form.get(0)).getString());
		((TextField) form.get(0)).setString("Real title");
		((TextField) form.get(1)).setString("Other");
		c.commandAction(new Command("OK", Command.OK, 0), form);
		LyricSteps.waitLine(c, "found");
	}
}
