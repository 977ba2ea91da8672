/*
 * Boots the MIDlet once per JVM through MicroEmulator's headless launcher and gives the tests
 * shared helpers: polling waits with a 30 s deadline, key presses sent straight to the screen
 * objects, menu and profile navigation, reflection on private fields, and single-pixel reads.
 * start must run before current and every helper that waits on a screen, since they read the
 * static midlet it sets. The test classes call start in their setup, so within one JVM they share
 * one running MIDlet and its record stores. The navigation helpers wait with waitFor or screenIn
 * before pressing, so each press lands on the screen expected to be showing.
 */
package unnamed;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import py.com.roshka.j2me.bubble.BubbleCrash;

/** Starts the real MIDlet in MicroEmulator headless, in this JVM, and presses keys as a player does. */
final class Emulator {
    static final int FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /**
     * Upper bound in milliseconds for every waitUntil poll, so a screen that never appears fails
     * the test after 30 s instead of hanging it.
     */
    static final long DEADLINE = 30000L;

    /**
     * Set once by start and read by current, so every screen lookup goes through this MIDlet's
     * Display.
     */
    static BubbleCrash midlet;
    /** The first screen seen after the start. */
    static Displayable firstScreen;

    /**
     * synchronized with the null check so only the first caller launches the emulator; later calls
     * from any test class return the same MIDlet.
     */
    static synchronized BubbleCrash start() {
        if (midlet == null) {
            // Set before the emulator starts so AWT is not asked for a real display.
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
                    BubbleCrash.class.getName()});
            // Polls the bridge instead of assuming the MIDlet is current as soon as main returns;
            // the cast below relies on this wait having passed.
            waitUntil("the MIDlet runs", () -> MIDletBridge.getCurrentMIDlet() instanceof BubbleCrash);
            midlet = (BubbleCrash) MIDletBridge.getCurrentMIDlet();
            // firstScreen is taken as soon as any Displayable shows, so MenuTest can check it was
            // the splash even after the menu has replaced it.
            waitUntil("a first screen", () -> current() != null);
            firstScreen = current();
        }
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    /**
     * Polls every 20 ms; on timeout fail throws AssertionError, which ends the loop. An interrupt
     * is rethrown unchecked so the test stops instead of waiting on.
     */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + DEADLINE;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits under the class's simple name so a timeout message names the screen, then returns the
     * shown Displayable cast to that class.
     */
    static <T> T waitFor(Class<T> screen) {
        waitUntil(screen.getSimpleName(), () -> screen.isInstance(current()));
        return screen.cast(current());
    }

    /**
     * Each code gets a press then a release before the next code, so a list such as DOWN, FIRE
     * moves and then confirms.
     */
    static void press(Canvas canvas, int... keyCodes) {
        for (int keyCode : keyCodes) {
            pressed(canvas, keyCode);
            released(canvas, keyCode);
        }
    }

    /**
     * keyPressed is called directly on the concrete class, on the test thread, one branch per
     * screen type; a Canvas of any other type fails the test.
     */
    static void pressed(Canvas canvas, int keyCode) {
        if (canvas instanceof GameCanvas) ((GameCanvas) canvas).keyPressed(keyCode);
        else if (canvas instanceof GameScreen) ((GameScreen) canvas).keyPressed(keyCode);
        else if (canvas instanceof MenuScreen) ((MenuScreen) canvas).keyPressed(keyCode);
        else if (canvas instanceof InstructionsCanvas) ((InstructionsCanvas) canvas).keyPressed(keyCode);
        else if (canvas instanceof SplashScreen) ((SplashScreen) canvas).keyPressed(keyCode);
        else if (canvas instanceof MoreGamesCanvas) ((MoreGamesCanvas) canvas).keyPressed(keyCode);
        else if (canvas instanceof SoundToggleCanvas) ((SoundToggleCanvas) canvas).keyPressed(keyCode);
        else fail("no keys on " + canvas);
    }

    /**
     * Only the two game canvases receive releases; on the other screens press sends just the
     * press.
     */
    static void released(Canvas canvas, int keyCode) {
        if (canvas instanceof GameCanvas) ((GameCanvas) canvas).keyReleased(keyCode);
        else if (canvas instanceof GameScreen) ((GameScreen) canvas).keyReleased(keyCode);
    }

    /** The main menu, with the given option selected by right presses. */
    static MenuScreen menuAt(int option) {
        // At most eight right presses; if the option is never reached, for example option 1, which
        // right presses skip, the loop stops and the menu is returned showing whatever is
        // selected.
        MenuScreen menu = waitFor(MenuScreen.class);
        for (int i = 0; i < 8 && menu.selected != option; i++) {
            press(menu, RIGHT);
        }
        return menu;
    }

    /** Chooses a main menu option. */
    static void choose(int option) {
        press(menuAt(option), FIRE);
    }

    /** The profile and ranking screen once its state machine stands at the given state. */
    static GameScreen screenIn(int state) {
        // Both state and nextState must equal the target, so a screen still moving into the state
        // is not taken as arrived.
        waitUntil("profile state " + state, () -> current() instanceof GameScreen
                && ((GameScreen) current()).game.state == state
                && ((GameScreen) current()).game.nextState == state);
        return (GameScreen) current();
    }

    /** Main menu, profiles, NEW, the keys typed, accepted with the right soft key. */
    static void newProfile(int... keys) {
        // State 5 is the profile list and state 2 the name input; the keys are typed only once
        // input is showing.
        choose(0);
        press(screenIn(5), FIRE);
        GameScreen input = screenIn(2);
        press(input, keys);
        press(input, RIGHT_SOFT);
    }

    /** Leaves the running game to the main menu with the left soft key. */
    static MenuScreen pauseGame() {
        press(waitFor(GameCanvas.class), LEFT_SOFT);
        return waitFor(MenuScreen.class);
    }

    /** A private part of a screen, where a test has to look behind it. */
    static Object field(Object owner, String name) {
        // getDeclaredField searches only the runtime class itself, not its superclasses. Any
        // reflection failure becomes an AssertionError, so the test fails instead of erroring.
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads one ARGB pixel and masks off the alpha byte, so the result compares against 0xRRGGBB
     * constants.
     */
    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    private Emulator() {
    }
}
