/*
 * Checks the statistics screens with two profiles, of which only GJ has a finished game, ended by
 * calling endOfGame directly with 0 points. The per-profile chart must say AD is absent and show
 * GJ, and the ranking board lists GJ first, with "-1" as the next name.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class RankingTest {

    @BeforeClass
    public static void startMidlet() {
        start();
    }

    @Test
    public void statisticsShowAProfileAndTheRankingBoardAndStepBack() {
        newProfile(50, 51); // AD
        pauseGame();
        newProfile(52, 53); // GJ
        midlet.endOfGame(); // a game of GJ ends with 0 points
        pauseGame();
        choose(3);
        GameScreen stats = screenIn(11);
        assertEquals("STATISTICS", stats.game.message);

        press(stats, FIRE); // PROFILE
        press(screenIn(1), FIRE); // AD
        GameScreen chart = screenIn(12);
        assertFalse(chart.game.nameFound);
        assertEquals("THIS PROFILE IS NOT ON THE RANKING BOARD", chart.game.message);
        press(chart, LEFT_SOFT);

        press(screenIn(11), FIRE);
        press(screenIn(1), DOWN, FIRE); // GJ
        chart = screenIn(12);
        assertTrue(chart.game.nameFound);
        assertEquals("GJ", chart.game.message);
        press(chart, LEFT_SOFT);

        // DOWN moves from PROFILE to RANKING in state 11, which opens the board in state 13.
        press(screenIn(11), DOWN, FIRE); // RANKING
        GameScreen board = screenIn(13);
        assertEquals("RANKING", board.game.message);
        assertEquals("GJ", board.game.getRankingName((byte) 0));
        assertEquals("-1", board.game.getRankingName((byte) 1));
        press(board, LEFT_SOFT);
        press(screenIn(11), LEFT_SOFT);
        waitFor(MenuScreen.class);
    }
}
