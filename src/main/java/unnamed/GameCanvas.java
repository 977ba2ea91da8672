/*
 * Runs a bubble-shooter game on a full-screen canvas: it owns an off-screen buffer, a sprite layer
 * holding the background, ceiling, launcher, rope, score HUD and two bubbles, and a thread that
 * runs the game loop. The constructor builds the layer and GameLogic, places the level sprites and
 * starts the thread, but the bubbles exist only after startNewGame creates them. Key callbacks
 * turn the launcher, fire the loaded bubble or ask for state changes by writing requestedState.
 * The loop thread advances animation and flight about every 20 ms and applies those requests
 * through changeState: 0 play, 1 level banner, 3 short wait, 2 game over.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import py.com.roshka.j2me.bubble.BubbleCrash;

// Canvas del juego: dibujo, teclado, bucle principal y cambios de estado.
public final class GameCanvas extends FullCanvas implements Runnable, CommandListener {

    // Posiciones de los elementos de la interfaz
    private int rightOffset = 0;
    /**
     * Pixel layout values: launcherX and launcherYOffset fix the queued bubble's spot, and labelX
     * and labelYOffset place the loaded bubble relative to the launcher. The constructor
     * overwrites these zero initializers.
     */
    private int launcherX = 0;
    private int launcherYOffset = 0;
    private int labelX = 0;
    private int labelYOffset = 0;
    /**
     * The back buffer is created lazily by paint at screen size; releaseResources nulls both
     * fields, so the next paint rebuilds them.
     */
    public Graphics backGraphics;
    public Image backBuffer;
    /**
     * levelImage holds either the level banner (state 1) or the game-over image (state 2);
     * digitsImage is a sheet of 5 by 2 digit cells used to draw the cleared level number.
     */
    public Image levelImage;
    public Image digitsImage;
    private ImageSprite background;
    /**
     * currentBubble waits at a fixed spot as the preview; nextBubble sits on the launcher and is
     * the one that fireBubble launches and updateGame moves.
     */
    public Bubble currentBubble;
    public Bubble nextBubble;
    private Ceiling ceiling;
    private Rope rope;
    private Launcher launcher;
    private ScoreHud scoreHud;
    private SpriteLayer layerManager;
    private GameLogic gameLogic;
    /**
     * gameOver ends the loop's inner play loop; showingEndScreen stops the left soft key from
     * opening the menu; levelCleared blocks aiming and turns FIRE into "start next level".
     */
    public boolean gameOver = false;
    public boolean showingEndScreen = false;
    public boolean levelCleared = false;
    private BubbleCrash midlet;
    private SoundSettings soundSettings;
    /**
     * The first paint after introStarted is cleared shows a black screen until introEndTime, i.e.
     * for introDuration (500 ms).
     */
    private long introEndTime = 0L;
    private long introDuration = 500L;
    /**
     * Once state 3 arms it, checkWarningTimer requests game over after warningDuration (2000 ms).
     */
    private long warningEndTime = 0L;
    private long warningDuration = 2000L;
    /**
     * pauseStartTime is stamped by suspendTimer; resumeTimer turns it into pauseDuration and hands
     * it to gameLogic.addTime.
     */
    private long pauseStartTime = 0L;
    private long pauseDuration = 0L;
    private boolean introStarted = false;
    private boolean warningShown = false;
    /**
     * currentState starts at -1 so the first loop frame sees a difference with requestedState 0
     * and enters play (changeState allows 0 from -1). Other threads only write requestedState;
     * only changeState writes currentState.
     */
    public byte currentState = -1;
    public byte requestedState = 0;
    /**
     * True from fireBubble until the bubble attaches in updateGame; while set, firing is ignored
     * and gameLogic.tick is not called.
     */
    private boolean bubbleInFlight;
    /**
     * Set when gameLogic.tick reports a change; paint then wipes the back buffer white before
     * drawing the layers, and clears the flag.
     */
    public boolean repaintNeeded = false;
    /**
     * Zero means "no previous tick": updateGame then only records the time, so a pause or the
     * first frame never turns into one large elapsed step.
     */
    private long lastTickTime;
    /**
     * run checks this only at the start of each outer pass, so it returns only before the first
     * pass or after gameOver has ended the inner loop.
     */
    public boolean stopped = false;
    /**
     * While true the inner loop still sleeps its 20 ms frames but skips updating, warning checks,
     * state changes and repaints.
     */
    public boolean suspended;

    /**
     * The layout constants below are fixed pixel values; both the bubble spots and the rope offset
     * depend on them.
     */
    public GameCanvas(BubbleCrash midlet, SoundSettings soundSettings) {
        this.rightOffset = 14;
        this.launcherX = 35;
        this.launcherYOffset = 65;
        this.labelX = 38;
        this.labelYOffset = -3;
        this.midlet = midlet;
        this.soundSettings = soundSettings;

        try {
            Image image = Image.createImage("/fondo1.png"); // fondo1.png for level 1
            // The background sprite is built with the screen height; its width later centers the
            // launcher and bounds bubble flight.
            this.background = new ImageSprite(image, SplashCanvas.screenHeight);
        } catch (IOException iOException) {
            iOException.printStackTrace();
        }
        // The layer must exist before GameLogic receives it, and both before initLevel, which
        // inserts sprites and hands the ceiling to gameLogic.
        layerManager = new SpriteLayer(background);
        gameLogic = new GameLogic(layerManager, this, soundSettings);

        initLevel();

        // The loop starts immediately; until startNewGame runs it only ticks gameLogic and moves
        // from state -1 to 0, because bubbleInFlight is false.
        new Thread(this).start();
    }

    /**
     * Commands are ignored; all input arrives through keyPressed and keyReleased.
     */
    @Override
    public final void commandAction( // Implementation of CommandListener.commandAction
            final Command command, final Displayable displayable) {}

    @Override
    public final void keyPressed(int keyCode) {
        // getGameAction can throw for key codes it does not map; the catch leaves gameAction at 0
        // so the raw key code tests below still work.
        int gameAction = 0;

        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception e) {

        }
        byte action = mapKeyAction(gameAction, keyCode);

        // Left soft key: pause the timer and open the general menu, unless the end screen is up,
        // in which case the key does nothing. Every other key, the right soft key included, goes
        // through the gameplay checks.
        if (action == -1) {
            if (!this.showingEndScreen) {
                this.onMenuKey();
                this.midlet.menuGral();
                return;
            }
        } else if (!this.gameOver) {
            // Checked in order left (LEFT or 4), right (RIGHT or 6), fire (FIRE or 5), up (UP or
            // 2); a key matching several is taken by the first. Up only fires during play, while
            // fire also starts the next level.
            if (gameAction != Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                if (gameAction != Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                    if (gameAction != Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
                        if ((gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) && !this.levelCleared) {
                            this.rope.animating = true;
                            this.fireBubble();
                        }
                    } else {
                        int backgroundIndex;

                        if (this.levelCleared) {
                            try {
                                // Five backgrounds cycle by level: level 2 gives index 1 and
                                // fondo2.png, level 6 wraps to index 0 and fondo1.png. A level of
                                // 0 or less gives a negative remainder in Java and falls to
                                // default.
                                backgroundIndex = (this.gameLogic.level - 1) % 5;
                                switch (backgroundIndex) {
                                    case 0:
                                        {
                                            Image image = Image.createImage("/fondo1.png");
                                            this.background.image = image;
                                            break;
                                        }
                                    case 1:
                                        {
                                            Image image = Image.createImage("/fondo2.png");
                                            this.background.image = image;
                                            break;
                                        }
                                    case 2:
                                        {
                                            Image image = Image.createImage("/fondo3.png");
                                            this.background.image = image;
                                            break;
                                        }
                                    case 3:
                                        {
                                            Image image = Image.createImage("/fondo4.png");
                                            this.background.image = image;
                                            break;
                                        }
                                    case 4:
                                        {
                                            Image image = Image.createImage("/fondo5.png");
                                            this.background.image = image;
                                            break;
                                        }
                                    default:
                                        {
                                            Image image = Image.createImage("/fondo1.png");
                                            this.background.image = image;
                                            break;
                                        }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            // Leaving the banner: requesting state 0 makes the loop drop the
                            // banner images, warningShown is cleared for the new level, and
                            // resumeTimer unsuspends the loop so it can apply that request.
                            this.levelCleared = false;
                            this.requestedState = 0;
                            this.warningShown = false;
                            this.resumeTimer();
                        } else {
                            this.rope.animating = true;
                            this.fireBubble();
                        }

                        // Both the level-start and the firing path of the fire key end here.
                        if (this.layerManager != null) {
                            this.layerManager.requestRedraw();
                            this.layerManager.requestRedraw();
                            return;
                        }
                    }

                } else if (!this.levelCleared) {
                    // The rotation flags stay set until keyReleased clears them, so holding the
                    // key keeps turning.
                    this.launcher.rotatingRight = true;
                    this.launcher.rotatingLeft = false;
                    this.rope.animating = true;
                }
            } else if (!this.levelCleared) {
                this.launcher.rotatingRight = false;
                this.launcher.rotatingLeft = true;
                this.rope.animating = true;
            }
        }
    }

    @Override
    public final void keyReleased(int keyCode) {
        // Any release clears both directions and stops the rope, even if another key is still
        // held. The null check covers the window after releaseResources.
        if (this.launcher != null && this.rope != null) {
            this.launcher.rotatingRight = false;
            this.launcher.rotatingLeft = false;
            this.rope.animating = false;
            this.rope.resetFrame();
        }
    }

    /**
     * Drops images and sprites to free memory; paint rebuilds the back buffer on its own, but the
     * sprites and layer come back only through reloadResources.
     */
    public final void releaseResources() {
        this.backBuffer = null;
        this.backGraphics = null;
        this.digitsImage = null;
        this.levelImage = null;
        this.launcher = null;
        this.rope = null;
        if (this.background != null) {
            this.background.image = null;
            this.background = null;
        }

        this.layerManager = null;
    }

    /**
     * Builds a fresh layer on the first background, points gameLogic at it and re-creates the HUD,
     * launcher, rope and ceiling through initLevel.
     */
    public final void reloadResources() {
        try {
            Image image = Image.createImage("/fondo1.png");
            this.background = new ImageSprite(image, SplashCanvas.screenHeight);
        } catch (IOException e) {
            e.printStackTrace();
        }

        this.layerManager = new SpriteLayer(this.background);
        this.gameLogic.boardView = this.layerManager;
        this.initLevel();
    }

    /**
     * Different handsets report the left soft key as different pairs of game action and raw key
     * code; a pair must match exactly, so the raw code alone is not enough.
     */
    private static final boolean isLeftSoftKey(int gameAction, int keyCode) {
        if ((gameAction == 0 && keyCode == -21)
                || ((gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -6)
                || ((gameAction == Canvas.FIRE || gameAction == 0) && keyCode == -1)
                || (gameAction == 0 && keyCode == 57345)
                || (gameAction == Canvas.FIRE && keyCode == -6)
                || (gameAction == 0 && keyCode == 21)
                || (gameAction == Canvas.GAME_A && keyCode == -202)) {
            return true;
        }
        return false;
    }

    /**
     * Mirror of isLeftSoftKey for the right soft key, with its own table of game-action and
     * key-code pairs.
     */
    private static final boolean isRightSoftKey(int gameAction, int keyCode) {
        if ((gameAction == 0 && keyCode == -22)
                || ((gameAction == Integer.MIN_VALUE || gameAction == 0) && keyCode == -7)
                || ((gameAction == Canvas.FIRE || gameAction == 0) && keyCode == -4)
                || (gameAction == 0 && keyCode == 57346)
                || (gameAction == Canvas.FIRE && keyCode == -7)
                || (gameAction == 0 && keyCode == 22)
                || (gameAction == Canvas.GAME_B && keyCode == -203)) {
            return true;
        }
        return false;
    }

    // 1 = tecla de función derecha, -1 = izquierda, 0 = otra tecla
    public static final byte mapKeyAction(int gameAction, int keyCode) {
        byte result = 0;
        // The right soft key is tested first, so a pair present in both tables would map to 1.
        if (isRightSoftKey(gameAction, keyCode)) {
            result = 1;
        } else if (isLeftSoftKey(gameAction, keyCode)) {
            result = -1;
        }
        return result;
    }

    /**
     * Needs layerManager, which releaseResources sets to null.
     */
    public final void updateHud(int level, int points) {
        scoreHud.updateValues(level, points);
        layerManager.requestRedraw();
    }

    private void initLevel() {
        // The HUD is sized from the background width and kept hidden; its height still sets where
        // the launcher and rope sit.
        scoreHud = new ScoreHud(this, background.width);
        scoreHud.visible = false;
        layerManager.insertSorted(scoreHud);

        this.launcher = new Launcher();
        this.rope = new Rope();
        this.rope.zOrder = 1;
        this.launcher.zOrder = 2;
        this.rope.visible = true;
        this.launcher.visible = true;
        // Launcher centered on the background and resting on top of the HUD: with width 176 and
        // launcher width 60, x = 88 - 30 = 58. The previous position is set to the same point.
        this.launcher.setPosition(
                this.background.width / 2 - this.launcher.width / 2,
                SplashCanvas.screenHeight - this.scoreHud.height - this.launcher.height);
        this.launcher.setPrevPosition(
                this.background.width / 2 - this.launcher.width / 2,
                SplashCanvas.screenHeight - this.scoreHud.height - this.launcher.height);
        // The rope starts rightOffset left of the launcher's right edge: 88 + 30 - 14 = 104 with
        // the numbers above, and its bottom also rests on the HUD.
        this.rope.setPosition(
                this.background.width / 2 + this.launcher.width / 2 - this.rightOffset,
                SplashCanvas.screenHeight - this.scoreHud.height - this.rope.height);
        this.rope.setPrevPosition(
                this.background.width / 2 + this.launcher.width / 2 - this.rightOffset,
                SplashCanvas.screenHeight - this.scoreHud.height - this.rope.height);

        this.ceiling = new Ceiling();
        // The same Ceiling object is shared with gameLogic, and startNewGame later moves it to the
        // computed ceiling row.
        gameLogic.ceiling = this.ceiling;
        this.layerManager.insertSorted(this.ceiling);
        this.layerManager.insertSorted(this.launcher);
        this.layerManager.insertSorted(this.rope);
        this.layerManager.requestRedraw();
    }

    /**
     * The queued bubble goes to a fixed point launcherYOffset above the bottom; the loaded bubble
     * sits labelX right of the launcher and, vertically, at launcher center plus half a bubble
     * minus labelYOffset. With launcher y 150, height 40 and bubble height 16 this is 150 + 20 + 8
     * + 3 = 181.
     */
    private void layoutBubbles() {
        this.currentBubble.setPosition(
                launcherX, SplashCanvas.screenHeight - launcherYOffset);
        this.currentBubble.setPrevPosition(
                launcherX, SplashCanvas.screenHeight - launcherYOffset);
        this.currentBubble.visited = true;
        this.nextBubble.setPosition(
                this.launcher.x + labelX,
                this.launcher.y
                        + this.launcher.height / 2
                        + this.nextBubble.height / 2
                        - labelYOffset);
        this.nextBubble.setPrevPosition(
                this.launcher.x + this.nextBubble.width + labelX,
                this.launcher.y
                        + this.launcher.height / 2
                        + this.nextBubble.height / 2
                        - labelYOffset);
        this.nextBubble.visited = true;
    }

    @Override
    public final void paint(Graphics graphics) { // Implementation of Canvas.paint
        // The back buffer is created on the first paint, or the first after releaseResources.
        if (this.backGraphics == null) {
            this.backBuffer = Image.createImage(SplashCanvas.screenWidth, SplashCanvas.screenHeight);
            this.backGraphics = this.backBuffer.getGraphics();
        }

        // The intro end time is stamped by the first paint after startNewGame clears introStarted;
        // until then each frame is plain black.
        if (!this.introStarted) {
            this.introEndTime = System.currentTimeMillis() + this.introDuration;
            this.introStarted = true;
        }

        if (System.currentTimeMillis() <= this.introEndTime) {
            this.backGraphics.setColor(0);
            this.backGraphics.fillRect(0, 0, SplashCanvas.screenWidth, SplashCanvas.screenHeight);
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        } else {
            if (this.repaintNeeded) {
                this.repaintNeeded = false;
                int previousColor = this.backGraphics.getColor();
                this.backGraphics.setColor(255, 255, 255);
                this.backGraphics.fillRect(0, 0, SplashCanvas.screenWidth, SplashCanvas.screenHeight);
                this.backGraphics.setColor(previousColor);
            }

            if (this.layerManager != null) {
                this.layerManager.paint(this.backGraphics);
            }

            // During the state 3 wait the board stays visible; only state 2 covers it with black,
            // the game-over image and the menu soft-key label.
            if (this.gameOver) {
                if (this.currentState == 2) {
                    this.backGraphics.setColor(0, 0, 0);
                    this.backGraphics.fillRect(0, 0, SplashCanvas.screenWidth, SplashCanvas.screenHeight);
                    if (this.levelImage != null) {
                        this.backGraphics.drawImage(this.levelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                    }

                    GameScreen.drawSoftKeyLabel(
                            this.backGraphics, ProfileManager.LABEL_MENU, (byte) -1);
                }
            } else if (this.levelCleared && this.currentState == 1) {
                this.backGraphics.setColor(0, 0, 0);
                this.backGraphics.fillRect(0, 0, SplashCanvas.screenWidth, SplashCanvas.screenHeight);
                if (this.levelImage != null) {
                    this.backGraphics.drawImage(this.levelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }

                // gameLogic.level has already moved on, so level minus one is the level just
                // cleared.
                int shownLevel = this.gameLogic.level - 1;
                int clipX = this.backGraphics.getClipX();
                int clipY = this.backGraphics.getClipY();
                int clipWidth = this.backGraphics.getClipWidth();
                int clipHeight = this.backGraphics.getClipHeight();
                // Digits are drawn at 70% and 80% of the screen, e.g. (123, 166) on 176 by 208.
                int digitX = 70 * SplashCanvas.screenWidth / 100;
                int digitY = 80 * SplashCanvas.screenHeight / 100;
                // digitos.png: 5 columnas x 2 filas de dígitos
                if (this.digitsImage != null) {
                    int units;
                    int tens;
                    // One digit: the clip is set to a single cell and the sheet is shifted so the
                    // wanted cell lands in it. The code reads the top row as 1 to 5 and the bottom
                    // row as 6 to 10: level 3 uses top cell 2, level 7 uses bottom cell 1.
                    if (shownLevel < 10) {
                        if (shownLevel - 1 < 5) {
                            this.backGraphics.setClip(
                                    digitX,
                                    digitY,
                                    this.digitsImage.getWidth() / 5,
                                    this.digitsImage.getHeight() / 2);
                            this.backGraphics.drawImage(
                                    this.digitsImage,
                                    -this.digitsImage.getWidth() / 5 * (shownLevel - 1) + digitX,
                                    digitY,
                                    Graphics.TOP | Graphics.LEFT);
                            // The saved clip is restored after each digit so later drawing is not
                            // cut to one cell.
                            this.backGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        } else {
                            this.backGraphics.setClip(
                                    digitX,
                                    digitY,
                                    this.digitsImage.getWidth() / 5,
                                    this.digitsImage.getHeight() / 2);
                            this.backGraphics.drawImage(
                                    this.digitsImage,
                                    -this.digitsImage.getWidth() / 5 * (shownLevel - 6) + digitX,
                                    -this.digitsImage.getHeight() / 2 + digitY,
                                    Graphics.TOP | Graphics.LEFT);
                            this.backGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        }
                    } else {
                        // Two digits, tens drawn half a cell left of digitX and units half a cell
                        // right: 23 gives tens 2 in top cell 1 and units 3 in top cell 2. A zero
                        // units digit becomes 10, the last bottom cell, so 20 uses that cell.
                        tens = shownLevel / 10;
                        units = shownLevel % 10;
                        if (units == 0) {
                            units = 10;
                        }

                        if (tens - 1 < 5) {
                            this.backGraphics.setClip(
                                    digitX - this.digitsImage.getWidth() / 10,
                                    digitY,
                                    this.digitsImage.getWidth() / 5,
                                    this.digitsImage.getHeight() / 2);
                            this.backGraphics.drawImage(
                                    this.digitsImage,
                                    -this.digitsImage.getWidth() / 5 * (tens - 1)
                                            + digitX
                                            - this.digitsImage.getWidth() / 10,
                                    digitY,
                                    Graphics.TOP | Graphics.LEFT);
                            this.backGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        } else {
                            this.backGraphics.setClip(
                                    digitX - this.digitsImage.getWidth() / 10,
                                    digitY,
                                    this.digitsImage.getWidth() / 5,
                                    this.digitsImage.getHeight() / 2);
                            this.backGraphics.drawImage(
                                    this.digitsImage,
                                    -this.digitsImage.getWidth() / 5 * (tens - 6)
                                            + digitX
                                            - this.digitsImage.getWidth() / 10,
                                    -this.digitsImage.getHeight() / 2 + digitY,
                                    Graphics.TOP | Graphics.LEFT);
                            this.backGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        }

                        if (units - 1 < 5) {
                            this.backGraphics.setClip(
                                    digitX + this.digitsImage.getWidth() / 10,
                                    digitY,
                                    this.digitsImage.getWidth() / 5,
                                    this.digitsImage.getHeight() / 2);
                            this.backGraphics.drawImage(
                                    this.digitsImage,
                                    -this.digitsImage.getWidth() / 5 * (units - 1)
                                            + digitX
                                            + this.digitsImage.getWidth() / 10,
                                    digitY,
                                    Graphics.TOP | Graphics.LEFT);
                            this.backGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        } else {
                            this.backGraphics.setClip(
                                    digitX + this.digitsImage.getWidth() / 10,
                                    digitY,
                                    this.digitsImage.getWidth() / 5,
                                    this.digitsImage.getHeight() / 2);
                            this.backGraphics.drawImage(
                                    this.digitsImage,
                                    -this.digitsImage.getWidth() / 5 * (units - 6)
                                            + digitX
                                            + this.digitsImage.getWidth() / 10,
                                    -this.digitsImage.getHeight() / 2 + digitY,
                                    Graphics.TOP | Graphics.LEFT);
                            this.backGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        }
                    }
                }
            }

            // Everything is composed off screen and copied in one step.
            graphics.drawImage(this.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    private void updateGame() {
        // Calcular tiempo transcurrido
        if (lastTickTime > 0L) {
            long elapsed = System.currentTimeMillis() - lastTickTime;

            // Animar sprites
            if (launcher != null) {
                launcher.advanceTime(elapsed);
            }
            if (rope != null) {
                rope.advanceAnimation(elapsed);
            }

            // Mover burbuja recién disparada
            if (gameLogic != null) {
                // While a bubble flies, gameLogic.tick is not run; the bubble moves one step per
                // frame until attachPiece accepts it, then it is fixed at its row and column and
                // the queued bubble is promoted.
                if (this.bubbleInFlight) {
                    nextBubble.step();

                    if (gameLogic.attachPiece(nextBubble)) {
                        try {
                            // If fixPiece throws, bubbleInFlight stays true and nothing is
                            // promoted, so the same bubble steps again on the next frame.
                            gameLogic.fixPiece(nextBubble, nextBubble.row, nextBubble.column);
                            advanceBubble();
                            bubbleInFlight = false;

                            if (layerManager != null) layerManager.requestRedraw();
                        } catch (BubbleOverlapException e) {
                        }
                    }
                } else if (gameLogic.tick()) {
                    repaintNeeded = true;
                    if (layerManager != null) layerManager.requestRedraw();
                }
            }
        }

        // Guardar tiempo para próximo tick
        lastTickTime = System.currentTimeMillis();
    }

    private void advanceBubble() {
        // The queued bubble becomes the loaded one and gameLogic supplies a new preview, which
        // must join the layer before layoutBubbles places both.
        this.nextBubble = this.currentBubble;
        this.currentBubble = gameLogic.nextPiece();
        this.layerManager.insertSorted(this.currentBubble);
        this.layoutBubbles();
    }

    private void fireBubble() {
        // Ignored while a bubble is already flying. Flight is bounded so the bubble's x stays
        // within 0 and the background width minus one cell, e.g. 0 to 160 for width 176 and cell
        // 16.
        if (!this.bubbleInFlight) {
            this.nextBubble.setAngle(this.launcher.angle);
            this.nextBubble.minX = 0;
            this.nextBubble.maxX = this.background.width - Bubble.cellWidth;
            this.nextBubble.resetAccumulators();
            this.nextBubble.updateOffsets();
            this.nextBubble.visited = true;
            this.bubbleInFlight = true;
        }
    }

    @Override
    public final void run() { // Implementation of Runnable.run
        while (true) {
            long frameStart;
            if (!this.stopped) {
                // Game loop principal
                while (!this.gameOver) {
                    // Frames run about every 20 ms: a frame that took 8 ms sleeps 12, one taking
                    // 20 ms or more does not sleep.
                    frameStart = System.currentTimeMillis();
                    if (!this.suspended) {
                        this.updateGame();

                        this.checkWarningTimer();

                        // Actualizar estado si ha cambiado
                        if (this.currentState != this.requestedState) {
                            // Requests from key callbacks, endGame and nextLevel take effect here,
                            // on the loop thread.
                            this.changeState(this.requestedState);
                        }

                        this.repaint();
                        this.serviceRepaints();
                    }

                    long frameTime;
                    if ((frameTime = System.currentTimeMillis() - frameStart) < 20L) {
                        try {
                            Thread.sleep(20L - frameTime);
                        } catch (InterruptedException e) {
                        }
                    }
                }

                // After gameOver the loop polls once a second. With endGame having requested state
                // 3, changeState arms the 2000 ms warning; about two polls later checkWarningTimer
                // requests 2 and the transition below shows the game-over screen.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }

                // Para el estado de game over, solo revisar timer y estado
                this.checkWarningTimer();
            } else {
                return;
            }

            if (this.currentState != this.requestedState) {
                this.changeState(this.requestedState);
            }
        }
    }

    private void changeState(byte newState) {
        // Only listed transitions happen: 0 from 1, 2 or -1; 1 from 0; 3 from 0; 2 from 3. A
        // refused request stays pending in requestedState and is retried on later frames, e.g. a
        // request for 2 while playing waits until state 3.
        boolean transitionAllowed = false;

        switch (newState) {
            case 0: // Estado de juego activo
                if (currentState == 1 || currentState == -1 || currentState == 2) {
                    clearLevelImages();
                    transitionAllowed = true;
                }
                break;

            case 1: // Mostrar imagen de nivel
                if (currentState == 0) {
                    loadLevelImages();
                    transitionAllowed = true;
                }
                break;

            case 2: // Mostrar game over
                if (currentState == 3) {
                    showGameOver();
                    transitionAllowed = true;
                }
                break;

            case 3: // Espera antes de mostrar game over
                if (currentState == 0) {
                    startWarning();
                    transitionAllowed = true;
                }
                break;

            default:
                break;
        }

        if (transitionAllowed) {
            this.currentState = newState;
        }

        // Repaints even when the transition was refused.
        this.repaint();
        this.serviceRepaints();
    }

    private void clearLevelImages() {
        this.levelImage = null;
        this.digitsImage = null;
        // Clearing warningShown lets startWarning arm again on the next game over.
        this.warningShown = false;
    }

    private void loadLevelImages() {
        // Suspending stops the loop's updates while the banner shows; the fire key resumes it in
        // keyPressed.
        this.suspendTimer();
        try {
            this.levelImage = null;
            this.levelImage = Image.createImage("/entrenivel.png");
            this.digitsImage = null;
            this.digitsImage = Image.createImage("/digitos.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void showGameOver() {
        if (layerManager != null) {
            // The bubbles leave the layer so they are not drawn behind the game-over image.
            layerManager.removeItem(currentBubble);
            layerManager.removeItem(nextBubble);
        }
        try {
            levelImage = null;
            levelImage = Image.createImage("/over.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        midlet.endOfGame();
        // Cleared so the left soft key can open the menu again on the game-over screen.
        showingEndScreen = false;
    }

    private void startWarning() {
        // Arms only once until warningShown is cleared, so repeated calls do not push the deadline
        // back.
        if (!this.warningShown) {
            this.warningEndTime = System.currentTimeMillis() + this.warningDuration;
            this.warningShown = true;
        }
    }

    public final void startNewGame() {
        this.requestedState = 0;
        this.warningShown = false;
        this.bubbleInFlight = false;

        // Limpiar solo las burbujas actuales, manteniendo ceiling y scoreHud
        layerManager.removeItem(currentBubble);
        layerManager.removeItem(nextBubble);

        // Crear y agregar nuevas burbujas directamente
        nextBubble = gameLogic.createBubble();
        currentBubble = gameLogic.createBubble();

        layerManager.insertSorted(currentBubble);
        layerManager.insertSorted(nextBubble);

        // Clearing introStarted makes the next paint show the 500 ms black intro again.
        this.introStarted = false;
        this.warningShown = false;
        this.gameOver = false;
        this.showingEndScreen = false;
        this.levelCleared = false;
        // Unsuspends and zeroes lastTickTime so time spent in menus or on the game-over screen is
        // not applied as one step.
        this.resumeGame();
        this.resetDirection();

        gameLogic.level = 1;
        gameLogic.score = 0;
        gameLogic.levelStartScore = 0;

        try {
            // Any int modulo 1 is 0, so this always loads fondo1.png.
            int backgroundIndex = (gameLogic.level - 1) % 1;
            Image image;
            switch (backgroundIndex) {
                case 0:
                    image = Image.createImage("/fondo1.png"); // fondo1.png for level 1
                    break;
                case 1:
                    image = Image.createImage("/fondo2.png");
                    break;
                case 2:
                    image = Image.createImage("/fondo3.png");
                    break;
                case 3:
                    image = Image.createImage("/fondo4.png");
                    break;
                case 4:
                    image = Image.createImage("/fondo5.png");
                    break;
                default:
                    image = Image.createImage("/fondo1.png");
                    break;
            }
            this.background.image = image;
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Diferencia entre la altura de pantalla (mínimo 220) y la del fondo
        int hiddenHeight = 0;
        int backgroundHeight;
        int screenHeight;
        if ((screenHeight = SplashCanvas.screenHeight) < 220) {
            screenHeight += 220 - screenHeight;
        }

        if ((backgroundHeight = this.background.height) - screenHeight >= 0) {
            hiddenHeight = backgroundHeight - screenHeight;
        } else {
            hiddenHeight = screenHeight - backgroundHeight;
        }

        // That difference becomes both gameLogic's ceiling row and the ceiling sprite's y.
        gameLogic.ceilingRow = hiddenHeight;
        this.ceiling.setPosition(0, hiddenHeight);
        // The danger row is one cell above the launcher top, e.g. 150 - 16 = 134.
        gameLogic.dangerRow = this.launcher.y - Bubble.cellHeight;
        gameLogic.startLevel();
        this.layerManager.requestRedraw();
        // Runs last so the new bubbles are placed against the launcher as initLevel positioned it.
        this.layoutBubbles();
    }

    public final void nextLevel() {
        // The loop moves from 0 to 1, which loads the banner and suspends play until the fire key
        // is pressed.
        this.requestedState = 1;
        this.levelCleared = true;
    }

    public final void endGame() {
        this.gameOver = true;
        // Both bubbles pop at once; requesting state 3 starts the wait before the game-over
        // screen, and showingEndScreen disables the menu key until showGameOver clears it.
        this.currentBubble.pop();
        this.nextBubble.pop();
        if (this.layerManager != null) {
            this.layerManager.requestRedraw();
            this.layerManager.requestRedraw();
            this.layerManager.requestRedraw();
            this.layerManager.requestRedraw();
        }

        this.showingEndScreen = true;
        this.requestedState = 3;
        this.repaint();
        this.serviceRepaints();
    }

    private void checkWarningTimer() {
        // warningEndTime starts at 0, so the time test alone would pass; only warningShown keeps
        // this from requesting game over early.
        if (System.currentTimeMillis() >= this.warningEndTime && this.warningShown) {
            this.requestedState = 2;
        }
    }

    private void resumeTimer() {
        this.suspended = false;
        // The span since the last suspendTimer is handed to gameLogic.addTime.
        this.pauseDuration = System.currentTimeMillis() - this.pauseStartTime;
        gameLogic.addTime(pauseDuration);
    }

    public final void resumeGame() {
        this.resumeTimer();
        // Zeroing lastTickTime makes the next updateGame only record the time.
        this.lastTickTime = 0L;
    }

    private void suspendTimer() {
        this.pauseStartTime = System.currentTimeMillis();
        this.suspended = true;
    }

    private void onMenuKey() {
        // The timer pauses before the menu opens; resumeGame or resumeTimer later lifts the
        // suspension.
        this.suspendTimer();
    }

    public final int getScore() {
        return this.gameLogic.score;
    }

    public final void resetDirection() {
        this.launcher.reset();
    }
}
