/*
 * Plays the real game through the emulator. One profile is created for the class, and before each
 * test the running GameCanvas and its private GameLogic are fetched and the test waits until the
 * board is in play. Tests rearrange the live board with board, fire with fireStraightUp or steer
 * the launcher by key, and then wait on canvas and logic state that changes while the game runs.
 * They cover aiming, popping and scoring, the timed drop, pausing, level change, and game over
 * into the ranking, after which a new game is started from the profile screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameplayTest {
    private static final int BLUE = 0, YELLOW = 1, GREEN = 2, RED = 3;

    private GameCanvas canvas;
    private GameLogic logic;

    @BeforeClass
    public static void startAGame() {
        start();
        newProfile(52, 53, 56); // GJT
    }

    @Before
    public void playing() {
        canvas = waitFor(GameCanvas.class);
        logic = (GameLogic) field(canvas, "gameLogic");
        // currentState 0 is the board in play; also waiting for gameOver to be false lets each
        // test start on a live board, even after the test that ends a game and starts another.
        waitUntil("the board in play", () -> canvas.currentState == 0 && !canvas.gameOver);
    }

    @Test
    public void launcherTurnsWhileHeldAndFiresTheLoadedPiece() {
        Launcher launcher = (Launcher) field(canvas, "launcher");
        // The launcher stands more than three 13 px rows below originY.
        assertTrue("the launcher stands on the HUD bar", launcher.y > logic.originY + 3 * 13);
        // resetDirection gives a known start angle; 54 turns right while held and LEFT turns back,
        // each stopped by its release.
        canvas.resetDirection();
        pressed(canvas, 54);
        waitUntil("turning right", () -> launcher.angle >= 77);
        released(canvas, 54);
        pressed(canvas, LEFT);
        waitUntil("turning left", () -> launcher.angle < 77);
        released(canvas, LEFT);
        int angle = launcher.angle;
        // The shot is read from nextBubble and the preview from currentBubble right after the
        // press; once the shot sticks, the preview must have moved into nextBubble.
        press(canvas, 50); // fires as UP does
        Bubble shot = canvas.nextBubble;
        Bubble preview = canvas.currentBubble;
        assertTrue(shot.movingRight);
        // The shot leaves moving right and must turn back off the wall before it sticks.
        waitUntil("a bounce off the right wall", () -> !shot.movingRight);
        waitUntil("the shot sticks", () -> canvas.nextBubble != shot);
        assertSame(preview, canvas.nextBubble);
        // A shot that completes a group may already be popping, so it either sits in its cell or
        // is exploding.
        assertTrue(logic.grid[shot.row][shot.column] == shot || shot.exploding);
        assertEquals(angle, launcher.angle);
    }

    @Test
    public void aGroupOfThreePopsWithWhatHangsFromItAndScores() {
        // total is taken before the board is rewritten, so only this shot's points are counted.
        int total = canvas.getScore();
        // The shot sticks at 1,8 under the BLUE pair at 0,7 and 0,8, making three; GREEN at 1,7
        // hangs from 0,7 and falls, while the REDs at 0,0 and 0,1 stay.
        board(new int[][] {{0, 0, RED}, {0, 1, RED}, {0, 7, BLUE}, {0, 8, BLUE}, {1, 7, GREEN}});
        Bubble[] kept = {logic.grid[0][0], logic.grid[0][1]};
        fireStraightUp(BLUE);
        assertEquals(total + 20, canvas.getScore()); // 3 popped and 1 dropped: (4 - 2) x 10
        assertSame(kept[0], logic.grid[0][0]);
        assertSame(kept[1], logic.grid[0][1]);
        for (int j = 2; j < 13; j++) assertEquals(null, logic.grid[0][j]);
        assertEquals(null, logic.grid[1][7]);
        // The HUD keeps its text in a char array, which is trimmed before it is compared.
        assertEquals("Points:" + canvas.getScore(),
                new String((char[]) field(field(canvas, "scoreHud"), "pointsText")).trim());

        // With only one BLUE above, the shot makes a pair, which scores nothing and stays where it
        // stuck.
        board(new int[][] {{0, 0, RED}, {0, 8, BLUE}});
        Bubble shot = fireStraightUp(BLUE);
        assertEquals(total + 20, canvas.getScore()); // two of a kind stay
        assertSame(shot, logic.grid[1][8]);
    }

    @Test
    public void boardAndCeilingComeDownOneRowEachLevelDelay() {
        Ceiling ceiling = (Ceiling) field(canvas, "ceiling");
        int top = logic.originY, ceilingY = ceiling.y;
        assertEquals(top, ceilingY);
        Bubble piece = logic.grid[0][0];
        // Backdates the last drop so the next one falls due in 300 ms instead of after a whole
        // level delay.
        logic.lastDropTime = System.currentTimeMillis() - Difficulty.getLevelDelay(logic.level) + 300;
        waitUntil("a drop", () -> logic.originY != top);
        assertEquals(top + 13, logic.originY);
        assertEquals(ceilingY + 13, ceiling.y);
        assertEquals(top + 13, piece.y);
    }

    @Test
    public void pauseLeavesToContinueWhichReturnsToTheSameBoardAndTime() throws Exception {
        Bubble piece = logic.grid[0][0];
        int score = canvas.getScore(), top = logic.originY;
        // Sets the next drop 3 s away before pausing; after Continue the board, piece and score
        // must be as they were, and the last wait needs a drop within its deadline.
        logic.lastDropTime = System.currentTimeMillis() - Difficulty.getLevelDelay(logic.level) + 3000;
        MenuScreen menu = pauseGame();
        // Pausing leaves the menu on option 5, which FIRE below takes back to the game.
        assertEquals(5, menu.selected);
        Thread.sleep(3000); // time spent in the menu
        press(menu, FIRE);
        // The same canvas object comes back, not a new game.
        assertSame(canvas, waitFor(GameCanvas.class));
        assertEquals(top, logic.originY);
        assertSame(piece, logic.grid[0][0]);
        assertEquals(score, canvas.getScore());
        waitUntil("the drop, later by the time in the menu", () -> logic.originY != top);
    }

    @Test
    public void anEmptyBoardShowsTheLevelScreenThenFireStartsTheNext() {
        int level = logic.level;
        board(new int[][] {{0, 7, YELLOW}, {0, 8, YELLOW}});
        fireStraightUp(YELLOW);
        int score = canvas.getScore();
        // currentState 1 is the between-levels screen; the level has already advanced while it
        // shows.
        waitUntil("the between-levels screen", () -> canvas.currentState == 1);
        assertTrue(canvas.levelCleared);
        assertEquals(level + 1, logic.level);
        assertNotNull(canvas.levelImage);
        press(canvas, FIRE);
        waitUntil("the next level", () -> canvas.currentState == 0);
        assertEquals(score, canvas.getScore());
        for (int j = 0; j < 13; j++) assertNotNull(logic.grid[2][j]);
        // The background is copied into a screen-sized image to read its corner. Level n shows
        // background (n − 1) mod 5, so the new level, level + 1, is looked up with level % 5:
        // leaving level 1 gives index 1.
        Image shot = Image.createImage(176, 220);
        shot.getGraphics().drawImage(((ImageSprite) field(canvas, "background")).image, 0, 0, 20);
        int[] backgrounds = {0x102040, 0x104020, 0x401020, 0x302010, 0x203030}; // fondo1 to fondo5
        assertEquals(backgrounds[level % 5], pixel(shot, 5, 5));
    }

    @Test
    public void reachingTheLauncherEndsTheGameIntoTheRankingAndANewGameStartsAfresh() throws Exception {
        logic.score = logic.levelStartScore = 70;
        logic.originY = logic.dangerRow - 13; // one drop takes any row to the launcher
        // 1 is not the 0 that turns dropping off and lies far in the past, so the drop is due at
        // once.
        logic.lastDropTime = 1;
        waitUntil("game over", () -> canvas.gameOver);
        // At game over every piece left on the board is popping.
        for (int i = 0; i < 13; i++) {
            for (int j = 0; j < 13; j++) assertTrue(logic.grid[i][j] == null || logic.grid[i][j].popping);
        }
        waitUntil("the over screen", () -> canvas.currentState == 2);
        // Record 1 of each ranking store is read: names by writeUTF, points by writeInt.
        assertEquals("GJT", stored("BDRANKING_NAMES", 1));
        assertEquals(70, new DataInputStream(new ByteArrayInputStream(record("BDRANKING_PTOS", 1))).readInt());
        assertEquals("GJT", stored("BDRANKING_NAMES_BY_PROFILE", 1));

        // LEFT_SOFT on the over screen returns to the menu with option 0 selected.
        press(canvas, LEFT_SOFT);
        assertEquals(0, waitFor(MenuScreen.class).selected);
        // In state 11, DOWN then FIRE opens the ranking board in state 13; FIRE alone opens the
        // profile list in state 1, from which the chart in state 12 follows.
        choose(3);
        press(screenIn(11), DOWN, FIRE);
        GameScreen board = screenIn(13);
        assertEquals("GJT", board.game.getRankingName((byte) 0));
        assertEquals(70, board.game.getRankingPoints((byte) 0));
        press(board, LEFT_SOFT);
        press(screenIn(11), FIRE);
        press(screenIn(1), FIRE);
        assertTrue(screenIn(12).game.nameFound);
        press(screenIn(12), LEFT_SOFT);
        press(screenIn(11), LEFT_SOFT);

        // New game: profile list in state 5, DOWN to SELECT, then the first profile in state 1.
        choose(0);
        press(screenIn(5), DOWN, FIRE);
        press(screenIn(1), FIRE);
        // The new game reuses the same canvas and logic, reset to level 1 and score 0 on a fresh,
        // non-popping board.
        assertSame(canvas, waitFor(GameCanvas.class));
        assertFalse(canvas.gameOver);
        assertEquals(1, logic.level);
        assertEquals(0, canvas.getScore());
        assertTrue("both new pieces are drawn", canvas.nextBubble.visible && canvas.currentBubble.visible);
        for (int j = 0; j < 13; j++) assertFalse(logic.grid[2][j].popping);
        assertEquals(null, logic.grid[3][0]);
    }

    /** Clears the board and puts pieces {row, column, kind} on it. */
    private void board(int[][] pieces) {
        for (int i = 0; i < 13; i++) {
            for (int j = 0; j < 13; j++) {
                if (logic.grid[i][j] != null) logic.boardView.removeItem(logic.grid[i][j]);
                logic.grid[i][j] = null;
            }
        }
        for (int[] p : pieces) {
            Bubble b = new Bubble(p[2], 13, 13);
            b.setPosition(p[1] * 13 + logic.originX - (p[0] % 2) * 6, p[0] * 13 + logic.originY);
            logic.grid[p[0]][p[1]] = b;
            logic.boardView.insertSorted(b);
        }
    }

    /** Fires the loaded piece, made of the given kind, straight up; it flies up column 8. */
    private Bubble fireStraightUp(int kind) {
        // The loaded piece's kind is overwritten before FIRE so the test decides what it matches;
        // the wait ends when the canvas loads another piece, which happens once the shot has
        // stuck.
        canvas.resetDirection();
        Bubble shot = canvas.nextBubble;
        shot.kind = kind;
        press(canvas, FIRE);
        waitUntil("the shot sticks", () -> canvas.nextBubble != shot);
        return shot;
    }

    /**
     * Opens without creating, so a missing store throws and fails the test; the store is closed
     * before the data is returned.
     */
    private static byte[] record(String name, int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, false);
        byte[] data = store.getRecord(id);
        store.closeRecordStore();
        return data;
    }

    /**
     * The name is read as the UTF string at the start of the record.
     */
    private static String stored(String name, int id) throws Exception {
        return new DataInputStream(new ByteArrayInputStream(record(name, id))).readUTF();
    }
}
