/*
 * Draws a menu-driven profile screen and routes key presses into a shared ProfileManager, whose
 * state field picks which of several layouts paint draws. A background thread calls game.tick,
 * moves the highlight to the selected row, steps the score-table scroll and repaints about every
 * 50 ms while game.running is true. Key handlers change the selection fields and the manager's
 * selectedName, selectedIndex and nextState, then call handleKey. Layout positions are computed
 * once in the constructor from the screen size and the static font, so the font must be set before
 * any instance is built.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas that both reads and writes the manager's fields from the key handlers and the
 * paint thread.
 */
public final class GameScreen extends FullCanvas implements Runnable, CommandListener {
	
    public ProfileManager game;
    private int menuTopY;
    private Thread thread;
    public int[] barValues;
    /**
     * Y coordinate where each of the five chart bars ends at full height, filled by updateBars.
     */
    public int[] barTops;
    /**
     * Shared growth counter for the bar animation; updateBars sets it back to 0 so the bars grow
     * again.
     */
    public int animatedBarHeight;
    private int labelX;
    private int titleY;
    /**
     * Vertical chart axis: every entry has the same x, and its y steps down the screen by one
     * ninth of the height.
     */
    private int[][] rowPoints;
    /**
     * Horizontal chart axis: every entry has the same y, and its x steps across by one ninth of
     * the width.
     */
    private int[][] labelPoints;
    /**
     * Vertical shift added to every y in the score table, kept between -(lineHeight+2)*5-2 and 0
     * by run.
     */
    public int scrollOffset;
    public boolean scrollingUp;
    public boolean scrollingDown;
    private int highlightY;
    /**
     * One-based position of the cursor in the whole profile list, while selectedRow is its
     * position among the on-screen rows.
     */
    private byte cursorRow;
    private byte rowOffset;
    /**
     * Profile list window: drawProfileList shows profiles visibleStart to visibleEnd-1, three
     * names under the title row.
     */
    private byte visibleStart;
    private byte visibleEnd;
    private final int rowWidth;
    private byte selectedRow;
    /**
     * Per menu row: [0] is the top of its 20-pixel box, [1] the y that centres a font line inside
     * it.
     */
    private int[][] rowBounds;
    public static Font font;
    public String typedText;
    public byte charIndex;
    public byte lastKey;
    /**
     * Most letters multi-tap entry keeps; at this length a new letter replaces the last one.
     */
    public byte maxTextLength;
    public long lastKeyTime;
    public static final char[][] keypadLetters;

    public GameScreen(ProfileManager g) {
        typedText = "";
        charIndex = 0;
        lastKey = 0;
        maxTextLength = 5;
        lastKeyTime = 0L;
        barValues = new int[5];
        barTops = new int[5];
        animatedBarHeight = 0;
        scrollOffset = 0;
        scrollingUp = false;
        scrollingDown = false;
        menuTopY = 0;
        thread = null;
        rowBounds = null;
        // Row boxes start at x=10, so this leaves a 10-pixel margin on each side.
        rowWidth = SplashCanvas.screenWidth - 20;
        highlightY = 0;
        selectedRow = 1;
        cursorRow = 1;
        rowOffset = 0;
        visibleEnd = 4;
        visibleStart = 1;
        labelX = 0;
        titleY = 0;
        labelPoints = new int[9][2];
        rowPoints = new int[9][2];
        game = g;
        // Menu starts 20% down the screen, e.g. 41 on a 208-pixel-high display.
        menuTopY = (20 * SplashCanvas.screenHeight) / 100;
        rowBounds = new int[4][2];
        labelX = (10 * SplashCanvas.screenWidth) / 100;
        titleY = 2 * font.getHeight();
        int currentY = menuTopY;
        for (int i = 0; i < rowBounds.length; i++) {
            rowBounds[i][0] = currentY;
            // Centres text in the 20-pixel box: with menuTopY 41 and a 12-pixel font the text top
            // is 41+10-6=45.
            rowBounds[i][1] = (currentY + 10) - (font.getHeight() / 2);
            currentY += 20;
        }

        // Chart grid: rowPoints form the vertical axis, labelPoints the horizontal one
        byte chartColumns = 9;
        byte chartRows = 9;
        // E.g. 176x208 gives spacings 19 and 23, so the vertical axis sits at x=38 and the
        // horizontal axis at y=161.
        int xSpacing = SplashCanvas.screenWidth / chartColumns;
        int ySpacing = SplashCanvas.screenHeight / chartRows;
        int pointX = 0;
        // Same y as rowPoints[7], so both axes meet the bar base at the same height.
        int baseY = ySpacing * 7;
        int startX = 2 * xSpacing;
        int pointY = 0;
        for (int col = 0; col < chartColumns; col++) {
            rowPoints[col][0] = startX;
            rowPoints[col][1] = pointY;
            labelPoints[col][0] = pointX;
            labelPoints[col][1] = baseY;
            pointX += xSpacing;
            pointY += ySpacing;
        }

    }

