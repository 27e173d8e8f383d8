/*
 * Checks that the splash, state 0, still shows after 1.5 seconds and then gives way to the sound
 * prompt with its title and ДА/НЕТ soft keys.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashGivesWayToTheSoundPrompt() throws Exception {
        Phone phone = Phone.start(false);
        Thread.sleep(1500);
        assertEquals(0, phone.get("state"));
        phone.waitFor(() -> phone.get("state").equals(1));
        assertEquals("ЗВУКОВЫЕ ОПЦИИ", phone.get("title"));
        assertArrayEquals(new String[] {"ДА", "НЕТ"}, (String[]) phone.get("softKeyLabels"));
        phone.stop();
    }
}
