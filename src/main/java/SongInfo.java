import javax.microedition.lcdui.Image;

/**
 * One song of a playlist: its tag strings and what was read from the file.
 */
public final class SongInfo {

	/** [0] path/URL, [1] file name, [2] title, [3] artist, [4] album, [5] genre, [9] "USER": the tags count as loaded */
	public String[] tags = new String[10];
	/** length in seconds */
	public int duration;
	/** kbps; 0 variable, -1 bad header, -2 or less unknown */
	public int bitRate = -2;
	/** Hz */
	public int sampleRate;
	/** MPEG channel mode: 0 stereo, 1 joint stereo, 2 dual channel, 3 mono; -1 unknown */
	public int channelMode = -1;
	/** the tags were read from the file */
	public boolean tagsLoaded;
	/** the embedded picture's bytes, when it was read */
	public byte[] tagData;
	/** the embedded picture */
	public Image cover;
}