    /**
     * Restores the first row as selected and the profile window to its first three entries, e.g.
     * before a menu is shown again.
     */
    public final void reset() {
        selectedRow = 1;
        cursorRow = 1;
        rowOffset = 0;
        visibleEnd = 4;
        visibleStart = 1;
    }

    public final void startThread() {
        try {
            thread = new Thread(this);
            thread.start();
        } catch (Exception x) {
            x.printStackTrace();
            System.out.println(x.getMessage());
        }
    }

    /**
     * The loop in run stops only when game.running turns false; clearing this reference does not
     * end it.
     */
    public final void stopThread() {
        Thread.yield();
        thread = null;
    }

    public final void commandAction(Command c, Displayable s) {
    }


    @Override
    public final void keyPressed(int keyCode) {
        int gameAction;
        try {
            // getGameAction may throw for a key code with no game action, so such keys fall back
            // to 0 and are handled by key code alone.
            gameAction = getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = 0;
        }
        if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
            // selectedRow stays within 1..optionCount; in the list states cursorRow also moves,
            // within 1..countProfiles.
            if (selectedRow < game.optionCount) {
                selectedRow++;
            }
            if ((game.state == 1 || game.state == 3) && cursorRow < game.countProfiles()) {
                cursorRow++;
            }
        } else if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
            if (selectedRow > 1) {
                selectedRow--;
            }
            if ((game.state == 1 || game.state == 3) && cursorRow > 1) {
                cursorRow--;
            }
        } else if ((keyCode == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE) && game.state != 2) {
            if (game.state == 1 || game.state == 3) {
                // cursorRow is one-based, so cursorRow-1 is the profile index the manager expects.
                String name = game.getProfileName((byte) (cursorRow - 1));
                game.selectedName = name;
                if (game.state == 3) {
                    game.selectedIndex = (byte) (cursorRow - 1);
                }
            }
            game.handleKey(selectedRow);
        }
        if ((game.state == 1 || game.state == 3) && (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN)) {
            // Once selectedRow stops at optionCount while cursorRow keeps going, the difference
            // scrolls the window: selectedRow 3 and cursorRow 5 give offset 2, so profiles 3 to 5
            // are shown.
            rowOffset = (byte) (cursorRow - selectedRow);
            if (selectedRow != cursorRow) {
                visibleStart = (byte) (1 + rowOffset);
                visibleEnd = (byte) (4 + rowOffset);
            } else if (selectedRow == cursorRow) {
                visibleStart = 1;
                visibleEnd = 4;
            }
        }
        byte mapped = GameCanvas.mapKeyAction(gameAction, keyCode);
        if (game.state == 2) {
            // Every key also goes to multi-tap entry; mapped 1 accepts typedText as the name and
            // mapped -1 returns to state 5, matching the right and left soft-key labels
            // drawTextInput draws.
            handleDigitKey(keyCode);
            if (mapped == 1) {
                game.selectedName = typedText;
                game.handleKey(selectedRow);
            } else if (mapped == -1) {
                game.nextState = 5;
            }
        } else if (game.state == 1 || game.state == 7 || game.state == 3 || game.state == 5 || game.state == 11 || game.state == 12 || game.state == 13) {
            if (game.state == 13) {
                byte lineHeight = (byte) font.getHeight();
                // Scroll only when the title and five rows do not fit on screen
                if ((lineHeight + 2) * 6 > SplashCanvas.screenHeight) {
                    if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                        scrollingUp = true;
                    } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                        scrollingDown = true;
                    }
                }
            }
            if (mapped == -1) {
                // Back returns to whichever state the manager recorded as previous.
                game.nextState = game.previousState;
            }
        }
    }

    /**
     * Clears the scroll flag that keyPressed set, so the table scrolls only while the key is held.
     */
    @Override
    public final void keyReleased(int keyCode) {
        int gameAction;
        try {
            gameAction = getGameAction(keyCode);
        } catch (Exception e) {
            gameAction = 0;
        }
        if (game.state == 13) {
            if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
                scrollingUp = false;
            } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
                scrollingDown = false;
            }
        }
    }


    /**
     * Sets both selection indices, so the window offset becomes zero on the next up or down key.
     */
    public final void setSelected(byte i) {
        selectedRow = i;
        cursorRow = i;
    }

    /**
     * Builds the axis labels and bar tops for the five ranking entries of the found profile from
     * game.selectedPoints. Labels are multiples of total/5 with integer division: total 100 gives
     * 100, 80, 60, 40, 20 from the top down, total 7 gives 5, 4, 3, 2, 1, and total 0 gives 50 to
     * 10.
     */
    public final void updateBars() {
        int total = game.selectedPoints;
        int[] barHeights = new int[5];
        animatedBarHeight = 0;
        for (byte j = 4; j >= 0; j--) {
            if (total != 0) {
                barValues[(4 - j)] = (total / 5) * (j + 1);
            } else {
                barValues[(4 - j)] = 10 * (j + 1);
            }
        }
        // Chart height is five grid steps, e.g. 5*23=115 pixels.
        int totalHeight = rowPoints[7][1] - rowPoints[2][1];
        int baseY = rowPoints[7][1];
        for (byte j = 4; j >= 0; j--) {
            if (total != 0) {
                // A bar's height is its share of the total: 40 of 100 points gives 46 of 115
                // pixels, so its top is 161-46=115.
                barHeights[j] = (totalHeight * game.getProfileRankingPoints(game.foundIndex, j)) / total;
                barTops[j] = baseY - barHeights[j];
            } else {
                // With no points every bar top sits on the base line, so the animated height stays
                // 0 and drawBarChart draws no bars.
                barTops[j] = baseY;
            }
        }
    }

    /**
     * Frame loop: tick the manager, follow the selection, scroll, then paint synchronously through
     * serviceRepaints before timing the frame.
     */
    @Override
    public final void run() {
        if (!game.running) {
            return;
        }
        while (game.running) {
            long startTime = System.currentTimeMillis();
            game.tick();
            // Highlight y follows selectedRow each frame; paint draws the outline there.
            highlightY = rowBounds[selectedRow][0];
            byte lineHeight = (byte) font.getHeight();
            if (game.state == 13) {
                // Up moves the table 2 pixels per frame toward the lower limit, e.g. -72 for a
                // 12-pixel font, which shifts it up and reveals the lower rows; down moves it back
                // to 0.
                if (scrollingUp && scrollOffset > -(lineHeight + 2) * 5 - 2) {
                    scrollOffset -= 2;
                }
                if (scrollingDown && scrollOffset < 0) {
                    scrollOffset += 2;
                }
            }
            repaint();
            serviceRepaints();
            long duration = System.currentTimeMillis() - startTime;
            // Sleeps off the rest of a 50 ms frame; frames that take longer go straight on.
            if (duration < 50L) {
                try {
                    Thread.sleep(50L - duration);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public final void paint(Graphics g) {
        g.setFont(GameScreen.font);
        g.setColor(0);
        // Clears to black every frame, so each draw method paints its whole layout.
        g.fillRect(0, 0, SplashCanvas.screenWidth, SplashCanvas.screenHeight);
        switch (game.state) {
        case 1 :
        case 3 :
            drawProfileList(g);
            break;
        case 2 :
            drawTextInput(g);
            break;
        case 4 :
            drawDeleteConfirm(g);
            break;
        case 5 :
            drawProfileMenu(g);
            break;
        case 7 :
            drawFullRegister(g);
            break;
        case 8 :
            drawNotice(g);
            break;
        case 9 :
            drawAlreadyTaken(g);
            break;
        case 10 :
            drawFreeLine(g);
            break;
        case 11 :
            drawStatistics(g);
            break;
        case 12 :
            drawBarChart(g);
            break;
        case 13 :
            drawScoreTable(g);
            break;
        default :
            break;
        }
        // Chart, score table and state 0 have no row highlight; every other state outlines the
        // selected row box.
        if (game.state != 13 && game.state != 12 && game.state != 0) {
            g.setColor(16777215);
            g.drawRect(10, highlightY, rowWidth, 20);
        }
    }

    private void drawProfileMenu(Graphics g) {
        // One box for the message row plus one for each option.
        fillRows(g, (byte) (game.optionCount + 1));
        String[] items = new String[game.optionCount + 1];
        items[0] = game.message;
        // Options fill the rows under the message; empty or "-1" entries are skipped by drawItems.
        if (items.length <= ProfileManager.NEW_SELECT_DELETE_OPTIONS.length + 1) {
            for (byte i = 0; i < ProfileManager.NEW_SELECT_DELETE_OPTIONS.length; i++) {
                items[(i + 1)] = ProfileManager.NEW_SELECT_DELETE_OPTIONS[i];
            }
        }
        drawItems(g, items);
        drawSoftKeyLabel(g, ProfileManager.LABEL_BACK, (byte) (-1));
    }

    private void drawProfileList(Graphics g) {
        fillRows(g, (byte) (game.optionCount + 1));
        String[] items = new String[4];
        items[0] = game.message;
        byte count = 0;
        // Profile names for the current window, e.g. visibleStart 3 and visibleEnd 6 put indices
        // 2, 3 and 4 into rows 1 to 3.
        for (byte i = visibleStart; i < visibleEnd; i++) {
            count++;
            items[count] = game.getProfileName((byte) (i - 1));
        }
        drawItems(g, items);
        drawSoftKeyLabel(g, ProfileManager.LABEL_BACK, (byte) (-1));
    }

    private void drawTextInput(Graphics g) {
        // Only the first two rows get text: the prompt and the letters typed so far.
        byte total = (byte) (game.optionCount + 1);
        fillRows(g, total);
        String[] items = new String[total];
        items[0] = game.message;
        items[1] = typedText;
        drawItems(g, items);
        drawSoftKeyLabel(g, ProfileManager.LABEL_BACK, (byte) (-1));
        drawSoftKeyLabel(g, ProfileManager.LABEL_ACCEPT, (byte) 1);
    }

    private void drawFullRegister(Graphics g) {
        fillRows(g, (byte) (game.optionCount + 1));
        String[] items = new String[game.optionCount + 1];
        items[0] = game.message;
        if (items.length <= ProfileManager.DELETE_SELECT_OPTIONS.length + 1) {
            for (byte i = 0; i < ProfileManager.DELETE_SELECT_OPTIONS.length; i++) {
                items[(i + 1)] = ProfileManager.DELETE_SELECT_OPTIONS[i];
            }
        }
        drawItems(g, items);
        drawSoftKeyLabel(g, ProfileManager.LABEL_BACK, (byte) (-1));
    }

    /**
     * No soft-key label is drawn here, so only the yes and no rows are offered.
     */
    private void drawDeleteConfirm(Graphics g) {
        fillRows(g, (byte) (game.optionCount + 1));
        String[] items = new String[game.optionCount + 1];
        items[0] = game.message;
        if (items.length <= ProfileManager.YES_NO_OPTIONS.length + 1) {
            for (byte i = 0; i < ProfileManager.YES_NO_OPTIONS.length; i++) {
                items[(i + 1)] = ProfileManager.YES_NO_OPTIONS[i];
            }
        }
        drawItems(g, items);
    }

    private void drawNotice(Graphics g) {
        fillRows(g, (byte) (game.optionCount + 1));
        String[] items = new String[game.optionCount + 1];
        items[0] = game.message;
        if (items.length <= ProfileManager.ACCEPT_OPTIONS.length + 1) {
            for (byte i = 0; i < ProfileManager.ACCEPT_OPTIONS.length; i++) {
                items[(i + 1)] = ProfileManager.ACCEPT_OPTIONS[i];
            }
        }
        drawItems(g, items);
    }

    private void drawAlreadyTaken(Graphics g) {
        drawNotice(g);
    }

    private void drawFreeLine(Graphics g) {
        drawNotice(g);
    }

    private void drawStatistics(Graphics g) {
        fillRows(g, (byte) (game.optionCount + 1));
        String[] items = new String[game.optionCount + 1];
        items[0] = game.message;
        if (items.length <= ProfileManager.PROFILE_RANKING_OPTIONS.length + 1) {
            for (byte i = 0; i < ProfileManager.PROFILE_RANKING_OPTIONS.length; i++) {
                items[(i + 1)] = ProfileManager.PROFILE_RANKING_OPTIONS[i];
            }
        }
        drawItems(g, items);
        drawSoftKeyLabel(g, ProfileManager.LABEL_BACK, (byte) (-1));
    }

    /**
     * Shows either a three-line message, when the manager has no found profile, or a bar chart of
     * that profile's five ranking values.
     */
    private void drawBarChart(Graphics g) {
        byte lineHeight = (byte) font.getHeight();
        int[] startColor = {241, 77, 226};
        int[] endColor = {60, 18, 49};
        byte[] channelMask = {0, 0, 0};
        if (!game.nameFound) {
            g.setColor(16777215);
            String fullText = game.message;
            int strWidth = font.stringWidth(fullText);
            // Split the message into three lines at the 3rd and 6th spaces
            byte spaceCount = 0;
            int firstSpace = 0;
            int secondSpace = 0;
            int textLen = fullText.length();
            for (int i = 0; i < textLen; i++) {
                if (fullText.charAt(i) == ' ') {
                    spaceCount++;
                    if (spaceCount == 3) {
                        firstSpace = i;
                    } else if (spaceCount == 6) {
                        secondSpace = i;
                        break;
                    }
                }
            }
            String part1 = fullText.substring(0, firstSpace);
            String part2 = fullText.substring(firstSpace + 1, secondSpace);
            String part3 = fullText.substring(secondSpace + 1, fullText.length());
            drawGradientBox(g, 0, rowPoints[1][1], SplashCanvas.screenWidth, ((rowPoints[1][1] + lineHeight * 4) + 10) - rowPoints[1][1], (byte) 1, (byte) 1, true, false, startColor, endColor, channelMask);
            // Only text wider than the screen is split; a short message is drawn on one line above
            // the box.
            if (SplashCanvas.screenWidth < strWidth) {
                g.drawString(part1, SplashCanvas.screenWidth / 2, rowPoints[1][1], Graphics.TOP | Graphics.HCENTER);
                g.drawString(part2, SplashCanvas.screenWidth / 2, rowPoints[1][1] + 5 + lineHeight, Graphics.TOP | Graphics.HCENTER);
                g.drawString(part3, SplashCanvas.screenWidth / 2, rowPoints[1][1] + lineHeight * 2 + 10, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString(fullText, SplashCanvas.screenWidth / 2, rowPoints[1][1] - 2 - lineHeight, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            g.setColor(16777215);
            byte visibleCount = 0;
            String title = game.message;
            g.drawString(title, SplashCanvas.screenWidth / 2, rowPoints[1][1] - lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
            g.drawLine(rowPoints[2][0], rowPoints[2][1], rowPoints[7][0], rowPoints[7][1]);
            g.drawLine(labelPoints[2][0], labelPoints[2][1], labelPoints[7][0], labelPoints[7][1]);
            // Grid columns 2 to 6 give five ticks, each labelled with barValues from the top down
            // and numbered 1 to 5 along the base.
            for (byte i = 2; i < 7; i++) {
                int barTop;
                int segmentHeight;
                g.setColor(16773465);
                g.drawRoundRect(rowPoints[i][0], rowPoints[i][1], 1, 1, 20, 20);
                g.drawRoundRect(labelPoints[i + 1][0], labelPoints[i + 1][1], 1, 1, 20, 20);
                g.drawString(String.valueOf(barValues[visibleCount]), rowPoints[i][0], rowPoints[i][1] - font.getHeight() / 2, Graphics.TOP | Graphics.RIGHT);
                g.drawString(String.valueOf(i - 2 + 1), labelPoints[i + 1][0], labelPoints[i + 1][1], Graphics.TOP | Graphics.HCENTER);
                if (barTops[i - 2] != 0) {
                    segmentHeight = labelPoints[7][1] - barTops[i - 2];
                    // The one counter grows by one for each bar still shorter than its full
                    // height, so up to five pixels a frame; shorter bars reach full height first.
                    if (animatedBarHeight < segmentHeight) {
                        animatedBarHeight++;
                        barTop = animatedBarHeight;
                    } else {
                        barTop = labelPoints[7][1] - barTops[i - 2];
                    }
                    if (barTop > 0) {
                        // Each bar lies between two grid columns with 2 pixels of gap on each
                        // side; it starts at its final top and its drawn height grows toward the
                        // base.
                        drawGradientBox(g, labelPoints[i][0] + 2, barTops[i - 2], labelPoints[i + 1][0] - labelPoints[i][0] - 4, barTop, (byte) 1, (byte) 1, true, false, startColor, endColor, channelMask);
                    }
                }
                visibleCount++;
            }
        }
        drawSoftKeyLabel(g, ProfileManager.LABEL_BACK, (byte) (-1));
    }

    /**
     * Draws the title, a divider, a header row and up to five ranking rows, all shifted by
     * scrollOffset.
     */
    private void drawScoreTable(Graphics g) {
        byte lineHeight = (byte) font.getHeight();
        int currentY = titleY;
        int maxNameWidth = 0;
        int deltaX = 0;
        int[] startColor = {241, 77, 226};
        int[] endColor = {60, 18, 49};
        byte[] channelMask = {0, 0, 0};
        g.setColor(16777215);
        g.drawString(game.message, SplashCanvas.screenWidth / 2, (currentY - 2 - lineHeight) + scrollOffset, Graphics.TOP | Graphics.HCENTER);
        for (byte i = 0; i < 5; i++) {
            int width = font.stringWidth(game.getRankingName(i));
            // The widest of the five ranking names sets where the points column starts.
            if (width > maxNameWidth) {
                maxNameWidth = width;
            }
        }
        currentY += lineHeight >> 1;
        drawGradientBox(g, 10, (currentY + scrollOffset) - 2, rowWidth - 10, 2, (byte) 1, (byte) 1, true, false, startColor, endColor, channelMask);
        startColor[0] = 220;
        startColor[1] = 65;
        startColor[2] = 50;
        endColor[0] = 125;
        endColor[1] = 28;
        endColor[2] = 12;
        channelMask[0] = 0;
        channelMask[1] = 0;
        channelMask[2] = 0;
        for (byte row = 0; row < 6; row++) {
            // The points column starts after the names, halfway through the remaining width, plus
            // 5: width 176, labelX 17 and names 40 wide give 17+59+5=81.
            deltaX = labelX + (SplashCanvas.screenWidth - (labelX + maxNameWidth)) / 2 + 5;
            if (row == 0) {
                // Height -1 makes the box one font line plus padding tall.
                drawGradientBox(g, 10, currentY + scrollOffset, rowWidth - 10, -1, (byte) 1, (byte) 1, true, false, startColor, endColor, channelMask);
                g.setColor(0);
                // Each string is drawn twice, black shifted by one pixel and then white, to give a
                // drop shadow.
                g.drawString(ProfileManager.LABEL_NAME, labelX + 1, currentY + 1 + scrollOffset, Graphics.TOP | Graphics.LEFT);
                g.drawString(ProfileManager.LABEL_POINTS, deltaX + 1, currentY + 1 + scrollOffset, Graphics.TOP | Graphics.LEFT);
                g.setColor(16777215);
                g.drawString(ProfileManager.LABEL_NAME, labelX, currentY + scrollOffset, Graphics.TOP | Graphics.LEFT);
                g.drawString(ProfileManager.LABEL_POINTS, deltaX, currentY + scrollOffset, Graphics.TOP | Graphics.LEFT);
                currentY += 2 + lineHeight;
                // The header row uses the red gradient; rows after it go back to the purple one.
                startColor[0] = 241;
                startColor[1] = 77;
                startColor[2] = 226;
                endColor[0] = 60;
                endColor[1] = 18;
                endColor[2] = 49;
                channelMask[0] = 0;
                channelMask[1] = 0;
                channelMask[2] = 0;
            } else {
                String rankName = game.getRankingName((byte) (row - 1));
                int rankPoints = game.getRankingPoints((byte) (row - 1));
                // A "-1" name marks an empty ranking slot; it is skipped and does not advance the
                // row y.
                if (rankName.compareTo("-1") != 0) {
                    drawGradientBox(g, 10, currentY + scrollOffset, rowWidth - 10, -1, (byte) 1, (byte) 1, true, false, startColor, endColor, channelMask);
                    g.setColor(0);
                    g.drawString(rankName, labelX + 1, currentY + 1 + scrollOffset, Graphics.TOP | Graphics.LEFT);
                    g.drawString(String.valueOf(rankPoints), deltaX + 1, currentY + 1 + scrollOffset, Graphics.TOP | Graphics.LEFT);
                    g.setColor(16777215);
                    g.drawString(rankName, labelX, currentY + scrollOffset, Graphics.TOP | Graphics.LEFT);
                    g.drawString(String.valueOf(rankPoints), deltaX, currentY + scrollOffset, Graphics.TOP | Graphics.LEFT);
                    currentY += 2 + lineHeight;
                }
            }
        }
        drawSoftKeyLabel(g, ProfileManager.LABEL_BACK, (byte) (-1));
    }

    /**
     * Paints total row boxes from rowBounds, the first in a distinct colour for the message row;
     * total must not exceed the four rows in rowBounds.
     */
    private void fillRows(Graphics g, byte total) {
        for (byte i = 0; i < total; i++) {
            if (i == 0) {
                g.setColor(15814114);
            } else {
                g.setColor(280550);
            }
            g.fillRect(10, rowBounds[i][0], rowWidth, 20);
            g.setColor(15007823);
            g.drawRect(10, rowBounds[i][0], rowWidth, 20);
        }
    }

    /**
     * Colour order: the selected row wins, then the message row at index 0 in white, then plain
     * options.
     */
    private void drawItems(Graphics g, String[] items) {
        for (int i = 0; i < items.length; i++) {
            if (i == selectedRow) {
                g.setColor(16768460);
            } else if (i == 0) {
                g.setColor(16777215);
            } else {
                g.setColor(13557908);
            }
            if (items[i] != null && items[i].compareTo("-1") != 0) {
                g.drawString(items[i], SplashCanvas.centerX, rowBounds[i][1], Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    // Multi-tap text entry: repeated presses of a key within one second cycle through its letters
    private void handleDigitKey(int keyCode) {
        int digit = -1;
        if (keyCode == Canvas.KEY_NUM2) {
            digit = 0;
        } else if (keyCode == Canvas.KEY_NUM3) {
            digit = 1;
        } else if (keyCode == Canvas.KEY_NUM4) {
            digit = 2;
        } else if (keyCode == Canvas.KEY_NUM5) {
            digit = 3;
        } else if (keyCode == Canvas.KEY_NUM6) {
            digit = 4;
        } else if (keyCode == Canvas.KEY_NUM7) {
            digit = 5;
        } else if (keyCode == Canvas.KEY_NUM8) {
            digit = 6;
        } else if (keyCode == Canvas.KEY_NUM9) {
            digit = 7;
        } else if ((keyCode == Canvas.KEY_NUM0 || keyCode == 2) && typedText.length() != 0) {
            typedText = typedText.substring(0, typedText.length() - 1);
            lastKey = -1;
        }
        if (digit != -1) {
            long now = System.currentTimeMillis();
            // Compares with the time of the last letter key; lastKeyTime starts at 0, so the first
            // press always appends.
            boolean withinTimeout = now - lastKeyTime < 1000L;
            if (lastKey == digit) {
                if (withinTimeout) {
                    int setLen = keypadLetters[digit].length;
                    // Repeated presses cycle and wrap: the 7 key gives P, Q, R, S, then P again,
                    // since (3+1)%4=0.
                    charIndex = (byte) ((charIndex + 1) % setLen);
                    typedText = typedText.substring(0, typedText.length() - 1) + keypadLetters[digit][charIndex];
                } else {
                    // At maxTextLength the last letter is dropped first, so a new letter
                    // overwrites the fifth one.
                    if (typedText.length() == maxTextLength) {
                        typedText = typedText.substring(0, typedText.length() - 1);
                    }
                    charIndex = 0;
                    lastKey = (byte) digit;
                    typedText = typedText + keypadLetters[digit][charIndex];
                }
            } else {
                if (typedText.length() == maxTextLength) {
                    typedText = typedText.substring(0, typedText.length() - 1);
                }
                charIndex = 0;
                lastKey = (byte) digit;
                typedText = typedText + keypadLetters[digit][charIndex];
            }
            lastKeyTime = now;
        }
    }

    static {
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Letter groups for keys 2 to 9, indexed by the digit numbers handleDigitKey gives them.
        keypadLetters = new char[][]{{'A', 'B', 'C'}, {'D', 'E', 'F'}, {'G', 'H', 'I'}, {'J', 'K', 'L'}, {'M', 'N', 'O'}, {'P', 'Q', 'R', 'S'}, {'T', 'U', 'V'}, {'W', 'X', 'Y', 'Z'}};
    }

    /**
     * Draws a soft-key label in a bordered gradient box at the bottom of the screen; centerMode -1
     * puts it at the left, 0 in the centre, and any other value at the right.
     */
    public static void drawSoftKeyLabel(Graphics g, String text, byte centerMode) {
        int[] startColor = {192, 34, 117};
        int[] endColor = {95, 18, 36};
        byte[] channelMask = {0, 0, 0};
        g.setFont(font);
        int textWidth = font.stringWidth(text);
        int lineHeight = font.getHeight();
        int offset = 0;
        int locY = 0 + SplashCanvas.screenHeight - lineHeight + offset;
        int locX;
        if (centerMode == -1) {
            // Centres the text 4 pixels in from the screen edge, so its left edge sits at x=4.
            locX = textWidth / 2 + 4;
        } else if (centerMode == 0) {
            locX = SplashCanvas.centerX;
        } else {
            locX = SplashCanvas.screenWidth - textWidth / 2 - 4;
        }
        drawGradientBox(g, locX - textWidth / 2 - 1, locY - lineHeight / 2, textWidth, -1, (byte) 1, (byte) 1, true, true, startColor, endColor, channelMask);
        g.setColor(16777215);
        // Bottom-anchored half a line below locY, which puts the text on the bottom edge of the
        // screen.
        g.drawString(text, locX, locY + lineHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
    }

    /**
     * Fills rows from y down with one line per pixel of height plus one, each widened by paddingX
     * on both sides and raised by paddingY, then sets the colour to white and draws a border when
     * asked. Height -1 means one font line plus twice paddingY.
     */
    public static void drawGradientBox(Graphics g, int x, int y, int width, int height, byte paddingX, byte paddingY, boolean fill, boolean border, int[] startColor, int[] endColor, byte[] channelMask) {
        int rowHeightAuto;
        if (height == -1) {
            rowHeightAuto = font.getHeight() + paddingY * 2;
        } else {
            rowHeightAuto = height;
        }
        int progress = 0;
        if (fill) {
            for (int y0 = rowHeightAuto; y0 >= 0; y0--) {
                // The ratio falls from 100 on the top line to 0 on the bottom line.
                int rValue = y0 * 100 / rowHeightAuto;
                int red = 0;
                if (endColor[0] - startColor[0] > 0) {
                    // Each channel fades from its larger value at the top to its smaller at the
                    // bottom, whichever array holds it: start 241,77,226 and end 60,18,49 give
                    // 241,77,226 at the top and 60,18,49 at the bottom.
                    red = startColor[0] + (endColor[0] - startColor[0]) * rValue / 100;
                } else {
                    red = endColor[0] + (startColor[0] - endColor[0]) * rValue / 100;
                }
                // A mask value of 1 holds that channel at its start value on every line.
                if (channelMask[0] == 1) {
                    red = startColor[0];
                }
                int gValue = y0 * 100 / rowHeightAuto;
                int green = 0;
                if (endColor[1] - startColor[1] > 0) {
                    green = startColor[1] + (endColor[1] - startColor[1]) * gValue / 100;
                } else {
                    green = endColor[1] + (startColor[1] - endColor[1]) * gValue / 100;
                }
                if (channelMask[1] == 1) {
                    green = startColor[1];
                }
                int bValue = y0 * 100 / rowHeightAuto;
                int blue = 0;
                if (endColor[2] - startColor[2] > 0) {
                    blue = startColor[2] + (endColor[2] - startColor[2]) * bValue / 100;
                } else {
                    blue = endColor[2] + (startColor[2] - endColor[2]) * bValue / 100;
                }
                if (channelMask[2] == 1) {
                    blue = startColor[2];
                }
                g.setColor(red, green, blue);
                g.drawLine(x - paddingX, y + progress - paddingY, x + width + paddingX, y + progress - paddingY);
                progress++;
            }
        }
        // Leaves white set for the caller's text after the box is drawn.
        g.setColor(16777215);
        if (border) {
            g.drawRect(x - paddingX, y - paddingY, width + paddingX * 2, rowHeightAuto);
        }
    }
}
