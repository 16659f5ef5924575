/*
 * Draws time-synchronised lyrics on a widget and animates them from a playback time. A static
 * LyricDownloader fetches lyrics in the background. loadLyric starts a new loader or reuses the
 * one for the same song. syncToTime copies the loader's status into playState and starts a
 * ScrollThread once a file is loaded. In state 5 it maps the time to a display row and sets the
 * scroll offset, fade colours and karaoke widths that paint then draws. Menu items, keys and an
 * input form change alignment, effects, the time offset, auto-download and the search terms. The
 * static lock guards swaps of loader, lyricFile and playState.
 */
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 实现歌词呈现的可视化类
 */
public final class LyricCanvas extends Widget implements Scrollable, ActionListener, CommandListener {
    
    /**
     * Skin style read by refreshState: colors[0][0] becomes highlightColor, params[0] becomes
     * displayFlags and params[1], when present, becomes extraSpacing.
     */
    private SkinStyle lyricInfo;

    /**
     * Set by syncToTime whenever scroll, fade or karaoke state changes; syncToTime clears it again
     * before calling repaint.
     */
    private boolean repaintNeeded = false;
    
    //歌词滚动线程
    private ScrollThread scrollThread = null;
    
    //当前歌词属性
    public LyricFile lyricFile;

    //歌词内容
    public String[][] introLines = null;
    /**
     * Each entry is one lyric line already split into display rows, indexed by currentLine.
     * introLines is drawn before the first line is reached, one row group per entry.
     */
    public String[][] lyricLines = null;
    
    /**
     * Parallel to lyricLines: the pixel width of each display row. It is summed into totalWidth
     * and used as karaoke clip widths.
     */
    public int[][] rowWidths = null;

    /**
     * Indexed by the source line from lyricFile.getLineIndex. When null, that index is used
     * directly as the display row.
     */
    private int[][] lineOffsets = null;

    /**歌词状态，多数取自 LyricDownloader.status：0 初始化，2 搜索网络歌词，3 歌词已加载待滚动，4 准备歌词中，5 显示歌词，-1 无歌词*/
    int playState = 0;
    
    //行高，布局时计算
    private int lineHeight = 0;
    /**
     * Index into lyricLines. -1 means no line has been reached yet, so paint shows the intro or
     * the song information instead.
     */
    int currentLine = -1;
    /**
     * Drawn in fadeColorA while it fades out. refreshState resets it to -1, so the next line
     * change scrolls as if from a single centred row.
     */
    private int previousLine = -1;
    /**
     * currentLine + 1, capped at lyricLines.length. Its start time ends the scroll when no sub-row
     * time applies.
     */
    private int targetLine = -1;
    /**
     * Extra pixels between rows. layout adds it to the font height, and paint and syncToTime add
     * it before halving when centring.
     */
    private int extraSpacing = 0;
    /**
     * Default highlight colour until a style supplies colors[0][0].
     */
    private int highlightColor = 0xFF00;
    /**
     * Rows that fit in the widget height. In multi-line mode paint draws half that many lines plus
     * two on each side of the current line.
     */
    private int linesPerScreen = 0;
    
    /**
     * Pixels the current line is still shifted down from its centred place. It starts at
     * scrollRange and moves toward 0.
     */
    private int scrollOffset = 0;
    /**
     * Pixels removed from scrollOffset per syncToTime call when smooth scrolling is off.
     */
    private int scrollStep = 1;
    /**
     * Milliseconds from the line change to the next timing point. Every division by it uses
     * Math.max(scrollDuration, 1), so zero or negative values cannot divide by zero.
     */
    private int scrollDuration = 1;
    /**
     * Playback time, not wall-clock time, at which the current row began; karaoke and smooth
     * scroll measure elapsed time from here.
     */
    private long scrollStartTime = 0;
    
    /**当前行每一段已高亮的宽度*/
    private int[] charProgress = null;
    
    /**
     * Sum of rowWidths for the current line; karaoke progress is scaled to this width.
     */
    private int totalWidth = 0;
    /**
     * Last computed karaoke width, kept so an unchanged width causes no repaint.
     */
    private int lastProgress = 0;
    
    /**
     * Static, so it is shared by all instances; guards swaps of the loader, lyricFile and state.
     */
    private static final Object lock = new Object();
    
    /**显示标志：第0位只显示当前行，0x10 不显示歌曲信息，第8位以上非零时不按时间平滑滚动*/
    private int displayFlags = 1;
    
    /**
     * Counts from 0 up to fadeSteps while the fade runs; 0 restarts it.
     */
    private int fadeStep = 0;
    /**
     * Steps added per fade tick; set to 1 on each line change.
     */
    private int fadeIncrement = 0;
    /**
     * Wall-clock time of the last fade tick.
     */
    private long fadeStartTime = 0;
    /**
     * Both the number of fade steps and the minimum milliseconds between ticks, since syncToTime
     * compares elapsed time against it.
     */
    private int fadeSteps = 20;
    /**
     * Colour of previousLine, fading from highlightColor to the text colour.
     */
    private int fadeColorA = 0;
    /**
     * Colour of the current line, fading from the text colour to highlightColor.
     */
    private int fadeColorB = 0;

