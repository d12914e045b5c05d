// Sharp TV stand-in (a device: plain): prints and keeps each command sent to its TCP port, and announces itself as a CyberLink UPnP device.
package standin;

import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.Device;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A TV on this machine: every command ends at "\r"; each is printed and kept for tests. Its UPnP
 * description (friendly name and manufacturer given) is built in code and served on loopback.
 * Run: SharpTvStandIn [tcpPort [friendlyName [manufacturer]]], default 10002 "Sharp Stand-in TV" "Sharp".
 */
public class SharpTvStandIn {

    private static final String DESCRIPTION = "<?xml version=\"1.0\"?>\n"
            + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\">\n"
            + "<specVersion><major>1</major><minor>0</minor></specVersion>\n"
            + "<device>\n"
            + "<deviceType>urn:schemas-upnp-org:device:tvdevice:1</deviceType>\n"
            + "<friendlyName>%s</friendlyName>\n"
            + "<manufacturer>%s</manufacturer>\n"
            + "<modelName>Stand-in TV</modelName>\n"
            + "<UDN>uuid:%s</UDN>\n"
            + "</device>\n"
            + "</root>\n";

    private final List<String> commands = new ArrayList<String>();
    private final ServerSocket server;
    private final Device device;

    public SharpTvStandIn(int tcpPort, String friendlyName, String manufacturer) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        HostInterface.setInterface(loopback.getHostAddress());
        server = new ServerSocket(tcpPort, 50, loopback);
        device = new Device();
        device.loadDescription(String.format(DESCRIPTION, friendlyName, manufacturer, UUID.randomUUID()));
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void start() {
        device.start();
        new Thread("sharp-stand-in") {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        read(server.accept());
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }.start();
    }

    public void stop() {
        device.stop();
        try {
            server.close();
        } catch (IOException ignored) {
        }
    }

    private void read(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        StringBuilder command = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            command.append((char) c);
            if (c == '\r') {
                add(command.toString());
                command.setLength(0);
            }
        }
        if (command.length() > 0) {
            add(command.toString());
        }
        socket.close();
    }

    private void add(String command) {
        System.out.println("Sharp TV got: \"" + command.replace("\r", "\\r") + "\"");
        synchronized (commands) {
            commands.add(command);
            commands.notifyAll();
        }
    }

    /** The commands received so far, waiting up to timeoutMillis for at least count of them. */
    public List<String> awaitCommands(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        synchronized (commands) {
            while (commands.size() < count && System.currentTimeMillis() < end) {
                commands.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return new ArrayList<String>(commands);
        }
    }

    public static void main(String[] args) throws Exception {
        SharpTvStandIn tv = new SharpTvStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 10002,
                args.length > 1 ? args[1] : "Sharp Stand-in TV", args.length > 2 ? args[2] : "Sharp");
        tv.start();
        System.out.println("Sharp TV stand-in: commands on TCP port " + tv.getPort() + ", UPnP on loopback");
    }
}
