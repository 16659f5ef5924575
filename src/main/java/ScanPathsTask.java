/**
 * Scans the chosen folders (file URLs ending in '/') for songs into the library, as ScanTask.
 */
public final class ScanPathsTask extends ScanTask {

	public ScanPathsTask(MusicPlayerMidlet owner, boolean fastScan, String[] paths) {
		super(owner, fastScan);
		this.paths = paths;
	}
}