    /**
     * Four labels drawn above the matching introLines groups in the song-information view; only
     * the first min(4, introLines.length) pairs are drawn.
     */
    private String[] metaLabels = new String[] {
        LanguageStrings.labels[0x42],
        LanguageStrings.labels[0x51],
        LanguageStrings.labels[0x41],
        LanguageStrings.labels[0xA0]
    };

    /**
     * Static, so every instance shares one loader; its status field is copied into playState.
     */
    public static LyricDownloader lyricLoader = null;

    //当前行切换时的滚动距离
    private int scrollRange = 0;
    
    /**
     * States 0, -1, 1, 2 and 4 draw a single centred message and return. State 5 draws lyrics. Any
     * other state, such as 3, draws only the base widget.
     */
    protected final void paint(Painter g) {
        super.paint(g);
        
        Font font = getFont();
        if (font == null) font = Font.getDefault();
        g.setFont(font);
        
        // Centre x used as the text anchor. It becomes 0 or the full width when lyricAlign is LEFT
        // or RIGHT.
        int textWidth = getWidth() >> 1;
        
        g.setColor(highlightColor);
        
        if (playState == 0) {
            // Centres one row vertically: height 200 and lineHeight 20 give y = 90.
            g.drawString(Codec.decode(TTPod.TTPOD_TAG3), textWidth, (getHeight() - (lineHeight)) >> 1, Painter.TOP | Painter.HCENTER);
            return;
        }
        
        if (playState == -1) {
            int middleLine = (getHeight() - lineHeight) >> 1;

            // On the screen named by screenNames[2] with auto-download off, the block becomes two
            // rows high and a hint for the # key goes under the message.
            if (MusicPlayerMidlet.screenNames[2].equals(getParentScreen().getName()) && (!AppSettings.autoDownload)) {
                middleLine = (getHeight() - (lineHeight * 2)) >> 1;
                g.setColor(getTextColor());
                g.drawString("按[#]自动下载歌词", textWidth, middleLine + (lineHeight) , Painter.TOP | Painter.HCENTER);
                g.setColor(highlightColor);
            }
            
            g.drawString(LanguageStrings.labels[0xA2], textWidth, middleLine, Painter.TOP | Painter.HCENTER);
            return;
        }
        
        if (playState == 1) {
            g.drawString(LanguageStrings.labels[0xA1], textWidth, (getHeight() - (lineHeight)) >> 1, Painter.TOP | Painter.HCENTER);
            return;
        }

        if (playState == 2) {
            g.drawString("搜索网络歌词", textWidth, (getHeight() - lineHeight) >> 1, Painter.TOP | Painter.HCENTER);
            return;
        }
        
        if (playState == 4) {
            g.drawString("准备歌词中", textWidth, (getHeight() - lineHeight) >> 1, Painter.TOP | Painter.HCENTER);
            return;
        }
        
        //display the lyrics
        if (playState != 5) return;
        
        if (currentLine < 0){
            //no lyric line selected yet
            if (introLines == null) return;
            
            // Bit 0 set: only the first intro group is drawn, centred as a block in the highlight
            // colour.
            if ((displayFlags & 1) > 0) {
                String introLineInfo[] = introLines[0];
                int totalHeight = introLineInfo.length * lineHeight;
                int offset = (getHeight() - totalHeight) >> 1;
                g.setColor(highlightColor);
                if (AppSettings.lyricAlign == Painter.LEFT) {
                    textWidth = 0;
                } else if (AppSettings.lyricAlign == Painter.RIGHT) {
                    textWidth = getWidth();
                }
                for (int i = 0; i < introLineInfo.length; i++) {
                    g.drawString(introLineInfo[i], textWidth, offset + (i * lineHeight) , Painter.TOP | AppSettings.lyricAlign);
                }
                return;
            }
            
            if ((displayFlags & 0x10) != 0) return;
            
            //歌曲信息：标签与内容交替显示
            int metaLength = introLines.length + metaLabels.length;
            // Counts each group as one row when centring. With 4 labels, 3 groups, lineHeight 20
            // and height 200, drawing starts at (200 - 140) >> 1 = 30.
            int middleLine = (getHeight() - (metaLength * lineHeight)) >> 1;
            
            // Pairs labels with groups only as far as both arrays reach.
            int minCount = metaLabels.length > introLines.length ? introLines.length : metaLabels.length;
            
            
            for (int i = 0 ; i < minCount; i += 1) {
                g.setColor(getTextColor());
                g.drawString(metaLabels[i], textWidth, middleLine, Painter.TOP | Painter.HCENTER);
                middleLine += lineHeight;
                g.setColor(highlightColor);
                
                String[] tmpStrings = introLines[i];
                for (int j = 0; j< tmpStrings.length; j++) {
                    g.drawString(tmpStrings[j], textWidth, middleLine, Painter.TOP | Painter.HCENTER);
                    middleLine += lineHeight;
                }
            }

        } else {
            if (lyricLines == null) {
                return;
            }

            // Saves the full clip, so each karaoke row clip can be undone before the next row.
            int cl = g.getClipX();
            int ct = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();


            int lineOffset = scrollOffset;

            String[] lineLyrics = lyricLines[currentLine];
            // Top of the current line when centred. For height 200, two rows of 20 and
            // extraSpacing 4, this gives (200 - 40 + 4) >> 1 = 82.
            int middleLine = (getHeight() - (lineLyrics.length * lineHeight) + extraSpacing) >> 1;

            if (AppSettings.lyricAlign == Painter.LEFT) {
                textWidth = 0;
            } else if (AppSettings.lyricAlign == Painter.RIGHT) {
                textWidth = getWidth();
            }
            

            // Single-line mode: draws the current line's rows in the text colour, then overlays
            // them.
            if ((displayFlags & 1) != 0) {
                g.setColor(getTextColor());
                
                for (int i = 0; i < lineLyrics.length; i++) {
                    g.drawString(lineLyrics[i], textWidth, middleLine + lineOffset + (lineHeight * i), Painter.TOP | AppSettings.lyricAlign);
                }

                // Draws the same rows again in the highlight colour. In karaoke mode the clip limits
                // each row to its charProgress width, measured from the row's left edge for the
                // chosen anchor.
                g.setColor(fadeColorB);
                for (int i = 0; i < lineLyrics.length; i += 1) {
                    //只在已唱到的宽度内重绘高亮颜色
                    if (AppSettings.karaoke && charProgress != null) {
                        int startX = 0;
                        if (AppSettings.lyricAlign == Painter.HCENTER) {
                            // Left edge of a centred row: textWidth 120 and row width 80 give
                            // startX 80. The clip then shows charProgress[i] pixels from there.
                            startX = textWidth - (rowWidths[currentLine][i] >> 1);
                        } else if (AppSettings.lyricAlign == Painter.RIGHT) {
                            startX = textWidth - (rowWidths[currentLine][i]);
                        }
                        
                        // clipRect intersects with the existing clip, which is why setClip
                        // restores the saved clip after each row.
                        g.clipRect(startX , ct,charProgress[i] , ch);
                    }

                    g.drawString(lineLyrics[i], textWidth, middleLine + lineOffset, Painter.TOP | AppSettings.lyricAlign);
                    middleLine += lineHeight;
                    
                    g.setClip(cl, ct, cw, ch);
                }
            } else {
                int minLine = Math.max(0, currentLine - (linesPerScreen >> 1) - 2);
                int maxLine = Math.min(currentLine + (linesPerScreen >> 1) + 2, lyricLines.length);

                int offset = middleLine;
                g.setColor(getTextColor());
                //always print the current lyric line
                for (int i = 0; i < lineLyrics.length; i++) {
                    // Rows starting below the widget end the loop.
                    int lineY = offset + lineOffset + (lineHeight * i);
                    if (lineY >= getHeight()) {
                        break;
                    }
                    
                    g.drawString(lineLyrics[i], textWidth, lineY, Painter.TOP | AppSettings.lyricAlign);
                }
                offset += lineLyrics.length * lineHeight;

                // Following lines are stacked below the current one. Setting i to maxLine also
                // ends the outer loop once one row falls off the bottom.
                for (int i = currentLine + 1; i < maxLine; i += 1) {
                    if (i == previousLine) {
                        g.setColor(fadeColorA);
                    } else {
                        g.setColor(getTextColor());
                    }
                    
                    lineLyrics = lyricLines[i];
                    for (int j = 0; j< lineLyrics.length; j++) {
                        int lineY = offset + lineOffset + (lineHeight * j);
                        if (lineY >= getHeight()) {
                            i = maxLine;
                            break;
                        }
                        
                        g.drawString(lineLyrics[j], textWidth, lineY , Painter.TOP | AppSettings.lyricAlign);
                    }
                    offset += (lineLyrics.length * lineHeight);
                }

                offset = middleLine;

                // Earlier lines are stacked upward from middleLine. offset is lowered before
                // drawing, so each line's bottom meets the top of the one after it. Rows lying
                // wholly above the top are skipped.
                for (int i = currentLine - 1; i >= minLine; i -= 1) {
                    if (i == previousLine) {
                        g.setColor(fadeColorA);
                    } else {
                        g.setColor(getTextColor());
                    }
                    
                    lineLyrics = lyricLines[i];
                    offset -= lineLyrics.length * lineHeight;

                    for (int j = 0; j< lineLyrics.length; j++) {
                        int lineY = offset + lineOffset + (lineHeight * j);
                        if (lineY + lineHeight >= 0) {
                            g.drawString(lineLyrics[j], textWidth, offset + lineOffset + (lineHeight * j) , Painter.TOP | AppSettings.lyricAlign);
                        }
                    }
                }

                
                // The current line is drawn again on top in fadeColorB, with the same karaoke
                // clipping as single-line mode.
                g.setColor(fadeColorB);


                lineLyrics = lyricLines[currentLine];
                for (int i = 0; i < lineLyrics.length; i += 1) {
                    if (AppSettings.karaoke && charProgress != null) {
                        int startX = 0;
                        if (AppSettings.lyricAlign == Painter.HCENTER) {
                            startX = textWidth - (rowWidths[currentLine][i] >> 1);
                        } else if (AppSettings.lyricAlign == Painter.RIGHT) {
                            startX = textWidth - (rowWidths[currentLine][i]);
                        }
                    
                        g.clipRect(startX , ct, charProgress[i] , ch);
                    }

                    g.drawString(lineLyrics[i], textWidth, middleLine + lineOffset, Painter.TOP | AppSettings.lyricAlign);
                    middleLine += lineHeight;
                    
                    g.setClip(cl, ct, cw, ch);
                }
            }
        }
    }
    
