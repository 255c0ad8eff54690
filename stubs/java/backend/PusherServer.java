/*
 * Stand-in for Pusher's websocket service, speaking the protocol pusher-java-client uses: a client
 * opens ws://host:port/app/KEY, gets pusher:connection_established with its socket id, subscribes
 * to channels and answers pings; the backend triggers channel events to every subscribed socket
 * but the sender's.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.pusher.java_websocket.WebSocket;
import com.pusher.java_websocket.handshake.ClientHandshake;
import com.pusher.java_websocket.server.WebSocketServer;

public class PusherServer extends WebSocketServer {

    private final String key;
    private final AtomicInteger sockets = new AtomicInteger();
    private final Map<WebSocket, Socket> open = new ConcurrentHashMap<>();

    /** One connected socket: its id and the channels it subscribed to. */
    private static class Socket {
        final String id;
        final Set<String> channels = new HashSet<>();

        Socket(String id) {
            this.id = id;
        }
    }

    PusherServer(String key) throws InterruptedException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        this.key = key;
        start();
        // The server binds on its own thread; until then the port reads 0 or -1
        while (getPort() <= 0) {
            Thread.sleep(10);
        }
    }

    /** Forgets every subscription, as the data goes back to the seed. */
    void unsubscribeAll() {
        for (Socket socket : open.values()) {
            socket.channels.clear();
        }
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/app/" + key + "?")) {
            JsonObject error = new JsonObject();
            error.addProperty("code", 4001);
            error.addProperty("message", "Unknown app key");
            conn.send(event("pusher:error", null, error.toString()));
            // Closes with the normal close code, whereas Pusher closes a refused connection with
            // the error's 4001 code.
            conn.close();
            return;
        }
        int n = sockets.incrementAndGet();
        Socket socket = new Socket(n + "." + (100000 + n));
        open.put(conn, socket);
        JsonObject established = new JsonObject();
        established.addProperty("socket_id", socket.id);
        // This timeout is only advertised: idle sockets are never dropped here, whereas Pusher
        // drops a silent one that misses its ping.
        established.addProperty("activity_timeout", 120);
        conn.send(event("pusher:connection_established", null, established.toString()));
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        JsonObject received = JsonParser.parseString(message).getAsJsonObject();
        JsonElement data = received.get("data");
        String channel = data != null && data.isJsonObject() && data.getAsJsonObject().has("channel")
                ? data.getAsJsonObject().get("channel").getAsString() : null;
        Socket socket = open.get(conn);
        switch (received.get("event").getAsString()) {
            case "pusher:subscribe":
                // Any channel is joined as asked; Pusher demands a signed auth for private- and
                // presence- channels, which this stub never checks.
                synchronized (socket) {
                    socket.channels.add(channel);
                }
                conn.send(event("pusher_internal:subscription_succeeded", channel, "{}"));
                break;
            case "pusher:unsubscribe":
                synchronized (socket) {
                    socket.channels.remove(channel);
                }
                break;
            case "pusher:ping":
                conn.send(event("pusher:pong", null, "{}"));
                break;
            // Client events are dropped, while Pusher relays client- events on private channels to
            // the channel's other subscribers.
            default:
                break;
        }
    }

    /** Sends event with data (a JSON string) on channel to every subscribed socket but exceptSocketId. */
    void trigger(String channel, String name, String data, String exceptSocketId) {
        for (Map.Entry<WebSocket, Socket> entry : open.entrySet()) {
            WebSocket conn = entry.getKey();
            Socket socket = entry.getValue();
            if (!socket.id.equals(exceptSocketId) && subscribed(socket, channel)) {
                conn.send(event(name, channel, data));
            }
        }
    }

    private static boolean subscribed(Socket socket, String channel) {
        synchronized (socket) {
            return socket.channels.contains(channel);
        }
    }

    private static String event(String name, String channel, String data) {
        JsonObject event = new JsonObject();
        event.addProperty("event", name);
        if (channel != null) {
            event.addProperty("channel", channel);
        }
        event.addProperty("data", data);
        return event.toString();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        open.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }
}
