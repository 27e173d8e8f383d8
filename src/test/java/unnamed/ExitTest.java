/*
 * Checks that the Exit row and the right soft key on the top menu each end the MIDlet, shown by
 * the emulator no longer holding a context for it.
 */
package unnamed;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitRowEndsTheMidlet() throws Exception {
        Phone phone = Phone.atMenu();
        // UP from the first row wraps round to the last one, ВЫХОД.
        phone.press(Phone.UP);
        phone.press(Phone.FIRE);
        phone.waitFor(() -> MIDletBridge.getMIDletContext(phone.midlet) == null);
    }

    @Test
    public void rightSoftKeyAtTheTopEndsTheMidlet() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor(() -> MIDletBridge.getMIDletContext(phone.midlet) == null);
    }
}