    /**
     * Drives all animation from a playback time. In state 5 a new display row resets scroll,
     * karaoke and fade, while the same row keeps animating. In other states it follows the loader:
     * state 3 waits for a loaded file to start scrolling, and other states copy the loader status
     * and may offer auto-download.
     */
    public final void syncToTime(int time){
        if (playState == 5){
            // A negative index, such as before the first timed line, falls into the same-row
            // branch below, so nothing is highlighted.
            int startLine = lyricFile.getLineIndex(time);
            
            int matchTime = 0;
            if (lineOffsets != null && startLine >= 0 && startLine < lineOffsets.length) {
                //一行歌词拆成多个显示行时，按时间找出对应的显示行
                matchTime = -(startLine + 1);
                
                int lineIndex = startLine;
                // lineOffsets[i][0] turns source line i into its first display row. The remaining
                // entries are sub-row start times, and the lyricFile's offset is added to each.
                // Example: lineOffsets[3] = {2, 0, 1500, 3000}, offset 0, time 1000 gives row
                // 3+2+1 = 6 and matchTime 1500. Time 2000 reaches the last entry, giving row 7 and
                // matchTime 3000.
                startLine = startLine + lineOffsets[lineIndex][0];
                
                int tmpOffset = 0;
                for (int i = 1; i < lineOffsets[lineIndex].length; i++) {
                    tmpOffset = lineOffsets[lineIndex][i] + lyricFile.getOffset();
                    if (time < tmpOffset || i == lineOffsets[lineIndex].length - 1) {
                        matchTime = tmpOffset;
                        startLine = startLine + i - 1;
                        break;
                    }
                }
            }
            
            
            if (startLine < 0 || startLine == currentLine) {
                // Animates only while the network is inactive and the parent screen is active;
                // otherwise it snaps to the settled look.
                if ((!MusicPlayerMidlet.getInstance().isNetworkActive()) && getParentScreen().isActive()) {
                    if (AppSettings.karaoke) {
                        if (currentLine >= 0) {
                            // The elapsed time is a long, so the product cannot overflow int.
                            // scrollStartTime 10000, time 11000, scrollDuration 4000 and
                            // totalWidth 200 give 50 pixels sung.
                            int needWidth = (int)((time - scrollStartTime) * totalWidth / Math.max(scrollDuration,1));

                            if (needWidth != lastProgress) {
                                lastProgress = needWidth;
                                // Fills rows in order: widths {120, 80} and needWidth 150 give
                                // charProgress {120, 30}. A row that can hold the remaining width
                                // takes it and the loop stops.
                                for (int i = 0; i < rowWidths[currentLine].length; i++) {
                                    if (needWidth <= rowWidths[currentLine][i]) {
                                        charProgress[i] = needWidth;
                                        break;
                                    }
                                    
                                    charProgress[i] = rowWidths[currentLine][i];
                                    needWidth -= charProgress[i];
                                }

                                repaintNeeded = true;
                            }
                        }
                    }
                    
                    if (AppSettings.lyricFade) {
                        // A tick happens at most once per fadeSteps milliseconds and advances
                        // fadeIncrement steps, so a full fade needs about twenty ticks of at least
                        // 20 ms each with the defaults.
                        if ((System.currentTimeMillis() - fadeStartTime) > fadeSteps) {
                            if (fadeStep < fadeSteps) {
                                fadeStep = Math.min(fadeStep + fadeIncrement, fadeSteps);
                                if (fadeColorA != getTextColor()) {
                                    int blendColorA = ImageUtils.blendColor(highlightColor, getTextColor(), fadeSteps, fadeStep);

                                    // A blend result still equal to the start colour is replaced
                                    // by the end colour. The check at the branch head then stops
                                    // further updates for this colour.
                                    if (blendColorA == highlightColor) {
                                        blendColorA = getTextColor();
                                    }
                                    fadeColorA = blendColorA;
                                    repaintNeeded = true;
                                }
                                
                                if (fadeColorB != highlightColor) {
                                    int blendColorB = ImageUtils.blendColor(getTextColor(), highlightColor, fadeSteps, fadeStep);

                                    if (blendColorB == getTextColor()) {
                                        blendColorB = highlightColor;
                                    }
                                    fadeColorB = blendColorB;
                                    repaintNeeded = true;
                                }
                                
                                fadeStartTime = System.currentTimeMillis();
                            }
                        }
                    }
                    
                    // Smooth scroll is used only when slowScroll is on and displayFlags has no
                    // bits above bit 7 set. Range 30, elapsed 1000 and duration 3000 give offset
                    // 30 - 10 = 20. Values outside 0..scrollRange leave scrollOffset unchanged.
                    if (AppSettings.slowScroll && (displayFlags >> 8) == 0) {
                        int offset = scrollRange - (int)((time - scrollStartTime) * scrollRange / Math.max(scrollDuration,1));
                        if (offset != scrollOffset && offset >= 0
                                        && offset <= scrollRange) {
                            scrollOffset = offset;
                            repaintNeeded = true;
                        }
                    } else {
                        // Stepped mode: moves scrollStep pixels per call until the line reaches
                        // its centred place.
                        if (scrollOffset > 0) {
                            scrollOffset = Math.max(0, scrollOffset - scrollStep);
                            repaintNeeded = true;
                        }
                        
                    }
                } else {
                    // While the network is busy or off the active screen, it snaps to the settled look: no
                    // scroll offset and the fade finished.
                    scrollOffset = 0;
                    fadeColorA = getTextColor();
                    fadeColorB = highlightColor;
                }
            } else {
                //currentLine line has changed. Time to update the highlight
                previousLine = currentLine;
                currentLine = startLine;
                // Capped so getLineTime is never asked for more than one past the last line.
                targetLine = Math.min(currentLine + 1, lyricLines.length);
                
                // Positive matchTime is a sub-row start time. Negative means the next source
                // line's time. Zero, without lineOffsets, uses targetLine's time.
                if (matchTime > 0) {
                    scrollDuration = matchTime - time;
                } else if (matchTime < 0) {
                    scrollDuration = lyricFile.getLineTime(-matchTime) - time;
                } else {
                    scrollDuration = lyricFile.getLineTime(targetLine) - time;
                }

                scrollStartTime = time;
                
                int startY;
                int previousRowCount = 1;
                
                // With no previous line the old text is treated as one centred row. startY is the
                // y just below the previous line's centred block.
                if (previousLine < 0) {
                    startY = (getHeight() - lineHeight + extraSpacing) >> 1;
                    startY += lineHeight;
                } else {
                    String[] previousLineInfo = lyricLines[previousLine];
                    startY = (getHeight() - (previousLineInfo.length * lineHeight) + extraSpacing) >> 1;
                    
                    startY += previousLineInfo.length * lineHeight;
                    previousRowCount = previousLineInfo.length;
                }
                
                //滚动区域
                String[] currentLineInfo = lyricLines[currentLine];
                int currentLineStart = (getHeight() - (currentLineInfo.length * lineHeight) + extraSpacing) >> 1;
                
                // Distance the new line starts below its centred place. For height 200, rows of 20
                // and no spacing, a one-row previous line gives startY 110. A two-row current line
                // centres at 80, so scrollRange is 30.
                scrollRange = startY - currentLineStart;
                scrollOffset = scrollRange;

                // A larger change in row count scrolls in bigger steps. Durations under 20 ms add
                // 2 more so the scroll still finishes.
                scrollStep = 2 + Math.abs(currentLineInfo.length - previousRowCount);

                if (scrollDuration < 20) {
                    scrollStep += 2;
                }

                // rowWidths entries are used as the pixel width of each row, both here and for
                // clipping in paint.
                int[] lineInfo = rowWidths[currentLine];
                // A fresh zeroed array, so karaoke starts with nothing highlighted on the new
                // line.
                charProgress = new int[lineInfo.length];

                totalWidth = 0;
                for (int i = 0; i < lineInfo.length; i++) {
                    totalWidth += lineInfo[i];
                }
                
                // The fade restarts: the previous line begins highlighted and the current line
                // begins in the text colour. Without fading both take their final colours at once.
                if (AppSettings.lyricFade) {
                    fadeColorA = highlightColor;
                    fadeColorB = getTextColor();

                    fadeStep = 0;
                    fadeStartTime = System.currentTimeMillis();
                    fadeIncrement = 1;
                } else {
                    fadeColorA = getTextColor();
                    fadeColorB = highlightColor;
                }
                
                repaintNeeded = true;
                //Something has changed. This control needs to be repainted
                repaint();
            }
            
            if (!repaintNeeded) {
                return;
            }
            
            repaintNeeded = false;
        } else {
            if (playState == 3) {
                // Scrolling starts only once the loader reports a loaded file; startScroll itself
                // requires playState 3.
                if (lyricLoader != null && lyricLoader.status == 3) {
                    //歌词已加载，开始滚动
                    startScroll();
                }
                return;
            } else {
                // State 4 is held here until stopScroll turns it back into 3.
                if (playState == 4 || lyricLoader == null || playState == lyricLoader.status) {
                    return;
                }
                
                playState = lyricLoader.status;
                
                // Bit value 4 of flags records that the auto-download prompt was offered. It is
                // set even when a dialog is already open, so the prompt comes at most once.
                if (playState == -1 && AppSettings.autoDownload == false && (AppSettings.flags & 4) == 0) {
                    String prompt = LanguageStrings.labels[0x70];
                    String message = "是否打开自动下载歌词？";

                    Page page = getParentScreen();
                    if (page != null && page.getDialog() == null) {
                        // Answered through onCommand, where result 1 turns on auto-download via
                        // menu item 74.
                        MessageBox dialog = new MessageBox(null, prompt, null, 3);
                        dialog.setModal(true);
                        dialog.setListener(this);
                        page.showDialog(dialog, AppSettings.pageAnimation);
                        dialog.setText(message);
                    }
                    
                    //勿再提醒
                    AppSettings.flags |= 4;
                
                    return;
                }
            }
        }
        repaint();
    }
    
    
    /**
     * lineHeight is the font height plus extraSpacing. linesPerScreen is how many whole rows fit
     * the widget height.
     */
    protected final void layout() {
        Font font = getFont();
        if (font == null) font = Font.getDefault();
        lineHeight = font.getHeight() + extraSpacing;
        
        int t = getHeight() / lineHeight;
        if (t != linesPerScreen) {
            linesPerScreen = t;
        }
        
        super.layout();
    }
    
