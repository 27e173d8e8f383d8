/*
 * Stand-in for the news feed at http://feed.example, which can't be reached from here. It listens on 127.0.0.1 and
 * answers GET /news/online.cba with one article in the reader's format (an int count, then the title and the body
 * as DataOutputStream UTF strings), built at each request from a UTF-8 text file: its first line is the title, the
 * other lines the body, joined with '~' (the reader's line break). Point the MIDlet at it with the JVM's proxy
 * settings (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 *
 * Run: java stubs/FeedServer.java PORT FILE
 */
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class FeedServer {
    public static void main(String[] args) throws Exception {
        Path file = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/news/online.cba", exchange -> {
            List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
            ByteArrayOutputStream article = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(article);
            out.writeInt(1);
            out.writeUTF(lines.get(0));
            out.writeUTF(String.join("~", lines.subList(1, lines.size())));
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, article.size());
            try (OutputStream body = exchange.getResponseBody()) {
                article.writeTo(body);
            }
        });
        server.start();
        System.out.println("Feed stand-in on 127.0.0.1:" + args[0] + ", serving " + file);
    }
}
