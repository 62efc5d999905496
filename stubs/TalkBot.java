// Stand-in for the talk bot server that AnnaTalk posts to, which can't be had here: not the real bot.
// On port 2001 it answers each POST "text=<words>" with "You said: <words>". Run: java stubs/TalkBot.java
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class TalkBot {
    public static void main(String[] args) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(2001), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes());
            byte[] reply = ("You said: " + body.substring(body.indexOf('=') + 1)).getBytes();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
    }
}