    /**
     * Only names the widget. Style and state arrive later through setLyricInfo and refreshState.
     */
    public LyricCanvas(String text) {
        setName(text);
    }

    public final void onCommand(Event c) {
        if (c.getSource() instanceof ContainerItem) {
            ContainerItem eventItem = (ContainerItem)c.getSource();
            
            // Items 77, 78 and 79 select centre, left and right alignment, and exactly one of them
            // stays selected.
            if (eventItem == Menus.items[78]) {
                AppSettings.lyricAlign = Painter.LEFT;
                Menus.items[78].setSelected(true);
                Menus.items[79].setSelected(false);
                Menus.items[77].setSelected(false); 
            } else if (eventItem == Menus.items[79]) {
                AppSettings.lyricAlign = Painter.RIGHT;
                Menus.items[78].setSelected(false);
                Menus.items[79].setSelected(true);
                Menus.items[77].setSelected(false); 
            } else if (eventItem == Menus.items[77]) {
                AppSettings.lyricAlign = Painter.HCENTER;
                Menus.items[78].setSelected(false);
                Menus.items[79].setSelected(false);
                Menus.items[77].setSelected(true);  
            } else if (eventItem == Menus.items[75]) {
                //自动滚动
                AppSettings.slowScroll = eventItem.isSelected();
            } else if (eventItem == Menus.items[76]) {
                //卡拉OK
                AppSettings.karaoke = eventItem.isSelected();
                
            } else if (eventItem == Menus.items[85]) {

                AppSettings.lyricFade = eventItem.isSelected();
                
            } else if (eventItem == Menus.items[68]) {
                //时间偏移 -500ms
                if (playState == 5 && lyricFile != null && lyricFile.isLoaded()) {
                    // Shifts every timestamp 500 ms. The hint shows seconds, so an offset of -1500
                    // reads as -1.5. scrollOffset = 0 snaps the line into place.
                    lyricFile.setOffset(lyricFile.getOffset() - 500);
                    MusicPlayerMidlet.getInstance().showHint(lyricFile.getOffset() / 1000F + LanguageStrings.labels[0x79]);
                    scrollOffset = 0;
                }
            } else if (eventItem == Menus.items[69]) {
                //时间偏移 +500ms
                if (playState == 5 && lyricFile != null && lyricFile.isLoaded()) {
                    lyricFile.setOffset(lyricFile.getOffset() + 500);
                    MusicPlayerMidlet.getInstance().showHint(lyricFile.getOffset() / 1000F + LanguageStrings.labels[0x79]);
                    scrollOffset = 0;
                }
            } else if (eventItem == Menus.items[70]) {
                //复位
                if (playState == 5) {
                    lyricFile.resetOffset();
                    MusicPlayerMidlet.getInstance().showHint(lyricFile.getOffset() / 1000F + LanguageStrings.labels[0x79]);
                }
            } else if (eventItem == Menus.items[74]) {
                //自动搜索歌词
                if (eventItem.isSelected()) {
                    AppSettings.autoDownload = true;
                    if (playState == -1 || playState == 0) {
                        // Drops the loader because loadLyric reuses an existing loader for the
                        // same song; clearing it forces a fresh search.
                        lyricLoader = null;
                        loadCurrent();
                    }
                } else {
                    AppSettings.autoDownload = false;
                }
            } else if (eventItem == Menus.items[73]) {
                //删除歌词
                if (playState == 5) {
                    // Reset first: it saves a changed offset, which would write the file back.
                    String path = lyricFile.getPath();
                    resetLyrics();
                    playState = -1;
                    FileConnection fc = null;
                    try {
                        fc = (FileConnection)Connector.open(path);
                        fc.delete();
                    } catch (Exception e) {}

                    try {
                        fc.close();
                    } catch (Exception e) { }
                } 
            } else if (eventItem == Menus.items[72]){
                //自定义搜索文件名称
                SongInfo song = MusicPlayerMidlet.getInstance().getCurrentSong();
                if (song != null) {
                    
                    Form form = new Form(LanguageStrings.labels[0x48]);

                    
                    //尝试用更友好的方式显示
                    String title = song.tags[2];
                    // Falls back to tags[1] without its extension, so "song.mp3" becomes "song".
                    // pos > 0 keeps a name that starts with a dot whole.
                    if (title == null || title.trim().length() == 0) {
                        title = song.tags[1];
                        if (title != null) {
                            int pos = title.lastIndexOf('.');
                            if (pos > 0) {
                                title = title.substring(0, pos);
                            }
                        }
                    }
                    
                    form.append(new TextField(LanguageStrings.labels[0xA4], title, 1024, TextField.ANY));
                    form.append(new TextField(LanguageStrings.labels[0x42], song.tags[3], 1024, TextField.ANY));
                    
                    form.addCommand(new Command(LanguageStrings.labels[0x01],Command.OK,0));
                    form.addCommand(new Command(LanguageStrings.labels[0x03],Command.CANCEL,3));
                    form.setCommandListener(this);
                    Screen.getInstance().show(form);
                }
             }
            repaint();
            return;
        }
        
        if (c.getSource() instanceof MessageBox) {
            MessageBox dialog = (MessageBox)c.getSource();
            // Result 1 selects item 74 and replays it through this method, as if the user had
            // ticked it.
            if (dialog.getResult() == 1) {
                //自动搜索歌词
                Menus.items[74].setSelected(true);
                
                onCommand(new Event(Menus.items[74]));
            }
        }
    }

