/*
 * Runs a MIDP music player as one shared controller: it binds the named widgets of the active skin
 * page, turns menu, key, pointer and dialog events into playback actions, and drives a single
 * media Player over the current playlist. Song changes go through the playlist's "next" index:
 * next(), previous() and playIndex() set it and close the player, and the CLOSED branch of
 * playerUpdate() moves the index and calls play(). A worker thread started by startThread() wakes
 * about every 50 ms to run fades, hide temporary widgets, count down the sleep and alarm timers,
 * refresh the progress, clock and analyzer widgets, pick up covers from the loader thread and
 * manage the backlight. The player, its volume control, the widget references and the shuffle
 * order are shared between that thread and the event handlers, and most changes to them take
 * playerLock. Library scans run on separate threads that reach this object through the static
 * helpers at the end.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.MetaDataControl;
import javax.microedition.media.control.VolumeControl;

/**
 * One instance receives page and menu events through onCommand(), the sleep-time TextBox through
 * commandAction(), media events through playerUpdate(), and runs its worker loop in run().
 */
public final class MusicPlayerMidlet implements
    ActionListener,Runnable,
    CommandListener,PlayerListener{
	/**
	 * 单例
	 */
	private static final MusicPlayerMidlet instance = new MusicPlayerMidlet();
	/**
	 * 封面加载线程
	 */
	private static CoverLoader coverLoader = null;
	/**
	 * 工作线程
	 */
	private Thread playThread;
	/**
	 * 线程是否运行
	 */
	private boolean running = true;
	/**
	 * 当前播放列表
	 */
	private FileUtils currentPlaylist = null;
	/**
	 * 媒体库列表
	 */
	private FileUtils libraryPlaylist = null;
	/**
	 * 播放历史
	 */
	private FileUtils historyPlaylist = null;
	/**
	 * 随机播放顺序, [0]为当前位置
	 */
	private int[] shuffleOrder = null;
	/**
	 * 临时显示的部件
	 */
	private Vector pendingItems = new Vector();
	/**
	 * 临时显示的剩余时间(毫秒)
	 */
	private int pendingTimer = 0;
	/**
	 * 重命名的文件信息
	 */
	private String[] renameInfo = null;
	/**
	 * 播放器
	 */
	private Player player = null;
	/**
	 * 音量控制
	 */
	private VolumeControl volumeControl = null;
	/**
	 * 当前的歌曲
	 */
	private SongInfo currentSong = null;
	/**
	 * 当前的播放时间(微秒)
	 */
	private long mediaTime;
	/**
	 * 开始播放时的系统时间
	 */
	private long startTimeMillis = 0;
	/**
	 * 定时播放已触发
	 */
	private boolean startTriggered = false;
	/**
	 * 定时停止已触发
	 */
	private boolean endTriggered = false;
	/**
	 * 定时播放的时间
	 */
	private String startTimeText;
	/**
	 * 定时停止的时间
	 */
	private String endTimeText;
	/**
	 * 当前时间的文本
	 */
	private String currentTimeText;
	/**
	 * 正在快进/快退
	 */
	private boolean seeking = false;
	/**
	 * 静音模式
	 */
	private boolean muted = false;
	/**
	 * 网络动画是否显示
	 */
	private boolean networkActive = false;
	/**
	 * 复读: [0]状态, [1]起点, [2]终点
	 */
	private int[] abRepeatPoints = new int[3];
	/**
	 * 睡眠计时器
	 */
	private boolean sleepTimerActive = false;
	/**
	 * 睡眠剩余毫秒
	 */
	private long sleepMillis = 0;
	/**
	 * 快进步长(微秒)
	 */
	private int seekStepMicros = 1000000;
	/**
	 * 扫描是否被取消
	 */
	private boolean scanCancelled = false;
	/**
	 * 扫描歌曲的计数
	 */
	private int scanSongCount = 0;
	/**
	 * 扫描文件夹的计数
	 */
	private int scanDirCount = 0;
	/**
	 * 按键已处理
	 */
	private boolean keyConsumed = false;
	/**
	 * 按键按住
	 */
	private boolean keyHeld = false;
	/**
	 * 已恢复上次的歌曲但未打开播放器
	 */
	private boolean songRestored = false;
	/**
	 * 当前界面
	 */
	private Page currentScreen = null;
	/**
	 * 播放/暂停按钮
	 */
	private ButtonItem playPauseButton;
	/**
	 * 停止按钮
	 */
	private ButtonItem stopButton;
	/**
	 * 上一首按钮
	 */
	private ButtonItem prevButton;
	/**
	 * 下一首按钮
	 */
	private ButtonItem nextButton;
	/**
	 * 标题部件
	 */
	private AnimatedTextItem titleWidget;
	/**
	 * 艺术家部件
	 */
	private AnimatedTextItem artistWidget;
	/**
	 * 专辑部件
	 */
	private AnimatedTextItem albumWidget;
	/**
	 * 流派部件
	 */
	private AnimatedTextItem genreWidget;
	/**
	 * 音乐信息部件
	 */
	private AnimatedTextItem musicInfoWidget;
	/**
	 * 已播放时间部件
	 */
	private AnimatedTextItem lapseWidget;
	/**
	 * 时长部件
	 */
	private AnimatedTextItem durationWidget;
	/**
	 * 下一首部件
	 */
	private AnimatedTextItem nextMediaWidget;
	/**
	 * 位率部件
	 */
	private AnimatedTextItem bitRateWidget;
	/**
	 * 采样率部件
	 */
	private AnimatedTextItem sampleRateWidget;
	/**
	 * 时钟部件
	 */
	private AnimatedTextItem clockWidget;
	/**
	 * 列表序号部件
	 */
	private AnimatedTextItem listIndexWidget;
	/**
	 * 提示标签
	 */
	private AnimatedTextItem hintWidget;
	/**
	 * 封面部件
	 */
	private AnimatedTextItem coverWidget;
	/**
	 * 音量条
	 */
	private SeekBar volumeBar;
	/**
	 * 进度条
	 */
	private SeekBar progressBar;
	/**
	 * 播放模式图标
	 */
	private IndexedTextItem playIcon;
	/**
	 * 复读图标
	 */
	private IndexedTextItem repeatIcon;
	/**
	 * 睡眠图标
	 */
	private IndexedTextItem sleepIcon;
	/**
	 * 闹钟图标
	 */
	private IndexedTextItem alarmIcon;
	/**
	 * 背光图标
	 */
	private IndexedTextItem lightIcon;
	/**
	 * 音量图标
	 */
	private IndexedTextItem volumeIcon;
	/**
	 * 网络动画
	 */
	private NetAnimation netAnimation;
	/**
	 * 播放列表部件
	 */
	private ListView playListWidget;
	/**
	 * 均衡器部件
	 */
	private ScreenPanel equalizerWidget;
	/**
	 * 歌词部件
	 */
	private LyricCanvas lyricWidget;
	/**
	 * 频谱部件
	 */
	private Analyzer analyzerWidget;
	/**
	 * 键盘锁屏幕
	 */
	private KeylockScreen keylockScreen;
	/**
	 * 淡入/淡出方向:
	 * 0=不淡入淡出,
	 * -1=淡出然后暂停,-2=淡出然后停止,
	 * 1=淡入
	 */
	private int fadeDirection = 0;
	/**
	 * 淡入淡出的当前音量
	 */
	private int fadeLevel = 0;
	/**
	 * 淡入/淡出每次的步长
	 */
	private int fadeStep = 0;
	/**
	 * 封面图片
	 */
	private Image coverImage = null;
	/**
	 * 封面状态
	 * -1=无,0=封面部件显示,1=作为背景显示
	 */
	private int coverState = -1;

	/**
	 * The position of a name is the page index that handleKey() switches on: 0 main, 1 list, 2
	 * lyric and 3 equalizer. indexOfScreen() returns 4 for any other page.
	 */
	public static final String[] screenNames = new String[]{
		"Main", "List", "Lyric", "Equalizer"
	};
	/**
	 * 界面
	 */
	public Page[] screens = null;
	/**
	 * 消息窗口
	 */
	private MessageBox messageBox = new MessageBox(null, null, null, 3);
	/**
	 * 播放器的同步对象
	 */
	private static final Object playerLock = new Object();
	/**
	 * 背光剩余时间
	 */
	public static int lightTimeout = AppSettings.idleTimeout;
	/**
	 * lightsAvailable: 可用DeviceControl控制背光
	 */
	public static boolean lightsAvailable = false;
	/**
	 * 触摸起点
	 */
	private int[] touchStartPoint;
	/**
	 * 设备不可用后的恢复计数
	 */
	private int playErrorCount = 0;
	/**
	 * 频谱计时器
	 */
	private int analyzerTimer = 80;
	/**
	 * 最后读取的媒体时间
	 */
	private long lastMediaTime = -1;
	/**
	 * Registering as the listener sends the message box's answers to onCommand() as events of type
	 * -1 whose source is the box.
	 */
	public MusicPlayerMidlet(){
		super();

		messageBox.setListener(this);
	}
	/**
	 * 开始
	 */
	public final void startThread(){
		// Sets running first so that a loop started again after stopThread() does not exit at
		// once. The thread runs at the highest priority, and run() sleeps on its own to keep a 50
		// ms tick.
		running = true;
		playThread = new Thread(this);
		playThread.setPriority(Thread.MAX_PRIORITY);
		playThread.start();
	}
	/**
	 * 停止
	 */
	public final void stopThread(){
		// The loop reads running at the top of each pass, so pending fade or timer work from the
		// current pass still finishes.
		running = false;
		playThread = null;
	}
	/***
	 * 是否正在快进/快退
	 *    
	 * @return TRUE/FALSE
	 */
	public final boolean isSeeking(){
		return seeking;
	}
	/**
	 * 当前的歌曲
	 *  
	 *  @return 歌曲信息
	 */
	public final SongInfo getCurrentSong(){
		return currentSong;
	}
	/**
	 * 当前歌曲在列表中的位置
	 * 
	 *  @return 列表位置, 不在当前列表时为-1
	 */
	public final int getCurrentIndex(){
		// The match is by reference, so a position is reported only while currentSong is the very
		// object the playlist returns as current. After stopPlayback(), or when another list is
		// shown, the answer is -1.
		if(currentPlaylist != null && currentPlaylist.getCurrent() == currentSong){
			return currentPlaylist.getIndex();
		}
		return -1;
	}
	/**
	 * 定时播放/停止的时间
	 */
	public final void setAlarmTimes(int startTime, int endTime){
		// A value of zero or less clears that alarm. run() compares a null text with nothing, so
		// that alarm can no longer fire.
		if(startTime > 0){
			startTimeText = Codec.formatClock(startTime, true);
		} else{
			startTimeText = null;
		}
		if(endTime > 0){
			endTimeText = Codec.formatClock(endTime, true);
		} else{
			endTimeText = null;
		}
	}
	/**
	 * 当前的播放列表
	 *  
	 *  @return 播放列表
	 */
	public final FileUtils getCurrentPlaylist(){
		return currentPlaylist;
	}
	/**
	 * 设置当前的播放列表
	 * 
	 *  @param playlist 播放列表
	 */
	public final void setPlaylist(FileUtils playlist){
		if(playlist == null)
			return;
		// Under the lock, the outgoing list is saved unless its path ends in ".db". Paths ending
		// in ".db" are the library and history, which savePlaylists() writes.
		synchronized(playerLock){
			if(currentPlaylist != null && currentPlaylist.getPath() != null){
				if(!currentPlaylist.getPath().toLowerCase().endsWith(".db")){
					FileUtils.save(currentPlaylist);
				}
			}
			// stopPlayback() sets the old list's next index to -1 before closing, so the CLOSED
			// handling does not go on to start a song from either list.
			if(getPlayerState() == Player.STARTED){
				stopPlayback();
			}
			currentPlaylist = playlist;
			// A list with no current position starts at a random song in shuffle mode (3) and at
			// the first song otherwise. setPlayMode() then rebuilds the shuffle order for the new
			// list's size.
			if(playlist.getIndex() < 0){
				if(AppSettings.playMode == 3 && playlist.size() > 0){
					playlist.setIndex(new Random(System.currentTimeMillis()).nextInt(playlist.size()));
				} else{
					playlist.setIndex(0);
				}
			}
			setPlayMode(AppSettings.playMode);
			// The widgets are refreshed only when a page is shown. A later showScreen() refreshes
			// them anyway.
			if(currentScreen != null){
				updateButtons();
				updateNextMedia();
				updateIcons();
				currentScreen.repaint();
			}
		}
	}
	/**
	 * 播放器的状态
	 *  
	 *  @return 状态
	 */
	public final int getPlayerState(){
		// Returns -1 when there is no player and no restored song, which callers treat as not
		// started.
		if(player != null){
			return player.getState();
		} else if(songRestored){
			return Player.PREFETCHED;
		}
		return -1;
	}
	/**
	 * 播放列表中的歌曲
	 * 
	 * @param index    歌曲序号
	 */
	public final void playIndex(int index){
		// setPlayMode() comes first so the shuffle order matches the list. For another index the
		// player is closed, and the CLOSED event in playerUpdate() moves to that index and plays
		// it. Choosing the song that is already current toggles play and pause instead.
		setPlayMode(AppSettings.playMode);
		if(currentPlaylist != null){
			if(index != currentPlaylist.getIndex()){
				currentPlaylist.setNext(index);
				closePlayer();
			} else{
				togglePlay();
			}
		}
	}
	/**
	 * 获取实例
	 *  
	 *  @return MusicPlayerMidlet
	 */
	public static MusicPlayerMidlet getInstance(){
		return instance;
	}
	/**
	 * 清除界面部件
	 */
	private void clearWidgets(){
		// playListWidget and equalizerWidget are left alone here; showScreen() assigns them again
		// for the new page.
		synchronized(playerLock){
			lyricWidget = null;
			analyzerWidget = null;
			nextButton = null;
			prevButton = null;
			stopButton = null;
			playPauseButton = null;
			musicInfoWidget = null;
			genreWidget = null;
			albumWidget = null;
			artistWidget = null;
			titleWidget = null;
			durationWidget = null;
			lapseWidget = null;
			sampleRateWidget = null;
			bitRateWidget = null;
			clockWidget = null;
			progressBar = null;
			volumeBar = null;
			volumeIcon = null;
			lightIcon = null;
			sleepIcon = null;
			alarmIcon = null;
			repeatIcon = null;
			playIcon = null;
			nextMediaWidget = null;
			listIndexWidget = null;
			hintWidget = null;
			coverWidget = null;
			netAnimation = null;
		}
	}
	/**
	 * 更新按钮状态
	 */
	private void updateButtons(){
		// Every button is drawn released. Play/pause and stop follow whether the player is
		// STARTED, and play, previous and next are enabled whenever a playlist exists, even an
		// empty one.
		if(playPauseButton != null){
			playPauseButton.setActive(false);
			if(player != null && player.getState() == Player.STARTED){
				playPauseButton.setState(1);
			} else{
				playPauseButton.setState(0);
			}
			if(currentPlaylist != null){
				playPauseButton.setEnabled(true);
			} else{
				playPauseButton.setEnabled(false);
			}
		}
		if(stopButton != null){
			stopButton.setActive(false);
			if(player != null && player.getState() == Player.STARTED){
				stopButton.setEnabled(true);
			} else{
				stopButton.setEnabled(false);
			}
		}
		if(prevButton != null){
			prevButton.setActive(false);
			prevButton.setState(0);
			if(currentPlaylist == null){
				prevButton.setEnabled(false);
			} else{
				prevButton.setEnabled(true);
			}
		}
		if(nextButton != null){
			nextButton.setActive(false);
			nextButton.setState(0);
			if(currentPlaylist == null){
				nextButton.setEnabled(false);
			} else{
				nextButton.setEnabled(true);
			}
		}
	}
	/**
	 * 显示提示
	 * 
	 * @param hint    消息
	 */
	public final void showHint(String hint){
		// The hint is shown through showTemporarily(), so it disappears about 1.5 s later unless
		// another temporary widget restarts the timer.
		if(hintWidget != null){
			hintWidget.setText(hint);
			instance.showTemporarily(hintWidget);
			hintWidget.repaint();
		}
	}
	/**
	 * 显示/隐藏网络动画
	 *   
	 *  @param active 是否显示
	 *  @param keepIfInactive 不显示时保持原状
	 */
	public final void setNetworkActive(boolean active, boolean keepIfInactive){
		// With keepIfInactive set, a false request returns before networkActive is written, so the
		// stored state and the widget stay as they were.
		if(netAnimation != null){
			if(active){
				if(!netAnimation.isVisible()){
					netAnimation.setSelected(true);
					netAnimation.setVisible(true);
				}
				netAnimation.setActive(true);
				netAnimation.startAnimation();
			} else{
				if(keepIfInactive)
					return;
				netAnimation.stopAnimation();
				if(netAnimation.isSelected()){
					netAnimation.setVisible(false);
					netAnimation.setVisible(false);
				}
				netAnimation.repaint();
			}
			// networkActive mirrors whether the animation is active; updateSongInfo() reapplies it.
			networkActive = active;
		}
	}
	public final boolean isNetworkActive(){
		return networkActive;
	}
	/**
	 * 更新歌曲信息
	 */
	public final void updateSongInfo(){
		// Tag slots used here and in play(): [0] the file locator, [1] the file name, [2] title,
		// [3] artist, [4] album and [5] genre. Empty or blank tags fall back to label 111 followed
		// by the field's own label.
		if(lapseWidget != null){
			if(currentSong != null){
				// mediaTime is in microseconds, and the text shows whole seconds: 83,000,000 shows
				// as 83 s formatted.
				lapseWidget.setText(Codec.formatTime((int)(mediaTime / 1000000)));
			} else{
				lapseWidget.setText(Codec.formatTime(0));
			}
		}
		if(durationWidget != null){
			if(currentSong != null){
				durationWidget.setText(Codec.formatTime(currentSong.duration));
			} else{
				durationWidget.setText(Codec.formatTime(0));
			}
		}
		if(listIndexWidget != null){
			if(currentPlaylist != null && currentPlaylist.size() > 0){
				// The display is 1-based, so index 4 of a 10-song list shows "5/10". An empty or
				// missing list shows "0/0".
				listIndexWidget.setText((currentPlaylist.getIndex() + 1) + "/" + currentPlaylist.size());
			} else{
				listIndexWidget.setText("0/0");
			}
		}
		if(musicInfoWidget != null){
			if(currentSong != null){
				String fileName = currentSong.tags[1];
				if(currentSong.tags[2] != null && currentSong.tags[2].trim().length() != 0){
					musicInfoWidget.setText(currentSong.tags[2]);
				} else{
					musicInfoWidget.setText(fileName);
				}
				// The format line is built from the extension. "a.mp3" has its last dot at 1, so
				// extPos is 2 and the text is "MP3". With a sample rate of 44100 and a bit rate of
				// 128 it becomes "128KBPS/44KHZ/MP3". A bit rate of 0 adds "VBR/", and a name with
				// no dot gets label 111.
				int extPos = fileName.lastIndexOf('.') + 1;
				String ext = extPos > 0 ? fileName.substring(extPos).toUpperCase() : LanguageStrings.labels[111];
				if(currentSong.sampleRate > 0){
					ext = currentSong.sampleRate / 1000 + "KHZ/" + ext;
				}
				if(currentSong.bitRate > 0){
					ext = currentSong.bitRate + "KBPS/" + ext;
				} else if(currentSong.bitRate == 0){
					ext = "VBR/" + ext;
				}
				// Sets five extra lines under the title: artist, album, genre, the format text
				// built above, and the next song's title from getNextSongTitle().
				musicInfoWidget.setLines(new String[]{
						currentSong.tags[3] != null && currentSong.tags[3].trim()
						.length() != 0 ? currentSong.tags[3] : (LanguageStrings.labels[111] + LanguageStrings.labels[66]),
						currentSong.tags[4] != null && currentSong.tags[4].trim()
						.length() != 0 ? currentSong.tags[4] : (LanguageStrings.labels[111] + LanguageStrings.labels[65]),
						currentSong.tags[5] != null && currentSong.tags[5].trim()
						.length() != 0 ? currentSong.tags[5] : (LanguageStrings.labels[111] + LanguageStrings.labels[67]),
						ext,
						LanguageStrings.labels[165] + ":" + getNextSongTitle()
					});
			} else{
				musicInfoWidget.setText(LanguageStrings.labels[164]);
				musicInfoWidget.setLines(null);
			}
		}
		if(titleWidget != null){
			if(currentSong != null){
				String info;
				// With a title tag, the artist and album are added to the title only when the page
				// has no widget of its own for them, for example "Artist - Title / Album". Without
				// a title tag the file name is shown alone.
				if((info = currentSong.tags[2]) != null && info.trim().length() != 0){
					if(artistWidget == null){
						String star;
						if((star = currentSong.tags[3]) == null || star.trim().length() == 0){
							star = LanguageStrings.labels[111] + LanguageStrings.labels[66];
						}
						info = star + " - " + info;
					}
					if(albumWidget == null){
						String album;
						if((album = currentSong.tags[4]) == null || album.trim().length() == 0){
							album = LanguageStrings.labels[111] + LanguageStrings.labels[65];
						}
						info += " / " + album;
					}
					titleWidget.setText(info);
				} else{
					titleWidget.setText(currentSong.tags[1]);
				}
			} else{
				titleWidget.setText(LanguageStrings.labels[164]);
			}
		}
		if(albumWidget != null){
			if(currentSong != null){
				String album;
				if((album = currentSong.tags[4]) != null && album.trim().length() != 0){
					albumWidget.setText(album);
				} else{
					albumWidget.setText(LanguageStrings.labels[111] + LanguageStrings.labels[65]);
				}
			} else{
				// With no song, the widget shows the bare field label without the label-111
				// prefix.
				albumWidget.setText(LanguageStrings.labels[65]);
			}
		}
		if(artistWidget != null){
			if(currentSong != null){
				String star;
				if((star = currentSong.tags[3]) != null && star.trim().length() != 0){
					artistWidget.setText(star);
				} else{
					artistWidget.setText(LanguageStrings.labels[111] + LanguageStrings.labels[66]);
				}
			} else{
				artistWidget.setText(LanguageStrings.labels[66]);
			}
		}
		if(genreWidget != null){
			if(currentSong != null){
				String genre;
				if((genre = currentSong.tags[5]) != null && genre.trim().length() != 0){
					genreWidget.setText(genre);
				} else{
					genreWidget.setText(LanguageStrings.labels[111] + LanguageStrings.labels[67]);
				}
			} else{
				genreWidget.setText(LanguageStrings.labels[67]);
			}
		}
		if(progressBar != null){
			progressBar.setPosition((int)(mediaTime / 1000000));
			if(currentSong != null){
				progressBar.setRange(currentSong.duration);
			}
		}
		if(bitRateWidget != null){
			// Bit rate codes: above 0 shows the rate, 0 shows "VBR" and -1 shows "BAD". Values of
			// -2 or less, or no song, clear the text.
			if(currentSong != null && currentSong.bitRate > -2){
				if(currentSong.bitRate == 0){
					bitRateWidget.setText("VBR");
				} else if(currentSong.bitRate < 0){
					bitRateWidget.setText("BAD");
				} else{
					bitRateWidget.setText(String.valueOf(currentSong.bitRate));
				}
			} else{
				bitRateWidget.setText(null);
			}
		}
		if(sampleRateWidget != null){
			// The sample rate is shown only when the bit rate is positive, in kHz with a fraction:
			// 44100 shows as "44.1".
			if(currentSong != null && currentSong.bitRate > 0){
				sampleRateWidget.setText(String.valueOf(
						(float)currentSong.sampleRate / 1000));
			} else{
				sampleRateWidget.setText(null);
			}
		}
		// A page switch binds a new NetAnimation widget, and this call applies the stored state to
		// it.
		setNetworkActive(networkActive, false);
		if(lyricWidget != null){
			lyricWidget.loadCurrent();
		}
	}
	/**
	 * 更新封面
	 */
	private void updateCover(){
		if(coverWidget != null){
			// The cover widget is used only when coverMode < 0. A cover already used as
			// background (coverState 1) is not shown here again.
			if(AppSettings.showCover && AppSettings.coverMode < 0){
				// coverImage is taken here and put back only when it ends up in the cover widget.
				// In the other branch it stays null and the widget falls back to its styled look.
				Image newCoverImage = coverImage;
				coverImage = null;
				if(newCoverImage != null
					&& coverState != 1){
					// Scaling happens only the first time a cover is placed (coverState below 0),
					// and only when the image is larger than the widget in both width and height.
					// A 200x200 cover for a 100x80 widget is scaled, but a 200x50 one is placed as
					// it is.
					if(coverState < 0 && newCoverImage.getWidth() > coverWidget.getWidth() && newCoverImage.getHeight() > coverWidget.getHeight()){
						newCoverImage = ImageUtils.scaleImage(newCoverImage, coverWidget.getWidth(), coverWidget.getHeight());
					}
					coverWidget.setImage(newCoverImage);
					coverWidget.setImageRegion(null);
					coverWidget.setAlign(Painter.HCENTER);
					coverState = 0;
					coverImage = newCoverImage;
				} else{
					coverWidget.setImage(null);
					ResourceLoader.applyStyle(coverWidget.getStyle(), coverWidget);
					coverState = -1;
				}
			} else if(coverState == 0){
				coverWidget.setImage(null);
				ResourceLoader.applyStyle(coverWidget.getStyle(), coverWidget);
				coverState = -1;
			}
			// While the cover is drawn as the page background, the cover widget is hidden so the
			// image does not appear twice.
			if(coverState == 1){
				coverWidget.setVisible(false);
			} else{
				coverWidget.setVisible(true);
			}
		}
	}
	/**
	 * 更新音量和状态图标
	 */
	public final void updateIcons(){
		if(volumeBar != null){
			if(muted){
				volumeBar.setPosition(0);
			} else{
				volumeBar.setPosition(AppSettings.defaultVolume);
			}
			volumeBar.setRange(100);
		}
		if(volumeIcon != null){
			if(!muted && AppSettings.defaultVolume != 0){
				// Frame 0 means silent, and any other volume maps to frames 1 and up. With 5
				// frames, a volume of 50 gives 50 * 4 / 100 + 1 = 3, and a volume of 1 gives frame
				// 1.
				volumeIcon.setIndex(AppSettings.defaultVolume * (volumeIcon.getCount() - 1) / 100 + 1);
			} else{
				volumeIcon.setIndex(0);
			}
		}
		if(playIcon != null){
			playIcon.setIndex(AppSettings.playMode);
		}
		if(repeatIcon != null){
			repeatIcon.setIndex(abRepeatPoints[0]);
		}
		if(alarmIcon != null){
			alarmIcon.setIndex(AppSettings.alarmEnabled ? 1 : 0);
		}
		if(sleepIcon != null){
			sleepIcon.setIndex(sleepTimerActive ? 1 : 0);
		}
		if(lightIcon != null){
			lightIcon.setIndex(AppSettings.lightAlwaysOn ? 1 : 0);
		}
	}
	/**
	 * 更新下一首
	 */
	private void updateNextMedia(){
		if(nextMediaWidget != null){
			nextMediaWidget.setText(getNextSongTitle());
		}
	}
	/**
	 * 下一首歌的名称
	 *   
	 *  @return 歌曲名称
	 */
	private String getNextSongTitle(){
		// Uses the same index rules as next() but changes no state. In mode 1, index 9 of a
		// 10-song list wraps to 0. In mode 3 it reads the slot after the shuffle cursor and wraps
		// from the last slot back to slot 1.
		if(currentPlaylist != null && currentPlaylist.size() > 0){
			int postSwitchIndex = currentPlaylist.getIndex() + 1;
			if(AppSettings.playMode == 1){
				postSwitchIndex %= currentPlaylist.size();
			} else if(AppSettings.playMode == 3){
				// shuffleOrder is read without a null check. setPlayMode() builds it whenever the
				// mode is 3 and the list is not empty, which the size check above guarantees.
				int seqSwitch = shuffleOrder[0];
				seqSwitch++;
				if(seqSwitch > shuffleOrder.length - 1){
					seqSwitch = 1;
				}
				postSwitchIndex = shuffleOrder[seqSwitch];
			} else if(postSwitchIndex > currentPlaylist.size() - 1){
				postSwitchIndex = -1;
			}
			SongInfo song;
			if((song = currentPlaylist.get(postSwitchIndex)) != null){
				String info;
				if((info = song.tags[2]) == null || info.trim().length() == 0){
					info = song.tags[1];
				}
				if(song.tags[3] != null && song.tags[3].trim().length() > 0){
					info = song.tags[3] + " - " + info;
				}
				if(song.tags[4] != null && song.tags[4].trim().length() > 0){
					info += " / " + song.tags[4];
				}
				return info;
			}
		}

		return LanguageStrings.labels[111];
	}
	/**
	 * 恢复界面和列表、歌词的位置
	 */
	public final void restoreViewState(){
		// The page's own state and layout are restored first, so the list scroll and lyric style
		// below apply to a laid-out page.
		restoreScreen();
		if(playListWidget != null && playListWidget.isInitialized()){
			// listStyle and lyricStyle hold a flag in bits 16-19 and a value in bits 0-3.
			// 0x10003 means use value 3; otherwise the widget's style mode is used.
			if((AppSettings.listStyle >> 16 & 0xF) == 1){
				playListWidget.scrollTo(AppSettings.listStyle & 0xF);
			} else{
				playListWidget.scrollTo(playListWidget.getStyle().mode);
			}
		}
		if(currentScreen != null
			&& screenNames[2].equals(currentScreen.getName())
			&& lyricWidget != null){
			int layout, current;
			// For the lyrics, the flag decides which side is new: with it set, the stored value
			// replaces the style mode, otherwise the other way round. refreshState() runs only when
			// the two differ.
			if((AppSettings.lyricStyle >> 16 & 0xF) == 1){
				layout = AppSettings.lyricStyle & 0xF;
				current = lyricWidget.getStyle().mode;
			} else{
				current = AppSettings.lyricStyle & 0xF;
				layout = lyricWidget.getStyle().mode;
			}
			System.out.println(Integer.toHexString(lyricWidget.getStyle().mode));
			lyricWidget.selectStyle(layout);
			if(layout != current){
				lyricWidget.refreshState();
			}
		}
	}
	/**
	 * 恢复当前界面的状态
	 */
	public final void restoreScreen(){
		if(currentScreen != null){
			currentScreen.restoreState();
			currentScreen.layout();
		}
	}
	/**
	 * 恢复上次播放的列表和位置
	 */
	public final void restoreLastSession(){
		// A ListView without a page is used only to load the saved list. The saved index is
		// 1-based, so 0 or a value past the list size restores nothing.
		ListView tryWidget = new ListView(null);
		FileUtils fh;
		if((fh = tryWidget.loadPlaylist(AppSettings.lastPlaylist)) != null
			&& AppSettings.lastSongIndex > 0
			&& AppSettings.lastSongIndex <= fh.size()){
			fh.setIndex(AppSettings.lastSongIndex - 1);
			setPlaylist(fh);
			currentSong = fh.getCurrent();
			if(currentSong == null)
				return;
			// lastSongIndex is a 1-based list position (0 means none) and playPosition a
			// millisecond position: 83000 ms becomes mediaTime 83,000,000 us.
			mediaTime = AppSettings.playPosition * 1000L;
			songRestored = true;
		}
	}
	/**
	 * 当前的界面
	 *  
	 *  @return PAGE
	 */
	public final Page getCurrentScreen(){
		return currentScreen;
	}
	/**
	 * 清除当前的界面
	 * 
	 *  @param screen 界面
	 */
	public final void clearScreen(Page screen){
		// The argument is not checked, so any call drops the reference to whichever page is
		// current.
		currentScreen = null;
	}
	/**
	 * 显示界面
	 * 
	 * @param name			界面名称
	 * @return TRUE/FALSE
	 */
	public final boolean showScreen(String name){
		// a widget without a name names no page
		if(name == null
			|| currentScreen != null
			&& name.equals(currentScreen.getName()))
			return false;
		// Once pages are loaded, the lookup compares their interned names. Before that, it falls
		// back to the fixed screenNames positions, and showScreen(int, boolean) then loads the
		// page set.
		if(screens != null){
			for(int i = 0; i < screens.length; i++){
				if(screens[i].getName() != null
					&& screens[i].getName().intern() == name.intern()){
					return showScreen(i, true);
				}
			}
			return false;
		} else{
			for(int i = 0; i < screenNames.length; i++){
				if(screenNames[i].intern() == name.intern()){
					return showScreen(i, true);
				}
			}
			return false;
		}

	}
	/**
	 * 查找可显示的界面序号
	 * 
	 * @param index    起始序号
	 * @param forward  if TRUE 向后查找
	 * @param force    if TRUE 不检查界面是否在循环中
	 * @return 界面序号
	 */
	private int findScreenIndex(int index, boolean forward, boolean force){
		// Walks from index in the given direction, wrapping at both ends, and stops at the first
		// page that exists, is not the current page and is in the cycle (or at any such page when
		// force is set). With 3 in-cycle pages, page 0 current and a start of 3 going forward, it
		// wraps to 0, skips it and returns 1.
		if(screens != null && screens.length > 0){
			int start = index;
			do{
				if(index < 0){
					index = screens.length - 1;
				} else if(index > screens.length - 1){
					index = 0;
				}
				if(screens[index] != currentScreen
					&& screens[index] != null
					&& (force || screens[index].isInCycle())){
					break;
				}
				if(forward){
					index++;
				} else{
					index--;
				}
			} while(index != start);
			// When no page qualifies, the loop ends back at the start value, which may be out of
			// range. The caller then falls back to page 0.
			return index;
		}
		return -1;
	}
	/**
	 * 显示界面
	 * 
	 * @param index				界面序号
	 * @return TRUE/FALSE
	 */
	public final boolean showScreen(int index){
		return showScreen(index, true);
	}
	/**
	 * 显示界面
	 * 
	 * @param index    界面序号
	 * @param force    if TRUE 不检查界面是否在循环中
	 * @return TRUE/FALSE
	 */
	public final boolean showScreen(int index, boolean force){
		// Orientation selects which page set to load. If that set is empty, the other set is
		// loaded: 5 when the orientation is 0, and 0 otherwise.
		if(screens == null){
			int screenCount = Screen.getInstance().getOrientation();
			ResourceLoader loader = new ResourceLoader();
			try{
				screens = loader.loadPages(screenCount);
				if(screens == null || screens.length == 0){
					// 载入默认的界面
					screens = loader.loadPages(screenCount == 0 ? 5 : 0);
				}
			} catch(Exception ex){
				ErrorDialog.show(ex.toString(), true);
			}
		}
		if(screens != null && screens.length > 0){
			// startScreen holds the index of the last in-cycle page shown, so comparing with it
			// gives the direction for both the page search and the slide animation.
			boolean forward = index > AppSettings.startScreen;
			if((index = findScreenIndex(index, forward, force)) < 0
				|| index > screens.length - 1){
				index = 0;
			}
			if(screens[index] != null
				&& screens[index] != currentScreen){
				// The old lyric widget is kept so that its background image can be released once
				// the new page's lyric widget is known.
				LyricCanvas oldLyricWidget = lyricWidget;
				boolean hasScreen = false;
				// The widget fields are cleared before the old page deactivates, and the worker
				// thread checks each field for null before using it.
				clearWidgets();
				synchronized(playerLock){
					if(currentScreen != null){
						currentScreen.deactivate();
						currentScreen = null;
						hasScreen = true;
					}
				}
				Page newScreen = screens[index];
				newScreen.setListener(this);
				newScreen.activate();
				Object widget;
				// Each widget is found by a fixed name and kept only if it has the expected type.
				// A missing widget or one of another type leaves the field null.
				if((widget = newScreen.findWidget("PlayPauseButton")) instanceof ButtonItem){
					playPauseButton = (ButtonItem)widget;
				} else{
					playPauseButton = null;
				}
				if((widget = newScreen.findWidget("StopButton")) instanceof ButtonItem){
					stopButton = (ButtonItem)widget;
				} else{
					stopButton = null;
				}
				if((widget = newScreen.findWidget("PrevButton")) instanceof ButtonItem){
					prevButton = (ButtonItem)widget;
				} else{
					prevButton = null;
				}
				if((widget = newScreen.findWidget("NextButton")) instanceof ButtonItem){
					nextButton = (ButtonItem)widget;
				} else{
					nextButton = null;
				}
				if((widget = newScreen.findWidget("Clock")) instanceof AnimatedTextItem){
					clockWidget = (AnimatedTextItem)widget;
				} else{
					clockWidget = null;
				}
				if((widget = newScreen.findWidget("Lapse")) instanceof AnimatedTextItem){
					lapseWidget = (AnimatedTextItem)widget;
				} else{
					lapseWidget = null;
				}
				if((widget = newScreen.findWidget("ListIndex")) instanceof AnimatedTextItem){
					listIndexWidget = (AnimatedTextItem)widget;
				} else{
					listIndexWidget = null;
				}
				if((widget = newScreen.findWidget("Duration")) instanceof AnimatedTextItem){
					durationWidget = (AnimatedTextItem)widget;
				} else{
					durationWidget = null;
				}
				if((widget = newScreen.findWidget("Title")) instanceof AnimatedTextItem){
					titleWidget = (AnimatedTextItem)widget;
				} else{
					titleWidget = null;
				}
				if((widget = newScreen.findWidget("MusicInfo")) instanceof AnimatedTextItem){
					musicInfoWidget = (AnimatedTextItem)widget;
				} else{
					musicInfoWidget = null;
				}
				if((widget = newScreen.findWidget("Album")) instanceof AnimatedTextItem){
					albumWidget = (AnimatedTextItem)widget;
				} else{
					albumWidget = null;
				}
				if((widget = newScreen.findWidget("Artist")) instanceof AnimatedTextItem){
					artistWidget = (AnimatedTextItem)widget;
				} else{
					artistWidget = null;
				}
				if((widget = newScreen.findWidget("Genre")) instanceof AnimatedTextItem){
					genreWidget = (AnimatedTextItem)widget;
				} else{
					genreWidget = null;
				}
				if((widget = newScreen.findWidget("NextMedia")) instanceof AnimatedTextItem){
					nextMediaWidget = (AnimatedTextItem)widget;
				} else{
					nextMediaWidget = null;
				}
				if((widget = newScreen.findWidget("Hint")) instanceof AnimatedTextItem){
					hintWidget = (AnimatedTextItem)widget;
				} else{
					hintWidget = null;
				}
				if((widget = newScreen.findWidget("Cover")) instanceof AnimatedTextItem){
					coverWidget = (AnimatedTextItem)widget;
				} else{
					coverWidget = null;
				}
				if((widget = newScreen.findWidget("BitRate")) instanceof AnimatedTextItem){
					bitRateWidget = (AnimatedTextItem)widget;
				} else{
					bitRateWidget = null;
				}
				if((widget = newScreen.findWidget("SampleRate")) instanceof AnimatedTextItem){
					sampleRateWidget = (AnimatedTextItem)widget;
				} else{
					sampleRateWidget = null;
				}
				if((widget = newScreen.findWidget("AlarmIcon")) instanceof IndexedTextItem){
					alarmIcon = (IndexedTextItem)widget;
				} else{
					alarmIcon = null;
				}
				if((widget = newScreen.findWidget("Guage")) instanceof SeekBar){
					progressBar = (SeekBar)widget;
				} else{
					progressBar = null;
				}
				if((widget = newScreen.findWidget("Volume")) instanceof SeekBar){
					volumeBar = (SeekBar)widget;
				} else{
					volumeBar = null;
				}
				if((widget = newScreen.findWidget("PlayList")) instanceof ListView){
					playListWidget = (ListView)widget;
				} else{
					playListWidget = null;
				}
				if((widget = newScreen.findWidget("LyricShow")) instanceof LyricCanvas){
					lyricWidget = (LyricCanvas)widget;
				} else{
					lyricWidget = null;
				}
				if((widget = newScreen.findWidget("Equalizer")) instanceof ScreenPanel){
					equalizerWidget = (ScreenPanel)widget;
				} else{
					equalizerWidget = null;
				}
				if((widget = newScreen.findWidget("PlayIcon")) instanceof IndexedTextItem){
					playIcon = (IndexedTextItem)widget;
				} else{
					playIcon = null;
				}
				if((widget = newScreen.findWidget("RepeatIcon")) instanceof IndexedTextItem){
					repeatIcon = (IndexedTextItem)widget;
				} else{
					repeatIcon = null;
				}
				if((widget = newScreen.findWidget("SleepIcon")) instanceof IndexedTextItem){
					sleepIcon = (IndexedTextItem)widget;
				} else{
					sleepIcon = null;
				}
				if((widget = newScreen.findWidget("LightIcon")) instanceof IndexedTextItem){
					lightIcon = (IndexedTextItem)widget;
				} else{
					lightIcon = null;
				}
				if((widget = newScreen.findWidget("VolumeIcon")) instanceof IndexedTextItem){
					volumeIcon = (IndexedTextItem)widget;
				} else{
					volumeIcon = null;
				}
				if((widget = newScreen.findWidget("Analyzer")) instanceof Analyzer){
					analyzerWidget = (Analyzer)widget;
				} else{
					analyzerWidget = null;
				}
				if((widget = newScreen.findWidget("NetAnimation")) instanceof NetAnimation){
					netAnimation = (NetAnimation)widget;
				} else{
					netAnimation = null;
				}
				// Only lyric widgets in a state other than 5 on the new page cause the old lyric
				// widget's background image to be released.
				if(lyricWidget != null && lyricWidget.getState() != 5 && oldLyricWidget != null){
					oldLyricWidget.clearBackgroundImage();
				}
				if(analyzerWidget != null){
					analyzerWidget.setVisible(AppSettings.showAnalyzer);
				}
				// Every bound widget is filled from the current song, list and settings before the
				// page is shown, so nothing from the old page shows through.
				updateButtons();
				updateSongInfo();
				updateCover();
				updateNextMedia();
				updateIcons();
				// Both transition calls use the same arguments except for the sign of the
				// horizontal offsets, so forward and backward moves slide in opposite directions.
				// A snapshot is used as the source only when a page was shown before.
				if(AppSettings.pageAnimation){
					Transition st = new SlideTransition();
					if(hasScreen){
						st.setSource(newScreen.getSnapshot());
					}
					if(!forward){
						Transition.start(st, null, 0, newScreen.getWidth(), 0, newScreen, -newScreen.getWidth(), 0, 0, 0, newScreen.getWidth() >> 2, 1);
					} else{
						Transition.start(st, null, 0, -newScreen.getWidth(), 0, newScreen, newScreen.getWidth(), 0, 0, 0, newScreen.getWidth() >> 2, 1);
					}
				}
				// Only pages in the cycle update startScreen. A page outside it, such as a
				// dialog-like page, leaves left and right navigation anchored to the last cycle
				// page.
				Screen.getInstance().show(newScreen);
				currentScreen = newScreen;
				if(newScreen.isInCycle()){
					AppSettings.startScreen = index;
				}
				// The list marks the current row as STARTED or PREFETCHED from the player, as
				// PREFETCHED for a restored song, and as CLOSED otherwise.
				if(playListWidget != null && currentPlaylist != null){
					playListWidget.refresh();
					if(player != null){
						playListWidget.setPlayState(currentPlaylist.getIndex(), player.getState());
					} else if(songRestored){
						playListWidget.setPlayState(currentPlaylist.getIndex(), Player.PREFETCHED);
					} else{
						playListWidget.setPlayState(currentPlaylist.getIndex(), Player.CLOSED);
					}
				}
				// Each of the list, lyric and equalizer pages shows a one-time hint about its keys
				// when it opens; the main page and other pages show none.
				if(!screenNames[0].equals(newScreen.getName())){
					if(screenNames[1].equals(newScreen.getName())){
						showHint("*/#上下翻页");
					} else if(screenNames[2].equals(newScreen.getName())){
						showHint("上/下调整时间");
					} else if(screenNames[3].equals(newScreen.getName())){
						showHint("确定键编辑模式");
					}
				}

				return true;
			}
			return false;
		}
		return false;
	}
	/**
	 * 当前的封面
	 * 
	 * @return IMAGE
	 */
	public final Image getCoverImage(){
		return coverImage;
	}
	/**
	 * 处理菜单、界面和消息窗口的事件
	 */
	public final void onCommand(Event e){
		// Menu items are told apart by identity against the fixed Menus.items slots, and most
		// branches return once handled. Events whose source is not a menu item fall to the key,
		// pointer, menu and dialog handling in the last else.
		if(e.getSource() instanceof ContainerItem){
			ContainerItem item;
			if((item = (ContainerItem)e.getSource()) == Menus.items[9]){
				scanLibrary(false);
				return;
			}
			if(item == Menus.items[10]){
				FolderChooser chooser = new FolderChooser();
				Screen.getInstance().show(chooser);
				return;
			}
			// Items in the page menu carry the name of the page they open, so showScreen() takes
			// the item's name directly.
			if(item.getParentMenu() == Menus.items[0].getMenu()){
				showScreen(item.getName());
				// Item 12 also puts the list view back at the top-level playlist view when it
				// shows something else.
				if(item == Menus.items[12] && playListWidget != null && !playListWidget.getUri().equals("playlist:///")){
					// AppSettings.pageAnimation switches page transitions in showScreen(). It is turned
					// off around the list reset and restored afterwards.
					boolean animation = AppSettings.pageAnimation;
					AppSettings.pageAnimation = false;
					playListWidget.reset();
					playListWidget.setUri("playlist:///");
					playListWidget.setFilter(null);
					AppSettings.pageAnimation = animation;
					return;
				}
			} else if(item == Menus.items[98]){
				AppSettings.showAnalyzer = item.isSelected();
				if(analyzerWidget != null
					&& analyzerWidget.isVisible() != item.isSelected()){
					analyzerWidget.setVisible(item.isSelected());
					return;
				}
			} else if(item == Menus.items[8]){
				// Without confirmation the application exits at once. Otherwise an EXIT dialog is
				// shown, and an answer of 1 in the message-box branch below exits.
				if(!AppSettings.confirmExit){
					TTPod.getInstance().exit();
					return;
				}
				if(currentScreen != null){
					messageBox.setName("EXIT");
					messageBox.setTitle(LanguageStrings.labels[14]);
					messageBox.setLines(new String[]{
							LanguageStrings.labels[106]
						});
					messageBox.setType(3);
					currentScreen.showDialog(messageBox, AppSettings.pageAnimation);
					return;
				}
			} else{
				if(item == Menus.items[15]){
					togglePlay();
					return;
				}
				if(item == Menus.items[16]){
					stopWithFade();
					return;
				}
				if(item == Menus.items[17]){
					// Menu seeks move at least 5 s, or seekInterval seconds when that is larger.
					seekBy(-Math.max(5, AppSettings.seekInterval));
					return;
				}
				if(item == Menus.items[18]){
					seekBy(Math.max(5, AppSettings.seekInterval));
					return;
				}
				if(item == Menus.items[19]){
					previous();
					return;
				}
				if(item == Menus.items[20]){
					next();
					return;
				}
				// Toggles the orientation between 0 and 5 and relabels the item with the key bound
				// to it. The page set and widgets are then dropped, a wait message is drawn into
				// the screen buffer, the menus are rebuilt, and the start page is shown again,
				// which loads pages for the new orientation.
				if(item == Menus.items[39]){
					if(Screen.getInstance().getOrientation() > 0){
						AppSettings.orientation = 0;
						item.setText(LanguageStrings.labels[49] + ' '
							+ KeyChooserItem.keyName(AppSettings.keyCodes[17], false));
					} else{
						AppSettings.orientation = 5;
						item.setText(LanguageStrings.labels[48] + ' '
							+ KeyChooserItem.keyName(AppSettings.keyCodes[17], false));
					}
					// Clearing screens under the lock makes the next showScreen() load the page
					// set for the new orientation.
					synchronized(playerLock){
						screens = null;
					}
					currentScreen = null;
					clearWidgets();
					Screen.getInstance().setOrientation(AppSettings.orientation);
					Image bg;
					if((bg = Screen.getInstance().getBuffer()) != null){
						Painter painter = new Painter(bg.getGraphics());
						int w = bg.getWidth(), h = bg.getHeight();
						painter.setColor(0);
						painter.fillRect(0, 0, w, h);
						painter.setColor(0xffffff);
						Font sf = Font.getDefault();
						painter.setFont(sf);
						painter.drawString("准备皮肤中...", w >> 1, (h - sf.getHeight()) >> 1, Painter.HCENTER | Painter.TOP);
					}
					Menus.reset();
					int playOrder = AppSettings.startScreen;
					showScreen(playOrder, true);
					return;
				}
				if(item == Menus.items[21]){
					setVolume(AppSettings.defaultVolume + AppSettings.volumeStep);
					return;
				}
				if(item == Menus.items[22]){
					setVolume(AppSettings.defaultVolume - AppSettings.volumeStep);
					return;
				}
				// The state steps 0 to 1, 1 to 2 and 2 to 1, so a third press starts a new point A
				// while B stays stored. The item label becomes label 41 after A and label 40 after
				// B, the same label that item 34 restores.
				if(item == Menus.items[33]){
					try{
						int point = abRepeatPoints[0] % 2 + 1;
						abRepeatPoints[point] = (int)readMediaTime();
						abRepeatPoints[0] = point;
						if(repeatIcon != null){
							repeatIcon.setIndex(point);
							repeatIcon.repaint();
						}
						item.setText(LanguageStrings.labels[42 - point]
							+ ' ' + KeyChooserItem.keyName(AppSettings.keyCodes[5], false));
						showHint(point == 1 ? "复读起始点" : "复读结束点");
						return;
					} catch(Exception ex){
						return;
					}
				}
				// Clearing only the state is enough: run() loops back only while the state is 2,
				// and the old points are overwritten on the next use.
				if(item == Menus.items[34]){
					abRepeatPoints[0] = 0;
					if(repeatIcon != null){
						repeatIcon.setIndex(0);
						repeatIcon.repaint();
					}
					Menus.items[33].setText(
						LanguageStrings.labels[40] + ' '
							+ KeyChooserItem.keyName(AppSettings.keyCodes[5], false));
					showHint("复读取消");
					return;
				}
				if(item == Menus.items[35]){
					AppSettings.showRemaining = item.isSelected();
					return;
				}
				if(item == Menus.items[36]){
					keylockScreen = new KeylockScreen();
					Screen.getInstance().show(keylockScreen);
					return;
				}
				if(item == Menus.items[38]){
					toggleSleepTimer();
					return;
				}
				if(item == Menus.items[37]){
					AppSettings.lightAlwaysOn = item.isSelected();
					if(lightIcon != null){
						if(AppSettings.lightAlwaysOn){
							lightIcon.setIndex(1);
						} else{
							lightIcon.setIndex(0);
						}
						lightIcon.repaint();
					}
					showHint(LanguageStrings.labels[46]
						+ (AppSettings.lightAlwaysOn ? LanguageStrings.labels[126] : LanguageStrings.labels[127]));
					return;
				}
				if(item == Menus.items[40]){
					Screen.getInstance().show(new SmsForm());
					return;
				}
				Menu menuItem;
				// An item's position in the play-mode menu is its mode number, so the selected
				// item's index is passed straight to setPlayMode(). The other items are unchecked.
				if((menuItem = item.getParentMenu()) == Menus.items[2].getMenu()){
					for(int i = 0; i < menuItem.size(); i++){
						Widget phItem;
						if((phItem = menuItem.get(i)) == item){
							setPlayMode(i);
						} else{
							phItem.setSelected(false);
						}
					}
					item.setSelected(true);
					return;
				}
				// A folder name ending in "/" is tried as a skin for the exact screen size, then
				// for the size class, then a generic skin file. Any other name is loaded as a skin
				// file itself. On success the page set is dropped and the start page reloaded.
				if(menuItem == Menus.items[7].getMenu()){
					for(int i = 0; i < menuItem.size(); i++){
						Widget phItem;
						if((phItem = menuItem.get(i)) == item){
							if(item.isSelected()){
								// Choosing an item that is already selected deselects it first, so
								// the else below checks it again instead of reloading the skin.
								if(item.getName() != null && item.getName().endsWith("/")
									&& (ResourceLoader.loadSkin(item.getName() + "skin" + TTPod.screenSize + ".xml")
									|| ResourceLoader.loadSkin(item.getName() + "skin" + TTPod.sizeClass + ".xml")
									|| ResourceLoader.loadSkin(item.getName() + "skin.xml"))
									|| ResourceLoader.loadSkin(item.getName())){
									// 立即换肤
									screens = null;
									Menus.reset();
									int playOrder = AppSettings.startScreen;
									showScreen(playOrder, true);
								}
							} else{
								item.setSelected(true);
							}
						} else{
							phItem.setSelected(false);
						}
					}
					return;
				}
				// In the options menu, entry 8 shows the application's about lines, entry 7 shows
				// the skin's name, author, version, mail and site from ResourceLoader, and every
				// other entry opens an OptionsForm for that index.
				if(menuItem == Menus.items[5].getMenu()){
					int selected;
					if((selected = menuItem.getSelectedIndex()) != 8){
						if(selected == 7){
							MessageBox mb = messageBox;
							if(currentScreen != null){
								mb.setName("ABOUT");
								mb.setTextAlign(Painter.LEFT);
								if (ResourceLoader.skinName != null) {
									mb.setTitle(ResourceLoader.skinName);
								}
								else {
									mb.setTitle(LanguageStrings.labels[168]);
								}
								StringBuffer buf = new StringBuffer();
								if (ResourceLoader.skinAuthor != null) {
									buf.append("作者");
									buf.append(":");
									buf.append(ResourceLoader.skinAuthor);
									buf.append("\r");
								}
								if (ResourceLoader.skinVersion != null) {
									buf.append(LanguageStrings.labels[207]);
									buf.append(":");
									buf.append(ResourceLoader.skinVersion);
									buf.append("\r");
								}
								if (ResourceLoader.skinEmail != null) {
									buf.append("邮件");
									buf.append(":");
									buf.append(ResourceLoader.skinEmail);
									buf.append("\r");
								}
								if (ResourceLoader.skinUrl != null) {
									buf.append("网址");
									buf.append(":");
									buf.append(ResourceLoader.skinUrl);
								}
								mb.setText(buf.toString());
								
								mb.setType(1);
								currentScreen.showDialog(mb,
									AppSettings.pageAnimation);
							}
							return;
						}
						OptionsForm content = new OptionsForm(menuItem.getSelectedIndex());
						Screen.getInstance().show(content);
						return;
					}
					if(currentScreen != null){
						showMessage("ABOUT", LanguageStrings.labels[56],
							null,
							new String[]{
								Codec.decode(TTPod.TTPOD_TAG3),
								LanguageStrings.labels[207] + Codec.decode(TTPod.TTPOD_TAG1),
								Codec.decode(TTPod.TTPOD_TAG2)
							}, 4, true,
							AppSettings.pageAnimation);
						return;
					}
				} else{
					// A language item reloads the label table, and on success the menus are
					// rebuilt and the current page's texts are laid out and redrawn again.
					if(menuItem == Menus.items[6].getMenu()){
						for(int i = 0; i < menuItem.size(); i++){
							Widget phItem;
							if((phItem = menuItem.get(i)) == item){
								if(item.isSelected()){
									ErrorDialog.show(item.getName(), true);
									if(LanguageStrings.loadLabels(item.getName())
										&& currentScreen != null){
										// 立即更换语言
										Menus.reset();
										currentScreen.reloadTexts();
										currentScreen.layout();
										currentScreen.repaint();
									}
								} else{
									item.setSelected(true);
								}
							} else{
								phItem.setSelected(false);
							}
						}
						return;
					}
					// i ends at the chosen item's position: 0 sends the song by SMS, 1 searches by
					// title, 2 searches by title and artist, 3 opens the base address, and 4 opens
					// a second decoded address. Without a song the search entries leave sOption
					// null, and openUrl() ignores null.
					if(menuItem == Menus.items[3].getMenu()){
						int i;
						for(i = 0; i < menuItem.size() && menuItem.get(i) != item; i++){
						}
						String sOption = null;
						String baseUrl = Codec.decode(new int[]{-105, -118, -119, -116, -63, -53, -54, -127, -106, -122, -57, -128,
								-129, -126, -126, -116, -63, -117, -130, -129, -68});
						switch(i){
							case 0:
								if(currentSong != null){
									new SmsForm();
									String artistName;
									if((artistName = currentSong.tags[3]) == null
										|| artistName.length() == 0){
										artistName = " ";
									}
									String title = Codec.decode(TTPod.TTPOD_TAG3) + ' ' + artistName;
									String keyword;
									int extPos;
									if(((keyword = currentSong.tags[2]) == null
										|| keyword.trim().length() == 0)
										&& (keyword = currentSong.tags[1]) != null
										&& (extPos = keyword.lastIndexOf('.')) > 0){
										keyword = keyword.substring(0, extPos);
									}
									String message = title + " " + keyword;
									SmsForm.send("12345678", keyword);
								}
								break;
							case 1:
								if(currentSong != null){
									String keyword;
									if((keyword = currentSong.tags[2]) == null
										|| keyword.trim().length() == 0){
										// With no title tag, the file name without its extension
										// is the search keyword, so "song.mp3" becomes "song".
										keyword = currentSong.tags[1].substring(0,
											currentSong.tags[1].lastIndexOf('.'));
									}
									sOption = baseUrl + "song/search?key="
										+ Codec.urlEncode(keyword)
										+ "&type=web"
										+ TTPod.buildQueryString();
								}
								break;
							case 2:
								if(currentSong != null){
									String keyword;
									if((keyword = currentSong.tags[2]) == null
										|| keyword.trim().length() == 0){
										keyword = currentSong.tags[1].substring(0,
											currentSong.tags[1].lastIndexOf('.'));
									}
									String xPath = baseUrl + "song/search?title="
										+ Codec.urlEncode(keyword)
										+ "&artist=";
									if(currentSong.tags[3] != null
										&& currentSong.tags[3].trim().length() != 0){
										xPath += Codec.urlEncode(currentSong.tags[3]);
									}
									sOption = xPath + "&raw=2"
										+ TTPod.buildQueryString();
								}
								break;
							case 3:
								sOption = baseUrl;
								break;
							case 4:
								sOption = Codec.decode(new int[]{-105, -118, -119, -116, -63, -53, -54, -124, -120, -122, -116, -111,
										-59, -130, -131, -128, -128, -118, -65, -119, -132, -131, -70, -87, -127, -140,
										-138, -137, -90, -129, -139, -137, -134, -144, -151});
								break;
							default:
								break;
						}

						openUrl(sOption);

						return;
					}
				}
			}
		} else{
			// Pointer events (types 3 to 5) come from the widget under the pointer.
			if(e.getSource() instanceof Page || e.getType() > 2){
				// Page events and pointer events (types 3 to 5) both go to handleKey(). An event
				// from a widget is routed with the widget's parent page.
				handleKey(e.getSource() instanceof Page ? (Page)e.getSource() : ((Widget)e.getSource()).getParentScreen(), e);
				return;
			}
			if(e.getSource() instanceof Menu){
				// The menu names "EXIT" and "RETN" are compared by reference, which relies on
				// their being the same interned literals.
				if(((Menu)e.getSource()).getName() == "EXIT"){
					onCommand(new Event(Menus.items[8]));
					return;
				}
				// Going back from the page that is itself the start page resets the start to the
				// main page, so RETN never returns to where it came from.
				if(((Menu)e.getSource()).getName() == "RETN"){
					if(currentScreen != null
						&& indexOfScreen(currentScreen.getName()) == AppSettings.startScreen){
						AppSettings.startScreen = indexOfScreen(screenNames[0]);
					}
					int playOrder = AppSettings.startScreen;
					showScreen(playOrder, true);
					return;
				}
			} else if(e.getSource() == messageBox && e.getType() == -1){
				// The dialog's name picks the meaning of its result: for SCAN, 2 cancels the scan
				// and reloads the library; for EXIT, 1 exits; for ABOUT, 3 shows the credits
				// screen.
				if(messageBox.getName() == "SCAN"){
					if(messageBox.getResult() == 2){
						scanCancelled = true;
						finishScan();
						return;
					}
				} else if(messageBox.getName() == "EXIT"){
					if(messageBox.getResult() == 1){
						TTPod.getInstance().exit();
						return;
					}
				} else if(messageBox.getName() == "ABOUT"){
					if(messageBox.getResult() == 3){
						Screen.getInstance().show(new CreditsScreen());
						return;
					}
				} else{
					// Any other name is the address stored by openUrl(). An answer of 1 opens a
					// fixed address instead, and any other answer opens the stored one through the
					// platform.
					if(messageBox.getName() != "SCANCONFIRM"){
						String targetURL;
						if(messageBox.getResult() == 1){
							targetURL = "http://ads.player.example:8011/gg/go.php?ad_id=1003&client=1";
						} else{
							targetURL = messageBox.getName();
						}
						try{
							TTPod.getInstance().platformRequest(targetURL);
							return;
						} catch(Exception ex){
							ErrorDialog.show(ex.getMessage(), targetURL);
							return;
						}
					}
					// For SCANCONFIRM, an answer of 2 closes the dialog while the box is not done
					// and makes it cancelable again, and an answer of 1 starts a full library
					// scan.
					if(messageBox.getResult() == 2 && !messageBox.isDone() && currentScreen != null){
						currentScreen.closeDialog(AppSettings.pageAnimation);
						messageBox.setCancelable(true);
						return;
					}
					if(messageBox.getResult() == 1){
						scanLibrary(false);
						return;
					}
				}
			}
		}
	}
	/**
	 * 打开网址, 第一次先显示提示
	 * 
	 * @param url    网址, 为null时不处理
	 */
	public final void openUrl(String url){
		// The address is passed to showMessage() as the dialog's name, which is how the
		// message-box branch of onCommand() gets it back.
		if(url != null){
			// Bit value 8 of flags records that the first-time prompt was shown. Later calls
			// open the address directly, and the prompt's answer arrives in onCommand().
			if((AppSettings.flags & 8) == 0){
				showMessage(url, LanguageStrings.labels[62],
					"强烈推荐使用免费UCWEB浏览器，突破大文件限制，更快更方便的下载。是否立即安装？",
					null,
					3, true,
					AppSettings.pageAnimation);
				AppSettings.flags |= 8;
				return;
			}
			try{
				TTPod.getInstance().platformRequest(url);
			} catch(Exception ex){
				ErrorDialog.show(ex.getMessage(), url);
			}
		}
	}
	/**
	 * 设置播放模式
	 *   
	 * @param mode 播放模式, 3为随机
	 */
	public final void setPlayMode(int mode){
		// The previously checked mode item is unchecked first, and whichever mode is current at
		// the end is checked, so the menu shows one checked mode.
		Menu playModes = Menus.items[2].getMenu();
		Widget modeItem;
		if(playModes != null && (modeItem = playModes.get(AppSettings.playMode)) != null){
			modeItem.setSelected(false);
		}
		// Without a playlist the stored mode does not change, and the old item is checked again at
		// the end.
		if(currentPlaylist != null){
			int curPlayMode;
			// Modes wrap modulo 4 so the play icon can step with mode + 1. Mode 0 stops after the
			// last song, 1 loops the list, 2 repeats one song and 3 shuffles.
			// An empty list gets no shuffle order.
			if((curPlayMode = mode % 4) == 3 && currentPlaylist.size() > 0){
				// The array is reused when its length already fits the list, refilled in order
				// (for three songs {_, 0, 1, 2}) and then shuffled.
				if(shuffleOrder == null || shuffleOrder.length != currentPlaylist.size() + 1){
					shuffleOrder = new int[currentPlaylist.size() + 1];
				}
				for(int i = 1; i < shuffleOrder.length; i++){
					shuffleOrder[i] = i - 1;
				}
				reshuffle();
			}
			// The stored mode is the value reduced modulo 4, so a tap on the play icon that passes
			// 4 comes back as mode 0.
			AppSettings.playMode = curPlayMode;
			if(playIcon != null){
				playIcon.setIndex(curPlayMode);
				playIcon.repaint();
			}
			updateNextMedia();
			if(nextMediaWidget != null){
				nextMediaWidget.repaint();
			}
		}
		Widget currentItem;
		if(playModes != null
			&& (currentItem = playModes.get(AppSettings.playMode)) != null){
			currentItem.setSelected(true);
		}
	}
	/**
	 * 打乱随机播放顺序
	 */
	private void reshuffle(){
		// Under the lock, each slot from 1 to n is swapped with a random slot from 1 to n. The
		// current song is then moved to slot 1 and the cursor set to 1. For {_, 2, 0, 3, 1} with
		// song 3 current, slots 1 and 3 swap to give {_, 3, 0, 2, 1}.
		synchronized(playerLock){
			shuffleOrder[0] = 0;
			Random r = new Random(System.currentTimeMillis());
			for(int i = 1; i < shuffleOrder.length; i++){
				int temp = shuffleOrder[i];
				int seed = r.nextInt(shuffleOrder.length - 1) + 1;
				shuffleOrder[i] = shuffleOrder[seed];
				shuffleOrder[seed] = temp;
			}
			int currentIndex;
			// Putting the current song in slot 1 means a new round starts from the song that is
			// already playing, so next() can begin at slot 2.
			if((currentIndex = currentPlaylist.getIndex()) != shuffleOrder[1]){
				// 把当前歌曲放到随机顺序的第一位
				for(int i = 1; i < shuffleOrder.length; i++){
					if(shuffleOrder[i] == currentIndex){
						int temp = shuffleOrder[1];
						shuffleOrder[1] = shuffleOrder[i];
						shuffleOrder[i] = temp;
						break;
					}
				}
			}
			shuffleOrder[0] = 1;
		}
	}
	/**
	 * 界面名称的序号
	 *  
	 *  @param name 界面名称
	 * @return 序号, 找不到时为界面的数量
	 */
	private static int indexOfScreen(String name){
		// Returns screenNames.length, which is 4, when the name is not among the fixed names, and
		// handleKey() gives such pages their own left/right handling.
		int i = 0;
		while(i < screenNames.length){
			if(screenNames[i].equals(name)){
				break;
			}
			i++;
		}
		return i;
	}
	/**
	 * 处理按键事件
	 *    
	 * @param screen 当前的界面
	 * @param event  事件
	 */
	private void handleKey(Page screen, Event event){
		// Event types: 0 press, 1 release, 2 repeat while held, and 3 to 5 pointer. The comments
		// here call -203 and -204 the left and right keys and -36 and -37 the volume keys. The
		// configured keys in AppSettings.keyCodes are compared on their low 16 bits.
		boolean handled = false;
		int keyCode = event.getKeyCode();
		int screenIndex = indexOfScreen(screen.getName());
		switch(event.getType()){
			// A left or right press is marked handled when another in-cycle page exists in that
			// direction, so its release can switch page instead of acting as previous or next.
			case 0:
				// 按下: 左右键可切换界面时不再处理
				if((keyCode == -203
					&& findScreenIndex(AppSettings.startScreen + 1, true, false) != AppSettings.startScreen)
					|| (keyCode == -204
						&& findScreenIndex(AppSettings.startScreen - 1, false, false) != AppSettings.startScreen)){
					handled = true;
				}
				// Per page: the main page presses the stop and play buttons, the list and lyric
				// pages pass their keys on to their widgets, and a focused equalizer takes the key
				// for itself.
				switch(screenIndex){
					case 0:
						if(keyCode == -8){
							pressButton(stopButton, -1, true);
							break;
						}
						if(keyCode == -205){
							pressButton(playPauseButton, -1, true);
						}
						break;
					case 1:
						if(playListWidget != null
							&& (keyCode == -8
							|| keyCode == -201
							|| keyCode == -202
							|| keyCode == -205
							|| (keyCode == -203 || keyCode == -204)
								&& !handled)){
							playListWidget.keyPressed(keyCode);
							return;
						}
						break;
					case 2:
						if(keyCode == -205){
							pressButton(playPauseButton, -1, true);
							break;
						}
						if(keyCode != -8 && keyCode != -201 && keyCode != -202
							|| lyricWidget == null){
							break;
						}
						lyricWidget.onActionKey(keyCode);
						return;
					case 3:
						if(currentScreen != null
							&& equalizerWidget != null
							&& equalizerWidget == currentScreen.getFocused()){
							keyConsumed = true;
							return;
						}
						break;
					default:
						break;
				}
				// Unhandled presses show the pressed look of the button bound to the key. Code
				// 65513 is treated like the configured play key here.
				if(!handled){
					if(keyCode == -204 && screenIndex == 0){
						pressButton(nextButton, 0, true);
					} else if(keyCode == -203 && screenIndex == 0){
						pressButton(prevButton, 0, true);
					}
					if((keyCode &= 0xFFFF) != AppSettings.keyCodes[0]
						&& keyCode != 65513){
						if(keyCode == AppSettings.keyCodes[1]){
							pressButton(stopButton, -1, true);
						} else if(keyCode == AppSettings.keyCodes[2]){
							pressButton(nextButton, 0, true);
						} else if(keyCode == AppSettings.keyCodes[3]){
							pressButton(prevButton, 0, true);
						}
					} else{
						pressButton(playPauseButton, -1, true);
					}
				}
				// Every press ends handled and clears keyConsumed, so the following repeat and
				// release events start with a fresh flag.
				handled = true;
				keyConsumed = false;
				break;
			// On release, left and right switch page unless a repeat already used the key.
			// showScreen() returns false when nothing changed, and the key then falls through to
			// the page handling below.
			case 1:
				// 松开: 左右键切换界面
				if(!keyConsumed
					&& currentScreen != null
					&& currentScreen.isInCycle()
					&& ((keyCode == -203
						&& showScreen(AppSettings.startScreen - 1, false))
						|| (keyCode == -204
							&& showScreen(AppSettings.startScreen + 1, false)))){
					return;
				}
				// On the main page, the volume keys step the volume on release only if holding
				// them did not already step it.
				switch(screenIndex){
					case 0:
						if(keyCode == -205){
							pressButton(playPauseButton, -1, false);
							togglePlay();
							break;
						}
						if(keyCode == -201){
							if(!keyConsumed){
								setVolume(AppSettings.defaultVolume + AppSettings.volumeStep);
							}
							break;
						}
						if(keyCode == -202){
							if(!keyConsumed){
								setVolume(AppSettings.defaultVolume - AppSettings.volumeStep);
							}
							break;
						}
						if(keyCode == -8){
							pressButton(stopButton, -1, false);
							stopWithFade();
						}
						break;
					case 1:
						if(currentScreen != null
							&& playListWidget != null){
							if(keyCode == -205){
								playListWidget.keyReleased(keyCode);
								return;
							}
							if(keyCode == Canvas.KEY_STAR){
								playListWidget.pageUp();
								return;
							}
							if(keyCode == Canvas.KEY_POUND){
								playListWidget.pageDown();
								return;
							}
						}
						break;
					case 2:
						if(keyCode == -205){
							pressButton(playPauseButton, -1, false);
							togglePlay();
							break;
						}
						if(currentScreen != null
							&& lyricWidget != null
							&& keyCode == Canvas.KEY_POUND){
							lyricWidget.onHashKey(keyCode);
						}
						break;
					case 3:
						if(currentScreen != null
							&& equalizerWidget != null){
							if(keyCode == -205){
								equalizerWidget.onCommand(new Event(Menus.items[80]));
								equalizerWidget.repaint();
								break;
							}
							if(currentScreen.getFocused() == equalizerWidget){
								keyConsumed = true;
								return;
							}
						}
						break;
					default:
						break;
				}
				// On pages outside the fixed four, left and right are passed to the page as -201
				// and -202 and count as used.
				if(!keyConsumed && screenIndex == 4 && currentScreen != null){
					if(keyCode == -203){
						currentScreen.keyReleased(-201);
						keyConsumed = true;
					} else if(keyCode == -204){
						currentScreen.keyReleased(-202);
						keyConsumed = true;
					}
				}
				// The previous and next buttons are drawn released, and the track changes only if
				// the key was not used for seeking or page switching.
				if(keyCode == -204 && nextButton != null){
					pressButton(nextButton, 0, false);
					if(!keyConsumed){
						next();
					}
				} else if(keyCode == -203 && prevButton != null){
					pressButton(prevButton, 0, false);
					if(!keyConsumed){
						previous();
					}
				}
				if(!keyConsumed){
					if(keyCode == -36){
						// 音量加
						setVolume(AppSettings.defaultVolume + AppSettings.volumeStep);
						keyConsumed = true;
					} else if(keyCode == -37){
						// 音量减
						setVolume(AppSettings.defaultVolume - AppSettings.volumeStep);
						keyConsumed = true;
					}
				}
				if(keyCode == -23){
					pressButton(playPauseButton, -1, false);
					if(!keyConsumed){
						togglePlay();
						keyConsumed = true;
					}
				}
				// The configured keys only get their released look here. Their actions run in the
				// generic dispatch at the end of the method.
				if((keyCode &= 0xFFFF) == AppSettings.keyCodes[0]){
					pressButton(playPauseButton, -1, false);
				} else if(keyCode == AppSettings.keyCodes[1]){
					pressButton(stopButton, -1, false);
				} else if(keyCode == AppSettings.keyCodes[2]){
					pressButton(nextButton, 0, false);
				} else if(keyCode == AppSettings.keyCodes[3]){
					pressButton(prevButton, 0, false);
				}
				// A hold-seek only moved mediaTime, and the final position is applied once here
				// when the key comes up.
				if(seeking){
					seekTo(mediaTime);
					seeking = false;
				}
				keyHeld = false;
				if(keyConsumed){
					handled = true;
				}
				break;
			// On the main page, holding a volume key keeps stepping the volume, and holding left
			// or right seeks with a growing step. The first repeat shows the button in state 1.
			case 2:
				// 按住
				switch(screenIndex){
					case 0:
						if(keyCode == -201){
							setVolume(AppSettings.defaultVolume + AppSettings.volumeStep);
							keyConsumed = true;
							break;
						}
						if(keyCode == -202){
							setVolume(AppSettings.defaultVolume - AppSettings.volumeStep);
							keyConsumed = true;
							break;
						}
						// Once a repeat has stepped the volume (keyConsumed without seeking), the
						// same hold does not turn into a seek.
						if(!seeking && keyConsumed){
							break;
						}
						if(keyCode == -204){
							if(!keyHeld){
								pressButton(nextButton, 1, true);
								keyHeld = true;
							}
							seeking = true;
							keyConsumed = true;
							seekStep(true);
							return;
						}
						if(keyCode == -203){
							if(!keyHeld){
								pressButton(prevButton, 1, true);
								keyHeld = true;
							}
							seeking = true;
							keyConsumed = true;
							seekStep(false);
							return;
						}
						break;
					case 1:
						if(playListWidget != null
							&& (keyCode == -203
							|| keyCode == -204
							|| keyCode == -201
							|| keyCode == -202)){
							playListWidget.keyRepeated(keyCode);
							keyConsumed = true;
							return;
						}
						break;
					case 3:
						if(currentScreen != null
							&& equalizerWidget != null
							&& currentScreen.getFocused() == equalizerWidget){
							keyConsumed = true;
							return;
						}
						break;
					default:
						break;
				}
				// Holding a side volume key skips a track: -36 goes back and -37 goes forward.
				if(!keyConsumed){
					if(keyCode == -36){
						pressButton(prevButton, 0, false);
						previous();
						keyConsumed = true;
					} else if(keyCode == -37){
						pressButton(nextButton, 0, false);
						next();
						keyConsumed = true;
					}
				}
				// The first repeat of the configured next and previous keys only shows state 1.
				// Later repeats reach the dispatch below as held keys.
				if(!keyHeld){
					if(keyCode == AppSettings.keyCodes[2]){
						pressButton(nextButton, 1, true);
						keyHeld = true;
						handled = true;
					} else if(keyCode == AppSettings.keyCodes[3]){
						pressButton(prevButton, 1, true);
						keyHeld = true;
						handled = true;
					}
				}
				// Held keys get bit 0x10000 so the dispatch can tell a held key, which seeks, from
				// a tap, which skips. If the configured next key is 53, its held form is 0x10035,
				// which matches keyCodes[2] | 0x10000.
				keyCode &= 0xFFFF;
				if(keyConsumed && !seeking && !keyHeld){
					handled = true;
					break;
				}
				// 按住的按键加上标志
				keyCode |= 0x10000;
				break;
			case 3:
			case 4:
			case 5:
				handlePointer(event);
				return;
			default:
				break;
		}
		// Dispatch for the configured shortcut keys. keyConsumed is set on entry and cleared again
		// at the end only when no key matched.
		if(!handled){
			int key = keyCode;
			keyConsumed = true;
			if(key == AppSettings.keyCodes[0]){
				togglePlay();
				return;
			}
			if(key == AppSettings.keyCodes[1]){
				stopWithFade();
				return;
			}
			if(key == AppSettings.keyCodes[2]){
				next();
				return;
			}
			if(key == AppSettings.keyCodes[3]){
				previous();
				return;
			}
			if(key == (AppSettings.keyCodes[2] | 0x10000)){
				seeking = true;
				seekStep(true);
				return;
			}
			if(key == (AppSettings.keyCodes[3] | 0x10000)){
				seeking = true;
				seekStep(false);
				return;
			}
			// The mode key fires the menu item for the next mode, so the mode moves from 3 back to
			// 0 and the menu check follows.
			if(key == AppSettings.keyCodes[4]){
				onCommand(new Event(Menus.items[2].getMenu()
						.get((AppSettings.playMode + 1) % 4)));
				return;
			}
			if(key == AppSettings.keyCodes[5]){
				onCommand(new Event(Menus.items[33]));
				return;
			}
			if(key == AppSettings.keyCodes[6]){
				onCommand(new Event(Menus.items[34]));
				return;
			}
			if(key == AppSettings.keyCodes[7]){
				toggleSleepTimer();
				keyHeld = false;
				return;
			}
			if(key == AppSettings.keyCodes[8]){
				onCommand(new Event(Menus.items[36]));
				keyHeld = false;
				return;
			}
			if(key == AppSettings.keyCodes[9]){
				showScreen(screenNames[0]);
				return;
			}
			if(key == AppSettings.keyCodes[10]){
				onCommand(new Event(Menus.items[12]));
				return;
			}
			if(key == AppSettings.keyCodes[11]){
				showScreen(screenNames[2]);
				return;
			}
			// keyCodes[12] matches nothing here, so that key takes no action and still counts as
			// used.
			if(key != AppSettings.keyCodes[12]){
				if(key == AppSettings.keyCodes[13]){
					setVolume(AppSettings.defaultVolume + AppSettings.volumeStep);
					keyHeld = true;
					if((key >> 8) != 0){
						return;
					}
				} else if(key == AppSettings.keyCodes[14]){
					setVolume(AppSettings.defaultVolume - AppSettings.volumeStep);
					if((key >> 8) != 0){
						keyHeld = true;
						return;
					}
				} else{
					if(key == AppSettings.keyCodes[15]){
						AppSettings.showRemaining = !AppSettings.showRemaining;
						Menus.items[35].setSelected(AppSettings.showRemaining);
						return;
					}
					if(key == AppSettings.keyCodes[16]){
						AppSettings.lightAlwaysOn = !AppSettings.lightAlwaysOn;
						Menus.items[37].setSelected(AppSettings.lightAlwaysOn);
						onCommand(new Event(Menus.items[37]));
						return;
					}
					if(key == AppSettings.keyCodes[17]){
						onCommand(new Event(Menus.items[39]));
						return;
					}
					if(key == AppSettings.keyCodes[18]){
						setMuted(!muted);
						return;
					}
					keyConsumed = false;
				}
			}
		}
	}
	/**
	 * 处理触摸事件
	 *  
	 * @param event 事件
	 */
	public final void handlePointer(Event event){
		// Pointer input ends any key hold or key use, so a key event after a tap starts clean.
		keyHeld = false;
		keyConsumed = false;
		Widget target = (Widget)event.getSource();
		switch(event.getType()){
			// A press on a button only shows it pressed, and the action runs on release inside the
			// button. A press on a seek bar starts a drag and cancels swipe tracking.
			case 3:
				// 按下
				touchStartPoint = event.getPoint();
				if(target instanceof ButtonItem){
					ButtonItem triggerButton = (ButtonItem)target;
					triggerButton.setActive(true);
					triggerButton.repaint();
					return;
				}
				if(target instanceof SeekBar){
					touchStartPoint = null;
					if(target == progressBar){
						seeking = true;
						// The bar position in seconds becomes a position in milliseconds and then
						// in microseconds: 95 gives 95000 ms and 95,000,000 us. The seek is
						// applied when the pointer is lifted.
						AppSettings.playPosition = progressBar.getPosition() * 1000;
						mediaTime = AppSettings.playPosition * 1000L;
						return;
					}
					if(target == volumeBar){
						setVolume(volumeBar.getPosition());
						return;
					}
				}
				break;
			case 4:{
				// 松开: 横向滑动切换界面, 否则点击部件
				int[] pt = event.getPoint();
				if(target == progressBar){
					if(seeking){
						seeking = false;
						seekTo(mediaTime);
						return;
					}
					break;
				}
				int[] spt = touchStartPoint;
				// A swipe must be mostly horizontal and longer than 40 px. The integer division
				// |dy / dx| < 1 means |dy| < |dx|. From (10,100) to (70,120), dx is 60 and 20 / 60
				// is 0, so the move goes back a page, as a rightward swipe does.
				int dx;
				boolean switched = spt != null
					&& (dx = pt[0] - spt[0]) != 0
					&& Math.abs((pt[1] - spt[1]) / dx) < 1
					&& Math.abs(dx) > 40
					? (dx > 0 ? showScreen(AppSettings.startScreen - 1, false) : showScreen(AppSettings.startScreen + 1, false))
					: false;
				if(!switched){
					// The point is relative to the target, so a release outside its bounds acts as
					// a cancel.
					if(pt[0] >= 0 && pt[0] <= target.getWidth()
						&& pt[1] >= 0 && pt[1] <= target.getHeight()){
						// The side panels act like a release of the right or left key, which skips
						// a track on the main page.
						if("NextPanel".equals(target.getName())){
							handleKey(currentScreen, new Event(currentScreen, -204, 1));
						} else if("PrevPanel".equals(target.getName())){
							handleKey(currentScreen, new Event(currentScreen, -203, 1));
						} else if(!showScreen(target.getName())){
							if(target instanceof ButtonItem){
								ButtonItem button = (ButtonItem)target;
								button.setActive(false);
								button.repaint();
								if(button == playPauseButton){
									togglePlay();
								} else if(button == stopButton){
									stopWithFade();
								} else if(button == nextButton){
									next();
								} else if(button == prevButton){
									previous();
								}
								touchStartPoint = null;
							} else if(target instanceof IndexedTextItem){
								if(target == alarmIcon){
									AppSettings.alarmEnabled = !AppSettings.alarmEnabled;
									alarmIcon.setIndex(AppSettings.alarmEnabled ? 1 : 0);
									alarmIcon.repaint();
								} else if(target == playIcon){
									setPlayMode(AppSettings.playMode + 1);
								} else if(target == lightIcon){
									AppSettings.lightAlwaysOn = !AppSettings.lightAlwaysOn;
									Menus.items[37].setSelected(AppSettings.lightAlwaysOn);
									onCommand(new Event(Menus.items[37]));
								} else if(target == sleepIcon){
									onCommand(new Event(Menus.items[38]));
								} else if(target == volumeIcon){
									setMuted(!muted);
								}
							} else if(target instanceof AnimatedTextItem){
								if(target == lapseWidget){
									AppSettings.showRemaining = !AppSettings.showRemaining;
									Menus.items[35].setSelected(AppSettings.showRemaining);
								}
							} else if(target instanceof Analyzer && target == analyzerWidget){
								AppSettings.showAnalyzer = !AppSettings.showAnalyzer;
								Menus.items[98].setSelected(AppSettings.showAnalyzer);
								analyzerWidget.setVisible(AppSettings.showAnalyzer);
								analyzerWidget.repaint();
							}
						}
					} else if(playListWidget != null){
						// A release outside the target cancels any touch in progress on the list.
						playListWidget.cancelTouch();
					}
					touchStartPoint = null;
					return;
				}
				break;
			}
			case 5:{
				// 拖动
				int[] pt = event.getPoint();
				if(target == volumeBar){
					setVolume(volumeBar.getPosition());
					return;
				}
				if(target == progressBar){
					seeking = true;
					AppSettings.playPosition = progressBar.getPosition() * 1000;
					mediaTime = AppSettings.playPosition * 1000L;
					if(lapseWidget != null){
						lapseWidget.repaint();
						return;
					}
					break;
				}
				// 移出按钮时取消按下状态
				ButtonItem button;
				// Dragging out of a pressed button only clears its pressed look. Nothing fires,
				// because the release then lands outside the button.
				if(pt[0] >= 0 && pt[0] <= target.getWidth()
					&& pt[1] >= 0 && pt[1] <= target.getHeight()
					|| !(target instanceof ButtonItem)
					|| !(button = (ButtonItem)target).isActive()){
					break;
				}
				button.setActive(false);
				button.repaint();
				break;
			}
			default:
				break;
		}
	}
	/**
	 * 设置/取消睡眠时间
	 */
	private void toggleSleepTimer(){
		// Turning the timer on opens a numeric box prefilled with the current minutes, and
		// commandAction() reads the answer. Turning it off takes effect at once.
		if(!sleepTimerActive){
			Displayable setTime;
			(setTime = new TextBox(LanguageStrings.labels[100] + '('
				+ LanguageStrings.labels[120] + ')',
				String.valueOf(AppSettings.sleepSeconds / 60),
				3, TextField.NUMERIC)).addCommand(new Command(
					LanguageStrings.labels[1],
					Command.OK, 0));
			setTime.addCommand(new Command(
					LanguageStrings.labels[3],
					Command.CANCEL, 1));
			setTime.setCommandListener(this);
			Screen.getInstance().show(setTime);
			return;
		}
		sleepTimerActive = false;
		if(sleepIcon != null){
			sleepIcon.setIndex(0);
			sleepIcon.repaint();
		}
		Menus.items[38].setSelected(false);
		showHint(LanguageStrings.labels[129] + LanguageStrings.labels[127]);
	}
	/**
	 * Any command returns to the previous display and sets the menu check from the timer state, so
	 * Cancel or a bad entry leaves it unchecked when the timer was off.
	 */
	public final void commandAction(Command c, Displayable d){
		if(d instanceof TextBox){
			if(c.getCommandType() == Command.OK){
				try{
					// The box takes up to 3 digits of minutes. sleepSeconds keeps seconds and
					// sleepMillis milliseconds, so 30 becomes 1800 and 1,800,000. An empty or
					// non-numeric entry throws and leaves the timer off.
					AppSettings.sleepSeconds = Integer.parseInt(((TextBox)d).getString()) * 60;
					sleepMillis = AppSettings.sleepSeconds * 1000;
					sleepTimerActive = true;
					if(sleepIcon != null){
						sleepIcon.setIndex(1);
					}
					showHint(LanguageStrings.labels[129] + LanguageStrings.labels[126]);
				} catch(Exception ex){
				}
			}
		}
		Menus.items[38].setSelected(sleepTimerActive);
		Screen.getInstance().back();
	}
	/**
	 * 播放器事件
	 */
	public final void playerUpdate(final Player player,
		String event, Object eventData){
		// The index is read before any handling, because the CLOSED branch may move the list to
		// the next song. The list marks are meant for the song that just changed state.
		int playlistIndex = -1;
		if(currentPlaylist != null){
			playlistIndex = currentPlaylist.getIndex();
		}
		// While playErrorCount is non-zero (device lost or recovery running), end and close
		// events are ignored, so nothing advances or restarts.
		if((PlayerListener.END_OF_MEDIA.equals(event)
			|| PlayerListener.CLOSED.equals(event))
			&& playErrorCount == 0){
			// The name the file had is kept before renaming back, since the call replaces
			// renameInfo.
			if(PlayerListener.CLOSED.equals(event) && renameInfo != null){
				String originalName = renameInfo[0];
				// 改回原来的文件名
				renameInfo = new FileHandler()
					.rename(renameInfo[1], renameInfo[0]);
				// If renaming back did not give the file its old name, the pair is appended to
				// Rename.dat. Otherwise the record of the temporary name is deleted.
				if(!originalName.equals(renameInfo[1])){
					FileHandler.writeTextFile(AppSettings.rootPath + "data/"
						+ "Rename.dat",
						renameInfo[1] + '|' + originalName,
						true);
				} else{
					renameInfo = null;
					FileHandler.deleteFile(AppSettings.rootPath + "data/"
						+ "_TTPOD_TEMP_OUTPUT");
				}
			}
			if(stopButton != null){
				stopButton.setEnabled(false);
				stopButton.repaint();
			}
			if(playPauseButton != null){
				playPauseButton.setState(0);
				playPauseButton.setEnabled(true);
				playPauseButton.repaint();
			}
			if(progressBar != null){
				progressBar.setPosition(0);
				progressBar.repaint();
			}
			if(lapseWidget != null){
				if(AppSettings.showRemaining && currentSong != null){
					lapseWidget.setText(Codec.formatTime(currentSong.duration));
				} else{
					lapseWidget.setText(Codec.formatTime(0));
				}
				lapseWidget.repaint();
			}
			if(playListWidget != null){
				playListWidget.setPlayState(playlistIndex, Player.CLOSED);
			}
			// At the end of a song, mode 2 rewinds and restarts the same player. Other modes call
			// next(), which closes the player, and the resulting CLOSED event comes back here to
			// start the chosen song.
			if(PlayerListener.END_OF_MEDIA.equals(event)){
				if(AppSettings.playMode == 2){
					try{
						seekTo(0L);
						player.start();
					} catch(Exception err){
					}
				} else{
					next();
				}
			} else if(currentPlaylist != null
				&& currentPlaylist.getNext() >= 0
				&& currentPlaylist.getNext() <= currentPlaylist.size()){
				// 关闭后播放下一首
				currentPlaylist.setIndex(currentPlaylist.getNext());
				currentPlaylist.setNext(-1);
				play();
			}
		}
		if(PlayerListener.STARTED.equals(event)){
			// Sets the baseline for readMediaTime() to now minus the current position: a resume at
			// 30,000,000 us sets it 30,000 ms before now.
			startTimeMillis = System.currentTimeMillis() - mediaTime / 1000;
			if(playPauseButton != null){
				playPauseButton.setState(1);
				playPauseButton.repaint();
			}
			if(stopButton != null){
				stopButton.setEnabled(true);
				stopButton.repaint();
			}
			if(playListWidget != null){
				playListWidget.setPlayState(playlistIndex, Player.STARTED);
			}
			// wasPlaying records whether the device-available recovery below should start playback
			// again.
			AppSettings.wasPlaying = 1;
			Menus.items[15].setText(LanguageStrings.labels[22]
				+ ' ' + KeyChooserItem.keyName(AppSettings.keyCodes[0], false));
		} else if(PlayerListener.STOPPED.equals(event)){
			if(playPauseButton != null){
				playPauseButton.setState(0);
				playPauseButton.repaint();
			}
			if(playListWidget != null){
				playListWidget.setPlayState(playlistIndex, Player.PREFETCHED);
			}
			Menus.items[15].setText(LanguageStrings.labels[21]
				+ ' ' + KeyChooserItem.keyName(AppSettings.keyCodes[0], false));
			AppSettings.wasPlaying = 0;
		} else if(PlayerListener.DEVICE_UNAVAILABLE.equals(event)){
			playErrorCount = 1;
		} else if(PlayerListener.DEVICE_AVAILABLE.equals(event)){
			try{
				Thread.sleep(50);
			} catch(Exception oops){
			}
			// Recovery runs only after a DEVICE_UNAVAILABLE event. It prefetches again, seeks back
			// to mediaTime and restarts with a fade-in if playback was running.
			if(playErrorCount != 0){
				// 设备恢复后重新开始播放
				try{
					this.player.prefetch();
					playErrorCount++;
					seekTo(mediaTime);
					playErrorCount++;
					if(AppSettings.wasPlaying > 0){
						if(AppSettings.fadeSound){
							fadeDirection = 1;
							initFade();
							if(volumeControl != null){
								volumeControl.setLevel(0);
							}
						}
						this.player.start();
					}
					playErrorCount = 0;
				} catch(Exception error){
					if(playErrorCount > 1){
						ErrorDialog.show(error.getMessage(), false);
						// The position is saved because stopPlayback() sets it to zero. It is then
						// kept as a restored song, so the next play resumes from there.
						long currentMediaTime = mediaTime;
						stopPlayback();
						mediaTime = currentMediaTime;
						AppSettings.playPosition = (int)(mediaTime / 1000);
						songRestored = true;
						updateProgress();
					}
					ErrorDialog.show("ERROR? " + playErrorCount
						+ "/" + error + error.getMessage(), false);
					// Cleared once the recovery has ended, so the end and close handling above runs
					// again for the next, previous and following songs.
					playErrorCount = 0;
				}
			}
		}
	}
	/**
	 * 设置按钮的显示状态
	 * 
	 * @param btn    按钮
	 * @param status 状态, 小于0时不变
	 * @param active 是否按下
	 */
	private static void pressButton(
		ButtonItem btn, int status, boolean active){
		// Missing or disabled buttons are ignored. A status below zero keeps the button's current
		// state and changes only its pressed look.
		if(btn != null && btn.isEnabled()){
			if(status >= 0){
				btn.setState(status);
			}
			btn.setActive(active);
			btn.repaint();
		}
	}
	/**
	 * 播放/暂停
	 */
	private void togglePlay(){
		// A STARTED player is paused, either at once or through a fade-out that pauses when it
		// ends. A PREFETCHED player resumes from mediaTime, with a fade-in when enabled. Without a
		// player, play() opens the current song. Other states do nothing.
		if(player != null){
			synchronized(playerLock){
				if(player.getState() == Player.STARTED){
					mediaTime = readMediaTime();
					if(AppSettings.fadeSound){
						fadeDirection = -1;
						initFade();
					} else{
						pause();
					}
				} else if(player.getState() == Player.PREFETCHED){
					try{
						player.prefetch();
						seekTo(mediaTime);
						if(AppSettings.fadeSound){
							fadeDirection = 1;
							initFade();
						}
						player.start();
					} catch(Exception e2){
						ErrorDialog.show(e2.getMessage(), false);
					}
				}
			}
			return;
		}
		play();
	}
	/**
	 * 暂停播放
	 */
	private void pause(){
		// stop() leaves the player PREFETCHED, and the position saved just before is where
		// togglePlay() resumes.
		if(player != null){
			synchronized(playerLock){
				if(player.getState() == Player.STARTED){
					mediaTime = readMediaTime();
					try{
						player.stop();
					} catch(Exception e2){
						ErrorDialog.show(e2.getMessage(), false);
					}
				}
			}
		}
	}
	/**
	 * 播放当前列表的歌曲
	 */
	public final void play(){
		// Steps in order: take the current song, align the shuffle cursor, close any old player,
		// read tags, rename the file for compatibility if needed, open and prefetch a new player,
		// fill in metadata and duration, set the volume or fade, seek to a restored position,
		// start, and record history. Then the page and cover are updated.
		try{
			synchronized(playerLock){
				if(currentPlaylist != null){
					currentSong = currentPlaylist.getCurrent();
					int o;
					// A song picked outside the shuffle order, for example from the list, is moved
					// to slot 1 and the cursor reset, so the following songs come from the rest of
					// the order.
					if(AppSettings.playMode == 3
						&& shuffleOrder != null
						&& (o = currentPlaylist.getIndex()) != shuffleOrder[shuffleOrder[0]]){
						// 把当前歌曲放到随机顺序的第一位
						for(int i = 1; i < shuffleOrder.length; i++){
							if(shuffleOrder[i] == o){
								int temp = shuffleOrder[1];
								shuffleOrder[1] = shuffleOrder[i];
								shuffleOrder[i] = temp;
								break;
							}
						}
						shuffleOrder[0] = 1;
					}
				}
				// The old player is torn down here directly rather than through closePlayer().
				// Errors are ignored so that opening the new song goes on.
				if(player != null
					&& player.getState() != Player.CLOSED
					&& player.getState() != Player.UNREALIZED){
					try{
						player.stop();
						player.deallocate();
						player.close();
					} catch(Exception err){
					}
				}
				player = null;
				// 读取标签
				if(!currentSong.tagsLoaded
					&& AppSettings.readTags){
					// Tags are read into a fresh object that shares only the locator. A title
					// replaces the stored one only when non-empty and different, while artist,
					// album and genre replace it whenever non-null and different. Stream data and
					// any embedded cover are copied either way.
					SongInfo newInfo,toSave;
					(newInfo = new SongInfo()).tags[0] = (toSave = currentSong).tags[0];
					boolean needUpdate = false;
					if(TagReader.read(newInfo,
						AppSettings.preferId3v1,
						AppSettings.showCover && AppSettings.readEmbeddedCover)){
						if(newInfo.tags[2] != null
							&& newInfo.tags[2].trim().length() > 0
							&& !newInfo.tags[2].equals(toSave.tags[2])){
							toSave.tags[2] = newInfo.tags[2];
							needUpdate = true;
						}
						if(newInfo.tags[3] != null
							&& !newInfo.tags[3].equals(toSave.tags[3])){
							toSave.tags[3] = newInfo.tags[3];
							needUpdate = true;
						}
						if(newInfo.tags[4] != null
							&& !newInfo.tags[4].equals(toSave.tags[4])){
							toSave.tags[4] = newInfo.tags[4];
							needUpdate = true;
						}
						if(newInfo.tags[5] != null
							&& !newInfo.tags[5].equals(toSave.tags[5])){
							toSave.tags[5] = newInfo.tags[5];
							needUpdate = true;
						}
						toSave.tagsLoaded = true;
					} else{
						toSave.tagsLoaded = false;
					}
					toSave.tagData = newInfo.tagData;
					coverImage = newInfo.cover;
					toSave.bitRate = newInfo.bitRate;
					toSave.sampleRate = newInfo.sampleRate;
					toSave.channelMode = newInfo.channelMode;
					if(currentPlaylist != null && needUpdate){
						currentPlaylist.setModified(true);
					}
				}
				// Entries marked "USER" count as loaded, so the metadata fallback below does not
				// overwrite them.
				if("USER".equals(currentSong.tags[9])){
					currentSong.tagsLoaded = true;
				}
				String fileName = currentSong.tags[0];
				// When compatMode is set, every path segment holding a character above 0xFF is
				// replaced by a millisecond count before the file is opened. The file is renamed
				// back when its player closes.
				if(AppSettings.compatMode){
					// 路径含有非单字节字符时临时改名
					boolean hasMultiBytes = false;
					StringBuffer safeFileName = new StringBuffer();
					int sid = 0, scid = 0;
					while(true){
						if((scid = fileName.indexOf('/', sid) + 1) > 0){
							String pathSection = fileName.substring(sid, scid);
							for(int code = 0; code < pathSection.length(); code++){
								if(pathSection.charAt(code) > 0xFF){
									pathSection = String.valueOf(System.currentTimeMillis())
										+ '/';
									hasMultiBytes = true;
									break;
								}
							}
							safeFileName.append(pathSection);
							sid = scid;
						} else{
							break;
						}
					}
					// A dot is treated as the extension only when it lies after the last '/', so a
					// dot in a folder name does not cut the file name.
					int eid = fileName.lastIndexOf('.');
					// the file name without its extension, kept when it is plain
					String fileSection = fileName.substring(sid, eid > sid ? eid : fileName.length());
					for(int code = 0; code < fileSection.length(); code++){
						if(fileSection.charAt(code) > 0xFF){
							fileSection = String.valueOf(System.currentTimeMillis());
							hasMultiBytes = true;
							break;
						}
					}
					safeFileName.append(fileSection);
					if(eid > 0){
						safeFileName.append(fileName.substring(eid));
					}
					String safePathName;
					if(hasMultiBytes
						&& (safePathName = safeFileName.toString()) != null
						&& safePathName.length() > 0){
						FileHandler fr = new FileHandler();
						renameInfo = fr.rename(fileName, safePathName);
						// If the file did not get the planned name, it is renamed back. If that
						// gives the old name again, renameInfo is cleared and the file is played
						// under its old name.
						if(!safePathName.equals(renameInfo[1])){
							renameInfo = fr.rename(renameInfo[1], fileName);
							if(fileName.equals(renameInfo[1])){
								renameInfo = null;
							}
						}
						// The pair "current|original" is recorded while the file carries another name,
						// and the file is opened where it now is.
						if(renameInfo != null){
							FileHandler.writeTextFile(AppSettings.rootPath + "data/"
								+ "_TTPOD_TEMP_OUTPUT",
								renameInfo[1] + '|' + fileName,
								false);
							fileName = renameInfo[1];
						}
					}
				}
				// The player is realized and prefetched before anything reads its duration or
				// controls.
				player = Manager.createPlayer(fileName);
				abRepeatPoints[0] = 0;
				player.addPlayerListener(this);
				player.realize();
				player.prefetch();
				if(!currentSong.tagsLoaded
					&& AppSettings.confirmExit){
					// The metadata fallback runs only for songs with no loaded tags and only while
					// AppSettings.confirmExit is set. For ".mp3" files the title is set to empty
					// instead of being read.
					MetaDataControl mdc = (MetaDataControl)player.getControl("MetaDataControl");
					SongInfo newInfo = currentSong;
					if(newInfo != null && mdc != null
						&& newInfo.tags[0] != null){
						String data = null;
						boolean needUpdate = false;
						if(!newInfo.tags[0].toLowerCase().endsWith(".mp3")){
							try{
								if((data = mdc.getKeyValue("title")) != null
									&& (data = data.trim()).length() > 0
									&& !data.equals(currentSong.tags[2])){
									newInfo.tags[2] = Codec.fixEncoding(data);
								}
							} catch(Exception invalid){
							}
							data = null;
						} else{
							newInfo.tags[2] = "";
						}
						try{
							data = mdc.getKeyValue("artist");
						} catch(Exception invalid1){
						}
						// An empty or missing "artist" value falls back to the "author" key. Each
						// value is trimmed, run through Codec.fixEncoding(), and stored only if it
						// differs from the current tag.
						if(data == null || data.trim().length() == 0){
							try{
								data = mdc.getKeyValue("author");
							} catch(Exception invalid2){
							}
						}
						if(data != null && (data = data.trim()).length() > 0
							&& !data.equals(currentSong.tags[3])){
							newInfo.tags[3] = Codec.fixEncoding(data);
							needUpdate = true;
						}
						data = null;
						try{
							data = mdc.getKeyValue("album");
						} catch(Exception invalid3){
						}
						if(data != null && (data = data.trim()).length() > 0
							&& !data.equals(currentSong.tags[4])){
							newInfo.tags[4] = Codec.fixEncoding(data);
							needUpdate = true;
						}
						data = null;
						try{
							data = mdc.getKeyValue("genre");
						} catch(Exception invalid4){
						}
						if(data != null && (data = data.trim()).length() > 0
							&& !data.equals(currentSong.tags[5])){
							newInfo.tags[5] = Codec.fixEncoding(data);
							needUpdate = true;
						}
						// The song counts as loaded even when every key was missing, so the
						// fallback is not repeated the next time it is played.
						newInfo.tagsLoaded = true;
						if(currentPlaylist != null && needUpdate){
							currentPlaylist.setModified(true);
						}
					}
				}
				int duration;
				// The player reports microseconds, and the stored duration is in seconds:
				// 245,300,000 us gives 245. A different value updates the song and marks the list
				// as changed so it gets saved.
				if((duration = (int)(player.getDuration() / 1000000)) != currentSong.duration){
					currentSong.duration = duration;
					currentSong.tagsLoaded = true;
					if(currentPlaylist != null){
						currentPlaylist.setModified(true);
					}
				}
				// With fading, the level starts at 0 and run() raises it by fadeStep on each tick
				// up to the default volume.
				volumeControl = (VolumeControl)player.getControl("VolumeControl");
				volumeControl.setMute(muted);
				if(AppSettings.fadeSound){
					fadeDirection = 1;
					initFade();
					volumeControl.setLevel(0);
				} else{
					fadeDirection = 0;
					volumeControl.setLevel(AppSettings.defaultVolume);
				}
				// A restored song seeks to the saved position. Any other song resets the
				// readMediaTime() baseline so the position counts from the start time set here.
				if(songRestored){
					songRestored = false;
					seekTo(mediaTime);
				} else{
					lastMediaTime = -1;
					AppSettings.playPosition = (int)(mediaTime / 1000);
					startTimeMillis = System.currentTimeMillis();
				}
				player.start();
				if(playListWidget != null){
					playListWidget.setPlayState(currentPlaylist.getIndex(), Player.STARTED);
				}
				// The song is added to the history only after start() returns, so a song that
				// fails to open is not recorded.
				addToHistory(currentSong);
			}
			// An embedded cover becomes the page background when coverMode is 0 or more, otherwise
			// it goes into the cover widget. A background left from the previous song is taken
			// down when this song has no cover.
			if(currentScreen != null){
				updateSongInfo();
				if(coverImage != null){
					if(AppSettings.coverMode >= 0){
						currentScreen.updateBackground();
						coverState = 1;
					}
				} else if(coverState > 0){
					currentScreen.updateBackground();
					coverState = -1;
				}
				updateCover();
				updateNextMedia();
				updateIcons();
				currentScreen.repaint();
			} else if(coverImage != null){
				if(AppSettings.coverMode >= 0){
					coverState = 1;
				}
			} else if(coverState >= 0){
				coverState = -1;
			}
			// With no embedded cover, a loader thread is started for the song, unless one is
			// already working on it. run() later picks up its result.
			if(AppSettings.showCover && coverImage == null){
				SongInfo song = currentSong;
				if(song != null && song.cover == null
					&& (coverLoader == null || currentSong != coverLoader.song)){
					if(coverLoader != null){
						coverLoader.interrupt();
						coverLoader = null;
					}
					coverLoader = new CoverLoader(song);
					coverState = -1;
					coverLoader.start();
				}
			}
		} catch(Exception e){
			ErrorDialog.show("OPEN ERROR:" + e.getMessage(), false);
			if(currentSong != null){
				System.out.println("URL: " + currentSong.tags[0]);
			}
			// With more than one song, a failed open skips ahead with mode 0 in force, so a
			// failure on the last song stops playback instead of wrapping or reshuffling. The
			// stored mode is put back afterwards.
			if(currentPlaylist != null && currentPlaylist.size() > 1){
				int playMode = AppSettings.playMode;
				AppSettings.playMode = 0;
				next();
				AppSettings.playMode = playMode;
				System.out.println("GOTO NEXT");
			}
		}
	}
	/**
	 * 静音开关
	 */
	private void setMuted(boolean status){
		// Nothing changes when the state is already the requested one or the volume is 0. The
		// volume icon and bar show for 1.5 s with the new state.
		if(muted != status
			&& AppSettings.defaultVolume != 0){
			if(volumeControl != null){
				volumeControl.setMute(status);
			}
			muted = status;
			if(status){
				showHint("静音" + LanguageStrings.labels[126]);
			} else{
				showHint("静音" + LanguageStrings.labels[127]);
			}
			if(volumeIcon != null){
				showTemporarily(volumeIcon);
				volumeIcon.setIndex(status ? 0 : AppSettings.defaultVolume * (volumeIcon.getCount() - 1) / 100 + 1);
				volumeIcon.repaint();
			}
			if(volumeBar != null){
				showTemporarily(volumeBar);
				if(!status){
					volumeBar.setPosition(AppSettings.defaultVolume);
				} else{
					volumeBar.setPosition(0);
				}
				volumeBar.repaint();
			}
		}
	}
	/**
	 * 初始化淡入淡出
	 */
	private void initFade(){
		// The step is at least 1 and scales with the volume, so a fade takes about the same time
		// at any level: volume 80 gives a step of 5, 16 ticks and about 800 ms, and volume 10
		// gives a step of 1 and about 500 ms.
		fadeStep = Math.max(1, (AppSettings.defaultVolume * 50) / 800);
		if(fadeDirection < 0){
			fadeLevel = AppSettings.defaultVolume;
		} else{
			fadeLevel = 0;
		}
	}
	/**
	 * 增加播放历史
	 * 
	 * @param info 歌曲信息
	 */
	private void addToHistory(SongInfo info){
		// Songs played from the history list itself are not added. Otherwise any entry with the
		// same file name is removed, the song is put at the top, and the list is cut to 20, so the
		// oldest entries drop off the end.
		if(currentPlaylist != historyPlaylist){
			historyPlaylist.remove(info.tags[1]);
			historyPlaylist.insert(info, 0);
			// 最多保留20首
			int count = historyPlaylist.size();
			while(count > 20){
				historyPlaylist.removeAt(--count);
			}
			historyPlaylist.setModified(true);
		}
	}
	/**
	 * 停止播放
	 */
	public final void stopPlayback(){
		// The next index is cleared before closing, so the CLOSED handling does not start another
		// song, and the song is forgotten so the page shows no song.
		if(currentPlaylist != null){
			currentPlaylist.setNext(-1);
		}
		closePlayer();
		currentSong = null;
		if(currentScreen != null){
			updateSongInfo();
			updateCover();
			currentScreen.repaint();
		}
	}
	/**
	 * 停止播放, 需要时先淡出
	 */
	private void stopWithFade(){
		// A fade-out with direction -2 ends in run() with stopPlayback() once the level reaches
		// zero.
		if(AppSettings.fadeSound){
			fadeDirection = -2;
			initFade();
		} else{
			stopPlayback();
		}
	}
	/**
	 * 关闭播放器
	 */
	private void closePlayer(){
		// Lyrics and cover are reset before the player closes, because the CLOSED event may start
		// the next song, which would fill them again.
		SongInfo info = currentSong;
		if(lyricWidget != null){
			lyricWidget.resetLyrics();
		}
		// The song's tags are marked not loaded so that playing it again reads its cover again.
		if(coverImage != null){
			info.tagsLoaded = false;
			coverImage=null;
		}
		if(currentScreen != null){
			// A cover used as background or in the cover widget is taken down together with the
			// player, before it closes: its CLOSED event may play the next song at once.
			if(coverState == 1){
				currentScreen.updateBackground();
				currentScreen.repaint();
			} else if(coverState == 0 && coverWidget != null){
				updateCover();
				coverWidget.repaint();
			}
		}
		coverState = -1;
		// Under the lock, the volume control is dropped first so that a fade step in run() stops.
		// Closing resets the position to zero, and with no player at all, the CLOSED handling is
		// run by hand so that a pending next index still plays.
		synchronized(playerLock){
			volumeControl = null;
			songRestored = false;
			if(player != null){
				try{
					player.deallocate();
					player.close();
					mediaTime = 0;
					AppSettings.playPosition = 0;
					player = null;
				} catch(Exception error){
					// Closing threw, so the CLOSED handling is run by hand for the same reason. The
					// player is dropped first, since that handling may already open the next song.
					player = null;
					playerUpdate(null, PlayerListener.CLOSED, null);
					ErrorDialog.show("CLOSE ERROR:" + error.getMessage(),
						false);
				}
			} else{
				AppSettings.playPosition = 0;
				mediaTime = 0;
				playerUpdate(null, PlayerListener.CLOSED, null);
			}
		}
	}
	/**
	 * 下一首
	 */
	private void next(){
		// Mode 1 wraps the index: index 9 of 10 goes to 0. Mode 3 moves the shuffle cursor, and
		// past the last slot it reshuffles and starts at slot 2, because slot 1 now holds the
		// current song. In modes 0 and 2, going past the last song gives -1, which stops after the
		// close.
		if(currentPlaylist != null && currentPlaylist.size() > 0){
			int postSwitchIndex = currentPlaylist.getIndex() + 1;
			if(AppSettings.playMode == 1){
				postSwitchIndex %= currentPlaylist.size();
			} else if(AppSettings.playMode == 3){
				// For three songs the array has length 4. A cursor at 3 becomes 4, which is past
				// the end, so a new round starts at slot 2.
				if(++shuffleOrder[0] > shuffleOrder.length - 1){
					reshuffle();
					shuffleOrder[0] = shuffleOrder.length > 3 ? 2 : 1;
				}
				postSwitchIndex = shuffleOrder[shuffleOrder[0]];
			} else if(postSwitchIndex > currentPlaylist.size() - 1){
				postSwitchIndex = -1;
			}
			currentPlaylist.setNext(postSwitchIndex);
			closePlayer();
		}
	}
	/**
	 * 上一首
	 */
	private void previous(){
		// Mode 1 wraps from the first song to the last, and mode 3 moves the cursor back, wrapping
		// to the last slot without reshuffling. Other modes give -1 before the first song, which
		// stops playback once the player closes.
		if(currentPlaylist != null && currentPlaylist.size() > 0){
			int postSwitchIndex = currentPlaylist.getIndex();
			postSwitchIndex--;
			if(AppSettings.playMode == 1 && postSwitchIndex < 0){
				postSwitchIndex = currentPlaylist.size() - 1;
			} else if(AppSettings.playMode == 3){
				if(--shuffleOrder[0] < 1){
					shuffleOrder[0] = shuffleOrder.length - 1;
				}
				postSwitchIndex = shuffleOrder[shuffleOrder[0]];
			} else if(postSwitchIndex < 0){
				postSwitchIndex = -1;
			}
			currentPlaylist.setNext(postSwitchIndex);
			closePlayer();
		}
	}
	/**
	 * 快进/快退一步, 未设置步长时逐渐加速
	 * 
	 * @param forward 如果快进TRUE
	 */
	private void seekStep(boolean forward){
		showTemporarily(progressBar);
		// With no fixed step (seekInterval 0 or less), the step grows by 100,000 us per call up to
		// 10 s and is applied in whole seconds. Calls 1 to 9 move 1 s, the 10th (2,000,000 us)
		// moves 2 s, and the cap is reached after 90 calls.
		if(AppSettings.seekInterval <= 0){
			seekStepMicros += 100000;
			if(seekStepMicros > 10000000){
				seekStepMicros = 10000000;
			}
			if(forward){
				seekBy(seekStepMicros / 1000000);
			} else{
				seekBy(-seekStepMicros / 1000000);
			}
		} else{
			if(forward){
				seekBy(AppSettings.seekInterval);
			} else{
				seekBy(-AppSettings.seekInterval);
			}
		}
	}
	/**
	 * 快进/快退
	 * 
	 * @param inc 以秒为单位的时间增量,
	 *                 负数为后退
	 */
	private void seekBy(int inc){
		// The end limit is the player's duration minus 0.1 s, or the stored song duration when no
		// player is open. At 238,500,000 us on a 240 s song, +5 s would give 243,500,000, so the
		// position is held at 239,900,000. Results below zero become 0.
		long limit;
		if(player != null){
			limit = player.getDuration() - 100000;
		} else{
			if(currentSong == null)
				return;
			limit = (long)currentSong.duration * 1000 * 1000;
		}
		long newMediaTime;
		// While a hold-seek runs, only mediaTime moves, and the seek is applied once the key or
		// pointer is released.
		if((newMediaTime = mediaTime + inc * 1000000) > limit){
			newMediaTime = limit;
		}
		if(newMediaTime < 0){
			newMediaTime = 0;
		}
		mediaTime = newMediaTime;
		if(!seeking){
			seekTo(mediaTime);
		}
	}
	/**
	 * 跳到指定的时间
	 * 
	 * @param time 微秒
	 */
	private void seekTo(long time){
		try{
			// The player may land somewhere other than the requested time, and its answer is used.
			// A negative answer falls back to the requested time.
			long newTime = player.setMediaTime(time);
			lastMediaTime = -1;
			if(newTime < 0){
				newTime = time;
			} else{
				time = newTime;
			}
			// Units: mediaTime is in microseconds, AppSettings.playPosition in milliseconds and
			// the progress bar in seconds. 95,500,000 us is stored as 95500 ms and shown as 95 s.
			long elapsed = time / 1000;
			startTimeMillis = System.currentTimeMillis() - elapsed;
			seekStepMicros = 1000000;
			AppSettings.playPosition = (int)elapsed;
			mediaTime = newTime;
		} catch(Exception e){
			ErrorDialog.show("Open media error:" + e.getMessage(), false);
		}
	}
	/**
	 * 调整音量
	 * 
	 * @param vol 0 - 100
	 */
	private void setVolume(int vol){
		// The volume is clamped to 0..100, so 105 becomes 100 and -5 becomes 0. When a control
		// exists, the stored value is read back from the device. Changing the volume while muted
		// unmutes, and setMuted() then redraws the volume widgets.
		if(vol < 0){
			vol = 0;
		} else if(vol > 100){
			vol = 100;
		}
		AppSettings.defaultVolume = vol;
		if(volumeControl != null){
			volumeControl.setLevel(vol);
			AppSettings.defaultVolume = volumeControl.getLevel();
		}
		// The bar and icon take vol, the clamped requested value, and the icon uses the same frame
		// mapping as updateIcons().
		if(muted){
			setMuted(false);
		} else{
			if(volumeBar != null){
				showTemporarily(volumeBar);
				volumeBar.setPosition(vol);
				volumeBar.repaint();
			}
			if(volumeIcon != null){
				if(vol != 0){
					vol = vol * (volumeIcon.getCount() - 1) / 100 + 1;
				}
				volumeIcon.setIndex(vol);
				volumeIcon.repaint();
			}
		}
	}
	/**
	 * 临时显示部件
	 * 
	 * @param item 部件
	 */
	private void showTemporarily(Widget item){
		// An item already in the list only restarts the 1.5 s timer. An item that is already
		// visible but not in the list is left alone, so widgets that are always shown are never
		// hidden by the timer.
		if(item != null){
			if(pendingItems.indexOf(item) >= 0){
				pendingTimer = 1500;
			} else if(!item.isVisible()){
				item.setVisible(true);
				pendingItems.addElement(item);
				pendingTimer = 1500;
			}
		}
	}
	/**
	 * 工作线程
	 */
	public final void run(){
		// One pass per tick of about 50 ms, in this order: fade, temporary widgets, sleep timer,
		// alarms, keylock or page widgets, cover pickup and backlight.
		while(running){
			// 淡入淡出
			if(fadeDirection != 0){
				synchronized(playerLock){
					if(volumeControl != null){
						// The level is applied before it is stepped. A fade-out below zero pauses
						// (-1) or stops (-2), and a fade-in past the default volume ends at that
						// volume. Without a volume control the fade is dropped.
						volumeControl.setLevel(fadeLevel);
						if(fadeDirection < 0){
							fadeLevel -= fadeStep;
							if(fadeLevel <= 0){
								if(fadeDirection == -1){
									pause();
								} else if(fadeDirection == -2){
									stopPlayback();
								}
								fadeDirection = 0;
							}
						} else if(fadeDirection > 0){
							fadeLevel += fadeStep;
							if(fadeLevel > AppSettings.defaultVolume){
								volumeControl.setLevel(AppSettings.defaultVolume);
								fadeDirection = 0;
							}
						}
					} else{
						fadeDirection = 0;
					}
				}
			}
			// 隐藏临时显示的部件
			if(pendingTimer > 0){
				// When the timer runs out, every pending widget is hidden and removed, and the
				// page is redrawn once.
				pendingTimer -= 50;
				int size;
				if(pendingTimer <= 0 && (size = pendingItems.size()) > 0){
					for(; 0 < size; size--){
						Widget item = (Widget)pendingItems.elementAt(0);
						pendingItems.removeElement(item);
						item.setVisible(false);
					}
					if(currentScreen != null){
						currentScreen.repaint();
					}
				}
			}
			// 睡眠定时
			if(sleepTimerActive
				&& (!Screen.getInstance().isHidden()
					|| keylockScreen != null)){
				// The sleep countdown advances only while the screen is shown or the keylock screen is
				// open. When it ends, a sleepAction other than 0 exits the application; otherwise
				// playback is closed with no next song.
				sleepMillis -= 50;
				if(sleepMillis <= 0){
					sleepTimerActive = false;
					if(AppSettings.sleepAction != 0){
						TTPod.getInstance().exit();
						return;
					}
					if(currentPlaylist != null){
						currentPlaylist.setNext(-1);
					}
					closePlayer();
				}
			}
			// The time is taken before the alarm and widget work, so the sleep at the end covers
			// only what is left of 50 ms: if a pass takes 12 ms, the loop sleeps 38 ms.
			long lastMillis = System.currentTimeMillis();
			currentTimeText = Codec.currentTime(true);
			// At the start time, playback that is not running is started by closing the player.
			// The CLOSED handling then plays the pending next song, or the first song if none was
			// pending.
			if(!startTriggered
				&& AppSettings.alarmEnabled
				&& startTimeText != null
				&& startTimeText.equals(currentTimeText)){
				if(getPlayerState() != Player.STARTED){
					if(currentPlaylist != null
						&& currentPlaylist.getNext() == -1){
						currentPlaylist.setNext(0);
					}
					closePlayer();
				}
				startTriggered = true;
			}
			// The stop time stops playback even when it is already stopped, and sleepAction 1 then
			// exits from inside the loop.
			if(!endTriggered
				&& AppSettings.alarmEnabled
				&& endTimeText != null
				&& endTimeText.equals(currentTimeText)){
				stopPlayback();
				// sleepAction 1 exits after the stop time; other values only stop playback here.
				if(AppSettings.sleepAction == 1){
					TTPod.getInstance().exit();
					return;
				}
				endTriggered = true;
			}
			// Once the keylock screen reports it is closed, it is dropped and the previous display
			// comes back. While open, its clock and date are updated only when the minute text
			// changes, and A-B repeat keeps working, but the page widgets are not updated.
			if(keylockScreen != null){
				if(keylockScreen.isClosed()){
					keylockScreen = null;
					Screen.getInstance().back();
				} else{
					keylockScreen.update();
					if(!currentTimeText.equals(keylockScreen.getTime())){
						keylockScreen.setTime(currentTimeText);
						keylockScreen
							.setDate(Codec.currentDate("/", true));
						keylockScreen.repaint();
					}
					if(player != null
						&& player.getState() == Player.STARTED){
						mediaTime = readMediaTime();
						if(abRepeatPoints[0] == 2 && mediaTime >= abRepeatPoints[2]){
							seekTo(abRepeatPoints[1]);
						}
					}
				}
			} else{
				// While playing, the position is read unless a seek is in progress, the A-B loop
				// is checked and the progress widgets are updated. The analyzer moves forward
				// every second tick: 80, 30, then -20, which draws a frame and resets to 80.
				if(player != null
					&& player.getState() == Player.STARTED){
					if(!seeking){
						mediaTime = readMediaTime();
						if(abRepeatPoints[0] == 2 && mediaTime >= abRepeatPoints[2]){
							seekTo(abRepeatPoints[1]);
						}
					}
					updateProgress();
					if(analyzerWidget != null && analyzerWidget.isVisible()
						&& (analyzerTimer -= 50) < 0){
						analyzerTimer = 80;
						analyzerWidget.advance();
						analyzerWidget.repaint();
					}
				} else{
					// While not playing, a seek still updates the progress widgets. The analyzer
					// clears its rows once when it stops and then keeps ticking until it reports
					// finished.
					if(seeking){
						updateProgress();
					}
					if(analyzerWidget != null && analyzerWidget.isVisible()){
						if(!analyzerWidget.isStopped()){
							analyzerWidget.resetRows();
							analyzerWidget.repaint();
						} else if((analyzerTimer -= 50) < 0 && !analyzerWidget.isFinished()){
							analyzerWidget.tick();
							analyzerWidget.repaint();
						}
					}
				}
				// The clock is redrawn only when the formatted time changes, not on every tick.
				if(clockWidget != null
					&& !currentTimeText.equals(clockWidget.getText())){
					clockWidget.setText(currentTimeText);
					clockWidget.repaint();
				}
				// A finished loader (state 3) is picked up here on the worker thread. Its cover
				// becomes the page background when coverMode >= 0; otherwise updateCover() puts
				// it in the cover widget.
				if(AppSettings.showCover && coverImage == null
					&& coverLoader != null && currentScreen != null
					&& coverLoader.state == 3){
					coverImage = coverLoader.image;
					if(coverImage != null){
						if(AppSettings.coverMode >= 0){
							currentScreen.updateBackground();
							coverState = 1;
						}
					} else if(coverState > 0){
						currentScreen.updateBackground();
						coverState = -1;
					}
					updateCover();
					coverLoader = null;
					currentScreen.repaint();
				}
			}
			// 背光
			if(keylockScreen == null && AppSettings.lightAlwaysOn){
				// With lightAlwaysOn set, the lights are refreshed on every tick. Otherwise, each
				// time idleTimeout worth of ticks runs out, the lights are set to level 0 while the
				// screen is shown.
				if(lightsAvailable){
					DeviceControl.setLights(0, AppSettings.lightLevel);
				} else{
					Screen.setBacklight(65535);
				}
			} else if(lightTimeout <= 0){
				if(lightsAvailable && (!Screen.getInstance().isHidden()
					|| keylockScreen != null)){
					DeviceControl.setLights(0, 0);
				}
				lightTimeout = AppSettings.idleTimeout;
			} else{
				lightTimeout -= 50;
			}
			// lastMillis + 50 - now is the time left in this tick. A pass that took longer than 50
			// ms sleeps 0.
			long result = lastMillis + (50 - System.currentTimeMillis());
			try{
				Thread.sleep(result > 0 ? result : 0);
			} catch(Exception e2){
			}
		}
	}
	/**
	 * 读取播放时间(微秒), 部分设备按系统时间推算
	 */
	private long readMediaTime(){
		// Platforms 3 and 6 use the player's time as it is. Others use it only to move the
		// baseline when it changes, and otherwise work the time out from the wall clock. If the
		// player first reports 10,000,000 and 300 ms later still reports it, the result is
		// 10,300,000 us.
		long time = 0;
		try{
			time = player.getMediaTime();
			if(Screen.getPlatform() != 3
				&& Screen.getPlatform() != 6){
				if(lastMediaTime < 0){
					lastMediaTime = time;
				} else if(time != lastMediaTime){
					lastMediaTime = time;
					startTimeMillis = System.currentTimeMillis()
						- time / 1000;
					AppSettings.playPosition = (int)(time / 1000);
				}
				// On those platforms the returned time comes from startTimeMillis even when the
				// player call threw. A failed read on platforms 3 and 6 returns 0.
				time = (System.currentTimeMillis() - startTimeMillis) * 1000;
			}
		} catch(Exception e){
		}
		return time;
	}
	/**
	 * 更新与播放时间相关的部件
	 */
	private void updateProgress(){
		// Position flows from microseconds to milliseconds to seconds: 95,500,000 us becomes
		// playPosition 95500, lyrics synced to 95500 ms, and a bar position of 95 s.
		int time = (int)(mediaTime / 1000);
		// Outside a seek, a position earlier than the stored one is not shown, so a small backward
		// jitter from the player does not make the bar or lyrics jump back.
		if(seeking || time >= AppSettings.playPosition){
			AppSettings.playPosition = time;
			if(lyricWidget != null
				&& lyricWidget.isVisible()){
				lyricWidget.syncToTime(AppSettings.playPosition);
			}
			time /= 1000;
			if(progressBar != null && progressBar.isVisible()){
				progressBar.setPosition(time);
				if(currentSong != null){
					progressBar.setRange(currentSong.duration);
				}
				progressBar.repaint();
			}
			if(lapseWidget != null && lapseWidget.isVisible()){
				if(AppSettings.showRemaining && currentSong != null){
					// With showRemaining set, the lapse widget counts down. A 240 s song at 95 s
					// shows "-" followed by 145 s formatted.
					lapseWidget.setText('-'
						+ Codec.formatTime(currentSong.duration - time));
				} else{
					lapseWidget.setText(Codec.formatTime(time));
				}
				lapseWidget.repaint();
			}
		}
	}
	/**
	 * 释放界面背景图片的缓存
	 */
	public final void releaseBackgroundCache(){
		// The page background is removed from the image cache and detached from the page, so its
		// memory can be freed. Only layer 0 of the page style is checked.
		if(currentScreen != null
			&& currentScreen.getStyle().layers[0] !=null
			&& currentScreen.getStyle().layers[0].getImage() != null){
			ImageCache.removeFromCache(currentScreen.getStyle().layers[0].getImage());
			currentScreen.setImage(null);
			currentScreen.setImageRegion(null);
		}
	}
	/**
	 * 载入媒体库和播放历史
	 */
	public final void loadPlaylists(){
		// The library and history lists are read from the data folder, and the library becomes the
		// current list at its first song. loadPlaylists() must run before the first play(),
		// because addToHistory() uses historyPlaylist.
		libraryPlaylist = new FileUtils(AppSettings.rootPath + "data/"
			+ "TTPod.db");
		historyPlaylist = new FileUtils(AppSettings.rootPath + "data/"
			+ "History.db");
		if(libraryPlaylist != null){
			libraryPlaylist.setIndex(0);
			setPlaylist(libraryPlaylist);
		}
	}
	/**
	 * 保存播放列表
	 */
	public final void savePlaylists(){
		// The current list is saved as well, since it may be a playlist file rather than the
		// library or history.
		FileUtils.save(libraryPlaylist);
		FileUtils.save(currentPlaylist);
		FileUtils.save(historyPlaylist);
	}
	/**
	 * 媒体库列表
	 *   
	 *  @return 播放列表
	 */
	public final FileUtils getLibraryPlaylist(){
		return libraryPlaylist;
	}
	/**
	 * 播放历史列表
	 *   
	 *  @return 播放列表
	 */
	public final FileUtils getHistoryPlaylist(){
		return historyPlaylist;
	}
	/**
	 * 扫描媒体库
	 * 
	 * @param quick 未使用
	 */
	private void scanLibrary(boolean quick){
		// Playback stops before scanning. The progress dialog is shown before the scan thread
		// starts, so scanPath() can write into the dialog's lines at once. The quick argument is
		// not read.
		scanCancelled = false;
		scanDirCount = 0;
		scanSongCount = 0;
		// 扫描时先停止播放
		stopPlayback();
		Thread lastTask = new ScanTask(this, false);
		showScanProgress();
		lastTask.start();

	}
	/**
	 * 扫描结束, 重新载入媒体库
	 */
	private void finishScan(){
		// With page animation turned off, list views on other pages are emptied, and the visible
		// list view is reset when it shows the library. The library then becomes the current list
		// at its first song again.
		if(screens != null){
			boolean animation = AppSettings.pageAnimation;
			AppSettings.pageAnimation = false;
			Object widget;
			for(int i = 0; i < screens.length; i++){
				if(screens[i] != null
					&& (widget = screens[i].findWidget("PlayList")) instanceof ListView){
					ListView local = (ListView)widget;
					// Only the list view bound to the current page keeps its content, and only
					// when it does not show the library.
					if(local != playListWidget){
						local.setContent("");
					} else if(local.getUri().startsWith("library:///")
						|| local.getUri().startsWith("playlist:///")
							&& local.getPlaylist() == libraryPlaylist){
						local.setUri(null);
						local.setFilter(null);
					}
				}
			}
			libraryPlaylist.setIndex(0);
			setPlaylist(libraryPlaylist);
			AppSettings.pageAnimation = animation;
		}
	}
	/**
	 * 扫描文件夹或媒体文件
	 * 
	 * @param rootPath 路径
	 * @param fastScan if TRUE 已有的歌曲不再加入
	 */
	private void scanPath(String rootPath, boolean fastScan){
		// Walks the tree depth first. A folder's listing is taken and the folder closed before its
		// entries are visited, and the scan stops early when cancelled.
		if(scanCancelled){
			return;
		}
		try{
			FileConnection fc = (FileConnection)Connector.open(rootPath, Connector.READ);
			// The folder counter in the dialog is raised after all of a folder's entries are done,
			// so it counts finished folders.
			if(fc.isDirectory()){
				Enumeration content;
				try{
					content = fc.list();
				} finally{
					fc.close();
				}
				while(content.hasMoreElements() && !scanCancelled){
					scanPath(rootPath + (String)content.nextElement(),
						fastScan);
				}
				messageBox.getLines()[0] =
					LanguageStrings.labels[109] + (++scanDirCount);
			} else{
				// The name is lowercased only for the format checks. For "Song.MP3" the lookup key
				// is ".mp3|".
				String fileName = rootPath.substring(rootPath.lastIndexOf('/') + 1).toLowerCase();
				fc.close();
				int extPos;
				if((extPos = fileName.lastIndexOf('.')) > 0){
					String extension = fileName.substring(extPos) + '|';
					// An index above 0 is required, so a format at the very start of
					// supportedFormats does not match. formatFilter lists extensions the user has
					// excluded.
					if(AppSettings.supportedFormats.indexOf(extension) > 0
						&& AppSettings.formatFilter.indexOf(extension) < 0){
						SongInfo existing;
						// Files are matched to library entries by their full path. New files are
						// read in full. Files already known are added again as they are unless
						// fastScan is set, and either way the song counter goes up.
						if((existing = libraryPlaylist.find(rootPath)) == null){
							SongInfo song = new SongInfo();
							// The name as on the card (fileName is lowercased for the format checks), so
							// the lyric beside the song is found by its name.
							song.tags[1] = rootPath.substring(rootPath.lastIndexOf('/') + 1);
							song.tags[0] = rootPath;
							boolean hasTag = false;
							boolean mp3 = fileName.endsWith(".mp3");
							// Tags are read for ".mp3" only when tag reading is on, and always for
							// ".aac" and ".wma". Covers are never read during a scan.
							if((AppSettings.readTags && mp3)
								|| fileName.endsWith(".aac")
								|| fileName.endsWith(".wma")){
								hasTag = TagReader.read(song, AppSettings.preferId3v1, false);
							}
							// Without compatMode, each new file is opened with a player to read
							// its duration and, when no tag was read, its metadata.
							if(!AppSettings.compatMode)
								{
									// A file that cannot be realized or prefetched throws out of
									// this method to the catch below, so it is not added to the
									// library.
									Player player = Manager.createPlayer(rootPath);
									try{
										player.realize();
										player.prefetch();
									} catch(Exception notPlayable){
										// a file the device cannot play leaves no player behind
										player.close();
										throw notPlayable;
									}
									song.duration = (int)(player.getDuration() / 1000000);
									// Player metadata is read only when no tag was found and
									// AppSettings.confirmExit is set. Unlike in play(), the values
									// here are not trimmed or checked for being empty.
									if(!hasTag
										&& AppSettings.confirmExit)
									{
										MetaDataControl mdc = (MetaDataControl)player.getControl("MetaDataControl");
										String data = null;
										if(!mp3)
										{
											try
											{
												data = mdc.getKeyValue("title");
											}
											catch(Exception invalid){
											}
											if(data != null)
											{
												song.tags[2] = Codec.fixEncoding(data);
											}
											data = null;
										}
										try
										{
											data = mdc.getKeyValue("artist");
										}
										catch(Exception invalid){
										}
										if(data == null || data.trim().length() == 0)
										{
											try
											{
												data = mdc.getKeyValue("author");
											}
											catch(Exception invalid){
											}
										}
										if(data != null && !data.equals(song.tags[3]))
										{
											song.tags[3] = Codec.fixEncoding(data);
										}
										data = null;
										try
										{
											data = mdc.getKeyValue("album");
										}
										catch(Exception invalid){
										}
										if(data != null && !data.equals(song.tags[4]))
										{
											song.tags[4] = Codec.fixEncoding(data);
										}
										data = null;
										try
										{
											data = mdc.getKeyValue("genre");
										}
										catch(Exception invalid){
										}
										if(data != null && !data.equals(song.tags[5]))
										{
											song.tags[5] = Codec.fixEncoding(data);
										}
									}
									else{
										song.tagData = null;
									}
									player.deallocate();
									player.close();
								}

							libraryPlaylist.add(song);
							messageBox.getLines()[1] =
								LanguageStrings.labels[108] + (++scanSongCount);
						} else if(!fastScan){
							// Re-adding the existing entry keeps its loaded data and adds no
							// second reading of the file.
							libraryPlaylist.add(existing);
							messageBox.getLines()[1] =
								LanguageStrings.labels[108] + (++scanSongCount);
						}
					}
				}
			}
			messageBox.repaint();
		} catch(Exception ex){
			// A failure on one path shows an error and returns to the parent folder's loop, so
			// scanning goes on with the next entry.
			ErrorDialog.show(ex.getMessage(), false);
		}
	}
	/**
	 * 扫描媒体文件
	 * 
	 * @param vec 路径集合
	 * @param fastScan TRUE/FALSE
	 */
	public final void scanPaths(String[] vec, boolean fastScan){
		// A null list returns after resetting the counters but before playback is stopped or a
		// dialog is shown.
		scanCancelled = false;
		scanDirCount = 0;
		scanSongCount = 0;
		if(vec == null)
			return;
		// 扫描时先停止播放
		stopPlayback();
		Thread lastTask = new ScanPathsTask(this, fastScan, vec);
		showScanProgress();
		lastTask.start();
	}
	/**
	 * 显示扫描进度
	 */
	private void showScanProgress(){
		// A dialog named SCAN of type 2 whose two lines scanPath() rewrites in place. An answer of
		// 2 cancels through onCommand().
		showMessage("SCAN", LanguageStrings.labels[108],
			null, new String[]{
				LanguageStrings.labels[109] + scanDirCount,
				LanguageStrings.labels[108] + scanSongCount
			}, 2,
			true, AppSettings.pageAnimation);
	}
	/**
	 * 扫描确认
	 */
	public final void confirmScan(){
		// The dialog is named SCANCONFIRM and shown without cancel or slide. The message-box
		// branch of onCommand() starts a full scan on an answer of 1.
		String label = Codec.decode(TTPod.TTPOD_TAG3);
		showMessage("SCANCONFIRM", label, 
			LanguageStrings.labels[182] + ' ' + label + '\n' + LanguageStrings.labels[183] + '?',
			null,
			3,
			false, false);
	}
	/**
	 * 显示消息窗口
	 * 
	 * @param message 消息名称
	 * @param label   标题
	 * @param content 内容
	 * @param lines   多行内容, 不为null时代替content
	 * @param type    窗口类型
	 * @param showCancel 可否取消
	 * @param slide   窗口是否滑入
	 */
	private void showMessage(String message, String label, String content, String[] lines, int type, boolean showCancel, boolean slide){
		// Nothing is shown without a current page. A non-null lines array takes the place of the
		// single text, and the text is always centred.
		if(currentScreen != null){
			messageBox.setName(message);
			messageBox.setTitle(label);
			if(lines != null){
				messageBox.setLines(lines);
			} else{
				messageBox.setText(content);
			}
			messageBox.setType(type);
			messageBox.setCancelable(showCancel);
			messageBox.setTextAlign(Painter.HCENTER);
			currentScreen.showDialog(messageBox,
				slide);
		}
	}

	/**
	 * These static helpers let code outside the instance reach the library list, the path scanner,
	 * the scan dialog, the end-of-scan reload and the cancel flag of a given controller.
	 */
	static FileUtils libraryOf(MusicPlayerMidlet owner){
		return owner.libraryPlaylist;
	}

	static void scan(MusicPlayerMidlet owner, String rootPath, boolean fastScan){
		owner.scanPath(rootPath, fastScan);
	}

	static MessageBox messageBoxOf(MusicPlayerMidlet owner){
		return owner.messageBox;
	}

	static void completeScan(MusicPlayerMidlet owner){
		owner.finishScan();
	}

	static boolean isScanCancelled(MusicPlayerMidlet owner){
		return owner.scanCancelled;
	}
}
