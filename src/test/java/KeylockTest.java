import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Key lock from the special functions menu: shows the clock, swallows keys until left soft + '*'. */
public class KeylockTest {
	@Test
	public void keylockShowsClockAndBlocksKeysUntilUnlocked() throws Exception {
		OptionsFormsTest.start(null, -7);
		OptionsFormsTest.menu(new int[] {4, 3});
		final VisualizerScreen lock = (VisualizerScreen) OptionsFormsTest.shown(VisualizerScreen.class);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return lock.getTime().indexOf(':') > 0;
			}
		}, 2000);
		lock.keyPressed('*');
		lock.keyPressed(-7);
		lock.keyPressed(-6);
		lock.keyPressed('5');
		lock.keyPressed('*');
		Thread.sleep(500);
		assertSame(lock, OptionsFormsTest.current());
		lock.keyPressed(-6);
		lock.keyPressed('*');
		assertTrue(OptionsFormsTest.shown(Screen.class) == Screen.getInstance());
	}
}