    /**
     * Builds a copy of the current song with the edited title and artist, keeping tags[0] and
     * tags[1], and forces a new search. The loader is cleared first, so loadLyric cannot reuse it.
     * Every command ends by going back from the form.
     */
    public final void commandAction(Command c, Displayable d) {
        if (c.getCommandType() == Command.CANCEL) {
            //取消不作任何事情
        } else {
            //按输入的歌名和歌手重新搜索歌词
            SongInfo song = MusicPlayerMidlet.getInstance().getCurrentSong();
            
            // Field 0 is the title and field 1 the artist, in the order they were appended.
            Form inputForm = (Form)d;
            String titleString = ((TextField)inputForm.get(0)).getString();
            String artist = ((TextField)inputForm.get(1)).getString();
            
            if (song != null && titleString != null && titleString.trim().length() > 0) {
                SongInfo newSong = new SongInfo();
                newSong.tags[0] = song.tags[0];
                
                newSong.tags[2] = titleString;
                newSong.tags[1] = song.tags[1];
                
                newSong.tags[3] = artist == null ? "" : artist;
                synchronized(lock) {
                    playState = 0;
                    lyricFile = null;
                    stopScroll();
                }
                
                if (lyricLoader != null) {
                    lyricLoader.interrupt();
                    lyricLoader = null;
                }
                
                loadLyric(newSong, true);
            }
        }
        Screen.getInstance().back();
    }
    
