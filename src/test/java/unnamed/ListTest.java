/*
 * Opens the headline list from the news submenu, checks its rows and the cut-off text, then backs
 * out to the submenu.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ListTest {
    @Test
    public void showsTheHeadlinesAndGoesBack() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.FIRE);
        // DOWN moves to the submenu's second row, ЗАГОЛОВКИ, which FIRE then opens.
        phone.press(Phone.DOWN);
        phone.press(Phone.FIRE);
        assertEquals(3, phone.get("state"));
        // The third headline is wider than the screen and is cut to fit.
        assertArrayEquals(new String[] {"НОВЫЙ МОСТ ОТКРЫТ", "ПОГОДА: ОТТЕПЕЛЬ", "ФЕСТИВАЛЬ КИН..."}, phone.items());
        phone.press(Phone.DOWN);
        assertEquals(3, phone.get("selectedIndex"));
        phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, phone.get("state"));
        assertEquals("НОВОСТИ", phone.get("title"));
        assertArrayEquals(new String[] {"СТАТЬЯ", "ЗАГОЛОВКИ"}, phone.items());
        // Back from the list leaves the row it came from, ЗАГОЛОВКИ, selected; rows count from
        // one.
        assertEquals(1, phone.get("selectedIndex"));
        phone.stop();
    }
}
