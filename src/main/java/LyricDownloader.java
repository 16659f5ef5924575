/*
 * Background thread that finds a lyric for one song. It first tries .lrc files in up to three
 * local folders. When auto-download is on or a search was requested, it then queries a lyric
 * service over HTTP with the title and artist and, if that finds nothing, with the file name.
 * Results go into the shared lyricFile, status reports progress, and the done flags let a later
 * run skip finished phases. When the service returns several candidates, showCandidates puts up a
 * list and commandAction loads the chosen one, so lyricCandidates links the search to the user's
 * choice. interrupt sets cancelled, which each phase checks.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public final class LyricDownloader
  extends Thread
  implements CommandListener
{
  /**
   * 0 at start or after interrupt, 1 during the local search, 2 during the network phase, 3 once a
   * lyric is loaded, and -1 when none was found.
   */
  public int status = 0;
  /**
   * Parsed candidates as {title, artist, content} arrays; non-null only while a choice list is
   * pending.
   */
  private Vector lyricCandidates = null;
  public LyricFile lyricFile = new LyricFile();
  /**
   * Done flags for the three phases. Each stays set once set, so running run again skips a
   * finished phase.
   */
  private boolean localSearchDone = false;
  private boolean namedSearchDone = false;
  private boolean fallbackSearchDone = false;
  /**
   * Set by interrupt; run checks it between phases and the XML loop checks it on each event.
   */
  private boolean cancelled = false;
  /**
   * Lets a single run use the network while autoDownload is off; run clears it at the end.
   */
  public boolean requested = false;
  public SongInfo song = null;
  /**
   * Cleared by any exception in searchLyrics. It skips the remaining network search and leads to
   * the network-error hint.
   */
  private boolean networkOk = true;
  
  public LyricDownloader(SongInfo song)
  {
    this.song = song;
    this.status = 0;
  }
  
  public final void run()
  {
    this.status = 0;
    if ((!this.cancelled) && (!this.localSearchDone))
    {
      this.status = 1;
      SongInfo currentSong = this.song;
      if (currentSong != null)
      {
        // configured folder, "lyric/" below the root folder, folder of the song itself
        String[] directories = { AppSettings.lyricDir, new StringBuffer(String.valueOf(AppSettings.rootPath)).append("lyric/").toString(), currentSong.tags[0].substring(0, currentSong.tags[0].lastIndexOf('/') + 1) };
        // Stops at the first folder whose file loads, so later folders are not tried.
        for (int i = 0; (i < directories.length) && (!this.lyricFile.isLoaded()); i++) {
          fetchLocalLyric(directories[i], currentSong, this.lyricFile);
        }
      }
      this.localSearchDone = true;
    }
    // The network phase runs only when AppSettings.autoDownload is set or the user asked for it through
    // requested.
    if ((AppSettings.autoDownload) || (this.requested))
    {
      this.status = 2;
      if ((this.networkOk) && (!this.cancelled) && 
        (!this.lyricFile.isLoaded()) && (!this.namedSearchDone))
      {
        SongInfo currentSong = this.song;
        if (currentSong != null)
        {
          String title;
          // Title fallback: tags[2], then tags[1], then the part of tags[0] after the last
          // slash, then label 111. Example: "a/b/song.mp3" gives "song.mp3", and then "song" once
          // the extension is cut. A dot at index 0 is kept.
          if (((title = currentSong.tags[2]) == null) || (title.trim().length() == 0))
          {
            title = currentSong.tags[1];
            if (title == null)
            {
              title = LanguageStrings.labels[111];
              int slash;
              if ((currentSong.tags[0] != null) && ((slash = currentSong.tags[0].lastIndexOf('/')) > 0)) {
                title = currentSong.tags[0].substring(slash + 1);
              }
              // The derived name is written back so the code below and commandAction find a
              // non-null tags[1].
              currentSong.tags[1] = title;
            }
            int dot;
            if ((dot = title.lastIndexOf('.')) > 0) {
              title = title.substring(0, dot);
            }
          }
          if (title == null) {
            title = "";
          }
          // tags[3] is passed as the artist; a null or blank artist leaves the artist parameter
          // empty.
          searchLyrics(title, currentSong.tags[3], this.lyricFile);
          if (AppSettings.autoSaveLyric)
          {
            int dot;
            String name;
            // Without a file name the lyric is saved under the title, a name the local search tries.
            if (currentSong.tags[1] == null) {
              name = title;
            } else if ((dot = currentSong.tags[1].lastIndexOf('.')) > 0) {
              name = currentSong.tags[1].substring(0, dot);
            } else {
              name = currentSong.tags[1];
            }
            // saveLyric writes only a loaded lyric, so this call does nothing when the search
            // found nothing.
            saveLyric(this.lyricFile, name);
          }
        }
        this.namedSearchDone = true;
      }
      // lyricCandidates stays non-null while the choice list is on screen, so this second search
      // is skipped while that list is open.
      if ((this.networkOk) && (!this.cancelled) && (this.lyricCandidates == null) && (!this.lyricFile.isLoaded()) && (!this.fallbackSearchDone))
      {
        SongInfo currentSong = this.song;
        if ((currentSong != null) && (currentSong.tags[1] != null))
        {
          int dot;
          String name;
          if ((dot = currentSong.tags[1].lastIndexOf('.')) > 0) {
            name = currentSong.tags[1].substring(0, dot);
          } else {
            name = currentSong.tags[1];
          }
          // The file name is searched without an artist, and only when it differs from tags[2],
          // which the first search used as the title when it was not blank.
          if ((name != null) && (name.trim().length() > 0) && (!name.equals(currentSong.tags[2]))) {
            searchLyrics(name, null, this.lyricFile);
          }
          if (AppSettings.autoSaveLyric) {
            saveLyric(this.lyricFile, name);
          }
        }
        this.fallbackSearchDone = true;
      }
      if (!this.cancelled) {
        if (this.networkOk)
        {
          if (this.lyricFile.isLoaded())
          {
            // The completion hint needs a loaded lyric and a network phase flag. A lyric found
            // only on disk, with neither flag set, shows no hint.
            if ((this.namedSearchDone) || (this.fallbackSearchDone)) {
              MusicPlayerMidlet.getInstance().showHint("歌词下载完成");
            }
          }
          else {
            MusicPlayerMidlet.getInstance().showHint("未搜索到歌词");
          }
        }
        else {
          MusicPlayerMidlet.getInstance().showHint("网络错误");
        }
      }
    }
    // The final status follows the lyric state, wherever the lyric came from, and is set even
    // after a cancel.
    if (this.lyricFile.isLoaded()) {
      this.status = 3;
    } else {
      this.status = -1;
    }
    this.requested = false;
    // This pairs with setNetworkActive(true, false) in openLyricConnection. It runs even when no
    // connection was opened.
    MusicPlayerMidlet.getInstance().setNetworkActive(false, this.cancelled);
  }
  
  public final void interrupt()
  {
    // Sets cancelled before the thread interrupt. A cancelled run also passes true to
    // setNetworkActive at its end.
    this.cancelled = true;
    this.status = 0;
    super.interrupt();
  }
  
  /**
   * Tries four .lrc names in directory, each one only when loading the previous one throws:
   * tags[1] without its extension, tags[3]-tags[2], tags[2]-tags[3], then tags[2] alone. A null
   * tags[1] throws in the first try and so moves on to the second name. If all four fail, file
   * keeps the last path tried.
   */
  private static void fetchLocalLyric(String directory, SongInfo songInfo, LyricFile file)
  {
    try
    {
      int dot;
      // Only the last dot counts: "a.b.mp3" in "d/" gives "d/a.b.lrc", and a name without a dot is
      // used whole.
      if ((dot = songInfo.tags[1].lastIndexOf('.')) < 0) {
        file.setPath(new StringBuffer(String.valueOf(directory)).append(songInfo.tags[1]).append(".lrc").toString());
      } else {
        file.setPath(new StringBuffer(String.valueOf(directory)).append(songInfo.tags[1].substring(0, dot)).append(".lrc").toString());
      }
      file.load(Connector.openInputStream(file.getPath()), -1);
      return;
    }
    catch (Exception fileNameError)
    {
      try
      {
        file.setPath(new StringBuffer(String.valueOf(directory)).append(songInfo.tags[3]).append('-').append(songInfo.tags[2]).append(".lrc").toString());
        file.load(Connector.openInputStream(file.getPath()), -1);
        return;
      }
      catch (Exception artistTitleError)
      {
        try
        {
          file.setPath(new StringBuffer(String.valueOf(directory)).append(songInfo.tags[2]).append('-').append(songInfo.tags[3]).append(".lrc").toString());
          file.load(Connector.openInputStream(file.getPath()), -1);
          return;
        }
        catch (Exception titleArtistError)
        {
          try
          {
            file.setPath(new StringBuffer(String.valueOf(directory)).append(songInfo.tags[2]).append(".lrc").toString());
            file.load(Connector.openInputStream(file.getPath()), -1);
            return;
          }
          catch (Exception titleError)
          {
          }
        }
      }
    }
  }
  
  /**
   * Opens the request and shows the network animation. When netMode is 0 or below, the mode is chosen
   * automatically and the mode that worked is stored back.
   */
  public static HttpConnection openLyricConnection(String path, String host)
    throws IOException
  {
    // Marks the network as busy before any attempt; run switches this off at its end.
    MusicPlayerMidlet.getInstance().setNetworkActive(true, false);
    HttpConnection connection = openConnectionMode(path, host, AppSettings.netMode);
    int mode;
    String contentType;
    // In automatic mode a failure to read the Content-Type header reopens the connection once with
    // the other mode. A failure on that second try is thrown to the caller.
    if ((mode = AppSettings.netMode) <= 0)
    {
      // automatic mode: switch to the other network mode when the first one fails
      try
      {
        contentType = connection.getHeaderField("Content-Type");
      }
      catch (Exception e)
      {
        connection.close();
        // -2 switches to -1 and any other mode to -2. openConnectionMode uses the absolute value,
        // so -1 goes through the proxy and -2 connects directly; netMode 0 that fails retries as
        // -2.
        mode = mode == -2 ? -1 : -2;
        System.out.println(new StringBuffer("Try next Net mode: ").append(mode).toString());
        connection = openConnectionMode(path, host, mode);
        contentType = connection.getHeaderField("Content-Type");
      }
    }
    else
    {
      contentType = connection.getHeaderField("Content-Type");
    }
    if ((contentType != null) && (contentType.indexOf("text/vnd.wap.wml") != -1))
    {
      // a WAP page came back instead of the answer: request once more
      connection.close();
      (connection = openConnectionMode(path, host, mode)).getHeaderField("Content-Type");
    }
    int responseCode;
    // Only one redirect (307, 302 or 301) is followed, and the new connection's response is not
    // checked again.
    if (((responseCode = connection.getResponseCode()) == HttpConnection.HTTP_TEMP_REDIRECT) || (responseCode == HttpConnection.HTTP_MOVED_TEMP) || (responseCode == HttpConnection.HTTP_MOVED_PERM))
    {
      String location = connection.getHeaderField("Location");
      connection.close();
      if (location != null)
      {
        String redirectPath;
        // Only the path of an absolute Location is kept, "" when it has none. The request still
        // goes to the same host parameter.
        if (location.toLowerCase().startsWith("http://"))
        {
          int slash;
          if ((slash = (redirectPath = location.substring(7)).indexOf('/')) >= 0) {
            redirectPath = redirectPath.substring(slash + 1);
          } else {
            redirectPath = "";
          }
        }
        else if (location.startsWith("/"))
        {
          // a path from the root of the same host
          redirectPath = location.substring(1);
        }
        else
        {
          // A relative Location replaces the last path segment: path "dir/old" with Location "new"
          // gives "dir/new".
          int slash;
          if ((slash = path.lastIndexOf('/')) >= 0) {
            path = path.substring(0, slash + 1);
          }
          redirectPath = new StringBuffer(String.valueOf(path)).append(location).toString();
        }
        connection = openConnectionMode(redirectPath, host, mode);
      }
    }
    // The mode used is stored only in automatic mode, so the next request starts with it. With
    // netMode 0 and no fallback, mode stays 0 and nothing changes.
    if ((AppSettings.netMode <= 0) && (AppSettings.netMode != mode)) {
      AppSettings.netMode = mode;
    }
    return connection;
  }
  
  // mode 0 or 1 goes through the WAP proxy, mode 2 connects directly
  private static HttpConnection openConnectionMode(String path, String host, int mode)
    throws IOException
  {
    HttpConnection connection = null;
    int absMode;
    // In proxy mode the request goes to a fixed gateway and X-Online-Host carries the real host;
    // absolute modes above 2 return null.
    if ((absMode = Math.abs(mode)) <= 1)
    {
      (connection = (HttpConnection)Connector.open(new StringBuffer("http://10.0.0.172:80/").append(path).toString(), Connector.READ, true)).setRequestProperty("X-Online-Host", host);
      connection.setRequestProperty("Accept", "*/*");
    }
    else if (absMode == 2)
    {
      connection = (HttpConnection)Connector.open(new StringBuffer("http://").append(host).append("/").append(path).toString(), Connector.READ, true);
    }
    return connection;
  }
  
  private void searchLyrics(String title, String artist, LyricFile file)
  {
    StringBuffer query = new StringBuffer();
    // The host name is decoded from the int table by Codec.
    String host = Codec.decode(new int[] { -109, -116, -102, -50, -121, -122, -119, -119, -109, -56, -110, -123, -122 });
    // The request path is "cgi-bin/q?title=<encoded>&artist=<encoded or empty>&raw=2" followed by
    // whatever TTPod.buildQueryString adds.
    query.append("cgi-bin/q?");
    if ((title == null) || (title.trim().length() == 0)) {
      title = "";
    }
    query.append("title=");
    query.append(Codec.urlEncode(title));
    query.append("&artist=");
    if ((artist != null) && (artist.trim().length() > 0)) {
      query.append(Codec.urlEncode(artist));
    }
    query.append("&raw=2");
    query.append(TTPod.buildQueryString());
    Connection connection = null;
    InputStream stream = null;
    try
    {
      HttpConnection httpConnection = openLyricConnection(query.toString(), host);
      connection = httpConnection;
      stream = httpConnection.openInputStream();
      ByteReader reader = new ByteReader(stream, 3);
      KXmlParser parser;
      (parser = new KXmlParser()).setInput(reader);
      parser.nextTag();
      // require throws when the root element is not lrc_list, and the catch below treats that as a
      // network failure.
      parser.require(XmlPullParser.START_TAG, null, "lrc_list");
      String uuid = parser.getAttributeValue(null, "uuid");
      this.lyricCandidates = new Vector();
      // entry is filled by three events in turn: an lrc start tag gives title and artist, a
      // content start tag puts the marker "content" in entry[2], and the next text event replaces
      // that marker with the trimmed text and adds the entry. A fresh array follows each add, so
      // stored entries are never overwritten.
      String[] entry = new String[3];
      int eventType = parser.getEventType();
      while ((!this.cancelled) && (eventType != XmlPullParser.END_DOCUMENT))
      {
        if (eventType == XmlPullParser.START_TAG)
        {
          if ("lrc".equals(parser.getName()))
          {
            entry[0] = parser.getAttributeValue(null, "title");
            entry[1] = parser.getAttributeValue(null, "artist");
          }
          else if ("content".equals(parser.getName()))
          {
            entry[2] = "content";
          }
        }
        else if ((eventType == XmlPullParser.TEXT) && ("content".equals(entry[2])))
        {
          entry[2] = parser.getText().trim();
          this.lyricCandidates.addElement(entry);
          // With AppSettings.firstLyricOnly set, only the first candidate is kept.
          if (AppSettings.firstLyricOnly) {
            break;
          }
          entry = new String[3];
        }
        eventType = parser.next();
      }
      reader.close();
      // A uuid attribute from the reply is copied into AppSettings.uuid and TTPod.imei.
      if (uuid != null)
      {
        AppSettings.uuid = uuid;
        TTPod.imei = uuid;
      }
      if (!this.cancelled)
      {
        // A single candidate loads at once, and several keep lyricCandidates for the choice list.
        // In that case run goes on without waiting and reports no lyric until commandAction loads
        // one. No candidates, or a cancel, clears the list.
        if (this.lyricCandidates.size() == 1)
        {
          String[] onlyEntry = (String[])this.lyricCandidates.elementAt(0);
          file.load(new LineReader(new UrlSource(onlyEntry[2])));
          this.lyricCandidates = null;
        }
        else if (this.lyricCandidates.size() > 1)
        {
          showCandidates();
        }
        else
        {
          this.lyricCandidates = null;
        }
      }
      else
      {
        this.lyricCandidates = null;
      }
    }
    catch (Exception e)
    {
      // Any failure, parsing included, marks the network as failed and drops the candidates.
      e.printStackTrace();
      this.lyricCandidates = null;
      this.networkOk = false;
    }
    // Each close has its own try, so a null stream or connection left by an early failure does not
    // skip the other close.
    try
    {
      stream.close();
    }
    catch (Exception e) {}
    try
    {
      connection.close();
    }
    catch (Exception e) {}
  }
  
  /**
   * Saves only a loaded lyric. It tries AppSettings.lyricDir first and then rootPath plus
   * "lyric/". Only the second failure is shown with the true flag.
   */
  private static void saveLyric(LyricFile file, String name)
  {
    // With lyricDir "d/" and name "song" the file goes to "d/song.lrc", and that path stays set on
    // file after the save.
    if ((file != null) && (file.isLoaded()))
    {
      String directory = AppSettings.lyricDir;
      FileUtils.createDirectory(directory);
      file.setPath(new StringBuffer(String.valueOf(directory)).append(name).append(".lrc").toString());
      try
      {
        file.save();
      }
      catch (Exception saveError)
      {
        ErrorDialog.show(saveError.getMessage(), false);
        String fallbackDirectory;
        FileUtils.createDirectory(fallbackDirectory = new StringBuffer(String.valueOf(AppSettings.rootPath)).append("lyric/").toString());
        file.setPath(new StringBuffer(String.valueOf(fallbackDirectory)).append(name).append(".lrc").toString());
        try
        {
          file.save();
        }
        catch (Exception fallbackError)
        {
          ErrorDialog.show(fallbackError.getMessage(), true);
        }
      }
    }
  }
  
  private void showCandidates()
  {
    if ((!this.cancelled) && (this.lyricCandidates != null) && (this.lyricCandidates.size() > 1))
    {
      // IMPLICIT list with OK and CANCEL commands. Its entries appear in the same order as
      // lyricCandidates.
      List list = new List("选择歌词", List.IMPLICIT);
      for (int i = 0; i < this.lyricCandidates.size(); i++)
      {
        String[] entry = (String[])this.lyricCandidates.elementAt(i);
        // Each row shows the candidate's title and artist attributes joined by "-".
        list.append(new StringBuffer(String.valueOf(entry[0])).append("-").append(entry[1]).toString(), null);
      }
      list.addCommand(new Command(LanguageStrings.labels[1], Command.OK, 0));
      list.addCommand(new Command(LanguageStrings.labels[3], Command.CANCEL, 0));
      Screen.getInstance().show(list);
      // commandAction receives both the OK command and the implicit SELECT from this list.
      list.setCommandListener(this);
    }
  }
  
  public final void commandAction(Command command, Displayable displayable)
  {
    // Any other command, such as Cancel, only clears the candidates and goes back. The selected
    // index maps straight into lyricCandidates because the list was filled in the same order.
    if (((command.getCommandType() == Command.OK) || (command == List.SELECT_COMMAND)) && (this.lyricFile != null) && (this.lyricCandidates != null))
    {
      int selectedIndex = ((List)displayable).getSelectedIndex();
      String[] entry;
      if ((entry = (String[])this.lyricCandidates.elementAt(selectedIndex)) != null)
      {
        try
        {
          this.lyricFile.load(new LineReader(new UrlSource(entry[2])));
        }
        catch (Exception e)
        {
          ErrorDialog.show(new StringBuffer("INIT WRROR:").append(e.getMessage()).toString(), false);
        }
        if (this.lyricFile.isLoaded())
        {
          // This runs from the list command after run may already have set status -1, so status is
          // set to 3 here.
          this.status = 3;
          int index;
          String name;
          // The same file-name fallback as in run, so tags[1] is non-null before it is used to
          // build the save name.
          if (this.song.tags[1] == null)
          {
            name = LanguageStrings.labels[111];
            if ((this.song.tags[0] != null) && ((index = this.song.tags[0].lastIndexOf('/')) > 0)) {
              name = this.song.tags[0].substring(index + 1);
            }
            this.song.tags[1] = name;
          }
          if (AppSettings.autoSaveLyric)
          {
            // Saves under the file name without its last extension, matching the first name
            // fetchLocalLyric tries.
            if ((index = this.song.tags[1].lastIndexOf('.')) > 0) {
              saveLyric(this.lyricFile, this.song.tags[1].substring(0, index));
            } else {
              saveLyric(this.lyricFile, this.song.tags[1]);
            }
          }
        }
      }
    }
    // Cleared for every command so no choice stays pending, and then the previous screen is
    // restored.
    this.lyricCandidates = null;
    Screen.getInstance().back();
  }
}
