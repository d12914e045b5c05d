// Connect SDK replacement (stub): finds webOS TVs by an SSDP M-SEARCH and reports each as a ConnectableDevice.
package com.connectsdk16.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk16.device.ConnectableDevice;
import com.connectsdk16.device.ConnectableDeviceStore;
import com.connectsdk16.service.command.ServiceCommandError;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * start() sends the M-SEARCH every few seconds to the address in the system properties
 * connectsdk.ssdp.address / connectsdk.ssdp.port (default the SSDP group 239.255.255.250:1900)
 * until stop(). An answer's LOCATION (ws://ip:port/) gives the TV's address and WebSocket port.
 * Listeners hear onDeviceAdded once per TV a search finds, on the main looper.
 */
public class DiscoveryManager {
    public static final String WEBOS_SERVICE_TYPE = "urn:lge-com:service:webos-second-screen:1";

    private static DiscoveryManager instance;

    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<DiscoveryManagerListener>();
    private final ConnectableDeviceStore store = new ConnectableDeviceStore();
    private final Map<String, ConnectableDevice> found = new ConcurrentHashMap<String, ConnectableDevice>();
    private DatagramSocket socket;

    /** Makes the one manager; a second call keeps the first one and its listeners. */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager();
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("call DiscoveryManager.init(Context) first");
        }
        return instance;
    }

    /** Stops searching; the manager stays, for the callers still holding it. */
    public static synchronized void destroy() {
        if (instance != null) {
            instance.stop();
        }
    }

    public synchronized void start() {
        if (socket != null) {
            return;
        }
        found.clear();
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(1000);
        } catch (IOException e) {
            socket = null;
            failed(e);
            return;
        }
        final DatagramSocket searching = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                search(searching);
            }
        }, "SSDP search").start();
    }

    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public void addListener(DiscoveryManagerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    public ConnectableDeviceStore getConnectableDeviceStore() {
        return store;
    }

    private void search(DatagramSocket searching) {
        String host = System.getProperty("connectsdk.ssdp.address", "239.255.255.250");
        int port = Integer.getInteger("connectsdk.ssdp.port", 1900);
        byte[] mSearch = ("M-SEARCH * HTTP/1.1\r\nHOST: " + host + ":" + port + "\r\nMAN: \"ssdp:discover\"\r\n"
                + "MX: 2\r\nST: " + WEBOS_SERVICE_TYPE + "\r\n\r\n").getBytes();
        byte[] buffer = new byte[4096];
        long nextSearch = 0;
        try {
            InetAddress address = InetAddress.getByName(host);
            while (!searching.isClosed()) {
                if (System.currentTimeMillis() >= nextSearch) {
                    searching.send(new DatagramPacket(mSearch, mSearch.length, address, port));
                    nextSearch = System.currentTimeMillis() + 5000;
                }
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                try {
                    searching.receive(answer);
                } catch (SocketTimeoutException e) {
                    continue;
                }
                onAnswer(new String(answer.getData(), 0, answer.getLength(), "UTF-8"));
            }
        } catch (IOException e) {
            synchronized (this) {
                if (socket != searching) {
                    return; // stopped
                }
                stop();
            }
            failed(e);
        }
    }

    private void onAnswer(String answer) {
        String[] lines = answer.split("\r\n");
        if (!lines[0].startsWith("HTTP/1.1 200")) {
            return;
        }
        Map<String, String> headers = new HashMap<String, String>();
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        if (!WEBOS_SERVICE_TYPE.equals(headers.get("ST")) || headers.get("LOCATION") == null) {
            return;
        }
        URI location = URI.create(headers.get("LOCATION"));
        String ip = location.getHost();
        String name = headers.containsKey("DLNADEVICENAME.LGE.COM") ? headers.get("DLNADEVICENAME.LGE.COM") : ip;
        ConnectableDevice device = found.get(ip);
        if (device == null) {
            device = store.getDevice(ip);
            if (device == null) {
                device = new ConnectableDevice(ip, location.getPort(), name);
                store.addDevice(device);
            }
            found.put(ip, device);
            notify(device, true);
        } else if (!name.equals(device.getFriendlyName())) {
            device.setFriendlyName(name);
            notify(device, false);
        }
    }

    private void notify(final ConnectableDevice device, final boolean added) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener listener : listeners) {
                    if (added) {
                        listener.onDeviceAdded(DiscoveryManager.this, device);
                    } else {
                        listener.onDeviceUpdated(DiscoveryManager.this, device);
                    }
                }
            }
        });
    }

    private void failed(final IOException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (DiscoveryManagerListener listener : listeners) {
                    listener.onDiscoveryFailed(DiscoveryManager.this, new ServiceCommandError(0, e.toString(), null));
                }
            }
        });
    }
}
