/*
 * Drives the ОНЛАЙН row against a local HTTP feed that is reached through the JVM's proxy
 * settings. It runs first with nothing listening, then with a feed server process started from the
 * stubs folder, whose article file is rewritten between requests. It waits on the canvas's loading
 * flags rather than on fixed delays, and a finally block kills the server and ends the frame loop.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

public class OnlineTest {
    @Test
    public void fetchesTheFeedThroughTheStandIn() throws Exception {
        int port;
        // Binding port 0 gets a free port from the OS; the socket is then closed so the feed
        // server can take the port, and nothing holds it in between.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Path article = Files.createTempFile("online", ".txt");
        Files.write(article, Arrays.asList("ПЕРВАЯ", "строка один", "строка два"), StandardCharsets.UTF_8);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        Phone phone = Phone.atMenu();
        phone.press(Phone.DOWN);

        // Nothing listens yet: the placeholder is shown and stays.
        phone.press(Phone.FIRE);
        phone.waitFor(() -> phone.get("loadingOnline").equals(false));
        assertEquals("ЗАГРУЗКА...", phone.get("title"));
        // Backing out lets the next FIRE on the same row send a new request.
        phone.press(Phone.SOFT_RIGHT);

        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process feed = new ProcessBuilder(java, "stubs/FeedServer.java", String.valueOf(port), article.toString())
                .inheritIO().start();
        try {
            // Polls until the server process accepts connections, since starting a process doesn't
            // wait for its socket.
            phone.waitFor(() -> {
                try (Socket socket = new Socket("127.0.0.1", port)) {
                    return true;
                } catch (java.io.IOException e) {
                    return false;
                }
            });
            phone.press(Phone.FIRE);
            // The title comes from the file's first line, and the other lines become the body
            // rows.
            phone.waitFor(() -> phone.get("title").equals("ПЕРВАЯ") && phone.get("newsReady").equals(false));
            assertArrayEquals(new String[] {"строка один", "строка два"}, phone.items());

            // The file is read again at each request. A title wider than the screen, here with a dash the font
            // lacks, is cut to what fits.
            Files.write(article, Arrays.asList("ВТОРАЯ — СТАТЬЯ: WWWW WWWW", "другая"), StandardCharsets.UTF_8);
            phone.press(Phone.SOFT_RIGHT);
            phone.press(Phone.FIRE);
            // The cut keeps what fits and appends three dots, as with the long headline in the
            // list.
            phone.waitFor(() -> phone.get("title").equals("ВТОРАЯ — СТАТ..."));
        } finally {
            feed.destroy();
            phone.stop();
        }
    }
}
