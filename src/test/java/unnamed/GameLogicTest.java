/*
 * Checks GameLogic's rules for attaching, matching, dropping detached pieces, changing level and
 * the drop timer. Each test gets a fresh GameLogic whose callbacks go to the GameCanvas of a game
 * started once through the real menus. emptyBoard gives each logic its own Ceiling, a started
 * level and a cleared grid. put lays out fixed pieces at pixel positions derived from their cells,
 * and flying builds a moving piece, so every assertion starts from a board the test laid out
 * itself.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static unnamed.Emulator.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The board's rules, on a GameLogic that reports to the running game's canvas. */
public class GameLogicTest {
    /**
     * K is the kind of every piece() and X a different kind used as filler, so X cells never join
     * a K group.
     */
    private static final int K = 2, X = 3;
    /**
     * Static because the game is started once per class; every new GameLogic reports to this same
     * canvas, so flags such as levelCleared and gameOver carry over between tests.
     */
    private static GameCanvas canvas;
    private GameLogic logic;

    @BeforeClass
    public static void startAGame() {
        start();
        newProfile(50, 51); // AD
        canvas = waitFor(GameCanvas.class);
    }

    @Before
    public void emptyBoard() {
        logic = new GameLogic(new SpriteLayer(null), canvas, new SoundSettings());
        logic.ceiling = new Ceiling();
        // Far below any row, so no fixed piece counts as reaching the launcher unless a test
        // lowers it.
        logic.dangerRow = 1000;
        // put runs after startLevel so the test starts from an empty grid, whatever startLevel
        // laid out.
        logic.startLevel();
        put(new int[0][]);
    }

    @Test
    public void attachPieceRules() {
        // x 58 is column 4 on an even row by put's formula 4 × 13 + 6; y 169 is 13 rows of 13 px,
        // past the grid, so nothing attaches.
        assertFalse("below the last row", logic.attachPiece(flying(58, 13 * 13, 0)));

        // y 10 lies in row 0 but the piece has not reached the ceiling, so it keeps flying; y 6
        // and y -8 both stick in cell 0,4.
        assertFalse("row 0, top edge still below the ceiling", logic.attachPiece(flying(58, 10, 0)));
        assertStuck(flying(58, 6, 0), 0, 4);
        assertStuck(flying(58, -8, 0), 0, 4); // the next step leaves the grid

        put(new int[][] {{1, 0, X}, {1, 1, X}});
        // Row 1 is odd, so put shifts its pieces 6 px left: column 0 sits at x 0 and column 1 at x
        // 13. A piece at y 37, inside row 2, sticks at the edge column x 6 but flies on at x 24.
        assertStuck(flying(6, 37, 0), 2, 0); // edge column under a piece
        assertFalse("inner column, piece above not touched", logic.attachPiece(flying(24, 37, 0)));

        put(new int[][] {{2, 5, X}});
        // put places row 2, column 5 at 5 × 13 + 6 = 71, y 26; a piece arriving at 71, 30 overlaps
        // it and settles in the cell beneath, 3,5.
        assertStuck(flying(71, 30, 0), 3, 5); // the cell under the piece is taken

        put(new int[][] {{1, 5, X}});
        // Row 1, column 5 sits at x 65, y 13; the piece at 58, 26 is in even row 2, column 4, with
        // that piece as its upper-right neighbour.
        assertStuck(flying(58, 26, 77), 2, 4); // even row: upper-right cell ahead
        put(new int[][] {{2, 3, X}});
        // Row 3 is odd, so column 4 sits at x 52; its upper-left neighbour is row 2, column 3 at x
        // 45.
        assertStuck(flying(52, 39, -77), 3, 4); // odd row: upper-left cell ahead

        put(new int[][] {{2, 3, X}});
        // A piece at 53, 28 is 8 px from the row 2, column 3 piece at x 45, under one 13 px width,
        // and snaps to 2,4; at x 60 the gap is 15 px, more than a width.
        assertStuck(flying(53, 28, 0), 2, 4); // side neighbour overlaps
        put(new int[][] {{2, 3, X}});
        assertFalse("side neighbour not overlapping", logic.attachPiece(flying(60, 28, 0)));
    }

