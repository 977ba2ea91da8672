/*
 * Exercises the profile screens by key presses on the shared MIDlet: typing a name by multi-tap,
 * refusing an empty, taken or sixth name, deleting after a yes/no question, and selecting a
 * profile. Each step waits with screenIn for the expected state before pressing, and names are
 * checked on screen and in the BDPROFILES record store. Tests that start a game pause it again, so
 * the next test begins from the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class ProfileTest {

    @BeforeClass
    public static void startMidlet() {
        start();
    }

    @Test
    public void newProfileTypedByMultiTapStartsTheGameAndIsStored() throws Exception {
        newProfile(50, 48, 50, 50, 51, 52, 48); // A deleted by 0, its key again: B, D, G, 0 deletes the G
        waitFor(GameCanvas.class);
        assertTrue(storedProfiles().contains("BD"));
        pauseGame();
    }

    @Test
    public void emptyTakenAndSixthNamesAreRefused() {
        newProfile(54, 50); // MA
        pauseGame();
        choose(0);
        press(screenIn(5), FIRE);
        // Accepting with nothing typed gives state 10 with FREE LINE!; FIRE returns to input,
        // where typing MA again gives state 9.
        press(screenIn(2), RIGHT_SOFT);
        GameScreen screen = screenIn(10);
        assertEquals("FREE LINE!", screen.game.message);
        press(screen, FIRE);
        press(screenIn(2), 54, 50, RIGHT_SOFT);
        assertEquals("ALREADY TAKEN!", screenIn(9).game.message);
        press(screenIn(9), FIRE);
        press(screenIn(2), LEFT_SOFT);
        // Adds profiles named from 55 and 51 + i, pausing each new game and reopening the profile
        // list, until five are stored, however many earlier tests left.
        for (int i = 0; screenIn(5).game.countProfiles() < 5; i++) {
            press(screenIn(5), LEFT_SOFT);
            newProfile(55, 51 + i);
            pauseGame();
            choose(0);
        }
        // NEW with five profiles gives state 7, FULL REGISTER!; FIRE there leads through deleting
        // one, after which input opens with four stored.
        press(screenIn(5), FIRE);
        assertEquals("FULL REGISTER!", screenIn(7).game.message);
        press(screenIn(7), FIRE); // DELETE PROFILE frees a line for the new name
        press(screenIn(3), FIRE);
        press(screenIn(4), DOWN, FIRE);
        assertEquals(4, screenIn(2).game.countProfiles());
        press(screenIn(2), LEFT_SOFT);
        press(screenIn(5), LEFT_SOFT);
        waitFor(MenuScreen.class);
    }

    @Test
    public void deleteAsksThenNoKeepsAndYesRemoves() throws Exception {
        newProfile(56, 50); // TA
        pauseGame();
        choose(0);
        GameScreen screen = screenIn(5);
        // Deletes from the first profile until none is left; each round answers NO first and
        // checks the count is unchanged, then YES and checks the name is gone from the store.
        while (screen.game.countProfiles() > 0) {
            int count = screen.game.countProfiles();
            String first = screen.game.getProfileName((byte) 0);
            // DOWN, DOWN, FIRE and then FIRE in state 3 reach the question in state 4 for the
            // first profile.
            press(screen, DOWN, DOWN, FIRE);
            press(screenIn(3), FIRE);
            assertEquals("DELETE " + first + " ?", screenIn(4).game.message);
            press(screenIn(4), FIRE); // NO
            assertEquals(count, screenIn(5).game.countProfiles());
            press(screenIn(5), DOWN, DOWN, FIRE);
            press(screenIn(3), FIRE);
            press(screenIn(4), DOWN, FIRE); // YES
            screen = screenIn(5);
            assertEquals(count - 1, screen.game.countProfiles());
            assertTrue(!storedProfiles().contains(first));
        }
        press(screen, DOWN, FIRE); // SELECT
        // SELECT with no profile left gives state 8 and its message.
        assertEquals("\u00a1NOT PROFILES!", screenIn(8).game.message);
        press(screenIn(8), FIRE);
        press(screenIn(5), LEFT_SOFT);
        waitFor(MenuScreen.class);
    }

    @Test
    public void selectingAProfileStartsTheGame() {
        newProfile(57, 50); // WA
        pauseGame();
        choose(0);
        press(screenIn(5), DOWN, FIRE);
        press(screenIn(1), FIRE);
        waitFor(GameCanvas.class);
        pauseGame();
    }

    /**
     * Each record begins with the name as UTF; ids are read from 1 up to getNumRecords.
     */
    private static Vector storedProfiles() throws Exception {
        Vector names = new Vector();
        RecordStore store = RecordStore.openRecordStore("BDPROFILES", false);
        for (int id = 1; id <= store.getNumRecords(); id++) {
            names.addElement(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF());
        }
        store.closeRecordStore();
        return names;
    }
}
