// Connect SDK replacement (stub): a webOS TV driven over its WebSocket by webOS-style JSON requests (ssap:// URIs).
package com.connectsdk16.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk16.service.DeviceService;
import com.connectsdk16.service.capability.listeners.ResponseListener;
import com.connectsdk16.service.command.ServiceCommandError;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One TV. connect() opens ws://ip:port/ and registers: with a client-key the TV knows it is ready
 * at once, else the TV asks for the PIN it shows (onPairingRequired, then sendPairingKey). The key
 * the TV returns is kept in toString(), from which fromString() rebuilds the device. Listeners
 * are called on the main looper, only when the state changes.
 */
public class ConnectableDevice {

    /** What a webOS TV lets a registered client do. */
    public static final List<String> WEBOS_CAPABILITIES = Collections.unmodifiableList(Arrays.asList(
            "KeyControl", "MouseControl", "VolumeControl", "MediaControl", "TVControl", "Launcher", "PowerControl"));

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private volatile String ipAddress;
    private final int port;
    private volatile String friendlyName;
    private volatile String clientKey;
    private volatile boolean connected;
    private volatile String registerId;
    private WebSocketClient socket;
    private final DeviceService service = new DeviceService();
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final List<String> capabilities = new CopyOnWriteArrayList<String>();
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<ConnectableDeviceListener>();
    private final Map<String, ResponseListener<JsonNode>> requests = new ConcurrentHashMap<String, ResponseListener<JsonNode>>();
    private final Set<String> subscriptions = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public ConnectableDevice(String ipAddress, int port, String friendlyName) {
        this.ipAddress = ipAddress;
        this.port = port;
        this.friendlyName = friendlyName;
    }

    /** Rebuilds a device from its toString(), with the key its TV gave it. */
    public static ConnectableDevice fromString(String json) throws IOException {
        JsonNode node = MAPPER.readTree(json);
        if (node == null || !node.isObject()) {
            throw new IOException("not a device: " + json);
        }
        ConnectableDevice device = new ConnectableDevice(node.path("ipAddress").asText(null),
                node.path("port").asInt(), node.path("friendlyName").asText(null));
        device.clientKey = node.path("clientKey").asText(null);
        return device;
    }

