import java.io.IOException;
import java.io.Reader;

/**
 * Handles simple line-level operations on a reader stream.
 */
public final class LineReader extends Reader {

  private int position = 0;
  private int limit = 0;
  private Reader base;
  private char[] buffer;

  /**
   * Construct by Reader base object
   * @param base base object
   */
  public LineReader(Reader base) {
    this.base = base;
    // Holds up to 255 characters read ahead from base.
    buffer = new char[255];
    limit = 0;
  }
  
  public final void close() {
    try {
      buffer = null;
      position = 0;
      limit = -1;
      base.close();
    } catch (IOException ex) {
      // close() here declares no IOException, so the checked exception is thrown unchecked.
      throw rethrow(ex);
    }
  }
  
  public final int read(char[] cbuf, int off, int llen) throws IOException {
    // aval is the smaller of llen and the room left in cbuf after off.
    int aval = cbuf.length - off;
    if (llen < aval) aval = llen;
    int tmpBufferSize = 0;
    do {
      // limit is -1 once base has ended, which leaves nothing buffered
      int available = Math.max(0, limit - position);
      tmpBufferSize += available;
      // If the buffered characters exceed the request, only the part that fits is copied. For
      // example, with 100 buffered and aval 30, 30 are copied and 70 stay buffered.
      if (tmpBufferSize > aval) {
        available -= (tmpBufferSize - aval);
        tmpBufferSize = aval;
      }
      System.arraycopy(buffer, position, cbuf, off + tmpBufferSize - available, available);
      position += available;
      if (tmpBufferSize >= aval) break;
      position = 0;
      limit = base.read(buffer);
    } while (limit > 0);
    // -1 only when nothing was read and base has ended
    return tmpBufferSize == 0 && limit < 0 ? -1 : tmpBufferSize;
  }
  
  /**
   * Prepares reader to handle <var>readAheadLimit</var> characters to be buffered.
   * @param readAheadLimit how many characters to buffer
   * @throws IOException
   */
  public final void mark(int readAheadLimit) throws IOException {
    base.mark(readAheadLimit);
  }
  
  /**
   * Resets at last recorded position.
   * @throws IOException
   */
  public final void reset() throws IOException {
    base.reset();
    // Buffered characters are discarded, so reads after a reset come from base again.
    position = 0;
    limit = 0;
  }

  public final int read() throws IOException {
    if (position == limit) {
      position = 0;
      limit = base.read(buffer);
    }
    // -1 is returned when base returns -1 or 0.
    if (position < limit) return buffer[position++];
    else
       return -1;
  }
  
  public final boolean ready() throws IOException {
    return base.ready();
  }
  
  public final long skip(final long n) throws IOException {
    long res = n;
    // If more is buffered than n, only position moves. Otherwise the buffer is dropped and the
    // rest is skipped in base; the dropped characters count as skipped.
    int avalBuf = Math.max(0, limit - position);
    if (avalBuf > n) 
      position += n;
    else {
      position = 0;
      limit = 0;
      res = avalBuf + base.skip(n - avalBuf);
    }
    return res;
  }
  
  public final boolean markSupported() {
    return base.markSupported();
  }
  
  /**
   * Reads until and including the [CR]+|[LF] end token or to end of stream.
   * @return the line without its end token, or <code>null</code> at end of stream.
   */
  public final String readLine() {
    try {
      StringBuffer line = new StringBuffer();
      String result = null;
      boolean waitLf = false;
      // After close() limit is -1, so the loop is not entered and null is returned.
      while (position <= limit) {
        if (position == limit) {
          limit = base.read(buffer);
          position = 0;
          // At end of stream a non-empty partial line is returned; an empty one gives null.
          if (limit <= 0) {
            if (line.length() > 0) result = line.toString();
            return result;
          }
        }
        // A run of CRs counts as one end token. An LF right after it is consumed with it.
        if (buffer[position] == '\r') { // CR alone does not end the line yet
          position++;
          waitLf = true;
        } else if (buffer[position] == '\n') {
          position++;
          result = line.toString();
          break;
        } else if (waitLf) {
          // '\r' was previously read
          result = line.toString();
          // The character after the CR is not consumed, so it starts the next line.
          break;
        } else line.append(buffer[position++]);
      }
      return result;
    } catch (IOException ex) {
      throw rethrow(ex);
    }
  }

  /**
   * Throws a checked exception without declaring it.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // T is inferred as an unchecked type at the call site, and the cast is not checked at run
    // time. The original exception therefore escapes unchanged, and the return type lets callers
    // write "throw rethrow(ex)".
    throw (T) thrown;
  }

}
