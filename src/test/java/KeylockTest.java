/*
 * Starts the phone, declines the first-run prompt, opens the key lock from the menu, then checks
 * that wrong key orders leave it shown and the right one returns to the main Screen.
 */
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Key lock from the special functions menu: shows the clock, swallows keys until left soft + '*'. */
public class KeylockTest {
	@Test
	public void keylockShowsClockAndBlocksKeysUntilUnlocked() throws Exception {
		Phone.start(null);
		Phone.answer(-7);
		Phone.menu(new int[] {4, 3});
		final KeylockScreen lock = (KeylockScreen) Phone.shown(KeylockScreen.class);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return lock.getTime().indexOf(':') > 0;
			}
		}, 2000);
		// The '5' between left soft and '*' breaks the pair, so none of these keys may unlock.
		lock.keyPressed('*');
		lock.keyPressed(-7);
		lock.keyPressed(-6);
		lock.keyPressed('5');
		lock.keyPressed('*');
		Thread.sleep(500);
		assertSame(lock, Phone.current());
		lock.keyPressed(-6);
		lock.keyPressed('*');
		assertSame(Screen.getInstance(), Phone.shown(Screen.class));
	}
}