    @Test
    public void matchesFollowTheRowParity() throws Exception {
        // rows01 fills rows 0 and 1 with X so the K pieces in the row below hang from them; row0
        // fills only row 0.
        int[][] rows01 = new int[26][];
        for (int j = 0; j < 13; j++) {
            rows01[j] = new int[] {0, j, X};
            rows01[13 + j] = new int[] {1, j, X};
        }
        // At 3,4 (odd, x 52) the cells above are 2,3 at x 45 and 2,4 at x 58, so K at 2,3 and 2,2
        // chain with the shot into three; K at 2,5 and 2,6 touch neither.
        assertPops(with(rows01, new int[][] {{2, 2, K}, {2, 3, K}}), 3, 4, 3); // odd: upper-left
        assertPops(with(rows01, new int[][] {{2, 5, K}, {2, 6, K}}), 3, 4, 0); // odd: not upper-right
        int[][] row0 = new int[13][];
        System.arraycopy(rows01, 0, row0, 0, 13);
        // At 2,4 (even, x 58) the cells above are 1,4 at x 52 and 1,5 at x 65, so 1,5 and 1,6 join
        // the shot while 1,2 and 1,3 stay apart.
        assertPops(with(row0, new int[][] {{1, 5, K}, {1, 6, K}}), 2, 4, 3); // even: upper-right
        assertPops(with(row0, new int[][] {{1, 2, K}, {1, 3, K}}), 2, 4, 0); // even: not upper-left
        // 2,3 and 2,5 flank the shot in its own row, making three; a single side neighbour makes
        // only two, which does not pop.
        assertPops(with(rows01, new int[][] {{2, 3, K}, {2, 5, K}}), 2, 4, 3); // two beside the piece
        assertPops(with(rows01, new int[][] {{2, 3, K}}), 2, 4, 0); // two of a kind
    }

    @Test
    public void detachedPiecesFallWithTheGroupAndScore() throws Exception {
        // The shot K at 1,8 joins 0,7 and 0,8 into three, and X at 1,7 and 2,7 lose their hold and
        // fall: poppedCount is 3 + 2 = 5, and the score rises by (5 − 2) × 10 = 30, the rule that
        // gives GameplayTest 20 for four.
        put(new int[][] {{0, 0, X}, {0, 1, X}, {0, 7, K}, {0, 8, K}, {1, 7, X}, {2, 7, X}, {1, 1, X}, {1, 2, X}});
        logic.levelStartScore = 40;
        logic.fixPiece(piece(), 1, 8);
        assertEquals(5, logic.poppedCount);
        assertEquals(40 + 30, logic.score);
        assertEquals(logic.score, logic.levelStartScore);
        assertNull(logic.grid[1][7]);
        assertNull(logic.grid[2][7]);
        assertNotNull(logic.grid[1][2]); // hangs on by its side
        assertNotNull(logic.grid[0][0]);
    }

    @Test
    public void anEmptyBoardStartsTheNextLevelAndTheLauncherRowEndsTheGame() throws Exception {
        // Popping the last two K with the shot empties the board, which moves to level 2, reports
        // levelCleared to the canvas, and leaves row 2 fully filled.
        put(new int[][] {{0, 7, K}, {0, 8, K}});
        logic.fixPiece(piece(), 1, 8);
        assertEquals(2, logic.level);
        assertTrue(canvas.levelCleared);
        for (int j = 0; j < 13; j++) assertNotNull(logic.grid[2][j]);

        put(new int[][] {{0, 0, X}});
        // With dangerRow 5 × 13, a piece fixed in row 4 leaves the game running but one in row 5
        // ends it, and every piece on the board, even the untouched 0,0, starts popping.
        logic.dangerRow = 5 * 13;
        logic.fixPiece(piece(), 4, 0);
        assertFalse(logic.grid[0][0].popping);
        logic.fixPiece(piece(), 5, 0);
        assertTrue(logic.grid[0][0].popping);
        assertTrue(logic.grid[5][0].popping);
        assertTrue(canvas.gameOver);
        // The row 5 cell is still taken after game over, so fixing there again must throw
        // BubbleOverlapException.
        try {
            logic.fixPiece(piece(), 5, 0);
            fail("a taken cell is refused");
        } catch (BubbleOverlapException expected) {
        }
    }

