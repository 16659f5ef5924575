import com.nokia.mid.ui.DeviceControl;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet class of the music player.
 * Manages application lifecycle, initialization, state persistence, and platform detection.
 */
public class TTPod extends MIDlet implements Runnable, CommandListener {

    /** Singleton MIDlet instance */
    private static TTPod instance;

    /** Whether the app has been started */
    private boolean started = false;

    /** Platform identification tag */
    private static String platformTag;

    /** Device platform string */
    private static String platform;

    /** Device IMEI / user ID */
    public static String imei;

    /** Application auxiliary flag */
    private static String appFlag;

    /** Whether no stored user ID was found, so it has to be written on exit */
    private boolean userIdEmpty;

    /** Encoded version part sent in the query string */
    public static final int[] TTPOD_TAG1 = {-49, -48, -60, -50, -61, -82};

    /** Encoded version part sent in the query string */
    public static final int[] TTPOD_TAG2 = {-51, -50, -51, -61, -53, -63, -57, -61, -58, -60};

    /** Encoded constant values */
    public static final int[] TTPOD_TAG3 = {-22826, -22827, -21163, -21552};

    /** Screen size classification: Tiny/Small/Big/Huge */
    public static String sizeClass = "";

    /** Screen dimensions string */
    public static String screenSize = "";

    /** Splash screen display */
    private Track splash = null;

    /**
     * Invoked when the system destroys the app.
     */
    protected void destroyApp(boolean filter) {
        // Saves playlist position, settings, lists and the optional wake-up alarm, just as exit()
        // does.
        saveState();
    }

    /**
     * Invoked when the system pauses the app.
     */
    protected void pauseApp() {
    }

    /**
     * Invoked when the system starts the app.
     */
    protected void startApp() {
        // started turns true only at the end of a run() that found a skin, so until then every
        // startApp call repeats the whole setup.
        if (!started) {
            instance = this;
            Screen.setMidlet(this);
            // Width times height picks the size class. Worked boundaries: 128x160 = 20480 is Tiny,
            // 176x220 = 38720 is Small, 240x320 = 76800 is Big, and anything larger is Huge.
            int totalPixels = Screen.getInstance().getWidth() * Screen.getInstance().getHeight();

            // Classify screen size based on total pixel count
            if (totalPixels <= 20480) {
                sizeClass = "Tiny";
            } else if (totalPixels <= 38720) {
                sizeClass = "Small";
            } else if (totalPixels <= 76800) {
                sizeClass = "Big";
            } else {
                sizeClass = "Huge";
            }

            // For example "240x320". It is the first skin file name tried in run(), before the
            // size class.
            screenSize = new StringBuffer(String.valueOf(Screen.getInstance().getWidth()))
                    .append("x").append(Screen.getInstance().getHeight()).toString();

            // If loading fails, a dialog is shown and startup goes on with whatever values
            // AppSettings already holds. The saved light level below comes from here.
            AppSettings settings = new AppSettings();
            try {
                settings.load();
            } catch (Exception e) {
                ErrorDialog.show("LOAD SET ERROR", false);
            }

            // Nokia and Sony Ericsson lights control
            if (Screen.getPlatform() == 3 || Screen.getPlatform() == 6) {
                // Only platforms 3 and 6 get the light and idle settings, because
                // DeviceControl.setLights is called only for them.
                MusicPlayerMidlet.lightsAvailable = true;
                MusicPlayerMidlet.lightTimeout = AppSettings.idleTimeout;
                DeviceControl.setLights(0, AppSettings.lightLevel);
            }

            // Show splash screen
            splash = new Track();
            try {
                // Lookup order: a splash image under rootPath, then the bundled "/img/splash" plus
                // the size class, then the plain "/img/splash".
                Image splashImg = ImageCache.loadImage(new StringBuffer(String.valueOf(AppSettings.rootPath)).append("splash/").append("splash").toString());
                if (splashImg == null) {
                    try {
                        splashImg = Image.createImage(new StringBuffer("/img/splash").append(sizeClass).toString());
                    } catch (Exception e) {
                        splashImg = Image.createImage("/img/splash");
                    }
                }
                splash.setImage(splashImg);
                // Any failure above leaves the splash without an image, but it is still made
                // current below.
                splash.setState(1);
            } catch (Exception e) {
            }

            Screen.getInstance().show(splash);
            // the setup runs on its own thread, so startApp returns and the splash shows meanwhile
            new Thread(this).start();
        }
    }

