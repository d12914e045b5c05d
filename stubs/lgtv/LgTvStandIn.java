// LG TV stand-in (a plain program, not a rebuilt device): answers the webOS SSDP search and the WebSocket requests, prints each command.
package lgtv;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Usage: LgTvStandIn port ssdpPort dataFile (port 0: any free port). Channels and apps come from
 * the data file (tv.json beside this file). A client registers with a client-key it was given, or
 * else the stand-in prints a PIN and waits for ssap://pairing/setPin. Keys arrive as
 * ssap://com.webos.service.networkinput/button {"name"}, the pointer as .../pointer {"visible"}.
 * Every command is printed on one line and kept (commands()).
 */
public class LgTvStandIn {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final String SERVICE_TYPE = "urn:lge-com:service:webos-second-screen:1";

    private final String name;
    private final JsonNode channels;
    private final JsonNode apps;
    private final String uuid = UUID.randomUUID().toString();
    /**
     * Keys are held only in memory, so after a restart every client must pair again, whereas a
     * webOS TV keeps the keys it handed out.
     */
    private final Set<String> clientKeys = Collections.synchronizedSet(new HashSet<String>());
    private final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    /** Connections waiting for their PIN, with the id of their register request. */
    private final Map<WebSocket, String> pairing = new ConcurrentHashMap<WebSocket, String>();
    private final Set<WebSocket> registered = Collections.newSetFromMap(new ConcurrentHashMap<WebSocket, Boolean>());
    /** Subscriptions to the current channel: connection to the subscribe request's id. */
    private final Map<WebSocket, String> channelSubscribers = new ConcurrentHashMap<WebSocket, String>();
    private volatile String pin;
    private int currentChannel;
    private int volume = 10;
    private WebSocketServer server;
    private DatagramSocket ssdp;

    public LgTvStandIn(File dataFile) throws IOException {
        JsonNode data = MAPPER.readTree(dataFile);
        name = data.path("name").asText("LG TV stand-in");
        channels = data.path("channels");
        apps = data.path("apps");
    }

    public static void main(String[] args) throws Exception {
        LgTvStandIn tv = new LgTvStandIn(new File(args[2]));
        tv.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
        System.out.println("LG TV stand-in: WebSocket port " + tv.getPort() + ", SSDP port " + tv.getSsdpPort());
    }

    public void start(int port, int ssdpPort) throws Exception {
        final CountDownLatch started = new CountDownLatch(1);
        // Listens on the loopback address and any given port, while a webOS TV takes second-screen
        // connections on its network address, on port 3000.
        server = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                pairing.remove(conn);
                registered.remove(conn);
                channelSubscribers.remove(conn);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
                try {
                    handle(conn, MAPPER.readTree(message));
                } catch (IOException e) {
                    System.out.println("bad message: " + message);
                }
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                started.countDown();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.start();
        started.await(10, TimeUnit.SECONDS);
        // Takes searches on this loopback port instead of joining the SSDP multicast group on port
        // 1900 as a TV does, so a searcher must send here directly.
        ssdp = new DatagramSocket(ssdpPort, InetAddress.getLoopbackAddress());
        Thread answering = new Thread(new Runnable() {
            @Override
            public void run() {
                answerSearches();
            }
        }, "LG TV stand-in SSDP");
        answering.setDaemon(true);
        answering.start();
    }

    public void stop() throws InterruptedException {
        ssdp.close();
        server.stop(1000);
    }

    public int getPort() {
        return server.getPort();
    }

    public int getSsdpPort() {
        return ssdp.getLocalPort();
    }

    /** The PIN last shown, or null before any client asked. */
    public String getPin() {
        return pin;
    }

    /** Each command got so far, as printed: the URI and its payload. */
    public List<String> commands() {
        synchronized (commands) {
            return new ArrayList<String>(commands);
        }
    }