    @Test
    public void dropTimerFollowsTheLevelDelayAndAddTime() {
        put(new int[][] {{0, 0, X}});
        long now = System.currentTimeMillis();
        // lastDropTime 0 turns dropping off, so tick does nothing however old that time is.
        logic.lastDropTime = 0;
        assertFalse("dropping off", logic.tick());
        // The level 1 delay here is 35 s: 2 s short of it no drop happens, while 10 ms past it a
        // drop happens unless addTime has pushed it back.
        logic.lastDropTime = now - 35000 + 2000;
        assertFalse(logic.tick());
        logic.lastDropTime = now - 35000 - 10;
        logic.addTime(3000);
        assertFalse("addTime delays the drop", logic.tick());
        logic.addTime(-3000);
        assertTrue(logic.tick());
        // One drop moves the grid origin, the ceiling and every piece down by one 13 px row.
        assertEquals(13, logic.originY);
        assertEquals(13, logic.ceiling.y);
        assertEquals(13, logic.grid[0][0].y);
        assertFalse("the timer restarts", logic.tick());
        logic.level = 9;
        // At level 9, 10 ms past 5 s is enough for a drop.
        logic.lastDropTime = System.currentTimeMillis() - 5010;
        assertTrue("never faster than 5 s", logic.tick());
    }

    /**
     * x is column × 13 + 6 on even rows and column × 13 on odd ones, y is row × 13 + originY; e.g.
     * {2, 5} lands at 71, 26 + originY. Pieces go only into the grid array.
     */
    private void put(int[][] pieces) {
        for (int i = 0; i < 13; i++) {
            for (int j = 0; j < 13; j++) logic.grid[i][j] = null;
        }
        for (int[] p : pieces) {
            Bubble b = new Bubble(p[2], 13, 13);
            b.setPosition(p[1] * 13 + 6 - (p[0] % 2) * 6, p[0] * 13 + logic.originY);
            logic.grid[p[0]][p[1]] = b;
        }
    }

    private static int[][] with(int[][] a, int[][] b) {
        int[][] all = new int[a.length + b.length][];
        System.arraycopy(a, 0, all, 0, a.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /**
     * The shot's own cell shows the outcome too: null when anything popped, the shot otherwise.
     */
    private void assertPops(int[][] board, int row, int column, int popped) throws Exception {
        put(board);
        logic.fixPiece(piece(), row, column);
        assertEquals(popped, logic.poppedCount);
        assertEquals(popped > 0, logic.grid[row][column] == null);
    }

    private static Bubble piece() {
        return new Bubble(K, 13, 13);
    }

    /**
     * Bounds are set and accumulators and offsets reset so the piece's motion starts from exactly
     * this position and angle.
     */
    private static Bubble flying(int x, int y, int angle) {
        Bubble b = piece();
        b.setPosition(x, y);
        b.setAngle(angle);
        b.minX = 0;
        b.maxX = 163;
        b.resetAccumulators();
        b.updateOffsets();
        return b;
    }

    /**
     * The piece must report its cell while the grid cell stays empty, so attachPiece picks the
     * cell without writing the piece into it.
     */
    private void assertStuck(Bubble b, int row, int column) {
        assertTrue("sticks at " + row + "," + column, logic.attachPiece(b));
        assertEquals(row, b.row);
        assertEquals(column, b.column);
        assertSame(null, logic.grid[row][column]);
    }
}
