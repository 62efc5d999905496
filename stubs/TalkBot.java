// Stand-in for the talk bot server that AnnaTalk posts to, which can't be had here: not the real bot.
// On port 2001 it answers each form POST "text=<words>" with "You said: <words>", decoding the words from
// UTF-8 and replying in ISO-8859-1. Run: java stubs/TalkBot.java
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class TalkBot {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(2001), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
            String words = URLDecoder.decode(body.substring(body.indexOf('=') + 1), StandardCharsets.UTF_8);
            byte[] reply = ("You said: " + words).getBytes(StandardCharsets.ISO_8859_1);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }
}