    //重置状态
    public final void refreshState() {
        // Applies the skin style: highlight colour, display flags and row spacing.
        if (lyricInfo != null)  {
            if (lyricInfo.colors != null && lyricInfo.colors[0] != null) {
                highlightColor = lyricInfo.colors[0][0];
            }
            
            if (lyricInfo.params != null) {
                displayFlags = lyricInfo.params[0];
                if (lyricInfo.params.length > 1) {
                    extraSpacing = lyricInfo.params[1];
                }
            }
        }
        
        if (MusicPlayerMidlet.getInstance().getCurrentSong() == null) {
            resetLyrics();
        }

        // On the lyric screen it may load the stored style and installs the lyric menu. Masking
        // displayFlags to the low 8 bits there lets smooth scrolling run.
        if (getParentScreen() != null && MusicPlayerMidlet.screenNames[2].equals(getParentScreen().getName())) {
            // Applies the stored style only when bits 16–19 of lyricStyle equal 1.
            if (((AppSettings.lyricStyle >> 16) & 0xF) == 1) {
                selectStyle(AppSettings.lyricStyle);
            }
            
            Menu menu = Menus.get("LYRC");
            menu.setListener(this);

            Page screen = getParentScreen();
            screen.setMenu(menu);
            
            displayFlags = (displayFlags & 0xFF);
        }

        //检查歌词的播放状态
        if (lyricLoader != null && lyricLoader.status != 3 && playState != 4) {
            // Copies the loader status except when it is 3, which syncToTime turns into scrolling,
            // or while state 4 is held.
            playState = lyricLoader.status;
        }

        previousLine = -1;
    }
    
