/*
 * Stand-in for JSR-135's javax.microedition.media.Manager. MicroEmulator 2.0.4's own Manager
 * lists no content types and returns null players; this one lists MP3 and WAV and returns a
 * FilePlayer, which reads the file's real duration and keeps time by the clock (no sound device).
 * It must come before microemu-midp on the class path.
 */
package javax.microedition.media;

import java.io.IOException;

public final class Manager {

	public static String[] getSupportedContentTypes(String protocol) {
		return new String[] { "audio/mpeg", "audio/x-wav" };
	}

	/** Opens a "file:///" locator through JSR-75. */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		return new FilePlayer(locator);
	}
}
