/*
 * Walks the top menu: checks its rows and the clock, wraps the selection upward, checks by pixel
 * that the selected label is painted over its highlight bar, then enters the news submenu and
 * backs out to the row it came from.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class MenuTest {
    @Test
    public void selectionWrapsEntersAndGoesBack() throws Exception {
        Phone phone = Phone.atMenu();
        assertArrayEquals(new String[] {"НОВОСТИ", "ОНЛАЙН", "ВЫХОД"}, phone.items());
        assertTrue("a clock in the bottom bar", ((String) phone.get("clockText")).matches("\\d+:\\d\\d:\\d\\d"));
        phone.press(Phone.UP);
        // Rows count from one, so UP from the first row wraps to the third.
        assertEquals(3, phone.get("selectedIndex"));
        assertEquals(1, phone.get("highlightIndex"));
        phone.press(Phone.DOWN);
        assertEquals(1, phone.get("selectedIndex"));

        // The selected row's label is drawn over its bar, not hidden under it.
        ScrollList list = (ScrollList) phone.get("menuRenderer");
        // Centres the default font vertically in the first row; for example, with itemHeight 20
        // and a 14-pixel font this gives originY + 3, and the sampled line sits two pixels below
        // that.
        int labelTop = list.originY + list.itemHeight / 2 - Font.getDefaultFont().getHeight() / 2;
        // waitFor repaints and retries until both pixels match or ten seconds pass.
        phone.waitFor(() -> {
            int[] row = phone.row(labelTop + 2);
            // The alpha byte is masked off because getRGB returns ARGB; the pixel just inside the
            // left edge must be 0xfffff0 while the mid-row pixel must differ.
            return (row[list.originX + 2] & 0xffffff) == 0xfffff0 && (row[list.width / 2] & 0xffffff) != 0xfffff0;
        });

        phone.press(Phone.FIRE);
        assertEquals("НОВОСТИ", phone.get("title"));
        assertArrayEquals(new String[] {"СТАТЬЯ", "ЗАГОЛОВКИ"}, phone.items());
        assertArrayEquals(new String[] {"ВЫБОР", "НАЗАД"}, (String[]) phone.get("softKeyLabels"));
        phone.press(Phone.DOWN);
        phone.press(Phone.SOFT_RIGHT);
        assertEquals("NEWS DIGEST", phone.get("title"));
        assertEquals(3, phone.items().length);
        assertEquals("the row it came from", 1, phone.get("selectedIndex"));
        phone.stop();
    }
}
