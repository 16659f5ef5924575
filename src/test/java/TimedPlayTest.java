import java.util.Date;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.DateField;
import javax.microedition.media.Player;

import org.junit.Test;

/** Timed play set in its form to the current minute: the start time plays the list, then the stop time stops it. */
public class TimedPlayTest {
	@Test
	public void startTimePlaysStopTimeStops() throws Exception {
		Songs.start(2, 120, null);
		while (System.currentTimeMillis() % 60000 > 50000)
			Thread.sleep(1000);
		setTimes(false);
		Songs.waitState(Player.STARTED);
		setTimes(true);
		Songs.waitState(-1);
	}

	/** The timed-play form: timed play on, the stop time on or off, both times now, at the stop time only stop; OK. */
	private static void setTimes(boolean stop) throws Exception {
		Phone.menu(new int[] {7, 2});
		OptionsForm form = (OptionsForm) Phone.shown(OptionsForm.class);
		((ChoiceGroup) form.get(0)).setSelectedFlags(new boolean[] {true, stop});
		((DateField) form.get(1)).setDate(new Date());
		((DateField) form.get(2)).setDate(new Date());
		((ChoiceGroup) form.get(3)).setSelectedIndex(0, true);
		OptionsFormsTest.answer(form, form, true);
	}
}
