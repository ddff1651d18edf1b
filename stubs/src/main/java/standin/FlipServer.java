/* The flip server stand-in (not the real server): a loopback websocket server. It always refuses
   the keyed feed (close 4401: the key check stays in force), sends each free-feed client the lines
   of a file when it connects and every line typed on standard input, and prints every frame a
   client sends. It makes up nothing: what it sends is its input.
   Usage: FlipServer [port, default 8765] [file]. */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public final class FlipServer extends WebSocketServer {
    static final String KEYED_PATH = "/ws/v1/flips", FREE_PATH = "/ws/v1/free";

    private final List<String> onConnect;
    private final Set<WebSocket> free = ConcurrentHashMap.newKeySet();
    /** every frame a client sent, oldest first */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());

    public FlipServer(int port, List<String> onConnect) {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        this.onConnect = onConnect;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (path.startsWith(KEYED_PATH)) {
            System.out.println("[server] keyed feed refused: " + path);
            conn.close(4401, "key not accepted");
        } else if (path.startsWith(FREE_PATH)) {
            System.out.println("[server] free feed client: " + path);
            free.add(conn);
            onConnect.forEach(conn::send);
        } else {
            conn.close(1008, "unknown path");
        }
    }

    /** sends a line to every free-feed client */
    public void send(String line) {
        for (WebSocket c : free) if (c.isOpen()) c.send(line);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
        System.out.println("[server] <- " + message);
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) { free.remove(conn); }

    @Override
    public void onError(WebSocket conn, Exception ex) { System.out.println("[server] error: " + ex); }

    @Override
    public void onStart() { System.out.println("[server] listening on ws://localhost:" + getPort()); }

    public static void main(String[] args) throws Exception {
        List<String> lines = args.length > 1 ? Files.readAllLines(Path.of(args[1])) : List.of();
        FlipServer server = new FlipServer(args.length > 0 ? Integer.parseInt(args[0]) : 8765, lines);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String l; (l = in.readLine()) != null; ) if (!l.isBlank()) server.send(l);
    }
}