    /**
     * Exit the MIDlet and save state.
     */
    public final void exit() {
        saveState();
        notifyDestroyed();
    }

    /**
     * Read user ID from file storage.
     *
     * @param defaultId default value if file not found
     * @return user ID string
     */
    private String readUserId(String defaultId) {
        FileConnection fc = null;
        // This is reset on every call. It ends up true only when no usable ID is returned, and
        // saveState then writes imei to userid.dat.
        this.userIdEmpty = false;

        try {
            String fileName = new StringBuffer(String.valueOf(AppSettings.rootPath)).append("data/").append("userid.dat").toString();
            fc = (FileConnection) Connector.open(fileName);
            // If the file is missing, defaultId is kept as passed in. A null or blank value still
            // counts as empty below.
            if (fc.exists()) {
                DataInputStream dis = fc.openDataInputStream();
                defaultId = dis.readUTF();
                dis.close();
            }
        } catch (Exception e) {
            // Any read error is treated as "no ID". The finally block still tries to close the
            // connection.
            defaultId = null;
            ErrorDialog.show(e.getMessage(), false);
        } finally {
            try {
                fc.close();
            } catch (Exception e) {
            }
        }

        // Blank IDs are made null, so callers only see null or a non-blank string.
        if (defaultId == null || defaultId.trim().length() == 0) {
            defaultId = null;
            this.userIdEmpty = true;
        }

        return defaultId;
    }

    /**
     * Save application state to persistent storage.
     */
    private void saveState() {
        // The player thread is stopped first, so the playlist position read below cannot change
        // while it is saved.
        MusicPlayerMidlet.getInstance().stopThread();

        FileUtils currentPlaylist = MusicPlayerMidlet.getInstance().getCurrentPlaylist();
        if (currentPlaylist != null) {
            AppSettings.lastPlaylist = currentPlaylist.getPath();
            // Stored one-based, so that 0 means "no song". run() relies on this: 0 together with
            // an empty lastPlaylist clears AppSettings.flags.
            AppSettings.lastSongIndex = currentPlaylist.getIndex() + 1;
        } else {
            AppSettings.lastSongIndex = 0;
        }

        AppSettings settings = new AppSettings();
        try {
            settings.save();
        } catch (Exception e) {
            ErrorDialog.show(new StringBuffer("RMS ERROR:").append(e.getMessage()).toString(), true);
        }

        MusicPlayerMidlet.getInstance().stopPlayback();

        // Save user ID if needed
        // The ID is written only when none was stored and one was found by other means. An
        // existing file is overwritten.
        if (this.userIdEmpty && imei != null && imei.length() > 0) {
            FileConnection fc = null;
            try {
                String fileName = new StringBuffer(String.valueOf(AppSettings.rootPath)).append("data/").append("userid.dat").toString();
                fc = (FileConnection) Connector.open(fileName);
                if (!fc.exists()) {
                    fc.create();
                }
                DataOutputStream dos = fc.openDataOutputStream();
                dos.writeUTF(imei);
                dos.close();
            } catch (Exception e) {
                ErrorDialog.show(e.getMessage(), false);
            } finally {
                try {
                    fc.close();
                } catch (Exception e) {
                }
            }
        }

        MusicPlayerMidlet.getInstance().savePlaylists();

        // Register alarm for auto-start
        if (AppSettings.alarmEnabled) {
            try {
                Calendar now = Calendar.getInstance(TimeZone.getDefault());
                // Despite the name, this is milliseconds since midnight, with seconds dropped. For
                // example 22:15 gives (22*3600 + 15*60)*1000 = 80,100,000.
                long currentSeconds = (now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60) * 1000;

                Calendar alarmTime = Calendar.getInstance();
                alarmTime.setTime(new Date(AppSettings.alarmTime));
                // Only the hour and minute of alarmTime are used, so the stored date does not
                // matter.
                long alarmSeconds = (alarmTime.get(Calendar.HOUR_OF_DAY) * 3600 + alarmTime.get(Calendar.MINUTE) * 60) * 1000;

                long delay = alarmSeconds - currentSeconds;
                // An alarm time earlier today moves to tomorrow. For example alarm 06:00, now
                // 22:00: 21,600,000 - 79,200,000 + 86,400,000 = 28,800,000, which is 8 hours.
                if (delay < 0L) {
                    delay += 86400000L;
                }
                // The delay is 0 when the alarm minute equals the current minute. No alarm is
                // registered then. This is the last step, so returning skips nothing else.
                if (delay <= 0L) {
                    return;
                }

                // The alarm relaunches this same MIDlet class.
                PushRegistry.registerAlarm(getClass().getName(), System.currentTimeMillis() + delay);
            } catch (Exception e) {
                ErrorDialog.show(e.getMessage(), false);
            }
        }
    }

