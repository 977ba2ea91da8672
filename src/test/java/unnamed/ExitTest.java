/*
 * Choosing menu option 7 must destroy the MIDlet: the bridge stops reporting it as current and
 * drops its context.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static unnamed.Emulator.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitDestroysTheMidlet() {
        start();
        choose(7);
        waitUntil("the MIDlet is destroyed", () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
