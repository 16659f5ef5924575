import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class FileHandler implements ActionListener {


  public FileHandler() {
  }

  /**
   * Opens a media file, a playlist or a skin package.
   *
   * @param path Name of playlist or file to open
   **/
  public FileHandler(String path ) {
    int p = path.lastIndexOf('.');
    if (p < 0) return;
    // The '|' added after the extension makes a lookup in a '|'-separated list match only whole
    // extensions. For example, ".mp|" is not found inside ".mp3|".
    String ext = path.substring(p).toLowerCase()+'|';
    p = path.lastIndexOf('/');
    // If the path has no '/', p is -1, so s is 0 and the whole path is used as the file name.
    int s = p+1; // abs start position of filename
    // Only an index above 0 counts as a match; a hit at position 0 is ignored. The literal lists
    // below start with '*' for this reason.
    if(AppSettings.supportedFormats.indexOf(ext) > 0 ) {
      SongInfo song = new SongInfo();
      song.tags[1] = path.substring(s, path.length());
      song.tags[0] = path;
      // launch file
      FileUtils list = new FileUtils();
      list.setSource(AppSettings.rootPath+"data/"+"Default.db");
      list.add(song);
      list.setIndex(-1);
      // open in player
      MusicPlayerMidlet.getInstance().clearScreen(null);
      MusicPlayerMidlet.getInstance().stopPlayback();
      MusicPlayerMidlet.getInstance().setPlaylist(list);
      MusicPlayerMidlet.getInstance().play();
      MusicPlayerMidlet.getInstance().showScreen(MusicPlayerMidlet.screenNames[0]);
    } else if("*.m3u|".indexOf(ext) > 0 ) {
      FileUtils list = new FileUtils(path);
      list.setIndex(-1);
      MusicPlayerMidlet.getInstance().setPlaylist(list);
      MusicPlayerMidlet.getInstance().play();
      MusicPlayerMidlet.getInstance().showScreen(MusicPlayerMidlet.screenNames[0]);
    } else if("*.jpg|*.bmp|*.png|".indexOf(ext) > 0) {
      // images are not opened here
    } else if("*.txt|".indexOf(ext) > 0) {
      // text files are not opened here
    } else if("*.tsk|".indexOf(ext) > 0) { // install TSK file
      try {
        SkinPackage pack = new SkinPackage(path);
        // Nothing further is done unless loadFrom returns a positive value.
        if(pack.loadFrom(AppSettings.rootPath+"skin/")<=0) return;
        System.out.println(AppSettings.rootPath+"skin/"+pack.getName()+"/skin.xml");
        // Screens and menus are rebuilt only when the unpacked skin has a skin.xml in its own
        // folder.
        if(!ResourceLoader.exists(AppSettings.rootPath+"skin/"+pack.getName()+"/skin.xml")) {
          return;
        }
        MusicPlayerMidlet.getInstance().screens = null;
        Menus.rebuild();
        MusicPlayerMidlet.getInstance().showScreen(AppSettings.startScreen);
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
  }


  /**
   * Handles events from the event manager.
   *
   * @param event <code>Event</code> object to be processed
   **/
  public final void onCommand(Event event) {
    if(event.getSource() instanceof ImageViewer) {
      ImageViewer list = (ImageViewer)event.getSource();
      // Only events of type 1 are handled. Both codes in the first group step forward; -201 steps
      // back.
      if(event.getType() == 1) switch(event.getKeyCode()) {
        case -202:
        case -205:
          String current = list.getCurrent();
          String[] paths = list.getPaths();
          // collect all images of the same folder
          if(paths == null) {
            paths = listSiblingImages(current);
            list.setPaths(paths);
          }
          if(paths != null)  {
            int i;
            // If current is not found, i ends at paths.length. With 4 paths the next index is then
            // 5 % 4 = 1.
            for(i=0; i<paths.length; i++) if(paths[i] != null && paths[i].equals(current)) break;
            // show next(+)
            current = paths[(i+1) %  paths.length];
            list.reset();
            list.select(current);
            list.sync();
            list.refresh();
          }
          break;
        case -201:
          current = list.getCurrent();
          paths = list.getPaths();
          // collect all images of the same folder
          if(paths == null) {
            paths = listSiblingImages(current);
            list.setPaths(paths);
          }
          if(paths != null)  {
            int i;
            for(i=0; i<paths.length; i++) if(paths[i] != null && paths[i].equals(current)) break;
            // show prev(-)
            i--;
            if (i<0) i=paths.length-1;
            // With an empty array i stays -1 here, so nothing is selected.
            if (i>=0&&i<paths.length) {
              current = paths[i];
              list.reset();
              list.select(current);
              list.sync();
              list.refresh();
            }
          }
          break;
      }
    } else if(event.getSource() instanceof ContainerItem) {
      ContainerItem subject = (ContainerItem)event.getSource();
      // Menu items reuse the paging code by sending an event whose source is the item's page.
      // It is handled only if that page is a ImageViewer.
      if(subject == Menus.items[87]) {
        this.onCommand(new Event(
          subject.getParentScreen(),
          -201, 1));
      } else if(subject == Menus.items[88]) {
        this.onCommand(new Event(
          subject.getParentScreen(),
          -202, 1));
      } else if(subject.getParentMenu() == Menus.items[89].getMenu()) {
        Menu menu = Menus.items[89].getMenu();
        if(menu == null) return;
        // Exactly the chosen item ends up selected, and its index is stored in
        // AppSettings.viewerMode.
        for(int i=0; i<menu.size();i++) {
          Widget item = menu.get(i);
          if(item == subject) {
            item.setSelected(true);
            AppSettings.viewerMode = i;
          } else item.setSelected(false);
        }
      }
    }
  }

  /**
   * Returns the image files (jpg, bmp, png) in the folder of absPath, with full paths. Returns
   * null, never an empty array, when none are found, the folder is not a directory, or any
   * exception occurs.
   */
  private static String[] listSiblingImages(final String absPath) {
    String[] paths = null;
    String prefix = absPath;
    int p = prefix.lastIndexOf('/')+1;
    try {
      if(p > 0) prefix = prefix.substring(0, p);
      FileConnection fc = (FileConnection)Connector.open(prefix);
      if (fc.isDirectory()) {
        Enumeration en = fc.list();
        Vector list = new Vector();
        while(en.hasMoreElements()) {
          String fname = (String)en.nextElement();
          int p1 = fname.lastIndexOf('.');
          if(p1 >= 0) {
            String fileExt = fname.substring(p1).toLowerCase();
            // Same whole-extension match as in the constructor, with the name lowercased first.
            if("*.jpg|*.bmp|*.png|".indexOf(fileExt+'|') > 0) 
              list.addElement(prefix+fname);
          }
        }
        if(list.size() > 0) {
          paths = new String[list.size()];
          list.copyInto(paths);
        }
      }
      fc.close();
    } catch(Exception e) {
    }
    return paths;
  }

  /**
   * Renames the folders and the file of <var>source</var>, part by part, so
   * that they match those of <var>target</var>. If a part cannot be renamed,
   * the part of <var>source</var> is kept.
   * @param source the path to rename
   * @param target the wanted path
   * @return <var>source</var> and the resulting path
   */
  public String[] rename(String source, String target)
  {
    String result[];
    if(target==null||source==null) {
      result = new String[2];
      result[1] = result[0] = source;
    } else if(source.equals(target)) {
      result = new String[2];
      result[1] = result[0] = source;
    }	else {
      int s = 3 + source.indexOf('/');
      int p1 = 3 + target.indexOf('/');
      int p2=p1;
      String cTarget = source.substring(0,s);
      int ref0 = s;
      // Walks both paths one folder at a time. Folders beyond the shorter path are left as they
      // are.
      while(s<source.length() && p1<target.length()) {
        s = source.indexOf('/', s);
        if(s<0) break;
        p1 = target.indexOf('/', p1);
        if(p1<0) break;
        String id1 = target.substring(p2, p1++);
        ++s;
        p2 = p1;
        String id2 = source.substring(ref0, s);
        ref0 = s;
        // check substring match with reference
        boolean chk = id2.equals(id1+'/');
        // id2 keeps its trailing '/' but id1 does not, hence the comparison with id1 + '/'. After
        // a successful rename the new folder name is used for the deeper parts.
        if(!chk) {
          // rename in file system
          chk = FileHandler.renameFile(cTarget + id2, id1);
          if(chk) cTarget += id1 + '/';
          else cTarget += id2;
        } else {
          cTarget += id2;
        }
      }
      // Folders of source beyond the depth of target are kept as they are.
      cTarget += source.substring(ref0, Math.max(ref0, source.lastIndexOf('/') + 1));
      // check also received filename
      s = source.lastIndexOf('/');
      // The file name is renamed inside the folder path built above, so earlier folder renames are
      // taken into account.
      s++;
      p1 = target.lastIndexOf('/');
      p1++;
      if(s > 0 && p1 > 0) {
        String id1 = source.substring(s);
        String id2 = target.substring(p1);
        boolean chk = FileHandler.renameFile(cTarget + id1, id2);
        if(chk) cTarget += id2;
        else cTarget += id1;
      }
      // result[0] is always source. result[1] is the path after renaming, or source itself when
      // either argument is null or both are equal.
      result = new String[2];
      result[0] = source;
      result[1] = cTarget;
    }
    return result;
  }

  /**
   * Update name in source folder.
   * @param source where to find the file
   * @param newName new filename
   * @return true if the file was renamed
   */
  public static boolean renameFile(String source, String newName)
  {
    System.out.println("Rename: "+source+" to "+newName);
    if(newName==null||source==null) return false;
    if(source!=null) {
      if(source.endsWith("/")) {
        int p2 = source.lastIndexOf('/', source.length()-1);
        if(p2<8) return false; // path too short
      } else {
        int p2 = source.lastIndexOf('/');
        if(p2<8 && !source.endsWith("/")) {
          return false; // path too short
        }
      }
    }
    FileConnection fc = null;
    try {
      fc = (FileConnection)Connector.open(source);
      if(!fc.exists()) {
        fc.close();
        return false;
      }
      // FileConnection.rename takes a bare new name, not a path.
      fc.rename(newName);
    } catch(Exception e) {
      ErrorDialog.show("Rename file: "+source+" to "+newName, false);
      ErrorDialog.show("Rename error: "+e.getMessage(), false);
      try {
        fc.close();
      } catch(Exception e2) {
      }
      return false;
    }
    try {
      fc.close();
    } catch(Exception e) {
    }
    return true;
  }

  /**
   * Deletes the lyric files of the song in the known lyric folders.
   * @param song the song whose lyric files are deleted
   */
  public final void deleteLyric(SongInfo song) {
    // The candidate folders are searched in this order. The third one is the song's own folder,
    // including its trailing '/'.
    String[] dirs = new String[] {
      AppSettings.lyricDir,
      AppSettings.rootPath+"lyric/", // lyric root
      song.tags[0].substring(0, 
        song.tags[0].lastIndexOf('/')+1) // folder of the song
    };
    for(int i = 0; i<dirs.length; i++) {
      String toPath = dirs[i];
      if(song != null) {
        String filenameWoExt;
        // Candidate names are tried in turn, for example "track.mp3" gives "track.lrc" first. The
        // first successful deletion ends the search in that folder.
        int ext = song.tags[1].lastIndexOf('.');
        if(ext < 0) 
          filenameWoExt = toPath+song.tags[1]+".lrc";
        else
          filenameWoExt = toPath+song.tags[1].substring(0, 
          ext)+".lrc";
        if(deleteFile(filenameWoExt)) continue;
        filenameWoExt=toPath+song.tags[3]+
          '-'+song.tags[2]+".lrc";
        if(deleteFile(filenameWoExt)) continue;
        filenameWoExt=toPath+song.tags[2]+
          '-'+song.tags[3]+".lrc";
        if(deleteFile(filenameWoExt)) continue;
        filenameWoExt=toPath+song.tags[2]+".lrc";
        deleteFile(filenameWoExt);
      }
    }
  }
  /**
   * Delete a file.
   * @param s a filename to delete
   * @return true if all went ok
   */
  public static boolean deleteFile(String s)
  {
    FileConnection fc = null;
    boolean q = false;
    try {
      // The result is true only if delete returns without an exception. When the open fails, fc
      // stays null and the close attempt's exception is swallowed.
      fc = (FileConnection)Connector.open(s);
      fc.delete();
      q = true;
    } catch(Exception e) {
    }
    try {
      fc.close();
    } catch(Exception e) {
    }
    return q;
  }

  /**
   * Scans a folder recursively. Only supported formats are collected
   * in the list data
   * @param source an existing folder to use as root dir
   * @param data a list to fill up
   */
  public final void scanDirectory(FileUtils data, String source)
  {
    FileConnection fc = null;
    try {
      fc = (FileConnection) Connector.open(source);
      if(fc.isDirectory()) {
        Enumeration en = fc.list();
        // The connection is closed before recursing, so each level holds no open connection while
        // its children are scanned.
        fc.close();
        while(en.hasMoreElements()) {
          // Directory entries from list() end in '/', so plain concatenation gives a valid URL.
          // The root source must end in '/' too.
          String next = source+en.nextElement();
          scanDirectory(data, next);
        }
      } else {
        String fileName = fc.getName();
        fc.close();
        int p = fileName.lastIndexOf('.');
        // p > 0 skips names without a dot and names whose only dot is the first character.
        if(p>0) {
          // Entries listed in formatFilter are left out even when they are supported.
          String ext = fileName.substring(p)+'|';
          ext = ext.toLowerCase();
          // skip filtered formats
          if(AppSettings.supportedFormats.indexOf(ext)>0 && 
            AppSettings.formatFilter.indexOf(ext)<0) {
            SongInfo song = new SongInfo();
            song.tags[1] = fileName;
            song.tags[0] = source;
            data.add(song);
          }
        }
      }
    } catch(Exception e) {
      try {
        fc.close();
      } catch(Exception e1) {
      }
    }
  }

  /**
   * Write a line of text to a file.<Br/>The file is created with a byte order
   * mark if it does not exist.
   * @param source file to write to
   * @param data content to write
   * @param baseFlag append to an existing file if true, else replace it
   * @return true if all was done
   */
  public final static boolean writeTextFile(String source, String data, 
    boolean baseFlag)
  {
    System.out.println("Write to "+source);
    FileConnection fc = null;
    OutputStream out = null;
    try {
      fc = (FileConnection)Connector.open(source, Connector.READ_WRITE);
      // This mark is written only at the start of a new or replaced file. Appending to an existing
      // file sets it to null.
      byte[] BOM = {-1, -2};
      if(fc.exists()) {
        if(baseFlag) {
          BOM = null;
        } else {
          // Deleting and recreating the file empties it when it is not appended to.
          fc.delete();
          fc.create();
        }
      } else {
        fc.create();
      }
      // Opening at fileSize() appends to the end. After create() the size is 0, so writing starts
      // at the beginning.
      out = fc.openOutputStream(fc.fileSize());
      if(BOM != null) out.write(BOM);
      // end with a line break
      if(!(data.endsWith("\r\n") || data.endsWith("\r") || data.endsWith("\n")))
        data += "\r\n";
      out.write(ByteReader.toBytes(data, 0, data.length()));
    } catch(Exception e) {
      System.out.println("WriteTOFileError!"+e.getMessage());
      return false;
    } finally {
      // The stream is closed before its connection. Errors while closing are ignored and do not
      // change the result.
      if(fc != null) {
        if(out != null) {
          try {
            out.close();
          } catch(Exception e) {
          }
        }
        try {
          fc.close();
        } catch(Exception e) {
        }
      }
    }
    return true;
  }

  /**
   * Returns false if the file is missing or if opening it for read-write fails.
   */
  public static boolean fileExists(String filename)
  {
    FileConnection fc = null;
    boolean exists = false;
    try {
      fc = (FileConnection)Connector.open(filename, Connector.READ_WRITE);
      exists = fc.exists();
      fc.close();
    } catch(Exception e) {
    }
    return exists;
  }

}