    public final void clearBackgroundImage() {
        setImage(null);//解除背景缓存
    }
    
    public final void resetLyrics() {
        // The loader is captured before it is cleared, so a changed offset can still be saved
        // after the lock is released; save errors are ignored.
        LyricDownloader clearTmp = lyricLoader;
        synchronized(lock) {
            lyricLoader = null;
            lyricFile = null;
            playState = 0;
        
            introLines = null;
            lyricLines = null;
            rowWidths = null;
            stopScroll();
        }
        
        if (clearTmp != null && clearTmp.status == 3 && clearTmp.lyricFile != null && clearTmp.lyricFile.getOffset() != clearTmp.lyricFile.getSavedOffset()) {
            try{
                clearTmp.lyricFile.save();
            } catch(Exception e) {
            }
        }
    }

    /**
     * 查找并且加载当前歌词
     */
    public final void loadCurrent(){
        loadLyric(MusicPlayerMidlet.getInstance().getCurrentSong(), false);
    }
    
    /**
     * 加载歌词
     */
    private void loadLyric(SongInfo song, boolean force) {
        // A loader for the same song, by identity or equal tags[0], is reused. A loaded file
        // differs from the shown one, so it is adopted and scrolling starts. A status of -1 clears
        // the lyrics. Any other status leaves things as they are. A different song interrupts the
        // old loader and starts a new one, with requested set to force.
        if (song != null){
            synchronized(lock) {
                if (lyricLoader != null && (song == lyricLoader.song || (song != null && lyricLoader.song != null && song.tags[0] != null && song.tags[0].equals(lyricLoader.song.tags[0])))){
                    if (lyricLoader.status == 3 && lyricLoader.lyricFile != lyricFile){
                        //current missing lyrics downloaded
                        if (lyricFile != null && lyricFile.isLoaded() && lyricFile.getOffset() != lyricFile.getSavedOffset()) {
                            // Save the current lyric settings before switching
                            try{
                                lyricFile.save();
                                ErrorDialog.show("time offset saved", true);
                            }catch (Exception e){
                            }
                        }
                        
                        lyricFile = lyricLoader.lyricFile;
                        playState = 3;
                        startScroll();
                    } else if (lyricLoader.status == -1) {
                        //current lyric missing
                        lyricFile = null;
                        introLines = null;
                        lyricLines = null;
                        rowWidths = null;
                        stopScroll();
                        playState = -1;
                    }
                } else {
                    playState = 0; 
                    lyricFile = null;

                    //load a new lyric
                    if (lyricLoader != null) {
                        lyricLoader.interrupt();
                        lyricLoader = null;
                    }
                    
                    lyricLoader = new LyricDownloader(song);
                    lyricLoader.requested = force;
                    lyricLoader.start();
                }
            }
        }
    }
    
