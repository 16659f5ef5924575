/*
 * Stand-in for a JSR-135 media player (MicroEmulator 2.0.4 has none for files). It reads the
 * duration from the file (MP3 frames with JLayer, WAV header with javax.sound.sampled), moves
 * through the MMAPI states, and keeps the media time by the wall clock since there is no sound
 * device. Listener events go out in order on the player's own thread, as on a phone.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;

/**
 * The constructor measures the file's length and starts a daemon thread; the state methods post
 * events to a shared queue, and run hands them to listeners in order and posts END_OF_MEDIA once
 * the clock passes the duration.
 */
final class FilePlayer implements Player, VolumeControl, Runnable {

	private final String contentType;
	private final long duration;
	private int state = UNREALIZED;
	/** media time (us) when last started or set */
	private long baseTime;
	/** wall clock (ms) when last started */
	private long startMillis;
	private int level = 100;
	private boolean muted;
	private final Vector listeners = new Vector();
	/** pending events, each an Object[] {event, data} */
	private final Vector events = new Vector();

	FilePlayer(String locator) throws MediaException {
		boolean wav = locator.toLowerCase().endsWith(".wav");
		contentType = wav ? "audio/x-wav" : "audio/mpeg";
		FileConnection fc = null;
		InputStream in = null;
		try {
			fc = (FileConnection) Connector.open(locator, Connector.READ);
			in = new BufferedInputStream(fc.openInputStream());
			duration = wav ? wavDuration(in) : mp3Duration(in);
		} catch (Exception e) {
			throw new MediaException(locator + ": " + e);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
			}
			try {
				fc.close();
			} catch (Exception e) {
			}
		}
		Thread t = new Thread(this, "player events");
		t.setDaemon(true);
		t.start();
	}

	private static long wavDuration(InputStream in) throws Exception {
		AudioFileFormat f = AudioSystem.getAudioFileFormat(in);
		return (long) (f.getFrameLength() * 1000000.0 / f.getFormat().getFrameRate());
	}

	private static long mp3Duration(InputStream in) throws Exception {
		Bitstream bits = new Bitstream(in);
		double ms = 0;
		int frames = 0;
		try {
			for (Header h; (h = bits.readFrame()) != null; frames++) {
				ms += h.ms_per_frame();
				bits.closeFrame();
			}
		} catch (Exception e) {
			// garbage after the last frame ends the count
		}
		if (frames == 0)
			throw new MediaException("no MPEG audio frames");
		return (long) (ms * 1000);
	}

	public synchronized void realize() throws MediaException {
		checkOpen();
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException {
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public synchronized void start() throws MediaException {
		prefetch();
		if (state == PREFETCHED) {
			if (baseTime >= duration)
				baseTime = 0;
			startMillis = System.currentTimeMillis();
			state = STARTED;
			post(PlayerListener.STARTED, new Long(baseTime));
		}
	}

	public synchronized void stop() throws MediaException {
		checkOpen();
		if (state == STARTED) {
			baseTime = getMediaTime();
			state = PREFETCHED;
			post(PlayerListener.STOPPED, new Long(baseTime));
		}
	}

	public synchronized void deallocate() {
		checkOpen();
		if (state == STARTED) {
			try {
				stop();
			} catch (MediaException e) {
			}
		}
		if (state == PREFETCHED)
			state = REALIZED;
	}

	public synchronized void close() {
		if (state != CLOSED) {
			state = CLOSED;
			post(PlayerListener.CLOSED, null);
		}
	}

	public synchronized long setMediaTime(long now) throws MediaException {
		checkOpen();
		if (state == UNREALIZED)
			throw new IllegalStateException("unrealized");
		baseTime = Math.max(0, Math.min(now, duration));
		startMillis = System.currentTimeMillis();
		notifyAll();
		return baseTime;
	}

	public synchronized long getMediaTime() {
		checkOpen();
		if (state != STARTED)
			return baseTime;
		return Math.min(duration, baseTime + (System.currentTimeMillis() - startMillis) * 1000);
	}

	public synchronized int getState() {
		return state;
	}

	public synchronized long getDuration() {
		checkOpen();
		return duration;
	}

	public String getContentType() {
		return contentType;
	}

	/**
	 * The count is ignored, so playback always ends after one pass, while in MMAPI it sets how
	 * many times the media plays, with -1 looping forever.
	 */
	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener l) {
		checkOpen();
		if (l != null && !listeners.contains(l))
			listeners.addElement(l);
	}

	public void removePlayerListener(PlayerListener l) {
		listeners.removeElement(l);
	}

	public Control[] getControls() {
		return new Control[] { this };
	}

	/** VolumeControl only; no MetaDataControl. */
	public Control getControl(String type) {
		checkOpen();
		// A null type gives null here and only a closed player is refused, while MMAPI throws
		// IllegalArgumentException for a null type and IllegalStateException on an unrealized
		// player.
		return "VolumeControl".equals(type) || "javax.microedition.media.control.VolumeControl".equals(type) ? this : null;
	}

	public void setMute(boolean mute) {
		muted = mute;
	}

	public boolean isMuted() {
		return muted;
	}

	/**
	 * Changing the level posts no VOLUME_CHANGED event here, unlike MMAPI.
	 */
	public int setLevel(int l) {
		return level = Math.max(0, Math.min(100, l));
	}

	public int getLevel() {
		return level;
	}

	private void checkOpen() {
		if (state == CLOSED)
			throw new IllegalStateException("closed");
	}

	private void post(String event, Object data) {
		events.addElement(new Object[] { event, data });
		notifyAll();
	}

	/** Delivers the events; while started, waits for the clock to reach the end of the media. */
	public void run() {
		while (true) {
			Object[] e;
			synchronized (this) {
				while (events.isEmpty()) {
					long left = 0;
					if (state == STARTED && (left = (duration - getMediaTime()) / 1000) <= 0) {
						baseTime = duration;
						state = PREFETCHED;
						post(PlayerListener.END_OF_MEDIA, new Long(duration));
					} else {
						try {
							wait(left);
						} catch (InterruptedException ie) {
						}
					}
				}
				e = (Object[]) events.elementAt(0);
				events.removeElementAt(0);
			}
			for (int i = 0; i < listeners.size(); i++)
				((PlayerListener) listeners.elementAt(i)).playerUpdate(this, (String) e[0], e[1]);
			if (PlayerListener.CLOSED.equals(e[0]))
				return;
		}
	}
}