    /**
     * Get the singleton MIDlet instance.
     */
    public static TTPod getInstance() {
        return instance;
    }

    /**
     * Apply pending file rename operations based on configuration files.
     */
    private static void applyPendingRenames() {
        String output = "";
        FileHandler handler = new FileHandler();

        // Process renaming from temp output file
        String logPath = new StringBuffer(String.valueOf(AppSettings.rootPath)).append("data/").append("_TTPOD_TEMP_OUTPUT").toString();
        // Only the first line of the temp file is used. If the file is empty, line is null and the
        // exception is swallowed, but the file is still deleted.
        InputStream is = ResourceLoader.open(logPath);
        if (is != null) {
            try {
                LineReader lr = new LineReader(new ByteReader(is));
                String line = lr.readLine();
                lr.close();

                // sep > 0 requires a non-empty old path before the '|'. Lines without a '|' are
                // ignored.
                int sep = line.indexOf('|');
                if (sep > 0) {
                    String oldPath = line.substring(0, sep);
                    String newPath = line.substring(sep + 1);
                    if (!oldPath.equals(newPath)) {
                        String[] paths = handler.rename(oldPath, newPath);
                        // The pair is kept only if the computed new path differs from the
                        // requested one and the old file still exists. It is written as
                        // paths[1]|paths[0].
                        if (!newPath.equals(paths[1]) && FileHandler.fileExists(oldPath)) {
                            output = new StringBuffer(String.valueOf(output)).append(paths[1]).append('|').append(paths[0]).append("\r\n").toString();
                        }
                    }
                }
            } catch (Exception e) {
            }
            // The temp file is deleted whether or not parsing succeeded, so it is processed at
            // most once.
            FileHandler.deleteFile(logPath);
        }

        // Process renaming from Rename.dat configuration
        String renamePath = new StringBuffer(String.valueOf(AppSettings.rootPath)).append("data/").append("Rename.dat").toString();
        InputStream rs = ResourceLoader.open(renamePath);
        if (rs != null) {
            try {
                LineReader lr = new LineReader(new ByteReader(rs));
                String line;
                while ((line = lr.readLine()) != null) {
                    int sep = line.indexOf('|');
                    if (sep > 0) {
                        String oldPath = line.substring(0, sep);
                        String newPath = line.substring(sep + 1);
                        // Unlike the temp file, fileExists is checked before rename
                        // here. Entries whose old file is gone are dropped.
                        if (!oldPath.equals(newPath) && FileHandler.fileExists(oldPath)) {
                            String[] paths = handler.rename(oldPath, newPath);
                            if (!newPath.equals(paths[1])) {
                                output = new StringBuffer(String.valueOf(output)).append(paths[1]).append('|').append(paths[0]).append("\r\n").toString();
                            }
                        }
                    }
                }
                lr.close();
            } catch (Exception e) {
            }
            // Rename.dat is always deleted. It comes back below only if some entries survived, and
            // then it holds only those entries.
            FileHandler.deleteFile(renamePath);
        }

        // Write accumulated renames
        if (output.length() > 0) {
            // Both sources go into one Rename.dat, with CRLF line endings.
            FileHandler.writeTextFile(renamePath, output, false);
        }
    }

