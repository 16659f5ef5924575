import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * A skin package (.tsk): a zip archive of a skin folder. Entries stored without
 * compression are unpacked into a folder named after the package.
 */
public final class SkinPackage {

  private final String path;
  private final String name;
  /** files written by the last loadFrom */
  private int written;

  /**
   * @param path URL of the .tsk file
   */
  public SkinPackage(String path) {
    this.path = path;
    int s = path.lastIndexOf('/') + 1;
    int e = path.lastIndexOf('.');
    name = path.substring(s, e > s ? e : path.length());
  }

  /**
   * @return the skin name, the file name without extension
   */
  public String getName() {
    return name;
  }

  /**
   * Unpacks the stored entries into <var>skinDir</var>NAME/, each under the last part of its
   * name (the archive's folders are dropped). Compressed entries are skipped.
   * @param skinDir the skin root folder, ending in '/'
   * @return the number of files written
   * @throws IOException if the package cannot be read or a file not written
   */
  public int loadFrom(String skinDir) throws IOException {
    String dir = skinDir + name + '/';
    FileUtils.createDirectory(dir);
    written = 0;
    walk(null, dir);
    return written;
  }

  /**
   * Reads a stored entry straight from the package (the skin loader and ImageCache use it).
   * @param entry the entry name without the archive's folders
   * @return its bytes, or null if there is no such stored entry
   * @throws IOException if the package cannot be read
   */
  public byte[] readEntry(String entry) throws IOException {
    return walk(entry, null);
  }

  /**
   * Walks the local file headers up to the central directory. With <var>dir</var> set every
   * stored entry is written there, else the one named <var>entry</var> is returned.
   */
  private byte[] walk(String entry, String dir) throws IOException {
    FileConnection fc = (FileConnection) Connector.open(path, Connector.READ);
    DataInputStream in = fc.openDataInputStream();
    byte[] head = new byte[30];
    try {
      while (true) {
        in.readFully(head, 0, 4);
        if (le(head, 0, 4) != 0x04034b50) return null;
        in.readFully(head, 4, 26);
        byte[] name = new byte[le(head, 26, 2)];
        in.readFully(name);
        in.readFully(new byte[le(head, 28, 2)]);
        byte[] data = new byte[le(head, 18, 4)];
        in.readFully(data);
        String file = new String(name, "UTF-8");
        file = file.substring(file.lastIndexOf('/') + 1);
        // method 0: stored
        if (le(head, 8, 2) != 0 || file.length() == 0) continue;
        if (dir == null) {
          if (entry.equals(file)) return data;
          continue;
        }
        FileConnection out = (FileConnection) Connector.open(dir + file, Connector.READ_WRITE);
        if (out.exists()) out.truncate(0);
        else out.create();
        OutputStream os = out.openOutputStream();
        os.write(data);
        os.close();
        out.close();
        written++;
      }
    } finally {
      in.close();
      fc.close();
    }
  }

  /** Little-endian number of <var>n</var> bytes at <var>off</var>. */
  private static int le(byte[] b, int off, int n) {
    int v = 0;
    while (--n >= 0) v = (v << 8) | (b[off + n] & 0xff);
    return v;
  }
}