    private void answerSearches() {
        byte[] buffer = new byte[4096];
        while (!ssdp.isClosed()) {
            try {
                DatagramPacket search = new DatagramPacket(buffer, buffer.length);
                ssdp.receive(search);
                String text = new String(search.getData(), 0, search.getLength(), "UTF-8");
                if (!text.startsWith("M-SEARCH") || !text.contains(SERVICE_TYPE)) {
                    continue;
                }
                // the address the searcher reaches this machine by
                DatagramSocket route = new DatagramSocket();
                route.connect(search.getAddress(), search.getPort());
                InetAddress local = route.getLocalAddress();
                route.close();
                // LOCATION carries the WebSocket URL itself, whereas a webOS TV gives an HTTP URL
                // of its device description here.
                byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: " + SERVICE_TYPE + "\r\n"
                        + "USN: uuid:" + uuid + "::" + SERVICE_TYPE + "\r\n"
                        + "LOCATION: ws://" + local.getHostAddress() + ":" + getPort() + "/\r\n"
                        + "SERVER: WebOS/4.0 UPnP/1.0 stand-in\r\nDLNADeviceName.lge.com: " + name + "\r\n\r\n")
                        .getBytes("UTF-8");
                ssdp.send(new DatagramPacket(answer, answer.length, search.getAddress(), search.getPort()));
                System.out.println("SSDP search from " + search.getAddress().getHostAddress() + ", answered");
            } catch (IOException e) {
                if (!ssdp.isClosed()) {
                    System.out.println("SSDP: " + e);
                }
            }
        }
    }

    private synchronized void handle(WebSocket conn, JsonNode message) {
        String type = message.path("type").asText();
        String id = message.path("id").asText();
        String uri = message.path("uri").asText();
        JsonNode payload = message.path("payload");
        // The payload's pairingType, manifest and permissions are ignored: an unknown key always
        // gets a PIN, and a registered client may call every URI answered here, whereas a webOS TV
        // follows the requested pairing type and grants only what the manifest asks.
        if ("register".equals(type)) {
            String key = payload.path("client-key").asText(null);
            if (key != null && clientKeys.contains(key)) {
                registered(conn, id, key);
            } else {
                pin = String.format("%04d", new Random().nextInt(10000));
                pairing.put(conn, id);
                System.out.println("PIN shown on the TV: " + pin);
                send(conn, "response", id, MAPPER.createObjectNode().put("pairingType", "PIN").put("returnValue", true));
            }
            return;
        }
        System.out.println("command: " + uri + " " + payload);
        commands.add(uri + " " + payload);
        if ("ssap://pairing/setPin".equals(uri) && pairing.containsKey(conn)) {
            if (payload.path("pin").asText().equals(pin)) {
                send(conn, "response", id, ok());
                registered(conn, pairing.remove(conn), UUID.randomUUID().toString());
            } else {
                System.out.println("wrong PIN");
                error(conn, id, "401 wrong pin");
            }
            return;
        }
        if (!registered.contains(conn)) {
            error(conn, id, "401 insufficient permissions (not registered)");
            return;
        }
        JsonNode answer = answer(uri, payload);
        if (answer == null) {
            error(conn, id, "404 no such service or method");
            return;
        }
        if ("subscribe".equals(type) && "ssap://tv/getCurrentChannel".equals(uri)) {
            channelSubscribers.put(conn, id);
        }
        send(conn, "response", id, answer);
    }

    /** The answer to a request, or null for an unknown URI. */
    private JsonNode answer(String uri, JsonNode payload) {
        int channel = currentChannel;
        if (uri.equals("ssap://audio/volumeUp")) {
            volume++;
        } else if (uri.equals("ssap://audio/volumeDown")) {
            volume = Math.max(0, volume - 1);
        } else if (uri.equals("ssap://tv/channelUp")) {
            channel = (channel + 1) % channels.size();
        } else if (uri.equals("ssap://tv/channelDown")) {
            channel = (channel + channels.size() - 1) % channels.size();
        } else if (uri.equals("ssap://tv/openChannel")) {
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).path("channelId").asText().equals(payload.path("channelId").asText())) {
                    channel = i;
                }
            }
        } else if (uri.equals("ssap://tv/getChannelList")) {
            return ok().set("channelList", channels);
        } else if (uri.equals("ssap://tv/getCurrentChannel")) {
            return channels.get(channel);
        } else if (uri.equals("ssap://com.webos.applicationManager/listApps")) {
            return ok().set("apps", apps);
        } else if (!uri.equals("ssap://audio/setMute") && !uri.equals("ssap://system.launcher/launch")
                && !uri.equals("ssap://system/turnOff") && !uri.startsWith("ssap://media.controls/")
                && !uri.startsWith("ssap://com.webos.service.networkinput/")) {
            return null;
        }
        if (channel != currentChannel) {
            currentChannel = channel;
            for (Map.Entry<WebSocket, String> subscriber : channelSubscribers.entrySet()) {
                send(subscriber.getKey(), "response", subscriber.getValue(), channels.get(channel));
            }
        }
        return ok();
    }

    private void registered(WebSocket conn, String registerId, String key) {
        clientKeys.add(key);
        registered.add(conn);
        System.out.println("client registered");
        ObjectNode payload = MAPPER.createObjectNode();
        payload.put("client-key", key);
        send(conn, "registered", registerId, payload);
    }

    private static ObjectNode ok() {
        return MAPPER.createObjectNode().put("returnValue", true);
    }

    private static void error(WebSocket conn, String id, String error) {
        ObjectNode message = MAPPER.createObjectNode();
        message.put("type", "error").put("id", id).put("error", error);
        message.set("payload", MAPPER.createObjectNode());
        if (conn.isOpen()) {
            conn.send(message.toString());
        }
    }

    private static void send(WebSocket conn, String type, String id, JsonNode payload) {
        ObjectNode message = MAPPER.createObjectNode();
        message.put("type", type).put("id", id);
        message.set("payload", payload);
        if (conn.isOpen()) {
            conn.send(message.toString());
        }
    }
}
