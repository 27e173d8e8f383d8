package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class ReaderTest {
    @Test
    public void readsScrollsAndGoesBack() throws Exception {
        Phone phone = Phone.atMenu();
        phone.press(Phone.FIRE);
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.get("state").equals(4) && phone.get("newsReady").equals(false));
        assertEquals("НАБЕРЕЖНАЯ", phone.get("title"));

        // Wrapped at spaces to the screen in the system font: the lines give back the body less its marks.
        List<String> lines = Arrays.asList(phone.items());
        Font font = Font.getFont(0, 0, 8);
        for (String line : lines) {
            assertTrue(line, font.stringWidth(line) <= phone.canvas.getWidth() - 10);
        }
        String body = new ArtLoader().loadArt("article")[1][0];
        assertEquals(body.replace("~", "").replace("<^picture.png>", ""), String.join("", lines));
        // '~' ends a line; the picture tag ends its line and is followed by blank rows, the picture placed on them.
        assertEquals("Жители смогут обсудить ", lines.get(lines.indexOf("заменят на современные.") + 1));
        int tag = lines.indexOf("месяца.");
        int rowHeight = font.getHeight() + 2;
        assertEquals(Collections.nCopies(40 / rowHeight + 1, ""), lines.subList(tag + 1, tag + 2 + 40 / rowHeight));
        ImageSlice[] pictures = (ImageSlice[]) phone.get("imageItems");
        assertEquals(1, pictures.length);
        assertEquals(rowHeight * (tag + 1), pictures[0].start);

        // Right pages forward; down scrolls on, stopping with the last line three quarters down the screen.
        phone.press(Phone.RIGHT);
        phone.waitFor(() -> phone.get("scrollOffset").equals(-220));
        phone.press(Phone.DOWN);
        int last = -(lines.size() - 1) * rowHeight + phone.canvas.getHeight() * 3 / 4;
        phone.waitFor(() -> phone.get("scrollOffset").equals(last));

        phone.press(Phone.SOFT_RIGHT);
        assertEquals(2, phone.get("state"));
        assertEquals("НОВОСТИ", phone.get("title"));
        assertArrayEquals(new String[] {"СТАТЬЯ", "ЗАГОЛОВКИ"}, phone.items());
        phone.stop();
    }
}