    /**
     * 返回当前状态
     **/
    public final int getState() {
        return playState;
    }
    
    /**
     * Only in state 3. Any running thread is stopped before a new one is started at minimum
     * priority.
     */
    private void startScroll() {
        if (playState == 3){
            stopScroll();
            scrollThread = new ScrollThread(this);
            scrollThread.setPriority(Thread.MIN_PRIORITY);
            scrollThread.start();
        }
    }
    

    /**
     * 结束歌词滚动线程
     */
    public final void stopScroll(){
        // Signals the thread through its stopped flag. State 4 returns to 3 only when a thread
        // existed.
        if (scrollThread != null){
            scrollThread.stopped = true;//Terminate the thread
            scrollThread = null;
            
            if (playState == 4) {
                // Change the state back to ready for scrolling
                playState = 3;
            }
        }
    }
    
    /**
     * 快捷键调整歌词时间偏移或删除歌词
     */
    public final void onActionKey(int keycode) {
        //允许去修正时间戳...
        if (playState == 5) {
            // In state 5, keys -201, -202 and -8 replay menu items 68, 69 and 73: offset -500 ms,
            // offset +500 ms and delete. The base handler runs for every key.
            if (keycode == -201) {
                onCommand(new Event(Menus.items[68]));
            } else if (keycode == -202) {
                onCommand(new Event(Menus.items[69]));
            } else if (keycode == -8) {
                //删除歌词
                onCommand(new Event(Menus.items[73]));
            }
        }
        super.onActionKey(keycode);
    }
    
    /**
     * # 键切换自动下载歌词
     **/
    public final void onHashKey(int keycode) {
        // Selects item 74 opposite to the current setting and shows a hint, then onCommand applies
        // the new selection.
        if (keycode == '#'){
            if (AppSettings.autoDownload == false) {
                Menus.items[74].setSelected(true);
                MusicPlayerMidlet.getInstance().showHint(new StringBuffer().append(LanguageStrings.labels[0x59]).append(LanguageStrings.labels[0x7e]).toString());
            } else {
                Menus.items[74].setSelected(false);
                MusicPlayerMidlet.getInstance().showHint(new StringBuffer().append(LanguageStrings.labels[0x59]).append(LanguageStrings.labels[0x7f]).toString());
            }
            
            onCommand(new Event(Menus.items[74]));
        }
        super.onHashKey(keycode);
    }
    
    public final void onHidden() {
        synchronized(lock) {
            // Drops the lyric file and parks in state 3, so a later syncToTime restarts scrolling when
            // the loader holds a loaded lyric.
            playState = 3;
            lyricFile = null;
        }
    }

    public final SkinStyle getLyricInfo() {
        return lyricInfo;
    }

    public final void setLyricInfo(SkinStyle style) {
        this.lyricInfo = style;
    }

    public final void selectStyle(int styleId) {
        // Nothing happens when the same style is already set. A held lyric file is dropped and the
        // state returns to 0.
        boolean changed = lyricInfo == null || lyricInfo.id != styleId;
        if (!changed) return;
        
        setLyricInfo(ResourceLoader.getStyle(styleId));
        
        if (lyricFile != null) {
            playState = 0;
            lyricFile = null;
        }
    }
}