    /**
     * Main initialization sequence.
     */
    public void run() {
        // Load the font
        try {
            String fontPath = new StringBuffer(String.valueOf(AppSettings.rootPath)).append("font/").append("myfont.bin").toString();
            InputStream is = ResourceLoader.open(fontPath);
            // available() may report 0 for some streams. The file is then reopened through
            // FileConnection to get its real size.
            int available = is.available();
            FileConnection fc = null;

            if (available <= 0) {
                is.close();
                fc = (FileConnection) Connector.open(new StringBuffer(String.valueOf(AppSettings.rootPath)).append("font/").append("myfont.bin").toString());
                available = (int) fc.fileSize();
                is = fc.openInputStream();
            }

            // When FontLoader.load returns 0, the uc2gb.map table is loaded as well, with a fixed
            // length of 24576. Any failure here is only printed, and startup goes on.
            if (FontLoader.load(is, available) == 0) {
                InputStream map = ResourceLoader.open(new StringBuffer(String.valueOf(AppSettings.rootPath)).append("font/").append("uc2gb.map").toString());
                FontLoader.load(map, 24576);
                map.close();
            }

            if (fc != null) {
                fc.close();
            }
            is.close();
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }

        // Runs after font loading and before any playlist or library is loaded.
        applyPendingRenames();

        // Detect platform
        platform = System.getProperty("microedition.platform");
        if (platform == null) {
            platform = "";
        } else {
            // The platform string is kept encoded. buildQueryString encodes it once more when
            // building the query.
            platform = Codec.urlEncode(platform);
        }

        // Get IMEI based on platform
        switch (Screen.getPlatform()) {
            case 1:
                imei = System.getProperty("com.siemens.IMEI");
                break;
            case 2:
                imei = System.getProperty("phone.IMEI");
                break;
            case 3:
                imei = System.getProperty("com.nokia.mid.imei");
                break;
            case 6:
                imei = System.getProperty("com.sonyericsson.imei");
                // Platform 6 tries a lowercase property name first and then an uppercase one.
                if (imei == null || imei.trim().length() == 0) {
                    imei = System.getProperty("com.sonyericsson.IMEI");
                }
                break;
            default:
                imei = null;
        }

        // Fallback chain: the platform property, then the generic "IMEI" property, then the stored
        // user ID. imei can still end up null.
        if (imei == null || imei.trim().length() == 0) {
            imei = System.getProperty("IMEI");
        }

        if (imei == null || imei.trim().length() == 0) {
            imei = readUserId(AppSettings.defaultUserId);
        }

        ErrorDialog.show(imei, false);

        // Build platform tag
        String configuration = System.getProperty("microedition.configuration");
        // The tag is "s1", then a configuration digit, then a profile digit. For example "1.1" and
        // "2.0" endings give "s122"; unknown endings add "0".
        platformTag = "s1";
        if (configuration.endsWith("1.0")) {
            platformTag = new StringBuffer(String.valueOf(platformTag)).append("1").toString();
        } else if (configuration.endsWith("1.1")) {
            platformTag = new StringBuffer(String.valueOf(platformTag)).append("2").toString();
        } else {
            platformTag = new StringBuffer(String.valueOf(platformTag)).append("0").toString();
        }

        String profiles = System.getProperty("microedition.profiles");
        if (profiles.endsWith("1.0")) {
            platformTag = new StringBuffer(String.valueOf(platformTag)).append("1").toString();
        } else if (profiles.endsWith("2.0")) {
            platformTag = new StringBuffer(String.valueOf(platformTag)).append("2").toString();
        } else if (profiles.endsWith("2.1")) {
            platformTag = new StringBuffer(String.valueOf(platformTag)).append("3").toString();
        } else {
            platformTag = new StringBuffer(String.valueOf(platformTag)).append("0").toString();
        }

        // Reads the application property "F". If it is absent, "0" is used.
        appFlag = getAppProperty("F");
        if (appFlag == null) {
            appFlag = "0";
        }

        // Check for skin availability
        if (ResourceLoader.exists(new StringBuffer("resource://skin/default/skin").append(screenSize).append(".xml").toString())
                || ResourceLoader.exists(new StringBuffer("resource://skin/default/skin").append(sizeClass).append(".xml").toString())
                || ResourceLoader.exists("resource://skin/default.tsk")
                || ResourceLoader.exists("resource://skin/default/skin.xml")) {

            // Load language strings
            LanguageStrings.loadLabels(AppSettings.language);

            Initializer.init();

            MusicPlayerMidlet.getInstance().loadPlaylists();

            // Restore the last song, or reset the flags when none was saved
            if (AppSettings.lastSongIndex == 0 && (AppSettings.lastPlaylist == null || AppSettings.lastPlaylist.trim().length() == 0)) {
                // No song was saved, so all flags are cleared, including bit 1. That forces the
                // media scan below.
                AppSettings.flags = 0;
            } else {
                MusicPlayerMidlet.getInstance().restoreLastSession();
            }

            Screen.getInstance().setOrientation(AppSettings.orientation);

            // Remove splash and load main screen
            if (this.splash != null) {
                this.splash.setImage(null);
                this.splash = null;
            }

            // The splash is released before the start screen is loaded.
            MusicPlayerMidlet.getInstance().showScreen(AppSettings.startScreen, false);
            MusicPlayerMidlet.getInstance().startThread();

            // Scan for media files if not already done
            if ((AppSettings.flags & 1) == 0) {
                // The scan is offered only while bit 1 is clear. Setting the bit afterwards keeps
                // it from being offered again on later launches.
                MusicPlayerMidlet.getInstance().confirmScan();
                AppSettings.flags |= 1;
            } else if (AppSettings.autoPlay) {
                // autoPlay applies only when no scan was offered in this run.
                MusicPlayerMidlet.getInstance().play();
            }

            // -1 tells setAlarmTimes that the alarm or the timer is disabled.
            MusicPlayerMidlet.getInstance().setAlarmTimes(AppSettings.alarmEnabled ? AppSettings.alarmTime : -1, AppSettings.timerEnabled ? AppSettings.timerTime : -1);
            // Reached only when a skin was found. In the alert branch, started stays false.
            started = true;
        } else {
            // Show error if skin cannot be loaded
            Alert alert = new Alert("\u9519\u8bef", "\u65e0\u6cd5\u8f7d\u5165\u76ae\u80a4\n\u7a0b\u5e8f\u5373\u5c06\u9000\u51fa\uff01", null, AlertType.ERROR);
            // The alert closes after 5 seconds. Any command on it goes to commandAction, which
            // exits.
            alert.setTimeout(5000);
            alert.setCommandListener(this);
            Screen.getInstance().show(alert);
        }
    }

    /**
     * Handle commands.
     */
    public void commandAction(Command cmd, Displayable disp) {
        // Every command exits, including the one from the skin error alert.
        exit();
    }

    /**
     * Build query parameters.
     */
    public static String buildQueryString() {
        // Each value is encoded on its own. "%2E" is a URL-encoded '.', placed between the two
        // decoded version parts.
        return new StringBuffer("&uid=").append(Codec.urlEncode(imei))
                .append("&mid=").append(Codec.urlEncode(platform))
                .append("&v=v").append(Codec.urlEncode(Codec.decode(TTPOD_TAG1)))
                .append("%2E").append(Codec.urlEncode(Codec.decode(TTPOD_TAG2)))
                .append("&f=f").append(Codec.urlEncode(appFlag))
                .append("&s=").append(Codec.urlEncode(platformTag))
                .toString();
    }
}