    @Override
    public String toString() {
        ObjectNode node = MAPPER.createObjectNode();
        node.put("ipAddress", ipAddress);
        node.put("port", port);
        node.put("friendlyName", friendlyName);
        node.put("clientKey", clientKey);
        return node.toString();
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public int getPort() {
        return port;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean hasCapabilities(String... wanted) {
        return capabilities.containsAll(Arrays.asList(wanted));
    }

    public void addListener(ConnectableDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    /**
     * This stub opens the TV's WebSocket itself, inside the device; Connect SDK instead has
     * ConnectableDevice connect each of the device services it discovered.
     */
    public synchronized void connect() {
        if (socket != null) {
            return;
        }
        socket = new WebSocketClient(URI.create("ws://" + ipAddress + ":" + port + "/")) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                if (this != socket) {
                    close();
                    return;
                }
                ObjectNode payload = MAPPER.createObjectNode();
                payload.put("pairingType", "PIN");
                if (clientKey != null) {
                    payload.put("client-key", clientKey);
                }
                registerId = ConnectableDevice.this.send("register", null, payload, null, false);
            }

            @Override
            public void onMessage(String message) {
                if (this == socket) {
                    handleMessage(message);
                }
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                handleClose(this, reason);
            }

            @Override
            public void onError(Exception ex) {
                // onClose follows
            }
        };
        socket.connect();
    }

    public void disconnect() {
        WebSocketClient client;
        synchronized (this) {
            client = socket;
            socket = null;
        }
        if (client != null) {
            client.close();
            closed(false, null);
        }
    }

    /** Answers the TV's PIN prompt; a PIN the TV refuses comes back as onConnectionFailed. */
    public void sendPairingKey(String pin) {
        ObjectNode payload = MAPPER.createObjectNode();
        payload.put("pin", pin);
        send("request", "ssap://pairing/setPin", payload, new ResponseListener<JsonNode>() {
            @Override
            public void onSuccess(JsonNode object) {
                // the TV goes on with "registered"
            }

            @Override
            public void onError(ServiceCommandError error) {
                notifyFailed(error);
            }
        }, false);
    }

    /** Sends one request (payload: anything Jackson writes as an object, or null). */
    public void sendRequest(String uri, Object payload, ResponseListener<JsonNode> listener) {
        send("request", uri, payload, listener, false);
    }

    /** As sendRequest, and the listener hears every later answer the TV pushes. */
    public void subscribe(String uri, Object payload, ResponseListener<JsonNode> listener) {
        send("subscribe", uri, payload, listener, true);
    }

    private String send(String type, String uri, Object payload, final ResponseListener<JsonNode> listener,
                        boolean keep) {
        String id = String.valueOf(nextId.getAndIncrement());
        ObjectNode message = MAPPER.createObjectNode();
        message.put("type", type);
        message.put("id", id);
        if (uri != null) {
            message.put("uri", uri);
        }
        message.set("payload", payload == null ? MAPPER.createObjectNode() : MAPPER.valueToTree(payload));
        WebSocketClient client = socket;
        if (listener != null) {
            requests.put(id, listener);
            if (keep) {
                subscriptions.add(id);
            }
        }
        try {
            client.send(message.toString());
        } catch (RuntimeException notOpen) {
            requests.remove(id);
            if (listener != null) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new ServiceCommandError(0, "not connected to the TV", null));
                    }
                });
            }
        }
        return id;
    }

    private void handleMessage(String text) {
        final JsonNode message;
        try {
            message = MAPPER.readTree(text);
        } catch (IOException e) {
            return;
        }
        String type = message.path("type").asText();
        String id = message.path("id").asText();
        final JsonNode payload = message.path("payload");
        if ("registered".equals(type)) {
            clientKey = payload.path("client-key").asText(null);
            connected = true;
            if (capabilities.isEmpty()) {
                // The capabilities here are the fixed WEBOS_CAPABILITIES list, set at the first
                // registration and never cleared. Connect SDK instead builds a device's
                // capabilities from the services it finds on the TV.
                capabilities.addAll(WEBOS_CAPABILITIES);
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (ConnectableDeviceListener listener : listeners) {
                            listener.onCapabilityUpdated(ConnectableDevice.this, WEBOS_CAPABILITIES,
                                    Collections.<String>emptyList());
                        }
                    }
                });
            }
            post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectableDeviceListener listener : listeners) {
                        listener.onDeviceReady(ConnectableDevice.this);
                    }
                }
            });
        } else if (id.equals(registerId) && "response".equals(type)) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectableDeviceListener listener : listeners) {
                        listener.onPairingRequired(ConnectableDevice.this, service, DeviceService.PairingType.PIN_CODE);
                    }
                }
            });
        } else if (id.equals(registerId)) {
            notifyFailed(error(message));
            disconnect();
        } else {
            final ResponseListener<JsonNode> listener = subscriptions.contains(id) ? requests.get(id) : requests.remove(id);
            if (listener != null) {
                final boolean failed = "error".equals(type);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (failed) {
                            listener.onError(error(message));
                        } else {
                            listener.onSuccess(payload);
                        }
                    }
                });
            }
        }
    }

    private void handleClose(WebSocketClient client, String reason) {
        synchronized (this) {
            if (client != socket) {
                return;
            }
            socket = null;
        }
        closed(true, reason);
    }

    private void closed(boolean byTv, String reason) {
        requests.clear();
        subscriptions.clear();
        if (connected) {
            connected = false;
            post(new Runnable() {
                @Override
                public void run() {
                    for (ConnectableDeviceListener listener : listeners) {
                        listener.onDeviceDisconnected(ConnectableDevice.this);
                    }
                }
            });
        } else if (byTv) {
            notifyFailed(new ServiceCommandError(0, "no connection to the TV: " + reason, null));
        }
    }

    private void notifyFailed(final ServiceCommandError error) {
        post(new Runnable() {
            @Override
            public void run() {
                for (ConnectableDeviceListener listener : listeners) {
                    listener.onConnectionFailed(ConnectableDevice.this, error);
                }
            }
        });
    }

    /** The TV's error: "error":"401 insufficient permissions" gives code 401. */
    private static ServiceCommandError error(JsonNode message) {
        String text = message.path("error").asText("");
        int code = -1;
        try {
            code = Integer.parseInt(text.split(" ")[0]);
        } catch (NumberFormatException ignored) {
        }
        return new ServiceCommandError(code, text, message.path("payload"));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
