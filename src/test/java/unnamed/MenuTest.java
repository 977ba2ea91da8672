/*
 * Drives the main menu and the screens it opens on the shared MIDlet, checking that each leads
 * back to the menu. Menu movement is read from the menu's selected field and the Continue entry's
 * look from a paint into a 176 × 220 image. The instructions and more-games screens are checked
 * through painted pixels, the about screen through its own scroll state, and the sound screen
 * through the MIDlet's sound flag. Each test starts by reaching the menu through choose, menuAt or
 * waitFor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Emulator.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuTest {

    @BeforeClass
    public static void startMidlet() {
        start();
    }

    @Test
    public void startShowsTheSplashThenTheMainMenu() {
        assertTrue(firstScreen instanceof SplashCanvas);
        waitFor(MenuScreen.class);
    }

    @Test
    public void rightAndLeftSkipOptionOneAndWrap() {
        MenuScreen menu = menuAt(0);
        press(menu, RIGHT);
        assertEquals(2, menu.selected);
        press(menu, LEFT);
        assertEquals(0, menu.selected);
        press(menu, LEFT);
        assertEquals(7, menu.selected);
        press(menu, 54);
        assertEquals(0, menu.selected);
        press(menu, 52, 52);
        assertEquals(6, menu.selected);
    }

    @Test
    public void continueIsGreyedWhileNoGameRuns() {
        // The same pixel is read twice: grey with option 5 selected while no game runs, 0xE0C040
        // with option 4 selected.
        MenuScreen menu = menuAt(5);
        Image shot = Image.createImage(176, 220);
        menu.paint(shot.getGraphics());
        assertEquals(0x808080, pixel(shot, 88, 195));
        menu = menuAt(4);
        menu.paint(shot.getGraphics());
        assertEquals(0xE0C040, pixel(shot, 88, 195));
    }

    @Test
    public void instructionsWrapAndScrollAndGoBack() {
        // Option 2 opens the instructions; 56 scrolls down, so the first black row moves up, and
        // 50 brings it back.
        choose(2);
        InstructionsCanvas help = waitFor(InstructionsCanvas.class);
        Image shot = Image.createImage(176, 220);
        help.paint(shot.getGraphics());
        int top = firstInkRow(shot);
        // More than 12 separate bands of black rows show the text was wrapped.
        assertTrue("the text wraps onto many lines", textLines(shot) > 12);
        press(help, 56);
        help.paint(shot.getGraphics());
        assertTrue("scrolled down", firstInkRow(shot) < top);
        press(help, 50);
        help.paint(shot.getGraphics());
        assertEquals(top, firstInkRow(shot));
        press(help, LEFT_SOFT);
        waitFor(MenuScreen.class);
    }

    @Test
    public void aboutScrollsTheCreditsAndGoesBack() {
        // Option 4 opens the about screen, whose scrollOffset grows by itself; leaving with
        // LEFT_SOFT must also set running to false.
        choose(4);
        SplashScreen about = waitFor(SplashScreen.class);
        int offset = about.scrollOffset;
        waitUntil("the credits scroll", () -> about.scrollOffset > offset + 10);
        press(about, LEFT_SOFT);
        waitFor(MenuScreen.class);
        assertFalse(about.running);
    }

    @Test
    public void moreGamesShowsTheAddressAndFireGoesBack() {
        choose(6);
        MoreGamesCanvas more = waitFor(MoreGamesCanvas.class);
        Image shot = Image.createImage(176, 220);
        more.paint(shot.getGraphics());
        // Counts pure white pixels in rows 70 to 139; more than 50 is taken as written text.
        int white = 0;
        for (int y = 70; y < 140; y++) {
            for (int x = 0; x < 176; x++) {
                if (pixel(shot, x, y) == 0xFFFFFF) white++;
            }
        }
        assertTrue("the address is written", white > 50);
        press(more, FIRE);
        waitFor(MenuScreen.class);
    }

    @Test
    public void soundScreenSoftKeysTurnSoundOnAndOff() {
        // switchMusica is called on the MIDlet to show the sound screen; RIGHT_SOFT turns sound on
        // and LEFT_SOFT off, each returning to the menu.
        waitFor(MenuScreen.class);
        midlet.switchMusica();
        press(waitFor(SoundToggleCanvas.class), RIGHT_SOFT);
        waitFor(MenuScreen.class);
        assertTrue(midlet.getsonido());
        midlet.switchMusica();
        press(waitFor(SoundToggleCanvas.class), LEFT_SOFT);
        waitFor(MenuScreen.class);
        assertFalse(midlet.getsonido());
    }

    /** The first row with black text on the instructions' white page. */
    private static int firstInkRow(Image shot) {
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                if (pixel(shot, x, y) == 0) return y;
            }
        }
        return -1;
    }

    /** Bands of rows with black text, one a line. */
    private static int textLines(Image shot) {
        int lines = 0;
        boolean inLine = false;
        for (int y = 0; y < shot.getHeight(); y++) {
            boolean ink = false;
            for (int x = 0; x < shot.getWidth() && !ink; x++) {
                ink = pixel(shot, x, y) == 0;
            }
            if (ink && !inLine) lines++;
            inLine = ink;
        }
        return lines;
    }
}
