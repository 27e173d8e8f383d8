/*
 * Checks both answers to the sound prompt: ДА starts a MIDI player whose sequencer must really be
 * running and leaves the keys working, while НЕТ leaves no player and opens the same three-row
 * menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.media.Player;
import javax.sound.midi.Sequencer;

import org.junit.Test;

public class SoundTest {
    @Test
    public void yesLoopsTheTuneAndOpensTheMenu() throws Exception {
        Phone phone = Phone.start(true);
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor(() -> phone.get("state").equals(2));
        Player player = (Player) phone.get("midiPlayer");
        assertEquals(Player.STARTED, player.getState());
        // The player's private sequencer field is read by reflection, to show that the tune really
        // plays and not only that the player reports STARTED.
        Field sequencer = player.getClass().getDeclaredField("sequencer");
        sequencer.setAccessible(true);
        assertTrue("the tune plays", ((Sequencer) sequencer.get(player)).isRunning());
        assertEquals("NEWS DIGEST", phone.get("title"));
        phone.press(Phone.DOWN);
        assertEquals("keys still work", 2, phone.get("selectedIndex"));
        phone.stop();
    }

    @Test
    public void noOpensTheMenuSilently() throws Exception {
        Phone phone = Phone.atMenu();
        assertNull(phone.get("midiPlayer"));
        assertEquals(3, phone.items().length);
        phone.stop();
    }
}
